// Stand-in for the app's backend (the content server the app reaches at AppService.getAppDomain()), and for the
// outside services the app calls over plain http by fixed host (OpenWeatherMap, the short-URL service), which it
// answers when the JVM's http.proxyHost / http.proxyPort point at it. Test code only: it runs inside the test JVM on
// 127.0.0.1 with a free port and answers from stubs/backend/data.json and from what the clients sent it.
package usa.radio.fpcradio.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Runs an HTTP server on the loopback address at a free port, serving the JSON loaded from
 * data.json plus state built up from requests. Each request goes through dispatch. An absolute URI
 * naming another host, as an HTTP proxy receives, goes to the OpenWeatherMap daily forecast and
 * TinyURL handlers. api/ paths that pass the give_permission check serve tables, push messages,
 * banner clicks, song ratings, top-rated lists and cover art. After those come RSS feeds, HTML
 * pages, an endless silent MP3 stream with ICY titles, one-colour PNGs for image paths, and 404
 * otherwise. The data object is live: tests edit it through data() and several handlers read it
 * under a lock on it. start loads and binds; stop and setOnline(false) close the listener, and
 * setOnline(true) binds again on the same port. An exception inside a handler is answered as 500
 * with the exception text.
 */
public class BackendStandIn {

    // the shared secrets of res/values/strings.xml (give_permission, give_permission_cover); a test may change the first
    public String givePermission = "fpc-7c1d2e";
    static final String GIVE_PERMISSION_COVER = "fpc-cover-3b9a";
    static final String RATE_PATH = "acommon/topRated.php";
    static final int METAINT = 16000;

    static final Pattern TODAY = Pattern.compile("\\{today([+-][0-9]+)?\\}");

    private final JSONObject data;
    private final ArrayList<JSONObject> votes = new ArrayList<>();
    private final HashMap<String, Integer> clicks = new HashMap<>();
    private final HashMap<String, String> shortUrls = new HashMap<>();
    private final long startedAt = System.currentTimeMillis();
    private final byte[] silence = silentMp3(METAINT);
    private HttpServer server;
    private ExecutorService executor;
    private int port;

