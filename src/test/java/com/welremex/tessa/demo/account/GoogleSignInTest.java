/*
 * Takes the Google branch of the log-in screen. The button starts an account chooser, which
 * Phone.pickAccount answers, and the app then asks for a phone number in a dialog. The answer
 * creates the account. The test checks that the code screen shows the number with the French
 * prefix and that the server holds an SMS code for it. It also checks that the preferences record
 * sso type "2" and the picked address.
 */
package com.welremex.tessa.demo.account;

import android.app.Dialog;
import android.widget.EditText;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.ConfirmSmsActivity;
import com.welremex.tessa.demo.main.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J10: "Google" on the log-in screen; the user picks a Google account of the phone that is new to
 * the company, gives a phone number, and the account is created with the Google token.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    @Test
    public void newGoogleUserGivesAPhoneAndSignsUp() {
        BaseActivity main = Phone.launch();
        main.findViewById(R.id.login).performClick();
        LoginActivity login = Phone.follow(main, LoginActivity.class);
        login.findViewById(R.id.btn_g).performClick();
        // The log-in screen must start its chooser with request code 34, or pickAccount fails; the
        // answer carries the account name under AccountManager.KEY_ACCOUNT_NAME.
        Phone.pickAccount(login, 34, "paul.martin@gmail.com");

        // The country list marks the phone dialog; until it appears, the latest dialog may be null
        // or a different one.
        Host.waitUntil("phone asked", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id._dialog_countries) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.telephone)).setText("655443322");
        ask.findViewById(R.id.btn_right).performClick();
        Host.waitUntil("account created", login::isFinishing);
        ConfirmSmsActivity confirm = Phone.follow(login, ConfirmSmsActivity.class);
        assertTrue(Phone.shows(confirm, "+33655443322"));
        assertNotNull(Host.SERVER.getSmsCode("+33655443322"));
        // "2" is recorded for Google, where the Facebook flow records "1".
        assertEquals("2", BaseActivity.mPreferences.getString("sso_type", ""));
        assertEquals("paul.martin@gmail.com", BaseActivity.mPreferences.getString("email", ""));
    }
}
