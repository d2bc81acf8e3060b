/*
 * Drives the live-channels screen: a horizontal pager with one program list per channel, a synced
 * logo strip on phones, and drawer and options-bar menus. onCreate starts three background
 * services, takes the channel list from the playing manager's interactor and builds the views.
 * onResume binds the services, registers local broadcast receivers and starts a one-second timer
 * that moves to the next program once the current one stops airing; onPause and onStop undo this
 * and tear down inline playback. Service results arrive through onDataLoaded and upDateUi,
 * switched on string keys. The static currentChannelPosition is the index that pager callbacks,
 * the timer and playback calls share.
 */
package il.net.sysazo.sharedvod.ui.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.IncomingSmsReceiver;
import il.net.sysazo.sharedvod.LogoutPopup;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.interactors.ChannelsListInteractor;
import il.net.sysazo.sharedvod.managers.SharedVodLayoutManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.DBOfflineDataManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.OfflineJsonHandler;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.managers.ServicesManager;
import il.net.sysazo.sharedvod.networking.receivers.LoginReceiver;
import il.net.sysazo.sharedvod.networking.receivers.MetaDataReceiver;
import il.net.sysazo.sharedvod.networking.receivers.PhoneStateBroadcastReceiver;
import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
import il.net.sysazo.sharedvod.networking.services.PlayingService;
import il.net.sysazo.sharedvod.ui.LegalConditionsFragment;
import il.net.sysazo.sharedvod.ui.LoginTokenPopup;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.adapters.ChannelEventsActivityTabletsAdapter;
import il.net.sysazo.sharedvod.ui.adapters.ChannelEvetsActivityLogoAdapter;
import il.net.sysazo.sharedvod.ui.adapters.ChannelProgramsFragmentAdapter;
import il.net.sysazo.sharedvod.ui.adapters.NavigationDrawerMenuAdapter;
import il.net.sysazo.sharedvod.ui.adapters.OptionsBarAdapter;
import il.net.sysazo.sharedvod.ui.costum_views.SharedLinearPlayer;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.DSVOrientation;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.DiscreteScrollView;
import il.net.sysazo.sharedvod.ui.fragments.LoginFragment;
import il.net.sysazo.sharedvod.ui.fragments.SearchFragment;
import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.GeneralUtils;
import il.net.beldelix.SideMenuObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements many listener interfaces so the login manager, broadcast receivers, popups, the pager
 * and the search dialog can all call back into this one screen. Its static fields activity,
 * toolbar, optionsBarAdapter and currentChannelPosition outlive the instance. onDestroy clears the
 * first three only when the dying instance is still the registered one. A newer instance created
 * before the old one is destroyed therefore keeps its references.
 */
public class ChannelEventsActivity extends BaseActivity implements MetaDataReceiver.MetaDataReceiverListener, NavigationDrawerMenuAdapter.NevigationDrawerMenuAdapterListener, ErrorManager.ErrorManagerListener, OptionsBarAdapter.OptionsBarAdapterListener, LoginManager.LoginManagerCallbacks, LoginReceiver.DataReceiverListener, LogoutPopup.LogoutListener, DiscreteScrollView.OnItemChangedListener, IncomingSmsReceiver.IncomingSmsReceiverListener, LegalConditionsFragment.LegalConditionsFragmentListener, NavigationView.OnNavigationItemSelectedListener, SearchFragment.SearchFragmentDismissListener {


    /**
     * This is the same interactor returned by
     * AppController.getPlayingManager().getChannelsListInteractor(). It is held locally so pager
     * callbacks can update the current channel position and ID through it.
     */
    private ChannelsListInteractor channelsListInteractor;
    private DiscreteScrollView channelsRecyclerView;
    private DiscreteScrollView logoRecylerView;
    private ChannelEventsActivityTabletsAdapter tabletsAdapter;
    /**
     * Static reference to the live instance. It is set in onCreate and read by getContext() and
     * the tablet adapter. onDestroy nulls it only when it still points at the instance being
     * destroyed.
     */
    private static Activity activity;
    private DrawerLayout drawer;
    private LoginReceiver launchAndLoginReceiver;
    private MetaDataReceiver metaDataReceiver;
    private RecyclerView bottomNavigationRecycler;
    private ActionBarDrawerToggle toggle;
    /**
     * Taken from the interactor's getChannelArrayList(). Indexes into this list are the page
     * positions of both the channel pager and the logo strip.
     */
    private ArrayList<Channel> channelArrayList;
    private RecyclerView navigation_drawer_recycler_view;
    private static Toolbar toolbar;
    /**
     * Index of the displayed channel in channelArrayList. onCurrentItemChanged and
     * startPlayingFlow have a parameter with the same name that shadows this field, so they reach
     * the field as ChannelEventsActivity.currentChannelPosition.
     */
    public static int currentChannelPosition;
    private ImageView backButton;
    private NavigationDrawerMenuAdapter drawerMenuAdapter;
    private Context context;
    /**
     * Editorial ID of the channel to open. It comes from the "clicked_channel" extra, or from the
     * interactor after a restore. setUpPagerAdapter compares it with each channel's editorial ID
     * to pick the starting page.
     */
    private String CURRENT_CHANNEL_ID;
    private static OptionsBarAdapter optionsBarAdapter;
    private ImageView searchButton;
    private ImageView socialMediaFaceBookButton;
    private ImageView socialMediaYoutubeButton;
    private int logoPagerOffset;


    /**
     * Each reference is first filled from ServicesManager in initServices and is replaced by the
     * bound instance when its connection completes. stopServices calls stopSelf on each one that
     * is non-null.
     */
    private PlayingService playingService = null;
    /**
     * The binder interfaces are handed to the login, metadata, favorites and playing managers,
     * which send their requests through them.
     */
    private PlayingService.IFetchPlayingDataService playingServiceInterface;
    private MetaDataService metaDataService = null;
    private MetaDataService.IFetchMetaDataService metaDataServiceInterface;
    private LaunchAndLoginService launchAndLoginService = null;
    private LaunchAndLoginService.IFetchDataService launchAndLoginInterface;
    private LoginManager loginManager;


    /**
     * Holds the last connectivity state, so onPhoneStateChanged reacts only when the state flips
     * and not on every repeated broadcast.
     */
    private boolean isNetworkAvailable = true;
    /**
     * Set both from bindService's return value and in onServiceConnected. unbindServices unbinds
     * only while a flag is true and then clears it, so a second pause does not unbind twice.
     */
    private boolean mBoundPlaying = false;
    private boolean mBoundMetaData = false;
    private boolean mBoundLaunchAndLogin = false;
    /**
     * Ensures the pager data manager is created once per bind cycle. onPause and onDestroy reset
     * it so the next metadata connection creates it again.
     */
    private boolean firstFetchExecuted = false;
    /**
     * The one-second program-end timer; it is non-null while running. cancelProgramEndHandlerTimer
     * nulls it so addProgramEndHandlerTimer can start a fresh one.
     */
    private Timer timer;
    /**
     * Set when prepareToOnStop tears down inline playback. The next resume then re-selects the
     * channel through handleBackFromBigPlayerIfNeeded.
     */
    private boolean isBackFromBackground = false;
    /**
     * True from the playing manager's setNewCurrentProgram callback until the refreshed program
     * list for the current channel reaches setFragmentPrograms. That method then reattaches the
     * existing player instead of starting a new playing flow.
     */
    private boolean isNextProgramFlow = false;
    /**
     * Reset to true on each detectWhenDeviceChangeOrientationAndEnabled call and cleared when the
     * listener is enabled, so each call enables its listener at most once.
     */
    private boolean orientationEventListenerFirstTime = true;


    /**
     * Service connection to launch and login service
     */
    private final ServiceConnection launchAndLoginServiceServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // The binder is cast both to LocalBinder and to IFetchDataService, so the service's
            // binder class must implement both and the service must run in this process.
            LaunchAndLoginService.LocalBinder localBinder = (LaunchAndLoginService.LocalBinder) binder;
            launchAndLoginService = localBinder.getService();
            mBoundLaunchAndLogin = true;
            launchAndLoginInterface = (LaunchAndLoginService.IFetchDataService) binder;

