/*
 * Plays media through a native engine while presenting the android MediaPlayer API, so callers use
 * the familiar methods and listener types. Public calls mostly log and forward to private native
 * methods. The engine reports back through postEventFromNative, which queues each event on
 * EventHandler; that handler runs on the looper chosen at construction and dispatches to whichever
 * listeners are registered. A source whose stream type is unknown is typed from its file extension
 * or by an asynchronous query whose reply comes back through the same handler before the native
 * source is set. SRT subtitles added from a URL or from bytes are merged with the native tracks
 * into one public track list, and the static statistics classes pull their numbers from the engine
 * through three inner listeners.
 */
package dorsafen.nmp.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import dorsafen.nmp.sdk.caption.external.Downloader;
import dorsafen.nmp.sdk.caption.external.OnDownLoadCompleteListener;
import dorsafen.nmp.sdk.caption.external.SRTParser;
import dorsafen.nmp.sdk.caption.external.SubtitleController;
import dorsafen.nmp.sdk.drm.OnEncryptedListener;
import dorsafen.nmp.sdk.oc.ControlInfo;
import dorsafen.nmp.sdk.oc.OnUsageRulesListener;
import dorsafen.nmp.sdk.statistics.HTTPProcessing;
import dorsafen.nmp.sdk.statistics.INetworkInnerListener;
import dorsafen.nmp.sdk.statistics.IPlaybackInnerListener;
import dorsafen.nmp.sdk.statistics.IRenderingInnerListener;
import dorsafen.nmp.sdk.statistics.NetworkStatistics;
import dorsafen.nmp.sdk.statistics.PlaybackStatistics;
import dorsafen.nmp.sdk.statistics.RenderingStatistics;
import dorsafen.nmp.sdk.statistics.StatisticHelper;
import dorsafen.nmp.sdk.utils.ContentTypeHelper;
import dorsafen.nmp.sdk.utils.QueryStreamTypeTask;

/**
 * Extends MediaPlayer so it can be handed to code that expects the platform type. Many inherited
 * methods are overridden here so that playback goes to the native engine instead, and release()
 * releases both the superclass and the native player.
 */
public class NMPMediaPlayer extends MediaPlayer
{
    private final static String TAG = "NMPMediaPlayer";

    private Context mContext = null;
    private SurfaceHolder mSurfaceHolder = null;
    private EventHandler mEventHandler = null;
    private PowerManager.WakeLock mWakeLock = null;
    private boolean mScreenOnWhilePlaying;
    private boolean mStayAwake;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * An empty string means the source is not an offline playlist; storeOfflineUUID sets this on
     * every setDataSource, and getSeekableRangeInfo uses it to choose between stored and native
     * seek ranges.
     */
    private String mOfflineUuid = "";
    /** Headers kept for a source whose stream type is being queried asynchronously. */
    private String[] mPendingHeaderKeys = null;
    /**
     * Parallel to mPendingHeaderKeys, index for index; both are read only when the stream-type
     * reply is handled, so a later unknown-type setDataSource overwrites them.
     */
    private String[] mPendingHeaderValues = null;

    public static final int MEDIA_ERROR_UNKNOWN = 1;

    // Custom error code
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
    public static final int MEDIA_ERROR_SERVER_DIED = 100;
    public static final int MEDIA_ERROR_IO = -1004;
    public static final int MEDIA_ERROR_TIMED_OUT = -110;
    public static final int MEDIA_ERROR_MALFORMED = -1007;
    public static final int MEDIA_ERROR_UNSUPPORTED = -1010;

    // Custom error code
    public static final int MEDIA_ERROR_SSL_UNKNOWN = -1301;
    public static final int MEDIA_ERROR_SSL_CONNECT = -1302;
    public static final int MEDIA_ERROR_SSL_CACERT = -1303;
    public static final int MEDIA_ERROR_SSL_CACERT_BADFILE = -1304;

    public static final int MEDIA_ERROR_OPY_LICENSE_INVALID = -1350;
    public static final int MEDIA_ERROR_OPY_LICENSE_EXPIRED = -1351;

    public static final int MEDIA_INFO_UNKNOWN = 1;
    /** The player just pushed the very first video frame for rendering.
     * @see MediaPlayer.OnInfoListener
     */
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_NETWORK_BANDWIDTH = 703;
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;
    public static final int MEDIA_INFO_EXTERNAL_METADATA_UPDATE = 803;
    public static final int MEDIA_INFO_STALLED = 799;
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;

    // Custom code for API
    // Media Metadata update extra
    public static final int MEDIA_INFO_METADATA_EXTRA_TRACKS_CHANGED = 1;
    public static final int MEDIA_INFO_METADATA_EXTRA_CURRENT_DATE = 2;

    // Media status.
    private static final int MEDIA_NOP = 0; // interface test message
    /**
     * The what codes carried by messages that postEventFromNative and this class's own posts put
     * on EventHandler; handleMessage switches on them, and the started, paused, stopped and
     * skipped codes are accepted but ignored.
     */
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_SET_VIDEO_SIZE = 5;
    private static final int MEDIA_STARTED = 6;
    private static final int MEDIA_PAUSED = 7;
    private static final int MEDIA_STOPPED = 8;
    private static final int MEDIA_SKIPPED = 9;
    private static final int MEDIA_TIMED_TEXT = 99;
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_INFO = 200;
    private static final int MEDIA_SUBTITLE_DATA = 201;
    private static final int MEDIA_OUTPUT_ACCESS_STATUS = 202;
    private static final int MEDIA_STATISTIC = 199;
    private static final int MEDIA_SOURCE_METADATA = 310;
    private static final int MEDIA_STREAM_CONTENT_TYPE = 400;

    private static final int MEDIA_ENCRYPTED = 300;

