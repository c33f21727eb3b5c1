/*
 * Connects a CompanyFragment to its inflated layout. The constructor assigns the four view fields
 * the fragment reads in onCreateView. It also attaches debouncing click listeners that call the
 * phone, mail, website and legal handlers, keeping each clicked view in a field. unbind reverses
 * this by nulling the fragment's fields and each listener, and it may run only once.
 */
package com.welremex.tessa.demo.main.Contact;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welremex.tessa.demo.R;

public class CompanyFragment_ViewBinding implements Unbinder {
  private CompanyFragment target;

  private View view7f0801c3;

  private View view7f08016c;

  private View view7f080281;

  private View view7f080157;

  public CompanyFragment_ViewBinding(final CompanyFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType requires the id to exist and also checks that the view is of the
    // given class, throwing otherwise, so a changed view type in the layout fails here rather than
    // at first use.
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.desc, "field 'mDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.phone, "method 'setPhoneClick'");
    view7f0801c3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPhoneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.mail, "method 'setMailClick'");
    view7f08016c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // setMailClick is the only handler that takes the clicked view, so p0 is passed through
        // here alone.
        target.setMailClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.website, "method 'setWebsiteClick'");
    view7f080281 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setWebsiteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.legal, "method 'setLegalClick'");
    view7f080157 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLegalClick();
      }
    });
  }

  @Override
  public void unbind() {
    // target is copied to a local before the field is cleared, because the fragment's view fields
    // still have to be reset through it.
    CompanyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mDescription = null;

    // Removing the listeners stops the views from holding the anonymous listener objects, which in
    // turn hold the fragment.
    view7f0801c3.setOnClickListener(null);
    view7f0801c3 = null;
    view7f08016c.setOnClickListener(null);
    view7f08016c = null;
    view7f080281.setOnClickListener(null);
    view7f080281 = null;
    view7f080157.setOnClickListener(null);
    view7f080157 = null;
  }
}
