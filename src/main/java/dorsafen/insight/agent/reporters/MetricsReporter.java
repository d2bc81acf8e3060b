/*
 * Periodically builds a playback metrics snapshot and sends it through a Dispatcher. start arms a
 * java.util.Timer whose AnalyticsTask posts a send to a Handler on the constructing thread, then
 * reschedules itself after a jittered delay. The lock object lets stop cancel the timer without
 * racing that rescheduling. createPlaybackMetrics fills the session items with per-interval
 * figures: network bytes and frame drops are taken as differences from the totals already
 * reported, and viewing and buffering time are read from the session's TimeManager and then reset
 * for the next interval.
 */
package dorsafen.insight.agent.reporters;

import android.os.Handler;

import java.sql.Timestamp;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import dorsafen.insight.agent.PlaybackSession;
import dorsafen.insight.agent.utils.Dispatcher;
import dorsafen.insight.agent.utils.TimeManager;
import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPVideoView;
import dorsafen.nmp.sdk.statistics.NetworkStatistics;
import dorsafen.nmp.sdk.statistics.PlaybackStatistics;
import dorsafen.nmp.sdk.statistics.RenderingStatistics;

import org.apache.commons.math.util.MathUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetricsReporter {

    private static final String TAG = "InsightMetricsReporter";

    private static final double REPORT_DELAY_RANDOMNESS = 0.2;
    private static final Integer DEFAULT_REPORTING_PERIOD_SEC = 30;

    /**
     * Guards mMetricsReporterTimer between stop and the task's rescheduling; the synchronized
     * offset accessors use the instance monitor instead.
     */
    private final Object lock = new Object();

    private int mReportingPeriodInitialDelay;

    private int mReportingPeriod;

    private PlaybackSession mPlaybackSession;

    private NMPVideoView mVideoView;

    private final Handler mUpdateHandler = new Handler();

    private Timer mMetricsReporterTimer = null;
    private TimerTask mMetricsReporterTimerTask = null;

    /**
     * Running sums of the deltas already reported, used as baselines that turn the cumulative
     * statistics counters into per-interval values.
     */
    private int mBytesDownloaded = 0;
    private int mFrameDrops = 0;

    private long mCurrentTime = 0;

    private TimeManager mViewingSecondsManager = null;

    /**
     * Added to the payload only while nonzero.
     */
    private Integer mOffsetFromLive = 0;

    private JSONObject mSessionItems = new JSONObject();

    private Dispatcher mDispatcher;

    private Random mRandom = new Random();

    /*
     * Constructors
     */

    public MetricsReporter(int reportingPeriodInitialDelay, int reportingPeriod, Dispatcher dispatcher, PlaybackSession playbackSession){

        mDispatcher = dispatcher;

        mReportingPeriodInitialDelay = reportingPeriodInitialDelay;
        // A zero or negative period becomes 30000 ms below. The video view is fetched once here,
        // while the session items are fetched again on every report.
        mReportingPeriod = reportingPeriod;

        mPlaybackSession = playbackSession;
        mVideoView = mPlaybackSession.getVideoView();
        mSessionItems = mPlaybackSession.getSessionItems();

        // The reporting period is in milliseconds
        if(mReportingPeriod <= 0) mReportingPeriod = DEFAULT_REPORTING_PERIOD_SEC * 1000;


    }

    /*
     * Public methods
     */

    public void start() {
        NMPLog.v(TAG, "Enter");
        if((mMetricsReporterTimer==null) || (mMetricsReporterTimerTask == null)) {

            mViewingSecondsManager = mPlaybackSession.getTimeManager();
            mViewingSecondsManager.initTime();
            mMetricsReporterTimer = new Timer();
            // Only the first run waits the initial delay; each later run is scheduled by the task
            // that ran before it.
            mMetricsReporterTimer.schedule(new AnalyticsTask(), mReportingPeriodInitialDelay);
        }
        NMPLog.v(TAG, "Leave");
    }

    public void stop(){
        NMPLog.v(TAG, "Enter");
        synchronized (lock) {
            if(mMetricsReporterTimer!=null) {
                mMetricsReporterTimer.cancel();
                mMetricsReporterTimer=null;
            }
            if(mMetricsReporterTimerTask!=null) {
                mMetricsReporterTimerTask.cancel();
                mMetricsReporterTimerTask = null;
            }
        }

        // Clears the dispatcher's recorded submission errors once the timer is stopped; unlike
        // event reporting, no final report is sent here.
        mDispatcher.clearSubmissionErrors();
        NMPLog.v(TAG, "Leave");
    }

    class AnalyticsTask extends TimerTask {

        @Override
        public void run() {
            int threadsleeptime;
            // The period plus or minus a random value below 20% of it; for example, 30000 ms gives
            // 24001 to 35999 ms.
            threadsleeptime = mReportingPeriod
                    + (mRandom.nextInt(2) == 1 ? -1 : 1)
                    * mRandom.nextInt((int) (mReportingPeriod * REPORT_DELAY_RANDOMNESS));

            // Posted before rescheduling, so a send is queued on the handler thread even if stop
            // runs before the next schedule.
            refreshStatistics();

            synchronized (lock) {
                // Checked under the lock because stop nulls the field there; scheduling on a timer
                // that stop has already cancelled would throw IllegalStateException.
                if (mMetricsReporterTimer == null) return;
                mMetricsReporterTimer.schedule(new AnalyticsTask(), threadsleeptime);
            }

            NMPLog.v(TAG, "Schedule next report after: " + threadsleeptime);
        }
    }

    private void refreshStatistics() {
        mUpdateHandler.post(new Runnable() {
            public void run() {
                sendPlaybackMetrics();
            }
        });
    }

    /**
     * Sends on every call, unlike event reporting, which skips empty queues.
     */
    public void sendPlaybackMetrics() {
        JSONObject object = createPlaybackMetrics();
        mDispatcher.toPlaybackMetrics(object);
    }

    public synchronized void setOffsetFromLive(Integer offset){
        mOffsetFromLive = offset;
    }

    public synchronized Integer getOffsetFromLive(){
        return mOffsetFromLive;
    }

    public JSONObject createPlaybackMetrics() {

        JSONObject globalProperties = new JSONObject();
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        try {
            int bytesDownloaded=0;
            bytesDownloaded = NetworkStatistics.getUsage().getBytesDownloaded();

            // The cumulative total minus the bytes already reported: totals of 5000000 and then
            // 7000000 give 5000000 on the first report and 2000000 on the second.
            bytesDownloaded -= mBytesDownloaded;

            int frameDrops = RenderingStatistics.getFrameDrops();
            frameDrops -= mFrameDrops;

            mSessionItems = mPlaybackSession.getSessionItems();
            mSessionItems.put("timestamp", timestamp.getTime());

            // A duration of -1 takes the else branch, which has no position-based completion
            // values.
            if (mVideoView.getDuration() != -1){
                int currentPosition = mVideoView.getCurrentPosition();
                // Integer division already drops the fraction, so 754000 ms gives 754 / 60 = 12
                // minutes; rounding leaves that unchanged.
                mSessionItems.put("contentCompletionMinutes", MathUtils.round(currentPosition / 1000 / 60, 0));

                NMPLog.v(TAG, "contentCompletionMinutes: " + mVideoView.getCurrentPosition());

                // An integer percentage: position 754000 of duration 3600000 gives 75400000 /
                // 3600000 = 20.
                mSessionItems.put("contentCompletionPercent", (currentPosition * 100) / mVideoView.getDuration());

                mCurrentTime = System.currentTimeMillis();
                double viewingTimeSeconds= mViewingSecondsManager.getAccumulatedViewTime()/(1000);
                // The TimeManager is restarted, marked with this report's time and its seek time
                // cleared before the next interval is measured.
                mViewingSecondsManager.startViewTime();
                mSessionItems.put("viewingSeconds", (int) MathUtils.round((viewingTimeSeconds), 0));

                NMPLog.v(TAG, "Viewing Seconds: " + viewingTimeSeconds);

                mViewingSecondsManager.updateLastReportedValue(mCurrentTime);
                mViewingSecondsManager.resetSeekTime();

            }else{
                // With org.json on Android, putting null removes the key, so these fields are
                // absent from the payload rather than sent as null.
                mSessionItems.put("contentCompletionMinutes", null);
                mSessionItems.put("contentCompletionPercent", null);

                mCurrentTime = System.currentTimeMillis();
                // Wall time since the last report minus seek time, in seconds: 31000 ms elapsed
                // with 4000 ms of seeking gives 27.0, sent as 27.
                double viewingTimeSeconds = (double) ((mCurrentTime - mViewingSecondsManager.getLastReportedValue()) - mViewingSecondsManager.getSeekTime()) / 1000;
                mSessionItems.put("viewingSeconds", (int) MathUtils.round(viewingTimeSeconds, 0));
                mViewingSecondsManager.updateLastReportedValue(mCurrentTime);
                mViewingSecondsManager.resetSeekTime();


            }

            if(mOffsetFromLive !=0){
                mSessionItems.put("offsetFromLive", getOffsetFromLive());
            }

            // Sent in seconds via division by 1000, then reset so the next report measures its own
            // interval.
            mSessionItems.put("bufferingSeconds", mViewingSecondsManager.getBufferingTime()/1000L);
            mViewingSecondsManager.resetBufferingTime();



            mSessionItems.put("availableBufferLevel", PlaybackStatistics.getBufferedDuration());

            mSessionItems.put("bytesDownloaded", bytesDownloaded);
            // Rates divide by the configured period, not the jittered delay: 2000000 bytes over
            // 30000 ms gives 2000000 * 1000 / 30000 = 66666 per second, and the 1000L keeps the
            // product in long.
            mSessionItems.put("downloadSpeed", (int) (bytesDownloaded * 1000L / mReportingPeriod));
            mSessionItems.put("frameDrops", frameDrops);
            mSessionItems.put("frameDropsPerSecond", (int) (frameDrops * 1000L / mReportingPeriod));

            mSessionItems.put("averageBitrate", NetworkStatistics.getAverageBitrate());
            mSessionItems.put("bitrateSwitches", NetworkStatistics.getBitrateSwitches());
            mSessionItems.put("bitrateDowngrades", NetworkStatistics.getBitrateDowngrades());
            mSessionItems.put("globalProperties", globalProperties);
            mSessionItems.put("submissionFailures", mDispatcher.getNumberOfSubmissionErrors());
            if(mDispatcher.getNumberOfSubmissionErrors() != 0)
                mSessionItems.put("submissionErrors", (new JSONArray(mDispatcher.getSubmissionErrors())));

            // The baselines advance only after every put has succeeded; if a JSONException skips
            // this, the next report counts these bytes and drops again.
            mBytesDownloaded += bytesDownloaded;
            mFrameDrops += frameDrops;
        } catch (JSONException e) {
            NMPLog.e(TAG, "Error whilst building json metrics payload: " + e.getMessage());

        }
        return mSessionItems;
    }

}
