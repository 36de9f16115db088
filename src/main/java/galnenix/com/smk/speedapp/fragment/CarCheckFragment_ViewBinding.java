/*
 * Connects CarCheckFragment to ButterKnife: the constructor finds car_check_list_view in the
 * source view and stores it in the fragment's list field, and unbind sets that field back to null.
 */
package galnenix.com.smk.speedapp.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class CarCheckFragment_ViewBinding implements Unbinder {
    private CarCheckFragment target;

    @UiThread
    public CarCheckFragment_ViewBinding(CarCheckFragment target, View source) {
        this.target = target;

        target.mCarCheckListView = Utils.findRequiredViewAsType(source, R.id.car_check_list_view, "field 'mCarCheckListView'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CarCheckFragment target = this.target;
        // Nulling target on the first call makes any second unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCarCheckListView = null;
    }
}
