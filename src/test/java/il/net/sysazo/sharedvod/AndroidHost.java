package il.net.sysazo.sharedvod;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import il.net.beldelix.ApplicationUrls;
import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
import il.net.sysazo.sharedvod.networking.services.PlayingService;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.activities.SplashActivity;
import standin.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Plays Android's part for the app under Robolectric, and no more: starts the stand-in servers and points
 * the app's settable URLs at them, creates the local services that activities bind, runs the main looper,
 * and starts the activities that the app asks for, as the system would.
 */
public final class AndroidHost {

    public static final long STEP_MS = 25;

    private AndroidHost() {
    }

    /** The device's audio properties, which Robolectric's AudioManager doesn't report. */
    @Implements(AudioManager.class)
    public static class DeviceAudio extends ShadowAudioManager {
        @Implementation
        protected String getProperty(String key) {
            if (AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE.equals(key)) {
                return "48000";
            }
            return AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER.equals(key) ? "256" : null;
        }
    }

    public static StandIn startServers() throws Exception {
        StandIn server = StandIn.start(Paths.get("stubs/server/data"), 0);
        // the code's literal hosts (hosts file: loopback) on their own ports; another run on this
        // machine may hold them for a while
        long end = System.currentTimeMillis() + 600_000;
        while (true) {
            try {
                server.startTls(443, Paths.get("target/standin.p12"), "standin");
                server.startHttp(80);
                break;
            } catch (java.net.BindException e) {
                server.stop();
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
                server = StandIn.start(Paths.get("stubs/server/data"), 0);
            }
        }
        ApplicationUrls.setHostBaseDevUrl(server.url());
        ApplicationUrls.setDorsafenBaseUrl(server.url());
        return server;
    }

    /**
     * The start, as a user starts the app: the phone-state permission granted, the launcher
     * SplashActivity started, and followed by the app until its login dialog shows (an anonymous
     * user is offered a login). Returns the splash with the dialog showing.
     */
    public static Activity startSplash(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        registerServices(app);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println(describe(splash));
        waitForFragment(splash, "LoginFragment", 60_000);
        System.out.println(describe(splash));
        return splash;
    }

    /** The start up to MainActivity: the user closes the offered login, and the app opens MainActivity. */
    public static MainActivity startToMain(Application app) {
        Activity splash = startSplash(app);
        android.app.Fragment login = splash.getFragmentManager().findFragmentByTag("LoginFragment");
        if (login != null) {
            tap(login.getView(), R.id.close_dialog_btn);
        }
        MainActivity main = (MainActivity) followTo(app, MainActivity.class, 60_000);
        runUntil(() -> false, 1_000);
        return main;
    }

    /** Creates the app's local services so that bindService reaches them, as Android does. */
    public static void registerServices(Application app) {
        for (Class<? extends Service> cls : List.of(LaunchAndLoginService.class, MetaDataService.class, PlayingService.class)) {
            Intent intent = new Intent(app, cls);
            Service service = Robolectric.buildService(cls, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
        }
    }

    /** Runs the main looper until the condition holds or the time is up; true if it holds. */
    public static boolean runUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Starts the activity that the app asked for last, if any, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity startNext(Application app) {
        Intent next = null;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            next = intent;
        }
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Follows the app from one activity to the next it starts, until an activity of the given class shows. */
    public static Activity followTo(Application app, Class<? extends Activity> target, long timeoutMs) {
        Activity[] shown = new Activity[1];
        runUntil(() -> {
            Activity a = startNext(app);
            if (a != null) {
                System.out.println(describe(a));
                shown[0] = a;
            }
            return shown[0] != null && target.isInstance(shown[0]);
        }, timeoutMs);
        return shown[0];
    }

    /** Waits for a fragment of the activity's framework fragment manager (the app's dialogs) to show. */
    public static android.app.Fragment waitForFragment(Activity activity, String tag, long timeoutMs) {
        android.app.Fragment[] found = new android.app.Fragment[1];
        runUntil(() -> (found[0] = activity.getFragmentManager().findFragmentByTag(tag)) != null
                && found[0].getView() != null, timeoutMs);
        return found[0];
    }

    /** A user's tap on the view with this id inside root. */
    public static void tap(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("no view " + root.getResources().getResourceEntryName(id));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity, its fragments and its visible texts. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("== ").append(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                out.append(" [").append(f.getClass().getSimpleName()).append(']');
            }
        }
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            out.append(" [").append(f.getClass().getSimpleName()).append(']');
            if (f.getView() != null) {
                for (String text : visibleTexts(f.getView())) {
                    out.append("\n   ").append(text);
                }
            }
        }
        for (String text : visibleTexts(activity.getWindow().getDecorView())) {
            out.append("\n   ").append(text);
        }
        return out.toString();
    }

    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
