/*
 * Binds RenewPolicyCompletedFragment's policy number label and wires the back-to-main button to
 * backToMainButtonDidClicked. Unbind undoes both steps. The button view is kept in a field so that
 * unbind can remove its listener.
 */
package galnenix.com.smk.speedapp.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class RenewPolicyCompletedFragment_ViewBinding implements Unbinder {
  private RenewPolicyCompletedFragment target;

  private View view2131296308;

  @UiThread
  public RenewPolicyCompletedFragment_ViewBinding(final RenewPolicyCompletedFragment target, View source) {
    this.target = target;

    View view;
    target.mPolicyNoLabel = Utils.findRequiredViewAsType(source, R.id.policy_no_label, "field 'mPolicyNoLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_to_main_button, "method 'backToMainButtonDidClicked'");
    view2131296308 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so one tap does not clear and save
    // the selection and press Back several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backToMainButtonDidClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RenewPolicyCompletedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPolicyNoLabel = null;

    // Removing the listener drops the button's reference to the fragment through the anonymous
    // class.
    view2131296308.setOnClickListener(null);
    view2131296308 = null;
  }
}
