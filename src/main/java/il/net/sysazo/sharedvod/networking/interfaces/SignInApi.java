package il.net.sysazo.sharedvod.networking.interfaces;

import il.velriza.tricom.networking.DorsafenAPIService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Head-end (Dorsafen) sign-in requests, plus the host's dorsafenLogout, which the caller passes as
 * a full URL.
 */
public interface SignInApi extends DorsafenAPIService {

    /**
     * Host call: token is the head-end token, mediaPlayerId the device secret id.
     */
    @GET
    Call<ResponseBody> dorsafenLogout(@Url String url,
                                      @Query("token") String token,
                                      @Query("mediaPlayerId") String mediaPlayerId,
                                      @Query("accountNumber") String accountNumber);

    @GET
    Call<ResponseBody> GetCurrentContext(@Url String url, @Query("token") String token);

    /**
     * arg0 is the device secret id and arg1 the new device name.
     */
    @GET
    Call<ResponseBody> updateMpName(@Url String url,
                                    @Query("arg0") String mediaPlayerId,
                                    @Query("arg1") String mediaPlayerName,
                                    @Query("token") String token);

    @GET("useractivityvault/v1/clientdata/account/{account}/bookmarks")
    Call<ResponseBody> getBookmarks(@Path("account") String account,
                                    @Query("token") String token);

    @GET("useractivityvault/v1/clientdata/account/{account}/favouriteslists")
    Call<ResponseBody> getFavourites(@Path("account") String account,
                                     @Query("token") String token);
}