    /* Statistics constants */
    private static final int MEDIA_STATISTIC_GET_URL = 13;
    /**
     * The arg1 values of MEDIA_STATISTIC messages read by handleMediaStatisticMessage. The GET_*
     * codes are also the params the inner statistics listeners pass to _getStatisticString and
     * _getStatisticNumber, and those listeners declare their own copies with the same values.
     */
    private static final int MEDIA_STATISTIC_GET_FINAL_URL = 14;
    private static final int MEDIA_STATISTIC_GET_FINAL_IP = 15;
    private static final int MEDIA_STATISTIC_GET_BYTES_DOWNLOADED = 16;
    private static final int MEDIA_STATISTIC_GET_DOWNLOAD_BITRATE = 17;
    private static final int MEDIA_STATISTIC_GET_DOWNLOAD_BITRATE_AVG = 18;
    private static final int MEDIA_STATISTIC_STREAM_BITRATE_CHANGE = 20;
    private static final int MEDIA_STATISTIC_URL_CHANGE = 12;
    private static final int MEDIA_STATISTIC_ERROR_CHANGED = 34;
    private static final int MEDIA_STATISTIC_AVAILABLE_BITRATES_CHANGE = 10;
    private static final int MEDIA_STATISTIC_SELECTED_BITRATE_CHANGE = 11;
    private static final int MEDIA_STATISTIC_GET_BUFFERED_DURATION = 21;
    private static final int MEDIA_STATISTIC_GET_FRAMES_PER_SECOND = 30;
    private static final int MEDIA_STATISTIC_GET_FRAMES_PER_SECOND_NOMINAL = 31;
    private static final int MEDIA_STATISTIC_GET_FRAME_DROPS = 32;
    private static final int MEDIA_STATISTIC_GET_FRAME_DROPS_PER_SECOND = 33;
    private static final int MEDIA_STATISTIC_HTTP_PROCESSING = 35;
    /* Subtitle constants */
    private static final int MEDIA_METADATA_TIMED_TEXT = 1;
    /**
     * The arg1 values that divide subtitle messages into timed-text cues and ID3 tag data.
     */
    private static final int MEDIA_METADATA_ID3_TAG = 2;
    /**
     * Starts empty, is replaced by copyTrackInfo, is emptied again by reset() and becomes null
     * after release(); getInternalTrackIndex compares against these exact objects.
     */
    private NMPTrackInfo[] mTracks = new NMPTrackInfo[0];
    private SubtitleController mSubtitleController = null;
    /**
     * Replaced in the constructor by the device's audio specifications and passed to the native
     * setup.
     */
    Map<String, String> mAudioDeviceInfo = new HashMap<String, String>();
    private OnTimedTextListener mOnTimedTextListener;
    private OnNMPTimedMetadataAvailableListener mOnTimedMetadataAvailableListener;
    private OnPreparedListener mOnPreparedListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnCompletionListener mOnCompletionListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnEncryptedListener mOnEncryptedListener;
    private NMPVideoView.SourceMetadataListener mOnSourceMetadataListener;
    private OnUsageRulesListener mOnUsageRulesListener;

    private long mNativeContext;

	public interface OnTimedTextListener
	{
		public void onTimedText(MediaPlayer mp, NMPTimedText text);
	}

	public interface OnNMPTimedMetadataAvailableListener
	{
		public void onTimedMetaDataAvailable(MediaPlayer mp, NMPTimedMetaData data);
	}

	/**
	 * Every listener callback runs on this handler's looper thread, whatever thread the native
	 * engine or a download uses to report. Messages are delivered in the order they were sent, and
	 * reset() and release() remove any that are still queued.
	 */
	private class EventHandler extends Handler
	{
		private NMPMediaPlayer mMediaPlayer; // EventHandler won't let NMPMediaPlayer gc

		/**
		 * Holds the player strongly; the native side keeps only the weak reference made in the
		 * constructor.
		 */
		public EventHandler(NMPMediaPlayer mp, Looper looper)
		{
			super(looper);
			this.mMediaPlayer = mp;
		}

		@Override
		public void handleMessage(Message msg)
		{
			NMPLog.d(TAG, "Enter with msg.what: " + msg.what);
			switch (msg.what)
			{
			case MEDIA_NOP:
				break;
			case MEDIA_STARTED:
			case MEDIA_PAUSED:
			case MEDIA_STOPPED:
			case MEDIA_SKIPPED:
				break;
			case MEDIA_PREPARED:
				handleMediaPreparedMessage();
				break;

			case MEDIA_PLAYBACK_COMPLETE:
				handlePlaybackCompleteMessage();
				break;

			case MEDIA_BUFFERING_UPDATE:
				handleBufferingUpdateMessage(msg);
				break;

			case MEDIA_SEEK_COMPLETE:
				handleSeekCompleteMessage();
				break;

			case MEDIA_SET_VIDEO_SIZE:
				handleSetVideoSizeMessage(msg);
				break;
			case MEDIA_ERROR:
				handleMediaErrorMessage(msg);
				break;
			case MEDIA_STATISTIC:
				handleMediaStatisticMessage(msg);
				break;
			case MEDIA_INFO:
				handleMediaInfoMessage(msg);
				break;
			case MEDIA_TIMED_TEXT:
			case MEDIA_SUBTITLE_DATA:
				handleSubtitleMessage(msg);
				break;
			case MEDIA_ENCRYPTED:
				handleMediaEncryptedMessage(msg);
				break;
			case MEDIA_SOURCE_METADATA:

				handleMediaMetadataMessage(msg);
				break;
            case MEDIA_OUTPUT_ACCESS_STATUS:
                handleMediaOutputAccessStatusMessage(msg);
                break;
			case MEDIA_STREAM_CONTENT_TYPE:
				handleStreamContentTypeMessage(msg);
				break;
			default:
				NMPLog.e(TAG, "Unknown message type " + msg.what);
			}
			NMPLog.d(TAG, "Leave");
		}

		private void handleMediaMetadataMessage(Message msg)
		{
			if (mOnSourceMetadataListener != null)
			{
				String metadata = (String) msg.obj;
				mOnSourceMetadataListener.onMetadataChanged(metadata);
			}
		}

		/**
		 * Track info is fetched before onPrepared so a listener that asks for tracks inside the
		 * callback sees the prepared stream's list.
		 */
		private void handleMediaPreparedMessage()
		{
			_getTrackInfo();
			if (mOnPreparedListener != null)
				mOnPreparedListener.onPrepared(mMediaPlayer);
		}

		/**
		 * Timed text from the subtitle controller is reset and the wake lock released, so a
		 * finished stream neither keeps posting cues nor holds the screen.
		 */
		private void handlePlaybackCompleteMessage()
		{
			if (mSubtitleController != null)
				mSubtitleController.reset();
			if (mOnCompletionListener != null)
				mOnCompletionListener.onCompletion(mMediaPlayer);
			stayAwake(false);
		}

		private void handleBufferingUpdateMessage(Message msg)
		{
			if (mOnBufferingUpdateListener != null)
				mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, msg.arg1);
		}

		private void handleSeekCompleteMessage()
		{
			if (mOnSeekCompleteListener != null)
			{
				mOnSeekCompleteListener.onSeekComplete(mMediaPlayer);
			}
			if (isPlaying())
				mSubtitleController.start();
		}

		/**
		 * The size is cached before the listener runs so getVideoWidth and getVideoHeight already
		 * return the new values inside onVideoSizeChanged.
		 */
		private void handleSetVideoSizeMessage(Message msg)
		{
			mVideoWidth = msg.arg1;
			mVideoHeight = msg.arg2;
			if (mOnVideoSizeChangedListener != null)
				mOnVideoSizeChangedListener.onVideoSizeChanged(mMediaPlayer, msg.arg1, msg.arg2);
			PlaybackStatistics.resolutionChanged(msg.arg1, msg.arg2);
		}

		/**
		 * As with the platform player, onCompletion is also called when no error listener is set
		 * or the listener returns false; in both cases the wake lock is released.
		 */
		private void handleMediaErrorMessage(Message msg)
		{
			NMPLog.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
			boolean error_was_handled = false;
			if (mOnErrorListener != null)
			{
				error_was_handled = mOnErrorListener.onError(mMediaPlayer, msg.arg1, msg.arg2);
			}
			if (mOnCompletionListener != null && !error_was_handled)
			{
				mOnCompletionListener.onCompletion(mMediaPlayer);
			}
			stayAwake(false);
		}

