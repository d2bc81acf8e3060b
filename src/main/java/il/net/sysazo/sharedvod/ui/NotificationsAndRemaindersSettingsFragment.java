/*
 * Settings screen with two switches and a list of reminders. The reminder switch only swaps which
 * on or off label is visible. The notification switch opens the system notification settings for
 * this app and starts NotificationSettingsStateChangeThread, which brings MainActivity back if the
 * setting changes; on the next onResume the switch and labels are synced from the real setting and
 * the watcher is stopped. The list's scroll position is saved in onPause and restored in onResume.
 */
package il.net.sysazo.sharedvod.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.adapters.TvShowsRemaindersAdapter;

import java.util.ArrayList;

public class NotificationsAndRemaindersSettingsFragment extends Fragment implements View.OnClickListener {


    private TextView tvshowsReminderTextIsOn;
    private TextView tvshowsReminderTextIsOff;
    private TextView notificationTextIsOn;
    private TextView notificationTextIsOff;
    private TextView tvInfo;
    private TextView tvActiveReminders;
    private TextView tvshowsReminderText;
    private TextView notificationText;
    private TextView tvTitle;
    private Switch tvShowsRemaindersSwitch;
    private Switch notificationSwitch;
    private Programs allPrograms = null;
    private RecyclerView recyclerViewTVshowsRemainders;
    /**
     * Layout manager state saved in onPause so the list keeps its scroll position when the screen
     * comes back.
     */
    private Parcelable currentState;
    private NotificationSettingsStateChangeThread notificationSettingsStateChangeThread;
    /**
     * True from a notification switch tap until the next onResume, so only a return from the
     * settings screen re-reads the setting.
     */
    private boolean inSettings = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.notifications_and_remainders_activity_layout, container, false);
        findViews(root);
        setListeners();
        initRecyclerView();
        // Created here, so the watcher compares against the setting as it was at view creation; it
        // is not started until the notification switch is tapped.
        notificationSettingsStateChangeThread = new NotificationSettingsStateChangeThread(getActivity());
        return root;
    }

    private void findViews(View root) {
        tvInfo = (TextView) root.findViewById(R.id.tv_info);
        tvActiveReminders = (TextView) root.findViewById(R.id.tv_active_reminders);
        tvshowsReminderText = (TextView) root.findViewById(R.id.tvshows_reminder_text);
        tvshowsReminderTextIsOn = (TextView) root.findViewById(R.id.tvshows_reminder_text_is_on);
        tvshowsReminderTextIsOff = (TextView) root.findViewById(R.id.tvshows_reminder_text_is_off);
        notificationText = (TextView) root.findViewById(R.id.notification_text);
        notificationTextIsOff = (TextView) root.findViewById(R.id.notification_text_is_off);
        notificationTextIsOn = (TextView) root.findViewById(R.id.notification_text_is_on);
        tvTitle = (TextView) root.findViewById(R.id.tv_title);
        notificationSwitch = (Switch) root.findViewById(R.id.notification_switch);
        tvShowsRemaindersSwitch = (Switch) root.findViewById(R.id.tvshows_remainders_switch);
        recyclerViewTVshowsRemainders = (RecyclerView) root.findViewById(R.id.recycler_view_tvshows_reminders);
    }

    private void setListeners() {
        tvShowsRemaindersSwitch.setOnClickListener(this);
        notificationSwitch.setOnClickListener(this);
    }

    private void initRecyclerView(){
        // Fifteen default-constructed Program entries make up the list handed to the adapter.
        ArrayList<Program> list = new ArrayList<>();
        list.add(new Program());
        list.add(new Program());
        list.add(new Program());
        list.add(new Program());
        list.add(new Program());
        list.add(new Program());
        list.add(new Program());
        list.add(new Program());
        list.add(new Program());
        list.add(new Program());
        list.add(new Program());
        list.add(new Program());
        list.add(new Program());
        list.add(new Program());
        list.add(new Program());
        allPrograms = new Programs(120,2,list);
        // The adapter gets the application context, not the activity.
        TvShowsRemaindersAdapter adapter = new TvShowsRemaindersAdapter(getActivity().getApplicationContext(),recyclerViewTVshowsRemainders,allPrograms);
        recyclerViewTVshowsRemainders.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewTVshowsRemainders.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notification_switch:
                // Set before leaving so onResume knows to re-read the setting; the checked state
                // this tap gave the switch is overwritten there.
                inSettings = true;
                startNotificationSettingsScreen();
                // The watcher runs while the settings screen is in front; start does nothing if a
                // thread is already held.
                notificationSettingsStateChangeThread.start();
                break;
            case R.id.tvshows_remainders_switch:
                // isChecked already holds the new state when the click listener runs, because the
                // switch toggles before calling it.
                if (tvShowsRemaindersSwitch.isChecked()) {
                    tvshowsReminderTextIsOn.setVisibility(View.VISIBLE);
                    tvshowsReminderTextIsOff.setVisibility(View.INVISIBLE);
                } else {
                    tvshowsReminderTextIsOn.setVisibility(View.INVISIBLE);
                    tvshowsReminderTextIsOff.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void startNotificationSettingsScreen() {
        Intent intent = new Intent();
        // Action of the app notification settings screen; the package is given under both the
        // older app_package and app_uid keys and the newer EXTRA_APP_PACKAGE key used by different
        // Android versions.
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");

        intent.putExtra("app_package", getActivity().getPackageName());
        intent.putExtra("app_uid",getActivity().getApplicationInfo().uid);

        intent.putExtra("android.provider.extra.APP_PACKAGE", getActivity().getPackageName());
        // The return is detected in onResume through inSettings, not through a result.
        startActivityForResult(intent,0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until the first onPause, so a freshly created view keeps its default position.
        if (currentState != null) {
            recyclerViewTVshowsRemainders.getLayoutManager().onRestoreInstanceState(currentState);
        }
        if (inSettings) {
            // Reads the real setting, since the user may or may not have changed it in the
            // settings screen.
            if (NotificationManagerCompat.from(getActivity().getApplicationContext()).areNotificationsEnabled()) {
                notificationTextIsOn.setVisibility(View.VISIBLE);
                notificationTextIsOff.setVisibility(View.INVISIBLE);
                notificationSwitch.setChecked(true);
            } else {
                notificationTextIsOn.setVisibility(View.INVISIBLE);
                notificationTextIsOff.setVisibility(View.VISIBLE);
                notificationSwitch.setChecked(false);
            }
            // Stops the watcher once back here, since the setting is now shown directly.
            notificationSettingsStateChangeThread.stop();
            inSettings = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause so onResume can restore the scroll position.
        currentState = recyclerViewTVshowsRemainders.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupts the watcher if it is running so it does not outlive the fragment.
        notificationSettingsStateChangeThread.stop();
    }
}
