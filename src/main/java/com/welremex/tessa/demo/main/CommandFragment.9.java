package com.welremex.tessa.demo.main;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.adapter.EditableConstraintAdapter;
import com.welremex.tessa.demo.analytics.AnalyticsApplication;
import com.welremex.tessa.demo.components.Searchbar;
import com.welremex.tessa.demo.components.VolleyInterface;
import com.welremex.tessa.demo.model.AddressModel;
import com.welremex.tessa.demo.model.CardModel;
import com.welremex.tessa.demo.model.PlaceModel;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Booking screen: shows the map and radar taxis, estimates the price, applies server parameters to
 * preferences and picks the payment card and billing address. Many fields are static, so only one
 * live instance is expected.
 */
public class CommandFragment extends Fragment implements VolleyInterface, OnMapReadyCallback {
    private static final String TAG = "CommandFragment";

    public static int PANEL_CURRENT_PHASE = -1;

    // parameters
    private static CommandFragment mFragment = null;
    private String mMenuLogoName, mStartLogoName;
    private Target mTargetStartLogo, mTargetMenuLogo;
    private List<Marker> mRadarMarkers;
    private static AddressModel mAddressSelected;
    private static CardModel mCCSelected;
    /**
     * Zero means the ride is for now; any other value is the booking time in epoch milliseconds.
     */
    public static long mDateTime = 0;
    private Boolean showPrice;
    private boolean mHaveToRequestRadar;
    public boolean mAddressRequested = false;
    public boolean mMyLocationRequested = false;
    // payment views
    static View mPaymentAddress;
    static TextView mPaymentAddressText;
    static View mPaymentMethodCC;
    static TextView mPaymentMethodCCText;
    // map data
    public GoogleMap mMap;

    @BindView(R.id.price_layout)
    View mPriceLayout;
    @BindView(R.id.price_container)
    View mPriceContainer;
    @BindView(R.id.price_loader)
    ProgressBar mPriceLoader;
    @BindView(com.welremex.tessa.taxi_tele_bdx.R.id.price)
    TextView mPrice;
    private FloatingActionButton mFab;

    @BindView(R.id.recycler_constraints)
    RecyclerView mRecyclerConstraints;
    public Searchbar mSearchbar;

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    private void showPriceView(String price) {
        Utils.logw(TAG, "showPriceView()");
        showPrice = true;
        mPrice.setText(price);
        goneView(mPriceLoader);
        makeViewVisible(mPriceContainer);
        // The peek height is recalculated only on the first reveal, when the layout goes from GONE
        // to visible.
        if (mPriceLayout.getVisibility() == View.GONE) {
            makeViewVisible(mPriceLayout);
            setCommandPeekHeight();
        }
    }

    private String calculateFaresFromJsonResponse(JSONObject response) {
        // A stored method of 1 selects card payment, which is passed on as isRateTime and adds the
        // card surcharge to the fare.
        boolean isCCMethod = BaseActivity.mPreferences.getInt("paiement_method", 0) == 1;
        // check if we are in a night period
        Calendar c = Calendar.getInstance(Utils.getNetCabTimeZone());
        // With no booking time set, the calendar keeps the current time in the company time zone.
        if (CommandFragment.mDateTime != 0) {
            c.setTimeInMillis(CommandFragment.mDateTime);
        }
        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);

