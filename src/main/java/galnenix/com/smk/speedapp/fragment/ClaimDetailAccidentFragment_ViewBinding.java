/*
 * Connects ClaimDetailAccidentFragment's annotated view fields to views found under the given
 * source view and wires the edit button's click to editButtonDidClicked; unbind reverses both. The
 * lookups are required, so a missing id or a wrong view type fails during construction with the
 * quoted field name in the error.
 */
package galnenix.com.smk.speedapp.fragment;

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

public class ClaimDetailAccidentFragment_ViewBinding implements Unbinder {
  private ClaimDetailAccidentFragment target;

  /**
   * Kept so unbind can remove the edit button's click listener.
   */
  private View view2131296366;

  @UiThread
  public ClaimDetailAccidentFragment_ViewBinding(final ClaimDetailAccidentFragment target, View source) {
    this.target = target;

    View view;
    target.mPhotoList = Utils.findRequiredViewAsType(source, R.id.photolist, "field 'mPhotoList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.claimbutton, "field 'mEditButton' and method 'editButtonDidClicked'");
    target.mEditButton = Utils.castView(view, R.id.claimbutton, "field 'mEditButton'", ImageView.class);
    view2131296366 = view;
    // DebouncingOnClickListener drops rapid repeat clicks before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.editButtonDidClicked();
      }
    });
    target.mSelectPolicyText = Utils.findRequiredViewAsType(source, R.id.textview_select_policy, "field 'mSelectPolicyText'", TextView.class);
    target.mSelectPolicyImage = Utils.findRequiredViewAsType(source, R.id.imageview_select_policy, "field 'mSelectPolicyImage'", ImageView.class);
    target.mDescriptionText = Utils.findRequiredViewAsType(source, R.id.textview_description, "field 'mDescriptionText'", EditText.class);
    target.mPlaceText = Utils.findRequiredViewAsType(source, R.id.textview_location, "field 'mPlaceText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClaimDetailAccidentFragment target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoList = null;
    target.mEditButton = null;
    target.mSelectPolicyText = null;
    target.mSelectPolicyImage = null;
    target.mDescriptionText = null;
    target.mPlaceText = null;

    // Removing the listener drops the anonymous listener's reference to the fragment.
    view2131296366.setOnClickListener(null);
    view2131296366 = null;
  }
}
