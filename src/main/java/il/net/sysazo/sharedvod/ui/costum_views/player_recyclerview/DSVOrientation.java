/*
 * Maps a scroll direction to the LinearLayoutManager orientation constant that
 * DiscreteScrollView.setOrientation hands to its layout manager.
 */
package il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview;

import android.support.v7.widget.LinearLayoutManager;

/**
 * The direction a DiscreteScrollView scrolls in.
 */
public enum DSVOrientation {
    HORIZONTAL(LinearLayoutManager.HORIZONTAL);

    final int recyclerViewOrientation;

    DSVOrientation(int recyclerViewOrientation) {
        this.recyclerViewOrientation = recyclerViewOrientation;
    }
}
