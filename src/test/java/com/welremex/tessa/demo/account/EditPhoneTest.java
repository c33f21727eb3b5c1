/*
 * From the SMS code screen after sign-up, follows "wrong phone" to the phone edit screen twice.
 * The first pass uses a country with a two-character dial code and an empty number; the second
 * uses a French number written with its leading 0. Phone.follow consumes the intents a screen
 * started, so each new screen is taken from the one that opened it. The test ends by typing the
 * code the server holds for the new number and waiting for activation.
 */
package com.welremex.tessa.demo.account;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.ConfirmSmsActivity;
import com.welremex.tessa.demo.main.EditPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J7: "not your number?" on the SMS code screen changes the number; the code goes to the new one. */
@RunWith(RobolectricTestRunner.class)
public class EditPhoneTest {

    @Test
    public void newNumberGetsTheCode() {
        ConfirmSmsActivity confirm = Phone.signUp("698765432", "paul.martin@example.fr");
        confirm.findViewById(R.id.wrong_phone).performClick();
        EditPhoneActivity edit = Phone.follow(confirm, EditPhoneActivity.class);
        EditText phone = edit.findViewById(R.id.phone);
        // The edit screen is prefilled with the number exactly as typed at sign-up, without a
        // prefix.
        assertEquals("698765432", phone.getText().toString());

        // First a country whose dial code ("+1") is shorter than the SIM's ("+33"), with no number.
        Spinner countries = edit.findViewById(R.id.countries);
        // Each row view is built from the adapter to read its dial-code text, and a length of 2
        // matches a one-digit code such as "+1". The loop does not stop at a match, so the last
        // such row stays selected.
        for (int i = 0; i < countries.getCount(); i++)
            if (((TextView) countries.getAdapter().getView(i, null, countries).findViewById(R.id.country_code)).getText().length() == 2)
                countries.setSelection(i);
        phone.setText("");
        edit.findViewById(R.id.button_next).performClick();
        // Even with an empty number, going forward still reaches the code screen.
        ConfirmSmsActivity noNumber = Phone.follow(edit, ConfirmSmsActivity.class);
        noNumber.findViewById(R.id.wrong_phone).performClick();
        edit = Phone.follow(noNumber, EditPhoneActivity.class);
        phone = edit.findViewById(R.id.phone);
        // The next edit screen is refilled from the "phone" preference, whatever value the empty
        // submission left there.
        assertEquals(BaseActivity.mPreferences.getString("phone", null), phone.getText().toString());

        // Typed with the leading 0; the code screen must show "+33611223344", so the 0 is dropped
        // and the French prefix is used.
        phone.setText("0611223344");
        edit.findViewById(R.id.button_next).performClick();
        ConfirmSmsActivity again = Phone.follow(edit, ConfirmSmsActivity.class);
        assertTrue(Phone.shows(again, "+33611223344"));
        // The code may reach the server after the screen appears, so the test waits until the
        // server holds one for the new number before typing it.
        Host.waitUntil("code sent to the new number", () -> Host.SERVER.getSmsCode("+33611223344") != null);

        ((EditText) again.findViewById(R.id.pin_code)).setText(Host.SERVER.getSmsCode("+33611223344"));
        Host.waitUntil("account activated", again::isFinishing);
    }
}
