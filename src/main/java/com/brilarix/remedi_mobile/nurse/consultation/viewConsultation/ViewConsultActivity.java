/*
 * Shows one consultation as three tabs (parameters, ECG and stethoscope) in a ViewPager linked to
 * a TabLayout. It copies consultid, patientid, source and consultType from the launching Intent
 * into one Bundle that every tab receives as its arguments. It also sets a custom action bar
 * title, and pressing home finishes the activity.
 */
package com.brilarix.remedi_mobile.nurse.consultation.viewConsultation;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.neurosynaptic.myremedi_d2h.R;

public class ViewConsultActivity extends AppCompatActivity {
    TabLayout tabLayout;
    ViewPager pager;
    ViewPagerAdapterr viewPagerAdapterr;
    Toolbar toolbar;

    String pid, source, consultId, consultType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_consult);

        tabLayout = (TabLayout) findViewById(R.id.view_Consult_tablayout);
        pager = (ViewPager) findViewById(R.id.view_consult_viewpager);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.action_bar_home);
        actionbar.setDisplayHomeAsUpEnabled(true);
        // The title view is found by the resource name "title" in the custom action bar layout.
        // findViewById returns null if that layout has no such view.
        TextView t = (TextView) findViewById(getResources().getIdentifier("title", "id", getPackageName()));

        t.setText(R.string.View_consultation);
        actionbar.show();

        consultId = getIntent().getStringExtra("consultid");
        pid = getIntent().getStringExtra("patientid");
        source = getIntent().getStringExtra("source");
        consultType = getIntent().getStringExtra("consultType");
        // These keys must match what the tabs read, for example StethoFrag reads consultid,
        // patientid and source.
        Bundle b = new Bundle();
        b.putString("consultid", consultId);
        b.putString("patientid", pid);
        b.putString("source", source);
        b.putString("consultType", consultType);
        viewPagerAdapterr = new ViewPagerAdapterr(getSupportFragmentManager());
        viewPagerAdapterr.addFragments(new ParametersDataFrag(), "Parameters", b);
        viewPagerAdapterr.addFragments(new ECGFrag(), "ECG", b);
        viewPagerAdapterr.addFragments(new StethoFrag(), "Stethoscope", b);
        pager.setAdapter(viewPagerAdapterr);
        tabLayout.setupWithViewPager(pager);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
