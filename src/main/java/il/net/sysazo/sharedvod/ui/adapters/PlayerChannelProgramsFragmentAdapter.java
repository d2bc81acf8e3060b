/*
 * Shows a channel's programs as rows, each with its start time formatted as "HH:mm" and its title.
 * The list is taken from the channel at construction and can be swapped with setList, which
 * refreshes every row. Each row's view type comes from the program's layout info, and every type
 * is built with the same layout and holder class.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderPlayerPagerProgram;

import java.util.ArrayList;

public class PlayerChannelProgramsFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private ArrayList<Program> programArrayList;
    private Channel channel;
    private RecyclerView recyclerView;

    /**
     * The program list is read from the channel once; later changes go through setList.
     * getItemCount needs it to be non-null.
     */
    public PlayerChannelProgramsFragmentAdapter(Activity activity, Channel channel, RecyclerView recyclerView) {
        this.channel = channel;
        this.programArrayList = channel.getProgramArrayList();
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        //Calling the inflater -> creates view holder for the recycler view
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_holder_player_pager_program_layout, parent, false);
        // Every view type gets this same layout and holder class, which lets onBindViewHolder cast
        // without checking.
        viewHolder = new ItemViewHolderPlayerPagerProgram(activity, view, new ItemViewHolderPlayerPagerProgram.MyViewHolderClicks() {
            @Override
            public void onShortClick(View buttonView) {
                recyclerView.getChildLayoutPosition(buttonView);

            }

            @Override
            public void onLongClick(View buttonView) {
            }
        });


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ItemViewHolderPlayerPagerProgram programViewHolder = (ItemViewHolderPlayerPagerProgram) holder;

        // "HH" is the 24-hour hour, so a program starting at 9:05 in the evening shows "21:05".
        programViewHolder.programStartTimeTV.setText(ContentHelperUtils.getDateFromSeconds(programArrayList.get(position).getPeriod().getStart(), "HH:mm"));
        programViewHolder.programNameTv.setText(programArrayList.get(position).getTitle());
    }


    //Gets the size of the arraylist -> size of our list of programs
    @Override
    public int getItemCount() {
        return programArrayList.size();

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public ArrayList<Program> getList() {
        return programArrayList;
    }

    /**
     * Raw list type: every element must still be a Program, or binding throws ClassCastException.
     * The whole list is then redrawn.
     */
    public void setList(ArrayList programArrayList) {
        this.programArrayList = programArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = programArrayList.get(position).getLayoutInfo();

        return viewType;
    }


}
