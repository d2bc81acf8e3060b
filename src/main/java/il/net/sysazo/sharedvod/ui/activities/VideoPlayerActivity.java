/*
 * Runs the full-screen linear video player by hosting the single shared player view that the
 * playing manager owns. onCreate sets the language, starts the meta data and playing services and
 * attaches the player view to the frame. onResume binds both services, registers the local
 * broadcast receivers, restores playback after a trip to the background and starts a once-a-second
 * check for the end of the current program; onPause and onStop undo these steps. When the meta
 * data service connects, the programs of the current channel are requested, and the reply comes
 * back through onDataLoaded. A back press, or a lost connection, hands the player back to the
 * previous screen through flags on the playing manager.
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
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;
import android.widget.FrameLayout;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.DorsafenSdkInstance;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.managers.ServicesManager;
import il.net.sysazo.sharedvod.networking.receivers.MetaDataReceiver;
import il.net.sysazo.sharedvod.networking.receivers.PhoneStateBroadcastReceiver;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
import il.net.sysazo.sharedvod.networking.services.PlayingService;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.costum_views.SharedLinearPlayer;
import il.net.sysazo.sharedvod.ui.fragments.PlayerChannelProgramsFragment;

import java.util.ArrayList;

/**
 * Besides the lifecycle, it receives meta data results, pager dismiss requests and the
 * phone-state, session and registration callbacks declared further down.
 */
public class VideoPlayerActivity extends BaseActivity implements MetaDataReceiver.MetaDataReceiverListener, PlayerChannelProgramsFragment.OnPlayerPagerDismiss, ErrorManager.ErrorManagerListener {

    /**
     * Holds the latest created instance for getContext; onDestroy clears it only while it still
     * points to the instance being destroyed, so a newer instance is not lost.
     */
    private static Activity activity;
    private String TAG;
    /**
     * Container for the shared player view; the player is added here on creation and removed on
     * back press or by the playing manager's remove callback.
     */
    private FrameLayout frameLayout;
    //interface, receivers & services
    private MetaDataService metaDataService = null;
    /**
     * Created in initReceivers, registered in onResume and unregistered in onPause, so meta data
     * broadcasts sent while paused are not delivered here.
     */
    private MetaDataReceiver metaDataReceiver;
    //! Playing
    private PlayingService playingService = null;
    /**
     * Set from the same binder object as the LocalBinder cast, then handed to the meta data and
     * favorites managers.
     */
    private MetaDataService.IFetchMetaDataService metaDataServiceInterface;
    private PlayingService.IFetchPlayingDataService playingServiceInterface;
    //Boolean
    private boolean mBoundPlaying = false;
    private boolean mBoundMetaData = false;
    /**
     * Set by fetchChannelPrograms so the next programs reply is treated as the current channel's
     * and sets up the pager, rather than being merged into the channel list.
     */
    private boolean loadCurrentChannelPrograms = false;
    /**
     * Set in onStop when the screen goes to the background rather than back to the previous
     * screen; onResume consumes it to restore audio, video and the session.
     */
    private boolean isBackFromBackground = false;
    private boolean orientationEventListenerFirstTime = true;
    /**
     * Lets the offline transition in onPhoneStateChanged run once per disconnect until mobile or
     * wifi is reported again.
     */
    private boolean isNetworkAvailable = true;
    /**
     * Non-null only while the program-end check is scheduled; this also keeps addProgramEndHandler
     * from scheduling it twice.
     */
    private Handler programEndHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes both the application context and this activity before any other setup.
        DorsafenSdkInstance.getInstance().setContext(getApplicationContext(), this);
        if (AppController.isRelease()) {
            // In release builds the window is marked secure, which blocks screenshots and showing
            // the video on non-secure displays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Clears the offline flag that onPhoneStateChanged sets when the network drops.
        AppController.getPlayingManager().setOfflineModeBigPlayer(false);
        activity=this;

        initReceivers();
        // setLanguageByFlavore overwrites the stored preference with "iw" or "en" according to
        // AppController.isRTL, so the read below gets the value just written; all of it runs
        // before setContentView inflates the layout.
        setLanguageByFlavore();
        SharedPreferences sharedPref = getSharedPreferences(
               "userPreference", Context.MODE_PRIVATE);
        String language = sharedPref.getString("user_language_prefrence", "en");
        Utils.setLanguage(language, this);
        setContentView(R.layout.video_player_activity);
        // The order matters: frameLayout must be found before setUpVideoPlayer adds the player to
        // it, and the manager callbacks that also use frameLayout are registered before the player
        // is set up.
        initServices();
        findViewsByID();
        setPlayingMangerListener();
        setUpVideoPlayer();

    }

