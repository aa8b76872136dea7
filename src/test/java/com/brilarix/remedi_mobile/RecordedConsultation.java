package com.brilarix.remedi_mobile;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/**
 * Adds to the backend replacement what a finished consultation with device readings leaves there:
 * consultation 5003 of patient 1001 (nurse1 with Dr. Meera Shah, today 09:00, completed), a
 * complaint and a diagnosis, temperature, blood pressure and SpO2 readings, an ECG recording
 * (ecg_5003_1.txt: twelve leads, one a line) and a stethoscope recording (stetho_5003_1.txt: lines
 * of samples), as the upload of a consultation stores them.
 */
public final class RecordedConsultation {

    private RecordedConsultation() {
    }

    public static void addTo(Store store) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        store.insert("consultation", row("consultationId", "5003", "patientId", "1001", "nurseId", "201",
                "doctorId", "302", "slotId", "0", "apptdate", today, "startTime", "09:00:00", "endTime", "09:15:00",
                "status", "Completed", "createdAt", today + " 09:02:00", "domain", "101", "reviewBy", "", "fee", "0",
                "paymentStatus", "free", "type", "remote"));
        store.insert("prms_complaint", row("patientId", "1001", "consultationId", "5003", "complaint", "Cough",
                "duration", "1 week", "spec", "Dry"));
        store.insert("prms_diagnosis", row("patientId", "1001", "consultationId", "5003", "diagnosis", "Viral fever",
                "isProvisional", "0", "icdCode", "B34.9"));
        store.insert("prms_parameter_temperature", row("consultationid", "5003", "ReadingNumber", "1",
                "Temperature", "99.1"));
        store.insert("prms_parameter_bp", row("consultationid", "5003", "reading_number", "1", "bp_systolic", "118",
                "bp_diastolic", "76", "bp_pulse_rate", "74", "bp_current_pressure", "0"));
        store.insert("prms_parameter_spo2", row("consultationid", "5003", "Reading_Number", "1",
                "Spo2_OxygenSaturation_Percentage", "97", "Spo2_PulseRate", "74"));
        store.insert("prms_parameter_ecg", row("consultationid", "5003", "reading_number", "1", "pulse", "74",
                "ecg_filepath", "ecg_5003_1.txt"));
        store.insert("prms_parameter_stethoscope", row("consultationid", "5003", "reading_number", "1",
                "stethoDataChunk", "stetho_5003_1.txt"));
        store.putFile("ecg_5003_1.txt", ecg().getBytes(StandardCharsets.UTF_8));
        store.putFile("stetho_5003_1.txt", stetho().getBytes(StandardCharsets.UTF_8));
    }

    /** Twelve leads of 40 samples around 2048, a beat (spike, dip, T wave) every 20 samples. */
    public static String ecg() {
        List<String> leads = new ArrayList<>();
        for (int lead = 0; lead < 12; lead++) {
            double amp = 1 + (lead % 4) * 0.25;
            List<String> samples = new ArrayList<>();
            for (int i = 0; i < 40; i++) {
                int v = 2048;
                int k = i % 20;
                if (k == 8) {
                    v += (int) (600 * amp);
                } else if (k == 9) {
                    v -= (int) (200 * amp);
                } else if (k >= 12 && k <= 15) {
                    v += (int) (80 * amp * Math.sin((k - 12) / 3.0 * Math.PI));
                }
                samples.add(String.valueOf(v));
            }
            leads.add("[" + String.join(",", samples) + "]");
        }
        return String.join("\n", leads);
    }

    /** Four lines, each its index then 16 samples of a sound wave. */
    private static String stetho() {
        List<String> lines = new ArrayList<>();
        for (int line = 0; line < 4; line++) {
            List<String> samples = new ArrayList<>();
            samples.add(String.valueOf(line));
            for (int i = 0; i < 16; i++) {
                samples.add(String.valueOf((int) (3000 * Math.sin((line * 16 + i) / 3.0))));
            }
            lines.add("[" + String.join(",", samples) + "]");
        }
        return String.join("\n", lines);
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }
}
