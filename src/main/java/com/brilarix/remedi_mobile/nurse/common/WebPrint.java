/*
 * onCreate reads the intent extras, turns the report text into a JSONObject and Base64-encodes the
 * signature when it may be shown. It then loads the page built by buildHtml into a WebView it
 * owns. buildHtml is static and only builds a string: it writes a fixed sequence of blocks through
 * row, section, table and list, which each leave out empty data and pass every value and label
 * through escape. The WebViewClient must be registered before the page is loaded so that its
 * onPageFinished callback can call createWebPrintJob, and a flag limits that to one print job.
 */
package com.brilarix.remedi_mobile.nurse.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prints a consultation report. ConsultationReportsFragment starts it with the report's values in
 * "jsondata" (the keys it fills: patient, vitals, history, complaints, diagnosis, tests,
 * medication, recommendations, referral, spirometry, urine), the QR code as Base64 PNG in
 * "imagepath", the patient photo as Base64 JPEG in "imagepath1" ("" for none), the doctor's
 * signature as PNG bytes in "byteArray" (empty for none) and the consultation status in
 * "appointmentStatusCompleted". The report is laid out as HTML in a WebView and, once the page
 * has loaded, handed to Android's print framework.
 */
public class WebPrint extends Activity {

    /** Consultation status that counts as completed; only then is the signature printed. */
    private static final String COMPLETED_STATUS = "5";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);

        String jsondata = getIntent().getStringExtra("jsondata");
        String qrImage = getIntent().getStringExtra("imagepath");
        String patientImage = getIntent().getStringExtra("imagepath1");
        byte[] signature = getIntent().getByteArrayExtra("byteArray");
        String status = getIntent().getStringExtra("appointmentStatusCompleted");

        JSONObject json;
        try {
            // A missing extra becomes an empty object, and malformed text falls back to one too.
            // The page therefore still loads and prints, showing only the heading, the patient
            // table frame and any images that were passed.
            json = new JSONObject(jsondata != null ? jsondata : "{}");
        } catch (JSONException e) {
            e.printStackTrace();
            json = new JSONObject();
        }
        String signatureImage = null;
        // The signature is used only if bytes were sent and the status equals "5" ignoring case.
        // For example, status "4" leaves signatureImage null, and buildHtml then omits the whole
        // signature paragraph. NO_WRAP keeps the Base64 on one line for the data URI.
        if (signature != null && signature.length > 0 && COMPLETED_STATUS.equalsIgnoreCase(status)) {
            signatureImage = Base64.encodeToString(signature, Base64.NO_WRAP);
        }

        webView.setWebViewClient(new WebViewClient() {
            // onPageFinished can fire more than once, so this flag lets only the first call start
            // a print job.
            boolean printed = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!printed) {
                    printed = true;
                    createWebPrintJob(view);
                }
            }
        });
        // A null base URL suffices because every image is inline as a data URI. The client above
        // must already be set when this call starts loading.
        webView.loadDataWithBaseURL(null, buildHtml(json, qrImage, patientImage, signatureImage), "text/html", "UTF-8", null);
    }

    public void createWebPrintJob(WebView webView) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        // The adapter renders the WebView's loaded page, so this must run after loading finishes,
        // which the onPageFinished caller ensures.
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        // The job name is the app's label followed by " consultation report". The default-built
        // attributes set no paper size or other option.
        String jobName = getApplicationInfo().loadLabel(getPackageManager()) + " consultation report";
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    static String buildHtml(JSONObject json, String qrImage, String patientImage, String signatureImage) {
        StringBuilder html = new StringBuilder();
        html.append("<html><head><meta charset=\"UTF-8\"><style>")
                .append("body{font-family:sans-serif;font-size:12px;}")
                .append("table{border-collapse:collapse;width:100%;margin-bottom:8px;}")
                .append("td,th{border:1px solid #999;padding:3px;text-align:left;vertical-align:top;}")
                .append("h2{font-size:16px;} h3{font-size:13px;margin:10px 0 4px 0;}")
                .append("</style></head><body>");
        html.append("<h2>Consultation report</h2>");

        // Patient block, with the photo and the QR code on the right
        html.append("<table><tr><td>");
        // Joining and then trimming drops the stray space when one name part is missing. With both
        // parts missing the result is "", and row prints nothing.
        String name = (json.optString("fname", "") + " " + json.optString("lname", "")).trim();
        row(html, "Patient", name);
        // "lid" is used when present, otherwise "pid", otherwise "", which hides the row.
        row(html, "Patient id", json.optString("lid", json.optString("pid", "")));
        row(html, "Age", json.optString("age", ""));
        row(html, "Gender", json.optString("gender", ""));
        row(html, "Height", json.optString("height", ""));
        row(html, "Weight", json.optString("weight", ""));
        row(html, "BMI", json.optString("bmi", ""));
        String nurse = json.optString("nursename2", "");
        String doctor = json.optString("nursename", "");
        row(html, "Nurse", nurse);
        // nursename2 prints as Nurse and nursename as Doctor. When both hold the same text only
        // the Nurse line appears; for example, both "A" gives one row.
        if (!doctor.equals(nurse)) {
            row(html, "Doctor", doctor);
        }
        row(html, "Specialization", json.optString("specialization", ""));
        html.append("</td><td style=\"width:140px;text-align:center\">");
        if (!TextUtils.isEmpty(patientImage)) {
            // Newlines are stripped because a line-wrapped Base64 string would break the src
            // value. The image data is appended without escape, so it must be plain Base64.
            html.append("<img width=\"128\" src=\"data:image/jpeg;base64,").append(patientImage.replace("\n", "")).append("\"/><br/>");
        }
        if (!TextUtils.isEmpty(qrImage)) {
            html.append("<img width=\"128\" src=\"data:image/png;base64,").append(qrImage.replace("\n", "")).append("\"/>");
        }
        html.append("</td></tr></table>");

        // Each keys array and its labels array are read in parallel by index, so they need the
        // same length and matching order. Each key names a JSON array whose values are joined onto
        // one line.
        section(html, json, "Vitals",
                new String[]{"temperature", "bpSystolic", "bpDiastolic", "pulse", "spo2", "perc", "glucolist", "hemoglobin"},
                new String[]{"Temperature", "BP systolic", "BP diastolic", "Pulse", "SpO2 pulse rate", "SpO2 %", "Glucose", "Hemoglobin"});
        section(html, json, "Lipid profile",
                new String[]{"tc", "hdl", "tg", "ldlf", "ldli"},
                new String[]{"Total cholesterol", "HDL", "Triglycerides", "LDL (Friedewald)", "LDL (Iranian)"});
        section(html, json, "Patient history",
                new String[]{"history", "past", "current", "other", "physical", "personal", "family", "medical", "additional"},
                new String[]{"History of present illness", "Past medical / surgical history", "Current and recent medications", "Other allergies or sensitivities", "Physical examination", "Personal history", "Family history", "Medical allergies", "Additional notes"});
        list(html, json, "Complaints", "complainlist");
        // For table blocks the first key decides the row count, and the other keys are read at the
        // same index.
        table(html, json, "Diagnosis",
                new String[]{"icdcode", "diagnosis", "provisional"},
                new String[]{"ICD code", "Diagnosis", "Provisional"});
        table(html, json, "Investigations",
                new String[]{"testname", "labname", "mandatory"},
                new String[]{"Test", "Lab", "Mandatory"});
        table(html, json, "Medication",
                new String[]{"medcine", "dose", "frequency", "days", "instruction"},
                new String[]{"Medicine", "Dose", "Frequency", "Days", "Instruction"});
        table(html, json, "Recommendations",
                new String[]{"spinner", "textspinner"},
                new String[]{"Recommendation", "Details"});
        list(html, json, "Referral", "speciality");
        table(html, json, "Tests",
                new String[]{"testName", "testResult"},
                new String[]{"Test", "Result"});
        section(html, json, "Spirometry",
                new String[]{"fvc", "fev1", "fev1p", "fef25", "fef50", "fef75", "pef", "tv", "tlc"},
                new String[]{"FVC", "FEV1", "FEV1 %", "FEF25", "FEF50", "FEF75", "PEF", "TV", "TLC"});
        section(html, json, "Urine test",
                new String[]{"glu", "bil", "ket", "sg", "blo", "ph", "pro", "uro", "nit", "lue"},
                new String[]{"GLU", "BIL", "KET", "SG", "BLO", "PH", "PRO", "URO", "NIT", "LEU"});

        // Printed under the nursename value, even when that name was not shown as a separate
        // Doctor row.
        if (signatureImage != null) {
            html.append("<p style=\"text-align:right\"><img width=\"128\" src=\"data:image/png;base64,")
                    .append(signatureImage).append("\"/><br/>").append(escape(doctor)).append("</p>");
        }
        html.append("</body></html>");
        return html.toString();
    }

    private static void row(StringBuilder html, String label, String value) {
        // An empty or null value suppresses the whole line, label included.
        if (!TextUtils.isEmpty(value)) {
            html.append("<b>").append(escape(label)).append(":</b> ").append(escape(value)).append("<br/>");
        }
    }

    /** One line per key whose array holds values, the values joined by ", ". */
    private static void section(StringBuilder html, JSONObject json, String title, String[] keys, String[] labels) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            JSONArray array = json.optJSONArray(keys[i]);
            String value = join(array);
            if (!TextUtils.isEmpty(value)) {
                rows.append("<tr><th>").append(escape(labels[i])).append("</th><td>").append(escape(value)).append("</td></tr>");
            }
        }
        // The heading and table are written only if at least one key produced a non-empty value.
        if (rows.length() > 0) {
            html.append("<h3>").append(escape(title)).append("</h3><table>").append(rows).append("</table>");
        }
    }

    /** Parallel arrays as the columns of one table, a row per index of the first array. */
    private static void table(StringBuilder html, JSONObject json, String title, String[] keys, String[] labels) {
        JSONArray first = json.optJSONArray(keys[0]);
        // A missing or empty first column skips the whole block, heading included, whatever the
        // other columns hold.
        if (first == null || first.length() == 0) {
            return;
        }
        html.append("<h3>").append(escape(title)).append("</h3><table><tr>");
        for (String label : labels) {
            html.append("<th>").append(escape(label)).append("</th>");
        }
        html.append("</tr>");
        // Rows follow the first array only. If icdcode has 2 entries and diagnosis has 3, two rows
        // print and the third diagnosis is left out. A shorter or missing column gives empty
        // cells.
        for (int r = 0; r < first.length(); r++) {
            html.append("<tr>");
            for (String key : keys) {
                JSONArray column = json.optJSONArray(key);
                html.append("<td>").append(escape(column != null ? column.optString(r, "") : "")).append("</td>");
            }
            html.append("</tr>");
        }
        html.append("</table>");
    }

    private static void list(StringBuilder html, JSONObject json, String title, String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null || array.length() == 0) {
            return;
        }
        html.append("<h3>").append(escape(title)).append("</h3><ol>");
        for (int i = 0; i < array.length(); i++) {
            // Each array entry becomes one numbered item in array order, empty entries included.
            html.append("<li>").append(escape(array.optString(i, ""))).append("</li>");
        }
        html.append("</ol>");
    }

    private static String join(JSONArray array) {
        if (array == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            String value = array.optString(i, "");
            // Empty entries are skipped so that no doubled separators appear; for example, ["98",
            // "", "99"] becomes "98, 99".
            if (value.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(value);
            }
        }
        return sb.toString();
    }

    private static String escape(String s) {
        // Null becomes "", and htmlEncode escapes characters such as < and & so that values cannot
        // break the markup.
        return TextUtils.htmlEncode(s == null ? "" : s);
    }
}
