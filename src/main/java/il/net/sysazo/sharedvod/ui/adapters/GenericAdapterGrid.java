/*
 * Feeds a vertical RecyclerView from one mixed list of Node and Editorial objects, where each
 * element's layout code picks one of four row kinds: an editorial poster cell, a node poster cell,
 * or a horizontal promotions strip filled from a node's editorials or from its sub-folders.
 * getItemViewType chooses the kind, onCreateViewHolder inflates the row and wires its taps back to
 * the hosting activity, and onBindViewHolder fills titles, favourite buttons and Glide-loaded
 * posters. Favourite state is read from the shared ApplicationContent list, and a favourite tap
 * redraws every row. Each strip kind can get one Handler that slides its strip back and forth.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.FavouriteBody;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderMovieGrid;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderSeriesGrid;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemsViewHolderPromotions;

import java.util.ArrayList;

/**
 * Poster cells report taps through GenericGridAdapterListener, and promotion strips get their own
 * child adapters and an optional auto-scroll timer.
 */
public class GenericAdapterGrid extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list; its indexes are the adapter positions used by every lookup, click handler and
     * favourite check.
     */
    private ArrayList<BaseObject> baseObjects;
    private Activity activity;
    private static int card_item_width;
    private static int card_item_height;
    private static int column_number;
    private static int row_number;
    private RecyclerView recyclerView;
    /**
     * The hosting activity itself, so the activity passed to the constructor must implement
     * GenericGridAdapterListener.
     */
    private GenericGridAdapterListener callback;
    /**
     * One handler per strip kind, created lazily on the first bind of that kind and then kept, so
     * only one strip per kind gets an auto-scroll loop.
     */
    private Handler moviesHandler;
    private Handler seriesHandler;
    /**
     * Passed as reverseLayout to the horizontal strip layout managers, so strips start from the
     * right when true.
     */
    private boolean displayRTL = false;


    public GenericAdapterGrid(Activity activity, ArrayList<BaseObject> baseObjects, RecyclerView recyclerView) {
        this.baseObjects = baseObjects;
        this.activity = activity;
        this.recyclerView = recyclerView;
        // The cast throws ClassCastException at construction if the activity does not implement
        // the listener.
        callback = (GenericGridAdapterListener) activity;
        // Reads the language saved in the userPreference file, with en as the default; only the
        // value iw turns on right-to-left strips.
        if (activity.getSharedPreferences("userPreference", Context.MODE_PRIVATE).getString("user_language_prefrence", "en").equals("iw"))
            displayRTL = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every case returns, so the cases never fall through into one another.
        switch (viewType) {
            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_GRID_editorial: // editorial grid item
                View viewListingItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_movie, parent, false);
                return new ItemViewHolderMovieGrid(activity, viewListingItem, new ItemViewHolderMovieGrid.MyViewHolderClicks() {
                    @Override
                    public void onShortClick(View view) {
                        // Turns the tapped view back into an adapter position in the outer list,
                        // so the view handed to the holder's callback must be the row's root view.
                        int position = recyclerView.getChildLayoutPosition(view);
                        callback.onGenericAdapterGrid_MovieItemClick((Editorial) baseObjects.get(position));
                    }

                    @Override
                    public void onLongClick(View view) {
                    }
                });


            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_editorial: // horizontal movies promotions
                View viewListingPromotionsItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_promotions_layout, parent, false);
                RecyclerView recyclerViewHorizontal = viewListingPromotionsItem.findViewById(R.id.item_view_holder_promotions_recycler_view);
                recyclerViewHorizontal.setHasFixedSize(true);
                // Horizontal list, reversed when displayRTL is set, so in right-to-left mode the
                // first promotion sits at the right edge.
                recyclerViewHorizontal.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, displayRTL));

                // A PagerSnapHelper makes each fling settle on exactly one promotion card.
                SnapHelper snapHelperMovies = new PagerSnapHelper();
                snapHelperMovies.attachToRecyclerView(recyclerViewHorizontal);
                return new ItemsViewHolderPromotions(activity, viewListingPromotionsItem, new ItemsViewHolderPromotions.MyViewHolderClicks() {
                    @Override
                    public void onShortClick(View view) {
                        int position = recyclerView.getChildLayoutPosition(view);
                        Node mNode = (Node) baseObjects.get(position);
                    }

                    @Override
                    public void onLongClick(View view) {
                    }
                });

            // Node grid taps always pass false as the second listener argument.
            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_GRID_node: // node grid item
                View viewGridPromotionsItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_series, parent, false);
                return new ItemViewHolderSeriesGrid(activity, viewGridPromotionsItem, new ItemViewHolderSeriesGrid.MyViewHolderClicks() {
                    @Override
                    public void onShortClick(View view) {
                        int position = recyclerView.getChildLayoutPosition(view);
                        callback.onGenericAdapterGrid_NodeClick((Node) baseObjects.get(position), false);
                    }

                    @Override
                    public void onLongClick(View view) {
                    }
                });

            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_node: // series promotions from sub folders
                View viewListingRoundPromotionsItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_promotions_layout, parent, false);
                RecyclerView recyclerViewRound = viewListingRoundPromotionsItem.findViewById(R.id.item_view_holder_promotions_recycler_view);
                recyclerViewRound.setHasFixedSize(true);
                recyclerViewRound.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, displayRTL));

                SnapHelper snapHelperSeries = new PagerSnapHelper();
                snapHelperSeries.attachToRecyclerView(recyclerViewRound);
                return new ItemsViewHolderPromotions(activity, viewListingRoundPromotionsItem, new ItemsViewHolderPromotions.MyViewHolderClicks() {
                    @Override
                    public void onShortClick(View view) {
                        int position = recyclerView.getChildLayoutPosition(view);
                        Node mNode = (Node) baseObjects.get(position);
                    }

                    @Override
                    public void onLongClick(View view) {
                    }
                });

        }

        // getItemViewType only returns the four handled constants, so this is reached only if a
        // type outside this adapter is requested.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the holder's view type, which matches the type getItemViewType gave for
        // this position.
        switch (holder.getItemViewType()) {
            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_GRID_editorial: {
                Editorial mEditorial = (Editorial) baseObjects.get(position);
                final ItemViewHolderMovieGrid itemViewHolder = (ItemViewHolderMovieGrid) holder;

                // Set Title Text View:
                itemViewHolder.item_title_text_view.setText(mEditorial.getTitle());

                // Set Favorite Button
                itemViewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Favourite state is computed again at click time from the shared
                        // favourites list, not taken from the icon drawn at bind time.
                        AppController.getFavoritesManager().serviceActionToggleFavoriteEditorial(mEditorial, isFavoriteContent(position), itemViewHolder.item_toggle_favorites_button);
                        // Rebinding every row redraws each favourite icon from the favourites
                        // list.
                        notifyDataSetChanged();
                    }
                });
                // Set Favorite Icon and keep the holder from being recycled
                if (isFavoriteContent(position)) {
                    setFavoriteIcon(true, itemViewHolder.item_toggle_favorites_button);
                    if (itemViewHolder.isRecyclable())
                        itemViewHolder.setIsRecyclable(false);
                } else {
                    setFavoriteIcon(false, itemViewHolder.item_toggle_favorites_button);
                    if (itemViewHolder.isRecyclable())
                        itemViewHolder.setIsRecyclable(false);
                }


                // LOAD IMAGE:
                String movieImagePath = PhotoManager.concatenateMovieImagePath(mEditorial);
                // Requests a bitmap 20 pixels narrower than the poster view's layout width at its
                // layout height; disk caching is off, so a poster no longer in Glide's memory
                // cache is fetched again.
                if (activity != null)
                    GlideApp.with(activity)
                            .load(movieImagePath)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions()
                                    .placeholder(PhotoManager.getPlaceHolderByFlavore(UIConstants.PLACEHOLDERS_SERIES, activity))
                                    .override(((ItemViewHolderMovieGrid) holder).item_poster_image_view.getLayoutParams().width - 20, ((ItemViewHolderMovieGrid) holder).item_poster_image_view.getLayoutParams().height)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into(((ItemViewHolderMovieGrid) holder).item_poster_image_view);

            }
            break;


            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_editorial: {
                Node mNode = (Node) baseObjects.get(position);
                final ItemsViewHolderPromotions itemViewHolder = (ItemsViewHolderPromotions) holder;

                // Each bind builds a fresh child adapter from the node's editorials and replaces
                // the strip's previous one.
                final PromotionsAdapterMovies moviesPromotionsAdapter = new PromotionsAdapterMovies(activity, mNode.getEditorials(), itemViewHolder.horizontal_recycler);
                itemViewHolder.horizontal_recycler.setAdapter(moviesPromotionsAdapter);
                // With zero or one promotion there is nothing to scroll through, so no timer
                // starts.
                if (moviesPromotionsAdapter.getItemCount() > 1) {
                    // A non-null moviesHandler means a loop already exists, so later binds of this
                    // row kind start none.
                    if (moviesHandler == null) {
                        moviesHandler = new Handler();
                        // Scrolls back and forth through the promotions every 3 seconds
                        final Runnable autoScrollRunnable = new Runnable() {
                            // count is the position last scrolled to and flag is the direction,
                            // true meaning forward.
                            int count = 0;
                            boolean flag = true;

                            @Override
                            public void run() {
                                // If the child list has shrunk so that count is out of range, the
                                // loop stops rescheduling itself.
                                if (count < moviesPromotionsAdapter.getItemCount()) {
                                    // Reverses at the ends; with 3 items the targets run 1, 2, 1,
                                    // 0, 1, 2, so it bounces instead of jumping back to the start.
                                    if (count == (moviesPromotionsAdapter.getItemCount() - 1)) {
                                        flag = false;
                                    } else if (count == 0) {
                                        flag = true;
                                    }
                                    if (flag) count++;
                                    else count--;

                                    // Scrolls the strip captured at creation, which is the holder
                                    // of the first bind of this row kind.
                                    itemViewHolder.horizontal_recycler.smoothScrollToPosition(count);
                                    // Reposts itself, so one step runs about every 3000 ms until
                                    // the range check fails.
                                    moviesHandler.postDelayed(this, 3000);
                                }
                            }
                        };

                        // First step runs 3000 ms after the bind, leaving the first promotion on
                        // screen for a full interval.
                        moviesHandler.postDelayed(autoScrollRunnable, 3000);
                        // Hands the running handler to the child adapter.
                        moviesPromotionsAdapter.setScrollingHandler(moviesHandler);
                    }
                }
            }
            break;

            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_GRID_node: {
                final Node mNodeGrid = (Node) baseObjects.get(position);
                final ItemViewHolderSeriesGrid itemViewHolder = (ItemViewHolderSeriesGrid) holder;

                // Set Title Text View:
                itemViewHolder.item_title_text_view.setText(mNodeGrid.getTitle());

                // Set Favorite Button
                itemViewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same click flow as the editorial cell, using the node toggle call.
                        AppController.getFavoritesManager().serviceActionToggleFavoriteNode(mNodeGrid, isFavoriteContent(position), itemViewHolder.item_toggle_favorites_button);
                        notifyDataSetChanged();
                    }
                });

                // Set Favorite Icon and keep the holder from being recycled
                if (isFavoriteContent(position)) {
                    setFavoriteIcon(true, itemViewHolder.item_toggle_favorites_button);
                    if (itemViewHolder.isRecyclable())
                        itemViewHolder.setIsRecyclable(false);
                } else {
                    setFavoriteIcon(false, itemViewHolder.item_toggle_favorites_button);
                    if (itemViewHolder.isRecyclable())
                        itemViewHolder.setIsRecyclable(false);
                }

                // LOAD IMAGE:
                String seriesImagePath = PhotoManager.concatenateSeriesImagePath(mNodeGrid);
                // Unlike the editorial cell, no size override is set; centerCrop fills the poster
                // view.
                if (activity != null)
                    GlideApp.with(activity)
                            .load(seriesImagePath)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions()
                                    .centerCrop()
                                    .placeholder(PhotoManager.getPlaceHolderByFlavore(UIConstants.PLACEHOLDERS_SERIES, activity))
                                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into(((ItemViewHolderSeriesGrid) holder).item_poster_image_view);


            }
            break;

            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_node: {
                Node mNode = (Node) baseObjects.get(position);
                // A node with null sub-folders leaves the holder unbound, so it keeps any adapter
                // from its previous use.
                if (mNode.getSubFolders() != null) {
                    final ItemsViewHolderPromotions itemViewHolder = (ItemsViewHolderPromotions) holder;
                    // Copies the sub-folders into a new list, so the strip adapter does not hold
                    // the node's own collection.
                    final ArrayList seriesPromotionsList = new ArrayList<>(mNode.getSubFolders());
                    final PromotionsAdapterSeries promotionsAdapterSeries = new PromotionsAdapterSeries(activity, seriesPromotionsList, itemViewHolder.horizontal_recycler);
                    itemViewHolder.horizontal_recycler.setAdapter(promotionsAdapterSeries);
                    // Same rule and same back-and-forth loop as the editorial strip, but driven by
                    // seriesHandler and the sub-folder count.
                    if (promotionsAdapterSeries.getItemCount() > 1) {
                        // Checked separately from moviesHandler, so each strip kind gets at most
                        // one loop.
                        if (seriesHandler == null) {
                            seriesHandler = new Handler();
                            // Scrolls back and forth through the promotions every 3 seconds
                            final Runnable autoScrollRunnable = new Runnable() {
                                int count = 0;
                                boolean flag = true;

                                @Override
                                public void run() {
                                    if (count < promotionsAdapterSeries.getItemCount()) {
                                        if (count == (promotionsAdapterSeries.getItemCount() - 1)) {
                                            flag = false;
                                        } else if (count == 0) {
                                            flag = true;
                                        }
                                        if (flag)
                                            count++;
                                        else
                                            count--;

                                        itemViewHolder.horizontal_recycler.smoothScrollToPosition(count);
                                        seriesHandler.postDelayed(this, 3000);
                                    }
                                }
                            };

                            seriesHandler.postDelayed(autoScrollRunnable, 3000);
                            promotionsAdapterSeries.setScrollingHandler(seriesHandler);
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    public int getItemCount() {
        // Count comes straight from the backing list, so elements added to it show after the next
        // notify call.
        return baseObjects.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<BaseObject> getList() {
        return baseObjects;
    }

    /**
     * Replaces the list reference and redraws all rows; the unchecked parameter should hold only
     * Node and Editorial elements, as the binding code casts to those.
     */
    public void setList(ArrayList baseObjects) {
        this.baseObjects = baseObjects;
        notifyDataSetChanged();
    }


    /**
     * Maps layout codes to view types. For a Node, KN is 0, KE is 1 and G is 5. For an Editorial,
     * every code is 4. Any other Node code becomes 0. Every element that is not a Node is
     * cast to Editorial, and a null layout code fails in the string switch.
     */
    @Override
    public int getItemViewType(int position) {
        // Anything that is not a Node goes to the Editorial branch, so other BaseObject subclasses
        // would throw ClassCastException there.
        if (baseObjects.get(position) instanceof Node) {
            switch (((Node) baseObjects.get(position)).getNodeLayoutInfo()) {
                case "KN":
                    return UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_node;

                case "KE":
                    return UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_editorial;

                case "G":
                    return UIConstants.VIEW_HOLDERS_VIEW_TYPES_GRID_node;

                // Node codes other than KN, KE and G are shown as sub-folder promotion strips.
                default:
                    return UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_node;
            }
        } else { // IF IS EDITORIAL
            // The Editorial code is still read and switched on, but every case gives the same
            // editorial grid cell.
            switch (((Editorial) baseObjects.get(position)).getEditorialLayoutInfo()) {
                case "KN":
                    return UIConstants.VIEW_HOLDERS_VIEW_TYPES_GRID_editorial;

                case "KE":
                    return UIConstants.VIEW_HOLDERS_VIEW_TYPES_GRID_editorial;

                case "G":
                    return UIConstants.VIEW_HOLDERS_VIEW_TYPES_GRID_editorial;

                default:
                    return UIConstants.VIEW_HOLDERS_VIEW_TYPES_GRID_editorial;
            }
        }

    }

    /**
     * Draws the favourite icon for the given state; PhotoManager picks the drawable.
     */
    private void setFavoriteIcon(boolean isLiked, ImageButton mFavoriteButton) {
        if (isLiked) {
            mFavoriteButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            mFavoriteButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    /**
     * Draws the icon for the opposite of isLiked, which is the state after a toggle.
     */
    private void toggleFavoriteIcon(boolean isLiked, ImageButton mFavoriteButton) {
        if (!isLiked) {
            mFavoriteButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            mFavoriteButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    /**
     * Reads the id from the element at position, so position must be valid for the backing list.
     */
    public boolean isFavoriteContent(int position) {
        String contentId;
        if (baseObjects.get(position) instanceof Node) {
            contentId = ((Node) baseObjects.get(position)).getId();
        } else {
            contentId = ((Editorial) baseObjects.get(position)).getId();
        }
        // Check if this content is Favorite
        if (AppController.getIsLoggedIn()) {
            // When the user is not logged in or the favourites list is null, the method returns
            // false.
            if (ApplicationContent.getInstance().getFavouritesLists() != null) {
                // Linear scan; the first favourite whose metadata id equals the content id returns
                // true.
                for (int i = 0; i < ApplicationContent.getInstance().getFavouritesLists().size(); i++) {
                    FavouriteBody mFavoriteBody = ApplicationContent.getInstance().getFavouritesLists().get(i);
                    if (contentId.equals(mFavoriteBody.getMetadata().getId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Implemented by the hosting activity to receive taps on poster cells.
     */
    public interface GenericGridAdapterListener {
        /**
         * Receives the Editorial at the tapped editorial grid position.
         */
        void onGenericAdapterGrid_MovieItemClick(final Editorial mEditorial);

        /**
         * Receives the Node at the tapped node grid position; this adapter always passes false for
         * the flag.
         */
        void onGenericAdapterGrid_NodeClick(final Node mNode, boolean toShowInfotainment);
    }


}
