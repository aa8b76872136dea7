package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static stubserver.Backend.fail;
import static stubserver.Backend.ok;
import static stubserver.Backend.pick;
import static stubserver.Backend.rec;

/**
 * Patients: register, update, checkpatient, search, searchpatient, registerPatientAndNurse,
 * updatePatientAndNurse. Patients live in table "patient" under the field names that the
 * app's search and sync parsers read (patientid, domainwisepid, first_name, ...).
 */
final class PatientActions {

    /** Form field -> patient field, for the fields register and update carry. */
    static final String[][] FORM_FIELDS = {
            {"firstname", "first_name"}, {"lastname", "last_name"}, {"mobile", "mobile"},
            {"address", "address"}, {"age", "age"}, {"gender", "gender"}, {"marital", "maritalstatus"},
            {"email", "email"}, {"height", "height"}, {"weight", "weight"}, {"dob", "date_of_birth"},
            {"uid", "uid"}, {"country", "country"}, {"state", "state"}, {"district", "district"},
            {"block", "block"}, {"village", "village"}, {"fingerPrintTemplate", "fingerPrintTemplate"}};

    static final String[] SYNC_KEYS = {"domainwisepid", "patientid", "mobile", "first_name", "last_name",
            "address", "age", "gender", "maritalstatus", "email", "height", "weight", "date_of_birth", "createdat",
            "createdby", "domain", "uid", "localId", "country", "state", "district", "block", "village",
            "fingerPrintTemplate"};

    private final Backend b;
    private final Store store;

    PatientActions(Backend b) {
        this.b = b;
        this.store = b.store;
        b.on("register", this::register);
        b.on("update", this::update);
        b.on("checkpatient", this::checkPatient);
        b.on("search", this::search);
        b.on("searchpatient", this::searchPatient);
        b.on("registerPatientAndNurse", this::registerPatientAndNurse);
        b.on("updatePatientAndNurse", this::updatePatientAndNurse);
    }

    /** The patient as servertoclientdatasink sends it. */
    static Map<String, Object> syncPatient(Map<String, String> p) {
        return pick(p, SYNC_KEYS);
    }

    /** The patient as search answers it: the sync fields plus profile {imagepath, S3URL}. */
    Map<String, Object> searchRow(Map<String, String> p, Request r) {
        Map<String, Object> m = pick(p, SYNC_KEYS);
        String image = p.getOrDefault("imagepath", "");
        String s3 = "";
        if (!image.isEmpty()) {
            Map<String, String> d = store.domain(p.getOrDefault("domain", ""));
            String dn = d == null ? r.pathDomain() : d.get("domainName");
            s3 = Backend.baseUrl(r) + dn + ".telehealth.example/RemediPRMS/patientphotos/" + image + ".jpg";
        }
        m.put("profile", Json.obj("imagepath", image, "S3URL", s3));
        return m;
    }

    private Map<String, Object> ids(Map<String, String> p) {
        return Json.obj("patientid", p.get("patientid"), "local_id", p.getOrDefault("localId", ""),
                "domainwiseid", p.get("domainwisepid"));
    }

    /** Copies the form fields present in the call onto the patient. */
    private void applyForm(Map<String, String> p, Request r) {
        for (String[] f : FORM_FIELDS) {
            if (r.has(f[0])) {
                p.put(f[1], r.p(f[0]));
            }
        }
        String pic = r.p("profilePic");
        if (pic.isEmpty() && r.uploads.containsKey("profilePic")) {
            store.putFile("patient_" + p.get("patientid"), r.uploads.get("profilePic").bytes);
            p.put("imagepath", "patient_" + p.get("patientid"));
        } else if (!pic.isEmpty()) {
            int comma = pic.indexOf(',');
            try {
                byte[] bytes = Base64.getMimeDecoder().decode(pic.substring(comma + 1).trim());
                store.putFile("patient_" + p.get("patientid"), bytes);
                p.put("imagepath", "patient_" + p.get("patientid"));
            } catch (IllegalArgumentException ignored) {
                // an unreadable picture leaves the patient without one
            }
        }
    }

