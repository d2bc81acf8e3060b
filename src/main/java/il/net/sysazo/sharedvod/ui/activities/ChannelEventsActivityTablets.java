/*
 * Runs the tablet channel screen: a horizontal pager of channels, each page holding a program list
 * adapter, plus a side drawer, a bottom options bar and the login and logout dialogs. onCreate
 * reads the channel list from the playing manager's shared channel interactor and builds the UI.
 * onResume binds three background services, registers local broadcast receivers and starts a
 * one-second timer that detects ended programs; onPause and onStop undo this. Program and search
 * data come back through onDataLoaded, and launch, login, logout and terms results through
 * upDateUi. A swipe fires onCurrentItemChanged, which stops the old channel's playback, moves the
 * interactor's current channel and position, and prepares the next fetch.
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
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.velriza.tricom.networking.Pojo.Programs;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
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
import il.net.sysazo.sharedvod.ui.adapters.ChannelProgramsFragmentAdapter;
import il.net.sysazo.sharedvod.ui.adapters.NavigationDrawerMenuAdapter;
import il.net.sysazo.sharedvod.ui.adapters.OptionsBarAdapter;
import il.net.sysazo.sharedvod.ui.costum_views.SharedLinearPlayer;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.DSVOrientation;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.DiscreteScrollView;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.transform.ScaleTransformer;
import il.net.sysazo.sharedvod.ui.fragments.LoginFragment;
import il.net.sysazo.sharedvod.ui.fragments.SearchFragment;
import il.net.sysazo.sharedvod.ui.fragments.WebViewFragment;
import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.GeneralUtils;
import il.net.beldelix.SideMenuObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements many listener interfaces so that services, receivers, the login manager, dialogs and
 * the pager can all call back into one instance. Several static fields let other code reach the
 * live instance between onCreate and onDestroy.
 */
public class ChannelEventsActivityTablets extends BaseActivity implements MetaDataReceiver.MetaDataReceiverListener, NavigationDrawerMenuAdapter.NevigationDrawerMenuAdapterListener, ErrorManager.ErrorManagerListener, OptionsBarAdapter.OptionsBarAdapterListener, LoginManager.LoginManagerCallbacks, LoginReceiver.DataReceiverListener, LogoutPopup.LogoutListener, IncomingSmsReceiver.IncomingSmsReceiverListener, LegalConditionsFragment.LegalConditionsFragmentListener, DiscreteScrollView.OnItemChangedListener, NavigationView.OnNavigationItemSelectedListener, SearchFragment.SearchFragmentDismissListener {

    /**
     * Static so that getContext can hand out the instance. onDestroy clears it only while it still
     * points at this instance, so an instance created later is not wiped by an older one's
     * destroy.
     */
    private static Activity activity;
    /**
     * Editorial id of the channel to open, taken from the clicked_channel extra. setUpPagerAdapter
     * compares it with each channel to pick the start page; when it is null or matches nothing,
     * the pager starts at page 0.
     */
    private String CURRENT_CHANNEL_ID;
    private ChannelsListInteractor channelsListInteractor;
    private ArrayList<Channel> channelArrayList;

    /**
     * Pager index of the channel now shown. It is public and static, so every instance and outside
     * code share it. onCurrentItemChanged moves it on each real swipe, and isItCurrentChannel
     * compares against it.
     */
    public static int currentChannelPosition;
    /**
     * Result of the last programDidEnd run: the index of a channel whose current program ended, or
     * -1. The timer thread writes it; setupNextProgram and startNextProgramFlow read it.
     */
    private int channelIndex;

    private Handler handler;
    /**
     * Fixed-rate timer created by addProgramEndHandlerTimer and cancelled by
     * cancelProgramEndHandlerTimer. It is null while no timer runs, and that null check keeps
     * repeated onResume calls from starting a second timer.
     */
    private Timer timer;

    /**
     * Binder-side interfaces, set in the connection callbacks and handed to the login, metadata,
     * favorites and playing managers so they can send requests through the bound services.
     */
    private PlayingService.IFetchPlayingDataService playingServiceInterface;
    private MetaDataService.IFetchMetaDataService metaDataServiceInterface;
    private LaunchAndLoginService.IFetchDataService launchAndLoginInterface;
    private LoginReceiver launchAndLoginReceiver;
    private MetaDataReceiver metaDataReceiver;
    /**
     * Service instances. initServices first fills them from ServicesManager; each connection
     * callback then overwrites them with the bound instance, and stopServices calls stopSelf on
     * whichever are non-null.
     */
    private PlayingService playingService = null;
    private MetaDataService metaDataService = null;
    private LaunchAndLoginService launchAndLoginService = null;

    private LoginManager loginManager;
    private LoginTokenPopup tokenPopup;
    private LoginFragment loginFragment;
    /**
     * The bound flags are set from bindService's return value and set again on connect.
     * unbindServices unbinds only the connections whose flag is true and then clears it, so a
     * failed bind is never unbound.
     */
    private boolean mBoundPlaying = false;
    private boolean mBoundMetaData = false;
    /**
     * Guards the one-time creation of the channel programs pager data manager when the metadata
     * service connects. onPause and onDestroy reset it, so the next bind cycle creates the manager
     * again.
     */
    private boolean firstFetchExecuted = false;
    private boolean mBoundLaunchAndLogin = false;
    /**
     * Set when handleActivityOnStop tears playback down. The next onResume then takes the restore
     * path in handleBackFromBigPlayerIfNeeded and clears it.
     */
    private boolean isBackFromBackground = false;
    /**
     * True while a next-program switch started by the timer is in progress.
     * handlePlayingFlowAfterGetProgramsFromServer then only reattaches the existing shared player
     * to the current page instead of starting a new playing flow.
     */
    private boolean isNextProgramFlow = false;
    /**
     * Last network state seen by onPhoneStateChanged. Starting true means a first report of an
     * available network shows no dialog; only a change in state shows one.
     */
    private boolean isNetworkAvailable = true;

    private WebViewFragment webViewFragment;

    private RecyclerView bottomNavigationRecycler;
    private DiscreteScrollView channelsRecyclerView;
    /**
     * Static, so it outlives the view it was built for until onDestroy clears it for the instance
     * that set it.
     */
    private static OptionsBarAdapter optionsBarAdapter;
    private ChannelEventsActivityTabletsAdapter tabletsAdapter;
    private RecyclerView navigation_drawer_recycler_view;
    private NavigationDrawerMenuAdapter drawerMenuAdapter;

    private DrawerLayout drawer;
    private static Toolbar toolbar;
    private static boolean isTablet;
    private ActionBarDrawerToggle toggle;

    private ImageView backButton;
    private ImageView searchButton;
    private ImageView socialMediaFaceBookButton;
    private ImageView socialMediaYoutubeButton;

    /**
     * Connection for the launch-and-login service. On connect it passes the binder interface to
     * the login manager, if one exists, so that login, logout and terms actions can reach the
     * service.
     */
    private final ServiceConnection launchAndLoginServiceServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder must be both a LocalBinder and an IFetchDataService for these two casts;
            // any other binder type throws ClassCastException here.
            LaunchAndLoginService.LocalBinder binder = (LaunchAndLoginService.LocalBinder) service;
            launchAndLoginService = binder.getService();
            mBoundLaunchAndLogin = true;
            launchAndLoginInterface = (LaunchAndLoginService.IFetchDataService) service;

