package il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar;

/**
 * Hears the range value a LinearSeekbarView drag ends on.
 */
public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number value);
}
