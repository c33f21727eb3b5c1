/*
 * Reverse-geocodes one Location into a street-level address on a JobIntentService worker and
 * reports it through a ResultReceiver passed in the intent. enqueueWork schedules the job, and
 * onHandleWork forwards it to onHandleIntent. That method reads the receiver, the location and two
 * flags from the intent into fields, asks Geocoder for at most one address, and sends either a
 * failure message or the street, city and house number. Both deliverResultToReceiver overloads
 * copy the two flags and the original location into each result bundle, so onHandleIntent must
 * fill those fields before any result is sent.
 */
package com.welremex.tessa.demo.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.welremex.tessa.demo.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class FetchAddressIntentService extends JobIntentService {
    private static final String TAG = "fetchaddressservice";
    public static final int JOB_ID = 1; //Unique id for each service you have

    protected ResultReceiver mReceiver;
    private boolean mIsTextAddressFrom;
    private boolean mPointOnMap;
    private Location location;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, FetchAddressIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        onHandleIntent(intent);
    }

    protected void onHandleIntent(Intent intent) {
        String errorMessage = "";

        // These fields are read later by deliverResultToReceiver, so they must be set before the
        // geocoder call.
        mReceiver = intent.getParcelableExtra(GeocodingConstants.RECEIVER);
        location = intent.getParcelableExtra(GeocodingConstants.LOCATION_DATA_EXTRA);
        // When absent, the extras default to true and false. Neither flag changes the lookup; both
        // are only sent back to the receiver.
        mIsTextAddressFrom = intent.getBooleanExtra(GeocodingConstants.TEXT_EDIT_FROM, true);
        mPointOnMap = intent.getBooleanExtra(GeocodingConstants.POINT_ON_MAP, false);

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        List<Address> addresses = null;

        try {
            // Asks for at most one result. getFromLocation throws IOException when the geocoding
            // backend can't be reached and IllegalArgumentException for out-of-range coordinates.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    1);
        } catch (IOException ioException) {
            errorMessage = getString(R.string.service_not_available);
            Utils.loge(TAG, errorMessage);

            // After either catch, addresses is still null and errorMessage is set, so the
            // empty-result branch below sends nothing more.
            deliverResultToReceiver(GeocodingConstants.FAILURE_RESULT, errorMessage);
        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = getString(R.string.invalid_lat_long_used);
            Utils.loge(TAG, errorMessage + ". " +
                    "Latitude = " + location.getLatitude() +
                    ", Longitude = " +
                    location.getLongitude());

            deliverResultToReceiver(GeocodingConstants.FAILURE_RESULT, errorMessage);
        }

        if (addresses == null || addresses.size() == 0) {
            // The message is non-empty only when a catch above already set it and sent it; only
            // an empty result gets and sends the no-address text.
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
                Utils.loge(TAG, errorMessage);
                deliverResultToReceiver(GeocodingConstants.FAILURE_RESULT, errorMessage);
            }
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            String addressSection;
            // Prefers the street name alone. Without one, every address line from 0 to
            // getMaxAddressLineIndex is joined with the platform line separator, so two lines
            // become one string with a newline between them. An index of -1 runs no iterations and
            // yields an empty string.
            if (address.getThoroughfare()!=null) {
                addressSection = address.getThoroughfare();
            } else {
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressFragments.add(address.getAddressLine(i));
                }
                addressSection = TextUtils.join(System.getProperty("line.separator"), addressFragments);
            }
            // A locality that is null or the literal text "null" is not used as the city. The
            // sub-locality is tried next, and failing that no city is sent.
            if (address.getLocality() != null && !Objects.equals("null", address.getLocality())) {
                // The house number is passed only when it is non-null and non-empty; otherwise
                // null leaves its key out of the bundle.
                deliverResultToReceiver(GeocodingConstants.SUCCESS_RESULT,
                        addressSection,
                        address.getLocality(),
                        address.getSubThoroughfare() != null && !Objects.equals("", address.getSubThoroughfare()) ? address.getSubThoroughfare() : null);
            } else if (address.getSubLocality() != null && !Objects.equals("null", address.getLocality())) {
                deliverResultToReceiver(GeocodingConstants.SUCCESS_RESULT,
                        addressSection,
                        address.getSubLocality(),
                        address.getSubThoroughfare() != null && !Objects.equals("", address.getSubThoroughfare()) ? address.getSubThoroughfare() : null);
            } else {
                deliverResultToReceiver(GeocodingConstants.SUCCESS_RESULT,
                        addressSection,
                        null,
                        address.getSubThoroughfare() != null && !Objects.equals("", address.getSubThoroughfare()) ? address.getSubThoroughfare() : null);
            }
        }
    }

    /**
     * Failure form: only the message goes under RESULT_DATA_KEY, with no city or number keys.
     */
    private void deliverResultToReceiver(int resultCode, String address) {
        deliverResultToReceiver(resultCode, address, null, null);
    }

    /**
     * Puts the address under RESULT_DATA_KEY, and the city and number only when non-null. It then
     * adds the two flags and the location from the fields and sends the bundle with the result
     * code.
     */
    private void deliverResultToReceiver(int resultCode, String address, String city, String number) {
        Bundle bundle = new Bundle();
        bundle.putString(GeocodingConstants.RESULT_DATA_KEY, address);
        Utils.logd(TAG, "address : " +address);
        if (city!=null) {
            bundle.putString(GeocodingConstants.RESULT_DATA_KEY_CITY, city);
            Utils.logd(TAG, "with city : " +city);
        }
        if (number!=null) {
            bundle.putString(GeocodingConstants.RESULT_DATA_KEY_NUMBER, number);
            Utils.logd(TAG, "with number : " +number);
        }
        bundle.putBoolean(GeocodingConstants.RESULT_DATA_KEY_BOOL, mIsTextAddressFrom);
        bundle.putBoolean(GeocodingConstants.POINT_ON_MAP, mPointOnMap);
        bundle.putParcelable(GeocodingConstants.LOCATION_DATA_EXTRA, location);
        // mReceiver comes from the RECEIVER extra, so the caller must have supplied it.
        mReceiver.send(resultCode, bundle);
    }
}
