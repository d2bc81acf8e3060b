/*
 * Shows the VOD favorites in a grid, or a translated empty message in its place. When the user is
 * logged in, attaching opens a progress dialog and resuming asks the favorites manager for the
 * list. The list is handed in through onFavoritesLoaded, which
 * FavoritesFragment.setVODFavoritesData forwards to; that method stores it, builds a fresh grid
 * adapter and dismisses the dialog. The adapter's last-item listener switches to the empty message
 * when the grid is emptied.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.BaseObjectsList;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.FavoritesAdapterGrid;
import il.net.sysazo.sharedvod.ui.adapters.SupportRTLGridLayoutManager;

import java.util.ArrayList;

public class FavoritesFragmentNew extends BaseFragment {

    private RecyclerView favoritesRecyclerView;
    private FavoritesAdapterGrid favoritesAdapterGrid;
    private ArrayList<BaseObject> favoritesArrayList;
    private TextView noFavoritesMassageTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Opens the dialog only for logged-in users, matching the fetch made in onResume;
        // onFavoritesLoaded dismisses it.
        if (AppController.getIsLoggedIn()) {
            Utils.showProgressDialog(context);
        }
    }

    /**
     * Only starts the request and returns nothing; the list reaches this fragment through
     * onFavoritesLoaded.
     */
    private void fetchFavorites() {
        AppController.getFavoritesManager().serviceActionGetFavorites();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.favorites_fragment_new, container, false);

        noFavoritesMassageTv = (TextView) root.findViewById(R.id.favorites_fragment_no_favorites_massage_tv);
        favoritesRecyclerView = (RecyclerView) root.findViewById(R.id.favorites_fragment_recycler_view);
        favoritesRecyclerView.setHasFixedSize(true);

        SupportRTLGridLayoutManager layoutManager;
        // Tablets get 5 columns and phones 2; for example 7 favorites fill two rows on a tablet
        // and four on a phone.
        if (Utils.isTablet(getActivity()))
            layoutManager = new SupportRTLGridLayoutManager(getActivity(), 5);
        else
            layoutManager = new SupportRTLGridLayoutManager(getActivity(), 2);
        favoritesRecyclerView.setLayoutManager(layoutManager);

        return root;
    }

    private void setFavoritesRemoveLastItemListener(){
        favoritesAdapterGrid.setRemoveLastItemListener(new FavoritesAdapterGrid.OnRemoveLastItemListener(){

            @Override
            public void onRemoveFavoritesLastItem() {
                toggleNoFavoritesMessage(true);
            }
        });
    }

    /**
     * Shows exactly one of the message and the grid; it uses the views found in onCreateView, so
     * it must not run before the view exists.
     */
    private void toggleNoFavoritesMessage(boolean shouldShowNoFavorites) {
        if(shouldShowNoFavorites) {
            noFavoritesMassageTv.setVisibility(View.VISIBLE);
            noFavoritesMassageTv.setText(ContentHelperUtils.getTranslationByKey("Favorite_Empty"));
            favoritesRecyclerView.setVisibility(View.GONE);
        } else {
            noFavoritesMassageTv.setVisibility(View.GONE);
            favoritesRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new adapter around the current list on every load, replacing any earlier one, and
     * re-attaches the last-item listener because it belongs to the adapter instance.
     */
    public void setFavoritesAdapterGrid() {
        favoritesAdapterGrid = new FavoritesAdapterGrid(getActivity(), favoritesArrayList, favoritesRecyclerView);
        favoritesRecyclerView.setAdapter(favoritesAdapterGrid);
        setFavoritesRemoveLastItemListener();
    }


    @Override
    public void onBackPress() {
        // Back navigation returns to the main universe and marks its icon selected.
        AppController.getUniversalsStackManager().setUNIVERSE_ID(ContentHelperUtils.getMainUniverseId());
        MainActivity.setPrimaryUniverseIconSelected(ContentHelperUtils.getMainUniverseId());
    }

    @Override
    public void onDataLoad(Node node) {

    }

    /**
     * With an adapter present this only redraws it; before the first load it fetches instead, and
     * only when logged in.
     */
    public void invalidateViews() {
        if (favoritesAdapterGrid != null)
            favoritesAdapterGrid.notifyDataSetChanged();
        else if (AppController.getIsLoggedIn())
            fetchFavorites();

    }



    @Override
    public void onResume() {
        super.onResume();
        if (AppController.getIsLoggedIn()) {

            fetchFavorites();
        }

        // Hides the empty message while a fetch may be pending; onFavoritesLoaded decides the
        // final state.
        toggleNoFavoritesMessage(false);
    }

    private void removedItemFromList(String removedItemId) {
        Editorial editorial = null;
        Node node = null;
        for (BaseObject obj : favoritesArrayList) {
            if (obj instanceof Editorial) {
                editorial = (Editorial) obj;

                if (editorial.getId().equals(removedItemId))
                    break;
            } else if (obj instanceof Node) {
                node = (Node) obj;

                if (node.getId().equals(removedItemId))
                    break;
            }
        }

        if (editorial != null)
            favoritesArrayList.remove(editorial);
        if (node != null)
            favoritesArrayList.remove(node);

        AppController.getFavoritesManager().setRemovedItemId(null);
    }

    /**
     * Expects a non-null wrapper; a null or empty inner list shows the empty message and keeps any
     * old adapter, otherwise the grid is rebuilt. The dialog is dismissed in both branches.
     */
    public void onFavoritesLoaded(BaseObjectsList baseObjectsList) {
        favoritesArrayList = baseObjectsList.getBaseObjects();
        if(favoritesArrayList != null && favoritesArrayList.size() > 0) {
            toggleNoFavoritesMessage(false);
            setFavoritesAdapterGrid();
        } else {
            toggleNoFavoritesMessage(true);
        }

        Utils.dismissProgressDialog();
    }
}
