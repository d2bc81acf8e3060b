/*
 * Spins an ImageView without end to show that ads are loading, and hides it again. The constructor
 * builds one rotation that every show reuses. After release, target is null, so show and hide do
 * nothing and isVisible returns false.
 */
package net.ixvino.artisdk.impl.loading;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import net.ixvino.artisdk.impl.util.Logger;

/**
 * Loading spinner - to show ads loading indication
 */
public class LoadingSpinner {

    private static final String TAG = LoadingSpinner.class.getSimpleName();

    private ImageView target = null;
    private RotateAnimation spinAnimation = null;

    /**
     * Initialization
     * @param target target image view
     */
    public LoadingSpinner(ImageView target) {
        this.target = target;
        try {
            // Both pivots are 0.5 relative to the view itself, so the image turns about its own
            // centre from 0 to 360 degrees.
            spinAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                                                          Animation.RELATIVE_TO_SELF, 0.5f);
            // A linear interpolator with infinite repeats gives a steady spin at one full turn
            // every 2200 ms, until hide detaches it.
            spinAnimation.setInterpolator(new LinearInterpolator());
            spinAnimation.setRepeatCount(Animation.INFINITE);
            spinAnimation.setDuration(2200);
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
    }

    /**
     * Show
     */
    public void show() {
        try {
            if (target != null) {
                // Attaching and starting the same animation each time means a spinner that was
                // hidden can be shown again without building a new rotation.
                target.setAnimation(spinAnimation);
                target.startAnimation(spinAnimation);
                target.setVisibility(ImageView.VISIBLE);
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
    }

    /**
     * Hide
     */
    public void hide() {
        try {
            if (target != null) {
                // Detaching the rotation before setting GONE keeps a hidden spinner from holding a
                // running animation.
                target.setAnimation(null);
                target.setVisibility(ImageView.GONE);
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
    }

    /**
     * Check for visibility
     * @return result
     */
    public boolean isVisible() {
        // Only VISIBLE counts, so INVISIBLE and GONE both return false.
        return (target != null && target.getVisibility() == ImageView.VISIBLE);
    }

    /**
     * Release resources
     */
    public void release() {
        hide();
        target = null;
    }
}
