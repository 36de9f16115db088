/*
 * Stands in for the insurer's .NET SOAP 1.1 network service (WS_MobileCaller/Service.asmx): Get_NetWorkSMK,
 * Get_BranchSMK, Get_NetWork_Provice and Get_NetWork_Amphur, answered as DataSet diffgrams from the store's
 * places, branches, provinces and districts.
 */
package galnenix.com.smk.server;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import javax.xml.parsers.DocumentBuilderFactory;

final class NetworkSoap {

    private static final String[] PLACE = {"Network_ID", "NetworkType_ID", "Network_Del", "Network_Lat", "Network_Lng", "Network_Name",
            "Network_Tel", "Network_Email", "Network_Addr", "PROVINCE_code", "PROVINCE_NAME_TH", "AMPHUR_code", "AMPHUR_NAME_TH"};
    private static final String[] PROVINCE = {"PROVINCE_CODE", "PROVINCE_NAME_TH"};
    private static final String[] AMPHUR = {"AMPHUR_CODE", "AMPHUR_NAME_TH", "AMPHUR_NAME_EN", "PROVINCE_CODE", "PROVINCE_NAME_TH"};

    private NetworkSoap() {
    }

    /** The reply envelope, or a SOAP fault for an unknown operation; log gets the operation and its parameters. */
    static String answer(InsurerStore store, byte[] request, BiConsumer<String, JSONObject> log) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element body = (Element) factory.newDocumentBuilder().parse(new ByteArrayInputStream(request))
                .getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
        Element op = firstElement(body);
        Map<String, String> p = new HashMap<>();
        for (Element e = firstElement(op); e != null; e = nextElement(e)) p.put(e.getLocalName(), e.getTextContent().trim());
        String name = op == null ? "" : op.getLocalName();
        log.accept(name, new JSONObject(p));
        String[] fields;
        List<JSONObject> rows = new ArrayList<>();
        // The operation is picked from the first element inside the SOAP Body, and any SOAPAction
        // header is ignored, whereas an ASMX service routes requests by the SOAPAction header by
        // default.
        if (name.equals("Get_NetWorkSMK") || name.equals("Get_BranchSMK")) {
            fields = PLACE;
            String type = p.getOrDefault("pv_type", "ALL"), since = p.getOrDefault("_lastupdate", "");
            for (JSONObject r : store.all(name.equals("Get_BranchSMK") ? "branches" : "network")) {
                // ALLUPDATE: changed on or after the day given (the app stamps days, so that day is sent again)
                boolean wanted = type.equals("ALL") || (type.equals("ALLUPDATE") ? r.getString("update_date").compareTo(since.substring(0, Math.min(10, since.length()))) >= 0
                        : type.equals(r.getString("NetworkType_ID")));
                if (wanted) {
                    JSONObject amphur = store.find("amphurs", "AMPHUR_CODE", r.getString("AMPHUR_code"));
                    JSONObject province = store.find("provinces", "PROVINCE_CODE", r.getString("PROVINCE_code"));
                    rows.add(new JSONObject(r.toString()).put("AMPHUR_NAME_TH", amphur == null ? "" : amphur.getString("AMPHUR_NAME_TH"))
                            .put("PROVINCE_NAME_TH", province == null ? "" : province.getString("PROVINCE_NAME_TH")));
                }
            }
        } else if (name.equals("Get_NetWork_Provice") || name.equals("Get_NetWork_Amphur")) {
            boolean amphurs = name.equals("Get_NetWork_Amphur");
            fields = amphurs ? AMPHUR : PROVINCE;
            String prv = p.getOrDefault("prv_code", "ALL"), amphur = p.getOrDefault("amphur", "ALL");
            for (JSONObject r : store.all(amphurs ? "amphurs" : "provinces")) {
                JSONObject province = store.find("provinces", "PROVINCE_CODE", r.getString("PROVINCE_CODE"));
                if ((prv.equals("ALL") || prv.equals(r.getString("PROVINCE_CODE"))) && (!amphurs || amphur.equals("ALL") || amphur.equals(r.getString("AMPHUR_CODE"))))
                    rows.add(new JSONObject(r.toString()).put("PROVINCE_NAME_TH", province == null ? "" : province.getString("PROVINCE_NAME_TH")));
            }
        } else {
            // This fault goes back with HTTP status 200, because ReplacementServer.handle sends
            // 200 for every answer it returns; SOAP 1.1 over HTTP sends a fault with status 500.
            return envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown operation " + escape(name) + "</faultstring></soap:Fault>");
        }
        // The xs:schema element is left empty, whereas a .NET DataSet reply describes its tables
        // and columns in it.
        StringBuilder out = new StringBuilder("<" + name + "Response xmlns=\"http://service.example/\"><" + name + "Result>"
                + "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"/>"
                + "<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">");
        out.append(rows.isEmpty() ? "<NewDataSet xmlns=\"\"/>" : "<NewDataSet xmlns=\"\">");
        for (JSONObject r : rows) {
            // Each Table row is written without the diffgr:id and msdata:rowOrder attributes that
            // .NET puts on every row of a DataSet diffgram.
            out.append("<Table>");
            for (String f : fields) {
                String v = r.optString(f);
                out.append('<').append(f).append('>').append(v.isEmpty() ? " " : escape(v)).append("</").append(f).append('>');
            }
            out.append("</Table>");
        }
        out.append(rows.isEmpty() ? "" : "</NewDataSet>").append("</diffgr:diffgram></").append(name).append("Result></").append(name).append("Response>");
        return envelope(out.toString());
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element firstElement(Node parent) {
        Node n = parent == null ? null : parent.getFirstChild();
        while (n != null && !(n instanceof Element)) n = n.getNextSibling();
        return (Element) n;
    }

    private static Element nextElement(Element e) {
        Node n = e.getNextSibling();
        while (n != null && !(n instanceof Element)) n = n.getNextSibling();
        return (Element) n;
    }
}
