package com.welremex.tessa.demo.main;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.components.SearchPoi;
import com.welremex.tessa.demo.components.Searchbar;
import com.welremex.tessa.demo.components.Toolbar;
import com.welremex.tessa.demo.components.TripPreCheck;
import com.welremex.tessa.demo.components.VolleyHelper;
import com.welremex.tessa.demo.components.VolleyInterface;
import com.welremex.tessa.demo.database.SqlDatabase;
import com.welremex.tessa.demo.model.AddressModel;
import com.welremex.tessa.demo.model.CardModel;
import com.welremex.tessa.demo.model.ConstraintModel;
import com.welremex.tessa.demo.model.CurrentTripModel;
import com.welremex.tessa.demo.model.TripModel;
import com.welremex.tessa.demo.utils.CalendarModel;
import com.welremex.tessa.demo.utils.NotificationHelper;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;

public class CommandFragment extends Fragment implements OnMapReadyCallback, VolleyInterface {

    //region STATIC
    //Calendar
    public static long mDateTime = 0;
    public static TextView mDate;

    /**
     * -1 means no phase yet. The taxi thread runs only in phases 3 and 4, the trip-state thread
     * only in phase 3.
     */
    public static int PANEL_CURRENT_PHASE = -1;

    //Markers
    private static Marker mStartMarker = null;
    private static Marker mEndMarker = null;

    //Payment
    private static AddressModel mAddressSelected = null;
    private static CardModel mCCSelected;
    private static boolean mIsPaymentCC;
    //endregion

    //region OTHERS
    //SQL Database
    private SqlDatabase mDatabase;
    private Toolbar mToolbar;

    //Map
    public GoogleMap mMap;
    private boolean mIsMapTouchEnabled;

    //Searchbar
    public Searchbar mSearchbar;

    public static NotificationHelper mNotification;
    private Boolean showPrice;
    private Boolean showEta;
    private static CalendarModel mCalendarModel = null;

    //BottomSheetBehaviors
    public BottomSheetBehavior<View> commandBehavior;
    private BottomSheetBehavior<View> taxiBehavior;

    // Background threads
    private static TaxiThread mTaxiThread;
    private static CheckTripStateThread mCheckTripStateThread;
    private boolean mHaveToRequestRadar;
    private boolean mTaxiFound;

    //Ordering state
    public int mOrderingState;
    public TextView mLibelle;

    //  Check if it is an update request
    private boolean mIsAnUpdate;
    private String mUpdateId;
    //endregion

    //region BINDVIEW
    @BindView(com.welremex.tessa.taxi_tele_bdx.R.id.comment)
    EditText mCommentaire;

    @BindView(com.welremex.tessa.taxi_tele_bdx.R.id.price)
    TextView mPrice;

    @BindView(R.id.text_payment_recap)
    TextView mPaymentRecap;

    @BindView(R.id.text_passengers_recap)
    TextView mPassengersRecap;

    @BindView(R.id.text_passengers)
    TextView mTextPassengers;

    @BindView(R.id.text_luggages)
    TextView mTextLuggages;

    @BindView(R.id.text_luggages_recap)
    TextView mLuggagesRecap;

    @BindView(R.id.depart_text)
    TextView mFromTextSearch;

    @BindView(R.id.arrivee_text)
    TextView mToTextSearch;

    @BindView(R.id.crosshair)
    View mCrosshair;

    @BindView(R.id.crosshair_shadow)
    View mCrosshairShadow;

    @BindView(R.id.bottomsheet_taxi_head_green)
    View mBackgroundGreen;

    @BindView(R.id.bottomsheet_taxi_progress)
    View mBackgroundProgress;

    @BindView(R.id.bottom_sheet_progress)
    View mBottomSheetProgressBar;

    @BindView(R.id.bottomsheet_taxi_cancel)
    LinearLayout mCancelTrip;

    @BindView(R.id.bottomsheet_taxi_end)
    LinearLayout mEndTrip;

