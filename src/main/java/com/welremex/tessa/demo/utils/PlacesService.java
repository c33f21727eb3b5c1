/*
 * Queries the Places nearby-search web service for a location and radius, doing blocking network
 * I/O on the calling thread. The JSON reply becomes PlaceModel objects, keeping only results typed
 * point_of_interest. search builds the URL with the key from getGoogleApiKey, reads the whole
 * response as text, then parses it, returning null on URL or network failures. getGoogleApiKey
 * reads the key from the app's manifest metadata, but a "gapi_key" entry in
 * BaseActivity.mPreferences takes precedence.
 */
package com.welremex.tessa.demo.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welremex.tessa.demo.analytics.AnalyticsApplication;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.model.PlaceModel;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesService {
    private static final String LOG_TAG = "PlacesService";
    /**
     * The base URL can be overridden through the places.host system property.
     */
    private static final String PLACES_API_BASE = System.getProperty("places.host", "https://maps.googleapis.com/maps/api/place");
    private static final String TYPE_SEARCH = "/nearbysearch";
    private static final String OUT_JSON = "/json";
    private static final String TAG = "PlacesService";

    public static ArrayList<PlaceModel> search(final Double latitude, final Double longitude, final int radius, final String types) {
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            String apiKey = getGoogleApiKey();
            String urlString = PLACES_API_BASE + TYPE_SEARCH + OUT_JSON + "?"
                    + "key=" + apiKey
                    + "&location=" + latitude + "," + longitude
                    + "&radius=" + radius
                    + "&language=fr";
            // A null types sends no type filter.
            if (types != null)
                urlString += "&types=" + types;
            URL url = new URL(urlString);
            // the API key is masked before logging
            Utils.loge(TAG, "URL PLACE API : " + urlString.replace("key=" + apiKey, "key=***"));

            conn = (HttpURLConnection) url.openConnection();
            // Reads the body in 1024-char chunks into jsonResults. getInputStream throws
            // IOException on an HTTP error status, which lands in the catch below.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Utils.loge(TAG, "Error processing Places API URL");
            // null, not an empty list, signals a URL or connection failure, so callers must check
            // for it.
            return null;
        } catch (IOException e) {
            Utils.loge(TAG, "Error connecting to Places API");
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // on a parsing error, the places collected so far are returned
        ArrayList<PlaceModel> resultList = null;
        try {
            // A reply without a "results" array throws before resultList is created, so that case
            // returns null.
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("results");

            resultList = new ArrayList<>(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                PlaceModel place = new PlaceModel();
                // place_id, name, vicinity and types are required: a missing one throws and ends
                // the loop. geometry and location are optional.
                place.setPlaceId(predsJsonArray.getJSONObject(i).getString("place_id"));
                place.setName(predsJsonArray.getJSONObject(i).getString("name"));
                place.setStreet(predsJsonArray.getJSONObject(i).getString("vicinity"));

                JSONObject geomObj = predsJsonArray.getJSONObject(i).optJSONObject("geometry");
                if (geomObj != null) {
                    JSONObject locObj = geomObj.optJSONObject("location");
                    if (locObj != null) {
                        // optDouble gives NaN when lat or lng is absent or not a number.
                        place.setLatitude(locObj.optDouble("lat"));
                        place.setLongitude(locObj.optDouble("lng"));
                    }
                }

                JSONArray typeJsonArray = predsJsonArray.getJSONObject(i).getJSONArray("types");
                for (int j = 0; j < typeJsonArray.length(); j++) {
                    // Every type is stored on the place; point_of_interest only marks it for
                    // inclusion. For example, types [restaurant, point_of_interest] adds the place
                    // with both types.
                    if (Objects.equals(typeJsonArray.getString(j), "point_of_interest")) {
                        place.setPOI(true);
                    }
                    place.getTypes().add(typeJsonArray.getString(j));
                }

                if (place.isPOI()) {
                    resultList.add(place);
                }
            }
            return resultList;
        } catch (JSONException e) {
            Utils.loge(TAG, "Error processing JSON results" +e);
            return resultList;
        }
    }


    public static String getGoogleApiKey() {
        ApplicationInfo info = null;

        String key = null;
        try {
            info = AnalyticsApplication.getInstance().getApplicationContext().getPackageManager()
                    .getApplicationInfo(AnalyticsApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = info.metaData;
            // Without metadata, metaData is null and this line throws; the NullPointerException
            // catch then leaves key null.
            key = aBundle.getString("com.google.android.geo.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            Utils.loge(LOG_TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Utils.loge(LOG_TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        // A stored gapi_key preference overrides the manifest key; with neither, null is returned.
        return BaseActivity.mPreferences.getString("gapi_key", key);
    }
}
