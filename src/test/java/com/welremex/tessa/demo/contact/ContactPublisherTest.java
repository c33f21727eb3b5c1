/*
 * Grants the call permission up front, opens the contact screen, picks its second tab and checks
 * the publisher page's rows. The call and mail helpers tap a row and return what the started
 * intent carries. The address row must start a geo view of the address.
 */
package com.welremex.tessa.demo.contact;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.Contact.AppFragment;
import com.welremex.tessa.demo.trips.LoggedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J45: the app publisher's page (second tab of the contact screen): call, mail, hotline, address. */
@RunWith(RobolectricTestRunner.class)
public class ContactPublisherTest {

    @Test
    public void publisherPageContacts() {
        // Granting before launch means the first tap on a phone row already shows the call confirm
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        BaseActivity main = LoggedIn.launch();
        LoggedIn.openDrawerItem(main, R.id.contact);
        // The tabs id comes from the com.welremex.tessa.taxi_tele_bdx R class, not from the demo
        // one.
        ViewGroup tabs = main.mCurrentDrawerItem.fragment.requireView().findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // Gives the tab switch time before AppFragment's view is read.
        Host.settle(300);
        View page = AppFragment.getInstance().requireView();

        assertEquals("tel:0100000000", call(main, page, R.id.layout_phone));
        assertEquals("tel:0100000001", call(main, page, R.id.layout_phone2));
        assertArrayEquals(new String[]{"contact@taxitele.example"}, mail(main, page, R.id.layout_mail));
        assertArrayEquals(new String[]{"assistance@taxitele.example"}, mail(main, page, R.id.layout_mail2));
        ContactCompanyTest.tap(page, R.id.layout_adresse);
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // getSchemeSpecificPart returns the decoded part, so the address compares with its plain
        // spaces and comma.
        assertEquals("geo:0,0?q=1 place de la Gare, 33000 Bordeaux", map.getData().getScheme() + ":" + map.getData().getSchemeSpecificPart());
    }

    /**
     * Taps a phone row, accepts the confirm dialog and returns the tel: URI of the ACTION_CALL
     * intent that was started.
     */
    private static String call(BaseActivity main, View page, int id) {
        ContactCompanyTest.tap(page, id);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getDataString();
    }

    /**
     * Taps a mail row. The started activity carries the ACTION_SEND intent under EXTRA_INTENT, and
     * that intent's EXTRA_EMAIL recipients are returned.
     */
    private static String[] mail(BaseActivity main, View page, int id) {
        ContactCompanyTest.tap(page, id);
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        return mail.getStringArrayExtra(Intent.EXTRA_EMAIL);
    }
}
