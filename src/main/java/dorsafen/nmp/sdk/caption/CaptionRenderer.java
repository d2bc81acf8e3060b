/*
 * Owns the single caption view inside the parent layout and forwards playback and data calls to
 * it. The first renderCaption creates an image or text renderer based on the timed text type. It
 * adds that renderer to the parent at full size and sizes it to the current video area. Later
 * calls reuse the same renderer until reset removes it. Video size and scaling mode are stored
 * here, and each change to them recomputes the on-screen video rectangle handed to the renderer.
 * Before any renderer exists, calls only store size and mode.
 */
package dorsafen.nmp.sdk.caption;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTimedText;

public class CaptionRenderer {
    private static final String TAG = "CaptionRenderer";
    private Context mContext;

    // Layout for various render
    protected ViewGroup mParent;
    /**
     * Null until the first renderCaption or activateCaption with a known type; pause, start, clean
     * and display-area updates do nothing while it is null.
     */
    protected ICaptionRenderer mCaptionRenderer = null;


    /**
     * Starts as scale-to-fit; only this mode and scale-to-fit-with-cropping set the caption area,
     * and any other mode leaves the renderer's area as it was.
     */
    private int mScalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    /**
     * Video size in pixels, zero until updateVideoDisplayArea(int, int) is called; a zero size
     * makes the fitted area empty.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    public CaptionRenderer(Context context, ViewGroup parent) {
        mContext = context;
        mParent = parent;
    }

    public void pause() {
        if (mCaptionRenderer != null) {
            mCaptionRenderer.pause();
        }
    }

    public void start() {
        if (mCaptionRenderer != null) {
            mCaptionRenderer.start();
        }
    }

    public void clean() {
        if (mCaptionRenderer != null) {
            mCaptionRenderer.clean();
        }
    }

    /**
     * Unlike clean, also detaches and drops the view, so the next caption creates a fresh renderer
     * chosen by its own type.
     */
    public void reset() {
        if (mCaptionRenderer != null) {
            mCaptionRenderer.clean();
            // The renderers created in activateCaption are views, so the interface reference is
            // cast back to remove it from the parent.
            mParent.removeView((View) mCaptionRenderer);
            mCaptionRenderer = null;
        }
    }

    public void renderCaption(NMPTimedText textInfo) {
        int type;

        if (textInfo == null) {
            NMPLog.w(TAG, "invalid NMPTimedText");
            return;
        }
        type = textInfo.getType();

        // The first caption received fixes the renderer kind; once it exists, later captions go to
        // the same renderer whatever their type.
        if (mCaptionRenderer == null) {
            activateCaption(type);
            // Applies the stored video size to the new renderer, which would otherwise keep a
            // zero-size area until the next size or mode change.
            updateVideoDisplayArea();
        }

        // Both groups wrap the text in an SMPTEParser, and the second also logs the raw XML;
        // unknown types are dropped, and if no renderer exists yet they leave it null without
        // touching it.
        switch (type) {
            case 1:
            case 2:
            case 9:
                mCaptionRenderer.setData(new SMPTEParser(textInfo));
                break;
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
                NMPLog.d(TAG, "textInfo " + textInfo.getXML());
                mCaptionRenderer.setData(new SMPTEParser(textInfo));
                break;
            default:
                break;
        }
    }

    public void activateCaption(int type) {
        // create the caption view if it is not created yet.
        NMPLog.d(TAG, "type: " + type);

        // Types 1, 2 and 9 get an image renderer, types 3, 5, 6, 7, 8 and 10 a text renderer, and
        // anything else creates nothing; an existing renderer is never replaced here.
        switch (type) {
            case 1:
            case 2:
            case 9:
                if (mCaptionRenderer == null) {
                    SMPTEImageRenderer imageRenderer = new SMPTEImageRenderer(mContext);
                    imageRenderer.setLayoutParams(new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    mParent.addView(imageRenderer);
                    mCaptionRenderer = imageRenderer;
                    NMPLog.i(TAG, "SMPTETextRenderer instance is created to render image subtitle with width = "
                            + imageRenderer.getWidth() + ", height = " + imageRenderer.getHeight());
                }
                break;
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
                if (mCaptionRenderer == null) {
                    SMPTETextRenderer textRenderer = new SMPTETextRenderer(mContext);
                    textRenderer.setLayoutParams(new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    mParent.addView(textRenderer);
                    mCaptionRenderer = textRenderer;
                    NMPLog.i(TAG, "SMPTETextRenderer instance is created to render text subtitle with width = "
                            + textRenderer.getWidth() + ", height = " + textRenderer.getHeight());
                }
                break;
            default:
                break;
        }

        NMPLog.d(TAG, "Leave");
    }
    public void updateVideoDisplayArea(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;

        updateVideoDisplayArea();
    }

    /**
     * Skipped while no renderer exists; renderCaption runs it again as soon as one is created.
     */
    public void updateVideoDisplayArea() {
        if (mCaptionRenderer != null) {
            setVideoDisplayArea();
        }
    }

    public void setVideoScalingMode(int mode) {
        // Setting the same mode again does no work.
        if (mode != mScalingMode) {
            mScalingMode = mode;

            updateVideoDisplayArea();
        }
    }

    private void setVideoDisplayArea() {
        int surfaceHeight, surfaceWidth;
        surfaceWidth = mParent.getWidth();
        surfaceHeight = mParent.getHeight();
        NMPLog.d(TAG, "surfaceWidth = " + surfaceWidth);
        NMPLog.d(TAG, "mVideoWidth = " + mVideoWidth);
        NMPLog.d(TAG, "surfaceHeight = " + surfaceHeight);
        NMPLog.d(TAG, "mVideoHeight = " + mVideoHeight);

        // Fits the video inside the parent keeping its aspect ratio and centres it. Example:
        // parent 1920x1200 and video 1920x1080 give height ratio 1.11 and width ratio 1.0, so the
        // width ratio is used, the area is 1920x1080 and it sits at x 0, y 60.
        if (MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT == mScalingMode) {
            int displayHeight = 0;
            int displayWidth = 0;
            float heightRatio = 0, widthRatio = 0;
            // With no video size the area stays 0x0 and is placed at the centre of the parent.
            if ((mVideoWidth != 0) && (mVideoHeight != 0)) {
                heightRatio = (float) surfaceHeight / (float) mVideoHeight;
                widthRatio = (float) surfaceWidth / (float) mVideoWidth;
                NMPLog.d(TAG, " height ratio1=" + heightRatio + " width ratio2=" + widthRatio);
                if (heightRatio < widthRatio) {
                    displayWidth = (int) (heightRatio * mVideoWidth);
                    displayHeight = (int) (heightRatio * mVideoHeight);
                } else {
                    displayWidth = (int) (widthRatio * mVideoWidth);
                    displayHeight = (int) (widthRatio * mVideoHeight);
                }
            }

            int displayX = (surfaceWidth - displayWidth) / 2;
            int displayY = (surfaceHeight - displayHeight) / 2;
            NMPLog.d(TAG, " displayX=" + displayX + " displayY=" + displayY);
            mCaptionRenderer.setVideoDisplayArea(displayX, displayY, displayWidth, displayHeight);
        } else if (MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING == mScalingMode) {
             if (mCaptionRenderer != null) {
                 mCaptionRenderer.setVideoDisplayArea(0, 0, surfaceWidth, surfaceHeight);
             }
        }
    }
}
