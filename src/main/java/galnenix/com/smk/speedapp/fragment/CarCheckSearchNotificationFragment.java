/*
 * Looks up car-check records for a typed notification number on a remote service, then opens the
 * photo-taking detail screen for the record the user picks. A search click checks network and
 * input, stores the number in selectedNotificationNo and calls getCarCheckInServer. That method's
 * AsyncTask posts the request off the main thread and fills carCheckArray when the reply arrives.
 * A single result goes straight to gotoCarCheckTakePhotoDetail. Several results are offered in a
 * context menu on the search button, where each item's order is its list index, read back in
 * onContextItemSelected. gotoCarCheckTakePhotoDetail stamps and saves the record locally, prepares
 * a new photo group and hands both to the next screen through sharedDataObject.hParameter.
 */
package galnenix.com.smk.speedapp.fragment;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.MainActivity;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.activity.CarCheckTakePhotoDetailActivity;
import galnenix.com.smk.speedapp.dao.CarCheckPhotoGroupDao;
import galnenix.com.smk.speedapp.model.staff.WsCarCheckModel;
import galnenix.com.smk.speedapp.model.staff.WsCarCheckPhotoGroupModel;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must be a MainActivity, because onResume and gotoCarCheckTakePhotoDetail cast
 * getActivity() to it; any other host fails with ClassCastException.
 */
public class CarCheckSearchNotificationFragment extends DialogFragment {
    /**
     * Request code passed to startActivityForResult when the photo detail activity is launched
     * from this fragment.
     */
    public static int ACTIVITY_CAR_CHECK_TAKE_PHOTO_ID = 1;
    /**
     * Group id given to every context menu item built here; onContextItemSelected acts only on
     * items carrying this group and passes all others to super.
     */
    public static int UNIQUE_FRAGMENT_NOTIFICATION_NO_GROUP_ID = 1;

    @BindView(R.id.text_notification_no) EditText mNotificationNoText;

    @BindView(R.id.search_button) ImageView mSearchButton;

    /**
     * Kept per fragment instance, so the inflated view is handed back when this instance returns
     * from the back stack instead of being inflated again.
     */
    private View contentView;

    /**
     * Application object, cast in onCreateView; supplies connectivity, login, agent and token
     * data, and receives the parameter map for the next screen.
     */
    SharedDataObject sharedDataObject;
    /**
     * At most one dialog is kept: getCarCheckInServer dismisses any earlier one before showing a
     * new one, and the reply handler or onPause dismisses it and clears the field.
     */
    ProgressDialog progressDialog;

    /**
     * Notification number of the last search that passed validation; getCarCheckInServer sends it
     * to the server.
     */
    private String selectedNotificationNo;

    /**
     * Record handed to the detail screen; reset to null on each view creation and each new search.
     */
    WsCarCheckModel selectedCarCheckMod;
    /**
     * Results of the latest lookup, cleared before every search and filled in onPostExecute;
     * context menu order values are indexes into this list.
     */
    ArrayList<WsCarCheckModel> carCheckArray;

    // CONSTRUCTOR
    public CarCheckSearchNotificationFragment() {

    }

    // LIFECYCLE METHODS
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utilities.clearGarbageCollection();

