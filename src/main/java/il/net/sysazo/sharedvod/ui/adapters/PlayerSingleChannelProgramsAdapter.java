/*
 * Adapts one channel's programs for the inner list of a channel row. When given more than three
 * programs, it copies the list and cuts it to a three-program window starting at the channel's
 * current program. That program is found through AppController's playing manager by channel
 * position. It then pads the list with empty Program entries: eight on tablets, one otherwise.
 * Only positions below 3 get a title and a start time bound.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderPlayerSingleChannelProgram;

import java.util.ArrayList;

public class PlayerSingleChannelProgramsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mContext;
    private RecyclerView recyclerView;
    private ArrayList<Program> programsArrayList;

    /**
     * position is the channel's index in the outer channel list. fixList uses the same index into
     * the playing manager's channel list, so the two lists are expected to be in the same order.
     */
    public PlayerSingleChannelProgramsAdapter(Activity context, ArrayList<Program> programsArrayList,
                                              RecyclerView recyclerView, int position) {
        this.mContext = context;
        this.programsArrayList = programsArrayList;
        this.recyclerView = recyclerView;
        // Lists of three or fewer programs are shown as given. Trimming works on a copy, so the
        // channel's own program list is left whole.
        if (programsArrayList != null && programsArrayList.size() > 3) {
            this.programsArrayList = new ArrayList<>(programsArrayList);
            fixList(position);
        }
    }

    /**
     * Keeps the current program and the two following it (or the programs from index 1 when the
     * current one isn't found), then pads the list with empty programs.
     */
    private void fixList(int position) {
        ArrayList<Program> tempList = new ArrayList<>();
        // Trace: a match at i = 0 breaks with index 0, and a match at i = 4 gives 4. With no
        // match, every pass sets 1, so index ends as 1.
        int index = 0;
        for (int i = 0; i < programsArrayList.size(); i++) {
            // A channel with no current program throws here. The exception leaves the constructor
            // and is caught by the outer adapter's bind.
            if (AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList().get(position).getCurrentProgram().getId()
                    .equals(programsArrayList.get(i).getId())) {
                index = i;
                break;
            } else {
                index = 1;
            }
        }
        // Clamps so three programs always fit. With 10 programs and the current one at 9, min(9,
        // 7) = 7, keeping 7, 8 and 9. With 4 programs and no match, min(1, 1) = 1, keeping 1, 2
        // and 3.
        index = Math.min(index, programsArrayList.size() - 3);
        tempList.add(programsArrayList.get(index));
        tempList.add(programsArrayList.get(index + 1));
        tempList.add(programsArrayList.get(index + 2));

        if (Utils.isTablet(mContext)) {
            for (int i = 0; i < 8; i++) {
                tempList.add(new Program());
            }
        } else {
            tempList.add(new Program());
        }
        // Clears the copy made in the constructor, not the channel's own list.
        programsArrayList.clear();
        programsArrayList.addAll(tempList);
        tempList.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_player_single_channel_program, parent, false);
        return new ItemViewHolderPlayerSingleChannelProgram(mContext, view, new ItemViewHolderPlayerSingleChannelProgram.MyViewHolderClicks() {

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
        // In a trimmed list, every position from 3 on is a padding Program, and those rows are
        // left as inflated.
        if (position < 3) {
            ItemViewHolderPlayerSingleChannelProgram itemsViewHolder = (ItemViewHolderPlayerSingleChannelProgram) holder;
            itemsViewHolder.item_title_text_view
                    .setText(programsArrayList.get(position).getTitle());

            // Period start is read as seconds and formatted as 24-hour "HH:mm". A null period
            // throws here, and this adapter does not catch it.
            String timeToString = ContentHelperUtils.getDateFromSeconds(
                    programsArrayList.get(
                            position).getPeriod().getStart(),
                    "HH:mm");
            itemsViewHolder.item_start_time_text_view
                    .setText(timeToString);
        }
    }

    @Override
    public int getItemCount() {
        // Counts padding too, so a trimmed row has 4 items on a phone and 11 on a tablet.
        return programsArrayList.size();
    }
}
