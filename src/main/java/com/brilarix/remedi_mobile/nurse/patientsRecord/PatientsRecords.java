/*
 * Shows one patient's record screen and lets a nurse or doctor view stored images, view today's
 * consultation reports, and add a new image record. onCreate loads the patient from the local
 * MyDatabase by the "pid" extra, fills the header, and wires each button to show or hide its
 * section. The medical-images click fills list and listtoAddView, which imgclick later reads to
 * open the images of one type. The camera result sets path and the file browser sets filee. Save
 * then writes a row to the local database and, for a browsed image while the network was up at
 * start, also posts it to the server with Volley.
 */
package com.brilarix.remedi_mobile.nurse.patientsRecord;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crash.FirebaseCrash;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.ImageTypes;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Patient;
import com.brilarix.remedi_mobile.nurse.common.Utilss;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.consultation_reports.ConsultaionReportAdapter;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.consultation_reports.ConsultationDetails;
import com.brilarix.remedi_mobile.nurse.fixAppointment.FileChooser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PatientsRecords extends Activity {
    private static final String TAG = PatientsRecords.class.getSimpleName();
    LinearLayout layout_btn_medImage, layout_new_record, layout_btn_upload, layout_btn_camera,consultReport_layout;
    Button medicalimage_btn, newrecord_btn, consult_btn, upload_btn, camera_btn, browse_btn, save_btn;
    RecyclerView recyclerView,consult_report_recyclerview;
    PatientRecordAdapter recycleadapter;
    ConsultaionReportAdapter consultReportAdapter;
    /**
     * One representative Record per image type, in the order the medical-images click finds them;
     * the index plus one is the view id of that type's tile, which is how imgclick maps a tap back
     * to a type.
     */
    ArrayList<Record> listtoAddView = new ArrayList<Record>();
    /**
     * All records of the patient from queryRecord, replaced on every medical-images click;
     * imgclick filters it by type, so tiles only work after that click has filled it.
     */
    List<Record> list = new ArrayList<Record>();
    ImageView imageView, browseimageView,pimage;
    /**
     * Thumbnail bitmap returned by the camera intent in onActivityResult.
     */
    Bitmap image;
    Spinner uploadSpinner, cameraSpinner;
    MyDatabase m;
    ArrayList<String> imagetype;
    List<ImageTypes> imagetypeslist;
    ArrayAdapter<String> adapter;
    /**
     * Absolute path of the last camera capture, saved by the camera branch of the save button.
     */
    String path;
    /**
     * Snapshot taken once in onCreate; save checks this value, so connectivity changes after the
     * screen opens are not seen.
     */
    NetworkInfo acNetworkInfo;
    /**
     * id is the "pid" extra used as the local database key; realPatientid is the pid read from the
     * matching patient row and is what the server receives; username comes from the session
     * preferences.
     */
    String id, realPatientid, username;
    String url;
    /**
     * Path of the file picked in the browse dialog, saved and uploaded by the browse branch of
     * save.
     */
    String filee;
    List<ConsultationDetails> listofconsultations;
    int img1, img2, img3;
    /**
     * Created lazily by uploadtoserver and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrash.log(TAG+":came in oncreate");
        setContentView(R.layout.activity_patients_records);

        // get username
        String docUserName;
        String domainid = "";
        // Nurses and other users keep their session in different preference files, and the domain
        // key differs in case ("domainid" against "domainId"); either value is null when the key
        // is absent.
        if (MyApplication.usertype.equalsIgnoreCase("nurse")) {
            SharedPreferences preferences = getSharedPreferences("userSession", MODE_PRIVATE);
            docUserName = preferences.getString("userName", null);
            domainid = preferences.getString("domainid", null);
        } else {
            SharedPreferences preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            docUserName = preferences.getString("userName", null);
            domainid = preferences.getString("domainId", null);
        }
        username = docUserName;
        Config config = Config.getInstance(this);
        // Endpoint for every upload POST sent by uploadtoserver.
        url = config.getProperty("PATIENTS_OPERATION_URL");

        layout_btn_medImage = (LinearLayout) findViewById(R.id.medical_btn_layout);
        layout_new_record = (LinearLayout) findViewById(R.id.newrecord_btn_layout);
        layout_btn_upload = (LinearLayout) findViewById(R.id.upload_btn_layout);
        layout_btn_camera = (LinearLayout) findViewById(R.id.camera_btn_layout);
        save_btn = (Button) findViewById(R.id.save_button);
        imageView = (ImageView) findViewById(R.id.record_camera_image);
        browseimageView = (ImageView) findViewById(R.id.browse_imageview);
        pimage = (ImageView) findViewById(R.id.patientRecordImage_View);
        consult_report_recyclerview = (RecyclerView) findViewById(R.id.consultation_reports_recyclerview);

        final ConnectivityManager acManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read only here; the save handler relies on this snapshot.
        acNetworkInfo = acManager.getActiveNetworkInfo();

        recyclerView = (RecyclerView) findViewById(R.id.imagesin_grid_recycler);
        // Built over the still empty list and not attached to recyclerView here; imgclick creates
        // and attaches its own adapter.
        recycleadapter = new PatientRecordAdapter(this, list);

        medicalimage_btn = (Button) findViewById(R.id.medicalImages_button);
        newrecord_btn = (Button) findViewById(R.id.newRecord_button);
        consult_btn = (Button) findViewById(R.id.consultReport_button);
        upload_btn = (Button) findViewById(R.id.record_upload_btn);
        camera_btn = (Button) findViewById(R.id.record_camera_btn);
        browse_btn = (Button) findViewById(R.id.record_browse_btn);
        uploadSpinner = (Spinner) findViewById(R.id.record__upload_spinner);
        cameraSpinner = (Spinner) findViewById(R.id.record_camera_spinner);
        consultReport_layout=(LinearLayout) findViewById(R.id.consult_reports_layout);
        final TextView name = (TextView) findViewById(R.id.patientRecordName);
        final TextView sex = (TextView) findViewById(R.id.patientRecordGender);
        final TextView age = (TextView) findViewById(R.id.patientRecordAge);
        m = new MyDatabase(PatientsRecords.this);
        listofconsultations = new ArrayList<>();
        Bundle bundel = getIntent().getExtras();
        // The activity needs a "pid" extra; without any extras bundel is null and this line
        // throws.
        id = bundel.getString("pid");
        m.open();
        Log.d("TAG", "size" + m.querypatient(id).size());
        // realPatientid stays null when no patient row matches id.
        if (m.querypatient(id).size() > 0) {
            realPatientid = m.querypatient(id).get(0).getPid();
            Log.d("realPatientid", "" + realPatientid);
        }


        // Four columns for the per-type image thumbnails shown after a tile click.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        consult_report_recyclerview.setLayoutManager(new LinearLayoutManager(PatientsRecords.this));
        imagetype = new ArrayList<String>();
        // Spinner entries are added in the same order as imagetypeslist, so a spinner position is
        // also an index into imagetypeslist, which uploadtoserver relies on to find the type id.
        imagetypeslist = m.query_tbl_image_type(domainid);
        for (int i = 0; i <imagetypeslist.size(); i++) {
            imagetype.add(imagetypeslist.get(i).getImagetype());

        }
        adapter = new ArrayAdapter<String>
                (this, R.layout.row2, imagetype);

        // A found patient fills the header; with no row the record_true layout is replaced by
        // record_false.
        if (id != null) {
            List<Patient> patient = new ArrayList<Patient>();
            m.open();
            patient = m.querypatient(id);
            Log.d("listsize123", ""+patient.size());
            if (patient.size() > 0) {
                name.setText(patient.get(0).getFname());
                sex.setText(patient.get(0).getGender());
                age.setText(patient.get(0).getAge());
            } else {
                LinearLayout lm = (LinearLayout) findViewById(R.id.record_false);
                LinearLayout lm2 = (LinearLayout) findViewById(R.id.record_true);
                lm.setVisibility(View.VISIBLE);
                lm2.setVisibility(View.GONE);
            }
        }

        //medical images button gets clicked
        medicalimage_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG+":medicalimage_btn clicked");
                // Grid is emptied and reset to 4x4 so repeated clicks do not stack tiles.
                GridLayout grid = (GridLayout)findViewById(R.id.imageview_layout);
                grid.removeAllViews();
                grid.setColumnCount(4);
                grid.setRowCount(4);
                listtoAddView.clear();
                list.clear();
                consultReport_layout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                recyclerView.removeAllViews();
                layout_btn_medImage.setVisibility(View.VISIBLE);
                layout_new_record.setVisibility(View.GONE);
                m.open();
                // Replaces the list object; the old list, which recycleadapter was built on, is no
                // longer the one filled here.
                list = m.queryRecord(id);

                Set<String> images=new HashSet<>();


                // indexes of the first record of each known image type
                List<Integer> list_img=new ArrayList<Integer>();
                // A record counts only if its type matches an entry of the image type table, and
                // Set.add returns true only the first time a type is seen. Example: record types
                // A, B, A, C with A and B in the table give list_img [0, 1]; the second A is a
                // repeat and C is not known.
                for (int i1 = 0; i1 < list.size(); i1++) {

                    for (int j1 = 0; j1 <imagetypeslist.size() ; j1++) {

                        Log.d("enetring here"," ");
                        Log.d("list type : imalisttype"," "+list.get(i1).getType()+" :"+imagetypeslist.get(j1).getImagetype());
                        if(list.get(i1).getType().equals(imagetypeslist.get(j1).getImagetype())){
                            if(images.add(list.get(i1).getType())){
                                 list_img.add(i1);
                            }



                        }
                    }
                }
                Log.d("size of set="," "+images.size());
                Log.d("size of list="," "+list_img.size());
                for(int k=0;k<list_img.size();k++){
                    listtoAddView.add(list.get(list_img.get(k)));
                }
                Log.d("list to add views=="," "+listtoAddView.size());

                // One tile per type: a vertical 200x200 px cell holding a 150x150 image of the
                // first record of that type and its type caption.
                for (int i = 0; i < listtoAddView.size(); i++) {
                    final LinearLayout linearLayout = new LinearLayout(PatientsRecords.this);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.height = 200;
                    params.width = 200;
                    grid.addView(linearLayout, params);

                    ImageView iv = new ImageView(PatientsRecords.this);
                    // The id i + 1 is the only link between a tile and its entry in listtoAddView.
                    iv.setId(i + 1);
                    iv.setLayoutParams(new ViewGroup.LayoutParams(150, 150));
                    linearLayout.addView(iv);

                    Log.d(TAG, " " + listtoAddView.get(i).getPath());
                    File imgFile = new File(listtoAddView.get(i).getPath());
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    // inSampleSize 2 decodes at half width and half height, a quarter of the
                    // pixels, to limit memory for thumbnails.
                    o.inSampleSize = 2;
//decode and show your bitmap
                    Bitmap bitmapUp = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), o);
                    // decodeFile returns null for a missing or unreadable file; the tile then
                    // shows only its caption.
                    if (bitmapUp != null) {
                        iv.setImageBitmap(bitmapUp);
                        Log.d("TAG", ":Imagepath" + bitmapUp.toString());

                    }
                    TextView t = new TextView(PatientsRecords.this);
                    t.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    linearLayout.addView(t);
                    t.setText(listtoAddView.get(i).getType());

                    iv.setOnClickListener(imgclick);
                }

            }
        });







        consult_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG+":consult_btn clicked");
                // Hides the image and new-record sections so only the report list is visible.
                layout_btn_medImage.setVisibility(View.GONE);
                layout_new_record.setVisibility(View.GONE);
                layout_btn_upload.setVisibility(View.GONE);
                layout_btn_camera.setVisibility(View.GONE);
                consultReport_layout.setVisibility(View.VISIBLE);
                // Both ends of the report range are today's date in MM/dd/yyyy, so only today's
                // consultations are listed.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                String currentDataTime=simpleDateFormat.format(new Date());
                listofconsultations.clear();
                Log.d("details ,"," "+id+" "+currentDataTime+" "+currentDataTime);

                // Reassigns the field, so the clear above only empties the previous list object.
                listofconsultations=m.queryconsultationReports(id,currentDataTime,currentDataTime);
                Log.d("size of reports"," "+listofconsultations.size());
                consultReportAdapter = new ConsultaionReportAdapter(listofconsultations,
                                              PatientsRecords.this,MyApplication.usertype);
                consult_report_recyclerview.setAdapter(consultReportAdapter);
                consult_report_recyclerview.setVisibility(View.VISIBLE);
                // Tapping a report only shows a toast.
                consultReportAdapter.SetOnItemClickListener(new ConsultaionReportAdapter.ConsulReportClick() {
                    @Override
                    public void onItemClick(View v, int position) {

                        Toast.makeText(PatientsRecords.this,R.string.selection_made, Toast.LENGTH_SHORT).show();
                    }

                });


            }
        });


        newrecord_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG+":newrecord clicked");
                consultReport_layout.setVisibility(View.GONE);
                // Shows the entry section; the upload or camera buttons then choose which input is
                // visible.
                layout_new_record.setVisibility(View.VISIBLE);
                layout_btn_medImage.setVisibility(View.GONE);


                // Both spinners share one adapter, so they always offer the same image type names.
                cameraSpinner.setAdapter(adapter);
                uploadSpinner.setAdapter(adapter);


            }
        });

        upload_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG+":upload_btn clicked");
                consultReport_layout.setVisibility(View.GONE);
                // Clears the camera preview so save treats the browsed image as the input.
                layout_btn_upload.setVisibility(View.VISIBLE);
                layout_btn_camera.setVisibility(View.GONE);
                uploadSpinner.setAdapter(adapter);
                cameraSpinner.setAdapter(adapter);
                imageView.setImageDrawable(null);
            }
        });
        camera_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG+":camera_btn clicked");
                consultReport_layout.setVisibility(View.GONE);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Request code 1 is the one onActivityResult checks; the layout switches right
                // away, before the capture returns.
                startActivityForResult(cameraIntent, 1);
                layout_btn_camera.setVisibility(View.VISIBLE);
                layout_btn_upload.setVisibility(View.GONE);
                cameraSpinner.setAdapter(adapter);
                uploadSpinner.setAdapter(adapter);
                // Clears the browsed preview so save falls through to the camera branch.
                browseimageView.setImageDrawable(null);
            }
        });

        browse_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FirebaseCrash.log(TAG+":browse_btn clicked");
                final FileChooser fileChooser = new FileChooser(PatientsRecords.this);
                // Only files with the jpg extension are offered.
                fileChooser.setExtension("jpg");
                fileChooser.setFileListener(new FileChooser.FileSelectedListener() {

                    @Override
                    public void fileSelected(final File file) {
                        // The chosen path is kept for save and the file is decoded at full size
                        // for the preview.
                        filee = file.toString();
                        Log.d("file..", ":" + filee);
                        Bitmap bitmap = BitmapFactory.decodeFile(filee);
                        browseimageView.setImageBitmap(bitmap);

                    }
                }).showDialog();


            }
        });

        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG+":save_btn clicked");

                Log.d("upload spinner", " "+uploadSpinner.getSelectedItem());
                Log.d("cameraSpinner ", " "+cameraSpinner.getSelectedItem());
                // Both spinners empty means no type list was set up, so nothing can be saved.
                if (uploadSpinner.getSelectedItem() == null && cameraSpinner.getSelectedItem() == null) {
                    Toast.makeText(PatientsRecords.this, R.string.enter_record, Toast.LENGTH_SHORT).show();
                    return;
                }

                else if((!uploadSpinner.getSelectedItem().toString().equals("imageType")&& cameraSpinner.getSelectedItem().toString().equals("imageType"))
                || (uploadSpinner.getSelectedItem().toString().equals("imageType")&&!cameraSpinner.getSelectedItem().toString().equals("imageType"))){
                    // A type without an image preview on either side cannot be saved.
                    if (browseimageView.getDrawable() == null && imageView.getDrawable() == null) {
                        Toast.makeText(PatientsRecords.this, R.string.supply_image, Toast.LENGTH_SHORT).show();
                        return;
                    }else if (browseimageView.getDrawable() != null) {
                        String spinnerSelectedOption = uploadSpinner.getSelectedItem().toString();
                        // Online at start: upload to the server and also save locally; offline:
                        // local save only. Both branches pass sync status "1".
                        if  ((acNetworkInfo != null) && acNetworkInfo.isConnected()) {



                            // The position indexes imagetypeslist, matching the spinner order
                            // built in onCreate.
                            int pos = uploadSpinner.getSelectedItemPosition();
                            uploadtoserver(pos, filee);
                            convertandsave(spinnerSelectedOption, filee, "1");
                        }else {
                            convertandsave(spinnerSelectedOption, filee, "1");
                        }




                    } else if (imageView.getDrawable() != null) {
                        // The camera branch saves the path from onActivityResult locally and never
                        // uploads.
                        String spinnerSelectedOption = cameraSpinner.getSelectedItem().toString();
                        convertandsave(spinnerSelectedOption, path, "1");

                    }
                }
                else {
                    // Reached when both spinners are at "imageType" or both hold a real type.
                    Toast.makeText(PatientsRecords.this, R.string.select_image_type, Toast.LENGTH_SHORT).show();
                }


            }
        });
    }


    /**
     * Handles a tap on a type tile from the medical-images grid: it collects every record of that
     * type from list and shows them in the recycler grid. Tapping one of those opens a translucent
     * full-screen dialog with the image decoded at half size and its type name, closed by the
     * close icon.
     */
    View.OnClickListener imgclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FirebaseCrash.log(TAG+":imgclick clicked");

            //Get the id of the view(i.e. number sequence of the image array being clicked on); list is retrieved from arraylist defined above
            for (int i = 0; i < listtoAddView.size(); i++) {
                // Tile ids are i + 1, so the matching i names the type in listtoAddView.
                if (v.getId() == (i + 1)) {
                    ArrayList<Record> rec_res = new ArrayList<Record>();

                    for (int j = 0; j < list.size(); j++) {

                        if(list.get(j).getType().equals(listtoAddView.get(i).getType())){
                            rec_res.add(list.get(j));
                        }

                    }

                    recyclerView.setVisibility(View.VISIBLE);
                    recycleadapter = new PatientRecordAdapter(PatientsRecords.this, rec_res);
                    recyclerView.setAdapter(recycleadapter);

                    // A final copy so the anonymous listener below can read the filtered records.
                    final ArrayList<Record> finalRec_res = rec_res;
                    recycleadapter.SetOnItemClickListener(new PatientRecordAdapter.OnImageclickListener() {


                        @Override
                        public void onImageClick(View v, final int position) {
                            final Dialog dialog = new Dialog(PatientsRecords.this, android.R.style.Theme_Translucent_NoTitleBar);
                            dialog.setContentView(R.layout.dialog_imageview);
                            ImageView imageView1 = (ImageView) dialog.findViewById(R.id.image_enlarged_View);
                            ImageView imagereject1 = (ImageView) dialog.findViewById(R.id.close_image);
                            TextView imgname = (TextView) dialog.findViewById(R.id.image_name);
                            // position indexes the filtered list shown by this adapter, not the
                            // full list.
                            File imgFile = new File(finalRec_res.get(position).getPath());
                            BitmapFactory.Options o = new BitmapFactory.Options();
                            o.inSampleSize = 2;
                            Log.d("image clkicked"," "+true);
                            //decode and show the bitmap
                            imageView1.setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath(), o));
                            imgname.setText(finalRec_res.get(position).getType());
                            dialog.show();
                            imagereject1.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    dialog.cancel();
                                }
                            });
                        }
                    });


                }
            }

        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the camera button; a cancelled capture or missing data leaves
        // the previous path and preview as they were.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // Without an output target, ACTION_IMAGE_CAPTURE returns a small thumbnail bitmap in
            // the "data" extra.
            image = (Bitmap) data.getExtras().get("data");
            // The returned Uri is turned into a file path through getRealPathFromURI, and that
            // path is what the camera branch of save stores.
            Uri uri = Utilss.getImageUri(getApplicationContext(), image);
            File file = new File(getRealPathFromURI(uri));
            path = file.getAbsolutePath().toString();
            imageView.setImageBitmap(image);

        }
    }

    /**
     * Opens its own MyDatabase instance instead of the field m, adds a row keyed by the local id
     * with the type name, file path and sync status, closes it, then confirms with a toast.
     */
    public void convertandsave(String spinnerSelectedOption, String path, String image_sync_status) {
        MyDatabase m = new MyDatabase(PatientsRecords.this);
        m.open();
        Log.d("saving", ":"+id+ spinnerSelectedOption);
        m.addRecord(id, spinnerSelectedOption, path, image_sync_status);
        m.close();
        Toast.makeText(PatientsRecords.this,R.string.record_saved, Toast.LENGTH_SHORT).show();



    }

    /**
     * Posts one image record as form parameters; getParams builds them when Volley sends the
     * request, so the values read there are those at send time. The response is JSON with a "msg"
     * field.
     */
    public void uploadtoserver(final int pos, final String path) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jobjres = new JSONObject(response);

                            String message = jobjres.getString("msg");
                            // This exact message ends the session: the user is marked logged out
                            // in the database, the preference file for the user type is cleared,
                            // LoginScreen is started with CLEAR_TOP and SINGLE_TOP and this screen
                            // finishes.
                            if (message.equals("device id or user name is mismatched")) {


                                m.open();
                                m.updatelogoutdetail(username);
                                m.close();
                                Log.d("loggin out"," from options");


                                SharedPreferences preferences;
                                if (MyApplication.usertype.equalsIgnoreCase("nurse")) {
                                    preferences = getSharedPreferences("userSession", MODE_PRIVATE);
                                } else {
                                    preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                                }

                                SharedPreferences.Editor editor = preferences.edit();

                                editor.clear();
                                editor.commit();

                                Intent j = new Intent(PatientsRecords.this, LoginScreen.class);
                                j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(j);
                                PatientsRecords.this.finish();

                            }
                        } catch (Exception je) {
                            je.printStackTrace();
                        }
                        Log.d("rspns f upld med imgs", "" + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // "pastrecord" is the action name sent with each upload.
                String action="pastrecord";
                params.put("action", action);
                params.put("username",username);
                Log.d("username",username);
                params.put("patientId",realPatientid);
                Log.d("pid",realPatientid);
                // pos comes from the upload spinner, whose entries follow imagetypeslist order, so
                // this gives the id of the chosen type.
                String spinnertype=imagetypeslist.get(pos).getTypeID();
                params.put("imagetype",spinnertype);
                Log.d("type",imagetypeslist.get(pos).getTypeID());
                // The image is read from browseimageView's drawable, not from the path argument,
                // then encoded by Utilss.getStringImage and prefixed with the content type text.
                String rec=Utilss.getStringImage(((BitmapDrawable) browseimageView.getDrawable()).getBitmap());
                params.put("record", "image/png;base64,+" + rec);
                // Device id and device user name are sent with the request, and the server's
                // mismatch reply on them triggers the logout above.
                params.put("deviceid",MyApplication.thisDeviceId);
                params.put("deviceusername",MyApplication.thisDeviceUsername);
                Log.d("rec", " image/png;base64,+" + rec);
                Log.d("uploaded to server","doing");
                return params;
            }
        };

        // One request queue is kept for the screen and stopped in onDestroy.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(PatientsRecords.this);
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first row
     * of the query result.
     */
    public String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String realPath = cursor.getString(idx);
        cursor.close();
        return realPath;
    }

    @Override
    protected void onDestroy() {
        // Stops any pending uploads and closes the database connection opened in onCreate before
        // the activity goes away.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        m.close();
        super.onDestroy();
    }


}
