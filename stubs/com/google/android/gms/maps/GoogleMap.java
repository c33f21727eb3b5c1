// Stand-in for the Google Maps SDK (com.google.android.gms.maps): the map of a SupportMapFragment
// (no tiles: the renderer is not available here). It keeps markers, camera, padding, UI settings and
// listeners. Every camera change (moveCamera/animateCamera, or a finger panning the map view) tells
// the move-started listener (with its reason) and the move listener at once, and the idle listener
// on a later main-thread turn once the change (or the finger) has settled. A long press on a
// draggable marker followed by moves drags it: onMarkerDragStart/onMarkerDrag/onMarkerDragEnd.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GoogleMap {
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    private final Handler main = new Handler(Looper.getMainLooper());
    final Map<Marker, MarkerOptions> markers = new LinkedHashMap<>();
    private final UiSettings uiSettings = new UiSettings();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean myLocationEnabled, gestureActive;
    private View view;
    private OnMarkerDragListener markerDragListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    private final Runnable idle = () -> {
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    };

    GoogleMap() {
    }

    void setView(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, m -> {
            markers.remove(m);
            redraw();
        }, this::redraw);
        markers.put(marker, options);
        redraw();
        return marker;
    }

    /** The markers now on the map, oldest first (for the host: tests and the stand-in view). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers.keySet());
    }

    public void clear() {
        markers.clear();
        redraw();
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update.target.apply(this), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, true);
        settle();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        DisplayMetrics metrics = (view != null ? view.getResources() : Resources.getSystem()).getDisplayMetrics();
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        return new Projection(camera, width, height, padding, metrics.density);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        redraw();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    // --- driven by the stand-in map view (a finger on the map) ---

    /** Moves the camera so the map follows a finger that moved by (dx, dy) pixels. */
    void panBy(float dx, float dy) {
        Projection p = getProjection();
        android.graphics.Point centre = p.toScreenLocation(camera.target);
        LatLng target = p.fromScreenLocation(new android.graphics.Point(Math.round(centre.x - dx), Math.round(centre.y - dy)));
        changeCamera(new CameraPosition(target, camera.zoom), OnCameraMoveStartedListener.REASON_GESTURE, !gestureActive);
        gestureActive = true;
    }

    void gestureEnded() {
        if (gestureActive) settle();
        gestureActive = false;
    }

    void markerDragStarted(Marker marker) {
        if (markerDragListener != null) markerDragListener.onMarkerDragStart(marker);
    }

    void markerDragged(Marker marker, LatLng position) {
        marker.setPosition(position);
        if (markerDragListener != null) markerDragListener.onMarkerDrag(marker);
    }

    void markerDragEnded(Marker marker) {
        if (markerDragListener != null) markerDragListener.onMarkerDragEnd(marker);
    }

    private void changeCamera(CameraPosition position, int reason, boolean started) {
        camera = new CameraPosition(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
        main.removeCallbacks(idle);
        if (started && cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(reason);
        if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
        redraw();
    }

    private void settle() {
        main.removeCallbacks(idle);
        main.post(idle);
    }

    private void redraw() {
        if (view != null) view.invalidate();
    }
}
