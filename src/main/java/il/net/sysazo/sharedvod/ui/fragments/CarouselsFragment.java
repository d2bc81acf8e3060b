/*
 * Shows the sub-folders of one node as a vertical list of rows. setData keeps the node and starts
 * a fetch. onDataLoad writes the loaded sub-folders into that node, tags each one with layout "G",
 * records per-row state in the shared RecyclerViewsStateManager and then sets the adapter. The
 * screen key "carousels_fragment-" plus the node id, together with the universe id, ties the
 * adapter to its saved row state. onResume rebuilds the list from the node it already holds once
 * data is present.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.ui.adapters.GenericAdapterList;
import il.net.sysazo.sharedvod.ui.adapters.RecyclerStateInfo;
import il.net.sysazo.sharedvod.ui.adapters.RecyclerViewsStateManager;
import il.net.sysazo.sharedvod.ui.adapters.ScreenListInfo;

import java.util.ArrayList;

public class CarouselsFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private GenericAdapterList genericAdapterList;
    private Node node;
    private RecyclerViewsStateManager recyclerViewsStateManager;
    private String universeId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The progress dialog opened here stays up until onDataLoad dismisses it.
        Utils.showProgressDialog(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.carousels_fragment_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.carousels_fragment_recycler_view);
        recyclerView.setHasFixedSize(true);
        // The universe id is read once here, so initRecyclerViewStateManager only finds the right
        // screen entry after the view has been created.
        universeId = AppController.getUniversalsStackManager().getUNIVERSE_ID();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first load the node has no sub-folders, so nothing is built here and
        // onDataLoad builds the list instead.
        if (node != null && node.getSubFolders() != null) {
            ArrayList<Node> objects = initList(node);
            initRecyclerViewStateManager(objects);
            setSeriesFragmentRecyclerAdapterList(objects);
        }
    }

    /**
     * The node is stored before fetchData runs because onDataLoad writes the loaded sub-folders
     * into this same object.
     */
    public void setData(Node node, boolean forRecentlyWatched) {
        this.node = node;
        fetchData(node, false);
    }

    /**
     * Tags each sub-folder in place and returns the node's own list rather than a new one, so the
     * adapter and the node share it.
     */
    private ArrayList<Node> initList(Node node) {
        if (node.getSubFolders() == null) {
            return new ArrayList<Node>();
        }
        for (BaseObject baseObject : node.getSubFolders()) {
            ((Node) baseObject).setNodeLayoutInfo("G");
        }
        // The double cast through a raw ArrayList assumes every element is a Node, which the loop
        // above has already relied on.
        return node.getSubFolders() == null ? new ArrayList<Node>() : (ArrayList<Node>) (ArrayList) node.getSubFolders();
    }

    private void setSeriesFragmentRecyclerAdapterList(ArrayList<Node> objects) {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        // This key must match the one used in initRecyclerViewStateManager so the adapter reaches
        // the same saved row state.
        genericAdapterList = new GenericAdapterList(getActivity(), objects, recyclerView, "carousels_fragment-" + node.getId());
        recyclerView.setAdapter(genericAdapterList);
    }

    private void initRecyclerViewStateManager(ArrayList<Node> objects) {
        recyclerViewsStateManager = RecyclerViewsStateManager.getInstance();
        // Existing screen info is reused when found. Each row without one then gets a
        // RecyclerStateInfo holding its index and title.
        ScreenListInfo screenListInfo = recyclerViewsStateManager.getFragmentScreenListInfo("carousels_fragment-" + node.getId(), universeId);
        if (screenListInfo == null) {
            screenListInfo = new ScreenListInfo("carousels_fragment-" + node.getId(), universeId);
            recyclerViewsStateManager.getScreenListInfos().add(screenListInfo);
        }
        // The loop starts at the number of rows already recorded, so only new rows are added. For
        // example, with 3 recorded and 5 objects it adds indices 3 and 4, and earlier entries keep
        // their stored titles.
        for (int i = screenListInfo.getRecyclersStateList().size(); i < objects.size(); i++) {
            RecyclerStateInfo recyclerStateInfo = new RecyclerStateInfo(i, objects.get(i).getTitle());
            screenListInfo.getRecyclersStateList().add(recyclerStateInfo);
        }
    }

    @Override
    public void onDataLoad(Node mainData) {
        // setData must have run first, because the loaded sub-folders are copied into the stored
        // node.
        node.setSubFolders(mainData.getSubFolders());
        ArrayList<Node> objects = initList(node);
        initRecyclerViewStateManager(objects);
        setSeriesFragmentRecyclerAdapterList(objects);
        // The dialog is closed only after the adapter is in place.
        Utils.dismissProgressDialog();
    }

    /**
     * Back presses are left to the default handling.
     */
    @Override
    public void onBackPress() {

    }
}
