package il.net.sysazo.sharedvod.networking;

import il.net.beldelix.ApplicationUrls;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;

import java.lang.reflect.Field;
import java.nio.file.Paths;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import standin.StandIn;

/**
 * Test plumbing: starts the loopback stand-in and points the app at it. NetworkService keeps its
 * Retrofit instances (bound to a base URL) in static fields for the life of the process, and
 * AppController.onCreate already bound them to the default URLs; the fields are cleared here so
 * the next request builds them afresh on the stand-in's URL, as a fresh process would.
 */
public final class StandInNetwork {

    private static final String[] CACHED = {"launchApi", "loginApi", "metaDataApi", "favoritesApi", "errorsApi",
            "signInApi", "hostAPIService", "dorsafenAPIService", "deepLinkApi", "download2GoApiForXML",
            "download2GoApiForEntitlements", "download2GoApiHotApi", "hostRetrofit", "dorsafenRetrofit",
            "dorsafenXmlRetrofit"};

    private StandInNetwork() {
    }

    public static StandIn start() throws Exception {
        StandIn standIn = StandIn.start(Paths.get("stubs/server/data"), 0);
        ApplicationUrls.setHostBaseDevUrl(standIn.url());
        ApplicationUrls.setDorsafenBaseUrl(standIn.url());
        resetRetrofits();
        return standIn;
    }

    public static void resetRetrofits() throws Exception {
        for (String name : CACHED) {
            setStatic(NetworkService.class, name, null);
        }
        setStatic(ErrorManager.class, "instance", null);
    }

    /**
     * Makes the host calls come from another address: the app's own client (its interceptor
     * included) plus an X-Forwarded-For header, which the stand-in reads as the caller's address.
     */
    public static void callHostFrom(String address, String hostUrl) throws Exception {
        java.lang.reflect.Method m = NetworkService.class.getDeclaredMethod("init");
        m.setAccessible(true);
        m.invoke(null);
        Field client = NetworkService.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        OkHttpClient forwarded = ((OkHttpClient) client.get(null)).newBuilder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("X-Forwarded-For", address).build()))
                .build();
        setStatic(NetworkService.class, "hostRetrofit",
                new Retrofit.Builder().baseUrl(hostUrl).client(forwarded).build());
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
