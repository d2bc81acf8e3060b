package il.net.sysazo.sharedvod.networking.network_managers;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.helpers.BodyToObjectConverter;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interfaces.DeepLinkApi;
import il.net.beldelix.ApplicationUrls;
import il.net.beldelix.GeneralDeclaration;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

/**
 * Static holder. init() must run before any fetch, or deepLinkApi is still null.
 */
public class DeepLinkNetworkManager {

    private static DeepLinkApi deepLinkApi;



    public static void init() {
        deepLinkApi = NetworkService.getDeepLinkApi(ApplicationUrls.DORSAFEN_BASE_URL);
    }

    public static Editorials getEditorialByUrl(String url) throws IOException {
        // Blocking call, so run it off the main thread. The logged-in user's Dorsafen token goes with
        // each request.
        String jsonBody = MetaDataNetworkManager.readBody(deepLinkApi.getEditorials(url,UserLoginData.getUser().getDorsafenToken()).execute());
        Editorials editorials = BodyToObjectConverter.getEditorialsFromBody(jsonBody);
        return editorials;
    }

    public static Nodes getNodeByUrl(String url) throws IOException {
        String jsonBody = MetaDataNetworkManager.readBody(deepLinkApi.getNodes(url,UserLoginData.getUser().getDorsafenToken()).execute());
        Nodes nodeList = BodyToObjectConverter.getNodesFromBody(jsonBody);

        // The converter may give null or an empty list. Each node's context id is replaced by its
        // screen id before returning.
        if (nodeList  != null && nodeList.getNodes() != null ) {
            for (Node node : nodeList.getNodes()) {
                String screenId = Utils.getScreenIdByContextId(node);
                node.setContextId(screenId);
            }
        }
         return nodeList;
    }

//     this method return specific editorial
    private static Editorials getSpecificEditorial(String editorialId) throws IOException {

        Editorials finalObj;
        // getting the editorial api url
        String editorialUrl = UserLoginData.getUser().getDefaultUsersData().getData().getClient().getUAVRequestEditorials();

        // Placeholders from the general declaration are filled in: the node id token becomes the
        // quoted id, and the unix time token becomes seconds now (5000 ms gives "5").
        finalObj = getEditorialByUrl(Utils.fixFavoritesBody(editorialUrl).replace(
            GeneralDeclaration.getInstance().getData().getGdParameters().getNodeId(), addQuotesToString
                (editorialId)).replace(GeneralDeclaration.getInstance().getData().getGdParameters().
            getUnixTime(), String.valueOf(System.currentTimeMillis() / 1000))
    );

        // Never returns null; an empty Editorials stands in.
        if (finalObj == null)
            finalObj = new Editorials();

        // we return the editorial nodes
        return finalObj;
    }

//     this method return specific node
    public static Nodes getNodes(String nodeId) throws IOException {

        Nodes finalObj;

        // getting the node api url
        String nodeUrl = UserLoginData.getUser().getDefaultUsersData().getData().getClient().getUAVRequestNode();

        // Same placeholder filling as for editorials, using the node request template.
        finalObj = getNodeByUrl(Utils.fixFavoritesBody(nodeUrl).replace(
            GeneralDeclaration.getInstance().getData().getGdParameters().getNodeId(), addQuotesToString(nodeId)
        ).replace(GeneralDeclaration.getInstance().getData().getGdParameters().
            getUnixTime(), String.valueOf(System.currentTimeMillis() / 1000))
    );

        // Never returns null; an empty Nodes stands in.
        if (finalObj == null)
            finalObj = new Nodes();

        // we return the node nodes
        return finalObj;
    }

//    this method adds "quotes" to string
    private static String addQuotesToString(String nodeId) {
        // Wraps the id in double quotes, e.g. abc becomes "abc" with the quotes included.
        return "\"" + nodeId + "\"";
    }

    // method return list of editorials and nodes
    public static ArrayList<BaseObject> getData(String id) throws IOException {
        Nodes nodes;
        Editorials editorials;
        ArrayList<BaseObject> list = new ArrayList<BaseObject>();

        // node appending process
        nodes = getNodes(id);
        // Two blocking requests run one after the other, nodes first.
        editorials = getSpecificEditorial(id);

        // We protect from null
        if (nodes == null)
            nodes = new Nodes();

        // We protect from null
        if (editorials == null)
            editorials = new Editorials();

        // appending the two arrays (nodes and editorial nodes)
        list.addAll(editorials.getEditorials());
        // Editorials come first in the list, then nodes.
        list.addAll(nodes.getNodes());

        // return the appended list
        return list;
    }

}
