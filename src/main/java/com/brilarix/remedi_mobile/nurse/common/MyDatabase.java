/*
 * Sends every read and write of the app's local data through one SQLiteOpenHelper that all
 * instances share; it is built once per application context under a class lock, and every query
 * reaches the connection through db(). Writes turn model objects into ContentValues and go through
 * insert, insertOrReplace, or the update and delete helpers, which skip any call that has a null
 * argument. Reads go through query and small cursor mappers that rebuild the models column by
 * column. Many consultation and household tables carry a sync flag: callers set it to 1 for rows
 * from the server and 0 for local work, and the upload lists pick out the 0 rows. Patients are
 * keyed by an autoincrement local id that is linked to the server's id later, while offline
 * consultations take their id from the clock.
 */
package com.brilarix.remedi_mobile.nurse.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brilarix.remedi_mobile.doctor.diagnostic.Bp_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Cholesterol_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.ComplaintsDetails;
import com.brilarix.remedi_mobile.doctor.diagnostic.ConsultationDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.DiagReferralDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.DiagnosticIntDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Ecg_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.FetalDopper_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Glucose_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Hemoglobin_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Lipid_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Optical_Reader_Detail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Parameters_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.PatientHistoryDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.RecommendationDetails;
import com.brilarix.remedi_mobile.doctor.diagnostic.SpirometerDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Spo2_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Stethoscope_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Temperature_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Urine_Test_Detail;
import com.brilarix.remedi_mobile.doctor.showAppointments.PatientDetail;
import com.brilarix.remedi_mobile.nurse.Survey.HistroyTable;
import com.brilarix.remedi_mobile.nurse.Survey.HouseHoldTable;
import com.brilarix.remedi_mobile.nurse.Survey.Question;
import com.brilarix.remedi_mobile.nurse.Survey.SurveyResponse;
import com.brilarix.remedi_mobile.nurse.appointmentList.Appointment;
import com.brilarix.remedi_mobile.nurse.consultation.diagnosis.Chapter;
import com.brilarix.remedi_mobile.nurse.consultation.diagnosis.DiagnosisDetails;
import com.brilarix.remedi_mobile.nurse.consultation.medication.MedicineDetails;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.consultation_reports.ConsultationDetails;
import com.brilarix.remedi_mobile.nurse.createPatient.Block;
import com.brilarix.remedi_mobile.nurse.createPatient.Country;
import com.brilarix.remedi_mobile.nurse.createPatient.District;
import com.brilarix.remedi_mobile.nurse.createPatient.State;
import com.brilarix.remedi_mobile.nurse.createPatient.Village;
import com.brilarix.remedi_mobile.nurse.patientsRecord.Record;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's local SQLite store, shared by the nurse and the doctor screens. It keeps the login of
 * the current user and the nurse and doctor profiles, the patients and their pictures and past
 * records, the consultations with every section recorded for them (complaints, history,
 * diagnosis, medication, investigations, instructions, referrals and device readings), the master
 * tables downloaded by MasterService, the household survey tables, the appointment reminders and a
 * few small lookups.
 * <p>
 * All instances share one connection: screens, services and Volley's threads use it at the same
 * time, so close() only marks this handle closed and never closes the connection under another
 * thread's query; a method called while the handle is closed works all the same. Values always go in as bound parameters; only
 * customdeletetable, excecuteCustomeQuery and dumpTable take table names or SQL from the caller.
 * A lookup key that is null matches no row.
 */
public class MyDatabase {

    /**
     * Tag of the Log.d lines written when a day fails to parse, or when a backup file or picture
     * copy cannot be written or closed.
     */
    private static final String TAG = "MyDatabase";
    /**
     * File name of the database in the app's database folder; every instance opens this one file
     * through the shared helper.
     */
    private static final String DATABASE_NAME = "remedi_nova.db";
    /**
     * onCreate runs only when the file does not exist yet, and onUpgrade does nothing. A changed
     * CREATE_TABLES or NORMAL_RANGES therefore reaches installed apps only if this number is
     * raised and onUpgrade alters the old tables.
     */
    private static final int DATABASE_VERSION = 1;

    /** Master rows count unless the server flags them deleted. */
    private static final String NOT_DELETED = "(isdeleted IS NULL OR isdeleted NOT IN ('1', 'true', 'True'))";

    /**
     * These names appear both in CREATE_TABLES and in the queries below, while the master tables
     * are written as literals. Renaming a constant changes the table name on disk, and nothing in
     * onUpgrade moves old data across.
     */
    private static final String TABLE_LOGIN = "logindetail";
    private static final String TABLE_LOGIN_TIME = "logintimedetail";
    private static final String TABLE_NURSE = "nursedetail";
    private static final String TABLE_DOCTOR = "doctordetail";
    private static final String TABLE_PATIENT = "PatientDetail";
    private static final String TABLE_PATIENT_PIC = "patientprofilepic";
    private static final String TABLE_PAST_RECORD = "patientpastrecord";
    private static final String TABLE_CONSULTATION = "consultationdetail";
    private static final String TABLE_COMPLAINT = "prms_complaint";
    private static final String TABLE_HISTORY = "prms_patienthistory";
    private static final String TABLE_MEDICATION = "prms_medication";
    private static final String TABLE_DIAGNOSIS = "prms_diagnosis";
    private static final String TABLE_INVESTIGATION = "prms_investigation";
    private static final String TABLE_INSTRUCTION = "prms_instruction";
    private static final String TABLE_REFERRAL = "prms_referrals";
    private static final String TABLE_PARAMETERS = "prms_parameters";
    private static final String TABLE_BP = "prms_parameter_bp";
    private static final String TABLE_SPO2 = "prms_parameter_spo2";
    private static final String TABLE_TEMPERATURE = "prms_parameter_temperature";
    private static final String TABLE_GLUCOSE = "prms_parameter_glucose";
    private static final String TABLE_HEMOGLOBIN = "prms_parameter_hemoglobin";
    private static final String TABLE_LIPID = "prms_parameter_lipid";
    private static final String TABLE_CHOLESTEROL = "prms_parameter_cholesterol";
    private static final String TABLE_STETHOSCOPE = "prms_parameter_stethoscope";
    private static final String TABLE_ECG = "prms_parameter_ecg";
    private static final String TABLE_FETALDOPPLER = "prms_parameter_fetaldoppler";
    private static final String TABLE_SPIRO = "prms_parameter_spiro";
    private static final String TABLE_URINE = "prms_parameter_urine_test";
    private static final String TABLE_RAPIDREADER = "prms_parameter_rapidreader";
    /**
     * One row per domain, holding the version of that domain's master data; versionCheck seeds it
     * and insertVersionToDatabase replaces it.
     */
    private static final String TABLE_VERSION = "tblversion";
    /**
     * Reminder states keyed by notification id, with the consultation id stored as an integer.
     */
    private static final String TABLE_NOTIFICATION = "tblnotification";
    private static final String TABLE_CURRENCY = "tblcurrency";
    /**
     * Seeded from NORMAL_RANGES in onCreate and read by getNormalRange. parameter is the key, so
     * each name holds exactly one range text.
     */
    private static final String TABLE_NORMAL_RANGE = "tblnormalrange";
    /**
     * HH_Members and HH_Survey below have no key column. Their rows are read back in insertion
     * order through SQLite's rowid.
     */
    private static final String TABLE_HH_MASTER = "HH_Master";
    private static final String TABLE_HH_MEMBERS = "HH_Members";
    private static final String TABLE_HH_SURVEY = "HH_Survey";
    private static final String TABLE_HH_HISTORY = "HH_History";
    private static final String TABLE_HH_QUESTIONS = "HH_Questions";

    /** The folder under the app's external files where dumpTable and getPatientImages write. */
    private static final String BACKUP_FOLDER = "NovaDbBackup";
    /**
     * Created as a folder inside BACKUP_FOLDER by getPatientImages, so the pictures sit next to
     * the table dumps.
     */
    private static final String BACKUP_IMAGES_FOLDER = "NovaImagesBackUp";

    /**
     * Run in this order by DatabaseHelper.onCreate. The master tables use the server's ids as TEXT
     * keys, so insertOrReplace updates a master row in place. The consultation sections link to a
     * consultation only by the text consultationid, with no foreign keys, so deleting a
     * consultation leaves its sections in their tables.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE " + TABLE_LOGIN + " (username TEXT PRIMARY KEY, password TEXT, usertype TEXT, domainid TEXT, isloggedin INTEGER DEFAULT 0, lastlogin TEXT)",
            "CREATE TABLE " + TABLE_LOGIN_TIME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, logintime TEXT, logouttime TEXT)",
            "CREATE TABLE " + TABLE_NURSE + " (username TEXT PRIMARY KEY, nurseid TEXT, password TEXT, honorific TEXT, name TEXT, gender TEXT, dob TEXT, mobile TEXT, email TEXT, country TEXT, state TEXT, district TEXT, block TEXT, village TEXT, profile TEXT, serverprofile TEXT, dateformat TEXT, phonelength TEXT, domain TEXT, domainid TEXT, logintime TEXT, createdby TEXT)",
            "CREATE TABLE " + TABLE_DOCTOR + " (username TEXT PRIMARY KEY, doctorid TEXT, password TEXT, honorific TEXT, name TEXT, gender TEXT, dob TEXT, mobile TEXT, email TEXT, country TEXT, state TEXT, district TEXT, block TEXT, village TEXT, qualification TEXT, specialization TEXT, registrationnumber TEXT, organization TEXT, designation TEXT, fee TEXT, sign TEXT, profile TEXT, createdat TEXT, dateformat TEXT, phonelength TEXT, domain TEXT, domainid TEXT, logintime TEXT)",
            // local_id is this device's key for a patient and patientid the server's id. The
            // column names are the ones NurseScreen's backup restore writes.
            "CREATE TABLE " + TABLE_PATIENT + " (local_id INTEGER PRIMARY KEY AUTOINCREMENT, patientid TEXT, first_name TEXT, last_name TEXT, date_of_birth TEXT, age TEXT, gender TEXT, maritalstatus TEXT, height TEXT, weight TEXT, mobile TEXT, email TEXT, head_of_household_fname TEXT, head_of_household_lname TEXT, country TEXT, state TEXT, district TEXT, block TEXT, village TEXT, address TEXT, createdat TEXT, createdby TEXT, domain TEXT, uid TEXT, isUpdated INTEGER DEFAULT 1, primary_localid TEXT, primary_nurse TEXT, domainwisepid TEXT, fingerPrintTemplate TEXT)",
            "CREATE TABLE " + TABLE_PATIENT_PIC + " (id INTEGER PRIMARY KEY AUTOINCREMENT, patientid TEXT, imagepath TEXT, isUpdated INTEGER DEFAULT 0)",
            "CREATE TABLE " + TABLE_PAST_RECORD + " (id INTEGER PRIMARY KEY AUTOINCREMENT, patientid TEXT, imagetype TEXT, imagepath TEXT, actualtime TEXT, isUpdated TEXT)",
            "CREATE TABLE " + TABLE_CONSULTATION + " (consultationid TEXT PRIMARY KEY, patientid TEXT, nurseid TEXT, doctorid TEXT, slotid TEXT, apptdate TEXT, createdat TEXT, status TEXT, domain TEXT, islocalconsultation TEXT, reviewby TEXT, source TEXT, newconsultationid TEXT, endtime TEXT, issynced INTEGER DEFAULT 0)",
            "CREATE TABLE " + TABLE_COMPLAINT + " (id INTEGER PRIMARY KEY AUTOINCREMENT, patientid TEXT, consultationid TEXT, complaint TEXT, duration TEXT, spec TEXT, issynced INTEGER)",
            "CREATE TABLE " + TABLE_HISTORY + " (id INTEGER PRIMARY KEY AUTOINCREMENT, patientid TEXT, consultationid TEXT, History_Of_Present_Illness TEXT, Personal_History TEXT, Past_Medical_Surgical_History TEXT, Family_History TEXT, Current_And_Recent_Medications TEXT, Medical_Allergies TEXT, Other_Allergies_Or_Sensitivities TEXT, Additional_Notes TEXT, Physical_Examination TEXT, issynced INTEGER)",
            "CREATE TABLE " + TABLE_MEDICATION + " (id INTEGER PRIMARY KEY AUTOINCREMENT, patientid TEXT, consultationid TEXT, medicinename TEXT, dose TEXT, frequency TEXT, numberofdays TEXT, specialinstruction TEXT)",
            "CREATE TABLE " + TABLE_DIAGNOSIS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, patientid TEXT, consultationid TEXT, icdcode TEXT, diagnosis TEXT, diagnosiscategory TEXT, isprovisional TEXT)",
            "CREATE TABLE " + TABLE_INVESTIGATION + " (id INTEGER PRIMARY KEY AUTOINCREMENT, patientid TEXT, consultationid TEXT, labid TEXT, labname TEXT, test TEXT, ismandatory TEXT, issynced INTEGER)",
            "CREATE TABLE " + TABLE_INSTRUCTION + " (id INTEGER PRIMARY KEY AUTOINCREMENT, patientid TEXT, consultationid TEXT, instructioncategory TEXT, instruction TEXT, issynced INTEGER)",
            "CREATE TABLE " + TABLE_REFERRAL + " (id INTEGER PRIMARY KEY AUTOINCREMENT, patientid TEXT, consultationid TEXT, referralid TEXT, referralname TEXT, issynced INTEGER)",
            "CREATE TABLE " + TABLE_PARAMETERS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, consultationid TEXT, patientid TEXT, temperature TEXT, pulse TEXT, bpsystolic TEXT, bpdiastolic TEXT, spo2_oxygensaturation_percentage TEXT, spo2_pulserate TEXT, glucose TEXT, cholesterol TEXT, hemoglobin TEXT, fetaldopplerpulse TEXT, total_cholesterol TEXT, hdl_cholesterol TEXT, triglycerides TEXT, ldl_friedewald TEXT, ldl_iranian TEXT, glu TEXT, bil TEXT, ket TEXT, sg TEXT, blo TEXT, ph TEXT, pro TEXT, uro TEXT, nit TEXT, leu TEXT)",
            "CREATE TABLE " + TABLE_BP + " (id INTEGER PRIMARY KEY AUTOINCREMENT, consultationid TEXT, reading_number TEXT, bp_systolic TEXT, bp_diastolic TEXT, bp_pulse_rate TEXT, bp_current_pressure TEXT, issynced INTEGER)",
            "CREATE TABLE " + TABLE_SPO2 + " (id INTEGER PRIMARY KEY AUTOINCREMENT, consultationid TEXT, reading_number TEXT, spo2_oxygensaturation_percentage TEXT, spo2_pulserate TEXT, spo2_filepath TEXT, issynced INTEGER)",
            "CREATE TABLE " + TABLE_TEMPERATURE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, consultationid TEXT, reading_number TEXT, temperature TEXT, issynced INTEGER)",
            "CREATE TABLE " + TABLE_GLUCOSE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, consultationid TEXT, reading_number TEXT, glucose TEXT, issynced INTEGER)",
            "CREATE TABLE " + TABLE_HEMOGLOBIN + " (id INTEGER PRIMARY KEY AUTOINCREMENT, consultationid TEXT, reading_number TEXT, hemoglobin TEXT, issynced INTEGER)",
            "CREATE TABLE " + TABLE_LIPID + " (id INTEGER PRIMARY KEY AUTOINCREMENT, consultationid TEXT, reading_number TEXT, total_cholesterol TEXT, hdl_cholesterol TEXT, triglycerides TEXT, ldl_friedewald TEXT, ldl_iranian TEXT, issynced INTEGER)",
            "CREATE TABLE " + TABLE_CHOLESTEROL + " (id INTEGER PRIMARY KEY AUTOINCREMENT, consultationid TEXT, reading_number TEXT, cholesterol TEXT)",
            "CREATE TABLE " + TABLE_STETHOSCOPE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, consultationid TEXT, reading_number TEXT, stethoscope TEXT, stetho_filepath TEXT)",
            "CREATE TABLE " + TABLE_ECG + " (id INTEGER PRIMARY KEY AUTOINCREMENT, consultationid TEXT, reading_number TEXT, pulse TEXT, ecg_filepath TEXT)",
            "CREATE TABLE " + TABLE_FETALDOPPLER + " (id INTEGER PRIMARY KEY AUTOINCREMENT, consultationid TEXT, reading_number TEXT, fetaldopplerpulse TEXT, fetal_filepath TEXT)",
            "CREATE TABLE " + TABLE_SPIRO + " (id INTEGER PRIMARY KEY AUTOINCREMENT, consultationid TEXT, reading_number TEXT, spiro_filepath TEXT, fvc TEXT, fev1 TEXT, fev1percent TEXT, fef25 TEXT, fef50 TEXT, fef75 TEXT, pef TEXT, tv TEXT, tlc TEXT)",
            "CREATE TABLE " + TABLE_URINE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, consultationid TEXT, patientid TEXT, glu TEXT, bil TEXT, ket TEXT, sg TEXT, blo TEXT, ph TEXT, pro TEXT, uro TEXT, nit TEXT, leu TEXT, issynced INTEGER)",
            "CREATE TABLE " + TABLE_RAPIDREADER + " (id INTEGER PRIMARY KEY AUTOINCREMENT, consultationid TEXT, patientid TEXT, testname TEXT, testresult TEXT, imagename TEXT, imagepath TEXT, isupdated INTEGER DEFAULT 0)",
            "CREATE TABLE tblpatientcomplaints (id TEXT PRIMARY KEY, complaintname TEXT, description TEXT, remedicode TEXT, isenabled TEXT, isdeleted TEXT, domain TEXT)",
            "CREATE TABLE tblinstructions (id TEXT PRIMARY KEY, instructioncat TEXT, instruction TEXT, isdeleted TEXT, domain TEXT)",
            "CREATE TABLE tbllabcategory (labnameid TEXT PRIMARY KEY, labname TEXT, domain TEXT)",
            "CREATE TABLE tblreferralspecialtylist (id TEXT PRIMARY KEY, speciality TEXT, isdeleted TEXT, domain TEXT)",
            "CREATE TABLE tbllabsubtest (testnameid TEXT PRIMARY KEY, testname TEXT, labnameid TEXT, sampletype TEXT, samplequantity TEXT, testtype TEXT, unit TEXT, testcode TEXT, fee TEXT, isdeleted TEXT, domain TEXT)",
            "CREATE TABLE tblmedicinemaster (id TEXT PRIMARY KEY, medicinename TEXT, drugclassid TEXT, drugformid TEXT, brandid TEXT, potentialadverseeffect TEXT, isdeleted TEXT, domain TEXT)",
            "CREATE TABLE tblmedicationbrand (brandid TEXT PRIMARY KEY, medicationbrand TEXT, isdeleted TEXT, domain TEXT)",
            "CREATE TABLE tbldrug_class (drugclassid TEXT PRIMARY KEY, drugclass TEXT, domain TEXT)",
            "CREATE TABLE tbldrug_form (drugformid TEXT PRIMARY KEY, drugform TEXT, domain TEXT)",
            "CREATE TABLE tblcountry (countryid TEXT PRIMARY KEY, country TEXT, code TEXT, isdeleted TEXT, domain TEXT)",
            "CREATE TABLE tblstate (stateid TEXT PRIMARY KEY, state TEXT, countryid TEXT, code TEXT, isdeleted TEXT, domain TEXT)",
            "CREATE TABLE tbldistrict (districtid TEXT PRIMARY KEY, district TEXT, stateid TEXT, code TEXT, isdeleted TEXT, domain TEXT)",
            "CREATE TABLE tblblock (blockid TEXT PRIMARY KEY, block TEXT, districtid TEXT, code TEXT, isdeleted TEXT, domain TEXT)",
            "CREATE TABLE tblvillage (villageid TEXT PRIMARY KEY, village TEXT, blockid TEXT, isdeleted TEXT, domain TEXT)",
            "CREATE TABLE tbl_image_type (typeid TEXT PRIMARY KEY, imagetype TEXT, description TEXT, isenabled TEXT, domain TEXT)",
            "CREATE TABLE tbldiagnosischapter (id TEXT PRIMARY KEY, chapter TEXT, isdeleted TEXT, domain TEXT)",
            "CREATE TABLE tbldiagnosissubchapter (id TEXT PRIMARY KEY, subchapter TEXT, chapterid TEXT, isdeleted TEXT, domain TEXT)",
            "CREATE TABLE tbldiagnosiscategory (categoryid TEXT PRIMARY KEY, category TEXT, subchapterid TEXT, isdeleted TEXT, domain TEXT)",
            "CREATE TABLE tbldiagnosismaster (diagnosisid TEXT PRIMARY KEY, name TEXT, icdcode TEXT, categoryid TEXT, isdeleted TEXT, domain TEXT)",
            "CREATE TABLE tblspecialinstruction (id TEXT PRIMARY KEY, specialinstruction TEXT, isdeleted TEXT)",
            "CREATE TABLE tblspeciality_list (id TEXT PRIMARY KEY, speciality TEXT)",
            "CREATE TABLE " + TABLE_VERSION + " (domain TEXT PRIMARY KEY, version TEXT)",
            "CREATE TABLE " + TABLE_NOTIFICATION + " (notificationid INTEGER PRIMARY KEY, consultationid INTEGER, status INTEGER)",
            "CREATE TABLE " + TABLE_CURRENCY + " (currencyname TEXT PRIMARY KEY, imagepath TEXT)",
            "CREATE TABLE " + TABLE_NORMAL_RANGE + " (parameter TEXT PRIMARY KEY, normalrange TEXT)",
            // Household survey tables; the column names are the ones NurseScreen's backup restore
            // writes.
            "CREATE TABLE " + TABLE_HH_MASTER + " (id INTEGER PRIMARY KEY AUTOINCREMENT, hh_id TEXT, hh_name TEXT, hh_username TEXT, created_at TEXT, updated_at TEXT, domain_id TEXT, is_enabled INTEGER, is_synced INTEGER, new_hhid TEXT)",
            "CREATE TABLE " + TABLE_HH_MEMBERS + " (hh_id TEXT, patient_id TEXT, is_enable INTEGER, is_synced INTEGER, server_id TEXT, is_head INTEGER, domain TEXT, aadhar_xml_data TEXT, is_manual_entry INTEGER)",
            "CREATE TABLE " + TABLE_HH_SURVEY + " (hh_id TEXT, question_Id INTEGER, answer_Id TEXT, answer_text TEXT, category_id INTEGER, is_synced INTEGER, domain TEXT)",
            "CREATE TABLE " + TABLE_HH_HISTORY + " (id INTEGER PRIMARY KEY AUTOINCREMENT, file_changed TEXT, old_value TEXT, new_value TEXT, updated_at TEXT, comment TEXT, is_synced INTEGER, domain TEXT)",
            "CREATE TABLE " + TABLE_HH_QUESTIONS + " (question_id INTEGER PRIMARY KEY, question TEXT, answer TEXT, type TEXT, category_id INTEGER, domain TEXT)"
    };

    /**
     * Normal ranges shown beside the readings in the consultation report, looked up by these exact
     * names. "Glucose" holds the fasting and the post-meal range and "Hemoglobin" the ranges for
     * men, women and children, separated by commas.
     */
    private static final String[][] NORMAL_RANGES = {
            {"BloodPressure Systolic", "90-120 mmHg"},
            {"BloodPressure Diastolic", "60-80 mmHg"},
            {"Temparature", "97-99 F"},
            {"Spo2 percentage", "95-100 %"},
            {"Glucose", "70-100 mg/dl (fasting),70-140 mg/dl (post meal)"},
            {"Hemoglobin", "Men 13.5-17.5 g/dl,Women 12-15.5 g/dl,Children 11-16 g/dl"},
            {"Lipid - TC", "< 200 mg/dl"},
            {"Lipid - HDL", "> 40 mg/dl"},
            {"Lipid - TG", "< 150 mg/dl"},
            {"Lipid - LDL", "< 100 mg/dl"}
    };