        // Day pricing covers hours from night_price_end to night_price_start inclusive, 7 to 21 by
        // default. So 21:45 is still day (hour 21), while 22:00 and 06:59 are night.
        boolean isNightConstraintEnable = !(hourOfDay >= BaseActivity.mPreferences.getInt("night_price_end", 7) && hourOfDay <= BaseActivity.mPreferences.getInt("night_price_start", 21));
        if (isNightConstraintEnable) {
            // The range is used only when the server sent one and estimated_price_rate is on.
            // Otherwise the single fare value is shown.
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
     * Precondition: range_key must name an object in response. The caller checks this with
     * optJSONObject before calling.
     */
    private String getPriceRangeValue(JSONObject response, String range_key, Boolean isRateTime) {
        JSONObject nightRange = response.optJSONObject(range_key);
        Double min_price = nightRange.optDouble("min");
        Double max_price = nightRange.optDouble("max");
        Utils.logw(TAG, "getPriceRangeValue minPrice = " + min_price + " - maxPrice = " + max_price);
        if (isRateTime) {
            double flatRate = nightRange.optDouble("flat_rate");
            Double variableRateTime = nightRange.optDouble("variable_rate_pct") / 100;
            // Both bounds take the same surcharge. For example, min 20, flat_rate 1.5 and
            // variable_rate_pct 5 give 20 + 1.5 + 20 × 0.05 = 22.50.
            min_price = min_price + flatRate + (min_price * variableRateTime);
            max_price = max_price + flatRate + (max_price * variableRateTime);
        }
        // The French locale formats with a decimal comma, so 22.5 is shown as "22,50€".
        String minPrice = String.format(Locale.FRENCH, "%.2f", min_price) + "\u20ac";
        String maxPrice = String.format(Locale.FRENCH, "%.2f", max_price) + "\u20ac";
        return minPrice + " - " + maxPrice;
    }

    private String getPriceFareValue(JSONObject response, String fare_key, Boolean isRateTime) {
        // Here flat_rate and variable_rate_pct are read from the top-level response, not from a
        // range object.
        Double min_price = response.optDouble(fare_key);
        if (isRateTime) {
            double flatRate = response.optDouble("flat_rate");
            Double variableRateTime = response.optDouble("variable_rate_pct") / 100;
            min_price = min_price + flatRate + (min_price * variableRateTime);
        }
        return String.format(Locale.FRENCH, "%.2f", min_price) + "\u20ac";
    }

    /**
     * Parameter names not listed are ignored. Integer.valueOf throws NumberFormatException for
     * non-numeric values of the numeric keys.
     */
    private void analyseParameter(String name, String value) {
        switch (name) {
            case "logo_start": {
                // The logo file name is the last path segment of the URL. A download starts only
                // when it differs from the stored name.
                String[] logoname = value.split("/");
                String name_logo = logoname[logoname.length - 1];
                if (!BaseActivity.mPreferences.getString("logo_start", "").equals(name_logo)) {
                    mStartLogoName = name_logo;
                    // Picasso keeps only a weak reference to a Target, so the Target is held in a
                    // field to survive until the image loads.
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
                // The stored flag is true for any non-zero value, while the "required" hint is
                // shown only for exactly 1.
                BaseActivity.mPreferences.edit().putBoolean("dst_obl", Integer.valueOf(value) != 0).apply();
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
                // apply() updates the in-memory preferences at once, so the value just written can
                // be read back here.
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
        int mNoOfColumns = Utils.calculateNbOfColumns(context, 110);
        mRecyclerConstraints.setLayoutManager(new GridLayoutManager(context, mNoOfColumns));
        //set data and list adapter
        mRecyclerConstraints.setAdapter(new EditableConstraintAdapter(Variables.CONTRAINT_MAP, context));
    }

    /**
     * Static entry point. It relies on mFragment and the payment views already being set by a live
     * fragment.
     */
    public static void recalculateCreditCards() {
        mPaymentMethodCC.setEnabled(true);
        Variables.CREDIT_CARDS.size();
        // With no saved card, the card option is disabled and the payment method is reset to 0
        // before the click handler refreshes the UI.
        if (Variables.CREDIT_CARDS.size() == 0) {
            mPaymentMethodCC.setEnabled(false);
            mPaymentMethodCCText.setText(mFragment.getString(R.string.no_credit_card_saved));

            BaseActivity.mPreferences.edit().putInt("paiement_method", 0).apply();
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
                    // The default passed to getString is the card's own id. With no stored
                    // "credit_card", every card matches and the last card in the list ends up
                    // selected.
                    if (creditCard.getId().equals(BaseActivity.mPreferences.getString("credit_card", creditCard.getId()))) {
                        cc = Variables.CREDIT_CARDS.get(index);
                    }
                    index++;
                }
            } catch (Exception e) {
                // Any failure while matching falls back to the first card.
                cc = Variables.CREDIT_CARDS.get(0);
            }
            mCCSelected = cc;
            mPaymentMethodCCText.setText(String.format("%s%s", cc.getName(), cc.getDate()));
        }
    }

    public static void recalculateAddresses() {
        // A disabled address view shows the placeholder even when addresses exist, and it leaves
        // mAddressSelected unchanged.
        if (Variables.ADDRESSES.size() == 0 || !mPaymentAddress.isEnabled()) {
            mPaymentAddressText.setText(R.string.no_facturation_address);
        } else {
            AddressModel address = Variables.ADDRESSES.get(0);
            try {
                for (AddressModel addressModel : Variables.ADDRESSES) {
                    // As with cards, a missing "address" preference makes every entry match, so
                    // the last address wins.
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
        // Markers are added only while radar requests are wanted. Every marker is kept in
        // mRadarMarkers so clearRadarMarkers can remove it later.
        if (!mHaveToRequestRadar) return;
        for (int i = 0; i < taxis.length(); i++) {
            JSONObject taxi = taxis.getJSONObject(i);
            MarkerOptions options = new MarkerOptions().position(
                    new LatLng(taxi.getDouble("latitude"), taxi.getDouble("longitude"))
            );
            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.taxi_icon));
            // The 0.5/0.5 anchor centres the taxi icon on its coordinates instead of at the
            // bottom-centre default.
            options.anchor((float) 0.5, (float) 0.5);
            mRadarMarkers.add(mMap.addMarker(options));
        }
    }

    private void clearRadarMarkers() {
        for (Marker marker : mRadarMarkers) {
            marker.remove();
        }
        // The list is emptied after removal so removed markers are not removed again.
        mRadarMarkers.clear();
    }

    /**
     * Showing always resets the button to invisible and zero scale first. The grow animation runs
     * after 600 ms only while the FAB is not fully opaque.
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
            // Hiding applies only to the FAB itself, and only if it is not already transparent.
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
        // Both fine and coarse permissions must be granted. Otherwise the my-location layer is
        // left as it is and nothing is reported.
        if (ActivityCompat.checkSelfPermission(Variables.BASE_ACTIVITY,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(Variables.BASE_ACTIVITY,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(enable);
        }
    }

    public class AddressResultReceiver extends ResultReceiver {
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Receives a resolved address and updates the search bar and the map.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The request flags are cleared before the result code is checked, so a failed lookup
            // also lets a new request start.
            mAddressRequested = false;
            mMyLocationRequested = false;
            String mAddressOutput = resultData.getString("fr.tessa.netcab.RESULT_DATA_KEY");
            String mAddressCity = resultData.getString("fr.tessa.netcab.RESULT_DATA_KEY_CITY");
            String mAddressNumber = resultData.getString("fr.tessa.netcab.RESULT_DATA_KEY_NUMBER");
            boolean mStartPlace = resultData.getBoolean("fr.tessa.netcab.RESULT_DATA_KEY_BOOL");
            boolean pointOnmap = resultData.getBoolean("pointOnMap");
            Location myLocation = resultData.getParcelable("fr.tessa.netcab.LOCATION_DATA_EXTRA");
            // Display the address string on UI.
            if (resultCode == 0) {
                if (mStartPlace) {
                    // start
                    PlaceModel place = new PlaceModel();
                    place.setStreet(mAddressOutput);
                    place.setCity(mAddressCity);
                    place.setNumber(mAddressNumber);
                    if (myLocation != null) {
                        place.setLatitude(myLocation.getLatitude());
                        place.setLongitude(myLocation.getLongitude());
                    } else {
                        // Without a location, the place gets coordinates 0,0.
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

                if (pointOnmap) {
                    // A map-picked point with no location returns early, which also skips
                    // newCameraCenter.
                    if (myLocation == null) return;
                    // In phase 0 the camera only moves to the point at zoom 16. In later phases a
                    // marker is placed instead, and setting the destination also refreshes the
                    // price.
                    if (PANEL_CURRENT_PHASE == 0) {
                        CameraPosition cp = new CameraPosition.Builder()
                                .target(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()))
                                .zoom(16)
                                .build();
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
                    } else {
                        if (mStartPlace) {
                            setStartMarker(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), true);
                        } else {
                            setEndMarker(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), true);
                            showPrice();
                        }
                    }
                }
                newCameraCenter();

            } else {
                // On failure the departure field is reset even if the lookup was for the
                // destination.
                mSearchbar.resetStartPlace();
                mSearchbar.setDepartHint(mAddressOutput);
                mSearchbar.setDepartProgressHidden();
            }
        }
    }
}
