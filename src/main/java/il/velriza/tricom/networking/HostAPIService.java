/*
 * Declares the Retrofit calls to a second backend. Every method takes its full address through
 * @Url, so the caller builds each endpoint, and the base URL matters only for relative addresses.
 * Each call returns an unparsed ResponseBody inside a Call that must be executed or enqueued.
 * Login calls pass a session token, and often a token, as query parameters, and Retrofit drops any
 * parameter whose value is null.
 */
package il.velriza.tricom.networking;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface HostAPIService {
    /**
     * This call and the next two take only a URL, so anything they need must already be in the
     * address.
     */
    @GET
    Call<ResponseBody> getGeneralContent(@Url String url);

    @GET
    Call<ResponseBody> sendLogErrors(@Url String url);

    @GET
    Call<ResponseBody> getErrorText(@Url String url);

    /**
     * Sends the phone, user id and session token; AgeRestrictionValidate below sends an rToken
     * with the session token instead.
     */
    @GET
    Call<ResponseBody> AgeRestrictionCheck(
            @Url String url, @Query("phone") String phone,
            @Query("userPid") String userPid,
            @Query("tokenSession")
                    String tokenSession);

    @GET
    Call<ResponseBody> AgeRestrictionValidate(@Url String url, @Query("rToken") String rToken, @Query("tokenSession") String tokenSession);

    @GET
    Call<ResponseBody> LoginClearSession(@Url String url);

    @GET
    Call<ResponseBody> LoginData(@Url String url, @Query("token") String token, @Query("tokenSession") String tokenSession );

    @GET
    Call<ResponseBody> LoginDataLogin(@Url String url, @Query("tokenSession") String tokenSession);

    /**
     * A POST with every value in the query string and no body. The names mirror the getters of
     * UserSetting, so its int id and Resolution enum must be turned into strings first.
     */
    @POST
    Call<ResponseBody> setSettings(@Url String url,
                                   @Query("lang_id") String lang_id,
                                   @Query("lang") String lang,
                                   @Query("resolution") String resolution,
                                   @Query("application_version") String application_version,
                                   @Query("device_name") String device_name,
                                   @Query("device_type") String device_type);

    @GET
    Call<ResponseBody> LoginSetAccount(@Url String url, @Query("accountNumber") String accountNumber, @Query("tokenSession") String tokenSession);

    /**
     * Sends the same settings as setSettings plus udid, userPid and phone; LoginInitSilentLogin
     * below differs only by an extra silent_login parameter.
     */
    @GET
    Call<ResponseBody> LoginInitLogin(@Url String url,
                                      @Query("lang_id") String lang_id,
                                      @Query("lang") String lang,
                                      @Query("resolution") String resolution,
                                      @Query("application_version") String application_version,
                                      @Query("device_name") String device_name,
                                      @Query("device_type") String device_type,
                                      @Query("udid") String udid,
                                      @Query("userPid") String userPid,
                                      @Query("phone") String phone);

    @GET
    Call<ResponseBody> LoginInitSilentLogin(@Url String url,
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

    @GET
    Call<ResponseBody> LoginUserLoginAccount(@Url String url, @Query("token") String token, @Query("tokenSession") String tokenSession);

    /**
     * accounts is one string, so the caller must join several accounts into whatever format the
     * server reads.
     */
    @GET
    Call<ResponseBody> LoginUserLoginInfo(@Url String url, @Query("token") String token, @Query("tokenSession") String tokenSession, @Query("accounts") String accounts);

    @GET
    Call<ResponseBody> SessionOpen(@Url String url);

    @GET
    Call<ResponseBody> viewSession(@Url String url);

    /**
     * This call and the four after it share one shape, an address plus a token, and differ only in
     * the address the caller passes.
     */
    @GET
    Call<ResponseBody> getRootNodes(@Url String url, @Query("token") String token);

    @GET
    Call<ResponseBody> getEditorials(@Url String url, @Query("token") String token);

    @GET
    Call<ResponseBody> getNodesByMethod(@Url String url, @Query("token") String token);

    @GET
    Call<ResponseBody> getEditorialsByMethod(@Url String url, @Query("token") String token);

    @GET
    Call<ResponseBody> getRootNodesChildren(@Url String url, @Query("token") String token);

    /**
     * Sends a single account together with both the token and the session token.
     */
    @GET
    Call<ResponseBody> LoginEligibilityCheck(@Url String url,
                                             @Query("token") String token,
                                             @Query("tokenSession") String tokenSession,
                                             @Query("account") String account);

    @GET
    Call<ResponseBody> GetUniverseData(@Url String url, @Query("PlatformID") String platformID);

    @GET
    Call<ResponseBody> GetDefaultUsersData(@Url String url, @Query("ClientID") String clientID);

    @GET
    Call<ResponseBody> GetMediaPlayerId(@Url String url,
                                        @Query("tokenSession") String tokenSession,
                                        @Query("mediaPlayerId") String mediaPlayerId,
                                        @Query("udid") String udid);

    @GET
    Call<ResponseBody> getSitesCrm(@Url String url,
                                   @Query("tokenSession") String tokenSession,
                                   @Query("accounts") String accounts,
                                   @Query("token") String token);

    /**
     * The array form makes Retrofit repeat accountNumber once per element; for example, {"1","2"}
     * gives accountNumber=1&accountNumber=2, and an empty array sends none.
     */
    @GET
    Call<ResponseBody> Logout(@Url String url,
                              @Query("accountNumber") String[] accountNumber,
                              @Query("tokenSession") String tokenSession,
                              @Query("udid") String udid);

    /**
     * Sends the session token together with an accounts string and a setAccount value, the two
     * parameters that LoginDataLogin lacks.
     */
    @GET
    Call<ResponseBody> SilentLoginDataLogin(@Url String url,
                                            @Query("tokenSession") String tokenSession,
                                            @Query("accounts") String accounts,
                                            @Query("setAccount") String setAccount
    );

    /**
     * Takes the same three parameters as getSitesCrm in the same order; Retrofit names each by its
     * annotation, so the order matters only to the caller.
     */
    @GET
    Call<ResponseBody> getInfoBalansStatus(@Url String url,
                                           @Query("tokenSession") String tokenSession,
                                           @Query("accounts") String accounts,
                                           @Query("token") String token);

    /**
     * A plain GET that adds nothing to the caller's URL.
     */
    @GET
    Call<ResponseBody> GeneralDeclaration(@Url String url );

}
