/*
 * Picks a destination from the phone's contacts on the search card. The nested Contacts provider
 * is registered under the contacts authority and answers the app's query with one postal-address
 * row. After teaching the geocoder both addresses and granting READ_CONTACTS, the test opens the
 * destination search and selects the fifth tab. It checks the single contact row and taps it, then
 * waits for the destination field to show the contact's address.
 */
package com.welremex.tessa.demo.order;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.SearchFragments.SearchContactFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J20: a phone contact's postal address is picked as the destination from the search card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = MapScreen.PHONE, shadows = {HostGeocoder.class, OrderFlow.Jobs.class, OrderFlow.Filtering.class})
public class ContactPickTest {
    /** The phone's contacts: one contact with a postal address. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true reports the provider as loaded; it needs no setup.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns, so the two values fill the
            // first two requested columns; a projection of any other length makes addRow throw
            // IllegalArgumentException.
            MatrixCursor c = new MatrixCursor(projection);
            // Only the structured postal address URI gets a row; any other query returns an empty
            // cursor with the same columns.
            if (uri.equals(StructuredPostal.CONTENT_URI)) c.addRow(new Object[]{"Paul Martin", "20 Quai des Chartrons, 33000 Bordeaux"});
            return c;
        }

        /**
         * The provider is read-only: type, insert, delete and update change nothing and report no
         * result.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void picksAContactAddressAsDestination() {
        // The first address matches the launch position; the second matches the contact's address
        // once it is picked.
        HostGeocoder.know(null, "Place de la Comédie", "33000", "Bordeaux", 44.8425, -0.5745);
        HostGeocoder.know("20", "Quai des Chartrons", "33000", "Bordeaux", 44.8530, -0.5690);
        // The provider and the READ_CONTACTS permission are set up before launch, so the contacts
        // tab can query them when it opens.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        BaseActivity main = MapScreen.launch(new double[]{44.8425, -0.5745});
        View root = main.getWindow().getDecorView();
        main.findViewById(R.id.arrivee).performClick();
        // The settle lets the search card open before its tabs are looked up.
        Host.settle(300);
        ((TabLayout) main.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.tabs)).getTabAt(4).select();
        RecyclerView contacts = SearchContactFragment.getInstance().getView().findViewById(R.id.recycler_view_search);
        // Exactly one row is expected, matching the single row the provider returns.
        assertEquals(1, contacts.getAdapter().getItemCount());
        assertEquals("Paul Martin", MapScreen.text(MapScreen.row(contacts, 0), R.id.desc));
        MapScreen.tapRow(contacts, 0, R.id.layout_autocomplete);
        // The expected text is the contact's address exactly as the provider's row gives it.
        Host.waitUntil("destination", () -> MapScreen.text(root, R.id.arrivee).equals("20 Quai des Chartrons, 33000 Bordeaux"));
    }
}
