/*
 * Connects EditPhoneActivity's phone field and country spinner to their views, and sends clicks on
 * the next button to onNextClicked through a debouncing listener. unbind clears the fields and
 * removes that listener.
 */
package com.welremex.tessa.demo.main;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welremex.tessa.demo.R;

public class EditPhoneActivity_ViewBinding implements Unbinder {
    private EditPhoneActivity target;

    /**
     * Kept so that unbind can remove the click listener from the next button.
     */
    private View view2131230866;

    public EditPhoneActivity_ViewBinding(EditPhoneActivity target) {
        // Looks up views from the root of the activity's window.
        this(target, target.getWindow().getDecorView());
    }

    public EditPhoneActivity_ViewBinding(final EditPhoneActivity target, View source) {
        this.target = target;

        View view;
        // The findRequired helpers throw with the quoted field or method name when the view is
        // missing or has another type.
        target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", AutoCompleteTextView.class);
        target.mSpinnerCountries = Utils.findRequiredViewAsType(source, R.id.countries, "field 'mSpinnerCountries'", Spinner.class);
        view = Utils.findRequiredView(source, R.id.button_next, "method 'onNextClicked'");
        view2131230866 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextClicked();
            }
        });
    }

    @Override
    public void unbind() {
        EditPhoneActivity target = this.target;
        // A second call throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPhone = null;
        target.mSpinnerCountries = null;

        view2131230866.setOnClickListener(null);
        view2131230866 = null;
    }
}
