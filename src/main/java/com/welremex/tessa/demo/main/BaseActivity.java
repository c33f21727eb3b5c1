/*
 * Runs the app's main screen: a launch-screen logo that fades in, a navigation drawer whose
 * entries swap fragments in one container, and the log-in state that decides whether the drawer
 * can be used. onCreate sets up services and builds the drawer, which must exist before
 * setUpFragment uses mCommand. It then either shows the logged-out layout at once or sends a quiet
 * log-in request whose answer arrives in the static login callback. Much state lives in static
 * fields, in Variables and in the default SharedPreferences, so callbacks reach this activity
 * through Variables.BASE_ACTIVITY. Permission and activity results are sent by request code to the
 * command fragment, the calendar helper or LoginActivity.
 */
package com.welremex.tessa.demo.main;

import android.Manifest;
import android.accounts.AccountManager;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.analytics.AnalyticsApplication;
import com.welremex.tessa.demo.components.CalendarHelper;
import com.welremex.tessa.demo.components.VolleyHelper;
import com.welremex.tessa.demo.components.VolleyInterface;
import com.welremex.tessa.demo.database.SqlDatabase;
import com.welremex.tessa.demo.main.Contact.ContactFragment;
import com.welremex.tessa.demo.main.tripFragment.TripFragment;
import com.welremex.tessa.demo.utils.CalendarModel;
import com.welremex.tessa.demo.utils.ImageSaver;
import com.welremex.tessa.demo.utils.ObservableColorMatrix;
import com.welremex.tessa.demo.utils.PlacesService;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Request code for the location permission; onRequestPermissionsResult matches on it to read
     * the last known location.
     */
    public static final int REQUEST_ACCESS_LOCATION = 1;

    public static final int REQUEST_CALL_PERMISSION = 5;

    /**
     * Request code used by loadTutorial; onActivityResult has a case for it that takes no action.
     */
    public static final int TUTORIAL_CODE = 1029;
    /**
     * Static so the static login callback, which holds no activity reference, can unlock it;
     * assigned in onCreateDrawer.
     */
    public static DrawerLayout mDrawerLayout;
    /**
     * Created in onCreateDrawer; onPostCreate and onConfigurationChanged call it, so
     * onCreateDrawer has to run inside onCreate before them.
     */
    public static ActionBarDrawerToggle drawerToggle;
    /**
     * Filled in onCreate: the fast-out-slow-in and fast-out-linear-in curves on Lollipop and
     * later, linear curves on older releases.
     */
    public static TimeInterpolator interpolatorIn;
    public static TimeInterpolator interpolatorOut;
    /**
     * Default SharedPreferences, assigned in onCreate before getRegId, onCreateDrawer and
     * fadeInImageView read it; the static showInformationMessage also depends on it having been
     * set.
     */
    public static SharedPreferences mPreferences;
    //Google Analytics
    public static Tracker mTracker;

    //ROOT LOCATION
    private static final String KEY_LOCATION = "location";
    /**
     * Assigned by addEnventIntoCalendar; the permission and activity-result handlers call it and
     * rely on that having happened first.
     */
    public static CalendarHelper mCalendarHelper;
    /**
     * Built by buildGoogleApiClient; connected in onStart, disconnected in onStop, and reconnected
     * after a suspension or a resolution result.
     */
    public static GoogleApiClient mGoogleApiClient;
    public static PlacesClient mPlacesClient;
    /**
     * Gate read by onConnectionFailed: a resolution is started only while this is true;
     * onActivityResult sets it false when the resolution comes back without RESULT_OK.
     */
    public static boolean mShouldResolve;
    public FusedLocationProviderClient fusedLocationClient;
    /**
     * Entry whose fragment is currently shown; it stays null until setUpFragment runs, and
     * onBackPressed checks for that.
     */
    public DrawerItem mCurrentDrawerItem;
    /**
     * The same object as mCommand.fragment, cast once in onCreateDrawer so callers can reach its
     * fields directly.
     */
    public CommandFragment mCommandFragment;

    /**
     * Callback for the quiet log-in request sent from onCreate. It is static, so it reaches the
     * activity only through Variables.BASE_ACTIVITY and the static logo and mDrawerLayout.
     */
    public static VolleyInterface login = new VolleyInterface() {
        @Override
        public void onResponse(JSONObject response, String tag) throws JSONException {
            JSONObject result = response.getJSONObject("result");
            if (result == null) {
                Utils.loge("COMMAND - RESPONSE", "DATA IS NULL");
                return;
            }
            // For the "login" tag the screen is opened whatever the result code: drawer unlocked,
            // command fragment set up, launch screen faded, pending info message shown. Only after
            // that does the result code choose between the logged-in and logged-out state.
            int resultCode = result.getInt("result_code");
            if ("login".equals(tag)) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                Variables.BASE_ACTIVITY.setUpFragment();
                // Clears the transient state that fadeInImageView set on the logo while it
                // animates.
                logo.setHasTransientState(false);
                // Same timing as the logged-out path in onCreate: the launch screen waits 500 ms,
                // then fades to transparent over 300 ms.
                Variables.BASE_ACTIVITY.findViewById(R.id.launchscreen).animate()
                        .alpha(0).setStartDelay(500).setDuration(300).setInterpolator(BaseActivity.interpolatorOut).start();
                showInformationMessage();

                // Only result_code 0 counts as logged in; data must then hold the three
                // alias_gateway keys, or getString throws JSONException and the flag stays true
                // without the values.
                if (resultCode == 0) {
                    Variables.IS_LOGGED_IN = true;
                    JSONObject data = result.getJSONObject("data");
                    Variables.ALIAS_URL = data.getString("alias_gateway_url");
                    Variables.ALIAS_PSPID = data.getString("alias_gateway_pspid");
                    Variables.ALIAS_SECRET = data.getString("alias_gateway_secret");
                } else {
                    // Locks the drawer again after it was unlocked above, and shows the log-in and
                    // sign-up buttons.
                    Variables.BASE_ACTIVITY.setNotLoggedInLayout();
                    Variables.IS_LOGGED_IN = false;
                }
            }
        }

        // On a network error nothing runs, so setUpFragment is not called, mCurrentDrawerItem
        // stays null and the launch screen and locked drawer stay as they are.
        @Override
        public void onErrorResponse(VolleyError error) {}
    };

    /**
     * Static so the static login callback can clear its transient state.
     */
    private static ImageView logo;
    /**
     * True while a resolution screen started by onConnectionFailed is open, so a second failure
     * does not start another; request code 0 in onActivityResult resets it.
     */
    private boolean mIsResolving = false;
    Toolbar toolbar;
    private DrawerItem mCommand;
    private DrawerItem mContact;
    private DrawerItem mFav;
    private DrawerItem mTrip;
    private DrawerItem mSettings;
    private DrawerItem mPartners;
    /**
     * Bound by ButterKnife.bind in onCreate; setNotLoggedInLayout shows it and setLoggedInLayout
     * hides it.
     */
    @BindView(R.id.login_buttons)
    View mLoginButtonsContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before ButterKnife.bind and every findViewById that
        // follows.
        setContentView(R.layout.base_activity);
        registerAppCenter();
        ButterKnife.bind(BaseActivity.this);
        FirebaseApp.initializeApp(this);
        Fabric.with(this, new Crashlytics());
        // Published early because showInformationMessage, the login callback and other screens
        // reach the activity through this field.
        Variables.BASE_ACTIVITY = this;
        Variables.IS_APP_RUNNING = true;

        //Google Analytics
        mTracker = ((AnalyticsApplication) Variables.BASE_ACTIVITY.getApplication()).getDefaultTracker();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            interpolatorIn = AnimationUtils.loadInterpolator(this, android.R.interpolator.fast_out_slow_in);
            interpolatorOut = AnimationUtils.loadInterpolator(this, android.R.interpolator.fast_out_linear_in);
        } else {
            interpolatorIn = AnimationUtils.loadInterpolator(this, android.R.interpolator.linear);
            interpolatorOut = AnimationUtils.loadInterpolator(this, android.R.interpolator.linear);
        }

        //On récupère l'instance de mPreferences
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Fetches the push token asynchronously; it needs mPreferences assigned on the line above.
        getRegId();
        GoogleApiAvailability mAPI = GoogleApiAvailability.getInstance();
        int resultCode = mAPI.isGooglePlayServicesAvailable(this);
        // When Play services are not usable, the library's error dialog is shown and made
        // non-cancelable so back or an outside tap cannot dismiss it; getErrorDialog can return
        // null, in which case nothing is shown and startup goes on.
        if (resultCode != ConnectionResult.SUCCESS) {
            Dialog dialog = mAPI.getErrorDialog(this, resultCode, 0);
            if (dialog != null) {
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        // Restores the location that onSaveInstanceState stored, if there is one.
        updateValuesFromBundle(savedInstanceState);

        // Has to run before fadeInImageView, which locks mDrawerLayout, and before setUpFragment,
        // which uses mCommand and mCommandFragment.
        onCreateDrawer();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplication());

        // Locks the drawer and starts the logo animation; the launch screen stays up until one of
        // the log-in paths fades it out.
        fadeInImageView();
        // Only builds the client; onStart connects it.
        buildGoogleApiClient();

        // The stored "login" flag picks the start path; a missing key counts as logged out.
        Variables.IS_LOGGED_IN = mPreferences.getBoolean("login", false);

        // The logged-out path does right away what the login callback does after a failed log-in:
        // fade the launch screen, set up the command fragment, show the log-in buttons and any
        // pending info message.
        if (!Variables.IS_LOGGED_IN) {
            logo.setHasTransientState(false);
            this.findViewById(R.id.launchscreen).animate()
                    .alpha(0).setStartDelay(500).setDuration(300).setInterpolator(BaseActivity.interpolatorOut).start();
            setUpFragment();
            setNotLoggedInLayout();
            showInformationMessage();
        } else {
            // An sso_type of "2" hands the log-in to LoginActivity.signInWithGplus; any other
            // value, including the "0" default for a missing key, sends the quiet request.
            if (mPreferences.getString("sso_type", "0").equals("2")) {
                LoginActivity.signInWithGplus(false);
            } else {
                //Login quietly
                HashMap<String, Object> data = new HashMap<>();
                HashMap<String, Object> parameters = new HashMap<>();

                // The request body becomes {"parameters": {"app_type": 0}}, with the inner map
                // wrapped as a JSONObject.
                parameters.put("app_type", 0);
                data.put("parameters", new JSONObject(parameters));

                // Address, data, tag and callback are stored in Variables first, and the request
                // is then sent from those same fields, so they always match the last request sent.
                Variables.LAST_ADDRESS = "/admin/log_in.php";
                Variables.LAST_DATA = data;
                Variables.LAST_TAG = "login";
                Variables.LAST_INTERFACE = login;
                VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
            }
        }
    }

    /**
     * Acts only on a non-null bundle that holds the "location" key; otherwise Variables.LOCATION
     * keeps whatever value it already has.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.keySet().contains(KEY_LOCATION)) {
                Variables.LOCATION = savedInstanceState.getParcelable(KEY_LOCATION);
                Utils.loge("BaseActivity", "Localisation sauvegardée : " + Variables.LOCATION);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Written before calling super so the location goes into the same bundle that
        // updateValuesFromBundle reads on recreation.
        savedInstanceState.putParcelable(KEY_LOCATION, Variables.LOCATION);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Publishes this activity again every time it comes back to the foreground.
        Variables.BASE_ACTIVITY = this;
        //Google ANalytics
        mTracker.setScreenName("MainApp");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        registerAppCenter();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Set back to false here; onCreate sets it to true.
        Variables.IS_APP_RUNNING = false;
    }

    /**
     * Shows a one-time dialog built from the messageInfoTitle and messageInfoMessage preferences,
     * and only when both are non-empty. Both keys are then overwritten with "", so a stored
     * message appears at most once until new values are written. It is static, so it inflates and
     * builds the dialog through Variables.BASE_ACTIVITY.
     */
    public static void showInformationMessage() {
        String title = mPreferences.getString("messageInfoTitle", "");
        String message = mPreferences.getString("messageInfoMessage", "");

        if (!"".equals(title) && !"".equals(message)) {
            View v = ((LayoutInflater) Variables.BASE_ACTIVITY.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_info_push, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(Variables.BASE_ACTIVITY);
            builder.setView(v);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            ((TextView) v.findViewById(R.id.title)).setText(title);
            ((TextView) v.findViewById(R.id.message)).setText(message);

            ((Button) v.findViewById(R.id.button_action)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            // The keys are cleared when the dialog is shown, not when it is dismissed, so closing
            // the app with the dialog open still uses up the message.
            mPreferences.edit().putString("messageInfoTitle", "").putString("messageInfoMessage", "").apply();
        }
    }

    /**
     * Starts IntroductionActivity with TUTORIAL_CODE; onActivityResult takes no action on its
     * result.
     */
    public void loadTutorial() {
        startActivityForResult(new Intent(this, IntroductionActivity.class), TUTORIAL_CODE);
    }

    /**
     * Puts the command screen in the content container as the first screen. On first use ("tuto"
     * false) the tutorial is launched and the flag saved at once, so it runs only once even if the
     * user leaves it early. commitAllowingStateLoss keeps the commit from throwing if the state
     * has already been saved, which the asynchronous login callback cannot rule out.
     */
    private void setUpFragment() {
        // Show intro slider if it's the first use
        if (!mPreferences.getBoolean("tuto", false)) {
            loadTutorial();
            mPreferences.edit().putBoolean("tuto", true).apply();
        }

        mCommandFragment.mAddressRequested = true;

        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
        mTransaction.replace(R.id.contentFragment, mCommand.fragment);
        mTransaction.commitAllowingStateLoss();
        // Marks the fragment as added, so switchFragment only hides and shows it from now on
        // instead of adding it a second time.
        mCommand.added = true;
        mCurrentDrawerItem = mCommand;
        // No earlier item exists to reset, so only the highlight is applied.
        drawerItemHighlight(mCommand);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case BaseActivity.REQUEST_ACCESS_LOCATION:
                // Only the first grant result is read; an empty array, which happens when the
                // request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPreferences.edit().putBoolean("access_location", true).apply();

                    // The last location is read only when both fine and coarse location are
                    // granted, because the listener also turns on the map's my-location layer.
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        fusedLocationClient.getLastLocation()
                                .addOnSuccessListener(new OnSuccessListener<Location>() {
                                    @Override
                                    public void onSuccess(Location location) {
                                        // Got last known location. In some rare situations this can be null.
                                        if (location == null) {
                                            return;
                                        }
                                        Variables.LOCATION = location;
                                        mCommandFragment.setLocation(Variables.LOCATION);

                                        // The map can still be null if the fragment's map is not
                                        // ready yet; the stored location is set either way.
                                        if (mCommandFragment.mMap != null) {
                                            if (ActivityCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                                    && ActivityCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                                mCommandFragment.mMap.setMyLocationEnabled(true);
                                            }
                                            // If CommandFragment.mFabClicked was set, checkGPS
                                            // runs once now and the flag is cleared, so a later
                                            // location result does not run it again.
                                            if (CommandFragment.mFabClicked) {
                                                mCommandFragment.checkGPS(BaseActivity.this);
                                                CommandFragment.mFabClicked = false;
                                            }
                                        }
                                    }
                                });
                    }
                } else { //User denied access
                    mPreferences.edit().putBoolean("access_location", false).apply();
                }
                break;
            // A granted account permission retries the calendar send; a denial does nothing.
            case CalendarHelper.REQUEST_ACCOUNT_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mCalendarHelper.send();
                }
                break;
            // Any other request code, REQUEST_CALL_PERMISSION included, is ignored here.
            default:
                return;
        }
    }

    /**
     * Gets the CalendarHelper for the current activity, passes it the event, and lets
     * canAddInCalendar decide whether to send it.
     */
    public void addEnventIntoCalendar(CalendarModel calendarModel) {
        mCalendarHelper = CalendarHelper.Companion.getInstance(Variables.BASE_ACTIVITY);

        mCalendarHelper.addEvent(calendarModel);
        canAddInCalendar();

    }

    /**
     * calendar_publish has three states: 1 sends at once, 0 sends nothing, and -1 (missing key)
     * asks with a dialog. Cancel stores 0 and the action button stores 1 and sends; closing the
     * dialog any other way leaves -1, so the question comes back on the next event.
     */
    private void canAddInCalendar() {


        if (mPreferences.getInt("calendar_publish", -1) == 1) {
            mCalendarHelper.send();
        } else if (mPreferences.getInt("calendar_publish", -1) == -1) {
            // Ask the user once whether trips should be published in the calendar
            View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_add_calendar, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(v);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            ((Button) v.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.button_cancel)).setOnClickListener(view -> {
                mPreferences.edit().putInt("calendar_publish", 0).apply();
                alertDialog.dismiss();
            });

            ((Button) v.findViewById(R.id.button_action)).setOnClickListener(view -> {
                mPreferences.edit().putInt("calendar_publish", 1).apply();
                mCalendarHelper.send();
                alertDialog.dismiss();
            });

        }
    }

    /**
     * Locks the drawer closed while the launch screen is up and loads a stored logo from the file
     * named by the "logo_start" preference, keeping the layout's image when load returns null. It
     * then animates saturation from 0 to 1 over 1500 ms, so the logo turns from grey to full
     * colour.
     */
    private void fadeInImageView() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        logo = findViewById(R.id.logo);
        ImageSaver imageSaver = new ImageSaver(this);
        Bitmap mBitmap = imageSaver.setFileName(mPreferences.getString("logo_start", "")).load();
        if (mBitmap != null)
            logo.setImageBitmap(mBitmap);

        // Marks the logo as mid-animation; both log-in paths set this back to false when the
        // launch screen fades.
        logo.setHasTransientState(true);

        // Create an animator for our drawable's color matrix
        final ObservableColorMatrix matrix = new ObservableColorMatrix();
        // The animator drives the matrix's SATURATION property; each update then applies a new
        // ColorMatrixColorFilter built from the matrix's current values.
        final ObjectAnimator saturation = ObjectAnimator.ofFloat(matrix, ObservableColorMatrix.SATURATION, 0f, 1f);
        saturation.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Skipped on any frame where the logo has no drawable.
                        if (logo.getDrawable() != null) {
                            logo.getDrawable().setColorFilter(new ColorMatrixColorFilter(matrix));
                        }

                    }
                }
        );
        saturation.setDuration(1500);
        saturation.setInterpolator(interpolatorIn);
        saturation.start();
    }

    /**
     * Sets up the toolbar, the drawer toggle, six drawer entries and a share row. Each entry pairs
     * a fragment instance with its row views. The trip, favourites, partners, contact and settings
     * rows call switchFragment and hide the command fragment's search bar; the command row goes
     * through commandSwitch, which shows it instead.
     */
    public void onCreateDrawer() {
        // Set up the toolbar of the activity
        toolbar = findViewById(R.id.android_toolbar);
        setSupportActionBar(toolbar);

        // Find the mDrawerLayout
        mDrawerLayout = findViewById(R.id.drawerLayout);

        // Change item nav logo
        ImageView logoMenu = mDrawerLayout.findViewById(R.id.logo_menu);
        ImageSaver imageSaver = new ImageSaver(this);
        // The "logo_menu" preference names the stored bitmap file; the layout's image is kept when
        // load returns null.
        Bitmap mBitmap = imageSaver.setFileName(mPreferences.getString("logo_menu", "")).load();
        if (mBitmap != null)
            logoMenu.setImageBitmap(mBitmap);

        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                //Collapse the bottom sheet when the drawer closes over the command screen
                if (mCurrentDrawerItem.fragment == mCommandFragment) {
                    mCommandFragment.collapseBottomSheetIfHidden();
                }

                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();

                // On opening, the crosshair slides back to its origin over 100 ms and its shadow
                // fades out over 200 ms; both are skipped until the fragment has created these
                // views.
                if (mCommandFragment.mCrosshair != null && mCommandFragment.mCrosshairShadow != null) {
                    mCommandFragment.mCrosshair.animate().translationY(0).translationX(0).setDuration(100).setInterpolator(interpolatorOut).start();
                    mCommandFragment.mCrosshairShadow.animate().alpha(0).setDuration(200).start();
                }
            }
        };

        drawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(drawerToggle);


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // PANEL_CURRENT_PHASE is static and does not depend on which screen is shown: in
        // PANEL_PHASE_ACTIONS the icon opens the drawer, and in any other phase it acts as back,
        // which onBackPressed unwinds one step at a time.
        toolbar.setNavigationOnClickListener(view -> {
            if (CommandFragment.PANEL_CURRENT_PHASE == CommandFragment.PANEL_PHASE_ACTIONS) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            } else {
                onBackPressed();
            }
        });

        //Init the DrawerItems and onClickListeners at Drawer creation
        View layoutCommand = mDrawerLayout.findViewById(R.id.command);
        ImageView imageCommand = mDrawerLayout.findViewById(R.id.command_image);
        TextView textCommand = mDrawerLayout.findViewById(R.id.command_text);
        // The command fragment comes from CommandFragment.getInstance; mCommandFragment keeps the
        // cast reference for the rest of the activity.
        mCommand = new DrawerItem(CommandFragment.getInstance(), layoutCommand, imageCommand, textCommand);
        mCommandFragment = (CommandFragment) mCommand.fragment;
        layoutCommand.setOnClickListener(view -> commandSwitch());

        View layoutTrip = mDrawerLayout.findViewById(R.id.trip);
        ImageView imageTrip = mDrawerLayout.findViewById(R.id.trip_image);
        TextView textTrip = mDrawerLayout.findViewById(R.id.trip_text);
        mTrip = new DrawerItem(TripFragment.Companion.getInstance(), layoutTrip, imageTrip, textTrip);
        layoutTrip.setOnClickListener(view -> {
            switchFragment(mTrip);
            ((CommandFragment) mCommand.fragment).mSearchbar.fastHide();

            // Set only after switchFragment has used the false value to add the fragment; later
            // switches only hide and show it.
            if (!mTrip.added) {
                mTrip.added = true;
            }
        });

        View layoutFav = mDrawerLayout.findViewById(R.id.favoris);
        ImageView imageFav = mDrawerLayout.findViewById(R.id.favoris_image);
        TextView textFav = mDrawerLayout.findViewById(R.id.favoris_text);
        mFav = new DrawerItem(FavoritesFragment.newInstance(), layoutFav, imageFav, textFav);
        layoutFav.setOnClickListener(view -> {
            switchFragment(mFav);
            ((CommandFragment) mCommand.fragment).mSearchbar.fastHide();

            if (!mFav.added) {
                mFav.added = true;
            }
        });

        View layoutPartner = mDrawerLayout.findViewById(R.id.partners);
        ImageView imagePartner = mDrawerLayout.findViewById(R.id.partners_image);
        TextView textPartner = mDrawerLayout.findViewById(R.id.partners_text);
        mPartners = new DrawerItem(PartnersFragment.newInstance(), layoutPartner, imagePartner, textPartner);
        layoutPartner.setOnClickListener(view -> {
            switchFragment(mPartners);
            ((CommandFragment) mCommand.fragment).mSearchbar.fastHide();

            if (!mPartners.added) {
                mPartners.added = true;
            }
        });

        View layoutContact = mDrawerLayout.findViewById(R.id.contact);
        TextView textContact = mDrawerLayout.findViewById(R.id.contact_text);
        // Contact and settings rows have no icon, so image is null, and drawerItemStateNormal and
        // drawerItemHighlight skip the tint for them.
        mContact = new DrawerItem(ContactFragment.newInstance(), layoutContact, null, textContact);
        layoutContact.setOnClickListener(view -> {
            switchFragment(mContact);
            ((CommandFragment) mCommand.fragment).mSearchbar.fastHide();

            if (!mContact.added) {
                mContact.added = true;
            }
        });

        View layoutSettings = mDrawerLayout.findViewById(R.id.settings);
        TextView textSettings = mDrawerLayout.findViewById(R.id.settings_text);
        mSettings = new DrawerItem(SettingsFragment.getInstance(), layoutSettings, null, textSettings);
        layoutSettings.setOnClickListener(view -> {
            switchFragment(mSettings);
            ((CommandFragment) mCommand.fragment).mSearchbar.fastHide();

            if (!mSettings.added) {
                mSettings.added = true;
            }
        });

        // The share row is not a DrawerItem: it logs a "Share" event and opens a chooser with a
        // plain-text message that includes a store link built from getPackageName().
        mDrawerLayout.findViewById(R.id.share).setOnClickListener(v -> {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Share")
                    .setAction("Share")
                    .build());
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            String appPackage = "https://play.google.com/store/apps/details?id=" + getPackageName();
            String title = "Subject Here";
            String body = "Regarde cette application : " + appPackage;
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        });
    }

    /**
     * Same steps as the other rows' clicks, but the command screen's search bar is made visible
     * rather than hidden.
     */
    public void commandSwitch() {
        switchFragment(mCommand);
        ((CommandFragment) mCommand.fragment).mSearchbar.setVisible();
        if (!mCommand.added) {
            mCommand.added = true;
        }
    }

    /**
     * Syncs the indicator after restore, so it matches whether the drawer was left open or closed.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * End-of-trip prompt, skipped once "rateTrip" is false (it defaults to true). All three
     * buttons clear "last_trip". The action button reads it first and passes it to TripFragment's
     * createRatingDialog, and "never again" also stores rateTrip false so later calls return at
     * once.
     */
    public void showEndTripDialog() {
        if (!mPreferences.getBoolean("rateTrip", true)) {
            return;
        }

        View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_end_trip, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        ((TextView) v.findViewById(R.id.order_end_message)).setText(Utils.toSpanned(mPreferences.getString("gie_end_order", "")));

        ((Button) v.findViewById(R.id.button_action)).setOnClickListener(view -> {
            alertDialog.dismiss();
            // The trip id must be read here before it is cleared on the next line.
            TripFragment.Companion.getInstance().createRatingDialog(mPreferences.getString("last_trip", ""));
            mPreferences.edit().putString("last_trip", "").apply();
        });

        ((Button) v.findViewById(R.id.never_again_action)).setOnClickListener(view -> {
            alertDialog.dismiss();
            mPreferences.edit().putString("last_trip", "").apply();
            mPreferences.edit().putBoolean("rateTrip", false).apply();
        });

        ((Button) v.findViewById(R.id.cancel_action)).setOnClickListener(view -> {
            mPreferences.edit().putString("last_trip", "").apply();
            alertDialog.dismiss();
        });
    }

    /**
     * Clears every preference and resets the local database, then writes "tuto" back as true so
     * the cleared flag does not bring the tutorial back. Since "login" and "regId" were wiped too,
     * the next start takes the logged-out path, and getRegId stores a fresh token. Also returns to
     * the command screen and shows the log-in buttons.
     */
    public void logout() {
        Utils.loge("BaseActivity", "LOGOUT");
        mPreferences.edit().clear().apply();
        SqlDatabase.getInstance(this).resetDatabase();
        // Written after clear, otherwise clear would remove it along with everything else.
        mPreferences.edit().putBoolean("tuto", true).apply();
        Variables.IS_LOGGED_IN = false;
        switchFragment(mCommand);
        setNotLoggedInLayout();
        mCommandFragment.launch();
        getRegId();
    }

    /**
     * CLASS DRAWERITEM
     */
    public class DrawerItem {
        /**
         * The fragment shown in the content container when this entry's row is selected.
         */
        public Fragment fragment;
        public View layout;
        public ImageView image;
        public TextView text;
        /**
         * Whether the fragment is already in the container; switchFragment adds it only while this
         * is false, and the click handlers set it to true afterwards.
         */
        boolean added = false;

        DrawerItem(Fragment f, View l, ImageView i, TextView t) {
            fragment = f;
            layout = l;
            image = i;
            text = t;
        }
    }

    /**
     * Runs one transaction that adds the target if needed, hides the current fragment and shows
     * the target, then moves the highlight and mCurrentDrawerItem. Side effects follow per screen:
     * favourites refreshes its layout, command turns the my-location layer back on, trip requests
     * its data. It needs mCurrentDrawerItem to be non-null, which setUpFragment ensures.
     */
    public void switchFragment(DrawerItem item) {
        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();

        if (!item.added)
            mTransaction.add(R.id.contentFragment, item.fragment);

        // The my-location layer is turned off when leaving the command screen and on again when
        // returning. Both calls happen only when the map is ready and fine and coarse location
        // are both granted (a map not ready yet turns the layer on itself in onMapReady).
        if (mCurrentDrawerItem == mCommand) {
            if (mCommandFragment.mMap != null
                    && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mCommandFragment.mMap.setMyLocationEnabled(false);
            }
        }

        mTransaction.hide(mCurrentDrawerItem.fragment);
        mTransaction.show(item.fragment);
        mTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        mTransaction.commit();

        // The old row is reset before mCurrentDrawerItem moves, so exactly one row stays
        // highlighted.
        drawerItemStateNormal(mCurrentDrawerItem);
        mCurrentDrawerItem = item;

        if (mCurrentDrawerItem == mFav) {
            // On the first visit the fragment's view may not exist yet, because commit runs
            // asynchronously; canShowLayout is skipped in that case.
            if (mFav.fragment.getView() != null) {
                ((FavoritesFragment) mCurrentDrawerItem.fragment).canShowLayout(mFav.fragment.getView());
            }
        } else if (mCurrentDrawerItem == mCommand) {
            if (mCommandFragment.mMap != null
                    && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mCommandFragment.mMap.setMyLocationEnabled(true);
            }
        } else if (mCurrentDrawerItem == mTrip) {
            // Start loading
            TripFragment.Companion.getInstance().requestTrip();
        }
        drawerItemHighlight(item);

        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Makes the row tappable again with black text and a grey icon tint; the partners icon is
     * never tinted, and a missing icon is skipped.
     */
    private void drawerItemStateNormal(DrawerItem item) {
        item.layout.setClickable(true);
        item.text.setTextColor(ContextCompat.getColor(this, R.color.black));

        if (item.image != null) {
            if (item.image.getId() != R.id.partners_image)
                item.image.setColorFilter(ContextCompat.getColor(this, R.color.grey));
        }
    }

    /**
     * The highlighted row is made non-clickable, so tapping the current entry does nothing; text
     * and icon take the primary colour, with the same partners and null-icon exceptions.
     */
    private void drawerItemHighlight(DrawerItem item) {
        item.layout.setClickable(false);
        item.text.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        if (item.image != null  ) {
            if (item.image.getId() != R.id.partners_image )
                item.image.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    @Override
    public void onBackPressed() {
        // Closing the drawer does not use up the press: the screen-specific handling below still
        // runs.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }

        // On the command screen each press undoes one level, checked in order: expanded bottom
        // sheet, open address search, PANEL_PHASE_COMMANDE or PANEL_PHASE_RESA, then
        // PANEL_PHASE_SEARCHING_TAXI or PANEL_PHASE_FOUND_TAXI. When none applies, the task moves
        // to the background.
        if (mCurrentDrawerItem != null && mCurrentDrawerItem.fragment == mCommandFragment) {
            if (mCommandFragment.commandBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                mCommandFragment.collapseBottomSheet();
            else if (CommandFragment.IS_SEARCHING_ADDRESS)
                mCommandFragment.closeAddressSearch();
            else if (CommandFragment.PANEL_CURRENT_PHASE == CommandFragment.PANEL_PHASE_COMMANDE || CommandFragment.PANEL_CURRENT_PHASE == CommandFragment.PANEL_PHASE_RESA)
                mCommandFragment.backToDefaultPhase();
            else if (CommandFragment.PANEL_CURRENT_PHASE == CommandFragment.PANEL_PHASE_SEARCHING_TAXI || CommandFragment.PANEL_CURRENT_PHASE == CommandFragment.PANEL_PHASE_FOUND_TAXI)
                mCommandFragment.resetToDefaultPhase();
            else
                moveTaskToBack(true);
        } else if (mCurrentDrawerItem == null) {
            // The launch screen is still up (the quiet log-in has not answered yet): back moves
            // the task to the background, as on the command screen at rest.
            moveTaskToBack(true);
        } else {
            // From any other screen, back returns to the command screen and shows its search bar,
            // the same as commandSwitch does.
            switchFragment(mCommand);
            ((CommandFragment) mCommand.fragment).mSearchbar.setVisible();
        }
    }

    /**
     * Locks the drawer closed and shows the log-in container; the "login" row opens LoginActivity
     * with type 0 and the "signin" row with type 1.
     */
    private void setNotLoggedInLayout() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mLoginButtonsContainer.setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.login)).setOnClickListener(view -> {
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtra("type", 0);
            startActivity(i);
        });
        ((LinearLayout) findViewById(R.id.signin)).setOnClickListener(view -> {
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtra("type", 1);
            startActivity(i);
        });
    }

    /**
     * The opposite of setNotLoggedInLayout: it unlocks the drawer, hides the buttons, relaunches
     * the command fragment and sets PANEL_PHASE_ACTIONS, so the navigation icon opens the drawer.
     */
    public void setLoggedInLayout() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mLoginButtonsContainer.setVisibility(View.GONE);
        mCommandFragment.launch();
        mCommandFragment.setPanelPhase(CommandFragment.PANEL_PHASE_ACTIONS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button; other items go to the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * GOOGLE
     */

    protected synchronized void buildGoogleApiClient() {
        // Registers this activity for both connection callbacks with the LocationServices API, and
        // also sets up Places with the key from PlacesService before creating the shared
        // PlacesClient.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        Places.initialize(getApplicationContext(), PlacesService.getGoogleApiKey());
        mPlacesClient = Places.createClient(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects on every start, matched by the disconnect in onStop.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects only a connected client, since the connection may still be pending or may
        // have failed.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // With both location permissions granted, the last known location goes into
        // Variables.LOCATION and the command fragment. A null location is ignored, and unlike the
        // permission-result path the map layer is left alone here.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location == null) {
                                return;
                            }
                            Variables.LOCATION = location;
                            mCommandFragment.setLocation(Variables.LOCATION);
                        }
                    });
        } else {
            Utils.logd("GoogleSignInAccount", "acct is null LOL ?");
        }

        // Resets LoginActivity's sign-in flag on every successful connection.
        if (LoginActivity.mSignInClicked)
            LoginActivity.mSignInClicked = false;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // connection lost
        // retry the connection?
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Utils.logd("LOGIN", "onConnectionFailed:" + connectionResult);
        // A resolution starts only when none is already in progress and mShouldResolve is true.
        // Request code 0 sends its result to case 0 of onActivityResult, which clears mIsResolving
        // and reconnects. Failures that have no resolution are only logged.
        if (!mIsResolving && mShouldResolve) {
            if (connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult(this, 0);
                    mIsResolving = true;
                } catch (IntentSender.SendIntentException e) {
                    Utils.loge("LOGIN", "Could not resolve ConnectionResult. " + e);
                    mIsResolving = false;
                    // When the resolution intent cannot be sent, the flag is cleared and a plain
                    // reconnect is tried.
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    /**
     * Asynchronous: on success the token is stored under "regId"; no failure listener is attached,
     * so a failed fetch stores nothing.
     */
    private void getRegId() {
        // Add the new instance ID listener.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(instanceIdResult -> {
                    String mToken = instanceIdResult.getToken();
                    mPreferences.edit().putString("regId", mToken).apply();
                    Utils.loge("BaseActivity", "getRegId() - GET TOKEN");
                });
    }

    /**
     * ACTIVITY RESULT
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                // Request code 0 is the connection resolution: a result other than RESULT_OK stops
                // further resolutions, and in both cases the flag is cleared and the client
                // reconnects.
                if (resultCode != RESULT_OK) {
                    mShouldResolve = false;
                }

                mIsResolving = false;
                mGoogleApiClient.connect();
                break;
            case CommandFragment.REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case RESULT_OK:
                        Utils.logw("BaseActivity", "L'utilisateur a accepté de modifier les paramètres d'emplacement requis.");
                        // After the user accepts the location settings change, the GPS check runs
                        // again; cancelling does nothing.
                        mCommandFragment.checkGPS(this);
                        break;
                    case RESULT_CANCELED:
                        break;
                    default:
                        break;
                }
                break;
            case Variables.Intent.RequestCode.REQUEST_DUPLICATE_TRIP:
                // The duplicate-trip screen's result decides between checkTripAddress and
                // errorHappend on the command fragment.
                if (resultCode == RESULT_OK) {
                    CommandFragment.getInstance().checkTripAddress();
                } else {
                    CommandFragment.getInstance().errorHappend();
                }
                break;
            case BaseActivity.TUTORIAL_CODE:
                break;
            case CalendarHelper.REQUEST_AUTHORIZATION: {
                // When authorization is not granted, the calendar helper goes back to choosing an
                // account.
                if (resultCode != RESULT_OK) {
                    mCalendarHelper.chooseAccount();
                }
            }
            break;
            case CalendarHelper.REQUEST_ACCOUNT_PICKER: {
                // Needs RESULT_OK, an intent with extras and a non-null account name; the account
                // is selected, saved under "accountName" and the pending send is retried.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        mCalendarHelper.selectCalendarAccount(accountName);

                        mPreferences.edit().putString("accountName", accountName).apply();

                        mCalendarHelper.send();
                    }
                }
            }
            break;
            case LoginActivity.TOKEN_REFRESH_REQUEST:
                // The returned intent is handed to LoginActivity.getNewToken.
                LoginActivity.getNewToken(data);
                break;
            default:
                // Any request code not matched above goes to LoginActivity's callbackManager.
                LoginActivity.callbackManager.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void registerAppCenter() {

    }
}
