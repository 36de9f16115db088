/*
 * Binds the cardView field of a NetworkSearchAdapter.NetworkSearchViewHolder to the CardView with
 * id cv_network_search_cardview inside the given view, and clears that field again in unbind.
 */
package galnenix.com.smk.speedapp.fragment.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class NetworkSearchAdapter$NetworkSearchViewHolder_ViewBinding implements Unbinder {
  private NetworkSearchAdapter.NetworkSearchViewHolder target;

  @UiThread
  public NetworkSearchAdapter$NetworkSearchViewHolder_ViewBinding(
      NetworkSearchAdapter.NetworkSearchViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or is not a CardView; the
    // quoted text names the field in that error.
    target.cardView = Utils.findRequiredViewAsType(source, R.id.cv_network_search_cardview, "field 'cardView'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NetworkSearchAdapter.NetworkSearchViewHolder target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardView = null;
  }
}
