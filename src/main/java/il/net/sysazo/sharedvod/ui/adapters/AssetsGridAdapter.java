/*
 * Shows a category's editorials as a grid of poster cells, each with a title, favourite toggle,
 * lock badge and bookmark progress bar. The Node passed in, or later set through setData, is the
 * only data source, and every callback indexes its editorials list by adapter position. A tap on a
 * cell is mapped back to a position through the owning RecyclerView and forwarded to the listener.
 * The favourite button goes through the app's favourites manager and then rebinds the whole list.
 * Favourite and purchase state are read from global login and content singletons at bind time.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.AccountUidResponse;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.FavouriteBody;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderAssetGrid;

public class AssetsGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mContext;
    /**
     * Supplies the editorials list; getItemCount returns its size, so it must not be null when the
     * RecyclerView lays out.
     */
    private Node category;

    AssetsGridAdapterListener listener;
    /**
     * Used only to turn a clicked cell view back into its layout position.
     */
    private RecyclerView recyclerView;

    public interface AssetsGridAdapterListener {

        void onItemClick(Editorial editorial);
    }

    public AssetsGridAdapter(Activity context, Node category, AssetsGridAdapterListener listener, RecyclerView recyclerView) {

        mContext = context;
        this.category = category;
        this.listener = listener;
        this.recyclerView = recyclerView;
    }

    /**
     * Only swaps the reference and notifies nothing, so the caller must call notifyDataSetChanged
     * or a ranged notify for the grid to redraw.
     */
    public void setData(Node category) {

        this.category = category;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_asset, parent, false);
        return new ItemViewHolderAssetGrid(mContext, itemView, new ItemViewHolderAssetGrid.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {

                // getChildLayoutPosition expects caller to be a direct child of recyclerView,
                // which holds because the listener receives the inflated cell view; the result
                // indexes category's editorials.
                int index = recyclerView.getChildLayoutPosition(caller);
                // The editorial is stamped with the category id as its parent before the listener
                // sees it, so the receiver can tell which category it was opened from.
                category.getEditorials().get(index).setParent_id(category.getId());
                listener.onItemClick(category.getEditorials().get(index));
            }

            @Override
            public void onLongClick(View caller) {

            }
        });


    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final ItemViewHolderAssetGrid itemViewHolder = (ItemViewHolderAssetGrid) holder;
        itemViewHolder.item_title_text_view.setText(category.getEditorials().get(position).getTitle());

        itemViewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The state passed is the one before the toggle, and the manager decides between
                // add and remove from it. position is the value captured at bind time, not re-read
                // at click time.
                AppController.getFavoritesManager().serviceActionToggleFavoriteEditorial(category.getEditorials().get(position), isFavoriteContent(position), itemViewHolder.item_toggle_favorites_button);
                // Rebinding every row lets each cell recompute its icon through isFavoriteContent
                // against the favourites list.
                notifyDataSetChanged();
            }
        });

        // Only the purchased case touches the lock badge, hiding it; for other content its
        // visibility is left as the layout or a previous bind set it.
        if (isAllowedContentForUser(position)) {


            itemViewHolder.lockBtn.setVisibility(View.GONE);
            itemViewHolder.setIsRecyclable(false);


        } else {
            itemViewHolder.setIsRecyclable(true);

        }

        // Both branches end by marking the holder non-recyclable, so after this block every bound
        // holder is kept out of the recycle pool whatever the purchase check decided.
        if (isFavoriteContent(position)) {


            setFavoriteIcon(true, itemViewHolder.item_toggle_favorites_button);
            if (itemViewHolder.isRecyclable()) {
                itemViewHolder.setIsRecyclable(false);
            }

        } else {

            setFavoriteIcon(false, itemViewHolder.item_toggle_favorites_button);
            if (itemViewHolder.isRecyclable()) {
                itemViewHolder.setIsRecyclable(false);
            }

        }

        /**
         * Putting Images
         */
        final String imagePath = PhotoManager.concatenateEditorialSqueredImagePath(category.getEditorials().get(position));
        // Glide needs the Activity as its context, so with no Activity the poster keeps whatever
        // it showed before.
        if (mContext != null) {

            // The override size is taken from the poster view's layout params, and
            // DiskCacheStrategy.NONE leaves the memory cache as the only cache for these posters.
            GlideApp.with(mContext)
                    .load(imagePath)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().centerCrop()
                            .placeholder(PhotoManager.getPlaceHolderByFlavore(UIConstants.PLACEHOLDERS_SERIES, mContext))
                            .override(itemViewHolder.item_poster_image_view.getLayoutParams().width, itemViewHolder.item_poster_image_view.getLayoutParams().height)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)) //memory cache
                    .into(itemViewHolder.item_poster_image_view);
        }

        // The stored bookmark is in milliseconds; it is converted to minutes for the progress bar
        // below so progress and maximum share a unit.
        int bookmarkPosition = ContentHelperUtils.getBookmarkDuration(category.getEditorials().get(position).getId());

        // The duration string is parsed as seconds and converted to minutes for the bar's maximum;
        // a null duration gives a maximum of 0, and a non-numeric string makes Integer.valueOf
        // throw NumberFormatException.
        itemViewHolder.item_bookmark_progress_bar.setMax(category.getEditorials().get(position).getDuration() != null ? ContentHelperUtils.convertTimeFromSecToMin(Integer.valueOf(category.getEditorials().get(position).getDuration())) : 0);
        itemViewHolder.item_bookmark_progress_bar.setProgress(ContentHelperUtils.convertTimeFromMiliToMin(bookmarkPosition));
    }

    @Override
    public int getItemCount() {

        return category.getEditorials().size();
    }

    /**
     * set selection icon either on clicked on favorites button or initialize according to the user's profile favorites content.
     */
    private void setFavoriteIcon(boolean isFavorite, ImageButton im) {

        if (isFavorite)
            im.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        else
            im.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
    }

    /**
     * set the icon opposite to the given favorite state and refresh the list.
     */
    private void toggleFavoriteIcon(boolean isFavorite, ImageButton im) {

        // For example isFavorite true selects the icon from getFavoritesIconByFlavore(false); the
        // rebind that follows then resets every icon from isFavoriteContent.
        if (!isFavorite)
            im.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        else
            im.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));

        notifyDataSetChanged();
    }

    /**
     * first checks if the user is logged in and if the user favorites list isn't null;
     * then iterate over the user's favorites list and check if the current displayed content is already in the list.
     */
    public boolean isFavoriteContent(int index) {

        // Logged-out users and a null favourites list both report false without looking at any
        // entries.
        if (AppController.getIsLoggedIn() && ApplicationContent.getInstance().getFavouritesLists() != null) {

            for (int i = 0; i < ApplicationContent.getInstance().getFavouritesLists().size(); i++) {

                // Matches by id equality between the editorial and each favourite's metadata; the
                // first match returns true, so duplicate entries make no difference.
                if (category.getEditorials().get(index).getId().equals(ApplicationContent.getInstance().getFavouritesLists().get(i).getMetadata().getId())) //check if current editorial is in favorites list
                    return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Check if the current content is purchased by the user
     */
    private boolean isAllowedContentForUser(int index) {

        // Returns false when there is no user, no products or no product result; otherwise every
        // product of the editorial's chosen technical is tried against every purchase.
        if (UserLoginData.getUser() != null) {
            if (UserLoginData.getUser().getProducts() != null && UserLoginData.getUser().getProducts().getResult() != null) {

                for (int i = 0; i < category.getEditorials().get(index).getChosenTechnical().getProducts().size(); i++) {

                    for (int j = 0; j < UserLoginData.getUser().getProducts().getResult().size(); j++) {

                        // Access is granted on the first product id equal to a purchase's origin
                        // key; an editorial with an empty product list never matches.
                        if (category.getEditorials().get(index).getChosenTechnical().getProducts().get(i).getId().equals(UserLoginData.getUser().getProducts().getResult().get(j).getPurchasedItemOriginKey()))
                            return true;
                    }
                }
            }
        }

        return false;
    }


}
