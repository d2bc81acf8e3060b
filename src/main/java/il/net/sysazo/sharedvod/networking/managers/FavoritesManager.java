/*
 * Sends favorite actions from the UI to a bound metadata service, and runs the add, delete and
 * fetch requests through a favorites interactor. The serviceAction methods forward work to the
 * service set by setServiceBinder, so that binder must be set before any of them runs. The toggle
 * methods take the item's current state and choose between add and delete, and they pick the
 * universe id for an add. When the user is logged out, they hand the action to
 * PostLoginActionsManager and ask the listener to show the first login step instead. The add,
 * delete and fetch methods call the interactor directly and turn an IOException into false or an
 * empty list.
 */
package il.net.sysazo.sharedvod.networking.managers;

import android.widget.ImageButton;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.FavouriteBody;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.networking.interactors.FavoritesInteractor;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.beldelix.GeneralDeclaration;

import java.io.IOException;
import java.util.ArrayList;

public class FavoritesManager implements FavoritesInteractor.FavoritesInteractorListener {

    public interface FavoritesManagerListener {
        void showFirstStepLogin();
    }

    private FavoritesInteractor favoritesInteractor;
    private MetaDataService.IFetchMetaDataService serviceMethods;
    /**
     * Set by deleteFavorite before its request is sent, so it keeps the id even when that delete
     * fails or throws; null until the first delete.
     */
    private String removedItemId;
    /**
     * Used only when a toggle runs while logged out, so it must be set before then or that call
     * throws a NullPointerException.
     */
    private FavoritesManagerListener favorites_callback;

    public FavoritesManager() {
        // The interactor gets this manager as its listener.
        this.favoritesInteractor = new FavoritesInteractor(this);
    }

    public void setServiceBinder(MetaDataService.IFetchMetaDataService serviceMethods) {
        this.serviceMethods = serviceMethods;
    }
    public void setFavoritesManagerListener(FavoritesManagerListener favorites_callback) {
        this.favorites_callback = favorites_callback;
    }

    public void serviceActionGetFavorites() {
        // serviceMethods is null until setServiceBinder runs, and calling this earlier throws a
        // NullPointerException.
        this.serviceMethods.getFavorites();
    }

