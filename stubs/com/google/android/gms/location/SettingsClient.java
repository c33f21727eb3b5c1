// Stand-in for Google Play services Location (com.google.android.gms.location): checks the device's
// location settings (android.location.LocationManager) against location requests. High accuracy
// needs the GPS provider on, anything else GPS or network. A provider that is off fails the task
// with a ResolvableApiException (RESOLUTION_REQUIRED) whose resolution opens the location settings
// screen; a provider the device lacks fails it with SETTINGS_CHANGE_UNAVAILABLE.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        TaskCompletionSource<LocationSettingsResponse> source = new TaskCompletionSource<>();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> present = manager.getAllProviders(), enabled = manager.getProviders(true);
        boolean missing = false, off = false;
        for (LocationRequest r : request.getLocationRequests()) {
            boolean gpsOnly = r.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY;
            boolean on = enabled.contains(LocationManager.GPS_PROVIDER) || (!gpsOnly && enabled.contains(LocationManager.NETWORK_PROVIDER));
            boolean exists = present.contains(LocationManager.GPS_PROVIDER) || (!gpsOnly && present.contains(LocationManager.NETWORK_PROVIDER));
            missing |= !exists;
            off |= exists && !on;
        }
        if (missing) {
            source.setException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "Location provider not available")));
        } else if (off) {
            PendingIntent settings = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            source.setException(new ResolvableApiException(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location provider off", settings)));
        } else {
            source.setResult(new LocationSettingsResponse(enabled));
        }
        return source.getTask();
    }
}
