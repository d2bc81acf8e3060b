/*
 * Sends a text search to the search endpoint and hands the parsed result to a listener. The
 * constructor builds the API client from the dev host base URL. searchItem fills in platform,
 * client, customer and token ids from app-wide state and queues the request asynchronously. A
 * successful response is parsed and reported together with the original query; failures are
 * dropped.
 */
package il.net.sysazo.sharedvod.networking.managers;

import il.velriza.tricom.login.UserLoginData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.networking.helpers.BodyToObjectConverter;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interfaces.SearchApi;
import il.net.sysazo.sharedvod.networking.models.SearchResponse;
import il.net.beldelix.ApplicationUrls;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchManager {

    private SearchManagerListener searchManagerListener;
    private SearchApi searchApi;

    public SearchManager() {
        searchApi = NetworkService.getSearchNetworkService(getSearchBaseUrl());
    }

    public void setSearchManagerListener(SearchManagerListener searchManagerListener) {
        this.searchManagerListener = searchManagerListener;
    }


    /**
     * The result arrives later on the Retrofit callback, not as a return value. The listener must
     * be set before the response arrives.
     */
    public void searchItem(final String searchName) {
        String OSId = AppController.getPlatformID();
        String networkId = AppController.getClientID();
        // A logged-in user searches under their current account. Otherwise, the first default
        // user's billing account number is used, so an empty default-user list would throw an
        // IndexOutOfBoundsException here.
        String custId = AppController.getIsLoggedIn() ? UserLoginData.getUser().getCurrentAccount()
                : UserLoginData.getUser().getDefaultUsersData().getData().getUsers().get(0).getBillingAccountNumber();
        String tokenId = UserLoginData.getUser().getDorsafenToken();

        // The path, locale and the remaining literal arguments are fixed for every search; only
        // searchName varies.
        Call<ResponseBody> resultCall = searchApi.searchItem("JSonGoogleSearchSolr/", OSId,
                networkId, custId, "he_IL", searchName, "1", "50", "50", false, tokenId);

        resultCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Non-successful HTTP responses are ignored with no callback, the same as network
                // failures in onFailure.
                if (response.isSuccessful()) {
                    try {
                        SearchResponse searchResult = BodyToObjectConverter.getSearchResultFromBody(response.body().string());
                        // A body that parses to null produces no callback; parsing exceptions are
                        // printed and swallowed.
                        if (searchResult != null)
                            searchManagerListener.onSearchResult(searchResult, searchName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });


    }

    private String getSearchBaseUrl() {
        // The base URL is the dev host plus a fixed API path ending in a slash, so relative paths
        // such as the search path resolve under it.
        return ApplicationUrls.getHostBaseDevUrl() + "api/android/1.0/";
    }


    public interface SearchManagerListener {
        void onSearchResult(SearchResponse searchResult, String searchName);
    }
}
