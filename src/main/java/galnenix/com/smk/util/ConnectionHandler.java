/*
 * Builds server URLs and sends blocking HTTP form posts to a web service. It also runs four
 * background tasks that pull network, branch, Amphur and province reference data over SOAP into
 * local tables. The service post methods turn a caller's map into a JSON string with the app code
 * and version added. They send that string with the method name, its length and an access token as
 * form fields through one shared HTTP client, and return the response body or an empty string.
 * Each SOAP task shows a progress dialog, turns response rows into model objects saved through
 * SqlManager's shared instance, and reports success or an error message to a listener registered
 * before the task runs.
 */
package galnenix.com.smk.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.speedapp.model.network.DistrictModel;
import galnenix.com.smk.speedapp.model.network.NetworkSmkModel;
import galnenix.com.smk.speedapp.model.network.ProvinceModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Holds only static members, and the request methods all use the same static client and host
 * field, so changing either affects every later call from any thread.
 */
public class ConnectionHandler {

    /**
     * Content types for request parts; the file and photo upload methods below tag every file part
     * with MEDIA_TYPE_JPG, whatever the file actually holds.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
    public static final MediaType MEDIA_TYPE_FORM_DATA = MediaType.parse("application/multipart/form-data; charset=utf-8");
    /**
     * One client used by every post method. Each method sets 60-second connect and read timeouts
     * on this object just before its call, so the setting lives on the shared client rather than
     * on a single request.
     */
    private static OkHttpClient httpClient = new OkHttpClient();

    /**
     * Host and base path, read by every URL builder at call time. Assigning a new value redirects
     * all later requests without rebuilding anything.
     */
    public static String SERVER_HOST_NAME_URL = "service.example/WS_SpeedApp";

    /**
     * Service path segments. GET_SERVER_URL_BY_NAME always uses SERVER_SERVICE_NAME_AS_CUSTOMER,
     * while the overloads taking serviceName accept any segment, such as one of these.
     */
    public static String SERVER_SERVICE_NAME_AS_CUSTOMER = "webService";
    public static String SERVER_SERVICE_NAME_AS_CUSTOMER_AUTH = "webServiceAuth";
    public static String SERVER_SERVICE_NAME_AS_AGENT = "webServiceAgentApp";
    public static String SERVER_SERVICE_NAME_AS_STAFF = "webServiceStaffApp";

    /**
     * Fixed account endpoints under the same base path; they are rebuilt on each call, so they
     * follow any change to SERVER_HOST_NAME_URL.
     */
    public static String GET_SERVER_CUSTOMER_LOGIN_URL() { return "https://" + SERVER_HOST_NAME_URL + "/services/public/index.php/oauth/access_token"; }
    public static String GET_SERVER_CUSTOMER_SIGNUP_URL() { return "https://" + SERVER_HOST_NAME_URL + "/services/public/index.php/account/signup"; }
    public static String GET_SERVER_CUSTOMER_FORGOT_PASSWORD_URL() { return "https://" + SERVER_HOST_NAME_URL + "/services/public/index.php/account/forgot"; }
    /**
     * Joins scheme, host, the fixed index.php path, the customer service segment and methodName.
     * For example, "export" yields the host followed by
     * /services/public/index.php/webService/export.
     */
    public static String GET_SERVER_URL_BY_NAME(String methodName) {
        return "https://" + SERVER_HOST_NAME_URL + "/services/public/index.php/" + SERVER_SERVICE_NAME_AS_CUSTOMER + "/" + methodName;
    }

    /**
     * Same layout as GET_SERVER_URL_BY_NAME but with a caller-chosen service segment, so passing
     * SERVER_SERVICE_NAME_AS_CUSTOMER gives the identical URL.
     */
    public static String GET_SERVER_SERVICE_URL_BY_NAME(String serviceName, String methodName) {
        return "https://" + SERVER_HOST_NAME_URL + "/services/public/index.php/" + serviceName + "/" + methodName;
    }

    /**
     * path and fileName are joined with no separator, so path must end with a slash. Every space
     * in the whole result becomes %20: path "files/" and name "a b.jpg" end in files/a%20b.jpg. No
     * other characters are escaped.
     */
    public static String GET_SERVER_FILE_URL(String path, String fileName) {
        return ("https://" + SERVER_HOST_NAME_URL + "/" + path + fileName).replaceAll(" ", "%20");
    }

    public static String GET_SERVER_IMAGE_URL(String url){
        if(!url.toLowerCase().contains("http://") && !url.toLowerCase().contains("https://"))
            url = "http://" + url;
        return url.replaceAll(" ", "%20");
    }

