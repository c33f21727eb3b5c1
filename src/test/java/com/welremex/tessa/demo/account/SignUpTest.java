/*
 * Drives sign-up from the main screen. It checks the button label, follows the terms link, then
 * submits with an empty password: no dialog appears and the field is marked. It then submits the
 * full form. The confirm dialog shows the number in +33 form. Confirming finishes the login
 * screen, opens the SMS code screen and stores the e-mail and the password's MD5 in preferences.
 */
package com.welremex.tessa.demo.account;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.CguActivity;
import com.welremex.tessa.demo.main.ConfirmSmsActivity;
import com.welremex.tessa.demo.main.LoginActivity;
import com.welremex.tessa.demo.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J4: sign up from the launcher; the terms open from their link; a form with an empty field is
 * refused, a full one creates the account and the SMS code screen follows.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Test
    public void signUpCreatesTheAccountAndAsksForTheSmsCode() {
        BaseActivity main = Phone.launch();
        main.findViewById(R.id.signin).performClick();
        LoginActivity login = Phone.follow(main, LoginActivity.class);
        assertEquals("S'inscrire", ((TextView) login.findViewById(R.id.button_action)).getText().toString());
        TextView terms = login.findViewById(R.id.cgu_text);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        CguActivity cgu = Phone.follow(login, CguActivity.class);
        assertTrue(((TextView) cgu.findViewById(R.id.cgu_content)).getText().toString().startsWith("1. Objet"));

        Phone.fillSignUp(login, "Paul Martin", "698765432", "paul.martin@example.fr", "");
        login.findViewById(R.id.button_action).performClick();
        Host.settle(300);
        assertNull("no number to confirm without a password", ShadowDialog.getLatestDialog());
        // getCompoundDrawables()[2] is the end (right) drawable; its presence is the field's error
        // mark.
        assertNotNull("password marked", ((EditText) login.findViewById(R.id.password)).getCompoundDrawables()[2]);

        ((EditText) login.findViewById(R.id.password)).setText("secret12");
        login.findViewById(R.id.button_action).performClick();
        // The number typed as 698765432 must appear with its +33 prefix before confirming.
        assertTrue(Phone.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "+33698765432"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // isFinishing turning true means the server accepted the account, so the next screen is
        // only looked up after that.
        Host.waitUntil("account created", login::isFinishing);

        ConfirmSmsActivity confirm = Phone.follow(login, ConfirmSmsActivity.class);
        assertTrue(Phone.shows(confirm, "+33698765432"));
        // A code exists for the number only once the server has sent the SMS.
        assertNotNull("code sent by SMS", Host.SERVER.getSmsCode("+33698765432"));
        assertEquals("paul.martin@example.fr", BaseActivity.mPreferences.getString("email", ""));
        // The password is kept as its MD5 hash, not as typed.
        assertEquals(Utils.MD5("secret12"), BaseActivity.mPreferences.getString("password", ""));
    }
}
