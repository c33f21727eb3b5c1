package com.welremex.tessa.demo.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.components.Searchbar;
import com.welremex.tessa.demo.components.Toolbar;
import com.welremex.tessa.demo.components.VolleyHelper;
import com.welremex.tessa.demo.components.VolleyInterface;
import com.welremex.tessa.demo.database.SqlDatabase;
import com.welremex.tessa.demo.model.ConstraintModel;
import com.welremex.tessa.demo.model.CurrentTripModel;
import com.welremex.tessa.demo.model.PlaceModel;
import com.welremex.tessa.demo.model.TaxiModel;
import com.welremex.tessa.demo.model.TripModel;
import com.welremex.tessa.demo.utils.NotificationHelper;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Fragment
 * Main activity Map page
 */
public class CommandFragment extends Fragment implements OnMapReadyCallback, VolleyInterface {

    /**
     * Static and shared by all instances; it is -1 until a panel phase is set.
     */
    public static int PANEL_CURRENT_PHASE = -1;
    public static NotificationHelper mNotification;

    private static Marker mEndMarker;
    private static CommandFragment mFragment;
    public static TextView mDate;
    public static long mDateTime;
    private boolean mIsAnUpdate;
    private String mUpdateId;

    private BottomSheetBehavior<View> taxiBehavior;
    public BottomSheetBehavior<View> commandBehavior;

    public GoogleMap mMap;
    private ListenerAddFromPos listenerFrom;
    private ListenerAddFromPos listenerTo;
    private SqlDatabase mDatabase;

    public int mOrderingState;
    private boolean mTaxiFound;
    private Boolean showPrice;

    @BindView(R.id.recycler_constraints) RecyclerView mRecyclerConstraints;
    @BindView(R.id.bottomsheet_taxi_head_green) View mBackgroundGreen;
    @BindView(R.id.bottomsheet_taxi_progress) View mBackgroundProgress;

    @BindView(R.id.eta_taxi) TextView mEtaFound;
    @BindView(R.id.libelle_found) TextView mLibelleFound;
    @BindView(R.id.eta_taxi_lib_mins) TextView mEtaMinFound;
    @BindView(R.id.num_taxi_layout) LinearLayout mNumTaxiLayout;
    @BindView(R.id.num_taxi_value) TextView mNumTaxiValue;
    @BindView(R.id.taxi_infos) TextView mInfosFound;
    @BindView(R.id.bottomsheet_taxi_cancel) LinearLayout mCancelTrip;
    @BindView(R.id.bottomsheet_taxi_end) LinearLayout mEndTrip;
    @BindView(R.id.text_luggages) TextView mTextLuggages;
    @BindView(R.id.text_passengers) TextView mTextPassengers;
    @BindView(com.welremex.tessa.taxi_tele_bdx.R.id.comment) EditText mCommentaire;

    private Toolbar mToolbar;

    public Searchbar mSearchbar;

