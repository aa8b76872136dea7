/*
 * Runs a screen for registering people into households: a new family starts from a scanned QR
 * payload or from manual entry, and an existing family, found by its id, can gain or edit members.
 * A scan result arrives in the static adharResult, which onStart passes to processScannedData to
 * fill the form. The register button checks the form against md's id lists and head rules.
 * register then calls setValue and saveInDb, which inserts rows, or updates the selected member
 * when updateTable is set. Picking an existing member also fetches coupon counts that gate the
 * consultation button.
 */
package com.brilarix.remedi_mobile.nurse.Survey;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.firebase.crash.FirebaseCrash;
import com.google.zxing.integration.android.IntentIntegrator;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Patient;
import com.brilarix.remedi_mobile.nurse.common.Utilss;
import com.brilarix.remedi_mobile.nurse.fixAppointment.FileChooser;
import com.brilarix.remedi_mobile.nurse.fixAppointment.MainActivity;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The widgets and form values are per-instance state. The mode flags and ids that later listeners
 * read are static, so they are shared by every instance and keep their values when the fragment
 * view is rebuilt.
 */
public class BasicInfo extends Fragment
{
    /**
     * These four codes are used both as permission request codes and as startActivityForResult
     * codes, so onRequestPermissionsResult and onActivityResult branch on the same values.
     */
    public static final int PERMISSION_CAMERA=1;
    public static final int PERMISSION_STORAGE=2;
    public static final int PERMISSION_CAMERA_DOX=3;
    public static final int PERMISSION_STORAGE_DOX=4;
    Spinner mspinner;
    Button survey_consultation, btn_search;
    /**
     * New entries use etyr, etmonth and etday for age, while an existing member's stored age is
     * shown in the single etage field. The spinner handler switches which set is visible, and the
     * register button picks its path from that visibility.
     */
    EditText etname,etlname,etaddress,etage, etaadhar, etyr,etmonth,etday, et_hhid;
    TextView tv_usedCoupon;
    RadioButton rbNew, rbExist, getRb_editProf_gender, survey_rbmale,survey_rbfemale,survey_rbothers;
    CheckBox mCbHead, mCbCoupons;
    ImageView setImage;
    LinearLayout cameraButton, lin_scanAadhar, lin_registerdetails, lin_coupons;

    RadioGroup rg,survey_rg;
    Bitmap mPatientpic;
    NetworkImageView image;
    ImageLoader imageLoader ;
    Button registerbutton;

    MyDatabase md;
    /**
     * These are the attribute names read from the start tag named by AADHAAR_DATA_TAG. Lookups
     * through getAttrVal also try the lower-case form, so the case of a constant such as
     * AADHAR_STREET matters only for plain getAttributeValue calls.
     */
    public static final String AADHAAR_DATA_TAG="PrintLetterBarcodeData";
    public static final String AADHAR_UID_ATTR="uid";
    public static final String AADHAR_NAME_ATTR="name";
    public static final String AADHAR_GENDER_ATTR="gender";
    public static final String AADHAR_YOB_ATTR="yob";
    public static final String AADHAR_DOB="dob";
    public static final String AADHAR_CO_ATTR="co";
    public static final String AADHAR_house="house";
    public static final String AADHAR_STREET="Street";
    public static final String AADHAR_lm="lm";
    public static final String AADHAR_loc="loc";
    public static final String AADHAR_VTC_ATTR="vtc";
    public static final String AADHAR_PO_ATTR="po";
    public static final String AADHAR_DIST_ATTR="dist";
    public static final String AADHAR_STATE_ATTR="state";
    public static final String AADHAR_PC_ATTR="pc";
    /**
     * Both values are read from one of two shared-preference stores in onCreateView, depending on
     * the "source" intent extra. domainId is written into every patient and household row created
     * here.
     */
    String phonelength, domainId;
    ConnectToServerInBackground connectAndGetResponseInBackground;
    /**
     * pdata is filled by setValue for inserts and pUpdatedata by setUpdateValue for updates. Both
     * objects are reused across registrations, and every call overwrites their fields.
     */
    Patient pdata= new Patient();
    Patient pUpdatedata= new Patient();

    HouseHoldTable hhData = new HouseHoldTable();
    SharedPreference sharedPreference;


    private static  final int MY_CAMERA_REQUEST_CODE = 100;

    /**
     * The month and day text watchers set these flags, and the register button refuses to proceed
     * while either is true. They change only when the field holds parseable text, so clearing a
     * field leaves the flag at its last value.
     */
    boolean etmontherror =false;
    boolean etdayerror =false;


    String name1;

    /**
     * True while a brand-new family is being entered. A tap on "new" or the scan area sets it,
     * "existing" clears it, and saveInDb clears it after inserting the household master row.
     * Because it is static, it also decides the details panel's initial visibility when the view
     * is rebuilt.
     */
    public static boolean newFamily = true;
    /**
     * Set when an existing member is loaded from the spinner. It switches the duplicate checks to
     * allow known ids and makes saveInDb update that member instead of inserting a new one.
     */
    public static boolean updateTable = false;
    /**
     * The internal hhid of the family being worked on. The search button sets it, a new head may
     * replace it, and it is used for member inserts, the coupon request and the shared preference
     * passed to the consultation screen.
     */
    public static String houseHoldIdForQuestion = "";
    String aadharId;
    String url;

    String name, dateOfBirth,dateFormat, yearOfBirth, doorNo, street, area, villageTehsil, postOffice, district, state, postCode,localId;
    String gender;
    /**
     * This holds raw scan text waiting to be processed. onStart parses it once and then empties
     * it, so the same scan is not applied again on a later start.
     */
    public static String adharResult ="";
    /**
     * Set to the JSON text of the scan only when processScannedData falls into its manual-entry
     * branch, and cleared before each new scan. Register treats a non-empty value as the signal to
     * take the household id from etaadhar, and it is also stored with each member row.
     */
    String aadharXmlData = "";
    String username, domainname;
    View rootview;
    String selectedPatientId;
    ArrayList<String> patientIdlist;
    List<String> list;
    /**
     * The hhid for a family being created. It is seeded from the scanned uid, or from etaadhar at
     * register time, and it decides whether the head-of-family rules apply. Rejections and "Add
     * members" reset it to empty.
     */
    public static String newFamilyMemberHHId = "";
    String source;
    AlertDialog ad;
    /**
     * Only processScannedData's fallback branch sets this, and nothing shown resets it. After
     * that, every member insert made by this fragment instance carries the manual flag 1.
     */
    boolean manualEntry =false;
    /**
     * Filled by showDialog when the user confirms a head change with a comment. saveInDb then
     * moves the household and member rows from the old hhid to newHHid and writes a history row
     * holding the comment.
     */
    String newHHid = "";
    String changeHHidComments = "";
    /**
     * Counts returned by requestForUsedCoupons. The consultation button offers a free coupon only
     * when freeCoupon > 0 and a paid one only when paidCoupon > 0. Both start at 0, so the button
     * refuses until a successful response arrives.
     */
    int freeCoupon=0, paidCoupon=0;
    /**
     * The Did of the member chosen in the spinner. A non-empty value is what lets the consultation
     * button continue.
     */
    String domainWiseId = "";

