/*
 * Starts from the favourite present at launch and adds a second by starring a search result and
 * confirming its name. It then removes both from the favourites tab, confirming the second removal
 * right after the first. Finally it waits for the deleted toast and an empty list, and checks that
 * neither the server nor the local database holds a favourite.
 */
package com.welremex.tessa.demo.order;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.database.SqlDatabase;
import com.welremex.tessa.demo.main.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J19: favourites are removed from the search card's favourites tab, after confirmation, two in a row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = MapScreen.PHONE, shadows = {HostGeocoder.class, OrderFlow.Jobs.class, OrderFlow.Filtering.class})
public class FavouriteRemoveTest {
    @Test
    public void removesAFavourite() {
        BaseActivity main = MapScreen.launch(new double[]{44.8425, -0.5745});
        RecyclerView favourites = MapScreen.favouritesTab(main);
        // A second favourite, starred on a search result (J21).
        TabLayout tabs = main.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.tabs);
        // Tab 0 shows the search results for starring; tab 3 later brings back the favourites list
        // that the test reads.
        tabs.getTabAt(0).select();
        HostGeocoder.know("134", "Quai de Bacalan", "33300", "Bordeaux", 44.8626, -0.5502);
        MapScreen.tapRow(MapScreen.search(main, R.id.arrivee, "cité du vin", "La Cité du Vin"), 0, R.id.fav_button_layout);
        // The action button confirms the naming dialog that starring opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_action).performClick();
        // Two local places: the one present at launch and the new one.
        Host.waitUntil("second favourite", () -> SqlDatabase.getInstance(main).getAllPlaces().size() == 2);
        tabs.getTabAt(3).select();
        Host.waitUntil("both favourites listed", () -> favourites.getAdapter().getItemCount() == 2);

        // Both are removed, the second confirmed before the server answers the first.
        MapScreen.tapRow(favourites, 0, R.id.fav_button_layout);
        // The latest dialog is the delete confirmation, identified by its message text.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.desc_popup_delete_fav), ((android.widget.TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // The positive button confirms the removal of row 0.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Row 1 still refers to the second favourite here, since the list has not yet been awaited
        // to shrink.
        MapScreen.tapRow(favourites, 1, R.id.fav_button_layout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both must hold: the toast text alone could come from the first deletion.
        Host.waitUntil("deleted", () -> main.getString(R.string.fav_deleted).equals(ShadowToast.getTextOfLatestToast()) && favourites.getAdapter().getItemCount() == 0);
        // The server and the local store are both checked, since the removals must reach each of
        // them.
        assertTrue(Host.SERVER.favoriteNames(MapScreen.EMAIL).isEmpty());
        assertTrue(SqlDatabase.getInstance(main).getAllPlaces().isEmpty());
    }
}
