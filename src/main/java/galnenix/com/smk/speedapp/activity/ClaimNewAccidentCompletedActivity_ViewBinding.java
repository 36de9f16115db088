/*
 * Binds ClaimNewAccidentCompletedActivity's report-number label and wires its back-to-main button
 * to backToMainButtonDidClicked with a debouncing listener. unbind nulls the label field, removes
 * the listener and throws on a second call.
 */
package galnenix.com.smk.speedapp.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class ClaimNewAccidentCompletedActivity_ViewBinding implements Unbinder {
  private ClaimNewAccidentCompletedActivity target;

  /**
   * The button is not stored on the activity, so this field is the only handle unbind has for
   * detaching its listener.
   */
  private View view2131296308;

  @UiThread
  public ClaimNewAccidentCompletedActivity_ViewBinding(ClaimNewAccidentCompletedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClaimNewAccidentCompletedActivity_ViewBinding(final ClaimNewAccidentCompletedActivity target,
      View source) {
    this.target = target;

    View view;
    // Required lookup; a missing report_no_label, or a view there that is not a TextView, makes
    // the constructor throw.
    target.mReportNoLabel = Utils.findRequiredViewAsType(source, R.id.report_no_label, "field 'mReportNoLabel'", TextView.class);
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
    ClaimNewAccidentCompletedActivity target = this.target;
    // A local copy of target is taken so the label field can still be cleared after this.target is
    // set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mReportNoLabel = null;

    view2131296308.setOnClickListener(null);
    view2131296308 = null;
  }
}
