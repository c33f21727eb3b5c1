package com.welremex.tessa.demo.main;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.analytics.AnalyticsApplication;
import com.welremex.tessa.demo.components.Searchbar;
import com.welremex.tessa.demo.components.Toolbar;
import com.welremex.tessa.demo.components.VolleyInterface;
import com.welremex.tessa.demo.database.SqlDatabase;
import com.welremex.tessa.demo.main.dialog.DuplicateTripDialog;
import com.welremex.tessa.demo.model.PlaceModel;
import com.welremex.tessa.demo.model.TripModel;
import com.welremex.tessa.demo.utils.ImageSaver;
import com.welremex.tessa.demo.utils.NotificationHelper;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandFragment extends Fragment implements OnMapReadyCallback, VolleyInterface {
    private static CommandFragment mFragment;
    private final String TAG = "CommandFragment";

    private static Handler UIHandler = new Handler(Looper.getMainLooper());

        public static NotificationHelper mNotification;
    private SqlDatabase mDatabase;

        public Searchbar mSearchbar;
    private Toolbar mToolbar;
        @BindView(R.id.bottom_sheet_command_layout)
    LinearLayout mBottomSheetCommandLayout;
        private boolean mBottomSheetCommandWasExpanded;
        @BindView(R.id.bottom_sheet_taxi_layout)
    CardView mBottomSheetTaxiLayout;
    private boolean mBottomSheetTaxiWasExpanded;
    private View mDestinationView;
    private String mMenuLogoName;
    private String mStartLogoName;

    /**
     * This is static and starts at -1. commandCallback reads 0, 1 and 2 from it when the sheet
     * collapses.
     */
    public static int PANEL_CURRENT_PHASE = -1;

        @BindView(R.id.bottom_sheet_srcollview)
    ScrollView mScrollViewOptions;
        @BindView(R.id.sub_options_icon)
    ImageView mSubOptionsIcon;
    private List<Marker> mRadarMarkers = new ArrayList<>();

        @BindView(R.id.bg_color_reveal_accent)
    View mBgAccentReveal;
        @BindView(R.id.bg_color_reveal_green)
    View mBgGreenReveal;

    private boolean mIsMapTouchEnabled = true;
    private boolean mTaxiFound = false;
    private boolean mRequestRadar = false;
    private boolean mCanRequestRadar = true;
    private boolean mHaveToRequestRadar = true;
    private boolean mIsAnUpdate = false;
    private Boolean showPrice = false;
    private Boolean showEta = false;
    private final int someWaitInterval = 20;

    // Reads the user's bookings and offers the duplicate-trip dialog when one matches the current request.
    private VolleyInterface checkTripsInterface = new VolleyInterface() {
        @Override
        public void onResponse(JSONObject jsonObject, String url) throws JSONException {
            JSONObject obj = jsonObject.getJSONObject("result");

            if (obj == null) {
                Utils.loge(TAG, "checkTrips : DATA IS NULL");
                return;
            }

            int resultCode = obj.getInt("result_code");

            // Responses for any other url are ignored here, and checkTripAddress is not called for
            // them.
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

                            String comment = item.optString("comments");
                            if (!comment.equals("")) {
                                // Only one leading newline is removed. For example, "\n\nLate"
                                // becomes "\nLate".
                                if (comment.startsWith("\n")) {
                                    comment = comment.substring(1);
                                }
                                trip.setComment(comment);
                            }

                            trip.setLuggages(item.optString("luggages"));
                            trip.setPassengers(item.optString("passengers"));
                            trip.setContraints(item.optString("constraints"));

                            if (item.has("payment")) {
                                JSONObject payment = item.getJSONObject("payment");
                                // The amount stays null when the payment object has no amount key.
                                trip.setAmount(payment.optString("amount", null));
                            }

                            JSONObject from = item.getJSONObject("pickup");
                            trip.setFrom(from.getString("address"));
                            trip.setFromCity(from.optString("city"));

                            // The street number is set only when it is present and non-empty, so
                            // an existing value on the model is never overwritten with "".
                            if (from.optString("street_number") != null && !from.optString("street_number").equals(""))
                                trip.setFromNumber(from.optString("street_number"));
                            trip.setFromPos(new LatLng(
                                    from.getDouble("latitude")
                                    , from.getDouble("longitude"))
                            );

                            // The destination is optional. Without it, the to fields, including
                            // toPos, are left unset.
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

                            // Only bookings whose numeric state is below 10 become candidates for
                            // matching. The state is also read with getInt, so a non-numeric state
                            // throws here.
                            if (status.getInt("state") < 10) {
                                tripModelArrayList.add(trip);
                            }
                        }

                        // Reverses TripModel's natural ordering, so tripMatching sees the
                        // candidates in that reversed order.
                        Collections.sort(tripModelArrayList, Collections.reverseOrder());

                        // This runs whenever the bookings read succeeds, before matching, so the
                        // order layout is hidden whether or not a duplicate is found.
                        hideOrderLayout(true);

                        TripModel matchedTrip = tripMatching(tripModelArrayList);

                        // With no match, a non-zero result code or a network error, the flow
                        // always continues through checkTripAddress. Only a match interrupts it.
                        if (matchedTrip == null) {
                            checkTripAddress();
                        } else {
                            String tripModel = new Gson().toJson(matchedTrip);
                            Intent intent = new Intent(getContext(), DuplicateTripDialog.class);
                            intent.putExtra("duplicateTrip", tripModel);
                            // The host activity must handle request code 1010 in its
                            // onActivityResult. requireNonNull throws if the fragment is no longer
                            // attached.
                            Objects.requireNonNull(getActivity()).startActivityForResult(intent, 1010);
                        }

                    } else {
                        checkTripAddress();
                    }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            checkTripAddress();
        }
    };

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

    private BottomSheetBehavior.BottomSheetCallback commandCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_EXPANDED:
                    mBottomSheetCommandWasExpanded = true;
                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    // The collapse work runs only after an expansion, so the sheet's first
                    // collapsed state does not recenter the camera.
                    if (mBottomSheetCommandWasExpanded) {
                        mBottomSheetCommandWasExpanded = false;
                        newCameraCenter();

                        // PANEL_CURRENT_PHASE 1 or 2 shows the destination row, and 0 hides it.
                        // Other values leave its visibility unchanged.
                        if (PANEL_CURRENT_PHASE == 1 || PANEL_CURRENT_PHASE == 2) {
                            mScrollViewOptions.scrollTo(0, 0);
                            newCameraCenter();
                            mDestinationView.setVisibility(View.VISIBLE);
                        }
                        if (PANEL_CURRENT_PHASE == 0) {
                            mDestinationView.setVisibility(View.GONE);
                        }
                    }

                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // The icon rotates with the sheet: offset 0 gives 0°, 0.5 gives -90° and 1 gives
            // -180°.
            mSubOptionsIcon.setRotation(-(180F * slideOffset));
            // There are three bands. Above 0.7 the toolbar is shown on a white background. From
            // 0.5 to 0.7 both the searchbar and the toolbar are hidden on the shadow drawable. At
            // 0.5 or below the searchbar returns.
            if (slideOffset > 0.7) {
                if (!mToolbar.isVisible()) {
                    mToolbar.setVisible();
                    mScrollViewOptions.scrollTo(0, 0);
                    showSubOptions();
                }

                // The drawable is cleared first, so the plain white color replaces the shadow
                // background.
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

    private boolean taxiIsReveal = false;

    private BottomSheetBehavior.BottomSheetCallback taxiCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_EXPANDED:
                    mBottomSheetTaxiWasExpanded = true;
                    // taxiIsReveal keeps the reveal to one run per expansion. It is cleared only
                    // when the sheet slides back into the 0.5–0.7 band.
                    if (!taxiIsReveal) {
                        taxiIsReveal = true;
                        // A found taxi reveals the green layer and hides the accent layer.
                        // Otherwise the accent layer is revealed.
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

                    newCameraCenter();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBottomSheetTaxiLayout.getLayoutParams();

            // Every slide event above 0.7 starts a new 250 ms animator from the current top margin
            // toward 0, which brings the card to full width.
            if (slideOffset > 0.7) {
                ValueAnimator animator = ValueAnimator.ofInt(params.topMargin, 0);

                animator.addUpdateListener(valueAnimator -> {
                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)
                            mBottomSheetTaxiLayout.getLayoutParams();
                    param.topMargin = (Integer) valueAnimator.getAnimatedValue();
                    // The same animated value drives the top, left and right margins, so all three
                    // shrink or grow together.
                    param.leftMargin = (Integer) valueAnimator.getAnimatedValue();
                    param.rightMargin = (Integer) valueAnimator.getAnimatedValue();
                    mBottomSheetTaxiLayout.requestLayout();
                });

                animator.setDuration(250);
                animator.start();

                mBottomSheetTaxiLayout.invalidate();
            } else if (slideOffset > 0.5) {
                // The animator always targets 8dp margins, but it only starts when the reveal is
                // being undone. The 10dp corner radius is set on every event in this band.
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
     * When run, this allows radar requests again.
     */
    private Runnable mCanRequestMapTimer = () -> mCanRequestRadar = true;

    private Target mTargetStartLogo = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The file name is read when the bitmap arrives, so mStartLogoName must already hold
            // the right name at that point. The preference is written only after the save.
            new ImageSaver(Variables.BASE_ACTIVITY)
                    .setFileName(mStartLogoName)
                    .save(bitmap);
            BaseActivity.mPreferences.edit().putString("logo_start", mStartLogoName).apply();
        }

        // On failure nothing is written, and "logo_start" keeps its previous value.
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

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
     * The runnable is posted to the main looper, so it can be called from any thread and always
     * runs on the UI thread.
     */
    public static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }

    /**
     * The instance is created lazily and the check is not synchronized, so this should be called
     * from the main thread only.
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

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These helpers are tied to Variables.BASE_ACTIVITY, so they are obtained once the
        // activity exists.
        mNotification = NotificationHelper.get(Variables.BASE_ACTIVITY);
        mDatabase = SqlDatabase.getInstance(Variables.BASE_ACTIVITY);


    }
}
