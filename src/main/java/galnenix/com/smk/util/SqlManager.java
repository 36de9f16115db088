/*
 * Wraps one SQLite database for the app behind a lazily created shared helper, with map-based
 * insert, update, upsert, delete and select calls plus raw-SQL queries. The database file starts
 * as a copy of a bundled asset made by createDataBase. Schema changes after that come only from
 * migrateDatabase, which replays numbered steps above a version the caller supplies.
 * getInstance(Context) must run before anything that reads the shared instance, namely
 * GET_DB_PATH, and with it createDataBase, and every migration step. Write methods take
 * column-to-value maps whose key order fixes placeholder order, and read methods return rows as
 * maps of column name to Integer, Double or String. Failures are printed and reported through
 * false, 0, empty results or null, except the Error raised when no shared instance exists or the
 * asset copy fails.
 */
package galnenix.com.smk.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import galnenix.com.smk.shared.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Cursor.getType and SQLiteDatabase.beginTransactionNonExclusive both need API level 11, which
 * TargetApi declares. The lint suppression covers the new Integer and new Double boxing in the row
 * readers.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("UseValueOf")
public class SqlManager extends SQLiteOpenHelper {

    /**
     * Names both the bundled asset that copyDataBase reads and the database file the helper opens,
     * so the two must match.
     */
    private static String DB_NAME = "DHDatabase.sqlite";

    /**
     * Used for asset access and, when read through the shared instance, for the database folder.
     */
    private final Context myContext;

    /**
     * Captured at construction.
     */
    private final String packageName;

    /**
     * Set lazily by the first getInstance(Context) call; the public constructor does not set it,
     * so a directly built helper leaves it null.
     */
    private static SqlManager sharedObject;

    private HashMap<String,ArrayList<String>> metaTableFields;
    /**
     * Per-table cache of primary key column names, filled alongside metaTableFields in column
     * order and read by the two-argument saveWithTable.
     */
    private HashMap<String,ArrayList<String>> metaPkFields;

    /**
     * Reads the context from the shared instance, so getInstance(Context) must have run first. It is
     * the folder where the helper keeps its database, ending with the separator.
     */
    private static String GET_DB_PATH(){
            return sharedObject.myContext.getDatabasePath(DB_NAME).getParent() + File.separator;
    }

    /**
     * Later calls return the first instance and ignore their argument, so the first context passed
     * is the one kept for assets and paths.
     */
    public static SqlManager getInstance(Context myContext){
        if(sharedObject==null)sharedObject = new SqlManager(myContext);
        return sharedObject;
    }

