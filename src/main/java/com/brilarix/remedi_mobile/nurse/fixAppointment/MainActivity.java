/*
 * Lets a nurse search doctors by day, fee band, hour band, gender and speciality, pick one of a
 * doctor's time slots, attach a patient and book it, then take payment and schedule a reminder.
 * Every server call goes through MyTask with a source tag, and onTaskComplete dispatches on that
 * tag, so each step's follow-up runs there rather than right after the call. Booking is a chain:
 * slot list, slot choice, patient lookup, slot hold through changeslotstatus, booking, then either
 * the booked dialog for a zero fee or a Razorpay or SSLCommerz payment chosen by the saved gateway
 * type. The chosen doctor, slot, patient ids, consultation id and dates live in fields that later
 * steps read, so the steps must run in this order.
 */
package com.brilarix.remedi_mobile.nurse.fixAppointment;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dev.nscpl_sachin.scanit.BarcodeScan;
import com.dev.nscpl_sachin.scanit.CameraActivity;
import com.google.firebase.crash.FirebaseCrash;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.nurse.Survey.ConnectToServerInBackground;
import com.brilarix.remedi_mobile.nurse.activities.NurseScreen;
import com.brilarix.remedi_mobile.nurse.appointmentList.AppointmentList;
import com.brilarix.remedi_mobile.nurse.common.CircularNetworkImageView;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.ConnectivityReciever;
import com.brilarix.remedi_mobile.nurse.common.FileOperations;
import com.brilarix.remedi_mobile.nurse.common.ImageVolleyRequest;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Patient;
import com.brilarix.remedi_mobile.nurse.common.Utilss;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.MyTask;
import com.brilarix.remedi_mobile.nurse.createPatient.RegisterPatient;
import com.brilarix.remedi_mobile.nurse.fixAppointment.notificationServices.JobSchedulerService;
import com.brilarix.remedi_mobile.nurse.searchPatient.SearchPatient;
import com.brilarix.remedi_mobile.utils.Constants;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.sslwireless.sslcommerzlibrary.model.initializer.SSLCommerzInitialization;
import com.sslwireless.sslcommerzlibrary.model.response.SSLCTransactionInfoModel;
import com.sslwireless.sslcommerzlibrary.view.singleton.IntegrateSSLCommerz;
import com.sslwireless.sslcommerzlibrary.viewmodel.listener.SSLCTransactionResponseListener;
import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen and callback hub in one: it receives QR scan results, MyTask replies, Razorpay results
 * and SSLCommerz results, and most of its fields carry values from one callback to the next.
 */
