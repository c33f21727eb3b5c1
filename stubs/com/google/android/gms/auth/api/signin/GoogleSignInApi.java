// Stand-in for Google Play services Auth (com.google.android.gms.auth.api.signin): Google sign-in
// (a sign-in service: plain stand-in). The sign-in screen is the device's own account chooser for
// Google accounts (AccountPicker); the user's pick comes back in the result intent as
// AccountManager.KEY_ACCOUNT_NAME. The account's e-mail is that name (when the options asked for
// it), its display name the part before '@', and, when an ID token was asked for, the token is an
// unsigned JWT ("alg":"none") naming the server client id (aud), the e-mail, the issue time and a
// random id: a fresh token on every sign-in. No result or no name: status CANCELED, no account.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleSignInApi {
    private GoogleSignInOptions lastOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;

    public GoogleSignInApi() {
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        lastOptions = options != null ? options : GoogleSignInOptions.DEFAULT_SIGN_IN;
        return AccountPicker.newChooseAccountIntent(null, null, new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE},
                false, null, null, null, null);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) return new GoogleSignInResult(new Status(CommonStatusCodes.CANCELED, "Sign-in cancelled"), null);
        String displayName = name.contains("@") ? name.substring(0, name.indexOf('@')) : name;
        String idToken = lastOptions.serverClientId == null ? null : idToken(lastOptions.serverClientId, name);
        return new GoogleSignInResult(new Status(CommonStatusCodes.SUCCESS),
                new GoogleSignInAccount(displayName, lastOptions.email ? name : null, idToken));
    }

    private static String idToken(String audience, String email) {
        try {
            JSONObject claims = new JSONObject().put("aud", audience).put("email", email)
                    .put("iat", System.currentTimeMillis() / 1000).put("jti", UUID.randomUUID().toString());
            return part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(claims.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
