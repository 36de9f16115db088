/*
 * Shows the current customer's car checks fetched from the server and opens the photo-taking
 * screen for the one the user picks. When the view is created, the list is requested by the
 * customer's mobile number, the reply rows are appended after a placeholder row, and refreshView
 * rebuilds the list adapter. A row tap is posted on the Otto bus and comes back to
 * handleSelectedCarCheck, which asks the server for that notification number and passes the first
 * car check in the reply to gotoCarCheckTakePhotoDetail. That method stamps and saves the record
 * locally, builds a new photo group and leaves both on the shared application object before
 * starting CarCheckTakePhotoDetailActivity. The progress dialog, the lists and the selection are
 * fields shared by UI callbacks and AsyncTask completions, and all of these run on the main
 * thread.
 */
package galnenix.com.smk.speedapp.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.EditText;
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
import galnenix.com.smk.speedapp.activity.CarCheckTakePhotoDetailActivity;
import galnenix.com.smk.speedapp.dao.CarCheckPhotoGroupDao;
import galnenix.com.smk.speedapp.dao.CustomerDao;
import galnenix.com.smk.speedapp.fragment.adapter.CarCheckListViewAdapter;
import galnenix.com.smk.speedapp.model.staff.WsCarCheckFilterModel;
import galnenix.com.smk.speedapp.model.staff.WsCarCheckModel;
import galnenix.com.smk.speedapp.model.staff.WsCarCheckPhotoGroupModel;
import galnenix.com.smk.speedapp.model.user.CustomerModel;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.SpeedAppUtil;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarCheckFragment extends Fragment {

    /**
     * Request code passed to startActivityForResult when the photo detail screen is opened.
     */
    public static int ACTIVITY_CAR_CHECK_TAKE_PHOTO_ID = 1;
    /**
     * Cached per fragment instance. Every later onCreateView of this instance returns this same
     * view instead of inflating a new one.
     */
    private View contentView;
    @BindView(R.id.car_check_list_view)
    ListView mCarCheckListView;
    /**
     * Holds the notification and licence numbers typed into the filter popup, kept across openings
     * so the popup shows the last values.
     */
    WsCarCheckFilterModel carCheckFilterMod;
    /**
     * Indexes into carCheckArray that the adapter receives as section rows;
     * getNotificationInServer fills it with index 0 only.
     */
    TreeSet<Integer> carCheckSectionSet;
    /**
     * Backs the list view directly, so a tapped position is used as an index into this list.
     */
    ArrayList<WsCarCheckModel> carCheckArray;
    CarCheckListViewAdapter carCheckListViewAdapter;
    SharedDataObject sharedDataObject;
    /**
     * Set from the model posted on the bus, then read by getCarCheckByNotificationNoInServer.
     */
    private String selectedNotificationNo;
    private WsCarCheckModel selectedCarCheckMod;
    private CustomerModel customerMod;
    private int totalDownloader, totalFinished;
    /**
     * Only one dialog is held at a time; each place that shows a new one first dismisses the old
     * one and drops the reference.
     */
    ProgressDialog progressDialog;
    boolean fileDownloadFailed;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utilities.clearGarbageCollection();

        // A View can have only one parent, and adding a view that still has one throws
        // IllegalStateException, so the cached view is detached from its old container before it
        // is returned again.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null)
                parent.removeView(contentView);
        } else {
            try {
                // Inflate the layout for this fragment
                contentView = inflater.inflate(R.layout.fragment_car_check, container, false);
            } catch (InflateException e) {
                e.printStackTrace();
            }
        }

        ButterKnife.bind(this, contentView);

        // initialise sql manager
        SqlManager.getInstance(getActivity());

        // The application object holds the login state (customer id, token, user and agent type)
        // and is also used to hand data to the next activity.
        sharedDataObject = (SharedDataObject) getActivity().getApplicationContext();
        // Every view creation resets the filter, lists, counters and selection, even when the
        // cached view is reused.
        carCheckFilterMod = new WsCarCheckFilterModel();
        carCheckSectionSet = new TreeSet<>();
        carCheckArray = new ArrayList<>();
        totalDownloader = 0;
        totalFinished = 0;
        selectedCarCheckMod = null;
        selectedNotificationNo = null;

        customerMod = null;
        // With a customerId of 0 or less, customerMod stays null and the fetch below throws
        // AssertionError.
        if (sharedDataObject.customerId > 0)
            customerMod = CustomerDao.getCustomerByKey(sharedDataObject.customerId);

        // Tapping the placeholder row at position 0 posts a model built with the no-argument
        // constructor, so its notificationNo decides whether the no-data dialog appears.
        mCarCheckListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                WsCarCheckModel carCheckMod;
                carCheckMod = carCheckArray.get(position);
                // Because the row goes through the bus rather than a direct call, it reaches
                // handleSelectedCarCheck only while this fragment is registered, between onResume
                // and onPause.
                SharedBusHandler.getInstance().post(carCheckMod);
            }
        });

        // Starts the list request as soon as the view exists; contentView must be set because the
        // progress dialog takes its context.
        getNotificationInServer();

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with unregister in onPause, so bus events are handled only while the page is in
        // front.
        SharedBusHandler.getInstance().register(this);
        MainActivity activity = (MainActivity) getActivity();
        activity.setActionBarTitle(getString(R.string.page_car_check));
        activity.mNavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(true);

        // Called on each resume so this fragment's menu is requested again after other screens
        // have changed it.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedBusHandler.getInstance().unregister(this);
        // Dismissing here stops the spinner from outliving the page; any exception from dismiss is
        // ignored.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes items already in the shared options menu, so only the menu_claim_view entries
        // show.
        menu.clear();

        inflater.inflate(R.menu.menu_claim_view, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Refresh runs the full list request again, which clears the current rows first.
            case R.id.action_refresh:

                getNotificationInServer();

                return true;

            case R.id.action_filter:

                filterButtonDidClicked();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Subscribe
    public void handleSelectedCarCheck(WsCarCheckModel carCheckModel) {
        selectedNotificationNo = carCheckModel.notificationNo;
        getCarCheckByNotificationNoInServer();
    }

    private void refreshView() {
        // Also called from the filter popup, where it closes the dialog that popup has just
        // opened.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // show a message when there is no data
        if (carCheckArray.size() <= 1) {
            Utilities.messageDialog(getActivity(), "", Config.TEXT_NO_DATA_FOUND, Config.TEXT_BUTTON_CLOSE);
        }

        // If the fragment is no longer attached, getActivity() returns null, and the exception
        // raised here is caught and printed.
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A fresh adapter is built on every refresh from the same list and set
                    // objects, so later changes to carCheckArray show only after
                    // notifyDataSetChanged or another refresh.
                    carCheckListViewAdapter = new CarCheckListViewAdapter(getActivity(), carCheckSectionSet, carCheckArray, CarCheckListViewAdapter.PAGE_CODE_CAR_CHECK_FRAGMENT);
                    mCarCheckListView.setAdapter(carCheckListViewAdapter);
                    carCheckListViewAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a popup to edit the stored filter values and then redraws the list from the rows
     * already held in carCheckArray; no request is sent from here.
     */
    private void filterButtonDidClicked() {
        final Dialog filterViewDialog = new Dialog(getActivity());
        filterViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterViewDialog.setContentView(R.layout.popup_car_check_filter);
        // A touch outside does not close the popup; the close button dismisses it without changing
        // the stored filter.
        filterViewDialog.setCanceledOnTouchOutside(false);

        final ImageView filterButton = (ImageView) filterViewDialog.findViewById(R.id.filter_button);
        final ImageView closeButton = (ImageView) filterViewDialog.findViewById(R.id.close_button);
        final EditText mNotificationNoText = (EditText) filterViewDialog.findViewById(R.id.text_notification_no);
        final EditText mLicenseNoText = (EditText) filterViewDialog.findViewById(R.id.text_license_no);

        // load current filter
        mNotificationNoText.setText(Utilities.nullToStr(carCheckFilterMod.notificationNo));
        mLicenseNoText.setText(Utilities.nullToStr(carCheckFilterMod.licenseNo));

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values are saved before the list is redrawn, so the next opening of the
                // popup shows them.
                carCheckFilterMod.notificationNo = Utilities.nullToStr(mNotificationNoText.getText().toString());
                carCheckFilterMod.licenseNo = Utilities.nullToStr(mLicenseNoText.getText().toString());

                if ( progressDialog != null ) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                progressDialog = ProgressDialog.show(contentView.getContext(), "", Config.TEXT_PLEASE_WAITING, true);

                refreshView();

                filterViewDialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterViewDialog.dismiss();
            }
        });

        filterViewDialog.show();
    }

    /**
     * Prepares a car check for the photo screen: it stamps login and record fields, saves the
     * record locally, and creates a photo group with new ids before starting the activity.
     */
    private void gotoCarCheckTakePhotoDetail(WsCarCheckModel carCheckMod) {
        if (carCheckMod == null || "".equals(carCheckMod))
            throw new AssertionError("Invalid carCheckMod is being detected !!");

        selectedCarCheckMod = carCheckMod;
        // The customer id is stored as text in loginId, and createdBy falls back to the same
        // value.
        selectedCarCheckMod.loginId = String.valueOf(sharedDataObject.customerId);
        selectedCarCheckMod.loginType = sharedDataObject.userType;
        selectedCarCheckMod.recordStatus = Config.RECORD_STATUS_ACTIVE;
        selectedCarCheckMod.recordCreatedDate = new Date();
        selectedCarCheckMod.recordChangedDate = new Date();

        // createdBy and createdDate are filled only when the server record lacks them, so values
        // already received are kept.
        if ( selectedCarCheckMod.createdBy == null || "".equals(selectedCarCheckMod.createdBy))
            selectedCarCheckMod.createdBy = String.valueOf(sharedDataObject.customerId);

        if (selectedCarCheckMod.createdDate == null)
            selectedCarCheckMod.createdDate = new Date();

        // insert into t_ws_car_check
        SqlManager.getInstance().saveWithTable("t_ws_car_check", selectedCarCheckMod.convertToDataDict());

        WsCarCheckPhotoGroupModel carCheckPhotoGroupMod = new WsCarCheckPhotoGroupModel();
        // The group id comes from the DAO, and createdNo is counted per notification number, so
        // each new group for the same notification gets its own number.
        carCheckPhotoGroupMod.photoGroupId = CarCheckPhotoGroupDao.getNextCarCheckPhotoGroupId();
        carCheckPhotoGroupMod.notificationNo = selectedCarCheckMod.notificationNo;
        carCheckPhotoGroupMod.createdDate = new Date();
        carCheckPhotoGroupMod.createdNo = CarCheckPhotoGroupDao.getNextCreatedNo(selectedCarCheckMod.notificationNo);
        carCheckPhotoGroupMod.sendDataStatus = Config.SEND_DATA_STATUS_AS_NEW;

        // The intent carries no extras; the models and flags are left on the shared application
        // object under these keys.
        HashMap<String, Object> hParameter = new HashMap<>();
        hParameter.put("photoGroupId", new Integer(carCheckPhotoGroupMod.photoGroupId));
        hParameter.put("carCheckMod", selectedCarCheckMod);
        hParameter.put("carCheckPhotoGroupMod", carCheckPhotoGroupMod);
        hParameter.put("isAddNew", new Boolean(true));

        sharedDataObject.hParameter = hParameter;
        sharedDataObject.selectedPhotoItemPosition = 0;

        // Called with the id just taken for the new group, before the activity starts.
        CarCheckPhotoGroupDao.deleteCarCheckPhotoGroupByKey(carCheckPhotoGroupMod.photoGroupId);

        MainActivity mainActivity = (MainActivity) getActivity();
        Intent intent = new Intent(mainActivity.getApplicationContext(), CarCheckTakePhotoDetailActivity.class);
        startActivityForResult(intent, ACTIVITY_CAR_CHECK_TAKE_PHOTO_ID);
    }

    /**
     * Fetches all car checks linked to the customer's mobile number; it requires customerMod and
     * throws AssertionError when it is null.
     */
    private void getNotificationInServer() {
        if ( customerMod == null || "".equals(customerMod) )
            throw new AssertionError("Invalid customerMod is being detected !!");

        if ( progressDialog != null && progressDialog.isShowing() ) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = ProgressDialog.show(contentView.getContext(), "", Config.TEXT_PLEASE_WAITING, true);

        // The lists are cleared and the old adapter is notified before the placeholder is added,
        // so the list never reads rows from the previous result.
        carCheckSectionSet.clear();
        carCheckArray.clear();
        if (carCheckListViewAdapter != null) carCheckListViewAdapter.notifyDataSetChanged();
        totalDownloader = 0;
        totalFinished = 0;

        final WsCarCheckModel carCheckMod = new WsCarCheckModel();
        carCheckArray.add(carCheckMod);

        // Index 0 is a placeholder row marked as a section. For example, after a reply with 3
        // cars, carCheckArray has 4 entries and carCheckSectionSet is {0}. List positions and the
        // "no data" size check both count this row, so no data leaves a size of 1.
        carCheckSectionSet.add(carCheckArray.size() - 1);

        // Read once here into a final local, so the background thread does not touch customerMod.
        final String mobile = Utilities.nullToStr(customerMod.mobile);

        // request from server

        AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {

            // Runs the network call off the main thread; any exception is printed and a null
            // result is returned, which onPostExecute reports as cannot-connect.
            @Override
            protected String doInBackground(String... strings) {
                String jsonStr = null;
                try {
                    HashMap<String, Object> hParameter = new HashMap<>();
                    hParameter.put("customer_phone", mobile);
                    String serviceType = ConnectionHandler.SERVER_SERVICE_NAME_AS_CUSTOMER;
                    jsonStr = ConnectionHandler.postExportServiceRequest(sharedDataObject.tokenMessage, serviceType, "getMapTelephone", hParameter);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return jsonStr;
            }

            @Override
            protected void onPostExecute(String jsonStr) {
                String errMessage = null;
                try {
                    if (jsonStr != null && !"".equals(jsonStr)) {

                        JSONObject obj = new JSONObject(jsonStr);
                        JSONObject resultObj = Utilities.getJSONObjectByAttribute(obj, "result");
                        String statusResult = Utilities.decodeJSONToString(obj, "status");

                        // The status must equal SUCCESS exactly, including case; any other value,
                        // or a missing one, takes the error branch.
                        if (statusResult != null && "SUCCESS".equals(statusResult)) {
                            JSONArray carCheckArr = Utilities.getJSONArrayByAttribute(resultObj, "cars_check");
                            if (carCheckArr != null) {
                                for (int x = 0; x < carCheckArr.length(); x++) {
                                    JSONObject carCheckObj = carCheckArr.getJSONObject(x);
                                    // Null entries are skipped, so the row count can be lower than
                                    // the array length.
                                    if (carCheckObj != null) {
                                        WsCarCheckModel carCheckModel = new WsCarCheckModel(carCheckObj);
                                        carCheckArray.add(carCheckModel);
                                    }
                                }
                            }

                        } else {
                            errMessage = Utilities.decodeJSONToString(obj, "error_message");
                        }

                    } else
                        errMessage = Config.TEXT_CANT_CONNECT_SERVER;

                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures are reported with the same cannot-connect text as an empty
                    // reply.
                    errMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }

                if ( errMessage == null || "".equals(errMessage) ) {
                    refreshView();

                } else {
                    if ( progressDialog != null ) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_ERROR, errMessage, Config.TEXT_BUTTON_CLOSE);
                }
            }
        };

        asyncTask.execute();
    }

    /**
     * Fetches the full car check for selectedNotificationNo and opens the photo screen for the
     * first one returned; a null or empty number shows the no-data dialog and sends no request.
     */
    private void getCarCheckByNotificationNoInServer() {
        if ( selectedNotificationNo == null || "".equals(selectedNotificationNo) ) {
            Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_ERROR, Config.TEXT_NO_DATA_FOUND, Config.TEXT_BUTTON_CLOSE);
            return;
        }

        if ( progressDialog != null && progressDialog.isShowing() ) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = ProgressDialog.show(contentView.getContext(), "", Config.TEXT_PLEASE_WAITING, true);

        // Cleared before the request so that an empty reply leaves it null and no screen opens.
        selectedCarCheckMod = null;
        totalDownloader = 0;
        totalFinished = 0;

        final String notificationNo = Utilities.nullToStr(selectedNotificationNo);

        // request from server

        AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... strings) {
                String jsonStr = null;
                try {
                    HashMap<String, Object> hParameter = new HashMap<>();
                    hParameter.put("notification_no", notificationNo);

                    // Only agents of type AG send their code, with the prefix removed by
                    // SpeedAppUtil; all others send an empty agent_code.
                    if ( Config.AGENT_TYPE_AS_AG.equals(sharedDataObject.agentType) )
                        hParameter.put("agent_code", SpeedAppUtil.removePrefixUsername(sharedDataObject.agentCode));
                    else
                        hParameter.put("agent_code", "");

                    hParameter.put("quantity", new Integer(Config.DEFAULT_NO_OF_QUANTITY));

                    String serviceType = ConnectionHandler.SERVER_SERVICE_NAME_AS_AGENT;
                    // This list request uses the agent service name, while the list request uses
                    // the customer one.
                    jsonStr = ConnectionHandler.postExportServiceRequest(sharedDataObject.tokenMessage, serviceType, "getAutoCheck", hParameter);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return jsonStr;
            }

            @Override
            protected void onPostExecute(String jsonStr) {
                // The page was left (e.g. the screen turned) before the reply came: nothing to show it on.
                if (getActivity() == null) return;
                String errMessage = null;
                try {
                    if (jsonStr != null && !"".equals(jsonStr)) {

                        JSONObject obj = new JSONObject(jsonStr);
                        JSONObject resultObj = Utilities.getJSONObjectByAttribute(obj, "result");
                        String statusResult = Utilities.decodeJSONToString(obj, "status");

                        if (statusResult != null && "SUCCESS".equals(statusResult)) {
                            JSONArray carCheckArr = Utilities.getJSONArrayByAttribute(resultObj, "cars_check");
                            // Only the first element is used; an empty or missing array ends
                            // quietly with no message and no screen.
                            if (carCheckArr != null && carCheckArr.length() > 0) {
                                JSONObject carCheckObj = carCheckArr.getJSONObject(0);

                                selectedCarCheckMod = new WsCarCheckModel(carCheckObj);
                            }

                        } else {
                            errMessage = Utilities.decodeJSONToString(obj, "error_message");
                        }

                    } else
                        errMessage = Config.TEXT_CANT_CONNECT_SERVER;

                } catch (Exception e) {
                    e.printStackTrace();
                    errMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }

                // Dismissed before branching, so both the success and the error outcome leave no
                // spinner.
                if ( progressDialog != null ) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if ( errMessage == null || "".equals(errMessage) ) {
                    if ( selectedCarCheckMod != null )
                        gotoCarCheckTakePhotoDetail(selectedCarCheckMod);
                    else
                        return;

                } else {

                    Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_ERROR, errMessage, Config.TEXT_BUTTON_CLOSE);

                }
            }
        };

        asyncTask.execute();
    }
}
