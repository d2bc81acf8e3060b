/*
 * Shows a universe's channels in a grid, with five columns on tablets and two on phones, and on
 * tap either opens a channel's events screen or changes its favorite state. onCreateView finds the
 * current universe's content. It then either filters the channels already loaded by category name,
 * or waits for the channel list and requests each channel's current program. setCurrentPrograms
 * takes that Programs result, attaches programs to channels, builds the adapter, hides the loader
 * and passes the list to the playing manager. The poll handler is cleared when the view is
 * destroyed.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.interactors.ChannelsListInteractor;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivity;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivityTablets;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.ChannelsGridAdapter;
import il.net.sysazo.sharedvod.ui.adapters.SupportRTLGridLayoutManager;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;

public class AllChannelsGridFragment extends Fragment implements ChannelsGridAdapter.ChannelsGridAdapterListener {

    private SupportRTLGridLayoutManager mLayoutManager;

    // data objects
    private UniverseContent universeContent;
    private String universeId;
    /**
     * Set when a current-program request is sent and cleared in setCurrentPrograms, so the poll
     * does not send a second request while one is pending.
     */
    private boolean isFetchingData = false;
    /**
     * Kept so onDestroyView can remove pending poll callbacks. It stays null when the channels
     * were already loaded at creation.
     */
    private Handler pollHandler;

    // UI elements
    private RecyclerView recyclerView;
    private ChannelsGridAdapter channelsGridAdapter;
    private ProgressBar progressBar;
    /**
     * Category to show, set through setFilterName. An empty name means all channels.
     */
    private String filterName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.all_channels_grid_fragment_layout, container, false);
        // Setting fragment current tag
        MainActivity.getInstance().linearFragment.setCurrentFragmentTag("all_channels_grid_fragment");

        // Init ui
        setUpUiElements(rootView);

        // Init universe content
        initUniverseContent();

        // check if is needed to show category
        if (getArguments() != null) {
            // A non-empty name filters the channels already in memory and hides the loader at
            // once, with no network request. An empty name loads all channels with their current
            // programs. Without arguments neither branch runs, so the grid stays empty and nothing
            // is requested.
            if (!filterName.isEmpty()) {
                filterChannelList(filterName);
                progressBar.setVisibility(View.GONE);
                MainActivity.setCategoryName(true, filterName);
            } else {
                MainActivity.setCategoryName(true, ContentHelperUtils.getTranslationByKey("all"));
                initFragmentWithUniverseContent();
            }
        }
        return rootView;
    }

    /**
     * Picks the content whose id equals the universe id on top of the universe stack. If several
     * match, the last one wins. If none match, universeContent keeps its previous value, which is
     * null on first use.
     */
    private void initUniverseContent() {
        universeId = AppController.getUniversalsStackManager().getUNIVERSE_ID();
        // setting the last subCategory universe
        for (UniverseContent universeContent : ApplicationContent.getInstance().getUniverseContentArrayList()) {
            if (universeContent.getUniverseId().equals(universeId)) {
                this.universeContent = universeContent;
            }
        }

    }

    /**
     * If the channel list is not there yet, the list is checked every 100 ms on the creating
     * thread's looper until it appears, and then current programs are requested once. Otherwise
     * they are requested right away. In both cases the loader stays visible until
     * setCurrentPrograms hides it.
     */
    private void initFragmentWithUniverseContent() {
        if (universeContent.getChannels() == null || universeContent.getChannels().getChannelArrayList() == null) {
            // Show loader
            progressBar.setVisibility(View.VISIBLE);

            // Poll until the channels are available
            final Handler handler = new Handler();
            pollHandler = handler;
            final Runnable pollChannels = new Runnable() {
                @Override
                public void run() {
                    if (universeContent.getChannels() == null || universeContent.getChannels().getChannelArrayList() == null) {
                        // Reschedules itself. The loop stops only when the list appears or
                        // onDestroyView removes the callbacks.
                        handler.postDelayed(this, 100L);
                    } else {
                        if (!isFetchingData) {
                            isFetchingData = true;
                            fetchData();
                        }
                    }
                }
            };
            handler.postDelayed(pollChannels, 100L);
        } else {

            // Show loader
            progressBar.setVisibility(View.VISIBLE);
            isFetchingData = true;
            fetchData();
        }
    }

    private void initChannelsList() {
        ArrayList<Channel> list = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            Channel channel = new Channel();
            channel.getChannelEditorial().setId(String.valueOf(i));
            if (i == 6) {
                channel.getChannelEditorial().setTitle("תוכנית נבחרת");
            } else {
                channel.getChannelEditorial().setTitle("שם תוכנית נוכחית");
            }

            list.add(channel);
            Channels channels = new Channels();
            channels.setTotalRecords(i);
            channels.setVersion(1514843543l);
            channels.setChannelArrayList(list);
            universeContent.setChannels(channels);

            // setting all the universeContents with same universe id
            for (UniverseContent universeContent : ApplicationContent.getInstance().getUniverseContentArrayList()) {
                if (universeContent.getUniverseId().equals(universeId)) {
                    universeContent.setChannels(channels);
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Removes every pending poll callback, so the runnable does not keep rescheduling after
        // the view is gone.
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    private void setUpUiElements(View rootView) {

        progressBar = rootView.findViewById(R.id.all_channels_fragment_progress_bar);

        recyclerView = rootView.findViewById(R.id.all_channels_fragment_recycler_view);
        recyclerView.setHasFixedSize(true);

        // use a grid layout manager
        if (Utils.isTablet(getActivity())) {
            mLayoutManager = new SupportRTLGridLayoutManager(getActivity(), 5);
        } else {
            mLayoutManager = new SupportRTLGridLayoutManager(getActivity(), 2);
        }

        recyclerView.setLayoutManager(mLayoutManager);

        MainActivity.getInstance().toggleLinearMenuButton(false);
        if (AppController.getFlavoreName().equals("next")){
            MainActivity.getInstance().toggleEpgLinearMenu(false);
        }
    }

    /**
     * A new adapter replaces the old one on every call, so each filter or program update rebuilds
     * the whole grid.
     */
    private void setChannelsGridAdapter(ArrayList<Channel> channelArrayList) {
        channelsGridAdapter = new ChannelsGridAdapter(getActivity(), channelArrayList, this, recyclerView);
        recyclerView.setAdapter(channelsGridAdapter);
    }

    private void fetchData() {
        // Sends every channel number of this universe with the current-program metadata. Nothing
        // is returned here, and setCurrentPrograms is the method that takes a Programs result and
        // clears isFetchingData.
        String[] channelNumbers = ContentHelperUtils.buildChannelNumbersStringArray(universeContent.getChannels());
        UniverseData.Metadata metadata = ContentHelperUtils.getCurrnetProgramMetadata();
        AppController.getMetaDataManager().serviceActionGetAllChannelsCurrentProgramsForMetaData(metadata, channelNumbers, "");
    }



    @Override
    public void onChannelItemClick(Channel channel) {
        // Both screens receive the channel's editorial id under "clicked_channel". Only the
        // activity class depends on tablet or phone.
        if (Utils.isTablet(getActivity())) {
            Intent intent = new Intent(getActivity(), ChannelEventsActivityTablets.class);
            intent.putExtra("clicked_channel", channel.getChannelEditorial().getId());
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), ChannelEventsActivity.class);
            intent.putExtra("clicked_channel", channel.getChannelEditorial().getId());
            startActivity(intent);
        }
    }

    @Override
    public void onChannelFavoriteButtonClicked(Channel channel, boolean isChecked, ImageButton channelFavoriteButton) {
        // For a logged-in user, isChecked false adds the channel to favorites under the BTV
        // universe id from the general declaration, and true deletes it by its technical id. A
        // user who is not logged in goes through the manager's toggle, which also receives the
        // button.
        if (AppController.getIsLoggedIn()) {
            if (!isChecked) {
                AppController.getFavoritesManager().serviceActionAddFavoriteChannel(channel, GeneralDeclaration.getInstance().getData().getGdParameters().getBtvUniverseId(), universeContent.getUniverseName());
            } else {
                AppController.getFavoritesManager().serviceActionDeleteFavorite(channel.getTechnical().getId(), null);
            }
        } else {
            AppController.getFavoritesManager().serviceActionToggleFavoriteChannel(channel, isChecked, channelFavoriteButton);
        }
    }

    /**
     * Gives each channel the first program whose zap number equals the channel's TV channel number
     * as text. For example, channel 12 takes the first program with zap number "12". A channel
     * with no match keeps whatever current program it had before.
     */
    public void setCurrentPrograms(Programs programs) {
        isFetchingData = false;
        for (Channel channel : universeContent.getChannels().getChannelArrayList()) {
            for (Program program : programs.getProgramArrayList()) {
                if (program.getZapNumber().equals(String.valueOf(channel.getChannelEditorial().getTvChannel()))) {
                    channel.setCurrentProgram(program);
                    break;
                }
            }
        }
        setChannelsGridAdapter(universeContent.getChannels().getChannelArrayList());
        // Hide loader
        progressBar.setVisibility(View.GONE);

        // The playing manager gets the full channel list of the universe, not a filtered one.
        AppController.getPlayingManager().setChannelsListInteractor( new ChannelsListInteractor(universeContent.getChannels().getChannelArrayList()));
    }

    /**
     * Null until the first adapter is built.
     */
    public ChannelsGridAdapter getChannelsGridAdapter() {
        return channelsGridAdapter;
    }

    /**
     * Returns without touching the grid when no channel list is loaded yet.
     */
    public void filterChannelList(String categoryName) {
        ArrayList<Channel> channelsListFilter = new ArrayList<>();
        if (universeContent.getChannels() == null || universeContent.getChannels().getChannelArrayList() == null) {
            return;
        }

        for (Channel channel : universeContent.getChannels().getChannelArrayList()) {
            // Under the tricom flavor, 1 is passed to extractFilter, and under any other flavor 0
            // is passed. The match is exact and case-sensitive.
            if (channel.extractFilter(AppController.getFlavoreName().equals("tricom") ? 1 : 0).equals(categoryName)) {
                channelsListFilter.add(channel);
            }
        }

        // An empty result still replaces the adapter, which leaves an empty grid.
        setChannelsGridAdapter(channelsListFilter);
    }

    /**
     * Must be called before the view is created, because onCreateView reads filterName whenever
     * arguments are present.
     */
    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }
}
