// Stand-in for the servers the app talks to: the backend REST host (HOST, api/android/1.0/... and the
// geo check), the head-end gateway (DSF: sign-on, context, purchases, device initialisation and
// entitlements (both ALWAYS refuse), SRM sessions, bookmarks, favourites, metadata), the CDR log, and
// through Edge the CDN, lead form, TV portal, TV licence server (ALWAYS refuses), watermark licence
// server (ALWAYS refuses), ad HDK host and insight collector, through Images the media server and poster
// host, and through TvMedia the TV portal's DASH and radio streams. Listens on loopback only;
// every answer is computed from the request and the data files (see Catalog). For tests:
// StandIn.start(dataDir, port), url(), startTls(...), stop(), the recorded calls, addPurchase
// (purchases in the data stay empty: everything answers unpaid) and serveNetworks (the geo check's
// networks).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Binds one loopback HttpServer when built, plus any extra servers that startHttp and startTls
 * add; all of them share one handler and one daemon thread pool. handle() first waits on the hold
 * latch if one is set, then wraps the exchange in a Req, records it and lets route() dispatch by
 * path prefix to the geo check, the HOST method switch, Edge, TvMedia, Images or the head-end
 * paths. HOST and head-end calls run under one lock, because sessions, callers, SRM sessions,
 * bookmarks, favourites and purchases live in plain maps, while tokens and the recorded-call lists
 * use concurrent collections. A DSF token comes from signon (default users) or from ottLoginData
 * after ottLoginInit and the SMS code. Once logout, dorsafenLogout or revokeTokens revokes it,
 * token() gives null and metadata answers 84113. Any exception during routing becomes a 500 text
 * answer.
 */
public final class StandIn {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String HOST_API = "/api/android/1.0/";

    final Catalog data;
    final Edge edge;
    final Images images;
    final TvMedia tvMedia;
    private final HttpServer http;
    private final List<HttpServer> extra = new ArrayList<>();
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private final Object lock = new Object();

    // HOST sessions (tokenSession) and the state of each caller (keyed by its address).
    private final Map<String, HostSession> sessions = new HashMap<>();
    private final Map<String, Caller> callers = new HashMap<>();
    // DSF tokens, SRM sessions, per-account user activity, purchases per account uid.
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, SrmSession> srm = new LinkedHashMap<>();
    private final Map<String, Map<String, JsonObject>> bookmarks = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> favourites = new HashMap<>();
    private final Map<String, List<JsonObject>> purchases = new HashMap<>();
    // Set by serveNetworks (tests only): the geo check's networks in place of the data's.
    private volatile JsonArray servedNetworks;
    private volatile java.util.concurrent.CountDownLatch held;

    // What the servers received, for tests.
    final List<String> requests = new CopyOnWriteArrayList<>();
    final List<Map<String, String>> cdrCalls = new CopyOnWriteArrayList<>();
    final List<Map<String, String>> logCalls = new CopyOnWriteArrayList<>();
    final List<Map<String, String>> orders = new CopyOnWriteArrayList<>();
    final List<Map<String, String>> leadForms = new CopyOnWriteArrayList<>();
    final List<Map<String, String>> adReports = new CopyOnWriteArrayList<>();
    final List<Map<String, String>> licenceRequests = new CopyOnWriteArrayList<>();
    final List<JsonObject> insightEvents = new CopyOnWriteArrayList<>();
    final List<JsonObject> insightMetrics = new CopyOnWriteArrayList<>();

    static final class HostSession {
        String id, udid, account, mediaPlayerId;
        JsonObject user;
        State state;
    }

    enum State { AWAIT_SMS, OPEN, CLOSED, LOGGED_OUT }

    static final class Caller {
        String current;
        JsonObject silentUser;
        final Map<String, String> settings = new LinkedHashMap<>();
    }

    static final class Token {
        String value, kind, account, accountUid, name, session;
        boolean revoked;
    }

    static final class SrmSession {
        String id, account, contentId, contentType;
        long lastSeen;
        int timeout;
    }

    // ====================================================================== life cycle

    private StandIn(Path dataDir, int port) throws IOException {
        data = new Catalog(dataDir);
        edge = new Edge(this);
        images = new Images(data);
        tvMedia = new TvMedia(this);
        JsonObject p = data.read("purchases.json").getAsJsonObject("accounts");
        for (String uid : p.keySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : p.getAsJsonArray(uid)) list.add(e.getAsJsonObject());
            purchases.put(uid, list);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port) with the data of dataDir. */
    public static StandIn start(Path dataDir, int port) throws IOException {
        return new StandIn(dataDir, port);
    }

    /** http://127.0.0.1:port/ */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Also serves everything in plain HTTP on 127.0.0.1:port (e.g. 80 for http:// literal hosts). Returns the port. */
    public int startHttp(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(literalAddress(), port), 64);
        s.createContext("/", this::handle);
        s.setExecutor(pool);
        s.start();
        extra.add(s);
        return s.getAddress().getPort();
    }

