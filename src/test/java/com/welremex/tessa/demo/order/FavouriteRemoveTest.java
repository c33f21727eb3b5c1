package com.welremex.tessa.demo.order;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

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

/** J19: a favourite is removed from the search card's favourites tab, after confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = MapScreen.PHONE, shadows = {HostGeocoder.class, OrderFlow.Jobs.class, OrderFlow.Filtering.class})
public class FavouriteRemoveTest {
    @Test
    public void removesAFavourite() {
        BaseActivity main = MapScreen.launch(new double[]{44.8425, -0.5745});
        RecyclerView favourites = MapScreen.favouritesTab(main);
        MapScreen.tapRow(favourites, 0, R.id.fav_button_layout);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.desc_popup_delete_fav), ((android.widget.TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil("deleted", () -> main.getString(R.string.fav_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, favourites.getAdapter().getItemCount());
        assertTrue(SqlDatabase.getInstance(main).getAllPlaces().isEmpty());
    }
}
