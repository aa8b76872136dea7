/*
 * Shows a patient's medical images as a grid with one tile per image type, and lets the user add a
 * new image from the gallery or the camera. On creation it reads the patient and consultation ids
 * from the arguments. If a network is up at that moment it asks the server for the image
 * categories through MyTask; otherwise it builds the grid from records in the local database.
 * MyTask reports back through onTaskComplete, whose request tag ("upload", "download" or
 * "getimages") picks how the JSON reply is parsed, so each request must be sent with the tag its
 * reply needs. Tapping a tile fills the RecyclerView with that type's images, tapping one of those
 * opens a full-screen dialog that onTouch pans and pinch-zooms, and tile view ids equal list index
 * plus one so a click can find its record.
 */
package com.brilarix.remedi_mobile.nurse.consultation.pastRecords.medical_images;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.crash.FirebaseCrash;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.doctor.LoginScreen;

import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.ConnectivityReciever;
import com.brilarix.remedi_mobile.nurse.common.ImageTypes;
import com.brilarix.remedi_mobile.nurse.common.ImageVolleyRequest;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Patient;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.MyTask;
import com.brilarix.remedi_mobile.nurse.fixAppointment.FileChooser;
import com.brilarix.remedi_mobile.nurse.patientsRecord.Record;
import com.brilarix.remedi_mobile.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicalImagesFragment extends Fragment implements PastRecordMedImagesAdapter.OnItemClickListener,
        MyTask.MyTaskCompleteListener, View.OnTouchListener {

    /**
     * Connectivity snapshot taken once in onCreateView; both the first load and the save button
     * branch on it, so a network change after the fragment opens is not seen by them.
     */
    NetworkInfo activenetwNetworkInfo;
    /**
     * username is sent with uploads, url is the one endpoint every MyTask request is posted to,
     * and domainId selects which image types are read from the local table.
     */
    String username, url, domainId;
    String pid;
    Spinner imagetypeSpinner;
    Button camera, upload, button;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: camera
     * results arrive under CAMERA_REQUEST and gallery picks under PICK_IMAGE.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int PICK_IMAGE = 111;
    /**
     * Permission request codes handed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    public static final int PERMISSION_CAMERA = 2;
    public static final int PERMISSION_STORAGE = 1;
    /**
     * source decides which preferences file holds the login, filee is the local path of the image
     * to record, cid is the consultation id stored with each record, and realPatientid is the id
     * from the local patient table that every server request carries.
     */
    String source, iamgetype, filee, cid, realPatientid, path;
    Context activity;
    Context context;
    /**
     * Records of one image type taken from the local records, filled by imageclick and shown in
     * the RecyclerView when the app is offline.
     */
    ArrayList<Record> imagelist = new ArrayList<>();
    /**
     * list holds every local record of the patient; listtoadd holds one record per grid tile, so
     * the tile view with id i+1 belongs to listtoadd index i.
     */
    List<Record> list = new ArrayList<>(), listtoadd = new ArrayList<>();
    /**
     * Images of one category returned by the "getimages" request; onItemClick reads from it when
     * online.
     */
    List<Record> listonline;
    Bitmap image;
    Uri uriSavedImage;
    ImageView cameraimageview, imageView;
    private static final String TAG1 = MedicalImagesFragment.class.getSimpleName();
    MyDatabase database;
    ProgressDialog progressDialog;

    /**
     * imagetyplelist and imagetype are parallel lists: spinner position k names the type at index
     * k of imagetyplelist, and uploadToServer relies on this to look up the type id.
     */
    List<ImageTypes> imagetyplelist = new ArrayList<>();
    List<String> imagetype = new ArrayList<>();

    GridLayout imageGrid;
    RecyclerView recyclerView;
    PastRecordMedImagesAdapter adapter;

    private static final String TAG = "Touch";
    //static final and variable for Zooming
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;

    /**
     * matrix is the transform applied to the enlarged image, and savedMatrix is its copy taken
     * when a gesture starts; each move rebuilds matrix from that copy so changes do not pile up
     * event by event. Both are fields, so a pan or zoom stays in effect for the next image opened.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * mode follows the gesture: DRAG after one finger goes down, ZOOM after a second finger lands
     * far enough from the first, and NONE once a finger lifts. start is the first finger's down
     * point, mid the centre between two fingers, and oldDist their distance when the pinch began.
     */
    int mode = NONE;
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;

    private static final float MAX_ZOOM = 1f;
    private static final float MIN_ZOOM = 1f;
    /**
     * Full-size bitmap from the gallery or the camera: the save button writes it to a file and
     * uploadToServer encodes it, while scaledBitmap only feeds the preview.
     */
    private Bitmap pickedImageBitmap;
    private Bitmap scaledBitmap = null;
    /**
     * Save time in milliseconds, as text; it names the saved file and is sent as actualtime, so
     * one save gives both the same value.
     */
    public static String imageTime;

    /**
     * Reads the patient id, consultation id and source from the arguments, so the fragment must be
     * created with a Bundle holding these keys. It then picks the login data, loads the image
     * types and starts the first load, and wires the add button to a dialog that gathers a type
     * and an image and saves them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        FirebaseCrash.log(TAG1 + ":came in medicalimagesfragment");

        Bundle bundle = this.getArguments();
        pid = bundle.getString("pid");
        cid = bundle.getString("cid");
        Log.d("cid in medical",""+cid);
        database = new MyDatabase(getActivity());
        database.open();
        context = getActivity();

        // The patient row for pid gives realPatientid; if no row is found the exception is caught
        // and realPatientid stays null, which uploadToServer turns into a failure toast.
        try {
            List<Patient> list = database.querypatient(pid);
            realPatientid = list.get(0).getPid();
        }catch (Exception e){
            e.printStackTrace();
        }

        source=bundle.getString("source");

        // The doctor screen and the nurse session keep the login in different preference files,
        // and the domain key is spelled differently in each ("domainId" versus "domainid").
        if (source.equals("doctorscreen")) {
            SharedPreferences pref = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            username = pref.getString("userName", null); // getting String
            domainId = pref.getString("domainId", null);

        } else {
            SharedPreferences pref = getActivity().getSharedPreferences("userSession", Context.MODE_PRIVATE);
            username = pref.getString("userName", null); // getting String
            domainId = pref.getString("domainid",null);
        }
        // All server requests go to this one URL; the action parameter in each body names the
        // operation.
        url = Config.getInstance(getActivity()).getProperty("PATIENTS_OPERATION_URL");
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        activenetwNetworkInfo = connManager.getActiveNetworkInfo();

        View rootView = inflater.inflate(R.layout.fragment_medical_images, container, false);

        button = (Button) rootView.findViewById(R.id.medicalImage_fragment_button);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.pastrecordMEdical_grid_recycler);
        // Two images per row in the list of images of one type.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        activity = getActivity();
        imageGrid = (GridLayout) rootView.findViewById(R.id.pastRecordMed_imageview_layout);
        listonline = new ArrayList<>();
        Log.d(TAG, "ImageTypeDebug, (fragment) domainId: "+domainId);
        imagetyplelist = database.query_tbl_image_type(domainId);
        Log.d("image type in size",""+imagetyplelist);
        // Spinner names are added in the same order as imagetyplelist, so spinner positions line
        // up with it.
        for (int i = 0; i < imagetyplelist.size(); i++) {
            imagetype.add(imagetyplelist.get(i).getImagetype());
            Log.d("id in mediccal",""+database.queryImageId(imagetyplelist.get(i).getImagetype()));
        }

        // Online, the grid comes from the server, and the progress dialog stays up until
        // refreshfromServer or an error path dismisses it; offline, the grid is built right away
        // from local records.
        if (activenetwNetworkInfo != null && activenetwNetworkInfo.isConnected()) {

            try {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle(R.string.please_wait_while_imageuploads);
                // Showing a dialog on a finishing activity can throw, hence this check.
                if (!getActivity().isFinishing()) {
                    progressDialog.show();
                }
                downloadfromServer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            refresh();
        }


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseCrash.log(TAG1 + ":button clicked");

                // Each click builds a new dialog, so the spinner, the buttons and the preview
                // fields are reassigned to this dialog's views.
                final Dialog dialog = new Dialog(MedicalImagesFragment.this.getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                lp.copyFrom(window.getAttributes());
//This makes the dialog take up the full width
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                dialog.setContentView(R.layout.dialog_freag_medimage);




                imagetypeSpinner=(Spinner)dialog.findViewById(R.id.imagetype_spinner);
                camera=(Button)dialog.findViewById(R.id.fragbtn_camera);
                upload=(Button)dialog.findViewById(R.id.fragbtn_upload);
                final Button save=(Button)dialog.findViewById(R.id.dialog_save_btn);

                cameraimageview=(ImageView)dialog.findViewById(R.id.dialog_imageView);

                final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.spinner_view_item,
                        imagetype);
                spinnerArrayAdapter
                        .setDropDownViewResource(R.layout.spinner_row);

                imagetypeSpinner.setAdapter(spinnerArrayAdapter);

                upload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FirebaseCrash.log(TAG1 + ":upload clicked");

                        // Without storage permission the dialog closes after the request, and the
                        // user must open it again once permission is granted, as the grant toast
                        // in onRequestPermissionsResult says.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
                            dialog.dismiss();

                        } else {
                            selectImageFromGallery();
                        }
                    }
                });

                camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FirebaseCrash.log(TAG1 + ":camera clicked");



                        // Both camera and storage permission are needed; the request array order,
                        // camera then storage, is the order in which onRequestPermissionsResult
                        // reads the results.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CAMERA);
                            dialog.dismiss();

                        } else {
                            // No output file is passed to the capture intent, so the result
                            // carries a small bitmap in its extras, which is read under
                            // CAMERA_REQUEST.
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(cameraIntent, CAMERA_REQUEST);
                        }
                    }
                });


                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FirebaseCrash.log(TAG1 + ":save clicked");
                        // Set before the file is written and before the upload, so the file name
                        // and the actualtime parameter share one value.
                        imageTime=String.valueOf(System.currentTimeMillis());

                        // Rejects an empty spinner and the placeholder entry "imageType", matched
                        // without regard to case.
                        if (imagetypeSpinner.getSelectedItem() != null && !imagetypeSpinner.getSelectedItem().toString().equalsIgnoreCase("imageType")) {

                            Log.d("ImageView",""+cameraimageview.getDrawable());
                            // The preview holds a drawable only after a pick or capture has been
                            // shown, so this checks that an image was chosen.
                            if (cameraimageview.getDrawable() != null) {
                                String s = imagetypeSpinner.getSelectedItem().toString();
                                Log.d("s==", " " + s);
                                // A picked or taken picture is kept in the app's files, so that
                                // its record has a file to show and to send.
                                if (pickedImageBitmap != null) {
                                    // Example: a save at time T writes the picture at full JPEG
                                    // quality to <files dir>/T.jpg and points filee at it; on an
                                    // IOException, filee keeps its earlier value.
                                    File picked = new File(getActivity().getFilesDir(), imageTime + ".jpg");
                                    try (FileOutputStream out = new FileOutputStream(picked)) {
                                        pickedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                        filee = picked.toString();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Online, the record is added only after the server reports
                                // success in onTaskComplete; offline, it is added to the local
                                // database at once and the grid is rebuilt.
                                if (activenetwNetworkInfo != null && activenetwNetworkInfo.isConnected()) {

                                    progressDialog = new ProgressDialog(activity);
                                    progressDialog.setTitle(R.string.please_wait_while_imageuploads);
                                    if (!getActivity().isFinishing()) {
                                        progressDialog.show();
                                    }

                                    // The spinner position indexes imagetyplelist inside
                                    // uploadToServer to find the type id.
                                    uploadToServer(imagetypeSpinner.getSelectedItemPosition());
                                    Log.d("imageType", " "+imagetypeSpinner.getSelectedItemPosition());

                                } else {
                                    try {
                                        // A failure here is only logged, so the record is still
                                        // added below.
                                        database.update_pat(pid);
                                    } catch (Exception e) {
                                        Log.d("sam","in medical images fragment exception "+e.getMessage());
                                    }
                                    Log.d("addrecord  pid:",pid+"  s:"+s+"  filepath:"+filee+"  cid:"+cid);
                                    database.addRecord(pid, s, filee, cid);
                                    refresh();
                                }
                                // The dialog closes once the save has started; an upload result
                                // arrives later through onTaskComplete.
                                dialog.cancel();
                            } else {
                                Toast.makeText(MedicalImagesFragment.this.getActivity(), R.string.choose_img, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.choose_imgtyep_or_upload, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                dialog.show();

            }
        });


        return rootView;
    }

    /**
     * Handles a tile tap on the locally built grid. The view id, which is index plus one, selects
     * the tile's record in listtoadd, and every record in list with the same type goes into
     * imagelist. Example: tapping view id 2 takes listtoadd index 1; if its type is "A" and list
     * holds three records of type "A", imagelist gets those three paths. The adapter is rebuilt
     * over imagelist on each tap.
     */
    View.OnClickListener imageclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FirebaseCrash.log(TAG1 + ":imageclick clicked");

            imagelist.clear();
            for (int j = 0; j < listtoadd.size(); j++) {
                if (v.getId() == j + 1) {
                    Log.d("came into image click", " list to add " + listtoadd.size());
                    Log.d("came into image click", " list " + list.size());

                    Log.d("came into image click", " ");

                    for (int i = 0; i < list.size(); i++) {
                        if (listtoadd.get(j).getType().equals(list.get(i).getType())){
                            Record r=new Record();
                            r.setPath(list.get(i).getPath());

                            imagelist.add(r);
                        }

                    }
                }
            }
            Log.d("came into image click", " ");
            Log.d("image list", " " + imagelist.size());
            adapter = new PastRecordMedImagesAdapter(imagelist,v.getContext());
            Log.d("came into image click", " adapter initialissation ");
            adapter.SetOnItemClickListener(MedicalImagesFragment.this);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(adapter);

        }
    };

    /**
     * Rebuilds the grid from the local records of pid, with one tile per image type that also
     * appears in the image type table.
     */
    public void refresh() {
        list.clear();
        listtoadd.clear();
        imageGrid.removeAllViews();
        // The query result replaces the list object, so the clear above only empties the previous
        // list.
        list = database.queryRecord(pid);
        Log.d("patient",""+pid);

        // Any exception in this block stops the build and is only printed, so tiles built before
        // it stay on screen.
        try {
            Set<String> uniqueImageType = new HashSet<String>();
            List<Integer> posisitonList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {

                for(int j=0; j < imagetyplelist.size(); j++) {

                    // HashSet.add returns false for a type seen before, so only the first record
                    // of each known type is kept. Example: types [A, B, A, C] with C absent from
                    // imagetyplelist give positions [0, 1], so two tiles, A then B.
                    if (list.get(i).getType().equals(imagetyplelist.get(j).getImagetype()) && uniqueImageType.add((list.get(i).getType())))
                        posisitonList.add(i);
                }
            }

            for (int i = 0; i < posisitonList.size(); i++) {
                listtoadd.add(list.get(posisitonList.get(i)));
            }

            Log.d("list to add", " "+listtoadd.size());

            int i=0;
            while (i < listtoadd.size())
            {

                LinearLayout linearLayoutImage = new LinearLayout(getActivity());
                linearLayoutImage.setOrientation(LinearLayout.VERTICAL);

                    // Each grid cell is 200 by 200 pixels and holds a 150 by 150 image above the
                    // type label.
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.width=200;
                    params.height=200;

                    imageGrid.addView(linearLayoutImage,params);

                ImageView iv = new ImageView(getActivity());
                // The id i+1 is how imageclick maps a tapped view back to listtoadd index i.
                iv.setId(i + 1);
                iv.setLayoutParams(new ViewGroup.LayoutParams(150, 150));
                File file = new File(listtoadd.get(i).getPath());
                Log.d("path of image", " "+listtoadd.get(i).getPath());
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 decodes at half width and half height, a quarter of the pixels; a
                // 2000 by 1500 file gives a 1000 by 750 bitmap.
                options.inSampleSize=2;
                Bitmap bitmap = BitmapFactory.decodeFile(file.toString(), options);

                // When the file cannot be decoded, the tile shows only its label.
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                    Log.d(" image", " "+bitmap);


                    linearLayoutImage.addView(iv);
                }


                TextView t = new TextView(getActivity());
                t.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                t.setText(listtoadd.get(i).getType());
                Log.d("img type", " "+listtoadd.get(i).getType());

                linearLayoutImage.addView(t);


                iv.setOnClickListener(imageclick);

                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the results of the gallery and camera intents, putting the chosen bitmap in
     * pickedImageBitmap and a square preview in the dialog's image view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // capture saved to uriSavedImage
        if (requestCode == 1) {
            if (resultCode == getActivity().RESULT_OK) {
                Uri result = uriSavedImage;
                Log.d("uri of image", "====" + result);
                File file = new File(result.getPath());
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize=2;
                image = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                filee = file.toString();
                Log.d("path of image", "====" + filee);
                Log.d("Bitmap of image",  "====" + filee);
                Log.d("image", ""+image);
                cameraimageview.setImageBitmap(image);
            } else {
                Toast.makeText(getActivity(), R.string.no_picture_clicked, Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == PICK_IMAGE) {

            // A cancelled pick returns no data, and nothing changes then.
            if(data == null || data.getData() == null){
                Constants.printLogs(TAG, "imagePickerDebug, data or getData is null");
                return;
            }

            try{
                Constants.printLogs(TAG, "imagePickerDebug, data or getData is NOT null");
                InputStream imageStream = context.getContentResolver().openInputStream(data.getData());

                // The stream is decoded at full size and kept for saving and upload; only the
                // preview is scaled.
                pickedImageBitmap = BitmapFactory.decodeStream(imageStream);
                imageStream.close();

                if(pickedImageBitmap != null) {

                    // Scaling runs on a new thread and the result is posted back to the UI thread,
                    // since views may only be touched there. The preview is a square of scale_img
                    // pixels per side, scaled without filtering, so a non-square image is
                    // stretched.
                    new Thread(new Runnable(){

                        @Override
                        public void run() {
                            try{
                                final int newDimen = getContext().getResources()
                                        .getInteger(R.integer.scale_img);

                                final Bitmap bb = Bitmap.createScaledBitmap(pickedImageBitmap,
                                        newDimen, newDimen, false);
                                scaledBitmap = bb;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cameraimageview.setImageBitmap(bb);
                                    }
                                });

                            }catch(Exception e){
                                e.printStackTrace();
                                Constants.printLogs(TAG, "imagePickerDebug, error while setting: "+ e.toString());
                            }
                        }
                    }).start();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }  else if (requestCode == CAMERA_REQUEST) {
            if(resultCode == getActivity().RESULT_OK) {
                // The camera app returns only a thumbnail bitmap here; the save keeps it in a file.
                pickedImageBitmap = (Bitmap) data.getExtras().get("data");
                if(pickedImageBitmap != null) {
                    // Same background scaling and UI-thread preview as for a gallery pick.
                    new Thread(new Runnable(){

                        @Override
                        public void run() {
                            try{
                                final int newDimen = getContext().getResources()
                                        .getInteger(R.integer.scale_img);

                                final Bitmap bb = Bitmap.createScaledBitmap(pickedImageBitmap,
                                        newDimen, newDimen, false);
                                scaledBitmap = bb;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cameraimageview.setImageBitmap(bb);
                                    }
                                });

                            }catch(Exception e){
                                e.printStackTrace();
                                Constants.printLogs(TAG, "imagePickerDebug, error while setting: "+ e.toString());
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Opens a full-screen dialog with the tapped image, which onTouch can then pan and zoom; the
     * progress dialog shown first is dismissed when the image is ready or has failed.
     */
    @Override
    public void onItemClick(final View view, int position) {
        // Online, position indexes listonline (filled by "getimages"); offline, it indexes
        // imagelist (filled by imageclick). Which one is used depends on connectivity at the
        // moment of the tap, and listonline is used only once it has entries.
        FirebaseCrash.log(TAG1 + ":onitemclick clicked");


        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.please_wait_while_imageloads);
        if (!getActivity().isFinishing()) {
            progressDialog.show();
        }
        final Dialog dialog = new Dialog(getActivity());

        dialog.setContentView(R.layout.dialog_imageview);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        String path;
        imageView = (ImageView) dialog.findViewById(R.id.image_enlarged_View);
        ImageView close = (ImageView) dialog.findViewById(R.id.close_image);

        if (ConnectivityReciever.isConnected() && !listonline.isEmpty()){

            path = listonline.get(position).getPath();
            Log.d("image path in sever==", " " +path);

            // Server images fill the width and keep their height to content.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            imageView.setOnTouchListener(this);

            // Glide loads the URL in the background; both callbacks dismiss the progress dialog,
            // and returning false lets Glide go on with its own handling of the result.
            Glide.with(this).load(path).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    progressDialog.dismiss();
                    Toast.makeText(activity, "Some error while loading image.", Toast.LENGTH_SHORT).show();

                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressDialog.dismiss();
                    return false;
                }
            }).into(imageView);

            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }else {
            // An index out of range, a null path or any other exception in this block ends in the
            // failure toast.
            try {
                // Local files are decoded on this thread, so the progress dialog is dismissed at
                // once.
                progressDialog.dismiss();
                path = imagelist.get(position).getPath();
                Log.d("image path in sever==", " " +path);
                File file = new File(path);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize=2;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // Local images get a fixed 800 by 800 pixel view and are decoded at half size, as
                // in refresh.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(800, 800));
                imageView.setImageBitmap(bitmap);
                imageView.setOnTouchListener(this);

                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                progressDialog.dismiss();
                Toast.makeText(activity, R.string.failed_to_loadimage, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        // The close icon cancels the dialog; the shared matrix is left as it is.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG1 + ":closeimage clicked");

                // Close dialog
                try {
                    dialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Encodes pickedImageBitmap and posts it with the patient, type and time as a form body, and
     * the reply comes back to onTaskComplete under "upload". Without a patient id from the local
     * table it stops early, closing the progress dialog with a failure toast.
     */
    public void uploadToServer(final int imagetype) {
        if (realPatientid == null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(activity, R.string.failed_to_upload, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            if(pickedImageBitmap != null) {
                // The image is scaled to exactly 1080 by 1024 with filtering, whatever the source
                // aspect ratio; with no picked bitmap nothing is written and the Base64 text is
                // empty.
                Bitmap resized = Bitmap.createScaledBitmap(pickedImageBitmap, 1080, 1024, true);
                resized.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                Log.d("Touch", "imagePickerDebug, galleryPickedImageBitmap:" + pickedImageBitmap);
                Log.d("Touch", "imagePickerDebug, bitmap sizeee: " + pickedImageBitmap.getByteCount());
            }
            byte[] byteArray = baos.toByteArray();
            // Base64.DEFAULT inserts line breaks, which URLEncoder escapes like any other
            // character; every value is URL-encoded so characters such as & or = inside it cannot
            // split the form fields.
            String encodeBit = Base64.encodeToString(byteArray, Base64.DEFAULT);


            // Use URLEncoder.encode to escape your parameter properly
            String parameters="action=" + URLEncoder.encode("pastrecord", "UTF-8")
                    +"&username=" + URLEncoder.encode(username, "UTF-8")
                    +"&patientId=" + URLEncoder.encode(realPatientid, "UTF-8")
                    +"&imagetype=" + URLEncoder.encode(imagetyplelist.get(imagetype).getTypeID(), "UTF-8")
                    +"&actualtime=" + URLEncoder.encode(imageTime,"UTF-8")
                    +"&record=" + URLEncoder.encode("data:image/png;base64,"+ encodeBit,"UTF-8");

            Log.d("paramet","hiii"+parameters);
            // The "upload" tag makes onTaskComplete parse the reply as an upload result.
            new MyTask(this).execute(url,parameters,"upload");
            Log.d("UploadImageUrl",""+parameters);


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks for the patient's image categories; the reply, tagged "download", is turned into grid
     * tiles by refreshfromServer.
     */
    public void downloadfromServer() {
        try {
            String parameters="action=" + URLEncoder.encode("medicalimagecategory", "UTF-8")
                    +"&patientId=" + URLEncoder.encode(realPatientid, "UTF-8");
            Log.d("patient id in medical",""+realPatientid);
            new MyTask(this).execute(url,parameters,"download");

            Log.d("DownloadImageUrl",""+parameters);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }



    /**
     * Receives every MyTask reply, and a null result means the request failed and only shows a
     * server error. For any other result, a "msg" field is checked first for a session mismatch,
     * and requestType then picks the parser.
     */
    @SuppressLint("NewApi")
    @Override
    public void onTaskComplete(String result, String requestType) {
        if (result == null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
        } else {

            try{
                JSONObject myJObject = new JSONObject(result);
                if (myJObject.has("msg")) {
                    String message = myJObject.getString("msg");
                    // On this message the local login is marked as logged out, the session
                    // preferences of the current user type are cleared, and the login screen is
                    // started with CLEAR_TOP and SINGLE_TOP before this activity finishes.
                    if (message.equals("device id or user name is mismatched")){

                                database.open();
                                database.updatelogoutdetail(username);
                                database.close();
                                Log.d("loggin out", " from options");

                                SharedPreferences sharedSession;
                                if (MyApplication.usertype.equalsIgnoreCase("nurse")) {
                                    sharedSession = getActivity().getSharedPreferences("userSession", Context.MODE_PRIVATE);
                                } else {
                                    sharedSession = getActivity().getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
                                }

                                SharedPreferences.Editor editor = sharedSession.edit();

                                editor.clear();
                                editor.commit();

                                Intent intent = new Intent(getActivity(), LoginScreen.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);


                                getActivity().finish();
                            }
                        }
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Reached for every non-null result, including after the logout branch above.
                    if (requestType.equals("upload")) {
                        try{
                            JSONObject jo = new JSONObject(result);
                            Log.d("UploadImageResponse", ""+result);

                            String response = jo.getString("status");

                            // On success the record is stored locally with the selected type and
                            // the saved file path, and the categories are fetched again; the
                            // progress dialog stays up until that reply reaches refreshfromServer.
                            if (response.equals("success")) {
                                Log.d("pid==", " " +pid);
                                Constants.printLogs(TAG, "fileeDebug, (Fragment) filee: "+filee);

                                database.addRecord(pid,imagetypeSpinner.getSelectedItem().toString(), filee, cid);
                                downloadfromServer();
                                database.updateRecord();

                            } else {
                                // A non-success status closes the progress dialog with a failure
                                // toast, as does an unparsable reply below.
                                progressDialog.dismiss();
                                Toast.makeText(activity, R.string.failed_to_upload, Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(activity, R.string.failed_to_upload, Toast.LENGTH_SHORT).show();

                        }
                    }else if (requestType.equals("download")) {

                        if (result != null) {
                            try {
                                Log.d("DownloadImageResponse", ""+result);
                                JSONObject jos = new JSONObject(result);

                                String resp = jos.getString("status");

                                if (resp.equals("success")) {
                                    ArrayList<com.brilarix.remedi_mobile.nurse.patientsRecord.Record> list = new ArrayList<>();

                                    JSONArray ja = jos.getJSONArray("data");
                                    Record m;
                                    // Each entry of "data" becomes a Record with path, type, type
                                    // id, count and S3 URL; a missing key throws JSONException,
                                    // which drops the whole list.
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject jo = ja.getJSONObject(i);
                                        m = new Record();
                                        m.setPath(jo.getString("imagePath"));
                                        m.setType(jo.getString("imageType"));
                                        m.setTypeid(jo.getString("imageTypeId"));
                                        m.setCount(jo.getString("imageCount"));
                                        m.setS3ImagePath(jo.getString("S3URL"));
                                        list.add(m);
                                    }

                                    Log.d("images from sver ctegy", " " + list.size());
                                    // The reply can arrive after the fragment is detached, in
                                    // which case the grid is not touched.
                                    if (getActivity() != null) {
                                        refreshfromServer(list);
                                    }

                                } else {
                                    progressDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                progressDialog.dismiss();
                                Toast.makeText(activity, R.string.unableto_download_images, Toast.LENGTH_SHORT).show();

                                e.printStackTrace();
                            }
                        }

                    }else if(requestType.equals("getimages")){

                        try {

                            JSONObject resultObj = new JSONObject(result);

                            if (resultObj.getString("status").equals("success")) {

                                Log.d("result==", " "+ resultObj.getString("status"));

                                JSONArray ja = resultObj.getJSONArray("data");
                                Log.d("ja lenth==", " "+ja.length());
                                // The list is replaced rather than appended to, so it holds only
                                // the last category requested.
                                listonline.clear();

                                for (int i = 0; i < ja.length(); i++) {
                                    Record r = new Record();
                                    JSONObject obj = ja.getJSONObject(i);

                                    // Entries with an empty S3URL are added without a path being
                                    // set. The Java literal "\\\\" is two backslash characters, so
                                    // each such pair is removed from the URL.
                                    if (obj.getString("S3URL") != null && !obj.getString("S3URL").equals("")){
                                        r.setPath(obj.getString("S3URL").replace("\\\\",""));
                                    }
                                    Log.d("img path=", " "+"...."+r.getPath());
                                    listonline.add(r);
                                }
                                adapter= new PastRecordMedImagesAdapter(listonline,getActivity());
                                adapter.SetOnItemClickListener(MedicalImagesFragment.this);
                                recyclerView.setVisibility(View.VISIBLE);
                                recyclerView.setAdapter(adapter);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                }


    }

    /**
     * Replaces the grid with one tile per server category, loading each tile's thumbnail from its
     * S3 URL through the shared Volley ImageLoader, then closes the progress dialog shown before
     * the download. listtoadd takes the new records so onlineclick can map view id i+1 to index i.
     */
    public void refreshfromServer(ArrayList<com.brilarix.remedi_mobile.nurse.patientsRecord.Record> listimages){

        imageGrid.removeAllViews();
        listtoadd.clear();
        listtoadd.addAll(listimages);

        for (int i=0; i < listimages.size(); i++)
        {


            LinearLayout linearLayoutImage = new LinearLayout(context);
            linearLayoutImage.setOrientation(LinearLayout.VERTICAL);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width=200;
            params.height=200;

            imageGrid.addView(linearLayoutImage,params);



            NetworkImageView iv = new NetworkImageView(getActivity());
            iv.setId(i + 1);
            iv.setLayoutParams(new ViewGroup.LayoutParams(150, 150));


            linearLayoutImage.addView(iv);
            String path;
            path = listtoadd.get(i).getS3ImagePath();
            Log.d("images path in categry", " "+path);
            ImageLoader il = ImageVolleyRequest.getInstance(getActivity()).getImageLoader();

            // ImageLoader.get shows the user_profile drawable while loading and the alert icon on
            // error; setImageUrl then binds the same URL to the NetworkImageView.
            il.get(path, ImageLoader.getImageListener(iv,
                    R.drawable.user_profile, android.R.drawable
                            .ic_dialog_alert));

            iv.setImageUrl(path, il);


            TextView t = new TextView(getActivity());
            t.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            t.setText(listtoadd.get(i).getType());

            linearLayoutImage.addView(t);


            iv.setOnClickListener(onlineclick);
        }

        // Relies on a progress dialog having been created before the download, as onCreateView and
        // the upload path do.
        progressDialog.dismiss();
    }

    /**
     * Maps the tapped tile's id back to listtoadd and asks the server for all images of that
     * category by type id; the "getimages" reply fills listonline and the RecyclerView.
     */
    View.OnClickListener onlineclick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FirebaseCrash.log(TAG1 + ":onlineclick clicked");
            for(int i=0;i<listtoadd.size();i++){
                if(view.getId()==i+1) {
                    String parameters = null;
                    try {
                        parameters = "action=" + URLEncoder.encode("medicalimageBycategory", "UTF-8")
                                +"&patientId=" + URLEncoder.encode(realPatientid, "UTF-8")
                                +"&imagetype=" + URLEncoder.encode(listtoadd.get(i).getTypeid(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    new MyTask(MedicalImagesFragment.this).execute(url, parameters, "getimages");
                }
            }
        }
    };
    /**
     * Only reports the outcome with a toast; the user then taps upload or camera again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(getActivity(), R.string.Permission_granted_you_can_upload_pic_now, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getActivity(), R.string.Permission_denied, Toast.LENGTH_SHORT).show();

                }
                break;
            case PERMISSION_CAMERA:
                // Results follow the request order, so index 0 is camera and index 1 is storage,
                // and both must be granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(getActivity(), R.string.Permission_granted_you_can_upload_pic_now, Toast.LENGTH_SHORT).show();


                } else {
                    Toast.makeText(getActivity(), R.string.Permission_denied, Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {

        }
    }

    /**
     * When a pager makes this page visible while it is already resumed, onResume runs again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    /**
     * Pans and pinch-zooms the enlarged image by editing matrix and applying it; the scale type
     * must be MATRIX for setImageMatrix to take effect. Returning true keeps the rest of the
     * gesture coming to this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        view.setScaleType(ImageView.ScaleType.MATRIX);
        float scale;

        dumpEvent(event);
        // Handle touch events here...

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:   // first finger down only
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                Log.d(TAG, "mode=DRAG" ); // write to LogCat
                mode = DRAG;
                break;
            case MotionEvent.ACTION_UP: // first finger lifted
            case MotionEvent.ACTION_POINTER_UP: // second finger lifted
                mode = NONE;
                Log.d(TAG, "mode=NONE" );
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // first and second finger down
                oldDist = spacing(event);
                Log.d(TAG, "oldDist=" + oldDist);
                // Fingers closer than 5 pixels do not start a zoom, which also keeps oldDist, the
                // later divisor, away from zero.
                if (oldDist > 5f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                    Log.d(TAG, "mode=ZOOM" );
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) { //movement of first finger
                    // Each move starts again from savedMatrix, so the offset is the total distance
                    // from the down point, not from the previous event.
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                }
                else if (mode == ZOOM) { //pinch zooming
                    // Example: fingers 200 pixels apart when the pinch began and 300 apart now
                    // give a scale of 1.5 around mid.
                    float newDist = spacing(event);
                    Log.d(TAG, "newDist=" + newDist);
                    if (newDist > 5f) {
                        matrix.set(savedMatrix);
                        scale = (newDist / oldDist); //setting the scaling of the
                        // matrix...if scale > 1 means
                        // zoom in...if scale < 1 means
                        // zoom out
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }
                break;
        }

        view.setImageMatrix(matrix);

        return true; // indicate event was handled
    }

    /**
     * Distance between the first two pointers; points (100,100) and (400,500) give the square root
     * of 300 squared plus 400 squared, which is 500. It needs two pointers, which holds wherever
     * it is called.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the midpoint of the first two pointers into point; (100,200) and (300,400) give
     * (200,300).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /** Show an event in the LogCat view, for debugging */
    private void dumpEvent(MotionEvent event) {
        String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
                "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        // The low byte of the action is the action code, used as an index into names; for pointer
        // down and up, the higher bits hold the index of the pointer that changed. A second finger
        // going down logs as event ACTION_POINTER_DOWN(pid 1)[#0(pid 0)=120,340;#1(pid
        // 1)=400,500].
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_" ).append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")" );
        }
        sb.append("[" );
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#" ).append(i);
            sb.append("(pid " ).append(event.getPointerId(i));
            sb.append(")=" ).append((int) event.getX(i));
            sb.append("," ).append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                sb.append(";" );
        }
        sb.append("]" );
        Log.d("Touch Events ---------" , sb.toString());
    }
    private void selectImageFromGalleryBelowOreo(){
        final FileChooser fileChooser = new FileChooser(getActivity());
        fileChooser.setExtension("jpg");
        fileChooser.setFileListener(new FileChooser.FileSelectedListener() {
            @Override
            public void fileSelected(final File file) {
                filee=file.toString();
                Log.d("file..", ":" + filee);
                final Bitmap bitmap = BitmapFactory.decodeFile(filee);
                    new Thread(new Runnable(){

                        @Override
                        public void run() {
                            try{
                                final int newDimen = getContext().getResources()
                                        .getInteger(R.integer.scale_img);

                                final Bitmap bb = Bitmap.createScaledBitmap(bitmap,
                                        newDimen, newDimen, false);
                                scaledBitmap = bb;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cameraimageview.setImageBitmap(bb);
                                    }
                                });

                            }catch(Exception e){

                            }
                        }
                    }).start();
            }

        });
        fileChooser.showDialog();
    }

    /**
     * Opens the system chooser for any image type with GET_CONTENT; the picked URI comes back to
     * onActivityResult under PICK_IMAGE.
     */
    private void selectImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
    }
}
