package com.welremex.tessa.demo.account;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.ConfirmSmsActivity;
import com.welremex.tessa.demo.main.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new phone (French SIM, accounts readable) on which the app is started from the launcher, and
 * the user's way through the account screens: following the screens the app starts, filling the
 * sign-up form, reading what a screen shows.
 */
final class Phone {
    private Phone() {
    }

    /** First start of the app from the launcher (logged out). */
    static BaseActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        // A phone creates the content providers the manifest declares; Robolectric does not.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.welremex.tessa.demo.com.squareup.picasso");
        Host.SERVER.hashCode();
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Host.settle(300);
        return main;
    }

    /** What the app stored at a past log-in of Marie Dupont (sso_type "0" password md5, "1"/"2" sso_token). */
    static void loggedInBefore(String ssoType, String credentialKey, String credential) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tuto", true).putString("sso_type", ssoType).putString("name", "Marie Dupont")
                .putString("email", "marie.dupont@example.fr").putString("login_str", "marie.dupont@example.fr")
                .putString(credentialKey, credential).putBoolean("login", true).commit();
    }

    /** The phone is at the Grand Théâtre, Bordeaux, and the app may know it. */
    static void atGrandTheatre() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.8425);
        here.setLongitude(-0.5745);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
    }

    /** The next screen of this class the activity started, started as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; )
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName()))
                return Robolectric.buildActivity(cls, next).setup().get();
        throw new AssertionError(from.getClass().getSimpleName() + " started no " + cls.getSimpleName());
    }

    /** The account chooser a screen started for this request: the user picks an account of the phone. */
    static void pickAccount(Activity screen, int requestCode, String account) {
        ShadowActivity shadow = shadowOf(screen);
        Host.waitUntil("account chooser", () -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(requestCode, chooser.requestCode);
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
    }

    /** Sign-up form filled as the user does it; the number without its leading 0. */
    static void fillSignUp(LoginActivity login, String name, String phone, String mail, String password) {
        ((EditText) login.findViewById(R.id.nom)).setText(name);
        ((EditText) login.findViewById(R.id.telephone)).setText(phone);
        ((EditText) login.findViewById(R.id.mail)).setText(mail);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((AppCompatCheckBox) login.findViewById(R.id.cgu_checkbox)).setChecked(true);
    }

    /** Sign-up from the launcher up to the SMS code screen (J4 done). */
    static ConfirmSmsActivity signUp(String phone, String mail) {
        BaseActivity main = launch();
        main.findViewById(R.id.signin).performClick();
        LoginActivity login = follow(main, LoginActivity.class);
        fillSignUp(login, "Paul Martin", phone, mail, "secret12");
        login.findViewById(R.id.button_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Host.waitUntil("SMS code screen", login::isFinishing);
        return follow(login, ConfirmSmsActivity.class);
    }

    /** true when a TextView showing exactly this text is on the activity's screen. */
    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    static boolean shows(View v, String text) {
        return holds(v, text, true);
    }

    /** true when a TextView under v has exactly this text (shown, or also hidden ones). */
    static boolean holds(View v, String text, boolean shownOnly) {
        assertNotNull(text);
        if (v instanceof TextView && (v.isShown() || !shownOnly) && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (holds(((ViewGroup) v).getChildAt(i), text, shownOnly)) return true;
        return false;
    }
}
