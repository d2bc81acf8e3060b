package il.net.sysazo.sharedvod.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Switch;

import il.net.sysazo.sharedvod.AndroidHost;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The notification and reminder settings screen: the reminders switch and its labels, and the
 * notifications switch, which opens the system's settings for the app and shows the state the
 * user left there. The user's part in the system settings is played by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.DeviceAudio.class)
public class NotificationSettingsTest {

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
    public void notificationAndReminderSettingsChangeAndKeepTheirStates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AndroidHost.startToMain(app);
        // Nothing in the app opens this screen yet; MainActivity's own method does.
        ReflectionHelpers.callInstanceMethod(main, "startNotificationsAndRemindersFragment");
        AndroidHost.runUntil(() -> false, 500);
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout).getView();

        AndroidHost.tap(screen, R.id.tvshows_remainders_switch);
        assertTrue(((Switch) screen.findViewById(R.id.tvshows_remainders_switch)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvshows_reminder_text_is_on).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tvshows_reminder_text_is_off).getVisibility());

        // The notifications switch opens the system's settings for the app.
        AndroidHost.tap(screen, R.id.notification_switch);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        AndroidHost.leave(main);
        // There the user turns the app's notifications off; the app notices and comes back.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertTrue(AndroidHost.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10_000));
        AndroidHost.deliverNext(app, main);
        AndroidHost.comeBack(main);
        AndroidHost.runUntil(() -> false, 500);

        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout);
        View after = shown.getView();
        assertFalse(((Switch) after.findViewById(R.id.notification_switch)).isChecked());
        assertEquals(View.VISIBLE, after.findViewById(R.id.notification_text_is_off).getVisibility());
        assertEquals(View.INVISIBLE, after.findViewById(R.id.notification_text_is_on).getVisibility());
        assertTrue(((Switch) after.findViewById(R.id.tvshows_remainders_switch)).isChecked());
        assertEquals(View.VISIBLE, after.findViewById(R.id.tvshows_reminder_text_is_on).getVisibility());
    }
}
