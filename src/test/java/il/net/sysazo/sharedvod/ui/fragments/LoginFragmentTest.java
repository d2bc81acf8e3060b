/*
 * Drives the login fragment under Robolectric against a local server that is started before each
 * test and stopped after it. The first test walks the splash login through form validation, a
 * refused SMS token, a token read from an incoming SMS, and the server refusing device
 * initialisation. It then checks that no login state or session token was kept. The second test
 * opens the same login from the main activity's navigation drawer and checks only that an incoming
 * SMS fills the token field. Both tests wait on AndroidHost helpers that run the app until a
 * condition holds or a timeout ends.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import il.net.sysazo.sharedvod.AndroidHost;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.ui.LoginTokenPopup;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login offered on the splash screen, as a user of the stand-in's data goes through it: the
 * phone and ID, the SMS token (a wrong one typed, then the right one read from the SMS), and the
 * head-end's refusal to authorise the device, where the login ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.DeviceAudio.class)
public class LoginFragmentTest {

    /**
     * The test's server; its requests() log is how the assertions learn which calls the app made,
     * and in what form.
     */
    private StandIn server;

    @Before
    public void setUp() throws Exception {
        // Assigned before each test and stopped in tearDown, which JUnit runs even when the test
        // fails.
        server = AndroidHost.startServers();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginWithTheSmsTokenEndsAtTheRefusedDeviceAuthorisation() {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = AndroidHost.startSplash(app);
        // The login here is a platform fragment, not a support-library one, so it is looked up by
        // tag through getFragmentManager.
        View login = splash.getFragmentManager().findFragmentByTag("LoginFragment").getView();

        // an empty ID field leaves the login closed
        ((EditText) login.findViewById(R.id.pin_edittext)).setText("0521234567");
        ((CheckBox) login.findViewById(R.id.approve_terms_checkbox)).setChecked(true);
        // The phone is filled and the terms approved, but the ID is still empty, so the connect
        // button must stay disabled.
        assertFalse(login.findViewById(R.id.connect_btn).isEnabled());
        ((EditText) login.findViewById(R.id.account_edittext)).setText("123456782");
        AndroidHost.tap(login, R.id.connect_btn);

        // Both must hold within 20 seconds: the token popup is showing, and the server has logged
        // the login-init request.
        assertTrue(AndroidHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginTokenPopup
                && server.requests().contains("GET /api/android/1.0/ottLoginInit/"), 20_000));
        Dialog token = ShadowDialog.getLatestDialog();
        View tokenView = token.getWindow().getDecorView();
        // With the token field still empty, confirm starts disabled.
        assertFalse(tokenView.findViewById(R.id.confirm_button).isEnabled());

        // a wrong token is refused with the server's message
        ((EditText) tokenView.findViewById(R.id.token_edittext)).setText("111111");
        AndroidHost.tap(tokenView, R.id.confirm_button);
        // The wrong token must end in the error dialog carrying the server's text. It is dismissed
        // afterwards so it does not stay over the token popup.
        assertTrue(AndroidHost.runClockUntil(() -> ShadowDialog.getLatestDialog() instanceof ErrorManager.ErrorDialog, 20_000));
        assertTrue(AndroidHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("The SMS code is wrong. Please try again."));
        ShadowDialog.getLatestDialog().dismiss();

        // the SMS arrives; the popup reads the token from it and the login goes on to the head-end
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        AndroidHost.receiveSms(app, "0500000000", "Your SharedVod code is 482913");
        // The updateMpName request shows the flow got past the token step. The condition never
        // holds, so runClockUntil then advances a full 2 seconds, which lets the later device
        // calls run.
        assertTrue(AndroidHost.runUntil(() -> server.requests().contains("GET /hue-gateway/gateway/http/js/deviceService/updateMpName"), 20_000));
        AndroidHost.runClockUntil(() -> false, 2_000);

        // initializeDevice refused the device: the login is not completed, nothing is kept for a silent login
        assertTrue(server.requests().contains("POST /client/initializeDevice"));
        // GetMediaPlayerId is never requested, showing the flow stopped at the refused
        // initializeDevice.
        assertFalse(server.requests().contains("GET /api/android/1.0/GetMediaPlayerId/"));
        // Not logged in, no stored session token, and no next activity to start: nothing is left
        // for a silent login.
        assertFalse(AppController.getIsLoggedIn());
        assertNull(AppController.getDbLoginDetailsManager().fetchUserDetails().getSessionToken());
        assertNull(AndroidHost.startNext(app));
    }

    @Test
    public void theLoginOpenedFromMainActivityReadsTheSmsToken() {
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost.newProcess();
        MainActivity main = AndroidHost.startToMain(app);
        // The drawer opens from a different item depending on layout direction: the right-hand
        // icon in RTL, the home button otherwise.
        shadowOf(main).clickMenuItem(AppController.isRTL() ? R.id.menu_icon_right : android.R.id.home);
        // A second of clock lets the drawer open before its item is tapped.
        AndroidHost.runClockUntil(() -> false, 1_000);
        AndroidHost.tapText(main.findViewById(R.id.navigation_drawer_recycler_view), "Log in");
        View login = AndroidHost.waitForFragment(main, "LoginFragment", 10_000).getView();
        ((EditText) login.findViewById(R.id.pin_edittext)).setText("0521234567");
        ((EditText) login.findViewById(R.id.account_edittext)).setText("123456782");
        ((CheckBox) login.findViewById(R.id.approve_terms_checkbox)).setChecked(true);
        AndroidHost.tap(login, R.id.connect_btn);
        assertTrue(AndroidHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginTokenPopup, 20_000));
        View tokenView = ShadowDialog.getLatestDialog().getWindow().getDecorView();

        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        AndroidHost.receiveSms(app, "0500000000", "Your SharedVod code is 482913");
        // Only the token field is checked: within 20 seconds it must hold the code taken from the
        // SMS text.
        assertTrue(AndroidHost.runUntil(() -> ((EditText) tokenView.findViewById(R.id.token_edittext)).getText().toString().equals("482913"), 20_000));
    }
}
