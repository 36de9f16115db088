/*
 * Shows the renewal details of the policy whose number the shared application object holds, and
 * lets the user submit a renewal for it. onCreateView loads the stored record through
 * RenewPolicyDao, prepares a WsRenewModel draft and two premium breakdown lists, then calls
 * refreshView, which fills the labels and picks which panels show from the record, the two expand
 * flags and the expired flag. A confirmed renew button calls saveRenewPolicyInServer, which posts
 * the draft on an AsyncTask, writes the server's reply into local tables and then swaps in
 * RenewPolicyCompletedFragment. The fields renewPolicyMod, renewMod and progressDialog are shared
 * between the UI callbacks and that background task.
 */
package galnenix.com.smk.speedapp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import galnenix.com.smk.speedapp.dao.RenewPolicyDao;
import galnenix.com.smk.speedapp.fragment.adapter.RenewInsuranceListViewAdapter;
import galnenix.com.smk.speedapp.model.misc.ArgsObject2;
import galnenix.com.smk.speedapp.model.renew.WsRenewModel;
import galnenix.com.smk.speedapp.model.renew.WsRenewPolicyModel;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.SpeedAppUtil;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state is rebuilt in onCreateView before anything else runs, so the click handlers and
 * refreshView depend on the arrays, flags and models it sets up there.
 */
public class RenewPolicyDetailFragment extends Fragment {

    /**
     * Kept per fragment instance so the inflated layout is reused when this instance returns
     * from the back stack, and inflated only the first time.
     */
    private View contentView;
    /**
     * True while the plain premium breakdown list is expanded; insuranceButtonDidClicked flips it
     * and onCreateView resets it to false, so the list starts collapsed each time the view is
     * created.
     */
    private boolean isToggleInsuranceView;
    /**
     * Same as isToggleInsuranceView, but for the breakdown list that includes the act premium row.
     */
    private boolean isToggleInsuranceIncActView;
    @BindView(R.id.policy_no_text) TextView mPolicyNoLabel;
    @BindView(R.id.expire_date_text) TextView mExpireDateLabel;
    @BindView(R.id.repair_type_text) TextView mRepairTypeLabel;
    @BindView(R.id.agent_code_text) TextView mAgentCodeLabel;
    @BindView(R.id.customer_name_text) TextView mCustomerNameLabel;
    @BindView(R.id.car_brand_text) TextView mCarBrandLabel;
    @BindView(R.id.license_no_text) TextView mLicenseNoLabel;
    @BindView(R.id.capital_amount_text) TextView mCapitalAmountLabel;
    @BindView(R.id.insurance_inc_act_text) TextView mInsuranceIncActLabel;
    @BindView(R.id.insurance_text) TextView mInsuranceLabel;
    @BindView(R.id.insurance_inc_act_list_view) ListView mInsuranceIncActListView;
    @BindView(R.id.insurance_list_view) ListView mInsuranceListView;
    @BindView(R.id.insurance_button) ImageView mInsuranceButton;
    @BindView(R.id.insurance_inc_act_button) ImageView mInsuranceIncActButton;
    @BindView(R.id.policy_description_text) TextView mPolicyDescriptionLabel;
    @BindView(R.id.policy_description_group_view) LinearLayout mPolicyDescriptionGroupView;
    @BindView(R.id.renew_button_group_view) LinearLayout mRenewButtonGroupView;
    @BindView(R.id.policy_description_view) RelativeLayout mPolicyDescriptionView;
    @BindView(R.id.renew_button) ImageView mRenewButton;
    @BindView(R.id.renew_inc_act_button) ImageView mRenewIncActButton;
    /**
     * Seven label and amount rows shown in the list that includes the act premium; rebuilt from
     * renewPolicyMod in each onCreateView.
     */
    ArrayList<ArgsObject2> insuranceIncActArray;
    /**
     * Six rows, the same as insuranceIncActArray without the act premium row.
     */
    ArrayList<ArgsObject2> insuranceArray;
    /**
     * Copied from sharedDataObject in onCreateView; used as the key for the local lookup and
     * written back to sharedDataObject once the save succeeds.
     */
    private String selectedPolicyNo;
    /**
     * Compared with Config.FLAG_YES in refreshView; a match overrides every renew status and hides
     * the renew buttons.
     */
    private String selectedPolicyExpired;
    /**
     * Record being displayed; the background task replaces it with the policy object returned by
     * the server after a successful save.
     */
    WsRenewPolicyModel renewPolicyMod;
    /**
     * Draft renewal request; it stays null when no local record matches, and
     * saveRenewPolicyInServer refuses to run without it.
     */
    WsRenewModel renewMod;
    /**
     * At most one dialog is kept here; onPause, refreshView, saveRenewPolicyInServer and the
     * finished task each dismiss it and clear the field.
     */
    ProgressDialog progressDialog;
    /**
     * Replaced with a new adapter every time refreshView runs while the matching list is expanded.
     */
    RenewInsuranceListViewAdapter insuranceIncActListViewAdapter;
    RenewInsuranceListViewAdapter insuranceListViewAdapter;
    /**
     * The application context cast to the app's shared object, which carries the selected policy,
     * the user identity and the session token.
     */
    SharedDataObject sharedDataObject;

    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.clearGarbageCollection();

