package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Backend.fail;
import static stubserver.Backend.ok;
import static stubserver.Backend.rec;

/**
 * Consultation records. The remote-consultation screens keep their rows in the tables named by
 * tblname (prms_complaint, prms_diagnosis, ...), the same tables and field names that
 * servertoclientdatasink sends; consultationService stores a finished consultation with all its
 * sections. Also past records (images), reports, ECG reviews, rapid reader results.
 */
final class ConsultationActions {

    /** Tables the generic save/get/update/delete may touch: the sync sections plus a few more. */
    static final Set<String> RECORD_TABLES = new HashSet<>(Arrays.asList(StartActions.SYNC_SECTIONS));

    static {
        RECORD_TABLES.addAll(Arrays.asList("prms_parameters", "prms_parameter_cholesterol",
                "prms_parameter_stethoscope", "prms_parameter_arc", "prms_parameter_hba1c",
                "prms_parameter_fetaldoppler", "prms_parameter_ecg"));
    }

    /** Fields of a call that say who/what/where rather than belong to the record. */
    static final Set<String> META = new HashSet<>(Arrays.asList("action", "username", "domain", "tblname",
            "deviceid", "deviceusername", "id", "consultationId", "consultationid", "patientId", "patientid"));

    /** Sent name -> stored name, per table (what the readers of the table expect). */
    static final Map<String, String[][]> ALIASES = new LinkedHashMap<>();

    static {
        ALIASES.put("prms_diagnosis", new String[][]{{"freetext", "diagnosis"}});
        ALIASES.put("prms_parameter_spiro", new String[][]{{"FVC", "fvc"}, {"FEV1", "fev1"}, {"FEV1_per", "fev1percent"},
                {"FEF25", "fef25"}, {"FEF50", "fef50"}, {"FEF75", "fef75"}, {"PEF", "pef"}, {"TV", "tv"}, {"TLC", "tlc"}});
        ALIASES.put("prms_parameter_urine_test", new String[][]{{"PH", "pH"}});
    }

    private final Backend b;
    private final Store store;

    ConsultationActions(Backend b) {
        this.b = b;
        this.store = b.store;
        b.on("savetoserver", this::save);
        b.on("getfromserver", this::get);
        b.on("updatetoserver", this::update);
        b.on("deletetoserver", this::delete);
        b.on("consultationService", this::consultationService);
        b.on("pastrecord", this::pastRecord);
        b.on("medicalimagecategory", this::imageCategories);
        b.on("medicalimageBycategory", this::imagesOfCategory);
        b.on("consultationlist", r -> consultationList(r, false));
        b.on("datewiseconsultationlist", r -> consultationList(r, true));
        b.on("prescriptionreport", this::prescriptionReport);
        b.on("normalrangeandresourcemapping", this::normalRanges);
        b.on("insertecgreviewbydoctor", this::insertEcgReview);
        b.on("displayecgreviewbydoctor", this::displayEcgReview);
        b.on("SaveRapidReader", this::saveRapidReader);
        b.on("Suspendeconsultaion", this::suspend);
        b.on("getURL", this::fileUrl);
        b.on("PRMSDataByConsId", this::recordingsOfConsultation);
        b.on("GetTop5Stetho", r -> stethoConsultations(r, false));
        b.on("GetStethoByDateRange", r -> stethoConsultations(r, true));
    }

    /** Fields of a finished consultation that carry a recording; kept as files, the field then names the file. */
    static final String[] RECORDING_FIELDS = {"ecg_filepath", "stethoDataChunk", "spiroDataChunk", "spo2_filepath"};

    // ------------------------------------------------------------------ helpers

    /** The consultation's id field of a row, whichever spelling it carries. */
    static String cid(Map<String, String> row) {
        String c = row.get("consultationId");
        return c != null ? c : row.getOrDefault("consultationid", "");
    }

