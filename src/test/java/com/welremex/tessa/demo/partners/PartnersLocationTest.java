package com.welremex.tessa.demo.partners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.trips.LoggedIn;
import com.welremex.tessa.demo.utils.Variables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The partners screen's rule on the position: with none known yet, nothing is asked and the empty
 * page shows; the screen asks the phone for its position itself, and a pull then lists the partners.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnersLocationTest {

    @Test
    public void noPositionYetThenPullOnceLocated() {
        BaseActivity main = LoggedIn.launch(false);
        assertNull(Variables.LOCATION);
        LoggedIn.locate();
        LoggedIn.openDrawerItem(main, R.id.partners);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_par_layout).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(main.findViewById(R.id.partners_map_button).isEnabled());

        Host.waitUntil("position", () -> Variables.LOCATION != null);
        LoggedIn.pull(main.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.refresh));
        Host.waitUntil("partners", () -> list.getAdapter().getItemCount() == 6);
        Host.settle(200);
        assertEquals(View.GONE, main.findViewById(R.id.no_par_layout).getVisibility());
        assertEquals("Grand Hôtel de Bordeaux", LoggedIn.texts(LoggedIn.row(list, 0)).get(0));
    }
}
