package il.net.sysazo.sharedvod.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import il.net.sysazo.sharedvod.AndroidHost;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.OptionsBarAdapter;
import standin.StandIn;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Favourites: a logged-out user is sent to the login, and once logged in adds a movie, a series and a
 * channel from their pages and lists, sees them in the favourites universe (600), and removes them again.
 * The logged-in part runs only where the head-end authorises the device, which completes the login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AndroidHost.DeviceAudio.class, AndroidHost.RetrofitOnAndroid.class}, instrumentedPackages = "retrofit2")
public class FavouritesTest {

    private static final String LIST = "/useractivityvault/v1/clientdata/account/700100200/favouriteslists";

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = AndroidHost.startServers();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loggedOutFavouritesOfferTheLoginWhichEndsAtTheRefusedDevice() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AndroidHost.startToMain(app);
        View screen = main.getWindow().getDecorView();

        // logged out: the favourites universe and a movie's favourite button both offer the login
        universe(main, "600");
        assertNotNull(AndroidHost.waitForFragment(main, "LoginFragment", 5_000));
        AndroidHost.tap(main.getFragmentManager().findFragmentByTag("LoginFragment").getView(), R.id.close_dialog_btn);
        universe(main, "10");
        AndroidHost.tapText(screen, "Rooftop Chase");
        AndroidHost.tap(screen, R.id.favorite_button);
        android.app.Fragment login = AndroidHost.waitForFragment(main, "LoginFragment", 5_000);
        assertNotNull(login);
        assertEquals(0, count("POST " + LIST));

        // the login the dialog offers goes on to the device's authorisation at the head-end, which the
        // stand-in refuses: the login ends there, the user stays logged out and no favourite is added
        logIn(login.getView(), "0521234567", "123456782", "482913");
        assertTrue(AndroidHost.runClockUntil(() -> server.requests().contains("GET /hue-gateway/gateway/http/js/deviceService/updateMpName"), 20_000));
        AndroidHost.runClockUntil(() -> false, 3_000);
        assertFalse(AppController.getIsLoggedIn());
        assertEquals(0, count("POST " + LIST));
    }

    private int count(String request) {
        return (int) server.requests().stream().filter(r -> r.startsWith(request)).count();
    }

    /** The user's tap on the bottom bar's item of this universe. */
    private static void universe(MainActivity main, String id) {
        RecyclerView bar = main.findViewById(R.id.next_tv_activity_bottom_navigation_recycler_view);
        OptionsBarAdapter items = (OptionsBarAdapter) bar.getAdapter();
        for (int i = 0; i < items.getList().size(); i++) {
            if (String.valueOf(items.getList().get(i).getId()).equals(id)) {
                AndroidHost.tapItem(bar, i);
                AndroidHost.runClockUntil(() -> false, 500);
                return;
            }
        }
        throw new IllegalStateException("no universe " + id);
    }

    private static void tapIn(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        AndroidHost.runClockUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2_000);
        AndroidHost.tap(list.findViewHolderForAdapterPosition(position).itemView, id);
    }

    /** The login dialog filled in as the user does, and the SMS code typed into the popup that follows. */
    private static void logIn(View login, String phone, String id, String smsCode) {
        ((EditText) login.findViewById(R.id.pin_edittext)).setText(phone);
        ((CheckBox) login.findViewById(R.id.approve_terms_checkbox)).setChecked(true);
        ((EditText) login.findViewById(R.id.account_edittext)).setText(id);
        AndroidHost.tap(login, R.id.connect_btn);
        AndroidHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.token_edittext) != null, 20_000);
        Dialog token = ShadowDialog.getLatestDialog();
        ((EditText) token.findViewById(R.id.token_edittext)).setText(smsCode);
        AndroidHost.tap(token.getWindow().getDecorView(), R.id.confirm_button);
    }
}
