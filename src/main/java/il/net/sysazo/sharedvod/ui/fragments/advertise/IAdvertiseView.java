/*
 * Operations the advertisement interactor can invoke on the ad dialog.
 */
package il.net.sysazo.sharedvod.ui.fragments.advertise;

public interface IAdvertiseView {
    void closeAdvertise();
    void onFinishToShowAdvertise();
    void setImage();


}
