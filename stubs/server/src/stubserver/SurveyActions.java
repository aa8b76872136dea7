/*
 * Serves three survey actions that the constructor registers on the Backend, all working on the
 * Store's tables. receive writes or updates the hhmaster row from HHMaster, replaces that
 * household's members and appends its history. It then replaces each HHSurvey answer that has the
 * same question and creates a bare master row for an unknown HHId. send collects the device user's
 * households, skipping those of another domain, and turns numeric text into numbers.
 * usedFreeCoupons counts the household's couponUse rows of type free.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Backend.fail;
import static stubserver.Backend.ok;
import static stubserver.Backend.rec;

/**
 * Household survey: householdsurveysendtoserver (JSON body {"data":{"HHMaster":{...},
 * "HHMembers":[...], "HHSurvey":[...], "HHHistory":[...]}}), servertoclienthhsurveydatasink,
 * usedfreecouponsforfamily. Tables hhmaster, hhmembers, hhsurvey, hhhistory.
 */
final class SurveyActions {

    private final Backend b;
    private final Store store;

    SurveyActions(Backend b) {
        this.b = b;
        this.store = b.store;
        b.on("householdsurveysendtoserver", this::receive);
        b.on("servertoclienthhsurveydatasink", this::send);
        b.on("usedfreecouponsforfamily", this::usedFreeCoupons);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (o instanceof List) {
            for (Object e : (List<Object>) o) {
                if (e instanceof Map) {
                    out.add((Map<String, Object>) e);
                }
            }
        }
        return out;
    }

    private static String s(Map<String, Object> m, String key) {
        return Json.text(m.get(key));
    }

