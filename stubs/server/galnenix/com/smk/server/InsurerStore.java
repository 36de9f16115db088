/*
 * Stands in for the insurer's back office behind its web services: the records (customers, policies, claims, speed
 * claims, repair orders, car checks, renewals, devices) and the operations the app calls on them. It starts from
 * server-data.json and keeps what the app sends in memory.
 */
package galnenix.com.smk.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

final class InsurerStore {

    /** A refusal; its message is the error text the app shows. */
    static final class Fail extends RuntimeException {
        Fail(String message) { super(message); }
    }

    /*
     * Keys on which the app's callers disagree (server.md §9). Each caller is answered in the shape it reads; if
     * the app is mended, change these.
     */
    static final String CAR_CHECK_LIST = "car_check";                   // getCarsCheckByUsername (others: cars_check)
    static final String CAR_CHECK_PHOTO_GROUP = "car_check_photo_group"; // getCarsCheckPhoto (others: cars_check_photo_group)
    static final String CAR_CHECK_PHOTO = "car_check_photo";             // getCarsCheckPhoto (others: cars_check_photo)
    static final String CLAIM_PHOTO_DETAILS = "photo_detail";            // getClaimPhoto, result is a bare array
    static final String INSURANCE_REPLY = "customerInsurance";          // saveInsurance is sent "insurance"

    private static final Map<String, String> METHODS = new HashMap<>();
    static {
        METHODS.put("webService/export", " getCustomer getCustomerAppSetup checkInsurance getClaim getClaimSpeedAlert getClaimPhoto"
                + " getDamage getStaffLocation getStaffInfoBySpeedId checkPolicyByCitizenId getEPolicyPDF getMapTelephone ");
        METHODS.put("webService/import", " registerPushNotification unregisterPushNotification saveInsurance saveClaim"
                + " saveClaimPhotoGroup saveClaimPhotoItem saveClaimSpeedAlert ");
        METHODS.put("webServiceAgentApp/export", " getAutoCheck getCarsCheckByUsername getCarsCheckPhoto getRenewPolicy checkRenewPolicyExpired ");
        METHODS.put("webServiceAgentApp/import", " saveCarsCheck saveCarsCheckPhotoGroup saveCarsCheckPhoto saveRenewFromSpeedApp ");
    }

    private final JSONObject db;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Long> tokenExpiry = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    String httpBase;   // http://127.0.0.1:PORT/WS_SpeedApp/
    String httpsBase;  // https://127.0.0.1:PORT/WS_SpeedApp/

    InsurerStore(JSONObject data) throws JSONException {
        db = data;
        resolveDates(db);
        for (String t : new String[]{"claims", "claim_photo_groups", "claim_photos", "speed_claims", "damages", "devices", "renews",
                "car_checks", "car_check_groups", "car_check_photos", "mails"}) if (!db.has(t)) db.put(t, new JSONArray());
        for (JSONObject in : all("insurances")) {
            JSONObject p = policy(in.getString("policy_no"));
            fill(in, "registration_no", p.getString("license_no"), "policy_status", p.getString("policy_status"),
                    "policy_expired_date", p.getString("eff_tdte"), "campaign_flag", p.getString("campaign_flag"),
                    "campaign_description", p.getString("campaign_description"), "record_status", "A");
        }
    }

    // ---------------------------------------------------------------- records

    synchronized JSONArray table(String name) {
        JSONArray a = db.optJSONArray(name);
        return a == null ? new JSONArray() : a;
    }

