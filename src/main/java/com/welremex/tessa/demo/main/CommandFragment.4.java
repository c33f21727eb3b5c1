package com.welremex.tessa.demo.main;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Geocoder;
import android.location.LocationManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.components.SearchPoi;
import com.welremex.tessa.demo.components.Searchbar;
import com.welremex.tessa.demo.components.Toolbar;
import com.welremex.tessa.demo.components.VolleyInterface;
import com.welremex.tessa.demo.main.SearchFragments.SearchViewPager;
import com.welremex.tessa.demo.utils.KeyboardUtil;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * This fragment holds the order map and its two bottom sheets. Panel phases 0 to 4 drive which
 * views are shown and how tall the sheets are.
 */
public class CommandFragment extends Fragment implements OnMapReadyCallback, VolleyInterface {

    /**
     * A value of -1 means no panel phase has been applied yet.
     */
    public static int PANEL_CURRENT_PHASE = -1;
    public static boolean IS_SEARCHING_FROM = false;
    public static boolean IS_SEARCHING_ADDRESS = false;
    public static long mDateTime;
    public static boolean mIsTaxiThreadPaused = false;
    public  static boolean mIsCheckTripStateThread = false;
    public static TextView mDate;
    public static boolean mFabClicked = false;
    private static CommandFragment mFragment = null;
    private static Marker mEndMarker;
    private static TaxiThread mTaxiThread = null;
    private static CheckTripStateThread mCheckTripStateThread = null;
    private static KeyboardUtil keyboardUtil;
    private static boolean mIsPaymentCC = false;
    // La map Google
    public GoogleMap mMap;
    public boolean mMyLocationRequested;
    public boolean mAddressRequested;
    public TextView mTextOrderButton;
    public TextView mTextOrderButtonDesc;
    public FusedLocationProviderClient fusedLocationClient;
    public BottomSheetBehavior<View> commandBehavior;
    static View mPaymentMethodCC;
    static View mPaymentAddress;
    public Searchbar mSearchbar;
    public int mOrderingState;
    public EditText mAddressEditText;
    public GoogleApiClient mGoogleClientLoc;
    @BindView(R.id.address_container)
    View mAddress;
    @BindView(R.id.crosshair)
    View mCrosshair;
    @BindView(R.id.crosshair_shadow)
    View mCrosshairShadow;
    @BindView(R.id.card_view)
    View mCardView;
    @BindView(R.id.bottom_sheet_actions)
    View mActionsView;
    @BindView(R.id.bottom_sheet_second_view)
    View mCommandeView;
    @BindView(R.id.bottom_sheet_infos_view)
    View mInfosView;
    @BindView(R.id.bottom_sheet_progress)
    View mBottomSheetProgressBar;
    @BindView(R.id.bottom_sheet_srcollview)
    ScrollView mScrollViewOptions;
    @BindView(R.id.bottomsheet_taxi_end)
    LinearLayout mEndTrip;
    @BindView(R.id.bottomsheet_taxi_cancel)
    LinearLayout mCancelTrip;
    @BindView(R.id.bottomsheet_head_resa)
    View mHeadResaView;
    @BindView(R.id.bottomsheet_head)
    View mHeadView;
    private String mAddressText;
    private BottomSheetBehavior.BottomSheetCallback commandCallback;
    private SearchViewPager searchViewPager;
    private FloatingActionButton mFab;
    private boolean mIsMapTouchEnabled;
    private boolean mRequestRadar;
    private boolean mHaveToRequestRadar;
    private BottomSheetBehavior<View> taxiBehavior;
    private FrameLayout bottomSheetCommand;
    private FrameLayout bottomSheetTaxi;
    private Toolbar mToolbar;
    private boolean mIsAnUpdate;
    private View mDestinationView;
    private Boolean showPrice;
    private Boolean showEta;

