/*
 * Keeps one navigation stack per content universe, plus two extra stacks keyed by the downloads
 * and favorites universe constants, and looks them up by comparing universe id strings. Callers
 * ask for a universe's current item, or for a fragment matching a tag and content id. When a stack
 * is empty, a base item (generic, downloads or favorites fragment) is appended first, so it sits
 * at index 0 under later items. The downloads, favorites and search fragments are cached in fields
 * and reused across calls. Other fields only hold values for callers: the selected universe id, a
 * temporary universe id, a pending base object and a current tag.
 */
package il.net.sysazo.sharedvod.managers.universe_stack_manager;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.BaseObjectsList;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.fragments.DownloadsFragment;
import il.net.sysazo.sharedvod.ui.fragments.FavoriteChannelsFragment;
import il.net.sysazo.sharedvod.ui.fragments.FavoritesFragment;
import il.net.sysazo.sharedvod.ui.fragments.FavoritesFragmentNew;
import il.net.sysazo.sharedvod.ui.fragments.SearchFragment;
import il.net.sysazo.sharedvod.ui.fragments.UniverseGenericFragment;

import java.util.ArrayList;

/**
 * Stack managers are searched linearly on every call, and the first or every manager whose
 * universe id equals the argument is used.
 */
public class UniversalsStackManager {
    private String UNIVERSE_ID = "";
    /**
     * Holds the universes in input order, followed by the downloads manager and then the favorites
     * manager.
     */
    private ArrayList<StackManager> stackManagers;
    /**
     * Container fragment used only on the BTV path, where it holds the VOD favorites fragment and
     * the channel favorites fragment.
     */
    private FavoritesFragment favoritesFragmentContainer;
    private FavoritesFragmentNew favoritesFragment;
    private FavoriteChannelsFragment favoriteChannelsFragment;
    private DownloadsFragment downloadsFragment;
    private String tempUniverseID;
    private BaseObject tempBaseObject;
    private SearchFragment searchFragment;
    private String currentFragmentTag;

    /**
     * Shares the other instance's stackManagers list itself, since the getter returns the field.
     * Cached fragments, temporary values and the current tag are not carried over and start as
     * null.
     */
    public UniversalsStackManager(final UniversalsStackManager managers) {
        stackManagers = managers.getStackManagers();
        setUNIVERSE_ID(managers.getUNIVERSE_ID());
    }

    /**
     * Every manager, including the two added below, starts with an empty FragmentsStack and with
     * its visible flag set to false.
     */
    public UniversalsStackManager(ArrayList<UniverseContent> mUniverse, String universe_id) {
        this.stackManagers = new ArrayList<>();
        /**
         * for each universe create stackManager
         */
        for (UniverseContent universeContent : mUniverse) {
            StackManager mStackManager = new StackManager();
            mStackManager.setUniverseID(universeContent.getUniverseId());
            mStackManager.setUniverseName(universeContent.getUniverseName());
            mStackManager.setUniverseVisible(false);
            mStackManager.setFragmentsStack(new FragmentsStack());
            stackManagers.add(mStackManager);
        }

        // Appended after all content universes, so the downloads manager comes before the
        // favorites manager at the end of the list.
        addDownload2GoStackManager();
        addFavoritesStackManager();

        setUNIVERSE_ID(universe_id);
    }

    private void addDownload2GoStackManager() {
        StackManager mStackManager = new StackManager();
        mStackManager.setUniverseID(String.valueOf(UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID));
        mStackManager.setUniverseName("downloads_fragment");
        mStackManager.setUniverseVisible(false);
        mStackManager.setFragmentsStack(new FragmentsStack());
        stackManagers.add(mStackManager);
    }

    private void addFavoritesStackManager() {
        StackManager mStackManager = new StackManager();
        mStackManager.setUniverseID(String.valueOf(UIConstants.FAVORITES_UNIVERSE_ID));
        mStackManager.setUniverseName("favorites");
        mStackManager.setUniverseVisible(false);
        mStackManager.setFragmentsStack(new FragmentsStack());
        stackManagers.add(mStackManager);
    }

