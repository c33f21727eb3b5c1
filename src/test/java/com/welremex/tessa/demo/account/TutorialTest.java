/*
 * Follows the main screen to the tutorial. For each of three slides it checks that the title and
 * text are shown, then presses button1. After the third press, the tutorial finishes with
 * RESULT_OK and the "tuto" preference is true.
 */
package com.welremex.tessa.demo.account;

import android.app.Activity;

import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.IntroductionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the first start shows the three-slide tutorial over the map; going through it ends it. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void firstStartShowsTheTutorial() {
        BaseActivity main = Phone.launch();
        IntroductionActivity intro = Phone.follow(main, IntroductionActivity.class);
        // Each row holds a slide's title and description, in the order the slides must appear.
        String[][] slides = {{intro.getString(R.string.tuto_1_title), intro.getString(R.string.tuto_1_desc)},
                {intro.getString(R.string.tuto_2_title), intro.getString(R.string.tuto_2_desc)},
                {intro.getString(R.string.tuto_3_title), intro.getString(R.string.tuto_3_desc)}};
        for (String[] slide : slides) {
            assertTrue(slide[0], Phone.shows(intro, slide[0]));
            assertTrue(slide[1], Phone.shows(intro, slide[1]));
            // button1 moves on to the next slide; on the last slide it ends the tutorial.
            intro.findViewById(android.R.id.button1).performClick();
        }
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        // With false as the default, only a stored true passes.
        assertTrue("seen once", BaseActivity.mPreferences.getBoolean("tuto", false));
    }
}
