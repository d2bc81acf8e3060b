/*
 * Checks caption timing in NMPVideoView while it plays a 12-second local HLS playlist. Captions
 * come from three kinds of source: SRT served over loopback HTTP, SRT given as bytes, or an
 * SMPTE-TT cue posted as if the native demuxer had reached it. play advances real time and the
 * main looper's clock together in small steps, and after each step expect compares the visible
 * text with the cue's window. Each window edge has SLACK_MS of grace on both sides, where either
 * state passes. Setup loads the native player and starts playback; teardown stops it, and the HTTP
 * server if a test started one.
 */
package dorsafen.nmp.sdk.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import dorsafen.nmp.sdk.NMPMediaPlayer;
import dorsafen.nmp.sdk.NMPSDK;
import dorsafen.nmp.sdk.NMPTimedText;
import dorsafen.nmp.sdk.NMPTrackInfo;
import dorsafen.nmp.sdk.NMPVideoView;
import il.net.sysazo.sharedvod.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Captions of a local HLS item played through NMPVideoView: an SRT file added as an external subtitle
 * source, and an SMPTE-TT cue given to the player as its native demuxer gives timed text. The native
 * player's position follows real time, so the test plays in small real steps and moves the main
 * looper's clock by the same amount.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.DeviceAudio.class)
public class CaptionTimingTest {

    /**
     * Real time slept between checks; a 6 s play makes roughly 300 checks.
     */
    private static final long STEP_MS = 20;
    /** How far from a cue's edges the check waits: a step, the looper's lag and a clear timer's rounding. */
    private static final int SLACK_MS = 200;

    private Activity activity;
    private NMPVideoView video;
    /**
     * Null unless a test starts a server; tearDown stops it only then.
     */
    private HttpServer http;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The native player must load before the view can play at all; the message names what
        // failed.
        assertTrue("native player stand-in", NMPSDK.load(activity));
        video = new NMPVideoView(activity);
        activity.setContentView(video);
        // A 12 s item; a folder of the app's own that needs no storage permission.
        File playlist = new File(activity.getExternalFilesDir(null), "item.m3u8");
        // Two 6.0 s segments in a VOD playlist closed by EXT-X-ENDLIST, giving the 6.0 + 6.0 =
        // 12000 ms duration asserted below.
        Files.write(playlist.toPath(), ("#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXT-X-PLAYLIST-TYPE:VOD\n"
                + "#EXTINF:6.0,\na.ts\n#EXTINF:6.0,\nb.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
        video.setVideoPath("file://" + playlist.getAbsolutePath());
        video.start();
        // Runs the main-looper tasks now due, so preparation has finished before duration and
        // playing state are read.
        idle();
        assertEquals(12000, video.getDuration());
        assertTrue(video.isPlaying());
    }

    @After
    public void tearDown() {
        video.stopPlayback();
        if (http != null) http.stop(0);
    }

    @Test
    public void srtCuesShowOnlyInsideTheirWindows() throws Exception {
        // Two cues, 2.0–3.2 s and 4.0–5.0 s; SRT writes milliseconds after a comma.
        byte[] srt = ("1\n00:00:02,000 --> 00:00:03,200\nHello there\n\n"
                + "2\n00:00:04,000 --> 00:00:05,000\nSecond cue\n").getBytes(StandardCharsets.UTF_8);
        // Bound to the loopback address on port 0, so any free port is taken; the URL below reads
        // the real port back.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/subs/en.srt", exchange -> {
            // Content-Length is the exact byte count of the SRT body.
            exchange.sendResponseHeaders(200, srt.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(srt); }
        });
        http.start();

        assertTrue(video.addSubtitleSource("http://127.0.0.1:" + http.getAddress().getPort() + "/subs/en.srt",
                "application/x-subrip", "en"));
        // The track shows up only after the download, so this waits up to 5 s for an "en" subtitle
        // track to be listed.
        assertTrue("subtitle track added", AndroidHost.runUntil(() -> subtitleTrack() >= 0, 5000));
        video.selectTrack(subtitleTrack());