    synchronized List<JSONObject> all(String name) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = table(name);
        for (int i = 0; i < a.length(); i++) list.add(a.optJSONObject(i));
        return list;
    }

    List<JSONObject> where(String name, String key, Object value) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : all(name)) if (String.valueOf(o.opt(key)).equals(String.valueOf(value))) list.add(o);
        return list;
    }

    JSONObject find(String name, String key, Object value) {
        List<JSONObject> list = where(name, key, value);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The row to update (id > 0, owned by customer cid when ownerKey is given) or a new row with a new id. */
    private JSONObject save(String name, String pk, JSONObject sent, String ownerKey, int cid) throws JSONException {
        int id = sent.optInt(pk);
        JSONObject row;
        if (id > 0) {
            row = find(name, pk, id);
            if (row == null || (ownerKey != null && row.optInt(ownerKey) != cid)) throw new Fail("Record " + id + " is not found.");
        } else {
            for (JSONObject o : all(name)) id = Math.max(id, o.optInt(pk));
            id = Math.max(id, 0) + 1;
            row = new JSONObject();
            table(name).put(row);
        }
        merge(row, sent);
        row.put(pk, id);
        if (ownerKey != null) row.put(ownerKey, cid);
        return row;
    }

    private static void merge(JSONObject row, JSONObject sent) throws JSONException {
        for (Iterator<String> it = sent.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.equals("appCode") && !k.equals("appVersion")) row.put(k, sent.get(k));
        }
    }

    private static void fill(JSONObject o, Object... keyValues) throws JSONException {
        for (int i = 0; i < keyValues.length; i += 2) if (!o.has((String) keyValues[i])) o.put((String) keyValues[i], keyValues[i + 1]);
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static JSONArray copies(List<JSONObject> list, int limit, boolean newestFirst) throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = 0; i < list.size() && a.length() < limit; i++) a.put(copy(list.get(newestFirst ? list.size() - 1 - i : i)));
        return a;
    }

    private static JSONObject obj(String key, Object value) throws JSONException {
        return new JSONObject().put(key, value);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** "@N" in the data file is the date N days from today. */
    private static void resolveDates(Object node) throws JSONException {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = o.get(k);
                if (v instanceof String && ((String) v).matches("@-?\\d+")) o.put(k, LocalDate.now().plusDays(Integer.parseInt(((String) v).substring(1))).toString());
                else resolveDates(v);
            }
        } else if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) resolveDates(((JSONArray) node).get(i));
        }
    }

    private JSONObject policy(String policyNo) {
        JSONObject p = find("policies", "policy_no", policyNo);
        if (p == null) throw new Fail("Policy " + policyNo + " is not found.");
        return p;
    }

    private JSONObject claimOf(int claimId, int cid) {
        JSONObject c = find("claims", "pk_claim_id", claimId);
        if (c == null || c.optInt("fk_customer_id") != cid) throw new Fail("Claim " + claimId + " is not found.");
        return c;
    }

    private JSONObject speedClaimOf(int speedId, int cid) {
        JSONObject s = find("speed_claims", "speed_id", speedId);
        if (s == null || s.optInt("customer_id") != cid) throw new Fail("Speed claim " + speedId + " is not found.");
        return s;
    }

    private JSONObject carCheck(String reportNo) {
        JSONObject c = find("car_checks", "pk_report_no", reportNo);
        if (c == null) throw new Fail("Car check " + reportNo + " is not found.");
        return c;
    }

    private static void own(JSONObject message, String key, int cid) {
        if (message.optInt(key, -1) != cid) throw new Fail("Access denied for " + key + " " + message.opt(key) + ".");
    }

    private static boolean expired(String date) {
        return date.length() >= 10 && LocalDate.parse(date.substring(0, 10)).isBefore(LocalDate.now());
    }

    /** Keeps an uploaded file and returns its plain-HTTP URL (the app prefixes "http://" to any other). */
    private String keep(byte[] file, String kind, int id, String name) {
        String plain = name.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "files/" + kind + "/" + id + "_" + (plain.isEmpty() ? "photo.jpg" : plain);
        files.put(path, file);
        return httpBase + path;
    }

    // ---------------------------------------------------------------- OAuth and webServiceAuth

    JSONObject customerByLogin(String login) {
        for (JSONObject c : all("customers")) if (login.equalsIgnoreCase(c.optString("email")) || login.equals(c.optString("mobile"))) return c;
        return null;
    }

    JSONObject oauth(Map<String, String> f) throws JSONException {
        String user = f.getOrDefault("username", "");
        int sep = user.indexOf("#$$#");
        boolean customer = sep < 0 || user.substring(0, sep).equals("CS");
        JSONObject c = customerByLogin(user.substring(sep < 0 ? 0 : sep + 4).trim());
        if (!"password".equals(f.get("grant_type")) || !"SMKSpeedApp".equals(f.get("client_id")))
            return new JSONObject().put("error", "invalid_client").put("error_description", "Unknown client or grant type.");
        if (!customer || c == null || !c.optString("login_password").equals(f.get("password")))
            return new JSONObject().put("error", "invalid_credentials").put("error_description", "The user credentials were incorrect.");
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        tokens.put(token.toString(), c.getInt("pk_customer_id"));
        tokenExpiry.put(token.toString(), System.currentTimeMillis() + 3600_000L);
        return new JSONObject().put("access_token", token.toString()).put("token_type", "Bearer").put("expires_in", 3600);
    }

    /** webServiceAuth: signup, forgot, force-change-password. Returns the result text. */
    String auth(String name, Map<String, String> f) throws JSONException {
        String email = f.getOrDefault("email", "").trim(), mobile = f.getOrDefault("mobile", "").trim();
        String password = f.getOrDefault("password", "");
        if (!name.matches("signup|forgot|force-change-password")) throw new Fail("Unknown service " + name + ".");
        if (!name.equals("forgot") && (password.isEmpty() || !password.equals(f.get("confirm_password"))))
            throw new Fail("The password and its confirmation must be the same and not empty.");
        if (name.equals("signup")) {
            for (String k : new String[]{"first_name", "last_name", "email", "mobile", "citizen_id"})
                if (f.getOrDefault(k, "").trim().isEmpty()) throw new Fail("Please fill in " + k + ".");
            if (customerByLogin(email) != null || customerByLogin(mobile) != null) throw new Fail("This e-mail or mobile number is already registered.");
            JSONObject c = save("customers", "pk_customer_id", new JSONObject(), null, 0);
            for (String k : new String[]{"first_name", "last_name", "email", "mobile", "citizen_id", "birthday"}) c.putOpt(k, f.get(k));
            c.put("login_password", password).put("is_force_change_password", "N");
        } else if (name.equals("forgot")) {
            JSONObject c = customerByLogin(email);
            if (c == null || !mobile.equals(c.optString("mobile"))) throw new Fail("The e-mail and mobile number do not match a customer.");
            String temporary = "T" + (100000 + random.nextInt(900000));
            c.put("login_password", temporary).put("is_force_change_password", "Y");
            table("mails").put(new JSONObject().put("email", c.getString("email")).put("password", temporary));
        } else {
            JSONObject c = find("customers", "email", email);
            if (c == null) throw new Fail("The e-mail " + email + " is not registered.");
            c.put("login_password", password).put("is_force_change_password", "N");
        }
        return "YES";
    }

    // ---------------------------------------------------------------- export and import

    /** Runs one export/import method and returns its "result". */
    Object call(String service, String method, JSONObject m, String token, byte[] photo) throws JSONException {
        if (method == null || !METHODS.getOrDefault(service, "").contains(" " + method + " ")) throw new Fail("Unknown method " + method + ".");
        Integer id = tokens.get(token);
        if (id == null || tokenExpiry.get(token) < System.currentTimeMillis()) throw new Fail("Invalid or expired access token.");
        int cid = id;
        JSONObject me = find("customers", "pk_customer_id", cid);
        int quantity = m.optInt("quantity", 20);
        switch (method) {
            case "getCustomer": {
                JSONObject c = copy(me);
                c.remove("login_password");
                return obj("customer", c.put("customerInsurance", copies(where("insurances", "fk_customer_id", cid), 999, false)));
            }
            case "getCustomerAppSetup": {
                JSONObject setup = find("customer_app_setups", "fk_customer_id", cid);   // else the default one
                return obj("customerAppSetup", new JSONArray().put(setup != null ? setup : db.getJSONObject("app_setup")));
            }
            case "checkInsurance": {
                own(m, "fk_customer_id", cid);
                String text = m.optString("enter_text").trim();
                JSONArray found = new JSONArray();
                for (JSONObject p : all("policies")) {
                    String plate = p.getString("license_no");
                    if (!text.isEmpty() && (text.equalsIgnoreCase(p.getString("policy_no")) || text.equals(plate)
                            || text.equals(plate + " " + p.getString("province_code")))) {
                        JSONObject t = new JSONObject().put("fk_customer_id", cid).put("rs_error", "");
                        for (String k : new String[]{"license_no", "policy_no", "policy_status", "not_no", "period", "campaign_flag",
                                "campaign_description", "eff_fdte", "eff_tdte"}) t.put(k, p.getString(k));
                        found.put(t);
                    }
                }
                return obj("policies", found);
            }
            case "saveInsurance": {
                JSONObject in = m.getJSONObject("insurance");
                JSONObject p = policy(in.optString("policy_no"));
                for (JSONObject o : where("insurances", "fk_customer_id", cid))
                    if (o.getString("policy_no").equals(p.getString("policy_no")) && "A".equals(o.optString("record_status"))
                            && o.getInt("pk_insurance_id") != in.optInt("pk_insurance_id")) throw new Fail("This policy is already in your list.");
                JSONObject row = save("insurances", "pk_insurance_id", in, "fk_customer_id", cid);
                fill(row, "registration_no", p.getString("license_no"), "policy_status", p.getString("policy_status"),
                        "policy_expired_date", p.getString("eff_tdte"), "campaign_flag", "", "campaign_description", "", "record_status", "A");
                return obj(INSURANCE_REPLY, copy(row));
            }
            case "getClaim":
                own(m, "fk_customer_id", cid);
                return obj("claim", copies(where("claims", "fk_customer_id", cid), quantity, true))
                        .put("customerInsurance", copies(where("insurances", "fk_customer_id", cid), 999, false));
            case "saveClaim": {
                JSONObject in = find("insurances", "pk_insurance_id", m.optInt("fk_insurance_id"));
                if (in == null || in.getInt("fk_customer_id") != cid) throw new Fail("Insurance " + m.optInt("fk_insurance_id") + " is not found.");
                JSONObject old = m.optInt("pk_claim_id") > 0 ? claimOf(m.optInt("pk_claim_id"), cid) : null;
                String reportNo = old != null ? old.optString("report_no") : "", status = old != null ? old.optString("claim_status") : "1";
                JSONObject row = save("claims", "pk_claim_id", m, "fk_customer_id", cid).put("claim_status", status);   // the insurer moves the status on
                if (row.optString("report_no").isEmpty())
                    row.put("report_no", reportNo.isEmpty() ? String.format("RN%d%06d", LocalDate.now().getYear(), row.getInt("pk_claim_id")) : reportNo);
                fill(row, "claim_created_date", now(), "claim_closed_date", "", "claim_type", "A", "claim_status", "1", "response_flag", "N",
                        "response_date", "", "reference_code", "", "notification_date", "", "claim_no", "", "description", "", "claim_place", "",
                        "fk_surveyor_id", 0, "latitude", 0, "longitude", 0, "record_status", "A");
                row.put("claim_changed_date", now());
                return obj("claim", copy(row));
            }
            case "saveClaimPhotoGroup": {
                JSONObject g = m.getJSONObject("claim_photo_group");
                JSONObject claim = claimOf(g.optInt("fk_claim_id"), cid);
                if (claim.optString("claim_status").equals("2")) claim.put("claim_status", "3");   // photos sent again: to be verified
                JSONObject row = save("claim_photo_groups", "pk_claim_photo_header_id", g, null, 0);
                fill(row, "claim_photo_created_date", now(), "claim_photo_note", "", "send_data_status", "C", "record_status", "A");
                return obj("claim_photo_group", copy(row));
            }
            case "saveClaimPhotoItem": {
                JSONObject d = m.getJSONObject("claim_photo");
                JSONObject g = find("claim_photo_groups", "pk_claim_photo_header_id", d.optInt("fk_claim_photo_header_id"));
                if (g == null) throw new Fail("Photo group " + d.optInt("fk_claim_photo_header_id") + " is not found.");
                claimOf(g.getInt("fk_claim_id"), cid);
                if (photo == null && d.optInt("pk_claim_photo_detail_id") <= 0) throw new Fail("The photo file is missing.");
                String url = d.optInt("pk_claim_photo_detail_id") > 0 ? find("claim_photos", "pk_claim_photo_detail_id", d.optInt("pk_claim_photo_detail_id")).optString("photo_image_url") : "";
                JSONObject row = save("claim_photos", "pk_claim_photo_detail_id", d, null, 0);
                row.put("photo_image_url", photo == null ? url : keep(photo, "claim", row.getInt("pk_claim_photo_detail_id"), d.optString("photo_file_name", "photo.jpg")));
                fill(row, "photo_type", "3", "photo_note", "", "photo_status", "N", "photo_file_path", "", "photo_file_name", "",
                        "photo_latitude", 0, "photo_longitude", 0, "photo_created_date", now(), "record_status", "A");
                return obj("claim_photo", copy(row));
            }
            case "getClaimPhoto": {
                claimOf(m.optInt("fk_claim_id"), cid);
                JSONArray headers = new JSONArray();   // oldest first: the app keeps the details of the last one only
                for (JSONObject g : where("claim_photo_groups", "fk_claim_id", m.optInt("fk_claim_id"))) {
                    List<JSONObject> photos = where("claim_photos", "fk_claim_photo_header_id", g.get("pk_claim_photo_header_id"));
                    for (JSONObject p : photos)   // a photo of the data file gets its picture when first asked for
                        if (!p.has("photo_image_url")) p.put("photo_image_url", keep(picture(p.getInt("pk_claim_photo_detail_id")), "claim", p.getInt("pk_claim_photo_detail_id"), p.getString("photo_file_name")));
                    headers.put(copy(g).put(CLAIM_PHOTO_DETAILS, copies(photos, 999, false)));
                }
                return headers;
            }
            case "saveClaimSpeedAlert": {
                JSONObject s = m.getJSONObject("claim_speed_alert");
                own(s, "customer_id", cid);
                if (where("insurances", "fk_customer_id", cid).stream().noneMatch(o -> o.optString("policy_no").equals(s.optString("policy")))) throw new Fail("Policy " + s.optString("policy") + " is not in your list.");
                boolean added = s.optInt("speed_id") <= 0;
                JSONObject row = save("speed_claims", "speed_id", s, "customer_id", cid);
                fill(row, "loss_date", LocalDate.now().toString(), "loss_time", "", "smk_staff_assigned_date", "", "report_no", "", "claim_no", "");
                if (added) {
                    row.put("report_no", String.format("SP%d%06d", LocalDate.now().getYear(), row.getInt("speed_id"))).put("speed_app_status", "W");
                    JSONObject nearest = null;
                    double best = Double.MAX_VALUE;
                    for (JSONObject st : all("staff")) {
                        double dy = st.getDouble("latitude") - row.optDouble("latitude", 0), dx = st.getDouble("longitude") - row.optDouble("longitude", 0);
                        if (dx * dx + dy * dy < best) { best = dx * dx + dy * dy; nearest = st; }
                    }
                    if (nearest != null) row.put("smk_staff_code_1", nearest.getString("staff_code")).put("smk_staff_location_id_1", nearest.getInt("location_id"))
                            .put("smk_staff_assigned_date", LocalDate.now().toString()).put("speed_app_status", "S");
                }
                return obj("claim_speed_alert", copy(row));
            }
            case "getClaimSpeedAlert":
                own(m, "customer_id", cid);
                return obj("claim_speed_alert", copies(where("speed_claims", "customer_id", cid), quantity, true));
            case "getStaffLocation":
            case "getStaffInfoBySpeedId": {
                JSONObject st = find("staff", "staff_code", speedClaimOf(m.optInt("speed_id"), cid).optString("smk_staff_code_1"));
                if (st == null) return new JSONObject();   // no staff assigned yet
                return method.equals("getStaffLocation")
                        ? obj("claim_speed_staff_location", new JSONObject().put("latitude", st.getDouble("latitude")).put("longitude", st.getDouble("longitude")))
                        : obj("staff_info", new JSONObject().put("first_name", st.getString("first_name")).put("last_name", st.getString("last_name")));
            }
            case "getDamage": {
                own(m, "fk_customer_id", cid);
                JSONArray a = copies(where("damages", "fk_customer_id", cid), quantity, true);
                for (int i = 0; i < a.length(); i++)
                    a.getJSONObject(i).put("damage_pdf_url", httpsBase + a.getJSONObject(i).getString("damage_file_path") + a.getJSONObject(i).getString("damage_file_name"));
                return obj("damage", a);
            }
            case "checkPolicyByCitizenId": {
                JSONObject p = find("policies", "policy_no", m.optString("policy_no"));
                String citizen = m.optString("citizen_id");
                String status = p == null ? "Policy " + m.optString("policy_no") + " is not found."
                        : p.getString("citizen_id").equals(citizen) ? "OK" : "The citizen ID does not match the policy holder.";
                return obj("result", new JSONObject().put("RE_DATA", "OK".equals(status) ? citizen : "").put("stm_status", status));
            }
            case "getEPolicyPDF": {
                String no = policy(m.optString("policy_no")).getString("policy_no");
                JSONArray docs = new JSONArray();
                for (int t = 0; t < documents(no); t++)   // the schedule, made for this policy, also comes inline
                    docs.put(new JSONObject().put("e_policy_type", t).put("e_policy_as_base64", t == 0 ? Base64.getEncoder().encodeToString(file("files/epolicy/" + no + "_0.pdf")) : "")
                            .put("e_policy_as_url", httpsBase + "files/epolicy/" + no + "_" + t + ".pdf"));
                return obj("e_policy", docs);
            }
            case "getMapTelephone":
            case "getAutoCheck": {
                boolean byPhone = method.equals("getMapTelephone");
                if (byPhone && !m.optString("customer_phone").equals(me.optString("mobile"))) throw new Fail("Access denied for customer_phone " + m.optString("customer_phone") + ".");
                JSONArray a = new JSONArray();
                for (JSONObject c : all("car_checks"))   // to do: new or put on hold
                    if ((byPhone ? c.optString("customer_phone").equals(m.optString("customer_phone")) : c.optString("pk_report_no").startsWith(m.optString("notification_no")))
                            && (m.optString("agent_code").isEmpty() || m.optString("agent_code").equals(c.optString("agent_code")))
                            && c.optString("check_status").matches("[NH]") && a.length() < quantity) a.put(copy(c));
                return obj("cars_check", a);
            }
            case "saveCarsCheck": {
                JSONObject sent = m.getJSONObject("cars_check");
                JSONObject row = carCheck(sent.optString("pk_report_no"));
                own(sent, "login_id", cid);   // the customer id, as the app keys its rows
                sent.remove("customer_phone");
                merge(row, sent);
                row.put("check_status", "W");   // sent in: waiting for the insurer's approval
                return obj("cars_check", copy(row));
            }
            case "saveCarsCheckPhotoGroup": {
                JSONObject g = m.getJSONObject("cars_check_photo_group");
                carCheck(g.optString("fk_car_check_report_no"));
                JSONObject row = save("car_check_groups", "pk_photo_group_id", g, null, 0);
                fill(row, "created_date", now(), "created_no", 1, "send_data_status", "C", "record_status", "A");
                return obj("cars_check_photo_group", copy(row));
            }
            case "saveCarsCheckPhoto": {
                JSONObject p = m.getJSONObject("cars_check_photo");
                if (find("car_check_groups", "pk_photo_group_id", p.optInt("fk_photo_group_id")) == null)
                    throw new Fail("Photo group " + p.optInt("fk_photo_group_id") + " is not found.");
                if (photo == null && p.optInt("pk_photo_id") <= 0) throw new Fail("The photo file is missing.");
                String url = p.optInt("pk_photo_id") > 0 ? find("car_check_photos", "pk_photo_id", p.optInt("pk_photo_id")).optString("photo_image_url") : "";
                JSONObject row = save("car_check_photos", "pk_photo_id", p, null, 0);
                row.put("photo_image_url", photo == null ? url : keep(photo, "carcheck", row.getInt("pk_photo_id"), p.optString("photo_file_name", "photo.jpg")));
                fill(row, "photo_note", "", "photo_status", "N", "photo_file_path", "", "photo_file_name", "", "photo_latitude", 0, "photo_longitude", 0, "record_status", "A");
                return obj("cars_check_photo", copy(row));
            }
            case "getCarsCheckByUsername": {
                own(m, "login_id", cid);
                JSONArray a = new JSONArray();
                for (JSONObject check : where("car_checks", "login_id", String.valueOf(cid))) {
                    JSONArray groups = new JSONArray();
                    for (JSONObject g : where("car_check_groups", "fk_car_check_report_no", check.getString("pk_report_no")))
                        groups.put(copy(g).put("cars_check_photo", copies(where("car_check_photos", "fk_photo_group_id", g.get("pk_photo_group_id")), 999, false)));
                    if (a.length() < quantity) a.put(copy(check).put("login_type", "CS").put("cars_check_photo_group", groups));
                }
                return obj(CAR_CHECK_LIST, a);
            }
            case "getCarsCheckPhoto": {
                JSONObject g = find("car_check_groups", "pk_photo_group_id", m.optInt("pk_photo_group_id"));
                if (g == null) return new JSONObject();   // a group the app has not sent yet has no photos here
                if (!carCheck(g.getString("fk_car_check_report_no")).optString("login_id").equals(String.valueOf(cid)))
                    throw new Fail("Photo group " + m.optInt("pk_photo_group_id") + " is not found.");
                return obj(CAR_CHECK_PHOTO_GROUP, copy(g).put(CAR_CHECK_PHOTO, copies(where("car_check_photos", "fk_photo_group_id", g.get("pk_photo_group_id")), 999, false)));
            }
            case "getRenewPolicy": {
                if (!m.optString("phone_no").equals(me.optString("mobile"))) throw new Fail("Access denied for phone_no " + m.optString("phone_no") + ".");
                JSONArray a = new JSONArray();
                for (JSONObject p : where("renew_policies", "phone_no", m.optString("phone_no")))
                    if (m.optString("agent_code").isEmpty() || m.optString("agent_code").equals(p.optString("agent_code"))) a.put(copy(p));
                return obj("renew_policy", a);
            }
            case "checkRenewPolicyExpired": {
                JSONObject p = find("renew_policies", "pk_policy_no", m.optString("pk_policy_no"));
                if (p == null) throw new Fail("Policy " + m.optString("pk_policy_no") + " is not found.");
                return expired(p.optString("policy_expired_date")) ? "YES" : "NO";
            }
            case "saveRenewFromSpeedApp": {
                JSONObject p = find("renew_policies", "pk_policy_no", m.optString("fk_policy_no"));
                if (p == null || !p.optString("phone_no").equals(me.optString("mobile"))) throw new Fail("Policy " + m.optString("fk_policy_no") + " is not found.");
                if (expired(p.optString("policy_expired_date"))) throw new Fail("Policy " + m.optString("fk_policy_no") + " has expired and cannot be renewed.");
                if (m.optInt("renew_type") != 1 && m.optInt("renew_type") != 2) throw new Fail("Unknown renew type " + m.opt("renew_type") + ".");
                fill(save("renews", "pk_renew_id", m, null, 0), "renew_date", now(), "renew_from", "", "record_status", "A");
                p.put("renew_status", "W");
                return obj("renew_policy", copy(p).put("renew", copies(where("renews", "fk_policy_no", p.getString("pk_policy_no")), 999, false)));
            }
            case "registerPushNotification": {
                own(m, "user_id", cid);
                if (m.optString("device_token").isEmpty()) throw new Fail("The device token is missing.");
                JSONObject row = find("devices", "device_token", m.getString("device_token"));
                JSONObject sent = new JSONObject().put("pk_notification_id", row == null ? 0 : row.getInt("pk_notification_id"));
                for (String k : new String[]{"user_id", "user_type", "device_token", "device_type"}) sent.put(k, m.opt(k));
                return obj("device_notification", copy(save("devices", "pk_notification_id", sent, null, 0)));
            }
            case "unregisterPushNotification": {
                own(m, "user_id", cid);
                JSONObject row = find("devices", "device_token", m.optString("device_token"));
                if (row != null) table("devices").remove(all("devices").indexOf(row));
                return obj("device_notification", new JSONObject().put("device_token", m.optString("device_token"))
                        .put("message", row == null ? "The device was not registered." : "The device is unregistered."));
            }
            default:
                throw new Fail("Unknown method " + method + ".");
        }
    }

    /** E-policy documents: schedule, conditions and, for voluntary policies, roadside help (by SpeedAppUtil's 3rd character). */
    private static int documents(String policyNo) {
        return policyNo.length() > 2 && policyNo.charAt(2) == '0' ? 2 : 3;
    }

    // ---------------------------------------------------------------- files

    private static final Pattern E_POLICY = Pattern.compile("files/epolicy/(.+)_(\\d)\\.pdf");
    private static final Pattern DAMAGE = Pattern.compile("files/damage/(.+)");

    /** A stored upload, or a PDF made for a known repair order or e-policy; null if there is none. */
    byte[] file(String path) throws JSONException {
        if (files.containsKey(path)) return files.get(path);
        Matcher e = E_POLICY.matcher(path), d = DAMAGE.matcher(path);
        if (e.matches()) {
            JSONObject p = find("policies", "policy_no", e.group(1));
            int type = Integer.parseInt(e.group(2));
            if (p == null || type >= documents(e.group(1))) return null;
            return pdf("E-policy document " + type + " (" + new String[]{"schedule", "conditions", "roadside assistance"}[type] + ")",
                    "Policy no " + p.getString("policy_no"), "Period " + p.getString("eff_fdte") + " to " + p.getString("eff_tdte"));
        }
        JSONObject r = d.matches() ? find("damages", "damage_file_name", d.group(1)) : null;
        if (r == null) return null;
        return pdf("Repair order " + r.getInt("pk_damage_id"), "Claim no " + r.getString("claim_no"), "Policy no " + r.getString("policy_no"),
                "Note: " + r.getString("damage_note"));
    }

    /** A 640x480 JPEG picture, its colour taken from seed. */
    static byte[] picture(int seed) {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(seed * 0x9E3779 & 0xFFFFFF));
        g.fillRect(0, 0, 640, 480);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A one-page PDF with the given lines (ASCII). */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 72 760 Td");
        for (String line : lines) text.append(" (").append(line.replaceAll("[^ -~]", "?").replaceAll("([()\\\\])", "\\\\$1")).append(") Tj 0 -20 Td");
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
