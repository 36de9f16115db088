/*
 * Feeds a ListView of car-check records in which some positions are section headers rather than
 * records. The caller passes the header positions in sectionSet and the full row list in
 * dataArray, and both use the same position numbers. getItemViewType picks the row layout, and
 * getView fills it from dataArray at that position. pageCode chooses between the editing list and
 * the read-only view list; the view list uses a taller cell and also shows the photo count and
 * check status.
 */
package galnenix.com.smk.speedapp.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.model.staff.WsCarCheckModel;
import galnenix.com.smk.util.SpeedAppUtil;
import galnenix.com.smk.util.Utilities;

import java.util.ArrayList;
import java.util.TreeSet;

public class CarCheckListViewAdapter extends BaseAdapter {

	private Activity activity;
	
	/**
	 * Positions that render as section headers. Each one must also be a valid index into
	 * dataArray, because getCount counts only dataArray and getView reads it at header positions
	 * too.
	 */
	private TreeSet<Integer> sectionSet;
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SECTION_ITEM = 1;
	private ArrayList<WsCarCheckModel> dataArray;
	private LayoutInflater inflater = null;
	
	/**
	 * These are the two page codes the adapter understands. pageCode is compared with them by
	 * equals, so the caller must pass one of these exact strings.
	 */
	public static String PAGE_CODE_CAR_CHECK_FRAGMENT = "CAR_CHECK";
	public static String PAGE_CODE_CAR_CHECK_VIEW_FRAGMENT = "CAR_CHECK_VIEW";
	private String pageCode;

	static class ViewHolder {
		TextView mTitleLabel;
		TextView mNotificationNoLabel;
		TextView mLicenseNoLabel;
		TextView mCarBrandLabel;
		TextView mNoOfPhotoLabel;
		TextView mCarCheckStatusLabel;
	}

	public CarCheckListViewAdapter(Activity activity, TreeSet<Integer> sectionSet, ArrayList<WsCarCheckModel> data, String pageCode)
	{
		this.activity = activity;
		this.sectionSet = sectionSet;
		this.dataArray = data;
		this.pageCode = pageCode;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	
    @Override
    public int getItemViewType(int position) {
    	// Membership in sectionSet decides the type. For example, with sectionSet {0, 4},
    	// positions 0 and 4 get the header layout and every other position gets the record layout.
    	return sectionSet.contains(position) ? TYPE_SECTION_ITEM : TYPE_ITEM;
    }
    
    @Override
    public int getViewTypeCount() {
        // Two types let ListView keep a separate recycling pool for each. A convertView handed
        // back therefore always comes from a row of the same type, and its ViewHolder holds the
        // matching labels.
        return 2;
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
	
		Resources res = activity.getResources();

		int rowType = getItemViewType(position);
		
		ViewHolder viewHolder;
		// A fresh row inflates the layout for its type once and caches the label lookups in a
		// ViewHolder tag; a recycled row reuses that tag instead of searching the view tree again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (rowType) {
			
			
	            case TYPE_ITEM:
	        
	            	// Record cells use a different layout for each page code, but both layouts are
	            	// searched for the same five label ids.
	            	if (PAGE_CODE_CAR_CHECK_FRAGMENT.equals(pageCode)) {
	            		convertView = inflater.inflate(R.layout.listmodel_car_check_cell, null); 
	            	} else if (PAGE_CODE_CAR_CHECK_VIEW_FRAGMENT.equals(pageCode)) {
	            		convertView = inflater.inflate(R.layout.listmodel_car_check_view_cell, null);
	            	} 
	    			
	            	viewHolder.mNotificationNoLabel  	= (TextView) convertView.findViewById(R.id.notification_no_label);
	            	viewHolder.mLicenseNoLabel 			= (TextView) convertView.findViewById(R.id.license_no_label);
	            	viewHolder.mCarBrandLabel   		= (TextView) convertView.findViewById(R.id.car_brand_label);
	            	viewHolder.mNoOfPhotoLabel   		= (TextView) convertView.findViewById(R.id.no_of_photo_label);
	            	viewHolder.mCarCheckStatusLabel		= (TextView) convertView.findViewById(R.id.car_check_status_label);
	            	                          
	                break;
			
			
	            case TYPE_SECTION_ITEM:
	
					convertView = inflater.inflate(R.layout.listmodel_car_check_section_cell, null); 
					
					viewHolder.mTitleLabel    			= (TextView) convertView.findViewById(R.id.title_label);
					
	            	viewHolder.mNotificationNoLabel  	= (TextView) convertView.findViewById(R.id.notification_no_label);
	            	viewHolder.mLicenseNoLabel 			= (TextView) convertView.findViewById(R.id.license_no_label);
	            	viewHolder.mCarBrandLabel   		= (TextView) convertView.findViewById(R.id.car_brand_label);
					
	               break;
			} 
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
                
        WsCarCheckModel carCheckModel = dataArray.get(position);
                
        
        // Header rows get only the fixed title string and a 90-pixel minimum height. The record
        // fields of their dataArray entry are not shown.
        if (rowType == TYPE_SECTION_ITEM) {
        	
        	convertView.setMinimumHeight( 90 );
			viewHolder.mTitleLabel.setText(res.getString(R.string.text_car_check_title));
	
        
        } else {
        	
		    if (PAGE_CODE_CAR_CHECK_FRAGMENT.equals(pageCode)) {
		    	// Minimum heights are in raw pixels: 50 for the editing list and 90 for the view
		    	// list, which has the extra photo and status lines.
		    	convertView.setMinimumHeight( 50 );
		    } else if (PAGE_CODE_CAR_CHECK_VIEW_FRAGMENT.equals(pageCode)) {
		    	convertView.setMinimumHeight( 90 );
		    }
        	
        	// The number prefix is the raw list position, so header rows use up numbers too. For
        	// example, a record at position 3 shows "3. " before its notification number.
        	viewHolder.mNotificationNoLabel.setText( position+ ". "+ Utilities.nullToStr(carCheckModel.notificationNo));
        	viewHolder.mLicenseNoLabel.setText(Utilities.nullToStr(carCheckModel.licenseNo));

        	
        	String carMark = Utilities.nullToStr(carCheckModel.carMark);
    		// Car marks longer than 15 characters are cut to their first 15, with no ellipsis. For
    		// example, a 20-character mark shows only characters 0 to 14.
    		if (carMark.length() <= 15) {
    			viewHolder.mCarBrandLabel.setText(carMark);
    		} else {
    			viewHolder.mCarBrandLabel.setText(Utilities.nullToStr(carMark.substring(0, 15)));
    		}

    		
    		// Photo count and status are written only for the view list; in the editing list those
    		// labels are left as inflated.
    		if (PAGE_CODE_CAR_CHECK_VIEW_FRAGMENT.equals(pageCode)) {
	    		if (carCheckModel.noOfPhotos > 0) {
	    			// A positive count is formatted and wrapped in Thai label text. A count of
	    			// zero or below shows a fixed Thai message instead.
	    			viewHolder.mNoOfPhotoLabel.setText("จำนวนรูปถ่าย : " +  Utilities.getIntegerFormat(carCheckModel.noOfPhotos) + " รูป");
	    		} else {
	    			viewHolder.mNoOfPhotoLabel.setText("ยังไม่ได้ถ่ายรูป");
	    		}
	    		
	    		
	    		viewHolder.mCarCheckStatusLabel.setText(SpeedAppUtil.getCarCheckStatusDescByCode(carCheckModel.checkStatus));
    		}
                  
          	               
        }
		
        return convertView;
	}
	
	

	
}
