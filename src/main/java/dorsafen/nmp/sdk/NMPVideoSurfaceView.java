package dorsafen.nmp.sdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the player draws into. It sizes itself to the video's aspect ratio: scale-to-fit
 * letterboxes the video inside the space given, scale-to-fit-with-cropping fills that space and
 * overflows it on one side (the parent centres and clips it).
 */
public class NMPVideoSurfaceView extends SurfaceView
{
    private static final String TAG = "NMPVideoSurfaceView";

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mScalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;

    public NMPVideoSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * A size of 0 in either dimension means unknown; the view then takes all the space given.
     */
    public void setVideoSize(int width, int height)
    {
        if (width != mVideoWidth || height != mVideoHeight)
        {
            mVideoWidth = width;
            mVideoHeight = height;
            NMPLog.d(TAG, "video size " + width + "x" + height);
            requestLayout();
        }
    }

    public void setVideoScalingMode(int mode)
    {
        if (mode != mScalingMode)
        {
            mScalingMode = mode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);

        if (mVideoWidth > 0 && mVideoHeight > 0 && width > 0 && height > 0)
        {
            // Compare the aspect ratios by cross-multiplying, in long to avoid overflow.
            long videoByHeight = (long) mVideoWidth * height;
            long widthByVideo = (long) width * mVideoHeight;
            boolean videoIsWider = videoByHeight > widthByVideo;
            boolean crop = mScalingMode == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;

            if (videoIsWider != crop)
            {
                // Width is kept, height follows the video's ratio.
                height = (int) ((long) width * mVideoHeight / mVideoWidth);
            }
            else
            {
                // Height is kept, width follows the video's ratio.
                width = (int) ((long) height * mVideoWidth / mVideoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }
}
