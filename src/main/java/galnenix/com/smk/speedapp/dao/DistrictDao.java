/*
 * Reads district rows from the t_network_amphur table, for one province code or for the whole
 * table, and wraps each row map from SqlManager in a DistrictModel. Both methods return an empty
 * array, not null, when nothing comes back.
 */
package galnenix.com.smk.speedapp.dao;

import galnenix.com.smk.speedapp.model.network.DistrictModel;
import galnenix.com.smk.util.SqlManager;

import java.util.ArrayList;
import java.util.HashMap;

public class DistrictDao {

    public static String ID_SHOW_ALL = "ALL";
    public static String SHOW_ALL_DISTRICT = "เลือกเขต/อำเภอทั้งหมด";
    public static String SHOW_ALL_BRANCH = "เลือกสาขาทั้งหมด";

    /**
     * Filters on province_code with the value escaped and quoted, so a province code of 10 gives
     * province_code = '10'. No ORDER BY is added, so rows keep the database's order.
     */
    public static DistrictModel[] getDistrictWithProvinceId(String provinceId){
        DistrictModel[] districtArr = new DistrictModel[0];
        String whereClause = " province_code = '"+escapeSql(provinceId)+"'";
        String sql = "select * from  "+"t_network_amphur"+"  where " + whereClause;
        ArrayList<HashMap<String,Object>> resultArr = SqlManager.getInstance().selectWithSql(sql);
        // The array stays at length zero when the result is null or empty, so the loop below never
        // reads resultArr in that case.
        if(resultArr != null && resultArr.size() > 0) {
            districtArr = new DistrictModel[resultArr.size()];
        }
        for (int i = 0; i < districtArr.length; i++){
            HashMap<String,Object> map = resultArr.get(i);
            districtArr[i] = new DistrictModel(map);
        }
        return districtArr;
    }

    public static DistrictModel[] getDistrict(){
        DistrictModel[] districtArr = new DistrictModel[0];
        String sql = "select * from " + " " + "t_network_amphur" + " ";
        ArrayList<HashMap<String,Object>> resultArr = SqlManager.getInstance().selectWithSql(sql);
        if(resultArr != null && resultArr.size() > 0) {
            districtArr = new DistrictModel[resultArr.size()];
        }
        for (int i = 0; i < districtArr.length; i++){
            HashMap<String,Object> map = resultArr.get(i);
            districtArr[i] = new DistrictModel(map);
        }
        return districtArr;
    }

    // Doubles single quotes so the value can sit inside an SQL string literal
    private static String escapeSql(String value){
        return value == null ? null : value.replace("'", "''");
    }
}