        if (contentView != null) {
            // Reuse the cached view after detaching it from its old parent
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }

        } else {
            // If inflation throws, the error is only printed and contentView stays null, so the
            // next call to this method tries to inflate again.
            try {
                contentView = inflater.inflate(R.layout.fragment_car_check_search_notification, container, false);

            } catch (InflateException e) {
                e.printStackTrace();
            }
        }

        // Binding runs on every call, including when the cached view is reused, so the fields
        // point at the views of the returned layout.
        ButterKnife.bind(this, contentView);

        // The returned instance is discarded; the call gives SqlManager the activity before
        // gotoCarCheckTakePhotoDetail uses the no-argument getInstance().
        SqlManager.getInstance(getActivity());
        sharedDataObject = (SharedDataObject) getActivity().getApplicationContext();

        // Each view creation starts with no results and no selection, even when the cached view is
        // reused.
        carCheckArray = new ArrayList<WsCarCheckModel>();
        selectedCarCheckMod = null;
        selectedNotificationNo = null;

        // Has an effect only once mNotificationNoText is bound, which the bind above has just
        // done.
        closeAllKeyboards();

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        closeAllKeyboards();

        MainActivity activity = (MainActivity) getActivity();

        activity.setActionBarTitle(getString(R.string.page_car_check_search_notification));
        // Shows the drawer indicator rather than an up arrow while this page is visible.
        activity.mNavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(true);

        this.setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissing on pause keeps the wait dialog from outliving the visible page; any exception
        // is swallowed so pausing always completes.
        try {
            if (progressDialog != null) {
                // The field is cleared only when the dialog was showing; a hidden dialog keeps its
                // reference until the next search replaces it.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } catch (Exception e) {
        }
    }

    // OTHER METHODS
    @OnClick(R.id.search_button)
    public void searchButtonDidClicked() {
        closeAllKeyboards();

        // Variable
        String errorMessage = null;
        String notificationNo = null;

        // Both a null and an empty result are checked below, so a blank field is rejected
        // whichever nullToStr returns.
        notificationNo = Utilities.nullToStr(mNotificationNoText.getText().toString());
        // The message is only built here; it is shown after the network check, so an empty field
        // with no network shows only the network warning.
        if (notificationNo == null || "".equals(notificationNo)) {
            errorMessage = Config.TEXT_INPUT_FIELD_WARNING("เลขรับแจ้ง");
        }

        // Removes any banner still on screen so at most one warning is visible.
        Crouton.cancelAllCroutons();

        if (!sharedDataObject.isInternetAvailable()) {
            Crouton.makeText(getActivity(), Config.TEXT_NOT_CONNECTED_TO_NETWORK_WARNING, Style.ALERT).show();
            return;
        }

        // An input error stops the search before any state is changed or any request is sent.
        if (errorMessage != null && !"".equals(errorMessage)) {
            Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_ERROR, errorMessage, Config.TEXT_BUTTON_CLOSE);
            return;
        }

        // -----------------------------------
        // Start Process
        // -----------------------------------
        carCheckArray.clear();

        // The selection is cleared and the number saved before the request, because
        // getCarCheckInServer reads selectedNotificationNo rather than taking a parameter.
        selectedCarCheckMod = null;
        selectedNotificationNo = notificationNo;

        getCarCheckInServer();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        int index = 0;

        // Items are added only for the search button, which is registered for context menus only
        // during the openContextMenu call in onPostExecute.
        if (v == mSearchButton) {
            menu.setHeaderTitle(getString(R.string.text_select_notification_no_title));

            for (index = 0; index < carCheckArray.size(); index++) {
                WsCarCheckModel cMod = carCheckArray.get(index);

                // Items are numbered from one: for index 0, notification number N1 and licence AB,
                // the title is "1. N1 (AB)".
                String title = (index + 1) + ". " + cMod.notificationNo + " " + "(" + cMod.licenseNo + ")";

                // Every item shares the button's id as item id, so the order argument, set to the
                // list index, is what tells the items apart.
                menu.add(UNIQUE_FRAGMENT_NOTIFICATION_NO_GROUP_ID, v.getId(), index, title);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            int groupId = item.getGroupId();
            // The order is read back as a list index: the third item was added with order 2 and
            // selects carCheckArray.get(2).
            int itemId = item.getOrder();

            // Items from other groups are not handled here and fall through to super.
            if (groupId == UNIQUE_FRAGMENT_NOTIFICATION_NO_GROUP_ID) {
                WsCarCheckModel mod = carCheckArray.get(itemId);
                this.gotoCarCheckTakePhotoDetail(mod);
            }

        } catch (Exception e) {
            // An index outside carCheckArray, for example after the list changed, is only printed,
            // and nothing opens.
            e.printStackTrace();
        }

        // The super result is returned even when the item was handled above.
        return super.onContextItemSelected(item);
    }

    /**
     * Clears the private child fragment manager through reflection after detaching.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // The private field of the framework Fragment class is found by name; if the lookup or
            // the set fails the exception is printed, and detaching has already completed through
            // super.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // - Private Methods
    private void closeAllKeyboards() {
        // Remove all keyboards
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Before binding the field is null and there is no window token to use, so nothing is
        // hidden.
        if (mNotificationNoText != null) {
            inputManager.hideSoftInputFromWindow(mNotificationNoText.getWindowToken(), 0);
        }
    }

    /**
     * Precondition: the record must not be null; a null record throws AssertionError.
     */
    private void gotoCarCheckTakePhotoDetail(WsCarCheckModel carCheckMod) {
        if (carCheckMod == null || "".equals(carCheckMod)) {
            // This is the error which came from programing mistake.
            // - Will the show crash error in order to fix.
            throw new AssertionError("Invalid carCheckMod is being detected !!");
        }

        selectedCarCheckMod = carCheckMod;
        // The login id, type and record status, plus both record dates, are overwritten with
        // current values on every call, even for a record chosen before.
        selectedCarCheckMod.loginId = String.valueOf(sharedDataObject.customerId);
        selectedCarCheckMod.loginType = sharedDataObject.userType;
        selectedCarCheckMod.recordStatus = Config.RECORD_STATUS_ACTIVE;
        selectedCarCheckMod.recordCreatedDate = new Date();
        selectedCarCheckMod.recordChangedDate = new Date();
        // createdBy and createdDate are kept when already present and set only when missing.
        if (selectedCarCheckMod.createdBy == null || "".equals(selectedCarCheckMod.createdBy)) {
            selectedCarCheckMod.createdBy = sharedDataObject.loginUsername;
        }

        if (selectedCarCheckMod.createdDate == null) {
            selectedCarCheckMod.createdDate = new Date();
        }

        // - Insert
        SqlManager.getInstance().saveWithTable("t_ws_car_check", selectedCarCheckMod.convertToDataDict());

        WsCarCheckPhotoGroupModel carCheckPhotoGroupMod = new WsCarCheckPhotoGroupModel();

        // The group gets a fresh id, and createdNo is the next number for this notification, so
        // repeated visits to one notification get separate groups.
        carCheckPhotoGroupMod.photoGroupId = CarCheckPhotoGroupDao.getNextCarCheckPhotoGroupId();
        carCheckPhotoGroupMod.notificationNo = selectedCarCheckMod.notificationNo;
        carCheckPhotoGroupMod.createdDate = new Date();
        carCheckPhotoGroupMod.createdNo = CarCheckPhotoGroupDao.getNextCreatedNo(selectedCarCheckMod.notificationNo);
        // A new group starts in the as-new send status, marking data not yet sent.
        carCheckPhotoGroupMod.sendDataStatus = Config.SEND_DATA_STATUS_AS_NEW;

        HashMap<String, Object> hParameter = new HashMap<String, Object>();

        // The map carries the new group id, the record, the group and an add-new flag to the
        // detail screen.
        hParameter.put("photoGroupId", new Integer(carCheckPhotoGroupMod.photoGroupId));

        // prepare data
        hParameter.put("carCheckMod", selectedCarCheckMod);
        hParameter.put("carCheckPhotoGroupMod", carCheckPhotoGroupMod);

        hParameter.put("isAddNew", new Boolean(true));

        // Replaces any map left by an earlier screen and resets the selected photo to the first
        // position.
        sharedDataObject.hParameter = hParameter;
        sharedDataObject.selectedPhotoItemPosition = 0;

        // Removes anything stored under the new group id before the detail screen starts, so the
        // group begins empty.
        CarCheckPhotoGroupDao.deleteCarCheckPhotoGroupByKey(carCheckPhotoGroupMod.photoGroupId);

        MainActivity mainActivity = (MainActivity) getActivity();

        Intent intent = new Intent(mainActivity.getApplicationContext(), CarCheckTakePhotoDetailActivity.class);
        // Started through the fragment rather than the activity, so the result for request code 1
        // is routed back to this fragment.
        this.startActivityForResult(intent, CarCheckSearchNotificationFragment.ACTIVITY_CAR_CHECK_TAKE_PHOTO_ID);
    }

    private void getCarCheckInServer() {
        // An earlier wait dialog is dismissed first so only one is ever on screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Indeterminate wait dialog with an empty title, shown until the reply handler dismisses
        // it.
        progressDialog = ProgressDialog.show(getActivity(), "", Config.TEXT_PLEASE_WAITING, true);

        selectedCarCheckMod = null;
        // Local copy read by the background task, so the request uses the number as it was when
        // the search started.
        String notificationNo = Utilities.nullToStr(selectedNotificationNo);

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {

                // Stays null if the request throws; onPostExecute then reports that the server
                // could not be reached.
                String responseStr = null;

                try {
                    HashMap<String, Object> hParameter = new HashMap<String, Object>();
                    hParameter.put("notification_no", notificationNo);

                    // The agent code is sent only for the AG agent type; other users send an empty
                    // string.
                    if (Config.AGENT_TYPE_AS_AG.equals(sharedDataObject.agentType)) {
                        hParameter.put("agent_code", Utilities.nullToStr(sharedDataObject.agentCode));
                    } else {
                        hParameter.put("agent_code", "");
                    }

                    // set server name
                    String serverName = ConnectionHandler.SERVER_SERVICE_NAME_AS_AGENT;
                    String serviceName = "getAutoCheck";

                    // The session token from sharedDataObject is sent with the request.
                    responseStr = ConnectionHandler.postExportServiceRequest(sharedDataObject.tokenMessage, serverName, serviceName, hParameter);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return responseStr;
            }

            @Override
            protected void onPostExecute(String result) {
                // The page was left (e.g. the screen turned) before the reply came: nothing to show it on.
                if (getActivity() == null) return;

                String errorMessage = null;
                String status = null;

                try {
                    // A null or empty reply counts as a connection failure rather than as an empty
                    // result.
                    if (result != null && !"".equals(result)) {
                        JSONObject jsonObj = new JSONObject(result);
                        JSONObject jsonResult = Utilities.getJSONObjectByAttribute(jsonObj, "result");
                        // The status is read from the top-level object, while the list of cars
                        // comes from its "result" object.
                        status = Utilities.decodeJSONToString(jsonObj, "status");

                        // Only the exact status "SUCCESS" is accepted; any other status shows the
                        // server's error_message.
                        if (status != null && "SUCCESS".equals(status)) {
                            JSONArray jsonCars = Utilities.getJSONArrayByAttribute(jsonResult, "cars_check");
                            if (jsonCars != null) {
                                for (int index = 0; index < jsonCars.length(); index++) {
                                    JSONObject jsonCar = jsonCars.getJSONObject(index);
                                    if (jsonCar != null) {
                                        // Null entries in the array are skipped, so the list may
                                        // be shorter than the array.
                                        carCheckArray.add(new WsCarCheckModel(jsonCar));
                                    }
                                }
                            }

                        } else {
                            // get error
                            errorMessage = Utilities.decodeJSONToString(jsonObj, "error_message");
                        }
                    } else {
                        // error
                        errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // Malformed JSON or a failing model constructor also ends in the
                    // connection-failure message.
                    errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }

                // The wait dialog is closed before any message dialog or next screen appears.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (errorMessage != null && !"".equals(errorMessage)) {
                    // show error
                    Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_ERROR, errorMessage, Config.TEXT_BUTTON_CLOSE);

                } else {
                    boolean isDataAvailable = false;

                    // A successful reply with an empty or missing cars_check list is reported as
                    // no data found.
                    if (carCheckArray != null && carCheckArray.size() > 0) {
                        isDataAvailable = true;
                    }

                    if (!isDataAvailable) {
                        // data not found
                        Utilities.messageDialog(getActivity(), "", Config.TEXT_NO_DATA_FOUND, Config.TEXT_BUTTON_CLOSE);

                    } else {
                        // Run UI Thread
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // One record opens the detail screen directly; two or more open a
                                // selection menu.
                                if (carCheckArray.size() == 1) {
                                    // - display the notificationNo
                                    WsCarCheckModel carCheckMod = carCheckArray.get(0);
                                    CarCheckSearchNotificationFragment.this.gotoCarCheckTakePhotoDetail(carCheckMod);

                                } else if (carCheckArray.size() > 1) {
                                    // - display the notificationNo dropdown list
                                    registerForContextMenu(mSearchButton);

                                    getActivity().openContextMenu(mSearchButton);

                                    unregisterForContextMenu(mSearchButton);
                                }
                            }
                        });
                    }
                }
            } // onPostExecute

        }.execute();
    }

}
