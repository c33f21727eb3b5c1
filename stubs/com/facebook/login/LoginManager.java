// Stand-in for the Facebook SDK's LoginManager (com.facebook.login): a login asks the Facebook
// account of this device (com.facebook.LocalAccount) on a later main-thread turn, no network, and
// its result goes as an activity result for LOGIN_REQUEST_CODE through the CallbackManager
// registered last to the FacebookCallback registered with it.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LocalAccount;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final int LOGIN_REQUEST_CODE = 64206;

    private static final String EXTRA_TOKEN = "com.facebook.login.token";
    private static final String EXTRA_USER_ID = "com.facebook.login.user_id";
    private static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";

    private static LoginManager instance;

    private CallbackManager callbackManager;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
                callback.onError(new FacebookException("Login failed"));
            } else {
                AccessToken accessToken = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                        data.getStringExtra(EXTRA_USER_ID), data.getStringArrayListExtra(EXTRA_PERMISSIONS));
                Profile.setCurrentProfile(new Profile(LocalAccount.name()));
                callback.onSuccess(new LoginResult(accessToken));
            }
            return true;
        });
    }

    /** The account grants the permissions; the result arrives on a later main-thread turn. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        ArrayList<String> asked = new ArrayList<>(permissions);
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken accessToken = LocalAccount.logIn(asked);
            Intent data = new Intent()
                    .putExtra(EXTRA_TOKEN, accessToken.getToken())
                    .putExtra(EXTRA_USER_ID, accessToken.getUserId())
                    .putStringArrayListExtra(EXTRA_PERMISSIONS, asked);
            if (callbackManager != null) {
                callbackManager.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, data);
            }
        });
    }
}
