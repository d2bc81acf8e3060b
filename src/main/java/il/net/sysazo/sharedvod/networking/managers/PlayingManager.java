/*
 * Coordinates playback for three flows: live channels, VOD editorials, and offline downloads. Each
 * flow is started here, asynchronous service results are routed back to UI listeners and DRM
 * entitlement setup, and session, bookmark and ad state are tracked. Requests go out through the
 * serviceAction wrappers to the bound PlayingService. Results come back through PlayingReceiver
 * into onMethodExecuteFinish, keyed by method name, while DRM session changes arrive through
 * handleSessionChanged. Shared flags such as sessionCreated, isVodPlayingFlow, isOfflineFlow and
 * videoFragmentState decide which branch each callback takes. The binder, channels interactor,
 * adapter and listeners must be set before the flows that dereference them run.
 */
package il.net.sysazo.sharedvod.networking.managers;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.AccountUidResponse;
import il.velriza.tricom.networking.Pojo.AllocationResponse;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.ChannelHelper;
import il.velriza.tricom.networking.Pojo.CreateSessionResponse;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.EntitlementsResponse;
import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.interactors.ChannelsListInteractor;
import il.net.sysazo.sharedvod.managers.BookMarksCoordinator;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.DBOfflineDataManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.OfflineLoggerItem;
import il.net.sysazo.sharedvod.networking.interactors.PlayingInteractor;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownloadList;
import il.net.sysazo.sharedvod.networking.receivers.PhoneStateBroadcastReceiver;
import il.net.sysazo.sharedvod.networking.receivers.PlayingReceiver;
import il.net.sysazo.sharedvod.networking.services.PlayingService;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.activities.BaseActivity;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.ChannelEventsActivityTabletsAdapter;
import il.net.sysazo.sharedvod.ui.adapters.ChannelProgramsFragmentAdapter;
import il.net.sysazo.sharedvod.ui.costum_views.SharedLinearPlayer;
import il.net.sysazo.sharedvod.ui.costum_views.SharedVodPlayer;
import il.net.sysazo.sharedvod.ui.fragments.ChannelProgramsFragment;
import il.net.sysazo.sharedvod.ui.fragments.VodVideoFragment;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import dorsafen.cpak.api.PakCore;
import dorsafen.cpak.api.PakCoreDrmAgent;
import dorsafen.cpak.api.PakCoreDrmEntitlement;
import dorsafen.cpak.api.PakCoreDrmSession;

import net.ixvino.artisdk.api.AMContentState;

/**
 * Listens to two sources at once: PlayingReceiver delivers finished service calls, and the PakCore
 * manager delivers DRM session state changes. The constructor registers this instance with both.
 */
public class PlayingManager implements PlayingReceiver.PlayingReceiverListener, SharedVodPakCoreManager.PlayingManagerListener {

    /**
     * Stream URL from the last get_xml or get_linear_xml result. It doubles as the key for looking
     * up the PakCore DRM session when entitlements are applied.
     */
    private String mVideoURI;
    /**
     * Filled only by a granted linear entitlement. The VOD grant path keeps its dcm and dmm in
     * locals, so getDcm and getDmm reflect only the last linear grant.
     */
    String dcm, dmm;
    private Activity activity;
    private ChannelEventsActivityTabletsAdapter channelProgramsTabletsAdapter;
    private VodVideoFragment vodVideoFragment;
    private FragmentManager fragmentManager;
    private String universeId;
    private String previewImageUrl;
    private Editorial editorial;
    private ArrayList<Editorial> editorialArrayList;
    private Program program;
    private Channel currentChannel, lastChannel;
    private PlayingService.IFetchPlayingDataService serviceMethods;
    /**
     * Switched on with cases 0 and 1 in several places. Any other value takes neither case, so no
     * view or stream step runs.
     */
    private int videoFragmentState = 0;
    private int videoPosition = 0;
    /**
     * Guard that lets at most one create-session request out until a close result, a failed create
     * result, or a close with an empty id resets it.
     */
    private boolean sessionCreated = false;
    private boolean isCurrentlyPlaying = false;
    private boolean isVodPlayingFlow = false;
    /**
     * Cleared by stopPlayBack and by setNewVideoView when a view cannot be attached; other code
     * reads it through isAlreadyStartFlow.
     */
    private boolean alreadyStartFlow = false;
    /**
     * itemChangedFirstTime starts true and is cleared by setNewVideoView when the channel's
     * package is not owned.
     */
    private boolean isBackFromBigPlayerActivity = false, isRecoveredAsset = false, isNextChannelFlow = false, itemChangedFirstTime = true;
    private ArrayList<ChannelProgramsFragment> channelProgramsFragmentsArray;
    private PlayingReceiver playingReceiver;
    private String currentSessionId;
    private PlayingManagerLinearListener playingManagerLinearListener;
    private PlayingManagerListenerVideoPlayerActivity listenerVideoPlayerActivity;
    private PlayingManagerListenerChannelEventsActivity listenerChannelEventsActivity;
    private ChannelsListInteractor channelsListInteractor;
    private PlayingManagerVodListener playingManagerVodListener;
    private PlayingManagerMainActivityListener playingManagerMainActivityListener;
    private SharedLinearPlayer sharedLinearPlayer;
    private SharedVodPlayer sharedVodPlayer;
    /**
     * lastPlayableAssetDuration is copied from the VOD player before it is nulled or paused, so
     * resume and recovered-asset playback can restore the position.
     */
    private int lastAttachedPosition = 0, lastPlayableAssetDuration = 0;
    private PlayingInteractor playingInteractor;
    private SharedLinearPlayer.ChannelProgramsPagerDataManager pagerDataManager;
    private boolean isOfflineFlow;
    private AdsManager adsManager;
    /**
     * Each Handler is created on the calling thread's looper. handlerCreateSession and
     * bookmarksHandler are replaced with a new instance each time their flows start.
     */
    private Handler handlerCreateSession, bookmarksHandler, startPlayingFlowHandler;
    private Runnable runnableCreateSession;
    /**
     * sessionError, isInPortraitMode, offlineModeBigPlayer and bufferDidEnd are plain flags that
     * other components set and read through the accessors below.
     */
    private boolean sessionError = false, isInPortraitMode, offlineModeBigPlayer, bufferDidEnd = false;
    private ArrayList<SharedVodDownload> downloadsArrayList;
    private SharedVodDownload download;

    /**
     * The receiver and interactor get this instance as their listener, so results and timer
     * callbacks all come back here. AppController.getPakCoreManager() must already be available
     * when this constructor runs.
     */
    public PlayingManager() {
        this.playingReceiver = new PlayingReceiver();
        this.playingReceiver.setListener(this);
        playingInteractor = new PlayingInteractor(this);
        channelProgramsFragmentsArray = new ArrayList<>();
        // Registering with the PakCore manager is what makes handleSessionChanged fire for DRM
        // session changes.
        setPakCoreListener();
    }

    private void setPakCoreListener() {
        AppController.getPakCoreManager().setPlayingManagerListener(this);
    }

    /**
     * The channel must be updated before the progress bar, because the bar is rebuilt from the
     * channel's current program.
     */
    public void setupNextProgram(Channel channel) {
        nextProgramFlowSetupChannel(channel);
        nextProgramFlowSetupProgressBar();
    }

    /**
     * Reads the progress bar through the app-wide PlayingManager rather than this field. Nothing
     * happens when no linear player has been created yet.
     */
    private void nextProgramFlowSetupProgressBar() {
        if (sharedLinearPlayer != null) {
            sharedLinearPlayer.resetLinearProgressBar();
            sharedLinearPlayer.setLinearProgressBarNewCurrentProgram(AppController.getPlayingManager().getSharedLinearPlayer().getLinearProgressBar());
            sharedLinearPlayer.startBookmarkProgressHandler(AppController.getPlayingManager().getSharedLinearPlayer().getLinearProgressBar());
        }
    }

    /**
     * Requires channelsListInteractor to be set. After setCurrentChannel, the interactor's current
     * channel is the passed channel, so its current program is reassigned from the same channel
     * object.
     */
    private void nextProgramFlowSetupChannel(Channel channel) {
        setCurrentChannel(channel);
        channelsListInteractor.setCurrentChannel(channel);
        channelsListInteractor.getCurrentChannel().setCurrentProgram(channel.getCurrentProgram());
    }

    public void setErrorSessionOnFullScreen(boolean sessionError) {
        this.sessionError = sessionError;
    }

    public boolean getSessionErrorFlagWhenErrorAppearInFullScreen() {
        return sessionError;
    }

    public void setIsInPortraitMode(boolean isInPortraitMode) {
        this.isInPortraitMode = isInPortraitMode;
    }

    public boolean isInPortraitMode() {
        return isInPortraitMode;
    }

    public void setOfflineModeBigPlayer(boolean offlineModeBigPlayer) {
        this.offlineModeBigPlayer = offlineModeBigPlayer;
    }

    public boolean isOfflineModeBigPlayer() {
        return offlineModeBigPlayer;
    }

    public void setBufferDidEnd(boolean bufferDidEnd) {
        this.bufferDidEnd = bufferDidEnd;
    }

    public boolean getBufferDidEnd() {
        return bufferDidEnd;
    }

    public void setPlayingManagerLinearListener(PlayingManagerLinearListener playingManagerLinearListener) {
        this.playingManagerLinearListener = playingManagerLinearListener;
    }