    /**
     * The one helper all instances use. It is replaced only when a different application context
     * arrives, and it is read and written only under the lock on MyDatabase.class.
     */
    private static DatabaseHelper sharedHelper;
    /**
     * The application context sharedHelper was built with, compared by identity to decide whether
     * the helper can be reused.
     */
    private static Context sharedHelperContext;

    /**
     * The caller's own context, kept only to find the external files folders for dumpTable and
     * getPatientImages.
     */
    private final Context context;
    private final DatabaseHelper dbHelper;
    /**
     * Set by open, cleared by close and read only by isOpen; no query method looks at it.
     */
    private boolean open;

    public MyDatabase(Context context) {
        this.context = context;
        // The lock keeps two threads that build the first instances at the same moment from
        // creating two helpers on the same file.
        synchronized (MyDatabase.class) {
            // The helper is built from the application context, which outlives any screen, so
            // holding it in a static field ties no activity to memory.
            Context app = context.getApplicationContext();
            if (sharedHelper == null || sharedHelperContext != app) {
                sharedHelper = new DatabaseHelper(app);
                sharedHelperContext = app;
            }
            this.dbHelper = sharedHelper;
        }
    }

    /**
     * Creates the schema on the first open. The connection it caches is the one db() hands to
     * every method of every instance.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // No cursor factory is passed, so every query returns the platform's default cursor.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            // Services write on their own threads while the screens read, so readers do not wait
            // for a writer.
            setWriteAheadLoggingEnabled(true);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The helper runs onCreate inside its own transaction, so a failing statement leaves
            // no half-built schema. A new database starts with every table and all ten normal
            // ranges.
            for (String sql : CREATE_TABLES) {
                db.execSQL(sql);
            }
            for (String[] range : NORMAL_RANGES) {
                ContentValues values = new ContentValues();
                values.put("parameter", range[0]);
                values.put("normalrange", range[1]);
                db.insert(TABLE_NORMAL_RANGE, null, values);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the only schema so far.
        }
    }

    public void open() {
        // Forces the file to open, running onCreate on the first run, before any query. An error
        // in opening surfaces here instead of inside a later call.
        dbHelper.getWritableDatabase();
        open = true;
    }

    public void close() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    private SQLiteDatabase db() {
        // The helper caches its open connection, so each call returns the same database object
        // rather than opening a new one. Only the very first call creates the file.
        return dbHelper.getWritableDatabase();
    }

    // ------------------------------------------------------------------ query helpers

    private static String now() {
        // A new formatter is made on each call because SimpleDateFormat cannot be shared between
        // threads. The zero-padded, year-first text sorts in time order; lastlogin ordering and
        // the day range of queryconsultationReports rely on that when they compare it as text.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static boolean hasNull(String[] args) {
        // No argument array at all is not a null argument, so queries without parameters run
        // normally.
        if (args == null) {
            return false;
        }
        for (String arg : args) {
            if (arg == null) {
                return true;
            }
        }
        return false;
    }

    /** Runs a select. A null argument can equal nothing, so it gives an empty cursor. */
    private Cursor query(String sql, String... args) {
        // A MatrixCursor with one column and no rows: moveToFirst is false and loops end at once.
        // Mappers that look up columns by name therefore never run against it.
        if (hasNull(args)) {
            return new MatrixCursor(new String[]{"_id"});
        }
        // rawQuery binds every argument as text. SQLite converts it where the column has integer
        // affinity, so local_id = '7' still matches the integer key 7.
        return db().rawQuery(sql, args);
    }

