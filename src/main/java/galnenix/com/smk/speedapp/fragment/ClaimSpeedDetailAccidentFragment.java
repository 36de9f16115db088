/*
 * Shows one claim's accident detail page with two tabs, customer info and staff info, and loads
 * the staff name for that claim from the server. onCreateView binds the views, selects the
 * customer tab and then runs resetToolbar, reloadToolbar and openTabContentFragment. Both tab
 * click handlers run that same three-step sequence after changing selectedTab. The staff lookup
 * runs in an AsyncTask keyed by sharedDataObject.selectedClaimSpeedId and writes the joined name
 * into sharedDataObject.staffName. A ProgressDialog covers the request and is dismissed when the
 * request finishes or when the page pauses.
 */
package galnenix.com.smk.speedapp.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.MainActivity;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.fragment.tab.TabClaimSpeedCustomerDetailFragment;
import galnenix.com.smk.speedapp.fragment.tab.TabClaimSpeedStaffDetailFragment;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.util.HashMap;

import org.json.JSONObject;

public class ClaimSpeedDetailAccidentFragment extends Fragment {

    private View contentView;

    SharedDataObject sharedDataObject;
    MainActivity mainActivity;
    ProgressDialog progressDialog;

    /**
     * Holds TAB_CUSTOMER_INFO_TAG_ID or TAB_STAFF_INFO_TAG_ID; any other value makes reloadToolbar
     * highlight nothing and openTabContentFragment leave the container untouched.
     */
    private int selectedTab;
    /**
     * The two ids are only compared by value, so they must stay distinct for the tabs to be told
     * apart.
     */
    public static int TAB_CUSTOMER_INFO_TAG_ID = 1;
    public static int TAB_STAFF_INFO_TAG_ID = 2;

    /**
     * One instance of each tab is made per view creation and reused on every switch, so returning
     * to a tab puts back the same object, not a new one.
     */
    TabClaimSpeedCustomerDetailFragment tabClaimSpeedCustomerDetailFragment;
    TabClaimSpeedStaffDetailFragment tabClaimSpeedStaffDetailFragment;

    @BindView(R.id.tab_customer_button) Button mTabCustomerButton;
    @BindView(R.id.tab_customer_line) View mTabCustomerLine;
    @BindView(R.id.tab_staff_button) Button mTabStaffButton;
    @BindView(R.id.tab_staff_line) View mTabStaffLine;
    @BindView(R.id.container_view) RelativeLayout mContainerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentView = inflater.inflate(R.layout.fragment_claim_speed_detail_accident, container, false);
        // Binding has to come before the toolbar methods below, which read the mTab fields;
        // without it those fields are still null.
        ButterKnife.bind(this, contentView);
        SqlManager.getInstance(getActivity());
        // The application object carries the token and the selected claim id read by the request,
        // and receives the staff name it produces.
        sharedDataObject = ((SharedDataObject)getActivity().getApplicationContext());
        // Must be assigned before resetToolbar, which resolves its colours against mainActivity.
        mainActivity = ((MainActivity)getActivity());

        // Each new view starts on the customer tab, whatever tab was open before.
        selectedTab = TAB_CUSTOMER_INFO_TAG_ID;
        tabClaimSpeedCustomerDetailFragment = new TabClaimSpeedCustomerDetailFragment();
        tabClaimSpeedStaffDetailFragment = new TabClaimSpeedStaffDetailFragment();

        this.resetToolbar();
        this.reloadToolbar();
        this.openTabContentFragment();

        this.getStaffInformationInServer();

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title and the drawer indicator are set on every resume rather than once, so they are
        // restored each time this page comes back to the foreground.
        MainActivity activity = ((MainActivity)getActivity());
        activity.setActionBarTitle(getString(R.string.page_claim_view_detail_accident));
        activity.mNavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        setHasOptionsMenu(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog so it does not outlive the paused page; any exception from the
        // dismissal is swallowed.
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first keeps items already in the menu from being listed twice beside the global
        // menu.
        menu.clear();
        inflater.inflate(R.menu.global, menu);
    }

    //===================================================
    // ACTION METHOD
    //===================================================
    @OnClick(R.id.tab_customer_button) public void tabCustomerButtonDidClicked() {
        // Tapping the tab that is already selected still runs all three steps and replaces the
        // container with the same fragment.
        selectedTab = TAB_CUSTOMER_INFO_TAG_ID;
        this.resetToolbar();
        this.reloadToolbar();
        this.openTabContentFragment();
    }
    @OnClick(R.id.tab_staff_button) public void tabStaffButtonDidClicked() {
        selectedTab = TAB_STAFF_INFO_TAG_ID;
        this.resetToolbar();
        this.reloadToolbar();
        this.openTabContentFragment();
    }

