/*
 * Contract for changing an item view according to its scroll position.
 */
package il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {

    void transformItem(View item, float position);

}
