/*
 * Wires InsuranceAddNewFragment's views to its fields by resource id and routes their clicks to
 * the fragment's handlers. The constructor looks up each view, failing if a required one is
 * missing, and keeps the clickable views in fields so unbind can detach their listeners. The
 * policy-check button calls checkingPolicyButtonDidClicked, while the province button, its
 * dropdown icon and its label all call provinceButtonDidClicked. unbind may run once; it nulls the
 * fragment's fields and then removes the listeners.
 */
package galnenix.com.smk.speedapp.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class InsuranceAddNewFragment_ViewBinding implements Unbinder {
  private InsuranceAddNewFragment target;

  /**
   * Held apart from the fragment's fields because unbind nulls those fields before it detaches
   * listeners.
   */
  private View checkingPolicyView;

  private View provinceButtonView;

  private View provinceDropdownView;

  private View provinceLabelView;

  @UiThread
  public InsuranceAddNewFragment_ViewBinding(final InsuranceAddNewFragment target, View source) {
    this.target = target;

    target.mEnterText = Utils.findRequiredViewAsType(source, R.id.edittext_addingsource, "field 'mEnterText'", EditText.class);
    View view;
    // findRequiredView throws if the id is absent, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.button_checking_policy, "field 'mCheckingButton' and method 'checkingPolicyButtonDidClicked'");
    target.mCheckingButton = Utils.castView(view, R.id.button_checking_policy, "field 'mCheckingButton'", ImageView.class);
    checkingPolicyView = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkingPolicyButtonDidClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.province_button, "field 'mProvinceButton' and method 'provinceButtonDidClicked'");
    target.mProvinceButton = Utils.castView(view, R.id.province_button, "field 'mProvinceButton'", ImageView.class);
    provinceButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.provinceButtonDidClicked();
      }
    });
    // The dropdown icon shares the province handler, so tapping it acts like tapping the button.
    view = Utils.findRequiredView(source, R.id.province_button_dropdown, "field 'mProvinceDropdown' and method 'provinceButtonDidClicked'");
    target.mProvinceDropdown = Utils.castView(view, R.id.province_button_dropdown, "field 'mProvinceDropdown'", ImageView.class);
    provinceDropdownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.provinceButtonDidClicked();
      }
    });
    // The label is clickable too and opens the same province flow.
    view = Utils.findRequiredView(source, R.id.province_label, "field 'mProvinceText' and method 'provinceButtonDidClicked'");
    target.mProvinceText = Utils.castView(view, R.id.province_label, "field 'mProvinceText'", TextView.class);
    provinceLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.provinceButtonDidClicked();
      }
    });
    // Bound without a click listener, so unbind has nothing to detach for it.
    target.mCheckingExampleText = Utils.findRequiredViewAsType(source, R.id.checking_example_label, "field 'mCheckingExampleText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InsuranceAddNewFragment target = this.target;
    // A second unbind throws here, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEnterText = null;
    target.mCheckingButton = null;
    target.mProvinceButton = null;
    target.mProvinceDropdown = null;
    target.mProvinceText = null;
    target.mCheckingExampleText = null;

    // Each listener captures the fragment, so removing it lets the fragment be released even while
    // these views still exist.
    checkingPolicyView.setOnClickListener(null);
    checkingPolicyView = null;
    provinceButtonView.setOnClickListener(null);
    provinceButtonView = null;
    provinceDropdownView.setOnClickListener(null);
    provinceDropdownView = null;
    provinceLabelView.setOnClickListener(null);
    provinceLabelView = null;
  }
}
