package com.welremex.tessa.demo.account;

import android.widget.EditText;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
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
        assertEquals("698765432", phone.getText().toString());

        phone.setText("0611223344");
        edit.findViewById(R.id.button_next).performClick();
        ConfirmSmsActivity again = Phone.follow(edit, ConfirmSmsActivity.class);
        assertTrue(Phone.shows(again, "+33611223344"));
        Host.waitUntil("code sent to the new number", () -> Host.SERVER.getSmsCode("+33611223344") != null);

        ((EditText) again.findViewById(R.id.pin_code)).setText(Host.SERVER.getSmsCode("+33611223344"));
        Host.waitUntil("account activated", again::isFinishing);
    }
}
