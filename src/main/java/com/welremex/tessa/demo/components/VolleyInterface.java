/*
 * Callback pair for the Volley helpers: the parsed JSON reply with its tag, or the request
 * failure.
 */
package com.welremex.tessa.demo.components;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public interface VolleyInterface {

    void onResponse(JSONObject response, String tag) throws JSONException;

    void onErrorResponse(VolleyError error);

}
