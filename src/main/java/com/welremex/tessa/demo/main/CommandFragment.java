/*
 * Runs the map page where a rider orders a taxi now or books one for later, then follows the trip
 * until it ends. A static panel phase decides which bottom sheet and views are shown: the command
 * sheet for choosing and ordering, the taxi sheet for a running trip. Map events, Places lookups
 * and a reverse-geocoding service fill the start and end places. An order passes through
 * tripPreCheck, a duplicate-bookings check and checkTripAddress before resquestTrip builds the
 * booking. Each network call first writes its tag, body, path and callback into the shared
 * Variables.LAST_* fields, and onResponse dispatches answers by tag. Markers, threads, payment
 * choices and the booking time are static, and server parameters saved to preferences steer later
 * checks.
 */
package com.welremex.tessa.demo.main;

import static com.welremex.tessa.demo.utils.Variables.BASE_ACTIVITY;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.adapter.EditableConstraintAdapter;
import com.welremex.tessa.demo.analytics.AnalyticsApplication;
import com.welremex.tessa.demo.components.SearchPoi;
import com.welremex.tessa.demo.components.Searchbar;
import com.welremex.tessa.demo.components.SnackBar;
import com.welremex.tessa.demo.components.Toolbar;
import com.welremex.tessa.demo.components.TripPreCheck;
import com.welremex.tessa.demo.components.VolleyHelper;
import com.welremex.tessa.demo.components.VolleyInterface;
import com.welremex.tessa.demo.database.SqlDatabase;
import com.welremex.tessa.demo.main.SearchFragments.SearchViewPager;
import com.welremex.tessa.demo.main.dialog.DuplicateTripDialog;
import com.welremex.tessa.demo.model.AddressModel;
import com.welremex.tessa.demo.model.CardModel;
import com.welremex.tessa.demo.model.ConstraintModel;
import com.welremex.tessa.demo.model.CurrentTripModel;
import com.welremex.tessa.demo.model.PlaceModel;
import com.welremex.tessa.demo.model.TaxiModel;
import com.welremex.tessa.demo.model.TripModel;
import com.welremex.tessa.demo.utils.CalendarModel;
import com.welremex.tessa.demo.utils.FetchAddressIntentService;
import com.welremex.tessa.demo.utils.GeocodingConstants;
import com.welremex.tessa.demo.utils.ImageSaver;
import com.welremex.tessa.demo.utils.KeyboardUtil;
import com.welremex.tessa.demo.utils.MapStateListener;
import com.welremex.tessa.demo.utils.NotificationHelper;
import com.welremex.tessa.demo.utils.ScrollingBottomSheetBehavior;
import com.welremex.tessa.demo.utils.TouchableMapFragment;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;
import com.welremex.tessa.demo.volleyconstants.ErrorCodes;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the map and the order bottom sheets. As an OnMapReadyCallback, mMap stays
 * null until the map reports ready. It is the main activity's map page. Panel phases 0 to 4 drive which
 * views are shown and how tall the sheets are.
 * It also shows the radar taxis, estimates the price, applies server parameters to
 * preferences and picks the payment card and billing address. Many fields are static, so only one
 * live instance is expected.
 */
public class CommandFragment extends Fragment implements OnMapReadyCallback, VolleyInterface {
    //SEARCHBAR & ADDRESSES
    @BindView(R.id.arrivee_text)
    TextView mToTextSearch;
    /**
     * These two labels show the pickup and destination texts in the taxi sheet. setSearchingTaxiUI
     * fills them from the search bar, and loadInfosFromDatabase fills them from the stored trip
     * row. The destination label is hidden when the trip has no destination.
     */
    @BindView(R.id.depart_text)
    TextView mFromTextSearch;
    /**
     * setSearchAddress sets this static flag to match the address search panel, true while the
     * panel is open and false once it closes. Being public and static, it can be read without a
     * fragment reference.
     */
    public static boolean IS_SEARCHING_ADDRESS = false;
    /**
     * setDataFromTripModel copies the booking id here when an existing booking is edited.
     * resquestTrip sends it as id_reservation with the update_booking request and not with a new
     * booking.
     */
    private String mUpdateId;
    /**
     * Holds the latest full text of the address field, as saved by the TextWatcher in
     * setAddressView. It is the query handed to SearchViewPager.searchText both while typing and
     * when Enter is pressed.
     */
    private String mAddressText;
    //  Check if it is an update request
    private boolean mIsAnUpdate = false;
    /**
     * Set true whenever a reverse-geocode of a position is wanted (camera moved to the user, map
     * released, marker dragged). onMapReady starts the lookup if the flag is still set from before
     * the map existed, and the result receiver clears it.
     */
    public boolean mAddressRequested;
    public EditText mAddressEditText;
    /**
     * Read when the address search closes with an empty field: true sends the panel back to the
     * actions phase, false drops the destination marker. This class only reads the flag; it never
     * writes it.
     */
    public static boolean IS_SEARCHING_FROM = false;
    /**
     * Callbacks handed to Utils.getAddressFromPlace. Once the chosen place's address has been
     * resolved, they put it into the start or the end field of the search bar, so the marker can
     * move at once while the text arrives later.
     */
    private ListenerAddFromPos listenerFrom = new ListenerAddFromPos() {
        @Override
        public void onResult(PlaceModel place) {
            mSearchbar.setStartPlace(place);
        }
    };

    private ListenerAddFromPos listenerTo = new ListenerAddFromPos() {
        @Override
        public void onResult(PlaceModel place) {
            mSearchbar.setEndPlace(place);
        }
    };

    /**
     * -1 matches none of the PANEL_PHASE_* values below, so it marks that no panel phase has been
     * set yet. Being static, it is shared by every instance.
     * onViewCreated sets phase 0. commandCallback reads 0, 1 and 2 from it when the sheet
     * collapses.
     * The taxi thread runs only in phases 3 and 4, the trip-state thread
     * only in phase 3.
     * Phase 0 lets location updates move the camera, and phase 1
     * accepts ETA answers.
     */
    public static int PANEL_CURRENT_PHASE = -1;
    /**
     * Phase 0 shows the order-now and order-later actions with the centre crosshair. Phase 1 is an
     * immediate order and phase 2 a booking, both on the command sheet. Phases 3 and 4 hide that
     * sheet and show the taxi sheet while a trip is searching for or following a taxi.
     */
    public static final int PANEL_PHASE_ACTIONS = 0;
    public static final int PANEL_PHASE_COMMANDE = 1;
    public static final int PANEL_PHASE_RESA = 2;
    public static final int PANEL_PHASE_SEARCHING_TAXI = 3;
    public static final int PANEL_PHASE_FOUND_TAXI = 4;

    //GOOGLE MAPS
    public GoogleMap mMap;
    /**
     * Created by checkGPS only when the GPS provider is off. Any earlier client is disconnected
     * before a new one is built, and onDestroy disconnects the last one.
     */
    public GoogleApiClient mGoogleClientLoc;
    /**
     * analyseParameter sets these file names just before it starts a download, so the Picasso
     * targets save each logo under the name that arrived with it.
     */
    private String mStartLogoName;
    private String mMenuLogoName;
    /**
     * Picasso target for the start logo: the bitmap is saved to a file named mStartLogoName and
     * the name is stored under logo_start, so analyseParameter skips the download when the same
     * file name is sent again. Failures are ignored and leave the preference unchanged. It stays
     * in a field because Picasso holds targets only weakly and could drop one that nothing else
     * references before it loads.
     */
    private Target mTargetStartLogo = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            new ImageSaver(Variables.BASE_ACTIVITY)
                    .setFileName(mStartLogoName)
                    .save(bitmap);
            BaseActivity.mPreferences.edit().putString("logo_start", mStartLogoName).apply();
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * Does the same for the menu logo and, in addition, shows the bitmap at once in the activity's
     * logo_menu image view, so the drawer updates without a restart.
     */
    private Target mTargetMenuLogo = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            new ImageSaver(Variables.BASE_ACTIVITY)
                    .setFileName(mMenuLogoName)
                    .save(bitmap);
            BaseActivity.mPreferences.edit().putString("logo_menu", mMenuLogoName).apply();
            ((ImageView) Variables.BASE_ACTIVITY.findViewById(R.id.logo_menu)).setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * When false, map touches neither lift the crosshair nor collapse the sheets. It is cleared
     * while a trip is running and when the user is logged out, and phase 0 sets it again.
     */
    private boolean mIsMapTouchEnabled = true;
    /**
     * Throttle for plain radar requests. requestRadar(false) clears it and posts
     * mCanRequestMapTimer to set it back 5 seconds later, so at most one such request starts in
     * any 5-second span. ETA requests, requestRadar(true), ignore it.
     */
    private boolean mCanRequestRadar = true;
    /**
     * putRadarMarkers draws taxis only while this is true. Phase 0 sets it, and the ordering
     * phases and a running trip clear it, so a radar answer that arrives late adds no markers over
     * an order.
     */
    private boolean mHaveToRequestRadar = true;
    /**
     * These two flags say whether the price and ETA blocks take room on the command sheet.
     * getHeightFollowingState and getBottomMapPaddingFollowingState read them, so they must be set
     * before setCommandPeekHeight or newCameraCenter is called.
     */
    private Boolean showPrice = false;
    private Boolean showEta = false;

    //GOOGLE PLACES
    public boolean mMyLocationRequested;
    private PlacesClient placesClient;

