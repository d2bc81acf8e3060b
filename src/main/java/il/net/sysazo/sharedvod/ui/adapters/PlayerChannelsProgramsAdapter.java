/*
 * Shows one row per channel: a label made of a translated prefix plus the channel's TV name, a
 * logo loaded with Glide, and a nested RecyclerView of that channel's programs. Each bind of a row
 * builds a new PlayerSingleChannelProgramsAdapter for the row's inner list and keeps the latest
 * one in a field, which updateSingleChannelAdapter refreshes. Every inner list shares one scroll
 * listener. On any scroll callback with positive dy, that listener calls upListener and resets the
 * scrolled inner list to position 0.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import il.velriza.tricom.networking.Pojo.Channel;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderPlayerChannel;

import java.util.ArrayList;

public class PlayerChannelsProgramsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied. getItemCount reads its size, so it must not be null once the
     * adapter is attached.
     */
    private ArrayList<Channel> channelArrayList;
    /**
     * Only the inner adapter created by the most recent bind, for whichever row that was. Each
     * bind replaces it.
     */
    private PlayerSingleChannelProgramsAdapter singleChannelAdapter;
    private Activity mContext;
    private RecyclerView recyclerView;
    /**
     * Called without a null check whenever an inner list scrolls with positive dy, so it must be
     * non-null by then.
     */
    private OnChannelProgramsScrolledUpListener upListener;
    /**
     * Set to true and back to false within one onScrolled call, so it is false between callbacks.
     */
    private boolean isScrollUpCalled;

    /**
     * Implemented by the owner of this adapter. It is called from the shared inner-list scroll
     * listener.
     */
    public interface OnChannelProgramsScrolledUpListener {
        void onChannelProgramsScrollUp();
    }

    public PlayerChannelsProgramsAdapter(Activity context, ArrayList<Channel> channelArrayList, RecyclerView recyclerView, OnChannelProgramsScrolledUpListener upListener) {
        this.mContext = context;
        this.channelArrayList = channelArrayList;
        this.recyclerView = recyclerView;
        this.upListener = upListener;
        isScrollUpCalled = false;
    }

    /**
     * Only swaps the reference and does not notify. The caller must call a notify method before
     * rows rebind to the new list.
     */
    public void setData(ArrayList<Channel> channelArrayList) {
        this.channelArrayList = channelArrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_player_channel_fragment, parent, false);
        return new ItemViewHolderPlayerChannel(mContext, view, new ItemViewHolderPlayerChannel.MyViewHolderClicks() {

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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any failure while binding a row is printed and swallowed. A channel with missing
        // editorial data has its row's name, logo and programs cleared, and the rest of the list
        // keeps working.
        try {
            ItemViewHolderPlayerChannel itemsViewHolder = (ItemViewHolderPlayerChannel) holder;
            // Builds the label as the translation for "big_player_channel", a space, then
            // getTvChannel(). A null editorial throws here and is handled by the catch below.
            itemsViewHolder.channelName
                    .setText(ContentHelperUtils
                            .getTranslationByKey(
                                    "big_player_channel") + " " +
                            channelArrayList.get(position)
                                    .getChannelEditorial()
                                    .getTvChannel());
            String concatChannelLogoPath = PhotoManager.concatenateChannelLogoPath(channelArrayList.get(position));
            // With a null or empty logo path no load is started, and the image view is cleared.
            if (null != concatChannelLogoPath && !concatChannelLogoPath.isEmpty()) {
                GlideApp.with(mContext)
                        .load(concatChannelLogoPath)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(itemsViewHolder.logoImageView);
            } else {
                // Rows are recycled, so clearing stops a logo from an earlier channel staying on
                // this row.
                GlideApp.with(mContext).clear(itemsViewHolder.logoImageView);
            }
            if (channelArrayList.get(position)
                    .getProgramArrayList() != null && channelArrayList.get(position)
                    .getProgramArrayList()
                    .size() > 0) {

                // A new inner adapter on every bind. The row position is passed so the inner
                // adapter can find this channel's current program by the same index in the playing
                // manager's channel list.
                singleChannelAdapter =
                        new PlayerSingleChannelProgramsAdapter(mContext, channelArrayList.get(position)
                                .getProgramArrayList(), itemsViewHolder.recyclerView, position);

                itemsViewHolder.recyclerView
                        .setAdapter(singleChannelAdapter);

                // Re-attached on every bind. The helper removes the listener first, so a recycled
                // row's inner list never holds it twice.
                setScrollListener(itemsViewHolder.recyclerView);

            } else if (channelArrayList.get(position)
                    .getProgramArrayList() != null && channelArrayList.get(position)
                    .getProgramArrayList()
                    .size() > 0) {

                singleChannelAdapter =
                        new PlayerSingleChannelProgramsAdapter(mContext,
                                channelArrayList.get(position)
                                        .getProgramArrayList(),
                                itemsViewHolder.recyclerView, position);

                itemsViewHolder.recyclerView
                        .setAdapter(singleChannelAdapter);

                setScrollListener(itemsViewHolder.recyclerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The cast above may be what failed, so the row is reset only when it really is a
            // channel holder.
            if (holder instanceof ItemViewHolderPlayerChannel) {
                ItemViewHolderPlayerChannel itemsViewHolder = (ItemViewHolderPlayerChannel) holder;
                itemsViewHolder.channelName.setText("");
                GlideApp.with(mContext).clear(itemsViewHolder.logoImageView);
                // Drops any programs left on the inner list from an earlier bind of this recycled
                // holder.
                itemsViewHolder.recyclerView.setAdapter(null);
            }
        }
    }

    /**
     * Refreshes only the inner adapter from the last bind. Other rows' inner adapters are not
     * notified.
     */
    public void updateSingleChannelAdapter() {
        if (singleChannelAdapter != null) {
            singleChannelAdapter.notifyDataSetChanged();
        }
    }

    private void setScrollListener(RecyclerView recyclerView) {
        // addOnScrollListener appends to a list, so removing first keeps exactly one registration
        // per inner list.
        recyclerView.removeOnScrollListener(channelProgramsScrollListener);
        recyclerView.addOnScrollListener(channelProgramsScrollListener);
    }

    /**
     * One instance serves every inner list. The recyclerView argument of each callback is the
     * inner list that scrolled.
     */
    private final RecyclerView.OnScrollListener channelProgramsScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) { // scrolling down
                    if (!isScrollUpCalled) {
                        isScrollUpCalled = true;
                    }
                    if (isScrollUpCalled) {
                        // Fires on every callback with positive dy, so one gesture that produces
                        // several such callbacks can call the listener several times.
                        upListener.onChannelProgramsScrollUp();
                        isScrollUpCalled = false;
                        // Snaps the scrolled inner list back to its first program.
                        recyclerView.scrollToPosition(0);
                    }
                }

            }
    };

    @Override
    public int getItemCount() {
        return channelArrayList.size();
    }

    /**
     * Returns the live list, so changes made through it affect this adapter without a notify.
     */
    public ArrayList<Channel> getChannelsList() {
        return channelArrayList;
    }

}
