/*
 * Renders two kinds of list rows for a ListView. MyClaimAdapter mixes section headers and claim
 * rows in one list: a position is a header when it is in sectionSet, and getItemViewType,
 * getViewTypeCount and getView use that split so each recycled row is rebuilt with the matching
 * layout and ViewHolder. Claim rows show either a ClaimModel or a ClaimSpeedModel, and each kind
 * has its own rule for status text, colour and the photo-edit icon. The nested MyPolicyAdapter
 * shows one insurance policy per row and picks the policy-number title from a type derived from
 * the policy number.
 */
package galnenix.com.smk.speedapp.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.fragment.ClaimViewAccidentFragment;
import galnenix.com.smk.speedapp.fragment.PolicyViewListFragment;
import galnenix.com.smk.speedapp.model.BaseModel;
import galnenix.com.smk.speedapp.model.claim.ClaimModel;
import galnenix.com.smk.speedapp.model.claim.ClaimSpeedModel;
import galnenix.com.smk.speedapp.model.misc.SectionModel;
import galnenix.com.smk.speedapp.model.user.CustomerInsuranceModel;
import galnenix.com.smk.util.SpeedAppUtil;
import galnenix.com.smk.util.Utilities;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * dataArray and sectionSet are kept by reference, so the caller must keep every index in
 * sectionSet pointing at a SectionModel in dataArray; for example, sectionSet {0, 3} makes rows 0
 * and 3 headers and rows 1, 2 and 4 claim rows.
 */
public class MyClaimAdapter extends BaseAdapter {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SECTION_ITEM = 1;

    private Activity activity;
    private ArrayList<BaseModel> dataArray;
    private TreeSet<Integer> sectionSet;
    private LayoutInflater inflater = null;
    /**
     * Holds the holder of the row being bound; getView reassigns it on every call, either to a new
     * holder or to the one read back from the recycled row's tag.
     */
    private ViewHolder viewHolder;
    private ClaimViewAccidentFragment fragment;

    /**
     * The fragment must already be attached to an activity, because that activity is used at once
     * to obtain the LayoutInflater.
     */
    public MyClaimAdapter(ClaimViewAccidentFragment fragment, TreeSet<Integer> sectionSet, ArrayList<BaseModel> data)
    {
        this.fragment = fragment;
        this.activity = this.fragment.getActivity();
        this.sectionSet = sectionSet;
        this.dataArray = data;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Two view types let ListView keep header rows and claim rows in separate recycle pools, so a
     * convertView passed to getView always has the layout of the requested type and its tag can be
     * cast to a ViewHolder with the right fields filled.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position){
        return sectionSet.contains(position) ? TYPE_SECTION_ITEM : TYPE_ITEM;
    }

    public int getCount() {
        return dataArray.size();
    }

    public Object getItem(int position) {
        return dataArray.get(position);
    }

