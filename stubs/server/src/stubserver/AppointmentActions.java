package stubserver;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.Backend.fail;
import static stubserver.Backend.ok;
import static stubserver.Backend.rec;

/**
 * Appointments. Slots (table "slot": id, doctorId, date yyyy-MM-dd, fromTime/toTime HH:mm:ss,
 * status "1" free / "0" taken, consultationId once booked) and consultations (table
 * "consultation": consultationId, patientId, nurseId, doctorId, slotId, apptdate, startTime,
 * endTime, status "In Queue" / "Active" / "Suspended" / "Completed" / "Cancelled", fee,
 * paymentStatus ...).
 */
final class AppointmentActions {

    static final String IN_QUEUE = "In Queue";
    static final String COMPLETED = "Completed";
    static final String CANCELLED = "Cancelled";

    private final Backend b;
    private final Store store;

    AppointmentActions(Backend b) {
        this.b = b;
        this.store = b.store;
        b.on("domainSpecialist", this::domainSpecialist);
        b.on("finddoctors", this::findDoctors);
        b.on("getFeeRange", this::feeRange);
        b.on("getdoctorslots", this::doctorSlots);
        b.on("getdoctorslotsfordatechange", this::doctorSlotsForDate);
        b.on("getmyslots", this::mySlots);
        b.on("changeslotstatus", this::changeSlotStatus);
        b.on("bookAppointmentForPatient", r -> book(r, false));
        b.on("bookAppointmentForPatientWithSameDoctor", r -> book(r, true));
        b.on("getavailablecoupons", this::availableCoupons);
        b.on("requestCoupons", this::requestCoupons);
        b.on("createPaymentOrder", this::createPaymentOrder);
        b.on("verifyTransaction", this::verifyTransaction);
        b.on("getSslCommerzDetail", this::sslCommerzDetail);
        b.on("sslCommerzStatus", this::sslCommerzStatus);
        b.on("displayappointment", this::displayAppointments);
        b.on("startlocalconsultation", this::consultationState);
        b.on("cancellocalconsultation", this::cancelConsultation);
        b.on("updateappointment", this::updateAppointment);
        b.on("checkslots", this::checkSlots);
        b.on("cancelslots", this::cancelSlots);
    }

    // ------------------------------------------------------------------ helpers

    /** MM/dd/yyyy (the app's form), yyyy-MM-dd or dd-MM-yyyy -> yyyy-MM-dd; "" when unreadable. */
    static String isoDate(String text) {
        String t = text == null ? "" : text.trim();
        String[] patterns = t.contains("/") ? new String[]{"MM/dd/yyyy"}
                : t.matches("\\d{4}-.*") ? new String[]{"yyyy-MM-dd"} : new String[]{"dd-MM-yyyy", "dd-MMM-yyyy"};
        for (String p : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p);
                f.setLenient(false);
                return new SimpleDateFormat("yyyy-MM-dd").format(f.parse(t));
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return "";
    }

