/*
 * Binds ClaimNewAccidentActivity's photo list, save button, policy text and image, and the
 * description and place fields by id. It attaches three debouncing click listeners: the save
 * button calls saveButtonDidClicked, while both the policy text and the policy image call
 * selectionPolicyDidClicked. Each clicked view is kept in its own field so unbind can detach all
 * three listeners after nulling the activity's fields. A second unbind throws.
 */
package galnenix.com.smk.speedapp.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class ClaimNewAccidentActivity_ViewBinding implements Unbinder {
  private ClaimNewAccidentActivity target;

  /**
   * Save button, kept for detaching its listener in unbind.
   */
  private View view2131296366;

  /**
   * Policy image view, kept for detaching its listener in unbind.
   */
  private View view2131296491;

  /**
   * Policy text view, kept for detaching its listener in unbind.
   */
  private View view2131296712;

  @UiThread
  public ClaimNewAccidentActivity_ViewBinding(ClaimNewAccidentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClaimNewAccidentActivity_ViewBinding(final ClaimNewAccidentActivity target, View source) {
    this.target = target;

    View view;
    target.mPhotoList = Utils.findRequiredViewAsType(source, R.id.photolist, "field 'mPhotoList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.claimbutton, "field 'mSaveButton' and method 'saveButtonDidClicked'");
    target.mSaveButton = Utils.castView(view, R.id.claimbutton, "field 'mSaveButton'", ImageView.class);
    view2131296366 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveButtonDidClicked();
      }
    });
    // Tapping either the policy text or the policy image runs the same handler, so the two views
    // act as one control.
    view = Utils.findRequiredView(source, R.id.textview_select_policy, "field 'mSelectPolicyText' and method 'selectionPolicyDidClicked'");
    target.mSelectPolicyText = Utils.castView(view, R.id.textview_select_policy, "field 'mSelectPolicyText'", TextView.class);
    view2131296712 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectionPolicyDidClicked();
      }
    });
    // The local variable is reused for each lookup; its previous value is already saved in
    // view2131296712.
    view = Utils.findRequiredView(source, R.id.imageview_select_policy, "field 'mSelectPolicyImage' and method 'selectionPolicyDidClicked'");
    target.mSelectPolicyImage = Utils.castView(view, R.id.imageview_select_policy, "field 'mSelectPolicyImage'", ImageView.class);
    view2131296491 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectionPolicyDidClicked();
      }
    });
    target.mDescriptionText = Utils.findRequiredViewAsType(source, R.id.textview_description, "field 'mDescriptionText'", EditText.class);
    target.mPlaceText = Utils.findRequiredViewAsType(source, R.id.textview_location, "field 'mPlaceText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClaimNewAccidentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoList = null;
    target.mSaveButton = null;
    target.mSelectPolicyText = null;
    target.mSelectPolicyImage = null;
    target.mDescriptionText = null;
    target.mPlaceText = null;

    // The listeners are removed through the stored views because the matching activity fields were
    // nulled above; each stored view is then dropped as well.
    view2131296366.setOnClickListener(null);
    view2131296366 = null;
    view2131296712.setOnClickListener(null);
    view2131296712 = null;
    view2131296491.setOnClickListener(null);
    view2131296491 = null;
  }
}
