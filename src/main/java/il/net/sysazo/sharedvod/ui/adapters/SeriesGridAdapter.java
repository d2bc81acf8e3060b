/*
 * Shows the sub-folders of one category Node as a grid of series posters, each with a favourite
 * toggle. Binding, click lookup and the count all read category.getSubFolders() by position and
 * cast each entry to Node. A tapped poster goes to the listener. A tapped favourite button goes to
 * the shared favorites manager together with the row's current favourite state, and then the whole
 * grid is redrawn so the icons follow ApplicationContent's favourites list.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.networking.Pojo.FavouriteBody;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderSeriesGrid;

public class SeriesGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private boolean isLoggedIn = false;
    private Node category;
    private Activity activity;
    private RecyclerView recyclerView;


    SeriesGridAdapterListener listener;

    public interface SeriesGridAdapterListener {
        void onItemClick(Node series);

    }

    /**
     * category is kept by reference and read on every bind and count, so it must not be null; a
     * null sub-folder list only yields zero rows.
     */
    public SeriesGridAdapter(Activity activity, Node category, SeriesGridAdapterListener listener, RecyclerView recyclerView) {
        this.activity = activity;
        this.category = category;
        this.listener = listener;
        this.recyclerView = recyclerView;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View layout = LayoutInflater.from(activity).inflate(R.layout.item_view_holder_series, parent, false);

        return new ItemViewHolderSeriesGrid(activity, layout, new ItemViewHolderSeriesGrid.MyViewHolderClicks() {
            @Override
            public void onShortClick(View view) {
                // The tapped view's layout position maps straight into the category's sub-folders.
                int position = recyclerView.getChildLayoutPosition(view);
                Node item = (Node) category.getSubFolders().get(position);
                listener.onItemClick(item);
            }

            @Override
            public void onLongClick(View view) {

            }
        });


    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final Node item = (Node) category.getSubFolders().get(position);

        final ItemViewHolderSeriesGrid seriesGridItemViewHolder = (ItemViewHolderSeriesGrid) holder;
        seriesGridItemViewHolder.item_title_text_view.setText(item.getTitle());

        seriesGridItemViewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the node, whether the row counts as a favourite at the moment of the tap,
                // and the button itself.
                AppController.getFavoritesManager().serviceActionToggleFavoriteNode(item, isFavoriteContent(position), seriesGridItemViewHolder.item_toggle_favorites_button);
                // After 800 ms every row is rebound, so isFavoriteContent runs again and each icon
                // matches the favourites list as it stands then; the Handler attaches to the
                // looper of the thread running the click.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();

                    }
                }, 800);
            }
        });

        //set button
        if (isFavoriteContent(position)) {
            // Both branches mark the holder non-recyclable, so every bound holder stays out of the
            // recycled pool; the icon set here is what the delayed redraw refreshes.
            setFavoriteIcon(true, seriesGridItemViewHolder.item_toggle_favorites_button);
            if (seriesGridItemViewHolder.isRecyclable()) {
                seriesGridItemViewHolder.setIsRecyclable(false);
            }

        } else {
            setFavoriteIcon(false, seriesGridItemViewHolder.item_toggle_favorites_button);
            if (seriesGridItemViewHolder.isRecyclable()) {
                seriesGridItemViewHolder.setIsRecyclable(false);
            }

        }

        /**
         /  * Loads Images from the linked URL in the imageView.
         */
        String uri = PhotoManager.concatenateSeriesImagePath(item);

        // A null Activity skips the poster load; the request is sized to the image view's layout
        // params.
        if (activity != null) {
            GlideApp.with(activity)
                    .load(uri)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .override(seriesGridItemViewHolder.item_poster_image_view.getLayoutParams().width, seriesGridItemViewHolder.item_poster_image_view.getLayoutParams().height)
                            .placeholder(PhotoManager.getPlaceHolderByFlavore(UIConstants.PLACEHOLDERS_SERIES, activity)))
                    .into(seriesGridItemViewHolder.item_poster_image_view);
        }

    }


    @Override
    public int getItemCount() {
        // A null sub-folder list shows an empty grid.
        if (category.getSubFolders() != null) {
            return category.getSubFolders().size();
        } else {
            return 0;
        }
    }

    /**
     * Sets the button background to the favourite or non-favourite icon that PhotoManager
     * supplies.
     */
    private void setFavoriteIcon(boolean isFavorite, ImageButton imageButton) {
        if (isFavorite) {
            imageButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));

        } else {
            imageButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    /**
     * Sets the icon opposite to isFavorite: false shows the favourite icon, true the non-favourite
     * one.
     */
    private void toggleFavoriteIcon(boolean isFavorite, ImageButton imageButton) {
        if (!isFavorite) {
            imageButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            imageButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    /**
     * A row counts as a favourite only when a user is logged in, a favourites list exists, and
     * some favourite's metadata id equals the sub-folder's id. For example, with favourite ids a
     * and b and a row id b, it returns true on the second comparison.
     */
    public boolean isFavoriteContent(int position) {

        if (AppController.getIsLoggedIn() && ApplicationContent.getInstance().getFavouritesLists() != null) {
            for (int favouriteIndex = 0; favouriteIndex < ApplicationContent.getInstance().getFavouritesLists().size(); favouriteIndex++) {
                if (((Node) category.getSubFolders().get(position)).getId().equals(ApplicationContent.getInstance().getFavouritesLists().get(favouriteIndex).getMetadata().getId())) {
                    return true;
                }
            }

        }

        return false;
    }


}
