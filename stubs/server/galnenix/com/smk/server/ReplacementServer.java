/*
 * Stands in for the insurer's servers the app talks to: the HTTPS JSON services under
 * /WS_SpeedApp/services/public/index.php/ (OAuth, webServiceAuth, webService and webServiceAgentApp export/import),
 * the SOAP network service under /WS_MobileCaller/Service.asmx, and the files the app downloads (also over plain
 * HTTP, for the photo URLs the app turns into http://). Listens on 127.0.0.1 only.
 */
package galnenix.com.smk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves canned insurer responses from the records in server-data.json, on HTTPS and plain HTTP
 * listeners that use ephemeral ports, a PKCS12 key store named by system properties, and one
 * handler. Both listeners must start before the store gets its base URLs, because those URLs need
 * the bound ports. The handler routes requests as follows: GETs under the files path go to the
 * store, SOAP posts over HTTPS go to NetworkSoap, and API posts over HTTPS go to api(). Anything
 * else gets a 404, and any exception gets a 500 carrying its text. api() decodes URL-encoded or
 * multipart forms and logs each message under a name, which requests() and lastRequest() read
 * back. It wraps store results in a status/result JSON object. The handler and the accessors all
 * lock on the server.
 */
public final class ReplacementServer {

    private static final String API = "/WS_SpeedApp/services/public/index.php/";
    private static final String FILES = "/WS_SpeedApp/files/";

    private final InsurerStore store;
    private final HttpsServer https;
    private final HttpServer http;
    private final Map<String, List<JSONObject>> requests = new HashMap<>();

    /** Starts both listeners with the records of server-data.json from the class path. */
    public static ReplacementServer start() throws Exception {
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/server-data.json")) {
            return new ReplacementServer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    private ReplacementServer(JSONObject data) throws Exception {
        store = new InsurerStore(data);
        char[] password = System.getProperty("keystore.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("keystore.path", "target/tls/server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0);
        https = HttpsServer.create(loopback, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http = HttpServer.create(loopback, 0);
        https.createContext("/", this::handle);
        http.createContext("/", this::handle);
        https.start();
        http.start();
        store.httpBase = "http://127.0.0.1:" + http.getAddress().getPort() + "/WS_SpeedApp/";
        store.httpsBase = "https://" + hostName() + "/";
    }

    /** For ConnectionHandler.SERVER_HOST_NAME_URL, e.g. "127.0.0.1:PORT/WS_SpeedApp". */
    public String hostName() {
        return "127.0.0.1:" + https.getAddress().getPort() + "/WS_SpeedApp";
    }

    /** For ConnectionHandler's URLWSDL. */
    public String soapUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort() + "/WS_MobileCaller/Service.asmx?WSDL";
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
    }

    /**
     * What the app sent, in order: export/import messages by method name, auth forms by last path part (e.g. "access_token", "signup"),
     * SOAP parameters by operation (e.g. "Get_NetWorkSMK").
     */
    public synchronized List<JSONObject> requests(String name) {
        return new ArrayList<>(requests.getOrDefault(name, new ArrayList<>()));
    }

    /** The last message sent under name. */
    public synchronized JSONObject lastRequest(String name) {
        List<JSONObject> sent = requests.get(name);
        return sent.get(sent.size() - 1);
    }

    /** A copy of one of the store's lists, e.g. "customers", "claims", "claim_photos", "speed_claims", "car_checks", "renews", "devices", "mails". */
    public synchronized JSONArray table(String name) throws JSONException {
        return new JSONArray(store.table(name).toString());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            boolean secure = exchange instanceof HttpsExchange;
            if (exchange.getRequestMethod().equals("GET") && path.startsWith(FILES)) {
                out = store.file(path.substring("/WS_SpeedApp/".length()));
                type = path.endsWith(".pdf") ? "application/pdf" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
            } else if (secure && exchange.getRequestMethod().equals("POST") && path.equals("/WS_MobileCaller/Service.asmx")) {
                out = NetworkSoap.answer(store, body, this::log).getBytes(StandardCharsets.UTF_8);
                type = "text/xml; charset=utf-8";
            } else if (secure && exchange.getRequestMethod().equals("POST") && path.startsWith(API)) {
                out = api(path.substring(API.length()), exchange.getRequestHeaders().getFirst("Content-Type"), body).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                out = null;
            }
            if (out == null) {
                code = 404;
                type = "text/plain";
                out = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            type = "text/plain";
            out = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject api(String call, String contentType, byte[] body) throws JSONException {
        Map<String, String> form = new HashMap<>();
        byte[] photo = contentType != null && contentType.startsWith("multipart/") ? multipart(contentType, body, form) : form(body, form);
        String[] parts = call.split("/");
        if (call.equals("oauth/access_token") || parts[0].equals("webServiceAuth")) {
            log(parts[parts.length - 1], new JSONObject(form));
            if (parts[0].equals("oauth")) return store.oauth(form);
            try {
                return new JSONObject().put("status", "SUCCESS").put("result", store.auth(parts.length > 1 ? parts[1] : "", form));
            } catch (InsurerStore.Fail e) {
                return new JSONObject().put("status", "ERROR").put("error_message", new JSONArray().put(e.getMessage()));
            }
        }
        String message = form.getOrDefault("message", "{}");
        try {
            JSONObject m = new JSONObject(message);
            log(form.get("method"), m);
            if (form.containsKey("messageLength") && !form.get("messageLength").equals(String.valueOf(message.length())))
                throw new InsurerStore.Fail("The message length " + form.get("messageLength") + " does not match.");
            return new JSONObject().put("status", "SUCCESS").put("result", store.call(call, form.get("method"), m, form.get("access_token"), photo));
        } catch (InsurerStore.Fail | JSONException e) {
            return new JSONObject().put("status", "ERROR").put("error_message", e.getMessage()).put("result", new JSONObject());
        }
    }

    private void log(String name, JSONObject message) {
        requests.computeIfAbsent(String.valueOf(name), k -> new ArrayList<>()).add(message);
    }

    private static byte[] form(byte[] body, Map<String, String> form) {
        for (String pair : new String(body, StandardCharsets.US_ASCII).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return null;
    }

    /** Text parts go into form; returns the "photo_file" part, or null. */
    private static byte[] multipart(String contentType, byte[] body, Map<String, String> form) {
        byte[] delimiter = ("\r\n--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] photo = null;
        for (int at = indexOf(data, delimiter, 0); at >= 0; ) {
            int start = at + delimiter.length, next = indexOf(data, delimiter, start);
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) break;
            String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] value = Arrays.copyOfRange(data, headerEnd + 4, next);
            if (name.equals("photo_file")) photo = value;
            else form.put(name, new String(value, StandardCharsets.UTF_8));
            at = next;
        }
        return photo;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
