/*
 * Checks a selected insurance policy against a citizen ID the user types in. When the server
 * accepts the ID, it fetches the policy's e-policy documents and shows them in a child fragment.
 * onCreateView loads the policy keyed by sharedDataObject.selectedInsuranceId, fills the header
 * and starts in the verify state with the output area empty. The check button runs
 * checkingCitizenIdInServer on a background task: any error message switches to the not-match
 * state and shows the error fragment, and success chains to getEPolicyPDFInServer, which fills
 * ePolicyArray and opens the document fragment. frameStateId, read by openContentFragmentByState,
 * decides which child fills the output container.
 */
package galnenix.com.smk.speedapp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.MainActivity;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.dao.CustomerDao;
import galnenix.com.smk.speedapp.fragment.subview.PolicyViewDetailErrorCitizenIdFragment;
import galnenix.com.smk.speedapp.fragment.subview.PolicyViewDetailShowDocumentFragment;
import galnenix.com.smk.speedapp.model.user.CustomerInsuranceModel;
import galnenix.com.smk.speedapp.model.user.EPolicyModel;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.SpeedAppUtil;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolicyViewDetailFragment extends Fragment {

    /**
     * Values for frameStateId. Verify shows no child fragment; the other two map to the error
     * fragment and the document fragment.
     */
    static public int TAB_POLICY_DETAIL_VERIFY_STATE_ID = 1;
    static public int TAB_POLICY_DETAIL_NOT_MATCH_CITIZEN_STATE_ID = 2;
    static public int TAB_POLICY_DETAIL_VIEW_DOCUMENT_STATE_ID = 3;

    @BindView(R.id.container_header_view)
    LinearLayout mContainerHeaderView;

    @BindView(R.id.container_output_view)
    RelativeLayout mContainerOutputView;

    @BindView(R.id.license_no_title)
    TextView mLicenseNoTitle;

    @BindView(R.id.license_no_text)
    TextView mLicenseNoText;

    @BindView(R.id.policy_no_title)
    TextView mPolicyNoTitle;

    @BindView(R.id.policy_no_text)
    TextView mPolicyNoText;

    @BindView(R.id.citizen_id_text)
    EditText mCitizenIdText;

    @BindView(R.id.checking_button)
    ImageView mCheckingCitizenIdButton;

    private View contentView;
    /**
     * The last child placed in the output container; it is removed when the state goes back to
     * verify.
     */
    private Fragment currentFragment;
    private int frameStateId;
    MainActivity mainActivity;

    SharedDataObject sharedDataObject;

    /**
     * Loaded in onCreateView. refreshView skips a null policy, but both server calls read policyNo
     * from it.
     */
    private CustomerInsuranceModel policyMod;
    /**
     * Cleared at the start of each document fetch, filled on the background thread, then handed to
     * the document fragment on success.
     */
    private ArrayList<EPolicyModel> ePolicyArray;

    /**
     * At most one dialog is kept. Each request dismisses the previous one before showing its own,
     * and the task and onPause dismiss it and set it to null.
     */
    ProgressDialog progressDialog;

    /**
     * Both child fragments are created once per onCreateView and reused. The error fragment gets
     * its message through setWarningMessage just before it is shown.
     */
    PolicyViewDetailErrorCitizenIdFragment policyViewDetailErrorCitizenIdFragment;
    PolicyViewDetailShowDocumentFragment policyViewDetailShowDocumentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        contentView = inflater.inflate(R.layout.policy_view_detail_fragment, container, false);
        ButterKnife.bind(this, contentView);

        SqlManager.getInstance(getActivity());
        // The application object is a SharedDataObject, which supplies the selected insurance id,
        // the token and the connectivity check used below.
        sharedDataObject = (SharedDataObject) getActivity().getApplicationContext();
        mainActivity = (MainActivity) getActivity();

        // Each new view starts in the verify state, so openContentFragmentByState below opens no
        // child.
        frameStateId = TAB_POLICY_DETAIL_VERIFY_STATE_ID;
        currentFragment = null;
        policyViewDetailErrorCitizenIdFragment = new PolicyViewDetailErrorCitizenIdFragment();
        policyViewDetailShowDocumentFragment = new PolicyViewDetailShowDocumentFragment();

        ePolicyArray = new ArrayList<EPolicyModel>();

        mLicenseNoText.setText("");
        mPolicyNoText.setText("");
        mCitizenIdText.setText("");

        policyMod = CustomerDao.getInsuranceByKey(sharedDataObject.selectedInsuranceId);

        openContentFragmentByState();
        refreshView();

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        final MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setActionBarTitle(getString(R.string.page_policy_view_detail));
        mainActivity.mNavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        setHasOptionsMenu(false);

    }
    @Override
    public void onPause() {
        super.onPause();
        // The progress dialog is closed so it does not outlive the paused screen. Any exception
        // from dismissing it is ignored.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops items already in the menu before inflating the global menu, so entries are not
        // duplicated.
        menu.clear();
        inflater.inflate(R.menu.global, menu);
    }

    @OnClick(R.id.checking_button)
    public void checkingCitizenIdButtonDidClicked() {
        closeAllKeyboards();

        String validationMessage = null;

        String citizenIdValue = Utilities.nullToStr(mCitizenIdText.getText().toString());
        if (citizenIdValue == null || "".equals(citizenIdValue)) {
            // Empty input produces the field warning, but it is shown only after the connectivity
            // check below passes.
            validationMessage = Config.TEXT_INPUT_FIELD_WARNING("เลขบัตรประชาชน");
        }

        // Pending croutons are cleared so alerts from repeated taps do not queue up.
        Crouton.cancelAllCroutons();
        if (!sharedDataObject.isInternetAvailable()) {
            // not connect to internet
            Crouton.makeText(mainActivity, Config.TEXT_NOT_CONNECTED_TO_NETWORK_WARNING, Style.ALERT).show();
            return;
        }

        if (validationMessage != null && !"".equals(validationMessage)) {
            new AlertDialog.Builder(mainActivity)
                    .setTitle(Config.TEXT_TITLE_ERROR)
                    .setMessage(validationMessage)
                    .setCancelable(false)
                    .setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();

            return;
        }

        checkingCitizenIdInServer();
    }

    /**
     * Hides the soft keyboard tied to the citizen ID field's window. Nothing happens if the field
     * is not bound.
     */
    private void closeAllKeyboards() {

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if(mCitizenIdText != null) {
            imm.hideSoftInputFromWindow(
                    mCitizenIdText.getWindowToken(),
                    0
            );
        }
    }

    /**
     * The policy number label depends on the type derived from the number: POLICY_TYPE_COM gets
     * the first title and every other type gets the second. The licence and policy values are
     * shown after a ": " prefix.
     */
    private void refreshView() {
        // refresh policy detail
        if(policyMod == null) return;

        String policyNo = Utilities.nullToStr(policyMod.policyNo);
        String shortPolicyType = SpeedAppUtil.getPolicyTypeFromPolicyNo(policyNo);

        if(Config.POLICY_TYPE_COM.equals(shortPolicyType)) {
            mPolicyNoTitle.setText("\u0e01\u0e23\u0e21\u0e18\u0e23\u0e23\u0e21\u0e4c \u0e1e\u0e23\u0e1a. \u0e40\u0e25\u0e02\u0e17\u0e35\u0e48");
        } else {
            mPolicyNoTitle.setText("\u0e01\u0e23\u0e21\u0e18\u0e23\u0e23\u0e21\u0e4c\u0e2a\u0e21\u0e31\u0e04\u0e23\u0e43\u0e08\u0e40\u0e25\u0e02\u0e17\u0e35\u0e48");
        }

        mLicenseNoText.setText(Utilities.nullToStr(": " + policyMod.registrationNo));
        mPolicyNoText.setText(Utilities.nullToStr(": " + policyNo));
    }

    /**
     * Maps frameStateId to a child fragment. Verify opens nothing and removes the current child;
     * not-match opens the error fragment; view-document opens the document fragment. Any other id
     * returns without a transaction. currentFragment changes only when a fragment is opened, so
     * after a removal it still points at the removed fragment.
     */
    private void openContentFragmentByState() {
        Fragment openFragment = null;

        if(frameStateId == TAB_POLICY_DETAIL_VERIFY_STATE_ID) {
            ;
        } else if(frameStateId == TAB_POLICY_DETAIL_NOT_MATCH_CITIZEN_STATE_ID) {
            openFragment = policyViewDetailErrorCitizenIdFragment;
        } else if(frameStateId == TAB_POLICY_DETAIL_VIEW_DOCUMENT_STATE_ID) {
            openFragment = policyViewDetailShowDocumentFragment;
        } else {
            return;
        }

        android.app.FragmentManager fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if(openFragment != null) {
            fragmentTransaction.replace(R.id.container_output_view, openFragment);
        } else {
            if(currentFragment != null) {
                fragmentTransaction.remove(currentFragment);
            }
        }
        // commitAllowingStateLoss lets this run from task callbacks even after the activity has
        // saved its state.
        fragmentTransaction.commitAllowingStateLoss();

        if(openFragment != null) {
            currentFragment = openFragment;
        }
    }

    /**
     * Shows a checking dialog and captures the policy number and typed ID on the UI thread. It
     * then posts "checkPolicyByCitizenId" in the background. A null or empty error message at the
     * end means the ID was accepted.
     */
    private void checkingCitizenIdInServer() {

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = ProgressDialog.show(mainActivity, "", Config.TEXT_CHECKING_DATA, true);

        final String policyNo = Utilities.nullToStr(policyMod.policyNo);
        final String citizenId = Utilities.nullToStr(mCitizenIdText.getText().toString());

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                String mErrorMessage = null;

                try {

                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("policy_no", policyNo);
                    data.put("citizen_id", citizenId);

                    String response = ConnectionHandler.postExportServiceRequest(sharedDataObject.tokenMessage, "checkPolicyByCitizenId", data);

                    // An empty response, a status other than SUCCESS, or a missing "result" object
                    // is an error. The server's error_message is used when present, otherwise
                    // TEXT_CANT_CONNECT_SERVER.
                    if(response != null && !"".equals(response)) {

                        JSONObject jobj = new JSONObject(response);

                        JSONObject jobjResult = Utilities.getJSONObjectByAttribute(jobj, "result");
                        String status = jobj.getString("status");
                        if(status != null && jobjResult != null && "SUCCESS".equals(status)) {

                            // The data sits in a "result" object nested inside "result". If that
                            // inner object is absent, no error is set and the flow continues to
                            // the document fetch.
                            JSONObject jobjExport = Utilities.getJSONObjectByAttribute(jobjResult, "result");

                            if (jobjExport != null) {
                                try {
                                    String strReDate = Utilities.nullToStr(jobjExport.getString("RE_DATA"));
                                    String strStatus = Utilities.nullToStr(jobjExport.getString("stm_status"));

                                    // The check passes only when RE_DATA equals the typed ID
                                    // exactly and stm_status is "OK" in any letter case. For
                                    // example, with typed "123": RE_DATA "123" and status "ok"
                                    // passes; status "NOT FOUND" becomes the error text itself;
                                    // status "OK" with RE_DATA "124" gives TEXT_NO_DATA_FOUND.
                                    if(citizenId.equals(strReDate) && "OK".equalsIgnoreCase(strStatus)) {
                                    } else {
                                        if(strStatus != null && !"".equals(strStatus) && !"OK".equalsIgnoreCase(strStatus)) {
                                            mErrorMessage = strStatus;
                                        } else {
                                            mErrorMessage = Config.TEXT_NO_DATA_FOUND;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    // A missing RE_DATA or stm_status key makes getString throw,
                                    // which is treated as no data found.
                                    mErrorMessage = Config.TEXT_NO_DATA_FOUND;
                                }
                            }

                        } else {
                            if(jobj.has("error_message")) {
                                mErrorMessage = jobj.getString("error_message");
                            } else {
                                mErrorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                            }
                        }
                    } else {
                        mErrorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // Any other failure, including a response that is not JSON, is reported as a
                    // connection problem.
                    mErrorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                final String errorMessage = mErrorMessage;

                // The fragment may have been detached by the time the task finishes; getActivity
                // is then null and the result is dropped.
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-empty message shows the error fragment with that text. Otherwise
                        // the state becomes view-document at once, but the document fragment is
                        // opened only after getEPolicyPDFInServer succeeds.
                        if(errorMessage != null && !"".equals(errorMessage)) {
                            // go to not match citizen id
                            frameStateId = TAB_POLICY_DETAIL_NOT_MATCH_CITIZEN_STATE_ID;
                            policyViewDetailErrorCitizenIdFragment.setWarningMessage(errorMessage);
                            openContentFragmentByState();
                        } else {
                            // go to view document
                            frameStateId = TAB_POLICY_DETAIL_VIEW_DOCUMENT_STATE_ID;
                            getEPolicyPDFInServer();
                        }
                    }
                });

                if(errorMessage != null && !"".equals(errorMessage)) {
                } else {
                }

                return null;
            }
        };

        task.execute();

    }

    /**
     * Posts "getEPolicyPDF" with the policy number and turns each entry of result.e_policy into an
     * EPolicyModel. The list is cleared first so that repeated fetches do not add duplicates.
     */
    private void getEPolicyPDFInServer() {

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = ProgressDialog.show(mainActivity, "", Config.TEXT_PLEASE_WAITING, true);

        ePolicyArray.clear();

        final String policyNo = Utilities.nullToStr(policyMod.policyNo);

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                String mErrorMessage = null;

                try {

                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("policy_no", policyNo);

                    String response = ConnectionHandler.postExportServiceRequest(sharedDataObject.tokenMessage, "getEPolicyPDF", data);

                    if(response != null && !"".equals(response)) {

                        JSONObject jobj = new JSONObject(response);

                        JSONObject jobjResult = Utilities.getJSONObjectByAttribute(jobj, "result");
                        String status = jobj.getString("status");
                        if(status != null && jobjResult != null && "SUCCESS".equals(status)) {

                            JSONArray jarrayResult = Utilities.getJSONArrayByAttribute(jobjResult, "e_policy");

                            // A missing or empty e_policy array leaves the list empty, which
                            // becomes TEXT_NO_DATA_FOUND below.
                            if(jarrayResult != null && jarrayResult.length() > 0) {
                                for (int i = 0; i < jarrayResult.length(); i++) {
                                    JSONObject jobjPolicy = jarrayResult.getJSONObject(i);

                                    EPolicyModel policy = new EPolicyModel(jobjPolicy);
                                    ePolicyArray.add(policy);
                                }
                            }

                            if(ePolicyArray.size() == 0) {
                                mErrorMessage = Config.TEXT_NO_DATA_FOUND;
                            }

                        } else {
                            if(jobj.has("error_message")) {
                                mErrorMessage = jobj.getString("error_message");
                            } else {
                                mErrorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                            }
                        }
                    } else {
                        mErrorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    mErrorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                final String errorMessage = mErrorMessage;

                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The document fragment gets the number, type and list before it opens,
                        // because openContentFragmentByState only swaps it in. On failure the
                        // output area is left unchanged and the error is reported below instead.
                        if(errorMessage == null || "".equals(errorMessage)) {
                            // go to view document
                            frameStateId = TAB_POLICY_DETAIL_VIEW_DOCUMENT_STATE_ID;

                            policyViewDetailShowDocumentFragment.setPolicyNo(policyMod.policyNo);
                            policyViewDetailShowDocumentFragment.setPolicyType(SpeedAppUtil.getPolicyTypeFromPolicyNo(policyMod.policyNo));
                            policyViewDetailShowDocumentFragment.setEPolicyArray(ePolicyArray);
                            openContentFragmentByState();
                        }
                    }
                });

                if(errorMessage != null && !"".equals(errorMessage)) {
                    // Errors from the document fetch are shown as a dialog with the error title
                    // and a close button, not through the error fragment.
                    Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_ERROR, errorMessage, Config.TEXT_BUTTON_CLOSE);
                } else {
                }

                return null;
            }
        };

        task.execute();

    }


}
