// Stand-in for the Places SDK for Android (com.google.android.libraries.places.api.net): the SDK
// cannot be linked here, so the client asks the Places web service for the same data, at the host
// setting shared with the app's PlacesService (system property places.host, default
// https://maps.googleapis.com/maps/api/place):
//   GET {places.host}/autocomplete/json?input=..&location=lat,lng&radius=m&sessiontoken=..&language=..&key=..
//   GET {places.host}/details/json?placeid=..&fields=..&sessiontoken=..&language=..&key=..
// in the web service's JSON shape (predictions[] / result, "status"). The call runs on a worker
// thread; the task completes there (so Tasks.await on another worker works) and its listeners run
// on the main thread. HTTP/IO failures fail it with ApiException(NETWORK_ERROR), a status other
// than OK/ZERO_RESULTS with ApiException(ERROR, "<status> <error_message>").
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In the SDK, PlacesClient is an interface you get from Places.createClient(Context), and it also
 * has calls such as fetchPhoto and findCurrentPlace. Here it is a class built straight from an API
 * key, and it offers only these two requests.
 */
public class PlacesClient {
    private interface Parser<T> {
        T parse(JSONObject json) throws JSONException;
    }

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "places-client");
        t.setDaemon(true);
        return t;
    });

    private final String apiKey;

    public PlacesClient(String apiKey) {
        this.apiKey = apiKey;
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        Map<String, String> q = new LinkedHashMap<>();
        q.put("input", request.getQuery());
        // Any bias other than RectangularBounds is dropped. A rectangle is sent as a circle: its
        // midpoint becomes the location, and the distance from the midpoint to the north-east
        // corner becomes the radius. For example, a south-west corner of 48,2 and a north-east
        // corner of 49,3 give location 48.5,2.5 and a radius of about 66,600 m.
        if (request.getLocationBias() instanceof RectangularBounds) {
            RectangularBounds b = (RectangularBounds) request.getLocationBias();
            LatLng sw = b.getSouthwest(), ne = b.getNortheast();
            double lat = (sw.latitude + ne.latitude) / 2, lng = (sw.longitude + ne.longitude) / 2;
            q.put("location", lat + "," + lng);
            q.put("radius", String.valueOf(Math.round(metres(lat, lng, ne.latitude, ne.longitude))));
        }
        return call("autocomplete", q, request.getSessionToken(), json -> {
            List<AutocompletePrediction> list = new ArrayList<>();
            JSONArray predictions = json.optJSONArray("predictions");
            for (int i = 0; predictions != null && i < predictions.length(); i++) {
                JSONObject p = predictions.getJSONObject(i);
                JSONObject f = p.optJSONObject("structured_formatting");
                String main = f != null ? f.optString("main_text", p.optString("description")) : p.optString("description");
                String secondary = f != null ? f.optString("secondary_text", "") : "";
                list.add(new AutocompletePrediction(p.getString("place_id"),
                        main, matches(f == null ? null : f.optJSONArray("main_text_matched_substrings")),
                        secondary, matches(f == null ? null : f.optJSONArray("secondary_text_matched_substrings"))));
            }
            return new FindAutocompletePredictionsResponse(list);
        });
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        List<Place.Field> fields = request.getPlaceFields();
        List<String> names = new ArrayList<>();
        for (Place.Field f : fields) names.add(webName(f));
        Map<String, String> q = new LinkedHashMap<>();
        q.put("placeid", request.getPlaceId());
        q.put("fields", String.join(",", names));
        return call("details", q, request.getSessionToken(), json -> {
            JSONObject r = json.getJSONObject("result");
            JSONObject at = r.has("geometry") ? r.getJSONObject("geometry").getJSONObject("location") : null;
            List<Place.Type> types = null;
            if (fields.contains(Place.Field.TYPES)) {
                types = new ArrayList<>();
                JSONArray t = r.optJSONArray("types");
                for (int i = 0; t != null && i < t.length(); i++) types.add(type(t.getString(i)));
            }
            return new FetchPlaceResponse(new Place(
                    fields.contains(Place.Field.ID) ? r.optString("place_id", null) : null,
                    fields.contains(Place.Field.NAME) ? r.optString("name", null) : null,
                    fields.contains(Place.Field.ADDRESS) ? r.optString("formatted_address", null) : null,
                    fields.contains(Place.Field.LAT_LNG) && at != null ? new LatLng(at.getDouble("lat"), at.getDouble("lng")) : null,
                    types));
        });
    }

    private <T> Task<T> call(String kind, Map<String, String> q, AutocompleteSessionToken token, Parser<T> parser) {
        if (token != null) q.put("sessiontoken", token.toString());
        q.put("language", Locale.getDefault().getLanguage());
        q.put("key", apiKey == null ? "" : apiKey);
        StringBuilder url = new StringBuilder(System.getProperty("places.host", "https://maps.googleapis.com/maps/api/place"))
                .append('/').append(kind).append("/json");
        char sep = '?';
        for (Map.Entry<String, String> e : q.entrySet()) {
            url.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8));
            sep = '&';
        }
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        WORKERS.execute(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
                String body;
                try {
                    int code = c.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
                    body = read(c.getInputStream());
                } finally {
                    c.disconnect();
                }
                JSONObject json = new JSONObject(body);
                String status = json.optString("status");
                if (!status.equals("OK") && !status.equals("ZERO_RESULTS")) {
                    source.setException(new ApiException(new Status(CommonStatusCodes.ERROR, (status + " " + json.optString("error_message")).trim())));
                    return;
                }
                source.setResult(parser.parse(json));
            } catch (IOException e) {
                source.setException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, e.toString())));
            } catch (JSONException e) {
                source.setException(new ApiException(new Status(CommonStatusCodes.ERROR, e.toString())));
            }
        });
        return source.getTask();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    private static int[] matches(JSONArray ranges) throws JSONException {
        int[] m = new int[ranges == null ? 0 : ranges.length() * 2];
        for (int i = 0; i < m.length / 2; i++) {
            m[2 * i] = ranges.getJSONObject(i).getInt("offset");
            m[2 * i + 1] = ranges.getJSONObject(i).getInt("length");
        }
        return m;
    }

    /**
     * Any field other than these four is requested as formatted_address. fetchPlace fills in only
     * the ID, name, address, coordinates and types, and leaves nothing else on the Place.
     */
    private static String webName(Place.Field field) {
        switch (field) {
            case ID: return "place_id";
            case NAME: return "name";
            case TYPES: return "types";
            case LAT_LNG: return "geometry/location";
            default: return "formatted_address";
        }
    }

    private static Place.Type type(String webType) {
        try {
            return Place.Type.valueOf(webType.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return Place.Type.OTHER;
        }
    }

    /** Great-circle distance in metres (mean Earth radius). */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }
}
