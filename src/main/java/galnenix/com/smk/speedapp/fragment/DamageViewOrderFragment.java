/*
 * Shows the current customer's damage records in a list and opens a selected record's PDF. On
 * creation and on the refresh menu item, a background task posts a getDamage request, saves each
 * returned record with a positive id into the t_damage table, and then rebuilds the list from
 * DamageDao, so the list reflects the local table even when the request fails. Tapping a row
 * stores its id in the shared application object and picks a PDF URL and filename. It downloads
 * the file unless it already sits in Config.APP_FILE_DIRECTORY, then hands it to a PDF viewer
 * through a FileProvider content URI. Both flows share one progress dialog field, and each
 * dismisses any dialog still showing before opening its own.
 */
package galnenix.com.smk.speedapp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.MainActivity;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.dao.DamageDao;
import galnenix.com.smk.speedapp.fragment.adapter.DamageListAdapter;
import galnenix.com.smk.speedapp.model.damage.DamageModel;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.FileDownloader;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DamageViewOrderFragment extends Fragment {

    /**
     * The application object cast to SharedDataObject; it supplies customerId and tokenMessage for
     * the request and receives selectedDamageId when a row is tapped.
     */
    SharedDataObject sharedDataObject;
    DamageListAdapter damageListAdapter;

    @BindView(R.id.listview_dmglist)
    ListView damageListView;

    View contentView;
    ProgressDialog progressDialog;

    /**
     * Completion counters for the PDF fetch: totalDownloader counts started fetches and
     * totalFinished counts finished, failed or already-local ones. The PDF opens only when the two
     * are equal and responseError is still false; each tap resets all three.
     */
    int totalDownloader;
    int totalFinished;
    boolean responseError;
    /**
     * URL and local name of the PDF for the most recent tap, read later by
     * getDamagePDFInServerDidFinished once the fetch completes.
     */
    String documentPDFURL;
    String documentPDFFilename;

    /**
     * Backing list for DamageListAdapter; refreshView clears and refills it in place, and list
     * view positions index straight into it.
     */
    ArrayList<DamageModel> damageArray;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentView = inflater.inflate(R.layout.fragment_damage_view_order, container, false);
        // The returned instance is not kept here; the background saves in getDamageInServer go
        // through the no-argument SqlManager.getInstance().
        SqlManager.getInstance(getActivity());
        sharedDataObject = (SharedDataObject) getActivity().getApplicationContext();
        ButterKnife.bind(this,  contentView);
        ((MainActivity)getActivity()).setActionBarTitle(getString(R.string.page_damage_view_order));

        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);

        damageArray = new ArrayList<>();
        documentPDFURL = null;
        documentPDFFilename = null;

        // Starts the first fetch; the list stays empty until refreshView fills damageArray.
        getDamageInServer();

        damageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps whose position is past the end of damageArray, such as a tap that
                // arrives while the list is being refilled.
                if (damageArray == null) return;
                if (damageArray.size() <= position) return;

                DamageModel _damageModel = damageArray.get(position);
                if (_damageModel != null) {
                    sharedDataObject.selectedDamageId = _damageModel.damageId;

                    //Now we are going to read the file from local or remote to display for user
                    totalDownloader = 0;
                    totalFinished = 0;
                    responseError = false;
                    documentPDFURL = null;
                    documentPDFFilename = null;
                    // A non-empty damagePdfURL is used as given; otherwise the URL is built from
                    // the record's server path and filename. In both cases the local name is
                    // damageFilename, so the name inside the URL does not decide where the file is
                    // stored.
                    if (_damageModel.damagePdfURL != null && !"".equals(_damageModel.damagePdfURL)) {
                        documentPDFURL = _damageModel.damagePdfURL;
                        documentPDFFilename = _damageModel.damageFilename;
                    }
                    else {
                        documentPDFURL = ConnectionHandler.GET_SERVER_FILE_URL(_damageModel.damageFilepath, _damageModel.damageFilename);
                        documentPDFFilename = _damageModel.damageFilename;
                    }
                    // The filename must resolve inside APP_FILE_DIRECTORY; a name such as
                    // "../x.pdf" fails isInsideAppDirectory and the tap does nothing.
                    if (documentPDFURL != null && !"".equals(documentPDFURL) && isInsideAppDirectory(documentPDFFilename)) {
                        // Display the loading circle while the PDF file is being fetched
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        progressDialog = ProgressDialog.show(contentView.getContext(), "", Config.TEXT_PLEASE_WAITING, true);

                        FileDownloader.FileDownloaderListener downloaderListener = new FileDownloader.FileDownloaderListener() {
                            @Override
                            public void fileDownloaderDidFinished(String filepath, String filename) {
                                // On success the finished count catches up with the started count,
                                // so the dialog closes and the PDF opens unless a failure already
                                // set responseError.
                                totalFinished ++;
                                if (totalDownloader == totalFinished) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                    if (!responseError) {
                                        getDamagePDFInServerDidFinished();
                                    }
                                }
                            }
                            @Override
                            public void fileDownloaderDidFailed(String message) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                // A failure still counts as finished, and responseError keeps the
                                // PDF from opening.
                                Utilities.messageAlert(getActivity(), message);
                                totalFinished ++;
                                responseError = true;
                            }
                        };

                        // Counted before the existence check so the download path and the local
                        // path both compare against the same total, which is 1 after the reset in
                        // this tap.
                        totalDownloader ++;

                        // Any exception while checking the path is treated as the file being
                        // absent, so a download is started.
                        boolean isFileExist = false;
                        try{
                            String filepath = Config.APP_FILE_DIRECTORY + documentPDFFilename;
                            File tmpfile = new File(filepath);
                            if (tmpfile.exists()) {
                                isFileExist = true;
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            isFileExist = false;
                        }

                        if (!isFileExist)  {
                            FileDownloader downloader = new FileDownloader(getActivity(), documentPDFURL, documentPDFFilename, null, downloaderListener);
                            downloader.execute();
                        }
                        else {
                            // The file is already local, so it counts as finished at once:
                            // totalDownloader 1 and totalFinished 1 close the dialog and open the
                            // PDF without a download.
                            totalFinished ++;
                            if (totalDownloader == totalFinished) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                if (!responseError) {
                                    getDamagePDFInServerDidFinished();
                                }
                            }

                        }
                    }
                }
            }
        });

        return contentView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes any items already in the menu so only the menu_damagelist entries show.
        menu.clear();
        inflater.inflate(R.menu.menu_damagelist, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh reruns the full fetch, save and reload cycle; rows already in t_damage stay and
        // are listed alongside newly saved ones.
        if (item.getItemId() == R.id.action_refresh) {
            getDamageInServer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the list from DamageDao for the current customer rather than from the server
     * response, so rows saved by earlier fetches show too. It is called from the AsyncTask's
     * background thread, which is why the list is refilled and the adapter attached through
     * runOnUiThread.
     */
    private void refreshView() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        final Activity activity = getActivity();
        if (activity == null) return;
        final DamageModel[] _damageParams = DamageDao.getDamagesByCustomerId(sharedDataObject.customerId);
        // An empty result still goes on: the warning is shown and the list is cleared to nothing.
        if (_damageParams.length == 0) {
            Utilities.messageDialog(activity, Config.TEXT_TITLE_WARNING, Config.TEXT_NO_DATA_FOUND, Config.TEXT_BUTTON_CLOSE);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                damageArray.clear();
                for(int i = 0 ; i < _damageParams.length; i++) {
                    DamageModel model = _damageParams[i];
                    damageArray.add(model);
                }
                // A new adapter is built on every refresh over the same damageArray instance.
                damageListAdapter = new DamageListAdapter(DamageViewOrderFragment.this, damageArray);
                damageListView.setAdapter(damageListAdapter);
                damageListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getDamageInServer() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Dismissed by refreshView at the end of the task, or earlier by the error branch.
        progressDialog = ProgressDialog.show(contentView.getContext(), "", Config.TEXT_PLEASE_WAITING, true);

        AsyncTask<Void, Void, Void> threadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                String errorMessage = null;
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("fk_customer_id", new Integer(sharedDataObject.customerId));
                    params.put("quantity", new Integer( Config.DEFAULT_NO_OF_QUANTITY));

                    // A null or empty reply, a status other than SUCCESS, or any exception while
                    // parsing all lead to the same Config.TEXT_CANT_CONNECT_SERVER message.
                    String postResult = ConnectionHandler.postExportServiceRequest(sharedDataObject.tokenMessage, "getDamage", params);
                    if (postResult != null && !"".equals(postResult)) {
                        JSONObject jsonResult = new JSONObject(postResult);
                        // The result object is read before status is checked, so a reply without a
                        // result object throws and is reported as a connection error whatever its
                        // status says.
                        JSONObject jsonResultBody = jsonResult.getJSONObject("result");
                        String jsonStatus = jsonResult.getString("status");
                        if (jsonStatus != null && "SUCCESS".equals(jsonStatus)) {
                            JSONArray jsonArray = jsonResultBody.getJSONArray("damage");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonItem = jsonArray.getJSONObject(i);

                                DamageModel model = new DamageModel(jsonItem);
                                // Records whose parsed damageId is 0 or negative are skipped
                                // rather than saved.
                                if (model.damageId > 0) {
                                    SqlManager.getInstance().saveWithTable("t_damage", model.convertToDataDict());
                                }
                            }
                        }
                        else {
                            errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                        }
                    }
                    else {
                        errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }

                if (errorMessage != null && !"".equals(errorMessage)) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_ERROR, errorMessage, Config.TEXT_BUTTON_CLOSE);
                }

                // Called on every path, including after an error, so the list still shows whatever
                // t_damage already holds for this customer.
                refreshView();
                return null;
            }
        };
        threadTask.execute();
    }

    private void getDamagePDFInServerDidFinished() {
        //the file is available locally
        //Now let's display the PDF file
        if (documentPDFFilename == null || "".equals(documentPDFFilename)) {
            throw new AssertionError("Invalid documentPDFFilename is being detected !!");
        }
        // Checked again at the point of use; a name that resolves outside APP_FILE_DIRECTORY
        // returns without opening anything.
        if (!isInsideAppDirectory(documentPDFFilename)) {
            return;
        }
        try {
            String filepath = Config.APP_FILE_DIRECTORY + documentPDFFilename;
            File file = new File(filepath);

            // Another app is given a content URI here instead of a file path. getUriForFile throws
            // if the authority has no matching provider or if the file lies outside the paths that
            // provider exposes, and the catch below swallows that.
            Uri fileUri = FileProvider.getUriForFile(
                    getActivity(),
                    "galnenix.com.smk.speedapp.provider",
                    file);

            Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
            openFileIntent.setDataAndType(fileUri, "application/pdf");
            // NO_HISTORY keeps the viewer out of the back stack, and the grant flags let whichever
            // app is chosen read the content URI.
            openFileIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            startActivity(Intent.createChooser(openFileIntent, "Open this PDF file via"));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing. The target's
     * parents are walked up to the root: with a directory of /d/app/ and filename "docs/a.pdf",
     * the parents /d/app/docs and then /d/app match base and return true, while "../a.pdf"
     * resolves to /d/a.pdf, whose parents never equal base. Any IOException returns false.
     */
    private static boolean isInsideAppDirectory(String filename) {
        try {
            File base = new File(Config.APP_FILE_DIRECTORY).getCanonicalFile();
            File target = new File(Config.APP_FILE_DIRECTORY + filename).getCanonicalFile();
            for (File parent = target.getParentFile(); parent != null; parent = parent.getParentFile()) {
                if (parent.equals(base)) {
                    return true;
                }
            }
            return false;
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}
