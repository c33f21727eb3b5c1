/*
 * Signs up through Phone.signUp to reach the SMS code screen, then types a wrong code and then the
 * server's code for the number, checking that only the second one closes the screen and logs the
 * user in. Only text is typed into the pin field and no button is pressed, so the app must check
 * the code as it changes. The logged-in state is read from the shared preferences and from the
 * main screen held in Variables.BASE_ACTIVITY.
 */
package com.welremex.tessa.demo.account;

import android.view.View;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.ConfirmSmsActivity;
import com.welremex.tessa.demo.utils.Variables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J5: after sign-up, the code received by SMS activates the account; a wrong code is refused. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmSmsTest {

    @Test
    public void smsCodeActivatesTheAccount() {
        // The number is typed without its leading 0; the server is later asked with "+33" in
        // front, the prefix of the French SIM that Phone.launch sets.
        ConfirmSmsActivity confirm = Phone.signUp("698765432", "paul.martin@example.fr");
        EditText pin = confirm.findViewById(R.id.pin_code);

        // A code that cannot match: the screen must stay open, and "login" must stay false (false
        // is also the default when the key is absent).
        pin.setText("0000");
        String refused = confirm.getString(R.string.activation_code_mismatch);
        Host.waitUntil("wrong code refused", () -> Phone.shows(confirm, refused));
        assertFalse(confirm.isFinishing());
        assertFalse(BaseActivity.mPreferences.getBoolean("login", false));

        pin.setText(Host.SERVER.getSmsCode("+33698765432"));
        Host.waitUntil("account activated", confirm::isFinishing);
        // Phone.signUp returns only the code screen, so the main screen it launched is taken from
        // Variables.BASE_ACTIVITY.
        BaseActivity main = (BaseActivity) Variables.BASE_ACTIVITY;
        assertTrue(BaseActivity.mPreferences.getBoolean("login", false));
        assertEquals(View.GONE, main.findViewById(R.id.login_buttons).getVisibility());
        // After activation the side drawer is unlocked, whereas a guest sees it locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) main.findViewById(R.id.drawerLayout)).getDrawerLockMode(android.view.Gravity.START));
    }
}
