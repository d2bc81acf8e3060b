/*
 * Downloads HLS and single-file MP4 content to device storage and reports progress to registered
 * listeners. Public methods run on the caller's thread. They validate input, keep the shared
 * mDownloadState, and post messages to DownloadHandler on a background HandlerThread, where all
 * preparation and download steps run one at a time. Preparation fetches the master playlist and
 * then each media playlist, and stores the result in the DB through DownloadDBHandler. Start or
 * resume builds a per-track segment map and then fetches one segment, or one 256000-byte MP4
 * piece, per callback until done, paused or failed. Listener callbacks are posted to mHandler, on
 * the thread that built the manager. Callers must register a listener and set storage before
 * registerDownload, startDownload or resumeDownload.
 */
package dorsafen.nmp.sdk.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import dorsafen.nmp.sdk.DevicePermissions;
import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.OPYImpressionBroker;
import dorsafen.nmp.sdk.download.Playlist.Type;

/**
 * Download manager state machine. Download objects move from the public API into handler messages,
 * and from there into the Downloader callbacks, which post the next message. Only one download
 * runs at a time (mCurDownload). Any number can queue for preparation.
 */
public class DownloadManagerImp {

    public static final String TAG = "DownloadManagerImp";
    /**
     * Defines handler messages
     */
    private static final int MESSAGE_QUIT = 0;
    private static final int MESSAGE_REMOVE = 1;

    /**
     * MESSAGE_PREPARE through MESSAGE_PREPARE_FAIL belong to the preparation phase, which works on
     * the head of mPreparingQueue one download at a time.
     */
    private static final int MESSAGE_PREPARE = 16;
    private static final int MESSAGE_ADDED = 17;
    private static final int MESSAGE_PREPARING = 18;
    private static final int MESSAGE_PREPARED = 19;
    private static final int MESSAGE_PREPARE_FAIL = 25;
    /**
     * MESSAGE_START through MESSAGE_SUCCESS drive the single active download held in mCurDownload.
     */
    private static final int MESSAGE_START = 32;
    /**
     * MESSAGE_UP_PROGRESS notifies listeners and then falls through to MESSAGE_IN_PROGRESS, which
     * only requests the next piece. IN_PROGRESS alone is used between tracks of the same segment
     * index.
     */
    private static final int MESSAGE_UP_PROGRESS = 33;
    private static final int MESSAGE_IN_PROGRESS = 34;
    private static final int MESSAGE_PAUSE = 37;
    private static final int MESSAGE_RESUME = 38;
    /**
     * MESSAGE_REFRESHING follows a first segment 403 and also sets the 403 flag.
     * MESSAGE_REFRESHING_ON_RESUME is posted by resumeDownload and only refreshes.
     */
    private static final int MESSAGE_REFRESHING = 39;
    private static final int MESSAGE_REFRESHING_ON_RESUME = 40;
    private static final int MESSAGE_FAIL = 41;
    private static final int MESSAGE_SUCCESS = 48;

    /**
     * Defines MP4 Segment size in bytes
     */
    private static final int MP4_SEGMENT_SIZE = 256000;

    /**
     * When true, resumeDownload refetches the playlists and rewrites the stored segment list
     * before continuing, instead of resuming from the stored one.
     */
    private boolean mRefreshMetadataOnResume = false;

    private DownloadDBHandler mDownloadDBHandler = null;
    private Context mContext;
    private FileSystemStorage mFileSystemStorage = null;
    /**
     * Guarded by synchronizing on the list itself. It is read on mHandler's thread when callbacks
     * fire and written from the caller's thread by register and unregister.
     */
    private ArrayList<IDownloadListener> mListeners = new ArrayList<>();
    /**
     * Fetches master and media playlists, both asynchronously and through startSync during a
     * refresh. mSegmentDownloader fetches segments and MP4 pieces.
     */
    private Downloader mPlaylistDownloader = null;
    private Downloader mSegmentDownloader = null;
    private HandlerThread mHandlerThread = null;
    private DownloadHandler mDownloadHandler = null;
    private OPYImpressionBroker mImpressionBroker = null;
    /**
     * Downloads waiting for preparation, touched only on the handler thread. The head stays in the
     * list while it is being prepared and is removed on MESSAGE_PREPARED or MESSAGE_PREPARE_FAIL.
     */
    private ArrayList<Download> mPreparingQueue = new ArrayList<>();
    /**
     * 0 means no preparation is in flight, 1 means the head of mPreparingQueue is being prepared.
     * MESSAGE_PREPARE only starts a prepare when this is 0.
     */
    private int mPrepareState = 0;
    private static final int DOWNLOAD_IDLE = 0;
    private static final int DOWNLOAD_RUNNING = 1;
    private static final int DOWNLOAD_PAUSING = 2;
    private static final int DOWNLOAD_REMOVING = 3;
    /**
     * Global run state. startDownload and resumeDownload set RUNNING on the caller thread. Handler
     * cases set IDLE on pause, fail and success. pauseDownload sets PAUSING, which is checked
     * after each stored piece.
     */
    private int mDownloadState = DOWNLOAD_IDLE;
    /**
     * Copy of the DB record that is started or resumed. Segment handlers update its counters, and
     * listener callbacks receive copies of it.
     */
    private Download mCurDownload = null;
    /**
     * Index into mCurDownload.mAsset.mMediasInfo of the chosen bitrate, whose counters are
     * advanced per finished segment index.
     */
    private int mSelectedBitrateIndex = 0;
    /**
     * Folder names of the form type_name, one per track. Position i here matches key i in
     * mSegmentsMap, and both are cleared together.
     */
    private ArrayList<String> mSegmentsKeylist = new ArrayList<>();
    private int mCurTrackIndex = 0;
    private Map<Integer, Segment[]> mSegmentsMap = new HashMap<>(); // (key,value) = (Idx,Segments)
    /**
     * Current segment index, shared by all tracks. Tracks are walked at each index before the
     * index advances.
     */
    private int mCurSegmentIndex = 0;
    /**
     * Bytes received across tracks since the last progress update, used for the bitrate estimate.
     */
    private int mCurSegmentSize = 0;
    /**
     * Wall-clock time in ms of the last progress update. The time since then is taken as the
     * download time of the data counted in mCurSegmentSize.
     */
    private long mCurMillSecond;
    /**
     * Content duration not yet downloaded, in the units of mAsset.mDuration, reduced per finished
     * segment index.
     */
    private int mRemainDuration;
    /**
     * Set on the handler thread when a refresh follows a segment 403, so the next 403 fails the
     * download instead of refreshing again.
     */
    private boolean mDownloadSegmentAlreadyMeet403 = false;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so that thread must
     * have one. All listener callbacks run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Free space required beyond each write: 50 × 1024 × 1024 = 52428800 bytes. registerDownload,
     * startDownload and resumeDownload also require it up front.
     */
    private long HIGH_WATERMARK_BUFFER = 50*1024*1024; // 50 MB

    /**
     * Result of the first prepare request for a download. The handlers called on success post
     * their own follow-up messages, so this listener returns early. Every other path marks the
     * download failed and posts MESSAGE_PREPARE_FAIL.
     */
    private Downloader.OnDownLoadCompleteListener mOnMasterPlaylistDownloadedListener
            = new Downloader.OnDownLoadCompleteListener() {

        @Override
        public void onDownLoadComplete(final int xResponseCode, final byte[] xData,
                                       final int xSize, final String xUrl, Object xCtx) {

            NMPLog.d(TAG, "Enter with xResponseCode: " + xResponseCode + " xUrl:" + xUrl);

            int what = MESSAGE_PREPARE_FAIL;
            Download tempDownload = (Download) xCtx;
            switch (xResponseCode) {
                case 200:
                case 206:
                    // Checks the URL the response actually came from, which may differ from mURI
                    // after redirects.
                    if (Parser.isMediaUrl(xUrl)) {
                        boolean ret;
                        if (tempDownload.mIsmp4) { //Mp4
                            ret = handleMP4DownloadPrepared(xSize, xUrl, tempDownload);

                        } else {//HLS
                            ret = handleMasterPlaylistDownloaded(xData, xUrl, tempDownload);

                        }
                        // A false result means the handler already set mReason (for example
                        // ERROR_INSUFFICIENT_SPACE), so the failure path below keeps it.
                        if (ret) {
                            NMPLog.d(TAG, "Leave with success.");
                            return;
                        }
                    } else {
                        tempDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
                    }
                    break;
                case Downloader.RESPONSE_TOO_MANY_DIRECTION: // too many redirects
                    tempDownload.mReason = DownloadError.ERROR_HTTP_TOO_MANY_REDIRECTS;
                    break;
                // 414 is reported with the same reason as too many redirects.
                case 414:
                    tempDownload.mReason = DownloadError.ERROR_HTTP_TOO_MANY_REDIRECTS;
                    break;
                default: {
                    tempDownload.mReason = DownloadError.ERROR_HTTP_UNHANDLED_CODE;
                }
            }

            // The state is set before posting, so listeners notified by the MESSAGE_PREPARE_FAIL
            // case see STATE_FAILED. That case also removes the download from the queue and moves
            // on to the next one.
            tempDownload.mState = DownloadState.STATE_FAILED;
            Message msg = Message.obtain(mDownloadHandler, what, tempDownload);
            mDownloadHandler.sendMessage(msg);

            NMPLog.d(TAG, "Leave");
        }
    };

    /**
     * Called once per media track fetched during preparation. Each success posts MESSAGE_PREPARING
     * for the next track, or MESSAGE_PREPARED after the last one.
     */
    private Downloader.OnDownLoadCompleteListener mOnMediaPlaylistDownloadedListener
            = new Downloader.OnDownLoadCompleteListener() {

        @Override
        public void onDownLoadComplete(final int xResponseCode, final byte[] xData,
                                       final int xSize, final String xUrl, Object xCtx) {

            NMPLog.d(TAG, "Enter with xResponseCode: " + xResponseCode + " xUrl:" + xUrl);

            int what = MESSAGE_PREPARE_FAIL;
            Download tempDownload = (Download) xCtx;

            switch (xResponseCode) {
                case 200:
                case 206:
                    // With data present, a false return means handleMediaPlaylistDownloaded
                    // already set mReason, so only the null-data case sets it here.
                    if ((xData != null) && handleMediaPlaylistDownloaded(xData, xUrl, tempDownload)) {
                        NMPLog.d(TAG, "Leave with success.");
                        return;
                    } else if (xData == null) {
                        tempDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
                    }
                    break;
                case Downloader.RESPONSE_TOO_MANY_DIRECTION: // too many redirects
                    tempDownload.mReason = DownloadError.ERROR_HTTP_TOO_MANY_REDIRECTS;
                    break;
                case 414:
                    tempDownload.mReason = DownloadError.ERROR_HTTP_TOO_MANY_REDIRECTS;
                    break;
                default: {
                    tempDownload.mReason = DownloadError.ERROR_HTTP_UNHANDLED_CODE;
                }
            }

            tempDownload.mState = DownloadState.STATE_FAILED;
            Message msg = Message.obtain(mDownloadHandler, what, tempDownload);
            mDownloadHandler.sendMessage(msg);
            // The download row was inserted during the master playlist step, so the failed state
            // is written back to it.
            mDownloadDBHandler.updatePreparingDownload(tempDownload);

            NMPLog.d(TAG, "Leave");
        }
    };

