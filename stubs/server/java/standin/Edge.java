// Stand-in for the outside hosts the app reaches by literal name: the CDN (HLS master/media playlists
// and segments, and the allocation answers of the CDN and of the head-end's abr_vod / LIVE paths),
// the lead form (/e/f2), the TV portal page (/P_2/Default.aspx), the TV Widevine licence server
// (ALWAYS refuses with HTTP 403), the watermark licence server (/quickmark/, ALWAYS refuses with HTTP
// 403), the ad HDK page and report host (/CDN/hdk/, /monitor/), the insight collector
// (/api/v1/playback_events|metrics) and the backend's search.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the edge-host routes that StandIn.route hands over, reading fixture files through
 * file(), which resolves names against the Catalog's data folder. The CDN path /shls/<id>/<name>
 * turns into one of four answers: an allocation reply (when the query carries one of three app
 * markers and a live token), the master playlist, a media playlist, or a segment. A live media
 * playlist is built from the wall clock, using the first stored segment's duration. Segment
 * numbers wrap modulo the stored segment list, so any sequence number maps to a real file. Tokens,
 * lead forms, licence requests, ad reports and insight bodies are checked against, or appended to,
 * the StandIn's shared maps and lists, which its test accessors expose.
 */
final class Edge {

    static final String M3U8 = "application/vnd.apple.mpegurl";
    static final String TEXT = "text/plain; charset=utf-8";

    private final StandIn s;

    Edge(StandIn s) {
        this.s = s;
    }

