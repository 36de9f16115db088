/*
 * Lists policy and license pairs for adding insurance, marking one row as the current choice with
 * a radio-button image. The adapter does not hold the choice itself. Each bind reads the policy
 * number and license number stored on the application's SharedDataObject, so after the fragment
 * changes those values it must refresh the list to move the mark.
 */
package galnenix.com.smk.speedapp.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.fragment.InsuranceAddNewFragment;
import galnenix.com.smk.speedapp.model.misc.TempPolicyLicenseModel;
import galnenix.com.smk.util.SpeedAppUtil;
import galnenix.com.smk.util.Utilities;

import java.util.ArrayList;

public class InsuranceAddNewAdapter extends BaseAdapter {
	
	/**
	 * fragment, inflater and viewHolder belong to each adapter instance, so none of them outlives
	 * the fragment.
	 */
	private InsuranceAddNewFragment fragment;
	private Activity activity;
	private ArrayList<TempPolicyLicenseModel> dataArray;
	private LayoutInflater inflater = null;
	
	private ViewHolder viewHolder;
	
	static class ViewHolder {
		TextView policyNoLabel;
		TextView registrationNoLabel;
		TextView policyStatusLabel;
		ImageView selectionImage; 
	}


	/**
	 * The fragment must be attached when the adapter is built, because its activity supplies the
	 * inflater.
	 */
	public InsuranceAddNewAdapter(InsuranceAddNewFragment fragment, ArrayList<TempPolicyLicenseModel> data) {
		this.fragment = fragment;
		this.activity = fragment.getActivity();
		this.dataArray = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			convertView = inflater.inflate(R.layout.listmodel_insurance_add_new, parent, false);
			viewHolder = new ViewHolder();
		} 

		viewHolder.policyNoLabel   		= (TextView)convertView.findViewById(R.id.policy_no_label);
		viewHolder.registrationNoLabel 	= (TextView)convertView.findViewById(R.id.register_no_label);
		viewHolder.policyStatusLabel 	= (TextView)convertView.findViewById(R.id.policy_status_label);
		viewHolder.selectionImage	 	= (ImageView)convertView.findViewById(R.id.selection_image);

		
        // The application context must be a SharedDataObject, or this cast throws. It is read on
        // every bind, so the latest selection is used; this also means the fragment must still be
        // attached whenever rows are drawn.
        SharedDataObject sharedDataObject = (SharedDataObject)fragment.getActivity().getApplicationContext();
   
		TempPolicyLicenseModel tempPolicyLicenseModel = dataArray.get(position);

		viewHolder.policyNoLabel.setText(": " + Utilities.nullToStr(tempPolicyLicenseModel.policyNo));
		viewHolder.registrationNoLabel.setText(": " + Utilities.nullToStr(tempPolicyLicenseModel.licenseNo));
		// Policy status codes are shown as their descriptions from SpeedAppUtil, prefixed with ":
		// " like the other fields.
		viewHolder.policyStatusLabel.setText(": " + SpeedAppUtil.getPolicyStatusDescByCode(tempPolicyLicenseModel.policyStatus));
               
               
        // A row shows as selected only when parameter3 equals its policyNo and parameter5 equals
        // its licenseNo. If either parameter is null, no row is selected. The same policy with a
        // different license stays unselected.
        if (sharedDataObject.parameter3 != null && sharedDataObject.parameter3.equals(tempPolicyLicenseModel.policyNo)
        		&& sharedDataObject.parameter5 != null && sharedDataObject.parameter5.equals(tempPolicyLicenseModel.licenseNo)) {
        	viewHolder.selectionImage.setImageResource(R.drawable.misc_radio_selected);
        } else {
        	viewHolder.selectionImage.setImageResource(R.drawable.misc_radio_unselected);
        }

		return convertView;
	}


}
