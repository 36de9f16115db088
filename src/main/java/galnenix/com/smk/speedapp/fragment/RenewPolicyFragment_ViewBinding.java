/*
 * ButterKnife binder for RenewPolicyFragment: the constructor assigns the required list view from
 * the inflated layout to the fragment, and unbind clears it once.
 */
package galnenix.com.smk.speedapp.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class RenewPolicyFragment_ViewBinding implements Unbinder {
  private RenewPolicyFragment target;

  @UiThread
  public RenewPolicyFragment_ViewBinding(RenewPolicyFragment target, View source) {
    this.target = target;

    target.mRenewPolicyListView = Utils.findRequiredViewAsType(source, R.id.renew_policy_list_view, "field 'mRenewPolicyListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RenewPolicyFragment target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRenewPolicyListView = null;
  }
}
