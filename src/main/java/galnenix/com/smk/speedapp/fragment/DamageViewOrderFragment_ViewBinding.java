/*
 * Binds the fragment's list view field to R.id.listview_dmglist, throwing if the layout lacks it,
 * and clears that field again on unbind.
 */
package galnenix.com.smk.speedapp.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class DamageViewOrderFragment_ViewBinding implements Unbinder {
  private DamageViewOrderFragment target;

  @UiThread
  public DamageViewOrderFragment_ViewBinding(DamageViewOrderFragment target, View source) {
    this.target = target;

    target.damageListView = Utils.findRequiredViewAsType(source, R.id.listview_dmglist, "field 'damageListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DamageViewOrderFragment target = this.target;
    // A second unbind call throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.damageListView = null;
  }
}
