/*
 * Lists a channel's programs inside a player pager page, waiting for the program list to appear on
 * the Channel object. setChannelInfo must be called before the view is created, because
 * setUpUiElements reads the channel to label the page. Each onResume shows the spinner and
 * restarts a main-thread poll that checks the list every 100 ms; after forty empty checks, about
 * four seconds, it shows a no-broadcast message. onPause cancels the pending poll, and any real
 * scroll of the list asks the host activity to dismiss the pager.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import il.velriza.tricom.networking.Pojo.Channel;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.adapters.PlayerChannelProgramsFragmentAdapter;

public class PlayerChannelProgramsFragment extends Fragment {

    private LinearLayoutManager llm;
    private Channel channel;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Milliseconds waited so far by the poll in setProgramsAdapter; startLoadData resets it to
     * zero.
     */
    private int counter = 0;
    private int fragmentPosition = 0;
    private OnPlayerPagerDismiss callback;
    private PlayerChannelProgramsFragmentAdapter progarmsAdapter;
    private TextView noBroadCastMessageTv;
    private TextView channelNameTv;
    /**
     * Bound to the main looper so the poll runnable can touch views; this one handler both carries
     * the poll and cancels it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUserVisibleHint(false);
        // Throws ClassCastException if the hosting activity does not implement
        // OnPlayerPagerDismiss.
        callback = (OnPlayerPagerDismiss) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // progressBar is set in onCreateView, which runs before onResume.
        progressBar.setVisibility(View.VISIBLE);
        startLoadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any pending poll so it does not run while paused; onResume starts a fresh one.
        handler.removeCallbacksAndMessages(null);
    }

    // callback interface
    public interface OnPlayerPagerDismiss {
        void dismissPlayerPager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.player_channel_programs_fragment_layout, container, false);
        setUpUiElements(view);
        return view;
    }

    private void setUpUiElements(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.player_channel_programs_fragment_programs_recycler_view);
        recyclerView.setHasFixedSize(true);
        llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        progressBar = (ProgressBar) view.findViewById(R.id.player_channel_programs_fragment_progress_bar);
        noBroadCastMessageTv = (TextView) view.findViewById(R.id.player_channel_programs_fragment_no_broadcast_message_tv);
        channelNameTv = (TextView) view.findViewById(R.id.player_channel_programs_fragment_channel_name_tv);
        channelNameTv.setText(" ערוץ "+channel.getChannelEditorial().getTvChannel());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // RecyclerView also reports onScrolled with zero deltas after a layout pass, so
                // only actual scrolling reaches the dismiss call.
                if (dx == 0 && dy == 0) {
                    return;
                }
                llm.findLastCompletelyVisibleItemPosition();
                callback.dismissPlayerPager();
            }

        });
    }

    /**
     * Only stores the values; call this before the view is created, since setUpUiElements
     * dereferences channel.
     */
    public void setChannelInfo(Channel channel, int fragmentPosition) {
        this.channel = channel;
        this.fragmentPosition = fragmentPosition;

    }

    private void setProgramsAdapter() {
        // Clears any earlier poll so repeated calls never run two loops at once.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(channel.getProgramArrayList() != null && channel.getProgramArrayList().size() > 0) {
                    progarmsAdapter = new PlayerChannelProgramsFragmentAdapter(getActivity(),channel,recyclerView);
                    recyclerView.setAdapter(progarmsAdapter);
                    progressBar.setVisibility(View.GONE);
                    noBroadCastMessageTv.setVisibility(View.GONE);

                }
                else {
                    // Each empty check adds 100: the checks that reach 100 through 3900
                    // reschedule, and the fortieth, reaching 4000, gives up and shows the message.
                    counter += 100;
                    if (counter < 4000){
                        handler.postDelayed(this,100);
                    }
                    else {
                        showNoLinearBroadCastMessage();
                    }
                }
            }
        },100);
    }

    private void showNoLinearBroadCastMessage() {
        progressBar.setVisibility(View.GONE);
        noBroadCastMessageTv.setVisibility(View.VISIBLE);
    }

    public void startLoadData() {
        counter = 0;
        setProgramsAdapter();
    }
}
