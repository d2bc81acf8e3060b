/*
 * Lists the episodes of one season in a vertical RecyclerView, as one page of the series pager.
 * The data comes from setData, or from a Parcelable season node stored in the arguments under
 * SeriesFragment.SEASON_KEY, which replaces it when the view is created. onCreateView builds a
 * SeriesListAdapter and registers it with the download manager only when the first-time flag is
 * set. Episode clicks go to the listener with the whole season list, and favourite clicks go to
 * the favourites manager.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.adapters.SeriesListAdapter;

import java.util.ArrayList;

public class SeriesSeasonPageFragment extends BaseFragment implements SeriesListAdapter.SeriesListAdapterListener {

    private Node node;
    private ArrayList<Editorial> editorialArrayList;
    private RecyclerView recyclerView;
    private SeriesListAdapter seriesListAdapter;
    private SeriesSeasonPageFragmentListener listener;
    /**
     * setData clears this flag. SeriesFragment sets it on the page that is current when the pager
     * is built, so only that page registers its adapter in onCreateView.
     */
    private boolean firstTimeSeriesListSetListener;

    public SeriesSeasonPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * This must run before the view is created for the list adapter to get these episodes. It also
     * stamps the season title on each episode.
     */
    public void setData(Node node, ArrayList<Editorial> editorialArrayList, SeriesSeasonPageFragmentListener listener) {
        this.node = node;
        this.editorialArrayList = editorialArrayList;
        this.listener = listener;
        setSeasonNameToChildren();
        // This resets the flag for every new data set, so a page does not register unless
        // SeriesFragment asks it to.
        firstTimeSeriesListSetListener = false;
    }

    private void setSeasonNameToChildren() {
        // Nothing is stamped when the season title is null or empty, or when the list is null or
        // empty.
        if (node != null && node.getTitle() != null && !node.getTitle().isEmpty() && editorialArrayList != null && !editorialArrayList.isEmpty()) {
            for (Editorial editorial : editorialArrayList) {
                editorial.setSeasonName(node.getTitle());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.series_page_recyclerview, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.page_recyclerview);

        if (getArguments() != null) {
            if (getArguments().containsKey(SeriesFragment.SEASON_KEY)) {
                // A season taken from the arguments overrides what setData gave. Its episodes get
                // the season's id as their parent id, not the series id.
                node = getArguments().getParcelable(SeriesFragment.SEASON_KEY);
                if (node.getEditorials() != null) {
                    for (Editorial editorial : node.getEditorials()) {
                        editorial.setParent_id(node.getId());
                    }
                }
                editorialArrayList = node.getEditorials();
            }
        }
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is created here, so getAdapter returns null until this page's view exists.
        seriesListAdapter = new SeriesListAdapter(recyclerView, getActivity(), editorialArrayList, this);
        recyclerView.setAdapter(seriesListAdapter);

        setDownload2GoManagerListenerForSeriesAdapterIfFirstTime();

        return view;
    }

    private void setDownload2GoManagerListenerForSeriesAdapterIfFirstTime() {

        if (isFirstTimeSeriesListSetListener()) {
            // This replaces whatever series list listener the download manager had before.
            AppController.getDownload2GoManager().setSeriesListListener(seriesListAdapter);
        }
    }

    private boolean isFirstTimeSeriesListSetListener() {
        return firstTimeSeriesListSetListener;
    }

    @Override
    public void onSeriesClick(Editorial editorial) {
        // The click reaches SeriesFragment, which passes it on to the host activity.
        listener.onSeriesClick(editorial, editorialArrayList);
    }

    @Override
    public void onFavoriteBtnClick(Editorial editorial, boolean isFavorite, ImageButton favoriteBtn) {
        AppController.getFavoritesManager().serviceActionToggleFavoriteEditorial(editorial, isFavorite, favoriteBtn);
    }

    public void refreshData() {
        // This needs onCreateView to have run, since seriesListAdapter is assigned there.
        seriesListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPress() {
    }

    @Override
    public void onDataLoad(Node result) {

    }

    public SeriesListAdapter getAdapter() {
        // This returns null before the view is created, which is why SeriesFragment checks it
        // before registering.
        return seriesListAdapter;
    }

    public void setFirstTimeSeriesListSetListener(boolean firstTimeSeriesListSetListener) {
        this.firstTimeSeriesListSetListener = firstTimeSeriesListSetListener;
    }

    public interface SeriesSeasonPageFragmentListener {
        void onSeriesClick(Editorial editorial, ArrayList<Editorial> editorialArrayList);
    }
}
