/*
 * Central table of app-wide constants: request codes, status and type codes, photo positions, menu
 * IDs, default data file paths, and user-facing message text. Most entries are short string codes,
 * and several groups reuse the same literal, such as "N" or "H". Code that compares against one of
 * these values has to know which group it is checking. The message builders are static methods
 * that join their arguments into fixed text by plain string concatenation. The default file paths
 * are the only values computed from another class, and they are set once when Config is first
 * initialized.
 */
package galnenix.com.smk.shared;

import galnenix.com.smk.util.Utilities;

/**
 * Every field is static, and all but the first four are not final, so any code can reassign a
 * value at runtime and every later reader sees the new one. None of these fields is volatile or
 * guarded by a lock.
 */
public class Config {
    // PUBLIC CONSTANTS
    public static final int REQUEST_CODE_ASK_PERMISSION = 1;
    /**
     * Key string paired with REQUEST_BARCODE_READER. Sender and receiver should both reference
     * this field rather than retype the text, so the lookup key matches exactly.
     */
    public static final String BARCODE_READER_RESULT = "BARCODE_READER_RESULT";
    /**
     * Request code 10 differs from REQUEST_CODE_ASK_PERMISSION (1), so a handler that receives a
     * code can tell a barcode result from a permission result.
     */
    public static final int REQUEST_BARCODE_READER = 10;

    /**
     * As a static final literal this is a constant expression, so classes that read it copy its
     * value at build time, and changing it means rebuilding them.
     */
    public static final boolean IS_DEBUG = false;

    // CONFIG
    public static String APP_CODE = "SMKSpeedApp";
    public static String APP_VERSION = "6.3.1";
    public static String APP_SECRET_CODE = "APP_SECRET_PLACEHOLDER";
    public static String APP_FILE_DIRECTORY = "";
    public static String FLAG_YES = "Y";
    public static String FLAG_NO = "N";

    // NOTIFICATION CHANNEL ID
    public static String NOTIFICATION_CHANNEL_ID = "SPEEDAPP_STATUS";

    // SAMPLE USER FOR TESTING
    public static String USERNAME_FOR_TESTING = "0800000000";
    public static String PASSWORD_FOR_TESTING = "PASSWORD_PLACEHOLDER";
    public static String EMAIL_FOR_TESTING = "test.user@mail.example";

    // DEFAULT DATA FILE
    public static String DEFAULT_NETWORK_DATA_ZIP = "default_network_data.zip";
    public static String DEFAULT_FILE_NETWORK_DATE = "2018-10-30";
    /**
     * These four paths are built once, during Config's static initialization, by concatenating the
     * result of Utilities.getAppPath() with a file name, adding no separator here. Later changes
     * to the app path do not reach them unless the fields are reassigned. If getAppPath() throws,
     * Config fails to initialize, and later uses of the class fail too.
     */
    public static String DEFAULT_FILE1_GET_BRANCHSMK_XMLFILE = Utilities.getAppPath() + "get_branchsmk_20181030.xml";
    public static String DEFAULT_FILE2_GET_NETWORKSMK_XMLFILE = Utilities.getAppPath() + "get_networksmk_20181030.xml";
    public static String DEFAULT_FILE3_GET_PROVINCE_XMLFILE = Utilities.getAppPath() + "get_provincesmk_20181030.xml";
    public static String DEFAULT_FILE4_GET_AMPHUR_XMLFILE = Utilities.getAppPath() + "get_amphursmk_20181030.xml";
    public static int DEFAULT_DELAY_TIME_FOR_PHOTO = 500;


    // APP ACCESS DENIED
    public static String TEXT_APP_ACCESS_DENIED = "access_denied";
    public static String TEXT_APP_ACCESS_DENIED_DESCRIPTION = "The resource owner or authorization server denied the request.";

    // APP PAGE CODE
    public static String PAGE_CODE_AS_CAR_CHECK = "CAR_CHECK";
    public static String PAGE_CODE_AS_CAR_CHECK_VIEW = "CAR_CHECK_VIEW";
    public static String PAGE_CODE_AS_RENEW_POLICY = "RENEW_POLICY";
    public static String PAGE_CODE_AS_CLAIM_VIEW = "CLAIM_VIEW";

    // USER TYPE
    public static String USER_TYPE_AS_ADMIN = "A";
    public static String USER_TYPE_AS_CALL_CENTER = "C";
    public static String USER_TYPE_AS_SURVEYOR = "S";

    // AGENT TYPE
    public static String AGENT_TYPE_AS_AG = "AG";
    public static String AGENT_TYPE_AS_CS = "CS";
    public static String AGENT_TYPE_AS_EM = "EM";
    public static String AGENT_TYPE_AS_GA = "GA";
    public static String AGENT_TYPE_AS_SP = "SP";

