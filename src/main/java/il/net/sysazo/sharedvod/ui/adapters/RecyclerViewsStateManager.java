package il.net.sysazo.sharedvod.ui.adapters;

import java.util.ArrayList;

/**
 * Single shared store of saved list states per screen, looked up by fragment tag and universe
 * id. The store lives in static fields, so it outlives any single screen.
 */
public class RecyclerViewsStateManager {

    private static ArrayList<ScreenListInfo> screenListInfos;
    private static RecyclerViewsStateManager recyclerViewsStateManager;


    public static RecyclerViewsStateManager getInstance() {

        // The backing list is created on the first getInstance call, which the lookup methods rely
        // on.
        if (screenListInfos == null) {
            screenListInfos = new ArrayList<>();
        }

        if (recyclerViewsStateManager == null) {
            recyclerViewsStateManager = new RecyclerViewsStateManager();
        }

        return recyclerViewsStateManager;

    }


    public ArrayList<ScreenListInfo> getScreenListInfos() {
        return screenListInfos;
    }

    public void setScreenListInfos(ArrayList<ScreenListInfo> screenListInfos) {
        RecyclerViewsStateManager.screenListInfos = screenListInfos;
    }

    /**
     * Returns the first entry whose tag and universe both match, or null when none does. Both
     * arguments must be non-null, since equals is called on them.
     */
    public ScreenListInfo getFragmentScreenListInfo(String fragmentTag, String universeId) {


        for (ScreenListInfo screenListInfo : screenListInfos) {
            if (fragmentTag.equals(screenListInfo.getFragmentTag()) && universeId.equals(screenListInfo.getUniverseId())) {
                return screenListInfo;
            }
        }

        return null;

    }
}
