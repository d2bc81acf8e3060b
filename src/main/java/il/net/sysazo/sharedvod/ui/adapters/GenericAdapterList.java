/*
 * Drives an outer list in which each Node becomes one row, and every row holds its own horizontal
 * RecyclerView. getItemViewType turns the node's layout code into one of three row kinds.
 * onCreateViewHolder inflates the row and gives its inner list a horizontal manager; the two
 * promotion kinds also snap one page at a time. onBindViewHolder gives the inner list a new
 * adapter chosen from the node's contents. Promotion rows are then handed to
 * PromotionScrollManager, while generic rows save and restore their scroll position in a
 * per-position state list fetched once from RecyclerViewsStateManager.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.SharedVodLayoutManager;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemsViewHolderHorizontalScrollCarousel;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemsViewHolderPromotions;
import il.net.beldelix.Constants;

import java.util.ArrayList;

public class GenericAdapterList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Node> nodeArrayList;
    private Activity activity;
    private GenericAdapterListener callback;
    private static int card_item_width;
    private static int card_item_height;
    private RecyclerView recyclerView;
    /**
     * Holds one recycler-state entry per outer position; handleScrollingState indexes it by
     * adapter position, so it needs an entry for every position bound as a generic row.
     */
    private ScreenListInfo screenListInfo;
    private LinearLayoutManager moviesLinearLayoutManager;
    private LinearLayoutManager seriesLinearLayoutManager;
    private LinearLayoutManager youngLinearLayoutManager;
    /**
     * Passed as reverseLayout to every inner LinearLayoutManager, so with Hebrew selected each
     * horizontal strip starts from the right edge.
     */
    private boolean displayRTL = false;

    private static int row_number;
    private static int column_number;

    /**
     * The activity is cast to GenericAdapterListener, so a host activity that does not implement
     * it makes this constructor throw ClassCastException; tag picks which screen's saved list info
     * is used.
     */
    public GenericAdapterList(final Activity activity, final ArrayList<Node> nodeArrayList,
                              RecyclerView recyclerView,String tag) {
        this.nodeArrayList = nodeArrayList;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.callback = (GenericAdapterListener) activity;

        SharedPreferences sharedPreferences = activity.getSharedPreferences("userPreference", Context.MODE_PRIVATE);
        // With no stored preference the language defaults to "en"; only the exact value "iw"
        // switches on right-to-left, so any other code, including a missing key, stays
        // left-to-right.
        String lang = sharedPreferences.getString("user_language_prefrence", "en");

        if (lang.equals("iw")) {
            displayRTL = true;

        }

        // Looked up once per adapter, keyed by tag and the current universe id, and then kept in
        // the field for the adapter's lifetime.
        screenListInfo = RecyclerViewsStateManager.getInstance().getFragmentScreenListInfo( tag ,
                AppController.getUniversalsStackManager().getUNIVERSE_ID());

    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return nodeArrayList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

    }

    public ArrayList<Node> getList() {
        return nodeArrayList;
    }

    /**
     * The raw ArrayList type means element types are not checked here; getItemViewType and binding
     * read each element as a Node. notifyDataSetChanged rebinds every row against the new list.
     */
    public void setList(ArrayList nodeArrayList) {
        this.nodeArrayList = nodeArrayList;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // viewType comes from getItemViewType, which only returns the three constants handled
        // below.
        switch (viewType) {
            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_node:
                View promotionSeriesView = inflater.inflate(
                        R.layout.item_view_holder_promotions_layout,
                        viewGroup,
                        false
                );
                RecyclerView promotionsSeriesHorizontalRecyclerView =
                        promotionSeriesView.findViewById(R.id.item_view_holder_promotions_recycler_view);
                // The inner strip's own size does not depend on its contents, so RecyclerView can
                // skip re-measuring the row when the inner adapter's items change.
                promotionsSeriesHorizontalRecyclerView.setHasFixedSize(true);
                // This manager is set on the row; binding hands the row's own manager to the scroll
                // manager. Each new holder of this type overwrites the field, so only the most recently
                // created manager is kept.
                seriesLinearLayoutManager = new LinearLayoutManager(
                        activity,
                        LinearLayoutManager.HORIZONTAL,
                        displayRTL
                );
                promotionsSeriesHorizontalRecyclerView.setLayoutManager(seriesLinearLayoutManager);

                // PagerSnapHelper makes a fling on the promotion strip settle on a single item,
                // like a pager.
                SnapHelper snapHelperSeries = new PagerSnapHelper();
                snapHelperSeries.attachToRecyclerView(promotionsSeriesHorizontalRecyclerView);

                holder = new ItemsViewHolderPromotions(
                        activity,
                        promotionSeriesView,
                        new ItemsViewHolderPromotions.MyViewHolderClicks() {
                            @Override
                            public void onShortClick(View view) {
                                int itemPosition = recyclerView.getChildLayoutPosition(view);
                                Node category = nodeArrayList.get(itemPosition);
                            }

                            @Override
                            public void onLongClick(View view) {

                            }
                        }
                );
                break;
            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_editorial:
                View promotionMoviesView = inflater.inflate(
                        R.layout.item_view_holder_promotions_layout,
                        viewGroup,
                        false
                );
                RecyclerView promotionsMoviesHorizontalRecyclerView =
                        promotionMoviesView.findViewById(R.id.item_view_holder_promotions_recycler_view);
                promotionsMoviesHorizontalRecyclerView.setHasFixedSize(true);

                // Works the same way for type 1: the field keeps the manager of the latest type 1
                // holder, and binding passes along the row's own manager.
                moviesLinearLayoutManager = new LinearLayoutManager(
                        activity,
                        LinearLayoutManager.HORIZONTAL,
                        displayRTL
                );

                promotionsMoviesHorizontalRecyclerView.setLayoutManager(moviesLinearLayoutManager);

                SnapHelper snapHelperMovies = new PagerSnapHelper();
                snapHelperMovies.attachToRecyclerView(promotionsMoviesHorizontalRecyclerView);

                holder = new ItemsViewHolderPromotions(
                        activity,
                        promotionMoviesView,
                        new ItemsViewHolderPromotions.MyViewHolderClicks() {
                            @Override
                            public void onShortClick(View view) {
                                int itemPosition = recyclerView.getChildLayoutPosition(view);
                                Node category = nodeArrayList.get(itemPosition);
                            }

                            @Override
                            public void onLongClick(View view) {

                            }
                        }
                );
                break;


            // The generic row's layout resource comes from SharedVodLayoutManager rather than a
            // fixed R.layout. Its manager is not stored in a field, and no snap helper is
            // attached, so the strip scrolls freely.
            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_Horizontal_scroll_generic:
                View seriesView = inflater.inflate(
                        SharedVodLayoutManager.getLayoutForClass(SharedVodLayoutManager.CLASS_LAYOUT_ID_ITEMS_VIEW_HOLDER_HORIZONTAL_SCROLL_CAROUSEL),
                        viewGroup,
                        false
                );
                final RecyclerView horizontalScrollSeriesRecyclerView =
                        seriesView.findViewById(R.id.item_view_holder_horizontal_scroll_series_recycler_view);
                horizontalScrollSeriesRecyclerView.setHasFixedSize(true);
                horizontalScrollSeriesRecyclerView.setLayoutManager(
                        new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, displayRTL)
                );

                holder = new ItemsViewHolderHorizontalScrollCarousel(
                        activity,
                        seriesView,
                        new ItemsViewHolderHorizontalScrollCarousel.MyViewHolderClicks() {
                            @Override
                            public void onShortClick(View view) {

                            }

                            @Override
                            public void onLongClick(View view) {

                            }
                        }
                );

                break;
        }

        return holder;
    }



    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The holder's view type is the value getItemViewType returned when it was created, so
        // each cast below matches the holder built for that case.
        int viewType = holder.getItemViewType();


        switch (viewType) {
            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_node:
                ItemsViewHolderPromotions promotionsSeriesItemViewHolder = (ItemsViewHolderPromotions) holder;

                // Subfolders are copied into a fresh ArrayList, so the series adapter works on its
                // own list rather than on the node's.
                ArrayList serialsEditorials = new ArrayList(
                        nodeArrayList.get(position).getSubFolders()
                );

                final PromotionsAdapterSeries promotionsAdapterSeries = new PromotionsAdapterSeries(
                        activity,
                        serialsEditorials,
                        promotionsSeriesItemViewHolder.horizontal_recycler
                );
                promotionsSeriesItemViewHolder.horizontal_recycler.setAdapter(promotionsAdapterSeries);

                // The layout manager passed here is the row's own LinearLayoutManager, set in
                // onCreateViewHolder, which is why the cast holds.
                PromotionScrollManager.getInstance().setSeriesPromotionHorizontalScroller(
                        promotionsSeriesItemViewHolder,
                        promotionsAdapterSeries,
                        promotionsSeriesItemViewHolder.horizontal_recycler,
                        (LinearLayoutManager) promotionsSeriesItemViewHolder.horizontal_recycler.getLayoutManager()
                );
                break;

            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_editorial:
                ItemsViewHolderPromotions promotionsMoviesItemViewHolder = (ItemsViewHolderPromotions) holder;

                // Unlike the series case, the node's editorials list is handed to the movies
                // adapter directly, without a copy.
                PromotionsAdapterMovies promotionsAdapterMovies = new PromotionsAdapterMovies(
                        activity,
                        nodeArrayList.get(position).getEditorials(),
                        promotionsMoviesItemViewHolder.horizontal_recycler
                );
                promotionsMoviesItemViewHolder.horizontal_recycler.setAdapter(promotionsAdapterMovies);
                PromotionScrollManager.getInstance().setMoviePromotionHorizontalScroller(
                        promotionsMoviesItemViewHolder,
                        promotionsAdapterMovies,
                        promotionsMoviesItemViewHolder.horizontal_recycler,
                        (LinearLayoutManager) promotionsMoviesItemViewHolder.horizontal_recycler.getLayoutManager()
                );

                break;

            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_Horizontal_scroll_generic:
                final ItemsViewHolderHorizontalScrollCarousel genericItemsViewHolder =
                        (ItemsViewHolderHorizontalScrollCarousel) holder;

                // handleScrollingState adds a scroll listener on every bind, and each listener
                // writes to the position it was bound with. Keeping generic holders out of reuse
                // stops one inner list from gathering listeners for several positions.
                genericItemsViewHolder.setIsRecyclable(false);

                genericItemsViewHolder.category_item_name.setText(
                        nodeArrayList.get(position).getTitle()
                );
                // The listener captures position at bind time and reports the node to the host as
                // a series view-all click.
                genericItemsViewHolder.item_view_more_container.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                callback.onSeriesViewAllInCategoryClicked(
                                        nodeArrayList.get(position)
                                );
                            }
                        }
                );


                //inner recycler
                if (nodeArrayList.get(position).getChildren().size() == 0) {
                    // A node without children shows its editorials, and its context id picks the
                    // adapter: editorialsGrid gets the movies adapter, which also needs the node
                    // id, and every other layout type gets the assets adapter. Both paths first
                    // set the parent id on the node's editorials.
                    if (ContentHelperUtils.convertContextIdToLayoutType(nodeArrayList.get(position).getContextId()) != Constants.LayoutType.editorialsGrid) {
                        ContentHelperUtils.setParentIdForChieldrenEditorials(nodeArrayList.get(position));

                        HorizontalScrollAssetsAdapter horizontalScrollAssetsAdapter =
                                new HorizontalScrollAssetsAdapter(
                                        activity,
                                        nodeArrayList.get(position).getEditorials(),
                                        genericItemsViewHolder.horizontal_recycler
                                );

                        genericItemsViewHolder.horizontal_recycler.setAdapter(
                                horizontalScrollAssetsAdapter
                        );
                    } else {
                        ContentHelperUtils.setParentIdForChieldrenEditorials(nodeArrayList.get(position));

                        HorizontalScrollMoviesAdapter horizontalScrollMoviesAdapter =
                                new HorizontalScrollMoviesAdapter(
                                        activity,
                                        nodeArrayList.get(position).getEditorials(),
                                        nodeArrayList.get(position).getId(),
                                        genericItemsViewHolder.horizontal_recycler
                                );

                        genericItemsViewHolder.horizontal_recycler.setAdapter(horizontalScrollMoviesAdapter);
                    }

                } else {

                    // A node with children shows its subfolders as series. fixList turns a null
                    // subfolder list into an empty one, so such a node gets an empty strip instead
                    // of a crash; the node itself is also passed.
                    HorizontalScrollSeriesAdapter horizontalScrollSeriesAdapter = new HorizontalScrollSeriesAdapter(
                            activity,
                            fixList(nodeArrayList.get(position).getSubFolders()),
                            genericItemsViewHolder.horizontal_recycler, nodeArrayList.get(position)
                    );
                    genericItemsViewHolder.horizontal_recycler.setAdapter(horizontalScrollSeriesAdapter);
                }
                // Runs only for generic rows and after the inner adapter is set, so restored state
                // applies to the new adapter's items.
                handleScrollingState(position, holder);


                break;
        }

    }

    /**
     * Points the state entry for this outer position at the row's inner layout manager and
     * restores any saved state. It then records fresh state on every scroll, so the next bind of
     * the same position reopens where the user left off.
     */
    private void handleScrollingState(final int position, final RecyclerView.ViewHolder holder) {
        final ItemsViewHolderHorizontalScrollCarousel genericItemsViewHolder =
                (ItemsViewHolderHorizontalScrollCarousel) holder;

        // Replaces whatever manager an earlier bind of this position stored with the manager of
        // the holder now showing it.
        screenListInfo.getRecyclersStateList().get(position).setLayoutManager(
                genericItemsViewHolder.horizontal_recycler.getLayoutManager()
        );

        // A null state means nothing has been saved for this position yet, so the strip keeps its
        // default start.
        if (screenListInfo.getRecyclersStateList().get(position).getState() != null) {
            genericItemsViewHolder.horizontal_recycler.getLayoutManager().onRestoreInstanceState(
                    screenListInfo.getRecyclersStateList().get(position).getState()
            );
        }



        genericItemsViewHolder.horizontal_recycler.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Each onScrolled call overwrites the saved snapshot, so one fling can
                        // save several times and the last call wins.
                        screenListInfo.getRecyclersStateList().get(position).setState(
                                genericItemsViewHolder.horizontal_recycler.getLayoutManager().onSaveInstanceState()
                        );
                    }
                }
        );

    }

    /**
     * "KN" maps to a promoted node row, "KE" to a promoted editorial row and "G" to a generic
     * strip; any other code falls back to a promoted node row. A null code makes the String switch
     * throw NullPointerException.
     */
    @Override
    public int getItemViewType(int position) {
        String categoryFomatCode = nodeArrayList.get(position).getNodeLayoutInfo();

        switch (categoryFomatCode) {

            case "KN":
                return UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_node;
            case "KE":
                return UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_editorial;
            case "G":
                return UIConstants.VIEW_HOLDERS_VIEW_TYPES_Horizontal_scroll_generic;
            default:
                return UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_node;
        }
    }

    /**
     * Null becomes a new empty list; otherwise the same list object is returned, recast without
     * copying or checking elements, so a non-Node element would only fail when it is read as a
     * Node.
     */
    public ArrayList<Node> fixList(final ArrayList<BaseObject> _nodeArrayList) {
        if (_nodeArrayList == null) {
            return new ArrayList<>();
        } else {
            return (ArrayList<Node>) (ArrayList) _nodeArrayList;
        }
    }

    /**
     * Implemented by the host activity; within this adapter only onSeriesViewAllInCategoryClicked
     * is called, from the generic row's view-more container.
     */
    public interface GenericAdapterListener {
        void onMoviesViewAllInCategoryClicked(Node category);

        void onSeriesViewAllInCategoryClicked(Node category);
    }

}
