// Stand-in for Google Play services Base (com.google.android.gms.common.api): a connection to Play
// services. Without the Play services app there is nothing to bind to: connect() reports the client
// connected to its callbacks on a later main-thread turn (onConnected(null)); disconnect() ends that.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<ConnectionCallbacks> callbacks;
    private final Map<Api<?>, Api.ApiOptions> apis;
    private boolean connected, connecting;

    private final Runnable connection = this::connected;

    private GoogleApiClient(Builder b) {
        callbacks = b.callbacks;
        apis = b.apis;
    }

    /** The options the client was built with for this API (stand-in helper for the APIs themselves). */
    @SuppressWarnings("unchecked")
    public <O extends Api.ApiOptions> O getApiOptions(Api<O> api) {
        return (O) apis.get(api);
    }

    public void connect() {
        if (connected || connecting) return;
        connecting = true;
        main.post(connection);
    }

    private void connected() {
        connecting = false;
        connected = true;
        for (ConnectionCallbacks c : new ArrayList<>(callbacks)) c.onConnected(null);
    }

    public void disconnect() {
        main.removeCallbacks(connection);
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final Map<Api<?>, Api.ApiOptions> apis = new HashMap<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** Kept for the API's shape: with nothing to bind to, the connection never fails. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api<? extends Api.ApiOptions.NoOptions> api) {
            apis.put(api, null);
            return this;
        }

        public <O extends Api.ApiOptions> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
