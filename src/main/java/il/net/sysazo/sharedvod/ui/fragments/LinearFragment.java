/*
 * Hosts the linear TV section, swapping a channel grid and a program guide inside its frame as the
 * shared LinearNavigationManager reports screen and filter clicks. onCreateView registers this
 * fragment as the manager's callback and starts on the grid tag; each switch replaces the frame
 * content through the activity's support fragment manager, with a fade and a back stack entry
 * named after the screen tag. currentFragmentTag records the screen last opened, and filterName
 * carries the chosen channel filter from the grid to the guide and into rebuilds on resume.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Programs;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.LinearNavigationManager;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;

public class LinearFragment extends Fragment implements LinearNavigationManager.LinearNavigationManagerListener {

    private FrameLayout frameLayout;

    private LinearNavigationManager linearNavigationManager;
    private AllChannelsGridFragment allChannelsGridFragment;
    private EPGFragment epgFragment;
    private String filterName;
    /**
     * This class itself assigns only "all_channels_grid_fragment" or "shows_listings"; onResume
     * calls equals on it, so it must be non-null by then.
     */
    private String currentFragmentTag;

    private FragmentTransaction transaction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.linear_fragment_layout, container, false);

        setUpUiElements(root);
        initNavigationManager();

        // Starts on the grid screen, set before any resume can read it.
        currentFragmentTag = "all_channels_grid_fragment";
        return root;
    }

    private void initNavigationManager() {
        linearNavigationManager = AppController.getLinearNavigationManager();
        linearNavigationManager.setCallBack(this);
    }

    private void setUpUiElements(View root) {
        frameLayout = (FrameLayout) root.findViewById(R.id.linear_fragment_frame_layout);
    }

    /**
     * Rebuilds the grid with the given filter; a null filter reaches the arguments as null but
     * becomes "" in filterName and setFilterName, e.g. null gives filterChannelList null and
     * filterName "".
     */
    private void setPrimaryLinearFragment(String filterChoose) {
        currentFragmentTag = "all_channels_grid_fragment";
        allChannelsGridFragment = new AllChannelsGridFragment();
        Bundle bundle = new Bundle();
        bundle.putString("filterChannelList", filterChoose);
        allChannelsGridFragment.setArguments(bundle);
        this.filterName = (filterChoose != null) ? filterChoose:"";
        allChannelsGridFragment.setFilterName(filterName);

        // Uses the activity's fragment manager rather than the child one, with the container id
        // from this fragment's layout.
        transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,0,0);
        transaction.replace(R.id.linear_fragment_frame_layout, allChannelsGridFragment);
        transaction.addToBackStack("all_channels_grid_fragment");
        transaction.commit();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears the category name shown by MainActivity when leaving; skipped when detached or
        // hosted by another activity.
        if (getActivity() != null) {
            if (getActivity() instanceof MainActivity)
                MainActivity.setCategoryName(false, "");
        }
    }

    @Override
    public void onLinearNavigationScreenClicked(String screenTag) {
        // Tags matching no case are ignored.
        switch (screenTag) {
            // Opening the grid from navigation drops any active filter, so both the arguments and
            // filterName become "".
            case "all_channels_grid_fragment":
                currentFragmentTag = "all_channels_grid_fragment";
                allChannelsGridFragment = new AllChannelsGridFragment();
                Bundle bundle = new Bundle();
                bundle.putString("filterChannelList", "");
                this.filterName = "";
                allChannelsGridFragment.setArguments(bundle);
                allChannelsGridFragment.setFilterName("");
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,0,0);
                transaction.replace(R.id.linear_fragment_frame_layout, allChannelsGridFragment);
                transaction.addToBackStack("all_channels_grid_fragment");
                transaction.commit();

                break;

            case "shows_listings":

                //populate the channel children
                for (UniverseContent universeContent : ApplicationContent.getInstance().getUniverseContentArrayList()) {
                    if (universeContent.getUniverseId().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId())) {
                        Channels channels = new Channels();
                        channels.setVersion(0L);
                        if (allChannelsGridFragment != null && allChannelsGridFragment.getChannelsGridAdapter() != null
                                && allChannelsGridFragment.getChannelsGridAdapter().getChannelsList() != null) {
                            channels.setTotalRecords(allChannelsGridFragment.getChannelsGridAdapter().getChannelsList().size());
                            channels.setChannelArrayList(allChannelsGridFragment.getChannelsGridAdapter().getChannelsList());
                            universeContent.setChannels(channels);
                        }
                    }
                }

                currentFragmentTag = "shows_listings";
                epgFragment = new EPGFragment();
                Bundle epgBundle = new Bundle();
                // The guide gets the last filter, so a filter chosen on the grid stays in effect
                // there.
                epgBundle.putString("filterChannelList", filterName);
                epgFragment.setArguments(epgBundle);
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,0,0);
                transaction.replace(R.id.linear_fragment_frame_layout, epgFragment);
                transaction.addToBackStack("shows_listings");
                transaction.commit();


                break;

            case "favorite_linear_channels":
                if (MainActivity.getInstance() != null)
                    MainActivity.getInstance().showFavorites(false);
                break;
        }
    }

    @Override
    public void onLinearNavigationFilterClicked(String filter) {
        // Stored first so a later switch to the guide or a rebuild on resume uses it, whichever
        // branch runs below.
        this.filterName = filter;
        if(isAdded() && isVisible()){
            // A visible grid is filtered in place; otherwise a new grid is created with the filter
            // in its arguments.
            if (allChannelsGridFragment != null && allChannelsGridFragment.isAdded() && allChannelsGridFragment.isVisible()) {
                allChannelsGridFragment.filterChannelList(filter);
                allChannelsGridFragment.setFilterName(filter);
            } else {
                currentFragmentTag = "all_channels_grid_fragment";
                allChannelsGridFragment = new AllChannelsGridFragment();
                Bundle bundle = new Bundle();
                bundle.putString("filterChannelList", filter);
                allChannelsGridFragment.setArguments(bundle);
                allChannelsGridFragment.setFilterName(filter);
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,0,0);
                transaction.replace(R.id.linear_fragment_frame_layout, allChannelsGridFragment);
                transaction.addToBackStack("all_channels_grid_fragment");
                transaction.commit();
            }
        } else {
            // When this fragment is not on screen, MainActivity is asked to show the linear
            // section with the filter instead.
            MainActivity.getInstance().showLinearFragment(filter);
        }
    }

    public void setCurrentProgramsToAllChannelsGridFragment(Programs programs) {
        if (allChannelsGridFragment != null)
            allChannelsGridFragment.setCurrentPrograms(programs);
    }

    /**
     * Redraws the grid's channels; does nothing before a grid with an adapter exists.
     */
    public void invalidateViews() {
        if (allChannelsGridFragment != null && allChannelsGridFragment.getChannelsGridAdapter() != null)
            allChannelsGridFragment.getChannelsGridAdapter().notifyDataSetChanged();
    }

    public String getCurrentFragmentTag() {
        return currentFragmentTag;
    }

    public void setCurrentFragmentTag(String currentFragmentTag) {
        this.currentFragmentTag = currentFragmentTag;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Rebuilds the grid only when the current universe id equals the linear universe constant
        // as a string, the guide was not the last screen, the stack manager's tag is one of the
        // three linear tags and arguments were supplied; the rebuild reuses filterName.
        if (AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(UIConstants.LINEAR_UNIVERSE_ID)) && !currentFragmentTag.equals("shows_listings")) {

            if (checkIfCurrentFragmentTagEqualToOneOfTheLinearTags())
                if (getArguments() != null) {
                    setPrimaryLinearFragment(filterName);
                }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private boolean checkIfCurrentFragmentTagEqualToOneOfTheLinearTags() {

        return AppController.getUniversalsStackManager().getCurrentFragmentTag().equals("shows_listings") ||
                AppController.getUniversalsStackManager().getCurrentFragmentTag().equals("all_channels_grid_fragment") ||
                AppController.getUniversalsStackManager().getCurrentFragmentTag().equals("linear_fragment");
    }

    /**
     * Requires the guide to have been opened at least once, since epgFragment is only created by
     * the "shows_listings" case.
     */
    public void setProgrmasEpgFragment(Programs programs, String channelId) {
        epgFragment.setPrograms(programs, channelId);
    }
}
