/*
 * Wires ClaimEditAccidentCompletedActivity's back-to-main button to backToMainButtonDidClicked
 * through a debouncing listener, without assigning any field of the activity. unbind removes that
 * listener and throws if called a second time.
 */
package galnenix.com.smk.speedapp.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class ClaimEditAccidentCompletedActivity_ViewBinding implements Unbinder {
  private ClaimEditAccidentCompletedActivity target;

  /**
   * The bound button, kept only so unbind can detach its listener.
   */
  private View view2131296308;

  @UiThread
  public ClaimEditAccidentCompletedActivity_ViewBinding(ClaimEditAccidentCompletedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClaimEditAccidentCompletedActivity_ViewBinding(final ClaimEditAccidentCompletedActivity target,
      View source) {
    this.target = target;

    View view;
    // The id must exist in the layout or this lookup throws; the view is not stored on the
    // activity.
    view = Utils.findRequiredView(source, R.id.back_to_main_button, "method 'backToMainButtonDidClicked'");
    view2131296308 = view;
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
    // Since no activity fields were bound, the target reference is cleared directly without
    // copying it first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296308.setOnClickListener(null);
    view2131296308 = null;
  }
}
