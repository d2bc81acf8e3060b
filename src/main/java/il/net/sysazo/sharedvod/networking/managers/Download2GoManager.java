/*
 * Drives offline downloads of editorial assets on top of the SDK DownloadManager. It keeps an
 * in-memory list of SharedVodDownload records for the current account, and each record is mirrored
 * into the SDK's per-download private metadata as JSON, so the list can be rebuilt from the SDK at
 * any time. A new download goes through initDownload, then getXml (playlist URL), then
 * getEntitlements (certificate and message), then prepareDownload (register and start), then the
 * STATE_PREPARED callback, which imports the license, checks storage, picks a bitrate and either
 * starts the download or queues it behind a running one. SDK callbacks update the record, push
 * ring states through ProgressUpdatesHandler, and on pause, success or failure call
 * findQueueNextDownload to start the next waiting record. Deletions run one at a time through
 * deletionQueueList: a running item is paused first, and removal callbacks advance the queue.
 */
package il.net.sysazo.sharedvod.networking.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.internal.zzahn;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.DorsafenSdkInstance;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.ProgressUpdatesHandler;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.OfflineLoggerItem;
import il.net.sysazo.sharedvod.managers.universe_stack_manager.StackItem;
import il.net.sysazo.sharedvod.networking.interactors.Download2GoInteractor;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.networking.receivers.PhoneStateBroadcastReceiver;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.activities.BaseActivity;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.SeriesListAdapter;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar;
import il.net.sysazo.sharedvod.ui.fragments.DownloadsFragment;
import il.net.beldelix.Constants;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import dorsafen.cpak.api.IPakCoreLicense;
import dorsafen.cpak.api.PakCore;
import dorsafen.cpak.api.PakCoreDrmAgent;
import dorsafen.cpak.api.PakCoreDrmEntitlement;
import dorsafen.nmp.sdk.download.Download;
import dorsafen.nmp.sdk.download.DownloadManager;
import dorsafen.nmp.sdk.download.DownloadState;
import dorsafen.nmp.sdk.download.IDownloadListener;
import dorsafen.nmp.sdk.download.MediaInfo;

/**
 * Registered in the constructor as the SDK's download-state listener, so onDownloadStateChange,
 * onDownloadProgress and onDownloadRemoved receive the SDK's events for its downloads.
 */
public class Download2GoManager implements IDownloadListener {
    /**
     * User-intent values kept in userDownloadState. The callbacks also write
     * USER_DOWNLOAD_STATE_PAUSE and USER_DOWNLOAD_STATE_SUCCESS into downloadState, so the numbers
     * 3 and 100 appear in both fields.
     */
    public static final int USER_DOWNLOAD_STATE_START_DOWNLOADING = 2;
    public static final int USER_DOWNLOAD_STATE_PAUSE = 3;
    public static final int USER_DOWNLOAD_STATE_RESUME = 4;
    public static final int USER_DOWNLOAD_STATE_SUCCESS = 100;

    private DownloadManager downloadManager;
    private Download2GoInteractor download2GoInteractor;

    /**
     * Current account's records in SDK order. fetchSharedVodDownloads and setSharedVodDownloads
     * replace the whole list, so a list reference taken earlier does not see later changes.
     */
    private ArrayList<SharedVodDownload> downloads;
    private Editorial currentEditorial;
    private String currentUUID;
    private RingProgressBar currentDownloadView;
    private ProgressUpdatesHandler.ScreenType currentScreenType;
    private Context context;
    private String assetUrl;
    private String dcm;
    private String dmm;
    /**
     * Bitrate chosen by the most recent STATE_PREPARED callback from the user's quality
     * preference.
     */
    private int currentBitrate = 0;
    /**
     * Set whenever this class starts, resumes or pauses a download itself. The next STATE_RUNNING
     * callback consumes it with a single adapter refresh.
     */
    private boolean shouldInvalidateViews = false;
    /**
     * Set on STATE_RUNNING and cleared only on STATE_SUCCESSFUL or STATE_FAILED. A pause leaves it
     * pointing at the paused download.
     */
    private String currentlyDownloadingUuid = null;
    private ProgressUpdatesHandler progressUpdatesHandler;
    /**
     * Completion handlers waiting for a removal, matched by uuid and dropped in onDownloadRemoved
     * once they have run.
     */
    private ArrayList<DeleteAssetQueueItem> deleteAssetCompletionHandlers;
    /**
     * Head entry is the item being deleted now. It stays null until the first deletion is started.
     */
    private ArrayList<SharedVodDownload> deletionQueueList;
    /**
     * Gates the deletion-queue handling in the STATE_PAUSED callback and in onDownloadRemoved.
     */
    private boolean handlingDeletionInProgress = false;
    private SeriesListAdapter seriesListAdapter;
    private RingProgressBar movieFragmentDownloadView;
    /**
     * Tracks the last keepScreenAlive or disableScreenAlive call. It is set at once, not when the
     * posted UI work runs.
     */
    private boolean isDownloading = false;
    private String mainActivityLastUniverseId;
    private SharedVodDownload currentlyVisibleFolder;


    public Download2GoInteractor getDownload2GoInteractor() {
        return download2GoInteractor;
    }

    /**
     * The SDK manager is created, given app-private storage and wired to this listener before
     * fetchSharedVodDownloads runs, because that method reads every record back from the manager's
     * metadata.
     */
    public Download2GoManager(Context context) {
        this.context = context;
        downloadManager = new DownloadManager(context);
        downloadManager.setStorage(context.getFilesDir().getPath());
        downloadManager.registerDownloadStateListener(this);
        download2GoInteractor = new Download2GoInteractor();
        // fetchSharedVodDownloads already assigns the field itself. This assignment stores the
        // same list.
        downloads = fetchSharedVodDownloads();
        progressUpdatesHandler = new ProgressUpdatesHandler();
        deleteAssetCompletionHandlers = new ArrayList<>();
    }

