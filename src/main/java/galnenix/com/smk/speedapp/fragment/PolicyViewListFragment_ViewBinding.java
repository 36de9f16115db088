/*
 * Connects PolicyViewListFragment's list field to the listview_mypolicy view in the inflated
 * layout, and clears that field again on unbind.
 */
package galnenix.com.smk.speedapp.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class PolicyViewListFragment_ViewBinding implements Unbinder {
  private PolicyViewListFragment target;

  @UiThread
  public PolicyViewListFragment_ViewBinding(PolicyViewListFragment target, View source) {
    this.target = target;

    target.myPolicyListView = Utils.findRequiredViewAsType(source, R.id.listview_mypolicy, "field 'myPolicyListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PolicyViewListFragment target = this.target;
    // Because target is nulled after the first unbind, a second call throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myPolicyListView = null;
  }
}