		/**
		 * Each case reads its payload from a different field: arg2 holds the bitrate, while obj
		 * holds an HTTPProcessing record, an int array of bitrates or a URL. Codes not listed are
		 * ignored.
		 */
		private void handleMediaStatisticMessage(Message msg)
		{
			NMPLog.d(TAG, "Statistics (" + msg.arg1 + ")");
			switch (msg.arg1)
			{
			case MEDIA_STATISTIC_HTTP_PROCESSING:
			    NMPLog.d(TAG, "MEDIA_STATISTIC_HTTP_PROCESSING ");
				NetworkStatistics.httpProcessingEnded((HTTPProcessing) msg.obj);
				break;
			case MEDIA_STATISTIC_ERROR_CHANGED:
                NMPLog.d(TAG, "MEDIA_STATISTIC_ERROR_CHANGED ");
				NetworkStatistics.errorChanged();
				break;
			case MEDIA_STATISTIC_AVAILABLE_BITRATES_CHANGE:
                int[] bitrates = (int[]) msg.obj;
                NMPLog.d(TAG, "bitrates number: " + bitrates.length);
                for(int bitrate: bitrates){
                    NMPLog.w(TAG, "bitrate: " + bitrate );
                }
				NetworkStatistics.availableBitratesChanged(bitrates);
				break;
			case MEDIA_STATISTIC_SELECTED_BITRATE_CHANGE:
                NMPLog.d(TAG, "bitrate " + msg.arg2);
				NetworkStatistics.selectedBitrateChanged(msg.arg2);
				break;
			case MEDIA_STATISTIC_URL_CHANGE:
                NMPLog.d(TAG, msg.obj.toString());
				NetworkStatistics.urlChanged(msg.obj.toString());
				break;
			case MEDIA_STATISTIC_STREAM_BITRATE_CHANGE:
				PlaybackStatistics.streamBitrateChanged(msg.arg2);
				break;
			default:
				break;
			}
		}

		/**
		 * A metadata update whose extra marks changed tracks refreshes the track list before
		 * onInfo runs, so the listener reads current tracks; the subtitle paths post this same
		 * pair to announce new external tracks.
		 */
		private void handleMediaInfoMessage(Message msg)
		{
			NMPLog.i(TAG, "Info (" + msg.arg1 + "," + msg.arg2 + ")");
			if (msg.arg1 == MEDIA_INFO_METADATA_UPDATE && msg.arg2 == MEDIA_INFO_METADATA_EXTRA_TRACKS_CHANGED)
			{
				_getTrackInfo(); // Re-get track information updated by media player
			}
			if (mOnInfoListener != null)
				mOnInfoListener.onInfo(mMediaPlayer, msg.arg1, msg.arg2);
		}

		/**
		 * Receives native timed text as well as cues that the subtitle controller posts through
		 * mMediaPlayerBridge, so both kinds arrive at the same onTimedText listener. For ID3 data
		 * arg2 holds the timestamp in milliseconds, which is widened to long for NMPTimedMetaData;
		 * other arg1 values are ignored.
		 */
		private void handleSubtitleMessage(Message msg)
		{
			switch (msg.arg1)
			{
			case MEDIA_METADATA_TIMED_TEXT:
				if (mOnTimedTextListener != null)
					mOnTimedTextListener.onTimedText(mMediaPlayer, (NMPTimedText) msg.obj);
				break;
			case MEDIA_METADATA_ID3_TAG:
				byte[] data = (byte[]) msg.obj;
				long ms = msg.arg2;
				NMPLog.i(TAG, "MEDIA_METADATA_ID3_TAG size " + data.length);
				NMPTimedMetaData tm = new NMPTimedMetaData(data, ms);
				if (mOnTimedMetadataAvailableListener != null)
					mOnTimedMetadataAvailableListener.onTimedMetaDataAvailable(mMediaPlayer, tm);
				break;
			}
		}

		private void handleMediaEncryptedMessage(Message msg)
		{
			if (mOnEncryptedListener != null)
				mOnEncryptedListener.onEncrypted((ArrayList) msg.obj);
		}

        private void handleMediaOutputAccessStatusMessage(Message msg)
        {
            NMPLog.d(TAG, "MEDIA_OUTPUT_ACCESS_STATUS: ");
            ControlInfo controlInfo = (ControlInfo) msg.obj;
            if(mOnUsageRulesListener != null){
                mOnUsageRulesListener.onNativeOutputControlAccessStatusChanged(controlInfo);
            }
        }