        // Plays to 6 s, past the second cue's end plus slack (5000 + 200 = 5200), so both cues are
        // seen to clear.
        play(6000, pos -> {
            expect(pos, 2000, 3200, "Hello there");
            expect(pos, 4000, 5000, "Second cue");
        });
    }

    @Test
    public void srtCueTextShowsAsWritten() throws Exception {
        // A cue whose whole text is a number, and one with a character that is markup in TTML.
        addSrt("en", "1\n00:00:02,000 --> 00:00:03,000\n42\n\n"
                + "2\n00:00:03,500 --> 00:00:04,500\nFish & chips\n");
        // subtitleTrack("en") works here because addSrt has already waited for the track to be
        // listed.
        video.selectTrack(subtitleTrack("en"));

        // Plays to 5 s, past the second cue's clearing zone (4500 + 200 = 4700); both texts must
        // appear exactly as written.
        play(5000, pos -> {
            expect(pos, 2000, 3000, "42");
            expect(pos, 3500, 4500, "Fish & chips");
        });
    }

    @Test
    public void switchingToAShorterSrtTrackShowsItsCues() throws Exception {
        addSrt("en", "1\n00:00:01,000 --> 00:00:01,500\nOne\n\n2\n00:00:02,000 --> 00:00:02,800\nTwo\n\n"
                + "3\n00:00:04,000 --> 00:00:05,000\nThree\n");
        // fr has no third cue, which the switch below relies on.
        addSrt("fr", "1\n00:00:02,000 --> 00:00:02,800\nDeux\n\n2\n00:00:04,000 --> 00:00:05,000\nTrois\n");
        video.selectTrack(subtitleTrack("en"));
        // Stops once the position reaches 3 s, after en's second cue and before its third.
        play(3000, pos -> expect(pos, 2000, 2800, "Two"));

        // en has reached its third cue, an index fr does not have.
        video.selectTrack(subtitleTrack("fr"));
        // Plays on from about 3 s to 5.5 s; Trois must show between 4.2 and 4.8 s and be absent
        // before 3.8 s and after 5.2 s.
        play(5500, pos -> {
            expect(pos, 4000, 5000, "Trois");
            // en's third cue, due at 4–5 s, must not show at any step after the switch.
            assertFalse("en cue shown at " + pos,
                    String.join("|", AndroidHost.visibleTexts(video)).contains("Three"));
        });
    }

    @Test
    public void smpteCueShowsFromItsBeginUntilItsEnd() throws Exception {
        // A temporary file, deleted when the JVM exits; its contents are read back as the cue's
        // text.
        File ttml = File.createTempFile("cue", ".xml");
        ttml.deleteOnExit();
        Files.write(ttml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<tt xmlns=\"http://www.w3.org/ns/ttml\" xmlns:tts=\"http://www.w3.org/ns/ttml#styling\""
                + " xmlns:ttp=\"http://www.w3.org/ns/ttml#parameter\" ttp:cellResolution=\"32 15\">\n"
                + " <head>\n  <styling><style xml:id=\"s1\" tts:color=\"yellow\" tts:fontStyle=\"italic\"/></styling>\n"
                + "  <layout><region xml:id=\"r1\" tts:origin=\"10% 80%\" tts:extent=\"80% 15%\"/></layout>\n </head>\n"
                + " <body><div><p region=\"r1\" style=\"s1\" begin=\"00:00:02.000\" end=\"00:00:03.500\">Mind the gap</p></div></body>\n"
                + "</tt>\n").getBytes(StandardCharsets.UTF_8));
        // The begin and end given here (2000 and 3500 ms) are what expect reads back through
        // getBeginTime and getEndTime.
        NMPTimedText cue = new NMPTimedText(3, 2000, 3500, new String(Files.readAllBytes(ttml.toPath()), StandardCharsets.UTF_8));

        // A one-element array, so the lambda can change the flag.
        boolean[] posted = {false};
        play(5000, pos -> {
            // Posts the cue once, at the first step at or after its begin, as a demuxer reaching
            // it would.
            if (!posted[0] && pos >= cue.getBeginTime()) {
                postTimedTextFromNative(cue);
                posted[0] = true;
            }
            // The window is the cue's own 2000–3500 ms, so the text must show from 2.2 s to 3.3 s
            // and be gone after 3.7 s.
            expect(pos, cue.getBeginTime(), cue.getEndTime(), "Mind the gap");
        });
    }

    @Test
    public void smpteCueWithItsRegionOnTheDivShows() throws Exception {
        // The region sits on the div, and the document is indented, so white space comes before the p.
        String ttml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<tt xmlns=\"http://www.w3.org/ns/ttml\" xmlns:tts=\"http://www.w3.org/ns/ttml#styling\""
                + " xmlns:ttp=\"http://www.w3.org/ns/ttml#parameter\" ttp:cellResolution=\"32 15\">\n"
                + " <head>\n  <layout><region xml:id=\"r1\" tts:origin=\"10% 80%\" tts:extent=\"80% 15%\"/></layout>\n </head>\n"
                + " <body>\n  <div region=\"r1\">\n   <p begin=\"00:00:02.000\" end=\"00:00:03.500\">Stand clear</p>\n  </div>\n </body>\n"
                + "</tt>\n";
        // The same timing as the styled cue above; only the place of the region differs.
        NMPTimedText cue = new NMPTimedText(3, 2000, 3500, ttml);

        boolean[] posted = {false};
        // Same posting and checks as the styled cue: posted once at its begin, then checked
        // against its own window.
        play(5000, pos -> {
            if (!posted[0] && pos >= cue.getBeginTime()) {
                postTimedTextFromNative(cue);
                posted[0] = true;
            }
            expect(pos, cue.getBeginTime(), cue.getEndTime(), "Stand clear");
        });
    }

    /** Plays until the position passes endMs, running check with the position after each step. */
    private void play(int endMs, java.util.function.IntConsumer check) throws InterruptedException {
        // The looper is moved by the real time between steps, sleep plus work, not by STEP_MS
        // alone, so its clock keeps pace with the native player's real-time position.
        long last = System.nanoTime();
        int pos;
        // The loop ends once the position read here reaches endMs; the check itself uses a fresh
        // read taken after the looper has run.
        while ((pos = video.getCurrentPosition()) < endMs) {
            Thread.sleep(STEP_MS);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            check.accept(video.getCurrentPosition());
        }
        // The last position read must stay within the 12000 ms duration.
        assertTrue(pos <= video.getDuration());
    }

    /**
     * Three zones per cue; for 2000–3200 ms the text must show from 2201 to 2999, must be hidden
     * below 1800 or above 3400, and either state passes in 1800–2200 and 3000–3400. Matching is by
     * substring of all visible texts joined, so a longer text containing it also counts.
     */
    private void expect(int pos, int begin, int end, String text) {
        boolean shown = String.join("|", AndroidHost.visibleTexts(video)).contains(text);
        if (pos > begin + SLACK_MS && pos < end - SLACK_MS) {
            assertTrue("'" + text + "' missing at " + pos, shown);
        } else if (pos < begin - SLACK_MS || pos > end + SLACK_MS) {
            assertFalse("'" + text + "' shown at " + pos, shown);
        }
    }

    private int subtitleTrack() {
        return subtitleTrack("en");
    }

    private int subtitleTrack(String language) {
        NMPTrackInfo[] tracks = video.getNMPTrackInfo();
        for (int i = 0; tracks != null && i < tracks.length; i++) {
            // Takes the first track of type 3 whose language equals the argument; returns -1 when
            // none matches or the track list is null.
            if (tracks[i].getTrackType() == 3 && language.equals(tracks[i].getLanguage())) return i;
        }
        return -1;
    }

    /** Adds SRT text as an external subtitle source, as an app holding the file would. */
    private void addSrt(String language, String srt) {
        // The byte form needs no server; the call must report success.
        assertTrue(video.addSubtitleSource(srt.getBytes(StandardCharsets.UTF_8), "application/x-subrip", language));
        // Waits up to 5 s for the new track to be listed under that language.
        assertTrue("subtitle track added", AndroidHost.runUntil(() -> subtitleTrack(language) >= 0, 5000));
    }

    /** What the native demuxer does with a cue it reaches: MEDIA_TIMED_TEXT (99), kind timed text (1). */
    private void postTimedTextFromNative(NMPTimedText cue) {
        try {
            // mMediaPlayer is private, so the view's player is reached through reflection.
            Field f = NMPVideoView.class.getDeclaredField("mMediaPlayer");
            f.setAccessible(true);
            NMPMediaPlayer player = (NMPMediaPlayer) f.get(video);
            Method post = NMPMediaPlayer.class.getDeclaredMethod("postEventFromNative",
                    Object.class, int.class, int.class, int.class, Object.class);
            post.setAccessible(true);
            // The first argument is a WeakReference to the player itself, passed as the method's
            // Object parameter; the cue goes as the event's object.
            post.invoke(player, new WeakReference<>(player), 99, 1, 0, cue);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the test instead of skipping the cue.
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        // Runs the tasks already due without moving the looper's clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
