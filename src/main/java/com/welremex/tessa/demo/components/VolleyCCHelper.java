/*
 * Sends form-encoded POST requests through its own Volley queue. The queue is created lazily on
 * first use with an OkHttpStack network and a disk cache under the app cache directory.
 * jsonObjectRequest adds the company id and the stored login data to the caller's parameter map
 * and sends it. It parses the text reply as JSON for the success listener and passes failures to
 * the error listener. Requests from jsonObjectRequest are tagged with TAG, so
 * cancelPendingRequests(TAG) cancels them.
 */
package com.welremex.tessa.demo.components;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.StringRequest;
import com.welremex.tessa.demo.BuildConfig;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyCCHelper {

    public static final String TAG = "VolleyCCResquest";

    private static RequestQueue mRequestQueue;
    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            BasicNetwork network = new BasicNetwork(new OkHttpStack());

            // A queue built directly with its constructor does not run until start() is called.
            // Variables.BASE_ACTIVITY must be set before the first call.
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(Variables.BASE_ACTIVITY.getCacheDir(), "volley")), network);
            mRequestQueue.start();
        }

        return mRequestQueue;
    }

    public static <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public static void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    static LinkedHashMap<String, String> mMap;
    public static void jsonObjectRequest(
            LinkedHashMap<String, String> bodyParam, final String url,
            final VolleyInterface errorListener,
            final VolleyInterface listener

    ) {

        // The caller's map is changed in place and also held in the shared static field, so the
        // credentials added here stay in that map after the call.
        mMap = bodyParam;
        mMap.put("ID_META_COMPANY", BuildConfig.ID_COMPANY);
        mMap.put("SSO_TYPE", BaseActivity.mPreferences.getString("sso_type", ""));
        // An sso_type of "0" sends the login and password, with login_str falling back to the
        // stored email. Any other value, including the empty default, sends the SSO email and
        // token instead.
        if(BaseActivity.mPreferences.getString("sso_type", "").equals("0")) {
            mMap.put("LOGIN", BaseActivity.mPreferences.getString("login_str",
                    BaseActivity.mPreferences.getString("email", "")));
            mMap.put("PASSWORD", BaseActivity.mPreferences.getString("password", ""));
        }else{
            mMap.put("SSO_EMAIL", BaseActivity.mPreferences.getString("email", ""));
            mMap.put("SSO_TOKEN", BaseActivity.mPreferences.getString("sso_token", ""));
        }

        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            Utils.logd(TAG, TAG + " Response : " + response);
                            try {
                                // A body that is not valid JSON is only logged; neither listener
                                // is called for it.
                                listener.onResponse(new JSONObject(response), TAG);
                            } catch(JSONException e) {
                                Utils.loge("ResponseError", e.toString());
                            }
                        } else {
                            Utils.loge("ResponseError", "Response NULL");
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.onErrorResponse(error);
            }
        }){

            @Override
            protected Map<String, String> getParams() {
                // Returns the same map filled in above, so Volley also form-encodes the added
                // company and credential fields.
                return bodyParam;
            }
        };

        // A 10 s timeout with one retry inside Volley before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,

                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Parameters carry credentials, so only the target is logged
        Utils.logd(TAG, "Sending to : " + url);
        addToRequestQueue(request, TAG);
    }

}
