/*
 * Reads car check records for one login by building SQL text and running it through the shared
 * SqlManager instance. Every string value placed between quotes first passes through
 * escapeSqlValue, and each row map that comes back becomes a WsCarCheckModel. The list query joins
 * each check to its photo groups and copies the group columns onto the model.
 */
package galnenix.com.smk.speedapp.dao;

import galnenix.com.smk.speedapp.model.staff.WsCarCheckFilterModel;
import galnenix.com.smk.speedapp.model.staff.WsCarCheckModel;
import galnenix.com.smk.util.SqlManager;

import java.util.ArrayList;
import java.util.HashMap;

public class CarCheckDao {

	// Doubles single quotes so the value stays inside its SQL string literal
	static String escapeSqlValue(String value) {
		// Null passes through unchanged, and a value such as O'Neil becomes O''Neil, which SQL
		// reads back as a single quote.
		return (value == null) ? null : value.replace("'", "''");
	}

	public static WsCarCheckModel getCarCheckByKey(String reportNo, String loginId, String loginType) {
		HashMap<String, Object> result = null;
		WsCarCheckModel obj = null;
		
		String sqlCommand = "select * from t_ws_car_check where pk_report_no = '" + escapeSqlValue(reportNo) + "' and login_id = '" + escapeSqlValue(loginId) + "' and login_type = '" + escapeSqlValue(loginType) + "'";
		result = SqlManager.getInstance().selectFirstWithSql(sqlCommand);
		// A model is built only when a row came back; otherwise the method returns null.
		if (result != null) {
			obj = new WsCarCheckModel(result);
		}
		return obj;
	}

	public static WsCarCheckModel[] getCarCheckByUsername(String loginId, String loginType, WsCarCheckFilterModel filterObj) {
		WsCarCheckModel[] objs = null;
		
		// The join condition keeps only checks that have a photo group and yields one row per
		// check and group pair.
		String whereClause = "where cc.pk_report_no = pg.fk_car_check_report_no  and cc.login_id = '" + escapeSqlValue(loginId) + "'  and cc.login_type = '" + escapeSqlValue(loginType) + "' ";
		// An empty notification number means no filter, and the license number below follows the
		// same rule.
		if (!"".equals(filterObj.notificationNo)) whereClause += " and cc.pk_report_no = '" + escapeSqlValue(filterObj.notificationNo) + "' ";
		String sqlCommand = "select cc.*  ,pg.created_no as created_no  ,pg.pk_photo_group_id as photo_group_id  ,( select count(1) from t_ws_car_check_photo tmp where tmp.fk_photo_group_id = pg.pk_photo_group_id ) as no_of_photos from t_ws_car_check cc, t_ws_car_check_photo_group pg " +
				( "".equals(filterObj.licenseNo) ? whereClause : (whereClause + " and cc.license_no = '" + escapeSqlValue(filterObj.licenseNo) + "' ") ) +
				" order by cc.pk_report_no asc, pg.pk_photo_group_id desc limit 100 ";
		ArrayList<HashMap<String,Object>> list = SqlManager.getInstance().selectWithSql(sqlCommand);
		if ((list != null) && (list.size() > 0)) {
			objs = new WsCarCheckModel[list.size()];
		} else {
			objs = new WsCarCheckModel[0];
		}
		for (int i = 0; i < list.size(); i++) {
			WsCarCheckModel obj = new WsCarCheckModel(list.get(i));
			// These three columns come from the joined group and the count subquery, not from
			// t_ws_car_check, so they are set here after the model is built.
			obj.createdNo = obj.getIntValueFromResult(list.get(i), "created_no");
			obj.photoGroupId = obj.getIntValueFromResult(list.get(i), "photo_group_id");
			obj.noOfPhotos = obj.getIntValueFromResult(list.get(i), "no_of_photos");
			objs[i] = obj;
		}
		return objs;
	}
}