    /**
     * Result of one segment or MP4 piece request. On success the handlers post the next step.
     * Otherwise the HTTP outcome maps to fail, pause or a playlist refresh, and the progress row
     * is updated unless a refresh is pending.
     */
    private Downloader.OnDownLoadCompleteListener mOnSegmentDownloadedListener
            = new Downloader.OnDownLoadCompleteListener() {
        @Override
        public void onDownLoadComplete(final int xResponseCode, final byte[] xData,
                                       final int xSize, final String xUrl, Object xCtx) {

            NMPLog.d(TAG, "Enter with xResponseCode: " + xResponseCode + " xUrl:" + xUrl);

            int what = MESSAGE_FAIL;
            Download tempDownload = (Download) xCtx;
            boolean doDb = true;

            switch (xResponseCode) {
                case 200:
                case 206:
                    if ((xData != null) && Parser.isSegmentUrl(xUrl)) {
                        boolean ret;
                        if (tempDownload.mIsmp4) { //Mp4
                            ret = handleMp4Downloaded(xData, xUrl, tempDownload);

                        } else {//Segment
                            // A stored HLS segment clears the flag, so a later 403 gets a fresh
                            // refresh attempt.
                            mDownloadSegmentAlreadyMeet403 = false;
                            ret = handleSegmentDownloaded(xData, xUrl, tempDownload);
                        }
                        if (ret) {
                            NMPLog.d(TAG, tempDownload.mIsmp4 ? "Leave download mp4 with success." : "Leave with success.");
                            return;
                        }
                    } else {
                        tempDownload.mState = DownloadState.STATE_FAILED;
                        tempDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
                    }
                    what = MESSAGE_FAIL;
                    break;
                case Downloader.RESPONSE_TOO_MANY_DIRECTION: // too many redirects
                    tempDownload.mState = DownloadState.STATE_FAILED;
                    tempDownload.mReason = DownloadError.ERROR_HTTP_TOO_MANY_REDIRECTS;
                    what = MESSAGE_FAIL;
                    break;
                case 414:
                    tempDownload.mState = DownloadState.STATE_FAILED;
                    tempDownload.mReason = DownloadError.ERROR_HTTP_TOO_MANY_REDIRECTS;
                    what = MESSAGE_FAIL;
                    break;
                case 403:
                    // the first 403 triggers a playlist refresh, a second one fails
                    if (mDownloadSegmentAlreadyMeet403) {
                        NMPLog.d(TAG, "HTTP_FORBIDDEN");
                        tempDownload.mState = DownloadState.STATE_FAILED;
                        tempDownload.mReason = DownloadError.ERROR_HTTP_403;
                        what = MESSAGE_FAIL;
                    } else {
                        what = MESSAGE_REFRESHING;
                        // The state is left unchanged and no DB write happens, because the refresh
                        // rewrites the segment rows and resumes.
                        doDb = false;
                    }
                    break;
                case 404:
                    tempDownload.mState = DownloadState.STATE_FAILED;
                    tempDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
                    what = MESSAGE_FAIL;
                    break;
                // An unreachable network or a timeout pauses the download. The state becomes
                // STATE_PAUSED and is written below.
                case Downloader.RESPONSE_ENETUNREACH: {
                    what = MESSAGE_PAUSE;
                    tempDownload.mState = DownloadState.STATE_PAUSED;
                }
                break;
                default: {
                    tempDownload.mState = DownloadState.STATE_FAILED;
                    tempDownload.mReason = DownloadError.ERROR_HTTP_UNHANDLED_CODE;
                    what = MESSAGE_FAIL;
                }
            }
            // Cleared on every path that does not return early. On the 403 refresh path, the
            // handler then sets it again while handling MESSAGE_REFRESHING. So: first 403 →
            // refresh → resume → second 403 with no success in between → ERROR_HTTP_403.
            mDownloadSegmentAlreadyMeet403 = false;
            Message msg = Message.obtain(mDownloadHandler, what, tempDownload);
            mDownloadHandler.sendMessage(msg);

            // The progress row is written after the message is queued. The handler case may
            // already be running on the other thread.
            if (doDb) {
                mDownloadDBHandler.updateProgressingDownload(tempDownload);
            }
            NMPLog.d(TAG, "Leave");
        }
    };