    private BackendStandIn(JSONObject data) throws JSONException {
        this.data = data;
        JSONArray seeded = data.optJSONArray("votes");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            votes.add(seeded.getJSONObject(i));
        }
    }

    /** Loads stubs/backend/data.json (or data.json from the classpath) and serves it on 127.0.0.1, free port. */
    public static BackendStandIn start() throws IOException {
        String text;
        File file = new File("stubs/backend/data.json");
        if (file.isFile()) {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } else {
            InputStream in = BackendStandIn.class.getResourceAsStream("/data.json");
            if (in == null) throw new IOException("data.json not found (stubs/backend/data.json or classpath)");
            try {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        }
        try {
            BackendStandIn backend = new BackendStandIn(new JSONObject(text));
            backend.bind(0);
            return backend;
        } catch (JSONException e) {
            throw new IOException("data.json: " + e.getMessage(), e);
        }
    }

    /** "http://127.0.0.1:PORT/", to hand to AppService.setAppDomain. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** false: the server stops listening (connections are refused, as offline); true: it listens again on the same port. */
    public synchronized void setOnline(boolean online) throws IOException {
        if (!online) {
            stop();
        } else if (server == null) {
            bind(port);
        }
    }

    /** The whole live data set (tables, spare, messages, songs, votes, feeds, pages, weather); changes are served at once. */
    public JSONObject data() {
        return data;
    }

    /** The live rows of one table, as served by api/&lt;table&gt;/index.php. */
    public JSONArray rows(String table) {
        return data.optJSONObject("tables").optJSONArray(table);
    }

    /** Gives UpdateTable a new updateid (so the app syncs again) and returns it. */
    public String bumpUpdateId() throws JSONException {
        synchronized (data) {
            JSONObject row = rows("UpdateTable").getJSONObject(0);
            String next = String.valueOf(parseLong(row.optString("updateid"), 0) + 1);
            row.put("updateid", next);
            return next;
        }
    }

    /** Clicks counted by acommon/store_banner_click.php for one banner id. */
    public synchronized int clicks(String id) {
        Integer count = clicks.get(id);
        return count == null ? 0 : count;
    }

    private synchronized void bind(int wanted) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wanted), 50);
        port = server.getAddress().getPort();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    dispatch(ex);
                } catch (Exception e) {
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
    }

    // ---------------------------------------------------------------- routing

    private void dispatch(HttpExchange ex) throws IOException, JSONException {
        URI uri = ex.getRequestURI();
        HashMap<String, String> params = params(ex);
        String host = uri.getHost();
        if (host != null && !isSelf(host, uri.getPort())) {
            outside(ex, host.toLowerCase(Locale.ROOT), uri.getPath(), params);
            return;
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        while (path.startsWith("/")) path = path.substring(1);

        if (path.startsWith("api/")) {
            String api = path.substring(4);
            if (api.equals("acommon/store_banner_click.php")) {
                if (permitted(ex, params, givePermission)) bannerClick(ex, params);
                return;
            }
            if (api.equals("acommon/rateSong.php")) {
                if (permitted(ex, params, givePermission)) rateSong(ex, params);
                return;
            }
            if (api.equals(RATE_PATH)) {
                if (permitted(ex, params, givePermission)) topRated(ex, params);
                return;
            }
            if (api.equals("acommon/coverart.php")) {
                if (permitted(ex, params, GIVE_PERMISSION_COVER)) coverArt(ex, params);
                return;
            }
            if (api.endsWith("/index.php") && api.indexOf('/') == api.length() - "/index.php".length()) {
                String table = api.substring(0, api.indexOf('/'));
                if (table.equals("PushNotifications")) {
                    if (permitted(ex, params, givePermission)) messages(ex, params);
                    return;
                }
                if (rows(table) != null) {
                    if (permitted(ex, params, givePermission)) table(ex, table);
                    return;
                }
            }
        }
        JSONObject feeds = data.optJSONObject("feeds");
        if (feeds != null && feeds.has(path)) {
            send(ex, 200, "application/rss+xml; charset=utf-8", rss(feeds.getJSONObject(path)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject pages = data.optJSONObject("pages");
        if (pages != null && pages.has(path)) {
            send(ex, 200, "text/html; charset=utf-8", expand(pages.getString(path)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("stream/")) {
            stream(ex, path.substring("stream/".length()));
            return;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.startsWith("images/") || lower.contains("/images/") || lower.endsWith(".png") || lower.endsWith(".jpg")
                || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
            send(ex, 200, "image/png", placeholderPng(path));
            return;
        }
        send(ex, 404, "text/plain", ("Not found: /" + path).getBytes(StandardCharsets.UTF_8));
    }

    private boolean isSelf(String host, int uriPort) {
        boolean local = host.equals("127.0.0.1") || host.equalsIgnoreCase("localhost");
        return local && (uriPort == -1 || uriPort == port);
    }

    private boolean permitted(HttpExchange ex, HashMap<String, String> params, String secret) throws IOException {
        if (secret.equals(params.get("give_permission"))) return true;
        json(ex, 403, "{\"error\":\"permission denied\"}");
        return false;
    }

    // ---------------------------------------------------------------- own backend

    private void table(HttpExchange ex, String table) throws IOException, JSONException {
        JSONObject out = new JSONObject();
        synchronized (data) {
            JSONArray rows = rows(table);
            for (int i = 0; i < rows.length(); i++) {
                out.put(String.valueOf(i), expandAll(rows.getJSONObject(i)));
            }
        }
        json(ex, 200, out.toString());
    }

    private void messages(HttpExchange ex, HashMap<String, String> params) throws IOException, JSONException {
        String code = params.get("code");
        long now = parseLong(params.get("dt"), Long.MAX_VALUE);
        ArrayList<JSONObject> found = new ArrayList<>();
        synchronized (data) {
            JSONArray all = data.optJSONArray("messages");
            for (int i = 0; all != null && i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                if (code != null && !code.equals(m.optString("language_code"))) continue;
                if (parseLong(m.optString("modifiedAt"), 0) > now) continue;
                found.add(m);
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(parseLong(b.optString("modifiedAt"), 0), parseLong(a.optString("modifiedAt"), 0));
            }
        });
        JSONObject out = new JSONObject();
        for (int i = 0; i < found.size(); i++) {
            JSONObject m = found.get(i);
            JSONObject row = new JSONObject();
            row.put("id", m.optString("id"));
            row.put("modifiedAt", m.optString("modifiedAt"));
            row.put("title", expand(m.optString("title")));
            row.put("shortdescription", expand(m.optString("shortdescription")));
            out.put(String.valueOf(i), row);
        }
        json(ex, 200, out.toString());
    }

    private void bannerClick(HttpExchange ex, HashMap<String, String> params) throws IOException, JSONException {
        String id = params.get("id");
        if (id == null || id.length() == 0) {
            json(ex, 400, "{\"error\":\"missing id\"}");
            return;
        }
        int count;
        synchronized (this) {
            count = clicks(id) + 1;
            clicks.put(id, count);
        }
        json(ex, 200, new JSONObject().put("id", id).put("clicks", count).toString());
    }

    private void rateSong(HttpExchange ex, HashMap<String, String> params) throws IOException, JSONException {
        String artist = params.get("artist"), song = params.get("song");
        String station = params.get("station_id"), device = params.get("deviceToken");
        boolean complete = artist != null && artist.length() > 0 && song != null && song.length() > 0
                && station != null && device != null && device.length() > 0;
        String today = LocalDate.now().toString();
        String rate = params.get("rate");
        if (rate == null) {
            boolean voted = complete && votedToday(artist, song, station, device, today);
            json(ex, 200, new JSONObject().put("voted", complete && !voted ? 1 : 0).toString());
            return;
        }
        int stars;
        try {
            stars = Math.round(Float.parseFloat(rate));
        } catch (NumberFormatException e) {
            stars = 0;
        }
        if (!complete || stars < 1 || stars > 5) {
            json(ex, 400, "{\"error\":\"invalid vote\"}");
            return;
        }
        int[] counts = new int[6];
        synchronized (votes) {
            if (!votedToday(artist, song, station, device, today)) {
                votes.add(new JSONObject().put("artist", artist).put("song", song).put("station_id", station)
                        .put("deviceToken", device).put("rate", String.valueOf(stars)).put("date", today));
            }
            for (JSONObject v : votes) {
                if (sameSong(v, artist, song, station)) counts[stars(v)]++;
            }
        }
        JSONObject out = new JSONObject();
        int total = 0, sum = 0;
        for (int s = 1; s <= 5; s++) {
            total += counts[s];
            sum += s * counts[s];
        }
        out.put("avg", String.format(Locale.US, "%.2f", total > 0 ? (float) sum / total : 0f));
        int key = 0;
        for (int s = 5; s >= 1; s--) {
            if (counts[s] > 0) {
                out.put(String.valueOf(key++), new JSONObject().put("rate", String.valueOf(s)).put("count", String.valueOf(counts[s])));
            }
        }
        json(ex, 200, out.toString());
    }

    private boolean votedToday(String artist, String song, String station, String device, String today) {
        synchronized (votes) {
            for (JSONObject v : votes) {
                if (sameSong(v, artist, song, station) && device.equals(v.optString("deviceToken"))
                        && today.equals(v.optString("date"))) return true;
            }
        }
        return false;
    }

    private static boolean sameSong(JSONObject v, String artist, String song, String station) {
        return v.optString("artist").trim().equalsIgnoreCase(artist.trim()) && v.optString("song").trim().equalsIgnoreCase(song.trim())
                && v.optString("station_id").equals(station);
    }

    private static int stars(JSONObject v) {
        int s = (int) parseLong(v.optString("rate"), 0);
        return s < 1 || s > 5 ? 0 : s;
    }

    private void topRated(HttpExchange ex, HashMap<String, String> params) throws IOException, JSONException {
        String station = params.get("station_id");
        LinkedHashMap<String, long[]> totals = new LinkedHashMap<>();   // key -> {sum, count}
        LinkedHashMap<String, JSONObject> names = new LinkedHashMap<>();
        synchronized (votes) {
            for (JSONObject v : votes) {
                if (station != null && station.length() > 0 && !station.equals(v.optString("station_id"))) continue;
                int s = stars(v);
                if (s == 0) continue;
                String key = v.optString("station_id") + "\n" + v.optString("artist").trim().toLowerCase(Locale.ROOT)
                        + "\n" + v.optString("song").trim().toLowerCase(Locale.ROOT);
                long[] t = totals.get(key);
                if (t == null) {
                    t = new long[2];
                    totals.put(key, t);
                    names.put(key, v);
                }
                t[0] += s;
                t[1]++;
            }
        }
        final ArrayList<JSONObject> list = new ArrayList<>();
        for (String key : totals.keySet()) {
            long[] t = totals.get(key);
            JSONObject v = names.get(key);
            list.add(new JSONObject().put("artist", v.optString("artist")).put("song", v.optString("song"))
                    .put("rate", String.format(Locale.US, "%.2f", (double) t[0] / t[1])).put("totalcount", String.valueOf(t[1]))
                    .put("station_id", v.optString("station_id")));
        }
        ArrayList<JSONObject> byAvg = new ArrayList<>(list);
        Collections.sort(byAvg, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = Double.compare(Double.parseDouble(b.optString("rate")), Double.parseDouble(a.optString("rate")));
                return c != 0 ? c : Long.compare(parseLong(b.optString("totalcount"), 0), parseLong(a.optString("totalcount"), 0));
            }
        });
        ArrayList<JSONObject> byVotes = new ArrayList<>(list);
        Collections.sort(byVotes, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = Long.compare(parseLong(b.optString("totalcount"), 0), parseLong(a.optString("totalcount"), 0));
                return c != 0 ? c : Double.compare(Double.parseDouble(b.optString("rate")), Double.parseDouble(a.optString("rate")));
            }
        });
        JSONObject out = new JSONObject();
        out.put("by_avg", keyed(byAvg, 20));
        out.put("by_votes", keyed(byVotes, 20));
        json(ex, 200, out.toString());
    }

    private static JSONObject keyed(ArrayList<JSONObject> list, int max) throws JSONException {
        JSONObject out = new JSONObject();
        for (int i = 0; i < list.size() && i < max; i++) {
            out.put(String.valueOf(i), list.get(i));
        }
        return out;
    }

    // cover-art service (AdministratorArea.metaalbumlink): the cover of a song of data.json's "songs"
    private void coverArt(HttpExchange ex, HashMap<String, String> params) throws IOException, JSONException {
        String artist = params.get("art_string"), title = params.get("tit_string");
        String image = "";
        JSONObject song = findSong(artist, title);
        if (song != null && song.optString("cover").length() > 0) {
            String cover = expand(song.optString("cover"));
            image = cover.startsWith("http") ? cover : baseUrl() + cover;
        }
        json(ex, 200, new JSONObject().put("artworkimage", image).toString());
    }

    private JSONObject findSong(String artist, String title) throws JSONException {
        if (artist == null || title == null) return null;
        synchronized (data) {
            JSONArray songs = data.optJSONArray("songs");
            for (int i = 0; songs != null && i < songs.length(); i++) {
                JSONObject s = songs.getJSONObject(i);
                if (s.optString("artist").trim().equalsIgnoreCase(artist.trim()) && s.optString("song").trim().equalsIgnoreCase(title.trim())) {
                    return s;
                }
            }
        }
        return null;
    }

    // RSS 2.0 built from a feed of data.json's "feeds"
    private String rss(JSONObject feed) throws JSONException {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">\n<channel>\n");
        element(sb, "title", expand(feed.optString("title")));
        element(sb, "link", expand(feed.optString("link", baseUrl())));
        element(sb, "description", expand(feed.optString("description")));
        element(sb, "language", feed.optString("language", "en-GB"));
        JSONArray items = feed.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            sb.append("<item>\n");
            Iterator<String> keys = item.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = expand(item.optString(key));
                if (key.equals("description")) {
                    sb.append("<description>").append(cdata(value)).append("</description>\n");
                } else if (key.equals("content")) {
                    sb.append("<content:encoded>").append(cdata(value)).append("</content:encoded>\n");
                } else if (key.equals("image")) {
                    if (value.length() > 0) {
                        String url = value.startsWith("http") ? value : baseUrl() + value;
                        sb.append("<enclosure url=\"").append(xml(url)).append("\" type=\"image/png\" length=\"").append(placeholderPng(value).length).append("\"/>\n");
                    }
                } else {
                    element(sb, key, value);
                }
            }
            if (!item.has("guid") && item.has("link")) {
                sb.append("<guid isPermaLink=\"true\">").append(xml(expand(item.optString("link")))).append("</guid>\n");
            }
            sb.append("</item>\n");
        }
        sb.append("</channel>\n</rss>\n");
        return sb.toString();
    }

    private static void element(StringBuilder sb, String name, String value) {
        sb.append('<').append(name).append('>').append(xml(value)).append("</").append(name).append(">\n");
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String cdata(String s) {
        return "<![CDATA[" + s.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }

    // ---------------------------------------------------------------- the stream

    // MP3 silence with ICY metadata: StreamTitle cycles through the songs of this stream, songseconds each
    private void stream(HttpExchange ex, String name) throws IOException, JSONException {
        ArrayList<String> titles = new ArrayList<>();
        synchronized (data) {
            JSONArray songs = data.optJSONArray("songs");
            for (int pass = 0; pass < 2 && titles.isEmpty(); pass++) {
                for (int i = 0; songs != null && i < songs.length(); i++) {
                    JSONObject s = songs.getJSONObject(i);
                    if (pass == 1 || name.equals(s.optString("stream"))) titles.add(s.optString("artist") + " - " + s.optString("song"));
                }
            }
        }
        long seconds = Math.max(1, data.optLong("songseconds", 30));
        boolean meta = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.getResponseHeaders().set("icy-name", name);
        ex.getResponseHeaders().set("icy-br", "128");
        if (meta) ex.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            for (int block = 0; ; block++) {
                if (block > 0) Thread.sleep(1000);   // 16000 bytes a second: 128 kbit/s
                out.write(silence);
                if (meta) {
                    String title = "";
                    if (!titles.isEmpty()) {
                        long slot = (System.currentTimeMillis() - startedAt) / 1000 / seconds;
                        title = titles.get((int) (slot % titles.size()));
                    }
                    out.write(metadata("StreamTitle='" + title.replace("'", "\u2019") + "';"));
                }
                out.flush();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the listener went away
        }
    }

    private static byte[] metadata(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int blocks = Math.min(255, (bytes.length + 15) / 16);
        byte[] out = new byte[1 + blocks * 16];
        out[0] = (byte) blocks;
        System.arraycopy(bytes, 0, out, 1, Math.min(bytes.length, blocks * 16));
        return out;
    }

    // MPEG-1 layer III, 128 kbit/s, 44.1 kHz, mono frames whose side info is all zero: silence
    private static byte[] silentMp3(int length) {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) out[i] = frame[i % frame.length];
        return out;
    }

    // ---------------------------------------------------------------- outside services (through the proxy setting)

    private void outside(HttpExchange ex, String host, String path, HashMap<String, String> params) throws IOException, JSONException {
        if (host.equals("api.openweathermap.org") && "/data/2.5/forecast/daily".equals(path)) {
            weather(ex, params);
        } else if ((host.equals("tinyurl.com") || host.equals("www.tinyurl.com")) && "/api-create.php".equals(path)) {
            String url = params.get("url");
            if (url == null || url.length() == 0) {
                send(ex, 400, "text/plain", "Error".getBytes(StandardCharsets.UTF_8));
                return;
            }
            CRC32 crc = new CRC32();
            crc.update(url.getBytes(StandardCharsets.UTF_8));
            // TinyURL assigns its own aliases; here the code is the CRC32 of the URL in base 36,
            // so the same URL always gets the same code.
            String code = Long.toString(crc.getValue(), 36);
            synchronized (shortUrls) {
                shortUrls.put(code, url);
            }
            send(ex, 200, "text/plain", ("http://tinyurl.com/" + code).getBytes(StandardCharsets.UTF_8));
        } else if ((host.equals("tinyurl.com") || host.equals("www.tinyurl.com")) && path != null && shortUrls.containsKey(path.substring(1))) {
            ex.getResponseHeaders().set("Location", shortUrls.get(path.substring(1)));
            send(ex, 301, "text/plain", new byte[0]);
        } else {
            // Any other outside request gets 502 instead of reaching its host.
            send(ex, 502, "text/plain", ("The stand-in does not serve " + host + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    // OpenWeatherMap daily forecast from the nearest place of data.json's "weather" (temperatures there in Celsius, wind in m/s)
    private void weather(HttpExchange ex, HashMap<String, String> params) throws IOException, JSONException {
        String key = "";
        JSONArray admin = rows("AdministratorArea");
        if (admin != null && admin.length() > 0) key = admin.getJSONObject(0).optString("weatherapikey");
        // OpenWeatherMap checks the key against its registered keys. Here the only key accepted is
        // weatherapikey of the first AdministratorArea row, read from APPID or else appid, and an
        // empty one refuses every request with 401.
        if (key.length() == 0 || !key.equals(params.get("APPID") != null ? params.get("APPID") : params.get("appid"))) {
            json(ex, 401, "{\"cod\":401,\"message\":\"Invalid API key.\"}");
            return;
        }
        double lat, lon;
        try {
            lat = Double.parseDouble(params.get("lat"));
            lon = Double.parseDouble(params.get("lon"));
        } catch (RuntimeException e) {
            json(ex, 400, "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}");
            return;
        }
        JSONArray places = data.optJSONArray("weather");
        JSONObject place = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; places != null && i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            // The real service forecasts for the exact coordinates given. Here the listed place
            // with the smallest squared distance in degrees is used, so coordinates far from every
            // listed place still get the nearest one's forecast.
            double d = Math.pow(p.optDouble("lat") - lat, 2) + Math.pow(p.optDouble("lon") - lon, 2);
            if (d < best) {
                best = d;
                place = p;
            }
        }
        JSONArray days = place == null ? null : place.optJSONArray("days");
        // Unlike the real service, which answers valid coordinates, this gives 404 city not found
        // when the nearest place has no days, even if another listed place has them. WeatherTest
        // relies on this to drop a place.
        if (days == null || days.length() == 0) {
            json(ex, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
            return;
        }
        String units = params.get("units") == null ? "standard" : params.get("units");
        int cnt = (int) Math.max(1, Math.min(16, parseLong(params.get("cnt"), 7)));
        long noon = LocalDate.now(ZoneOffset.UTC).atTime(12, 0).toEpochSecond(ZoneOffset.UTC);
        JSONArray list = new JSONArray();
        for (int i = 0; i < cnt; i++) {
            // When cnt exceeds the stored days they repeat in order; for example, three stored
            // days and cnt 7 give days 0,1,2,0,1,2,0. The real service gives a separate forecast
            // for each day.
            JSONObject d = days.getJSONObject(i % days.length());
            JSONObject temp = new JSONObject();
            temp.put("day", temperature(d.optDouble("temp"), units));
            temp.put("min", temperature(d.optDouble("min"), units));
            temp.put("max", temperature(d.optDouble("max"), units));
            // The real forecast reports night, evening and morning temperatures separately; here
            // night and morn copy min, and eve copies temp.
            temp.put("night", temperature(d.optDouble("min"), units));
            temp.put("eve", temperature(d.optDouble("temp"), units));
            temp.put("morn", temperature(d.optDouble("min"), units));
            JSONObject sky = new JSONObject();
            sky.put("id", d.optInt("id", 800));
            sky.put("main", d.optString("main"));
            sky.put("description", d.optString("description"));
            sky.put("icon", d.optString("icon"));
            JSONObject day = new JSONObject();
            day.put("dt", noon + i * 86400L);
            day.put("temp", temp);
            day.put("pressure", d.optInt("pressure", 1013));
            day.put("humidity", d.optInt("humidity"));
            day.put("weather", new JSONArray().put(sky));
            double speed = d.optDouble("speed");
            day.put("speed", round(units.equals("imperial") ? speed * 2.23694 : speed));
            day.put("deg", d.optInt("deg", 0));
            day.put("clouds", d.optInt("clouds", 0));
            list.put(day);
        }
        JSONObject city = new JSONObject();
        city.put("id", place.optLong("id", 0));
        city.put("name", place.optString("name"));
        city.put("coord", new JSONObject().put("lat", place.optDouble("lat")).put("lon", place.optDouble("lon")));
        city.put("country", place.optString("country"));
        JSONObject out = new JSONObject();
        out.put("city", city);
        out.put("cod", "200");
        out.put("message", 0);
        out.put("cnt", cnt);
        out.put("list", list);
        json(ex, 200, out.toString());
    }

    private static double temperature(double celsius, String units) {
        if (units.equals("metric")) return round(celsius);
        if (units.equals("imperial")) return round(celsius * 9 / 5 + 32);
        return round(celsius + 273.15);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ---------------------------------------------------------------- helpers

    // "{base}" -> the running server's base URL, "{today+N}" -> dd-MM-yyyy of today plus N days
    private String expand(String s) {
        if (s == null) return "";
        s = s.replace("{base}", baseUrl());
        Matcher m = TODAY.matcher(s);
        if (!m.find()) return s;
        StringBuffer sb = new StringBuffer();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        do {
            Calendar cal = Calendar.getInstance();
            if (m.group(1) != null) cal.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1).replace("+", "")));
            m.appendReplacement(sb, format.format(cal.getTime()));
        } while (m.find());
        m.appendTail(sb);
        return sb.toString();
    }

    private Object expandAll(Object value) throws JSONException {
        if (value instanceof String) return expand((String) value);
        if (value instanceof JSONObject) {
            JSONObject in = (JSONObject) value, out = new JSONObject();
            Iterator<String> keys = in.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                out.put(k, expandAll(in.get(k)));
            }
            return out;
        }
        if (value instanceof JSONArray) {
            JSONArray in = (JSONArray) value, out = new JSONArray();
            for (int i = 0; i < in.length(); i++) out.put(expandAll(in.get(i)));
            return out;
        }
        return value;
    }

    private static HashMap<String, String> params(HttpExchange ex) throws IOException {
        HashMap<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        if (ex.getRequestMethod().equals("POST")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            parseForm(body.toString(StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, HashMap<String, String> params) {
        if (form == null || form.length() == 0) return;
        for (String pair : form.split("&")) {
            if (pair.length() == 0) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                params.put(k, v);
            }
        }
    }

    private static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    // the placeholder for every image path: a 64 x 64 PNG of one opaque colour, a hue of its own for each path
    private static byte[] placeholderPng(String path) {
        CRC32 hash = new CRC32();
        hash.update(path.getBytes(StandardCharsets.UTF_8));
        int rgb = Color.HSBtoRGB(hash.getValue() % 360 / 360f, 0.5f, 0.45f);
        int width = 64, height = 64;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    raw.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, (byte) 0xff});
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, width);
            writeInt(ihdr, height);
            ihdr.write(new byte[]{8, 6, 0, 0, 0});
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", z.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] content) throws IOException {
        writeInt(png, content.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        png.write(t);
        png.write(content);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(content);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
