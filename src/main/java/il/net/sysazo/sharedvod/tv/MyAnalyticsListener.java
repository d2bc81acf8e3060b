/*
 * Receives ExoPlayer analytics events and passes the few that matter to the
 * PlayingInteractor.IExoPlayerView given at construction. PlayingInteractor.initilizePlayer
 * attaches one instance to each player it builds. The listener reads and sets that interactor's
 * ready flag, so the view hears androidPlayOk only on the first READY state after the flag was
 * cleared. A player error either sends the view back to live, when the interactor finds a
 * BehindLiveWindowException among its causes, or goes through onPlayFailed, which DRM session
 * errors share. Load errors are only printed, and the remaining callbacks return without doing
 * anything.
 */
package il.net.sysazo.sharedvod.tv;

import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;

public class MyAnalyticsListener implements AnalyticsListener {

    public static final String TAG = "MyAnalyticsListener";
    /**
     * Owner of the ready flag. This class only reads it and sets it to true; the interactor resets
     * it to false when it stops or releases the player.
     */
    private PlayingInteractor playingInteractor;
    /**
     * Receiver of the outcome callbacks. It is the same view object the interactor was built with.
     */
    private PlayingInteractor.IExoPlayerView exoPlayerView;

    MyAnalyticsListener(PlayingInteractor playingInteractor, PlayingInteractor.IExoPlayerView exoPlayerView) {
        this.playingInteractor = playingInteractor;
        this.exoPlayerView = exoPlayerView;
    }

    @Override
    public void onTimelineChanged(EventTime eventTime, int reason) {
        return;
    }

    @Override
    public void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled) {
        return;
    }

    @Override
    public void onLoadingChanged(EventTime eventTime, boolean isLoading) {
        return;
    }

    @Override
    public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
        return;
    }

    @Override
    public void onRepeatModeChanged(EventTime eventTime, int repeatMode) {
        return;
    }

    @Override
    public void onPositionDiscontinuity(EventTime eventTime, int reason) {
        return;
    }

    @Override
    public void onSeekStarted(EventTime eventTime) {
        return;
    }

    @Override
    public void onSeekProcessed(EventTime eventTime) {
        return;
    }

    @Override
    public void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        return;
    }

    /**
     * Only READY and ENDED lead to any action. playWhenReady is ignored, so a player that reaches
     * READY while paused still triggers androidPlayOk.
     */
    @Override
    public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {

        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                break;
            case ExoPlayer.STATE_BUFFERING:
                break;
            case ExoPlayer.STATE_READY:
                // This guard makes androidPlayOk fire once per ready cycle. Buffering after a seek
                // later returns to READY, but the flag is already true, so the view is not told
                // again.
                if (playingInteractor.isReady() == false) {
                    exoPlayerView.androidPlayOk();
                    playingInteractor.setReady(true);
                }
                break;
            case ExoPlayer.STATE_ENDED:
                // Fires on every transition into ENDED and always passes true.
                exoPlayerView.playIsEnded(true);
                break;
            default:
                break;
        }

    }

    /**
     * The interactor decides whether the error is behind-live by walking the source exception's
     * cause chain. Any other error, including renderer errors, falls to onPlayFailed.
     */
    @Override
    public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
        error.printStackTrace();
        if (playingInteractor.isBehindLiveWindow(error)) {
            // Re-initialize player at the live edge.
            exoPlayerView.backToLive();
        } else {
            onPlayFailed(error);
        }
    }

    @Override
    public void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData) {
        return;
    }

    @Override
    public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData) {
        return;
    }

    @Override
    public void onLoadCanceled(EventTime eventTime, LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData) {
        return;
    }

    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        // Load errors are only logged here; the player retries or ignores them, and a fatal one
        // reaches the view through onPlayerError.
        error.printStackTrace();
    }

    @Override
    public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
        return;
    }

    @Override
    public void onUpstreamDiscarded(EventTime eventTime, MediaLoadData mediaLoadData) {
        return;
    }

    public void onMediaPeriodCreated(EventTime eventTime) {
        return;
    }

    public void onMediaPeriodReleased(EventTime eventTime) {
        return;
    }

    public void onReadingStarted(EventTime eventTime) {
        return;
    }

    @Override
    public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        return;
    }

    @Override
    public void onMetadata(EventTime eventTime, Metadata metadata) {
        return;
    }

    @Override
    public void onDecoderEnabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters) {
        return;
    }

    @Override
    public void onDecoderInitialized(EventTime eventTime, int trackType, String decoderName, long initializationDurationMs) {
        return;
    }

    @Override
    public void onDecoderInputFormatChanged(EventTime eventTime, int trackType, Format format) {
        return;
    }

    @Override
    public void onDecoderDisabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters) {
        return;
    }

    public void onAudioSessionId(EventTime eventTime, int audioSessionId) {
        return;
    }

    @Override
    public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        return;
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        return;
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        return;
    }

    public void onRenderedFirstFrame(EventTime eventTime, Surface surface) {
        return;
    }

    @Override
    public void onDrmKeysLoaded(EventTime eventTime) {
        return;
    }

    @Override
    public void onDrmSessionManagerError(EventTime eventTime, Exception error) {
        error.printStackTrace();
        // DRM session errors take the same failure path as player errors.
        onPlayFailed(error);
    }

    @Override
    public void onDrmKeysRestored(EventTime eventTime) {
        return;
    }

    @Override
    public void onDrmKeysRemoved(EventTime eventTime) {
        return;
    }

    /**
     * The single failure path to the view, used by player errors that are not behind-live and by
     * DRM session errors. The exception is handed over unchanged after being printed.
     */
    private void onPlayFailed(Exception ex){
        ex.printStackTrace();
        exoPlayerView.androidPlayFailed(ex);
    }
}
