/*
 * Runs the screen where a user either logs in or creates an account, choosing the mode from the
 * "type" intent extra in onCreate and then reshaping one shared form for it. Password log-in,
 * Facebook and Google sign-in, account creation and password reset each end the same way: they
 * fill the shared Variables.LAST_* fields, send a JSON request through VolleyHelper, show the
 * loading overlay, and let onResponse branch on the request tag. Form values and server replies
 * are copied into BaseActivity.mPreferences, and later steps read them back; the saved sso_type,
 * for example, decides whether an unknown user sees an error or is asked for a phone number.
 * Static fields keep the Google client, the Facebook callback manager and the current instance, so
 * the static token-refresh helpers can run from other activities. A completed log-in marks the
 * user as logged in and finishes the screen, while a new account goes on to SMS confirmation.
 */
package com.welremex.tessa.demo.main;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.adapter.CountriesAdapter;
import com.welremex.tessa.demo.components.SnackBar;
import com.welremex.tessa.demo.components.VolleyHelper;
import com.welremex.tessa.demo.components.VolleyInterface;
import com.welremex.tessa.demo.model.CountriesModel;
import com.welremex.tessa.demo.model.SignInModel;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;
import com.welremex.tessa.demo.volleyconstants.ErrorCodes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VolleyInterface to receive the results of the requests it sends,
 * OnFocusChangeListener to check and save fields when they lose focus, and Comparator to sort the
 * country list by name.
 */
