package il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar;

/**
 * Hears each move of a LinearSeekbarView drag, with the range value the thumb gives.
 */
public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number value);
}
