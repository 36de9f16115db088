/*
 * Shows up to three e-policy document buttons for one policy and opens the chosen document as a
 * PDF in an external viewer. The host supplies policyNo, policyType and the list of EPolicyModel
 * entries through the setters; each onResume then runs refreshView, which labels and reveals one
 * button per entry, capped at three. A button click takes the entry at the same index. If the
 * entry has Base64 data, it is decoded into a file under Config.APP_FILE_DIRECTORY; otherwise, if
 * it has a URL, the download goes to FileDownloader while a progress dialog shows. Both paths end
 * by opening the file through a FileProvider content URI in an ACTION_VIEW chooser.
 */
package galnenix.com.smk.speedapp.fragment.subview;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.MainActivity;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.model.user.EPolicyModel;
import galnenix.com.smk.util.FileDownloader;
import galnenix.com.smk.util.SpeedAppUtil;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PolicyViewDetailShowDocumentFragment extends Fragment{
    MainActivity mainActivity;
    SharedDataObject sharedDataObject;
    View contentView;
    String policyNo;
    String policyType;
    /**
     * Entries map to buttons by index: entry 0 to button 1, entry 1 to button 2, entry 2 to button
     * 3; null or empty leaves every button hidden.
     */
    ArrayList<EPolicyModel> ePolicyArray;
    /**
     * Set only while a URL download runs, so that onPause and both download callbacks can dismiss
     * it and null it out.
     */
    ProgressDialog progressDialog;

    @BindView(R.id.e_policy_document_1_button) Button mEPolicyDocument1Button;
    @BindView(R.id.e_policy_document_2_button) Button mEPolicyDocument2Button;
    @BindView(R.id.e_policy_document_3_button) Button mEPolicyDocument3Button;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentView = inflater.inflate(R.layout.policy_view_detail_show_document_fragment, container, false);
        // Binding must follow inflation so the three button fields and their click handlers exist
        // before refreshView runs in onResume.
        ButterKnife.bind(this, contentView);

        SqlManager.getInstance(getActivity());
        // The application context is cast to SharedDataObject, so the app's Application class must
        // be that type or this throws ClassCastException.
        sharedDataObject = (SharedDataObject) getActivity().getApplicationContext();
        mainActivity = (MainActivity) getActivity();


        return  contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the buttons from ePolicyArray on every return to the foreground, so a list set
        // before resuming is shown then.
        refreshView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception from dismissing the dialog while the window is going away is swallowed, so
        // pausing does not fail here.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {

        }
    }

    @OnClick(R.id.e_policy_document_1_button)
    public void ePolicyDocument1ButtonDidClicked() {
        if (ePolicyArray == null) {
            return;
        }

        // Index 0 matches the first button, which refreshView shows only when the list has an
        // entry at this index.
        EPolicyModel ePolicyModel = ePolicyArray.get(0);
        if (ePolicyModel != null) {
            // The name joins policy number and document type with an underscore and adds no
            // extension, e.g. "P123" and "A" give "P123_A".
            String fileName = policyNo+"_"+ ePolicyModel.ePolicyType;
            // Base64 content takes priority over a URL; an entry with neither does nothing on
            // click.
            if (ePolicyModel.ePolicyAsBase64 != null && !"".equals(ePolicyModel.ePolicyAsBase64)) { //has data by base64
                downloadEPolicyDocumentByBase64(fileName, ePolicyModel.ePolicyAsBase64);
            } else if (ePolicyModel.ePolicyAsURL != null && !"".equals(ePolicyModel.ePolicyAsURL)) {
                downloadEPolicyDocumentByURL(fileName, ePolicyModel.ePolicyAsURL);
            }
        }
    }

    @OnClick(R.id.e_policy_document_2_button)
    public void ePolicyDocument2ButtonDidClicked() {
        if (ePolicyArray == null) {
            return;
        }

        // Same steps as the first button, applied to the second entry.
        EPolicyModel ePolicyModel = ePolicyArray.get(1);
        if (ePolicyModel != null) {
            String fileName = policyNo+"_"+ ePolicyModel.ePolicyType;
            if (ePolicyModel.ePolicyAsBase64 != null && !"".equals(ePolicyModel.ePolicyAsBase64)) { //has data by base64
                downloadEPolicyDocumentByBase64(fileName, ePolicyModel.ePolicyAsBase64);
            } else if (ePolicyModel.ePolicyAsURL != null && !"".equals(ePolicyModel.ePolicyAsURL)) {
                downloadEPolicyDocumentByURL(fileName, ePolicyModel.ePolicyAsURL);
            }
        }
    }

    @OnClick(R.id.e_policy_document_3_button)
    public void ePolicyDocument3ButtonDidClicked() {
        if (ePolicyArray == null) {
            return;
        }

        // Same steps as the first button, applied to the third entry.
        EPolicyModel ePolicyModel = ePolicyArray.get(2);
        if (ePolicyModel != null) {
            String fileName = policyNo+"_"+ ePolicyModel.ePolicyType;
            if (ePolicyModel.ePolicyAsBase64 != null && !"".equals(ePolicyModel.ePolicyAsBase64)) { //has data by base64
                downloadEPolicyDocumentByBase64(fileName, ePolicyModel.ePolicyAsBase64);
            } else if (ePolicyModel.ePolicyAsURL != null && !"".equals(ePolicyModel.ePolicyAsURL)) {
                downloadEPolicyDocumentByURL(fileName, ePolicyModel.ePolicyAsURL);
            }
        }
    }

    private void refreshView() {
        // All three are hidden first so that buttons left over from a longer earlier list do not
        // stay visible.
        mEPolicyDocument1Button.setVisibility(View.INVISIBLE);
        mEPolicyDocument2Button.setVisibility(View.INVISIBLE);
        mEPolicyDocument3Button.setVisibility(View.INVISIBLE);

        if (ePolicyArray == null || (ePolicyArray != null && ePolicyArray.size() == 0)) {
            return;
        }

        // Entries past the third get no button; with two entries, buttons 1 and 2 show and button
        // 3 stays hidden.
        for (int i = 0; i < ePolicyArray.size(); i++) {
            EPolicyModel ePolicyModel = ePolicyArray.get(i);
            // The label depends on both the policy type and the entry's document type.
            String ePolicyTypeDesc = SpeedAppUtil.getEPolicyDocumentDescByType(policyType, ePolicyModel.ePolicyType);
            if (i == 0) {
                mEPolicyDocument1Button.setVisibility(View.VISIBLE);
                mEPolicyDocument1Button.setText(ePolicyTypeDesc);
            } else if (i == 1) {
                mEPolicyDocument2Button.setVisibility(View.VISIBLE);
                mEPolicyDocument2Button.setText(ePolicyTypeDesc);
            } else if (i == 2) {
                mEPolicyDocument3Button.setVisibility(View.VISIBLE);
                mEPolicyDocument3Button.setText(ePolicyTypeDesc);
            }
        }
    }

    /**
     * Writes the decoded bytes to Config.APP_FILE_DIRECTORY + fileName and then opens that file; a
     * null or empty name or payload returns without doing anything.
     */
    private void downloadEPolicyDocumentByBase64(String fileName, String base64Data) {
        //write data to local pdf file and share to open pdf externally
        if (fileName == null || (fileName != null && "".equals(fileName)) || (base64Data == null || (base64Data != null && "".equals(base64Data)))) {
            return;
        }

        // Set by any failure while writing, so the open step is skipped and the user gets an alert
        // instead.
        boolean isEror = false;

        // Create the file.
        FileOutputStream fos = null;
        try {
            File file = new File(Config.APP_FILE_DIRECTORY + fileName);
            // Passing false overwrites any existing file of that name, so a repeat tap replaces
            // the earlier copy.
            fos = new FileOutputStream(file, false);
            // Malformed Base64 makes decode throw IllegalArgumentException, which the catch turns
            // into the error alert.
            fos.write(Base64.decode(base64Data, Base64.DEFAULT));

            fos.flush();
        } catch(Exception ex) {
            ex.printStackTrace();
            isEror = true;
        } finally {
            // Close is attempted whether or not the write failed; a failure to close is ignored
            // and does not set isEror.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {

            }
        }

        if (isEror) {
            Utilities.messageAlert(getActivity(), "ไม่สามารถเปิดข้อมูลตารางกรมธรรม์ได้");
            return;
        }

        try {
            File file = new File(Config.APP_FILE_DIRECTORY + fileName);
            // The authority must match a FileProvider declared for the app, and the directory must
            // be one of its configured paths; otherwise getUriForFile throws and the catch only
            // logs.
            Uri contentUri = FileProvider.getUriForFile(getActivity(), "galnenix.com.smk.speedapp.provider", file);

            Intent shareIntent = new Intent(Intent.ACTION_VIEW);
            shareIntent.setDataAndType(contentUri, "application/pdf");
            // setFlags replaces every flag, so the URI grants are added after it with addFlags.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Without these grants the chosen viewer could not read the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Intent chooserIntent = Intent.createChooser(shareIntent, "Open this PDF file via");
            startActivity(chooserIntent);
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog, starts FileDownloader for url, and when it finishes opens
     * Config.APP_FILE_DIRECTORY + documentPDFFilename the same way the Base64 path does.
     */
    private void downloadEPolicyDocumentByURL(final String documentPDFFilename, String url) {
        // A dialog left from an earlier tap is closed first, so dialogs don't stack.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(getActivity(), "", Config.TEXT_PLEASE_WAITING, true);

        // Both callbacks dismiss the dialog before doing anything else, so it closes on success
        // and on failure.
        FileDownloader.FileDownloaderListener listener = new FileDownloader.FileDownloaderListener() {
            @Override
            public void fileDownloaderDidFinished(String errorTag, String fullPath) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (documentPDFFilename == null || (documentPDFFilename != null && "".equals(documentPDFFilename))) {
                    return;
                }

                try {

                    // The file is located from documentPDFFilename rather than from fullPath, so
                    // it must sit where the Base64 path would have written it.
                    File file = new File(Config.APP_FILE_DIRECTORY + documentPDFFilename);
                    // If the fragment has detached while downloading, getActivity() is null and
                    // the resulting exception is caught and logged.
                    Uri contentUri = FileProvider.getUriForFile(getActivity(), "galnenix.com.smk.speedapp.provider", file);

                    Intent shareIntent = new Intent(Intent.ACTION_VIEW);
                    shareIntent.setDataAndType(contentUri, "application/pdf");
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(shareIntent, "Open this PDF file via");
                    startActivity(chooserIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
            @Override
            public void fileDownloaderDidFailed(String errorStr) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // The downloader's error text is shown to the user unchanged.
                Utilities.messageAlert(getActivity(), errorStr);
            }
        };

        FileDownloader fileDownloader = new FileDownloader(getActivity(), url, documentPDFFilename, null, listener);
        fileDownloader.execute();
    }

    public String getPolicyNo() {
        return policyNo;
    }

    public void setPolicyNo(String policyNo) {
        this.policyNo = policyNo;
    }

    public String getPolicyType() {
        return policyType;
    }

    public void setPolicyType(String policyType) {
        this.policyType = policyType;
    }

    /**
     * Does not rebuild the buttons itself; the new list shows on the next onResume.
     */
    public void setEPolicyArray(ArrayList<EPolicyModel> ePolicyArray) {
        this.ePolicyArray = ePolicyArray;
    }

    /**
     * Returns the same list instance that was set, as a raw type.
     */
    public ArrayList getEPolicyArray() {
        return this.ePolicyArray;
    }
}
