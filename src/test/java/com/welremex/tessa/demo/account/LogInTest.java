/*
 * Starts the app and opens the log-in screen from the main screen. It then tries a wrong password
 * and then the right one for an account the server knows. The wrong password must leave the screen
 * open with the refusal text. The right one must close it, set Variables.IS_LOGGED_IN and the
 * "login" preference, store the user's name, and hide the main screen's log-in buttons.
 */
package com.welremex.tessa.demo.account;

import android.view.View;
import android.widget.EditText;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.LoginActivity;
import com.welremex.tessa.demo.utils.Variables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J8: log in with e-mail and password from the launcher; a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {

    @Test
    public void logInWithEmailAndPassword() {
        BaseActivity main = Phone.launch();
        main.findViewById(R.id.login).performClick();
        LoginActivity login = Phone.follow(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.mail)).setText("marie.dupont@example.fr");
        EditText password = login.findViewById(R.id.password);

        password.setText("taxi4321");
        login.findViewById(R.id.button_action).performClick();
        String refused = login.getString(R.string.password_doesnt_match);
        // The refusal text is read from the app's resources, so this check follows the strings the
        // app itself shows.
        Host.waitUntil("wrong password refused", () -> Phone.shows(login, refused));
        assertFalse(login.isFinishing());

        password.setText("taxi1234");
        login.findViewById(R.id.button_action).performClick();
        // A closing log-in screen signals success; main stays open and is checked afterwards.
        Host.waitUntil("logged in", login::isFinishing);
        assertTrue(Variables.IS_LOGGED_IN);
        assertTrue(BaseActivity.mPreferences.getBoolean("login", false));
        // Only the e-mail and password were typed, so the name must come from the server's answer.
        assertEquals("Marie Dupont", BaseActivity.mPreferences.getString("name", ""));
        assertEquals(View.GONE, main.findViewById(R.id.login_buttons).getVisibility());
    }
}
