package il.net.sysazo.sharedvod.networking.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Download2Go records on the host: the order record of a downloaded asset ("logOrder/", the same
 * parameters as the streaming log order) and the play log ("loger/").
 */
public interface Download2GoHotApi {

    @GET
    Call<ResponseBody> sendCdr(@Url String url,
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
     * eventID "6"; param1 "1" for a finished download, "2" for an offline play.
     */
    @GET
    Call<ResponseBody> sendLog(@Url String url,
                               @Query("accountNumber") String accountNumber,
                               @Query("eventID") String eventID,
                               @Query("param1") String param1,
                               @Query("param2") String param2,
                               @Query("param3") String param3,
                               @Query("phone") String phone);
}
