package com.welremex.tessa.demo.contact;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.Contact.CompanyFragment;
import com.welremex.tessa.demo.trips.LoggedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J44: the company's page (from its settings on the server): call (once allowed), mail, web site, legal notice. */
@RunWith(RobolectricTestRunner.class)
public class ContactCompanyTest {

    @Test
    public void companyPageAndItsContacts() {
        BaseActivity main = LoggedIn.launch();
        Host.waitUntil("company settings", () -> !BaseActivity.mPreferences.getString("legal_not", "").isEmpty());
        LoggedIn.openDrawerItem(main, R.id.contact);
        android.view.View page = CompanyFragment.getInstance().requireView();
        assertEquals("Taxis Garonne", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("10 Quai de la Douane, 33000 Bordeaux", ((TextView) page.findViewById(R.id.subtitle)).getText().toString());
        assertEquals("Taxis Garonne\nVos taxis à Bordeaux et sa métropole, 24h/24 et 7j/7.", ((TextView) page.findViewById(R.id.desc)).getText().toString());
        assertNotNull(((ImageView) page.findViewById(R.id.image)).getDrawable());

        // The first tap asks for the call permission; once the user allows it, a tap offers the call.
        tap(page, R.id.phone);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(main).getNextStartedActivity(); // the system's permission screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(page, R.id.phone);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+33556000000", call.getDataString());

        tap(page, R.id.mail);
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"contact@taxis-garonne.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        tap(page, R.id.website);
        assertEquals("https://taxis-garonne.example", shadowOf(main).getNextStartedActivity().getDataString());

        tap(page, R.id.legal);
        TextView notice = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Taxis Garonne, SAS au capital de 10 000 €, 10 Quai de la Douane, 33000 Bordeaux.", notice.getText().toString());

        // On a phone where no app opens the link, the web site tap does nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page.findViewById(R.id.website).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A tap, then the time until the next one (the page's buttons ignore taps in the same turn). */
    static void tap(android.view.View page, int id) {
        page.findViewById(id).performClick();
        Host.settle(100);
    }
}
