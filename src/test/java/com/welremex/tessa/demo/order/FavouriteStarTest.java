/*
 * Searches "cité du vin" as the destination, taps the star on the first result and renames the
 * favourite from its default, the result's name, to "Musée du vin". It then waits for the star to
 * be checked and a place to be saved. Finally it checks the saved place's name, place id and
 * street, and that its database id is positive.
 */
package com.welremex.tessa.demo.order;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sackcentury.shinebuttonlib.ShineButton;
import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.database.SqlDatabase;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.model.PlaceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J21: a search result is starred and saved, under the name the user gives, as a favourite. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = MapScreen.PHONE, shadows = {HostGeocoder.class, OrderFlow.Jobs.class, OrderFlow.Filtering.class})
public class FavouriteStarTest {
    @Test
    public void starsAResultAsFavourite() {
        // The street checked at the end is the one taught here.
        HostGeocoder.know("134", "Quai de Bacalan", "33300", "Bordeaux", 44.8626, -0.5502);
        BaseActivity main = MapScreen.launch(new double[]{44.8425, -0.5745});
        RecyclerView results = MapScreen.search(main, R.id.arrivee, "cité du vin", "La Cité du Vin");
        MapScreen.tapRow(results, 0, R.id.fav_button_layout);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText given = name.findViewById(R.id.favorite_name);
        // The name field starts out holding the result's own title.
        assertEquals("La Cité du Vin", given.getText().toString());
        given.setText("Musée du vin");
        name.findViewById(R.id.button_action).performClick();
        ShineButton star = MapScreen.row(results, 0).findViewById(R.id.fav_button);
        // The star state and the database row are awaited together, so neither check runs before
        // the other has landed.
        Host.waitUntil("favourite saved", () -> star.isChecked() && !SqlDatabase.getInstance(main).getAllPlaces().isEmpty());
        List<PlaceModel> saved = SqlDatabase.getInstance(main).getAllPlaces();
        assertEquals(1, saved.size());
        assertEquals("Musée du vin", saved.get(0).getGivenName());
        // The place id comes from the search result, not from the name the user typed.
        assertEquals("bdx-cite-du-vin", saved.get(0).getPlaceId());
        assertEquals("Quai de Bacalan", saved.get(0).getStreet());
        // A positive id shows that the row received a database id on insert.
        assertTrue(saved.get(0).getId() > 0);
    }
}
