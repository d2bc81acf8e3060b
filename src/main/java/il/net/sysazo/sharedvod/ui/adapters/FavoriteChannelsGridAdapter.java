/*
 * Shows favourite channels as a grid of cards, each with a logo, the current program's title and
 * image, a progress bar, a lock indicator and a favourite toggle. Tapping a card opens the
 * channel's events screen, choosing a tablet or phone activity, and passes the channel's editorial
 * id as the "clicked_channel" extra. Tapping the toggle reports the channel to the listener,
 * removes it from the list in place and sets isNowDelete, which callers read and reset through
 * getIsNowDelete and setIsNowDelete. The favourite and entitlement checks read global state from
 * ApplicationContent, AppController and UserLoginData each time a row is bound.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.AccountUidResponse;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.FavouriteBody;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivity;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivityTablets;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderFavoriteChannelGrid;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;

public class FavoriteChannelsGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to start activities and as the Glide context. The image loads are skipped when it is
     * null.
     */
    private Activity mContext;
    /**
     * Holds the caller's list by reference, so removals made by the toggle also change the
     * caller's list. It stays null after the three-argument constructor until setData is called.
     */
    private ArrayList<Channel> channelArrayList;
    private RecyclerView recyclerView;
    private FavoriteChannelsGridAdapterListener callback;
    /**
     * Becomes true after a toggle removal. Nothing in this adapter sets it back to false.
     */
    private Boolean isNowDelete = false;

    public FavoriteChannelsGridAdapter(Activity context, RecyclerView recyclerView, FavoriteChannelsGridAdapterListener callback) {
        this.mContext = context;
        this.recyclerView = recyclerView;
        this.callback = callback;
    }

    public FavoriteChannelsGridAdapter(Activity context, ArrayList<Channel> channelArrayList, RecyclerView recyclerView, FavoriteChannelsGridAdapterListener callback) {
        this.mContext = context;
        this.channelArrayList = channelArrayList;
        this.recyclerView = recyclerView;
        this.callback = callback;
    }

    /**
     * Does not notify the RecyclerView, so the caller must trigger a refresh after replacing the
     * list.
     */
    public void setData(ArrayList<Channel> channelArrayList) {
        this.channelArrayList = channelArrayList;
    }

    //create viewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemViewHome = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_favorite_channel_grid_layout, parent, false);
        return new ItemViewHolderFavoriteChannelGrid(mContext, itemViewHome, new ItemViewHolderFavoriteChannelGrid.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {
                // The layout position is used as an index into channelArrayList.
                int clickedPosition = recyclerView.getChildLayoutPosition(caller);
                Channel clickedChannel = channelArrayList.get(clickedPosition);

                // Utils.isTablet picks the tablet activity. Both activities receive the same
                // extra.
                if (Utils.isTablet(mContext)) {
                    Intent intent = new Intent(mContext, ChannelEventsActivityTablets.class);
                    intent.putExtra("clicked_channel", clickedChannel.getChannelEditorial().getId()); //pass the id of the clicked channel to the next activity

                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ChannelEventsActivity.class);
                    intent.putExtra("clicked_channel", clickedChannel.getChannelEditorial().getId()); //pass the id of the clicked channel to the next activity

                    mContext.startActivity(intent);
                }

            }

            @Override
            public void onLongClick(View caller) {

            }
        }
        );
    }

    //bind viewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolderFavoriteChannelGrid itemViewHolder = (ItemViewHolderFavoriteChannelGrid) holder;

        // When the channel has no current program, the title text view is left as it is.
        if (channelArrayList.get(position).getCurrentProgram() != null) {
            itemViewHolder.item_title_text_view.setText(channelArrayList.get(position).getCurrentProgram().getTitle());

        }


        // The listener is recreated on every bind and captures the position of that bind.
        itemViewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Channel channel = channelArrayList.get(position);
                // The channel is reported before it is removed. isCurrentlyFavorite is always true
                // here, and isNowDelete stays true until setIsNowDelete resets it.
                callback.onChannelFavoriteButtonClicked(channel, true);
                // Removes the channel by index. notifyDataSetChanged then rebinds every row, so
                // each remaining card gets a listener for its new position.
                channelArrayList.remove(position);
                isNowDelete = true;
                notifyDataSetChanged();
            }
        });
        // The lock indicator is hidden only when the user owns one of the channel's products.
        if (isAllowedContentForUser(position)) {
            itemViewHolder.item_availability_indicator_image_view.setVisibility(View.GONE);
        } else {
            itemViewHolder.item_availability_indicator_image_view.setVisibility(View.VISIBLE);
        }

        // Both branches mark the holder as not recyclable. Favourite status changes only the icon.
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

        //set image
        String logoUrl = PhotoManager.concatenateChannelLogoPath(channelArrayList.get(position));
        // Logo caching and sizing come from getRequestOptionsForLogo.
        if (mContext != null) {
            GlideApp.with(mContext).load(logoUrl).
                    apply(getRequestOptionsForLogo(itemViewHolder)).
                    into(itemViewHolder.item_poster_image_view);
        }

        //set media current program image
        String currentProgramImageUrl = "";
        // currentProgramImageUrl stays empty unless the current program has at least one promo
        // image.
        if (channelArrayList.get(position).getCurrentProgram() != null) {
            if (channelArrayList.get(position).getCurrentProgram().getPromoImages() != null && channelArrayList.get(position).getCurrentProgram().getPromoImages().size() > 0) {
                currentProgramImageUrl = PhotoManager.concatenateChannelCurrentProgramImagePath(channelArrayList.get(position).getCurrentProgram());
            }
        }

        if (mContext != null) {
            // When the app flavour differs from the name compared here and an image URL exists, a
            // series placeholder is shown while the image loads. Otherwise the URL, which may be
            // empty, is loaded with no placeholder.
            if (!AppController.getFlavoreName().equals("tricom") && !currentProgramImageUrl.isEmpty()) {
                GlideApp.with(mContext).
                        load(currentProgramImageUrl).
                        apply(new RequestOptions().fitCenter()
                                .placeholder(PhotoManager.getPlaceHolderByFlavore(UIConstants.PLACEHOLDERS_SERIES, mContext))).
                        into(itemViewHolder.item_current_program_image_view);
            } else {
                GlideApp.with(mContext).
                        load(currentProgramImageUrl).
                        apply(new RequestOptions().fitCenter()).
                        into(itemViewHolder.item_current_program_image_view);
            }

        }

        /* set bookmark progress bar*/
        try {
            // The bar's maximum comes from getChannelBookmarkMax, and the bar is animated from 0
            // to getChannelBookmarkPosition over 600 ms. For example, max 60 and value 30 end at
            // half full. Any exception is printed, and the bar keeps its earlier state.
            if (channelArrayList.get(position).getCurrentProgram() != null) {
                int max = ContentHelperUtils.getChannelBookmarkMax(channelArrayList.get(position));
                int value = ContentHelperUtils.getChannelBookmarkPosition(channelArrayList.get(position));

                itemViewHolder.progressBar.setMax(max);

                Utils.ProgressBarAnimation anim = new Utils.ProgressBarAnimation(itemViewHolder.progressBar, 0, value);

                anim.setDuration(600);
                itemViewHolder.progressBar.startAnimation(anim);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RequestOptions getRequestOptionsForLogo(ItemViewHolderFavoriteChannelGrid itemViewHolder) {
        // When the shouldClearCache flag is false, the logo uses Glide's default caching. When it
        // is true, the disk cache is turned off and the memory cache is skipped, so the logo is
        // fetched again on every bind. Both cases size the image to the poster view's current
        // width and height.
        if (!GeneralDeclaration.getInstance().getData().getGdParameters().isShouldClearCache()) {
            return new RequestOptions().
                    fitCenter().override(itemViewHolder.item_poster_image_view.getWidth(), itemViewHolder.item_poster_image_view.getHeight());
        } else {

            return new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).fitCenter().override(itemViewHolder.item_poster_image_view.getWidth(), itemViewHolder.item_poster_image_view.getHeight());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return (channelArrayList != null) ? channelArrayList.size() : 0;
    }

    private void setFavoriteIcon(boolean isFavorite, ImageButton item_favorites_button) {
        if (isFavorite) {
            item_favorites_button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            item_favorites_button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    /**
     * Sets the icon opposite to isFavorite, so passing true shows the non-favourite icon.
     */
    private void toggleFavoriteIcon(boolean isFavorite, ImageButton item_favorites_button) {
        if (!isFavorite) {
            item_favorites_button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            item_favorites_button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    /**
     * True only when the user is logged in, a favourites list exists, and an entry's metadata id
     * equals the channel's technical id. The list is scanned from the start on each call.
     */
    public boolean isFavoriteContent(int position) {
        if (AppController.getIsLoggedIn() && ApplicationContent.getInstance().getFavouritesLists() != null) {
            for (int i = 0; i < ApplicationContent.getInstance().getFavouritesLists().size(); i++) {
                if (channelArrayList.get(position).getTechnical().getId().equals(ApplicationContent.getInstance().getFavouritesLists().get(i).getMetadata().getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false when there is no user, no linear products, or no product result. Otherwise it
     * compares every product id of the channel with every purchasedItemOriginKey and returns true
     * at the first match. For example, channel products A and B with purchases B gives true on the
     * second outer pass.
     */
    private boolean isAllowedContentForUser(int position) {
        if (!(UserLoginData.getUser() == null ||
                UserLoginData.getUser().getLinearProducts() == null ||
                UserLoginData.getUser().getLinearProducts().getResult() == null)) {
            for (int i = 0; i < channelArrayList.get(position).getTechnical().getProducts().size(); i++) {
                for (int j = 0; j < UserLoginData.getUser().getLinearProducts().getResult().size(); j++) {
                    if (channelArrayList.get(position).getTechnical().getProducts().get(i).getId().equals(UserLoginData.getUser().getLinearProducts().getResult().get(j).getPurchasedItemOriginKey())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public Boolean getIsNowDelete() {
        return isNowDelete;
    }

    public void setIsNowDelete(Boolean isNowDelete) {
        this.isNowDelete = isNowDelete;
    }

    public interface FavoriteChannelsGridAdapterListener {
        /**
         * isCurrentlyFavorite describes the channel's state before the click.
         */
        void onChannelFavoriteButtonClicked(Channel channel, boolean isCurrentlyFavorite);
    }
}
