/*
 * Builds a category screen for the universe currently selected in the universal stack manager. It
 * finds that universe's UniverseContent in ApplicationContent, then picks a list or grid layout
 * from the universe's screen-type metadata. When the root categories are not loaded yet, a Handler
 * polls every 100 ms and builds the layout once they appear, and onDestroyView cancels that
 * polling. The carousel path shows nodesList and registers per-row state in
 * RecyclerViewsStateManager, while the grid paths flatten promotions and editorials into
 * BaseObjects. The layout manager's scroll state is kept in the state field from onPause to
 * onResume.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.ui.adapters.GenericAdapterGrid;
import il.net.sysazo.sharedvod.ui.adapters.GenericAdapterList;
import il.net.sysazo.sharedvod.ui.adapters.PromotionScrollManager;
import il.net.sysazo.sharedvod.ui.adapters.RecyclerStateInfo;
import il.net.sysazo.sharedvod.ui.adapters.RecyclerViewsStateManager;
import il.net.sysazo.sharedvod.ui.adapters.ScreenListInfo;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.beldelix.Constants;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;

public class UniverseGenericFragment extends Fragment {


    /**
     * Stays null when onCreateView returns early, which is why invalidateViews, onPause and
     * onResume check it before use.
     */
    private RecyclerView seriesRecyclerView;

    /**
     * A single list instance refilled by initList, so every carousel adapter built by this
     * fragment receives this same object.
     */
    private ArrayList<Node> nodesList;

    private String universeId;

    private UniverseData.Universe universe;
    private UniverseData.ScreenType layoutScreenType;

    /**
     * The first entry in the application-wide list whose id equals universeId; it stays unassigned
     * when no entry matches.
     */
    private UniverseContent universeContent;

    private GenericAdapterList genericAdapterList;

    private GenericAdapterGrid genericAdapterGrid;
    private ProgressBar progressBar;

    private RecyclerViewsStateManager recyclerViewsStateManager;

    /**
     * Created only when polling is needed and null otherwise, hence the null check in
     * onDestroyView.
     */
    private Handler handler;



    public UniverseGenericFragment() {

    }


    /**
     * Layout manager state captured in onPause and handed back in onResume, so the scroll position
     * survives a pause while the view lives.
     */
    private Parcelable state;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.series_fragment_new_layout, container, false);

        nodesList = new ArrayList<>();

        // In offline mode or without phone-state permissions, the bare layout is returned with no
        // content lookup, progress bar or recycler set up.
        if (AppController.isOfflineMode() || !Utils.checkPhoneStatePermissions(getActivity())) {
            return contentView;
        }

        // Must run before initFragmentWithUniverseContent, which reads universeContent and
        // universe.
        initUniverseContent();
        progressBar = (ProgressBar) contentView.findViewById(R.id.universe_generic_fragment_progress_bar);

        seriesRecyclerView = (RecyclerView) contentView.findViewById(R.id.series_fragment_new_recycler_view);
        // Tells RecyclerView that adapter changes do not change its own size, so it need not
        // re-measure itself on those changes.
        seriesRecyclerView.setHasFixedSize(true);



        initFragmentWithUniverseContent();


        return contentView;


    }

    private void initFragmentWithUniverseContent() {


        if (universeContent.getRootCategories() != null) {
            initLayoutByMetaDataType();

        } else {
            progressBar.setVisibility(View.VISIBLE);

            // Poll until the root categories have been loaded
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Each tick re-checks the data; on success it hides the progress bar and
                    // builds the layout once, otherwise it re-posts itself with the same 100 ms
                    // delay until the data arrives or the callbacks are removed.
                    if (universeContent.getRootCategories() != null) {
                        progressBar.setVisibility(View.GONE);
                        initLayoutByMetaDataType();


                    } else {
                        handler.postDelayed(this, 100);
                    }

                }
            }, 100);

        }


    }





    private void initUniverseContent() {


        universeId = AppController.getUniversalsStackManager().getUNIVERSE_ID();
        universe = ContentHelperUtils.getRequestedUniverse(universeId);
        // The first-screen-layout parameter is turned into a string so it can match the
        // screen-type category strings.
        layoutScreenType = ContentHelperUtils.getRequestedScreenType(universe, String.valueOf(GeneralDeclaration.getInstance().getData().getGdParameters().getFirstScreenLayout()));

        // The first entry whose id matches wins, and the loop stops there.
        for (UniverseContent universeContentTemp : ApplicationContent.getInstance().getUniverseContentArrayList()) {

            if (universeContentTemp.getUniverseId().equals(universeId)) {

                this.universeContent = universeContentTemp;
                break;

            }
        }


    }


    private void initLayoutByMetaDataType() {

        // A screen type matches when its category equals the first-screen-layout value or "10".
        // Every metadata entry of a matching type that is a nodes or editorial id calls
        // initAdapterByLayoutType with that type's context id. With two such entries the adapter
        // and layout manager are built twice, and the second build is the one that remains.
        for (int i = 0; i < universe.getScreenTypes().size(); i++) {


            if (universe.getScreenTypes().get(i).getScreenTypeCategory().equals(String.valueOf(GeneralDeclaration.getInstance().getData().getGdParameters().getFirstScreenLayout()))
                    || universe.getScreenTypes().get(i).getScreenTypeCategory().equals("10")) {

                for (int j = 0; j < universe.getScreenTypes().get(i).getMetadata().size(); j++) {

                    if (ContentHelperUtils.isNodesMetadataId(universe.getScreenTypes().get(i).getMetadata().get(j).getMetadataID())) {

                        initAdapterByLayoutType(ContentHelperUtils.convertContextIdToLayoutType(universe.getScreenTypes().get(i).getContextID()));

                    } else if (ContentHelperUtils.isEditorialMetadataId(universe.getScreenTypes().get(i).getMetadata().get(j).getMetadataID())) {
                        initAdapterByLayoutType(ContentHelperUtils.convertContextIdToLayoutType(universe.getScreenTypes().get(i).getContextID()));


                    }


                }

            }


        }
    }

    private void initAdapterByLayoutType(Constants.LayoutType layoutType) {
         // Reset before every adapter build, including repeated builds from the loop above.
         PromotionScrollManager.getInstance().resetManager();

        // A null layout type skips the switch, and a type with no case here also leaves the
        // recycler unchanged.
        if (layoutType != null)
            switch (layoutType) {


                case Carousel:

                    // Carousel shows a vertical list of node rows through GenericAdapterList.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

                    seriesRecyclerView.setLayoutManager(linearLayoutManager);
                    setSeriesFragmentRecyclerAdapterList();

                    break;

                case editorialsGrid:
                    // The adapter is attached first, because the span lookup below reads
                    // genericAdapterGrid, which this call assigns.
                    setSeriesFragmentRecyclerAdapterGrid();
                    GridLayoutManager gridLayoutManager;

            // Editorial grids use 6 columns on tablets and 3 on phones.
            if (Utils.isTablet(getActivity())) {
                    gridLayoutManager = new GridLayoutManager(getActivity(), 6);
                } else {
                    gridLayoutManager = new GridLayoutManager(getActivity(), 3);
                }

                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Promoted editorials and promoted nodes span the whole row, and every
                            // other item takes one cell. For example, on a phone a promotion at
                            // position 0 fills all 3 spans, then the editorials fill rows of 3.
                            switch (genericAdapterGrid.getItemViewType(position)) {
                                case UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_editorial:
                                    return !Utils.isTablet(getActivity()) ? 3 : 6;
                                case UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_node:
                                    return !Utils.isTablet(getActivity()) ? 3 : 6;
                                default:
                                    return 1;
                            }

                        }
                    });

                    seriesRecyclerView.setLayoutManager(gridLayoutManager);

                    break;

                case nodeGrid:
                    setSeriesFragmentRecyclerAdapterGrid();
                    GridLayoutManager gridLayoutManager2;

            if (Utils.isTablet(getActivity())) {
                    // Node grids use 4 columns on tablets and 2 on phones, with promoted items
                    // again spanning the full row.
                    gridLayoutManager2 = new GridLayoutManager(getActivity(), 4);
                } else {
                    gridLayoutManager2 = new GridLayoutManager(getActivity(), 2);
                }
                    gridLayoutManager2.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {

                            switch (genericAdapterGrid.getItemViewType(position)) {
                                case UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_editorial:
                                    return Utils.isTablet(getActivity()) ? 4 : 2;
                                case UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_node:
                                    return Utils.isTablet(getActivity()) ? 4 : 2;
                                default:
                                    return 1;
                            }
                        }
                    });

                    seriesRecyclerView.setLayoutManager(gridLayoutManager2);

                    break;

                case assetsGrid:
                    setSeriesFragmentRecyclerAdapterGrid();
                    // Asset grids always use 2 columns, whatever the device, and promoted items
                    // span both.
                    GridLayoutManager gridLayoutManager3 = new GridLayoutManager(getActivity(), 2);

                    gridLayoutManager3.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            switch (genericAdapterGrid.getItemViewType(position)) {
                                case UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_editorial:
                                    return 2;
                                case UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_node:
                                    return 2;
                                default:
                                    return 1;
                            }

                        }
                    });

                    seriesRecyclerView.setLayoutManager(gridLayoutManager3);


                    break;


            }


    }

    private void setSeriesFragmentRecyclerAdapterList() {


        // initList returns the nodesList field itself, not a copy.
        ArrayList<Node> nodesTemp = initList();

        // The row state entries are registered before the adapter is constructed.
        initRecyclerViewStateManager(nodesTemp);


        // The adapter is created only while an activity is attached and the recycler exists.
        if (getActivity() != null
                && nodesTemp != null
                && seriesRecyclerView != null) {
            genericAdapterList = new GenericAdapterList(getActivity(), nodesTemp, seriesRecyclerView, "generic_fragment");
            seriesRecyclerView.setAdapter(genericAdapterList);
        }
    }

    private void initRecyclerViewStateManager(ArrayList<Node> nodesTemp) {

        recyclerViewsStateManager = RecyclerViewsStateManager.getInstance();

        // Keyed by "generic_fragment" plus universeId. An existing entry is reused unchanged, so
        // row entries are created only the first time a universe is shown, from the list as it was
        // then.
        ScreenListInfo screenListInfo = recyclerViewsStateManager.getFragmentScreenListInfo("generic_fragment", universeId);


        if (screenListInfo == null) {

            screenListInfo = new ScreenListInfo("generic_fragment", universeId);

            for (int i = 0; i < nodesTemp.size(); i++) {
                // One entry per row, holding its index and title; when promotions lead the list
                // they take index 0.
                RecyclerStateInfo recyclerStateInfo = new RecyclerStateInfo(i, nodesTemp.get(i).getTitle());
                screenListInfo.getRecyclersStateList().add(recyclerStateInfo);
            }

            recyclerViewsStateManager.getScreenListInfos().add(screenListInfo);
        }
    }

    private void setSeriesFragmentRecyclerAdapterGrid() {

        if (getActivity() != null
                && seriesRecyclerView != null) {
            // Unlike the list path, the grid adapter receives a freshly built list on each call.
            genericAdapterGrid = new GenericAdapterGrid(getActivity(), initBaseObjectList(), seriesRecyclerView);
            seriesRecyclerView.setAdapter(genericAdapterGrid);
        }
    }

    /**
     * Refills the nodesList field rather than a new list. Promotions come first, and only when
     * they carry node layout info.
     */
    private ArrayList<Node> initList() {

        // Clearing first drops the rows of any earlier build before refilling.
        nodesList.clear();

        if (universeContent.getPromotions() != null && universeContent.getPromotions().getNodeLayoutInfo() != null)
            nodesList.add(universeContent.getPromotions());

        // getRootCategories is non-null here, because this path runs only after the null check in
        // initFragmentWithUniverseContent.
        nodesList.addAll(universeContent.getRootCategories());


        if (nodesList == null) {
            nodesList = new ArrayList<>();
        }

        return nodesList;
    }

    private ArrayList<BaseObject> initBaseObjectList() {

        ArrayList<BaseObject> baseObjects = new ArrayList<>();

        // Unlike initList, any non-null promotions object is added, whether or not it has node
        // layout info.
        if (universeContent.getPromotions() != null)
            baseObjects.add(universeContent.getPromotions());


        // A single root category is flattened into its editorials, and several are listed as they
        // are. For example, one category with 8 editorials gives promotions plus 8 items, while 3
        // categories give promotions plus 3 items.
        if (universeContent.getRootCategories().size() == 1) {
            baseObjects.addAll(universeContent.getRootCategories().get(0).getEditorials());
        } else {
            baseObjects.addAll(universeContent.getRootCategories());

        }


        return baseObjects;
    }

    public void invalidateViews() {
        // Refreshes whichever adapter, list or grid, is attached, and does nothing before setup or
        // after the early return in onCreateView.
        if (seriesRecyclerView != null && seriesRecyclerView.getAdapter() != null) {
            seriesRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the pending polling runnable so it cannot run against the destroyed view's
        // progress bar.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (seriesRecyclerView != null && seriesRecyclerView.getLayoutManager() != null)
            state = seriesRecyclerView.getLayoutManager().onSaveInstanceState();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the state only when one was saved and a layout manager is attached.
        if (seriesRecyclerView != null && seriesRecyclerView.getLayoutManager() != null && state != null)
            seriesRecyclerView.getLayoutManager().onRestoreInstanceState(state);

    }
}
