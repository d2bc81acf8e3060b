package il.net.sysazo.sharedvod.networking.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Host error requests. ErrorManager builds the whole relative url with its query string
 * ("api/android/1.0/getErrorText/?..." and "api/android/1.0/loger/?...").
 */
public interface ErrorsApi {

    @GET
    Call<ResponseBody> getErrorText(@Url String url);

    @GET
    Call<ResponseBody> sendLogErrors(@Url String url);
}
