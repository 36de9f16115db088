/*
 * Looks up CarCheckViewFragment's list view in an inflated layout, stores it in the fragment, and
 * clears it again on unbind.
 */
package galnenix.com.smk.speedapp.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class CarCheckViewFragment_ViewBinding implements Unbinder {
  private CarCheckViewFragment target;

  @UiThread
  public CarCheckViewFragment_ViewBinding(CarCheckViewFragment target, View source) {
    this.target = target;

    // Throws if the layout has no car_check_list_view of type ListView.
    target.mCarCheckListView = Utils.findRequiredViewAsType(source, R.id.car_check_list_view, "field 'mCarCheckListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarCheckViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled first, so a second unbind hits the check above.
    this.target = null;

    target.mCarCheckListView = null;
  }
}
