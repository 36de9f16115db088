/*
 * Connects ClaimSpeedNewAccidentActivity's fields to its layout through ButterKnife. Three views
 * get debounced click listeners: the call-center button calls callCenterButtonDidClicked, and the
 * policy text and the policy image both call selectionPolicyDidClicked. Three more views are bound
 * as fields only. The view fields keep the clickable views so that unbind can detach their
 * listeners after it clears every bound field on the activity.
 */
package galnenix.com.smk.speedapp.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class ClaimSpeedNewAccidentActivity_ViewBinding implements Unbinder {
  private ClaimSpeedNewAccidentActivity target;

  /**
   * Kept only so unbind can remove the call-center button's click listener; the next two fields do
   * the same for the policy text and image.
   */
  private View view2131296328;

  private View view2131296712;

  private View view2131296491;

  @UiThread
  public ClaimSpeedNewAccidentActivity_ViewBinding(ClaimSpeedNewAccidentActivity target) {
    // Uses the decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClaimSpeedNewAccidentActivity_ViewBinding(final ClaimSpeedNewAccidentActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.call_center_button, "field 'mCallCenterButton' and method 'callCenterButtonDidClicked'");
    target.mCallCenterButton = Utils.castView(view, R.id.call_center_button, "field 'mCallCenterButton'", ImageView.class);
    view2131296328 = view;
    // A debounced listener ignores repeat clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callCenterButtonDidClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.textview_select_policy, "field 'mSelectPolicyText' and method 'selectionPolicyDidClicked'");
    target.mSelectPolicyText = Utils.castView(view, R.id.textview_select_policy, "field 'mSelectPolicyText'", TextView.class);
    view2131296712 = view;
    // The policy text and the policy image route to the same method, so tapping either does the
    // same thing.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectionPolicyDidClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageview_select_policy, "field 'mSelectPolicyImage' and method 'selectionPolicyDidClicked'");
    target.mSelectPolicyImage = Utils.castView(view, R.id.imageview_select_policy, "field 'mSelectPolicyImage'", ImageView.class);
    view2131296491 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectionPolicyDidClicked();
      }
    });
    // These three views are bound as fields with no listener, so unbind only has to null them.
    target.mPlaceFrameLayout = Utils.findRequiredViewAsType(source, R.id.place_frame_layout, "field 'mPlaceFrameLayout'", FrameLayout.class);
    target.mPlaceText = Utils.findRequiredViewAsType(source, R.id.textview_place_decription, "field 'mPlaceText'", TextView.class);
    target.mDescriptionText = Utils.findRequiredViewAsType(source, R.id.textview_description_accident, "field 'mDescriptionText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClaimSpeedNewAccidentActivity target = this.target;
    // A second unbind throws instead of repeating the clean-up.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCallCenterButton = null;
    target.mSelectPolicyText = null;
    target.mSelectPolicyImage = null;
    target.mPlaceFrameLayout = null;
    target.mPlaceText = null;
    target.mDescriptionText = null;

    // Listeners are removed so the views no longer call into the activity after unbinding.
    view2131296328.setOnClickListener(null);
    view2131296328 = null;
    view2131296712.setOnClickListener(null);
    view2131296712 = null;
    view2131296491.setOnClickListener(null);
    view2131296491 = null;
  }
}
