package com.welremex.tessa.demo.favorites;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.database.SqlDatabase;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.model.PlaceModel;
import com.welremex.tessa.demo.trips.LoggedIn;
import com.welremex.tessa.demo.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** J40: the favourites screen lists the account's favourites, read from the server and kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class ListFavoritesTest {

    @Test
    public void favouritesComeFromTheServerThenFromThePhone() throws Exception {
        BaseActivity main = LoggedIn.launch();
        // While the password is changed on another phone, the server refuses this one and says why.
        changePassword("taxi1234", "nouveau99");
        LoggedIn.openDrawerItem(main, R.id.favoris);
        Host.waitUntil("the refusal", () -> Utils.errorMessage(main, 15).equals(LoggedIn.snackbar(main)));
        changePassword("nouveau99", "taxi1234");
        LoggedIn.openDrawerItem(main, R.id.command);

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

    /** The account's password changed from another phone, as any client asks the server. */
    private static void changePassword(String from, String to) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Host.SERVER.baseUrl() + "/admin/update_account.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"id_meta_company\":\"19\",\"sso_type\":\"0\",\"login\":\"" + LoggedIn.EMAIL + "\",\"password\":\""
                    + Utils.MD5(from) + "\",\"parameters\":{\"newpassword\":\"" + Utils.MD5(to) + "\"}}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