		/**
		 * Runs after requestContentTypeAndSetDataSourceAsync, on the handler thread, so the native
		 * source is set later than the setDataSource call that started the query returned.
		 */
		private void handleStreamContentTypeMessage(Message msg)
		{
		    NMPLog.i(TAG,"MEDIA_STREAM_CONTENT_TYPE");
            QueryStreamTypeTask.StreamTypeData streamTypeData = (QueryStreamTypeTask.StreamTypeData)msg.obj;
            int streamType = streamTypeData.getStreamType();
            // An unknown type means the query could not determine it, and no source is set. Because
            // reset() clears pending messages, a reply queued before a reset is dropped.
            if (streamType  != ContentTypeHelper.STREAM_TYPE_UNKNOWN)
            {
                // The headers come from the fields saved when the query began, not from the reply,
                // so they belong to the last unknown-type source that was requested.
                _setDataSource(streamTypeData.getPath(), streamType, mPendingHeaderKeys, mPendingHeaderValues);
            }
		}
	}

	/**
	 * The handler's looper decides which thread every listener runs on: the constructing thread
	 * when it has a looper, otherwise the main thread.
	 */
	public NMPMediaPlayer(Context context)
	{
		NMPLog.i(TAG, "Enter");
		mContext = context;

		// use the main looper when this thread has none or is a zutubi thread
		Looper looper = Looper.myLooper();
		if (looper == null || looper.getThread().getName().contains("zutubi"))
		{
			looper = Looper.getMainLooper();
		}

		if (looper != null)
		{
			mEventHandler = new EventHandler(this, looper);
		}

		// Audio specifications are gathered before native setup because they are passed to it; the
		// subtitle controller is built only after setup, and it reads playback position back
		// through the bridge.
		mAudioDeviceInfo = NMPAudioSpecifications.getAudioInfo(mContext);

		/*
		 * Native setup requires a weak reference to our object. It's easier to
		 * create it here than in C++.
		 */
		_nativeSetup(new WeakReference<NMPMediaPlayer>(this), mAudioDeviceInfo);
		mSubtitleController = new SubtitleController(mMediaPlayerBridge);

		// These are static registrations, so the statistics classes query the player constructed
		// most recently, and release() on any player sets all three back to null.
		NetworkStatistics.setINetworkInnerListener(mNetworkInnerListener);
		PlaybackStatistics.setPlaybackInnerListener(mPlaybackInnerListener);
		RenderingStatistics.setRenderingInnerListener(mRenderingInnerListener);
		NMPLog.i(TAG, "Leave");
	}

	/**
	 * Remembering the holder lets updateSurfaceScreenOn toggle keep-screen-on later. A null
	 * holder, or one with no surface yet, detaches video output in the engine instead of failing.
	 */
	public void setDisplay(SurfaceHolder sh)
	{
	    NMPLog.i(TAG, "Enter with SurfaceHolder " + sh);
		mSurfaceHolder = sh;
		Surface surface;
		if (sh != null)
		{
			surface = sh.getSurface();
		}
		else
		{
			surface = null;
		}

		if (surface != null)
        {
		    NMPLog.i(TAG, "Set display with valid surface.");
			_setVideoSurface(surface);
			updateSurfaceScreenOn();
        }
		else
		{
            NMPLog.i(TAG, "Reset surface.");
		    _resetVideoSurface();
		}

		 NMPLog.i(TAG, "Leave");
	}

    /**
     * Clearing mSurfaceHolder means setScreenOnWhilePlaying has no effect with a bare Surface,
     * since keep-screen-on is set only through a holder.
     */
    public void setSurface(Surface surface)
    {
        NMPLog.i(TAG, "Enter with surface " + surface);
        mSurfaceHolder = null;
        if(surface!=null)
        {
            _setVideoSurface(surface);
            updateSurfaceScreenOn();
        }
        else
        {
            _resetVideoSurface();
        }
        NMPLog.i(TAG, "Leave");
    }

    public void setVideoScalingMode(int mode)
    {
        if (!isVideoScalingModeSupported(mode))
        {
            NMPLog.e(TAG, "Scaling mode " + mode + " is not supported");
            return;
        }
    }

    private boolean isVideoScalingModeSupported(int mode)
    {
        NMPLog.d(TAG, "User try to use scaling mode: " + mode);
        return false;
    }

    @Override
    public void addTimedTextSource(String path, String mimeType){}

    @Override
    public void addTimedTextSource(Context context, Uri uri, String mimeType){}

    @Override
    public void addTimedTextSource(FileDescriptor fd, String mimeType){}

    @Override
    public void addTimedTextSource(FileDescriptor fd, long offset, long length, String mime){}

    public static NMPMediaPlayer create(Context context, Uri uri)
	{
		return create(context, uri, null);
	}

	/**
	 * prepare() is synchronous, so on success the returned player is prepared. On any caught
	 * exception the partly built player is released and null is returned; other exceptions
	 * propagate.
	 */
	public static NMPMediaPlayer create(Context context, Uri uri, SurfaceHolder surfaceHolder)
	{
		NMPLog.i(TAG, "Enter");
		NMPMediaPlayer mp = null;
		try
		{
			mp = new NMPMediaPlayer(context);

			if (surfaceHolder != null)
			{
				mp.setDisplay(surfaceHolder);
			}
			mp.setDataSource(context, uri);
			mp.prepare();
			NMPLog.i(TAG, "Leave");
			return mp;

		}
		catch (IllegalArgumentException e)
		{
			NMPLog.e(TAG, "IllegalArgumentException: " + e.getMessage());
		}
		catch (SecurityException e)
		{
			NMPLog.e(TAG, "SecurityException: " + e.getMessage());
		}
		catch (IllegalStateException e)
		{
			NMPLog.e(TAG, "IllegalStateException: " + e.getMessage());
		}
		catch (IOException e)
		{
			NMPLog.e(TAG, "IOException: " + e.getMessage());
		}

		if (mp != null)
		{
			mp.release();
		}
		NMPLog.e(TAG, "Leave with null");
		return null;
	}

    @Override
    public void setAudioSessionId(int sessionId)
    {

    }

    @Override
    public int getAudioSessionId()
    {
        return 0;
    }

	@Override
    public void setDataSource(Context context, Uri uri) throws IOException
	{
		setDataSource(context, uri, null);
	}

    /**
     * The Uri is turned into its string form and goes down the same path as string sources; the
     * Context is not used.
     */
    @Override
	public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException
	{
		NMPLog.i(TAG, "Enter with URI: " + uri);
		setDataSource(uri.toString(), headers);
		NMPLog.i(TAG, "Leave");
	}

	public void setDataSource(Context context, Uri uri, Map<String, String> headers, int streamType) throws IOException
	{
		NMPLog.i(TAG, "Enter with URI: " + uri);
		setDataSource(uri.toString(), headers, streamType);
		NMPLog.i(TAG, "Leave");
	}

	@Override
	public void setDataSource(FileDescriptor fd) {
	    // no-op
	}

	@Override
	public void setDataSource(FileDescriptor fd, long offset, long length) {
	    // no-op
	}

	@Override
    public void setDataSource(String path)
	{
		setDataSource(path, null, null, ContentTypeHelper.STREAM_TYPE_UNKNOWN);
	}

	@Override
    public void setDataSource(String path, Map<String, String> headers)
	{
		setDataSource(path, headers, ContentTypeHelper.STREAM_TYPE_UNKNOWN);
	}

	/**
	 * A null header map becomes two null arrays, which the native call receives as they are.
	 */
	public void setDataSource(String path, Map<String, String> headers, int streamType)
	{
        Object[] arrayHeaders = convertHeaderMapToArrays(headers);
        setDataSource(path, (String[])arrayHeaders[0], (String[])arrayHeaders[1], streamType);
	}

    /**
     * Validation comes first, so an empty path reaches no statistics or offline state. The HTTP
     * error statistic is then cleared and the offline id recomputed before the source is chosen.
     */
    private void setDataSource(String path, String[] keys, String[] values, int streamType)
    {
        NMPLog.i(TAG, "path: " + path);

        if (!isPathValid(path))
        {
            return;
        }

        NetworkStatistics.resetHttpError();
        storeOfflineUUID(path);

        // An unknown stream type is then taken from the file extension, or fetched
        // asynchronously.
        if (streamType == ContentTypeHelper.STREAM_TYPE_UNKNOWN)
        {
            setDataSourceNoContentType(path, keys, values);
        }
        else
        {
            _setDataSource(path, streamType, keys, values);
        }
    }

    /**
     * A null path throws IllegalArgumentException. An empty path is reported synchronously on the
     * caller's thread to the error listener, with MEDIA_ERROR_UNKNOWN as what and MEDIA_ERROR_IO
     * as extra, and is then skipped without touching the native player.
     */
    private boolean isPathValid(String path)
    {
        if (path == null)
        {
            throw new IllegalArgumentException();
        }

        if (path.isEmpty())
        {
            NMPLog.w(TAG, "The Path is empty");
            if (mOnErrorListener != null)
            {
                mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
            }
            return false;
        }
        return true;
    }

    /**
     * Keys and values are filled in a single pass over entrySet, so index i of each array belongs
     * to the same header. The result is a two-element array of keys then values, and a null map
     * yields two null entries.
     */
    private Object[] convertHeaderMapToArrays(Map<String, String> headers)
    {
        String[] keys = null;
        String[] values = null;
        if (headers != null)
        {
            keys = new String[headers.size()];
            values = new String[headers.size()];
            int i = 0;
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                keys[i] = entry.getKey();
                values[i] = entry.getValue();
                i++;
            }
        }
        return new Object[] {keys, values};
    }

    private void storeOfflineUUID(String path)
    {
        //Start to handle offline
        mOfflineUuid = "";
        if(path.startsWith("file://") && (path.endsWith("m3u8") || path.endsWith("m3u"))){
            int pos = path.lastIndexOf('/');
            if(pos > 42){
                mOfflineUuid = path.substring(pos - 36, pos);
                NMPLog.i(TAG, "Offline uuid: " + mOfflineUuid);
            }
        }
    }

    /**
     * Extension matching uses Uri.getPath, so a query string after the path is not matched. Only
     * an unknown result saves the headers and starts the async query; any recognised type sets the
     * source at once.
     */
    private void setDataSourceNoContentType(String path, String[] keys, String[] values)
    {
        int streamType = getContentTypeFromExtension(path);

        if (streamType == ContentTypeHelper.STREAM_TYPE_UNKNOWN)
        {
            mPendingHeaderKeys = keys;
            mPendingHeaderValues = values;
            requestContentTypeAndSetDataSourceAsync(path);
        }

        if (streamType != ContentTypeHelper.STREAM_TYPE_UNKNOWN)
        {
            _setDataSource(path, streamType, keys, values);
        }
    }

    private int getContentTypeFromExtension(String path)
    {
        return ContentTypeHelper.getContentType(Uri.parse(path).getPath());
    }

    /**
     * The task reports through mOnStreamTypeReportedListener, which posts to EventHandler; nothing
     * is set here, and a reply that arrives after release() or reset() is dropped.
     */
    private void requestContentTypeAndSetDataSourceAsync(String path)
    {
        NMPLog.i(TAG, "Enter");
        QueryStreamTypeTask queryStreamTypeTask = new QueryStreamTypeTask(mOnStreamTypeReportedListener);
        queryStreamTypeTask.execute(path);
        NMPLog.i(TAG, "Leave");
    }

    @Override
	public native void prepare();

	@Override
    public native void prepareAsync();

	/**
	 * The wake lock is taken before native start and subtitle timing begins after it, so cues
	 * follow the native clock from the moment playback starts.
	 */
	@Override
	public void start()
	{
	    NMPLog.i(TAG, "Enter");
		stayAwake(true);
		_start();
		mSubtitleController.start();
		NMPLog.i(TAG, "Leave");
	}

	/**
	 * The cached video size drops to zero, so getVideoWidth and getVideoHeight report 0 until the
	 * next size event.
	 */
	@Override
	public void stop()
	{
	    NMPLog.i(TAG, "Enter");
		mVideoWidth = 0;
		mVideoHeight = 0;
		stayAwake(false);
		_stop();
		mSubtitleController.reset();
		NMPLog.i(TAG, "Leave");
	}

	@Override
	public void pause()
	{
	    NMPLog.i(TAG, "Enter");
		stayAwake(false);
		_pause();
		mSubtitleController.pause();
		NMPLog.i(TAG, "Leave");
	}

	/**
	 * The native finalizer runs before the superclass's, so native state is torn down while the
	 * Java object is still whole.
	 */
	@Override
    protected void finalize()
	{
		_nativeFinalize();
		super.finalize();
	}

	public void surfaceChanged(int width, int height)
	{
		_surfaceChanged(width, height);
	}

	/**
	 * When the old lock was held it is released and the new lock acquired, so a mode change keeps
	 * the held state. With reference counting off, one release undoes any number of acquires,
	 * which matches the isHeld checks in stayAwake.
	 */
	@Override
	public void setWakeMode(Context context, int mode)
	{
		boolean shouldAcquireWakeLock = false;
		if (mWakeLock != null)
		{
			if (mWakeLock.isHeld())
			{
				shouldAcquireWakeLock = true;
				mWakeLock.release();
			}
			mWakeLock = null;
		}

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, NMPMediaPlayer.class.getName());
		mWakeLock.setReferenceCounted(false);
		if (shouldAcquireWakeLock)
		{
			mWakeLock.acquire();
		}
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn)
	{
		if (mScreenOnWhilePlaying != screenOn)
		{
			if (screenOn && mSurfaceHolder == null)
			{
				NMPLog.w(TAG, "setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
			}
			mScreenOnWhilePlaying = screenOn;
			updateSurfaceScreenOn();
		}
	}

	/**
	 * mStayAwake is recorded even when no wake lock was set, because updateSurfaceScreenOn needs
	 * it to keep the screen on while playing.
	 */
	private void stayAwake(boolean awake)
	{
		if (mWakeLock != null)
		{
			if (awake && !mWakeLock.isHeld())
			{
				mWakeLock.acquire();
			}
			else if (!awake && mWakeLock.isHeld())
			{
				mWakeLock.release();
			}
		}
		mStayAwake = awake;
		updateSurfaceScreenOn();
	}

	/**
	 * The screen is kept on only while both flags are true, that is when screen-on was requested
	 * and playback holds the awake state.
	 */
	private void updateSurfaceScreenOn()
	{
		if (mSurfaceHolder != null)
		{
		    NMPLog.i(TAG, "mScreenOnWhilePlaying: " + mScreenOnWhilePlaying + " , mStayAwake " + mStayAwake);
			mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
		}
	}

	public int getVideoWidth()
	{
		return mVideoWidth;
	}

	public int getVideoHeight()
	{
		return mVideoHeight;
	}

	@Override
	public native int getCurrentPosition();

	/**
	 * Targets outside the seekable range are clamped to its nearest end; with a range of 5000 to
	 * 60000 ms, 70000 becomes 60000 and 1000 becomes 5000. The subtitle controller is then moved
	 * to the same clamped time.
	 */
	public void seekTo(int msec)
	{
        NMPLog.i(TAG, "Enter with milliseconds: " + msec);
        long[] seekableRange = getSeekableRangeInfo();
        int timeMs = msec;

        // clamp the target into the seekable range
        if (msec < seekableRange[0])
        {
            timeMs = (int) seekableRange[0];
        }
        else if (msec > seekableRange[1])
        {
            timeMs = (int) seekableRange[1];
        }

        _seekTo(timeMs);
        mSubtitleController.seekTo(timeMs);
        NMPLog.i(TAG, "Leave");
	}

	@Override
	public native boolean isPlaying();

	@Override
	public native int getDuration();

	/**
	 * Listeners are cleared first so nothing that is still delivered reaches the application.
	 * After this call mSubtitleController, mTracks and mEventHandler are null, so the player must
	 * not be used again, and postEventFromNative drops any further native events.
	 */
	public void release()
	{
		NMPLog.i(TAG, "Enter");
		stayAwake(false);
		updateSurfaceScreenOn();
		mOnPreparedListener = null;
		mOnBufferingUpdateListener = null;
		mOnCompletionListener = null;
		mOnSeekCompleteListener = null;
		mOnErrorListener = null;
		mOnInfoListener = null;
		mOnVideoSizeChangedListener = null;
		mSubtitleController.reset();
		mSubtitleController = null;
		mTracks = null;
		NetworkStatistics.setINetworkInnerListener(null);
		PlaybackStatistics.setPlaybackInnerListener(null);
		RenderingStatistics.setRenderingInnerListener(null);
		StatisticHelper.dataClear();
		super.release();
		_release();
		// make sure no queued or later events reach the listeners or the released player
		if (mEventHandler != null)
		{
			mEventHandler.removeCallbacksAndMessages(null);
			mEventHandler = null;
		}

		NMPLog.i(TAG, "Leave");
	}

	/**
	 * Unlike release(), the track array becomes empty rather than null and the handler is kept, so
	 * the player can take a new source. Removing queued messages also drops a pending stream-type
	 * reply.
	 */
	public void reset()
	{
		NMPLog.i(TAG, "Enter");
		stayAwake(false);
		_reset();
		mSubtitleController.reset();
		mTracks = new NMPTrackInfo[0];
		StatisticHelper.dataClear();
		// make sure none of the listeners get called anymore
		if (mEventHandler != null)
			mEventHandler.removeCallbacksAndMessages(null);
		NMPLog.i(TAG, "Leave");
	}

	public void setVolume(float leftVolume, float rightVolume)
	{
        // The level goes to the device's music stream, not to this player alone, so it changes all
        // audio playing on that stream.
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The two volumes (0.0 to 1.0) are averaged, scaled to the stream's steps and truncated,
        // then clamped to [0, max]. Example: 0.5 and 0.5 with 15 steps give 7. Flag 0 means no
        // volume UI or sound is shown.
        int newVolume = (int) ((leftVolume + rightVolume) / 2 * maxVolume);
        if (newVolume > maxVolume)
        {
            newVolume = maxVolume;
        }
        if (newVolume < 0)
        {
            newVolume = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
	}

	@Override
	public void setLooping(boolean looping)
	{

	}

	@Override
	public boolean isLooping()
	{
		return false;
	}

	/**
	 * Tracks keep their original order, and every track that is not timed text passes unchanged.
	 */
	private ArrayList<NMPTrackInfo> removeUnsupportedTracks(NMPTrackInfo[] internalTrackInfoArray)
	{
		ArrayList<NMPTrackInfo> trackInfoList = new ArrayList<NMPTrackInfo>();
		for (int i = 0; i < internalTrackInfoArray.length; ++i)
		{
			// timed-text tracks are kept only for encode types 1 to 6
			if (internalTrackInfoArray[i].getTrackType() == NMPTrackInfo.TRACK_TYPE_TIMEDTEXT)
			{
				switch (internalTrackInfoArray[i].getEncodeType())
				{
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					trackInfoList.add(internalTrackInfoArray[i]);
					break;
				default:
					break;
				}
			}
			else
			{
				trackInfoList.add(internalTrackInfoArray[i]);
			}
		}
		return trackInfoList;
	}

	/**
	 * Public indexes count the supported native tracks first and the external subtitle tracks
	 * after them. For example, three native tracks whose middle one is dropped, plus one external
	 * track, give public index 0 for native 0, 1 for native 2 and 2 for the external track. The
	 * list is rebuilt on every call.
	 */
	public NMPTrackInfo[] getNMPTrackInfo()
	{
		NMPLog.d(TAG, "Enter");
		ArrayList<NMPTrackInfo> pFinalTrackInfoList = removeUnsupportedTracks(mTracks);
		ArrayList<NMPTrackInfo> pExternTrackInfos = mSubtitleController.getTracks();
		if (!pExternTrackInfos.isEmpty())
		{
			NMPLog.i(TAG, "add external tracks");
			pFinalTrackInfoList.addAll(pExternTrackInfos);
		}

		NMPTrackInfo[] pFinalTrackInfo = pFinalTrackInfoList.toArray(new NMPTrackInfo[pFinalTrackInfoList.size()]);
		NMPLog.d(TAG, "Leave with track infos: " + pFinalTrackInfo);
		return pFinalTrackInfo;
	}

	/**
	 * The bounds check uses a freshly built list, so an index is only valid against the current
	 * set of native and external tracks.
	 */
	public void selectTrack(int index)
	{
		NMPLog.d(TAG, "Enter with ( " + index + " )");
		if (index >= 0 && index < getNMPTrackInfo().length)
		{
			selectOrDeselectTrack(index, true);
			NMPLog.d(TAG, "Leave");
		}
		else
		{
			NMPLog.e(TAG, "Leave with invalid track index");
		}
	}

	public void deselectTrack(int index)
	{
		NMPLog.d(TAG, "Enter with ( " + index + " )");
		if (index >= 0 && index < getNMPTrackInfo().length)
		{
			selectOrDeselectTrack(index, false);
			NMPLog.d(TAG, "Leave");
		}
		else
		{
			NMPLog.e(TAG, "Leave with invalid track index");
		}
	}

	/**
	 * Matching is by object identity, so only entries of the current mTracks are found; external
	 * tracks and objects left over from an older list return -1.
	 */
	private int getInternalTrackIndex(NMPTrackInfo trackInfo)
	{
		for (int i = 0; i < mTracks.length; ++i)
		{
			if (trackInfo == mTracks[i])
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * A public index is turned into a track object and then into its position in mTracks, which
	 * can differ from the public index because some timed-text tracks are filtered out. External
	 * tracks go to the subtitle controller, and a change it reports is announced as a
	 * tracks-changed info message.
	 */
	private void selectOrDeselectTrack(int index, boolean isSelect)
	{
		NMPTrackInfo trackInfo = getNMPTrackInfo()[index];
		int internalTrackIndex = getInternalTrackIndex(trackInfo);
		if (internalTrackIndex == -1)
		{
			if (mSubtitleController.selectOrDeselectTrack(trackInfo, isSelect) && mEventHandler != null)
			{
				Message m = mEventHandler.obtainMessage(MEDIA_INFO, MEDIA_INFO_METADATA_UPDATE,
						MEDIA_INFO_METADATA_EXTRA_TRACKS_CHANGED, null);
				mEventHandler.sendMessage(m);
			}
		}
		else
		{
			_selectOrDeselectTrack(internalTrackIndex, isSelect);
		}
	}

	public void setOnPreparedListener(OnPreparedListener listener)
	{
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener)
	{
		mOnCompletionListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
	{
		mOnBufferingUpdateListener = listener;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
	{
		mOnSeekCompleteListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
	{
		mOnVideoSizeChangedListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener)
	{
		mOnErrorListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener)
	{
		mOnInfoListener = listener;
	}

	public void setOnEncryptedListener(OnEncryptedListener listener)
	{
		mOnEncryptedListener = listener;
	}

	public void setSourceMetadataListener(NMPVideoView.SourceMetadataListener listener)
	{
		mOnSourceMetadataListener = listener;
	}

	public void setOnTimedTextListener(OnTimedTextListener listener)
	{
		mOnTimedTextListener = listener;
	}

	public void setOnTimedMetaDataAvailableListener(OnNMPTimedMetadataAvailableListener listener)
	{
		mOnTimedMetadataAvailableListener = listener;
	}

	public void attachAuxEffect(int effectId)
	{

	}

	public void setAuxEffectSendLevel(float level)
	{

	}

    public void setOnUsageRulesListener(OnUsageRulesListener listener)
    {
        mOnUsageRulesListener = listener;
    }

	public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;
	public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
	public static final int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;
	public static final int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;

	public void setAudioStreamType(int streamtype){

	}

	public void setNextMediaPlayer(MediaPlayer next){

	}

	// END OF MEDIAPLAYER INTERFACE FUNCTIONS
	private final native void _nativeSetup(Object mediaplayer_this, Object audioSpecification);

    /** Set video surface */
    private native void _setVideoSurface(Surface surface);

    /** Reset video surface */
    private native void _resetVideoSurface();

	/** Get track info */
	private native void _getTrackInfo();

	/** Start rendering really */
	private native void _start();

	/** Stop rendering any thing */
	private native void _stop();

	/** Pause rendering really */
	private native void _pause();

	/** Release the native player */
	private native void _release();

	/** Reset the native player */
	private native void _reset();

	/** Seek to the given position */
	private native void _seekTo(int accuratePos);

	/** Select or deselect an internal track */
	private native void _selectOrDeselectTrack(int index, boolean isSelect);

	/** Set native thread running debug logs level */
	public native int setDebugLogs(int protocolLog, int coreLog, int rendererLog);

	/** Finalize the native player */
	private native final void _nativeFinalize();

	/** Set the source with its stream type and headers */
	private native void _setDataSource(String path, int streamType, String[] keys, String[] values);

	/** Call when surface format or size change. */
	private native void _surfaceChanged(int width, int height);

	/** Get seekable Range **/
	private native void _getSeekableRangeInfo(long[] range);

	private native void _setMaxBandwidth(int bandwidth);

	private native void _setMaxResolution(int width, int height);

	private native void _routerStatusNotify(int id, boolean connect, boolean widi);

	private native void _setSourceTimeout(int timeout);

	public native int _getSourceTimeout();

	private native void _setTrackDown(boolean bEnable);

	private native void _setTrackDownThreshold(float ratio);

	private native String _getStatisticString(int param);

	private native int _getStatisticNumber(int param);

	private native String _getProgramDateTime();

	// Called from native code with the current track list
	private void copyTrackInfo(NMPTrackInfo[] tracks)
	{
		mTracks = tracks;
	}

    /**
     * The native side hands back the weak reference made in the constructor; if it has been
     * cleared, this object is used. Events are dropped once release() has nulled the handler, and
     * obj passes through uncast so each handler case casts it.
     */
    private void postEventFromNative(@SuppressWarnings("rawtypes") Object weakmediaplayer_this, int what, int arg1,
            int arg2, @SuppressWarnings({ "rawtypes", "unused" }) Object obj)
	{

	    NMPLog.d(TAG, "Enter with " + what);
		@SuppressWarnings("rawtypes")
		NMPMediaPlayer mp = (NMPMediaPlayer) ((WeakReference) weakmediaplayer_this).get();
		if (mp == null)
		{
			NMPLog.e(TAG, "mp == null, assigning to 'this'");
			mp = this;
		}
		if (mp.mEventHandler != null)
		{
			Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			mp.mEventHandler.sendMessage(m);
		}
		NMPLog.d(TAG, "Leave");
	}

	/**
	 * Offline sources read a value stored under their id and multiply it by 1000, for example 120
	 * becomes 0 to 120000, and a missing id gives 0 to 0, which makes seekTo clamp every target to
	 * 0. Online sources have both ends filled in by the engine.
	 */
	public long[] getSeekableRangeInfo() // 0 is start, 1 is end
	{
		long[] seekableRange =
			{ 0, 0 };
		// Check if offline
		if (!mOfflineUuid.isEmpty())
		{
			SharedPreferences prefs = mContext.getSharedPreferences("DownloadManagerImp", Context.MODE_MULTI_PROCESS);
			int duration = prefs.getInt(mOfflineUuid, 0);

			seekableRange[1] = duration * 1000L;
			NMPLog.i(TAG, "offline seekable range " + seekableRange[1]);
		}
		else
		{
			_getSeekableRangeInfo(seekableRange);
			NMPLog.i(TAG, "online seekable range: " + seekableRange[0] + " - " + seekableRange[1]);
		}
		return seekableRange;
	}

	public void setMaxBandwidth(int bandWidth)
	{
		NMPLog.i(TAG, "Enter with bandWidth " + bandWidth);
		_setMaxBandwidth(bandWidth);
		NMPLog.i(TAG, "Leave");
	}

	/**
	 * Zero is accepted for either dimension; a negative one is only logged and not passed on.
	 */
	public void setMaxResolution(int width, int height)
	{
		NMPLog.i(TAG, "Enter with max resolution: " + width + "x" + height);
		if (width >= 0 && height >= 0)
		{
			_setMaxResolution(width, height);
			NMPLog.i(TAG, "Leave");
		}
		else
		{
			NMPLog.e(TAG, "Invalid width:" + width + " or height: " + height);
		}
	}

	public void routerStatusChanged(int id, boolean connect, boolean widi)
	{
		_routerStatusNotify(id, connect, widi);
	}

	public void setSourceTimeout(int timeout){
		NMPLog.d(TAG, "Enter with timeout " + timeout);
		_setSourceTimeout(timeout);
		NMPLog.d(TAG, "Leave");
	}

	public int getSourceTimeout(){
		NMPLog.d(TAG, "Enter");
		int timeout = _getSourceTimeout();
		NMPLog.d(TAG, "Leave with timeout: " + timeout + " seconds.");
		return timeout;
	}

    public void setTrackDown(boolean bEnable)
	{
		NMPLog.i(TAG, "Enter with enable : " + bEnable);
		_setTrackDown(bEnable);
		NMPLog.i(TAG, "Leave");
	}

	public void setTrackDownThreshold(float ratio){
		NMPLog.d(TAG, "Enter with ratio : " + ratio);
		_setTrackDownThreshold(ratio);
		NMPLog.d(TAG, "Leave");
	}

	/**
	 * Only the SubRip MIME type is accepted, in any letter case. A true result means only that the
	 * download started; parsing, and the tracks-changed announcement, follow later in
	 * mOnDownLoadCompleteListener, which gets the language back as its obj.
	 */
	public boolean addSubtitleSource(String path, String mimeType, String language){
	    NMPLog.d(TAG, "Enter with xLanguage: " + language + " , mimeType:" + mimeType);
        if(mimeType == null || !"application/x-subrip".equalsIgnoreCase(mimeType))
        {
            NMPLog.e(TAG, "Leave with invalid mimeType");
            return false;
        }

        boolean result = Downloader.start(path, mOnDownLoadCompleteListener, language);
		NMPLog.d(TAG, "Leave with " + result);

		return result;
	}

	/**
	 * The bytes are parsed synchronously, so the result tells whether cues were added.
	 */
	public boolean addSubtitleSource(byte[] srtContent, String mimeType, String language){
	    NMPLog.d(TAG, "Enter with xLanguage: " + language + " , mimeType:" + mimeType);
        if(mimeType == null || !"application/x-subrip".equalsIgnoreCase(mimeType))
        {
            NMPLog.e(TAG, "Leave with invalid mimeType");
            return false;
        }

       boolean result = handleSRTContent(language, srtContent);
       NMPLog.e(TAG, "Leave with " + result);

       return result;
	}

	/**
	 * A null or "0" from the engine yields null instead of an attempt to parse it.
	 */
	public Date getCurrentDate()
	{
		String strProgramDateTime = _getProgramDateTime();
		if (strProgramDateTime == null || ("0").equals(strProgramDateTime))
			return null;

		return generateDatebyFormat(strProgramDateTime);
	}

    /**
     * One of four patterns is picked from whether a literal Z and a fractional dot appear. Without
     * Z the pattern's Z letter expects a numeric offset such as +0100, and that offset governs the
     * result; the UTC zone applies to the literal-Z forms. A string that fits none of them returns
     * null. A new formatter is made on each call.
     */
    protected Date generateDatebyFormat(String strTime)
    {
        int zIndex = strTime.indexOf('Z');
        int mSecondsIndex = strTime.indexOf('.');

        SimpleDateFormat formate;

        if (zIndex == -1)
        {
            if (mSecondsIndex == -1)
            {
                formate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            }
            else
            {
                formate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            }
        }
        else
        {
            if (mSecondsIndex == -1)
            {
                formate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            }
            else
            {
                formate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            }
        }
        formate.setTimeZone(TimeZone.getTimeZone("UTC"));
        try
        {
            return formate.parse(strTime);
        }
        catch (ParseException e)
        {
            return null;
        }
    }

	/**
	 * It fails when parsing yields no cues or the controller is gone after release(). On success
	 * it posts the tracks-changed info pair, which makes the handler refresh tracks and tell the
	 * info listener that the list grew.
	 */
	private boolean handleSRTContent(String language, byte[] byConent)
	{
	    NMPLog.d(TAG, "Enter with language: " + language);
		boolean bSuccessed = false;
		NMPTimedText[] pParserCaptions = SRTParser.parseCaptions(byConent);
		if (pParserCaptions.length > 0 && mSubtitleController != null)
		{
			bSuccessed = true;
			mSubtitleController.addTimedTexts(language, pParserCaptions);
			if (mEventHandler != null)
			{
				Message m = mEventHandler.obtainMessage(MEDIA_INFO, MEDIA_INFO_METADATA_UPDATE,
						MEDIA_INFO_METADATA_EXTRA_TRACKS_CHANGED, null);
				mEventHandler.sendMessage(m);
			}
		}

		NMPLog.d(TAG, "Leave with " + bSuccessed);
		return bSuccessed;
	}

	private OnDownLoadCompleteListener mOnDownLoadCompleteListener = new OnDownLoadCompleteListener()
	{

		@Override
		public void onDownLoadComplete(int responseCode, byte[] responseBody, int responseLength, String url, Object obj)
		{
			handleSRTContent((String)obj, responseBody);
		}

		@Override
		public void onDownloadError(int responseCode, Object obj)
		{
			NMPLog.e(TAG, "Subtitle Download Error with responseCode: " + responseCode );
		}
	};

	/**
	 * Gives the subtitle controller the playback clock and a way back into the handler; its cues
	 * are sent as subtitle data with the timed-text arg1, so they reach onTimedText the same way
	 * native timed text does.
	 */
	private SubtitleController.MediaPlayerBridge mMediaPlayerBridge = new SubtitleController.MediaPlayerBridge()
	{

		@Override
		public int getCurrentPosition()
		{
			return NMPMediaPlayer.this.getCurrentPosition();
		}

		@Override
		public void postTimedText(NMPTimedText text)
		{
			if (mEventHandler != null)
			{
				Message m = mEventHandler.obtainMessage(MEDIA_SUBTITLE_DATA, MEDIA_METADATA_TIMED_TEXT, 0, text);
				mEventHandler.sendMessage(m);
			}
		}

	};

	/**
	 * Moves the query result onto the handler thread, where handleStreamContentTypeMessage sets
	 * the source; nothing is posted once the handler is gone.
	 */
	private QueryStreamTypeTask.OnStreamTypeReportedListener mOnStreamTypeReportedListener =
	        new QueryStreamTypeTask.OnStreamTypeReportedListener()
	{
        @Override
        public void onStreamTypeReported(QueryStreamTypeTask.StreamTypeData streamTypeData)
        {
            NMPLog.i(TAG, "Enter with Content-Type = " + streamTypeData.getStreamType());
            if (mEventHandler != null)
            {
                Message m = mEventHandler.obtainMessage(MEDIA_STREAM_CONTENT_TYPE, streamTypeData);
                mEventHandler.sendMessage(m);
            }
            NMPLog.d(TAG, "Leave");
        }
    };

    /**
     * Each getter asks the native engine for one value by code when NetworkStatistics queries it;
     * the codes equal the outer constants of the same names.
     */
    private INetworkInnerListener mNetworkInnerListener = new INetworkInnerListener()
    {
        private static final int MEDIA_STATISTIC_GET_URL                       = 13;
        private static final int MEDIA_STATISTIC_GET_FINAL_URL                 = 14;
        private static final int MEDIA_STATISTIC_GET_FINAL_IP                  = 15;
        private static final int MEDIA_STATISTIC_GET_BYTES_DOWNLOADED          = 16;
        private static final int MEDIA_STATISTIC_GET_DOWNLOAD_BITRATE          = 17;
        private static final int MEDIA_STATISTIC_GET_DOWNLOAD_BITRATE_AVG      = 18;

        @Override
        public String getContentUrl()
        {
            return _getStatisticString(MEDIA_STATISTIC_GET_URL);
        }

        @Override
        public String getFinalUrl()
        {
            return _getStatisticString(MEDIA_STATISTIC_GET_FINAL_URL);
        }

        @Override
        public String getFinalIPAddress()
        {
            return _getStatisticString(MEDIA_STATISTIC_GET_FINAL_IP);
        }

        @Override
        public int getBytesDownloaded()
        {
            return _getStatisticNumber(MEDIA_STATISTIC_GET_BYTES_DOWNLOADED);
        }

        @Override
        public int getDownloadBitrate()
        {
            return _getStatisticNumber(MEDIA_STATISTIC_GET_DOWNLOAD_BITRATE);
        }

        @Override
        public int getDownloadBitrateAverage()
        {
            return _getStatisticNumber(MEDIA_STATISTIC_GET_DOWNLOAD_BITRATE_AVG);
        }

    };

    /**
     * Buffered duration is read from the engine on each call rather than cached.
     */
    private IPlaybackInnerListener mPlaybackInnerListener = new IPlaybackInnerListener()
    {
        private static final int MEDIA_STATISTIC_GET_BUFFERED_DURATION         = 21;

        @Override
        public int getBufferedDuration()
        {
            return _getStatisticNumber(MEDIA_STATISTIC_GET_BUFFERED_DURATION);
        }
    };

    /**
     * Frame-rate and frame-drop figures are fetched from the engine each time RenderingStatistics
     * asks, using the codes declared just below.
     */
    private IRenderingInnerListener mRenderingInnerListener = new IRenderingInnerListener()
    {

        private static final int MEDIA_STATISTIC_GET_FRAMES_PER_SECOND         = 30;
        private static final int MEDIA_STATISTIC_GET_FRAMES_PER_SECOND_NOMINAL = 31;
        private static final int MEDIA_STATISTIC_GET_FRAME_DROPS               = 32;
        private static final int MEDIA_STATISTIC_GET_FRAME_DROPS_PER_SECOND    = 33;

        @Override
        public int getFrameDropsPerSecond()
        {
            return _getStatisticNumber(MEDIA_STATISTIC_GET_FRAME_DROPS_PER_SECOND);
        }

        @Override
        public int getFrameDrops()
        {
            return _getStatisticNumber(MEDIA_STATISTIC_GET_FRAME_DROPS);
        }

        @Override
        public int getFramesPerSecond()
        {
            return _getStatisticNumber(MEDIA_STATISTIC_GET_FRAMES_PER_SECOND);
        }

        @Override
        public int getFramesPerSecondNominal()
        {
            return _getStatisticNumber(MEDIA_STATISTIC_GET_FRAMES_PER_SECOND_NOMINAL);
        }

    };
}
