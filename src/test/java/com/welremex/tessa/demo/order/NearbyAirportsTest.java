package com.welremex.tessa.demo.order;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.CommandFragment;
import com.welremex.tessa.demo.main.SearchFragments.SearchAirportFragment;
import com.welremex.tessa.demo.main.SearchFragments.SearchTrainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J17: the airports and train stations around the user are offered (Places web search) and picked as pickup and
 * destination; one of each saved as a favourite (J21) keeps its star.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = MapScreen.PHONE, shadows = {HostGeocoder.class, OrderFlow.Jobs.class, OrderFlow.Filtering.class})
public class NearbyAirportsTest {
    @Test
    public void picksTheAirportAndAStation() {
        HostGeocoder.know(null, "Place de la Comédie", "33000", "Bordeaux", 44.8425, -0.5745);
        HostGeocoder.know(null, "Avenue de l'Aéroport", "33700", "Mérignac", 44.8283, -0.7156);
        HostGeocoder.know(null, "Avenue Jean Jaurès", "33150", "Cenon", 44.8535, -0.5300);
        BaseActivity main = MapScreen.launch(new double[]{44.8425, -0.5745});
        View root = main.getWindow().getDecorView();
        Host.waitUntil("pickup", () -> MapScreen.text(root, R.id.depart).contains("Comédie"));
        main.findViewById(R.id.depart).performClick();
        Host.settle(300);
        RecyclerView airports = tab(main, 1, SearchAirportFragment.getInstance());
        assertEquals(1, airports.getAdapter().getItemCount());
        star(airports, 0);
        MapScreen.tapRow(airports, 0, R.id.layout_autocomplete);
        Host.waitUntil("airport pickup", () -> MapScreen.text(root, R.id.depart).equals("Aéroport de Bordeaux-Mérignac Avenue de l'Aéroport, 33700 Mérignac"));
        assertEquals(new LatLng(44.8283, -0.7156), CommandFragment.getInstance().mMap.getCameraPosition().target);
        // The stations within 20 km of the user, nearest first.
        main.findViewById(R.id.arrivee).performClick();
        Host.settle(300);
        RecyclerView stations = tab(main, 2, SearchTrainFragment.getInstance());
        assertEquals(3, stations.getAdapter().getItemCount());
        star(stations, 1);
        MapScreen.tapRow(stations, 1, R.id.layout_autocomplete);
        Host.waitUntil("station destination", () -> MapScreen.text(root, R.id.arrivee).contains("Gare de Cenon"));
        // A tap on a station while the list is refilled (here by a search that found none) is ignored.
        View station = MapScreen.row(stations, 0);
        SearchTrainFragment.getInstance().updateList(null);
        station.findViewById(R.id.layout_autocomplete).performClick();
        assertTrue(MapScreen.text(root, R.id.arrivee).contains("Gare de Cenon"));
    }

    /** Saves a row's place as a favourite: its star stays checked when the row is bound again. */
    private static void star(RecyclerView list, int position) {
        MapScreen.tapRow(list, position, R.id.fav_button_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_action).performClick();
        Host.waitUntil("favourite saved", () -> ((ShineButton) MapScreen.row(list, position).findViewById(R.id.fav_button)).isChecked());
        list.getAdapter().notifyDataSetChanged();
        assertTrue(((ShineButton) MapScreen.row(list, position).findViewById(R.id.fav_button)).isChecked());
    }

    /** Taps the search card's tab and returns its list once filled. */
    private static RecyclerView tab(BaseActivity main, int index, Fragment page) {
        ((TabLayout) main.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.tabs)).getTabAt(index).select();
        RecyclerView list = page.getView().findViewById(R.id.recycler_view_search);
        Host.waitUntil("places of tab " + index, () -> list.getAdapter().getItemCount() > 0);
        return list;
    }
}
