/*
 * Binds the fragment's warning label and call button to a root view, and later undoes that
 * binding. The constructor looks up both views, assigns them into the fragment's fields and routes
 * button clicks to callCenterButtonDidClicked. unbind clears those fields and the listener, and it
 * may run only once.
 */
package galnenix.com.smk.speedapp.fragment.subview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class PolicyViewDetailErrorCitizenIdFragment_ViewBinding implements Unbinder {
  private PolicyViewDetailErrorCitizenIdFragment target;

  /**
   * Holds the button so unbind can still remove its click listener after the fragment's own field
   * is cleared.
   */
  private View view2131296328;

  @UiThread
  public PolicyViewDetailErrorCitizenIdFragment_ViewBinding(
      final PolicyViewDetailErrorCitizenIdFragment target, View source) {
    this.target = target;

    View view;
    target.mWarningMessageText = Utils.findRequiredViewAsType(source, R.id.warning_message_text, "field 'mWarningMessageText'", TextView.class);
    // If either id is missing, the required lookups throw, with the quoted description naming the
    // field or method.
    view = Utils.findRequiredView(source, R.id.call_center_button, "field 'mCallCenterButton' and method 'callCenterButtonDidClicked'");
    target.mCallCenterButton = Utils.castView(view, R.id.call_center_button, "field 'mCallCenterButton'", ImageView.class);
    view2131296328 = view;
    // DebouncingOnClickListener ignores a click that arrives while a previous one is still being
    // handled, so a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callCenterButtonDidClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PolicyViewDetailErrorCitizenIdFragment target = this.target;
    // A null target means unbind already ran, so a second call fails at once instead of clearing
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWarningMessageText = null;
    target.mCallCenterButton = null;

    view2131296328.setOnClickListener(null);
    view2131296328 = null;
  }
}
