package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static stubserver.Backend.fail;
import static stubserver.Backend.ok;
import static stubserver.Backend.pick;
import static stubserver.Backend.rec;

/**
 * Start and login: AppConfig, login (a patient's mobile number without a user answers
 * "passwordUnavailable" with her fields), checkactiveuser, logoutservices, changepassword,
 * sendotp / verifyotp, changePasswordForPatient, masterdata, servertoclientdatasink.
 */
final class StartActions {

    static final String[] NURSE_KEYS = {"country", "gender", "nurseId", "mobile", "userName", "password",
            "defaultIsDomainDateFormat", "dob", "district", "block", "state", "village", "email", "honorific",
            "name", "domainId", "domain", "phonelength", "profile"};

    static final String[] DOCTOR_KEYS = {"doctorId", "userName", "password", "name", "gender", "dob",
            "specialization", "qualification", "registrationNumber", "fee", "mobile", "email", "honorific",
            "country", "state", "district", "block", "village", "organization", "designation", "sign",
            "createdAt", "phonelength", "profile", "defaultIsDomainDateFormat", "domainId", "domain"};

    /** Sections of servertoclientdatasink taken from consultation records, in the order sent. */
    static final String[] SYNC_SECTIONS = {"prms_complaint", "prms_patienthistory", "prms_medication",
            "prms_diagnosis", "prms_investigation", "prms_instruction", "prms_referrals", "prms_parameter_bp",
            "prms_parameter_lipid", "prms_parameter_hemoglobin", "prms_parameter_temperature",
            "prms_parameter_glucose", "prms_parameter_urine_test", "prms_parameter_rapidreader",
            "prms_parameter_spiro", "prms_parameter_spo2"};

    /** Fields the app's sync parser requires in each row of a section. */
    static final Map<String, String[]> SYNC_FIELDS = new LinkedHashMap<>();

    static {
        SYNC_FIELDS.put("prms_complaint", new String[]{"patientId", "consultationId", "complaint", "duration", "spec"});
        SYNC_FIELDS.put("prms_patienthistory", new String[]{"patientId", "consultationId", "History_Of_Present_Illness",
                "Personal_History", "Past_Medical_Surgical_History", "Family_History", "Current_And_Recent_Medications",
                "Medical_Allergies", "Other_Allergies_Or_Sensitivities", "Additional_Notes", "Physical_Examination"});
        SYNC_FIELDS.put("prms_medication", new String[]{"patientId", "consultationId", "medicineName", "dose", "frequency",
                "numberOfDays", "specialInstruction"});
        SYNC_FIELDS.put("prms_diagnosis", new String[]{"patientId", "consultationId", "diagnosis", "isProvisional"});
        SYNC_FIELDS.put("prms_investigation", new String[]{"patientId", "consultationId", "test", "isMandatory", "labId"});
        SYNC_FIELDS.put("prms_instruction", new String[]{"patientId", "consultationId", "instructionCategory", "instruction"});
        SYNC_FIELDS.put("prms_referrals", new String[]{"patientId", "consultationId"});
        SYNC_FIELDS.put("prms_parameter_bp", new String[]{"consultationid", "reading_number", "bp_systolic", "bp_diastolic",
                "bp_pulse_rate", "bp_current_pressure"});
        SYNC_FIELDS.put("prms_parameter_lipid", new String[]{"consultationid", "reading_number", "hdl_cholesterol",
                "ldl_friedewald", "ldl_iranian", "total_cholesterol", "triglycerides"});
        SYNC_FIELDS.put("prms_parameter_hemoglobin", new String[]{"consultationid", "reading_number", "hemoglobin"});
        SYNC_FIELDS.put("prms_parameter_temperature", new String[]{"consultationid", "ReadingNumber", "Temperature"});
        SYNC_FIELDS.put("prms_parameter_glucose", new String[]{"consultationid", "glucose", "reading_number"});
        SYNC_FIELDS.put("prms_parameter_urine_test", new String[]{"consultationid", "patientid", "GLU", "BIL", "KET", "SG",
                "BLO", "pH", "PRO", "URO", "NIT", "LEU"});
        SYNC_FIELDS.put("prms_parameter_rapidreader", new String[]{"consultationid", "patientid", "testName", "testResult"});
        SYNC_FIELDS.put("prms_parameter_spiro", new String[]{"consultationid", "reading_number", "fef25", "fef50", "fef75",
                "fev1", "fev1percent", "fvc", "pef", "tlc"});
        SYNC_FIELDS.put("prms_parameter_spo2", new String[]{"consultationid", "Reading_Number",
                "Spo2_OxygenSaturation_Percentage", "Spo2_PulseRate"});
    }

