/*
 * ButterKnife binding for NetworkSearchFragment: the constructor looks up the recycler view in the
 * inflated layout and stores it in the fragment's field, and unbind clears that field again.
 */
package galnenix.com.smk.speedapp.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

/**
 * ButterKnife binder for the recycler view field.
 */
public class NetworkSearchFragment_ViewBinding implements Unbinder {
  private NetworkSearchFragment target;

  @UiThread
  public NetworkSearchFragment_ViewBinding(NetworkSearchFragment target, View source) {
    this.target = target;

    // Throws if the inflated layout has no network_search_recyclerview.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.network_search_recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NetworkSearchFragment target = this.target;
    // Because target is cleared on the first call, a second unbind throws instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
