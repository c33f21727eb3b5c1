/*
 * Logs in with Google, expires the token on the server, then opens the trips screen from the main
 * screen. This makes a request fail, and the app must ask Google again. The Starter shadow records
 * which activity last called startActivityForResult. This lets the test check that the second
 * chooser comes from the main screen and not from the finished log-in screen. After the second
 * pick, the trips list must hold one trip, the dialog must be closed, and the stored sso_token
 * must have changed.
 */
package com.welremex.tessa.demo.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.LoginActivity;
import com.welremex.tessa.demo.main.tripFragment.TripComingFragment;
import com.welremex.tessa.demo.utils.Variables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * J12 for a Google user who logged in on the log-in screen: the token expires on the server, the next
 * request is answered 20, the app asks Google again (from the main screen, the log-in screen being
 * gone) and sends the request again with the new token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoogleTokenRefreshTest.Starter.class)
public class GoogleTokenRefreshTest {

    @Test
    public void expiredGoogleTokenIsRenewedAfterAGoogleLogIn() {
        BaseActivity main = Phone.launch();
        main.findViewById(R.id.login).performClick();
        LoginActivity login = Phone.follow(main, LoginActivity.class);
        login.findViewById(R.id.btn_g).performClick();
        Phone.pickAccount(login, 34, "marie.dupont@example.fr");
        // Finishing is not enough on its own: Variables.IS_LOGGED_IN must also be set before the
        // token is read.
        Host.waitUntil("logged in", () -> login.isFinishing() && Variables.IS_LOGGED_IN);
        // Kept to show at the end that a new token replaced it.
        String granted = BaseActivity.mPreferences.getString("sso_token", "");

        Host.SERVER.expireSsoToken("marie.dupont@example.fr");
        main.findViewById(R.id.trip).performClick();
        // The renewal chooser must use request code 35, unlike the log-in screen's 34.
        Phone.pickAccount(main, 35, "marie.dupont@example.fr");
        // Starter.starter holds whichever activity called startActivityForResult last, so this
        // must be main.
        assertSame("the chooser's answer goes to the screen that started it", main, Starter.starter);
        // The fragment instance exists before its view does, so the test waits on getView before
        // requireView.
        Host.waitUntil("trips screen", () -> TripComingFragment.Companion.getInstance().getView() != null);
        RecyclerView coming = TripComingFragment.Companion.getInstance().requireView().findViewById(R.id.coming_trip_recyclerview);
        // A single item shows that the trips request, sent again with the new token, was answered.
        Host.waitUntil("trips read with the new token", () -> coming.getAdapter().getItemCount() == 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The default is the old token, so a missing key also fails this check.
        assertNotEquals(granted, BaseActivity.mPreferences.getString("sso_token", granted));
    }

    /** The system's record of which screen started an activity for a result (Robolectric keeps only the intents). */
    @Implements(Activity.class)
    public static class Starter extends ShadowActivity {
        /**
         * Static so the test can read it. It holds the last activity that called
         * startActivityForResult, or null if none has.
         */
        static Activity starter;
        @RealObject
        private Activity real;

        @Implementation
        protected void startActivityForResult(Intent intent, int requestCode, Bundle options) {
            starter = real;
            reflector(Starts.class, real).startActivityForResult(intent, requestCode, options);
        }

        @ForType(Activity.class)
        interface Starts {
            @Direct
            void startActivityForResult(Intent intent, int requestCode, Bundle options);
        }
    }
}
