package il.net.sysazo.sharedvod.networking.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Launch requests on the host. The retrofit behind it has no converter, so every call answers the
 * raw body and the callers parse it. Each url is the one the caller passes, relative to the host
 * base or absolute.
 */
public interface LaunchApi {

    /**
     * Geo gate: the host answers status "true" only for an Israeli address.
     */
    @GET
    Call<ResponseBody> isIsraeliIp(@Url String url);

    @GET
    Call<ResponseBody> LoginClearSession(@Url String url);

    /**
     * A POST that carries every value in the query string and sends an empty body.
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
    Call<ResponseBody> GetDefaultUsersData(@Url String url, @Query("ClientID") String clientID);

    /**
     * The caller sends the device type id "2" and the language id "1" after the platform id.
     */
    @GET
    Call<ResponseBody> GetUniverseData(@Url String url,
                                       @Query("PlatformID") String platformID,
                                       @Query("DeviceTypeID") String deviceTypeID,
                                       @Query("LangID") String langID);

    @GET
    Call<ResponseBody> GeneralDeclaration(@Url String url);
}