    public PlayingManagerLinearListener getPlayingManagerLinearListener() {
        return playingManagerLinearListener;
    }

    // get/set listener's.
    public PlayingManagerListenerChannelEventsActivity getListenerChannelEventsActivity() {
        return listenerChannelEventsActivity;
    }

    public void setListenerChannelEventsActivity(PlayingManagerListenerChannelEventsActivity listenerChannelEventsActivity) {
        this.listenerChannelEventsActivity = listenerChannelEventsActivity;
    }

    public PlayingManagerListenerVideoPlayerActivity getListenerVideoPlayerActivity() {
        return listenerVideoPlayerActivity;
    }

    public void setListenerVideoPlayerActivity(PlayingManagerListenerVideoPlayerActivity listenerVideoPlayerActivity) {
        this.listenerVideoPlayerActivity = listenerVideoPlayerActivity;
    }

    public PlayingManagerVodListener getPlayingManagerVodListener() {
        return playingManagerVodListener;
    }

    public void setPlayingManagerVodListener(PlayingManagerVodListener playingManagerVodListener) {
            this.playingManagerVodListener = playingManagerVodListener;
    }

    public PlayingManagerMainActivityListener getPlayingManagerMainActivityListener() {
        return playingManagerMainActivityListener;
    }

    public void setPlayingManagerMainActivityListener(PlayingManagerMainActivityListener playingManagerMainActivityListener) {
        this.playingManagerMainActivityListener = playingManagerMainActivityListener;
    }

    /**
     * Reuses an existing player. When one exists, the activity, stream URL, image and interactor
     * arguments are ignored, and only the pager data manager is reapplied on every call.
     */
    public SharedLinearPlayer getSharedLinearPlayerNewInstance(Activity activity, String mStreamUrl, String imageUrl, ChannelsListInteractor channelsListInteractor) {

        if (sharedLinearPlayer == null)
            sharedLinearPlayer = new SharedLinearPlayer(activity, mStreamUrl, imageUrl, channelsListInteractor);

        sharedLinearPlayer.setChannelProgramsPagerDataManager(pagerDataManager);
        return sharedLinearPlayer;
    }

    public SharedLinearPlayer getSharedLinearPlayer() {
        return sharedLinearPlayer;
    }

    /**
     * Each call builds a fresh VOD player and replaces the stored one. Releasing the previous
     * player is left to callers, which use toNull.
     */
    public SharedVodPlayer getSharedVodPlayerNewInstance(Activity activity, Editorial editorial, ArrayList<Editorial> editorialArrayList,
                                                         String universeId, String mVideoURI, String previewImageUrl) {
        sharedVodPlayer = new SharedVodPlayer(activity, editorial, editorialArrayList, universeId, mVideoURI, previewImageUrl);
        return sharedVodPlayer;
    }

    public SharedVodPlayer getSharedVodPlayer() {
        return sharedVodPlayer;
    }

    /**
     * Offline variant. The player is built from the download and its sibling list instead of an
     * editorial and stream URL.
     */
    public SharedVodPlayer getSharedVodPlayerNewInstanceOffline(Activity activity, SharedVodDownload download, ArrayList<SharedVodDownload> downloadsArrayList) {
        sharedVodPlayer = new SharedVodPlayer(activity, download, downloadsArrayList);
        return sharedVodPlayer;
    }

    /**
     * Requires setServiceBinder to have run first. The call only queues work, and its result
     * returns later through onMethodExecuteFinish under "get_xml".
     */
    public void serviceActionGetXML(String drmId) {
        serviceMethods.getXML(drmId);
    }

    public void serviceActionGetEntitlements(String drmId, String dorsafenPayload) {
        serviceMethods.getEntitlements(drmId, dorsafenPayload);
    }

    /**
     * The flag is raised before the request goes out, so repeated triggers collapse into one
     * request. These triggers are an entitlement grant, an opened DRM session, and a resume. The
     * "createSession" result then overwrites the flag with the real outcome.
     */
    public void serviceActionCreateSession(String technicalId, String contentType) {
        if (!sessionCreated) {
            sessionCreated = true;
            serviceMethods.createSession(technicalId, contentType);
        }
    }

    public void serviceActionSendLogOrder(Editorial editorial, String accountNum, String sessionId, String parentNodeId, String universeId) {
        serviceMethods.sendLogOrder(editorial, accountNum, sessionId, parentNodeId, universeId);
    }

    public void serviceActionSendKeepAlive(String sessionId) {
        serviceMethods.sendKeepAlive(sessionId);
    }

    /**
     * With a null or empty id no request is sent and the flag is reset at once, so a later create
     * can go out. With a real id, the flag is cleared only when the "closeSession" result reports
     * success.
     */
    public void serviceActionCloseSession(String sessionId) {
        if (sessionId != null && !sessionId.isEmpty()) {
            serviceMethods.closeSession(sessionId);
        } else {
            sessionCreated = false;
        }
    }

    /**
     * Sends the given bookmark to the server, then merges a local bookmark. The local merge uses
     * the VOD listener's current position, not the bookmark argument, so playingManagerVodListener
     * must be set.
     */
    public void serviceActionSendBookMarks(Editorial editorial, String type, int bookmark) {
        serviceMethods.sendBookmarks(editorial, type, bookmark);
        BookMarksCoordinator.mergeBookmark(editorial, getPlayingManagerVodListener().getCurrentVideoPosition());
    }

    /**
     * Nothing is sent when no binder is bound or the list is null or empty.
     */
    public void serviceActionSendBookmarksUpdates(final ArrayList<SharedVodDownload> downloadsList) {
        final SharedVodDownloadList sharedVodDownloadList = new SharedVodDownloadList();
        sharedVodDownloadList.setDownloadsArrayList(downloadsList);
        if (serviceMethods != null && sharedVodDownloadList.getDownloadsArrayList() != null && !sharedVodDownloadList.getDownloadsArrayList().isEmpty())
            serviceMethods.sendBookmarksUpdates(sharedVodDownloadList);
    }

    public void serviceActionGetLinearXML(String technicalId) {
            serviceMethods.getLinearXML(technicalId);
    }

    public void serviceActionGetLinearEntitlements(String drmId, String dorsafenPayload) {
        serviceMethods.getLinearEntitlements(drmId, dorsafenPayload);
    }

    /**
     * Unlike the VOD variant, this also requires a visible activity. When the app is in the
     * background nothing is sent and the flag stays false, so a later call can still create the
     * session.
     */
    public void serviceActionCreateLinearSession(String technicalId, String contentType) {
        if (!sessionCreated && AppController.isActivityVisible()) {
            sessionCreated = true;
            serviceMethods.createLinearSession(technicalId, contentType);
        }
    }

    public void serviceActionSendLinearCdr(Channel currentChannel, String sessionId) {
        serviceMethods.sendLinearCdr(currentChannel, sessionId);
    }

    public void serviceActionSendLinearLogOrder(Channel currentChannel, String accountNum, String sessionId, String businessProductRef) {
        serviceMethods.sendLinearLogOrder(currentChannel, accountNum, sessionId, businessProductRef);
    }

    public void serviceActionSendLinearKeepAlive(String sessionId) {
        serviceMethods.sendLinearKeepAlive(sessionId);
    }

    /**
     * Same rule as serviceActionCloseSession: an empty id only resets the flag, while a real id
     * waits for the "closeLinearSession" result.
     */
    public void serviceActionCloseLinearSession(String sessionId) {
        if (sessionId != null && !sessionId.isEmpty()) {
            serviceMethods.closeLinearSession(sessionId);
        } else {
            sessionCreated = false;
        }
    }

    /**
     * This and the following wrappers call PlayingInteractor directly and turn any exception into
     * an empty response object or an empty string. Callers therefore never see the failure, only
     * an empty result.
     */
    public AllocationResponse getXML(String mDrmID) {
        try {
            return playingInteractor.getXML(mDrmID);
        } catch (Exception e) {
            e.printStackTrace();
            return new AllocationResponse();
        }
    }

    public EntitlementsResponse getEntitlements(String drmId, String dorsafenPayload) {
        try {
            return playingInteractor.getEntitlements(drmId, dorsafenPayload);
        } catch (Exception e) {
            e.printStackTrace();
            return new EntitlementsResponse();
        }
    }

    /**
     * Records the requested content type before calling the interactor. A failure is logged only
     * in debug builds and yields an empty CreateSessionResponse.
     */
    public CreateSessionResponse createSession(String technicalId, String contentType) {
        try {
            this.contentType = contentType;
            return playingInteractor.createSession(technicalId, contentType);
        } catch (Exception e) {
            if (AppController.isDebug()) Log.e("CREATE SESSION FAIL", e.getMessage());
            return new CreateSessionResponse();
        }
    }


    private String contentType;

