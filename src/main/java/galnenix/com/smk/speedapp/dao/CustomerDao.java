/*
 * Reads customers and their insurance records and deletes insurances, turning SqlManager row maps
 * into CustomerModel and CustomerInsuranceModel objects. Keyed lookups build the model straight
 * from whatever selectFirstWithTable returns. New local insurances take negative ids from
 * getNextInsuranceId.
 */
package galnenix.com.smk.speedapp.dao;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.speedapp.model.user.CustomerInsuranceModel;
import galnenix.com.smk.speedapp.model.user.CustomerModel;
import galnenix.com.smk.util.SqlManager;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomerDao {

	public static CustomerModel getCustomerByKey(int customerId) {
		CustomerModel obj = null;
		HashMap<String, Object> result = null;
		
		HashMap<String, Object> whereClause = new HashMap<String, Object>();
		whereClause.put("pk_customer_id", Integer.valueOf(customerId));
		result = SqlManager.getInstance().selectFirstWithTable("t_customer", whereClause);
		
		obj = new CustomerModel(result);
		
		return obj;
	}
	
	public static CustomerInsuranceModel getInsuranceByKey(int insuranceId) {
		CustomerInsuranceModel obj = null;
		HashMap<String, Object> result = null;
		
		HashMap<String, Object> whereClause = new HashMap<String, Object>();
		whereClause.put("pk_insurance_id", Integer.valueOf(insuranceId));
		// Claim lists in ClaimDao read registration_no and policy_no from this same table through
		// fk_insurance_id.
		result = SqlManager.getInstance().selectFirstWithTable("t_customer_insurance", whereClause);
		
		obj = new CustomerInsuranceModel(result);
		
		return obj;
	}
	
	public static CustomerInsuranceModel[] getInsurancesByCustomerId(int customerId) {
		CustomerInsuranceModel[] objs = null;
		
		// Only active insurances are listed, ordered by registration number.
		String whereClause = " where fk_customer_id = " + customerId + " and record_status = '" + Config.RECORD_STATUS_ACTIVE + "' ";
		
		String sqlCommand = 
				"select * from t_customer_insurance " + whereClause + 
				" order by registration_no asc ";
		ArrayList<HashMap<String,Object>> list = SqlManager.getInstance().selectWithSql(sqlCommand);
		
		// When nothing matches, the method returns a zero-length array rather than null.
		if ((list != null) && (list.size() > 0)) {
			objs = new CustomerInsuranceModel[list.size()];
		} else {
			objs = new CustomerInsuranceModel[0];
		}
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, Object> aRow = list.get(i);
			CustomerInsuranceModel obj = new CustomerInsuranceModel(aRow);
			objs[i] = obj;
		}
			
		return objs;
	}
	
	public static CustomerInsuranceModel[] getInsurancesByCustomerId(int customerId, HashMap<String,String> filterObj) {
		CustomerInsuranceModel[] objs = null;
		
		// This overload lists the customer's insurances of every record status, in the same
		// registration-number order.
		String whereClause = " where fk_customer_id = " + customerId + " ";
		
		String sqlCommand = 
				"select * from t_customer_insurance " + whereClause + 
				" order by registration_no asc ";
		ArrayList<HashMap<String,Object>> list = SqlManager.getInstance().selectWithSql(sqlCommand);
		
		if ((list != null) && (list.size() > 0)) {
			objs = new CustomerInsuranceModel[list.size()];
		} else {
			objs = new CustomerInsuranceModel[0];
		}
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, Object> aRow = list.get(i);
			CustomerInsuranceModel obj = new CustomerInsuranceModel(aRow);
			objs[i] = obj;
		}
			
		return objs;
	}
	
	// Locally created records get negative ids, counting down from the lowest one in use
	public static int getNextInsuranceId() {
		int nextId = 0;
		String sqlCommand = "select min(pk_insurance_id) as next_id from t_customer_insurance where pk_insurance_id < 0 ";
		nextId = SqlManager.getInstance().selectIntWithSql(sqlCommand);
		// If the lowest insurance id in use is -2, the next local id is -3.
		nextId--;
		return nextId;
	}
	
	public static void deleteInsuranceByKey(int insuranceId) {
		// Only the t_customer_insurance row is deleted; claims that reference it through
		// fk_insurance_id are left as they are by this method.
		HashMap<String, Object> whereClause = new HashMap<String, Object>();
		whereClause.put("pk_insurance_id", Integer.valueOf(insuranceId));
		
		SqlManager.getInstance().deleteWithTable("t_customer_insurance", whereClause);
	}
}
