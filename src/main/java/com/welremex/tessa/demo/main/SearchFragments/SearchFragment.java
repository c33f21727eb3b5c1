/*
 * Builds the general results tab of the search pager, the only tab whose list depends on location
 * access. onCreateView points the static instance at itself, sets up the empty state and a
 * vertical list, and enables a KeyboardUtil on the root layout. When both fine and coarse location
 * are granted, it caches the device's last known location in Variables.LOCATION and attaches a
 * PlaceArrayAdapter. Without those permissions no adapter is attached and getAdapter returns null,
 * which SearchViewPager checks before filtering.
 */
package com.welremex.tessa.demo.main.SearchFragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.adapter.PlaceArrayAdapter;
import com.welremex.tessa.demo.main.CommandFragment;
import com.welremex.tessa.demo.utils.KeyboardUtil;
import com.welremex.tessa.demo.utils.Variables;

public class SearchFragment extends Fragment {

    public FusedLocationProviderClient fusedLocationClient;
    public View mLayout;
    private static KeyboardUtil keyboardUtil;
    /**
     * Static, so any caller reaches the progress view of the most recently inflated view.
     */
    public static View mProgress;
    public static Handler UIHandler = new Handler(Looper.getMainLooper());
    /**
     * Posts the runnable to the main thread's queue, so code on other threads can touch views; it
     * runs later, not inline.
     */
    public static void runOnUI(Runnable r) {
        UIHandler.post(r);
    }
    private static SearchFragment instance;

    public SearchFragment() {}

    public static SearchFragment getInstance() {
        if (instance == null) instance = new SearchFragment();
        return instance;
    }

    private PlaceArrayAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_search_tab, container, false);
        // Replaces the lazily created singleton with the fragment the framework is actually
        // showing, so getInstance and its adapter match the visible list.
        instance = this;

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());

        mProgress = view.findViewById(R.id.progress_recycler);
        mLayout = view.findViewById(R.id.nothing_layout);
        ((TextView) view.findViewById(R.id.nothing_title)).setText(getString(R.string.no_result_found));
        ((ImageView) view.findViewById(R.id.nothing_icon)).setImageResource(R.drawable.ic_search_82dp);
        ((TextView) view.findViewById(R.id.nothing_desc)).setText("");
        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.my_results));

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_search);
        LinearLayoutManager recyclerMgr = new LinearLayoutManager(Variables.BASE_ACTIVITY);
        recyclerMgr.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(recyclerMgr);

        RelativeLayout rootLayout = view.findViewById(R.id.main_layout);
        keyboardUtil = new KeyboardUtil(Variables.BASE_ACTIVITY, rootLayout);
        keyboardUtil.enable();

        try {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The callback runs asynchronously after onCreateView has returned; the adapter
                // below is attached without waiting for it.
                fusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
                    if (location == null) return;
                    // Identity check: only a different Location object replaces the cached one,
                    // and a null result leaves the previous value in place.
                    if (location == Variables.LOCATION) return;
                    Variables.LOCATION = location;
                });

                mAdapter = new PlaceArrayAdapter(CommandFragment.getInstance(), this, R.layout.row_autocomplete);
                recyclerView.setAdapter(mAdapter);
            }
        } catch (Exception e) {
            // Any exception in the try block lands here; a short toast is shown and the view is
            // still returned, possibly without an adapter.
            Toast.makeText(getContext(), "Veuillez activer les autorisations de g\u00e9olocalisation", Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        keyboardUtil.disable();
    }

    public PlaceArrayAdapter getAdapter() {
        return mAdapter;
    }

}
