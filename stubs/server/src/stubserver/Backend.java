package stubserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Dispatches a request on its action field to one handler, and holds the helpers the handler
 * groups share. A handler returns a String (sent as plain text) or a Map/List (sent as JSON).
 */
final class Backend {

    /** What goes back on the wire. */
    static final class Reply {
        final int code;
        final String contentType;
        final byte[] body;

        Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }
    }

    static final String MISMATCH = "device id or user name is mismatched";

    final Store store;
    private final Map<String, Function<Request, Object>> actions = new LinkedHashMap<>();

    Backend(Store store) {
        this.store = store;
        new StartActions(this);
        new PatientActions(this);
        new AppointmentActions(this);
        new ConsultationActions(this);
        new SurveyActions(this);
        new SignInActions(this);
    }

    void on(String action, Function<Request, Object> handler) {
        actions.put(action, handler);
    }

    Reply handle(Request r) {
        String action = r.action();
        if (action.isEmpty() && r.method.equalsIgnoreCase("GET")) {
            return serveFile(r);
        }
        Function<Request, Object> h = actions.get(action);
        if (h == null) {
            for (Map.Entry<String, Function<Request, Object>> e : actions.entrySet()) {
                if (e.getKey().equalsIgnoreCase(action)) {
                    h = e.getValue();
                }
            }
        }
        if (h == null) {
            return json(400, fail("Unknown action: " + action));
        }
        Object out = deviceMismatch(r, action) ? fail(MISMATCH) : h.apply(r);
        if (out instanceof String) {
            return new Reply(200, "text/plain; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
        }
        return json(200, out);
    }

    private static Reply json(int code, Object value) {
        return new Reply(code, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private Reply serveFile(Request r) {
        String p = r.path;
        String last = p.substring(p.lastIndexOf('/') + 1);
        byte[] b = store.file(last);
        if (b == null && last.contains(".")) {
            b = store.file(last.substring(0, last.lastIndexOf('.')));
        }
        if (b == null) {
            return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "application/octet-stream", b);
    }

    /**
     * One device per login: a call that names a device user (deviceusername) and a device id
     * that differ from the device the user logged in from is refused with the message the app
     * answers by logging out. Off when the setting deviceCheck is "off"; login-free actions
     * are never checked.
     */
    private boolean deviceMismatch(Request r, String action) {
        if (store.setting("deviceCheck").equalsIgnoreCase("off")) {
            return false;
        }
        switch (action.toLowerCase()) {
            case "appconfig":
            case "login":
            case "logoutservices":
            case "sendotp":
            case "verifyotp":
            case "changepasswordforpatient":
            case "registerpatientandnurse":
            case "updatepatientandnurse":
                return false;
            default:
                break;
        }
        String devUser = r.p("deviceusername");
        String devId = r.p("deviceid");
        if (devUser.isEmpty() || devId.isEmpty() || devUser.equals("null") || devId.equals("null")) {
            return false;
        }
        Map<String, String> u = store.user(devUser);
        if (u == null) {
            return false;
        }
        String sessionDevice = u.getOrDefault("deviceId", "");
        return !sessionDevice.isEmpty() && !sessionDevice.equals(devId);
    }

    // ------------------------------------------------------------------ shared helpers

    /**
     * The domain a call is about: the first of the fields domain / domainId / domainid /
     * domainName that names a known domain (by name or id), else the domain in the URL path,
     * else the only domain when there is just one; null otherwise.
     */
    Map<String, String> domainOf(Request r) {
        for (String k : new String[]{"domain", "domainId", "domainid", "domainName", "domainname"}) {
            Map<String, String> d = store.domain(r.p(k));
            if (d != null) {
                return d;
            }
        }
        Map<String, String> d = store.domain(r.pathDomain());
        if (d != null) {
            return d;
        }
        List<Map<String, String>> all = store.table("domain");
        return all.size() == 1 ? all.get(0) : null;
    }

    /** True when the record belongs to the domain (matched by id or name), or has none. */
    static boolean inDomain(Map<String, String> rec, Map<String, String> domain) {
        String d = rec.getOrDefault("domain", "");
        if (d.isEmpty() || domain == null) {
            return true;
        }
        return d.equalsIgnoreCase(domain.get("domainId")) || d.equalsIgnoreCase(domain.get("domainName"));
    }

    /** The user's fields under the given keys; domain fields are taken from the user's domain. */
    Map<String, Object> profile(Map<String, String> u, String[] keys) {
        Map<String, Object> m = pick(u, keys);
        Map<String, String> d = store.domain(u.getOrDefault("domain", ""));
        if (d != null) {
            m.put("domainId", d.get("domainId"));
            m.put("domain", d.get("domainName"));
            if (m.containsKey("phonelength") && u.getOrDefault("phonelength", "").isEmpty()) {
                m.put("phonelength", d.getOrDefault("phonelength", ""));
            }
            if (m.containsKey("defaultIsDomainDateFormat") && u.getOrDefault("defaultIsDomainDateFormat", "").isEmpty()) {
                m.put("defaultIsDomainDateFormat", d.getOrDefault("dateFormat", ""));
            }
        }
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = Json.obj("status", "success");
        m.putAll(Json.obj(kv));
        return m;
    }

    static Map<String, Object> fail(String msg, Object... kv) {
        Map<String, Object> m = Json.obj("status", "failure", "msg", msg);
        m.putAll(Json.obj(kv));
        return m;
    }

    /** An ordered record of string fields from alternating keys and values. */
    static Map<String, String> rec(Object... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]));
        }
        return m;
    }

    /** Copies of the named fields of rec, "" for the absent ones. */
    static Map<String, Object> pick(Map<String, String> rec, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) {
            m.put(k, rec.getOrDefault(k, ""));
        }
        return m;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Base URL of this server as the caller reached it, ending in '/'. */
    static String baseUrl(Request r) {
        return "http://" + (r.host == null || r.host.isEmpty() ? "127.0.0.1" : r.host) + "/";
    }
}
