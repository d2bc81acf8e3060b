package il.net.sysazo.sharedvod;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import il.net.sysazo.sharedvod.tv.TvMainActivity;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as a user does, with Robolectric as its host: AppController, then the launcher
 * SplashActivity, following the app to MainActivity and printing each screen on the way.
 * Run: mvn -B -q test-compile exec:exec (add -Dlauncher.log=true for the app's log). With
 * -Dlauncher.app=tv it starts the TV app instead, as a TV's launcher does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.DeviceAudio.class)
public class Launcher {

    public static void main(String[] args) {
        JUnitCore junit = new JUnitCore();
        junit.addListener(new TextListener(System.out));
        String start = "tv".equals(System.getProperty("launcher.app")) ? "tv" : "start";
        System.exit(junit.run(Request.method(Launcher.class, start)).wasSuccessful() ? 0 : 1);
    }

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        if (Boolean.getBoolean("launcher.log")) {
            ShadowLog.stream = System.out;
        }
        server = AndroidHost.startServers();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void start() {
        Activity main = AndroidHost.startToMain(RuntimeEnvironment.getApplication());
        System.out.println(main == null ? "MainActivity did not show" : AndroidHost.describe(main));
    }

    /**
     * The TV app: its leanback launcher entry, TvMainActivity, whose WebView loads the portal from the
     * stand-in (the WebView's part is played by AndroidHost.Browser), then the app's calls into the page.
     */
    @Test
    @Config(shadows = {AndroidHost.Browser.class, AndroidHost.DeviceDrm.class, AndroidHost.DeviceSettings.class})
    public void tv() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLeanbackLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity tv = Robolectric.buildActivity(TvMainActivity.class, launch).setup().get();
        System.out.println(AndroidHost.describe(tv));
        WebView web = tv.findViewById(R.id.webview);
        AndroidHost.Browser browser = AndroidHost.Browser.of(web);
        String url = browser.loaded.get(0);
        String page = browser.load(web, url);
        System.out.println("portal: " + url + (page == null ? " (not loaded)" : " (" + page.length() + " characters)"));
        browser.finish(web, url);
        AndroidHost.runUntil(() -> false, 1_000);
        for (String call : browser.loaded.subList(1, browser.loaded.size())) {
            System.out.println("to the page: " + call);
        }
    }
}
