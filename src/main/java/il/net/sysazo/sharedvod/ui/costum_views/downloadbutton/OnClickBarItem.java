/*
 * Callbacks for pausing, continuing, deleting and cancelling a download.
 */
package il.net.sysazo.sharedvod.ui.costum_views.downloadbutton;

public interface OnClickBarItem {
    void onClickPausedDownload();
    void onClickContinueDownload();
    void onClickDeleteDownload();
    void onClickCancelDownload();
}
