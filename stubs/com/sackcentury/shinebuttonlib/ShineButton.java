// Stand-in for ShineButton (com.sackcentury.shinebuttonlib): a star that is checked or not, with a
// short pop when changed with animation; a click on it, when it is clickable, toggles it. Made from
// layout XML; no custom attributes are read.
package com.sackcentury.shinebuttonlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShineButton extends ImageView {

    private boolean checked;

    public ShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(android.R.drawable.btn_star_big_off);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked, boolean anim) {
        this.checked = checked;
        setImageResource(checked ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        if (anim) {
            setScaleX(0.6f);
            setScaleY(0.6f);
            animate().scaleX(1f).scaleY(1f).setDuration(250).start();
        }
    }

    @Override
    public boolean performClick() {
        setChecked(!checked, true);
        return super.performClick();
    }
}
