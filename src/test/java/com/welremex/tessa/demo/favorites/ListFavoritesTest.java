package com.welremex.tessa.demo.favorites;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.database.SqlDatabase;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.model.PlaceModel;
import com.welremex.tessa.demo.trips.LoggedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** J40: the favourites screen lists the account's favourites, read from the server and kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class ListFavoritesTest {

    @Test
    public void favouritesComeFromTheServerThenFromThePhone() {
        BaseActivity main = LoggedIn.launch();
        LoggedIn.openDrawerItem(main, R.id.favoris);
        RecyclerView list = main.findViewById(R.id.recycler_view_favorites);
        Host.waitUntil("favourites", () -> list.getAdapter().getItemCount() == 1);
        Host.settle(200);
        assertEquals("[Gare,  Rue Charles Domercq, Bordeaux]", LoggedIn.texts(LoggedIn.row(list, 0)).toString());
        assertEquals(View.GONE, main.findViewById(R.id.no_fav_layout).getVisibility());
        List<PlaceModel> kept = SqlDatabase.getInstance(main).getAllPlaces();
        assertEquals(1, kept.size());
        assertEquals("bdx-saint-jean", kept.get(0).getPlaceId());

        // Back on the screen later, while the server answers nothing, the list is the one kept.
        LoggedIn.openDrawerItem(main, R.id.command);
        synchronized (Host.SERVER) {
            LoggedIn.openDrawerItem(main, R.id.favoris);
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals("[Gare,  Rue Charles Domercq, Bordeaux]", LoggedIn.texts(LoggedIn.row(list, 0)).toString());
        }
    }
}
