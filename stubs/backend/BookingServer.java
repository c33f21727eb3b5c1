/*
 * Replacement for the taxi company's backend and the other outside services the app talks to
 * (Places web service, TripAdvisor, Google Calendar, card alias gateway, logo images), written from
 * the app's calls. One JDK HTTP server on 127.0.0.1 serves them all:
 *   /admin/..., /booking/..., /status/...        taxi company backend (Company)
 *   /driver/update_state                         driver side: moves a ride on
 *   /gateway                                     card alias gateway form (Company.gatewayForm)
 *   /places/{kind}/json, /tripadvisor/...,
 *   .../calendar/v3/calendars/{id}/events,
 *   /logo/*.png, /img/*.png                      other outside services (Outside)
 * State is in memory, seeded from /backend/seed.json (class path) or stubs/backend/seed.json.
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class BookingServer {
    /** A push the backend would send through Firebase: target device token and data payload. */
    public static final class Push {
        public final String to;
        public final Map<String, String> data;

        Push(String to, Map<String, String> data) {
            this.to = to;
            this.data = data;
        }
    }

    private static final Pattern CALENDAR = Pattern.compile(".*calendar/v3/calendars/([^/]+)/events/?");
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Company company;
    private final Outside outside;

    private BookingServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        JsonObject seed = Json.parse(readSeed());
        company = new Company(seed, base);
        outside = new Outside(seed, base);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
    }

    public static BookingServer start(int port) {
        try {
            BookingServer s = new BookingServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the booking server", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Points the app's host settings (booking, Places, TripAdvisor, Calendar) at this server. */
    public void setSystemProperties() {
        System.setProperty("booking.host", baseUrl());
        System.setProperty("places.host", baseUrl() + "/places");
        System.setProperty("tripadvisor.host", baseUrl() + "/tripadvisor");
        System.setProperty("calendar.root", baseUrl() + "/calendar/");
    }

    // ---------------------------------------------------------------------------------------------
    // Public side for tests and the start example (the driver's side, the SMS and mail stand-ins)

    /** Moves a booking to a ride state (5 taxi found ... 9 on board, 10 finished, 11-14 cancelled). */
    public synchronized void driverUpdate(String bookingId, int state) {
        try {
            company.driverUpdate(bookingId, state);
        } catch (Company.Refused r) {
            throw new IllegalStateException("driverUpdate refused, result_code " + r.code);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("No booking " + bookingId);
        }
    }

    /** The driver's side reports a taxi's position. */
    public synchronized void moveTaxi(int taxiNumber, double latitude, double longitude) {
        Company.Taxi t = company.taxi(taxiNumber);
        t.lat = latitude;
        t.lng = longitude;
    }

    /** The last activation code the SMS gateway stand-in sent to this phone number (null if none). */
    public synchronized String getSmsCode(String phone) {
        return company.smsByPhone.get(phone.replaceAll("[\\s.-]", ""));
    }

    /** The last mail the server sent to this address (lost password), or null. */
    public synchronized String getLastMail(String email) {
        return company.mailByEmail.get(email.toLowerCase());
    }

    /** Makes the account's current Facebook/Google tokens expired (answers 19/20 until renewed). */
    public synchronized void expireSsoToken(String email) {
        company.expireTokens(email);
    }

    /** Changes a company parameter as read by read_parameters (e.g. "poi_list" to "1"). */
    public synchronized void setParameter(String name, String value) {
        company.params.put(name, value);
    }

    /** The ride state of a booking, or -1 if there is no such booking. */
    public synchronized int rideState(String bookingId) {
        Company.Booking b = company.bookings.get(Integer.parseInt(bookingId.trim()));
        return b == null ? -1 : b.state;
    }

    /** A booking as read_bookings shows it (options, payment, places, status), or null. */
    public synchronized JsonObject booking(String bookingId) {
        Company.Booking b = company.bookings.get(Integer.parseInt(bookingId.trim()));
        return b == null ? null : company.bookingJson(b);
    }

    /** The names of an account's favourites, as read_favorites lists them. */
    public synchronized List<String> favoriteNames(String email) {
        List<String> names = new ArrayList<>();
        for (JsonObject f : company.accounts.get(email.toLowerCase()).favorites) names.add(Json.str(f, "name"));
        return names;
    }

    /** Booking ids of an account, oldest first. */
    public synchronized List<String> bookingIds(String email) {
        List<String> ids = new ArrayList<>();
        for (Company.Booking b : company.bookings.values()) if (b.owner.equals(email.toLowerCase())) ids.add(String.valueOf(b.id));
        return ids;
    }

    /** Pushes produced since the last call (ride state changes, company messages), oldest first. */
    public synchronized List<Push> takePushes() {
        List<Push> list = new ArrayList<>(company.pushes);
        company.pushes.clear();
        return list;
    }

    /** Queues a company information push (type/title/message) for every account. */
    public synchronized void sendCompanyMessage(String title, String message) {
        company.companyMessage(title, message);
    }

    /** Events inserted into a calendar ("primary" for the app), as the Calendar API stored them. */
    public synchronized List<JsonObject> calendarEvents(String calendarId) {
        return new ArrayList<>(outside.calendars.getOrDefault(calendarId, List.of()));
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().trim();
            String method = ex.getRequestMethod();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String body = method.equals("GET") ? "" : readBody(ex);
            Matcher calendar = CALENDAR.matcher(path);
            Object answer;
            int status = 200;
            synchronized (this) {
                if (path.startsWith("/admin/") || path.startsWith("/booking/") || path.startsWith("/status/")) {
                    answer = company.handle(path, Json.parse(body));
                } else if (path.equals("/driver/update_state")) {
                    JsonObject p = Json.parse(body);
                    try {
                        answer = Company.env(0, company.driverUpdate(Json.str(p, "id_reservation", ""), (int) Json.num(p, "state", 0)));
                    } catch (Company.Refused r) {
                        answer = Company.env(r.code);
                    } catch (NumberFormatException e) {
                        answer = Company.env(Company.MANDATORY);
                    }
                } else if (path.equals("/gateway")) {
                    answer = company.gatewayForm(form(body));
                } else if (path.startsWith("/places/") && path.endsWith("/json")) {
                    answer = outside.places(path.substring(8, path.length() - 5), query);
                } else if (path.startsWith("/tripadvisor/")) {
                    Outside.Answer a = outside.tripAdvisor(path.substring(12), query, company.params.get("tripadvisor_key"));
                    answer = a == null ? null : a.body;
                    status = a == null ? 404 : a.status;
                } else if (calendar.matches()) {
                    Outside.Answer a = outside.calendar(method, calendar.group(1), Json.parse(body));
                    answer = a.body;
                    status = a.status;
                } else if ((path.startsWith("/logo/") || path.startsWith("/img/")) && path.endsWith(".png")) {
                    answer = Outside.png(path.substring(path.lastIndexOf('/') + 1));
                } else {
                    answer = null;
                }
            }
            if (answer == null) {
                send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) answer);
            } else {
                send(ex, status, "application/json; charset=utf-8", Json.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", Json.GSON.toJson(Json.of("error", e.toString())).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Decodes "a=1&b=2" (query strings and url-encoded form bodies). */
    private static Map<String, String> form(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String readSeed() throws IOException {
        try (InputStream in = BookingServer.class.getResourceAsStream("/backend/seed.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (Path p : new Path[]{Path.of("stubs/backend/seed.json"), Path.of(System.getProperty("user.dir"), "..", "stubs/backend/seed.json")})
            if (Files.exists(p)) return Files.readString(p);
        throw new IOException("seed.json not found (class path /backend/seed.json or stubs/backend/seed.json)");
    }
}
