/*
 * Binds the customer-detail fragment's five view fields for ButterKnife. The constructor finds
 * each view by id in the inflated layout and casts it, failing with an error that names the field
 * if the view is missing or has another type. unbind clears the fields and can run only once.
 */
package galnenix.com.smk.speedapp.fragment.tab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class TabClaimSpeedCustomerDetailFragment_ViewBinding implements Unbinder {
  private TabClaimSpeedCustomerDetailFragment target;

  @UiThread
  public TabClaimSpeedCustomerDetailFragment_ViewBinding(TabClaimSpeedCustomerDetailFragment target,
      View source) {
    this.target = target;

    // The description string is used only in the error thrown when the id is absent or the view is
    // not a TextView.
    target.mPolicyText = Utils.findRequiredViewAsType(source, R.id.text_policy, "field 'mPolicyText'", TextView.class);
    target.mPlaceFrameLayout = Utils.findRequiredViewAsType(source, R.id.place_frame_layout, "field 'mPlaceFrameLayout'", FrameLayout.class);
    target.mPlaceText = Utils.findRequiredViewAsType(source, R.id.text_place_description, "field 'mPlaceText'", TextView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.description_accident_view, "field 'mDescriptionView'", LinearLayout.class);
    target.mDescriptionText = Utils.findRequiredViewAsType(source, R.id.text_description_accident, "field 'mDescriptionText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TabClaimSpeedCustomerDetailFragment target = this.target;
    // A second unbind finds the target already nulled and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPolicyText = null;
    target.mPlaceFrameLayout = null;
    target.mPlaceText = null;
    target.mDescriptionView = null;
    target.mDescriptionText = null;
  }
}
