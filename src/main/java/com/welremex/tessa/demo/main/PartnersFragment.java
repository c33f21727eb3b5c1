/*
 * Lists partners near the user's last known location and can open them on a map. onCreateView
 * checks for a stored location and, if there is one, sends a "partners" request; onRefresh sends
 * the same request again after clearing the adapter. onResponse fills the adapter from the
 * "partners" reply, sends one "photos" request per partner, and fills in each partner's image when
 * its photo reply arrives. The location is read from the shared Variables.LOCATION, and the map
 * button passes the current list to PartnersMapActivity through Variables.PARTNERS_MAP. Screen
 * views and partner clicks are reported to the base activity's analytics tracker.
 */
package com.welremex.tessa.demo.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.adapter.PartnersAdapter;
import com.welremex.tessa.demo.components.VolleyInterface;
import com.welremex.tessa.demo.components.VolleyTripAdvisorHelper;
import com.welremex.tessa.demo.model.TripAdvisorModel;
import com.welremex.tessa.demo.utils.Variables;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Partners fragment shows the partners near the user.
 * Implements VolleyInterface to obtain the partners data and the onRefreshListener to update the list.
 * A button opens a map of the partners.
 */
public class PartnersFragment extends Fragment implements VolleyInterface,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Variables for partners request and fragment.
     */
    public FusedLocationProviderClient fusedLocationClient;
    /**
     * Assigned in onCreateView; the responses, the refresh and the map button all use it.
     */
    private PartnersAdapter mAdapter;
    private LatLng mPosition;
    /**
     * Stays disabled until a "partners" reply has at least one entry; nothing here turns it off
     * again.
     */
    private ImageButton mPartnersMapButton;
    /**
     * Shown when there is no location, the reply is empty, or a request fails while the list is
     * empty.
     */
    private View noPartnersLayout;
    private SwipeRefreshLayout refresh;

    public PartnersFragment() {
    }

    public static PartnersFragment newInstance() {
        return new PartnersFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a "Partners" screen view every time the fragment resumes, not just once.
        BaseActivity.mTracker.setScreenName("Partners");
        BaseActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onPartnerClicked() {
        BaseActivity.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Partners")
                .setAction("OpenLink")
                .build());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_partners, container, false);
        Toolbar toolbar = view.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.toolbar);
        if (toolbar != null) {
            Variables.BASE_ACTIVITY.setSupportActionBar(toolbar);
        }

        mPartnersMapButton = view.findViewById(R.id.partners_map_button);
        mPartnersMapButton.setEnabled(false);
        mPartnersMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current items are copied into a shared field, and the map activity reads
                // that field in onMapReady; with an empty list nothing opens.
                Variables.PARTNERS_MAP = mAdapter.getItems();
                if (Variables.PARTNERS_MAP.size() > 0) {
                    Intent intent = new Intent(getContext(), PartnersMapActivity.class);
                    startActivity(intent);
                }
            }
        });
        refresh = view.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.refresh);
        refresh.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary),
                ContextCompat.getColor(getContext(), R.color.colorAccent));
        refresh.setOnRefreshListener(this);
        noPartnersLayout = view.findViewById(R.id.no_par_layout);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new PartnersAdapter(this, R.layout.row_trip_advisor);
        recyclerView.setAdapter(mAdapter);

        // The last location is asked for only when both fine and coarse location permissions are
        // granted.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
            // getLastLocation completes later, so the check below sees the location stored
            // earlier, not the one this call returns.
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(location -> {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            Variables.LOCATION = location;
                        }
                    });
        }

        // With no stored location no request is sent and only the empty layout is shown.
        if (Variables.LOCATION == null) {
            noPartnersLayout.setVisibility(View.VISIBLE);
        } else {
            mPosition = new LatLng(Variables.LOCATION.getLatitude(), Variables.LOCATION.getLongitude());
            // This fragment is passed both as the response listener and as the error listener, so
            // replies come back to onResponse and onErrorResponse.
            VolleyTripAdvisorHelper.jsonObjectRequest("partners", mPosition, this, this);
            Handler handler = new Handler();
            // The spinner is switched on from a runnable posted 10 ms later, not directly in
            // onCreateView.
            handler.postDelayed(new Runnable() {
                public void run() {
                    refresh.setRefreshing(true);
                }
            }, 10);
        }

        return view;
    }

    /**
     * Handles the result of the photos or partners API.
     * If the query is for photos : the photo is set on the image of the corresponding partner.
     * If the query is for partners : each partner is added to the adapter and a photo query is
     * realised for each partner.
     * @param response the JSON object of the API
     * @param tag the tag of the query
     * @throws JSONException to use getJSONObject and getJSONArray
     */
    @Override
    public void onResponse(JSONObject response, String tag) throws JSONException {
        if ("photos".equals(tag)) {
            JSONArray dataArray = response.getJSONArray("data");
            // Only the first image in "data" is used, and only the first entry of its "locations"
            // array gives the partner id it belongs to.
            JSONObject imagesObject = dataArray.getJSONObject(0);
            JSONObject mediumObject = imagesObject.getJSONObject("images").getJSONObject("medium");
            String urlString = mediumObject.getString("url");
            JSONArray locationsArray = imagesObject.getJSONArray("locations");
            JSONObject idObject = locationsArray.getJSONObject(0);
            String locationId = idObject.getString("id");
            // The adapter matches the item by location id and sets its medium image URL.
            mAdapter.updateItemImage(locationId, urlString);
        } else if ("partners".equals(tag)) {
            JSONArray dataArray = response.getJSONArray("data");
            // The spinner is stopped only by a "partners" reply; photo replies do not touch it.
            refresh.setRefreshing(false);
            if (dataArray.length() == 0) {
                noPartnersLayout.setVisibility(View.VISIBLE);
            } else {
                noPartnersLayout.setVisibility(View.GONE);
                mPartnersMapButton.setEnabled(true);
            }
            // Each partner gets its own photo request, so a reply with five partners sends five
            // "photos" requests.
            for (int i = 0; i < dataArray.length(); i++) {
                TripAdvisorModel model = new TripAdvisorModel();
                JSONObject obj = dataArray.getJSONObject(i);

                String id = obj.getString("location_id");
                model.setId(id);
                // The photo request is sent before the model is added to the adapter, and its
                // reply is matched later by this same id.
                VolleyTripAdvisorHelper.jsonObjectRequest(id, "photos", null, this, this);

                model.setName(obj.getString("name"));
                // Latitude, longitude and rating are read as numbers, while distance and review
                // count are kept as strings.
                model.setLat(obj.getDouble("latitude"));
                model.setLng(obj.getDouble("longitude"));
                model.setDistance(obj.getString("distance"));
                model.setNumReviews(obj.getString("num_reviews"));
                model.setRating(obj.getDouble("rating"));
                model.setWebUrl(obj.getString("web_url"));
                // The category name is stored as given, and PartnersMapActivity compares it
                // exactly to choose a marker icon.
                model.setCategory(obj.getJSONObject("category").getString("name"));
                JSONObject addrObj = obj.getJSONObject("address_obj");
                model.setStreet1(addrObj.getString("street1"));
                model.setCity(addrObj.getString("city"));
                mAdapter.addItem(model);
            }
        }
    }

    /**
     * A failed request stops the refresh indicator; with no partner listed, the empty layout is
     * shown.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        refresh.setRefreshing(false);
        if (mAdapter.getItemCount() == 0)
            noPartnersLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Without a location the spinner is stopped at once; otherwise the list is cleared and
     * reloaded, and the spinner stays on until onResponse or onErrorResponse stops it.
     */
    public void onRefresh() {
        if (Variables.LOCATION == null) {
            noPartnersLayout.setVisibility(View.VISIBLE);
            refresh.setRefreshing(false);
        } else {
            mAdapter.clearData();
            mPosition = new LatLng(Variables.LOCATION.getLatitude(), Variables.LOCATION.getLongitude());
            VolleyTripAdvisorHelper.jsonObjectRequest("partners", mPosition, this, this);
        }
    }
}
