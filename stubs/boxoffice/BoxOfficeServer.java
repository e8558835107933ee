/*
 * Replacement of the box-office server for local runs and tests. It serves the calls the app
 * makes (login, getEventsPage, get_tickets, set_scan_multi, get_scan_logs, get_events) over HTTPS
 * on the loopback address, from stubs/boxoffice/boxoffice-data.json and its own state: scans
 * change counts and logs, and later syncs return the changes. Key files: server.p12 (its key) and
 * truststore.p12 (its certificate), password "changeit".
 */
package boxoffice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BoxOfficeServer {

    private static final String PASSWORD = "changeit";
    private static final String SECONDS = "yyyy-MM-dd HH:mm:ss";
    private static final String MILLIS = "yyyy-MM-dd HH:mm:ss.SSS";
    /** Keys of the data file that steer the server and are not sent to the app. */
    private static final String[] INTERNAL = {"start_offset_minutes", "end_offset_minutes",
            "same_day", "duration_minutes", "capacity", "tickets"};

    private static BoxOfficeServer instance;

    private final File dir;
    private final HttpsServer server;
    private final String baseUrl;

    // State, rebuilt by reset(); guarded by this.
    private long clock;
    private final List<JsonObject> venues = new ArrayList<>();
    private final Map<String, Show> shows = new HashMap<>();
    private final Map<String, Ticket> tickets = new LinkedHashMap<>();
    private final Map<String, JsonObject> usersByToken = new HashMap<>();
    private final List<JsonObject> users = new ArrayList<>();
    private volatile long ticketStallMillis;

    private static final class Show {
        String venueId;
        int capacity;
        List<JsonObject> types = new ArrayList<>();
    }

    private static final class Ticket {
        JsonObject fields;
        String dateId;
        int count;
        long added;
        long removed;
        long updated;
        final List<JsonObject> log = new ArrayList<>();
    }

    public static synchronized BoxOfficeServer get() {
        if (instance == null) {
            try {
                instance = new BoxOfficeServer();
            } catch (Exception e) {
                throw new IllegalStateException("box-office replacement failed to start", e);
            }
            System.setProperty("boxoffice.url", instance.baseUrl);
            System.setProperty("javax.net.ssl.trustStore",
                    new File(instance.dir, "truststore.p12").getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        System.out.println(get().baseUrl());
        new CountDownLatch(1).await();
    }

    private BoxOfficeServer() throws Exception {
        dir = new File(System.getProperty("boxoffice.dir", "stubs/boxoffice")).getAbsoluteFile();
        reset();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "boxoffice");
            t.setDaemon(true);
            return t;
        }));
        // The server's own threads take the daemon flag of the thread that starts it, so a
        // daemon thread starts it and the server never keeps a JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        baseUrl = "https://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Reloads the data file and forgets scans, changes, issued tokens and any stall. */
    public synchronized void reset() {
        JsonObject data;
        try (Reader r = new InputStreamReader(new FileInputStream(new File(dir, "boxoffice-data.json")),
                StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read box-office data in " + dir, e);
        }
        venues.clear();
        shows.clear();
        tickets.clear();
        usersByToken.clear();
        users.clear();
        ticketStallMillis = 0;
        clock = System.currentTimeMillis();
        long base = clock - clock % 60000;   // show times count from the minute of the start
        long loaded = tick();

        for (JsonElement u : data.getAsJsonArray("users")) {
            users.add(u.getAsJsonObject());
            usersByToken.put(str(u.getAsJsonObject(), "token"), u.getAsJsonObject());
        }

        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement v : data.getAsJsonArray("venues")) {
            entries.add(v.getAsJsonObject().deepCopy());
        }
        JsonObject extra = data.getAsJsonObject("extra_venues");
        JsonArray columns = extra.getAsJsonArray("columns");
        for (JsonElement row : extra.getAsJsonArray("rows")) {
            JsonObject venue = new JsonObject();
            JsonObject show = new JsonObject();
            for (int i = 0; i < columns.size(); i++) {
                String key = columns.get(i).getAsString();
                JsonElement value = row.getAsJsonArray().get(i);
                if (key.equals("venue_id") || key.equals("name")) {
                    venue.add(key, value);
                } else {
                    show.add(key, value);
                }
            }
            show.add("ticket_types", extra.getAsJsonArray("ticket_types").deepCopy());
            JsonArray performances = new JsonArray();
            performances.add(show);
            venue.add("performances", performances);
            entries.add(venue);
        }

        JsonArray ticketColumns = data.getAsJsonArray("ticket_columns");
        for (JsonObject entry : entries) {
            JsonObject venue = merge(data.getAsJsonObject("venue_defaults"), entry);
            String venueId = str(venue, "venue_id");
            if (!venue.has("id")) {
                venue.addProperty("id", venueId);
            }
            JsonArray performances = new JsonArray();
            for (JsonElement p : entry.getAsJsonArray("performances")) {
                JsonObject perf = merge(data.getAsJsonObject("performance_defaults"), p.getAsJsonObject());
                String dateId = str(perf, "date_id");
                Show show = new Show();
                show.venueId = venueId;
                show.capacity = perf.get("capacity").getAsInt();
                for (JsonElement t : perf.getAsJsonArray("ticket_types")) {
                    show.types.add(t.getAsJsonObject());
                }
                placeInTime(perf, base);
                if (perf.has("tickets")) {
                    for (JsonElement row : perf.getAsJsonArray("tickets")) {
                        JsonObject t = new JsonObject();
                        for (int i = 0; i < ticketColumns.size(); i++) {
                            t.add(ticketColumns.get(i).getAsString(), row.getAsJsonArray().get(i));
                        }
                        addTicket(show, dateId, t, loaded);
                    }
                }
                for (String key : INTERNAL) {
                    perf.remove(key);
                }
                shows.put(dateId, show);
                performances.add(perf);
            }
            venue.add("performances", performances);
            venues.add(venue);
        }

        if (data.has("preset_logs")) {
            for (JsonElement e : data.getAsJsonArray("preset_logs")) {
                JsonObject preset = e.getAsJsonObject();
                Ticket t = byField("barcode", str(preset, "barcode"));
                JsonObject user = userByEmail(str(preset, "email"));
                if (t != null && user != null) {
                    long when = base + preset.get("offset_minutes").getAsLong() * 60000L;
                    t.log.add(logEntry(str(preset, "activity"), user, format(SECONDS, when)));
                }
            }
        }
    }

    /** Adds a ticket to an event, as if sold now; the next incremental sync lists it in to_add. */
    public synchronized void addTicket(String dateId, JsonObject ticket) {
        Show show = shows.get(dateId);
        if (show == null) {
            throw new IllegalArgumentException("unknown date_id " + dateId);
        }
        addTicket(show, dateId, ticket.deepCopy(), tick());
    }

    /** Removes a ticket (refund); the next incremental sync lists it in to_delete. */
    public synchronized void removeTicket(String ticket) {
        Ticket t = tickets.get(ticket);
        if (t == null || t.removed != 0) {
            throw new IllegalArgumentException("unknown ticket " + ticket);
        }
        t.removed = tick();
    }

    /** Sets a ticket's scan count (as another door would); the next incremental sync lists it in to_update. */
    public synchronized void setScanCount(String ticket, int count) {
        Ticket t = tickets.get(ticket);
        if (t == null || t.removed != 0 || count < 0) {
            throw new IllegalArgumentException("unknown ticket or bad count " + ticket + " " + count);
        }
        t.count = count;
        t.updated = tick();
    }

    /** Makes each ticket sync wait this long before it answers, as a stalled network would. */
    public void stallTickets(long millis) {
        ticketStallMillis = millis;
    }

    /** Drops a show's ticket types from the events list, as a show set up without any. */
    public synchronized void dropTicketTypes(String dateId) {
        for (JsonObject venue : venues) {
            for (JsonElement p : venue.getAsJsonArray("performances")) {
                if (str(p.getAsJsonObject(), "date_id").equals(dateId)) {
                    p.getAsJsonObject().remove("ticket_types");
                }
            }
        }
    }

    // ---- state helpers (callers hold the lock) ----

    private void addTicket(Show show, String dateId, JsonObject fields, long when) {
        String number = str(fields, "ticket");
        if (number.isEmpty()) {
            throw new IllegalArgumentException("a ticket needs a \"ticket\" number");
        }
        Ticket old = tickets.get(number);
        if (old != null && old.removed == 0) {
            throw new IllegalArgumentException("ticket " + number + " exists already");
        }
        Ticket t = new Ticket();
        t.dateId = dateId;
        t.count = fields.has("scan_count") ? Integer.parseInt(str(fields, "scan_count")) : 0;
        fields.remove("scan_count");
        fields.remove("scan_status");
        for (String key : new String[]{"barcode", "barcode_encoded", "first_name", "last_name", "type_id",
                "section_id", "section_name", "row_name", "seat_num"}) {
            if (!fields.has(key)) {
                fields.addProperty(key, "");
            }
        }
        if (!fields.has("type_name")) {
            String name = "";
            for (JsonObject type : show.types) {
                if (str(type, "id").equals(str(fields, "type_id"))) {
                    name = str(type, "name");
                }
            }
            fields.addProperty("type_name", name);
        }
        if (!fields.has("payment_status")) {
            fields.addProperty("payment_status", "paid");
        }
        t.fields = fields;
        t.added = when;
        t.updated = when;
        tickets.put(number, t);
    }

    private JsonObject ticketJson(Ticket t) {
        JsonObject o = t.fields.deepCopy();
        o.addProperty("scan_count", String.valueOf(t.count));
        o.addProperty("scan_status", t.count > 0 ? "1" : "0");
        return o;
    }

    private Ticket byField(String key, String value) {
        for (Ticket t : tickets.values()) {
            if (t.removed == 0 && !value.isEmpty() && str(t.fields, key).equals(value)) {
                return t;
            }
        }
        return null;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : users) {
            if (str(u, "email").equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    /** A strictly increasing millisecond clock, so two changes never share a stamp. */
    private long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    /** Writes the show's start and end as UTC text, counted from the server's start. */
    private static void placeInTime(JsonObject perf, long base) {
        long start = base + perf.get("start_offset_minutes").getAsLong() * 60000L;
        long end = perf.has("end_offset_minutes")
                ? base + perf.get("end_offset_minutes").getAsLong() * 60000L
                : start + perf.get("duration_minutes").getAsLong() * 60000L;
        if (perf.has("same_day") && perf.get("same_day").getAsBoolean()) {
            Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            day.setTimeInMillis(base);
            day.set(Calendar.HOUR_OF_DAY, 23);
            day.set(Calendar.MINUTE, 59);
            day.set(Calendar.SECOND, 0);
            long dayEnd = day.getTimeInMillis();
            long newEnd = Math.min(end, dayEnd);
            long newStart = Math.min(start, newEnd - 10 * 60000L);
            long opens = newStart - perf.get("scan_time").getAsLong() * 1000L;
            // Kept within the day only while scanning still opens at least 15 minutes from now.
            if (opens >= base + 15 * 60000L) {
                start = newStart;
                end = newEnd;
            }
        }
        perf.addProperty("show_start_datetime", format(SECONDS, start));
        perf.addProperty("show_end_datetime", format(SECONDS, end));
        perf.addProperty("local_show_start_datetime", format(SECONDS, start));
        perf.addProperty("local_show_end_datetime", format(SECONDS, end));
        perf.addProperty("sale_end_datetime", format(SECONDS, end));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonElement body;
        try {
            String call = ex.getRequestURI().getPath().substring("/api/".length());
            String method = ex.getRequestMethod();
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            String text = new String(raw, StandardCharsets.UTF_8);
            boolean post = method.equals("POST");
            if (call.equals("login")) {
                if (!post) {
                    code = 405;
                    body = message("Use POST");
                } else {
                    body = login(form(text));
                }
            } else {
                JsonObject user = user(ex.getRequestHeaders().getFirst("token"));
                if (user == null) {
                    code = 401;
                    body = message("Invalid or missing token");
                } else if ((call.equals("getEventsPage") || call.equals("get_scan_logs")) && !method.equals("GET")) {
                    code = 405;
                    body = message("Use GET");
                } else if (call.equals("getEventsPage")) {
                    body = eventsPage(params);
                } else if (call.equals("get_tickets") && post) {
                    try {
                        Thread.sleep(ticketStallMillis);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    body = ticketsSince(form(text));
                    if (body == null) {
                        code = 404;
                        body = message("Unknown event");
                    }
                } else if (call.equals("set_scan_multi") && post) {
                    JsonElement scans;
                    try {
                        scans = JsonParser.parseString(text);
                    } catch (RuntimeException e) {
                        scans = null;
                    }
                    if (scans == null || !scans.isJsonArray()) {
                        code = 400;
                        body = message("Body must be a JSON array of scans");
                    } else {
                        body = applyScans(scans.getAsJsonArray(), user);
                    }
                } else if (call.equals("get_scan_logs")) {
                    body = scanLog(params.getOrDefault("barcode", ""));
                    if (body == null) {
                        code = 404;
                        body = message("No logs found");
                    }
                } else if (call.equals("get_events") && method.equals("GET")) {
                    body = userEvents(user);
                } else {
                    code = 404;
                    body = message("Not found");
                }
            }
        } catch (RuntimeException e) {
            code = 500;
            body = message(String.valueOf(e));
        }
        byte[] out = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JsonObject login(Map<String, String> form) {
        JsonObject user = userByEmail(form.getOrDefault("email_id", ""));
        if (user == null || !str(user, "password").equals(form.getOrDefault("password", ""))) {
            return message("Invalid email or password.");
        }
        String token = UUID.randomUUID().toString();
        usersByToken.put(token, user);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return o;
    }

    private synchronized JsonObject user(String token) {
        return token == null ? null : usersByToken.get(token.trim());
    }

    private synchronized JsonObject eventsPage(Map<String, String> params) {
        int limit = Math.max(1, intParam(params, "limit", 10));
        int skip = Math.max(0, intParam(params, "skip", 0));
        JsonArray events = new JsonArray();
        for (int i = skip; i < Math.min(venues.size(), skip + limit); i++) {
            events.add(venues.get(i).deepCopy());
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("limit", limit);
        pagination.addProperty("skip", skip);
        pagination.addProperty("total", venues.size());
        pagination.addProperty("current_page", skip / limit + 1);
        pagination.addProperty("total_page", (venues.size() + limit - 1) / limit);
        JsonObject data = new JsonObject();
        data.add("events", events);
        data.add("pagination", pagination);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** All of an event's tickets, or with last_datetime only what changed after it. */
    private synchronized JsonObject ticketsSince(Map<String, String> form) {
        String dateId = form.getOrDefault("date_id", "").trim();
        Show show = shows.get(dateId);
        if (show == null || !show.venueId.equals(form.getOrDefault("venue_id", "").trim())) {
            return null;
        }
        long since = parseStamp(form.get("last_datetime"));
        JsonArray toAdd = new JsonArray();
        JsonArray toDelete = new JsonArray();
        JsonArray toUpdate = new JsonArray();
        int booked = 0;
        for (Map.Entry<String, Ticket> e : tickets.entrySet()) {
            Ticket t = e.getValue();
            if (!t.dateId.equals(dateId)) {
                continue;
            }
            if (t.removed == 0) {
                booked++;
            }
            if (since < 0) {
                if (t.removed == 0) {
                    toAdd.add(ticketJson(t));
                }
            } else if (t.removed != 0) {
                if (t.removed > since && t.added <= since) {
                    JsonObject d = new JsonObject();
                    d.addProperty("ticket", e.getKey());
                    toDelete.add(d);
                }
            } else if (t.added > since) {
                toAdd.add(ticketJson(t));
            } else if (t.updated > since) {
                JsonObject full = ticketJson(t);
                JsonObject u = new JsonObject();
                for (String key : new String[]{"ticket", "barcode", "scan_status", "scan_count"}) {
                    u.add(key, full.get(key));
                }
                toUpdate.add(u);
            }
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("capacity", show.capacity);
        stats.addProperty("booked", booked);
        JsonObject o = new JsonObject();
        o.add("to_add", toAdd);
        o.add("to_delete", toDelete);
        o.add("to_update", toUpdate);
        o.add("stats", stats);
        o.addProperty("last_datetime", format(MILLIS, tick()));
        return o;
    }

    /** Applies scans ("1") and unscans ("0") sent by barcode_encoded; unknown codes are skipped. */
    private synchronized JsonObject applyScans(JsonArray scans, JsonObject user) {
        for (JsonElement e : scans) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject scan = e.getAsJsonObject();
            Ticket t = byField("barcode_encoded", str(scan, "barcode"));
            String status = str(scan, "status");
            if (t == null || !(status.equals("1") || status.equals("0"))) {
                continue;
            }
            boolean in = status.equals("1");
            int count = in ? t.count + 1 : Math.max(0, t.count - 1);
            if (count != t.count) {
                t.count = count;
                t.updated = tick();
            }
            t.log.add(logEntry(in ? "Scanned" : "Unscanned", user, str(scan, "date_time")));
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", "1");
        return o;
    }

    /** The ticket's log, newest first, or null when it has none. */
    private synchronized JsonObject scanLog(String barcode) {
        Ticket t = byField("barcode", barcode.trim());
        if (t == null || t.log.isEmpty()) {
            return null;
        }
        JsonArray data = new JsonArray();
        for (int i = t.log.size() - 1; i >= 0; i--) {
            data.add(t.log.get(i).deepCopy());
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private synchronized JsonArray userEvents(JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("email", str(user, "email"));
        o.addProperty("first_name", str(user, "first_name"));
        o.addProperty("last_name", str(user, "last_name"));
        o.addProperty("ticketcount_report", user.has("ticketcount_report")
                && user.get("ticketcount_report").getAsBoolean());
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    // ---- small helpers ----

    private static JsonObject logEntry(String activity, JsonObject user, String timestamp) {
        JsonObject o = new JsonObject();
        o.addProperty("activity", activity);
        o.addProperty("first_name", str(user, "first_name"));
        o.addProperty("last_name", str(user, "last_name"));
        o.addProperty("timestamp", timestamp);
        return o;
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static JsonObject merge(JsonObject defaults, JsonObject own) {
        JsonObject o = defaults.deepCopy();
        for (Map.Entry<String, JsonElement> e : own.entrySet()) {
            if (!e.getKey().equals("performances")) {
                o.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int intParam(Map<String, String> params, String key, int fallback) {
        try {
            return Integer.parseInt(params.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String format(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(millis);
    }

    /** -1 (a full sync) for an absent or unreadable last_datetime. */
    private static long parseStamp(String text) {
        if (text == null || text.trim().isEmpty()) {
            return -1;
        }
        String t = text.trim();
        try {
            SimpleDateFormat f = new SimpleDateFormat(t.length() > 19 ? MILLIS : SECONDS, Locale.ENGLISH);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            f.setLenient(false);
            return f.parse(t).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