    public ArrayList<StackManager> getStackManagers() {
        return stackManagers;
    }

    public void setStackManagers(ArrayList<StackManager> stackManagers) {
        this.stackManagers = stackManagers;
    }

    /**
     * Returns the first visible item of the universe's stack, or appends and returns a base item
     * if the stack is empty or has no visible item. Returns null if no manager has this id.
     */
    public StackItem getUniverseLastStackItem(String UNIVERSE_ID, boolean isOnStart) {
        StackItem mStackItem = null;
        StackManager mStackManager = null;
        for (StackManager stackManager : stackManagers) {
            if (stackManager.getUniverseID().equals(UNIVERSE_ID)) {
                mStackManager = stackManager;
                // For a favorites stack with exactly one item, the stack is cleared so that the
                // check below builds a new favorites base. Example: [favBase] becomes [],
                // mStackItem stays null, and a new base is appended, giving size 1 again.
                if (shouldGetNewFavoritesBaseFragment(UNIVERSE_ID, stackManager)) {
                    stackManager.getFragmentsStack().getStackItems().clear();
                    break;
                } else {
                    if (stackManager.getFragmentsStack().getStackItems().size() > 0) {
                        for (StackItem stackItem : stackManager.getFragmentsStack().getStackItems()) {
                            if (stackItem.isVisible()) {
                                mStackItem = stackItem;
                                break;
                            }
                        }
                    } else {
                        // An empty stack returns its new base item straight away, skipping the
                        // check below.
                        return getUniverseBaseStackItem(UNIVERSE_ID, stackManager, isOnStart);
                    }
                }
            }
        }

        if (mStackItem == null && mStackManager != null) {
            mStackItem = getUniverseBaseStackItem(UNIVERSE_ID, mStackManager, isOnStart);
        }

        return mStackItem;
    }

    /**
     * The Node or Editorial id becomes the content id. An existing fragment with the same tag and
     * id is reused before a new item is added.
     */
    public Fragment getUniverseFragmentByTag(String UNIVERSE_ID, String tag, BaseObject baseObject, boolean isOnStart) {
        String contentId = "";
        if (baseObject instanceof Node) {
            contentId = ((Node) baseObject).getId();
        } else {
            contentId = ((Editorial) baseObject).getId();
        }
        Fragment mFragment = null;

        for (StackManager stackManager : stackManagers) {
            if (stackManager.getUniverseID().equals(UNIVERSE_ID)) {
                if (stackManager.getFragmentsStack().getStackItems().size() > 0) {
                    // A non-empty stack first tries to reuse a fragment with the same tag and
                    // content id. Only on a miss is a new item pushed.
                    mFragment = stackManager.getFragmentByTagAndID(tag, contentId);
                    if (mFragment == null) {
                        StackItem newStackItem = stackManager.addNewStackItem(UNIVERSE_ID, tag, baseObject, isOnStart);
                        mFragment = newStackItem.getFragment();
                    }
                } else {
                    // On an empty stack the base item is appended first, with isOnStart false, so
                    // the new content item lands above it and the base stays at index 0.
                    getUniverseBaseStackItem(UNIVERSE_ID, stackManager, false);
                    StackItem newStackItem = stackManager.addNewStackItem(UNIVERSE_ID, tag, baseObject, isOnStart);
                    return newStackItem.getFragment();
                }
            }
        }

        // Null when no manager matches the universe id.
        return mFragment;
    }

