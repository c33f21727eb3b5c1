// Stand-in for the Places SDK for Android (com.google.android.libraries.places.api): keeps the API
// key (which may be null here: the app passes whatever its meta-data/preferences hold) and makes
// clients that ask the Places web service (system property places.host) for the data.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static boolean initialized;
    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized PlacesClient createClient(Context context) {
        if (!initialized) throw new IllegalStateException("Places must be initialized first.");
        return new PlacesClient(apiKey);
    }
}
