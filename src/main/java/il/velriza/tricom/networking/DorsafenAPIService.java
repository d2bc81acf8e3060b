/*
 * Declares the Retrofit HTTP calls to one backend, each returning an unparsed ResponseBody wrapped
 * in a Call that the caller must execute or enqueue. Methods with @Url take a full or relative
 * address from the caller. The others use paths resolved against the Retrofit instance's base URL,
 * with @Path values filled into the marked segments. Parameters marked @Query are appended to the
 * address, and Retrofit leaves out any whose value is null. Most calls pass a token as a query
 * parameter rather than a header.
 */
package il.velriza.tricom.networking;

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

public interface DorsafenAPIService {
    /**
     * Sends its two values under the generic names arg0 and arg1 and, unlike most calls here,
     * carries no token.
     */
    @GET
    Call<ResponseBody> anonymousLogin(@Url String url,
                           @Query("arg0") String arg0,
                           @Query("arg1") String arg1);


    /**
     * Every value goes into the query string as text, including price, so the caller formats
     * numbers before calling.
     */
    @GET
    Call<ResponseBody> SendLogOrder(@Url String url,
                                    @Query("token") String token,
                                    @Query("accountNumber") String accountNumber,
                                    @Query("universeID") String universeID,
                                    @Query("ClientID") String clientID,
                                    @Query("mediaPlayerId") String mediaPlayerId,
                                    @Query("assetID") String assetID,
                                    @Query("assetName") String assetName,
                                    @Query("noderef") String noderef,
                                    @Query("product") String product,
                                    @Query("device_name") String device_name,
                                    @Query("streamid") String streamid,
                                    @Query("price") String price);
    /**
     * The account id fills the {id} segment; addBookmark uses the same path with a trailing
     * {drmId}.
     */
    @GET("useractivityvault/v1/clientdata/account/{id}/bookmarks")
    Call<ResponseBody> GetBookmarks( @Path("id") String id,
                                    @Query("token") String token);
    /**
     * A PUT to the bookmark's own address, so writing the same drmId again targets the same
     * resource; the payload and its media type come from the RequestBody.
     */
    @PUT("useractivityvault/v1/clientdata/account/{id}/bookmarks/{drmId}")
    Call<ResponseBody> addBookmark( @Path("id") String id,
                                    @Path("drmId") String drmId,
                                    @Query("token") String token,
                                    @Body RequestBody body);

    /**
     * The media player id and its new name travel as arg0 and arg1, so their order in the call
     * decides which is which.
     */
    @GET("hue-gateway/gateway/http/js/deviceService/updateMpName")
    Call<ResponseBody> updateMpName(@Query("arg0") String mediaPlayerId,
                                    @Query("arg1") String mediaPlayerName,
                                    @Query("token") String token);


    /**
     * Reading, adding and deleting favourites share one collection path; deletion appends the
     * favourite's id as an extra segment.
     */
    @GET("useractivityvault/v1/clientdata/account/{account}/favouriteslists")
    Call<ResponseBody> GetFavourites( @Path("account") String account,
                                    @Query("token") String token);
    @POST("useractivityvault/v1/clientdata/account/{account}/favouriteslists")
    Call<ResponseBody> addFavourite( @Path("account") String account,
                                    @Query("token") String token,
                                    @Body RequestBody body);
    @DELETE("useractivityvault/v1/clientdata/account/{account}/favouriteslists/{favouriteId}")
    Call<ResponseBody> deleteFavourites( @Path("account") String account,
                                        @Path("favouriteId") String favouriteId,
                                        @Query("token") String token);


    /**
     * Fetches a caller-given address with the token added, returning the raw body for the caller
     * to parse.
     */
    @GET
    Call<ResponseBody> getXml(@Url String url, @Query("token") String token);

    /**
     * No token is sent; the body alone carries the request data.
     */
    @POST
    Call<ResponseBody> InitializeDevice(@Url String url, @Body RequestBody body);

    @POST()
    Call<ResponseBody> CreateSession(@Url String url, @Query("token") String token, @Body RequestBody body);

    /**
     * The locale and four positional args are sent under generic names, so callers must keep the
     * argument order the server expects.
     */
    @GET
    Call<ResponseBody> GetByAccountUid(@Url String url,
                                       @Query("locale") String locale,
                                       @Query("arg0") String arg0,
                                       @Query("arg1") String arg1,
                                       @Query("arg2") String arg2,
                                       @Query("arg3") String arg3,
                                       @Query("token") String token);

    @GET
    Call<ResponseBody> GetContextService (@Url String url, @Query("token") String token);

    /**
     * Keep-alive and teardown target the same session path: PUT with a body to refresh the
     * session, and DELETE to end it.
     */
    @PUT("srm/sessions/{id}")
    Call<ResponseBody> SessionKeepAlive (@Path("id") String id,

                                                   @Query("token") String token,
                                         @Body RequestBody body);

    @DELETE("srm/sessions/{id}")
    Call<ResponseBody> SessionTearDown (@Path("id") String id,
                                       @Query("token") String token);

    /**
     * Every field is a separate string query parameter, and null ones are left out, so a caller
     * can send only the fields it has. Names are sent exactly as written, mixing cases such as
     * HomeID and mn.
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



    /**
     * Pairs the token with a media-player address sent as arg0.
     */
    @GET
    Call<ResponseBody> updateTokenWithMediaPlayer(@Url String url,
                                                  @Query("arg0") String mnAddress,
                                                  @Query("token") String token);


    /**
     * POSTs only a body to a caller-given address; no token is attached here.
     */
    @POST
    Call<ResponseBody> getEntitlements(@Url String url,

                                       @Body RequestBody body);
}
