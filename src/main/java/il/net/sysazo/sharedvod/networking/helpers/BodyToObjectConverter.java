/*
 * Turns raw HTTP response body strings into response objects, and builds the JSON body for the
 * device initialization request. Bodies are decoded in one of two ways: Gson's fromJson maps the
 * string straight onto the class, or a new object fills itself through its own parcleJsonObject,
 * parcelJsonObject or parseXML method. Every method is static and keeps no state between calls;
 * each Gson-based call creates its own Gson instance. getBaseObjectListFromBody chooses between
 * the Nodes and Editorials parsers by looking for marker substrings in the text.
 */
package il.net.sysazo.sharedvod.networking.helpers;

import com.google.gson.Gson;

import il.velriza.tricom.networking.Pojo.AccountUidResponse;
import il.velriza.tricom.networking.Pojo.AccountsArrayInfo;
import il.velriza.tricom.networking.Pojo.AllocationResponse;
import il.velriza.tricom.networking.Pojo.AnonymousLoginData;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.BookmarksResponse;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.ContextResponseInfo;
import il.velriza.tricom.networking.Pojo.CreateSessionResponse;
import il.velriza.tricom.networking.Pojo.CrmData;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.EntitlementsResponse;
import il.velriza.tricom.networking.Pojo.FavouritesResponse;
import il.velriza.tricom.networking.Pojo.InitializeDeviceRequest;
import il.velriza.tricom.networking.Pojo.InitializeDeviceResponse;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.velriza.tricom.networking.Pojo.ResponseInfo;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.velriza.tricom.networking.Pojo.UpdateMpResponse;
import il.velriza.tricom.networking.Pojo.UpdateTokenWithMediaPlayerResponse;
import il.velriza.tricom.networking.Pojo.UsersDefaultData;
import il.net.sysazo.sharedvod.networking.models.SearchResponse;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class BodyToObjectConverter {

    /**
     * Returns null when parcelJsonObject reports failure by returning false; otherwise it returns
     * the filled object.
     */
    public static ResponseInfo getInfoFromBody(String body){
        ResponseInfo responseInfo = new ResponseInfo();
        return responseInfo.parcelJsonObject(body) ? responseInfo : null ;
    }

    public static UsersDefaultData getUsersDefaultDataFromBody(String body) {
        // Gson returns null for a null or empty body and throws the unchecked JsonSyntaxException
        // on malformed JSON. The same holds for every fromJson method in this class.
        return new Gson().fromJson(body, UsersDefaultData.class);
    }

    public static UniverseData getUniverseDataResponseFromBody(String body) {
        return new Gson().fromJson(body, UniverseData.class);
    }

    public static ContextResponseInfo getContextResponseFromBody(String body) {
        return new Gson().fromJson(body, ContextResponseInfo.class);
    }

    public static AccountUidResponse getAccountUidResponseFromBody(String body) {
        // The new object is always returned, filled only as far as parcleJsonObject got, so
        // callers receive a non-null object even for a bad body.
        AccountUidResponse accountUidResponse = new AccountUidResponse();
        accountUidResponse.parcleJsonObject(body);
        return accountUidResponse;
    }

    public static InitializeDeviceResponse getInitializeDeviceFromBody(String body) {
        return new Gson().fromJson(body, InitializeDeviceResponse.class);
    }

    public static UpdateTokenWithMediaPlayerResponse getUpdateTokenFromBody(String body) {
        return new Gson().fromJson(body, UpdateTokenWithMediaPlayerResponse.class);
    }

    /**
     * Builds three nested layers: a DeviceSpecification holding the fixed platform "android", the
     * app version and the model, then a client request holding _mpId, then the outer request. That
     * request is serialized with Gson and sent as the body.
     */
    public static RequestBody getRequestBodyFromParams(String model, String _mpId,
                                                    String appVersion) {
        InitializeDeviceRequest.ClientInitializeDeviceRequest.DeviceSpecification deviceSpecification =
                new InitializeDeviceRequest.ClientInitializeDeviceRequest.DeviceSpecification
                        ("android", appVersion, model);
        InitializeDeviceRequest.ClientInitializeDeviceRequest clientInitializeDeviceRequest =
                new InitializeDeviceRequest.ClientInitializeDeviceRequest(_mpId, deviceSpecification);
        InitializeDeviceRequest initializeDeviceRequest = new InitializeDeviceRequest(clientInitializeDeviceRequest);
        RequestBody parameters;
        try {
            // The Gson output is re-parsed into a JSONObject before it is sent. A JSONException
            // here leads to a null return instead of a RequestBody.
            JSONObject json = new JSONObject(new Gson().toJson(initializeDeviceRequest));
            parameters = RequestBody.create
                    (MediaType.parse("application/json; charset=utf-8"), json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            parameters = null;
        }
        return parameters;
    }

    public static BookmarksResponse getBookmarksFromBody(String res){
        // A null body yields an empty BookmarksResponse instead of null. An empty string still
        // goes to Gson, which returns null.
        return res != null ? new Gson().fromJson(res, BookmarksResponse.class) : new BookmarksResponse();
    }

    public static FavouritesResponse getFavoriteFromBody(String body) {
        return new Gson().fromJson(body, FavouritesResponse.class);
    }

    public static UpdateMpResponse getUpdateMpResponseFromBody(String body) {
        return new Gson().fromJson(body, UpdateMpResponse.class);
    }

    public static AnonymousLoginData getAnonymousLoginData(String body) {
        return new Gson().fromJson(body, AnonymousLoginData.class);
    }

    public static CrmData getCrmDataFromBody(String body) {
        return new Gson().fromJson(body, CrmData.class);
    }

    public static AccountsArrayInfo getAccountsArrayFromBody(String body) {
        return new Gson().fromJson(body, AccountsArrayInfo.class);
    }

    public static Nodes getNodesFromBody(String body) {
        Nodes nodes = new Nodes();
        nodes.parcleJsonObject(body);
        return nodes;
    }

    public static Node getNodeFromBody(String body) {
        return new Gson().fromJson(body, Node.class);
    }

    public static Editorials getEditorialsFromBody(String body) {
        return new Gson().fromJson(body, Editorials.class);
    }

    public static BaseObject getBaseObjectFromBody(String body) {
        return new Gson().fromJson(body, BaseObject.class);
    }

    /**
     * Null and empty bodies fall through to an empty list, so this method never returns null.
     */
    public static ArrayList<BaseObject> getBaseObjectListFromBody(String body) {
        if(body!= null && body.length() > 0) {
            // A body must contain both "NodeLayoutInfo" and "virtualLink" to be parsed as Nodes.
            // For example, a body that contains only "NodeLayoutInfo" goes to the Editorials
            // branch.
            if(body.contains("NodeLayoutInfo") && body.contains("virtualLink")){
                Nodes nodes = new Nodes();
                nodes.parcleJsonObject(body);
                if(nodes.getNodes() != null) {
                    // Copies the parsed collection into a new ArrayList. If the parsed list is
                    // null, execution falls to the empty-list return at the end.
                    return new ArrayList<>(nodes.getNodes());
                }
            } else {
                Editorials editorials = new Editorials();
                editorials.parcleJsonObject(body);
                // The null check mirrors the Nodes branch: a failed Editorials parse gives an
                // empty list, not null.
                if (editorials.getEditorials() != null) {
                    return new ArrayList<>(editorials.getEditorials());
                }
            }
        }
        return new ArrayList<>();
    }

    public static Channels getChannelsFromBody(String body) {
        Channels channels = new Channels();
        channels.parcleJsonObject(body);
        return channels;
    }

    public static Program getProgramFromBody(String body){
        Program program = new Program();
        program.parcleJsonObject(body);
        return program;
    }

    public static Programs getProgramsFromBody(String body){
        Programs programs = new Programs();
        programs.parcleJsonObject(body);
        return programs;
    }

    public static AllocationResponse getAllocationResponseFromBody(String body) {
        AllocationResponse allocationResponse = new AllocationResponse();
        try {
            // If parsing throws XmlPullParserException or IOException, the stack trace is printed
            // and the partly filled object is still returned.
            allocationResponse.parseXML(body);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return allocationResponse;
    }

    /**
     * No parsing happens here. The whole body string is stored as the URL of the allocation
     * response.
     */
    public static AllocationResponse getAllocationResponseFromBodyForCdn(String body) {
        AllocationResponse allocationResponse = new AllocationResponse();
        allocationResponse.setUrl(body);
        return allocationResponse;
    }

    public static EntitlementsResponse getEntitlementsResponseFromBody(String body) {
        return new Gson().fromJson(body, EntitlementsResponse.class);
    }

    public static CreateSessionResponse getCreateSessionResponseFromBody(String body) {
        return new Gson().fromJson(body, CreateSessionResponse.class);
    }

    public static SearchResponse getSearchResultFromBody(String body) {
        SearchResponse searchResponse = new SearchResponse();
        // Like the other self-parsing methods, this returns the object whatever parcelJsonObject
        // manages to fill.
        searchResponse.parcelJsonObject(body);
        return searchResponse;
    }



}
