/*
 * Makes the blocking network calls behind playback, in a VOD group and a linear group: fetching
 * the stream allocation, asking for DRM entitlements, opening, keeping alive and closing sessions,
 * and reporting orders, call records and bookmarks. All methods except the two log-order ones go
 * through the shared static playingApi, so init must run before any of them. Each call runs
 * synchronously with execute, so callers must stay off the Android main thread, and transport
 * IOExceptions pass straight to the caller. Every request reads the Dorsafen token from the user
 * held by UserLoginData, so a user must already be logged in. Allocation and entitlement lookups
 * return an empty object when nothing parses; the other methods read the response body directly.
 */
package il.net.sysazo.sharedvod.networking.network_managers;

import android.os.Build;

import com.google.gson.Gson;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.AddBookmarkRequest;
import il.velriza.tricom.networking.Pojo.AllocationResponse;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.CreateSessionBody;
import il.velriza.tricom.networking.Pojo.CreateSessionResponse;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.EntitlementsRequest;
import il.velriza.tricom.networking.Pojo.EntitlementsResponse;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.helpers.BodyToObjectConverter;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interfaces.PlayingApi;
import il.net.beldelix.ApplicationUrls;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PlayingNetworkManager {
    /**
     * Shared Retrofit interface for every session, allocation, entitlement, keep-alive, teardown,
     * CDR and bookmark call here; it stays null until init runs.
     */
    public static PlayingApi playingApi;

    /**
     * Binds playingApi to DORSAFEN_BASE_URL. Calling it again replaces the instance every method here
     * shares.
     */
    public static void init (){
        playingApi = NetworkService.getPlayingApi(ApplicationUrls.DORSAFEN_BASE_URL);
    }

    //--------------------------Vod-------------------------------------------------------

    public static AllocationResponse getXML(final String nodeRef) throws IOException {
        // Stays null unless a body arrives and parses, which triggers the empty-object fallback at
        // the end.
        AllocationResponse allocationResponse = null;;
        // Any flavor name other than the one compared here fetches the playlist from a CDN URL;
        // only that flavor uses the allocation path relative to the API base URL.
        if (!AppController.getFlavoreName().equals("tricom")) {
            String cdnBaseUrl;
            // Only one flavor name selects the first CDN host; every other non-matching flavor
            // falls through to the second host.
            if(AppController.getFlavoreName().equals("play"))
                 cdnBaseUrl  = "https://vod-play" + ".media.example/shls/";
            else
                 cdnBaseUrl  = "https://vod-next" + ".media.example/shls/";
            // The full URL is host + nodeRef + "/10.m3u8", so nodeRef "abc" gives
            // ".../shls/abc/10.m3u8"; the two literal arguments are passed to the interface
            // exactly as written.
            Call<ResponseBody> cdnCall = playingApi.getCDNVodXml(cdnBaseUrl + nodeRef + "/10.m3u8", "3", "APPCDNDRMVOD", UserLoginData.getUser().getDorsafenToken());
            Response<ResponseBody> response = cdnCall.execute();
            // Retrofit gives a null body for non-2xx responses, so a failed request leaves
            // allocationResponse null instead of throwing.
            if (response.body() != null)
                allocationResponse = BodyToObjectConverter.getAllocationResponseFromBodyForCdn(response.body().string());

        }
        else{
            // A relative path resolved against playingApi's base URL, e.g. nodeRef "abc" becomes
            // "abr_vod/abc/APPDRMVOD"; the CDN branch's parser is not used here.
            Call<ResponseBody> allocationCall = playingApi.getXml("abr_vod/" + nodeRef + "/APPDRMVOD", UserLoginData.getUser().getDorsafenToken());
            Response<ResponseBody> response = allocationCall.execute();
            if (response.body() != null)
                allocationResponse = BodyToObjectConverter.getAllocationResponseFromBody(response.body().string());
        }
        // An empty AllocationResponse lets callers skip null checks; they have to tell "no data"
        // apart by its unset fields.
        if (allocationResponse == null)
            return new AllocationResponse();
        return allocationResponse;
    }

    /**
     * nodeRef is sent as the content id, and the user's Dorsafen token rides in applicationData
     * rather than in a header. The DRM name is always "SWPRM".
     */
    public static EntitlementsResponse getEntitlements(final String nodeRef, String opaqueData) throws IOException {
        // Fills the nested content, device and DRM parts that the getters return, then wraps the
        // whole object in the outer EntitlementsRequest envelope.
        final EntitlementsRequest.GetEntitlementsRequest getEntitlementsRequestObject = new EntitlementsRequest.GetEntitlementsRequest();
        getEntitlementsRequestObject.setApplicationData(UserLoginData.getUser().getDorsafenToken());
        getEntitlementsRequestObject.getContentSpecification().setContentId(nodeRef);
        getEntitlementsRequestObject.getDeviceSpecification().setOpaqueData(opaqueData);
        getEntitlementsRequestObject.getDrmSpecification().setName("SWPRM");

        final EntitlementsRequest entitlementsRequest = new EntitlementsRequest();
        entitlementsRequest.setGetEntitlementsRequest(getEntitlementsRequestObject);

        RequestBody body = null;
        try {
            // Gson serialises the envelope and JSONObject re-serialises the text; the resulting
            // string becomes the JSON request body.
            JSONObject json_object1 = new JSONObject(new Gson().toJson(entitlementsRequest));
            body = RequestBody.create(MediaType.parse("application/json; " + "charset=utf-8"), json_object1.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Passes an absolute URL built from DORSAFEN_BASE_URL instead of a relative path, and
        // sends no token argument, since the token already sits inside the body.
        Call<ResponseBody> entitlementsCall = playingApi.getEntitlements(ApplicationUrls.DORSAFEN_BASE_URL + "client/getEntitlements", body);
        Response<ResponseBody> response = entitlementsCall.execute();
        // A null body (non-2xx) or an unparseable one both end up as the empty
        // EntitlementsResponse below.
        EntitlementsResponse entitlementsResponse = response.body() == null ? null : BodyToObjectConverter.getEntitlementsResponseFromBody(response.body().string());
        if (entitlementsResponse == null)
            return new EntitlementsResponse();
        return entitlementsResponse;
    }

    /**
     * Opens a VOD playback session. The result is the parsed body with no empty-object fallback,
     * unlike the allocation and entitlement lookups.
     */
    public static CreateSessionResponse createSession(final String nodeRef, final String contentType) throws IOException {
        CreateSessionBody createSessionBody = new CreateSessionBody();
        createSessionBody.getContent().setContentID(nodeRef);
        createSessionBody.getContent().setContentType(contentType);

        RequestBody body = null;
        try {
            // The same Gson-to-JSONObject round trip as the entitlement request, giving a JSON
            // body holding the content id and type.
            JSONObject json_object1 = new JSONObject(new Gson().toJson(createSessionBody));
            body = RequestBody.create(MediaType.parse("application/json; " + "charset=utf-8"), json_object1.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posts to the relative "srm/sessions" path with the token passed as its own argument,
        // separate from the body.
        Call<ResponseBody> createSessionCall = playingApi.CreateSession("srm/sessions", UserLoginData.getUser().getDorsafenToken(),body);
        Response<ResponseBody> response = createSessionCall.execute();
        return BodyToObjectConverter.getCreateSessionResponseFromBody(response.body().string());
    }

    /**
     * dorsafenToken comes from the logged-in user. DeviceId is the device's secret id.
     */
    public static String sendLogOrder(Editorial editorial, String accountNumber, String sessionId, String nodeRef ,String universeId) throws IOException {
        String dorsafenToken = UserLoginData.getUser().getDorsafenToken();
        String DeviceId = UserLoginData.getUser().getDeviceInitialization().getClientInitialiseDeviceResponse().getDevice().getSecretId();
        String productCode = editorial.getId();
        String productName = editorial.getTitle();
        //if no noderef was sent take the one from the editorial
        if(nodeRef==null||nodeRef.isEmpty()|| nodeRef.equals("0")) {
            // The fallback takes the first product of the chosen technical, that product's first
            // VOD item and its first node ref, so each of these lists must be non-empty; nodeRef
            // "0" counts as missing in the same way as null or "".
            Editorial.VodItem vodItem =  ((Editorial.Product)editorial.getChosenTechnical().getProducts().get(0)).getVodItems().get(0);
            nodeRef = vodItem.getNodeRefs()[0];
        }

        String deviceType = Utils.getDeviceName();
        // The price reported is the first product's price value, already a String here, so it is
        // passed without conversion.
        String amount = ((Editorial.Product)editorial.getChosenTechnical().getProducts().get(0)).getPrice().getValue();
        String logOrderType = "1";

        // Builds a one-off service against the host base dev URL for each call instead of using
        // playingApi. Arguments are positional, so their order must match the interface; one slot
        // is always sent as an empty string.
        Call<ResponseBody> sendLogOrderCall = NetworkService.getOneTimeRequestDorsafenNetworkService(ApplicationUrls.getHostBaseDevUrl())
                .SendLogOrder("api/android/1.0/logOrder/", dorsafenToken, accountNumber, universeId, logOrderType, DeviceId, productCode, productName, nodeRef, "" , deviceType, sessionId, amount);
        Response<ResponseBody> response = sendLogOrderCall.execute();
        return  response.body().string();

    }

    /**
     * Refreshes a VOD session. The session id is sent twice, once as a call argument and once as
     * the plain-text request body.
     */
    public static String sendKeepAlive(final String sessionId) throws  IOException {
        RequestBody body = null;
        try {
            body = RequestBody.create(MediaType.parse("text/plain; " + "charset=utf-8"), sessionId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the VOD keep-alive endpoint, which takes a body, unlike the linear one below.
        Call<ResponseBody> sessionKeepAliveCall = playingApi.SessionKeepAlive(sessionId, UserLoginData.getUser().getDorsafenToken(), body);
        Response<ResponseBody> response = sessionKeepAliveCall.execute();
        return response.body().string();
    }


    /**
     * Ends a VOD session through the same SessionTearDown call that closeLinearSession makes.
     */
    public static String closeSession(final String sessionId) throws  IOException{
        Call<ResponseBody> sessionTeardownCall = playingApi. SessionTearDown(sessionId, UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> response = sessionTeardownCall.execute();
        return response.body().string();
    }

    /**
     * Sends a bookmark. The account in the request path is read from addBookmarkRequest itself,
     * and the same object is serialised as the JSON body.
     */
    public static String addBookmark (final String contentId, final AddBookmarkRequest addBookmarkRequest)throws IOException {
        RequestBody body = null;
        try {
            JSONObject json_object1 = new JSONObject(new Gson().toJson(addBookmarkRequest));
            body = RequestBody.create(MediaType.parse("application/json; " + "charset=utf-8"), json_object1.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<ResponseBody> addBookmarkCall = playingApi.addBookmark(addBookmarkRequest.getAccount(), contentId, UserLoginData.getUser().getDorsafenToken(), body);
        Response<ResponseBody> response = addBookmarkCall.execute();
        return  response.body().string();
    }

//------------------------------Linear------------------------------

    public static AllocationResponse getLinearXML(final String playoutId) throws IOException {
        // Turns a playout id into an allocation response. For one flavor the id is rewritten
        // first, e.g. "ch/HLS" becomes "ch/DRMLIVE"; String.replace rewrites every occurrence of
        // "/HLS".
        String noderef = playoutId;
        if(AppController.getFlavoreName().equals("tricom")){
            noderef = playoutId.replace("/HLS", "/DRMLIVE");
        }

        AllocationResponse allocationResponse = null;
        // For this flavor the channel name is the second "/"-separated segment, so "x/Sports/HLS"
        // gives "Sports" and the URL ".../shls/LIVE$Sports/5.m3u8". The id needs at least one "/",
        // or indexing [1] throws ArrayIndexOutOfBoundsException.
        if(AppController.getFlavoreName().equals("next")) {
            String[] splitedNodesrefs = noderef.split("/");
            String channelName = splitedNodesrefs[1];
            Call<ResponseBody> cdnCall = playingApi.getCDNLiveXml("https://" + "live-next" + ".media.example/shls/LIVE$"+ channelName + "/5.m3u8" ,"LIVE", "END", "AndroidDRMLIVE", UserLoginData.getUser().getDorsafenToken());
            Response<ResponseBody> response = cdnCall.execute();
            if (response.body() != null)
                allocationResponse = BodyToObjectConverter.getAllocationResponseFromBodyForCdn(response.body().string());
        }
        else{
            // Every other flavor appends a fixed suffix, e.g. "ch/DRMLIVE" becomes
            // "ch/DRMLIVE/LIVE/END/AndroidDRMLIVE", resolved against playingApi's base URL.
            Call<ResponseBody> allocationCall = playingApi.getXml(noderef + "/LIVE/END/AndroidDRMLIVE", UserLoginData.getUser().getDorsafenToken());
            Response<ResponseBody> response = allocationCall.execute();
            if (response.body() != null)
                allocationResponse = BodyToObjectConverter.getAllocationResponseFromBody(response.body().string());

        }

        // The same empty-object fallback as getXML, covering a null body or an unparsed one from
        // either branch.
        if (allocationResponse == null)
            return new AllocationResponse();
        return allocationResponse;

    }

    /**
     * Builds the same request as getEntitlements, with the playout id as the content id and the
     * same fixed DRM name.
     */
    public static EntitlementsResponse getLinearEntitlements(final String playoutId, final String opaqueData) throws IOException {
        final EntitlementsRequest.GetEntitlementsRequest getEntitlementsRequestObject = new EntitlementsRequest.GetEntitlementsRequest();
        getEntitlementsRequestObject.setApplicationData(UserLoginData.getUser().getDorsafenToken());
        getEntitlementsRequestObject.getContentSpecification().setContentId(playoutId);
        getEntitlementsRequestObject.getDeviceSpecification().setOpaqueData(opaqueData);
        getEntitlementsRequestObject.getDrmSpecification().setName("SWPRM");

        final EntitlementsRequest entitlementsRequest = new EntitlementsRequest();
        entitlementsRequest.setGetEntitlementsRequest(getEntitlementsRequestObject);

        RequestBody body = null;
        try {
            JSONObject json_object1 = new JSONObject(new Gson().toJson(entitlementsRequest));
            body = RequestBody.create(MediaType.parse("application/json; " + "charset=utf-8"), json_object1.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<ResponseBody> entitlementsCall = playingApi.getEntitlements(ApplicationUrls.DORSAFEN_BASE_URL + "client/getEntitlements", body);
        Response<ResponseBody> response = entitlementsCall.execute();
        EntitlementsResponse entitlementsResponse = response.body() == null ? null : BodyToObjectConverter.getEntitlementsResponseFromBody(response.body().string());
        if (entitlementsResponse == null)
            return new EntitlementsResponse();
        return entitlementsResponse;

    }

    /**
     * Builds the same session body as createSession, with the zapping-info base session as the
     * content id, and returns the parsed body with no fallback.
     */
    public static CreateSessionResponse createLinearSession(final String zappinginfoBasesession, final String contentType) throws IOException{
        CreateSessionBody createSessionBody = new CreateSessionBody();
        createSessionBody.getContent().setContentID(zappinginfoBasesession);
        createSessionBody.getContent().setContentType(contentType);

        RequestBody body = null;
        try {
            JSONObject json_object1 = new JSONObject(new Gson().toJson(createSessionBody));
            body = RequestBody.create(MediaType.parse("application/json; " + "charset=utf-8"), json_object1.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<ResponseBody> createSessionCall = playingApi.CreateSession("srm/sessions", UserLoginData.getUser().getDorsafenToken(),body);
        Response<ResponseBody> response = createSessionCall.execute();
        return BodyToObjectConverter.getCreateSessionResponseFromBody(response.body().string());
    }

    /**
     * Reports a linear-viewing call record. deviceId, deviceSecretId and accountId are all read
     * from the same device getSecretId, and mac holds the current account.
     */
    public static String sendLinearCdr(Channel channel, String ZappingInfoBaseUrl) throws IOException {
        String mac = UserLoginData.getUser().getCurrentAccount();
        String deviceId = UserLoginData.getUser().getDeviceInitialization().getClientInitialiseDeviceResponse().getDevice().getSecretId();
        String deviceSecretId = UserLoginData.getUser().getDeviceInitialization().getClientInitialiseDeviceResponse().getDevice().getSecretId();
        String serviceId = channel.getTechnical().getId();
        // Colon-joined as networkLocation:id:firstProductId:title, e.g. "loc:42:7:News". The
        // channel needs at least one product.
        String tp = channel.getTechnical().getNetworkLocation() + ":" + channel.getTechnical().getId() + ":" +
                ((Channel.Product) channel.getTechnical().getProducts().get(0)).getId() + ":" +
                channel.getTechnical().getTitle();

        String maincdr = channel.getTechnical().getId();
        String accountId = UserLoginData.getUser().getDeviceInitialization().getClientInitialiseDeviceResponse().getDevice().getSecretId();
        String make = Build.MANUFACTURER;

        // Every argument is positional, and most slots are fixed literals, so any change in the
        // interface's parameter order would silently shift fields.
        Call<ResponseBody> sendCdrCall = playingApi.SendCdr(ApplicationUrls.getCDRUrl(), UserLoginData.getUser().getDorsafenToken(),
                mac,"0","6398",deviceId, deviceSecretId, "101","0","0","0","0","0",
                serviceId,"0",tp,"0","0","",maincdr, accountId,"0","0","0",
                "0", "0", "1", "0", "0", make, "0");

        Response<ResponseBody> response = sendCdrCall.execute();
        return response.body().string();
    }

    /**
     * Logs a linear order. When businessProductRef is null it falls back to the toString of the
     * first business product ref of the first product.
     */
    public static String sendLinearLogOrder(Channel channel, String accountNumber, String sessionId, String businessProductRef) throws IOException {
        String dorsafenToken = UserLoginData.getUser().getDorsafenToken();
        String deviceSecretId = UserLoginData.getUser().getDeviceInitialization().getClientInitialiseDeviceResponse().getDevice().getSecretId();
        String liveID = channel.getTechnical().getId();
        String programName = channel.getChannelEditorial().getTitle();
        if(businessProductRef == null)
            businessProductRef = ((Channel.Product)channel.getTechnical().getProducts().get(0)).getBusinessProductRefs().get(0).toString();
        // Here the device type is the manufacturer from Build, whereas sendLogOrder uses
        // Utils.getDeviceName.
        String deviceType = Build.MANUFACTURER;
        // The linear price value is turned into text with String.valueOf, unlike the VOD price,
        // which is already a String.
        String amount = String.valueOf(((Channel.Product)channel.getTechnical().getProducts().get(0)).getPrice().getValue());
        String logOrderType = "1";
        // The universe id comes from the general declaration held by ApplicationContent, not from
        // a parameter as in sendLogOrder.
        String btvUniverseId = ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId();
        Call<ResponseBody> sendLogOrderCall = NetworkService.getOneTimeRequestDorsafenNetworkService(ApplicationUrls.getHostBaseDevUrl())
                .SendLogOrder("api/android/1.0/logOrder/", dorsafenToken,
                accountNumber, btvUniverseId, logOrderType, deviceSecretId, liveID, programName,
                businessProductRef, "", deviceType, sessionId, amount);

        Response<ResponseBody> response = sendLogOrderCall.execute();
        return  response.body().string();


    }

    /**
     * Uses the linear keep-alive endpoint, which sends no request body.
     */
    public static String  sendLinearKeepAlive(final String sessionId) throws  IOException{
        Call<ResponseBody> sessionKeepAliveCall = playingApi. SessionKeepAliveLinear(sessionId, UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> response = sessionKeepAliveCall.execute();
        return response.body().string();
    }

    /**
     * Makes the same teardown call as closeSession.
     */
    public static String closeLinearSession(final String sessionId) throws  IOException{
        Call<ResponseBody> sessionTeardownCall = playingApi. SessionTearDown(sessionId, UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> response = sessionTeardownCall.execute();
        return response.body().string();
    }
}
