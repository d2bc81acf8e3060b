/*
 * Shows one category's editorials in a grid and forwards item and play clicks to the host
 * activity. setData hands over the category: with no editorials it calls the inherited fetchData,
 * and otherwise it refreshes the adapter built in onCreateView. onDataLoad, when called, copies
 * loaded editorials into the held category and swaps in a new adapter. The host must implement
 * MoviesGridFragmentListener, and the category title shown by setData is cleared again in onPause.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.MoviesGridAdapter;
import il.net.sysazo.sharedvod.ui.adapters.SupportRTLGridLayoutManager;

import java.util.ArrayList;

public class MoviesGridFragment extends BaseFragment implements MoviesGridAdapter.MoviesGridAdapterListener, MovieFragment.MovieFragmentListener {


    public static final String MOVIE_ITEM_KEY = "movie_item_key";
    FrameLayout frameLayout;
    RecyclerView recyclerView;
    MoviesGridAdapter moviesGridAdapter;
    Node category;
    FragmentManager fragmentManager;
    MoviesGridFragmentListener listener;

    public MoviesGridFragment() {

    }

    /**
     * Before onCreateView the adapter is still null, so only the field is set here and the adapter
     * built later reads it. A category with no editorials starts a fetch instead of a refresh, and
     * passing null fails at the first dereference.
     */
    public void setData(Node category) {
        this.category = category;

        if(this.category.getEditorials().isEmpty()) {
            fetchData(this.category, true);
        }
        else {
            if(moviesGridAdapter != null) {
                moviesGridAdapter.setData(this.category);
                moviesGridAdapter.notifyDataSetChanged();
            }
        }
        //Show category name
        MainActivity.setCategoryName(true, this.category.getTitle());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity implements
        // MoviesGridFragmentListener; the click handlers below all call through this listener.
        listener = (MoviesGridFragmentListener) context;
    }

    @Override
    public void onBackPress() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.movies_grid, container, false);

        fragmentManager = getFragmentManager();

        //begin add grid recyclerview
        recyclerView = (RecyclerView) view.findViewById(R.id.movies_grid_recyclerview);
        recyclerView.setHasFixedSize(true);

        SupportRTLGridLayoutManager layoutManager = null;

        //adaptive depending if running on a tablet or phone
        if (Utils.isTablet(getActivity())) {
            // Tablets get six columns and phones three.
            layoutManager = new SupportRTLGridLayoutManager(getActivity(), 6);
        }
        else {
            layoutManager = new SupportRTLGridLayoutManager(getActivity(), 3);
        }

        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives whatever category holds at this moment, which is still null if
        // setData has not been called yet.
        moviesGridAdapter = new MoviesGridAdapter(getActivity(), category, this, recyclerView);

        recyclerView.setAdapter(moviesGridAdapter);
        // end add grid recyclerview
        frameLayout = (FrameLayout) view.findViewById(R.id.item_fragment_container);

        Utils.dismissProgressDialog();

        return view;
    }

    @Override
    public void onItemClick(Editorial editorial) {
        listener.onMovieItemClicked(editorial);
    }

    @Override
    public void onFavoriteButtonClicked(Editorial editorial, boolean add) {

    }

    @Override
    public void onItemCloseClicked() {
        // Closing an item view brings the grid back and hides the container the item was shown in.
        recyclerView.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPlayClick(Editorial editorial, ArrayList<Editorial> arrayList) {
        listener.onPlayClick(editorial);
    }

    public void invalidateViews() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onDataLoad(Node category) {
        // Only the editorials are taken from the loaded node, so this.category stays the same
        // object passed to setData. This needs the view to exist, since recyclerView is used
        // below.
        this.category.setEditorials(category.getEditorials());

        MoviesGridAdapter adapter = new MoviesGridAdapter(getActivity(), this.category, this, recyclerView);
        adapter.setData(this.category);
        recyclerView.setAdapter(adapter);
        moviesGridAdapter = adapter;

        Utils.dismissProgressDialog();
    }

    @Override
    public void onPause() {
        // Pairs with setData, which shows the category title; leaving the screen clears it.
        super.onPause();

        //remove category name
        MainActivity.setCategoryName(false, "");
    }

    public interface MoviesGridFragmentListener {
        void onMovieItemClicked(Editorial editorial);
        void onPlayClick(Editorial editorial);
    }
}
