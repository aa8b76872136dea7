/*
 * Screen that only shows the layout for editing a record, with no behaviour of its own.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.neurosynaptic.myremedi_d2h.R;

public class DialogEditRecord extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_edit_record);
    }
}