    /** A household from the device: its master row, members, answers and history replace the stored ones. */
    @SuppressWarnings("unchecked")
    private Object receive(Request r) {
        Object data = r.json instanceof Map ? ((Map<String, Object>) r.json).get("data") : null;
        if (!(data instanceof Map)) {
            return fail("No survey data");
        }
        Map<String, Object> d = (Map<String, Object>) data;
        Map<String, String> domain = b.domainOf(r);
        String hhId = "";
        if (d.get("HHMaster") instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) d.get("HHMaster");
            hhId = s(m, "HHId");
            if (hhId.isEmpty()) {
                return fail("HHId is required");
            }
            Map<String, String> row = store.find("hhmaster", "hhId", hhId);
            if (row == null) {
                row = store.insert("hhmaster", rec("hhId", hhId));
            }
            row.put("reName", s(m, "REName"));
            row.put("reUsername", s(m, "REUsername").isEmpty() ? r.p("deviceusername") : s(m, "REUsername"));
            row.put("createdAt", s(m, "createdAt"));
            row.put("updatedAt", s(m, "updatedAt"));
            row.put("domainId", s(m, "domainId").isEmpty() && domain != null ? domain.get("domainId") : s(m, "domainId"));
            row.put("isEnabled", s(m, "isEnable"));
            row.put("newhhId", s(m, "newHHId"));
            store.table("hhmembers").removeAll(store.findAll("hhmembers", "HHId", hhId));
            for (Map<String, Object> mem : list(d.get("HHMembers"))) {
                store.insert("hhmembers", rec("HHId", s(mem, "HHId").isEmpty() ? hhId : s(mem, "HHId"),
                        "pId", s(mem, "pId"), "localId", s(mem, "localId"), "isHead", s(mem, "isHead"),
                        "isEnabled", s(mem, "isEnabled"), "isManualEntry", s(mem, "isManualEntry"),
                        "aadharXmlData", s(mem, "aadharXmlData")));
            }
            for (Map<String, Object> h : list(d.get("HHHistory"))) {
                store.insert("hhhistory", rec("HHId", hhId, "columnChanged", s(h, "columnChanged"),
                        "oldValue", s(h, "oldValue"), "newValue", s(h, "newValue"), "comment", s(h, "comment"),
                        "reUsername", row.get("reUsername")));
            }
        }
        List<Map<String, Object>> answers = list(d.get("HHSurvey"));
        for (Map<String, Object> a : answers) {
            String id = s(a, "HHId");
            if (hhId.isEmpty()) {
                hhId = id;
            }
            if (id.isEmpty()) {
                return fail("HHId is required");
            }
            if (store.find("hhmaster", "hhId", id) == null) {
                store.insert("hhmaster", rec("hhId", id, "reName", "", "reUsername", r.p("deviceusername"),
                        "createdAt", Backend.now(), "updatedAt", Backend.now(),
                        "domainId", domain == null ? "" : domain.get("domainId"), "isEnabled", "1", "newhhId", ""));
            }
            for (Map<String, String> old : store.findAll("hhsurvey", "HHId", id)) {
                if (old.get("questionId").equals(s(a, "questionId"))) {
                    store.table("hhsurvey").remove(old);
                    break;
                }
            }
            store.insert("hhsurvey", rec("HHId", id, "questionId", s(a, "questionId"), "answerId", s(a, "answerId"),
                    "answerText", s(a, "answerText"), "categoryId", s(a, "categoryId").isEmpty() ? "0" : s(a, "categoryId")));
        }
        if (hhId.isEmpty()) {
            return fail("Nothing to save");
        }
        return ok("msg", "Survey saved successfully", "HHId", hhId);
    }

    /** A number when the text is one, else the text. */
    private static Object num(String v) {
        try {
            return Long.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return v;
        }
    }

    /** The households of the device user (and their members, answers, history) for a fresh device. */
    private Object send(Request r) {
        String user = r.first("deviceusername", "username");
        Map<String, String> domain = b.domainOf(r);
        List<Object> masters = new ArrayList<>();
        List<Object> members = new ArrayList<>();
        List<Object> answers = new ArrayList<>();
        List<Object> history = new ArrayList<>();
        for (Map<String, String> h : store.findAll("hhmaster", "reUsername", user)) {
            if (domain != null && !h.getOrDefault("domainId", "").isEmpty()
                    && !h.get("domainId").equals(domain.get("domainId"))) {
                continue;
            }
            String id = h.get("hhId");
            masters.add(Json.obj("hhId", id, "reName", h.get("reName"), "reUsername", h.get("reUsername"),
                    "createdAt", h.get("createdAt"), "updatedAt", h.get("updatedAt"),
                    "domainId", num(h.getOrDefault("domainId", "0")), "isEnabled", num(h.getOrDefault("isEnabled", "1")),
                    "newhhId", h.getOrDefault("newhhId", "")));
            for (Map<String, String> m : store.findAll("hhmembers", "HHId", id)) {
                Map<String, Object> row = Json.obj("HHId", id, "isHead", num(m.getOrDefault("isHead", "0")),
                        "isEnabled", num(m.getOrDefault("isEnabled", "1")));
                if (num(m.getOrDefault("pId", "")) instanceof Long) {
                    row.put("pId", num(m.get("pId")));
                }
                if (num(m.getOrDefault("localId", "")) instanceof Long) {
                    row.put("localId", num(m.get("localId")));
                }
                members.add(row);
            }
            for (Map<String, String> a : store.findAll("hhsurvey", "HHId", id)) {
                answers.add(Json.obj("HHId", id, "questionId", num(a.get("questionId")), "answerId", a.get("answerId"),
                        "answerText", a.get("answerText"), "categoryId", num(a.getOrDefault("categoryId", "0"))));
            }
            for (Map<String, String> x : store.findAll("hhhistory", "HHId", id)) {
                history.add(Backend.pick(x, "columnChanged", "oldValue", "newValue", "comment"));
            }
        }
        return Json.obj("status", "Success", "Data", Json.obj("hhmaster", masters, "hhmembers", members,
                "hhsurvey", answers, "hhhistory", history));
    }

    /** The user's coupon counts and the free coupons the household has used (table couponUse). */
    private Object usedFreeCoupons(Request r) {
        Map<String, String> u = store.user(r.first("username", "deviceusername"));
        if (u == null) {
            return fail("Invalid user");
        }
        int used = 0;
        for (Map<String, String> c : store.findAll("couponUse", "HHId", r.p("HH_id"))) {
            if ("free".equalsIgnoreCase(c.get("type"))) {
                used++;
            }
        }
        return ok("availPaidCoupons", num(u.getOrDefault("paidCoupons", "0")),
                "availFreeCoupons", num(u.getOrDefault("freeCoupons", "0")), "usedfreecoupons", used);
    }
}
