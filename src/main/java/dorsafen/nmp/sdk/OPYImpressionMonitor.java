package dorsafen.nmp.sdk;

import android.media.MediaPlayer;

/**
 * Watches one NMPVideoView and records an impression with OPYImpressionBroker once per source,
 * when playback of that source really starts (the first video frame is rendered). The view calls
 * initWithPlayer for every new non-file URI.
 */
public class OPYImpressionMonitor
{
    private static final String TAG = "OPYImpressionMonitor";

    private NMPVideoView mPlayer = null;
    private boolean mImpressionRecorded = false;
    private boolean mSurfaceLost = false;

    private final MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener()
    {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra)
        {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
            {
                recordImpression();
            }
            return false;
        }
    };

    /**
     * Attaches to the player (again) and arms the monitor for the source being opened.
     */
    public void initWithPlayer(NMPVideoView player)
    {
        if (mPlayer != null && mPlayer != player)
        {
            mPlayer.removeEventListener(NMPVideoView.NMP_EVENT_TYPE_INFO, mInfoListener);
        }
        mPlayer = player;
        mImpressionRecorded = false;
        mSurfaceLost = false;
        if (mPlayer != null)
        {
            // addEventListener ignores a listener that is already registered.
            mPlayer.addEventListener(NMPVideoView.NMP_EVENT_TYPE_INFO, mInfoListener);
        }
    }

    /**
     * The video can no longer be seen; a frame rendered later belongs to the same impression.
     */
    public void handleVideoSurfaceDestroyed()
    {
        NMPLog.d(TAG, "video surface destroyed");
        mSurfaceLost = true;
    }

    private void recordImpression()
    {
        if (mImpressionRecorded || mPlayer == null)
        {
            return;
        }
        mImpressionRecorded = true;
        NMPLog.i(TAG, "playback impression" + (mSurfaceLost ? " after surface loss" : ""));
        new OPYImpressionBroker().registerImpression(mPlayer.getContext());
    }
}