    private FrameLayout bottomSheetCommand;
    private FrameLayout bottomSheetTaxi;
    //endregion

    //Trips check interface
    private VolleyInterface checkTripsInterface;
    private BottomSheetBehavior.BottomSheetCallback taxiCallback;

//region METHODS

    //Map bottom padding for the current panel phase
    private int getBottomMapPaddingFollowingState() {
        int padding;
        switch (PANEL_CURRENT_PHASE) {
            case 0:
                return 88;
            case 1:
                // Phase 1 with price and ETA shown: 215 + 95 = 310. Phases 0, 3, 4 and unknown
                // phases return early, so the ETA is never added for them. showPrice and showEta
                // must be set before phases 1 and 2 are laid out.
                padding = showPrice ? 215 : 120;
                break;
            case 2:
                padding = showPrice ? 310 : 215;
                break;
            case 3:
            case 4:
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
        mToolbar.setBackOnClickListener(view -> {
            // Collapse taxi panel or back action
            if (taxiBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                taxiBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            else
                baseActivityCall3();
        });

        // Detach command panel callback
        commandBehavior.setBottomSheetCallback(null);
        // Initialize taxi panel
        taxiBehavior.setState(4);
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
        runCheckTripStateThread();
    }

    //Check if it is possible to start a thread
    public static void runTaxiThread() {
        // run thread only in phases 3 and 4
        if (PANEL_CURRENT_PHASE == 3 || PANEL_CURRENT_PHASE == 4)
            if (mTaxiThread == null) {
                // The fields are static, so at most one thread exists across fragment instances.
                // It restarts only after stopTaxiThread clears the field.
                mTaxiThread = new TaxiThread(BaseActivity.mPreferences.getString("current_trip", ""));
                mTaxiThread.start();
            }
    }

    //Check if it is possible to start a thread
    private static void runCheckTripStateThread() {
        // run thread only in phase 3
        if (PANEL_CURRENT_PHASE == 3)
            if (mCheckTripStateThread == null) {
                mCheckTripStateThread = new CheckTripStateThread(BaseActivity.mPreferences.getString("current_trip", ""));
                mCheckTripStateThread.start();
            }
    }

    //Stop the thread if running
    private static void stopTaxiThread() {
        if (mTaxiThread != null) {
            mTaxiThread.stopRunning();
            // Clearing the field lets a later runTaxiThread start a fresh thread.
            mTaxiThread = null;
        }
    }

    //Stop the thread if running
    private static void stopCheckTripStateThread() {
        if (mCheckTripStateThread != null) {
            mCheckTripStateThread.stopRunning();
            // Clearing the field lets a later runCheckTripStateThread start a fresh thread.
            mCheckTripStateThread = null;
        }
    }

    //Check if a taxi is going
    private void setSearchingTaxi() {
        String id_reservation_string = BaseActivity.mPreferences.getString("current_trip", "");
        // A non-empty current_trip means an order is already under way, so its UI is restored from
        // the database instead of running a new pre-check.
        if (!"".equals(id_reservation_string)) {

            preSearchUi();

            loadInfosFromDatabase(id_reservation_string);

        } else
            tripPreCheck();
    }

    //Load the searching ui
    public void preSearchUi() {
        mOrderingState = 3;
        // app_state 3 is persisted so the searching state survives a restart.
        BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply();

        //Headband
        mBackgroundGreen.setVisibility(View.INVISIBLE);
        mBackgroundProgress.setVisibility(View.VISIBLE);
        showToolbarTitle();

        hideOrderLayout(true);
    }

    private void loadInfosFromDatabase(String id_reservation_string) {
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
        try { //Exemple format : Mardi 25 Février à 15:00

            SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM", Locale.FRANCE);
            sdf.setTimeZone(Utils.getNetCabTimeZone());
            SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm", Locale.FRANCE);
            sdfHour.setTimeZone(Utils.getNetCabTimeZone());

            String formattedDate = sdf.format(timestamp);
            // French day names are lowercase in this locale, so the first letter is capitalised.
            // An empty result throws and is caught below.
            String dateText = formattedDate.substring(0, 1).toUpperCase(Locale.FRANCE) + formattedDate.substring(1) + " à " + sdfHour.format(timestamp);
            String hourWithColumn = Utils.getFormattedTime(timestamp);

            if (isAllowedTime(hourWithColumn)) {

                // mDateTime changes only when the hour is allowed; otherwise the previous value is
                // kept.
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

            // A "00:00" bound means no bookings are allowed at all, so false is returned before
            // any parsing.
            if (start_time.equals("00:00") || end_time.equals("00:00"))
                return false;

            isValid = Utils.isTimeBetweenTwoTime(start_time, end_time, time);

        } catch (ParseException e) {
            Utils.loge("CommandFragment", "Impossible de modifier la date de la réservation");
        }
        return isValid;
    }

    private void showErrorDialog(String text) {
        LayoutInflater inf = (LayoutInflater) Variables.BASE_ACTIVITY.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View viewDialog = inf.inflate(R.layout.dialog_error, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setView(viewDialog);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // Not cancellable, so the dialog closes only through the back button, which resets the
        // trip state like errorHappend.
        dialog.setCancelable(false);

        TextView message = viewDialog.findViewById(R.id.message);
        message.setText(text);

        viewDialog.findViewById(R.id.button_back).setOnClickListener(viewDialog1 -> {
            BaseActivity.mPreferences.edit().putString("current_trip", "").apply();
            mOrderingState = 0;
            BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply();
            baseActivityCall3();
            mNotification.cancelNotification();
            dialog.dismiss();
        });
    }

    private void requestTripsCheck() {
        // Param
        HashMap<String, Object> hashMap = new HashMap<>();
        HashMap<String, Object> hashMapParam = new HashMap<>();
        // The request carries an empty parameters object. The reply goes to checkTripsInterface,
        // not to this fragment.
        hashMap.put("parameters", new JSONObject(hashMapParam));

        Variables.LAST_DATA = hashMap;
        Variables.LAST_TAG = "read_bookings";
        Variables.LAST_ADDRESS = "/booking/read_bookings.php";
        Variables.LAST_INTERFACE = checkTripsInterface;

        VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
    }

    private TripModel tripMatching(ArrayList<TripModel> listTrip) {
        long pickTime = mDateTime;
        if (pickTime == 0) pickTime = Utils.getCurrentTimestamp();

        // A non-numeric preference value throws NumberFormatException here; nothing in this method
        // catches it.
        long minutesRange = Long.parseLong(BaseActivity.mPreferences.getString("minutes_range_for_duplicate", "20"));
        Utils.logw("CommandFragment", "minuteRange = " + minutesRange);

        // The duplicate window spans minutesRange on each side of the pick time. With the default
        // 20 and a 15:00 pick, trips from 14:40 to 15:20 match.
        long beforeTime = pickTime - TimeUnit.MINUTES.toMillis(minutesRange);
        long afterTime = pickTime + TimeUnit.MINUTES.toMillis(minutesRange);

        TripModel returnTrip = null;
        // Every trip in the window overwrites returnTrip, so the last match in list order is
        // returned. Trips without a timestamp are skipped, and null means no duplicate.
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

            if (mIsPaymentCC) {
                // The id "-1" marks that no billing address has been chosen. Any other id must be
                // numeric, because it is later sent through Integer.parseInt.
                if (mAddressSelected.getId().equals("-1")) {
                    Toast.makeText(Variables.BASE_ACTIVITY, getString(R.string.no_facturation_address), Toast.LENGTH_LONG).show();
                    errorHappend();
                    return;
                }

                String priceString = mPrice.getText().toString();
                String cbMinAmount = BaseActivity.mPreferences.getString("cb_min", "24");

                if (getString(R.string.unavailable).equals(priceString) || priceString.length() <= 0) {
                    Toast.makeText(Variables.BASE_ACTIVITY, String.format(getString(R.string.payment_min_error), cbMinAmount), Toast.LENGTH_LONG).show();
                    errorHappend();
                    return;
                } else
                    priceString = priceString.substring(0, priceString.length() - 1);
                // The last character of the displayed price is dropped before parsing, e.g. "30€"
                // becomes "30" and is compared with cb_min (default 24). A price with decimals
                // such as "30.5€" fails to parse and ends in the generic error.
                try {
                    if (Integer.parseInt(priceString) < Integer.parseInt(cbMinAmount)) {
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

            if (BaseActivity.mPreferences.getBoolean("pax_obl", false) && mTextPassengers.getText().toString().equals(getString(R.string.none))) {
                Toast.makeText(Variables.BASE_ACTIVITY, getString(R.string.pass_error), Toast.LENGTH_LONG).show();
                errorHappend();
                return;
            }

            DateFormat format = new SimpleDateFormat("HH:mm", Locale.FRANCE);
            format.setTimeZone(Utils.getNetCabTimeZone());

            String heureservicedebut = BaseActivity.mPreferences.getString("heureservicedebut", "00:00");
            String heureservicefin = BaseActivity.mPreferences.getString("heureservicefin", "00:00");

            Calendar timeReservation = Calendar.getInstance(Utils.getNetCabTimeZone());

            if (mDateTime != 0)
                timeReservation.setTimeInMillis(mDateTime);

            int heureCal = timeReservation.get(Calendar.HOUR_OF_DAY);
            int minuteCal = timeReservation.get(Calendar.MINUTE);

            Date dateMin = null;
            Date dateMax = null;
            Date dateCal = null;

            try {
                dateMax = format.parse(heureservicefin);
                dateMin = format.parse(heureservicedebut);
                // The hour and minute are joined without zero padding, e.g. 9:05 becomes "9:5".
                // The lenient "HH:mm" parser still reads it.
                dateCal = format.parse(heureCal + ":" + minuteCal);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Either service bound left at "00:00" turns the service-hour check off. isAllowedTime
            // treats the same value the opposite way and refuses the time.
            if (!("00:00".equals(heureservicefin) || "00:00".equals(heureservicedebut))) {
                if (dateCal == null || dateMin == null || dateMax == null) {
                    Toast.makeText(Variables.BASE_ACTIVITY, "Erreur lors de la conversion des dates de réservation autorisées", Toast.LENGTH_LONG).show();
                    // On this path the phase goes back to 1 but the stored trip state is not
                    // reset, unlike errorHappend.
                    PANEL_CURRENT_PHASE = 1;
                    return;
                }

                // Outside service hours
                if ((dateCal.before(dateMin) && dateCal.before(dateMax)) || dateCal.after(dateMax)) {
                    Toast.makeText(Variables.BASE_ACTIVITY, "Réservation impossible de " + heureservicefin + " à " + heureservicedebut, Toast.LENGTH_LONG).show();
                    PANEL_CURRENT_PHASE = 1;
                    return;
                }
            }
            if (mStartMarker == null) {
                errorHappend();
                Toast.makeText(Variables.BASE_ACTIVITY, getString(R.string.error_try_later), Toast.LENGTH_LONG).show();
                return;
            }

            if (mSearchbar.isArriveeEmpty() && mSearchbar.getStartPlace().getCity() == null) {
                errorHappend();
                Toast.makeText(Variables.BASE_ACTIVITY, getString(R.string.no_city_start), Toast.LENGTH_LONG).show();

            } else if (mSearchbar.getEndPlace() != null && mSearchbar.getEndPlace().getCity() == null) {
                errorHappend();
                Toast.makeText(Variables.BASE_ACTIVITY, getString(R.string.no_city_end), Toast.LENGTH_LONG).show();
            }

            makeViewVisible(mBottomSheetProgressBar);

            // Updates skip the duplicate-booking lookup and go straight to the address check.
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

    public void errorHappend() {
        // Clears the stored trip and returns app_state to 0 before going back.
        BaseActivity.mPreferences.edit().putString("current_trip", "").apply();
        mOrderingState = 0;
        BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply();
        mNotification.cancelNotification();
        baseActivityCall3();
    }

    //TAXI INTERFACES
    //--------------------------------------------------------------------------------------------------
    //Send taxi request to the api
    public void resquestTrip(HashMap<String, Object> pickup, HashMap<String, Object> destination) {

        CurrentTripModel currentTripModel = new CurrentTripModel();

        currentTripModel.setPayment(getString(mIsPaymentCC ? R.string.credit_card : R.string.payment_onboard));
        currentTripModel.setPrice(mPrice.getText().toString());
        currentTripModel.setPassengers(mTextPassengers.getText().toString());
        currentTripModel.setLuggages(mTextLuggages.getText().toString());
        currentTripModel.setFromStr(mSearchbar.getDepartText());
        currentTripModel.setComment(mCommentaire.getText().toString());

        // Without a start marker the method stops before anything is stored or sent.
        if (mStartMarker == null)
            return;

        currentTripModel.setFromPos_lat(mStartMarker.getPosition().latitude);
        currentTripModel.setFromPos_lng(mStartMarker.getPosition().longitude);

        if (!mSearchbar.isArriveeEmpty()) {
            currentTripModel.setToStr(mSearchbar.getArriveeText());
            // Whenever the arrival text is filled, mEndMarker must already be set, or this line
            // throws.
            currentTripModel.setToPos_lat(mEndMarker.getPosition().latitude);
            currentTripModel.setToPos_lng(mEndMarker.getPosition().longitude);
        }

        // Volley request
        HashMap<String, Object> hashMap = new HashMap<>();
        HashMap<String, Object> hashMapParam = new HashMap<>();

        hashMapParam.put("app_type", 0);

        if (mDateTime != 0) {
            // The server takes seconds, e.g. 1700000000000 ms is sent as 1700000000. Type 1 marks
            // a booking with a chosen date, type 0 an immediate one.
            hashMapParam.put("date_time", mDateTime / 1000);
            hashMapParam.put("type", 1);

            //Make calendar event
            mCalendarModel = new CalendarModel(mDateTime, mSearchbar.getDepartText(), mSearchbar.getArriveeText());

            // The local id is -1 for a dated booking and 0 for an immediate one.
            currentTripModel.setId(-1);
        } else {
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

        // The trip is stored locally before the request is built and sent.
        mDatabase.addCurrentTrip(currentTripModel);

        hashMapParam.put("constraints", Utils.getHexConstraint(listContraintes, 16));
        hashMapParam.put("passengers", mTextPassengers.getText().toString());

        // Luggage labels map to counts 0, 2 and 4. Any other label leaves "luggages" out of the
        // request.
        if (mTextLuggages.getText().toString().equals(getString(R.string.none)))
            hashMapParam.put("luggages", "0");
        else if (mTextLuggages.getText().toString().equals(getString(R.string.some)))
            hashMapParam.put("luggages", "2");
        else if (mTextLuggages.getText().toString().equals(getString(R.string.alot)))
            hashMapParam.put("luggages", "4");

        hashMapParam.put("comments", mCommentaire.getText().toString());

        if (!mSearchbar.isArriveeEmpty())
            hashMapParam.put("destination", destination);

        if (mIsAnUpdate) {
            // Reset before sending, so the next order is a creation unless it is flagged again.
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

        // Only the cash path sends here. For card payment the prepared request stays in
        // Variables.LAST_* and the recap dialog is shown instead.
        if (mIsPaymentCC)
            showRecapDialog(currentTripModel);
        else
            VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
    }
}
