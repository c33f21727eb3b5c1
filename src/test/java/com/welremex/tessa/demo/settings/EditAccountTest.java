/*
 * Edits the signed-in account from the settings dialog and checks the result in the stored
 * preferences. It then reads the saved cards, which succeeds only if the server accepts requests
 * signed with the new password. A second pass empties every field and sends. After a one-second
 * settle, the stored name and street number must be unchanged.
 */
package com.welremex.tessa.demo.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** J48: the account dialog changes name, address and password on the server; an empty form changes nothing. */
@RunWith(RobolectricTestRunner.class)
public class EditAccountTest {

    @Test
    public void editsTheAccount() {
        BaseActivity main = SignedIn.launch();
        SignedIn.open(main, R.id.settings);
        main.findViewById(R.id.infos).performClick();
        View form = SignedIn.dialog();
        // Only the email is checked as prefilled; the other fields are overwritten below.
        assertEquals(SignedIn.EMAIL, ((TextView) form.findViewById(R.id.email)).getText().toString());
        ((EditText) form.findViewById(R.id.name)).setText("Marie Durand");
        ((EditText) form.findViewById(R.id.address_num)).setText("7");
        ((EditText) form.findViewById(R.id.address)).setText("Rue Judaïque");
        ((EditText) form.findViewById(R.id.password)).setText("garonne77");
        form.findViewById(R.id.button_action).performClick();
        Host.waitUntil("account updated", () -> SignedIn.shows(main.getWindow().getDecorView(), main.getString(R.string.account_updated)));
        assertEquals("Marie Durand", BaseActivity.mPreferences.getString("name", ""));
        assertEquals("Rue Judaïque", BaseActivity.mPreferences.getString("address", ""));
        // The password is stored as its MD5 hash, so the check hashes the typed text with the same
        // helper instead of comparing plain text.
        assertEquals(Utils.MD5("garonne77"), BaseActivity.mPreferences.getString("password", ""));

        // The server took the new password: the next request, signed with it, is answered.
        main.findViewById(R.id.credit_card).performClick();
        View cards = SignedIn.dialog();
        Host.waitUntil("cards read with the new password", () -> SignedIn.shows(cards, "XXXXXXXXXXXX1111"));

        // An empty form sends nothing and keeps what is stored.
        SignedIn.back();
        main.findViewById(R.id.infos).performClick();
        View empty = SignedIn.dialog();
        // City is cleared too, though it was not set above, so every field the form sends is
        // empty.
        for (int id : new int[]{R.id.name, R.id.address_num, R.id.address, R.id.city, R.id.password})
            ((EditText) empty.findViewById(id)).setText("");
        empty.findViewById(R.id.button_action).performClick();
        // No request should go out, so there is nothing to wait for and a fixed settle is used.
        Host.settle(1000);
        assertEquals("Marie Durand", BaseActivity.mPreferences.getString("name", ""));
        // The street number is stored under street_number, while its form field is address_num.
        assertEquals("7", BaseActivity.mPreferences.getString("street_number", ""));
    }
}