    /** The first column of the first row, or null when there is no row. */
    private String queryString(String sql, String... args) {
        Cursor cursor = query(sql, args);
        try {
            // Only the first row is read. When the key repeats and the SQL sets no order, which
            // row answers is up to SQLite.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The first column of every row, in the order of the query. */
    private ArrayList<String> queryStrings(String sql, String... args) {
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = query(sql, args);
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private boolean exists(String sql, String... args) {
        Cursor cursor = query(sql, args);
        try {
            // True as soon as one row exists; what the select list names does not matter.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private int update(String table, ContentValues values, String where, String... args) {
        // A bound null can never equal a stored value in SQL, so the statement could touch
        // nothing. Returning 0 reports that without running it.
        if (hasNull(args)) {
            return 0;
        }
        return db().update(table, values, where, args);
    }

    private int delete(String table, String where, String... args) {
        // Same rule as update: any null argument deletes nothing and reports 0.
        if (hasNull(args)) {
            return 0;
        }
        return db().delete(table, where, args);
    }

    private long insert(String table, ContentValues values) {
        // Returns the new rowid, which for tables with an INTEGER PRIMARY KEY is that id column.
        // On failure it returns -1; the platform logs the error here instead of throwing.
        return db().insert(table, null, values);
    }

    private long insertOrReplace(String table, ContentValues values) {
        // On a key clash, SQLite deletes the old row and inserts a new one. Columns missing from
        // values therefore end up NULL or at their default, instead of keeping their old content.
        return db().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static String str(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws when the cursor lacks the column, so each mapper needs a
        // query that selects every column it reads. A NULL value comes back as null.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static int integer(Cursor cursor, String column) {
        // A NULL value reads as 0, so a missing flag looks the same as a stored 0.
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    // ------------------------------------------------------------------ login

    /**
     * Records the user as the one logged-in user of this device, replacing any earlier row of
     * that user. The password is kept as given (the screens compare it with the hash they make
     * of the typed password); the user type is "Nurse" or "Doctor".
     */
    public void insertLoginDetail(LoginDetails login) {
        // Clearing the flag on every row first, with no where clause, leaves at most one user
        // logged in, whatever earlier logins left behind.
        ContentValues loggedOut = new ContentValues();
        loggedOut.put("isloggedin", 0);
        db().update(TABLE_LOGIN, loggedOut, null, null);

        ContentValues values = new ContentValues();
        values.put("username", login.getUsername());
        values.put("password", login.getPassword());
        values.put("usertype", login.getUsertype());
        values.put("domainid", login.getDomainId());
        values.put("isloggedin", 1);
        values.put("lastlogin", now());
        // username is the key, so a returning user's row is replaced with isloggedin 1 and a fresh
        // lastlogin; columns not put here are not kept.
        insertOrReplace(TABLE_LOGIN, values);
    }

    /** The name of the logged-in user, or the text "false" when nobody is logged in. */
    public String checkIfsm1_isLoggedin() {
        // If more than one row is flagged, the latest lastlogin wins; the sort works on text that
        // now() writes in time order.
        String username = queryString("SELECT username FROM " + TABLE_LOGIN
                + " WHERE isloggedin = 1 ORDER BY lastlogin DESC LIMIT 1");
        return username == null ? "false" : username;
    }

    /** "Nurse" or "Doctor" as stored at login, or "" for a user with no login row. */
    public String checkusertype(String username) {
        String type = queryString("SELECT usertype FROM " + TABLE_LOGIN + " WHERE username = ?", username);
        return type == null ? "" : type;
    }

    /**
     * null when the user has no login row, when the stored domain id is NULL, or when username is
     * null.
     */
    public String checkDomainId(String username) {
        return queryString("SELECT domainid FROM " + TABLE_LOGIN + " WHERE username = ?", username);
    }

    /** Marks username logged in again, when a saved session is resumed. */
    public void updateLoginDetail(String username) {
        // Here a null name changes nothing, unlike updatelogoutdetail, which treats null as
        // everyone.
        if (username == null) {
            return;
        }
        ContentValues others = new ContentValues();
        others.put("isloggedin", 0);
        // Others are logged out first, so only the resumed user carries the flag. A name with no
        // login row leaves nobody logged in, because the second update then matches no row.
        update(TABLE_LOGIN, others, "username <> ?", username);

        ContentValues values = new ContentValues();
        values.put("isloggedin", 1);
        values.put("lastlogin", now());
        update(TABLE_LOGIN, values, "username = ?", username);
    }

    public void insertLogintimeDetails(String username, String logintime) {
        // Adds one session row. Its logouttime stays NULL until updatelogoutdetail closes it,
        // which is how open sessions are found.
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("logintime", logintime);
        insert(TABLE_LOGIN_TIME, values);
    }

    /**
     * Ends the login of username, so checkIfsm1_isLoggedin answers "false" afterwards. With a null
     * name, whoever is logged in is logged out.
     */
    public void updatelogoutdetail(String username) {
        ContentValues values = new ContentValues();
        values.put("isloggedin", 0);
        ContentValues logout = new ContentValues();
        logout.put("logouttime", now());
        // The null branch calls db() directly because its where clauses have no arguments for the
        // helper to check.
        if (username == null) {
            db().update(TABLE_LOGIN, values, "isloggedin = 1", null);
            // Every session row still open, of any user, gets the same logout time.
            db().update(TABLE_LOGIN_TIME, logout, "logouttime IS NULL", null);
        } else {
            update(TABLE_LOGIN, values, "username = ?", username);
            // All open sessions of this user close together, for example two rows left by logins
            // that never logged out.
            update(TABLE_LOGIN_TIME, logout, "username = ? AND logouttime IS NULL", username);
        }
    }

    /** Stores the new password of username in the login row and in the nurse or doctor profile. */
    public void updatePassword(String username, String password) {
        ContentValues values = new ContentValues();
        values.put("password", password);
        // The same password goes to all three tables. A table with no row for this user matches
        // nothing, so one method serves nurses and doctors alike.
        update(TABLE_LOGIN, values, "username = ?", username);
        update(TABLE_NURSE, values, "username = ?", username);
        update(TABLE_DOCTOR, values, "username = ?", username);
    }

    /** True when password is the stored password of the logged-in user. */
    public boolean searchPassword(String password) {
        // Exact text equality with what insertLoginDetail or updatePassword stored. A null
        // password gives false through the empty cursor, and so does having nobody logged in.
        return exists("SELECT 1 FROM " + TABLE_LOGIN + " WHERE isloggedin = 1 AND password = ?", password);
    }

    // ------------------------------------------------------------------ nurse and doctor profiles

    /** Stores the nurse's profile, replacing an earlier one of the same user name. */
    public void insertNurse(NurseDetails nurse) {
        // Every column is written, so a field left null in nurse clears what an earlier profile
        // held; see insertOrReplace.
        ContentValues values = new ContentValues();
        values.put("username", nurse.getUserName());
        values.put("nurseid", nurse.getNurseId());
        values.put("password", nurse.getPassword());
        values.put("honorific", nurse.getHonorific());
        values.put("name", nurse.getName());
        values.put("gender", nurse.getGender());
        values.put("dob", nurse.getDob());
        values.put("mobile", nurse.getMobile());
        values.put("email", nurse.getEmail());
        values.put("country", nurse.getCountry());
        values.put("state", nurse.getState());
        values.put("district", nurse.getDistrict());
        values.put("block", nurse.getBlock());
        values.put("village", nurse.getVillage());
        values.put("profile", nurse.getProfile());
        values.put("serverprofile", nurse.getServerprofile());
        values.put("dateformat", nurse.getDateformat());
        values.put("phonelength", nurse.getPhonelength());
        values.put("domain", nurse.getDomain());
        values.put("domainid", nurse.getDomainId());
        values.put("logintime", nurse.getLogintime());
        values.put("createdby", nurse.getCreatedBy());
        insertOrReplace(TABLE_NURSE, values);
    }

    /** The stored profile of the nurse username, or null when there is none. */
    public NurseDetails queryNurseDetails(String username) {
        // Each profile column is read by name from the single row. A null username gives null
        // through the empty cursor.
        Cursor cursor = query("SELECT * FROM " + TABLE_NURSE + " WHERE username = ?", username);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            NurseDetails nurse = new NurseDetails();
            nurse.setUserName(str(cursor, "username"));
            nurse.setNurseId(str(cursor, "nurseid"));
            nurse.setPassword(str(cursor, "password"));
            nurse.setHonorific(str(cursor, "honorific"));
            nurse.setName(str(cursor, "name"));
            nurse.setGender(str(cursor, "gender"));
            nurse.setDob(str(cursor, "dob"));
            nurse.setMobile(str(cursor, "mobile"));
            nurse.setEmail(str(cursor, "email"));
            nurse.setCountry(str(cursor, "country"));
            nurse.setState(str(cursor, "state"));
            nurse.setDistrict(str(cursor, "district"));
            nurse.setBlock(str(cursor, "block"));
            nurse.setVillage(str(cursor, "village"));
            nurse.setProfile(str(cursor, "profile"));
            nurse.setServerprofile(str(cursor, "serverprofile"));
            nurse.setDateformat(str(cursor, "dateformat"));
            nurse.setPhonelength(str(cursor, "phonelength"));
            nurse.setDomain(str(cursor, "domain"));
            nurse.setDomainId(str(cursor, "domainid"));
            nurse.setLogintime(str(cursor, "logintime"));
            nurse.setCreatedBy(str(cursor, "createdby"));
            return nurse;
        } finally {
            cursor.close();
        }
    }

    /** Stores the doctor's profile, replacing an earlier one of the same user name. */
    public void insertDoctor(DoctorDetails doctor) {
        // As with insertNurse, the whole row is replaced, so a null signature or fee in doctor
        // clears the stored one.
        ContentValues values = new ContentValues();
        values.put("username", doctor.getUserName());
        values.put("doctorid", doctor.getDoctorId());
        values.put("password", doctor.getPassword());
        values.put("honorific", doctor.getHonorific());
        values.put("name", doctor.getName());
        values.put("gender", doctor.getGender());
        values.put("dob", doctor.getDob());
        values.put("mobile", doctor.getMobile());
        values.put("email", doctor.getEmail());
        values.put("country", doctor.getCountry());
        values.put("state", doctor.getState());
        values.put("district", doctor.getDistrict());
        values.put("block", doctor.getBlock());
        values.put("village", doctor.getVillage());
        values.put("qualification", doctor.getQualification());
        values.put("specialization", doctor.getSpecialization());
        values.put("registrationnumber", doctor.getRegistrationNumber());
        values.put("organization", doctor.getOrganization());
        values.put("designation", doctor.getDesignation());
        values.put("fee", doctor.getFee());
        values.put("sign", doctor.getSign());
        values.put("profile", doctor.getProfile());
        values.put("createdat", doctor.getCreatedAt());
        values.put("dateformat", doctor.getDateformat());
        values.put("phonelength", doctor.getPhonelength());
        values.put("domain", doctor.getDomain());
        values.put("domainid", doctor.getDomainId());
        values.put("logintime", doctor.getLogintime());
        insertOrReplace(TABLE_DOCTOR, values);
    }

    /** The stored profile of the doctor username, or null when there is none. */
    public DoctorDetails queryDoctorDetails(String username) {
        Cursor cursor = query("SELECT * FROM " + TABLE_DOCTOR + " WHERE username = ?", username);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DoctorDetails doctor = new DoctorDetails();
            doctor.setUserName(str(cursor, "username"));
            doctor.setDoctorId(str(cursor, "doctorid"));
            doctor.setPassword(str(cursor, "password"));
            doctor.setHonorific(str(cursor, "honorific"));
            doctor.setName(str(cursor, "name"));
            doctor.setGender(str(cursor, "gender"));
            doctor.setDob(str(cursor, "dob"));
            doctor.setMobile(str(cursor, "mobile"));
            doctor.setEmail(str(cursor, "email"));
            doctor.setCountry(str(cursor, "country"));
            doctor.setState(str(cursor, "state"));
            doctor.setDistrict(str(cursor, "district"));
            doctor.setBlock(str(cursor, "block"));
            doctor.setVillage(str(cursor, "village"));
            doctor.setQualification(str(cursor, "qualification"));
            doctor.setSpecialization(str(cursor, "specialization"));
            doctor.setRegistrationNumber(str(cursor, "registrationnumber"));
            doctor.setOrganization(str(cursor, "organization"));
            doctor.setDesignation(str(cursor, "designation"));
            doctor.setFee(str(cursor, "fee"));
            doctor.setSign(str(cursor, "sign"));
            doctor.setProfile(str(cursor, "profile"));
            doctor.setCreatedAt(str(cursor, "createdat"));
            doctor.setDateformat(str(cursor, "dateformat"));
            doctor.setPhonelength(str(cursor, "phonelength"));
            doctor.setDomain(str(cursor, "domain"));
            doctor.setDomainId(str(cursor, "domainid"));
            doctor.setLogintime(str(cursor, "logintime"));
            return doctor;
        } finally {
            cursor.close();
        }
    }

    /**
     * The signature of the doctor whose stored signature is sign, as the report prints it, or
     * null when no doctor has it.
     */
    public String getDoctorDetails(String sign) {
        // The result is the argument itself whenever some doctor row holds it; the query only
        // confirms that such a signature is stored.
        return queryString("SELECT sign FROM " + TABLE_DOCTOR + " WHERE sign = ?", sign);
    }

    /**
     * The nurse id, the doctor id and the domain id of the logged-in user. A nurse has no doctor
     * id and a doctor no nurse id.
     */
    private String[] loggedInStaffIds() {
        // With nobody logged in, this is the text "false", which matches no profile, so all three
        // ids come back null.
        String username = checkIfsm1_isLoggedin();
        // Both profile tables are searched because the user may be either kind. Callers read the
        // ids by position: 0 nurse, 1 doctor, 2 domain.
        return new String[]{
                queryString("SELECT nurseid FROM " + TABLE_NURSE + " WHERE username = ?", username),
                queryString("SELECT doctorid FROM " + TABLE_DOCTOR + " WHERE username = ?", username),
                checkDomainId(username)};
    }

    // ------------------------------------------------------------------ patients

    private static final String PATIENT_SELECT = "SELECT p.*, (SELECT pic.imagepath FROM " + TABLE_PATIENT_PIC
            + " pic WHERE pic.patientid = p.local_id ORDER BY pic.id DESC LIMIT 1) AS imagepath FROM "
            + TABLE_PATIENT + " p ";

    /** The patient's columns; with skipNulls the fields the caller left unset are not touched. */
    private static ContentValues patientValues(Patient patient, boolean skipNulls) {
        // createdby falls back to the patient's username when no creator is set. patientid,
        // domainwisepid and isUpdated are not in this list; the callers set them.
        ContentValues values = new ContentValues();
        String[][] fields = {
                {"first_name", patient.getFname()},
                {"last_name", patient.getLname()},
                {"date_of_birth", patient.getDob()},
                {"age", patient.getAge()},
                {"gender", patient.getGender()},
                {"maritalstatus", patient.getMarystat()},
                {"height", patient.getHeight()},
                {"weight", patient.getWeight()},
                {"mobile", patient.getMobile()},
                {"email", patient.getEmail()},
                {"country", patient.getCountry()},
                {"state", patient.getState()},
                {"district", patient.getDistrict()},
                {"block", patient.getBlock()},
                {"village", patient.getVillage()},
                {"address", patient.getAddress()},
                {"createdat", patient.getCreatedAt()},
                {"createdby", patient.getCreatedBy() != null ? patient.getCreatedBy() : patient.getUsername()},
                {"domain", patient.getDomain()},
                {"uid", patient.getUid()},
                {"primary_localid", patient.getPrimary_localid()},
                {"primary_nurse", patient.getPrimary_nurse()},
                {"fingerPrintTemplate", patient.getFingerPrintTemplate()}
        };
        for (String[] field : fields) {
            // Without skipNulls, an unset field is written as NULL, which suits a fresh insert.
            // With it, a patient object carrying only a new mobile updates just mobile, plus
            // createdby when a creator or username is set.
            if (!skipNulls || field[1] != null) {
                values.put(field[0], field[1]);
            }
        }
        return values;
    }

    /**
     * Reads the imagepath column that only PATIENT_SELECT adds, so a cursor from a plain SELECT on
     * the patient table would make str throw.
     */
    private static Patient cursorToPatient(Cursor cursor) {
        Patient patient = new Patient();
        patient.setLocalid(str(cursor, "local_id"));
        patient.setPid(str(cursor, "patientid"));
        patient.setDid(str(cursor, "domainwisepid"));
        patient.setFname(str(cursor, "first_name"));
        patient.setLname(str(cursor, "last_name"));
        patient.setDob(str(cursor, "date_of_birth"));
        patient.setAge(str(cursor, "age"));
        patient.setGender(str(cursor, "gender"));
        patient.setMarystat(str(cursor, "maritalstatus"));
        patient.setHeight(str(cursor, "height"));
        patient.setWeight(str(cursor, "weight"));
        patient.setMobile(str(cursor, "mobile"));
        patient.setEmail(str(cursor, "email"));
        patient.setCountry(str(cursor, "country"));
        patient.setState(str(cursor, "state"));
        patient.setDistrict(str(cursor, "district"));
        patient.setBlock(str(cursor, "block"));
        patient.setVillage(str(cursor, "village"));
        patient.setAddress(str(cursor, "address"));
        patient.setCreatedAt(str(cursor, "createdat"));
        patient.setCreatedBy(str(cursor, "createdby"));
        patient.setDomain(str(cursor, "domain"));
        patient.setUid(str(cursor, "uid"));
        patient.setPrimary_localid(str(cursor, "primary_localid"));
        patient.setPrimary_nurse(str(cursor, "primary_nurse"));
        patient.setFingerPrintTemplate(str(cursor, "fingerPrintTemplate"));
        patient.setPimage(str(cursor, "imagepath"));
        return patient;
    }

    /**
     * where is appended to PATIENT_SELECT as it stands, so it must begin with WHERE or ORDER BY.
     */
    private ArrayList<Patient> queryPatients(String where, String... args) {
        ArrayList<Patient> list = new ArrayList<>();
        Cursor cursor = query(PATIENT_SELECT + where, args);
        try {
            while (cursor.moveToNext()) {
                list.add(cursorToPatient(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Stores a new patient and returns its local id. The server ids are not taken from the patient:
     * insert_PatientId_fromServer links them once the server has answered. A patient that names no
     * primary local id gets its own, which the registration sends as local_id. A non-empty pimage
     * becomes the patient's picture.
     */
    public String insertPatient(Patient patient) {
        return insertPatientRow(patient, null, null);
    }

    /** Stores a patient that the server already knows, with its pid and did, and returns its local id. */
    public String insertPatientwithrealid(Patient patient) {
        return insertPatientRow(patient, patient.getPid(), patient.getDid());
    }

    private String insertPatientRow(Patient patient, String realId, String domainWiseId) {
        // Every field is written, NULL included, because this is a fresh row.
        ContentValues values = patientValues(patient, false);
        // insertPatient passes null here. The row then stays in checkRealIdList until
        // insert_PatientId_fromServer fills it.
        values.put("patientid", realId);
        values.put("domainwisepid", domainWiseId);
        // A new row starts as up to date; update_pat and update_patientdetail with false are what
        // put a patient into checkUpdatedList.
        values.put("isUpdated", 1);
        long localId = insert(TABLE_PATIENT, values);
        // -1 means the insert failed, and the caller gets the text "false" instead of an id.
        if (localId == -1) {
            return "false";
        }
        String lid = String.valueOf(localId);
        // The key exists only after the insert, so pointing the row at itself takes a second
        // write. A row stored as local id 12 with no primary local id gets primary_localid "12".
        if (isEmpty(patient.getPrimary_localid())) {
            ContentValues primary = new ContentValues();
            primary.put("primary_localid", lid);
            update(TABLE_PATIENT, primary, "local_id = ?", lid);
        }
        // The picture is filed under the new local id; a null or empty path adds no picture row.
        if (!isEmpty(patient.getPimage())) {
            insertPatientImage(lid, patient.getPimage());
        }
        return lid;
    }

    /**
     * Stores a patient sent by the server sync. A patient already kept under the same server id is
     * updated instead of stored twice. The server's localId becomes the primary local id.
     */
    public void insertPatientLoginSync(Patient patient) {
        // The server id decides between insert and update. A null pid matches nothing here, so
        // such a patient is always stored as a new row.
        String lid = queryString("SELECT local_id FROM " + TABLE_PATIENT + " WHERE patientid = ?", patient.getPid());
        if (lid == null) {
            if (isEmpty(patient.getPrimary_localid())) {
                // This changes the caller's patient object before insertPatientwithrealid writes
                // it. A primary local id the patient already carries is kept.
                patient.setPrimary_localid(patient.getLocalid());
            }
            insertPatientwithrealid(patient);
        } else {
            // skipNulls keeps local values wherever the server sent null. patientid stays, since
            // the row was found by it, and isUpdated is left alone, so unsent local edits stay
            // listed.
            ContentValues values = patientValues(patient, true);
            values.put("domainwisepid", patient.getDid());
            update(TABLE_PATIENT, values, "local_id = ?", lid);
        }
    }

    /**
     * Writes the set fields of patient into the row of patient.getLocalid(). updated false marks
     * the change as not yet sent to the server, so checkUpdatedList lists the patient.
     */
    public void update_patientdetail(Patient patient, boolean updated) {
        // Only the fields set on patient are written. A null local id updates nothing, because
        // update skips null arguments.
        ContentValues values = patientValues(patient, true);
        values.put("isUpdated", updated ? 1 : 0);
        update(TABLE_PATIENT, values, "local_id = ?", patient.getLocalid());
        // A new path replaces the stored picture through insertPatientImage, which also marks it
        // for upload.
        if (!isEmpty(patient.getPimage())) {
            insertPatientImage(patient.getLocalid(), patient.getPimage());
        }
    }

    /** Marks the patient's local data as changed, so it is sent to the server again. */
    public void update_pat(String localId) {
        ContentValues values = new ContentValues();
        // Only the flag changes; the patient shows up in checkUpdatedList once it also has a
        // server id.
        values.put("isUpdated", 0);
        update(TABLE_PATIENT, values, "local_id = ?", localId);
    }

    /** The patient with this local id; "create" gives the patient stored last. */
    public ArrayList<Patient> querypatient(String localId) {
        // The literal "create" is checked before the lookup, so it never reaches the query as a
        // key. The highest local_id is the last row stored, because AUTOINCREMENT never reuses
        // ids.
        if ("create".equals(localId)) {
            return queryPatients("ORDER BY p.local_id DESC LIMIT 1");
        }
        return queryPatients("WHERE p.local_id = ?", localId);
    }

    public ArrayList<Patient> patientDetailsById(String localId) {
        // Same lookup as querypatient, without the "create" case.
        return queryPatients("WHERE p.local_id = ?", localId);
    }

    /**
     * Patients matching an offline search: by "name" (part of the first or last name), "mobile"
     * (part of the number) or "patientid" (the server, domain-wise or local id).
     */
    public ArrayList<Patient> searchPatient(String searchBy, String text) {
        if ("name".equals(searchBy)) {
            // The third pattern matches across the space between the names, so text holding both
            // names with one space between them finds the full name. A % or _ the user types acts
            // as a LIKE wildcard, and LIKE ignores case for ASCII letters.
            return queryPatients("WHERE p.first_name LIKE ? OR p.last_name LIKE ? OR (p.first_name || ' ' || p.last_name) LIKE ? "
                    + "ORDER BY p.first_name", "%" + text + "%", "%" + text + "%", "%" + text + "%");
        }
        if ("mobile".equals(searchBy)) {
            // The number is stored as text, so any part of it matches wherever it falls, for
            // example its last four digits.
            return queryPatients("WHERE p.mobile LIKE ? ORDER BY p.first_name", "%" + text + "%");
        }
        // Any searchBy other than name or mobile lands here. The same text is tried as server id,
        // domain-wise id and local id; it matches the local id only when it is that id's digits,
        // through the column's integer affinity.
        return queryPatients("WHERE p.patientid = ? OR p.domainwisepid = ? OR p.local_id = ?", text, text, text);
    }

    /** The past records of a patient, as queryRecord gives them. */
    public ArrayList<Record> queryPatientRecord(String localId) {
        return queryRecord(localId);
    }

    /** The local id of the patient with this server id, or the text "false" when there is none. */
    public String querypatient_byrealid(String realId) {
        String lid = getLocalId(realId);
        return lid == null ? "false" : lid;
    }

    /** The local id of the patient with this server id, or null. */
    public String getLocalId(String realId) {
        // A server id stored on more than one row yields the oldest local id.
        return queryString("SELECT local_id FROM " + TABLE_PATIENT + " WHERE patientid = ? ORDER BY local_id LIMIT 1", realId);
    }

    /** The server id of a local patient, or null while the patient is not registered. */
    public String checkRealId(String localId) {
        String realId = queryString("SELECT patientid FROM " + TABLE_PATIENT + " WHERE local_id = ?", localId);
        // An empty server id counts as none, the same rule checkRealIdList uses.
        return isEmpty(realId) ? null : realId;
    }

    public String patientId(String localId) {
        return checkRealId(localId);
    }

    /** The domain-wise id of a local patient. */
    public String DomainId(String localId) {
        // null for an unknown patient, or for one whose domain-wise id is not stored.
        return queryString("SELECT domainwisepid FROM " + TABLE_PATIENT + " WHERE local_id = ?", localId);
    }

    /** Local ids of the patients that the server does not know yet. */
    public ArrayList<String> checkRealIdList() {
        // NULL and "" both mean unregistered here, matching checkRealId.
        return queryStrings("SELECT local_id FROM " + TABLE_PATIENT
                + " WHERE patientid IS NULL OR patientid = '' ORDER BY local_id");
    }

    /** Local ids of registered patients whose local changes have not been sent. */
    public ArrayList<String> checkUpdatedList() {
        // Unregistered patients are left out; checkRealIdList lists those.
        return queryStrings("SELECT local_id FROM " + TABLE_PATIENT
                + " WHERE isUpdated = 0 AND patientid IS NOT NULL AND patientid <> '' ORDER BY local_id");
    }

    /** Marks the patient with this server id as up to date on the server. */
    public void insertUpdated(String realId) {
        ContentValues values = new ContentValues();
        values.put("isUpdated", 1);
        // Clears the flag on every row carrying this server id; a null id changes nothing.
        update(TABLE_PATIENT, values, "patientid = ?", realId);
    }

    /** Links a local patient to the server's patient id. */
    public void insert_PatientId_fromServer(String localId, String realId) {
        ContentValues values = new ContentValues();
        values.put("patientid", realId);
        // Only the id is set and isUpdated stays as it was; the row drops out of checkRealIdList
        // from now on.
        update(TABLE_PATIENT, values, "local_id = ?", localId);
    }

    /** Links a local patient to the server's patient id and domain-wise id. */
    public void insert_PatientId_fromServer(String localId, String realId, String domainWiseId) {
        ContentValues values = new ContentValues();
        values.put("patientid", realId);
        values.put("domainwisepid", domainWiseId);
        // Same as the two-argument form, and the domain-wise id also becomes searchable in
        // searchPatient.
        update(TABLE_PATIENT, values, "local_id = ?", localId);
    }

    /** Stores the server's patient id in the household member row of the local patient. */
    public void insert_PatientId_fromServerToMembertable(String realId, String localId) {
        ContentValues values = new ContentValues();
        values.put("server_id", realId);
        // Every member row of this local patient gets the id, in whichever households the patient
        // appears.
        update(TABLE_HH_MEMBERS, values, "patient_id = ?", localId);
    }

    /** "first last" for each local id, in the order of the list. */
    public ArrayList<String> getPatientName(ArrayList<String> localIds) {
        ArrayList<String> names = new ArrayList<>();
        // One query per id. Ids with no row are skipped, so the result can be shorter than the
        // input and its positions no longer line up with localIds.
        for (String localId : localIds) {
            Cursor cursor = query("SELECT first_name, last_name FROM " + TABLE_PATIENT + " WHERE local_id = ?", localId);
            try {
                if (cursor.moveToFirst()) {
                    String first = cursor.getString(0);
                    String last = cursor.getString(1);
                    // An empty or missing last name gives the first name alone, with no trailing
                    // space.
                    names.add(isEmpty(last) ? first : first + " " + last);
                }
            } finally {
                cursor.close();
            }
        }
        return names;
    }

    /** The stored UIDs (aadhaar numbers) of all patients. */
    public ArrayList<String> getUIDList() {
        // NULL and empty UIDs are left out, so the list holds only stored numbers.
        return queryStrings("SELECT uid FROM " + TABLE_PATIENT + " WHERE uid IS NOT NULL AND uid <> ''");
    }

    /** The server ids of all patients on this device. */
    public ArrayList<String> getAllPatient() {
        // Rows without a server id are left out.
        return queryStrings("SELECT patientid FROM " + TABLE_PATIENT + " WHERE patientid IS NOT NULL AND patientid <> ''");
    }

    /** Sets imagePath as the picture of the local patient. */
    public void insertPatientImage(String localId, String imagePath) {
        ContentValues values = new ContentValues();
        values.put("imagepath", imagePath);
        values.put("isUpdated", 0);
        // Updating first keeps one picture row per patient; only a patient with no row yet gets an
        // insert. isUpdated 0 marks the new path as not uploaded.
        if (update(TABLE_PATIENT_PIC, values, "patientid = ?", localId) == 0) {
            values.put("patientid", localId);
            insert(TABLE_PATIENT_PIC, values);
        }
    }

    // ------------------------------------------------------------------ past records

    /** Adds a past record image of a patient with its type, file path and upload status. */
    public void addRecord(String localId, String imageType, String path, String isUpdated) {
        ContentValues values = new ContentValues();
        values.put("patientid", localId);
        values.put("imagetype", imageType);
        values.put("imagepath", path);
        // actualtime is the moment of storing, in now()'s format, not the time the picture was
        // taken.
        values.put("actualtime", now());
        // Stored as text. queryRecordforSend treats only "1" as uploaded, so any other value, null
        // included, keeps the record pending.
        values.put("isUpdated", isUpdated);
        insert(TABLE_PAST_RECORD, values);
    }

    private ArrayList<Record> queryRecords(String where, String... args) {
        ArrayList<Record> list = new ArrayList<>();
        // where is pasted before ORDER BY, so an empty string selects every record. Records come
        // oldest first by id.
        Cursor cursor = query("SELECT * FROM " + TABLE_PAST_RECORD + " " + where + " ORDER BY id", args);
        try {
            while (cursor.moveToNext()) {
                Record record = new Record();
                // pid receives the stored patientid, which is the local id addRecord was given.
                record.setPid(str(cursor, "patientid"));
                record.setType(str(cursor, "imagetype"));
                record.setPath(str(cursor, "imagepath"));
                record.setTimstamp(str(cursor, "actualtime"));
                list.add(record);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public ArrayList<Record> queryRecord(String localId) {
        return queryRecords("WHERE patientid = ?", localId);
    }

    /** Past records not yet uploaded; "1" marks an uploaded record. */
    public ArrayList<Record> queryRecordforSend() {
        // NULL needs its own test, because NULL <> '1' is not true in SQL.
        return queryRecords("WHERE isUpdated IS NULL OR isUpdated <> '1'");
    }

    /** Marks the record of the patient with this file path as uploaded. */
    public void updatePatientPastRecord(String localId, String path) {
        ContentValues values = new ContentValues();
        values.put("isUpdated", "1");
        // Both the patient and the path must match, so the same file stored for two patients is
        // marked for each one separately.
        update(TABLE_PAST_RECORD, values, "patientid = ? AND imagepath = ?", localId, path);
    }

    /** Marks every past record as uploaded. */
    public void updateRecord() {
        ContentValues values = new ContentValues();
        values.put("isUpdated", "1");
        // Covers every patient's records, so it fits only after all pending records were sent;
        // records added later start pending again.
        db().update(TABLE_PAST_RECORD, values, null, null);
    }

    // ------------------------------------------------------------------ consultations

    /**
     * Records a consultation of the local patient and returns its id. With a consultation id from
     * the server (an appointment), that id is used and an existing row is kept as it is. With an
     * empty one a local consultation is created under a new id, to be sent by the sync; "false"
     * means nothing could be stored. The logged-in nurse or doctor is recorded with it, and source
     * names the screen that started it.
     */
    public String insert_consultationdetail(String localPatientId, String source, String consultationId) {
        // null and "" both start a local consultation.
        boolean local = isEmpty(consultationId);
        String cid = consultationId;
        if (local) {
            // The clock in milliseconds gives a numeric id that rises with time. If that id is
            // taken, the loop steps up by one, so a second consultation stored in the same
            // millisecond gets the next number.
            long id = System.currentTimeMillis();
            while (exists("SELECT 1 FROM " + TABLE_CONSULTATION + " WHERE consultationid = ?", String.valueOf(id))) {
                id++;
            }
            cid = String.valueOf(id);
        } else if (exists("SELECT 1 FROM " + TABLE_CONSULTATION + " WHERE consultationid = ?", cid)) {
            return cid;
        }
        // Read at creation, so the consultation keeps the ids of whoever is logged in now; with
        // nobody logged in, all three are null.
        String[] staff = loggedInStaffIds();
        String createdAt = now();
        ContentValues values = new ContentValues();
        values.put("consultationid", cid);
        values.put("patientid", localPatientId);
        values.put("nurseid", staff[0]);
        values.put("doctorid", staff[1]);
        values.put("domain", staff[2]);
        values.put("createdat", createdAt);
        // apptdate gets the same creation time.
        values.put("apptdate", createdAt);
        // Status "1" is active; updateStatus moves it on from there.
        values.put("status", "1");
        // "1" marks a consultation made on this device; getAllConsult leaves it out until the
        // server has given it an id.
        values.put("islocalconsultation", local ? "1" : "0");
        values.put("source", source);
        // Local consultations start unsent so checkConsultationTable lists them; server ones start
        // as sent.
        values.put("issynced", local ? 0 : 1);
        // The id is returned only when the row was actually stored.
        return insert(TABLE_CONSULTATION, values) == -1 ? "false" : cid;
    }

    /** Stores a consultation sent by the server sync, replacing a row with the same id. */
    public void insert_consultationDataSync(ConsultationDetail detail) {
        ContentValues values = new ContentValues();
        values.put("consultationid", detail.getConsulId());
        values.put("patientid", detail.getPatId());
        values.put("nurseid", detail.getNurseId());
        values.put("doctorid", detail.getDoctorId());
        values.put("slotid", detail.getSlotId());
        // apptdate takes the detail's getApptId value.
        values.put("apptdate", detail.getApptId());
        values.put("createdat", detail.getCreatedAt());
        values.put("domain", detail.getDomain());
        values.put("reviewby", detail.getReviewBY());
        values.put("islocalconsultation", "0");
        values.put("issynced", 1);
        // This is a replace, so status, endtime, source and newconsultationid of an existing row
        // drop to NULL. queryDoctorAppointments then shows an empty status for it.
        insertOrReplace(TABLE_CONSULTATION, values);
    }

    /** Sets the status: "1" active, "3" cancelled, "5" completed. */
    public void updateStatus(String consultationId, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Any text is stored; only "1", "3" and "5" get names in queryDoctorAppointments.
        update(TABLE_CONSULTATION, values, "consultationid = ?", consultationId);
    }

    /** Marks a consultation cancelled. */
    public void update_consultationdetail(String consultationId) {
        updateStatus(consultationId, "3");
    }

    /** True when the consultation has an end time. */
    public boolean checkEndTime(String consultationId) {
        String endTime = queryString("SELECT endtime FROM " + TABLE_CONSULTATION + " WHERE consultationid = ?", consultationId);
        // An empty end time counts as none.
        return !isEmpty(endTime);
    }

    public void updateEndTime(String consultationId, String endTime) {
        // The end time is stored as given, in whatever format the caller uses.
        ContentValues values = new ContentValues();
        values.put("endtime", endTime);
        update(TABLE_CONSULTATION, values, "consultationid = ?", consultationId);
    }

    private ArrayList<ConsultationDetail> queryConsultations(String where, String... args) {
        ArrayList<ConsultationDetail> list = new ArrayList<>();
        // where is the condition without the WHERE keyword. Rows come oldest first, by the
        // creation text.
        Cursor cursor = query("SELECT * FROM " + TABLE_CONSULTATION + " WHERE " + where + " ORDER BY createdat", args);
        try {
            while (cursor.moveToNext()) {
                ConsultationDetail detail = new ConsultationDetail();
                detail.setConsulId(str(cursor, "consultationid"));
                detail.setPatId(str(cursor, "patientid"));
                detail.setNurseId(str(cursor, "nurseid"));
                detail.setDoctorId(str(cursor, "doctorid"));
                detail.setSlotId(str(cursor, "slotid"));
                detail.setApptId(str(cursor, "apptdate"));
                detail.setCreatedAt(str(cursor, "createdat"));
                detail.setStatus(str(cursor, "status"));
                detail.setDomain(str(cursor, "domain"));
                detail.setLocalConsul(str(cursor, "islocalconsultation"));
                detail.setReviewBY(str(cursor, "reviewby"));
                list.add(detail);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The local consultations not yet sent to the server. */
    public ArrayList<ConsultationDetail> checkConsultationTable() {
        return queryConsultations("issynced = 0");
    }

    /** The local consultations of this nurse (or doctor, by the doctor's id) not yet sent to the server. */
    public ArrayList<ConsultationDetail> checkConsultationTable(String nurseId) {
        // The one id is tried against both columns, so a doctor's id finds that doctor's
        // consultations the same way.
        return queryConsultations("issynced = 0 AND (nurseid = ? OR doctorid = ?)", nurseId, nurseId);
    }

    /** The unsent consultations among the given ids. */
    public ArrayList<ConsultationDetail> checkConsultationTableWithRealId(ArrayList<String> consultationIds) {
        ArrayList<ConsultationDetail> list = new ArrayList<>();
        // Filtering happens in memory over all unsent consultations. A requested id that is
        // already sent or absent is simply not returned, and the order follows
        // checkConsultationTable, not the list.
        for (ConsultationDetail detail : checkConsultationTable()) {
            if (consultationIds.contains(detail.getConsulId())) {
                list.add(detail);
            }
        }
        return list;
    }

    /** Records the id the server gave a local consultation; the consultation counts as sent. */
    public void setNewConsultationId(String consultationId, String newConsultationId) {
        ContentValues values = new ContentValues();
        values.put("newconsultationid", newConsultationId);
        // Both columns change together, so a consultation that has a server id never stays in the
        // unsent list.
        values.put("issynced", 1);
        update(TABLE_CONSULTATION, values, "consultationid = ?", consultationId);
    }

    /** A consultation finished on this device, remote ones too, is to be sent by the upload. */
    public void setUnsynced(String consultationId) {
        ContentValues values = new ContentValues();
        // This also lists a consultation that came from the server, since checkConsultationTable
        // looks only at issynced.
        values.put("issynced", 0);
        update(TABLE_CONSULTATION, values, "consultationid = ?", consultationId);
    }

    /** The server's id for a local consultation, or null while it is not sent. */
    public String getNewId(String consultationId) {
        // Also null for a consultation that came from the server, whose own id is already the
        // server's.
        return queryString("SELECT newconsultationid FROM " + TABLE_CONSULTATION + " WHERE consultationid = ?", consultationId);
    }

    /** The server ids of the consultations on this device. */
    public ArrayList<String> getAllConsult() {
        // Server consultations give their own id, and local ones count only once sent, giving the
        // server's id through COALESCE. A local one not yet sent has islocalconsultation "1" and
        // no new id, so it is left out.
        return queryStrings("SELECT COALESCE(newconsultationid, consultationid) FROM " + TABLE_CONSULTATION
                + " WHERE islocalconsultation <> '1' OR newconsultationid IS NOT NULL");
    }

    /**
     * The consultations of a local patient created between two days given as MM/dd/yyyy, both days
     * included, oldest first.
     */
    public List<ConsultationDetails> queryconsultationReports(String localPatientId, String from, String to) {
        List<ConsultationDetails> list = new ArrayList<>();
        // An unparsable day becomes a null argument, and query then returns an empty list rather
        // than an error.
        String fromDay = toDay(from);
        String untilDay = toDay(to);
        Cursor cursor = query("SELECT consultationid, createdat FROM " + TABLE_CONSULTATION
                + " WHERE patientid = ? AND createdat >= ? AND createdat <= ? ORDER BY createdat",
                localPatientId, fromDay == null ? null : fromDay + " 00:00:00", untilDay == null ? null : untilDay + " 23:59:59");
        try {
            while (cursor.moveToNext()) {
                ConsultationDetails details = new ConsultationDetails();
                details.setCid(cursor.getString(0));
                // The consultation id fills both cid and key.
                details.setKey(cursor.getString(0));
                details.setCreatedAt(cursor.getString(1));
                list.add(details);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** A day given as MM/dd/yyyy, as yyyy-MM-dd; null when it is not such a day. */
    private static String toDay(String day) {
        if (day == null) {
            return null;
        }
        // Strict parsing rejects day 32 or month 13 instead of rolling them into the next month.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setLenient(false);
        try {
            // Both formatters are created on each call, because SimpleDateFormat cannot be shared
            // between threads.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(format.parse(day));
        } catch (ParseException e) {
            Log.d(TAG, "not an MM/dd/yyyy day: " + day);
            return null;
        }
    }

    /**
     * The consultations of one status for a nurse (userType "nurse") or a doctor, shown in the
     * offline appointment list. The start time holds the full creation time. The doctor's name is
     * "NA" when the consultation has no doctor on this device; the list then shows reviewby.
     */
    public List<Appointment> queryappoint(String status, String userId, String userType) {
        List<Appointment> list = new ArrayList<>();
        // Any userType other than nurse, in any letter case, is matched against the doctor column.
        String staffColumn = "nurse".equalsIgnoreCase(userType) ? "c.nurseid" : "c.doctorid";
        // The LEFT JOIN keeps consultations whose patient is not on this device, with the patient
        // fields NULL. c.* supplies patientid, the local id, and the patient's server id is
        // selected as realid so the two names do not clash.
        Cursor cursor = query("SELECT c.*, p.patientid AS realid, p.domainwisepid, p.first_name, p.last_name, p.gender, "
                + "(SELECT pic.imagepath FROM " + TABLE_PATIENT_PIC + " pic WHERE pic.patientid = p.local_id ORDER BY pic.id DESC LIMIT 1) AS imagepath, "
                + "(SELECT TRIM(COALESCE(d.honorific, '') || ' ' || d.name) FROM " + TABLE_DOCTOR + " d WHERE d.doctorid = c.doctorid LIMIT 1) AS doctorname "
                + "FROM " + TABLE_CONSULTATION + " c LEFT JOIN " + TABLE_PATIENT + " p ON p.local_id = c.patientid "
                + "WHERE c.status = ? AND " + staffColumn + " = ? ORDER BY c.createdat DESC", status, userId);
        try {
            while (cursor.moveToNext()) {
                Appointment appointment = new Appointment();
                String first = str(cursor, "first_name");
                String last = str(cursor, "last_name");
                String createdAt = str(cursor, "createdat");
                appointment.setCid(str(cursor, "consultationid"));
                appointment.setPid(str(cursor, "patientid"));
                appointment.setPdid(str(cursor, "domainwisepid"));
                // Missing name parts become empty strings and trim removes the spare space, so a
                // patient with only a first name shows just that name.
                appointment.setPname(((first == null ? "" : first) + " " + (last == null ? "" : last)).trim());
                appointment.setPgender(str(cursor, "gender"));
                appointment.setPimage(str(cursor, "imagepath"));
                appointment.setDid(str(cursor, "doctorid"));
                // A doctor row with a NULL name makes the whole name expression NULL, so it also
                // shows "NA".
                String doctorName = str(cursor, "doctorname");
                appointment.setDname(doctorName == null ? "NA" : doctorName);
                appointment.setReview(str(cursor, "reviewby"));
                appointment.setStatus(str(cursor, "status"));
                // The part before the first space of the creation text, which is the day in
                // now()'s format.
                appointment.setAppdate(createdAt == null ? null : createdAt.split(" ")[0]);
                appointment.setStarttime(createdAt);
                appointment.setEndtime(str(cursor, "endtime"));
                list.add(appointment);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The consultations of the logged-in doctor for the local appointment list, newest first. The
     * patient id is the local one; an active consultation shows as "Suspended" (it can be resumed
     * or cancelled), "3" as "Cancelled" and "5" as "Completed"; one the server sync stored has no
     * status and shows an empty one.
     */
    public ArrayList<PatientDetail> queryDoctorAppointments() {
        ArrayList<PatientDetail> list = new ArrayList<>();
        // The logged-in doctor's id. When a nurse or nobody is logged in it is null, and the list
        // comes back empty.
        Cursor cursor = query("SELECT c.*, p.domainwisepid, p.first_name, p.last_name, p.gender, "
                + "(SELECT pic.imagepath FROM " + TABLE_PATIENT_PIC + " pic WHERE pic.patientid = p.local_id ORDER BY pic.id DESC LIMIT 1) AS imagepath "
                + "FROM " + TABLE_CONSULTATION + " c LEFT JOIN " + TABLE_PATIENT + " p ON p.local_id = c.patientid "
                + "WHERE c.doctorid = ? ORDER BY c.createdat DESC", loggedInStaffIds()[1]);
        try {
            while (cursor.moveToNext()) {
                String first = str(cursor, "first_name");
                String last = str(cursor, "last_name");
                String gender = str(cursor, "gender");
                String createdAt = str(cursor, "createdat");
                String status = str(cursor, "status");
                // Other stored values, such as a code not listed here, pass through unchanged.
                if (status == null) {
                    status = "";
                } else if ("1".equals(status)) {
                    status = "Suspended";
                } else if ("3".equals(status)) {
                    status = "Cancelled";
                } else if ("5".equals(status)) {
                    status = "Completed";
                }
                // The seventh argument is the time part of createdat, or the whole text when it
                // has no space. The last argument is the logged-in user name, looked up again for
                // each row.
                list.add(new PatientDetail(str(cursor, "consultationid"), str(cursor, "patientid"), str(cursor, "nurseid"),
                        str(cursor, "imagepath"), ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim(), "",
                        createdAt == null || !createdAt.contains(" ") ? createdAt : createdAt.split(" ")[1],
                        str(cursor, "endtime"), createdAt, status, gender == null ? "" : gender,
                        str(cursor, "domainwisepid"), str(cursor, "domain"), checkIfsm1_isLoggedin()));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // ------------------------------------------------------------------ complaints

    /** Stores a complaint; synced is 1 for rows that came from the server, 0 for local ones. */
    public void insertComplaintDetails(ComplaintsDetails detail, int synced) {
        ContentValues values = new ContentValues();
        values.put("patientid", detail.getPatient_id());
        values.put("consultationid", detail.getConsultation_Id());
        values.put("complaint", detail.getComplaint_name());
        values.put("duration", detail.getDuration());
        // spec holds the detail's getTime value.
        values.put("spec", detail.getTime());
        values.put("issynced", synced);
        insert(TABLE_COMPLAINT, values);
    }

    private ArrayList<ComplaintsDetails> queryComplaints(String where, String... args) {
        ArrayList<ComplaintsDetails> list = new ArrayList<>();
        // where lacks the WHERE keyword; rows come back in the order they were stored.
        Cursor cursor = query("SELECT * FROM " + TABLE_COMPLAINT + " WHERE " + where + " ORDER BY id", args);
        try {
            while (cursor.moveToNext()) {
                ComplaintsDetails detail = new ComplaintsDetails(str(cursor, "patientid"), str(cursor, "consultationid"),
                        str(cursor, "complaint"), str(cursor, "duration"), str(cursor, "spec"));
                // The row id is kept as text; updateComplaint and deleteComplaint take it back to
                // address this row.
                detail.setRowID(str(cursor, "id"));
                list.add(detail);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public ArrayList<ComplaintsDetails> getComplaintDetails(String patientId, String consultationId) {
        return queryComplaints("patientid = ? AND consultationid = ?", patientId, consultationId);
    }

    public ArrayList<ComplaintsDetails> getComplaintsConsultation(String patientId, String consultationId) {
        // Same query as getComplaintDetails.
        return queryComplaints("patientid = ? AND consultationid = ?", patientId, consultationId);
    }

    public ArrayList<ComplaintsDetails> checkComplaintsTable(String consultationId) {
        // Every complaint of the consultation, whatever its patient id.
        return queryComplaints("consultationid = ?", consultationId);
    }

    /** True when the complaint is already recorded for the patient in this consultation. */
    public boolean repeatedData(String complaint, String patientId, String consultationId) {
        // Text equality in SQLite is case-sensitive by default, so "Fever" and "fever" count as
        // different complaints.
        return exists("SELECT 1 FROM " + TABLE_COMPLAINT + " WHERE complaint = ? AND patientid = ? AND consultationid = ?",
                complaint, patientId, consultationId);
    }

    public void updateComplaint(String complaint, String duration, String time, String rowId) {
        ContentValues values = new ContentValues();
        values.put("complaint", complaint);
        values.put("duration", duration);
        values.put("spec", time);
        // The sync flag stays as it was; a null row id changes nothing.
        update(TABLE_COMPLAINT, values, "id = ?", rowId);
    }

    public void deleteComplaint(String rowId) {
        delete(TABLE_COMPLAINT, "id = ?", rowId);
    }

    /** The complaint names of the master list, for the suggestions. */
    public ArrayList<String> getComplaints() {
        // Ordered by name but not made distinct, so a name stored under two ids shows twice.
        return queryStrings("SELECT complaintname FROM tblpatientcomplaints WHERE " + NOT_DELETED + " ORDER BY complaintname");
    }

    // ------------------------------------------------------------------ patient history

    /** Saves the history form of a consultation, replacing what was saved for it before. */
    public void insertPatientHistory(String patientId, String consultationId, String historyOfIllness, String personalHistory,
                                     String pastMedicalHistory, String familyHistory, String currentMedications,
                                     String otherAllergies, String medicalAllergies, String additionalNotes) {
        // Deleting first keeps one row per consultation, and it also removes a row the sync
        // stored. Physical_Examination is not a parameter here, so the saved row has it NULL.
        delete(TABLE_HISTORY, "consultationid = ?", consultationId);
        ContentValues values = new ContentValues();
        values.put("patientid", patientId);
        values.put("consultationid", consultationId);
        values.put("History_Of_Present_Illness", historyOfIllness);
        values.put("Personal_History", personalHistory);
        values.put("Past_Medical_Surgical_History", pastMedicalHistory);
        values.put("Family_History", familyHistory);
        values.put("Current_And_Recent_Medications", currentMedications);
        // otherAllergies comes before medicalAllergies in the parameter list; callers must pass
        // them by position in that order.
        values.put("Other_Allergies_Or_Sensitivities", otherAllergies);
        values.put("Medical_Allergies", medicalAllergies);
        values.put("Additional_Notes", additionalNotes);
        // A form saved on the device starts unsent.
        values.put("issynced", 0);
        insert(TABLE_HISTORY, values);
    }

    /** Stores a history row sent by the server sync. */
    public void insertPatientSync(PatientHistoryDetail detail) {
        ContentValues values = new ContentValues();
        values.put("patientid", detail.getPatientId());
        values.put("consultationid", detail.getConsultationId());
        values.put("History_Of_Present_Illness", detail.getHistory_Of_Present_Illness());
        values.put("Personal_History", detail.getPersonal_History());
        values.put("Past_Medical_Surgical_History", detail.getPast_Medical_Surgical_History());
        values.put("Family_History", detail.getFamily_History());
        values.put("Current_And_Recent_Medications", detail.getCurrent_And_Recent_Medications());
        values.put("Medical_Allergies", detail.getMedical_Allergies());
        values.put("Other_Allergies_Or_Sensitivities", detail.getOther_Allergies_Or_Sensitivities());
        values.put("Additional_Notes", detail.getAdditional_Notes());
        values.put("Physical_Examination", detail.getPhysical_Examination());
        values.put("issynced", 1);
        // Adds a row without removing earlier ones, so syncing the same consultation twice leaves
        // several rows, and checkPatienthistoryTable returns them all in id order.
        insert(TABLE_HISTORY, values);
    }

    public ArrayList<PatientHistoryDetail> checkPatienthistoryTable(String consultationId) {
        ArrayList<PatientHistoryDetail> list = new ArrayList<>();
        Cursor cursor = query("SELECT * FROM " + TABLE_HISTORY + " WHERE consultationid = ? ORDER BY id", consultationId);
        try {
            while (cursor.moveToNext()) {
                PatientHistoryDetail detail = new PatientHistoryDetail();
                detail.setPatientId(str(cursor, "patientid"));
                detail.setConsultationId(str(cursor, "consultationid"));
                detail.setHistory_Of_Present_Illness(str(cursor, "History_Of_Present_Illness"));
                detail.setPersonal_History(str(cursor, "Personal_History"));
                detail.setPast_Medical_Surgical_History(str(cursor, "Past_Medical_Surgical_History"));
                detail.setFamily_History(str(cursor, "Family_History"));
                detail.setCurrent_And_Recent_Medications(str(cursor, "Current_And_Recent_Medications"));
                detail.setMedical_Allergies(str(cursor, "Medical_Allergies"));
                detail.setOther_Allergies_Or_Sensitivities(str(cursor, "Other_Allergies_Or_Sensitivities"));
                detail.setAdditional_Notes(str(cursor, "Additional_Notes"));
                detail.setPhysical_Examination(str(cursor, "Physical_Examination"));
                list.add(detail);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // ------------------------------------------------------------------ medication

    /** Stores a prescribed medicine sent by the server sync. */
    public void insert_medication(MedicineDetails medicine) {
        // prms_medication has no sync column, so these rows are never listed for upload.
        ContentValues values = new ContentValues();
        values.put("patientid", medicine.getPid());
        values.put("consultationid", medicine.getCid());
        values.put("medicinename", medicine.getMedicine());
        values.put("dose", medicine.getDose());
        values.put("frequency", medicine.getFrequency());
        values.put("numberofdays", medicine.getDays());
        values.put("specialinstruction", medicine.getInstruction());
        insert(TABLE_MEDICATION, values);
    }

    public List<MedicineDetails> query_prms_medication(String consultationId) {
        List<MedicineDetails> list = new ArrayList<>();
        // Medicines come back in the order they were stored; an unknown or null consultation gives
        // an empty list.
        Cursor cursor = query("SELECT * FROM " + TABLE_MEDICATION + " WHERE consultationid = ? ORDER BY id", consultationId);
        try {
            while (cursor.moveToNext()) {
                MedicineDetails medicine = new MedicineDetails();
                medicine.setPid(str(cursor, "patientid"));
                medicine.setCid(str(cursor, "consultationid"));
                medicine.setMedicine(str(cursor, "medicinename"));
                medicine.setDose(str(cursor, "dose"));
                medicine.setFrequency(str(cursor, "frequency"));
                medicine.setDays(str(cursor, "numberofdays"));
                medicine.setInstruction(str(cursor, "specialinstruction"));
                list.add(medicine);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // ------------------------------------------------------------------ diagnosis

    /**
     * Adds a diagnosis to a consultation. Returns false, storing nothing, when the ICD code is
     * already recorded for the consultation.
     */
    public boolean insert_prms_diagnosis(String consultationId, String patientId, String isProvisional, String icdCode,
                                         String diagnosis, String category) {
        // The ICD code is the duplicate key within one consultation, so the same diagnosis can
        // still appear in another consultation. A null code skips the check, because query returns
        // an empty cursor.
        if (exists("SELECT 1 FROM " + TABLE_DIAGNOSIS + " WHERE consultationid = ? AND icdcode = ?", consultationId, icdCode)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("consultationid", consultationId);
        values.put("patientid", patientId);
        values.put("isprovisional", isProvisional);
        values.put("icdcode", icdCode);
        values.put("diagnosis", diagnosis);
        values.put("diagnosiscategory", category);
        // Also false when the insert itself failed.
        return insert(TABLE_DIAGNOSIS, values) != -1;
    }

    /** Stores a diagnosis sent by the server sync. */
    public void insert_diagnosis(DiagnosisDetails detail) {
        ContentValues values = new ContentValues();
        values.put("patientid", detail.getPid());
        values.put("consultationid", detail.getCid());
        values.put("diagnosis", detail.getDiagnosis());
        values.put("isprovisional", detail.getProvisional());
        values.put("icdcode", detail.getIcdcode());
        // No category is written, so these rows read back with a null parent id in
        // query_prms_diagnosis. No duplicate check is made here either.
        insert(TABLE_DIAGNOSIS, values);
    }

    /**
     * The diagnoses of a consultation. Each Chapter carries the diagnosis as name, its ICD code,
     * its category as parent id and the provisional flag as id.
     */
    public List<Chapter> query_prms_diagnosis(String consultationId) {
        List<Chapter> list = new ArrayList<>();
        Cursor cursor = query("SELECT * FROM " + TABLE_DIAGNOSIS + " WHERE consultationid = ? ORDER BY id", consultationId);
        try {
            while (cursor.moveToNext()) {
                Chapter chapter = new Chapter();
                chapter.setConsulId(str(cursor, "consultationid"));
                chapter.setIcdCode(str(cursor, "icdcode"));
                chapter.setName(str(cursor, "diagnosis"));
                chapter.setParentId(str(cursor, "diagnosiscategory"));
                chapter.setId(str(cursor, "isprovisional"));
                list.add(chapter);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void update_prms_diagnosis(String consultationId, String icdCode, String isProvisional) {
        ContentValues values = new ContentValues();
        values.put("isprovisional", isProvisional);
        // Changes every row of that code in the consultation. insert_prms_diagnosis keeps it to
        // one row, but rows from insert_diagnosis can repeat a code.
        update(TABLE_DIAGNOSIS, values, "consultationid = ? AND icdcode = ?", consultationId, icdCode);
    }

    public void delete_prms_diagnosis(String icdCode, String consultationId) {
        // The ICD code comes first and the consultation second, the reverse of
        // update_prms_diagnosis.
        delete(TABLE_DIAGNOSIS, "icdcode = ? AND consultationid = ?", icdCode, consultationId);
    }

    private List<Chapter> queryChapterList(String sql, String... args) {
        List<Chapter> list = new ArrayList<>();
        Cursor cursor = query(sql, args);
        try {
            while (cursor.moveToNext()) {
                Chapter chapter = new Chapter();
                // sql must select the id first and the name second; any further columns are
                // ignored.
                chapter.setId(cursor.getString(0));
                chapter.setName(cursor.getString(1));
                list.add(chapter);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The ICD chapters, each with its id and name. */
    public List<Chapter> queryChapters() {
        // The cast orders ids as numbers, so "10" follows "9" rather than "1".
        return queryChapterList("SELECT id, chapter FROM tbldiagnosischapter WHERE " + NOT_DELETED + " ORDER BY CAST(id AS INTEGER)");
    }

    public List<Chapter> querySubchapters(String chapterId) {
        return queryChapterList("SELECT id, subchapter FROM tbldiagnosissubchapter WHERE chapterid = ? AND " + NOT_DELETED
                + " ORDER BY CAST(id AS INTEGER)", chapterId);
    }

    public List<Chapter> queryCategory(String subchapterId) {
        return queryChapterList("SELECT categoryid, category FROM tbldiagnosiscategory WHERE subchapterid = ? AND " + NOT_DELETED
                + " ORDER BY CAST(categoryid AS INTEGER)", subchapterId);
    }

    private List<Chapter> queryDiagnosisList(String where, String... args) {
        List<Chapter> list = new ArrayList<>();
        // where comes before the deleted filter, so it must be a complete condition; "1 = 1"
        // stands for no condition at all.
        Cursor cursor = query("SELECT diagnosisid, name, icdcode, categoryid FROM tbldiagnosismaster WHERE " + where + " AND "
                + NOT_DELETED + " ORDER BY name", args);
        try {
            while (cursor.moveToNext()) {
                Chapter chapter = new Chapter();
                chapter.setId(cursor.getString(0));
                chapter.setName(cursor.getString(1));
                chapter.setIcdCode(cursor.getString(2));
                chapter.setParentId(cursor.getString(3));
                list.add(chapter);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The diagnoses of a category, or of every category for "all", with ICD code and category. */
    public List<Chapter> queryDiagnosis(String categoryId) {
        if ("all".equals(categoryId)) {
            return queryDiagnosisList("1 = 1");
        }
        return queryDiagnosisList("categoryid = ?", categoryId);
    }

    public List<Chapter> getDetailFromDiagName(String name) {
        // Exact, case-sensitive name match. A name filed under several categories returns one
        // Chapter per row.
        return queryDiagnosisList("name = ?", name);
    }

    public String getSubChapteridFromCatID(String categoryId) {
        // These four lookups walk the diagnosis tree upward, from category to subchapter and from
        // subchapter to its name or chapter. Rows flagged deleted are still found.
        return queryString("SELECT subchapterid FROM tbldiagnosiscategory WHERE categoryid = ?", categoryId);
    }

    public String getSubChapterNameFromId(String subchapterId) {
        return queryString("SELECT subchapter FROM tbldiagnosissubchapter WHERE id = ?", subchapterId);
    }

    public String getCategoryNameFromId(String categoryId) {
        return queryString("SELECT category FROM tbldiagnosiscategory WHERE categoryid = ?", categoryId);
    }

    public String getChapteridFromSub(String subchapterId) {
        return queryString("SELECT chapterid FROM tbldiagnosissubchapter WHERE id = ?", subchapterId);
    }

    // ------------------------------------------------------------------ investigations

    /** Stores an investigation; synced is 1 for rows that came from the server. */
    public void insertInterVention(DiagnosticIntDetail detail, int synced) {
        ContentValues values = new ContentValues();
        values.put("patientid", detail.getPat_id());
        values.put("consultationid", detail.getConsul_id());
        values.put("labid", detail.getLabId());
        values.put("labname", detail.getLab_name());
        values.put("test", detail.getTest());
        // ismandatory holds the detail's getYesOrno value as text.
        values.put("ismandatory", detail.getYesOrno());
        values.put("issynced", synced);
        insert(TABLE_INVESTIGATION, values);
    }

    private ArrayList<DiagnosticIntDetail> queryInvestigations(String consultationId) {
        ArrayList<DiagnosticIntDetail> list = new ArrayList<>();
        Cursor cursor = query("SELECT * FROM " + TABLE_INVESTIGATION + " WHERE consultationid = ? ORDER BY id", consultationId);
        try {
            while (cursor.moveToNext()) {
                // The constructor takes lab id, lab name, test, mandatory flag, patient id and
                // consultation id, in that order.
                DiagnosticIntDetail detail = new DiagnosticIntDetail(str(cursor, "labid"), str(cursor, "labname"),
                        str(cursor, "test"), str(cursor, "ismandatory"), str(cursor, "patientid"), str(cursor, "consultationid"));
                // Row id as text, for updateIntervention and deleteIntervention.
                detail.setRowId(str(cursor, "id"));
                list.add(detail);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public ArrayList<DiagnosticIntDetail> getIntervention(String consultationId) {
        return queryInvestigations(consultationId);
    }

    public ArrayList<DiagnosticIntDetail> checkInterventionTable(String consultationId) {
        // Same rows as getIntervention.
        return queryInvestigations(consultationId);
    }

    /** True when the test is already recorded for the patient in this consultation. */
    public Boolean searchForTest(String test, String patientId, String consultationId) {
        // Exact test name match, returned as a boxed Boolean.
        return exists("SELECT 1 FROM " + TABLE_INVESTIGATION + " WHERE test = ? AND patientid = ? AND consultationid = ?",
                test, patientId, consultationId);
    }

    public void updateIntervention(String test, String mandatory, String rowId) {
        ContentValues values = new ContentValues();
        values.put("test", test);
        values.put("ismandatory", mandatory);
        // The lab and the sync flag are left as they were.
        update(TABLE_INVESTIGATION, values, "id = ?", rowId);
    }

    public void deleteIntervention(String rowId) {
        delete(TABLE_INVESTIGATION, "id = ?", rowId);
    }

    /** The lab names of the master list. */
    public ArrayList<String> getIntLabDetails() {
        // tbllabcategory has no isdeleted column, so every stored lab is listed.
        return queryStrings("SELECT labname FROM tbllabcategory ORDER BY labname");
    }

    /** The id of the lab with this name. */
    public String getIdBassedName(String labName) {
        // The first matching row when two labs share a name; null for an unknown name.
        return queryString("SELECT labnameid FROM tbllabcategory WHERE labname = ?", labName);
    }

    /** The test names of a lab. */
    public ArrayList<String> getIntTestDetails(String labId) {
        // Tests flagged deleted are left out; the lab id is compared as text.
        return queryStrings("SELECT testname FROM tbllabsubtest WHERE labnameid = ? AND " + NOT_DELETED + " ORDER BY testname", labId);
    }

    public String getLabnameFromlabId(String labId) {
        return queryString("SELECT labname FROM tbllabcategory WHERE labnameid = ?", labId);
    }

    // ------------------------------------------------------------------ instructions (recommendations)

    /** Stores an instruction; synced is 1 for rows that came from the server. */
    public void insertRecommendationDetails(RecommendationDetails detail, int synced) {
        ContentValues values = new ContentValues();
        values.put("patientid", detail.getPatId());
        values.put("consultationid", detail.getConsultId());
        // The category comes from getSpinner and the instruction text from getTextOrSpinner.
        values.put("instructioncategory", detail.getSpinner());
        values.put("instruction", detail.getTextOrSpinner());
        values.put("issynced", synced);
        insert(TABLE_INSTRUCTION, values);
    }

    private ArrayList<RecommendationDetails> queryInstructions(String where, String... args) {
        ArrayList<RecommendationDetails> list = new ArrayList<>();
        Cursor cursor = query("SELECT * FROM " + TABLE_INSTRUCTION + " WHERE " + where + " ORDER BY id", args);
        try {
            while (cursor.moveToNext()) {
                // The row id is the constructor's last argument, for updateRecommendation and
                // deleteRecommendation.
                list.add(new RecommendationDetails(str(cursor, "patientid"), str(cursor, "consultationid"),
                        str(cursor, "instructioncategory"), str(cursor, "instruction"), str(cursor, "id")));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public ArrayList<RecommendationDetails> getRecomDetails(String patientId, String consultationId) {
        return queryInstructions("patientid = ? AND consultationid = ?", patientId, consultationId);
    }

    public ArrayList<RecommendationDetails> getRecommendationConsultation(String consultationId) {
        return queryInstructions("consultationid = ?", consultationId);
    }

    public ArrayList<RecommendationDetails> checkRecomTable(String consultationId) {
        // Same query as getRecommendationConsultation.
        return queryInstructions("consultationid = ?", consultationId);
    }

    /** True when the instruction is already recorded for the patient in this consultation. */
    public boolean repeatedRecomm(String instruction, String patientId, String consultationId) {
        // Only the instruction text is compared, not its category.
        return exists("SELECT 1 FROM " + TABLE_INSTRUCTION + " WHERE instruction = ? AND patientid = ? AND consultationid = ?",
                instruction, patientId, consultationId);
    }

    public void updateRecommendation(String instruction, String rowId) {
        ContentValues values = new ContentValues();
        values.put("instruction", instruction);
        // The category stays, so an edit never moves a row to another category.
        update(TABLE_INSTRUCTION, values, "id = ?", rowId);
    }

    public void deleteRecommendation(String rowId) {
        delete(TABLE_INSTRUCTION, "id = ?", rowId);
    }

    /** The instruction categories of the master list. */
    public ArrayList<String> getRecommendations() {
        // DISTINCT, because each category has many instruction rows.
        return queryStrings("SELECT DISTINCT instructioncat FROM tblinstructions WHERE " + NOT_DELETED + " ORDER BY instructioncat");
    }

    /** The instructions of one category. */
    public ArrayList<String> getRecommendationData(String category) {
        return queryStrings("SELECT instruction FROM tblinstructions WHERE instructioncat = ? AND " + NOT_DELETED
                + " ORDER BY instruction", category);
    }

    // ------------------------------------------------------------------ referrals

    /**
     * Stores a referral; synced is 1 for rows that came from the server. A referral without an id
     * takes the id of its speciality from the master list.
     */
    public void insertReferral(DiagReferralDetail detail, int synced) {
        String referralId = detail.getReferralId();
        if (isEmpty(referralId)) {
            // Looked up by exact speciality name; an unknown name leaves referralid NULL.
            referralId = getReferralSpecialityId(detail.getSpeciality());
        }
        ContentValues values = new ContentValues();
        values.put("patientid", detail.getPatId());
        values.put("consultationid", detail.getConsulId());
        values.put("referralid", referralId);
        values.put("referralname", detail.getSpeciality());
        values.put("issynced", synced);
        insert(TABLE_REFERRAL, values);
    }

    private String getReferralSpecialityId(String speciality) {
        // The first match, rows flagged deleted included.
        return queryString("SELECT id FROM tblreferralspecialtylist WHERE speciality = ?", speciality);
    }

    private ArrayList<DiagReferralDetail> queryReferrals(String consultationId) {
        ArrayList<DiagReferralDetail> list = new ArrayList<>();
        Cursor cursor = query("SELECT * FROM " + TABLE_REFERRAL + " WHERE consultationid = ? ORDER BY id", consultationId);
        try {
            while (cursor.moveToNext()) {
                // The constructor takes the speciality name, patient id and consultation id; row
                // id and referral id are set afterwards.
                DiagReferralDetail detail = new DiagReferralDetail(str(cursor, "referralname"), str(cursor, "patientid"),
                        str(cursor, "consultationid"));
                detail.setId(str(cursor, "id"));
                detail.setReferralId(str(cursor, "referralid"));
                list.add(detail);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public ArrayList<DiagReferralDetail> getReferral(String consultationId) {
        return queryReferrals(consultationId);
    }

    public ArrayList<DiagReferralDetail> CheckReferralTable(String consultationId) {
        // Same rows as getReferral.
        return queryReferrals(consultationId);
    }

    /** True when the speciality is already a referral of the patient in this consultation. */
    public Boolean checkSpeciality(String speciality, String patientId, String consultationId) {
        return exists("SELECT 1 FROM " + TABLE_REFERRAL + " WHERE referralname = ? AND patientid = ? AND consultationid = ?",
                speciality, patientId, consultationId);
    }

    public void updateReferral(String id, String speciality) {
        ContentValues values = new ContentValues();
        values.put("referralname", speciality);
        // The referral id is recomputed from the new name so the two stay in step; an unknown name
        // stores NULL.
        values.put("referralid", getReferralSpecialityId(speciality));
        update(TABLE_REFERRAL, values, "id = ?", id);
    }

    public void deleteReferral(String id) {
        delete(TABLE_REFERRAL, "id = ?", id);
    }

    /** The referral specialities of the master list. */
    public ArrayList<String> getSpecialityDetail() {
        return queryStrings("SELECT speciality FROM tblreferralspecialtylist WHERE " + NOT_DELETED + " ORDER BY speciality");
    }

    /** The name of a doctor speciality by its id. */
    public String getSpecialization(String specialityId) {
        // Reads tblspeciality_list, the doctor specialities, not the referral list.
        return queryString("SELECT speciality FROM tblspeciality_list WHERE id = ?", specialityId);
    }

    // ------------------------------------------------------------------ readings of the devices

    private Cursor readings(String table, String consultationId) {
        // table is pasted into the SQL, and every caller passes one of the table constants.
        // Readings come in storage order, and a null consultation id gives none.
        return query("SELECT * FROM " + table + " WHERE consultationid = ? ORDER BY id", consultationId);
    }

    /** Stores a blood pressure reading; synced is 1 for rows that came from the server. */
    public void insertBpRecord(Bp_parameterDetail detail, int synced) {
        ContentValues values = new ContentValues();
        values.put("consultationid", detail.getConsultationId());
        values.put("reading_number", detail.getReading_number());
        values.put("bp_systolic", detail.getBp_systolic());
        values.put("bp_diastolic", detail.getBp_diastolic());
        values.put("bp_pulse_rate", detail.getBp_pulse_rate());
        values.put("bp_current_pressure", detail.getBp_current_pressure());
        values.put("issynced", synced);
        insert(TABLE_BP, values);
    }

    public ArrayList<Bp_parameterDetail> checkBpTable(String consultationId) {
        ArrayList<Bp_parameterDetail> list = new ArrayList<>();
        Cursor cursor = readings(TABLE_BP, consultationId);
        try {
            while (cursor.moveToNext()) {
                // The constructor takes consultation id, systolic, diastolic, pulse rate and
                // current pressure; the reading number is set separately.
                Bp_parameterDetail detail = new Bp_parameterDetail(str(cursor, "consultationid"), str(cursor, "bp_systolic"),
                        str(cursor, "bp_diastolic"), str(cursor, "bp_pulse_rate"), str(cursor, "bp_current_pressure"));
                detail.setReading_number(str(cursor, "reading_number"));
                list.add(detail);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Stores an SpO2 reading; synced is 1 for rows that came from the server. */
    public void insertSpo2Record(Spo2_parameterDetail detail, int synced) {
        ContentValues values = new ContentValues();
        values.put("consultationid", detail.getConsultationid());
        values.put("reading_number", detail.getReading_Number());
        values.put("spo2_oxygensaturation_percentage", detail.getSpo2_OxygenSaturation_Percentage());
        values.put("spo2_pulserate", detail.getSpo2_PulseRate());
        values.put("spo2_filepath", detail.getSpo2_filepath());
        values.put("issynced", synced);
        insert(TABLE_SPO2, values);
    }

    public ArrayList<Spo2_parameterDetail> checkSpo2Table(String consultationId) {
        ArrayList<Spo2_parameterDetail> list = new ArrayList<>();
        Cursor cursor = readings(TABLE_SPO2, consultationId);
        try {
            while (cursor.moveToNext()) {
                // The constructor takes consultation id, saturation, pulse rate and file path; the
                // reading number is set afterwards.
                Spo2_parameterDetail detail = new Spo2_parameterDetail(str(cursor, "consultationid"),
                        str(cursor, "spo2_oxygensaturation_percentage"), str(cursor, "spo2_pulserate"), str(cursor, "spo2_filepath"));
                detail.setReading_Number(str(cursor, "reading_number"));
                list.add(detail);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Stores a temperature reading; synced is 1 for rows that came from the server. */
    public void insertTemperatureRecord(Temperature_parameterDetail detail, int synced) {
        ContentValues values = new ContentValues();
        values.put("consultationid", detail.getConsultationid());
        values.put("reading_number", detail.getReadingNumber());
        values.put("temperature", detail.getTemperature());
        values.put("issynced", synced);
        insert(TABLE_TEMPERATURE, values);
    }

    public ArrayList<Temperature_parameterDetail> checkTemperatureTable(String consultationId) {
        ArrayList<Temperature_parameterDetail> list = new ArrayList<>();
        Cursor cursor = readings(TABLE_TEMPERATURE, consultationId);
        try {
            while (cursor.moveToNext()) {
                Temperature_parameterDetail detail = new Temperature_parameterDetail(str(cursor, "consultationid"),
                        str(cursor, "temperature"));
                detail.setReadingNumber(str(cursor, "reading_number"));
                list.add(detail);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Stores a glucose reading; synced is 1 for rows that came from the server. */
    public void insertGlucoseRecord(Glucose_parameterDetail detail, int synced) {
        ContentValues values = new ContentValues();
        values.put("consultationid", detail.getConsultationid());
        values.put("reading_number", detail.getReading_number());
        values.put("glucose", detail.getGlucose());
        values.put("issynced", synced);
        insert(TABLE_GLUCOSE, values);
    }

    public ArrayList<Glucose_parameterDetail> checkGlucoseTable(String consultationId) {
        ArrayList<Glucose_parameterDetail> list = new ArrayList<>();
        Cursor cursor = readings(TABLE_GLUCOSE, consultationId);
        try {
            while (cursor.moveToNext()) {
                Glucose_parameterDetail detail = new Glucose_parameterDetail(str(cursor, "consultationid"), str(cursor, "glucose"));
                detail.setReading_number(str(cursor, "reading_number"));
                list.add(detail);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Stores a hemoglobin reading; synced is 1 for rows that came from the server. */
    public void insertHemoglobinRecord(Hemoglobin_parameterDetail detail, int synced) {
        ContentValues values = new ContentValues();
        values.put("consultationid", detail.getConsultationid());
        values.put("reading_number", detail.getReading_number());
        values.put("hemoglobin", detail.getHemoglobin());
        values.put("issynced", synced);
        insert(TABLE_HEMOGLOBIN, values);
    }

    public ArrayList<Hemoglobin_parameterDetail> checkHemoglobinTable(String consultationId) {
        ArrayList<Hemoglobin_parameterDetail> list = new ArrayList<>();
        Cursor cursor = readings(TABLE_HEMOGLOBIN, consultationId);
        try {
            while (cursor.moveToNext()) {
                Hemoglobin_parameterDetail detail = new Hemoglobin_parameterDetail(str(cursor, "consultationid"),
                        str(cursor, "hemoglobin"));
                detail.setReading_number(str(cursor, "reading_number"));
                list.add(detail);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Stores a lipid profile reading; synced is 1 for rows that came from the server. */
    public void insertLipidRecord(Lipid_parameterDetail detail, int synced) {
        ContentValues values = new ContentValues();
        values.put("consultationid", detail.getConsultationId());
        values.put("reading_number", detail.getReading_number());
        values.put("total_cholesterol", detail.getTotal_cholesterol());
        values.put("hdl_cholesterol", detail.getHdl_cholesterol());
        values.put("triglycerides", detail.getTriglycerides());
        values.put("ldl_friedewald", detail.getLdl_friedewald());
        values.put("ldl_iranian", detail.getLdl_iranian());
        values.put("issynced", synced);
        insert(TABLE_LIPID, values);
    }

    public ArrayList<Lipid_parameterDetail> checkLipidTable(String consultationId) {
        ArrayList<Lipid_parameterDetail> list = new ArrayList<>();
        Cursor cursor = readings(TABLE_LIPID, consultationId);
        try {
            while (cursor.moveToNext()) {
                Lipid_parameterDetail detail = new Lipid_parameterDetail(str(cursor, "consultationid"),
                        str(cursor, "total_cholesterol"), str(cursor, "hdl_cholesterol"), str(cursor, "triglycerides"),
                        str(cursor, "ldl_friedewald"), str(cursor, "ldl_iranian"));
                detail.setReading_number(str(cursor, "reading_number"));
                list.add(detail);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public ArrayList<Cholesterol_parameterDetail> checkCholesterolTable(String consultationId) {
        ArrayList<Cholesterol_parameterDetail> list = new ArrayList<>();
        Cursor cursor = readings(TABLE_CHOLESTEROL, consultationId);
        try {
            while (cursor.moveToNext()) {
                Cholesterol_parameterDetail detail = new Cholesterol_parameterDetail(str(cursor, "consultationid"),
                        str(cursor, "cholesterol"));
                detail.setReading_number(str(cursor, "reading_number"));
                list.add(detail);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public ArrayList<Stethoscope_parameterDetail> checkStethoscopeTable(String consultationId) {
        ArrayList<Stethoscope_parameterDetail> list = new ArrayList<>();
        Cursor cursor = readings(TABLE_STETHOSCOPE, consultationId);
        try {
            while (cursor.moveToNext()) {
                // Unlike the other readings, the reading number is a constructor argument here,
                // the second one.
                list.add(new Stethoscope_parameterDetail(str(cursor, "consultationid"), str(cursor, "reading_number"),
                        str(cursor, "stethoscope"), str(cursor, "stetho_filepath")));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public ArrayList<Ecg_parameterDetail> checkEcgTable(String consultationId) {
        ArrayList<Ecg_parameterDetail> list = new ArrayList<>();
        Cursor cursor = readings(TABLE_ECG, consultationId);
        try {
            while (cursor.moveToNext()) {
                Ecg_parameterDetail detail = new Ecg_parameterDetail(str(cursor, "consultationid"), str(cursor, "pulse"),
                        str(cursor, "ecg_filepath"));
                detail.setReading_number(str(cursor, "reading_number"));
                list.add(detail);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public ArrayList<FetalDopper_parameterDetail> checkFetaldopplerTable(String consultationId) {
        ArrayList<FetalDopper_parameterDetail> list = new ArrayList<>();
        Cursor cursor = readings(TABLE_FETALDOPPLER, consultationId);
        try {
            while (cursor.moveToNext()) {
                FetalDopper_parameterDetail detail = new FetalDopper_parameterDetail(str(cursor, "consultationid"),
                        str(cursor, "fetaldopplerpulse"), str(cursor, "fetal_filepath"));
                detail.setReading_number(str(cursor, "reading_number"));
                list.add(detail);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Stores a spirometer reading sent by the server sync. */
    public void insertSpiroSync(SpirometerDetail detail) {
        // The spirometer table has no sync column, so these rows carry no upload state.
        ContentValues values = new ContentValues();
        values.put("consultationid", detail.getConsultationid());
        values.put("reading_number", detail.getReading_number());
        values.put("spiro_filepath", detail.getSpiro_filepath());
        values.put("fvc", detail.getFvc());
        values.put("fev1", detail.getFev1());
        values.put("fev1percent", detail.getFev1percent());
        values.put("fef25", detail.getFef25());
        values.put("fef50", detail.getFef50());
        values.put("fef75", detail.getFef75());
        values.put("pef", detail.getPef());
        values.put("tv", detail.getTv());
        values.put("tlc", detail.getTlc());
        insert(TABLE_SPIRO, values);
    }

    public ArrayList<SpirometerDetail> checkSpiroTable(String consultationId) {
        ArrayList<SpirometerDetail> list = new ArrayList<>();
        Cursor cursor = readings(TABLE_SPIRO, consultationId);
        try {
            while (cursor.moveToNext()) {
                SpirometerDetail detail = new SpirometerDetail();
                detail.setConsultationid(str(cursor, "consultationid"));
                detail.setReading_number(str(cursor, "reading_number"));
                detail.setSpiro_filepath(str(cursor, "spiro_filepath"));
                detail.setFvc(str(cursor, "fvc"));
                detail.setFev1(str(cursor, "fev1"));
                detail.setFev1percent(str(cursor, "fev1percent"));
                detail.setFef25(str(cursor, "fef25"));
                detail.setFef50(str(cursor, "fef50"));
                detail.setFef75(str(cursor, "fef75"));
                detail.setPef(str(cursor, "pef"));
                detail.setTv(str(cursor, "tv"));
                detail.setTlc(str(cursor, "tlc"));
                list.add(detail);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Stores a urine test; synced is 1 for rows that came from the server. */
    public void insertUrineTestRecord(Urine_Test_Detail detail, int synced) {
        ContentValues values = new ContentValues();
        values.put("consultationid", detail.getCid());
        values.put("patientid", detail.getPid());
        values.put("glu", detail.getGLU());
        values.put("bil", detail.getBIL());
        values.put("ket", detail.getKET());
        values.put("sg", detail.getSG());
        values.put("blo", detail.getBLO());
        values.put("ph", detail.getPH());
        values.put("pro", detail.getPRO());
        values.put("uro", detail.getURO());
        values.put("nit", detail.getNIT());
        values.put("leu", detail.getLEU());
        values.put("issynced", synced);
        insert(TABLE_URINE, values);
    }

    public ArrayList<Urine_Test_Detail> checkUrineTable(String consultationId) {
        ArrayList<Urine_Test_Detail> list = new ArrayList<>();
        Cursor cursor = readings(TABLE_URINE, consultationId);
        try {
            while (cursor.moveToNext()) {
                // The constructor takes consultation id, patient id, then the ten strip values in
                // stored order from glu to leu.
                list.add(new Urine_Test_Detail(str(cursor, "consultationid"), str(cursor, "patientid"), str(cursor, "glu"),
                        str(cursor, "bil"), str(cursor, "ket"), str(cursor, "sg"), str(cursor, "blo"), str(cursor, "ph"),
                        str(cursor, "pro"), str(cursor, "uro"), str(cursor, "nit"), str(cursor, "leu")));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Stores a rapid reader result. synced is 1 for rows that came from the server; rows with 0
     * are listed by checkOpticalTable until opticalUpdated.
     */
    public void insertOpticalRecord(Optical_Reader_Detail detail, int synced) {
        ContentValues values = new ContentValues();
        values.put("consultationid", detail.getCid());
        values.put("patientid", detail.getPid());
        values.put("testname", detail.getTestName());
        values.put("testresult", detail.getTestResult());
        values.put("imagename", detail.getImageName());
        values.put("imagepath", detail.getImagePath());
        // The flag goes into the isupdated column, which checkOpticalTable filters on.
        values.put("isupdated", synced);
        insert(TABLE_RAPIDREADER, values);
    }

    /** The rapid reader results of a consultation that are not uploaded yet. */
    public ArrayList<Optical_Reader_Detail> checkOpticalTable(String consultationId) {
        ArrayList<Optical_Reader_Detail> list = new ArrayList<>();
        // Only rows still at 0, unlike the other readings, which return every row of the
        // consultation.
        Cursor cursor = query("SELECT * FROM " + TABLE_RAPIDREADER + " WHERE consultationid = ? AND isupdated = 0 ORDER BY id",
                consultationId);
        try {
            while (cursor.moveToNext()) {
                Optical_Reader_Detail detail = new Optical_Reader_Detail(str(cursor, "imagename"), str(cursor, "testresult"),
                        str(cursor, "testname"), str(cursor, "imagepath"), str(cursor, "consultationid"), str(cursor, "patientid"));
                // The flag is handed over as text.
                detail.setIsUpadted(str(cursor, "isupdated"));
                list.add(detail);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Marks every rapid reader result as uploaded. */
    public void opticalUpdated() {
        ContentValues values = new ContentValues();
        // Covers every consultation, so it belongs after all pending results were uploaded;
        // results stored later start pending again.
        values.put("isupdated", 1);
        db().update(TABLE_RAPIDREADER, values, null, null);
    }

    /** The summary row of every parameter taken in a consultation. */
    public ArrayList<Parameters_parameterDetail> checkParametersTable(String consultationId) {
        ArrayList<Parameters_parameterDetail> list = new ArrayList<>();
        Cursor cursor = readings(TABLE_PARAMETERS, consultationId);
        try {
            while (cursor.moveToNext()) {
                Parameters_parameterDetail detail = new Parameters_parameterDetail();
                detail.setConsultationid(str(cursor, "consultationid"));
                detail.setTemperature(str(cursor, "temperature"));
                detail.setPulse(str(cursor, "pulse"));
                detail.setBpSystolic(str(cursor, "bpsystolic"));
                detail.setBpDiastolic(str(cursor, "bpdiastolic"));
                detail.setSpo2_OxygenSaturation_Percentage(str(cursor, "spo2_oxygensaturation_percentage"));
                detail.setSpo2_PulseRate(str(cursor, "spo2_pulserate"));
                detail.setGlucose(str(cursor, "glucose"));
                detail.setCholesterol(str(cursor, "cholesterol"));
                detail.setHemoglobin(str(cursor, "hemoglobin"));
                detail.setFetaldopplerpulse(str(cursor, "fetaldopplerpulse"));
                detail.setTotal_cholesterol(str(cursor, "total_cholesterol"));
                detail.setHdl_cholesterol(str(cursor, "hdl_cholesterol"));
                detail.setTriglycerides(str(cursor, "triglycerides"));
                detail.setLdl_friedewald(str(cursor, "ldl_friedewald"));
                detail.setLdl_iranian(str(cursor, "ldl_iranian"));
                detail.setGlu(str(cursor, "glu"));
                detail.setBil(str(cursor, "bil"));
                detail.setKet(str(cursor, "ket"));
                detail.setSg(str(cursor, "sg"));
                detail.setBlo(str(cursor, "blo"));
                detail.setPh(str(cursor, "ph"));
                detail.setPro(str(cursor, "pro"));
                detail.setUro(str(cursor, "uro"));
                detail.setNit(str(cursor, "nit"));
                detail.setLeu(str(cursor, "leu"));
                list.add(detail);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The normal range shown for a parameter, by its exact name, or null. */
    public String getNormalRange(String parameter) {
        // parameter must match NORMAL_RANGES exactly, spelling and case included, such as
        // "Temparature".
        return queryString("SELECT normalrange FROM " + TABLE_NORMAL_RANGE + " WHERE parameter = ?", parameter);
    }

    // ------------------------------------------------------------------ master tables (MasterService)

    public void tblpatientcomplaints(String isdeleted, String description, String isenabled, String domain,
                                     String complaintname, String remedicode, String id) {
        // Each master write replaces the row with the same key, so a fresh download updates a row
        // in place and a column the server omits becomes NULL. Parameter order differs from the
        // column order and from method to method, so callers pass values by position.
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("complaintname", complaintname);
        values.put("description", description);
        values.put("remedicode", remedicode);
        values.put("isenabled", isenabled);
        values.put("isdeleted", isdeleted);
        values.put("domain", domain);
        insertOrReplace("tblpatientcomplaints", values);
    }

    public void tblinstructions(String isdeleted, String instructioncat, String instruction, String domain, String id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("instructioncat", instructioncat);
        values.put("instruction", instruction);
        values.put("isdeleted", isdeleted);
        values.put("domain", domain);
        insertOrReplace("tblinstructions", values);
    }

    public void tbllabcategory(String labname, String domain, String labnameid) {
        // No isdeleted column, so a lab can never be hidden as deleted.
        ContentValues values = new ContentValues();
        values.put("labnameid", labnameid);
        values.put("labname", labname);
        values.put("domain", domain);
        insertOrReplace("tbllabcategory", values);
    }

    public void tblreferralspecialtylist(String isdeleted, String speciality, String domain, String id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("speciality", speciality);
        values.put("isdeleted", isdeleted);
        values.put("domain", domain);
        insertOrReplace("tblreferralspecialtylist", values);
    }

    public void tbllabsubtest(String testname, String isdeleted, String sampletype, String fee, String domain, String testnameid,
                              String labnameid, String testtype, String samplequantity, String unit, String testcode) {
        ContentValues values = new ContentValues();
        // testnameid is the key; labnameid ties the test to its lab in tbllabcategory.
        values.put("testnameid", testnameid);
        values.put("testname", testname);
        values.put("labnameid", labnameid);
        values.put("sampletype", sampletype);
        values.put("samplequantity", samplequantity);
        values.put("testtype", testtype);
        values.put("unit", unit);
        values.put("testcode", testcode);
        values.put("fee", fee);
        values.put("isdeleted", isdeleted);
        values.put("domain", domain);
        insertOrReplace("tbllabsubtest", values);
    }

    public void tblmedicinemaster(String drugclassid, String isdeleted, String brandid, String domain,
                                  String potentialadverseeffect, String id, String medicinename, String drugformid) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("medicinename", medicinename);
        values.put("drugclassid", drugclassid);
        values.put("drugformid", drugformid);
        values.put("brandid", brandid);
        values.put("potentialadverseeffect", potentialadverseeffect);
        values.put("isdeleted", isdeleted);
        values.put("domain", domain);
        insertOrReplace("tblmedicinemaster", values);
    }

    public void tblmedicationbrand(String isdeleted, String brandid, String domain, String medicationbrand) {
        ContentValues values = new ContentValues();
        values.put("brandid", brandid);
        values.put("medicationbrand", medicationbrand);
        values.put("isdeleted", isdeleted);
        values.put("domain", domain);
        insertOrReplace("tblmedicationbrand", values);
    }

    public void tbldrug_class(String drugclassid, String domain, String drugclass) {
        ContentValues values = new ContentValues();
        values.put("drugclassid", drugclassid);
        values.put("drugclass", drugclass);
        values.put("domain", domain);
        insertOrReplace("tbldrug_class", values);
    }

    public void tbldrug_form(String domain, String drugform, String drugformid) {
        ContentValues values = new ContentValues();
        values.put("drugformid", drugformid);
        values.put("drugform", drugform);
        values.put("domain", domain);
        insertOrReplace("tbldrug_form", values);
    }

    public void tblcountry(String countryid, String isdeleted, String domain, String country, String code) {
        ContentValues values = new ContentValues();
        values.put("countryid", countryid);
        values.put("country", country);
        values.put("code", code);
        values.put("isdeleted", isdeleted);
        values.put("domain", domain);
        insertOrReplace("tblcountry", values);
    }

    public void tblstate(String countryid, String isdeleted, String state, String domain, String stateid, String code) {
        // The location tables form a chain through countryid, stateid, districtid and blockid, and
        // each level is read by its parent's id.
        ContentValues values = new ContentValues();
        values.put("stateid", stateid);
        values.put("state", state);
        values.put("countryid", countryid);
        values.put("code", code);
        values.put("isdeleted", isdeleted);
        values.put("domain", domain);
        insertOrReplace("tblstate", values);
    }

    public void tbldistrict(String isdeleted, String districtid, String domain, String stateid, String district, String code) {
        ContentValues values = new ContentValues();
        values.put("districtid", districtid);
        values.put("district", district);
        values.put("stateid", stateid);
        values.put("code", code);
        values.put("isdeleted", isdeleted);
        values.put("domain", domain);
        insertOrReplace("tbldistrict", values);
    }

    public void tblblock(String isdeleted, String districtid, String domain, String blockid, String block, String code) {
        ContentValues values = new ContentValues();
        values.put("blockid", blockid);
        values.put("block", block);
        values.put("districtid", districtid);
        values.put("code", code);
        values.put("isdeleted", isdeleted);
        values.put("domain", domain);
        insertOrReplace("tblblock", values);
    }

    public void tblvillage(String isdeleted, String village, String domain, String blockid, String villageid) {
        ContentValues values = new ContentValues();
        values.put("villageid", villageid);
        values.put("village", village);
        values.put("blockid", blockid);
        values.put("isdeleted", isdeleted);
        values.put("domain", domain);
        insertOrReplace("tblvillage", values);
    }

    public void tbl_image_type(String isenabled, String domain, String description, String typeid, String imagetype) {
        ContentValues values = new ContentValues();
        values.put("typeid", typeid);
        values.put("imagetype", imagetype);
        values.put("description", description);
        values.put("isenabled", isenabled);
        values.put("domain", domain);
        insertOrReplace("tbl_image_type", values);
    }

    public void tbldiagnosiscategory(String isdeleted, String category, String subchapterid, String domain, String categoryid) {
        ContentValues values = new ContentValues();
        values.put("categoryid", categoryid);
        values.put("category", category);
        values.put("subchapterid", subchapterid);
        values.put("isdeleted", isdeleted);
        values.put("domain", domain);
        insertOrReplace("tbldiagnosiscategory", values);
    }

    public void tbldiagnosischapter(String chapter, String domain, String id, String isdeleted) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("chapter", chapter);
        values.put("isdeleted", isdeleted);
        values.put("domain", domain);
        insertOrReplace("tbldiagnosischapter", values);
    }

    public void tbldiagnosissubchapter(String chapterid, String domain, String subchapter, String id, String isdeleted) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("subchapter", subchapter);
        values.put("chapterid", chapterid);
        values.put("isdeleted", isdeleted);
        values.put("domain", domain);
        insertOrReplace("tbldiagnosissubchapter", values);
    }

    public void tbldiagnosismaster(String isdeleted, String diagnosisid, String domain, String icdcode, String categoryid, String name) {
        ContentValues values = new ContentValues();
        values.put("diagnosisid", diagnosisid);
        values.put("name", name);
        values.put("icdcode", icdcode);
        values.put("categoryid", categoryid);
        values.put("isdeleted", isdeleted);
        values.put("domain", domain);
        insertOrReplace("tbldiagnosismaster", values);
    }

    public void tblspecialinstruction(String specialinstruction, String isdeleted, String id) {
        // No domain column here, unlike most master tables.
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("specialinstruction", specialinstruction);
        values.put("isdeleted", isdeleted);
        insertOrReplace("tblspecialinstruction", values);
    }

    public void tblspeciality_list(String speciality, String id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("speciality", speciality);
        insertOrReplace("tblspeciality_list", values);
    }

    // ------------------------------------------------------------------ locations and image types

    public List<Country> query_tblcountry() {
        List<Country> list = new ArrayList<>();
        // Deleted countries are left out, and names are sorted as text.
        Cursor cursor = query("SELECT countryid, country FROM tblcountry WHERE " + NOT_DELETED + " ORDER BY country");
        try {
            while (cursor.moveToNext()) {
                Country country = new Country();
                country.setCountryid(cursor.getString(0));
                country.setCountryname(cursor.getString(1));
                list.add(country);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public List<State> query_tblstate(String countryId) {
        List<State> list = new ArrayList<>();
        // A null country id gives an empty list, as it does at every level below.
        Cursor cursor = query("SELECT stateid, state FROM tblstate WHERE countryid = ? AND " + NOT_DELETED + " ORDER BY state", countryId);
        try {
            while (cursor.moveToNext()) {
                State state = new State();
                state.setStateid(cursor.getString(0));
                state.setStatename(cursor.getString(1));
                list.add(state);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public List<District> query_tbldistrict(String stateId) {
        List<District> list = new ArrayList<>();
        Cursor cursor = query("SELECT districtid, district FROM tbldistrict WHERE stateid = ? AND " + NOT_DELETED + " ORDER BY district", stateId);
        try {
            while (cursor.moveToNext()) {
                District district = new District();
                district.setDistrictid(cursor.getString(0));
                district.setDistrictname(cursor.getString(1));
                list.add(district);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public List<Block> query_tblblock(String districtId) {
        List<Block> list = new ArrayList<>();
        Cursor cursor = query("SELECT blockid, block FROM tblblock WHERE districtid = ? AND " + NOT_DELETED + " ORDER BY block", districtId);
        try {
            while (cursor.moveToNext()) {
                Block block = new Block();
                block.setBlockid(cursor.getString(0));
                block.setBlockname(cursor.getString(1));
                list.add(block);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public List<Village> query_tblvillage(String blockId) {
        List<Village> list = new ArrayList<>();
        Cursor cursor = query("SELECT villageid, village FROM tblvillage WHERE blockid = ? AND " + NOT_DELETED + " ORDER BY village", blockId);
        try {
            while (cursor.moveToNext()) {
                Village village = new Village();
                village.setVillageid(cursor.getString(0));
                village.setVillagename(cursor.getString(1));
                list.add(village);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public String getIDCountry(String country) {
        // Lookup by exact name, rows flagged deleted included. A name stored under two parents
        // gives either row's id.
        return queryString("SELECT countryid FROM tblcountry WHERE country = ?", country);
    }

    public String getIDState(String state) {
        // Same rules as getIDCountry.
        return queryString("SELECT stateid FROM tblstate WHERE state = ?", state);
    }

    public String getIDDistrict(String district) {
        return queryString("SELECT districtid FROM tbldistrict WHERE district = ?", district);
    }

    public String getIDlblock(String block) {
        return queryString("SELECT blockid FROM tblblock WHERE block = ?", block);
    }

    public String getIDVillage(String village) {
        return queryString("SELECT villageid FROM tblvillage WHERE village = ?", village);
    }

    /**
     * The location levels the master data holds, for the registration form: index 0 names the
     * whole, then "Country", "State", "District", "Block" and "Village" as deep as the levels have
     * rows. Only the first entry is there when no country is stored.
     */
    public String[] getLocationDetail() {
        String[][] levels = {{"tblcountry", "Country"}, {"tblstate", "State"}, {"tbldistrict", "District"},
                {"tblblock", "Block"}, {"tblvillage", "Village"}};
        List<String> names = new ArrayList<>();
        names.add("Location");
        for (String[] level : levels) {
            // Levels are checked in turn, and the loop stops at the first empty one. With
            // countries and states but no districts, the result is Location, Country, State, even
            // if blocks exist.
            if (!exists("SELECT 1 FROM " + level[0] + " WHERE " + NOT_DELETED + " LIMIT 1")) {
                break;
            }
            names.add(level[1]);
        }
        return names.toArray(new String[0]);
    }

    /** The enabled image types of a domain. */
    public List<ImageTypes> query_tbl_image_type(String domainId) {
        List<ImageTypes> list = new ArrayList<>();
        // A NULL isenabled counts as enabled. The domain must match exactly, and a null id gives
        // an empty list.
        Cursor cursor = query("SELECT typeid, imagetype FROM tbl_image_type WHERE domain = ? "
                + "AND (isenabled IS NULL OR isenabled NOT IN ('0', 'false', 'False')) ORDER BY CAST(typeid AS INTEGER)", domainId);
        try {
            while (cursor.moveToNext()) {
                ImageTypes type = new ImageTypes();
                type.setTypeID(cursor.getString(0));
                type.setImagetype(cursor.getString(1));
                list.add(type);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The id of an image type by its name. */
    public String queryImageId(String imageType) {
        // First match by exact name, disabled types included.
        return queryString("SELECT typeid FROM tbl_image_type WHERE imagetype = ?", imageType);
    }

    // ------------------------------------------------------------------ master data version

    /** Gives the domain a version row, "0" (nothing downloaded), when it has none. */
    public void versionCheck(String domain) {
        // An existing row is left alone, so a stored version is never reset here.
        if (domain == null || exists("SELECT 1 FROM " + TABLE_VERSION + " WHERE domain = ?", domain)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("domain", domain);
        values.put("version", "0");
        insert(TABLE_VERSION, values);
    }

    /** The version of the master data stored for the domain, or null. */
    public String getVersionNo(String domain) {
        return queryString("SELECT version FROM " + TABLE_VERSION + " WHERE domain = ?", domain);
    }

    public void insertVersionToDatabase(String version, String domain) {
        ContentValues values = new ContentValues();
        values.put("domain", domain);
        values.put("version", version);
        // Replaces by domain, and creates the row when versionCheck was never called.
        insertOrReplace(TABLE_VERSION, values);
    }

    // ------------------------------------------------------------------ household survey

    /**
     * Stores a household. isSynced is 1 for households that came from the server and 0 for new
     * ones, which getHHIdListWithoutSynced lists until updateSynceStauts.
     */
    public void insertHouseHoldMasterDetails(String hhId, String name, String username, String createdAt, String updatedAt,
                                             String domainId, int isEnabled, int isSynced, String newHhId) {
        ContentValues values = new ContentValues();
        // hh_id is not unique in the schema, so storing the same household twice gives two rows.
        values.put("hh_id", hhId);
        values.put("hh_name", name);
        values.put("hh_username", username);
        values.put("created_at", createdAt);
        values.put("updated_at", updatedAt);
        values.put("domain_id", domainId);
        values.put("is_enabled", isEnabled);
        values.put("is_synced", isSynced);
        values.put("new_hhid", newHhId);
        insert(TABLE_HH_MASTER, values);
    }

    /**
     * Updates the household known by hhId (its id or its new id): the update time, the enabled
     * flag and the new household id. The household has to be sent again.
     */
    public void updateHouseHoldMasterDetails(String updatedAt, int isEnabled, String hhId, String newHhId) {
        ContentValues values = new ContentValues();
        values.put("updated_at", updatedAt);
        values.put("is_enabled", isEnabled);
        values.put("new_hhid", newHhId);
        values.put("is_synced", 0);
        // Matches by either id. new_hhid is overwritten with whatever is passed, null included.
        update(TABLE_HH_MASTER, values, "hh_id = ? OR new_hhid = ?", hhId, hhId);
    }

    /** Marks the household as not yet sent, after its survey answers were saved offline. */
    public void updateHouseHoldMasterDetailsWithSynced(String hhId) {
        ContentValues values = new ContentValues();
        values.put("is_synced", 0);
        // Unlike updateHouseHoldMasterDetails, this matches hh_id only, not new_hhid.
        update(TABLE_HH_MASTER, values, "hh_id = ?", hhId);
    }

    /** After the server took the household: it, its members, answers and id changes count as sent. */
    public void updateSynceStauts(String hhId) {
        ContentValues values = new ContentValues();
        // One flag value serves all four tables. Each write goes through update, so a null hhId
        // changes nothing.
        values.put("is_synced", 1);
        update(TABLE_HH_MASTER, values, "hh_id = ?", hhId);
        update(TABLE_HH_MEMBERS, values, "hh_id = ?", hhId);
        update(TABLE_HH_SURVEY, values, "hh_id = ?", hhId);
        // History rows hold household ids in old_value and new_value, so a change is matched by
        // either side.
        update(TABLE_HH_HISTORY, values, "old_value = ? OR new_value = ?", hhId, hhId);
    }

    /** Adds a patient (local id localId, server id serverId) to a household. */
    public void insertHHMemberDetails(String hhId, String localId, String serverId, int isEnabled, int isSynced, int isHead,
                                      String domain, String aadharXmlData, int isManualEntry) {
        ContentValues values = new ContentValues();
        values.put("hh_id", hhId);
        values.put("patient_id", localId);
        values.put("server_id", serverId);
        values.put("is_enable", isEnabled);
        values.put("is_synced", isSynced);
        values.put("is_head", isHead);
        values.put("domain", domain);
        values.put("aadhar_xml_data", aadharXmlData);
        values.put("is_manual_entry", isManualEntry);
        // The member table has no key, so adding the same patient twice stores two rows.
        insert(TABLE_HH_MEMBERS, values);
    }

    /**
     * Sets whether the member with this local id heads the household. When the head change gave
     * the household a new id, every member of the household is marked for sending again.
     */
    public void updateHHMemberDetails(String localId, int isHead, String hhId, String newHhId) {
        ContentValues values = new ContentValues();
        values.put("is_head", isHead);
        values.put("is_synced", 0);
        // Every row of this patient changes, in whichever household it sits.
        update(TABLE_HH_MEMBERS, values, "patient_id = ?", localId);
        if (!isEmpty(newHhId)) {
            ContentValues unsynced = new ContentValues();
            unsynced.put("is_synced", 0);
            // The subquery turns a new id into the stored hh_id, so hhId may be either form. With
            // a household stored as A whose new_hhid is B, passing B reaches the members filed
            // under A.
            update(TABLE_HH_MEMBERS, unsynced, "hh_id = ? OR hh_id = (SELECT hh_id FROM " + TABLE_HH_MASTER
                    + " WHERE new_hhid = ? LIMIT 1)", hhId, hhId);
        }
    }

    /** 1 when the local patient heads a household, 0 for another member, -1 for no member. */
    public int checkForHHHead(String localId) {
        Cursor cursor = query("SELECT is_head FROM " + TABLE_HH_MEMBERS + " WHERE patient_id = ?", localId);
        try {
            // Only the first row counts when the patient is a member twice; a NULL is_head reads
            // as 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /** True when the household already has a head. */
    public boolean getHHHeadData(String hhId) {
        return exists("SELECT 1 FROM " + TABLE_HH_MEMBERS + " WHERE hh_id = ? AND is_head = 1", hhId);
    }

    /** The household id for an id typed by the user, which may be the id or the new id; null if unknown. */
    public String getHHId(String hhId) {
        // When the two ids match different rows, the first one found answers.
        return queryString("SELECT hh_id FROM " + TABLE_HH_MASTER + " WHERE hh_id = ? OR new_hhid = ?", hhId, hhId);
    }

    public ArrayList<String> getHHIdList() {
        // Every household, sent or not, oldest first.
        return queryStrings("SELECT hh_id FROM " + TABLE_HH_MASTER + " ORDER BY id");
    }

    public ArrayList<String> getHHIdListWithoutSynced() {
        return queryStrings("SELECT hh_id FROM " + TABLE_HH_MASTER + " WHERE is_synced = 0 ORDER BY id");
    }

    /** The households added by this user. */
    public ArrayList<String> getHHIdListForThisUser(String username) {
        return queryStrings("SELECT hh_id FROM " + TABLE_HH_MASTER + " WHERE hh_username = ? ORDER BY id", username);
    }

    /** The households of this user that the server has. */
    public ArrayList<String> getSyncedHHIdList(String username) {
        return queryStrings("SELECT hh_id FROM " + TABLE_HH_MASTER + " WHERE hh_username = ? AND is_synced = 1 ORDER BY id", username);
    }

    /** The local ids of the members of a household. */
    public ArrayList<String> getPatientIdFromHHMember(String hhId) {
        // rowid gives insertion order, since the table has no id column.
        return queryStrings("SELECT patient_id FROM " + TABLE_HH_MEMBERS + " WHERE hh_id = ? ORDER BY rowid", hhId);
    }

    /** Every household, oldest first. */
    public ArrayList<HouseHoldTable> getHouseHoldMasterData() {
        ArrayList<HouseHoldTable> list = new ArrayList<>();
        Cursor cursor = query("SELECT * FROM " + TABLE_HH_MASTER + " ORDER BY id");
        try {
            while (cursor.moveToNext()) {
                HouseHoldTable table = new HouseHoldTable();
                table.setId(integer(cursor, "id"));
                table.setHhId(str(cursor, "hh_id"));
                table.setRe_name(str(cursor, "hh_name"));
                table.setRe_userName(str(cursor, "hh_username"));
                table.setCreatedDate(str(cursor, "created_at"));
                table.setUpdatedDate(str(cursor, "updated_at"));
                // domain_id is declared TEXT but read with getInt.
                table.setDomainId(integer(cursor, "domain_id"));
                table.setIsEnable(integer(cursor, "is_enabled"));
                table.setNewHHid(str(cursor, "new_hhid"));
                list.add(table);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The members of a household. */
    public ArrayList<HouseHoldTable> getHHMemeberData(String hhId) {
        ArrayList<HouseHoldTable> list = new ArrayList<>();
        // is_synced and domain are not read into the result.
        Cursor cursor = query("SELECT * FROM " + TABLE_HH_MEMBERS + " WHERE hh_id = ? ORDER BY rowid", hhId);
        try {
            while (cursor.moveToNext()) {
                HouseHoldTable table = new HouseHoldTable();
                table.setHhId(str(cursor, "hh_id"));
                table.setPatientId(str(cursor, "patient_id"));
                table.setServerId(str(cursor, "server_id"));
                table.setIsEnable(integer(cursor, "is_enable"));
                table.setIsHead(integer(cursor, "is_head"));
                table.setXmlData(str(cursor, "aadhar_xml_data"));
                table.setManualEntry(integer(cursor, "is_manual_entry"));
                list.add(table);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Records a change of a household field, such as its id. */
    public void insertIntoHistroyTable(String columnChanged, String oldValue, String newValue, String updatedAt, String comment,
                                       int isSynced, String domain) {
        ContentValues values = new ContentValues();
        // The file_changed column holds the name of the changed field.
        values.put("file_changed", columnChanged);
        values.put("old_value", oldValue);
        values.put("new_value", newValue);
        values.put("updated_at", updatedAt);
        values.put("comment", comment);
        values.put("is_synced", isSynced);
        values.put("domain", domain);
        insert(TABLE_HH_HISTORY, values);
    }

    /** The household changes not yet sent. */
    public ArrayList<HistroyTable> getHistroyData() {
        ArrayList<HistroyTable> list = new ArrayList<>();
        // Only rows not yet sent; updated_at, domain and the id are not copied into the result.
        Cursor cursor = query("SELECT * FROM " + TABLE_HH_HISTORY + " WHERE is_synced = 0 ORDER BY id");
        try {
            while (cursor.moveToNext()) {
                HistroyTable history = new HistroyTable();
                history.setColunmChanged(str(cursor, "file_changed"));
                history.setOldValue(str(cursor, "old_value"));
                history.setNewValue(str(cursor, "new_value"));
                history.setComments(str(cursor, "comment"));
                list.add(history);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The survey questions of a domain, in id order. */
    public ArrayList<Question> queryQuestion(String domain) {
        ArrayList<Question> list = new ArrayList<>();
        Cursor cursor = query("SELECT * FROM " + TABLE_HH_QUESTIONS + " WHERE domain = ? ORDER BY question_id", domain);
        try {
            while (cursor.moveToNext()) {
                Question question = new Question();
                question.setQuestion_id(integer(cursor, "question_id"));
                question.setQuestion(str(cursor, "question"));
                question.setAnswer(str(cursor, "answer"));
                question.setType(str(cursor, "type"));
                question.setCategory_id(integer(cursor, "category_id"));
                question.setDomain(str(cursor, "domain"));
                list.add(question);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Stores a survey question of the master data (MasterService, table tblhhquestions). */
    public void insertQuestion(int questionId, String question, String answer, String type, int categoryId, String domain) {
        ContentValues values = new ContentValues();
        values.put("question_id", questionId);
        values.put("question", question);
        values.put("answer", answer);
        values.put("type", type);
        values.put("category_id", categoryId);
        values.put("domain", domain);
        // question_id is the only key, so a question of another domain with the same id replaces
        // the stored one.
        insertOrReplace(TABLE_HH_QUESTIONS, values);
    }

    /** 1 when survey questions are stored, so the survey can be taken; 0 otherwise. */
    public int getIsSurveyEnabled() {
        // Questions of any domain count.
        return exists("SELECT 1 FROM " + TABLE_HH_QUESTIONS + " LIMIT 1") ? 1 : 0;
    }

    /** Stores a survey answer sent by the server. */
    public void insertHHSurveyDetails(String hhId, int questionId, String answerId, String answerText, int categoryId,
                                      int isSynced, String domain) {
        ContentValues values = new ContentValues();
        values.put("hh_id", hhId);
        values.put("question_Id", questionId);
        values.put("answer_Id", answerId);
        values.put("answer_text", answerText);
        values.put("category_id", categoryId);
        values.put("is_synced", isSynced);
        values.put("domain", domain);
        insert(TABLE_HH_SURVEY, values);
    }

    public void insertSurveyResponse(SurveyResponse response) {
        // Answers saved on the device go through insertHHSurveyDetails too, and the response's own
        // flag decides whether they count as sent.
        insertHHSurveyDetails(response.getHH_id(), response.getQuestion_id(), response.getAnswer_id(), response.getAnswer_text(),
                response.getCategory_id(), response.getIs_synced(), response.getDomain());
    }

    /** Deletes the survey answers of a household before they are saved again. */
    public void deletePreviousSurveyresponses(String hhId) {
        // Saving a household's answers as delete followed by insert keeps a single set per
        // household.
        delete(TABLE_HH_SURVEY, "hh_id = ?", hhId);
    }

    /** The survey answers of a household. */
    public ArrayList<SurveyResponse> querySurvey(String hhId) {
        ArrayList<SurveyResponse> list = new ArrayList<>();
        // Sorted by question id; several answers to one question keep no fixed order among
        // themselves.
        Cursor cursor = query("SELECT * FROM " + TABLE_HH_SURVEY + " WHERE hh_id = ? ORDER BY question_Id", hhId);
        try {
            while (cursor.moveToNext()) {
                SurveyResponse response = new SurveyResponse();
                response.setHH_id(str(cursor, "hh_id"));
                response.setQuestion_id(integer(cursor, "question_Id"));
                response.setAnswer_id(str(cursor, "answer_Id"));
                response.setAnswer_text(str(cursor, "answer_text"));
                response.setCategory_id(integer(cursor, "category_id"));
                response.setIs_synced(integer(cursor, "is_synced"));
                response.setDomain(str(cursor, "domain"));
                list.add(response);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public ArrayList<SurveyResponse> querySurveyResponse(String hhId) {
        // Same rows as querySurvey.
        return querySurvey(hhId);
    }

    /** The column names of the household member table. */
    public ArrayList<String> getcolumnInHHTable() {
        // LIMIT 0 returns no rows but still names every column. db() is called directly because
        // there are no arguments to check.
        Cursor cursor = db().rawQuery("SELECT * FROM " + TABLE_HH_MEMBERS + " LIMIT 0", null);
        try {
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } finally {
            cursor.close();
        }
    }

    // ------------------------------------------------------------------ appointment reminders

    public void insertIntoNotificationTable(int notificationId, int consultationId, int status) {
        ContentValues values = new ContentValues();
        // notificationid is the key, so reusing a reminder id replaces its row.
        values.put("notificationid", notificationId);
        values.put("consultationid", consultationId);
        values.put("status", status);
        insertOrReplace(TABLE_NOTIFICATION, values);
    }

    /** The reminder status of a consultation, or -1 when it has no reminder. */
    public int getNotificationStatus(int consultationId) {
        // The int id is bound as text, and the INTEGER column converts it. With two reminders for
        // one consultation, the first row found answers.
        Cursor cursor = query("SELECT status FROM " + TABLE_NOTIFICATION + " WHERE consultationid = ?",
                String.valueOf(consultationId));
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    public void updateNotificationStatus(int status, int notificationId) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // A null-free string argument, so an unknown id simply updates no row.
        update(TABLE_NOTIFICATION, values, "notificationid = ?", String.valueOf(notificationId));
    }

    // ------------------------------------------------------------------ currency symbol

    /** The stored image file of a currency symbol, or null. */
    public String checkCurrencyImage(String currency) {
        return queryString("SELECT imagepath FROM " + TABLE_CURRENCY + " WHERE currencyname = ?", currency);
    }

    public void insertCurrencyImagePath(String currency, String imagePath) {
        ContentValues values = new ContentValues();
        values.put("currencyname", currency);
        values.put("imagepath", imagePath);
        // One row per currency name; a new path replaces the old one.
        insertOrReplace(TABLE_CURRENCY, values);
    }

    // ------------------------------------------------------------------ backup and raw SQL

    /** Deletes every row of the table. */
    public void customdeletetable(String tableName) {
        // tableName is pasted into the SQL. AUTOINCREMENT tables keep counting from their old
        // highest id after this, because DELETE does not reset sqlite_sequence.
        db().execSQL("DELETE FROM " + tableName);
    }

    /** Runs the caller's SQL as it is. */
    public void excecuteCustomeQuery(String sql) {
        // execSQL runs a single statement and throws SQLException when it fails; nothing here
        // catches it.
        db().execSQL(sql);
    }

    /**
     * Writes every row of the table as a JSON array of objects keyed by column name to
     * NovaDbBackup/tableName.txt in the app's external files, where NurseScreen reads it back.
     */
    public void dumpTable(String tableName) {
        JSONArray rows = new JSONArray();
        // Read straight from db(), since a table name cannot be a bound argument.
        Cursor cursor = db().rawQuery("SELECT * FROM " + tableName, null);
        try {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString turns numbers into text, so every value is written as a JSON
                    // string, and a NULL as JSON null.
                    row.put(cursor.getColumnName(i), cursor.isNull(i) ? JSONObject.NULL : cursor.getString(i));
                }
                rows.put(row);
            }
        } catch (JSONException e) {
            // The rows collected before a failure are still written below.
            Log.d(TAG, "dumpTable " + tableName + ": " + e.getMessage());
        } finally {
            cursor.close();
        }
        // null when external storage is not available, and then no file is written.
        File folder = context.getExternalFilesDir(BACKUP_FOLDER);
        if (folder == null) {
            return;
        }
        folder.mkdirs();
        FileWriter writer = null;
        try {
            // An existing file of the same name is overwritten. FileWriter uses the platform's
            // default charset.
            writer = new FileWriter(new File(folder, tableName + ".txt"));
            writer.write(rows.toString());
        } catch (IOException e) {
            Log.d(TAG, "dumpTable " + tableName + ": " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.d(TAG, "dumpTable close: " + e.getMessage());
                }
            }
        }
    }

    /** Copies every patient picture to NovaDbBackup/NovaImagesBackUp in the app's external files. */
    public void getPatientImages() {
        // Pictures go to a folder nested inside the backup folder.
        File folder = context.getExternalFilesDir(BACKUP_FOLDER + File.separator + BACKUP_IMAGES_FOLDER);
        if (folder == null) {
            return;
        }
        folder.mkdirs();
        // Only paths from the picture table are copied; the query itself skips rows with NULL or
        // empty paths.
        for (String path : queryStrings("SELECT imagepath FROM " + TABLE_PATIENT_PIC + " WHERE imagepath IS NOT NULL AND imagepath <> ''")) {
            File source = new File(path);
            // Paths whose file is gone are passed over without a log line.
            if (!source.isFile()) {
                continue;
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(source);
                // The copy keeps only the file name, so two pictures with the same name in
                // different folders end up as one file, the later copy winning.
                out = new FileOutputStream(new File(folder, source.getName()));
                byte[] buffer = new byte[8192];
                int length;
                // read returns -1 at the end of the file, which ends the loop.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } catch (IOException e) {
                // A failed copy is logged, and the loop goes on with the next picture.
                Log.d(TAG, "getPatientImages " + path + ": " + e.getMessage());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    Log.d(TAG, "getPatientImages close: " + e.getMessage());
                }
            }
        }
    }
}
