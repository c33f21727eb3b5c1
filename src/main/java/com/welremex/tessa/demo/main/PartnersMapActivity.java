/*
 * Shows the partners list on a map, with one titled marker per partner and an icon chosen by
 * category. onCreate asks the map fragment for its map, and onMapReady then reads the shared
 * Variables.PARTNERS_MAP filled in by PartnersFragment. While the markers are added, a bounds
 * builder collects every marker position, and the camera is then moved so that all markers fit
 * inside a 32 dp padding.
 */
package com.welremex.tessa.demo.main;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.model.TripAdvisorModel;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;

import java.util.ArrayList;
import java.util.List;

/**
 * Display a Google Map embedded in the app to show the position of the partners,
 * with a marker icon per partner category.
 */
public class PartnersMapActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Matched exactly and with case, so a category "hotel" gets the hotel icon, while "Hotel" or
     * "Restaurant" get the default marker.
     */
    private static final String CAT_RESTAURANT = "restaurant";
    private static final String CAT_HOTEL = "hotel";

    /**
     * Holds every marker added in onMapReady.
     */
    private List<Marker> mMarkers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partners_maps);

        Toolbar toolbar = findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's back button pops this activity's fragment back stack.
                getSupportFragmentManager().popBackStack();
            }
        });

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later with the map, so the markers cannot be added in onCreate.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // PARTNERS_MAP must hold at least one partner, because LatLngBounds.Builder.build() throws
        // when no point was included; PartnersFragment starts this activity only when the list is
        // not empty.
        for (TripAdvisorModel partner : Variables.PARTNERS_MAP) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(
                    partner.getLat(),
                    partner.getLng()));
            markerOptions.title(partner.getName());
            BitmapDescriptor icon;
            switch (partner.getCategory()) {
                case CAT_RESTAURANT:
                    icon = BitmapDescriptorFactory.fromResource(R.mipmap.silverware);
                    break;
                case CAT_HOTEL:
                    icon = BitmapDescriptorFactory.fromResource(R.mipmap.hotel);
                    break;
                default:
                    icon = BitmapDescriptorFactory.fromResource(R.mipmap.map_marker);
                    break;
            }
            markerOptions.icon(icon);
            mMarkers.add(googleMap.addMarker(markerOptions));
            // Each position is added to the bounds, so the final box holds every marker; two
            // partners give the rectangle spanned by their two positions.
            builder.include(markerOptions.getPosition());
        }
        // The padding is converted from 32 dp to pixels, so the gap around the markers looks the
        // same on screens of any density.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), Utils.convertDpToPx(32)));
    }
}
