/*
 * Links the search fragment's notification-number field and search button to its fields and routes
 * clicks on the button to searchButtonDidClicked; unbind undoes both.
 */
package galnenix.com.smk.speedapp.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class CarCheckSearchNotificationFragment_ViewBinding implements Unbinder {
  private CarCheckSearchNotificationFragment target;

  /**
   * Keeps the search button so unbind can remove the click listener set on it.
   */
  private View view2131296634;

  @UiThread
  public CarCheckSearchNotificationFragment_ViewBinding(final CarCheckSearchNotificationFragment target,
      View source) {
    this.target = target;

    View view;
    target.mNotificationNoText = Utils.findRequiredViewAsType(source, R.id.text_notification_no, "field 'mNotificationNoText'", EditText.class);
    // Required lookups throw IllegalStateException when the id is missing or the view has the
    // wrong type; the message names the field and method.
    view = Utils.findRequiredView(source, R.id.search_button, "field 'mSearchButton' and method 'searchButtonDidClicked'");
    target.mSearchButton = Utils.castView(view, R.id.search_button, "field 'mSearchButton'", ImageView.class);
    view2131296634 = view;
    // The debouncing listener ignores further clicks until the main thread has run the reset it
    // posts, so a quick double tap starts one search.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchButtonDidClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CarCheckSearchNotificationFragment target = this.target;
    // A second unbind call throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNotificationNoText = null;
    target.mSearchButton = null;

    view2131296634.setOnClickListener(null);
    view2131296634 = null;
  }
}