    //===================================================
    // CLASS METHODS REGION
    //===================================================
    private void resetToolbar() {
        //TAB-BUTTON
        mTabCustomerButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.gray));
        // Both tabs are put in the unselected look here: grey text and hidden underline.
        mTabCustomerLine.setVisibility(View.INVISIBLE);
        mTabStaffButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.gray));
        mTabStaffLine.setVisibility(View.INVISIBLE);
    }

    /**
     * Depends on resetToolbar having run first and only lights the chosen tab; for example,
     * selectedTab 2 turns the staff text white and shows its line, while the customer tab stays
     * grey.
     */
    private void reloadToolbar() {
        if (this.selectedTab == TAB_CUSTOMER_INFO_TAG_ID) {
            mTabCustomerButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_white_100));
            mTabCustomerLine.setVisibility(View.VISIBLE);
        } else if (this.selectedTab == TAB_STAFF_INFO_TAG_ID) {
            mTabStaffButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_white_100));
            mTabStaffLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An unknown selectedTab returns without touching the container. Otherwise the tab's fragment
     * replaces whatever is in container_view, through this page's child fragment manager, so the
     * tabs go with the page when it is left.
     */
    private void openTabContentFragment() {
        Fragment targetFragment;
        if (this.selectedTab == TAB_CUSTOMER_INFO_TAG_ID) { targetFragment = tabClaimSpeedCustomerDetailFragment; }
        else if (this.selectedTab == TAB_STAFF_INFO_TAG_ID) { targetFragment = tabClaimSpeedStaffDetailFragment; }
        else { return; }

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_view, targetFragment);
        // commit schedules the swap on the main thread instead of running it at once.
        fragmentTransaction.commit();
    }

    //==================================================
    // SERVER CALL AREA
    //==================================================
    private void getStaffInformationInServer() {
        // An earlier dialog that is still showing is closed first, so two dialogs never stack.
        if (progressDialog != null)  {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        progressDialog = ProgressDialog.show(this.getActivity(), "", Config.TEXT_PLEASE_WAITING, true);
        // Cleared before the call so a name from an earlier load is not left behind; it stays null
        // if the request fails or the reply has no staff_info.
        sharedDataObject.staffName = null;
        new AsyncTask<String, Void, String>() {
            protected String doInBackground(String... value1) {
                String result = null;
                try {
                    HashMap<String, Object> keyPairs = new HashMap<String, Object>();
                    // The server is asked for getStaffInfoBySpeedId on the customer service, with
                    // the claim id as speed_id and the stored token.
                    keyPairs.put("speed_id", sharedDataObject.selectedClaimSpeedId);
                    result = ConnectionHandler.postExportServiceRequest(sharedDataObject.tokenMessage, ConnectionHandler.SERVER_SERVICE_NAME_AS_CUSTOMER, "getStaffInfoBySpeedId", keyPairs);
                } catch (Exception e) {
                    // On any exception result stays null, which onPostExecute treats as a failed
                    // connection.
                    e.printStackTrace();
                }
                return result;
            }
            // Runs on the UI thread after doInBackground and decides between storing a name and
            // showing an error.
            protected void onPostExecute(String result)
            {
                String errorMessage = null;
                try {
                    // A null or empty reply, or a JSON parsing exception, gives the cannot-connect
                    // text. A missing status or any status other than SUCCESS gives the server's
                    // error_message instead.
                    if (result != null) {
                        if (!"".equals(result)) {
                            JSONObject object = new JSONObject(result);
                            JSONObject objResult = Utilities.getJSONObjectByAttribute(object, "result");
                            String status = Utilities.decodeJSONToString(object, "status");
                            if (status != null) {
                                if ("SUCCESS".equals(status)) {
                                    JSONObject objStaff = Utilities.getJSONObjectByAttribute(objResult, "staff_info");
                                    if (objStaff != null) {
                                        // An absent first_name or last_name gives null, which is
                                        // passed to nullToStr.
                                        String firstName = objStaff.has("first_name") ? objStaff.getString("first_name") : null;
                                        String lastName = objStaff.has("last_name") ? objStaff.getString("last_name") : null;
                                        // The space is always put between the parts; for example,
                                        // first_name "Ana" and last_name "Lee" give "Ana Lee".
                                        String name = Utilities.nullToStr(firstName) + " " + Utilities.nullToStr(lastName);
                                        sharedDataObject.staffName = Utilities.nullToStr(name);
                                    }
                                } else {
                                    errorMessage = Utilities.decodeJSONToString(object, "error_message");
                                }
                            } else {
                                errorMessage = Utilities.decodeJSONToString(object, "error_message");
                            }
                        } else { errorMessage = Config.TEXT_CANT_CONNECT_SERVER; }
                    } else { errorMessage = Config.TEXT_CANT_CONNECT_SERVER; }
                } catch (Exception ee) { ee.printStackTrace(); errorMessage = Config.TEXT_CANT_CONNECT_SERVER; }
                // The progress dialog is closed before any error dialog, so the two never show
                // together.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // A null or empty message shows nothing, which includes a failure reply that has
                // no error_message.
                if (errorMessage != null) {
                    if (!"".equals(errorMessage)) {
                        Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_ERROR, errorMessage, Config.TEXT_BUTTON_CLOSE);
                    }
                }
            }
        }.execute();
    }
}
