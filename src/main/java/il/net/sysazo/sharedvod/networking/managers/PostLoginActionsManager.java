/*
 * Remembers one user action that needs a login, together with its data, and runs it once login
 * succeeds. A screen calls one of the setActionToExecuteOnLoginSuccess overloads; each overload
 * stores the action kind plus the objects that action needs and raises the pending flag. Later,
 * executeAction switches on the stored kind, calls the favorites, download or playback code, and
 * lowers the flag. One lazily created shared instance holds all of this state, so a newer pending
 * action overwrites an older one.
 */
package il.net.sysazo.sharedvod.networking.managers;

import android.app.Activity;
import android.widget.ImageButton;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.ProgressUpdatesHandler;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar;

import java.util.ArrayList;

/**
 * Fields set by one overload are not cleared by another. A stale editorial, node or channel can
 * stay in place, but each action only reads the fields its own overload sets.
 */
public class PostLoginActionsManager {

    private ImageButton favoriteButton;
    /**
     * This is the favorite state before the tap. toggleFavoriteIcon uses it to draw the opposite
     * state.
     */
    private boolean isFavorite;

    public enum ACTION_TO_EXECUTE {PLAY_EDITORIAL, ADD_FAVORITE_EDITORIAL, ADD_FAVORITE_NODE, FETCH_FAVORITES, ADD_FAVORITE_CHANNEL, DOWNLOAD_ASSET, NOTHING}

    private Editorial editorial;
    private Node node;
    private Channel channel;
    private ArrayList<Editorial> editorialArrayList;
    /**
     * Tells callers whether a stored action is still waiting. executeAction lowers it whatever the
     * action was.
     */
    private boolean hasActionToExecute = false;
    private RingProgressBar downloadView;
    private ProgressUpdatesHandler.ScreenType screenType;

    /**
     * Created on first use of getInstance and kept for the life of the process, so every screen
     * shares one pending action.
     */
    private static PostLoginActionsManager actionsManager;
    /**
     * Needed only by PLAY_EDITORIAL; executing that action without setting it throws a
     * NullPointerException.
     */
    private PostLoginActionsManagerCallBacks callBacks;
    private Activity activity;
    private boolean showVodFavorites = false;
    private PostLoginActionsManager.ACTION_TO_EXECUTE actionToExecute;

    public RingProgressBar getDownloadView() {
        return downloadView;
    }

    public void setDownloadView(RingProgressBar downloadView) {
        this.downloadView = downloadView;
    }

    /**
     * There is no locking, so this assumes getInstance is called from one thread, normally the
     * main thread.
     */
    public static PostLoginActionsManager getInstance() {
        if (actionsManager == null)
            actionsManager = new PostLoginActionsManager();
        return actionsManager;
    }

    public Editorial getEditorial() {
        return editorial;
    }

    public void setEditorial(Editorial editorial) {
        this.editorial = editorial;
    }

    public Node getNode() {
        return node;
    }

    public void setNode(Node node) {
        this.node = node;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }

    public ArrayList<Editorial> getEditorialArrayList() {
        return editorialArrayList;
    }

    public void setEditorialArrayList(ArrayList<Editorial> editorialArrayList) {
        this.editorialArrayList = editorialArrayList;
    }

    public boolean hasActionToExecute() {
        return hasActionToExecute;
    }

    public void setHasActionToExecute(boolean hasActionToExecute) {
        this.hasActionToExecute = hasActionToExecute;
    }

    public void setCallBacks(PostLoginActionsManagerCallBacks callBacks) {
        this.callBacks = callBacks;
    }

    public ProgressUpdatesHandler.ScreenType getScreenType() {
        return screenType;
    }

    public void setScreenType(ProgressUpdatesHandler.ScreenType screenType) {
        this.screenType = screenType;
    }

