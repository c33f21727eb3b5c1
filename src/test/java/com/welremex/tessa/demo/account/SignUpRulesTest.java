/*
 * Takes one sign-up form through four refusals in order: unchecked terms, a 10-digit number, an
 * e-mail already in use, then a number already in use. The two form checks stop the form before
 * any dialog appears. The two server refusals go through the number-confirm dialog in send and end
 * as a message. The login screen stays open throughout.
 */
package com.welremex.tessa.demo.account;

import android.widget.EditText;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * Sign-up refusals: terms not accepted and a French number not of 9 digits stop the form; the
 * server's refusals (e-mail of another account, number of another account) are shown as messages.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpRulesTest {

    @Test
    public void refusalsOfTheSignUpForm() {
        BaseActivity main = Phone.launch();
        main.findViewById(R.id.signin).performClick();
        LoginActivity login = Phone.follow(main, LoginActivity.class);
        // The e-mail here is one the server already holds for another account; the third step
        // relies on this.
        Phone.fillSignUp(login, "Paul Martin", "698765432", "marie.dupont@example.fr", "secret12");
        ((AppCompatCheckBox) login.findViewById(R.id.cgu_checkbox)).setChecked(false);
        login.findViewById(R.id.button_action).performClick();
        // The terms refusal shows only a message and opens no dialog.
        Host.waitUntil("terms asked", () -> Phone.shows(login, login.getString(R.string.accept_cgu)));

        ((AppCompatCheckBox) login.findViewById(R.id.cgu_checkbox)).setChecked(true);
        ((EditText) login.findViewById(R.id.telephone)).setText("0698765432");
        login.findViewById(R.id.button_action).performClick();
        // The pause lets any dialog appear before checking that none did. With "0698765432", the
        // 10 digits break the 9-digit rule.
        Host.settle(200);
        assertNull("a French number has 9 digits", ShadowDialog.getLatestDialog());

        ((EditText) login.findViewById(R.id.telephone)).setText("698765432");
        // Back to 9 digits, the form checks pass and the request reaches the server, which refuses
        // the e-mail.
        send(login, R.string.email_used_by_another_account);
        ((EditText) login.findViewById(R.id.mail)).setText("paul.martin@example.fr");
        ((EditText) login.findViewById(R.id.telephone)).setText("612345678");
        // A fresh e-mail gets past the e-mail check, and the number "612345678" is refused
        // instead.
        send(login, R.string.already_exist);
        // The screen not finishing shows that neither refusal let the sign-up through.
        assertFalse(login.isFinishing());
    }

    /**
     * Sends the form after a pause, confirms the number in the dialog and waits for the given
     * refusal text. The latest dialog must be the confirm dialog that this click opened.
     */
    private static void send(LoginActivity login, int refusal) {
        Host.settle(200);
        login.findViewById(R.id.button_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Host.waitUntil(login.getString(refusal), () -> Phone.shows(login, login.getString(refusal)));
    }
}