    /** Also serves everything with TLS on 127.0.0.1:port, with the key of the keystore (see Tls). Returns the port. */
    public int startTls(int port, Path keystore, String password) throws IOException {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keystore)) {
                ks.load(in, password.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(literalAddress(), port), 64);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", this::handle);
            s.setExecutor(pool);
            s.start();
            extra.add(s);
            return s.getAddress().getPort();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("TLS setup failed: " + e, e);
        }
    }

    /** The loopback address the run's hosts file gives the literal host names (standin.literal.ip), else 127.0.0.1. */
    private static InetAddress literalAddress() throws IOException {
        String ip = System.getProperty("standin.literal.ip");
        return ip == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(ip);
    }

    public void stop() {
        http.stop(0);
        for (HttpServer s : extra) s.stop(0);
        pool.shutdownNow();
        try {
            pool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ====================================================================== test accessors

    /** "METHOD /path" of every request received so far, in order (a copy: the server goes on adding). */
    public List<String> requests() { return List.copyOf(requests); }
    /** Query of each CDR call (GD cdrurl). */
    public List<Map<String, String>> cdrCalls() { return Collections.unmodifiableList(cdrCalls); }
    /** loger/ and getErrorText/ calls. */
    public List<Map<String, String>> logCalls() { return Collections.unmodifiableList(logCalls); }
    /** logOrder/ calls (billing log; they buy nothing). */
    public List<Map<String, String>> orders() { return Collections.unmodifiableList(orders); }
    /** Fields of each lead form posted to /e/f2. */
    public List<Map<String, String>> leadForms() { return Collections.unmodifiableList(leadForms); }
    /** Ad reports posted to /monitor/. */
    public List<Map<String, String>> adReports() { return Collections.unmodifiableList(adReports); }
    /** Licence requests refused by the TV licence and watermark (/quickmark/) stand-ins. */
    public List<Map<String, String>> licenceRequests() { return Collections.unmodifiableList(licenceRequests); }
    /** Bodies posted to /api/v1/playback_events (with "X-Operator-Id" added). */
    public List<JsonObject> insightEvents() { return Collections.unmodifiableList(insightEvents); }
    /** Bodies posted to /api/v1/playback_metrics (with "X-Operator-Id" added). */
    public List<JsonObject> insightMetrics() { return Collections.unmodifiableList(insightMetrics); }

    /**
     * FOR TESTS ONLY: the head-end revokes every token it has issued (as an operator's reset of the
     * devices does); the metadata then answers calls made with them with 84113 (sign on again).
     */
    public void revokeTokens() {
        for (Token t : tokens.values()) t.revoked = true;
    }

    /**
     * FOR TESTS ONLY: holds every answer until release(), as a slow network does, for a test whose
     * app must be ready (an activity resumed) before an answer it asked for arrives.
     */
    public void hold() {
        held = new java.util.concurrent.CountDownLatch(1);
    }

    /** FOR TESTS ONLY: sends the answers held since hold(). */
    public void release() {
        java.util.concurrent.CountDownLatch h = held;
        held = null;
        if (h != null) h.countDown();
    }

    /**
     * FOR TESTS ONLY: the networks (CIDR strings) the geo check serves from now on, in place of
     * networks.json's list; with none, every caller, loopback included, is outside.
     */
    public void serveNetworks(String... cidrs) {
        JsonArray list = new JsonArray();
        for (String cidr : cidrs) list.add(cidr);
        servedNetworks = list;
    }

    /**
     * FOR TESTS ONLY: records a purchase for an account (number or uid) as the head-end's
     * acquired-content list will return it. itemType "PLG" (VOD) or "PKG" (linear package),
     * purchaseType e.g. "SUBSCRIPTION" or "IMPULSE" (TVOD); times in epoch milliseconds.
     */
    public void addPurchase(String account, String productId, String itemType, String purchaseType, long validFromMs, long expiryMs) {
        JsonObject p = new JsonObject();
        p.addProperty("purchasedItemOriginKey", productId);
        p.addProperty("itemType", itemType);
        p.addProperty("purchaseType", purchaseType);
        p.addProperty("validFrom", String.valueOf(validFromMs));
        p.addProperty("expiryDate", String.valueOf(expiryMs));
        synchronized (lock) {
            purchases.computeIfAbsent(accountUid(account), k -> new ArrayList<>()).add(p);
        }
    }

    // ====================================================================== HTTP plumbing

    static final class Req {
        final HttpExchange ex;
        final String method, path, rawQuery, client, scheme, host;
        final Map<String, List<String>> query;
        final byte[] body;

        Req(HttpExchange ex, int port) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = decode(ex.getRequestURI().getRawPath());
            rawQuery = ex.getRequestURI().getRawQuery();
            query = parse(rawQuery);
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String fwd = ex.getRequestHeaders().getFirst("X-Forwarded-For");
            client = fwd != null && !fwd.isBlank() ? fwd.split(",")[0].trim() : ex.getRemoteAddress().getAddress().getHostAddress();
            scheme = ex instanceof HttpsExchange ? "https" : "http";
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h != null ? h : "127.0.0.1:" + port;
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> all(String name) {
            return query.getOrDefault(name, Collections.emptyList());
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(text());
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** Query fields plus url-encoded body fields, first value of each. */
        Map<String, String> fields() {
            Map<String, String> out = new LinkedHashMap<>();
            query.forEach((k, v) -> out.put(k, v.isEmpty() ? "" : v.get(0)));
            String t = text();
            if (!t.isEmpty() && !t.trim().startsWith("{")) parse(t).forEach((k, v) -> out.put(k, v.isEmpty() ? "" : v.get(0)));
            return out;
        }

        String base() {
            return scheme + "://" + host;
        }

        static String decode(String s) {
            if (s == null) return "";
            try {
                return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        static Map<String, List<String>> parse(String raw) {
            Map<String, List<String>> out = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) return out;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    k = URLDecoder.decode(k, StandardCharsets.UTF_8);
                    v = URLDecoder.decode(v, StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    // a stray % stays as sent
                }
                out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
            return out;
        }
    }

    static final class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Res json(int status, JsonElement body) {
        return new Res(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Res json(JsonElement body) {
        return json(200, body);
    }

    static Res text(int status, String type, String body) {
        return new Res(status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            java.util.concurrent.CountDownLatch h = held;
            if (h != null) h.await(60, TimeUnit.SECONDS);
            Req r = new Req(ex, port());
            requests.add(r.method + " " + r.path);
            res = route(r);
        } catch (Exception e) {
            res = text(500, "text/plain; charset=utf-8", "stand-in error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(res.status, head || res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(res.body);
        }
    }

    private Res route(Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("/wsdwsd123/check_if_il")) return geo(r);
        if (p.startsWith(HOST_API)) {
            String method = p.substring(HOST_API.length()).replaceAll("/+$", "");
            synchronized (lock) {
                return host(method, r);
            }
        }
        if (p.startsWith("/api/v1/playback_")) return edge.insight(r);
        if (p.startsWith("/shls/")) return edge.cdn(r);
        if (p.equals("/e/f2") || p.equals("/e/f2/")) return edge.lead(r);
        if (p.matches("/P_?2/Default\\.aspx")) return edge.portal(r);
        if (p.endsWith("/wvls/contentlicenseservice/v1/licenses")) return edge.licence(r);
        if (p.startsWith("/quickmark/")) return edge.quickmark(r);
        if (p.startsWith("/dash/") || p.startsWith("/radio/")) return tvMedia.answer(r);
        if (p.startsWith("/CDN/hdk/")) return edge.hdk(r);
        if (p.startsWith("/monitor")) return edge.monitor(r);
        if (p.matches("(?i).*\\.(png|jpe?g)") && ("GET".equals(r.method) || "HEAD".equals(r.method))) return images.answer(r);
        synchronized (lock) {
            return headEnd(r);
        }
    }

    // ====================================================================== helpers

    String newId(String prefix) {
        return prefix + new BigInteger(80, random).toString(16);
    }

    static JsonObject envelope(String status, String err, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("err", err);
        o.addProperty("message", message);
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }

    static Res ok(JsonElement data) {
        return json(envelope("1", "", "OK", data));
    }

    /** A refused HOST call: status "0", err = code, message from errors.json. */
    Res fail(String code) {
        JsonObject e = data.errors.getAsJsonObject("reasons").getAsJsonObject(code);
        JsonObject d = new JsonObject();
        d.addProperty("code", code);
        return json(envelope("0", code, Catalog.str(e, "smsg", "error " + code), d));
    }

    private Caller caller(Req r) {
        return callers.computeIfAbsent(r.client, k -> new Caller());
    }

    private JsonObject userByPhone(String phone) {
        if (phone == null) return null;
        for (JsonElement u : data.users.getAsJsonArray("users"))
            if (phone.replaceAll("[^0-9]", "").equals(Catalog.str(u, "phone"))) return u.getAsJsonObject();
        return null;
    }

    private static JsonObject accountOf(JsonObject user, String number) {
        for (JsonElement a : user.getAsJsonArray("accounts"))
            if (number != null && number.equals(Catalog.str(a, "accountNumber"))) return a.getAsJsonObject();
        return null;
    }

    /** Account uid of an account number (users or default users); a uid or unknown value is kept. */
    String accountUid(String account) {
        for (JsonElement u : data.users.getAsJsonArray("users"))
            for (JsonElement a : u.getAsJsonObject().getAsJsonArray("accounts"))
                if (account.equals(Catalog.str(a, "accountNumber"))) return Catalog.str(a, "accountUid");
        JsonObject clients = data.users.getAsJsonObject("clients");
        for (String c : clients.keySet())
            for (JsonElement d : clients.getAsJsonObject(c).getAsJsonArray("defaultUsers"))
                if (account.equals(Catalog.str(d, "billingAccountNumber"))) return Catalog.str(d, "accountUid");
        return account;
    }

    Token token(String value) {
        Token t = value == null ? null : tokens.get(value);
        return t == null || t.revoked ? null : t;
    }

    private Token issue(String kind, String account, String accountUid, String name) {
        Token t = new Token();
        t.value = newId("ntk-");
        t.kind = kind;
        t.account = account;
        t.accountUid = accountUid;
        t.name = name;
        tokens.put(t.value, t);
        return t;
    }

    boolean inNetworks(String address) {
        try {
            byte[] a = InetAddress.getByName(address).getAddress();
            for (JsonElement n : servedNetworks != null ? servedNetworks : data.networks.getAsJsonArray("israel")) {
                String[] cidr = n.getAsString().split("/");
                byte[] net = InetAddress.getByName(cidr[0]).getAddress();
                int bits = Integer.parseInt(cidr[1]);
                if (net.length != a.length) continue;
                boolean match = true;
                for (int i = 0; i < bits && match; i++) {
                    int mask = 0x80 >> (i % 8);
                    match = (a[i / 8] & mask) == (net[i / 8] & mask);
                }
                if (match) return true;
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
        return false;
    }

    // ====================================================================== HOST

    private Res geo(Req r) {
        boolean in = inNetworks(r.client);
        JsonObject d = new JsonObject();
        d.addProperty("ip", r.client);
        d.addProperty("country", in ? "IL" : "--");
        return json(envelope(in ? "true" : "false", "", in ? "Israeli address" : "Address outside Israel", d));
    }

    private Res host(String method, Req r) {
        Caller c = caller(r);
        switch (method) {
            case "ottClearSession": {
                HostSession s = sessions.get(c.current);
                if (s != null && s.state == State.OPEN) s.state = State.CLOSED;
                JsonObject d = new JsonObject();
                d.addProperty("cleared", s != null);
                c.current = null;
                c.silentUser = null;
                return ok(d);
            }
            case "setSettings": {
                for (String k : new String[]{"lang_id", "lang", "resolution", "application_version", "device_name", "device_type"})
                    if (r.q(k) == null) return fail("1005");
                JsonObject d = new JsonObject();
                for (String k : new String[]{"lang_id", "lang", "resolution", "application_version", "device_name", "device_type"}) {
                    c.settings.put(k, r.q(k));
                    d.addProperty(k, r.q(k));
                }
                return ok(d);
            }
            case "GetDefaultUsersData": {
                JsonObject client = data.users.getAsJsonObject("clients").getAsJsonObject(String.valueOf(r.q("ClientID")));
                if (client == null) return fail("1005");
                JsonArray users = new JsonArray();
                for (JsonElement u : client.getAsJsonArray("defaultUsers")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("billingAccountNumber", Catalog.str(u, "billingAccountNumber"));
                    o.addProperty("password", Catalog.str(u, "password"));
                    users.add(o);
                }
                JsonObject cl = new JsonObject();
                cl.addProperty("ClientID", r.q("ClientID"));
                cl.addProperty("PlatformID", Catalog.str(client, "platformID"));
                cl.addProperty("clientName", Catalog.str(client, "clientName"));
                cl.addProperty("UAVRequestNode", data.uavTemplate("nodes"));
                cl.addProperty("UAVRequestEditorials", data.uavTemplate("editorials"));
                JsonObject d = new JsonObject();
                d.add("users", users);
                d.add("client", cl);
                return ok(d);
            }
            case "generaldeclaration":
                return ok(data.generalDeclaration(r.base()));
            case "GetUniverseData":
                return ok(data.universeData(r.q("PlatformID")));
            case "ottLoginInit":
                return loginInit(r, c);
            case "ottLoginData":
                return loginData(r, c);
            case "GetMediaPlayerId": {
                HostSession s = sessions.get(r.q("tokenSession"));
                if (s == null || s.state != State.OPEN) return fail("1003");
                if (r.q("mediaPlayerId") == null || r.q("mediaPlayerId").isEmpty()) return fail("1005");
                s.mediaPlayerId = r.q("mediaPlayerId");
                JsonObject d = new JsonObject();
                d.addProperty("mediaPlayerId", s.mediaPlayerId);
                d.addProperty("udid", r.q("udid"));
                d.addProperty("account_number", s.account);
                return ok(d);
            }
            case "SessionOpen": {
                HostSession s = sessions.get(c.current);
                JsonObject d = new JsonObject();
                d.addProperty("value", s != null && s.state == State.OPEN);
                return ok(d);
            }
            case "logout": {
                HostSession s = sessions.get(r.q("tokenSession"));
                if (s == null || s.state == State.LOGGED_OUT) return fail("1003");
                for (String a : r.all("accountNumber")) if (accountOf(s.user, a) == null) return fail("1004");
                s.state = State.LOGGED_OUT;
                for (Token t : tokens.values()) if (s.id.equals(t.session)) t.revoked = true;
                if (s.id.equals(c.current)) c.current = null;
                JsonObject d = new JsonObject();
                d.add("accounts", Catalog.strings(r.all("accountNumber")));
                return ok(d);
            }
            case "dorsafenLogout": {
                // Logs out the head-end side of whatever the request names: a token, a session or an account.
                int revoked = 0;
                for (List<String> vs : r.query.values())
                    for (String v : vs)
                        for (Token t : tokens.values())
                            if (!t.revoked && !v.isEmpty() && (v.equals(t.value) || v.equals(t.session) || v.equals(t.account))) {
                                t.revoked = true;
                                revoked++;
                            }
                if (revoked == 0) return fail("1003");
                JsonObject d = new JsonObject();
                d.addProperty("revoked", revoked);
                return ok(d);
            }
            case "GetGeneralContent":
                return ok(data.content.deepCopy());
            case "logOrder": {
                Token t = token(r.q("token"));
                Map<String, String> order = r.fields();
                order.put("accepted", String.valueOf(t != null));
                orders.add(order);
                if (t == null) return fail("2001");
                order.put("orderId", newId("ord-"));
                JsonObject d = new JsonObject();
                d.addProperty("orderId", order.get("orderId"));
                d.addProperty("assetID", r.q("assetID"));
                d.addProperty("charged", false);
                return ok(d);
            }
            case "getErrorText": {
                logCalls.add(r.fields());
                JsonObject reasons = data.errors.getAsJsonObject("reasons"), methods = data.errors.getAsJsonObject("methods");
                String reason = String.valueOf(r.q("errorReason")), code = String.valueOf(r.q("errorCode"));
                JsonObject e = reasons.has(reason) ? reasons.getAsJsonObject(reason) : null;
                for (String k : reasons.keySet())
                    if (e == null && reason.equals(Catalog.str(reasons.get(k), "smsg"))) e = reasons.getAsJsonObject(k);
                if (e == null) e = methods.has(code) ? methods.getAsJsonObject(code) : data.errors.getAsJsonObject("default");
                JsonObject d = new JsonObject();
                d.addProperty("id", code);
                d.addProperty("icode", Catalog.str(e, "icode"));
                d.addProperty("ireason", reason);
                d.addProperty("description", "method " + code);
                d.addProperty("smsg", Catalog.str(e, "smsg"));
                return ok(d);
            }
            case "loger": {
                logCalls.add(r.fields());
                JsonObject d = new JsonObject();
                d.addProperty("logged", logCalls.size());
                return ok(d);
            }
            case "JSonGoogleSearchSolr":
                return edge.search(r);
            default:
                return json(404, envelope("0", "404", "unknown method " + method, null));
        }
    }

    private Res loginInit(Req r, Caller c) {
        JsonObject user = userByPhone(r.q("phone"));
        if (user == null || !String.valueOf(r.q("userPid")).equals(Catalog.str(user, "pin"))) return fail("1001");
        JsonObject d = new JsonObject();
        d.addProperty("push_is_on", user.get("pushOn").getAsInt());
        d.addProperty("push_sound", user.get("pushSound").getAsInt());
        if (r.q("silent_login") != null) {
            // A silent login proves phone and ID again; the stored session is then reopened by ottLoginData.
            c.silentUser = user;
            d.addProperty("silent", true);
            return ok(d);
        }
        HostSession s = new HostSession();
        s.id = newId("ses-");
        s.user = user;
        s.udid = r.q("udid");
        s.state = State.AWAIT_SMS;
        sessions.put(s.id, s);
        c.current = s.id;
        String phone = Catalog.str(user, "phone");
        d.addProperty("tokenSession", s.id);
        d.addProperty("sms_sent_to", "***" + phone.substring(phone.length() - 4));
        return ok(d);
    }

    private Res loginData(Req r, Caller c) {
        String ts = r.q("tokenSession"), sms = r.q("token");
        HostSession s = sessions.get(ts != null ? ts : sms);
        if (s == null || s.state == State.LOGGED_OUT) return fail("1003");
        if (ts != null && sms != null && s.state == State.AWAIT_SMS) {
            if (!sms.equals(Catalog.str(s.user, "smsToken"))) return fail("1002");
        } else if (s.state == State.AWAIT_SMS) {
            return fail("1002");
        } else if (!(s.user == c.silentUser || (s.id.equals(c.current) && s.state == State.OPEN))) {
            return fail("1003");
        }
        String wanted = r.q("setAccount") != null ? r.q("setAccount") : s.account;
        JsonObject account = wanted == null ? s.user.getAsJsonArray("accounts").get(0).getAsJsonObject() : accountOf(s.user, wanted);
        if (account == null) return fail("1004");
        s.account = Catalog.str(account, "accountNumber");
        s.state = State.OPEN;
        c.current = s.id;
        c.silentUser = null;
        Token t = issue("user", s.account, Catalog.str(account, "accountUid"), Catalog.str(s.user, "name"));
        t.session = s.id;
        JsonArray accounts = new JsonArray();
        for (JsonElement a : s.user.getAsJsonArray("accounts")) accounts.add(Catalog.str(a, "accountNumber"));
        JsonObject d = new JsonObject();
        d.addProperty("Ntoken", t.value);
        d.addProperty("account_number", s.account);
        d.addProperty("accountStatus", account.get("accountStatus").getAsInt());
        d.addProperty("tokenSession", s.id);
        d.add("userAccountsArr", accounts);
        return ok(d);
    }

    // ====================================================================== DSF head-end

    private static JsonObject dsfError(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", "1");
        o.addProperty("errorCode", code);
        o.addProperty("errorMessage", message);
        return o;
    }

    private Res headEnd(Req r) {
        String p = r.path;
        String js = "/hue-gateway/gateway/http/js/";
        if (p.equals(js + "signonService/signonByUser")) return signon(r);
        if (p.equals(js + "contextService/getCurrentContext")) {
            Token t = token(r.q("token"));
            if (t == null) return json(dsfError("2001", "invalid token"));
            JsonObject res = new JsonObject();
            res.addProperty("accountUid", t.accountUid);
            res.addProperty("accountId", t.account);
            res.addProperty("deviceUid", "DEV-" + Integer.toHexString(r.client.hashCode()));
            res.addProperty("userType", t.kind);
            res.addProperty("name", t.name);
            JsonObject o = new JsonObject();
            o.addProperty("resultCode", "0");
            o.add("result", res);
            o.addProperty("token", t.value);
            return json(o);
        }
        if (p.equals(js + "signonService/updateTokenWithMediaPlayer")) {
            // No device is ever initialised here, so no media player is bound: a valid token is kept as it is.
            Token t = token(r.q("token"));
            if (t == null) return json(dsfError("2001", "invalid token"));
            JsonObject o = new JsonObject();
            o.addProperty("resultCode", "0");
            o.addProperty("token", t.value);
            return json(o);
        }
        if (p.equals(js + "deviceService/updateMpName")) {
            Token t = token(r.q("token"));
            if (t == null) return json(dsfError("2001", "invalid token"));
            JsonObject o = new JsonObject();
            o.addProperty("resultCode", "0");
            o.addProperty("result", String.valueOf(r.q("arg1")));
            return json(o);
        }
        if (p.equals("/adaptor" + js + "acquiredContentListService/getByAccountUIDAndItemTypeWithDate")) return acquired(r);
        if (p.equals("/client/initializeDevice")) return initializeDevice(r);
        if (p.equals("/client/getEntitlements")) return entitlements(r);
        if (p.startsWith("/srm/sessions")) return srm(r);
        if (p.startsWith("/useractivityvault/v1/clientdata/account/")) return activity(r);
        if (p.equals("/metadata/delivery/GLOBAL/vod/version")) {
            JsonObject o = new JsonObject();
            o.addProperty("version", String.valueOf(data.version));
            return json(o);
        }
        if (p.startsWith("/metadata/delivery/GLOBAL/")) return metadata(r);
        if (p.startsWith("/abr_vod/") && p.endsWith("/APPDRMVOD")) return edge.allocation(r, p.substring(9, p.length() - 10), false);
        if (p.endsWith("/LIVE/END/AndroidDRMLIVE")) return edge.allocation(r, p.substring(1, p.length() - 24), true);
        String cdr = data.param("cdrurl");
        if (cdr != null && p.equals("/" + cdr.replaceAll("^/+", ""))) {
            Token t = token(r.q("token"));
            Map<String, String> call = r.fields();
            call.put("accepted", String.valueOf(t != null));
            cdrCalls.add(call);
            if (t == null) return fail("2001");
            JsonObject d = new JsonObject();
            d.addProperty("cdrId", newId("cdr-"));
            d.addProperty("AssetID", r.q("AssetID"));
            return ok(d);
        }
        return text(404, "text/plain; charset=utf-8", "no such resource: " + p);
    }

    private Res signon(Req r) {
        String user = r.q("arg0"), password = r.q("arg1");
        JsonObject clients = data.users.getAsJsonObject("clients");
        for (String c : clients.keySet())
            for (JsonElement d : clients.getAsJsonObject(c).getAsJsonArray("defaultUsers"))
                if (Catalog.str(d, "billingAccountNumber").equals(user) && Catalog.str(d, "password").equals(password)) {
                    Token t = issue("anonymous", user, Catalog.str(d, "accountUid"), "anonymous");
                    JsonObject o = new JsonObject();
                    o.addProperty("resultCode", "0");
                    o.addProperty("token", t.value);
                    JsonObject res = new JsonObject();
                    res.addProperty("token", t.value);
                    res.addProperty("accountUid", t.accountUid);
                    o.add("result", res);
                    return json(o);
                }
        return json(dsfError("84101", "wrong user name or password"));
    }

    private Res acquired(Req r) {
        Token t = token(r.q("token"));
        if (t == null) return json(dsfError("2001", "invalid token"));
        if (!t.accountUid.equals(r.q("arg1"))) return json(dsfError("2004", "account " + r.q("arg1") + " is not the token's account"));
        long at;
        try {
            at = Long.parseLong(String.valueOf(r.q("arg0")));
        } catch (NumberFormatException e) {
            at = System.currentTimeMillis();
        }
        String itemType = r.q("arg3");
        JsonArray result = new JsonArray();
        for (JsonObject p : purchases.getOrDefault(t.accountUid, Collections.emptyList())) {
            boolean typeOk = itemType == null || "ALL".equals(itemType) || itemType.equals(Catalog.str(p, "itemType"));
            if (typeOk && Long.parseLong(Catalog.str(p, "validFrom")) <= at && at < Long.parseLong(Catalog.str(p, "expiryDate"))) {
                JsonObject o = p.deepCopy();
                o.remove("itemType");
                result.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", "0");
        o.add("result", result);
        o.addProperty("token", t.value);
        o.addProperty("requestId", newId("req-"));
        return json(o);
    }

    private static JsonObject deviceStatus() {
        JsonObject st = new JsonObject();
        st.addProperty("compromisedOS", "false");
        st.addProperty("earlyDevice", "false");
        st.addProperty("lateDevice", "false");
        return st;
    }

    /** Device authorisation: ALWAYS refused (authStatus never GRANTED, no secrets). */
    private Res initializeDevice(Req r) {
        JsonObject req = r.json().has("clientInitialiseDeviceRequest") ? r.json().getAsJsonObject("clientInitialiseDeviceRequest") : new JsonObject();
        Token t = token(Catalog.str(req, "applicationData"));
        JsonObject d = new JsonObject();
        d.addProperty("authStatus", t == null ? "INVALID_TOKEN" : "DENIED");
        // a processed request ("0") whose authorisation is refused
        d.addProperty("status", t == null ? "401" : "0");
        d.addProperty("prmStatus", "NOT_INITIALISED");
        d.addProperty("reason", t == null ? "unknown application data" : "device authorisation is not available to account " + t.account);
        JsonObject o = new JsonObject();
        o.add("clientInitialiseDeviceResponse", d);
        return json(o);
    }

    /** Per-play entitlement: ALWAYS refused (authStatus never GRANTED, no dcm/dmm). */
    private Res entitlements(Req r) {
        JsonObject body = r.json();
        JsonObject req = body.has("getEntitlementsRequest") ? body.getAsJsonObject("getEntitlementsRequest") : new JsonObject();
        Token t = token(Catalog.str(req, "applicationData"));
        String content = req.has("contentSpecification") ? Catalog.str(req.get("contentSpecification"), "contentId") : null;
        boolean known = content != null && (data.titleByDrmId(content) != null || data.channel(content) != null
                || edge.channelOfNodeRef(content) != null);
        JsonObject d = new JsonObject();
        d.addProperty("authStatus", t == null ? "INVALID_TOKEN" : !known ? "CONTENT_NOT_FOUND" : "DEVICE_NOT_AUTHORISED");
        d.addProperty("status", t == null ? "401" : !known ? "404" : "403");
        d.addProperty("prmStatus", "NOT_INITIALISED");
        d.add("entitlements", new JsonArray());
        JsonObject dev = new JsonObject();
        dev.addProperty("platform", "android");
        dev.addProperty("secretId", "");
        dev.add("status", deviceStatus());
        d.add("device", dev);
        JsonObject o = new JsonObject();
        o.add("getEntitlementsResponse", d);
        return json(o);
    }

    private Res srm(Req r) {
        Token t = token(r.q("token"));
        if (t == null) return json(401, dsfError("2001", "invalid token"));
        long now = System.currentTimeMillis();
        srm.values().removeIf(s -> now - s.lastSeen > s.timeout * 2000L);
        String id = r.path.length() > "/srm/sessions/".length() ? r.path.substring("/srm/sessions/".length()) : null;
        JsonObject ok = new JsonObject(), res = new JsonObject();
        if (id == null && "POST".equals(r.method)) {
            JsonObject content = r.json().has("content") ? r.json().getAsJsonObject("content") : new JsonObject();
            if (Catalog.str(content, "contentID") == null) return json(400, dsfError("1005", "content missing"));
            int max = Integer.parseInt(data.param("max_device_connected_num"));
            long mine = srm.values().stream().filter(s -> s.account.equals(t.account)).count();
            if (mine >= max) {
                JsonObject err = new JsonObject();
                err.addProperty("code", "2002");
                err.addProperty("message", "account " + t.account + " already has " + mine + " sessions");
                JsonObject o = new JsonObject();
                o.add("errorResponse", err);
                return json(409, o);
            }
            SrmSession s = new SrmSession();
            s.id = newId("srm-");
            s.account = t.account;
            s.contentId = Catalog.str(content, "contentID");
            s.contentType = Catalog.str(content, "contentType", "COD");
            s.timeout = 60;
            s.lastSeen = now;
            srm.put(s.id, s);
            res.addProperty("sessionId", s.id);
            res.addProperty("timeout", s.timeout);
            res.addProperty("contentId", s.contentId);
            ok.add("successResponse", res);
            return json(200, ok);
        }
        SrmSession s = id == null ? null : srm.get(id);
        if (s == null || !s.account.equals(t.account)) return json(404, dsfError("404", "no session " + id));
        if ("DELETE".equals(r.method)) srm.remove(id);
        else s.lastSeen = now;
        res.addProperty("sessionId", s.id);
        res.addProperty("timeout", s.timeout);
        res.addProperty("state", "DELETE".equals(r.method) ? "closed" : "alive");
        ok.add("successResponse", res);
        return json(ok);
    }

    /** useractivityvault/v1/clientdata/account/{acct}/(bookmarks|favouriteslists)[/{id}] */
    private Res activity(Req r) {
        String[] parts = r.path.substring("/useractivityvault/v1/clientdata/account/".length()).split("/");
        Token t = token(r.q("token"));
        if (t == null) return json(401, dsfError("2001", "invalid token"));
        String acct = parts[0];
        if (!acct.equals(t.account)) return json(403, dsfError("2004", "account " + acct + " is not the token's account"));
        String kind = parts.length > 1 ? parts[1] : "";
        String item = parts.length > 2 ? parts[2] : null;
        String now = Catalog.isoNow();
        if (kind.equals("bookmarks")) {
            Map<String, JsonObject> list = bookmarks.computeIfAbsent(acct, k -> new LinkedHashMap<>());
            if (item == null && "GET".equals(r.method)) {
                JsonObject o = new JsonObject();
                JsonArray a = new JsonArray();
                list.values().forEach(a::add);
                o.add("bookmarks", a);
                return json(o);
            }
            if (item != null && ("PUT".equals(r.method) || "POST".equals(r.method))) {
                JsonObject body = r.json();
                JsonObject b = new JsonObject();
                b.addProperty("contentId", item);
                b.addProperty("position", position(body));
                b.addProperty("creationDate", list.containsKey(item) ? Catalog.str(list.get(item), "creationDate") : firstString(body, "creationDate", now));
                b.addProperty("modifiedDate", now);
                for (String k : new String[]{"name", "mediaId", "rentalWindow", "deviceId"})
                    if (firstString(body, k, null) != null) b.addProperty(k, firstString(body, k, null));
                if (body.has("tags") && body.get("tags").isJsonArray()) b.add("tags", body.get("tags"));
                list.put(item, b);
                return json(b);
            }
            if (item != null && "DELETE".equals(r.method)) {
                return json(envelope(list.remove(item) != null ? "1" : "0", "", "bookmark " + item, null));
            }
        }
        if (kind.equals("favouriteslists")) {
            Map<String, JsonObject> list = favourites.computeIfAbsent(acct, k -> new LinkedHashMap<>());
            if (item == null && "GET".equals(r.method)) {
                JsonObject o = new JsonObject();
                JsonArray a = new JsonArray();
                list.values().forEach(a::add);
                o.add("favouritesLists", a);
                o.addProperty("totalRecords", a.size());
                return json(o);
            }
            if (item == null && "POST".equals(r.method)) {
                JsonObject body = r.json();
                JsonObject meta = body.has("metadata") && body.get("metadata").isJsonObject() ? body.getAsJsonObject("metadata") : new JsonObject();
                for (JsonObject f : list.values())
                    if (Catalog.str(meta, "id") != null && Catalog.str(meta, "id").equals(Catalog.str(f.get("metadata"), "id"))) return json(f);
                JsonObject f = new JsonObject();
                f.addProperty("id", newId("fav-"));
                f.addProperty("promotionPoster", firstString(body, "promotionPoster", ""));
                f.addProperty("account", acct);
                f.addProperty("userId", firstString(body, "userId", ""));
                f.addProperty("deviceId", firstString(body, "deviceId", ""));
                f.addProperty("name", firstString(body, "name", Catalog.str(meta, "id", "")));
                f.addProperty("creationDate", now);
                f.addProperty("modifiedDate", now);
                f.add("tags", body.has("tags") && body.get("tags").isJsonArray() ? body.get("tags") : new JsonArray());
                JsonObject m = new JsonObject();
                for (String k : new String[]{"id", "clientid", "isasset", "platformid", "universeID"}) m.addProperty(k, Catalog.str(meta, k, ""));
                for (String k : new String[]{"parentNodeId", "isbtv", "channelid"}) if (Catalog.str(meta, k) != null) m.addProperty(k, Catalog.str(meta, k));
                f.add("metadata", m);
                list.put(Catalog.str(f, "id"), f);
                return json(f);
            }
            if (item != null && "DELETE".equals(r.method)) {
                boolean gone = list.remove(item) != null;
                return json(gone ? envelope("1", "", "favourite " + item + " deleted", null)
                        : envelope("0", "404", "no favourite " + item, null));
            }
        }
        return json(405, dsfError("405", r.method + " not supported on " + r.path));
    }

    private static int position(JsonObject body) {
        for (String k : new String[]{"position", "offset", "bookmark"})
            if (body.has(k) && body.get(k).isJsonPrimitive()) return body.get(k).getAsInt();
        return 0;
    }

    private static String firstString(JsonObject o, String key, String def) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() || !v.isJsonPrimitive() ? def : v.getAsString();
    }

    // ---------------------------------------------------------------- metadata queries

    /** Ids of a template list parameter, whatever quoting the app gave them: ["a","b"], "a","b", a, b ... */
    static List<String> ids(String v) {
        List<String> out = new ArrayList<>();
        if (v == null) return out;
        for (String s : v.replaceAll("[\\[\\]\"'\\\\ ]", "").split(",")) if (!s.isEmpty() && !s.startsWith("@")) out.add(s);
        return out;
    }

    static Long number(String v) {
        try {
            return v == null ? null : Long.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Res metadata(Req r) {
        // a revoked token (its user logged out, or the head-end revoked it) must sign on again
        Token given = r.q("token") == null ? null : tokens.get(r.q("token"));
        if (given != null && given.revoked) return json(dsfError("84113", Catalog.str(data.errors.getAsJsonObject("reasons").get("84113"), "smsg")));
        String what = r.path.substring(r.path.lastIndexOf('/') + 1);
        Long limitValue = number(r.q("limit"));
        int limit = limitValue == null ? Integer.MAX_VALUE : limitValue.intValue();
        switch (what) {
            case "nodes":
                return json(data.nodesAnswer(ids(r.q("ids")), r.q("sort"), limit));
            case "editorials":
                return json(r.q("ids") != null ? data.editorialsAnswer(ids(r.q("ids")), null, false, r.q("sort"), limit)
                        : data.editorialsAnswer(null, ids(r.q("parents")), false, r.q("sort"), limit));
            case "promotions":
                return json(data.editorialsAnswer(null, ids(r.q("parents")), true, r.q("sort"), limit));
            case "services":
                return json(data.channelsAnswer(String.valueOf(r.q("group"))));
            case "programmes":
                return json(data.programmesAnswer(ids(r.q("channels")), number(r.q("from")), number(r.q("to")), number(r.q("at"))));
            default:
                return text(404, "text/plain; charset=utf-8", "no metadata " + what);
        }
    }
}
