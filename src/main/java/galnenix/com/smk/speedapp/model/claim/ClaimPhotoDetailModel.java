/*
 * Record for one photo under a claim photo header: its type, note, status, file location,
 * coordinates and creation date. It is read from a result map or JSON and written back by
 * convertToDataDict under the column names the map constructor reads. GalleryActivity builds its
 * pages from photoFilename and photoNote, and isPhotoDirty applies the same non-empty file-name
 * test that GalleryActivity uses.
 */
package galnenix.com.smk.speedapp.model.claim;

import galnenix.com.smk.speedapp.model.BaseModel;
import galnenix.com.smk.util.Utilities;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimPhotoDetailModel extends BaseModel {
	public int claimPhotoDetailId;
	public int claimPhotoHeaderId;
	public String photoType;
	public String photoNote;
	public String photoStatus;
	public String photoFilepath;
	public String photoFilename;
	public String photoImageURL;
	public double photoLatitude;
	public double photoLongitude;
	public Date photoCreatedDate;

	public ClaimPhotoDetailModel() {
		super();
		claimPhotoDetailId = 0;
		claimPhotoHeaderId = 0;
		photoType = null;
		photoNote = null;
		photoStatus = null;
		photoFilepath = null;
		photoFilename = null;
		photoImageURL = null;
		photoLatitude = 0.0d;
		photoLongitude = 0.0d;
		photoCreatedDate = null;
	}

	public ClaimPhotoDetailModel(HashMap<String, Object> r) {
		super(r);
		
		claimPhotoDetailId = getIntValueFromResult(r,"pk_claim_photo_detail_id");
		claimPhotoHeaderId = getIntValueFromResult(r,"fk_claim_photo_header_id");
		photoType = getValueFromResult(r, "photo_type");
		photoNote = getValueFromResult(r, "photo_note");
		photoStatus = getValueFromResult(r, "photo_status");
		photoFilepath = getValueFromResult(r, "photo_file_path");
		photoFilename = getValueFromResult(r, "photo_file_name");
		photoImageURL = getValueFromResult(r, "photo_image_url");
		photoLatitude = getDoubleValueFromResult(r, "photo_latitude");
		photoLongitude = getDoubleValueFromResult(r, "photo_longitude");
		// r must be non-null here: the inherited getters accept a null map, but this containsKey
		// call does not.
		if (r.containsKey("photo_created_date")) {
			photoCreatedDate = Utilities.getDateFromResDateString(getValueFromResult(r, "photo_created_date"));
		}
	}
	
	public ClaimPhotoDetailModel(JSONObject r) {
		super(r);
		// One try block covers every key, so a missing key stops parsing; without photo_latitude,
		// neither coordinate nor the created date is set.
		try {
			claimPhotoDetailId = r.getInt("pk_claim_photo_detail_id");
			claimPhotoHeaderId = r.getInt("fk_claim_photo_header_id");
			photoType = r.getString("photo_type");
			photoNote = r.getString("photo_note");
			photoStatus = r.getString("photo_status");
			// Only the three file fields go through nullToStr in this constructor.
			photoFilepath = Utilities.nullToStr(r.getString("photo_file_path"));
			photoFilename = Utilities.nullToStr(r.getString("photo_file_name"));
			photoImageURL = Utilities.nullToStr(r.getString("photo_image_url"));
			photoLatitude = r.getDouble("photo_latitude");
			photoLongitude = r.getDouble("photo_longitude");
			photoCreatedDate = Utilities.getDateFromResDateString(r.getString("photo_created_date"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public HashMap<String, Object> convertToDataDict() {
		HashMap<String, Object> dic = super.convertToDataDict();
		dic.put("pk_claim_photo_detail_id", new Integer(claimPhotoDetailId) );
		dic.put("fk_claim_photo_header_id", new Integer(claimPhotoHeaderId) );
		dic.put("photo_type", Utilities.nullToStr(photoType));
		dic.put("photo_note", Utilities.nullToStr(photoNote));
		dic.put("photo_status", Utilities.nullToStr(photoStatus));
		dic.put("photo_file_path", Utilities.nullToStr(photoFilepath));
		dic.put("photo_file_name", Utilities.nullToStr(photoFilename));
		dic.put("photo_image_url", Utilities.nullToStr(photoImageURL));
		dic.put("photo_latitude", new Double(photoLatitude) );
		dic.put("photo_longitude", new Double(photoLongitude) );
		// A null created date is left out of the map instead of being stored empty.
		if(photoCreatedDate!=null) dic.put("photo_created_date", Utilities.getDbDateStringFromDate(photoCreatedDate) );
		
		return dic;
	}	
	
	/**
	 * True when a file name is set, whether it came from a map, JSON or direct assignment.
	 */
	public boolean isPhotoDirty() {
		return photoFilename != null && !"".equals(photoFilename);
	}
}
