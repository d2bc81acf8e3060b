/*
 * Shows a category node's editorial items in a grid, with four columns on tablets and two on
 * phones, and passes a tapped item to the hosting activity. setData stores the category, shows its
 * title and starts the base class fetch. onDataLoad then copies the fetched editorials into the
 * stored category and rebuilds the adapter. onResume also builds the adapter when the category
 * already has editorials, so the grid fills in whether the data arrives before or after the view
 * exists.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.AssetsGridAdapter;

public class AssetsFragment extends BaseFragment implements AssetsGridAdapter.AssetsGridAdapterListener {

    RecyclerView recyclerView;
    AssetsGridAdapter assetsGridAdapter;
    Node category;

    // Interface
    AssetsGridFragmentListener listener;

    // ---------------------------------------------- INTERFACES -------------------------------------------------

    public interface AssetsGridFragmentListener {
        void onMovieItemClicked(Editorial editorial);
    }

    // ------------------------------------- OVERRIDE METHODS -------------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement AssetsGridFragmentListener, or this cast throws
        // ClassCastException on attach.
        listener = (AssetsGridFragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.assets_grid_fragment_layout, container, false);

        recyclerView = rootView.findViewById(R.id.assets_grid_fragment_recycler_view);
        recyclerView.setHasFixedSize(true);

        GridLayoutManager mLayoutManager;

        if (Utils.isTablet(getActivity())) { // If is a tablet
            mLayoutManager = new GridLayoutManager(getActivity(), 4);
        } else {// if is a phone
            mLayoutManager = new GridLayoutManager(getActivity(), 2);
        }

        recyclerView.setLayoutManager(mLayoutManager);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Before setData or before editorials arrive, no adapter is set here, and onDataLoad
        // supplies it later.
        if (category != null && category.getEditorials() != null) {
            assetsGridAdapter = new AssetsGridAdapter(getActivity(), category, this, recyclerView);
            recyclerView.setAdapter(assetsGridAdapter);
            MainActivity.setCategoryName(true, category.getTitle());
        }
    }

    /**
     * This method knows to set the data from outSide
     * @param category The SubCategory set by the parent activity
     */

    public void setData(final Node category, boolean showFastScanMenuButton) {
        // The category must not be null, because its title is read right away and fetchData reads
        // its id.
        this.category = category;

        MainActivity.setCategoryName(true, category.getTitle());

        fetchData(category, true);
    }

    @Override
    public void onItemClick(Editorial EditorialUpdate) {
        listener.onMovieItemClicked(EditorialUpdate);
    }

    public void invalidateViews() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() != null) {
                // Redraws the current adapter's items after their data changed. It does nothing
                // before the view or adapter exists.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the category name shown by the main activity to empty while this fragment is
        // paused.
        MainActivity.setCategoryName(false, "");
    }

    /**
     * This method knows to store the data to the class
     *
     * @param category fetched data
     */
    @Override
    public void onDataLoad(Node category) {

        // Only the editorials are copied, so the stored category keeps its title and other fields.
        // setData must have run first, or this.category is null.
        this.category.setEditorials(category.getEditorials());
        // With no view yet, the adapter waits for onResume, but the progress dialog is dismissed
        // either way.
        if (recyclerView != null) {
            assetsGridAdapter = new AssetsGridAdapter(getActivity(), this.category, this, recyclerView);
            recyclerView.setAdapter(assetsGridAdapter);
        }
        Utils.dismissProgressDialog();
    }

    @Override
    public void onBackPress(){}
}