    /** A new patient of the domain, created by createdBy under the device's local id. */
    private Map<String, String> newPatient(Request r, Map<String, String> domain, String createdBy, String localId) {
        String pid = store.nextId("patient", "patientid");
        String prefix = domain.getOrDefault("patientPrefix", domain.get("domainName").toUpperCase());
        int n = 1;
        for (Map<String, String> p : store.table("patient")) {
            if (Backend.inDomain(p, domain)) {
                n++;
            }
        }
        String did = prefix + String.format("%04d", n);
        while (store.find("patient", "domainwisepid", did) != null) {
            did = prefix + String.format("%04d", ++n);
        }
        Map<String, String> p = rec("patientid", pid, "domainwisepid", did, "localId", localId,
                "createdby", createdBy, "createdat", Backend.now(), "domain", domain.get("domainId"));
        for (String[] f : FORM_FIELDS) {
            p.put(f[1], "");
        }
        p.put("imagepath", "");
        applyForm(p, r);
        return store.insert("patient", p);
    }

    private Map<String, Object> registered(Map<String, String> p, Map<String, String> nurse) {
        Map<String, Object> m = ok("msg", "Patient registered successfully", "message", "Patient registered successfully");
        m.putAll(ids(p));
        m.put("patientProfile", ids(p));
        if (nurse != null && nurse.getOrDefault("userType", "").equalsIgnoreCase("Nurse")) {
            m.put("nurseProfile", Json.obj("status", "success", "Record", b.profile(nurse, StartActions.NURSE_KEYS)));
        } else {
            m.put("nurseProfile", Json.obj("status", "failure", "msg", "No nurse profile"));
        }
        return m;
    }

    private Map<String, Object> alreadyExists(Map<String, String> p) {
        Map<String, Object> m = fail("patient already exist.", "message", "patient already exist.");
        m.putAll(ids(p));
        return m;
    }

    /**
     * A nurse's (or doctor's) patient: username is the creator, local_id the device's id for
     * the patient. The same creator and local id again answer "patient already exist." with
     * the stored ids.
     */
    private Object register(Request r) {
        Map<String, String> domain = b.domainOf(r);
        if (domain == null) {
            return fail("Invalid domain", "message", "Invalid domain");
        }
        String username = r.p("username");
        String localId = r.p("local_id");
        if (r.p("firstname").trim().isEmpty()) {
            return fail("First name is required", "message", "First name is required");
        }
        if (!localId.isEmpty()) {
            for (Map<String, String> p : store.findAll("patient", "localId", localId)) {
                if (p.getOrDefault("createdby", "").equalsIgnoreCase(username)) {
                    return alreadyExists(p);
                }
            }
        }
        Map<String, String> p = newPatient(r, domain, username, localId);
        return registered(p, store.user(username));
    }

    /**
     * Self-registration from the login screen: a patient whose mobile number becomes the user
     * name of a new nurse-type user with the given password.
     */
    private Object registerPatientAndNurse(Request r) {
        Map<String, String> domain = b.domainOf(r);
        if (domain == null) {
            return fail("Invalid domain", "message", "Invalid domain");
        }
        String mobile = r.first("mobile", "username");
        if (mobile.isEmpty() || r.p("password").isEmpty() || r.p("firstname").trim().isEmpty()) {
            return fail("Mobile number, password and first name are required",
                    "message", "Mobile number, password and first name are required");
        }
        if (store.user(mobile) != null) {
            return fail("User already exist", "message", "User already exist");
        }
        Map<String, String> p = newPatient(r, domain, mobile, r.p("local_id"));
        Map<String, String> u = nurseFor(p, domain, mobile);
        u.put("password", store.passwordHash(r.p("password")));
        return registered(p, u);
    }

    private Map<String, String> nurseFor(Map<String, String> p, Map<String, String> domain, String userName) {
        Map<String, String> u = rec("userType", "Nurse", "userName", userName,
                "nurseId", store.nextId("user", "nurseId"), "name",
                (p.get("first_name") + " " + p.get("last_name")).trim(), "gender", p.get("gender"),
                "dob", p.get("date_of_birth"), "mobile", p.get("mobile"), "email", p.get("email"), "honorific", "",
                "country", p.get("country"), "state", p.get("state"), "district", p.get("district"),
                "block", p.get("block"), "village", p.get("village"), "defaultIsDomainDateFormat", "",
                "phonelength", "", "profile", "", "domain", domain.get("domainId"), "active", "1",
                "patientid", p.get("patientid"));
        return store.insert("user", u);
    }

