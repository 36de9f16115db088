/*
 * Shows a list of damage claims with registration number, claim number and claim date. Rows whose
 * damage was created less than two days ago also show a "new" badge. The fragment supplies the
 * activity whose inflater builds each row, and each row is filled directly from the DamageModel at
 * its position.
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

import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.fragment.DamageViewOrderFragment;
import galnenix.com.smk.speedapp.model.damage.DamageModel;
import galnenix.com.smk.util.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DamageListAdapter extends BaseAdapter {
	
	/**
	 * fragment, inflater and viewHolder belong to each adapter instance, so none of them outlives
	 * the fragment.
	 */
	private DamageViewOrderFragment fragment;
	private Activity activity;
	private ArrayList<DamageModel> dataArray;
	private LayoutInflater inflater = null;
	
	private ViewHolder viewHolder;
	
	static class ViewHolder {
		TextView registrationNo;
		TextView claimNo;
		TextView claimDate;
		ImageView newImageImage; 
	}


	/**
	 * The fragment must already be attached when the adapter is built, because its activity
	 * supplies the inflater service here.
	 */
	public DamageListAdapter(DamageViewOrderFragment fragment, ArrayList<DamageModel> data) {
		this.fragment = fragment;
		this.activity = fragment.getActivity();
		this.dataArray = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public int getCount() {
 		// A null list is treated as empty, so the ListView shows no rows instead of failing.
 		if (dataArray != null) {
			return dataArray.size();
		} else {
			return 0;
		} 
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
			// Inflating with the parent but without attaching gives the row the parent's layout
			// parameters.
			convertView = inflater.inflate(R.layout.listmodel_damage_list, parent, false);
			viewHolder = new ViewHolder();
		} 

		viewHolder.registrationNo   		= (TextView)convertView.findViewById(R.id.registrationno);
		viewHolder.claimNo					= (TextView)convertView.findViewById(R.id.claimno);
		viewHolder.claimDate 				= (TextView)convertView.findViewById(R.id.claimdate);
		viewHolder.newImageImage	 		= (ImageView)convertView.findViewById(R.id.new_item_image);
		
   
		DamageModel damageModel = dataArray.get(position);

		// Each value is prefixed with ": ". The claim date comes from claimCreatedDate, while the
		// badge below uses damageCreatedDate.
		viewHolder.registrationNo.setText(": " + Utilities.nullToStr(damageModel.registrationNo));
		viewHolder.claimNo.setText(": " + Utilities.nullToStr(damageModel.claimNo));
		viewHolder.claimDate.setText(": " + Utilities.getDateStringFormatFromDate(damageModel.claimCreatedDate, "dd/MM/yyyy HH:mm"));
               
        
        // a damage counts as new for two days after it was created
        boolean isNew = false;
        if (damageModel.damageCreatedDate != null) {
        	Calendar cal = Calendar.getInstance();
        	cal.setTime(damageModel.damageCreatedDate);
         	// Worked example: damage created Monday 09:00 gives a cutoff of Wednesday 09:00. At
         	// Wednesday 08:59 the badge shows; at exactly 09:00, after() is false and the badge
         	// hides. A null creation date leaves isNew false.
         	cal.add(Calendar.DATE, 2);
        	Date newDamageImageDate = cal.getTime(); 
        	Date currentDate = Calendar.getInstance().getTime();
        	
        	if (newDamageImageDate.after(currentDate)) {
        		isNew = true;
        	} else {
        		isNew = false;
        	}
        }
        
        if (isNew) {
        	viewHolder.newImageImage.setVisibility(View.VISIBLE);
        } else {
        	// INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not
        	// they are new.
        	viewHolder.newImageImage.setVisibility(View.INVISIBLE);
        }
		return convertView;
	}


}
