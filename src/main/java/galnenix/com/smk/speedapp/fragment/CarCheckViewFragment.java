/*
 * Shows the signed-in user's car checks. It fetches them from the server and saves each check,
 * with its nested photo groups and photos, into local SQL tables. It then reads the checks back
 * through CarCheckDao, applying the local filter, and hands them to a list adapter. Tapping a row
 * posts that row's model on the Otto bus; handleSelectedCarCheck receives it while the fragment is
 * resumed, stores its photo group id, fetches that group's photos and downloads image files not
 * yet on disk, and opens CarCheckViewDetailFragment when all are resolved without a failure.
 * progressDialog, the two download counters and fileDownloadFailed are shared by these steps and
 * reset at the start of each request.
 */
package galnenix.com.smk.speedapp.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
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
import galnenix.com.smk.speedapp.dao.CarCheckDao;
import galnenix.com.smk.speedapp.fragment.adapter.CarCheckListViewAdapter;
import galnenix.com.smk.speedapp.model.staff.WsCarCheckFilterModel;
import galnenix.com.smk.speedapp.model.staff.WsCarCheckModel;
import galnenix.com.smk.speedapp.model.staff.WsCarCheckPhotoGroupModel;
import galnenix.com.smk.speedapp.model.staff.WsCarCheckPhotoModel;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.FileDownloader;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarCheckViewFragment extends Fragment {

    /**
     * Static, but cleared when the view is destroyed, so it is never reused by a later instance
     * or activity.
     */
    private static View   contentView;
    /**
     * Application object cast from getApplicationContext(). It supplies customerId, userType and
     * tokenMessage for requests, and keeps the selected photo group id, which saveLocalData
     * persists.
     */
    SharedDataObject      sharedDataObject;
    /**
     * Only one progress dialog is referenced at a time. Each step dismisses and nulls the old one
     * before showing a new one, and refreshView or the request callbacks dismiss it.
     */
    ProgressDialog        progressDialog;

    /**
     * Holds the notification and license numbers typed in the filter popup. It is applied only
     * when reading from the local database in refreshView and is never sent to the server.
     */
    WsCarCheckFilterModel carCheckFilterMod;
    /**
     * Adapter positions handed over as sections. refreshView puts only position 0 here, and that
     * position holds an empty placeholder model.
     */
    TreeSet<Integer>      carCheckSectionSet;
    /**
     * The same list instance is given to the adapter, so clearing it and calling
     * notifyDataSetChanged empties the visible list.
     */
    ArrayList<WsCarCheckModel> carCheckArray;
    CarCheckListViewAdapter    carCheckListViewAdapter;
    @BindView(R.id.car_check_list_view) ListView mCarCheckListView;

    /**
     * For each photo-group request, the number of photos that need an image file, counted while
     * the response is parsed.
     */
    private int  totalDownloader;
    /**
     * Counts photos already on disk plus downloads that succeeded or failed. The detail page can
     * open only when this reaches totalDownloader.
     */
    private int  totalFinished;
    /**
     * Once this is set during a photo-group request, the detail page is not opened for that
     * request.
     */
    boolean      fileDownloadFailed;
    private WsCarCheckModel selectedCarCheckModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // clear garbage collection
        Utilities.clearGarbageCollection();

        // reuse the cached content view if it already exists
        if (contentView != null) {
            // A view can have only one parent, so the cached view is detached from its previous
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) parent.removeView(contentView);
        } else {
            try {
                // attachToRoot is false because the fragment manager adds the returned view to the
                // container itself.
                contentView = inflater.inflate(R.layout.fragment_car_check_view, container, false);
            } catch (InflateException e) {
                e.printStackTrace();
            }
        }

        // Inject the views
        ButterKnife.bind(this, contentView);

        // open database connection
        SqlManager.getInstance(getActivity());

        // define shared data object
        sharedDataObject = (SharedDataObject) getActivity().getApplicationContext();

        // initialize variables
        carCheckFilterMod  = new WsCarCheckFilterModel();
        // State is rebuilt on every view creation, so the filter and counters do not survive a
        // return from the back stack.
        carCheckSectionSet = new TreeSet<>();
        carCheckArray = new ArrayList<>();
        totalDownloader = 0;
        totalFinished = 0;
        selectedCarCheckModel = null;

        // car check list view item selected event
        mCarCheckListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes carCheckArray directly, so position 0 yields the empty
                // placeholder model. Otto delivers the post to handleSelectedCarCheck only while
                // this fragment is registered, between onResume and onPause.
                WsCarCheckModel itemMod = carCheckArray.get(position);
                SharedBusHandler.getInstance().post(itemMod);
            }
        });

        // Runs on every view creation, including a return from the back stack, so the list is
        // downloaded again each time.
        getCarCheckByUsernameInServer();

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // register otto event bus
        SharedBusHandler.getInstance().register(this);

        // Requires the host activity to be MainActivity; its drawer toggle is re-enabled on each
        // resume.
        MainActivity activity = (MainActivity) getActivity();
        activity.setActionBarTitle(getString(R.string.page_car_check_view));
        activity.mNavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected below to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // unregister otto event bus
        SharedBusHandler.getInstance().unregister(this);

        // dismiss progress dialog
        try {
            // Only a dialog that is still showing is dismissed and forgotten. Any exception from
            // dismissing is swallowed so pausing continues.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static cache makes the next onCreateView inflate a fresh layout instead of
        // reusing this one.
        contentView = null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items added by the activity or other fragments before inflating this page's
        // refresh and filter actions.
        menu.clear();
        inflater.inflate(R.menu.menu_claim_view, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action bar item listener
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Refresh downloads the list again from the server, whereas filter only re-reads
                // local rows.
                this.getCarCheckByUsernameInServer();
                return true;

            case R.id.action_filter:
                this.filterButtonDidClicked();
                return true;

            default :
                return super.onOptionsItemSelected(item);
        }
    }



    @Subscribe
    public void handleSelectedCarCheck(WsCarCheckModel mod) {
        // The id is stored and saved before the request starts.
        // getCarCheckPhotoGroupByKeyInServerDidFinished later reads it from sharedDataObject, not
        // from this model.
        sharedDataObject.selectedCarCheckPhotoGroupId = mod.photoGroupId;
        sharedDataObject.saveLocalData();
        this.getCarCheckPhotoGroupByKeyInServer(sharedDataObject.selectedCarCheckPhotoGroupId);
    }





    /**
     * Rebuilds the list from local tables only. It places the placeholder at position 0, appends
     * the rows CarCheckDao returns for the current customer, user type and filter, and installs a
     * new adapter. For example, 3 matching rows give an array of 4 with sections {0}, while 0 rows
     * give an array of 1 and the no-data message.
     */
    private void refreshView() {
        // Clears any progress dialog left by the caller, such as the one shown by the filter
        // popup.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        // get the data from database
        carCheckSectionSet.clear();
        carCheckArray.clear();

        // add default first element
        carCheckArray.add(new WsCarCheckModel());
        // The array was just cleared, so this always adds position 0.
        carCheckSectionSet.add(carCheckArray.size() - 1);

        // add using new data
        for (WsCarCheckModel carCheckMod : CarCheckDao.getCarCheckByUsername(String.valueOf(sharedDataObject.customerId), sharedDataObject.userType, carCheckFilterMod)) {
            carCheckArray.add(carCheckMod);
        }

        // if no data found, display the message
        if (carCheckArray.size() <= 1) {
            // After a failed server request with no local rows, this appears in addition to the
            // error dialog.
            Utilities.messageDialog(getActivity(),  "", Config.TEXT_NO_DATA_FOUND, Config.TEXT_BUTTON_CLOSE);
        }

        // update the listview
        try {
            // runOnUiThread runs the block at once when already on the UI thread, which is where
            // both callers run.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new adapter is built on each refresh over the same list and section set.
                    carCheckListViewAdapter = new CarCheckListViewAdapter(getActivity(), carCheckSectionSet, carCheckArray, CarCheckListViewAdapter.PAGE_CODE_CAR_CHECK_VIEW_FRAGMENT);
                    mCarCheckListView.setAdapter(carCheckListViewAdapter);
                    carCheckListViewAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens a popup prefilled with the current filter values. The filter button stores the edited
     * values and refreshes from the local database; the close button discards the edits.
     */
    private void filterButtonDidClicked() {
        final Dialog filterViewDialog = new Dialog(getActivity());
        filterViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterViewDialog.setContentView(R.layout.popup_car_check_filter);
        filterViewDialog.setCanceledOnTouchOutside(false);

        final ImageView filterButton     = (ImageView) filterViewDialog.findViewById(R.id.filter_button);
        final ImageView closeButton      = (ImageView) filterViewDialog.findViewById(R.id.close_button);
        final EditText  mNotificationNoText  = (EditText)  filterViewDialog.findViewById(R.id.text_notification_no);
        final EditText  mLicenseNoText  = (EditText)  filterViewDialog.findViewById(R.id.text_license_no);

        mNotificationNoText.setText(Utilities.nullToStr(carCheckFilterMod.notificationNo));
        mLicenseNoText.setText(Utilities.nullToStr(carCheckFilterMod.licenseNo));

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter is written into the shared model before refreshView reads it.
                carCheckFilterMod.notificationNo = Utilities.nullToStr(mNotificationNoText.getText().toString());
                carCheckFilterMod.licenseNo = Utilities.nullToStr(mLicenseNoText.getText().toString());

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // refreshView runs synchronously and dismisses this dialog itself, so the dialog
                // is shown only while the local query runs.
                progressDialog = ProgressDialog.show(getActivity(), "", Config.TEXT_PLEASE_WAITING, true);
                refreshView();
                filterViewDialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterViewDialog.dismiss();
            }
        });

        filterViewDialog.show();
    }



    /**
     * Downloads the user's car checks with their photo groups and photos and saves them locally.
     * It calls refreshView after the response is handled, even after an error, so rows saved by
     * earlier downloads still appear.
     */
    private void getCarCheckByUsernameInServer() {
        // dismiss progress dialog
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        // show the progress dialog
        progressDialog = ProgressDialog.show(getActivity(), "", Config.TEXT_PLEASE_WAITING, true);

        // initialize the array list and section
        carCheckSectionSet.clear();
        carCheckArray.clear();
        // Notifies the existing adapter so the list shows as empty while the request runs. On the
        // first call no adapter exists yet.
        if (carCheckListViewAdapter != null) carCheckListViewAdapter.notifyDataSetChanged();
        totalDownloader = 0;
        totalFinished = 0;

        // request data to server in background thread
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Stays null if the request throws, and onPostExecute reports that as a connection
                // failure.
                String result = null;

                try {
                    // server parameters
                    HashMap<String, Object> postDataParams = new HashMap<String, Object>();
                    postDataParams.put("login_id",     String.valueOf(sharedDataObject.customerId));
                    postDataParams.put("login_type",   Utilities.nullToStr(sharedDataObject.userType));
                    postDataParams.put("quantity",     new Integer(Config.DEFAULT_NO_OF_QUANTITY));

                    // request data to server
                    result = ConnectionHandler.postExportServiceRequest(sharedDataObject.tokenMessage, ConnectionHandler.SERVER_SERVICE_NAME_AS_AGENT, "getCarsCheckByUsername", postDataParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }


            @Override
            protected void onPostExecute(String result) {
                String errorMessage = null;

                // decode the result
                try {
                    if (result == null || "".equals(result)) {
                        errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    } else {
                        // data mapping
                        JSONObject jsonResult = new JSONObject(result);
                        // The data sits under result, while status and error_message are read from
                        // the top level beside it.
                        JSONObject jsonDataObject = Utilities.getJSONObjectByAttribute(jsonResult, "result");
                        String status = Utilities.decodeJSONToString(jsonResult, "status");

                        // Any status other than exactly SUCCESS shows the server's error_message.
                        // If that message is null or empty, no error dialog appears and the list
                        // is simply refreshed.
                        if (status != null && "SUCCESS".equals(status)) {
                            JSONArray jsonArray = Utilities.getJSONArrayByAttribute(jsonDataObject, "car_check");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject == null) continue;

                                // process to wsCarCheckModel
                                WsCarCheckModel wsCarCheckModel = new WsCarCheckModel(jsonObject);
                                // Each row is saved as soon as it is parsed. If parsing fails
                                // partway, the rows already saved remain and refreshView shows
                                // them, while the catch reports a connection error.
                                SqlManager.getInstance().saveWithTable("t_ws_car_check", wsCarCheckModel.convertToDataDict());

                                // then process to wsCarCheckPhotoGroupModel
                                JSONArray photoGroupArray = Utilities.getJSONArrayByAttribute(jsonObject, "cars_check_photo_group");
                                for (int i2 = 0; i2 < photoGroupArray.length(); i2++) {
                                    JSONObject photoGroupObject = photoGroupArray.getJSONObject(i2);
                                    if (photoGroupObject == null) continue;

                                    WsCarCheckPhotoGroupModel wsCarCheckPhotoGroupModel = new WsCarCheckPhotoGroupModel(photoGroupObject);
                                    SqlManager.getInstance().saveWithTable("t_ws_car_check_photo_group", wsCarCheckPhotoGroupModel.convertToDataDict());

                                    // process to wsCarCheckPhotoModel
                                    JSONArray photoArray = Utilities.getJSONArrayByAttribute(photoGroupObject, "cars_check_photo");
                                    // A group without a photo array is still saved; only its
                                    // photos are skipped.
                                    if (photoArray == null) continue;

                                    for (int i3 = 0; i3 < photoArray.length(); i3++) {
                                        JSONObject photoObject = photoArray.getJSONObject(i3);
                                        if (photoObject == null) continue;

                                        WsCarCheckPhotoModel wsCarCheckPhotoModel = new WsCarCheckPhotoModel(photoObject);
                                        SqlManager.getInstance().saveWithTable("t_ws_car_check_photo", wsCarCheckPhotoModel.convertToDataDict());
                                    }
                                }
                            }
                        } else { // status is not SUCCESS
                            errorMessage = Utilities.decodeJSONToString(jsonResult, "error_message");
                        }
                    }
                } catch (Exception e) {
                    errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    e.printStackTrace();
                }

                // dismiss progress dialog
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // check the response processing error message
                if (errorMessage != null && !"".equals(errorMessage)) {
                    // After any error dialog, refreshView still runs and rebuilds the list from
                    // local data.
                    Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_ERROR, errorMessage, Config.TEXT_BUTTON_CLOSE);
                }

                // update list view
                refreshView();
            }

        }.execute();
    }

















    /**
     * Fetches one photo group's photos, saves them and downloads any image not already on disk.
     * The detail page opens once every counted photo is resolved without a failure.
     * totalDownloader counts photos with an image URL or a server file; totalFinished counts those
     * completed, failed or already present.
     */
    private void getCarCheckPhotoGroupByKeyInServer(final int selectedPhotoGroupId) {
        // dismiss progress dialog
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        // show the progress dialog
        progressDialog = ProgressDialog.show(getActivity(), "", Config.TEXT_PLEASE_WAITING, true);

        // reset the download counters
        totalDownloader = 0;
        // Reset before the request so counts from an earlier selection cannot satisfy the
        // completion check.
        totalFinished = 0;
        fileDownloadFailed = false;

        // request data to server in background thread
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = null;

                try {
                    // server parameters
                    HashMap<String, Object> postDataParams = new HashMap<String, Object>();
                    postDataParams.put("pk_photo_group_id",  new Integer(selectedPhotoGroupId));

                    // request data to server
                    result = ConnectionHandler.postExportServiceRequest(sharedDataObject.tokenMessage, ConnectionHandler.SERVER_SERVICE_NAME_AS_AGENT, "getCarsCheckPhoto", postDataParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }


            @Override
            protected void onPostExecute(String result) {
                String errorMessage = null;

                // decode the result
                try {
                    if (result == null || "".equals(result)) {
                        errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    } else {
                        // data mapping
                        JSONObject jsonResult = new JSONObject(result);
                        JSONObject jsonDataObject = Utilities.getJSONObjectByAttribute(jsonResult, "result");
                        String status = Utilities.decodeJSONToString(jsonResult, "status");

                        // One listener is shared by every download started from this response, and
                        // it updates the fragment's counters and flag.
                        if (status != null && "SUCCESS".equals(status)) {
                            // declare file downloader listener
                            FileDownloader.FileDownloaderListener fileDownloaderListener = new FileDownloader.FileDownloaderListener() {
                                @Override
                                public void fileDownloaderDidFinished(String filePath, String fileName) {
                                    // Called once per successful download. The call that brings
                                    // the count level with totalDownloader closes the dialog and
                                    // opens the detail page, unless a failure was recorded.
                                    totalFinished++;

                                    if (totalDownloader == totalFinished) {
                                        // dismiss progress dialog
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }

                                        // open the car check detail page
                                        if (!fileDownloadFailed) {
                                            getCarCheckPhotoGroupByKeyInServerDidFinished();
                                        }
                                    }
                                }

                                @Override
                                public void fileDownloaderDidFailed(String errorMessage) {
                                    // dismiss progress dialog
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }

                                    // display error message to screen
                                    Utilities.messageAlert(getActivity(), errorMessage);

                                    // A failure counts as finished but does not compare the
                                    // counters itself. It sets fileDownloadFailed so that later
                                    // successes reaching the total do not open the page. Example:
                                    // with 2 downloads, if the first fails and the second
                                    // succeeds, the count reaches 2 of 2 but the page stays
                                    // closed.
                                    totalFinished++;
                                    fileDownloadFailed = true;
                                }
                            };

                            // process the model
                            JSONObject photoGroupObject = Utilities.getJSONObjectByAttribute(jsonDataObject, "car_check_photo_group");
                            JSONArray jsonArray;
                            if (photoGroupObject != null) {
                                jsonArray = Utilities.getJSONArrayByAttribute(photoGroupObject, "car_check_photo");
                            } else {
                                jsonArray = new JSONArray();
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject == null) continue;

                                WsCarCheckPhotoModel wsCarCheckPhotoModel = new WsCarCheckPhotoModel(jsonObject);
                                SqlManager.getInstance().saveWithTable("t_ws_car_check_photo", wsCarCheckPhotoModel.convertToDataDict());

                                // download file from server if it is required
                                if ((wsCarCheckPhotoModel.photoImageURL != null && !"".equals(wsCarCheckPhotoModel.photoImageURL))
                                        || (wsCarCheckPhotoModel.photoFilePath != null && !"".equals(wsCarCheckPhotoModel.photoFilePath)
                                            && wsCarCheckPhotoModel.photoFileName != null && !"".equals(wsCarCheckPhotoModel.photoFileName))) {
                                    totalDownloader++;

                                    // resolve the photo download url
                                    String signatureURL = null;
                                    // The image URL takes precedence; otherwise the URL is built
                                    // from the server path and file name.
                                    if (wsCarCheckPhotoModel.photoImageURL != null && !"".equals(wsCarCheckPhotoModel.photoImageURL)) {
                                        signatureURL = wsCarCheckPhotoModel.photoImageURL;
                                    } else {
                                        signatureURL = ConnectionHandler.GET_SERVER_FILE_URL(wsCarCheckPhotoModel.photoFilePath, wsCarCheckPhotoModel.photoFileName);
                                    }

                                    boolean isExists = false;
                                    try {
                                        // The on-disk check uses only photoFileName under the app
                                        // directory, even when the image comes from photoImageURL.
                                        // FileDownloader is given the same name.
                                        String thumbnailFile = Config.APP_FILE_DIRECTORY + wsCarCheckPhotoModel.photoFileName;
                                        isExists = new File(thumbnailFile).exists();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (!isExists) {
                                        new FileDownloader(getActivity(), signatureURL, wsCarCheckPhotoModel.photoFileName, null, fileDownloaderListener).execute();
                                    } else {
                                        // An existing file counts as finished at once, with no
                                        // download. For example, 3 photos with files where 1
                                        // already exists leave totalDownloader at 3 and
                                        // totalFinished at 1, so two more listener calls are
                                        // needed.
                                        totalFinished++;
                                    }
                                }
                            }
                        } else { // status is not SUCCESS
                            errorMessage = Utilities.decodeJSONToString(jsonResult, "error_message");
                            // Marks a failure so the completion check below does not open the
                            // detail page.
                            fileDownloadFailed = true;
                        }
                    }
                } catch (Exception e) {
                    errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    e.printStackTrace();
                }

                // had error to get the data from server
                if (errorMessage != null && !"".equals(errorMessage)) {
                    // Any error message, including one from a parse failure caught above, blocks
                    // the detail page even when the counters match.
                    fileDownloadFailed = true;
                    // dismiss progress dialog
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_ERROR, errorMessage, Config.TEXT_BUTTON_CLOSE);
                }

                // for the case of no download file
                if (totalDownloader == totalFinished) {
                    // dismiss progress dialog
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // open the car check detail page
                    if (!fileDownloadFailed) {
                        // Also reached when no photo had a file to download or every file was
                        // already on disk, for example 0 of 0, or 2 of 2 when both files exist.
                        getCarCheckPhotoGroupByKeyInServerDidFinished();
                    }
                }
            }

        }.execute();
    }


    private void getCarCheckPhotoGroupByKeyInServerDidFinished() {
        // An id of 0 is treated as no selection, and nothing is opened.
        if (sharedDataObject.selectedCarCheckPhotoGroupId == 0) return;

        try {
            // commit throws if the activity state was already saved. The catch only logs it, so in
            // that case no page opens.
            CarCheckViewDetailFragment fragment = new CarCheckViewDetailFragment();
            // Added to the back stack so back returns here; this fragment's view is then inflated
            // again.
            getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack("BACK_STACK").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
