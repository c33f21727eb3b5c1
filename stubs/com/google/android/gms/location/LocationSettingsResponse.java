// Stand-in for Google Play services Location (com.google.android.gms.location): a passed settings
// check, naming the location providers that are on.
package com.google.android.gms.location;

import java.util.List;

public final class LocationSettingsResponse {
    private final List<String> enabledProviders;

    LocationSettingsResponse(List<String> enabledProviders) {
        this.enabledProviders = enabledProviders;
    }

    @Override
    public String toString() {
        return "LocationSettingsResponse{enabledProviders=" + enabledProviders + "}";
    }
}