    /**
     * Same flow as the BaseObject overload, but keyed by a download and passing that download on
     * to the stack manager.
     */
    public Fragment getUniverseFragmentByTag(String UNIVERSE_ID, String tag, SharedVodDownload mSharedVodDownload, boolean isOnStart) {
        // The download id is the content id when matching an existing fragment.
        String contentId = mSharedVodDownload.getId();
        Fragment mFragment = null;

        for (StackManager stackManager : stackManagers) {
            if (stackManager.getUniverseID().equals(UNIVERSE_ID)) {
                if (stackManager.getFragmentsStack().getStackItems().size() > 0) {
                    mFragment = stackManager.getFragmentByTagAndID(tag, contentId);
                    if (mFragment == null) {
                        StackItem newStackItem = stackManager.addNewStackItem(UNIVERSE_ID, tag, mSharedVodDownload, isOnStart);
                        mFragment = newStackItem.getFragment();
                    }
                } else {
                    getUniverseBaseStackItem(UNIVERSE_ID, stackManager, false);
                    StackItem newStackItem = stackManager.addNewStackItem(UNIVERSE_ID, tag, mSharedVodDownload, isOnStart);
                    return newStackItem.getFragment();
                }
            }
        }

        return mFragment;
    }

    /**
     * Delegates to the stack's previous-item lookup. Returns null for an unknown universe or an
     * empty stack.
     */
    public StackItem onBackPressed(String UNIVERSE_ID) {
        for (StackManager stackManager : stackManagers) {
            if (stackManager.getUniverseID().equals(UNIVERSE_ID)) {
                if (stackManager.getFragmentsStack().getStackItems().size() > 0) {
                    return stackManager.getFragmentsStack().getPreviousFragmentInStack();
                }
            }
        }

        return null;
    }

    /**
     * The universe id must match a manager, because the found manager is used without a null
     * check.
     */
    public void addUniverseBaseStackItemAtTopOfStack(String UNIVERSE_ID) {
        StackManager stackManager = null;
        for (StackManager stackManagerIt : stackManagers) {
            if (stackManagerIt.getUniverseID().equals(UNIVERSE_ID)) {
                stackManager = stackManagerIt;
                break;
            }
        }
        // Inserted at index 0 ahead of any existing items. It passes false as the fourth argument,
        // where the base items built below pass true.
        StackItem mStackItem = new StackItem(new UniverseGenericFragment(),
                UNIVERSE_ID, 0, false, "generic_fragment", "generic_fragment");
        // A stack whose item list is null gets a new list before the insert.
        if (stackManager.getFragmentsStack().getStackItems() == null) {
            stackManager.getFragmentsStack().setStackItems(new ArrayList<StackItem>());
        }
        stackManager.getFragmentsStack().getStackItems().add(0, mStackItem);
    }

    /**
     * An unknown universe id is ignored. Position must be between 0 and the current size, as
     * required by ArrayList.add(int, E).
     */
    public void addStackItemAtPosition(String UNIVERSE_ID, String tag, Fragment mFragment, int position) {
        StackManager stackManager = null;
        for (StackManager stackManagerIt : stackManagers) {
            if (stackManagerIt.getUniverseID().equals(UNIVERSE_ID)) {
                stackManager = stackManagerIt;
                break;
            }
        }

        if (stackManager != null) {
            StackItem mStackItem = stackManager.initNewStackItem(UNIVERSE_ID, tag, mFragment);
            stackManager.getFragmentsStack().getStackItems().add(position, mStackItem);
        }
    }

    /**
     * Chooses the base fragment by universe id (favorites, downloads, or generic for any other id)
     * and appends it to the end of the stack.
     */
    private StackItem getUniverseBaseStackItem(String UNIVERSE_ID, StackManager mStackManager, boolean isOnStart) {
        StackItem mStackItem;
        if (UNIVERSE_ID.equals(String.valueOf(UIConstants.FAVORITES_UNIVERSE_ID))) {
            mStackItem = handleNewFavoriteBaseFragment(UNIVERSE_ID, isOnStart);
        } else if (UNIVERSE_ID.equals(String.valueOf(UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID))) {
            mStackItem = handleNewD2GoBaseFragment(UNIVERSE_ID);
        } else {
            mStackItem = new StackItem(new UniverseGenericFragment(),
                    UNIVERSE_ID, 0, true, "generic_fragment", "generic_fragment");
        }
        mStackManager.getFragmentsStack().getStackItems().add(mStackItem);
        return mStackItem;
    }

