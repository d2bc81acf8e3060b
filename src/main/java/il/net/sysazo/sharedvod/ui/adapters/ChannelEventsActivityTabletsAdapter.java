/*
 * Shows one row per channel, each row holding its own nested RecyclerView of that channel's
 * programs. adapterArrayList keeps one ChannelProgramsFragmentAdapter per channel at the same
 * index as the channel, and setProgramsAdapter replaces the entry at a position while keeping that
 * alignment. Binding chooses between the programs list and a no-programs message by the program
 * list's size, and on tablets also loads the channel logo. showProgramsRecycler and showNoPrograms
 * update an already laid-out row directly through the layout manager, reading channels from the
 * playing manager's channels interactor. Program clicks from the nested adapters come back here
 * and switch the shared linear player to full screen.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderChannelEventsActivitySingleChannel;

import java.util.ArrayList;

public class ChannelEventsActivityTabletsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ChannelProgramsFragmentAdapter.ChannelProgramsFragmentAdapterListener {


    private Activity mContext;
    private ArrayList<Channel> channelArrayList;
    private RecyclerView recyclerView;

    private final String NO_PROGRAMS_ID = "NO_PROGRAMS";
    /**
     * Parallel to channelArrayList: index i holds the programs adapter for channel i, which
     * getAdapterAtPosition and setProgramsAdapter rely on.
     */
    private ArrayList<ChannelProgramsFragmentAdapter> adapterArrayList;

    public ChannelEventsActivityTabletsAdapter(Activity context, ArrayList<Channel> channelArrayList, RecyclerView recyclerView) {

        this.mContext = context;
        this.channelArrayList = channelArrayList;
        this.recyclerView = recyclerView;
        this.adapterArrayList = new ArrayList<>();
        initAdaptersList(channelArrayList);


    }


    /**
     * Creates one adapter per channel through the three-argument constructor, without a
     * RecyclerView; setProgramsAdapter later replaces it once a row's programs list is set.
     */
    private void initAdaptersList(ArrayList<Channel> channelArrayList) {

        for (int i = 0; i < channelArrayList.size(); i++) {

            adapterArrayList.add(new ChannelProgramsFragmentAdapter(mContext, channelArrayList.get(i), i));
        }


    }

    /**
     * Only the channels list is swapped; adapterArrayList is not rebuilt and nothing is notified,
     * so the new list must line up with the existing adapters by index.
     */
    public void setData(ArrayList<Channel> channelArrayList) {

        this.channelArrayList = channelArrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_channel_events_activity_single_channel_layout, parent, false);

        return new ItemViewHolderChannelEventsActivitySingleChannel(mContext, itemView, new ItemViewHolderChannelEventsActivitySingleChannel.MyViewHolderClicks() {
            @Override
            public void onShortClick(View v) {

            }

            @Override
            public void onLongClick(View v) {

            }
        });

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final ItemViewHolderChannelEventsActivitySingleChannel itemViewHolder = (ItemViewHolderChannelEventsActivitySingleChannel) holder;
        itemViewHolder.channelName.setText(channelArrayList.get(position).getChannelEditorial().getTitle());


        //If the channel has a list of programs -> re set the recycler view adapter for this channel
        if (channelArrayList.get(position).getProgramArrayList() != null && channelArrayList.get(position).getProgramArrayList().size() > 1) {

            // Only lists of more than one program get here; an empty list and a null or
            // single-item list go to checkChannelProgramsAndInitView, so a channel with exactly
            // one program lands in the last branch and shows the no-programs message.
            itemViewHolder.setIsRecyclable(false);

            setProgramsAdapter(channelArrayList.get(position), itemViewHolder.recyclerView, adapterArrayList.get(position), position);

        }

        //Empty list of programs -> check the channel programs and init the view
        else if (channelArrayList.get(position).getProgramArrayList() != null && channelArrayList.get(position).getProgramArrayList().size() == 0) {

            itemViewHolder.setIsRecyclable(false);
            checkChannelProgramsAndInitView(position, itemViewHolder);

        }

         else {
            itemViewHolder.setIsRecyclable(true);
            checkChannelProgramsAndInitView(position, itemViewHolder);
        }


        // Logos are loaded only on tablets; on phones logoImageView is left untouched.
        if (Utils.isTablet(mContext)) {

            setChannelLogoImage(channelArrayList.get(position), itemViewHolder.logoImageView);
        }



    }

    private void setChannelLogoImage(Channel channel, ImageView logoImageView) {

        String path = PhotoManager.concatenateChannelLogoPath(channel);

        // A missing logo path clears the image view.
        if (path == null || path.isEmpty()) {
            // Clearing cancels any pending load and removes the logo a recycled row may still
            // show.
            GlideApp.with(mContext).clear(logoImageView);
            return;
        }

        GlideApp.with(mContext).load(path).
                transition(DrawableTransitionOptions.withCrossFade()).
                into(logoImageView);

    }

    /**
     * set the programs adapter if the channel has programs and it isn't initialized yet, otherwise show the no programs message.
     */
    private void checkChannelProgramsAndInitView(int position, ItemViewHolderChannelEventsActivitySingleChannel itemViewHolder) {

        // A list of more than one program installs an adapter only if the one at this position is
        // not yet initialized, so an existing programs list is not rebuilt on every bind.
        if (channelArrayList.get(position).getProgramArrayList() != null && channelArrayList.get(position).getProgramArrayList().size() > 1) {
            itemViewHolder.setIsRecyclable(false);

            if (!adapterArrayList.get(position).isInitialized()) {
                setProgramsAdapter(channelArrayList.get(position), itemViewHolder.recyclerView, adapterArrayList.get(position), position);

            }

        } else {

            if (itemViewHolder != null) {
                itemViewHolder.showNoProgramsMessage();
                // Once the channel's programs came (its adapter is initialized) the message shows, not the spinner.
                if (adapterArrayList.get(position).isInitialized()) {
                    itemViewHolder.relativeLayoutContainerOfProgressBar.setVisibility(View.GONE);
                    itemViewHolder.noProgramsMsgTv.setVisibility(View.VISIBLE);
                    itemViewHolder.noProgramsMsgTv.setText(ContentHelperUtils.getTranslationByKey("no_current_program"));
                }
            }

        }


    }

    @Override
    public int getItemCount() {

        return channelArrayList.size();
    }

    public ArrayList<Channel> getChannelsList() {

        return channelArrayList;
    }

    /**
     * set channel program adapter by received list and find the current program by time... decide which program to expand and which to compress.
     */
    private void setProgramsAdapter(Channel cha, RecyclerView rv, ChannelProgramsFragmentAdapter currentAdapter, int position) {

        // Removing here and inserting at position below keeps the list's length and index
        // alignment as long as rv is not null; remove(Object) drops the first entry equal to
        // currentAdapter.
        adapterArrayList.remove(currentAdapter);

        if (cha.getProgramArrayList() != null && cha.getProgramArrayList().size() > 1) {

            // The program current by time gets the current-program layout, is expanded and is
            // stored on the channel; every other program is reset to the plain layout and
            // collapsed, so after this loop exactly one program in the list is expanded.
            int currentProgramPos = ContentHelperUtils.getPositionOfCurrentProgramByTime(cha.getProgramArrayList());

            cha.getProgramArrayList().get(currentProgramPos).setLayoutInfo(UIConstants.VIEW_HOLDERS_VIEW_TYPES_CHANNEL_CURRENT_Program);
            cha.getProgramArrayList().get(currentProgramPos).setExpandedView(true);
            cha.setCurrentProgram(cha.getProgramArrayList().get(currentProgramPos));


            for (int i = 0; i < cha.getProgramArrayList().size(); i++) {

                if (i != currentProgramPos) { // if this is not the current program -> change the layout info and mark the program as not expanded
                    cha.getProgramArrayList().get(i).setLayoutInfo(UIConstants.VIEW_HOLDERS_VIEW_TYPES_CHANNEL_Program);
                    cha.getProgramArrayList().get(i).setExpandedView(false);
                }
            }

            if (rv != null) {

                ChannelProgramsFragmentAdapter adapter = new ChannelProgramsFragmentAdapter(mContext, cha, rv, position);
                this.adapterArrayList.add(position, adapter);
                rv.setAdapter(adapter);
                // Registering this adapter routes program clicks to onProgramClicked.
                adapter.setChannelProgramsFragmentAdapterListener(this);
            }

        } else {

            // With one or no programs no program is marked current, but the adapter is still
            // replaced so the slot at position holds one bound to rv.
            if (rv != null) {


                ChannelProgramsFragmentAdapter adapter = new ChannelProgramsFragmentAdapter(mContext, cha, rv, position);
                this.adapterArrayList.add(position, adapter);
                rv.setAdapter(adapter);
                adapter.setChannelProgramsFragmentAdapterListener(this);
            }
        }
    }

    @Override
    public void onProgramClicked(int position) {

        // The clicked position is not used; any program click switches the shared linear player to
        // full screen.
        AppController.getPlayingManager().getSharedLinearPlayer().clickFullScreenButton();
    }

    /**
     * return the channel adapter at a specific position.
     */
    public ChannelProgramsFragmentAdapter getAdapterAtPosition(int position) {

        // Positions at or past the channel count fall back to the first adapter; for example with
        // 5 channels position 7 returns index 0.
        if (position >= channelArrayList.size()) {

            return adapterArrayList.get(0);
        }

        return adapterArrayList.get(position);


    }

    /**
     * show the recycler view program's adapter associated with the current channel according to its position.
     */
    public void showProgramsRecycler(int position) {

        // findViewByPosition returns null for a row that is not laid out, so position must be a
        // row currently on screen or the next line throws NullPointerException.
        View rowView = recyclerView.getLayoutManager().findViewByPosition(position);

        RecyclerView rv = (RecyclerView) rowView.findViewById(R.id.item_view_holder_channel_events_activity_single_channel_recycler_view);

        // The size check below reads the channel from the playing manager's interactor rather than
        // channelArrayList, so both lists must share positions.
        if (rv != null) {

            //show the programs only if the current channel has a list of programs
            if (AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList().get(position).getProgramArrayList().size() > 1) {
                rv.setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.item_view_holder_channel_events_activity_single_channel_no_programs_msg_tv).setVisibility(View.GONE);
                rowView.findViewById(R.id.relative_layout_container_of_progress_bar).setVisibility(View.GONE);
            } else {
                rv = showNoPrograms(position);
            }

            // The programs adapter is rebuilt in both cases, including the one where
            // showNoPrograms has just hidden the list.
            setProgramsAdapter(AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList().get(position), rv, adapterArrayList.get(position), position);

        }

    }

    /**
     * hides the recycler view program's adapter if the program associated with the channel are not exist.
     */
    public RecyclerView showNoPrograms(int position) {

        View rowView = recyclerView.getLayoutManager().findViewByPosition(position);

        // This local recyclerView hides the field of the same name; it is the row's nested
        // programs list.
        RecyclerView recyclerView = (RecyclerView) rowView.findViewById(R.id.item_view_holder_channel_events_activity_single_channel_recycler_view);
        TextView textView = (TextView) rowView.findViewById(R.id.item_view_holder_channel_events_activity_single_channel_no_programs_msg_tv);

        textView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // Hiding the progress container keeps the spinner from staying over the message.
        rowView.findViewById(R.id.relative_layout_container_of_progress_bar).setVisibility(View.GONE);

        textView.setText(ContentHelperUtils.getTranslationByKey("no_current_program"));

        return recyclerView;
    }
}
