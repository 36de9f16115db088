/*
 * Queries t_network for rows not flagged deleted (del = '0'), narrowed by a type code plus at most
 * one of these: a name search, a district and province pair, or a province alone. getNetwork and
 * getBranch build the same WHERE clause except for the type test: getNetwork needs an exact
 * type_id, while getBranch matches it as a substring. Each row map becomes one NetworkSmkModel,
 * and a null or empty result gives a zero-length array.
 */
package galnenix.com.smk.speedapp.dao;

import galnenix.com.smk.speedapp.model.network.NetworkSmkModel;
import galnenix.com.smk.util.SqlManager;

import java.util.ArrayList;
import java.util.HashMap;

public class NetworkDao {

    /**
     * These date pattern strings and the midnight time suffix are not used by the queries in this
     * class.
     */
    public static String datetime_format01_dd_MM_yyyy = "dd-MM-yyyy";
    public static String datetime_format02_yyyy_MM_dd = "yyyy-MM-dd";
    public static String datetime_time_default = "T00:00:00";

    public static String TYPE_ALL = "ALL";
    public static String TYPE_00BRANCH = "0"; // สาขา
    public static String TYPE_01HOSPITAL = "1"; // โรงพยาบาล
    public static String TYPE_02GARAGE = "2"; // ศูนย์ซ่อม
    public static String TYPE_03SERVICE = "3"; // เรียกช่างเวรเคลื่อนที่
    public static String TYPE_04GLASS_SHOP = "4"; // เคลม/เปลี่ยนกระจก
    public static String TYPE_05BIKE_SHOP = "5"; // ศูนย์ให้คำแนะนำรถจักรยานยนต์
    public static String TYPE_ALLUPDATE = "ALLUPDATE";

    /**
     * getBranch tests type_id LIKE '%B%' when it is passed B, so a type of B matches all three of
     * these codes.
     */
    public static String TYPE_00BRANCH_1 = "B1";
    public static String TYPE_00BRANCH_2 = "B2";
    public static String TYPE_00BRANCH_3 = "B3";

    public static NetworkSmkModel[] getNetwork(String type_id, String province_code, String amphur_code, String network_name){

        NetworkSmkModel[] model_list = new NetworkSmkModel[0];

        // All four clauses are built up front, even for null arguments. Only the ones the branches
        // below pick reach the query.
        String province_clause = " province_code = '"+escapeSql(province_code)+"' ";
        String amphur_clause = " amphur_code = '"+escapeSql(amphur_code)+"' ";
        String name_clause = " name like '%"+escapeSql(network_name)+"%' ";
        String type_clause = " type_id = '"+escapeSql(type_id)+"' ";
        String del_clause = " del = '0' ";

        String sql = " select * from " + "t_network" + " where " + del_clause + " and ";
        String where_clause = "";
        // A name search takes priority over location. With a name of Central and a district code
        // of 1001, the condition is type_id = t and name like '%Central%', and the district is
        // ignored. A district also brings in its province clause, and the type clause is always
        // present.
        if(network_name != null){
            where_clause = type_clause+" and "+name_clause;
        }else {
            if(amphur_code != null){
                where_clause = type_clause+" and "+amphur_clause+" and "+province_clause;
            }else {
                if(province_code != null){
                    where_clause = type_clause+" and "+province_clause;
                }else {
                    where_clause = type_clause;
                }
            }
        }

        // The base query already ends in "and", so where_clause has to start with a condition.
        // Every branch starts it with the type clause.
        sql = sql + where_clause;

        if(sql != ""){
            ArrayList<HashMap<String,Object>> resultArr = SqlManager.getInstance().selectWithSql(sql);
            if(resultArr != null && resultArr.size() > 0) {
                model_list = new NetworkSmkModel[resultArr.size()];
            }
            for (int i = 0; i < model_list.length; i++){
                HashMap<String,Object> map = resultArr.get(i);
                model_list[i] = new NetworkSmkModel(map);
            }
            return model_list;
        }else {
            return null;
        }
    }

    public static NetworkSmkModel[] getBranch(String type_id, String province_code, String amphur_code, String network_name){

        NetworkSmkModel[] model_list = new NetworkSmkModel[0];

        String province_clause = " province_code = '"+escapeSql(province_code)+"' ";
        String amphur_clause = " amphur_code = '"+escapeSql(amphur_code)+"' ";
        String name_clause = " name like '%"+escapeSql(network_name)+"%' ";
        // Unlike getNetwork, the type is matched as a substring, so one call can return several
        // related type codes. All other filtering is the same as in getNetwork.
        String type_clause = " type_id like '%"+escapeSql(type_id)+"%' ";
        String del_clause = " del = '0' ";

        String sql = " select * from " + "t_network" + " where " + del_clause + " and ";
        String where_clause = "";
        if(network_name != null){
            where_clause = type_clause+" and "+name_clause;
        }else {
            if(amphur_code != null){
                where_clause = type_clause+" and "+amphur_clause+" and "+province_clause;
            }else {
                if(province_code != null){
                    where_clause = type_clause+" and "+province_clause;
                }else {
                    where_clause = type_clause;
                }
            }
        }

        sql = sql + where_clause;

        if(sql != ""){
            ArrayList<HashMap<String,Object>> resultArr = SqlManager.getInstance().selectWithSql(sql);
            if(resultArr != null && resultArr.size() > 0) {
                model_list = new NetworkSmkModel[resultArr.size()];
            }
            for (int i = 0; i < model_list.length; i++){
                HashMap<String,Object> map = resultArr.get(i);
                model_list[i] = new NetworkSmkModel(map);
            }
            return model_list;
        }else {
            return null;
        }
    }

    // Doubles single quotes so the value can sit inside an SQL string literal
    private static String escapeSql(String value){
        return value == null ? null : value.replace("'", "''");
    }
}