    private final Backend b;
    private final Store store;
    private final Random random = new Random();

    StartActions(Backend b) {
        this.b = b;
        this.store = b.store;
        b.on("AppConfig", this::appConfig);
        b.on("login", this::login);
        b.on("checkactiveuser", this::checkActiveUser);
        b.on("logoutservices", this::logout);
        b.on("changepassword", this::changePassword);
        b.on("sendotp", this::sendOtp);
        b.on("verifyotp", this::verifyOtp);
        b.on("changePasswordForPatient", this::changePasswordForPatient);
        b.on("masterdata", this::masterData);
        b.on("servertoclientdatasink", this::serverToClientSync);
    }

    /** Access code (promoCode, else the code in the URL path) -> the hospitals that use it. */
    private Object appConfig(Request r) {
        String code = r.first("promoCode");
        if (code.isEmpty()) {
            code = r.pathDomain();
        }
        String wantedDomainId = r.first("domainId");
        List<Object> hospitals = new ArrayList<>();
        String gatewayKey = "";
        for (Map<String, String> d : store.table("domain")) {
            if (!code.equalsIgnoreCase(d.getOrDefault("accessCode", ""))) {
                continue;
            }
            if (!wantedDomainId.isEmpty() && !wantedDomainId.equals(d.get("domainId"))) {
                continue;
            }
            if (hospitals.isEmpty()) {
                gatewayKey = d.getOrDefault("paymentGWKey", "");
            }
            hospitals.add(Json.obj(
                    "payment_upi_id", d.getOrDefault("paymentUpiId", ""),
                    "payment_mobile_number", d.getOrDefault("paymentMobileNumber", ""),
                    "splashLogo", d.getOrDefault("splashLogo", ""),
                    "loginLogo", d.getOrDefault("loginLogo", ""),
                    "domainName", d.get("domainName"),
                    "hospitalName", d.getOrDefault("hospitalName", ""),
                    "domainId", d.get("domainId"),
                    "payment_gw_type", d.getOrDefault("paymentGWType", "")));
        }
        if (hospitals.isEmpty()) {
            return Json.obj("status", "failure", "message", "Invalid access code");
        }
        return ok("paymentGWKey", gatewayKey, "hospitalList", hospitals);
    }

    /** userName + password (plain or the app's salted hash) + deviceId -> the user's profile. */
    private Object login(Request r) {
        String userName = r.first("userName", "username");
        String password = r.first("password");
        Map<String, String> u = store.user(userName);
        Map<String, String> domain = b.domainOf(r);
        if (u == null && !userName.isEmpty()) {
            // A patient whom a nurse registered has no user yet: she is sent to set a password.
            for (Map<String, String> p : store.findAll("patient", "mobile", userName)) {
                if (Backend.inDomain(p, domain)) {
                    return Json.obj("status", "passwordUnavailable", "data",
                            Json.obj("patientid", p.get("patientid"), "firstname", p.get("first_name"),
                                    "lastname", p.get("last_name"), "age", p.get("age"), "email", p.get("email"),
                                    "mobile", p.get("mobile"), "gender", p.get("gender"),
                                    "birthdate", p.get("date_of_birth"), "uid", p.get("uid"), "height", p.get("height"),
                                    "weight", p.get("weight"), "addres", p.get("address"),
                                    "maritalstatus", p.get("maritalstatus"), "district", p.get("district"),
                                    "country", p.get("country"), "state", p.get("state")));
                }
            }
        }
        if (u == null || password.isEmpty() || !store.passwordHash(password).equals(u.get("password"))
                || !Backend.inDomain(u, domain)) {
            return fail("Invalid username or password");
        }
        if (u.getOrDefault("active", "1").equals("0")) {
            return fail("User is disabled by admin");
        }
        Map<String, String> d = store.domain(u.getOrDefault("domain", ""));
        if (d != null && expired(d)) {
            return fail("This domain has expired");
        }
        u.put("deviceId", r.first("deviceId", "deviceid"));
        u.put("loginTime", Backend.now());
        u.put("loggedIn", "1");
        boolean doctor = u.getOrDefault("userType", "").equalsIgnoreCase("Doctor");
        Map<String, Object> data = Json.obj("userType", doctor ? "Doctor" : "Nurse");
        data.putAll(b.profile(u, doctor ? DOCTOR_KEYS : NURSE_KEYS));
        data.put("loginTime", u.get("loginTime"));
        return ok("msg", "Login successful", "data", data);
    }

    static boolean expired(Map<String, String> d) {
        String till = d.getOrDefault("validTill", "");
        return !till.isEmpty() && till.compareTo(Backend.today()) < 0;
    }

