/*
 * Lists a customer's insurance policies for editing, showing policy number, registration number
 * and status. Each row whose policy number is in the activity's selected-insurance map is marked
 * as selected. The selection lives in the activity, and each bind asks it for the current map, so
 * refreshing the list shows changes made there.
 */
package galnenix.com.smk.speedapp.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import galnenix.com.smk.speedapp.InsuranceEditActivity;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.model.user.CustomerInsuranceModel;
import galnenix.com.smk.util.SpeedAppUtil;
import galnenix.com.smk.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class InsuranceEditAdapter extends BaseAdapter {
	
	/**
	 * insuranceEditActivity, inflater and viewHolder belong to each adapter instance, so none of
	 * them outlives the activity.
	 */
	private InsuranceEditActivity insuranceEditActivity;
	private ArrayList<CustomerInsuranceModel> dataArray;
	private LayoutInflater inflater = null;
	
	private ViewHolder viewHolder;
	
	static class ViewHolder {
		TextView policyNoLabel;
		TextView registrationNoLabel;
		TextView policyStatusLabel;
		ImageView selectionImage; 
	}


	/**
	 * The activity serves both as the source of the inflater and as the owner of the selection
	 * map.
	 */
	public InsuranceEditAdapter(InsuranceEditActivity insuranceEditActivity, ArrayList<CustomerInsuranceModel> data) {
		this.insuranceEditActivity = insuranceEditActivity;
		this.dataArray = data;
        inflater = (LayoutInflater) insuranceEditActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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


	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listmodel_insurance_edit, parent, false);
			viewHolder = new ViewHolder();
		} 

		viewHolder.policyNoLabel   		= (TextView)convertView.findViewById(R.id.policy_no_label);
		viewHolder.registrationNoLabel 	= (TextView)convertView.findViewById(R.id.register_no_label);
		viewHolder.policyStatusLabel 	= (TextView)convertView.findViewById(R.id.policy_status_label);
		viewHolder.selectionImage	 	= (ImageView)convertView.findViewById(R.id.selection_image);

		
		CustomerInsuranceModel customerInsuranceModel = dataArray.get(position);
   
        // The map is fetched for every row, so the mark reflects its contents at bind time.
        HashMap<String, CustomerInsuranceModel> dict = insuranceEditActivity.getSelectedInsuranceDict();
		
		
		viewHolder.policyNoLabel.setText(": " + Utilities.nullToStr(customerInsuranceModel.policyNo));
		viewHolder.registrationNoLabel.setText(": " + Utilities.nullToStr(customerInsuranceModel.registrationNo));
		viewHolder.policyStatusLabel.setText(": " + SpeedAppUtil.getPolicyStatusDescByCode(customerInsuranceModel.policyStatus));
               
               
        // Because the map is keyed by policy number, any number of rows can show as selected. For
        // example, two rows with policy P1 but different registrations are both marked when P1 is
        // a key. A null or empty map marks no row.
        if (dict != null && dict.size() > 0 && dict.containsKey(customerInsuranceModel.policyNo)) {
        	viewHolder.selectionImage.setImageResource(R.drawable.misc_radio_selected);
        } else {
        	viewHolder.selectionImage.setImageResource(R.drawable.misc_radio_unselected);
        }

		return convertView;
	}


}
