/*
 * Lets the user pick insurance policies of the current customer and mark them removed on the
 * server. onCreate loads the customer's insurances from the local database through CustomerDao
 * into insuranceMods and shows them in a list; each tap toggles that policy in
 * selectedInsuranceDict, which is exposed through getSelectedInsuranceDict. The delete button
 * checks the selection, asks for confirmation, copies the selection into removingItems and then
 * sends one saveInsurance request at a time from deletingInsuranceInServer; each success drops the
 * head of the queue and starts the next request. When the queue is empty, a success dialog closes
 * the screen, while the first failure shows an error and stops the chain.
 */
package galnenix.com.smk.speedapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.dao.CustomerDao;
import galnenix.com.smk.speedapp.fragment.adapter.InsuranceEditAdapter;
import galnenix.com.smk.speedapp.model.user.CustomerInsuranceModel;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class InsuranceEditActivity extends Activity {

    @BindView(R.id.listview_mypolicy_editing)
    ListView policyListView;
    @BindView(R.id.delete_button)
    ImageView deleteButton;
    @BindView(R.id.close_button)
    ImageView closeButton;

    //other variables
    SharedDataObject sharedDataObject;
    InsuranceEditAdapter insuranceEditAdapter;
    ProgressDialog progressDialog;
    /**
     * Handed to InsuranceEditAdapter in onCreate; the click listener looks items up in it by list
     * position.
     */
    ArrayList<CustomerInsuranceModel> insuranceMods; //datasource
    /**
     * Queue of models still to delete. Index 0 is the one whose request is running, and it is
     * removed only after a successful response.
     */
    ArrayList<CustomerInsuranceModel> removingItems;
    /**
     * Selection keyed by policyNo: two rows that share a policyNo count as one selection, and
     * tapping either of them toggles the same entry.
     */
    HashMap<String, CustomerInsuranceModel> selectedInsuranceDict;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //// font
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/text.ttf").setFontAttrId(R.attr.fontPath).build());

        setContentView(R.layout.activity_insurance_edit);

        //// set up binder button
        ButterKnife.bind(this);

        //// init variables
        this.sharedDataObject = (SharedDataObject) getApplicationContext();
        //// init sql manager
        SqlManager.getInstance(getApplicationContext());

        this.insuranceMods = new ArrayList<CustomerInsuranceModel>();
        this.removingItems = new ArrayList<CustomerInsuranceModel>();
        this.selectedInsuranceDict = new HashMap<String, CustomerInsuranceModel>();

        //// render
        {
            //// check network
            if (this.sharedDataObject.isInternetAvailable() == false) {
                Crouton.makeText(this, Config.TEXT_NOT_CONNECTED_TO_NETWORK_WARNING, Style.ALERT).show();
            }

            // The list is filled once, here; it is not reloaded after deletions, because the
            // screen closes once all of them succeed.
            this.insuranceMods.clear();

            CustomerInsuranceModel[] insurances = CustomerDao.getInsurancesByCustomerId(this.sharedDataObject.customerId);
            for (int i = 0; i < insurances.length; i++) {
                CustomerInsuranceModel mod = insurances[i];
                this.insuranceMods.add(mod);
            }

            this.policyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Ignores taps at positions the list does not cover.
                    if (insuranceMods == null) {
                        return;
                    } else if (insuranceMods.size() <= position) {
                        return;
                    }

                    ////select item / unselect item
                    CustomerInsuranceModel mod = insuranceMods.get(position);

                    if (mod != null) {

                        // Tapping a selected policy unselects it, and tapping an unselected one
                        // selects it; notifyDataSetChanged then redraws the rows with the new
                        // selection.
                        if (selectedInsuranceDict.containsKey(mod.policyNo)) {
                            selectedInsuranceDict.remove(mod.policyNo);
                        } else {
                            selectedInsuranceDict.put(mod.policyNo, mod);
                        }

                        if (insuranceEditAdapter != null) {
                            insuranceEditAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });

            ////init, inflate adapter
            this.insuranceEditAdapter = new InsuranceEditAdapter(this, insuranceMods);
            this.policyListView.setAdapter(insuranceEditAdapter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        //// finish database connection
        SqlManager.getInstance().close();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @OnClick(R.id.delete_button)
    public void deleteButtonDidClicked() {
        //// validate data
        String errMsg = null;
        {
            // A null or empty selection produces an error message, and the method returns after
            // showing it, before any confirmation dialog or request.
            if ((this.selectedInsuranceDict == null) || (this.selectedInsuranceDict.size() == 0)) {
                errMsg = Config.TEXT_SELECT_FIELD_WARNING("\u0e01\u0e23\u0e21\u0e18\u0e23\u0e23\u0e21\u0e4c\u0e17\u0e35\u0e48\u0e15\u0e49\u0e2d\u0e07\u0e01\u0e32\u0e23\u0e25\u0e1a");
            }
        }

        if ((errMsg != null) && (!"".equals(errMsg))) {
            new AlertDialog.Builder(this)
                    .setTitle(Config.TEXT_TITLE_ERROR)
                    .setMessage(errMsg)
                    .setCancelable(false)
                    .setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            return;
        }

        // Snapshot of the selection. Its order follows HashMap iteration, not list order, so
        // policies are removed in no particular sequence.
        this.removingItems.clear();
        this.removingItems.addAll(this.selectedInsuranceDict.values());

        if ((this.removingItems != null) && (this.removingItems.size() > 0)) {

            // 0 is the value the resets leave behind, so a zero customerId means no customer is
            // loaded; this throws instead of sending any request.
            if (this.sharedDataObject.customerId == 0) {
                throw new AssertionError("Invalid customerId is being detected !!");
            }

            new AlertDialog.Builder(this)
                    .setTitle(Config.TEXT_TITLE_CONFIRM)
                    .setMessage(Config.TEXT_CONFIRM_REMOVE_INSURANCE)
                    .setCancelable(false)
                    .setPositiveButton(Config.TEXT_BUTTON_YES, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //// dismiss previous dialog
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }

                                    progressDialog = ProgressDialog.show(InsuranceEditActivity.this, "", Config.TEXT_REMOVING_DATA, true);

                                    //// items are removed one at a time, starting with the first
                                    CustomerInsuranceModel mod = removingItems.get(0);

                                    deletingInsuranceInServer(mod);
                                }
                            });
                        }
                    }).setNegativeButton(Config.TEXT_BUTTON_NO, null).show();
        }
    }

    @OnClick(R.id.close_button)
    public void closeButtonDidClicked() {

        InsuranceEditActivity.this.finish();
    }

    /*
    GETTER
     */
    public HashMap<String, CustomerInsuranceModel> getSelectedInsuranceDict() {

        return this.selectedInsuranceDict;
    }

    /**
     * Final step of the delete chain, called once removingItems is empty. The dialog cannot be
     * cancelled, so the only way out is the close button, which finishes the activity.
     */
    public void showRemoveInsuranceCompletedMessage() {

        //// dismiss previous dialog
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        new AlertDialog.Builder(InsuranceEditActivity.this)
                .setTitle(Config.TEXT_TITLE_SUCCESSFUL)
                .setMessage(Config.TEXT_REMOVE_INSURANCE_SUCCESSFULLY)
                .setCancelable(false)
                .setNegativeButton(Config.TEXT_BUTTON_CLOSE,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                InsuranceEditActivity.this.finish();
                            }
                        }).show();
    }

    /**
     * Removes one policy by saving it back with a suspended status, then updates the local copy
     * from the server's reply. On success, onPostExecute goes on to the next queued item. On any
     * failure an error dialog is shown, null is returned and the chain stops, leaving the
     * unfinished items in removingItems and the screen open.
     */
    private void deletingInsuranceInServer(final CustomerInsuranceModel selectedInsuranceMod) {

        if (selectedInsuranceMod == null) {

            throw new AssertionError("Invalid selectedInsuranceMod is being detected !!");
        }

        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {

                boolean isSuccess = false;
                String errorMessage = null;

                // The model itself is changed before the request is sent, so its recordStatus
                // stays suspended in memory even if the request then fails.
                try {

                    ////mark record as suspended
                    selectedInsuranceMod.recordStatus = Config.RECORD_STATUS_SUSPEND;

                    //// call service: saveInsurance
                    String strResponse = ConnectionHandler
                            .saveInsuranceServiceRequest(
                                    sharedDataObject.tokenMessage,
                                    "saveInsurance",
                                    selectedInsuranceMod.convertToDataDict());

                    // A null or empty reply counts as a connection failure. A reply counts as
                    // success only when status is "SUCCESS" and it carries a result object; if
                    // either key is missing, the JSON getter throws and the catch turns that into
                    // the generic connection message.
                    if ((strResponse != null) && (!"".equals(strResponse))) {

                        JSONObject jsonResponse = new JSONObject(strResponse);
                        JSONObject jsonResult = jsonResponse.getJSONObject("result");
                        String status = jsonResponse.getString("status");

                        if ((status != null) &&
                                (jsonResult != null) &&
                                ("SUCCESS".equals(status))) {

                            //// update database
                            CustomerInsuranceModel customerInsuranceMod = new CustomerInsuranceModel(jsonResult.getJSONObject("customerInsurance"));
                            // The record the server returns under customerInsurance, not the local
                            // model, is written to t_customer_insurance, so the local table gets
                            // whatever status the server sent back.
                            SqlManager.getInstance().saveWithTable("t_customer_insurance",
                                    customerInsuranceMod.convertToDataDict());

                            //// success
                            isSuccess = true;
                        } else {

                            if (jsonResponse.has("error_message")) {
                                errorMessage = jsonResponse.getString("error_message");
                            } else {
                                errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                            }
                        }
                    } else {

                        errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }

                // Returning null on error means onPostExecute does nothing, so no further items
                // are sent.
                if ((errorMessage != null) && (!"".equals(errorMessage))) {

                    //// dismiss previous dialog
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    //// show custom dialog
                    Utilities.messageDialog(
                            InsuranceEditActivity.this,
                            Config.TEXT_TITLE_ERROR,
                            errorMessage,
                            Config.TEXT_BUTTON_CLOSE
                    );

                    return null;
                } else {

                    return (isSuccess == true) ? Config.FLAG_YES : Config.FLAG_NO;
                }

            }

            @Override
            protected void onPostExecute(String result) {

                // Only FLAG_YES moves the queue forward. For example, with three selected
                // policies, three requests run one after another, each started from the previous
                // one's onPostExecute, and the success dialog appears after the third.
                if (Config.FLAG_YES.equals(result)) {

                    //// remove complete remove item from removing items
                    removingItems.remove(0);

                    //// then delete next item or finish all deleting
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (removingItems.size() > 0) {

                                CustomerInsuranceModel mod = removingItems.get(0);

                                deletingInsuranceInServer(mod);
                            } else { //// .size() == 0, finished deleted

                                showRemoveInsuranceCompletedMessage();
                            }
                        }
                    });
                }
            }

        }.execute();
    }
}