    private StackItem handleNewD2GoBaseFragment(String UNIVERSE_ID) {
        StackItem mStackItem;
        String downloads_manager_fragment_state = "";
        // The state string passed to DownloadsFragment depends only on whether AppController
        // reports offline mode at the moment of the call.
        if (AppController.isOfflineMode()) {
            downloads_manager_fragment_state =
                    "downloads_manager_fragment_state_no_network";
        } else {
            downloads_manager_fragment_state =
                    "downloads_manager_fragment_state_network_available";
        }
        if (downloadsFragment == null) {
            downloadsFragment = new DownloadsFragment();
        }

        // One DownloadsFragment is reused. Its arguments and download list are replaced only while
        // it is not visible, so a fragment already on screen keeps its current data.
        if (!downloadsFragment.isVisible()) {
            Bundle bundle = new Bundle();
            bundle.putString("downloads_manager_fragment_state", downloads_manager_fragment_state);
            downloadsFragment.setArguments(bundle);
            downloadsFragment.setDownloads(AppController.getDownload2GoManager().getSharedVodDownloads(), null);
        }

        mStackItem = new StackItem(downloadsFragment,
                UNIVERSE_ID, 0, true, "downloads_fragment", "downloads_fragment");
        return mStackItem;
    }

    private StackItem handleNewFavoriteBaseFragment(String UNIVERSE_ID, boolean isOnStart) {
        StackItem mStackItem;
        // Outside BTV, each call replaces the cached favoritesFragment with a new instance. The
        // BTV branch creates its three fragments once and reuses them.
        if (!Utils.isBTV()) {
            favoritesFragment = new FavoritesFragmentNew();
            mStackItem = new StackItem(favoritesFragment,
                    UNIVERSE_ID, 0, true, "favorites", "favorites");
        } else {
            // BTV
            if (favoritesFragmentContainer == null) {
                favoritesFragmentContainer = new FavoritesFragment();
            }
            if (favoriteChannelsFragment == null) {
                favoriteChannelsFragment = new FavoriteChannelsFragment();
            }
            if (favoritesFragment == null) {
                favoritesFragment = new FavoritesFragmentNew();
            }

            // The showVOD argument simply mirrors isOnStart and is rewritten on every call, even
            // when the container is reused.
            if (isOnStart) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("showVOD", true);
                favoritesFragmentContainer.setArguments(bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("showVOD", false);
                favoritesFragmentContainer.setArguments(bundle);
            }

            favoritesFragmentContainer.setVODFragment(favoritesFragment);
            favoritesFragmentContainer.setLinearFragment(favoriteChannelsFragment);
            mStackItem = new StackItem(favoritesFragmentContainer,
                    UNIVERSE_ID, 0, true, "favorites", "favorites");
        }
        return mStackItem;
    }

