/*
 * Runs the main screen. Content is shown by swapping fragments into one frame layout,
 * next_tv_activity_frame_layout, with a bottom bar of universes, a side drawer menu and a toolbar
 * around it. Each screen comes from the UniversalsStackManager held by AppController. That manager
 * is keyed by the current universe ID and by a current fragment tag, which later data callbacks
 * read to find their target. On resume the activity binds three services and registers local
 * broadcast receivers. Results come back through upDateUi for login and session actions, and
 * through onDataLoaded for fetched content, which is parsed and routed to the visible fragment.
 */
package il.net.sysazo.sharedvod.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.BaseObjectsList;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.IncomingSmsReceiver;
import il.net.sysazo.sharedvod.LogoutPopup;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.BookMarksCoordinator;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.SharedVodLayoutManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.DBOfflineDataManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.OfflineJsonHandler;
import il.net.sysazo.sharedvod.managers.universe_stack_manager.StackItem;
import il.net.sysazo.sharedvod.managers.universe_stack_manager.UniversalsStackManager;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.FavoritesManager;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.managers.PostLoginActionsManager;
import il.net.sysazo.sharedvod.networking.managers.ServicesManager;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.networking.models.UniversalsDataWerraper;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.networking.models.deep_link.DeepLink;
import il.net.sysazo.sharedvod.networking.receivers.LoginReceiver;
import il.net.sysazo.sharedvod.networking.receivers.MetaDataReceiver;
import il.net.sysazo.sharedvod.networking.receivers.PhoneStateBroadcastReceiver;
import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
import il.net.sysazo.sharedvod.networking.services.PlayingService;
import il.net.sysazo.sharedvod.ui.LegalConditionsFragment;
import il.net.sysazo.sharedvod.ui.LoginTokenPopup;
import il.net.sysazo.sharedvod.ui.NotificationsAndRemaindersSettingsFragment;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.ViewingOptionsAlertDialog;
import il.net.sysazo.sharedvod.ui.adapters.FavoritesAdapterGrid;
import il.net.sysazo.sharedvod.ui.adapters.GenericAdapterGrid;
import il.net.sysazo.sharedvod.ui.adapters.GenericAdapterList;
import il.net.sysazo.sharedvod.ui.adapters.HorizontalScrollAssetsAdapter;
import il.net.sysazo.sharedvod.ui.adapters.HorizontalScrollMoviesAdapter;
import il.net.sysazo.sharedvod.ui.adapters.HorizontalScrollSeriesAdapter;
import il.net.sysazo.sharedvod.ui.adapters.NavigationDrawerMenuAdapter;
import il.net.sysazo.sharedvod.ui.adapters.OptionsBarAdapter;
import il.net.sysazo.sharedvod.ui.adapters.PromotionsAdapterMovies;
import il.net.sysazo.sharedvod.ui.adapters.PromotionsAdapterSeries;
import il.net.sysazo.sharedvod.ui.adapters.RecyclerViewsStateManager;
import il.net.sysazo.sharedvod.ui.costum_views.TopBarIconView;
import il.net.sysazo.sharedvod.ui.fragments.AssetsFragment;
import il.net.sysazo.sharedvod.ui.fragments.CarouselsFragment;
import il.net.sysazo.sharedvod.ui.fragments.DownloadsFragment;
import il.net.sysazo.sharedvod.ui.fragments.DownloadsManagerSettingsFragment;
import il.net.sysazo.sharedvod.ui.fragments.FavoritesFragment;
import il.net.sysazo.sharedvod.ui.fragments.FavoritesFragmentNew;
import il.net.sysazo.sharedvod.ui.fragments.LinearFragment;
import il.net.sysazo.sharedvod.ui.fragments.LoginFragment;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;
import il.net.sysazo.sharedvod.ui.fragments.MoviesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.UniverseGenericFragment;
import il.net.sysazo.sharedvod.ui.fragments.VodVideoFragment;
import il.net.sysazo.sharedvod.ui.fragments.WebViewFragment;
import il.net.sysazo.sharedvod.ui.fragments.lead.LeadDetailsFragment;
import il.net.beldelix.Constants;
import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.GeneralUtils;
import il.net.beldelix.SideMenuObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Adapters, fragments, receivers and managers call back into this activity, so most navigation
 * starts in one of the callback methods below and ends in a replace transaction on
 * next_tv_activity_frame_layout.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        MovieFragment.MovieFragmentListener, MoviesGridFragment.MoviesGridFragmentListener, SeriesGridFragment.SeriesGridFragmentListener,
        SeriesFragment.SeriesItemListener, LogoutPopup.LogoutListener, OptionsBarAdapter.OptionsBarAdapterListener, PromotionsAdapterSeries.PromotionsAdapterListener,
        PromotionsAdapterMovies.PromotionsAdapterMoviesListener, HorizontalScrollSeriesAdapter.HorizontalScrollSeriesAdapterListener,
        FavoritesAdapterGrid.FavoritesAdapterListener, HorizontalScrollMoviesAdapter.HorizontalScrollMoviesAdapterListener,
        NavigationDrawerMenuAdapter.NevigationDrawerMenuAdapterListener,
        GenericAdapterList.GenericAdapterListener, GenericAdapterGrid.GenericGridAdapterListener, IncomingSmsReceiver.IncomingSmsReceiverListener,
        LegalConditionsFragment.LegalConditionsFragmentListener, HorizontalScrollAssetsAdapter.HorizontalScrollAssetsAdapterListener, AssetsFragment.AssetsGridFragmentListener,
        LoginReceiver.DataReceiverListener, MetaDataReceiver.MetaDataReceiverListener, LoginManager.LoginManagerCallbacks,
        ErrorManager.ErrorManagerListener, FavoritesManager.FavoritesManagerListener, TopBarIconView.TopBarIconViewOnClickListener {

    /**
     * Request code for the storage permission asked for in checkStoragePermissions;
     * onRequestPermissionsResult matches this value to start the pending download.
     */
    private final static int REQUEST_PERMISSIONS = 100;
    /**
     * Checked as a whole by checkPermission: every entry must be granted for the check to pass.
     */
    private static final String[] PERMISSIONS_REQUIRED = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    /**
     * Static so that static helpers such as toggleToolBarVisibility can reach it without an
     * instance. It points at the toolbar of whichever instance last ran setUpUiElements.
     */
    private static Toolbar toolbar;
    private MoviesGridFragment moviesGridFragment;
    private MovieFragment movieDetailsFragment;
    public LinearFragment linearFragment;
    private UniverseGenericFragment universeGenericFragment;
    private SeriesGridFragment seriesGridFragment;
    private FragmentTransaction transaction;
    /**
     * Static for the same reason as toolbar. Assigned in initUiElements and read by
     * toggleBottomNavigationBarVisibility and getBottomNavigationRecyclerHeight.
     */
    private static RecyclerView bottomNavigationRecycler;
    private FrameLayout activityContentContainer;
    private RecyclerView navigation_drawer_recycler_view;
    /**
     * Set in onResume rather than onCreate. Until the first resume getInstance and getContext
     * return null; after that they return the most recently resumed MainActivity.
     */
    private static MainActivity instance;
    private ImageView backButton;
    private ImageView searchButton;
    private Editorial favoritesAssetToAdd;
    private Node favoritesNodeToAdd;
    /**
     * Replaced by each call to setBottomNavigationBarAdapter. The static universe-selection
     * helpers below scan its list to find a position by universe ID.
     */
    private static OptionsBarAdapter optionsBarAdapter;
    private SeriesFragment seriesDetailsFragment;
    private AssetsFragment assetsFragment;
    private CarouselsFragment carouselsFragment;
    private LoginFragment loginFragment;
    private static ImageView logoImageView;
    private static TextView categoryTextView;
    private NavigationDrawerMenuAdapter drawerMenuAdapter;
    /**
     * Makes back at the root a two-step exit: the first press shows a toast and sets this flag,
     * the second finishes. Bottom bar clicks and startFragmentByContextId reset it, so any
     * navigation restarts the count.
     */
    private boolean closingWarningShowed = false;
    private ImageView socialMediaFaceBookButton;
    private ImageView socialMediaYoutubeButton;
    private RecyclerViewsStateManager recyclerViewsStateManager;
    /**
     * Static so it outlives this instance. relaunchApp sets it before opening the splash screen;
     * the next onResume that passes the permission check clears it and reruns callOnCreateActions.
     */
    private static boolean isBackFromRelaunch;
    private ProgressBar navigationDrawerProgressBar;
    private WebViewFragment webViewFragment;
    private NotificationsAndRemaindersSettingsFragment remaindersSettingsFragment;
    private FavoritesFragmentNew favoritesFragment;
    private FavoritesFragment favoritesFragmentContainer;
    private IntentFilter intenetFilter;
    private LoginReceiver myReceiver;
    private IncomingSmsReceiver smsReceiver;
    private LoginTokenPopup tokenPopup;
    private MetaDataReceiver metaDataReceiver;
    private RelativeLayout adVideoFrame;
    private Editorial editorialToPlay;
    /**
     * Together with editorialToPlay, holds the content last sent to playback. The PlayingManager
     * listener overwrites both on a next-chapter click, and recoverLastPlayingAssetIfNeeded and
     * the video fragment lookups read them.
     */
    private ArrayList<Editorial> editorialListToPlay;
    private Editorial assetToPlay;
    private LoginManager loginManager;

    private TopBarIconView linearMenuFilterTopBarIconView, linearMenuEpgTopBarIconView;
    private Utils.LinearScreensTopMenu linearScreensTopMenu;
    /**
     * Returns the activity stored by onResume, or null before any instance has resumed.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    private LaunchAndLoginService.IFetchDataService launchAndLoginInterface;
    private MetaDataService.IFetchMetaDataService metaDataServiceInterface;
    private PlayingService.IFetchPlayingDataService playingServiceInterface;

    /**
     * Lets a fragment react when back pops a stack item; onBackPressed calls it only on that path,
     * not when closing the drawer or at the root.
     */
    public interface OnActivityBackPressed{
        void onActivityBackPressed();
    }

    private OnActivityBackPressed onActivityBackPressedListener;

    /**
     * Holds a single listener; a later call replaces the earlier one, and passing null turns the
     * notification off.
     */
    public void setOnActivityBackPressedListener(OnActivityBackPressed onActivityBackPressedListener) {
        this.onActivityBackPressedListener = onActivityBackPressedListener;
    }

    /**
     * Derives the language preference from layout direction alone: "iw" when AppController.isRTL()
     * is true, otherwise "en". Any value already stored under this key is overwritten on every
     * call.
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
     * Builds the screen only when the phone-state permission check passes. Otherwise nothing is
     * set up here, and onResume sends the user back to the splash screen through relaunchApp.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(hasAllPermissions()) {
            // Must come before callOnCreateActions, which dereferences the stack manager at once
            // to set its universe ID.
            validateStackManager();
            callOnCreateActions();
            handleDeepLinkOrExternalURL();
        }
    }

    /**
     * A pending deep link wins over a pending external URL. A deep link with an event ID switches
     * universe, shows a progress dialog and asks the deep link manager to resolve it; the result
     * arrives as the "deeplink" action in onDataLoaded. A deep link without an event ID only
     * switches universe and is cleared here.
     */
    private void handleDeepLinkOrExternalURL() {
        if(AppController.getDeepLinkManager().deepLinkIsAvailable()){
            if(AppController.getDeepLinkManager().getDeepLink().getEventID() != null) {
                showProgressBar();
                moveOptionsBarToSelectedPosition();
                AppController.getDeepLinkManager().handleDeepLink();
            }
            else {
                moveOptionsBarToSelectedPosition();
                AppController.getDeepLinkManager().setDeepLink(null);

            }
        } else if(AppController.getDeepLinkManager().externalLinkIsAvailable()){
            // Handler() without arguments binds to the current thread's looper, so the URL opens
            // on the main thread 300 ms after this call returns.
            new Handler().postDelayed(() -> {
                openFromWebView(AppController.getDeepLinkManager().getExternalUrl());
            }, 300);

        }
    }

    // Move bottombar icon to the deeplink universe.
    private void moveOptionsBarToSelectedPosition() {
        // Requires a non-null deep link. onOptionsBarItemClick shows the universe's screen, and
        // the second call moves the highlight on the bar to match.
        onOptionsBarItemClick(AppController.getDeepLinkManager().getDeepLink().getUniverseID());
        setSelectedItemOnOpionsBarMenu(AppController.getDeepLinkManager().getDeepLink().getUniverseID());

    }

    // When the stack manager is missing, it is rebuilt from the offline local db.
    private void validateStackManager() {
        if(AppController.getUniversalsStackManager() == null
                || AppController.getUniversalsStackManager().getStackManagers() == null){
            // Rebuilds universe data from the offline database. Both the universes array and the
            // UniverseContent list are replaced before a new stack manager is made from that list.
            ArrayList<UniverseData.Universe> universeList = new DBOfflineDataManager().getBottomBarList();
            ApplicationContent.getInstance().setUniversesArray(universeList);
            ArrayList<UniverseContent> array = new ArrayList<>();
            // One UniverseContent per stored universe, in database order, carrying its ID,
            // marketing name and root ID.
            for(UniverseData.Universe universe: universeList) array.add(new UniverseContent(universe.getUniverseID(), universe.getUniverseMarketingname(), universe.getRootID()));
            ApplicationContent.getInstance().setUniverseContentArrayList(array);
            // Starts the rebuilt stack manager on the last known universe, or on the main one.
            String universeID = getLastUniverse();
            AppController.setUniversalsStackManager(new UniversalsStackManager(array, universeID));
        }
    }

    /**
     * Returns the fallback stack manager's universe ID when that manager exists and its ID is
     * non-null and non-empty. Otherwise it returns the main universe ID: a fallback ID of "" falls
     * back to getMainUniverseId().
     */
    private String getLastUniverse() {
        return ApplicationContent.getInstance().getFallbackStackManager()  != null
                && ApplicationContent.getInstance().getFallbackStackManager().getUNIVERSE_ID() != null
                && !ApplicationContent.getInstance().getFallbackStackManager().getUNIVERSE_ID().isEmpty() ?
                ApplicationContent.getInstance().getFallbackStackManager().getUNIVERSE_ID() : ContentHelperUtils.getMainUniverseId();
    }

    /**
     * Shared by onCreate and by the relaunch path in onResume. Language is set before
     * setContentView so that the layout inflates with the chosen locale. Receivers are created
     * before onResume registers them, and services are started before onResume binds them.
     */
    private void callOnCreateActions() {
        if(Utils.isTablet(this)) {
            // Tablets are locked to landscape before the layout is chosen.
            Utils.lockOrientationLandscape(this);
        }
        Utils.setWidth(this);
        // Only creates the receiver objects; registration happens in
        // setUpFiltersAndRegisterReceivers on each resume.
        initReceivers();
        setLanguageByFlavore();
        // Reads back the value just written by setLanguageByFlavore; "en" is used only if nothing
        // is stored.
        String mLang = this.getSharedPreferences("userPreference", Context.MODE_PRIVATE).getString("user_language_prefrence", "en");
        Utils.setLanguage(mLang, MainActivity.this);
        // The layout resource comes from SharedVodLayoutManager. Which root view it contains
        // (mobile, large or large_land) later drives the orientation logic.
        setContentView(SharedVodLayoutManager.getLayoutForClass(SharedVodLayoutManager.CLASS_LAYOUT_ID_MAIN_ACTIVITY));
        initServices();
        loginManager = AppController.getLoginManager();
        GeneralUtils.getInstance().init(this);
        recyclerViewsStateManager = RecyclerViewsStateManager.getInstance();
        // Whatever universe the stack manager held, the screen starts on the main universe.
        AppController.getUniversalsStackManager().setUNIVERSE_ID(ContentHelperUtils.getMainUniverseId());

        if (!AppController.isOfflineMode()) {
            // Besides orientation, this also runs initUiElements and commits the landing fragment
            // for the current universe, through initLandingFragmentViewByUniverseID.
            setScreenOrientationByDeviceType();
            initUiElements();
            setUpUiElements();
            setVersionCodeDrawerMenu();
            scheduleFetchRootDataAlarm();
            setPostLoginActionsManagerListener();
            setPlayingManagerListener();
            // Stores the current universes, filtered side menu, translations and parameters, so a
            // later offline start can rebuild from the database.
            saveOfflineData();
            // Downloads resume on start only when the download manager reports that the current
            // network restrictions allow it.
            if (AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(this, true)) {
                AppController.getDownload2GoManager().resumeDownloadOnStartApp();
            }
        } else {
            // In offline mode the "show_no_connection" extra is captured here and consumed once by
            // the next onResume.
            showNoConnectionDialog = getIntent().getBooleanExtra("show_no_connection", false);
            initUiElements();
            setUpUiElements();
            // Offline, the universes frame is hidden and the no-data text is shown in its place.
            showDataNotAvailableMessage(true);
        }
    }

    private boolean hasAllPermissions() {

        // Only the phone-state permissions decide whether the activity sets itself up; storage
        // permission is requested separately, in checkStoragePermissions.
        return Utils.checkPhoneStatePermissions(this);

    }

    /**
     * The flag is set before leaving, so that when the user comes back to this instance, onResume
     * rebuilds it with callOnCreateActions. FLAG_ACTIVITY_CLEAR_TOP removes activities above an
     * existing splash instance.
     */
    private void relaunchApp() {
        isBackFromRelaunch = true;
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Switches between the content frame and the offline text view. The text is set from the
     * translation key on every call, whether shown or hidden.
     */
    public void showDataNotAvailableMessage(boolean shouldShow) {
        FrameLayout universesFrame = (FrameLayout) findViewById(R.id.next_tv_activity_frame_layout);
        TextView offlineDataMessageTv = (TextView) findViewById(R.id.next_tv_activity_offline_message_tv);
        offlineDataMessageTv.setText(ContentHelperUtils.getTranslationByKey("D2GO_NoInternetConnection_MainScreen_NoDataTitle"));
        if (shouldShow) {
            universesFrame.setVisibility(View.GONE);
            offlineDataMessageTv.setVisibility(View.VISIBLE);
        } else {
            universesFrame.setVisibility(View.VISIBLE);
            offlineDataMessageTv.setVisibility(View.GONE);
        }
    }

    /**
     * Set from the launch intent in offline mode and cleared the first time onResume reads it, so
     * the error shows once per launch.
     */
    private boolean showNoConnectionDialog = false;

    /**
     * Each call writes four sets of data. The side menu saved is the list filtered for the current
     * login state by initDrawerMenuList, not the full menu.
     */
    private void saveOfflineData() {
        DBOfflineDataManager dBOfflineDataManager = new DBOfflineDataManager();
        dBOfflineDataManager.insertUniversArray(OfflineJsonHandler.createUniverseArrayJSONObject(ApplicationContent.getInstance().getUniversesArray()));
        dBOfflineDataManager.insertSideMenuArray(OfflineJsonHandler.createSideMenuArrayJSONObject(initDrawerMenuList()));
        dBOfflineDataManager.insertTranslationsArray(GeneralDeclaration.getInstance().getTranslationsObject());
        dBOfflineDataManager.insertGDParametersArray(GeneralDeclaration.getInstance().getGdParametersObject());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Order matters: instance and the error manager's context are set before services bind and
        // receivers register, because their callbacks use this activity. onPause reverses the
        // binding and registration.
        super.onResume();
        if(hasAllPermissions()) {
            // Runs only once after relaunchApp, because the flag is cleared first.
            if (isBackFromRelaunch) {
                isBackFromRelaunch = false;
                callOnCreateActions();
            }
            MainActivity.instance = this;
            AppController.getLoginManager().setloginManagerCallbacks(this);
            ErrorManager errorManager = ErrorManager.getInstance();
            errorManager.setContext(this);
            errorManager.setErrorManagerListener(this);
            bindServices();
            setUpFiltersAndRegisterReceivers();
            AppController.activityResumed();
            setUpSideMenuAdapter();
            // Replays a pending bottom bar click or fragment start before playback recovery, so
            // recoverLastPlayingAssetIfNeeded sees the final universe.
            handleLastActivityNavigationBarClickIfNeeded();
            recoverLastPlayingAssetIfNeeded();
            // The adapter is redrawn on every resume, so changes made while paused (login state,
            // selection) appear on the bar.
            if (optionsBarAdapter != null) {
                optionsBarAdapter.notifyDataSetChanged();
            }
            if(showNoConnectionDialog) {
                showNoConnectionDialog = false;
                // Shown at most once, since the flag is cleared on the line before.
                showErrorIfCurrentFragmentIsNotDownloads();
            }
            validateBackFromSettings();
        } else {
            // Without the permissions nothing is bound or registered; the app restarts at the
            // splash screen.
            relaunchApp();
        }
    }

    // On back from settings
    private void validateBackFromSettings() {
        // The settings flag is cleared only once a connection exists, so returning from settings
        // still offline keeps it set for the next resume. A logged-in user then leaves offline
        // mode.
        if (AppController.isInSettings()) {
            if(AppController.getNetworkType() != PhoneStateBroadcastReceiver.NOT_CONNECTED) {
                AppController.setInSettings(false);
                if(AppController.getIsLoggedIn()) handleBackFromOfflineMode(true);
            }
        }
        fixScreenOrientationByDeviceType();
    }

    /**
     * Orientation is left alone during playback. The mobile layout is forced back to portrait when
     * the current orientation is landscape. The large layout gets sensor
     * landscape, and large_land is left as is.
     */
    private void fixScreenOrientationByDeviceType() {
        // Nothing happens when getPlayingManager() returns null.
        if(AppController.getPlayingManager() != null && !AppController.getPlayingManager().isCurrentlyPlaying()) {
            if(findViewById(R.id.next_tv_activity_mobile) != null){
                if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else if (findViewById(R.id.next_tv_activity_large) != null){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            else if(findViewById(R.id.next_tv_activity_large_land) != null) {
            }
        }
    }

    // Replays a pending bottom bar click or fragment start
    private void handleLastActivityNavigationBarClickIfNeeded() {
        // A pending universe ID takes precedence over a pending fragment start. Each is cleared
        // right after use, so a replay happens once.
        if (!AppController.isOfflineMode()) {
            if(AppController.getUniversalsStackManager().getTempUniverseID() != null) {
                loadUniverseWithUniverseId(AppController.getUniversalsStackManager().getTempUniverseID());
                AppController.getUniversalsStackManager().setTempUniverseID(null);
            } else if(AppController.getUniversalsStackManager().getTempBaseObjectForStartFragmentByContextId() != null) {
                BaseObject bo = AppController.getUniversalsStackManager().getTempBaseObjectForStartFragmentByContextId();
                // Only Node and Editorial are replayed; any other BaseObject type is still cleared
                // without being shown.
                if(bo instanceof Node) startFragmentByContextId((Node) bo, false);
                else if(bo instanceof Editorial)startMovieFragmentWithEditorial((Editorial) bo);
                AppController.getUniversalsStackManager().setTempBaseObjectForStartFragmentByContextId(null);
            }
        } else {
            // Offline, the current universe's top stack item is checked; if it is the "video"
            // screen, one back step leaves it before switching universes.
            StackItem lastStackItem = AppController.getUniversalsStackManager().getUniverseLastStackItem
                    (AppController.getUniversalsStackManager().getUNIVERSE_ID(), false);
            // When offline, leave the video screen by going back.
            if(lastStackItem != null && lastStackItem.getAbsoluteTag().equals("video")){
                onBackPressed();
            }
            // For every flavor except the one named here, offline mode forces the downloads
            // universe: the ID is set, highlighted on the bar, and then clicked.
            if(!AppController.getFlavoreName().equals("tricom")) {
                AppController.getUniversalsStackManager().setUNIVERSE_ID(String.valueOf(UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID));
                setSelectedItemOnOpionsBarMenu(String.valueOf(UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID));
                loadUniverseWithUniverseId(String.valueOf(UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID));

            }
        }
    }

    /**
     * Resumes playback only when the current universe is not favorites, its top stack item holds a
     * VodVideoFragment, and this instance has an editorialToPlay set.
     */
    private void recoverLastPlayingAssetIfNeeded() {
        if(AppController.getUniversalsStackManager().getUNIVERSE_ID() != null) {
            if(AppController.getUniversalsStackManager() != null
                    && !AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(UIConstants.FAVORITES_UNIVERSE_ID))) {
                StackItem lastStackItem = AppController.getUniversalsStackManager().getUniverseLastStackItem
                        (AppController.getUniversalsStackManager().getUNIVERSE_ID(), false);
                if (lastStackItem != null && lastStackItem.getFragment() instanceof VodVideoFragment) {
                    if (editorialToPlay != null) {
                        AppController.getPlayingManager().resumeContentWithParams();
                    }
                }
            }
        }

    }

    @Override
    protected void onPause() {
        // Mirrors onResume: bindings, started services and local receivers are released only if
        // they were set up, which also required the permissions.
        if(hasAllPermissions()) {
            unbindServices();
            // stopSelf is called on the service instances captured from the bindings or
            // ServicesManager; each is skipped once its connection reported a disconnect.
            stopServices();
            unregisterReceivers();
        }
        super.onPause();
        // Called after super.onPause, while onResume calls activityResumed after its setup, so the
        // app-wide state brackets this activity's visible period.
        AppController.activityPaused();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // RTL layouts get their own menu because the toggle's hamburger indicator is turned off
        // for them in setUpUiElements.
        if (AppController.isRTL()) {
            getMenuInflater().inflate(R.menu.menu_right, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In RTL the drawer opens from the right through the custom menu item; in LTR it opens
        // from the left through the home button. Returning false lets the framework continue its
        // normal handling of the item.
        if (AppController.isRTL()) {
            if (item != null && item.getItemId() == R.id.menu_icon_right) {
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                }
            }
        } else {
            if (item != null &&  item.getItemId()== android.R.id.home) {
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
    public void onBackPressed() {
        // The airplane-mode error is shown first; back handling then continues as usual.
        if(isOnAirPlaneMode) {
            showErrorIfCurrentFragmentIsNotDownloads();
        }
        // An open drawer on either side only closes; no screen changes on that press.
        if (drawer.isDrawerOpen(GravityCompat.START) || drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);

        } else {
            // The stack manager pops the current universe's stack and returns the item to show, or
            // null once the universe is at its root.
            StackItem item = AppController.getUniversalsStackManager().onBackPressed(AppController.getUniversalsStackManager().getUNIVERSE_ID());
            if (item != null) {
                if (onActivityBackPressedListener != null) onActivityBackPressedListener.onActivityBackPressed();
                // The tag is updated before the replace, so data that arrives afterwards through
                // onDataLoaded is routed to the restored screen.
                setCurrentVisiableFragmentTag(item.getAbsoluteTag());
                FragmentTransaction backTransaction = getSupportFragmentManager().beginTransaction();
                // Fade animations play when entering and leaving; the pop animations are 0, i.e.
                // none.
                backTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
                backTransaction.replace(R.id.next_tv_activity_frame_layout, item.getFragment()).addToBackStack(item.getAbsoluteTag()).commit();
                if(!item.getAbsoluteTag().equals("movie"))hideBackButton();
            } else {
                // At the root, while the linear fragment's current tag is "shows_listings", the
                // default back behavior runs instead of the two-step exit.
                if (linearFragment != null && linearFragment.getCurrentFragmentTag().equals("shows_listings")) {
                    super.onBackPressed();
                }
                else {
                    // First press: a toast, and the flag. Second press: finish and end the
                    // process. Any navigation in between resets the flag.
                    if (!closingWarningShowed) {
                        Toast.makeText(this, ContentHelperUtils.getTranslationByKey("Backpress_toast"), Toast.LENGTH_LONG).show();
                        closingWarningShowed = true;
                    } else {
                        finish();
                        System.exit(0);
                    }
                }
            }
        }
    }

    @Override
    public void renewSession() {
        // Session state is only queried for a logged-in user; otherwise the call does nothing.
        if(AppController.getIsLoggedIn()) AppController.getSessionManager().getSessionState(true);
    }

    @Override
    public void onOptionsBarItemClick(String universeId) {
        hideBackButton();
        AppController.getUniversalsStackManager().setUNIVERSE_ID(universeId);
        toggleLinearMenuButton(true);
        // The EPG icon view exists only for this flavor, so it is touched only after this check.
        if (AppController.getFlavoreName().equals("next")) toggleEpgLinearMenu(true);
        closingWarningShowed = false;
        if (AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(UIConstants.FAVORITES_UNIVERSE_ID))) {
            if(linearFragment != null) linearFragment.setCurrentFragmentTag("");
            showFavorites(true);
            // During silent login, fetching favorites is queued to run on login success and a
            // progress dialog covers the wait. A user who is not logged in gets the login dialog
            // over the favorites screen.
            if (loginManager != null && loginManager.isInSilentLoginMode()) {
                Utils.showProgressDialog(this);
                PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(
                        PostLoginActionsManager.ACTION_TO_EXECUTE.FETCH_FAVORITES, true, this);
            } else if (!AppController.getIsLoggedIn()) {
                showFirstStepLogin();
            }
        } else if (AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID))) {
            showDownload2GoFragment();
        } else if (AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(UIConstants.LINEAR_UNIVERSE_ID))) {
            // The linear universe is ignored in offline mode: the screen stays as it was, and the
            // offline message is shown below.
            if(!AppController.isOfflineMode()) {
                setupBeforeMovingToLinearUniverse();
                showLinearFragment("");
                // Hides the filter icon again after showLinearFragment.
                toggleLinearMenuButton(true);
                if (AppController.getFlavoreName().equals("next")) toggleEpgLinearMenu(false);
            }

        } else {
            // Assumes every other universe has a stack item; getUniverseLastStackItem is called
            // with false, so no refresh file is deleted.
            StackItem lastStackItem = AppController.getUniversalsStackManager().getUniverseLastStackItem(universeId, false);
            // Kept so that invalidateView can refresh it later.
            if(lastStackItem.getFragment() instanceof  UniverseGenericFragment) universeGenericFragment = (UniverseGenericFragment ) lastStackItem.getFragment();
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
            transaction.replace(R.id.next_tv_activity_frame_layout, lastStackItem.getFragment());
            transaction.addToBackStack(lastStackItem.getFragmentTag());
            // commitAllowingStateLoss lets this run even after the activity state has been saved,
            // at the cost of losing the transaction if the activity is restored.
            transaction.commitAllowingStateLoss();
            if(linearFragment != null) linearFragment.setCurrentFragmentTag("");
            if(lastStackItem.getAbsoluteTag().equals("movie")) showBackButton();
        }
        // Offline, every universe except downloads shows the no-data text; otherwise the content
        // frame is made visible again.
        if(AppController.isOfflineMode() && !AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID))) showDataNotAvailableMessage(true);
        else showDataNotAvailableMessage(false);
    }

    /**
     * Clears the linear top menu's selection and restores the channel list from its temp copy.
     * Only the first universe whose ID equals the btv universe ID from the general declaration is
     * updated.
     */
    private void setupBeforeMovingToLinearUniverse() {
        if (linearScreensTopMenu != null)
            linearScreensTopMenu.getNavigationMenuAdapter().restSelected();
        for (UniverseContent universeContent : ApplicationContent.getInstance().getUniverseContentArrayList()) {
            if (universeContent.getUniverseId().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId())) {
                universeContent.setChannels(universeContent.getTempChannels());
                break;
            }

        }
    }

    /**
     * Registered on LocalBroadcastManager, so only broadcasts sent in this process reach these
     * receivers. Each filter accepts two actions, and unregisterReceivers in onPause removes the
     * same three receivers.
     */
    private void setUpFiltersAndRegisterReceivers() {

        IntentFilter filterToLaunchApp = new IntentFilter("com.example.administrator.fetchdatatest.broadcast");
        filterToLaunchApp.addAction("com.example.administrator.fetchdatatest.action_to_execute");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, filterToLaunchApp);

        IntentFilter filtermeta = new IntentFilter("com.example.administrator.fetchdatatest.broadcast_meta_data");
        filtermeta.addAction("com.example.administrator.fetchdatatest.action_to_execute_meta_data");
        LocalBroadcastManager.getInstance(this).registerReceiver(metaDataReceiver, filtermeta);

        IntentFilter filterPlaying = new IntentFilter("com.example.administrator.fetchdatatest.broadcast_playing");
        filterPlaying.addAction("com.example.administrator.fetchdatatest.action_to_execute_playing");
        // The playing receiver belongs to PlayingManager, so the same object has to be fetched
        // again when unregistering.
        LocalBroadcastManager.getInstance(this).registerReceiver(AppController.getPlayingManager().getPlayingReceiver(), filterPlaying);
    }

    /**
     * These flags are set when a bind request succeeds and cleared on unbind. unbindService is called
     * only while a flag is set, because unbinding a connection that is not bound throws
     * IllegalArgumentException.
     */
    private boolean mBoundLaunchAndLogin = false;
    private boolean mBoundMetaData = false;
    private boolean mBoundPlaying = false;

    /**
     * bindService returns true when the bind request was accepted; the service object and binder
     * arrive later, in each connection's onServiceConnected. BIND_AUTO_CREATE creates a service
     * that is not already running.
     */
    private void bindServices() {

        mBoundLaunchAndLogin = bindService(new Intent(getApplicationContext(), LaunchAndLoginService.class), launchAndLoginServiceServiceConnection, BIND_AUTO_CREATE);
        mBoundMetaData = bindService(new Intent(getApplicationContext(), MetaDataService.class), metaDataServiceConnection, BIND_AUTO_CREATE);
        mBoundPlaying = bindService(new Intent(getApplicationContext(), PlayingService.class), playingServiceConnection, BIND_AUTO_CREATE);

    }

    private void unregisterReceivers() {

        // Removes the same three receivers that setUpFiltersAndRegisterReceivers registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(metaDataReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(AppController.getPlayingManager().getPlayingReceiver());

    }

    private void stopServices() {

        if (launchAndLoginService != null) launchAndLoginService.stopSelf();
        if (metaDataService != null) metaDataService.stopSelf();
        if (playingService != null) playingService.stopSelf();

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

    /**
     * The listeners are set here once; the receivers forward broadcasts to upDateUi and
     * onDataLoaded.
     */
    private void initReceivers() {

        this.myReceiver = new LoginReceiver();
        this.myReceiver.setListener(this);

        this.metaDataReceiver = new MetaDataReceiver();
        this.metaDataReceiver.setListener(this);

    }

    /**
     * Only these two services are started. PlayingService runs only through the binding made in
     * onResume. Started services keep running until stopSelf, which stopServices and onDestroy
     * call.
     */
    private void initServices() {

        // These references may be replaced later when the matching binding connects.
        this.launchAndLoginService = ServicesManager.getLaunchAndLoginService();
        startService(new Intent(this, LaunchAndLoginService.class));
        this.metaDataService = ServicesManager.getMetaDataService();
        startService(new Intent(this, MetaDataService.class));

    }

    private LaunchAndLoginService launchAndLoginService = null;
    private MetaDataService metaDataService = null;
    private PlayingService playingService = null;

    /**
     * The same IBinder is cast twice, once to reach the service object and once to the data
     * interface, so the service's binder must implement both. If loginManager is still null when
     * the connection arrives, the binder is not handed over.
     */
    private final ServiceConnection launchAndLoginServiceServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {

            LaunchAndLoginService.LocalBinder binder = (LaunchAndLoginService.LocalBinder) iBinder;

            launchAndLoginService = binder.getService();

            mBoundLaunchAndLogin = true;

            launchAndLoginInterface = (LaunchAndLoginService.IFetchDataService) iBinder;

            if(loginManager != null) {
                loginManager.setServiceBinder(launchAndLoginInterface);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

            // Only the service reference is cleared. The bound flag and the interface keep their
            // values until unbindServices runs.
            launchAndLoginService = null;

        }

    };

    private final ServiceConnection metaDataServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {

            MetaDataService.LocalBinder binder = (MetaDataService.LocalBinder) iBinder;

            metaDataService = binder.getService();

            mBoundMetaData = true;

            metaDataServiceInterface = (MetaDataService.IFetchMetaDataService) iBinder;

            // One metadata binder serves both the metadata manager and the favorites manager, so
            // favorites requests go through MetaDataService.
            if(AppController.getMetaDataManager() != null) {
                AppController.getMetaDataManager().setServiceBinder(metaDataServiceInterface);
            }
            if(AppController.getFavoritesManager() != null) {
                AppController.getFavoritesManager().setServiceBinder(metaDataServiceInterface);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

            metaDataService = null;

        }

    };

    /**
     * Gives PlayingManager the binder it uses for playback requests; the reply comes back through
     * the playing receiver registered in onResume.
     */
    private final ServiceConnection playingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {

            PlayingService.LocalBinder binder = (PlayingService.LocalBinder) iBinder;

            playingService = binder.getService();

            mBoundPlaying = true;

            playingServiceInterface = (PlayingService.IFetchPlayingDataService) iBinder;

            if(AppController.getPlayingManager() != null) {
                AppController.getPlayingManager().setServiceBinder(playingServiceInterface);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

            playingService = null;

        }

    };

    /**
     * The toggle ties the toolbar to the drawer; syncState draws the indicator for the drawer's
     * current state. In RTL the indicator is turned off, and the right-side menu item opens the
     * drawer instead.
     */
    private void setUpUiElements() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        if (AppController.isRTL()) {
            toggle.setDrawerIndicatorEnabled(false);
        }

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Favorites results are delivered to this activity.
        AppController.getFavoritesManager().setFavoritesManagerListener(this);
        activityContentContainer = (FrameLayout) findViewById(R.id.next_tv_activity_frame_layout);

        setUpLinearMenuIconTextUi();

        backButton = (ImageView) findViewById(R.id.next_tv_activity_back_image_view);
        // The back button runs the same logic as the system back key and then hides itself.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                backButton.setVisibility(View.GONE);
            }
        });
        // The search button is only set up when search is on, so inside this block its visibility
        // always ends as VISIBLE.
        if(AppController.shouldShowSearch) {
            searchButton = (ImageView) findViewById(R.id.next_tv_activity_search_image_view);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppController.getUniversalsStackManager().getSearchFragment().show(getSupportFragmentManager(), "SearchFragment");
                }
            });
            searchButton.setVisibility(AppController.shouldShowSearch ? View.VISIBLE : View.INVISIBLE);
        }

    }

    /**
     * Skipped entirely for one flavor, which leaves both icon fields null. The filter icon's image
     * depends on the flavor; the EPG icon and the text labels are set up only for the flavor
     * checked inside.
     */
    private void setUpLinearMenuIconTextUi() {
        if (!AppController.getFlavoreName().equals("play")) {
            linearMenuFilterTopBarIconView = (TopBarIconView) findViewById(R.id.next_tv_activity_linear_menu_filter_top_bar_icon);
            if (AppController.getFlavoreName().equals("next")) {
                linearMenuFilterTopBarIconView.setImageBackground(R.drawable.filter_icon_next);
            } else {
                linearMenuFilterTopBarIconView.setImageBackground(R.drawable.ic_apps_white_24dp);

            }
            linearMenuFilterTopBarIconView.setTopBarIconViewOnClickListener(this);
            if (AppController.getFlavoreName().equals("next")) {
                linearMenuFilterTopBarIconView.setTextToTextView(ContentHelperUtils.getTranslationByKey("filter"));
                linearMenuEpgTopBarIconView = (TopBarIconView) findViewById(R.id.next_tv_activity_linear_menu_epg_top_bar_icon);
                linearMenuEpgTopBarIconView.setImageBackground(R.drawable.epg_icon);
                linearMenuEpgTopBarIconView.setTextToTextView(ContentHelperUtils.getTranslationByKey("epg"));
                linearMenuEpgTopBarIconView.setTopBarIconViewOnClickListener(this);
            }
        }
    }

    /**
     * The EPG icon opens the linear navigation screen "shows_listings" through the linear
     * navigation manager's callback; the filter icon opens or closes the linear top menu.
     */
    @Override
    public void onTopBarIconClick(View view) {

        switch (view.getId()) {
            case R.id.next_tv_activity_linear_menu_epg_top_bar_icon:
                AppController.getLinearNavigationManager().getCallBack().onLinearNavigationScreenClicked("shows_listings");
                break;
            case R.id.next_tv_activity_linear_menu_filter_top_bar_icon:
                toggleLinearMenu();
                break;
            default:
                break;


        }

    }

    public FrameLayout getContentContainerLayout() {
        return activityContentContainer;
    }

    /**
     * Shows the app's versionName in the drawer; non-release builds get a "DEBUG: " prefix.
     */
    private void setVersionCodeDrawerMenu() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView versionCodeTv = (TextView) findViewById(R.id.next_tv_activity_version_code_tv);
        if(!AppController.isRelease()) {
            versionCodeTv.setText("DEBUG: " + info.versionName);
        }
        else versionCodeTv.setText(info.versionName);

    }

    private void scheduleFetchRootDataAlarm() {

        // Skipped when the metadata manager is null, so no periodic root-data fetch is scheduled
        // then.
        if(AppController.getMetaDataManager() != null) AppController.getMetaDataManager().scheduleFetchRootDataAlarm(this);

    }

    private void setPostLoginActionsManagerListener() {

        // Queued play actions replayed after login come back through onPlayClick, so they go
        // through the same login and entitlement checks as a direct tap.
        PostLoginActionsManager.getInstance().setCallBacks(new PostLoginActionsManager.PostLoginActionsManagerCallBacks() {
            @Override
            public void onPlayClick(Editorial editorialToPlay, ArrayList<Editorial> editorialListToPlay) {

                MainActivity.this.onPlayClick(editorialToPlay, editorialListToPlay);

            }

        });

    }

    private void setPlayingManagerListener() {

        // When the player moves to the next chapter, the stored play targets are updated so later
        // recovery and video fragment lookups use the new chapter.
        AppController.getPlayingManager().setPlayingManagerMainActivityListener(new PlayingManager.PlayingManagerMainActivityListener() {
            @Override
            public void onNextChapterClicked(Editorial editorialToPlay, ArrayList<Editorial> editorialListToPlay) {

                MainActivity.this.editorialToPlay = editorialToPlay;
                MainActivity.this.editorialListToPlay = editorialListToPlay;

            }

        });
    }

    private void initUiElements() {
        bottomNavigationRecycler = (RecyclerView) findViewById(R.id.next_tv_activity_bottom_navigation_recycler_view);
        if(AppController.getFlavoreName().equals("tricom")) {
            if(Utils.isTablet(this)) {
                // On tablets of this flavor the bar height is 8% of screen height, truncated: a
                // height of 1200 px gives (int)(1200 * .08) = 96 px.
                int bottomBarHeight = (int) (Utils.getHeight(this) * .08);
                bottomNavigationRecycler.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,bottomBarHeight));
            }
        }
        setBottomNavigationBarAdapter();
        navigation_drawer_recycler_view = (RecyclerView) findViewById(R.id.navigation_drawer_recycler_view);
        navigation_drawer_recycler_view.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        navigation_drawer_recycler_view.setLayoutManager(llm);
        navigationDrawerProgressBar = (ProgressBar) findViewById(R.id.navigation_drawer_progress_bar);
        // The menu is refreshed from the general declaration only when its data and menu objects
        // are present; otherwise the list already held by ApplicationContent is kept.
        if (GeneralDeclaration.getInstance().getData() != null && GeneralDeclaration.getInstance().getData().getMenuObjects() != null) {
            ApplicationContent.getInstance().setMenuObjects(GeneralDeclaration.getInstance().getData().getMenuObjects());
        }
        setUpSideMenuAdapter();
        socialMediaFaceBookButton = (ImageButton) findViewById(R.id.next_tv_activity_social_facebook_button);
        socialMediaYoutubeButton = (ImageButton) findViewById(R.id.next_tv_activity_social_youtube_button);
        socialMediaFaceBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null URL is skipped, but the drawer closes in both cases.
                if (GeneralDeclaration.getInstance().getData().getGdParameters().getFacebookURL() != null) {
                    openFromWebView(GeneralDeclaration.getInstance().getData().getGdParameters().getFacebookURL());
                }
                drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
            }
        });
        socialMediaYoutubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GeneralDeclaration.getInstance().getData().getGdParameters().getYouTubeURL() != null) {
                    openFromWebView(GeneralDeclaration.getInstance().getData().getGdParameters().getYouTubeURL());
                }
                drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
            }
        });
        logoImageView = (ImageView) findViewById(R.id.next_tv_activity_logo_image_view);
        // The logo returns to the main universe: the ID is set at once, and the matching bar item
        // is clicked 100 ms later.
        logoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.getUniversalsStackManager().setUNIVERSE_ID(ContentHelperUtils.getMainUniverseId());
                setPrimaryUniverseIconSelected(ContentHelperUtils.getMainUniverseId());
            }
        });
        categoryTextView = (TextView) findViewById(R.id.next_tv_activity_category_name_tv);

    }

    /**
     * The URL is handed to whatever app handles ACTION_VIEW. Null or empty paths do nothing, and
     * the pending external URL is cleared only when one is actually opened.
     */
    private void openFromWebView(String path) {
        if(path != null && !path.isEmpty()) {
            Uri adress = Uri.parse(path);
            Intent browseIntent = new Intent(Intent.ACTION_VIEW, adress);
            startActivity(browseIntent);
            AppController.getDeepLinkManager().clearExternalUrl();
        }
    }

    /**
     * Creates a new adapter on every call and replaces the static reference;
     * handleBackFromOfflineMode relies on this to rebuild the bar for the restored universes.
     */
    private void setBottomNavigationBarAdapter() {
        bottomNavigationRecycler.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bottomNavigationRecycler.setLayoutManager(mLayoutManager);
        optionsBarAdapter = new OptionsBarAdapter(this, this);
        bottomNavigationRecycler.setAdapter(optionsBarAdapter);
    }

    /**
     * Shows the current universe's top stack item. It uses a plain commit, unlike the bar click
     * path, which allows state loss.
     */
    private void initLandingFragmentViewByUniverseID() {

        StackItem lastStackItem = AppController.getUniversalsStackManager().getUniverseLastStackItem(AppController.getUniversalsStackManager().getUNIVERSE_ID(), false);
        if(lastStackItem.getFragment() instanceof  UniverseGenericFragment) universeGenericFragment = (UniverseGenericFragment ) lastStackItem.getFragment();
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
        transaction.replace(R.id.next_tv_activity_frame_layout, lastStackItem.getFragment());
        transaction.addToBackStack(lastStackItem.getFragmentTag());
        transaction.commit();

    }

    private ArrayList<SideMenuObject> initDrawerMenuList() {
        ArrayList<SideMenuObject> sideMenuObjectArrayList = new ArrayList<>();
        // Logged-in users, or the download dev flag, see items of user type "1" or "3"; anonymous
        // users see "2" or "3". Type "3" appears in both lists.
        if (AppController.getIsLoggedIn() || AppController.isIsDownload2GoDev()) {
            for (SideMenuObject sideMenuObject : ApplicationContent.getInstance().getMenuObjects()) {
                if (sideMenuObject.getUser_type().equals("1") || sideMenuObject.getUser_type().equals("3")) {
                    sideMenuObjectArrayList.add(sideMenuObject);
                }
            }
        } else {
            for (SideMenuObject sideMenuObject : ApplicationContent.getInstance().getMenuObjects()) {
                if (sideMenuObject.getUser_type().equals("2") || sideMenuObject.getUser_type().equals("3")) {
                    sideMenuObjectArrayList.add(sideMenuObject);
                }
            }
        }
        // Sorts by order_num as integers, ascending: "2" comes before "10", which a string
        // comparison would reverse. A non-numeric order_num throws NumberFormatException out of
        // the sort.
        Collections.sort(sideMenuObjectArrayList, new Comparator<SideMenuObject>() {
            public int compare(SideMenuObject s1, SideMenuObject s2) {
                if (Integer.valueOf(s1.getOrder_num()).equals(Integer.valueOf(s2.getOrder_num()))) {
                    return 0;
                } else if (Integer.valueOf(s1.getOrder_num()) < Integer.valueOf(s2.getOrder_num())) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        return sideMenuObjectArrayList;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Only closes the drawer; drawer items themselves are handled by
        // onNevigationDrawerItemClicked from the drawer adapter.
        item.getItemId();
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
        return true;
    }

    /**
     * Picks a screen from the node's context ID. The progress dialog shown here is dismissed by
     * setLoadedDataToFragment when data arrives, or at once for an unmapped layout type. The
     * editorials grid ignores deleteRefreshFile and always passes false.
     */
    public void startFragmentByContextId(Node node, boolean deleteRefreshFile) {
        closingWarningShowed = false;
        Utils.showProgressDialog(getApplicationContext());
        Constants.LayoutType layoutType = ContentHelperUtils.convertContextIdToLayoutType(node.getContextId());
        switch (layoutType) {
            case Carousel:
                startCarouselsFragment(node, deleteRefreshFile);
                break;
            case editorialsGrid:
                startMoviesGridFragment(node);
                break;
            case nodeGrid:
                startSeriesGridFragment(node, deleteRefreshFile);
                break;
            case assetsGrid:
                startAssetsGridFragment(node, deleteRefreshFile);
                break;
            case seasons:
                startSeriesFragment(node, deleteRefreshFile);
                break;
            default:
                Utils.dismissProgressDialog();
                break;
        }
    }

    /**
     * Same pattern as the other start methods: set the current tag first, so the coming
     * onDataLoaded routes here; ask the stack manager for the fragment under that tag; then
     * replace the frame content. The back stack entry is named "series", not after the tag.
     */
    private void startCarouselsFragment(Node folder, boolean deleteRefreshNeededFile) {

        setCurrentVisiableFragmentTag("carousels_fragment");

        carouselsFragment = (CarouselsFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(),
                "carousels_fragment", folder, deleteRefreshNeededFile);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
        transaction.replace(R.id.next_tv_activity_frame_layout, carouselsFragment).addToBackStack("series").commit();

    }

    /**
     * Season screen for a node; loaded data is routed under the "series" tag.
     */
    private void startSeriesFragment(Node folder, boolean deleteRefreshNeededFile) {

        setCurrentVisiableFragmentTag("series");

        seriesDetailsFragment = (SeriesFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(),
                "series", folder, deleteRefreshNeededFile);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
        transaction.replace(R.id.next_tv_activity_frame_layout, seriesDetailsFragment).addToBackStack("series").commit();

    }

    /**
     * Grid of nodes; loaded data is routed under "series_grid".
     */
    private void startSeriesGridFragment(Node node, boolean deleteRefreshNeededFile) {

        setCurrentVisiableFragmentTag("series_grid");

        seriesGridFragment = (SeriesGridFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(),
                "series_grid", node, deleteRefreshNeededFile);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
        transaction.replace(R.id.next_tv_activity_frame_layout, seriesGridFragment).addToBackStack("series_grid").commit();

    }

    /**
     * Grid of editorials; the stack manager lookup always passes false, so no refresh file is
     * deleted on this path.
     */
    private void startMoviesGridFragment(Node node) {

        setCurrentVisiableFragmentTag("movies_grid");

        moviesGridFragment = (MoviesGridFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(),
                "movies_grid", node, false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
        transaction.replace(R.id.next_tv_activity_frame_layout, moviesGridFragment).addToBackStack("movies_grid").commit();

    }

    /**
     * The lookup passes false, and the node and refresh flag are then given to the fragment
     * through setData instead.
     */
    private void startAssetsGridFragment(Node folder, boolean deleteRefreshNeededFile) {

        setCurrentVisiableFragmentTag("assets_grid");

        assetsFragment = (AssetsFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(),
                "assets_grid", folder, false);
        assetsFragment.setData(folder, deleteRefreshNeededFile);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
        transaction.replace(R.id.next_tv_activity_frame_layout, assetsFragment).addToBackStack("assets_grid").commit();

    }

    /**
     * Built fresh on every call, without going through the stack manager.
     */
    private void startNotificationsAndRemindersFragment() {

        setCurrentVisiableFragmentTag("notifications_and_reminders_fragment");

        remaindersSettingsFragment = new NotificationsAndRemaindersSettingsFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
        transaction.replace(R.id.next_tv_activity_frame_layout, remaindersSettingsFragment).addToBackStack("notifications_and_reminders_fragment").commit();

    }

    /**
     * Looks up the video fragment for the current universe and editorialToPlay, then removes it
     * from the frame.
     */
    public void hideVideoFragment() {
        VodVideoFragment fragment = (VodVideoFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(),
                "video", editorialToPlay, false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
        transaction.remove(fragment);
        transaction.commit();
    }

    /**
     * show() acts only on a fragment that is hidden; the entry is added to the back stack as
     * "video".
     */
    public void showVideoFragment() {
        VodVideoFragment fragment = (VodVideoFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(),
                "video", editorialToPlay, false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
        transaction.show(fragment);
        transaction.addToBackStack("video");
        transaction.commit();
    }

    @Override
    public void onItemCloseClicked() {
        onBackPressed();
    }

    @Override
    public void onPlayClick(Editorial editorialToPlay) {
        // Delegates with a null list, i.e. no chapter list.
        onPlayClick(editorialToPlay, null);
    }

    @Override
    public void onPlayClick(Editorial editorialToPlay, ArrayList<Editorial> editorialListToPlay) {
        // Playback starts at once only when a login manager exists and is not in silent login.
        // Otherwise a progress dialog shows, and PLAY_EDITORIAL is queued; upDateUi runs it after
        // the login-related broadcast.
        if (loginManager != null && !loginManager.isInSilentLoginMode()) {
            startVodFlow(editorialToPlay, editorialListToPlay);
        } else {
            Utils.showProgressDialog(this);
            PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(
                    PostLoginActionsManager.ACTION_TO_EXECUTE.PLAY_EDITORIAL, editorialToPlay, editorialListToPlay);
        }
    }

    private void startVodFlow(Editorial editorial, ArrayList<Editorial> list) {
        // With no products on the user, content is reported locked without checking entitlement.
        if(UserLoginData.getUser().getProducts() != null) {
            // Entitlement compares the chosen technical's products with the user's products and
            // TVOD products.
            if (ContentHelperUtils.isContentAllowed(editorial.getChosenTechnical().getProducts(),
                    UserLoginData.getUser().getProducts(), UserLoginData.getUser().getTvodProducts())) {
                SharedPreferences pref = getSharedPreferences("shared_pref_lead", 0); // 0 - for private mode
                boolean didSubmitLeadDetails = pref.getBoolean("did_submit_lead_details", false);
                // For this flavor, an anonymous user who has not yet submitted lead details gets
                // the lead form first; everyone else continues to playback.
                if(AppController.getFlavoreName().equals("play") && !AppController.getIsLoggedIn() && !didSubmitLeadDetails) {
                    buildLeadDetailsFragment(editorial, list);
                } else {
                    continueVodFlowAfterContentIsAllowed(editorial, list);
                }
            } else {
                // A logged-in user without rights gets the locked message. An anonymous user gets
                // the login dialog, and playback is queued to run after login succeeds.
                if (AppController.getIsLoggedIn()) {
                    Utils.dismissProgressDialog();
                    ErrorManager.getInstance().showErrorDialogWithMessage(ContentHelperUtils.getTranslationByKey("play_contentlocked"));
                } else {
                    showFirstStepLogin();
                    Utils.dismissProgressDialog();
                    PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(
                            PostLoginActionsManager.ACTION_TO_EXECUTE.PLAY_EDITORIAL, editorial, list);
                }
            }
        } else {
            ErrorManager.getInstance().showErrorDialogWithMessage(ContentHelperUtils.getTranslationByKey("play_contentlocked"));
        }
    }

    private void buildLeadDetailsFragment(Editorial editorial, ArrayList<Editorial> list) {
        LeadDetailsFragment fragment = new LeadDetailsFragment();
        // Dismissing the form only clears the progress dialog. Playing continues the flow with the
        // same editorial and list. The terms callback requests the terms, whose result arrives as
        // "get_terms_of_service" in upDateUi.
        fragment.setILeadDeatilsListener(new LeadDetailsFragment.ILeadDetailsListener() {
            @Override
            public void onDismiss() {
                Utils.dismissProgressDialog();
            }

            @Override
            public void playEditorial() {
                Utils.showProgressDialog(getContext());
                continueVodFlowAfterContentIsAllowed(editorial, list);
            }

            @Override
            public void showTerms() {
                Utils.showProgressDialog(getContext());
                loginManager.serviceActionGetTermsOfService();
            }
        });
        fragment.show(getSupportFragmentManager(), fragment.getClass().getName());
    }

    private void continueVodFlowAfterContentIsAllowed(Editorial editorial, ArrayList<Editorial> list) {
        // The play targets are stored before anything else, because startPlayingFlowVod reads
        // editorialToPlay, not its parameter.
        editorialToPlay = editorial;
        this.editorialListToPlay = list;
        toggleBottomNavigationBarVisibility(false);
        toggleToolBarVisibility(false);
        String universeId;
        // The favorites universe mixes content from several universes, so playback takes the
        // editorial's own universe ID there; elsewhere it takes the current universe ID.
        if (AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(UIConstants.FAVORITES_UNIVERSE_ID)))
            universeId = editorialToPlay.getUniverseId();
        else universeId = AppController.getUniversalsStackManager().getUNIVERSE_ID();
        // When several viewing options exist, the chosen position becomes the technical index.
        // Dismissing the picker restores both bars, which were hidden above.
        if (editorial.shouldShowViewingOptions()) {
            String message = ContentHelperUtils.getTranslationByKey("choose_ViewOption");
            Utils.buildAlertForViewingOptions(getContext(), editorial, message, new ViewingOptionsAlertDialog.IViewingOptionsListener() {
                @Override
                public void viewingOptionsOnItemClick(int position) {
                    editorial.setChosenTechnicalIndex(position);
                    startPlayingFlowVod(universeId);
                }

                @Override
                public void viewingOptionsOnDismiss() {
                    Utils.dismissProgressDialog();
                    toggleBottomNavigationBarVisibility(true);
                    toggleToolBarVisibility(true);
                }
            });
        } else {
            editorial.setChosenTechnicalIndex(0);
            startPlayingFlowVod(universeId);
        }
    }

    private void startPlayingFlowVod(String universeID) {
        PlayingManager pm = AppController.getPlayingManager();
        // The video fragment is looked up under the current universe ID, while PlayingManager
        // receives universeID, which differs from it in favorites.
        VodVideoFragment fragment = (VodVideoFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(),
                "video", editorialToPlay, false);
        pm.startPlayingFlowVod(this, fragment, getSupportFragmentManager(),
                editorialToPlay, editorialListToPlay, universeID, PhotoManager.concatenateMovieImagePath(editorialToPlay));
    }

    @Override
    public void onNodeClick(Node node) {
        // The plain node click is routed with deleteRefreshFile false; promoted series clicks pass
        // true.
        onGenericAdapterGrid_NodeClick(node, false);
    }

    @Override
    public void onSeriesClick(Editorial movieToPlay, ArrayList<Editorial> orphanEditorialList) {
        onPlayClick(movieToPlay, orphanEditorialList);
    }

    public void setCurrentVisiableFragmentTag(String fragmentTag) {
        // The stack manager stores this tag; setLoadedDataToFragment and
        // setLoadedDataToFavoriteFragment read it to decide where data goes.
        AppController.getUniversalsStackManager().setCurrentFragmentTag(fragmentTag);
    }

    public void setLoadedDataToFragment(Node folder) {
        try {
            String fragmentName = AppController.getUniversalsStackManager().getCurrentFragmentTag();
            // Routed by the current tag rather than by who sent the request. A result that arrives
            // after the user has moved on goes to the new screen's fragment, and an unknown tag
            // drops it.
            switch (fragmentName) {

                case "carousels_fragment":
                    carouselsFragment.onDataLoad(folder);
                    break;

                case "series":
                    seriesDetailsFragment.onDataLoad(folder);
                    break;

                case "series_grid":
                    seriesGridFragment.onDataLoad(folder);
                    break;

                case "assets_grid":
                    assetsFragment.onDataLoad(folder);
                    break;

                case "movie":
                    // On the movie screen the loaded node carries a season's editorials, which go
                    // to the movie fragment's season list.
                    movieDetailsFragment.onSeasonEditorialListFetched(folder.getEditorials());
                    break;

                case "movies_grid":
                    moviesGridFragment.onDataLoad(folder);
                    break;

            }
        } catch (Exception ex) {
            // Exceptions, for instance from a fragment field that was never assigned, are printed
            // and ignored; the finally block still dismisses the progress dialog.
            ex.printStackTrace();
        } finally {
            Utils.dismissProgressDialog();
        }
    }

    public void setLoadedDataToFavoriteFragment(BaseObjectsList favoriteSeries) {
        // Favorites data is stored only while "favorites" is the current tag; otherwise it is
        // discarded.
        if(AppController.getUniversalsStackManager().getCurrentFragmentTag().equals("favorites"))  {
            AppController.getUniversalsStackManager().setFavoritesData(favoriteSeries);
        }
    }

    /**
     * Refreshes each known fragment that is non-null. The newer favorites fragment is not
     * included; the deleteFavorite case in onDataLoaded refreshes it separately.
     */
    public void invalidateView() {
        if (movieDetailsFragment != null) movieDetailsFragment.updateUi();
        if (universeGenericFragment != null) universeGenericFragment.invalidateViews();
        if (seriesGridFragment != null) seriesGridFragment.invalidateViews();
        if (moviesGridFragment != null) moviesGridFragment.invalidateViews();
        if (seriesDetailsFragment != null) seriesDetailsFragment.invalidateViews();
        if (assetsFragment != null) assetsFragment.invalidateViews();
        if (linearFragment != null) linearFragment.invalidateViews();
        if (favoritesFragmentContainer != null) favoritesFragmentContainer.invalidateViews();
    }

    @Override
    public void initializeDrmAgent() {
        super.initializeDrmAgent();
    }

    public void setScreenOrientationByDeviceType() {
        // The layout variant is recognised by which root view ID exists. Mobile is forced to
        // portrait, large to sensor landscape, and large_land keeps its orientation; each branch
        // then builds the UI and the landing fragment.
        if(findViewById(R.id.next_tv_activity_mobile) != null){
            if (getResources().getConfiguration().orientation!=Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                initUiElements();
                initLandingFragmentViewByUniverseID();
            } else {
                initUiElements();
                initLandingFragmentViewByUniverseID();
            }
        }
        // Tablet orientation
        else if (findViewById(R.id.next_tv_activity_large) != null){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            initUiElements();
            initLandingFragmentViewByUniverseID();

        }
        else if(findViewById(R.id.next_tv_activity_large_land) != null) {
            initUiElements();
            initLandingFragmentViewByUniverseID();

        }
    }

    /**
     * Uses the static view, so it acts on the bar of whichever instance last ran initUiElements.
     */
    public static void toggleBottomNavigationBarVisibility(boolean isVisible) {
        if (isVisible) bottomNavigationRecycler.setVisibility(View.VISIBLE);
        else bottomNavigationRecycler.setVisibility(View.GONE);
    }

    public static void toggleToolBarVisibility(boolean isVisible) {
        if (isVisible) toolbar.setVisibility(View.VISIBLE);
        else toolbar.setVisibility(View.GONE);
    }

    /**
     * Runs 100 ms later on the current thread's looper and clicks every bar item whose ID matches;
     * loadUniverseWithUniverseId acts at once and stops at the first match.
     */
    public static void setPrimaryUniverseIconSelected(String universeID) {
        new Handler().postDelayed(() -> {
            for (int index = 0; index < optionsBarAdapter.getList().size(); index++) {
                if(String.valueOf(optionsBarAdapter.getList().get(index).getId()).equals(universeID)){
                    optionsBarAdapter.clickMainItem(index);
                }
            }
        }, 100);
    }

    public void loadUniverseWithUniverseId(String universeId) {
        // The ID comparison is done on String.valueOf of the item ID, so a universe ID "12"
        // matches an item whose getId() is 12.
        for (int index = 0; index < optionsBarAdapter.getList().size(); index++) {
            if(String.valueOf(optionsBarAdapter.getList().get(index).getId()).equals(universeId)){
                optionsBarAdapter.clickMainItem(index);
                break;
            }
        }
    }

    @Override
    public void onPromotedSeriesClicked(Node node) {
        // Promoted series clicks pass true, so the stack manager may delete the refresh-needed
        // file for that screen.
        onGenericAdapterGrid_NodeClick(node, true);
    }

    @Override
    public void onPromotedMovieClicked(Editorial editorial) {
        startMovieFragmentWithEditorial(editorial);
    }

    @Override
    public void onSeriesItemClicked(Node node) {
        onGenericAdapterGrid_NodeClick(node, false);
    }

    @Override
    public void onMovieItemClicked(Editorial editorial) {
        // The "more" placeholder editorial opens a movies grid for a node built from its ID, with
        // context ID "2". The grid starts directly, not through startFragmentByContextId.
        if(editorial.isFakeMoreEditorial()) {
            Node node = new Node();
            node.setId(editorial.getId());
            node.setContextId("2");
            startMoviesGridFragment(node);
        } else {
            startMovieFragmentWithEditorial(editorial);
        }
    }

    @Override
    public void onMoviesViewAllInCategoryClicked(Node node) {
        startFragmentByContextId(node, false);
    }

    @Override
    public void onSeriesViewAllInCategoryClicked(Node node) {
        startFragmentByContextId(node, false);
    }

    @Override
    public void onGenericAdapterGrid_NodeClick(Node node, boolean deleteRefreshFirstFile) {
        startFragmentByContextId(node, deleteRefreshFirstFile);
    }

    @Override
    public void onGenericAdapterGrid_MovieItemClick(Editorial editorial) {
        startMovieFragmentWithEditorial(editorial);
    }

    @Override
    public void onFavoriteItemNodeClicked(Node node) {
        startFragmentByContextId(node, false);
    }

    @Override
    public void onFavoriteItemEditorialClicked(Editorial editorial) {
        // The movie screen opens first. If the editorial has a parent, its sibling editorials are
        // requested; they come back as getEditorialsForMetaDataAndParentNodeId and, under the
        // "movie" tag, reach onSeasonEditorialListFetched.
        startMovieFragmentWithEditorial(editorial);
        if(editorial.getParent_id() != null){
            try {
                UniverseData.Universe universe = ContentHelperUtils.getRequestedUniverse(editorial.getUniverseId());
                // When the editorial's universe ID does not resolve, the universe recorded for
                // this favorite's ID is used instead.
                if (universe == null) {
                    universe = ContentHelperUtils.getRequestedUniverse(ContentHelperUtils.getFavoriteUniverseID(editorial.getId()));
                }
                UniverseData.ScreenType screenType = ContentHelperUtils.getRequestedScreenType(universe, "5");
                // Starts out empty, so if no metadata entry matches, its null fields fail the
                // check below and no request is sent.
                UniverseData.Metadata metadata = new UniverseData.Metadata();
                // Takes the first editorial metadata entry and stamps it with the universe ID
                // before using it.
                for (UniverseData.Metadata met : screenType.getMetadata()) {
                    if (ContentHelperUtils.isEditorialMetadataId(met.getMetadataID())) {
                        met.setUniversId(universe.getUniverseID());
                        metadata = met;
                        break;
                    }
                }
                if (metadata.getMetadataID() != null && metadata.getMetaDataRequestHead() != null && metadata.getMetaDataRequestBody() != null) {
                    AppController.getMetaDataManager().serviceActionGetEditorialsForMetaDataAndParentNodeId(metadata, editorial.getParent_id(), "", -1);
                }
            } catch (Exception e) {
                // Any failure in this lookup, such as a null universe or screen type, is printed
                // and skipped; the movie screen is already open.
                e.printStackTrace();
            }
        }
    }

    private void startMovieFragmentWithEditorial(Editorial editorial) {
        // Loaded data for this screen is routed under the "movie" tag.
        setCurrentVisiableFragmentTag("movie");
        movieDetailsFragment = (MovieFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(),
                "movie", editorial, false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
        transaction.replace(R.id.next_tv_activity_frame_layout, movieDetailsFragment).addToBackStack("movie").commit();
    }

    @Override
    public void onNevigationDrawerItemClicked(SideMenuObject item) {
        drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
        if(!AppController.isOfflineMode()) {
            // A URL path switches to the main universe and opens externally. Control still reaches
            // the switch below, where the URL matches no case.
            if (Utils.pathIsUrl(item.getApplication_path())) {
                AppController.getUniversalsStackManager().setUNIVERSE_ID(ContentHelperUtils.getMainUniverseId());
                setPrimaryUniverseIconSelected(ContentHelperUtils.getMainUniverseId());
                openFromWebView(item.getApplication_path());
            }
            // The three app scheme prefixes are stripped before matching, so a path made of one of
            // those prefixes followed by "login" matches the "login" case. Unmatched paths do
            // nothing.
            switch (item.getApplication_path().replace("tricomvod://", "").replace("nextvod://", "").replace("hotplay://", "")) {
                case "":
                case "hotapp://PersonalInfo":
                    break;
                case "disconnect":
                    logout();
                    break;
                case "login":
                    showFirstStepLogin();
                    break;
                case "terms":
                    Utils.showProgressDialog(this);
                    loginManager.serviceActionGetTermsOfService();
                    break;
            }
        } else {

            // Offline, no drawer action is carried out; every path ends without effect.
            switch (item.getApplication_path().replace("tricomvod://","").replace("nextvod://","").replace("hotplay://", "")) {
                case "":
                case "hotapp://PersonalInfo":
                    break;
            }
        }
    }

    public void showTermsDialog() {
        // Built with the static instance rather than this, so it attaches to the most recently
        // resumed activity.
        LegalConditionsFragment termsFragment = new LegalConditionsFragment(MainActivity.getInstance(), R.style.DialogStyle);
        termsFragment.setListener(MainActivity.getInstance());
        termsFragment.show();
    }

    private void logout() {
        // Only shows the confirmation popup; the logout itself runs in onLogoutConfirm.
        drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
        LogoutPopup logOutPopup = new LogoutPopup(this);
        logOutPopup.show();
    }

    private void loadWebViewFragment(String path) {
        webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url_path", path);
        webViewFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
        transaction.replace(R.id.next_tv_activity_frame_layout, webViewFragment).addToBackStack("web_view_fragment").commit();
    }

    @Override
    public void onLogoutConfirm() {
        Utils.showProgressDialog(this);
        // Active downloads are paused before logout is requested; the result arrives as the
        // "logout" action in upDateUi.
        if(AppController.getDownload2GoManager().isDownloadInProgress()) {
            AppController.getDownload2GoManager().pauseAllDownloads();
        }
        AppController.getLoginManager().serviceActionLogout();
    }

    public void showFavorites(boolean deleteRefreshNeededFile) {
        // The tag is set before the lookup so favorites data arriving through onDataLoaded is
        // stored. The deleteRefreshNeededFile flag is passed to the stack manager.
        AppController.getUniversalsStackManager().setCurrentFragmentTag("favorites");
        StackItem lastStackItem = AppController.getUniversalsStackManager().getUniverseLastStackItem(AppController.getUniversalsStackManager().getUNIVERSE_ID(), deleteRefreshNeededFile);
        // The reference is kept by the fragment's type, so invalidateView and deleteFavorite
        // refresh the right one.
        updateCurrentFavoriteFragment(lastStackItem.getFragment());
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
        transaction.replace(R.id.next_tv_activity_frame_layout, lastStackItem.getFragment());
        transaction.addToBackStack("favorites");
        transaction.commit();
    }

    public void showDownload2GoFragment() {
        String downloadManagerState;
        // The fragment learns whether the network is available through its arguments, which are
        // rewritten on every call.
        if (AppController.isOfflineMode()) downloadManagerState = "downloads_manager_fragment_state_no_network";
        else downloadManagerState = "downloads_manager_fragment_state_network_available";
        AppController.getUniversalsStackManager().setCurrentFragmentTag("downloads_fragment");
        StackItem lastStackItem = AppController.getUniversalsStackManager().getUniverseLastStackItem(AppController.getUniversalsStackManager().getUNIVERSE_ID(), false);
        // The bar is highlighted even if no stack item exists and nothing is shown.
        setSelectedItemOnOpionsBarMenu(String.valueOf(UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID));
        if(lastStackItem != null && lastStackItem.getFragment() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("downloads_manager_fragment_state", downloadManagerState);
            lastStackItem.getFragment().setArguments(bundle);
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
            transaction.replace(R.id.next_tv_activity_frame_layout, lastStackItem.getFragment());
            transaction.addToBackStack("downloads_fragment");
            transaction.commit();
        }
    }

    public void showDownload2GoChildrenFolder(SharedVodDownload child) {
        // Each child folder gets its own fragment from the stack manager, under the same
        // "downloads_fragment" tag as the downloads root.
        AppController.getUniversalsStackManager().setCurrentFragmentTag("downloads_fragment");
        DownloadsFragment downloadChildFragment = (DownloadsFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(),
                "downloads_fragment", child, false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
        transaction.replace(R.id.next_tv_activity_frame_layout, downloadChildFragment).addToBackStack("downloads_fragment").commit();
    }

    public void showDownload2SettingsFragment() {
        AppController.getUniversalsStackManager().setCurrentFragmentTag("downloads_manager_settings");
        // A new SharedVodDownload with a fixed ID is used as the lookup object for the settings
        // screen.
        SharedVodDownload download = new SharedVodDownload();
        download.setId("9999999999999999");
        DownloadsManagerSettingsFragment settings = (DownloadsManagerSettingsFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(),
                "downloads_manager_settings", download, false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
        transaction.replace(R.id.next_tv_activity_frame_layout, settings).addToBackStack("downloads_manager_settings").commit();
    }

    /**
     * Only the two favorites fragment types are recorded; any other fragment leaves both
     * references unchanged.
     */
    private void updateCurrentFavoriteFragment(Fragment fragment) {
        if(fragment instanceof FavoritesFragment) favoritesFragmentContainer = (FavoritesFragment) fragment;
        else if(fragment instanceof FavoritesFragmentNew) favoritesFragment = (FavoritesFragmentNew) fragment;
    }

    public void showLinearFragment(String ChannelList) {
        // A new LinearFragment is created on every call; the channel filter string is passed
        // through its arguments.
        AppController.getUniversalsStackManager().setCurrentFragmentTag("linear_fragment");
        linearFragment = new LinearFragment();
        Bundle bundle = new Bundle();
        bundle.putString("filterChannelList", ChannelList);
        linearFragment.setArguments(bundle);
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
        transaction.replace(R.id.next_tv_activity_frame_layout, linearFragment);
        transaction.addToBackStack("linear_fragment");
        transaction.commit();

    }

    private void toggleLinearMenu() {
        // The menu is created lazily. Its first show skips the channel restore and list refresh
        // that later shows perform.
        if (linearScreensTopMenu == null) {
            linearScreensTopMenu = new Utils.LinearScreensTopMenu(MainActivity.this, R.style.LinearMenuDialogTheme);
            linearScreensTopMenu.show();
        } else {
            if (linearScreensTopMenu.isShowing()) linearScreensTopMenu.dismiss();
            else {
                linearScreensTopMenu.show();
                // set parsed linear categories (filters)
                for (UniverseContent universeContent : ApplicationContent.getInstance().getUniverseContentArrayList()) {
                    if (universeContent.getUniverseId().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId()))
                        universeContent.setChannels(universeContent.getTempChannels());
                }
                linearScreensTopMenu.getNavigationMenuAdapter().setList(AppController.getLinearNavigationManager().getLinearNavigationScreens());
            }
        }
    }

    @Override
    public void startMainActivityWithRoot() {

    }

    public static void setCategoryName(boolean shouldShow, String categoryName) {
        // The toolbar shows either the logo or the category name, never both.
        if (shouldShow) {
            logoImageView.setVisibility(View.GONE);
            categoryTextView.setVisibility(View.VISIBLE);
            categoryTextView.setText(categoryName);
        } else {
            categoryTextView.setVisibility(View.GONE);
            logoImageView.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onSmsReceived(String token) throws Exception {
        // The token is dropped when no token popup exists.
        if(tokenPopup != null) tokenPopup.setToken(token);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void dismissProgresssBar() {
        Utils.dismissProgressDialog();
    }

    public void hideSideMenu() {
        // Closes the drawer and locks it shut; showSideMenu unlocks it again.
        drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void showSideMenu() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

    }

    public void handleBackFromOfflineMode(boolean toGoOnline) {
        // Acts only when asked to go online and the app is currently offline; otherwise nothing
        // changes.
        if (toGoOnline && AppController.isOfflineMode()) {
            AppController.setOfflineMode(false);
            if (GeneralDeclaration.getInstance().getData() != null && GeneralDeclaration.getInstance().getData().getMenuObjects() != null) {
                ApplicationContent.getInstance().setMenuObjects(GeneralDeclaration.getInstance().getData().getMenuObjects());
            }
            if(ApplicationContent.getInstance().getFallbackUniverseContent() != null) {
                ApplicationContent.getInstance().setUniverseContentArrayList(ApplicationContent.getInstance().getFallbackUniverseContent());
            }
            // Computed before the stack manager is swapped; it reads the fallback manager's
            // universe ID, or the main universe ID.
            String universeId = getLastUniverse();
            // Restore the fallback stack manager when it holds any stacks.
            if(ApplicationContent.getInstance().getFallbackStackManager() != null && !ApplicationContent.getInstance().getFallbackStackManager().getStackManagers().isEmpty()) {
                AppController.setUniversalsStackManager(ApplicationContent.getInstance().getFallbackStackManager());
            }
            AppController.getUniversalsStackManager().setUNIVERSE_ID(universeId);
            showDataNotAvailableMessage(false);
            toggleBottomNavigationBarVisibility(true);
            // The bar and the side menu are rebuilt, so the restored universes and the menu for
            // the login state appear.
            setBottomNavigationBarAdapter();
            setUpSideMenuAdapter();
            // When nothing is playing, the last universe's bar item is clicked after 100 ms.
            // During playback the bar stays hidden and the selection stays on downloads.
            if(AppController.getPlayingManager() != null && !AppController.getPlayingManager().isCurrentlyPlaying()) setPrimaryUniverseIconSelected(universeId);
            else if(AppController.getPlayingManager() != null && AppController.getPlayingManager().isCurrentlyPlaying()) {
                toggleBottomNavigationBarVisibility(false);
                AppController.getUniversalsStackManager().setUNIVERSE_ID(String.valueOf(UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID));
                setSelectedItemOnOpionsBarMenu(String.valueOf(UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID));
            }
            Utils.dismissProgressDialog();
        }
    }

    public void setSelectedItemOnOpionsBarMenu(String universId) {
        // Only marks matching items as selected, without clicking them, so no screen change
        // happens.
        for (int index = 0; index < optionsBarAdapter.getList().size(); index++) {
            if(String.valueOf(optionsBarAdapter.getList().get(index).getId()).equals(universId)){
                optionsBarAdapter.setSelectedItem(index);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SMS receiver is released whatever the permission state, because it may be registered
        // by showSmsTokenPopup.
        unregisterSmsReceiver();
        if(hasAllPermissions()) {
            AppController.getDownload2GoManager().pauseAllDownloads();
            launchAndLoginService.stopSelf();
            metaDataService.stopSelf();
        }
    }

    @Override
    public void upDateUi(String action, Intent intent) {

        switch (action) {
            case "launch_app":
                if(!AppController.isOfflineMode()) {
                    Utils.dismissProgressDialog();
                }
                try {

                    // Offline mode starts only when the launch flag is false and GO_OFFLINE is
                    // present and true.
                    if (!intent.getBooleanExtra("launch_app", false) && intent.hasExtra("GO_OFFLINE") && intent.getBooleanExtra("GO_OFFLINE", false)) {
                        super.enterOfflineMode();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case "startSilentLoginOrAnonymousSignIn":
                try {
                    if (intent.getBooleanExtra("startSilentLoginOrAnonymousSignIn", false)) {
                        // A missing shouldFetchAppData counts as false. When it is true the app
                        // does not leave offline mode here; the later "fetch_app_content" result
                        // in onDataLoaded does that.
                        boolean shouldFetchAppData = intent.hasExtra("shouldFetchAppData") ? intent.getBooleanExtra("shouldFetchAppData", false) : false;
                        handleBackFromOfflineMode(shouldFetchAppData ? false : true);
                        toggleSilentLoginNavigationDrawerProgressBar(false);
                        setUpSideMenuAdapter();
                        // Runs a play or favorites action queued during silent login.
                        if(PostLoginActionsManager.getInstance().hasActionToExecute()) PostLoginActionsManager.getInstance().executeAction();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case "launch_login":
                Utils.dismissProgressDialog();
                try {
                    if (intent.getBooleanExtra("launch_login", false)) {
                        // Success dismisses the login dialog and rebuilds the menu for the
                        // logged-in user; failure closes the SMS token popup if it is open.
                        if(loginFragment != null) {
                            loginFragment.dismiss();
                            setUpSideMenuAdapter();

                        }
                    } else {
                        if(tokenPopup != null && tokenPopup.isShowing()) tokenPopup.dismiss();

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case "continue_login_with_sms_token":
                try {
                    if (intent.getBooleanExtra("continue_login_with_sms_token", false)) {
                        // The popup is touched on the UI thread, since this handler may be called
                        // from another thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(tokenPopup != null) tokenPopup.dismiss();
                                Utils.dismissProgressDialog();
                            }

                        });
                        // With more than one account the flow pauses here; the user picks an
                        // account, and the flow continues in
                        // "continue_login_sequence_with_chosen_account".
                        if(UserLoginData.getUser().getAccountsArray() != null && UserLoginData.getUser().getAccountsArray().size() > 1) {
                            Utils.dismissProgressDialog();

                        } else {
                            loginFragment.dismiss();
                            toggleSilentLoginNavigationDrawerProgressBar(false);
                            setUpSideMenuAdapter();
                            invalidateView();
                            // Reloads favorites with a refresh if the user logged in from the
                            // favorites universe.
                            if (AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(UIConstants.FAVORITES_UNIVERSE_ID))) {
                                showFavorites(true);
                            }
                            if(AppController.getFlavoreName().equals("next")) Utils.dismissProgressDialog();
                            if(PostLoginActionsManager.getInstance().hasActionToExecute()) {
                                PostLoginActionsManager.getInstance().executeAction();
                            }
                            // For every flavor except the one named, bookmarks are merged and the
                            // downloads list is reloaded after login.
                            if(!AppController.getFlavoreName().equals("tricom")) {

                                BookMarksCoordinator.mergeAllBookmarks();
                                ArrayList<SharedVodDownload> list;
                                list = AppController.getDownload2GoManager().fetchSharedVodDownloads();
                                if (AppController.getUniversalsStackManager().getDownloadsFragment() != null) {
                                    reloadDownloadsData(list);
                                }
                            }
                        }
                    } else {
                        Utils.dismissProgressDialog();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;


            case "continue_login_sequence_with_chosen_account":
                try {
                    if (intent.getBooleanExtra("continue_login_sequence_with_chosen_account", false)) {
                        Utils.dismissProgressDialog();
                        // Same completion steps as the single-account SMS path, except that
                        // favorites are shown without deleting the refresh file.
                        loginFragment.dismiss();
                        toggleSilentLoginNavigationDrawerProgressBar(false);
                        setUpSideMenuAdapter();
                        invalidateView();
                        if (AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(UIConstants.FAVORITES_UNIVERSE_ID))) {
                            showFavorites(false);
                        }
                        if(PostLoginActionsManager.getInstance().hasActionToExecute()) {
                            PostLoginActionsManager.getInstance().executeAction();
                        }
                        if(!AppController.getFlavoreName().equals("tricom")) {
                            BookMarksCoordinator.mergeAllBookmarks();
                            ArrayList<SharedVodDownload> list;
                            list = AppController.getDownload2GoManager().fetchSharedVodDownloads();
                            if (AppController.getUniversalsStackManager().getDownloadsFragment() != null)
                                AppController.getUniversalsStackManager().getDownloadsFragment().reloadDownloadsData(list);
                        }
                    } else {
                        Utils.dismissProgressDialog();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case "executeAnonymousLogin":
                Utils.dismissProgressDialog();
                try {
                    if (intent.getBooleanExtra("executeAnonymousLogin", false)) {
                        invalidateView();
                        setUpSideMenuAdapter();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            // After logout an anonymous login starts at once. The favorites universe is left for
            // the main one, and the cached favorites lists are emptied.
            case "logout":
                Utils.dismissProgressDialog();
                try {
                    if (intent.getBooleanExtra("logout", false)) {
                        AppController.setIsLoggedIn(false);
                        AppController.getLoginManager().serviceActionExecuteAnonymousLogin();
                        setUpSideMenuAdapter();
                        if (AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(UIConstants.FAVORITES_UNIVERSE_ID)))
                            setPrimaryUniverseIconSelected(ContentHelperUtils.getMainUniverseId());
                        invalidateView();
                        ApplicationContent.getInstance().setFavouritesLists(new ArrayList<>());
                        ArrayList<SharedVodDownload> list;
                        list = AppController.getDownload2GoManager().fetchSharedVodDownloads();
                        if (AppController.getUniversalsStackManager().getDownloadsFragment() != null) reloadDownloadsData(list);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case "startSilentLoginSessionOpenFromSessionManager":
                Utils.dismissProgressDialog();
                try {
                    if (intent.getBooleanExtra("startSilentLoginSessionOpenFromSessionManager", false)) {
                        invalidateView();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case "startSilentLoginSessionClosedFromSessionManager":
                Utils.dismissProgressDialog();
                try {
                    intent.getBooleanExtra("startSilentLoginSessionClosedFromSessionManager", false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case "get_terms_of_service":

                try {
                    // The terms dialog opens only on success; the finally block dismisses the
                    // progress dialog shown by the drawer or lead form request.
                    if(intent.getBooleanExtra("get_terms_of_service", false)){
                        showTermsDialog();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    Utils.dismissProgressDialog();
                }
                break;
            case "dismiss_progress_bar":
                try {
                    if(intent.getBooleanExtra("dismiss_progress_bar", false)){
                        Utils.dismissProgressDialog();
                        // When the IP check returns false, an error is shown unless the current
                        // screen is downloads.
                        if (!AppController.getIsIsraeliIp()) {
                            showErrorIfCurrentFragmentIsNotDownloads();
                        }

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

        }

    }

    /**
     * Always uses the downloads universe's top stack item, whatever universe is current, and
     * reloads it only if it is a DownloadsFragment.
     */
    private void reloadDownloadsData(ArrayList<SharedVodDownload> list ) {
        StackItem downloadStackItem = AppController.getUniversalsStackManager().getUniverseLastStackItem(String.valueOf(UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID), false);
        if (downloadStackItem != null && downloadStackItem.getFragment() != null) {
            if (downloadStackItem.getFragment() instanceof DownloadsFragment) {
                ((DownloadsFragment) downloadStackItem.getFragment()).reloadDownloadsData(list);
            }
        }
    }

    private void setUpSideMenuAdapter() {
        // During silent login, or with no login manager, the drawer shows a progress bar instead
        // of a menu; the login results in upDateUi later rebuild it.
        if (loginManager != null && !loginManager.isInSilentLoginMode()) {
            drawerMenuAdapter = new NavigationDrawerMenuAdapter(this, initDrawerMenuList(), navigation_drawer_recycler_view);
            navigation_drawer_recycler_view.setAdapter(drawerMenuAdapter);
            navigation_drawer_recycler_view.getAdapter().notifyDataSetChanged();
            navigation_drawer_recycler_view.getAdapter().notifyDataSetChanged();
        } else toggleSilentLoginNavigationDrawerProgressBar(true);

    }

    @Override
    public void onDataLoaded(String action, Intent intent) {


        switch (action) {

            case "getNodesForMetaDataAndParentNodeId":
                try {
                    if (intent.getStringExtra(action) != null) {
                        Nodes nodes = new Nodes();
                        nodes.parcleJsonObject(intent.getStringExtra(action));
                        Node node = new Node();
                        node.setSubFolders(new ArrayList<Node>(nodes.getNodes()));
                        setLoadedDataToFragment(node);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case "getEditorialsForMetaDataAndParentNodeId":
                try {
                    if (intent.getStringExtra(action) != null) {
                        Editorials editorials = new Editorials();
                        editorials.parcleJsonObject(intent.getStringExtra(action));
                        Node node = new Node();
                        node.setEditorials(editorials.getEditorials());
                        setLoadedDataToFragment(node);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case "getFavorites":
                try {
                    if (intent.getStringExtra(action) != null) {
                        BaseObjectsList favoriteSeries = new BaseObjectsList();
                        favoriteSeries.parcleJsonObject(intent.getStringExtra(action));
                        setLoadedDataToFavoriteFragment(favoriteSeries);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;

            case "getPromotionsForMetaDataAndParentNodeId":

                try {
                    if (intent.getStringExtra(action) != null) {
                        // The extra "parseType" decides the shape: "Nodes" builds subfolders, and
                        // any other value is parsed as editorials. A missing parseType throws, and
                        // the exception is caught below.
                        if (intent.getStringExtra("parseType").equals("Nodes")) {
                            Nodes nodes = new Nodes();
                            nodes.parcleJsonObject(intent.getStringExtra(action));
                            Node node = new Node();
                            node.setSubFolders(new ArrayList<Node>(nodes.getNodes()));
                            setLoadedDataToFragment(node);
                        } else {
                            Editorials editorials = new Editorials();
                            editorials.parcleJsonObject(intent.getStringExtra(action));
                            Node node = new Node();
                            node.setEditorials(editorials.getEditorials());
                            setLoadedDataToFragment(node);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;

            case "getCarouselsNodesForMetaDataAndParentNodeId":

                try {
                    if (intent.getStringExtra(action) != null) {
                        Nodes nodes = new Nodes();
                        nodes.parcleJsonObject(intent.getStringExtra(action));
                        Node node = new Node();
                        node.setSubFolders(new ArrayList<Node>(nodes.getNodes()));
                        setLoadedDataToFragment(node);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;

            case "getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter":

                try {
                    if (intent.getStringExtra(action) != null) {
                        Nodes nodes = new Nodes();
                        nodes.parcleJsonObject(intent.getStringExtra(action));
                        Node node = new Node();
                        node.setSubFolders(new ArrayList<Node>(nodes.getNodes()));
                        setLoadedDataToFragment(node);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;

            case "addFavoriteNode":
                invalidateView();
                break;

            case "addFavoriteEditorial":
                invalidateView();
                break;

            case "addFavoriteChannel":
                // With a linear fragment present nothing happens. With none, control falls through
                // into the deleteFavorite case and refreshes the views.
                if(linearFragment != null) {
                    break;
                }
            case "deleteFavorite":
                invalidateView();
                if (favoritesFragment != null) favoritesFragment.invalidateViews();
                if (favoritesFragmentContainer != null) favoritesFragmentContainer.invalidateViews();
                if (linearFragment != null) linearFragment.invalidateViews();
                break;

            case "fetch_app_content":
                try {
                    if (intent.getBooleanExtra("fetch_app_content", false)) {
                        // A successful content fetch leaves offline mode, closes the login dialog
                        // and refreshes the generic universe screen; the finally block always
                        // clears the progress dialog.
                        handleBackFromOfflineMode(true);
                        if(loginFragment != null) {
                            loginFragment.dismiss();
                        }
                        if(universeGenericFragment != null) {
                            universeGenericFragment.invalidateViews();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    Utils.dismissProgressDialog();
                }
                break;

            case "continueFetchAppContentAfterPrimaryUniverseFetched":
                try {
                    // Once the primary universe is fetched, the whole universe content list is
                    // stored in the database as JSON.
                    if (intent.getBooleanExtra(action, false)) {
                        UniversalsDataWerraper dataWerraper = new UniversalsDataWerraper(ApplicationContent.getInstance().getUniverseContentArrayList());
                        AppController.getDbUniverseContentManager().insertRootUniverseContent(dataWerraper.createJsonObject());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case "getChannelsForMetadataAndParentId":
                try {

                    intent.getStringExtra(action);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case "getChannelsCurrentProgramsForMetaData":
                try {
                    if (intent.getStringExtra(action) != null) {
                        Programs currentPrograms = new Programs();
                        currentPrograms.parcleJsonObject(intent.getStringExtra(action));

                        // Current programs go to the linear grid while it is visible. On the
                        // favorites screen they are instead attached to the playing manager's
                        // channel list.
                        if (linearFragment != null && AppController.getUniversalsStackManager().getCurrentFragmentTag().equals("linear_fragment")) {
                            linearFragment.setCurrentProgramsToAllChannelsGridFragment(currentPrograms);
                        } else if (AppController.getUniversalsStackManager().getCurrentFragmentTag().equals("favorites")) {


                            if (AppController.getPlayingManager().getChannelsListInteractor() != null) {
                                ArrayList<Channel> channels = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList();
                                if (channels != null) {
                                    for (int i = 0; i < channels.size(); i++) {
                                        for (Program program : currentPrograms.getProgramArrayList()) {
                                            // A program matches a channel when its zap number
                                            // equals the channel's tvChannel as a string: zap
                                            // number "12" goes to the channel whose getTvChannel()
                                            // is 12. Only the first matching program is attached
                                            // to each channel.
                                            if (program.getZapNumber().equals(String.valueOf(channels.get(i).getChannelEditorial().getTvChannel()))) {
                                                channels.get(i).setCurrentProgram(program);
                                                break;
                                            }
                                        }
                                    }
                                    favoritesFragmentContainer.invalidateViews();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case "getEpgChannelProgramsForChannelAndMetaData":
                try {
                    if (intent.getStringExtra(action) != null) {
                        Programs currentPrograms = new Programs();
                        currentPrograms.parcleJsonObject(intent.getStringExtra(action));
                        String channelId = intent.getStringExtra("CHANNEL_ID");
                        // The channel ID comes from the "CHANNEL_ID" extra; the EPG programs go to
                        // the linear fragment.
                        linearFragment.setProgrmasEpgFragment(currentPrograms, channelId);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "get_nodes_for_search_result":

                try {
                    if (intent.getStringExtra(action) != null) {
                        Nodes nodes = new Nodes();
                        nodes.parcleJsonObject(intent.getStringExtra(action));
                        // Only the first node of the search result opens. An empty list throws,
                        // the exception is caught, and the search dialog stays open.
                        startFragmentByContextId(nodes.getNodes().get(0), false);
                        AppController.getUniversalsStackManager().getSearchFragment().dismiss();
                        Utils.dismissProgressDialog();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;

            case "get_editorials_for_search_result":

                try {
                    if (intent.getStringExtra(action) != null) {
                        Editorials editorials = new Editorials();
                        editorials.parcleJsonObject(intent.getStringExtra(action));
                        // Only the first editorial opens; as with nodes, an empty result leaves
                        // the search dialog open.
                        startMovieFragmentWithEditorial(editorials.getEditorials().get(0));
                        AppController.getUniversalsStackManager().getSearchFragment().dismiss();
                        Utils.dismissProgressDialog();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case "deeplink":
                Utils.dismissProgressDialog();
                try {

                    if (intent.getStringExtra(action) != null) {
                        DeepLink deepLink = AppController.getDeepLinkManager().getDeepLink();
                        BaseObjectsList objs = new BaseObjectsList();
                        objs.parcleJsonObject(intent.getStringExtra(action));
                        ArrayList<BaseObject> list;
                        // The deep link's type decides whether the first object is cast to Node or
                        // to Editorial; an empty result opens nothing, but the universe still
                        // switches.
                        if((list = objs.getBaseObjects()) != null && !list.isEmpty()) {
                            Utils.showProgressDialog(getContext());
                            if (deepLink.getDeepLinkType() != null) {
                                switch (deepLink.getDeepLinkType()) {
                                    case NODE:
                                        startFragmentByContextId((Node) list.get(0), false);
                                        break;
                                    case EDITORIAL:
                                        startMovieFragmentWithEditorial((Editorial) list.get(0));
                                        break;
                                }
                            }
                        }

                        moveOptionsBarToSelectedPosition();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                finally {
                    // The deep link is cleared on every outcome, including parse errors, so it is
                    // handled once.
                    AppController.getDeepLinkManager().setDeepLink(null);
                    Utils.dismissProgressDialog();

                }
                break;
        }

    }

    @Override
    public void showFirstStepLogin() {
        // A new dialog is created on every call and shown through the platform FragmentManager,
        // not the support one used for the other fragments.
        loginFragment = new LoginFragment();
        loginFragment.setListener(AppController.getLoginManager());
        loginFragment.show(getFragmentManager(), "LoginFragment");
    }

    @Override
    public void showSmsTokenPopup() {
        // The SMS receiver is registered before the popup, so a token arriving quickly can still
        // reach it through onSmsReceived.
        initSmsReceiver();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An open popup switches to its resend state instead of a second popup being
                // created.
                if(tokenPopup != null && tokenPopup.isShowing()) {
                    tokenPopup.hideProgressBarAndShowResendBtn();
                } else {
                    tokenPopup = new LoginTokenPopup(MainActivity.this, R.style.DialogStyle);
                    tokenPopup.show();
                }
            }
        });
    }

    @Override
    public void showAccountsPopup(ArrayList<String> listOfAccounts) {
        // The chosen account leads to the "continue_login_sequence_with_chosen_account" broadcast
        // handled in upDateUi.
        new Utils.AccountsPickerDialog(this, listOfAccounts).show();
    }

    @Override
    public void showRegistrationWebView() {
        // The URL is read from the general declaration parameters under "registerUrl" and opened
        // through openFromWebView.
        openFromWebView(String.valueOf(GeneralDeclaration.getInstance().getData().getGdParametersArr().get("registerUrl")));
    }

    @Override
    public void onLoginFragmentDismissed() {
        // Closing login in the favorites universe, or with an empty universe ID, returns to the
        // main universe; the current universe is then clicked on the bar.
        if (AppController.getUniversalsStackManager().getUNIVERSE_ID().isEmpty() || AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(UIConstants.FAVORITES_UNIVERSE_ID)))
            AppController.getUniversalsStackManager().setUNIVERSE_ID(ContentHelperUtils.getRequestedUniverseID(ContentHelperUtils.getMainUniverseId()));
        loadUniverseWithUniverseId(AppController.getUniversalsStackManager().getUNIVERSE_ID());
    }

    public void toggleSilentLoginNavigationDrawerProgressBar(boolean setVisible) {
        // The progress bar and the menu list replace each other; exactly one is visible after each
        // call.
        if(setVisible) {
            navigationDrawerProgressBar.setVisibility(View.VISIBLE);
            navigation_drawer_recycler_view.setVisibility(View.GONE);
        } else {
            navigationDrawerProgressBar.setVisibility(View.GONE);
            navigation_drawer_recycler_view.setVisibility(View.VISIBLE);
        }
    }

    public void toggleLinearMenuButton(boolean shouldHide) {
        // Passing true hides the filter icon. For the flavor excluded here the icon field is never
        // assigned, so it is not touched.
        if (!AppController.getFlavoreName().equals("play")) {
            if (shouldHide) linearMenuFilterTopBarIconView.setVisibility(View.GONE);
            else linearMenuFilterTopBarIconView.setVisibility(View.VISIBLE);
        }
    }

    public void toggleEpgLinearMenu(boolean shouldHide) {
        // The EPG icon view is assigned only for one flavor, so callers check the flavor before
        // calling this.
        if(shouldHide) linearMenuEpgTopBarIconView.setVisibility(View.GONE);
        else linearMenuEpgTopBarIconView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgressBar() {
        // Posted to the UI thread so services and receivers can call it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(MainActivity.this);
            }

        });
    }

    @Override
    public void onThrowToRegistrationError() {
        AppController.getLoginManager().serviceActionExecuteAnonymousLogin();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Request code 1 resumes the login button action in the login dialog, whatever the
                // grant result.
                if (loginFragment != null) loginFragment.callLoginButtonClickAfterSmsPermissionGranted();
                break;
            case REQUEST_PERMISSIONS: {
                // On a grant, download progress tracking is registered and the pending download
                // starts for the manager's current editorial, view and screen type; views refresh
                // 1.5 s later. A denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppController.getDownload2GoManager().registerProgressUpdates(AppController.getDownload2GoManager().getCurrentEditorial().getChosenTechnical().getMedia().getAV_PlaylistName().getDrmId(),
                                                AppController.getDownload2GoManager().getCurrentDownloadView(),
                                                AppController.getDownload2GoManager().getCurrentScreenType());
                    Utils.showProgressDialog(this);
                    AppController.getDownload2GoManager().initDownload(AppController.getDownload2GoManager().getCurrentEditorial(),
                                                            AppController.getDownload2GoManager().getCurrentDownloadView(),
                                                            AppController.getDownload2GoManager().getCurrentScreenType());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            invalidateView();
                        }
                    }, 1500);
                }
                return;
            }
        }
    }

    public int getBottomNavigationRecyclerHeight() {
        // Returns layout params height, which can be MATCH_PARENT (-1) or WRAP_CONTENT (-2) rather
        // than pixels; on tablets of one flavor it is the explicit height set in initUiElements.
        if(bottomNavigationRecycler != null) return bottomNavigationRecycler.getLayoutParams().height;
        else return 0;
    }

    public int getTopNavigationHeight() {
        // Same rule as the bottom bar: a non-negative value only when the layout gives the toolbar
        // a fixed height.
        if(toolbar != null) return toolbar.getLayoutParams().height;
        else return 0;
    }

    private void hideBackButton(){
    }

    private void initSmsReceiver(){
        // A receiver left from an earlier request (resend) is replaced, so one SMS is read once.
        unregisterSmsReceiver();
        smsReceiver = new IncomingSmsReceiver(this);
        // Registered on the platform context, not LocalBroadcastManager, because SMS broadcasts
        // come from outside the app.
        registerReceiver(smsReceiver, new IntentFilter(IncomingSmsReceiver.SMS_RECEIVED_ACTION));
    }

    private void unregisterSmsReceiver(){
        // Nulled after unregistering so a second call does nothing.
        if(smsReceiver != null){
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    private void showBackButton(){
    }

    public static Context getContext() {
        // Returns the static instance, which is null until the first onResume.
        if (MainActivity.getInstance() != null) return MainActivity.getInstance();
        else return null;
    }

    public static String getClassName(){
        return MainActivity.class.getName();
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it returns false and
     * either asks for the permission, whose answer arrives in onRequestPermissionsResult, or shows
     * a dialog pointing to the app's settings.
     */
    public boolean checkStoragePermissions() {
        boolean status = checkPermission(PERMISSIONS_REQUIRED);
        if(status) {
            return status;
        }
        // The stored flag defaults to true, so the very first denial path asks for the permission
        // directly and then stores false.
        boolean firstWrite = getSharedPreferences("shared_pref_d2go", MODE_PRIVATE).getBoolean("STR", true);
        if(firstWrite) {
            SharedPreferences.Editor editor = getSharedPreferences("shared_pref_d2go", MODE_PRIVATE).edit();
            editor.putBoolean("STR", false);
            editor.apply();
            ActivityCompat.requestPermissions(this, PERMISSIONS_REQUIRED, REQUEST_PERMISSIONS);
        } else {
            // Later attempts ask again only when the system says a rationale should be shown. When
            // that returns false, asking again would show no dialog, so the settings prompt is
            // shown instead.
            boolean shouldDisplayPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(shouldDisplayPermission){
                ActivityCompat.requestPermissions(this, PERMISSIONS_REQUIRED, REQUEST_PERMISSIONS);
            } else {
                String message = ContentHelperUtils.getTranslationByKey("D2GO_storagePermission_denied_popup_description");
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle("").setMessage(message).setCancelable(true).setPositiveButton("להגדרות", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system details page for this package, where the user can grant
                        // storage access by hand.
                        Intent settings = new Intent();
                        settings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        settings.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(settings);
                    }
                }).create();
                dialog.show();
            }
        }
        return status;
    }
    private boolean checkPermission(String[] PERMISSIONS_REQUIRED) {
        // Returns false at the first permission not granted; an empty array returns true.
        for(String writePermission: PERMISSIONS_REQUIRED) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), writePermission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Deep links arriving in a new intent are ignored in offline mode.
        if(!AppController.isOfflineMode()) {
            if (intent != null) {
                Bundle extras = intent.getBundleExtra("DEEP_LINK_BUNDLE");
                if (extras != null) {
                    // A missing key reads as "", and an empty value skips parsing, so only
                    // non-empty deep link data is handled.
                    String data = extras.getString("DEEP_LINK", "");
                    if (!data.isEmpty()) {
                        AppController.getDeepLinkManager().parseDeepLink(data);
                        handleDeepLinkOrExternalURL();
                    }
                }
            }
        }
    }
}