    /**
     * Throws Error rather than an Exception, so the catch (Exception) blocks in this class,
     * including the one around the migration loop, do not stop it.
     */
    public static SqlManager getInstance(){
        if(sharedObject==null)throw new Error("Invalid sharedObject is being detected !!");
        return sharedObject;
    }

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public SqlManager(Context context) {
        // Version is fixed at 1 and onUpgrade is empty, so schema changes run only through
        // migrateDatabase, whose version numbers are separate from this one.
        super(context, DB_NAME, null, 1);
        this.myContext = context;
        packageName = context.getPackageName();
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase(){
        // The existence check, the creation of an empty database and the copy run in this order.
        // Any Exception is printed, but the Error thrown when the copy fails is not an Exception
        // and escapes to the caller.
        try {

            // A file that opens read-write is kept as is, so the asset is copied only when the
            // file is absent or fails to open.
            boolean dbExist = checkDataBase();

            if (!dbExist) {
                //By calling this method and empty database will be created into the default system path
                //of your application so we are gonna be able to overwrite that database with our database.
                this.getReadableDatabase();

                try {
                    // Runs after the helper has created the file and its folder, so the output
                    // stream has a folder to write into and replaces the empty database's bytes.
                    copyDataBase();
                } catch (IOException e) {
                    throw new Error("Error copying database");
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Java version of migrate data base
     * @param version
     * @return the last version whose migration was applied; on failure, the version reached before the failing step
     */
    public int migrateDatabase(int version) {
        int dbVersion = version; //set start as old version DB then upgrade!
        // Each statement goes through executeWithSql, which catches its own errors and returns
        // false. That flag is not read here, so a step counts as applied once its branch has run.
        try{
            /*
                example :
                current database           : 1
                assume VersionList         : 6
                then start at             : 2
                estimated finish at updated: 6
                and new database now       : 6
            */
            int[] versionList = {
                20151211,
                20151212,
                20160120,
                20160125,
                20170101,
                20170520,
                20171122,
                20181121
            };

            //loop start
            for(int i=0; i<versionList.length; i++){
                // Steps must stay in ascending order, because an entry lower than one already
                // passed fails the dbVersion check and is skipped. A new step needs both an entry
                // in versionList and a matching branch; an entry with no branch still advances
                // dbVersion without running anything.
                int qVersion = versionList[i]; //query version

                // Only steps above the starting version run. With version 20160120 the first three
                // entries are skipped, the five from 20160125 through 20181121 run in turn, and
                // 20181121 is returned. With 0 all eight run, and with 20181121 or higher none run
                // and the input comes back unchanged.
                if(dbVersion < qVersion){
                    if (qVersion == 20151211) {

                        // The column is added first and then filled for every existing row with
                        // Config.SEND_DATA_STATUS_AS_COMPLETED, so the update must follow the
                        // alter. Rows inserted later get no value from this step.
                        getInstance().executeWithSql("alter table t_claim_photo_header add column send_data_status TEXT(1)");
                        getInstance().executeWithSql("update t_claim_photo_header set send_data_status = '"+Config.SEND_DATA_STATUS_AS_COMPLETED+"'");

                    } else if(qVersion == 20151212) {

                        // Yields each claim id with its largest claim_photo_created_date from
                        // t_claim_photo_header, which the previous step altered.
                        getInstance().executeWithSql("create view vr_claim_last as select tb.fk_claim_id as claim_id, max(tb.claim_photo_created_date) as claim_photo_created_date from t_claim_photo_header tb group by tb.fk_claim_id");

                    } else if(qVersion == 20160120) {

                        // The three tables go in before the view, since the view reads
                        // t_ws_car_check_photo_group.
                        getInstance().executeWithSql("CREATE TABLE t_ws_car_check_photo ("+
                                "    pk_photo_id INTEGER NOT NULL,"+
                                "    fk_photo_group_id INTEGER NOT NULL,"+
                                "    photo_note TEXT(255),"+
                                "    photo_status TEXT(10),"+
                                "    photo_file_path TEXT(255),"+
                                "    photo_file_name TEXT(255),"+
                                "    photo_image_url TEXT(255),"+
                                "    photo_file_size INTEGER,"+
                                "    photo_latitude REAL,"+
                                "    photo_longitude REAL,"+
                                "    record_status TEXT(1),"+
                                "    record_created_date TEXT,"+
                                "    record_changed_date TEXT,"+
                                "    PRIMARY KEY (pk_photo_id) "+
                                " );");

                        getInstance().executeWithSql("CREATE TABLE t_ws_car_check_photo_group ("+
                                "    pk_photo_group_id INTEGER NOT NULL,"+
                                "    fk_car_check_report_no TEXT(200) NOT NULL,"+
                                "    created_date TEXT,"+
                                "    created_no INTEGER,"+
                                "    send_data_status TEXT(1),"+
                                "    record_status TEXT(1),"+
                                "    record_created_date TEXT,"+
                                "    record_changed_date TEXT,"+
                                "    PRIMARY KEY (pk_photo_group_id) ,"+
                                "    CONSTRAINT fk_t_ws_car_check_photo_group_t_ws_car_check_photo_1 FOREIGN KEY (pk_photo_group_id) REFERENCES t_ws_car_check_photo (fk_photo_group_id) "+
                                "); ");

                        getInstance().executeWithSql("CREATE TABLE t_ws_car_check ("+
                                "    pk_report_no TEXT(200,0) NOT NULL,"+
                                "    login_id TEXT(50,0) NOT NULL,"+
                                "    login_type TEXT(10,0) NOT NULL,"+
                                "    policy_no TEXT(100,0),"+
                                "    new_policy_no TEXT(100,0),"+
                                "    license_no TEXT(100,0),"+
                                "    chassis_no TEXT(255,0),"+
                                "    customer_name TEXT(255,0),"+
                                "    uname TEXT(255,0),"+
                                "    car_mark TEXT(255,0),"+
                                "    agent_code TEXT(200,0),"+
                                "    created_by TEXT(255,0),"+
                                "    created_date TEXT,"+
                                "    check_remark TEXT(255,0),"+
                                "    check_status TEXT(1,0),"+
                                "    record_status TEXT(1,0),"+
                                "    record_created_date TEXT,"+
                                "    record_changed_date TEXT,"+
                                "    PRIMARY KEY(pk_report_no,login_id),"+
                                "    CONSTRAINT fk_t_ws_car_check_t_ws_car_check_photo_group_1 FOREIGN KEY (pk_report_no) REFERENCES t_ws_car_check_photo_group (fk_car_check_report_no) "+
                                ");");

                        // For each report number, gives the highest photo group id, exposed as
                        // pk_report_no and photo_group_id.
                        getInstance().executeWithSql("CREATE VIEW vr_ws_car_check_photo_group_max AS "+
                                "select fk_car_check_report_no as pk_report_no"+
                                "    ,max(pk_photo_group_id) as photo_group_id from t_ws_car_check_photo_group group by fk_car_check_report_no;");

                    } else if(qVersion == 20160125) {

                        // Keyed by the pair of renewal id and policy number, so one renewal id can
                        // appear under several policies.
                        getInstance().executeWithSql("CREATE TABLE t_ws_renew ("+
                           "    pk_renew_id INTEGER(11) NOT NULL,"+
                           "    fk_policy_no TEXT(200) NOT NULL,"+
                           "    renew_from TEXT(1),"+
                           "    renew_type INTEGER,"+
                           "    renew_by_user_id TEXT(255),"+
                           "    renew_by_user_type TEXT(2),"+
                           "    renew_date TEXT,"+
                           "    record_status TEXT(1),"+
                           "    record_created_date TEXT,"+
                           "    record_changed_date TEXT,"+
                           "    PRIMARY KEY (pk_renew_id, fk_policy_no) "+
                           " );");

                        // One row per policy number, with its constraint naming
                        // t_ws_renew.fk_policy_no from the table created just above.
                        getInstance().executeWithSql("CREATE TABLE t_ws_renew_policy ("+
                            "    pk_policy_no TEXT(200) NOT NULL,"+
                            "    reference_code TEXT(255),"+
                            "    not_no TEXT(100) NOT NULL,"+
                            "    not_id TEXT(100) NOT NULL,"+
                            "    not_no_new_motor TEXT(255),"+
                            "    not_id_new_motor TEXT(255),"+
                            "    not_id_app_new_motor TEXT(255),"+
                            "    renew_status TEXT(1),"+
                            "    renew_remark TEXT(255),"+
                            "    agent_code TEXT(200),"+
                            "    agent_type TEXT(1),"+
                            "    new_policy_no TEXT(200),"+
                            "    license TEXT(200),"+
                            "    mot_gar TEXT(255),"+
                            "    phone_no TEXT(255),"+
                            "    fullname TEXT(255),"+
                            "    car_name TEXT(255),"+
                            "    created_by TEXT(255),"+
                            "    policy_expired_date TEXT,"+
                            "    pre_net REAL,"+
                            "    pre_stm REAL,"+
                            "    pre_tax REAL,"+
                            "    pre_grs REAL,"+
                            "    com_pre_grs REAL,"+
                            "    vol_insure REAL,"+
                            "    pre_pre REAL,"+
                            "    sum_disc_amt REAL,"+
                            "    prem_typ TEXT(1),"+
                            "    record_status TEXT(1),"+
                            "    record_created_date TEXT,"+
                            "    record_changed_date TEXT,"+
                            "    PRIMARY KEY (pk_policy_no) ,"+
                            "    CONSTRAINT fk_t_ws_renew_policy_t_ws_renew_1 FOREIGN KEY (pk_policy_no) REFERENCES t_ws_renew (fk_policy_no) "+
                        ");");

                    } else if(qVersion == 20170101) {

                        // Keyed by speed_id alone. SQLite accepts sized type names such as
                        // REAL(30,15) and TEXT(50,0) but uses them only to choose column affinity,
                        // not to limit size.
                        getInstance().executeWithSql("CREATE TABLE t_claim_speed (" +
                           "   speed_id INTEGER NOT NULL," +
                           "   customer_id INTEGER NOT NULL," +
                           "   phone_no TEXT(20,0)," +
                           "   policy TEXT(50,0)," +
                           "   license TEXT(50,0)," +
                           "   latitude REAL(30,15)," +
                           "   longitude REAL(30,15)," +
                           "   remark TEXT," +
                           "   loss_date TEXT(20,0)," +
                           "   loss_time TEXT(20,0)," +
                           "   smk_staff_code_1 TEXT(50,0)," +
                           "   smk_staff_location_id_1 INTEGER," +
                           "   smk_staff_code_2 TEXT(50,0)," +
                           "   smk_staff_location_id_2 INTEGER," +
                           "   smk_staff_assigned_date TEXT(20,0)," +
                           "   report_no TEXT(50,0)," +
                           "   claim_no TEXT(50,0)," +
                           "   speed_app_status TEXT(10,0)," +
                           "   record_status TEXT(1,0),"+
                           "   record_created_date TEXT,"+
                           "   record_changed_date TEXT,"+
                           "  PRIMARY KEY(speed_id) "+
                          ");");

                    } else if(qVersion == 20170520) {
                        // Adds birthday with no backfill, so existing rows hold NULL there, which
                        // the row readers hand back as the empty string.
                        getInstance().executeWithSql("alter table t_customer add column birthday TEXT(20)");

                        //update DB for req to change password
                        getInstance().executeWithSql("alter table t_customer add column is_force_change_password TEXT(1)");
                        // Existing customers get Config.FLAG_NO, so rows that predate this step do
                        // not keep NULL in the new column.
                        getInstance().executeWithSql("update t_customer set is_force_change_password = '"+Config.FLAG_NO+"'");

                    } else if(qVersion == 20171122) {
                        // Three lookup tables, each keyed by its code column. t_network and
                        // t_network_amphur repeat province_name_th next to province_code.
                        getInstance().executeWithSql("CREATE TABLE t_network (" +
                           "   network_code TEXT NOT NULL," +
                           "   type_id TEXT," +
                           "   del TEXT," +
                           "   lat REAL(30,15)," +
                           "   lng REAL(30,15)," +
                           "   name TEXT," +
                           "   tel TEXT," +
                           "   email TEXT," +
                           "   address TEXT," +
                           "   province_code TEXT," +
                           "   province_name_th TEXT," +
                           "   amphur_code TEXT," +
                           "   amphur_name_th TEXT," +
                           "  PRIMARY KEY(network_code) "+
                          ");");

                        getInstance().executeWithSql("CREATE TABLE t_network_province (" +
                           "   province_code TEXT NOT NULL," +
                           "   name_th TEXT ," +
                           "  PRIMARY KEY(province_code) "+
                          ");");

                        getInstance().executeWithSql("CREATE TABLE t_network_amphur (" +
                           "   amphur_code TEXT NOT NULL," +
                           "   name_th TEXT ," +
                           "   name_en TEXT ," +
                           "   province_code TEXT ," +
                           "   province_name_th TEXT ," +
                           "  PRIMARY KEY(amphur_code) "+
                          ");");
                    } else if(qVersion == 20181121) {
                        //loss location columns for claim speed
                        getInstance().executeWithSql("alter table t_claim_speed add column loss_sub_district TEXT(50)");
                        // Each ALTER TABLE adds one column, and SQLite rejects a name that already
                        // exists, so running this step again on an upgraded table makes these
                        // statements return false.
                        getInstance().executeWithSql("alter table t_claim_speed add column loss_district TEXT(50)");
                        getInstance().executeWithSql("alter table t_claim_speed add column loss_province TEXT(50)");
                        getInstance().executeWithSql("alter table t_claim_speed add column loss_place TEXT(50)");
                        getInstance().executeWithSql("alter table t_claim_speed add column loss_soi TEXT(50)");
                        getInstance().executeWithSql("alter table t_claim_speed add column loss_road TEXT(50)");
                    }
                    // Placed after the branch so that an Exception thrown part-way through a step
                    // leaves dbVersion at the previous step.
                    dbVersion = qVersion; // update current version
                }
            } // end loop
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Nothing here writes this value into the database, so the caller has to keep it and pass
        // it back on the next run.
        return dbVersion;
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
        SQLiteDatabase checkDB = null;
        boolean isDB = false;

        try{
            String myPath = GET_DB_PATH() + DB_NAME;
            // Opening read-write, rather than only checking that the file exists, also sends an
            // unopenable file to the copy path. Any Exception, including the one raised when
            // GET_DB_PATH finds no shared instance, means false.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            isDB = true;

        }catch(Exception e){
            // database doesn't exist yet
            e.printStackTrace();
        }finally{
            // Closed at once so this probe connection does not stay open beside the helper's own.
            if(checkDB != null){ checkDB.close(); }
        }
        return isDB;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * @throws IOException
     */
    private void copyDataBase() throws IOException{

        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DB_NAME);

        // Path to the just created empty db
        final String outFileName = GET_DB_PATH() + DB_NAME;

        int length;

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];

        // Copies in 1024-byte chunks until read returns -1; a 2500-byte asset is written as 1024,
        // 1024 and 452 bytes.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        // Flushed and closed so every byte reaches the file before the method returns.
        myOutput.flush();
        myOutput.close();
        //Close the streams
        myInput.close();
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // All select methods come here. If the helper hands back a missing or closed connection,
        // the writable one is used instead.
        SQLiteDatabase db = super.getReadableDatabase();
        if(db == null || !db.isOpen())db = getWritableDatabase();
        return db;
    }

    /**
     * Left empty because the tables come from the copied asset and from migrateDatabase, not from
     * the helper.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    private void loadMetaDBTable(String tableName){
        if(metaTableFields==null)metaTableFields = new HashMap<String, ArrayList<String>>();
        if(metaPkFields==null)metaPkFields = new HashMap<String, ArrayList<String>>();
        ArrayList<String> fieldKeys = metaTableFields.get(tableName);
        if(fieldKeys==null){
            fieldKeys = new ArrayList<String>();
            ArrayList<String> pkKeys = new ArrayList<String>();
            ArrayList<HashMap<String,Object>> data = selectWithSql("PRAGMA table_info("+tableName+")");
            if(data!=null){
                for(int i=0; i<data.size();i++){
                    HashMap<String,Object> item = data.get(i);
                    String fieldName = (String)item.get("name");
                    int isPk = 0;
                    if(item.containsKey("pk")){
                        isPk = (Integer)item.get("pk");//Note that the primary key columns are 1 based.
                    }
                    fieldKeys.add(fieldName);
                    if(isPk > 0){
                        pkKeys.add(fieldName);
                    }
                }
            }
            // Stored even when empty, so a table with no primary key is not queried again.
            metaPkFields.put(tableName, pkKeys);
            metaTableFields.put(tableName, fieldKeys);
        }
    }

    /**
     * Runs one statement without a result on the writable connection. true means execSQL returned;
     * false covers null or empty SQL and any Exception, which is printed. execSQL takes one
     * statement per call.
     */
    public boolean executeWithSql(String sql){
        boolean isSuccess = false;
        if(sql==null || "".equals(sql))return isSuccess;
        try {
            SQLiteDatabase sqliteDB = getWritableDatabase();
            sqliteDB.execSQL(sql);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Builds one INSERT whose column list and ? placeholders follow the map's key order, then
     * binds each value at the same 1-based index. For keys id=7 and name="A" in that order it
     * compiles insert into t ( id,name ) values ( ?,? ) and binds 7 with bindLong and "A" with
     * bindString. Any value other than Integer or Double is cast to String, so a Long fails the
     * cast, the transaction ends without being marked successful, and false comes back.
     */
    public boolean insertWithTable(String tableName, HashMap<String, Object> mapParam){
        boolean isSuccess = false;
        if(tableName==null || "".equals(tableName))return isSuccess;

        if(mapParam==null) return isSuccess;

        loadMetaDBTable(tableName);

        try {
            SQLiteDatabase sqliteDB = getWritableDatabase();
            //begin transaction
            sqliteDB.beginTransactionNonExclusive();
            try {
                //Build insert command
                StringBuffer sbColumn = new StringBuffer("");
                StringBuffer sbValue = new StringBuffer("");

                ArrayList<String> arrKeys = new ArrayList<String>(mapParam.keySet());
                for (int i=0; i<arrKeys.size(); i++) {
                    String key = arrKeys.get(i);
                    sbColumn.append(key+",");
                    sbValue.append("?,");
                }
                // An empty map leaves both buffers empty, so no statement runs, yet the empty
                // transaction still commits and true is returned.
                if (sbColumn.length()>0 && sbValue.length()>0) {
                    // substring drops the trailing comma from each list. The keys are pasted in as
                    // column names, so they must be real column identifiers.
                    SQLiteStatement sqlStatement = sqliteDB.compileStatement("insert into "+tableName+" ( "+sbColumn.substring(0,sbColumn.length()-1)+" ) values ( "+sbValue.substring(0,sbValue.length()-1)+" )");
                    try {
                    for (int i=0; i<arrKeys.size(); i++) {
                        String key = arrKeys.get(i);
                        Object value = mapParam.get(key);
                        if (value instanceof Integer) {
                            sqlStatement.bindLong(i+1, (Integer) value);
                        } else if (value instanceof Double) {
                            sqlStatement.bindDouble(i+1, (Double) value);
                        } else {
                            sqlStatement.bindString(i+1, (String) value);
                        }
                    }
                    //execute sql
                    sqlStatement.execute();
                    sqlStatement.clearBindings();
                    } finally {
                        // Closed in finally so the compiled statement is released even when
                        // binding or execute throws.
                        sqlStatement.close();
                    }
                }

                // Reached only when every bind and the execute succeeded; without it
                // endTransaction rolls the insert back.
                sqliteDB.setTransactionSuccessful();
            } finally {
                //end transaction
                sqliteDB.endTransaction();
            }

            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Builds update t set a = ? ,b = ? where c = ? and d = ? from the two maps and binds the set
     * values first, then the where values, matching the placeholder order. A null or empty
     * mapWhere gives no WHERE clause, so every row is changed. An empty mapParam makes
     * substring(1) run on an empty buffer and throw, which yields false.
     */
    public boolean updateWithTable(String tableName, HashMap<String, Object> mapParam, HashMap<String, Object> mapWhere) {
        boolean isSuccess = false;
        if(tableName==null || "".equals(tableName))return isSuccess;

        if(mapParam==null) return isSuccess;

        loadMetaDBTable(tableName);

        try {
            SQLiteDatabase sqliteDB = getWritableDatabase();
            //begin transaction
            sqliteDB.beginTransactionNonExclusive();
            try {
                //Build update command
                StringBuffer sbWhere = new StringBuffer("");
                StringBuffer sbUpdate = new StringBuffer("");
                ArrayList<Object> objectList = new ArrayList<Object>();
                ArrayList<Object> setObjectList = new ArrayList<Object>();

                if (mapWhere!=null) {
                    ArrayList<String> whereList = new ArrayList<String>(mapWhere.keySet());
                    for (int i=0; i<whereList.size(); i++) {
                        String key = whereList.get(i);
                        Object value = mapWhere.get(key);
                        sbWhere.append(" and "+key+" = ? ");
                        objectList.add(value);
                    }
                }

                ArrayList<String> updateList = new ArrayList<String>(mapParam.keySet());
                for (int i=0; i<updateList.size(); i++) {
                    String key = updateList.get(i);
                    Object value = mapParam.get(key);
                    sbUpdate.append(","+key+" = ? ");
                    setObjectList.add(value);
                }
                String query = "update "+tableName+" set "+sbUpdate.substring(1);
                if (sbWhere.length()>0) {
                    // substring(4) strips the leading " and" from the first condition, so " and id
                    // = ? " becomes " id = ? ".
                    query += " where "+sbWhere.substring(4);
                }
                // set values are bound before where values
                objectList.addAll(0,setObjectList);
                SQLiteStatement sqlStatement = sqliteDB.compileStatement(query);
                try {
                for (int i=0; i<objectList.size(); i++) {
                    Object value = objectList.get(i);
                    // Same binding rules as insertWithTable: Integer through bindLong, Double
                    // through bindDouble, and anything else cast to String.
                    if (value instanceof Integer) {
                        sqlStatement.bindLong(i+1, (Integer) value);
                    } else if (value instanceof Double) {
                        sqlStatement.bindDouble(i+1, (Double) value);
                    } else {
                        sqlStatement.bindString(i+1, (String) value);
                    }
                }
                //execute sql
                sqlStatement.execute();
                sqlStatement.clearBindings();
                } finally {
                    sqlStatement.close();
                }

                sqliteDB.setTransactionSuccessful();
            } finally {
                //end transaction
                sqliteDB.endTransaction();
            }

            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Deletes rows whose columns equal every map value. The values are passed to
     * SQLiteDatabase.delete as text after String.valueOf, so 5 becomes "5" and a null value
     * becomes the text null. A null or empty map sends a null where clause, which deletes every
     * row, and the call runs outside any explicit transaction.
     */
    public boolean deleteWithTable(String tableName, HashMap<String, Object> mapParam){
        boolean isSuccess = false;
        if(tableName==null || "".equals(tableName))return isSuccess;

        loadMetaDBTable(tableName);

        try {
            SQLiteDatabase sqliteDB = getWritableDatabase();

            //Build WHERE command
            StringBuffer sbWhere = new StringBuffer("");

            ArrayList<String> objectList = new ArrayList<String>();

            if (mapParam!=null) {
                ArrayList<String> keys = new ArrayList<String>(mapParam.keySet());
                for (int i=0; i<keys.size(); i++) {
                    String key = keys.get(i);
                    Object value = mapParam.get(key);
                    sbWhere.append(" and "+key+" = ? ");
                    objectList.add(String.valueOf(value));
                }
            }
            sqliteDB.delete(tableName,
                    sbWhere.length()>0?sbWhere.substring(4, sbWhere.length()):null,
                    objectList.size()>0?objectList.toArray(new String[objectList.size()]):null);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Chooses by counting rows that match mapWhere: zero means insertWithTable, and any other
     * count means updateWithTable with the same mapWhere. A null mapWhere makes the count fail and
     * report 0, so this inserts. The count and the write are separate calls, not one transaction.
     */
    public boolean saveWithTable(String tableName, HashMap<String, Object> mapParam, HashMap<String, Object> mapWhere){
        boolean isSuccess = false;
        if(tableName==null || "".equals(tableName))return isSuccess;

        loadMetaDBTable(tableName);

        try {
            int count = selectCountWithTable(tableName, mapWhere);

            if (count==0) {
                isSuccess = insertWithTable(tableName, mapParam);
            } else {
                isSuccess = updateWithTable(tableName, mapParam, mapWhere);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Builds mapWhere from the table's primary key columns, taking each one's value from mapParam,
     * then chooses insert or update as the three-argument version does. A table with no primary
     * key gives an empty mapWhere, so the count covers the whole table: an empty table gets an
     * insert, and any other has every row updated.
     */
    public boolean saveWithTable(String tableName, HashMap<String, Object> mapParam){
        boolean isSuccess = false;
        if(tableName==null || "".equals(tableName))return isSuccess;

        loadMetaDBTable(tableName);

        try {
            //get primary keys
            HashMap<String,Object> mapWhere = new HashMap<String,Object>();
            ArrayList<String> pkList = metaPkFields.get(tableName);
            if(pkList!=null){
                for(String k:pkList){
                    // A key column missing from mapParam is put as null, and selectCountWithTable
                    // then binds the text null for it.
                    mapWhere.put(k, mapParam.get(k));
                }
            }

            int count = selectCountWithTable(tableName, mapWhere);

            if (count==0) {
                isSuccess = insertWithTable(tableName, mapParam);
            } else {
                isSuccess = updateWithTable(tableName, mapParam, mapWhere);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    public ArrayList<HashMap<String,Object>> selectWithTable(String tableName, HashMap<String,Object> mapParam){
        // Compares every key with =.
        return selectWithTable(tableName,mapParam, null);
    }

    /**
     * Selects all columns of rows that meet every condition in mapParam, joined with and, each
     * using the operator mapOp gives for that key or = by default. With score=5 and mapOp
     * score=">=" the clause is score >= ? with "5" bound. Values are bound as text, so comparisons
     * follow SQLite's affinity rules for the column. A null mapParam or any query error yields an
     * empty list; null comes back only for a missing table name.
     */
    public ArrayList<HashMap<String,Object>> selectWithTable(String tableName, HashMap<String,Object> mapParam, HashMap<String,String> mapOp){
        if(tableName==null || "".equals(tableName))return null;

        loadMetaDBTable(tableName);

        ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
        Cursor cursor = null;
        try {

            SQLiteDatabase sqliteDB = getReadableDatabase();
            StringBuffer sb = new StringBuffer("");

            ArrayList<String> objectList = new ArrayList<String>();
            ArrayList<String> keys = new ArrayList<String>(mapParam.keySet());
            for (int i=0; i<keys.size(); i++) {
                String key = keys.get(i);
                Object value = mapParam.get(key);

                String operator = null;
                if(mapOp!=null && mapOp.size()>0 && mapOp.containsKey(key))operator = mapOp.get(key);
                if(operator==null || "".equals(operator))operator="=";

                sb.append(" and "+key+" "+operator+" ? ");
                objectList.add(String.valueOf(value));
            }

            // Passing null as the column list selects every column.
            cursor = sqliteDB.query(tableName, null,
                    sb.length()>0?sb.substring(4, sb.length()):null,
                    objectList.size()>0?objectList.toArray(new String[objectList.size()]):null,
                    null, null, null);
            if (cursor!=null && cursor.moveToFirst()) {
                String[] columnNames = cursor.getColumnNames();
                do {
                    HashMap<String,Object> item = new HashMap<String,Object>();
                    for (int index=0; index<columnNames.length; index++) {
                        int type = cursor.getType(index);
                        String columnName = cursor.getColumnName(index);
                        // INTEGER cells become Integer through getInt, FLOAT cells Double, and all
                        // others go through getString. A SQL NULL is neither INTEGER nor FLOAT, so
                        // getString returns null and the fallback below turns it into the empty
                        // string. Callers therefore cannot tell NULL from an empty text value.
                        Object columnValue = type==Cursor.FIELD_TYPE_INTEGER?new Integer(cursor.getInt(index)):
                                type==Cursor.FIELD_TYPE_FLOAT?new Double(cursor.getDouble(index)):
                                        cursor.getString(index);
                        if (columnValue==null) {
                            columnValue = type==Cursor.FIELD_TYPE_INTEGER?new Integer(0):
                                    type==Cursor.FIELD_TYPE_FLOAT?new Double(0):
                                            "";
                        }
                        item.put(columnName, columnValue);
                    }
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released on both the success path and the error
            // path.
            if (cursor!=null) {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    public HashMap<String,Object> selectFirstWithTable(String tableName, HashMap<String,Object> mapParam){
        return selectFirstWithTable(tableName,mapParam, null);
    }

    /**
     * Same query building as selectWithTable but reads only the first row. null means no row
     * matched, the table name was empty, mapParam was null, or the query failed before a row was
     * read.
     */
    public HashMap<String,Object> selectFirstWithTable(String tableName, HashMap<String,Object> mapParam, HashMap<String,String> mapOp){
        if(tableName==null || "".equals(tableName))return null;

        loadMetaDBTable(tableName);

        HashMap<String,Object> item = null;
        Cursor cursor = null;
        try {

            SQLiteDatabase sqliteDB = getReadableDatabase();
            StringBuffer sb = new StringBuffer("");

            ArrayList<String> objectList = new ArrayList<String>();
            ArrayList<String> keys = new ArrayList<String>(mapParam.keySet());
            for (int i=0; i<keys.size(); i++) {
                String key = keys.get(i);
                Object value = mapParam.get(key);

                String operator = null;
                if(mapOp!=null && mapOp.size()>0 && mapOp.containsKey(key))operator = mapOp.get(key);
                if(operator==null || "".equals(operator))operator="=";

                sb.append(" and "+key+" "+operator+" ? ");
                objectList.add(String.valueOf(value));
            }
            cursor = sqliteDB.query(tableName, null,
                    sb.length()>0?sb.substring(4, sb.length()):null,
                    objectList.size()>0?objectList.toArray(new String[objectList.size()]):null,
                    null, null, null);
            if (cursor!=null && cursor.moveToFirst()) {
                // Created only once a first row exists, which is what lets null stand for no
                // match.
                item = new HashMap<String,Object>();
                String[] columnNames = cursor.getColumnNames();
                for (int index=0; index<columnNames.length; index++) {
                    int type = cursor.getType(index);
                    String columnName = cursor.getColumnName(index);
                    Object columnValue = type==Cursor.FIELD_TYPE_INTEGER?new Integer(cursor.getInt(index)):
                            type==Cursor.FIELD_TYPE_FLOAT?new Double(cursor.getDouble(index)):
                                    cursor.getString(index);
                    if (columnValue==null) {
                        columnValue = type==Cursor.FIELD_TYPE_INTEGER?new Integer(0):
                                type==Cursor.FIELD_TYPE_FLOAT?new Double(0):
                                        "";
                    }
                    item.put(columnName, columnValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor!=null) {
                cursor.close();
                cursor = null;
            }
        }
        return item;
    }

    /**
     * Runs raw SQL with no bound arguments, so any values must already be in the text. It returns
     * null only for null or empty SQL, and an empty list for no rows or any error.
     */
    public ArrayList<HashMap<String,Object>> selectWithSql(String sql) {
        if(sql==null || "".equals(sql))return null;
        ArrayList<HashMap<String,Object>> list  = new ArrayList<HashMap<String,Object>>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqliteDB = getReadableDatabase();
            cursor = sqliteDB.rawQuery(sql, null);
            if (cursor!=null && cursor.moveToFirst()) {
                String[] columnNames = cursor.getColumnNames();
                do {
                    HashMap<String,Object> item = new HashMap<String,Object>();
                    for (int index=0; index<columnNames.length; index++) {
                        int type = cursor.getType(index);
                        String columnName = cursor.getColumnName(index);
                        // Same cell conversion as selectWithTable, so a SQL NULL arrives as the
                        // empty string.
                        Object columnValue = type==Cursor.FIELD_TYPE_INTEGER?new Integer(cursor.getInt(index)):
                                type==Cursor.FIELD_TYPE_FLOAT?new Double(cursor.getDouble(index)):
                                        cursor.getString(index);
                        if (columnValue==null) {
                            columnValue = type==Cursor.FIELD_TYPE_INTEGER?new Integer(0):
                                    type==Cursor.FIELD_TYPE_FLOAT?new Double(0):
                                            "";
                        }
                        item.put(columnName, columnValue);
                    }
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor!=null) {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    /**
     * First row of raw SQL as a map, or null for null or empty SQL, no rows, or an error before
     * the first row.
     */
    public HashMap<String,Object> selectFirstWithSql(String sql) {
        if(sql==null || "".equals(sql))return null;
        HashMap<String,Object> item = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqliteDB = getReadableDatabase();
            cursor = sqliteDB.rawQuery(sql, null);
            if (cursor!=null && cursor.moveToFirst()) {
                item = new HashMap<String,Object>();
                String[] columnNames = cursor.getColumnNames();
                for (int index=0; index<columnNames.length; index++) {
                    int type = cursor.getType(index);
                    String columnName = cursor.getColumnName(index);
                    Object columnValue = type==Cursor.FIELD_TYPE_INTEGER?new Integer(cursor.getInt(index)):
                            type==Cursor.FIELD_TYPE_FLOAT?new Double(cursor.getDouble(index)):
                                    cursor.getString(index);
                    if (columnValue==null) {
                        columnValue = type==Cursor.FIELD_TYPE_INTEGER?new Integer(0):
                                type==Cursor.FIELD_TYPE_FLOAT?new Double(0):
                                        "";
                    }
                    item.put(columnName, columnValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor!=null) {
                cursor.close();
                cursor = null;
            }
        }
        return item;
    }

    /**
     * Reads the first column of the first row as text. No row, an error and a SQL NULL all leave v
     * null before it goes through Utilities.nullToStr, while null or empty SQL returns null at
     * once without that call.
     */
    public String selectStringWithSql(String sql) {
        if(sql==null || "".equals(sql))return null;
        String v = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqliteDB = getReadableDatabase();
            cursor = sqliteDB.rawQuery(sql, null);
            if (cursor!=null && cursor.moveToFirst()) {
                String[] columnNames = cursor.getColumnNames();
                if (columnNames!=null && columnNames.length>0) {
                    v = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor!=null) {
                cursor.close();
                cursor = null;
            }
        }
        return Utilities.nullToStr(v);
    }

    /**
     * Reads the first column of the first row as an int. 0 stands alike for null or empty SQL, no
     * row and any error, so callers cannot tell these from a real 0.
     */
    public int selectIntWithSql(String sql) {
        if(sql==null || "".equals(sql))return 0;
        int v = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqliteDB = getReadableDatabase();
            cursor = sqliteDB.rawQuery(sql, null);
            if (cursor!=null && cursor.moveToFirst()) {
                String[] columnNames = cursor.getColumnNames();
                if (columnNames!=null && columnNames.length>0) {
                    v = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor!=null) {
                cursor.close();
                cursor = null;
            }
        }
        return v;
    }

    /**
     * Same as selectIntWithSql but through getDouble, with 0 for every failure case.
     */
    public double selectDoubleWithSql(String sql) {
        if(sql==null || "".equals(sql))return 0;
        double v = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqliteDB = getReadableDatabase();
            cursor = sqliteDB.rawQuery(sql, null);
            if (cursor!=null && cursor.moveToFirst()) {
                String[] columnNames = cursor.getColumnNames();
                if (columnNames!=null && columnNames.length>0) {
                    v = cursor.getDouble(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor!=null) {
                cursor.close();
                cursor = null;
            }
        }
        return v;
    }

    /**
     * Counts rows whose columns equal every map value, joined with and, using select count(1) with
     * bound text arguments. Integer 5 is bound as "5" and Double 2.5 as "2.5"; other values, null
     * included, go through String.valueOf. An empty map counts the whole table, and a null map
     * throws inside the try and yields 0, which saveWithTable reads as no match.
     */
    public int selectCountWithTable(String tableName, HashMap<String, Object> mapParam){
        if(tableName==null || "".equals(tableName))return 0;

        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqliteDB = getReadableDatabase();
            StringBuffer sb = new StringBuffer("");

            ArrayList<Object> objectList = new ArrayList<Object>();
            ArrayList<String> keys = new ArrayList<String>(mapParam.keySet());
            for (int i=0; i<keys.size(); i++) {
                String key = keys.get(i);
                Object value = mapParam.get(key);
                sb.append(" and "+key+" = ? ");
                objectList.add(value);
            }

            // Only column 0 is read, so the rec_count alias has no effect on the result.
            String query = "select count(1) as rec_count from ";
            query = query+tableName;
            if (sb.length()>0) {
                query = query+" where ";
                query = query+sb.substring(4);
            }

            String[] saParamArray = new String[objectList.size()];
            for(int i=0; i<objectList.size(); i++){
                Object value = objectList.get(i);
                if (value instanceof Integer) {
                    saParamArray[i] = String.valueOf(((Integer) value).intValue());
                } else if (value instanceof Double) {
                    saParamArray[i] = String.valueOf(((Double) value).doubleValue());
                } else {
                    saParamArray[i] = String.valueOf(value);
                }
            }

            cursor = sqliteDB.rawQuery(query, saParamArray);
            cursor.moveToFirst();
            if (cursor!=null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor!=null) {
                cursor.close();
                cursor = null;
            }
        }
        return count;
    }

    /**
     * Returns the largest record_changed_date in a table as text. An empty table name, an empty
     * table (where max gives NULL), a table without that column (where the query fails) or an
     * empty value all produce the fallback string. max compares TEXT values as strings, so it
     * picks the latest moment only when every value uses the same fixed-width digit layout as the
     * fallback.
     */
    public String selectMaxRecordChangedDateWithTable(String tableName) {
        if(tableName==null || "".equals(tableName))return "19000101000000";
        String record_changed_date = "";
        Cursor cursor = null;

        try {
            SQLiteDatabase sqliteDB = getReadableDatabase();
            cursor = sqliteDB.query(tableName, new String[] {"max(record_changed_date)"},
                    null, null, null, null, null);
            if (cursor!=null && cursor.moveToFirst()) {
                record_changed_date = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor!=null) {
                cursor.close();
                cursor = null;
            }
        }
        if (record_changed_date==null || record_changed_date.length()<=0) {
            record_changed_date = "19000101000000"; //  DateTime(1900, 1, 1)
        }
        return record_changed_date;
    }
}
