package il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar;

/**
 * Hears the start of a LinearSeekbarView drag, with the range value under the finger.
 */
public interface OnThumbnailPreviewStart {
    void onThumbnailPreviewStart(Number value);
}
