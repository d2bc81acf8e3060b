/*
 * Shows one row per Channel with its logo and a nested RecyclerView of that channel's programs,
 * each row given a new EpgSingleChannelAdapter. When a channel's programs are missing at bind
 * time, the row polls with a Handler until they appear or the retries run out. The channel list is
 * held by reference and also handed to each nested adapter.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import il.velriza.tricom.networking.Pojo.Channel;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderEPGChannel;
import il.net.sysazo.sharedvod.ui.fragments.EPGFragment;

import java.util.ArrayList;

public class EPGFragmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mContext;
    private ArrayList<Channel> channelArrayList;
    private RecyclerView recyclerView;
    private ArrayList<EpgSingleChannelAdapter> epgSingleChannelAdapters;
    private EPGFragment epgFragment;

    public EPGFragmentsAdapter(Activity context, ArrayList<Channel> channelArrayList, EPGFragment epgFragment, RecyclerView recyclerView) {

        this.mContext = context;
        this.channelArrayList = channelArrayList;
        this.epgFragment = epgFragment;
        this.recyclerView = recyclerView;

        epgSingleChannelAdapters = new ArrayList<>();

    }

    /**
     * Swaps the list reference without notifying the RecyclerView, so callers must notify for rows
     * to change.
     */
    public void setData(ArrayList<Channel> channelArrayList,int counter) {
        this.channelArrayList = channelArrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_holder_epg_channel_fragment, parent, false);


        return new ItemViewHolderEPGChannel(mContext, v, new ItemViewHolderEPGChannel.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {

                recyclerView.getChildLayoutPosition(caller);
            }

            @Override
            public void onLongClick(View caller) {

            }
        });


    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final ItemViewHolderEPGChannel channelGridItemViewHolder = (ItemViewHolderEPGChannel) holder;


        // PhotoManager builds the logo URL from the channel, and the logo is loaded with a
        // cross-fade.
        String path = PhotoManager.concatenateChannelLogoPath(channelArrayList.get(position));

        GlideApp.with(mContext)
                .load(path)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(channelGridItemViewHolder.logoImageView);


        // When programs are already present, the nested list is attached now and the holder is
        // pinned so its nested adapter stays with this channel.
        if (channelArrayList.get(position).getProgramArrayList() != null && channelArrayList.get(position).getProgramArrayList().size() > 0) {
            holder.setIsRecyclable(false);
            EpgSingleChannelAdapter a = new EpgSingleChannelAdapter(mContext, channelArrayList.get(position), epgFragment, ((ItemViewHolderEPGChannel) holder).recyclerView, channelArrayList);
            ((ItemViewHolderEPGChannel) holder).recyclerView.setAdapter(a);


        } else {
            // Without programs the holder stays recyclable and a delayed retry is scheduled.
            holder.setIsRecyclable(true);
            final Handler mHandler = new Handler();
            // programs may not be loaded yet: retry a limited number of times
            mHandler.postDelayed(new Runnable() {
                int counter = 0;

                @Override
                public void run() {

                    // If the holder has since been rebound or moved, its adapter position no
                    // longer matches the captured one, and this retry chain stops instead of
                    // filling another channel's row.
                    if (holder.getAdapterPosition() != position) {
                        return;
                    }
                    if ((channelArrayList.get(position).getProgramArrayList() != null && channelArrayList.get(position).getProgramArrayList().size() > 0)) {
                        holder.setIsRecyclable(false);
                        EpgSingleChannelAdapter a = new EpgSingleChannelAdapter(mContext, channelArrayList.get(position), epgFragment, ((ItemViewHolderEPGChannel) holder).recyclerView, channelArrayList);
                        ((ItemViewHolderEPGChannel) holder).recyclerView.setAdapter(a);
                    } else {
                        counter++;
                        if (counter < 20) {
                            // Reposts the same Runnable, so the counter carries over between
                            // attempts.
                            mHandler.postDelayed(this, 200);
                        }
                    }
                }
            }, 400);


        }

    }



    private int counter = 0;


    @Override
    public int getItemCount() {
        return channelArrayList.size();
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Channel> getChannelsList() {
        return channelArrayList;
    }


    public interface ChannelsGridAdapterListener {

        void onChannelFavoriteButtonClicked(Channel selectedChannel, boolean isFavourites);

        void onChannelItemClick(Channel selectedChannel);
    }
}