    private Object checkActiveUser(Request r) {
        Map<String, String> u = store.user(r.first("userName", "username"));
        if (u == null) {
            return fail(Backend.MISMATCH);
        }
        if (u.getOrDefault("active", "1").equals("0")) {
            return fail("User is disabled by admin");
        }
        Map<String, String> d = store.domain(u.getOrDefault("domain", ""));
        String asked = r.p("domain");
        if (d == null || expired(d) || (!asked.isEmpty() && !Backend.inDomain(u, store.domain(asked)))
                || (!asked.isEmpty() && store.domain(asked) == null)) {
            return fail("This domain has expired");
        }
        return ok("msg", "User is active");
    }

    private Object logout(Request r) {
        Map<String, String> u = store.user(r.first("username", "userName"));
        if (u == null) {
            return fail("Invalid user");
        }
        u.put("loggedIn", "0");
        u.put("deviceId", "");
        u.put("logoutTime", Backend.now());
        return ok("msg", "Logged out successfully");
    }

    /** newpassword is the app's salted hash; the user must exist (and be of usertype, if given). */
    private Object changePassword(Request r) {
        Map<String, String> u = store.user(r.first("username", "userName"));
        String type = r.p("usertype");
        if (u == null || (!type.isEmpty() && !type.equalsIgnoreCase(u.getOrDefault("userType", "")))) {
            return fail("Invalid user");
        }
        String newPassword = r.p("newpassword");
        if (newPassword.isEmpty()) {
            return fail("Password must not be empty");
        }
        String hash = store.passwordHash(newPassword);
        if (hash.equals(u.get("password"))) {
            return fail("New password cannot be same as old");
        }
        u.put("password", hash);
        return ok("msg", "Password changed successfully");
    }

    private static boolean numeric(String s) {
        return !s.isEmpty() && s.matches("\\d+");
    }

    private String newOtp() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private long otpValidityMillis() {
        String s = store.setting("otpValiditySeconds");
        return (s.isEmpty() ? 600 : Long.parseLong(s)) * 1000L;
    }

    /** A fresh OTP for mobileNum, kept in table otp (mobile, otp, sentAt, verified). */
    private Object sendOtp(Request r) {
        String mobile = r.p("mobileNum").trim();
        if (!numeric(mobile)) {
            return Json.obj("status", "failure", "message", "Mobile number empty or not numeric");
        }
        Map<String, String> o = store.find("otp", "mobile", mobile);
        if (o == null) {
            o = store.insert("otp", rec("mobile", mobile));
        }
        o.put("otp", newOtp());
        o.put("sentAt", String.valueOf(System.currentTimeMillis()));
        o.put("verified", "0");
        o.put("domain", r.p("domain"));
        return Json.obj("status", "success", "message", "otp_sent_successfully");
    }

    private Object verifyOtp(Request r) {
        String mobile = r.p("mobileNum").trim();
        String otp = r.p("otp").trim();
        if (!numeric(otp)) {
            return Json.obj("status", "failure", "message", "Otp empty or not numeric");
        }
        Map<String, String> o = store.find("otp", "mobile", mobile);
        if (o == null) {
            return Json.obj("status", "failure", "message", "Mobile no. not found");
        }
        if (o.get("verified").equals("1")) {
            return Json.obj("status", "failure", "message", "Mobile no. already verified");
        }
        if (System.currentTimeMillis() - Long.parseLong(o.get("sentAt")) > otpValidityMillis()) {
            return Json.obj("status", "failure", "message", "OTP expired");
        }
        if (!otp.equals(o.get("otp"))) {
            return Json.obj("status", "failure", "message", "OTP not match");
        }
        o.put("verified", "1");
        o.put("verifiedAt", String.valueOf(System.currentTimeMillis()));
        return Json.obj("status", "success", "message", "OTP verified success");
    }

    /**
     * Forgotten password: username is the mobile number that was just verified by OTP; the new
     * password comes as typed. The verification is used up by a successful change.
     */
    private Object changePasswordForPatient(Request r) {
        String mobile = r.first("username", "userName").trim();
        Map<String, String> u = store.user(mobile);
        if (u == null) {
            u = store.find("user", "mobile", mobile);
        }
        if (u == null) {
            return fail("User not found");
        }
        Map<String, String> o = store.find("otp", "mobile", mobile);
        if (o == null || !"1".equals(o.get("verified"))
                || System.currentTimeMillis() - Long.parseLong(o.get("verifiedAt")) > otpValidityMillis()) {
            return fail("OTP not verified");
        }
        String newPassword = r.p("newpassword").trim();
        if (newPassword.isEmpty()) {
            return fail("Password must not be empty");
        }
        String hash = store.passwordHash(newPassword);
        if (hash.equals(u.get("password"))) {
            return fail("New password cannot be same as old");
        }
        u.put("password", hash);
        store.table("otp").remove(o);
        return ok("msg", "Passwrod change successfully.");
    }

