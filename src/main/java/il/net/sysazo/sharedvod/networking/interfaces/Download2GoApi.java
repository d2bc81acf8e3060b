package il.net.sysazo.sharedvod.networking.interfaces;

import il.velriza.tricom.networking.DorsafenAPIService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Download2Go requests: the CDN download playlist and the head-end entitlements of a download.
 */
public interface Download2GoApi extends DorsafenAPIService {

    /**
     * CDN download url ".../shls/<drmId>/5.m3u8".
     */
    @GET
    Call<ResponseBody> getXml(@Url String url,
                              @Query("device") String device,
                              @Query("Client_version") String clientVersion,
                              @Query("token") String token);
}
