/*
 * Links PolicyViewDetailFragment's bound fields to the views of its inflated layout. It routes
 * taps on the checking button to checkingCitizenIdButtonDidClicked. ButterKnife.bind in the
 * fragment's onCreateView creates it, and unbind undoes every link and the listener.
 */
package galnenix.com.smk.speedapp.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class PolicyViewDetailFragment_ViewBinding implements Unbinder {

    /**
     * Held until unbind; null marks the bindings as already cleared.
     */
    private PolicyViewDetailFragment target;

    /**
     * Kept so that unbind can detach the click listener.
     */
    private View checkingButtonView;

    @UiThread
    public PolicyViewDetailFragment_ViewBinding(final PolicyViewDetailFragment target, View source) {

        this.target = target;

        // Find the UI elements and link them to the variables
        target.mContainerHeaderView = Utils.findRequiredViewAsType(source, R.id.container_header_view, "field 'mContainerHeaderView'", LinearLayout.class);
        target.mContainerOutputView = Utils.findRequiredViewAsType(source, R.id.container_output_view, "field 'mContainerOutputView'", RelativeLayout.class);

        target.mLicenseNoTitle = Utils.findRequiredViewAsType(source, R.id.license_no_title, "field 'mLicenseNoTitle'", TextView.class);
        target.mLicenseNoText = Utils.findRequiredViewAsType(source, R.id.license_no_text, "field 'mLicenseNoText'", TextView.class);

        target.mPolicyNoTitle = Utils.findRequiredViewAsType(source, R.id.policy_no_title, "field 'mPolicyNoTitle'", TextView.class);
        target.mPolicyNoText = Utils.findRequiredViewAsType(source, R.id.policy_no_text, "field 'mPolicyNoText'", TextView.class);

        target.mCitizenIdText = Utils.findRequiredViewAsType(source, R.id.citizen_id_text, "field 'mCitizenIdText'", EditText.class);
        // The button is found once as a plain View, then cast for the field and reused for the
        // listener. Its description names both the field and the click method.
        View buttonView = Utils.findRequiredView(source, R.id.checking_button, "field 'mCheckingCitizenIdButton' and method 'checkingCitizenIdButtonDidClicked'");
        target.mCheckingCitizenIdButton = Utils.castView(buttonView, R.id.checking_button, "field 'mCheckingCitizenIdButton'", ImageView.class);

        checkingButtonView = buttonView;
        // The debouncing listener drops taps that arrive before the previous tap's frame has
        // passed, so a double tap does not start two server checks.
        checkingButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.checkingCitizenIdButtonDidClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PolicyViewDetailFragment target = this.target;
        // A second unbind throws instead of clearing the fields again.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContainerHeaderView = null;
        target.mContainerOutputView = null;

        target.mLicenseNoTitle = null;
        target.mLicenseNoText = null;

        target.mPolicyNoTitle = null;
        target.mPolicyNoText = null;

        target.mCitizenIdText = null;
        target.mCheckingCitizenIdButton = null;

        // Detaching the listener stops the button from keeping a reference to the fragment.
        checkingButtonView.setOnClickListener(null);
        checkingButtonView = null;
    }
}
