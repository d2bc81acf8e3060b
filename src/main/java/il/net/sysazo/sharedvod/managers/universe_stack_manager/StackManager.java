package il.net.sysazo.sharedvod.managers.universe_stack_manager;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.fragments.AssetsFragment;
import il.net.sysazo.sharedvod.ui.fragments.CarouselsFragment;
import il.net.sysazo.sharedvod.ui.fragments.DownloadsFragment;
import il.net.sysazo.sharedvod.ui.fragments.DownloadsManagerSettingsFragment;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;
import il.net.sysazo.sharedvod.ui.fragments.MoviesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.VodVideoFragment;

import java.util.ArrayList;

/**
 * The back stack of one universe, and the factory that turns a screen tag and its content into
 * the fragment shown for it. A content screen's fragment tag is its tag, "_" and the content id.
 */
public class StackManager {
    private String universeID;
    private String universeName;
    private boolean universeVisible;
    private FragmentsStack fragmentsStack;

    public String getUniverseID() {
        return universeID;
    }

    public void setUniverseID(String universeID) {
        this.universeID = universeID;
    }

    public void setUniverseName(String universeName) {
        this.universeName = universeName;
    }

    public void setUniverseVisible(boolean universeVisible) {
        this.universeVisible = universeVisible;
    }

    public FragmentsStack getFragmentsStack() {
        return fragmentsStack;
    }

    public void setFragmentsStack(FragmentsStack fragmentsStack) {
        this.fragmentsStack = fragmentsStack;
    }

    /**
     * Returns the fragment already stacked for this tag and content id, moved to the top of the
     * stack, or null when there is none.
     */
    public Fragment getFragmentByTagAndID(String tag, String contentId) {
        ArrayList<StackItem> stackItems = fragmentsStack.getStackItems();
        for (StackItem stackItem : stackItems) {
            if (stackItem.getFragmentTag().equals(getFragmentTag(tag, contentId))) {
                stackItems.remove(stackItem);
                stackItems.add(stackItem);
                return stackItem.getFragment();
            }
        }
        return null;
    }

    /**
     * True when the top of the stack is the screen of this tag and content id.
     */
    public boolean isFirstInStack(String tag, String contentId) {
        ArrayList<StackItem> stackItems = fragmentsStack.getStackItems();
        return !stackItems.isEmpty()
                && stackItems.get(stackItems.size() - 1).getFragmentTag().equals(getFragmentTag(tag, contentId));
    }

    /**
     * Builds the screen of this tag for a node or an editorial and puts it on top of the stack.
     * isOnStart is handed to the carousels screen as its refresh flag.
     */
    public StackItem addNewStackItem(String universeID, String tag, BaseObject baseObject, boolean isOnStart) {
        String contentId = baseObject instanceof Node ? ((Node) baseObject).getId() : ((Editorial) baseObject).getId();
        Fragment fragment;
        switch (tag) {
            case "carousels_fragment":
                CarouselsFragment carouselsFragment = new CarouselsFragment();
                carouselsFragment.setData((Node) baseObject, isOnStart);
                fragment = carouselsFragment;
                break;
            case "series":
                SeriesFragment seriesFragment = new SeriesFragment();
                seriesFragment.setData((Node) baseObject, AppController.isRTL());
                fragment = seriesFragment;
                break;
            case "series_grid":
                SeriesGridFragment seriesGridFragment = new SeriesGridFragment();
                seriesGridFragment.setData((Node) baseObject, AppController.isRTL());
                fragment = seriesGridFragment;
                break;
            case "movies_grid":
                MoviesGridFragment moviesGridFragment = new MoviesGridFragment();
                moviesGridFragment.setData((Node) baseObject);
                fragment = moviesGridFragment;
                break;
            case "assets_grid":
                // The caller hands the node to the fragment itself, with its own refresh flag.
                fragment = new AssetsFragment();
                break;
            case "movie":
                Bundle bundle = new Bundle();
                bundle.putParcelable(MoviesGridFragment.MOVIE_ITEM_KEY, (Editorial) baseObject);
                fragment = new MovieFragment();
                fragment.setArguments(bundle);
                break;
            case "video":
                fragment = new VodVideoFragment();
                break;
            default:
                throw new IllegalArgumentException("No screen for tag " + tag);
        }
        return pushStackItem(universeID, tag, contentId, fragment);
    }

    /**
     * Builds a downloads screen: a download folder's children, or the downloads settings.
     */
    public StackItem addNewStackItem(String universeID, String tag, SharedVodDownload download, boolean isOnStart) {
        Fragment fragment;
        switch (tag) {
            case "downloads_fragment":
                DownloadsFragment downloadsFragment = new DownloadsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("downloads_manager_fragment_state", AppController.isOfflineMode()
                        ? "downloads_manager_fragment_state_no_network"
                        : "downloads_manager_fragment_state_network_available");
                downloadsFragment.setArguments(bundle);
                downloadsFragment.setDownloads(download.getChildren() != null
                        ? download.getChildren() : new ArrayList<SharedVodDownload>(), download.getId());
                fragment = downloadsFragment;
                break;
            case "downloads_manager_settings":
                fragment = new DownloadsManagerSettingsFragment();
                break;
            default:
                throw new IllegalArgumentException("No downloads screen for tag " + tag);
        }
        return pushStackItem(universeID, tag, download.getId(), fragment);
    }

    /**
     * Wraps a fragment in a stack item without placing it; the caller inserts it where it wants.
     */
    public StackItem initNewStackItem(String universeID, String tag, Fragment fragment) {
        return new StackItem(fragment, universeID, fragmentsStack.getStackItems().size(), false, tag, tag);
    }

    private StackItem pushStackItem(String universeID, String tag, String contentId, Fragment fragment) {
        ArrayList<StackItem> stackItems = fragmentsStack.getStackItems();
        StackItem stackItem = new StackItem(fragment, universeID, stackItems.size(), true, getFragmentTag(tag, contentId), tag);
        stackItems.add(stackItem);
        return stackItem;
    }

    private static String getFragmentTag(String tag, String contentId) {
        return tag + "_" + contentId;
    }
}
