/*
 * Controls a custom toolbar view inside a CommandFragment. It slides the bar in or out with
 * animations, sets its title text and attaches a click listener to its back button. The visible
 * flag changes as soon as setVisible or setHidden is called, not when the animation ends.
 */
package com.welremex.tessa.demo.components;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.CommandFragment;

public class Toolbar {

    private View mToolbar;
    private TextView mTitle;
    private View mBack;
    private boolean isVisible = false;

    private CommandFragment mFragment;

    public Toolbar(CommandFragment fragment, View toolbar){
        mFragment = fragment;
        mToolbar = toolbar;
        mTitle = mToolbar.findViewById(R.id.title);
        mBack = mToolbar.findViewById(R.id.back);
    }

    public void setVisible(){
        isVisible = true;
        // The view must be visible before the slide-in starts, because a view set to GONE is not
        // drawn.
        mToolbar.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mFragment.getContext(), R.anim.item_slide_top_to_bottom);
        mToolbar.startAnimation(animation);
    }

    public void setHidden(){
        isVisible = false;
        Animation animation = AnimationUtils.loadAnimation(mFragment.getContext(),
                R.anim.item_slide_top_to_out);
        mToolbar.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view stays visible during the slide-out and is removed only once the
                // animation ends, so the motion can be seen.
                mToolbar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public boolean isVisible(){
        return isVisible;
    }

    public void setTitle(String s){
        mTitle.setText(s);
    }


    public TextView getTitle() {
        return mTitle;
    }

    public void setBackOnClickListener(View.OnClickListener listener){
        mBack.setOnClickListener(listener);
    }
}
