/*
 * Replacement for the outside web services the app calls besides the taxi company's backend,
 * written from the app's calls: the Places web service (nearbysearch from PlacesService, autocomplete
 * and details for the Places SDK stand-in, textsearch), the TripAdvisor partner calls of
 * VolleyTripAdvisorHelper, Google Calendar v3 event inserts (CalendarHelper) and logo/photo images.
 * Answers keep the JSON shapes those callers read; data comes from seed.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

/**
 * Answers Places web service, TripAdvisor and Google Calendar requests and draws PNG images, using
 * the seed JSON passed to the constructor as its data and base as the URL prefix for image and
 * event links. places first takes a centre point from location, or from a rectangle or circle
 * locationbias, then filters the seeded places through search, which sorts them nearest first, and
 * results shapes them as results or predictions. tripAdvisor checks the key, then either lists
 * seeded partners within the requested distance or builds one photo entry for a single partner.
 * calendar keeps inserted events per calendar id in the calendars map, and a GET on the same id
 * lists them back.
 */
final class Outside {
    /** An HTTP status with its JSON body. */
    static final class Answer {
        final int status;
        final JsonObject body;

        Answer(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private final JsonObject seed;
    private final String base;
    final Map<String, List<JsonObject>> calendars = new LinkedHashMap<>();

    Outside(JsonObject seed, String base) {
        this.seed = seed;
        this.base = base;
    }

    // ------------------------------------------------------------------------------------------
    // Places web service: /places/{autocomplete|details|nearbysearch|textsearch}/json

    JsonObject places(String kind, Map<String, String> q) {
        if (Json.blank(q.get("key"))) return status("REQUEST_DENIED", "results", new JsonArray());
        double[] at = latLng(q.get("location"));
        String bias = q.getOrDefault("locationbias", "");
        if (at == null && bias.startsWith("rectangle:")) {
            double[] sw = latLng(bias.substring(10).split("\\|")[0]), ne = latLng(bias.substring(10).split("\\|")[1]);
            if (sw != null && ne != null) at = new double[]{(sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2};
        } else if (at == null && bias.startsWith("circle:") && bias.contains("@")) {
            at = latLng(bias.substring(bias.indexOf('@') + 1));
        }
        switch (kind) {
            case "details": {
                String id = q.getOrDefault("placeid", q.get("place_id"));
                for (JsonElement e : Json.arr(seed, "places"))
                    if (Json.str(e.getAsJsonObject(), "place_id").equals(id)) return status("OK", "result", details(e.getAsJsonObject()));
                return status(id == null ? "INVALID_REQUEST" : "NOT_FOUND", "html_attributions", new JsonArray());
            }
            case "nearbysearch": {
                if (at == null || q.get("radius") == null) return status("INVALID_REQUEST", "results", new JsonArray());
                double radiusKm = Double.parseDouble(q.get("radius")) / 1000;
                String type = q.getOrDefault("type", q.get("types")), keyword = Json.fold(q.get("keyword"));
                final double[] c = at;
                return results(search(c, p -> Json.km(c[0], c[1], Json.num(p, "lat", 0), Json.num(p, "lng", 0)) <= radiusKm
                        && (type == null || Json.arr(p, "types").toString().contains("\"" + type + "\""))
                        && matches(p, keyword)), "results", 20, false);
            }
            case "autocomplete":
            case "textsearch": {
                String text = Json.fold(q.getOrDefault("input", q.get("query")));
                if (text.isBlank()) return status("INVALID_REQUEST", "results", new JsonArray());
                boolean auto = kind.equals("autocomplete");
                return results(search(at, p -> matches(p, text)), auto ? "predictions" : "results", auto ? 5 : 20, auto);
            }
            default:
                return null;
        }
    }

    private static double[] latLng(String s) {
        if (s == null || !s.contains(",")) return null;
        try {
            String[] parts = s.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean matches(JsonObject p, String folded) {
        String text = Json.fold(Json.str(p, "name") + " " + Json.str(p, "number", "") + " " + Json.str(p, "route")
                + " " + Json.str(p, "postal_code") + " " + Json.str(p, "city"));
        for (String word : folded.split("[\\s,]+")) if (!word.isEmpty() && !text.contains(word)) return false;
        return true;
    }

    /** Seeded places passing the test, nearest to the given point first. */
    private List<JsonObject> search(double[] at, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : Json.arr(seed, "places")) if (test.test(e.getAsJsonObject())) found.add(e.getAsJsonObject());
        if (at != null) found.sort(Comparator.comparingDouble(p -> Json.km(at[0], at[1], Json.num(p, "lat", 0), Json.num(p, "lng", 0))));
        return found;
    }

    private JsonObject results(List<JsonObject> found, String key, int max, boolean predictions) {
        JsonArray list = new JsonArray();
        // The list stops at max and never carries a next_page_token, whereas the Places nearby and
        // text searches return 20 results per page plus a token for further pages, up to 60 in
        // all.
        for (JsonObject p : found.subList(0, Math.min(max, found.size()))) {
            if (!predictions) {
                list.add(Json.of("place_id", Json.str(p, "place_id"), "name", Json.str(p, "name"), "vicinity", vicinity(p),
                        "formatted_address", formatted(p), "geometry", geometry(p), "types", Json.arr(p, "types")));
                continue;
            }
            String secondary = (isPoi(p) ? Json.str(p, "route") + ", " : "") + Json.str(p, "city") + ", France";
            list.add(Json.of("description", Json.str(p, "name") + ", " + secondary, "place_id", Json.str(p, "place_id"),
                    "structured_formatting", Json.of("main_text", Json.str(p, "name"), "secondary_text", secondary),
                    "types", Json.arr(p, "types")));
        }
        return status(list.size() == 0 ? "ZERO_RESULTS" : "OK", key, list);
    }

    private static JsonObject status(String status, String key, JsonElement value) {
        JsonObject o = Json.of(key, value, "status", status);
        if (!key.equals("html_attributions")) o.add("html_attributions", new JsonArray());
        return o;
    }

    private static boolean isPoi(JsonObject p) {
        return Json.arr(p, "types").toString().contains("\"point_of_interest\"");
    }

    private static String vicinity(JsonObject p) {
        String number = Json.str(p, "number");
        return (number == null ? "" : number + " ") + Json.str(p, "route") + ", " + Json.str(p, "city");
    }

    private static String formatted(JsonObject p) {
        String number = Json.str(p, "number");
        return (number == null ? "" : number + " ") + Json.str(p, "route") + ", " + Json.str(p, "postal_code") + " "
                + Json.str(p, "city") + ", France";
    }

    private static JsonObject geometry(JsonObject p) {
        return Json.of("location", Json.of("lat", Json.num(p, "lat"), "lng", Json.num(p, "lng")));
    }

    private static JsonObject details(JsonObject p) {
        JsonArray parts = new JsonArray();
        if (Json.str(p, "number") != null) parts.add(component(Json.str(p, "number"), Json.str(p, "number"), "street_number"));
        parts.add(component(Json.str(p, "route"), Json.str(p, "route"), "route"));
        parts.add(component(Json.str(p, "city"), Json.str(p, "city"), "locality", "political"));
        // Every place gets Gironde as its second-level administrative area here, whatever its
        // coordinates, while the Places details service reports the area the place actually lies
        // in.
        parts.add(component("Gironde", "33", "administrative_area_level_2", "political"));
        parts.add(component("France", "FR", "country", "political"));
        parts.add(component(Json.str(p, "postal_code"), Json.str(p, "postal_code"), "postal_code"));
        return Json.of("place_id", Json.str(p, "place_id"), "name", Json.str(p, "name"), "formatted_address", formatted(p),
                "vicinity", vicinity(p), "geometry", geometry(p), "types", Json.arr(p, "types"), "address_components", parts);
    }

    private static JsonObject component(String longName, String shortName, String... types) {
        JsonArray t = new JsonArray();
        for (String s : types) t.add(s);
        return Json.of("long_name", longName, "short_name", shortName, "types", t);
    }

    // ------------------------------------------------------------------------------------------
    // TripAdvisor: /tripadvisor/map/{lat},{lng} and /tripadvisor/location/{id}/photos

    Answer tripAdvisor(String path, Map<String, String> q, String key) {
        if (!key.equals(q.get("key")))
            return new Answer(401, Json.of("error", Json.of("message", "Invalid or missing key", "type", "UnauthorizedException", "code", "401")));
        String[] parts = path.split("/");
        if (parts.length == 3 && parts[1].equals("map")) {
            double[] at = latLng(parts[2]);
            if (at == null) return new Answer(400, Json.of("error", Json.of("message", "Bad location", "code", "400")));
            double maxKm = q.containsKey("distance") ? Double.parseDouble(q.get("distance")) * ("mi".equals(q.get("lunit")) ? 1.609 : 1) : 10;
            List<JsonObject> near = new ArrayList<>();
            for (JsonElement e : Json.arr(seed, "partners"))
                if (Json.km(at[0], at[1], Json.num(e.getAsJsonObject(), "lat", 0), Json.num(e.getAsJsonObject(), "lng", 0)) <= maxKm)
                    near.add(e.getAsJsonObject());
            near.sort(Comparator.comparingDouble(p -> Json.km(at[0], at[1], Json.num(p, "lat", 0), Json.num(p, "lng", 0))));
            JsonArray data = new JsonArray();
            for (JsonObject p : near) {
                double km = Json.km(at[0], at[1], Json.num(p, "lat", 0), Json.num(p, "lng", 0));
                String category = Json.str(p, "category");
                data.add(Json.of("location_id", Json.str(p, "location_id"), "name", Json.str(p, "name"),
                        "latitude", Json.num(p, "lat"), "longitude", Json.num(p, "lng"),
                        "distance", String.format(Locale.ROOT, "%.3f", km), "num_reviews", Json.str(p, "num_reviews"),
                        "rating", Json.num(p, "rating"), "web_url", Json.str(p, "web_url"),
                        "category", Json.of("name", category, "localized_name", category),
                        "address_obj", Json.of("street1", Json.str(p, "street1"), "city", Json.str(p, "city"), "country", "France",
                                "address_string", Json.str(p, "street1") + ", " + Json.str(p, "city"))));
            }
            return new Answer(200, Json.of("data", data));
        }
        if (parts.length == 4 && parts[1].equals("location") && parts[3].equals("photos")) {
            for (JsonElement e : Json.arr(seed, "partners")) {
                JsonObject p = e.getAsJsonObject();
                if (!Json.str(p, "location_id").equals(parts[2])) continue;
                JsonObject images = new JsonObject();
                for (String size : new String[]{"thumbnail", "small", "medium", "large"})
                    images.add(size, Json.of("url", base + "/img/partner_" + parts[2] + "_" + size + ".png", "width", 256, "height", 256));
                JsonObject photo = Json.of("id", parts[2] + "01", "caption", Json.str(p, "name"), "images", images);
                JsonArray locations = new JsonArray();
                locations.add(Json.of("id", parts[2], "name", Json.str(p, "name")));
                photo.add("locations", locations);
                JsonArray data = new JsonArray();
                data.add(photo);
                return new Answer(200, Json.of("data", data));
            }
            return new Answer(404, Json.of("error", Json.of("message", "Unknown location", "code", "404")));
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // Google Calendar v3: .../calendar/v3/calendars/{calendarId}/events

    Answer calendar(String method, String calendarId, JsonObject event) {
        List<JsonObject> events = calendars.computeIfAbsent(calendarId, k -> new ArrayList<>());
        if (method.equals("GET")) {
            JsonArray items = new JsonArray();
            events.forEach(items::add);
            return new Answer(200, Json.of("kind", "calendar#events", "summary", calendarId, "items", items));
        }
        JsonObject start = Json.obj(event, "start"), end = Json.obj(event, "end");
        if (start == null || end == null || (!start.has("dateTime") && !start.has("date")) || (!end.has("dateTime") && !end.has("date")))
            return new Answer(400, Json.of("error", Json.of("code", 400, "message", "Missing time.")));
        String id = UUID.randomUUID().toString().replace("-", "");
        String now = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
        JsonObject e = event.deepCopy();
        Json.put(e, "kind", "calendar#event");
        Json.put(e, "id", id);
        Json.put(e, "etag", "\"" + System.nanoTime() + "\"");
        Json.put(e, "status", "confirmed");
        Json.put(e, "htmlLink", base + "/calendar/event?eid=" + id);
        Json.put(e, "created", now);
        Json.put(e, "updated", now);
        Json.put(e, "iCalUID", id + "@calendar.local");
        events.add(e);
        return new Answer(200, e);
    }

    // ------------------------------------------------------------------------------------------
    // Images: logos and partner photos, drawn on the fly

    static byte[] png(String name) throws IOException {
        int h = name.hashCode();
        boolean logo = name.startsWith("logo");
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(logo ? new Color(0x1E3A5F) : Color.getHSBColor((h & 0xff) / 255f, 0.5f, 0.85f));
        g.fillRoundRect(0, 0, 256, 256, 48, 48);
        g.setColor(logo ? new Color(0xFFC107) : Color.WHITE);
        g.fillRoundRect(48, 96, 160, 72, 24, 24);
        g.setColor(Color.BLACK);
        for (int i = 0; i < 8; i++) g.fillRect(48 + i * 20, (i % 2 == 0) ? 96 : 116, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
