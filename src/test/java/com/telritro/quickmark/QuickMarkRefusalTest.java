/*
 * Drives a QuickMarkView through a refused licence request under Robolectric, playing the page's
 * part by hand. The test configures the view, starts it and marks the shadowed browser as loaded.
 * It then collects each new script the view evaluates until "marker.start()" and parses the
 * marker.setX('value') calls into a map. It sends the page's POST itself from those values and
 * feeds the answer back through the "player_interface" bridge as error and setStarted calls.
 * Finally it checks what the listener heard, the view's started state and the single request the
 * server recorded.
 */
package com.telritro.quickmark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import il.net.sysazo.sharedvod.AndroidHost;
import standin.StandIn;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's watermark example: QuickMarkView laid in an activity's window, whose page (played here
 * as its script runs, from the calls the view makes into it) asks the stand-in's watermark licence
 * server for the premark and is refused; the refusal comes back through the view's error listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = {AndroidHost.Browser.class})
public class QuickMarkRefusalTest {

    // A new server for each test, from AndroidHost.startServers; its url() is the base the view is
    // pointed at, and licenceRequests() holds what it received.
    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = AndroidHost.startServers();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theWatermarkLicenceIsRefusedAndTheErrorListenerHearsIt() throws Exception {
        // setup() takes the activity through create, start and resume, so it has a window the view
        // can be added to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuickMarkView mark = new QuickMarkView(activity);
        activity.addContentView(mark, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A thread-safe list, so entries added from a listener call on any thread are seen by the
        // assertions at the end.
        List<Object[]> heard = new CopyOnWriteArrayList<>();
        // Each error is kept as {view, id, message}, so one assertArrayEquals can compare all
        // three.
        mark.addOnErrorListener((view, id, message) -> heard.add(new Object[]{view, id, message}));
        mark.setToken("licence-token-1");
        mark.setApiKey("api-key-1");
        mark.setTenant("tenant-1");
        // The "quickmark/" suffix is what the server later records as the path "/quickmark/".
        mark.setURL(server.url() + "quickmark/");
        mark.startWatermark();

        // the page finishes loading; the view then hands it the queued calls, one main-looper task each
        AndroidHost.Browser browser = AndroidHost.Browser.of(mark);
        // Reports the page as finished loading, which is what lets the view start handing over its
        // queued calls.
        browser.finish(mark, "blarg://ignored");
        List<String> scripts = new ArrayList<>();
        // Seeded with the script evaluated right at load, so a call made before the loop's first
        // check is not lost.
        scripts.add(browser.getLastEvaluatedJavascript());
        // Polls for up to 10 s; a script is appended only when it differs from the last one kept,
        // so repeats collapse, and polling stops once the view calls marker.start().
        assertTrue(AndroidHost.runTasksUntil(() -> {
            String js = browser.getLastEvaluatedJavascript();
            if (!js.equals(scripts.get(scripts.size() - 1))) scripts.add(js);
            return js.equals("marker.start()");
        }, 10_000));
        Map<String, String> settings = new HashMap<>();
        // Captures the setter name and its single-quoted argument; for example
        // "marker.setToken('licence-token-1')" gives Token mapped to licence-token-1.
        Matcher set = Pattern.compile("marker\\.set(\\w+)\\('(.*)'\\)").matcher("");
        for (String js : scripts) {
            // matches() needs the whole script to be one setter call, so marker.start() and other
            // scripts are skipped; a later call to the same setter overwrites the earlier value.
            if (set.reset(js).matches()) settings.put(set.group(1), set.group(2));
        }
        assertEquals(server.url() + "quickmark/", settings.get("URL"));

        // the page's start(): POST {tenant, token}, the API key in X-Api-Key; a non-200 answer is error(3, ...)
        HttpURLConnection post = (HttpURLConnection) new URL(settings.get("URL")).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.setRequestProperty("X-Api-Key", settings.get("ApiKey"));
        JsonObject body = new JsonObject();
        body.addProperty("tenant", settings.get("Tenant"));
        body.addProperty("token", settings.get("Token"));
        // Closing the stream completes the body before getResponseCode sends it and reads the
        // answer.
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection returns a 4xx code here instead of throwing, so the refusal can be
        // asserted.
        int status = post.getResponseCode();
        assertEquals(403, status);
        // Looked up by the name the view registered it under, and called reflectively because its
        // class is not visible to the test.
        Object bridge = browser.getJavascriptInterface("player_interface");
        bridge.getClass().getMethod("error", int.class, String.class).invoke(bridge, 3, "Service answered HTTP " + status);
        // As the page would after the failure; checked through isStarted below.
        bridge.getClass().getMethod("setStarted", boolean.class).invoke(bridge, false);

        assertEquals(1, heard.size());
        // The page's code 3 reaches the listener as ErrorID.CannotContactServer, with the message
        // passed on unchanged.
        assertArrayEquals(new Object[]{mark, ErrorID.CannotContactServer, "Service answered HTTP 403"}, heard.get(0));
        assertFalse(mark.isStarted());
        // Exactly one licence request, carrying the path, body fields and header taken from the
        // view's settings.
        assertEquals(1, server.licenceRequests().size());
        Map<String, String> request = server.licenceRequests().get(0);
        assertEquals("/quickmark/", request.get("path"));
        assertEquals("tenant-1", request.get("tenant"));
        assertEquals("licence-token-1", request.get("token"));
        assertEquals("api-key-1", request.get("X-Api-Key"));
    }
}
