/*
 * Shows the programmes of one channel as a list of rows with a title and a start time, and
 * forwards taps to a listener. The adapter reads and replaces the program list held on the Channel
 * it was given, so setPrograms changes that channel object itself. On a tap, it finds the channel
 * with the same editorial id in the playing manager's channel list and passes both channels to
 * onProgramClick.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderEpgSingleDayProgram;

import java.util.ArrayList;

public class EpgSingleChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mContext;
    private Channel channel;
    private EpgSingleDayAdapterListener listener;
    private RecyclerView recyclerView;
    private ArrayList<Channel> channelArrayList;

    public EpgSingleChannelAdapter(Activity mContext, Channel channel, EpgSingleDayAdapterListener listener, RecyclerView recyclerView, ArrayList<Channel> channelArrayList) {
        this.mContext = mContext;
        this.channel = channel;
        this.listener = listener;
        this.recyclerView = recyclerView;
        this.channelArrayList = channelArrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemViewHome = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_epg_single_day_program_layout, parent, false);
        return new ItemViewHolderEpgSingleDayProgram(mContext, itemViewHome, new ItemViewHolderEpgSingleDayProgram.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {
                // The row's layout position is used directly as an index into the channel's
                // program list.
                int clickedPosition = recyclerView.getChildLayoutPosition(caller);
                // If no channel in the playing manager's list has the same editorial id, index
                // stays 0 and the first channel of that list is reported.
                int index = 0;
                for (int i = 0; i < AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList().size(); i++) {
                    if (AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList().get(i).getChannelEditorial().getId().equals(channel.getChannelEditorial().getId())) {
                        index = i;
                        break;
                    }
                }

                // A row whose title equals the translation of the no_current_program key does not
                // reach the listener.
                if (!channel.getProgramArrayList().get(clickedPosition).getTitle().equals(ContentHelperUtils.getTranslationByKey("no_current_program")))

                    listener.onProgramClick(channel, clickedPosition, AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList().get(index));
            }

            @Override
            public void onLongClick(View caller) {

            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolderEpgSingleDayProgram itemViewHolder = (ItemViewHolderEpgSingleDayProgram) holder;

        //set program title tv
        if (channel.getProgramArrayList() != null) {
            // A start of -1 leaves the time text empty. Any other start is treated as seconds and
            // formatted as HH:mm.
            itemViewHolder.item_title_text_view.setText(channel.getProgramArrayList().get(position).getTitle());

            //set startTime tv
            itemViewHolder.item_start_time_text_view.setText((channel.getProgramArrayList().get(position).getPeriod().getStart() == -1) ? "" : ContentHelperUtils.getDateFromSeconds(channel.getProgramArrayList().get(position).getPeriod().getStart(), "HH:mm"));

        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the channel's program list, so that list must be set
        // before the RecyclerView lays out its rows.
        return channel.getProgramArrayList().size();
    }

    public void setPrograms(ArrayList<Program> programArrayList) {
        // The list is stored on the shared Channel and every row is redrawn, with no per-item
        // change notice.
        this.channel.setProgramArrayList(programArrayList);
        notifyDataSetChanged();
    }

    public interface EpgSingleDayAdapterListener {

        /**
         * channel is the adapter's own channel, position is the tapped row, and selectedChannel is
         * the entry found in the playing manager's channel list.
         */
        void onProgramClick(Channel channel, int position, Channel selectedChannel);

    }
}
