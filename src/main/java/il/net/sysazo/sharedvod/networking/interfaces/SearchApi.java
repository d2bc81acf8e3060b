package il.net.sysazo.sharedvod.networking.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Host search ("JSonGoogleSearchSolr/" relative to ".../api/android/1.0/"). The answer is read by
 * SearchResponse.
 */
public interface SearchApi {

    /**
     * SearchManager sends page "1" with 50 rows of at most 50 results, exact=false.
     */
    @GET
    Call<ResponseBody> searchItem(@Url String url,
                                  @Query("OSId") String osId,
                                  @Query("networkId") String networkId,
                                  @Query("custId") String custId,
                                  @Query("locale") String locale,
                                  @Query("text") String text,
                                  @Query("page") String page,
                                  @Query("rows") String rows,
                                  @Query("maxResults") String maxResults,
                                  @Query("exact") boolean exact,
                                  @Query("token") String token);
}
