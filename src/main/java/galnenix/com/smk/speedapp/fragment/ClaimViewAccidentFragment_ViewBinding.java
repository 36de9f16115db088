/*
 * Binds ClaimViewAccidentFragment's myClaimListView to the listview_myclaim ListView in source;
 * this fails if that view is absent or is not a ListView. unbind clears the field again and throws
 * if it is called a second time.
 */
package galnenix.com.smk.speedapp.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class ClaimViewAccidentFragment_ViewBinding implements Unbinder {
  private ClaimViewAccidentFragment target;

  @UiThread
  public ClaimViewAccidentFragment_ViewBinding(ClaimViewAccidentFragment target, View source) {
    this.target = target;

    target.myClaimListView = Utils.findRequiredViewAsType(source, R.id.listview_myclaim, "field 'myClaimListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClaimViewAccidentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the field makes any later unbind call fail the check above.
    this.target = null;

    target.myClaimListView = null;
  }
}