    /**
     * Runs on mHandlerThread's looper, so the cases below run one at a time. Most cases post a
     * listener notification to mHandler with a Download copy, so callbacks run on the manager's
     * owning thread.
     */
    public class DownloadHandler extends Handler {
        public DownloadHandler(Looper xLooper) {
            super(xLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            // MESSAGE_START and MESSAGE_RESUME carry no object, so tmpDownload is null for them
            // and those cases use mCurDownload instead.
            final Download tmpDownload = (Download) msg.obj;
            Segment curDownloadSegment;

            NMPLog.i(TAG, "msg.what=" + msg.what);
            switch (msg.what) {
                case MESSAGE_PREPARED:
                    // fall through, intentionally
                case MESSAGE_PREPARE_FAIL:
                    // List.remove uses equals on Download.
                    mPreparingQueue.remove(tmpDownload);

                    // fire state changed
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mListeners) {
                                for (IDownloadListener listener : mListeners) {
                                    listener.onDownloadStateChange(tmpDownload);
                                }
                            }
                        }
                    });
                    // Starts the next queued download, or sets mPrepareState back to 0 when the
                    // queue is empty.
                    prepareNext();
                    break;
                case MESSAGE_ADDED: {// fire download added
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mListeners) {
                                for (IDownloadListener listener : mListeners) {
                                    listener.onDownloadAdded(new Download(tmpDownload));
                                }
                            }
                        }
                    });
                    break;
                }
                case MESSAGE_PREPARING: {// download media playlist
                    // mCurMediaIndex is advanced by handleMediaPlaylistDownloaded, so each
                    // MESSAGE_PREPARING fetches the next track in mMediaPlaylists.
                    String mediaPlaylistUrl = tmpDownload.mAsset.mMediaPlaylists
                            .get(tmpDownload.mAsset.mCurMediaIndex).mAbsoluteURI;
                    NMPLog.i(TAG, "media Playlist Url: " +  mediaPlaylistUrl);
                    boolean ret =  mPlaylistDownloader.start(mediaPlaylistUrl, mOnMediaPlaylistDownloadedListener, (Download) msg.obj);
                    NMPLog.d(TAG, "fire Downloader result: " + ret);
                    break;
                }
                case MESSAGE_PREPARE: {
                    // The URI must be non-null, accepted by Parser.isMediaUrl, and parseable as a
                    // java.net.URL. Otherwise the download fails with ERROR_MISFORMATTED_URI and
                    // is never queued.
                    boolean isValid = (tmpDownload.mURI != null)
                            && Parser.isMediaUrl(tmpDownload.mURI);
                    if(isValid) {
                        try {
                            new URL(tmpDownload.mURI);
                            NMPLog.i(TAG ,"Download url :" + tmpDownload.mURI);
                        } catch (MalformedURLException mue) {
                            isValid = false;
                        }
                    }
                    if (!isValid) {
                        NMPLog.e(TAG, "Error: "
                                + "xUrl:" + tmpDownload.mURI + " is not a valid HLS url");
                        tmpDownload.mState = DownloadState.STATE_FAILED;
                        tmpDownload.mReason = DownloadError.ERROR_MISFORMATTED_URI;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (mListeners) {
                                    for (IDownloadListener listener : mListeners) {
                                        listener.onDownloadStateChange(new Download(tmpDownload));
                                    }
                                }
                            }
                        });
                        break;
                    }
                    // Queued downloads wait until the current head finishes. prepareNext then
                    // picks the new head after MESSAGE_PREPARED or MESSAGE_PREPARE_FAIL removes
                    // the old one.
                    mPreparingQueue.add(tmpDownload);
                    if (mPrepareState == 0) {
                        prepare(tmpDownload);
                        mPrepareState = 1;
                    }
                    break;
                }
                case MESSAGE_REMOVE: {
                    remove(tmpDownload);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mListeners) {
                                for (IDownloadListener listener : mListeners) {
                                    listener.onDownloadRemoved(tmpDownload.mUUID);
                                }
                            }
                        }
                    });

                    // removeDownload refuses a preparing download that is still queued, so this
                    // handles a leftover preparing row. Setting the state to 1 before prepareNext
                    // lets prepareNext reset it to 0 when nothing is queued.
                    if (tmpDownload.mState == DownloadState.STATE_PREPARING) {
                        mPrepareState = 1;
                        prepareNext();
                    }
                    break;
                }
                case MESSAGE_QUIT:
                    // Stops the looper after this message, so later messages are not handled. The
                    // DB is closed afterwards.
                    Looper.myLooper().quit();
                    mDownloadDBHandler.close();
                    break;
                case MESSAGE_START:
                    // startDownload puts the bitrate in arg2, with arg1 0 and obj null.
                    int bitrate = msg.arg2;
                    start(bitrate);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mListeners) {
                                for (IDownloadListener listener : mListeners) {
                                    // Listeners see STATE_RUNNING if start() got that far, or the
                                    // unchanged state if it returned early.
                                    listener.onDownloadStateChange(new Download(mCurDownload));
                                }
                            }
                        }
                    });
                    break;
                case MESSAGE_UP_PROGRESS:

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mListeners) {
                                for (IDownloadListener listener : mListeners) {
                                    listener.onDownloadProgress(new Download(mCurDownload));
                                }
                            }
                        }
                    });
                    // yes, this is an intentional fall-
                case MESSAGE_IN_PROGRESS:// fire download step
                    // MP4 resumes by byte range. For example, 3 pieces done gives offset 3 ×
                    // 256000 = 768000 and length 256000.
                    if (mCurDownload.mIsmp4) { //Mp4
                        mSegmentDownloader.start(mCurDownload.mURI,
                                mOnSegmentDownloadedListener,
                                mCurDownload,
                                mCurDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded * (long) MP4_SEGMENT_SIZE,
                                getMp4DownloadLength(mCurDownload));
                    } else {
                        // Uses the track and index left by the previous handler step. Byte-range
                        // segments request only mOffset and mLength of their URI.
                        curDownloadSegment = mSegmentsMap.get(mCurTrackIndex)[mCurSegmentIndex];
                        NMPLog.i(TAG, "curDownloadUrl: " + curDownloadSegment.mAbsoluteURI);

                        boolean ret = curDownloadSegment.mIsByterange
                                ? mSegmentDownloader.start(
                                curDownloadSegment.mAbsoluteURI,
                                mOnSegmentDownloadedListener,
                                mCurDownload,
                                curDownloadSegment.mOffset,
                                curDownloadSegment.mLength)
                                : mSegmentDownloader.start(
                                curDownloadSegment.mAbsoluteURI,
                                mOnSegmentDownloadedListener,
                                mCurDownload);
                        NMPLog.i(TAG, "start Downloader result: " + ret);
                    }
                    break;
                case MESSAGE_SUCCESS:// Notify the other module's that download is complete
                    NMPLog.i(TAG, "Download complete.");
                    // A new impression broker registers one impression per completed download.
                    mImpressionBroker = new OPYImpressionBroker();
                    mImpressionBroker.registerImpression(mContext);
                    // Same monitor as the synchronized pauseDownload, so the write does not
                    // interleave with a pause request.
                    synchronized (DownloadManagerImp.this) {
                        mDownloadState = DOWNLOAD_IDLE;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mListeners) {
                                for (IDownloadListener listener : mListeners) {
                                    listener.onDownloadStateChange(new Download(mCurDownload));
                                }
                            }
                        }
                    });
                    break;
                // Reached from a segment handler after a pause request, or from a
                // network-unreachable response. The row was already written as paused there.
                case MESSAGE_PAUSE:
                    NMPLog.i(TAG, "pause Download with mDownloadState " + mDownloadState);
                    synchronized (DownloadManagerImp.this) {
                        mDownloadState = DOWNLOAD_IDLE;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mListeners) {
                                for (IDownloadListener listener : mListeners) {
                                    listener.onDownloadStateChange(new Download(mCurDownload));
                                }
                            }
                        }
                    });
                    break;

                case MESSAGE_RESUME:
                    // resume() rebuilds the segment map and restarts at the stored position.
                    // Listeners get mCurDownload, whose state resume() set to running if it got
                    // that far.
                    resume();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mListeners) {
                                for (IDownloadListener listener : mListeners) {
                                    listener.onDownloadStateChange(new Download(mCurDownload));
                                }
                            }
                        }
                    });
                    break;
                case MESSAGE_REFRESHING: {
                    // Marks that a refresh has happened, so the next 403 fails.
                    mDownloadSegmentAlreadyMeet403 = true;
                    // fall through, intentionally
                }
                case MESSAGE_REFRESHING_ON_RESUME: {
                    // Runs synchronous playlist fetches on this thread, so other messages wait
                    // until it posts MESSAGE_RESUME or MESSAGE_FAIL.
                    refreshPlaylistAndResume(tmpDownload);
                    break;
                }
                case MESSAGE_FAIL:
                    synchronized (DownloadManagerImp.this) {
                        mDownloadState = DOWNLOAD_IDLE;
                    }
                    // The failed download object itself is passed to listeners, not a copy.
                    final Download failedDownload = (Download)msg.obj;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mListeners) {
                                for (IDownloadListener listener : mListeners) {
                                    listener.onDownloadStateChange(failedDownload);
                                }
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Only creates storage. init must supply the downloaders, DB handler and handler thread before
     * the manager is used.
     */
    public DownloadManagerImp() {
        mFileSystemStorage = new FileSystemStorage();
    }

    /**
     * Opens the DB and reconciles stored states with scanAndUpdateDownloadState before the worker
     * thread starts. mHandler is bound to the calling thread.
     */
    public DownloadManagerImp(Context xContext, boolean xRefreshMetadataOnResume) {
        NMPLog.d(TAG, "DownloadManagerImp created with Refresh On Resume " + xRefreshMetadataOnResume);
        mContext = xContext;
        mRefreshMetadataOnResume = xRefreshMetadataOnResume;
        mFileSystemStorage = new FileSystemStorage();
        mPlaylistDownloader = new Downloader();
        mSegmentDownloader = new Downloader();
        mDownloadDBHandler = new DownloadDBHandler(xContext);
        mDownloadDBHandler.open();
        mDownloadDBHandler.scanAndUpdateDownloadState();
        mHandlerThread = new HandlerThread("DownloadManagerThread", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mDownloadHandler = new DownloadHandler(mHandlerThread.getLooper());
    }

    /**
     * Initializes the manager with the given collaborators
     */
    public void init(Context xContext, Downloader xPlaylistDownloader, Downloader xSegmentDownloader,
                     DownloadDBHandler xDbHandler, HandlerThread xHandlerThread, DownloadHandler xDownloadHandler) {
        mContext = xContext;
        mPlaylistDownloader = xPlaylistDownloader;
        mSegmentDownloader = xSegmentDownloader;
        mDownloadDBHandler = xDbHandler;
        // Opens the supplied DB handler and reconciles states, as the full constructor does. The
        // caller supplies a handler already bound to the given thread.
        mDownloadDBHandler.open();
        mDownloadDBHandler.scanAndUpdateDownloadState();
        mHandlerThread = xHandlerThread;
        mDownloadHandler = xDownloadHandler;
    }

    /**
     * Registers an IDownloadListener to the download manager
     *
     * @param xListener new download state listener
     * @return true on success; false otherwise
     */
    public boolean registerDownloadStateListener(IDownloadListener xListener) {
        // Null and already-registered listeners are rejected with false. The list is compared by
        // equals.
        if (xListener == null) {
            NMPLog.e(TAG, "Error: xListener is null");
            return false;
        }
        synchronized (mListeners) {
            if (mListeners.contains(xListener)) {
                NMPLog.e(TAG, "Error: xListener is already registered");
                return false;
            }
            return mListeners.add(xListener);
        }
    }

    /**
     * Unregisters an IDownloadListener from DownloadManager
     *
     * @param xListener download state listener to be unregistered
     * @return true on success; false otherwise
     */
    public boolean unregisterDownloadStateListener(IDownloadListener xListener) {
        if (xListener == null) {
            NMPLog.e(TAG, "Error: xListener is null");
            return false;
        }
        synchronized (mListeners) {
            return mListeners.remove(xListener);
        }
    }

    /**
     * Sets the file-system storage root on the device.
     *
     * @param xPath path on file system which will be used by DownloadManager for storing
     *              downloaded content
     * @return true on success; false otherwise
     */
    public boolean setStorage(String xPath) {
        // Only null is rejected. Free space and write permission for the path are checked later,
        // on each register, start and resume.
        if (xPath == null) {
            NMPLog.e(TAG, "Error: xPath is null");
            return false;
        }
        mFileSystemStorage.setStorageRoot(xPath);
        NMPLog.d(TAG, "StorageRoot : " + xPath);
        return true;
    }

    public String getStorage() {
        return mFileSystemStorage.getStorageRoot();
    }

    /**
     * Adds a download registration to the download manager download queue.
     *
     * @param xUrl url to be requested from a server end
     * @return an uuid of download on success; null otherwise
     */
    public String registerDownload(String xUrl) {
        // Returns the UUID as soon as the PREPARE or FAIL message is queued. The outcome reaches
        // listeners asynchronously. Returns null without queuing when there is no listener, no
        // storage root, or less than the watermark free.
        NMPLog.d(TAG, "Enter with xUrl: " + xUrl);
        if (xUrl == null) {
            NMPLog.e(TAG, "Error xUrl is null");
            return null;
        }

        if (!checkListenersAndStorage()) {
            return null;
        }

        /*
          Random uuids are generated until one is not yet used in the DB.
         */
        String uuid = UUID.randomUUID().toString();
        NMPLog.i(TAG, "uuid: " + uuid);
        // Draws new random UUIDs until the DB reports one as unused.
        while(!mDownloadDBHandler.isUUIDUsable(uuid)){
            uuid = UUID.randomUUID().toString();
            NMPLog.i(TAG, "uuid: " + uuid);
        }
        Download download = new Download(uuid, xUrl);

        Message msg;

        // Without write permission the download fails at once with ERROR_NO_STORAGE_ACCESS. It is
        // not queued for preparation.
        if (DevicePermissions.isWritePermissionGranted(mContext, mFileSystemStorage.getStorageRoot())) {
            msg = Message.obtain(mDownloadHandler, MESSAGE_PREPARE, download);
        } else {
            // No permission, send failure
            download.mState = DownloadState.STATE_FAILED;
            download.mReason = DownloadError.ERROR_NO_STORAGE_ACCESS;
            msg = Message.obtain(mDownloadHandler, MESSAGE_FAIL, download);
        }
        mDownloadHandler.sendMessage(msg);

        NMPLog.d(TAG, "Leave with uuid: " + uuid);
        return uuid;
    }

    /**
     * Retrieves queued download registrations
     */
    public Download[] getDownloads() {
        // Returns an empty array rather than null when there is no DB handler.
        if (mDownloadDBHandler == null) {
            NMPLog.e(TAG, "ERROR: DownloadDB handler is null");
            return new Download[0];
        }
        return mDownloadDBHandler.getDownloads();
    }

    /**
     * Retrieves the download having xUUID that was registered to the download queue.
     *
     * @param xUUID UUID for the download instance
     * @return queued download registration; null on failure
     */
    public Download getDownloadByUUID(String xUUID) {
        if(!checkStringAndDBHandler(xUUID)) {
            return null;
        }
        return mDownloadDBHandler.getDownloadByUUID(xUUID);
    }

    /**
     * Shared guard for lookups: a non-null key and a DB handler.
     */
    private boolean checkStringAndDBHandler(String xInputStr){
        if(xInputStr == null) {
            NMPLog.e(TAG, "Error input string is null");
            return false;
        }

        if (mDownloadDBHandler == null) {
            NMPLog.e(TAG, "ERROR: DownloadDB handler is null");
            return false;
        }

        return true;
    }

    /**
     * Retrieves download/downloads having xContentId
     * @param xContentId content id
     * @return download/downloads queued in the download queue having a xContentId 
     */
    public Download[] getDownloadByContentId(String xContentId) {
        if(!checkStringAndDBHandler(xContentId)) {
            return new Download[0];
        }
        return mDownloadDBHandler.getDownloadByContentId(xContentId);
    }

    /**
     * Checks UUID and the global DM state
     */
    private boolean checkUUIDAndDownloadState(String xUUID, int xState) {
        // Checks only the global manager state against the expected one, not the download's own
        // state.
        if (xUUID == null) {
            NMPLog.e(TAG, "Error xUUID is null");
            return false;
        }

        if (mDownloadState != xState) {
            NMPLog.w(TAG, "Error: DownloadManager status is not right: Expected " + xState + " Actual " + mDownloadState);
            return false;
        }
        return true;
    }

    /**
     * Checks whether at least one regist IDownloadListener here and the storage root is set
     */
    private boolean checkListenersAndStorage(){
        // Checked in order: a registered listener, a storage root, then 52428800 bytes free. The
        // first failure logs and returns false.
        if (mListeners.isEmpty()) {
            NMPLog.e(TAG, "Fatal Error: APP must regist IDownloadListener firstly");
            return false;
        }

        if (mFileSystemStorage.getStorageRoot() == null) {
            NMPLog.e(TAG, "Fatal Error: APP must setStorage firstly");
            return false;
        }

        if (!mFileSystemStorage.hasFreeSpaceAvailable(HIGH_WATERMARK_BUFFER)) {
            NMPLog.e(TAG, "Fatal Error: Not enough space on storage");
            return false;
        }
        return true;
    }

    /**
     * Starts download for a current download registration in the download manager queue.
     *
     * @param xUUID    UUID for the download
     * @param xBitrate bit rate in bps
     * @return true on success; false otherwise
     */
    public boolean startDownload(String xUUID, int xBitrate) {
        NMPLog.d(TAG, "Enter with xUUID: " + xUUID + ", xBitrate: " + xBitrate);

        boolean ret = false;

        // Only allowed while no download is running or pausing.
        if (!checkUUIDAndDownloadState(xUUID, DOWNLOAD_IDLE)) {
            return ret;
        }

        if (!checkListenersAndStorage()) {
            return ret;
        }

        if (xBitrate < 0) {
            NMPLog.e(TAG, "Error xBitrate is less than zero");
            return ret;
        }

        Download temDownload = mDownloadDBHandler.getDownloadByUUID(xUUID);
        if (temDownload == null) {
            NMPLog.e(TAG, "Error: Download with xUUID is not exist");
            return ret;
        }

        // The bitrate must equal one advertised entry exactly. An MP4 download has a single entry
        // with bitrate 0.
        if (!isBitrateValid(temDownload, xBitrate)) {
            NMPLog.e(TAG, "Error: Download with xBitrate is not exist");
            return ret;
        }

        Message msg ;
        // A missing permission turns the record into STATE_FAILED, so the switch below reports it
        // through MESSAGE_FAIL.
        if (!DevicePermissions.isWritePermissionGranted(mContext, mFileSystemStorage.getStorageRoot())) {
            temDownload.mState = DownloadState.STATE_FAILED;
            temDownload.mReason = DownloadError.ERROR_NO_STORAGE_ACCESS;
        }

        switch (temDownload.mState){
            case STATE_PREPARED:
                // Set synchronously, so a second start fails the idle check before the handler
                // runs. The maps are cleared here so start() rebuilds them, and mCurDownload is a
                // copy of the DB record.
                mDownloadState = DOWNLOAD_RUNNING;
                mSegmentsKeylist.clear();
                mSegmentsMap.clear();
                mCurDownload = new Download(temDownload);
                msg = Message.obtain(mDownloadHandler, MESSAGE_START, 0, xBitrate, null);
                mDownloadHandler.sendMessage(msg);
                ret = true;
                break;
            case STATE_RUNNING:
                NMPLog.e(TAG, "Error: This Download is running");
                break;
            case STATE_PAUSED:
                NMPLog.e(TAG, "Error: This Download is paused, call resume instead");
                break;
            case STATE_PREPARING:
                NMPLog.e(TAG, "Error: This Download is preparing, waiting for the state changed of prepared");
                break;
            case STATE_SUCCESSFUL:
                NMPLog.e(TAG, "Error: This Download already success");
                break;
            case STATE_FAILED:
                NMPLog.e(TAG, "Fatal error: This Download already failed before, app only can delete it");
                // A failed download is reported to listeners again, but startDownload still
                // returns false.
                msg = Message.obtain(mDownloadHandler, MESSAGE_FAIL, temDownload);
                mDownloadHandler.sendMessage(msg);
                break;
        }

        NMPLog.d(TAG, "Leave with " + ret);
        return ret;
    }

    /**
     * Pauses download for a current download session in the download manager queue.
     *
     * @param xUUID download UUID
     * @return true on success; false otherwise
     */
    public synchronized boolean pauseDownload(String xUUID) {
        // Only requests a pause. The returned true comes before the pause happens. The segment
        // handlers see DOWNLOAD_PAUSING after storing the current piece, mark the download paused
        // and post MESSAGE_PAUSE.
        NMPLog.d(TAG, "Enter with UUID " + xUUID);

        if (!checkUUIDAndDownloadState(xUUID, DOWNLOAD_RUNNING)) {
            return false;
        }

        if (!(xUUID.equals(mCurDownload.mUUID)
                && mCurDownload.mState == DownloadState.STATE_RUNNING)) {

            NMPLog.e(TAG, "Error Download with xUUID is not running");
            return false;
        }
        mDownloadState = DOWNLOAD_PAUSING;
        NMPLog.d(TAG, "Leave with true");
        return true;
    }

    /**
     * Resumes download for a current download session in the download manager queue. download
     *
     * @param xUUID download UUID
     * @return true on success; false otherwise
     */
    public boolean resumeDownload(String xUUID) {
        NMPLog.d(TAG, "Enter with UUID " + xUUID);

        if (!checkUUIDAndDownloadState(xUUID, DOWNLOAD_IDLE)) {
            NMPLog.e(TAG, "Error failed checkUUIDAndDownloadState");
            return false;
        }

        if (!checkListenersAndStorage()) {
            NMPLog.e(TAG, "Error failed checkListenersAndStorage");
            return false;
        }

        // Keeps the in-memory record when it is the same download, so its counters carry over.
        // Otherwise it loads the record from the DB.
        if(mCurDownload == null || !xUUID.equals(mCurDownload.mUUID)) {
            mCurDownload = mDownloadDBHandler.getDownloadByUUID(xUUID);
        }

        if (mCurDownload == null) {
            NMPLog.e(TAG, "Error Download with xUUID does not exist");
            return false;
        }

        // The failure is posted to listeners, and false is returned as well.
        if (!DevicePermissions.isWritePermissionGranted(mContext, mFileSystemStorage.getStorageRoot())) {
            // No permissions to write to the expected storage location
            mCurDownload.mState = DownloadState.STATE_FAILED;
            mCurDownload.mReason = DownloadError.ERROR_NO_STORAGE_ACCESS;
            Message msgFail = Message.obtain(mDownloadHandler, MESSAGE_FAIL, mCurDownload);
            mDownloadHandler.sendMessage(msgFail);
            NMPLog.e(TAG, "Error Device write permissions not granted");
            return false;
        }

        // Paused downloads can resume, and so can failed ones with one of the listed reasons.
        // Other failures (for example ERROR_LIVE_CONTENT_NOT_SUPPORTED or ERROR_MISFORMATTED_URI)
        // and all other states return false.
        switch (mCurDownload.mState){
            case STATE_PAUSED:
                //Paused can be refreshed.
                NMPLog.i(TAG, "resumeDownload requested from state " + mCurDownload.mState + " with Refresh on Resume set to " + mRefreshMetadataOnResume);
                if (mRefreshMetadataOnResume) {
                    mDownloadState = DOWNLOAD_RUNNING;
                    Message msgRefresh = Message.obtain(mDownloadHandler, MESSAGE_REFRESHING_ON_RESUME, mCurDownload);
                    mDownloadHandler.sendMessage(msgRefresh);
                    NMPLog.d(TAG, "Leave with true");
                    return true;
                }
                break;
            case STATE_FAILED:
                switch (mCurDownload.mReason) {
                    case ERROR_HTTP_403:
                    case ERROR_HTTP_DATA_ERROR:
                    case ERROR_INSUFFICIENT_SPACE:
                    case ERROR_UNKNOWN:
                    case ERROR_MISFORMATTED_MANIFEST:
                    case ERROR_HTTP_UNHANDLED_CODE:
                    case ERROR_HTTP_TOO_MANY_REDIRECTS:
                    case ERROR_NO_STORAGE_ACCESS :
                        NMPLog.i(TAG, "resumeDownload requested from state " + mCurDownload.mState + " error code " + mCurDownload.mReason + " with Refresh on Resume set to " + mRefreshMetadataOnResume);
                        // Clears the 403 flag so a failed download gets a fresh refresh attempt on
                        // its next 403.
                        mDownloadSegmentAlreadyMeet403 = false;
                        if (mRefreshMetadataOnResume) {
                            mDownloadState = DOWNLOAD_RUNNING;
                            Message msgRefresh = Message.obtain(mDownloadHandler, MESSAGE_REFRESHING_ON_RESUME, mCurDownload);
                            mDownloadHandler.sendMessage(msgRefresh);
                            NMPLog.d(TAG, "Leave with true");
                            return true;
                        }
                        break;
                        default:
                            NMPLog.e(TAG, "Error Resume from state " + mCurDownload.mState + "error Code " + mCurDownload.mReason + " is not allowed");
                            return false;
                }
                break;
            default:
                NMPLog.e(TAG, "Error Resume from state " + mCurDownload.mState + " is not allowed");
                return false;
        }

        // The non-refresh path. resume() rebuilds the map from the stored segment rows and
        // restarts from mNumberOfSegmentsDownloaded.
        mDownloadState = DOWNLOAD_RUNNING;
        mSegmentsKeylist.clear();
        mSegmentsMap.clear();

        Message msg = Message.obtain(mDownloadHandler, MESSAGE_RESUME);
        mDownloadHandler.sendMessage(msg);

        NMPLog.d(TAG, "Leave with true");
        return true;
    }

    /**
     * Remove download for a current download session that was registered to download
     * manager queue.
     *
     * @param xUUID download UUID
     * @return true on success; false otherwise
     */
    public boolean removeDownload(String xUUID) {
        NMPLog.d(TAG, "Enter with uuid " + xUUID);

        boolean ret = false;

        if (xUUID == null) {
            NMPLog.e(TAG, "Error xUUID is null");
            return ret;
        }

        // Returns false without logging when write permission is missing.
        if (!DevicePermissions.isWritePermissionGranted(mContext, mFileSystemStorage.getStorageRoot())) {
            return ret;
        }

        Download temDownload = mDownloadDBHandler.getDownloadByUUID(xUUID);
        if (temDownload == null) {
            NMPLog.e(TAG, "Error Download with xUUID is not exist");
            return ret;
        }


        switch (temDownload.mState) {
            case STATE_PREPARING:
                // A download still queued for preparation cannot be removed until MESSAGE_PREPARED
                // or MESSAGE_PREPARE_FAIL takes it out of the queue.
                if(mPreparingQueue.contains(temDownload)) {
                    NMPLog.e(TAG, "Leave with Error, app need waitting for prepared triggerd firstly");
                    return ret;
                }
                break;
            case STATE_RUNNING:
                // The active download must be paused first, so its files and rows are not deleted
                // while a segment handler is writing them.
                if (mCurDownload != null && xUUID.equals(mCurDownload.mUUID)) {
                    NMPLog.e(TAG, "Leave with Error, app need pause current download firstly");
                    return ret;
                }
                break;
            default:
                break;
        }

        // The actual file, preference and DB removal happens on the handler thread.
        Message msg = Message.obtain(mDownloadHandler, MESSAGE_REMOVE, temDownload);
        mDownloadHandler.sendMessage(msg);

        ret = true;
        NMPLog.d(TAG, "Leave with true");

        return ret;
    }

    /**
     * Sets private application related metadata for a current download session.
     *
     * @param xUUID             download instance UUID
     * @param xPrivateMetadata  string to be set to as metadata for a current download session.
     */
    public void setPrivateMetadata(String xUUID, String xPrivateMetadata) {
        // The metadata value is passed through as given, including null.
        if(xUUID == null) {
            NMPLog.e(TAG, "Error xUUID is null");
            return;
        }
        mDownloadDBHandler.updatePrivateMetadata(xUUID, xPrivateMetadata);
    }

    /**
     * Retrieves private application related metadata for a download.
     *
     * @param xUUID download instance UUID
     * @return private application metadata or null on failure
     */
    public String getPrivateMetadata(String xUUID){
        if(xUUID == null) {
            NMPLog.e(TAG, "Error xUUID is null");
            return null;
        }
        return mDownloadDBHandler.getPrivateMetadata(xUUID);
    }

    /**
     * Use to prepare a map which store the segments which needed to download
     */
    private void prepareSegmentMap(String mDownloadRootFolderPath, ArrayList<Playlist.MediaTrack> mediaPlaylists) {
        // For each track of the chosen bitrate, the folder name is type_name under the download
        // root. The folder is created only if it resolves inside that root. Segment rows are
        // loaded by folder name, and map key i matches keylist position i.
        for (int i = 0; i < mediaPlaylists.size(); i++) {
            String mediaFolderName = mediaPlaylists.get(i).mType + "_" + mediaPlaylists.get(i).mName;
            NMPLog.d(TAG, "mediaFolderName: " + mediaFolderName);

            String mediaFolderPath = mDownloadRootFolderPath + "/" + mediaFolderName;
            if (isPathInside(mDownloadRootFolderPath, mediaFolderPath)) {
                File mediaFolder = new File(mediaFolderPath);
                // The mkdir result is not checked, so an existing folder is fine.
                mediaFolder.mkdir();
            } else {
                NMPLog.e(TAG, "Media folder is outside of the download folder: " + mediaFolderPath);
            }

            // Rows are looked up even when the folder was rejected, so the key list and map stay
            // aligned with the track indexes.
            Segment[] segments = mDownloadDBHandler.getSegmentsInfoOfMedia(mCurDownload.mAsset.mIDInDBTable, mediaFolderName);
            mSegmentsMap.put(i, segments);
            mSegmentsKeylist.add(mediaFolderName);
        }
    }

    /**
     * Builds a one-track map for a download whose main URI is itself a media playlist. It returns
     * the segment at the stored resume position, reading key 0 through mCurTrackIndex, which
     * callers set to 0.
     */
    private Segment generateDirectSegmentMap(Playlist playlist) {
        // Media Playlist without Variants (Main playlist only has one media playlist)
        NMPLog.i(TAG, "Download has no master playlist, start from segment directly....");

        //can not miss of select media
        ArrayList<Playlist.MediaTrack> mediaPlaylists = playlist.getStreamInfs(0);
        mSelectedBitrateIndex = 0;
        // The position comes from mMediasInfo[0], which covers the whole single-track asset.
        mCurSegmentIndex = mCurDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded;

        String mediaFolderName = mediaPlaylists.get(mCurTrackIndex).mType
                + "_" + mediaPlaylists.get(mCurTrackIndex).mName;

        Segment[] segments = mDownloadDBHandler.getSegmentsInfoOfMedia(mCurDownload.mAsset.mIDInDBTable, mediaFolderName);
        mSegmentsKeylist.add(mediaFolderName);
        mSegmentsMap.put(0, segments);
        return mSegmentsMap.get(mCurTrackIndex)[mCurSegmentIndex];
    }

    /**
     * Re-fetches each media playlist of the selected bitrate and returns (type_name, segments)
     * pairs. A failed or non-media response, or a playlist with no segments, empties the whole
     * result. No selected bitrate also gives an empty result.
     */
    private ArrayList<Pair<String, Segment[]>> refreshPlaylistMaster(Download xDownload, Playlist playlist) {
        ArrayList<Playlist.MediaTrack> lmediaPlaylists;
        ArrayList<Pair<String, Segment[]>> refreshSegments = new ArrayList<>();
        int playingBitrate = -1;
        int index = 0;

        //Find bitrate (selected)
        for (index = 0; index < xDownload.mAsset.mMediasInfo.length; index++) {
            if (xDownload.mAsset.mMediasInfo[index].mSelected) {
                playingBitrate = xDownload.mAsset.mMediasInfo[index].getBitrate();
                break;
            }
        }

        if (playingBitrate != -1) {
            lmediaPlaylists = playlist.getStreamInfs(playingBitrate);
            for (index = 0; index < lmediaPlaylists.size(); index++) {
                Playlist.MediaTrack mediaTrack = lmediaPlaylists.get(index);
                // Blocking fetch on the handler thread, one track after another.
                Downloader.DownloadResponse response = mPlaylistDownloader.startSync(mediaTrack.mAbsoluteURI);
                if (response == null) {
                    NMPLog.w(TAG, "Playlist downloader has returned a null object as response while downloading URL: " + mediaTrack.mAbsoluteURI);
                    refreshSegments.clear();
                    return refreshSegments;
                }
                byte[] data = response.getData();
                if (data == null || response.getSize() <= 0) {
                    refreshSegments.clear();
                    return refreshSegments;
                }
                Playlist mediaPlaylist = new Playlist(response.getUrl());
                Type type = mediaPlaylist.parsePlaylist(new ByteArrayInputStream(data));
                if (type != Type.PLAYLIST_MEDIA) {
                    refreshSegments.clear();
                    return refreshSegments;
                }
                Segment[] segments = mediaPlaylist.getTrackSegments();
                if (segments == null) {
                    refreshSegments.clear();
                    return refreshSegments;
                }
                // The key uses the same type_name format as the folder names, so the rows written
                // later match prepareSegmentMap's lookups.
                refreshSegments.add(new Pair<>(mediaTrack.mType + "_" + mediaTrack.mName, segments));
            }
        }
        return refreshSegments;
    }

    /**
     * Refetches the main URI and, for a master playlist, each track of the selected bitrate. If
     * any segments come back, all segment rows of the asset are replaced and MESSAGE_RESUME is
     * posted. Otherwise the download fails with ERROR_HTTP_DATA_ERROR. The return value is not
     * used by its caller.
     */
    private boolean refreshPlaylistAndResume(Download xDownload) {
        ArrayList<Playlist.MediaTrack> lmediaPlaylists;
        ArrayList<Pair<String, Segment[]>> refreshSegments = new ArrayList<>();

        Downloader.DownloadResponse response = mPlaylistDownloader.startSync(xDownload.getURI());
        if (response == null) {
            NMPLog.w(TAG, "Playlist downloader has returned a null object as response while downloading URL: " + xDownload.getURI());
        } else {
            byte[] data = response.getData();
            if (data != null && response.getSize() > 0) {
                Playlist mainPlaylist = new Playlist(response.getUrl());
                Type type = mainPlaylist.parsePlaylist(new ByteArrayInputStream(data));
                switch (type) {
                    case PLAYLIST_MASTER: {
                        refreshSegments = refreshPlaylistMaster(xDownload, mainPlaylist);
                        break;
                    }
                    case PLAYLIST_MEDIA:  //Playlist directly (No variant)
                        lmediaPlaylists = mainPlaylist.getStreamInfs(0);
                        Segment[] segments = mainPlaylist.getTrackSegments();
                        if (segments != null) {
                            // A media playlist without variants gives a single track, taken as
                            // entry 0.
                            refreshSegments.add(new Pair<>(lmediaPlaylists.get(0).mType + "_" + lmediaPlaylists.get(0).mName, segments));
                        }
                        break;
                    default:
                        NMPLog.i(TAG, "How can it get an invalid playlist?");
                        break;
                }
            }
        }

        boolean ret = !refreshSegments.isEmpty();
        if (ret) {
            // All old rows of the asset are dropped before the new lists are inserted, so no entry
            // from the previous playlist remains.
            mDownloadDBHandler.removeSegmentsInfoOfMedia(xDownload.mAsset.mIDInDBTable);
            for (int idx = 0; idx < refreshSegments.size(); idx++) {
                NMPLog.i(TAG, "Remove and re-insert segments for " + refreshSegments.get(idx).first);
                mDownloadDBHandler.insertSegmentsInfoOfMedia(xDownload.mAsset.mIDInDBTable,
                        refreshSegments.get(idx).first, refreshSegments.get(idx).second);
            }
            // Clears the in-memory map, so resume() rebuilds it from the rewritten rows.
            mSegmentsKeylist.clear();
            mSegmentsMap.clear();

            Message msg = Message.obtain(mDownloadHandler, MESSAGE_RESUME);
            mDownloadHandler.sendMessage(msg);
        } else {
            // mDownloadState stays RUNNING until the MESSAGE_FAIL case sets it to idle.
            xDownload.mState = DownloadState.STATE_FAILED;
            xDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;

            Message msg = Message.obtain(mDownloadHandler, MESSAGE_FAIL, xDownload);
            mDownloadHandler.sendMessage(msg);
        }
        return ret;
    }

    /**
     * Helper methods
     */
    private void prepareNext() {
        // Prepares the head of the queue and leaves mPrepareState at 1. With an empty queue the
        // preparer goes idle.
        if (mPreparingQueue.size() > 0) {
            prepare(mPreparingQueue.get(0));
        } else {
            mPrepareState = 0;
        }
    }

    /**
     * Asynchronous. The result arrives in mOnMasterPlaylistDownloadedListener with the Download as
     * context. Callers do not use the return value.
     */
    private boolean prepare(Download xDownload) {
        NMPLog.i(TAG, "start preparing with master URI: " + xDownload.mURI);
        boolean ret = mPlaylistDownloader.start(xDownload.mURI,
                mOnMasterPlaylistDownloadedListener, xDownload);
        NMPLog.d(TAG, "Downloader start result: " + ret);
        return ret;
    }

    /**
     * The starting offset comes from the pieces already downloaded, which is 0 for a new record,
     * and the length is one piece.
     */
    private boolean startMp4() {
        mRemainDuration = mCurDownload.mAsset.mDuration;
        mCurDownload.mState = DownloadState.STATE_RUNNING;

        mCurMillSecond = System.currentTimeMillis();
        // Epoch seconds, narrowed to int.
        mCurDownload.mStartTime = (int) (mCurMillSecond / 1000);
        NMPLog.d(TAG, "mStartTime " + mCurDownload.mStartTime);

        /*
              Correct offset and (offset + length) values according to stored data size for segment
              Not completely robust to modifications on stored data but good enough
        */
        return mSegmentDownloader.start(mCurDownload.mURI,
                mOnSegmentDownloadedListener,
                mCurDownload,
                mCurDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded * (long) MP4_SEGMENT_SIZE, //FIXME Should store offset in DB at end of each part handled
                getMp4DownloadLength(mCurDownload));
    }

    /**
     * Starts download of the current download with the given bitrate.
     * @return true if the download of the first segment was started; false otherwise.
     */
    private boolean start(int xBitrate) {
        NMPLog.d(TAG, "Enter with bitrate " + xBitrate);

        // A fresh start begins at track 0, index 0, with no bytes counted.
        mCurTrackIndex = 0;
        mCurSegmentIndex = 0;
        mCurSegmentSize = 0;
        Segment curDownloadSegment;

        if (mCurDownload.mIsmp4) { //Mp4
            return startMp4();
        }
        //Segment
        Playlist mainPlaylist = new Playlist(mCurDownload.mURI,
                mCurDownload.mLocalURI.substring("file:/".length()));
        Type type = mainPlaylist.parsePlaylist();

        switch (type) {
            case PLAYLIST_MASTER: {
                // Marks the matching entry as selected and rewrites the local master playlist for
                // that bitrate, which resume() later relies on through getSelectMediaBitrate.
                if (!selectMediaByBitrate(mainPlaylist, xBitrate)) {
                    mDownloadState = DOWNLOAD_IDLE;
                    NMPLog.e(TAG, "Error xBitrate is not exist");
                    return false;
                }

                NMPLog.i(TAG, "Download has master playlist, "
                        + " modify master playlist with pointed bitrate");

                ArrayList<Playlist.MediaTrack> mediaPlaylists = mainPlaylist.getStreamInfs(xBitrate);
                NMPLog.d(TAG, "mediaPlaylists size: " + mediaPlaylists.size());
                String mDownloadRootFolderPath = mFileSystemStorage.getStorageRoot() + "/"
                        + mCurDownload.mUUID;

                // For example, bitrate 800000 gives folder VIDEO_800000 and playlist
                // VIDEO_800000.m3u8 in the download root.
                String mediaFolderName = "VIDEO" + "_" + xBitrate;
                String mediaPlaylistName = mediaFolderName + ".m3u8";
                String targetMediaPlaylistPath = mDownloadRootFolderPath + "/" + mediaPlaylistName;

                // for video playlist that we only choose one media playlist
                Playlist mediaPlaylist = new Playlist(
                        mCurDownload.mAsset.mMediasInfo[mSelectedBitrateIndex].mURI,
                        targetMediaPlaylistPath);

                type = mediaPlaylist.parsePlaylist();
                if (type == Type.PLAYLIST_MEDIA) {
                    // Video segments are not stored during preparation (only non-video tracks
                    // are), so the chosen bitrate's segment list is inserted here before the map
                    // is built.
                    mediaPlaylist.modifyMediaPlaylist(mediaFolderName);
                    mDownloadDBHandler.insertSegmentsInfoOfMedia(mCurDownload.mAsset.mIDInDBTable,
                            mediaFolderName, mediaPlaylist.getTrackSegments());
                } else {
                    NMPLog.w(TAG, "video playlist not valid");
                }
                // Reads back the rows for every track of the chosen bitrate, including the video
                // rows just inserted.
                prepareSegmentMap(mDownloadRootFolderPath, mediaPlaylists);
                curDownloadSegment = mSegmentsMap.get(mCurTrackIndex)[mCurSegmentIndex];
                NMPLog.d(TAG, "curSeg: " + curDownloadSegment);
                break;
            }
            case PLAYLIST_MEDIA: {
                //can not miss of select media
                curDownloadSegment = generateDirectSegmentMap(mainPlaylist);
                break;
            }
            default: {
                NMPLog.e(TAG, "Error Main Playlist type, wild happen...");
                mDownloadState = DOWNLOAD_IDLE;
                return false;
            }
        }

        mCurDownload.mState = DownloadState.STATE_RUNNING;

        mCurMillSecond = System.currentTimeMillis();// get system time in millisecond
        mCurDownload.mStartTime = (int) (mCurMillSecond / 1000);
        NMPLog.d(TAG, "mStartTime " + mCurDownload.mStartTime);

        // Starts as the whole duration. handleSegmentDownloaded subtracts each finished index.
        mRemainDuration = mCurDownload.mAsset.mDuration;

        boolean ret = curDownloadSegment.mIsByterange
                ? mSegmentDownloader.start(
                curDownloadSegment.mAbsoluteURI,
                mOnSegmentDownloadedListener,
                mCurDownload,
                curDownloadSegment.mOffset,
                curDownloadSegment.mLength)
                : mSegmentDownloader.start(
                curDownloadSegment.mAbsoluteURI,
                mOnSegmentDownloadedListener,
                mCurDownload);

        NMPLog.d(TAG, "Leave with ret " + ret);

        return ret;
    }

    /**
     * Sets mCurSegmentIndex to the pieces already stored, so handleMp4Downloaded's completion
     * check counts on from there.
     */
    private boolean resumeMp4() {

        mCurDownload.mState = DownloadState.STATE_RUNNING;

        mCurMillSecond = System.currentTimeMillis();
        mRemainDuration = mCurDownload.mAsset.mDuration;
        mCurSegmentSize = 0;
        mCurSegmentIndex = mCurDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded;

        /*
              Correct offset and (offset + length) values according to stored data size for segment
              Not completely robust to modifications on stored data but good enough
        */
        return mSegmentDownloader.start(mCurDownload.mURI,
                mOnSegmentDownloadedListener,
                mCurDownload,
                mCurDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded * (long) MP4_SEGMENT_SIZE, //FIXME Should store offset in DB at end of each part handled
                getMp4DownloadLength(mCurDownload));
    }

    /**
     * Restores the position of a paused or failed download from the DB counters. The selected
     * bitrate comes from the mSelected flag, not from the caller.
     */
    private boolean resume() {
        Segment curDownloadSegment;

        NMPLog.d(TAG, "Enter");

        if (mCurDownload.mIsmp4) { //Mp4
            NMPLog.d(TAG, "Leave with start mp4");
            return resumeMp4();
        }
        NMPLog.i(TAG, "mCurDownload.mURI = " + mCurDownload.mURI);
        NMPLog.i(TAG, "mCurDownload.mLocalURI  = " + mCurDownload.mLocalURI);
        Playlist mainPlaylist = new Playlist(mCurDownload.mURI,
                mCurDownload.mLocalURI.substring("file:/".length()));
        Type type = mainPlaylist.parsePlaylist();
        // Track 0 is the starting point, and the code below moves it forward past tracks that are
        // too short.
        mCurTrackIndex = 0;

        switch (type) {
            case PLAYLIST_MASTER: {
                // check if we get a valid media
                int bitrate = getSelectMediaBitrate();
                if (bitrate == -1) {
                    mDownloadState = DOWNLOAD_IDLE;
                    NMPLog.e(TAG, "Error xBitrate is not exist");
                    return false;
                }
                NMPLog.i(TAG, "Download has master playlist");
                ArrayList<Playlist.MediaTrack> mediaPlaylists = mainPlaylist.getStreamInfs(bitrate);

                NMPLog.d(TAG, "mediaPlaylists size: " + mediaPlaylists.size());
                String mDownloadRootFolderPath = mFileSystemStorage.getStorageRoot() + "/"
                        + mCurDownload.mUUID;

                prepareSegmentMap(mDownloadRootFolderPath, mediaPlaylists);
                // Resumes at the number of finished indexes and skips tracks with no segment
                // there. For example, lengths [10, 12] and index 10 give track 1.
                mCurSegmentIndex = mCurDownload.mAsset.mMediasInfo[mSelectedBitrateIndex].mNumberOfSegmentsDownloaded;
                while (mSegmentsMap.get(mCurTrackIndex).length <= mCurSegmentIndex) {
                    mCurTrackIndex++;
                }
                curDownloadSegment = mSegmentsMap.get(mCurTrackIndex)[mCurSegmentIndex];
                NMPLog.d(TAG, "curSeg: " + curDownloadSegment);
                break;
            }
            case PLAYLIST_MEDIA: {
                //media playlist without variant, can not miss of select media
                mCurSegmentIndex = mCurDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded;
                curDownloadSegment = generateDirectSegmentMap(mainPlaylist);

                break;
            }
            default: {
                NMPLog.e(TAG, "Error Main Playlist type, wild happen...");
                mDownloadState = DOWNLOAD_IDLE;
                return false;
            }
        }

        mCurMillSecond = System.currentTimeMillis();
        mRemainDuration = mCurDownload.mAsset.mDuration;
        mCurSegmentSize = 0;

        // Removes the durations of the finished segments of the current track. For example,
        // duration 60 with 10-unit segments and index 2 leaves 40.
        for (int index = 0; index < mCurSegmentIndex; index++) {
            mRemainDuration -= mSegmentsMap.get(mCurTrackIndex)[index].mDuration;
        }

        mCurDownload.mState = DownloadState.STATE_RUNNING;

        boolean ret = curDownloadSegment.mIsByterange
                ? mSegmentDownloader.start(
                curDownloadSegment.mAbsoluteURI,
                mOnSegmentDownloadedListener,
                mCurDownload,
                curDownloadSegment.mOffset,
                curDownloadSegment.mLength)
                : mSegmentDownloader.start(
                curDownloadSegment.mAbsoluteURI,
                mOnSegmentDownloadedListener,
                mCurDownload);

        NMPLog.d(TAG, "Leave with ret " + ret);

        return ret;
    }

    /**
     * Removes one download's files, seekable-range preference and DB rows, in that order. It runs
     * on the handler thread for MESSAGE_REMOVE.
     */
    private void remove(Download xDownload) {
        NMPLog.d(TAG, "Enter with download uuid " + xDownload.mUUID);

        // Delete files
        String downloadPath = xDownload.mLocalURI.substring(
                "file://".length(), xDownload.mLocalURI.lastIndexOf("/"));

        NMPLog.i(TAG, "This download local file path: " + downloadPath);
        deleteAllFiles(downloadPath);


        // Delete seekablerange
        removeSeekableRange(xDownload.mUUID);

        // remove from DB
        NMPLog.d(TAG, "delete download from DB ");
        mDownloadDBHandler.deleteDownload(xDownload.mUUID);
        // Segment rows are keyed by the asset's DB id, not by UUID.
        mDownloadDBHandler.removeSegmentsInfoOfMedia(xDownload.mAsset.mIDInDBTable);

        NMPLog.d(TAG, "Leave");
    }

    /**
     * Registers a plain MP4 URL as one media split into fixed pieces of 256000 bytes. xSize is the
     * size reported by the prepare response. It inserts the record as prepared and queues ADDED
     * and PREPARED in that order.
     */
    private boolean handleMP4DownloadPrepared(final int xSize, final String xUrl, Download xDownload) {
        boolean result;
        int newState = 0;
        String downloadFolderPath = mFileSystemStorage.getStorageRoot() + "/" + xDownload.mUUID;
        File file = new File(downloadFolderPath);
        boolean ret = file.mkdir();

        NMPLog.d(TAG, "create master folder: " + downloadFolderPath);
        if (!ret) {
            NMPLog.w(TAG, "WARNING, the directory already existed");
        }

        // The local file is <root>/<uuid>/ plus the registered URL's last path part, which is the
        // same name handleMp4Downloaded writes to.
        xDownload.mLocalURI = "file://" + downloadFolderPath +
                xDownload.mURI.substring(xDownload.mURI.lastIndexOf("/"));
        NMPLog.i(TAG, "prepare local index = " + xUrl.lastIndexOf("/") + " URI -->>" + xDownload.mLocalURI);
        // Bitrate 0 and an empty resolution. startDownload must therefore pass 0 to match this
        // entry.
        MediaInfo mediaItem = new MediaInfo(0, "", xUrl);
        mediaItem.mSelected = true;
        mediaItem.mTotalSizeInBytesEstimate = xSize;

        xDownload.mAsset.mMediasInfo = new MediaInfo[1];
        xDownload.mAsset.mMediasInfo[0] = mediaItem;

        xDownload.mAsset.mContentID = "";
        xDownload.mAsset.mPRMSynatx = "";
        // Ceiling of size / piece size. For example, 600000 bytes gives 2, and since 2 × 256000 <
        // 600000 the count becomes 3.
        xDownload.mAsset.mNumbersOfSegments = xSize / MP4_SEGMENT_SIZE;
        if ((xDownload.mAsset.mNumbersOfSegments * MP4_SEGMENT_SIZE) < xSize) {
            // Ceiling division.
            xDownload.mAsset.mNumbersOfSegments++;
        }

        NMPLog.d(TAG, "mNumbersOfSegments =" + xDownload.mAsset.mNumbersOfSegments);

        xDownload.mState = DownloadState.STATE_PREPARED;
        result = mDownloadDBHandler.insertDownload(xDownload);
        NMPLog.d(TAG, "insert download to DB ret = " + result);

        // ADDED is queued before PREPARED, so listeners learn of the download before its state
        // change.
        if (result) {
            Message msg = Message.obtain(mDownloadHandler, MESSAGE_ADDED, xDownload);
            mDownloadHandler.sendMessage(msg);

            newState = MESSAGE_PREPARED;
            Message msg2 = Message.obtain(mDownloadHandler, newState, xDownload);
            mDownloadHandler.sendMessage(msg2);
        }

        return result;
    }

    /**
     * Saves the master response as index.m3u8 in a per-UUID folder and parses it. A master
     * playlist moves on to per-track fetching. A media playlist without variants is completed at
     * once. Anything else fails.
     */
    private boolean handleMasterPlaylistDownloaded(final byte[] xData, final String xUrl,
                                                   Download xDownload) {
        int newState = 0;
        boolean result = false;

        String downloadFolderPath = mFileSystemStorage.getStorageRoot() + "/" + xDownload.mUUID;
        File file = new File(downloadFolderPath);
        boolean ret = file.mkdir();
        NMPLog.d(TAG, "create master folder: " + downloadFolderPath);
        if (!ret) {
            NMPLog.w(TAG, "WARNING, the directory already existed");
        }

        String filePath = downloadFolderPath + "/index.m3u8";

        // A failed write, whether from too little space or an I/O error, is reported as
        // insufficient space.
        ret = storeData2File(filePath, xData, 0);
        if (!ret) {
            xDownload.mReason = DownloadError.ERROR_INSUFFICIENT_SPACE;
            return false;
        }

        xDownload.mLocalURI = "file://" + filePath;

        //Parse main playlist
        Playlist mainPlaylist = new Playlist(xUrl, filePath);
        Type type = mainPlaylist.parsePlaylist();

        // mMediasInfo is rebuilt from the playlist's video variants before the type is known.
        addMediasInfo(xDownload, mainPlaylist.getVideoInfs());

        switch (type) {
            case PLAYLIST_MASTER:
                xDownload.mAsset.mMediaPlaylists = mainPlaylist.getStreamInfs(0);
                xDownload.mAsset.mCurMediaIndex = 0;
                if (xDownload.mAsset.mMediaPlaylists.size() > 0) {
                    //insert to DB here
                    result = mDownloadDBHandler.insertDownload(xDownload);
                    NMPLog.d(TAG, "insert donwload to DB ret =" + result);
                    newState = MESSAGE_PREPARING;
                    NMPLog.i(TAG, "Download has master playlist, "
                        + "downloading media playlist...");
                } else {
                    NMPLog.e(TAG, "Download has master playlist, but no valid stream");
                    xDownload.mReason = DownloadError.ERROR_MISFORMATTED_MANIFEST;
                    // No follow-up message. result stays false, so the listener fails the download
                    // with the reason set here.
                    newState = 0;
                }
                break;
            case PLAYLIST_MEDIA:
                /*
                    This is a playlist without variants.
                    Handling the same way as request of media playlist and storing
                    the data in the same format than the data obtained from the
                    retrieval of a media playlist with variants.
                */
                ArrayList<Playlist.MediaTrack> mediaPlaylists = mainPlaylist.getStreamInfs(0);
                String mediaFolderName = mediaPlaylists.get(0).mType + "_" + mediaPlaylists.get(0).mName;
                // The track's type_name must resolve to a folder inside the download folder,
                // otherwise the manifest is rejected.
                if (!isPathInside(downloadFolderPath, downloadFolderPath + "/" + mediaFolderName)) {
                    NMPLog.e(TAG, "Media folder is outside of the download folder: " + mediaFolderName);
                    xDownload.mReason = DownloadError.ERROR_MISFORMATTED_MANIFEST;
                    newState = 0;
                    result = false;
                    break;
                }

                // modify the media playlist
                mainPlaylist.modifyMediaPlaylist(mediaFolderName);
                NMPLog.d(TAG, "mediaFolderName: " + mediaFolderName);

                xDownload.mAsset.mContentID = mainPlaylist.getContentID();
                xDownload.mAsset.mPRMSynatx = mainPlaylist.getPrmSyntax();
                xDownload.mAsset.mNumbersOfSegments = mainPlaylist.getSegmentsNum();
                xDownload.mAsset.mDuration = mainPlaylist.getMediaDuration();
                xDownload.mState = DownloadState.STATE_PREPARED;

                //Insert xdownload to DB.
                result = mDownloadDBHandler.insertDownload(xDownload);
                NMPLog.d(TAG, "insert download to DB ret = " + result);

                // save segment information
                String mediaFolderPath = downloadFolderPath + "/" + mediaFolderName;
                File mediaFolder = new File(mediaFolderPath);
                mediaFolder.mkdir();

                // The segment list is stored under the same folder name that
                // generateDirectSegmentMap later looks up.
                mDownloadDBHandler.insertSegmentsInfoOfMedia(xDownload.mAsset.mIDInDBTable, mediaFolderName, mainPlaylist.getTrackSegments());

                newState = MESSAGE_PREPARED;
                break;
            case PLAYLIST_INVALID:
                xDownload.mReason = DownloadError.ERROR_MISFORMATTED_MANIFEST;
                NMPLog.e(TAG, "The playlist is invalid");// errorstate
                newState = 0;
                break;
            default:
                // Only MESSAGE_ADDED is sent for this type, with no state message.
                newState = 0;
                result = true;
                break;
        }

        // Send the added message on success, then the new state message if any
        if (result) {
            Message msg = Message.obtain(mDownloadHandler, MESSAGE_ADDED, xDownload);
            mDownloadHandler.sendMessage(msg);
        }
        if (newState != 0) {
            Message msg2 = Message.obtain(mDownloadHandler, newState, xDownload);
            mDownloadHandler.sendMessage(msg2);
        }

        return result;
    }

    /**
     * Saves one media playlist fetched during preparation. For the video track it fills in asset
     * metadata. For other tracks it rewrites the playlist and stores its segments. Then it asks
     * for the next track or finishes preparation.
     */
    private boolean handleMediaPlaylistDownloaded(final byte[] xData,
                                                  final String xUrl,
                                                  Download xDownload) {
        //Directory has already been created in previous step.

        String downloadFolderPath = mFileSystemStorage.getStorageRoot() + "/" + xDownload.mUUID;
        File file = new File(downloadFolderPath);
        if (!file.isDirectory()) {
            // file exist, but it is not a directory. It should be impossible..
            NMPLog.w(TAG, "WARNING, " + downloadFolderPath + " is not a directory");
            file.mkdir();
        }

        ArrayList<Playlist.MediaTrack> mediaPlaylists = xDownload.mAsset.mMediaPlaylists;
        int curMediaIndex = xDownload.mAsset.mCurMediaIndex;

        // download media playlist
        String mediaFolderName = mediaPlaylists.get(curMediaIndex).mType + "_" + mediaPlaylists.get(curMediaIndex).mName;
        NMPLog.d(TAG, "mediaFolderName: " + mediaFolderName);

        String mediaFolderPath = downloadFolderPath + "/" + mediaFolderName;
        // The playlist file sits beside its folder, as <root>/<uuid>/<type>_<name>.m3u8. Both
        // paths must resolve inside the download folder.
        String mediaFilePath = mediaFolderPath + ".m3u8";
        if (!isPathInside(downloadFolderPath, mediaFolderPath)
                || !isPathInside(downloadFolderPath, mediaFilePath)) {
            NMPLog.e(TAG, "Media playlist path is outside of the download folder: " + mediaFilePath);
            xDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
            return false;
        }
        NMPLog.d(TAG , "create media playlist file: " + mediaFilePath);
        boolean ret = storeData2File(mediaFilePath, xData, 0);
        if (!ret) {
            xDownload.mReason = DownloadError.ERROR_INSUFFICIENT_SPACE;
            return false;
        }

        //Parse media playlist
        if (mediaPlaylists.get(curMediaIndex).mType.equals("VIDEO")) {
            //We store all media info on master.
            String mediaUrl = mediaPlaylists.get(curMediaIndex).mAbsoluteURI;
            // After a redirect, the matching mMediasInfo entry is changed to the final URL.
            if (!mediaUrl.equals(xUrl)) {// handle the case where for example redirected
                NMPLog.w(TAG, "WARNING, redirect media playlist, so update master playlist");
                updateMediasInfo(xDownload, mediaUrl, xUrl);
            }

            //Only do if numberOfSegments is not currently set
            if (xDownload.mAsset.mNumbersOfSegments == 0) {
                Playlist mediaPlaylist = new Playlist(xUrl, mediaFilePath);
                Type type = mediaPlaylist.parsePlaylist();

                // Live playlists are rejected before the type check.
                if (mediaPlaylist.isLive()) {
                    NMPLog.e(TAG, "The content is live, download is not supported");
                    xDownload.mReason = DownloadError.ERROR_LIVE_CONTENT_NOT_SUPPORTED;// errorstate
                    return false;
                }

                if (type != Type.PLAYLIST_MEDIA) {
                    NMPLog.e(TAG, "The playlist is invalid, please check... ");
                    xDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;// errorstate
                    return false;
                }
                xDownload.mAsset.mContentID = mediaPlaylist.getContentID();
                xDownload.mAsset.mPRMSynatx = mediaPlaylist.getPrmSyntax();
                xDownload.mAsset.mNumbersOfSegments = mediaPlaylist.getSegmentsNum();
                xDownload.mAsset.mDuration = mediaPlaylist.getMediaDuration();
            }
        } else {
            // Non-video tracks are parsed, rewritten for their local folder, and their segments
            // stored under the track's folder name.
            Playlist mediaPlaylist = new Playlist(xUrl, mediaFilePath);
            if (mediaPlaylist.parsePlaylist() != Type.PLAYLIST_MEDIA) {
                xDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;// errorstate
                return false;
            }

            // modify the media playlist
            mediaPlaylist.modifyMediaPlaylist(mediaFolderName);
            // save segment information
            mDownloadDBHandler.insertSegmentsInfoOfMedia(xDownload.mAsset.mIDInDBTable, mediaFolderName, mediaPlaylist.getTrackSegments());
        }

        boolean ret2 = true;
        int newState = MESSAGE_PREPARING;
        // Advances to the next track. For example, with 3 tracks, indexes 0 and 1 post
        // MESSAGE_PREPARING, and after track 2 the index equals 3, so the download is prepared and
        // the index is reset to 0.
        curMediaIndex++;

        if (curMediaIndex == mediaPlaylists.size()) { // all media parsed (finish)
            NMPLog.d(TAG, "download media playlist finish, prepared");
            // Fills in each variant's size estimate now that the duration is known.
            updateMediasInfo(xDownload);
            xDownload.mState = DownloadState.STATE_PREPARED;

            //Update xdownload in DB here
            ret2 = mDownloadDBHandler.updatePreparingDownload(xDownload);
            NMPLog.i(TAG, "update download to DB ret =" + ret2);
            newState = MESSAGE_PREPARED;

            // init mCurMediaIndex as 0
            curMediaIndex = 0;
        }
        xDownload.mAsset.mCurMediaIndex = curMediaIndex;
        Message msg = Message.obtain(mDownloadHandler, newState, xDownload);
        mDownloadHandler.sendMessage(msg);

        return ret2;
    }

    /**
     * Writes one MP4 piece at its byte offset, updates counters and time estimates, then posts
     * progress, success, pause or remove. A false return leaves mReason set for the segment
     * listener.
     */
    private boolean handleMp4Downloaded(final byte[] xData, final String xUrl, Download xDownload) {
        Boolean stored;
        int newState;
        String rootDownloadFolderPath = mFileSystemStorage.getStorageRoot() + "/" + xDownload.mUUID + "/";
        File rootFile = new File(rootDownloadFolderPath);

        if (!rootFile.isDirectory()) {
            // file exist, but it is not a directory. It should be impossible..
            NMPLog.w(TAG, "WARNING, " + rootDownloadFolderPath + " is not a directory");
            rootFile.mkdir();
        }

        // The file name is the last path part of mURI, the same name handleMP4DownloadPrepared put
        // into mLocalURI.
        if (xDownload.mLocalURI.lastIndexOf("/") != -1) {
            String mediaFilePath = rootDownloadFolderPath + xDownload.mURI.substring(xDownload.mURI.lastIndexOf("/") + 1);
            // Written at pieces done × 256000. For example, after 2 pieces the write starts at
            // byte 512000.
            stored = storeData2File(mediaFilePath, xData, (xDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded * (long) MP4_SEGMENT_SIZE)); //FIXME Should store offset in DB at end of each part handled
            if (!stored) {
                xDownload.mState = DownloadState.STATE_FAILED;
                xDownload.mReason = DownloadError.ERROR_INSUFFICIENT_SPACE;
                return false;
            }
            else {
                NMPLog.i(TAG, "storeData2File done");
            }
        } else {
            NMPLog.e(TAG, "xUrl is invalid, please check... ");
            xDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;// errorstate
            return false;
        }

        mCurSegmentSize += xData.length;
        xDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded++;
        xDownload.mAsset.mMediasInfo[0].mTotalSizeInBytesDownloaded += xData.length;

        long newMillSecond = System.currentTimeMillis();
        int timeUsed = (int) (newMillSecond - mCurMillSecond);
        // Bits per ms times 1000 gives bps, with the division truncating first. For example,
        // 256000 bytes in 2000 ms gives 2048000 / 2000 = 1024, which becomes 1024000 bps.
        xDownload.mBitrateEstimate = ((8 * mCurSegmentSize) / timeUsed) * 1000;

        xDownload.mTimeElapsed += timeUsed;
        if (xDownload.mBitrateEstimate > 0) {
            // Remaining bytes divided by bytes per second. For example, (6000000 - 512000) /
            // 128000 = 42 s, which is stored as 42000 ms.
            int remainDuration = (int) ((xDownload.mAsset.mMediasInfo[0].mTotalSizeInBytesEstimate -
                    xDownload.mAsset.mMediasInfo[0].mTotalSizeInBytesDownloaded)/(xDownload.mBitrateEstimate/8));
            NMPLog.i(TAG, "remain -->> " + remainDuration + " s");
            xDownload.mTimeRemaining = remainDuration*1000;
        }
        NMPLog.d(TAG, "xData.length " + xData.length);
        NMPLog.d(TAG, "mCurSegmentIndex " + mCurSegmentIndex);
        NMPLog.d(TAG, "timeUsed " + timeUsed);
        NMPLog.d(TAG, "cur.bitrateEstimate " + xDownload.mBitrateEstimate);
        NMPLog.d(TAG, "cur.timeElapsed " + xDownload.mTimeElapsed);
        NMPLog.d(TAG, "cur.timeRemaining " + xDownload.mTimeRemaining);

        mCurMillSecond = newMillSecond;
        mCurSegmentSize = 0;

        updateSeekableRange(xDownload.mUUID, xDownload.mAsset.mDuration - mRemainDuration);

        mCurSegmentIndex++;

        // Done when the local piece counter reaches the piece count computed at prepare time.
        if (mCurSegmentIndex == xDownload.mAsset.mNumbersOfSegments) {
            /**
             * Success, download all mp4 done.
             */
            mSegmentsKeylist.clear();
            mSegmentsMap.clear();
            mSelectedBitrateIndex = 0;
            mCurTrackIndex = 0;
            mCurSegmentIndex = 0;

            xDownload.mState = DownloadState.STATE_SUCCESSFUL;
            mDownloadDBHandler.removeSegmentsInfoOfMedia(mCurDownload.mAsset.mIDInDBTable);
            newState = MESSAGE_SUCCESS;
        } else {
            newState = MESSAGE_UP_PROGRESS;
        }
        //Update xdownload in DB here
        mDownloadDBHandler.updateProgressingDownload(xDownload);

        // We need to check if in the mean time a pause or remove has been requested
        switch (mDownloadState) {
            case DOWNLOAD_PAUSING:
                if (newState != MESSAGE_SUCCESS) {
                    mCurDownload.mState = DownloadState.STATE_PAUSED;
                    mDownloadDBHandler.updateProgressingDownload(mCurDownload);
                }
                newState = MESSAGE_PAUSE;
                break;
            case DOWNLOAD_REMOVING:
                mDownloadState = DOWNLOAD_IDLE;
                newState = MESSAGE_REMOVE;
                break;
        }
        Message msg = Message.obtain(mDownloadHandler, newState, xDownload);
        mDownloadHandler.sendMessage(msg);
        return true;
    }
    /**
     * Store a downloaded segment on storage. Updates the internal state as well.
     * Returns false if not enough space.
     */
    private boolean handleSegmentDownloaded(
            final byte[] xData,
            final String xUrl,
            Download xDownload) {
        // Stores one HLS segment of the current track, then moves to the next track at the same
        // index or to the next index. It updates counters and estimates once per finished index,
        // and posts the matching message. A false return leaves mReason set.
        int newState;
        boolean stored;
        String rootDownloadFolderPath =  mFileSystemStorage.getStorageRoot() + "/" + xDownload.mUUID + "/";

        // The folder is the current track's type_name under the download root. It must resolve
        // inside that root.
        String segmentdownloadFolderPath = rootDownloadFolderPath +
                mSegmentsKeylist.get(mCurTrackIndex) ;
        if (!isPathInside(rootDownloadFolderPath, segmentdownloadFolderPath)) {
            NMPLog.e(TAG, "Segment folder is outside of the download folder: " + segmentdownloadFolderPath);
            xDownload.mState = DownloadState.STATE_FAILED;
            xDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;// errorstate
            return false;
        }
        File file = new File(segmentdownloadFolderPath);
        Segment curDownloadSegment = mSegmentsMap.get(mCurTrackIndex)[mCurSegmentIndex];
        if (!file.isDirectory()) {
            // file exist, but it is not a directory. It should be impossible..
            NMPLog.w(TAG, "WARNING, " + segmentdownloadFolderPath + " is not a directory");
            file.mkdir();
        }

        if(curDownloadSegment.mAbsoluteURI.lastIndexOf("/") != -1){
            // The segment's file name from the playlist must also resolve inside the root. The
            // file is overwritten from offset 0.
            String currentSegmentPath = segmentdownloadFolderPath + "/" + curDownloadSegment.mFileName;
            if (!isPathInside(rootDownloadFolderPath, currentSegmentPath)) {
                NMPLog.e(TAG, "Segment file is outside of the download folder: " + currentSegmentPath);
                xDownload.mState = DownloadState.STATE_FAILED;
                xDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;// errorstate
                return false;
            }
            NMPLog.d(TAG , "create media segment file: " + currentSegmentPath);

            stored = storeData2File(currentSegmentPath, xData, 0);
            if (!stored) {
                xDownload.mState = DownloadState.STATE_FAILED;
                xDownload.mReason = DownloadError.ERROR_INSUFFICIENT_SPACE;// errorstate
                return false;
            }else{
                NMPLog.i(TAG, "storeData2File done");
            }
        }else{
            NMPLog.e(TAG, "xUrl is invalid, please check... ");
            xDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;// errorstate
            return false;
        }

        // Bytes are summed across all tracks of this index before the estimate is computed.
        mCurSegmentSize += xData.length;

        //Last track's segment downloaded
        // (assume segment ordres in manifest are same order for every bitrate and language)
        int nextTrack = nextTrackWithSegment(mCurTrackIndex + 1);
        // Counters advance only once the last track that has a segment at this index is stored, so
        // mNumberOfSegmentsDownloaded counts finished indexes, not files.
        if (nextTrack == mSegmentsKeylist.size()) {
            xDownload.mAsset.mMediasInfo[mSelectedBitrateIndex].mNumberOfSegmentsDownloaded++;
            xDownload.mAsset.mMediasInfo[mSelectedBitrateIndex].mTotalSizeInBytesDownloaded += xData.length;

            long newMillSecond = System.currentTimeMillis();
            int timeUsed = (int) (newMillSecond - mCurMillSecond);
            // Same bps formula as the MP4 path, applied to all tracks' bytes for this index.
            xDownload.mBitrateEstimate = ((8 * mCurSegmentSize) / timeUsed) * 1000;

            xDownload.mTimeElapsed += timeUsed;
            int remainDuration = mRemainDuration - curDownloadSegment.mDuration;
            // Bitrate × remaining duration, divided by (estimate / 1000), gives ms. For example,
            // 800000 × 40 = 32000000, and 32000000 / 1600 = 20000 ms at a 1600000 bps estimate.
            long remainSize = (long) xDownload.mAsset.mMediasInfo[mSelectedBitrateIndex].mBitrate *
                    remainDuration;

            int bitratePerSecond = xDownload.mBitrateEstimate/1000;
            if(bitratePerSecond != 0) {
                xDownload.mTimeRemaining = (int) (remainSize / bitratePerSecond);
            }

            NMPLog.d(TAG, "xData.length " + xData.length);
            NMPLog.d(TAG, "mCurSegmentSize " + mCurSegmentSize);
            NMPLog.d(TAG, "remainDuration " + remainDuration);
            NMPLog.d(TAG, "remainSize " + remainSize);
            NMPLog.d(TAG, "timeUsed " + timeUsed);
            NMPLog.d(TAG, "cur.bitrateEstimate " + xDownload.mBitrateEstimate);
            NMPLog.d(TAG, "cur.timeElapsed " + xDownload.mTimeElapsed);
            NMPLog.d(TAG, "cur.timeRemaining " + xDownload.mTimeRemaining);

            mCurMillSecond = newMillSecond;
            mRemainDuration = remainDuration;
            mCurSegmentSize = 0;

            // Stores the downloaded duration. For example, total 60 with 40 remaining stores 20.
            updateSeekableRange(xDownload.mUUID, xDownload.mAsset.mDuration - mRemainDuration);
            mCurSegmentIndex++;

            // The download is complete when no track has a segment at the new index.
            if (nextTrackWithSegment(0) == mSegmentsKeylist.size()) {
                /**
                 * Success, download all segments of last track in list done.
                 */
                mSegmentsKeylist.clear();
                mSegmentsMap.clear();
                mSelectedBitrateIndex = 0;
                mCurTrackIndex = 0;
                mCurSegmentIndex = 0;

                xDownload.mState = DownloadState.STATE_SUCCESSFUL;
                mDownloadDBHandler.removeSegmentsInfoOfMedia(mCurDownload.mAsset.mIDInDBTable);
                newState = MESSAGE_SUCCESS;
            } else {
                //current track's segments download finish, but the current segment not (finish)
                mCurTrackIndex = 0;
                // The next index starts at the first track long enough to have it.
                while (mSegmentsMap.get(mCurTrackIndex).length <= mCurSegmentIndex) {
                    mCurTrackIndex++;
                }
                newState = MESSAGE_UP_PROGRESS;
            }
            // Update download in DB
            mDownloadDBHandler.updateProgressingDownload(xDownload);
        } else {
            // Moves to the next track that has a segment at this index and skips shorter tracks.
            mCurTrackIndex = nextTrack;
            newState = MESSAGE_IN_PROGRESS;
        }
        NMPLog.i(TAG, "mCurTrackIndex: " + mCurTrackIndex);
        NMPLog.i(TAG, "mCurSegmentIndex: " + mCurSegmentIndex);

        // We need to check if in the mean time a pause or remove has been requested
        switch (mDownloadState) {
            case DOWNLOAD_PAUSING:
                if (newState != MESSAGE_SUCCESS) {
                    mCurDownload.mState = DownloadState.STATE_PAUSED;
                    mDownloadDBHandler.updateProgressingDownload(mCurDownload);
                }
                newState = MESSAGE_PAUSE;
                break;
            case DOWNLOAD_REMOVING:
                mDownloadState = DOWNLOAD_IDLE;
                newState = MESSAGE_REMOVE;
                break;
        }
        Message msg = Message.obtain(mDownloadHandler, newState, xDownload);
        mDownloadHandler.sendMessage(msg);
        return true;
    }

    /**
     * Returns the first track from xFromTrack on that has a segment at mCurSegmentIndex, or the
     * number of tracks when none has.
     */
    private int nextTrackWithSegment(int xFromTrack) {
        int track = xFromTrack;
        while (track < mSegmentsKeylist.size() && mSegmentsMap.get(track).length <= mCurSegmentIndex) {
            track++;
        }
        return track;
    }

    /**
     * Replaces the whole mMediasInfo array, one entry per variant, with none marked as selected.
     */
    private void addMediasInfo(Download xDownload, ArrayList<Playlist.VideoInf> videoInfs) {
        xDownload.mAsset.mMediasInfo = new MediaInfo[videoInfs.size()];
        for (int i = 0; i < videoInfs.size(); i++) {
            Playlist.VideoInf videoInf = videoInfs.get(i);
            NMPLog.d(TAG, "bitrate: " + videoInf.mBitrate + ", mediaUrl: " + videoInf.mAbsoluteURI);
            xDownload.mAsset.mMediasInfo[i] =
                    new MediaInfo(videoInf.mBitrate, videoInf.mResolution, videoInf.mAbsoluteURI);
        }
    }

    /**
     * Only the first entry whose URI matches is changed.
     */
    private void updateMediasInfo(Download xDownload, String mediaUrlTemp, String xUrl) {
        for (int i = 0; i < xDownload.mAsset.mMediasInfo.length; i++) {
            if (xDownload.mAsset.mMediasInfo[i].mURI.equals(mediaUrlTemp)) {
                xDownload.mAsset.mMediasInfo[i].mURI = xUrl;
                NMPLog.d(TAG, i + " : dstUrl: " + xDownload.mAsset.mMediasInfo[i].mURI);
                break;
            }
        }
    }

    /**
     * Size estimate = (bitrate / 8) × duration, with integer division first. For example, 800000 /
     * 8 × 60 = 6000000 bytes.
     */
    private void updateMediasInfo(Download xDownload) {
        for (int i = 0; i < xDownload.mAsset.mMediasInfo.length; i++) {
            xDownload.mAsset.mMediasInfo[i].mTotalSizeInBytesEstimate =
                    ((long) (xDownload.mAsset.mMediasInfo[i].mBitrate / 8)) * xDownload.mAsset.mDuration;
        }
    }

    private boolean isBitrateValid(Download xDownload, int bitrate) {
        boolean ret = false;
        for (int i = 0; i < xDownload.mAsset.mMediasInfo.length; i++) {
            NMPLog.d(TAG, "mediasInfo.bitrate " + xDownload.mAsset.mMediasInfo[i].mBitrate
                    + "target bitrate " + bitrate);
            if (xDownload.mAsset.mMediasInfo[i].mBitrate == bitrate) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Selects the first entry with this exact bitrate and rewrites the local master playlist for
     * it. Flags set on other entries are left unchanged.
     */
    private boolean selectMediaByBitrate(Playlist playlist, int bitrate) {
        boolean ret = false;
        for (int i = 0; i < mCurDownload.mAsset.mMediasInfo.length; i++) {
            NMPLog.d(TAG, "mediasInfo.bitrate " + mCurDownload.mAsset.mMediasInfo[i].mBitrate
                    + "target bitrate " + bitrate);
            if (mCurDownload.mAsset.mMediasInfo[i].mBitrate == bitrate) {
                mCurDownload.mAsset.mMediasInfo[i].mSelected = true;
                playlist.modifyMasterPlaylist(bitrate);
                mSelectedBitrateIndex = i;
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Also sets mSelectedBitrateIndex, which resume() needs to read the resume position. Returns
     * -1 when nothing is selected.
     */
    private int getSelectMediaBitrate() {
        for (int i = 0; i < mCurDownload.mAsset.mMediasInfo.length; i++) {
            if (mCurDownload.mAsset.mMediasInfo[i].mSelected) {
                mSelectedBitrateIndex = i;
                return mCurDownload.mAsset.mMediasInfo[i].mBitrate;
            }
        }
        return -1;
    }

    /**
     * Stores the downloaded duration under the download's UUID in the "DownloadManagerImp"
     * preferences file. commit writes synchronously and its result is not checked.
     */
    private void updateSeekableRange(String uuid, int downloadedDurationInSeconds) {
        // store to SharedPreferences
        SharedPreferences prefs = mContext.getSharedPreferences(
                "DownloadManagerImp", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(uuid, downloadedDurationInSeconds);
        editor.commit();
    }

    private void removeSeekableRange(String uuid) {
        // remove from SharedPreferences
        SharedPreferences prefs = mContext.getSharedPreferences(
                "DownloadManagerImp", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(uuid);
        editor.commit();
    }

    /**
     * store the data to the local path
     * the xData is binary array
     */
    private boolean storeData2File(String xPath, final byte[] xData, long offset) {
        RandomAccessFile file = null;
        boolean status = false;

        if(mFileSystemStorage.hasFreeSpaceAvailable(xData.length + HIGH_WATERMARK_BUFFER)) {
            try {
                file = new RandomAccessFile(xPath, "rw");
                file.seek(offset); // For resume download case
                file.write(xData);
                status = true;
            } catch (FileNotFoundException e) {
                NMPLog.e(TAG, "FileNotFoundException :" + e.getMessage());
            } catch (IOException e) {
                NMPLog.e(TAG, "IOException :" + e.getMessage());
            } finally {
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                        NMPLog.w(TAG, "Close random access file caused exception, "
                                + e.getMessage());
                    }
                }
            }
        }
        return status;
    }

    /**
     * Deletes recursively, depth first, so directories are empty before they are deleted. Returns
     * true for an existing path even if a delete failed, and false if the path is neither file nor
     * directory.
     */
    private boolean deleteAllFiles(String xPath) {

        File file = new File(xPath);

        if (file.isFile()) {
            boolean ret = file.delete();
            if (!ret) {
                // file could not be deleted
                NMPLog.w(TAG, "File could not be deleted");
            }
            return true;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File temp : files) {
                    deleteAllFiles(temp.getPath());
                }
            }
            boolean ret = file.delete();
            if (!ret) {
                // directory could not be deleted
                NMPLog.w(TAG, "Directory could not be deleted");
            }
            return true;
        }
        return false;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The base plus separator prefix requires a
     * real descendant. For example, base /a/b rejects /a/b itself, /a/bc, and /a/b/../c, which
     * resolves to /a/c. Unresolvable paths count as outside.
     */
    private static boolean isPathInside(String xBaseFolder, String xPath) {
        try {
            String base = new File(xBaseFolder).getCanonicalPath();
            String target = new File(xPath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            NMPLog.w(TAG, "Could not resolve path " + xPath + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns the fixed piece size, so every MP4 request asks for 256000 bytes from its offset.
     */
    private int getMp4DownloadLength(Download xDownload) { //FIXME Should save content length in DB
        int length = MP4_SEGMENT_SIZE;
        return length;
    }


}
