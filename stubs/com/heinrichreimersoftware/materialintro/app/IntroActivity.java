// Stand-in for material-intro's IntroActivity (com.heinrichreimersoftware.materialintro.app): shows
// the added slides one at a time, each with its image, title, description and colours, and a
// button below that goes to the next slide; passing the last one finishes with RESULT_OK.
// Views (built in code): image android.R.id.icon, title android.R.id.title, description
// android.R.id.summary, "n / total" android.R.id.text1, the button android.R.id.button1.
package com.heinrichreimersoftware.materialintro.app;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no swiping and no back or skip button as in the library's pager-based intro. Back is
 * not handled, so it leaves the intro with RESULT_CANCELED instead of stepping back one slide.
 * Only the single button moves forward.
 */
public class IntroActivity extends AppCompatActivity {

    private final List<SimpleSlide> slides = new ArrayList<>();
    private boolean fullscreen;
    private int position;

    private LinearLayout page;
    private ImageView image;
    private TextView title;
    private TextView description;
    private TextView counter;
    private Button next;

    /** Takes effect when called before super.onCreate. */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        int padding = dp(24);
        page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(padding, padding, padding, padding);

        image = new ImageView(this);
        image.setId(android.R.id.icon);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        title = text(android.R.id.title, 24);
        page.addView(title);
        description = text(android.R.id.summary, 16);
        page.addView(description);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        counter = text(android.R.id.text1, 14);
        bar.addView(counter, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        next = new Button(this);
        next.setId(android.R.id.button1);
        next.setOnClickListener(v -> {
            if (position < slides.size() - 1) {
                showSlide(position + 1);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        });
        bar.addView(next);
        page.addView(bar);

        setContentView(page);
    }

    public boolean addSlide(SimpleSlide slide) {
        boolean added = slides.add(slide);
        showSlide(position);
        return added;
    }

    private void showSlide(int index) {
        position = index;
        SimpleSlide slide = slides.get(index);
        page.setBackgroundColor(color(slide.getBackground()));
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(color(slide.getBackgroundDark()));
        }
        if (slide.getImage() != 0) {
            image.setImageResource(slide.getImage());
        } else {
            image.setImageDrawable(null);
        }
        title.setText(slide.getTitle() != 0 ? getString(slide.getTitle()) : "");
        description.setText(slide.getDescription() != 0 ? getString(slide.getDescription()) : "");
        description.setMovementMethod(slide.isScrollable() ? new ScrollingMovementMethod() : null);
        counter.setText((index + 1) + " / " + slides.size());
        // The button labels are fixed French strings, not resources, so they stay the same
        // whatever the device language.
        next.setText(index < slides.size() - 1 ? "Suivant" : "Terminer");
    }

    private TextView text(int id, int sp) {
        TextView view = new TextView(this);
        view.setId(id);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setPadding(0, dp(8), 0, dp(8));
        return view;
    }

    private int color(int resource) {
        return resource != 0 ? ContextCompat.getColor(this, resource) : Color.TRANSPARENT;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