    // UPLOAD STATUS CODE
    public static String SEND_DATA_STATUS_AS_NEW = "N";
    public static String SEND_DATA_STATUS_AS_COMPLETED = "C";
    public static String SEND_DATA_STATUS_AS_FAILED = "F";

    // CAR CHECK STATUS
    public static String CAR_CHECK_STATUS_AS_NEW = "N";
    public static String CAR_CHECK_STATUS_AS_APPROVED = "A";
    public static String CAR_CHECK_STATUS_AS_WAITING = "W";
    public static String CAR_CHECK_STATUS_AS_HOLD = "H";

    // CLAIM TYPE
    public static String CLAIM_TYPE_SPEED = "B";
    public static String CLAIM_TYPE_NORMAL = "A";

    // CLAIM SPEED STATUS
    public static String CLAIM_SPEED_STATUS_AS_WAITING = "W";
    public static String CLAIM_SPEED_STATUS_AS_SEND = "S";
    public static String CLAIM_SPEED_STATUS_AS_ACCEPT = "A";
    public static String CLAIM_SPEED_STATUS_AS_FINISH = "F";

    // CLAIM STATUS
    public static String CLAIM_STATUS_AS_NEW = "1";
    public static String CLAIM_STATUS_AS_WAITING_PHOTO = "2";
    public static String CLAIM_STATUS_AS_VERIFYING = "3";
    public static String CLAIM_STATUS_AS_CLOSED = "4";
    public static int CLAIM_STATUS_NEW = 1;
    public static int CLAIM_STATUS_WAITING_PHOTO = 2;
    public static int CLAIM_STATUS_WAITING_VERIFY = 3;
    public static int CLAIM_STATUS_COMPLETED = 4;

    // RENEW POLICY STATUS
    public static String RENEW_POLICY_STATUS_AS_NEW = "N";
    public static String RENEW_POLICY_STATUS_AS_WAITING = "W";
    public static String RENEW_POLICY_STATUS_AS_APPROVED = "A";
    public static String RENEW_POLICY_STATUS_AS_REJECT = "H";

    // PREMIUM TYPE
    public static String PREM_TYPE_AS_WITH_DETAILS = "2";
    public static String PREM_TYPE_AS_WITHOUT_DETAILS = "1";

    // PHOTO TYPE
    public static String PHOTO_TYPE_AS_CAR_LICENSE_NO = "1";
    public static String PHOTO_TYPE_AS_DOCUMENT_DRIVER = "2";
    public static String PHOTO_TYPE_AS_DAMAGE = "3";
    public static String PHOTO_TYPE_AS_CHASSIS = "4";
    public static String PHOTO_TYPE_AS_CAR_CHECK = "5";

    // PHOTO STATUS
    public static String PHOTO_STATUS_AS_ERROR = "E";
    public static String PHOTO_STATUS_AS_POSITION_CORRECTED = "T";
    public static String PHOTO_STATUS_AS_POSITION_UNCORRECTED = "F";
    public static String PHOTO_STATUS_AS_POSITION_NONE = "N";

    // PHOTO POSITION
    public static String POSITION_FRONT = "F";
    public static String POSITION_LEFT_FRONT = "LF";
    public static String POSITION_LEFT_BACK = "LB";
    public static String POSITION_RIGHT_FRONT = "RF";
    public static String POSITION_RIGHT_BACK = "RB";
    public static String POSITION_BACK = "B";
    public static String POSITION_TOP = "T";

    // PHOTO NAME PREFIX
    public static String PREFIX_CLAIM_IMAGE = "CLAIM_";
    public static String PREFIX_CAR_CHECK_IMAGE = "CHECK_";

    // MENU ID
    public static int MENU_MY_INSURANCE_ID = 1;
    public static int MENU_NEW_CLAIM_ACCIDENT_ID = 2;
    public static int MENU_VIEW_CLAIM_ACCIDENT_ID = 3;
    public static int MENU_DAMAGE_LIST_ID = 4;
    public static int MENU_POLICY_RENEWAL_ID = 5;
    public static int MENU_CAR_INSPECTION_ID = 6;
    public static int MENU_LOGOUT_ID = 7;

    // POLICY STATUS
    public static String POLICY_STATUS_ACTIVED = "ACTIVE";
    public static String POLICY_STATUS_SENT = "SENT";
    public static String POLICY_STATUS_WITHDAWN = "WITHDAWN";
    public static String POLICY_STATUS_PAID = "PAID";
    public static String POLICY_STATUS_CANCELED = "CANCEL";

    // POLICY TYPE
    public static String POLICY_TYPE_COM = "CO";
    public static String POLICY_TYPE_VOLUNTEER = "V0";
    public static String POLICY_TYPE_VOLUNTEER_1 = "V1";