    /**
     * Shows the trip summary before ordering; the conditions text row is shown only when a
     * "cgv_info" preference exists.
     */
    private void showRecapDialog(CurrentTripModel model) {
        LayoutInflater inflater = (LayoutInflater) Variables.BASE_ACTIVITY.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_recap, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Back press and outside touches do not close the dialog; only the confirm and cancel
        // buttons dismiss it.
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
            // Sends again whatever request was last stored in Variables.LAST_DATA, LAST_TAG,
            // LAST_ADDRESS and LAST_INTERFACE, so those must be set before this dialog opens.
            VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
            dialog.dismiss();
        });

        cancelActionButton.setOnClickListener(v -> {
            // Cancelling clears the stored trip id and persists ordering state 0 under
            // "app_state", so a restart does not resume the trip.
            BaseActivity.mPreferences.edit().putString("current_trip", "").apply();
            mOrderingState = 0;
            BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply();
            baseActivityCall3();
            mNotification.cancelNotification();
            dialog.dismiss();
        });
    }

    private void setFoundTaxi() {
        mTaxiFound = true;
        // State 4 is persisted so the "order now" button later reopens panel phase 4 instead of
        // starting a new order.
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
     * Runs on the UI thread. State -1 and unlisted states change nothing in the first switch. Only
     * states 5 and 6 trigger setFoundTaxi and the reveal, and only once, guarded by mTaxiFound.
     * The cancel or end buttons are shown only in panel phases 3 and 4.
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
                    if (PANEL_CURRENT_PHASE == 3 || PANEL_CURRENT_PHASE == 4) {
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
                    if (PANEL_CURRENT_PHASE == 3 || PANEL_CURRENT_PHASE == 4) {
                        mCancelTrip.setVisibility(View.VISIBLE);
                        mEndTrip.setVisibility(View.GONE);
                    } else {
                        mCancelTrip.setVisibility(View.GONE);
                        mEndTrip.setVisibility(View.GONE);
                    }
                    break;
                // State 9 hides the ETA, and the second switch has no case for it, so the ETA
                // stays hidden. In phases 3 and 4 only the end button is offered.
                case 9:
                    setTaxiInformations(taxiModel);
                    mEtaFound.setVisibility(View.GONE);
                    mEtaMinFound.setVisibility(View.GONE);
                    if (PANEL_CURRENT_PHASE == 3 || PANEL_CURRENT_PHASE == 4) {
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
            // The title uses the label's current text, so a null description keeps the previous
            // label as the title.
            mToolbar.setTitle(mLibelleFound.getText().toString());

            // The taxi number is shown only when it is non-null, non-empty and the
            // "hide_taxi_number" preference is false.
            if (taxiModel.getTaxi() != null && !taxiModel.getTaxi().equals("") && !BaseActivity.mPreferences.getBoolean("hide_taxi_number", false)) {
                mNumTaxiLayout.setVisibility(View.VISIBLE);
                mNumTaxiValue.setText(taxiModel.getTaxi());
            } else
                mNumTaxiLayout.setVisibility(View.GONE);

            switch (taxiModel.getState()) {
                case 5:
                case 6:
                case 7: // xx mins
                    mEtaFound.setText(taxiModel.getEta());
                    mEtaFound.setVisibility(View.VISIBLE);
                    mEtaMinFound.setVisibility(View.VISIBLE);

                    // An ETA of "0" or "1" takes the singular unit. A null or empty ETA shows
                    // "..." with the plural unit.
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

    private void setTaxiInformations(TaxiModel taxiModel) {
        // Brand and color are both required. The model is optional and goes between them, giving
        // "brand model color" or "brand color".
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

    /**
     * Ends the trip locally: deletes the stored current trip, persists state 0 and removes the
     * notification.
     */
    @OnClick(R.id.bottomsheet_taxi_end)
    void onTaxiEndClicked() {
        mDatabase.deleteCurrentTrip(BaseActivity.mPreferences.getString("current_trip", null));
        mOrderingState = 0;
        BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply();
        mNotification.cancelNotification();
        baseActivityCall3();
    }

    public void orderAgainUI(boolean mIsLater) {
        if (mIsLater) {
            setPanelPhase(2);
            mToolbar.setTitle(getString(R.string.toolbar_action2));
        } else {
            setPanelPhase(1);
            mToolbar.setTitle(getString(R.string.toolbar_action1));
        }
    }

    public void orderUpdateUI() {
        mIsAnUpdate = true;
        setPanelPhase(2);
        mToolbar.setTitle(getString(R.string.toolbar_action2));
    }

    public void setDataFromTripModel(TripModel mCurrentTrip) {
        animateDrawerIconToBackIcon(true);
        PlaceModel fromPlace = new PlaceModel();
        fromPlace.setStreet(mCurrentTrip.getFrom());
        fromPlace.setCity(mCurrentTrip.getFromCity());
        fromPlace.setNumber(mCurrentTrip.getFromNumber());
        // The origin position must be non-null. The destination is optional, and without it no end
        // marker is set and the price is hidden.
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

        // Id, date and timestamp are taken from the trip only in update mode, which orderUpdateUI
        // turns on.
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
        // For "0", "1" and "2" the switch below overwrites this text with a word, so only other
        // counts, such as "3", keep the raw number. A null luggage value throws here.
        mTextLuggages.setText(mCurrentTrip.getLuggages().equals("0") ? getString(R.string.none) : mCurrentTrip.getLuggages());

        switch (mCurrentTrip.getLuggages()) {
            case "0":
                mTextLuggages.setText(getString(R.string.none));
                break;
            case "1":
                mTextLuggages.setText(getString(R.string.some));
                break;
            case "2":
                mTextLuggages.setText(getString(R.string.alot));
                break;
        }

        // On set les info dans le panel
        for (int j = 0; j < Variables.CONTRAINT_MAP.size(); j++) {

            ConstraintModel constraint = Variables.CONTRAINT_MAP.get(j);

            // Constraint masks and the trip's constraint field are hex strings compared bit by
            // bit: mask "4" against trip "6" gives 4 & 6 = 4, so that constraint is checked, while
            // mask "1" gives 0 and it is unchecked. Long.parseLong with radix 16 throws
            // NumberFormatException on empty or non-hex text, and on values above
            // 7FFFFFFFFFFFFFFF.
            Long mask = Long.parseLong(constraint.getMask(), 16);
            Long myDatas = Long.parseLong(mCurrentTrip.getContraints(), 16);
            Long result = mask & myDatas;

            // La contrainte est cochée si son masque est présent dans la course
            if (result != 0) {
                constraint.setChecked(true);
            } else {
                constraint.setChecked(false);
            }
        }

        // Adapter and layout manager are cleared before addConstraints, so the list is rebuilt
        // with the checked flags set just above.
        mRecyclerConstraints.setAdapter(null);
        mRecyclerConstraints.setLayoutManager(null);
        addConstraints();

        String comment = mCurrentTrip.getComment();

        // Comments holding the day or night fare estimate text are not copied back into the
        // comment field; any other non-null comment is.
        if (comment != null && !comment.contains("Estimation tarif jour :") && //NON-NLS
                !comment.contains("Estimation tarif nuit :")) { //NON-NLS
            mCommentaire.setText(mCurrentTrip.getComment());
        }
        newCameraCenter();
    }

    private void rippleEffect() {

        // Circular reveal exists from API 21. Older devices show the green header at once. The
        // progress view is hidden only after the reveal ends.
        if (Build.VERSION.SDK_INT >= 21) {
            // get the center for the clipping circle
            int cx = mBackgroundGreen.getHeight() / 2;
            int cy = 0;

            // The reveal radius is the larger side of the header, so the circle covers it fully.
            int finalRadius = Math.max(mBackgroundGreen.getWidth(), mBackgroundGreen.getHeight());

            Animator anim = ViewAnimationUtils.createCircularReveal(mBackgroundGreen, cy, cx, 0, finalRadius);
            mBackgroundGreen.setVisibility(View.VISIBLE);
            anim.start();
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
        View commanderMaintenant = view.findViewById(R.id.button_commander_now);
        View commanderLaterButton = view.findViewById(R.id.button_commander_resa);

        // Contrôle du bouton commander maintenant
        commanderMaintenant.setOnClickListener(v -> {

            // With a trip in state 3 or 4, this button reopens that panel phase. Otherwise it
            // starts an immediate order, and only when a departure is set.
            if (mOrderingState == 3) {
                setPanelPhase(3);
                animateDrawerIconToBackIcon(true);
            } else if (mOrderingState == 4) {
                setPanelPhase(4);
                animateDrawerIconToBackIcon(true);
            } else {

                if (!mSearchbar.isDepartEmpty()) {
                    BaseActivity.mTracker.send(new HitBuilders.EventBuilder().setCategory("Main").setAction("Order Now").build());
                    setPanelPhase(1);
                    animateDrawerIconToBackIcon(true);
                    mToolbar.setTitle(getString(R.string.toolbar_action1));

                    // Set le back du toolbar
                    mToolbar.setBackOnClickListener(view1 -> {
                        // Back collapses the command sheet only when it is expanded; other sheet
                        // states are left as they are.
                        if (commandBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            commandBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    });
                }

            }
        });

        // Contrôle du bouton commander plus tard
        commanderLaterButton.setOnClickListener(v -> {
            // The icon animates to the back arrow even when no departure is set, because this call
            // comes before the check.
            animateDrawerIconToBackIcon(true);
            if (!mSearchbar.isDepartEmpty()) {
                BaseActivity.mTracker.send(new HitBuilders.EventBuilder().setCategory("Main").setAction("Order Later").build());
                setPanelPhase(2);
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
                // An empty stored id means no server-side booking is known, so the else branch
                // only resets local state.
                String id = BaseActivity.mPreferences.getString("current_trip", "");
                if (!id.equals("")) {

                    BaseActivity.mTracker.send(new HitBuilders.EventBuilder().setCategory("Main").setAction("Cancel Order").build());

                    HashMap<String, Object> map = new HashMap<>();
                    HashMap<String, String> pairs = new HashMap<>();
                    // The booking reference has the form "mob/<id>/1", for example id "123" gives
                    // "mob/123/1".
                    pairs.put("reference", "mob/" + id + "/1");
                    JSONObject obj = new JSONObject(pairs);
                    map.put("parameters", obj);

                    // The request is stored in Variables before sending so the same request can be
                    // sent again from the recap dialog.
                    Variables.LAST_TAG = "cancel_booking";
                    Variables.LAST_DATA = map;
                    Variables.LAST_ADDRESS = "/booking/cancel_booking.php";
                    Variables.LAST_INTERFACE = this;

                    VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
                } else {
                    mDatabase.deleteCurrentTrip(null);
                    mOrderingState = 0;
                    BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply();
                    mNotification.cancelNotification();
                    baseActivityCall3();
                }
                // The dialog closes in both branches, whether or not a request was sent.
                alert.dismiss();
            });
        });

    }

    private void animateDrawerIconToBackIcon(boolean toBack) {
        ValueAnimator anim;
        if (toBack) {
            // Drives the drawer toggle's slide offset from 0 to 1 to draw the back arrow, or from
            // 1 to 0 to return to the drawer icon, over 500 ms. Only the forward direction enables
            // home-as-up.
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
            Utils.getAddressFromPlace(mFragment.getContext(), m, listenerFrom);

            // In phase 0 a new origin only moves the camera, at zoom 16. In other phases it moves
            // the start marker, and shows the price when an end marker already exists.
            if (PANEL_CURRENT_PHASE == 0) {
                CameraPosition cp = new CameraPosition.Builder().target(m.getLatLng()).zoom(16).build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
            } else {
                setStartMarker(m.getLatLng(), true);
                if (mEndMarker != null) showPrice();
            }

            // The radar request for a new origin is posted 2000 ms later on the calling thread's
            // looper.
            new Handler().postDelayed(() -> requestRadar(true), 2000);
        } else {
            Utils.getAddressFromPlace(mFragment.getContext(), m, listenerTo);
            setEndMarker(m.getLatLng(), true);
            showPrice();
        }
        newCameraCenter();
    }
}