    /**
     * Lets the playing manager swap the player view inside this activity's frame, or flip its
     * display mode, without holding a reference to the frame.
     */
    private void setPlayingMangerListener() {
        AppController.getPlayingManager().setListenerVideoPlayerActivity(new PlayingManager.PlayingManagerListenerVideoPlayerActivity() {
            @Override
            public void setNewSharedLinearPlayer(SharedLinearPlayer sharedLinearPlayer) {
                // Any exception from setContext or addView is printed and swallowed; addView, for
                // example, throws if the player view is still attached to another parent.
                try {
                    sharedLinearPlayer.setContext(VideoPlayerActivity.this);
                    frameLayout.addView(sharedLinearPlayer);
                } catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void removeSharedLinearPlayer(SharedLinearPlayer sharedLinearPlayer) {
                // Clears every child of the frame, not only the player passed in.
                frameLayout.removeAllViews();
            }

            @Override
            public void togglePlayerMode(SharedLinearPlayer sharedLinearPlayer) {
                sharedLinearPlayer.togglePlayerMode();
            }

        });
    }

    /**
     * Reuses the manager's one player instance rather than creating one; the mode toggle here is
     * reversed by the second toggle in prepareCurrentPlayingDataForLastActivity when leaving, and
     * playback is resumed last, once the view is attached.
     */
    private void setUpVideoPlayer() {
        AppController.getPlayingManager().setActivity(this);
        SharedLinearPlayer sharedLinearPlayer = AppController.getPlayingManager().getSharedLinearPlayer();
        sharedLinearPlayer.setContext(this);
        sharedLinearPlayer.togglePlayerMode();
        frameLayout.addView(sharedLinearPlayer);
        sharedLinearPlayer.setUpVolumeStateManager();
        sharedLinearPlayer.hideNavigationControlInFullScreenMode();
        AppController.getPlayingManager().getPlayingManagerLinearListener().resumeVideo();
    }

    /**
     * Wraps the current channel in a one-entry Channels object, with total records 1 and version
     * 1, and pairs it with a Programs list holding that channel's current program; the reply
     * arrives in onDataLoaded under the key "getChannelProgramsForChannelAndMetaData".
     */
    private void fetchChannelPrograms(){
        loadCurrentChannelPrograms = true;
        ArrayList<Channel> channelArrayList = new ArrayList<>();
        channelArrayList.add(AppController.getPlayingManager().getCurrentChannel());
        Channels channels = new Channels();
        channels.setTotalRecords(1);
        channels.setChannelArrayList(channelArrayList);
        channels.setVersion(1L);
        Programs programs = new Programs();
        for(Channel channel : channelArrayList){
            // An empty Program stands in when the channel has no current program, so the programs
            // list always has one entry per channel and total_records becomes 1.
            programs.getProgramArrayList().add(channel.getCurrentProgram() != null ? channel.getCurrentProgram() : new Program());
        }
        programs.setTotal_records(programs.getProgramArrayList().size());
        programs.setVersion(1);
        AppController.getMetaDataManager().serviceActionGetChannelProgramsForChannelAndMetaData(ContentHelperUtils.getProgramsMetadata(), channels, programs, "");
        channelArrayList.clear();
    }

    private void findViewsByID() {
        TAG = "new_video_fragment";
        frameLayout = (FrameLayout) findViewById(R.id.video_player_activity_frame_layout);
    }

    /**
     * Takes the service references from ServicesManager, then starts both services;
     * onServiceConnected later replaces the references with the instances from the bound binders.
     */
    private void initServices() {
    /*
    -gets meta data service reference & starts it
     */
        metaDataService = ServicesManager.getMetaDataService();
        startService(new Intent(this, MetaDataService.class));
        //! Playing
        playingService = ServicesManager.getPlayingService();
        startService(new Intent(this, PlayingService.class));

    }

    private void initReceivers() {
    /*
    -sets fetch meta data receiver
     */
        metaDataReceiver = new MetaDataReceiver();
        metaDataReceiver.setListener(this);
    }
    /**
     * commit writes synchronously, so the getString in onCreate sees the new value at once.
     */
    public void setLanguageByFlavore(){
            SharedPreferences sharedPref = getSharedPreferences("userPreference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            if (AppController.isRTL()) {
                editor.putString("user_language_prefrence", "iw").commit();
            } else {
                editor.putString("user_language_prefrence", "en").commit();
            }

    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both services are rebound on every resume and unbound in onPause; BIND_AUTO_CREATE
        // recreates a service that onPause stopped.
        mBoundMetaData = bindService(new Intent(getApplicationContext(), MetaDataService.class), metaDataServiceConnection, Context.BIND_AUTO_CREATE);
        mBoundPlaying = bindService(new Intent(getApplicationContext(), PlayingService.class), playingServiceConnection, Context.BIND_AUTO_CREATE);

        // The error manager is a singleton, so each resume points its context and listener back at
        // this activity.
        ErrorManager errorManager = ErrorManager.getInstance();
        errorManager.setContext(this);
        errorManager.setErrorManagerListener(this);

    /*
    -sets fetch meta data receiver & action according to broadcast
     */
        IntentFilter mFilter = new IntentFilter("com.example.administrator.fetchdatatest.broadcast_meta_data");
        mFilter.addAction("com.example.administrator.fetchdatatest.action_to_execute_meta_data");
        LocalBroadcastManager.getInstance(this).registerReceiver(metaDataReceiver, mFilter);

        //! Playing
    /*
    -sets fetch playing params receiver & action according to broadcast
     */
        IntentFilter playingFilter = new IntentFilter("com.example.administrator.fetchdatatest.broadcast_playing");
        playingFilter.addAction("com.example.administrator.fetchdatatest.action_to_execute_playing");
        // The playing receiver belongs to the playing manager; onPause unregisters the same
        // instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(AppController.getPlayingManager().getPlayingReceiver(), playingFilter);

        // Paired with AppController.activityPaused in onPause.
        AppController.activityResumed();

        // Runs only after onStop marked a move to the background: the flag is reset, audio comes
        // back unless the player was muted, video resumes, and a new LIVE session is created for
        // the current channel, because onStop closed the previous one.
        if (isBackFromBackground) {
            isBackFromBackground = false;
            //unmute if isn't muted in advance
            if (AppController.getPlayingManager().getSharedLinearPlayer() != null) {
                //! unmute
                if (!AppController.getPlayingManager().getSharedLinearPlayer().getIsInMuteMode())
                    AppController.getPlayingManager().getPlayingManagerLinearListener().resumeAudio();
            }
            //resume video
            AppController.getPlayingManager().getPlayingManagerLinearListener().resumeVideo();
            //create session on the server
            AppController.getPlayingManager().serviceActionCreateLinearSession(
                    AppController.getPlayingManager().getCurrentChannel().getTechnical().getId(),
                    "LIVE");
        }

        // Recomputes the index of the current channel and stores it, so that the program-end check
        // and onDataLoaded index the right entry of the channel list.
        int selectedChannelPosition = AppController.getPlayingManager().getChannelsListInteractor().getCurrentPositionByChannel();
        AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannelPosition(selectedChannelPosition);
        // Does nothing if the check is already scheduled.
        addProgramEndHandler();
        AppController.getPlayingManager().changeAllChannelNeedToBringToFalse();

        // Cleared in onStop; when a new current program arrives, the channel is set on both the
        // manager and the interactor before the seek bar is rebuilt and the video resumed.
        AppController.getPlayingManager().setListenerChannelEventsActivity(new PlayingManager.PlayingManagerListenerChannelEventsActivity() {
            @Override
            public void setNewCurrentProgram(Channel channel) {
                AppController.getPlayingManager().setAlreadyStartFlow(false);
                AppController.getPlayingManager().setCurrentChannel(channel);
                AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannel(channel);
                AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel().setCurrentProgram(channel.getCurrentProgram());
                AppController.getPlayingManager().getSharedLinearPlayer().setUpBigPlayerSeekBar();
                AppController.getPlayingManager().getSharedLinearPlayer().doZapChannel = false;
                AppController.getPlayingManager().getPlayingManagerLinearListener().resumeVideo();
            }
        });

    }

    //service stuff
    @Override
    protected void onPause() {

/*
-Unbind meta data service
 */
        if (mBoundMetaData) {
            // Unbinding comes before stopSelf; a service stops only once it is both unbound and
            // stopped, so the two steps together shut down each service that was bound.
            unbindService(metaDataServiceConnection);
            mBoundMetaData = false;
        }
        //! Playing
    /*
    -Unbind playing service
     */
        if (mBoundPlaying) {
            unbindService(playingServiceConnection);
            mBoundPlaying = false;
        }

/*
-Stop Service by reference
 */
        if (metaDataService != null)
            metaDataService.stopSelf();

        //! Playing
    /*
    -Stop Service Playing by reference
     */
        if (playingService != null)
            playingService.stopSelf();


    /*
    -Unregister receivers
     */
        LocalBroadcastManager.getInstance(this).unregisterReceiver(metaDataReceiver);
        // Unregisters the same receiver instances that onResume registered, so nothing is left
        // registered on this context.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(AppController.getPlayingManager().getPlayingReceiver());

        AppController.activityPaused();

        // super.onPause is called only after all of this activity's own teardown.
        super.onPause();

    }
    private void removePlayerView() {
        frameLayout.removeView(AppController.getPlayingManager().getSharedLinearPlayer());
    }

    /**
     * getIsBackFromBigPlayerActivity is true when onStop follows a back press, and then the video
     * keeps running for the previous screen; otherwise, if this activity owns the video state, it
     * pauses and closes the current session.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (!AppController.getPlayingManager().getIsBackFromBigPlayerActivity()) {
            isBackFromBackground = true; //this flag is meant to let onResume to know that the original state is from background

            if (AppController.getPlayingManager().getVideoFragmentState() == UIConstants.VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY) {
                AppController.getPlayingManager().getPlayingManagerLinearListener().pauseVideo();
                AppController.getPlayingManager().serviceActionCloseLinearSession(AppController.getPlayingManager().getCurrentSessionId());
            }
        }

        // Releases the channel-events listener that onResume set, so program changes no longer
        // reach this stopped screen.
        AppController.getPlayingManager().setListenerChannelEventsActivity(null);

        // Stops the once-a-second program-end check; onResume starts it again.
        removeProgramEndHandler();
    }


    @Override
    protected void onDestroy() {
        if (activity == this)
            activity = null;
        super.onDestroy();
    }

    //! Services

    private final ServiceConnection metaDataServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // binded...
            MetaDataService.LocalBinder binder = (MetaDataService.LocalBinder) service;
            metaDataService = binder.getService();

            //! config Services
            metaDataServiceInterface = (MetaDataService.IFetchMetaDataService) service;

            // The meta data manager receives the binder only when it exists; the favorites manager
            // receives it in every case.
            if (AppController.getMetaDataManager() != null)
                AppController.getMetaDataManager().setServiceBinder(metaDataServiceInterface);

            AppController.getFavoritesManager();
            AppController.getFavoritesManager().setServiceBinder(metaDataServiceInterface);
            fetchChannelPrograms();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // unbinded...
            metaDataService = null;

        }
    };
    //! playing
    private final ServiceConnection playingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // binded...
            PlayingService.LocalBinder binder = (PlayingService.LocalBinder) service;
            playingService = binder.getService();

            //! config Services
            playingServiceInterface = (PlayingService.IFetchPlayingDataService) service;
            // Playing
            AppController.getPlayingManager();
            AppController.getPlayingManager().setServiceBinder(playingServiceInterface);

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // unbinded...
            playingService = null;
        }
    };


    /**
     * Handles only the channel-programs key. The JSON is parsed into Programs, stored on the
     * interactor, and the fetched channel's bring-data flag is cleared. A reply to
     * fetchChannelPrograms sets up the pager and top bar; any other reply replaces the program
     * list of the channel whose editorial TV channel number matches the first program's zap
     * number, e.g. channel 12 matches zap number "12", and stops after the first match.
     */
    @Override
    public void onDataLoaded(String key, Intent mIntent) {
        switch (key){

            case "getChannelProgramsForChannelAndMetaData": {
                try{
                    if (mIntent.getStringExtra("getChannelProgramsForChannelAndMetaData") != null) {
                        Programs programs = new Programs();
                        programs.parcleJsonObject(mIntent.getStringExtra("getChannelProgramsForChannelAndMetaData"));

                        AppController.getPlayingManager().getChannelsListInteractor().setChannelPrograms(programs);
                        String fetchedChannelId = mIntent.getStringExtra("CHANNEL_ID");

                        //! set bring data flag of the fetched channel to false
                        AppController.getPlayingManager().getChannelProgramsPagerDataManager().setChannelBringDataToFalse(fetchedChannelId);

                        //! check if these are the current channel's programs
                        if (loadCurrentChannelPrograms) {
                            // Reset first, so only one reply per fetchChannelPrograms call takes
                            // the pager path.
                            loadCurrentChannelPrograms = false;
                            //!1 show player pager
                            AppController.getPlayingManager().getSharedLinearPlayer().setUpChannelsProgramsPager();
                            // ! 2 update top bar info
                            AppController.getPlayingManager().getSharedLinearPlayer().upDateTopBarInfo();
                        } else {

                            ArrayList<Channel> channelArrayList = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList();

                            // An empty reply changes nothing, since there is no first program to
                            // match a channel by.
                            if (programs.getProgramArrayList().size() > 0){
                                for (int i = 0; i < channelArrayList.size(); i++){
                                    Channel channel = channelArrayList.get(i);
                                    if (String.valueOf(channel.getChannelEditorial().getTvChannel()).equals(programs.getProgramArrayList().get(0).getZapNumber())) {
                                        if (channel == null || programs.getProgramArrayList() == null || programs.getProgramArrayList().size() <= 0) {
                                            return;
                                        }

                                        channel.setProgramArrayList(programs.getProgramArrayList());
                                        channelArrayList.set(i, channel);
                                        AppController.getPlayingManager().getChannelsListInteractor().setChannelArrayList(channelArrayList);
                                        AppController.getPlayingManager().getSharedLinearPlayer().getPlayerChannelsProgramsAdapter().setData(channelArrayList);

                                        // Only the matching row is refreshed, after the adapter
                                        // receives the whole updated list.
                                        AppController.getPlayingManager().getSharedLinearPlayer().getPlayerChannelsProgramsAdapter().notifyItemChanged(i);

                                        // The top bar shows the current channel, so it is
                                        // refreshed only when the updated row is that channel.
                                        if (i == AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannelPosition()) {
                                            AppController.getPlayingManager().getSharedLinearPlayer().upDateTopBarInfo();
                                        }

                                        return;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e){
                    // Parse errors and missing player or list objects are printed and swallowed;
                    // the reply is then dropped.
                    e.printStackTrace();
                }
                break; }
        }

    }

    @Override
    public void onBackPressed() {
        // The player view is detached before finishing so the previous screen can add it to its
        // own layout.
        removePlayerView();
        setScreenOrientationByDeviceType();
        // finish runs asynchronously, so the flags set by prepareCurrentPlayingDataForLastActivity
        // are already in place when onStop runs and reads them.
        super.onBackPressed();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        prepareCurrentPlayingDataForLastActivity();

    }
    public void setScreenOrientationByDeviceType() {
            // Phones go back to portrait; tablets keep their current orientation.
            if (!Utils.isTablet(this))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    /**
     * Marks the return so onStop keeps the video and its session running, gives the video state
     * back to the channel events screen, and reverses the full-screen mode toggle made in
     * setUpVideoPlayer.
     */
    private void prepareCurrentPlayingDataForLastActivity() {
        AppController.getPlayingManager().setIsBackFromBigPlayerActivity(true);
        AppController.getPlayingManager().setVideoFragmentState(UIConstants.VIDEO_FRAGMENT_STATE_CHANNEL_EVENTS_ACTIVITY);
        AppController.getPlayingManager().getSharedLinearPlayer().resetLinearSeekBar();
        AppController.getPlayingManager().getSharedLinearPlayer().togglePlayerMode();
        AppController.getPlayingManager().getSharedLinearPlayer().setFirstCallAnimationProgressBar(false);
        AppController.getPlayingManager().getSharedLinearPlayer().bigScreenElementToNull();
    }

    /**
     * closes the channels programs pager
     */
    @Override
    public void dismissPlayerPager() {
        AppController.getPlayingManager().getSharedLinearPlayer().toggleChannelsProgramsPagerView(false);
    }


    /**
     * The Handler is created in onResume on the main thread, so the check runs on the UI thread
     * every 1000 ms. When the current program has ended, tablets prepare the next fetch list and
     * phones the current one, and then the manager moves on to the next program of the current
     * channel.
     */
    public void addProgramEndHandler() {
        if (programEndHandler == null) {
            programEndHandler = new Handler();
            programEndHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel() != null) {
                        int currentPositionInChannelArrayList = AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannelPosition();

                        if (checkIfChannelProgramListAndCurrentProgramNotNull(AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList(), currentPositionInChannelArrayList)) {
                            //check if current program need to change
                            if (checkIfNeedToUserBufferPositionOfCurrentProgramDidEndOrRegularCurrentProgram()){
                                if (Utils.isTablet(getApplicationContext())) {
                                    AppController.getPlayingManager().getChannelProgramsPagerDataManager().prepareNextFetchList();
                                } else {
                                    AppController.getPlayingManager().getChannelProgramsPagerDataManager().prepareCurrentFetchList();
                                }
                                AppController.getPlayingManager().prepareNextCurrentProgramFlow(AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannelPosition());
                            }
                        }
                    }
                    //continue
                    if (programEndHandler != null) {
                        programEndHandler.postDelayed(this, 1000L);
                    }
                }
            }, 1000L);
        }
    }

    /*
   checks if need regular time (timestramp) or buffer position
   */
    private boolean checkIfNeedToUserBufferPositionOfCurrentProgramDidEndOrRegularCurrentProgram() {
        if (AppController.getPlayingManager().getSharedLinearPlayer() != null) {
            if (AppController.getPlayingManager().getSharedLinearPlayer().isBufferState()) {
                return !ContentHelperUtils.isBufferPositionBeforeProgramEnd(AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel().getCurrentProgram(), AppController.getPlayingManager().getSharedLinearPlayer().getCurrentSeekPositionThumbValue());
            } else {
                return !ContentHelperUtils.isProgramAiringNow(AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel().getCurrentProgram());
            }
        } else {
            return !ContentHelperUtils.isProgramAiringNow(AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel().getCurrentProgram());
        }
    }

    /**
     * Guards the position before it is used, e.g. a list of size 3 with position 3 returns false
     * rather than failing, and it also requires a channel and a current program at that position.
     */
    private boolean checkIfChannelProgramListAndCurrentProgramNotNull(ArrayList<Channel> channelArrayList, int currentPosition) {
        if (channelArrayList == null || currentPosition >= channelArrayList.size()) {
            return false;
        }
        return channelArrayList.size() > 0 && channelArrayList.get(currentPosition) != null && channelArrayList.get(currentPosition).getCurrentProgram() != null;
    }

    public void removeProgramEndHandler() {
        if (programEndHandler != null) {
            // Drops the pending run; clearing the field stops a run in progress from posting the
            // next one.
            programEndHandler.removeCallbacksAndMessages(null);
            programEndHandler = null;
        }
    }

    /**
     * On the first NOT_CONNECTED report the player is put in offline mode and the screen leaves as
     * if back were pressed; a later mobile or wifi report arms this again, and other states are
     * ignored.
     */
    @Override
    public void onPhoneStateChanged(int state) {
        switch (state) {
            case PhoneStateBroadcastReceiver.NOT_CONNECTED:
                if (isNetworkAvailable) {
                    isNetworkAvailable = false;
                    AppController.getPlayingManager().setOfflineModeBigPlayer(true);
                    onBackPressed();
                }
                break;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_WIFI:
                if (!isNetworkAvailable)
                    isNetworkAvailable = true;
                break;
        }
    }

    @Override
    public void renewSession() {

    }

    @Override
    public void onThrowToRegistrationError() {

    }


    /**
     * Returns the most recently created instance, or null before the first onCreate or after it
     * is destroyed.
     */
    public static   Context getContext() {
        if (activity != null)
            return activity;
        else
            return null;
    }
    /**
     * Returns the fully qualified class name.
     */
    public static   String getClassName() {
       return VideoPlayerActivity.class.getName();
    }
}
