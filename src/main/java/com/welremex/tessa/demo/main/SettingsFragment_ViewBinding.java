/*
 * Wires five click targets in a SettingsFragment's layout, for info, addresses, credit card,
 * log-out and delete, to the matching fragment methods. Each view is kept in a field so unbind can
 * detach it later. The constructor needs every id present in source, because findRequiredView
 * throws otherwise, and unbind can be called once.
 */
package com.welremex.tessa.demo.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welremex.tessa.demo.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  private View view7f080140;

  private View view7f08011a;

  private View view7f0800da;

  private View view7f08016a;

  private View view7f0800e7;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.infos, "method 'onInfoClicked'");
    view7f080140 = view;
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a double tap on a button such as logout or delete calls its handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fact_addresses, "method 'onAddressesClicked'");
    view7f08011a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddressesClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.credit_card, "method 'onCreditCardClicked'");
    view7f0800da = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreditCardClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.logout, "method 'onLogOutClicked'");
    view7f08016a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogOutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "method 'onDeleteClicked'");
    view7f0800e7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A null target marks a binding already cleared, so a second unbind throws instead of
    // dereferencing the view fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each listener is removed before its field is cleared, because the field is the only
    // reference to that view held here.
    view7f080140.setOnClickListener(null);
    view7f080140 = null;
    view7f08011a.setOnClickListener(null);
    view7f08011a = null;
    view7f0800da.setOnClickListener(null);
    view7f0800da = null;
    view7f08016a.setOnClickListener(null);
    view7f08016a = null;
    view7f0800e7.setOnClickListener(null);
    view7f0800e7 = null;
  }
}
