/*
 * Declares the host login calls as Retrofit GET requests whose whole path comes from the caller
 * through @Url, so moving an endpoint changes the caller, not this interface. Every call answers a
 * raw ResponseBody that the caller parses. The session travels as the tokenSession query value and
 * the device as udid. A Retrofit Call runs only once, so a retry needs clone().
 */
package il.net.sysazo.sharedvod.networking.interfaces;

import il.velriza.tricom.networking.HostAPIService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * OTT login requests on the host ("api/android/1.0/..." paths passed by LoginNetworkManager). A
 * null value leaves its query parameter out of the URL.
 */
public interface LoginApi extends HostAPIService {

    /**
     * Sends nothing but the url, so anything the server needs in order to find the session has to
     * be inside the url the caller builds.
     */
    @GET
    Call<ResponseBody> loginClearSession(@Url String url);

    /**
     * Query values are appended in parameter order after any query the url already has, each
     * percent-encoded; with url "a/?x=1" and lang_id "1", the request starts "a/?x=1&lang_id=1".
     */
    @GET
    Call<ResponseBody> loginInit(@Url String url,
                                 @Query("lang_id") String lang_id,
                                 @Query("lang") String lang,
                                 @Query("resolution") String resolution,
                                 @Query("application_version") String application_version,
                                 @Query("device_name") String device_name,
                                 @Query("device_type") String device_type,
                                 @Query("udid") String udid,
                                 @Query("userPid") String userPid,
                                 @Query("phone") String phone);

    /**
     * The same parameters as loginInit plus silent_login ("0" or "1").
     */
    @GET
    Call<ResponseBody> silentLoginInit(@Url String url,
                                       @Query("lang_id") String lang_id,
                                       @Query("lang") String lang,
                                       @Query("resolution") String resolution,
                                       @Query("application_version") String application_version,
                                       @Query("device_name") String device_name,
                                       @Query("device_type") String device_type,
                                       @Query("udid") String udid,
                                       @Query("userPid") String userPid,
                                       @Query("phone") String phone,
                                       @Query("silent_login") String silent_login);

    /**
     * accounts is the bracketed account list and setAccount the account to use.
     */
    @GET
    Call<ResponseBody> silentLoginData(@Url String url,
                                       @Query("tokenSession") String tokenSession,
                                       @Query("accounts") String accounts,
                                       @Query("setAccount") String setAccount);

    /**
     * mediaPlayerId is a request value here, sent with the session token and the udid; reading the
     * reply is left to the caller.
     */
    @GET
    Call<ResponseBody> getMediaPlayerId(@Url String url,
                                        @Query("tokenSession") String tokenSession,
                                        @Query("mediaPlayerId") String mediaPlayerId,
                                        @Query("udid") String udid);

    /**
     * The array becomes one accountNumber parameter per element.
     */
    @GET
    Call<ResponseBody> logout(@Url String url,
                              @Query("accountNumber") String[] accountNumber,
                              @Query("tokenSession") String tokenSession,
                              @Query("udid") String udid);

    /**
     * token is the SMS token the user typed.
     */
    @GET
    Call<ResponseBody> ottUserLoginData(@Url String url,
                                        @Query("token") String token,
                                        @Query("tokenSession") String tokenSession);

    /**
     * The signature is the same as ottUserLoginData, so the two differ only by the url passed; a
     * wrong path still compiles and fails only at the server.
     */
    @GET
    Call<ResponseBody> ottUserLoginAccount(@Url String url,
                                           @Query("token") String token,
                                           @Query("tokenSession") String tokenSession);

    /**
     * accounts is one string, not an array as in logout, so the caller formats the whole list into
     * a single value, which Retrofit percent-encodes.
     */
    @GET
    Call<ResponseBody> userLoginInfo(@Url String url,
                                     @Query("token") String token,
                                     @Query("tokenSession") String tokenSession,
                                     @Query("accounts") String accounts);

    /**
     * The key is accountNumber here but account in eligibilityCheck; each is sent exactly as
     * spelled.
     */
    @GET
    Call<ResponseBody> setAccount(@Url String url,
                                  @Query("accountNumber") String accountNumber,
                                  @Query("tokenSession") String tokenSession);

    @GET
    Call<ResponseBody> eligibilityCheck(@Url String url,
                                        @Query("token") String token,
                                        @Query("tokenSession") String tokenSession,
                                        @Query("account") String account);

    /**
     * Takes the same three values as userLoginInfo in a different order (tokenSession, accounts,
     * token); all are Strings, so swapped arguments compile and send wrong values.
     */
    @GET
    Call<ResponseBody> ottUserLoginInfoBalance(@Url String url,
                                               @Query("tokenSession") String tokenSession,
                                               @Query("accounts") String accounts,
                                               @Query("token") String token);
}
