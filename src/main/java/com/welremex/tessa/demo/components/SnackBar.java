/*
 * Wraps the Material Snackbar for one fixed view. It can show a plain message, a message with an
 * action, or an action message that stays until it is tapped or six seconds pass.
 */
package com.welremex.tessa.demo.components;

import android.os.Handler;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class SnackBar {

    private View mView;

    public SnackBar(View view){
        mView = view;
    }

    public void show(String message, int duration){
        Snackbar.make(mView, message, duration).show();
    }

    public void show(String message, int duration, String action, View.OnClickListener listener){
        Snackbar.make(mView, message, duration)
                .setAction(action, listener).show();
    }

    public void show(String message, String action, View.OnClickListener listener){
        final Snackbar s = Snackbar.make(mView, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(action, listener);
        s.show();
        // The Handler is bound to the calling thread's looper. If the bar is already gone,
        // isShown() is false and nothing happens.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                if(s.isShown())
                    s.dismiss();
            }
        }, 6000);
    }

}
