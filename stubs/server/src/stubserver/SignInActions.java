package stubserver;

import java.util.Map;
import java.util.UUID;

import static stubserver.Backend.fail;
import static stubserver.Backend.ok;
import static stubserver.Backend.rec;

/**
 * Stand-in for the outside web sign-in service that Poster (railGetLogin) and
 * LoginWebViewActivity (railOauthResp) post to. A sign-in session (table signin: session,
 * deviceId, umid) is opened for a device; the sign-in page's form (railSignIn) signs a user in
 * with the user's password; the app then asks for the result by the page's URL and gets the
 * user's id (umid_no), "retry" while nobody has signed in yet, or a failure.
 */
final class SignInActions {

    private final Store store;

    SignInActions(Backend b) {
        this.store = b.store;
        b.on("railGetLogin", this::getLogin);
        b.on("railSignIn", this::signIn);
        b.on("railOauthResp", this::oauthResponse);
    }

    /** deviceId -> a new session and the URL of its sign-in page. */
    private Object getLogin(Request r) {
        String deviceId = r.p("deviceId");
        if (deviceId.isEmpty()) {
            return fail("Device id is missing");
        }
        String session = UUID.randomUUID().toString();
        store.insert("signin", rec("session", session, "deviceId", deviceId, "umid", ""));
        String url = Backend.baseUrl(r) + "login.example/oauth/authorize?session=" + session;
        return ok("data", Json.obj("oauth_url", url));
    }

    /** The sign-in page's form: session, userName, password (as typed). */
    private Object signIn(Request r) {
        Map<String, String> s = store.find("signin", "session", r.p("session"));
        Map<String, String> u = store.user(r.p("userName"));
        if (s == null) {
            return fail("Sign-in session not found");
        }
        if (u == null || !store.passwordHash(r.p("password")).equals(u.get("password"))) {
            return fail("Invalid username or password");
        }
        s.put("umid", u.get("userName"));
        return ok("msg", "Signed in");
    }

    /** deviceId + oauthUrl (the page the app opened) -> the signed-in user's id. */
    private Object oauthResponse(Request r) {
        String url = r.p("oauthUrl");
        String session = url.contains("session=") ? url.substring(url.indexOf("session=") + 8) : "";
        Map<String, String> s = store.find("signin", "session", session);
        if (s == null || !s.get("deviceId").equals(r.p("deviceId"))) {
            return fail("Sign-in session not found");
        }
        if (s.get("umid").isEmpty()) {
            return Json.obj("status", "retry");
        }
        store.table("signin").remove(s);
        return ok("umid_no", s.get("umid"));
    }
}
