/*
 * Builds the OkHttp client and the Retrofit service proxies for the app's network calls. Every
 * getter runs init(), which builds a new httpClient whose TLS setup depends on FLAVORE_NAME. The
 * getter then builds a proxy from a Retrofit instance, which is either shared (hostRetrofit,
 * dorsafenRetrofit, dorsafenXmlRetrofit) or local to that getter. A shared Retrofit keeps the base
 * URL of whichever call built it first. Each client routes every response through HttpInterceptor,
 * which hands the body to ErrorManager and can switch the app to offline mode when
 * shouldCheckTimeOut is set. FLAVORE_NAME has to be set before the first getter call, because both
 * init() and the interceptor read it.
 */
package il.net.sysazo.sharedvod.networking.helpers;

import il.velriza.tricom.networking.HostAPIService;
import il.velriza.tricom.networking.DorsafenAPIService;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.networking.interfaces.DeepLinkApi;
import il.net.sysazo.sharedvod.networking.interfaces.Download2GoApi;
import il.net.sysazo.sharedvod.networking.interfaces.Download2GoHotApi;
import il.net.sysazo.sharedvod.networking.interfaces.ErrorsApi;
import il.net.sysazo.sharedvod.networking.interfaces.FavoritesApi;
import il.net.sysazo.sharedvod.networking.interfaces.LaunchApi;
import il.net.sysazo.sharedvod.networking.interfaces.LeadApi;
import il.net.sysazo.sharedvod.networking.interfaces.LoginApi;
import il.net.sysazo.sharedvod.networking.interfaces.MetaDataApi;
import il.net.sysazo.sharedvod.networking.interfaces.PlayingApi;
import il.net.sysazo.sharedvod.networking.interfaces.SearchApi;
import il.net.sysazo.sharedvod.networking.interfaces.SignInApi;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.tls.OkHostnameVerifier;

import retrofit2.Retrofit;

/**
 * Holds only static state, so every caller in the process shares the same client, Retrofit
 * instances and cached proxies; the getters do no locking around their null checks.
 */
public class NetworkService {

    /**
     * Read by init() and getCertificatePinnerByFlavore() to pick the TLS setup, and by each new
     * HttpInterceptor to pick its message; "tricom", "next" and "play" are matched, and any other
     * value takes the default branches. A null value would throw a NullPointerException in the
     * string switch and in init()'s equals call.
     */
    public static String FLAVORE_NAME="";
    private static FavoritesApi favoritesApi;
    /**
     * Shared by several getters: whichever of them runs first while the field is null sets the
     * base URL for all the others. For example, getMetaDataApi("A") followed by
     * getFavoritesApi("B") gives both proxies base URL A.
     */
    private static Retrofit dorsafenRetrofit;
    private static Retrofit hostRetrofit;
    private static Retrofit dorsafenXmlRetrofit;
    private static SearchApi searchApi;
    private static MetaDataApi metaDataApi;
    private static HostAPIService  hostAPIService;
    private static DorsafenAPIService dorsafenAPIService;
    private static LeadApi leadApi;
    private static PlayingApi playingApi;
    private static ErrorsApi errorsApi;
    private static SignInApi signInApi;
    /**
     * Replaced on each init() call. A Retrofit built earlier keeps the client it was given at
     * build time, so a new httpClient only affects Retrofit instances built after it.
     */
    private static OkHttpClient httpClient;
    private static Download2GoApi download2GoApiForXML;
    private static Download2GoApi download2GoApiForEntitlements;
    private static Download2GoHotApi download2GoApiHotApi;
    private static DeepLinkApi deepLinkApi;
    private static LaunchApi launchApi;
    private static LoginApi loginApi;
    /**
     * Starts false, so the interceptor does not switch to offline mode until
     * setShouldCheckTimeOut(true) is called.
     */
    private static boolean shouldCheckTimeOut;

    /**
     * Filled lazily on the first intercepted request rather than at class load.
     */
    private static ErrorManager errorManager =null;

