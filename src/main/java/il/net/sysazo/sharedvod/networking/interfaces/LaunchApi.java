package il.net.sysazo.sharedvod.networking.interfaces;

import il.velriza.tricom.networking.HostAPIService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Launch requests on the host. The retrofit behind it has no converter, so every call answers the
 * raw body and the callers parse it. Each url is the one the caller passes, relative to the host
 * base or absolute.
 */
public interface LaunchApi extends HostAPIService {

    /**
     * Geo gate: the host answers status "true" only for an Israeli address.
     */
    @GET
    Call<ResponseBody> isIsraeliIp(@Url String url);

    /**
     * The caller sends the device type id "2" and the language id "1" after the platform id.
     */
    @GET
    Call<ResponseBody> GetUniverseData(@Url String url,
                                       @Query("PlatformID") String platformID,
                                       @Query("DeviceTypeID") String deviceTypeID,
                                       @Query("LangID") String langID);
}
