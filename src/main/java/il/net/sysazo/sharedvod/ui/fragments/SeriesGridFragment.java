/*
 * Shows the series in a category node as a grid: 4 columns on tablets and 2 on phones. setData
 * stores the category, starts loading it and puts its title in MainActivity's header. onDataLoad
 * copies the loaded subfolders into the category and attaches a new SeriesGridAdapter, and
 * onResume does the same when subfolders are already present. Item clicks go to the host activity
 * through SeriesGridFragmentListener, and onPause clears the header name.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.SeriesGridAdapter;
import il.net.sysazo.sharedvod.ui.adapters.SupportRTLGridLayoutManager;

public class SeriesGridFragment extends BaseFragment implements SeriesGridAdapter.SeriesGridAdapterListener {

    Node category;
    RecyclerView recyclerView;
    SeriesGridFragmentListener listener;

    public void setData(Node result, boolean isRTL) {
        category = result;
        fetchData(result, true);
        if (category != null) {
            // The header name is set here and set again in onResume, because onPause clears it.
            MainActivity.setCategoryName(true, category.getTitle());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement SeriesGridFragmentListener, or this cast throws
        // ClassCastException.
        listener = (SeriesGridFragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.series_grid, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.series_grid_recyclerview);
        recyclerView.setHasFixedSize(true);

        SupportRTLGridLayoutManager layoutManager;
        if (Utils.isTablet(getActivity())) {
            layoutManager = new SupportRTLGridLayoutManager(getActivity(), 4);
        } else {
            layoutManager = new SupportRTLGridLayoutManager(getActivity(), 2);

        }
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is attached only when the category already has at least one subfolder.
        // Otherwise the grid waits for onDataLoad.
        if (category != null && category.getSubFolders() != null && category.getSubFolders().size() > 0) {
            SeriesGridAdapter seriesGridAdapter = new SeriesGridAdapter(getActivity(), category, this, recyclerView);
            recyclerView.setAdapter(seriesGridAdapter);
        }
        if (category != null) {
            MainActivity.setCategoryName(true, category.getTitle());
        }
    }

    @Override
    public void onItemClick(Node node) {
        listener.onNodeClick(node);
    }

    public void invalidateViews() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            // This redraws the existing cells from the current data without building a new
            // adapter.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPress() {
    }

    @Override
    public void onDataLoad(Node result) {
        // The loaded subfolders replace those on the stored category, which changes the node
        // passed to setData.
        category.setSubFolders(result.getSubFolders());
        SeriesGridAdapter seriesGridAdapter = new SeriesGridAdapter(getActivity(), category, this, recyclerView);
        recyclerView.setAdapter(seriesGridAdapter);
        Utils.dismissProgressDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The header name is cleared whenever this screen pauses.
        MainActivity.setCategoryName(false, "");
    }

    public interface SeriesGridFragmentListener {
        void onNodeClick(Node node);
    }
}