    /**
     * Reads each response body in full, reports it to ErrorManager based on the status code, and
     * returns a copy of the response with a fresh body holding the same text.
     */
    public static class HttpInterceptor implements Interceptor {
        private final Charset UTF8 = Charset.forName("UTF-8");
        /**
         * Evaluated once per interceptor instance, so the message follows the FLAVORE_NAME in
         * effect when init() created this interceptor, not any later change.
         */
        String msg = getDefaultErrorMessage();
        /**
         * Chooses a localized text by flavor; an unmatched or empty FLAVORE_NAME falls through the
         * switch to the final return.
         */
        private String getDefaultErrorMessage() {
            switch (FLAVORE_NAME){
                case "tricom":
                    return "Se ha producido un error, intente de nuevo. Para soporte cont\u00e1ctese con nuestro centro de servicio al cliente";
                case "next":
                    return "\u05d0\u05d5\u05e4\u05e1. \u05de\u05e9\u05d4\u05d5 \u05d4\u05e9\u05ea\u05d1\u05e9. \u05e0\u05e1\u05d4 \u05e9\u05e0\u05d9\u05ea. \u05dc\u05d0 \u05de\u05e1\u05ea\u05d3\u05e8 \u05dc\u05da? \u05dc\u05ea\u05de\u05d9\u05db\u05d4 \u05d4\u05e7\u05e9 \u05e2\u05dc ''\u05e9\u05d9\u05e8\u05d5\u05ea \u05d5\u05ea\u05de\u05d9\u05db\u05d4'' \u05d1\u05ea\u05e4\u05e8\u05d9\u05d8";
                case "play":
                    return "\u05d0\u05d9\u05e8\u05e2\u05d4 \u05e9\u05d2\u05d9\u05d0\u05d4 , \u05d0\u05e0\u05d0 \u05e0\u05e1\u05d4 \u05e9\u05e0\u05d9\u05ea. \u05dc\u05ea\u05de\u05d9\u05db\u05d4 \u05e4\u05e0\u05d4 \u05d0\u05dc\u05d9\u05e0\u05d5 \u05d1\u05d0\u05de\u05e6\u05e2\u05d5\u05ea \u05e9\u05d9\u05e8\u05d5\u05ea \u05d5\u05ea\u05de\u05d9\u05db\u05d4 \u05d1\u05ea\u05e4\u05e8\u05d9\u05d8";
            }
            return "\u05d0\u05d9\u05e8\u05e2\u05d4 \u05e9\u05d2\u05d9\u05d0\u05d4, \u05d0\u05e0\u05d0 \u05e0\u05e1\u05d4 \u05e9\u05e0\u05d9\u05ea \u05de\u05d0\u05d5\u05d7\u05e8 \u05d9\u05d5\u05ea\u05e8";
        }

