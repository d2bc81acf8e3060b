/*
 * Shows a mixed carousel of promoted series and promoted editorial items in a RecyclerView and
 * reports taps to the hosting Activity. getItemViewType picks a view type from each item's runtime
 * class. onCreateViewHolder builds a promotion holder whose click handler maps the tapped view
 * back to a list index. onBindViewHolder sets the title and loads a poster whose URL depends on
 * the item type and on whether the device is a tablet. The same list backs binding, click lookup
 * and the item count, so it should be replaced through setList, which redraws the rows.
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

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderPromotion;

import java.util.ArrayList;
import java.util.List;

public class PromotionsAdapterSeries extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private ArrayList<BaseObject> baseObjectArrayList;
    private Activity activity;
    private PromotionsAdapterListener callback;
    private RecyclerView recyclerView;
    private int count = 0;
    /**
     * Holds the URL computed by the latest bind; each bind overwrites it before loading, so it
     * carries nothing from one row to the next.
     */
    private String imageUrl;

    private Handler seriesHandler;


    /**
     * Implemented by the hosting Activity: series rows arrive as Node, editorial rows as
     * Editorial.
     */
    public interface PromotionsAdapterListener {
        void onPromotedSeriesClicked(Node item);

        void onPromotedMovieClicked(Editorial item);

    }

    public PromotionsAdapterSeries(Activity activity, ArrayList<BaseObject> list,
                                   RecyclerView recyclerView) {
        this.baseObjectArrayList = list;
        this.activity = activity;
        this.recyclerView = recyclerView;
        // Casting at construction means an Activity that does not implement
        // PromotionsAdapterListener fails here with ClassCastException rather than on the first
        // tap.
        callback = (PromotionsAdapterListener) activity;

        // A null list is replaced by an empty one, so getItemCount returns 0 instead of throwing.
        if (baseObjectArrayList == null) baseObjectArrayList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout;
        switch (viewType) {

            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_node:
                layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_promotion, parent, false);
                return new ItemViewHolderPromotion(activity, layout, new ItemViewHolderPromotion.MyViewHolderClicks() {
                    @Override
                    public void onShortClick(View view) {
                        // The layout position of the tapped view indexes baseObjectArrayList, the
                        // same list onBindViewHolder reads, so the two agree as long as the list
                        // is changed through setList.
                        int position = recyclerView.getChildLayoutPosition(view);
                        Node item = (Node) baseObjectArrayList.get(position);
                        // Tags the node with a layout info value before passing it on; the tag is
                        // set on the list's own object, so later reads of that item see it.
                        item.setNodeLayoutInfo("KS");

                        callback.onPromotedSeriesClicked(item);
                    }

                    @Override
                    public void onLongClick(View view) {

                    }

                    @Override
                    public void onTouch(View view) {
                        // Touching a series row has the shared PromotionScrollManager clear its
                        // series handler callbacks; editorial rows clear the movies ones instead.
                        PromotionScrollManager.getInstance().clearSeriesHandlerCallBacks();

                    }
                });

            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_editorial:
                layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_promotion, parent, false);
                return new ItemViewHolderPromotion(activity, layout, new ItemViewHolderPromotion.MyViewHolderClicks() {
                    @Override
                    public void onShortClick(View view) {
                        int position = recyclerView.getChildLayoutPosition(view);
                        Editorial item = (Editorial) baseObjectArrayList.get(position);
                        callback.onPromotedMovieClicked(item);
                    }

                    @Override
                    public void onLongClick(View view) {

                    }

                    @Override
                    public void onTouch(View view) {
                        PromotionScrollManager.getInstance().clearMoviesHandlerCallBacks();

                    }
                });
            // getItemViewType only produces the two promotion view types, so other types reach
            // this branch only if that method changes.
            default:
                return null;
        }


    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {

            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_node:

                ItemViewHolderPromotion typedHolder = (ItemViewHolderPromotion) holder;

                final Node item = (Node) baseObjectArrayList.get(position);

                typedHolder.item_title_text_view.setText(item.getTitle());

                typedHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {




                    }
                });
                /**
                 /  * Loads Images from the linked URL in the imageView.
                 */
                String originalId;
                // An absent or empty original id falls back to the node's own id; for example an
                // original id of "" with id "AB12" gives "ab12" after the lowercasing below.
                if (item.getOriginalId() == null || item.getOriginalId().equals("")) {
                    originalId = item.getId();
                } else {
                    originalId = item.getOriginalId();
                }

                // Tablets get the large promotion image path, other devices the small one.
                if (Utils.isTablet(activity)) {
                    imageUrl = PhotoManager.concatenatePromotionLargeImagePath(originalId.toLowerCase());
                } else {
                    imageUrl = PhotoManager.concatenatePromotionSmallImagePath(originalId.toLowerCase());
                }

                // Loading is skipped when the Activity is missing or destroyed, because Glide
                // rejects a load started for a destroyed Activity.
                if (activity != null && !activity.isDestroyed()) {
                    // With the disk cache off and the memory cache skipped, every bind downloads
                    // the poster again; the override sizes the request to the image view's layout
                    // params width and height.
                    GlideApp.with(activity)
                            .load(imageUrl)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions()
                                    .fitCenter()
                                    .override(typedHolder.item_poster_image_view.getLayoutParams().width, typedHolder.item_poster_image_view.getLayoutParams().height)
                                    .placeholder(PhotoManager.getPlaceHolderByFlavore(UIConstants.PLACEHOLDERS_PROMOTION, activity))
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true))
                            .into(
                                    typedHolder.item_poster_image_view);
                }


                break;

            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_editorial:

                final ItemViewHolderPromotion typedHolder2 = (ItemViewHolderPromotion) holder;

                final Editorial item2 = (Editorial) baseObjectArrayList.get(position);

                typedHolder2.item_title_text_view.setText(item2.getTitle());

                typedHolder2.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                /**
                 /  * Loads Images from the linked URL in the imageView.
                 */
                String nodeId2;
                // The node id is used as given when present, and only the fallback id is
                // lowercased: an id "XY9" becomes "xy9", but a node id "XY9" stays "XY9".
                if (item2.getNodeId() == null) {
                    nodeId2 = item2.getId().toLowerCase();
                } else {
                    nodeId2 = item2.getNodeId();
                }


                if (Utils.isTablet(activity)) {
                    imageUrl = PhotoManager.concatenateMoviePromotionLargeImagePath(nodeId2);
                } else {
                    imageUrl = PhotoManager.concatenateMoviePromotionSmallImagePath(nodeId2);
                }

                // This load sets no size override, so Glide sizes the image from the target view.
                GlideApp.with(activity)
                        .load(imageUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions()
                                .fitCenter().placeholder(PhotoManager.getPlaceHolderByFlavore(UIConstants.PLACEHOLDERS_PROMOTION, activity))
                                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                        .into(
                                typedHolder2.item_poster_image_view);

                break;
        }



    }

    @Override
    public int getItemCount() {
        return baseObjectArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item's runtime class, with Node checked before Editorial.
        if (baseObjectArrayList.get(position) instanceof Node) {
            return UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_node;
        }
        if (baseObjectArrayList.get(position) instanceof Editorial) {
            return UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_editorial;
        }
        // Any other item falls back to the node view type, so onBindViewHolder will cast it to
        // Node.
        return UIConstants.VIEW_HOLDERS_VIEW_TYPES_Promoted_node;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Returns the adapter's backing list itself; changes made through it are not announced to the
     * RecyclerView.
     */
    public List<BaseObject> getList() {
        return baseObjectArrayList;
    }

    /**
     * Replaces the backing list and redraws every row; unlike the constructor, this stores a null
     * list as is, so a later getItemCount call would throw.
     */
    public void setList(ArrayList list) {
        baseObjectArrayList = list;
        notifyDataSetChanged();
    }

    public void setScrollingHandler(Handler handler) {
        seriesHandler = handler;

    }


}
