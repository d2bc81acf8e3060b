/*
 * Runs the app from its splash screen through one long scenario against a local HTTP server, then
 * checks the app's behaviour through its dialogs and views and through the requests and log calls
 * the server recorded. The steps share one running app and must keep their order. The refused
 * login ends on MainActivity, which the connectivity steps need, and the token step needs the
 * network back. The helpers find a showing dialog by type, read a dialog's visible texts, tap a
 * bottom-bar universe by id and count exact request lines.
 */
package il.net.sysazo.sharedvod.networking.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import il.net.sysazo.sharedvod.AndroidHost;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.OptionsBarAdapter;
import standin.StandIn;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Errors and connectivity from the app's start: a refused login shows the stand-in's error text, the
 * network's loss and return switch offline mode on and off, and a revoked head-end token (84113)
 * is logged and signs the app on anew.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AndroidHost.DeviceAudio.class, AndroidHost.LooperPoll.class})
public class ErrorsAndOfflineTest {

    // Started anew in setUp for each test; its recorded requests and log calls are what most
    // assertions read.
    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = AndroidHost.startServers();
        AndroidHost.newProcess();
    }

    @After
    public void tearDown() {
        // Being in an @After method, this runs even when an assertion fails, so the server does
        // not stay up into the next test.
        server.stop();
    }

    // Returns the first matching dialog, or null. isInstance also accepts subclasses of type. The
    // isShowing check keeps a dialog that was shown and later dismissed from matching.
    private static Dialog showing(Class<?> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && type.isInstance(d)) {
                return d;
            }
        }
        return null;
    }

    private static List<String> texts(Dialog dialog) {
        return AndroidHost.visibleTexts(dialog.getWindow().getDecorView());
    }

    // Finds the item by its id rather than its position, so a reordered bar still works. If no
    // item has the id, it throws IllegalStateException, which fails the test at once instead of
    // running out a wait.
    private static void tapUniverse(MainActivity main, int id) {
        RecyclerView bar = main.findViewById(R.id.next_tv_activity_bottom_navigation_recycler_view);
        List<?> universes = ((OptionsBarAdapter) bar.getAdapter()).getList();
        for (int i = 0; i < universes.size(); i++) {
            if (((OptionsBarAdapter) bar.getAdapter()).getList().get(i).getId() == id) {
                AndroidHost.tapItem(bar, i);
                return;
            }
        }
        throw new IllegalStateException("no universe " + id);
    }

    // Counts lines equal to the whole string, method and path, e.g. "GET
    // /api/android/1.0/generaldeclaration/". A line with a query string or another path is not
    // counted, unlike a prefix match.
    private long count(String request) {
        return server.requests().stream().filter(request::equals).count();
    }

    @Test
    public void aRefusedLoginTheNetworksLossAndReturnAndARevokedTokenFromTheStart() {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = AndroidHost.startSplash(app);

        // the offered login, with an ID the host does not know: the host's error text shows
        View login = splash.getFragmentManager().findFragmentByTag("LoginFragment").getView();
        ((EditText) login.findViewById(R.id.pin_edittext)).setText("0521234567");
        ((EditText) login.findViewById(R.id.account_edittext)).setText("000000018");
        ((CheckBox) login.findViewById(R.id.approve_terms_checkbox)).setChecked(true);
        AndroidHost.tap(login, R.id.connect_btn);
        // runClockUntil gives false on timeout, so assertTrue turns a dialog that never appears
        // within 20 000 ms into a failure.
        assertTrue(AndroidHost.runClockUntil(() -> showing(ErrorManager.ErrorDialog.class) != null, 20_000));
        Dialog error = showing(ErrorManager.ErrorDialog.class);
        assertTrue(texts(error).toString(), texts(error).contains("The phone number or ID number is wrong."));
        // get(0) takes the first log call the server recorded, so the refused login must be the
        // first thing the app logs in this run.
        Map<String, String> asked = server.logCalls().get(0);
        assertEquals("The phone number or ID number is wrong.", asked.get("errorReason"));
        assertFalse("the method's code from the declaration", "0".equals(asked.get("errorCode")));
        AndroidHost.tap(error.getWindow().getDecorView(), R.id.error_dialog_btn);
        assertFalse(error.isShowing());
        // Closing the login lets the app go on to MainActivity; followTo waits up to 60 000 ms for
        // it and the result is checked for null below.
        AndroidHost.tap(login, R.id.close_dialog_btn);
        MainActivity main = (MainActivity) AndroidHost.followTo(app, MainActivity.class, 60_000);
        assertNotNull(main);
        // The condition is always false, so this simply runs the full 1 000 ms, letting pending
        // work after the start settle before the network is changed.
        AndroidHost.runClockUntil(() -> false, 1_000);

        // the network goes: after its grace period the app is offline, and says so
        ShadowChoreographer.setPaused(true);                 // frames follow the clock, as on a device
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected NetworkInfo is kept so that the very same one can be restored when the
        // network comes back.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The shadow only changes what getActiveNetworkInfo returns; the CONNECTIVITY_ACTION
        // broadcast is sent so the app's connectivity receivers run and notice the change.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        View offlineMessage = main.findViewById(R.id.next_tv_activity_offline_message_tv);
        assertTrue(AndroidHost.runClockUntil(() -> offlineMessage.getVisibility() == View.VISIBLE, 10_000));
        assertTrue(AppController.isOfflineMode());
        // While offline, the main content frame is hidden as well as the message being shown.
        assertEquals(View.GONE, main.findViewById(R.id.next_tv_activity_frame_layout).getVisibility());
        assertTrue(AndroidHost.runClockUntil(() -> showing(ErrorManager.NetworkConnectivityErrorDialog.class) != null, 2_000));
        Dialog noNetwork = showing(ErrorManager.NetworkConnectivityErrorDialog.class);
        assertTrue(texts(noNetwork).contains(ContentHelperUtils.getTranslationByKey("Flight_mode_alert")));

        // it comes back: the app launches again and leaves offline mode
        long declarations = count("GET /api/android/1.0/generaldeclaration/");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AndroidHost.runClockUntil(() -> !AppController.isOfflineMode(), 20_000));
        AndroidHost.runClockUntil(() -> false, 1_000);
        assertEquals(View.GONE, offlineMessage.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.next_tv_activity_frame_layout).getVisibility());
        assertFalse(noNetwork.isShowing());
        assertEquals(declarations + 1, count("GET /api/android/1.0/generaldeclaration/"));

        // the head-end revokes the app's token: the next call with it gets 84113, which is logged,
        // and the app signs on anew
        long signOns = count("GET /hue-gateway/gateway/http/js/signonService/signonByUser");
        server.revokeTokens();
        // Tapping a universe makes the app call the server again with the token that was just
        // revoked.
        tapUniverse(main, 42);
        assertTrue(AndroidHost.runClockUntil(() -> server.logCalls().stream().anyMatch(c -> "84113".equals(c.get("param2"))), 20_000));
        // get() cannot throw here: the wait above returned true only once such a log call existed.
        Map<String, String> logged = server.logCalls().stream().filter(c -> "84113".equals(c.get("param2"))).findFirst().get();
        assertEquals("555", logged.get("eventID"));
        assertEquals("You have been signed out. Please sign in again.", logged.get("param3"));
        assertTrue(AndroidHost.runClockUntil(() -> count("GET /hue-gateway/gateway/http/js/signonService/signonByUser") > signOns, 10_000));
        assertTrue(AndroidHost.runClockUntil(() -> showing(ErrorManager.ErrorDialog.class) != null, 5_000));
        assertTrue(texts(showing(ErrorManager.ErrorDialog.class)).contains("You have been signed out. Please sign in again."));

        // a reply in the head-end's localised format: its own text is logged
        ErrorManager.getInstance().checkForErrors("{\"localeMessage\":\"Not available in your area.\"}", "api/android/1.0/nodes/");
        assertTrue(AndroidHost.runClockUntil(() -> server.logCalls().stream().anyMatch(c -> "Not available in your area.".equals(c.get("param3"))), 5_000));
    }
}
