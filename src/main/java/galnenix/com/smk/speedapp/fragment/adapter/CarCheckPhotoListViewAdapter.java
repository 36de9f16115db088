/*
 * Backs a ListView of car-check photos, each row showing an image and a note field. The
 * constructor used sets the mode. Built with the photo-taking activity, the adapter runs in edit
 * mode: tapping an image asks that activity to open the camera for that position, and note edits
 * are saved back through it. Built with the view fragment, it runs in view mode: tapping opens a
 * preview and notes are read-only. Decoded bitmaps are cached by file name for the adapter's
 * lifetime, so scrolling back to a row does not decode its file again.
 */
package galnenix.com.smk.speedapp.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.activity.CarCheckTakePhotoDetailActivity;
import galnenix.com.smk.speedapp.fragment.CarCheckViewDetailFragment;
import galnenix.com.smk.speedapp.model.staff.WsCarCheckPhotoModel;
import galnenix.com.smk.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class CarCheckPhotoListViewAdapter extends BaseAdapter {

	private Activity activity;
	private CarCheckTakePhotoDetailActivity carCheckTakePhotoDetailActivity;
	private CarCheckViewDetailFragment carCheckViewDetailFragment;
	private ArrayList<WsCarCheckPhotoModel> photoArray;
	private LayoutInflater inflater = null;
	
	/**
	 * Maps a photo file name to its decoded bitmap. Entries are added in getView, and nothing in
	 * this class removes them.
	 */
	private HashMap<String, Bitmap> photoBitmapCachingDict;
	
	/**
	 * Mode values that getView and its listeners compare against actionMode.
	 */
	public static int CAR_CHECK_PHOTO_LIST_VIEW_AS_VIEW_MODE = 1;
	public static int CAR_CHECK_PHOTO_LIST_VIEW_AS_EDIT_MODE = 2;
	/**
	 * Defaults to edit mode; only the fragment constructor switches it to view mode.
	 */
	private int actionMode = CAR_CHECK_PHOTO_LIST_VIEW_AS_EDIT_MODE;
	
	private ViewHolder viewHolder;
	
	static class ViewHolder {
		public ImageView photoImage;
		public EditText photoDescriptionText;
	}

	
	public CarCheckPhotoListViewAdapter(Activity activity, 
			CarCheckTakePhotoDetailActivity carCheckTakePhotoDetailActivity, 
			ArrayList<WsCarCheckPhotoModel> photoArray) {
		
		this.activity = activity;
		this.carCheckTakePhotoDetailActivity = carCheckTakePhotoDetailActivity;
		this.carCheckViewDetailFragment = null;
		this.photoArray = photoArray;
        this.photoBitmapCachingDict = new HashMap<String, Bitmap>();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * View-mode constructor. It sets no activity callback, so note edits are ignored and taps go
	 * only to the fragment's preview.
	 */
	public CarCheckPhotoListViewAdapter(Activity activity, 
			CarCheckViewDetailFragment carCheckViewDetailFragment, 
			ArrayList<WsCarCheckPhotoModel> photoArray) {
		
		this.actionMode = CAR_CHECK_PHOTO_LIST_VIEW_AS_VIEW_MODE;
		
		this.activity = activity;
		this.carCheckTakePhotoDetailActivity = null;
		this.carCheckViewDetailFragment = carCheckViewDetailFragment;
		this.photoArray = photoArray;
        this.photoBitmapCachingDict = new HashMap<String, Bitmap>();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	@Override
	public int getCount() {
		return photoArray.size();
	}

	@Override
	public Object getItem(int position) {
		return photoArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}	


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
	        convertView = inflater.inflate(R.layout.listmodel_car_check_photo_cell, null);
	        viewHolder = new ViewHolder();
		} 

        
		viewHolder.photoImage 				= (ImageView)convertView.findViewById(R.id.photo_image);
		viewHolder.photoDescriptionText		= (EditText)convertView.findViewById(R.id.photo_description_text);
   
	    WsCarCheckPhotoModel carCheckPhotoModel = photoArray.get(position);

		// The watcher attached for this view's previous position is kept as a tag and removed
		// before setText. Otherwise setText on a recycled row would fire the old watcher and save
		// this photo's note into the previous position.
		Object previousWatcher = viewHolder.photoDescriptionText.getTag(R.id.photo_description_text);
		if (previousWatcher instanceof TextWatcher) {
			viewHolder.photoDescriptionText.removeTextChangedListener((TextWatcher) previousWatcher);
		}
		viewHolder.photoDescriptionText.setText(carCheckPhotoModel.photoNote);
	    
	
	    try {
	    	// A null or empty file name shows the layout's gray placeholder.
	    	viewHolder.photoImage.setImageResource(R.color.gray);
	    	// The gray image is set before this check so that a recycled row never keeps an
	    	// earlier photo, and a failed load leaves the placeholder in place.
	    	if(carCheckPhotoModel.photoFileName != null && !"".equals(carCheckPhotoModel.photoFileName)) {
	    		
	    		Bitmap bitmap = null;

	    		
	    		// The cache key is the bare file name, so rows with the same file name share one
	    		// decoded bitmap.
	    		if (photoBitmapCachingDict.containsKey(carCheckPhotoModel.photoFileName)) {
	    			bitmap = photoBitmapCachingDict.get(carCheckPhotoModel.photoFileName);
	    			viewHolder.photoImage.setImageBitmap(bitmap);
	    		} else {
	    			// The file is read from the app file directory through a file: URI. Any
	    			// failure to decode is caught below and printed, leaving the gray image.
	    			String fullFilePath = Config.APP_FILE_DIRECTORY + carCheckPhotoModel.photoFileName;
	    			bitmap = MediaStore.Images.Media.getBitmap(this.activity.getContentResolver(), Uri.parse("file:" + fullFilePath));
	    			viewHolder.photoImage.setImageBitmap(bitmap);
	    			// store the bitmap to cache for using next time
	    			photoBitmapCachingDict.put(carCheckPhotoModel.photoFileName, bitmap);
	    		}
	    		
	    	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
    	
		
	    // The new watcher captures this call's position, so note edits are saved to the row
	    // currently shown in this view.
	    TextWatcher photoNoteWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            	
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                	if (actionMode == CAR_CHECK_PHOTO_LIST_VIEW_AS_VIEW_MODE) {
        				return;
        			} else if (actionMode == CAR_CHECK_PHOTO_LIST_VIEW_AS_EDIT_MODE) {
        				// In edit mode, every change saves the full current text for this
        				// position. When there is no activity callback, the change is ignored.
        				String propValue = Utilities.nullToStr(s.toString());
        				if (carCheckTakePhotoDetailActivity != null) carCheckTakePhotoDetailActivity.savePhotoNoteAtPosition(position, propValue);
        			}
                    
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
	    viewHolder.photoDescriptionText.addTextChangedListener(photoNoteWatcher);
	    viewHolder.photoDescriptionText.setTag(R.id.photo_description_text, photoNoteWatcher);
	    
	    // A new click listener is set on each bind and captures the current position, replacing
	    // the listener from the view's previous row.
	    viewHolder.photoImage.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {

	            try {
	            	
	            	if (actionMode == CAR_CHECK_PHOTO_LIST_VIEW_AS_VIEW_MODE) {
	            		if (carCheckViewDetailFragment != null) {
	            			carCheckViewDetailFragment.openPhotoPreviewAtPosition(position);
	            		}
	    			} else if (actionMode == CAR_CHECK_PHOTO_LIST_VIEW_AS_EDIT_MODE) {
	    				
	    				if (carCheckTakePhotoDetailActivity != null)  {
	    					carCheckTakePhotoDetailActivity.openCameraAtPosition(position);
	    				}
		            
	    			}
	             } catch (Exception e) {
	            	 e.printStackTrace();
	             }
	            
	        }
	    });
	    
	    // The image stays clickable in both modes; only the note field is disabled, and only in
	    // view mode.
	    if (actionMode == CAR_CHECK_PHOTO_LIST_VIEW_AS_VIEW_MODE) {
			viewHolder.photoImage.setEnabled(true);
			viewHolder.photoDescriptionText.setEnabled(false);
		} else if (actionMode == CAR_CHECK_PHOTO_LIST_VIEW_AS_EDIT_MODE) {
			viewHolder.photoImage.setEnabled(true);
			viewHolder.photoDescriptionText.setEnabled(true);
		}

        return convertView;
	}
	
	
	
}
