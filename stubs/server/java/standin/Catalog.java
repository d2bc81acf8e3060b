// Stand-in for the head-end's metadata store and the backend's configuration tables: reads the
// data files (users, channels, programmes, catalog, editorials, general declaration) and answers
// queries on them in the JSON shapes the app parses (Node/Nodes, Editorial/Editorials,
// Channel/Channels, Program/Programs, UniverseData, the general declaration).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

final class Catalog {

    static final String VOD_HEAD = "metadata/delivery/GLOBAL/vod/";
    static final String BTV_HEAD = "metadata/delivery/GLOBAL/btv/";

    final Path dir;
    final JsonObject users, channels, programmes, catalog, editorials, gd, networks, errors, content;
    final Map<String, JsonObject> nodes = new LinkedHashMap<>();
    final Map<String, JsonObject> titles = new LinkedHashMap<>();
    final Map<String, JsonObject> services = new LinkedHashMap<>();
    final int version;

    Catalog(Path dir) throws IOException {
        this.dir = dir;
        users = read("users.json");
        channels = read("channels.json");
        programmes = read("programmes.json");
        catalog = read("catalog.json");
        editorials = read("editorials.json");
        gd = read("generaldeclaration.json").getAsJsonObject("data");
        networks = read("networks.json");
        errors = read("errors.json");
        content = read("content.json");
        for (JsonElement e : catalog.getAsJsonArray("nodes")) nodes.put(str(e, "id"), e.getAsJsonObject());
        for (JsonElement e : editorials.getAsJsonArray("editorials")) titles.put(str(e, "id"), e.getAsJsonObject());
        for (JsonElement e : channels.getAsJsonArray("channels")) services.put(str(e, "id"), e.getAsJsonObject());
        // The metadata version moves whenever the catalog files change.
        CRC32 crc = new CRC32();
        for (String f : new String[]{"catalog.json", "editorials.json", "channels.json", "programmes.json"})
            crc.update(Files.readAllBytes(dir.resolve(f)));
        version = (int) (crc.getValue() & 0x3fffffff);
    }

