/*
 * Lays out the editorials of one category node as a movie grid. Each cell shows a title, a
 * favorite toggle, a Glide-loaded poster, an availability indicator that is hidden for entitled
 * content, and a bookmark progress bar. A tap on a cell is mapped back to its editorial by layout
 * position and passed to the listener. The favorite button instead hands the editorial and its
 * current state to the shared favorites manager, then rebinds every row. Favorite and entitlement
 * state are read at bind time from the global favourites list and from the logged-in user's
 * purchased products.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderMovieGrid;

public class MoviesGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface MoviesGridAdapterListener {
        void onItemClick(Editorial editorial);

        void onFavoriteButtonClicked(Editorial editorial, boolean isFavorite);

    }

    MoviesGridAdapterListener listener;

    private Activity mContext;
    private Node category;
    private RecyclerView recyclerView;

    public MoviesGridAdapter(Activity mContext, Node category, MoviesGridAdapterListener callback, RecyclerView recyclerView) {
        this.mContext = mContext;

        this.category = category;
        this.listener = callback;
        this.recyclerView = recyclerView;
    }

    /**
     * Only swaps the node reference. This method calls no notify, so rows refresh only when the
     * caller triggers one.
     */
    public void setData(Node category) {
        this.category = category;
    }

    /**
     * Overriding the default's RecyclerView.Adapter's onCreateViewHolder method
     * Returns a new ItemViewHolderMovieGrid object that holds the View of each item
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_movie, parent, false);

        viewHolder = new ItemViewHolderMovieGrid(mContext, view, new ItemViewHolderMovieGrid.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {
                // The tapped view's layout position indexes straight into the category's
                // editorials, so the grid order must match the editorial list order.
                int clickedItemPositionIndex = recyclerView.getChildLayoutPosition(caller);
                listener.onItemClick(category.getEditorials().get(clickedItemPositionIndex));

            }

            @Override
            public void onLongClick(View v) {

            }
        });
        return viewHolder;
    }

    /**
     * @param holder   The ViewHolder instance corresponding to the required position
     * @param position Which we have to bind the data/visualization in the ViewHolder object
     *                 This method internally uses the dataset (arraylist) that is available in the object
     *                 to modify the ViewHolder views
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Make a reference to this item's holder object for later use
        final ItemViewHolderMovieGrid movieGridItemViewHolder = (ItemViewHolderMovieGrid) holder;

        //Add the movie title
        movieGridItemViewHolder.item_title_text_view.setText(category.getEditorials().get(position).getTitle());


        movieGridItemViewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The state is read at tap time, so the toggle is told whether the editorial was a
                // favorite just before this click. The position is the one captured when the row
                // was bound.
                boolean isFav = isFavoriteContent(position);
                AppController.getFavoritesManager().serviceActionToggleFavoriteEditorial(category.getEditorials().get(position),isFav  ,movieGridItemViewHolder.item_toggle_favorites_button);

                // Rebinding every row lets each icon be redrawn from isFavoriteContent once the
                // favourites list has changed.
                notifyDataSetChanged();
            }
        });

            // Hide the availability indicator for content the user is entitled to.
        if (isAllowedContentForUser(position) ) {


            // A non-recyclable holder is not reused for another position, so the hidden indicator
            // stays with this entitled cell.
            movieGridItemViewHolder.item_availability_indicator_image_view.setVisibility(View.GONE);

            movieGridItemViewHolder.setIsRecyclable(false);
        } else {

            movieGridItemViewHolder.setIsRecyclable(true);
        }


        if (isFavoriteContent(position)) {
            setFavoriteIcon(true, movieGridItemViewHolder.item_toggle_favorites_button);

            // When the holder is still recyclable, either favorite branch marks it non-recyclable.
            // After binding, every holder is therefore excluded from recycling, whatever its
            // entitlement.
            if (movieGridItemViewHolder.isRecyclable()) {
                movieGridItemViewHolder.setIsRecyclable(false);
            }

        } else {
            setFavoriteIcon(false, movieGridItemViewHolder.item_toggle_favorites_button);

            if (movieGridItemViewHolder.isRecyclable()) {
                movieGridItemViewHolder.setIsRecyclable(false);
            }
        }

        String mMoviePoster = PhotoManager.concatenateMovieImagePath(category.getEditorials().get(position));

        if (mContext != null) {
            // The image is requested at the poster view's layout width minus 20 and at its layout
            // height, scaled with fitCenter. For a 300 by 450 layout that asks for 280 by 450. A
            // flavor-specific movie placeholder shows until the image cross-fades in.
            GlideApp.with(mContext)
                    .load(mMoviePoster)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions()
                            .fitCenter()
                            .override(movieGridItemViewHolder.item_poster_image_view.getLayoutParams().width - 20, movieGridItemViewHolder.item_poster_image_view.getLayoutParams().height)
                            .placeholder(PhotoManager.getPlaceHolderByFlavore(UIConstants.PLACEHOLDERS_MOVIE,mContext)))
                    .into(movieGridItemViewHolder.item_poster_image_view);
        }

        int bookmarkDurationSec = ContentHelperUtils.getBookmarkDuration(category.getEditorials().get(position).getId());


        // Duration defaults to 0 when the editorial has none, which gives the bar a max of 0.
        // Integer.valueOf throws NumberFormatException if the duration string is not numeric.
        int duration = 0;
        if(category.getEditorials().get(position).getDuration() != null) {
            duration = ContentHelperUtils.convertTimeFromSecToMin(Integer.valueOf(category.getEditorials().get(position).getDuration()));
        }
        movieGridItemViewHolder.bookmarksProgressBar.setMax(duration);
        // The bookmark and the duration pass through the same seconds-to-minutes conversion, so
        // progress and max are measured in the same unit.
        int progress = ContentHelperUtils.convertTimeFromSecToMin(bookmarkDurationSec);
        movieGridItemViewHolder.bookmarksProgressBar.setProgress(progress);


    }


    @Override
    public int getItemCount() {
        // The count follows the editorials of the node currently held, which setData can replace.
        return category.getEditorials().size();
    }

    /**
     * Sets the button background to the favorites icon for the given state, with true selecting
     * the in-favorites icon.
     */
    private void setFavoriteIcon(boolean isInFavoritesList, ImageButton statusIcon) {
        if (isInFavoritesList) {
            statusIcon.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));        } else {
            statusIcon.setBackgroundResource( PhotoManager.getFavoritesIconByFlavore(false));
        }

    }

    /**
     * Inverts the given state before choosing the icon, so passing the current state shows the
     * state after a toggle. It then rebinds every row.
     */
    private void toggleFavoriteIcon(boolean isInFavoritesList, ImageButton statusIcon) {
        if (!isInFavoritesList) {
            statusIcon.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            statusIcon.setBackgroundResource( PhotoManager.getFavoritesIconByFlavore(false));
        }
        notifyDataSetChanged();
    }

    /**
     * Returns false when the user is not logged in or no favourites list is loaded. Otherwise it
     * scans the list linearly and returns true on the first favourite whose metadata id equals
     * this editorial's id.
     */
    public boolean isFavoriteContent(int position) {

            if (AppController.getIsLoggedIn() && ApplicationContent.getInstance().getFavouritesLists() != null) {
                for (int i = 0; i < ApplicationContent.getInstance().getFavouritesLists().size(); i++)
                    {
                        if (category.getEditorials().get(position).getId().equals(ApplicationContent.getInstance().getFavouritesLists().get(i).getMetadata().getId())) {
                            return true;
                        }
                    }
        }

        return false;
    }


    /**
     * Returns true on the first match between any product id of the editorial's chosen technical
     * entry and any purchased item origin key of the user. It returns false if the user, the
     * products or the result list is null.
     */
    private boolean isAllowedContentForUser(int position) {

        if (UserLoginData.getUser() != null && UserLoginData.getUser().getProducts() != null && UserLoginData.getUser().getProducts().getResult() != null) {
            for (int j = 0; j < category.getEditorials().get(position).getChosenTechnical().getProducts().size(); j++) {
                for (int i = 0; i < UserLoginData.getUser().getProducts().getResult().size(); i++) {
                    if (category.getEditorials().get(position).getChosenTechnical().getProducts().get(j).getId().equals(UserLoginData.getUser().getProducts().getResult().get(i).getPurchasedItemOriginKey())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

}
