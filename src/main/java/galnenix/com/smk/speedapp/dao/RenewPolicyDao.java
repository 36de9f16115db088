/*
 * Reads renewal policy rows from t_ws_renew_policy, either one row by its pk_policy_no key or a
 * capped list for one user. The list query chooses its owner column from the user type and can
 * narrow by renewal status. Each row map becomes a WsRenewPolicyModel.
 */
package galnenix.com.smk.speedapp.dao;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.speedapp.model.renew.WsRenewPolicyFilterModel;
import galnenix.com.smk.speedapp.model.renew.WsRenewPolicyModel;
import galnenix.com.smk.util.SqlManager;

import java.util.ArrayList;
import java.util.HashMap;

public class RenewPolicyDao {

    public static WsRenewPolicyModel getRenewPolicyByKey(String pkPolicyNo){

        WsRenewPolicyModel model = null;

        String sql = "select * from t_ws_renew_policy " +
                "where pk_policy_no = '"+escapeSql(pkPolicyNo)+"' ";

        HashMap<String, Object> map = SqlManager.getInstance().selectFirstWithSql(sql);

        // Returns null whenever selectFirstWithSql gives back no map.
        if(map != null){
            model = new WsRenewPolicyModel(map);
        }

        return model;
    }

    public static WsRenewPolicyModel[] getRenewPolicyByUsername(String userType, String username, WsRenewPolicyFilterModel filterModel){

        WsRenewPolicyModel[] modelArr = new WsRenewPolicyModel[0];

        String where_clause = "where phone_no = '"+escapeSql(username)+"' ";
        // Users of the agent type are matched on agent_code. Every other user type, including
        // null, is matched on phone_no.
        if(Config.AGENT_TYPE_AS_AG.equals(userType)){
            where_clause = "where agent_code = '"+escapeSql(username)+"' ";
        }

        // Only an exactly empty renewStatus skips the status filter, and any other value adds an
        // equality test. filterModel must not be null, because it is dereferenced here.
        if(!"".equals(filterModel.renewStatus)){
            where_clause = where_clause + " and renew_status = '"+escapeSql(filterModel.renewStatus)+"' ";
        }

        String getClause = "select * from t_ws_renew_policy ";
        // Results are sorted by policy number and limited to the first 100 rows, so a user with
        // more policies never gets the rest from this call.
        String orderByClause = " order by pk_policy_no asc limit 100 ";
        String sql = getClause + where_clause + orderByClause;

        ArrayList<HashMap<String,Object>> modelArrList = SqlManager.getInstance().selectWithSql(sql);

        if(modelArrList != null && modelArrList.size() > 0) {
            modelArr = new WsRenewPolicyModel[modelArrList.size()];
        }

        for (int i = 0; i < modelArr.length; i++){
            HashMap<String,Object> map = modelArrList.get(i);
            modelArr[i] = new WsRenewPolicyModel(map);
        }

        return modelArr;
    }

    // Doubles single quotes so the value can sit inside an SQL string literal
    private static String escapeSql(String value){
        return value == null ? null : value.replace("'", "''");
    }
}