    private static void applyAliases(String table, Map<String, String> row) {
        String[][] aliases = ALIASES.get(table);
        if (aliases == null) {
            return;
        }
        for (String[] a : aliases) {
            if (row.containsKey(a[0]) && !row.containsKey(a[1])) {
                row.put(a[1], row.get(a[0]));
            }
        }
    }

    /** Both spellings of the consultation and patient ids, as the consultation has them. */
    private static void stamp(Map<String, String> row, Map<String, String> c) {
        row.put("consultationId", c.get("consultationId"));
        row.put("consultationid", c.get("consultationId"));
        row.put("patientId", c.get("patientId"));
        row.put("patientid", c.get("patientId"));
    }

    private List<Map<String, String>> rowsOf(String table, String consultationId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : store.table(table)) {
            if (consultationId.equals(cid(row))) {
                out.add(row);
            }
        }
        return out;
    }

    /** Bytes of a "data:image/png;base64,...", "image/png;base64,+..." or bare base64 text. */
    static byte[] decodeImage(String text) {
        String t = text == null ? "" : text.trim();
        int comma = t.indexOf(',');
        String data = comma >= 0 ? t.substring(comma + 1) : t;
        if (comma >= 0 && !t.startsWith("data:") && data.startsWith("+")) {
            data = data.substring(1);
        }
        try {
            return Base64.getMimeDecoder().decode(data.trim());
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    private String fileUrl(Request r, String file) {
        return file == null || file.isEmpty() ? "" : Backend.baseUrl(r) + "files/" + file;
    }

    /** The consultation a remote-consultation call is about, or null when unknown or cancelled. */
    private Map<String, String> openConsultation(Request r) {
        Map<String, String> c = store.consultation(r.first("consultationId", "consultationid"));
        return c == null || AppointmentActions.CANCELLED.equals(c.get("status")) ? null : c;
    }

    private static String table(Request r) {
        return r.p("tblname").trim();
    }

    // ------------------------------------------------------------------ generic records

    /** A row for tblname of the consultation; the history table keeps one row per consultation. */
    private Object save(Request r) {
        String t = table(r);
        if (!RECORD_TABLES.contains(t)) {
            return fail("Unknown table " + t);
        }
        Map<String, String> c = openConsultation(r);
        if (c == null) {
            return fail("Unknown consultation");
        }
        Map<String, String> row = null;
        if (t.equals("prms_patienthistory") && !rowsOf(t, c.get("consultationId")).isEmpty()) {
            row = rowsOf(t, c.get("consultationId")).get(0);
        }
        if (row == null) {
            row = store.insert(t, rec("id", store.nextId(t, "id")));
        }
        stamp(row, c);
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!META.contains(e.getKey())) {
                row.put(e.getKey(), e.getValue().trim());
            }
        }
        applyAliases(t, row);
        row.put("createdBy", r.p("username"));
        row.put("updatedAt", Backend.now());
        return ok("msg", "Saved successfully", "id", row.get("id"));
    }

    /** The rows of tblname for the consultation; the history table answers one object. */
    private Object get(Request r) {
        String t = table(r);
        if (!RECORD_TABLES.contains(t)) {
            return fail("Unknown table " + t);
        }
        String consultationId = r.first("consultationId", "consultationid");
        List<Map<String, String>> rows = rowsOf(t, consultationId);
        if (t.equals("prms_patienthistory")) {
            if (rows.isEmpty()) {
                return fail("No data");
            }
            Map<String, Object> data = new LinkedHashMap<>(rows.get(0));
            for (String k : new String[]{"History_Of_Present_Illness", "Past_Medical_Surgical_History",
                    "Current_And_Recent_Medications", "Other_Allergies_Or_Sensitivities", "Personal_History",
                    "Family_History", "Medical_Allergies", "Additional_Notes", "Physical_Examination"}) {
                data.putIfAbsent(k, "");
            }
            return ok("data", data);
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, String> row : rows) {
            data.add(new LinkedHashMap<>(row));
        }
        return ok("data", data);
    }

    private Map<String, String> namedRow(Request r) {
        String t = table(r);
        if (!RECORD_TABLES.contains(t)) {
            return null;
        }
        Map<String, String> row = store.find(t, "id", r.p("id"));
        String consultationId = r.first("consultationId", "consultationid");
        if (row == null || (!consultationId.isEmpty() && !consultationId.equals(cid(row)))) {
            return null;
        }
        return row;
    }

    private Object update(Request r) {
        Map<String, String> row = namedRow(r);
        if (row == null) {
            return Json.obj("status", "failure", "Result", "ERROR", "msg", "Record not found");
        }
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!META.contains(e.getKey())) {
                row.put(e.getKey(), e.getValue().trim());
            }
        }
        applyAliases(table(r), row);
        row.put("updatedAt", Backend.now());
        return Json.obj("status", "success", "Result", "OK", "msg", "Updated successfully");
    }

    private Object delete(Request r) {
        Map<String, String> row = namedRow(r);
        if (row == null) {
            return Json.obj("status", "failure", "Result", "ERROR", "msg", "Record not found");
        }
        store.table(table(r)).remove(row);
        return Json.obj("status", "success", "Result", "OK", "msg", "Deleted successfully");
    }

    // ------------------------------------------------------------------ finished consultation

    private static boolean isLocal(String flag) {
        String f = flag == null ? "" : flag.trim().toLowerCase();
        return f.equals("1") || f.equals("true") || f.equals("yes") || f.equals("local");
    }

    /**
     * A finished consultation from the device: {"action":"consultationService","data":{
     * "consultationdetail":[{...}], "prms_complaint":[...], ...}}. A remote one (or one sent
     * before, newConsultationId) is updated, a local one becomes a new server consultation.
     * Each section sent replaces the stored rows of that section. Answers the server id.
     */
    @SuppressWarnings("unchecked")
    private Object consultationService(Request r) {
        Object data = r.json instanceof Map ? ((Map<String, Object>) r.json).get("data") : null;
        if (data instanceof String) {
            try {
                data = Json.parse((String) data);
            } catch (IllegalArgumentException e) {
                data = null;
            }
        }
        if (!(data instanceof Map)) {
            return fail("No consultation data");
        }
        Map<String, Object> d = (Map<String, Object>) data;
        Object details = d.get("consultationdetail");
        if (!(details instanceof List) || ((List<Object>) details).isEmpty()
                || !(((List<Object>) details).get(0) instanceof Map)) {
            return fail("No consultation detail");
        }
        Map<String, Object> detail = (Map<String, Object>) ((List<Object>) details).get(0);
        String sentId = Json.text(detail.get("consultationId"));
        String newId = Json.text(detail.get("newConsultationId"));
        Map<String, String> c = null;
        if (!newId.isEmpty() && !newId.equals("null")) {
            c = store.consultation(newId);
        }
        if (c == null && !isLocal(Json.text(detail.get("islocalconsultation")))) {
            c = store.consultation(sentId);
        }
        String patientId = Json.text(detail.get("patientId"));
        if (c == null) {
            Map<String, String> p = store.patient(patientId);
            if (p == null) {
                return fail("Unknown patient");
            }
            String when = Json.text(detail.get("apptdate"));
            if (when.isEmpty()) {
                when = Backend.now();
            }
            String[] parts = when.split(" ");
            c = store.insert("consultation", rec("consultationId", store.nextId("consultation", "consultationId"),
                    "patientId", p.get("patientid"), "nurseId", Json.text(detail.get("nurseId")),
                    "doctorId", Json.text(detail.get("doctorId")), "slotId", Json.text(detail.get("slotId")),
                    "apptdate", parts[0], "startTime", parts.length > 1 ? parts[1] : "", "endTime", "",
                    "status", AppointmentActions.COMPLETED, "createdAt", Json.text(detail.get("createdAt")),
                    "domain", p.getOrDefault("domain", ""), "reviewBy", "", "fee", "0", "paymentStatus", "free",
                    "type", "local", "deviceConsultationId", sentId));
        }
        c.put("status", AppointmentActions.COMPLETED);
        c.put("completedAt", Backend.now());
        for (Map.Entry<String, Object> e : d.entrySet()) {
            String t = e.getKey();
            if (!RECORD_TABLES.contains(t) || !(e.getValue() instanceof List)) {
                continue;
            }
            store.table(t).removeAll(rowsOf(t, c.get("consultationId")));
            for (Object o : (List<Object>) e.getValue()) {
                if (!(o instanceof Map)) {
                    continue;
                }
                Map<String, String> row = rec("id", store.nextId(t, "id"));
                for (Map.Entry<String, Object> f : ((Map<String, Object>) o).entrySet()) {
                    row.put(f.getKey(), Json.text(f.getValue()));
                }
                stamp(row, c);
                applyAliases(t, row);
                for (String f : RECORDING_FIELDS) {
                    String content = row.get(f);
                    if (f.equals("ecg_filepath") && content != null) {
                        // the device's file holds one lead a line, each "[v,v,...]"; the upload may
                        // have joined the lines ("][") or kept them: one lead a line again
                        content = content.replaceAll("\\]\\s*\\[", "]\n[");
                    }
                    if (content != null && !content.isEmpty()) {
                        String file = f.replace("_filepath", "").replace("DataChunk", "") + "_"
                                + c.get("consultationId") + "_" + row.get("id") + ".txt";
                        store.putFile(file, content.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                        row.put(f, file);
                    }
                }
                store.insert(t, row);
            }
        }
        return ok("msg", "Consultation saved", "consultationId", c.get("consultationId"));
    }

    // ------------------------------------------------------------------ past records (images)

    /** An image for the patient's past records: table medicalImage, bytes kept as a file. */
    private Object pastRecord(Request r) {
        Map<String, String> p = store.patient(r.first("patientId", "patientid"));
        if (p == null) {
            return fail("Unknown patient");
        }
        byte[] bytes;
        Request.Upload up = r.uploads.get("record");
        if (up == null && !r.uploads.isEmpty()) {
            up = r.uploads.values().iterator().next();
        }
        bytes = up != null ? up.bytes : decodeImage(r.p("record"));
        if (bytes.length == 0) {
            return fail("No image");
        }
        String id = store.nextId("medicalImage", "id");
        String file = "record_" + id + ".jpg";
        store.putFile(file, bytes);
        store.insert("medicalImage", rec("id", id, "patientId", p.get("patientid"), "imagetype", r.p("imagetype"),
                "actualtime", r.p("actualtime"), "file", file, "size", String.valueOf(bytes.length),
                "uploadedBy", r.p("username"), "uploadedAt", Backend.now()));
        return ok("msg", "Save successfully");
    }

    private String imageTypeName(String typeId) {
        Map<String, String> t = store.find("tbl_image_type", "typeId", typeId);
        return t == null ? typeId : t.get("imageType");
    }

    /** One entry per image type the patient has: the latest image, the type and the count. */
    private Object imageCategories(Request r) {
        Map<String, Map<String, String>> latest = new LinkedHashMap<>();
        Map<String, Integer> count = new LinkedHashMap<>();
        for (Map<String, String> img : store.findAll("medicalImage", "patientId", r.first("patientId", "patientid"))) {
            latest.put(img.get("imagetype"), img);
            count.merge(img.get("imagetype"), 1, Integer::sum);
        }
        if (latest.isEmpty()) {
            return fail("No images", "data", new ArrayList<>());
        }
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> e : latest.entrySet()) {
            data.add(Json.obj("imagePath", e.getValue().get("file"), "imageType", imageTypeName(e.getKey()),
                    "imageTypeId", e.getKey(), "imageCount", String.valueOf(count.get(e.getKey())),
                    "S3URL", fileUrl(r, e.getValue().get("file"))));
        }
        return ok("data", data);
    }

    private Object imagesOfCategory(Request r) {
        List<Object> data = new ArrayList<>();
        for (Map<String, String> img : store.findAll("medicalImage", "patientId", r.first("patientId", "patientid"))) {
            if (img.get("imagetype").equals(r.p("imagetype"))) {
                data.add(Json.obj("imagePath", img.get("file"), "imageType", imageTypeName(img.get("imagetype")),
                        "actualtime", img.get("actualtime"), "S3URL", fileUrl(r, img.get("file"))));
            }
        }
        if (data.isEmpty()) {
            return fail("No images", "data", data);
        }
        return ok("data", data);
    }

    // ------------------------------------------------------------------ reports

    /** The patient's completed consultations, newest first, as {key: id, value: created time}. */
    private Object consultationList(Request r, boolean byDate) {
        String from = byDate ? AppointmentActions.isoDate(r.p("fromDate")) : "";
        String to = byDate ? AppointmentActions.isoDate(r.p("toDate")) : "";
        List<Map<String, String>> rows = new ArrayList<>();
        Map<String, String> p = store.patient(r.first("patientId", "patientid"));
        if (p != null) {
            for (Map<String, String> c : store.findAll("consultation", "patientId", p.get("patientid"))) {
                String day = c.getOrDefault("apptdate", "");
                if (AppointmentActions.COMPLETED.equals(c.get("status"))
                        && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                    rows.add(c);
                }
            }
        }
        if (rows.isEmpty()) {
            return fail("No consultations", "data", new ArrayList<>());
        }
        rows.sort(Comparator.comparing((Map<String, String> c) -> created(c)).reversed());
        List<Object> data = new ArrayList<>();
        for (Map<String, String> c : rows) {
            data.add(Json.obj("key", c.get("consultationId"), "value", created(c)));
        }
        return ok("data", data);
    }

    /** "yyyy-MM-dd HH:mm:ss" of a consultation. */
    private static String created(Map<String, String> c) {
        String t = c.getOrDefault("createdAt", "");
        if (t.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
            return t;
        }
        String time = c.getOrDefault("startTime", "");
        return c.getOrDefault("apptdate", "") + " " + (time.isEmpty() ? "00:00:00" : time);
    }

    static String statusCode(String status) {
        if (AppointmentActions.COMPLETED.equals(status)) {
            return "5";
        }
        if (AppointmentActions.CANCELLED.equals(status)) {
            return "3";
        }
        return "1";
    }

    private List<Object> column(String table, String consultationId, String field) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> row : rowsOf(table, consultationId)) {
            String v = row.getOrDefault(field, "");
            if (!v.isEmpty()) {
                out.add(v);
            }
        }
        return out;
    }

    private static void putIfAny(Map<String, Object> m, String key, List<Object> values) {
        if (!values.isEmpty()) {
            m.put(key, values);
        }
    }

    /**
     * The report of one consultation (conId): "consultation_status" ("5" completed, "3"
     * cancelled, "1" otherwise), "Parameters" (reading arrays) and "data" (patient, doctor,
     * nurse, parameters, complaints, history, diagnosis, investigations, medicines,
     * instructions, referrals).
     */
    private Object prescriptionReport(Request r) {
        Map<String, String> c = store.consultation(r.first("conId", "consultationId"));
        if (c == null) {
            return Json.obj("status", "failure", "consultation_status", "0", "msg", "Unknown consultation");
        }
        String id = c.get("consultationId");
        Map<String, Object> readings = new LinkedHashMap<>();
        List<Object> temps = new ArrayList<>();
        for (Object f : column("prms_parameter_temperature", id, "Temperature")) {
            try {
                double fahrenheit = Double.parseDouble((String) f);
                temps.add(f + "," + String.format("%.1f", (fahrenheit - 32) * 5 / 9));
            } catch (NumberFormatException e) {
                temps.add(f + "," + f);
            }
        }
        putIfAny(readings, "temperature", temps);
        putIfAny(readings, "pulse", column("prms_parameter_bp", id, "bp_pulse_rate"));
        putIfAny(readings, "bpSystolic", column("prms_parameter_bp", id, "bp_systolic"));
        putIfAny(readings, "bpDiastolic", column("prms_parameter_bp", id, "bp_diastolic"));
        putIfAny(readings, "spo2Pcentage", column("prms_parameter_spo2", id, "Spo2_OxygenSaturation_Percentage"));
        putIfAny(readings, "spo2Pulse", column("prms_parameter_spo2", id, "Spo2_PulseRate"));
        putIfAny(readings, "glucose", column("prms_parameter_glucose", id, "glucose"));
        putIfAny(readings, "hemoglobin", column("prms_parameter_hemoglobin", id, "hemoglobin"));
        putIfAny(readings, "lipidsCholesterol", column("prms_parameter_lipid", id, "total_cholesterol"));
        putIfAny(readings, "lipidshdl", column("prms_parameter_lipid", id, "hdl_cholesterol"));
        putIfAny(readings, "lipidtriglycerides", column("prms_parameter_lipid", id, "triglycerides"));
        putIfAny(readings, "lipidldlfriedewald", column("prms_parameter_lipid", id, "ldl_friedewald"));
        putIfAny(readings, "lipidsldliranian", column("prms_parameter_lipid", id, "ldl_iranian"));

        Map<String, Object> data = new LinkedHashMap<>();
        Map<String, String> p = store.patient(c.get("patientId"));
        if (p != null) {
            data.put("patientDetails", Json.obj("name", (p.get("first_name") + " " + p.get("last_name")).trim(),
                    "gender", p.getOrDefault("gender", ""), "age", p.getOrDefault("age", ""),
                    "S3URL", fileUrl(r, p.getOrDefault("imagepath", ""))));
            String h = p.getOrDefault("height", "");
            String w = p.getOrDefault("weight", "");
            String bmi = "";
            try {
                double m = Double.parseDouble(h) / 100;
                bmi = String.format("%.1f", Double.parseDouble(w) / (m * m));
            } catch (RuntimeException ignored) {
                // no BMI without both numbers
            }
            data.put("parameters", Json.obj("height", h, "weight", w, "bmi", bmi));
        }
        Map<String, String> d = store.find("user", "doctorId", c.get("doctorId"));
        if (d != null) {
            Map<String, String> spec = store.find("tblspeciality_list", "Id", d.getOrDefault("specialization", ""));
            data.put("doctorDetails", Json.obj("name", (d.getOrDefault("honorific", "") + " " + d.get("name")).trim(),
                    "qualification", d.getOrDefault("qualification", ""), "gender", d.getOrDefault("gender", ""),
                    "speciality", spec == null ? d.getOrDefault("specialization", "") : spec.get("speciality"),
                    "S3ImageUrl", fileUrl(r, d.getOrDefault("profile", "")), "S3SignUrl", fileUrl(r, d.getOrDefault("sign", ""))));
        }
        Map<String, String> n = store.find("user", "nurseId", c.get("nurseId"));
        if (n != null) {
            data.put("nurseDetails", Json.obj("name", n.get("name"), "gender", n.getOrDefault("gender", ""),
                    "S3ImageUrl", fileUrl(r, n.getOrDefault("profile", ""))));
        }
        List<Object> complaints = new ArrayList<>();
        for (Map<String, String> row : rowsOf("prms_complaint", id)) {
            String dur = row.getOrDefault("duration", "");
            complaints.add(row.getOrDefault("complaint", "") + (dur.isEmpty() ? "" : " since " + dur)
                    + (row.getOrDefault("spec", "").isEmpty() ? "" : " (" + row.get("spec") + ")"));
        }
        putIfAny(data, "complaints", complaints);
        List<Map<String, String>> history = rowsOf("prms_patienthistory", id);
        if (!history.isEmpty()) {
            Map<String, Object> hist = new LinkedHashMap<>();
            for (String k : new String[]{"History_Of_Present_Illness", "Past_Medical_Surgical_History",
                    "Current_And_Recent_Medications", "Other_Allergies_Or_Sensitivities", "Physical_Examination",
                    "Personal_History", "Family_History", "Medical_Allergies", "Additional_Notes"}) {
                hist.put(k, history.get(0).getOrDefault(k, ""));
            }
            data.put("patientHistory", hist);
        }
        List<Object> diagnosis = new ArrayList<>();
        for (Map<String, String> row : rowsOf("prms_diagnosis", id)) {
            diagnosis.add(Backend.pick(row, "diagnosis", "icdCode", "isProvisional"));
        }
        putIfAny(data, "diagnosis", diagnosis);
        List<Object> investigations = new ArrayList<>();
        for (Map<String, String> row : rowsOf("prms_investigation", id)) {
            Map<String, String> lab = store.find("tbllabcategory", "LabName_ID", row.getOrDefault("labId", ""));
            Map<String, Object> m = Backend.pick(row, "test", "isMandatory");
            m.put("LabName", lab == null ? "" : lab.get("LabName"));
            investigations.add(m);
        }
        putIfAny(data, "investigations", investigations);
        List<Object> medicines = new ArrayList<>();
        for (Map<String, String> row : rowsOf("prms_medication", id)) {
            medicines.add(Backend.pick(row, "medicineName", "dose", "frequency", "numberOfDays", "specialInstruction"));
        }
        putIfAny(data, "medicines", medicines);
        List<Object> instructions = new ArrayList<>();
        for (Map<String, String> row : rowsOf("prms_instruction", id)) {
            instructions.add(Backend.pick(row, "instructionCategory", "instruction"));
        }
        putIfAny(data, "instructions", instructions);
        putIfAny(data, "refferals", column("prms_referrals", id, "referralName"));
        return ok("consultation_status", statusCode(c.get("status")), "Parameters", readings, "data", data);
    }

    /** The domain's normal ranges (table normalRange) and resources (table resource). */
    private Object normalRanges(Request r) {
        Map<String, String> domain = b.domainOf(r);
        if (domain == null) {
            return fail("Invalid domain");
        }
        List<Object> ranges = new ArrayList<>();
        for (Map<String, String> n : store.table("normalRange")) {
            ranges.add(Json.obj("test_factor_id", n.get("test_factor_id"),
                    "test_factor_description", n.get("test_factor_description"),
                    "normal_value_range", n.get("normal_value_range"), "domainid", domain.get("domainId")));
        }
        List<Object> resources = new ArrayList<>(store.table("resource"));
        return ok("msg", Json.obj("resources", resources, "normalranges", ranges));
    }

    // ------------------------------------------------------------------ ECG reviews

    private Object insertEcgReview(Request r) {
        Map<String, String> c = store.consultation(r.p("ConsId"));
        Map<String, String> u = store.user(r.p("username"));
        if (c == null || u == null || r.p("comment").trim().isEmpty()) {
            return fail("Consultation, user and comment are required");
        }
        store.insert("ecgReview", rec("id", store.nextId("ecgReview", "id"), "consultationId", c.get("consultationId"),
                "fileName", r.p("fileName"), "username", u.get("userName"), "name", u.get("name"),
                "comment", r.p("comment").trim(), "commentdate", Backend.now()));
        return ok("msg", "Comment saved");
    }

    private Object displayEcgReview(Request r) {
        List<Object> data = new ArrayList<>();
        for (Map<String, String> e : store.findAll("ecgReview", "consultationId", r.p("ConsId"))) {
            if (r.p("fileName").isEmpty() || r.p("fileName").equals(e.get("fileName"))) {
                data.add(Backend.pick(e, "commentdate", "name", "comment", "username"));
            }
        }
        if (data.isEmpty()) {
            return fail("No data found");
        }
        return ok("data", data);
    }

    // ------------------------------------------------------------------ ECG and stethoscope recordings

    /**
     * The recordings of a consultation: "ecg_filepath" as the text {"file":"pulse",...} and
     * "stetho_filepath" as the text ["file",...], each present only when there are some.
     */
    private Object recordingsOfConsultation(Request r) {
        Map<String, String> c = store.consultation(r.first("conId", "consultationId"));
        if (c == null) {
            return fail("Unknown consultation");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        Map<String, Object> ecg = new LinkedHashMap<>();
        for (Map<String, String> row : rowsOf("prms_parameter_ecg", c.get("consultationId"))) {
            if (!row.getOrDefault("ecg_filepath", "").isEmpty()) {
                ecg.put(row.get("ecg_filepath"), row.getOrDefault("pulse", ""));
            }
        }
        if (!ecg.isEmpty()) {
            data.put("ecg_filepath", Json.write(ecg));
        }
        List<Object> stetho = column("prms_parameter_stethoscope", c.get("consultationId"), "stethoDataChunk");
        if (!stetho.isEmpty()) {
            data.put("stetho_filepath", Json.write(stetho));
        }
        return Json.obj("status", "ok", "data", data);
    }

    /** A plain array [{key: consultation id, value: time}] of the patient's consultations with stethoscope recordings. */
    private Object stethoConsultations(Request r, boolean byDate) {
        String from = byDate ? AppointmentActions.isoDate(r.p("fromDate")) : "";
        String to = byDate ? AppointmentActions.isoDate(r.p("toDate")) : "";
        List<Map<String, String>> rows = new ArrayList<>();
        Map<String, String> p = store.patient(r.first("patientId", "patientid"));
        if (p != null) {
            for (Map<String, String> c : store.findAll("consultation", "patientId", p.get("patientid"))) {
                String day = c.getOrDefault("apptdate", "");
                if (!rowsOf("prms_parameter_stethoscope", c.get("consultationId")).isEmpty()
                        && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                    rows.add(c);
                }
            }
        }
        rows.sort(Comparator.comparing((Map<String, String> c) -> created(c)).reversed());
        List<Object> out = new ArrayList<>();
        for (Map<String, String> c : rows) {
            if (!byDate && out.size() == 5) {
                break;
            }
            out.add(Json.obj("key", c.get("consultationId"), "value", created(c)));
        }
        return out;
    }

    // ------------------------------------------------------------------ small ones

    /** A rapid reader result (and its picture) for a consultation; answers plain "success". */
    private Object saveRapidReader(Request r) {
        Map<String, String> c = store.consultation(r.first("consultationId", "consultationid"));
        if (c == null || r.p("testName").isEmpty()) {
            return "failure";
        }
        Map<String, String> row = rec("id", store.nextId("prms_parameter_rapidreader", "id"),
                "testName", r.p("testName"), "testResult", r.p("testresult"), "imgName", r.p("imgName"),
                "isManualEntry", r.p("isManualEntry").isEmpty() ? "0" : r.p("isManualEntry"));
        stamp(row, c);
        if (!"1".equals(r.p("isManualEntry"))) {
            byte[] bytes = decodeImage(r.p("img"));
            if (bytes.length > 0) {
                String file = "rapid_" + row.get("id") + ".jpg";
                store.putFile(file, bytes);
                row.put("file", file);
            }
        }
        store.insert("prms_parameter_rapidreader", row);
        return "success";
    }

    /** The app was swiped away during a consultation: a queued or running one is suspended. */
    private Object suspend(Request r) {
        Map<String, String> c = store.consultation(r.p("consultationId"));
        if (c == null) {
            return fail("Unknown consultation");
        }
        String st = c.get("status");
        if (!AppointmentActions.IN_QUEUE.equals(st) && !"Active".equals(st) && !"Connected".equals(st)) {
            return fail("Consultation is not running");
        }
        c.put("status", "Suspended");
        c.put("suspendedAt", Backend.now());
        return ok("msg", "Consultation suspended");
    }

    /** The download URL (plain text) of a stored file named by the last part of filepathToURL. */
    private Object fileUrl(Request r) {
        String path = r.p("filepathToURL");
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.isEmpty() || store.file(name) == null) {
            return "";
        }
        return fileUrl(r, name);
    }
}
