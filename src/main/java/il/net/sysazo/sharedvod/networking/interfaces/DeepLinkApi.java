package il.net.sysazo.sharedvod.networking.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Head-end metadata requests for a deep-linked item, built from the UAV request templates.
 */
public interface DeepLinkApi {

    @GET
    Call<ResponseBody> getEditorials(@Url String url, @Query("token") String token);

    @GET
    Call<ResponseBody> getNodes(@Url String url, @Query("token") String token);
}
