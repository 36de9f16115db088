/*
 * Manages photo groups and their photos for car checks: it hands out new local ids and per-report
 * sequence numbers, reads groups and photos, and deletes them. Deletion works from the bottom up.
 * A group delete lists its photos, and each photo delete reads its row to learn the file name,
 * removes the row and then the file in Config.APP_FILE_DIRECTORY. Only after that is the group row
 * removed. Report numbers are escaped through CarCheckDao.escapeSqlValue, while int ids go into
 * the SQL as they are.
 */
package galnenix.com.smk.speedapp.dao;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.speedapp.model.staff.WsCarCheckPhotoGroupModel;
import galnenix.com.smk.speedapp.model.staff.WsCarCheckPhotoModel;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class CarCheckPhotoGroupDao {

	// Locally created records get negative ids, counting down from the lowest one in use
	public static int getNextCarCheckPhotoGroupId(){
		int nextId = 0;
		String sqlCommand = "select min(pk_photo_group_id) as next_id from t_ws_car_check_photo_group where pk_photo_group_id < 0 ";
		nextId = SqlManager.getInstance().selectIntWithSql(sqlCommand);
		// For example, with -1 and -3 in use the result is -4; getNextCarCheckPhotoId below does
		// the same on the photo table.
		nextId--;
		return nextId;
	}
	
	public static int getNextCarCheckPhotoId(){
		int nextId = 0;
		String sqlCommand = "select min(pk_photo_id) as next_id from t_ws_car_check_photo where pk_photo_id < 0 ";
		nextId = SqlManager.getInstance().selectIntWithSql(sqlCommand);
		nextId--;
		return nextId;
	}
	
	public static int getNextCreatedNo(String notificationNo) {
		String sqlCommand = "select max(created_no) as next_no from t_ws_car_check_photo_group where fk_car_check_report_no = '" + CarCheckDao.escapeSqlValue(notificationNo) + "' ";
		int nextCreatedNo = SqlManager.getInstance().selectIntWithSql(sqlCommand);
		// Numbering is per report: if the report's groups already reach created_no 2, the new
		// group gets 3.
		nextCreatedNo++;
		return nextCreatedNo;
	}
	
	public static WsCarCheckPhotoGroupModel getCarCheckPhotoGroupByKey(int photoGroupId) {
		HashMap<String, Object> result = null;
		WsCarCheckPhotoGroupModel obj = null;
		
		String sqlCommand = "select * from t_ws_car_check_photo_group where pk_photo_group_id = " + photoGroupId;
		result = SqlManager.getInstance().selectFirstWithSql(sqlCommand);
		if (result != null) {
			obj = new WsCarCheckPhotoGroupModel(result);
		}
		return obj;
	}
	
	public static WsCarCheckPhotoModel getCarCheckPhotoByKey(int photoGroupId, int photoId) {
		HashMap<String, Object> result = null;
		WsCarCheckPhotoModel obj = null;
		
		String sqlCommand = "select * from t_ws_car_check_photo where fk_photo_group_id = " + photoGroupId + " and pk_photo_id = " + photoId;
		result = SqlManager.getInstance().selectFirstWithSql(sqlCommand);
		if (result != null) {
			obj = new WsCarCheckPhotoModel(result);
		}
		return obj;
	}

	public static WsCarCheckPhotoModel[] getCarCheckPhotoByPhotoGroupId(int fkPhotoGroupId) {
		WsCarCheckPhotoModel[] objs = null;
		
		String whereClause = "where tb.fk_photo_group_id = " + fkPhotoGroupId + " ";
		// Sorting on the absolute value places local negative ids by size among the positive ones,
		// so ids 3, -1 and -2 come back as -1, -2, 3.
		String sqlCommand = "select tb.* from t_ws_car_check_photo tb " + whereClause + " order by abs(tb.pk_photo_id) asc ";
		ArrayList<HashMap<String,Object>> list = SqlManager.getInstance().selectWithSql(sqlCommand);
		if ((list != null) && (list.size() > 0)) {
			objs = new WsCarCheckPhotoModel[list.size()];
		} else {
			objs = new WsCarCheckPhotoModel[0];
		}
		for (int i = 0; i < list.size(); i++) {
			WsCarCheckPhotoModel obj = new WsCarCheckPhotoModel(list.get(i));
			objs[i] = obj;
		}
		return objs;
	}
	
	public static void deleteCarCheckPhotoGroupByKey(int photoGroupId) {
		WsCarCheckPhotoModel[] photo_objs = getCarCheckPhotoByPhotoGroupId(photoGroupId);
		for (int i = 0; i < photo_objs.length; i ++) {
			// Each photo goes through the single-photo delete so that its file is removed too,
			// before the group row goes.
			deleteCarCheckPhotoByGroupId(photoGroupId, photo_objs[i].photoId);
		}
		
		HashMap<String, Object> whereClause = new HashMap<String, Object>();
		whereClause.put("pk_photo_group_id", Integer.valueOf(photoGroupId));
		SqlManager.getInstance().deleteWithTable("t_ws_car_check_photo_group", whereClause);
	}
	
	public static void deleteCarCheckPhotoByGroupId(int photoGroupId, int photoId) {
		// The row is read first because the file name is known only from it; when no row is found,
		// nothing is deleted.
		WsCarCheckPhotoModel obj = getCarCheckPhotoByKey(photoGroupId, photoId);	
		if (obj != null) {
			HashMap<String, Object> whereClause = new HashMap<String, Object>();
			whereClause.put("fk_photo_group_id", Integer.valueOf(photoGroupId));
			whereClause.put("pk_photo_id", Integer.valueOf(photoId));
			SqlManager.getInstance().deleteWithTable("t_ws_car_check_photo", whereClause);
			
			Utilities.removeFileFromFileName(Config.APP_FILE_DIRECTORY, obj.photoFileName);
		}
	}
}
