// Stand-in for the Google Maps SDK (com.google.android.gms.maps): a fragment showing a GoogleMap.
// Its view is a plain MapCanvasView (markers on a blank ground: the renderer is not available
// here). getMapAsync never calls back inside the call: onMapReady comes on a later main-thread turn,
// while the fragment is added.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapCanvasView view = new MapCanvasView(inflater.getContext(), map);
        map.setView(view);
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        main.post(() -> {
            if (isAdded()) callback.onMapReady(map);
        });
    }
}
