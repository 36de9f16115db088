/*
 * Reads damage records, either one by primary key or a list for one customer, and maps each
 * SqlManager row to a DamageModel.
 */
package galnenix.com.smk.speedapp.dao;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.speedapp.model.damage.DamageModel;
import galnenix.com.smk.util.SqlManager;

import java.util.ArrayList;
import java.util.HashMap;

public class DamageDao {

	public static DamageModel getDamageByKey(int damageId) {
		DamageModel obj = null;
		HashMap<String, Object> result = null;
		
		HashMap<String, Object> whereClause = new HashMap<String, Object>();
		whereClause.put("pk_damage_id", Integer.valueOf(damageId));
		result = SqlManager.getInstance().selectFirstWithTable("t_damage", whereClause);
		
		// The model is built straight from the returned row map, as in ClaimDao's keyed lookups.
		obj = new DamageModel(result);
		
		return obj;
	}

	public static DamageModel[] getDamagesByCustomerId(int customerId) {
		DamageModel[] objs = null;
		
		// Only active damage records are listed, with the newest claim_created_date first.
		String whereClause = " where fk_customer_id = " + customerId + " and record_status = '" + Config.RECORD_STATUS_ACTIVE + "' ";
		String sqlCommand = 
				"select * from t_damage " + whereClause + 
				" order by claim_created_date desc ";
		ArrayList<HashMap<String,Object>> list = SqlManager.getInstance().selectWithSql(sqlCommand);
		
		// A customer with no damage records gets a zero-length array, not null.
		if ((list != null) && (list.size() > 0)) {
			objs = new DamageModel[list.size()];
		} else {
			objs = new DamageModel[0];
		}
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, Object> aRow = list.get(i);
			DamageModel obj = new DamageModel(aRow);
			objs[i] = obj;
		}
		
		return objs;
	}
}
