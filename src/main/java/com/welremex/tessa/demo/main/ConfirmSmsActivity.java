/*
 * Lets the user confirm a phone number by typing a four-digit code received by SMS, and shows the
 * number passed in the launch intent. Entering the fourth digit posts the code to the activation
 * endpoint and shows a loading overlay. The resend button saves the displayed number in shared
 * preferences and asks the server for a new code. Both requests go through VolleyHelper after the
 * tag, data, address and callback are recorded in the static Variables fields, and replies come
 * back to onResponse or onErrorResponse, which hide the overlay. A successful activation marks the
 * user logged in, switches the base activity's layout and closes this screen.
 */
package com.welremex.tessa.demo.main;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.components.SnackBar;
import com.welremex.tessa.demo.components.VolleyHelper;
import com.welremex.tessa.demo.components.VolleyInterface;
import com.welremex.tessa.demo.components.codeinput.PinCode;
import com.welremex.tessa.demo.receivers.SMSBroadcastReceiver;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmSmsActivity extends AppCompatActivity implements VolleyInterface, SMSBroadcastReceiver.OTPReceiveListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener  {

    /**
     * Overlay shown while a code check is pending; both Volley callbacks fade it out again.
     */
    private View mLoadingView;
    /**
     * Receiver for SMS Retriever broadcasts, created with the activity; registerSMSReceiver
     * attaches this activity to it as the OTP listener before registering it.
     */
    private SMSBroadcastReceiver smsBroadcast = new SMSBroadcastReceiver();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_sms);

        /**
         * Loading View
         */
        mLoadingView = findViewById(R.id.loading_layout);

        /**
         * Phone Number
         */
        final TextView txtTel = findViewById(R.id.telephone);
        // Any failure while reading the extras is only logged, and the number field keeps its
        // layout text.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String phone = extras.getString("phone");
                txtTel.setText(phone);
            }
        } catch (Exception e) {
            Utils.loge("ConfirmSmsActivity", "Impossible de récupérer le numéro de téléphone : " + e.getMessage());
        }

        /**
         * Activity Pin Code Input
         */
        final PinCode code = findViewById(R.id.pin_code);

        // Whenever the pin input gains focus, the window asks for the soft keyboard to stay
        // visible.
        code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        code.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // This fires each time the length becomes 4, so deleting one digit and typing
                // another sends a second activation request.
                if (code.length() == 4) {
                    sendActivation(code);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        /**
         * INFORMATION TEXT IF WRONG PHONE
         */
        TextView wrongPhone = findViewById(R.id.wrong_phone);
        // This screen closes when EditPhoneActivity opens; after the corrected number is sent,
        // EditPhoneActivity starts a fresh ConfirmSmsActivity.
        wrongPhone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ConfirmSmsActivity.this, EditPhoneActivity.class);
                startActivity(intent);
                finish();
            }
        });

        /**
         * RESEND THE CODE
         */
        final Button resendCode = findViewById(R.id.resend_code);
        resendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number must be saved before the call below, because resendActivation reads
                // it from preferences and not from the text view. An empty field is sent as an
                // empty string.
                SharedPreferences.Editor editor = BaseActivity.mPreferences.edit();
                editor.putString("phone", txtTel.getText().toString());
                editor.apply();

                // Disable the button
                resendCode.setEnabled(false);

                // Resend the code to user's phone number
                resendActivation();
            }
        });
    }

    /**
     * Asks the server to text a new code to the number stored under "phone", defaulting to an
     * empty string. onResponse does nothing for the "lost_activation_code" tag. Only a network
     * error gives feedback, and that error also re-enables the resend button.
     */
    private void resendActivation() {
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("phone", BaseActivity.mPreferences.getString("phone", ""));

        params.put("parameters", new JSONObject(parameters));
        Variables.LAST_TAG = "lost_activation_code";
        Variables.LAST_DATA = params;
        Variables.LAST_ADDRESS = "/admin/lost_activation_code.php";
        Variables.LAST_INTERFACE = this;
        VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
    }

    /**
     * Joins the non-null characters of the pin input in order, so empty slots shorten the code;
     * for example '1', null, '3', '4' is sent as "134".
     */
    private void sendActivation(PinCode code) {
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        String activationCode = "";

        for (Character pin : code.getCode()) {
            if (pin != null)
                activationCode = activationCode + pin.toString();
        }
        parameters.put("code", activationCode);

        params.put("parameters", new JSONObject(parameters));
        Variables.LAST_TAG = "activate_account";
        Variables.LAST_DATA = params;
        Variables.LAST_ADDRESS = "/admin/activate_account.php";
        Variables.LAST_INTERFACE = this;
        VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);

        // The overlay appears after the request is queued, and either Volley callback hides it.
        setLoadingViewVisible();
    }

    /**
     * Makes the overlay visible with a fade-in and hides the soft keyboard.
     */
    private void setLoadingViewVisible() {
        mLoadingView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        mLoadingView.startAnimation(animation);
        hideKeyboard(this);
    }

    /**
     * Visibility becomes GONE only when the fade-out ends, so the overlay stays laid out while it
     * animates.
     */
    private void setLoadingViewGone() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        mLoadingView.startAnimation(animation);
    }

    /**
     * Hides the soft keyboard using the window token of the focused view, or of a fallback view
     * when nothing has focus. The flag value 0 asks for no special hide behaviour.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Override
    public void onResponse(JSONObject response, String tag) throws JSONException {

        // The overlay is hidden before parsing, so it also goes away when "result" is missing and
        // getJSONObject throws.
        setLoadingViewGone();
        JSONObject json = response.getJSONObject("result");

        if (json == null) {
            return;
        }

        // For activation, result_code 0 means success. Any other value is turned into text by
        // Utils.errorMessage and shown in a snackbar over the content view.
        int result_code = json.getInt("result_code");

        // Replies for other tags, such as the resend request, only hide the overlay.
        if ("activate_account".equals(tag)) {
            if (result_code == 0) {
                // Au suivant
                BaseActivity.mPreferences.edit().putBoolean("login", true).apply();
                // The logged-in state is stored both in preferences and in Variables.IS_LOGGED_IN,
                // and the base activity switches layouts before this screen finishes.
                Variables.IS_LOGGED_IN = true;
                Variables.BASE_ACTIVITY.setLoggedInLayout();
                hideKeyboard(this);
                finish();
            } else {
                String message = Utils.errorMessage(this, result_code);
                SnackBar snackBar = new SnackBar(this.findViewById(android.R.id.content));
                snackBar.show(message, Snackbar.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every network failure, for activation or for resend, shows the same connectivity toast.
        Toast.makeText(this, getString(R.string.error_connectivity), Toast.LENGTH_LONG).show();
        setLoadingViewGone();
        // The new code was not asked for, so it may be asked again.
        findViewById(R.id.resend_code).setEnabled(true);
    }



    /************************************************************************************************************/
    /*
    We need to register a BroadcastReceiver for com.google.android.gms.auth.api.phone.SMS_RETRIEVED,
    wherein on receiving the broadcast, we will get the message contained in Bundle from the intent.
     */
    private void registerSMSReceiver() {
        // SmsRetriever Start Listener
        smsBroadcast.initOTPListener(this);

        // Add new Intent Filter for the SMS Retriever
        IntentFilter intentFilter = new IntentFilter();
        // Filters for SmsRetriever.SMS_RETRIEVED_ACTION, the broadcast that carries a retrieved
        // message to smsBroadcast.
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        this.registerReceiver(smsBroadcast, intentFilter);
    }

    /**
     * The returned task reports only whether the retriever started. Success shows a toast and
     * failure is logged, and the message itself arrives later as a broadcast.
     */
    private void startSMSListener() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Toast.makeText(getApplication(), "SMS Retriever starts", Toast.LENGTH_LONG).show();
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Utils.loge("ConfirmSmsActivity", "Impossible de récupérer le SMS - " + e.getMessage());
            }
        });
    }

    @Override
    public void onOTPReceived(String otp) {
        // smsBroadcast is set at construction and never reassigned in this class, so this check
        // passes here.
        if (smsBroadcast!=null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(smsBroadcast);
        }
        // The received text is only shown and logged; it is not copied into the pin input.
        Toast.makeText(this, otp, Toast.LENGTH_SHORT).show();
        Utils.loge("OTP Received", "Le message est " + otp);
    }

    @Override
    public void onOTPTimeOut() {
        // A timeout only logs and shows a toast, and the user can still type the code by hand.
        Utils.loge("SMS RETREIVER", "Timeout");
        Toast.makeText(this, " SMS retriever API Timeout", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * These GoogleApiClient callbacks are empty, and no GoogleApiClient is built in this class.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
