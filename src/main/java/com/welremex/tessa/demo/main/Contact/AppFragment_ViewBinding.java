/*
 * Wires five click targets in an AppFragment's layout to its handler methods. The constructor
 * looks up each view by id in source, keeps it in a field and gives it a debouncing listener that
 * calls the matching AppFragment method. unbind later removes those listeners and drops every
 * reference. The constructor needs a view tree holding all five ids, because findRequiredView
 * throws when one is missing, and unbind may run only once per binding.
 */
package com.welremex.tessa.demo.main.Contact;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welremex.tessa.demo.R;

public class AppFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the clicks; unbind sets it to null, which is how a second unbind call
   * is detected.
   */
  private AppFragment target;

  private View view7f080150;

  private View view7f08014e;

  private View view7f080151;

  private View view7f08014f;

  private View view7f08014b;

  /**
   * Each listener extends DebouncingOnClickListener, so a quick second tap arriving before the
   * first click has been handled is dropped instead of calling the handler twice.
   */
  public AppFragment_ViewBinding(final AppFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.layout_phone, "method 'setPhoneClick'");
    view7f080150 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPhoneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_mail, "method 'setMailClick'");
    view7f08014e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setMailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_phone2, "method 'setHotlinePhoneClick'");
    view7f080151 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setHotlinePhoneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_mail2, "method 'setHotlineMailClick'");
    view7f08014f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setHotlineMailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_adresse, "method 'setAdressClick'");
    view7f08014b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setAdressClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first means a repeated unbind fails here before it touches the view fields
    // that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f080150.setOnClickListener(null);
    view7f080150 = null;
    view7f08014e.setOnClickListener(null);
    view7f08014e = null;
    view7f080151.setOnClickListener(null);
    view7f080151 = null;
    view7f08014f.setOnClickListener(null);
    view7f08014f = null;
    view7f08014b.setOnClickListener(null);
    view7f08014b = null;
  }
}
