/*
 * Shows the about text in a screen whose action bar is replaced by a custom layout with an up
 * button; the title view inside that layout is set to the about-us string and stretched to fill
 * its parent, with an end margin.
 */
package com.brilarix.remedi_mobile.nurse.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.neurosynaptic.myremedi_d2h.R;

public class AboutUs extends AppCompatActivity {

    TextView tvAboutUs,tvAbout,tvLink,title1;
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);

        tvAboutUs = (TextView) findViewById(R.id.tvAboutUs);
        tvAbout = (TextView) findViewById(R.id.tvAbout);
        tvLink = (TextView) findViewById(R.id.tvLink);
        actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_home);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The title view belongs to the custom action bar layout, so it is looked up by the
        // resource name "title" only after setCustomView has inflated that layout.
        title1=(TextView) findViewById(getResources().getIdentifier("title", "id", getPackageName()));
        title1.setText(R.string.aboutus);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // setMarginEnd takes pixels, so the visible gap shrinks on denser screens.
        params.setMarginEnd(100);
        title1.setLayoutParams(params);
        actionBar.show();

        tvAboutUs.setText(getResources().getString(R.string.myremedi_about));
        tvAbout.setVisibility(View.VISIBLE);
        tvLink.setVisibility(View.VISIBLE);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
