/*
 * Binds six EditText fields, a photo ListView and a send button of CarCheckTakePhotoDetailActivity
 * by view id, and wires the send button's clicks to sendDataButtonDidClicked. Every lookup is
 * required, so the constructor must run after the activity's layout is in place or it throws on
 * the first missing view. unbind nulls the activity's fields and detaches the click listener, and
 * a second call throws.
 */
package galnenix.com.smk.speedapp.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class CarCheckTakePhotoDetailActivity_ViewBinding implements Unbinder {
  private CarCheckTakePhotoDetailActivity target;

  /**
   * Kept so unbind can detach the listener from the same view instance that received it.
   */
  private View view2131296644;

  @UiThread
  public CarCheckTakePhotoDetailActivity_ViewBinding(CarCheckTakePhotoDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CarCheckTakePhotoDetailActivity_ViewBinding(final CarCheckTakePhotoDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not an EditText; the quoted
    // description names the field in that error.
    target.mNotificationNoText = Utils.findRequiredViewAsType(source, R.id.text_notification_no, "field 'mNotificationNoText'", EditText.class);
    target.mAgentCodeText = Utils.findRequiredViewAsType(source, R.id.text_agent_code, "field 'mAgentCodeText'", EditText.class);
    target.mCustomerNameText = Utils.findRequiredViewAsType(source, R.id.text_customer_name, "field 'mCustomerNameText'", EditText.class);
    target.mLicenseNoText = Utils.findRequiredViewAsType(source, R.id.text_license_no, "field 'mLicenseNoText'", EditText.class);
    target.mCarMarkText = Utils.findRequiredViewAsType(source, R.id.text_car_mark, "field 'mCarMarkText'", EditText.class);
    target.mChassisNoText = Utils.findRequiredViewAsType(source, R.id.text_chassis_no, "field 'mChassisNoText'", EditText.class);
    target.mPhotoListView = Utils.findRequiredViewAsType(source, R.id.photo_list_view, "field 'mPhotoListView'", ListView.class);
    // The send button is looked up as a plain View first, so the same instance serves both the
    // typed field cast and the listener below.
    view = Utils.findRequiredView(source, R.id.send_data_button, "field 'mSendDataButton' and method 'sendDataButtonDidClicked'");
    target.mSendDataButton = Utils.castView(view, R.id.send_data_button, "field 'mSendDataButton'", ImageView.class);
    view2131296644 = view;
    // The debouncing listener collapses rapid repeated taps, so the send handler is not run once
    // per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendDataButtonDidClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CarCheckTakePhotoDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the activity no longer refers to the old views, and touching any of
    // these fields throws NullPointerException.
    target.mNotificationNoText = null;
    target.mAgentCodeText = null;
    target.mCustomerNameText = null;
    target.mLicenseNoText = null;
    target.mCarMarkText = null;
    target.mChassisNoText = null;
    target.mPhotoListView = null;
    target.mSendDataButton = null;

    // The listener is removed through the stored view because mSendDataButton on the activity was
    // already nulled above.
    view2131296644.setOnClickListener(null);
    view2131296644 = null;
  }
}
