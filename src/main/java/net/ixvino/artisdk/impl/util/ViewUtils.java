/*
 * Helpers that remove a child view from a ViewGroup, attach one to it, or empty it; a null
 * container or any exception is logged, and the call then does nothing more.
 */
package net.ixvino.artisdk.impl.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    private static final String TAG = ViewUtils.class.getSimpleName();

    public static void removeView(View childView, ViewGroup container) {
        try {
            if (container != null) {
                container.removeView(childView);
            }
            else {
                Logger.error(TAG, "Container is NULL => Cannot remove view!");
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
    }

    /**
     * With replaceView true, a child already in another parent is moved to this container; with
     * false, a child that has a parent is left where it is and not added.
     */
    public static void attachView(View childView, ViewGroup container, boolean replaceView) {
        try {
            if (container != null) {

                if (childView.getParent() != null && replaceView) {
                    // This detaches the child from its current parent group, so the add below
                    // can attach it to this container.
                    removeView(childView, (ViewGroup) childView.getParent());
                }
                else if(!replaceView){
                    Logger.error(TAG, "ChildView has already parent => Cannot add view!");
                }

                // Checked again because the removal above should have cleared the parent; a child
                // still attached is not added, since addView rejects views that have a parent.
                if (childView.getParent() == null) {
                    container.addView(childView);
                }
            }
            else {
                Logger.error(TAG, "Container is NULL => Cannot add view!");
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
    }

    public static void clearViews(ViewGroup container) {
        try {
            if (container != null && container.getChildCount() > 0) {
                container.removeAllViews();
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
    }
}
