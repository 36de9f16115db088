/*
 * Links the car-check detail fragment's nine text labels, its photo list and its retry button to
 * the fragment's fields, and routes retry button clicks to retrySendDataButtonDidClicked. unbind
 * clears every one of these fields and removes the click listener.
 */
package galnenix.com.smk.speedapp.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class CarCheckViewDetailFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which clears it to mark the bindings as released.
   */
  private CarCheckViewDetailFragment target;

  /**
   * Keeps the retry button so unbind can remove the click listener set on it.
   */
  private View view2131296619;

  /**
   * Every lookup below is required: a missing id or a view of another type throws at once, with a
   * message naming the field.
   */
  @UiThread
  public CarCheckViewDetailFragment_ViewBinding(final CarCheckViewDetailFragment target,
      View source) {
    this.target = target;

    View view;
    // The quoted text is used only in the error message when this view cannot be found.
    target.mTitleDescriptionLabel = Utils.findRequiredViewAsType(source, R.id.title_description_text, "field 'mTitleDescriptionLabel'", TextView.class);
    target.mAgentCodeLabel = Utils.findRequiredViewAsType(source, R.id.agent_code_text, "field 'mAgentCodeLabel'", TextView.class);
    target.mCustomerNameLabel = Utils.findRequiredViewAsType(source, R.id.customer_name_text, "field 'mCustomerNameLabel'", TextView.class);
    target.mLicenseNoLabel = Utils.findRequiredViewAsType(source, R.id.license_no_text, "field 'mLicenseNoLabel'", TextView.class);
    target.mCarBrandLabel = Utils.findRequiredViewAsType(source, R.id.car_brand_text, "field 'mCarBrandLabel'", TextView.class);
    target.mChassisNoLabel = Utils.findRequiredViewAsType(source, R.id.chassis_no_text, "field 'mChassisNoLabel'", TextView.class);
    target.mCreatedDateLabel = Utils.findRequiredViewAsType(source, R.id.created_date_text, "field 'mCreatedDateLabel'", TextView.class);
    target.mCarCheckStatusLabel = Utils.findRequiredViewAsType(source, R.id.car_check_status_text, "field 'mCarCheckStatusLabel'", TextView.class);
    target.mCarCheckRemarkLabel = Utils.findRequiredViewAsType(source, R.id.car_check_remark_text, "field 'mCarCheckRemarkLabel'", TextView.class);
    // The list bound to photo_list_view is stored in mClaimPhotoListView.
    target.mClaimPhotoListView = Utils.findRequiredViewAsType(source, R.id.photo_list_view, "field 'mClaimPhotoListView'", ListView.class);
    // One lookup serves both the mRetrySendDataButton field and the click binding, which is why
    // the message names both.
    view = Utils.findRequiredView(source, R.id.retry_send_data_button, "field 'mRetrySendDataButton' and method 'retrySendDataButtonDidClicked'");
    target.mRetrySendDataButton = Utils.castView(view, R.id.retry_send_data_button, "field 'mRetrySendDataButton'", ImageView.class);
    view2131296619 = view;
    // The debouncing listener drops clicks until the main thread has run the reset it posts, so
    // one quick double tap calls retrySendDataButtonDidClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retrySendDataButtonDidClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CarCheckViewDetailFragment target = this.target;
    // Calling unbind twice throws; target is read into a local and cleared first so the fragment's
    // fields can still be reached below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is set back to null so the fragment no longer holds its views after
    // unbinding.
    target.mTitleDescriptionLabel = null;
    target.mAgentCodeLabel = null;
    target.mCustomerNameLabel = null;
    target.mLicenseNoLabel = null;
    target.mCarBrandLabel = null;
    target.mChassisNoLabel = null;
    target.mCreatedDateLabel = null;
    target.mCarCheckStatusLabel = null;
    target.mCarCheckRemarkLabel = null;
    target.mClaimPhotoListView = null;
    target.mRetrySendDataButton = null;

    // The listener is removed before the reference is dropped, so a later tap on the button no
    // longer calls into the fragment.
    view2131296619.setOnClickListener(null);
    view2131296619 = null;
  }
}
