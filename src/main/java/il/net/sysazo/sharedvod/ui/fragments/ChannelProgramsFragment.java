/*
 * Shows the program schedule of one channel as a page of its host. The host calls setChannelInfo
 * first, then setChannelPrograms, which replaces the channel's program list and builds the
 * adapter. If no programs arrive, a "no current program" message is shown instead. Within the
 * list, the second entry is marked as the current program and drawn expanded. On resume a progress
 * bar appears while there is neither an adapter nor the message. A click reported by the adapter
 * scrolls the list to that program.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Programs;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivity;
import il.net.sysazo.sharedvod.ui.adapters.ChannelProgramsFragmentAdapter;

/**
 * program of each channel
 *
 */

public class ChannelProgramsFragment extends android.support.v4.app.Fragment implements ChannelProgramsFragmentAdapter.ChannelProgramsFragmentAdapterListener{

    private RecyclerView recyclerView;
    private int counter = 0;
    private ChannelProgramsFragmentAdapter fragmentAdapter;
    private TextView noBroadCastMessageTv;
    private ProgressBar progressBar;
    private int fragmentPosition = 0;
    private float scale = 0;
    private LinearLayoutManager llm;
    /**
     * channel of program
     */
    private Channel channel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page starts out flagged as not visible to the user.
        setUserVisibleHint(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The spinner is shown only while waiting, meaning no adapter has been built and the empty
        // message is not visible.
        if (fragmentAdapter == null && noBroadCastMessageTv.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.channel_programs_fragment_layout, container, false);
        setUpUiElements(v);
        return v;
    }

    /**
     * The layout manager is kept in llm so that onProgramClicked can scroll with it.
     */
    private void setUpUiElements(View v){
        recyclerView = (RecyclerView) v.findViewById(R.id.channel_programs_fragment_recycler_view);
        recyclerView.setHasFixedSize(true);
        llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        progressBar = (ProgressBar) v.findViewById(R.id.channel_programs_fragment_progress_bar);
        noBroadCastMessageTv = (TextView) v.findViewById(R.id.channel_programs_fragment_no_broadcast_message_tv);
        // The message text comes from the translation table under the key "no_current_program".
        noBroadCastMessageTv.setText(ContentHelperUtils.getTranslationByKey("no_current_program"));
    }


    public Channel getChannel() {
        return channel;
    }

    public void setChannelPrograms(Programs programs) {
        // A null result, a missing list or an empty list all lead to the message rather than the
        // adapter.
        if (programs == null || programs.getProgramArrayList() == null || programs.getProgramArrayList().size() <= 0) {
            showNoLinearBroadCastMessage();
        } else {
            // The channel must already be set by setChannelInfo. Its old list is emptied before
            // its reference is swapped for the new one.
            if (channel.getProgramArrayList().size() > 0)
                channel.getProgramArrayList().clear();
            channel.setProgramArrayList(programs.getProgramArrayList());
            setProgramsAdapter();
        }
    }

    /**
     * pos becomes fragmentPosition, which is passed on to the adapter.
     */
    public void setChannelInfo(Channel channel,int pos){
        this.channel = channel;
        fragmentPosition = pos;
    }

    public int getFragmentPosition() {
        return fragmentPosition;
    }


    public void setProgramsAdapter() {
        if (channel != null && channel.getProgramArrayList() != null && channel.getProgramArrayList().size() > 0) {
            // Index 1 is treated as the current program. With five programs, the item at index 1
            // gets the current layout and is expanded, while a single program is left unmarked.
            if(channel.getProgramArrayList().size() > 1 && channel.getProgramArrayList().get(1) != null) {
                channel.getProgramArrayList().get(1).setLayoutInfo(UIConstants.VIEW_HOLDERS_VIEW_TYPES_CHANNEL_CURRENT_Program);
                channel.getProgramArrayList().get(1).setExpandedView(true);
            }
            // Before onCreateView the list view is null, so the adapter is not built yet and the
            // program data simply stays on the channel.
            if(recyclerView != null){
                fragmentAdapter = new ChannelProgramsFragmentAdapter(getActivity(),channel, recyclerView,fragmentPosition);
                recyclerView.setAdapter(fragmentAdapter);
                fragmentAdapter.setChannelProgramsFragmentAdapterListener(this);

                noBroadCastMessageTv.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The position and scale are put into the arguments bundle under "pos" and "scale", and
     * Fragment.instantiate creates the fragment with those arguments.
     */
    public static android.support.v4.app.Fragment newInstance(ChannelEventsActivity context, int pos, float scale) {
        Bundle b = new Bundle();
        b.putInt("pos", pos);
        b.putFloat("scale", scale);
        return android.support.v4.app.Fragment.instantiate(context, ChannelProgramsFragment.class.getName(), b);
    }

    public void showNoLinearBroadCastMessage() {
        // Until the view exists these widgets are null, so the call does nothing.
        if (progressBar == null || noBroadCastMessageTv == null)
            return;
        progressBar.setVisibility(View.GONE);
        noBroadCastMessageTv.setVisibility(View.VISIBLE);
    }

    public ChannelProgramsFragmentAdapter getFragmentAdapter() {
        return fragmentAdapter;
    }

    @Override
    public void onProgramClicked(int position) {
        if(llm != null){
            // This places the clicked program 40 pixels below the top edge of the list.
            llm.scrollToPositionWithOffset(position, 40);
        }
    }
}
