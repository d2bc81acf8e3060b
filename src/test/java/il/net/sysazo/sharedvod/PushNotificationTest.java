/*
 * Plays the system's part for the app's Firebase services by building them with Robolectric and
 * starting them with the intents Firebase sends. The first test refreshes the token and checks
 * that it is stored. It then posts two link pushes and taps each one while MainActivity is
 * running. The second test taps a push with the app closed and follows the start through the
 * splash and login screens to the linked item. Each test runs against the server that setUp starts
 * and tearDown stops.
 */
package il.net.sysazo.sharedvod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Push: the token refresh of the instance id service, and a data message with a link, posted as a
 * notification on the app's channel and opened by a tap. The system's part (starting the services
 * with their events) is played by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.DeviceAudio.class)
public class PushNotificationTest {

    /**
     * Shared by both tests; the second one also holds and releases it.
     */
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
    public void aPushedLinkIsPostedOnTheAppChannelAndItsTapOpensTheItem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AndroidHost.startToMain(app);

        // Flags 0 and start id 1 are the values the system passes on a first start.
        Robolectric.buildService(MyFirebaseInstanceIDServiceTricom.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        // The refreshed token must land under fireBaseTokenTricom in the tokenFileTricom
        // preferences.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                app.getSharedPreferences("tokenFileTricom", Context.MODE_PRIVATE).getString("fireBaseTokenTricom", null));

        // Two unread pushes for two items: each tap opens its own item in the running MainActivity.
        push("universeId:10?eventId:mv3?isEditorial:1");
        // Keeps the two pushes a few milliseconds apart.
        Thread.sleep(5);
        push("universeId:10?eventId:mv1?isEditorial:1");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Both pushes stay posted, one notification each.
        assertEquals(2, posted.size());
        assertEquals("shared_vod_app", posted.get(0).getChannelId());
        assertNotNull(notifications.getNotificationChannel("shared_vod_app"));
        // The taps go mv1 then mv3, the reverse of the push order, so each notification is found
        // by the link in its saved intent rather than by its position; the second string is the
        // text that item's page must show.
        for (String[] tap : new String[][] {{"mv1", "Two brothers drive"}, {"mv3", "A fisherman's daughter"}}) {
            Notification notification = posted.stream().filter(n -> shadowOf(n.contentIntent).getSavedIntent().getDataString().contains(tap[0])).findFirst().get();
            notification.contentIntent.send();
            // Hands the intent the tap started to the MainActivity that is already running.
            AndroidHost.deliverNext(app, main);
            assertTrue(AndroidHost.describe(main), AndroidHost.runUntil(() -> page(main).contains(tap[1]), 30_000));
        }
    }

    @Test
    public void aPushTappedWithTheAppClosedOpensItsItemAfterTheStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resets the app's state before the push, so the tap meets the app as closed.
        AndroidHost.newProcess();
        push("universeId:10?eventId:mv3?isEditorial:1");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        // The activity started by the notification's intent is handed to the splash start.
        Activity splash = AndroidHost.startSplash(app, shadowOf(app).getNextStartedActivity());
        // Closes the login dialog so the start can go on to MainActivity.
        AndroidHost.tap(splash.getFragmentManager().findFragmentByTag("LoginFragment").getView(), R.id.close_dialog_btn);
        // Requests to the server are held while MainActivity comes up and released once it shows;
        // the linked item must still open after that.
        server.hold();
        MainActivity main = (MainActivity) AndroidHost.followTo(app, MainActivity.class, 60_000);
        server.release();
        assertTrue(AndroidHost.describe(main), AndroidHost.runUntil(() -> page(main).contains("A fisherman's daughter"), 30_000));
    }

    /** A data message with a link, as Firebase hands it to the app's messaging service. */
    private static void push(String link) {
        // The "deeplink" extra carries the link the service reads; "from" is the sender id.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "1234567890")
                .putExtra("deeplink", link);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    /** The texts of the fragment shown in MainActivity's frame. */
    private static String page(MainActivity main) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout);
        // Returns "" when no fragment or view is shown yet, so the contains checks stay false and
        // runUntil keeps polling.
        return shown == null || shown.getView() == null ? "" : AndroidHost.visibleTexts(shown.getView()).toString();
    }
}
