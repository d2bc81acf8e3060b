package il.net.sysazo.sharedvod.networking.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dorsafen.cpak.api.PakCoreDrmSession;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.DorsafenSdkInstance;
import il.net.sysazo.sharedvod.networking.services.PlayingService;
import il.velriza.tricom.networking.Pojo.Editorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A DRM-protected VOD item in the app's online flow: the allocated URL's PakCore session waits for an
 * entitlement, the playing manager asks the head-end for one, and PakCore refuses the entitlement it
 * is handed. Playback must not start on the refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class DrmRefusalTest {

    private static final String URL = "http://vod-next.media.example/shls/VOD-MV1/10.m3u8";

    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final List<String> headEnd = new CopyOnWriteArrayList<>();
    private final List<String> player = new CopyOnWriteArrayList<>();

    @Test
    public void refusedEntitlementLeavesPlaybackStopped() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DorsafenSdkInstance.getInstance().setContext(app, activity);
        DorsafenSdkInstance.getInstance().loadDorsafenSdk();

        PlayingManager playing = AppController.getPlayingManager();
        playing.setServiceBinder(recorder(PlayingService.IFetchPlayingDataService.class, headEnd));
        playing.setPlayingManagerVodListener(recorder(PlayingManager.PlayingManagerVodListener.class, player));
        playing.setEditorial(new Gson().fromJson("{\"id\":\"mv1\",\"technicals\":[{\"id\":\"T-MV1\","
                + "\"media\":{\"AV_PlaylistName\":{\"drmId\":\"VOD-MV1\"}}}]}", Editorial.class));
        playing.setVodPlayingFlow(true);
        SharedVodPakCoreManager pak = AppController.getPakCoreManager();
        pak.setPlayingManagerListener((status, state) -> {
            reports.add(status + " " + state);
            playing.handleSessionChanged(status, state);
        });

        // As the "get_xml" answer does with the allocated URL.
        pak.setCurrentSessionUrl(URL);
        idle();
        PakCoreDrmSession session = pak.getPakCoreDrmSession(URL);
        assertEquals(List.of("WAITING_FOR_ENTITLEMENT MISSING"), reports);
        assertEquals(List.of("getEntitlements [VOD-MV1, " + session.getEntitlementPayloadForServer() + "]"), headEnd);

        // The head-end's entitlement handed to the session: PakCore cannot read it.
        session.getRelatedDrmEntitlement().setEntitlement("dcm-of-VOD-MV1", "dmm-of-VOD-MV1");
        idle();
        assertEquals("FAILED_NOT_ALLOWED UNREADABLE", reports.get(reports.size() - 1));
        assertEquals("no playback, no billing session", 1, headEnd.size());
        assertEquals(List.of(), player);
        assertFalse(playing.isCurrentlyPlaying());

        // Trying the URL again opens a fresh session, which waits for an entitlement again.
        pak.setCurrentSessionUrl(URL);
        idle();
        assertEquals("WAITING_FOR_ENTITLEMENT MISSING", reports.get(reports.size() - 1));
        assertEquals(PakCoreDrmSession.EDRMSessionStatus.CLOSED, session.getStatus());
        assertEquals(2, headEnd.size());
        assertEquals(List.of(), player);
    }

    /** An implementation of the interface that records each call as "name [args]". */
    @SuppressWarnings("unchecked")
    private static <T> T recorder(Class<T> type, List<String> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
            Class<?> r = method.getReturnType();
            return r == int.class ? (Object) 0 : r == float.class ? (Object) 0f : r == boolean.class ? (Object) false : null;
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
