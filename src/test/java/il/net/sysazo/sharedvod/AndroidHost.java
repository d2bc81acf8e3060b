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
        System.setProperty("standin.literal.ip", new String(java.nio.file.Files.readAllBytes(Paths.get("target/literal-ip"))).trim());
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
     * The start, as a user starts the app: the running task reported, the phone-state permission granted, the launcher
     * SplashActivity started, and followed by the app until its login dialog shows (an anonymous
     * user is offered a login). Returns the splash with the dialog showing.
     */
    public static Activity startSplash(Application app) {
        return startSplash(app, null);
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

    /** The visible text view showing exactly this text inside root, or null. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls the lists inside root, as a user does, until this text shows; its view, or null. */
    public static TextView scrollToText(View root, String text) {
        TextView found = findText(root, text);
        List<android.support.v7.widget.RecyclerView> lists = new ArrayList<>();
        collectLists(root, lists);
        for (android.support.v7.widget.RecyclerView list : lists) {
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            for (int i = 0; i < count && found == null; i++) {
                list.scrollToPosition(i);
                runUntil(() -> false, 4 * STEP_MS);
                found = findText(root, text);
            }
        }
        return found;
    }

    private static void collectLists(View view, List<android.support.v7.widget.RecyclerView> lists) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.support.v7.widget.RecyclerView) {
            lists.add((android.support.v7.widget.RecyclerView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectLists(group.getChildAt(i), lists);
            }
        }
    }

    /** A user's tap on what shows this text (scrolled to): the innermost view around it that takes clicks. */
    public static void tapText(View root, String text) {
        View view = scrollToText(root, text);
        if (view == null) {
            throw new IllegalStateException("no text \"" + text + "\" in " + visibleTexts(root));
        }
        while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's tap on the item at this position of a list: the item, or the first view in it that takes clicks. */
    public static void tapItem(android.support.v7.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2_000);
        android.support.v7.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new IllegalStateException("no item " + position + " laid out");
        }
        View view = firstClickable(holder.itemView);
        if (view == null) {
            throw new IllegalStateException("item " + position + " takes no clicks");
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View firstClickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstClickable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Chromium's part of a WebView, which Robolectric's WebView lacks: every loadUrl is kept in order
     * (pages and javascript: calls into the page), and load fetches the page, telling the app's
     * WebViewClient of the start and the finish. Robolectric runs no script: the test plays the
     * page's script between load and finish, calling the app's JavaScript interface as it does.
     */
    @Implements(android.webkit.WebView.class)
    public static class Browser extends org.robolectric.shadows.ShadowWebView {
        public final List<String> loaded = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Implementation
        protected void loadUrl(String url, java.util.Map<String, String> headers) {
            loaded.add(url);
            super.loadUrl(url, headers);
        }

        public static Browser of(android.webkit.WebView web) {
            return org.robolectric.shadow.api.Shadow.extract(web);
        }

        /** Starts loading url as the WebView does, and returns the page's text, or null if it can't be had. */
        public String load(android.webkit.WebView web, String url) {
            getWebViewClient().onPageStarted(web, url, null);
            try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            } catch (java.io.IOException e) {
                return null;
            }
        }

        public void finish(android.webkit.WebView web, String url) {
            getWebViewClient().onPageFinished(web, url);
        }
    }

    /**
     * Android's settings as a device answers them: the device's id (ANDROID_ID) is in the Secure
     * table, and the System table hands a key that moved to Secure on to Secure.
     */
    @Implements(android.provider.Settings.System.class)
    public static class DeviceSettings extends org.robolectric.shadows.ShadowSettings.ShadowSystem {
        public static final String DEVICE_ID = "3f8a1c5e92b04d67";

        @Implementation
        protected static String getStringForUser(android.content.ContentResolver resolver, String name, int userHandle) {
            java.util.Set<String> moved = org.robolectric.util.ReflectionHelpers.getStaticField(android.provider.Settings.System.class, "MOVED_TO_SECURE");
            if (!moved.contains(name)) {
                return org.robolectric.shadows.ShadowSettings.ShadowSystem.getStringForUser(resolver, name, userHandle);
            }
            if (android.provider.Settings.Secure.ANDROID_ID.equals(name) && android.provider.Settings.Secure.getString(resolver, name) == null) {
                android.provider.Settings.Secure.putString(resolver, name, DEVICE_ID);
            }
            return android.provider.Settings.Secure.getString(resolver, name);
        }
    }

    /**
     * The device's Widevine module, which Robolectric lacks: it opens sessions and makes key requests
     * (the challenge carries the content's init data). It holds no keys, and takes no licence: every
     * key response is refused.
     */
    @Implements(android.media.MediaDrm.class)
    public static class DeviceDrm {
        @Implementation
        protected byte[] openSession(int level) {
            byte[] id = new byte[16];
            new java.util.Random().nextBytes(id);
            return id;
        }

        @Implementation
        protected android.media.MediaDrm.KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
                java.util.HashMap<String, String> optionalParameters) {
            android.media.MediaDrm.KeyRequest request = org.robolectric.util.ReflectionHelpers.callConstructor(android.media.MediaDrm.KeyRequest.class);
            org.robolectric.util.ReflectionHelpers.setField(request, "mData", init);
            org.robolectric.util.ReflectionHelpers.setField(request, "mDefaultUrl", "");
            org.robolectric.util.ReflectionHelpers.setField(request, "mRequestType", android.media.MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL);
            return request;
        }

        @Implementation
        protected byte[] provideKeyResponse(byte[] scope, byte[] response) throws android.media.DeniedByServerException {
            throw new android.media.DeniedByServerException("no licence in a response of " + response.length + " bytes");
        }
    }

    /** Runs the main looper with its clock moving as time passes (players time their work by it), until the condition holds. */
    public static boolean runClockUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(STEP_MS));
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

    /**
     * As runUntil, but the condition is checked after each task of the main looper, so that a state
     * lasting only a few tasks (e.g. a player playing until a refusal arrives) is seen.
     */
    public static boolean runTasksUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        org.robolectric.shadows.ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            while (!main.isIdle()) {
                main.runOneTask();
                if (done.getAsBoolean()) {
                    return true;
                }
            }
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

    /**
     * ActivityManager's running task, which Robolectric leaves empty: from now on the task reports
     * the activity that resumed last as its top activity, as Android does.
     */
    public static void reportRunningTask(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
                task.topActivity = activity.getComponentName();
                task.baseActivity = activity.getComponentName();
                shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                        .setTasks(java.util.Collections.singletonList(task));
            }

            @Override
            public void onActivityCreated(Activity activity, android.os.Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, android.os.Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** As startSplash, with the intent that launches the app (e.g. a VIEW intent carrying a link; null: the launcher's). */
    public static Activity startSplash(Application app, Intent launch) {
        reportRunningTask(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        registerServices(app);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        System.out.println(describe(splash));
        waitForFragment(splash, "LoginFragment", 60_000);
        System.out.println(describe(splash));
        return splash;
    }

    /**
     * Hands the intent that the app (or a notification of it) last asked to start to the running
     * activity of that class, as Android does for a singleTop activity on top: onNewIntent. Returns it.
     */
    public static Intent deliverNext(Application app, Activity running) {
        Intent next = null;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            next = intent;
        }
        if (next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(running.getClass().getName())) {
            throw new IllegalStateException("nothing started for " + running.getClass().getSimpleName() + ": " + next);
        }
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(running, next);
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    /** The user goes from the activity to another app's screen (e.g. the system's settings): paused, then stopped. */
    public static void leave(Activity activity) {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user comes back to the activity left with leave(): restarted, started and resumed. */
    public static void comeBack(Activity activity) {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Retrofit's part of Android: on a device Retrofit sees that it runs on Android and hands the
     * results of enqueued calls to the main thread; on this JVM it would call back on OkHttp's thread.
     * Use with @Config(instrumentedPackages = "retrofit2").
     */
    @Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
    public static class RetrofitOnAndroid {
        @Implementation
        protected java.util.concurrent.Executor defaultCallbackExecutor() {
            android.os.Handler main = new android.os.Handler(Looper.getMainLooper());
            return main::post;
        }
    }

    /**
     * What a new process of the app starts without, as each run of the app on a device starts a new
     * process: the splash's launched-in-this-process flag, the running MainActivity, the playing manager, and the local
     * broadcast manager with the receivers of the last run's activities. Call before starting the
     * app again in the same JVM.
     */
    public static void newProcess() {
        SplashActivity.setIsAppLaunched(false);
        org.robolectric.util.ReflectionHelpers.setStaticField(MainActivity.class, "instance", null);
        il.net.sysazo.sharedvod.AppController.setPlayingManager(null);
        org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * As followTo, for the activity that the running one starts over itself: Android pauses the
     * running activity before the new one is created, and stops it once the new one shows.
     */
    public static Activity followFrom(Application app, Activity running, Class<? extends Activity> target, long timeoutMs) {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(running);
        Activity shown = followTo(app, target, timeoutMs);
        instrumentation.callActivityOnStop(running);
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    /**
     * A looper's wait for messages as Android's native poll makes it: a thread interrupt does not
     * wake it. (Robolectric's wait returns at once on an interrupted thread, so a HandlerThread the
     * app interrupts, as MetaDataService does its CFetchDataBack thread, would spin and starve the
     * main looper's clock.)
     */
    @Implements(value = android.os.MessageQueue.class, isInAndroidSdk = false)
    public static class LooperPoll extends org.robolectric.shadows.ShadowPausedMessageQueue {
        @Implementation
        protected void nativePollOnce(long ptr, int timeoutMillis) {
            boolean interrupted = Thread.interrupted();
            try {
                super.nativePollOnce(ptr, timeoutMillis);
            } finally {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * The user leaves the app: every activity still alive is paused, stopped and destroyed, as
     * Android does when its task is closed. The process (and what the app keeps in it) stays.
     */
    public static void closeApp() {
        androidx.test.runner.lifecycle.ActivityLifecycleMonitor monitor =
                androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance();
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        for (Activity activity : monitor.getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) {
            instrumentation.callActivityOnPause(activity);
        }
        for (androidx.test.runner.lifecycle.Stage stage : List.of(androidx.test.runner.lifecycle.Stage.PAUSED,
                androidx.test.runner.lifecycle.Stage.STARTED)) {
            for (Activity activity : monitor.getActivitiesInStage(stage)) {
                instrumentation.callActivityOnStop(activity);
            }
        }
        for (androidx.test.runner.lifecycle.Stage stage : List.of(androidx.test.runner.lifecycle.Stage.STOPPED,
                androidx.test.runner.lifecycle.Stage.CREATED, androidx.test.runner.lifecycle.Stage.RESTARTED)) {
            for (Activity activity : monitor.getActivitiesInStage(stage)) {
                instrumentation.callActivityOnDestroy(activity);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An SMS arrives: the system's SMS_RECEIVED broadcast with the message as a GSM deliver PDU
     * (7-bit text, "3gpp"), to the receivers the app registered (the app needs RECEIVE_SMS granted).
     */
    public static void receiveSms(Application app, String from, String text) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0x00);                     // no SMSC information
        pdu.write(0x04);                     // SMS-DELIVER, no more messages
        String digits = from.replaceAll("[^0-9]", "");
        pdu.write(digits.length());
        pdu.write(0x81);                     // national number, ISDN plan
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0x00);                     // protocol identifier
        pdu.write(0x00);                     // GSM 7-bit default alphabet
        for (int b : new int[]{0x52, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00}) {
            pdu.write(b);                    // service centre time stamp
        }
        pdu.write(text.length());            // septets (letters, digits and space match ASCII)
        int bits = 0;
        int acc = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xff);
                acc >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            pdu.write(acc & 0xff);
        }
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's typing into the field, one key at a time, a tenth of a second apart (the clock moving on). */
    public static void type(android.widget.EditText field, String text) {
        for (char ch : text.toCharArray()) {
            field.append(String.valueOf(ch));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }
}
