/*
 * Shows the user's favorite BTV channels in a grid. When logged in, it collects the ids of
 * favorites flagged isbtv "1" and matches them against the BTV universe's channels, polling once a
 * second until that channel list exists. It then shows the matches in reverse order and requests
 * current programs for all universe channels. The public invalidateViews finishes the display: it
 * hides the progress bar and shows the grid or an empty-state message, copying current programs
 * onto the favorites. If no adapter exists yet it restarts the build instead. Favorite toggles
 * from the grid go to the favorites manager.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.interactors.ChannelsListInteractor;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.ui.adapters.FavoriteChannelsGridAdapter;
import il.net.sysazo.sharedvod.ui.adapters.SupportRTLGridLayoutManager;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;
import java.util.Collections;

public class FavoriteChannelsFragment extends Fragment implements FavoriteChannelsGridAdapter.FavoriteChannelsGridAdapterListener {

    private RecyclerView recyclerView;
    private FavoriteChannelsGridAdapter channelsGridAdapter;
    private TextView noFavoritesMassageTv;
    private ProgressBar progressBar;
    private UniverseContent universeContent;
    /**
     * Favorites in display order. Each initChannelsList creates it anew, searchForFavoriteChannels
     * fills it, and setChannelsGridAdapter reverses it in place.
     */
    private ArrayList<Channel> channelArrayList;
    /**
     * Shared by every poll in initChannelsList, so onDestroyView can cancel all pending posts at
     * once.
     */
    private Handler universeContentPollHandler;

    public FavoriteChannelsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.favorite_channels_fragment_layout, container, false);
        setUpUiElements(convertView);
        initUniverseContent();
        initChannelsList();
        return convertView;
    }

    @Override
    public void onDestroyView() {
        if (universeContentPollHandler != null) {
            // Drops every pending poll so none runs after the view is gone.
            universeContentPollHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    private void initUniverseContent() {
        // There is no break, so if several universes carry the BTV universe id, the last one wins.
        // The shared object itself is kept, and it stays null when none match.
        for (UniverseContent universeContentItem : ApplicationContent.getInstance().getUniverseContentArrayList()) {
            if (universeContentItem.getUniverseId().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId())) {
                universeContent = universeContentItem;
            }
        }
    }

    private void initChannelsList() {
        if(AppController.getIsLoggedIn()) {
            progressBar.setVisibility(View.VISIBLE);

            final ArrayList<String> channel_ids = new ArrayList<>();
            channelArrayList = new ArrayList<>();
            if (ApplicationContent.getInstance().getFavouritesLists() != null) {
                for (int i = 0; i < ApplicationContent.getInstance().getFavouritesLists().size(); i++) {
                    // Only favorites whose isbtv flag equals "1" count, and a null flag is
                    // skipped. A null favorites list leaves channel_ids empty, which yields an
                    // empty grid.
                    if (ApplicationContent.getInstance().getFavouritesLists().get(i).getMetadata().getIsbtv() != null &&
                            ApplicationContent.getInstance().getFavouritesLists().get(i).getMetadata().getIsbtv().equals("1")) {
                        channel_ids.add(ApplicationContent.getInstance().getFavouritesLists().get(i).getMetadata().getId());
                    }
                }
            }
            // Make sure universe content was built
            if(universeContent != null && universeContent.getChannels() != null && universeContent.getChannels().getChannelArrayList() != null) {
                searchForFavoriteChannels(channel_ids);
                setChannelsGridAdapter(channelArrayList);
            }else {
                // Wait For The UniverseContent To Initialize
                // One handler for every poll, so onDestroyView removes them all.
                if (universeContentPollHandler == null) {
                    universeContentPollHandler = new Handler();
                }
                final Handler handler = universeContentPollHandler;
                // Rechecks every 1000 ms, retrying the universe lookup first if it had failed. It
                // reposts itself, with no limit, until the channel list exists.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (universeContent == null) {
                            initUniverseContent();
                        }
                        if (universeContent != null && universeContent.getChannels() != null && universeContent.getChannels().getChannelArrayList() != null) {
                            searchForFavoriteChannels(channel_ids);
                            setChannelsGridAdapter(channelArrayList);
                        } else {
                            handler.postDelayed(this, 1000);
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * For each favorite id in order, the first channel whose technical id equals it is appended.
     * Ids with no channel are dropped, repeated ids add the channel again, and an empty id list
     * appends nothing.
     */
    private void searchForFavoriteChannels(ArrayList<String> channelsIDS) {
        if (channelsIDS.size() > 0) {
            ArrayList<Channel> channelsListToUse = null;
            // Prefers the list held by the playing manager's interactor, which
            // setChannelsGridAdapter installs, and falls back to the universe list before one
            // exists.
            if(AppController.getPlayingManager().getChannelsListInteractor() == null) {
                channelsListToUse = universeContent.getChannels().getChannelArrayList();
            }else {
                channelsListToUse = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList();
            }

            for (String id : channelsIDS) {
                for (Channel channel : channelsListToUse) {
                    if (channel.getTechnical().getId().equals(id)) {
                        channelArrayList.add(channel);
                        break;
                    }
                }
            }
        }
    }

    private void setUpUiElements(View convertView) {
        noFavoritesMassageTv = (TextView) convertView.findViewById(R.id.favorites_fragment_no_favorites_massage_tv);
        recyclerView = (RecyclerView) convertView.findViewById(R.id.favorites_channels_fragment_recycler_view);
        recyclerView.setHasFixedSize(true);
        progressBar = (ProgressBar) convertView.findViewById(R.id.favorites_channels_fragment_progress_bar);
        // Five columns on tablets, two on phones.
        SupportRTLGridLayoutManager channelsGridLayoutManager = Utils.isTablet(getActivity()) ? new SupportRTLGridLayoutManager(getActivity(), 5) : new SupportRTLGridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(channelsGridLayoutManager);
    }

    private void setChannelsGridAdapter(ArrayList<Channel> universeChannelsArray) {
        // Keeps the progress bar up and the grid hidden; invalidateViews later reveals the grid or
        // the empty message.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // Reverses in place, and this is channelArrayList itself, so favorites A, B, C show as C,
        // B, A.
        Collections.reverse(universeChannelsArray);
        channelsGridAdapter = new FavoriteChannelsGridAdapter(getActivity(), universeChannelsArray, recyclerView, this);
        recyclerView.setAdapter(channelsGridAdapter);
        // get current programs
        String[] now_channel_parameters = ContentHelperUtils.buildChannelNumbersStringArray(universeContent.getChannels());
        UniverseData.Metadata current_program_meta_data = ContentHelperUtils.getCurrnetProgramMetadata();
        AppController.getMetaDataManager().serviceActionGetAllChannelsCurrentProgramsForMetaData(current_program_meta_data, now_channel_parameters, "");
        AppController.getPlayingManager().setChannelsListInteractor(new ChannelsListInteractor(universeContent.getChannels().getChannelArrayList()));
    }

    @Override
    public void onChannelFavoriteButtonClicked(Channel clickedChannel, boolean isCurrentlyFavorite) {
        // When not yet a favorite, the channel is added under the BTV universe id and this
        // universe's name; otherwise it is deleted by technical id.
        if(!isCurrentlyFavorite) {
            AppController.getFavoritesManager().serviceActionAddFavoriteChannel(clickedChannel, GeneralDeclaration.getInstance().getData().getGdParameters().getBtvUniverseId(), universeContent.getUniverseName());
        }else {
            AppController.getFavoritesManager().serviceActionDeleteFavorite(clickedChannel.getTechnical().getId(), null);
        }
    }

    public void invalidateViews() {
        progressBar.setVisibility(View.GONE);
        // No adapter means the list was never built, for example while polling or when logged out,
        // so the whole build is retried.
        if(channelsGridAdapter != null) {
            if (channelArrayList.isEmpty()) {
                toggleNoFavoritesMessage(true);
            } else {
                // A pending delete only has its flag reset, skipping the program copy and refresh
                // this time.
                if(channelsGridAdapter.getIsNowDelete()) {
                    channelsGridAdapter.setIsNowDelete(false);
                }else {
                    checkForCurrentProgram();
                    channelsGridAdapter.notifyDataSetChanged();
                }

                toggleNoFavoritesMessage(false);
            }
        }else {
            initChannelsList();
        }
    }

    /**
     * Compares every interactor channel with every favorite by tvChannel number and copies the
     * current program to each match. The work grows with the product of both list sizes.
     */
    private void checkForCurrentProgram() {
        ArrayList<Channel> currentProgramsChannels = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList();
        for (int i = 0; i < currentProgramsChannels.size(); i++) {
            for(int j = 0; j < channelArrayList.size(); j++) {
                if(currentProgramsChannels.get(i).getChannelEditorial().getTvChannel() == channelArrayList.get(j).getChannelEditorial().getTvChannel()) {
                    channelArrayList.get(j).setCurrentProgram(currentProgramsChannels.get(i).getCurrentProgram());
                }
            }
        }
    }

    private void toggleNoFavoritesMessage(boolean show) {
        if(show) {
            noFavoritesMassageTv.setVisibility(View.VISIBLE);
            // The "tricom" flavor shows the Favorite_Empty text; other flavors show
            // Favorite_Empty_Linear.
            if (AppController.getFlavoreName().equals("tricom")) {
                noFavoritesMassageTv.setText(ContentHelperUtils.getTranslationByKey("Favorite_Empty"));
            } else {
                noFavoritesMassageTv.setText(ContentHelperUtils.getTranslationByKey("Favorite_Empty_Linear"));
            }
            recyclerView.setVisibility(View.GONE);
        }else {
            noFavoritesMassageTv.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
