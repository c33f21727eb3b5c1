package com.welremex.tessa.demo.trips;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.adapter.TripAdapter;
import com.welremex.tessa.demo.adapter.TripDoneAdapter;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.model.TripModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The trips screen's rules: an upcoming trip shows its options decoded from their hex mask, in its
 * row and in its details dialog; a ride the driver has meanwhile taken on board cannot be cancelled:
 * the server's refusal is told and the trip stays; a recycled row shows its new trip's own details.
 */
@RunWith(RobolectricTestRunner.class)
public class TripRulesTest {

    @Test
    public void optionsShownAndABoardedRideIsNotCancelled() {
        BaseActivity main = LoggedIn.launch();
        LoggedIn.openTrips(main);
        RecyclerView coming = LoggedIn.coming(), done = LoggedIn.done();
        LoggedIn.row(coming, 0).findViewById(R.id.layout_trip_cover).performClick();
        Host.settle(200);
        List<String> detail = LoggedIn.texts(LoggedIn.row(coming, 0));
        assertEquals("Course enregistrée", detail.get(0));
        assertTrue(detail.toString(), detail.contains("clim "));
        LoggedIn.row(coming, 0).findViewById(R.id.infos).performClick();
        List<String> infos = LoggedIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(infos.toString(), infos.contains("Deux valises") && infos.contains("clim "));
        ShadowDialog.getLatestDialog().dismiss();

        Host.SERVER.driverUpdate("1002", 9);
        LoggedIn.row(coming, 0).findViewById(R.id.cancel).performClick();
        Host.waitUntil("refusal", () -> "Erreur lors de l'annulation de la réservation.".equals(LoggedIn.snackbar(main)));
        assertEquals(1, coming.getAdapter().getItemCount());
        assertEquals(1, done.getAdapter().getItemCount());
        assertEquals(9, Host.SERVER.rideState("1002"));

        // A past trip's row bound again for a trip without price, comment, luggage or options, then
        // for one with all of them, then for one whose options are empty, shows each trip's own.
        TripDoneAdapter past = (TripDoneAdapter) done.getAdapter();
        TripModel full = ((TripAdapter) coming.getAdapter()).getItem(0), bare = new TripModel(), noOptions = new TripModel();
        bare.setComment("");
        noOptions.setContraints("");
        TripDoneAdapter.ViewHolder row = (TripDoneAdapter.ViewHolder) done.findViewHolderForAdapterPosition(0);
        past.addItem(full);
        past.addItem(bare);
        past.addItem(noOptions);
        past.onBindViewHolder(row, 1);
        past.onBindViewHolder(row, 2);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.luggages)).getText().toString());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.constraints).getVisibility());
        past.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.price).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.comment).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.constraints).getVisibility());
        past.onBindViewHolder(row, 3);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.constraints).getVisibility());
    }
}
