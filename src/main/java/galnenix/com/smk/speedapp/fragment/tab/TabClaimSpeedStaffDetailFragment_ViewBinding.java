/*
 * Binds the staff-detail fragment for ButterKnife and connects its two buttons to the fragment's
 * click methods. The constructor finds each view by id, fails if a view is missing or of the wrong
 * type, and keeps the two clickable views in fields. unbind uses those fields to detach the
 * listeners after clearing the target's fields, so the views stop calling into the fragment.
 * unbind may run only once, because target is nulled on the first call.
 */
package galnenix.com.smk.speedapp.fragment.tab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class TabClaimSpeedStaffDetailFragment_ViewBinding implements Unbinder {
  private TabClaimSpeedStaffDetailFragment target;

  /**
   * Kept only so that unbind can remove the click listeners it set.
   */
  private View viewStaffLocationButtonView;
  private View callCenterButtonView;

  @UiThread
  public TabClaimSpeedStaffDetailFragment_ViewBinding(final TabClaimSpeedStaffDetailFragment target,
      View source) {
    this.target = target;

    target.mStaffProfileImage = Utils.findRequiredViewAsType(source, R.id.staff_profile_image, "field 'mStaffProfileImage'", ImageView.class);
    target.mStaffInfoText = Utils.findRequiredViewAsType(source, R.id.text_staff_info, "field 'mStaffInfoText'", TextView.class);
    View view;
    // One lookup serves both the field and the click listener. The message names both, for the
    // error thrown when the id is missing.
    view = Utils.findRequiredView(source, R.id.view_staff_location_button, "field 'mViewStaffLocationButton' and method 'viewStaffLocationButtonDidClicked'");
    target.mViewStaffLocationButton = Utils.castView(view, R.id.view_staff_location_button, "field 'mViewStaffLocationButton'", ImageView.class);
    viewStaffLocationButtonView = view;
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a double tap does not open two map screens or place two calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewStaffLocationButtonDidClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.call_center_button, "field 'mCallCenterButton' and method 'callCenterButtonDidClicked'");
    target.mCallCenterButton = Utils.castView(view, R.id.call_center_button, "field 'mCallCenterButton'", ImageView.class);
    callCenterButtonView = view;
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
    TabClaimSpeedStaffDetailFragment target = this.target;
    // A second unbind throws here instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStaffProfileImage = null;
    target.mStaffInfoText = null;
    target.mViewStaffLocationButton = null;
    target.mCallCenterButton = null;

    // Detaching the listeners stops the views from calling the fragment after unbinding.
    viewStaffLocationButtonView.setOnClickListener(null);
    viewStaffLocationButtonView = null;
    callCenterButtonView.setOnClickListener(null);
    callCenterButtonView = null;
  }
}
