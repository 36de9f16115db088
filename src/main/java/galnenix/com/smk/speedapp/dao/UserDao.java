/*
 * Reads provinces from t_province, either one by its pk_province_code key through a
 * column-to-value lookup map, or all of them sorted by province_name_th.
 */
package galnenix.com.smk.speedapp.dao;

import galnenix.com.smk.speedapp.model.misc.ProvinceModel;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class UserDao {

    public static ProvinceModel getProvinceByKey(String provinceCode){
        HashMap<String,Object> modelMap = new HashMap<String,Object>();
        modelMap.put("pk_province_code", Utilities.nullToStr(provinceCode));
        HashMap<String,Object> provinceMap = SqlManager.getInstance().selectFirstWithTable("t_province",modelMap);
        // The looked-up map goes to the constructor unchecked, so this method always returns a
        // ProvinceModel object, never null, even when no row matched.
        ProvinceModel model = new ProvinceModel(provinceMap);
        return model;
    }

    public static ProvinceModel[] getProvinces(){
        ProvinceModel[] modelArr = new ProvinceModel[0];

        String sql = "";
        sql = sql + "select * from "+ "t_province" + " ";
        sql = sql + " ";
        // Sorted ascending by the province name, unlike the unsorted t_network_province list read
        // by ProvinceDao.
        sql = sql + " order by "+"province_name_th"+" asc ";

        ArrayList<HashMap<String,Object>> modelArrList = SqlManager.getInstance().selectWithSql(sql);
        if(modelArrList != null && modelArrList.size() > 0) {
            modelArr = new ProvinceModel[modelArrList.size()];
        }

        for (int i = 0; i < modelArr.length; i++){
            HashMap<String,Object> map = modelArrList.get(i);
            modelArr[i] = new ProvinceModel(map);
        }
        return modelArr;
    }
}
