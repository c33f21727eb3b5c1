/*
 * Runs the billing-address flow from the settings screen against the test server: the list dialog,
 * an add form that first rejects a missing street, a long-press edit and a delete. Each step reads
 * the topmost dialog through SignedIn.dialog() and waits for the server round trip before checking
 * rows. The helpers fill the five form fields in a fixed order, count the visible rows, and
 * long-press the row that shows a given company.
 */
package com.welremex.tessa.demo.settings;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

/** J49: billing addresses are listed, added, edited and deleted on the server from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class BillingAddressesTest {

    @Test
    public void addsEditsAndDeletesAnAddress() {
        BaseActivity main = SignedIn.launch();
        SignedIn.open(main, R.id.settings);
        main.findViewById(R.id.fact_addresses).performClick();
        View list = SignedIn.dialog();
        Host.waitUntil("the seeded address", () -> SignedIn.shows(list, "Dupont Conseil"));

        list.findViewById(R.id.fab).performClick();
        View form = SignedIn.dialog();
        fill(form, "Atelier Garonne", "", "", "33300", "Bordeaux");
        form.findViewById(R.id.button_action).performClick();
        // Pressing the action with an empty street must set an error on that field and keep the
        // form open, which is why the same form is filled again.
        assertNotNull("street is required", ((EditText) form.findViewById(R.id.address_address)).getError());
        fill(form, "Atelier Garonne", "20", "Quai des Chartrons", "33300", "Bordeaux");
        form.findViewById(R.id.button_action).performClick();
        // The dialog is fetched anew inside the wait because the list replaces the form. Two rows
        // means the seeded address plus the new one.
        Host.waitUntil("the list again, with the new address", () -> rows(SignedIn.dialog()) == 2);
        View again = SignedIn.dialog();
        // The row shows the number and the street joined by one space, as this combined text
        // requires.
        assertTrue(SignedIn.shows(again, "20 Quai des Chartrons"));

        longPress(again, "Atelier Garonne");
        View edit = SignedIn.dialog();
        assertEquals("Quai des Chartrons", ((EditText) edit.findViewById(R.id.address_address)).getText().toString());
        ((EditText) edit.findViewById(R.id.address_city)).setText("Bègles");
        edit.findViewById(R.id.button_action).performClick();
        // The list view from before is polled, so the saved edit must refresh that same list
        // without it being reopened.
        Host.waitUntil("the edited address", () -> SignedIn.shows(again, "Bègles"));

        longPress(again, "Atelier Garonne");
        SignedIn.dialog().findViewById(R.id.button_delete).performClick();
        Host.waitUntil("the address gone", () -> rows(again) == 1);
        assertTrue(SignedIn.shows(again, "Dupont Conseil"));
    }

    /**
     * ids and values are paired by index, so both arrays must keep the same order: company,
     * number, street, postal code, city.
     */
    private static void fill(View form, String company, String number, String street, String postal, String city) {
        int[] ids = {R.id.address_company, R.id.address_number, R.id.address_address, R.id.address_postal_code, R.id.address_city};
        String[] values = {company, number, street, postal, city};
        for (int i = 0; i < ids.length; i++) ((EditText) form.findViewById(ids[i])).setText(values[i]);
    }

    private static int rows(View d) {
        // Returns -1 when no dialog is on top, so a wait on a row count keeps polling instead of
        // throwing while dialogs are swapped. getChildCount counts laid-out row views, not adapter
        // items.
        return d == null ? -1 : ((RecyclerView) d.findViewById(R.id.recycler_view)).getChildCount();
    }

    /** A long press on the row showing this company. */
    private static void longPress(View dialog, String company) {
        RecyclerView rv = dialog.findViewById(R.id.recycler_view);
        // Every row that shows the company is long-pressed, not only the first one.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (SignedIn.shows(rv.getChildAt(i), company)) rv.getChildAt(i).findViewById(R.id.layout_address).performLongClick();
        // The settle gives the edit dialog time to open before the caller reads it.
        Host.settle(100);
    }
}
