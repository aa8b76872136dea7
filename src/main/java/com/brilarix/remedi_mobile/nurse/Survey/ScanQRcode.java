/*
 * A screen that scans a code with the camera, stores the decoded text in the static
 * BasicInfo.adharResult and closes itself. The scanner is tied to the view in onCreate. Its
 * preview is started in onResume and on each tap of the view, and its resources are released in
 * onPause. The value is set before finish is called, so it is in place when the previous screen
 * resumes.
 */
package com.brilarix.remedi_mobile.nurse.Survey;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;
import com.neurosynaptic.myremedi_d2h.R;

public class ScanQRcode extends AppCompatActivity {


    private CodeScanner mCodeScanner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);

        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        mCodeScanner = new CodeScanner(this , scannerView);

        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(Result result) {

                // Posts the store and finish to the main thread, where finishing an activity
                // belongs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("result.toString() "+result.toString());
                        BasicInfo.adharResult = result.toString();
                        System.out.println("result.toString()1 "+BasicInfo.adharResult);
                        finish();
                    }
                });
            }
        });
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the user restart scanning by tapping, without leaving the screen.
                mCodeScanner.startPreview();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCodeScanner.startPreview();
    }

    @Override
    protected void onPause() {
        // Released before super.onPause so the camera is freed as the activity leaves the
        // foreground; onResume starts the preview again.
        mCodeScanner.releaseResources();
        super.onPause();
    }
}