        /**
         * Only SocketTimeoutException is caught by the outer try; any other exception, including
         * one from checkForErrors in the 4xx branch, leaves this method to the caller.
         */
        @Override
        public Response intercept(Chain chain) throws  IOException {
            Response response = null;
            try
            {
                // Checked on every call, so the singleton is fetched only once and reused for
                // later requests.
                if (errorManager == null)
                    errorManager = ErrorManager.getInstance();
                Request request = chain.request();
                //IMPROVMENTS: if some request need to be handled, handled it here!
                String reqUrl = request.url().toString();
                System.nanoTime();
                AppController.isRelease();

                response = chain.proceed(request);
                AppController.isRelease();

                // The original body object is kept only for its content type; string() below reads
                // the stream to the end, so the body cannot be read again from the original
                // response.
                ResponseBody responseBody = response.body();
                String bodyString = response.body().string();

                AppController.isRelease();

                // Codes with no case here, such as 401 or 503, skip any ErrorManager call and pass
                // straight to the rebuild below.
                switch (response.code())
                {
                    // For the 2xx codes listed, any exception thrown by checkForErrors is printed
                    // and swallowed, so the response still reaches the caller.
                    case 200:
                    case 201:
                    case 202:
                    case 203:
                    case 204:
                        try
                        {
                            errorManager.checkForErrors(bodyString, reqUrl);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        break;
                    // For these client errors the body is checked and the original response is
                    // closed. The text was already read into bodyString, so the rebuilt response
                    // below still carries it.
                    case 400:
                    case 404:
                    case 415:
                    case 416:
                        // Not wrapped in its own try, unlike the 2xx branch, so an exception
                        // thrown here escapes intercept.
                        errorManager.checkForErrors(bodyString, reqUrl);
                        try
                        {
                            response.close();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        break;


                    // A gateway failure turns on offline mode only when the shouldCheckTimeOut
                    // flag is set; the response itself is still returned unchanged.
                    case 504://Gateway problem
                        if (NetworkService.shouldCheckTimeOut())
                        {
                            AppController.setOfflineMode(true);
                        }
                        break;
                    // Shows the generic message without passing the body to checkForErrors.
                    case 505:
                    case 506:
                        errorManager.showGenericErrorMsg();
                        try
                        {
                            response.close();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        break;
                    // Treated the same way as 504: offline mode is set only when the flag is on.
                    case 500:
                        if (NetworkService.shouldCheckTimeOut())
                        {
                            AppController.setOfflineMode(true);
                        }
                        break;
                }

                // Rebuilds the response because its original stream was consumed; the new body
                // wraps bodyString with the original content type, so callers can still read it.
                return response.newBuilder()
                        .body(ResponseBody.create(responseBody.contentType(), bodyString))
                        .build();

            }
            catch (SocketTimeoutException ste)
            {
                ste.printStackTrace();
                // A timeout thrown by the first attempt, or by reading the body, turns on offline
                // mode when the flag is set.
                if (NetworkService.shouldCheckTimeOut())
                {
                    AppController.setOfflineMode(true);
                }
                // Sends the same request once more outside the try, so a timeout on this second
                // attempt goes to the caller without any further handling.
                return chain.proceed(chain.request());
            }

        }
    }



    /**
     * Gets the platform's default X509 trust manager, which init() uses to check server chains for
     * the "tricom" client.
     */
    private static X509TrustManager getDefaultTrustManager() throws NoSuchAlgorithmException, KeyManagementException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            // A null KeyStore makes the factory load the system's default CA certificates; a
            // KeyStoreException is rethrown as a KeyManagementException to fit this method's
            // throws clause.
            factory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            throw new KeyManagementException(e);
        }
        // Takes the first manager and casts it to X509TrustManager; this depends on the default
        // algorithm listing its X509 manager first.
        return (X509TrustManager) factory.getTrustManagers()[0];
    }