    /**
     * A patient known to the domain without a password sets one: the user named by username
     * (the mobile number) gets it, made first when missing, and the patient gets the form.
     */
    private Object updatePatientAndNurse(Request r) {
        Map<String, String> domain = b.domainOf(r);
        if (domain == null) {
            return fail("Invalid domain", "message", "Invalid domain");
        }
        String mobile = r.first("mobile", "username");
        if (mobile.isEmpty() || r.p("password").isEmpty()) {
            return fail("Mobile number and password are required", "message", "Mobile number and password are required");
        }
        Map<String, String> u = store.user(r.first("username", "mobile"));
        Map<String, String> p = u != null && u.containsKey("patientid") ? store.patient(u.get("patientid")) : null;
        if (p == null) {
            for (Map<String, String> c : store.findAll("patient", "mobile", mobile)) {
                if (Backend.inDomain(c, domain)) {
                    p = c;
                }
            }
        }
        if (p == null) {
            return fail("Patient not found", "message", "Patient not found");
        }
        applyForm(p, r);
        if (u == null) {
            u = nurseFor(p, domain, r.first("username", "mobile"));
        }
        u.put("password", store.passwordHash(r.p("password")));
        return registered(p, u);
    }

    private Object update(Request r) {
        Map<String, String> p = store.patient(r.p("patientid"));
        if (p == null) {
            return fail("Patient not found", "message", "Patient not found");
        }
        applyForm(p, r);
        p.put("updatedat", Backend.now());
        Map<String, Object> m = ok("msg", "Patient updated successfully");
        m.putAll(ids(p));
        return m;
    }

    /** Is the patient that nurseuname registered under localId on the server? */
    private Object checkPatient(Request r) {
        String nurse = r.p("nurseuname");
        String localId = r.p("localId");
        for (Map<String, String> p : store.findAll("patient", "localId", localId)) {
            if (p.getOrDefault("createdby", "").equalsIgnoreCase(nurse)) {
                return ok("patientId", p.get("patientid"), "domainwiseid", p.get("domainwisepid"));
            }
        }
        return fail("Patient not found");
    }

    /**
     * patientid is the server id or the domain-wise id; name (part of the first, last or full
     * name) and mobile (part of the number) match every such patient. Only the caller's domain is
     * searched.
     */
    private Object search(Request r) {
        Map<String, String> domain = b.domainOf(r);
        String id = r.first("patientid", "patid");
        List<Object> data = new ArrayList<>();
        Map<String, String> p = store.patient(id);
        if (p != null && Backend.inDomain(p, domain)) {
            data.add(searchRow(p, r));
        }
        String name = r.p("name").trim().toLowerCase();
        String mobile = r.p("mobile").trim();
        if (id.isEmpty() && (!name.isEmpty() || !mobile.isEmpty())) {
            for (Map<String, String> c : store.table("patient")) {
                String full = (c.getOrDefault("first_name", "") + " " + c.getOrDefault("last_name", "")).toLowerCase();
                boolean match = !name.isEmpty() ? full.contains(name) : c.getOrDefault("mobile", "").contains(mobile);
                if (match && Backend.inDomain(c, domain)) {
                    data.add(searchRow(c, r));
                }
            }
        }
        if (data.isEmpty()) {
            return fail("No patient found", "data", data);
        }
        return ok("data", data);
    }

    /** The booking screen's check: "0" when no such patient in the domain. */
    private Object searchPatient(Request r) {
        Map<String, String> domain = b.domainOf(r);
        Map<String, String> p = store.patient(r.first("patid", "patientid"));
        if (p == null || !Backend.inDomain(p, domain)) {
            return "0";
        }
        List<Object> data = new ArrayList<>();
        data.add(searchRow(p, r));
        return ok("data", data);
    }
}