    public synchronized void initDownload(Editorial editorial, RingProgressBar view, ProgressUpdatesHandler.ScreenType screenType) {
        // Without a MainActivity instance nothing is recorded and only the progress dialog is
        // closed.
        if (MainActivity.getInstance() != null) {
            if (MainActivity.getInstance().checkStoragePermissions()) {
                SharedVodDownload download = getDownloadWithID(editorial.getId());
                // No record with this editorial id yet, so a new one is built. Otherwise the
                // existing record is resumed, which avoids registering the same asset twice.
                if (download == null) {
                    if (AppController.isIsDownload2GoDev()) {
                        // In dev mode the editorial id is overwritten before the record is built,
                        // so the record's id matches, and the DRM id is overwritten right after.
                        // On this path no view or screen type is stored and no progress view is
                        // registered.
                        editorial.setId("PW690001");
                        downloads.add(getDownloadFromEditorial(editorial));
                        downloads.get(downloads.size() - 1).setDrmId("PW690001");
                        this.currentEditorial = editorial;
                        getXml(editorial.getId(), "PW690001");
                    } else {
                        downloads.add(getDownloadFromEditorial(editorial));
                        this.currentEditorial = editorial;
                        this.currentDownloadView = view;
                        this.currentScreenType = screenType;
                        // The ring view is keyed by DRM id because the SDK uuid does not exist
                        // yet. prepareDownload later maps the new uuid onto this DRM id.
                        progressUpdatesHandler.registerAssetProgressUpdates(editorial.getChosenTechnical().getMedia().getAV_PlaylistName().getDrmId(), view, screenType);
                        getXml(editorial.getId(), editorial.getChosenTechnical().getMedia().getAV_PlaylistName().getDrmId());
                    }
                } else {
                    this.currentEditorial = editorial;
                    this.currentDownloadView = view;
                    this.currentScreenType = screenType;
                    // getDownloadWithID returns the last record with this id. Its stored uuid and
                    // DRM id drive the resume or restart.
                    resumeDownLoadWithDownloadButtonView(download.getUuid(), download.getDrmId(), view, screenType);
                    Utils.dismissProgressDialog();
                }
            } else {
                Utils.dismissProgressDialog();
                this.currentEditorial = editorial;
                this.currentDownloadView = view;
                this.currentScreenType = screenType;
                PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.DOWNLOAD_ASSET, this.currentEditorial, this.currentDownloadView, this.currentScreenType);
            }
        } else {
            Utils.dismissProgressDialog();
        }
    }

    private String registerDownload(String url) {
        return downloadManager.registerDownload(url);
    }

    private boolean startDownload(String uuid, int bitrate) {
        return downloadManager.startDownload(uuid, bitrate);
    }

    /**
     * Registers the record's URL with the SDK to get a uuid, stores it on the record, and rebinds
     * the progress view from DRM id to uuid before starting. getEntitlements passes bitrate 0. The
     * real bitrate is chosen later, when the SDK reports STATE_PREPARED.
     */
    private boolean prepareDownload(SharedVodDownload download, int bitrate) {
        download.setUuid(registerDownload(download.getUrl()));
        progressUpdatesHandler.setProgressUpdateViewUuid(download.getUuid(), download.getDrmId());
        return startDownload(download.getUuid(), bitrate);
    }

    /**
     * Copies the SDK array into a mutable list, so callers can change it without touching the
     * SDK's array.
     */
    public ArrayList<Download> fetchDorsafenDownloadList() {
        Download[] list = downloadManager.getDownloads();
        return new ArrayList<>(Arrays.asList(list));
    }

    /**
     * Rebuilds the record list from the SDK. For each SDK download it parses the JSON private
     * metadata and keeps the record only if parsing succeeds and its account number equals the
     * current account. Records of other accounts stay in the SDK but are hidden from this list.
     */
    public ArrayList<SharedVodDownload> fetchSharedVodDownloads() {
        AppController.getLoginManager().isLoggedIn();
        String currentAccount = UserLoginData.getUser().getCurrentAccount();
        ArrayList<SharedVodDownload> sharedVodDownloads = new ArrayList<>();

        ArrayList<Download> dorsafenDownloads = fetchDorsafenDownloadList();
        if (dorsafenDownloads != null && !dorsafenDownloads.isEmpty()) {
            for (Download download : dorsafenDownloads) {

                SharedVodDownload sharedDownload = new SharedVodDownload();
                if (sharedDownload.parseJsonObject(downloadManager.getPrivateMetadata(download.getUUID()))) {
                    if (sharedDownload.getAccountNumber() != null && currentAccount.equals(sharedDownload.getAccountNumber())) {
                        sharedVodDownloads.add(sharedDownload);
                    }
                }
            }
        }
        // Side effect: the field is replaced, so every in-memory change not yet written with
        // setPrivateMetadata is lost.
        downloads = sharedVodDownloads;
        return sharedVodDownloads;
    }


    /**
     * The handler is queued before the removal call so that onDownloadRemoved can find it by uuid.
     * With a null handler nothing is queued, but an active deletion queue still advances on
     * removal. Returns the SDK's result.
     */
    public boolean deleteAsset(String uuid, DeleteAssetCompletionHandler completionHandler) {
        if (completionHandler != null) {
            deleteAssetCompletionHandlers.add(new DeleteAssetQueueItem(uuid, completionHandler));
        }
        progressUpdatesHandler.unRegisterAssetProgressUpdates(uuid);
        return downloadManager.removeDownload(uuid);
    }

    public boolean pauseDownLoad(String uuid) {
        // User intent is marked PAUSE first, so findQueueNextDownload and the resume scans skip
        // this record from now on.
        setPauseActionByUser(uuid);
        SharedVodDownload download = getDownloadWithUuid(uuid);
        // An SDK pause is issued when no uuid is tracked as running, when this is the tracked one,
        // or when no record is in state 2. Otherwise the record is only queued, not running, and
        // is paused locally.
        if (getCurrentlyDownloadingUuid() == null || getCurrentlyDownloadingUuid().equals(uuid) || !isDownloadInProgress()) {
            invalidateAdapter();
            return downloadManager.pauseDownload(uuid);
        } else {
            // Only a queued record in state 420 gets the paused ring, its stored percentage and a
            // metadata write. The running download keeps going, and the method still returns true
            // without an SDK call.
            if (download.getDownloadState() == 420) {
                progressUpdatesHandler.setDownloadStateWithUuid(download.getUuid(), RingProgressBar.DownloadState.STATE_PAUSED);
                progressUpdatesHandler.setProgressWithUuid(uuid, download.getDownloadTime());
                downloadManager.setPrivateMetadata(download.getUuid(), download.createJsonObject().toString());
            }
            invalidateAdapter();
            return true;
        }
    }

    private void handleSdkForcedPause(SharedVodDownload download) {
        if (download.getUserDownloadState() != USER_DOWNLOAD_STATE_PAUSE) {
            if (download.getDownloadTime() > 0) {
                download.setUserDownloadState(USER_DOWNLOAD_STATE_RESUME);
            } else {
                download.setUserDownloadState(USER_DOWNLOAD_STATE_START_DOWNLOADING);
            }
        }
    }

    /**
     * Does nothing when the uuid matches no record.
     */
    private void setPauseActionByUser(String uuid) {
        SharedVodDownload download = getDownloadWithUuid(uuid);
        if (download != null) {
            download.setUserDownloadState(USER_DOWNLOAD_STATE_PAUSE);
        }
    }

    /**
     * Resumes or restarts a record for the download button. If another download is in state 2, the
     * record is queued instead and false is returned. Otherwise the SDK's own state decides
     * whether to start or resume.
     */
    public boolean resumeDownLoadWithDownloadButtonView(String uuid, String drmId, RingProgressBar ringProgressBar, ProgressUpdatesHandler.ScreenType screenType) {
        SharedVodDownload download = getDownloadWithUuid(uuid);

        if (isDownloadInProgress()) {
            // Queued: state 420 makes the record eligible for findQueueNextDownload once the
            // running download pauses, succeeds or fails.
            download.setDownloadState(420);
            // downloadTime holds the last percentage. For example 37 leaves user state RESUME, so
            // the queue later calls resumeDownload; 0 leaves START, so the queue calls
            // startDownload with the stored bitrate.
            if (download.getDownloadTime() > 0) {
                download.setUserDownloadState(USER_DOWNLOAD_STATE_RESUME);
            } else {
                download.setUserDownloadState(USER_DOWNLOAD_STATE_START_DOWNLOADING);
            }
            progressUpdatesHandler.setDownloadStateWithUuid(download.getUuid(), RingProgressBar.DownloadState.STATE_PENDING);
            progressUpdatesHandler.setProgressWithUuid(uuid, download.getDownloadTime());
            downloadManager.setPrivateMetadata(download.getUuid(), download.createJsonObject().toString());
            invalidateAdapter();
            return false;
        } else {
            Download sdkDownload = downloadManager.getDownloadByUUID(download.getUuid());
            // An SDK download still in STATE_PREPARED was never started, so it needs startDownload
            // with the stored bitrate rather than resumeDownload.
            if (sdkDownload.getState() == DownloadState.STATE_PREPARED) {
                progressUpdatesHandler.setProgressUpdateViewUuid(uuid, drmId);
                progressUpdatesHandler.setDownloadStateWithUuid(download.getUuid(), RingProgressBar.DownloadState.STATE_RUNNING);
                return startDownload(download.getUuid(), download.getBitrate());
            } else {
                progressUpdatesHandler.setProgressUpdateViewUuid(uuid, drmId);
                progressUpdatesHandler.setDownloadStateWithUuid(download.getUuid(), RingProgressBar.DownloadState.STATE_RUNNING);
                return downloadManager.resumeDownload(uuid);
            }
        }
    }

    private boolean resumeDownLoad(String uuid) {
        return downloadManager.resumeDownload(uuid);
    }

    /**
     * Starts at most one waiting record: the first in list order that is not user-paused, is in
     * state 1 or 420, and has a uuid and a non-zero bitrate. Nothing starts while offline or
     * logged out.
     */
    private void findQueueNextDownload() {
        if (AppController.getNetworkType() != PhoneStateBroadcastReceiver.NOT_CONNECTED && AppController.getIsLoggedIn()) {
            for (SharedVodDownload download : downloads) {
                if (download.getUserDownloadState() != USER_DOWNLOAD_STATE_PAUSE && (download.getDownloadState() == 1 || download.getDownloadState() == 420)) {
                    // Bitrate is set only in the STATE_PREPARED callback, so a record registered
                    // but never prepared is skipped here.
                    if (download.getUuid() != null && download.getBitrate() != 0) {
                        if (download.getUserDownloadState() == USER_DOWNLOAD_STATE_RESUME) {
                            resumeDownLoad(download.getUuid());
                        } else {
                            startDownload(download.getUuid(), download.getBitrate());
                        }
                        shouldInvalidateViews = true;
                        return;
                    }
                }
            }
        }
        // Reached only when nothing was started, including the offline and logged-out cases, so
        // the keep-screen-on flag is released.
        disableScreenAlive();
    }

    /**
     * Starts the named record only if it is in state 1 or 420. It does not check
     * isDownloadInProgress, so the caller decides whether another download may already run.
     */
    public synchronized void startPendingDownload(String uuid) {
        for (SharedVodDownload download : downloads) {
            if (download.getUuid() != null && download.getUuid().equals(uuid) && (download.getDownloadState() == 1 || download.getDownloadState() == 420)) {
                startDownload(download.getUuid(), download.getBitrate());
                shouldInvalidateViews = true;
                break;
            }
        }
    }

    /**
     * Resumes the first record that an SDK pause left in state 3 while the user intent is still
     * START. It runs only when nothing is in state 2 and currentlyDownloadingUuid is non-null.
     * That uuid is checked only for null, not compared with the record's uuid.
     */
    public void resumeCurrentDownloadOnNetworkChange() {
        if (downloads == null || downloads.isEmpty()) {
            return;
        }
        for (SharedVodDownload download : downloads) {
            if (download.getDownloadState() == USER_DOWNLOAD_STATE_PAUSE) {
                if (download.getUserDownloadState() == USER_DOWNLOAD_STATE_START_DOWNLOADING && !isDownloadInProgress() && getCurrentlyDownloadingUuid() != null) {
                    downloadManager.resumeDownload(download.getUuid());
                    shouldInvalidateViews = true;
                    break;
                }
            }
        }
    }

    /**
     * Resumes the first record whose user intent is START, whatever its downloadState. At most one
     * record per call.
     */
    public void resumeDownloadOnStartApp() {
        if (downloads == null || downloads.isEmpty()) {
            return;
        }
        for (SharedVodDownload download : downloads) {
            if (download.getUserDownloadState() == USER_DOWNLOAD_STATE_START_DOWNLOADING) {
                downloadManager.resumeDownload(download.getUuid());
                shouldInvalidateViews = true;
                break;
            }
        }
    }

    /**
     * Builds a new record from the editorial. Null parent, season and image fields become empty
     * strings, so the getParentId().equals(...) calls in setDownloadsListHierarchy do not meet
     * null for records built here.
     */
    private SharedVodDownload getDownloadFromEditorial(Editorial editorial) {
        SharedVodDownload download = new SharedVodDownload();
        download.setId(editorial.getId());
        download.setDrmId(editorial.getChosenTechnical().getMedia().getAV_PlaylistName().getDrmId());
        download.setAccountNumber(UserLoginData.getUser().getCurrentAccount());
        download.setUniverseId(editorial.getUniverseId());
        download.setTitle(editorial.getTitle());
        download.setParentId(editorial.getParent_id() != null ? editorial.getParent_id() : "");
        download.setParentName(editorial.getParentName() != null ? editorial.getParentName() : "");
        download.setSeasonName(editorial.getSeasonName() != null ? editorial.getSeasonName() : "");
        download.setParentImagePath(editorial.getParentNodeImagePath() != null ? editorial.getParentNodeImagePath() : "");
        download.setImagePath(PhotoManager.concatenateEditorialSqueredImagePath(editorial));
        download.setDuration(editorial.getDuration());
        // New records start with user intent START, which the queue and resume scans look for.
        download.setUserDownloadState(USER_DOWNLOAD_STATE_START_DOWNLOADING);
        download.setDateInMillis(System.currentTimeMillis());
        download.setBookmark(ContentHelperUtils.getBookmarkDuration(editorial.getId()));
        download.setEditorial(editorial);
        // Stored as text in the pattern getDate uses. sortByDownloadDate parses it with the same
        // pattern, so the two must stay identical.
        download.setDownloadDate(getDate());
        // A record counts as a movie unless it has a parent context id that maps to a layout other
        // than editorialsGrid. Non-movies are the ones grouped into folders.
        if (editorial.getParentContextId() != null){
            if (ContentHelperUtils.convertContextIdToLayoutType(editorial.getParentContextId()) != Constants.LayoutType.editorialsGrid) {
                download.setAMovie(false);
            } else {
                download.setAMovie(true);
            }
        } else {
            download.setAMovie(true);
        }
        return download;
    }

    private String getDate() {
        // The pattern uses "hh" (12-hour) with an "aa" AM/PM marker. Locale.ENGLISH fixes the
        // marker text so that parsing in sortByDownloadDate does not depend on the device locale.
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy hh.mm.ss aa", Locale.ENGLISH);
        return sdfDate.format(new Date());
    }

    /**
     * Scans the whole list without stopping, so the last record with a repeated id wins. Returns
     * null when none matches.
     */
    public synchronized SharedVodDownload getDownloadWithID(String id) {
        SharedVodDownload selectedDownload = null;
        for (SharedVodDownload sharedVodDownload : downloads) {
            if (sharedVodDownload.getId() != null && sharedVodDownload.getId().equals(id)) {
                selectedDownload = sharedVodDownload;
            }
        }
        return selectedDownload;
    }

    /**
     * Records whose uuid is still null, because they are not registered with the SDK yet, never
     * match.
     */
    private synchronized SharedVodDownload getDownloadWithUuid(String uuid) {
        SharedVodDownload selectedDownload = null;
        for (SharedVodDownload sharedVodDownload : downloads) {
            if (sharedVodDownload.getUuid() != null && sharedVodDownload.getUuid().equals(uuid)) {
                selectedDownload = sharedVodDownload;
            }
        }
        return selectedDownload;
    }

    /**
     * True when any record is in state 2, which only the STATE_RUNNING callback sets. Pause,
     * success and failure callbacks move the record off 2.
     */
    public synchronized boolean isDownloadInProgress() {
        if (downloads != null && !downloads.isEmpty()) {
            for (SharedVodDownload download : downloads) {
                if (2 == download.getDownloadState()) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void getXml(String id, String drm) {
        if (AppController.isIsDownload2GoDev()) {
            // Dev mode skips the playlist request: a fixed URL is put on the record and
            // entitlements are requested straight away.
            getDownloadWithID(id).
                    setUrl("http://203.0.113.10:5554/shls/PW541001/10.m3u8?device=APPCDNDRMVOD&Client_version=3");
            getEntitlements(id, drm, DorsafenSdkInstance.getInstance().getInitializationPayloadForServer());
        } else {
            // The callback looks the record up by the id passed back, not the captured one, and
            // stores the playlist URL that prepareDownload later registers.
            download2GoInteractor.getCdnXML(id, drm, (id1, drmId, xmlUrl) -> {
                getDownloadWithID(id1).setUrl(xmlUrl);
                getEntitlements(id1, drmId, DorsafenSdkInstance.getInstance().getInitializationPayloadForServer());
            });
        }
    }

    /**
     * On success the certificate is stored as dcm and the message as dmm before preparing. On
     * failure the progress dialog is dismissed and the record is dropped from the list.
     */
    private synchronized void getEntitlements(String id, String drm, String message) {
        // The entitlement request carries the SDK initialization payload from getXml as the
        // message.
        download2GoInteractor.getEntitlements(id, drm, message, new GetEntitlementsCompletionHandler() {
            @Override
            public void onComplete(String id, String drm, String certificate, String message) {
                SharedVodDownload download = getDownloadWithID(id);
                download.setDcm(certificate);
                download.setDmm(message);
                // Bitrate 0 here. The real bitrate comes from the user's preference in the
                // STATE_PREPARED callback.
                prepareDownload(download, 0);
            }

            @Override
            public void onFail(String id, String drm) {
                Utils.dismissProgressDialog();
                // The record has no uuid yet. Removing it lets a later initDownload build a fresh
                // record instead of trying to resume this one.
                downloads.remove(getDownloadWithID(id));
            }
        });
    }

    /**
     * Only called from handleSendCdrForDownload. Once the interactor reports the report as sent, a
     * log entry follows with the login phone and isOffline false.
     */
    private synchronized void sendCdr(Editorial editorial, String accountNumber, String username, String parentId, String universeId) {
        download2GoInteractor.sendCdr(editorial, accountNumber, username, parentId, universeId, new SendCdrCompletionHandler() {
            @Override
            public void onComplete() {
                sendLog(accountNumber, editorial.getId(), editorial.getTitle(), AppController.getLoginManager().getPhone(), false);
            }
        });
    }

    public synchronized void sendLog(String accountNumber, String id, String title, String phone, boolean isOffline) {
        download2GoInteractor.sendLog(accountNumber, id, title, phone, isOffline);
    }

    /**
     * The listener hears about the item only when the send returns without IOException. On failure
     * the trace is printed and the listener is not called.
     */
    public synchronized void sendLogForOfflineItem(OfflineLoggerItem item, LoginManager.OnLoggerItemSent listener) {
        try {
            download2GoInteractor.sendLogForOfflineItem(item);
            listener.onItemSent(item.getId());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same entitlement request as the download flow, but the caller's handler gets the result. The
     * record is not updated and no license is imported here.
     */
    public void renewDownloadLicense(SharedVodDownload download, GetEntitlementsCompletionHandler completionHandler) {
        download2GoInteractor.getEntitlements(download.getId(), download.getDrmId(), DorsafenSdkInstance.getInstance().getInitializationPayloadForServer(), completionHandler);
    }

    /**
     * Looks at the last stack item of the downloads universe. Only a DownloadsFragment there
     * counts, and its isVisible() is the answer. A missing stack manager gives false.
     */
    public boolean isDownloadsManagerFragmentVisible() {
        if (AppController.getUniversalsStackManager() != null) {
            StackItem item = AppController.getUniversalsStackManager().getUniverseLastStackItem(String.valueOf(UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID), false);
            if (item != null && item.getFragment() != null && item.getFragment() instanceof DownloadsFragment) {
                return item.getFragment().isVisible();
            }
        }
        return false;
    }

    /**
     * Returns null when the last stack item of the downloads universe is not a DownloadsFragment.
     */
    public DownloadsFragment getDownloadsManagerFragment() {
        StackItem item = AppController.getUniversalsStackManager().getUniverseLastStackItem(String.valueOf(UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID), false);
        if (item != null && item.getFragment() != null && item.getFragment() instanceof DownloadsFragment) {
            return (DownloadsFragment) item.getFragment();
        } else {
            return null;
        }
    }

    @Override
    public void onDownloadStateChange(Download download) {
        switch (download.getState()) {

            case STATE_PREPARED:

                Utils.dismissProgressDialog();
                keepScreenAlive();
                // Size and bitrate come from the same media-info index chosen by the quality
                // preference in getRelevantMediaInfoIndex.
                long downloadSize = getDownloadEstimatedSize(download);
                SharedVodDownload updatedDownload = getDownloadWithUuid(download.getUUID());
                // PRM syntax is saved on the record before the license import, and the import
                // happens before the storage check, so the license is imported even when the
                // download is then deleted for lack of space.
                updatedDownload.setPrmSyntax(download.getAsset().getPRMSyntax());
                storeLicenseOnDorsafenSdk(updatedDownload);
                // Two checks must both pass: room for this download alone, and room for the total
                // of every download the SDK holds.
                if (Utils.hasEnoughSpateForDownlad(downloadSize) && Utils.hasEnoughSpateForDownladWithQueueTotalSize(fetchDorsafenDownloadList())) {
                    currentBitrate = getDownloadBitratePreferences(download);
                    updatedDownload = getDownloadWithUuid(download.getUUID());
                    // The record's URL is replaced by the SDK's local URI once the download is
                    // prepared.
                    updatedDownload.setUrl(download.getlocalURI());
                    updatedDownload.setBitrate(currentBitrate);
                    // State 1 is persisted first. If another record is in state 2, this one is
                    // changed to 420 with a pending ring. Example: A runs in state 2, B is
                    // prepared and gets 420; when A succeeds, findQueueNextDownload picks B and
                    // calls startDownload with B's bitrate.
                    updatedDownload.setDownloadState(1);
                    updatedDownload.setDownloadSize(downloadSize);
                    downloadManager.setPrivateMetadata(updatedDownload.getUuid(), updatedDownload.createJsonObject().toString());
                    // This record is in state 1 at this point, so only other records can make this
                    // true.
                    if (isDownloadInProgress()) {
                        updatedDownload.setDownloadState(420);
                        progressUpdatesHandler.setDownloadStateWithUuid(download.getUUID(), RingProgressBar.DownloadState.STATE_PENDING);
                        downloadManager.setPrivateMetadata(updatedDownload.getUuid(), updatedDownload.createJsonObject().toString());
                    } else {
                        startDownload(updatedDownload.getUuid(), currentBitrate);
                    }
                } else {
                    // Not enough space: after the error dialog the ring returns to PREPARED and
                    // the asset is removed. The handler reloads the list from metadata and
                    // refreshes views when the SDK confirms removal.
                    ErrorManager.getInstance().showErrorDialogWithMessage(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsItemsScreen_NoDownloads_InsufficientStorageTitle"));
                    progressUpdatesHandler.setDownloadStateWithUuid(download.getUUID(), RingProgressBar.DownloadState.STATE_PREPARED);
                    deleteAsset(download.getUUID(), new DeleteAssetCompletionHandler() {
                        @Override
                        public void onComplete(String uuid) {
                            downloads = getSharedVodDownloadsFromDb();
                            invalidateAdapter();
                        }
                    });
                    // Moves on to the next waiting record, or releases the keep-screen-on flag if
                    // none can start.
                    findQueueNextDownload();
                }
                break;

            case STATE_RUNNING:
                keepScreenAlive();
                updatedDownload = getDownloadWithUuid(download.getUUID());
                // Marks this uuid as the running one, which pauseDownLoad compares against.
                setCurrentlyDownloadingUuid(download.getUUID());
                updatedDownload.setDownloadState(2);
                // Consumes the flag set by the method that started or resumed this download, so
                // that change refreshes the list once.
                if (shouldInvalidateViews) {
                    shouldInvalidateViews = false;
                    invalidateAdapter();
                }
                progressUpdatesHandler.setDownloadStateWithUuid(download.getUUID(), RingProgressBar.DownloadState.STATE_RUNNING);
                // Sends the usage report at most once per record. The cleared flag is then saved
                // by the metadata write that follows.
                handleSendCdrForDownload(updatedDownload);
                downloadManager.setPrivateMetadata(updatedDownload.getUuid(), updatedDownload.createJsonObject().toString());
                Toast.makeText(context, ContentHelperUtils.getTranslationByKey("D2GO_state_running"), Toast.LENGTH_LONG).show();
                break;

            case STATE_PAUSED:
                SharedVodDownload pauseDownload = getDownloadWithUuid(download.getUUID());
                // downloadState takes the value 3, which resume scans and
                // resumeDownLoadWithDownloadButtonView's queue logic treat as SDK-paused.
                pauseDownload.setDownloadState(USER_DOWNLOAD_STATE_PAUSE);
                pauseDownload.setDownloadTime(getDownloadProgressInPercentage(download));
                downloadManager.setPrivateMetadata(pauseDownload.getUuid(), pauseDownload.createJsonObject().toString());
                progressUpdatesHandler.setDownloadStateWithUuid(download.getUUID(), RingProgressBar.DownloadState.STATE_PAUSED);
                // Called before the deletion handling. User-paused records are skipped there, so a
                // user pause lets the next waiting record run.
                findQueueNextDownload();
                if (handlingDeletionInProgress) {
                    // A deletion had paused this item. Marking its queue entry 3 makes
                    // deleteNextInQueue remove it instead of pausing it again, and the head is
                    // then deleted.
                    setDeleteQueueItemPauseState(download.getUUID());
                    if (hasNextDelete()) {
                        deleteNextInQueue(deletionQueueList.get(0));
                    }
                }
                Toast.makeText(context, ContentHelperUtils.getTranslationByKey("D2GO_state_pause"), Toast.LENGTH_LONG).show();
                break;

            case STATE_SUCCESSFUL:
                SharedVodDownload successfulDownload = getDownloadWithUuid(download.getUUID());
                // Both states become 100, so no queue or resume scan picks this record again.
                successfulDownload.setDownloadState(USER_DOWNLOAD_STATE_SUCCESS);
                successfulDownload.setUserDownloadState(USER_DOWNLOAD_STATE_SUCCESS);
                setCurrentlyDownloadingUuid(null);
                // Size is recomputed from the chosen media info rather than reused from the
                // prepared estimate.
                successfulDownload.setDownloadSize(getDownloadEstimatedSize(download));
                downloadManager.setPrivateMetadata(successfulDownload.getUuid(), successfulDownload.createJsonObject().toString());
                progressUpdatesHandler.setProgressWithUuid(download.getUUID(), 100);
                progressUpdatesHandler.setDownloadStateWithUuid(download.getUUID(), RingProgressBar.DownloadState.STATE_SUCCESSFUL);
                // The ring shows 100% and success before the view is detached from further
                // progress updates.
                progressUpdatesHandler.unRegisterAssetProgressUpdates(download.getUUID());
                Toast.makeText(context, ContentHelperUtils.getTranslationByKey("D2GO_state_success"), Toast.LENGTH_LONG).show();
                findQueueNextDownload();
                break;

            case STATE_FAILED:
                SharedVodDownload failedDownload = getDownloadWithUuid(download.getUUID());
                // State 200 is persisted before removal. Failed assets are always deleted, and the
                // handler reloads the list once the SDK confirms.
                failedDownload.setDownloadState(200);
                setCurrentlyDownloadingUuid(null);
                downloadManager.setPrivateMetadata(failedDownload.getUuid(), failedDownload.createJsonObject().toString());
                progressUpdatesHandler.setDownloadStateWithUuid(download.getUUID(), RingProgressBar.DownloadState.STATE_FAILED);
                deleteAsset(download.getUUID(), new DeleteAssetCompletionHandler() {
                    @Override
                    public void onComplete(String uuid) {
                        downloads = getSharedVodDownloadsFromDb();
                        invalidateAdapter();
                    }
                });
                findQueueNextDownload();
                Toast.makeText(context, ContentHelperUtils.getTranslationByKey("D2GO_DownloadFlow_DownloadFailurePopup_TopTitle"), Toast.LENGTH_LONG).show();
                break;
        }
        invalidateAdapter();
    }


    /**
     * Picks the media-info track that the "DQ" preference asks for. Bitrates are sorted ascending:
     * "N" (the default) takes the second highest, or the only one; "H" takes the highest; any
     * other value keeps index 0, the lowest. The matching position in the unsorted array is then
     * returned.
     */
    private int getRelevantMediaInfoIndex(Download download) {
        SharedPreferences preferences = AppController.getInstance().getApplicationContext().getSharedPreferences("shared_pref_d2go", 0); // 0 - for private mode
        String downloadQuality = preferences.getString("DQ", "N");
        MediaInfo[] mediaInfos = download.getAsset().getMediaInfo();
        long[] bitrate = new long[mediaInfos.length];
        for (int i = 0; i < mediaInfos.length; i++) {
            bitrate[i] = mediaInfos[i].getBitrate();
        }
        // Example: bitrates 800, 3000, 1500 sort to 800, 1500, 3000. "N" picks 1500 and returns
        // position 2, "H" picks 3000 and returns position 1, any other value picks 800 and returns
        // position 0.
        Arrays.sort(bitrate);
        int index = 0;
        switch (downloadQuality) {
            case "N":
                if (bitrate.length > 1) {
                    index = bitrate.length - 2;
                } else {
                    index = bitrate.length - 1;
                }
                break;
            case "H":
                index = bitrate.length - 1;
                break;
        }
        // The first track with the chosen bitrate wins when several tracks share it.
        for (int i = 0; i < mediaInfos.length; i++) {
            if (mediaInfos[i].getBitrate() == bitrate[index]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The record itself is passed as the IPakCoreLicense and imported through the DRM agent as a
     * one-item list.
     */
    public void storeLicenseOnDorsafenSdk(SharedVodDownload updatedDownload) {
        List<IPakCoreLicense> listOfLicenses = new ArrayList<>();
        listOfLicenses.add(updatedDownload);
        PakCore.getInstance().getDrmAgent().importLicenses(listOfLicenses, true);
    }

    private void handleSendCdrForDownload(SharedVodDownload updatedDownload) {
        // The flag is cleared before sending, so later STATE_RUNNING events, such as after each
        // resume, do not report again. Dev mode never reports.
        if (updatedDownload.shouldSendCdr() && !AppController.isIsDownload2GoDev()) {
            updatedDownload.setShouldSendCdr(false);
            sendCdr(updatedDownload.getEditorial(), UserLoginData.getUser().getCurrentAccount(), null, updatedDownload.getParentId(), updatedDownload.getUniverseId());
        }
    }

    /**
     * Keeps the main window on via FLAG_KEEP_SCREEN_ON and tells a visible downloads fragment to
     * do the same. The work is handed to zzahn.runOnUiThread, while isDownloading is set at once.
     */
    private void keepScreenAlive() {
        zzahn.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                if (isDownloadsManagerFragmentVisible()) {
                    getDownloadsManagerFragment().keepScreenAlive();
                }
            }
        });
        isDownloading = true;
    }

    private void disableScreenAlive() {
        zzahn.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is left on while the playing manager reports playback, so the end of a
                // download does not clear it during playback.
                if (MainActivity.getInstance() != null && !AppController.getPlayingManager().isCurrentlyPlaying()) {
                    MainActivity.getInstance().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                if (isDownloadsManagerFragmentVisible()) {
                    getDownloadsManagerFragment().disableScreenAlive();
                }
            }
        });
        isDownloading = false;
    }


    /**
     * Dev mode skips all refreshing. Otherwise the downloads fragment is refreshed when it is the
     * last stack item, and the series list too.
     */
    public void invalidateAdapter() {
        if (!AppController.isIsDownload2GoDev()) {
            zzahn.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StackItem item = AppController.getUniversalsStackManager().getUniverseLastStackItem(String.valueOf(UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID), false);
                    if (item != null && item.getFragment() != null && item.getFragment() instanceof DownloadsFragment) {
                            ((DownloadsFragment) item.getFragment()).refreshViews();
                    }
                    invalidateSeriesListAdapter();
                }
            });
        }
    }

    /**
     * Notifies only the adapter registered through setSeriesListListener. Nothing happens if none
     * is registered or in dev mode.
     */
    public void invalidateSeriesListAdapter() {
        zzahn.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (seriesListAdapter != null && !AppController.isIsDownload2GoDev()) {
                    seriesListAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public void onDownloadProgress(Download download) {
        int downloadProgress = getDownloadProgressInPercentage(download);
        getDownloadWithUuid(download.getUUID()).setDownloadTime(downloadProgress);
        progressUpdatesHandler.setProgressWithUuid(download.getUUID(), downloadProgress);
    }

    @Override
    public void onDownloadRemoved(String assetUUID) {
        DeleteAssetQueueItem item = null;
        for (DeleteAssetQueueItem deleteAssetQueueItem : deleteAssetCompletionHandlers) {
            if (deleteAssetQueueItem.getUuid() != null && deleteAssetQueueItem.getUuid().equals(assetUUID)) {
                item = deleteAssetQueueItem;
                item.getHandler().onComplete(assetUUID);
                break;
            }
        }
        if (item != null) {
            deleteAssetCompletionHandlers.remove(item);
        }
        if (handlingDeletionInProgress) {
            removeDeletedDownloadFromQueue(assetUUID);
            if (hasNextDelete()) {
                deleteNextInQueue(deletionQueueList.get(0));
            } else {
                // Queue done: the flag is cleared, the list is reloaded from metadata, lists and
                // the movie ring are refreshed, and the progress dialog is closed.
                handlingDeletionInProgress = false;
                fetchSharedVodDownloads();
                invalidateAdapter();
                invalidateMovieFragment();
                Utils.dismissProgressDialog();
            }
        }
    }

    /**
     * Sets the ring registered through setMovieFragmentListener back to PREPARED after a queued
     * deletion ends.
     */
    private void invalidateMovieFragment() {
        zzahn.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (movieFragmentDownloadView != null) {
                    movieFragmentDownloadView.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                }
            }
        });
    }

    /**
     * Nothing to do on add, because records are created and tracked from initDownload and the
     * later state callbacks.
     */
    @Override
    public void onDownloadAdded(Download download) {
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public Editorial getCurrentEditorial() {
        return currentEditorial;
    }

    public void setCurrentEditorial(Editorial currentEditorial) {
        this.currentEditorial = currentEditorial;
    }

    public RingProgressBar getCurrentDownloadView() {
        return currentDownloadView;
    }

    public void setCurrentDownloadView(RingProgressBar currentDownloadView) {
        this.currentDownloadView = currentDownloadView;
    }

    public ProgressUpdatesHandler.ScreenType getCurrentScreenType() {
        return currentScreenType;
    }

    public void setCurrentScreenType(ProgressUpdatesHandler.ScreenType currentScreenType) {
        this.currentScreenType = currentScreenType;
    }

    /**
     * Returns a newly built list on every call: folder records are new objects each time, while
     * the records inside are the live ones.
     */
    public ArrayList<SharedVodDownload> getSharedVodDownloads() {
        return setDownloadsListHierarchy(downloads);
    }

    /**
     * Rebuilds from SDK metadata and replaces the in-memory list, discarding unsaved in-memory
     * changes.
     */
    public ArrayList<SharedVodDownload> getSharedVodDownloadsFromDb() {
        return fetchSharedVodDownloads();
    }

    /**
     * Builds the display list in three passes. First, one representative is kept per parent id
     * shared by at least two non-movie records. Next, a folder record is built for each
     * representative, with every record of that parent as a child. Last, records not under a
     * folder are appended in list order.
     */
    private ArrayList<SharedVodDownload> setDownloadsListHierarchy(ArrayList<SharedVodDownload> downloads) {
        ArrayList<SharedVodDownload> upperFolders = new ArrayList<>();
        ArrayList<SharedVodDownload> sortedList = new ArrayList<>();
        for (int i = 0; i < downloads.size(); i++) {
            SharedVodDownload download = downloads.get(i);
            if (!download.isAMovie()) {
                for (int j = 0; j < downloads.size(); j++) {
                    if (!download.getId().equals(downloads.get(j).getId())) {
                        // A series with a single downloaded episode has no second record with its
                        // parent id, so it gets no folder and the episode stays at top level.
                        if (download.getParentId().equals(downloads.get(j).getParentId())) {
                            AtomicBoolean objectFound = new AtomicBoolean(false);
                            for (SharedVodDownload upperFoldersDownload : upperFolders) {
                                if (upperFoldersDownload.getParentId().equals(download.getParentId())) {
                                    objectFound.set(true);
                                    break;
                                }
                            }
                            if (!objectFound.get()) {
                                upperFolders.add(download);
                            }
                        }
                    }
                }
            }
        }

        // Example: E1 and E2 under S, E3 under T, and movie M give one folder S, with children E1
        // and E2, followed by E3 and M.
        for (SharedVodDownload download : upperFolders) {
            SharedVodDownload folder = new SharedVodDownload();
            folder.setParentFolder(true);
            folder.setId(download.getParentId());
            folder.setTitle(download.getParentName());
            folder.setUniverseId(download.getUniverseId());
            folder.setImagePath(download.getParentImagePath());
            folder.setSeasonName(download.getSeasonName());
            sortedList.add(folder);
        }

        for (SharedVodDownload download : sortedList) {
            download.setChildren(new ArrayList<>());
            // The folder takes its earliest child's time in millis. The representative is always
            // one of its children, so Long.MAX_VALUE never remains.
            long earliestSubDate = Long.MAX_VALUE;
            for (SharedVodDownload subDownload : downloads) {
                if (download.getId().equals(subDownload.getParentId())) {
                    download.getChildren().add(subDownload);
                    earliestSubDate = getEarliestDate(earliestSubDate, subDownload.getDateInMillis());
                }
            }
            download.setDateInMillis(earliestSubDate);
        }

        // A record is skipped here when its parent id equals a folder id, because it already sits
        // in that folder's children.
        for (SharedVodDownload download : downloads) {
            AtomicBoolean objectFound = new AtomicBoolean(false);
            for (SharedVodDownload sortedDownload : sortedList) {
                if (sortedDownload.getId().equals(download.getParentId())) {
                    objectFound.set(true);
                    break;
                }
            }
            if (!objectFound.get()) {
                sortedList.add(download);
            }
        }

        return sortedList;
    }

    /**
     * Replaces the list reference directly. The caller's list becomes the one this manager edits.
     */
    public void setSharedVodDownloads(ArrayList<SharedVodDownload> sharedVodDownloads) {
        this.downloads = sharedVodDownloads;
    }


    /**
     * Bitrate of the track picked by the quality preference. The three helpers below each
     * recompute that index from the current preference.
     */
    private synchronized int getDownloadBitratePreferences(Download download) {
        MediaInfo[] mediaInfos = download.getAsset().getMediaInfo();
        int downloadIndex = getRelevantMediaInfoIndex(download);
        return mediaInfos[downloadIndex].getBitrate();
    }

    /**
     * Estimated total size in bytes of the same preferred track.
     */
    private synchronized long getDownloadEstimatedSize(Download download) {
        MediaInfo[] mediaInfos = download.getAsset().getMediaInfo();
        int downloadIndex = getRelevantMediaInfoIndex(download);
        return mediaInfos[downloadIndex].getTotalSizeEstimateWithLong();
    }

    /**
     * Percent is downloaded over estimated size for the preferred track, cut to an int and capped
     * at 100. Example: 750 of 1000 gives 75. A zero estimate gives Infinity, which casts to
     * Integer.MAX_VALUE and is capped to 100, or NaN when nothing is downloaded yet, which casts
     * to 0.
     */
    private synchronized int getDownloadProgressInPercentage(Download download) {
        MediaInfo[] mediaInfos = download.getAsset().getMediaInfo();
        int downloadIndex = getRelevantMediaInfoIndex(download);
        double estimatedSize = mediaInfos[downloadIndex].getTotalSizeEstimateWithLong();
        double currentSize = mediaInfos[downloadIndex].getTotalSizeDownloadWithLong();
        int progress = (int) ((currentSize / estimatedSize) * 100);
        if (progress > 100) {
            progress = 100;
        }
        return progress;
    }

    /**
     * Lists SDK downloads that have a PRM syntax but no stored entitlement expiring after the
     * given date. An empty entitlement list counts as expired. Downloads without a PRM syntax are
     * never returned.
     */
    public ArrayList<Download> findInvalidDownloadAt(Date date) {
        Download[] sdkDownloads = downloadManager.getDownloads();
        ArrayList<Download> downloads = new ArrayList<>();
        for (Download download : sdkDownloads) {
            String prmSyntax = download.getAsset().getPRMSyntax();
            boolean expired = true;
            if (prmSyntax != null && !prmSyntax.isEmpty()) {
                PakCoreDrmAgent drmAgent = PakCore.getInstance().getDrmAgent();
                drmAgent.generateListOfStoredDrmEntitlements(true);
                List<PakCoreDrmEntitlement> drmEntitlements = drmAgent.generateListOfStoredDrmEntitlements(null, prmSyntax);
                for (PakCoreDrmEntitlement entitlement : drmEntitlements) {
                    Date expired_at = entitlement.getExpirationDate();
                    if (expired_at.after(date)) {
                        expired = false;
                        break;
                    }
                }
                if (expired) {
                    downloads.add(download);
                }
            }
        }
        return downloads;
    }

    /**
     * Binds a ring view to a uuid for progress updates. Does nothing if the handler is missing.
     */
    public void registerProgressUpdates(String uuid, RingProgressBar ringProgressBar, ProgressUpdatesHandler.ScreenType screenType) {
        if (progressUpdatesHandler != null) {
            progressUpdatesHandler.registerAssetProgressUpdates(uuid, ringProgressBar, screenType);
        }
    }

    /**
     * Rebinds the progress view registered under a DRM id to the new SDK uuid.
     */
    public synchronized void updateProgressViewUuid(String newUuid, String drmId) {
        progressUpdatesHandler.setProgressUpdateViewUuid(newUuid, drmId);
    }

    /**
     * With "DWO" off, downloads are always allowed. With it on, they are allowed only on network
     * type 1; otherwise the error dialog appears only when shouldNotify is false. The activity
     * must be a BaseActivity or the cast throws.
     */
    public boolean getShouldDownloadWithNetworkRestrictions(Activity activity, boolean shouldNotify) {
        SharedPreferences settings = activity.getSharedPreferences("shared_pref_d2go", 0);
        boolean downloadWithRestrictions = settings.getBoolean("DWO", false);
        if (downloadWithRestrictions) {
            if (((BaseActivity) activity).getNetworkType() == 1) {
                return true;
            } else {
                if (!shouldNotify) {
                    ErrorManager.getInstance().showErrorDialogWithMessage(ContentHelperUtils.getTranslationByKey("D2GO_DownloadFlow_DownloadsSettings_DoesntMatchCurrentConnection_Title"));
                }
                return false;
            }
        } else {
            return true;
        }
    }

    public String getCurrentlyDownloadingUuid() {
        return currentlyDownloadingUuid;
    }

    public void setCurrentlyDownloadingUuid(String currentlyDownloadingUuid) {
        this.currentlyDownloadingUuid = currentlyDownloadingUuid;
    }

    /**
     * The adapter is notified by invalidateSeriesListAdapter. Passing null stops those
     * notifications.
     */
    public void setSeriesListListener(SeriesListAdapter seriesListAdapter) {
        this.seriesListAdapter = seriesListAdapter;
    }

    /**
     * Ring view reset by invalidateMovieFragment when a queued deletion finishes.
     */
    public void setMovieFragmentListener(RingProgressBar ringProgressBar) {
        this.movieFragmentDownloadView = ringProgressBar;
    }

    /**
     * Starts a new deletion queue with folders expanded into their children. A running head is
     * paused, and its deletion continues from the STATE_PAUSED callback; any other head is deleted
     * at once. Each removal callback then advances the queue.
     */
    public void handleItemsDeletion(ArrayList<SharedVodDownload> downloads, Activity activity) {
        if (downloads != null && !downloads.isEmpty()) {
            Utils.showProgressDialog(activity);
            handlingDeletionInProgress = true;
            deletionQueueList = prepareDeletionList(downloads);

            if (deletionQueueList != null && !deletionQueueList.isEmpty()) {
                if (deletionQueueList.get(0).getDownloadState() == 2) {
                    downloadManager.pauseDownload(deletionQueueList.get(0).getUuid());
                } else {
                    deleteNextInQueue(deletionQueueList.get(0));
                }
            }
        }
    }

    /**
     * With no deletion under way, a new queue is started from this record, with a folder expanded.
     * Otherwise the record is appended as given, without folder expansion.
     */
    public void addItemToDeletionQueue(SharedVodDownload download, Activity activity) {
        if (download != null) {
            if (!handlingDeletionInProgress) {
                Utils.showProgressDialog(activity.getApplicationContext());
                handlingDeletionInProgress = true;
                ArrayList<SharedVodDownload> downloads = new ArrayList<>();
                downloads.add(download);
                deletionQueueList = prepareDeletionList(downloads);
            } else {
                if (deletionQueueList == null) {
                    deletionQueueList = new ArrayList<>();
                }
                deletionQueueList.add(download);
            }
            if (deletionQueueList != null && !deletionQueueList.isEmpty()) {
                if (deletionQueueList.get(0).getDownloadState() == 2) {
                    // If the SDK refuses the pause, the head is deleted right away, because no
                    // STATE_PAUSED callback would follow.
                    if (!downloadManager.pauseDownload(deletionQueueList.get(0).getUuid())) {
                        deleteNextInQueue(deletionQueueList.get(0));
                    }
                } else {
                    deleteNextInQueue(deletionQueueList.get(0));
                }
            }
        }
    }

    /**
     * Drops the first queue entry with this uuid. Entries with a null uuid never match.
     */
    private void removeDeletedDownloadFromQueue(String uuid) {
        if (deletionQueueList != null) {
            SharedVodDownload toRemove = null;
            for (SharedVodDownload download : deletionQueueList) {
                if (uuid.equals(download.getUuid())) {
                    toRemove = download;
                    break;
                }
            }
            if (toRemove != null) {
                deletionQueueList.remove(toRemove);
            }
        }
    }

    /**
     * Requires deletionQueueList to be non-null. Both callers reach it only while
     * handlingDeletionInProgress is set.
     */
    private boolean hasNextDelete() {
        return !deletionQueueList.isEmpty();
    }

    /**
     * A record in state 2 is paused first, and the STATE_PAUSED callback deletes it. If the pause
     * is refused, it is deleted now. Deletions from the queue carry no completion handler.
     */
    private void deleteNextInQueue(SharedVodDownload download) {
        if (download.getDownloadState() != 2) {
            deleteAsset(download.getUuid(), null);
        } else {
            if (!downloadManager.pauseDownload(download.getUuid())) {
                deleteAsset(download.getUuid(), null);
            }
        }
    }

    /**
     * Setting state 3 on the queue entry lets deleteNextInQueue remove it instead of pausing it
     * again.
     */
    private void setDeleteQueueItemPauseState(String uuid) {
        if (deletionQueueList != null) {
            SharedVodDownload found = null;
            for (SharedVodDownload download : deletionQueueList) {
                if (uuid.equals(download.getUuid())) {
                    found = download;
                    break;
                }
            }
            if (found != null) {
                found.setDownloadState(USER_DOWNLOAD_STATE_PAUSE);
            }
        }
    }

    /**
     * Expands folders into their children one level deep. Other records are kept as they are, in
     * order.
     */
    private ArrayList<SharedVodDownload> prepareDeletionList(ArrayList<SharedVodDownload> downloads) {
        ArrayList<SharedVodDownload> deletionList = new ArrayList<>();
        for (int i = 0; i < downloads.size(); i++) {
            ArrayList<SharedVodDownload> folderArray = new ArrayList<>();
            if (downloads.get(i).isParentFolder()) {
                deletionList.addAll(downloads.get(i).getChildren());
            } else {
                deletionList.add(downloads.get(i));
            }
        }
        return deletionList;
    }

    /**
     * Wifi-only on: on network type 1, downloads resume if none is running; on any other type they
     * are paused. Wifi-only off: while connected, they resume if none is running; when
     * disconnected, a running one is paused. Without a MainActivity instance nothing changes.
     */
    public void handleDownloadQueueOnNetworkPreferencesChange(boolean shouldDownloadOverWifiOnly) {
        if (shouldDownloadOverWifiOnly) {
            if (MainActivity.getInstance() != null) {
                if (MainActivity.getInstance().getNetworkType() == 1) {
                    if (!isDownloadInProgress()) {
                        resumeAllDownloadsNetworkPreferencesChange();
                    }
                } else {
                    pauseAllDownloads();
                }
            }
        } else {
            if (MainActivity.getInstance() != null) {
                if (MainActivity.getInstance().getNetworkType() != PhoneStateBroadcastReceiver.NOT_CONNECTED) {
                    if (!isDownloadInProgress()) {
                        resumeAllDownloadsNetworkPreferencesChange();
                    }
                } else {
                    if (isDownloadInProgress()) {
                        pauseAllDownloads();
                    }
                }
            }
        }
    }

    /**
     * Pauses only the first record in state 2, then stops. The STATE_PAUSED callback may then
     * start the next waiting record.
     */
    public void pauseAllDownloads() {
        if (downloads == null || downloads.isEmpty()) {
            return;
        }
        for (SharedVodDownload download : downloads) {
            if (2 == download.getDownloadState()) {
                downloadManager.pauseDownload(download.getUuid());
                shouldInvalidateViews = true;
                break;
            }
        }
    }

    private void resumeAllDownloads() {
        if (downloads == null || downloads.isEmpty()) {
            return;
        }
        for (SharedVodDownload download : downloads) {
            if (download.getDownloadState() == USER_DOWNLOAD_STATE_PAUSE) {
                if (download.getUserDownloadState() == USER_DOWNLOAD_STATE_START_DOWNLOADING || download.getUserDownloadState() == USER_DOWNLOAD_STATE_PAUSE) {
                    downloadManager.resumeDownload(download.getUuid());
                    shouldInvalidateViews = true;
                    break;
                }
            }
            if (download.getDownloadState() == 1 || download.getDownloadState() == 420) {
                if (download.getUserDownloadState() == USER_DOWNLOAD_STATE_START_DOWNLOADING) {
                    downloadManager.startDownload(download.getUuid(), download.getBitrate());
                    shouldInvalidateViews = true;
                    break;
                }
            }
        }
    }

    /**
     * Single pass that acts on the first match and stops. A match is an SDK-paused record (state
     * 3) to resume, or a queued record (state 1 or 420) to start, and in both cases user intent
     * must be START. User-paused and RESUME-intent records are skipped.
     */
    private void resumeAllDownloadsNetworkPreferencesChange() {
        if (downloads == null || downloads.isEmpty()) {
            return;
        }
        for (SharedVodDownload download : downloads) {
            if (download.getDownloadState() == USER_DOWNLOAD_STATE_PAUSE) {
                if (download.getUserDownloadState() == USER_DOWNLOAD_STATE_START_DOWNLOADING) {
                    downloadManager.resumeDownload(download.getUuid());
                    shouldInvalidateViews = true;
                    break;
                }
            }
            if (download.getDownloadState() == 1 || download.getDownloadState() == 420) {
                if (download.getUserDownloadState() == USER_DOWNLOAD_STATE_START_DOWNLOADING) {
                    downloadManager.startDownload(download.getUuid(), download.getBitrate());
                    shouldInvalidateViews = true;
                    break;
                }
            }
        }
    }

    private void printDownloadsList(String message) {
    }

    /**
     * Sorts newest first, because d2 is compared with d1. Null or unparseable dates make the pair
     * compare equal, so such items keep no defined place.
     */
    public static void sortByDownloadDate(ArrayList<SharedVodDownload> sharedVodDownloads) {
        Collections.sort(sharedVodDownloads, new Comparator<SharedVodDownload>() {
            @Override
            public int compare(SharedVodDownload download1, SharedVodDownload download2) {
                final DateFormat f = new SimpleDateFormat("dd/MM/yyyy hh.mm.ss aa", Locale.ENGLISH);
                String date1 = getDateFromDownloadedAsset(download1);
                String date2 = getDateFromDownloadedAsset(download2);
                if (date1 != null && date2 != null) {
                    Date d2 = null;
                    Date d1 = null;
                    try {
                        d2 = f.parse(date2);
                        d1 = f.parse(date1);
                        if (d2 != null && d1 != null) {
                            return d2.compareTo(d1);
                        }
                    } catch (ParseException ep) {
                        ep.printStackTrace();
                    }
                }
                return 0;
            }
        });
    }

    /**
     * A folder uses its last child's date string. Children are in list order, so this is not
     * necessarily the latest download.
     */
    private static String getDateFromDownloadedAsset(SharedVodDownload download) {
        if (download.getChildren() != null && download.getChildren().size() > 0) {
            return download.getChildren().get(download.getChildren().size() - 1).getDownloadDate();
        } else {
            return download.getDownloadDate();
        }
    }

    /**
     * Returns the children of the folder whose id matches; the last match wins. If no folder
     * matches or its children are empty, the whole adapter list is returned unchanged.
     */
    public ArrayList<SharedVodDownload> getDownloadChildren(ArrayList<SharedVodDownload> adapterList, String folderId) {
        ArrayList<SharedVodDownload> children = new ArrayList<>();
        for (SharedVodDownload download : adapterList) {
            if (download.getId().equals(folderId) && download.getChildren() != null) {
                children = download.getChildren();
            }
        }
        if (!children.isEmpty()) {
            return children;
        } else {
            return adapterList;
        }
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setMainActivityLastUniverseId(String mainActivityLastUniverseId) {
        this.mainActivityLastUniverseId = mainActivityLastUniverseId;
    }

    public String getMainActivityLastUniverseId() {
        return mainActivityLastUniverseId;
    }

    /**
     * Returns the smaller of the two millisecond values. Used to give a folder its earliest
     * child's time.
     */
    private long getEarliestDate(long oldDate, long newDate) {
        if (oldDate > newDate) {
            return newDate;
        } else {
            return oldDate;
        }
    }

    /**
     * Pairs a uuid with the handler that onDownloadRemoved runs when the SDK confirms that uuid's
     * removal.
     */
    public static class DeleteAssetQueueItem {
        private String uuid;
        private DeleteAssetCompletionHandler handler;

        public DeleteAssetQueueItem(String uuid, DeleteAssetCompletionHandler handler) {
            this.uuid = uuid;
            this.handler = handler;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public DeleteAssetCompletionHandler getHandler() {
            return handler;
        }

        public void setHandler(DeleteAssetCompletionHandler handler) {
            this.handler = handler;
        }
    }

    public interface GetXmlCompletionHandler {
        void onComplete(String id, String drm, String xmlUrl);
    }

    /**
     * Used both by the download flow in getEntitlements and by renewDownloadLicense with a
     * caller's handler.
     */
    public interface GetEntitlementsCompletionHandler {
        void onComplete(String id, String drm, String certificate, String message);

        void onFail(String id, String drm);
    }

    /**
     * Called once the interactor has sent a usage report, before sendCdr writes the log entry.
     */
    public interface SendCdrCompletionHandler {
        void onComplete();
    }

    /**
     * Receives the removed uuid from onDownloadRemoved and runs before the deletion queue
     * advances.
     */
    public interface DeleteAssetCompletionHandler {
        void onComplete(String uuid);
    }
}
