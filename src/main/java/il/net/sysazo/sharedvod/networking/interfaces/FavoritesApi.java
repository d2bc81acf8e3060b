package il.net.sysazo.sharedvod.networking.interfaces;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Head-end favourites: the user activity vault list of the account, and the metadata requests
 * that fetch the favourite items themselves.
 */
public interface FavoritesApi {

    @GET
    Call<ResponseBody> getFavoriteNodes(@Url String url, @Query("token") String token);

    @GET
    Call<ResponseBody> getFavoriteEditorials(@Url String url, @Query("token") String token);

    /**
     * The body is a FavouriteBody; the reply is the stored entry with its id and creationDate.
     */
    @POST("useractivityvault/v1/clientdata/account/{account}/favouriteslists")
    Call<ResponseBody> addFavorite(@Path("account") String account,
                                   @Query("token") String token,
                                   @Body RequestBody body);

    @DELETE("useractivityvault/v1/clientdata/account/{account}/favouriteslists/{favouriteId}")
    Call<ResponseBody> deleteFavorite(@Path("account") String account,
                                      @Path("favouriteId") String favouriteId,
                                      @Query("token") String token);
}
