/*
 * Wraps the favorites endpoints: it fetches favorite nodes and editorials from a given URL, adds a
 * favorite and deletes one by ID. init must run first to create the shared FavoritesApi. Every
 * call sends the current user's Dorsafen token and blocks on execute(), so callers must run it off
 * the main thread.
 */
package il.net.sysazo.sharedvod.networking.network_managers;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.FavouriteBody;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.velriza.tricom.networking.Pojo.ResponseInfo;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.helpers.BodyToObjectConverter;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interfaces.FavoritesApi;
import il.net.beldelix.ApplicationUrls;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class FavoritesNetworkManager {
    /**
     * Null until init runs.
     */
    private static FavoritesApi favoritesApi;

    public static void init() {
        favoritesApi = NetworkService.getFavoritesApi(ApplicationUrls.DORSAFEN_BASE_URL);
    }

    public static Nodes getFavoriteNodes(String url) throws IOException {
        String jsonBody = MetaDataNetworkManager.readBody(favoritesApi.getFavoriteNodes(url,UserLoginData.getUser().getDorsafenToken()).execute());
         Nodes nodeList = BodyToObjectConverter.getNodesFromBody(jsonBody);

        // Each returned node gets its context ID replaced by the screen ID that Utils derives from
        // it. A null list or node array is returned untouched.
        if (nodeList  != null && nodeList.getNodes() != null ) {
            for (Node node : nodeList.getNodes()) {
                    String screenId = Utils.getScreenIdByContextId(node);
                    node.setContextId(screenId);
            }
        }
        return nodeList;
    }

    public static Editorials getFavoriteEditorials(String url) throws IOException {
        Editorials editorials;

            String jsonBody = MetaDataNetworkManager.readBody(favoritesApi.getFavoriteEditorials(url,UserLoginData.getUser().getDorsafenToken()).execute());
            editorials = BodyToObjectConverter.getEditorialsFromBody(jsonBody);

        return editorials;
    }

    public static boolean addFavorite(FavouriteBody body) throws IOException {
        FavouriteBody responseFavorite = new FavouriteBody();
        RequestBody requestBody = body.getRequestBodyFromFavoriteBody();
        // The favorite is posted under the current account, and the response body is parsed into a
        // fresh FavouriteBody.
        String jsonBody = MetaDataNetworkManager.readBody(favoritesApi.addFavorite(UserLoginData.getUser().getCurrentAccount(),UserLoginData.getUser().getDorsafenToken(), requestBody).execute());
        responseFavorite.parcleJsonObject(jsonBody);

        // Success needs both an ID and a creation date in the response; if either is missing, the
        // call counts as a failure.
        if(responseFavorite.getId() == null || responseFavorite.getCreationDate() == null){
            return false;
        }

        return true;
    }

    public static boolean deleteFavorite(String favoriteId) throws IOException {

        String jsonBody = MetaDataNetworkManager.readBody(favoritesApi.deleteFavorite(UserLoginData.getUser().getCurrentAccount(),favoriteId,UserLoginData.getUser().getDorsafenToken()).execute());
        ResponseInfo info = BodyToObjectConverter.getInfoFromBody(jsonBody);

        // A body that does not parse to a ResponseInfo counts as a failed delete.
        if (info != null) {
            return info.isSuccess();
        }
        return false;
    }

}
