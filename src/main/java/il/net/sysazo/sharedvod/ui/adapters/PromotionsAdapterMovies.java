/*
 * Binds the movie promotion shelf: each item shows an Editorial's title and a poster loaded by
 * Glide. The poster uses the large path on tablets and the small path otherwise, keyed by the
 * lowercased id. A short click passes the clicked Editorial to the hosting Activity, cast to
 * PromotionsAdapterMoviesListener. A touch on any item stops the shelf's auto-scroll through
 * PromotionScrollManager. The manager hands its Handler in through setScrollingHandler, and
 * setUpPagerScrolling can run its own back-and-forth loop on that handler.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.networking.Pojo.Editorial;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderPromotion;

import java.util.ArrayList;
import java.util.List;

public class PromotionsAdapterMovies extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<Editorial> editorials;
    private String imageUrl;
    private RecyclerView recyclerView;
    private PromotionsAdapterMoviesListener callback;
    /**
     * Supplied by PromotionScrollManager. setUpPagerScrolling does nothing while it is null.
     */
    private Handler moviesHandler;

    public void setScrollingHandler(Handler movieshandler) {
        this.moviesHandler = movieshandler;
    }

    public PromotionsAdapterMovies(Activity activity, List<Editorial> editorials, final RecyclerView recyclerView) {
        this.editorials = editorials;
        this.activity = activity;
        this.recyclerView = recyclerView;
        // Throws ClassCastException at construction if the activity does not implement the
        // listener interface.
        this.callback = (PromotionsAdapterMoviesListener) activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_holder_promotion, parent, false);
        return new ItemViewHolderPromotion(activity, view, new ItemViewHolderPromotion.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {
                int position = recyclerView.getChildLayoutPosition(caller);
                // If the child position is RecyclerView.NO_POSITION (-1), get throws here.
                callback.onPromotedMovieClicked(editorials.get(position));
            }

            @Override
            public void onLongClick(View caller) {
            }

            @Override
            public void onTouch(View caller) {
                // Stops the manager's movie loop and marks the shelf as touched, so the loop
                // restarts one second after scrolling next becomes idle.
                PromotionScrollManager.getInstance().clearMoviesHandlerCallBacks();
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ItemViewHolderPromotion itemsViewHolder = (ItemViewHolderPromotion) holder;
        itemsViewHolder.item_title_text_view
                .setText(editorials.get(position).getTitle());

        itemsViewHolder.item_toggle_favorites_button
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

        // The tablet check picks the image size. A null id throws at toLowerCase.
        if (Utils.isTablet(activity)) {
            imageUrl = PhotoManager
                    .concatenateMoviePromotionLargeImagePath(editorials
                            .get(position).getId().toLowerCase());
        } else {
            imageUrl = PhotoManager
                    .concatenateMoviePromotionSmallImagePath(editorials
                            .get(position).getId().toLowerCase());
        }

        // The placeholder shows while loading. With DiskCacheStrategy.NONE and
        // skipMemoryCache(true), Glide fetches the poster again on every bind.
        GlideApp.with(activity)
                .load(imageUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(new RequestOptions()
                        .fitCenter()
                        .placeholder(
                                PhotoManager
                                        .getPlaceHolderByFlavore(
                                                UIConstants.PLACEHOLDERS_PROMOTION,
                                                activity))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true))
                .into(itemsViewHolder.item_poster_image_view);
    }

    @Override
    public int getItemCount() {
        return editorials.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public List<Editorial> getList() {
        return this.editorials;
    }

    /**
     * Replaces the list and rebinds every row.
     */
    public void setList(ArrayList list) {
        this.editorials = list;
        notifyDataSetChanged();
    }

    public interface PromotionsAdapterMoviesListener {
        void onPromotedMovieClicked(Editorial editorial);
    }

    /**
     * Uses a counter and flag local to each Runnable, separate from the manager's counter. With 3
     * items it goes 1, 2, 1, 0, 1 every 3 seconds. Each call starts another loop on the shared
     * handler, and the manager's clear method cancels them all.
     */
    public void setUpPagerScrolling() {
        if (getItemCount() > 1) {
            if (moviesHandler != null) {
                Runnable DirectRunnable = new Runnable() {
                    int count = 0;
                    boolean flag = true;

                    @Override
                    public void run() {
                        if (count < getItemCount()) {

                            if (count == getItemCount() - 1)
                                flag = false;
                            else if (count == 0)
                                flag = true;

                            if (flag) {
                                count++;
                            } else {
                                count--;
                            }
                            // Scrolls the recycler given to the constructor.
                            recyclerView.smoothScrollToPosition(count);
                            moviesHandler.postDelayed(this, 3000);
                        }
                    }
                };
                moviesHandler.postDelayed(DirectRunnable, 3000);
            }
        }
    }
}
