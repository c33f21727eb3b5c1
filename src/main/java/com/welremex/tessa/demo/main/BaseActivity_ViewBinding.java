/*
 * ButterKnife binding for BaseActivity that fills mLoginButtonsContainer from the login_buttons
 * view and clears it again in unbind. unbind may be called only once.
 */
package com.welremex.tessa.demo.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welremex.tessa.demo.R;

public class BaseActivity_ViewBinding implements Unbinder {
    private BaseActivity target;

    public BaseActivity_ViewBinding(BaseActivity target) {
        // This searches the window's whole decor view, so the layout must already be set. If no
        // login_buttons view exists there, findRequiredView throws.
        this(target, target.getWindow().getDecorView());
    }

    public BaseActivity_ViewBinding(BaseActivity target, View source) {
        this.target = target;

        target.mLoginButtonsContainer = Utils.findRequiredView(source, R.id.login_buttons, "field 'mLoginButtonsContainer'");
    }

    @Override
    public void unbind() {
        BaseActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLoginButtonsContainer = null;
    }
}
