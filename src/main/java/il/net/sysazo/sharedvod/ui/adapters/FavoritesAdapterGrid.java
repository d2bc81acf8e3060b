/*
 * Shows a grid of favourite items that mixes Node and Editorial entries, each with a title, a
 * poster and a favourite toggle. Taps on a card go to the host activity, which must implement
 * FavoritesAdapterListener because the constructor casts it to that type. Tapping the toggle asks
 * the favourites manager to delete the item, removes it from the list, redraws the grid and calls
 * OnRemoveLastItemListener once the list is empty. Every item that is not a Node is cast to
 * Editorial.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderFavorite;

import java.util.ArrayList;

public class FavoritesAdapterGrid extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<BaseObject> baseObjects;
    private RecyclerView recyclerView;

    /**
     * The activity passed to this instance's constructor.
     */
    private Activity activity;

    private ArrayList<BaseObject> favoritesArrayList;
    private FavoritesAdapterListener callback;

    private String imageUrl;
    private OnRemoveLastItemListener removeLastItemListener;


    /**
     * Stores the given list by reference and redraws every row, the same as setList.
     */
    public void refreshData(ArrayList<BaseObject> favorites) {
        this.favoritesArrayList = favorites;
        notifyDataSetChanged();
    }

    public void setRemoveLastItemListener(OnRemoveLastItemListener removeLastItemListener) {
        this.removeLastItemListener = removeLastItemListener;
    }

    public FavoritesAdapterGrid(Activity activity, ArrayList<BaseObject> favoritesArrayList, RecyclerView recyclerView) {
        this.favoritesArrayList = favoritesArrayList;
        this.activity = activity;
        this.recyclerView = recyclerView;


        // The cast throws ClassCastException if the activity does not implement
        // FavoritesAdapterListener.
        this.callback = (FavoritesAdapterListener) activity;
    }

    //create viewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemViewHome = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_favorite, parent, false);
        return new ItemViewHolderFavorite(activity, itemViewHome, new ItemViewHolderFavorite.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {

                int clickedPosition = recyclerView.getChildLayoutPosition(caller);

                // Any item that is not a Node is cast to Editorial, so a BaseObject of another
                // type would throw here.
                if (favoritesArrayList.get(clickedPosition) instanceof Node) {
                    Node node = (Node) favoritesArrayList.get(clickedPosition);

                    callback.onFavoriteItemNodeClicked(node);
                } else {
                    Editorial editorial = (Editorial) favoritesArrayList.get(clickedPosition);

                    callback.onFavoriteItemEditorialClicked(editorial);
                }

            }

            @Override
            public void onLongClick(View caller) {

            }
        });
    }

    //bind viewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolderFavorite itemViewHolder = (ItemViewHolderFavorite) holder;

        String imageUrl = "";

        if (favoritesArrayList.get(position) instanceof Node) {
            final Node node = (Node) favoritesArrayList.get(position);
            itemViewHolder.item_title_text_view.setText(node.getTitle());


            itemViewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Node is removed whatever the delete call returns. The Editorial branch
                    // removes its item only when the call returns true.
                    AppController.getFavoritesManager().serviceActionDeleteFavorite(node.getId(), node);
                    favoritesArrayList.remove(node);
                    notifyDataSetChanged();
                    // The last-item callback runs only when this removal empties the list and a
                    // listener has been set.
                    if (favoritesArrayList.size() == 0) {
                        if (removeLastItemListener != null) {
                            removeLastItemListener.onRemoveFavoritesLastItem();
                        }
                    }
                }
            });
            // Every item in this grid is a favourite, so the icon is always the favourite one.
            itemViewHolder.item_toggle_favorites_button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));

            // Node holders may be recycled, while Editorial holders are marked not recyclable
            // below.
            itemViewHolder.setIsRecyclable(true);
            imageUrl = PhotoManager.concatenateSeriesImagePath(node);
            itemViewHolder.lockBtn.setVisibility(View.GONE);
        } else {
            final Editorial editorial = (Editorial) favoritesArrayList.get(position);
            itemViewHolder.item_title_text_view.setText(editorial.getTitle());
            itemViewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppController.getFavoritesManager().serviceActionDeleteFavorite(editorial.getId(), editorial)) {
                        favoritesArrayList.remove(editorial);
                        notifyDataSetChanged();
                        if (favoritesArrayList.size() == 0) {
                            if (removeLastItemListener != null) {
                                removeLastItemListener.onRemoveFavoritesLastItem();
                            }
                        }
                    }
                }
            });

            itemViewHolder.item_toggle_favorites_button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
            // The bookmark and the duration both pass through convertTimeFromSecToMin, so the
            // bar's progress and max use the same unit. A null duration gives a max of 0. A
            // non-numeric duration string makes Integer.valueOf throw NumberFormatException.
            int bookmarkPosition = ContentHelperUtils.getBookmarkDuration(editorial.getId());
            int totalDuration = editorial.getDuration() != null ? ContentHelperUtils.convertTimeFromSecToMin(Integer.valueOf(editorial.getDuration())) : 0;

            itemViewHolder.item_bookmark_progress_bar.setMax(totalDuration);
            itemViewHolder.item_bookmark_progress_bar.setProgress(ContentHelperUtils.convertTimeFromSecToMin(bookmarkPosition));
            itemViewHolder.setIsRecyclable(false);
            itemViewHolder.playBtn.setVisibility(View.VISIBLE);
            // lockBtn is only ever hidden in this branch, so a locked item depends on the layout's
            // initial visibility.
            if (ContentHelperUtils.isAllowedContentForUser(editorial)) {
                itemViewHolder.lockBtn.setVisibility(View.GONE);
            }
            imageUrl = PhotoManager.concatenateEditorialSqueredImagePath(editorial);

        }


        //set image
        if (activity != null) {
            // Loads the poster with a cross-fade and a series placeholder. It is sized by the
            // poster view's layout params, and the disk cache is turned off.
            GlideApp.
                    with(activity).
                    load(imageUrl).
                    transition(DrawableTransitionOptions.withCrossFade()).
                    apply(new RequestOptions()
                            .fitCenter()
                            .placeholder(PhotoManager.getPlaceHolderByFlavore(UIConstants.PLACEHOLDERS_SERIES, activity))
                            .override(
                                    itemViewHolder.item_poster_image_view.getLayoutParams().width,
                                    itemViewHolder.item_poster_image_view.getLayoutParams().height
                            ).diskCacheStrategy(DiskCacheStrategy.NONE)
                    ).
                    into(itemViewHolder.item_poster_image_view);
        }
    }

    @Override
    public int getItemCount() {
        // There is no null check, so favoritesArrayList must be non-null whenever the grid asks
        // for its count.
        return favoritesArrayList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Returns the live list, so a caller's changes to it show up in the grid after the next
     * notify.
     */
    public ArrayList<BaseObject> getList() {
        return this.favoritesArrayList;
    }

    public void setList(ArrayList<BaseObject> favoritesArrayList) {
        this.favoritesArrayList = favoritesArrayList;
        notifyDataSetChanged();
    }

    public interface FavoritesAdapterListener {

        /**
         * Called with the tapped item when it is a Node.
         */
        void onFavoriteItemNodeClicked(Node node);

        /**
         * Called with the tapped item when it is not a Node, after the cast to Editorial.
         */
        void onFavoriteItemEditorialClicked(Editorial editorial);

    }

    public interface OnRemoveLastItemListener {
        /**
         * Called after a toggle removal leaves the favourites list empty.
         */
        void onRemoveFavoritesLastItem();
    }
}
