/*
 * Builds GET URLs for two TripAdvisor endpoints, partner locations around a position and the
 * photos of one location, and passes them to send. send wraps the URL in a JsonObjectRequest, logs
 * each answer, routes a success to listener.onResponse with the caller's tag and a failure to
 * errorListener, sets the timeout and retry policy, and queues the request under that tag. Both
 * callbacks are VolleyInterface objects, so one implementation can tell the two answers apart by
 * tag.
 */
package com.welremex.tessa.demo.components;

import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.model.LatLng;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the TripAdvisor API: partner locations around a position and the photos of a
 * location. The answer is handed over as it comes, with the tag of the request.
 */
public class VolleyTripAdvisorHelper {

    /**
     * Log tag of this helper, separate from the per-request tag callers pass in.
     */
    public static final String TAG = "VolleyTripAdvisorRequest";

    /**
     * The API address; the system property "tripadvisor.host" points it at another server.
     */
    private static String getHost() {
        // The public API address is used when the property is not set.
        return System.getProperty("tripadvisor.host", "https://api.tripadvisor.com/api/partner/2.0");
    }

    private static String getKey() {
        // The key is read from shared preferences and URL-encoded before it goes into the query
        // string.
        return Uri.encode(BaseActivity.mPreferences.getString(Variables.TRIP_ADVISOR_KEY, ""));
    }

    /**
     * Partner locations around the position.
     */
    public static void jsonObjectRequest(final String tag, LatLng position,
                                         final VolleyInterface errorListener,
                                         final VolleyInterface listener) {
        // Coordinates are appended as Java renders doubles, e.g. latitude 48.85 and longitude 2.35
        // give "/map/48.85,2.35"; lang is the locale's ISO language code such as "fr".
        String url = getHost() + "/map/" + position.latitude + "," + position.longitude
                + "?key=" + getKey()
                + "&lang=" + Locale.getDefault().getLanguage();
        send(url, tag, errorListener, listener);
    }

    /**
     * Photos of one location; the position is not used.
     */
    public static void jsonObjectRequest(String locationId, final String tag, LatLng position,
                                         final VolleyInterface errorListener,
                                         final VolleyInterface listener) {
        // The id is URL-encoded so a character such as "/" or a space cannot change the path.
        String url = getHost() + "/location/" + Uri.encode(locationId) + "/photos"
                + "?key=" + getKey();
        send(url, tag, errorListener, listener);
    }

    private static void send(String url, final String tag,
                             final VolleyInterface errorListener,
                             final VolleyInterface listener) {
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utils.logd(TAG, tag + " Response : " + response);
                        try {
                            // A JSONException thrown by the listener is logged and not passed on,
                            // so errorListener is not called for it.
                            listener.onResponse(response, tag);
                        } catch (JSONException e) {
                            Utils.loge("ResponseError", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.loge(TAG, tag + " Response : " + error.toString());
                errorListener.onErrorResponse(error);
            }
        });

        // 30 s initial timeout and one retry, so at most two attempts; with Volley's default
        // multiplier of 1, the retry waits up to 60 s.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets callers cancel these requests through the queue's cancelAll(tag).
        request.setTag(tag);
        // Requests go to the shared queue from VolleyHelper.
        VolleyHelper.getRequestQueue().add(request);
    }
}
