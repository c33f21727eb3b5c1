/*
 * Presses the log-in screen's forgotten-password button twice. With the mail field empty, it only
 * marks the field; with an e-mail, the server sends a mail. The new password is cut from the mail
 * the server recorded and typed into the password field for an ordinary log-in. That log-in must
 * close the screen and set the "login" preference.
 */
package com.welremex.tessa.demo.account;

import android.widget.EditText;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J11: "forgotten password" mails a new password, with which the user then logs in. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void newPasswordByMailLogsIn() {
        BaseActivity main = Phone.launch();
        main.findViewById(R.id.login).performClick();
        LoginActivity login = Phone.follow(main, LoginActivity.class);
        EditText mail = login.findViewById(R.id.mail);
        login.findViewById(R.id.button_forgot_password).performClick();
        // With no e-mail typed, the button only puts an error on the field.
        assertNotNull("e-mail asked for", mail.getError());

        mail.setText("marie.dupont@example.fr");
        Host.settle(100);
        login.findViewById(R.id.button_forgot_password).performClick();
        Host.waitUntil("mail sent", () -> Phone.shows(login, "Un message vous à été envoyé par mail."));
        String sent = Host.SERVER.getLastMail("marie.dupont@example.fr");
        assertNotNull(sent);

        ((EditText) login.findViewById(R.id.password)).setText(sent.substring(sent.lastIndexOf(' ') + 1));
        login.findViewById(R.id.button_action).performClick();
        Host.waitUntil("logged in", login::isFinishing);
        // The mailed password must work as a normal password.
        assertTrue(BaseActivity.mPreferences.getBoolean("login", false));
    }
}