    /**
     * isFavorite is the current state: true deletes the favorite and false adds it.
     * The icon is switched before the request is sent, so it shows the new state even if the
     * request later fails.
     */
    public void serviceActionToggleFavoriteNode(Node node, boolean isFavorite, ImageButton favorites_button) {
        if (AppController.getIsLoggedIn()) {
            toggleFavoriteIcon(isFavorite, favorites_button);
            if (!isFavorite) {
                String universeId;

                // in universe 600 the item's own universe id is used
                if (AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(UIConstants.FAVORITES_UNIVERSE_ID))) {
                    universeId = node.getUniverseId();
                } else {
                    universeId = AppController.getUniversalsStackManager().getUNIVERSE_ID();
                }
                // Every node add sends "series" as the ripple action; editorial adds send "movies"
                // and channel adds send "linearFragment".
                serviceActionAddFavoriteNode(node, universeId, "series");
            } else {
                serviceActionDeleteFavorite(node.getId(), node);
            }
        } else {
            // The node, its current state and the button are handed over unchanged; on this path
            // the icon is not switched and no request is sent.
            PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.ADD_FAVORITE_NODE,node,isFavorite,favorites_button);
            favorites_callback.showFirstStepLogin();
        }

    }

    public void serviceActionToggleFavoriteEditorial(Editorial editorial, boolean isFavorite, ImageButton favorites_button) {
        if (AppController.getIsLoggedIn()) {
            if (!isFavorite) {
                String universeId;
                // in universe 600 the item's own universe id is used
                if (AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(UIConstants.FAVORITES_UNIVERSE_ID))) {
                    universeId = editorial.getUniverseId();
                } else {
                    universeId = AppController.getUniversalsStackManager().getUNIVERSE_ID();
                }
                serviceActionAddFavoriteEditorial(editorial, universeId, "movies");
            } else {
                // The editorial object is passed along so the product check in
                // serviceActionDeleteFavorite applies; the boolean it returns is not used here.
                serviceActionDeleteFavorite(editorial.getId(), editorial);
            }

        } else {
            PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.ADD_FAVORITE_EDITORIAL,editorial,isFavorite,favorites_button);
            favorites_callback.showFirstStepLogin();
        }


    }
    public void serviceActionToggleFavoriteChannel(Channel channel, boolean isFavorite, ImageButton favorites_button) {
        if (AppController.getIsLoggedIn()) {
            toggleFavoriteIcon(isFavorite, favorites_button);
            if (!isFavorite) {
                // A channel add always uses the BTV universe id from GeneralDeclaration, whatever
                // universe is current.
                String universeId = GeneralDeclaration.getInstance().getData().getGdParameters().getBtvUniverseId();
                serviceActionAddFavoriteChannel(channel, universeId, "linearFragment");
            } else {
                // The delete uses the technical id, and passing null skips the Editorial product
                // check, because null is never an instance of Editorial.
                serviceActionDeleteFavorite(channel.getTechnical().getId(), null);
            }
        } else {
            PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.ADD_FAVORITE_CHANNEL,channel,isFavorite,favorites_button);
            favorites_callback.showFirstStepLogin();
        }

    }

    public void serviceActionAddFavoriteNode(Node node, String universeId, String rippleAction) {
        this.serviceMethods.addFavoriteNode(node, universeId, rippleAction);
    }
    public void serviceActionAddFavoriteEditorial(Editorial editorial, String universeId, String rippleAction) {
        this.serviceMethods.addFavoriteEditorial(editorial, universeId, rippleAction);
    }
    public void serviceActionAddFavoriteChannel(Channel channel, String universeId, String rippleAction) {
        this.serviceMethods.addFavoriteChannel(channel, universeId, rippleAction);
    }

    /**
     * Returns whether a delete request was sent. Only an Editorial in the flavor named here is
     * gated, by comparing the products of its chosen technical with the user's TVOD products;
     * false means nothing was sent. Any other object, including null, is deleted at once.
     */
    public boolean serviceActionDeleteFavorite(String favoriteId, BaseObject baseObject) {
        if(baseObject instanceof Editorial && AppController.getFlavoreName().equals("tricom")){
            if(ContentHelperUtils.isCanDeleteTVODAsset(((Editorial) baseObject).getChosenTechnical().getProducts(), UserLoginData.getUser().getTvodProducts())){
                serviceMethods.deleteFavorite(favoriteId);
                return true;
            }
            else {
                return false;
            }
        }else{
            serviceMethods.deleteFavorite(favoriteId);
            return true;
        }

    }

    /**
     * On an IOException this returns an empty list, so the caller cannot tell a failed fetch from
     * having no favorites.
     */
    public ArrayList<BaseObject> getFavorites(ArrayList<FavouriteBody> list) {
        try {
            return this.favoritesInteractor.getFavorites(list);
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * False covers both a refusal from the interactor and an IOException.
     */
    public boolean addFavoriteNode(Node node, String universeId, String rippleAction) {
        try {
            return this.favoritesInteractor.addFavoriteNode(node, universeId, rippleAction);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    public boolean addFavoriteEditorial(Editorial editorial, String universeId, String rippleAction) {
        try {
            return this.favoritesInteractor.addFavoriteEditorial(editorial, universeId, rippleAction);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    public boolean addFavoriteChannel(Channel channel, String universeId, String rippleAction) {
        try {
            return this.favoritesInteractor.addFavoriteChannel(channel, universeId, rippleAction);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    public boolean deleteFavorite(String nodeId) {
        try {
            // The id is recorded before the request, so getRemovedItemId returns it even if the
            // delete fails.
            setRemovedItemId(nodeId);

            return this.favoritesInteractor.deleteFavorite(nodeId);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getRemovedItemId() {
        // Returns "" until a delete has run, never null.
        return removedItemId == null ? "" : removedItemId;
    }

    public void setRemovedItemId(String removedItemId) {
        this.removedItemId = removedItemId;
    }

    /**
     * Draws the state opposite to the current one: isFavorite false shows the favorite icon
     * (true), and isFavorite true shows the non-favorite icon (false).
     */
    private void toggleFavoriteIcon(boolean isFavorite, ImageButton favorites_button) {
        if (!isFavorite) {
                favorites_button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
                favorites_button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }
}
