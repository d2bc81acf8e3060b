package il.net.sysazo.sharedvod.networking.interfaces;

import il.velriza.tricom.networking.DorsafenAPIService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Playback requests: stream allocation (CDN or head-end), entitlements, SRM sessions, bookmarks
 * and the linear CDR. Relative urls go to the Dorsafen base.
 */
public interface PlayingApi extends DorsafenAPIService {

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
     * The same PUT with an empty body.
     */
    @PUT("srm/sessions/{id}")
    Call<ResponseBody> SessionKeepAliveLinear(@Path("id") String id,
                                              @Query("token") String token);
}