    public void launch() {

        if (Variables.IS_LOGGED_IN) {
            // The payment card and card address views stay visible only when the "gie_cb"
            // preference is on.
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

            // A non-empty "last_trip" value means a finished trip is still waiting for its end
            // dialog.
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
            // Resetting to -1 ensures the next setPanelPhase call with any real phase is not
            // skipped by its same-phase check.
            PANEL_CURRENT_PHASE = -1;
            mIsMapTouchEnabled = false;
            mToolbar.setHidden();
            mSearchbar.setHidden();
            mSearchbar.fastHide();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        if (Variables.GONE_ACTIVATE_LOCATION) {
            Variables.GONE_ACTIVATE_LOCATION = false;
        }

        // The threads are recreated here only when onPause stopped them, and they restart on the
        // "current_trip" value stored in preferences. They are static, so they are shared across
        // instances of this fragment.
        if (mTaxiThread == null && mIsTaxiThreadPaused) {
            mIsTaxiThreadPaused = false;
            mTaxiThread = new TaxiThread(BaseActivity.mPreferences
                    .getString("current_trip", ""));
            mTaxiThread.start();
        }

        if (mCheckTripStateThread == null && mIsCheckTripStateThread) {
            mIsCheckTripStateThread = false;
            mCheckTripStateThread = new CheckTripStateThread(BaseActivity.mPreferences
                    .getString("current_trip", ""));
            mCheckTripStateThread.start();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Each running thread is stopped and released, and its flag records that onResume must
        // start a new one.
        keyboardUtil.disable();
        if (mTaxiThread != null) {
            mIsTaxiThreadPaused = true;
            mTaxiThread.stopRunning();
            mTaxiThread = null;
        }

        if (mCheckTripStateThread != null) {
            mIsCheckTripStateThread = true;
            mCheckTripStateThread.stopRunning();
            mCheckTripStateThread = null;
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // The static reference is kept to whichever instance was attached last.
        mFragment = this;

        if (!Geocoder.isPresent()) {
            Toast.makeText(Variables.BASE_ACTIVITY, R.string.no_geocoder_available, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @OnClick(R.id.fab)
    void fabClick() {

        // Without location permission, the tap is only recorded in mFabClicked and the GPS check
        // is skipped.
        if (!Utils.hasLocationPermission(Variables.BASE_ACTIVITY)) {
            mFabClicked = true;
            return;
        }
        checkGPS(Variables.BASE_ACTIVITY);
    }

    private void animateCamera() {
        // The last known location can be null when no fix exists yet. In that case the camera,
        // Variables.LOCATION and the request flags are all left unchanged.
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
            // The intent service is started only while the shared Google API client is connected.
            if (BaseActivity.mGoogleApiClient.isConnected()) {
                startIntentService();
            }
        });
    }

    protected void checkGPS(final Activity activity) {

        Utils.logw("CommandFragment", "checkGPS");
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The settings dialog is needed only when the GPS provider is off. Otherwise the camera
        // moves straight away.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            // Any previous client is disconnected before a new one is created, so repeated taps do
            // not leave extra clients connected.
            if (mGoogleClientLoc != null) {
                mGoogleClientLoc.disconnect();
            }

            mGoogleClientLoc = new GoogleApiClient.Builder(activity)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleClientLoc.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Updates come every 30 000 ms, and never faster than every 5 000 ms.
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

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
                                    // Request code 1000 identifies this resolution when the
                                    // activity receives the result.
                                    resolvable.startResolutionForResult(activity, 1000);
                                    Utils.loge("CommandFragment", "checkGPS : show dialog force GPS");
                                } catch (IntentSender.SendIntentException e) {

                                    Utils.loge("CommandFragment", "checkGPS : SendIntentException");
                                } catch (ClassCastException e) {

                                    Utils.loge("CommandFragment", "checkGPS : ClassCastException");
                                }
                            }
                            break;
                        // If the settings cannot be changed, only a log entry is written and the
                        // camera does not move.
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

    @OnClick(R.id.addres_back_button)
    protected void addressBackButton() {

        // An empty field sends a start address search back to phase 0, or drops the destination
        // marker otherwise. In every case the search closes with end set to true.
        if (mAddressEditText.getText().length() == 0) {
            if (IS_SEARCHING_FROM) {
                setPanelPhase(0);
            } else {
                if (mEndMarker != null) {
                    mEndMarker.remove();
                    mEndMarker = null;
                }
            }
        }
        // Passing end as true also clears the session token.
        setSearchAddress(false, true);
    }

    @OnClick(R.id.addres_clear_button)
    protected void clearAddress() {
        mAddressEditText.setText("");
    }

    @OnClick(R.id.timeManaging)
    protected void dateClick() {

        DateSelectDialog dateSelectDialog = DateSelectDialog.Companion.newInstance();
        dateSelectDialog.show(Variables.BASE_ACTIVITY.getSupportFragmentManager(), "DateSelectDialog");
    }

    private void setAddressView(View view) {

        mAddressEditText = view.findViewById(R.id.edit_text_address);
        mAddressEditText.setOnKeyListener((v, keyCode, event) -> {

            // Only the key-down of Enter is handled and consumed. Its key-up and all other keys
            // are left to the editor.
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
                // The text is saved on every change so that the Enter key and the first opening of
                // the search pager search the latest value.
                mAddressText = s.toString();
                // count is the number of characters inserted by this single edit, not the length
                // of the field. A paste of 4 or 6 characters triggers a search, while a paste of 5
                // does not, and typing one character at a time never does.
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

    public void setSearchAddress(final boolean nOpen, boolean end) {
        IS_SEARCHING_ADDRESS = nOpen;
        if (nOpen) {
            // The search pager is created once, on the first opening, and it immediately searches
            // whatever text was last typed.
            if (searchViewPager == null) {
                searchViewPager = new SearchViewPager(this, getView());
                Utils.loge("CommandFragment", "searchText setSearchAddress");
                searchViewPager.searchText(mAddressText);
            }
            Animation slide = AnimationUtils.loadAnimation(Variables.BASE_ACTIVITY, R.anim.item_slide_top_to_bottom);
            mAddress.setVisibility(View.VISIBLE);
            mAddress.startAnimation(slide);
            Animation slide2 = AnimationUtils.loadAnimation(Variables.BASE_ACTIVITY, R.anim.item_slide_bottom_to_top_100);
            slide2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    InputMethodManager imm = (InputMethodManager) Variables.BASE_ACTIVITY.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is forced open only after the card has finished sliding in.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mCardView.setVisibility(View.VISIBLE);
            mCardView.startAnimation(slide2);
            mAddress.requestFocus();
        } else {
            if (end) {
                Utils.loge("CommandFragment", "Fin de la session, sessionToken mis à null");
                // Clearing the session token here ends the current search session.
                Utils.setSessionToken(null);
            }
            InputMethodManager imm = (InputMethodManager) Variables.BASE_ACTIVITY.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mAddressEditText.getWindowToken(), 0);
            Animation slide = AnimationUtils.loadAnimation(Variables.BASE_ACTIVITY, R.anim.item_slide_top_to_out);
            slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Views are set to GONE only when their animation ends, so they stay visible
                    // while they slide out.
                    mAddress.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mAddress.startAnimation(slide);
            Animation slide2 = AnimationUtils.loadAnimation(Variables.BASE_ACTIVITY, R.anim.item_slide_top_to_bottom_100);
            slide2.setAnimationListener(new Animation.AnimationListener() {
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
            mCardView.startAnimation(slide2);
            mSearchbar.setVisible();
        }

    }

    public void setPanelPhase(int phase) {

        // Asking for the current phase again does nothing, so none of the views below are
        // refreshed in that case. PANEL_CURRENT_PHASE is assigned before the switch because the
        // peek height helpers read it.
        if (phase == PANEL_CURRENT_PHASE) {
            Utils.loge("CommandFragment", "le nouveau panel phase :" + phase + " = ancien panel phase : " + PANEL_CURRENT_PHASE);
            return;
        }
        PANEL_CURRENT_PHASE = phase;

        // The drawer is locked for every phase. Only phase 0 unlocks it again, and only while
        // logged in.
        BaseActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        switch (phase) {
            case 0:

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
                // Ordering states 3 and 4 relabel the main button as "show order" and hide its
                // description.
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
                // Phase 0 detaches both sheet callbacks, so dragging the sheets runs no phase
                // logic.
                taxiBehavior.setBottomSheetCallback(null);
                commandBehavior.setBottomSheetCallback(null);
                animateDrawerIconToBackIcon(false);
                setCrosshairVisible(true);
                setFabVisible(mFab, true);
                setCommandPeekHeight();
                if (mEndMarker != null) {
                    mEndMarker.remove();
                    mEndMarker = null;
                }
                if (mToolbar.isVisible()) {
                    mToolbar.setHidden();
                }
                // Returning to phase 0 stops both trip polling threads.
                stopTaxiThread();
                stopCheckTripStateThread();
                mSearchbar.resetEndPlace();
                break;
            case 1:
            case 2:
                if (!BaseActivity.mPreferences.getBoolean("dst_obl", false) && !mIsPaymentCC) {
                    mSearchbar.setArriveeHint(getString(R.string.dest_address));
                } else {
                    mSearchbar.setArriveeHint(getString(R.string.dest_address_req));
                }
                requestRadar(true);
                clearRadarMarkers();
                mScrollViewOptions.scrollTo(0, 0);
                mDestinationView.setVisibility(View.VISIBLE);
                mHaveToRequestRadar = false;
                mMap.getUiSettings().setScrollGesturesEnabled(true);
                mMap.getUiSettings().setZoomGesturesEnabled(true);
                setFabVisible(mFab, false);
                setCrosshairVisible(false);
                taxiBehavior.setBottomSheetCallback(null);
                // The command callback is attached only in phases 1 and 2.
                commandBehavior.setBottomSheetCallback(commandCallback);
                showEta = false;
                showPrice = false;
                taxiBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                goneView(mActionsView);
                makeViewVisible(mCommandeView);
                makeViewVisible(mInfosView);
                if (phase == 1) {
                    // changement de model
                    goneView(mHeadResaView);
                    // Phase 1 clears the reservation time, while phase 2 fills it with the current
                    // time.
                    mDateTime = 0;
                    // on verifie qu'on doit recuperer les POI
                    if (BaseActivity.mPreferences.getBoolean("poi_list", false)) {
                        new SearchPoi(this, mSearchbar.getStartPlace());
                    }
                    showOrderLayout(true, R.string.button_action1);
                    setCommandPeekHeight();
                } else {
                    // When the phase is entered as an update, the date already chosen and shown in
                    // mDate is kept, and the date dialog is not reopened.
                    if (!mIsAnUpdate) {
                        SimpleDateFormat sm = new SimpleDateFormat("EEEE dd MMMM", Locale.FRANCE);
                        SimpleDateFormat sm2 = new SimpleDateFormat("HH:mm", Locale.FRANCE);
                        Calendar cal = Calendar.getInstance();
                        String dateRes = sm.format(cal.getTime());
                        String timeRes = sm2.format(cal.getTime());
                        // The French pattern starts with a lowercase weekday, so the first letter
                        // is capitalised. For example, "lundi 05 mars" at 14:30 becomes "Lundi 05
                        // mars à 14:30".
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
            case 3:
            case 4:
                hideOrderLayout(false);
                setFabVisible(mFab, false);
                String currentTrip = BaseActivity.mPreferences.getString("current_trip", "");
                showEta = false;
                showPrice = false;
                // The searching UI is built only when a trip id is stored. After that, phase 3
                // keeps searching, while phase 4 shows the found taxi and loads its details.
                if (!"".equals(currentTrip))
                    setSearchingTaxiUI();

                if (phase == 3)
                    setSearchingTaxi();
                else {
                    setFoundTaxi();
                    loadInfosFromDatabase(currentTrip);
                }
                setTaxiPeekHeight();
                break;
        }
    }

    private void setCommandPeekHeight() {
        int newPeekHeight = Utils.convertDpToPx(getHeightFollowingState());
        Utils.loge("CommandFragment", "setCommandPeekHeight, nouvelle hauteur = " + newPeekHeight);
        commandBehavior.setPeekHeight(newPeekHeight);
        // The sheet is collapsed after the peek height is set, so that it settles at the new
        // height.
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

        // Result is in dp and is converted to pixels by the callers. Phases 1 and 2 unbox
        // showPrice and showEta, so both must be assigned first; setPanelPhase sets them to false
        // before it gets here. For example, phase 2 with a price and an ETA gives 302 + 95 + 95 =
        // 492 dp, and phase 1 with neither gives 112 + 95 = 207 dp.
        switch (PANEL_CURRENT_PHASE) {
            case 0:
                height = 168;
                break;
            case 1:
                if (showPrice) {
                    // The price row adds 95 dp to the phase 1 base of 112, and the 95 common to
                    // every branch here is added on top of that.
                    height = 207 + 95;
                } else {
                    height = 112 + 95;
                }
                if (showEta) {
                    height += 95;
                }
                break;
            case 2:
                if (showPrice) {
                    // Phase 2 sits 95 dp higher than phase 1 in each case because its reservation
                    // header is shown as well.
                    height = 302 + 95;
                } else {
                    height = 207 + 95;
                }
                if (showEta) {
                    height += 95;
                }
                break;
            case 3:
            case 4:
                // Phases 3 and 4 share a fixed 375 dp, and neither the price nor the ETA flag
                // changes it.
                height = 280 + 95;
                break;
            // Any other value, including the -1 set by launch, falls back to the same 168 dp as
            // phase 0.
            default:
                height = 168;
                break;
        }

        return height;
    }

}
