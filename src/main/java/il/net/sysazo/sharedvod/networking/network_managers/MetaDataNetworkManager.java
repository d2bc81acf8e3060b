/*
 * Fetches VOD catalogue metadata (nodes, editorials, promotions, channels and program schedules)
 * through the static MetaDataApi built by init(). Most methods build a request URL by joining a
 * Metadata object's fixed head with a body it fills in for a root id, sort key, channel ids or
 * time range. They send it with the user's Dorsafen token, read the body through readBody and hand
 * the JSON to BodyToObjectConverter. Node results are then post-processed: each node's context id
 * is derived through Utils.getScreenIdByContextId and, where the metadata carries one, its
 * universe id is stamped on. readBody is also used by LoginNetworkManager, so its failure rule, an
 * IOException on any non-success answer, holds for both managers.
 */
package il.net.sysazo.sharedvod.networking.network_managers;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.velriza.tricom.networking.Pojo.Programs;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.helpers.BodyToObjectConverter;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interfaces.MetaDataApi;
import il.net.beldelix.ApplicationUrls;
import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.GeneralUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MetaDataNetworkManager {

    /**
     * Null until init() runs, and every request method dereferences it, so init() must come first.
     */
    private static MetaDataApi metaDataApi;

    public static void init(){
        metaDataApi = NetworkService.getMetaDataApi(ApplicationUrls.DORSAFEN_BASE_URL);
    }

    public static Nodes getNodesForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String rootId, boolean shorcutClicked)  throws Exception {

        // The sort key is the configured default sort from GeneralDeclaration, whereas the
        // editorials method takes its sort from the caller.
        String metadataUrl = metadata.getfixedMetadataHead() + metadata.getfixedMetadataBodyForRootId(rootId, GeneralDeclaration.getInstance().getData().getGdParameters().getDefaultSort());
        // The replacements run longest first. If "500" were replaced first, "50000" would become
        // "1600" instead of "16", and "5000" would become "160".
        if (shorcutClicked) {
            // request a smaller number of items when opened from a shortcut
            metadataUrl = metadataUrl.replace("50000", "16").replace("5000", "16").replace("500", "16");
        }
        Nodes nodes = null;

        // An empty URL skips the request, and the method then returns null, so callers must handle
        // a null Nodes.
        if(metadataUrl != null && !metadataUrl.isEmpty()) {
            Call<ResponseBody> obj = metaDataApi.getNodes(metadataUrl,
                    UserLoginData.getUser().getDorsafenToken()
            );
            Response<ResponseBody> callResponse = obj.execute();
            String json = readBody(callResponse);

            nodes = BodyToObjectConverter.getNodesFromBody(json);
        }

        // Post-processing runs only on a parsed, non-null node list; a null universe id on the
        // metadata leaves each node's own value untouched.
        if(nodes != null && nodes.getNodes() != null) {
            for (Node node : nodes.getNodes()) {
                node.setContextId(Utils.getScreenIdByContextId(node));
                if(metadata.getUniversId()!= null) {
                    node.setUniverseId(metadata.getUniversId());
                }
            }
        }

        return nodes;
    }

    public static Nodes getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter(UniverseData.Metadata metadata, String rootId)  throws Exception {

        // Sends the same request with the same post-processing as
        // getNodesForMetaDataAndParentNodeId, but without the shortcut page-size reduction.
        String metadataUrl = metadata.getfixedMetadataHead() + metadata.getfixedMetadataBodyForRootId(rootId, GeneralDeclaration.getInstance().getData().getGdParameters().getDefaultSort());
        Nodes nodes = null;

        if(metadataUrl != null && !metadataUrl.isEmpty()) {
            Call<ResponseBody> obj = metaDataApi.getNodes(metadataUrl,
                    UserLoginData.getUser().getDorsafenToken()
            );
            Response<ResponseBody> callResponse = obj.execute();
            String json = readBody(callResponse);

            nodes = BodyToObjectConverter.getNodesFromBody(json);
        }

        if(nodes != null && nodes.getNodes() != null) {
            for (Node node : nodes.getNodes()) {
                node.setContextId(Utils.getScreenIdByContextId(node));
                if(metadata.getUniversId()!= null) {
                    node.setUniverseId(metadata.getUniversId());
                }
            }
        }

        return nodes;
    }

    public static Node getVirtualLinkedNode(UniverseData.Metadata metadata, String nodeId) throws IOException {
        String metadataUrl = metadata.getfixedMetadataHead() + metadata.getfixedMetadataBodyForRootId(nodeId, GeneralDeclaration.getInstance().getData().getGdParameters().getDefaultSort());
        Call<ResponseBody> obj = metaDataApi.getVirtualLinkedNode(metadataUrl ,UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> callResponse = obj.execute();
        String json = readBody(callResponse);

        Nodes nodes = BodyToObjectConverter.getNodesFromBody(json);

        // Only the first node is used: it gets its context id and is returned, while an empty or
        // null result yields null rather than an exception.
        if(nodes != null && nodes.getNodes() != null && nodes.getNodes().size() != 0 && nodes.getNodes().get(0) != null) {
            Node node = nodes.getNodes().get(0);node.setContextId(Utils.getScreenIdByContextId(nodes.getNodes().get(0)));
        }

        if(nodes != null && nodes.getNodes() != null && nodes.getNodes().size() != 0 && nodes.getNodes().get(0) != null) {
            return nodes.getNodes().get(0);
        } else {
            return null;
        }
    }

    /**
     * The sort key comes from sort through Utils.getSortKey instead of the configured default
     * sort.
     */
    public static Editorials getEditorialsForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String rootId, int sort, boolean menuClicked)  throws IOException {
        String metadataUrl = metadata.getfixedMetadataHead() + metadata.getfixedMetadataBodyForRootId(rootId, Utils.getSortKey(sort));

        Call<ResponseBody> obj = metaDataApi.getEditorials(metadataUrl ,UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> callResponse = obj.execute();
        String json = readBody(callResponse);

        // Editorials get no context-id or universe-id post-processing; the parsed object is
        // returned as it is.
        return BodyToObjectConverter.getEditorialsFromBody(json);
    }

    /**
     * The caller supplies the complete URL, so no metadata head or sort is applied, and only
     * context ids are set, not universe ids.
     */
    public static Nodes getNodesForSearchResult(String metadataUrl) throws IOException {

        Call<ResponseBody> obj = metaDataApi.getNodes(metadataUrl,
                UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> callResponse = obj.execute();
        String json = readBody(callResponse);

        Nodes nodes = BodyToObjectConverter.getNodesFromBody(json);

        if(nodes != null && nodes.getNodes() != null) {
            for (Node node : nodes.getNodes()) {
                node.setContextId(Utils.getScreenIdByContextId(node));
            }
        }

        return nodes;
    }

    /**
     * Also takes a full URL from the caller and returns the parsed editorials unchanged.
     */
    public static Editorials getEditorialsForSearchResult(String queryUrl) throws IOException {
        Call<ResponseBody> obj = metaDataApi.getEditorials(queryUrl,
                UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> callResponse = obj.execute();
        String json = readBody(callResponse);

        return BodyToObjectConverter.getEditorialsFromBody(json);
    }

    public static ArrayList<BaseObject> getPromotionsForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String rootId)  throws IOException {
        String metadataUrl = metadata.getfixedMetadataHead() + metadata.getfixedMetadataBodyForRootId(rootId, GeneralDeclaration.getInstance().getData().getGdParameters().getDefaultSort());

        Call<ResponseBody> obj = metaDataApi.getPromotions(metadataUrl ,UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> callResponse = obj.execute();
        String json = readBody(callResponse);

        ArrayList<BaseObject> promotions = BodyToObjectConverter.getBaseObjectListFromBody(json);

        // Every promotion is stamped with the metadata's universe id, even a null one, unlike the
        // node methods, which skip a null id.
        for (int i = 0; i < promotions.size(); i++){
            promotions.get(i).setUniverseId(metadata.getUniversId());
        }

        return promotions;
    }

    public static Channels getChannelsForMetaDataAndParentId(UniverseData.Metadata metadata, String rootId)  throws IOException {
        String metadataUrl = metadata.getfixedMetadataHead() + metadata.getfixedMetadataBodyForChannels("1");

        Call<ResponseBody> obj = metaDataApi.getChannels(metadataUrl ,UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> callResponse = obj.execute();
        String json = readBody(callResponse);

        return BodyToObjectConverter.getChannelsFromBody(json);
    }

    public static Programs getChannelProgramsForMetaDataAndParentId(UniverseData.Metadata metadata, long startUnixTime, int channelId)  throws IOException {
        // The grid body is built from the channel id and start time, then handleLinupHoursInterval
        // rewrites its hour placeholder before the head is prepended.
        String metadataUrl = metadata.getfixedMetadataHead() +
                handleLinupHoursInterval(metadata.getfixedMetadataBodyForChannelProgramsGrid(String.valueOf(channelId), startUnixTime));

        Call<ResponseBody> obj = metaDataApi.getChannelPrograms(metadataUrl ,UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> callResponse = obj.execute();
        String json = readBody(callResponse);

        return BodyToObjectConverter.getProgramsFromBody(json);
    }

    /**
     * Replaces the placeholder string configured as UnixTimeHoursChannel with the value
     * GeneralUtils.addHoursToUnixTime gives for the current clock time plus numHours.
     */
    private static String handleLinupHoursInterval(String metadataUrl) {

        String tmpMetadataUrl;
        int numHours = 0;

        // For the "next" flavor, the hour count comes from configuration rather than from the URL.
        if (AppController.getFlavoreName().equals("next")) {
            numHours = GeneralDeclaration.getInstance().getData().getGdParameters().getLinupHoursInterval();
        } else {
            // the hours interval is embedded in the url between "###" markers
            String[] splitted = metadataUrl.split("###");
            // For example, "a###6###b" splits into "a", "6" and "b", which gives 6. Without a
            // marker, splitted[1] throws ArrayIndexOutOfBoundsException, and a non-numeric segment
            // throws NumberFormatException.
            numHours = splitted != null ? Integer.valueOf(splitted[1]) : 0;
        }

        // replace swaps every occurrence of the placeholder, not only the first.
        tmpMetadataUrl = metadataUrl.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getUnixTimeHoursChannel(), GeneralUtils.addHoursToUnixTime(System.currentTimeMillis(), numHours));

        return tmpMetadataUrl;
    }

    public static Programs getEPGChannelProgramsForMetaDataAndParentId(UniverseData.Metadata metadata, long unixTimeHourStart, long unixTimeHourEnd, int channelId)  throws IOException {
        // Unlike the grid request, the start and end come straight from the caller and no
        // placeholder is rewritten.
        String metadataUrl = metadata.getfixedMetadataHead() + metadata.getfixedMetadataBodyForChannelProgramsEPG(String.valueOf(channelId), unixTimeHourStart, unixTimeHourEnd);

        Call<ResponseBody> obj = metaDataApi.getChannelPrograms(metadataUrl ,UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> callResponse = obj.execute();
        String json = readBody(callResponse);

        return BodyToObjectConverter.getProgramsFromBody(json);
    }

    public static Programs getEPGDayProgramsForAllChannelsAndMetaData(UniverseData.Metadata metadata, long unixTimeHourStart, long unixTimeHourEnd, String[] channelIdArray)  throws IOException {
        String metadataUrl = metadata.getfixedMetadataHead();

        for (int i = 0; i < channelIdArray.length; i++){
            // Quotes each id in place, so the caller's array is modified, and a second call on the
            // same array would add quotes again.
            channelIdArray[i] = "\"" + channelIdArray[i] + "\"";
        }
        // Ids 5 and 7 become "5" and "7" with quotes, and Arrays.toString gives ["5", "7"]. The
        // substring then leaves 5", "7. An empty array gives "[]", and substring(2, 0) throws.
        String tmpString = Arrays.toString(channelIdArray);
        // strip the leading [" and trailing "] of the array representation
        metadataUrl = metadataUrl + metadata.getfixedMetadataBodyForChannelProgramsEPG(tmpString.substring(2, tmpString.length() - 2), unixTimeHourStart, unixTimeHourEnd);

        Call<ResponseBody> obj = metaDataApi.getChannelPrograms(metadataUrl ,UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> callResponse = obj.execute();
        String json = readBody(callResponse);

        return BodyToObjectConverter.getProgramsFromBody(json);
    }

    public static Programs getChannelCurrentProgramForMetaDataAndParentId(UniverseData.Metadata metadata, String rootId, int channelId)  throws IOException {
        // The single channel id is wrapped in a one-element array so that it shares the body
        // builder used for many channels.
        String metadataUrl = metadata.getfixedMetadataHead() + metadata.getfixedMetadataBodyForChannelCurrentProgram(new String[]{String.valueOf(channelId)});

        Call<ResponseBody> obj = metaDataApi.getCurrentProgram(metadataUrl ,UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> callResponse = obj.execute();
        String json = readBody(callResponse);

        return BodyToObjectConverter.getProgramsFromBody(json);
    }

    public static Programs getAllChannelsCurrentProgramForMetaDataAndParentId(UniverseData.Metadata metadata, String[] channelIdArray)  throws IOException {
        String metadataUrl = metadata.getfixedMetadataHead() + metadata.getfixedMetadataBodyForChannelCurrentProgram(channelIdArray);

        // Calls getChannelPrograms, whereas the single-channel variant calls getCurrentProgram.
        Call<ResponseBody> obj = metaDataApi.getChannelPrograms(metadataUrl ,UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> callResponse = obj.execute();
        String json = readBody(callResponse);

        return BodyToObjectConverter.getProgramsFromBody(json);
    }

    public static boolean checkMetaDataVersionCodeAndFetchRootIfNeeded(String oldVersionCode) throws Exception {
        // A fixed relative path, so only the token varies between calls.
        String metadataUrl = "metadata/delivery/GLOBAL/vod/version";

        Call<ResponseBody> obj = metaDataApi.checkMetaDataVersionCode(metadataUrl ,UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> callResponse = obj.execute();
        String json = readBody(callResponse);

        // Returns true only when the body parses as JSON and has a non-empty "version" that
        // differs from oldVersionCode. A missing or empty version, unparsable JSON or an equal
        // version all give false, and no further request is made here.
        if (json != null && !json.isEmpty()){
            String currentVersionCode = "";
            try {
                JSONObject jsonObject = new JSONObject(json);
                currentVersionCode = jsonObject.has("version") ? jsonObject.getString("version") : "";

                if (currentVersionCode != null && !currentVersionCode.isEmpty()){
                    if (!currentVersionCode.equals(oldVersionCode)){
                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (JSONException e) {

            }
        }

        return false;
    }

    /**
     * The body of a successful answer. A non-success answer (401, 500) has no body: its error body
     * is closed and an IOException thrown, which the network managers' callers handle.
     */
    static String readBody(Response<ResponseBody> callResponse) throws IOException {
        ResponseBody body = callResponse.body();
        // A successful answer with a null body is also treated as a failure.
        if (!callResponse.isSuccessful() || body == null) {
            ResponseBody errorBody = callResponse.errorBody();
            if (errorBody != null) {
                // Closing the error body releases the underlying connection before the exception
                // is thrown.
                errorBody.close();
            }
            throw new IOException("Request failed with code " + callResponse.code());
        }
        // string() reads the whole body into memory and closes it, so the body can be read only
        // once.
        return body.string();
    }
}