            // The login manager sends its requests through this binder. The null check skips the
            // hand-off when loginManager has not been assigned yet.
            if (loginManager != null)
                loginManager.setServiceBinder(launchAndLoginInterface);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the service reference is cleared. mBoundLaunchAndLogin stays true, so
            // unbindServices still releases the binding.
            launchAndLoginService = null;
        }

    };
    /**
     * Service connection to meta data service
     */
    private final ServiceConnection metaDataServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            MetaDataService.LocalBinder localBinder = (MetaDataService.LocalBinder) binder;
            metaDataService = localBinder.getService();
            mBoundMetaData = true;
            metaDataServiceInterface = (MetaDataService.IFetchMetaDataService) binder;
            // The metadata manager and the favorites manager both send their requests over the
            // same metadata binder.
            if (AppController.getMetaDataManager() != null)
                AppController.getMetaDataManager().setServiceBinder(metaDataServiceInterface);
            if (AppController.getFavoritesManager() != null)
                AppController.getFavoritesManager().setServiceBinder(metaDataServiceInterface);

            // Runs only online and only on the first metadata connection of a bind cycle. It
            // builds the pager data manager from the playing manager's channels interactor.
            // Setting firstFetchExecuted first keeps a reconnect from building a second one.
            if (!firstFetchExecuted && !AppController.isOfflineMode()) {
                firstFetchExecuted = true;
                AppController.getPlayingManager().setChannelProgramsPagerDataManager(new SharedLinearPlayer.ChannelProgramsPagerDataManager(AppController.getPlayingManager().getChannelsListInteractor(), false));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            metaDataService = null;
        }

    };

    /**
     * Service connection to playing service
     */
    private final ServiceConnection playingServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            PlayingService.LocalBinder localBinder = (PlayingService.LocalBinder) binder;
            playingService = localBinder.getService();
            mBoundPlaying = true;
            playingServiceInterface = (PlayingService.IFetchPlayingDataService) binder;
            // The playing manager routes its playback-session requests through this binder.
            if (AppController.getPlayingManager() != null)
                AppController.getPlayingManager().setServiceBinder(playingServiceInterface);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            playingService = null;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Assigned before any other setup, because the static getContext() and the adapters built
        // later in onCreate read these fields.
        activity = this;
        context = this;

        if (AppController.isRelease()) {

            // FLAG_SECURE keeps this window out of screenshots, screen recordings and non-secure
            // displays; it is applied only in release builds.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The receivers are created here but registered in onResume and unregistered in onPause.
        initReceivers();
        // setLanguageByFlavore writes the preference with a synchronous commit just before the
        // next line reads it back. The language therefore follows the RTL flag ("iw" when RTL,
        // "en" otherwise), and the "en" default is used only if no value was stored.
        setLanguageByFlavore();
        String language = getSharedPreferences("userPreference", this.MODE_PRIVATE).getString("user_language_prefrence", "en");
        Utils.setLanguage(language, this);

        // The layout is chosen per class through SharedVodLayoutManager. It must be set before
        // initUiElements looks up views.
        setContentView(SharedVodLayoutManager.getLayoutForClass(SharedVodLayoutManager.CLASS_LAYOUT_ID_CHANNEL_EVENTS_ACTIVITY));
        // The services are only started here. Binding happens in onResume, and onPause both
        // unbinds and stops them.
        initServices();
        loginManager = AppController.getLoginManager();

        GeneralUtils.getInstance().init(this);
        AppController.getLoginManager().setloginManagerCallbacks(this);

        Intent mainActivityIntent = getIntent();
        // With a "clicked_channel" extra, that ID becomes the interactor's current channel.
        // Without it CURRENT_CHANNEL_ID stays null, and setUpPagerAdapter matches no channel.
        if (mainActivityIntent.getStringExtra("clicked_channel") != null) {
            CURRENT_CHANNEL_ID = mainActivityIntent.getStringExtra("clicked_channel");
            AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannelID(CURRENT_CHANNEL_ID);
        }

        setUpIncomingCallsListener();
        // Must run before initUiElements, because setUpPagerAdapter builds the pages only when
        // channelArrayList is non-null.
        initChannelsData();
        setScreenOrientationByDeviceType();
        // Cleared so that startPlayingFlow may start playback once the current channel's program
        // list first arrives.
        AppController.getPlayingManager().setAlreadyStartFlow(false);
        initUiElements();
        AppController.getPlayingManager().setErrorSessionOnFullScreen(false);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In offline mode the offline snapshot, service binding, download resume and fragment-tag
        // fallback are skipped. Receivers, the error manager, the timer and the orientation
        // listener are still set up.
        if (!AppController.isOfflineMode()) {
            saveOfflineData();
            bindServices();

            if (AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(this, true)) {
                AppController.getDownload2GoManager().resumeDownloadOnStartApp();
            }
            // Saves the current fragment tag. upDateUi's "launch_app" case restores it when the
            // launch succeeds.
            ApplicationContent.getInstance().setCurrentFragmentTagFallback(AppController.getUniversalsStackManager().getCurrentFragmentTag());
        }
        setUpFiltersAndRegisterReceivers();
        AppController.activityResumed();
        // ErrorManager is a shared singleton. Setting its context and listener on every resume
        // sends its errors to this screen.
        ErrorManager errorManager = ErrorManager.getInstance();
        errorManager.setContext(context);
        errorManager.setErrorManagerListener(this);
        setPlayingManagerListener();
        // Has no effect if the timer is already running, because addProgramEndHandlerTimer creates
        // one only when the field is null.
        addProgramEndHandlerTimer();
        isNextProgramFlow = false;
        // Must come after the receivers and listener are in place. It may rescroll the pagers and
        // republish the current channel.
        handleBackFromBigPlayerIfNeeded();
        AppController.getPlayingManager().changeAllChannelNeedToBringToFalse();
        // A new orientation listener is created on every resume; onPause disables it and drops the
        // reference.
        detectWhenDeviceChangeOrientationAndEnabled();

    }

    @Override
    protected void onPause() {
        // Unbinding comes before stopping because a started service that still has bound clients
        // is not destroyed by stopSelf.
        unbindServices();
        stopServices();
        unregisterReceivers();
        AppController.activityPaused();
        // Reset so that the next metadata connection in onResume recreates the pager data manager.
        firstFetchExecuted = false;
        disableOrientationEventListener();
        super.onPause();
    }

    private void unregisterReceivers() {
        // Mirrors setUpFiltersAndRegisterReceivers. The playing receiver belongs to the playing
        // manager but is registered and unregistered by this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(launchAndLoginReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(metaDataReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(AppController.getPlayingManager().getPlayingReceiver());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs after super.onStop and tears down inline playback unless the video has moved to the
        // full-screen player.
        prepareToOnStop();
    }

    /**
     * Function that handle to set some data per user leave app.
     */
    public void prepareToOnStop() {
        // A state of VIDEO_PLAYER_ACTIVITY means the video is shown by the full-screen player, so
        // only the inline player's bookmark handler stops. Otherwise playback stops, the video
        // view leaves the current page, pending session creation is canceled, and the session is
        // closed. isBackFromBackground is then set so the next resume restores the channel.
        if (AppController.getPlayingManager().getVideoFragmentState() != UIConstants.VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY) {
            AppController.getPlayingManager().stopPlayBack();
            AppController.getPlayingManager().removeVideoView(currentChannelPosition);
            AppController.getPlayingManager().cancelCreateSessionThread();
            AppController.getPlayingManager().serviceActionCloseLinearSession(AppController.getPlayingManager().getCurrentSessionId());
            if (tabletsAdapter != null) {
                // The program adapter for a page may not exist yet, hence the null check before
                // stopping its bookmark handler.
                ChannelProgramsFragmentAdapter channelProgramsAdapter = tabletsAdapter.getAdapterAtPosition(currentChannelPosition);
                if (channelProgramsAdapter != null)
                    channelProgramsAdapter.stopBookmarkProgressHandler();
            }
            isBackFromBackground = true;

        } else {
            AppController.getPlayingManager().getSharedLinearPlayer().stopBookmarkProgressHandler();
        }
        // The timer is canceled in both branches; onResume starts a new one.
        cancelProgramEndHandlerTimer();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops call-state updates for the listener registered in onCreate by
        // setUpIncomingCallsListener.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (activity == this) {
            activity = null;
            toolbar = null;
            optionsBarAdapter = null;
        }
        firstFetchExecuted = false;
        setScreenOrientationByDeviceType();
        // Releases the playing manager's reference to the shared inline player.
        AppController.getPlayingManager().sharedLinearPlayerToNull();
    }

    private void handleBackFromBigPlayerIfNeeded() {
        // Runs on resume after the full-screen player, after an answered incoming call, or after
        // onStop tore playback down. It finds currentChannelPosition by matching the interactor's
        // current channel against the list by editorial ID. It then scrolls both pagers there and
        // republishes the position and ID.
        if (AppController.getPlayingManager().getIsBackFromBigPlayerActivity() || incomingCallActive || isBackFromBackground) {
            if (!AppController.isOfflineMode()) {
                setBroadcastPhoneState();
            }
            // While itemChangedFirstTime is true, onCurrentItemChanged ignores events. This keeps
            // the programmatic scrolls below from being treated as user swipes.
            // setFragmentPrograms or startPlayingFlow clear the flag later.
            AppController.getPlayingManager().setItemChangedFirstTime(true);
            incomingCallActive = false;
            isBackFromBackground = false;
            if (getResources().getConfiguration().orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setScreenOrientationByDeviceType();
            }
            // A missing current channel or an empty list throws inside this block. The exception
            // is only printed, and currentChannelPosition keeps its previous value.
            try {
                if (channelsListInteractor == null) {
                    channelsListInteractor = AppController.getPlayingManager().getChannelsListInteractor();
                }
                if (channelArrayList == null) {
                    channelArrayList = channelsListInteractor.getChannelArrayList();
                }
                // Stops at the first editorial ID match. For example, with five channels and the
                // current one at index 3, the position becomes 3; with no match it stays
                // unchanged.
                for (int i = 0; i < channelArrayList.size(); ++i) {
                    if (channelArrayList.get(i).getChannelEditorial().getId().equals(AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel().getChannelEditorial().getId())) {
                        currentChannelPosition = i;
                        break;
                    }
                }
                if (logoRecylerView != null)
                    logoRecylerView.scrollToPosition(currentChannelPosition);
                scrollRecyclerToChannelPosition(currentChannelPosition);
                AppController.getPlayingManager().setCurrentChannel(channelArrayList.get(currentChannelPosition));
                channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);
                // Republishes the interactor's channel ID only when it is non-empty, so an empty
                // ID never replaces CURRENT_CHANNEL_ID.
                if (channelsListInteractor.getCurrentChannelID() != null && !channelsListInteractor.getCurrentChannelID().isEmpty()) {
                    CURRENT_CHANNEL_ID = channelsListInteractor.getCurrentChannelID();
                    AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannelID(CURRENT_CHANNEL_ID);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void setUpFiltersAndRegisterReceivers() {
        // Each filter accepts two action strings. The playing receiver comes from the playing
        // manager, and unregisterReceivers removes all three receivers again.
        IntentFilter loginFilter = new IntentFilter("com.example.administrator.fetchdatatest.broadcast");
        loginFilter.addAction("com.example.administrator.fetchdatatest.action_to_execute");
        LocalBroadcastManager.getInstance(this).registerReceiver(launchAndLoginReceiver, loginFilter);

        IntentFilter metaDataFilter = new IntentFilter("com.example.administrator.fetchdatatest.broadcast_meta_data");
        metaDataFilter.addAction("com.example.administrator.fetchdatatest.action_to_execute_meta_data");
        LocalBroadcastManager.getInstance(this).registerReceiver(metaDataReceiver, metaDataFilter);

        IntentFilter playingFilter = new IntentFilter("com.example.administrator.fetchdatatest.broadcast_playing");
        playingFilter.addAction("com.example.administrator.fetchdatatest.action_to_execute_playing");
        LocalBroadcastManager.getInstance(this).registerReceiver(AppController.getPlayingManager().getPlayingReceiver(), playingFilter);
    }

    private boolean incomingCallActive;
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;
    private int currentState = TelephonyManager.CALL_STATE_IDLE;

    private void setUpIncomingCallsListener() {
        // Registered once per activity instance in onCreate and removed in onDestroy with
        // LISTEN_NONE.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Only ringing followed by off-hook sets incomingCallActive,
                // so an answered incoming call is flagged. An outgoing call goes off-hook without
                // ringing and is not flagged. handleBackFromBigPlayerIfNeeded reads the flag on
                // the next resume and clears it.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    currentState = state;
                }
                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (currentState == TelephonyManager.CALL_STATE_RINGING) {
                        currentState = TelephonyManager.CALL_STATE_IDLE;
                        incomingCallActive = true;
                    }
                }
            }
        };
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void bindServices() {
        Intent launchAndLoginServiceIntent = new Intent(getApplicationContext(), LaunchAndLoginService.class);
        // The return value of bindService records whether a binding was requested. unbindServices
        // therefore releases it even if onServiceConnected has not run yet.
        mBoundLaunchAndLogin = bindService(launchAndLoginServiceIntent, launchAndLoginServiceServiceConnection, Context.BIND_AUTO_CREATE);
        Intent metaDataServiceIntent = new Intent(getApplicationContext(), MetaDataService.class);
        mBoundMetaData = bindService(metaDataServiceIntent, metaDataServiceConnection, Context.BIND_AUTO_CREATE);
        Intent playingServiceIntent = new Intent(getApplicationContext(), PlayingService.class);
        mBoundPlaying = bindService(playingServiceIntent, playingServiceConnection, Context.BIND_AUTO_CREATE);

    }

    private void stopServices() {
        if (launchAndLoginService != null)
            launchAndLoginService.stopSelf();
        if (metaDataService != null)
            metaDataService.stopSelf();
        if (playingService != null)
            playingService.stopSelf();

    }

    private void unbindServices() {
        if (mBoundLaunchAndLogin) {
            unbindService(launchAndLoginServiceServiceConnection);
            mBoundLaunchAndLogin = false;
        }
        if (mBoundMetaData) {
            unbindService(metaDataServiceConnection);
            mBoundMetaData = false;
        }
        if (mBoundPlaying) {
            unbindService(playingServiceConnection);
            mBoundPlaying = false;
        }
    }


    private void setPlayingManagerListener() {
        // The listener is replaced on every resume and again before each next-program flow started
        // by the timer. The playing manager calls setNewCurrentProgram when it has moved a channel
        // to its next program.
        AppController.getPlayingManager().setListenerChannelEventsActivity(new PlayingManager.PlayingManagerListenerChannelEventsActivity() {
            @Override
            public void setNewCurrentProgram(Channel channel) {
                // Sets isNextProgramFlow, which setFragmentPrograms checks when the current
                // channel's program list next arrives. In that flow it reattaches the existing
                // shared player instead of starting a new playing flow.
                AppController.getPlayingManager().getChannelProgramsPagerDataManager().prepareCurrentFetchList();
                isNextProgramFlow = true;
                AppController.getPlayingManager().setCurrentChannel(channel);
                AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannel(channel);
                AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel().setCurrentProgram(channel.getCurrentProgram());
                // When an inline player exists, its progress bar is reset and pointed at the new
                // current program, and the bookmark handler restarts on that bar.
                if (AppController.getPlayingManager().getSharedLinearPlayer() != null) {
                    AppController.getPlayingManager().getSharedLinearPlayer().resetLinearProgressBar();
                    AppController.getPlayingManager().getSharedLinearPlayer().setLinearProgressBarNewCurrentProgram(AppController.getPlayingManager().getSharedLinearPlayer().getLinearProgressBar());
                    AppController.getPlayingManager().getSharedLinearPlayer().startBookmarkProgressHandler(AppController.getPlayingManager().getSharedLinearPlayer().getLinearProgressBar());
                }
            }
        });
    }

    private void initServices() {
        // The services are started explicitly so they run independently of binding; onPause stops
        // them through stopSelf after unbinding.
        launchAndLoginService = ServicesManager.getLaunchAndLoginService();
        startService(new Intent(this, LaunchAndLoginService.class));
        metaDataService = ServicesManager.getMetaDataService();
        startService(new Intent(this, MetaDataService.class));
        playingService = ServicesManager.getPlayingService();
        startService(new Intent(this, PlayingService.class));
    }

    private void initReceivers() {
        launchAndLoginReceiver = new LoginReceiver();
        launchAndLoginReceiver.setListener(this);
        metaDataReceiver = new MetaDataReceiver();
        metaDataReceiver.setListener(this);

    }


    private void initChannelsData() {
        channelsListInteractor = AppController.getPlayingManager().getChannelsListInteractor();
        channelArrayList = channelsListInteractor.getChannelArrayList();
    }

    /**
     * Function that handle to set default app language
     */
    public void setLanguageByFlavore() {
        // commit() writes synchronously, so the read right after this call in onCreate sees the
        // new value.
        SharedPreferences sharedPreferences = getSharedPreferences("userPreference", MODE_PRIVATE);
        SharedPreferences.Editor prefrencesEditor = sharedPreferences.edit();
        if (AppController.isRTL())
            prefrencesEditor.putString("user_language_prefrence", "iw").commit();
        else
            prefrencesEditor.putString("user_language_prefrence", "en").commit();
    }

    /**
     * Function that handle to set current screen orientation by user device.
     * We can decide here what activity we want to show in landscape and or portrait .
     */
    public void setScreenOrientationByDeviceType() {
        // Phones are held in portrait and tablets in sensor landscape. setRequestedOrientation is
        // called only when the current configuration differs, which avoids a redundant request.
        if (!Utils.isTablet(this)) {
            if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }

    /**
     * Initial UI element
     */
    private void initUiElements() {

        channelsRecyclerView = findViewById(R.id.channel_events_activity_channels_recycler_view);
        channelsRecyclerView.setHasFixedSize(true);
        navigation_drawer_recycler_view = findViewById(R.id.navigation_drawer_recycler_view);
        navigation_drawer_recycler_view.setHasFixedSize(true);
        LinearLayoutManager navigationDrawerLayoutManager = new LinearLayoutManager(this);
        navigation_drawer_recycler_view.setLayoutManager(navigationDrawerLayoutManager);
        // Menu objects are copied into ApplicationContent only when the declaration has them;
        // otherwise the list stored earlier stays. initDrawerMenuList reads that stored list.
        if (GeneralDeclaration.getInstance().getData().getMenuObjects() != null) {
            ApplicationContent.getInstance().setMenuObjects(GeneralDeclaration.getInstance().getData().getMenuObjects());
        }
        setUpSideMenuAdapter();
        backButton = findViewById(R.id.channel_events_activity_linear_menu_image_view);
        socialMediaFaceBookButton = findViewById(R.id.channel_events_activity_social_facebook_button);
        socialMediaYoutubeButton = findViewById(R.id.channel_events_activity_social_youtube_button);

        socialMediaFaceBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is opened only when one is configured; the drawer closes either way, on
                // the side chosen by the RTL flag.
                if (GeneralDeclaration.getInstance().getData().getGdParameters().getFacebookURL() != null) {
                    Uri url = Uri.parse(GeneralDeclaration.getInstance().getData().getGdParameters().getFacebookURL());
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    startActivity(intent);
                }
                drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);

            }
        });
        socialMediaYoutubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GeneralDeclaration.getInstance().getData().getGdParameters().getYouTubeURL() != null) {
                    Uri url = Uri.parse(GeneralDeclaration.getInstance().getData().getGdParameters().getYouTubeURL());
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    startActivity(intent);
                }
                drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        toolbar = (Toolbar) findViewById(R.id.channel_events_activity_toolbar);
        setSupportActionBar(toolbar);
        // The empty title leaves the toolbar showing only its own views.
        ChannelEventsActivity.toolbar.setTitle("");

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer. In RTL its indicator is
        // disabled, and onOptionsItemSelected opens the right-hand drawer through menu_icon_right
        // instead.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        if (AppController.isRTL())
            toggle.setDrawerIndicatorEnabled(false);
        NavigationView navigationView = (NavigationView) findViewById(R.id.channel_events_activity_nav_view);
        // In RTL both the drawer and the NavigationView get RIGHT gravity, otherwise LEFT. This
        // must match the side passed to every openDrawer and closeDrawer call. The cast assumes
        // the drawer sits in a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) drawer.getLayoutParams();
        DrawerLayout.LayoutParams navParans = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
        if (AppController.isRTL()) {
            params.gravity = Gravity.RIGHT;
            navParans.gravity = Gravity.RIGHT;
        } else {
            params.gravity = Gravity.LEFT;
            navParans.gravity = Gravity.LEFT;
        }
        drawer.setLayoutParams(params);
        navigationView.setLayoutParams(navParans);
        navigationView.setNavigationItemSelectedListener(this);


        bottomNavigationRecycler = (RecyclerView) findViewById(R.id.channel_events_activity_bottom_navigation_recycler_view);
        bottomNavigationRecycler.setHasFixedSize(true);
        LinearLayoutManager optionsBarLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bottomNavigationRecycler.setLayoutManager(optionsBarLayoutManager);
        // The adapter is stored in a static field. setBtvOptionsBarItemSelected reads its list
        // right after the pager is set up.
        optionsBarAdapter = new OptionsBarAdapter(this, this);
        bottomNavigationRecycler.setAdapter(optionsBarAdapter);

        setUpPagerAdapter();
        setBtvOptionsBarItemSelected();

        // The search button is wired only when search is enabled. The visibility call inside this
        // block therefore always sets VISIBLE.
        if (AppController.shouldShowSearch) {
            searchButton = (ImageView) findViewById(R.id.channel_events_activity_search_image_view);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled only while the dialog is fetched and shown, then
                    // enabled again.
                    searchButton.setEnabled(false);
                    SearchFragment searchFragment = AppController.getUniversalsStackManager().getSearchFragment(ChannelEventsActivity.this);
                    searchFragment.show(getSupportFragmentManager(), "SearchFragment");
                    searchButton.setEnabled(true);

                }
            });
            searchButton.setVisibility(!AppController.shouldShowSearch ? View.INVISIBLE : View.VISIBLE);
        }

    }

    private void setUpPagerAdapter() {
        // Without a channel list no pages or logo strip are built, and currentChannelPosition
        // keeps its previous value.
        if (channelArrayList != null) {
            tabletsAdapter = new ChannelEventsActivityTabletsAdapter(activity, channelArrayList, channelsRecyclerView);
            channelsRecyclerView.setOrientation(DSVOrientation.HORIZONTAL);
            channelsRecyclerView.setAdapter(tabletsAdapter);
            int paerPosition = 0;
            // The loop does not break, so the last channel with a matching editorial ID wins. When
            // nothing matches (for example a null ID), paerPosition stays 0 and
            // currentChannelPosition keeps whatever value it already held.
            for (int i = 0; i < channelArrayList.size(); ++i) {
                if (channelArrayList.get(i).getChannelEditorial().getId().equals(CURRENT_CHANNEL_ID)) {
                    currentChannelPosition = i;
                    paerPosition = i;


                }
            }

            // Also attaches this activity as the pager's item-changed listener before scrolling.
            scrollRecyclerToChannelPosition(paerPosition);

            channelsListInteractor.setCurrentChannelPosition(paerPosition);
            // The interactor's current channel is taken from currentChannelPosition, and its
            // position is then republished from the same field.
            channelsListInteractor.setCurrentChannel(channelArrayList.get(currentChannelPosition));
            channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);
            setUpChannelLogoRecyclerViewForMobile(paerPosition);
            // The playing manager keeps the adapter, and the logout handling in upDateUi reaches
            // the current page's program adapter through it.
            AppController.getPlayingManager().setChannelProgramsTabletsAdapter(tabletsAdapter);
        }


    }

    private void setUpChannelLogoRecyclerViewForMobile(final int paerPosition) {

        // The logo strip is built only on phones, so logoRecylerView stays null on tablets; every
        // later use checks for that.
        if (!Utils.isTablet(this)) {
            logoPagerOffset = 0;
            logoRecylerView = (DiscreteScrollView) findViewById(R.id.channel_events_activity_channels_logo_recycler_view);
            logoRecylerView.setOrientation(DSVOrientation.HORIZONTAL);
            logoRecylerView.setSlideOnFling(true);
            ChannelEvetsActivityLogoAdapter adapter = new ChannelEvetsActivityLogoAdapter(this, channelArrayList, logoRecylerView);
            logoRecylerView.setAdapter(adapter);
            logoRecylerView.scrollToPosition(currentChannelPosition);
            logoRecylerView.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
                @Override
                public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, final int adapterPosition) {
                    // Posted to a handler so the main pager scroll and the channel switch run
                    // after the logo strip's callback returns. The switch calls this activity's
                    // onCurrentItemChanged with a null holder, which is the same path as a swipe
                    // on the main pager.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            channelsRecyclerView.scrollToPosition(adapterPosition);
                            ChannelEventsActivity.this.onCurrentItemChanged(null, adapterPosition);
                        }
                    });

                }
            });


        }
    }

    private void scrollRecyclerToChannelPosition(int paerPosition) {
        // Removing before adding keeps a single registration, so repeated restores do not deliver
        // each item change twice.
        channelsRecyclerView.removeItemChangedListener(this);
        channelsRecyclerView.addOnItemChangedListener(this);
        channelsRecyclerView.scrollToPosition(paerPosition);
    }

    /**
     * The image width is one third of the screen width plus 50 px, with 50 px side padding. For
     * example, a 1080 px wide screen gives 360 + 50 = 410 px. Glide cross-fades the image at url
     * into the view.
     */
    private View createTabItemView(final String url) {
        ImageView imageView = new ImageView(this);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int Width = displaymetrics.widthPixels;
        imageView.setLayoutParams(new FrameLayout.LayoutParams((Width / 3) + 50, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setPadding(50, 0, 50, 0);
        GlideApp.with(activity).load(url).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
        return imageView;
    }

    private void setUpSideMenuAdapter() {
        // Rebuilt whenever the login state changes in upDateUi, with items filtered and sorted by
        // initDrawerMenuList.
        drawerMenuAdapter = new NavigationDrawerMenuAdapter(this, initDrawerMenuList(), navigation_drawer_recycler_view);
        navigation_drawer_recycler_view.setAdapter(drawerMenuAdapter);
        navigation_drawer_recycler_view.getAdapter().notifyDataSetChanged();
    }

    private void setBtvOptionsBarItemSelected() {
        // IDs are compared as strings. Without a break, the last item whose ID matches
        // LINEAR_UNIVERSE_ID is the one selected.
        for (int i = 0; i < optionsBarAdapter.getList().size(); ++i) {
            if (String.valueOf(optionsBarAdapter.getList().get(i).getId()).equals(String.valueOf(UIConstants.LINEAR_UNIVERSE_ID))) {
                optionsBarAdapter.setSelectedItem(i);
            }
        }
    }


    private ArrayList<SideMenuObject> initDrawerMenuList() {
        ArrayList<SideMenuObject> list = new ArrayList<SideMenuObject>();
        // Logged-in users get items with user_type "1" or "3", and anonymous users get "2" or "3",
        // so type "3" appears in both. For flavors other than "tricom", a locally built download
        // entry is added for logged-in users.
        if (AppController.getIsLoggedIn()) {
            for (SideMenuObject sideMenuObject : ApplicationContent.getInstance().getMenuObjects()) {
                if (sideMenuObject.getUser_type().equals("1") || sideMenuObject.getUser_type().equals("3")) {
                    list.add(sideMenuObject);
                }
            }
            if (!AppController.getFlavoreName().equals("tricom")) {
                SideMenuObject download2GoSideMenuObject = new SideMenuObject(AppController.isRTL() ? "הורדות" : "Download 2 Go", "800", "800", "", "", "download2go", "1", "0", "");
                list.add(download2GoSideMenuObject);

            }


        } else {
            for (SideMenuObject sideMenuObject : ApplicationContent.getInstance().getMenuObjects()) {
                if (sideMenuObject.getUser_type().equals("2") || sideMenuObject.getUser_type().equals("3")) {
                    list.add(sideMenuObject);
                }
            }
        }

        // Items are sorted by getOrder_num parsed as an integer, in ascending order. "2" therefore
        // comes before "10", unlike a string sort. A non-numeric order number throws
        // NumberFormatException. Collections.sort is stable, so items with equal order keep their
        // filtered order.
        Collections.sort(list, new Comparator<SideMenuObject>() {
            @Override
            public int compare(SideMenuObject o1, SideMenuObject o2) {
                if (Integer.valueOf(o1.getOrder_num()).equals(Integer.valueOf(o2.getOrder_num())))
                    return 0;
                else if (Integer.valueOf(o1.getOrder_num()) < Integer.valueOf(o2.getOrder_num()))
                    return -1;
                else return 1;
            }
        });
        return list;
    }


    /**
     * This method handle to catch click event from navigation drawer menu.
     *
     * @param sideMenuObject - SideMenuObject
     */

    @Override
    public void onNevigationDrawerItemClicked(SideMenuObject sideMenuObject) {
        drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
        if (Utils.pathIsUrl(sideMenuObject.getApplication_path())) {
            Uri uri = Uri.parse(sideMenuObject.getApplication_path());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        switch (sideMenuObject.getApplication_path().replace("tricomvod://", "").replace("nextvod://", "").replace("hotplay://", "")) {
            case "login":
                showFirstStepLogin();
                break;
            case "disconnect":
                logout();
                break;
            case "":
                break;
            case "terms":
                // The progress dialog shown here waits for the "get_terms_of_service" result in
                // upDateUi.
                Utils.showProgressDialog(this);
                loginManager.serviceActionGetTermsOfService();
                break;
            case "hotapp://PersonalInfo":
                break;
            default:
                break;
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (AppController.isRTL())
            getMenuInflater().inflate(R.menu.menu_right, menu);
        else
            getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // RTL uses the custom right-side menu item, while LTR uses the home button managed by the
        // toggle. Returning false passes the event on to default handling.
        if (AppController.isRTL()) {
            if (item != null && item.getItemId() == R.id.menu_icon_right)
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);

                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                }
        } else {
            if (item != null && item.getItemId() == android.R.id.home) {

                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);

                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
            }


        }
        return false;

    }


    @Override
    public void initializeDrmAgent() {
        super.initializeDrmAgent();
    }


    /**
     * This method called after data loaded from remote server.
     *
     * @param key    - String
     * @param intent - Intent
     */
    @Override
    public void onDataLoaded(String key, Intent intent) {

        // The key names the service request that finished, and each case parses a JSON string
        // extra with the same name. Exceptions are printed and not rethrown, so a bad payload
        // leaves the screen as it was.
        switch (key) {
            case "getChannelProgramsForChannelAndMetaData":
                try {
                    Utils.dismissProgressDialog();
                    if (intent.getStringExtra("getChannelProgramsForChannelAndMetaData") != null) {
                        String CHANNEL_ID = intent.getStringExtra("CHANNEL_ID");
                        Programs programs = new Programs();
                        // The channel is marked as no longer needing a fetch before the payload is
                        // parsed, so a parse failure still clears its flag.
                        AppController.getPlayingManager().getChannelProgramsPagerDataManager().setChannelBringDataToFalse(CHANNEL_ID);
                        programs.parcleJsonObject(intent.getStringExtra("getChannelProgramsForChannelAndMetaData"));
                        setFragmentPrograms(programs, CHANNEL_ID);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "getChannelsCurrentProgramsForMetaData":
                try {
                    if (intent.getStringExtra("getChannelsCurrentProgramsForMetaData") != null) {
                        Programs programs = new Programs();
                        programs.parcleJsonObject(intent.getStringExtra("getChannelsCurrentProgramsForMetaData"));
                        // Each channel takes the first program whose zap number equals its TV
                        // channel number as its current program. For example, a channel with
                        // tvChannel 12 takes a program with zapNumber "12". Channels without a
                        // match keep their old current program.
                        for (Channel c : channelArrayList) {
                            for (Program p : programs.getProgramArrayList()) {
                                if (p.getZapNumber().equals(String.valueOf(c.getChannelEditorial().getTvChannel()))) {
                                    c.setCurrentProgram(p);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case "get_nodes_for_search_result":
                try {
                    if (intent.getStringExtra("get_nodes_for_search_result") != null) {
                        Nodes nodes = new Nodes();
                        nodes.parcleJsonObject(intent.getStringExtra("get_nodes_for_search_result"));
                        // The search dialog closes, back navigation leaves this screen, and the
                        // first result is stored for the next screen to open. An empty result list
                        // throws at get(0), which the catch block prints.
                        AppController.getUniversalsStackManager().getSearchFragment().dismiss();
                        onBackPressed();
                        AppController.getUniversalsStackManager().setTempBaseObjectForStartFragmentByContextId((BaseObject) nodes.getNodes().get(0));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "get_editorials_for_search_result":
                try {
                    if (intent.getStringExtra("get_editorials_for_search_result") != null) {
                        Editorials editorials = new Editorials();
                        editorials.parcleJsonObject(intent.getStringExtra("get_editorials_for_search_result"));
                        AppController.getUniversalsStackManager().getSearchFragment().dismiss();
                        onBackPressed();
                        AppController.getUniversalsStackManager().setTempBaseObjectForStartFragmentByContextId((BaseObject) editorials.getEditorials().get(0));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    public void setFragmentPrograms(Programs programs, String channelID) {
        // An empty list goes to handleProgramSizeIsZeroAfterFetch, which decides between an empty
        // recycler and the no-programs view.
        if (programs.getProgramArrayList().size() > 0) {
            for (int pos = 0; pos < channelArrayList.size(); ++pos) {
                Channel c = channelArrayList.get(pos);
                // Channels are matched by TV channel number as a string, not by editorial ID. The
                // loop breaks after the first match.
                if (String.valueOf(c.getChannelEditorial().getTvChannel()).equals(channelID)) {
                    if (c != null && programs.getProgramArrayList() != null) {
                        ChannelProgramsFragmentAdapter f = tabletsAdapter.getAdapterAtPosition(pos);
                        f.getChannel().setProgramArrayList(programs.getProgramArrayList());
                        f.setList(programs.getProgramArrayList());
                        // The first list that reaches a page switches it to showing its recycler.
                        if (!f.isInitialized()) {
                            tabletsAdapter.showProgramsRecycler(pos);
                        }
                        // Only the current channel's page affects playback; pages of other
                        // channels just receive their lists.
                        if (pos == currentChannelPosition) {
                            if (isNextProgramFlow) {
                                // In the next-program flow the existing shared player is attached
                                // to this page only when the page position equals the interactor's
                                // position. isNextProgramFlow is cleared only then.
                                if (f.getFragmentPosition() == channelsListInteractor.getCurrentChannelPosition()) {
                                    if (AppController.getPlayingManager().getSharedLinearPlayer() != null) {
                                        f.setVideoView(AppController.getPlayingManager().getSharedLinearPlayer());
                                        AppController.getPlayingManager().getSharedLinearPlayer().setAdded(true);
                                    }
                                    isNextProgramFlow = false;
                                }
                            } else {
                                // For a regular fetch, item changes are handled again and
                                // alreadyStartFlow is reset. After 200 ms the code decides between
                                // reattaching the full-screen player's video and starting a new
                                // playing flow.
                                AppController.getPlayingManager().setItemChangedFirstTime(false);
                                AppController.getPlayingManager().setAlreadyStartFlow(false);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On return from the full-screen player, the shared player
                                        // moves to this activity's context. Online, it is
                                        // reattached to the page, unless a full-screen session
                                        // error was flagged; in that case prepareToOnStop tears
                                        // everything down. In offline full-screen mode a new
                                        // playing flow starts.
                                        if (AppController.getPlayingManager().getIsBackFromBigPlayerActivity()) {
                                            if (AppController.getPlayingManager().getSharedLinearPlayer() != null) {
                                                AppController.getPlayingManager().getSharedLinearPlayer().setContext(ChannelEventsActivity.this);
                                                AppController.getPlayingManager().setupNextProgram(AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel());
                                                if (!AppController.getPlayingManager().isOfflineModeBigPlayer()) {
                                                    if (!AppController.getPlayingManager().getSessionErrorFlagWhenErrorAppearInFullScreen()) {
                                                        AppController.getPlayingManager().removeVideoView(AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannelPosition());
                                                        AppController.getPlayingManager().getPlayingManagerLinearListener().resumeVideo();
                                                        f.setVideoView(AppController.getPlayingManager().getSharedLinearPlayer());
                                                    } else {
                                                        prepareToOnStop();
                                                    }
                                                } else {
                                                    AppController.getPlayingManager().setAlreadyStartFlow(false);
                                                    AppController.getPlayingManager().setOfflineModeBigPlayer(false);
                                                    startPlayingFlow(currentChannelPosition);
                                                }
                                            }
                                            AppController.getPlayingManager().setIsBackFromBigPlayerActivity(false);
                                        } else {
                                            // In the normal case a new flow starts, unless a
                                            // full-screen session error is still flagged.
                                            if (!AppController.getPlayingManager().getSessionErrorFlagWhenErrorAppearInFullScreen())
                                                startPlayingFlow(currentChannelPosition);
                                        }
                                        // The full-screen error flag is consumed here, whichever
                                        // branch ran.
                                        AppController.getPlayingManager().setErrorSessionOnFullScreen(false);

                                    }
                                }, 200);

                            }
                        }
                    } else {
                        AppController.getPlayingManager().setAlreadyStartFlow(true);
                        AppController.getPlayingManager().setItemChangedFirstTime(false);
                    }
                    break;
                }
            }
        } else {
            handleProgramSizeIsZeroAfterFetch(channelID);
        }
    }

    /**
     * The first empty result for a page that was never initialized shows the recycler; later empty
     * results show the no-programs view. For the current channel, the flow is marked as started
     * and item changes as handled, so no playback starts for it.
     */
    private void handleProgramSizeIsZeroAfterFetch(String channelID) {
        for (int pos = 0; pos < channelArrayList.size(); ++pos) {
            Channel c = channelArrayList.get(pos);
            if (String.valueOf(c.getChannelEditorial().getTvChannel()).equals(channelID)) {
                if (!tabletsAdapter.getAdapterAtPosition(pos).isInitialized()) {
                    tabletsAdapter.showProgramsRecycler(pos);
                } else {
                    tabletsAdapter.showNoPrograms(pos);
                }
                if (pos == currentChannelPosition) {
                    AppController.getPlayingManager().setAlreadyStartFlow(true);
                    AppController.getPlayingManager().setItemChangedFirstTime(false);

                }
                break;

            }
        }
    }


    /**
     * This interface method called after catch click event from bottom options bar menu.
     *
     * @param universeNumId
     */
    @Override
    public void onOptionsBarItemClick(String universeNumId) {
        // Stores the chosen universe and leaves this screen through back navigation; the chosen ID
        // is read back through UniversalsStackManager.
        AppController.getUniversalsStackManager().setTempUniverseID(universeNumId);
        onBackPressed();
    }

    @Override
    public void upDateUi(String key, Intent intent) {
        switch (key) {
            case "launch_app":
                if (!AppController.isOfflineMode())
                    Utils.dismissProgressDialog();
                try {
                    // A successful launch hides the offline message and restores the fragment tag
                    // saved in onResume; for the "tricom" flavor only the progress dialog is
                    // dismissed. A failed launch whose GO_OFFLINE extra is true switches the base
                    // activity into offline mode.
                    if (intent.getBooleanExtra("launch_app", false)) {
                        if (!AppController.getFlavoreName().equals("tricom"))
                            showDataNotAvailableDialog(false);
                        else
                            Utils.dismissProgressDialog();
                        if (!ApplicationContent.getInstance().getCurrentFragmentTagFallback().isEmpty()) {
                            AppController.getUniversalsStackManager().setCurrentFragmentTag(ApplicationContent.getInstance().getCurrentFragmentTagFallback());
                        }
                    } else {
                        if (intent.hasExtra("GO_OFFLINE"))
                            if (intent.getBooleanExtra("GO_OFFLINE", false)) {
                                super.enterOfflineMode();
                            }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "startSilentLoginOrAnonymousSignIn":
                if (!AppController.isOfflineMode())
                    Utils.dismissProgressDialog();
                try {
                    // After a successful silent or anonymous login the menu is rebuilt for the new
                    // state, and the app leaves offline mode if it was in it.
                    if (intent.getBooleanExtra("startSilentLoginOrAnonymousSignIn", false)) {
                        setUpSideMenuAdapter();
                        handleBackFromOfflineMode(true);
                        if (!AppController.getFlavoreName().equals("tricom"))
                            showDataNotAvailableDialog(false);
                        Utils.dismissProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "launch_login":
                Utils.dismissProgressDialog();
                try {
                    if (intent.getBooleanExtra("launch_login", false)) {
                        // For the "next" and "tricom" flavors the login fragment is dismissed.
                        // "tricom" also rebuilds the menu and starts playback on the current
                        // channel. A failed login dismisses an open token popup.
                        if (AppController.getFlavoreName().equals("next") || AppController.getFlavoreName().equals("tricom")) {
                            if (loginFragment != null) {
                                loginFragment.dismiss();
                                if(AppController.getFlavoreName().equals("tricom")){
                                    setUpSideMenuAdapter();
                                    channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);
                                    AppController.getPlayingManager().startPlayingFlow(ChannelEventsActivity.this,currentChannelPosition,channelArrayList.get(currentChannelPosition));
                                }
                            }
                        }
                    } else {
                        if (tokenPopup != null && tokenPopup.isShowing()) {
                            tokenPopup.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "continue_login_with_sms_token":
                try {
                    if (intent.getBooleanExtra("continue_login_with_sms_token", false)) {
                        // Posted to the UI thread so the popup is dismissed from the main thread,
                        // whichever thread delivered the result.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (tokenPopup != null)
                                    tokenPopup.dismiss();
                            }
                        });
                        // With more than one account the flow waits for the account picker, and
                        // only the progress dialog is dismissed. Otherwise login finishes here:
                        // the fragment closes and the menu is rebuilt. The pager listener removed
                        // in showFirstStepLogin is re-added, and playback starts on the current
                        // channel.
                        if (!(UserLoginData.getUser().getAccountsArray() != null && UserLoginData.getUser().getAccountsArray().size() > 1)) {
                            loginFragment.dismiss();
                            setUpSideMenuAdapter();
                            if (AppController.getFlavoreName().equals("next"))
                                Utils.dismissProgressDialog();
                            if (channelsRecyclerView != null) {
                                channelsRecyclerView.addOnItemChangedListener(this);
                            }

                            channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);
                            AppController.getPlayingManager().startPlayingFlow(ChannelEventsActivity.this, currentChannelPosition, channelArrayList.get(currentChannelPosition));
                            tabletsAdapter.getAdapterAtPosition(currentChannelPosition).stopBookmarkProgressHandler();

                        } else {
                            Utils.dismissProgressDialog();
                        }

                    } else {
                        Utils.dismissProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "continue_login_sequence_with_chosen_account":
                try {
                    if (intent.getBooleanExtra("continue_login_sequence_with_chosen_account", false)) {
                        Utils.dismissProgressDialog();
                        loginFragment.dismiss();
                        setUpSideMenuAdapter();
                    } else {
                        Utils.dismissProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "executeAnonymousLogin":
                Utils.dismissProgressDialog();
                try {
                    intent.getBooleanExtra("executeAnonymousLogin", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "logout":
                Utils.dismissProgressDialog();
                try {
                    // On logout the user is marked logged out and an anonymous login is requested.
                    // The menu is rebuilt and inline playback is torn down. The current page shows
                    // its lock and favourites are cleared. Flavors other than "tricom" refresh
                    // their download list.
                    if (intent.getBooleanExtra("logout", false)) {
                        AppController.setIsLoggedIn(false);

                        AppController.getLoginManager().serviceActionExecuteAnonymousLogin();
                        setUpSideMenuAdapter();
                        AppController.getPlayingManager().stopPlayBack();
                        AppController.getPlayingManager().removeVideoView(currentChannelPosition);
                        AppController.getPlayingManager().sharedLinearPlayerToNull();

                        AppController.getPlayingManager().getChannelProgramsTabletsAdapter().getAdapterAtPosition(currentChannelPosition).setLockImageViewVisible();
                        AppController.getPlayingManager().getChannelProgramsTabletsAdapter().getAdapterAtPosition(currentChannelPosition).notifyDataSetChanged();
                        ApplicationContent.getInstance().setFavouritesLists(new ArrayList<>());

                        if (!AppController.getFlavoreName().equals("tricom"))
                            AppController.getDownload2GoManager().fetchSharedVodDownloads();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "startSilentLoginSessionOpenFromSessionManager":
                Utils.dismissProgressDialog();
                try {
                    intent.getBooleanExtra("startSilentLoginSessionOpenFromSessionManager", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "startSilentLoginSessionClosedFromSessionManager":
                Utils.dismissProgressDialog();
                try {
                    intent.getBooleanExtra("startSilentLoginSessionClosedFromSessionManager", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "get_terms_of_service":
                try {
                    // Success opens the terms dialog; failure dismisses the progress dialog shown
                    // by the drawer's "terms" item.
                    if (intent.getBooleanExtra("get_terms_of_service", false)) {
                        showTermsDialog();
                    } else {
                        Utils.dismissProgressDialog();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }


    /**
     * Login needed methods
     */

    /**
     * Shows the login fragment.
     */

    private LoginFragment loginFragment;

    @Override
    public void showFirstStepLogin() {
        // A new fragment is created on each call. The pager's item-changed listener is removed so
        // swipes under the login UI do not switch channel. onLoginFragmentDismissed or a completed
        // SMS login adds it back.
        loginFragment = new LoginFragment();
        loginFragment.setListener(AppController.getLoginManager());
        loginFragment.show(getFragmentManager(), "LoginFragment");
        channelsRecyclerView.removeItemChangedListener(this);
    }


    /**
     * Shows the SMS token popup, or the resend button if it is already showing.
     */
    private LoginTokenPopup tokenPopup;

    @Override
    public void showSmsTokenPopup() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A popup that is already showing only swaps its progress bar for the resend
                // button; otherwise a new popup is created and shown.
                if (tokenPopup != null && tokenPopup.isShowing()) {
                    tokenPopup.hideProgressBarAndShowResendBtn();
                } else {
                    tokenPopup = new LoginTokenPopup(ChannelEventsActivity.this, R.style.DialogStyle);
                    tokenPopup.show();
                }
            }
        });
    }


    /**
     * This interface method shows the accounts picker popup.
     *
     * @param accountList
     */
    @Override
    public void showAccountsPopup(ArrayList<String> accountList) {
        Utils.AccountsPickerDialog dialog = new Utils.AccountsPickerDialog(this, accountList);
        dialog.show();
    }

    /**
     * This interface method shows the progress bar
     */
    @Override
    public void showProgressBar() {
        // Posted to the UI thread because the login manager may call this from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(ChannelEventsActivity.this);
            }
        });

    }


    @Override
    public void showRegistrationWebView() {
        // The URL comes from the "registerUrl" entry of the general parameters. String.valueOf
        // turns a missing entry into the text "null".
        Uri uriUrl = Uri.parse(String.valueOf(GeneralDeclaration.getInstance().getData().getGdParametersArr().get("registerUrl")));
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }

    @Override
    public void onThrowToRegistrationError() {

    }

    @Override
    public void onLoginFragmentDismissed() {
        channelsRecyclerView.addOnItemChangedListener(this);
    }

    @Override
    public void renewSession() {

    }

    @Override
    public void startMainActivityWithRoot() {

    }


    /**
     * This method shows LogoutPopup as dialog
     */
    private void logout() {
        drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
        LogoutPopup logoutPopup = new LogoutPopup(this);
        logoutPopup.show();
    }


    private void showTermsDialog() {
        LegalConditionsFragment legalConditionsFragment = new LegalConditionsFragment(this, R.style.DialogStyle);
        legalConditionsFragment.setListener(this);
        legalConditionsFragment.show();
    }

    @Override
    public void dismissProgresssBar() {
        Utils.dismissProgressDialog();
    }


    /**
     * This method catch event from SMS listener (BroadcastReceiver) .
     *
     * @param infoText - String
     * @throws Exception Exception
     */
    @Override
    public void onSmsReceived(final String infoText) throws Exception {
        // The received SMS text is passed on only when a token popup exists.
        if (tokenPopup != null) {
            tokenPopup.setToken(infoText);
        }
    }

    /**
     * Handle permission result.
     *
     * @param requestCode  int
     * @param permissions  -  String[]
     * @param grantResults -  int[]
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // For request code 1 the login fragment, if one exists, repeats its login click; other
            // request codes are ignored.
            case 1:
                if (loginFragment != null) {
                    loginFragment.callLoginButtonClickAfterSmsPermissionGranted();
                }
                break;

        }
    }

    @Override
    public void onLogoutConfirm() {
        // The linear session is closed before the logout request is sent. The result comes back as
        // the "logout" key in upDateUi.
        Utils.showProgressDialog(this);
        AppController.getPlayingManager().serviceActionCloseLinearSession(AppController.getPlayingManager().getCurrentSessionId());
        AppController.getLoginManager().serviceActionLogout();
    }


    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int currentChannelPosition) {
        // Events are ignored while itemChangedFirstTime is set, and also when the page did not
        // change.
        if (!AppController.getPlayingManager().getItemChangedFirstTime()) {
            if (currentChannelPosition != ChannelEventsActivity.currentChannelPosition) {
                // The old page's bookmark handler stops. The inline player is torn down only when
                // it exists, is not in full screen, and the app is not returning from the
                // full-screen player.
                tabletsAdapter.getAdapterAtPosition(ChannelEventsActivity.currentChannelPosition).stopBookmarkProgressHandler();
                if (AppController.getPlayingManager().getSharedLinearPlayer() != null && !AppController.getPlayingManager().getSharedLinearPlayer().isFullScreenPressed() && !(AppController.getPlayingManager().getIsBackFromBigPlayerActivity())) {
                    AppController.getPlayingManager().stopPlayBack();
                    AppController.getPlayingManager().removeVideoView(ChannelEventsActivity.currentChannelPosition);
                    AppController.getPlayingManager().sharedLinearPlayerToNull();
                }
                SharedLinearPlayer.ChannelProgramsPagerDataManager channelProgramsPagerDataManager = AppController.getPlayingManager().getChannelProgramsPagerDataManager();
                if (channelProgramsPagerDataManager != null) {
                    // The direction comes from comparing positions. Moving from page 3 to page 4
                    // prepares a RIGHT_SWIPE fetch, and moving from 4 to 3 prepares a LEFT_SWIPE
                    // fetch.
                    if (currentChannelPosition > ChannelEventsActivity.currentChannelPosition){
                        ChannelEventsActivity.currentChannelPosition = currentChannelPosition;
                        channelsListInteractor.setCurrentChannelPosition(ChannelEventsActivity.currentChannelPosition);
                        channelsListInteractor.setCurrentChannelID(channelsListInteractor.getChannelArrayList().get(ChannelEventsActivity.currentChannelPosition).getChannelEditorial().getId());
                        channelProgramsPagerDataManager.prepareNextFetchListByDirection(SharedLinearPlayer.Direction.RIGHT_SWIPE);
                    }
                    else if (currentChannelPosition < ChannelEventsActivity.currentChannelPosition) {
                        ChannelEventsActivity.currentChannelPosition = currentChannelPosition;
                        channelsListInteractor.setCurrentChannelPosition(ChannelEventsActivity.currentChannelPosition);
                        channelsListInteractor.setCurrentChannelID(channelsListInteractor.getChannelArrayList().get(ChannelEventsActivity.currentChannelPosition).getChannelEditorial().getId());
                        channelProgramsPagerDataManager.prepareNextFetchListByDirection(SharedLinearPlayer.Direction.LEFT_SWIPE);
                    }else {
                        ChannelEventsActivity.currentChannelPosition = currentChannelPosition;
                        channelsListInteractor.setCurrentChannelPosition(ChannelEventsActivity.currentChannelPosition);
                        channelsListInteractor.setCurrentChannelID(channelsListInteractor.getChannelArrayList().get(ChannelEventsActivity.currentChannelPosition).getChannelEditorial().getId());
                        channelProgramsPagerDataManager.prepareCurrentFetchList();
                    }
                    // The logo strip exists only on phones
                    if (logoRecylerView != null)
                        logoRecylerView.scrollToPosition(ChannelEventsActivity.currentChannelPosition);
                    // Pending session creation is canceled and the old session is closed before
                    // the new channel becomes current in the interactor.
                    AppController.getPlayingManager().cancelCreateSessionThread();
                    AppController.getPlayingManager().serviceActionCloseLinearSession(AppController.getPlayingManager().getCurrentSessionId());
                    AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannel(AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList().get(ChannelEventsActivity.currentChannelPosition));


                }

                // When a player still exists, alreadyStartFlow is cleared so startPlayingFlow can
                // start playback once the new channel's programs arrive.
                if (AppController.getPlayingManager().getSharedLinearPlayer() != null) {
                    AppController.getPlayingManager().setAlreadyStartFlow(false);
                }

            }
        }
    }

    /**
     * Starts playback only for channels whose content is acquired; other channels show a lock on
     * their page. alreadyStartFlow lets a flow start once, until something clears it. Any previous
     * player is torn down before the new flow starts. The video view removal reads the static
     * field, not the parameter.
     */
    private void startPlayingFlow(int currentChannelPosition) {
        ChannelProgramsFragmentAdapter channelProgramsAdapter = tabletsAdapter.getAdapterAtPosition(currentChannelPosition);
        if (channelProgramsAdapter != null) {
            if (AppController.getPlayingManager().isChannelContentAcquired(channelProgramsAdapter.getChannel())) {
                if (!AppController.getPlayingManager().isAlreadyStartFlow()) {
                    AppController.getPlayingManager().setAlreadyStartFlow(true);
                    AppController.getPlayingManager().setItemChangedFirstTime(false);
                    AppController.getPlayingManager().stopPlayBack();
                    AppController.getPlayingManager().removeVideoView(ChannelEventsActivity.this.currentChannelPosition);
                    AppController.getPlayingManager().sharedLinearPlayerToNull();
                    tabletsAdapter.getAdapterAtPosition(currentChannelPosition).resetProgressBar();
                    AppController.getPlayingManager().startPlayingFlow(ChannelEventsActivity.this, currentChannelPosition, channelArrayList.get(currentChannelPosition));
                }
            } else {
                channelProgramsAdapter.setLockImageViewVisible();
            }
        }
    }

    private boolean checkIfChannelProgramListAndCurrentProgramNotNull(ArrayList<Channel> channelArrayList, int currentChannelPosition) {

        // Bounds and null checks before reading the current program. For example, a list of size 5
        // with position 5 returns false.
        return (channelArrayList != null && channelArrayList.size() > 0 && currentChannelPosition < channelArrayList.size() && currentChannelPosition >= 0 && channelArrayList.get(currentChannelPosition) != null && channelArrayList.get(currentChannelPosition).getCurrentProgram() != null);

    }

    public void addProgramEndHandlerTimer() {
        if (timer == null) {
            timer = new Timer();
            // The task runs on the Timer's own thread every 1000 ms, starting at once.
            // startNextProgramFlow moves the next-program call onto the UI thread.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel() != null) {
                        if (checkIfChannelProgramListAndCurrentProgramNotNull(AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList(), currentChannelPosition)) {
                            // When the current program is no longer airing, the listener is
                            // reinstalled and the playing manager is asked to move on. The check
                            // repeats every second until the current program is replaced.
                            if (!ContentHelperUtils.isProgramAiringNow(AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel().getCurrentProgram())) {
                                setPlayingManagerListener();
                                startNextProgramFlow();
                            }
                        }
                        ChannelProgramsFragmentAdapter channelProgramsAdapter = tabletsAdapter.getAdapterAtPosition(currentChannelPosition);
                        if (channelProgramsAdapter != null) {
                            // For channels that are not acquired, the page's progress bar is
                            // refreshed whenever its previous animation has ended.
                            if (!AppController.getPlayingManager().isChannelContentAcquired(channelProgramsAdapter.getChannel())) {
                                if (channelProgramsAdapter.isProgressBarAnimationDidEnd()) {
                                    channelProgramsAdapter.updateProgressBar(channelProgramsAdapter.getChannel());
                                }
                            }

                        }

                    }
                }
            }, 0, 1000);
        }
    }

    private void startNextProgramFlow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the interactor's current channel position, not the static field.
                AppController.getPlayingManager().prepareNextCurrentProgramFlow(channelsListInteractor.getCurrentChannelPosition());

            }
        });

    }

    public void cancelProgramEndHandlerTimer() {
        if (timer != null) {
            // Timer.cancel discards scheduled runs. Nulling the field lets
            // addProgramEndHandlerTimer create a new timer.
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onSearchFragmentDismiss() {
        // Closing search prepares the current channel's list again when the pager data manager
        // exists.
        if (AppController.getPlayingManager().getChannelProgramsPagerDataManager() != null)
            AppController.getPlayingManager().getChannelProgramsPagerDataManager().prepareCurrentFetchList();
    }

    /**
     * Returns null once onDestroy has cleared the static reference, so callers get null after the
     * screen is gone.
     */
    public static Context getContext() {
        if (activity != null) {
            return activity;
        }
        return null;
    }

    public static String getClassName() {
        return ChannelEventsActivity.class.getName();
    }

    private OrientationEventListener orientationEventListener;

    public void detectWhenDeviceChangeOrientationAndEnabled() {
        orientationEventListenerFirstTime = true;

        // Angles are in degrees. A sideways angle (90–135 or 270–315) triggers full screen once
        // when all of these hold: a player exists, video is playing, the activity is visible, full
        // screen is not already pressed, and auto-rotate is on. The portrait-mode flag then blocks
        // repeats until an upright angle (0–15 or 180–195) clears it. Angles in other ranges, such
        // as 40, change nothing.
        orientationEventListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int i) {
                // Device turned sideways: switch the playing video to full screen
                if (((i >= 90 && i <= 135) || (i >= 270 && i <= 315))) {
                    if (AppController.getPlayingManager().getSharedLinearPlayer() != null) {
                        if (AppController.getPlayingManager().isCurrentlyPlaying()) {
                            if (AppController.isActivityVisible()) {
                                if (!AppController.getPlayingManager().getSharedLinearPlayer().isFullScreenPressed()) {
                                    if (detectIfAutoRotateIsOn()) {
                                        if (orientationEventListener != null) {
                                            if (!AppController.getPlayingManager().isInPortraitMode()) {
                                                AppController.getPlayingManager().setIsInPortraitMode(true);
                                                AppController.getPlayingManager().getSharedLinearPlayer().clickFullScreenButton();

                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if ((i >= 0 && i <= 15) || (i >= 180 && i <= 195)) {
                    AppController.getPlayingManager().setIsInPortraitMode(false);

                }
            }
        };
        // The listener is enabled only when the device can detect orientation.
        if (orientationEventListener.canDetectOrientation() && orientationEventListenerFirstTime) {
            orientationEventListenerFirstTime = false;

            orientationEventListener.enable();

        }
    }

    public void disableOrientationEventListener() {
        // Called from onPause; dropping the reference also makes the null check inside the
        // listener fail for any late callback.
        if (orientationEventListener != null) {
            orientationEventListener.disable();
            orientationEventListener = null;
        }
    }

    public boolean detectIfAutoRotateIsOn() {
        // ACCELEROMETER_ROTATION is 1 when auto-rotate is on; a missing setting counts as 0 (off).
        return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    @Override
    public void onPhoneStateChanged(int networkStatus) {
        // The base class handles the change first. The switch below acts only on flips of
        // isNetworkAvailable. Losing the network saves the fragment tag, tears down playback and
        // shows the progress dialog. Regaining it shows the progress dialog, which upDateUi
        // dismisses later.
        super.onPhoneStateChanged(networkStatus);
        switch (networkStatus) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_MOBILE:
                if (isNetworkAvailable == false) {
                    isNetworkAvailable = true;
                    Utils.showProgressDialog(getContext());
                }
                break;
            case PhoneStateBroadcastReceiver.NOT_CONNECTED:
                if (isNetworkAvailable) {
                    isNetworkAvailable = false;
                    ApplicationContent.getInstance().setCurrentFragmentTagFallback(AppController.getUniversalsStackManager().getCurrentFragmentTag());
                    prepareToOnStop();
                    Utils.showProgressDialog(getContext());

                }
                break;
        }
    }

    public void showDataNotAvailableDialog(boolean show) {
        // The message text comes from a translation key. Showing it hides the channel pager and,
        // on phones, the logo strip; hiding it restores them.
        TextView tv = (TextView) findViewById(R.id.next_tv_activity_offline_message_tv);
        tv.setText(ContentHelperUtils.getTranslationByKey("D2GO_NoInternetConnection_MainScreen_NoDataTitle"));
        if (show) {
            channelsRecyclerView.setVisibility(View.GONE);
            if (logoRecylerView != null)
                logoRecylerView.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
        } else {
            channelsRecyclerView.setVisibility(View.VISIBLE);
            if (logoRecylerView != null)
                logoRecylerView.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
        }

    }

    /**
     * Acts only when data is available and the app is in offline mode. It leaves offline mode,
     * restores the menu objects and the fallback universe content, binds the services and rebuilds
     * the whole UI.
     */
    public void handleBackFromOfflineMode(boolean isDataAvailable) {
        if (isDataAvailable) {
            if (AppController.isOfflineMode()) {

                /*** app come back from offline mode and load all data online ***/
                AppController.setOfflineMode(false);
                if (GeneralDeclaration.getInstance().getData() != null && GeneralDeclaration.getInstance().getData().getMenuObjects() != null)
                    ApplicationContent.getInstance().setMenuObjects(GeneralDeclaration.getInstance().getData().getMenuObjects());
                if (ApplicationContent.getInstance().getFallbackUniverseContent() != null)
                    ApplicationContent.getInstance().setUniverseContentArrayList(ApplicationContent.getInstance().getFallbackUniverseContent());
                bindServices();
                initUiElements();
            }
        }
    }

    private void saveOfflineData() {
        // On each online resume, writes the universes, the side menu filtered for the current
        // login state, the translations and the general parameters into the offline database.
        DBOfflineDataManager manager = new DBOfflineDataManager();
        manager.insertUniversArray(OfflineJsonHandler.createUniverseArrayJSONObject(ApplicationContent.getInstance().getUniversesArray()));
        manager.insertSideMenuArray(OfflineJsonHandler.createSideMenuArrayJSONObject(initDrawerMenuList()));
        manager.insertTranslationsArray(GeneralDeclaration.getInstance().getTranslationsObject());
        manager.insertGDParametersArray(GeneralDeclaration.getInstance().getGdParametersObject());

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false leaves the item unselected; drawer clicks are handled by the recycler
        // adapter through onNevigationDrawerItemClicked.
        return false;
    }

}
