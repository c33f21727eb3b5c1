/*
 * Sends JSON POST requests to the booking host through a shared Volley queue that is created
 * lazily, and handles session and connectivity failures around them. jsonObjectRequest fills in
 * default body fields the caller did not set, including stored credentials, and posts the map as
 * JSON. A reply carrying a token-expired result code starts a login renewal and shows a blocking
 * dialog. removeNewTokenDialog closes that dialog and resends the request held in the
 * Variables.LAST_* fields with the stored token. Network errors resend those stored fields up to
 * three times, then report to the caller and offer a retry snackbar.
 */
package com.welremex.tessa.demo.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.welremex.tessa.demo.BuildConfig;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.LoginActivity;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;
import com.welremex.tessa.demo.volleyconstants.ErrorCodes;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyHelper {

    public static final String TAG = "VolleyRequest";

    private static RequestQueue mRequestQueue;
    /**
     * Non-null while a token renewal is pending. It also acts as the flag that stops a second
     * renewal from starting.
     */
    private static AlertDialog newTokenDialog;

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(Variables.BASE_ACTIVITY);
        }
        return mRequestQueue;
    }

    public static <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public static void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Shared by all requests. Any reply resets it, so failures of different requests add up to one
     * count.
     */
    private static int errorTries = 0;
    public static void jsonObjectRequest(
            HashMap<String, Object> bodyParam, final String tag, final String address,
            final VolleyInterface listener

    ) {
        // Each default is added only when its key is missing, so callers can override any of them.
        // The map passed in is changed.
        if(!bodyParam.containsKey("id_meta_company"))
            bodyParam.put("id_meta_company", BuildConfig.ID_COMPANY);
        if(!bodyParam.containsKey("app_version"))
            bodyParam.put("app_version", BuildConfig.VERSION_NAME);
        // Requests tagged radar carry no credentials. A caller that sets sso_type itself must also
        // supply the matching login fields.
        if(!bodyParam.containsKey("sso_type") && !tag.equals("radar")){
            bodyParam.put("sso_type", BaseActivity.mPreferences.getString("sso_type", ""));
            if(BaseActivity.mPreferences.getString("sso_type", "").equals("0")) {
                bodyParam.put("login", BaseActivity.mPreferences.getString("login_str",
                        BaseActivity.mPreferences.getString("email", "")));
                bodyParam.put("password", BaseActivity.mPreferences.getString("password", ""));
            }else{
                bodyParam.put("sso_email", BaseActivity.mPreferences.getString("email", ""));
                bodyParam.put("sso_token", BaseActivity.mPreferences.getString("sso_token", ""));
            }
        }
        if(!bodyParam.containsKey("language"))
            bodyParam.put("language", Locale.getDefault().getLanguage());
        if(!bodyParam.containsKey("gcm_os"))
            bodyParam.put("gcm_os", "android");
        if(!bodyParam.containsKey("gcm_token"))
            bodyParam.put("gcm_token", BaseActivity.mPreferences.getString("regId", ""));
        // The host comes from the booking.host system property, with a built-in default, and
        // address is appended as the path.
        JsonObjectRequest mCustomJsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                System.getProperty("booking.host", "https://api.booking.example")+address,
                new JSONObject(bodyParam),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Reset on every reply, including a token error, before the result code is
                        // checked.
                        errorTries = 0;
                        if (response != null) {
                            Utils.logd(TAG, tag + " Response : " + response.toString());
                            try {
                                // A reply without result.result_code throws JSONException, which
                                // is only logged, so the listener is not called.
                                int result = response.getJSONObject("result").getInt("result_code");
                                if ((result == ErrorCodes.TOKEN_FACEBOOK || result == ErrorCodes.TOKEN_GOOGLE) && newTokenDialog != null) {
                                    // A token is already being renewed: its end sends the last request again.
                                    Utils.logd(TAG, tag + " waits for the new token");
                                } else if (result == ErrorCodes.TOKEN_FACEBOOK) {
                                    // Starts a Facebook token refresh and shows the blocking
                                    // dialog. The request is sent again only through
                                    // removeNewTokenDialog.
                                    LoginActivity.getFbToken();
                                    setNewTokenDialog();
                                } else if (result == ErrorCodes.TOKEN_GOOGLE) {
                                    LoginActivity.signInWithGplus(false);
                                    setNewTokenDialog();
                                } else {
                                    listener.onResponse(response, tag);
                                }
                            } catch (JSONException e) {
                                Utils.loge("ResponseError", e.toString());
                            }
                        } else {
                            Utils.loge("ResponseError","Response NULL");
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.loge(TAG, tag + " Response : " + error.toString());
                // With errorTries at 0, 1 and 2 the stored request is resent, so the caller hears
                // of the failure on the fourth error in a row. Each of these attempts has already
                // been retried once by Volley's own policy.
                if(errorTries < 3) {
                    errorTries++;
                    // The resend uses the Variables.LAST_* fields rather than this call's
                    // arguments.
                    jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);

                }else {
                    errorTries = 0;
                    listener.onErrorResponse(error);
                    // Without an activity there is no view to hold the snackbar, so only the
                    // listener is told.
                    if(Variables.BASE_ACTIVITY == null){
                        return;
                    }
                    new SnackBar(Variables.BASE_ACTIVITY.findViewById(android.R.id.content))
                            .show(
                                    Variables.BASE_ACTIVITY.getString(R.string.error_connectivity),
                                    Snackbar.LENGTH_INDEFINITE,
                                    Variables.BASE_ACTIVITY.getString(R.string.try_again),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Tapping retry sends the stored request again with
                                            // errorTries back at 0, which gives it a fresh set of
                                            // three resends.
                                            jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
                                        }
                            }
                    );
                }
            }
        })

        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Replaces Volley's default headers with a JSON content type and a utf-8 charset
                // entry.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("charset", "utf-8");
                return headers;
            }
        };

        // A 30 s timeout and one Volley retry for each attempt.
        mCustomJsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The body carries credentials, so only the target is logged
        Utils.logd(TAG, "Sending to : " + System.getProperty("booking.host", "https://api.booking.example")+address);
        addToRequestQueue(mCustomJsonRequest, tag);

    }
    /**
     * Returns false when no renewal dialog is open. Otherwise it copies the stored sso_token into
     * the saved body, so the resend uses the renewed token.
     */
    public static boolean removeNewTokenDialog(){
        if(newTokenDialog != null){
            newTokenDialog.dismiss();
            newTokenDialog = null;
            Variables.LAST_DATA.put("sso_token", BaseActivity.mPreferences.getString("sso_token", ""));
            jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
            return true;
        }
        return false;
    }
    private static void setNewTokenDialog(){
        LayoutInflater factory = (LayoutInflater) Variables.BASE_ACTIVITY.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = factory.inflate(R.layout.dialog_new_token, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(Variables.BASE_ACTIVITY);
        dialog.setView(dialogView);
        newTokenDialog = dialog.create();
        newTokenDialog.show();
        // Not cancelable, so the user cannot close it. In this class only removeNewTokenDialog
        // dismisses it.
        newTokenDialog.setCancelable(false);
    }

}
