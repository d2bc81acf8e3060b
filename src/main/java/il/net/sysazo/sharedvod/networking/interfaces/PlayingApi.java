package il.net.sysazo.sharedvod.networking.interfaces;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Playback requests: stream allocation (CDN or head-end), entitlements, SRM sessions, bookmarks
 * and the linear CDR. Relative urls go to the Dorsafen base.
 */
public interface PlayingApi {

    /**
     * CDN VOD master playlist url ".../shls/<drmId>/10.m3u8".
     */
    @GET
    Call<ResponseBody> getCDNVodXml(@Url String url,
                                    @Query("Client_version") String clientVersion,
                                    @Query("device") String device,
                                    @Query("token") String token);

    /**
     * CDN live url ".../shls/LIVE$<channel>/5.m3u8"; start "LIVE", end "END".
     */
    @GET
    Call<ResponseBody> getCDNLiveXml(@Url String url,
                                     @Query("start") String start,
                                     @Query("end") String end,
                                     @Query("device") String device,
                                     @Query("token") String token);

    /**
     * Head-end allocation: "abr_vod/<drmId>/APPDRMVOD" or "<noderef>/LIVE/END/AndroidDRMLIVE".
     */
    @GET
    Call<ResponseBody> getXml(@Url String url, @Query("token") String token);

    /**
     * The token rides in the body's applicationData.
     */
    @POST
    Call<ResponseBody> getEntitlements(@Url String url, @Body RequestBody body);

    @POST
    Call<ResponseBody> CreateSession(@Url String url,
                                     @Query("token") String token,
                                     @Body RequestBody body);

    @PUT("srm/sessions/{id}")
    Call<ResponseBody> SessionKeepAlive(@Path("id") String id,
                                        @Query("token") String token,
                                        @Body RequestBody body);

    /**
     * The same PUT with an empty body.
     */
    @PUT("srm/sessions/{id}")
    Call<ResponseBody> SessionKeepAliveLinear(@Path("id") String id,
                                              @Query("token") String token);

    @DELETE("srm/sessions/{id}")
    Call<ResponseBody> SessionTearDown(@Path("id") String id,
                                       @Query("token") String token);

    /**
     * The body is an AddBookmarkRequest.
     */
    @PUT("useractivityvault/v1/clientdata/account/{account}/bookmarks/{contentId}")
    Call<ResponseBody> addBookmark(@Path("account") String account,
                                   @Path("contentId") String contentId,
                                   @Query("token") String token,
                                   @Body RequestBody body);

    /**
     * The GD cdrurl; every field is its own query parameter, in the order the caller passes them.
     */
    @GET
    Call<ResponseBody> SendCdr(@Url String url,
                               @Query("token") String token,
                               @Query("HomeID") String HomeId,
                               @Query("net") String net,
                               @Query("Area") String Area,
                               @Query("Locale") String Locale,
                               @Query("SmartCard") String SmartCard,
                               @Query("AssetID") String AssetID,
                               @Query("Huid") String Huid,
                               @Query("packageHid") String packageHid,
                               @Query("PackageID") String PackageID,
                               @Query("RentalWindow") String RentalWindow,
                               @Query("Position") String Position,
                               @Query("Guid") String Guid,
                               @Query("paPrice") String paPrice,
                               @Query("GuidDesc") String GuidDesc,
                               @Query("OrigPrice") String OrigPrice,
                               @Query("BillPrice") String BillPrice,
                               @Query("EventID") String EventID,
                               @Query("Param1") String Param1,
                               @Query("Param2") String Param2,
                               @Query("Param3") String Param3,
                               @Query("isSvod") String isSvod,
                               @Query("isSaveAsset") String isSaveAsset,
                               @Query("isLog") String isLog,
                               @Query("isReserve") String isReserve,
                               @Query("isCdr") String isCdr,
                               @Query("MaxSuspended") String MaxSuspended,
                               @Query("mn") String Mn,
                               @Query("Mppaid") String Mppaid,
                               @Query("Maid") String Maid);
}
