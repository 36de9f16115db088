/*
 * Reads and deletes insurance claims, their photo headers and photo details, and speed claims
 * through the shared SqlManager, turning each row map into a model. Keyed lookups use
 * table-and-map selects. List queries build SQL text and pull columns from t_customer_insurance
 * and other tables through correlated subqueries. New local records get negative ids from the
 * getNext methods. Deletion cascades from claim to headers to details, and each detail delete also
 * removes its photo file from Config.APP_FILE_DIRECTORY.
 */
package galnenix.com.smk.speedapp.dao;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.speedapp.model.claim.ClaimFilterModel;
import galnenix.com.smk.speedapp.model.claim.ClaimModel;
import galnenix.com.smk.speedapp.model.claim.ClaimPhotoDetailModel;
import galnenix.com.smk.speedapp.model.claim.ClaimPhotoHeaderModel;
import galnenix.com.smk.speedapp.model.claim.ClaimSpeedModel;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class ClaimDao {

	/**
	 * There is no null check here. The model is built from whatever the lookup returned, even when
	 * no claim matched. The other single-row lookups in this class work the same way, except the
	 * photo header lookup, which returns null then.
	 */
	public static ClaimModel getClaimByKey(int claimId) {
		ClaimModel obj = null;
		HashMap<String, Object> result = null;
	
		HashMap<String, Object> whereClause = new HashMap<String, Object>();
		// The lookup is by primary key through a column map rather than SQL text.
		whereClause.put("pk_claim_id", Integer.valueOf(claimId));
		result = SqlManager.getInstance().selectFirstWithTable("t_claim", whereClause);
		
		obj = new ClaimModel(result);
		
		return obj;
	}
	
	public static ClaimPhotoHeaderModel getClaimPhotoHeaderByKey(int claimPhotoHeaderId) {
		ClaimPhotoHeaderModel obj = null;
		HashMap<String, Object> result = null;
		
		HashMap<String, Object> whereClause = new HashMap<String, Object>();
		whereClause.put("pk_claim_photo_header_id", Integer.valueOf(claimPhotoHeaderId));
		result = SqlManager.getInstance().selectFirstWithTable("t_claim_photo_header", whereClause);
		
		obj = (result != null) ? new ClaimPhotoHeaderModel(result) : null;
		
		return obj;
	}
	
	public static ClaimPhotoDetailModel getClaimPhotoDetail(int photoHeaderId, int photoDetailId) {
		ClaimPhotoDetailModel obj = null;
		HashMap<String, Object> result = null;
		
		HashMap<String, Object> whereClause = new HashMap<String, Object>();
		whereClause.put("pk_claim_photo_detail_id", Integer.valueOf(photoDetailId));
		// A row is found only when both the detail id and its header id match.
		whereClause.put("fk_claim_photo_header_id", Integer.valueOf(photoHeaderId));
		result = SqlManager.getInstance().selectFirstWithTable("t_claim_photo_detail", whereClause);
		
		obj = new ClaimPhotoDetailModel(result);
		
		return obj;
	}
	
	public static ClaimSpeedModel getClaimSpeedByKey(int speedId) {
		ClaimSpeedModel obj = null;
		HashMap<String, Object> result = null;
	
		HashMap<String, Object> whereClause = new HashMap<String, Object>();
		// The key column here is speed_id, the same one deleteClaimSpeedByKey uses in its where
		// map.
		whereClause.put("speed_id", Integer.valueOf(speedId));
		result = SqlManager.getInstance().selectFirstWithTable("t_claim_speed", whereClause);
		
		obj = new ClaimSpeedModel(result);
		
		return obj;
	}
	
	public static ClaimModel[] getClaimsByCustomerId(int customerId) {
		ClaimModel[] objs = null;
		
		// Only active records are listed; the filtered overload below adds no record_status
		// condition.
		String whereClause = " where tb.fk_customer_id = " + customerId + " and tb.record_status = '" + Config.RECORD_STATUS_ACTIVE + "' ";
		
		// Registration and policy numbers come from the claim's insurance row through two
		// correlated subqueries, so a claim without a matching insurance still appears, with those
		// columns null.
		String sqlCommand =
				"select tb.*, " +
				"( select tmp.registration_no from t_customer_insurance tmp where tmp.pk_insurance_id = tb.fk_insurance_id ) as registration_no, " +
				"( select tmp.policy_no from t_customer_insurance tmp where tmp.pk_insurance_id = tb.fk_insurance_id ) as policy_no " +
				"from t_claim tb " + whereClause + " order by tb.claim_created_date desc ";
		ArrayList<HashMap<String,Object>> list = SqlManager.getInstance().selectWithSql(sqlCommand);
		
		// When no claim matches, the method returns a zero-length array, not null, and the other
		// list methods here do the same.
		if ((list != null) && (list.size() > 0)) {
			objs = new ClaimModel[list.size()];
		} else {
			objs = new ClaimModel[0];
		}
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, Object> aRow = list.get(i);
			ClaimModel obj = new ClaimModel(aRow);
			objs[i] = obj;
		}
		
		return objs;
	}
	
	public static ClaimPhotoHeaderModel[] getClaimPhotoHeadersByClaimId(int claimId) {
		ClaimPhotoHeaderModel[] objs = null;
		
		String whereClause = " where fk_claim_id = " + claimId + " and record_status = '" + Config.RECORD_STATUS_ACTIVE + "' ";
		
		// Headers are listed newest first.
		String sqlCommand = "select * from t_claim_photo_header " + whereClause + " order by claim_photo_created_date desc ";
		ArrayList<HashMap<String,Object>> list = SqlManager.getInstance().selectWithSql(sqlCommand);
		
		if ((list != null) && (list.size() > 0)) {
			objs = new ClaimPhotoHeaderModel[list.size()];
		} else {
			objs = new ClaimPhotoHeaderModel[0];
		}
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, Object> aRow = list.get(i);
			ClaimPhotoHeaderModel obj = new ClaimPhotoHeaderModel(aRow);
			objs[i] = obj;
		}
		return objs;
	}
	
	public static ClaimPhotoDetailModel[] getClaimPhotoDetailsByPhotoHeaderId(int claimPhotoHeaderId) {
		ClaimPhotoDetailModel[] objs = null;
		
		String whereClause = " where fk_claim_photo_header_id = " + claimPhotoHeaderId + " and record_status = '" + Config.RECORD_STATUS_ACTIVE + "' ";
		// Details are listed oldest first, the reverse of the header and claim lists.
		String sqlCommand = "select * from t_claim_photo_detail " + whereClause + " order by photo_created_date asc ";
		ArrayList<HashMap<String,Object>> list = SqlManager.getInstance().selectWithSql(sqlCommand);
		
		if ((list != null) && (list.size() > 0)) {
			objs = new ClaimPhotoDetailModel[list.size()];
		} else {
			objs = new ClaimPhotoDetailModel[0];
		}
		for (int i = 0; i < list.size(); i++) {
			ClaimPhotoDetailModel obj = new ClaimPhotoDetailModel(list.get(i));
			objs[i] = obj;
		}
		return objs;
	}
	
	public static ClaimModel[] getClaimsByCustomerId(int customerId, ClaimFilterModel filterObj) {
		ClaimModel[] objs = null;
		
		// This overload starts from the customer alone and adds no record_status condition, so
		// inactive claims can appear.
		String whereClause = "where tb.fk_customer_id = " + customerId + " ";
		// A claimStatus of zero or less leaves the status unfiltered; the int is written inside
		// the quotes as its decimal text.
		if (filterObj.claimStatus > 0) whereClause += " and claim_status = '" + filterObj.claimStatus + "' ";
		String limitClause = "";
		
		// filterItems values 0, 1 and 2 cap the result at 5, 10 and 20 rows; any other value
		// leaves limitClause empty, so every matching claim is returned.
		if (filterObj.filterItems == 0) {
			limitClause = "limit 5 ";
		} else if (filterObj.filterItems == 1) {
			limitClause = "limit 10 ";
		} else if (filterObj.filterItems == 2) {
			limitClause = "limit 20 ";
		}
		
		// send_data_status comes from the claim's photo header whose created date equals the one
		// vr_claim_last holds for that claim, so only that header's status is shown.
		String sqlCommand = 
				"select tb.*   " +
				" ,( select tmp.registration_no from t_customer_insurance tmp where tmp.pk_insurance_id = tb.fk_insurance_id ) as registration_no   " +
				" ,( select tmp.policy_no from t_customer_insurance tmp where tmp.pk_insurance_id = tb.fk_insurance_id ) as policy_no   " +
				" ,( select tmp.send_data_status from t_claim_photo_header tmp, vr_claim_last vc where tmp.fk_claim_id = tb.pk_claim_id and tmp.fk_claim_id = vc.claim_id and tmp.claim_photo_created_date = vc.claim_photo_created_date ) as send_data_status " +
				"from t_claim tb " + whereClause + " order by tb.claim_created_date desc " + limitClause;
		ArrayList<HashMap<String,Object>> list = SqlManager.getInstance().selectWithSql(sqlCommand);
		if ((list != null) && (list.size() > 0)) {
			objs = new ClaimModel[list.size()];
		} else {
			objs = new ClaimModel[0];
		}
		for (int i = 0; i < list.size(); i++) {
			ClaimModel obj = new ClaimModel(list.get(i));
			objs[i] = obj;
		}
		
		return objs;
	}
	
	public static ClaimSpeedModel[] getClaimSpeedsByCustomerId(int customerId, ClaimFilterModel filterObj) {
		ClaimSpeedModel[] objs = null;
		
		// Speed claims are matched on customer_id, and as in the filtered claim list no
		// record_status condition is added.
		String whereClause = "where customer_id = " + customerId + " ";
		if (filterObj.claimStatus > 0) {
			// The completed status maps to the finish speed-app status, while every other positive
			// status selects speed claims that are not finished, so no other single status can be
			// picked out.
			if (filterObj.claimStatus == Config.CLAIM_STATUS_COMPLETED) {
				whereClause += " and speed_app_status = '" + Config.CLAIM_SPEED_STATUS_AS_FINISH + "' ";
			} else {
				whereClause += " and speed_app_status <> '" + Config.CLAIM_SPEED_STATUS_AS_FINISH + "' ";
			}
		}
		
		String limitClause = "";
		// The row caps are the same as in the claim list: 0, 1 and 2 give 5, 10 and 20 rows, and
		// anything else gives no limit.
		if (filterObj.filterItems == 0) {
			limitClause = "limit 5 ";
		} else if (filterObj.filterItems == 1) {
			limitClause = "limit 10 ";
		} else if (filterObj.filterItems == 2) {
			limitClause = "limit 20 ";
		}
		
		// Speed claims are ordered by loss date and then loss time, latest first.
		String sqlCommand = "select * from t_claim_speed " + whereClause + " order by loss_date desc, loss_time desc " + limitClause;
		ArrayList<HashMap<String,Object>> list = SqlManager.getInstance().selectWithSql(sqlCommand);
		if ((list != null) && (list.size() > 0)) {
			objs = new ClaimSpeedModel[list.size()];
		} else {
			objs = new ClaimSpeedModel[0];
		}
		for (int i = 0; i < list.size(); i++) {
			ClaimSpeedModel obj = new ClaimSpeedModel(list.get(i));
			objs[i] = obj;
		}
		return objs;
	}
	
	// Locally created records get negative ids, counting down from the lowest one in use
	public static int getNextClaimId() {
		int nextId = 0;
		String sqlCommand = "select min(pk_claim_id) as next_id from t_claim where pk_claim_id < 0 ";
		nextId = SqlManager.getInstance().selectIntWithSql(sqlCommand);
		// With -5 as the lowest claim id in use, the new claim gets -6; the header and detail id
		// methods below do the same on their own tables.
		nextId--;
		return nextId;
	}
	
	public static int getNextClaimPhotoHeaderId() {
		int nextId = 0;
		String sqlCommand = "select min(pk_claim_photo_header_id) as next_id from t_claim_photo_header where pk_claim_photo_header_id < 0 ";
		nextId = SqlManager.getInstance().selectIntWithSql(sqlCommand);
		nextId--;
		return nextId;
	}
	
	public static int getNextClaimPhotoDetailId() {
		int nextId = 0;
		String sqlCommand = "select min(pk_claim_photo_detail_id) as next_id from t_claim_photo_detail where pk_claim_photo_detail_id < 0 ";
		nextId = SqlManager.getInstance().selectIntWithSql(sqlCommand);
		nextId--;
		return nextId;
	}
	
	/**
	 * Headers, and through them details and photo files, go before the claim row. All headers
	 * are fetched and cascaded, whatever their status.
	 */
	public static void deleteClaimByKey(int claimId) {
		HashMap<String, Object> headerClause = new HashMap<String, Object>();
		headerClause.put("fk_claim_id", Integer.valueOf(claimId));
		ArrayList<HashMap<String,Object>> header_list = SqlManager.getInstance().selectWithTable("t_claim_photo_header", headerClause);
		for (int i = 0; i < header_list.size(); i ++) {
			deleteClaimPhotoHeaderByKey(new ClaimPhotoHeaderModel(header_list.get(i)).claimPhotoHeaderId);
		}
		
		HashMap<String, Object> whereClause = new HashMap<String, Object>();
		whereClause.put("pk_claim_id", Integer.valueOf(claimId));
		SqlManager.getInstance().deleteWithTable("t_claim", whereClause);
	}
	
	/**
	 * All details are fetched, whatever their status, so their rows and files are removed before
	 * the header.
	 */
	public static void deleteClaimPhotoHeaderByKey(int claimPhotoHeaderId) {
		HashMap<String, Object> detailClause = new HashMap<String, Object>();
		detailClause.put("fk_claim_photo_header_id", Integer.valueOf(claimPhotoHeaderId));
		ArrayList<HashMap<String,Object>> detail_list = SqlManager.getInstance().selectWithTable("t_claim_photo_detail", detailClause);
		for (int i = 0; i < detail_list.size(); i ++) {
			ClaimPhotoDetailModel detail_obj = new ClaimPhotoDetailModel(detail_list.get(i));
			// The header and detail ids are taken from the detail row itself and passed to the
			// single-detail delete, which reads the row again to learn its file name.
			deleteClaimPhotoDetailByHeaderId(detail_obj.claimPhotoHeaderId, detail_obj.claimPhotoDetailId);
		}
		
		HashMap<String, Object> whereClause = new HashMap<String, Object>();
		whereClause.put("pk_claim_photo_header_id", Integer.valueOf(claimPhotoHeaderId));
		SqlManager.getInstance().deleteWithTable("t_claim_photo_header", whereClause);
	}
	
	public static void deleteClaimPhotoDetailByHeaderId(int claimPhotoHeaderId, int claimPhotoDetailId) {
		// The detail is read first because photoFilename, which the file removal after the row
		// delete needs, is held only in the row.
		ClaimPhotoDetailModel obj = getClaimPhotoDetail(claimPhotoHeaderId, claimPhotoDetailId);	
		if (obj != null) {
			HashMap<String, Object> whereClause = new HashMap<String, Object>();
			whereClause.put("fk_claim_photo_header_id", Integer.valueOf(claimPhotoHeaderId));
			whereClause.put("pk_claim_photo_detail_id", Integer.valueOf(claimPhotoDetailId));
			// The database row goes before the file, and the where map names both ids, so only a
			// detail under this header is deleted.
			SqlManager.getInstance().deleteWithTable("t_claim_photo_detail", whereClause);
			
			Utilities.removeFileFromFileName(Config.APP_FILE_DIRECTORY, obj.photoFilename);
		}
	}
	
	public static void deleteClaimSpeedByKey(int speedId) {
		// Only the t_claim_speed row is deleted, and no file is removed for a speed claim.
		ClaimSpeedModel obj = getClaimSpeedByKey(speedId);	
		if (obj != null) {
			HashMap<String, Object> whereClause = new HashMap<String, Object>();
			whereClause.put("speed_id", Integer.valueOf(speedId));
			SqlManager.getInstance().deleteWithTable("t_claim_speed", whereClause);
		}
	}
}
