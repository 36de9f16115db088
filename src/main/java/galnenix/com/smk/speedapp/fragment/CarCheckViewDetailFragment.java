/*
 * Shows one car-check photo group, with its car check record and photos read from the local
 * database, and lets the user resend the whole group to the agent web service. onCreateView reads
 * the selected group id from the shared application object and loads the group, its car check and
 * its photos; refreshView then fills the labels and the photo list. The resend runs as a chain:
 * the car check is posted first, its success starts the photo group post, and that success queues
 * the dirty photos and uploads them one at a time. Each step moves local rows to the keys the
 * server returns. All steps share one progress dialog and the failure flag fields.
 */
package galnenix.com.smk.speedapp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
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
import galnenix.com.smk.speedapp.dao.CarCheckDao;
import galnenix.com.smk.speedapp.dao.CarCheckPhotoGroupDao;
import galnenix.com.smk.speedapp.fragment.adapter.CarCheckPhotoListViewAdapter;
import galnenix.com.smk.speedapp.gallery.GalleryActivity;
import galnenix.com.smk.speedapp.model.staff.WsCarCheckModel;
import galnenix.com.smk.speedapp.model.staff.WsCarCheckPhotoGroupModel;
import galnenix.com.smk.speedapp.model.staff.WsCarCheckPhotoModel;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.SpeedAppUtil;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fragment whose state lives in its fields between the async steps; the models are replaced as the
 * server returns new keys, so later steps read the records saved by earlier ones.
 */
public class CarCheckViewDetailFragment extends Fragment {

    /**
     * Inflated once per fragment instance and handed back on later onCreateView calls.
     */
    private View contentView;
    @BindView(R.id.agent_code_text)
    TextView mAgentCodeLabel;
    @BindView(R.id.customer_name_text)
    TextView mCustomerNameLabel;
    @BindView(R.id.title_description_text)
    TextView mTitleDescriptionLabel;
    @BindView(R.id.license_no_text)
    TextView mLicenseNoLabel;
    @BindView(R.id.created_date_text)
    TextView mCreatedDateLabel;
    @BindView(R.id.car_brand_text)
    TextView mCarBrandLabel;
    @BindView(R.id.chassis_no_text)
    TextView mChassisNoLabel;
    @BindView(R.id.car_check_status_text)
    TextView mCarCheckStatusLabel;
    @BindView(R.id.car_check_remark_text)
    TextView mCarCheckRemarkLabel;

    @BindView(R.id.photo_list_view)
    ListView mClaimPhotoListView;
    @BindView(R.id.retry_send_data_button)
    ImageView mRetrySendDataButton;

    CarCheckPhotoListViewAdapter carCheckPhotoListViewAdapter;

    /**
     * Single progress dialog shared by every upload step; each step dismisses the previous one
     * before showing its own, so only one is referenced at a time.
     */
    ProgressDialog progressDialog;
    /**
     * Application object that carries the selected group id, the login data and the token sent
     * with each request.
     */
    SharedDataObject sharedDataObject;

    /**
     * Copied from the shared object on load and on reload; the group step updates the shared value
     * when the server assigns a new group id.
     */
    private int selectedCarCheckPhotoGroupId;
    /**
     * Car check that owns the group, looked up by the group's notification number plus the
     * customer id and user type; null until a lookup finds one.
     */
    WsCarCheckModel carCheckMod;
    WsCarCheckPhotoGroupModel photoGroupMod;
    /**
     * Photos shown in the list: every row of the group, in the order the DAO returns them.
     */
    ArrayList<WsCarCheckPhotoModel> photoItemArray;
    /**
     * Upload queue holding the group's dirty photos; they are uploaded head first, and the head is
     * removed after each attempt.
     */
    ArrayList<WsCarCheckPhotoModel> photoItemForSavingArray;

