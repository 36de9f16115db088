/*
 * Lists policy renewals for the logged-in agent or customer. The server's getRenewPolicy service
 * is called, each returned record is stored in the local t_ws_renew_policy table, and the list is
 * then rebuilt from that table through RenewPolicyDao using the current status filter. A tapped
 * row is posted on the shared Otto bus and received back by this fragment's own subscriber. That
 * subscriber asks the server whether the policy has expired, then opens the detail fragment with
 * the policy number and flag saved in the shared application object.
 */
package galnenix.com.smk.speedapp.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedBusHandler;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.MainActivity;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.dao.CustomerDao;
import galnenix.com.smk.speedapp.dao.RenewPolicyDao;
import galnenix.com.smk.speedapp.fragment.adapter.RenewPolicyListViewAdapter;
import galnenix.com.smk.speedapp.model.renew.WsRenewPolicyFilterModel;
import galnenix.com.smk.speedapp.model.renew.WsRenewPolicyModel;
import galnenix.com.smk.speedapp.model.user.CustomerModel;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.SpeedAppUtil;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class RenewPolicyFragment extends Fragment {

    /**
     * Bound by ButterKnife in onCreateView; its item positions index renewPolicyArray directly,
     * header row included.
     */
    @BindView(R.id.renew_policy_list_view) ListView mRenewPolicyListView;
    /**
     * Status filter handed to RenewPolicyDao; an empty or unmatched renewStatus is shown as "All"
     * in the filter dialog.
     */
    WsRenewPolicyFilterModel renewPolicyFilterMod;
    RenewPolicyListViewAdapter renewPolicyListViewAdapter;
    /**
     * Positions in renewPolicyArray that the adapter treats as section headers; refreshView only
     * ever puts 0 here.
     */
    TreeSet<Integer> renewPolicySectionSet;
    /**
     * List rows: index 0 is an empty WsRenewPolicyModel used as the header, followed by the DAO
     * rows, so a size of 1 means no real data.
     */
    ArrayList<WsRenewPolicyModel> renewPolicyArray;
    /**
     * Every place that shows a new progress dialog first dismisses the one held here.
     */
    ProgressDialog progressDialog;
    /**
     * Application object that carries the session (token, login name, agent and user type,
     * customer id) and the policy handed to the detail page.
     */
    SharedDataObject sharedDataObject;
    private int totalDownloader;
    private int totalFinished;
    boolean fileDownloadFailed;
    /**
     * Loaded only when customerId is greater than 0; otherwise it stays null, and the phone number
     * sent to the server and passed to the DAO comes from nullToStr of null.
     */
    CustomerModel customerMod;

    /**
     * Kept in a field so the inflated list view is reused when this fragment instance returns
     * from the back stack.
     */
    private View contentView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.clearGarbageCollection();

        // On return from the back stack the view already exists; it must be detached from its old
        // parent, since a view that still has a parent cannot be added to the new container.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null)
                parent.removeView(contentView);
        } else {
            try {
                // attachToRoot is false because the fragment manager adds the returned view to the
                // container itself.
                contentView = inflater.inflate(R.layout.fragment_renew_policy, container, false);
            } catch (InflateException e) {
                e.printStackTrace();
            }
        }
        // Runs for a reused view too, so the field always points at the list inside contentView.
        ButterKnife.bind(this, contentView);

        SqlManager.getInstance(getActivity());
        sharedDataObject = (SharedDataObject) getActivity().getApplicationContext();
        // State is rebuilt on every view creation, so the filter falls back to all statuses and
        // the list is reloaded each time, including after Back from the detail page.
        renewPolicyFilterMod = new WsRenewPolicyFilterModel();
        renewPolicySectionSet = new TreeSet<>();
        renewPolicyArray = new ArrayList<>();
        totalDownloader = 0;
        totalFinished = 0;

        if (sharedDataObject.customerId > 0) {
            customerMod = CustomerDao.getCustomerByKey(sharedDataObject.customerId);
        }

        // The row is not handled here but posted on the bus; handleSelectedCarCheck receives it
        // only while the fragment is registered between onResume and onPause.
        mRenewPolicyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WsRenewPolicyModel mod = renewPolicyArray.get(position);
                SharedBusHandler.getInstance().post(mod);
            }
        });

        // Each view creation downloads again; refreshView fills the list once the response
        // arrives.
        this.getRenewPolicyByUsernameInServer();

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must stay paired with the unregister in onPause.
        SharedBusHandler.getInstance().register(this);

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setActionBarTitle(this.getString(R.string.page_renew_policy));
        mainActivity.mNavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(true);

        // Makes the activity call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedBusHandler.getInstance().unregister(this);

        // Any exception from dismissing is swallowed so pausing always completes.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception exp) {
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items added before this fragment, leaving only the refresh and
        // filter items that onOptionsItemSelected handles.
        menu.clear();
        inflater.inflate(R.menu.menu_claim_view, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // A refresh downloads again but keeps renewPolicyFilterMod, so the current status
                // filter still applies to the rebuilt list.
                this.getRenewPolicyByUsernameInServer();
                return true;

            case R.id.action_filter:
                this.filterButtonDidClicked();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Bus subscriber for rows posted by the list click. The policy number is saved with an empty
     * expired flag before the check, so a flag from an earlier selection is never stored next to
     * the new number.
     */
    @Subscribe
    public void handleSelectedCarCheck(WsRenewPolicyModel carCheckMod) {
        sharedDataObject.selectedPolicyNo = carCheckMod.policyNo;
        sharedDataObject.selectedPolicyExpired = "";
        sharedDataObject.saveLocalData();

        this.checkRenewPolicyExpiredInServer(carCheckMod.policyNo);
    }

    /**
     * Reached only after a successful expiry check; nullToStr keeps both stored values non-null
     * for the detail page.
     */
    private void gotoRenewPolicyDetailPage(String mPolicyNo, String mPolicyExpired) {
        sharedDataObject.selectedPolicyNo = Utilities.nullToStr(mPolicyNo);
        sharedDataObject.selectedPolicyExpired = Utilities.nullToStr(mPolicyExpired);
        sharedDataObject.saveLocalData();

        try {
            RenewPolicyDetailFragment homeFragment = new RenewPolicyDetailFragment();
            // Added to the back stack so Back returns to this list, which then reuses its
            // contentView.
            getFragmentManager().beginTransaction().replace(R.id.container, homeFragment).addToBackStack("RENEW_POLICY_PAGE").commit();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from the local table only, without a server call, and closes the progress
     * dialog opened by the caller (download or filter button).
     */
    private void refreshView() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        renewPolicySectionSet.clear();
        renewPolicyArray.clear();
        // Header placeholder at index 0, recorded as section 0, keeps list positions equal to
        // array indexes.
        renewPolicyArray.add(new WsRenewPolicyModel());
        renewPolicySectionSet.add(renewPolicyArray.size() - 1);

        // Query keyed by user type, customer mobile (empty when no customer is loaded) and the
        // status filter.
        for (WsRenewPolicyModel mod : RenewPolicyDao.getRenewPolicyByUsername(sharedDataObject.userType, Utilities.nullToStr(customerMod != null ? customerMod.mobile : null), renewPolicyFilterMod)) {
            renewPolicyArray.add(mod);
        }

        // Only the header is present, so no row matched; the adapter is still set and shows just
        // the header.
        if (renewPolicyArray.size() <= 1) {
            Utilities.messageDialog(getActivity(), "", Config.TEXT_NO_DATA_FOUND, Config.TEXT_BUTTON_CLOSE);
        }

        try {
            // Callers already run on the UI thread, so runOnUiThread runs this at once; a new
            // adapter is built on every refresh instead of updating the old one.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    renewPolicyListViewAdapter = new RenewPolicyListViewAdapter(getActivity(), renewPolicySectionSet, renewPolicyArray, Config.PAGE_CODE_AS_RENEW_POLICY);
                    mRenewPolicyListView.setAdapter(renewPolicyListViewAdapter);
                    renewPolicyListViewAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Builds the status filter popup. The choice stays pending in sharedDataObject.parameter5 and
     * reaches renewPolicyFilterMod only when the filter button is pressed.
     */
    private void filterButtonDidClicked() {
        final Dialog filterViewDialog = new Dialog(getActivity());
        filterViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterViewDialog.setContentView(R.layout.popup_renew_policy_filter);
        filterViewDialog.setCanceledOnTouchOutside(false);

        final ImageView mFilterButton = (ImageView) filterViewDialog.findViewById(R.id.filter_button);
        final ImageView mCloseButton = (ImageView) filterViewDialog.findViewById(R.id.close_button);

        final ImageView mFilterAllImage = (ImageView) filterViewDialog.findViewById(R.id.filter_radio_renew_as_all);
        final Button mFilterAllButton = (Button) filterViewDialog.findViewById(R.id.filter_radio_renew_as_all_button);

        final ImageView mFilterNewImage = (ImageView) filterViewDialog.findViewById(R.id.filter_radio_renew_as_new);
        final Button mFilterNewButton = (Button) filterViewDialog.findViewById(R.id.filter_radio_renew_as_new_button);

        final ImageView mFilterWaitingImage = (ImageView) filterViewDialog.findViewById(R.id.filter_radio_renew_as_waiting);
        final Button mFilterWaitingButton = (Button) filterViewDialog.findViewById(R.id.filter_radio_renew_as_waiting_button);

        final ImageView mFilterRejectImage = (ImageView) filterViewDialog.findViewById(R.id.filter_radio_renew_as_reject);
        final Button mFilterRejectButton = (Button) filterViewDialog.findViewById(R.id.filter_radio_renew_as_reject_button);

        final ImageView mFilterApproveImage = (ImageView) filterViewDialog.findViewById(R.id.filter_radio_renew_as_approve);
        final Button mFilterApproveButton = (Button) filterViewDialog.findViewById(R.id.filter_radio_renew_as_approve_button);

        // All radios are reset before the current filter's radio is marked, so exactly one appears
        // selected when the dialog opens.
        mFilterAllImage.setImageResource(R.drawable.misc_radio_unselected);
        mFilterAllButton.setTextColor(Color.DKGRAY);
        mFilterNewImage.setImageResource(R.drawable.misc_radio_unselected);
        mFilterNewButton.setTextColor(Color.DKGRAY);
        mFilterWaitingImage.setImageResource(R.drawable.misc_radio_unselected);
        mFilterWaitingButton.setTextColor(Color.DKGRAY);
        mFilterRejectImage.setImageResource(R.drawable.misc_radio_unselected);
        mFilterRejectButton.setTextColor(Color.DKGRAY);
        mFilterApproveImage.setImageResource(R.drawable.misc_radio_unselected);
        mFilterApproveButton.setTextColor(Color.DKGRAY);

        if (Config.RENEW_POLICY_STATUS_AS_NEW.equals(renewPolicyFilterMod.renewStatus)) {
            mFilterNewImage.setImageResource(R.drawable.misc_radio_selected);
            mFilterNewButton.setTextColor(Color.BLUE);
        } else if (Config.RENEW_POLICY_STATUS_AS_WAITING.equals(renewPolicyFilterMod.renewStatus)) {
            mFilterWaitingImage.setImageResource(R.drawable.misc_radio_selected);
            mFilterWaitingButton.setTextColor(Color.BLUE);
        } else if (Config.RENEW_POLICY_STATUS_AS_REJECT.equals(renewPolicyFilterMod.renewStatus)) {
            mFilterRejectImage.setImageResource(R.drawable.misc_radio_selected);
            mFilterRejectButton.setTextColor(Color.BLUE);
        } else if (Config.RENEW_POLICY_STATUS_AS_APPROVED.equals(renewPolicyFilterMod.renewStatus)) {
            mFilterApproveImage.setImageResource(R.drawable.misc_radio_selected);
            mFilterApproveButton.setTextColor(Color.BLUE);
        } else {
            mFilterAllImage.setImageResource(R.drawable.misc_radio_selected);
            mFilterAllButton.setTextColor(Color.BLUE);
        }

        // Seeds the pending choice with the current filter, so pressing filter without picking a
        // status keeps the filter as it was.
        sharedDataObject.parameter5 = Utilities.nullToStr(renewPolicyFilterMod.renewStatus);

        Button[] mFilterStatusButtonArray = {mFilterAllButton, mFilterNewButton, mFilterWaitingButton, mFilterRejectButton, mFilterApproveButton};
        ImageView[] mFilterStatusImageArray = {mFilterAllImage, mFilterNewImage, mFilterWaitingImage, mFilterRejectImage, mFilterApproveImage};

        for (int i=0; i<mFilterStatusButtonArray.length; i++) {
            final Button mFilterStatusButton = mFilterStatusButtonArray[i];
            final ImageView mFilterStatusImage = mFilterStatusImageArray[i];
            // The layout tag must be a numeric string; any other tag makes parseInt throw before
            // the dialog is shown.
            final int tag = Integer.parseInt((String) mFilterStatusButton.getTag());

            mFilterStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mFilterAllImage.setImageResource(R.drawable.misc_radio_unselected);
                    mFilterAllButton.setTextColor(Color.DKGRAY);

                    mFilterNewImage.setImageResource(R.drawable.misc_radio_unselected);
                    mFilterNewButton.setTextColor(Color.DKGRAY);

                    mFilterWaitingImage.setImageResource(R.drawable.misc_radio_unselected);
                    mFilterWaitingButton.setTextColor(Color.DKGRAY);

                    mFilterRejectImage.setImageResource(R.drawable.misc_radio_unselected);
                    mFilterRejectButton.setTextColor(Color.DKGRAY);

                    mFilterApproveImage.setImageResource(R.drawable.misc_radio_unselected);
                    mFilterApproveButton.setTextColor(Color.DKGRAY);

                    mFilterStatusImage.setImageResource(R.drawable.misc_radio_selected);
                    mFilterStatusButton.setTextColor(Color.BLUE);

                    // The tag, not the array index, picks the status; for example, a button tagged
                    // "2" stores RENEW_POLICY_STATUS_AS_WAITING, and an unknown tag falls back to
                    // all statuses.
                    if (tag == 0) {
                        sharedDataObject.parameter5 = "";
                    } else if (tag == 1) {
                        sharedDataObject.parameter5 = Config.RENEW_POLICY_STATUS_AS_NEW;
                    } else if (tag == 2) {
                        sharedDataObject.parameter5 = Config.RENEW_POLICY_STATUS_AS_WAITING;
                    } else if (tag == 3) {
                        sharedDataObject.parameter5 = Config.RENEW_POLICY_STATUS_AS_REJECT;
                    } else if (tag == 4) {
                        sharedDataObject.parameter5 = Config.RENEW_POLICY_STATUS_AS_APPROVED;
                    } else {
                        sharedDataObject.parameter5 = "";
                    }
                }
            });
        }

        mFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the pending choice; refreshView then re-filters rows already stored
                // locally, without downloading again.
                renewPolicyFilterMod.renewStatus = Utilities.nullToStr((String) sharedDataObject.parameter5);

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Closed by refreshView once the list is rebuilt.
                progressDialog = ProgressDialog.show(getActivity(), "", Config.TEXT_PLEASE_WAITING, true);
                refreshView();
                filterViewDialog.dismiss();
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing leaves renewPolicyFilterMod unchanged; parameter5 is reseeded the next
                // time the dialog opens.
                filterViewDialog.dismiss();
            }
        });

        filterViewDialog.show();
    }

    /**
     * Downloads renewals in the background, stores them locally and then rebuilds the list,
     * reporting any failure in an error dialog.
     */
    private void getRenewPolicyByUsernameInServer() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = ProgressDialog.show(getActivity(), "", Config.TEXT_PLEASE_WAITING, true);

        // The list data is cleared before the download; only refreshView fills it again.
        renewPolicySectionSet.clear();
        renewPolicyArray.clear();
        totalDownloader = 0;
        totalFinished = 0;

        // No customer is loaded when customerId is not set
        final String mobile = Utilities.nullToStr(customerMod != null ? customerMod.mobile : null);

        new AsyncTask<String, Void, String>() {
            protected String doInBackground(String... urls) {
                String responseMessage;
                try {
                    // -- For send server request
                    HashMap<String, Object> paramMap = new HashMap<>();
                    // Only the AG agent type sends its login name, with the prefix removed, as
                    // agent_code; any other type sends an empty code and relies on phone_no.
                    if (Config.AGENT_TYPE_AS_AG.equals(sharedDataObject.agentType)) {
                        paramMap.put("agent_code", SpeedAppUtil.removePrefixUsername(sharedDataObject.loginUsername));
                    } else {
                        paramMap.put("agent_code", "");
                    }
                    paramMap.put("phone_no", mobile);

                    // A thrown exception becomes a null response, which onPostExecute reports as a
                    // failed connection.
                    responseMessage = ConnectionHandler.postExportServiceRequest(sharedDataObject.tokenMessage, ConnectionHandler.SERVER_SERVICE_NAME_AS_AGENT, "getRenewPolicy", paramMap);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseMessage = null;
                }
                return responseMessage;
            }

            @Override
            protected void onPostExecute(String json) {
                String flagMessage = null;
                try {
                    if (json == null || "".equals(json)) {
                        flagMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    } else {
                        JSONObject jResult = new JSONObject(json);
                        JSONObject jRealResult = Utilities.getJSONObjectByAttribute(jResult, "result");
                        String statusFlag = Utilities.decodeJSONToString(jResult, "status");

                        // On SUCCESS each non-null entry of result.renew_policy is saved; an
                        // exception part way leaves the entries saved before it in the table and
                        // reports a failed connection.
                        if (statusFlag != null && "SUCCESS".equals(statusFlag)) {
                            JSONArray jPolicyArray = Utilities.getJSONArrayByAttribute(jRealResult, "renew_policy");
                            for (int i=0; i<jPolicyArray.length(); i++) {
                                JSONObject jPolicyObject = jPolicyArray.getJSONObject(i);
                                if (jPolicyObject != null) {
                                    WsRenewPolicyModel policyMod = new WsRenewPolicyModel(jPolicyObject);
                                    SqlManager.getInstance().saveWithTable("t_ws_renew_policy", policyMod.convertToDataDict());
                                }
                            }
                        } else {
                            flagMessage = Utilities.decodeJSONToString(jResult, "error_message");
                        }
                    }
                } catch(Exception exp) {
                    exp.printStackTrace();
                    flagMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Any other status reports the server's error_message, but only when it is
                // non-empty.
                if (flagMessage != null && !"".equals(flagMessage)) {
                    Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_ERROR, flagMessage, Config.TEXT_BUTTON_CLOSE);
                }

                // Runs even after an error, so the list still shows whatever the local table
                // holds.
                refreshView();
            }
        }.execute();
    }

    /**
     * Asks the server whether a policy has expired and opens the detail page only when no error
     * message comes back.
     */
    private void checkRenewPolicyExpiredInServer(final String mPolicyNo) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = ProgressDialog.show(getActivity(), "", Config.TEXT_CHECKING_DATA, true);

        new AsyncTask<String, Void, String>() {
            protected String doInBackground(String... urls) {
                String responseMessage;
                try {
                    // -- For send server request
                    HashMap<String, Object> paramMap = new HashMap<>();
                    paramMap.put("pk_policy_no", Utilities.nullToStr(mPolicyNo));

                    responseMessage = ConnectionHandler.postExportServiceRequest(sharedDataObject.tokenMessage, ConnectionHandler.SERVER_SERVICE_NAME_AS_AGENT, "checkRenewPolicyExpired", paramMap);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseMessage = null;
                }
                return responseMessage;
            }

            @Override
            protected void onPostExecute(String json) {
                String textMessage = null;
                // Defaults to YES: only a SUCCESS response whose result is exactly "NO" marks the
                // policy as not expired; a result of "YES" or no result at all keeps YES.
                String expiredFlag = Config.FLAG_YES;
                try {
                    if (json == null || "".equals(json)) {
                        textMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    } else {
                        JSONObject jResult = new JSONObject(json);
                        String statusFlag = Utilities.decodeJSONToString(jResult, "status");

                        if (statusFlag != null && "SUCCESS".equals(statusFlag)) {
                            String resultFlag = Utilities.decodeJSONToString(jResult, "result");
                            if ("NO".equals(resultFlag)) {
                                expiredFlag = Config.FLAG_NO;
                            }
                        } else {
                            textMessage = Utilities.decodeJSONToString(jResult, "error_message");
                        }
                    }
                } catch(Exception exp) {
                    exp.printStackTrace();
                    textMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // An error keeps the user on the list; a non-SUCCESS response with an empty
                // error_message still navigates, with the flag left at YES.
                if (textMessage != null && !"".equals(textMessage)) {
                    Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_ERROR, textMessage, Config.TEXT_BUTTON_CLOSE);
                } else {
                    gotoRenewPolicyDetailPage(mPolicyNo, expiredFlag);
                }
            }
        }.execute();
    }
}
