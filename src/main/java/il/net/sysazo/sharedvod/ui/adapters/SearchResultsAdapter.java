/*
 * Lists search results as rows with a title and a poster loaded from PhotoManager's search image
 * path. Each holder gets a click handler that turns the tapped view into a position in searchItems
 * and hands that SearchItem to the listener given at construction; long clicks do nothing. The
 * list is used by reference, so binding, click lookup and the count all read the caller's list.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.networking.models.SearchItem;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderSearchItem;

import java.util.ArrayList;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<SearchItem> searchItems;
    private Activity activity;
    private RecyclerView recyclerView;
    private SearchResultsAdapterListener listener;

    public interface SearchResultsAdapterListener {
        void onShortClick(SearchItem item);

        void onLongClick(SearchItem item);
    }

    public SearchResultsAdapter(Activity activity, RecyclerView recyclerView, ArrayList<SearchItem> searchResults, SearchResultsAdapterListener listener) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.listener = listener;
        // The list is not copied and may be null; getItemCount then reports 0, so no row is bound.
        this.searchItems = searchResults;


    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View layout = LayoutInflater.from(activity).inflate(R.layout.search_result_item_layout, parent, false);

        return new ItemViewHolderSearchItem(activity, layout, new ItemViewHolderSearchItem.MyViewHolderClicks() {
            @Override
            public void onShortClick(View view) {
                // The tapped view's layout position indexes searchItems, the same list
                // onBindViewHolder reads.
                int position = recyclerView.getChildLayoutPosition(view);

                SearchItem item = searchItems.get(position);

                listener.onShortClick(item);
            }

            @Override
            public void onLongClick(View view) {

            }
        });


    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        ItemViewHolderSearchItem typedHolder = (ItemViewHolderSearchItem) holder;

        typedHolder.item_title_text_view.setText(searchItems.get(position).getTitle());


        // The poster path is built from the whole SearchItem; Glide center-crops the image and
        // shows the series placeholder until it loads.
        String uri = PhotoManager.concatenateSearchItemImagePath(this.searchItems.get(position));
        /**
         /  * Loads Images from the linked URL in the imageView.
         */

        GlideApp.with(activity)
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(new RequestOptions().centerCrop().placeholder(PhotoManager.getPlaceHolderByFlavore(UIConstants.PLACEHOLDERS_SERIES, activity)))
                .into(typedHolder.item_poster_image_view);
    }


    @Override
    public int getItemCount() {
        return searchItems == null ? 0 : searchItems.size();
    }

}
