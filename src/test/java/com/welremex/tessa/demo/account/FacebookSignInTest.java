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
 * J9: "Facebook" on the log-in screen; the Facebook account (stand-in: Jean Dupont) is new to the
 * company, so the app asks for a phone number and creates the account, then asks for the SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    @Test
    public void newFacebookUserGivesAPhoneAndSignsUp() {
        BaseActivity main = Phone.launch();
        main.findViewById(R.id.login).performClick();
        LoginActivity login = Phone.follow(main, LoginActivity.class);
        login.findViewById(R.id.btn_fb).performClick();
        Host.waitUntil("phone asked", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id._dialog_countries) != null);

        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.telephone)).setText("0655443322");
        ask.findViewById(R.id.btn_right).performClick();
        Host.waitUntil("account created", login::isFinishing);
        ConfirmSmsActivity confirm = Phone.follow(login, ConfirmSmsActivity.class);
        assertTrue(Phone.shows(confirm, "+33655443322"));
        assertNotNull(Host.SERVER.getSmsCode("+33655443322"));
        assertEquals("1", BaseActivity.mPreferences.getString("sso_type", ""));
        assertEquals("jean.dupont@example.com", BaseActivity.mPreferences.getString("email", ""));

        // The code is left untyped; a later Facebook log-in asks to confirm the number, then for the code.
        main.findViewById(R.id.login).performClick();
        LoginActivity again = Phone.follow(main, LoginActivity.class);
        again.findViewById(R.id.btn_fb).performClick();
        Host.waitUntil("number to confirm", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(Phone.shows(Phone.follow(again, ConfirmSmsActivity.class), "+33655443322"));
    }
}
