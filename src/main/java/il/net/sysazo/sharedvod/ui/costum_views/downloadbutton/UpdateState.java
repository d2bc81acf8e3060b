package il.net.sysazo.sharedvod.ui.costum_views.downloadbutton;

import android.view.View;

/**
 * Callbacks from RingProgressBar. On every ring click updateProgressDialog is called first, before
 * any state-specific callback.
 */
public interface UpdateState 
{
	void onStartDownloadClicked(RingProgressBar view);
	void onMinProgressReadyForPlaying(View v);
	/**
	 * Called when preparing view is cliked
	 */
	void onPreparingDownloadClicked(RingProgressBar view);
	/**
	 * Called when resume download is clicked
	 * @param view - the view of progress bar
	 */
	void onResumeDownloadClicked(RingProgressBar view);
	/**
	 * Called when pause download is clicked
	 * @param view - the view of progress bar
	 */
	void onPauseDownloadClicked(RingProgressBar view);
	/**
	 * Called when delete download is clicked
	 * 
	 * @param view
	 */
	void onDeleteDownloadClicked(RingProgressBar view);
	/**
	 * Method contains this view for which data we gonna show progress dialog for
	 * @param progressBarView -the view which currently active and its data
	 */
	void updateProgressDialog(View progressBarView);
}