    /**
     * Used for PLAY_EDITORIAL. It keeps the selected editorial and its list for the onPlayClick
     * callback.
     */
    public void setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE actionToExecute, Editorial editorial, ArrayList<Editorial> editorialArrayList) {
        setEditorial(editorial);
        setEditorialArrayList(editorialArrayList);
        setHasActionToExecute(true);
        this.actionToExecute = actionToExecute;

    }

    /**
     * These three favorite overloads differ only in which item they store. Each keeps the button
     * so its icon can be flipped when the action runs.
     */
    public void setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE actionToExecute, Editorial editorial, boolean isFavorite, ImageButton favoriteIcon) {
        setEditorial(editorial);
        setHasActionToExecute(true);
        this.actionToExecute = actionToExecute;
        this.isFavorite = isFavorite;
        this.favoriteButton = favoriteIcon;
    }

    public void setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE actionToExecute, Channel channel, boolean isFavorite, ImageButton favoriteIcon) {
        setChannel(channel);
        setHasActionToExecute(true);
        this.actionToExecute = actionToExecute;
        this.isFavorite = isFavorite;
        this.favoriteButton = favoriteIcon;
    }

    public void setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE actionToExecute, Node node, boolean isFavorite, ImageButton favoriteIcon) {
        setNode(node);
        setHasActionToExecute(true);
        this.actionToExecute = actionToExecute;
        this.isFavorite = isFavorite;
        this.favoriteButton = favoriteIcon;
    }

    /**
     * Used for FETCH_FAVORITES. The activity is only used to show a progress dialog and may be
     * null. The showVodFavorites flag is stored here but never read in this class.
     */
    public void setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE actionToExecute, boolean showVodFavorites, Activity activity) {
        setHasActionToExecute(true);
        this.actionToExecute = actionToExecute;
        this.showVodFavorites = showVodFavorites;
        this.activity = activity;

    }

    /**
     * Used for DOWNLOAD_ASSET. It keeps the editorial, the ring view to update and the screen type
     * for the download manager.
     */
    public void setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE actionToExecute, Editorial editorial, RingProgressBar downloadView, ProgressUpdatesHandler.ScreenType screenType) {
        setHasActionToExecute(true);
        this.actionToExecute = actionToExecute;
        setEditorial(editorial);
        setDownloadView(downloadView);
        setScreenType(screenType);
        // executeAction checks the network preference on this activity
        this.activity = MainActivity.getInstance();
    }


    /**
     * actionToExecute must have been set by an overload or by clearActionToExecuteParameters
     * first. A switch on a null enum throws a NullPointerException.
     */
    public void executeAction() {
        switch (actionToExecute) {
            case ADD_FAVORITE_NODE:
                // The icon flips before the request is sent, so the UI shows the new state at
                // once. It does not wait for the favorites call to finish.
                toggleFavoriteIcon(isFavorite, favoriteButton);
                // The last string is a fixed category label passed unchanged to the favorites
                // manager. Each favorite type passes its own label.
                AppController.getFavoritesManager().serviceActionAddFavoriteNode(getNode(), AppController.getUniversalsStackManager().getUNIVERSE_ID(), "series");
                break;
            case ADD_FAVORITE_EDITORIAL:
                toggleFavoriteIcon(isFavorite, favoriteButton);
                AppController.getFavoritesManager().serviceActionAddFavoriteEditorial(getEditorial(), AppController.getUniversalsStackManager().getUNIVERSE_ID(), "movies");
                break;
            case PLAY_EDITORIAL:
                callBacks.onPlayClick(getEditorial(), editorialArrayList);
                break;
            case FETCH_FAVORITES:
                if (activity != null) {
                    Utils.showProgressDialog(activity);
                }
                AppController.getFavoritesManager().serviceActionGetFavorites();
                break;
            case ADD_FAVORITE_CHANNEL:
                toggleFavoriteIcon(isFavorite, favoriteButton);
                AppController.getFavoritesManager().serviceActionAddFavoriteChannel(getChannel(), AppController.getUniversalsStackManager().getUNIVERSE_ID(), "linearFragment");
                break;
            case DOWNLOAD_ASSET:
                // The download starts only if the network-restriction check on the stored activity
                // allows it. Otherwise the ring view goes back to its prepared state, so the
                // button can be tapped again.
                if (AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(activity, false)) {
                    if (activity != null) {
                        Utils.showProgressDialog(activity);
                    }
                    AppController.getDownload2GoManager().initDownload(getEditorial(), getDownloadView(), getScreenType());
                } else {
                    getDownloadView().setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                }
                break;
            case NOTHING:
                break;
            default:
                break;
        }
        // Only the flag is lowered. actionToExecute keeps its value, so a second executeAction
        // call would repeat the action unless clearActionToExecuteParameters runs.
        setHasActionToExecute(false);

    }

    /**
     * A null button is ignored. If the item was not a favorite, the icon becomes the favorite one,
     * and the other way round. For example, isFavorite false selects the icon for true.
     */
    private void toggleFavoriteIcon(boolean isFavorite, final ImageButton favoriteIcon) {
        if (favoriteIcon != null) {
            if (!isFavorite) {
                favoriteIcon.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
            } else {
                favoriteIcon.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
            }
        }
    }

    public void clearActionToExecuteParameters() {
        // This resets only the action kind to NOTHING; the stored editorial, node, channel and
        // views stay referenced.
        actionToExecute = ACTION_TO_EXECUTE.NOTHING;
    }

    public interface PostLoginActionsManagerCallBacks {
        void onPlayClick(Editorial selectedEditorial, ArrayList<Editorial> editorialsList);
    }

}