        // A reused view may still be attached to the container it was shown in before; it is
        // detached here because Android refuses to add a view that already has a parent.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null)
                parent.removeView(contentView);
        } else {
            // The layout is inflated only the first time; an inflation error is only logged.
            try {
                contentView = inflater.inflate(R.layout.fragment_renew_policy_detail, container, false);
            } catch (InflateException e) {
                e.printStackTrace();
            }
        }
        ButterKnife.bind(this, contentView);
        SqlManager.getInstance(getActivity());

        sharedDataObject = (SharedDataObject)(getActivity().getApplicationContext());
        // Per-view state is reset here, so coming back from the back stack always starts with
        // fresh arrays and both lists collapsed.
        insuranceIncActArray = new ArrayList<ArgsObject2>();
        insuranceArray = new ArrayList<ArgsObject2>();
        selectedPolicyNo = sharedDataObject.selectedPolicyNo;
        selectedPolicyExpired = sharedDataObject.selectedPolicyExpired;
        isToggleInsuranceIncActView = false;
        isToggleInsuranceView = false;
        this.renewMod = null;
        // Looks up the stored renewal record by the selected policy number.
        this.renewPolicyMod = RenewPolicyDao.getRenewPolicyByKey(selectedPolicyNo);
        // The draft takes its policy number from the record and its user from the session: renewId
        // -1, an empty renewFrom and renewType 0 act as defaults until saveRenewPolicyInServer
        // sets the type and change date.
        if (this.renewPolicyMod!=null) {
            this.renewMod = new WsRenewModel();
            this.renewMod.renewId = -1;
            this.renewMod.policyNo = this.renewPolicyMod.policyNo;
            this.renewMod.renewFrom = "";
            this.renewMod.renewType = 0;
            // The numeric customer id is sent as text, for example 42 becomes "42".
            this.renewMod.renewByUserId = String.valueOf(sharedDataObject.customerId);
            this.renewMod.renewByUserType = sharedDataObject.userType;
            this.renewMod.renewDate = new Date();
        }

        // Each row pairs a label with an amount formatted by Utilities.getDecimalFormat; the
        // adapter shows rows in insertion order, and the PA premium row is always zero.
        insuranceIncActArray.add(new ArgsObject2("เบี้ยสุทธิก่อนลด", Utilities.getDecimalFormat(Double.valueOf(this.renewPolicyMod.netIncomeBeforeDiscount))) );
        insuranceIncActArray.add(new ArgsObject2("ส่วนลด", Utilities.getDecimalFormat(Double.valueOf(this.renewPolicyMod.discountAmount))) );
        insuranceIncActArray.add(new ArgsObject2("เบี้ยสุทธิ", Utilities.getDecimalFormat(Double.valueOf(this.renewPolicyMod.netPremiumsAmount))) );
        insuranceIncActArray.add(new ArgsObject2("อากร", Utilities.getDecimalFormat(Double.valueOf(this.renewPolicyMod.dutyAmount))) );
        insuranceIncActArray.add(new ArgsObject2("ภาษี", Utilities.getDecimalFormat(Double.valueOf(this.renewPolicyMod.taxAmount))) );
        insuranceIncActArray.add(new ArgsObject2("เบี้ย พรบ.", Utilities.getDecimalFormat(Double.valueOf(this.renewPolicyMod.premiumsActAmount))) );
        insuranceIncActArray.add(new ArgsObject2("เบี้ย PA", Utilities.getDecimalFormat(Integer.valueOf(0))) );

        // Same rows and order as insuranceIncActArray, minus the act premium row.
        insuranceArray.add(new ArgsObject2("เบี้ยสุทธิก่อนลด", Utilities.getDecimalFormat(Double.valueOf(this.renewPolicyMod.netIncomeBeforeDiscount))) );
        insuranceArray.add(new ArgsObject2("ส่วนลด", Utilities.getDecimalFormat(Double.valueOf(this.renewPolicyMod.discountAmount))) );
        insuranceArray.add(new ArgsObject2("เบี้ยสุทธิ", Utilities.getDecimalFormat(Double.valueOf(this.renewPolicyMod.netPremiumsAmount))) );
        insuranceArray.add(new ArgsObject2("อากร", Utilities.getDecimalFormat(Double.valueOf(this.renewPolicyMod.dutyAmount))) );
        insuranceArray.add(new ArgsObject2("ภาษี", Utilities.getDecimalFormat(Double.valueOf(this.renewPolicyMod.taxAmount))) );
        insuranceArray.add(new ArgsObject2("เบี้ย PA", Utilities.getDecimalFormat(Integer.valueOf(0))) );

        // For the campaign type that comes with details, only the renew button that includes the
        // act is offered; any other campaign type shows both renew buttons.
        if (Config.PREM_TYPE_AS_WITH_DETAILS.equals(this.renewPolicyMod.campaignType)) {
            mRenewButton.setVisibility(View.GONE);
            mRenewIncActButton.setVisibility(View.VISIBLE);
        } else {
            mRenewButton.setVisibility(View.VISIBLE);
            mRenewIncActButton.setVisibility(View.VISIBLE);
        }
        // Everything optional starts hidden; refreshView then decides whether the status
        // description or the renew buttons appear.
        mPolicyDescriptionGroupView.setVisibility(View.GONE);
        mInsuranceIncActListView.setVisibility(View.GONE);
        mInsuranceListView.setVisibility(View.GONE);
        refreshView();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        /** Set the title of the action bar to match this navigation option */
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setActionBarTitle(getString(R.string.page_renew_policy_detail));
        // Turns off the drawer toggle icon while this page is showing, and the page adds no
        // options menu.
        mainActivity.mNavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        this.setHasOptionsMenu(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the waiting dialog when the fragment pauses; any exception thrown by the
        // dismiss is ignored.
        try {
            if (progressDialog!=null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tapping the arrow, the list itself or the total label all toggle the breakdown list;
     * refreshView rebuilds its adapter when it opens.
     */
    @OnClick({ R.id.insurance_inc_act_button, R.id.insurance_inc_act_list_view, R.id.insurance_inc_act_text })
    public void insuranceIncActButtonDidClicked() {
        this.isToggleInsuranceIncActView = !this.isToggleInsuranceIncActView;
        if (this.isToggleInsuranceIncActView == true) {
            mInsuranceIncActListView.setVisibility(View.VISIBLE);
        } else {
            mInsuranceIncActListView.setVisibility(View.GONE);
        }
        refreshView();
    }

    /**
     * Same toggle behaviour for the breakdown list without the act premium.
     */
    @OnClick({ R.id.insurance_button, R.id.insurance_list_view, R.id.insurance_text })
    public void insuranceButtonDidClicked() {
        this.isToggleInsuranceView = !this.isToggleInsuranceView;
        if (this.isToggleInsuranceView == true) {
            mInsuranceListView.setVisibility(View.VISIBLE);
        } else {
            mInsuranceListView.setVisibility(View.GONE);
        }
        refreshView();
    }

    /**
     * Asks for confirmation first, and only when a connection is available; the dialog cannot be
     * cancelled, Yes submits the renewal type that includes details, and No just closes it.
     */
    @OnClick(R.id.renew_inc_act_button)
    public void renewPolicyIncActButtonDidClicked() {
        Crouton.cancelAllCroutons();
        if (sharedDataObject.isInternetAvailable()==false) {
            Crouton.makeText(getActivity(), Config.TEXT_NOT_CONNECTED_TO_NETWORK_WARNING, Style.ALERT).show();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(Config.TEXT_TITLE_CONFIRM)
                    .setMessage(Config.TEXT_CONFIRM_RENEW_POLICY(SpeedAppUtil.getRenewTypeDescByCode(Config.RENEW_TYPE_AS_WITH_DETAILS)))
                    .setCancelable(false)
                    .setPositiveButton(Config.TEXT_BUTTON_YES, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveRenewPolicyInServer(Config.RENEW_TYPE_AS_WITH_DETAILS);
                        }
                    })
                    .setNegativeButton(Config.TEXT_BUTTON_NO, null)
                    .show();
            // The message view is looked up after show(), because the dialog builds its views when
            // it is shown; the larger text size is applied then.
            TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
            messageView.setTextSize(22);
        }
    }

    /**
     * Same flow as renewPolicyIncActButtonDidClicked, but submits the renewal type without
     * details.
     */
    @OnClick(R.id.renew_button)
    public void renewPolicyButtonDidClicked() {
        Crouton.cancelAllCroutons();
        if (sharedDataObject.isInternetAvailable()==false) {
            Crouton.makeText(getActivity(), Config.TEXT_NOT_CONNECTED_TO_NETWORK_WARNING, Style.ALERT).show();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(Config.TEXT_TITLE_CONFIRM)
                    .setMessage(Config.TEXT_CONFIRM_RENEW_POLICY(SpeedAppUtil.getRenewTypeDescByCode(Config.RENEW_TYPE_AS_WITHOUT_DETAILS)))
                    .setCancelable(false)
                    .setPositiveButton(Config.TEXT_BUTTON_YES, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveRenewPolicyInServer(Config.RENEW_TYPE_AS_WITHOUT_DETAILS);
                        }
                    })
                    .setNegativeButton(Config.TEXT_BUTTON_NO, null)
                    .show();
            TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
            messageView.setTextSize(22);
        }
    }

    // ===========================================================
    // Private Method
    // ===========================================================
    private void refreshView() {
        // A refresh implies any pending wait is over, so a showing progress dialog is closed
        // first.
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Text fields pass through Utilities.nullToStr and get a ": " prefix; the policy number
        // label carries its own caption instead.
        if (this.renewPolicyMod!=null) {
            mPolicyNoLabel.setText("เลขกรมธรรม์ : "+Utilities.nullToStr(this.renewPolicyMod.policyNo)); // เลขกรมธรรม์
            mExpireDateLabel.setText(": "+Utilities.getDateStringFormatFromDate(this.renewPolicyMod.policyExpiredDate, "dd/MM/yyyy")); // วันที่กรมธรรม์สิ้นสุดความคุ้มครอง
            mRepairTypeLabel.setText(": "+Utilities.nullToStr(this.renewPolicyMod.repairType)); // ประเภทซ่อม
            mAgentCodeLabel.setText(": "+Utilities.nullToStr(this.renewPolicyMod.agentCode)); // รหัสเอเยนท์
            mCustomerNameLabel.setText(": "+Utilities.nullToStr(this.renewPolicyMod.fullName)); // ชื่อลูกค้า
            mCarBrandLabel.setText(": "+Utilities.nullToStr(this.renewPolicyMod.carName)); // รถยี่ห้อ
            mLicenseNoLabel.setText(": "+Utilities.nullToStr(this.renewPolicyMod.licenseNo)); // เลขทะเบียน
            mCapitalAmountLabel.setText(": "+Utilities.getDecimalFormat(Double.valueOf(this.renewPolicyMod.insuranceAmount))+" บาท"); // ทุนประกัน
            // The grand total adds the act premium to the total premium before formatting, for
            // example 15000 plus 645 gives 15645.
            mInsuranceIncActLabel.setText(Utilities.getDecimalFormat(Double.valueOf(this.renewPolicyMod.totalPremiumsAmount+this.renewPolicyMod.premiumsActAmount))); // ค่าเบี้ยรวม พรบ.
            mInsuranceLabel.setText(Utilities.getDecimalFormat(Double.valueOf(this.renewPolicyMod.totalPremiumsAmount))); // ค่าเบี้ย
        }
        // Activity.runOnUiThread runs the block at once when already on the UI thread, so on a
        // click the list is rebuilt before refreshView returns.
        if (isToggleInsuranceIncActView == true) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        insuranceIncActListViewAdapter = new RenewInsuranceListViewAdapter(getActivity(), insuranceIncActArray);
                        mInsuranceIncActListView.setAdapter(insuranceIncActListViewAdapter);
                        // The list height is adjusted only when the new adapter reports at least
                        // one row.
                        if (mInsuranceIncActListView.getCount()>0) {
                            Utilities.justifyListViewHeightBasedOnChildren(mInsuranceIncActListView);
                        }
                        insuranceIncActListViewAdapter.notifyDataSetChanged();
                    }
                });
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        if (isToggleInsuranceView == true) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        insuranceListViewAdapter = new RenewInsuranceListViewAdapter(getActivity(), insuranceArray);
                        mInsuranceListView.setAdapter(insuranceListViewAdapter);
                        if (mInsuranceListView.getCount()>0) {
                            Utilities.justifyListViewHeightBasedOnChildren(mInsuranceListView);
                        }
                        insuranceListViewAdapter.notifyDataSetChanged();
                    }
                });
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        // Checks run in priority order: the expired flag wins, then waiting or rejected, then
        // approved, and the renew buttons show only when none of these apply. For example, an
        // expired policy whose status is approved still gets the red expired message.
        if (Config.FLAG_YES.equals(selectedPolicyExpired)) {
            mRenewButtonGroupView.setVisibility(View.GONE);
            mPolicyDescriptionGroupView.setVisibility(View.VISIBLE);
            mPolicyDescriptionView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
            mPolicyDescriptionLabel.setText(Config.TEXT_RENEW_POLICY_EXPIRED(Utilities.nullToStr(this.renewPolicyMod.policyNo)));
        } else if (Config.RENEW_POLICY_STATUS_AS_WAITING.equals(this.renewPolicyMod.renewStatus) || Config.RENEW_POLICY_STATUS_AS_REJECT.equals(this.renewPolicyMod.renewStatus)) {
            mRenewButtonGroupView.setVisibility(View.GONE);
            mPolicyDescriptionGroupView.setVisibility(View.VISIBLE);
            mPolicyDescriptionView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.yellow));
            mPolicyDescriptionLabel.setText(Config.TEXT_RENEW_POLICY_WAITING(Utilities.nullToStr(this.renewPolicyMod.policyNo)));
        } else if (Config.RENEW_POLICY_STATUS_AS_APPROVED.equals(this.renewPolicyMod.renewStatus) ) {
            mRenewButtonGroupView.setVisibility(View.GONE);
            mPolicyDescriptionGroupView.setVisibility(View.VISIBLE);
            mPolicyDescriptionView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green));
            mPolicyDescriptionLabel.setText(Config.TEXT_RENEW_POLICY_APPROVED(Utilities.nullToStr(this.renewPolicyMod.policyNoNew)));
        } else {
            mRenewButtonGroupView.setVisibility(View.VISIBLE);
            mPolicyDescriptionGroupView.setVisibility(View.GONE);
        }
    }

    /**
     * Preconditions: renewType must be non-null and parse as an integer, and renewMod must exist;
     * otherwise an AssertionError is thrown on the calling thread.
     */
    private void saveRenewPolicyInServer(final String renewType) {

        if (renewType == null) {
            throw new AssertionError("Invalid renewType is being detected !!");
        }
        if (renewMod == null) {
            throw new AssertionError("Invalid renewMod is being detected !!");
        }
        // Replaces any earlier dialog so only one progress dialog is tracked.
        if (progressDialog!=null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(getActivity(), "", Config.TEXT_PLEASE_WAITING, true);
        try {
            // The Config renewal code is a string, but the draft stores it as an int.
            renewMod.renewType = Integer.parseInt(renewType);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AssertionError("Invalid renewType is being detected !!");
        }
        // Stamps the change time at submission, whereas renewDate was set when the view was
        // created.
        renewMod.recordChangedDate = new Date();

        // Network, JSON parsing and local database writes all run inside doInBackground.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // RECEIVING DATA FROM THE SERVER
                boolean saveDB = false;
                String errorMessage = null;
                try {
                    HashMap<String, Object> mapData = renewMod.convertToDataDict();
                    // Posts the draft as a map to the agent service method saveRenewFromSpeedApp,
                    // authenticated with the session token.
                    String strJSON = ConnectionHandler.postImportServiceRequest(sharedDataObject.tokenMessage, ConnectionHandler.SERVER_SERVICE_NAME_AS_AGENT, "saveRenewFromSpeedApp", mapData);
                    // A null or empty reply is reported as a failure to reach the server.
                    if (strJSON == null || "".equals(strJSON)) {
                        errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    } else {
                        JSONObject jResponse = new JSONObject(strJSON);
                        JSONObject jResult = Utilities.getJSONObjectByAttribute(jResponse, "result");
                        String status = Utilities.decodeJSONToString(jResponse, "status");
                        // Success requires both status "SUCCESS" and a result object; anything
                        // else shows the server's error_message, which may be null.
                        if (status != null && jResult != null && "SUCCESS".equals(status)) {
                            // The returned renew_policy object is saved to t_ws_renew_policy and
                            // becomes the model this fragment displays.
                            JSONObject jRenewPolicy = Utilities.getJSONObjectByAttribute(jResult, "renew_policy");
                            WsRenewPolicyModel renewPolicyMod = new WsRenewPolicyModel(jRenewPolicy);
                            SqlManager.getInstance().saveWithTable("t_ws_renew_policy", renewPolicyMod.convertToDataDict());
                            RenewPolicyDetailFragment.this.renewPolicyMod = renewPolicyMod;
                            JSONArray jRenews = Utilities.getJSONArrayByAttribute(jRenewPolicy, "renew");
                            // Each returned renew row is saved to t_ws_renew, then rows with a
                            // negative pk_renew_id are deleted; both steps are skipped when the
                            // array is missing or empty.
                            if (jRenews != null && jRenews.length() > 0) {
                                for (int i = 0; i < jRenews.length(); i++) {
                                    WsRenewModel renewMod = new WsRenewModel(jRenews.getJSONObject(i));
                                    SqlManager.getInstance().saveWithTable("t_ws_renew", renewMod.convertToDataDict());
                                }
                                SqlManager.getInstance().executeWithSql("delete from t_ws_renew where pk_renew_id < 0 ");
                            }
                            saveDB = true;
                        } else {
                            errorMessage = Utilities.decodeJSONToString(jResponse, "error_message");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }
                // The dialog is closed whether the request succeeded or failed, before the outcome
                // is handled.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (saveDB == true) {
                    // Called directly from doInBackground once every local write has finished.
                    saveRenewPolicyInServerDidCompleted();
                } else {
                    // SHOW ERROR MESSAGE
                    final String mErrorMessage = errorMessage;
                    // The activity is read once; if the fragment has already detached, the error
                    // dialog is skipped.
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_ERROR, mErrorMessage, Config.TEXT_BUTTON_CLOSE);
                        }
                    });
                }
                return null;
            }
        };
        task.execute();
    }

    /**
     * Writes the policy number back to the shared object and saves it, then replaces this page in
     * R.id.container with the completed page. Because the transaction goes on the back stack, Back
     * returns to this instance and reuses its contentView. If the transaction throws, the error is
     * logged and the screen stays as it is.
     */
    private void saveRenewPolicyInServerDidCompleted() {
        sharedDataObject.selectedPolicyNo = this.selectedPolicyNo;
        sharedDataObject.saveLocalData();
        try {
            RenewPolicyCompletedFragment fragment = new RenewPolicyCompletedFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, "RENEW_POLICY_COMPLETED_PAGE")
                    .addToBackStack("BACK_STACK")
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
