/*
 * Starts from a sign-up left unconfirmed, where the code screen is finished without a code. It
 * then tries three log-ins on one log-in screen: an empty password, an unknown e-mail, and the
 * unconfirmed account. Dialogs are told apart by identity. The latest dialog before these attempts
 * is kept, and only the unconfirmed account may open a new one. That dialog shows the prefixed
 * number and leads to the code screen.
 */
package com.welremex.tessa.demo.account;

import android.app.Dialog;
import android.widget.EditText;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.ConfirmSmsActivity;
import com.welremex.tessa.demo.main.LoginActivity;
import com.welremex.tessa.demo.utils.Variables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Log-in branches: an empty password is refused on the form, an unknown e-mail gets the server's
 * message (not the phone question of Facebook/Google users), and an account whose phone was never
 * confirmed is sent to the SMS code screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LogInRulesTest {

    @Test
    public void logInRefusalsAndUnconfirmedPhone() {
        // Finishing the code screen leaves the account created but with its phone unconfirmed.
        Phone.signUp("698765432", "paul.martin@example.fr").finish();
        BaseActivity main = (BaseActivity) Variables.BASE_ACTIVITY;
        main.findViewById(R.id.login).performClick();
        LoginActivity login = Phone.follow(main, LoginActivity.class);
        EditText mail = login.findViewById(R.id.mail), password = login.findViewById(R.id.password);
        // The log-in form is prefilled with the e-mail used at sign-up.
        assertTrue(Phone.shows(login, "paul.martin@example.fr"));

        password.setText("");
        login.findViewById(R.id.button_action).performClick();
        // Index 2 of getCompoundDrawables is the right-hand drawable; an empty password must be
        // marked there on the form.
        assertNotNull("password marked", password.getCompoundDrawables()[2]);

        // This is still the dialog left from sign-up, so comparing against it shows whether a
        // later dialog appeared.
        Dialog signUpDialog = ShadowDialog.getLatestDialog();
        mail.setText("nobody@example.fr");
        password.setText("secret12");
        login.findViewById(R.id.button_action).performClick();
        Host.waitUntil("unknown user", () -> Phone.shows(login, login.getString(R.string.user_doesnt_exist)));
        // A password user gets the server's message, and no new dialog opens.
        assertSame("no phone question", signUpDialog, ShadowDialog.getLatestDialog());

        mail.setText("paul.martin@example.fr");
        login.findViewById(R.id.button_action).performClick();
        Host.waitUntil("phone to confirm", () -> ShadowDialog.getLatestDialog() != signUpDialog);
        assertTrue(Phone.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "+33698765432"));
        // Not logged in while the phone is unconfirmed.
        assertFalse(BaseActivity.mPreferences.getBoolean("login", false));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(Phone.shows(Phone.follow(login, ConfirmSmsActivity.class), "+33698765432"));
    }
}