    /**
     * These are zero-based positions. The volunteer set has three (0–2) and the compulsory set has
     * two (0–1). Because the two sets overlap, an index only has meaning together with the policy
     * type.
     */
    public static int E_POLICY_VOLUNTEER_TABLE = 0;
    public static int E_POLICY_VOLUNTEER_CONDITION = 1;
    public static int E_POLICY_VOLUNTEER_ROAD_SIDE = 2;

    public static int E_POLICY_COM_TABLE = 0;
    public static int E_POLICY_COM_CONDITION = 1;

    /**
     * Both renew fields use "2" and "1", so the same text means different things depending on
     * which field it is compared against.
     */
    public static String RENEW_AGENT_TYPE_AS_AGENT = "2";
    public static String RENEW_AGENT_TYPE_AS_CUSTOMER = "1";
    public static String RENEW_TYPE_AS_WITH_DETAILS = "2";
    public static String RENEW_TYPE_AS_WITHOUT_DETAILS = "1";


    // ID KEY
    public static int KEY_TEMP_CLAIM_ID = -99999;
    public static int KEY_TEMP_PHOTO_HEADER_ID = -99999;

    // LIMIT QUANTITY
    public static int DEFAULT_NO_OF_QUANTITY = 20;
    /**
     * "CS" is also AGENT_TYPE_AS_CS, so a "CS" value cannot show on its own which group it came
     * from.
     */
    public static String SERVICE_USER_TYPE_AS_STAFF = "SF";
    public static String SERVICE_USER_TYPE_AS_CUSTOMER = "CS";
    public static String SERVICE_USER_TYPE_AS_GARAGE = "GR";
    /**
     * Multi-character separator made of characters that a regex treats as special ($ is a
     * metacharacter). Splitting on it with String.split needs
     * Pattern.quote(SERVICE_USER_TYPE_SEPARATE); for example, "SF#$$#abc" then splits into "SF"
     * and "abc".
     */
    public static String SERVICE_USER_TYPE_SEPARATE = "#$$#";
    public static int SERVICE_USER_LOGIN = 1;


    // RECORD STATUS
    public static String RECORD_STATUS_ACTIVE = "A";
    public static String RECORD_STATUS_SUSPEND = "S";

    // CALL CENTER
    public static String PHONE_NO_SMK_CALL_CENTER = "1596";


    // MESSAGE FORMAT
    public static String TEXT_USER_LOGIN_FAILED = "Your username and/or password are invalid.\nPlease login again.";
    /**
     * The minutes are inserted as plain decimal digits with no formatting: 15 appears as "15", and
     * a negative value keeps its minus sign.
     */
    public static String TEXT_USER_SESSION_TIMEOUT(int minutes) {
        return "กรุณา login เข้าระบบใหม่ เนื่องจากท่านค้างหน้าจอไว้เกิน "+minutes+" นาที";
    }
    public static String TEXT_USER_CHANGE_PASSWORD_SUCCESSFULLY = "Your password have changed successfully.";
    public static String TEXT_USER_FORGOT_PASSWORD_SUCCESSFULLY = "ระบบจะส่ง Password ใหม่ ไปยัง E-mail ของคุณ";
    public static String TEXT_USER_REGISTER_SUCCESSFULLY = "ลงทะเบียน SMK Speed App เรียบร้อยแล้วค่ะ";

    public static String TEXT_NOT_CONNECTED_TO_NETWORK_WARNING = "Not connected to network.";
    public static String TEXT_CANT_CONNECT_SERVER = "Cannot connect to server.";
    public static String TEXT_UNAUTHORIZED_ACCESS = "Unauthorized access.";

    public static String TEXT_REMOVE_INSURANCE_SUCCESSFULLY = "Remove policy successfully.";
    public static String TEXT_SAVE_INSURANCE_SUCCESSFULLY = "Save policy successfully.";
    public static String TEXT_SAVE_CAR_CHECK_SUCCESSFULLY = "Save car check successfully.";
    public static String TEXT_SAVE_CLAIM_SUCCESSFULLY = "Save claim successfully.";

    public static String TEXT_NO_DATA_FOUND = "ไม่มีข้อมูล";
    public static String TEXT_INSURANCE_NO_DATA_FOUND = "ไม่พบข้อมูลกรมธรรม์";
    public static String TEXT_INSURANCE_EXPIRED_WARNING = "กรมธรรม์ไม่อยู่ในช่วงวันคุ้มครอง กรุณาติดต่อ Call Center 1596";
    public static String TEXT_INSURANCE_CANCELED_WARNING = "วันแจ้งเคลมไม่อยู่ในช่วงวันคุ้มครอง กรุณาติดต่อแผนกบริการสินไหม โทร.1596 กด 2";
    public static String TEXT_INSURANCE_NO_DATA_FOUND_WARNING = "กรุณาระบุหมายเลขทะเบียนรถยนต์ หรือเลขที่กรมธรรม์ กรุณาลองใหม่อีกครั้ง หากมีข้อสงสัย กรุณาติดต่อ Call Center 1596 กด 2";
    public static String TEXT_GPS_NOT_AVAILABLE = "GPS location service is not available.";
    public static String TEXT_CAMERA_NOT_AVAILABLE = "Camera is not available.";
    public static String TEXT_CALL_PHONE_NOT_AVAILABLE = "Call phone number is not available.";

