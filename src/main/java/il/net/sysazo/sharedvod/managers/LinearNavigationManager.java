/*
 * Builds the entries of the linear navigation menu and passes taps on them to a listener. The
 * no-argument constructor finds the universe whose id matches the configured btv universe id. Once
 * that universe has channels, it builds a fixed "all" entry, an "epg" entry for flavors other than
 * "next", and one filter entry for each distinct channel filter. If the channels are not there
 * yet, it polls through a Handler until they are. A tap on an ordinary entry makes it the current
 * screen and reports its fragment tag, while a filter entry reports only its filter name.
 */
package il.net.sysazo.sharedvod.managers;

import android.os.Handler;

import il.velriza.tricom.networking.Pojo.Channel;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.ui.LinearNavigationScreen;
import il.net.sysazo.sharedvod.ui.adapters.LinearNavigationMenuAdapter;
import il.net.sysazo.sharedvod.ui.fragments.LinearFragment;

import java.util.ArrayList;

public class LinearNavigationManager implements LinearNavigationMenuAdapter.LinearNavigationMenuAdapterListener {

    /**
     * Stays null until setUpList runs or a constructor or setter supplies a list, so during
     * polling the getter hands back a fresh empty list.
     */
    private ArrayList<LinearNavigationScreen> linearNavigationScreens;
    private LinearNavigationScreen currentScreen;
    /**
     * Distinct filter names, in the order they first appear among the channels.
     */
    private ArrayList<String> tempList;
    /**
     * Starts as an empty UniverseContent so the channel checks still have an object when no
     * universe id matches.
     */
    private UniverseContent btvUniverse;



    /**
     * Only the three-argument constructor and the setter assign this, and the click handler calls
     * it without a null check, so it must be set before any tap arrives.
     */
    private LinearNavigationManagerListener callBack;

    public LinearNavigationManager() {
        initScreenList();
    }

    /**
     * Does not build the screen list; currentScreen and callBack stay null.
     */
    public LinearNavigationManager(ArrayList<LinearNavigationScreen> linearNavigationScreens) {
        super();
        this.linearNavigationScreens = linearNavigationScreens;
    }

    public LinearNavigationManager(ArrayList<LinearNavigationScreen> linearNavigationScreens,
                                   LinearNavigationScreen currentScreen,
                                   LinearNavigationManagerListener callBack) {
        super();
        this.linearNavigationScreens = linearNavigationScreens;
        this.currentScreen = currentScreen;
        this.callBack = callBack;
    }


    public ArrayList<LinearNavigationScreen> getLinearNavigationScreens() {
        if(linearNavigationScreens == null)
            linearNavigationScreens = new ArrayList<LinearNavigationScreen>();

        return linearNavigationScreens;
    }


    public void setLinearNavigationScreens(ArrayList<LinearNavigationScreen> linearNavigationScreens) {
        this.linearNavigationScreens = linearNavigationScreens;
    }

    public LinearNavigationScreen getCurrentScreen() {
        return currentScreen;
    }

    public void setCurrentScreen(LinearNavigationScreen currentScreen) {
        this.currentScreen = currentScreen;
    }

    public LinearNavigationManagerListener getCallBack() {
        return callBack;
    }

    /**
     * A LinearFragment is stored here as the listener, so that class must implement
     * LinearNavigationManagerListener.
     */
    public void setCallBack(LinearFragment callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onLinearNavigationScreenClicked(LinearNavigationScreen selectedScreen) {
        // Filter entries leave currentScreen unchanged.
        if(!selectedScreen.isFilter()) {
            currentScreen = selectedScreen;
            callBack.onLinearNavigationScreenClicked(selectedScreen.getFragmentTag());
        } else {
            callBack.onLinearNavigationFilterClicked(selectedScreen.getFilterName());
        }
    }

    private void initScreenList() {

        tempList = new ArrayList<String>();
        btvUniverse = new UniverseContent();

        // The loop does not break, so if several universes match, the last one wins.
        for(int i = 0; i < ApplicationContent.getInstance().getUniverseContentArrayList().size(); i++) {
            if( ApplicationContent.getInstance().getUniverseContentArrayList().get(i).getUniverseId().
                    equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().
                            getGdParameters().getBtvUniverseId())) {
                btvUniverse = ApplicationContent.getInstance().getUniverseContentArrayList().get(i);

            }
        }

        if (btvUniverse.getChannels() != null && btvUniverse.getChannels().getChannelArrayList() != null
                && btvUniverse.getChannels().getChannelArrayList().size() > 0)
            setUpList();
        else {
            // A Handler built with no Looper binds to the calling thread's Looper, so this
            // constructor must run on a thread that has one.
            final Handler handler = new Handler();

            // poll until the channels of the universe are loaded
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (btvUniverse.getChannels() != null && btvUniverse.getChannels().getChannelArrayList() != null
                            && btvUniverse.getChannels().getChannelArrayList().size() > 0)
                        setUpList();
                    else {
                        handler.postDelayed(this, 500);
                    }
                }
            }, 100);

        }

    }

    private void setUpList() {

        for (Channel chl : btvUniverse.getChannels().getChannelArrayList())
        {
            boolean isExist = false;
            // The "tricom" flavor reads filters at language index 1 and all others at index 0.
            int languageIndex = (AppController.getFlavoreName().equals("tricom" )) ? 1 : 0;

            String filter = chl.extractFilter(languageIndex);
            // Channels whose filter equals the translated "all" label are skipped so they don't
            // repeat the fixed "all" entry.
            if(ContentHelperUtils.getTranslationByKey("all").equals(filter)) continue;

            // A linear scan removes duplicates, so filters A, B, A leave tempList as [A, B].
            for (String a : tempList) {
                if (a.equals(filter))
                    isExist = true;
            }
            if (!isExist)
                tempList.add(filter);

        }


        // A new list replaces any earlier one, so screens set from outside are lost once this
        // runs.
        linearNavigationScreens = new ArrayList<LinearNavigationScreen>();

        linearNavigationScreens.add(new LinearNavigationScreen(0,
                ContentHelperUtils.getTranslationByKey("all"),
                "all_channels_grid_fragment",
                true, R.color.textColor, R.color.redTextColor));

        // The "next" flavor gets no "epg" entry, leaving only id 0 before the filters.
        if(!AppController.getFlavoreName().equals("next"))
            linearNavigationScreens.add(new LinearNavigationScreen(1,
                    ContentHelperUtils.getTranslationByKey("epg"),
                    "shows_listings",
                    false, R.color.textColor, R.color.redTextColor));

        // Filter ids start at 3 whatever fixed entries exist, so filters [A, B] get ids 3 and 4,
        // and id 2 is never used here.
        for (int i = 0; i < tempList.size(); i++) {
            linearNavigationScreens.add(new LinearNavigationScreen(i+3, tempList.get(i),
                    "Filter", false, R.color.textColor, R.color.redTextColor,
                    true, tempList.get(i)));
        }

    }

    public interface LinearNavigationManagerListener {
        public void onLinearNavigationScreenClicked(String screenTag);
        public void onLinearNavigationFilterClicked(String filterTag);
    }
}
