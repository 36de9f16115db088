/*
 * Binds ClaimEditAccidentActivity's photo list, save button, policy text and image, and the
 * description and place EditTexts by id. Save-button clicks go to saveButtonDidClicked through a
 * debouncing listener. Only the save button gets a click handler; the policy views are bound as
 * plain fields. unbind nulls all six fields and removes the save listener, and a second call
 * throws.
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

public class ClaimEditAccidentActivity_ViewBinding implements Unbinder {
  private ClaimEditAccidentActivity target;

  /**
   * The save button, kept so unbind can detach its listener.
   */
  private View view2131296366;

  @UiThread
  public ClaimEditAccidentActivity_ViewBinding(ClaimEditAccidentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClaimEditAccidentActivity_ViewBinding(final ClaimEditAccidentActivity target, View source) {
    this.target = target;

    View view;
    // Every lookup here is required, so the layout must contain each of these ids with the stated
    // widget type or the constructor throws.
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
    // The policy text and image get no click handler here, unlike the new-accident binding where
    // both call selectionPolicyDidClicked.
    target.mSelectPolicyText = Utils.findRequiredViewAsType(source, R.id.textview_select_policy, "field 'mSelectPolicyText'", TextView.class);
    target.mSelectPolicyImage = Utils.findRequiredViewAsType(source, R.id.imageview_select_policy, "field 'mSelectPolicyImage'", ImageView.class);
    target.mDescriptionText = Utils.findRequiredViewAsType(source, R.id.textview_description, "field 'mDescriptionText'", EditText.class);
    target.mPlaceText = Utils.findRequiredViewAsType(source, R.id.textview_location, "field 'mPlaceText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClaimEditAccidentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoList = null;
    target.mSaveButton = null;
    target.mSelectPolicyText = null;
    target.mSelectPolicyImage = null;
    target.mDescriptionText = null;
    target.mPlaceText = null;

    // The listener is removed through the stored view because the target's mSaveButton field was
    // already nulled above.
    view2131296366.setOnClickListener(null);
    view2131296366 = null;
  }
}
