/*
 * Exercises EventsReporter and MetricsReporter against a local StandIn server serving
 * stubs/server/data, with a PlaybackSession built around a fresh NMPVideoView, a content id and an
 * account id. Posts go out asynchronously, so each test polls through runUntil, which alternates
 * running the main looper and sleeping until the server holds the expected posts. One test checks
 * that the queued events go out once, with the operator header, and another checks the metrics of
 * a player that never played. The last shows a refused metrics post counted in the next payload
 * until stop resets it.
 */
package dorsafen.insight.agent.reporters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import dorsafen.insight.agent.PlaybackSession;
import dorsafen.insight.agent.utils.ContentInfoHolder;
import dorsafen.insight.agent.utils.Dispatcher;
import dorsafen.insight.agent.utils.UserInfoHolder;
import dorsafen.nmp.sdk.NMPVideoView;
import standin.StandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The insight reporters posting a playback session's events and metrics to the collector. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InsightReportingTest {

    private StandIn server;
    private Context context;
    private PlaybackSession session;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; url() gives the resulting base.
        server = StandIn.start(Paths.get("stubs/server/data"), 0);
        context = RuntimeEnvironment.getApplication();
        ContentInfoHolder content = new ContentInfoHolder();
        content.setContentId("VOD-MV1");
        UserInfoHolder user = new UserInfoHolder();
        user.setAccountId("1000001");
        // A new session for each test, so events queued in one test never carry over to another.
        session = new PlaybackSession(new NMPVideoView(context), content, user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each round moves the main looper's clock 25 ms, tests the condition, then sleeps 25 ms of
     * real time so work on other threads can progress; returns false once timeoutMs of real time
     * has gone.
     */
    private static boolean runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (done.getAsBoolean()) return true;
            Thread.sleep(25);
        }
        return false;
    }

    @Test
    public void stopSendsTheQueuedEventsOnceWithTheOperatorId() throws Exception {
        Dispatcher dispatcher = new Dispatcher(context, server.url().replaceAll("/$", ""), "operator-7");
        EventsReporter reporter = new EventsReporter(60000, 30000, dispatcher, session);
        session.addEvent("playbackStarted", new JSONObject().put("position", 0));
        // An event may have null attributes.
        session.addEvent("paused", null);
        reporter.start();
        // Stopping straight after start is what sends the two queued events here; the test then
        // waits for exactly one post.
        reporter.stop();

        assertTrue(runUntil(() -> server.insightEvents().size() == 1, 10000));
        JsonObject got = server.insightEvents().get(0);
        assertEquals("operator-7", got.get("X-Operator-Id").getAsString());
        assertEquals("VOD-MV1", got.getAsJsonObject("content").get("contentId").getAsString());
        assertEquals("1000001", got.getAsJsonObject("user").get("accountId").getAsString());
        JsonArray events = got.getAsJsonArray("events");
        assertEquals(2, events.size());
        assertEquals("playbackStarted", events.get(0).getAsJsonObject().get("type").getAsString());
        // The first event's attributes reach the collector as given: position 0.
        assertEquals(0, events.get(0).getAsJsonObject().getAsJsonObject("attributes").get("position").getAsInt());

        // The batch left the queue: nothing more goes out.
        reporter.sendPlaybackEvents();
        // A condition that is never true, used only to let 500 ms of looper and real time pass so
        // a stray post would have time to arrive.
        runUntil(() -> false, 500);
        assertEquals(1, server.insightEvents().size());
    }

    @Test
    public void metricsOfAPlayerWithoutDurationReportWallClockViewing() throws Exception {
        // The same operator id, so the X-Operator-Id check matches the events test.
        Dispatcher dispatcher = new Dispatcher(context, server.url().replaceAll("/$", ""), "operator-7");
        MetricsReporter reporter = new MetricsReporter(60000, 30000, dispatcher, session);
        reporter.start();
        // Sent explicitly before stop, while the player has loaded nothing and no time has passed.
        reporter.sendPlaybackMetrics();
        reporter.stop();

        assertTrue(runUntil(() -> server.insightMetrics().size() == 1, 10000));
        JsonObject got = server.insightMetrics().get(0);
        assertEquals("operator-7", got.get("X-Operator-Id").getAsString());
        assertEquals(session.getSessionItems().getString("sessionId"), got.get("sessionId").getAsString());
        // With no duration known, the payload leaves out completion percent, and viewing comes to
        // 0 seconds.
        assertFalse(got.has("contentCompletionPercent"));
        assertEquals(0, got.get("viewingSeconds").getAsInt());
        assertEquals(0, got.get("submissionFailures").getAsInt());
        assertFalse(got.has("submissionErrors"));
        assertFalse(got.has("offsetFromLive"));
    }

    @Test
    public void aRefusedMetricsPostIsReportedInTheNextMetricsUntilStop() throws Exception {
        // A path under the server that it answers with 404, as asserted below, so the metrics post
        // is refused.
        Dispatcher dispatcher = new Dispatcher(context, server.url() + "gone", "operator-7");
        MetricsReporter reporter = new MetricsReporter(60000, 30000, dispatcher, session);
        reporter.start();
        reporter.sendPlaybackMetrics();

        // Waits until the dispatcher has counted the failed submission.
        assertTrue(runUntil(() -> dispatcher.getNumberOfSubmissionErrors() == 1, 10000));
        // Builds the next payload without sending it; it carries the failure count and the status
        // code as a string.
        JSONObject next = reporter.createPlaybackMetrics();
        assertEquals(1, next.getInt("submissionFailures"));
        assertEquals("404", next.getJSONArray("submissionErrors").getString(0));
        assertTrue(server.insightMetrics().isEmpty());

        // After stop the failure count in a new payload is back to 0.
        reporter.stop();
        assertEquals(0, reporter.createPlaybackMetrics().getInt("submissionFailures"));
    }
}
