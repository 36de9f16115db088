/*
 * Connects InsuranceEditActivity's annotated fields and click handlers to its views, and undoes
 * that in unbind. The one-argument constructor uses the window's decor view as the root to search
 * from. The two-argument one looks up each required view, casts it to the field's type and
 * installs debouncing click listeners that call deleteButtonDidClicked and closeButtonDidClicked.
 */
package galnenix.com.smk.speedapp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InsuranceEditActivity_ViewBinding implements Unbinder {
  private InsuranceEditActivity target;

  /**
   * Kept so that unbind can remove the click listener set on the delete button.
   */
  private View view2131296422;

  /**
   * Kept so that unbind can remove the click listener set on the close button.
   */
  private View view2131296371;

  @UiThread
  public InsuranceEditActivity_ViewBinding(InsuranceEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InsuranceEditActivity_ViewBinding(final InsuranceEditActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id, so the layout set in onCreate must
    // contain all three views.
    target.policyListView = Utils.findRequiredViewAsType(source, R.id.listview_mypolicy_editing, "field 'policyListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.delete_button, "field 'deleteButton' and method 'deleteButtonDidClicked'");
    target.deleteButton = Utils.castView(view, R.id.delete_button, "field 'deleteButton'", ImageView.class);
    view2131296422 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteButtonDidClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_button, "field 'closeButton' and method 'closeButtonDidClicked'");
    target.closeButton = Utils.castView(view, R.id.close_button, "field 'closeButton'", ImageView.class);
    view2131296371 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButtonDidClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InsuranceEditActivity target = this.target;
    // A second call throws instead of clearing twice. Subclasses that override this must call
    // super, as @CallSuper requires.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.policyListView = null;
    target.deleteButton = null;
    target.closeButton = null;

    view2131296422.setOnClickListener(null);
    view2131296422 = null;
    view2131296371.setOnClickListener(null);
    view2131296371 = null;
  }
}
