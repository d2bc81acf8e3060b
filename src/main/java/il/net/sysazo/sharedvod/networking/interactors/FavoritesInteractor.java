package il.net.sysazo.sharedvod.networking.interactors;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.FavouriteBody;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.velriza.tricom.networking.Pojo.UsersDefaultData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.network_managers.FavoritesNetworkManager;
import il.net.beldelix.GeneralDeclaration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's favourites in the head-end's user activity vault: each entry names one node (series),
 * editorial (movie, isasset "1") or channel (isbtv "1", by its technical id) with the universe it
 * was added from. The calls are blocking; FavoritesManager runs them on MetaDataService's thread.
 */
public class FavoritesInteractor {

    /**
     * The owner of the interactor. The results go back as return values; the UI hears of them
     * through MetaDataService's broadcasts.
     */
    public interface FavoritesInteractorListener {
    }

    private FavoritesInteractorListener listener;

    public FavoritesInteractor(FavoritesInteractorListener listener) {
        this.listener = listener;
        FavoritesNetworkManager.init();
    }

    /**
     * Fetches the nodes and editorials the entries name (channels are not fetched; the channel
     * screens match them against the channel list) through the user's UAV request templates, and
     * returns them in the order of the entries, each with the universe id of its entry.
     */
    public ArrayList<BaseObject> getFavorites(ArrayList<FavouriteBody> list) throws IOException {
        ArrayList<BaseObject> favorites = new ArrayList<>();
        UsersDefaultData defaultUsersData = UserLoginData.getUser().getDefaultUsersData();
        if (list == null || list.isEmpty() || defaultUsersData == null || defaultUsersData.getData() == null
                || defaultUsersData.getData().getClient() == null) {
            return favorites;
        }

        ArrayList<String> nodeIds = new ArrayList<>();
        ArrayList<String> editorialIds = new ArrayList<>();
        for (FavouriteBody favourite : list) {
            FavouriteBody.Metadata metadata = favourite.getMetadata();
            if (metadata == null || metadata.getId() == null || "1".equals(metadata.getIsbtv())) {
                continue;
            }
            if ("1".equals(metadata.getIsasset())) {
                editorialIds.add(metadata.getId());
            } else {
                nodeIds.add(metadata.getId());
            }
        }

        HashMap<String, Node> nodes = new HashMap<>();
        if (!nodeIds.isEmpty()) {
            Nodes nodeList = FavoritesNetworkManager.getFavoriteNodes(fillTemplate(defaultUsersData.getData().getClient().getUAVRequestNode(), nodeIds));
            if (nodeList != null && nodeList.getNodes() != null) {
                for (Node node : nodeList.getNodes()) {
                    nodes.put(node.getId(), node);
                }
            }
        }
        HashMap<String, Editorial> editorials = new HashMap<>();
        if (!editorialIds.isEmpty()) {
            Editorials editorialList = FavoritesNetworkManager.getFavoriteEditorials(fillTemplate(defaultUsersData.getData().getClient().getUAVRequestEditorials(), editorialIds));
            if (editorialList != null && editorialList.getEditorials() != null) {
                for (Editorial editorial : editorialList.getEditorials()) {
                    editorials.put(editorial.getId(), editorial);
                }
            }
        }

        for (FavouriteBody favourite : list) {
            FavouriteBody.Metadata metadata = favourite.getMetadata();
            if (metadata == null || metadata.getId() == null || "1".equals(metadata.getIsbtv())) {
                continue;
            }
            BaseObject item;
            if ("1".equals(metadata.getIsasset())) {
                Editorial editorial = editorials.remove(metadata.getId());
                if (editorial != null && metadata.getParentNodeId() != null) {
                    editorial.setParent_id(metadata.getParentNodeId());
                }
                item = editorial;
            } else {
                item = nodes.remove(metadata.getId());
            }
            if (item != null) {
                item.setUniverseId(metadata.getUniverseID());
                favorites.add(item);
            }
        }
        return favorites;
    }

