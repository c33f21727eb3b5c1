// Stand-in for Google Play services Location (com.google.android.gms.location): the fused location
// client, answering from the device (android.location.LocationManager; under Robolectric the host
// sets the fix through ShadowLocationManager): the newest last known fix of the enabled providers,
// or null when there is none. A missing location permission fails the task (SecurityException).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) best = fix;
            }
            source.setResult(best == null ? null : new Location(best));
        } catch (SecurityException e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