    /**
     * The position doubles as the id, so an id follows the row's place in dataArray rather than a
     * particular model.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView,
                        ViewGroup parent) {
        View vi = convertView;

        int type = getItemViewType(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();

            switch (type) {
                case TYPE_ITEM:
                    // With a null parent, the row root's own layout_ attributes are not applied
                    // during inflation.
                    vi = inflater.inflate(R.layout.listmodel_myclaim, null);
                    viewHolder.mReportNoLabel = (TextView) vi.findViewById(R.id.report_no_label);
                    viewHolder.mLicenseLabel = (TextView) vi.findViewById(R.id.register_no_label);
                    viewHolder.mClaimDateLabel = (TextView) vi.findViewById(R.id.claim_creatd_date_label);
                    viewHolder.mClaimStatusLabel = (TextView) vi.findViewById(R.id.claim_status_label);
                    viewHolder.mPhotoEditImage = (ImageView) vi.findViewById(R.id.photo_edit_image);
                    break;
                case TYPE_SECTION_ITEM:
                    vi = inflater.inflate(R.layout.listmodel_claim_section_cell, null);
                    viewHolder.mTitleNameLabel = (TextView) vi.findViewById(R.id.header_title_text);
                    break;
            }

            vi.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BaseModel model = dataArray.get(position);
        // Header positions must hold a SectionModel, or the cast throws ClassCastException.
        if (type == TYPE_SECTION_ITEM){
            SectionModel obj = (SectionModel)model;
            viewHolder.mTitleNameLabel.setText(obj.sectionName);
        } else if (type == TYPE_ITEM) {
            // A claim row whose model is neither a ClaimModel nor a ClaimSpeedModel is left
            // unchanged and keeps whatever a recycled view last showed.
            if(model instanceof ClaimModel){
                ClaimModel claimModel = (ClaimModel)model;
                String claimStatusLabel = "";
                // When sendDataStatus equals the failed marker, the same status description is
                // shown with a fixed Thai suffix in parentheses; otherwise it is shown alone after
                // ": ".
                if(Config.SEND_DATA_STATUS_AS_FAILED.equals(claimModel.sendDataStatus)){
                    claimStatusLabel = ": " + SpeedAppUtil.getClaimStatusDescByCode(claimModel.claimStatus) + " (เกิดข้อผิดพลาด)";
                }else{
                    claimStatusLabel = ": " + SpeedAppUtil.getClaimStatusDescByCode(claimModel.claimStatus);
                }

                viewHolder.mReportNoLabel.setText(": " + Utilities.nullToStr(claimModel.reportNo));
                viewHolder.mLicenseLabel.setText(": " + Utilities.nullToStr(claimModel.registrationNo));
                viewHolder.mClaimDateLabel.setText(": " + Utilities.getDateStringFormatFromDate(claimModel.claimCreatedDate, "dd/MM/yyyy HH:mm"));
                viewHolder.mClaimStatusLabel.setText(claimStatusLabel);
                // New claims and claims waiting for photos get colour #f25459 and a visible edit
                // icon; any other status gets #5b5b5b and INVISIBLE, which hides the icon but
                // keeps its space so the row does not shift. Both branches set colour and
                // visibility, which a recycled row needs.
                if(Config.CLAIM_STATUS_AS_NEW.equals(claimModel.claimStatus) || Config.CLAIM_STATUS_AS_WAITING_PHOTO.equals(claimModel.claimStatus)){
                    viewHolder.mClaimStatusLabel.setTextColor(Color.parseColor("#f25459"));
                    viewHolder.mPhotoEditImage.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.mClaimStatusLabel.setTextColor(Color.parseColor("#5b5b5b"));
                    viewHolder.mPhotoEditImage.setVisibility(View.INVISIBLE);
                }
            }else if(model instanceof ClaimSpeedModel){
                ClaimSpeedModel speedModel = (ClaimSpeedModel)model;
                String reportNo = Utilities.nullToStr(speedModel.reportNo);
                // An empty report number is shown as ": N/A" instead of a bare ": ".
                if(reportNo == null || "".equals(reportNo)){
                    reportNo = "N/A";
                }
                viewHolder.mReportNoLabel.setText(": " + reportNo);
                viewHolder.mLicenseLabel.setText(": " + Utilities.nullToStr(speedModel.license));
                viewHolder.mClaimDateLabel.setText(": " + Utilities.getDateStringFormatFromDate(speedModel.lossDate, "dd/MM/yyyy HH:mm"));
                viewHolder.mClaimStatusLabel.setText(": " + SpeedAppUtil.getClaimSpeedStatusDescByCode(speedModel.speedAppStatus));
                // Speed claims never show the edit icon, and their colour rule runs the other way
                // from ClaimModel: only the finished status gets #5b5b5b, and every other status
                // gets #f25459.
                viewHolder.mPhotoEditImage.setVisibility(View.INVISIBLE);
                if(Config.CLAIM_SPEED_STATUS_AS_FINISH.equals(speedModel.speedAppStatus)){
                    viewHolder.mClaimStatusLabel.setTextColor(Color.parseColor("#5b5b5b"));
                }else{
                    viewHolder.mClaimStatusLabel.setTextColor(Color.parseColor("#f25459"));
                }
            }
        }

        return vi;
    }

    /**
     * A separate adapter for a list of policies; inside it, ViewHolder refers to its own nested
     * class, which hides the outer ViewHolder by name.
     */
    public static class MyPolicyAdapter extends BaseAdapter{