    private static int hour(String hhmmss) {
        try {
            return Integer.parseInt(hhmmss.substring(0, hhmmss.indexOf(':')));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int intOr(String s, int dflt) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    /** True when the slot has not started yet. */
    private static boolean upcoming(Map<String, String> slot) {
        return (slot.get("date") + " " + slot.get("fromTime")).compareTo(Backend.now()) > 0;
    }

    /** Minutes a slot taken by changeslotstatus stays taken without a booking. */
    static final int HOLD_MINUTES = 10;

    /** Free: not booked, and either marked free or only held longer than HOLD_MINUTES ago. */
    private static boolean free(Map<String, String> slot) {
        if (!slot.getOrDefault("consultationId", "").isEmpty()) {
            return false;
        }
        if ("1".equals(slot.get("status"))) {
            return true;
        }
        String held = slot.getOrDefault("heldAt", "");
        if (held.isEmpty()) {
            return false;
        }
        try {
            long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(held).getTime();
            return System.currentTimeMillis() - at > HOLD_MINUTES * 60 * 1000L;
        } catch (ParseException e) {
            return false;
        }
    }

    /** Free, upcoming slots of a doctor on a date whose start hour lies in [minhrs, maxhrs). */
    private List<Map<String, String>> freeSlots(String doctorId, String date, Request r) {
        int min = intOr(r.p("minhrs"), 0);
        int max = intOr(r.p("maxhrs"), 24);
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> s : store.findAll("slot", "doctorId", doctorId)) {
            int h = hour(s.get("fromTime"));
            if (date.equals(s.get("date")) && free(s) && upcoming(s) && h >= min && h < max) {
                out.add(s);
            }
        }
        out.sort(Comparator.comparing(s -> s.get("fromTime")));
        return out;
    }

    private static Object slotRows(List<Map<String, String>> slots) {
        List<Object> data = new ArrayList<>();
        for (Map<String, String> s : slots) {
            data.add(Json.obj("id", s.get("id"), "fromTime", s.get("fromTime"), "toTime", s.get("toTime")));
        }
        return data;
    }

    private Map<String, String> doctor(String doctorId) {
        return store.find("user", "doctorId", doctorId);
    }

    private String specialityName(String idOrName) {
        Map<String, String> s = store.find("tblspeciality_list", "Id", idOrName);
        return s == null ? idOrName : s.get("speciality");
    }

    private String imageUrl(Request r, String file) {
        return file == null || file.isEmpty() ? "" : Backend.baseUrl(r) + "files/" + file;
    }

    // ------------------------------------------------------------------ finding doctors and slots

    private Object domainSpecialist(Request r) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> s : store.table("tblspeciality_list")) {
            list.add(Json.obj("id", s.get("Id"), "speciality", s.get("speciality")));
        }
        if (list.isEmpty()) {
            return fail("No specialities");
        }
        return ok("msg", list);
    }

    /** Doctors of the domain with free slots on availdate, filtered by fee, hours, gender, speciality. */
    private Object findDoctors(Request r) {
        Map<String, String> domain = b.domainOf(r);
        String date = isoDate(r.p("availdate"));
        int minFee = intOr(r.p("minfee"), 0);
        int maxFee = intOr(r.p("maxfee"), Integer.MAX_VALUE);
        String gender = r.p("gender");
        String speciality = r.p("speciality").trim();
        List<Object> data = new ArrayList<>();
        for (Map<String, String> d : store.findAll("user", "userType", "Doctor")) {
            if (!Backend.inDomain(d, domain) || d.getOrDefault("active", "1").equals("0")) {
                continue;
            }
            int fee = intOr(d.getOrDefault("fee", "0"), 0);
            if (fee < minFee || fee > maxFee) {
                continue;
            }
            if (!gender.isEmpty() && !gender.equalsIgnoreCase("Both") && !gender.equalsIgnoreCase(d.get("gender"))) {
                continue;
            }
            String spec = specialityName(d.getOrDefault("specialization", ""));
            if (!speciality.isEmpty() && !speciality.equalsIgnoreCase(spec)) {
                continue;
            }
            List<Map<String, String>> slots = freeSlots(d.get("doctorId"), date, r);
            if (slots.isEmpty()) {
                continue;
            }
            StringBuilder ids = new StringBuilder();
            for (Map<String, String> s : slots) {
                ids.append(ids.length() == 0 ? "" : ",").append(s.get("id"));
            }
            String image = d.getOrDefault("profile", "");
            data.add(Json.obj("id", d.get("doctorId"), "slotId", ids.toString(),
                    "doctorName", (d.getOrDefault("honorific", "") + " " + d.get("name")).trim(),
                    "doctorImage", image, "S3ImageUrl", imageUrl(r, image),
                    "qualification", d.getOrDefault("qualification", ""), "specialization", spec,
                    "gender", d.getOrDefault("gender", ""),
                    "loginstatus", "1".equals(d.get("loggedIn")) ? "loggedin" : "loggedout",
                    "organization", d.getOrDefault("organization", ""), "fee", String.valueOf(fee)));
        }
        if (data.isEmpty()) {
            return fail("No doctors available");
        }
        return ok("data", data);
    }

    private Object feeRange(Request r) {
        Map<String, String> domain = b.domainOf(r);
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (Map<String, String> d : store.findAll("user", "userType", "Doctor")) {
            if (Backend.inDomain(d, domain)) {
                int fee = intOr(d.getOrDefault("fee", "0"), 0);
                min = Math.min(min, fee);
                max = Math.max(max, fee);
            }
        }
        if (min == Integer.MAX_VALUE) {
            min = 0;
        }
        return ok("FeeRange", java.util.Collections.singletonList(
                Json.obj("minfee", String.valueOf(min), "maxfee", String.valueOf(max))));
    }

    /** slotids names slots; the answer is the free slots of their doctors on their dates. */
    private Object doctorSlots(Request r) {
        Set<String> seen = new LinkedHashSet<>();
        List<Map<String, String>> out = new ArrayList<>();
        for (String id : StartActions.idList(r.p("slotids"))) {
            Map<String, String> s = store.slot(id);
            if (s != null && seen.add(s.get("doctorId") + "|" + s.get("date"))) {
                out.addAll(freeSlots(s.get("doctorId"), s.get("date"), r));
            }
        }
        if (out.isEmpty()) {
            return fail("No slots available");
        }
        return ok("data", slotRows(out));
    }

    private Object doctorSlotsForDate(Request r) {
        List<Map<String, String>> out = freeSlots(r.first("doctor_id", "doctorId"), isoDate(r.p("chosenDate")), r);
        if (out.isEmpty()) {
            return fail("No slots available", "data", new ArrayList<>());
        }
        return ok("data", slotRows(out));
    }

    /** The doctor's own slots (free or taken) on fromDate, for the calendar. */
    private Object mySlots(Request r) {
        String date = isoDate(r.p("fromDate"));
        List<Object> data = new ArrayList<>();
        List<Map<String, String>> slots = new ArrayList<>(store.findAll("slot", "doctorId", r.p("doctorId")));
        slots.sort(Comparator.comparing(s -> s.get("fromTime")));
        for (Map<String, String> s : slots) {
            if (date.isEmpty() || date.equals(s.get("date"))) {
                data.add(Json.obj("id", s.get("id"), "doctorId", s.get("doctorId"), "fromTime", s.get("fromTime"),
                        "toTime", s.get("toTime"), "fromDate", s.get("date"),
                        "status", free(s) ? "free" : "booked"));
            }
        }
        if (data.isEmpty()) {
            return fail("No slots", "data", data);
        }
        return ok("data", data);
    }

    /**
     * status "0" takes a free slot for a booking about to be made: "1" when done, "0" when
     * refused (already taken, booked, unknown or past). status "1" gives back a taken slot that
     * no consultation holds: "1" when done, "0" when refused.
     */
    private Object changeSlotStatus(Request r) {
        Map<String, String> s = store.slot(r.p("slotId"));
        if (!r.p("status").equals("0")) {
            if (s == null || !s.getOrDefault("consultationId", "").isEmpty()) {
                return "0";
            }
            s.put("status", "1");
            s.remove("heldAt");
            return "1";
        }
        if (s == null || !free(s) || !upcoming(s)) {
            return "0";
        }
        s.put("status", "0");
        s.put("heldAt", Backend.now());
        return "1";
    }

    /**
     * A booking: consultation_status "1" with consultation_id when made, "2" when the patient
     * already has an appointment with this doctor that day, "3" when the patient's other
     * appointment that day overlaps the slot, "0" when the patient, doctor or slot is wrong.
     */
    private Object book(Request r, boolean sameDoctorAllowed) {
        Map<String, String> patient = store.patient(r.p("patid"));
        Map<String, String> slot = store.slot(r.p("slotId"));
        Map<String, String> doctor = doctor(r.p("doctorId"));
        if (patient == null || slot == null || doctor == null || !slot.get("doctorId").equals(doctor.get("doctorId"))
                || !slot.getOrDefault("consultationId", "").isEmpty() || !upcoming(slot)) {
            return ok("consultation_status", "0", "msg", "Cannot book this slot");
        }
        for (Map<String, String> c : store.findAll("consultation", "patientId", patient.get("patientid"))) {
            if (!IN_QUEUE.equals(c.get("status")) || !slot.get("date").equals(c.get("apptdate"))) {
                continue;
            }
            if (c.get("doctorId").equals(doctor.get("doctorId"))) {
                if (!sameDoctorAllowed) {
                    return ok("consultation_status", "2", "msg", "Patient already booked for the day");
                }
            } else if (c.get("startTime").compareTo(slot.get("toTime")) < 0
                    && slot.get("fromTime").compareTo(c.get("endTime")) < 0) {
                return ok("consultation_status", "3", "msg", "Slot conflicts with another appointment");
            }
        }
        String fee = doctor.getOrDefault("fee", "0");
        String nurseId = r.p("nurseId");
        Map<String, String> c = rec("consultationId", store.nextId("consultation", "consultationId"),
                "patientId", patient.get("patientid"), "nurseId", nurseId, "doctorId", doctor.get("doctorId"),
                "slotId", slot.get("id"), "apptdate", slot.get("date"), "startTime", slot.get("fromTime"),
                "endTime", slot.get("toTime"), "status", IN_QUEUE, "createdAt", Backend.now(),
                "domain", patient.getOrDefault("domain", ""), "reviewBy", "", "fee", fee,
                "paymentStatus", intOr(fee, 0) == 0 ? "free" : "pending", "type", "remote");
        store.insert("consultation", c);
        slot.put("status", "0");
        slot.put("consultationId", c.get("consultationId"));
        slot.remove("heldAt");
        return ok("consultation_status", "1", "consultation_id", c.get("consultationId"),
                "msg", "Appointment booked");
    }

    // ------------------------------------------------------------------ coupons and payment

    private Object availableCoupons(Request r) {
        Map<String, String> u = store.user(r.first("username", "deviceusername"));
        if (u == null) {
            return fail("Invalid user");
        }
        return ok("availPaidCoupons", u.getOrDefault("paidCoupons", "0"),
                "availFreeCoupons", u.getOrDefault("freeCoupons", "0"));
    }

    private Object requestCoupons(Request r) {
        Map<String, String> u = store.user(r.first("username", "deviceusername"));
        int n = intOr(r.p("requestedCoupons"), 0);
        if (u == null || n <= 0) {
            return fail("Invalid request");
        }
        store.insert("couponRequest", rec("id", store.nextId("couponRequest", "id"), "userName", u.get("userName"),
                "requestedCoupons", String.valueOf(n), "domain", u.getOrDefault("domain", ""),
                "requestedAt", Backend.now(), "status", "pending"));
        return ok("msg", "Request sent");
    }

    /** Payment orders live in table "paymentOrder" (order_id, consultationId, amount, status). */
    private Object createPaymentOrder(Request r) {
        Map<String, String> c = store.consultation(r.p("consultationId"));
        if (c == null || !"pending".equals(c.get("paymentStatus"))) {
            return fail("No payment due for this consultation", "order_id", "");
        }
        String amount = String.valueOf(intOr(c.get("fee"), 0) * 100);
        if (!amount.equals(r.p("amount"))) {
            return fail("Amount does not match the fee", "order_id", "");
        }
        String orderId = "order_" + store.nextId("paymentOrder", "seq");
        store.insert("paymentOrder", rec("seq", orderId.substring(6), "order_id", orderId,
                "consultationId", c.get("consultationId"), "amount", amount,
                "currency", r.p("currency"), "status", "created"));
        c.put("orderId", orderId);
        return ok("order_id", orderId, "amount", amount);
    }

    static String hmacSha256(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte x : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A booking whose payment failed is given up: cancelled, its slot freed. */
    private void dropUnpaid(Map<String, String> c) {
        c.put("paymentStatus", "failed");
        c.put("status", CANCELLED);
        c.put("cancelledAt", Backend.now());
        Map<String, String> s = store.slot(c.get("slotId"));
        if (s != null && c.get("consultationId").equals(s.get("consultationId"))) {
            s.put("status", "1");
            s.remove("consultationId");
        }
    }

    /**
     * The gateway's answer: paid when the status is success and the signature is
     * HMAC-SHA256("orderId|paymentId") under the setting razorpaySecret; otherwise the booking
     * is dropped.
     */
    private Object verifyTransaction(Request r) {
        Map<String, String> c = store.consultation(r.p("consultationId"));
        if (c == null) {
            return fail("Unknown consultation");
        }
        Map<String, String> order = store.find("paymentOrder", "order_id", r.p("razorpayOrderId"));
        boolean paid = r.p("paymentStatus").equalsIgnoreCase("success") && order != null
                && c.get("consultationId").equals(order.get("consultationId"))
                && order.get("amount").equals(r.p("amount"))
                && hmacSha256(store.setting("razorpaySecret"), order.get("order_id") + "|" + r.p("razorpayPaymentId"))
                .equals(r.p("razorpaySignature"));
        if (order != null) {
            order.put("status", paid ? "paid" : "failed");
            order.put("paymentId", r.p("razorpayPaymentId"));
        }
        if (paid) {
            c.put("paymentStatus", "paid");
            return Json.obj("status", "Success", "consultation_status", "booked");
        }
        dropUnpaid(c);
        return Json.obj("status", "failure", "consultation_status", "cancelled", "msg", "Payment not successful");
    }

    private Object sslCommerzDetail(Request r) {
        Map<String, String> c = store.consultation(r.p("consultationId"));
        Map<String, String> domain = b.domainOf(r);
        if (c == null || domain == null || !"pending".equals(c.get("paymentStatus"))) {
            return fail("No payment due for this consultation");
        }
        String tran = "TRAN" + c.get("consultationId") + "_" + store.nextId("sslTransaction", "seq");
        store.insert("sslTransaction", rec("seq", tran.substring(tran.indexOf('_') + 1), "transaction_id", tran,
                "consultationId", c.get("consultationId"), "status", "created"));
        c.put("transactionId", tran);
        return ok("message", Json.obj("store_id", domain.getOrDefault("sslStoreId", ""),
                "store_password", domain.getOrDefault("sslStorePassword", ""), "transaction_id", tran));
    }

    private Object sslCommerzStatus(Request r) {
        Map<String, String> c = store.consultation(r.p("consultationId"));
        if (c == null) {
            return fail("Unknown consultation");
        }
        Map<String, String> t = store.find("sslTransaction", "transaction_id", r.p("tranId"));
        boolean paid = r.p("status").equalsIgnoreCase("success") && t != null
                && c.get("consultationId").equals(t.get("consultationId"))
                && intOr(r.p("amount"), -1) == intOr(c.get("fee"), 0);
        if (t != null) {
            t.put("status", paid ? "paid" : "failed");
        }
        if (paid) {
            c.put("paymentStatus", "paid");
            return Json.obj("status", "Success", "paymentStatus", "Success");
        }
        dropUnpaid(c);
        return Json.obj("status", "Success", "paymentStatus", "Failed");
    }

    // ------------------------------------------------------------------ appointment list

    static String stateWord(String status) {
        switch (status == null ? "" : status) {
            case IN_QUEUE: return "inqueue";
            case "Active": return "active";
            case "Suspended": return "suspended";
            case "Connected": return "connected";
            case COMPLETED: return "complete";
            case CANCELLED: return "cancel";
            default: return "error";
        }
    }

    /**
     * A nurse's (nurseId) or doctor's (doctorId) appointments, optionally between fromDate and
     * toDate (MM/dd/yyyy) and of apptType all / active / cancelled / completed. "0" when none.
     */
    private Object displayAppointments(Request r) {
        boolean doctor = r.p("usertype").equalsIgnoreCase("doctor");
        String from = isoDate(r.p("fromDate"));
        String to = isoDate(r.p("toDate"));
        String type = r.p("apptType").toLowerCase();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> c : store.table("consultation")) {
            String owner = doctor ? c.get("doctorId") : c.get("nurseId");
            if (!r.first(doctor ? "doctorId" : "nurseId").equals(owner)) {
                continue;
            }
            String date = c.getOrDefault("apptdate", "");
            if ((!from.isEmpty() && date.compareTo(from) < 0) || (!to.isEmpty() && date.compareTo(to) > 0)) {
                continue;
            }
            String st = c.get("status");
            boolean keep;
            switch (type) {
                case "active": keep = !COMPLETED.equals(st) && !CANCELLED.equals(st); break;
                case "cancelled": keep = CANCELLED.equals(st); break;
                case "completed": keep = COMPLETED.equals(st); break;
                default: keep = true;
            }
            if (keep) {
                rows.add(c);
            }
        }
        if (rows.isEmpty()) {
            return "0";
        }
        rows.sort(Comparator.comparing((Map<String, String> c) -> c.get("apptdate")).thenComparing(c -> c.get("startTime")));
        List<Object> data = new ArrayList<>();
        for (Map<String, String> c : rows) {
            Map<String, String> p = store.patient(c.get("patientId"));
            Map<String, String> d = doctor(c.get("doctorId"));
            Map<String, String> n = store.find("user", "nurseId", c.get("nurseId"));
            String pimage = p == null ? "" : p.getOrDefault("imagepath", "");
            data.add(Json.obj("consultationId", c.get("consultationId"), "patientId", c.get("patientId"),
                    "doctorId", c.get("doctorId"), "nurseId", c.get("nurseId"),
                    "domainwiseid", p == null ? "" : p.get("domainwisepid"),
                    "patientName", p == null ? "" : (p.get("first_name") + " " + p.get("last_name")).trim(),
                    "doctorName", d == null ? "" : (d.getOrDefault("honorific", "") + " " + d.get("name")).trim(),
                    "nurseName", n == null ? "NA" : n.get("name"),
                    "startTime", c.get("startTime"), "endTime", c.get("endTime"), "ApptDate", c.get("apptdate"),
                    "status", doctor ? doctorWord(c) : c.get("status"), "pat_gender", p == null ? "" : p.get("gender"),
                    "slotids", Long.valueOf(intOr(c.getOrDefault("slotId", "0"), 0)),
                    "S3URL", pimage.isEmpty() ? "" : Backend.baseUrl(r) + "files/" + pimage,
                    "drS3URL", d == null ? "" : imageUrl(r, d.getOrDefault("profile", "")),
                    "qualification", d == null ? "" : d.getOrDefault("qualification", ""),
                    "speciality", d == null ? "" : specialityName(d.getOrDefault("specialization", "")),
                    "reviewBy", c.getOrDefault("reviewBy", ""), "domain", c.getOrDefault("domain", ""),
                    "userName", p == null ? "" : p.getOrDefault("mobile", ""),
                    "paymentStatus", c.getOrDefault("paymentStatus", "")));
        }
        return ok("data", data);
    }

    /**
     * A consultation's status as the doctor's queue names it: a queued appointment is a patient
     * waiting for the doctor, and one the doctor cancelled is "Cancelled by you".
     */
    static String doctorWord(Map<String, String> c) {
        String st = c.get("status");
        if (IN_QUEUE.equals(st)) {
            return "Patient is waiting";
        }
        if (CANCELLED.equals(st) && "doctor".equalsIgnoreCase(c.getOrDefault("cancelledBy", ""))) {
            return "Cancelled by you";
        }
        return st;
    }

    /** The consultation's state as one plain word (inqueue, active, suspended, complete, cancel, error). */
    private Object consultationState(Request r) {
        Map<String, String> c = store.consultation(r.p("consultationId"));
        return c == null ? "error" : stateWord(c.get("status"));
    }

    /**
     * Cancels a queued appointment and frees its slot; refused ("error") within 15 minutes of
     * its start, and ("failure") when it is no longer queued.
     */
    private Object cancelConsultation(Request r) {
        Map<String, String> c = store.consultation(r.p("consultationId"));
        if (c == null) {
            return Json.obj("status", "failure", "message", "Unknown consultation");
        }
        String st = c.get("status");
        if (COMPLETED.equals(st) || CANCELLED.equals(st) || "Active".equals(st) || "Connected".equals(st)) {
            return Json.obj("status", "failure", "message", "Appointment cannot be cancelled");
        }
        try {
            Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.get("apptdate") + " " + c.get("startTime"));
            if (start.getTime() - System.currentTimeMillis() < 15 * 60 * 1000L) {
                return Json.obj("status", "error", "message", "Appointment can be cancelled prior 15 minutes to scheduled time.");
            }
        } catch (ParseException ignored) {
            // an appointment without a time can always be cancelled
        }
        c.put("status", CANCELLED);
        c.put("cancelledBy", r.p("usertype"));
        c.put("cancelledAt", Backend.now());
        Map<String, String> s = store.slot(c.get("slotId"));
        if (s != null && c.get("consultationId").equals(s.get("consultationId"))) {
            s.put("status", "1");
            s.remove("consultationId");
        }
        return Json.obj("status", "success", "message", "Appointment cancelled successfully");
    }

    /** Moves a queued appointment from oldSlotId to the free newSlotId of the same doctor, on the apptDate sent. */
    private Object updateAppointment(Request r) {
        String consId = r.first("consId", "consultationId");
        Map<String, String> c = store.consultation(consId);
        Map<String, String> newSlot = store.slot(r.p("newSlotId"));
        if (c == null || !IN_QUEUE.equals(c.get("status"))) {
            return Json.obj("status", "failure", "data", "Appointment cannot be rescheduled", "consultationId", consId);
        }
        if (newSlot == null || !free(newSlot) || !upcoming(newSlot) || !newSlot.get("doctorId").equals(c.get("doctorId"))) {
            return Json.obj("status", "failure", "data", "Slot already booked, please try another", "consultationId", consId);
        }
        Map<String, String> old = store.slot(c.get("slotId"));
        if (old != null && consId.equals(old.get("consultationId"))) {
            old.put("status", "1");
            old.remove("consultationId");
        }
        newSlot.put("status", "0");
        newSlot.put("consultationId", consId);
        c.put("slotId", newSlot.get("id"));
        c.put("apptdate", r.p("apptDate").isEmpty() ? newSlot.get("date") : r.p("apptDate"));
        c.put("startTime", newSlot.get("fromTime"));
        c.put("endTime", newSlot.get("toTime"));
        return Json.obj("status", "success", "data", "Appointment rescheduled successfully", "consultationId", consId);
    }

    // ------------------------------------------------------------------ doctor's calendar

    private List<Map<String, String>> namedSlots(Request r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (String id : StartActions.idList(r.first("slotid[]", "slotid", "slotId"))) {
            Map<String, String> s = store.slot(id);
            if (s != null) {
                out.add(s);
            }
        }
        return out;
    }

    /**
     * Can the slot go? "success" when free, "failure" (with the consultation) when a queued
     * appointment holds it, "active" when its consultation is running.
     */
    private Object checkSlots(Request r) {
        List<Map<String, String>> slots = namedSlots(r);
        if (slots.isEmpty()) {
            return Json.obj("status", "invalid", "msg", "Unknown slot");
        }
        for (Map<String, String> s : slots) {
            Map<String, String> c = store.consultation(s.getOrDefault("consultationId", ""));
            if (c != null && ("Active".equals(c.get("status")) || "Connected".equals(c.get("status")))) {
                return Json.obj("status", "active", "msg", "Consultation in progress", "consultationId", c.get("consultationId"));
            }
            if (c != null && IN_QUEUE.equals(c.get("status"))) {
                return Json.obj("status", "failure", "msg", "Slot has an appointment", "consultationId", c.get("consultationId"));
            }
        }
        return ok("msg", "Slot is free");
    }

    /** Removes the slots; a queued appointment on one is cancelled with it. */
    private Object cancelSlots(Request r) {
        List<Map<String, String>> slots = namedSlots(r);
        if (slots.isEmpty()) {
            return fail("Unknown slot");
        }
        for (Map<String, String> s : slots) {
            Map<String, String> c = store.consultation(s.getOrDefault("consultationId", ""));
            if (c != null && !IN_QUEUE.equals(c.get("status")) && !COMPLETED.equals(c.get("status"))
                    && !CANCELLED.equals(c.get("status"))) {
                return fail("Consultation in progress");
            }
        }
        for (Map<String, String> s : slots) {
            Map<String, String> c = store.consultation(s.getOrDefault("consultationId", ""));
            if (c != null && IN_QUEUE.equals(c.get("status"))) {
                c.put("status", CANCELLED);
                c.put("cancelledBy", "doctor");
                c.put("cancelledAt", Backend.now());
            }
            store.table("slot").remove(s);
        }
        return ok("msg", "Slot cancelled");
    }
}
