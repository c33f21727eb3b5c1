/*
 * With the phone set to French, opens the rating dialog of the seeded finished trip and checks its
 * four criteria titles. The send button must stay disabled until something is rated. The test
 * rates the first and last criteria, adds a comment, sends, and waits for the thanks toast and the
 * dialog closing. It then reopens the rating to check that the given rates show again, with an
 * unrated criterion at 0. openRating opens the dialog the same way for both rounds.
 */
package com.welremex.tessa.demo.trips;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.tripFragment.TripDoneFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J39: a finished trip is rated, criterion by criterion, with a comment (a phone set to French). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class RateTripTest {

    @Test
    public void ratingIsSentAndReadBack() {
        BaseActivity main = LoggedIn.launch();
        LoggedIn.openDrawerItem(main, R.id.trip);
        RecyclerView done = TripDoneFragment.Companion.getInstance().requireView().findViewById(R.id.coming_trip_recyclerview);
        Host.waitUntil("trips", () -> done.getAdapter().getItemCount() == 1);
        Host.settle(200);

        RecyclerView criteria = openRating(done);
        List<String> titles = LoggedIn.texts(criteria);
        // texts walks the list's child views depth first, so the four titles come out in row order
        // as long as all four rows are laid out.
        assertEquals("[Ponctualité, Amabilité du chauffeur, Propreté du véhicule, Conduite]", titles.toString());
        Dialog rating = ShadowDialog.getLatestDialog();
        Button send = rating.findViewById(R.id.button_action);
        // Send starts disabled while nothing is rated; it is checked again after two ratings and a
        // comment are set.
        assertFalse(send.isEnabled());
        ((RatingBar) LoggedIn.row(criteria, 0).findViewById(R.id.rating_bar)).setRating(5);
        ((RatingBar) LoggedIn.row(criteria, 3).findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) rating.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.comment)).setText("Très bien");
        assertTrue(send.isEnabled());
        send.performClick();
        Host.waitUntil("thanks", () -> "Merci pour votre note !".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(rating.isShowing());

        // The rates given are those the trip's rating shows next time; unrated criteria stay at 0.
        criteria = openRating(done);
        assertEquals(5f, ((RatingBar) LoggedIn.row(criteria, 0).findViewById(R.id.rating_bar)).getRating(), 0);
        assertEquals(0f, ((RatingBar) LoggedIn.row(criteria, 1).findViewById(R.id.rating_bar)).getRating(), 0);
        assertEquals(4f, ((RatingBar) LoggedIn.row(criteria, 3).findViewById(R.id.rating_bar)).getRating(), 0);
    }

    /**
     * Expands the first past row, taps its rating button and returns the dialog's criteria list.
     * It waits until that list's adapter holds four items, then settles 300 ms before the caller
     * reads rows.
     */
    private static RecyclerView openRating(RecyclerView done) {
        LoggedIn.row(done, 0).findViewById(R.id.layout_trip_cover).performClick();
        Host.settle(200);
        LoggedIn.row(done, 0).findViewById(R.id.note).performClick();
        // The rating dialog is read right after the tap as the most recent dialog Robolectric
        // recorded.
        RecyclerView criteria = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        Host.waitUntil("criteria", () -> criteria.getAdapter().getItemCount() == 4);
        Host.settle(300);
        return criteria;
    }
}
