package com.welremex.tessa.demo.components;

import android.os.Handler;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class SnackBar {

    private View mId;

    public SnackBar(View id){
        mId = id;
    }

    public void show(String message, int duration){
        Snackbar.make(mId, message, duration).show();
    }

    public void show(String message, int duration, String action, View.OnClickListener listener){
        Snackbar.make(mId, message, duration)
                .setAction(action, listener).show();
    }

    public void show(String message, String action, View.OnClickListener listener){
        final Snackbar s = Snackbar.make(mId, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(action, listener);
        s.show();
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                if(s.isShown())
                    s.dismiss();
            }
        }, 6000);
    }

}
