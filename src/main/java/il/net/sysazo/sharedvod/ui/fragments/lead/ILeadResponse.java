/*
 * Callbacks the lead interactor uses to report the submission outcome.
 */
package il.net.sysazo.sharedvod.ui.fragments.lead;

public interface ILeadResponse {
    void onSubmitSuccess();
    void onSubmitFailure();
}
