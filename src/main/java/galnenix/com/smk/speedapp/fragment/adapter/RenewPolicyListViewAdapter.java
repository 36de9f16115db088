/*
 * Renders renewal policies in a ListView where chosen positions are section rows and the rest are
 * policy rows. The caller passes a TreeSet of positions, which getItemViewType checks.
 * getViewTypeCount reports two types, so the ListView only hands back recycled views of the same
 * type, and getView can trust the ViewHolder stored in each view's tag. Section rows only get a
 * taller minimum height. Policy rows are filled with the policy number, licence number, customer
 * name and a renewal status text.
 */
package galnenix.com.smk.speedapp.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.model.renew.WsRenewPolicyModel;
import galnenix.com.smk.util.SpeedAppUtil;
import galnenix.com.smk.util.Utilities;

import java.util.ArrayList;
import java.util.TreeSet;


public class RenewPolicyListViewAdapter extends BaseAdapter
{
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SECTION_ITEM = 1;

    private LayoutInflater inflater=null;
    private Activity activity;
    private String pageCode;
    private ArrayList<WsRenewPolicyModel> dataArray;
    /**
     * These are list positions, and a section row still uses one dataArray entry because getCount
     * is dataArray.size(). With {0, 4} and six items, rows 0 and 4 are sections and rows 1 to 3
     * and 5 are policy rows.
     */
    private TreeSet<Integer> sectionSet;

    public RenewPolicyListViewAdapter(Activity a, TreeSet<Integer> sectionSet, ArrayList<WsRenewPolicyModel> dataArray, String pageCode)
    {
    	this.activity=a;
    	this.sectionSet = sectionSet;
        this.dataArray = dataArray;
        this.pageCode = pageCode;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        return (sectionSet.contains(position)) ? TYPE_SECTION_ITEM : TYPE_ITEM;
    }

    @Override
	public int getCount()
    {
        return dataArray.size();
    }

    @Override
	public Object getItem(int position)
    {
    	return dataArray.get(position);
    }

    @Override
	public long getItemId(int position)
    {
        return position;
    }

    static class ViewHolder
	{
        TextView mPolicyNoLabel;
        TextView mLicenseNoLabel;
        TextView mRenewStatusLabel;
        TextView mCustomerNameLabel;
	}

    /**
     * Must match the number of distinct values getItemViewType returns, 0 and 1, or recycling
     * could hand a section layout to a policy row.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        activity.getResources();
        int rowType = getItemViewType(position);
        View v = convertView;

        // A holder is built and tagged only for a newly inflated view, because a recycled view of
        // the same type already carries its holder.
        if (v == null) {
            holder = new ViewHolder();

            switch (rowType) {
                case TYPE_ITEM:
                    if (Config.PAGE_CODE_AS_RENEW_POLICY.equals(this.pageCode)) {
                        v = inflater.inflate(R.layout.listmodel_renew_policy_cell, null);
                    }
                    else {
                        v = inflater.inflate(R.layout.listmodel_renew_policy_cell, null);
                    }

                    holder.mPolicyNoLabel = (TextView) v.findViewById(R.id.policy_no_label);
                    holder.mLicenseNoLabel = (TextView) v.findViewById(R.id.license_no_label);
                    holder.mRenewStatusLabel = (TextView) v.findViewById(R.id.renew_status_label);
                    holder.mCustomerNameLabel = (TextView) v.findViewById(R.id.customer_name_label);
                    break;

                case TYPE_SECTION_ITEM:
                    v = inflater.inflate(R.layout.listmodel_renew_policy_section_cell, null);
                    holder.mPolicyNoLabel = (TextView) v.findViewById(R.id.policy_no_label);
                    holder.mLicenseNoLabel = (TextView) v.findViewById(R.id.license_no_label);
                    holder.mRenewStatusLabel = (TextView) v.findViewById(R.id.renew_status_label);
                    holder.mCustomerNameLabel = (TextView) v.findViewById(R.id.customer_name_label);
                    break;
            }

            // The else branch reads this tag back on later calls that receive this view recycled.
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder)v.getTag();
        }

        WsRenewPolicyModel objs = dataArray.get(position);

        // setMinimumHeight takes pixels, 90 for a section and 50 for a policy row. Section rows
        // take no text from objs here, so whatever they show comes from the section layout itself.
        if (rowType == TYPE_SECTION_ITEM) {
            v.setMinimumHeight(90);

        }
        else {

            if (Config.PAGE_CODE_AS_RENEW_POLICY.equals(this.pageCode)) {
                v.setMinimumHeight(50);
            }
            else {
                v.setMinimumHeight(50);
            }

            holder.mPolicyNoLabel.setText(Utilities.nullToStr(objs.policyNo));
            holder.mLicenseNoLabel.setText(Utilities.nullToStr(objs.licenseNo));
            holder.mCustomerNameLabel.setText(Utilities.nullToStr(objs.fullName));

            // A null, empty or NEW status code shows a fixed Thai waiting label. Any other code is
            // turned into text by SpeedAppUtil.getRenewStatusDescByCode.
            if (Config.RENEW_POLICY_STATUS_AS_NEW.equals(objs.renewStatus) || objs.renewStatus == null || "".equals(objs.renewStatus)) {
                holder.mRenewStatusLabel.setText("รอต่ออายุ");
            }
            else {
                holder.mRenewStatusLabel.setText(SpeedAppUtil.getRenewStatusDescByCode(objs.renewStatus));
            }
        }

        return v;
    }
}