    private Path file(String name) {
        return s.data.dir.resolve(name).normalize();
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(file(name)), StandardCharsets.UTF_8);
    }

    // -------------------------------------------------------------------------- CDN

    /** The channel of a head-end live reference such as btv/CH11/DRMLIVE (or the CDN's LIVE$CH11). */
    JsonObject channelOfNodeRef(String ref) {
        String[] parts = ref.replace("LIVE$", "").split("/");
        return s.data.channel(parts.length > 1 ? parts[1] : parts[0]);
    }

    private boolean known(String id) {
        return id.startsWith("LIVE$") ? channelOfNodeRef(id) != null : s.data.titleByDrmId(id) != null;
    }

    /** A head-end token given in the query, under "token" or any other name. */
    private StandIn.Token tokenOf(StandIn.Req r) {
        StandIn.Token t = s.token(r.q("token"));
        if (t != null) return t;
        for (List<String> vs : r.query.values())
            for (String v : vs) if ((t = s.token(v)) != null) return t;
        return null;
    }

    /** Segment file names listed in the stored media playlist, with their durations. */
    private List<String[]> segments() throws IOException {
        List<String[]> out = new ArrayList<>();
        String dur = "6.0";
        for (String line : read("hls/media.m3u8").split("\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) dur = line.substring(8).replace(",", "");
            else if (!line.isEmpty() && !line.startsWith("#")) out.add(new String[]{line, dur});
        }
        return out;
    }

    StandIn.Res cdn(StandIn.Req r) throws IOException {
        String[] parts = r.path.substring("/shls/".length()).split("/");
        if (parts.length != 2) return StandIn.text(404, TEXT, "no such stream");
        String id = parts[0], name = parts[1];
        boolean live = id.startsWith("LIVE$");
        if (!known(id)) return StandIn.text(404, TEXT, "unknown stream " + id);
        String all = r.rawQuery == null ? "" : r.rawQuery;
        if (name.matches("\\d+\\.m3u8") && (all.contains("APPCDNDRMVOD") || all.contains("AndroidDRMLIVE") || all.contains("APPDRMVODCDNDW"))) {
            // Allocation: the app takes the whole body as the address to play.
            if (tokenOf(r) == null) return StandIn.text(403, TEXT, "token refused");
            return StandIn.text(200, TEXT, r.base() + "/shls/" + id + "/" + name);
        }
        if (name.matches("\\d+\\.m3u8")) return StandIn.text(200, M3U8, read("hls/master.m3u8"));
        if (name.endsWith(".m3u8")) {
            if (!live) return StandIn.text(200, M3U8, read("hls/media.m3u8"));
            // Live window: the last three segments of a clock-driven sequence.
            List<String[]> segs = segments();
            double dur = Double.parseDouble(segs.get(0)[1]);
            long seq = (long) (System.currentTimeMillis() / 1000 / dur);
            StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + (int) Math.ceil(dur)
                    + "\n#EXT-X-MEDIA-SEQUENCE:" + (seq - 2) + "\n");
            for (long i = seq - 2; i <= seq; i++) b.append("#EXTINF:").append(dur).append(",\nseg_").append(i).append(".ts\n");
            return StandIn.text(200, M3U8, b.toString());
        }
        Matcher m = Pattern.compile("seg_?(\\d+)\\.ts").matcher(name);
        if (m.matches()) {
            List<String[]> segs = segments();
            String seg = segs.get((int) (Long.parseLong(m.group(1)) % segs.size()))[0];
            return new StandIn.Res(200, "video/mp2t", Files.readAllBytes(file("hls/" + seg)));
        }
        return StandIn.text(404, TEXT, "no such file " + name);
    }

    /** Head-end allocation (abr_vod/<drmId>/APPDRMVOD, <noderef>/LIVE/END/AndroidDRMLIVE): XML with the address to play. */
    StandIn.Res allocation(StandIn.Req r, String ref, boolean live) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<AllocationResponse>\n");
        StandIn.Token t = s.token(r.q("token"));
        String id = live ? (channelOfNodeRef(ref) == null ? null : "LIVE$" + ref.split("/")[Math.min(1, ref.split("/").length - 1)]) : ref;
        if (t == null) {
            x.append("  <status>ERROR</status>\n  <errorCode>2001</errorCode>\n  <errorMessage>invalid token</errorMessage>\n");
        } else if (id == null || !known(id)) {
            x.append("  <status>ERROR</status>\n  <errorCode>404</errorCode>\n  <errorMessage>unknown content ").append(esc(ref)).append("</errorMessage>\n");
        } else {
            x.append("  <status>OK</status>\n  <contentId>").append(esc(ref)).append("</contentId>\n  <url>")
                    .append(esc(r.base() + "/shls/" + id + (live ? "/5.m3u8" : "/10.m3u8"))).append("</url>\n");
        }
        return StandIn.text(200, "text/xml; charset=utf-8", x.append("</AllocationResponse>\n").toString());
    }

    static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------ lead form

    StandIn.Res lead(StandIn.Req r) {
        if (!"POST".equals(r.method)) return StandIn.text(405, TEXT, "POST only");
        Map<String, String> f = r.fields();
        String email = null, form = null;
        for (Map.Entry<String, String> e : f.entrySet()) {
            String k = e.getKey().toLowerCase(Locale.ROOT);
            if (k.contains("email")) email = e.getValue();
            if (k.contains("formname")) form = e.getValue();
        }
        JsonObject o = new JsonObject();
        if (form == null || form.isEmpty() || email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            o.addProperty("status", "rejected");
            o.addProperty("reason", form == null || form.isEmpty() ? "form name missing" : "email missing or malformed");
            return StandIn.json(400, o);
        }
        f.put("leadId", s.newId("lead-"));
        s.leadForms.add(f);
        o.addProperty("status", "received");
        o.addProperty("leadId", f.get("leadId"));
        o.addProperty("form", form);
        return StandIn.json(o);
    }

    // ------------------------------------------------------------------- TV portal

    StandIn.Res portal(StandIn.Req r) throws IOException {
        JsonArray items = new JsonArray();
        for (JsonObject c : s.data.services.values()) {
            boolean radio = c.get("radio").getAsBoolean();
            String loc = Catalog.str(c, "networkLocation");
            JsonObject i = new JsonObject();
            i.addProperty("title", Catalog.str(c, "title"));
            // the portal plays a station as its MP3 stream
            i.addProperty("url", radio ? r.base() + "/radio/" + Catalog.str(c, "id") + ".mp3" : r.base() + "/shls/LIVE$" + loc.split("/")[1] + "/5.m3u8");
            i.addProperty("token", "portal-" + Catalog.str(c, "drmId"));
            i.addProperty("videoType", "live");
            i.addProperty("streamType", radio ? "mp3" : "hls");
            items.add(i);
        }
        for (JsonObject t : s.data.titles.values()) {
            JsonObject i = new JsonObject();
            i.addProperty("title", Catalog.str(t, "title"));
            // titles are Widevine-protected DASH on the TV
            i.addProperty("url", r.base() + "/dash/" + Catalog.str(t, "drmId") + "/manifest.mpd");
            i.addProperty("token", "portal-" + Catalog.str(t, "drmId"));
            i.addProperty("videoType", "vod");
            i.addProperty("streamType", "dash");
            items.add(i);
        }
        return StandIn.text(200, "text/html; charset=utf-8", read("tv/portal.html").replace("/*ITEMS*/[]", StandIn.GSON.toJson(items)));
    }

    // ------------------------------------------------------------ licence server

    /** TV Widevine licence: ALWAYS refused. */
    StandIn.Res licence(StandIn.Req r) {
        String token = r.ex.getRequestHeaders().getFirst("nv-application-data");
        String challenge = Catalog.str(r.json(), "challenge");
        return refuseLicence(r, token == null || token.isEmpty() ? "no nv-application-data" : challenge == null ? "no challenge" : "no rights for this device",
                "nv-application-data", String.valueOf(token), "challengeLength", String.valueOf(challenge == null ? 0 : challenge.length()));
    }

    /**
     * QuickMarkView's watermark service, whose page POSTs {tenant, token} (the token an encoded
     * licence) with the API key in X-Api-Key: ALWAYS refused.
     */
    StandIn.Res quickmark(StandIn.Req r) {
        JsonObject body = r.json();
        String tenant = Catalog.str(body, "tenant"), token = Catalog.str(body, "token");
        return refuseLicence(r, token == null || token.isEmpty() ? "no token" : "no watermark licence for tenant " + tenant,
                "X-Api-Key", String.valueOf(r.ex.getRequestHeaders().getFirst("X-Api-Key")), "tenant", String.valueOf(tenant), "token", String.valueOf(token));
    }

    /** Records a licence request (its path, method and the given name/value pairs) and refuses it: HTTP 403. */
    private StandIn.Res refuseLicence(StandIn.Req r, String reason, String... fields) {
        Map<String, String> rec = new java.util.LinkedHashMap<>();
        rec.put("path", r.path);
        rec.put("method", r.method);
        for (int i = 0; i < fields.length; i += 2) rec.put(fields[i], fields[i + 1]);
        s.licenceRequests.add(rec);
        JsonObject o = new JsonObject();
        o.addProperty("error", "LICENSE_REFUSED");
        o.addProperty("reason", reason);
        return StandIn.json(403, o);
    }

    // ------------------------------------------------------------------------ ads

    StandIn.Res hdk(StandIn.Req r) throws IOException {
        Path f = file("hdk/" + r.path.substring("/CDN/hdk/".length()));
        if (!f.startsWith(s.data.dir.resolve("hdk")) || !Files.isRegularFile(f)) return StandIn.text(404, TEXT, "no such file");
        String n = f.getFileName().toString();
        String type = n.endsWith(".html") ? "text/html; charset=utf-8" : n.endsWith(".js") ? "application/javascript"
                : n.endsWith(".m3u8") ? M3U8 : n.endsWith(".ts") ? "video/mp2t" : "application/octet-stream";
        return new StandIn.Res(200, type, Files.readAllBytes(f));
    }

    StandIn.Res monitor(StandIn.Req r) {
        Map<String, String> f = r.fields();
        f.put("_method", r.method);
        f.put("_body", r.text());
        s.adReports.add(f);
        return StandIn.text(200, TEXT, "OK " + s.adReports.size());
    }

    // ------------------------------------------------------------------- insight

    StandIn.Res insight(StandIn.Req r) {
        boolean events = r.path.equals("/api/v1/playback_events"), metrics = r.path.equals("/api/v1/playback_metrics");
        if (!(events || metrics) || !"POST".equals(r.method)) return StandIn.text(404, TEXT, "no such collector");
        JsonObject body;
        try {
            JsonElement e = JsonParser.parseString(r.text());
            if (!e.isJsonObject()) throw new IllegalStateException("not an object");
            body = e.getAsJsonObject();
        } catch (RuntimeException e) {
            JsonObject o = new JsonObject();
            o.addProperty("error", "body is not a JSON object");
            return StandIn.json(400, o);
        }
        body.addProperty("X-Operator-Id", r.ex.getRequestHeaders().getFirst("X-Operator-Id"));
        (events ? s.insightEvents : s.insightMetrics).add(body);
        JsonObject o = new JsonObject();
        o.addProperty("status", "accepted");
        o.addProperty("received", (events ? s.insightEvents : s.insightMetrics).size());
        return StandIn.json(o);
    }

    // -------------------------------------------------------------------- search

    StandIn.Res search(StandIn.Req r) {
        String text = r.q("text");
        if (text == null || text.isBlank()) return s.fail("1005");
        Long max = StandIn.number(r.q("rows"));
        JsonArray a = new JsonArray();
        s.data.search(text, max == null ? 50 : max.intValue()).forEach(a::add);
        return StandIn.ok(a);
    }
}
