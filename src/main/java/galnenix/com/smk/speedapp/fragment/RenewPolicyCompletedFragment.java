/*
 * Shows the confirmation screen after a policy renewal, with the selected policy number read from
 * SharedDataObject. The inflated view is kept for the life of the instance and reused. onResume
 * registers the fragment with SharedBusHandler, sets the title and hides the drawer indicator and
 * the menu. onPause unregisters it and dismisses any progress dialog. The back button clears the
 * selected policy fields, saves them and hands control to the activity's back handling.
 */
package galnenix.com.smk.speedapp.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import galnenix.com.smk.shared.SharedBusHandler;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.MainActivity;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

public class RenewPolicyCompletedFragment extends Fragment {

    ProgressDialog progressDialog;
    SharedDataObject sharedDataObject;
    private String selectedPolicyNo;

    private View contentView;
    @BindView(R.id.policy_no_label) TextView mPolicyNoLabel;

    public RenewPolicyCompletedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utilities.clearGarbageCollection();

        // The inflated view is cached per fragment instance; detach it from its old parent before
        // reuse.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) parent.removeView(contentView);
        } else {
            try {
                contentView = inflater.inflate(R.layout.fragment_renew_policy_completed, container, false);
            } catch (InflateException e) {
                e.printStackTrace();
            }
        }
        ButterKnife.bind(this, contentView);

        SqlManager.getInstance(getActivity());
        sharedDataObject = (SharedDataObject) getActivity().getApplicationContext();

        selectedPolicyNo = sharedDataObject.selectedPolicyNo;
        // For a stored policy number P123 the label reads "No. P123".
        mPolicyNoLabel.setText("No. " + Utilities.nullToStr(selectedPolicyNo));

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause keeps the fragment on the bus only while
        // it is in the foreground.
        SharedBusHandler.getInstance().register(this);

        MainActivity mainActivity = ((MainActivity)getActivity());
        mainActivity.setActionBarTitle(this.getString(R.string.page_renew_policy_completed));
        mainActivity.mNavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        this.setHasOptionsMenu(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        SharedBusHandler.getInstance().unregister(this);

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                // The dialog is dropped after dismissing so a later pause does not touch it again;
                // any exception from dismiss is ignored.
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    @OnClick(R.id.back_to_main_button)
    public void backToMainButtonDidClicked() {
        // The selection is cleared before saveLocalData so the stored copy is cleared too and a
        // later launch does not reuse this renewed policy.
        sharedDataObject.selectedPolicyNo = "";
        sharedDataObject.selectedPolicyExpired = "";
        sharedDataObject.saveLocalData();

        ((MainActivity)getActivity()).onBackPressed();
    }


}