    public boolean addFavoriteNode(Node node, String universeId, String rippleAction) throws IOException {
        FavouriteBody.Metadata metadata = new FavouriteBody.Metadata(node.getId(), "0",
                AppController.getPlatformID(), AppController.getClientID(), universeId);
        return addFavorite(node.getTitle(), metadata, rippleAction);
    }

    public boolean addFavoriteEditorial(Editorial editorial, String universeId, String rippleAction) throws IOException {
        FavouriteBody.Metadata metadata = new FavouriteBody.Metadata(editorial.getId(), "1",
                AppController.getPlatformID(), AppController.getClientID(), universeId);
        metadata.setParentNodeId(editorial.getParent_id());
        return addFavorite(editorial.getTitle(), metadata, rippleAction);
    }

    public boolean addFavoriteChannel(Channel channel, String universeId, String rippleAction) throws IOException {
        Channel.ChannelEditorial channelEditorial = channel.getChannelEditorial();
        FavouriteBody.Metadata metadata = new FavouriteBody.Metadata(channel.getTechnical().getId(), "0",
                AppController.getPlatformID(), AppController.getClientID(), universeId, "1",
                channelEditorial != null ? String.valueOf(channelEditorial.getTvChannel()) : null);
        return addFavorite(channelEditorial != null ? channelEditorial.getTitle() : channel.getTechnical().getTitle(), metadata, rippleAction);
    }

    /**
     * contentId is the id the entry names (a node, editorial or channel technical id); the entry
     * is deleted by its own id. An id no stored entry names is sent as it is.
     */
    public boolean deleteFavorite(String contentId) throws IOException {
        String favouriteId = contentId;
        ArrayList<FavouriteBody> favourites = ApplicationContent.getInstance().getFavouritesLists();
        if (favourites != null && contentId != null) {
            for (FavouriteBody favourite : favourites) {
                if (favourite.getMetadata() != null && contentId.equals(favourite.getMetadata().getId())
                        && favourite.getId() != null) {
                    favouriteId = favourite.getId();
                    break;
                }
            }
        }
        return FavoritesNetworkManager.deleteFavorite(favouriteId);
    }

    /**
     * Posts a new entry for the current account; rippleAction (the screen it was added from) is
     * its tag.
     */
    private boolean addFavorite(String name, FavouriteBody.Metadata metadata, String rippleAction) throws IOException {
        ArrayList<String> tags = new ArrayList<>();
        if (rippleAction != null && !rippleAction.isEmpty()) {
            tags.add(rippleAction);
        }
        FavouriteBody body = new FavouriteBody(UserLoginData.getUser().getCurrentAccount(), getDeviceId(), name, metadata, tags);
        return FavoritesNetworkManager.addFavorite(body);
    }

    /**
     * The head-end's device uid from the user's context, as bookmarks use, or the Android id.
     */
    private String getDeviceId() {
        UserLoginData user = UserLoginData.getUser();
        if (user.getContextServiceInfo() != null && user.getContextServiceInfo().getResult() != null
                && user.getContextServiceInfo().getResult().getDeviceUid() != null) {
            return user.getContextServiceInfo().getResult().getDeviceUid();
        }
        return AppController.getDeviceId_2();
    }

    /**
     * The node-id placeholder becomes the quoted ids and the unix-time placeholder the current
     * seconds, as for the other UAV requests.
     */
    private String fillTemplate(String template, ArrayList<String> ids) {
        GeneralDeclaration.GdParameters gdParameters = GeneralDeclaration.getInstance().getData().getGdParameters();
        return Utils.fixFavoritesBody(template)
                .replace(gdParameters.getNodeId(), Utils.buildFavoriteChildrenIDsArray(ids))
                .replace(gdParameters.getUnixTime(), String.valueOf(System.currentTimeMillis() / 1000));
    }
}