    /**
     * True only for the favorites universe when its stack holds exactly one item, which is its
     * base. getUniverseLastStackItem uses this to rebuild that base.
     */
    private boolean shouldGetNewFavoritesBaseFragment(String UNIVERSE_ID, StackManager stackManager) {
        if (UNIVERSE_ID.equals(String.valueOf(UIConstants.FAVORITES_UNIVERSE_ID)) && stackManager.getFragmentsStack().getStackItems().size() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Removes the visible item from the stack of UNIVERSE_ID, if the stack holds more than one item
     */
    public void clearUniverseStackLastVisiableItem(String UNIVERSE_ID) {
        for (StackManager stackManager : stackManagers) {
            if (stackManager.getUniverseID().equals(UNIVERSE_ID)) {
                if (stackManager.getFragmentsStack().getStackItems().size() > 1) {
                    StackItem mStackItem = null;
                    for (StackItem stackItem : stackManager.getFragmentsStack().getStackItems()) {
                        if (stackItem.isVisible()) {
                            mStackItem = stackItem;
                            break;
                        }
                    }
                    stackManager.getFragmentsStack().getStackItems().remove(mStackItem);
                    break;
                }
            }
        }
    }

    /**
     * Remove all stacks items until root, but leave root
     */
    public void clearUniverseStackToRoot(String UNIVERSE_ID) {
        for (StackManager stackManager : getStackManagers()) {
            if (stackManager.getUniverseID().equals(UNIVERSE_ID)) {
                if (stackManager.getFragmentsStack() != null) {
                    if (stackManager.getFragmentsStack().getStackItems() != null) {
                        if (stackManager.getFragmentsStack().getStackItems().size() > 0) {
                            if (stackManager.getFragmentsStack().getStackItems().get(0) != null) {
                                // The root is saved before clear(), because clear() empties the
                                // same list that is read here. Example: [base, A, B] becomes
                                // [base].
                                StackItem tempStackItem = stackManager.getFragmentsStack().getStackItems().get(0);
                                stackManager.getFragmentsStack().getStackItems().clear();
                                stackManager.getFragmentsStack().getStackItems().add(tempStackItem);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Delegates to the manager's isFirstInStack check. Returns false for an unknown universe id or
     * an empty stack.
     */
    public boolean isCurrentFragment(String UNIVERSE_ID, String baseTag, String contentId) {
        for (StackManager stackManager : stackManagers) {
            if (stackManager.getUniverseID().equals(UNIVERSE_ID)) {
                if (stackManager.getFragmentsStack().getStackItems().size() > 0) {
                    return stackManager.isFirstInStack(baseTag, contentId);
                }
            }
        }

        return false;
    }

    public String getTempUniverseID() {
        return tempUniverseID;
    }

    public void setTempUniverseID(String tempUniverseID) {
        this.tempUniverseID = tempUniverseID;
    }

    /**
     * Uses the fields set in handleNewFavoriteBaseFragment, with the same isBTV split, so the
     * favorites base item must have been built first.
     */
    public void setFavoritesData(BaseObjectsList baseObjectsList) {
        if (!Utils.isBTV()) {
            favoritesFragment.onFavoritesLoaded(baseObjectsList);
        } else {
            favoritesFragmentContainer.setVODFavoritesData(baseObjectsList);
        }
    }

    /**
     * Creates one SearchFragment lazily and shares it with the listener overload below.
     */
    public SearchFragment getSearchFragment() {
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
        }
        return searchFragment;
    }

    public String getCurrentFragmentTag() {
        return currentFragmentTag;
    }

    public void setCurrentFragmentTag(String currentFragmentTag) {
        this.currentFragmentTag = currentFragmentTag;
    }

    /**
     * Only stores the object. Reading and clearing it are left to callers.
     */
    public void setTempBaseObjectForStartFragmentByContextId(BaseObject tempBaseObject) {
        this.tempBaseObject = tempBaseObject;
    }

    public BaseObject getTempBaseObjectForStartFragmentByContextId() {
        return tempBaseObject;
    }

    /**
     * The listener is attached only when this call creates the fragment. If the fragment already
     * exists, from either overload, the argument is ignored.
     */
    public SearchFragment getSearchFragment(SearchFragment.SearchFragmentDismissListener listener) {
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
            searchFragment.setSearchFragmentDismissListener(listener);
        }
        return searchFragment;
    }

    /**
     * Null until the downloads base item has been built.
     */
    public DownloadsFragment getDownloadsFragment() {
        return downloadsFragment;
    }

    public String getUNIVERSE_ID() {
        return UNIVERSE_ID;
    }

    /**
     * Only stores the id. None of the stack methods read this field; they take the universe id as
     * an argument.
     */
    public void setUNIVERSE_ID(String UNIVERSE_ID) {
        this.UNIVERSE_ID = UNIVERSE_ID;
    }
}
