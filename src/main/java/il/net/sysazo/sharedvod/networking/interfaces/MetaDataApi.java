package il.net.sysazo.sharedvod.networking.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Head-end metadata requests. The urls are the server's own templates (from GetUniverseData and
 * GetDefaultUsersData) filled by the caller, relative to the Dorsafen base; the token is the
 * user's head-end token.
 */
public interface MetaDataApi {

    @GET
    Call<ResponseBody> getNodes(@Url String url, @Query("token") String token);

    @GET
    Call<ResponseBody> getVirtualLinkedNode(@Url String url, @Query("token") String token);

    @GET
    Call<ResponseBody> getEditorials(@Url String url, @Query("token") String token);

    @GET
    Call<ResponseBody> getPromotions(@Url String url, @Query("token") String token);

    @GET
    Call<ResponseBody> getChannels(@Url String url, @Query("token") String token);

    @GET
    Call<ResponseBody> getChannelPrograms(@Url String url, @Query("token") String token);

    @GET
    Call<ResponseBody> getCurrentProgram(@Url String url, @Query("token") String token);

    /**
     * "metadata/delivery/GLOBAL/vod/version", answered as {"version": "..."}.
     */
    @GET
    Call<ResponseBody> checkMetaDataVersionCode(@Url String url, @Query("token") String token);
}