public class MainActivity extends AppCompatActivity implements CameraActivity.ScanComplete, MyTask.MyTaskCompleteListener, PaymentResultWithDataListener,
        SSLCTransactionResponseListener {

    EditText searchDoctor;
    TextView min;
    TextView max;
    TextView minTime;
    TextView maxTime;
    EditText dateEdit;
    ImageView maxImage;
    ImageView minImage;
    RadioGroup radioGroup;
    RadioButton radioButton;
    ProgressDialog searchProgressDialog;
    ProgressDialog loadingProgressDialog;
    ConnectToServerInBackground connectAndGetResponseInBackground;
    Bitmap currencyImageBitmap;

    /**
     * selectedDate holds the chosen day as MM/dd/yyyy for server calls and getAlertTime, while
     * date holds the same day in the user's display format; offset is the device's raw GMT offset
     * as hours:minutes, set in searchOpRooms.
     */
    String nurseId, domain, nurseName, domainId, selectedDate, offset, date, url, did, currencySymbolImg, currencyName;

    /**
     * Doctors from the last findDoctors reply; adapter positions and doctorIndex index into this
     * list, so it must not change between a doctor tap and the getdoctorslots reply.
     */
    private List<Doctor> data;

    List<Doctor> filteredList;

    int yearnow;
    int month;
    int day;

    /**
     * real is the moment onCreate ran and serves as the earliest allowed date in every date check;
     * selected is the day chosen on the main date field.
     */
    Date real;
    Date selected;

    RangeSeekBar<Integer> seekBar;
    RangeSeekBar<Integer> seekBarTime;
    /**
     * Last accepted fee and hour ranges, restored when a drag breaks the minimum width; they stay
     * -1 until the first accepted move.
     */
    int preMin = -1, preMax = -1;
    int preMinTime = -1, preMaxTime = -1, minHour, maxHour,doctorIndex;
    /**
     * Smallest allowed gap between the two hour thumbs, in whole hours.
     */
    static final int SMALLEST_HOUR_FRACTION = 1;
    private EditText patientId;

    Dialog bookDialog;
    Dialog timeSlotDialog;

    LinearLayout headingLayout;
    /**
     * Filter values sent as strings in the finddoctors and slot requests; they start at the full 0
     * to 1000 fee and 0 to 24 hour ranges and change only on accepted seek bar moves or the
     * getmaxfee reply.
     */
    String minFee = "0";
    String maxFee = "1000";
    String minTym = "0";
    String  maxTym = "24";
    /**
     * Slot being booked; set by the confirm dialog or the booking methods, then read again after
     * the patient lookup, the slot hold and the payment replies.
     */
    TimeSlots timeSlots;
    DialogRecycleAdapter dialogRecycleAdapter;
    private RecyclerView recyclerView;
    /**
     * Doctor whose slot dialog is open; the fee, id and names used for booking, payment and the
     * reminder all come from here.
     */
    Doctor selectedDoc;
    ProgressDialog bookProgressDialog;
    ProgressDialog refreshTimelistProgDialog;

    MyDatabase database;

    private ArrayList<String> speciality_options;
    Spinner speciality;

    String specialization = "";
    /**
     * Slots shown in the slot dialog; its adapter holds this same list object, so date refreshes
     * must clear and refill it in place rather than assign a new list.
     */
    List<TimeSlots> timeList;
    DoctorAdapter adapter;
    /**
     * Extras from the launching Intent; a non-empty domainWiseId pre-fills the patient id field in
     * the book dialog.
     */
    String couponDetails = "";
	String domainWiseId="";
    /**
     * Paid coupon value from the coupon request, passed through the slot dialogs unchanged; it
     * stays null until that reply arrives.
     */
    String paidCoupons=null;
    /**
     * Id the server returns when a booking succeeds; payment requests, payment status reports and
     * reminder request codes are all keyed on it.
     */
    String consultationId="";

    /**
     * spe holds the spinner labels, starting with the All Specialities entry, and specialitylist
     * the parsed entries; both are filled by the domainSpecialist reply.
     */
    ArrayList<String> spe;
    ArrayList<SpecialityDetails> specialitylist;

    private static final int STORAGE_PERMISSION_CODE = 123;
    private String patientName, patientEmail, patientAge, patientGender, patientUid, patientCountry, patientState, patientMobile;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * realID is the server-side patient id used for booking and payment, while did is the id shown
     * to the nurse; either can come from patient search, registration, QR scan or the typed id.
     */
    String realID;

    Patient pExtract;
    Checkout checkout;
    String orderId;

    /**
     * Request code for the screenshot picker, kept apart from 10 (patient search) and 20 (patient
     * registration) in onActivityResult.
     */
    private int PICK_IMAGE_REQUEST = 1;
    private Dialog paymentImageDialog;
    private Bitmap paymentImageBitmap;

    ImageView paymentImageView;

    /**
     * Store credentials and transaction id from the getSslCommerzDetail reply, reused by IPN
     * validation and by failure reports.
     */
    private String transactionId = "";
    private String storeId = "";
    private String storePass = "";
    /**
     * True from launching the SSLCommerz screen until one of its callbacks runs; onResume treats a
     * still-true flag as a payment the user left without any result.
     */
    private boolean isSslSdkForeground = false;

    /**
     * Reads session values, wires the fee and hour seek bars, the date field and the speciality
     * spinner, and starts the fee range, speciality and currency image loads; the date field is
     * filled with today so a search can run before any date is picked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Base endpoint for every MyTask call in this screen except the SSLCommerz status reports,
        // which build their own URL.
        url = Config.getInstance(this).getProperty("NURSE_OPERATIONS_URL");
        // Razorpay resources are preloaded once here; the single Checkout instance is reused by
        // startPaymentFlow for every payment from this screen.
        Checkout.preload(getApplicationContext());
        checkout = new Checkout();
        checkout.setImage(R.drawable.logo);
        // FirebaseCrash breadcrumb lines like this one mark user actions throughout the screen and
        // do not affect the flow.
        FirebaseCrash.log(TAG + ":came in oncreate");
        minImage = (ImageView) findViewById(R.id.min_image);
        maxImage = (ImageView) findViewById(R.id.max_image);
        database = new MyDatabase(this);
        // The database stays open for the screen's life and is closed in onDestroy.
        database.open();
        Integer mini = 0;
        // userSession holds the logged-in nurse's id, name, currency symbol file name and domain;
        // each value reads as null when missing.
        SharedPreferences sp = getSharedPreferences("userSession", 0);
        nurseId = sp.getString("nurseid", null);
        nurseName = sp.getString("userName", null);
        currencySymbolImg = sp.getString("currencysymbolImg", null);
        currencyName = sp.getString("currencyName", null);
        Log.d("currencysymbImg frm sp=", "" + currencySymbolImg);
        if (currencySymbolImg == null) {
            Log.d("currencysymbImg frm db=", "" + database.checkCurrencyImage(currencySymbolImg));

        }
        domain = sp.getString("domainname", null);
        domainId = sp.getString("domainid", null);
        Bundle b = getIntent().getExtras();

        // Without extras both values keep their empty defaults; with extras a missing key sets
        // them to null, which the null checks in bookclick and fix_appointment_withsamedoc allow
        // for.
        if(b != null){

            couponDetails = b.getString("coupon");
			domainWiseId=b.getString("domainWiseId");
        }

        Button bb = (Button) findViewById(R.id.bb);
        TextView fix_doc_button = (TextView) findViewById(R.id.find_doc_button);

        min = (TextView) findViewById(R.id.min);
        max = (TextView) findViewById(R.id.max);
        minTime = (TextView) findViewById(R.id.mintime);
        maxTime = (TextView) findViewById(R.id.maxtime);
        // Labels start at the full default ranges so they match minFee, maxFee, minTym and maxTym
        // before any drag.
        min.setText(" 0");
        max.setText(" 1000");
        minTime.setText("00:00 hrs");
        maxTime.setText("24:00 hrs");

        data = new ArrayList<>();
        // Captured once here; every later date check compares against this moment, not the current
        // time.
        real = new Date();

        recyclerView = (RecyclerView) findViewById(R.id.recycleview);
        adapter = new DoctorAdapter(this, data);

        filteredList = new ArrayList<>();
        radioGroup = (RadioGroup) findViewById(R.id.rg);

        dateEdit = (EditText) findViewById(R.id.date_edittext);


        String testUrl = Config.getInstance(this).getProperty("NURSE_OPERATIONS_URL");
        Constants.printLogs(TAG, "urlDebug, testUrl: " + testUrl);

        // A stored path for this currency symbol means the image was downloaded earlier, so it is
        // loaded from internal storage instead of the network.
        if (database.checkCurrencyImage(currencySymbolImg) != null) {
            currencyImageBitmap = FileOperations.loadImageFromStorage(database.checkCurrencyImage(currencySymbolImg));
            maxImage.setImageBitmap(currencyImageBitmap);
            minImage.setImageBitmap(currencyImageBitmap);

        } else if (ConnectivityReciever.isConnected()) {
            // Downloads the symbol image off the main thread from the testing server's
            // currency_symbols folder, using currencySymbolImg as the file name.
            new AsyncTask<String, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(String... currency_icon_Url) {
                    String imageUrl = Config.getInstance(MainActivity.this).getProperty("TESTING_SERVER_URL") + "images/currency_symbols/" + currency_icon_Url[0];

                    // Any URL or I/O failure yields null, which onPostExecute treats as no image;
                    // the finally block closes the stream even when decoding throws.
                    try {
                        URL url = new URL(imageUrl);
                        InputStream in = url.openConnection().getInputStream();
                        try {
                            Bitmap image = BitmapFactory.decodeStream(in);
                            return image;
                        } finally {
                            in.close();
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Bitmap map) {

                    // On success the bitmap is saved, its path recorded against the symbol name so
                    // the next launch takes the cached branch above, and both fee icons updated on
                    // the main thread.
                    if (map != null) {
                        String path = FileOperations.saveToInternalStorage(map, MainActivity.this);
                        Log.d("currency imagepath=", "" + path);
                        database.insertCurrencyImagePath(currencySymbolImg, path);
                        currencyImageBitmap = map;
                        maxImage.setImageBitmap(currencyImageBitmap);
                        minImage.setImageBitmap(currencyImageBitmap);
                    }

                    super.onPostExecute(map);
                }
            }.execute(currencySymbolImg);
        }

        // Fetches the domain's fee range so the fee bar can be narrowed; offline, the bar keeps
        // its 0 to 1000 range.
        if (ConnectivityReciever.isConnected()) {
            getmaxfee();
        } else {
            Toast.makeText(this, R.string.connect_to_internet, Toast.LENGTH_SHORT).show();
        }


        headingLayout = (LinearLayout) findViewById(R.id.heading);

        // The action bar shows a custom layout; its title view is then found by resource name and
        // given the appointment title.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_home);

        actionBar.setDisplayHomeAsUpEnabled(true);
        TextView textView = (TextView) findViewById(getResources().getIdentifier("title", "id", getPackageName()));
        textView.setText(R.string.make_appointment);
        actionBar.show();




        seekBar = new RangeSeekBar<Integer>(this);
        seekBar.setRangeValues(mini, 1000);


        // From here seekBar is the bar from the layout; in this code its range changes only in the
        // getmaxfee reply.
        seekBar = (RangeSeekBar) findViewById(R.id.rangeSeekbar);

        seekBarTime = (RangeSeekBar) findViewById(R.id.rangeSeekbar2);
        // Hours run from 0 to 24 in whole steps.
        seekBarTime.setRangeValues(mini, 24);

        // Listeners fire during drags, so the width checks below run on every step, not only when
        // the thumb is released.
        seekBar.setNotifyWhileDragging(true);
        seekBarTime.setNotifyWhileDragging(true);

        // Rejects fee ranges 100 wide or narrower: the moved thumb snaps back to the last accepted
        // value and the bar stays disabled until the dialog's OK. Example: moving min to 450 while
        // max is 500 gives a width of 50, so min returns to preMin; with min 200 and max 400 the
        // width is 200, so both values are kept and the labels updated.
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                FirebaseCrash.log(TAG + ":seekbar changed");
                Log.d("min value : max Value ", " " + minValue + ": " + maxValue);
                if ((maxValue - minValue) == 100 || (maxValue - minValue) < 100) {

                    bar.setEnabled(false);
                    // Only the thumb that moved is restored, found by comparing each value with
                    // the last accepted pair.
                    if (minValue != preMin) {
                        seekBar.setSelectedMinValue(preMin);
                    } else if (maxValue != preMax) {
                        seekBar.setSelectedMaxValue(preMax);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setNegativeButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            seekBar.setEnabled(true);
                        }
                    });
                    builder.setCancelable(false);
                    builder.setMessage(R.string.fees_less_than_100).show();
                } else {
                    // Accepted values become the new fallback pair and the fee strings sent with
                    // the next finddoctors request.
                    preMin = minValue;
                    preMax = maxValue;


                    minFee = String.valueOf(minValue);
                    maxFee = String.valueOf(maxValue);
                    min.setText(Integer.toString(minValue));
                    max.setText(Integer.toString(maxValue));
                }
            }

        });


        // Same pattern with a one-hour minimum: equal thumbs such as 9 and 9 are rejected, while 9
        // and 10 are kept and sent as minhrs 9 and maxhrs 10.
        seekBarTime.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

                FirebaseCrash.log(TAG + ":seekbartime changed");
                Log.d("min hour : Maxhour", " " + minValue + " :" + maxValue);


                if ((maxValue - minValue) < (float) SMALLEST_HOUR_FRACTION) {

                    bar.setEnabled(false);
                    if (minValue != preMinTime) {
                        seekBarTime.setSelectedMinValue(preMinTime);
                    } else if (maxValue != preMaxTime) {
                        seekBarTime.setSelectedMaxValue(preMaxTime);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setNegativeButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            seekBarTime.setEnabled(true);
                        }
                    });
                    builder.setCancelable(false);
                    builder.setMessage(R.string.min_timeslot_ishour).show();
                } else {
                    preMinTime = minValue;
                    preMaxTime = maxValue;


                    // Values are whole hours, so the labels always end in :00.
                    minHour = seekBarTime.getSelectedMinValue() / 1;
                    maxHour = seekBarTime.getSelectedMaxValue() / 1;

                    minTime.setText(minHour + ":00 hrs");
                    maxTime.setText(maxHour + ":00 hrs");
                    minTym = Integer.toString(minHour);
                    maxTym = Integer.toString(maxHour);
                }

            }
        });

        // Shared by the date listener and the default-date code below; it is created after real,
        // so today's date set on it keeps a later time of day and passes the not-in-the-past
        // check.
        final Calendar calendar = Calendar.getInstance();

        // Accepts today or later, stores the day in both formats, shows the display form and
        // reruns the doctor search; an earlier day clears the field, which blocks searches until a
        // new date is picked.
        final DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                calendar.set(year, month, day);
                selected = calendar.getTime();

                // These formatters only feed the log line.
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss");
                Log.d("real : select ", " " + formatter.format(real) + " :" + formatter.format(selected));
                // before or equals: the exact same instant also counts as allowed.
                if (real.before(selected) || real.equals(selected)) {

                    SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
                    SimpleDateFormat format1 = new SimpleDateFormat("MM/dd/yyyy");

                    selectedDate = format1.format(selected);
                    Log.d("date===", " " + selectedDate);

                    // The display format comes from the userSession dateformat preference, applied
                    // by Utilss.
                    date = Utilss.getDateinDateformat(selected, getSharedPreferences("userSession", 0).getString("dateformat", null));
                    dateEdit.setText(date);

                    searchOpRooms();


                } else {
                    Toast.makeText(MainActivity.this, R.string.please_choose_future_date, Toast.LENGTH_SHORT).show();
                    dateEdit.setText("");
                }
            }
        };

        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":dateedit clicked");
                // The picker opens on the current day and cannot go earlier, so the past-date
                // branch in the listener is a second guard.
                DatePickerDialog dialog = new DatePickerDialog(MainActivity.this, listener, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

                dialog.getDatePicker().setMinDate(System.currentTimeMillis());
                dialog.show();

            }
        });


        // Sets the default search day to today before any picker use, which satisfies the
        // non-empty date check in searchOpRooms on first load.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        selected = calendar.getTime();
        SimpleDateFormat monthYearDayFormat = new SimpleDateFormat("MM/dd/yyyy");
        selectedDate = monthYearDayFormat.format(selected);
        Log.d("date===", " " + selectedDate);
        date = Utilss.getDateinDateformat(selected, getSharedPreferences("userSession", 0).getString("dateformat", null));
        dateEdit.setText(date);


        // filteredList starts as a copy of data, which is still empty at this point.
        filteredList.addAll(data);

        speciality = (Spinner) findViewById(R.id.speciality_spinner);

        // The All Specialities entry stays first; searchOpRooms maps it to an empty speciality
        // filter, and specialist() appends the domain's entries when its reply arrives.
        spe = new ArrayList<>();
        specialitylist = new ArrayList<>();
        spe.add("All Specialities");
        specialist();

        ArrayAdapter<String> specialist = new ArrayAdapter<String>(this, R.layout.spinner_view_item, spe);

        specialist.setDropDownViewResource(R.layout.spinner_row);
        speciality.setAdapter(specialist);

        // Every selection reruns the search; a Spinner also reports its initial selection once
        // laid out, which starts a first search for today.
        speciality.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {

                searchOpRooms();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });
        speciality.setVisibility(View.VISIBLE);

        // The find button reruns the search with whatever filters are set.
        fix_doc_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchOpRooms();
            }
        });


    }

    /**
     * Collects the speciality and time zone filters, then runs searchit only when a date is
     * present and the device is online; the progress dialog is closed by the findDoctors reply.
     */
    private void searchOpRooms() {


        FirebaseCrash.log(TAG + ":searched clicked");
        searchProgressDialog = new ProgressDialog(this);
        searchProgressDialog.setTitle(R.string.please_wait);
        searchProgressDialog.setMessage(getString(R.string.searching_available_doctor));
        searchProgressDialog.setCancelable(true);
        searchProgressDialog.setCanceledOnTouchOutside(false);

        // Speciality is sent lower-cased; the All Specialities label becomes an empty string,
        // meaning no speciality filter.
        String sp = speciality.getSelectedItem().toString().toLowerCase();
        if (sp.equalsIgnoreCase("All Specialities")) {
            specialization = "";
        } else {
            specialization = sp;
        }

        // raw offset from GMT as hours:minutes
        int totalOffsetMinutes = TimeZone.getDefault().getRawOffset() / 1000 / 60;
        // Example: a raw offset of 19800000 ms gives 330 minutes, sent as 5:30; a zero offset
        // gives 0:0, with no zero padding.
        offset = totalOffsetMinutes / 60 + ":" + totalOffsetMinutes % 60;
        Log.d("timezone==", " " + offset);

        // An empty date field, as left by the past-date branch of the picker, stops the search
        // with a prompt and sends nothing.
        if (dateEdit.getText().toString().length() > 0) {

            if (ConnectivityReciever.isConnected()) {
                // The dialog appears only when a request is really sent; the findDoctors reply
                // closes it.
                searchProgressDialog.show();
                searchit();

            } else {

                Toast.makeText(MainActivity.this, R.string.connect_to_internet, Toast.LENGTH_SHORT).show();
            }


        } else {

            Toast.makeText(MainActivity.this, R.string.choose_date, Toast.LENGTH_SHORT).show();
            searchProgressDialog.dismiss();
        }


    }

    /**
     * Binds a new DoctorAdapter over data, the argument being only logged, and routes each doctor
     * tap to gettimelist behind a blocking progress dialog that the getdoctorslots reply
     * dismisses.
     */
    public void doctorcall(List<Doctor> filteredList) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DoctorAdapter(this, data);
        adapter.dfilter.string = "yo";
        Log.d("in doctor call list==", " " + filteredList.size());
        recyclerView.setAdapter(adapter);


        adapter.SetOnItemClickListener(new DoctorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FirebaseCrash.log(TAG + ":adapter clicked");
                Log.d("doctorclick", " on position " + position);
                searchProgressDialog = new ProgressDialog(MainActivity.this);
                searchProgressDialog.setMessage(getString(R.string.please_wait));
                searchProgressDialog.setCancelable(false);
                searchProgressDialog.setCanceledOnTouchOutside(false);
                searchProgressDialog.show();
                gettimelist(position);
            }
        });
    }

    /**
     * Starts the getdoctorslots request for the doctor at position, filtered by the hour band; it
     * returns a new empty list, which the reply fills before opening the slot dialog for
     * doctorIndex.
     */
    public List<TimeSlots> gettimelist(int position) {
        Log.d("slot id==>", " " + data.get(position).getSlotId());
        doctorIndex=position;
        timeList = new ArrayList<>();
        try {
            // slotids is the doctor's slot id from the findDoctors reply; offset must already be
            // set by searchOpRooms.
            String param = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("getdoctorslots", "UTF-8") +
                    "&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8") +
                    "&" + URLEncoder.encode("slotids", "UTF-8") + "=" + URLEncoder.encode("" + data.get(position).getSlotId(), "UTF-8") +
                    "&" + URLEncoder.encode("minhrs", "UTF-8") + "=" + URLEncoder.encode(minTym, "UTF-8") +
                    "&" + URLEncoder.encode("maxhrs", "UTF-8") + "=" + URLEncoder.encode(maxTym, "UTF-8");
            // getdoctorslots is the source tag onTaskComplete dispatches on; tags must match its
            // case labels exactly.
            new MyTask(MainActivity.this).execute(url, param, "getdoctorslots");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return timeList;
    }

    /**
     * Shows the slot dialog for data[pos] over timeList with the doctor's details, and lets the
     * nurse move the day back or forward or pick a slot; each day change calls refreshtimelist,
     * which refills timeList in place.
     */
    public void doctorclick(int pos) {


        FirebaseCrash.log(TAG + ":doctorclick clicked");
        timeSlotDialog = new Dialog(this);
        timeSlotDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        timeSlotDialog.setContentView(androidx.core.R.layout.custom_dialog);
        timeSlotDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        TextView dateedit = (TextView) timeSlotDialog.findViewById(R.id.date_tv);
        TextView availableSlotsText = (TextView) timeSlotDialog.findViewById(R.id.text_available_slots);

        ImageView previousDate = (ImageView) timeSlotDialog.findViewById(R.id.previousdate_button);
        ImageView nextDate = (ImageView) timeSlotDialog.findViewById(R.id.nextdate_button);
        ImageView ivCalender = (ImageView) timeSlotDialog.findViewById(R.id.ivCalender);


        // Doctor Info //
        LinearLayout llayDocInfo =  (LinearLayout) timeSlotDialog.findViewById(R.id.doc_info);
        CircularNetworkImageView docImage = (CircularNetworkImageView) timeSlotDialog.findViewById(R.id.doc_img);
        TextView docName =  (TextView) timeSlotDialog.findViewById(R.id.textview_1);
        TextView docSpecial =  (TextView) timeSlotDialog.findViewById(R.id.textview_2);
        TextView docQualification =  (TextView) timeSlotDialog.findViewById(R.id.textview_3);

        availableSlotsText.setText(R.string.available_slot_text);

        Log.d("date after clicking doc", " " + date);
        dateedit.setText(date);
        // selectedDoc is fixed here and used by every later booking and payment step until another
        // doctor is opened.
        selectedDoc = data.get(pos);
        RecyclerView recyclerView = (RecyclerView) timeSlotDialog.findViewById(R.id.recycleview2);
        // The adapter wraps timeList itself, the list the getdoctorslots reply has just filled.
        dialogRecycleAdapter = new DialogRecycleAdapter(getApplicationContext(), timeList);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(dialogRecycleAdapter);

        // Day navigation in this dialog uses its own calendar seeded from the main screen's
        // selected day; it also writes selectedDate, which the later booking calls send.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(selected);


        // The calendar icon is hidden; the day changes by tapping the date text or the arrows.
        ivCalender.setVisibility(View.GONE);
        llayDocInfo.setVisibility(View.VISIBLE);

        {
            // The header is filled only when a doctor exists at pos.
            if (selectedDoc == null) {
                Constants.printLogs(TAG, "docDebug, selectedDoc is null...");
            } else {
                Constants.printLogs(TAG, "docDebug, selectedDoc not null....");
                Constants.printLogs(TAG, "docDebug, doctorName: " + selectedDoc.getDoctorName());
                Constants.printLogs(TAG, "docDebug, doctorImage: " + selectedDoc.getDoctorImage());
                Constants.printLogs(TAG, "docDebug, specialization: " + selectedDoc.getSpecialization());
                Constants.printLogs(TAG, "docDebug, qualification: " + selectedDoc.getQualification());

                // Volley loads the doctor photo with the profile image while loading and the alert
                // icon on error; any exception from the loader falls back to the bundled profile
                // image.
                try {
                    String doc_image_url = selectedDoc.getDoctorImage();
                    ImageLoader imageLoader = ImageVolleyRequest.getInstance(MainActivity.this).getImageLoader();
                    imageLoader.get(doc_image_url, ImageLoader.getImageListener(docImage,
                            R.drawable.user_profile, android.R.drawable.ic_dialog_alert));

                } catch (Exception e) {
                    e.printStackTrace();
                    docImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.user_profile));
                }

                // The name line shows the doctor with the organization in brackets.
                docName.setText(selectedDoc.getDoctorName() + " (" + selectedDoc.getOrganization() + ")");
                docSpecial.setText(selectedDoc.getSpecialization());
                docQualification.setText(selectedDoc.getQualification());

            }
        }

        // Same rule as the main date picker, but it refreshes this doctor's slots instead of
        // rerunning the doctor search, and updates selectedDate.
        final DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                calendar.set(year, month, day);
                Date select = calendar.getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss");
                Log.d("real : select ", " " + formatter.format(real) + " :" + formatter.format(select));
                if (real.before(select) || real.equals(select)) {

                    SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
                    SimpleDateFormat format1 = new SimpleDateFormat("MM/dd/yyyy");
                    selectedDate = format1.format(select);
                    Log.d("date===", " " + selectedDate);
                    dateedit.setText(Utilss.getDateinDateformat(select, getSharedPreferences("userSession", 0).getString("dateformat", null)));

                    Log.d("new Time", "  " + refreshtimelist(pos, selectedDate).toString());

                } else {

                    Toast.makeText(MainActivity.this, R.string.please_choose_future_date, Toast.LENGTH_SHORT).show();
                    dateedit.setText("");
                }
            }
        };

        dateedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":dateedit clicked inside doctorclick");
                DatePickerDialog dialog = new DatePickerDialog(MainActivity.this, listener, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMinDate(System.currentTimeMillis());
                dialog.show();

            }
        });


        // Steps one day back; a day before real is undone with calendar.add(+1) so the calendar
        // and the shown date stay in step.
        previousDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":previous clicked inside doctorclick");
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                Date previous = calendar.getTime();
                if (real.before(previous) || real.equals(previous)) {
                    dateedit.setText(Utilss.getDateinDateformat(previous, getSharedPreferences("userSession", 0).getString("dateformat", null)));
                    SimpleDateFormat format1 = new SimpleDateFormat("MM/dd/yyyy");
                    selectedDate = format1.format(previous);
                    Log.d("new Time", "  " + selectedDate);

                    Log.d("new Time", "  " + refreshtimelist(pos, selectedDate).toString());
                } else {
                    calendar.add(Calendar.DAY_OF_MONTH, +1);
                    Toast.makeText(MainActivity.this, "Cant set", Toast.LENGTH_SHORT).show();

                }
            }
        });

        // Steps one day forward and refreshes the slots for the new day.
        nextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FirebaseCrash.log(TAG + ":nextbutton clicked inside doctorclick");
                calendar.add(Calendar.DAY_OF_MONTH, +1);
                Date next = calendar.getTime();
                if (real.before(next) || real.equals(next)) {

                    dateedit.setText(Utilss.getDateinDateformat(next, getSharedPreferences("userSession", 0).getString("dateformat", null)));
                    SimpleDateFormat format1 = new SimpleDateFormat("MM/dd/yyyy");
                    selectedDate = format1.format(next);


                    Log.d("new Time", "  " + refreshtimelist(pos, selectedDate).toString());
                } else {
                    Toast.makeText(MainActivity.this, R.string.cannot_select, Toast.LENGTH_SHORT).show();
                }

            }
        });


        // Resized to wrap its content after the earlier full-screen layout, just before showing.
        timeSlotDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        timeSlotDialog.show();

        // Tapping a slot passes its index in timeList; a doctor whose specialization equals Obst.
        // & Gynaec., ignoring case, first gets the gender warning, while others go straight to the
        // confirm dialog.
        dialogRecycleAdapter.SetOnItemClickListener(new DialogRecycleAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                FirebaseCrash.log(TAG + ":dialogRecycleAdapter clicked inside doctorclick");

                String docSpeciality = selectedDoc.specialization;
                Constants.printLogs(TAG,"DocSpecialityDebug, docSpeciality: "+docSpeciality);

                if(docSpeciality.equalsIgnoreCase("Obst. & Gynaec.")){

                    showGenderDialog(view,position,timeList, dateedit.getText().toString(),selectedDoc,couponDetails,paidCoupons);
                }else {

                    showAppointmentConfirmDialog(view,position,timeList, dateedit.getText().toString(),selectedDoc,couponDetails,paidCoupons);
                }

            }
        });

    }

    /**
     * Copies s as plain text to the system clipboard, replacing what was there.
     */
    private void setClipboard(String s) {

        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clipData = ClipData.newPlainText("Copied Text",s);

        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * Shows the chosen doctor, day and slot for a last check; Book stores the day and slot in the
     * date and timeSlots fields and opens patient search with request code 10, whose result
     * continues the booking in onActivityResult.
     */
    private void showAppointmentConfirmDialog(View view, int pos, List<TimeSlots> timelist, String appointmentDate,Doctor selectedDoc,String couponDetails, String paidCoupons) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.appointment_confirmation_dialog);

        String currencyUsed;
        // The currency label follows the gateway: the sslcommerz type shows the bdt string, and
        // any other value, including the empty default, shows rs.
        String paymentGWType = getSharedPreferences("APP_CONFIGURATION_PREFERENCE", 0).getString("PAYMENT_GATEWAY_TYPE", "");
        if(paymentGWType.equalsIgnoreCase(getResources().getString(R.string.sslcommerz))){
            currencyUsed = getResources().getString(R.string.bdt);
        }else{
            currencyUsed = getResources().getString(R.string.rs);
        }

        // Built from the passed doctor and the slot at pos in timelist; fromtime and totime are
        // shown as the server sent them.
        String appointmentsDetails = "Please confirm the appointment details once again : " +
                "\n " +
                "\n Hospital Name : "+selectedDoc.getOrganization()+
                "\n Doctor Name : "+selectedDoc.getDoctorName()+
                "\n Date : "+appointmentDate +
                "\n Time : "+timelist.get(pos).fromtime+" - "+timelist.get(pos).totime+
                "\n Amount : "+currencyUsed+selectedDoc.getFee();

        // The Amount line is dropped when the fee is null, empty or "0", matching the free path
        // that skips payment.
        if (this.selectedDoc.getFee() == null || this.selectedDoc.getFee().isEmpty() || this.selectedDoc.getFee().equalsIgnoreCase("0")) {
            appointmentsDetails = "Please confirm the appointment details once again : " +
                    "\n " +
                    "\n Hospital Name : "+selectedDoc.getOrganization()+
                    "\n Doctor Name : "+selectedDoc.getDoctorName()+
                    "\n Date : "+appointmentDate +
                    "\n Time : "+timelist.get(pos).fromtime+" - "+timelist.get(pos).totime;
        }

        LinearLayout paymentInfoLay = dialog.findViewById(R.id.payment_info_layout);
        TextView acdInfoTv = (TextView) dialog.findViewById(R.id.acd_info_tv);
        TextView paytmNumberTV = dialog.findViewById(R.id.paytm_number_tv);
        TextView upiAddressTV = dialog.findViewById(R.id.upi_address_tv);
        Button acdBookBtn = (Button) dialog.findViewById(R.id.acd_book_btn);
        Button acdCancelBtn = (Button) dialog.findViewById(R.id.acd_cancel_btn);
        ImageView paytmNumberCopyIv = dialog.findViewById(R.id.paytm_number_copy_iv);
        ImageView upiAddressCopyIv = dialog.findViewById(R.id.upi_address_copy_iv);

        // The copy icons put the shown payment number and UPI address on the clipboard.
        paytmNumberCopyIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setClipboard(paytmNumberTV.getText().toString());
                Toast.makeText(MainActivity.this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });

        upiAddressCopyIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setClipboard(upiAddressTV.getText().toString());
                Toast.makeText(MainActivity.this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });

        acdInfoTv.setText(appointmentsDetails);


        acdCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        acdBookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before patient search opens; date is overwritten with the
                // dialog's display date, which the booked dialog shows later.
                dialog.cancel();
                date = appointmentDate;
                timeSlots = timelist.get(pos);
                Constants.printLogs(TAG,"timeSlotDebug, timeSlots: "+timeSlots.totime+", getTotime: "+timeSlots.getTotime());

                // Request code 10 brings the chosen patient back to onActivityResult, which
                // continues with startBook.
                Intent intent = new Intent(v.getRootView().getContext(), SearchPatient.class);
                intent.putExtra("source", "appointment");
                startActivityForResult(intent, 10);

            }
        });

        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Warning dialog that back and outside taps cannot dismiss; Book continues to the confirm
     * dialog only when the checkbox is ticked, otherwise the tap does nothing.
     */
    private void showGenderDialog(View view, int pos, List<TimeSlots> timeslist, String chosenDate, Doctor selectedDoc, String couponDetails, String paidCoupons) {

        final Dialog genderDialog = new Dialog(this);
        genderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        genderDialog.setContentView(R.layout.gender_warning_dialog);
		genderDialog.setCancelable(false);

        CheckBox cbGenderWarning = genderDialog.findViewById(R.id.cb_gender_warning);
        Button acdBookBtn = (Button) genderDialog.findViewById(R.id.acd_book_btn);
        Button acdCancelBtn = (Button) genderDialog.findViewById(R.id.acd_cancel_btn);

        acdCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                genderDialog.dismiss();
            }
        });

        acdBookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(cbGenderWarning.isChecked()){

                    showAppointmentConfirmDialog(v,pos,timeslist, chosenDate,selectedDoc,couponDetails,paidCoupons);
                    genderDialog.dismiss();
                }
            }
        });

        genderDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        genderDialog.show();
    }

    /**
     * Book dialog for entering or finding a patient for timelist[position]: search returns via
     * request 10, registration via 20, QR scan via onScanComplete, and Fix starts the
     * searchpatient check that leads to the hold and booking.
     */
    public void bookclick(View view, int position, List<TimeSlots> timelist, String date) {


        bookDialog = new Dialog(this);
        bookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bookDialog.setContentView(R.layout.book_doctordialog);

        patientId = (EditText) bookDialog.findViewById(R.id.et_patient_id);
        LinearLayout Register_patient = (LinearLayout) bookDialog.findViewById(R.id.registerpatient_layout);
        LinearLayout Search_patient = (LinearLayout) bookDialog.findViewById(R.id.search_patient_layout);
        Button fix_appointment = (Button) bookDialog.findViewById(R.id.fix_appiontmentbtn);
        LinearLayout qrcode = (LinearLayout) bookDialog.findViewById(R.id.qr_code_lay);

// Pre-fills the patient id passed by the launching screen.
if(domainWiseId!=null && !domainWiseId.isEmpty())
		{
			patientId.setText(domainWiseId);
		}

        Search_patient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseCrash.log(TAG + ":searchpatient clicked inside bookclick");

                Intent intent = new Intent(view.getRootView().getContext(), SearchPatient.class);
                intent.putExtra("source", "appointment");
                startActivityForResult(intent, 10);

            }
        });

        // Registration returns with request code 20, which fills the id field but does not start
        // booking.
        Register_patient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FirebaseCrash.log(TAG + ":registerpatient clicked inside bookclick");

                Intent intent = new Intent(view.getRootView().getContext(), RegisterPatient.class);
                intent.putExtra("source", "appointment");
                startActivityForResult(intent, 20);
            }
        });


        // The QR link goes through scanQr, so the camera permission check happens first.
        qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FirebaseCrash.log(TAG + ":qr_code_lay clicked inside bookclick");

                scanQr();
            }
        });


        fix_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                FirebaseCrash.log(TAG + ":fixappointment clicked inside bookclick");

                Log.d("Patient ID ", ":" + patientId.getText().toString());
                // Whitespace-only ids are rejected before any network call.
                if (!patientId.getText().toString().trim().equals("")) {
                    TimeSlots timeSlots1 = timelist.get(position);
                    String p_id = patientId.getText().toString();

                    bookProgressDialog = new ProgressDialog(MainActivity.this);
                    bookProgressDialog.setMessage(getString(R.string.please_wait));
                    bookProgressDialog.show();


                    // searchpatient verifies the id and its reply starts the slot hold; with no
                    // realID yet, searchPatientbyId also asks the server to resolve it, and its
                    // reply sets realID.
                    searchPatientforBook(timeSlots1);

                    if (realID == null) {
                        searchPatientbyId();

                    }


                } else {
                    Toast.makeText(MainActivity.this, R.string.valid_ID, Toast.LENGTH_SHORT).show();

                }


            }

        });

        bookDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        bookDialog.show();
        loadingProgressDialog.dismiss();

    }

    /**
     * Scans only with camera permission; otherwise it asks with request code 1, and
     * onRequestPermissionsResult starts the scan once granted.
     */
    public void scanQr() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            BarcodeScan.initiateScan(this);
        }
    }

    /**
     * Code 1 is the camera request from scanQr and STORAGE_PERMISSION_CODE the storage request
     * from requestStoragePermission; an empty grantResults, as on a cancelled request, counts as
     * denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1 && grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            BarcodeScan.initiateScan(this);
        }
        else if (requestCode == 1) {
            Toast.makeText(this, R.string.camera_permission, Toast.LENGTH_SHORT).show();
        }

        if (requestCode == STORAGE_PERMISSION_CODE){
            if (grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                showFileChooser();
            }else {
                Toast.makeText(this, R.string.storage_permission, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handles three results: 10 from patient search, which stores the patient and starts the slot
     * hold; 20 from registration, which stores the ids and shows did; and PICK_IMAGE_REQUEST,
     * which previews the screenshot.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Data..", ":" + data);
        Log.d("requestCode..", ":" + requestCode);
        Log.d("resultCode..", ":" + resultCode);



        if (requestCode == 10) {

            Log.d("Data..", ":" + data);

            // A null Intent, as after backing out of search, leaves every patient field as it was
            // and books nothing.
            if (data != null) {
                Log.d("data sent", ":" + realID);
                realID = data.getStringExtra("id");
                did = data.getStringExtra("did");
                patientName = data.getStringExtra("patientName");
                patientEmail = data.getStringExtra("patientEmail");
                patientAge = data.getStringExtra("patientAge");
                patientGender = data.getStringExtra("patientGender");
                patientUid = data.getStringExtra("patientUid");
                patientCountry = data.getStringExtra("patientCountry");
                patientState = data.getStringExtra("patientState");
                patientMobile = data.getStringExtra("patientMobile");
                // Both branches hold the slot with startBook; the fee matters only later, when the
                // fixappointment reply chooses between the booked dialog and payment.
                if (selectedDoc.getFee().equals("0")) {
                    Log.d("TAG", "amount select " + selectedDoc.getFee());
                    startBook(timeSlots);
                } else {
                    Constants.printLogs(TAG,"timeSlotDebug, (onActivityResult) timeSlots: "+timeSlots.totime+", getTotime: "+timeSlots.getTotime());
                    startBook(timeSlots);
                }
            }

        } else if (requestCode == 20) {

            if (data != null) {
                realID = data.getStringExtra("id");
                did = data.getStringExtra("did");
                Log.d("datasentRegister", ":" + realID + " " + did);
                // patientId is the book dialog's field, so this result is expected only from that
                // dialog's Register link after bookclick ran.
                patientId.setText(did);
            }
        }else if(requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data!= null && data.getData() != null) {

            Uri filepath = data.getData();

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),filepath);
                paymentImageBitmap = bitmap;
                if(paymentImageBitmap != null){
                    // Only the preview is scaled to 1080x1024; paymentImageBitmap keeps the picked
                    // size, and uploadtoserver scales its own copy.
                    Bitmap bmp = Bitmap.createScaledBitmap(paymentImageBitmap,1080,1024,true);

                    paymentImageView.setImageBitmap(bmp);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the finddoctors query from domain, offset, day, fee and hour bands, gender and
     * speciality; the findDoctors reply fills data and shows the list.
     */
    public void searchit() {
        Log.d("domain", " " + domainId);
        Log.d("offset", " " + offset);
        Log.d("availdate", " " + selectedDate);
        Log.d("availdate", " " + selectedDate);
        Log.d("minfee", " " + minFee);
        Log.d("maxfee", " " + maxFee);

        // With no radio button checked, radioButton keeps the last button found; the gender is
        // read from its label.
        if (radioGroup.getCheckedRadioButtonId() != -1) {
            radioButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
        }
        String gen = radioButton.getText().toString();
        // Labels map to Male or Female ignoring case; any other label, such as a both option,
        // sends Both.
        if (gen.equalsIgnoreCase("male")) {
            Log.d("gender", " male");
            gen = "Male";
        } else if (gen.equalsIgnoreCase("female")) {
            Log.d("gender", " female");
            gen = "Female";
        } else {
            Log.d("gender", " both");
            gen = "Both";
        }

        Log.d("minhrs", " " + minTym);
        Log.d("maxhrs", " " + maxTym);
        try {
            String param = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("finddoctors", "UTF-8") +
                    "&" + URLEncoder.encode("domain", "UTF-8") + "=" + URLEncoder.encode(domainId, "UTF-8") +
                    "&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8") +
                    "&" + URLEncoder.encode("availdate", "UTF-8") + "=" + URLEncoder.encode(selectedDate, "UTF-8") +
                    "&" + URLEncoder.encode("minfee", "UTF-8") + "=" + URLEncoder.encode(minFee, "UTF-8") +
                    "&" + URLEncoder.encode("maxfee", "UTF-8") + "=" + URLEncoder.encode(maxFee, "UTF-8") +
                    "&" + URLEncoder.encode("minhrs", "UTF-8") + "=" + URLEncoder.encode(minTym, "UTF-8") +
                    "&" + URLEncoder.encode("maxhrs", "UTF-8") + "=" + URLEncoder.encode(maxTym, "UTF-8") +
                    "&" + URLEncoder.encode("gender", "UTF-8") + "=" + URLEncoder.encode(gen, "UTF-8") +
                    "&" + URLEncoder.encode("speciality", "UTF-8") + "=" + URLEncoder.encode(specialization, "UTF-8");
            new MyTask(MainActivity.this).execute(url, param, "findDoctors");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests slots for the doctor at position on chosenDate in MM/dd/yyyy; it returns the
     * current timeList, which the refreshtimelist reply later clears and refills, so the value
     * logged by callers is the list before the reply.
     */
    public List<TimeSlots> refreshtimelist(int position, String chosenDate) {
        refreshTimelistProgDialog = new ProgressDialog(this);
        refreshTimelistProgDialog.setMessage(getString(R.string.please_wait));
        refreshTimelistProgDialog.show();
        Log.d("action", " getdoctorslotsfordatechange");
        Log.d("offset", offset);
        Log.d("doctor_id", data.get(position).getDid());
        Log.d("chosenDate", chosenDate);
        Log.d("minhrs", String.valueOf(minHour));
        Log.d("maxhrs", String.valueOf(maxTym));
        try {
            // minhrs is sent from minHour, which stays 0 until an hour move is accepted, and
            // maxhrs from the maxTym string.
            String param = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("getdoctorslotsfordatechange", "UTF-8") +
                    "&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8") +
                    "&" + URLEncoder.encode("doctor_id", "UTF-8") + "=" + URLEncoder.encode(data.get(position).getDid(), "UTF-8") +
                    "&" + URLEncoder.encode("chosenDate", "UTF-8") + "=" + URLEncoder.encode(chosenDate, "UTF-8") +
                    "&" + URLEncoder.encode("minhrs", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(minHour), "UTF-8") +
                    "&" + URLEncoder.encode("maxhrs", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(maxTym), "UTF-8");
            new MyTask(MainActivity.this).execute(url, param, "refreshtimelist");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return timeList;
    }


    /**
     * Holds the slot by setting its status to 0; a reply of 1 goes on to fixPatientAppointment and
     * 0 reports the slot as taken.
     */
    public void startBook(TimeSlots timeSlots1) {
        timeSlots = timeSlots1;

        try {

            String param = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("changeslotstatus", "UTF-8") +
                    "&" + URLEncoder.encode("slotId", "UTF-8") + "=" + URLEncoder.encode(timeSlots.getId(), "UTF-8") +
                    "&" + URLEncoder.encode("status", "UTF-8") + "=" + URLEncoder.encode("0", "UTF-8") +
                    "&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8");

            Constants.printLogs(TAG,"changeslotstatusDebug, param: "+param);

            new MyTask(MainActivity.this).execute(url, param, "changeslotstatus");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the current slot's status back to 1, releasing the hold placed by startBook after the
     * server refuses the booking; the clearoldslot reply has no case in onTaskComplete beyond the
     * shared checks.
     */
    public void clearOldSlot() {
        Log.d(TAG, "slots, id " + timeSlots.getId());
        try {

            String param = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("changeslotstatus", "UTF-8") +
                    "&" + URLEncoder.encode("slotId", "UTF-8") + "=" + URLEncoder.encode(timeSlots.getId(), "UTF-8") +
                    "&" + URLEncoder.encode("status", "UTF-8") + "=" + URLEncoder.encode("1", "UTF-8") +
                    "&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8");

            Constants.printLogs(TAG,"changeslotstatusDebug, param: "+param);

            new MyTask(MainActivity.this).execute(url, param, "clearoldslot");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks the patient id against the domain; did falls back to the typed id when no search,
     * scan or registration set it, and the searchpatient reply starts the hold unless it is "0".
     */
    public void searchPatientforBook(TimeSlots timeSlots1) {
        timeSlots = timeSlots1;

        if (did == null) {
            did = patientId.getText().toString();
            Log.d("PatientIdSearch", "" + did);
        }
        try {

            String param = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("searchpatient", "UTF-8") +
                    "&" + URLEncoder.encode("patid", "UTF-8") + "=" + URLEncoder.encode(did, "UTF-8") +
                    "&" + URLEncoder.encode("domain", "UTF-8") + "=" + URLEncoder.encode(domainId, "UTF-8") +
                    "&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8");
            new MyTask(MainActivity.this).execute(url, param, "searchpatient");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the search action for the typed id in the domain; username and domain both carry the
     * domain name, and the reply sets realID.
     */
    public void searchPatientbyId() {
        try {


            String param = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("search", "UTF-8") +
                    "&" + URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(domain, "UTF-8") +
                    "&" + URLEncoder.encode("domain", "UTF-8") + "=" + URLEncoder.encode(domain, "UTF-8") +
                    "&" + URLEncoder.encode("patientid", "UTF-8") + "=" + URLEncoder.encode(patientId.getText().toString(), "UTF-8");
            new MyTask(MainActivity.this).execute(url, param, "search");
            Log.d("SearchPatient", "" + param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Books timeSlots1 for the selected doctor and patient on selectedDate; realID falls back to
     * the typed id when no lookup set it, and the reply is handled under fixappointment.
     */
    public void fix_appointment(TimeSlots timeSlots1) {
        timeSlots = timeSlots1;

        Log.d("yoooo", "ooooo");
        Log.d("nurse id in fix appt", selectedDate + " " + timeSlots.getId() + " " + domainId + " " + selectedDoc.getDid() + " " + patientId.getText().toString() + " " + nurseId);

        if (realID == null) {
            realID = patientId.getText().toString();
        }

        Log.d("SearchById", "" + realID);


        try {
            Log.d(TAG, "slotid , id" + timeSlots.getId());
            String param = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("bookAppointmentForPatient", "UTF-8") +
                    "&" + URLEncoder.encode("apptDate", "UTF-8") + "=" + URLEncoder.encode(selectedDate, "UTF-8") +
                    "&" + URLEncoder.encode("domain", "UTF-8") + "=" + URLEncoder.encode(domainId, "UTF-8") +
                    "&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8") +
                    "&" + URLEncoder.encode("doctorId", "UTF-8") + "=" + URLEncoder.encode(selectedDoc.getDid(), "UTF-8") +
                    "&" + URLEncoder.encode("patid", "UTF-8") + "=" + URLEncoder.encode(realID, "UTF-8") +
                    "&" + URLEncoder.encode("nurseId", "UTF-8") + "=" + URLEncoder.encode(nurseId, "UTF-8") +
                    "&" + URLEncoder.encode("slotId", "UTF-8") + "=" + URLEncoder.encode(timeSlots.getId(), "UTF-8");


            new MyTask(MainActivity.this).execute(url, param, "fixappointment");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
    /**
     * Books slot slodId for patient patId on selectedDate with the selected doctor; it runs after
     * a successful hold or a saved screenshot upload, and the fixappointment reply ends or
     * continues the flow.
     */
    public void fixPatientAppointment(String slodId,String patId) {
        bookProgressDialog = new ProgressDialog(this);
        bookProgressDialog.setMessage(getString(R.string.please_wait));
        bookProgressDialog.show();
        try {
            Log.d(TAG, "slotid , id1406" + timeSlots.getId());
            String param = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("bookAppointmentForPatient", "UTF-8") +
                    "&" + URLEncoder.encode("apptDate", "UTF-8") + "=" + URLEncoder.encode(selectedDate, "UTF-8") +
                    "&" + URLEncoder.encode("domain", "UTF-8") + "=" + URLEncoder.encode(domainId, "UTF-8") +
                    "&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8") +
                    "&" + URLEncoder.encode("doctorId", "UTF-8") + "=" + URLEncoder.encode(selectedDoc.getDid(), "UTF-8") +
                    "&" + URLEncoder.encode("patid", "UTF-8") + "=" + URLEncoder.encode(patId, "UTF-8") +
                    "&" + URLEncoder.encode("nurseId", "UTF-8") + "=" + URLEncoder.encode(nurseId, "UTF-8") +
                    "&" + URLEncoder.encode("slotId", "UTF-8") + "=" + URLEncoder.encode(slodId, "UTF-8");
            new MyTask(MainActivity.this).execute(url, param, "fixappointment");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Books with the same doctor through a separate server action; both branches of the survey
     * flag send the same parameters, and the reply is handled under fixappointmentwithsamedoctor.
     */
    public void fix_appointment_withsamedoc(TimeSlots timeSlots1) {
        timeSlots = timeSlots1;

        if (realID == null) {
            realID = patientId.getText().toString();
        }

        try {
			if(database.getIsSurveyEnabled()==1)
			{
				if(couponDetails!=null && !couponDetails.isEmpty() && !couponDetails.equals("free"))
				{

				}
				
				String param = null;
				Log.d(TAG, "slotid , id1443" + timeSlots.getId());
				
				param = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("bookAppointmentForPatientWithSameDoctor", "UTF-8") +
						"&" + URLEncoder.encode("apptDate", "UTF-8") + "=" + URLEncoder.encode(selectedDate, "UTF-8") +
						"&" + URLEncoder.encode("domain", "UTF-8") + "=" + URLEncoder.encode(domainId, "UTF-8") +
						"&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8") +
						"&" + URLEncoder.encode("doctorId", "UTF-8") + "=" + URLEncoder.encode(selectedDoc.getDid(), "UTF-8") +
						"&" + URLEncoder.encode("patid", "UTF-8") + "=" + URLEncoder.encode(realID, "UTF-8") +
						"&" + URLEncoder.encode("nurseId", "UTF-8") + "=" + URLEncoder.encode(nurseId, "UTF-8") +
						"&" + URLEncoder.encode("slotId", "UTF-8") + "=" + URLEncoder.encode(timeSlots.getId(), "UTF-8");

				new MyTask(MainActivity.this).execute(url, param, "fixappointmentwithsamedoctor");
				
				Log.d("APPointmentFix", "realid " + realID+" "+param);
			}
			else{
            String param = null;
            Log.d(TAG, "slotid , id1459" + timeSlots.getId());
            param = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("bookAppointmentForPatientWithSameDoctor", "UTF-8") +
                    "&" + URLEncoder.encode("apptDate", "UTF-8") + "=" + URLEncoder.encode(selectedDate, "UTF-8") +
                    "&" + URLEncoder.encode("domain", "UTF-8") + "=" + URLEncoder.encode(domainId, "UTF-8") +
                    "&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8") +
                    "&" + URLEncoder.encode("doctorId", "UTF-8") + "=" + URLEncoder.encode(selectedDoc.getDid(), "UTF-8") +
                    "&" + URLEncoder.encode("patid", "UTF-8") + "=" + URLEncoder.encode(realID, "UTF-8") +
                    "&" + URLEncoder.encode("nurseId", "UTF-8") + "=" + URLEncoder.encode(nurseId, "UTF-8") +
                    "&" + URLEncoder.encode("slotId", "UTF-8") + "=" + URLEncoder.encode(timeSlots.getId(), "UTF-8");

            new MyTask(MainActivity.this).execute(url, param, "fixappointmentwithsamedoctor");
            Log.d("APPointmentFix", "realid " + realID+" "+param);
		}}
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }


    /**
     * Only selectedDate survives recreation; other search state starts again from onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outSate) {
        super.onSaveInstanceState(outSate);
        outSate.putString("date", selectedDate);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedDate = savedInstanceState.getString("date");
    }


    /**
     * The action bar's up arrow behaves like back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Decrypts the QR payload with Utilss.decrypt and extracts the patient; the code is accepted
     * only when its domain matches the session domain, and any failure in decrypting or parsing
     * shows the wrong-code message.
     */
    @Override
    public void onScanComplete(String result) {
        String res = Utilss.decrypt(result);


        try {


            String newId = extraction(res);
            Log.d("CheckDomain", pExtract.getDomain() + " " + domain);
            // The domain comparison ignores case.
            if (pExtract.getDomain().equalsIgnoreCase(domain)) {

                realID = newId;

                // did from the scan, set in extraction, is preferred for display, while realID
                // keeps the pid for booking.
                if (did != null) {
                    patientId.setText(did);
                } else {
                    patientId.setText(newId);
                }

            } else {
                // A code from another domain clears the field and leaves realID as it was,
                // although did has already been replaced by extraction.
                patientId.setText("");
                Toast.makeText(MainActivity.this, R.string.Invalid_QR_code, Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {
            Log.d("eroor is ", " " + e);
            Toast.makeText(MainActivity.this, R.string.wrong_QRcode, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Parses the decrypted text with NurseScreen.extractData, keeps the result in pExtract for the
     * domain check and sets did; a missing pid, or the text null, returns an empty string.
     */
    public String extraction(String str) {
        pExtract = NurseScreen.extractData(str);
        Log.d("data extracted", " " + str + " newId " + pExtract.getDid());
        did = pExtract.getDid();

        if (pExtract.getPid() == null || pExtract.getPid().equals("null")) {

            return "";
        }
        return pExtract.getPid();
    }

    /**
     * Asks for the domain's fee range; the getmaxfee reply narrows the fee bar.
     */
    public void getmaxfee() {
        String param = null;
        try {
            param = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("getFeeRange", "UTF-8") +
                    "&" + URLEncoder.encode("domainName", "UTF-8") + "=" + URLEncoder.encode(domain, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.d("paramet", "hiii  " + param);
        new MyTask(MainActivity.this).execute(url, param, "getmaxfee");

    }

    /**
     * Single dispatch point for MyTask replies: a null result shows a server error; otherwise a
     * device mismatch message logs the nurse out, then the source tag picks the handler, and
     * search and getmaxfee are handled after the switch.
     */
    @Override
    public void onTaskComplete(String result, String source) {
        if (result != null) {
            System.out.println("resultAndSource " + result + " source " + source);
            try {
                // The plain "0" reply is skipped here because it is not JSON; parse failures in
                // this check are swallowed so the source handlers still run.
                if (!result.equalsIgnoreCase("0")) {
                    JSONObject jDevice = new JSONObject(result);
                    if (jDevice.toString() != null && !jDevice.toString().isEmpty() && jDevice.has("msg")) {
                        // On mismatch the nurse is marked logged out in the database, userSession
                        // is cleared and the login screen opens, clearing activities above it.
                        if (jDevice.getString("msg").equals("device id or user name is mismatched")) {
                            database.open();
                            database.updatelogoutdetail(nurseName);
                            database.close();
                            Log.d("loggin out", " from options");
                            SharedPreferences.Editor editor = getSharedPreferences("userSession", 0).edit();
                            editor.clear();
                            editor.commit();
                            Intent intent = new Intent(MainActivity.this, LoginScreen.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (source) {
                case "searchpatient": {
                    Log.d("rspnse for srch patient", " aaa " + result);
                    // A reply of "0" means no such patient in the domain; anything else continues
                    // to the slot hold with the slot saved by searchPatientforBook.
                    if (result.equals("0")) {

                        bookProgressDialog.dismiss();
                        Toast.makeText(MainActivity.this, R.string.patient_not_found, Toast.LENGTH_SHORT).show();

                    } else {

                        startBook(timeSlots);

                    }


                }
                break;

                case "fixappointment": {
                    Log.d("rps of fix apntmnt =", "" + result);

                    try {
                        JSONObject jDevice = new JSONObject(result);

                        // consultation_status 3 is a slot conflict and 2 an existing booking that
                        // day, both shown by displayCantBookDialog with the hold released; 0 is a
                        // failure; any other value is a booking whose consultation_id is kept for
                        // payment and reminders.
                        if (jDevice.getString("status").equalsIgnoreCase("Success")) {

                            String bookjsonresult1 = jDevice.getString("consultation_status");
                            if (bookjsonresult1.equals("3")) {
                                if(bookProgressDialog!=null){
                                    bookProgressDialog.dismiss();
                                }
                                displayCantBookDialog(bookjsonresult1);
                                clearOldSlot();

                            } else if (bookjsonresult1.equals("2")) {

                                if(bookProgressDialog!=null){
                                    bookProgressDialog.dismiss();
                                }
                                displayCantBookDialog(bookjsonresult1);
                                clearOldSlot();
                            } else if(bookjsonresult1.equals("0")){
                                Toast.makeText(MainActivity.this, R.string.problem_fixing_appointments, Toast.LENGTH_SHORT).show();
                            }else{
								if(bookProgressDialog!=null){
                                    bookProgressDialog.dismiss();
                                }
                                // consultation_id must be present; if missing, the exception is
                                // caught and logged and neither the booked dialog nor a payment
                                // starts.
                                consultationId = jDevice.getString("consultation_id");

                                // A fee of "0" means no payment and the booked dialog shows at
                                // once; otherwise the saved gateway type picks SSLCommerz, and any
                                // other value, including empty, picks Razorpay.
                                if (selectedDoc.getFee().equalsIgnoreCase("0")) {

                                    showAppointmentBookedDialog();
                                } else {

                                    String paymentGWType = getSharedPreferences("APP_CONFIGURATION_PREFERENCE", 0).getString("PAYMENT_GATEWAY_TYPE", "");
                                    Constants.printLogs(TAG,"paymentGWTypeDebug, (fixappointment) paymentGWType: "+paymentGWType);

                                    if(paymentGWType.equalsIgnoreCase(getResources().getString(R.string.sslcommerz))){

                                        initiateSslCommerzPayment();
                                    }else{

                                        initiateRazorPayPayment();
                                    }
                                }

                                // The book dialog, if one was opened, closes once booking
                                // succeeds.
                                if (bookDialog!=null){
                                    bookDialog.dismiss();
                                }

                            }

                        } else {
                            Toast.makeText(MainActivity.this, R.string.problem_fixing_appointments, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;

                case "fixappointmentwithsamedoctor": {
                    Log.d("rspnse of agin booking", "" + result);
                    try {
                        JSONObject jDevice = new JSONObject(result);
                        if (jDevice.getString("status").equalsIgnoreCase("Success")) {

                            String bookjsonresult1 = jDevice.getString("consultation_status");
                            // Here only 1 counts as booked; 0 and any other value show the failure
                            // message.
                            if (bookjsonresult1.equals("0")) {
                                Toast.makeText(MainActivity.this, R.string.problem_fixing_appointments, Toast.LENGTH_SHORT).show();

                            }else if (bookjsonresult1.equals("1")) {

                                if(bookProgressDialog!=null){
                                    bookProgressDialog.dismiss();
                                }

                                // The consultation id is kept for the payment calls and the
                                // reminder, as in the fixappointment case.
                                consultationId = jDevice.getString("consultation_id");

                                if (selectedDoc.getFee().equalsIgnoreCase("0")) {

                                    showAppointmentBookedDialog();
                                } else {
                                    String paymentGWType = getSharedPreferences("APP_CONFIGURATION_PREFERENCE", 0).getString("PAYMENT_GATEWAY_TYPE", "");
                                    Constants.printLogs(TAG,"paymentGWTypeDebug, (fixappointmentwithsamedoctor) paymentGWType: "+paymentGWType);


                                    if(paymentGWType.equalsIgnoreCase(getResources().getString(R.string.sslcommerz))){

                                        initiateSslCommerzPayment();
                                    }else{

                                        initiateRazorPayPayment();

                                    }
                                }

                                if (bookDialog!=null){
                                    bookDialog.dismiss();
                                }

                            }else {
                                Toast.makeText(MainActivity.this, R.string.problem_fixing_appointments, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, R.string.problem_fixing_appointments, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
				// The gateway credentials and transaction id are stored before launching the SDK,
				// since validateIPN and failure reports read them later.
				case "initiateSslCommerzPayment":
				try{
					Log.d(TAG, "sslPaymentDebug, onTaskComplete:, " + result);
					JSONObject object = new JSONObject(result);
					if(object.getString("status").equalsIgnoreCase("success")){

						JSONObject messageObj = object.getJSONObject("message");

						storeId = messageObj.getString("store_id");
						storePass = messageObj.getString("store_password");
						transactionId = messageObj.getString("transaction_id");

						Log.d(TAG, "sslPaymentDebug, storeId:, " + storeId);
						Log.d(TAG, "sslPaymentDebug, transactionId:, " + transactionId);

						invokeSslPayment(storeId, storePass, transactionId);

					}else{

						// A non-success status leaves the booking unpaid and shows a toast;
						// nothing is sent back to the server here.
						Toast.makeText(MainActivity.this, "Failed to initiate payment", Toast.LENGTH_SHORT).show();
					}

				}catch (Exception e){

					e.printStackTrace();
					Toast.makeText(MainActivity.this, "Failed to initiate payment", Toast.LENGTH_SHORT).show();
				}
                break;
                case "initiatePayment":
                    try{
                        Log.d(TAG, "onTaskComplete: initiatePayment, "+result);
                        JSONObject object = new JSONObject(result);
                        // An order_id of one character or less counts as a failure; otherwise it
                        // is stored for the verification request and checkout opens.
                        if(object.getString("order_id").length()>1) {
                            orderId = object.getString("order_id");
                            startPaymentFlow(orderId);
                        }else{

                            Toast.makeText(MainActivity.this, "Failed to initiate payment. ", Toast.LENGTH_SHORT).show();
                        }

                    }catch (Exception e){
                        Log.d(TAG, "onTaskComplete: "+e.getLocalizedMessage());
                        Toast.makeText(MainActivity.this, "Failed to initiate payment", Toast.LENGTH_SHORT).show();
                    }
                    break;
				case "sslPaymentResponse":
					try{
						Log.d(TAG, "sslCommerzPaymentDebug, onTaskComplete: sslPaymentResponse, "+result);
						JSONObject object = new JSONObject(result);
						// Both the request status and paymentStatus must be Success before the
						// booking is shown as done.
						if(object.getString("status").equalsIgnoreCase("Success")){

							if(object.getString("paymentStatus").equalsIgnoreCase("Success")){

								try {
									if(bookProgressDialog != null) {
										bookProgressDialog.dismiss();
									}

									if(bookDialog != null) {
										bookDialog.dismiss();
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

								showAppointmentBookedDialog();

							}else {
								 Toast.makeText(MainActivity.this, getResources().getString(R.string.payment_failed), Toast.LENGTH_SHORT).show();

							}
						}else{

							Toast.makeText(MainActivity.this,getResources().getString(R.string.payment_failed), Toast.LENGTH_SHORT).show();
						}

					}catch (Exception e){
						e.printStackTrace();
						Toast.makeText(MainActivity.this, "Failed to initiate payment", Toast.LENGTH_SHORT).show();
					}
				break;
                case "paymentResponse":
                    Log.d(TAG, "onTaskComplete: paymentResponse, "+result);
                    try{
                        JSONObject jDevice = new JSONObject(result);
                        String status =jDevice.getString("status");
                        if(status.equalsIgnoreCase("Success")){

                            // A Razorpay payment counts only when the server reports the
                            // consultation as booked; every other status shows the same failure
                            // message.
                            if(jDevice.getString("consultation_status").equalsIgnoreCase("booked")){

                                try {
									if(bookProgressDialog!=null){
										bookProgressDialog.dismiss();
									}


									if (bookDialog!=null){
										bookDialog.dismiss();
									}
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                showAppointmentBookedDialog();
                            }else {
                                Toast.makeText(MainActivity.this,"Unable to book appointment. Payment is not successful" ,Toast.LENGTH_SHORT).show();

                            }

                        }else if(status.equalsIgnoreCase("failure") || status.equalsIgnoreCase("error")){
                            Toast.makeText(MainActivity.this,"Unable to book appointment. Payment is not successful" ,Toast.LENGTH_SHORT).show();

                        }else{

                            try {

                                Toast.makeText(MainActivity.this,"Unable to book appointment. Payment is not successful" ,Toast.LENGTH_SHORT).show();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }catch (Exception e){
                        Log.d(TAG, "onTaskComplete: "+e.getLocalizedMessage());
                        Toast.makeText(MainActivity.this, "Failed to initiate payment", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case "changeslotstatus":
                    Constants.printLogs(TAG,"changeslotstatusDebug, result: "+result);
                    Log.d("response of fix apntmnt", "" + result);
                    // 0 means another booking took the slot and the alert closes the slot dialog
                    // on OK; 1 means the hold worked and the booking request follows with the
                    // saved slot and realID; other replies do nothing.
                    if (result.equals("0")) {
                        if(bookProgressDialog!=null){
                            bookProgressDialog.dismiss();
                        }

                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                        alertDialog.setTitle(R.string.sorry);
                        alertDialog.setMessage(getString(R.string.slot_alredy_booked_try_another));
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        timeSlotDialog.dismiss();
                                    }
                                });
                        alertDialog.show();

                    } else if (result.equals("1")) {

                        fixPatientAppointment(timeSlots.getId(),realID);
                    }

                    break;


                case "refreshtimelist": {
                    // timeList is cleared before parsing so a non-success reply leaves the dialog
                    // empty rather than showing the previous day's slots.
                    refreshTimelistProgDialog.dismiss();
                    Log.d("respnse f refrsh time ", " " + result);
                    timeList.clear();

                    try {
                        JSONObject jDevice = new JSONObject(result);
                        if (jDevice.getString("status").equals("success")) {
                            // Slots are parsed into a temporary list, then added to the shared
                            // list in one step before the adapter is notified.
                            List<TimeSlots> mMdata = new ArrayList<>();
                            JSONArray mArray = jDevice.getJSONArray("data");
                            for (int i = 0; i < mArray.length(); i++) {
                                JSONObject ob = mArray.getJSONObject(i);
                                TimeSlots timeSlots = new TimeSlots();
                                timeSlots.setId(ob.getString("id"));
                                timeSlots.setFromtime(ob.getString("fromTime"));

                                timeSlots.setTotime(ob.getString("toTime"));
                                mMdata.add(timeSlots);
                            }
                            timeList.addAll(mMdata);
                            Log.d("timelist size...", " " + timeList.size());
                            dialogRecycleAdapter.notifyDataSetChanged();

                        } else {
                            timeList.clear();
                            Log.d("timelist size...", " " + timeList.size());
                            dialogRecycleAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                break;
                case "findDoctors": {
                    // data is cleared first, so a failed search also empties the backing list; on
                    // success the heading shows and doctorcall rebinds the adapter.
                    searchProgressDialog.dismiss();

                    data.clear();
                    Log.d("findDoctors() respone", "  " + result);

                    try {
                        JSONObject jresult = new JSONObject(result);
                        if (jresult.getString("status").equals("success")) {
                            headingLayout.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = jresult.getJSONArray("data");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                Doctor Doc = new Doctor();
                                JSONObject ob = jsonArray.getJSONObject(j);
                                Doc.setDid(ob.getString("id"));
                                Doc.setSlotId(ob.getString("slotId"));
                                Doc.setDoctorName(ob.getString("doctorName"));

                                Log.d("image name in server ", "" + ob.getString("doctorImage"));
                                // The image URL is S3ImageUrl only when doctorImage is non-empty
                                // and not the text null; otherwise it is empty.
                                Doc.setDoctorImage(ob.getString("doctorImage") != null && !ob.getString("doctorImage").equals("") && !ob.getString("doctorImage").equalsIgnoreCase("null") ? ob.getString("S3ImageUrl") : "");
                                Log.d("image path==", " " + Doc.getDoctorImage());
                                Doc.setQualification(ob.getString("qualification"));
                                Doc.setSpecialization(ob.getString("specialization"));
                                Doc.setGender(ob.getString("gender"));
                                Doc.setLoginStatus(ob.getString("loginstatus"));
                                Doc.setOrganization(ob.getString("organization"));
                                Doc.setFee(ob.getString("fee"));

                                Log.d(TAG,"findDoctors() organization is : " +ob.getString("organization"));
                                Log.d(TAG,"findDoctors() fee is : " +ob.getString("fee"));

                                data.add(Doc);
                            }
                            Log.d(" in activity list  ==", " " + data.size());
                            doctorcall(data);

                        } else {
                            headingLayout.setVisibility(View.GONE);
                            Toast.makeText(MainActivity.this, R.string.no_doctor_for_timedate, Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        searchProgressDialog.dismiss();
                        headingLayout.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                }
                break;
                case "getdoctorslots": {
                    Log.d(" response==", "getdoctorslots response is :  " + result);
                    // Slots are appended to the list gettimelist just created, then the dialog
                    // opens for doctorIndex; a non-success status shows the no-slots message and
                    // no dialog.
                    searchProgressDialog.dismiss();
                    try {
                        JSONObject jDevice = new JSONObject(result);
                        if (jDevice.getString("status").equals("success")) {
                            JSONArray mArray = jDevice.getJSONArray("data");
                            for (int i = 0; i < mArray.length(); i++) {
                                JSONObject ob = mArray.getJSONObject(i);
                                TimeSlots timeSlots = new TimeSlots();
                                timeSlots.setId(ob.getString("id"));
                                timeSlots.setFromtime(ob.getString("fromTime"));

                                timeSlots.setTotime(ob.getString("toTime"));
                                Log.d("fromtime", " :" + timeSlots.getFromtime());
                                Log.d("to time"," :"+timeSlots.getTotime());
                                timeList.add(timeSlots);
                            }
                            doctorclick(doctorIndex);
                        } else {
                            Toast.makeText(MainActivity.this, R.string.no_slots_for_doctor, Toast.LENGTH_SHORT).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
                case "domainSpecialist": {

                    Log.d(TAG, "speciality resulty " + result);
                    // Each speciality is appended to spe, the list behind the spinner adapter,
                    // after the default entry.
                    searchProgressDialog.dismiss();
                    try {
                        JSONObject jDevice = new JSONObject(result);
                        if (jDevice.getString("status").equals("success")) {
                            JSONArray mArray = jDevice.getJSONArray("msg");
                            Log.d(TAG, "json length" + mArray.length());

                            for (int i = 0; i < mArray.length(); i++) {

                                JSONObject ob = mArray.getJSONObject(i);
                                SpecialityDetails specialityDetails = new SpecialityDetails();
                                specialityDetails.setSpec(ob.getString("speciality"));

                                Log.d(TAG, "value ossss " + specialityDetails);
                                specialitylist.add(specialityDetails);
                                String sp = ob.getString("speciality");
                                spe.add(sp);
                                Log.d(TAG, "List of spec " + specialitylist);

                            }
                            Log.d(TAG, "List spec 123 "+specialitylist+" \nsize"+specialitylist.size());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                break;

            }
            // search => resolve the patient id
            if (source.equals("search")) {
                // Every patient in data overwrites realID, so the last one wins; a non-success
                // reply leaves realID unchanged.
                Log.d("ResponseOnSearch", " " + result);
                try {
                    JSONObject jobj = new JSONObject(result);
                    if (jobj.getString("status").equals("success")) {
                        JSONArray jArray = jobj.getJSONArray("data");
                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject job = jArray.getJSONObject(i);
                            realID = job.getString("patientid");
                            Log.d("SearchMain", "" + realID);

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (source.equals("getmaxfee")) {

                try {
                    JSONObject jObj = new JSONObject(result);
                    JSONArray jsonarry = jObj.getJSONArray("FeeRange");
                    JSONObject object = jsonarry.getJSONObject(0);

                    String maxf = object.getString("maxfee");
                    String minf = object.getString("minfee");

                    // The range is applied unless both ends are "0". Example: minfee 0 and maxfee
                    // 500 sets the bar to 0 to 500, while 0 and 0 keeps 0 to 1000.
                    if (!maxf.equals("0") || !minf.equals("0")) {

                        min.setText(minf);
                        max.setText(maxf);
                        minFee = minf;
                        maxFee = maxf;
                        // parseInt expects whole-number fee strings from the server.
                        seekBar.setRangeValues(Integer.parseInt(minf), Integer.parseInt(maxf));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        } else {
            Toast.makeText(MainActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Title and message depend on the code: "3" is a slot conflict with another doctor, and any
     * other value, in practice "2", is an existing booking that day, using resource strings with a
     * fixed title if lookup fails.
     */
    private void displayCantBookDialog(String bookjsonresult) {
        String strMsg = "";
        String strPatientBookedTitle = "";

        if(bookjsonresult.equalsIgnoreCase("3")){

            strPatientBookedTitle = "Appointment slot conflict";
            strMsg = "Slot duration is conflicting with another doctor. Please try another slot.";


        }else{

            try {
                strMsg = getResources().getString(R.string.cant_book_appointment)+"\nPlease try for different date or time";
                strPatientBookedTitle = getResources().getString(R.string.patient_already_booked);

            } catch (Exception e) {
                e.printStackTrace();
                strPatientBookedTitle = "This Patient has already been booked for the same day";
            }
        }


        // The positive button only closes the alert; the slot hold was already released by
        // clearOldSlot.
        new AlertDialog.Builder(MainActivity.this)
                .setTitle(strPatientBookedTitle)
                .setMessage(strMsg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(dialog != null) {

                            dialog.cancel();
                        }
                    }
                })

                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * Opens Razorpay checkout for orderId with the gateway key from APP_CONFIGURATION_PREFERENCE;
     * an empty key, or any error while building the options, reports a failure with empty payment
     * fields.
     */
    private void startPaymentFlow(String orderId) {

		String key = getSharedPreferences("APP_CONFIGURATION_PREFERENCE", 0).getString("PAYMENT_GATEWAY_KEY", "");
        Log.e(TAG, "startPaymentFlow: paymentGatewayKey "+key );

		if (key.length()>0) {
            checkout.setKeyID(key);
            try {
                JSONObject options = new JSONObject();
                options.put("name", "Book Appointment");
                options.put("description", "Booking appointment for doctor " + selectedDoc.getDoctorName());
                options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
                options.put("order_id", orderId);
                options.put("currency", "INR");

                // amount in currency subunits
                options.put("amount", Integer.parseInt(selectedDoc.getFee()) * 100);
                // Checkout reports back through onPaymentSuccess or onPaymentError. Amount
                // example: fee "250" is sent as 25000.
                checkout.open(this, options);

            } catch (Exception e) {
                Log.e(TAG, "Error in starting Razorpay Checkout", e);
                // An empty JSONObject makes sendPaymentResponse send empty payment id, order id
                // and signature with status failure.
                sendPaymentResponse("failure", new JSONObject());
            }
        }else {
            Toast.makeText(MainActivity.this, "Unable to initialize the payment", Toast.LENGTH_SHORT).show();
            sendPaymentResponse("failure", new JSONObject());
        }

    }


	/**
	 * Asks the server to create a Razorpay order for the fee in subunits against consultationId
	 * and realID; the initiatePayment reply opens checkout, and a non-numeric fee throws before
	 * any request and is only logged.
	 */
	private void initiateRazorPayPayment(){

        try{
            // Example: fee "250" becomes amount 25000 in the request.
            int fee = Integer.parseInt(selectedDoc.getFee());
            String param = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("createPaymentOrder", "UTF-8") +
                    "&" + URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(nurseName, "UTF-8") +
                    "&" + URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode("" + (fee*100), "UTF-8") +
                    "&" + URLEncoder.encode("currency", "UTF-8") + "=" + URLEncoder.encode("INR", "UTF-8") +
                    "&" + URLEncoder.encode("consultationId", "UTF-8") + "=" + URLEncoder.encode(consultationId, "UTF-8") +
                    "&" + URLEncoder.encode("patientId", "UTF-8") + "=" + URLEncoder.encode(realID, "UTF-8");


            new MyTask(MainActivity.this).execute(url, param, "initiatePayment");

        }catch (Exception e){
            e.printStackTrace();
        }


    }

	/**
	 * Requests SSLCommerz store details and a transaction id for consultationId; the
	 * initiateSslCommerzPayment reply launches the SDK.
	 */
	private void initiateSslCommerzPayment(){

        try{

            String param = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("getSslCommerzDetail", "UTF-8") +
                    "&" + URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(nurseName, "UTF-8") +
                    "&" + URLEncoder.encode("domainName", "UTF-8") + "=" + URLEncoder.encode(domain, "UTF-8") +
                    "&" + URLEncoder.encode("consultationId", "UTF-8") + "=" + URLEncoder.encode(consultationId, "UTF-8");


            new MyTask(MainActivity.this).execute(url, param, "initiateSslCommerzPayment");

        }catch (Exception e){
            e.printStackTrace();
        }


    }

	/**
	 * Shows a progress dialog, marks the SDK as in front and launches the SSLCommerz flow with the
	 * whole fee in BDT; results arrive in transactionSuccess, transactionFail or
	 * merchantValidationError.
	 */
	private void invokeSslPayment(String storeId, String storePass, String transactionId) {

        try {
            bookProgressDialog = new ProgressDialog(this);
            bookProgressDialog.setMessage(getString(R.string.please_wait));
            bookProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set before launching so onResume can tell whether the SDK returned without any result.
        isSslSdkForeground = true;

        // Unlike the Razorpay path the fee is not multiplied: fee "250" is sent as 250.
        int fee = Integer.parseInt(selectedDoc.getFee());

        SSLCommerzInitialization sslCommerzInitialization = new SSLCommerzInitialization(storeId, storePass,
                fee, "BDT", transactionId, "yourProductType",
                "LIVE")
                .addMultiCardName("" )
                .addIpnUrl("");

        // The SDK reports back to this activity through its SSLCTransactionResponseListener
        // methods.
        IntegrateSSLCommerz
                .getInstance(this)
                .addSSLCommerzInitialization(sslCommerzInitialization)
                .buildApiCall(this);

    }

	/**
	 * Reports a Razorpay outcome with verifyTransaction; the paymentResponse reply shows the
	 * result.
	 */
	private void sendPaymentResponse(String status, JSONObject object) {


        String paymentId = "" ;
        String signuture = "" ;
        String orderId = "" ;
        try {
            // Keys are read in order and the first missing one stops the reads, so it and the
            // later ones stay empty strings.
            paymentId = object.getString("razorpay_payment_id");
            orderId = object.getString("razorpay_order_id");
            signuture = object.getString("razorpay_signature");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = null;

        try {

            // The order id sent is the orderId field set by the initiatePayment reply, not the
            // value read above; amount repeats the fee in subunits, and paymentStatus carries
            // success or failure from the caller.
            param = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("verifyTransaction", "UTF-8") +
                    "&" + URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(nurseName, "UTF-8") +
                    "&" + URLEncoder.encode("consultationId", "UTF-8") + "=" + URLEncoder.encode(consultationId, "UTF-8") +
                    "&" + URLEncoder.encode("patientId", "UTF-8") + "=" + URLEncoder.encode(realID, "UTF-8") +
                    "&" + URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(""+Integer.parseInt(selectedDoc.getFee()) * 100, "UTF-8") +
                    "&" + URLEncoder.encode("currency", "UTF-8") + "=" + URLEncoder.encode("INR", "UTF-8") +
                    "&" + URLEncoder.encode("razorpayOrderId", "UTF-8") + "=" + URLEncoder.encode(MainActivity.this.orderId, "UTF-8") +
                    "&" + URLEncoder.encode("razorpaySignature", "UTF-8") + "=" + URLEncoder.encode(signuture, "UTF-8") +
                    "&" + URLEncoder.encode("paymentStatus", "UTF-8") + "=" + URLEncoder.encode(status, "UTF-8") +
                    "&" + URLEncoder.encode("razorpayPaymentId", "UTF-8") + "=" + URLEncoder.encode(paymentId, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        new MyTask(MainActivity.this).execute(url, param, "paymentResponse");

    }

	/**
	 * Dialog for attaching a payment screenshot: tapping the image opens the picker, asking for
	 * storage permission first if needed, and Book uploads only once a picture is chosen.
	 */
	private void showPaymentImageUploadDialog() {

        paymentImageDialog = new Dialog(this);
        paymentImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paymentImageDialog.setContentView(R.layout.payment_image_upload_dialog);

        paymentImageView = (ImageView) paymentImageDialog.findViewById(R.id.payment_image_upload_iv);
        Button acdBookBtn = (Button) paymentImageDialog.findViewById(R.id.acd_book_btn);
        Button acdCancelBtn = (Button) paymentImageDialog.findViewById(R.id.acd_cancel_btn);

        // Without storage permission the request is made first, and a grant opens the chooser from
        // onRequestPermissionsResult.
        paymentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED){

                    showFileChooser();
                }else{
                    requestStoragePermission();
                }

            }
        });

        acdCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                paymentImageDialog.dismiss();
            }
        });

        acdBookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This check is the precondition uploadtoserver relies on, as it reads the
                // bitmap's size directly.
                if(paymentImageBitmap != null){

                    Constants.printLogs(TAG,"paymentImageBitmapDebug, paymentImageBitmap: "+paymentImageBitmap.toString());

					uploadtoserver();
                }else{

                    Toast.makeText(MainActivity.this, "Please select payment screenshot", Toast.LENGTH_SHORT).show();
                }

            }
        });

        Window window = paymentImageDialog.getWindow();

        if(window != null){

            window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        }
        paymentImageDialog.show();
    }

	/**
	 * Final confirmation for a booked appointment, built from selectedDoc, date and timeSlots;
	 * Proceed schedules the reminder, opens the appointment list as a new task and closes this
	 * screen, and the cancel button is hidden.
	 */
	private void showAppointmentBookedDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.appointment_confirmation_dialog);

        String currencyUsed;
        String paymentGWType = getSharedPreferences("APP_CONFIGURATION_PREFERENCE", 0).getString("PAYMENT_GATEWAY_TYPE", "");
        if(paymentGWType.equalsIgnoreCase(getResources().getString(R.string.sslcommerz))){
            currencyUsed = getResources().getString(R.string.bdt);
        }else{
            currencyUsed = getResources().getString(R.string.rs);
        }


        String bookedAppointmentDetails = "Appointment details : " +
                "\n " +
                "\n Hospital Name : "+selectedDoc.getOrganization()+
                "\n Doctor Name : "+selectedDoc.getDoctorName()+
                "\n Date : "+date +
                "\n Time : "+timeSlots.fromtime+" - "+timeSlots.totime+
                "\n Amount : "+currencyUsed+selectedDoc.getFee();

        // The Amount line is dropped for a null, empty or "0" fee, as in the confirm dialog.
        if (selectedDoc.getFee() == null || selectedDoc.getFee().isEmpty() || selectedDoc.getFee().equalsIgnoreCase("0")) {
            bookedAppointmentDetails = "Appointment details : " +
                    "\n " +
                    "\n Hospital Name : "+selectedDoc.getOrganization()+
                    "\n Doctor Name : "+selectedDoc.getDoctorName()+
                    "\n Date : "+date +
                    "\n Time : "+timeSlots.fromtime+" - "+timeSlots.totime;
        }

        TextView acdInfoTv = (TextView) dialog.findViewById(R.id.acd_info_tv);
        Button acdBookBtn = (Button) dialog.findViewById(R.id.acd_book_btn);
        Button acdCancelBtn = (Button) dialog.findViewById(R.id.acd_cancel_btn);
        TextView acdInfoTitleTv = (TextView) dialog.findViewById(R.id.acd_info_title);

        acdInfoTv.setText(bookedAppointmentDetails);
        acdInfoTitleTv.setText("Appointment Booked");
        acdBookBtn.setText(getResources().getString(R.string.btn_proceed));

        acdCancelBtn.setVisibility(View.GONE);


        acdBookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // JobScheduler is used from Android 8.0 on and AlarmManager below; both key the
                // reminder on consultationId and aim at five minutes before the slot.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // setting alarm for notification using JobScheduler on Android 8.0 and above
                    createNotificationJob(selectedDoc.getDoctorName(), timeSlots.fromtime, date);

                } else {

                    // create alarm at clock time 5 minutes before appointment time
                    setAlarm(selectedDoc.getDoctorName(), timeSlots.fromtime, date);

                }


                // The list screen receives the doctor's image, name, speciality and qualification.
                Intent intent = new Intent(MainActivity.this, AppointmentList.class);
                intent.putExtra("source", "nursescreen");
                intent.putExtra("docImage",selectedDoc.getDoctorImage());
                intent.putExtra("docName",selectedDoc.getDoctorName());
                intent.putExtra("docSpecial",selectedDoc.getSpecialization());
                intent.putExtra("docQulification",selectedDoc.getQualification());
                // NEW_TASK with CLEAR_TASK removes this screen and the rest of the back stack, so
                // back from the list does not return to booking.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });

        acdCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }



    /**
     * Opens a chooser for any image type; the picked Uri returns under PICK_IMAGE_REQUEST.
     */
    private void showFileChooser() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Upload Payment Screenshot"), PICK_IMAGE_REQUEST);
    }


    /**
     * Resolves a picker Uri to a file path: the first column of the first row, after its last
     * colon, is taken as the media id, then MediaStore returns that image's DATA path. Example: a
     * value of image:42 gives id 42.
     */
    public String getPath(Uri uri){

        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();

        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":")+1);
        cursor.close();

        cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID+" = ? ",new String[]{document_id}, null);
        cursor.moveToFirst();

        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();

        return path;
    }


    /**
     * Does nothing when already granted; when the system suggests a rationale, a hint toast shows
     * before the request is made.
     */
    private void requestStoragePermission(){

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED){

            return;

        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)){

            Toast.makeText(this, "Please grant permissions from App Settings to access phone storage", Toast.LENGTH_LONG).show();

        }
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }

    /**
     * Volley form of the screenshot upload: posts the full-size bitmap as JPEG Base64 in a
     * pastrecord action with device credentials; a Save successfully reply books the slot and a
     * mismatch logs the user out.
     */
    public void uploadToServer(){

        StringRequest stringRequest =new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jDevice = new JSONObject(s);
                            String res = jDevice.getString("msg");
                            if (res.equalsIgnoreCase("device id or user name is mismatched")) {
                                database.open();
                                database.updatelogoutdetail(nurseName);
                                database.close();
                                Log.d("loggin out", " from options");
                                SharedPreferences preferences;
                                // The preferences cleared depend on the user type: userSession for
                                // nurses, MyPrefs for anyone else.
                                if (MyApplication.usertype.equalsIgnoreCase("nurse")) {
                                    preferences = getSharedPreferences("userSession", 0);
                                } else {
                                    preferences = getSharedPreferences("MyPrefs", 0);
                                }
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.clear();
                                editor.commit();
                                Intent intent = new Intent(MainActivity.this, LoginScreen.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();
                            } else if(res.equalsIgnoreCase("Save successfully")) {
                                if(paymentImageDialog != null){
                                    paymentImageDialog.dismiss();
                                }

                                fixPatientAppointment(timeSlots.getId(),realID);

                            }else {
                                Toast.makeText(MainActivity.this, "Failed to upload screenshot", Toast.LENGTH_SHORT).show();

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Log.d("rspns f upld med imgs",""+s);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The body is built when Volley sends the request; with no bitmap the encoded
                // image is empty.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                if (paymentImageBitmap != null){
                    paymentImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                }

                String encodedImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);

                // The image type id comes from the local table entry named Payments.
                String imgId = database.queryImageId("Payments");
                Log.d("uploaded to server","image id "+imgId);
                Map<String, String> params = new HashMap<String, String >();
                params.put("action","pastrecord");
                params.put("username",nurseName);
                params.put("patientId",realID);
                params.put("imagetype",imgId);
                params.put("actualtime",String.valueOf(System.currentTimeMillis()));
                params.put("record","image/png;base64,"+"+"+encodedImage);
                params.put("deviceid",MyApplication.thisDeviceId);
                params.put("deviceusername",MyApplication.thisDeviceUsername);

                Log.d("rec"," image/png;base64,"+"+"+encodedImage);
                Log.d("uploaded to server","doing");

                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

    }

    /**
     * MyTask form of the upload: scales the screenshot to 1080x1024, compresses it as JPEG at
     * quality 100, Base64-encodes it and sends it as a data URI with the Payments image type id;
     * the upload tag has no case in onTaskComplete, so only the device mismatch check runs on its
     * reply.
     */
    public void uploadtoserver() {

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();

            if (paymentImageBitmap != null) {
                Bitmap bmp = Bitmap.createScaledBitmap(paymentImageBitmap,1080,1024,true);

                bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            }

            byte[] b = byteArrayOutputStream.toByteArray();
            Log.d("ppic ", ":" + paymentImageBitmap);
            // Flag 0 is Base64.DEFAULT, which inserts line breaks; URL encoding below keeps them
            // in the body.
            String imagefile = Base64.encodeToString(b, 0);

            String imageTypeId = database.queryImageId("Payments");

            Log.d("bitmap sizeee ===", " yooo" + paymentImageBitmap.getByteCount());

            String params = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("pastrecord", "UTF-8") +
                    "&" + URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(nurseName, "UTF-8") +
                    "&" + URLEncoder.encode("patientId", "UTF-8") + "=" + URLEncoder.encode(realID, "UTF-8") +
                    "&" + URLEncoder.encode("imagetype", "UTF-8") + "=" + URLEncoder.encode(imageTypeId, "UTF-8") +
                    "&" + URLEncoder.encode("actualtime", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(System.currentTimeMillis()), "UTF-8") +
                    "&" + URLEncoder.encode("record", "UTF-8") + "=" + URLEncoder.encode("data:image/png;base64," + imagefile, "UTF-8");

            Log.d(TAG,"imageUploadDebug: "+params);

            MyTask myTask = new MyTask(this);
            myTask.execute(url, params, "upload");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }



    /**
     * Fetches available coupons in the background and stores availPaidCoupons in paidCoupons; it
     * returns the value as it stands before the reply arrives, so callers see the previous value.
     */
    private String couponsDailog() {

        String urlParameters = null;
        try {
            urlParameters = "?" + URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("getavailablecoupons", "UTF-8") +
                    "&" + URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(MyApplication.thisDeviceUsername, "UTF-8") +
                    "&" + URLEncoder.encode("deviceusername", "UTF-8") + "=" + URLEncoder.encode(MyApplication.thisDeviceUsername, "UTF-8") +
                    "&" + URLEncoder.encode("deviceid", "UTF-8") + "=" + URLEncoder.encode(MyApplication.thisDeviceId, "UTF-8") +
                    "&" + URLEncoder.encode("domain", "UTF-8") + "=" + URLEncoder.encode(getSharedPreferences("userSession", 0).getString("domainid", null), "UTF-8");
            System.out.println("urlParametersgetCoupons " + urlParameters);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        connectAndGetResponseInBackground = new ConnectToServerInBackground() {
            @Override
            public void onResponseReceived(String response) {

                try {

                    // An empty or null reply is treated as a timeout; a non-success status leaves
                    // paidCoupons unchanged.
                    if(response != null && !response.isEmpty()) {
                        JSONObject mJSONResult = new JSONObject(response);
                        if (mJSONResult.getString("status").equalsIgnoreCase("success")) {
                            System.out.println("jDataCoupon " + mJSONResult);

                            if (mJSONResult.has("availPaidCoupons")) {

                                paidCoupons = mJSONResult.getString("availPaidCoupons");

                            }
                            if (mJSONResult.has("availFreeCoupons")) {
                                String freeCoupons = mJSONResult.getString("availFreeCoupons");
                            }

                        }
                    }else{

                        Toast.makeText(MainActivity.this, "Server time out. Please try again later", Toast.LENGTH_LONG).show();

                    }



                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        };
        connectAndGetResponseInBackground.setJson(urlParameters);
        // Runs in the background; the callback above sets paidCoupons later.
        connectAndGetResponseInBackground.execute(url);

        return paidCoupons;

    }


    /**
     * Razorpay success forwards the payment data, with payment id, order id and signature, for
     * server verification.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentID, PaymentData paymentData) {

        Log.d(TAG, "onPaymentSuccess: s " + razorpayPaymentID + " and paymentData " + paymentData.getData());


        sendPaymentResponse("success",paymentData.getData());
    }


    /**
     * Failures are reported to the server too, with status failure; Razorpay keys missing from
     * paymentData are sent as empty strings.
     */
    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        Log.d(TAG, "onPaymentError: s " + s + " and paymentData " + paymentData.getData());

        // payment failure

        sendPaymentResponse("failure",paymentData.getData());

    }

	/**
	 * SSLCommerz success clears the foreground flag so onResume sends no failure, asks the
	 * validator about val_id and sends the full transaction details; the sslPaymentResponse reply
	 * shows the booked dialog.
	 */
	@Override
    public void transactionSuccess(SSLCTransactionInfoModel model) {

        isSslSdkForeground = false;
        String sessionKey = model.getSessionkey();
        String transactionID = model.getTranId();
        String gwVersion = model.getGwVersion();
        Log.d(TAG, "sslPaymentDebug, transactionSuccess, sessionkey: "+sessionKey+", tranId: "+transactionID+", gwVersion: "+gwVersion);

        // Validation and the status report go out independently; neither waits for the other.
        validateIPN(model.getValId());

        sendSslPaymentResponse("success", model.getSessionkey(), model.getTranDate(),
                model.getTranId(), model.getValId(), model.getAmount(), model.getStoreAmount(),
                model.getBankTranId(), model.getCardType(), model.getCardNo(),
                model.getCardIssuer(), model.getCardBrand(), model.getCurrencyType(),
                model.getValidatedOn(), model.getGwVersion());




    }

    /**
     * SSLCommerz failure shows the SDK's message, reports failure with the stored transactionId
     * and closes the progress dialog if it is showing.
     */
    @Override
    public void transactionFail(String error) {

        isSslSdkForeground = false;
        Log.d(TAG, "sslPaymentDebug, transactionFail: "+error);

        Toast.makeText(this, "" + error, Toast.LENGTH_SHORT).show();

        sendSslPaymentResponseFailure("failure");

        if (null != bookProgressDialog) {

            if(bookProgressDialog.isShowing())
            {
                bookProgressDialog.dismiss();
            }

        }
    }

    /**
     * Merchant validation errors are handled as payment failures, with the same steps as
     * transactionFail.
     */
    @Override
    public void merchantValidationError(String error) {

        isSslSdkForeground = false;
        Log.d(TAG, "sslPaymentDebug, merchantValidationError, transactionFail: "+error);

        Toast.makeText(this, "" + error, Toast.LENGTH_SHORT).show();

        sendSslPaymentResponseFailure("failure");


        if (null != bookProgressDialog) {

            if(bookProgressDialog.isShowing())
            {
                bookProgressDialog.dismiss();
            }

        }
    }

    // sending payment status to the server
    private void sendSslPaymentResponse(String status, String sessionkey, String tranDate,
                                        String tranId, String valId, String amount,
                                        String storeAmount, String bankTranId,
                                        String cardType, String cardNo, String cardIssuer,
                                        String cardBrand, String currency,
                                        String validatedOn, String gwVersion) {

        // Status reports go to COMMON_OPERATIONS_URL as is when it contains https, otherwise to
        // HTTP_URL + domain + COMMON_OPERATIONS_URL; an encoding failure sends an empty body, and
        // the reply is handled under sslPaymentResponse.
        String param = "";
        String urlSslCommerzPaymentResponse = "";
        if (Config.getInstance(MainActivity.this).getProperty("COMMON_OPERATIONS_URL").contains("https")) {
            urlSslCommerzPaymentResponse = Config.getInstance(MainActivity.this).getProperty("COMMON_OPERATIONS_URL");

        } else {
            urlSslCommerzPaymentResponse = Config.getInstance(MainActivity.this).getProperty("HTTP_URL") + domain + Config.getInstance(MainActivity.this).getProperty("COMMON_OPERATIONS_URL");
        }

        try {

            param = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("sslCommerzStatus", "UTF-8") +
                    "&" + URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(nurseName, "UTF-8") +
                    "&" + URLEncoder.encode("status", "UTF-8") + "=" + URLEncoder.encode(status, "UTF-8") +
                    "&" + URLEncoder.encode("sessionKey", "UTF-8") + "=" + URLEncoder.encode(sessionkey, "UTF-8") +
                    "&" + URLEncoder.encode("tranDate", "UTF-8") + "=" + URLEncoder.encode(tranDate, "UTF-8") +
                    "&" + URLEncoder.encode("tranId", "UTF-8") + "=" + URLEncoder.encode(tranId, "UTF-8") +
                    "&" + URLEncoder.encode("valId", "UTF-8") + "=" + URLEncoder.encode(valId, "UTF-8") +
                    "&" + URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(amount, "UTF-8") +
                    "&" + URLEncoder.encode("storeAmount", "UTF-8") + "=" + URLEncoder.encode(storeAmount, "UTF-8") +
                    "&" + URLEncoder.encode("bankTranId", "UTF-8") + "=" + URLEncoder.encode(bankTranId, "UTF-8") +
                    "&" + URLEncoder.encode("cardType", "UTF-8") + "=" + URLEncoder.encode(cardType, "UTF-8") +
                    "&" + URLEncoder.encode("cardNo", "UTF-8") + "=" + URLEncoder.encode(cardNo, "UTF-8") +
                    "&" + URLEncoder.encode("cardIssuer", "UTF-8") + "=" + URLEncoder.encode(cardIssuer, "UTF-8") +
                    "&" + URLEncoder.encode("cardBrand", "UTF-8") + "=" + URLEncoder.encode(cardBrand, "UTF-8") +
                    "&" + URLEncoder.encode("currencyType", "UTF-8") + "=" + URLEncoder.encode(currency, "UTF-8") +
                    "&" + URLEncoder.encode("validatedOn", "UTF-8") + "=" + URLEncoder.encode(validatedOn, "UTF-8") +
                    "&" + URLEncoder.encode("gwVersion", "UTF-8") + "=" + URLEncoder.encode(gwVersion, "UTF-8") +
                    "&" + URLEncoder.encode("consultationId", "UTF-8") + "=" + URLEncoder.encode(consultationId, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            param = "";
        }

        new MyTask(MainActivity.this).execute(urlSslCommerzPaymentResponse, param, "sslPaymentResponse");

    }

	/**
	 * Short failure report with only status, transactionId and consultationId, used by both SDK
	 * error callbacks and by onResume.
	 */
	private void sendSslPaymentResponseFailure(String status) {

        String param = "";
        String urlSslCommerzPaymentResponse = "";
        if (Config.getInstance(MainActivity.this).getProperty("COMMON_OPERATIONS_URL").contains("https")) {
            urlSslCommerzPaymentResponse = Config.getInstance(MainActivity.this).getProperty("COMMON_OPERATIONS_URL");

        } else {
            urlSslCommerzPaymentResponse = Config.getInstance(MainActivity.this).getProperty("HTTP_URL") + domain + Config.getInstance(MainActivity.this).getProperty("COMMON_OPERATIONS_URL");
        }

        try {

            param = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("sslCommerzStatus", "UTF-8") +
                    "&" + URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(nurseName, "UTF-8") +
                    "&" + URLEncoder.encode("status", "UTF-8") + "=" + URLEncoder.encode(status, "UTF-8") +
                    "&" + URLEncoder.encode("tranId", "UTF-8") + "=" + URLEncoder.encode(transactionId, "UTF-8") +
                    "&" + URLEncoder.encode("consultationId", "UTF-8") + "=" + URLEncoder.encode(consultationId, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            param = "";
        }

        new MyTask(MainActivity.this).execute(urlSslCommerzPaymentResponse, param, "sslPaymentResponse");

    }

	/**
	 * Returning to the screen closes any progress dialog; a still-set SSL flag means the SDK
	 * closed without a callback, so the flag is cleared first, so the report goes out only once,
	 * and a failure is sent.
	 */
	@Override
	protected void onResume() {

        super.onResume();
        if(bookProgressDialog != null && bookProgressDialog.isShowing()) {
            bookProgressDialog.dismiss();
        }

        Constants.printLogs(TAG,"sslPaymentCancelledDebug, isSslSdkForeground: "+isSslSdkForeground);

        if(isSslSdkForeground){
            isSslSdkForeground = false;
            sendSslPaymentResponseFailure("failure");
        }
    }

    /**
     * Dismisses open dialogs so they are not leaked with the window, then closes the database
     * opened in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(refreshTimelistProgDialog != null && refreshTimelistProgDialog.isShowing()) {
            refreshTimelistProgDialog.dismiss();
        }

        if(searchProgressDialog != null && searchProgressDialog.isShowing()) {
            searchProgressDialog.dismiss();
        }

        if(bookProgressDialog != null && bookProgressDialog.isShowing()) {
            bookProgressDialog.dismiss();
        }

        if(timeSlotDialog != null && timeSlotDialog.isShowing()) {
            timeSlotDialog.dismiss();
        }

        if (database.isOpen()) {
            database.close();
        }
    }

    /**
     * Asks the SSLCommerz validation API about val_id with the stored store credentials; the
     * response and errors are only logged and do not change the booking flow.
     */
    void validateIPN(final String val_id){

        StringRequest stringRequest =new StringRequest(Request.Method.GET,
                "https://securepay.sslcommerz.com/validator/api/validationserverAPI.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Constants.printLogs(TAG,"validateIPNDebug, response: "+s);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Constants.printLogs(TAG,"validateIPNDebug, error: "+volleyError.toString());


            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("val_id", val_id);
                params.put("store_id", storeId);
                params.put("store_passwd", storePass);

                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

    }


    /**
     * Requests the domain's specialities; the log after execute runs before the reply, so it shows
     * the list as it was.
     */
    public void specialist() {
        String tUrl = Config.getInstance(this).getProperty("NURSE_OPERATIONS_URL");
        Constants.printLogs(TAG, "specialityDebug, tUrl: " + tUrl);

        try {
            String param = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("domainSpecialist", "UTF-8") +
                    "&" + URLEncoder.encode("domainId", "UTF-8") + "=" + URLEncoder.encode(domainId, "UTF-8");
            MyTask asyncTask = new MyTask(MainActivity.this);
            asyncTask.execute(tUrl, param, "domainSpecialist");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sasamnmsn 023 " + specialitylist+"\n sizeo "+specialitylist.size());
    }

    /**
     * Schedules an exact wake-up broadcast to MyReceiver at getAlertTime and records it in the
     * notification table; consultationId is both request code and table key, and
     * FLAG_UPDATE_CURRENT updates the extras of an existing PendingIntent with the same code.
     */
    private void setAlarm(String doctorName, String fromTime, String date) {

        Constants.printLogs(TAG, "notificationDebug, (setAlarm) date: " + date + " : " + fromTime);


        Long alarmTime = getAlertTime(fromTime, date);

        Intent intent = new Intent(this, MyReceiver.class);
        intent.putExtra("doctorName", doctorName);
        intent.putExtra("fromTime", fromTime);
        intent.putExtra("consultationId", consultationId);

        // consultationId must be a decimal that fits in an int; otherwise parseInt throws.
        int requestCode = Integer.parseInt(consultationId);

        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            // RTC_WAKEUP uses wall-clock time and wakes the device; a time already past, including
            // the 0 from a parse failure, fires at once.
            manager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);

            if (! database.isOpen()) {
                database.open();
            }

            database.insertIntoNotificationTable(requestCode, requestCode, Constants.NOTIFICATION_STATUS_ACTIVE);
        }
    }

    /**
     * Returns the alert time in epoch milliseconds: selectedDate and fromTime parsed as MM/dd/yyyy
     * HH:mm:ss in the device time zone, minus five minutes. Example: fromTime 10:30:00 gives
     * 10:25:00 that day, and a parse failure returns 0. The date argument only appears in the log.
     */
    private long getAlertTime(String fromTime, String date) {

        Constants.printLogs(TAG, "notificationDebug, (setAlarm) date: " + date + " : " + fromTime);

        String appointmentDateTime = selectedDate + " " + fromTime;

        long alarmTime;
        alarmTime = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

            Date customDateTimeObj = dateFormat.parse(appointmentDateTime);
            alarmTime = customDateTimeObj.getTime() - (5 * 60 * 1000); // deducting 5 minutes
            Constants.printLogs(TAG, "notificationDebug, (setAlarm) alarmTime ==> " + alarmTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return alarmTime;
    }


	/**
	 * Schedules a persisted JobSchedulerService job with id consultationId, due within a second
	 * either side of the alert time, passing doctor name, start time and consultation id as
	 * extras; the notification table row is written before scheduling.
	 */
	private void createNotificationJob(String doctorName, String fromTime, String date) {


        long appointmentTime = getAlertTime(fromTime, date);
        long currentTime = System.currentTimeMillis();

        // Example: an alert 10 minutes ahead gives millis 600000, so the job may run from 599000
        // to 601000 ms from now.
        long millis = appointmentTime - currentTime;

        Constants.printLogs(TAG,"workManager, millis: "+millis);
        Constants.printLogs(TAG,"workManager, consultationId: "+consultationId);


        int requestCode = Integer.parseInt(consultationId);
        if (!database.isOpen()) {
            database.open();
        }
        database.insertIntoNotificationTable(requestCode, requestCode, Constants.NOTIFICATION_STATUS_ACTIVE);

        //now specify extra for this job
        PersistableBundle extras = new PersistableBundle();
        extras.putString("doctorName",doctorName);
        extras.putString("fromTime",fromTime);
        extras.putString("consultationId",consultationId);

        ComponentName componentName = new ComponentName(this, JobSchedulerService.class);

        // Scheduling again with the same id replaces any pending job with that id, so each
        // consultation has at most one reminder job.
        JobInfo info = new JobInfo.Builder(requestCode, componentName)
                .setMinimumLatency(millis - 1000)
                .setOverrideDeadline(millis + 1000)
                .setPersisted(true)
                .setExtras(extras)
                .build();

        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            // The schedule result is only logged.
            int result = scheduler.schedule(info);

            if (result == JobScheduler.RESULT_SUCCESS) {
                Constants.printLogs(TAG, "jobServiceDebug, job scheduled...");
            } else {
                Constants.printLogs(TAG, "jobServiceDebug, job could not be scheduled...");
            }

        }

    }

}
