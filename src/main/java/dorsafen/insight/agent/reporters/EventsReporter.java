/*
 * Periodically sends the playback session's queued events to a Dispatcher. start arms a
 * java.util.Timer. Its AnalyticsTask reschedules itself after a jittered delay on each run, and
 * when events are queued it posts a send to a Handler, so sendPlaybackEvents runs on the thread
 * that built this reporter. createPlaybackEvents stamps the session items with the current time
 * and the queued events, then clears the queue. stop cancels the timer and flushes what remains.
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

import org.json.JSONException;
import org.json.JSONObject;

public class EventsReporter {

    private static final String TAG = "InsightEventsReporter";

    /**
     * The fraction of the period used as the largest random shift of each later report, so delays
     * spread over roughly plus or minus 20%.
     */
    private static final double REPORT_DELAY_RANDOMNESS = 0.2;
    private static final Integer DEFAULT_REPORTING_PERIOD_SEC = 30;

    private int mReportingPeriodInitialDelay;

    private int mReportingPeriod;

    private PlaybackSession mPlaybackSession;

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the reporter; that thread must have one, and posted sends run there.
     */
    private final Handler mUpdateHandler = new Handler();

    private Timer mEventsReporterTimer = null;
    private TimerTask mEventsReporterTimerTask = null;

    private TimeManager mViewingSecondsManager = null;

    private JSONObject mSessionItems = new JSONObject();

    private Dispatcher mDispatcher;


    private Random mRandom = new Random();

    /*
     * Constructors
     */

    public EventsReporter(int reportingPeriodInitialDelay, int reportingPeriod, Dispatcher dispatcher, PlaybackSession playbackSession){
        mDispatcher = dispatcher;
        mReportingPeriodInitialDelay = reportingPeriodInitialDelay;
        // A zero or negative period falls back to 30 * 1000 = 30000 ms below. The initial delay is
        // used as given, and a negative one makes Timer.schedule throw in start.
        mReportingPeriod = reportingPeriod;

        mPlaybackSession = playbackSession;
        mSessionItems = mPlaybackSession.getSessionItems();

        // The reporting period is in milliseconds
        if(mReportingPeriod <= 0) mReportingPeriod = DEFAULT_REPORTING_PERIOD_SEC * 1000;
    }

    /*
     * Public methods
     */
    public void start() {
        NMPLog.v(TAG, "Enter");
        if((mEventsReporterTimer==null) || (mEventsReporterTimerTask == null)) {
            mViewingSecondsManager = mPlaybackSession.getTimeManager();
            mViewingSecondsManager.initTime();
            mEventsReporterTimer = new Timer();
            // Only the first run waits the initial delay; each later run is scheduled by the task
            // that ran before it.
            mEventsReporterTimer.schedule(new EventsReporter.AnalyticsTask(), mReportingPeriodInitialDelay);
        }
        NMPLog.v(TAG, "Leave");
    }

    public void stop() {
        NMPLog.v(TAG, "Enter");
        if(mEventsReporterTimer!=null) {
            mEventsReporterTimer.cancel();
            mEventsReporterTimer=null;
        }
        if(mEventsReporterTimerTask!=null) {
            mEventsReporterTimerTask.cancel();
            mEventsReporterTimerTask = null;
        }
        // Flushes on the calling thread after the timer is cancelled, so events queued since the
        // last run are sent rather than left in the session.
        sendPlaybackEvents();

        NMPLog.v(TAG, "Leave");
    }

    class AnalyticsTask extends TimerTask {

        @Override
        public void run() {
            int threadsleeptime;
            // The delay is the period plus or minus a random amount below 20% of it: for 30000 ms,
            // nextInt(6000) yields 0 to 5999, giving 24001 to 35999 ms.
            threadsleeptime = mReportingPeriod
                    + (mRandom.nextInt(2) == 1 ? -1 : 1)
                    * mRandom.nextInt((int) (mReportingPeriod * REPORT_DELAY_RANDOMNESS));

            if(mPlaybackSession.getEvents().length() != 0){
                refreshEvents();
            }

            // Read into a local because stop may null the field from another thread between the
            // check and the call.
            Timer timer = mEventsReporterTimer;
            if (timer == null) return;
            try {
                timer.schedule(new EventsReporter.AnalyticsTask(), threadsleeptime);
            } catch (IllegalStateException e) {
                // The timer was cancelled by stop() while this task was running.
                return;
            }

            NMPLog.v(TAG, "Schedule next report after: " + threadsleeptime);
        }
    }

    private void refreshEvents() {
        mUpdateHandler.post(new Runnable() {
            public void run() {
                sendPlaybackEvents();
            }
        });
    }

    public void sendPlaybackEvents() {
        if(mPlaybackSession.getEvents().length() != 0) {
            JSONObject object = createPlaybackEvents();
            mDispatcher.toPlaybackEvents(object);
        }
    }

    public JSONObject createPlaybackEvents() {

        JSONObject globalProperties = new JSONObject();
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        try {

            // Events are copied into the object before resetEvents clears the session's queue, so
            // this order matters. The result is the session items plus timestamp, events and an
            // empty globalProperties.
            mSessionItems = mPlaybackSession.getSessionItems();
            mSessionItems.put("timestamp", timestamp.getTime());

            mSessionItems.put("events", mPlaybackSession.getEvents());
            mPlaybackSession.resetEvents();

            mSessionItems.put("globalProperties", globalProperties);

        } catch (JSONException e) {
            NMPLog.e(TAG, "Error whilst building json metrics payload: " + e.getMessage());

        }
        return mSessionItems;
    }

}