    public static String TEXT_TITLE_NO_DATA_FOUND = "ไม่พบข้อมูล !";
    public static String TEXT_TITLE_WARNING = "Warning !";
    public static String TEXT_TITLE_SUCCESSFUL = "Successful !";
    public static String TEXT_TITLE_LOGOUT= "Log out !";
    public static String TEXT_TITLE_CONFIRM = "Confirm !";
    public static String TEXT_TITLE_ERROR = "Error !";
    public static String TEXT_TITLE_NOTIFY = "Notify !";
    public static String TEXT_TITLE_UPGRADE_REQUIRED = "Upgrade Required !";

    public static String TEXT_BUTTON_OK = "Ok";
    public static String TEXT_BUTTON_NO = "No";
    public static String TEXT_BUTTON_YES = "Yes";
    public static String TEXT_BUTTON_CANCEL = "Cancel";
    public static String TEXT_BUTTON_CLOSE = "Close";
    public static String TEXT_BUTTON_EXIT = "Exit";
    public static String TEXT_BUTTON_SAVE = "Save";
    public static String TEXT_BUTTON_CALL_CENTER = "โทรหา Call Center";

    public static String WEB_SMK_POLICY_CONDITION_URL = "http://insurer.example/app/policy_Condition.htm";

    public static String TEXT_CONFIRM_LOGOUT = "คุณต้องการจะออกจากโปรแกรมใช่หรือไม่ ?";
    public static String TEXT_CONFIRM_EXIT_PAGE = "คุณต้องการจะออกจากหน้าต่างนี้ใช่หรือไม่ ?";
    public static String TEXT_CONFIRM_REMOVE_INSURANCE = "คุณต้องการจะลบข้อมูลกรมธรรม์ใช่หรือไม่ ?";
    /**
     * Like the other builders below, this concatenates its argument unchanged, so a null field
     * prints as the text "null" and an empty one leaves only the fixed words.
     */
    public static String TEXT_FIND_FIELD_WARNING(String field) {
        return "ไม่พบ "+field+" !!";
    }
    public static String TEXT_CONFIRM_RENEW_POLICY(String policyType) {
        return "กรุณายืนยัน เพื่อต่ออายุกรมธรรม์แบบ "+policyType+" ใช่หรือไม่ ?";
    }
    public static String TEXT_INPUT_FIELD_WARNING(String field) {
        return "กรุณาใส่ข้อมูล "+field+" !!";
    }
    public static String TEXT_SELECT_FIELD_WARNING(String field) {
        return "กรุณาเลือกข้อมูล "+field+" !!";
    }

    /**
     * Output order is the reverse of parameter order. For example, TEXT_UPLOADING_DATA(3, 1)
     * returns "Uploading photos (1 / 3). Please waiting...".
     */
    public static String TEXT_UPLOADING_DATA(int total, int uploading) {
        return "Uploading photos ("+uploading+" / "+total+"). Please waiting...";
    }

    public static String TEXT_PLEASE_WAITING = "Loading. Please waiting...";
    public static String TEXT_INITIALIZING = "Initialize information. Please waiting...";
    public static String TEXT_CHECKING_DATA = "Loading. Checking data...";
    public static String TEXT_REMOVING_DATA = "Loading. Removing data...";

    /**
     * The policy number is inserted as given between fixed text, with no trimming or check. A null
     * value yields "null" in the message.
     */
    public static String TEXT_RENEW_POLICY_EXPIRED(String policyNo){
        return "กรมธรรม์หมายเลข " + policyNo + " หมดอายุแล้ว ถ้ามีข้อสงสัย สามารถติดต่อได้ที่หมายเลข โทร. 1596";
    }
    public static String TEXT_RENEW_POLICY_WAITING(String policyNo) {
        return "กรมธรรม์หมายเลข "+policyNo+" ได้รับแจ้งการต่ออายุแล้ว และอยู่ระหว่างดำเนินการ ถ้ามีข้อสงสัย สามารถติดต่อได้ที่หมายเลข โทร. 1596";
    }
    public static String TEXT_RENEW_POLICY_APPROVED(String policyNoApproved) {
        return "การต่ออายุกรมธรรม์ของท่านได้รับการอนุมัติแล้ว เลขที่กรมธรรม์ใหม่คือ "+policyNoApproved+" ถ้ามีข้อสงสัย สามารถติดต่อได้ที่หมายเลข โทร. 1596";
    }
}
