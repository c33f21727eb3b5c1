/*
 * Opens the account's favourites and deletes the single row from its dialog, then checks the list,
 * the server, the local store and the empty view. The snackbar's action then restores the row on
 * screen and in the local store and hides the empty view again.
 */
package com.welremex.tessa.demo.favorites;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.database.SqlDatabase;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.trips.LoggedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J41: a favourite is deleted (on the phone and on the server); "Annuler" puts it back on the phone. */
@RunWith(RobolectricTestRunner.class)
public class DeleteFavoriteTest {

    @Test
    public void deleteThenUndo() {
        BaseActivity main = LoggedIn.launch();
        LoggedIn.openDrawerItem(main, R.id.favoris);
        RecyclerView list = main.findViewById(R.id.recycler_view_favorites);
        // Exactly one favourite is expected from the server for this account.
        Host.waitUntil("favourites", () -> list.getAdapter().getItemCount() == 1);
        Host.settle(200);

        View row = LoggedIn.row(list, 0);
        row.findViewById(R.id.layout_autocomplete).performClick();
        // The remove button is in the dialog opened by the row tap. The row leaves the adapter at
        // once, before the server answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_fav).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        // A tap on the row while it goes away opens nothing.
        row.findViewById(R.id.layout_autocomplete).performClick();
        // The latest dialog is still the one from the delete, now closed, so the second tap opened
        // no new dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The snackbar text appears once deletion has finished, and only then are the server and
        // the store checked.
        Host.waitUntil("deleted", () -> "Favori supprimé".equals(LoggedIn.snackbar(main)));
        assertTrue(Host.SERVER.favoriteNames(LoggedIn.EMAIL).isEmpty());
        assertTrue(SqlDatabase.getInstance(main).getAllPlaces().isEmpty());
        // The empty view is checked after a pause, because it shows later than the count change.
        Host.settle(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_fav_layout).getVisibility());

        // The snackbar's action is looked up from the window's decor view, since the snackbar is
        // not inside the list.
        main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Host.settle(300);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Gare", LoggedIn.texts(LoggedIn.row(list, 0)).get(0));
        assertEquals(View.GONE, main.findViewById(R.id.no_fav_layout).getVisibility());
        assertEquals("Gare", SqlDatabase.getInstance(main).getAllPlaces().get(0).getGivenName());
    }
}