public class LoginActivity extends AppCompatActivity implements
        VolleyInterface, View.OnFocusChangeListener, Comparator<CountriesModel> {

    /**
     * Assigned only in signInSetup, so it stays null in log-in mode; getPhoneStr and isSignInValid
     * read it and are reached only from the sign-up button and dialog.
     */
    private Spinner mSpinnerCountries;
    /**
     * These views are filled by ButterKnife.bind in onCreate, so nothing may touch them before
     * that call.
     */
    @BindView(R.id.login_title) TextView mLoginTitle;
    @BindView(R.id.nom) AppCompatEditText mNom;
    @BindView(R.id.telephone_float_label) LinearLayout mPhoneLayout;
    @BindView(R.id.telephone) AutoCompleteTextView mPhone;
    @BindView(R.id.mail) AutoCompleteTextView mMail;
    @BindView(R.id.password) AppCompatEditText mPassword;
    @BindView(R.id.button_forgot_password) TextView mLostPassword;
    @BindView(R.id.cgu_checkbox) AppCompatCheckBox mCGUCheckbox;
    @BindView(R.id.cgu_layout) LinearLayout mCGULayout;
    @BindView(R.id.cgu_text) TextView mCGUText;
    
    /**
     * The overlay is found in loadEditViews, which runs before any request can be sent; both
     * setLoadingView methods rely on it.
     */
    private View mLoadingView;
    
    /**
     * Mode codes compared with the "type" extra, and passed as the action to dialogConfirmPhone
     * and confirmSMS.
     */
    private final int LOGIN = 0;
    private final int SIGNIN = 1;
    
    /**
     * Request code used when the Google sign-in intent is launched to refresh a token. Ordinary
     * sign-in uses 34, the only code that onActivityResult here routes to getProfileInformation.
     */
    protected static final int TOKEN_REFRESH_REQUEST = 35;

    /**
     * The account being logged in or created. It is built by the Facebook callback,
     * getProfileInformation or confirmSMS, and it must be set before saveLoginCredentials,
     * requestPhoneNumber or the create_account branch of onResponse read it.
     */
    private SignInModel user;
    /**
     * Lazily filled, name-sorted cache from getCountries. getPhoneStr and requestPhoneNumber index
     * it by spinner position, so both spinners must use adapters built from this same list.
     */
    private List<CountriesModel> mCountriesList;
    /**
     * Maps each field's tag to the field, so that onFocusChange can find the EditText behind the
     * view it receives.
     */
    private HashMap<String, EditText> mEditTexts = new HashMap<>();
    
    /**
     * Static so that getFbToken can replace it; onActivityResult forwards every non-Google result
     * to whichever manager is current.
     */
    protected static CallbackManager callbackManager;
    /**
     * Request code for the next Google sign-in intent. signInWithGplus sets it and the onConnected
     * callback reads it.
     */
    private static int googleIntentRequestId;
    /**
     * One client shared by every caller; buildGoogleApiClient replaces it each time it runs.
     */
    private static GoogleApiClient mGoogleApiClient;
    public static boolean mSignInClicked;
    /**
     * The most recently created instance. The static Google callback launches the sign-in intent
     * from it while it is still alive.
     */
    private static LoginActivity mContext; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content view is set, so this call comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_v3);
        // Binding has to happen before loadEditViews, which uses every bound field.
        ButterKnife.bind(this);
        mContext = this;

        // A missing extra defaults to LOGIN; any value other than LOGIN opens the sign-up form.
        if (getIntent().getIntExtra("type", LOGIN) == LOGIN)
            loadEditViews(LOGIN);
        else
            loadEditViews(SIGNIN);

        // Either fills the email and phone suggestion lists or, the first time only, explains and
        // asks for the accounts permission.
        setupAccountAutocomplete();

        // Facebook
        callbackManager = CallbackManager.Factory.create();

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>(){

            @Override
            public void onSuccess(final LoginResult loginResult) {
                // The login result gives only a token, so a Graph "me" request fetches the email
                // that the SSO log-in needs. The fields it asks for are set just below.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(final JSONObject object, GraphResponse response) {
                                // On a Graph error the user sees a toast and no request is sent.
                                if (response.getError() != null) {
                                    Toast.makeText(mContext,
                                            "Une erreur est survenue",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        user = new SignInModel();
                                        // If a field is absent, getString throws; the catch below
                                        // only prints the error, so nothing is sent and the screen
                                        // stays as it is.
                                        Profile profile = Profile.getCurrentProfile();
                                        user.setName(profile.getName());
                                        user.setSsoToken(loginResult.getAccessToken().getToken());
                                        // SSO type codes used in this file: "0" for password, "1"
                                        // for Facebook, "2" for Google.
                                        user.setSsoType("1");
                                        user.setEmail(object.getString(("email")));
                                        
                                        // The user is saved before the request so that onResponse
                                        // can read sso_type on USER_DOESNT_EXIST, and so
                                        // requestPhoneNumber still has this user.
                                        saveLoginCredentials();
                                        // false leaves login, password and sso_type out of the
                                        // body, so it carries only parameters with app_type 0.
                                        logInRequest(false);
                                        
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                
                Bundle parameters = new Bundle();
                // Limits the Graph response to name and email; only the email is read from it.
                parameters.putString("fields", "name, email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                // Failures are only logged and a cancel does nothing, so the form stays usable.
                Utils.loge("error", error.getMessage());
            }
        });
    }

    @OnClick(R.id.google_plus)
    public void onGooglePlusClicked() {
        // true selects request code 34, so the result comes back through onActivityResult to
        // getProfileInformation.
        signInWithGplus(true);
    }
    
    @OnClick(R.id.facebook)
    public void onFacebookClicked() {
        // The result returns through onActivityResult, which passes it to callbackManager and from
        // there to the callback registered in onCreate.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    @OnClick(R.id.button_forgot_password)
    public void onForgotPasswordClicked() {
        // An empty email field shows an error instead of sending the reset request.
        if (mMail.getText().length() == 0) {
            mMail.setError(getString(R.string.isEmpty));
        } else
            forgotPasswordRequest();
    }

    @OnClick(R.id.back)
    public void onBackClicked() {
        onBackPressed();
    }
    
    /**
     * Sends {"parameters": {"email": ...}}; the reply is handled by the "lost_password" branch of
     * onResponse.
     */
    private void forgotPasswordRequest() {
        HashMap<String, Object> my_req = new HashMap<>();
        HashMap<String, Object> my_req_params = new HashMap<>();

        my_req_params.put("email", mMail.getText().toString());

        my_req.put("parameters", new JSONObject(my_req_params));

        // The request is written into the global LAST_* fields and then sent from them; the tag is
        // what onResponse branches on.
        Variables.LAST_TAG = "lost_password";
        Variables.LAST_DATA = my_req;
        Variables.LAST_ADDRESS = "/admin/lost_password.php";
        Variables.LAST_INTERFACE = this;
        // Sending request
        VolleyHelper.jsonObjectRequest(Variables.LAST_DATA,
                Variables.LAST_TAG,
                Variables.LAST_ADDRESS,
                Variables.LAST_INTERFACE);

        // Make loading screen appear
        setLoadingViewVisible();
    }

    //--- FACEBOOK TOKEN REQUEST ---------------------------------------------------------------------------
    public static void getFbToken() {

        // Static refresh of the Facebook token. It installs a fresh callback manager and starts
        // Facebook login from BASE_ACTIVITY rather than from this screen, and registers the
        // callback right after starting it because the result only arrives later through
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logInWithReadPermissions(Variables.BASE_ACTIVITY, Arrays.asList("email", "public_profile"));

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // The new token overwrites sso_token in preferences before anything else happens.
                BaseActivity.mPreferences.edit().putString("sso_token", loginResult.getAccessToken().getToken()).apply();

                // A log-in request is sent only when removeNewTokenDialog returns false; its body
                // holds only app_type 0.
                if(!VolleyHelper.removeNewTokenDialog()) {
                    // Request sending
                    HashMap<String, Object> my_req = new HashMap<>();
                    HashMap<String, Object> my_req_params = new HashMap<>();
                    my_req_params.put("app_type", 0);
                    my_req.put("parameters", new JSONObject(my_req_params));

                    Variables.LAST_TAG = "login";
                    Variables.LAST_DATA = my_req;
                    Variables.LAST_ADDRESS = "/admin/log_in.php";
                    // The reply goes to BaseActivity.login, not to this activity.
                    Variables.LAST_INTERFACE = BaseActivity.login;
                    VolleyHelper.jsonObjectRequest(Variables.LAST_DATA,
                            Variables.LAST_TAG,
                            Variables.LAST_ADDRESS,
                            Variables.LAST_INTERFACE);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {

            }
        });
    }

    //--- LOADING EDITVIEWS AND CHECKING THEIR VALUE ----------------------------------------------
    //---------------------------------------------------------------------------------------------
    private boolean onClickClear(View v, MotionEvent event) {
        // In the touchListener we check if the clicked point is in a clear drawable
        // we change the action to CANCEL to get rid of the touch if it is the case
        ((TextView) v).setText("");
        event.setAction(MotionEvent.ACTION_CANCEL);
        // loginTouchListener ignores this return value and returns false itself.
        return false;
    }

    /**
     * Builds a touch listener that empties v when a finger lifts over its right-hand drawable, the
     * clear icon. In getCompoundDrawables, index 2 is the right drawable.
     */
    private View.OnTouchListener loginTouchListener(final TextView v) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // User has touched the right drawable
                    if (v.getCompoundDrawables()[2] != null) {
                        // getX is relative to the view, and getRight minus getLeft is its width.
                        // For a width of 600 and an icon 48 wide, any touch at x 552 or more
                        // clears the field.
                        if (event.getX() >= (v.getRight()
                                - v.getLeft()
                                - v.getCompoundDrawables()[2].getBounds().width())) {
                            onClickClear(v, event);
                        }
                    }
                }

                // Returning false lets normal touch handling, such as focusing and placing the
                // cursor, still run.
                return false;
            }
        };
    }

    /**
     * Keeps the left icon id in place and shows the clear icon on the right only while the field
     * has text. id 0 means no left icon, as for the phone field.
     */
    private TextWatcher loginTextWatcher(final TextView v, final int id) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Because this sets the right drawable, the first keystroke also replaces the
                // error icon that setEditTextError may have shown.
                if (s.length() == 0) {
                    // Dont display clear button
                    v.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
                } else {
                    // Display clear button
                    v.setCompoundDrawablesWithIntrinsicBounds(id, 0, R.drawable.ic_clear, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * Pre-fills name, phone and email from preferences and attaches the shared focus, touch and
     * text listeners, then hands over to the mode-specific setup.
     */
    private void loadEditViews(int type) {

        // Name
        mNom.setText(BaseActivity.mPreferences.getString("name", ""));

        // Losing focus triggers the checks and the saving in onFocusChange.
        mNom.setOnFocusChangeListener(this);
        // The tag is both the key into mEditTexts and the preferences key that onFocusChange saves
        // the text under.
        mNom.setTag("name");
        mNom.setOnTouchListener(loginTouchListener(mNom));
        mNom.addTextChangedListener(loginTextWatcher(mNom, R.drawable.ic_user));
        mEditTexts.put("name", mNom);

        // Phone number
        mPhone.setText(BaseActivity.mPreferences.getString("phone", ""));
        mPhone.setOnFocusChangeListener(this);
        mPhone.setTag("phone");
        mPhone.setOnTouchListener(loginTouchListener(mPhone));
        // 0 means the phone field has no left icon.
        mPhone.addTextChangedListener(loginTextWatcher(mPhone, 0));
        mEditTexts.put("phone", mPhone);
        mPhone.setOnFocusChangeListener(this);

        // Password
        mPassword.setTransformationMethod(new PasswordTransformationMethod());
        // Gives the password field the same clear-icon handling as the others.
        mPassword.setOnTouchListener(loginTouchListener(mPassword));
        mPassword.addTextChangedListener(loginTextWatcher(mPassword, R.drawable.ic_key));
        mPassword.setTag("password");

        // The overlay must be found here, before any button can send a request.
        mLoadingView = findViewById(R.id.loading_layout);

        // Mail
        mMail.setText(BaseActivity.mPreferences.getString("login_str", BaseActivity.mPreferences.getString("email", "")));
        // The email field is pre-filled from login_str when present and falls back to the saved
        // email.
        mMail.setOnFocusChangeListener(this);
        mMail.setTag("email");
        mMail.setOnTouchListener(loginTouchListener(mMail));
        mMail.addTextChangedListener(loginTextWatcher(mMail, R.drawable.ic_mail_24dp));
        mEditTexts.put("email", mMail);
        mMail.setOnFocusChangeListener(this);

        // The mode setup runs after the shared setup because it hides fields or changes the email
        // field's input type and hint.
        if (type == LOGIN) {
            logInSetup();
        } else if (type == SIGNIN) {
            // An IOException from signInSetup is only logged, leaving the form partly set up.
            try {
                signInSetup();
            } catch (IOException iox) {
                Utils.loge("LoginActivity", "loadEditViews - " + iox.getMessage());
            }
        }
    }
    
    /**
     * Request code 0 matches the permission request in setupAccountAutocomplete. When access is
     * granted, the suggestion lists are rebuilt and the email suggestions are shown straight away.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupAccountAutocomplete();
                mMail.requestFocus();
                mMail.showDropDown();
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A view not registered in mEditTexts gives null and falls through to the focus-gain
        // branches.
        final EditText edit = mEditTexts.get(v.getTag());

        // When a field loses focus: mark it if it is empty, clean up the phone number, then save
        // the text to preferences under the field's tag.
        if (!hasFocus && edit != null) {
            switch ((String) v.getTag()) {
                case "name":
                    setEditTextError(edit, R.drawable.ic_user);
                    break;
                case "email":
                    setEditTextError(edit, R.drawable.ic_mail_24dp);
                    break;
                case "phone":
                    setEditTextError(edit, 0);
                    // formatPhone removes a leading zero and writes the result back to the field;
                    // "0612345678" becomes "612345678".
                    formatPhone(((TextView) v).getText().toString());
                    break;
                case "password":
                    setEditTextError(edit, R.drawable.ic_key);
                    break;
            }

            // Save new informations
            SharedPreferences.Editor edits = BaseActivity.mPreferences.edit();
            // The text is read after formatPhone has run, so the phone number is saved without its
            // leading zero.
            edits.putString((String) v.getTag(), edit.getText().toString());
            edits.apply();

        } else if (v.getTag() == "phone") {
            // When the phone or email field gains focus, its autocomplete suggestions are shown.
            mPhone.showDropDown();
        } else if (v.getTag() == "email") {
            try {
                mMail.showDropDown();
            } catch (Exception iox) {
                Utils.loge("LoginActivity", "onFocusChange ERROR : " + iox.getMessage());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 34 is the code set by signInWithGplus(true). Every other code, including Facebook's
        // login result, goes to the Facebook callback manager.
        if (requestCode == 34) {
            getProfileInformation(data);
        } 
        else 
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes at most one leading '0', updates the field when it changed, and returns the result;
     * an empty string comes back unchanged.
     */
    private String formatPhone(String phone) {
        // Strip a leading zero
        if (phone.length() > 0) {
            if (phone.charAt(0) == '0' ) {
                phone = phone.substring(1);
                // Setting the text fires the text watcher, which redraws the clear icon.
                mPhone.setText(phone);
            }
        }

        return phone;
    }

    private void startCguActivity() {
        Intent cgu = new Intent(this, CguActivity.class);
        startActivity(cgu);
    }

    /**
     * Turns the form into account creation: shows the terms with tappable links, fills the country
     * spinner and preselects the SIM's country, strips a saved dial code from the phone number,
     * and makes the button validate the form and then ask for phone confirmation.
     */
    private void signInSetup() throws IOException {
        mLoginTitle.setText(R.string.signin_title);
        mLostPassword.setVisibility(View.GONE);
        mCGULayout.setVisibility(View.VISIBLE);
        Map<String, View.OnClickListener> linkList = new HashMap<>();
        // Both the French and the English wording are mapped, so the link works whichever language
        // the terms text uses.
        linkList.put("conditions générales d'utilisation", v -> startCguActivity());
        linkList.put("General Conditions Of Use", v -> startCguActivity());
        Utils.makeLinks(mCGUText, linkList);        
        
        mMail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mMail.setHint(getString(R.string.mail));

        // Select the right country
        mSpinnerCountries = findViewById(R.id.countries);
        // The list is cached in mCountriesList, and getPhoneStr indexes it by this spinner's
        // position.
        List<CountriesModel> countriesModels = getCountries();

        CountriesAdapter mCountriesAdapter = new CountriesAdapter(this, countriesModels);
        mSpinnerCountries.setAdapter(mCountriesAdapter);
        // Falls back to position 0 when no country matches the SIM.
        mSpinnerCountries.setSelection(getSimCountryPosition(countriesModels));

        mSpinnerCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Child 0 is the view showing the current selection; its dial code text is turned
                // white.
                TextView country_code = adapterView.getChildAt(0).findViewById(R.id.country_code);
                country_code.setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        // Removing dial_code from textView.
        if (countriesModels != null) {
            // The phone number is saved with its dial code after account creation, so the code is
            // removed for display: with dial code "+33", "+33612345678" becomes "612345678".
            String dialcode = countriesModels.get(mSpinnerCountries.getSelectedItemPosition()).getDialCode();
            int dialcodelength = dialcode.length();

            if (mPhone.getText().toString().length() > 0) {
                if (mPhone.getText().toString().startsWith(dialcode)) {
                    mPhone.setText(mPhone.getText().toString().substring(dialcodelength));
                }
            }
        }

        // The dialog shows the full number, and its OK button calls confirmSMS, which checks the
        // form again before sending.
        findViewById(R.id.button_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking login informations
                if (isSignInValid())
                    dialogConfirmPhone(getPhoneStr(), SIGNIN);
            }
        });
    }

    /**
     * Hides name, phone and terms, and lets the email field take any text because it accepts
     * either a login or an email.
     */
    private void logInSetup() {
        mMail.setInputType(InputType.TYPE_CLASS_TEXT);
        mMail.setHint(getString(R.string.mail_or_login));
        mLostPassword.setVisibility(View.VISIBLE);
        mCGULayout.setVisibility(View.GONE);
        mNom.setVisibility(View.GONE);
        mPhoneLayout.setVisibility(View.GONE);

        // The same button as in sign-up, relabelled.
        Button mLogin = findViewById(R.id.button_action);
        mLogin.setText(getString(R.string.login));

        mLoginTitle.setText(R.string.login_title);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getString(R.string.login_title));

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogInValid()) {
                    // true adds sso_type "0", the login and the MD5-hashed password to the body.
                    logInRequest(true);
                }
            }
        });
    }
    
    //--- GOOGLE+ SIGN IN REQUESTS -------------------------------------------------------------------------
    public static void signInWithGplus(boolean isSignIn) {
        // For sign-in, request code 34 is used and an existing client is just reconnected. For a
        // token refresh, a new client is always built and code 35 is used.
        if (isSignIn) {
            // Connecting leads to onConnected, which launches the sign-in intent with this request
            // code.
            googleIntentRequestId = 34;
            if (mGoogleApiClient == null)
                buildGoogleApiClient();
            else
                mGoogleApiClient.connect();
        } else {
            buildGoogleApiClient();
            googleIntentRequestId = TOKEN_REFRESH_REQUEST; // TOKEN Intent Request
        }
    }

    /**
     * Builds the client on BASE_ACTIVITY, asks for the email and for an ID token for the server
     * client id in R.string.gg, and connects straight away. Being static and synchronized,
     * concurrent builds are serialised on the class.
     */
    protected synchronized static void buildGoogleApiClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(Variables.BASE_ACTIVITY.getString(R.string.gg))
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(Variables.BASE_ACTIVITY)
                .addConnectionCallbacks(callbacks)
                .addOnConnectionFailedListener(listener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // What follows depends on the connection: onConnected launches the sign-in intent, and
        // onConnectionFailed tries to connect again.
        mGoogleApiClient.connect();
    }

    /**
     * Once connected, the sign-in intent is started from this activity if it is still alive, so
     * that its onActivityResult receives code 34; otherwise it is started from BASE_ACTIVITY.
     */
    private static GoogleApiClient.ConnectionCallbacks callbacks = new GoogleApiClient.ConnectionCallbacks() {

        @Override
        public void onConnected(Bundle bundle) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            if (mContext == null || mContext.isFinishing())
                Variables.BASE_ACTIVITY.startActivityForResult(signInIntent, googleIntentRequestId);
            else
                mContext.startActivityForResult(signInIntent, googleIntentRequestId);
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    };

    /**
     * Responds to a failed connection by calling connect again on the same client.
     */
    private static GoogleApiClient.OnConnectionFailedListener listener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            mGoogleApiClient.connect();
        }
    };

    /**
     * Disconnects when the screen stops; the next signInWithGplus(true) reconnects the existing
     * client.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if ((mGoogleApiClient != null) && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    //--- COUNTRIES DATA -----------------------------------------------------------------------------------
    private List<CountriesModel> getCountries() {
        // The first call reads the country JSON through Utils.readEncodedJsonString and builds one
        // model per entry from "code", "name" and "dial_code". It sorts them by name with compare
        // and caches the list; an exception makes it return null.
        if (mCountriesList == null) {
            try {
                mCountriesList = new ArrayList<>();
                String jString = Utils.readEncodedJsonString(this);
                JSONArray jsonArray = new JSONArray(jString);
                for (int i = 0 ; i < jsonArray.length() ; i++) {
                    JSONObject jsonobject = jsonArray.getJSONObject(i);
                    CountriesModel item = new CountriesModel();

                    // The entry's "code" goes into the number field, which getSimCountryPosition
                    // compares with the SIM's upper-cased country code.
                    item.setNumber(jsonobject.getString("code"));
                    item.setName(jsonobject.getString("name"));
                    item.setDialCode(jsonobject.getString("dial_code"));

                    mCountriesList.add(item);
                }

                // After sorting, positions follow alphabetical order, so the position checks in
                // isSignInValid and requestPhoneNumber refer to the sorted list.
                Collections.sort(mCountriesList, this);

                return mCountriesList;
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        else
            return mCountriesList;
    }

    /**
     * Returns the index of the first country whose code equals the SIM country code, or 0 if none
     * does; a SIM reporting "fr" matches the entry "FR".
     */
    private int getSimCountryPosition(List<CountriesModel> mCountriesList) {
        int res = 0;

        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager != null){
            String countryCode = telephonyManager.getSimCountryIso().toUpperCase(Locale.FRENCH);
            for (int i=0 ; i<mCountriesList.size() ;  i++){
                if (mCountriesList.get(i).getNumber().equals(countryCode.toUpperCase(Locale.FRENCH))) {
                    res = i;
                    return res;
                }
            }
        }
        return res;
    }

    //--- GOOGLE+ REQUESTS AND REPLIES ---------------------------------------------------------------------
    public void getProfileInformation(Intent data) {
        // Reads the Google sign-in result from the intent. With no account, it waits 100 ms,
        // disconnects and retries in token-refresh mode. Otherwise it builds a type "2" SSO user
        // from the name, email and ID token and sends the log-in request.
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        Utils.loge("GoogleSignInAccount", result.getStatus().toString());
        GoogleSignInAccount acct = result.getSignInAccount();
        
        if (acct == null) {
            Utils.loge("GoogleSignInAccount", "====================== ACCOUNT IS NULL ======================");
            // The Handler posts to the current thread's looper; the delayed retry lets this result
            // finish before reconnecting.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGoogleApiClient.disconnect();
                    signInWithGplus(false);
                }
            }, 100);
            
            return;
        }

        user = new SignInModel();
        user.setSsoType("2");

        String personName = acct.getDisplayName();
        user.setName(personName);

        String email = acct.getEmail();
        user.setEmail(email);

        String token = acct.getIdToken();
        user.setSsoToken(token);
        
        // The client is disconnected before the request; a later signInWithGplus connects it
        // again.
        mGoogleApiClient.disconnect();
        saveLoginCredentials();
        logInRequest(false);
    }

    /**
     * Writes the user's name, SSO type, email and token to preferences. user must be set first.
     */
    private void saveLoginCredentials() {
        // Stock data
        SharedPreferences.Editor edits = BaseActivity.mPreferences.edit();
        edits.putString("name", user.getName());
        edits.putString("sso_type", user.getSsoType());
        edits.putString("email", user.getEmail());
        // Storing the email as login_str makes loadEditViews pre-fill the email field with it next
        // time.
        edits.putString("login_str", user.getEmail());
        edits.putString("sso_token", user.getSsoToken());
        edits.apply();
    }

    /**
     * Shows a dialog asking an SSO user who has no account yet for a phone number. It then builds
     * the full number from the chosen country and sends the create-account request for the current
     * user.
     */
    private void requestPhoneNumber() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            View popupView = layoutInflater.inflate(R.layout.dialog_phone, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(popupView);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            ((TextView) popupView.findViewById(R.id.dialog_title)).setText(R.string.your_phone_number);

            final EditText value = popupView.findViewById(R.id.telephone);
            value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        // Keeps the soft keyboard visible while the dialog's field has focus.
                        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });

            // Getting country list
            final Spinner mSpinnerCountries = popupView.findViewById(R.id._dialog_countries);
            // This comes from the same cached list, so the spinner position used below also
            // indexes mCountriesList.
            List<CountriesModel> countriesModels = getCountries();
            CountriesAdapter mCountriesAdapter = new CountriesAdapter(this, countriesModels);
            mSpinnerCountries.setAdapter(mCountriesAdapter);
            mSpinnerCountries.setSelection(getSimCountryPosition(countriesModels));
            String dialcode = countriesModels.get(mSpinnerCountries.getSelectedItemPosition()).getDialCode();

            // Removing dial code from phone number
            int dialcodelength = dialcode.length();

            if (value.getText().toString().length() > 0) {
                if (value.getText().toString().startsWith(dialcode)) {
                    value.setText(value.getText().toString().substring(dialcodelength, value.getText().toString().length()));
                }
            }

            ((Button) popupView.findViewById(R.id.btn_left)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            ((Button) popupView.findViewById(R.id.btn_right)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At most one leading zero is removed before the length check.
                    String num = value.getText().toString();

                    //Remove 0
                    if (num.length() > 0 && num.charAt(0) == '0')
                        value.setText(num.substring(1, num.length()));

                    // The country at position 15 requires a 9-digit number
                    if (mSpinnerCountries.getSelectedItemPosition() == 15) {
                        if (value.getText().length() != 9) {	
                            value.setError("Le numéro de téléphone n'est pas correct");
                            value.requestFocus();
                            return;
                        }
                    }

                    // The full number is the dial code followed by the digits, for example "+33" +
                    // "612345678".
                    String pNum = mCountriesList.get(mSpinnerCountries.getSelectedItemPosition()).getDialCode() + value.getText().toString();
                    user.setPhone(pNum);
                    // The reply arrives in the "create_account" branch of onResponse.
                    signInRequest(user);
                    
                    alertDialog.dismiss();
                }
            });

        } else {
            Utils.loge("LoginActivity", "Impossible d'afficher le dialog de téléphone requis");
        }
    }

    //--- NEW GOOGLE+ TOKEN --------------------------------------------------------------------------------
    protected static void getNewToken(Intent data) {

        // Static handler for a token-refresh result. A missing account is retried after 100 ms, as
        // in getProfileInformation; otherwise the ID token replaces sso_token and a log-in request
        // goes to BaseActivity.login, unless removeNewTokenDialog returns true.
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        GoogleSignInAccount acct = result.getSignInAccount();
        if (acct == null) {
            Utils.logd("GoogleSignInAccount", "acct is null");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGoogleApiClient.disconnect();
                    signInWithGplus(false);
                }
            }, 100);
            
            return;
        }
        
        // The token is saved before disconnecting and before the request is sent.
        BaseActivity.mPreferences.edit().putString("sso_token", acct.getIdToken()).apply();

        mGoogleApiClient.disconnect();

        if(!VolleyHelper.removeNewTokenDialog()) {

            // Request sending
            HashMap<String, Object> my_req = new HashMap<>();
            HashMap<String, Object> my_req_params = new HashMap<>();
            my_req_params.put("app_type", 0);
            my_req.put("parameters", new JSONObject(my_req_params));
            Variables.LAST_TAG = "login";
            Variables.LAST_DATA = my_req;
            Variables.LAST_ADDRESS = "/admin/log_in.php";
            Variables.LAST_INTERFACE = BaseActivity.login;
            VolleyHelper.jsonObjectRequest(Variables.LAST_DATA,
                    Variables.LAST_TAG,
                    Variables.LAST_ADDRESS,
                    Variables.LAST_INTERFACE);
        }
    }

    //--- SIGNIN REQUEST -----------------------------------------------------------------------------------
    private String getPhoneStr() {
        // Joins the selected country's dial code with the field's digits; formatPhone also removes
        // a leading zero and writes the cleaned digits back. "+33" and "0612345678" give
        // "+33612345678".
        return mCountriesList.get(mSpinnerCountries.getSelectedItemPosition()).getDialCode()
                + formatPhone(mPhone.getText().toString());
    }

    /**
     * For SIGNIN, the form is checked again because it may have changed since the dialog opened,
     * then a type "0" user is built and the create-account request sent; the phone argument is
     * used only for LOGIN.
     */
    private void confirmSMS(String phone, int action) {
        if (action == SIGNIN) {
            if (!isSignInValid())
                return;

            user = new SignInModel();
            user.setSsoType("0");
            user.setEmail(mMail.getText().toString());
            user.setName(mNom.getText().toString());
            user.setPassword(mPassword.getText().toString());
            user.setPhone(getPhoneStr());

            signInRequest(user);
        } else if (action == LOGIN) {
            // A Facebook or Google log-in has no e-mail and password typed here to check.
            if (!BaseActivity.mPreferences.getString("sso_type", "").equals("0") || isLogInValid()) {
                startActivityConfirmSMS(phone);
            }
        }
    }

    /**
     * Finishing means Back does not return to this screen once SMS confirmation has started.
     */
    private void startActivityConfirmSMS(String phone) {
        Intent i = new Intent(this, ConfirmSmsActivity.class);
        i.putExtra("phone", phone);
        startActivity(i);
        finish();
    }

    /**
     * Finishes so the phone can be edited on its own screen without returning here.
     */
    private void startActivityEditPhone() {
        startActivity(new Intent(this, EditPhoneActivity.class));
        finish();
    }

    /**
     * Shows the number to confirm. OK dismisses the dialog and calls confirmSMS; Edit dismisses
     * it, and in LOGIN mode also opens EditPhoneActivity, while in SIGNIN mode it just returns to
     * the form. Touching outside does not cancel it.
     */
    private void dialogConfirmPhone(final String phone, final int action) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            View popupView = layoutInflater.inflate(R.layout.dialog_confirm_phone, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(popupView);
            final AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

            ((TextView) popupView.findViewById(R.id.confirm_phone_number)).setText(phone);

            ((Button) popupView.findViewById(R.id.btn_edit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (action == LOGIN)
                        startActivityEditPhone();
                }
            });

            ((Button) popupView.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    confirmSMS(phone, action);
                }
            });

        } else {
            Utils.loge("LoginActivity", "Impossible d'afficher le dialog de confirmation" +
                    "du numéro de téléphone");
        }
    }

    /**
     * When GET_ACCOUNTS is granted, account names matching the email or phone patterns become
     * suggestions, and the sets drop duplicates. Otherwise, on Android 6 and later, an explanation
     * dialog is shown once, tracked by the "get_contacts" preference.
     */
    private void setupAccountAutocomplete() {
        // Acquire a reference to the system Account Manager
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            Account[] accounts = AccountManager.get(this).getAccounts();

            Set<String> emailSet = new HashSet<>();
            Set<String> phoneSet = new HashSet<>();

            for (Account account : accounts) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    emailSet.add(account.name);
                }
                if (Patterns.PHONE.matcher(account.name).matches()) {
                    phoneSet.add(account.name);
                }
            }

            mMail.setAdapter(new ArrayAdapter<>(this, R.layout.account_dropdown_item, new ArrayList<>(emailSet)));
            mPhone.setAdapter(new ArrayAdapter<>(this, R.layout.account_dropdown_item, new ArrayList<>(phoneSet)));
        }  else if (!BaseActivity.mPreferences.getBoolean("get_contacts", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage(getString(R.string.contacts_permission));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "J'ai compris", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Request code 0 is matched in onRequestPermissionsResult. The flag is set
                    // only when this button is pressed, so a dialog closed some other way is shown
                    // again next time.
                    requestPermissions(new String[] { Manifest.permission.GET_ACCOUNTS }, 0);
                    BaseActivity.mPreferences.edit().putBoolean("get_contacts", true).apply();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Sends the top-level sso_type and, depending on it, either login and MD5 password for type
     * "0" or sso_email and sso_token for SSO. Name, phone and email go inside parameters.
     */
    private void signInRequest(SignInModel user) {
        HashMap<String, Object> my_req = new HashMap<>();
        HashMap<String, Object> my_req_params = new HashMap<>();

        my_req.put("sso_type", user.getSsoType());
        // sso_type is saved before sending so that the later log-in handling knows which kind of
        // account this is.
        BaseActivity.mPreferences.edit().putString("sso_type", user.getSsoType()).apply();

        if (user.getSsoType().equals("0")) {
            my_req.put("login", user.getEmail());
            my_req.put("password", Utils.MD5(user.getPassword()));
        } else {
            my_req.put("sso_email", user.getEmail());
            my_req.put("sso_token", user.getSsoToken());
        }

        my_req_params.put("name", user.getName());
        my_req_params.put("phone", user.getPhone());
        my_req_params.put("email", user.getEmail());

        my_req.put("parameters", new JSONObject(my_req_params));

        Variables.LAST_TAG = "create_account";
        Variables.LAST_DATA = my_req;
        Variables.LAST_ADDRESS = "/admin/create_account.php";
        Variables.LAST_INTERFACE = this;
        // Sending request
        VolleyHelper.jsonObjectRequest(Variables.LAST_DATA,
                Variables.LAST_TAG,
                Variables.LAST_ADDRESS,
                Variables.LAST_INTERFACE);

        // Make loading screen appear
        setLoadingViewVisible();
    }

    //--- CHECKING EDIT FIELDS VALUES BEFORE LAUNCHING REQUEST ---------------------------------------------
    private boolean isSignInValid() {
        // Every rule is checked without stopping, so all bad fields get marked at once. Each
        // failing field takes focus, so the last failing one in the order name, phone, email,
        // password ends up focused.
        boolean isReady = true;

        if (mNom.getText().length() == 0) {
            setEditTextError(mNom, R.drawable.ic_user);
            mNom.startAnimation(shakeError());
            isReady = false;
            mNom.requestFocus();
        }

        if (mPhone.getText().length() == 0) {
            setEditTextError(mPhone, 0);
            // The whole phone layout is shaken, not just the text field.
            mPhoneLayout.startAnimation(shakeError());
            isReady = false;
            mPhone.requestFocus();
        }

        // The country at position 15 requires a 9-digit number
        if (mSpinnerCountries.getSelectedItemPosition() == 15) {
            // setEditTextError draws its icon only for an empty field, so a non-empty number of
            // the wrong length is shown only by the focus move.
            if (mPhone.getText().length() != 9) {
                setEditTextError(mPhone, 0);
                isReady = false;
                mPhone.requestFocus();
            }
        }

        if (mMail.getText().length() == 0) {
            setEditTextError(mMail, R.drawable.ic_mail_24dp);
            mMail.startAnimation(shakeError());
            isReady = false;
            mMail.requestFocus();
        }

        if (mPassword.getText().length() == 0) {
            setEditTextError(mPassword, R.drawable.ic_key);
            mPassword.startAnimation(shakeError());
            isReady = false;
            mPassword.requestFocus();
        }

        // The terms checkbox is reported with a snackbar instead of an icon.
        if (!mCGUCheckbox.isChecked()) {
            new SnackBar(findViewById(android.R.id.content)).show(getString(R.string.accept_cgu), Snackbar.LENGTH_SHORT);
            isReady = false;
        }

        return isReady;
    }

    /**
     * Shows the error icon on the right of an empty field, keeping id as the left icon; a
     * non-empty field is left as it is. The text watcher swaps the icon for the clear icon once
     * the user types.
     */
    private void setEditTextError(EditText edit, int id) {
        if (edit.getText().length() == 0) {
            edit.setCompoundDrawablesWithIntrinsicBounds(id, 0, R.drawable.ic_error, 0);
        }
    }

    //--- LOGIN REQUEST ------------------------------------------------------------------------------------
    private void logInRequest(boolean isPasswordLogIn) {
        HashMap<String, Object> my_req = new HashMap<>();
        HashMap<String, Object> my_req_params = new HashMap<>();

        if (isPasswordLogIn) {
            my_req.put("sso_type", "0");
            BaseActivity.mPreferences.edit().putString("sso_type", "0").apply();

            my_req.put("login", mMail.getText().toString());
            // The password is sent as its Utils.MD5 hash, the same form that onResponse stores.
            my_req.put("password", Utils.MD5(mPassword.getText().toString()));
        }

        // Every log-in body carries app_type 0 inside parameters.
        my_req_params.put("app_type", 0);

        my_req.put("parameters", new JSONObject(my_req_params));

        Variables.LAST_TAG = "login";
        Variables.LAST_DATA = my_req;
        Variables.LAST_ADDRESS = "/admin/log_in.php";
        Variables.LAST_INTERFACE = this;

        // Sending request
        VolleyHelper.jsonObjectRequest(Variables.LAST_DATA,
                Variables.LAST_TAG,
                Variables.LAST_ADDRESS,
                Variables.LAST_INTERFACE);

        // Begin load animation
        setLoadingViewVisible();
    }

    //--- ANIMATIONS ---------------------------------------------------------------------------------------
    public TranslateAnimation shakeError() {
        // Moves up to 9 pixels to the right; CycleInterpolator(2) makes that two back-and-forth
        // swings within 400 ms.
        TranslateAnimation shake = new TranslateAnimation(0, 9, 0, 0);
        shake.setDuration(400);
        shake.setInterpolator(new CycleInterpolator(2));
        return shake;
    }

    //--- CHECKING LOGIN VALUES BEFORE LAUNCHING REQUEST
    private boolean isLogInValid() {
        // Marks and shakes an empty email or password field without moving focus; both are checked
        // before returning.
        boolean isReady = true;

        if (mMail.getText().length() == 0) {
            setEditTextError(mMail, R.drawable.ic_mail_24dp);
            mMail.startAnimation(shakeError());
            isReady = false;
        }

        if (mPassword.getText().length() == 0) {
            setEditTextError(mPassword, R.drawable.ic_key);
            mPassword.startAnimation(shakeError());
            isReady = false;
        }

        return isReady;
    }

    //--- VOLLEY REQUEST CALLBACKS -------------------------------------------------------------------------
    @Override
    public void onErrorResponse(VolleyError error) {
        // Any network error, whatever the request, hides the overlay and shows a generic
        // connectivity message.
        setLoadingViewGone();
        Toast.makeText(LoginActivity.this, getString(R.string.error_connectivity), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(JSONObject response, String tag) throws JSONException {

        //-------------------- CALLBACK -------------------------------------------------
        SharedPreferences.Editor edits;
        // The overlay is hidden first so that every outcome below leaves the form usable.
        setLoadingViewGone();
        // The reply must contain a "result" object with an integer result_code.
        JSONObject result = response.getJSONObject("result");

        if (result == null)
            return;

        int result_code = result.getInt("result_code");

        // On success the profile is saved, the MD5 hash for password accounts or the token for SSO
        // accounts, and SMS confirmation starts with the full number.
        if ("create_account".equals(tag)) {
            if (result_code == 0) {
                edits = BaseActivity.mPreferences.edit();
                edits.putString("name", user.getName());
                edits.putString("phone", user.getPhone());
                edits.putString("email", user.getEmail());
                edits.putString("login_str", user.getEmail());

                if (user.getSsoType().equals("0"))
                    edits.putString("password", Utils.MD5(user.getPassword()));
                else
                    edits.putString("sso_token", user.getSsoToken());

                edits.apply();

                // Launch SMS code confirmation activity
                startActivityConfirmSMS(user.getPhone());
            } else {
                String error = Utils.errorMessage(this, result_code);
                new SnackBar(findViewById(android.R.id.content)).show(error, Snackbar.LENGTH_LONG);
            }
        } else if ("login".equals(tag)) {
            // result_code == 17 -> phone number has to be confirmed
            if (result_code == 0 || result_code == ErrorCodes.ACCOUNT_NOT_ACTIVATED) {

                // Get user informations
                JSONObject user_data = result.getJSONObject("data");
                String userName = user_data.getString("name");
                String userPhone = user_data.getString("phone");
                String userEmail = user_data.getString("email");

                // Stock data
                edits = BaseActivity.mPreferences.edit();
                edits.putString("name", userName);
                edits.putString("phone", userPhone);
                edits.putString("email", userEmail);
                // login_str and the password hash come from the form fields, not from the server's
                // reply.
                edits.putString("login_str", mMail.getText().toString());
                edits.putString("password", Utils.MD5(mPassword.getText().toString()));
                edits.apply();

                // An account that is not yet activated gets the phone confirmation dialog in LOGIN
                // mode, using the phone number the server returned.
                if (result_code == ErrorCodes.ACCOUNT_NOT_ACTIVATED) {
                    dialogConfirmPhone(userPhone, LOGIN);
                } else {
                    // Notify that the user is logged in before ending activity
                    edits.putBoolean("login", true);
                    edits.apply();
                    Variables.IS_LOGGED_IN = true;
                    // The base activity switches to its logged-in layout before this screen
                    // closes.
                    Variables.BASE_ACTIVITY.setLoggedInLayout();
                    finish();
                }
            } else if (result_code == ErrorCodes.USER_DOESNT_EXIST) {
                // Regular accounts get the error message, SSO accounts are asked for a phone number
                if (BaseActivity.mPreferences.getString("sso_type", "").equals("0")) {
                    String error = Utils.errorMessage(this, result_code);
                    new SnackBar(findViewById(android.R.id.content)).show(error, Snackbar.LENGTH_LONG);
                } else {
                    // requestPhoneNumber completes the user built by the Facebook or Google path
                    // with a phone number and sends create_account.
                    requestPhoneNumber();
                }
            } else {
                String error = Utils.errorMessage(this, result_code);
                new SnackBar(findViewById(android.R.id.content)).show(error, Snackbar.LENGTH_LONG);
            }
        } else if ("lost_password".equals(tag)) {
            // Result code 0 means the reset message was sent; any other code is shown as an error.
            if (result_code == 0) {
                new SnackBar(findViewById(android.R.id.content)).show("Un message vous à été envoyé par mail.", Snackbar.LENGTH_LONG);
            } else {
                String error = Utils.errorMessage(this, result_code);
                new SnackBar(findViewById(android.R.id.content)).show(error, Snackbar.LENGTH_LONG);
            }
        }
    }

    /**
     * Fades the overlay in and hides the keyboard. The password field's window token is used, and
     * any view in this window would do.
     */
    private void setLoadingViewVisible() {
        mLoadingView.setVisibility(View.VISIBLE);
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        mLoadingView.startAnimation(fadeIn);
        // Hide keyboard
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
    }

    /**
     * The overlay becomes GONE only when the fade-out ends, so it stays visible during the
     * animation.
     */
    private void setLoadingViewGone() {
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mLoadingView.startAnimation(fadeOut);
    }

    @Override
    public int compare(CountriesModel countriesModel, CountriesModel t1) {
        // Sorts by name with String.compareTo, which is case-sensitive, so every upper-case
        // initial comes before a lower-case one.
        return countriesModel.getName().compareTo(t1.getName()); }
}
