/*
 * Binds channel logos into the rows of a DiscreteScrollView, loading each channel's logo path with
 * Glide into the row's centre logo view. A row without a logo path is cleared rather than loaded.
 * Caching depends on a global setting read from GeneralDeclaration at each bind, and setList
 * replaces the whole list and rebinds.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.networking.Pojo.Channel;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderLogoChannel;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.DiscreteScrollView;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;

/**
 * recycler view adapter for channel logo pictures display inside a DiscreteScrollView.
 */

public class ChannelEvetsActivityLogoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The activity passed to this instance's constructor.
     */
    private Activity activity;
    private ArrayList<Channel> channels;
    private DiscreteScrollView recyclerView;
    /**
     * Screen width from Utils.getWidth, read once in the constructor.
     */
    private int width = 0;
    private float oldX;

    public ChannelEvetsActivityLogoAdapter(Activity activity, ArrayList<Channel> list, DiscreteScrollView recyclerView) {

        this.channels = list;
        this.activity = activity;
        this.recyclerView = recyclerView;
        width = Utils.getWidth(activity);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_logo_channel_layout, parent, false);
        return new ItemViewHolderLogoChannel(activity, itemView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        ItemViewHolderLogoChannel itemViewHolder = (ItemViewHolderLogoChannel) holder;
        // The path comes from PhotoManager for the channel at this position and may be null or
        // empty.
        String path = PhotoManager.concatenateChannelLogoPath(channels.get(position));

        //set the image view only when we have url to the image.
        if (path == null || path.isEmpty()) {

            // With no path the logo a recycled holder showed last is cleared before returning.
            GlideApp.with(activity).clear(itemViewHolder.image_view_center_logo);
            return;
        }

        // Request options are rebuilt on each bind, so a change to the cache setting applies to
        // the next logos bound.
        GlideApp.with(activity)
                .load(path)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(getRequestOptionsForLogo(itemViewHolder.image_view_center_logo, itemViewHolder))
                .into(itemViewHolder.image_view_center_logo);

    }


    @Override
    public int getItemCount() {

        return channels.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);
    }


    public ArrayList<Channel> getList() {

        return channels;
    }

    /**
     * Takes a raw ArrayList and rebinds every row at once; its elements must be Channel, or
     * binding throws ClassCastException when it reads them.
     */
    public void setList(ArrayList arr) {

        channels = arr;
        notifyDataSetChanged();
    }

    private RequestOptions getRequestOptionsForLogo(ImageView img, final ItemViewHolderLogoChannel itemViewHolder) {

        RequestOptions requestOptions;
        // With the cache setting on, both the disk and memory caches are skipped so logos are
        // fetched again on every load; otherwise Glide's default caching applies.
        if (!GeneralDeclaration.getInstance().getData().getGdParameters().isShouldClearCache()) {

            // Both branches fit the logo inside the view and shrink the target size by 15 pixels
            // in width and 5 in height; for example layout params of 200 by 100 give a 185 by 95
            // request.
            requestOptions = new RequestOptions()

                    .fitCenter()
                    .override(img.getLayoutParams().width - 15, img.getLayoutParams().height - 5);

        } else {

            requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE) //skip disk cache
                    .skipMemoryCache(true) //skip memory cache
                    .fitCenter()
                    .override(img.getLayoutParams().width - 15, img.getLayoutParams().height - 5);

        }

        return requestOptions;
    }

}