    /**
     * An empty string stands for failure here and in the other string-returning wrappers.
     * closeSessionIfNeeded depends on that convention.
     */
    public String sendLogOrder(Editorial editorial, String accountNum, String sessionId, String parentNodeId, String universeId) {
        try {
            return playingInteractor.sendLogOrder(editorial, accountNum, sessionId, parentNodeId, universeId);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String sendKeepAlive(String sessionId) {
        try {
            return playingInteractor.sendKeepAlive(sessionId);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String closeSession(String sessionId) {
        try {
            return playingInteractor.closeSession(sessionId);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Performs the server request for one bookmark. It is used by the batch update below for each
     * download.
     */
    public String sendBookMarks(Editorial editorial, String type, int bookmark) {
        try {
            return playingInteractor.sendBookmarks(editorial, type, bookmark);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Sends one "movie" bookmark request per download, in list order, using each download's stored
     * bookmark. sendBookMarks swallows failures, so one failing item does not stop the rest. For
     * example, three downloads give three requests.
     */
    public void sendBookmarksUpdates(final SharedVodDownloadList sharedVodDownloadList) {
        if (sharedVodDownloadList != null && sharedVodDownloadList.getDownloadsArrayList() != null && !sharedVodDownloadList.getDownloadsArrayList().isEmpty())
            for (SharedVodDownload download : sharedVodDownloadList.getDownloadsArrayList()) {
                sendBookMarks(download.getEditorial(), "movie", download.getBookmark());
            }
    }

    /**
     * Linear counterpart of getXML. The key passed in is the channel's network location, not a DRM
     * id.
     */
    public AllocationResponse getLinearXML(String technicalId) {
        try {
            return playingInteractor.getLinearXML(technicalId);
        } catch (Exception e) {
            e.printStackTrace();
            return new AllocationResponse();
        }
    }

    public EntitlementsResponse getLinearEntitlements(String drmId, String dorsafenPayload) {
        try {
            return playingInteractor.getLinearEntitlements(drmId, dorsafenPayload);
        } catch (Exception e) {
            e.printStackTrace();
            return new EntitlementsResponse();
        }
    }

    public CreateSessionResponse createLinearSession(String technicalId, String contentType) {
        try {
            return playingInteractor.createLinearSession(technicalId, contentType);
        } catch (Exception e) {
            if (AppController.isDebug()) Log.e("CREATE SESSION FAIL", e.getMessage());
            return new CreateSessionResponse();
        }
    }

    public String sendLinearCdr(Channel currentChannel, String sessionId) {
        try {
            return playingInteractor.sendLinearCdr(currentChannel, sessionId);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String sendLinearLogOrder(Channel currentChannel, String accountNum, String sessionId, String businessProductRef) {
        try {
            return playingInteractor.sendLinearLogOrder(currentChannel, accountNum, sessionId, businessProductRef);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String sendLinearKeepAlive(String sessionId) {
        try {
            return playingInteractor.sendLinearKeepAlive(sessionId);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The keep-alive timer is switched off before the close request, so it stops even if closing
     * throws. The close itself goes through PlayingInteractor's static method.
     */
    public String closeLinearSession(String sessionId) {
        try {
            playingInteractor.setShouldKeepAliveTimerRun(false);
            return PlayingInteractor.closeLinearSession(sessionId);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Dispatches by method name, and each result sits in an Intent extra keyed by that same name.
     * Unknown names are ignored. Every case swallows its own exceptions, so a malformed result
     * leaves state partly updated rather than crashing.
     */
    @Override
    public void onMethodExecuteFinish(String methodName, Intent data) {
        // method execute end
        switch (methodName) {
            // Stores the URL and registers it with PakCore as the current session URL before
            // deciding what to do. If content is already playing, the listener swaps the URL in
            // place; otherwise a new player view is built. An empty URL is stored and registered,
            // but nothing is shown.
            case "get_xml":
                try {
                    if (data.getStringExtra(methodName) != null) {
                        mVideoURI = data.getStringExtra(methodName);
                        AppController.getPakCoreManager().setCurrentSessionUrl(mVideoURI);
                        if (!mVideoURI.isEmpty()) {
                            if (isCurrentlyPlaying())
                                playingManagerVodListener.setNewUrl(mVideoURI);
                            else
                                setSharedVodPlayerView();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            // The response JSON is parsed with Gson. Only the first entitlement is used on a
            // grant. An empty entitlements array throws, and the outer catch swallows it.
            case "getEntitlements":

                try {
                    if (data.getStringExtra(methodName) != null) {
                        String entitlementsJson = data.getStringExtra(methodName);
                        EntitlementsResponse allocationResponse = new Gson().fromJson(entitlementsJson, EntitlementsResponse.class);
                        if (allocationResponse.getGetEntitlementsResponse().getAuthStatus().equals("GRANTED")) {
                            // These locals shadow the dcm and dmm fields, so a VOD grant does not
                            // change what getDcm and getDmm return.
                            String dcm = allocationResponse.getGetEntitlementsResponse().getEntitlements()[0].getDcm();
                            String dmm = allocationResponse.getGetEntitlementsResponse().getEntitlements()[0].getDmm();
                            // Playback starts only if PakCore already has a DRM session for the
                            // current URL. Without one, the grant is dropped silently.
                            if (AppController.getPakCoreManager().getPakCoreDrmSession(mVideoURI) != null) {
                                AppController.getPakCoreManager().getPakCoreDrmSession(mVideoURI).getRelatedDrmEntitlement().setEntitlement(dcm, dmm);
                                playingManagerVodListener.startPlaying();
                                setCurrentlyPlaying(true);
                                // The guard checks the technicals list, but the id comes from the
                                // chosen technical.
                                if(editorial != null && editorial.getTechnicals() != null)
                                    serviceActionCreateSession(editorial.getChosenTechnical().getId(), "COD");
                            }
                        } else {
                            // When the entitlement is not granted, the player is backed out, the
                            // login flow is shown, and PLAY_EDITORIAL is queued. That way the same
                            // editorial and list play after a successful login.
                            try {
                                if (activity != null)
                                    activity.onBackPressed();
                                // - entitlement not granted, show login again.
                                if (AppController.getLoginManager() != null) {
                                    AppController.getLoginManager().showFirstStepLogin();
                                    PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.PLAY_EDITORIAL, editorial, editorialArrayList);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // The flag mirrors the boolean result, and a missing extra counts as false.
            case "createSession":
                try {
                    if (data.getBooleanExtra(methodName, false)) {
                        sessionCreated = true;
                    } else
                        sessionCreated = false;

                    if (sessionCreated) {
                        // Logged-in users bill to their current account. Otherwise the first
                        // default user's billing account number is used.
                        String billingAccountNumber = "";
                        if (AppController.getIsLoggedIn())
                            billingAccountNumber = UserLoginData.getUser().getCurrentAccount();
                        else
                            billingAccountNumber = UserLoginData.getUser().getDefaultUsersData().getData().getUsers().get(0).getBillingAccountNumber();

                        // The log order uses the session id held by the interactor, so it must
                        // follow the successful create.
                        serviceActionSendLogOrder(editorial, billingAccountNumber, playingInteractor.getSessionId(), editorial.getParent_id(), universeId);
                        if (AppController.getIsLoggedIn()) {
                            // The bookmark type is "series" whenever a chapter list is held, even
                            // a list with one entry, and "movie" otherwise.
                            String type = "movie";
                            if (editorialArrayList != null) {
                                type = "series";
                            }
                            startBookMarksTimer(editorial, type);
                        }
                    }
                } catch (Exception e) {
                    if (AppController.isRelease()) e.printStackTrace();
                }
                break;

            // The flag is cleared only on a reported success. A failed close leaves it set, so no
            // new create request goes out.
            case "closeSession":
                try {
                    if (data.getBooleanExtra(methodName, false)) {
                        sessionCreated = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Same URL registration as get_xml, followed by a branch on the view state.
            case "get_linear_xml":
                try {
                    if (data.getStringExtra(methodName) != null) {
                        mVideoURI = data.getStringExtra(methodName);
                        AppController.getPakCoreManager().setCurrentSessionUrl(mVideoURI);
                        if (!mVideoURI.isEmpty()) {
                            switch (AppController.getPlayingManager().getVideoFragmentState()) {
                                // In state 0 the stream is embedded in the channel pager. A normal
                                // start builds or attaches the player through setNewVideoView. A
                                // next-channel flow reattaches the existing player through
                                // setVideoView.
                                case 0:
                                    if (!isNextChannelFlow())
                                        setNewVideoView(channelsListInteractor.getCurrentChannelPosition(), activity, mVideoURI, PhotoManager.concatenateChannelCurrentProgramImagePath(currentChannel.getCurrentProgram()));
                                    else
                                        setVideoView(channelsListInteractor.getCurrentChannelPosition());
                                    break;

                                // In state 1 no pager view is attached, and the stream data is
                                // pushed straight to the linear listener.
                                case 1:
                                    setLiveStreamData();
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Linear grant: dcm and dmm are kept in the fields, applied to the DRM session for the
            // current URL, and playback starts. A denied grant causes no action in this branch.
            case "getLinearEntitlements":
                try {
                    if (data.getStringExtra(methodName) != null) {
                        String entitlementsJson = data.getStringExtra(methodName);
                        EntitlementsResponse allocationResponse = new Gson().fromJson(entitlementsJson, EntitlementsResponse.class);
                        if (allocationResponse.getGetEntitlementsResponse().getAuthStatus().equals("GRANTED")) {
                            dcm = allocationResponse.getGetEntitlementsResponse().getEntitlements()[0].getDcm();
                            dmm = allocationResponse.getGetEntitlementsResponse().getEntitlements()[0].getDmm();
                            if (AppController.getPakCoreManager().getPakCoreDrmSession(mVideoURI) != null) {
                                AppController.getPakCoreManager().getPakCoreDrmSession(mVideoURI).getRelatedDrmEntitlement().setEntitlement(dcm, dmm);
                                playingManagerLinearListener.startPlaying();
                                setCurrentlyPlaying(true);
                                // The LIVE session is created 10000 ms, that is 10 seconds, after
                                // playback starts. The login check runs when the runnable fires,
                                // not when it is posted. Each grant replaces the stored handler
                                // and runnable that cancelCreateSessionThread removes.
                                handlerCreateSession = new Handler();
                                runnableCreateSession = new Runnable() {
                                    public void run() {
                                        if (AppController.getIsLoggedIn())
                                            serviceActionCreateLinearSession(currentChannel.getTechnical().getId(), "LIVE");
                                    }
                                };
                                handlerCreateSession.postDelayed(runnableCreateSession, 10000);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Only mirrors the result into the flag. No log order or bookmark timer follows for
            // linear sessions.
            case "createLinearSession":
                try {
                    if (data.getBooleanExtra(methodName, false))
                        sessionCreated = true;
                    else
                        sessionCreated = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "closeLinearSession":
                try {
                    if (data.getBooleanExtra(methodName, false)) {
                        sessionCreated = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Removes the pending delayed LIVE session creation, if one is stored, and cancels the
     * interactor's keep-alive timer.
     */
    public void cancelCreateSessionThread() {
        if (handlerCreateSession != null && runnableCreateSession != null)
            handlerCreateSession.removeCallbacks(runnableCreateSession);
        if (playingInteractor != null)
            playingInteractor.cancelKeepAliveTimer();
    }

    /**
     * Records the activity, position and channel, and clears the next-channel flag so
     * get_linear_xml takes the setNewVideoView path. Pending start callbacks are removed before
     * the new flow begins.
     */
    public void startPlayingFlow(Activity activity, int currentChannelPosition, Channel channel) {
        this.activity = activity;
        channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);
        setCurrentChannel(channel);
        setNextChannelFlow(false);
        if (startPlayingFlowHandler != null)
            startPlayingFlowHandler.removeCallbacksAndMessages(null);

        // A radio channel plays its network location directly, without the XML round trip. A TV
        // channel requests linear XML, and the flow continues in "get_linear_xml" and then in the
        // entitlement and DRM callbacks.
        if (channel.getTechnical().isChannelRadio()) {
            setNewVideoView(currentChannelPosition, activity, currentChannel.getTechnical().getNetworkLocation(),PhotoManager.concatenateChannelCurrentProgramImagePath(currentChannel.getCurrentProgram()));
        } else {
            serviceActionGetLinearXML(getCurrentChannel().getTechnical().getNetworkLocation());
        }
    }

    /**
     * Sets the next-channel flag before the request, so the "get_linear_xml" result reattaches the
     * existing player through setVideoView instead of building one.
     */
    public void startNextChannelPlayingFlow(int currentChannelPosition, Channel channel){
        setNextChannelFlow(true);
        channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);
        setCurrentChannel(channel);
        if (startPlayingFlowHandler != null)
            startPlayingFlowHandler.removeCallbacksAndMessages(null);

        serviceActionGetLinearXML(getCurrentChannel().getTechnical().getNetworkLocation());
    }

    /**
     * Radio bypasses every DRM readiness check and hands the network location to the listener. TV
     * goes through executeAllPlayingActions.
     */
    public void setLiveStreamData() {
        if (playingManagerLinearListener != null) {
            if (currentChannel.getTechnical().isChannelRadio()) {
                // - radio , start playing without check anything of drm readiness.
                playingManagerLinearListener.setPlayingData(currentChannel, currentChannel.getCurrentProgram(), currentChannel.getTechnical().getNetworkLocation(), String.valueOf(UIConstants.LINEAR_UNIVERSE_ID));
                playingManagerLinearListener.upDateUiPlayingStart(videoPosition);
            } else {
                // - tv
                executeAllPlayingActions();
            }

        } else {
            // With no listener yet, the first check runs after 10 ms and then repeats every 100 ms
            // until a listener is set. That path then always calls executeAllPlayingActions, even
            // for a radio channel.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playingManagerLinearListener != null)
                        executeAllPlayingActions();
                    else
                        handler.postDelayed(this, 100);
                }
            }, 10);
        }
    }

    /**
     * Acts only when the PakCore DRM agent exists and reports READY. In any other state nothing
     * happens and nothing is retried here.
     */
    private void executeAllPlayingActions() {
        PakCoreDrmAgent agent = PakCore.getInstance().getDrmAgent();
        if (agent != null) {
            PakCoreDrmAgent.EPakState pakState = (PakCoreDrmAgent.EPakState) agent.getState();
            if (pakState == PakCoreDrmAgent.EPakState.READY) {
                // Uses the interactor's current channel, not the currentChannel field. The two can
                // differ if only one of them was updated.
                Channel currentChannel = getChannelsListInteractor().getCurrentChannel();
                if (currentChannel != null && currentChannel.getCurrentProgram() != null) {
                    playingManagerLinearListener.setPlayingData(currentChannel, currentChannel.getCurrentProgram(), mVideoURI, String.valueOf(UIConstants.LINEAR_UNIVERSE_ID));
                    playingManagerLinearListener.upDateUiPlayingStart(videoPosition);
                }
            }
        }
    }

    /* *
     Helper for the "next program" flow.
     */

    public void prepareNextCurrentProgramFlow(int pagerPosition) {
        // Assigns the field directly, so lastChannel is not updated here as it is in
        // setCurrentChannel. Requires channelsListInteractor and channelProgramsTabletsAdapter to
        // be set.
        currentChannel = channelsListInteractor.getChannelArrayList().get(pagerPosition);
        Program currentProgram = channelsListInteractor.getChannelArrayList().get(pagerPosition).getCurrentProgram();
        // Finds the current program's index and only proceeds when a later program exists. For
        // example, with five programs and the current one at index 4, 4 + 1 is not below 5, so
        // nothing changes. The loop stops after the first matching id.
        for (int i = 0; i < currentChannel.getProgramArrayList().size(); i++) {
            if (currentProgram.getId().equals(currentChannel.getProgramArrayList().get(i).getId())) {
                if (i + 1 < currentChannel.getProgramArrayList().size()) {
                    // The video view is detached only for the channel that is actually playing and
                    // only in state 0. Otherwise it would stay attached to a page whose data is
                    // about to be replaced.
                    if (getVideoFragmentState() == 0) {
                        if (pagerPosition == channelsListInteractor.getCurrentChannelPosition())
                            removeVideoView(pagerPosition);
                    }

                    checkWhatIsTheCurrentProgramAndChangedOthers();
                    if (playingManagerLinearListener != null && pagerPosition == channelsListInteractor.getCurrentChannelPosition())
                        playingManagerLinearListener.upDateUiPlayingStart(videoPosition);
                    channelProgramsTabletsAdapter.getAdapterAtPosition(pagerPosition).setChannelData(currentChannel);

                    // Both states notify the channel-events listener. State 1 also resets the
                    // linear seek bar first.
                    switch (getVideoFragmentState()) {
                        case 0:
                            if (listenerChannelEventsActivity != null) {
                                listenerChannelEventsActivity.setNewCurrentProgram(currentChannel);
                            }
                            break;

                        case 1:
                            getSharedLinearPlayer().resetLinearSeekBar();
                            if (listenerChannelEventsActivity != null) {
                                listenerChannelEventsActivity.setNewCurrentProgram(currentChannel);
                            }
                            break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Picks the current program by time. It is marked with layout info 9 and expanded, every other
     * program gets 10 and collapsed, and the picked program becomes the channel's current program.
     * The helper must return an index inside the list.
     */
    private void checkWhatIsTheCurrentProgramAndChangedOthers() {
        int currentPosition = ContentHelperUtils.getPositionOfCurrentProgramByTime(currentChannel.getProgramArrayList());
        currentChannel.getProgramArrayList().get(currentPosition).setLayoutInfo(9);
        currentChannel.getProgramArrayList().get(currentPosition).setExpandedView(true);
        currentChannel.setCurrentProgram(currentChannel.getProgramArrayList().get(currentPosition));
        for (int i = 0; i < currentChannel.getProgramArrayList().size(); i++) {
            if (i != currentPosition) {
                currentChannel.getProgramArrayList().get(i).setLayoutInfo(10);
                currentChannel.getProgramArrayList().get(i).setExpandedView(false);
            }

        }
    }

    /**
     * Notifies the pages one before and one after the current channel. At the edges, for example
     * position 0 whose neighbour would be -1, the lookup can return null, which is skipped.
     */
    private void notifyNextAndBeforeChannelFragmentAdapter() {
        ChannelProgramsFragmentAdapter futureAdapter = channelProgramsTabletsAdapter.getAdapterAtPosition(channelsListInteractor.getCurrentChannelPosition() + 1);
        ChannelProgramsFragmentAdapter previouslyAdapterAdapter = channelProgramsTabletsAdapter.getAdapterAtPosition(channelsListInteractor.getCurrentChannelPosition() - 1);
        if (futureAdapter != null)
            futureAdapter.notifyDataSetChanged();
        if (previouslyAdapterAdapter != null)
            previouslyAdapterAdapter.notifyDataSetChanged();
    }

    /**
     * Stops the keep-alive timer and clears the playing flag. Unlike the VOD teardown, the session
     * is not closed here.
     */
    public void finishPlaying() {
        playingInteractor.setShouldKeepAliveTimerRun(false);
        setCurrentlyPlaying(false);
    }

    /**
     * The chapter list is copied before sorting by ID, so the caller's list keeps its order. A
     * null list leaves the previously stored list in place. The fragment is swapped in under the
     * "video" back-stack entry, and the XML request continues in "get_xml", which builds the
     * player view.
     */
    public void startPlayingFlowVod(Activity activity, VodVideoFragment vodVideoFragment, FragmentManager fragmentManager, Editorial editorial,
                                    ArrayList<Editorial> editorialArrayList, String universeId, String previewImageUrl) {
        this.activity = activity;
        this.vodVideoFragment = vodVideoFragment;
        this.fragmentManager = fragmentManager;
        this.editorial = editorial;
        if (editorialArrayList != null) {
            this.editorialArrayList = new ArrayList<>(editorialArrayList);
            Utils.getEditorialsSortedByID(this.editorialArrayList);
        }
        this.universeId = universeId;
        this.previewImageUrl = previewImageUrl;
        setVodPlayingFlow(true);
        setOfflineFlow(false);
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, this.vodVideoFragment)
                .addToBackStack("video")
                .commit();
        serviceActionGetXML(editorial.getChosenTechnical().getMedia().getAV_PlaylistName().getDrmId());
    }

    /**
     * Offline start: no XML or entitlement request is made. The DRM entitlement is later supplied
     * from the download's stored dcm and dmm when the session reports MISSING.
     */
    public void startPlayingFlowVodOffline(Activity activity, VodVideoFragment vodVideoFragment, FragmentManager fragmentManager,
                                           SharedVodDownload sharedVodDownload, ArrayList<SharedVodDownload> downloadsArrayList) {
        this.download = sharedVodDownload;
        this.activity = activity;
        this.vodVideoFragment = vodVideoFragment;
        this.fragmentManager = fragmentManager;
        this.editorial = sharedVodDownload.getEditorial();
        this.downloadsArrayList = downloadsArrayList;
        setVodPlayingFlow(true);
        setOfflineFlow(true);
        // When no fragment is passed and universe stacks exist, the universe is switched to the
        // downloads universe and its "video" fragment is fetched by tag. If the stacks are empty,
        // the fragment stays null.
        if (this.vodVideoFragment == null)
            if (AppController.getUniversalsStackManager().getStackManagers() != null && !AppController.getUniversalsStackManager().getStackManagers().isEmpty()) {
                AppController.getUniversalsStackManager().setUNIVERSE_ID(String.valueOf(UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID));
                AppController.getDownload2GoManager().setMainActivityLastUniverseId(AppController.getUniversalsStackManager().getUNIVERSE_ID());
                this.vodVideoFragment = (VodVideoFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(), "video", editorial, false);
            }
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, this.vodVideoFragment)
                .addToBackStack("video")
                .commit();
        // A fresh offline player is built and handed to the fragment right after the transaction
        // is committed.
        this.vodVideoFragment.setOfflineFlow(getSharedVodPlayerNewInstanceOffline(activity, sharedVodDownload, downloadsArrayList));
    }

    /**
     * The bookmark timer is stopped first because it sends a final bookmark that needs editorial,
     * download and the listener before they are cleared. The asset duration is likewise read
     * before the player is nulled.
     */
    public void finishPlayingVod() {
        stopBookMarksTimer();
        setVodPlayingFlow(false);
        setCurrentlyPlaying(false);
        vodVideoFragment = null;
        fragmentManager = null;
        editorial = null;
        editorialArrayList = null;
        universeId = null;
        previewImageUrl = null;
        download = null;
        lastPlayableAssetDuration = getSharedVodPlayer().getLastPlayableAssetDuration();
        getSharedVodPlayer().toNull();
        // Offline playback has no server session, so only online playback closes one.
        if (!isOfflineFlow())
            serviceActionCloseSession(playingInteractor.getSessionId());
        playingInteractor.setShouldKeepAliveTimerRun(false);
        if (adsManager != null)
            adsManager.destroyAMSdk();
        adsManager = null;
        setOfflineFlow(false);
        MainActivity.toggleBottomNavigationBarVisibility(true);
    }

    /**
     * Pausing sends a final bookmark through stopBookMarksTimer and keeps the asset duration for
     * resume.
     */
    public void pauseContentAndSaveParams() {
        getPlayingManagerVodListener().pauseVideo();
        stopBookMarksTimer();
        setCurrentlyPlaying(false);
        lastPlayableAssetDuration = getSharedVodPlayer().getLastPlayableAssetDuration();
        if (!isOfflineFlow()) {
            // For online playback the session is closed on the executor thread, off the calling
            // thread.
            AppController.getExecutor().execute(() -> closeSessionIfNeeded());
        }
        playingInteractor.setShouldKeepAliveTimerRun(false);
        if (!isPlayingAd()) adsManager.setVideoState(AMContentState.VIDEO_STATE_PAUSE);
    }

    /**
     * An empty response, which the wrapper returns on any failure, marks the session as not
     * created so resume can create a new one. A non-empty response marks it as created.
     */
    private void closeSessionIfNeeded() {
       String response = AppController.getPlayingManager().closeSession(playingInteractor.getSessionId());
       if(response.isEmpty()) {
           sessionCreated = false;
       } else {
           sessionCreated = true;
       }
    }

    /**
     * Restarts the bookmark timer, restores the saved position, resumes ad tracking, and resets
     * the play/pause icon. It also requests a new COD session, which serviceActionCreateSession
     * skips while sessionCreated is still true.
     */
    public void resumeContentWithParams() {
        String type = "movie";
        if (editorialArrayList != null) {
            type = "series";
        }
        startBookMarksTimer(editorial, type);
        setCurrentlyPlaying(true);
        if (playingManagerVodListener != null) playingManagerVodListener.setLastPlayablePositionInfo(lastPlayableAssetDuration);
        if (shouldInitAdsManager())
            if (!isPlayingAd()) adsManager.setVideoState(AMContentState.VIDEO_STATE_RESUME);
        if(getSharedVodPlayer() != null) {
            int drawable;
            // One flavor name selects a different pause drawable, and every other flavor uses the
            // shared one.
            if (AppController.getFlavoreName().equals("tricom")) {
                drawable = R.drawable.ic_pause_black_24dp;
            } else {
                drawable = R.drawable.pause_new_shared_vod_ui;
            }
            getSharedVodPlayer().getTogglePlayPauseButton().setImageDrawable(activity.getResources().getDrawable(drawable));
        }

        if(editorial != null && editorial.getTechnicals() != null)
            serviceActionCreateSession(editorial.getChosenTechnical().getId(), "COD");
    }

    /**
     * The timer is stopped before the editorial changes, so the final bookmark belongs to the
     * chapter being left. The position indexes the ID-sorted copy stored by startPlayingFlowVod.
     */
    public void startNextChapterFlowVod(int position) {
        if (AppController.getIsLoggedIn())
            stopBookMarksTimer();
        if (editorialArrayList != null && editorialArrayList.size() > 0)
            editorial = editorialArrayList.get(position);
        // For a logged-in user the current player, ads and session are torn down and the playing
        // flag is cleared. The "get_xml" result then builds a new player instead of swapping the
        // URL.
        if (AppController.getIsLoggedIn()) {
            vodVideoFragment.removeSharedVodPlayerView(getSharedVodPlayer());
            if (adsManager != null)
                adsManager.destroyAMSdk();
            getSharedVodPlayer().toNull();
            serviceActionCloseSession(playingInteractor.getSessionId());
            playingInteractor.setShouldKeepAliveTimerRun(false);
            setCurrentlyPlaying(false);
            if (playingManagerMainActivityListener != null)
                playingManagerMainActivityListener.onNextChapterClicked(editorial, editorialArrayList);
            serviceActionGetXML(editorial.getChosenTechnical().getMedia().getAV_PlaylistName().getDrmId());
        } else {
            // When not logged in, the editorial has already moved to the chosen chapter. That
            // chapter is what PLAY_EDITORIAL replays after login.
            if (activity != null)
                activity.onBackPressed();
            // - user not logged in, show login again.
            if (AppController.getLoginManager() != null) {
                AppController.getLoginManager().showFirstStepLogin();
                PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.PLAY_EDITORIAL, editorial, editorialArrayList);
            }
        }
    }

    /**
     * The old player is torn down and the offline bookmark is saved for the previous download
     * before the new one is picked. An empty or null list leaves the fragment without a player.
     */
    public void startNextChapterFlowVodOffline(final int position) {
        vodVideoFragment.removeSharedVodPlayerView(getSharedVodPlayer());
        stopBookMarksTimer();
        if (adsManager != null)
            adsManager.destroyAMSdk();
        getSharedVodPlayer().toNull();
        if (downloadsArrayList != null && downloadsArrayList.size() > 0) {
            download = downloadsArrayList.get(position);
            // The new download's URL is registered as the current session URL, so PakCore
            // callbacks for it match this playback.
            AppController.getPakCoreManager().setCurrentSessionUrl(download.getUrl());
            vodVideoFragment.setOfflineFlow(getSharedVodPlayerNewInstanceOffline(activity, download, downloadsArrayList));
            vodVideoFragment.setSharedVodPlayer(getSharedVodPlayer());
        }
    }

    /**
     * The interval comes from the bookmarkInterval parameter in minutes, or defaults to 300000 ms.
     * For example, a value of 2 gives TimeUnit.MINUTES.toMillis(2) = 120000 ms.
     */
    public void startBookMarksTimer(Editorial editorial, String type) {
        long intervalInMilliseconds;
        if (GeneralDeclaration.getInstance().getData().getGdParametersArr().get("bookmarkInterval") != null) {
            Integer bookmarkInterval = (Integer) GeneralDeclaration.getInstance().getData().getGdParametersArr().get("bookmarkInterval");
            intervalInMilliseconds = TimeUnit.MINUTES.toMillis(bookmarkInterval);
        } else {
            intervalInMilliseconds = 300000;
        }

        // Each call creates a new Handler and replaces the field that stopBookMarksTimer cancels.
        bookmarksHandler = new Handler();
        final long finalIntervalInMilliseconds = intervalInMilliseconds;
        // The runnable reschedules itself every interval whether or not a bookmark was sent. While
        // logged out it keeps ticking without sending.
        Runnable bookmarksRunnable = new Runnable() {
            public void run() {
                if (AppController.getIsLoggedIn()) {
                    try {
                        serviceActionSendBookMarks(editorial, type, getPlayingManagerVodListener().getCurrentVideoPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                bookmarksHandler.postDelayed(this, finalIntervalInMilliseconds);
            }
        };
        bookmarksHandler.postDelayed(bookmarksRunnable, intervalInMilliseconds);
    }

    /**
     * Online playback cancels the timer and then sends one final bookmark at the current position.
     * Offline playback sends to the server only when a network is present and
     * AppController.getIsIsraeliIp() holds, and then saves the bookmark locally in either case.
     */
    public void stopBookMarksTimer() {
        if (!isOfflineFlow()) {
            String type = "movie";
            if (editorialArrayList != null) {
                type = "series";
            }
            if (bookmarksHandler != null)
                bookmarksHandler.removeCallbacksAndMessages(null);
            serviceActionSendBookMarks(editorial, type, getPlayingManagerVodListener().getCurrentVideoPosition());
        } else {
            if (AppController.getNetworkType() != PhoneStateBroadcastReceiver.NOT_CONNECTED && AppController.getIsIsraeliIp())
                serviceActionSendBookMarks(download.getEditorial(), "movie", getPlayingManagerVodListener().getCurrentVideoPosition());
            getSharedVodPlayer().saveOfflineBookmark();
        }
    }

    /**
     * Uses the state collected by startPlayingFlowVod and the URL from "get_xml" to build the
     * player that the fragment displays.
     */
    private void setSharedVodPlayerView() {
        vodVideoFragment.setSharedVodPlayer(getSharedVodPlayerNewInstance(activity, editorial, editorialArrayList, universeId, mVideoURI, previewImageUrl));
    }

    /**
     * Does nothing when no linear player exists, and alreadyStartFlow then stays as it was.
     */
    public void stopPlayBack() {
        if (getSharedLinearPlayer() != null) {
            alreadyStartFlow = false;
            getSharedLinearPlayer().stopPlaying();
        }
    }

    /**
     * Attaches only if the adapter exists and is initialized, its page is the current channel, the
     * user owns the channel's package, and the state is not 1. On success the view is unlocked,
     * stream data is pushed, the position is remembered, and the player is marked added.
     */
    public void setNewVideoView(int currentPosition ,Activity activity, String mStreamUrl, String imageUrl) {
        ChannelProgramsFragmentAdapter currentAdapter = channelProgramsTabletsAdapter.getAdapterAtPosition(currentPosition);

        if (currentAdapter != null && currentAdapter.isInitialized()) {
            if (currentAdapter.getFragmentPosition() == channelsListInteractor.getCurrentChannelPosition()) {
                if (AppController.getPlayingManager().isChannelContentAcquired(currentAdapter.getChannel())) {
                    if (AppController.getPlayingManager().getVideoFragmentState() != 1) {
                        if (currentAdapter.setVideoView(getSharedLinearPlayerNewInstance(activity, mStreamUrl, imageUrl ,channelsListInteractor))) {
                            currentAdapter.setUnlockImageView();
                            setLiveStreamData();
                            lastAttachedPosition = currentPosition;
                            sharedLinearPlayer.setAdded(true);
                        }
                    }
                } else {
                    AppController.getPlayingManager().setAlreadyStartFlow(false);
                    AppController.getPlayingManager().setItemChangedFirstTime(false);
                    currentAdapter.setLockImageViewVisible();
                }
            }
        } else {
            AppController.getPlayingManager().setAlreadyStartFlow(false);
        }
    }

    public void setItemChangedFirstTime(boolean isItemChanged) {
        this.itemChangedFirstTime = isItemChanged;
    }

    public boolean getItemChangedFirstTime() {
        return itemChangedFirstTime;
    }

    /**
     * Reattaches the existing linear player, so a player from an earlier setNewVideoView is
     * required. Nothing happens while the player is already marked added.
     */
    public void setVideoView(int currentPosition) {
        ChannelProgramsFragmentAdapter currentAdapter = channelProgramsTabletsAdapter.getAdapterAtPosition(currentPosition);
        if (currentAdapter != null && currentAdapter.isInitialized()) {
            if (currentAdapter.getFragmentPosition() == channelsListInteractor.getCurrentChannelPosition()) {
                // - check whatever account / package acquired for channel.
                if (AppController.getPlayingManager().isChannelContentAcquired(currentAdapter.getChannel())) {
                    if (!sharedLinearPlayer.isAdded()) {
                        if (AppController.getPlayingManager().getVideoFragmentState() != 1) {
                            setCurrentChannel(currentAdapter.getChannel());
                            if (!sharedLinearPlayer.isAdded()) {
                                sharedLinearPlayer.setAdded(true);
                                currentAdapter.setVideoView(sharedLinearPlayer);
                                channelsListInteractor.setCurrentChannel(currentAdapter.getChannel());
                                setLiveStreamData();
                            }
                        }
                    }
                } else {
                    // Unlike setNewVideoView, a missing package here also shows an error dialog
                    // with the translated text for the "popup_content_not_in_package" key.
                    currentAdapter.setLockImageViewVisible();
                    ErrorManager.getInstance().showErrorDialogWithMessage(ContentHelperUtils.getTranslationByKey("popup_content_not_in_package"));
                }
            }
        }
    }

    /**
     * Detaches the player from the page at the given position and marks it not added, so
     * setVideoView can attach it again later.
     */
    public void removeVideoView(int position) {
        if (sharedLinearPlayer != null) {
            ChannelProgramsFragmentAdapter currentAdapter = getChannelProgramsTabletsAdapter().getAdapterAtPosition(position);

            if (currentAdapter != null) {
                currentAdapter.removeVideoView();
                sharedLinearPlayer.setAdded(false);
            }
        }
    }

    /**
     * The player's resources are released and the field is cleared, so the next
     * getSharedLinearPlayerNewInstance builds a new player.
     */
    public void sharedLinearPlayerToNull() {
        if (sharedLinearPlayer != null) {
            sharedLinearPlayer.toNull();
            sharedLinearPlayer = null;
        }
    }

    /**
     * The ads manager is created once from the current editorial and URL and kept until VOD
     * teardown destroys it. The listener is replaced on every call.
     */
    public void setUpAdsManager(View rootView) {
        if (adsManager == null)
            adsManager = new AdsManager(activity, editorial, mVideoURI);
        adsManager.setAdsManagerListener(new AdsManager.AdsManagerListener() {
            @Override
            public void resumeVideo() {
                if (playingManagerVodListener != null)
                    playingManagerVodListener.resumeVideo();
            }

            @Override
            public void pauseVideo() {
                if (playingManagerVodListener != null)
                    playingManagerVodListener.pauseVideo();
            }

            // An ad break collapses visible info bars and stops the bookmark timer, which also
            // sends a bookmark, so ad time is not bookmarked.
            @Override
            public void startAdBreak(String adTagUrl) {
                if (getSharedVodPlayer().isInfoBarsShowing())
                    getSharedVodPlayer().toggleInfoBarsAndSetAutoCollapseTimer();
                stopBookMarksTimer();
                playingManagerVodListener.startAdBreak(adTagUrl);
            }

            // When the ad ends, the bookmark timer restarts with the same movie or series type
            // rule used elsewhere.
            @Override
            public void endAdBreak() {
                String type = "movie";
                if (editorialArrayList != null) {
                    type = "series";
                }
                startBookMarksTimer(editorial, type);
                playingManagerVodListener.endAdBreak();
            }

            @Override
            public float getAdCurrentPosition() {
                return playingManagerVodListener.getAdCurrentPosition();
            }

            @Override
            public float getAdCurrentDuration() {
                return playingManagerVodListener.getAdCurrentDuration();
            }
        });
    }

    /**
     * Offline playback never shows ads. For one flavor, the editorial carrying the ads product is
     * enough. Otherwise the user must also own a product whose origin key equals the ads package
     * name. For example, an owned key that equals the ads package plus an editorial product with
     * that id returns true.
     */
    public boolean shouldInitAdsManager() {
        if (isOfflineFlow())
            return false;
        // - get the ads String.
        String adsString = ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getAdsPackageName();
        // - for play at least show ads.
        if (AppController.getFlavoreName().equals("play"))
            if (shouldShowAdsForEditorial(adsString))
                return true;

        // - check if there any match between gd ads String and user products.
        for (AccountUidResponse.Result result : UserLoginData.getUser().getProducts().getResult()) {
            if (result.getPurchasedItemOriginKey().equals(adsString))
                if (shouldShowAdsForEditorial(adsString))
                     return true;
        }
        return false;
    }

    /**
     * Matches the ads package name against the product ids of the editorial's chosen technical, so
     * getEditorial() must be non-null.
     */
    private boolean shouldShowAdsForEditorial(String adsString) {
        for (Editorial.Product pref : getEditorial().getChosenTechnical().getProducts()) {
            if (pref.getId().equals(adsString))
                return true;
        }
        return false;
    }

    /* PlayingManagerListener's methods */

    @Override
    public void handleSessionChanged(PakCoreDrmSession.EDRMSessionStatus status, PakCoreDrmEntitlement.EEntitlementState newState) {
        // OPENED starts playback. WAITING_FOR_ENTITLEMENT branches on the entitlement state:
        // UNREADABLE always shows the expired-license dialog, while EXPIRED and MISSING either use
        // local licenses offline or ask the server for new entitlements online. FAILED and
        // FAILED_NOT_ALLOWED are only logged in debug builds.
        switch (status) {
            case OPENED:
                handleSessionOpened();
                break;

            case WAITING_FOR_ENTITLEMENT:
                switch (newState) {
                    case UNREADABLE:
                        handleLicenseExpired();
                        break;

                    case EXPIRED:
                        if (isOfflineFlow()) {
                            handleLicenseExpired();
                        } else {
                            // The server entitlement request goes to the VOD or linear endpoint
                            // based on the flow flag. The payload comes from PakCore, and the
                            // reply comes back through "getEntitlements" or
                            // "getLinearEntitlements".
                            if (isVodPlayingFlow)
                                serviceActionGetEntitlements(editorial.getChosenTechnical().getMedia().getAV_PlaylistName().getDrmId(), AppController.getPakCoreManager().getEntitlementPayloadForServer());
                            else
                                serviceActionGetLinearEntitlements(currentChannel.getTechnical().getDrmId(), AppController.getPakCoreManager().getEntitlementPayloadForServer());
                        }
                        break;

                    case MISSING:
                        if (isOfflineFlow()) {
                            // Nothing happens if PakCore has no DRM session for the download's
                            // URL.
                            if (AppController.getPakCoreManager().getPakCoreDrmSession(download.getUrl()) != null) {
                                AppController.getPakCoreManager().getPakCoreDrmSession(download.getUrl()).getRelatedDrmEntitlement().setEntitlement(download.getDcm(), download.getDmm());
                                // A null PRM syntax is the first use of this license, so it is
                                // generated, stored, written into the download's metadata, and
                                // playback resumes. If a PRM syntax already exists and the
                                // entitlement is still missing, the license is treated as expired.
                                if (download.getPrmSyntax() == null) {
                                    download.setPrmSyntax(AppController.getPakCoreManager().getPakCoreDrmSession(download.getUrl()).getRelatedDrmEntitlement().generatePrmSyntax());
                                    AppController.getDownload2GoManager().storeLicenseOnDorsafenSdk(download);
                                    AppController.getDownload2GoManager().getDownloadManager().setPrivateMetadata(download.getUuid(), download.createJsonObject().toString());
                                    playingManagerVodListener.setAndPlayUrl();
                                } else {
                                    handleLicenseExpired();
                                }
                            }
                            break;
                        } else {
                            if (isVodPlayingFlow)
                                serviceActionGetEntitlements(editorial.getChosenTechnical().getMedia().getAV_PlaylistName().getDrmId(), AppController.getPakCoreManager().getEntitlementPayloadForServer());
                            else
                                serviceActionGetLinearEntitlements(currentChannel.getTechnical().getDrmId(), AppController.getPakCoreManager().getEntitlementPayloadForServer());
                        }
                        break;
                }
                break;

            case FAILED:
                if (AppController.isDebug()) Log.d("Error", "Failed");
                break;

            case FAILED_NOT_ALLOWED:
                if (AppController.isDebug()) Log.d("Error", "Failed");
                break;
        }
    }

    /**
     * Offline playback only starts and logs the view. VOD also creates the COD session. Linear
     * schedules LIVE session creation 10 seconds later, the same as the linear entitlement grant
     * does.
     */
    private void handleSessionOpened() {
        if (isOfflineFlow()) {
            playingManagerVodListener.startPlaying();
            setCurrentlyPlaying(true);
            if (AppController.getNetworkType() != PhoneStateBroadcastReceiver.NOT_CONNECTED && AppController.getIsIsraeliIp()) {
                // In a dev build of the download feature, the method returns before any play log
                // is sent.
                if (AppController.isIsDownload2GoDev()) return;
                AppController.getDownload2GoManager().sendLog(UserLoginData.getUser().getCurrentAccount(), download.getId(), download.getTitle(),
                        AppController.getLoginManager().getPhone(), true);
            } else {
                // Without a network or outside the IP region, the play log is kept as an
                // OfflineLoggerItem in the local database instead of being sent.
                DBOfflineDataManager offlineDataManager = new DBOfflineDataManager();
                offlineDataManager.insertOfflineLoggerItem(
                        new OfflineLoggerItem(
                                UserLoginData.getUser().getCurrentAccount(),
                                "6",
                                "2",
                                download.getId(),
                                download.getTitle(),
                                AppController.getLoginManager().getPhone()));
            }
        } else if (isVodPlayingFlow) {
            playingManagerVodListener.startPlaying();
            setCurrentlyPlaying(true);
            serviceActionCreateSession(editorial.getChosenTechnical().getId(), "COD");
            // A recovered asset resumes at the saved position but stays paused, and the flag is
            // cleared so this happens only once.
            if (isRecoveredAsset) {
                playingManagerVodListener.setLastPlayablePositionInfo(lastPlayableAssetDuration);
                playingManagerVodListener.pauseVideo();
                setIsRecoveredAsset(false);
            }
        } else {
            playingManagerLinearListener.startPlaying();
            setCurrentlyPlaying(true);
            handlerCreateSession = new Handler();
            runnableCreateSession = new Runnable() {
                public void run() {
                    if (AppController.getIsLoggedIn())
                        serviceActionCreateLinearSession(currentChannel.getTechnical().getId(), "LIVE");
                }
            };
            handlerCreateSession.postDelayed(runnableCreateSession, 10000);
        }
    }

    /**
     * Requires an offline download and a set VOD listener. The listener is told first, then the
     * renew, remove and settings dialog is shown.
     */
    private void handleLicenseExpired() {
        playingManagerVodListener.onLicenseExpired();
        ErrorManager.getInstance().showD2GoLicenseExpiredDialog(download,
                new ErrorManager.D2GoLicenseExpierdDialog.DialogCompleationHandler() {

                    @Override
                    public void onRenewLicenseClicked(SharedVodDownload download) {
                        AppController.getDownload2GoManager().renewDownloadLicense(download,
                                new Download2GoManager.GetEntitlementsCompletionHandler() {

                                    @Override
                                    public void onComplete(String downloadID, String drmId, String dcm, String dmm) {
                                        // The download is looked up again by id, and its dcm and
                                        // dmm are refreshed, stored with the SDK, applied to any
                                        // open DRM session, and persisted in metadata. After that
                                        // the player is rebuilt.
                                        SharedVodDownload sharedVodDownload = AppController.getDownload2GoManager().getDownloadWithID(downloadID);
                                        if (sharedVodDownload != null) {
                                            sharedVodDownload.setDcm(dcm);
                                            sharedVodDownload.setDmm(dmm);
                                            AppController.getDownload2GoManager().storeLicenseOnDorsafenSdk(sharedVodDownload);
                                            if (AppController.getPakCoreManager().getPakCoreDrmSession(sharedVodDownload.getUrl()) != null)
                                                AppController.getPakCoreManager().getPakCoreDrmSession(sharedVodDownload.getUrl()).getRelatedDrmEntitlement().setEntitlement(sharedVodDownload.getDcm(), sharedVodDownload.getDmm());
                                            AppController.getDownload2GoManager().getDownloadManager().setPrivateMetadata(sharedVodDownload.getUuid(), sharedVodDownload.createJsonObject().toString());
                                            ErrorManager.getInstance().dismissD2GoLicenseExpiredDialog();
                                            MainActivity.toggleBottomNavigationBarVisibility(false);
                                            MainActivity.toggleToolBarVisibility(false);
                                            MainActivity.getInstance().showDataNotAvailableMessage(false);
                                            ArrayList<SharedVodDownload> sharedVodDownloads = AppController.getDownload2GoManager().getSharedVodDownloads();
                                            recreatePlayer(sharedVodDownload, sharedVodDownloads);
                                        }
                                    }

                                    @Override
                                    public void onFail(String downloadID, String errorCode) {
                                        ErrorManager.getInstance().showErrorDialogWithMessage(errorCode);
                                    }
                                });
                    }

                    @Override
                    public void onRemoveDownloadClicked(SharedVodDownload download) {
                        ErrorManager.getInstance().dismissD2GoLicenseExpiredDialog();
                    }

                    @Override
                    public void onGoToSettingsClicked() {
                        AppController.setInSettings(true);
                        Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        activity.startActivity(i);
                    }
                });
    }

    /**
     * A placeholder editorial carrying only the download id serves as the lookup key for the
     * downloads universe's "video" fragment. The offline flow then restarts with that fragment and
     * the download's siblings.
     */
    private void recreatePlayer(SharedVodDownload download, ArrayList<SharedVodDownload> downloadsArrayList) {
        Editorial downloadEditorial = new Editorial();
        downloadEditorial.setId(download.getId());
        ArrayList<SharedVodDownload> downloadChildren = getDownloadChildren(download, downloadsArrayList);
        AppController.getPlayingManager().startPlayingFlowVodOffline(activity,
                (VodVideoFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(String.valueOf(UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID), "video", downloadEditorial, false),
                ((BaseActivity) activity).getSupportFragmentManager(), download, downloadChildren);
    }

    /**
     * Returns the parent's children only when some download in the list has the parent's id.
     * Otherwise it returns null. For example, a standalone movie has no matching parent in the
     * list, so it plays with a null sibling list and no next chapter.
     */
    private ArrayList<SharedVodDownload> getDownloadChildren(final SharedVodDownload downloadParent, ArrayList<SharedVodDownload> downloadsArrayList) {
        for (SharedVodDownload download : downloadsArrayList) {
            if (download.getId().equals(downloadParent.getParentId())) {
                return AppController.getDownload2GoManager().getDownloadChildren(downloadsArrayList, downloadParent.getParentId());
            }
        }
        return null;
    }

    /**
     * Returns true on the first match between any of the user's linear product keys and any of the
     * channel's product references. With no user or no product data it returns false. The
     * channel's product references must be non-null.
     */
    public boolean isChannelContentAcquired(Channel channel) {
        if (UserLoginData.getUser() != null && UserLoginData.getUser().getLinearProducts() != null && UserLoginData.getUser().getLinearProducts().getResult() != null) {
            for (int i = 0; i < UserLoginData.getUser().getLinearProducts().getResult().size(); i++) {
                for (int k = 0; k < channel.getTechnical().getProductRefs().size(); k++) {
                    if (UserLoginData.getUser().getLinearProducts().getResult().get(i).getPurchasedItemOriginKey().equals(channel.getTechnical().getProductRefs().get(k)))
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Must be called before any serviceAction method, since each one dereferences this binder.
     */
    public void setServiceBinder(PlayingService.IFetchPlayingDataService serviceMethods) {
        this.serviceMethods = serviceMethods;
    }

    public PlayingReceiver getPlayingReceiver() {
        return playingReceiver;
    }

    public VodVideoFragment getVideoFragment() {
        return vodVideoFragment;
    }

    public Editorial getEditorial() {
        return editorial;
    }

    public void setEditorial(Editorial editorial) {
        this.editorial = editorial;
    }

    public ArrayList<Editorial> getEditorialArrayList() {
        return editorialArrayList;
    }

    public void setEditorialArrayList(ArrayList<Editorial> editorialArrayList) {
        this.editorialArrayList = editorialArrayList;
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    /**
     * Keeps the channel being replaced in lastChannel. Assigning currentChannel directly skips
     * this.
     */
    public void setCurrentChannel(Channel currentChannel) {
        this.lastChannel = this.currentChannel;
        this.currentChannel = currentChannel;
    }

    public Channel getCurrentChannel() {
        return currentChannel;
    }

    public void setVideoFragmentState(int videoFragmentState) {
        this.videoFragmentState = videoFragmentState;
    }

    public int getVideoFragmentState() {
        return videoFragmentState;
    }

    public String getmVideoURI() {
        return mVideoURI;
    }

    public void setmVideoURI(String mVideoURI) {
        this.mVideoURI = mVideoURI;
    }

    public boolean isSessionCreated() {
        return sessionCreated;
    }

    public void setSessionCreated(boolean sessionCreated) {
        this.sessionCreated = sessionCreated;
    }

    public ArrayList<ChannelProgramsFragment> getChannelProgramsFragmentsArray() {
        return channelProgramsFragmentsArray;
    }

    public void setChannelProgramsFragmentsArray(ArrayList<ChannelProgramsFragment> channelProgramsFragmentsArray) {
        this.channelProgramsFragmentsArray = channelProgramsFragmentsArray;
    }

    public String getCurrentSessionId() {
        return currentSessionId;
    }

    public void setCurrentSessionId(String currentSessionId) {
        this.currentSessionId = currentSessionId;
    }

    public ChannelEventsActivityTabletsAdapter getChannelProgramsTabletsAdapter() {
        return channelProgramsTabletsAdapter;
    }

    public void setChannelProgramsTabletsAdapter(ChannelEventsActivityTabletsAdapter channelProgramsTabletsAdapter) {
        this.channelProgramsTabletsAdapter = channelProgramsTabletsAdapter;
    }

    public boolean getIsBackFromBigPlayerActivity() {
        return isBackFromBigPlayerActivity;
    }

    public void setIsBackFromBigPlayerActivity(boolean isBackFromBigPlayerActivity) {
        this.isBackFromBigPlayerActivity = isBackFromBigPlayerActivity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean isVodPlayingFlow() {
        return isVodPlayingFlow;
    }

    public void setVodPlayingFlow(boolean vodPlayingFlow) {
        isVodPlayingFlow = vodPlayingFlow;
    }

    public ChannelsListInteractor getChannelsListInteractor() {
        return channelsListInteractor;
    }

    public void setChannelsListInteractor(ChannelsListInteractor channelsListInteractor) {
        this.channelsListInteractor = channelsListInteractor;
    }

    public void setIsRecoveredAsset(boolean isRecoveredAsset) {
        this.isRecoveredAsset = isRecoveredAsset;
    }

    public boolean isRecoveredAsset() {
        return isRecoveredAsset;
    }

    public boolean isCurrentlyPlaying() {
        return isCurrentlyPlaying;
    }

    public void setCurrentlyPlaying(boolean currentlyPlaying) {
        isCurrentlyPlaying = currentlyPlaying;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }

    public boolean isNextChannelFlow() {
        return isNextChannelFlow;
    }

    public void setNextChannelFlow(boolean nextChannelFlow) {
        isNextChannelFlow = nextChannelFlow;
    }

    public String getDcm() {
        return dcm;
    }

    public String getDmm() {
        return dmm;
    }

    public boolean isOfflineFlow() {
        return isOfflineFlow;
    }

    public void setOfflineFlow(boolean offlineFlow) {
        isOfflineFlow = offlineFlow;
    }

    /**
     * False when no ads manager exists. Otherwise true while the manager reports that content is
     * not playing.
     */
    public boolean isPlayingAd() {
        return adsManager != null && !adsManager.isContentPlaying();
    }

    public SharedLinearPlayer.ChannelProgramsPagerDataManager getChannelProgramsPagerDataManager() {
        return pagerDataManager;
    }

    public void setChannelProgramsPagerDataManager(SharedLinearPlayer.ChannelProgramsPagerDataManager pagerDataManager) {
        this.pagerDataManager = pagerDataManager;
    }

    public boolean isAlreadyStartFlow() {
        return alreadyStartFlow;
    }

    public void setAlreadyStartFlow(boolean alreadyStartFlow) {
        this.alreadyStartFlow = alreadyStartFlow;
    }

    /**
     * Clears the immediate-fetch flag on every channel helper of the app-wide interactor once that
     * data has been fetched.
     */
    public void changeAllChannelNeedToBringToFalse() {
        // - 1. get all array list and change the need to bring to false -> u already brought the data
        for (Map.Entry<Integer, ChannelHelper> entry : AppController.getPlayingManager().getChannelsListInteractor().getChannelHelpersMap().entrySet())
            entry.getValue().setBringDataRightNow(false);
    }

    private boolean shouldCreateSession() {
        return true;
    }

    /**
     * Drives the live player. setPlayingData is followed by upDateUiPlayingStart, and startPlaying
     * runs once a DRM session opens or an entitlement is granted.
     */
    public interface PlayingManagerLinearListener {
        void setPlayingData(Channel channel, Program program, String mVideoURI, String universeId);

        void startPlaying();

        void upDateUiPlayingStart(int mCurrentPosition);

        void pauseVideo();

        void pauseAudio();

        void resumeVideo();
        void resumeAudio();
    }

    /**
     * Notified when the current program of a pager channel moves on.
     */
    public interface PlayingManagerListenerChannelEventsActivity {
        void setNewCurrentProgram(Channel pagerCurrentChannel);
    }

    public interface PlayingManagerListenerVideoPlayerActivity {
        void removeSharedLinearPlayer(SharedLinearPlayer sharedLinearPlayer);

        void setNewSharedLinearPlayer(SharedLinearPlayer sharedLinearPlayer);

        void togglePlayerMode(SharedLinearPlayer sharedLinearPlayer);
    }

    /**
     * Drives the VOD player UI. Playback, ad, bookmark-position and license-expiry calls all go
     * through this interface.
     */
    public interface PlayingManagerVodListener {
        void startPlaying();

        void pauseVideo();

        void resumeVideo();

        void startAdBreak(String adTagUrl);

        void endAdBreak();

        float getAdCurrentPosition();

        float getAdCurrentDuration();

        void setNewUrl(String url);

        void setLastPlayablePositionInfo(int position);

        int getCurrentVideoPosition();

        void setAndPlayUrl();

        void onLicenseExpired();
    }

    /**
     * Notified when a logged-in user moves to another chapter, before the new chapter's XML is
     * requested.
     */
    public interface PlayingManagerMainActivityListener {
        void onNextChapterClicked(Editorial editorial, ArrayList<Editorial> editorialArrayList);
    }
}