            if (loginManager != null)
                loginManager.setServiceBinder(launchAndLoginInterface);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the service reference is cleared here. The interface reference and the bound
            // flag are kept: the binding stays until unbindServices.
            launchAndLoginService = null;
        }
    };

    /**
     * Connection for the metadata service. On connect it gives the binder to the metadata and
     * favorites managers, each only if it exists, and then may create the pager data manager.
     */
    private final ServiceConnection metaDataServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            MetaDataService.LocalBinder binder = (MetaDataService.LocalBinder) service;
            metaDataService = binder.getService();
            mBoundMetaData = true;
            metaDataServiceInterface = (MetaDataService.IFetchMetaDataService) service;

            if (AppController.getMetaDataManager() != null) {
                AppController.getMetaDataManager().setServiceBinder(metaDataServiceInterface);
            }

            if (AppController.getFavoritesManager() != null) {
                AppController.getFavoritesManager().setServiceBinder(metaDataServiceInterface);
            }

            // The flag stops a second connection in the same resume cycle from replacing the pager
            // data manager. Offline mode skips the creation, since nothing is fetched while
            // offline.
            if (!firstFetchExecuted && !AppController.isOfflineMode()) {
                firstFetchExecuted = true;
                // The new pager data manager is built on the playing manager's own channel
                // interactor, so it sees the same channel list and current position that this
                // activity updates.
                AppController.getPlayingManager().setChannelProgramsPagerDataManager(new SharedLinearPlayer.ChannelProgramsPagerDataManager(AppController.getPlayingManager().getChannelsListInteractor(), false));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            metaDataService = null;
        }
    };

    /**
     * Connection for the playing service. On connect the binder goes to the playing manager, which
     * sends playback session requests through it.
     */
    private final ServiceConnection playingServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            PlayingService.LocalBinder binder = (PlayingService.LocalBinder) service;
            playingService = binder.getService();
            mBoundPlaying = true;
            playingServiceInterface = (PlayingService.IFetchPlayingDataService) service;
            if (AppController.getPlayingManager() != null)
                AppController.getPlayingManager().setServiceBinder(playingServiceInterface);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            playingService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored first so that getContext and setUpPagerAdapter, which passes the static reference
        // to the adapter, see this instance during the rest of setup.
        activity = this;
        // FLAG_SECURE prevents screenshots in release builds.
        if (AppController.isRelease())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Receivers are created here, but they are registered only in onResume and unregistered in
        // onPause, so their callbacks arrive only while the activity is in the foreground.
        initReceivers();
        // setLanguageByFlavore overwrites the stored language from the RTL setting first, so the
        // read just below returns that value rather than any earlier user choice.
        setLanguageByFlavore();
        SharedPreferences prefs = getSharedPreferences("userPreference", MODE_PRIVATE);
        String language = prefs.getString("user_language_prefrence", "en");
        Utils.setLanguage(language, this);
        // The layout resource is chosen by class id through the layout manager. Every view id
        // looked up later in initUiElements and showDataNotAvailableDialog must exist in whichever
        // layout it returns.
        setContentView(SharedVodLayoutManager.getLayoutForClass(SharedVodLayoutManager.CLASS_LAYOUT_ID_CHANNEL_EVENTS_ACTIVITY_TABLETS));

        // The services are started here, not bound, so they keep running apart from the bindings
        // that onResume makes and onPause removes.
        initServices();
        loginManager = AppController.getLoginManager();
        GeneralUtils.getInstance().init(this);

        // Registers this activity for the login UI callbacks, such as showFirstStepLogin,
        // showSmsTokenPopup and showProgressBar.
        AppController.getLoginManager().setloginManagerCallbacks(this);

        Intent intent = getIntent();
        // If the launching intent names a channel, its id becomes the current channel id both here
        // and in the shared interactor. Otherwise CURRENT_CHANNEL_ID stays null and the pager
        // opens on page 0.
        if (intent.getStringExtra("clicked_channel") != null) {
            CURRENT_CHANNEL_ID = intent.getStringExtra("clicked_channel");
            AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannelID(CURRENT_CHANNEL_ID);
        }

        isTablet = Utils.isTablet(this);
        // Channel data must load before initUiElements, because setUpPagerAdapter builds the pager
        // only when channelArrayList is non-null.
        initChannelsData();
        setScreenOrientationByDeviceType();
        // Clearing alreadyStartFlow lets the first program fetch for the current channel start
        // playback through startPlayingFlow.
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

        // Applied again on each resume, because the orientation can change while the activity is
        // in the background.
        setScreenOrientationByDeviceType();

        // In offline mode no offline snapshot is written, no service is bound and no download is
        // resumed. Receivers, the error manager and the timer are still set up below.
        if (!AppController.isOfflineMode()) {

            // Writes universes, the side menu, translations and parameters to the offline database
            // on every online resume, so offline mode later has the latest copy.
            saveOfflineData();

            bindServices();

            if (AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(this, true)) {
                AppController.getDownload2GoManager().resumeDownloadOnStartApp();
            }

            // Saves the current fragment tag so that upDateUi can restore it when launch_app
            // reports success.
            ApplicationContent.getInstance().setCurrentFragmentTagFallback(AppController.getUniversalsStackManager().getCurrentFragmentTag());
        }

        setUpFiltersAndRegisterReceivers();

        AppController.activityResumed();

        // The error manager is a singleton, so the context and listener are pointed at this
        // instance on each resume, replacing whatever the previous screen set.
        ErrorManager errorManager = ErrorManager.getInstance();
        errorManager.setContext(this);
        errorManager.setErrorManagerListener(this);

        // The listener and the timer must be in place before handleBackFromBigPlayerIfNeeded moves
        // the pager. isNextProgramFlow is cleared so a switch left over from before the pause
        // cannot block the normal playing flow.
        setPlayingManagerListener();
        addProgramEndHandlerTimer();
        isNextProgramFlow = false;
        handleBackFromBigPlayerIfNeeded();
        AppController.getPlayingManager().changeAllChannelNeedToBringToFalse();
    }

    private void setUpFiltersAndRegisterReceivers() {
        // Each filter matches one broadcast action and one action_to_execute action. Only local
        // broadcasts with these actions, sent inside this process through LocalBroadcastManager,
        // reach the matching receiver.
        IntentFilter filter = new IntentFilter("com.example.administrator.fetchdatatest.broadcast");
        filter.addAction("com.example.administrator.fetchdatatest.action_to_execute");
        LocalBroadcastManager.getInstance(this).registerReceiver(launchAndLoginReceiver, filter);

        IntentFilter meta_data_filter = new IntentFilter("com.example.administrator.fetchdatatest.broadcast_meta_data");
        meta_data_filter.addAction("com.example.administrator.fetchdatatest.action_to_execute_meta_data");
        LocalBroadcastManager.getInstance(this).registerReceiver(metaDataReceiver, meta_data_filter);

        IntentFilter playing_filter = new IntentFilter("com.example.administrator.fetchdatatest.broadcast_playing");
        playing_filter.addAction("com.example.administrator.fetchdatatest.action_to_execute_playing");
        LocalBroadcastManager.getInstance(this).registerReceiver(AppController.getPlayingManager().getPlayingReceiver(), playing_filter);
    }

    /**
     * bindService returns false when the bind cannot be made, so each flag records whether
     * unbindServices must later unbind that connection. BIND_AUTO_CREATE creates the service if it
     * is not running.
     */
    private void bindServices() {
        mBoundLaunchAndLogin = bindService(new Intent(getApplicationContext(), LaunchAndLoginService.class), launchAndLoginServiceServiceConnection, Context.BIND_AUTO_CREATE);
        mBoundMetaData = bindService(new Intent(getApplicationContext(), MetaDataService.class), metaDataServiceConnection, Context.BIND_AUTO_CREATE);
        mBoundPlaying = bindService(new Intent(getApplicationContext(), PlayingService.class), playingServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        // Unbind from the services
        unbindServices();
        // The services are stopped as well as unbound. The next bindService in onResume, with
        // BIND_AUTO_CREATE, creates any that were destroyed.
        stopServices();
        unregisterReceivers();
        AppController.activityPaused();
        // Reset so that the next metadata connection after resume creates a new pager data
        // manager.
        firstFetchExecuted = false;
        super.onPause();
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(launchAndLoginReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(metaDataReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(AppController.getPlayingManager().getPlayingReceiver());
    }

    /**
     * Each reference is checked for null because onServiceDisconnected clears it. stopSelf is
     * called on the instance itself.
     */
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

    @Override
    protected void onStop() {
        super.onStop();
        // prepareToOnStop runs after super.onStop. It is also called when the network drops and
        // when a full-screen session error is flagged on return from the big player.
        prepareToOnStop();
    }

    /**
     * When the video player activity is in front, playback belongs to it, so only the shared
     * player's bookmark handler is stopped. Otherwise the whole linear session is torn down. The
     * program-end timer is cancelled in both cases, and onResume starts it again.
     */
    public void prepareToOnStop() {
        int videoFragmentState = AppController.getPlayingManager().getVideoFragmentState();

        if (videoFragmentState != UIConstants.VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY) {
            handleActivityOnStop();
        } else {
            AppController.getPlayingManager().getSharedLinearPlayer().stopBookmarkProgressHandler();
        }
        cancelProgramEndHandlerTimer();
    }

    /**
     * Stops playback, detaches the player view from the current page, asks the service to close
     * the linear session and stops that page's bookmark handler. isBackFromBackground makes the
     * next onResume restore the channel position.
     */
    private void handleActivityOnStop() {
        AppController.getPlayingManager().stopPlayBack();
        AppController.getPlayingManager().removeVideoView(currentChannelPosition);
        AppController.getPlayingManager().serviceActionCloseLinearSession(AppController.getPlayingManager().getCurrentSessionId());
        if (tabletsAdapter != null) {
            ChannelProgramsFragmentAdapter adapter = tabletsAdapter.getAdapterAtPosition(currentChannelPosition);
            if (adapter != null) {
                adapter.stopBookmarkProgressHandler();
            }
        }
        isBackFromBackground = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static fields only if no newer instance has replaced them, because a new
        // instance's onCreate can run before this instance's onDestroy.
        if (activity == this) {
            activity = null;
            toolbar = null;
            optionsBarAdapter = null;
        }
        firstFetchExecuted = false;
        AppController.getPlayingManager().sharedLinearPlayerToNull();
    }

    /**
     * Runs on resume after the full-screen player or after a background stop. It reads the channel
     * list again from the shared interactor, finds the current channel's index by editorial id,
     * scrolls the pager there and publishes the channel and position again. Any exception, for
     * example get on an empty list, is printed and the remaining steps are skipped.
     */
    private void handleBackFromBigPlayerIfNeeded() {
        if (AppController.getPlayingManager().getIsBackFromBigPlayerActivity() || isBackFromBackground) {

            if (!AppController.isOfflineMode()) {
                // Phone state broadcasts are set up only online, so offline mode gets no network
                // change callbacks from here.
                setBroadcastPhoneState();
            }


            // While itemChangedFirstTime is set, onCurrentItemChanged returns at once, so the item
            // change caused by the scroll below does not tear down playback.
            AppController.getPlayingManager().setItemChangedFirstTime(true);
            isBackFromBackground = false;
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                setScreenOrientationByDeviceType();
            }

            try {
                channelsListInteractor = AppController.getPlayingManager().getChannelsListInteractor();
                channelArrayList = channelsListInteractor.getChannelArrayList();
                currentChannelPosition = getCurrentPosition();
                scrollPagerToChannelPosition(currentChannelPosition);
                AppController.getPlayingManager().setCurrentChannel(channelArrayList.get(currentChannelPosition));
                channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);

                if (channelsListInteractor.getCurrentChannelID() != null && !channelsListInteractor.getCurrentChannelID().isEmpty()) {
                    CURRENT_CHANNEL_ID = channelsListInteractor.getCurrentChannelID();
                    AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannelID(CURRENT_CHANNEL_ID);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear search comparing each channel's editorial id with the interactor's current channel.
     * Ids [a, b, c] with current b return 1; an unknown channel returns 0, the first page. A null
     * current channel throws, and the caller's catch handles it.
     */
    private int getCurrentPosition() {
        for (int i = 0; i < channelArrayList.size(); i++) {
            if (channelArrayList.get(i).getChannelEditorial().getId().equals(
                    AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel().getChannelEditorial().getId())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Installs an anonymous listener through which the playing manager reports the channel whose
     * program should advance. It is installed on every resume and on every timer hit that finds an
     * ended program.
     */
    private void setPlayingManagerListener() {
        final PlayingManager playingManager = AppController.getPlayingManager();
        playingManager.setListenerChannelEventsActivity(new PlayingManager.PlayingManagerListenerChannelEventsActivity() {
            @Override
            public void setNewCurrentProgram(Channel channel) {
                setupNextProgram(channel);
            }
        });
    }

    /**
     * Prepares the fetch list around channelIndex, the channel the timer found ended. The program
     * switch happens only when that channel is the current one; for a neighbor only the fetch is
     * prepared. isNextProgramFlow is set first so the program fetch result reattaches the player
     * instead of starting a new flow.
     */
    private void setupNextProgram(Channel channel) {
        AppController.getPlayingManager().getChannelProgramsPagerDataManager().prepareCurrentFetchListByIndex(channelIndex);

        if (channel.getChannelEditorial().getId().equals(
                AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel().getChannelEditorial().getId())) {
            isNextProgramFlow = true;
            AppController.getPlayingManager().setupNextProgram(channel);
        }
    }

    /**
     * Takes the service instances from ServicesManager and starts each service by intent. The
     * bound instances later replace these references when the connections come up.
     */
    private void initServices() {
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

    /**
     * Must run before initUiElements. The list is read once here and read again in
     * handleBackFromBigPlayerIfNeeded.
     */
    private void initChannelsData() {
        channelsListInteractor = AppController.getPlayingManager().getChannelsListInteractor();
        channelArrayList = channelsListInteractor.getChannelArrayList();
    }

    /**
     * The stored language depends only on the RTL setting: iw when RTL, en otherwise. commit
     * writes synchronously, so the read in onCreate right after sees the new value.
     */
    public void setLanguageByFlavore() {
        SharedPreferences prefs = getSharedPreferences("userPreference", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (AppController.isRTL()) {
            editor.putString("user_language_prefrence", "iw").commit();
        } else {
            editor.putString("user_language_prefrence", "en").commit();
        }
    }

    /**
     * Phones are held in portrait and tablets in sensor landscape. The request is made only when
     * the current orientation differs, so a resume in the right orientation changes nothing.
     */
    public void setScreenOrientationByDeviceType() {

        if (!Utils.isTablet(this)) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Builds the drawer menu, bottom options bar, social and back buttons, toolbar with drawer
     * toggle, drawer gravity, channel pager and optional search button. handleBackFromOfflineMode
     * calls it again, so every step here runs a second time on the same views.
     */
    private void initUiElements() {

        navigation_drawer_recycler_view = (RecyclerView) findViewById(R.id.navigation_drawer_recycler_view);
        navigation_drawer_recycler_view.setHasFixedSize(true);

        final LinearLayoutManager drawerMenuLayoutManager = new LinearLayoutManager(this);
        navigation_drawer_recycler_view.setLayoutManager(drawerMenuLayoutManager);

        // Copies the menu objects from the general declaration only when they are present;
        // otherwise initDrawerMenuList uses the menu objects already stored in ApplicationContent.
        if (GeneralDeclaration.getInstance().getData().getMenuObjects() != null) {
            ApplicationContent.getInstance().setMenuObjects(GeneralDeclaration.getInstance().getData().getMenuObjects());
        }

        setUpSideMenuAdapter();

        //set options bar
        bottomNavigationRecycler = (RecyclerView) findViewById(R.id.channel_events_activity_bottom_navigation_recycler_view);
        // For one flavor the options bar height is set to 8% of the screen height. A screen height
        // of 1600 pixels gives (int)(1600 * 0.08) = 128 pixels.
        if (AppController.getFlavoreName().equals("tricom")) {
            int height = (int) (Utils.getHeight(this) * 0.08);
            bottomNavigationRecycler.setLayoutParams(new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    height));
        }
        bottomNavigationRecycler.setHasFixedSize(true);
        final LinearLayoutManager bottomLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bottomNavigationRecycler.setLayoutManager(bottomLayoutManager);
        optionsBarAdapter = new OptionsBarAdapter(this, this);
        bottomNavigationRecycler.setAdapter(optionsBarAdapter);

        // Marks as selected the options bar item whose id equals the linear universe id, since
        // this screen is the linear universe.
        setBtvOptionsBarItemSelected();
        backButton = (ImageView) findViewById(R.id.channel_events_activity_linear_menu_image_view);
        socialMediaFaceBookButton = (ImageButton) findViewById(R.id.channel_events_activity_social_facebook_button);
        socialMediaYoutubeButton = (ImageButton) findViewById(R.id.channel_events_activity_social_youtube_button);
        // Opens the configured page in an external viewer only when a URL is set, then closes the
        // drawer on the side that matches the layout direction.
        socialMediaFaceBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GeneralDeclaration.getInstance().getData().getGdParameters().getFacebookURL() != null) {
                    Uri webpage = Uri.parse(GeneralDeclaration.getInstance().getData().getGdParameters().getFacebookURL());
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(intent);
                }
                drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
            }
        });

        socialMediaYoutubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GeneralDeclaration.getInstance().getData().getGdParameters().getYouTubeURL() != null) {
                    Uri webpage = Uri.parse(GeneralDeclaration.getInstance().getData().getGdParameters().getYouTubeURL());
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(intent);
                }

                drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
            }
        });

        // The back icon acts like the system back button.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar = (Toolbar) findViewById(R.id.channel_events_activity_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar home button. In RTL its indicator is turned
        // off, and the right-side menu item opens the drawer instead, as handled in
        // onOptionsItemSelected.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        if (AppController.isRTL())
            toggle.setDrawerIndicatorEnabled(false);

        NavigationView navigationView = (NavigationView) findViewById(R.id.channel_events_activity_nav_view);

        // we need to rtl drawer menu
        FrameLayout.LayoutParams drawerParams = (FrameLayout.LayoutParams) drawer.getLayoutParams();
        // The drawer and the navigation view get the same gravity, RIGHT in RTL and LEFT
        // otherwise. The casts require the drawer's parent to be a FrameLayout and the navigation
        // view to sit inside the DrawerLayout.
        DrawerLayout.LayoutParams menuParams = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
        if (AppController.isRTL()) {
            drawerParams.gravity = Gravity.RIGHT;
            menuParams.gravity = Gravity.RIGHT;
        } else {
            drawerParams.gravity = Gravity.LEFT;
            menuParams.gravity = Gravity.LEFT;
        }

        drawer.setLayoutParams(drawerParams);
        navigationView.setLayoutParams(menuParams);
        navigationView.setNavigationItemSelectedListener(this);

        channelsRecyclerView = (DiscreteScrollView) findViewById(R.id.channel_events_activity_recycler_view);

        // Needs channelsRecyclerView, which is assigned just above.
        setUpPagerAdapter();

        // The search button is looked up and wired only when search is enabled, so searchButton
        // stays null otherwise, and the visibility check inside always sets it visible.
        if (AppController.shouldShowSearch) {
            searchButton = (ImageView) findViewById(R.id.channel_events_activity_search_image_view);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppController.getUniversalsStackManager().getSearchFragment(ChannelEventsActivityTablets.this).show(getSupportFragmentManager(), "SearchFragment");
                }
            });
            searchButton.setVisibility(AppController.shouldShowSearch ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Ids are compared as strings, so the item id type and the constant's type do not have to
     * match. If several items match, setSelectedItem is called for each, in list order.
     */
    private void setBtvOptionsBarItemSelected() {
        for (int i = 0; i < optionsBarAdapter.getList().size(); i++) {
            if (String.valueOf(optionsBarAdapter.getList().get(i).getId()).equals(String.valueOf(UIConstants.LINEAR_UNIVERSE_ID)))
                optionsBarAdapter.setSelectedItem(i);
        }
    }

    /**
     * Builds the channel pager: one page per channel, horizontal, 150 ms transitions, side pages
     * scaled down to 80%. The start page is the last channel whose editorial id equals
     * CURRENT_CHANNEL_ID, since the loop has no break, or 0 if none matches; ids [x, y, z] with y
     * selected start on page 1. The list must not be empty, because get(currentChannelPosition)
     * reads an element.
     */
    private void setUpPagerAdapter() {
        if (channelArrayList != null) {

            // Passes the static activity reference, which onCreate has already set to this
            // instance.
            tabletsAdapter = new ChannelEventsActivityTabletsAdapter(activity, channelArrayList,channelsRecyclerView);
            channelsRecyclerView.setOrientation(DSVOrientation.HORIZONTAL);
            channelsRecyclerView.setAdapter(tabletsAdapter);
            channelsRecyclerView.setItemTransitionTimeMillis(150);
            channelsRecyclerView.setItemTransformer(new ScaleTransformer.Builder()
                    .setMinScale(0.8f)
                    .build());

            int channelPosition = 0;
            currentChannelPosition = 0;
            for (int i = 0; i < channelArrayList.size(); i++) {
                if (channelArrayList.get(i).getChannelEditorial().getId().equals(CURRENT_CHANNEL_ID)) {
                    currentChannelPosition = i;
                    channelPosition = i;
                }
            }

            scrollPagerToChannelPosition(channelPosition);

            channelsListInteractor.setCurrentChannelPosition(channelPosition);


            // The chosen channel and position are published to the shared interactor, and the
            // adapter is handed to the playing manager, which later reaches page adapters through
            // it.
            channelsListInteractor.setCurrentChannel(channelArrayList.get(currentChannelPosition));
            channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);
            AppController.getPlayingManager().setChannelProgramsTabletsAdapter(tabletsAdapter);
        }
    }

    /**
     * Removing the listener before adding it keeps this activity registered once, however many
     * times this runs. The scroll then fires onCurrentItemChanged, which may ignore it while
     * itemChangedFirstTime is set.
     */
    private void scrollPagerToChannelPosition(int position) {
        channelsRecyclerView.removeItemChangedListener(this);
        channelsRecyclerView.addOnItemChangedListener(this);
        channelsRecyclerView.scrollToPosition(position);
    }

    /**
     * Builds the drawer adapter again from a freshly filtered list. It is called after login,
     * logout and sign-in, so the menu always follows the current login state.
     */
    private void setUpSideMenuAdapter() {
        drawerMenuAdapter = new NavigationDrawerMenuAdapter(this, initDrawerMenuList(), navigation_drawer_recycler_view);
        navigation_drawer_recycler_view.setAdapter(drawerMenuAdapter);
        navigation_drawer_recycler_view.getAdapter().notifyDataSetChanged();
    }

    /**
     * Filters menu objects by user_type: logged-in users see types 1 and 3, others see 2 and 3.
     * The result is sorted by numeric order_num, so orders 10, 800, 2 become 2, 10, 800, where a
     * string sort would give 10, 2, 800. A non-numeric order_num makes Integer.valueOf throw
     * NumberFormatException.
     */
    private ArrayList<SideMenuObject> initDrawerMenuList() {
        ArrayList<SideMenuObject> sideMenuObjects = new ArrayList<>();

        if (AppController.getIsLoggedIn()) {

            for (SideMenuObject sideMenuObject : ApplicationContent.getInstance().getMenuObjects()) {
                if (sideMenuObject.getUser_type().equals("1") ||  // registered user
                        sideMenuObject.getUser_type().equals("3")) { // all
                    sideMenuObjects.add(sideMenuObject);
                }
            }

            if (!AppController.getFlavoreName().equals("tricom")) {
                // Outside one flavor, logged-in users also get a locally built entry whose label
                // depends on the RTL setting, whose order is 800 and whose path is download2go.
                SideMenuObject sideMenuObject = new SideMenuObject(AppController.isRTL() ? "\u05d4\u05d5\u05e8\u05d3\u05d5\u05ea" : "Download 2 Go", "800", "800", "",
                        "", "download2go", "1", "0", "");
                sideMenuObjects.add(sideMenuObject);
            }
        } else {
            for (SideMenuObject sideMenuObject : ApplicationContent.getInstance().getMenuObjects()) {
                if (sideMenuObject.getUser_type().equals("2") ||  //Unregistered user
                        sideMenuObject.getUser_type().equals("3")) { // all
                    sideMenuObjects.add(sideMenuObject);
                }
            }

        }

        // The comparator returns 0 for equal orders, and Collections.sort is stable, so items with
        // the same order keep their filtered order.
        Collections.sort(sideMenuObjects, new Comparator<SideMenuObject>() {
            @Override
            public int compare(SideMenuObject s1, SideMenuObject s2) {
                if (Integer.valueOf(s1.getOrder_num()).equals(Integer.valueOf(s2.getOrder_num()))) {
                    return 0;
                }
                return Integer.valueOf(s1.getOrder_num()) < Integer.valueOf(s2.getOrder_num()) ? -1 : 1;
            }
        });

        return sideMenuObjects;
    }

    /**
     * Closes the drawer and opens URL paths in an external viewer. It then strips three app scheme
     * prefixes and dispatches on the rest: terms fetches the terms of service behind a progress
     * dialog, disconnect asks to confirm logout, and login opens the login dialog. Any other path,
     * a URL included, matches no case and does nothing more.
     */
    @Override
    public void onNevigationDrawerItemClicked(SideMenuObject sideMenuObject) {

        drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
        if (Utils.pathIsUrl(sideMenuObject.getApplication_path())) {
            Uri webpage = Uri.parse(sideMenuObject.getApplication_path());
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);
        }

        final String path = sideMenuObject.getApplication_path()
                .replace("tricomvod://", "")
                .replace("nextvod://", "")
                .replace("hotplay://", "");
        switch (path) {

            // The progress dialog stays up until get_terms_of_service reaches upDateUi, which then
            // shows the terms or dismisses it.
            case "terms": {
                Utils.showProgressDialog(this);
                loginManager.serviceActionGetTermsOfService();
                break;
            }
            case "disconnect":
                logout();
                break;
            case "login":
                showFirstStepLogin();
                break;
            case "hotapp://PersonalInfo":
            case "":
                break;
        }
    }

    /**
     * Returning false leaves the item unselected. Drawer entries are handled through the recycler
     * adapter's onNevigationDrawerItemClicked instead.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (AppController.isRTL()) {
            getMenuInflater().inflate(R.menu.menu_right, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // In RTL the right-side menu item toggles the right drawer; otherwise the home button
        // toggles the left drawer. Returning false marks the item as not consumed.
        if (AppController.isRTL()) {
            if (item != null && item.getItemId() == R.id.menu_icon_right) {
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                }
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
     * Handles metadata results: channel programs and the two search lookups. Each payload is a
     * JSON string extra parsed into its model; any parsing or lookup failure is printed and that
     * result is dropped.
     */
    @Override
    public void onDataLoaded(String action, Intent intent) {
        switch (action) {

            case "getChannelProgramsForChannelAndMetaData":
                try {
                    Utils.dismissProgressDialog();

                    if (intent.getStringExtra("getChannelProgramsForChannelAndMetaData") != null) {
                        Programs programs = new Programs();
                        programs.parcleJsonObject(intent.getStringExtra("getChannelProgramsForChannelAndMetaData"));
                        // CHANNEL_ID is used as the channel's tv number, which
                        // handleProgramSizeIsZeroAfterFetch matches against getTvChannel. The
                        // channel's pending-fetch flag is cleared before the programs are applied.
                        String channelNumber = intent.getStringExtra("CHANNEL_ID");
                        AppController.getPlayingManager().getChannelProgramsPagerDataManager().setChannelBringDataToFalse(channelNumber);

                        setFragmentPrograms(programs, channelNumber);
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
                        // A search hit closes the search dialog, goes back, and stores the first
                        // result for the next screen to open by its context id. An empty result
                        // list throws on get(0), and the catch handles it.
                        AppController.getUniversalsStackManager().getSearchFragment().dismiss();
                        onBackPressed();
                        AppController.getUniversalsStackManager().setTempBaseObjectForStartFragmentByContextId(nodes.getNodes().get(0));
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
                        AppController.getUniversalsStackManager().setTempBaseObjectForStartFragmentByContextId(editorials.getEditorials().get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Finds the page whose channel tv number equals the zap number of the first program. It loads
     * the programs into that page's channel and adapter and shows the recycler if the page was not
     * initialized yet. If the page is the current channel, playback is handled; the break stops at
     * the first match. An empty program list goes to handleProgramSizeIsZeroAfterFetch, which
     * matches on channelNumber instead.
     */
    public void setFragmentPrograms(Programs programs, String channelNumber) {
        if (programs.getProgramArrayList().size() > 0) {
            for (int i = 0; i < channelArrayList.size(); i++) {
                final Channel channel = channelArrayList.get(i);
                if (String.valueOf(channel.getChannelEditorial().getTvChannel()).equals(programs.getProgramArrayList().get(0).getZapNumber())) {
                    if (channel != null && programs.getProgramArrayList() != null && programs.getProgramArrayList().size() > 0) {
                        ChannelProgramsFragmentAdapter adapterAtPosition = tabletsAdapter.getAdapterAtPosition(i);
                        adapterAtPosition.getChannel().setProgramArrayList(programs.getProgramArrayList());
                        adapterAtPosition.setList(programs.getProgramArrayList());

                        if (!adapterAtPosition.isInitialized()) {
                            tabletsAdapter.showProgramsRecycler(i);
                        }
                        if (isItCurrentChannel(i)) {
                            handlePlayingFlowAfterGetProgramsFromServer(adapterAtPosition);
                        }
                    } else {
                        AppController.getPlayingManager().setAlreadyStartFlow(true);
                        AppController.getPlayingManager().setItemChangedFirstTime(false);
                    }
                    break;
                }
            }
        } else {
            handleProgramSizeIsZeroAfterFetch(channelNumber);
        }
    }

    /**
     * Has two paths. In the normal flow the flags are reset and, 200 ms later, playback either
     * resumes the shared player after full screen or starts a new flow for the current channel,
     * unless a full-screen session error is flagged. In the next-program flow only the current
     * page gets the existing shared player reattached, and the flag is then cleared.
     */
    private void handlePlayingFlowAfterGetProgramsFromServer(final ChannelProgramsFragmentAdapter fragmentAdapter) {
        if (!isNextProgramFlow) {
            AppController.getPlayingManager().setItemChangedFirstTime(false);
            AppController.getPlayingManager().setAlreadyStartFlow(false);
            // The Handler is bound to the looper of the calling thread, and the runnable runs
            // there after 200 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (AppController.getPlayingManager().getIsBackFromBigPlayerActivity()) {

                        if (AppController.getPlayingManager().getSharedLinearPlayer() != null) {
                            AppController.getPlayingManager().getSharedLinearPlayer().setContext(ChannelEventsActivityTablets.this);
                            AppController.getPlayingManager().setupNextProgram(AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel());
                            fragmentAdapter.setVideoView(AppController.getPlayingManager().getSharedLinearPlayer());
                            // Back from full screen while online: with no error there, the view is
                            // removed from the current page, the video resumes and the page gets
                            // the player again. After an error the session is torn down through
                            // prepareToOnStop.
                            if (!AppController.getPlayingManager().isOfflineModeBigPlayer()) {

                                if (!AppController.getPlayingManager().getSessionErrorFlagWhenErrorAppearInFullScreen()) {
                                    AppController.getPlayingManager().removeVideoView(AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannelPosition());
                                    AppController.getPlayingManager().getPlayingManagerLinearListener().resumeVideo();
                                    fragmentAdapter.setVideoView(AppController.getPlayingManager().getSharedLinearPlayer());
                                } else {
                                    prepareToOnStop();
                                }

                            } else {
                                // Back from the offline full-screen player: that mode is cleared
                                // and a fresh playing flow starts for the current page.
                                AppController.getPlayingManager().setAlreadyStartFlow(false);
                                AppController.getPlayingManager().setOfflineModeBigPlayer(false);
                                startPlayingFlow(currentChannelPosition);
                            }
                        }
                        // Cleared in every back-from-full-screen case, so the next fetch result
                        // takes the normal start path.
                        AppController.getPlayingManager().setIsBackFromBigPlayerActivity(false);
                    } else {
                        if (!AppController.getPlayingManager().getSessionErrorFlagWhenErrorAppearInFullScreen()) {
                            startPlayingFlow(currentChannelPosition);
                        }
                    }
                    // The full-screen error flag is cleared after each run, so the next fetch can
                    // start a flow normally.
                    AppController.getPlayingManager().setErrorSessionOnFullScreen(false);
                }
            }, 200);
        } else {
            // Only the page at the interactor's current position gets the player. Results for
            // neighbor pages leave isNextProgramFlow set until the current page's result arrives.
            if (fragmentAdapter.getFragmentPosition() == channelsListInteractor.getCurrentChannelPosition()) {
                if (AppController.getPlayingManager().getSharedLinearPlayer() != null) {
                    fragmentAdapter.removeVideoView();
                    fragmentAdapter.setVideoView(AppController.getPlayingManager().getSharedLinearPlayer());
                    AppController.getPlayingManager().getSharedLinearPlayer().setAdded(true);
                }
                isNextProgramFlow = false;
            }
        }
    }

    /**
     * Handles a fetch that returned no programs. It matches channelNumber against each channel's
     * tv number. A page not yet initialized shows its recycler; an initialized page shows its
     * empty state. For the current channel, alreadyStartFlow is set so that startPlayingFlow will
     * not start a flow for it.
     */
    private void handleProgramSizeIsZeroAfterFetch(String channelNumber) {
        for (int i = 0; i < channelArrayList.size(); i++) {
            final Channel channel = channelArrayList.get(i);
            if (String.valueOf(channel.getChannelEditorial().getTvChannel()).equals(channelNumber)) {
                if (!tabletsAdapter.getAdapterAtPosition(i).isInitialized()) {
                    tabletsAdapter.showProgramsRecycler(i);
                } else {
                    tabletsAdapter.showNoPrograms(i);
                }

                if (isItCurrentChannel(i)) {
                    AppController.getPlayingManager().setAlreadyStartFlow(true);
                    AppController.getPlayingManager().setItemChangedFirstTime(false);
                }
                break;
            }
        }
    }

    private boolean isItCurrentChannel(int position) {
        return (position == currentChannelPosition);
    }

    /**
     * Returns at once while itemChangedFirstTime is set, so scrolls made by code after resume do
     * not disturb playback. On a real move to another page it stops the old page's bookmark
     * handler and drops the shared player, unless full screen is pressed or the big player is
     * returning. It then moves the interactor's position and id, prepares the next fetch by swipe
     * direction, closes the linear session and sets the new current channel.
     */
    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {

        if (!AppController.getPlayingManager().getItemChangedFirstTime()) {

            if (adapterPosition != currentChannelPosition) {
                SharedLinearPlayer.ChannelProgramsPagerDataManager channelProgramsPagerDataManager;
                ChannelProgramsFragmentAdapter adapter = tabletsAdapter.getAdapterAtPosition(currentChannelPosition);
                adapter.stopBookmarkProgressHandler();

                if(handler != null){
                    handler.removeCallbacksAndMessages(null);
                }

                if (AppController.getPlayingManager().getSharedLinearPlayer() != null && !AppController.getPlayingManager().getSharedLinearPlayer().isFullScreenPressed() && !AppController.getPlayingManager().getIsBackFromBigPlayerActivity()) {

                    AppController.getPlayingManager().stopPlayBack();
                    AppController.getPlayingManager().removeVideoView(currentChannelPosition);
                    AppController.getPlayingManager().sharedLinearPlayerToNull();
                }

                channelProgramsPagerDataManager = AppController.getPlayingManager().getChannelProgramsPagerDataManager();

                if (channelProgramsPagerDataManager != null) {
                    // The direction comes from the index change: going from 3 to 4 prepares a
                    // RIGHT_SWIPE fetch, going from 3 to 2 a LEFT_SWIPE fetch.
                    if (adapterPosition > currentChannelPosition) {


                        currentChannelPosition = adapterPosition;

                        channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);
                        channelsListInteractor.setCurrentChannelID(channelsListInteractor.getChannelArrayList().get(currentChannelPosition).getChannelEditorial().getId());
                        channelProgramsPagerDataManager.prepareNextFetchListByDirectionForTablet(SharedLinearPlayer.Direction.RIGHT_SWIPE);
                    } else if (adapterPosition < currentChannelPosition) {

                        currentChannelPosition = adapterPosition;

                        channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);
                        channelsListInteractor.setCurrentChannelID(channelsListInteractor.getChannelArrayList().get(currentChannelPosition).getChannelEditorial().getId());
                        channelProgramsPagerDataManager.prepareNextFetchListByDirectionForTablet(SharedLinearPlayer.Direction.LEFT_SWIPE);
                    } else {

                        currentChannelPosition = adapterPosition;

                        channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);
                        channelsListInteractor.setCurrentChannelID(channelsListInteractor.getChannelArrayList().get(currentChannelPosition).getChannelEditorial().getId());
                        channelProgramsPagerDataManager.prepareCurrentFetchList();
                    }

                    // Cancels any pending session creation and closes the current session before
                    // the channel changes, so the old channel's session is released first.
                    AppController.getPlayingManager().cancelCreateSessionThread();
                    AppController.getPlayingManager().serviceActionCloseLinearSession(AppController.getPlayingManager().getCurrentSessionId());
                    final Channel prepareChannel = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList().get(currentChannelPosition);
                    AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannel(prepareChannel);
                }
                // When the player was kept, as in the full-screen case, alreadyStartFlow is
                // cleared so the next program fetch can start a flow.
                if (AppController.getPlayingManager().getSharedLinearPlayer() != null) {
                    AppController.getPlayingManager().setAlreadyStartFlow(false);
                }
            }
        }
    }

    /**
     * Stores the chosen universe id in the universals stack manager, then leaves this screen by
     * going back.
     */
    @Override
    public void onOptionsBarItemClick(String universeId) {

        AppController.getUniversalsStackManager().setTempUniverseID(universeId);
        onBackPressed();
    }


    /**
     * Handles launch and login results from the login receiver, keyed by action. Most cases read a
     * boolean extra named like the action as the success flag, and each prints any exception it
     * meets.
     */
    @Override
    public void upDateUi(String action, Intent intent) {

        switch (action) {
            // On success the offline message is hidden outside one flavor, and the fragment tag
            // saved in onResume is restored when it is not empty. A true GO_OFFLINE extra switches
            // to offline mode instead.
            case "launch_app":

                if (!AppController.isOfflineMode()) {
                    Utils.dismissProgressDialog();
                }

                try {
                    if (intent.getBooleanExtra("launch_app", false)) {

                        if (!AppController.getFlavoreName().equals("tricom")) {
                            showDataNotAvailableDialog(false);
                        } else {
                            Utils.dismissProgressDialog();
                        }

                        if (!ApplicationContent.getInstance().getCurrentFragmentTagFallback().isEmpty()) {
                            AppController.getUniversalsStackManager().setCurrentFragmentTag(ApplicationContent.getInstance().getCurrentFragmentTagFallback());
                        }
                    } else if (intent.hasExtra("GO_OFFLINE") && intent.getBooleanExtra("GO_OFFLINE", false)) {
                        super.enterOfflineMode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // A successful silent or anonymous sign-in rebuilds the menu and, if the app was
            // offline, goes online again: services are bound again and the UI is rebuilt.
            case "startSilentLoginOrAnonymousSignIn":

                if (!AppController.isOfflineMode()) {
                    Utils.dismissProgressDialog();
                }

                try {
                    if (intent.getBooleanExtra("startSilentLoginOrAnonymousSignIn", false)) {
                        setUpSideMenuAdapter();
                        handleBackFromOfflineMode(true);
                        if (!AppController.getFlavoreName().equals("tricom")) {
                            showDataNotAvailableDialog(false);
                        }
                        Utils.dismissProgressDialog();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            // A successful login closes the login dialog for two flavors. For one of them it also
            // rebuilds the menu and restarts playback on the current channel. A failure closes the
            // token popup if it is showing.
            case "launch_login":

                Utils.dismissProgressDialog();

                try {
                    if (intent.getBooleanExtra("launch_login", false)) {
                        if (AppController.getFlavoreName().equals("next") || AppController.getFlavoreName().equals("tricom")) {
                            if (loginFragment != null) {
                                loginFragment.dismiss();

                                if (AppController.getFlavoreName().equals("tricom")) {
                                    setUpSideMenuAdapter();
                                    channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);
                                    AppController.getPlayingManager().startPlayingFlow(this, currentChannelPosition, channelArrayList.get(currentChannelPosition));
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
            // Runs after the SMS token step. With more than one account only the progress dialog
            // is cleared. With one account or none, the login dialog closes, the pager listener
            // that showFirstStepLogin removed is added back, and playback restarts on the current
            // channel. A null loginFragment throws and is caught.
            case "continue_login_with_sms_token":

                try {

                    if (intent.getBooleanExtra("continue_login_with_sms_token", false)) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (tokenPopup != null)
                                    tokenPopup.dismiss();
                            }
                        });


                        if (UserLoginData.getUser().getAccountsArray() != null && UserLoginData.getUser().getAccountsArray().size() > 1) {
                            Utils.dismissProgressDialog();
                        } else {

                            loginFragment.dismiss();

                            setUpSideMenuAdapter();

                            if (AppController.getFlavoreName().equals("next")) {
                                Utils.dismissProgressDialog();
                            }

                            //redirect user to the current selected channel
                            if (channelsRecyclerView != null) {
                                channelsRecyclerView.addOnItemChangedListener(this);
                            }

                            setPlayingManagerListener();
                            channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);
                            AppController.getPlayingManager().startPlayingFlow(this, currentChannelPosition, channelArrayList.get(currentChannelPosition));
                            tabletsAdapter.getAdapterAtPosition(currentChannelPosition).stopBookmarkProgressHandler();
                        }

                    } else {
                        Utils.dismissProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // With a chosen account the login finishes: the dialog closes and the menu is rebuilt.
            // Playback is not restarted here, unlike the single-account SMS path.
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
            // For this action and the two session manager actions below, the only visible effect
            // is closing the progress dialog.
            case "executeAnonymousLogin":
                Utils.dismissProgressDialog();
                try {
                    intent.getBooleanExtra("executeAnonymousLogin", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // After logout: anonymous login is started, the menu is rebuilt, playback is dropped,
            // the current page shows its lock and favorites are cleared. Outside one flavor,
            // downloads are fetched again.
            case "logout":

                Utils.dismissProgressDialog();
                try {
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

                        if (!AppController.getFlavoreName().equals("tricom")) {
                            AppController.getDownload2GoManager().fetchSharedVodDownloads();
                        }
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
            // Follows the drawer's terms item: success shows the terms dialog, and failure only
            // closes the progress dialog.
            case "get_terms_of_service":
                try {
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
     * Opens the login dialog and detaches the pager listener so that swipes during login do not
     * switch channels. onLoginFragmentDismissed and the SMS token success path add it back.
     */
    @Override
    public void showFirstStepLogin() {
        loginFragment = new LoginFragment();
        loginFragment.setListener(AppController.getLoginManager());
        loginFragment.show(getFragmentManager(), "LoginFragment");

        channelsRecyclerView.removeItemChangedListener(this);
    }

    /**
     * If the token popup is already showing, another request only switches it to the resend state
     * instead of opening a second popup. Both paths run on the UI thread.
     */
    @Override
    public void showSmsTokenPopup() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tokenPopup != null && tokenPopup.isShowing()) {
                    tokenPopup.hideProgressBarAndShowResendBtn();
                } else {
                    tokenPopup = new LoginTokenPopup(ChannelEventsActivityTablets.this, R.style.DialogStyle);
                    tokenPopup.show();
                }
            }
        });
    }

    @Override
    public void showAccountsPopup(ArrayList<String> accountsList) {
        final Utils.AccountsPickerDialog accountsPickerDialog = new Utils.AccountsPickerDialog(this, accountsList);
        accountsPickerDialog.show();
    }

    @Override
    public void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(ChannelEventsActivityTablets.this);
            }
        });
    }

    @Override
    public void showRegistrationWebView() {
        String registrationUrl = String.valueOf(GeneralDeclaration.getInstance().getData().getGdParametersArr().get("registerUrl"));
        Uri webpage = Uri.parse(registrationUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }

    private void logout() {
        drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
        new LogoutPopup(this).show();
    }

    private void showTermsDialog() {
        final LegalConditionsFragment legalConditionsFragment = new LegalConditionsFragment(this, R.style.DialogStyle);
        legalConditionsFragment.setListener(this);
        legalConditionsFragment.show();
    }

    @Override
    public void onLoginFragmentDismissed() {
        channelsRecyclerView.addOnItemChangedListener(this);
    }

    /**
     * The linear session is closed before logout starts. The logout result later reaches upDateUi
     * under the logout action.
     */
    @Override
    public void onLogoutConfirm() {
        Utils.showProgressDialog(this);
        AppController.getPlayingManager().serviceActionCloseLinearSession(AppController.getPlayingManager().getCurrentSessionId());
        AppController.getLoginManager().serviceActionLogout();
    }

    @Override
    public void onSmsReceived(String token) throws Exception {
        // The token fills the popup only if showSmsTokenPopup created one.
        if (tokenPopup != null) {
            tokenPopup.setToken(token);
        }
    }

    @Override
    public void dismissProgresssBar() {
        Utils.dismissProgressDialog();
    }

    /**
     * Starts playback for a page only if its channel content is acquired; otherwise the page shows
     * its lock image. alreadyStartFlow stops a second call from starting a parallel flow until
     * something clears the flag. Any old player is stopped and removed from the current page
     * first.
     */
    private void startPlayingFlow(int position) {

        ChannelProgramsFragmentAdapter fragmentAdapter = tabletsAdapter.getAdapterAtPosition(position);

        if (fragmentAdapter != null) {
            if (AppController.getPlayingManager().isChannelContentAcquired(fragmentAdapter.getChannel())) {
                if (!AppController.getPlayingManager().isAlreadyStartFlow()) {
                    AppController.getPlayingManager().setAlreadyStartFlow(true);
                    AppController.getPlayingManager().setItemChangedFirstTime(false);
                    AppController.getPlayingManager().stopPlayBack();
                    AppController.getPlayingManager().removeVideoView(currentChannelPosition);
                    AppController.getPlayingManager().sharedLinearPlayerToNull();
                    AppController.getPlayingManager().startPlayingFlow(this, position, channelArrayList.get(position));
                }
            } else {
                fragmentAdapter.setLockImageViewVisible();
            }
        }
    }

    // Returns the first of the current, next or previous channel whose current program has ended, or -1.
    private int programDidEnd() {

        // Reads the list and position from the shared interactor into locals that shadow the
        // fields of the same name. It checks the current, then the next, then the previous
        // channel; with current 0 the previous check is skipped, because -1 is below 0.
        ChannelsListInteractor channelsListInteractor = AppController.getPlayingManager().getChannelsListInteractor();
        int channelSize = channelsListInteractor.getChannelArrayList().size();

        int currentChannelPosition = channelsListInteractor.getCurrentChannelPosition();
        ArrayList<Channel> channelArrayList = channelsListInteractor.getChannelArrayList();

        if (checkIfChannelProgramListAndCurrentProgramNotNull(channelArrayList, currentChannelPosition)) {

            Channel channel = channelArrayList.get(currentChannelPosition);
            if (!ContentHelperUtils.isProgramAiringNow(channel.getCurrentProgram())) {
                return currentChannelPosition;
            }
        }

        int nextChannelPosition = currentChannelPosition + 1;
        if (nextChannelPosition < channelSize && checkIfChannelProgramListAndCurrentProgramNotNull(channelArrayList, nextChannelPosition)) {
            if (!ContentHelperUtils.isProgramAiringNow(channelArrayList.get(nextChannelPosition).getCurrentProgram())) {
                return nextChannelPosition;
            }
        }

        int previousChannelPosition = currentChannelPosition - 1;
        if (previousChannelPosition >= 0 && checkIfChannelProgramListAndCurrentProgramNotNull(channelArrayList, previousChannelPosition)) {
            if (!ContentHelperUtils.isProgramAiringNow(channelArrayList.get(previousChannelPosition).getCurrentProgram())) {
                return previousChannelPosition;
            }
        }

        return -1;
    }

    private boolean checkIfChannelProgramListAndCurrentProgramNotNull(ArrayList<Channel> channelArrayList, int position) {
        // True when the list is non-empty, the position is below its size, and the channel and its
        // current program are non-null. Negative positions are excluded by the callers before this
        // check.
        return channelArrayList != null && channelArrayList.size() > 0 && position < channelArrayList.size() && channelArrayList.get(position) != null && channelArrayList.get(position).getCurrentProgram() != null;
    }

    /**
     * Runs every 1000 ms from time 0 on the Timer's own background thread, not the UI thread. Work
     * happens only while a current channel exists and the app is online. A found ended program
     * starts the next-program flow on the UI thread.
     */
    public void addProgramEndHandlerTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    if (AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel() != null) {
                        if (!AppController.isOfflineMode()) {
                            // The field channelIndex is written on the timer thread.
                            // startNextProgramFlow copies it on this thread before posting the
                            // runnable to the UI thread.
                            channelIndex = programDidEnd();

                            if (channelIndex != -1) {
                                setPlayingManagerListener();
                                startNextProgramFlow();
                            }
                            // Keep the progress bars of the other visible channels updated as well.
                            handlerProgressBarForOtherVisibleChannel();
                        }
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * Runs on the timer thread. It updates the progress bars of the current page and its two
     * neighbors, but only for channels with more than one program whose previous bar animation has
     * finished.
     */
    private void handlerProgressBarForOtherVisibleChannel() {

        int itemCount = tabletsAdapter.getItemCount();
        ChannelProgramsFragmentAdapter channelProgramsFragmentAdapter = tabletsAdapter.getAdapterAtPosition(currentChannelPosition);
        if (channelProgramsFragmentAdapter != null && channelProgramsFragmentAdapter.getChannel() != null &&
                channelProgramsFragmentAdapter.getChannel().getProgramArrayList().size() > 1
                && channelProgramsFragmentAdapter.isProgressBarAnimationDidEnd()) {
            channelProgramsFragmentAdapter.updateProgressBar(channelProgramsFragmentAdapter.getChannel());
        }
        int innerCurrentChannelPosition = currentChannelPosition;
        // With 5 pages and current 4, the next index 5 is skipped; with current 0, the previous
        // index -1 is skipped.
        if (++innerCurrentChannelPosition < itemCount) {
            channelProgramsFragmentAdapter = tabletsAdapter.getAdapterAtPosition(innerCurrentChannelPosition);
            if (channelProgramsFragmentAdapter != null && channelProgramsFragmentAdapter.getChannel() != null &&
                    channelProgramsFragmentAdapter.getChannel().getProgramArrayList().size() > 1
                    && channelProgramsFragmentAdapter.isProgressBarAnimationDidEnd()) {
                channelProgramsFragmentAdapter.updateProgressBar(channelProgramsFragmentAdapter.getChannel());
            }
        }

        innerCurrentChannelPosition = currentChannelPosition;
        if (--innerCurrentChannelPosition >= 0) {
            channelProgramsFragmentAdapter = tabletsAdapter.getAdapterAtPosition(innerCurrentChannelPosition);
            if (channelProgramsFragmentAdapter != null && channelProgramsFragmentAdapter.getChannel() != null &&
                    channelProgramsFragmentAdapter.getChannel().getProgramArrayList().size() > 1
                    && channelProgramsFragmentAdapter.isProgressBarAnimationDidEnd()) {
                channelProgramsFragmentAdapter.updateProgressBar(channelProgramsFragmentAdapter.getChannel());
            }

        }
    }

    private void startNextProgramFlow() {

        // The index is captured once here, so a later timer tick that overwrites channelIndex does
        // not change the value the UI thread uses.
        final int index = channelIndex;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppController.getPlayingManager().prepareNextCurrentProgramFlow(index);
            }
        });
    }

    /**
     * Called from prepareToOnStop. Setting the field to null lets addProgramEndHandlerTimer create
     * a new timer on the next resume.
     */
    public void cancelProgramEndHandlerTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onSearchFragmentDismiss() {
        // After the search dialog closes, the current fetch list is prepared again, if a pager
        // data manager exists, so the current channel's data is fetched again.
        if (AppController.getPlayingManager().getChannelProgramsPagerDataManager() != null) {
            AppController.getPlayingManager().getChannelProgramsPagerDataManager().prepareCurrentFetchList();
        }
    }

    /**
     * This returns the last created instance while it is not destroyed, or null otherwise.
     */
    public static Context getContext() {

        if (activity != null) {
            return activity;
        }

        return null;
    }

    public static String getClassName() {
        return ChannelEventsActivityTablets.class.getName();
    }

    /**
     * Acts only on changes of state. Going from no network to mobile or wifi shows a progress
     * dialog. Losing the network saves the fragment tag, tears down playback through
     * prepareToOnStop and shows the dialog. Other connection types and repeated reports of the
     * same state do nothing.
     */
    @Override
    public void onPhoneStateChanged(int phoneState) {
        super.onPhoneStateChanged(phoneState);

        if (phoneState != PhoneStateBroadcastReceiver.NOT_CONNECTED) {
            if (phoneState == ConnectivityManager.TYPE_MOBILE || phoneState == ConnectivityManager.TYPE_WIFI) {
                if (!isNetworkAvailable) {
                    isNetworkAvailable = true;
                    Utils.showProgressDialog(getContext());
                }
            }
        } else {
            if (isNetworkAvailable) {
                isNetworkAvailable = false;
                ApplicationContent.getInstance().setCurrentFragmentTagFallback(AppController.getUniversalsStackManager().getCurrentFragmentTag());
                prepareToOnStop();
                Utils.showProgressDialog(getContext());
            }
        }
    }

    /**
     * This and the two callbacks below take no action on this screen.
     */
    @Override
    public void onThrowToRegistrationError() {

    }

    @Override
    public void renewSession() {

    }

    @Override
    public void startMainActivityWithRoot() {

    }

    /**
     * Switches between the channel pager and the offline message, whose text comes from the
     * translation table. The offline message view must exist in the current layout.
     */
    public void showDataNotAvailableDialog(boolean shouldShow) {

        TextView offLineTextView = (TextView) findViewById(R.id.next_tv_activity_offline_message_tv);
        offLineTextView.setText(ContentHelperUtils.getTranslationByKey("D2GO_NoInternetConnection_MainScreen_NoDataTitle"));

        if (shouldShow) {
            channelsRecyclerView.setVisibility(View.GONE);
            offLineTextView.setVisibility(View.VISIBLE);
        } else {
            channelsRecyclerView.setVisibility(View.VISIBLE);
            offLineTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when asked to go online while in offline mode. It restores menu objects and
     * universe content from the general declaration and the fallback copy, binds the services
     * again and rebuilds the UI.
     */
    public void handleBackFromOfflineMode(boolean shouldEnterOnlineMode) {

        if (shouldEnterOnlineMode && AppController.isOfflineMode()) {

            AppController.setOfflineMode(false);
            if (GeneralDeclaration.getInstance().getData() != null && GeneralDeclaration.getInstance().getData().getMenuObjects() != null) {
                ApplicationContent.getInstance().setMenuObjects(GeneralDeclaration.getInstance().getData().getMenuObjects());
            }

            if (ApplicationContent.getInstance().getFallbackUniverseContent() != null) {
                ApplicationContent.getInstance().setUniverseContentArrayList(ApplicationContent.getInstance().getFallbackUniverseContent());
            }

            //Rebind the services.
            bindServices();

            initUiElements();
        }
    }

    /**
     * Writes universes, the drawer menu filtered for the current login state, translations and
     * parameters to the offline database. onResume calls it on every online resume.
     */
    private void saveOfflineData() {
        DBOfflineDataManager dbOfflineDataManager = new DBOfflineDataManager();
        dbOfflineDataManager.insertUniversArray(OfflineJsonHandler.createUniverseArrayJSONObject(ApplicationContent.getInstance().getUniversesArray()));
        dbOfflineDataManager.insertSideMenuArray(OfflineJsonHandler.createSideMenuArrayJSONObject(initDrawerMenuList()));
        dbOfflineDataManager.insertTranslationsArray(GeneralDeclaration.getInstance().getTranslationsObject());
        dbOfflineDataManager.insertGDParametersArray(GeneralDeclaration.getInstance().getGdParametersObject());
    }
}