    /**
     * Set by the first failed photo upload in a run and reset when the user confirms a resend;
     * while it is set, the run ends with an error dialog instead of cleanup and reload.
     */
    private boolean isUploadDidFailed;
    /**
     * Message of the first failed photo upload, falling back to the generic connection text when
     * the server sent none.
     */
    private String uploadFailedMsg;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.clearGarbageCollection();
        // contentView is kept per fragment instance and reused when its view is recreated. A view
        // can have only one parent, so it is detached from the previous container before being
        // returned again. If inflation fails it stays null.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        } else {
            try {
                contentView = inflater.inflate(R.layout.fragment_car_check_view_detail, container, false);
            } catch (InflateException ignored) {
                ignored.printStackTrace();
            }
        }
        // Binds the label, list and button fields to views inside contentView and wires the
        // OnClick handler below.
        ButterKnife.bind(this, contentView);
        // Called with the activity before the DAO lookups below; its return value is not used.
        SqlManager.getInstance(getActivity());
        sharedDataObject = (SharedDataObject) (getActivity().getApplicationContext());

        // Fresh lists on each view creation, so a reused contentView never shows photos from an
        // earlier load.
        photoItemArray = new ArrayList<>();
        photoItemForSavingArray = new ArrayList<>();

        selectedCarCheckPhotoGroupId = sharedDataObject.selectedCarCheckPhotoGroupId;
        // Failure flags start cleared each time the view is created.
        isUploadDidFailed = false;
        uploadFailedMsg = null;

        // Lookups run in order: the group by id, then the car check keyed by the group's
        // notification number. If the group is missing, carCheckMod keeps its previous value (null
        // on first creation).
        photoGroupMod = CarCheckPhotoGroupDao.getCarCheckPhotoGroupByKey(selectedCarCheckPhotoGroupId);
        if (photoGroupMod != null) {
            carCheckMod = CarCheckDao.getCarCheckByKey(photoGroupMod.notificationNo,
                    String.valueOf(sharedDataObject.customerId), sharedDataObject.userType);
        }

        // The loop below expects the DAO to return an array, possibly empty, never null.
        WsCarCheckPhotoModel[] photoArray = CarCheckPhotoGroupDao.getCarCheckPhotoByPhotoGroupId(selectedCarCheckPhotoGroupId);
        for (int i = 0; i < photoArray.length; i++) {
            WsCarCheckPhotoModel carCheckPhotoMod = photoArray[i];
            photoItemArray.add(carCheckPhotoMod);
        }

        // refreshView needs both models and photoItemArray to be set before it runs.
        refreshView();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        // Reapplied on each resume, so the title and the disabled drawer indicator come back after
        // another screen, such as the gallery, has been on top.
        activity.setActionBarTitle(getString(R.string.page_car_check_view_detail));
        activity.mNavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        setHasOptionsMenu(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Dismissed on pause so the dialog does not outlive the window; the upload steps check
            // for null before they touch the field again.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ignored) {
        }
    }

    @OnClick(R.id.retry_send_data_button)
    public void retrySendDataButtonDidClicked() {
        // Clears any visible alert so repeated clicks do not stack messages.
        Crouton.cancelAllCroutons();
        // Guards run before the dialog: with no network or no car check record, the click ends
        // with an alert and no request is sent.
        if (!sharedDataObject.isInternetAvailable()) {
            Crouton.makeText(getActivity(), Config.TEXT_NOT_CONNECTED_TO_NETWORK_WARNING, Style.ALERT).show();
            return;
        }
        if (carCheckMod == null) {
            Crouton.makeText(getActivity(), Config.TEXT_NO_DATA_FOUND, Style.ALERT).show();
            return;
        }

        // Confirmation text with the photo count and the notification number. The count is the
        // whole list, so 4 loaded photos show 4 even when only some are dirty and will be sent.
        String message = "กรุณายืนยันการส่งรูปถ่าย จำนวน " + photoItemArray.size() + " รูป\n" + "เลขรับแจ้ง : " + carCheckMod.notificationNo;
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(Config.TEXT_TITLE_CONFIRM)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(Config.TEXT_BUTTON_YES, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // photoGroupMod is non-null here because refreshView hides this button
                        // when the group is missing. Both change dates are stamped so the car
                        // check and group payloads carry them. The flags are cleared so a previous
                        // run's failure does not block this run's cleanup.
                        carCheckMod.recordChangedDate = new Date();
                        photoGroupMod.recordChangedDate = new Date();
                        isUploadDidFailed = false;
                        uploadFailedMsg = null;
                        saveCarCheckInServer();

                        dialog.dismiss();
                    }
                }).setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        // Looked up after show(), because the message view exists only once the dialog is built;
        // the size is in scaled pixels.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setTextSize(22);
    }

    private void refreshView() {
        // Also dismisses the dialog shown by the delayed reload that follows a successful upload.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // An empty group still fills the labels; the message only informs the user.
        if (photoItemArray.size() == 0) {
            Utilities.messageDialog(getActivity(), "", Config.TEXT_NO_DATA_FOUND, Config.TEXT_BUTTON_CLOSE);
        }

        // When carCheckMod is null, the labels keep whatever text they already had.
        if (carCheckMod != null) {
            mTitleDescriptionLabel.setText("เลขรับแจ้ง : " + Utilities.nullToStr(carCheckMod.notificationNo));

            mAgentCodeLabel.setText(": " + Utilities.nullToStr(carCheckMod.agentCode));
            mCustomerNameLabel.setText(": " + Utilities.nullToStr(carCheckMod.customerName));
            mLicenseNoLabel.setText(": " + Utilities.nullToStr(carCheckMod.licenseNo));
            mCarBrandLabel.setText(": " + Utilities.nullToStr(carCheckMod.carMark));
            mChassisNoLabel.setText(": " + Utilities.nullToStr(carCheckMod.chassisNo));
            // The created date comes from the photo group, not the car check, and is formatted as
            // dd/MM/yyyy HH:mm.
            mCreatedDateLabel.setText(": " + Utilities.getDateStringFormatFromDate(photoGroupMod.createdDate, "dd/MM/yyyy HH:mm"));
            // The status code is mapped to its display text by SpeedAppUtil.
            mCarCheckStatusLabel.setText(": " + SpeedAppUtil.getCarCheckStatusDescByCode(carCheckMod.checkStatus));

            mCarCheckRemarkLabel.setText(": " + Utilities.nullToStr(carCheckMod.checkRemark));
        }

        // The retry button stays visible for any status other than completed, including null,
        // when the group is loaded.
        if (photoGroupMod == null || Config.SEND_DATA_STATUS_AS_COMPLETED.equals(photoGroupMod.sendDataStatus)) {
            mRetrySendDataButton.setVisibility(View.GONE);
        } else {
            mRetrySendDataButton.setVisibility(View.VISIBLE);
        }

        try {
            // The adapter is rebuilt over the current photoItemArray on every refresh and also
            // receives this fragment.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    carCheckPhotoListViewAdapter = new CarCheckPhotoListViewAdapter(getActivity(),
                            CarCheckViewDetailFragment.this, photoItemArray);

                    mClaimPhotoListView.setAdapter(carCheckPhotoListViewAdapter);
                    // The height adjustment runs only when the list has rows.
                    if (mClaimPhotoListView.getCount() > 0) {
                        Utilities.justifyListViewHeightBasedOnChildren(mClaimPhotoListView);
                    }
                    carCheckPhotoListViewAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Stores the page code, the current group id (the server's id after a successful resend) and
     * the tapped position in the shared object, and saves them before GalleryActivity starts.
     */
    public void openPhotoPreviewAtPosition(int aSelectedPhotoItemPosition) {
        Utilities.clearGarbageCollection();

        sharedDataObject.selectedPageCode = Config.PAGE_CODE_AS_CAR_CHECK_VIEW;
        sharedDataObject.selectedCarCheckPhotoGroupId = photoGroupMod.photoGroupId;
        sharedDataObject.selectedPhotoItemPosition = aSelectedPhotoItemPosition;
        sharedDataObject.saveLocalData();

        MainActivity activity = (MainActivity) getActivity();
        Intent intent = new Intent(activity, GalleryActivity.class);
        startActivity(intent);
    }

    /**
     * Background steps post their follow-up through this; when the fragment has no activity, the
     * runnable is dropped and the chain stops there.
     */
    private void runOnUiThreadIfAttached(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }


    //** WebService Post Method for SaveXXX Functions below **//
    private void saveCarCheckInServer() {
        if (carCheckMod == null) {
            throw new AssertionError("Invalid carCheckMod is being detected !!");
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Indeterminate dialog that this overload makes non-cancelable, so the user cannot start a
        // second run while one is in progress.
        progressDialog = ProgressDialog.show(getActivity(), "", Config.TEXT_PLEASE_WAITING, true);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                boolean isSuccess = false;
                String errorMessage = null;
                try {
                    // The car check's fields are wrapped under the key cars_check in the post map.
                    JSONObject dataObject = new JSONObject(carCheckMod.convertToDataDict());
                    HashMap<String, Object> dataForPostMap = new HashMap<String, Object>();
                    dataForPostMap.put("cars_check", dataObject);

                    String responseString = ConnectionHandler.postImportServiceRequest(
                            sharedDataObject.tokenMessage,
                            ConnectionHandler.SERVER_SERVICE_NAME_AS_AGENT,
                            "saveCarsCheck",
                            dataForPostMap
                    );
                    // A null or empty response counts as a connection failure; any exception,
                    // including unparsable JSON, leads to the same message through the catch
                    // below.
                    if (responseString != null && !"".equals(responseString)) {
                        JSONObject responseObject = new JSONObject(responseString);
                        JSONObject resultObject = Utilities.getJSONObjectByAttribute(responseObject, "result");
                        String status = Utilities.decodeJSONToString(responseObject, "status");

                        // Success needs status SUCCESS and a result object; otherwise the server's
                        // error_message is shown, and that may be null.
                        if (status != null && resultObject != null && "SUCCESS".equals(status)) {
                            JSONObject cmDataObject = Utilities.getJSONObjectByAttribute(resultObject, "cars_check");
                            WsCarCheckModel resultCarCheckMod = new WsCarCheckModel(cmDataObject);

                            // The old keys are captured before carCheckMod is replaced, so the
                            // local rows stored under them can still be found.
                            String savedCarCheckNo = carCheckMod.notificationNo;
                            String savedLoginId = carCheckMod.loginId;

                            // Fields the server leaves empty are filled from the session or from
                            // defaults before saving, so the local row always has a login id,
                            // type, creator and creation date.
                            if (resultCarCheckMod.loginId == null || "".equals(resultCarCheckMod.loginId)) {
                                resultCarCheckMod.loginId = String.valueOf(sharedDataObject.customerId);
                            }
                            if (resultCarCheckMod.loginType == null || "".equals(resultCarCheckMod.loginType)) {
                                resultCarCheckMod.loginType = Config.AGENT_TYPE_AS_EM; //Default Value
                            }
                            if (resultCarCheckMod.createdBy == null || "".equals(resultCarCheckMod.createdBy)) {
                                resultCarCheckMod.createdBy = sharedDataObject.loginUsername; //Default Value
                            }
                            if (resultCarCheckMod.createdDate == null) {
                                resultCarCheckMod.createdDate = new Date(); //Default Value
                            }

                            // Saved under the server's keys. For example, with local N-1/L and a
                            // server result of N-9/L, row N-9 is written, row N-1 is deleted, and
                            // photo groups pointing at N-1 are moved to N-9. When both keys match,
                            // only the save runs.
                            SqlManager.getInstance().saveWithTable("t_ws_car_check", resultCarCheckMod.convertToDataDict());
                            if (!resultCarCheckMod.notificationNo.equals(savedCarCheckNo) ||
                                    !resultCarCheckMod.loginId.equals(savedLoginId)) {
                                HashMap<String, Object> condMap = new HashMap<String, Object>();
                                condMap.put("pk_report_no", savedCarCheckNo);
                                condMap.put("login_id", savedLoginId);
                                SqlManager.getInstance().deleteWithTable("t_ws_car_check", condMap);
                            }

                            if (!resultCarCheckMod.notificationNo.equals(savedCarCheckNo)) {
                                // Quotes are doubled so the report numbers stay plain SQL literals
                                String executeSql = "update t_ws_car_check_photo_group set fk_car_check_report_no = '"
                                        + String.valueOf(resultCarCheckMod.notificationNo).replace("'", "''")
                                        + "' where fk_car_check_report_no = '"
                                        + String.valueOf(savedCarCheckNo).replace("'", "''") + "' ";
                                SqlManager.getInstance().executeWithSql(executeSql);
                            }

                            // Replacing the field lets later steps and the screen use the server's
                            // version.
                            carCheckMod = resultCarCheckMod;
                            isSuccess = true;
                        } else {
                            errorMessage = Utilities.decodeJSONToString(responseObject, "error_message");
                        }
                    } else {
                        errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }
                // Cleared before the follow-up runs; the next step shows its own dialog.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Step two starts only on success; on failure the chain stops and no group or
                // photo is sent.
                if (isSuccess) {
                    runOnUiThreadIfAttached(new Runnable() {
                        public void run() {
                            saveCarCheckPhotoGroupInServer();
                        }
                    });
                } else {
                    final String mErrorMessage = errorMessage;
                    runOnUiThreadIfAttached(new Runnable() {
                        public void run() {
                            Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_ERROR, mErrorMessage, Config.TEXT_BUTTON_CLOSE);
                        }
                    });
                }
                return null;
            }
        }.execute();
    }

    /**
     * Step two. It needs both models, posts the group with its send status set to completed, and
     * on success queues the dirty photos.
     */
    private void saveCarCheckPhotoGroupInServer() {
        if (carCheckMod == null) {
            throw new AssertionError("Invalid carCheckMod is being detected !!");
        }
        if (photoGroupMod == null) {
            throw new AssertionError("Invalid carCheckPhotoGroupMod is being detected !!");
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(getActivity(), "", Config.TEXT_PLEASE_WAITING, true);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                boolean isSuccess = false;
                String errorMessage = null;
                try {
                    HashMap<String, Object> sendMap = photoGroupMod.convertToDataDict();
                    // The status sent is the completed code whatever the group's local status is.
                    sendMap.put("send_data_status", Config.SEND_DATA_STATUS_AS_COMPLETED);

                    JSONObject dataObject = new JSONObject(sendMap);
                    HashMap<String, Object> dataForPostMap = new HashMap<String, Object>();
                    dataForPostMap.put("cars_check_photo_group", dataObject);

                    String responseString = ConnectionHandler.postImportServiceRequest(
                            sharedDataObject.tokenMessage,
                            ConnectionHandler.SERVER_SERVICE_NAME_AS_AGENT,
                            "saveCarsCheckPhotoGroup",
                            dataForPostMap
                    );
                    if (responseString != null && !"".equals(responseString)) {
                        JSONObject responseObject = new JSONObject(responseString);
                        JSONObject resultObject = Utilities.getJSONObjectByAttribute(responseObject, "result");
                        String status = Utilities.decodeJSONToString(responseObject, "status");

                        if (status != null && resultObject != null && "SUCCESS".equals(status)) {
                            JSONObject pgDataObject = Utilities.getJSONObjectByAttribute(resultObject, "cars_check_photo_group");
                            WsCarCheckPhotoGroupModel resultPhotoGroupMod = new WsCarCheckPhotoGroupModel(pgDataObject);

                            // Photos are moved from the old group id to the returned one before
                            // the old group row is deleted. For example, group 12 returned as 31
                            // moves every photo from 12 to 31, then removes group 12. When the ids
                            // match, the update changes nothing and no delete runs.
                            int savedPhotoGroupId = photoGroupMod.photoGroupId;
                            SqlManager.getInstance().saveWithTable("t_ws_car_check_photo_group", resultPhotoGroupMod.convertToDataDict());

                            String executeSql = "update t_ws_car_check_photo set fk_photo_group_id = " + resultPhotoGroupMod.photoGroupId
                                    + " where fk_photo_group_id = " + savedPhotoGroupId + " ";
                            SqlManager.getInstance().executeWithSql(executeSql);
                            if (resultPhotoGroupMod.photoGroupId != savedPhotoGroupId) {
                                CarCheckPhotoGroupDao.deleteCarCheckPhotoGroupByKey(savedPhotoGroupId);
                            }

                            photoGroupMod = resultPhotoGroupMod;
                            // The shared id is updated so the reload after a successful run finds
                            // the group under its new id.
                            sharedDataObject.selectedCarCheckPhotoGroupId = photoGroupMod.photoGroupId;
                            isSuccess = true;
                        } else {
                            errorMessage = Utilities.decodeJSONToString(responseObject, "error_message");
                        }
                    } else {
                        errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (isSuccess) {
                    runOnUiThreadIfAttached(new Runnable() {
                        public void run() {
                            // The queue is rebuilt from the database under the new group id and
                            // keeps only photos whose isPhotoDirty() is true. If none are dirty,
                            // the chain ends here with no success message and no reload.
                            photoItemForSavingArray.clear();
                            WsCarCheckPhotoModel[] photoArray = CarCheckPhotoGroupDao.getCarCheckPhotoByPhotoGroupId(photoGroupMod.photoGroupId);
                            for (int i = 0; i < photoArray.length; i++) {
                                WsCarCheckPhotoModel carCheckPhotoMod = photoArray[i];
                                if (carCheckPhotoMod.isPhotoDirty()) {
                                    photoItemForSavingArray.add(carCheckPhotoMod);
                                }
                            }
                            if (photoItemForSavingArray != null && photoItemForSavingArray.size() > 0) {
                                // The head is not removed here; saveCarCheckPhotoInServer removes
                                // it after its attempt.
                                final WsCarCheckPhotoModel carCheckPhotoMod = photoItemForSavingArray.get(0);
                                //Saving first photoItem on the list.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                        // This dialog covers the whole photo run and stays until
                                        // the queue is empty.
                                        progressDialog = ProgressDialog.show(getActivity(), "", Config.TEXT_PLEASE_WAITING, true);
                                        saveCarCheckPhotoInServer(carCheckPhotoMod);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    final String mErrorMessage = errorMessage;
                    runOnUiThreadIfAttached(new Runnable() {
                        public void run() {
                            Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_ERROR, mErrorMessage, Config.TEXT_BUTTON_CLOSE);
                        }
                    });
                }
                return null;
            }
        }.execute();
    }

    /**
     * Step three, one photo per call. Each call uploads the given photo, drops the queue head,
     * records any failure, then calls itself for the next head on the UI thread, so uploads run
     * one after another.
     */
    private void saveCarCheckPhotoInServer(final WsCarCheckPhotoModel mCarCheckPhotoMod) {
        if (mCarCheckPhotoMod == null) {
            throw new AssertionError("Invalid carCheckPhotoMod is being detected !!");
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                boolean isSuccess = false;
                String errorMessage = null;
                try {
                    // Fields go as form data; the file, read from the app file directory, is
                    // attached under photo_file only when a file name is set.
                    HashMap<String, Object> sendMap = mCarCheckPhotoMod.convertToDataDict();
                    HashMap<String, File> photoFileMap = new HashMap<String, File>();
                    if (mCarCheckPhotoMod.photoFileName != null && !"".equals(mCarCheckPhotoMod.photoFileName)) {
                        String sendPhotoFilePath = Config.APP_FILE_DIRECTORY + mCarCheckPhotoMod.photoFileName;
                        photoFileMap.put("photo_file", new File(sendPhotoFilePath));
                    }

                    String responseString = ConnectionHandler.saveCarCheckPhotoServiceRequest(
                            sharedDataObject.tokenMessage,
                            ConnectionHandler.SERVER_SERVICE_NAME_AS_AGENT,
                            "saveCarsCheckPhoto",
                            sendMap, photoFileMap
                    );
                    if (responseString != null && !"".equals(responseString)) {
                        JSONObject responseObject = new JSONObject(responseString);
                        JSONObject resultObject = Utilities.getJSONObjectByAttribute(responseObject, "result");
                        String status = Utilities.decodeJSONToString(responseObject, "status");

                        if (status != null && resultObject != null && "SUCCESS".equals(status)) {
                            JSONObject ppDataObject = Utilities.getJSONObjectByAttribute(resultObject, "cars_check_photo");
                            WsCarCheckPhotoModel resultPhotoMod = new WsCarCheckPhotoModel(ppDataObject);

                            int savedPhotoId = mCarCheckPhotoMod.photoId;
                            // A non-empty image path from the server is converted with
                            // ConnectionHandler.GET_SERVER_IMAGE_URL before saving; an empty one
                            // is stored as it is.
                            if (resultPhotoMod.photoImageURL != null && !"".equals(resultPhotoMod.photoImageURL)) {
                                resultPhotoMod.photoImageURL = ConnectionHandler.GET_SERVER_IMAGE_URL(resultPhotoMod.photoImageURL);
                            }

                            SqlManager.getInstance().saveWithTable("t_ws_car_check_photo", resultPhotoMod.convertToDataDict());
                            // A new server id means the row under the old id is removed. For
                            // example, photo 7 saved as 42 writes row 42 and deletes row 7.
                            if (resultPhotoMod.photoId != savedPhotoId) {
                                HashMap<String, Object> condMap = new HashMap<String, Object>();
                                condMap.put("pk_photo_id", new Integer(savedPhotoId));
                                SqlManager.getInstance().deleteWithTable("t_ws_car_check_photo", condMap);
                            }
                            isSuccess = true;
                        } else {
                            errorMessage = Utilities.decodeJSONToString(responseObject, "error_message");
                        }
                    } else {
                        errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }
                //Delete mCarCheckPhoto just already saved at first position in photoItemForSavingArray
                if (photoItemForSavingArray != null && photoItemForSavingArray.size() > 0) {
                    // The head is removed on failure too, so a failed photo is not retried in this
                    // run. For example, in a queue of 3 where the second fails, the third is still
                    // sent.
                    photoItemForSavingArray.remove(0);
                }
                // Only the first error message is kept; later failures do not replace it. Every
                // failure is recorded, so it blocks the cleanup below.
                if (!isSuccess) {
                    if (!isUploadDidFailed) {
                        isUploadDidFailed = true;
                        uploadFailedMsg = (errorMessage != null && !"".equals(errorMessage)) ? errorMessage : Config.TEXT_CANT_CONNECT_SERVER;
                    }
                }
                // When the fragment has no activity, this runnable is dropped and the rest of the
                // queue is not sent.
                runOnUiThreadIfAttached(new Runnable() {
                    public void run() {
                        if (photoItemForSavingArray != null && photoItemForSavingArray.size() > 0) {
                            WsCarCheckPhotoModel carCheckPhotoMod = photoItemForSavingArray.get(0);
                            //Saving next photoItem on the list.
                            saveCarCheckPhotoInServer(carCheckPhotoMod);
                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            // Cleanup and reload happen only when every photo upload in the run
                            // succeeded.
                            if (!isUploadDidFailed) {
                                // Deletes the rows of this group whose id is below zero.
                                String executeSql = "delete from t_ws_car_check_photo where pk_photo_id < 0 and fk_photo_group_id = "
                                        + photoGroupMod.photoGroupId;
                                SqlManager.getInstance().executeWithSql(executeSql);

                                Crouton.makeText(getActivity(), Config.TEXT_SAVE_CAR_CHECK_SUCCESSFULLY, Style.CONFIRM).show();
                                // After 2500 ms, the group, car check and photos are reloaded the
                                // same way onCreateView does it, using the id the group step
                                // stored. refreshView then dismisses the dialog shown here and
                                // redraws the screen.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                        progressDialog = ProgressDialog.show(getActivity(), "", Config.TEXT_PLEASE_WAITING, true);
                                        photoItemArray = new ArrayList<>();
                                        photoItemForSavingArray = new ArrayList<>();
                                        selectedCarCheckPhotoGroupId = sharedDataObject.selectedCarCheckPhotoGroupId;
                                        isUploadDidFailed = false;
                                        uploadFailedMsg = null;
                                        photoGroupMod = CarCheckPhotoGroupDao.getCarCheckPhotoGroupByKey(selectedCarCheckPhotoGroupId);
                                        if (photoGroupMod != null) {
                                            carCheckMod = CarCheckDao.getCarCheckByKey(photoGroupMod.notificationNo,
                                                    String.valueOf(sharedDataObject.customerId), sharedDataObject.userType);
                                        }
                                        WsCarCheckPhotoModel[] photoArray = CarCheckPhotoGroupDao.getCarCheckPhotoByPhotoGroupId(selectedCarCheckPhotoGroupId);
                                        for (int i = 0; i < photoArray.length; i++) {
                                            WsCarCheckPhotoModel carCheckPhotoMod = photoArray[i];
                                            photoItemArray.add(carCheckPhotoMod);
                                        }
                                        refreshView();
                                    }
                                }, 2500);
                            } else {
                                // After any failure, only the first error message is shown and the
                                // screen is not reloaded, so the retry button stays as it was.
                                Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_ERROR, uploadFailedMsg, Config.TEXT_BUTTON_CLOSE);
                            }
                        }
                    }
                });
                return null;
            }
        }.execute();
    }

}
