package dorsafen.nmp.sdk.caption;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTimedText;

/* This class is responsible to render image subtitles, and
 * it involves a builtin timer to control the disappearance of caption based on the
 * caption duration.
 */

public class SMPTEImageRenderer extends RelativeLayout implements ICaptionRenderer {
    private static final String TAG = "SMPTEImageRenderer";

    private SMPTEParser mCaption = null;
    private SMPTECueData mCurDatas[] = null;
    private ImageView mCurViews[] = null;
    protected CaptionTimer mCaptionTimer = null;

    /**
     * Display area in parent pixels, set by setVideoDisplayArea. Until the first call all four are
     * 0, so every padding works out to 0.
     */
    int mDisplayX = 0;
    int mDisplayY = 0;
    int mDisplayHeight = 0;
    int mDisplayWidth = 0;

    public SMPTEImageRenderer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SMPTEImageRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SMPTEImageRenderer(Context context) {
        super(context);
        init();
    }

    private void init() {
        mCaptionTimer = new CaptionTimer(mClearRunnable);
    }

    @Override
    public void pause() {
        mCaptionTimer.pause();
    }

    @Override
    public void start() {
        mCaptionTimer.start();
    }

    @Override
    public void clean() {
        clearImage();
        mCaptionTimer.cancel();
    }

    //stop showing CC
    private Runnable mClearRunnable = new Runnable() {
        @Override
        public void run() {
            clearImage();
        }
    };

    /**
     * mCurDatas is null exactly when nothing is shown, so in that case no views are removed.
     */
    private void clearImage() {
        if (mCurDatas == null) {
             return;
        }
        removeAllViews();
        mCurDatas = null;
        mCurViews = null;
    }


    @Override
    public void setData(NMPTimedText textInfo) {
        // Old images and their pending clear are dropped before the new cue is read, so a cue
        // without data leaves the screen blank.
        clearImage();
        mCaptionTimer.cancel();

        mCaption = (SMPTEParser) textInfo;
        if (textInfo == null) {
            return;
        }

        // Get current active cue tags to display
        mCurDatas = mCaption.getCueDataArray();
        // Render current active cue tags
        if (mCurDatas != null && mCurDatas.length > 0) {
            /* Loop through all cue data sections */
            mCurViews = new ImageView[mCurDatas.length];
            // The index keeps mCurViews aligned with mCurDatas, so setVideoDisplayArea can pair
            // each view with its cue by position.
            int index = 0;
            for (SMPTECueData cueData : mCurDatas) {
                /* Create a view to hold the image for this cue */
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                mCurViews[index] = imageView;

                String dataUri = cueData.getRegionAttribute("image");

                /* Convert Base64 image data to bitmap */
                Bitmap png = getBitmap(dataUri);

                /* Set the bitmap as image of the view */
                imageView.setImageBitmap(png);

                addView(imageView);

                /* Adjust the position of the subtitle */
                updateSubtitlePadding(imageView, cueData);
                index++;
            }
            // The clear timer starts only when at least one cue was shown.
            mCaptionTimer.setDuration(mCaption.getDuration(), true);
        }
    }

    @Override
    public void setVideoDisplayArea(int videoX, int videoY, int videoWidth, int videoHeight) {
        mDisplayX = videoX;
        mDisplayY = videoY;
        mDisplayWidth = videoWidth;
        mDisplayHeight = videoHeight;

        // Adjust padding of subtitles if video updated
        if (mCurDatas == null || mCurDatas.length <= 0)
            return;

        for (int i = 0; i < mCurDatas.length; i++) {
            ImageView view = mCurViews[i];
            SMPTECueData cue = mCurDatas[i];

            updateSubtitlePadding(view, cue);
        }
    }

    protected Bitmap getBitmap(String bitmapString) {
        // Missing or malformed Base64 input returns null. decodeByteArray also returns null
        // when the bytes are not an image. Either way the view is left empty.
        if (bitmapString == null) {
            return null;
        }
        byte[] data;
        try {
            data = Base64.decode(bitmapString, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            NMPLog.e(TAG, "Could not decode image data");
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap;
    }

    private void updateSubtitlePadding(ImageView view, SMPTECueData cue) {
        if (view == null || cue == null)
            return;

        // Defaults used when origin or extent is "auto": a full-width band 10% high that starts
        // 75% down the video area.
        float left = 0.0f;
        float top = 75.0f;
        float width = 100.0f;
        float height = 10.0f;

        /* Read origin and extent of the region, in percent of the video area */
        if (!cue.getRegionAttribute("origin").equalsIgnoreCase("auto")) {
            try {
                String[] parts = cue.getRegionAttribute("origin").split("[%]");
                if (parts.length == 2) {
                    left = (Float.parseFloat(parts[0]) <= 100.0f) ? Float.parseFloat(parts[0]) : 0.0f;
                    top = (Float.parseFloat(parts[1]) <= 100.0f) ? Float.parseFloat(parts[1]) : 0.0f;
                } else {
                    left = 0.0f;
                    top = 0.0f;
                }
            } catch (Exception e) {
                NMPLog.e(TAG, "Could not extract origin values from " + cue.getRegionAttribute("origin"));
                left = 0;
            }
        }

        NMPLog.i(TAG, "origin string=" + cue.getRegionAttribute("origin") + " left=" + left + " top=" + top);

        if (!cue.getRegionAttribute("extent").equalsIgnoreCase("auto")) {
            try {
                String[] parts = cue.getRegionAttribute("extent").split("[%]");
                if (parts.length == 2) {
                    width = (Float.parseFloat(parts[0]) <= 100.0f) ? Float.parseFloat(parts[0]) : 0.0f;
                    height = (Float.parseFloat(parts[1]) <= 100.0f) ? Float.parseFloat(parts[1]) : 0.0f;
                } else {
                    width = 0.0f;
                    height = 0.0f;
                }
            } catch (Exception e) {
                NMPLog.e(TAG, "Could not extract extent values from " + cue.getRegionAttribute("extent"));
                width = 100.0f;
            }
        }

        NMPLog.i(TAG, "extent string=" + cue.getRegionAttribute("extent") + " width=" + width + " height=" + height);

        view.setPadding(0, 0, 0, 0);

        // Set padding coordinates based on video dimension using
        // video coordinates.
        int paneW = mDisplayWidth;
        int paneH = mDisplayHeight;
        int paneOriginX = mDisplayX;
        int paneOriginY = mDisplayY;

        // Right and bottom add the origin twice so that they include the letterbox on the far
        // side. Example: area (0, 60, 1920, 1080) with origin "10% 80%" and extent "80% 10%" gives
        // left 192, top 924, right 192 and bottom 168. Top 924, the 108-pixel band and bottom 168
        // add up to the 1200-pixel parent height.
        float top_padding = paneOriginY + (paneH / 100.0f) * top;
        float left_padding = paneOriginX + (paneW / 100.0f) * left;
        float right_padding = paneOriginX * 2 + paneW - (left_padding + (paneW / 100.f) * width);
        float bottom_padding = paneOriginY * 2 + paneH - (top_padding + (paneH / 100.0f) * height);

        NMPLog.d(TAG, "set Caption Padding : L:" + left_padding + " T:" + top_padding +
                " R:" + right_padding + " B:" + bottom_padding);

        view.setPadding((int) left_padding, (int)top_padding, (int)right_padding, (int)bottom_padding);
    }
}