    JsonObject read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static String str(JsonElement o, String key) {
        JsonElement v = o == null ? null : o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    static String str(JsonElement o, String key, String def) {
        String v = str(o, key);
        return v == null ? def : v;
    }

    String param(String key) {
        return str(gd.getAsJsonObject("GDparametersArr"), key);
    }

    // ----------------------------------------------------------------- general declaration

    JsonObject generalDeclaration(String selfBase) {
        JsonObject data = gd.deepCopy();
        data.addProperty("server_time", System.currentTimeMillis() / 1000);
        JsonObject p = data.getAsJsonObject("GDparametersArr");
        if ("@SELF@".equals(str(p, "nagradomain"))) p.addProperty("nagradomain", selfBase);
        // The media server and the poster domain are this stand-in too (see Images).
        for (JsonObject o : new JsonObject[]{data, p})
            for (String key : new String[]{"media_server", "domain"})
                if (str(o, key) != null && str(o, key).startsWith("@SELF@")) o.addProperty(key, selfBase + str(o, key).substring(6));
        return data;
    }

    // ------------------------------------------------------------------------ universes

    /** Request templates the app fills (see UniverseData.Metadata): paths this stand-in serves. */
    JsonObject metadata(String id, String universe, String name, String head, String body) {
        JsonObject m = new JsonObject();
        m.addProperty("id", universe + "-" + id);
        m.addProperty("editor_note", name);
        m.addProperty("metadataID", id);
        m.addProperty("metadataMarketingname", name);
        m.addProperty("MetaDataRequestHead", head);
        m.addProperty("MetaDataRequestBody", body);
        m.addProperty("metadatarequesscreenType", id);
        return m;
    }

    JsonObject promotionsTemplate(String u) {
        return metadata("1", u, "promotions", VOD_HEAD, "promotions?parents=[" + param("nodeid") + "]&sort=" + param("sortKey"));
    }

    JsonObject nodesTemplate(String u) {
        return metadata("2", u, "nodes", VOD_HEAD, "nodes?ids=[" + param("nodeid") + "]&sort=" + param("sortKey") + "&limit=500");
    }

    JsonObject editorialsTemplate(String u) {
        return metadata("3", u, "editorials", VOD_HEAD, "editorials?parents=[" + param("nodeid") + "]&sort=" + param("sortKey") + "&limit=500");
    }

    /** Client templates of GetDefaultUsersData: items by id (search results, deep links, favourites). */
    String uavTemplate(String kind) {
        return VOD_HEAD + kind + "?ids=[" + param("nodeid") + "]&time=" + param("unixtime");
    }

    JsonObject screen(String universe, String category, String name, JsonObject... metadata) {
        JsonObject s = new JsonObject();
        s.addProperty("id", universe + "-" + category);
        s.addProperty("editor_note", name);
        s.addProperty("ScreenTypeID", category);
        s.addProperty("ScreenTypeMarketingname", name);
        s.addProperty("contextID", category);
        s.addProperty("Universename", universe);
        s.addProperty("ScreenTypeCategory", category);
        JsonArray a = new JsonArray();
        for (JsonObject m : metadata) a.add(m);
        s.add("metadata", a);
        return s;
    }

    JsonObject universeData(String platformId) {
        JsonObject platform = catalog.getAsJsonObject("platform").deepCopy();
        if (platformId != null && !platformId.isEmpty()) platform.addProperty("platformID", platformId);
        JsonObject out = new JsonObject();
        out.add("platform_id", platform);
        JsonArray arr = new JsonArray();
        String first = param("screentypegroup_firstscreenlayout");
        for (JsonElement e : catalog.getAsJsonArray("universes")) {
            JsonObject src = e.getAsJsonObject();
            String id = str(src, "universeID");
            JsonObject u = new JsonObject();
            u.addProperty("id", id);
            u.addProperty("EditorNote", str(src, "editorNote"));
            // the universe's colours (the player's seek bar gradient)
            u.addProperty("startColor", str(src, "startColor"));
            u.addProperty("endColor", str(src, "endColor"));
            u.addProperty("universeID", id);
            u.addProperty("UniverseMarketingname", str(src, "name"));
            u.addProperty("image_off", str(src, "image") + "_off.png");
            u.addProperty("image_on", str(src, "image") + "_on.png");
            u.addProperty("display_order", str(src, "order"));
            u.addProperty("deeplink", "universeId:" + id);
            List<String> roots = new ArrayList<>();
            for (JsonElement r : src.getAsJsonArray("rootIDs")) roots.add(r.getAsString());
            // Several first-screen nodes travel as one id list: a","b (the app quotes it).
            u.addProperty("rootID", String.join("\",\"", roots));
            u.addProperty("platform_id", str(platform, "platformID"));
            u.addProperty("IsSideMenu", "0");
            JsonArray screens = new JsonArray();
            switch (str(src, "kind")) {
                case "vod":
                    screens.add(screen(id, first, "first screen", promotionsTemplate(id), nodesTemplate(id)));
                    for (String c : new String[]{"1", "3", "5", "7"}) screens.add(screen(id, c, "titles", editorialsTemplate(id)));
                    for (String c : new String[]{"2", "4"}) screens.add(screen(id, c, "folders", nodesTemplate(id), editorialsTemplate(id)));
                    break;
                case "linear": {
                    String zap = param("zapnumber"), now = param("unixtime"), start = param("BTV_cur_start_event"), end = param("UnixTimeHoursChannel");
                    screens.add(screen(id, first, "first screen"));
                    screens.add(screen(id, param("channel_list"), "channels",
                            metadata("40", id, "channels", BTV_HEAD, "services?group=" + param("clientid"))));
                    // "###6###" is the hours interval the app reads for flavours other than "next"; as a URL fragment it is not sent.
                    screens.add(screen(id, param("program_Grid"), "programme grid",
                            metadata("41", id, "programmes", BTV_HEAD, "programmes?channels=[" + zap + "]&from=" + start + "&to=" + end + "&now=" + now + "###6###")));
                    screens.add(screen(id, param("event_List"), "current programmes",
                            metadata("42", id, "current", BTV_HEAD, "programmes?channels=[" + zap + "]&at=" + now)));
                    screens.add(screen(id, "14", "epg",
                            metadata("43", id, "epg", BTV_HEAD, "programmes?channels=[" + zap + "]&from=" + start + "&to=" + end)));
                    break;
                }
                default:
                    screens.add(screen(id, first, "first screen"));
            }
            u.add("ScreenTypes", screens);
            arr.add(u);
        }
        out.add("universeArr", arr);
        return out;
    }

    // ---------------------------------------------------------------------------- nodes

    List<String> childrenOf(String id) {
        List<String> out = new ArrayList<>();
        for (JsonObject n : nodes.values()) if (id.equals(str(n, "parent"))) out.add(str(n, "id"));
        return out;
    }

    List<String> ancestorsOf(String id) {
        List<String> out = new ArrayList<>();
        String p = str(nodes.get(id), "parent", "");
        while (!p.isEmpty() && nodes.containsKey(p) && !out.contains(p)) {
            out.add(p);
            p = str(nodes.get(p), "parent", "");
        }
        return out;
    }

    /** The node and every node under it. */
    Set<String> subtree(String id) {
        Set<String> out = new LinkedHashSet<>();
        out.add(id);
        for (String c : childrenOf(id)) out.addAll(subtree(c));
        return out;
    }

    JsonObject nodeJson(String id) {
        JsonObject src = nodes.get(id);
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("parent", str(src, "parent", ""));
        n.addProperty("locale", "he_IL");
        n.addProperty("env:", "standin");
        n.addProperty("Title", str(src, "title"));
        n.addProperty("nodeOrder", String.valueOf(new ArrayList<>(nodes.keySet()).indexOf(id)));
        n.add("ancestors", strings(ancestorsOf(id)));
        n.add("children", strings(childrenOf(id)));
        n.addProperty("ContextID:", str(src, "ContextID", "0"));
        n.addProperty("virtualLink:", "");
        n.addProperty("DisplayType:", "0");
        n.addProperty("NodeLayoutInfo", "");
        // A season node carries its season number here (the series page names its tabs by it).
        n.addProperty("BarkerChannelRef", str(src, "season", ""));
        n.addProperty("isDesc:", "0");
        n.addProperty("isTitleSort:", "0");
        JsonArray images = new JsonArray();
        images.add(id + ".jpg");
        n.add("PromoImages", images);
        JsonObject brief = new JsonObject();
        JsonObject b = src.has("brief") ? src.getAsJsonObject("brief") : new JsonObject();
        brief.addProperty("HEB_Brief", str(b, "he", str(src, "title")));
        brief.addProperty("ENG_Brief", str(b, "en", str(src, "title")));
        n.addProperty("RecommendationQuery", brief.toString());
        n.add("Rating", rating(src.get("rating"), "Title"));
        return n;
    }

    static JsonObject rating(JsonElement r, String titleKey) {
        JsonObject out = new JsonObject();
        out.addProperty("code", str(r, "code", "G"));
        out.addProperty("precedence", r == null ? 1 : r.getAsJsonObject().get("precedence").getAsInt());
        out.addProperty(titleKey, str(r, "title", "General"));
        return out;
    }

    static JsonArray strings(Iterable<String> items) {
        JsonArray a = new JsonArray();
        for (String s : items) a.add(s);
        return a;
    }

    JsonObject nodesAnswer(List<String> ids, String sort, int limit) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) if (nodes.containsKey(id)) out.add(nodeJson(id));
        sort(out, sort, "Title");
        JsonObject r = new JsonObject();
        r.addProperty("total_records", out.size());
        r.addProperty("version", version);
        JsonArray a = new JsonArray();
        out.stream().limit(limit).forEach(a::add);
        r.add("nodes", a);
        return r;
    }

    static void sort(List<JsonObject> items, String sort, String titleKey) {
        if (sort == null || sort.isEmpty() || sort.startsWith("@")) return;
        String s = sort.toLowerCase(Locale.ROOT);
        if (s.contains("title")) items.sort(Comparator.comparing(o -> str(o, titleKey, "")));
        else if (s.contains("year") || s.contains("date")) items.sort(Comparator.comparing(o -> str(o, "Year", "")));
        if (s.startsWith("-") || s.contains("desc")) java.util.Collections.reverse(items);
    }

    // ------------------------------------------------------------------------ editorials

    JsonObject editorialJson(String id, String parent) {
        JsonObject src = titles.get(id);
        JsonObject products = editorials.getAsJsonObject("products");
        List<String> parents = new ArrayList<>();
        for (JsonElement p : src.getAsJsonArray("parents")) parents.add(p.getAsString());
        JsonObject e = new JsonObject();
        e.addProperty("id", id);
        e.addProperty("Title", str(src, "title"));
        e.addProperty("Synopsis", str(src, "synopsis", ""));
        e.addProperty("duration", str(src, "duration", "0"));
        e.addProperty("Countries", str(src, "countries", ""));
        e.addProperty("Year", str(src, "year", ""));
        e.addProperty("parent_id", parent != null ? parent : parents.get(0));
        e.addProperty("Scoring", str(src, "scoring", ""));
        e.addProperty("rentalWindow", str(src, "rentalWindow", ""));
        JsonArray images = new JsonArray();
        images.add(id + ".jpg");
        e.add("PromoImages", images);
        e.add("Rating", rating(src.get("rating"), "Title"));
        JsonObject playlist = new JsonObject();
        String drmId = str(src, "drmId");
        playlist.addProperty("drmId", drmId);
        playlist.addProperty("format", "HLS");
        playlist.addProperty("frameDuration", "40");
        playlist.addProperty("drmInstanceName", "SWPRM");
        playlist.addProperty("fileName", drmId + "/10.m3u8");
        playlist.addProperty("id", "AV-" + id);
        JsonObject media = new JsonObject();
        media.add("AV_PlaylistName", playlist);
        JsonArray prods = new JsonArray();
        for (JsonElement pe : src.getAsJsonArray("products")) {
            String pid = pe.getAsString();
            JsonObject def = products.getAsJsonObject(pid);
            JsonObject p = new JsonObject();
            p.addProperty("id", pid);
            p.addProperty("title", str(def, "title", pid));
            JsonObject price = new JsonObject();
            price.addProperty("value", str(def, "price", "0"));
            p.add("price", price);
            p.addProperty("type", str(def, "type", "subscription"));
            if (def != null && def.has("rentalDuration")) p.addProperty("rentalDuration", str(def, "rentalDuration"));
            JsonObject vodItem = new JsonObject();
            vodItem.add("nodeRefs", strings(parents));
            JsonArray vodItems = new JsonArray();
            vodItems.add(vodItem);
            p.add("voditems", vodItems);
            p.addProperty("AllowDownload2Go", true);
            prods.add(p);
        }
        JsonObject technical = new JsonObject();
        technical.addProperty("id", "T-" + id);
        technical.addProperty("Title", "HD");
        technical.add("media", media);
        technical.add("products", prods);
        technical.addProperty("IsDownload2GoAuth", true);
        JsonArray technicals = new JsonArray();
        technicals.add(technical);
        // Further versions of the title (e.g. SD): the same products, another playlist.
        if (src.has("versions")) for (JsonElement v : src.getAsJsonArray("versions")) {
            JsonObject t = technical.deepCopy();
            t.addProperty("id", "T-" + id + "-" + technicals.size());
            t.addProperty("Title", str(v, "title"));
            JsonObject pl = t.getAsJsonObject("media").getAsJsonObject("AV_PlaylistName");
            pl.addProperty("drmId", str(v, "drmId"));
            pl.addProperty("fileName", str(v, "drmId") + "/10.m3u8");
            pl.addProperty("id", "AV-" + id + "-" + technicals.size());
            technicals.add(t);
        }
        e.add("technicals", technicals);
        return e;
    }

    List<String> parentsOf(JsonObject title) {
        List<String> out = new ArrayList<>();
        for (JsonElement p : title.getAsJsonArray("parents")) out.add(p.getAsString());
        return out;
    }

    /** Titles filed directly under one of the nodes (or, for promotions, anywhere below them). */
    JsonObject editorialsAnswer(List<String> ids, List<String> parents, boolean promotionsOnly, String sort, int limit) {
        List<JsonObject> out = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) if (titles.containsKey(id)) out.add(editorialJson(id, null));
        } else {
            Set<String> scope = new LinkedHashSet<>();
            for (String p : parents) {
                if (promotionsOnly && nodes.containsKey(p)) scope.addAll(subtree(p));
                else scope.add(p);
            }
            for (JsonObject t : titles.values()) {
                if (promotionsOnly && !(t.has("promoted") && t.get("promoted").getAsBoolean())) continue;
                String hit = null;
                for (String p : parentsOf(t)) if (scope.contains(p)) { hit = p; break; }
                if (hit != null) out.add(editorialJson(str(t, "id"), promotionsOnly ? null : hit));
            }
        }
        sort(out, sort, "Title");
        JsonObject r = new JsonObject();
        r.addProperty("total_records", out.size());
        JsonArray a = new JsonArray();
        out.stream().limit(limit).forEach(a::add);
        r.add("editorials", a);
        return r;
    }

    /** Title (or node) whose playlist id is drmId, or null. */
    JsonObject titleByDrmId(String drmId) {
        for (JsonObject t : titles.values()) {
            if (drmId.equals(str(t, "drmId"))) return t;
            if (t.has("versions")) for (JsonElement v : t.getAsJsonArray("versions")) if (drmId.equals(str(v, "drmId"))) return t;
        }
        return null;
    }

    // -------------------------------------------------------------------------- channels

    JsonObject channelJson(JsonObject c, long now) {
        String id = str(c, "id");
        int zap = c.get("tvChannel").getAsInt();
        boolean radio = c.get("radio").getAsBoolean();
        JsonObject nls = new JsonObject();
        nls.addProperty("Title", str(c, "title"));
        JsonObject ed = new JsonObject();
        ed.add("Rating", rating(c.get("rating"), "Title"));
        ed.add("nls", nls);
        ed.addProperty("guardTime", 0);
        ed.addProperty("Title", str(c, "title"));
        ed.addProperty("tvChannel", zap);
        ed.addProperty("companyId", "1");
        ed.addProperty("provider", "standin");
        ed.addProperty("guardTimeEnd", 0);
        ed.addProperty("startOverSupport", false);
        ed.addProperty("nPvrSupport", "false");
        ed.addProperty("longName", str(c, "longName"));
        ed.addProperty("active", true);
        ed.addProperty("shortName", str(c, "shortName"));
        ed.addProperty("type", radio ? "RADIO" : "TV");
        ed.addProperty("id", id);
        ed.addProperty("catchUpSupport", false);
        JsonObject lang = new JsonObject();
        lang.addProperty("langid", 1);
        lang.addProperty("Title", str(c, "title"));
        JsonObject topic = new JsonObject();
        topic.add("lang", one(lang));
        JsonObject client = new JsonObject();
        client.add("Topic", one(topic));
        JsonObject platform = new JsonObject();
        platform.addProperty("id", 1);
        platform.add("ClientID", one(client));
        ed.add("PlatformID", one(platform));
        JsonObject tech = new JsonObject();
        tech.add("nls", nls);
        tech.addProperty("catchUpSupport", false);
        tech.addProperty("Title", str(c, "title"));
        tech.addProperty("NetworkLocation", str(c, "networkLocation"));
        tech.addProperty("longName", str(c, "longName"));
        tech.addProperty("id", "TECH-" + id);
        tech.addProperty("drmId", str(c, "drmId"));
        tech.addProperty("companyId", "1");
        tech.addProperty("productRefs", c.getAsJsonArray("productRefs").toString());
        tech.addProperty("tvChannel", zap);
        tech.addProperty("nPvrSupport", "false");
        tech.addProperty("mainChannelId", id);
        tech.addProperty("provider", "standin");
        tech.addProperty("profileRef", radio ? "AUDIO" : "HLS");
        tech.addProperty("drmInstanceName", "SWPRM");
        tech.addProperty("active", true);
        tech.addProperty("CUST_ChannelMedia", radio ? "radio" : "false");
        tech.addProperty("shortName", str(c, "shortName"));
        tech.addProperty("Description", str(c, "description", ""));
        tech.add("Rating", rating(c.get("rating"), "Title"));
        tech.addProperty("type", radio ? "RADIO" : "TV");
        JsonArray prods = new JsonArray();
        int year = 365 * 24 * 3600;
        for (JsonElement pe : c.getAsJsonArray("productRefs")) {
            JsonObject price = new JsonObject();
            price.addProperty("startPurchase", (int) (now - year));
            price.addProperty("currency", "ILS");
            price.addProperty("endPurchase", (int) (now + year));
            price.addProperty("value", c.get("price").getAsInt());
            price.addProperty("provider", "standin");
            JsonObject p = new JsonObject();
            p.addProperty("startPurchase", (int) (now - year));
            p.addProperty("endValidity", (int) (now + 2 * year));
            p.addProperty("title", pe.getAsString());
            p.add("price", price);
            p.addProperty("startValidity", (int) (now - year));
            p.addProperty("endPurchase", (int) (now + year));
            p.addProperty("impulsive", false);
            p.addProperty("ordering", true);
            p.addProperty("provider", "standin");
            p.addProperty("type", "subscription");
            p.addProperty("id", pe.getAsString());
            JsonArray refs = new JsonArray();
            refs.add(pe.getAsString());
            p.add("businessProductRefs", refs);
            prods.add(p);
        }
        tech.add("products", prods);
        tech.addProperty("startOverSupport", false);
        JsonObject ch = new JsonObject();
        ch.addProperty("e", id);
        ch.addProperty("locale", "he_IL");
        ch.addProperty("t", radio ? "radio" : "tv");
        ch.addProperty("provider", "standin");
        ch.add("editorial", ed);
        ch.add("technical", tech);
        return ch;
    }

    JsonObject channelsAnswer(String group) {
        JsonArray ids = channels.getAsJsonObject("groups").getAsJsonArray(group);
        JsonArray a = new JsonArray();
        long now = System.currentTimeMillis() / 1000;
        if (ids != null) for (JsonElement id : ids) a.add(channelJson(services.get(id.getAsString()), now));
        JsonObject r = new JsonObject();
        r.add("services", a);
        r.addProperty("total_records", a.size());
        r.addProperty("version", version);
        return r;
    }

    /** A channel named by its zap number, its id or its network location's channel part. */
    JsonObject channel(String key) {
        for (JsonObject c : services.values()) {
            String loc = str(c, "networkLocation");
            String[] parts = loc.split("/");
            if (key.equals(str(c, "id")) || key.equals(c.get("tvChannel").getAsString())
                    || (parts.length > 1 && key.equalsIgnoreCase(parts[1])) || key.equalsIgnoreCase(str(c, "drmId"))
                    || key.equalsIgnoreCase("RADIO" + c.get("tvChannel").getAsString()))
                return c;
        }
        return null;
    }

    // ------------------------------------------------------------------------ programmes

    /** Programmes of the channels overlapping [from, to), or airing at 'at' when given (seconds). */
    JsonObject programmesAnswer(List<String> channelKeys, Long from, Long to, Long at) {
        ZoneId zone = ZoneId.of(str(programmes, "timeZone", "UTC"));
        LocalDate today = LocalDate.now(zone);
        long now = System.currentTimeMillis() / 1000;
        if (at == null && from == null) from = now - 3600;
        if (at == null && to == null) to = from + 24 * 3600;
        JsonArray out = new JsonArray();
        DateTimeFormatter day = DateTimeFormatter.BASIC_ISO_DATE;
        for (String key : channelKeys) {
            JsonObject c = channel(key);
            if (c == null) continue;
            String cid = str(c, "id");
            JsonArray plan = programmes.getAsJsonObject("plans").getAsJsonArray(cid);
            if (plan == null) continue;
            for (JsonElement d : programmes.getAsJsonArray("days")) {
                LocalDate date = today.plusDays(d.getAsLong());
                long midnight = date.atStartOfDay(zone).toEpochSecond();
                for (int i = 0; i < plan.size(); i++) {
                    JsonObject slot = plan.get(i).getAsJsonObject();
                    long start = midnight + slot.get("start").getAsLong() * 60;
                    long end = start + slot.get("min").getAsLong() * 60;
                    boolean hit = at != null ? (start <= at && at < end) : (start < to && end > from);
                    if (hit) out.add(programme(c, slot, cid + "-" + date.format(day) + "-" + i, start, end));
                }
            }
        }
        JsonObject r = new JsonObject();
        r.add("programmes", out);
        r.addProperty("total_records", out.size());
        r.addProperty("version", version);
        return r;
    }

    JsonObject programme(JsonObject c, JsonObject slot, String id, long start, long end) {
        JsonObject nls = new JsonObject();
        nls.addProperty("Title", str(slot, "title"));
        JsonObject period = new JsonObject();
        period.addProperty("duration", end - start);
        period.addProperty("start", start);
        period.addProperty("end", end);
        period.addProperty("provider", "standin");
        JsonObject lang = new JsonObject();
        lang.addProperty("langid", 1);
        lang.addProperty("Title", str(slot, "genre", "General"));
        JsonArray langs = new JsonArray();
        langs.add(lang);
        JsonObject genre = new JsonObject();
        genre.addProperty("ID", Math.abs(str(slot, "genre", "General").hashCode() % 1000));
        genre.add("lang", langs);
        JsonArray genres = new JsonArray();
        genres.add(genre);
        JsonObject p = new JsonObject();
        p.add("nls", nls);
        p.addProperty("ShortTitle", str(slot, "title"));
        p.addProperty("Title", str(slot, "title"));
        p.addProperty("locale", "he_IL");
        p.add("period", period);
        p.addProperty("serviceRef", str(c, "id"));
        p.addProperty("AppearanceID", "A-" + id);
        p.addProperty("id", id);
        p.addProperty("eventId", "E-" + id);
        p.add("Genre", genres);
        p.add("productRefs", c.getAsJsonArray("productRefs").deepCopy());
        p.addProperty("Price", "0");
        p.addProperty("ZapNumber", c.get("tvChannel").getAsString());
        JsonArray devices = new JsonArray();
        devices.add("android");
        p.add("deviceType", devices);
        p.addProperty("provider", "standin");
        p.addProperty("BillingTag", "");
        p.addProperty("Episode", "");
        p.addProperty("Definition", "HD");
        p.addProperty("Synopsis", str(slot, "synopsis", ""));
        p.addProperty("isnPvr", "false");
        p.addProperty("ProductionID", "P-" + id);
        p.addProperty("ChapterID", "");
        p.addProperty("ProductionKey", "PK-" + id);
        p.add("Rating", rating(c.get("rating"), "Title"));
        p.addProperty("ContentType", c.get("radio").getAsBoolean() ? "RADIO" : "TV");
        p.addProperty("Aspect", "16:9");
        p.addProperty("isCatchUp", false);
        p.addProperty("isStartOver", false);
        JsonArray images = new JsonArray();
        images.add(str(c, "id") + "_" + Math.abs(str(slot, "title").hashCode()) + ".jpg");
        p.add("PromoImages", images);
        return p;
    }

    // ---------------------------------------------------------------------------- search

    /** Titles and nodes whose title, synopsis or brief contains every word of the text. */
    List<JsonObject> search(String text, int limit) {
        List<JsonObject> out = new ArrayList<>();
        String[] words = text == null ? new String[0] : text.toLowerCase(Locale.ROOT).trim().split("\\s+");
        if (words.length == 0 || words[0].isEmpty()) return out;
        for (JsonObject n : nodes.values()) {
            if (str(n, "parent", "").isEmpty()) continue;
            if (matches(words, str(n, "title"), String.valueOf(n.get("brief")))) out.add(searchItem(str(n, "id"), str(n, "title"), false, str(n, "parent")));
        }
        for (JsonObject t : titles.values())
            if (matches(words, str(t, "title"), str(t, "synopsis"))) out.add(searchItem(str(t, "id"), str(t, "title"), true, parentsOf(t).get(0)));
        return out.size() > limit ? out.subList(0, limit) : out;
    }

    static boolean matches(String[] words, String... fields) {
        String all = String.join(" ", fields).toLowerCase(Locale.ROOT);
        for (String w : words) if (!all.contains(w)) return false;
        return true;
    }

    JsonObject searchItem(String id, String title, boolean editorial, String parent) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", title);
        o.addProperty("parentID", parent);
        o.addProperty("universeID", universeOf(parent));
        o.addProperty("isEditorial", editorial);
        o.addProperty("promoImages", id + ".jpg");
        return o;
    }

    /** The universe whose first-screen nodes hold the node. */
    String universeOf(String nodeId) {
        List<String> chain = new ArrayList<>();
        chain.add(nodeId);
        chain.addAll(ancestorsOf(nodeId));
        for (JsonElement e : catalog.getAsJsonArray("universes"))
            for (JsonElement r : e.getAsJsonObject().getAsJsonArray("rootIDs"))
                if (chain.contains(r.getAsString())) return str(e, "universeID");
        return str(catalog.getAsJsonObject("platform"), "primary_universe");
    }

    static String isoNow() {
        return Instant.now().toString();
    }

    private static JsonArray one(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }
}