    /**
     * The master lists for the domain, one object per table in "data". A client that already
     * holds the current version gets an empty "data".
     */
    private Object masterData(Request r) {
        Map<String, String> d = b.domainOf(r);
        if (d == null) {
            return fail("Invalid domain");
        }
        String version = store.setting("masterVersion");
        if (version.isEmpty()) {
            version = "1";
        }
        List<Object> data = new ArrayList<>();
        if (!version.equals(r.p("version"))) {
            for (String t : store.masterTables()) {
                List<Object> rows = new ArrayList<>();
                for (Map<String, String> row : store.table(t)) {
                    if (!Backend.inDomain(row, d)) {
                        continue;
                    }
                    Map<String, String> copy = new LinkedHashMap<>(row);
                    if (!t.equals("tblspecialinstruction") && !t.equals("tblspeciality_list")) {
                        copy.putIfAbsent("domain", d.get("domainId"));
                    }
                    rows.add(copy);
                }
                data.add(Json.obj(t, rows));
            }
        }
        return ok("version", version, "data", data);
    }

    /** "[a, b]" (ArrayList.toString) or "a,b" -> the set of ids. */
    static Set<String> idList(String text) {
        Set<String> out = new HashSet<>();
        String t = text.trim();
        if (t.startsWith("[")) {
            t = t.substring(1);
        }
        if (t.endsWith("]")) {
            t = t.substring(0, t.length() - 1);
        }
        for (String s : t.split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    /**
     * The patients and consultations of the user (a nurse's by nurse, a doctor's by doctor)
     * that the device does not hold yet (patientId / consultId list what it holds), with the
     * records of those consultations.
     */
    private Object serverToClientSync(Request r) {
        Map<String, String> u = store.user(r.first("username", "userName"));
        if (u == null) {
            return Json.obj("status", "failure", "msg", "Invalid user", "Data", new ArrayList<>());
        }
        boolean doctor = u.getOrDefault("userType", "").equalsIgnoreCase("Doctor");
        Set<String> knownPatients = idList(r.p("patientId"));
        Set<String> knownConsults = idList(r.p("consultId"));
        List<Map<String, String>> consults = new ArrayList<>();
        Set<String> patientIds = new HashSet<>();
        for (Map<String, String> c : store.table("consultation")) {
            boolean mine = doctor ? c.getOrDefault("doctorId", "").equals(u.get("doctorId"))
                    : c.getOrDefault("nurseId", "").equals(u.get("nurseId"));
            if (mine) {
                patientIds.add(c.get("patientId"));
                if (!knownConsults.contains(c.get("consultationId"))) {
                    consults.add(c);
                }
            }
        }
        List<Object> patients = new ArrayList<>();
        for (Map<String, String> p : store.table("patient")) {
            boolean mine = patientIds.contains(p.get("patientid"))
                    || (!doctor && p.getOrDefault("createdby", "").equalsIgnoreCase(u.get("userName")));
            if (mine && !knownPatients.contains(p.get("patientid"))) {
                patients.add(PatientActions.syncPatient(p));
            }
        }
        Map<String, Object> section = new LinkedHashMap<>();
        section.put("patientdetail", patients);
        List<Object> consultRows = new ArrayList<>();
        Map<String, Map<String, String>> consultIds = new LinkedHashMap<>();
        for (Map<String, String> c : consults) {
            consultIds.put(c.get("consultationId"), c);
            consultRows.add(pick(c, "consultationId", "patientId", "nurseId", "doctorId", "slotId", "apptdate",
                    "createdAt", "domain", "reviewBy"));
        }
        section.put("consultationdetail", consultRows);
        for (String t : SYNC_SECTIONS) {
            List<Object> rows = new ArrayList<>();
            for (Map<String, String> row : store.table(t)) {
                Map<String, String> c = consultIds.get(ConsultationActions.cid(row));
                if (c != null) {
                    Map<String, String> copy = new LinkedHashMap<>(row);
                    copy.put("consultationId", c.get("consultationId"));
                    copy.put("consultationid", c.get("consultationId"));
                    copy.put("patientId", c.get("patientId"));
                    copy.put("patientid", c.get("patientId"));
                    for (String f : SYNC_FIELDS.get(t)) {
                        copy.putIfAbsent(f, "");
                    }
                    rows.add(copy);
                }
            }
            if (!rows.isEmpty()) {
                section.put(t, rows);
            }
        }
        return Json.obj("status", "Success", "Data", Arrays.asList(section));
    }
}
