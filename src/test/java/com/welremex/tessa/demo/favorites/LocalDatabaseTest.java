/*
 * Exercises SqlDatabase directly through the application context, with no screens. One test adds
 * places by id and checks replacement, the list of place ids and deletion by id. The other keeps
 * trips under "0" and "-1", moves each to a server id with updateTrip or updateBookingTrip, then
 * deletes them.
 */
package com.welremex.tessa.demo.favorites;

import com.welremex.tessa.demo.database.SqlDatabase;
import com.welremex.tessa.demo.model.CurrentTripModel;
import com.welremex.tessa.demo.model.PlaceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The phone's store the favourites and ordering rest on: a favourite is kept once per server id and
 * deleted by it; the trip being ordered is kept under "0" (now) or "-1" (later) until the server
 * gives its id, and the two never mix.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    @Test
    public void favouritesKeptOncePerIdAndDeletedById() {
        SqlDatabase db = SqlDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.addPlace(place(12, "Gare", "bdx-saint-jean"));
        db.addPlace(place(15, "Maison", null));
        // Id 12 again replaces the first row rather than adding one, so the count stays 2 and the
        // name becomes "Gare Saint-Jean".
        db.addPlace(place(12, "Gare Saint-Jean", "bdx-saint-jean"));
        assertEquals(2, db.getAllPlaces().size());
        assertEquals("Gare Saint-Jean", db.getAllPlaces().get(0).getGivenName());
        // Only the non-null place id is listed; the place with id 15 has none.
        assertEquals(Arrays.asList("bdx-saint-jean"), db.getPlaceIds());
        // Deleting id 12 leaves only "Maison".
        db.deletePlace(12);
        assertEquals("Maison", db.getAllPlaces().get(0).getGivenName());
        assertEquals(1, db.getAllPlaces().size());
    }

    @Test
    public void pendingTripsTakeTheirServerIds() {
        SqlDatabase db = SqlDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.addCurrentTrip(trip(0, "2"));
        db.addCurrentTrip(trip(-1, "3"));
        // updateTrip moves the trip under "0" to "1010" and leaves the one under "-1" untouched.
        db.updateTrip("1010");
        assertEquals("2", db.getCurrentTrip("1010").getPassengers());
        // Reading "0" afterwards yields a trip with null passengers, which is how an absent trip
        // reads here.
        assertNull(db.getCurrentTrip("0").getPassengers());
        assertEquals("3", db.getCurrentTrip("-1").getPassengers());
        // updateBookingTrip does the same for the trip under "-1".
        db.updateBookingTrip("1011");
        assertEquals("3", db.getCurrentTrip("1011").getPassengers());
        db.addCurrentTrip(trip(0, "4"));
        // Passing null clears the new trip under "0" and leaves "1010" in place.
        db.deleteCurrentTrip(null);
        assertNull(db.getCurrentTrip("0").getPassengers());
        assertEquals("2", db.getCurrentTrip("1010").getPassengers());
        db.deleteCurrentTrip("1010");
        assertNull(db.getCurrentTrip("1010").getPassengers());
    }

    /**
     * Builds a place with only its id, name and place id set.
     */
    private static PlaceModel place(int id, String name, String placeId) {
        PlaceModel p = new PlaceModel();
        p.setId(id);
        p.setGivenName(name);
        p.setPlaceId(placeId);
        return p;
    }

    private static CurrentTripModel trip(int id, String passengers) {
        CurrentTripModel t = new CurrentTripModel();
        t.setId(id);
        t.setPassengers(passengers);
        return t;
    }
}
