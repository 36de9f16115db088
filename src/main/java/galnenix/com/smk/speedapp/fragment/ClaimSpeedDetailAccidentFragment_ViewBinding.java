/*
 * Connects ClaimSpeedDetailAccidentFragment to its layout through ButterKnife. The constructor
 * looks up each required view in source, stores it in the fragment's matching field and wires the
 * two tab buttons to the fragment's click methods. unbind undoes all of this; it can run only
 * once, because a second call throws.
 */
package galnenix.com.smk.speedapp.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class ClaimSpeedDetailAccidentFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private ClaimSpeedDetailAccidentFragment target;

  /**
   * The buttons are kept here so unbind can detach their listeners after the fragment's fields
   * have been nulled.
   */
  private View tabCustomerButtonView;
  private View tabStaffButtonView;

  @UiThread
  public ClaimSpeedDetailAccidentFragment_ViewBinding(
      final ClaimSpeedDetailAccidentFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source; the description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.tab_customer_button, "field 'mTabCustomerButton' and method 'tabCustomerButtonDidClicked'");
    target.mTabCustomerButton = Utils.castView(view, R.id.tab_customer_button, "field 'mTabCustomerButton'", Button.class);
    tabCustomerButtonView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
    // handled, so a quick double tap calls tabCustomerButtonDidClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tabCustomerButtonDidClicked();
      }
    });
    target.mTabCustomerLine = Utils.findRequiredView(source, R.id.tab_customer_line, "field 'mTabCustomerLine'");
    view = Utils.findRequiredView(source, R.id.tab_staff_button, "field 'mTabStaffButton' and method 'tabStaffButtonDidClicked'");
    target.mTabStaffButton = Utils.castView(view, R.id.tab_staff_button, "field 'mTabStaffButton'", Button.class);
    tabStaffButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tabStaffButtonDidClicked();
      }
    });
    target.mTabStaffLine = Utils.findRequiredView(source, R.id.tab_staff_line, "field 'mTabStaffLine'");
    target.mContainerView = Utils.findRequiredViewAsType(source, R.id.container_view, "field 'mContainerView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClaimSpeedDetailAccidentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabCustomerButton = null;
    target.mTabCustomerLine = null;
    target.mTabStaffButton = null;
    target.mTabStaffLine = null;
    target.mContainerView = null;

    // Removing the listeners stops the buttons from keeping a reference to the fragment.
    this.tabCustomerButtonView.setOnClickListener(null);
    this.tabCustomerButtonView = null;
    this.tabStaffButtonView.setOnClickListener(null);
    this.tabStaffButtonView = null;
  }
}