    /**
     * Builds a new httpClient each time it is called, with a new CookieManager. Cookies are
     * therefore held per client, and a Retrofit built on a later client does not see cookies
     * stored by an earlier one.
     */
    private static void init() throws NoSuchAlgorithmException, KeyManagementException {
        final X509TrustManager defaultTrustManager = getDefaultTrustManager();
        // The wrapper passes server checks and accepted issuers to the default trust manager. It
        // does nothing for client checks, so only server chains are checked.
        final TrustManager[] trustAllCerts = new TrustManager[] {
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain,
                                                   String authType) throws CertificateException {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain,
                                                   String authType) throws CertificateException {
                        defaultTrustManager.checkServerTrusted(chain, authType);
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return defaultTrustManager.getAcceptedIssuers();
                    }
                }
        };
        // ACCEPT_ALL stores cookies from any domain; JavaNetCookieJar below connects this manager
        // to OkHttp.
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        // The socket factory built here is used only in the "tricom" branch.
        final SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, trustAllCerts, new SecureRandom());
        final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
        // Passes the check to OkHttp's own hostname verifier, so host matching is the same as
        // OkHttp's default.
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return OkHostnameVerifier.INSTANCE.verify(hostname, session);
            }
        };

        // Every flavor except "tricom" gets a certificate pinner on OkHttp's default TLS setup.
        // Both branches share the same cookie jar, timeouts (30 s connect, 60 s write and read)
        // and interceptor.
        if (!FLAVORE_NAME.equals("tricom")) {
            CertificatePinner certificatePinner = getCertificatePinnerByFlavore();
            httpClient = new OkHttpClient.Builder().
                    certificatePinner(certificatePinner).
                    cookieJar(new JavaNetCookieJar(cookieManager)).
                    connectTimeout(30, TimeUnit.SECONDS).
                    writeTimeout(60, TimeUnit.SECONDS).
                    readTimeout(60, TimeUnit.SECONDS).
                    addInterceptor(new HttpInterceptor()).
                    build();
        }
        else{
            // Uses the custom socket factory and the delegating trust manager from above, and adds
            // no certificate pinner.
            httpClient = new OkHttpClient.Builder().
                    sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0]).
                    hostnameVerifier(hostnameVerifier).
                    cookieJar(new JavaNetCookieJar(cookieManager)).
                    connectTimeout(30, TimeUnit.SECONDS).
                    writeTimeout(60, TimeUnit.SECONDS).
                    readTimeout(60, TimeUnit.SECONDS).
                    addInterceptor(new HttpInterceptor()).
                    build();
        }
    }

    /**
     * Returns a pinner for the current FLAVORE_NAME. When a host has several pins, a connection
     * passes if its certificate chain matches at least one of them, and hosts not listed are not
     * pinned.
     */
    public static CertificatePinner getCertificatePinnerByFlavore() {
        CertificatePinner certificatePinner;
        switch (FLAVORE_NAME) {
            case "play":
                certificatePinner = new CertificatePinner.Builder()
                        .add("app.service-b.example", "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=")
                        .add("app.service-b.example", "sha256/K9EL89pzeH6Xm1kKlYsqsnq7cQkE9TWp3CcP7NjXd1w=")
                        .add("gateway.service-a.example", "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=")
                        .add("gateway.service-a.example", "sha256/K9EL89pzeH6Xm1kKlYsqsnq7cQkE9TWp3CcP7NjXd1w=")
                                                .build();

                break;
            case "next":
                certificatePinner = new CertificatePinner.Builder()
                        .add("app.service-n.example", "sha256/+v/Zv79KtkfuY2g5ZRy0RQ+YwxAY86vQ9eOteGfta3g=")
                        .add("app.service-n.example", "sha256/77egUF3L58rNeYdn0B4PdVaP+mARqrSYP+mIjIVMRtY=")
                        .add("gateway.service-a.example", "sha256/uIO+3HmXWiV7oItahfGRmq9ZKnuEal9FnesjlxFoiT4=")
                        .add("gateway.service-a.example", "sha256/zUIraRNo+4JoAYA7ROeWjARtIoN4rIEbCpfCRQT6N6A=")
                        .add("gateway.service-a.example", "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=")
                        .add("gateway.service-a.example", "sha256/K9EL89pzeH6Sm1kKlYsqsnq7cQkE9TWp3CcP7NjXd1w=")
                        .build();

                break;
            // Matches the default branch pin for pin. init() never asks for a pinner when
            // FLAVORE_NAME is "tricom", so this branch is reached only by other callers.
            case "tricom":
                certificatePinner = new CertificatePinner.Builder()
                        .add("main.service-c.example", "sha256/9n0izTnSRF+W4W4JTq51avSXkWhQB8duS2bxVLfzXsY=")
                        .add("service-c.example", "sha256/9n0izTnSRF+W4W4JTq51avSXkWhQB8duS2bxVLfzXsY=")
                        .build();

                break;
            // Used for an empty FLAVORE_NAME and for any name not matched above.
            default:
                certificatePinner = new CertificatePinner.Builder()
                        .add("main.service-c.example", "sha256/9n0izTnSRF+W4W4JTq51avSXkWhQB8duS2bxVLfzXsY=")
                        .add("service-c.example", "sha256/9n0izTnSRF+W4W4JTq51avSXkWhQB8duS2bxVLfzXsY=")
                        .build();
                break;
        }
        return certificatePinner;
    }

    /**
     * Caches the proxy. Later calls return it without running init() or looking at baseUrl.
     */
    public static LaunchApi getLaunchApi(String baseUrl) {

        if (launchApi == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            // baseUrl is used only if no earlier getter has built hostRetrofit; otherwise the
            // existing base URL and client are kept.
            if (hostRetrofit == null) {
                hostRetrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(httpClient)
                        .build();
            }
            launchApi = hostRetrofit.create(LaunchApi.class);
        }
        return launchApi;
    }

    public static LoginApi getLoginApi(String baseUrl) {

        if (loginApi == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            if (hostRetrofit == null) {
                hostRetrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(httpClient)
                        .build();
            }
            loginApi = hostRetrofit.create(LoginApi.class);
        }
        return loginApi;
    }



    public static MetaDataApi getMetaDataApi(String baseUrl) {

        if (metaDataApi == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            if (dorsafenRetrofit == null) {
                dorsafenRetrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(httpClient)
                        .build();
            }
            metaDataApi = dorsafenRetrofit.create(MetaDataApi.class);
        }
        return metaDataApi;
    }



    public static FavoritesApi getFavoritesApi(String baseUrl) {
        if (favoritesApi == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            if (dorsafenRetrofit == null) {
                dorsafenRetrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(httpClient)
                        .build();
            }
            favoritesApi = dorsafenRetrofit.create(FavoritesApi.class);
        }
        return favoritesApi;
    }

    /**
     * Has no cache check, so each call runs init() and makes a new proxy. The proxy uses the
     * shared dorsafenRetrofit, so the fresh httpClient is used only when this call is the one that
     * builds that Retrofit.
     */
    public static PlayingApi getPlayingApi(String baseUrl) {
        try {
            init();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        if (dorsafenRetrofit == null) {
            dorsafenRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient)
                    .build();
        }
        playingApi = dorsafenRetrofit.create(PlayingApi.class);
        return playingApi;
    }

    public static ErrorsApi getErrorsApi(String baseUrl) {
        if (errorsApi == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            if (hostRetrofit == null) {
                hostRetrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(httpClient)
                        .build();
            }
            errorsApi = hostRetrofit.create(ErrorsApi.class);
        }
        return errorsApi;
    }


    /**
     * Always runs init() and makes a new proxy. The separate dorsafenXmlRetrofit keeps the base
     * URL from its first build.
     */
    public static DorsafenAPIService getDorsafenXmlNetworkService(String baseUrl)
    {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        if (dorsafenXmlRetrofit == null) {
            dorsafenXmlRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient)
                    .build();
        }
           return dorsafenXmlRetrofit.create(DorsafenAPIService.class);
    }

    /**
     * Caches in signInApi, which getNewSignInApi also writes, so this may return the proxy built
     * by the most recent getNewSignInApi call.
     */
    public static SignInApi getSignInApi(String baseUrl)
    {
        if (signInApi == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            if (dorsafenRetrofit == null) {
                dorsafenRetrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(httpClient)
                        .build();
            }
            signInApi = dorsafenRetrofit.create(SignInApi.class);
        }
        return signInApi;
    }

    /**
     * Always runs init() and replaces both dorsafenRetrofit and the cached signInApi, so the given
     * baseUrl takes effect at once.
     */
    public static SignInApi getNewSignInApi(String baseUrl)
    {

            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            // The replacement affects only getters that build a proxy after this point. Proxies
            // already cached, such as metaDataApi or favoritesApi, keep the earlier Retrofit and
            // its base URL.
            dorsafenRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient)
                    .build();
            signInApi = dorsafenRetrofit.create(SignInApi.class);

        return signInApi;
    }



    /**
     * Shares hostRetrofit with getLaunchApi, getLoginApi and getErrorsApi, so the base URL comes
     * from whichever of them ran first.
     */
    public static HostAPIService getHostNetworkService(String baseUrl) {
        if (hostAPIService==null){
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            if (hostRetrofit == null) {
                 hostRetrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(httpClient)
                        .build();
            }
            hostAPIService = hostRetrofit.create(HostAPIService.class);
        }
        return hostAPIService;
    }

    /**
     * Caches a single proxy on the shared dorsafenRetrofit. Compare
     * getOneTimeRequestDorsafenNetworkService, which builds a new one on every call.
     */
    public static DorsafenAPIService getDorsafenNetworkService(String baseUrl)
    {
        if (dorsafenAPIService==null){
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            if (dorsafenRetrofit == null) {
                dorsafenRetrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(httpClient)
                        .build();
            }
            dorsafenAPIService = dorsafenRetrofit.create(DorsafenAPIService.class);
        }
        return dorsafenAPIService;
    }

    /**
     * Nothing is stored: each call builds a Retrofit on the given baseUrl and the httpClient just
     * made by init(). The local variable has the same name as the static field and hides it, so
     * the field is left unchanged.
     */
    public static DorsafenAPIService getOneTimeRequestDorsafenNetworkService(String baseUrl)
    {

            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient);
            Retrofit dorsafenRetrofit = builder.build();
            return dorsafenRetrofit.create(DorsafenAPIService.class);
    }




    /**
     * Not cached: each call makes a new client, Retrofit and proxy, so the baseUrl given is always
     * used.
     */
    public static SearchApi getSearchNetworkService(String baseUrl)
    {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
                Retrofit.Builder builder = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(httpClient);
                Retrofit searchRetrofit = builder.build();
                return searchRetrofit.create(SearchApi.class);
    }


    /**
     * Like the search getter, this returns a new proxy on the given baseUrl every call and stores
     * nothing in the static leadApi field.
     */
    public static LeadApi getLeadNetworkService(String baseUrl) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
                Retrofit.Builder builder = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(httpClient);
                Retrofit lead = builder.build();
                return lead.create(LeadApi.class);
    }


    /**
     * Builds a private Retrofit only for the first call; after that the cached proxy is returned
     * and later baseUrl values are ignored.
     */
    public static Download2GoApi getDownload2GoApiXML(String baseUrl) {

        if (download2GoApiForXML == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
                Retrofit.Builder builder = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(httpClient);
                Retrofit download2GoRetrofitForXML = builder.build();
            download2GoApiForXML = download2GoRetrofitForXML.create(Download2GoApi.class);
        }
        return download2GoApiForXML;
    }


    /**
     * Uses the same Download2GoApi interface as the XML getter but its own cache and Retrofit, so
     * the two can point at different base URLs.
     */
    public static Download2GoApi getDownload2GoApiForEntitlements(String baseUrl) {
        if (download2GoApiForEntitlements == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient);
            Retrofit download2GoRetrofitFpEntitlements = builder.build();

            download2GoApiForEntitlements = download2GoRetrofitFpEntitlements.create(Download2GoApi.class);
        }
        return download2GoApiForEntitlements;
    }

    /**
     * Caches on the first call only; the base URL of the first call stays fixed for the life of
     * the process.
     */
    public static Download2GoHotApi getDownload2GoApiHotApi(String baseUrl) {
        if (download2GoApiHotApi == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient);
            Retrofit download2GoRetrofitForHotApi = builder.build();
            download2GoApiHotApi = download2GoRetrofitForHotApi.create(Download2GoHotApi.class);
        }
        return download2GoApiHotApi;
    }

    /**
     * Shares dorsafenRetrofit, so if getNewSignInApi runs before the first call here, this proxy
     * uses that newer base URL.
     */
    public static DeepLinkApi getDeepLinkApi(String baseUrl)
    {

        if (deepLinkApi == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            if (dorsafenRetrofit == null) {
                dorsafenRetrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(httpClient)
                        .build();
            }
            deepLinkApi = dorsafenRetrofit.create(DeepLinkApi.class);
        }
        return deepLinkApi;
    }

    /**
     * Checked by HttpInterceptor on 500, on 504 and on a socket timeout before it calls
     * AppController.setOfflineMode(true).
     */
    public static boolean shouldCheckTimeOut() {
        return shouldCheckTimeOut;
    }

    /**
     * Takes effect on the next response the interceptor handles, because the flag is read on every
     * request and not stored inside the client.
     */
    public static void setShouldCheckTimeOut(boolean shouldCheckTimeOut) {
        NetworkService.shouldCheckTimeOut = shouldCheckTimeOut;
    }
}