    /**
     * Posts method and message to the customer service's export endpoint as a URL-encoded form and
     * returns the raw response body. The call blocks until the server answers or a 60-second
     * timeout passes, and Android rejects network calls on the main thread, so callers must run
     * this in the background. An empty string comes back for a missing method, for an I/O failure
     * and for an empty reply alike.
     */
    public static String postExportServiceRequest(String accessToken, String method, HashMap<String, Object> message){
        String result = "";

        // A null or empty method name skips the request entirely.
        if(method == null || "".equals(method))
            return result;

        try {
            // A null message becomes a new empty map. A non-null one is the caller's own map, so
            // the two app fields added next remain in it after the call and overwrite any keys
            // with the same names.
            message = (message == null) ? new HashMap<String, Object>() : message;
            message.put("appCode", Config.APP_CODE);
            message.put("appVersion", Config.APP_VERSION);

            // The whole payload travels as one JSON string inside a single form field, so nested
            // maps or lists in message are serialized by JSONObject, not by the form encoder.
            String messageStr = new JSONObject(message).toString();

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("method", method);
            hashMap.put("message", messageStr);
            // Length counts UTF-16 chars of the JSON text, not bytes; a text such as {"a":1} would
            // give 7.
            hashMap.put("messageLength", new Integer(messageStr.length()));
            hashMap.put("access_token", accessToken);

            // Each form value is produced with toString(), so accessToken must not be null; a null
            // one throws NullPointerException, which the IOException handler below does not catch.
            // Field order follows HashMap iteration and is not fixed.
            FormEncodingBuilder requestBodyBuilder = new FormEncodingBuilder();
            for (String param : new ArrayList<>(hashMap.keySet())
                    ) {
                requestBodyBuilder.add(param, hashMap.get(param).toString());
            }

            // Timeouts are set on the shared client before the request is built; concurrent
            // callers all write the same 60-second values.
            httpClient.setConnectTimeout(60, TimeUnit.SECONDS);
            httpClient.setReadTimeout(60, TimeUnit.SECONDS);

            Request request = new Request.Builder()
                    .url(GET_SERVER_URL_BY_NAME("export"))
                    .post(requestBodyBuilder.build())
                    .build();

            // execute() runs synchronously on the calling thread; body().string() reads the whole
            // reply into memory as text.
            result = (httpClient.newCall(request).execute()).body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Identical to the export variant above except that it posts to the customer service's import
     * endpoint.
     */
    public static String postImportServiceRequest(String accessToken, String method, HashMap<String, Object> message){
        String result = "";

        if(method == null || "".equals(method))
            return result;

        try {
            message = (message == null) ? new HashMap<String, Object>() : message;
            message.put("appCode", Config.APP_CODE);
            message.put("appVersion", Config.APP_VERSION);

            String messageStr = new JSONObject(message).toString();

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("method", method);
            hashMap.put("message", messageStr);
            hashMap.put("messageLength", new Integer(messageStr.length()));
            hashMap.put("access_token", accessToken);

            FormEncodingBuilder requestBodyBuilder = new FormEncodingBuilder();
            for (String param : new ArrayList<>(hashMap.keySet())
                    ) {
                requestBodyBuilder.add(param, hashMap.get(param).toString());
            }

            httpClient.setConnectTimeout(60, TimeUnit.SECONDS);
            httpClient.setReadTimeout(60, TimeUnit.SECONDS);

            Request request = new Request.Builder()
                    .url(GET_SERVER_URL_BY_NAME("import"))
                    .post(requestBodyBuilder.build())
                    .build();

            result = (httpClient.newCall(request).execute()).body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Import call that also uploads files. It sends the same four text fields as multipart form
     * data instead of URL encoding, so binary parts can travel in the same request.
     */
    public static String postImportServiceRequest(String accessToken, String method, HashMap<String, Object> message, HashMap<String, File> files){
        String result = "";

        if(method == null || "".equals(method))
            return result;

        try {
            message = (message == null) ? new HashMap<String, Object>() : message;
            message.put("appCode", Config.APP_CODE);
            message.put("appVersion", Config.APP_VERSION);
            String messageStr = new JSONObject(message).toString();

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("method", method);
            hashMap.put("message", messageStr);
            hashMap.put("messageLength", new Integer(messageStr.length()));
            hashMap.put("access_token", accessToken);

            MultipartBuilder requestBodyBuilder = new MultipartBuilder();
            // FORM sets the multipart/form-data type; without it the builder's default mixed type
            // would be sent.
            requestBodyBuilder.type(MultipartBuilder.FORM);
            for (String param : new ArrayList<>(hashMap.keySet())
                    ) {
                requestBodyBuilder.addFormDataPart(param, hashMap.get(param).toString());
            }

            // files is read without a null check, so a null map throws before any request is made;
            // an empty map sends only the text fields.
            for (String fileKey : new ArrayList<>(files.keySet())
                    ) {
                // Each file becomes a part whose header carries only the field name, with no
                // filename, typed as image/jpeg; key "doc" yields Content-Disposition: form-data;
                // name="doc".
                requestBodyBuilder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + fileKey + "\""),
                        RequestBody.create(MEDIA_TYPE_JPG, files.get(fileKey)));
            }

            httpClient.setConnectTimeout(60, TimeUnit.SECONDS);
            httpClient.setReadTimeout(60, TimeUnit.SECONDS);
            Request request = new Request.Builder()
                    .url(GET_SERVER_URL_BY_NAME("import"))
                    .post(requestBodyBuilder.build())
                    .build();

            result = (httpClient.newCall(request).execute()).body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Import call against a caller-named service. serviceName is not checked, so a null value is
     * concatenated into the path as the text "null".
     */
    public static String postImportServiceRequest(String accessToken, String serviceName, String method, HashMap<String, Object> message){
        String result = "";

        if(method == null || "".equals(method))
            return result;

        try {
            message = (message == null) ? new HashMap<String, Object>() : message;
            message.put("appCode", Config.APP_CODE);
            message.put("appVersion", Config.APP_VERSION);

            String messageStr = new JSONObject(message).toString();

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("method", method);
            hashMap.put("message", messageStr);
            hashMap.put("messageLength", new Integer(messageStr.length()));
            hashMap.put("access_token", accessToken);

            FormEncodingBuilder requestBodyBuilder = new FormEncodingBuilder();
            for (String param : new ArrayList<>(hashMap.keySet())
                    ) {
                requestBodyBuilder.add(param, hashMap.get(param).toString());
            }

            httpClient.setConnectTimeout(60, TimeUnit.SECONDS);
            httpClient.setReadTimeout(60, TimeUnit.SECONDS);

            Request request = new Request.Builder()
                    .url(GET_SERVER_SERVICE_URL_BY_NAME(serviceName, "import"))
                    .post(requestBodyBuilder.build())
                    .build();

            result = (httpClient.newCall(request).execute()).body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Export counterpart of the serviceName import overload, posting the same URL-encoded fields
     * to serviceName/export.
     */
    public static String postExportServiceRequest(String accessToken, String serviceName, String method, HashMap<String, Object> message){
        String result = "";

        if(method == null || "".equals(method))
            return result;

        try {
            message = (message == null) ? new HashMap<String, Object>() : message;
            message.put("appCode", Config.APP_CODE);
            message.put("appVersion", Config.APP_VERSION);

            String messageStr = new JSONObject(message).toString();

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("method", method);
            hashMap.put("message", messageStr);
            hashMap.put("messageLength", new Integer(messageStr.length()));
            hashMap.put("access_token", accessToken);

            FormEncodingBuilder requestBodyBuilder = new FormEncodingBuilder();
            for (String param : new ArrayList<>(hashMap.keySet())
                    ) {
                requestBodyBuilder.add(param, hashMap.get(param).toString());
            }

            httpClient.setConnectTimeout(60, TimeUnit.SECONDS);
            httpClient.setReadTimeout(60, TimeUnit.SECONDS);

            Request request = new Request.Builder()
                    .url(GET_SERVER_SERVICE_URL_BY_NAME(serviceName, "export"))
                    .post(requestBodyBuilder.build())
                    .build();

            result = (httpClient.newCall(request).execute()).body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts message as-is to any absolute URL, without the JSON wrapping, app fields or token that
     * the service methods add; each entry becomes one form field via toString().
     */
    public static String postByURL(String url, HashMap<String, Object> message){
        String result = "";

        if(url == null || "".equals(url))
            return result;

        try {
            FormEncodingBuilder requestBodyBuilder = new FormEncodingBuilder();
            // message must be non-null, and so must every value in it, since neither is checked
            // before its keys and values are read.
            for (String param : new ArrayList<>(message.keySet())
                    ) {
                requestBodyBuilder.add(param, message.get(param).toString());
            }

            httpClient.setConnectTimeout(60, TimeUnit.SECONDS);
            httpClient.setReadTimeout(60, TimeUnit.SECONDS);

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBodyBuilder.build())
                    .build();

            result = (httpClient.newCall(request).execute()).body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Nests the insurance map under an "insurance" key beside the app fields, so the server
     * receives {"insurance":{...},"appCode":...,"appVersion":...}. It then posts this as multipart
     * form data to the customer import endpoint. Unlike the plain import calls, it puts the app
     * fields into its own JSONObject and leaves the caller's map as passed.
     */
    public static String saveInsuranceServiceRequest(String accessToken, String method, HashMap<String, Object> insurance){
        String result = "";

        if(method == null || "".equals(method))
            return result;

        try {
            insurance = (insurance == null) ? new HashMap<String, Object>() : insurance;
            JSONObject insuranceJson = new JSONObject(insurance);
            JSONObject message = new JSONObject();
            message.put("insurance", insuranceJson);
            message.put("appCode", Config.APP_CODE);
            message.put("appVersion", Config.APP_VERSION);
            String messageStr = message.toString();

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("method", method);
            hashMap.put("message", messageStr);
            hashMap.put("messageLength", new Integer(messageStr.length()));
            hashMap.put("access_token", accessToken);

            MultipartBuilder requestBodyBuilder = new MultipartBuilder();
            requestBodyBuilder.type(MultipartBuilder.FORM);
            for (String param : new ArrayList<>(hashMap.keySet())
                    ) {
                requestBodyBuilder.addFormDataPart(param, hashMap.get(param).toString());
            }

            httpClient.setConnectTimeout(60, TimeUnit.SECONDS);
            httpClient.setReadTimeout(60, TimeUnit.SECONDS);
            Request request = new Request.Builder()
                    .url(GET_SERVER_URL_BY_NAME("import"))
                    .post(requestBodyBuilder.build())
                    .build();

            result = (httpClient.newCall(request).execute()).body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds a photo_header object from headers plus a photo_details array made from photoDetails.
     * It posts that object, with one multipart part per photo file, to the customer import
     * endpoint and returns the body or an empty string.
     */
    public static String saveClaimPhotoServiceRequest(String accessToken, String method, HashMap<String, Object> headers, ArrayList<HashMap<String, Object>> photoDetails, HashMap<String, File> photos){
        String result = "";

        if(method == null || "".equals(method))
            return result;

        try {
            headers = (headers == null) ? new HashMap<String, Object>() : headers;
            // One JSON object per detail map, kept in list order. photoDetails must be non-null;
            // otherwise the NullPointerException is caught below and the method returns "".
            JSONArray details = new JSONArray();
            for(int i = 0; i < photoDetails.size(); ++i){
                HashMap<String, Object> detail = photoDetails.get(i);
                JSONObject json = new JSONObject(detail);
                details.put(json);
            }

            JSONObject photoHeaderJson = new JSONObject(headers);
            // Details are nested inside the header object, giving
            // {"photo_header":{...,"photo_details":[...]},"appCode":...} once the outer message is
            // built.
            photoHeaderJson.put("photo_details", details);
            JSONObject message = new JSONObject();
            message.put("photo_header", photoHeaderJson);
            message.put("appCode", Config.APP_CODE);
            message.put("appVersion", Config.APP_VERSION);
            String messageStr = message.toString();

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("method", method);
            hashMap.put("message", messageStr);
            hashMap.put("messageLength", new Integer(messageStr.length()));
            hashMap.put("access_token", accessToken);

            MultipartBuilder requestBodyBuilder = new MultipartBuilder();
            requestBodyBuilder.type(MultipartBuilder.FORM);
            for (String param : new ArrayList<>(hashMap.keySet())
                    ) {
                requestBodyBuilder.addFormDataPart(param, hashMap.get(param).toString());
            }

            // photos must be non-null for the same reason; an empty map sends only the four text
            // fields.
            for (String photoKey : new ArrayList<>(photos.keySet())
                    ) {
                // Unlike the file overload of postImportServiceRequest, each part here gets a
                // filename: key "front" is sent as field front with filename front.jpg.
                requestBodyBuilder.addFormDataPart(photoKey, photoKey + ".jpg",
                        RequestBody.create(MEDIA_TYPE_JPG, photos.get(photoKey)));
            }

            httpClient.setConnectTimeout(60, TimeUnit.SECONDS);
            httpClient.setReadTimeout(60, TimeUnit.SECONDS);
            Request request = new Request.Builder()
                    .url(GET_SERVER_URL_BY_NAME("import"))
                    .post(requestBodyBuilder.build())
                    .build();

            result = (httpClient.newCall(request).execute()).body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends a cars_check_photo object plus photo files to serviceName/import. Both serviceName and
     * method must be non-empty, and carCheckPhoto, unlike the maps in the other senders, gets no
     * empty-map default.
     */
    public static String saveCarCheckPhotoServiceRequest(String accessToken, String serviceName, String method, HashMap<String, Object> carCheckPhoto, HashMap<String, File> photos){
        String result = "";

        if(serviceName == null || "".equals(serviceName))
            return result;

        if(method == null || "".equals(method))
            return result;

        try {
            JSONObject carCheckPhotoJson = new JSONObject(carCheckPhoto);
            JSONObject message = new JSONObject();
            message.put("cars_check_photo", carCheckPhotoJson);
            message.put("appCode", Config.APP_CODE);
            message.put("appVersion", Config.APP_VERSION);
            String messageStr = message.toString();

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("method", method);
            hashMap.put("message", messageStr);
            hashMap.put("messageLength", new Integer(messageStr.length()));
            hashMap.put("access_token", accessToken);

            MultipartBuilder requestBodyBuilder = new MultipartBuilder();
            requestBodyBuilder.type(MultipartBuilder.FORM);
            for (String param : new ArrayList<>(hashMap.keySet())
                    ) {
                requestBodyBuilder.addFormDataPart(param, hashMap.get(param).toString());
            }
            // Photo parts follow the same rule as saveClaimPhotoServiceRequest above: the field is
            // named by the key and the filename is the key plus ".jpg".
            for (String photoKey : new ArrayList<>(photos.keySet())
                    ) {
                requestBodyBuilder.addFormDataPart(photoKey, photoKey + ".jpg",
                        RequestBody.create(MEDIA_TYPE_JPG, photos.get(photoKey)));
            }
            httpClient.setConnectTimeout(60, TimeUnit.SECONDS);
            httpClient.setReadTimeout(60, TimeUnit.SECONDS);
            Request request = new Request.Builder()
                    .url(GET_SERVER_SERVICE_URL_BY_NAME(serviceName, "import"))
                    .post(requestBodyBuilder.build())
                    .build();

            result = (httpClient.newCall(request).execute()).body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same flow as saveCarCheckPhotoServiceRequest, with the payload under "claim_photo". It
     * overloads the header-and-details variant, which always posts to the customer service instead
     * of a named one.
     */
    public static String saveClaimPhotoServiceRequest(String accessToken, String serviceName, String method, HashMap<String, Object> claimPhoto, HashMap<String, File> photos){
        String result = "";

        if(serviceName == null || "".equals(serviceName))
            return result;

        if(method == null || "".equals(method))
            return result;

        try {
            JSONObject claimPhotoJson = new JSONObject(claimPhoto);
            JSONObject message = new JSONObject();
            message.put("claim_photo", claimPhotoJson);
            message.put("appCode", Config.APP_CODE);
            message.put("appVersion", Config.APP_VERSION);
            String messageStr = message.toString();

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("method", method);
            hashMap.put("message", messageStr);
            hashMap.put("messageLength", new Integer(messageStr.length()));
            hashMap.put("access_token", accessToken);

            MultipartBuilder requestBodyBuilder = new MultipartBuilder();
            requestBodyBuilder.type(MultipartBuilder.FORM);
            for (String param : new ArrayList<>(hashMap.keySet())
                    ) {
                requestBodyBuilder.addFormDataPart(param, hashMap.get(param).toString());
            }
            for (String photoKey : new ArrayList<>(photos.keySet())
                    ) {
                requestBodyBuilder.addFormDataPart(photoKey, photoKey + ".jpg",
                        RequestBody.create(MEDIA_TYPE_JPG, photos.get(photoKey)));
            }
            httpClient.setConnectTimeout(60, TimeUnit.SECONDS);
            httpClient.setReadTimeout(60, TimeUnit.SECONDS);
            Request request = new Request.Builder()
                    .url(GET_SERVER_SERVICE_URL_BY_NAME(serviceName, "import"))
                    .post(requestBodyBuilder.build())
                    .build();

            result = (httpClient.newCall(request).execute()).body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * SOAP endpoint used as the transport URL by all four tasks. NAMESPACE serves as the namespace
     * of the request element and, with the method name appended, as the SOAP action string.
     */
    static private String URLWSDL = "https://service.example/WS_MobileCaller/Service.asmx?WSDL" ;
    static private String NAMESPACE = "http://service.example/";
    static private String METHOD_NAME_GET_NETWORK = "Get_NetWorkSMK";
    static private String METHOD_NAME_GET_NETWORK_PROVINCE = "Get_NetWork_Provice";
    static private String METHOD_NAME_GET_NETWORK_AMPHUR = "Get_NetWork_Amphur";
    static private String METHOD_NAME_GET_NETWORK_BRANCH = "Get_BranchSMK";
    /**
     * Sent as the province and Amphur filter values so that the server returns every record rather
     * than one code.
     */
    static private String VALUE_ALL = "ALL";

    /**
     * Request property names; get_province_prv_code is used by both the province and the Amphur
     * requests.
     */
    public static String get_network_pv_type = "pv_type";
    public static String get_network_last_update = "_lastupdate";
    public static String get_province_prv_code = "prv_code";

    public static String get_amphur_code = "amphur";

    /**
     * Background task that fetches network rows, using pv_type and a last-update value as its two
     * string parameters, and writes each row to t_network. Register a listener before execute(),
     * because onPostExecute calls it unconditionally.
     */
    public static class Get_NetworkSMK extends AsyncTask<String, String, Void> {

        /**
         * Callbacks delivered on the UI thread after the task finishes. The error callback
         * receives a fixed message whose trailing number matches this task's "(1/4)" progress
         * label.
         */
        public interface Get_NetWorkSMKResponse {
            void Get_NetworkSMKSuccess();
            void Get_NetworkSMKError(String method);
        }
        private Get_NetWorkSMKResponse getListenerAsyncTask;

        /**
         * Runs on the UI thread after doInBackground. It reports either the error or the success,
         * never both, and only then closes the dialog opened in onPreExecute.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (IsError) {
                getListenerAsyncTask.Get_NetworkSMKError("Can't Connect Server, Please try again... 1");
            } else
                getListenerAsyncTask.Get_NetworkSMKSuccess();

            // Dismissing after the callback means the listener runs while the dialog is still on
            // screen.
            progressDialog.dismiss();
        }

        /**
         * Replaces any earlier listener; only one is kept.
         */
        public void addListenerGet_NetworkSMKResponse(Get_NetWorkSMKResponse listener) {
            this.getListenerAsyncTask = listener;
        }

        /**
         * Set by any failed row or by a failed call or parse. Once true it stays true, so a single
         * bad row makes the whole run report an error even though other rows were saved.
         */
        private boolean IsError = false;
        private Context context;

        /**
         * db is stored but replaced in doInBackground, and rows are written through
         * SqlManager.getInstance(), not through this field.
         */
        public Get_NetworkSMK(Context c, SqlManager db) {
            context = c;
            mDb = db;
        }

        private SqlManager mDb;
        private ProgressDialog progressDialog;

        /**
         * Creates the dialog on the UI thread before any work starts; doInBackground and
         * onPostExecute both use it, so it must exist before they run.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = Utilities.returnProgressDialog(context, "", Config.TEXT_CHECKING_DATA + "(1/4)", 1);
            progressDialog.show();
        }

        /**
         * params[0] is the pv_type value and params[1] the last-update value. Both are read before
         * the try block, so executing with fewer than two strings throws out of the task instead
         * of setting IsError.
         */
        @Override
        protected Void doInBackground(String... params) {
            this.mDb = new SqlManager(context);
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_GET_NETWORK);
            request.addProperty(get_network_pv_type, params[0]);
            request.addProperty(get_network_last_update, params[1]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 shape the request the way .NET web services expect, with
            // parameters in the method's namespace.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URLWSDL);
            try {
                // Blocking SOAP call; the action string is NAMESPACE plus the method name.
                androidHttpTransport.call(NAMESPACE + METHOD_NAME_GET_NETWORK, envelope);
                SoapObject soap = (SoapObject) envelope.getResponse();
                // Rows sit under the response property at index 1: each child of it is a group,
                // and each group's children are the row objects read below. A response without
                // that shape throws a cast or index error, which the outer handler catches.
                SoapObject result = (SoapObject) soap.getProperty(1);

                for (int j = 0; j < result.getPropertyCount(); j++) {
                    SoapObject result2 = (SoapObject) result.getProperty(j);
                    // The dialog maximum is reset for every group, so the bar restarts at 0 for
                    // each group rather than counting rows across the whole response.
                    progressDialog.setMax(result2.getPropertyCount());
                    for (int i = 0; i < result2.getPropertyCount(); i++) {
                        try {
                            // Calls the private helper below, not AsyncTask's own publishProgress,
                            // so the dialog value is set directly from the background thread
                            // instead of through onProgressUpdate.
                            publishProgress(i, progressDialog);
                            SoapObject obj = (SoapObject) result2.getProperty(i);
                            JSONObject netJsonObj = new JSONObject();
                            // Each field is read by its server property name, turned to text and
                            // trimmed; a missing property throws, and the handler below skips the
                            // row.
                            netJsonObj.put("network_code", obj.getProperty("Network_ID").toString().trim());
                            netJsonObj.put("type_id", obj.getProperty("NetworkType_ID").toString().trim());
                            netJsonObj.put("del", obj.getProperty("Network_Del").toString().trim());
                            // Coordinates are optional. A missing or non-numeric value only logs a
                            // warning and the row is saved without them; if lat parses but lng
                            // fails, lat is still kept.
                            try {
                                netJsonObj.put("lat", Double.valueOf(obj.getProperty("Network_Lat").toString().trim()));
                                netJsonObj.put("lng", Double.valueOf(obj.getProperty("Network_Lng").toString().trim()));
                            } catch (Exception e) {
                                Log.w("Warning...", "Not have lat&lng value");
                            }
                            netJsonObj.put("name", obj.getProperty("Network_Name").toString().trim());
                            netJsonObj.put("tel", obj.getProperty("Network_Tel").toString().trim());
                            netJsonObj.put("email", obj.getProperty("Network_Email").toString().trim());
                            netJsonObj.put("address", obj.getProperty("Network_Addr").toString().trim());
                            netJsonObj.put("province_code", obj.getProperty("PROVINCE_code").toString().trim());
                            netJsonObj.put("province_name_th", obj.getProperty("PROVINCE_NAME_TH").toString().trim());
                            netJsonObj.put("amphur_code", obj.getProperty("AMPHUR_code").toString().trim());
                            netJsonObj.put("amphur_name_th", obj.getProperty("AMPHUR_NAME_TH").toString().trim());
                            NetworkSmkModel model = new NetworkSmkModel(netJsonObj);
                            // The row is saved into t_network through the shared SqlManager
                            // instance, using the map the model builds from the JSON.
                            SqlManager.getInstance().saveWithTable("t_network", model.convertToDataDict());
                        } catch (Exception e) {
                            IsError = true;
                        }
                    }
                }
            } catch (Exception e) {
                IsError = true;
            }
            return null;
        }

        private void publishProgress(int i, ProgressDialog progressDialog) {
            progressDialog.setProgress(i);
        }
    }

    /**
     * Same flow as Get_NetworkSMK, but it calls the branch method and saves into the same
     * t_network table, with progress label "(2/4)" and error number 2.
     */
    public static class Get_Network_Branch extends AsyncTask<String, String, Void> {
        public interface Get_Network_BranchResponse {
            void Get_Network_BranchSuccess();
            void Get_Network_BranchError(String msg);
        }
        Get_Network_BranchResponse getListenerAsyncTask;
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (IsError) {
                getListenerAsyncTask.Get_Network_BranchError("Can't Connect Server, Please try again... 2");
            } else
                getListenerAsyncTask.Get_Network_BranchSuccess();
            progressDialog.dismiss();
        }

        public void addListenerGet_Network_BranchResponse(Get_Network_BranchResponse listener) {
            this.getListenerAsyncTask = listener;
        }

        private boolean IsError = false;
        private Context context;

        public Get_Network_Branch(Context c, SqlManager db) {
            context = c;
            mDb = db;
        }

        private SqlManager mDb;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = Utilities.returnProgressDialog(context, "", Config.TEXT_CHECKING_DATA + "(2/4)", 1);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            this.mDb = new SqlManager(context);
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_GET_NETWORK_BRANCH);
            request.addProperty(get_network_pv_type, params[0]);
            request.addProperty(get_network_last_update, params[1]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URLWSDL);
            try {
                androidHttpTransport.call(NAMESPACE + METHOD_NAME_GET_NETWORK_BRANCH, envelope);
                SoapObject soap = (SoapObject) envelope.getResponse();
                SoapObject result = (SoapObject) soap.getProperty(1);
                for (int j = 0; j < result.getPropertyCount(); j++) {
                    SoapObject result2 = (SoapObject) result.getProperty(j);
                    progressDialog.setMax(result2.getPropertyCount());
                    for (int i = 0; i < result2.getPropertyCount(); i++) {
                        try {
                            publishProgress(i, progressDialog);
                            SoapObject obj = (SoapObject) result2.getProperty(i);
                            JSONObject netJsonObj = new JSONObject();
                            // Both codes get a "B" prefix, so a branch with Network_ID 12 is
                            // stored with code B12 and never shares a code with a network entry
                            // whose ID is 12.
                            netJsonObj.put("network_code", String.format("B" + obj.getProperty("Network_ID").toString().trim()));
                            netJsonObj.put("type_id", String.format("B" + obj.getProperty("NetworkType_ID").toString().trim()));
                            netJsonObj.put("del", obj.getProperty("Network_Del").toString().trim());
                            try {
                                netJsonObj.put("lat", Double.valueOf(obj.getProperty("Network_Lat").toString().trim()));
                                netJsonObj.put("lng", Double.valueOf(obj.getProperty("Network_Lng").toString().trim()));
                            } catch (Exception e) {
                                Log.e("--!! ", "Not have lat&lng value : " + e);
                            }
                            netJsonObj.put("name", obj.getProperty("Network_Name").toString().trim());
                            netJsonObj.put("tel", obj.getProperty("Network_Tel").toString().trim());
                            netJsonObj.put("email", obj.getProperty("Network_Email").toString().trim());
                            netJsonObj.put("address", obj.getProperty("Network_Addr").toString().trim());
                            netJsonObj.put("province_code", obj.getProperty("PROVINCE_code").toString().trim());
                            netJsonObj.put("province_name_th", obj.getProperty("PROVINCE_NAME_TH").toString().trim());
                            netJsonObj.put("amphur_code", obj.getProperty("AMPHUR_code").toString().trim());
                            netJsonObj.put("amphur_name_th", obj.getProperty("AMPHUR_NAME_TH").toString().trim());
                            NetworkSmkModel model = new NetworkSmkModel(netJsonObj);
                            SqlManager.getInstance().saveWithTable("t_network", model.convertToDataDict());
                            // Logs each saved branch at error level with its prefixed type, delete
                            // flag and name.
                            Log.e("Add Branch - " + i, "add " + String.format("B" + obj.getProperty("NetworkType_ID").toString().trim())
                                    + " " + obj.getProperty("Network_Del").toString().trim()
                                    + " " + obj.getProperty("Network_Name").toString().trim());
                        } catch (Exception e) {
                            // Logs the raw row that failed before flagging the error.
                            Log.e("Exception : ", result2.getProperty(i) + "");
                            IsError = true;
                        }
                    }
                }
            } catch (Exception e) {
                IsError = true;
            }
            return null;
        }

        private void publishProgress(int i, ProgressDialog progressDialog) {
            progressDialog.setProgress(i);
        }
    }

    /**
     * Fetches every province in one request, takes no execute parameters, and writes each row to
     * t_network_province; its label is "(4/4)" and its error number 4.
     */
    public static class Get_Network_Province extends AsyncTask<Void, Void, Void> {
        public interface Get_Network_ProvinceResponse {
            void Get_ProvinceSuccess();
            void Get_ProvinceError(String msg);
        }
        Get_Network_ProvinceResponse getListenerAsyncTask;
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (IsError) {
                getListenerAsyncTask.Get_ProvinceError("Can't Connect Server, Please try again... 4");
            } else
                getListenerAsyncTask.Get_ProvinceSuccess();

            progressDialog.dismiss();
        }

        public void addListenerGet_Network_ProvinceResponse(Get_Network_ProvinceResponse listener) {
            this.getListenerAsyncTask = listener;
        }

        private boolean IsError = false;
        private Context context;

        public Get_Network_Province(Context c, SqlManager db) {
            context = c;
            mDb = db;
        }

        private SqlManager mDb;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = Utilities.returnProgressDialog(context, "", Config.TEXT_CHECKING_DATA + "(4/4)", 1);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            this.mDb = new SqlManager(context);
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_GET_NETWORK_PROVINCE);
            // The province filter is fixed, so every run requests the full list regardless of what
            // is already stored.
            request.addProperty(get_province_prv_code, VALUE_ALL);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URLWSDL);
            try {
                androidHttpTransport.call(NAMESPACE + METHOD_NAME_GET_NETWORK_PROVINCE, envelope);
                SoapObject soap = (SoapObject) envelope.getResponse();
                SoapObject result = (SoapObject) soap.getProperty(1);
                for (int j = 0; j < result.getPropertyCount(); j++) {
                    SoapObject result2 = (SoapObject) result.getProperty(j);
                    progressDialog.setMax(result2.getPropertyCount());
                    for (int i = 0; i < result2.getPropertyCount(); i++) {
                        try {
                            publishProgress(i, progressDialog);
                            SoapObject obj = (SoapObject) result2.getProperty(i);
                            JSONObject netJsonObj = new JSONObject();
                            // Only the code and Thai name are kept; other properties of the row
                            // are ignored.
                            netJsonObj.put("province_code", obj.getProperty("PROVINCE_CODE").toString().trim());
                            netJsonObj.put("name_th", obj.getProperty("PROVINCE_NAME_TH").toString().trim());
                            ProvinceModel model = new ProvinceModel(netJsonObj);
                            SqlManager.getInstance().saveWithTable("t_network_province", model.convertToDataDict());
                        } catch (Exception e) {
                            IsError = true;
                        }
                    }
                }
            } catch (Exception e) {
                IsError = true;
            }
            return null;
        }

        private void publishProgress(int i, ProgressDialog progressDialog) {
            progressDialog.setProgress(i);
        }
    }

    /**
     * Fetches every Amphur row for all provinces and writes each one to t_network_amphur through
     * DistrictModel; its label is "(3/4)" and its error number 3.
     */
    public static class Get_Network_Amphur extends AsyncTask<Void, Void, Void> {
        public interface Get_Network_AmphurResponse {
            void Get_Network_AmphurSuccess();
            void Get_Network_AmphurError(String msg);
        }
        Get_Network_AmphurResponse getListenerAsyncTask;
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (IsError) {
                getListenerAsyncTask.Get_Network_AmphurError("Can't Connect Server, Please try again... 3");
            } else
                getListenerAsyncTask.Get_Network_AmphurSuccess();
            progressDialog.dismiss();
        }

        public void addListenerGet_Network_AmphurResponse(Get_Network_AmphurResponse listener) {
            this.getListenerAsyncTask = listener;
        }

        private boolean IsError = false;
        private Context context;

        public Get_Network_Amphur(Context c, SqlManager db) {
            context = c;
            mDb = db;
        }

        private SqlManager mDb;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            progressDialog = Utilities.returnProgressDialog(context, "", Config.TEXT_CHECKING_DATA + "(3/4)", 1);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            this.mDb = new SqlManager(context);
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_GET_NETWORK_AMPHUR);
            // Both filters are fixed, so one reply holds the Amphur rows of all provinces.
            request.addProperty(get_province_prv_code, VALUE_ALL);
            request.addProperty(get_amphur_code, VALUE_ALL);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URLWSDL);
            try {
                androidHttpTransport.call(NAMESPACE + METHOD_NAME_GET_NETWORK_AMPHUR, envelope);
                SoapObject soap = (SoapObject) envelope.getResponse();
                SoapObject result = (SoapObject) soap.getProperty(1);
                for (int j = 0; j < result.getPropertyCount(); j++) {
                    SoapObject result2 = (SoapObject) result.getProperty(j);
                    progressDialog.setMax(result2.getPropertyCount());
                    for (int i = 0; i < result2.getPropertyCount(); i++) {
                        try {
                            publishProgress(i, progressDialog);
                            SoapObject obj = (SoapObject) result2.getProperty(i);
                            JSONObject netJsonObj = new JSONObject();
                            // Each stored row carries its own province code and Thai province name
                            // alongside the Amphur names, so no separate province lookup is needed
                            // to show them.
                            netJsonObj.put("amphur_code", obj.getProperty("AMPHUR_CODE").toString().trim());
                            netJsonObj.put("name_th", obj.getProperty("AMPHUR_NAME_TH").toString().trim());
                            netJsonObj.put("name_en", obj.getProperty("AMPHUR_NAME_EN").toString().trim());
                            netJsonObj.put("province_code", obj.getProperty("PROVINCE_CODE").toString().trim());
                            netJsonObj.put("province_name_th", obj.getProperty("PROVINCE_NAME_TH").toString().trim());
                            DistrictModel model = new DistrictModel(netJsonObj);
                            SqlManager.getInstance().saveWithTable("t_network_amphur", model.convertToDataDict());
                        } catch (Exception e) {
                            IsError = true;
                        }
                    }
                }
            } catch (Exception e) {
                IsError = true;
            }
            return null;
        }

        private void publishProgress(int i, ProgressDialog progressDialog) {
            progressDialog.setProgress(i);
        }

    }


}
