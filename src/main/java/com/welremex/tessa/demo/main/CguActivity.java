/*
 * Displays the conditions-of-use screen. It loads the layout, sets the title and fills one
 * TextView with the conditions text after running it through Utils.toSpanned.
 */
package com.welremex.tessa.demo.main;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.utils.Utils;

/**
 * Shows the general conditions of use, opened from the sign-up form.
 */
public class CguActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgu);
        setTitle(R.string.cgu_title);

        TextView content = findViewById(R.id.cgu_content);
        // The text is read from resources and converted before display, so the converted form is
        // what the view shows, not the raw string.
        content.setText(Utils.toSpanned(getString(R.string.cgu_content)));
    }
}
