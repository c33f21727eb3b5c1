// Stand-in for Google Play services Auth (com.google.android.gms.auth.api.signin): the signed-in
// Google account.
package com.google.android.gms.auth.api.signin;

/**
 * Holds only the display name, e-mail and ID token, unlike the Play services class, which also
 * gives the account id, photo and granted scopes.
 */
public final class GoogleSignInAccount {
    private final String displayName, email, idToken;

    GoogleSignInAccount(String displayName, String email, String idToken) {
        this.displayName = displayName;
        this.email = email;
        this.idToken = idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
