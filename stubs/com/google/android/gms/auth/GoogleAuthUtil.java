// Stand-in for Google Play services Auth (com.google.android.gms.auth): OAuth2 access tokens for the
// device's Google accounts, as google-api-client-android's GoogleAccountCredential asks for them.
// There is no Google token service here: for an account present on the device (AccountManager, type
// "com.google") the token is "standin." + URL-safe Base64 of "accountName scope"; the replacement
// server takes it as the bearer of that account.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        boolean known = false;
        for (Account a : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) known |= a.name.equals(accountName);
        if (!known) throw new GoogleAuthException("BadUsername");
        return "standin." + Base64.encodeToString((accountName + " " + scope).getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** Tokens are made afresh on every request, so there is nothing cached to clear. */
    public static void clearToken(Context context, String token) {
    }
}
