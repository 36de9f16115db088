/*
 * Loads every row of t_network_province with no filter and wraps each row map in a ProvinceModel.
 * A null or empty result gives a zero-length array instead of null.
 */
package galnenix.com.smk.speedapp.dao;

import galnenix.com.smk.speedapp.model.network.ProvinceModel;
import galnenix.com.smk.util.SqlManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ProvinceDao {

    public static String ID_SHOW_ALL = "ALL";
    public static String SHOW_ALL_PROVINCE = "เลือกจังหวัดทั้งหมด";

    public static ProvinceModel[] getProvince(){
        ProvinceModel[] provinceArr = new ProvinceModel[0];
        // No ORDER BY is applied, so the array follows whatever order the database returns.
        String sql = "select * from " + " " + "t_network_province" + " ";
        ArrayList<HashMap<String,Object>> resultArr = SqlManager.getInstance().selectWithSql(sql);
        if(resultArr != null && resultArr.size() > 0) {
            provinceArr = new ProvinceModel[resultArr.size()];
        }
        for (int i = 0; i < provinceArr.length; i++){
            HashMap<String,Object> map = resultArr.get(i);
            provinceArr[i] = new ProvinceModel(map);
        }
        return provinceArr;
    }

}