        static final int REQUEST_IMAGE_CAPTURE = 1;

        private Activity activity;
        private ArrayList<CustomerInsuranceModel> dataArray;
        private LayoutInflater inflater = null;
        private ViewHolder viewHolder;
        private PolicyViewListFragment fragment;


        /**
         * As with the outer adapter, the fragment must be attached when this runs, and the list is
         * kept by reference.
         */
        public MyPolicyAdapter(PolicyViewListFragment fragment, ArrayList<CustomerInsuranceModel> data)
        {
            this.fragment = fragment;
            this.activity = this.fragment.getActivity();
            this.dataArray = data;
            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dataArray.size();
        }

        @Override
        public Object getItem(int position) {
            return dataArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflating with the parent but without attaching gives the row the parent's layout
         * params. The four views are looked up again on every call, so the holder always refers to
         * the views of the row being returned.
         */
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            View vi = convertView;
            if (convertView == null) {
                vi = inflater.inflate(R.layout.listmodel_mypolicy, parent, false);
                viewHolder = new ViewHolder();
            }

            viewHolder.registrationNo = (TextView) vi.findViewById(R.id.license_no_text);
            viewHolder.policyNoTitle = (TextView) vi.findViewById(R.id.policy_no_title);
            viewHolder.policyNo = (TextView) vi.findViewById(R.id.policy_no_text);
            viewHolder.policyStatus = (TextView) vi.findViewById(R.id.policy_status_text);


            CustomerInsuranceModel obj = dataArray.get(position);
            // The type is derived from the policy number text after nullToStr, so the lookup gets
            // a string even when policyNo is null; the type only decides the title below.
            String policyNoType = SpeedAppUtil.getPolicyTypeFromPolicyNo(Utilities.nullToStr(obj.policyNo));

            viewHolder.registrationNo.setText(": " + Utilities.nullToStr(obj.registrationNo));
            viewHolder.policyNo.setText(": " + Utilities.nullToStr(obj.policyNo));
            viewHolder.policyStatus.setText(": " + SpeedAppUtil.getPolicyStatusDescByCode(obj.policyStatus));
            // A type equal to POLICY_TYPE_COM selects the first of the two fixed Thai titles
            // listed beside policyNoTitle; any other type, including an unrecognised one, selects
            // the second.
            if(Config.POLICY_TYPE_COM.equals(policyNoType)){
                viewHolder.policyNoTitle.setText("กรมธรรม์ พรบ. เลขที่");
            }else{
                viewHolder.policyNoTitle.setText("กรมธรรม์สมัครใจเลขที่");
            }

            return vi;
        }

        @SuppressWarnings("FieldCanBeLocal")
        static class ViewHolder {
            TextView registrationNo;
            TextView policyNoTitle; //กรมธรรม์ พรบ. เลขที่, กรมธรรม์สมัครใจเลขที่
            TextView policyNo;
            TextView policyStatus;
        }
    }

    /**
     * Shared by both row types: a header holder fills only mTitleNameLabel, and a claim holder
     * fills the other five fields.
     */
    static class ViewHolder {
        TextView mTitleNameLabel;
        TextView mClaimDateLabel;
        TextView mReportNoLabel;
        TextView mLicenseLabel;
        TextView mClaimStatusLabel;
        ImageView mPhotoEditImage;
    }
}