    /**
     * Builds the form, opens md and reads session values, then wires every listener. The listeners
     * share the fields and static flags above, so the order in which the user touches them shapes
     * what register will do.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootview = inflater.inflate(R.layout.activity_basic_info, container, false);
        lin_scanAadhar = (LinearLayout) rootview.findViewById(R.id.lin_scanAadhar);
        lin_registerdetails = (LinearLayout) rootview.findViewById(R.id.lin_registerdetails);

        etname = (EditText) rootview.findViewById(R.id.survey_name);
        etlname = (EditText) rootview.findViewById(R.id.survey_lname);
        etaddress = (EditText) rootview.findViewById(R.id.survey_address);
        rbNew = (RadioButton) rootview.findViewById(R.id.new_patient);
        rbExist = (RadioButton) rootview.findViewById(R.id.exist_patient);
        etage = (EditText) rootview.findViewById(R.id.survey_age);
        etyr = (EditText) rootview.findViewById(R.id.survey_yr);
        etmonth = (EditText) rootview.findViewById(R.id.survey_month);
        etday = (EditText) rootview.findViewById(R.id.survey_days);
        cameraButton = (LinearLayout) rootview.findViewById(R.id.survey_camera);
        setImage = (ImageView) rootview.findViewById(R.id.survey_image);
        image    = (NetworkImageView) rootview.findViewById(R.id.image_set);
        registerbutton = (Button) rootview.findViewById(R.id.survey_register);
        rg=(RadioGroup) rootview.findViewById(R.id.radio_group);
        survey_rg=(RadioGroup) rootview.findViewById(R.id.survey_rg);
        etaadhar = (EditText) rootview.findViewById(R.id.aadhar_num);
        mspinner = (Spinner) rootview.findViewById(R.id.items);
        btn_search = (Button) rootview.findViewById(R.id.btn_search);
        survey_consultation = (Button) rootview.findViewById(R.id.survey_consultation);
        et_hhid = (EditText) rootview.findViewById(R.id.et_hhid);
        survey_rbmale=(RadioButton) rootview.findViewById(R.id.survey_rbmale);
        survey_rbfemale=(RadioButton) rootview.findViewById(R.id.survey_rbfemale);
        survey_rbothers=(RadioButton) rootview.findViewById(R.id.survey_rbothers);
        mCbHead = (CheckBox) rootview.findViewById(R.id.mCbHead);
        mCbCoupons = (CheckBox) rootview.findViewById(R.id.mCbCoupons);
        tv_usedCoupon = (TextView) rootview.findViewById(R.id.tv_usedCoupon);
        lin_coupons = (LinearLayout) rootview.findViewById(R.id.lin_coupons);
        sharedPreference = new SharedPreference(getActivity());
        md=new MyDatabase(getActivity());
        md.open();
        md.getcolumnInHHTable();
        // The "source" extra picks which shared-preference store supplies the session values. Only
        // "doctorscreen" uses MyPrefs, and only the other store supplies the name field.
        source=getActivity().getIntent().getStringExtra("source");

        // The common-operations endpoint is read once here and reused by every coupon request.
        url=Config.getInstance(getActivity()).getProperty("COMMON_OPERATIONS_URL");

        if (source.equalsIgnoreCase("doctorscreen"))
        {
            username = getActivity().getSharedPreferences("MyPrefs",0).getString("userName",null);
            domainname = getActivity().getSharedPreferences("MyPrefs",0).getString("domainName",null);
            dateFormat = getActivity().getSharedPreferences("MyPrefs",0).getString("dateformat",null);
            phonelength = getActivity().getSharedPreferences("MyPrefs",0).getString("phonelength",null);
            domainId = getActivity().getSharedPreferences("MyPrefs",0).getString("domainId",null);
        }
        else
        {
            username = getActivity().getSharedPreferences("userSession",0).getString("userName",null);
            domainname = getActivity().getSharedPreferences("userSession",0).getString("domainname",null);
            dateFormat = getActivity().getSharedPreferences("userSession",0).getString("dateformat",null);
            phonelength = getActivity().getSharedPreferences("userSession",0).getString("phonelength",null);
            domainId = getActivity().getSharedPreferences("userSession",0).getString("domainid",null);
            name = getActivity().getSharedPreferences("userSession",0).getString("name",null);
        }

        // The lookup widgets start hidden and appear only after the "existing" radio button is
        // chosen.
        mspinner.setVisibility(View.GONE);
        btn_search.setVisibility(View.GONE);
        et_hhid.setVisibility(View.GONE);
        list = md.getHHIdList();
        for (int i =0; i< list.size(); i++)
        {
            System.out.println("list of ids "+ list.get(i));
        }
        // The "existing family" option is enabled only when md.getHHIdList returns at least one
        // id, since there would be nothing to search otherwise.
        if(list!=null && list.size()>0)
        {
            rbExist.setEnabled(true);
        }else{

            rbExist.setEnabled(false);
        }

        // The static newFamily flag decides whether the details panel is shown. A rebuilt view
        // therefore keeps the previous mode instead of always starting in new-family mode.
        if(newFamily)
        {
            lin_registerdetails.setVisibility(View.GONE);
        }
        else
        {
            lin_registerdetails.setVisibility(View.VISIBLE);
        }

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId) {
                    case R.id.new_patient:
                        // A real tap on "new" resets the form for a fresh family: it hides the
                        // lookup widgets, clears every field, enables the head box and sets
                        // newFamily true and updateTable false. The details panel stays hidden
                        // until a scan, or the manual fallback in processScannedData, shows it.
                        if (rbNew.isPressed())
                        {
                            mspinner.setVisibility(View.GONE);
                            btn_search.setVisibility(View.GONE);
                            et_hhid.setVisibility(View.GONE);
                            etaadhar.setVisibility(View.GONE);
                            setNull(etname);
                            setNull(etlname);
                            setNull(etyr);
                            setNull(etaddress);
                            setNull(etmonth);
                            setNull(etday);
                            setNull(etaadhar);
                            setNull(et_hhid);
                            survey_rbmale.setEnabled(true);
                            survey_rbfemale.setEnabled(true);
                            survey_rbothers.setEnabled(true);
                            mCbHead.setEnabled(true);
                            survey_rbmale.setChecked(true);
                            survey_rbfemale.setChecked(false);
                            survey_rbothers.setChecked(false);
                            mCbHead.setChecked(false);
                            newFamily =true;
                            updateTable = false;
                            lin_registerdetails.setVisibility(View.GONE);
                            lin_scanAadhar.setVisibility(View.VISIBLE);
                            break;
                        }
                        // checked without a user press: handled like the existing family option
                    case R.id.exist_patient:
                        // Choosing an existing family clears the form and sets newFamily false,
                        // but leaves updateTable as it was. The details panel stays hidden until
                        // the search button finds the typed id.
                        et_hhid.setVisibility(View.VISIBLE);
                        btn_search.setVisibility(View.VISIBLE);
                        setNull(etname);
                        setNull(etlname);
                        setNull(etyr);
                        setNull(etaddress);
                        setNull(etmonth);
                        setNull(etday);
                        setNull(etaadhar);
                        survey_rbmale.setChecked(true);
                        survey_rbfemale.setChecked(false);
                        survey_rbothers.setChecked(false);
                        newFamily =false;
                        lin_registerdetails.setVisibility(View.GONE);
                        lin_scanAadhar.setVisibility(View.GONE);
                        break;

                }
            }
        });

        // Search maps the id typed in et_hhid to the internal hhid through md.getHHId, then lists
        // that family's members in the spinner. An empty field, an unknown id and a family with no
        // members each end with a toast and leave the form unchanged.
        btn_search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InputMethodManager inputManager =
                        (InputMethodManager) getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);

                View view = getActivity().getCurrentFocus();
                if (view != null)
                {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                String domainWisehhid = et_hhid.getText().toString();
                if( domainWisehhid!=null && !domainWisehhid.isEmpty())
                {
                    String hhid = md.getHHId(domainWisehhid);
                    if(hhid!=null && !"".equalsIgnoreCase(hhid))
                    {
                        lin_registerdetails.setVisibility(View.VISIBLE);
                       lin_scanAadhar.setVisibility(View.VISIBLE);
                        // This static is what later inserts, coupon requests and the consultation
                        // screen use as the family id, so it is set as soon as the lookup
                        // succeeds.
                        houseHoldIdForQuestion = hhid;
                        patientIdlist = md.getPatientIdFromHHMember(hhid);
                        System.out.println("patientIdlist "+ patientIdlist);
                        list = md.getPatientName(patientIdlist);
                        System.out.println("list "+ list.size());
                        // Once members are listed, "new" is disabled and the search widgets are
                        // hidden, so the user stays in this family until the screen changes.
                        // Prepending "Add members" shifts every member one place down, so spinner
                        // position p maps to patientIdlist index p-1.
                        if (list != null && list.size()> 0)
                        {
                            rbNew.setEnabled(false);
                            mspinner.setVisibility(View.VISIBLE);
                            btn_search.setVisibility(View.GONE);
                            et_hhid.setVisibility(View.GONE);
                            list.add(0,"Add members");
                            // Creating adapter for spinner
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
                            // Drop down layout style - list view with radio button
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // attaching data adapter to spinner
                            mspinner.setAdapter(dataAdapter);
                        }else{
                            Toast.makeText(getActivity(), "No details for this id", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(getActivity(), "Entered id doest not exist", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "Enter id to search", Toast.LENGTH_SHORT).show();
                }

            }
        });


        // Setting an adapter makes the spinner select position 0, so this runs once with "Add
        // members" straight after each search. Any exception inside is caught and printed, leaving
        // the form half filled.
        mspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                try {
                    String selectedItem = parent.getItemAtPosition(position).toString();
                    InputMethodManager inputManager =
                            (InputMethodManager) getActivity().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);

                    View view2 = getActivity().getCurrentFocus();
                    if (view2 != null) {
                        inputManager.hideSoftInputFromWindow(view2.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    System.out.println("selectedItem " + selectedItem);
                    // "Add members" prepares a blank entry for a new member of the found family.
                    // newFamilyMemberHHId is emptied so the register button skips the head checks.
                    // updateTable is cleared so saveInDb inserts rather than updates, and the head
                    // box is unchecked and disabled, so the new member is stored as a non-head.
                    if (selectedItem.equalsIgnoreCase("Add members")) {
                        etname.setEnabled(true);
                        etlname.setEnabled(true);
                        etyr.setEnabled(true);
                        etaddress.setEnabled(true);
                        etmonth.setEnabled(true);
                        etday.setEnabled(true);
                        survey_rbmale.setEnabled(true);
                        survey_rbfemale.setEnabled(true);
                        survey_rbothers.setEnabled(true);
                        newFamilyMemberHHId = "";
                        updateTable = false;
                        setNull(etname);
                        setNull(etlname);
                        setNull(etyr);
                        setNull(etaddress);
                        setNull(etmonth);
                        setNull(etday);
                        setNull(etaadhar);
                        etaadhar.setVisibility(View.GONE);
                        survey_rbmale.setChecked(true);
                        survey_rbfemale.setChecked(false);
                        survey_rbothers.setChecked(false);
                        mCbHead.setChecked(false);
                        mCbHead.setEnabled(false);
                        survey_consultation.setVisibility(View.GONE);
                        lin_coupons.setVisibility(View.GONE);
                        etage.setVisibility(View.GONE);
                        etmonth.setVisibility(View.VISIBLE);
                        etyr.setVisibility(View.VISIBLE);
                        etday.setVisibility(View.VISIBLE);
                        image.setVisibility(View.GONE);
                    }
                    else {
                        // Coupon counts are fetched only when online. Offline, the consultation
                        // button and coupon panel keep their previous visibility and the counts
                        // keep their last values.
                        if (Utilss.isNetworkConnected(getActivity()))
                        {
                            requestForUsedCoupons(houseHoldIdForQuestion);
                        }
                        int indexFromAutoTextView = list.indexOf(selectedItem);
                        // For example, position 2 in the spinner is the second member, which is
                        // patientIdlist.get(1). indexFromAutoTextView is only logged.
                        selectedPatientId = patientIdlist.get(position - 1);
                        System.out.println("selectedPatientId " + selectedPatientId + " " + position + " " + indexFromAutoTextView);
                        // md.checkForHHHead decides the head box. For -1 the box is left
                        // untouched. For 0 the box is enabled and unchecked, and a head-change
                        // listener is attached. For 1 the box is checked and locked.
                        int isHead = md.checkForHHHead(selectedPatientId);
                        List<Patient> show_detail = md.patientDetailsById(selectedPatientId);
                        Log.d("name&aad", "" + show_detail.size());
                        if (show_detail.size() > 0) {
                            System.out.println("name " + show_detail.get(0).getDid() + " " + show_detail.get(0).getLocalid() + " " + indexFromAutoTextView);
                            etname.setText(show_detail.get(0).getFname());
                            domainWiseId = show_detail.get(0).getDid();
                            String lName = show_detail.get(0).getLname();
                            // A stored literal "null" is shown as empty text. A real null leaves
                            // whatever text the field already had, which may belong to the
                            // previously selected member.
                            if (lName != null) {
                                if (!lName.equals("null")) {
                                    etlname.setText(lName);
                                } else {
                                    etlname.setText("");
                                }
                            }
                            String address = show_detail.get(0).getAddress();
                            if (address != null) {
                                if (!address.equals("null")) {
                                    etaddress.setText(address);
                                } else {
                                    etaddress.setText("");
                                }
                            }
                            if (isHead != -1) {
                                if (isHead == 0) {
                                    mCbHead.setChecked(false);
                                    mCbHead.setEnabled(true);
                                    System.out.println("isheadtrueoutside " + isHead);
                                    if (isHead == 0) {
                                        // This listener stays attached after the selection
                                        // changes. It acts only while the box is enabled and being
                                        // checked. Making a non-head the head requires a
                                        // 12-character id in etaadhar and goes through the showid
                                        // confirmation. A shorter id unchecks the box again with a
                                        // toast.
                                        mCbHead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                if (mCbHead.isEnabled()) {
                                                    if (isChecked) {
                                                        if (etaadhar.getText().toString().trim().length() == 12) {
                                                            System.out.println("isheadtrue " + isHead + " " + mCbHead.isEnabled());
                                                            showid(true);
                                                        }else{
                                                            Toast.makeText(getActivity(), "Enter aadhar number", Toast.LENGTH_SHORT).show();
                                                            mCbHead.setChecked(false);
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                                else if (isHead == 1) {
                                    System.out.println("isheadtrue");
                                    mCbHead.setEnabled(false);
                                    mCbHead.setChecked(true);
                                }
                            }

                            // An existing member's age is a single stored string, such as the "5
                            // Years , 0 Months and 3 Days" form written by setValue. It is
                            // therefore shown in etage, and the year, month and day fields are
                            // hidden.
                            String mage =  "";
                            mage = show_detail.get(0).getAge();
                            etage.setVisibility(View.VISIBLE);
                            etmonth.setVisibility(View.GONE);
                            etyr.setVisibility(View.GONE);
                            etday.setVisibility(View.GONE);
                            if (mage != null && !mage.isEmpty()) {
                                etage.setText(""+mage);
                            } else {
                                etage.setText("");
                            }
                            gender = show_detail.get(0).getGender();
                            System.out.println("resultgender " + gender);
                            // Stored gender is matched against the radio texts "Male", "Female"
                            // and "Other", the same labels that setValue saves. Any other value
                            // leaves the current selection.
                            if (gender != null && gender.equalsIgnoreCase("Male")) {
                                survey_rbmale.setChecked(true);
                                survey_rbfemale.setChecked(false);
                                survey_rbothers.setChecked(false);
                            } else if (gender != null && gender.equalsIgnoreCase("Female")) {
                                survey_rbmale.setChecked(false);
                                survey_rbfemale.setChecked(true);
                                survey_rbothers.setChecked(false);
                            } else if (gender != null && gender.equalsIgnoreCase("Other")) {
                                survey_rbmale.setChecked(false);
                                survey_rbfemale.setChecked(false);
                                survey_rbothers.setChecked(true);
                            }
                            // A stored uid is shown and locked so it cannot be changed during an
                            // edit. A missing or "null" uid leaves the field editable, so one can
                            // be added now.
                            String uid = show_detail.get(0).getUid();
                            if (uid != null && !uid.isEmpty()) {
                                etaadhar.setVisibility(View.VISIBLE);
                                if (!uid.equals("null")) {
                                    etaadhar.setText(uid);
                                    etaadhar.setEnabled(false);
                                } else {
                                    etaadhar.setText("");
                                    etaadhar.setEnabled(true);
                                }
                            }else {
                                etaadhar.setVisibility(View.VISIBLE);
                                etaadhar.setEnabled(true);
                                etaadhar.setText("");
                            }
                            // The stored image path is decoded with inSampleSize 2, which halves
                            // each dimension. For example, a 1000x800 image is loaded as 500x400
                            // to save memory.
                            if (show_detail.get(0).getPimage() != null && !show_detail.get(0).getPimage().trim().equals("") && !show_detail.get(0).getPimage().trim().equals("null"))
                            {
                                image.setVisibility(View.VISIBLE);
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 2;
                                Bitmap myBitmap = BitmapFactory.decodeFile(show_detail.get(0).getPimage(), options);
                                image.setImageBitmap(myBitmap);
                            }else{
                                image.setVisibility(View.GONE);
                            }
                            // Set last, so a member counts as loaded for editing only when
                            // md.patientDetailsById returned a row. An empty result leaves
                            // updateTable as it was.
                            updateTable = true;
                        }

                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FirebaseCrash.log(":cameraButton clicked");
                // Without camera permission this asks for it with PERMISSION_CAMERA.
                // onRequestPermissionsResult then starts the capture, so one tap either asks or
                // shoots.
                if(ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CAMERA},
                            PERMISSION_CAMERA);
                }
                else
                {
                    Intent  cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult( cameraIntent, PERMISSION_CAMERA);
                }

            }
        });

        registerbutton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The month and day watchers keep these flags current, so an out-of-range value
                // blocks registration before any other check runs.
                if (etmontherror == true || etdayerror == true ) {
                    Toast.makeText(getActivity(), "Please enter valid age.", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if(!etname.getText().toString().trim().equals(""))
                    {

                        // A visible etyr means a new entry, which needs a year of age. A hidden
                        // etyr means an existing member shown with etage, which is handled by the
                        // otherwise matching branch below.
                        if (etyr.getVisibility() ==View.VISIBLE)
                        {
                            if (!etyr.getText().toString().trim().equals(""))
                            {

                                // This local list shadows the field list, so the spinner's backing
                                // list is not replaced here.
                                ArrayList<String> list = md.getHHIdList();
                                for (int i =0; i< list.size(); i++)
                                {
                                    System.out.println("list of ids "+ list.get(i));
                                }
                                System.out.println("householdid "+ aadharId);
                                ArrayList<String> aadharList = md.getUIDList();
                                String familyhhid = etaadhar.getText().toString().trim();
                                System.out.println("familyhhid "+ familyhhid);
                                // An empty id is an error only for a new family. Members added to
                                // an existing family may have no id.
                                if (familyhhid != null && familyhhid.isEmpty() && newFamily ==true )
                                {
                                    etaadhar.setError("Enter aadhar id");

                                }else if (familyhhid != null && !familyhhid.isEmpty() && familyhhid.length()<12){
                                    etaadhar.setError("Enter valid aadhar id");
                                }else {

                                    // When scan data exists and a new family is being created, the
                                    // id in etaadhar becomes the hhid of the new household.
                                    if (aadharXmlData != null && !aadharXmlData.equalsIgnoreCase("")) {
                                        String s = etaadhar.getText().toString().trim();
                                        if (rbNew.isChecked()) {
                                            if (newFamily) {
                                                newFamilyMemberHHId = s;
                                            }
                                        }
                                    }
                                    String hhid = md.getHHId(familyhhid);
                                    // Registration may continue only if the typed id is neither in
                                    // md.getHHIdList nor resolved by md.getHHId. updateTable
                                    // bypasses both tests, because an edited member already owns
                                    // its id.
                                    if ((list == null || list.size() <= 0 || familyhhid == null || familyhhid.isEmpty() || !list.contains(familyhhid) ||(updateTable ==true)) && (hhid== null || hhid.equals("null") || hhid.isEmpty() ||(updateTable ==true))) {
                                        // The same id must also be absent from md.getUIDList,
                                        // again unless an existing member is being updated.
                                        if (aadharList == null || aadharList.size() <= 0 || familyhhid.isEmpty() || !aadharList.contains(familyhhid) ||(updateTable ==true)) {
                                            // For a new family, md.getHHHeadData tells whether a
                                            // head already exists. The first member must be the
                                            // head, and a second head is refused. Otherwise, the
                                            // head registration makes the family id the scan JSON
                                            // or the scanned uid.
                                            if (newFamilyMemberHHId != null && !newFamilyMemberHHId.isEmpty()) {
                                                boolean checkForIshead = md.getHHHeadData(newFamilyMemberHHId);
                                                System.out.println("checkForIshead " + checkForIshead + newFamilyMemberHHId);
                                                if (checkForIshead && mCbHead.isChecked()) {
                                                    Toast.makeText(getActivity(), "Head of the family is already added", Toast.LENGTH_SHORT).show();
                                                } else if (!checkForIshead && !mCbHead.isChecked()) {
                                                    Toast.makeText(getActivity(), "First member should be head of the family", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    if (mCbHead.isChecked()) {
                                                        if (aadharXmlData != null && !aadharXmlData.isEmpty()) {
                                                            houseHoldIdForQuestion = aadharXmlData;
                                                        } else {
                                                            houseHoldIdForQuestion = aadharId;
                                                        }
                                                    }
                                                    register();
                                                }
                                            } else if ((updateTable == true) && (aadharList != null && aadharList.size() > 0) && !familyhhid.isEmpty() && aadharList.contains(familyhhid) && etaadhar.isEnabled()) {
                                                Toast.makeText(getActivity(), "This family is already registered", Toast.LENGTH_SHORT).show();
                                            } else {
                                                register();
                                            }
                                        } else {
                                            System.out.println("familyhhid2 ");
                                            Toast.makeText(getActivity(), "This family is already registered", Toast.LENGTH_SHORT).show();
                                            // Clearing this after a refusal makes the next attempt
                                            // work out the family id again instead of reusing the
                                            // rejected one.
                                            newFamilyMemberHHId = "";
                                        }
                                    }else {
                                        System.out.println("familyhhid1 ");
                                        Toast.makeText(getActivity(), "This family is already registered", Toast.LENGTH_SHORT).show();
                                        newFamilyMemberHHId = "";
                                    }
                                }
                            }
                            else
                            {
                                Toast.makeText(getActivity(), "Please enter all the (*) fields.", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            ArrayList<String> list = md.getHHIdList();
                            for (int i =0; i< list.size(); i++)
                            {
                                System.out.println("list of ids "+ list.get(i));
                            }
                            System.out.println("householdid "+ aadharId);
                            ArrayList<String> aadharList = md.getUIDList();
                            String familyhhid = etaadhar.getText().toString().trim();
                            System.out.println("familyhhid "+ familyhhid);
                            if (familyhhid != null && familyhhid.isEmpty() && newFamily ==true )
                            {
                                etaadhar.setError("Enter aadhar id");

                            }else if (familyhhid != null && !familyhhid.isEmpty() && familyhhid.length()<12){
                                etaadhar.setError("Enter valid aadhar id");
                            }else {

                                if (aadharXmlData != null && !aadharXmlData.equalsIgnoreCase("")) {
                                    String s = etaadhar.getText().toString().trim();
                                    if (rbNew.isChecked()) {
                                        if (newFamily) {
                                            newFamilyMemberHHId = s;
                                        }
                                    }
                                }
                                String hhid = md.getHHId(familyhhid);
                                if ((list == null || list.size() <= 0 || familyhhid == null || familyhhid.isEmpty() || !list.contains(familyhhid) ||(updateTable ==true)) && (hhid== null || hhid.equals("null") ||(updateTable ==true))) {
                                    if (aadharList == null || aadharList.size() <= 0 || familyhhid.isEmpty() || !aadharList.contains(familyhhid) ||(updateTable ==true)) {
                                        if (newFamilyMemberHHId != null && !newFamilyMemberHHId.isEmpty()) {
                                            boolean checkForIshead = md.getHHHeadData(newFamilyMemberHHId);
                                            System.out.println("checkForIshead " + checkForIshead + newFamilyMemberHHId);
                                            if (checkForIshead && mCbHead.isChecked()) {
                                                Toast.makeText(getActivity(), "Head of the family is already added", Toast.LENGTH_SHORT).show();
                                            } else if (!checkForIshead && !mCbHead.isChecked()) {
                                                Toast.makeText(getActivity(), "First member should be head of the family", Toast.LENGTH_SHORT).show();
                                            } else {
                                                if (mCbHead.isChecked()) {
                                                    if (aadharXmlData != null && !aadharXmlData.isEmpty()) {
                                                        houseHoldIdForQuestion = aadharXmlData;
                                                    } else {
                                                        houseHoldIdForQuestion = aadharId;
                                                    }
                                                }
                                                register();
                                            }
                                        } else if ((updateTable == true) && (aadharList != null && aadharList.size() > 0) && !familyhhid.isEmpty() && aadharList.contains(familyhhid) && etaadhar.isEnabled()) {
                                            Toast.makeText(getActivity(), "This family is already registered", Toast.LENGTH_SHORT).show();
                                        } else {
                                            register();
                                        }
                                    } else {
                                        System.out.println("familyhhid2 ");
                                        Toast.makeText(getActivity(), "This family is already registered", Toast.LENGTH_SHORT).show();
                                        newFamilyMemberHHId = "";
                                    }
                                }else {
                                    System.out.println("familyhhid1 ");
                                    Toast.makeText(getActivity(), "This family is already registered", Toast.LENGTH_SHORT).show();
                                    newFamilyMemberHHId = "";
                                }
                            }

                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "Please enter all the (*) fields.", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        // scan the aadhaar QR code
        lin_scanAadhar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A result of -1 is PackageManager.PERMISSION_DENIED. The request uses
                // MY_CAMERA_REQUEST_CODE, which has no case in onRequestPermissionsResult, so
                // after granting, the user taps the scan area again.
                if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)==-1)
                {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CAMERA},
                            MY_CAMERA_REQUEST_CODE);
                }
                else
                {
                    // Before scanning, all family-seeding state is cleared and newFamily is set.
                    // That lets processScannedData adopt the scanned uid as the hhid of the new
                    // household.
                    newFamilyMemberHHId = "";
                    newFamily =true;
                    houseHoldIdForQuestion = "";
                    adharResult ="";
                    aadharXmlData = "";
                    Intent in = new Intent(getActivity(),ScanQRcode.class);
                    startActivity(in);
                }

            }
        });

        System.out.println("updatetable "+ updateTable);
        // Months of age above 11 are flagged. For example, "12" sets etmontherror and blocks
        // register, and "11" clears it. Non-numeric text throws inside the try, which is caught,
        // so the flag keeps its previous value.
        etmonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                try {
                    String ageS = etmonth.getText().toString().trim();
                    if (ageS!=null && !ageS.isEmpty()) {
                        int updatedAge = Integer.parseInt(ageS);
                        if (updatedAge > 11) {
                            etmonth.setError("enter valid number");
                            etmontherror = true;
                        } else {
                            etmonth.setError(null);
                            etmontherror = false;
                        }
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Days of age above 30 are flagged the same way. For example, "31" sets etdayerror, and
        // "30" clears it.
        etday.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                try {
                String ageDay = etday.getText().toString().trim();
                if (ageDay!=null && !ageDay.isEmpty()) {
                    int updatedAge = Integer.parseInt(ageDay);
                    if (updatedAge > 30) {
                        etday.setError("enter valid number");
                        etdayerror = true;
                    } else {
                        etday.setError(null);
                        etdayerror = false;
                    }
                }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The consultation screen is opened only when online and after a member has been picked,
        // because domainWiseId is set only by the spinner. Before opening it, the family hhid is
        // stored through sharedPreference.
        survey_consultation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (Utilss.isNetworkConnected(getActivity()))
                {
                    if(domainWiseId!=null && !domainWiseId.isEmpty())
                    {
                        // A checked coupons box requests a free coupon, and an unchecked box
                        // requests a paid one. Each works only if the matching count from
                        // requestForUsedCoupons is positive. For example, checked with freeCoupon
                        // 0 shows "No free coupons available" even if paid coupons remain.
                        if (mCbCoupons.isChecked() && freeCoupon>0)
                        {

                            sharedPreference.setHouseHoldHHid(houseHoldIdForQuestion);

                            Intent in = new Intent(getActivity(), MainActivity.class);
                            in.putExtra("coupon","free");
                            in.putExtra("domainWiseId",domainWiseId);
                            startActivity(in);
                        }else if ((!mCbCoupons.isChecked() && paidCoupon>0))
                        {

                            sharedPreference.setHouseHoldHHid(houseHoldIdForQuestion);

                            Intent in = new Intent(getActivity(), MainActivity.class);
                            in.putExtra("coupon","paid");
                            in.putExtra("domainWiseId",domainWiseId);
                            startActivity(in);
                        }else if (mCbCoupons.isChecked())
                        {
                            Toast.makeText(getActivity(), "No free coupons available", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getActivity(), "No paid coupons available", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(getActivity(), "Select existing member", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "Please turn on your internet connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        return rootview;
    }
    /**
     * Asks the server for a family's coupon counts in the background and, on success, stores them
     * in freeCoupon and paidCoupon and shows the consultation controls. Only responses with status
     * "success" change anything on screen.
     */
    private void requestForUsedCoupons(String hhid)
    {
        String urlParametersgetCoupons = null;
        try {
            // Each parameter is URL-encoded as UTF-8. The encoding exception cannot occur for
            // UTF-8, but if it did, the parameter string would stay null.
            urlParametersgetCoupons = "?" +
                    "action=" + URLEncoder.encode("usedfreecouponsforfamily", "UTF-8") +
                    "&HH_id=" + URLEncoder.encode(hhid, "UTF-8") +
                    "&deviceusername=" + URLEncoder.encode(MyApplication.thisDeviceUsername, "UTF-8") +
                    "&username=" + URLEncoder.encode(MyApplication.thisDeviceUsername, "UTF-8") +
                    "&deviceid=" + URLEncoder.encode(MyApplication.thisDeviceId, "UTF-8") +
                    "&domain=" + URLEncoder.encode(getActivity().getSharedPreferences("userSession",0).getString("domainid",null), "UTF-8");

            System.out.println("urlParametersgetCoupons "+ urlParametersgetCoupons);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The anonymous subclass supplies only the response handling. setJson must be called
        // before execute so the query string is attached to the request to url.
        connectAndGetResponseInBackground = new ConnectToServerInBackground() {
            @Override
            public void onResponseReceived(String result) {
                try {
                    // An empty or null result is reported as a server timeout. A failed status or
                    // unparsable JSON leaves the counts and the hidden controls unchanged, and any
                    // exception is only printed.
                    if (result != null   && ! result.isEmpty())
                    {
                        JSONObject jObject  = new JSONObject(result);
                        String status = jObject.getString("status");
                        String msg;
                        if (jObject.has("msg"))
                            msg = jObject.getString("msg");
                        if (status.equalsIgnoreCase("success")) {
                            JSONObject jDataCoupon = jObject;
                            System.out.println("jDataCoupon " + jDataCoupon);
                            // Each count is read only if its key is present, so a missing key
                            // keeps the value from an earlier response.
                            if (jDataCoupon.has("availPaidCoupons")) {
                                paidCoupon = jDataCoupon.getInt("availPaidCoupons");
                            }
                            if (jDataCoupon.has("availFreeCoupons")) {
                                freeCoupon = jDataCoupon.getInt("availFreeCoupons");
                            }
                            int usedfreecouponsInt= 0;
                            if (jDataCoupon.has("usedfreecoupons")) {
                                usedfreecouponsInt = jDataCoupon.getInt("usedfreecoupons");
                            }
                            // The consultation button and coupon panel are revealed only here,
                            // after a successful response, and the used-free count is shown as
                            // text.
                            survey_consultation.setVisibility(View.VISIBLE);
                            lin_coupons.setVisibility(View.VISIBLE);
                            tv_usedCoupon.setText("(Used free coupons is "+usedfreecouponsInt+" )");

                        }

                    }
                    else {
                        Toast.makeText(getActivity(), "Server time out. Please try again later", Toast.LENGTH_LONG).show();
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }};
        connectAndGetResponseInBackground.setJson(urlParametersgetCoupons);
        connectAndGetResponseInBackground.execute(url);
    }

    /**
     * Receives results of the camera and picker requests started with the PERMISSION_ codes.
     * IntentIntegrator.parseActivityResult is called but its return value is not kept.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        System.out.println("resultCam: "+ requestCode);

        // The picture is handled only when the capture was not cancelled and the request code is
        // 1, which is PERMISSION_CAMERA.
        if (resultCode != Activity.RESULT_CANCELED && requestCode == 1 )
        {
            if (requestCode == PERMISSION_CAMERA)
            {

                // Without an output URI, ACTION_IMAGE_CAPTURE returns a small thumbnail Bitmap in
                // the "data" extra. That thumbnail becomes mPatientpic, which setValue later
                // saves.
                mPatientpic  = (Bitmap) data.getExtras().get("data");
                setImage.setImageBitmap(mPatientpic);
                setImage.setVisibility(View.VISIBLE);
            }
            else if (requestCode == PERMISSION_STORAGE)
            {
                Uri selectedImage = data.getData();
                setImage.setImageURI(selectedImage);
                try
                {
                    mPatientpic = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            else if (requestCode == PERMISSION_CAMERA_DOX)
            {
                mPatientpic  = (Bitmap) data.getExtras().get("data");
            }
        }

    }

    /**
     * Writes a bitmap as a JPEG at quality 100 into the app-private imageDir and returns the
     * file's absolute path. The path is returned even if writing failed, because exceptions are
     * only printed.
     */
    private String saveToInternalStorage(Bitmap bitmapImage)
    {
        ContextWrapper cw = new ContextWrapper(getActivity());
        // A millisecond timestamp in the name keeps files saved in quick succession from
        // colliding.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss.SSS").format(new Date());
        String imageFileName = "QR_" + timeStamp;
        // Context.getDir creates the directory if needed, with an "app_" prefix inside the app's
        // data folder, in private mode.
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // Create imageDir
        File mypath = new File(directory,imageFileName+".png");
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(mypath);
            long before=System.nanoTime();
            // Use the compress method on the BitmapImage object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            long after=System.nanoTime();
            // Elapsed nanoseconds are cut to whole milliseconds and then shown as seconds. For
            // example, 1,234,567,890 ns becomes 1234 ms and is logged as 1.234.
            Log.d("time ytaken=="," "+((after-before)/1000000)/1000.0);
            Log.d("yahooooooooooooooooo"," weeeeeeeeeeeeeeee");
            fos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return mypath.getAbsolutePath();
    }


    /**
     * Reads an attribute under its exact name first, then its lower-case name, and returns "" if
     * neither exists. For example, AADHAR_STREET tries "Street" and then "street".
     */
    private String getAttrVal(XmlPullParser parser, String attrName)
    {
        String val = parser.getAttributeValue(null, attrName);

        if(val == null)
            val = parser.getAttributeValue(null, attrName.toLowerCase()) != null ?
                    parser.getAttributeValue(null, attrName.toLowerCase()) : "";

        return val;
    }



    /**
     * Parses a scanned XML payload in two passes. First it builds a JSON copy, kept for the
     * manual-entry case. Then it pulls through the XML, filling the form from the data tag or
     * switching the form to manual entry. Parse errors ask the user to scan again.
     */
    protected void processScannedData(String scanData)
    {
        XmlToJson xmlToJson;
        Log.d("QrParser", scanData);

        // The JSON copy has the "i" and "s" keys stripped from each top-level object. If a
        // top-level value is not an object, getJSONObject throws, and the loop stops at the catch.
        xmlToJson = new XmlToJson.Builder(scanData).build();
        xmlToJson.toString();
        System.out.println("xmlToJson " + xmlToJson.toJson() + "  "+ xmlToJson.toString());
        JSONObject jsonObject1 = xmlToJson.toJson();
        JSONObject jsonObject = null;
        try
        {
            Iterator<?> keys = jsonObject1.keys();

            while (keys.hasNext())
            {
                String key = keys.next().toString();
                jsonObject = jsonObject1.getJSONObject(key);
                if (jsonObject.has("i"))
                {
                    jsonObject.remove("i");

                }
                if (jsonObject.has("s"))
                {
                    jsonObject.remove("s");

                }
                System.out.println("image " + jsonObject);
            }
        }catch (JSONException jex)
        {
            jex.printStackTrace();
        }
        System.out.println("resultXmlDataToJson " + jsonObject1);
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // With namespace processing off, getName returns the tag exactly as written, so the
            // comparison with AADHAAR_DATA_TAG is a plain string match.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(scanData));

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                // Start-document, end-tag and text events are only logged. A start tag named
                // AADHAAR_DATA_TAG fills the fields. Every other event, including a start tag with
                // a different name, runs the manual-entry branch.
                if(eventType == XmlPullParser.START_DOCUMENT)

                    Log.d("QrParser", "Start document");
                else if(eventType == XmlPullParser.START_TAG && AADHAAR_DATA_TAG.equals(parser.getName()))
                {
                    aadharId = getAttrVal(parser, AADHAR_UID_ATTR);
                    System.out.println("newFamilyMemberHHId "+ newFamilyMemberHHId + newFamily);
                    // The scanned uid becomes the hhid only for a new family that has none yet, so
                    // a later scan does not replace the id chosen for the household.
                    if (newFamilyMemberHHId.isEmpty() && newFamily && aadharId != null && ! aadharId.isEmpty())
                    {
                        newFamilyMemberHHId = aadharId;
                    }

                    name = parser.getAttributeValue(null, AADHAR_NAME_ATTR);
                    gender = parser.getAttributeValue(null, AADHAR_GENDER_ATTR);
                    yearOfBirth = parser.getAttributeValue(null, AADHAR_YOB_ATTR);
                    dateOfBirth = parser.getAttributeValue(null, AADHAR_DOB);
                    doorNo = parser.getAttributeValue(null, AADHAR_house);
                    street = getAttrVal(parser, AADHAR_STREET);
                    area = parser.getAttributeValue(null, AADHAR_loc);
                    villageTehsil = parser.getAttributeValue(null, AADHAR_VTC_ATTR);
                    postOffice = parser.getAttributeValue(null, AADHAR_PO_ATTR);
                    district = parser.getAttributeValue(null, AADHAR_DIST_ATTR);
                    state = parser.getAttributeValue(null, AADHAR_STATE_ATTR);
                    postCode = parser.getAttributeValue(null, AADHAR_PC_ATTR);
                    // All attribute fields are read before displayScannedData runs, because it
                    // builds the name, address and age from these fields.
                    displayScannedData();
                }

                else if(eventType == XmlPullParser.END_TAG)
                    Log.d("QrParser", "End tag " + parser.getName());
                else if(eventType == XmlPullParser.TEXT)
                    Log.d("QrParser", "Text " + parser.getText());
                else{
                    // This fallback stores the JSON copy, marks the entry as manual, shows the
                    // details panel and unlocks etaadhar so the user can type the remaining data.
                    // Because it runs for each such event, it can repeat within one document.
                    aadharXmlData = jsonObject1.toString();
                    System.out.println("No details Found");
                    manualEntry = true;
                    Toast.makeText(getActivity(), "Details not found. Please enter manually", Toast.LENGTH_SHORT).show();
                    lin_registerdetails.setVisibility(View.VISIBLE);
                    etaadhar.setEnabled(true);
                    etaadhar.setVisibility(View.VISIBLE);
                    setNull(etname);
                    setNull(etlname);
                    setNull(etyr);
                    setNull(etaddress);
                    setNull(etmonth);
                    setNull(etday);
                    setNull(etaadhar);
                    survey_rbmale.setChecked(true);
                    survey_rbfemale.setChecked(false);
                    survey_rbothers.setChecked(false);
                    mCbHead.setChecked(false);
                }
                // Advancing after each event is what moves the loop toward END_DOCUMENT. An
                // IOException ends parsing without a message.
                eventType = parser.next();
            }
        } catch(XmlPullParserException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "QR code not scanned properly, Scan again", Toast.LENGTH_SHORT).show();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the form, then copies the fields parsed from the scan into it. The id field is locked
     * because it came from the scan. Any exception is printed and leaves the form partly filled.
     */
    private void displayScannedData()
    {
        try
        {
            lin_registerdetails.setVisibility(View.VISIBLE);
            setNull(etname);
            setNull(etlname);
            setNull(etyr);
            setNull(etaddress);
            setNull(etmonth);
            setNull(etday);
            setNull(etaadhar);
            survey_rbmale.setChecked(true);
            survey_rbfemale.setChecked(false);
            survey_rbothers.setChecked(false);
            mCbHead.setChecked(false);
            etaadhar.setEnabled(false);
            if (aadharId != null && !aadharId.isEmpty()) {
                etaadhar.setVisibility(View.VISIBLE);
                etaadhar.setText(""+aadharId);
            }
            // Only the first two space-separated words are used. For example, "first middle last"
            // puts "first" in etname and "middle" in etlname.
            if (name != null && name.contains(" ")){
                String firstName, lastName;
                String[] splited = name.split(" ");
                firstName = splited[0];
                lastName = splited[1];
                etname.setText(firstName);
                etlname.setText(lastName);
            }else {
                etname.setText(name);

            }
            // An address is written only when village, district, state and post code are all
            // non-empty. The locality is included only when it is present and not the text "null".
            if (villageTehsil != null && !villageTehsil.isEmpty() && district != null && !district.isEmpty() && state != null && !state.isEmpty() && postCode != null && !postCode.isEmpty())
            {
                System.out.println("adress");
                if (area != null && !(area.equals("null")) && !area.isEmpty())
                {
                    System.out.println("adress1");
                    etaddress.setText(doorNo + ", " + street + ", " + area + ", " + villageTehsil + ", " + district + ", " + state + ", " + postCode);
                }
                else
                {
                    System.out.println("adress2");
                    etaddress.setText(doorNo+", "+street+", "+villageTehsil+", "+district+", "+state+", "+postCode);
                }
            }


            // A year of birth gives whole years only, through the four-character path of getAge,
            // and clears months and days.
            if (yearOfBirth != null)
            {
                String ageY = getAge(yearOfBirth);
                if( ageY != null && ! ageY.isEmpty()){
                    etyr.setText("" + ageY);
                }else{
                    etyr.setText("");

                }
                etmonth.setText("");
                etday.setText("");
            }
            // A full date of birth, when present, replaces the year-only values. The "y-m-d"
            // string from getAge is split into the three age fields.
            if(dateOfBirth!=null)
            {
                System.out.println("dateOfBirth "+ dateOfBirth);
                String ageS = getAge(dateOfBirth);
                if(ageS.contains("-"))
                {
                    String[] splited = ageS.split("-");
                    String yr = splited[0];
                    String months = splited[1];
                    String days = splited[2];
                    etyr.setText(""+yr);
                    etmonth.setText(""+months);
                    etday.setText(""+days);
                }else if(ageS.contains("/")){
                    String[] splited = ageS.split("/");
                    String yr = splited[0];
                    String months = splited[1];
                    String days = splited[2];
                    etyr.setText(""+yr);
                    etmonth.setText(""+months);
                    etday.setText(""+days);
                }
            }

            // Scanned gender uses the single letters M, F and O, unlike the word forms in stored
            // records. Any other value leaves male checked from the reset above.
            if (gender!=null && gender.equalsIgnoreCase("M"))
            {
                survey_rbmale.setChecked(true);
                survey_rbfemale.setChecked(false);
                survey_rbothers.setChecked(false);
            }else if (gender!=null && gender.equalsIgnoreCase("F"))
            {
                survey_rbmale.setChecked(false);
                survey_rbfemale.setChecked(true);
                survey_rbothers.setChecked(false);
            }else if (gender!=null && gender.equalsIgnoreCase("O"))
            {
                survey_rbmale.setChecked(false);
                survey_rbfemale.setChecked(false);
                survey_rbothers.setChecked(true);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Turns a birth date into an age string relative to now. Four-character input returns whole
     * years only, and any other input returns "years-months-days". Unparsable or unrecognised
     * input ends in the catch, so the method returns null.
     */
    public String getAge(String dateString)
    {
        String ageS = null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy", Locale.getDefault());
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat sdf3= new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null;
        int days = 0;
        int months = 0;
        int years = 0;

        try {
            // The format is chosen by shape: four characters means a year only. Otherwise the
            // separator and the length of the first part decide between day-first and year-first
            // forms, for example a two-character first part before "-" uses dd-MM-yyyy.
            if (dateString.length() == 4){
                date = sdf1.parse(dateString.trim());
            }else if(dateString.contains("-")) {
                String[] splited = dateString.split("-");
                if (splited[0].length() == 4){
                    date = sdf4.parse(dateString.trim());
                }else if (splited[0].length() == 2){
                    date = sdf.parse(dateString.trim());
                }
            }else if (dateString.contains("/"))
            {
                String[] splited = dateString.split("/");
                if (splited[0].length() == 4){
                    date = sdf3.parse(dateString.trim());
                }else if (splited[0].length() == 2){
                    date = sdf2.parse(dateString.trim());
                }
            }
            Calendar birthDay = Calendar.getInstance();
            birthDay.setTimeInMillis(date.getTime());

            long currentTime = System.currentTimeMillis();
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(currentTime);
            // For example, with birth month 8 and day 15, and current month 5 and day 10: months
            // is 5-8=-3, so years drops by one, months becomes 12-8+5=9, and since day 10 is less
            // than 15, months becomes 8.
            years = now.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);

            int month1 = now.get(Calendar.MONTH) + 1;
            int month2 = birthDay.get(Calendar.MONTH) + 1;
            months =  month1 - month2;
            if (months < 0)
            {
                years--;
                months = 12-month2 + month1;
                if (now.get(Calendar.DAY_OF_MONTH) < birthDay.get(Calendar.DAY_OF_MONTH))
                    months--;
            }else if (months == 0 && now.get(Calendar.DAY_OF_MONTH) < birthDay.get(Calendar.DAY_OF_MONTH))
            {
                years--;
                months = 11;
            }else if (months > 0 && now.get(Calendar.DAY_OF_MONTH) < birthDay.get(Calendar.DAY_OF_MONTH))
            {
                months--;
            }

            if(now.get(Calendar.DAY_OF_MONTH) > birthDay.get(Calendar.DAY_OF_MONTH)){
                days = now.get(Calendar.DAY_OF_MONTH) -birthDay.get(Calendar.DAY_OF_MONTH);
            }

            else if(now.get(Calendar.DAY_OF_MONTH) < birthDay.get(Calendar.DAY_OF_MONTH)){
                int today = now.get(Calendar.DAY_OF_MONTH);
                now.add(Calendar.MONTH, -1);
                days = now.getActualMaximum(Calendar.DAY_OF_MONTH)-birthDay.get(Calendar.DAY_OF_MONTH)+today;
            }

            else if (now.get(Calendar.DAY_OF_MONTH) >= birthDay.get(Calendar.DAY_OF_MONTH)){
                days=0;
                if (months == 12) {
                    years++;
                }
            }

            // Year-only input keeps the short format, so displayScannedData can put the value
            // straight into etyr.
            if (dateString.length()==4)
                ageS = ""+years;
            else
                ageS = years+"-"+months+"-"+days;

            System.out.println("ageS "+ ageS);

            System.out.println("You are "+ years+ " years, "+months+" months and "+days+" days old.");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ageS;
    }
    /**
     * Handles permission results delivered to this fragment. A grant starts the action the request
     * was for. A denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        switch (requestCode)
        {
            case PERMISSION_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Intent  cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult( cameraIntent, PERMISSION_CAMERA);
                }
                break;

            case PERMISSION_CAMERA_DOX:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Intent  cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult( cameraIntent, PERMISSION_CAMERA_DOX);
                }
                break;


            case PERMISSION_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, PERMISSION_STORAGE);
                }

                break;
            case PERMISSION_STORAGE_DOX:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    new FileChooser(getActivity()).setFileListener(new FileChooser.FileSelectedListener() {
                        @Override
                        public void fileSelected(final File file)
                        {

                        }
                    }).showDialog();
                }
                break;


        }
    }



    /**
     * setValue must run before saveInDb, because the insert path writes pdata as filled here.
     * Afterwards the form is reset for the next member, but newFamily, updateTable and
     * houseHoldIdForQuestion keep their values.
     */
    public void register(){

        setValue();
        saveInDb();


        setNull(etname);
        setNull(etlname);
        setNull(etyr);
        setNull(etaddress);
        setNull(etmonth);
        setNull(etday);
        setNull(etaadhar);
        aadharId = "";
        survey_rbmale.setChecked(true);
        survey_rbfemale.setChecked(false);
        survey_rbothers.setChecked(false);
        mCbHead.setChecked(false);
        etname.setEnabled(true);
        etlname.setEnabled(true);
        etyr.setEnabled(true);
        etaddress.setEnabled(true);
        etmonth.setEnabled(true);
        etday.setEnabled(true);
        etaadhar.setVisibility(View.GONE);
        setImage.setVisibility(View.GONE);
        setImage.setImageDrawable(null);
    }


    /**
     * Copies the form into pdata for an insert. Names are stored lower-case, and a last name of
     * "null" is stored as empty. The image is saved only when a picture is displayed.
     */
    public void setValue()
    {

        pdata.setFname(etname.getText().toString().toLowerCase().trim());

        String lName = etlname.getText().toString().toLowerCase().trim();
        String imagepath ="";
        if(lName != null && (lName.isEmpty() || lName.equals("null")))
        {
            pdata.setLname("");
        }else {
            pdata.setLname(lName);
        }

        String yr,month,day;
        if (etyr.getText().toString().trim() != null  && !etyr.getText().toString().trim().isEmpty())
        {
            yr = etyr.getText().toString().trim();
        }else{
            yr = "0";
        }
        if (etmonth.getText().toString().trim() != null  && !etmonth.getText().toString().trim().isEmpty())
        {
            month = etmonth.getText().toString().trim();
        }else{
            month = "0";
        }
        if (etday.getText().toString().trim() != null  && !etday.getText().toString().trim().isEmpty())
        {
            day = etday.getText().toString().trim();
        }else{
            day = "0";
        }
        // Empty age parts count as 0. For example, year 5, an empty month and day 3 give "5 Years
        // , 0 Months and 3 Days", and all three empty give "".
        if (yr.equals("0") && month.equals("0") && day.equals("0"))
        {
            pdata.setAge("");
        }else {
            String age = yr + " Years , " + month + " Months and " + day + " Days";
            pdata.setAge(age);
        }
        pdata.setAddress(etaddress.getText().toString().trim());
        System.out.println("addressFromTable "+ pdata.getAddress());
        // Gender is stored as the text of the checked radio button in survey_rg, which is the same
        // word the spinner handler later matches.
        getRb_editProf_gender = (RadioButton) rootview.findViewById(survey_rg.getCheckedRadioButtonId());
        System.out.println("gender " + getRb_editProf_gender);

        gender=getRb_editProf_gender.getText().toString();
        pdata.setGender(gender);
        pdata.setUid(etaadhar.getText().toString().trim());
        pdata.setUsername(username);
        pdata.setDob(dateOfBirth);
        System.out.println("domainId " + domainId);
        pdata.setDomain(domainId);

        pdata.setPrimary_nurse(username);
        pdata.setCreatedAt(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),"MyImages");

        if (!mediaStorageDir.exists())
        {
            mediaStorageDir.mkdirs();
        }




        // A displayed picture is written to app-private storage, and its path goes into pdata.
        // Without a picture, the path stays "".
        if (setImage.getDrawable()!= null) {
            imagepath = saveToInternalStorage(mPatientpic);
            Log.d("piimagepath", "" + imagepath);
        }
        md.open();

        Log.d("addresss isss ===","add");
        pdata.setPimage(imagepath);

    }
    /**
     * Fills pUpdatedata for the member chosen in the spinner, looking up its pid and did through
     * md, and returns the local id that saveInDb updates. Name, gender, image and uid handling
     * match setValue.
     */
    public String  setUpdateValue()
    {
        pUpdatedata.setLocalid(selectedPatientId);
        String pid = md.patientId(selectedPatientId);
        String did = md.DomainId(selectedPatientId);
        pUpdatedata.setPid(pid);
        pUpdatedata.setDid(did);
        pUpdatedata.setFname(etname.getText().toString().toLowerCase().trim());

        String lName = etlname.getText().toString().toLowerCase().trim();
        String imagepath ="";
        if(lName != null && (lName.isEmpty() || lName.equals("null")))
        {
            pUpdatedata.setLname("");
        }else {
            pUpdatedata.setLname(lName);
        }

        String mage =  "",yr,month,day;
        if (etage.getText().toString().trim() != null  && !etage.getText().toString().trim().isEmpty()) {
            mage = etage.getText().toString().trim();
        }
        if (etyr.getText().toString().trim() != null  && !etyr.getText().toString().trim().isEmpty())
        {
            yr = etyr.getText().toString().trim();
        }else{
            yr = "0";
        }
        if (etmonth.getText().toString().trim() != null  && !etmonth.getText().toString().trim().isEmpty())
        {
            month = etmonth.getText().toString().trim();
        }else{
            month = "0";
        }
        if (etday.getText().toString().trim() != null  && !etday.getText().toString().trim().isEmpty())
        {
            day = etday.getText().toString().trim();
        }else{
            day = "0";
        }
        // etage holds the stored age of an existing member, so when it has text it is kept as is.
        // The year, month and day fields are used only when etage is empty.
        if (!"".equals(mage)) {
            pUpdatedata.setAge(mage);
        } else{
            if (yr.equals("0") && month.equals("0") && day.equals("0"))
            {
                pUpdatedata.setAge("");
            }else {
                String age = yr + " Years , " + month + " Months and " + day + " Days";
                pUpdatedata.setAge(age);
            }
        }
        pUpdatedata.setAddress(etaddress.getText().toString().trim());
        System.out.println("addressFromTable " + pdata.getAddress());
        getRb_editProf_gender = (RadioButton) rootview.findViewById(survey_rg.getCheckedRadioButtonId());
        System.out.println("gender " + getRb_editProf_gender);

        gender = getRb_editProf_gender.getText().toString();
        pUpdatedata.setGender(gender);
        pUpdatedata.setUid(etaadhar.getText().toString().trim());
        pUpdatedata.setUsername(username);
        pUpdatedata.setPrimary_nurse(username);
        pUpdatedata.setDob(dateOfBirth);
        pUpdatedata.setDomain(did);
        pUpdatedata.setCreatedAt(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "MyImages");

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }


        if (setImage.getDrawable() != null) {
            imagepath = saveToInternalStorage(mPatientpic);
            Log.d("piimagepath", "" + imagepath);
        }
        md.open();

        Log.d("addresss isss ===", "add");
        pUpdatedata.setPimage(imagepath);
        return selectedPatientId;
    }

    /**
     * Writes the current form to md. With updateTable it rewrites the selected member and its
     * household links, otherwise it inserts a new patient and links it to a family. Both paths
     * then refresh the member spinner when the existing-family option is checked.
     */
    public void saveInDb(){

        md.open();
        if (updateTable == true)
        {
            String pId = setUpdateValue();
            name = md.queryNurseDetails(username).getName();
            hhData.setRe_name(name);
            String dateAndTime = getCurrentDateAndTime();
            // The old id is what the user typed into the search field. A non-empty newHHid from a
            // confirmed head change replaces it in the household master and member tables,
            // otherwise the same id is written back.
            String oldhhid =  et_hhid.getText().toString().trim();
            if (newHHid != null && !newHHid.isEmpty() && !newHHid.equals(""))
            {
                md.updateHouseHoldMasterDetails(dateAndTime,1,oldhhid,newHHid);
            }else {
                md.updateHouseHoldMasterDetails(dateAndTime,1,oldhhid,oldhhid);
            }
            md.update_patientdetail(pUpdatedata,false);

            // The head flag is read from the stored record, not from the checkbox, so an edit
            // keeps the member's current head status.
            int ishead = md.checkForHHHead(selectedPatientId);
            if (newHHid != null && !newHHid.isEmpty() && !newHHid.equals(""))
            {
                md.updateHHMemberDetails(pId, ishead, oldhhid, newHHid);
            }else {
                md.updateHHMemberDetails(pId, ishead, oldhhid,"");
            }
            // A head change is recorded in the history table only when showDialog supplied a
            // comment, as an "hhid" entry from the current family id to newHHid.
            if (!changeHHidComments.isEmpty())
            {
                md.insertIntoHistroyTable("hhid",houseHoldIdForQuestion, newHHid, getCurrentDateAndTime(), changeHHidComments, 0,domainId);

            }
            Toast.makeText(getActivity(),"House hold details updated",Toast.LENGTH_SHORT).show();
            rbExist.setEnabled(false);
            sharedPreference.setNewFamily("true");
            // Reloading the member list after the update shows edited names in the spinner. As
            // after a search, "Add members" is put back at position 0.
            if (rbExist.isChecked()) {
                patientIdlist = md.getPatientIdFromHHMember(houseHoldIdForQuestion);
                System.out.println("patientIdlist " + patientIdlist);
                list = md.getPatientName(patientIdlist);
                System.out.println("list " + list.size());
                if (list != null && list.size() > 0) {
                    rbNew.setEnabled(false);
                    mspinner.setVisibility(View.VISIBLE);
                    btn_search.setVisibility(View.GONE);
                    et_hhid.setVisibility(View.GONE);
                    list.add(0, "Add members");
                    // Creating adapter for spinner
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
                    // Drop down layout style - list view with radio button
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // attaching data adapter to spinner
                    mspinner.setAdapter(dataAdapter);
                }
            }
        }
        else
        {
            name = md.queryNurseDetails(username).getName();
            hhData.setRe_name(name);
            String s = getCurrentDateAndTime();
            System.out.println("firsthhid " + newFamilyMemberHHId);
            // The household master row is created only once per new family, before its first
            // patient. Clearing newFamily here sends later members of the same family straight to
            // the member insert.
            if (newFamily) {
                md.insertHouseHoldMasterDetails(newFamilyMemberHHId, name, username, s, "", domainId, 1, 0, newFamilyMemberHHId);
                newFamily = false;
            }
            localId = md.insertPatient(pdata);
            // The head flag and the manual flag are passed to insertHHMemberDetails as 1 or 0. An
            // existing family uses houseHoldIdForQuestion and also gets its master row updated,
            // while a new family uses newFamilyMemberHHId.
            if (mCbHead.isChecked()) {
                if (rbExist.isChecked()) {
                    if( manualEntry)
                    {
                        md.insertHHMemberDetails(houseHoldIdForQuestion, localId, "", 1, 0, 1, domainId, aadharXmlData, 1);//last parameter is to check weather this entry is manual or not
                    }else{
                        md.insertHHMemberDetails(houseHoldIdForQuestion, localId, "", 1, 0, 1, domainId, aadharXmlData, 0);//last parameter is to check weather this entry is manual or not
                    }

                    md.updateHouseHoldMasterDetails("", 1, houseHoldIdForQuestion, houseHoldIdForQuestion);
                } else {
                    if( manualEntry)
                    {
                        md.insertHHMemberDetails(newFamilyMemberHHId, localId, "", 1, 0, 1, domainId, aadharXmlData, 1);
                    }else{
                        md.insertHHMemberDetails(newFamilyMemberHHId, localId, "", 1, 0, 1, domainId, aadharXmlData, 0);
                    }
                }
            } else {
                if (rbExist.isChecked()) {
                    if (manualEntry) {
                        md.insertHHMemberDetails(houseHoldIdForQuestion, localId, "", 1, 0, 0, domainId, aadharXmlData, 1);
                    } else {
                        md.insertHHMemberDetails(houseHoldIdForQuestion, localId, "", 1, 0, 0, domainId, aadharXmlData, 0);
                    }
                    md.updateHouseHoldMasterDetails("", 1, houseHoldIdForQuestion, houseHoldIdForQuestion);

                } else {
                    if (manualEntry) {
                        md.insertHHMemberDetails(newFamilyMemberHHId, localId, "", 1, 0, 0, domainId, aadharXmlData, 1);
                    } else {
                        md.insertHHMemberDetails(newFamilyMemberHHId, localId, "", 1, 0, 0, domainId, aadharXmlData, 0);
                    }
                }
            }

            Toast.makeText(getActivity(), "House hold details added", Toast.LENGTH_SHORT).show();
            rbExist.setEnabled(false);
            sharedPreference.setNewFamily("true");
            if (rbExist.isChecked()) {
                patientIdlist = md.getPatientIdFromHHMember(houseHoldIdForQuestion);
                System.out.println("patientIdlist " + patientIdlist);
                list = md.getPatientName(patientIdlist);
                System.out.println("list " + list.size());
                if (list != null && list.size() > 0) {
                    rbNew.setEnabled(false);
                    mspinner.setVisibility(View.VISIBLE);
                    btn_search.setVisibility(View.GONE);
                    et_hhid.setVisibility(View.GONE);
                    list.add(0, "Add members");
                    // Creating adapter for spinner
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
                    // Drop down layout style - list view with radio button
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // attaching data adapter to spinner
                    mspinner.setAdapter(dataAdapter);
                }
            }
        }
    }



    public void setNull (EditText e){
        e.setText("");
    }



    /**
     * Returns the current local time as "yyyy-MM-dd HH:mm:ss" in the default locale. This text is
     * stored in household and history rows.
     */
    public static  String getCurrentDateAndTime(){
        DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        String cDate   =  dateFormat2.format(date);
        return cDate ;
    }


    /**
     * Shows a non-cancellable confirmation dialog. With true it asks whether to change the family
     * head, and "Yes" (the negative button) leads to showDialog for a comment. With false it tells
     * the user to register, locks the head box as checked and sets the family preference to "new".
     */
    public void showid(final boolean isHeadChange)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Survey");
        if (isHeadChange)
        {
            builder.setMessage("Do you want to change head of the family");
            builder.setNegativeButton("Yes", new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int which) {
                    ad.dismiss();
                    showDialog(getActivity());

                }
            });
            builder.setPositiveButton("No", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which)
                {
                    mCbHead.setChecked(false);
                    ad.dismiss();

                }
            });
        }else{
            builder.setMessage("Please click on register to change head of the family");
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int which)
                {
                    mCbHead.setChecked(true);
                    mCbHead.setEnabled(false);
                    sharedPreference.setNewFamily("new");
                    ad.dismiss();
                }
            });
        }
        // The dialog cannot be cancelled, so the user must answer. The handlers dismiss it through
        // the ad field, which always holds the dialog shown last.
        ad = builder.create();
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);
        ad.show();

    }

    /**
     * Consumes a pending scan once per start: after processScannedData runs, adharResult is
     * emptied.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        System.out.println("result.toString()2 "+adharResult);
        if (adharResult!= null && !adharResult.isEmpty())
        {
            processScannedData(adharResult);
            adharResult ="";
        }

    }

    /**
     * Asks for a comment before a head change. A non-blank comment records newHHid from etaadhar
     * and the comment, then moves on to the final confirmation. Any dismissal unchecks the head
     * box, and any exception while building the dialog is only printed.
     */
    public void showDialog(final Context mcontext)
    {
        try {
            final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(mcontext).create();
            LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog, null);
            final EditText custom_message= (EditText) layout.findViewById(R.id.custom_message);
            Button custom_ok= (Button) layout.findViewById(R.id.custom_ok);
            custom_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A blank comment keeps the dialog open with a toast, so a head change is
                    // never stored without a comment.
                    if (custom_message.getText().toString().trim()!= null && !custom_message.getText().toString().trim().equals(""))
                    {
                        alertDialog.dismiss();
                        newHHid = etaadhar.getText().toString().trim();
                        changeHHidComments = custom_message.getText().toString().trim();
                        showid(false);
                    }else{
                        Toast.makeText(mcontext, "Please add comments", Toast.LENGTH_SHORT).show();
                    }

                }

            });

            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mCbHead.setChecked(false);
                }
            });
            alertDialog.setView(layout);
            alertDialog.show();
            alertDialog.setCancelable(true);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
