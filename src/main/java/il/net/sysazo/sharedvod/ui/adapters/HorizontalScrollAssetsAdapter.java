/*
 * Shows a horizontal strip of Editorial cards. Each card has a title, a square poster loaded
 * through Glide, a favorite toggle, a lock that is hidden when the user owns a matching product,
 * and a bookmark progress bar in minutes. Tapping a card passes its editorial to the host activity
 * through HorizontalScrollAssetsAdapterListener. The favorite button calls the favorites manager
 * and then rebinds the whole strip, so icons are re-read from ApplicationContent.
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
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderAsset;

import java.util.ArrayList;
import java.util.List;

public class HorizontalScrollAssetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Editorial> editorials;
    /**
     * The activity passed to this adapter's constructor.
     */
    private Activity activity;
    /**
     * Cast from the activity in the constructor, so the host must implement
     * HorizontalScrollAssetsAdapterListener or construction throws ClassCastException.
     */
    private HorizontalScrollAssetsAdapterListener callback;

    private RecyclerView recyclerView;

    private static int card_item_width;
    private static int card_item_height;
    private static int row_number;
    private static int column_number;

    public HorizontalScrollAssetsAdapter(Activity activity, List<Editorial> editorials,
                                         RecyclerView recyclerView) {
        this.editorials = editorials;
        this.activity = activity;
        this.recyclerView = recyclerView;
        callback = (HorizontalScrollAssetsAdapterListener) activity;

        // Turns a null list into an empty one so getItemCount and binding can read it; setList
        // replaces the list without this step.
        fixList();
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return editorials.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public List<Editorial> getList() {
        return editorials;
    }

    public void setList(ArrayList editorials) {
        this.editorials = editorials;
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view by inflating the custom row layout
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_view_holder_favorite, viewGroup, false);

        return new ItemViewHolderAsset(
                activity,
                view,
                new ItemViewHolderAsset.MyViewHolderClicks() {
                    @Override
                    public void onShortClick(View view) {
                        // The tapped card's position is its layout position inside the inner
                        // RecyclerView passed to the constructor, and that index selects the
                        // editorial reported to the host.
                        int itemPosition = recyclerView.getChildLayoutPosition(view);
                        callback.onMovieItemClicked(editorials.get(itemPosition));
                    }

                    @Override
                    public void onLongClick(View view) {

                    }
                }
        );
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final ItemViewHolderAsset itemViewHolder = (ItemViewHolderAsset) holder;
        itemViewHolder.item_title_text_view.setText(editorials.get(position).getTitle());

        itemViewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card's current favorite state is passed so the manager can tell which way to
                // toggle. notifyDataSetChanged then rebinds every card, so each icon shows
                // whatever isFavoriteContent reports at that moment.
                AppController.getFavoritesManager()
                        .serviceActionToggleFavoriteEditorial(
                                editorials.get(position) ,
                                isFavoriteContent(position) ,
                                itemViewHolder.item_toggle_favorites_button);

                notifyDataSetChanged();
            }
        });



        // Within one bind, the lock check and the favorite branches below together leave the
        // holder marked not recyclable, whichever way each test comes out.
        if(isAllowedContentForUser(position)){
            itemViewHolder.lockBtn.setVisibility(View.GONE);
           itemViewHolder.setIsRecyclable(false);
        } else {
            itemViewHolder.setIsRecyclable(true);
        }
        if (isFavoriteContent(position)){
            setFavoriteIcon(true , itemViewHolder);
            if(itemViewHolder.isRecyclable()){
                itemViewHolder.setIsRecyclable(false);
            }
        } else {
            setFavoriteIcon(false , itemViewHolder);
            if(itemViewHolder.isRecyclable()){
                itemViewHolder.setIsRecyclable(false);
            }
        }

        // Glide is skipped when the activity is null; DiskCacheStrategy.NONE keeps posters out of
        // the disk cache, and the series placeholder is shown until the image arrives.
        String imageFullPath = PhotoManager.concatenateEditorialSqueredImagePath(editorials.get(position));

        if (activity != null) {
            GlideApp.with(activity)
                    .load(imageFullPath)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().centerCrop().placeholder(
                        PhotoManager.getPlaceHolderByFlavore(UIConstants.PLACEHOLDERS_SERIES ,
                                activity)).diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(itemViewHolder.item_poster_image_view);
        }


        // The bookmark and duration are both passed through convertTimeFromSecToMin, so the bar's
        // max and progress share one unit. A null duration leaves max at 0, and a non-numeric
        // duration string makes Integer.valueOf throw NumberFormatException.
        int bookmarkPosition =ContentHelperUtils.getBookmarkDuration(editorials.get(position).getId());

        int durationInt = 0;

        if(editorials.get(position).getDuration() != null){
            durationInt = Integer.valueOf(editorials.get(position).getDuration());
            durationInt = ContentHelperUtils.convertTimeFromSecToMin(durationInt);}

        itemViewHolder.item_bookmark_progress_bar.setMax(durationInt);
        itemViewHolder.item_bookmark_progress_bar.setProgress(ContentHelperUtils.convertTimeFromSecToMin(bookmarkPosition));

    }

    /**
     * Picks the favorite background from PhotoManager for the given state.
     */
    private void setFavoriteIcon(boolean isFavorite , ItemViewHolderAsset holder){
        if (isFavorite){
            holder.item_toggle_favorites_button.setBackgroundResource(
                    PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            holder.item_toggle_favorites_button.setBackgroundResource(
                    PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    /**
     * Shows the icon for the opposite of isFavorite, that is, the state the button will have once
     * the toggle completes.
     */
    private void toggleFavoriteIcon(boolean isFavorite , ImageButton button){
        if (isFavorite){
            button.setBackgroundResource(
                    PhotoManager.getFavoritesIconByFlavore(false));
        } else {
            button.setBackgroundResource(
                    PhotoManager.getFavoritesIconByFlavore(true));
        }
    }

    private void fixList() {
        if (editorials == null) {
            editorials = new ArrayList<>();
        }
    }

    public interface HorizontalScrollAssetsAdapterListener {
        void onMovieItemClicked(Editorial editorial);
    }

    /**
     * Returns false when there is no user, product list or result. Otherwise it returns true at
     * the first product id on the editorial's chosen technical that equals any purchased item
     * origin key, and the labeled break leaves both loops at that match. Empty lists give false.
     */
    private boolean isAllowedContentForUser(int position) {

        boolean isAllowed = false;

        if (UserLoginData.getUser() == null ||
                UserLoginData.getUser().getProducts() == null ||
                UserLoginData.getUser().getProducts().getResult() == null) {

        } else {
            outerloop:
            for (int i =0;i< editorials.get(position).getChosenTechnical().getProducts().size();i++) {

                for (int j = 0; j < UserLoginData.getUser().getProducts().getResult().size(); j++) {
                    if (editorials.get(position).getChosenTechnical().getProducts().get(i).getId()
                            .equals(UserLoginData.getUser().getProducts().getResult().get(j).getPurchasedItemOriginKey())) {
                        isAllowed = true;
                        break outerloop;
                    }
                }
            }
        }
        return isAllowed;
    }

    /**
     * Returns false when logged out or when no favourites list is loaded. Otherwise it scans the
     * list for an entry whose metadata id equals the editorial's id, and the labeled block ends
     * the scan at the first match. Binding calls it and the click handler calls it again, so each
     * call re-scans the whole list.
     */
    public boolean isFavoriteContent(int position){
        boolean isFavoriteContent = false;
        outerloop :
        {
            if (!AppController.getIsLoggedIn()) {
            } else {
                if (ApplicationContent.getInstance().getFavouritesLists() == null) {
                } else {
                    for (int favouriteIndex = 0; favouriteIndex < ApplicationContent.getInstance().getFavouritesLists().size(); favouriteIndex++) {
                        if (editorials.get(position).getId().equals(
                                ApplicationContent.getInstance().getFavouritesLists().get(favouriteIndex).getMetadata().getId())) {
                            isFavoriteContent = true;
                            break outerloop;
                        }
                    }
                }
            }
        }
        return isFavoriteContent;
    }

}
