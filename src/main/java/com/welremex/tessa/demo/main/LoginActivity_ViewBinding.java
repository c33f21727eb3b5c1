/*
 * Connects LoginActivity's views to its fields and click methods, starting from a root view. Each
 * required view is looked up by id and checked for type, with a description string that names the
 * field or method in the error. The four clickable views are kept in fields so that unbind can
 * remove their listeners. unbind clears every field it set and detaches those listeners, and it
 * can run only once per instance.
 */
package com.welremex.tessa.demo.main;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welremex.tessa.demo.R;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; its being null is how a second unbind call is detected.
     */
    private LoginActivity target;

    private View forgotPasswordView;
    private View googlePlusView;
    private View facebookView;
    private View closeView;

    public LoginActivity_ViewBinding(LoginActivity target) {
        // Uses the window's decor view as the root, so every id is searched in the activity's
        // whole content.
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        // Fails with an exception naming "field 'mLoginTitle'" if the id is missing or the view is
        // not a TextView; the other lookups below follow the same rule.
        target.mLoginTitle = Utils.findRequiredViewAsType(source, R.id.login_title, "field 'mLoginTitle'", TextView.class);
        target.mNom = Utils.findRequiredViewAsType(source, R.id.nom, "field 'mNom'", AppCompatEditText.class);
        target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", AppCompatEditText.class);
        target.mMail = Utils.findRequiredViewAsType(source, R.id.mail, "field 'mMail'", AutoCompleteTextView.class);
        target.mPhone = Utils.findRequiredViewAsType(source, R.id.telephone, "field 'mPhone'", AutoCompleteTextView.class);
        // This view is both a field and a click target, so it is found once and then cast to
        // TextView, instead of being looked up twice.
        View view = Utils.findRequiredView(source, R.id.button_forgot_password, "field 'mLostPassword' and method 'onForgotPasswordClicked'");
        target.mLostPassword = Utils.castView(view, R.id.button_forgot_password, "field 'mLostPassword'", TextView.class);
        forgotPasswordView = view;
        // A debouncing listener is used, so rapid repeated taps do not call
        // onForgotPasswordClicked many times; the other three buttons are wired the same way.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onForgotPasswordClicked();
            }
        });
        target.mPhoneLayout = Utils.findRequiredViewAsType(source, R.id.telephone_float_label, "field 'mPhoneLayout'", LinearLayout.class);
        target.mCGULayout = Utils.findRequiredViewAsType(source, R.id.cgu_layout, "field 'mCGULayout'", LinearLayout.class);
        target.mCGUCheckbox = Utils.findRequiredViewAsType(source, R.id.cgu_checkbox, "field 'mCGUCheckbox'", AppCompatCheckBox.class);
        target.mCGUText = Utils.findRequiredViewAsType(source, R.id.cgu_text, "field 'mCGUText'", TextView.class);
        // These buttons only fire methods and are not stored on the activity, so they are kept in
        // fields here for unbind.
        view = Utils.findRequiredView(source, R.id.btn_g, "method 'onGooglePlusClicked'");
        googlePlusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGooglePlusClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_fb, "method 'onFacebookClicked'");
        facebookView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFacebookClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.login_close, "method 'onBackClicked'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClicked();
            }
        });
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // A second unbind throws instead of silently doing nothing, because target was cleared on
        // the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLoginTitle = null;
        target.mNom = null;
        target.mPassword = null;
        target.mMail = null;
        target.mPhone = null;
        target.mLostPassword = null;
        target.mPhoneLayout = null;
        target.mCGULayout = null;
        target.mCGUCheckbox = null;
        target.mCGUText = null;

        // Removing the listeners stops them from calling into the activity after unbinding.
        forgotPasswordView.setOnClickListener(null);
        forgotPasswordView = null;
        googlePlusView.setOnClickListener(null);
        googlePlusView = null;
        facebookView.setOnClickListener(null);
        facebookView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