    //BOTTOM SHEETS VARS
    public BottomSheetBehavior<View> commandBehavior;
    private BottomSheetBehavior<View> taxiBehavior;
    /**
     * Attached only in phases 1 and 2 and removed in the others, so the toolbar and search bar
     * switch on drags only while an order is being filled in.
     */
    private BottomSheetBehavior.BottomSheetCallback commandCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_EXPANDED:
                    mBottomSheetCommandWasExpanded = true;
                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    // Only a collapse that follows a full expand reacts here. Setting the peek
                    // height also collapses the sheet, and without this guard every such call
                    // would recenter the camera and reset the scroll.
                    if (mBottomSheetCommandWasExpanded) {
                        mBottomSheetCommandWasExpanded = false;
                        newCameraCenter();

                        if (PANEL_CURRENT_PHASE == PANEL_PHASE_COMMANDE || PANEL_CURRENT_PHASE == PANEL_PHASE_RESA) {
                            mScrollViewOptions.scrollTo(0, 0);
                            newCameraCenter();
                            mDestinationView.setVisibility(View.VISIBLE);
                        }
                        if (PANEL_CURRENT_PHASE == PANEL_PHASE_ACTIONS) {
                            mDestinationView.setVisibility(View.GONE);
                        }
                    }

                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // The arrow turns with the drag: an offset of 0 (collapsed) gives 0°, 1 (expanded)
            // gives -180°, and 0.5 gives -90°.
            mSubOptionsIcon.setRotation(-(180F * slideOffset));
            // The slide offset is split into three bands. Above 0.7 the toolbar replaces the
            // search bar and the sheet gets a flat white background. Between 0.5 and 0.7 both bars
            // are hidden and the shadow background comes back. At 0.5 or below the search bar
            // returns. The isVisible checks stop each switch from repeating on every slide event.
            if (slideOffset > 0.7) {
                if (!mToolbar.isVisible()) {
                    mToolbar.setVisible();
                    mScrollViewOptions.scrollTo(0, 0);
                    showSubOptions();
                }

                // The drawable is cleared before the colour is set, so the shadow from the middle
                // band does not stay under the white fill.
                mBottomSheetCommandLayout.setBackgroundResource(0);
                mBottomSheetCommandLayout.setBackgroundColor(ContextCompat.getColor(
                        AnalyticsApplication.getInstance().getApplicationContext(), R.color.white));
            } else if (slideOffset > 0.5) {
                if (mSearchbar.isVisible()) {
                    mSearchbar.setHidden();
                }
                if (mToolbar.isVisible()) {
                    mToolbar.setHidden();
                }

                mBottomSheetCommandLayout.setBackground(ContextCompat.getDrawable(
                        AnalyticsApplication.getInstance().getApplicationContext(), R.drawable.shadow));
            } else {
                if (!mSearchbar.isVisible()) {
                    mSearchbar.setVisible();
                    mScrollViewOptions.scrollTo(0, 0);
                    hideSubOptions();
                }
            }
        }
    };

    /**
     * Attached in setSearchingTaxiUI. The first expand plays a circular reveal, green when a taxi
     * has been found and accent otherwise, squares the card's corners and hides the toolbar title.
     * taxiIsReveal stops it from playing again until a drag back between 0.5 and 0.7 undoes it.
     */
    private BottomSheetBehavior.BottomSheetCallback taxiCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_EXPANDED:
                    mBottomSheetTaxiWasExpanded = true;
                    if (!taxiIsReveal) {
                        taxiIsReveal = true;
                        if (mTaxiFound) {
                            mBgAccentReveal.setVisibility(View.INVISIBLE);
                            Utils.revealView(mBgGreenReveal);
                        } else {
                            Utils.revealView(mBgAccentReveal);
                        }

                        mBottomSheetTaxiLayout.setRadius(0);
                        hideToolbarTitle();
                    }

                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    if (mBottomSheetTaxiWasExpanded) {
                        mBottomSheetTaxiWasExpanded = false;
                    }

                    // Unlike the command callback, every collapse of the taxi sheet recenters the
                    // camera, not only one that follows an expand.
                    newCameraCenter();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // Above 0.7 the card's top and side margins animate to 0, so it fills the width. Each
            // animation starts from the current top margin, and every slide event in the band
            // starts a new 250 ms animator towards the same target.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBottomSheetTaxiLayout.getLayoutParams();

            if (slideOffset > 0.7) {
                ValueAnimator animator = ValueAnimator.ofInt(params.topMargin, 0);

                animator.addUpdateListener(valueAnimator -> {
                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)
                            mBottomSheetTaxiLayout.getLayoutParams();
                    param.topMargin = (Integer) valueAnimator.getAnimatedValue();
                    param.leftMargin = (Integer) valueAnimator.getAnimatedValue();
                    param.rightMargin = (Integer) valueAnimator.getAnimatedValue();
                    mBottomSheetTaxiLayout.requestLayout();
                });

                animator.setDuration(250);
                animator.start();

                mBottomSheetTaxiLayout.invalidate();
            } else if (slideOffset > 0.5) {
                // Going back under 0.7 sets a 10 dp corner radius at once, but the margins animate
                // back to 8 dp only when a reveal had been shown. That same step reverses the
                // reveal and shows the toolbar title again.
                ValueAnimator animator = ValueAnimator.ofInt(params.topMargin, Utils.convertDpToPx(8));
                mBottomSheetTaxiLayout.setRadius(Utils.convertDpToPx(10));

                if (taxiIsReveal) {
                    taxiIsReveal = false;
                    if (mTaxiFound) {
                        mBgAccentReveal.setVisibility(View.INVISIBLE);
                        Utils.unrevealView(mBgGreenReveal);
                    } else {
                        Utils.unrevealView(mBgAccentReveal);
                    }

                    animator.addUpdateListener(valueAnimator -> {
                        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)
                                mBottomSheetTaxiLayout.getLayoutParams();
                        param.topMargin = (Integer) valueAnimator.getAnimatedValue();
                        param.leftMargin = (Integer) valueAnimator.getAnimatedValue();
                        param.rightMargin = (Integer) valueAnimator.getAnimatedValue();
                        mBottomSheetTaxiLayout.requestLayout();
                    });

                    animator.setDuration(250);
                    animator.start();

                    mBottomSheetTaxiLayout.invalidate();
                    showToolbarTitle();
                }
            }
        }
    };
    /**
     * Used by animateCamera to read the last known device location. It is created in onCreateView
     * from the view's context.
     */
    public FusedLocationProviderClient fusedLocationClient;
    private boolean taxiIsReveal = false;

    //RESULT RECEIVER
    public AddressResultReceiver mResultReceiver;

    //STATIC CONSTANT
    public static final int REQUEST_CHECK_SETTINGS = 1000;
    /**
     * Both markers are static, so every instance and the static helpers share them. setStartMarker
     * and setEndMarker replace them, and many checks read mEndMarker != null as meaning a
     * destination has been placed.
     */
    private static Marker mStartMarker, mEndMarker;

    //VOLLEY
    private boolean mRequestRadar = false;
    /**
     * 3 is set along with the searching UI (preSearchUi), 4 with the found-taxi UI (setFoundTaxi),
     * and 0 when a trip ends, fails or is cancelled. It is mirrored to the app_state preference
     * and read back in onCreateView, so the actions button can reopen a running trip after a
     * restart.
     */
    public int mOrderingState;
    /**
     * resquestTrip builds this only for a booking that has a date. create_booking and
     * update_booking add it to the calendar when they succeed.
     */
    private static CalendarModel mCalendarModel;
    /**
     * 0 means an immediate ride; any other value marks a scheduled booking.
     * That value is the booking time in epoch milliseconds.
     */
    public static long mDateTime;
    /**
     * Static so changeResaDate and setDataFromTripModel write to the same label that phase 2 first
     * fills with the current time.
     */
    public static TextView mDate;
    /**
     * Set by onAttach and, failing that, by getInstance. The static helpers such as
     * recalculateCreditCards reach the fragment's strings and methods through it.
     */
    private static CommandFragment mFragment;
    /**
     * Bound to the main looper, so runOnUI runs its Runnable on the UI thread whichever thread
     * posts it.
     */
    private static Handler UIHandler = new Handler(Looper.getMainLooper());

    // Reads the user's bookings and offers the duplicate-trip dialog when one matches the current request.
    private VolleyInterface checkTripsInterface = new VolleyInterface() {
        // Handles only the answer to requestTripsCheck. Each listed booking becomes a TripModel,
        // bookings in state 10 or higher are dropped, and tripMatching looks for one near the
        // requested pickup time.
        @Override
        public void onResponse(JSONObject jsonObject, String url) throws JSONException {
            JSONObject obj = jsonObject.getJSONObject("result");

            if (obj == null) {
                Utils.loge(TAG, "checkTrips : DATA IS NULL");
                return;
            }

            // A missing result_code throws JSONException out of this callback before any branch
            // runs.
            int resultCode = obj.getInt("result_code");

            if ("read_bookings".equals(url)) {
                    if (resultCode == 0) {
                        JSONArray array = obj.getJSONArray("data");
                        ArrayList<TripModel> tripModelArrayList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            TripModel trip = new TripModel();

                            trip.setTimestamp(Utils.strDateToTimestamp(item.getString("date_time")));
                            trip.setDate(Utils.strDateToRealStrDate(item.getString("date_time")));
                            trip.setId(item.optString("id_reservation"));
                            trip.setReference(item.optString("reference"));
                            trip.setCompanyName(item.optString("company_name"));

                            // optString gives "" for a missing comment, so such trips keep no
                            // comment. A comment that starts with a newline loses only that first
                            // character.
                            String comment = item.optString("comments");
                            if (!comment.equals("")) {
                                if (comment.startsWith("\n")) {
                                    comment = comment.substring(1);
                                }
                                trip.setComment(comment);
                            }

                            trip.setLuggages(item.optString("luggages"));
                            trip.setPassengers(item.optString("passengers"));
                            trip.setContraints(item.optString("constraints"));

                            // Payment is optional, and amount stays null when the payment object
                            // has no amount key.
                            if (item.has("payment")) {
                                JSONObject payment = item.getJSONObject("payment");
                                trip.setAmount(payment.optString("amount", null));
                            }

                            JSONObject from = item.getJSONObject("pickup");
                            trip.setFrom(from.getString("address"));
                            trip.setFromCity(from.optString("city"));

                            // The street number is stored only when it is non-empty. Pickup
                            // coordinates are required, and a missing latitude or longitude
                            // throws.
                            if (from.optString("street_number") != null && !from.optString("street_number").equals(""))
                                trip.setFromNumber(from.optString("street_number"));
                            trip.setFromPos(new LatLng(
                                    from.getDouble("latitude")
                                    , from.getDouble("longitude"))
                            );

                            // Bookings without a destination leave the trip's destination position
                            // null. setDataFromTripModel checks that position to decide whether to
                            // show a price.
                            if (item.has("destination")) {
                                JSONObject to = item.getJSONObject("destination");
                                trip.setTo(to.getString("address"));
                                trip.setToCity(to.optString("city"));

                                if (to.optString("street_number") != null && !to.optString("street_number").equals(""))
                                    trip.setToNumber(to.optString("street_number"));
                                trip.setToPos(new LatLng(
                                        to.getDouble("latitude")
                                        , to.getDouble("longitude"))
                                );
                            }

                            JSONObject status = item.getJSONObject("status");
                            trip.setTaxi(status.optString("taxi"));
                            trip.setState(status.getString("state"));

                            // Only states below 10 are kept as possible duplicates. onResponse's
                            // read_bookings branch treats states 10 to 13 as the end of a trip.
                            if (status.getInt("state") < 10) {
                                tripModelArrayList.add(trip);
                            }
                        }

                        // Sorted by TripModel's own ordering, reversed. tripMatching returns the
                        // last match in this order.
                        Collections.sort(tripModelArrayList, Collections.reverseOrder());

                        // The order button is hidden before either outcome, so it can't be pressed
                        // again while the duplicate dialog or the address check runs.
                        hideOrderLayout(true);

                        // When a match is found, DuplicateTripDialog opens with the trip as Gson
                        // JSON. It is started from the activity, so its result reaches the
                        // activity under REQUEST_DUPLICATE_TRIP and not this fragment. Without a
                        // match the order goes on through checkTripAddress.
                        TripModel matchedTrip = tripMatching(tripModelArrayList);

                        if (matchedTrip == null) {
                            checkTripAddress();
                        } else {
                            String tripJson = new Gson().toJson(matchedTrip);
                            Intent intent = new Intent(getContext(), DuplicateTripDialog.class);
                            intent.putExtra("duplicateTrip", tripJson);
                            Objects.requireNonNull(getActivity()).startActivityForResult(intent, Variables.Intent.RequestCode.REQUEST_DUPLICATE_TRIP);
                        }

                    } else {
                        // A non-zero result code does not block the order: it goes on as if no
                        // booking matched.
                        checkTripAddress();
                    }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A network error also lets the order go on without the duplicate check.
            checkTripAddress();
        }
    };

    /**
     * Static thread handles, so onPause, onResume and the static run and stop helpers all see the
     * same thread. At most one thread of each kind runs, because the run helpers start one only
     * when the field is null.
     */
    private static CheckTripStateThread mCheckTripStateThread;
    /**
     * onPause stops a running thread and sets its flag. onResume starts a fresh thread for
     * current_trip only when the flag is set and no thread exists, so a thread that setPanelPhase
     * stopped on purpose is not revived.
     */
    public static boolean mIsCheckTripStateThreadPaused;
    private final int someWaitInterval;
    /**
     * fabClick sets this and returns without checking GPS when location permission is missing.
     */
    public static boolean mFabClicked;
    private static TaxiThread mTaxiThread;
    public static boolean mIsTaxiThreadPaused;
    /**
     * Markers drawn from the last radar answer. clearRadarMarkers removes every one of them before
     * new ones are drawn and whenever an order starts.
     */
    private List<Marker> mRadarMarkers = new ArrayList<>();

    /**
     * The billing account and card chosen for card payment. tripPreCheck rejects an account with
     * id "-1", and resquestTrip sends their ids as id_client and id_alias, so a card order expects
     * both to be set.
     */
    private static AddressModel mAddressSelected;
    private static CardModel mCCSelected;
    /**
     * True after card payment is chosen and false after cash. It makes a destination required,
     * enforces the cb_min price and sends the order through the recap dialog.
     */
    private static boolean mIsPaymentCC;
    /**
     * These payment views are static so the static recalculateCreditCards and recalculateAddresses
     * can update them. They point at the most recently inflated layout.
     */
    static ImageView mPaymentAddressImage;
    static TextView mPaymentAddressText;
    static ImageView mPaymentMethodImage;
    static ImageView mPaymentMethodCCImage;
    static TextView mPaymentMethodCCText;
    static TextView mPaymentMethodText;
    static View mPaymentAddress;
    static View mPaymentMethod;
    static View mPaymentMethodCC;
    /**
     * Static so dialogs and callbacks can cancel the trip notification. It is set in
     * onActivityCreated.
     */
    public static NotificationHelper mNotification;
    /**
     * Live taxi position drawn from read_mobile answers. newCameraCenter adds it to the camera
     * bounds, and resetToDefaultPhase removes it.
     */
    private Marker mTaxiMarker;
    /**
     * Local store of the trip being ordered. resquestTrip adds a row before sending,
     * create_booking answers fill in its id, and the end and cancel paths delete it.
     */
    private SqlDatabase mDatabase;

    /**
     * The address search panel and the card view beneath it. setSearchAddress slides both in and
     * out together.
     */
    @BindView(R.id.address_container)
    View mAddress;
    @BindView(R.id.price_container)
    View mPriceContainer;
    @BindView(R.id.card_view)
    View mCardView;
    @BindView(R.id.bottomsheet_taxi_head_green) View mBackgroundGreen;
    @BindView(R.id.bottomsheet_taxi_progress) View mBackgroundProgress;
    @BindView(R.id.bottomsheet_taxi_body) View mBottomsheetTaxiBody;
    @BindView(R.id.bottomsheet_taxi_end) LinearLayout mEndTrip;
    @BindView(R.id.bottomsheet_taxi_cancel) LinearLayout mCancelTrip;
    @BindView(R.id.text_passengers) TextView mTextPassengers;
    @BindView(R.id.text_max_passengers) TextView mTextMaxPassengers;
    /**
     * These two ids come from the com.welremex.tessa.taxi_tele_bdx R class rather than this
     * package's R. They must exist in that resource set for binding to resolve.
     */
    @BindView(com.welremex.tessa.taxi_tele_bdx.R.id.comment) EditText mCommentaire;
    @BindView(com.welremex.tessa.taxi_tele_bdx.R.id.price) TextView mPrice;
    @BindView(R.id.order_text) TextView mOrderText;
    @BindView(R.id.text_luggages) TextView mTextLuggages;
    @BindView(R.id.text_luggages_recap) TextView mLuggagesRecap;
    @BindView(R.id.text_payment_recap) TextView mPaymentRecap;
    @BindView(R.id.text_passengers_recap) TextView mPassengersRecap;
    @BindView(R.id.crosshair) View mCrosshair;
    @BindView(R.id.crosshair_shadow) View mCrosshairShadow;
    @BindView(R.id.card_view_background) View backgroundCard;
    @BindView(R.id.card_view_background_parent) View backgroundCardParent;
    @BindView(R.id.eta_container) View mEtaContainer;
    @BindView(R.id.eta_taxi) TextView mEtaFound;
    @BindView(R.id.eta_taxi_lib_mins) TextView mEtaMinFound;
    @BindView(R.id.libelle_found) TextView mLibelleFound;
    @BindView(R.id.recycler_constraints) RecyclerView mRecyclerConstraints;
    @BindView(R.id.eta_loader) ProgressBar mEtaLoader;
    @BindView(R.id.price_loader) ProgressBar mPriceLoader;
    @BindView(R.id.eta) TextView mEta;
    @BindView(R.id.price_desc) TextView mPriceDesc;
    @BindView(R.id.bottom_sheet_command_layout) LinearLayout mBottomSheetCommandLayout;
    @BindView(R.id.taxi_infos) TextView mInfosFound;
    @BindView(R.id.bottom_sheet_srcollview)
    ScrollView mScrollViewOptions;
    @BindView(R.id.num_taxi_layout)
    LinearLayout mNumTaxiLayout;
    @BindView(R.id.bottom_sheet_progress) View mBottomSheetProgressBar;
    @BindView(R.id.head_container)
    RelativeLayout mHeadContainer;
    @BindView(R.id.bottomsheet_head)
    View mHeadView;
    @BindView(R.id.bottomsheet_head_resa)
    View mHeadResaView;
    @BindView(R.id.bottom_sheet_actions)
    View mActionsView;
    @BindView(R.id.bottom_sheet_second_view)
    View mCommandeView;
    @BindView(R.id.bottom_sheet_infos_view)
    View mInfosView;
    @BindView(R.id.bottom_sheet_taxi_layout)
    CardView mBottomSheetTaxiLayout;
    @BindView(R.id.order_layout)
    View mOrderLayout;
    @BindView(R.id.price_layout)
    View mPriceLayout;
    @BindView(R.id.bg_color_reveal_accent)
    View mBgAccentReveal;
    @BindView(R.id.bg_color_reveal_green)
    View mBgGreenReveal;
    @BindView(R.id.sub_options_layout)
    LinearLayout mSubOptionsLayout;
    @BindView(R.id.sub_options_icon)
    ImageView mSubOptionsIcon;
    @BindView(R.id.sub_options)
    TextView mSubOptions;
    @BindView(R.id.num_taxi_value)
    TextView mNumTaxiValue;
    @BindView(R.id.num_taxi_txt)
    TextView mNumTaxiTxt;
    public TextView mLibelle;
    public TextView mTextOrderButton;
    public TextView mTextOrderButtonDesc;
    private boolean mBottomSheetCommandWasExpanded;
    private boolean mBottomSheetTaxiWasExpanded;
    private Toolbar mToolbar;
    public Searchbar mSearchbar;//Custom view
    private FloatingActionButton mFab;//Options fab
    private View mDestinationView; //Search layout
    /**
     * Created the first time the address search opens. Until then, typing does not search, because
     * the TextWatcher checks it for null.
     */
    private SearchViewPager searchViewPager;
    private FrameLayout bottomSheetCommand;
    private FrameLayout bottomSheetTaxi;

    private TouchableMapFragment mapFragment;
    /**
     * Static and enabled in onCreateView for the command view, then disabled in onPause.
     */
    private static KeyboardUtil keyboardUtil;
    /**
     * Chooses the green or the accent reveal, and which label, found or searching, the toolbar
     * title animations move. setSearchingTaxiUI clears it and setFoundTaxi sets it.
     */
    private boolean mTaxiFound = false;
    /**
     * Posted 5 seconds after each throttled radar request to open the throttle again.
     */
    private Runnable mCanRequestMapTimer = () -> mCanRequestRadar = true;
    private final String TAG;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them. The final
     * fields are set here.
     */
    public CommandFragment() {
        someWaitInterval = 20;
        TAG = "CommandFragment";
    }

    /**
     * Posts the Runnable instead of running it, so it runs later even when called on the UI
     * thread, after the current event has finished.
     */
    public static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }

    /**
     * Returns the fragment registered by onAttach. Before any attach it creates a new one that is
     * not attached and has no views, so its view fields are null until the system attaches it.
     */
    public static CommandFragment getInstance() {
        if (mFragment == null) {
            mFragment = new CommandFragment();
        }

        return mFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The notification helper and the database both come from the activity stored in
     * Variables.BASE_ACTIVITY. The trip callbacks use them later.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mNotification = NotificationHelper.get(Variables.BASE_ACTIVITY);
        mDatabase = SqlDatabase.getInstance(Variables.BASE_ACTIVITY);


    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_command, container, false);
        // Must come before any use of the @BindView fields. Everything below reads them.
        ButterKnife.bind(this, view);

        // Places requests reuse the activity's PlacesClient, and setSearchBarFromPlaceId uses it.
        placesClient = BaseActivity.mPlacesClient;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(view.getContext());

        //Setting MAP
        mapFragment = (TouchableMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // mMap stays null until onMapReady runs. Code that may run before then, such as phase 0 in
        // setPanelPhase and setCrosshairVisible, checks for null first.
        mapFragment.getMapAsync(this);

        keyboardUtil = new KeyboardUtil(BASE_ACTIVITY, mCommandeView);
        keyboardUtil.enable();

        // The Handler is created on the main thread here, so geocoding results reach
        // onReceiveResult on the UI thread. The same receiver goes with every lookup intent.
        mResultReceiver = new AddressResultReceiver(new Handler());
        // Restores the state of a trip that was running in an earlier session. Phase 0 reads it to
        // label the actions button.
        mOrderingState = BaseActivity.mPreferences.getInt("app_state", 0);

        setAddressView(view);

        // This view, like the date label below, is looked up with the other package's R ids, which
        // must exist in this layout.
        mToolbar = new Toolbar(this, view.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.toolbar));

        mDate = view.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.date);

        mLibelle = view.findViewById(R.id.libelle);

        mTextOrderButton = view.findViewById(R.id.text_commander_now);
        mTextOrderButtonDesc = view.findViewById(R.id.text_commander_now_desc);

        // A change of payment method asks for a new estimate when a destination exists, because
        // card payment adds the flat and percentage rates to the price.
        mPaymentMethod = view.findViewById(R.id.payment_method);
        mPaymentMethod.setOnClickListener(v -> {
            onPaymentMethodClick();
            if (mEndMarker != null) {
                showPrice();
            }
        });
        mPaymentMethodImage = view.findViewById(R.id.payment_method_image);
        mPaymentMethodText = view.findViewById(R.id.payment_method_text);

        mPaymentMethodCC = view.findViewById(R.id.payment_method_cc);
        mPaymentMethodCC.setOnClickListener(v -> {
            onPaymentMethodCCClick();
            if (mEndMarker != null) {
                showPrice();
            }
        });
        mPaymentMethodCCImage = view.findViewById(R.id.payment_method_cc_image);
        mPaymentMethodCCText = view.findViewById(R.id.payment_method_cc_text);

        mPaymentAddress = view.findViewById(R.id.payment_addresses);
        mPaymentAddressText = view.findViewById(R.id.payment_addresses_text);
        mPaymentAddressImage = view.findViewById(R.id.payment_addresses_image);

        mFab = view.findViewById(R.id.fab);
        // The location button is animated in. setFabVisible resets it to zero scale and alpha
        // first.
        setFabVisible(mFab, true);

        // The search bar views sit in the activity's layout, not in this fragment's, so they are
        // found through the activity.
        mDestinationView = BASE_ACTIVITY.findViewById(R.id.search_bar_expanded);

        mSearchbar = new Searchbar(this, BASE_ACTIVITY.findViewById(R.id.search_bar));

        mSearchbar.setAdresses(BASE_ACTIVITY.findViewById(R.id.depart), BASE_ACTIVITY.findViewById(R.id.arrivee));
        mSearchbar.setProgresses(BASE_ACTIVITY.findViewById(R.id.progress_start), BASE_ACTIVITY.findViewById(R.id.progress_end));

        // Restores the last payment method. With more than one saved card, the card branch opens
        // the card menu at once.
        if (BaseActivity.mPreferences.getInt("paiement_method", Variables.PAYMENT_MONEY) == Variables.PAYMENT_MONEY) {
            onPaymentMethodClick();
        } else if (BaseActivity.mPreferences.getInt("paiement_method", Variables.PAYMENT_MONEY) == Variables.PAYMENT_CREDIT_CARD) {
            onPaymentMethodCCClick();
        }

        // When passengers are mandatory the count starts at "none", which tripPreCheck rejects, so
        // the user must pick a number.
        if (BaseActivity.mPreferences.getBoolean("pax_obl", false)) {
            mTextPassengers.setText(getString(R.string.none));
        } else {
            mTextPassengers.setText("1");
        }

        mTextLuggages.setText(getString(R.string.none));

        // The price block is labelled as a fixed price or as an estimate, depending on the
        // fixed_price parameter saved from the server.
        if (BaseActivity.mPreferences.getBoolean("fixed_price", false)) {
            mPriceDesc.setText(R.string.price);
        } else {
            mPriceDesc.setText(R.string.price_estimation);
        }

        // The options header is marked selected once the list has scrolled:
        // canScrollVertically(-1) is true when content is hidden above the top.
        ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = () -> mSubOptionsLayout.setSelected(mScrollViewOptions.canScrollVertically(-1));

        // The scroll listener is added lazily on the first touch. A ViewTreeObserver can stop
        // being alive when the view tree changes, so a dead one is swapped for the view's current
        // observer. Returning false lets the ScrollView handle the touch as usual.
        mScrollViewOptions.setOnTouchListener(new View.OnTouchListener() {

            private ViewTreeObserver observer;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(observer == null)
                {
                    observer = mScrollViewOptions.getViewTreeObserver();
                    observer.addOnScrollChangedListener(onScrollChangedListener);
                }
                else if (!observer.isAlive())
                {
                    observer.removeOnScrollChangedListener(onScrollChangedListener);
                    observer = mScrollViewOptions.getViewTreeObserver();
                    observer.addOnScrollChangedListener(onScrollChangedListener);
                }

                return false;
            }

        });
        return view;
    }

    /**
     * Selects cash payment. It stores the method, greys out and disables the billing address, and
     * colours the card item normal or grey depending on whether it is enabled. The destination
     * hint then follows dst_obl alone, because only card payment made the destination mandatory.
     */
    public void onPaymentMethodClick() {
        if (mFragment == null) {
            Utils.loge("lol", "null 1");
        }
        if (BASE_ACTIVITY == null) {
            Utils.loge("lol", "null 2");
        }
        mPaymentMethodText.setTextColor(ContextCompat.getColor(BASE_ACTIVITY, R.color.colorAccent));
        mPaymentMethodImage.setColorFilter(ContextCompat.getColor(BASE_ACTIVITY, R.color.colorAccent));

        BaseActivity.mPreferences.edit().putInt("paiement_method", Variables.PAYMENT_MONEY).apply();

        mPaymentAddressText.setTextColor(ContextCompat.getColor(BASE_ACTIVITY, R.color.grey_450));
        mPaymentAddressImage.setColorFilter(ContextCompat.getColor(BASE_ACTIVITY, R.color.grey_450), PorterDuff.Mode.SRC_ATOP);

        // The card item is disabled only when no card is saved (recalculateCreditCards), so it
        // shows grey then and the plain icon colour otherwise.
        if (mPaymentMethodCC.isEnabled()) {
            mPaymentMethodCCImage.setColorFilter(ContextCompat.getColor(BASE_ACTIVITY, R.color.primary_icone));
            mPaymentMethodCCText.setTextColor(ContextCompat.getColor(BASE_ACTIVITY, R.color.primary_icone));
        } else {
            mPaymentMethodCCImage.setColorFilter(ContextCompat.getColor(BASE_ACTIVITY, R.color.grey_450), PorterDuff.Mode.SRC_ATOP);
            mPaymentMethodCCText.setTextColor(ContextCompat.getColor(BASE_ACTIVITY, R.color.grey_450));
        }
        mPaymentAddressText.setText(R.string.no_facturation_address);
        mPaymentAddress.setEnabled(false);
        mIsPaymentCC = false;
        if (BaseActivity.mPreferences.getBoolean("dst_obl", false)) {
            mSearchbar.setArriveeHint(getString(R.string.dest_address_req));
        } else {
            mSearchbar.setArriveeHint(getString(R.string.dest_address));
        }
    }

    /**
     * With several saved cards, a menu lists each one as its name followed by its date, and
     * picking one selects card payment and stores that card's id under credit_card. With a single
     * card, card payment is selected at once, since recalculateCreditCards already picked that
     * card.
     */
    private void onPaymentMethodCCClick() {
        if (Variables.CREDIT_CARDS.size() > 1) {

            PopupMenu popupMenu = new PopupMenu(BASE_ACTIVITY, mPaymentMethodCC);

            for (CardModel cardModel : Variables.CREDIT_CARDS) {
                popupMenu.getMenu().add(cardModel.getName() + cardModel.getDate());
            }

            popupMenu.setOnMenuItemClickListener(item -> {
                mPaymentMethodCCText.setText(item.getTitle());
                changePaymentMethodCCColor();
                recalculateAddresses();
                for (CardModel cardModel : Variables.CREDIT_CARDS) {
                    // Matching is by title text, so when two cards share a name and date, the
                    // later one in the list is the one kept.
                    if ((cardModel.getName() + cardModel.getDate()).contentEquals(item.getTitle())) {
                        BaseActivity.mPreferences.edit().putString("credit_card", cardModel.getId()).apply();
                        mCCSelected = cardModel;
                    }
                }
                return false;
            });
            popupMenu.show();
        } else {
            changePaymentMethodCCColor();
            recalculateAddresses();
        }
    }

    /**
     * Besides the colours, this switches the payment state: mIsPaymentCC, the enabled billing
     * address and the stored method. The destination hint becomes "required" because tripPreCheck
     * demands a destination for card orders.
     */
    private void changePaymentMethodCCColor() {
        mIsPaymentCC = true;
        mPaymentAddress.setEnabled(true);
        BaseActivity.mPreferences.edit().putInt("paiement_method", Variables.PAYMENT_CREDIT_CARD).apply();

        mPaymentMethodText.setTextColor(ContextCompat.getColor(BASE_ACTIVITY, R.color.primary_icone));
        mPaymentMethodImage.setColorFilter(ContextCompat.getColor(BASE_ACTIVITY, R.color.primary_icone));

        mPaymentAddressText.setTextColor(ContextCompat.getColor(BASE_ACTIVITY, R.color.primary_icone));
        mPaymentAddressImage.setColorFilter(ContextCompat.getColor(BASE_ACTIVITY, R.color.primary_icone));

        mPaymentMethodCCText.setTextColor(ContextCompat.getColor(BASE_ACTIVITY, R.color.colorAccent));
        mPaymentMethodCCImage.setColorFilter(ContextCompat.getColor(BASE_ACTIVITY, R.color.colorAccent));

        mSearchbar.setArriveeHint(getString(R.string.dest_address_req));
    }

    /**
     * Like every request here, it fills the shared Variables.LAST_* fields and then sends them, so
     * those fields always describe the most recent request. The answer comes back to onResponse
     * under the tag read_cards.
     */
    private void getCreditCards() {
        HashMap<String, Object> postData = new HashMap<>();
        HashMap<String, Object> parameters = new HashMap<>();
        postData.put("parameters", new JSONObject(parameters));

        Variables.LAST_TAG = "read_cards";
        Variables.LAST_DATA = postData;
        Variables.LAST_ADDRESS = "/admin/read_cards.php";
        Variables.LAST_INTERFACE = this;

        VolleyHelper.jsonObjectRequest(
                Variables.LAST_DATA,
                Variables.LAST_TAG,
                Variables.LAST_ADDRESS,
                Variables.LAST_INTERFACE);
    }

    private void getConstraints() {
        HashMap<String, Object> postData = new HashMap<>();
        HashMap<String, Object> parameters = new HashMap<>();
        // The device language code is sent, so the constraint names in the answer can come in that
        // language.
        parameters.put("language", Locale.getDefault().getLanguage());
        postData.put("parameters", new JSONObject(parameters));

        Variables.LAST_TAG = "constraints";
        Variables.LAST_DATA = postData;
        Variables.LAST_ADDRESS = "/status/constraints";
        Variables.LAST_INTERFACE = this;

        VolleyHelper.jsonObjectRequest(
                Variables.LAST_DATA,
                Variables.LAST_TAG,
                Variables.LAST_ADDRESS,
                Variables.LAST_INTERFACE);
    }

    /**
     * The answer's key is saved under gapi_key, and an error removes any saved key.
     */
    private void getGoogleApiKey() {
        HashMap<String, Object> postData = new HashMap<>();
        HashMap<String, Object> parameters = new HashMap<>();
        postData.put("parameters", new JSONObject(parameters));

        Variables.LAST_TAG = "gapi_key";
        Variables.LAST_DATA = postData;
        Variables.LAST_ADDRESS = "/admin/gapi_key";
        Variables.LAST_INTERFACE = this;

        VolleyHelper.jsonObjectRequest(
                Variables.LAST_DATA,
                Variables.LAST_TAG,
                Variables.LAST_ADDRESS,
                Variables.LAST_INTERFACE);
    }

    /**
     * Lists the billing accounts as company followed by city. After read_addresses the first entry
     * is the "-1" placeholder, so picking it stores "-1", which tripPreCheck rejects for card
     * orders.
     */
    @OnClick(R.id.payment_addresses)
    void onPaymentAdressesClick() {
        if (Variables.ADDRESSES.size() > 0) {
            PopupMenu popupMenu = new PopupMenu(BASE_ACTIVITY, mPaymentAddressText);
            for (int i = 0; i < Variables.ADDRESSES.size(); i++) {
                popupMenu.getMenu().add(Variables.ADDRESSES.get(i).getCompany() + Variables.ADDRESSES.get(i).getCity());
            }
            popupMenu.setOnMenuItemClickListener(item -> {
                mPaymentAddressText.setText(item.getTitle());
                for (AddressModel address : Variables.ADDRESSES) {
                    if ((address.getCompany() + address.getCity()).contentEquals(item.getTitle())) {
                        BaseActivity.mPreferences.edit().putString("address", address.getId()).apply();
                        mAddressSelected = address;
                        return false;
                    }
                }
                // Reached only when no account text matches the picked title. It stores "-1" but
                // leaves mAddressSelected as it was.
                BaseActivity.mPreferences.edit().putString("address", "-1").apply();
                return false;
            });
            popupMenu.show();
        }
    }

    /**
     * Asks for the invoicing accounts. The read_addresses branch of onResponse rebuilds
     * Variables.ADDRESSES with a "-1" placeholder first.
     */
    private void getCreditAddresses() {
        HashMap<String, Object> postData = new HashMap<>();
        HashMap<String, Object> parameters = new HashMap<>();
        postData.put("parameters", new JSONObject(parameters));

        Variables.LAST_TAG = "read_addresses";
        Variables.LAST_DATA = postData;
        Variables.LAST_ADDRESS = "/admin/read_invoicing_accounts.php";
        Variables.LAST_INTERFACE = this;

        VolleyHelper.jsonObjectRequest(
                Variables.LAST_DATA,
                Variables.LAST_TAG,
                Variables.LAST_ADDRESS,
                Variables.LAST_INTERFACE);
    }

    /**
     * Both phases end in tripPreCheck. Phase 1 moves to phase 3, whose setSearchingTaxi calls
     * tripPreCheck when no current trip is stored. Phase 2 calls it directly and stays in phase 2
     * until the booking is answered.
     */
    @OnClick(R.id.order_layout)
    void onOrderClick() {
        if (PANEL_CURRENT_PHASE == PANEL_PHASE_COMMANDE) {
            setPanelPhase(PANEL_PHASE_SEARCHING_TAXI);
        } else if (PANEL_CURRENT_PHASE == PANEL_PHASE_RESA) {
            tripPreCheck();
        }
    }

    /**
     * Tapping the taxi header switches the taxi sheet between collapsed and expanded. Other
     * states, such as hidden or dragging, always go to collapsed.
     */
    @OnClick(R.id.taxi_header)
    void onTaxiHeaderClick() {
        if (taxiBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            taxiBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            taxiBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void showSubOptions() {
        mSubOptions.setText(getString(R.string.less_options_libelle));
    }

    private void hideSubOptions() {
        mSubOptions.setText(getString(R.string.more_options_libelle));
    }

    /**
     * Acts only when the button is visible. The fade is started and the view is set GONE straight
     * away, and any animation error is only logged.
     */
    private void hideOrderLayout(Boolean animate) {
        if (mOrderLayout.getVisibility() == View.VISIBLE) {
            if (animate) {
                Animation hideAnimation = AnimationUtils.loadAnimation(AnalyticsApplication.getInstance().getApplicationContext(), R.anim.fade_out);
                try {
                    mOrderLayout.startAnimation(hideAnimation);
                } catch (Exception e) {
                    Utils.loge("CommandFragment", "hideOrderLayout error : " + e.getMessage());
                }
                goneView(mOrderLayout);
            } else {
                goneView(mOrderLayout);
            }
        }
    }

    /**
     * Shows the button only if it is GONE, not if it is INVISIBLE. The text is updated even when
     * the button is already visible.
     */
    private void showOrderLayout(Boolean animate, Integer text) {
        if (mOrderLayout.getVisibility() == View.GONE) {
            if (animate) {
                makeViewVisible(mOrderLayout);
                Animation showAnimation = AnimationUtils.loadAnimation(AnalyticsApplication.getInstance().getApplicationContext(), R.anim.fade_in);
                try {
                    mOrderLayout.startAnimation(showAnimation);
                } catch (Exception e) {
                    Utils.loge("CommandFragment", "showOrderLayout error : " + e.getMessage());
                }
            } else {
                makeViewVisible(mOrderLayout);
            }
        }
        if (text != null) {
            mOrderText.setText(getString(text));
        }
    }

    private void enableOrderLayout() {
        mOrderLayout.setEnabled(true);
    }

    private void disableOrderLayout() {
        mOrderLayout.setEnabled(false);
    }

    private void goneView(View view) {
        view.setVisibility(View.GONE);
    }

    private void makeViewVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Offers 1 to 7 passengers. For example, with pax_max 4, picking 5 shows message_pax and, if
     * block_pax is set, disables the order button. Picking 4 or fewer hides the message and
     * enables the button again. With no pax_max saved the limit is 99, so no choice here exceeds
     * it.
     */
    @OnClick(R.id.text_passengers)
    void onPassengersClick() {
        PopupMenu popupMenu = new PopupMenu(BASE_ACTIVITY, mTextPassengers);

        popupMenu.getMenu().add("1");
        popupMenu.getMenu().add("2");
        popupMenu.getMenu().add("3");
        popupMenu.getMenu().add("4");
        popupMenu.getMenu().add("5");
        popupMenu.getMenu().add("6");
        popupMenu.getMenu().add("7");

        popupMenu.setOnMenuItemClickListener(item -> {
            String number = item.getTitle().toString();
            mTextPassengers.setText(number);
            if (Integer.valueOf(number) > BaseActivity.mPreferences.getInt("pax_max", 99)) {
                if (BaseActivity.mPreferences.getBoolean("block_pax", false)) {
                    disableOrderLayout();
                }
                mTextMaxPassengers.setText(BaseActivity.mPreferences.getString("message_pax", ""));
                mTextMaxPassengers.setVisibility(View.VISIBLE);
            } else {
                mTextMaxPassengers.setVisibility(View.GONE);
                enableOrderLayout();
            }
            return false;
        });
        popupMenu.show();
    }

    /**
     * The three words chosen here are mapped to 0, 2 and 4 luggages by resquestTrip.
     * setDataFromTripModel maps the numbers back.
     */
    @OnClick(R.id.text_luggages)
    void onLuggagesClick() {
        PopupMenu popupMenu = new PopupMenu(BASE_ACTIVITY, mTextLuggages);

        popupMenu.getMenu().add(getString(R.string.none));
        popupMenu.getMenu().add(getString(R.string.some));
        popupMenu.getMenu().add(getString(R.string.alot));

        popupMenu.setOnMenuItemClickListener(item -> {
            mTextLuggages.setText(item.getTitle());
            return false;
        });
        popupMenu.show();
    }

    /**
     * The order matters. The bottom sheets must exist before setPanelPhase, which uses both
     * behaviours. The action buttons are wired on the view afterwards, and launch starts the
     * network calls last. mMap is usually still null here, which phase 0 handles.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initBottomSheet(view);
        Utils.loge("CommandFragment", "setCommandPeekHeight, Hauteur par défaut du bottom layout = " + Utils.convertPxToDp(commandBehavior.getPeekHeight()));
        setPanelPhase(PANEL_PHASE_ACTIONS);

        bottomSheetActions(getView());

        launch();
    }

    /**
     * Handle the bottomSheets
     */
    private void initBottomSheet(View view) {

        // Command Behavior
        //================================================================================
        // Get command bottom sheet
        bottomSheetCommand = view.findViewById(R.id.bottom_sheet_command);
        // Init a BottomSheetBehavior object
        commandBehavior = ScrollingBottomSheetBehavior.from(bottomSheetCommand);

        //================================================================================
        //================================================================================
        // Taxi Behavior
        //================================================================================
        // Get taxi bottom sheet
        bottomSheetTaxi = view.findViewById(R.id.bottom_sheet_taxi);
        // Init a BottomSheetBehavior object
        taxiBehavior = BottomSheetBehavior.from(bottomSheetTaxi);

        //================================================================================
        // bottomsheet element initialization...
        LinearLayout linearLayoutSubOptions = view.findViewById(R.id.sub_options_layout);
        // The options header is the same tap target in every phase, and collapseExpendBottomSheet
        // picks the sheet that belongs to the current phase.
        linearLayoutSubOptions.setOnClickListener(v -> collapseExpendBottomSheet());
    }

    /**
     * Toggles the taxi sheet in phases 3 and 4 and the command sheet otherwise. Any state other
     * than collapsed, such as expanded or dragging, leads to collapsed.
     */
    private void collapseExpendBottomSheet() {
        if (PANEL_CURRENT_PHASE == PANEL_PHASE_SEARCHING_TAXI || PANEL_CURRENT_PHASE == PANEL_PHASE_FOUND_TAXI) {
            // taxi info
            if (taxiBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                taxiBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                taxiBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        } else {
            // command
            if (commandBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                commandBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                commandBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    /**
     * Only turns an expanded sheet into a collapsed one. Map touches call this, so a touch never
     * hides a sheet or opens a collapsed one.
     */
    public void collapseBottomSheet() {
        if (PANEL_CURRENT_PHASE == PANEL_PHASE_SEARCHING_TAXI || PANEL_CURRENT_PHASE == PANEL_PHASE_FOUND_TAXI) {
            // taxi info
            if (taxiBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                taxiBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        } else {
            // command
            if (commandBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                commandBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    /**
     * Brings a hidden sheet back to collapsed once the map settles. Any other state is left as it
     * is.
     */
    public void collapseBottomSheetIfHidden() {
        if (PANEL_CURRENT_PHASE == PANEL_PHASE_SEARCHING_TAXI || PANEL_CURRENT_PHASE == PANEL_PHASE_FOUND_TAXI) {
            // taxi info
            if (taxiBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                taxiBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        } else {
            // command
            if (commandBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                commandBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    /**
     * Asks for the server parameters. Each name and value in the answer goes through
     * analyseParameter into preferences.
     */
    private void getParameters() {
        HashMap<String, Object> postData = new HashMap<>();
        HashMap<String, Object> parameters = new HashMap<>();
        postData.put("parameters", new JSONObject(parameters));

        Variables.LAST_TAG = "read_parameters";
        Variables.LAST_DATA = postData;
        Variables.LAST_ADDRESS = "/admin/read_parameters.php";
        Variables.LAST_INTERFACE = this;

        VolleyHelper.jsonObjectRequest(
                Variables.LAST_DATA,
                Variables.LAST_TAG,
                Variables.LAST_ADDRESS,
                Variables.LAST_INTERFACE);
    }

    /**
     * When logged in, it loads card data (if gie_cb was saved true on an earlier run), the
     * parameters, the constraints and the API key. A fresh gie_cb value from the parameters loads
     * the card data again. When logged out, it hides the crosshair, the command sheet and both
     * bars and stops map touches.
     */
    public void launch() {

        if (Variables.IS_LOGGED_IN) {
            if (BaseActivity.mPreferences.getBoolean("gie_cb", false)) {
                getCreditAddresses();
                getCreditCards();
            } else {
                mPaymentMethodCC.setVisibility(View.GONE);
                mPaymentAddress.setVisibility(View.GONE);
            }

            // récuperation des paramètres
            getParameters();

            // récuperation des contraintes de la centrale
            getConstraints();

            // récupération de la clé de l'api Google
            getGoogleApiKey();

            // A trip left in last_trip opens the end-of-trip dialog as soon as the user is logged
            // in.
            if (!"".equals(BaseActivity.mPreferences.getString("last_trip", "")))
                Variables.BASE_ACTIVITY.showEndTripDialog();

            ((TextView) BaseActivity.mDrawerLayout.findViewById(R.id.name_taxi)).setText(BaseActivity.mPreferences.getString("name", ""));
            ((TextView) BaseActivity.mDrawerLayout.findViewById(R.id.account_taxi)).setText(BaseActivity.mPreferences.getString("email", ""));
            mSearchbar.setVisible();
        } else {
            mCrosshair.setVisibility(View.GONE);
            mCrosshairShadow.setAlpha(0);
            if (mMap != null)
                mMap.clear();
            bottomSheetCommand.setVisibility(View.GONE);
            commandBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            // The phase is set directly, not through setPanelPhase, so a later setPanelPhase(0) is
            // not skipped as a repeat of the current phase.
            PANEL_CURRENT_PHASE = -1;
            mIsMapTouchEnabled = false;
            mToolbar.setHidden();
            mSearchbar.setHidden();
            mSearchbar.fastHide();
        }
    }

    /**
     * Threads are restarted only if onPause stopped them. Each reads current_trip again from
     * preferences.
     */
    @Override
    public void onResume() {

        super.onResume();

        if (Variables.GONE_ACTIVATE_LOCATION) {
            Variables.GONE_ACTIVATE_LOCATION = false;
        }

        if (mTaxiThread == null && mIsTaxiThreadPaused) {
            mIsTaxiThreadPaused = false;
            mTaxiThread = new TaxiThread(BaseActivity.mPreferences
                    .getString("current_trip", ""));
            mTaxiThread.start();
        }

        if (mCheckTripStateThread == null && mIsCheckTripStateThreadPaused) {
            mIsCheckTripStateThreadPaused = false;
            mCheckTripStateThread = new CheckTripStateThread(BaseActivity.mPreferences
                    .getString("current_trip", ""));
            mCheckTripStateThread.start();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // The keyboard helper is disabled here and re-enabled only when the view is created again.
        keyboardUtil.disable();
        // Stopped threads are replaced by null, so onResume and runTaxiThread can start new ones.
        if (mTaxiThread != null) {
            mIsTaxiThreadPaused = true;
            mTaxiThread.stopRunning();
            mTaxiThread = null;
        }

        if (mCheckTripStateThread != null) {
            mIsCheckTripStateThreadPaused = true;
            mCheckTripStateThread.stopRunning();
            mCheckTripStateThread = null;
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // Registers this instance for getInstance and the static helpers. Attaching a second
        // instance replaces the first.
        mFragment = this;

        // Without a Geocoder the address lookups cannot work, so the user is warned once per
        // attach.
        if (!Geocoder.isPresent()) {
            Toast.makeText(Variables.BASE_ACTIVITY, R.string.no_geocoder_available, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        if (mGoogleClientLoc != null) {
            mGoogleClientLoc.disconnect();
        }
        super.onDestroy();
    }

    /**
     * onMapReady also calls this, so the location flow starts by itself once the map is ready.
     */
    @OnClick(R.id.fab)
    void fabClick() {

        if (!Utils.hasLocationPermission(Variables.BASE_ACTIVITY)) {
            mFabClicked = true;
            return;
        }
        checkGPS(Variables.BASE_ACTIVITY);
    }

    /**
     * Uses the last known location. A null location, for example on a device that has never fixed
     * a position, does nothing. Otherwise the camera flies there at zoom 17 and sets the flags for
     * an address lookup of that position and a radar request after the camera settles.
     */
    private void animateCamera() {
        fusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
            if (location == null) {
                return;
            }
            Utils.logw("CommandFragment", "animateCamera");
            Variables.LOCATION = location;
            LatLng latLng = new LatLng(Variables.LOCATION.getLatitude(), Variables.LOCATION.getLongitude());
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(17)
                    .build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            mMyLocationRequested = true;
            mAddressRequested = true;
            mRequestRadar = true;
            // The lookup starts only when the activity's Google client is connected. Otherwise
            // mAddressRequested stays set for onMapReady.
            if (BaseActivity.mGoogleApiClient.isConnected()) {
                startIntentService();
            }
        });
    }

    /**
     * When GPS is already on, the camera moves to the user at once. Otherwise a high-accuracy
     * settings check runs (30 s interval, 5 s fastest), and on success the camera moves. When a
     * resolution is needed, the system dialog opens and its answer goes to the activity under
     * REQUEST_CHECK_SETTINGS. Other failure codes are only logged.
     */
    protected void checkGPS(final Activity activity) {

        Utils.logw("CommandFragment", "checkGPS");
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            if (mGoogleClientLoc != null) {
                mGoogleClientLoc.disconnect();
            }

            mGoogleClientLoc = new GoogleApiClient.Builder(activity)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleClientLoc.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

            // Without setAlwaysShow(true), the settings dialog can offer a "never" choice and
            // later stop appearing.
            builder.setAlwaysShow(true); //forcer l'affichage de la boite de dialogue

            Task<LocationSettingsResponse> result =
                    LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build());

            result.addOnCompleteListener(activity, task -> {
                try {

                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    Utils.logw("CommandFragment", "checkGPS : SUCCESS : " + response.toString());
                    animateCamera();
                } catch (ApiException ex) {

                    switch (ex.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            Utils.loge("CommandFragment", "checkGPS : RESOLUTION_REQUIRED");
                            if (ex instanceof ResolvableApiException) {

                                try {
                                    ResolvableApiException resolvable = (ResolvableApiException) ex;
                                    resolvable.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                                    Utils.loge("CommandFragment", "checkGPS : show dialog force GPS");
                                } catch (IntentSender.SendIntentException e) {

                                    Utils.loge("CommandFragment", "checkGPS : SendIntentException");
                                } catch (ClassCastException e) {

                                    Utils.loge("CommandFragment", "checkGPS : ClassCastException");
                                }
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Utils.loge("CommandFragment", "checkGPS : SETTINGS_CHANGE_UNAVAILABLE");
                            break;
                    }
                }
            });
        } else {
            animateCamera();
        }
    }

    /**
     * With an empty field, closing a start search returns to phase 0, and closing an end search
     * removes the destination marker. Either way the panel closes and the Places session ends.
     */
    @OnClick(R.id.addres_back_button)
    protected void addressBackButton() {

        if (mAddressEditText.getText().length() == 0) {
            if (IS_SEARCHING_FROM) {
                setPanelPhase(PANEL_PHASE_ACTIONS);
            } else {
                if (mEndMarker != null) {
                    mEndMarker.remove();
                    mEndMarker = null;
                }
            }
        }
        setSearchAddress(false, true);
    }

    @OnClick(R.id.addres_clear_button)
    protected void clearAddress() {
        mAddressEditText.setText("");
    }

    /**
     * Only opens the dialog. Its choice comes back through changeResaDate, which checks it against
     * the allowed hours.
     */
    @OnClick(R.id.timeManaging)
    protected void dateClick() {

        DateSelectDialog dateSelectDialog = DateSelectDialog.Companion.newInstance();
        dateSelectDialog.show(Variables.BASE_ACTIVITY.getSupportFragmentManager(), "DateSelectDialog");
    }

    private void setAddressView(View view) {

        mAddressEditText = view.findViewById(R.id.edit_text_address);
        // Enter hides the keyboard and searches only when text is present. Returning true consumes
        // the key, so no newline reaches the field.
        mAddressEditText.setOnKeyListener((v, keyCode, event) -> {

            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                InputMethodManager imm = (InputMethodManager) Variables.BASE_ACTIVITY.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mAddressEditText.getWindowToken(), 0);
                if (mAddressEditText.getText().length() > 0) {
                    searchViewPager.searchText(mAddressText);
                }
                return true;
            }
            return false;
        });

        mAddressEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mAddressText = s.toString();
                // count is how many characters this edit inserted, not the field's length. Typing
                // one letter gives 1 and never searches here, while pasting 4 or 6 characters
                // searches and pasting 5 does not.
                if (count > 3) {
                    if (count % 2 == 0 && searchViewPager != null) {
                        searchViewPager.searchText(mAddressText);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * nOpen true slides the search and the results card in, creates the pager on first use and
     * forces the keyboard once the card is in place. false slides both out and restores the search
     * bar.
     */
    public void setSearchAddress(final boolean nOpen, boolean end) {
        IS_SEARCHING_ADDRESS = nOpen;
        if (nOpen) {
            if (searchViewPager == null) {
                searchViewPager = new SearchViewPager(this, getView());
                Utils.loge("CommandFragment", "searchText setSearchAddress");
                searchViewPager.searchText(mAddressText);
            }
            Animation addressSlide = AnimationUtils.loadAnimation(Variables.BASE_ACTIVITY, R.anim.item_slide_top_to_bottom);
            mAddress.setVisibility(View.VISIBLE);
            mAddress.startAnimation(addressSlide);
            Animation cardSlide = AnimationUtils.loadAnimation(Variables.BASE_ACTIVITY, R.anim.item_slide_bottom_to_top_100);
            cardSlide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    InputMethodManager imm = (InputMethodManager) Variables.BASE_ACTIVITY.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mCardView.setVisibility(View.VISIBLE);
            mCardView.startAnimation(cardSlide);
            mAddress.requestFocus();
        } else {
            if (end) {
                Utils.loge("CommandFragment", "Fin de la session, sessionToken mis à null");
                // Ending the Places session clears the token, so the next autocomplete starts a
                // new session. setSearchBarFromPlaceId clears it too once a place has been
                // fetched.
                Utils.setSessionToken(null);
            }
            InputMethodManager imm = (InputMethodManager) Variables.BASE_ACTIVITY.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mAddressEditText.getWindowToken(), 0);
            // Each view is set GONE only when its slide-out animation ends, so it stays on screen
            // while the animation plays.
            Animation addressSlide = AnimationUtils.loadAnimation(Variables.BASE_ACTIVITY, R.anim.item_slide_top_to_out);
            addressSlide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mAddress.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mAddress.startAnimation(addressSlide);
            Animation cardSlide = AnimationUtils.loadAnimation(Variables.BASE_ACTIVITY, R.anim.item_slide_top_to_bottom_100);
            cardSlide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mCardView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mCardView.startAnimation(cardSlide);
            mSearchbar.setVisible();
        }

    }

    /**
     * Asking for the current phase again does nothing, so a caller that wants to rebuild the same
     * phase must set the field first, as launch does with -1. The drawer is locked in every phase
     * and unlocked again only in phase 0 when logged in.
     */
    public void setPanelPhase(int phase) {

        if (phase == PANEL_CURRENT_PHASE) {
            Utils.loge("CommandFragment", "le nouveau panel phase :" + phase + " = ancien panel phase : " + PANEL_CURRENT_PHASE);
            return;
        }
        PANEL_CURRENT_PHASE = phase;

        BaseActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        switch (phase) {
            case PANEL_PHASE_ACTIONS:

                // The map calls are skipped before onMapReady. This is the only phase branch that
                // checks mMap.
                if (mMap != null) {
                    requestRadar(false);
                    setMyLocation(true);
                    mMap.getUiSettings().setScrollGesturesEnabled(true);
                    mMap.getUiSettings().setZoomGesturesEnabled(true);
                }
                mHaveToRequestRadar = true;
                mIsAnUpdate = false;
                if (Variables.IS_LOGGED_IN) {
                    BaseActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
                mIsMapTouchEnabled = true;
                // With a trip searching (3) or found (4), the main button reads "show order" and
                // reopens that trip instead of starting a new one.
                if (mOrderingState == 3 || mOrderingState == 4) {
                    mTextOrderButton.setText(R.string.show_order);
                    mTextOrderButtonDesc.setVisibility(View.GONE);
                } else {
                    mTextOrderButton.setText(R.string.order);
                    mTextOrderButtonDesc.setVisibility(View.VISIBLE);
                }

                showToolbarTitle();
                taxiBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheetCommand.setVisibility(View.VISIBLE);
                bottomSheetTaxi.setVisibility(View.GONE);
                mCancelTrip.setVisibility(View.GONE);
                mEndTrip.setVisibility(View.GONE);
                showEta = false;
                showPrice = false;
                makeViewVisible(mActionsView);
                hideOrderLayout(false);
                goneView(mCommandeView);
                goneView(mInfosView);
                goneView(mHeadView);
                goneView(mBottomSheetProgressBar);
                // Callbacks are removed, so slides in phase 0 don't swap the bars or reveal the
                // taxi sheet.
                taxiBehavior.setBottomSheetCallback(null);
                commandBehavior.setBottomSheetCallback(null);
                animateDrawerIconToBackIcon(false);
                setCrosshairVisible(true);
                setFabVisible(mFab, true);
                setCommandPeekHeight();
                // The destination marker is removed and the end field cleared. The start marker is
                // removed by setCrosshairVisible(true), since the crosshair marks the start in
                // this phase.
                if (mEndMarker != null) {
                    mEndMarker.remove();
                    mEndMarker = null;
                }
                if (mToolbar.isVisible()) {
                    mToolbar.setHidden();
                }
                // Stopping both threads here means that leaving a trip's phases also ends polling
                // for it.
                stopTaxiThread();
                stopCheckTripStateThread();
                mSearchbar.resetEndPlace();
                break;
            case PANEL_PHASE_COMMANDE:
            case PANEL_PHASE_RESA:
                // The destination is shown as required when dst_obl is set or card payment is
                // chosen, matching what tripPreCheck demands.
                if (!BaseActivity.mPreferences.getBoolean("dst_obl", false) && !mIsPaymentCC) {
                    mSearchbar.setArriveeHint(getString(R.string.dest_address));
                } else {
                    mSearchbar.setArriveeHint(getString(R.string.dest_address_req));
                }
                // This is an ETA request with a 1000 m radius, not the throttled plain radar.
                // Clearing the markers and mHaveToRequestRadar keeps taxis off the map while
                // ordering.
                requestRadar(true);
                clearRadarMarkers();
                mScrollViewOptions.scrollTo(0, 0);
                mDestinationView.setVisibility(View.VISIBLE);
                mHaveToRequestRadar = false;
                // Unlike phase 0, this branch uses mMap without a check and so expects onMapReady
                // to have run.
                mMap.getUiSettings().setScrollGesturesEnabled(true);
                mMap.getUiSettings().setZoomGesturesEnabled(true);
                setFabVisible(mFab, false);
                setCrosshairVisible(false);
                taxiBehavior.setBottomSheetCallback(null);
                commandBehavior.setBottomSheetCallback(commandCallback);
                showEta = false;
                showPrice = false;
                taxiBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                goneView(mActionsView);
                makeViewVisible(mCommandeView);
                makeViewVisible(mInfosView);
                if (phase == PANEL_PHASE_COMMANDE) {
                    // changement de model
                    goneView(mHeadResaView);
                    // An immediate order has no booking time. resquestTrip and
                    // calculateFaresFromJsonResponse read 0 as "now".
                    mDateTime = 0;
                    // on verifie qu'on doit recuperer les POI
                    if (BaseActivity.mPreferences.getBoolean("poi_list", false)) {
                        new SearchPoi(this, mSearchbar.getStartPlace());
                    }
                    showOrderLayout(true, R.string.button_action1);
                    setCommandPeekHeight();
                } else {
                    // A new booking starts at the current time in the device's time zone and opens
                    // the date dialog. For an update (mIsAnUpdate) both are skipped, so the
                    // booking's stored date is kept.
                    if (!mIsAnUpdate) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd MMMM", Locale.FRANCE);
                        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.FRANCE);
                        Calendar cal = Calendar.getInstance();
                        String dateRes = dateFormat.format(cal.getTime());
                        String timeRes = timeFormat.format(cal.getTime());
                        // Only the first letter is upper-cased, so the French weekday starts with
                        // a capital, followed by " à " and HH:mm.
                        dateRes = dateRes.substring(0, 1).toUpperCase() + dateRes.substring(1) + " à " + timeRes;
                        mDate.setText(dateRes);
                        mDateTime = cal.getTimeInMillis();

                        DateSelectDialog fragment = DateSelectDialog.Companion.newInstance();
                        fragment.show(Variables.BASE_ACTIVITY.getSupportFragmentManager(), "DateSelectDialog");
                    }
                    makeViewVisible(mHeadResaView);
                    goneView(mHeadView);

                    showOrderLayout(true, R.string.button_action2);
                    setCommandPeekHeight();
                }
                break;
            // Phase 1 leads here when the order button is pressed. Without a current trip, phase 3
            // runs tripPreCheck. With one, the taxi sheet is shown for it, and phase 4 also
            // reloads the stored trip details.
            case PANEL_PHASE_SEARCHING_TAXI:
            case PANEL_PHASE_FOUND_TAXI:
                hideOrderLayout(false);
                setFabVisible(mFab, false);
                String currentTrip = BaseActivity.mPreferences.getString("current_trip", "");
                showEta = false;
                showPrice = false;
                if (!"".equals(currentTrip))
                    setSearchingTaxiUI();

                if (phase == PANEL_PHASE_SEARCHING_TAXI)
                    setSearchingTaxi();
                else {
                    setFoundTaxi();
                    loadInfosFromDatabase(currentTrip);
                }
                setTaxiPeekHeight();
                break;
        }
    }

    /**
     * Collapses the sheet to the new height, so the height change shows straight away. For
     * example, phase 1 with both price and ETA gives 397 dp converted to pixels.
     */
    private void setCommandPeekHeight() {
        int newPeekHeight = Utils.convertDpToPx(getHeightFollowingState());
        Utils.loge("CommandFragment", "setCommandPeekHeight, nouvelle hauteur = " + newPeekHeight);
        commandBehavior.setPeekHeight(newPeekHeight);
        commandBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void setTaxiPeekHeight() {
        int newPeekHeight = Utils.convertDpToPx(getHeightFollowingState());
        Utils.loge("CommandFragment", "setTaxiPeekHeight, nouvelle hauteur = " + newPeekHeight);
        taxiBehavior.setPeekHeight(newPeekHeight);
        taxiBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    // hauteur du panneau en dp selon la phase courante
    private int getHeightFollowingState() {

        Utils.loge("CommandFragment", "setCommandPeekHeight, PANEL_CURRENT_PHASE = " + PANEL_CURRENT_PHASE);
        int height;

        // For example, phase 1 with price and ETA gives 207 + 95 + 95 = 397 dp, and with neither
        // 112 + 95 = 207 dp. Phase 2 always adds one more 95 dp row for the date header, so
        // without price but with ETA it gives 302 + 95 = 397 dp.
        switch (PANEL_CURRENT_PHASE) {
            case PANEL_PHASE_ACTIONS:
                height = 168;
                break;
            case PANEL_PHASE_COMMANDE:
                if (showPrice) {
                    height = 207 + 95;
                } else {
                    height = 112 + 95;
                }
                if (showEta) {
                    height += 95;
                }
                break;
            case PANEL_PHASE_RESA:
                if (showPrice) {
                    height = 302 + 95;
                } else {
                    height = 207 + 95;
                }
                if (showEta) {
                    height += 95;
                }
                break;
            case PANEL_PHASE_SEARCHING_TAXI:
            case PANEL_PHASE_FOUND_TAXI:
                height = 280 + 95;
                break;
            default:
                height = 168;
                break;
        }

        return height;
    }

    //Map bottom padding for the current panel phase
    private int getBottomMapPaddingFollowingState() {
        // Phases 1 and 2 add 95 dp when the ETA shows. For example, phase 1 with price and ETA
        // gives 215 + 95 = 310 dp, which setMapPadding turns into 314 dp.
        int padding;
        switch (PANEL_CURRENT_PHASE) {
            case PANEL_PHASE_ACTIONS:
                return 88;
            case PANEL_PHASE_COMMANDE:
                padding = showPrice ? 215 : 120;
                break;
            case PANEL_PHASE_RESA:
                padding = showPrice ? 310 : 215;
                break;
            case PANEL_PHASE_SEARCHING_TAXI:
            case PANEL_PHASE_FOUND_TAXI:
                return 288;
            default:
                return 84;
        }
        if (showEta)
            padding += 95;
        return padding;
    }

    //SET UI WHEN A COURSE IS RUNNING
    private void setSearchingTaxiUI() {
        // Switches the screen from ordering to following a trip: radar markers go, the location
        // dot and map gestures turn off, the crosshair hides, and the command sheet is replaced by
        // the taxi sheet.
        clearRadarMarkers();

        mHaveToRequestRadar = false;
        mTaxiFound = false;
        setMyLocation(false);

        mIsMapTouchEnabled = false;
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        mMap.getUiSettings().setZoomGesturesEnabled(false);

        // Hide center markers
        mCrosshair.setVisibility(View.GONE);
        mCrosshairShadow.setAlpha(0.0f);

        bottomSheetCommand.setVisibility(View.GONE);
        bottomSheetTaxi.setVisibility(View.VISIBLE);

        mCancelTrip.setVisibility(View.VISIBLE);
        mEndTrip.setVisibility(View.GONE);

        mSearchbar.setHidden();
        mToolbar.setVisible();
        mToolbar.setTitle(getString(R.string.toolbar_action3));
        // The back arrow first collapses an expanded taxi sheet, and otherwise returns to phase 0.
        // The trip itself, current_trip and mOrderingState stay as they are, so the main button
        // then reads "show order" and can reopen it.
        mToolbar.setBackOnClickListener(view -> {
            // Collapse taxi panel or back action
            if (taxiBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                taxiBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            else
                resetToDefaultPhase();
        });

        // Detach command panel callback
        commandBehavior.setBottomSheetCallback(null);
        // Initialize taxi panel
        taxiBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // The taxi callback is attached only after the sheet is set collapsed, so this setup does
        // not trigger a reveal or margin animation.
        taxiBehavior.setBottomSheetCallback(taxiCallback);

        mFromTextSearch.setText(mSearchbar.getDepartText());

        mCancelTrip.setVisibility(View.VISIBLE);

        if (!mSearchbar.isArriveeEmpty()) {
            mToTextSearch.setText(mSearchbar.getArriveeText());
            mToTextSearch.setVisibility(View.VISIBLE);
        } else
            mToTextSearch.setVisibility(View.GONE);

        mLibelle.setText(getString(R.string.getting_a_taxi));
        mLibelle.setVisibility(View.VISIBLE);

        newCameraCenter();
        // The trip-state thread starts only in phase 3. In phase 4, setFoundTaxi starts the taxi
        // thread instead.
        runCheckTripStateThread();
    }

    //Check if it is possible to start a thread
    public static void runTaxiThread() {
        // run thread only in phases 3 and 4
        if (PANEL_CURRENT_PHASE == PANEL_PHASE_SEARCHING_TAXI || PANEL_CURRENT_PHASE == PANEL_PHASE_FOUND_TAXI)
            if (mTaxiThread == null) {
                // Started only in phases 3 and 4 and only if none is running. The thread gets the
                // trip id read from current_trip at start.
                mTaxiThread = new TaxiThread(BaseActivity.mPreferences.getString("current_trip", ""));
                mTaxiThread.start();
            }
    }

    //Check if it is possible to start a thread
    private static void runCheckTripStateThread() {
        // run thread only in phase 3
        if (PANEL_CURRENT_PHASE == PANEL_PHASE_SEARCHING_TAXI)
            if (mCheckTripStateThread == null) {
                // Started only in phase 3, for the trip id read from current_trip.
                mCheckTripStateThread = new CheckTripStateThread(BaseActivity.mPreferences.getString("current_trip", ""));
                mCheckTripStateThread.start();
            }
    }

    //Stop the thread if running
    private static void stopTaxiThread() {
        // stopRunning is left to the thread. Setting the field to null lets a new thread start at
        // once.
        if (mTaxiThread != null) {
            mTaxiThread.stopRunning();
            mTaxiThread = null;
        }
    }

    //Stop the thread if running
    private static void stopCheckTripStateThread() {
        if (mCheckTripStateThread != null) {
            mCheckTripStateThread.stopRunning();
            mCheckTripStateThread = null;
        }
    }

    //Check if a taxi is going
    private void setSearchingTaxi() {
        // An id in current_trip means the order was already sent, for example when reopening a
        // running trip. Only the searching UI and the stored details are needed then. Without one,
        // this is a new order and it goes through tripPreCheck.
        String id_reservation_string = BaseActivity.mPreferences.getString("current_trip", "");
        if (!"".equals(id_reservation_string)) {

            preSearchUi();

            loadInfosFromDatabase(id_reservation_string);

        } else
            tripPreCheck();
    }

    //Load the searching ui
    public void preSearchUi() {
        // Stored so a restart can reopen this trip with the "show order" button.
        mOrderingState = 3;
        BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply();

        //Headband
        mBackgroundGreen.setVisibility(View.INVISIBLE);
        mBackgroundProgress.setVisibility(View.VISIBLE);
        showToolbarTitle();

        hideOrderLayout(true);
    }

    private void loadInfosFromDatabase(String id_reservation_string) {
        // Expects a row stored for this id, since its fields are read without a null check. The
        // markers placed from it cannot be dragged.
        CurrentTripModel currentTripItem = mDatabase.getCurrentTrip(id_reservation_string);

        mPaymentRecap.setText(currentTripItem.getPayment());
        mPassengersRecap.setText(currentTripItem.getPassengers());
        mLuggagesRecap.setText(currentTripItem.getLuggages());
        mFromTextSearch.setText(currentTripItem.getFromStr());

        setStartMarker(new LatLng(currentTripItem.getFromPos_lat(), currentTripItem.getFromPos_lng()), false);

        //MODIFICATION DE L'ADRESSE D'ARRIVEE
        if (currentTripItem.getToStr() != null) {
            mToTextSearch.setText(currentTripItem.getToStr());
            mToTextSearch.setVisibility(View.VISIBLE);
            setEndMarker(new LatLng(currentTripItem.getToPos_lat(), currentTripItem.getToPos_lng()), false);
        } else
            mToTextSearch.setVisibility(View.GONE);

        newCameraCenter();
    }

    //SELECT CALENDAR RESERVATION
    void changeResaDate(Long timestamp) {
        // The date and time are formatted in the company's time zone, and the time is checked
        // against the allowed booking hours. An accepted time becomes mDateTime and the label, and
        // POIs are refreshed. A refused one opens the error dialog, whose button abandons the
        // whole order. Exceptions are only logged, leaving the date as it was.
        try { //Exemple format : Mardi 25 Février à 15:00

            SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM", Locale.FRANCE);
            sdf.setTimeZone(Utils.getNetCabTimeZone());
            SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm", Locale.FRANCE);
            sdfHour.setTimeZone(Utils.getNetCabTimeZone());

            String formattedDate = sdf.format(timestamp);
            String dateText = formattedDate.substring(0, 1).toUpperCase(Locale.FRANCE) + formattedDate.substring(1) + " à " + sdfHour.format(timestamp);
            String hourWithColumn = Utils.getFormattedTime(timestamp);

            if (isAllowedTime(hourWithColumn)) {

                mDateTime = timestamp;

                mDate.setText(dateText);
                if (BaseActivity.mPreferences.getBoolean("poi_list", false))
                    new SearchPoi(this, mSearchbar.getStartPlace());

            } else
                showErrorDialog(getString(R.string.error_resa_hour, hourWithColumn));

        } catch (Exception e) {
            Utils.loge("CommandFragment", "Impossible de modifier la date de la réservation : " + e.getMessage());
        }
    }

    private boolean isAllowedTime(String time) {
        boolean isValid = false;
        try {
            String start_time = BaseActivity.mPreferences.getString("resa_hour_start", "00:00");
            String end_time = BaseActivity.mPreferences.getString("resa_hour_end", "00:00");

            // Both bounds default to "00:00" until the server sends them, so no booking time is
            // accepted before then. A bound set to midnight also refuses every time.
            if (start_time.equals("00:00") || end_time.equals("00:00"))
                return false;

            isValid = Utils.isTimeBetweenTwoTime(start_time, end_time, time);

        } catch (ParseException e) {
            Utils.loge("CommandFragment", "Impossible de modifier la date de la réservation");
        }
        return isValid;
    }

    /**
     * The dialog cannot be cancelled. Its only button abandons the order: it clears current_trip,
     * resets mOrderingState to 0, returns to phase 0 and cancels the notification.
     */
    private void showErrorDialog(String text) {
        LayoutInflater inf = (LayoutInflater) Variables.BASE_ACTIVITY.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View viewDialog = inf.inflate(R.layout.dialog_error, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setView(viewDialog);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        dialog.setCancelable(false);

        TextView message = viewDialog.findViewById(R.id.message);
        message.setText(text);

        viewDialog.findViewById(R.id.button_back).setOnClickListener(v -> {
            BaseActivity.mPreferences.edit().putString("current_trip", "").apply();
            mOrderingState = 0;
            BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply();
            resetToDefaultPhase();
            mNotification.cancelNotification();
            dialog.dismiss();
        });
    }

    private void requestTripsCheck() {
        // Param
        HashMap<String, Object> hashMap = new HashMap<>();
        HashMap<String, Object> hashMapParam = new HashMap<>();
        hashMap.put("parameters", new JSONObject(hashMapParam));

        Variables.LAST_DATA = hashMap;
        Variables.LAST_TAG = "read_bookings";
        Variables.LAST_ADDRESS = "/booking/read_bookings.php";
        // The answer goes to checkTripsInterface, not to onResponse.
        Variables.LAST_INTERFACE = checkTripsInterface;

        VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
    }

    /**
     * Finds a non-ended booking close in time to the one being placed. For a pickup time T and a
     * range of 20 minutes (the default), trips within T - 1,200,000 ms and T + 1,200,000 ms match.
     * When several match, the last one in the list is returned.
     */
    private TripModel tripMatching(ArrayList<TripModel> listTrip) {
        long pickTime = mDateTime;
        // An immediate order, where mDateTime is 0, is compared with the current time.
        if (pickTime == 0) pickTime = Utils.getCurrentTimestamp();

        // The range is kept as a string preference. A value that isn't a whole number throws
        // NumberFormatException here.
        long minutesRange = Long.parseLong(BaseActivity.mPreferences.getString("minutes_range_for_duplicate", "20"));
        Utils.logw("CommandFragment", "minuteRange = " + minutesRange);

        long beforeTime = pickTime - TimeUnit.MINUTES.toMillis(minutesRange);
        long afterTime = pickTime + TimeUnit.MINUTES.toMillis(minutesRange);

        TripModel returnTrip = null;
        for (TripModel eachTrip : listTrip) {
            Long dateTrip = eachTrip.getTimestamp();
            if (dateTrip != null) {
                String dateTripString = Utils.getFormattedDate(dateTrip);
                if (Utils.isTimestampBetweenTwoTimestamp(beforeTime, afterTime, dateTrip)) {
                    Utils.logw("CommandFragment", "Une course à été trouvée le " + dateTripString + " !!");
                    returnTrip = eachTrip;
                }
            }
        }
        return returnTrip;
    }

    /**
     * Whether the end place is passed depends on the destination text, not on mEndMarker.
     */
    public void checkTripAddress() {
        if (mSearchbar.isArriveeEmpty()) {
            new TripPreCheck(this, mSearchbar.getStartPlace());
        } else {
            new TripPreCheck(this, mSearchbar.getStartPlace(), mSearchbar.getEndPlace());
        }
    }

    //Check information before ordering a taxi
    private void tripPreCheck() {

        //CHECK
        if (!((BaseActivity.mPreferences.getBoolean("dst_obl", false) || mIsPaymentCC) && mSearchbar.isArriveeEmpty())) {

            // Card orders need a real billing account and a displayed price of at least cb_min.
            // mAddressSelected must already be set by recalculateAddresses or the account menu.
            if (mIsPaymentCC) {
                if (mAddressSelected.getId().equals("-1")) {
                    Toast.makeText(Variables.BASE_ACTIVITY, getString(R.string.no_facturation_address), Toast.LENGTH_LONG).show();
                    errorHappend();
                    return;
                }

                String priceString = mPrice.getText().toString();
                String cbMinAmount = BaseActivity.mPreferences.getString("cb_min", "24");

                // An "unavailable" or empty price refuses a card order, because the minimum amount
                // cannot be checked.
                if (getString(R.string.unavailable).equals(priceString) || priceString.length() <= 0) {
                    Toast.makeText(Variables.BASE_ACTIVITY, String.format(getString(R.string.payment_min_error), cbMinAmount), Toast.LENGTH_LONG).show();
                    errorHappend();
                    return;
                } else
                    priceString = priceString.substring(0, priceString.length() - 1);
                // The last character (€) of the displayed price is dropped and its decimal comma
                // read as a point, e.g. "30,50€" gives 30.5, compared with cb_min (default 24).
                try {
                    if (Double.parseDouble(priceString.replace(',', '.')) < Integer.parseInt(cbMinAmount)) {
                        Toast.makeText(Variables.BASE_ACTIVITY, String.format(getString(R.string.payment_min_error), cbMinAmount), Toast.LENGTH_LONG).show();
                        errorHappend();
                        return;
                    }
                } catch (NumberFormatException ignored) {
                    Toast.makeText(Variables.BASE_ACTIVITY, getString(R.string.error_try_later), Toast.LENGTH_LONG).show();
                    errorHappend();
                    return;
                }
            }

            // With pax_obl set, the "none" count that onCreateView puts in refuses the order until
            // a number is picked.
            if (BaseActivity.mPreferences.getBoolean("pax_obl", false) && mTextPassengers.getText().toString().equals(getString(R.string.none))) {
                Toast.makeText(Variables.BASE_ACTIVITY, getString(R.string.pass_error), Toast.LENGTH_LONG).show();
                errorHappend();
                return;
            }

            // The service hours are compared in the company's time zone, using the booking time
            // or, for an immediate order, the current time.
            DateFormat format = new SimpleDateFormat("HH:mm", Locale.FRANCE);
            format.setTimeZone(Utils.getNetCabTimeZone());

            String heureservicedebut = BaseActivity.mPreferences.getString("heureservicedebut", "00:00");
            String heureservicefin = BaseActivity.mPreferences.getString("heureservicefin", "00:00");

            Calendar timeReservation = Calendar.getInstance(Utils.getNetCabTimeZone());

            if (mDateTime != 0)
                timeReservation.setTimeInMillis(mDateTime);

            // For 9 h 5 the text built is "9:5", which the parser reads as 09:05, because parsing
            // does not enforce digit counts.
            int heureCal = timeReservation.get(Calendar.HOUR_OF_DAY);
            int minuteCal = timeReservation.get(Calendar.MINUTE);

            Date dateMin = null;
            Date dateMax = null;
            Date dateCal = null;

            try {
                dateMax = format.parse(heureservicefin);
                dateMin = format.parse(heureservicedebut);
                dateCal = format.parse(heureCal + ":" + minuteCal);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The check is skipped when either bound is "00:00". For example, with 06:00 to 22:00,
            // 05:30 is before both bounds and 23:00 is after the end, so both are refused, while
            // 12:00 passes.
            if (!("00:00".equals(heureservicefin) || "00:00".equals(heureservicedebut))) {
                if (dateCal == null || dateMin == null || dateMax == null) {
                    Toast.makeText(Variables.BASE_ACTIVITY, "Erreur lors de la conversion des dates de réservation autorisées", Toast.LENGTH_LONG).show();
                    // These two exits only set the phase field back to 1. They leave the views,
                    // current_trip and the ordering state as they are, unlike the exits that call
                    // errorHappend.
                    PANEL_CURRENT_PHASE = PANEL_PHASE_COMMANDE;
                    return;
                }

                // Outside service hours
                if ((dateCal.before(dateMin) && dateCal.before(dateMax)) || dateCal.after(dateMax)) {
                    Toast.makeText(Variables.BASE_ACTIVITY, "Réservation impossible de " + heureservicefin + " à " + heureservicedebut, Toast.LENGTH_LONG).show();
                    PANEL_CURRENT_PHASE = PANEL_PHASE_COMMANDE;
                    return;
                }
            }
            // Without a start marker no pickup position exists, so the order is abandoned.
            if (mStartMarker == null) {
                errorHappend();
                Toast.makeText(Variables.BASE_ACTIVITY, getString(R.string.error_try_later), Toast.LENGTH_LONG).show();
                return;
            }

            // Without a destination the start needs a city. With a destination, the destination's
            // city is checked instead.
            if (mSearchbar.isArriveeEmpty() && mSearchbar.getStartPlace().getCity() == null) {
                errorHappend();
                Toast.makeText(Variables.BASE_ACTIVITY, getString(R.string.no_city_start), Toast.LENGTH_LONG).show();
                return;

            } else if (mSearchbar.getEndPlace() != null && mSearchbar.getEndPlace().getCity() == null) {
                errorHappend();
                Toast.makeText(Variables.BASE_ACTIVITY, getString(R.string.no_city_end), Toast.LENGTH_LONG).show();
                return;
            }

            // The progress bar stays until a phase change hides it.
            makeViewVisible(mBottomSheetProgressBar);

            // A new order first goes through the duplicate check. An update goes straight to
            // checkTripAddress.
            if (!mIsAnUpdate) {
                requestTripsCheck();
            } else {
                checkTripAddress();
            }

        } else {
            Toast.makeText(Variables.BASE_ACTIVITY, getString(R.string.dest_empty_error), Toast.LENGTH_LONG).show();
            errorHappend();
        }
    }

    /**
     * Abandons any order in progress: current_trip is cleared, the ordering state goes back to 0,
     * the notification is cancelled and the UI returns to phase 0.
     */
    public void errorHappend() {
        BaseActivity.mPreferences.edit().putString("current_trip", "").apply();
        mOrderingState = 0;
        BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply();
        mNotification.cancelNotification();
        resetToDefaultPhase();
    }

    //TAXI INTERFACES
    //--------------------------------------------------------------------------------------------------
    //Send taxi request to the api
    public void resquestTrip(HashMap<String, Object> pickup, HashMap<String, Object> destination) {

        // The local record is built from what is on screen. It is stored before the request is
        // sent, and the create_booking answer later updates or deletes it.
        CurrentTripModel currentTripModel = new CurrentTripModel();

        currentTripModel.setPayment(getString(mIsPaymentCC ? R.string.credit_card : R.string.payment_onboard));
        currentTripModel.setPrice(mPrice.getText().toString());
        currentTripModel.setPassengers(mTextPassengers.getText().toString());
        currentTripModel.setLuggages(mTextLuggages.getText().toString());
        currentTripModel.setFromStr(mSearchbar.getDepartText());
        currentTripModel.setComment(mCommentaire.getText().toString());

        // With no start marker nothing is stored or sent.
        if (mStartMarker == null)
            return;

        currentTripModel.setFromPos_lat(mStartMarker.getPosition().latitude);
        currentTripModel.setFromPos_lng(mStartMarker.getPosition().longitude);

        // A non-empty destination text expects mEndMarker to be placed, since its position is read
        // without a check.
        if (!mSearchbar.isArriveeEmpty()) {
            currentTripModel.setToStr(mSearchbar.getArriveeText());
            currentTripModel.setToPos_lat(mEndMarker.getPosition().latitude);
            currentTripModel.setToPos_lng(mEndMarker.getPosition().longitude);
        }

        // Volley request
        HashMap<String, Object> hashMap = new HashMap<>();
        HashMap<String, Object> hashMapParam = new HashMap<>();

        hashMapParam.put("app_type", 0);

        // A booking sends its time in seconds: mDateTime / 1000 drops the remainder, so for
        // example 90,500 ms becomes 90 s. Its local row uses id -1, and an immediate order uses 0.
        if (mDateTime != 0) {
            hashMapParam.put("date_time", mDateTime / 1000);
            hashMapParam.put("type", 1);

            //Make calendar event
            mCalendarModel = new CalendarModel(mDateTime, mSearchbar.getDepartText(), mSearchbar.getArriveeText());

            currentTripModel.setId(-1);
        } else {
            // An immediate order switches to the searching UI before the server answers.
            preSearchUi();

            hashMapParam.put("type", 0);
            mPaymentRecap.setText(currentTripModel.getPayment());
            mPassengersRecap.setText(currentTripModel.getPassengers());
            mLuggagesRecap.setText(currentTripModel.getLuggages());
            mFromTextSearch.setText(currentTripModel.getFromStr());

            currentTripModel.setId(0);
        }

        hashMapParam.put("name", BaseActivity.mPreferences.getString("name", ""));
        hashMapParam.put("phone", BaseActivity.mPreferences.getString("phone", ""));

        if (mIsPaymentCC) {
            hashMapParam.put("id_alias", mCCSelected.getId());
            hashMapParam.put("id_client", Integer.parseInt(mAddressSelected.getId()));
        }

        hashMapParam.put("pickup", pickup);

        // Checked constraints contribute their masks to the request and their names to the
        // summary. For names A and B the summary builds "A, B, " and the last two characters are
        // cut, giving "A, B".
        StringBuilder chaineContraintes = new StringBuilder();

        List<String> listContraintes = new ArrayList<>();
        for (ConstraintModel c : Variables.CONTRAINT_MAP)
            if (c.isChecked()) {
                listContraintes.add(c.getMask());
                chaineContraintes.append(c.getName()).append(", ");
            }
        if ("".equals(chaineContraintes.toString()))
            currentTripModel.setConstraints(getString(R.string.no_constraints));
        else
            currentTripModel.setConstraints(chaineContraintes.substring(0, chaineContraintes.length() - 2));

        mDatabase.addCurrentTrip(currentTripModel);

        hashMapParam.put("constraints", Utils.getHexConstraint(listContraintes, 16));
        hashMapParam.put("passengers", mTextPassengers.getText().toString());

        // Only the three menu words map to counts. Any other text sends no luggages key.
        if (mTextLuggages.getText().toString().equals(getString(R.string.none)))
            hashMapParam.put("luggages", "0");
        else if (mTextLuggages.getText().toString().equals(getString(R.string.some)))
            hashMapParam.put("luggages", "2");
        else if (mTextLuggages.getText().toString().equals(getString(R.string.alot)))
            hashMapParam.put("luggages", "4");

        hashMapParam.put("comments", mCommentaire.getText().toString());

        if (!mSearchbar.isArriveeEmpty())
            hashMapParam.put("destination", destination);

        // The update flag is used up here, so the next order is a new booking.
        if (mIsAnUpdate) {
            mIsAnUpdate = false;
            hashMapParam.put("id_reservation", mUpdateId);

            Variables.LAST_TAG = "update_booking";
            Variables.LAST_ADDRESS = "/booking/update_booking.php";
        } else {
            Variables.LAST_TAG = "create_booking";
            Variables.LAST_ADDRESS = "/booking/create_booking.php";
        }

        hashMap.put("parameters", new JSONObject(hashMapParam));
        Utils.logd("CommandFragment", "RequestTrip : paramètres = " + new JSONObject(hashMapParam).toString());

        Variables.LAST_DATA = hashMap;
        Variables.LAST_INTERFACE = this;

        // A card order waits for the recap dialog, which sends the Variables.LAST_* fields as they
        // are when the user confirms. They must still hold this booking at that moment.
        if (mIsPaymentCC)
            showRecapDialog(currentTripModel);
        else
            VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
    }

    /**
     * Shows the order for confirmation. The terms text appears only when cgv_info was received.
     * Confirming sends the prepared request, and cancelling abandons the order just as
     * showErrorDialog does.
     */
    private void showRecapDialog(CurrentTripModel model) {
        LayoutInflater inflater = (LayoutInflater) Variables.BASE_ACTIVITY.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_recap, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);


        ((TextView)layout.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.from)).setText(model.getFromStr());
        ((TextView)layout.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.to)).setText(model.getToStr());
        String payment = model.getPayment();
        ((TextView)layout.findViewById(R.id.payment)).setText(payment);

        ((TextView)layout.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.price)).setText(model.getPrice());
        TextView cgv_info = layout.findViewById(R.id.cgv_info);
        cgv_info.setVisibility(View.VISIBLE);

        String cgv = BaseActivity.mPreferences.getString("cgv_info", null);
        if (cgv != null)
        {
            cgv_info.setVisibility(View.VISIBLE);
            cgv_info.setText(cgv);
        }
        else
        {
            cgv_info.setVisibility(View.GONE);
        }

        ((TextView)layout.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.passengers)).setText(model.getPassengers());
        ((TextView)layout.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.luggages)).setText(model.getLuggages());
        ((TextView)layout.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.constraints)).setText(model.getConstraints());
        ((TextView)layout.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.comment)).setText(model.getComment());

        View validActionButton = layout.findViewById(R.id.button_action);
        View cancelActionButton = layout.findViewById(R.id.cancel_action);


        validActionButton.setOnClickListener(view ->
        {
            VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
            dialog.dismiss();
        });

        cancelActionButton.setOnClickListener(v -> {
            BaseActivity.mPreferences.edit().putString("current_trip", "").apply();
            mOrderingState = 0;
            BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply();
            resetToDefaultPhase();
            mNotification.cancelNotification();
            dialog.dismiss();
        });
    }

    /**
     * Moves the trip to the found state (4): the progress band gives way to the green band,
     * trip-state polling stops and taxi tracking starts, but the tracking thread starts only in
     * phases 3 and 4.
     */
    private void setFoundTaxi() {
        mTaxiFound = true;
        mOrderingState = 4;
        BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply();
        mBackgroundGreen.setVisibility(View.VISIBLE);
        hideOrderLayout(false);
        taxiBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // Stoppe le thread refresh position utilisateurs
        stopCheckTripStateThread();
        // Thread suivi taxi
        runTaxiThread();
    }

    /**
     * Runs on the UI thread, so it may be called from any thread. State -1 changes nothing in the
     * first switch. States 5 and 6 switch to the found UI the first time, with a ripple. State 9
     * hides the ETA and shows the end button. The cancel and end buttons show only in phases 3 and
     * 4.
     */
    public void taxiFound(TaxiModel taxiModel) {
        runOnUI(() -> {
            // Affichage du cardview des informations du taxi
            switch (taxiModel.getState()) {
                case -1:
                    break;
                case 5:
                case 6:
                    if (!mTaxiFound) {
                        setFoundTaxi();
                        rippleEffect();
                    }
                    setTaxiInformations(taxiModel);
                    if (PANEL_CURRENT_PHASE == PANEL_PHASE_SEARCHING_TAXI || PANEL_CURRENT_PHASE == PANEL_PHASE_FOUND_TAXI) {
                        mCancelTrip.setVisibility(View.VISIBLE);
                        mEndTrip.setVisibility(View.GONE);
                    } else {
                        mCancelTrip.setVisibility(View.GONE);
                        mEndTrip.setVisibility(View.GONE);
                    }
                    break;
                case 7:
                case 8:
                    setTaxiInformations(taxiModel);
                    if (PANEL_CURRENT_PHASE == PANEL_PHASE_SEARCHING_TAXI || PANEL_CURRENT_PHASE == PANEL_PHASE_FOUND_TAXI) {
                        mCancelTrip.setVisibility(View.VISIBLE);
                        mEndTrip.setVisibility(View.GONE);
                    } else {
                        mCancelTrip.setVisibility(View.GONE);
                        mEndTrip.setVisibility(View.GONE);
                    }
                    break;
                case 9:
                    setTaxiInformations(taxiModel);
                    mEtaFound.setVisibility(View.GONE);
                    mEtaMinFound.setVisibility(View.GONE);
                    if (PANEL_CURRENT_PHASE == PANEL_PHASE_SEARCHING_TAXI || PANEL_CURRENT_PHASE == PANEL_PHASE_FOUND_TAXI) {
                        mCancelTrip.setVisibility(View.GONE);
                        mEndTrip.setVisibility(View.VISIBLE);
                    } else {
                        mCancelTrip.setVisibility(View.GONE);
                        mEndTrip.setVisibility(View.GONE);
                    }
                    break;
            }

            if (taxiModel.getDescription() != null) {
                mLibelleFound.setText(taxiModel.getDescription());
            }
            // The toolbar takes the label's text even when no description came, so the last
            // description is kept.
            mToolbar.setTitle(mLibelleFound.getText().toString());

            // The taxi number shows only when one is given and hide_taxi_number is not set.
            if (taxiModel.getTaxi() != null && !taxiModel.getTaxi().equals("") && !BaseActivity.mPreferences.getBoolean("hide_taxi_number", false)) {
                mNumTaxiLayout.setVisibility(View.VISIBLE);
                mNumTaxiValue.setText(taxiModel.getTaxi());
            } else
                mNumTaxiLayout.setVisibility(View.GONE);

            // For states 5 to 7 the ETA is shown. "0" and "1" take the singular unit and any other
            // value the plural, while an empty ETA shows "...". State 8 shows "!" with no unit.
            switch (taxiModel.getState()) {
                case 5:
                case 6:
                case 7: // xx mins
                    mEtaFound.setText(taxiModel.getEta());
                    mEtaFound.setVisibility(View.VISIBLE);
                    mEtaMinFound.setVisibility(View.VISIBLE);

                    if (taxiModel.getEta() != null && !"".equals(taxiModel.getEta())) {
                        if (taxiModel.getEta().equals("1") || taxiModel.getEta().equals("0"))
                            mEtaMinFound.setText(getString(R.string.min));
                        else
                            mEtaMinFound.setText(getString(R.string.mins));
                    } else {
                        mEtaFound.setText("...");
                        mEtaMinFound.setText(getString(R.string.mins));
                    }

                    break;
                case 8: // !
                    mEtaFound.setText("!");
                    mEtaFound.setVisibility(View.VISIBLE);
                    mEtaMinFound.setVisibility(View.GONE);
                    break;
            }
        });
    }

    /**
     * Brand and colour are both required, and the model is optional. For example, brand X, model Y
     * and colour Z give "X Y Z", and without a model "X Z". Otherwise the unknown-taxi text is
     * shown.
     */
    private void setTaxiInformations(TaxiModel taxiModel) {
        if (taxiModel.getBrand() != null && taxiModel.getColor() != null) {
            String info = taxiModel.getBrand();
            if (taxiModel.getModel() != null) info += " " + taxiModel.getModel();
            info += " " + taxiModel.getColor();
            mInfosFound.setVisibility(View.VISIBLE);
            mInfosFound.setText(info);
        } else {
            mInfosFound.setText(R.string.taxi_infos_unkown);
        }
    }

    @OnClick(R.id.bottomsheet_taxi_end)
    void onTaxiEndClicked() {
        // The trip row is deleted using the id in current_trip, before that preference is cleared.
        mDatabase.deleteCurrentTrip(BaseActivity.mPreferences.getString("current_trip", null));
        BaseActivity.mPreferences.edit().putString("current_trip", "").apply();
        mOrderingState = 0;
        BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply();
        mNotification.cancelNotification();
        resetToDefaultPhase();
    }

    /**
     * Used to order again: the panel is rebuilt in the immediate or booking phase with the
     * matching toolbar title.
     */
    public void orderAgainUI(boolean mIsLater) {
        if (mIsLater) {
            setPanelPhase(PANEL_PHASE_RESA);
            mToolbar.setTitle(getString(R.string.toolbar_action2));
        } else {
            setPanelPhase(PANEL_PHASE_COMMANDE);
            mToolbar.setTitle(getString(R.string.toolbar_action1));
        }
    }

    public void orderUpdateUI() {
        // Set before the phase change, so phase 2 keeps the booking's date instead of presetting
        // now and opening the date dialog.
        mIsAnUpdate = true;
        setPanelPhase(PANEL_PHASE_RESA);
        mToolbar.setTitle(getString(R.string.toolbar_action2));
    }

    /**
     * Fills the order panel from an existing trip: start and end places and markers (which cannot
     * be dragged), the price request when there is a destination, passengers, luggages,
     * constraints and the comment. For an update it also takes the booking id and its date.
     */
    public void setDataFromTripModel(TripModel mCurrentTrip) {
        animateDrawerIconToBackIcon(true);
        PlaceModel fromPlace = new PlaceModel();
        fromPlace.setStreet(mCurrentTrip.getFrom());
        fromPlace.setCity(mCurrentTrip.getFromCity());
        fromPlace.setNumber(mCurrentTrip.getFromNumber());
        fromPlace.setLatitude(mCurrentTrip.getFromPos().latitude);
        fromPlace.setLongitude(mCurrentTrip.getFromPos().longitude);
        mSearchbar.setStartPlace(fromPlace);
        PlaceModel toPlace = new PlaceModel();
        if (mCurrentTrip.getToPos() != null) {
            toPlace.setStreet(mCurrentTrip.getTo());
            toPlace.setCity(mCurrentTrip.getToCity());
            toPlace.setNumber(mCurrentTrip.getToNumber());
            toPlace.setLatitude(mCurrentTrip.getToPos().latitude);
            toPlace.setLongitude(mCurrentTrip.getToPos().longitude);
            mSearchbar.setEndPlace(toPlace);
        }

        if (mIsAnUpdate) {
            mUpdateId = mCurrentTrip.getId();
            mDate.setText(mCurrentTrip.getDate());
            mDateTime = mCurrentTrip.getTimestamp();
        }

        setStartMarker(new LatLng(mCurrentTrip.getFromPos().latitude, mCurrentTrip.getFromPos().longitude), false);
        if (mCurrentTrip.getToPos() != null) {
            setEndMarker(new LatLng(mCurrentTrip.getToPos().latitude, mCurrentTrip.getToPos().longitude), false);
            showPrice();
        } else {
            hidePrice();
        }

        mTextPassengers.setText(mCurrentTrip.getPassengers());
        // For "0", "2" and "4" (the counts a booking is sent with) the switch below overwrites this
        // text with a word, so only other counts keep the raw number. A null luggage value throws here.
        mTextLuggages.setText(mCurrentTrip.getLuggages().equals("0") ? getString(R.string.none) : mCurrentTrip.getLuggages());

        // Maps the 0, 2 and 4 counts back to the words the luggage menu offers.
        switch (mCurrentTrip.getLuggages()) {
            case "0":
                mTextLuggages.setText(getString(R.string.none));
                break;
            case "2":
                mTextLuggages.setText(getString(R.string.some));
                break;
            case "4":
                mTextLuggages.setText(getString(R.string.alot));
                break;
        }

        // On set les info dans le panel
        for (int j = 0; j < Variables.CONTRAINT_MAP.size(); j++) {

            ConstraintModel constraint = Variables.CONTRAINT_MAP.get(j);

            Long mask = Long.parseLong(constraint.getMask(), 16);
            // The trip's constraints are read as hex. For example, with a constraint mask "4" and
            // trip constraints "6", 4 & 6 = 4, so it is checked, while a mask "1" gives 0 and is
            // unchecked. An empty or non-hex value throws NumberFormatException.
            Long myDatas = Long.parseLong(mCurrentTrip.getContraints(), 16);
            Long result = mask & myDatas;

            // La contrainte est cochée si son masque est présent dans la course
            if (result != 0) {
                constraint.setChecked(true);
            } else {
                constraint.setChecked(false);
            }
        }

        // The adapter is dropped and rebuilt, so the grid shows the new checked flags.
        mRecyclerConstraints.setAdapter(null);
        mRecyclerConstraints.setLayoutManager(null);
        addConstraints();

        String comment = mCurrentTrip.getComment();

        // A comment holding one of the fare estimate texts is not copied, so that text isn't sent
        // back as the rider's comment.
        if (comment != null && !comment.contains("Estimation tarif jour :") && //NON-NLS
                !comment.contains("Estimation tarif nuit :")) { //NON-NLS
            mCommentaire.setText(mCurrentTrip.getComment());
        }
        newCameraCenter();
    }

    private void rippleEffect() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // get the center for the clipping circle
            int cx = mBackgroundGreen.getHeight() / 2;
            // createCircularReveal takes the centre's x and then y, so this reveal grows from the
            // left edge at half the band's height.
            int cy = 0;

            // The larger side is used as the final radius, so the circle covers the whole band
            // from that point.
            int finalRadius = Math.max(mBackgroundGreen.getWidth(), mBackgroundGreen.getHeight());

            Animator anim = ViewAnimationUtils.createCircularReveal(mBackgroundGreen, cy, cx, 0, finalRadius);
            mBackgroundGreen.setVisibility(View.VISIBLE);
            anim.start();
            // The progress band is removed only when the reveal ends, so it stays visible beneath
            // the growing circle.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mBackgroundProgress.setVisibility(View.GONE);
                }
            });
        } else {
            mBackgroundGreen.setVisibility(View.VISIBLE);
            mBackgroundProgress.setVisibility(View.GONE);
        }
    }

    private void bottomSheetActions(View view) {
        // Wires the two action buttons and the cancel button.
        View commanderMaintenant = view.findViewById(R.id.button_commander_now);
        View commanderLaterButton = view.findViewById(R.id.button_commander_resa);

        // Contrôle du bouton commander maintenant
        commanderMaintenant.setOnClickListener(v -> {

            // With a trip already searching or found, the button reopens it. A new immediate order
            // needs a start address first.
            if (mOrderingState == 3) {
                setPanelPhase(PANEL_PHASE_SEARCHING_TAXI);
                animateDrawerIconToBackIcon(true);
            } else if (mOrderingState == 4) {
                setPanelPhase(PANEL_PHASE_FOUND_TAXI);
                animateDrawerIconToBackIcon(true);
            } else {

                if (!mSearchbar.isDepartEmpty()) {
                    BaseActivity.mTracker.send(new HitBuilders.EventBuilder().setCategory("Main").setAction("Order Now").build());
                    setPanelPhase(PANEL_PHASE_COMMANDE);
                    animateDrawerIconToBackIcon(true);
                    mToolbar.setTitle(getString(R.string.toolbar_action1));

                    // Set le back du toolbar
                    mToolbar.setBackOnClickListener(view1 -> {
                        // This back action only collapses an expanded sheet. Leaving the phase is
                        // done elsewhere.
                        if (commandBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            commandBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    });
                }

            }
        });

        // Contrôle du bouton commander plus tard
        commanderLaterButton.setOnClickListener(v -> {
            // The drawer icon turns into a back arrow even when no start address is set and the
            // phase stays at 0.
            animateDrawerIconToBackIcon(true);
            if (!mSearchbar.isDepartEmpty()) {
                BaseActivity.mTracker.send(new HitBuilders.EventBuilder().setCategory("Main").setAction("Order Later").build());
                setPanelPhase(PANEL_PHASE_RESA);
                mToolbar.setTitle(getString(R.string.toolbar_action2));

                // Set le back du toolbar
                mToolbar.setBackOnClickListener(view1 -> {
                    if (commandBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        commandBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                });
            }
        });

        mCancelTrip.setOnClickListener(v -> {
            LayoutInflater inflater = (LayoutInflater) Variables.BASE_ACTIVITY.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_cancel_trip, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(Variables.BASE_ACTIVITY);
            builder.setView(layout);
            AlertDialog alert = builder.create();
            alert.show();

            View cancelButton = layout.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.button_cancel);
            cancelButton.setOnClickListener(view1 -> {
                alert.dismiss();
            });

            final Button validButton = layout.findViewById(R.id.button_action);
            validButton.setOnClickListener(view1 -> {
                // With a current trip, the server is asked to cancel it, using the reference
                // "mob/<id>/1". Without one, the local state is reset directly. Inside the lambda,
                // "this" refers to the fragment, so the answer reaches onResponse under
                // cancel_booking.
                String id = BaseActivity.mPreferences.getString("current_trip", "");
                if (!id.equals("")) {

                    BaseActivity.mTracker.send(new HitBuilders.EventBuilder().setCategory("Main").setAction("Cancel Order").build());

                    HashMap<String, Object> map = new HashMap<>();
                    HashMap<String, String> pairs = new HashMap<>();
                    pairs.put("reference", "mob/" + id + "/1");
                    JSONObject obj = new JSONObject(pairs);
                    map.put("parameters", obj);

                    Variables.LAST_TAG = "cancel_booking";
                    Variables.LAST_DATA = map;
                    Variables.LAST_ADDRESS = "/booking/cancel_booking.php";
                    Variables.LAST_INTERFACE = this;

                    VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
                } else {
                    // With no trip id, the stored row is deleted with a null id.
                    mDatabase.deleteCurrentTrip(null);
                    mOrderingState = 0;
                    BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply();
                    mNotification.cancelNotification();
                    resetToDefaultPhase();
                }
                alert.dismiss();
            });
        });

    }

    /**
     * Feeds slide offsets from 0 to 1, or back, to the drawer toggle over 500 ms, as if the drawer
     * were sliding. Home-as-up is turned on only when moving to the back icon.
     */
    private void animateDrawerIconToBackIcon(boolean toBack) {
        ValueAnimator anim;
        if (toBack) {
            anim = ValueAnimator.ofFloat(0, 1);

            ActionBar actionBar = Variables.BASE_ACTIVITY.getSupportActionBar();
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);

        } else {
            anim = ValueAnimator.ofFloat(1, 0);
        }
        anim.addUpdateListener(valueAnimator -> {
            float slideOffset = (Float) valueAnimator.getAnimatedValue();
            BaseActivity.drawerToggle.onDrawerSlide(BaseActivity.mDrawerLayout, slideOffset);
        });
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        anim.start();
    }

    public void setSearchBarFromPlaceModel(PlaceModel m, boolean isFrom) {
        if (isFrom) {
            // The address text is resolved later by listenerFrom, while the map updates at once.
            Utils.getAddressFromPlace(mFragment.getContext(), m, listenerFrom);

            // In phase 0 the crosshair marks the start, so the camera moves instead of a marker.
            // In other phases a draggable start marker is placed, and the price is refreshed when
            // there is a destination.
            if (PANEL_CURRENT_PHASE == PANEL_PHASE_ACTIONS) {
                CameraPosition cp = new CameraPosition.Builder().target(m.getLatLng()).zoom(16).build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
            } else {
                setStartMarker(m.getLatLng(), true);
                if (mEndMarker != null) showPrice();
            }

            // The ETA request reads the camera target when it runs, so it uses wherever the camera
            // is 2 seconds later.
            new Handler().postDelayed(() -> requestRadar(true), 2000);
        } else {
            Utils.getAddressFromPlace(mFragment.getContext(), m, listenerTo);
            setEndMarker(m.getLatLng(), true);
            showPrice();
        }
        newCameraCenter();
    }

    // Mets à jour le marqueur de départ
    private void setStartMarker(LatLng latLng, boolean movable){
        // MIS A JOUR DE LA CARTE
        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        // Draggable markers can be moved by the user, and onMarkerDragEnd then looks up the new
        // address.
        markerOptions.draggable(movable); // Définit le caractère mouvable du marqueur
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_green));
        if(mStartMarker != null) { mStartMarker.remove(); mStartMarker = null; } // Suppression de l'ancien marqueur
        // The drag listener tells the two markers apart by their titles, so these titles must stay
        // different.
        markerOptions.title("Départ"); // Modification du titre du marqueur
        mStartMarker = mMap.addMarker(markerOptions); // Ajout du nouveau marqueur sur la carte
    }

    // Mets à jour le marqueur de destination
    private void setEndMarker(LatLng latLng, boolean movable){
        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        markerOptions.draggable(movable); // Définit le caractère mouvable du marqueur
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_red));
        if(mEndMarker != null) { mEndMarker.remove(); mEndMarker = null; } // Suppression de l'ancien marqueur
        markerOptions.title("Arrivée");
        mEndMarker = mMap.addMarker(markerOptions);
    }

    public void setSearchBarFromPlaceId(String placeId, boolean isDepart){
        // Only these fields are fetched, and the session token links the fetch to the autocomplete
        // session before it.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME,Place.Field.TYPES,Place.Field.LAT_LNG, Place.Field.ADDRESS);

        // Récupération des informations du lieu Google à partir de son PlaceId
        Utils.loge("CommandFragment","placeId = "+placeId);
        FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).setSessionToken(Utils.getSessionToken()).build();
        placesClient.fetchPlace(request).addOnSuccessListener((response) -> {
            try {
                Place place = response.getPlace();
                Utils.logd("CommandFragment", "Place found: " + place.getName());
                LatLng latLng = place.getLatLng();
                PlaceModel placeDrawer = new PlaceModel();
                // A place without types or without a position is ignored. The return still runs
                // the finally block, so the session token is cleared.
                if(place.getTypes() != null) {
                    for (int i = 0; i < place.getTypes().size(); i++) {
                        // Only a point of interest keeps the place's name and the POI flag, so a
                        // plain address has no name.
                        if (place.getTypes().get(i) == Place.Type.POINT_OF_INTEREST) {
                            placeDrawer.setName(place.getName());
                            placeDrawer.setPOI(true);
                        }
                    }
                } else { return; }
                if(latLng != null) {
                    placeDrawer.setLatitude(latLng.latitude);
                    placeDrawer.setLongitude(latLng.longitude);
                } else { return; }
                // Zoom sur le point de départ sélectionné
                if(isDepart) {
                    // Récupération de l'adresse :
                    Utils.getAddressFromPlace(mFragment.getContext(), placeDrawer, listenerFrom);

                    if(PANEL_CURRENT_PHASE == PANEL_PHASE_ACTIONS) {
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(latLng).zoom(16).build();
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    } else {
                        setStartMarker(latLng, true);
                        if(mEndMarker != null){
                            showPrice();
                        }
                    }
                    // As in setSearchBarFromPlaceModel, the ETA request runs 2 seconds after the
                    // camera begins to move.
                    new android.os.Handler().postDelayed(() -> requestRadar(true), 2000);
                } else {
                    Utils.getAddressFromPlace(mFragment.getContext(), placeDrawer, listenerTo);
                    setEndMarker(latLng, true);
                    showPrice();
                }
                newCameraCenter();
            } catch (RuntimeException runtimeException){
                Utils.loge("CommandFragment","Une erreur est survenue lors de la récupération de l'adresse : "+runtimeException.getMessage());
            } finally {
                Utils.setSessionToken(null); Utils.loge("CommandFragment","Fin de la session, sessionToken mis à null");
            }
        }).addOnFailureListener((e) -> {
            // Only an ApiException shows a message and ends the session. Other failures leave the
            // token in place.
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                int statusCode = apiException.getStatusCode();
                Utils.loge("CommandFragment","Place not found: " + e.getMessage() + " - Status code = "+statusCode);
                try {
                    if(getActivity() != null){
                        View rootView = getActivity().findViewById(android.R.id.content);
                        SnackBar snackBar = new SnackBar(rootView);
                        snackBar.show(getString(R.string.error_req), Snackbar.LENGTH_LONG);
                    }
                } catch (Exception e1) {
                    // If the snackbar cannot be shown, a toast shows the same error instead.
                    Toast.makeText(this.getContext(), getString(R.string.error_req), Toast.LENGTH_LONG).show();
                }
                Utils.loge("CommandFragment","Fin de la session, sessionToken mis à null");
                Utils.setSessionToken(null);
            }
        });
    }

    /**
     * When the place has no street, its name is sent as the address, which suits points of
     * interest. A successful answer is stored in the local places table by onResponse.
     */
    public void addFavoriteWith(PlaceModel placeModel){
        if(placeModel == null) {return;}
        String address = placeModel.getStreet();
        if(address.equals("")){
            address = placeModel.getName();
        }
        HashMap<String, Object> data = new HashMap<>();
        HashMap<String, Object> parametersMap = new HashMap<>();
        parametersMap.put("name", placeModel.getGivenName());
        parametersMap.put("city", placeModel.getCity());
        parametersMap.put("address", address);
        parametersMap.put("street_number", placeModel.getNumber());
        parametersMap.put("place_id", placeModel.getPlaceId());
        parametersMap.put("latitude", placeModel.getLatitude());
        parametersMap.put("longitude", placeModel.getLongitude());
        JSONObject parameters = new JSONObject(parametersMap);
        data.put("parameters", parameters);

        Variables.LAST_TAG = "create_favorite";
        Variables.LAST_DATA = data;
        Variables.LAST_ADDRESS = "/status/create_favorite.php";
        Variables.LAST_INTERFACE = this;
        VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
    }

    private void showPrice() {
        // When estimated_price is 0 the price block shows "unavailable" and no request is sent. A
        // missing value counts as 1.
        if(BaseActivity.mPreferences.getInt("estimated_price",1) == 0){
            gonePriceView();
            return;
        }

        // Calcul du prix de la course
        if(PANEL_CURRENT_PHASE == PANEL_PHASE_RESA || PANEL_CURRENT_PHASE == PANEL_PHASE_COMMANDE){
            // The estimate is asked for only in phases 1 and 2, and both markers must exist
            // because their positions are read without a check.
            showLoadingPriceView();

            HashMap<String, Object> data = new HashMap<>();
            HashMap<String, Object> parametersMap = new HashMap<>();

            HashMap<String, Object> departMap = new HashMap<>();
            departMap.put("latitude", mStartMarker.getPosition().latitude);
            departMap.put("longitude", mStartMarker.getPosition().longitude);
            parametersMap.put("pickup", departMap);

            HashMap<String, Object> arriveMap = new HashMap<>();
            arriveMap.put("latitude",mEndMarker.getPosition().latitude);
            arriveMap.put("longitude", mEndMarker.getPosition().longitude);
            parametersMap.put("destination", arriveMap);

            // Passengers are sent as the text shown, which can be the "none" word when pax_obl is
            // set.
            parametersMap.put("passengers", mTextPassengers.getText().toString());

            JSONObject parameters = new JSONObject(parametersMap);
            data.put("parameters", parameters);
            Variables.LAST_TAG = "estimated_fares";
            Variables.LAST_DATA = data;
            Variables.LAST_ADDRESS = "/status/estimated_fares.php";
            Variables.LAST_INTERFACE = this;
            VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
        }
    }

    /**
     * Resizes the sheet only when the price block was showing.
     */
    public void hidePrice(){
        showPrice = false;
        if(mPriceLayout.getVisibility() == View.VISIBLE) {
            goneView(mPriceLayout);
            setCommandPeekHeight();
        }
    }

    /**
     * The title fades out upward, jumps below its place, then fades back in. The searching or
     * found label slides up and is hidden.
     */
    private void hideToolbarTitle(){
        mToolbar.getTitle().animate().setStartDelay(150).alpha(0f).y(Utils.convertDpToPx(-16)).setDuration(300).setInterpolator(BaseActivity.interpolatorOut)
                .withEndAction(() -> {
                    mToolbar.getTitle().animate().y(Utils.convertDpToPx(16)).setDuration(0).setStartDelay(0)
                            .withEndAction(() -> {
                                mToolbar.getTitle().animate().alpha(1f).y(0).setDuration(300).setInterpolator(BaseActivity.interpolatorIn).start();
                            }).start();
                }).start();
        if(mTaxiFound){
            mLibelleFound.setVisibility(View.GONE);
            mLibelleFound.animate().y(Utils.convertDpToPx(-16)).
                    setDuration(300).setInterpolator(BaseActivity.interpolatorOut).start();
        } else {
            mLibelle.setVisibility(View.GONE);
            mLibelle.animate().y(Utils.convertDpToPx(-16)).
                    setDuration(300).setInterpolator(BaseActivity.interpolatorOut).start();
        }
    }

    private void showToolbarTitle(){
        mToolbar.getTitle().setAlpha(0f);
        mToolbar.getTitle().setY(Utils.convertDpToPx(16));
        // The title text is reset to the searching title before its fade-in, and the label that
        // matches mTaxiFound slides back in afterwards.
        mToolbar.setTitle(getString(R.string.toolbar_action3));
        mToolbar.getTitle().animate().y(Utils.convertDpToPx(-16)).setDuration(0).setStartDelay(0)
                .withEndAction(() -> {
                    mToolbar.getTitle().animate().setStartDelay(150).alpha(1f).y(0f).setDuration(300).setInterpolator(BaseActivity.interpolatorOut).start();
                    if(mTaxiFound){
                        mLibelleFound.setVisibility(View.VISIBLE);
                        mLibelleFound.animate().y(Utils.convertDpToPx(0)).
                                setDuration(300).setInterpolator(BaseActivity.interpolatorIn).start();
                    } else{
                        mLibelle.setVisibility(View.VISIBLE);
                        mLibelle.animate().y(Utils.convertDpToPx(16)).
                                setDuration(300).setInterpolator(BaseActivity.interpolatorIn).start();
                    }
                }).start();
    }

    /**
     * Does nothing without a start marker. With a destination or a taxi marker, the camera fits
     * all of them with a 50 dp edge. Otherwise it centres on the start at zoom 16. The top padding
     * follows the bars and the bottom padding follows the sheet.
     */
    private void newCameraCenter(){
        if(mStartMarker == null) {return;}
        CameraUpdate cameraUpdate;
        if(mEndMarker != null || mTaxiMarker != null) { // Si au moins 2 marqueurs sont affichés
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Ajout de la position du départ :
            builder.include(mStartMarker.getPosition());
            // Ajout de la position de la destination si le marqueur est visible :
            if(mEndMarker != null && mOrderingState != 4){
                // Once a taxi is found (state 4), the destination is left out, so the camera
                // frames only the start and the taxi.
                builder.include(mEndMarker.getPosition());
            }
            // Ajout de la position du taxi :
            if(mTaxiMarker != null) {
                builder.include(mTaxiMarker.getPosition());
            }
            // Construction du LatLng
            LatLngBounds latLngBounds = builder.build();
            // With the taxi sheet showing, the padding is fixed at 140 dp top and 238 dp bottom.
            if(bottomSheetTaxi.getVisibility() == View.VISIBLE) {
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, Utils.convertDpToPx(50));
                setMapPadding(0, 140, 0, 238);
            } else {
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, Utils.convertDpToPx(50));
                // Top padding is 140 dp with the destination row showing, 82 dp with the search
                // bar alone and 80 dp with neither.
                if(mSearchbar.isVisible()) {
                    if(mDestinationView.getVisibility() == View.VISIBLE) {
                        setMapPadding(0, 140, 0, getBottomMapPaddingFollowingState());
                    } else {
                        setMapPadding(0, 82, 0, getBottomMapPaddingFollowingState());
                    }
                } else {
                    setMapPadding(0, 80, 0, getBottomMapPaddingFollowingState());
                }
            }
        } else {
            // Sinon on centre sur le marqueur de départ
            if(bottomSheetTaxi.getVisibility() == View.VISIBLE) {
                cameraUpdate = CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder().target(mStartMarker.getPosition()).zoom(16).build());
                setMapPadding(0, 140, 0, 238);
            } else {
                cameraUpdate = CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder().target(mStartMarker.getPosition()).zoom(16).build());
                if(mSearchbar.isVisible()) {
                    if(mDestinationView.getVisibility() == View.VISIBLE) {
                        setMapPadding(0, 140, 0, getBottomMapPaddingFollowingState());
                    } else {
                        setMapPadding(0, 82, 0, getBottomMapPaddingFollowingState());
                    }
                } else {
                    setMapPadding(0, 80, 0, getBottomMapPaddingFollowingState());
                }
            }
        }
        mMap.animateCamera(cameraUpdate);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // From here on mMap is set, and the rest of the class relies on it.
        mMap = googleMap;
        setMyLocation(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // Si l'utilisateur n'est pas connecté
        if(!Variables.IS_LOGGED_IN) {
            // When logged out there are no bars or phases, so a fixed padding is used.
            setMapPadding(0, 24, 0, 196);
        } else {
            if (PANEL_CURRENT_PHASE == PANEL_PHASE_ACTIONS) {
                setMapPadding(0, 88, 0, getBottomMapPaddingFollowingState());
            }
        }

        // Déplacement de la caméra sur la dernière position connue ou sur une position par défaut si aucune n'est connue
        if(Variables.LOCATION == null) {
            // With no live location, the saved coordinates are used, falling back to built-in
            // defaults. When either saved coordinate equals its default, the camera zooms out to
            // 6. Only a saved position different from the defaults gets zoom 17.
            double latitude = BaseActivity.mPreferences.getFloat("latitude", 46.87331008911133F);
            double longitude = BaseActivity.mPreferences.getFloat("longitude", 2.085487127304077F);
            LatLng position = new LatLng(latitude, longitude);
            CameraPosition cameraPosition;
            if (latitude != 46.87331008911133 && longitude != 2.085487127304077) {
                cameraPosition = new CameraPosition.Builder().target(position).zoom(17.0f).build();
            } else {
                cameraPosition = new CameraPosition.Builder().target(position).zoom(6.0f).build();
            }
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            LatLng lastPosition = new LatLng(Variables.LOCATION.getLatitude(), Variables.LOCATION.getLongitude());
            CameraPosition cameraPosition = new CameraPosition.Builder().target(lastPosition).zoom(17.0f).build();
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        // The first radar request after the map appears. Like any plain radar request, it is
        // skipped when one was sent in the last 5 seconds.
        requestRadar(false);

        // Starting to drag a marker clears the matching search field. When the drag ends, that
        // field is filled again by a reverse-geocode of the new position. Markers are matched by
        // title.
        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

            @Override
            public void onMarkerDragStart(Marker marker) {
                if(mStartMarker != null && marker.getTitle().equals(mStartMarker.getTitle())){
                    mSearchbar.resetStartPlace();
                }
                if(mEndMarker != null && marker.getTitle().equals(mEndMarker.getTitle())){
                    mSearchbar.resetEndPlace();
                }
            }

            @Override
            public void onMarkerDrag(Marker marker) { }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                Intent intent = new Intent();
                if(mStartMarker != null && marker.getTitle().equals(mStartMarker.getTitle())){
                    // The flag tells the lookup service which field the result belongs to. It
                    // comes back in the result as RESULT_DATA_KEY_BOOL.
                    intent.putExtra("fr.tessa.netcab.TEXT_EDIT_FROM", true);
                    mSearchbar.setDepartProgressVisible();
                }
                if(mEndMarker != null && marker.getTitle().equals(mEndMarker.getTitle())){
                    intent.putExtra("fr.tessa.netcab.TEXT_EDIT_FROM", false);
                    mSearchbar.setArriveeProgressVisible();
                }
                mAddressRequested = true;
                intent.putExtra("fr.tessa.netcab.RECEIVER", mResultReceiver);
                Location location = new Location("");
                location.setLongitude(marker.getPosition().longitude);
                location.setLatitude(marker.getPosition().latitude);
                intent.putExtra("fr.tessa.netcab.LOCATION_DATA_EXTRA", location);
                FetchAddressIntentService.enqueueWork(AnalyticsApplication.getInstance().getApplicationContext(),intent);
            }
        });

        // Map gestures drive the UI. In phase 0, a touch lifts the crosshair and its release drops
        // it, geocodes the centre and asks the radar. In other phases, a touch collapses the
        // sheet. When logged out, each release still refreshes the radar.
        new MapStateListener(mMap, mapFragment, Variables.BASE_ACTIVITY) {

            @Override
            public void onMapTouched() {
                if(mIsMapTouchEnabled) {
                    if (PANEL_CURRENT_PHASE == PANEL_PHASE_ACTIONS) {
                        mCrosshair.animate().translationY(-30).translationX(-10).setDuration(300).
                                setInterpolator(BaseActivity.interpolatorIn).start();
                        mCrosshairShadow.animate().alpha(.4f).setDuration(200).start();
                    } else {
                        collapseBottomSheet();
                    }
                }
            }

            @Override
            public void onMapReleased() {
                if(mIsMapTouchEnabled) {
                    collapseBottomSheet();
                    if (PANEL_CURRENT_PHASE == PANEL_PHASE_ACTIONS) {
                        mCrosshair.animate().translationY(0).translationX(0).setDuration(100).
                                setInterpolator(BaseActivity.interpolatorOut).start();
                        mCrosshairShadow.animate().alpha(0).setDuration(200).start();
                        // The next address lookup uses the camera target, because
                        // mMyLocationRequested is false unless animateCamera set it.
                        mAddressRequested = true;

                        if (BaseActivity.mGoogleApiClient.isConnected()) {
                            startIntentService();
                        }
                        requestRadar(false);
                    }
                } else {
                    if(!Variables.IS_LOGGED_IN) {
                        requestRadar(false);
                    }
                }
            }
            @Override
            public void onMapSettled(){
                // A settled map brings a hidden sheet back, and it sends the radar request set up
                // by animateCamera.
                collapseBottomSheetIfHidden();
                if(mRequestRadar){
                    requestRadar(false);
                    mRequestRadar = false;
                }
            }
            @Override
            public void onMapUnsettled(){
            }
        };
        // A lookup asked for before the map was ready runs now.
        if (mAddressRequested) {
            startIntentService();
        }
        fabClick();
    }

    /**
     * getETA false is a throttled scan of the visible area that cancels any pending scan first, so
     * only the latest answer draws markers. getETA true asks for an ETA within 1000 m of the
     * camera target and shows the ETA loader.
     */
    private void requestRadar(boolean getETA) {
        if(!getETA) {
            if (!mCanRequestRadar){
                return;
            }
            mCanRequestRadar = false;
            new Handler().postDelayed(mCanRequestMapTimer, 5000);
        }

        HashMap<String, Object> data = new HashMap<>();
        HashMap<String, Object> parameters = new HashMap<>();

        //calcul du rayon des bordure de la carte

        LatLng far = mMap.getProjection().getVisibleRegion().farRight;
        LatLng near = mMap.getProjection().getVisibleRegion().nearLeft;
        // The haversine distance between the visible region's far-right and near-left corners
        // gives the screen diagonal. Half of it is used as the radius, so a 2 km diagonal asks for
        // 1000 m.
        double dLat  = Math.toRadians(near.latitude  - far.latitude);
        double dLong = Math.toRadians(near.longitude - far.longitude);

        double startLat = Math.toRadians(far.latitude);
        double endLat   = Math.toRadians(near.latitude);

        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.pow(Math.sin(dLong / 2),2) * Math.cos(startLat) * Math.cos(endLat);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // 3958.75 miles × 1609 m per mile ≈ 6,369,629 m, the Earth radius the formula uses.
        double averageRadiusOfEarthInMile = 3958.75;
        double meterConversion = 1609;
        float radius = (Double.valueOf(averageRadiusOfEarthInMile * c * meterConversion).floatValue())/2;

        //Fin calcul radius

        parameters.put("nb_cabs", 30);
        // The search is centred on the camera target, which sits at the crosshair once the map
        // padding is applied.
        parameters.put("longitude", mMap.getCameraPosition().target.longitude);
        parameters.put("latitude", mMap.getCameraPosition().target.latitude);

        if(getETA){
            parameters.put("eta_enabled", "1");
            List<String> states = new ArrayList<>();
            states.add("00000010");
            states.add("00000100");
            parameters.put("states", Utils.getHexConstraint(states, 2));
            parameters.put("radius", 1000); // 1000m
        } else {
            parameters.put("radius", (int)radius);
        }

        JSONObject jsonParameters = new JSONObject(parameters);
        data.put("parameters", jsonParameters);

        Variables.LAST_DATA = data;
        Variables.LAST_INTERFACE = this;
        Variables.LAST_ADDRESS = "/status/radar.php";
        if(!getETA) {
            Variables.LAST_TAG = "radar";
            // Cancelling pending radar requests first stops an older, slower answer from drawing
            // taxis after a newer one.
            VolleyHelper.cancelPendingRequests(Variables.LAST_TAG);
            VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
        } else {
            Variables.LAST_TAG = "radarEta";
            // The ETA text is emptied and its container hidden until the radarEta answer arrives.
            mEta.setText("");
            mEtaContainer.setVisibility(View.INVISIBLE);
            mEtaLoader.setVisibility(View.VISIBLE);
            VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
        }
    }

	private void setMapPadding(int left, int top, int right, int bottom) {
		// Converts the given dp values (plus a small margin) into pixels for the device's
		// screen density.
		final int pxLeft = Utils.convertDpToPx(left + 4);
		final int pxTop = Utils.convertDpToPx(top + 4);
		final int pxRight = Utils.convertDpToPx(right + 4);
		final int pxBottom = Utils.convertDpToPx(bottom + 4);
		// For example, (0, 140, 0, 238) becomes 4, 144, 4 and 242 dp, each converted to pixels.
		mMap.setPadding(pxLeft, pxTop, pxRight, pxBottom);
	}

	/**
	 * show true is phase 0: the location dot turns on, the start marker is removed because the
	 * crosshair stands for it, and the destination marker is hidden but kept. show false drops a
	 * fixed start marker at the camera target and shows the destination marker again.
	 */
	private void setCrosshairVisible(boolean show) {
		if (show) {
			if (mMap != null) {
				setMyLocation(true);
			}
			if (mStartMarker != null) {
				mStartMarker.remove();
				mStartMarker = null;
			}
			if (mEndMarker != null) {
				mEndMarker.setAlpha(0F);
			}
			mDestinationView.setVisibility(View.GONE);
			mCrosshair.setVisibility(View.VISIBLE);
			mCrosshair.animate().alpha(1).setDuration(100).start();

		} else {
			setMyLocation(false);
			if (mStartMarker != null) {
				mStartMarker.remove();
				mStartMarker = null;
			}
			if (mEndMarker != null) {
				mEndMarker.setAlpha(1F);
			}
			mCrosshair.animate().alpha(0).setDuration(100).withEndAction(() -> mCrosshair.setVisibility(View.GONE)).start();
			mCrosshairShadow.animate().alpha(0).start();
			// The marker placed here has no title and cannot be dragged, so the drag listener
			// never sees it.
			MarkerOptions markerOptions = new MarkerOptions().position(mMap.getCameraPosition().target);
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_green));
			mStartMarker = mMap.addMarker(markerOptions);
		}

		if (mMap != null) {
			// The top padding is always 88 dp here, and newCameraCenter may change it later.
			this.setMapPadding(0, 88, 0, getBottomMapPaddingFollowingState());
			if (mStartMarker != null) {
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(mStartMarker.getPosition())
						.zoom(17)                   // Sets the zoom
						.build();                   // Creates a CameraPosition from the builder
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}
		}
	}

	//region Android Services Methods

	/**
	 * Launches the address lookup service for the user's own position or for the map center
	 */
	protected void startIntentService() {
		// Every lookup started here fills the start field. TEXT_EDIT_FROM is always true.
		Intent intent = new Intent();
		intent.putExtra("fr.tessa.netcab.RECEIVER", mResultReceiver);
		intent.putExtra("fr.tessa.netcab.TEXT_EDIT_FROM", true);

		mSearchbar.setDepartProgressVisible();

		// Determine if we take our own position or LatLng from map
		Location location = new Location("");
		// mMyLocationRequested is set only together with Variables.LOCATION in animateCamera, so
		// LOCATION is not null on this path.
		if (mMyLocationRequested) {
			location.setLongitude(Variables.LOCATION.getLongitude());
			location.setLatitude(Variables.LOCATION.getLatitude());
		} else {
			location.setLongitude(mMap.getCameraPosition().target.longitude);
			location.setLatitude(mMap.getCameraPosition().target.latitude);
		}

		intent.putExtra("fr.tessa.netcab.LOCATION_DATA_EXTRA", location);
		FetchAddressIntentService.enqueueWork(AnalyticsApplication.getInstance().getApplicationContext(), intent);
	}

	//endregion

	//region Callbacks

	public void closeAddressSearch() {
		// Behaves like addressBackButton, and also shows the search bar and recenters the camera.
		if (mAddressEditText.getText().length() == 0) {
			//When click on searchbar from start
			if (IS_SEARCHING_FROM) {
				setPanelPhase(PANEL_PHASE_ACTIONS);
				//When click on searchbar from end
			} else {
				if (mEndMarker != null) {
					mEndMarker.remove();
					mEndMarker = null;
				}
			}
		}
		setSearchAddress(false, true);
		mSearchbar.setVisible();
		this.newCameraCenter();
	}


	/**
	 * Goes back to the default panel phase
	 */
	public void backToDefaultPhase() {
		setPanelPhase(PANEL_PHASE_ACTIONS);
		animateDrawerIconToBackIcon(false);
	}

	/**
	 * Resets the UI to the default panel phase on the UI thread
	 */
	public void resetToDefaultPhase() {
		// Runs on the UI thread, because server answers and dialogs call it. The taxi marker is
		// removed and the taxi sheet collapsed before the phase change, so phase 0 starts from a
		// clean map.
		runOnUI(() -> {
			if (mTaxiMarker != null) {
				mTaxiMarker.remove();
				mTaxiMarker = null;
			}
			taxiBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			mSearchbar.setVisible();
			mToolbar.setHidden();
			mEndTrip.setVisibility(View.GONE);
			setPanelPhase(PANEL_PHASE_ACTIONS);
			animateDrawerIconToBackIcon(false);
		});
	}

	//region Interfaces Implementation

	/**
	 * Stores the user's location and moves the camera to it in the default panel phase
	 *
	 * @param location is the location to set
	 */
	public void setLocation(Location location) {
		// Ignored until the map is ready. The coordinates are saved as floats, which onMapReady
		// reads when no live location exists.
		if (location == null || mMap == null) {
			return;
		}

		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		SharedPreferences.Editor editor = BaseActivity.mPreferences.edit();
		editor.putFloat("latitude", (float) latLng.latitude);
		editor.putFloat("longitude", (float) latLng.longitude);
		editor.apply();

		// The camera follows the user only in phase 0, keeping the current zoom, so it doesn't
		// move away from an order being filled in.
		if (PANEL_CURRENT_PHASE == PANEL_PHASE_ACTIONS) {
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(latLng)
					.zoom(mMap.getCameraPosition().zoom)
					.build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
	}

	/**
	 * Callback called normally when volley get a server response
	 *
	 * @param response is the response of the server JSON encoded
	 * @param service  is the requested service
	 * @throws JSONException This should never happend if server is normally set
	 */
	@Override
	public void onResponse(JSONObject response, String service) throws JSONException {
		JSONObject resp = response.getJSONObject("result");
		if (resp == null) {
			Utils.loge("COMMAND - RESPONSE", "DATA IS NULL");
			return;
		}
		// A missing result_code throws before any branch runs.
		int resultCode = resp.getInt("result_code");

		String msg;

		switch (service) {
			case "constraints":
				// The constraint list is replaced with every item unchecked, and the grid is
				// rebuilt from it.
				if (resultCode != 0) break;

				JSONArray array = resp.getJSONArray("data");

				Variables.CONTRAINT_MAP = new ArrayList<>();

				for (int i = 0; i < array.length(); i++) {
					JSONObject data = array.getJSONObject(i);
					String mask = data.getString("mask");
					String nameConstraint = data.getString("name");

					ConstraintModel model = new ConstraintModel(nameConstraint, mask, false);
					Variables.CONTRAINT_MAP.add(model);
				}
				addConstraints();

				break;

			case "create_booking":
				// For an immediate order, the id becomes current_trip, the stored row gets its id,
				// a notification is shown and the searching UI starts with its state thread. For a
				// booking, the row is updated, the calendar event added, the time cleared and a
				// confirmation dialog shown. In both cases the order form is reset afterwards.
				if (resultCode == 0) {
					JSONObject data = resp.getJSONObject("data");
					String id = data.getString("id_reservation");
					// booking id
					if (mDateTime == 0) {
						BaseActivity.mPreferences.edit().putString("current_trip", id).apply();
						mDatabase.updateTrip(id);
						mNotification.searchingTaxi(getContext());
						setSearchingTaxiUI();
					} else {
						mDatabase.updateBookingTrip(id);
						Variables.BASE_ACTIVITY.addEnventIntoCalendar(mCalendarModel);
						mDateTime = 0;
						resetToDefaultPhase();
						View view = ((LayoutInflater) Variables.BASE_ACTIVITY.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_booking_created, null);
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setView(view);
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
						alertDialog.setCancelable(false);

						// Ok Button listener
						Button dialogButton = view.findViewById(R.id.button_action);
						dialogButton.setOnClickListener(v -> alertDialog.dismiss());
					}

					// reset booking parameters
					mTextPassengers.setText("1");
					mTextLuggages.setText(getString(R.string.none));
					mCommentaire.setText("");
					for (int y = 0; y < Variables.CONTRAINT_MAP.size(); y++) {
						Variables.CONTRAINT_MAP.get(y).setChecked(false);
					}
					mRecyclerConstraints.setAdapter(null);
					mRecyclerConstraints.setLayoutManager(null);
					addConstraints();
				} else {
					// On failure the stored row is deleted with a null id for an immediate order
					// and with "-1" for a booking, and the panel returns to phase 0 with the
					// server's message or a generic error.
					if (mDateTime == 0) {
						this.mDatabase.deleteCurrentTrip(null);
					} else {
						this.mDatabase.deleteCurrentTrip("-1");
					}

					this.mOrderingState = 0;
					mNotification.cancelNotification();
					BaseActivity.mPreferences.edit().putInt("app_state", this.mOrderingState).apply();
					resetToDefaultPhase();
					msg = Utils.errorMessage(Variables.BASE_ACTIVITY, resultCode);
					if (msg == null) {
						msg = getString(R.string.error_try_later);
					}
					Toast.makeText(Variables.BASE_ACTIVITY, msg, Toast.LENGTH_LONG).show();
				}
				break;
			// Success or not, the booking time is cleared and the panel returns to phase 0.
			case "update_booking":
				if (resultCode == 0) {
					Variables.BASE_ACTIVITY.addEnventIntoCalendar(mCalendarModel);
					mDateTime = 0;
					msg = getString(R.string.booking_updated);
					Toast.makeText(Variables.BASE_ACTIVITY, msg, Toast.LENGTH_LONG).show();
				} else {
					mDateTime = 0;
					msg = getString(R.string.booking_updated_error);
					Toast.makeText(Variables.BASE_ACTIVITY, msg, Toast.LENGTH_LONG).show();
				}
				resetToDefaultPhase();
				break;
			// A failed estimate hides the price block and shows "unavailable", which tripPreCheck
			// treats as refusing card orders.
			case "estimated_fares":
				if (resultCode == 0) {
					JSONObject data = resp.getJSONObject("data");
					msg = calculateFaresFromJsonResponse(data);
					this.showPriceView( msg );
				} else {
					this.gonePriceView();
				}
				break;
			case "create_favorite":
				if (resultCode == 0) {
					JSONObject data = resp.getJSONObject("data");
					PlaceModel model = new PlaceModel();
					model.setId(data.getInt("id_favorite"));
					model.setGivenName(data.getString("name"));
					model.setCity(data.getString("city"));
					model.setStreet(data.getString("address"));
					model.setNumber(data.getString("street_number"));
					model.setPlaceId(data.getString("place_id"));
					// The coordinates come back as strings and are parsed here. A non-numeric
					// value throws NumberFormatException.
					model.setLongitude(Double.parseDouble(data.getString("longitude")));
					model.setLatitude(Double.parseDouble(data.getString("latitude")));
					SqlDatabase.getInstance(Variables.BASE_ACTIVITY).addPlace(model);
				}
				break;
			// Handles read_bookings answers sent with this fragment as callback.
			// requestTripsCheck's go to checkTripsInterface instead. Only the first booking in the
			// list is looked at.
			case "read_bookings":
				if (resultCode == 0) {
					JSONArray data = resp.optJSONArray("data");
					JSONObject d = data.optJSONObject(0);
					if (d != null) {
						JSONObject status = d.optJSONObject("status");
						int state = status.optInt("state");
						// States 5 to 9 update the taxi UI through getInstance, states 10 to 13
						// end the trip locally, and state 10 also opens the end-of-trip dialog.
						if (state == 5 || state == 6 || state == 7 || state == 8 || state == 9) {
							final TaxiModel taxi = new TaxiModel();
							String taxiDescription = status.optString("description");
							taxi.setState(state);
							taxi.setDescription(taxiDescription);
							int taxiId = status.optInt("taxi");

							taxi.setTaxi(Integer.toString(taxiId));
							getInstance().taxiFound(taxi);
						} else if (state == 10 || state == 11 || state == 12 || state == 13) {
							if (state == 10) {
								// Sums up ride
								Variables.BASE_ACTIVITY.showEndTripDialog();
							}
							mDatabase.deleteCurrentTrip(BaseActivity.mPreferences.getString("current_trip", null));
							BaseActivity.mPreferences.edit().putString("current_trip", "").apply();
							mOrderingState = 0;
							BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply();
							mNotification.cancelNotification();
							resetToDefaultPhase();
						}
					}
				}
				break;
			case "cancel_booking":
				if (resultCode == 0) {
					mDatabase.deleteCurrentTrip(BaseActivity.mPreferences.getString("current_trip", null));
					BaseActivity.mPreferences.edit().putString("current_trip", "").apply();
					mOrderingState = 0;
					BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply();
					mNotification.cancelNotification();
					resetToDefaultPhase();
				} else {
					Toast.makeText(Variables.BASE_ACTIVITY, "Erreur lors de l'annulation de la course. Merci de réessayer dans quelques instants.", Toast.LENGTH_LONG).show();

				}
				break;
			// A non-zero latitude places or moves the taxi marker and recenters the camera. Text
			// fields that read "null" become null, so setTaxiInformations and taxiFound treat them
			// as missing.
			case "read_mobile":
				if (resultCode == 0) {
					JSONObject data = resp.getJSONObject("data");
					if (data.optDouble("latitude", 0) != 0) {
						MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(data.getDouble("latitude"), data.getDouble("longitude")));
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.taxi));
						if (mTaxiMarker != null) {
							mTaxiMarker.remove();
							mTaxiMarker = null;
						}
						markerOptions.title("Taxi");
						mTaxiMarker = mMap.addMarker(markerOptions);
						this.newCameraCenter();
					}
					final TaxiModel taxi = new TaxiModel();
					taxi.setBrand(data.optString("make").equals("null") ? null : data.optString("make"));
					taxi.setColor(data.optString("color").equals("null") ? null : data.optString("color"));
					taxi.setModel(data.optString("model").equals("null") ? null : data.optString("model"));
					taxi.setName(data.optString("description").equals("null") ? null : data.optString("description"));
					taxi.setTaxi(data.optString("taxi").equals("null") ? null : data.optString("taxi"));
					taxi.setEta(data.optString("eta"));
					taxi.setState(data.optInt("ride_state"));
					taxi.setDescription(data.optString("ride_state_description"));
					this.taxiFound(taxi);
					// taxiFound is called first, so the end state is shown before the trip is
					// cleared and the panel reset.
					if (taxi.getState() == 10) { // Job's done, sums up ride
						Variables.BASE_ACTIVITY.showEndTripDialog();
						mDatabase.deleteCurrentTrip(BaseActivity.mPreferences.getString("current_trip", null));
						BaseActivity.mPreferences.edit().putString("current_trip", "").apply();
						mOrderingState = 0;
						BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply();
						mNotification.cancelNotification();
						resetToDefaultPhase();
					}
				}
				break;
			case "read_parameters":
				if (resultCode == 0) {
					JSONArray tmpJsonArray = resp.getJSONObject("data").getJSONArray("parameters");
					int i = 0;
					// Each parameter is applied as it is read. A value that doesn't parse throws
					// out of the loop and leaves the later parameters unapplied.
					while (i < tmpJsonArray.length()) {
						JSONObject object = tmpJsonArray.getJSONObject(i);
						this.analyseParameter(object.getString("name"), object.getString("value"));
						i++;
					}
				}
				break;
			case "read_addresses":
				if (resultCode == 0) {
					// The list always starts with the "-1" placeholder. Each name gets " - "
					// appended, so a menu entry reads as the company, a dash and the city.
					// NO_INVOICING_ACCOUNT leaves only the placeholder.
					mPaymentAddress.setVisibility(View.VISIBLE);
					Variables.ADDRESSES = new ArrayList<>();
					Variables.ADDRESSES.add(new AddressModel("-1", getString(R.string.no_facturation_address), ""));
					JSONArray tmp_array = resp.getJSONArray("data");
					if (tmp_array.length() != 0) {
						for (int i = 0; i < tmp_array.length(); i++) {
							JSONObject data = tmp_array.getJSONObject(i);
							Variables.ADDRESSES.add(new AddressModel(data.optString("id_client"),
									data.optString("name_or_company") + " - ",
									data.optString("city")));
						}
					}
					recalculateAddresses();
				} else if (resultCode == ErrorCodes.NO_INVOICING_ACCOUNT) {
					Variables.ADDRESSES = new ArrayList<>();
					Variables.ADDRESSES.add(new AddressModel("-1", getString(R.string.no_facturation_address), ""));
					recalculateAddresses();
				}

				break;

			case "read_cards":
				if (resultCode == 0) {
					// Each card's label is the CN value with " - " appended followed by the ED
					// value, the same text the card menu matches on.
					mPaymentMethodCC.setVisibility(View.VISIBLE);
					Variables.CREDIT_CARDS = new ArrayList<>();
					JSONArray tmp_array = resp.getJSONArray("data");
					if (tmp_array.length() != 0) {
						for (int i = 0; i < tmp_array.length(); i++) {
							JSONObject data = tmp_array.getJSONObject(i);
							Variables.CREDIT_CARDS.add(new CardModel(data.optString("id_alias"),
									data.optString("CN") + " - ",
									data.optString("ED")));
						}
					}
					recalculateCreditCards();
				}
				break;
			case "radar":
				if (resultCode == 0) {
					// Old taxis are removed before the new answer's taxis are drawn, and
					// putRadarMarkers may still skip drawing.
					this.clearRadarMarkers();
					this.putRadarMarkers(resp.getJSONObject("data").getJSONArray("taxis"));
				}
				break;
			case "radarEta":
				// ETA answers are used only in phase 1. In any other phase they are dropped and
				// the loader stays as it was.
				if (PANEL_CURRENT_PHASE == PANEL_PHASE_COMMANDE){
					mEtaLoader.setVisibility(View.INVISIBLE);
						mEtaContainer.setVisibility(View.VISIBLE);
					if (resultCode == 0) {
						//eta found
						JSONObject data = resp.getJSONObject("data");
						String eta = data.optString("mineta");
						// An ETA counts only from 1 to 1000. A missing, zero, negative or larger
						// value shows "unavailable" and hides the ETA row.
						if (eta == null || eta.equals("") || Integer.parseInt(eta) > 1000 || Integer.parseInt(eta) <= 0) {
							eta = this.getString(R.string.unavailable);
							showEta = false;
							if (mHeadView.getVisibility() == View.VISIBLE) {
								goneView(mHeadView);
								setCommandPeekHeight();
							}
						} else {
							if (eta.equals("1")) {
								eta += " Minute";
								showEta = true;
								if (mHeadView.getVisibility() == View.GONE) {
									makeViewVisible(mHeadView);
									setCommandPeekHeight();
								}
							} else {
								eta += " Minutes";
								showEta = true;
								if (mHeadView.getVisibility() == View.GONE) {
									makeViewVisible(mHeadView);
									setCommandPeekHeight();
								}
							}
						}
						this.mEta.setText(eta);
					} else {
						// A failed answer still shows the ETA row with an empty text, since the
						// request cleared it.
						showEta = true;
						if (mHeadView.getVisibility() == View.GONE) {
							makeViewVisible(mHeadView);
							setCommandPeekHeight();
						}
					}
					newCameraCenter();
				}
				break;
			case "gapi_key":
				if (resultCode == 0) {
					final String key = resp.getJSONObject("data").getString("key");
					// Stored for later use, and an error removes any key saved before.
					BaseActivity.mPreferences.edit().putString("gapi_key", key).apply();
				} else {
					Utils.loge("CommandFragment",
							"Erreur lors de la récupération de la clé Google\nSuppression...");
					BaseActivity.mPreferences.edit().remove("gapi_key").apply();
				}
				break;
		}
	}

	private void gonePriceView(){
		Utils.logw("CommandFragment", "gonePriceView()");
		this.showPrice = false;
		// Setting "unavailable" lets tripPreCheck see that no price is known.
		this.mPrice.setText(R.string.unavailable);
		this.goneView(this.mPriceLoader);
		this.makeViewVisible(this.mPriceContainer);
		this.goneView(this.mPriceLayout);
		this.setCommandPeekHeight();
	}

	private void showLoadingPriceView(){
		Utils.logw("CommandFragment", "showLoadingPriceView()");
		// showPrice is set before the height is recalculated, so the sheet grows to make room for
		// the loader.
		this.showPrice = true;
		this.mPriceContainer.setVisibility(View.INVISIBLE);
		this.mPriceLoader.setVisibility(View.VISIBLE);
		if (this.mPriceLayout.getVisibility() == View.GONE) {
			this.makeViewVisible(this.mPriceLayout);
			this.setCommandPeekHeight();
		}
	}

	//endregion

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    private void showPriceView(String price) {
        Utils.logw(TAG, "showPriceView()");
        showPrice = true;
        mPrice.setText(price);
        goneView(mPriceLoader);
        makeViewVisible(mPriceContainer);
        if (mPriceLayout.getVisibility() == View.GONE) {
            makeViewVisible(mPriceLayout);
            setCommandPeekHeight();
        }
    }

    /**
     * Night applies when the hour falls outside night_price_end to night_price_start, both
     * included. With the defaults 7 and 21, hour 6 is night, 7 to 21 is day and 22 is night. A
     * range is shown when one is present and estimated_price_rate is set. Card payment adds the
     * surcharge.
     */
    private String calculateFaresFromJsonResponse(JSONObject response) {
        boolean isCCMethod = BaseActivity.mPreferences.getInt("paiement_method", Variables.PAYMENT_MONEY) == Variables.PAYMENT_CREDIT_CARD;
        // check if we are in a night period
        Calendar c = Calendar.getInstance(Utils.getNetCabTimeZone());
        if (CommandFragment.mDateTime != 0) {
            c.setTimeInMillis(CommandFragment.mDateTime);
        }
        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);

        // The hour comes from the booking time, or from now for an immediate order, in the
        // company's time zone.
        boolean isNightConstraintEnable = !(hourOfDay >= BaseActivity.mPreferences.getInt("night_price_end", 7) && hourOfDay <= BaseActivity.mPreferences.getInt("night_price_start", 21));
        if (isNightConstraintEnable) {
            if (response.optJSONObject("night_range") != null && BaseActivity.mPreferences.getBoolean("estimated_price_rate", false)) {
                return getPriceRangeValue(response, "night_range", isCCMethod);
            } else {
                return getPriceFareValue(response, "night_fare", isCCMethod);
            }
        } else {
            if (response.optJSONObject("day_range") != null && BaseActivity.mPreferences.getBoolean("estimated_price_rate", false)) {
                return getPriceRangeValue(response, "day_range", isCCMethod);
            } else {
                return getPriceFareValue(response, "day_fare", isCCMethod);
            }
        }
    }

    /**
     * With card payment, each end becomes price + flat_rate + price × variable_rate_pct / 100. For
     * example, a minimum of 20 with a 1.5 flat rate and 5 % gives 20 + 1.5 + 1 = 22.5, shown as
     * "22,50€". French formatting uses a decimal comma.
     */
    private String getPriceRangeValue(JSONObject response, String range_key, Boolean isRateTime) {
        JSONObject range = response.optJSONObject(range_key);
        Double min_price = range.optDouble("min");
        Double max_price = range.optDouble("max");
        Utils.logw(TAG, "getPriceRangeValue minPrice = " + min_price + " - maxPrice = " + max_price);
        if (isRateTime) {
            double flatRate = range.optDouble("flat_rate");
            Double variableRateTime = range.optDouble("variable_rate_pct") / 100;
            min_price = min_price + flatRate + (min_price * variableRateTime);
            max_price = max_price + flatRate + (max_price * variableRateTime);
        }
        String minPrice = String.format(Locale.FRENCH, "%.2f", min_price) + "\u20ac";
        String maxPrice = String.format(Locale.FRENCH, "%.2f", max_price) + "\u20ac";
        return minPrice + " - " + maxPrice;
    }

    /**
     * Same surcharge for a single fare, with flat_rate and variable_rate_pct read from the top of
     * the response instead of from a range.
     */
    private String getPriceFareValue(JSONObject response, String fare_key, Boolean isRateTime) {
        Double min_price = response.optDouble(fare_key);
        if (isRateTime) {
            double flatRate = response.optDouble("flat_rate");
            Double variableRateTime = response.optDouble("variable_rate_pct") / 100;
            min_price = min_price + flatRate + (min_price * variableRateTime);
        }
        return String.format(Locale.FRENCH, "%.2f", min_price) + "\u20ac";
    }

    /**
     * Saves each known server parameter to preferences, so later checks can read it. Integer flags
     * become true for any non-zero value. A non-numeric value throws NumberFormatException.
     * Unknown names are ignored.
     */
    private void analyseParameter(String name, String value) {
        switch (name) {
            case "logo_start": {
                String[] logoname = value.split("/");
                // The file name is the last path segment of the value, so "img/start.png" gives
                // "start.png". The download runs only when that name differs from the one already
                // saved.
                String name_logo = logoname[logoname.length - 1];
                if (!BaseActivity.mPreferences.getString("logo_start", "").equals(name_logo)) {
                    mStartLogoName = name_logo;
                    Picasso.get().load(value).into(mTargetStartLogo);
                }
                break;
            }
            case "logo_menu": {
                String[] logoname = value.split("/");
                String name_logo = logoname[logoname.length - 1];
                if (!BaseActivity.mPreferences.getString("logo_menu", "").equals(name_logo)) {
                    mMenuLogoName = name_logo;
                    Picasso.get().load(value).into(mTargetMenuLogo);
                }
                break;
            }
            case "dst_obl":
                BaseActivity.mPreferences.edit().putBoolean("dst_obl", Integer.valueOf(value) != 0).apply();
                // The stored flag is true for any non-zero value, but the required hint is shown
                // only for exactly 1.
                if (Integer.valueOf(value) == 1) {
                    mSearchbar.setArriveeHint(getString(R.string.dest_address_req));
                } else {
                    mSearchbar.setArriveeHint(getString(R.string.dest_address));
                }
                break;
            case "pax_max":
                BaseActivity.mPreferences.edit().putInt("pax_max", Integer.valueOf(value)).apply();
                break;
            case "message_pax":
                BaseActivity.mPreferences.edit().putString("message_pax", value).apply();
                break;
            case "block_pax":
                BaseActivity.mPreferences.edit().putBoolean("block_pax", Integer.valueOf(value) != 0).apply();
                break;
            case "gie_address":
                BaseActivity.mPreferences.edit().putString("gie_address", value).apply();
                break;
            case "gie_description":
                BaseActivity.mPreferences.edit().putString("gie_description", value).apply();
                break;
            case "gie_email":
                BaseActivity.mPreferences.edit().putString("gie_email", value).apply();
                break;
            case "gie_name":
                BaseActivity.mPreferences.edit().putString("gie_name", value).apply();
                break;
            case "gie_phone":
                BaseActivity.mPreferences.edit().putString("gie_phone", value).apply();
                break;
            case "gie_website":
                BaseActivity.mPreferences.edit().putString("gie_website", value).apply();
                break;
            case "gie_end_order":
                BaseActivity.mPreferences.edit().putString("gie_end_order", value).apply();
                break;
            case "night_price_start":
                BaseActivity.mPreferences.edit().putInt("night_price_start", Integer.valueOf(value)).apply();
                break;
            case "night_price_end":
                BaseActivity.mPreferences.edit().putInt("night_price_end", Integer.valueOf(value)).apply();
                break;
            case "heureservicedebut":
                BaseActivity.mPreferences.edit().putString("heureservicedebut", value).apply();
                break;
            case "heureservicefin":
                BaseActivity.mPreferences.edit().putString("heureservicefin", value).apply();
                break;
            case "pax_obl":
                BaseActivity.mPreferences.edit().putBoolean("pax_obl", Integer.valueOf(value) != 0).apply();
                break;
            case "gie_cb":
                BaseActivity.mPreferences.edit().putBoolean("gie_cb", Integer.valueOf(value) != 0).apply();
                // A fresh gie_cb value fetches the card data at once, or hides the card items when
                // it is off.
                if (BaseActivity.mPreferences.getBoolean("gie_cb", false)) {
                    getCreditAddresses();
                    getCreditCards();
                } else {
                    mPaymentMethodCC.setVisibility(View.GONE);
                    mPaymentAddress.setVisibility(View.GONE);
                }
                break;
            case "tripadvisor_key":
                BaseActivity.mPreferences.edit().putString("tripadvisor_key", value).apply();
                break;
            case "legal_not":
                BaseActivity.mPreferences.edit().putString("legal_not", value).apply();
                break;
            case "cgv_url":
                BaseActivity.mPreferences.edit().putString("cgv_url", value).apply();
                break;
            case "cgv_info":
                BaseActivity.mPreferences.edit().putString("cgv_info", value).apply();
                break;
            case "cb_min":
                BaseActivity.mPreferences.edit().putString("cb_min", value).apply();
                break;
            case "estimated_price":
                BaseActivity.mPreferences.edit().putInt("estimated_price", Integer.valueOf(value)).apply();
                break;
            case "company_timezone":
                BaseActivity.mPreferences.edit().putString("company_timezone", value).apply();
                break;
            case "hide_taxi_number":
                BaseActivity.mPreferences.edit().putBoolean("hide_taxi_number", Integer.valueOf(value) != 0).apply();
                break;
            case "estimated_price_rate":
                BaseActivity.mPreferences.edit().putBoolean("estimated_price_rate", Integer.valueOf(value) != 0).apply();
                break;
            case "fixed_price":
                BaseActivity.mPreferences.edit().putBoolean("fixed_price", Integer.valueOf(value) != 0).apply();
                break;
            case "resa_hour_start":
                BaseActivity.mPreferences.edit().putString("resa_hour_start", value).apply();
                break;
            case "resa_hour_end":
                BaseActivity.mPreferences.edit().putString("resa_hour_end", value).apply();
                break;
            case "minutes_range_for_duplicate":
                BaseActivity.mPreferences.edit().putString("minutes_range_for_duplicate", value).apply();
                break;
            case "poi_list":
                BaseActivity.mPreferences.edit().putBoolean("poi_list", Integer.valueOf(value) != 0).apply();
                break;
            case "places_excl":
                BaseActivity.mPreferences.edit().putString("places_excl", value).apply();
                break;
        }
    }

    private void addConstraints() {
        Context context = AnalyticsApplication.getInstance().getApplicationContext();
        // The column count comes from Utils.calculateNbOfColumns with 110.
        int mNoOfColumns = Utils.calculateNbOfColumns(context, 110);
        // The adapter is given Variables.CONTRAINT_MAP itself, so ticking a box changes the models
        // that resquestTrip reads.
        mRecyclerConstraints.setLayoutManager(new GridLayoutManager(context, mNoOfColumns));
        //set data and list adapter
        mRecyclerConstraints.setAdapter(new EditableConstraintAdapter(Variables.CONTRAINT_MAP, context));
    }

    /**
     * With no cards, the card item is disabled and cash is selected. With one card, that card is
     * used. With several, the card whose id matches credit_card is chosen. When nothing is stored,
     * the default makes every id match, so the last card in the list wins.
     */
    public static void recalculateCreditCards() {
        mPaymentMethodCC.setEnabled(true);
        Variables.CREDIT_CARDS.size();
        if (Variables.CREDIT_CARDS.size() == 0) {
            mPaymentMethodCC.setEnabled(false);
            mPaymentMethodCCText.setText(mFragment.getString(R.string.no_credit_card_saved));

            BaseActivity.mPreferences.edit().putInt("paiement_method", Variables.PAYMENT_MONEY).apply();
            getInstance().onPaymentMethodClick();
        } else if (Variables.CREDIT_CARDS.size() == 1) {
            CardModel cc = Variables.CREDIT_CARDS.get(0);
            mPaymentMethodCCText.setText(String.format("%s%s", cc.getName(), cc.getDate()));
            mCCSelected = cc;
        } else {
            CardModel cc = Variables.CREDIT_CARDS.get(0);
            try {
                int index = 0;
                for (CardModel creditCard : Variables.CREDIT_CARDS) {
                    if (creditCard.getId().equals(BaseActivity.mPreferences.getString("credit_card", creditCard.getId()))) {
                        cc = Variables.CREDIT_CARDS.get(index);
                    }
                    index++;
                }
            } catch (Exception e) {
                cc = Variables.CREDIT_CARDS.get(0);
            }
            mCCSelected = cc;
            mPaymentMethodCCText.setText(String.format("%s%s", cc.getName(), cc.getDate()));
        }
    }

    public static void recalculateAddresses() {
        // A disabled billing item, as with cash payment, or an empty list shows "no address".
        // Otherwise the stored account id is matched. As with cards, when nothing is stored the
        // last entry in the list is chosen.
        if (Variables.ADDRESSES.size() == 0 || !mPaymentAddress.isEnabled()) {
            mPaymentAddressText.setText(R.string.no_facturation_address);
        } else {
            AddressModel address = Variables.ADDRESSES.get(0);
            try {
                for (AddressModel addressModel : Variables.ADDRESSES) {
                    if (addressModel.getId().equals(BaseActivity.mPreferences.getString("address", addressModel.getId()))) {
                        address = addressModel;
                    }
                }
            } catch (Exception e) {
                address = Variables.ADDRESSES.get(0);
            }
            mAddressSelected = address;
            mPaymentAddressText.setText(String.format("%s %s", address.getCompany(), address.getCity()));
        }
    }

    private void putRadarMarkers(JSONArray taxis) throws JSONException {
        // While ordering or following a trip, taxis from a late answer are not drawn.
        if (!mHaveToRequestRadar) return;
        for (int i = 0; i < taxis.length(); i++) {
            JSONObject taxi = taxis.getJSONObject(i);
            MarkerOptions options = new MarkerOptions().position(
                    new LatLng(taxi.getDouble("latitude"), taxi.getDouble("longitude"))
            );
            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.taxi_icon));
            // The taxi icon is centred on its position instead of standing above it.
            options.anchor((float) 0.5, (float) 0.5);
            mRadarMarkers.add(mMap.addMarker(options));
        }
    }

    private void clearRadarMarkers() {
        for (Marker marker : mRadarMarkers) {
            marker.remove();
        }
        mRadarMarkers.clear();
    }

    /**
     * Showing always resets the button to zero scale and alpha and then grows it in after 600 ms.
     * Hiding applies only to mFab and only when it is visible, shrinking it after 300 ms.
     */
    private void setFabVisible(View button, boolean visible) {
        if (visible) {
            button.setAlpha(0.0f);
            button.setScaleX(0.0f);
            button.setScaleY(0.0f);
            if (mFab.getAlpha() < 1f) {
                button.animate()
                        .setStartDelay(600)
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(300)
                        .setInterpolator(BaseActivity.interpolatorIn)
                        .start();
            }
        } else {
            if (button.getId() == mFab.getId()) {
                if (mFab.getAlpha() > 0f) {
                    button.animate()
                            .setStartDelay(300)
                            .alpha(0f)
                            .scaleX(0f)
                            .scaleY(0f)
                            .setDuration(300)
                            .setInterpolator(BaseActivity.interpolatorOut)
                            .start();
                }
            }
        }
    }

    @SuppressWarnings({"MissingPermission"})
    private void setMyLocation(boolean enable) {
        // Both fine and coarse permission are required. Without them the call is skipped silently.
        // mMap must already exist.
        if (ActivityCompat.checkSelfPermission(Variables.BASE_ACTIVITY,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(Variables.BASE_ACTIVITY,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(enable);
        }
    }

    /**
     * Runs on the Handler given in onCreateView. The boolean in the result chooses whether the
     * start or the end field is filled.
     */
    public class AddressResultReceiver extends ResultReceiver {
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Receives a resolved address and updates the search bar and the map.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Both flags are cleared on any result, so a new lookup is needed for the next
            // position.
            mAddressRequested = false;
            mMyLocationRequested = false;
            String mAddressOutput = resultData.getString("fr.tessa.netcab.RESULT_DATA_KEY");
            String mAddressCity = resultData.getString("fr.tessa.netcab.RESULT_DATA_KEY_CITY");
            String mAddressNumber = resultData.getString("fr.tessa.netcab.RESULT_DATA_KEY_NUMBER");
            boolean isStartPlace = resultData.getBoolean("fr.tessa.netcab.RESULT_DATA_KEY_BOOL");
            boolean pointOnmap = resultData.getBoolean("pointOnMap");
            Location myLocation = resultData.getParcelable("fr.tessa.netcab.LOCATION_DATA_EXTRA");
            // Display the address string on UI.
            if (resultCode == GeocodingConstants.SUCCESS_RESULT) {
                if (isStartPlace) {
                    // start
                    PlaceModel place = new PlaceModel();
                    place.setStreet(mAddressOutput);
                    place.setCity(mAddressCity);
                    place.setNumber(mAddressNumber);
                    // A result without a location gives the place the coordinates 0, 0.
                    if (myLocation != null) {
                        place.setLatitude(myLocation.getLatitude());
                        place.setLongitude(myLocation.getLongitude());
                    } else {
                        place.setLatitude(0.0);
                        place.setLongitude(0.0);
                    }
                    mSearchbar.setStartPlace(place);
                    mSearchbar.setDepartProgressHidden();
                } else {
                    // end
                    PlaceModel place = new PlaceModel();
                    place.setStreet(mAddressOutput);
                    place.setCity(mAddressCity);
                    place.setNumber(mAddressNumber);
                    if (myLocation != null) {
                        place.setLatitude(myLocation.getLatitude());
                        place.setLongitude(myLocation.getLongitude());
                    } else {
                        place.setLatitude(0.0);
                        place.setLongitude(0.0);
                    }
                    mSearchbar.setEndPlace(place);
                    mSearchbar.setArriveeProgressHidden();
                }

                // For a point chosen on the map, phase 0 moves the camera there. In other phases
                // the matching marker is placed and can be dragged, and a new destination also
                // asks for a price.
                if (pointOnmap) {
                    if (myLocation == null) return;
                    if (PANEL_CURRENT_PHASE == PANEL_PHASE_ACTIONS) {
                        CameraPosition cp = new CameraPosition.Builder()
                                .target(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()))
                                .zoom(16)
                                .build();
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
                    } else {
                        if (isStartPlace) {
                            setStartMarker(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), true);
                        } else {
                            setEndMarker(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), true);
                            showPrice();
                        }
                    }
                }
                // Runs for every successful result, including one without a point on the map.
                newCameraCenter();

            } else if (isStartPlace) {
                // On failure the field that was looked up is reset.
                mSearchbar.resetStartPlace();
                // The service's message is shown as the hint of the field that was cleared.
                mSearchbar.setDepartHint(mAddressOutput);
                mSearchbar.setDepartProgressHidden();
            } else {
                mSearchbar.resetEndPlace();
                mSearchbar.setArriveeHint(mAddressOutput);
                mSearchbar.setArriveeProgressHidden();
            }
        }
    }
}
