// Stand-in for Google Play services Auth (com.google.android.gms.auth): a token failure the user can
// fix through an activity (google-api-client-android wraps it in UserRecoverableAuthIOException).
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
