/*
 * Connects a RenewPolicyDetailFragment to the views of its layout and sends clicks on eight of
 * those views to four handler methods on the fragment. The constructor does all the work in one
 * pass: it looks up each view under the given root, stores it in the fragment's field, and
 * attaches click listeners. It also keeps each clicked view in a field of its own so that unbind
 * can later remove those listeners. unbind reverses everything once; a second call throws because
 * target is already null.
 */
package galnenix.com.smk.speedapp.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class RenewPolicyDetailFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value means the bindings are already
   * cleared.
   */
  private RenewPolicyDetailFragment target;

  /**
   * This field and the seven after it hold the views that carry click listeners. They are read
   * only in unbind, to detach those listeners.
   */
  private View view2131296498;

  private View view2131296496;

  private View view2131296502;

  private View view2131296495;

  private View view2131296500;

  private View view2131296504;

  private View view2131296611;

  private View view2131296609;

  /**
   * Every lookup is required, so a layout that lacks any of these ids fails here rather than
   * leaving a null field. The description string passed to each lookup names the field or method,
   * so that failure message points to the missing binding.
   */
  @UiThread
  public RenewPolicyDetailFragment_ViewBinding(final RenewPolicyDetailFragment target, View source) {
    this.target = target;

    // Reused for each view that gets a listener: it carries the view from lookup, through the cast
    // and the field store, to the listener registration.
    View view;
    // These views get no listener, so they are only looked up, cast and stored on the fragment.
    target.mPolicyNoLabel = Utils.findRequiredViewAsType(source, R.id.policy_no_text, "field 'mPolicyNoLabel'", TextView.class);
    target.mExpireDateLabel = Utils.findRequiredViewAsType(source, R.id.expire_date_text, "field 'mExpireDateLabel'", TextView.class);
    target.mRepairTypeLabel = Utils.findRequiredViewAsType(source, R.id.repair_type_text, "field 'mRepairTypeLabel'", TextView.class);
    target.mAgentCodeLabel = Utils.findRequiredViewAsType(source, R.id.agent_code_text, "field 'mAgentCodeLabel'", TextView.class);
    target.mCustomerNameLabel = Utils.findRequiredViewAsType(source, R.id.customer_name_text, "field 'mCustomerNameLabel'", TextView.class);
    target.mCarBrandLabel = Utils.findRequiredViewAsType(source, R.id.car_brand_text, "field 'mCarBrandLabel'", TextView.class);
    target.mLicenseNoLabel = Utils.findRequiredViewAsType(source, R.id.license_no_text, "field 'mLicenseNoLabel'", TextView.class);
    target.mCapitalAmountLabel = Utils.findRequiredViewAsType(source, R.id.capital_amount_text, "field 'mCapitalAmountLabel'", TextView.class);
    // Views that are both a field and a click target are found first and cast afterwards, so the
    // error message for a missing view can name both the field and the handler.
    view = Utils.findRequiredView(source, R.id.insurance_inc_act_text, "field 'mInsuranceIncActLabel' and method 'insuranceIncActButtonDidClicked'");
    target.mInsuranceIncActLabel = Utils.castView(view, R.id.insurance_inc_act_text, "field 'mInsuranceIncActLabel'", TextView.class);
    view2131296498 = view;
    // The debouncing listener ignores repeat clicks that arrive before it re-enables itself, so a
    // fast double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.insuranceIncActButtonDidClicked();
      }
    });
    // The image next to the text label calls the same handler, so tapping either one has the same
    // effect.
    view = Utils.findRequiredView(source, R.id.insurance_inc_act_button, "field 'mInsuranceIncActButton' and method 'insuranceIncActButtonDidClicked'");
    target.mInsuranceIncActButton = Utils.castView(view, R.id.insurance_inc_act_button, "field 'mInsuranceIncActButton'", ImageView.class);
    view2131296496 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.insuranceIncActButtonDidClicked();
      }
    });
    // The insurance label, its button and, further down, its container view all route to
    // insuranceButtonDidClicked.
    view = Utils.findRequiredView(source, R.id.insurance_text, "field 'mInsuranceLabel' and method 'insuranceButtonDidClicked'");
    target.mInsuranceLabel = Utils.castView(view, R.id.insurance_text, "field 'mInsuranceLabel'", TextView.class);
    view2131296502 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.insuranceButtonDidClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.insurance_button, "field 'mInsuranceButton' and method 'insuranceButtonDidClicked'");
    target.mInsuranceButton = Utils.castView(view, R.id.insurance_button, "field 'mInsuranceButton'", ImageView.class);
    view2131296495 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.insuranceButtonDidClicked();
      }
    });
    // The list views and description containers are bound only as fields; the fragment fills or
    // toggles them itself.
    target.mInsuranceIncActListView = Utils.findRequiredViewAsType(source, R.id.insurance_inc_act_list_view, "field 'mInsuranceIncActListView'", ListView.class);
    target.mInsuranceListView = Utils.findRequiredViewAsType(source, R.id.insurance_list_view, "field 'mInsuranceListView'", ListView.class);
    target.mPolicyDescriptionGroupView = Utils.findRequiredViewAsType(source, R.id.policy_description_group_view, "field 'mPolicyDescriptionGroupView'", LinearLayout.class);
    target.mPolicyDescriptionView = Utils.findRequiredViewAsType(source, R.id.policy_description_view, "field 'mPolicyDescriptionView'", RelativeLayout.class);
    target.mPolicyDescriptionLabel = Utils.findRequiredViewAsType(source, R.id.policy_description_text, "field 'mPolicyDescriptionLabel'", TextView.class);
    // Each renew button has its own handler, unlike the insurance rows, which share a handler
    // between their label, image and container.
    view = Utils.findRequiredView(source, R.id.renew_inc_act_button, "field 'mRenewIncActButton' and method 'renewPolicyIncActButtonDidClicked'");
    target.mRenewIncActButton = Utils.castView(view, R.id.renew_inc_act_button, "field 'mRenewIncActButton'", ImageView.class);
    view2131296611 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.renewPolicyIncActButtonDidClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.renew_button, "field 'mRenewButton' and method 'renewPolicyButtonDidClicked'");
    target.mRenewButton = Utils.castView(view, R.id.renew_button, "field 'mRenewButton'", ImageView.class);
    view2131296609 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.renewPolicyButtonDidClicked();
      }
    });
    target.mRenewButtonGroupView = Utils.findRequiredViewAsType(source, R.id.renew_button_group_view, "field 'mRenewButtonGroupView'", LinearLayout.class);
    // The container views are click targets only. They are never stored on the fragment, so this
    // class's field is their only reference.
    view = Utils.findRequiredView(source, R.id.insurance_inc_act_view, "method 'insuranceIncActButtonDidClicked'");
    view2131296500 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.insuranceIncActButtonDidClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.insurance_view, "method 'insuranceButtonDidClicked'");
    view2131296504 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.insuranceButtonDidClicked();
      }
    });
  }

  /**
   * Meant to be called once. The target is copied and the field cleared before any other work, so
   * a repeated call hits the null check and throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    RenewPolicyDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's view fields stops the fragment from holding on to views from a
    // layout it no longer shows.
    target.mPolicyNoLabel = null;
    target.mExpireDateLabel = null;
    target.mRepairTypeLabel = null;
    target.mAgentCodeLabel = null;
    target.mCustomerNameLabel = null;
    target.mCarBrandLabel = null;
    target.mLicenseNoLabel = null;
    target.mCapitalAmountLabel = null;
    target.mInsuranceIncActLabel = null;
    target.mInsuranceIncActButton = null;
    target.mInsuranceLabel = null;
    target.mInsuranceButton = null;
    target.mInsuranceIncActListView = null;
    target.mInsuranceListView = null;
    target.mPolicyDescriptionGroupView = null;
    target.mPolicyDescriptionView = null;
    target.mPolicyDescriptionLabel = null;
    target.mRenewIncActButton = null;
    target.mRenewButton = null;
    target.mRenewButtonGroupView = null;

    // Each listener captured the final target parameter. Removing the listeners means the views no
    // longer reach the fragment through them, and nulling the field releases the view from this
    // binding.
    view2131296498.setOnClickListener(null);
    view2131296498 = null;
    view2131296496.setOnClickListener(null);
    view2131296496 = null;
    view2131296502.setOnClickListener(null);
    view2131296502 = null;
    view2131296495.setOnClickListener(null);
    view2131296495 = null;
    view2131296611.setOnClickListener(null);
    view2131296611 = null;
    view2131296609.setOnClickListener(null);
    view2131296609 = null;
    view2131296500.setOnClickListener(null);
    view2131296500 = null;
    view2131296504.setOnClickListener(null);
    view2131296504 = null;
  }
}
