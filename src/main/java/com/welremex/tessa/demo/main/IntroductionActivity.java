/*
 * Runs a fullscreen introduction made of three slides, built in order with one SimpleSlide builder
 * that is assigned again for each slide. Each slide has a title, a description, an image and a
 * fixed background color, and none of them scrolls.
 */
package com.welremex.tessa.demo.main;

import android.os.Bundle;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;
import com.welremex.tessa.demo.R;

public class IntroductionActivity extends IntroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is in place before the base class sets itself up.
        setFullscreen(true);

        super.onCreate(savedInstanceState);

        SimpleSlide.Builder builder = new SimpleSlide.Builder()
                .title(R.string.tuto_1_title)
                .description(R.string.tuto_1_desc)
                .image(R.mipmap.search_intro)
                .background(R.color.indigo)
                .backgroundDark(R.color.indigo)
                .scrollable(false);

        addSlide(builder.build());

        builder = new SimpleSlide.Builder()
                .title(R.string.tuto_2_title)
                .description(R.string.tuto_2_desc)
                .image(R.mipmap.price_intro)
                .background(R.color.colorAccent)
                .backgroundDark(R.color.colorAccent)
                .scrollable(false);

        addSlide(builder.build());

        // Unlike the first two slides, this one uses a separate darker color for its dark
        // background.
        builder = new SimpleSlide.Builder()
                .title(R.string.tuto_3_title)
                .description(R.string.tuto_3_desc)
                .image(R.mipmap.map_intro)
                .background(R.color.colorPrimary)
                .backgroundDark(R.color.colorPrimaryDark)
                .scrollable(false);

        addSlide(builder.build());
    }
}
