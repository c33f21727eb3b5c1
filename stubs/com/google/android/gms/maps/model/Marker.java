// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model): a marker on a GoogleMap,
// made by GoogleMap.addMarker; it keeps its position, title and alpha, and leaves the map on remove().
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final MarkerOptions options;
    private final Consumer<Marker> remover;
    private final Runnable changed;
    private LatLng position;
    private float alpha = 1f;

    public Marker(MarkerOptions options, Consumer<Marker> remover, Runnable changed) {
        this.options = options;
        this.remover = remover;
        this.changed = changed;
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed.run();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public boolean isDraggable() {
        return options.isDraggable();
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        changed.run();
    }

    public void remove() {
        remover.accept(this);
    }
}
