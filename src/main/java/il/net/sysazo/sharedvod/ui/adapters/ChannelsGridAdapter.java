/*
 * Binds a list of channels into RecyclerView grid cells. Each cell shows a title, a logo, an
 * optional current-program image, a bookmark progress bar, an availability indicator and a
 * favourite toggle. Taps are passed to a listener; the adapter finds the tapped channel by asking
 * the RecyclerView for the clicked view's layout position. Favourite and entitlement state are
 * recomputed on every bind from the shared favourites list in ApplicationContent and the logged-in
 * user's linear products in UserLoginData.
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
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.FavouriteBody;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderChannelGrid;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;

public class ChannelsGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The favourite callback receives the channel's favourite state as it was before the tap, plus
     * the button itself, so the receiver can act on it or restyle it.
     */
    public interface ChannelsGridAdapterListener {
        void onChannelItemClick(Channel channel);

        void onChannelFavoriteButtonClicked(Channel channel, boolean isFavoriteContent, ImageButton favoriteImageButton);
    }

    private ArrayList<Channel> channelArrayList;
    private ChannelsGridAdapterListener listener;
    /**
     * Used only to turn a clicked item view back into a list index, so it must be the RecyclerView
     * this adapter is attached to.
     */
    private RecyclerView recyclerView;
    private Activity mContext;

    /**
     * The list is stored by reference, so later changes the caller makes to it are seen by
     * getItemCount and every bind.
     */
    public ChannelsGridAdapter(Activity context, ArrayList<Channel> channelArrayList, ChannelsGridAdapterListener listener, RecyclerView recyclerView) {
        mContext = context;
        this.channelArrayList = channelArrayList;
        this.listener = listener;
        this.recyclerView = recyclerView;
    }

    /**
     * Only swaps the list reference; nothing here tells the RecyclerView that the data changed.
     */
    public void setData(ArrayList<Channel> channelArrayList) {
        this.channelArrayList = channelArrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_channel, parent, false);
        // The index is resolved when the click happens, not when the cell is bound, so a recycled
        // holder always reports the channel it currently shows.
        return new ItemViewHolderChannelGrid(mContext, view, new ItemViewHolderChannelGrid.MyViewHolderClicks() {

            @Override
            public void onShortClick(View caller) {
                int position = recyclerView.getChildLayoutPosition(caller);
                listener.onChannelItemClick(channelArrayList.get(position));
            }

            @Override
            public void onLongClick(View caller) {

            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {

        final ItemViewHolderChannelGrid channelGridItemViewHolder = (ItemViewHolderChannelGrid) h;


        // Prefers the title of the program now airing, and falls back to the channel's editorial
        // title when there is no current program.
        if (channelArrayList.get(position).getCurrentProgram() != null) {
            channelGridItemViewHolder.item_title_text_view.setText(channelArrayList.get(position).getCurrentProgram().getTitle());
        } else {
            channelGridItemViewHolder.item_title_text_view.setText((channelArrayList.get(position)).getChannelEditorial().getTitle());
        }

        // The listener captures the position from bind time. It reports the current favourite
        // state first, then shows the opposite icon at once. For example, tapping a non-favourite
        // channel hands false to the listener and switches the button to the favourite icon.
        channelGridItemViewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChannelFavoriteButtonClicked(channelArrayList.get(position), isFavoriteContent(position), channelGridItemViewHolder.item_toggle_favorites_button);
                toggleFavoriteIcon(isFavoriteContent(position), channelGridItemViewHolder.item_toggle_favorites_button, position);
            }
        });

        // The indicator is shown whenever no product matches, including when no user is logged in.
        if (isAllowedContentForUser(position)) {
            channelGridItemViewHolder.item_availability_indicator_image_view.setVisibility(View.GONE);
        } else {
            channelGridItemViewHolder.item_availability_indicator_image_view.setVisibility(View.VISIBLE);
        }

        // The icon is set on every bind because recycled holders would otherwise keep the previous
        // channel's icon.
        if (isFavoriteContent(position)) {
            setFavoriteIcon(true, channelGridItemViewHolder.item_toggle_favorites_button);
        } else {
            setFavoriteIcon(false, channelGridItemViewHolder.item_toggle_favorites_button);
        }

        final String logoPath = PhotoManager.concatenateChannelLogoPath(channelArrayList.get(position));
        // The logo request options depend on the global clear-cache flag; see
        // getRequestOptionsForLogo.
        if (mContext != null) {


            // If Clear Cache flag is true, use DiskCacheStrategy NONE strategy on glide requests
            GlideApp.with(mContext)
                    .load(logoPath)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(getRequestOptionsForLogo(channelGridItemViewHolder))
                    .into(channelGridItemViewHolder.item_poster_image_view);
        }

        // An empty path means the current program has no promo images. In that case the image view
        // is cleared below, so a recycled cell does not show another channel's picture.
        String channelCurrentProgramImagePath = "";
        if (channelArrayList.get(position).getCurrentProgram() != null &&
                channelArrayList.get(position).getCurrentProgram().getPromoImages() != null &&
                channelArrayList.get(position).getCurrentProgram().getPromoImages().size() > 0) {
            channelCurrentProgramImagePath = PhotoManager.concatenateChannelCurrentProgramImagePath(channelArrayList.get(position).getCurrentProgram());
        }

        // When mContext is null neither branch runs, and the image view keeps whatever it last
        // held.
        if (mContext != null && !channelCurrentProgramImagePath.isEmpty()) {
            GlideApp.with(mContext)
                    .load(channelCurrentProgramImagePath)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().fitCenter())
                    .into(channelGridItemViewHolder.item_current_program_image_view);
        } else if (mContext != null) {
            GlideApp.with(mContext).clear(channelGridItemViewHolder.item_current_program_image_view);
        }

        // When there is a current program, max is set before the animation, so progress is scaled
        // against it. The bar then animates from 0 to the bookmark position over 600 ms. Any
        // exception here is only printed, so a bad bookmark does not stop the rest of the cell
        // from binding.
        try {

            if (channelArrayList.get(position).getCurrentProgram() != null) {

                int max = ContentHelperUtils.getChannelBookmarkMax((channelArrayList.get(position)));
                int inProgress = ContentHelperUtils.getChannelBookmarkPosition((channelArrayList.get(position)));

                channelGridItemViewHolder.bookmarksProgressBar.setMax(max);

                Utils.ProgressBarAnimation anim = new Utils.ProgressBarAnimation(channelGridItemViewHolder.bookmarksProgressBar, 0, inProgress);
                anim.setDuration(600);
                channelGridItemViewHolder.bookmarksProgressBar.startAnimation(anim);
            } else {
                // Stops any running animation from an earlier bind before resetting progress to
                // zero.
                channelGridItemViewHolder.bookmarksProgressBar.clearAnimation();
                channelGridItemViewHolder.bookmarksProgressBar.setProgress(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches fit the image inside the poster view and request it at the view's current
     * width and height. When the clear-cache flag is set, the disk and memory caches are also
     * skipped, so the logo is fetched fresh each time.
     */
    private RequestOptions getRequestOptionsForLogo(ItemViewHolderChannelGrid channelGridItemViewHolder) {

        // If Clear Cache flag is true, use DiskCacheStrategy NONE strategy on glide requests
        if (GeneralDeclaration.getInstance().getData().getGdParameters().isShouldClearCache()) {
            return new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .fitCenter()
                    .override(channelGridItemViewHolder.item_poster_image_view.getWidth(), channelGridItemViewHolder.item_poster_image_view.getHeight());
        } else {
            return new RequestOptions()
                    .fitCenter()
                    .override(channelGridItemViewHolder.item_poster_image_view.getWidth(), channelGridItemViewHolder.item_poster_image_view.getHeight());
        }
    }


    @Override
    public int getItemCount() {
        return channelArrayList.size();
    }

    /**
     * Picks the background drawable for the given state through PhotoManager.
     */
    private void setFavoriteIcon(boolean isFavoriteContent, ImageButton favoriteImageButton) {

        if (isFavoriteContent) {
            favoriteImageButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            favoriteImageButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    /**
     * Shows the icon for the opposite of the state passed in; it does not read or change the
     * favourites list.
     */
    private void toggleFavoriteIcon(boolean isFavoriteContent, ImageButton favoriteImageButton, int position) {

        if (!isFavoriteContent) {
            // Change icon to the favorite state.
            favoriteImageButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));

        } else {
            // Change icon to the non-favorite state.
            favoriteImageButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }

    }

    /**
     * Does a linear scan that compares the channel's technical id with each favourite's metadata
     * id and stops at the first match. It returns false when logged out, when the favourites list
     * is null, or when the list is empty. For example, a channel with id "7" and favourites with
     * ids ["3","7"] returns true on the second item. onBindViewHolder calls this once per bind,
     * and the favourite button's click calls it twice more.
     */
    public boolean isFavoriteContent(int position) {
        boolean isFavoriteContent = false;

        if (AppController.getIsLoggedIn() && ApplicationContent.getInstance().getFavouritesLists() != null) {
            for (int i = 0; i < ApplicationContent.getInstance().getFavouritesLists().size(); i++) {

                FavouriteBody itemFavoritesList = ApplicationContent.getInstance().getFavouritesLists().get(i);
                String itemFavoritesListId = itemFavoritesList.getMetadata().getId();
                String id = channelArrayList.get(position).getTechnical().getId();

                if (id.equals(itemFavoritesListId)) {
                    isFavoriteContent = true;
                    break;
                } else {
                    isFavoriteContent = false;
                }
            }

        } else {
            isFavoriteContent = false;
        }

        return isFavoriteContent;
    }

    /**
     * Checks each of the channel's products against every purchased item's origin key and stops
     * both loops at the first match. For example, with channel products [A,B] and user results
     * keyed [B], A fails against all results, then B matches and the method returns true. It
     * returns false when the user, their linear products or the result list is null.
     */
    private boolean isAllowedContentForUser(int position) {
        boolean isAllowedContentForUser = false;

        if (UserLoginData.getUser() != null && UserLoginData.getUser().getLinearProducts() != null && UserLoginData.getUser().getLinearProducts().getResult() != null) {

            for (int j = 0; j < channelArrayList.get(position).getTechnical().getProducts().size(); j++) {
                for (int i = 0; i < UserLoginData.getUser().getLinearProducts().getResult().size(); i++) {
                    if (channelArrayList.get(position).getTechnical().getProducts().get(j).getId().equals(UserLoginData.getUser().getLinearProducts().getResult().get(i).getPurchasedItemOriginKey())) {
                        isAllowedContentForUser = true;
                        break;
                    }
                }

                if (isAllowedContentForUser) {
                    break;
                }
            }
        }
        return isAllowedContentForUser;
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<Channel> getChannelsList() {
        return channelArrayList;
    }
}
