/*
 * Shows a patient's past records as three swipeable tabs. The pid, cid and source intent extras go
 * into one Bundle, which is given to each tab fragment through PagerAdapter. The action bar is set
 * up in onResume, and pressing back calls a script on Diagnostic's shared video view before
 * leaving.
 */
package com.brilarix.remedi_mobile.nurse.consultation.pastRecords;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crash.FirebaseCrash;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.doctor.diagnostic.Diagnostic;

public class PastRecordActivity extends AppCompatActivity {

    private static final String TAG = PastRecordActivity.class.getSimpleName();
    String pid;
    String cid;
    String source;
    PagerTabStrip pagerTabStrip;
    TextView title1;
    ActionBar actionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_record);

        pagerTabStrip = (PagerTabStrip) findViewById(R.id.titlee);
        FirebaseCrash.log(TAG+":came in oncreate");

        // A missing extra becomes a null entry in the Bundle; nothing here checks for it.
        pid=this.getIntent().getStringExtra("pid");
        cid=this.getIntent().getStringExtra("cid");
        source=this.getIntent().getStringExtra("source");
        Bundle data = new Bundle();
        data.putString("pid",pid);
        data.putString("cid",cid);
        data.putString("source",source);
        ViewPager vPager = (ViewPager) findViewById(R.id.vPager);

        FragmentManager fragmentManager = getSupportFragmentManager();
        PagerAdapter adapter = new PagerAdapter(fragmentManager,data);
        vPager.setAdapter(adapter);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so any title set through setActionBarTitle is reset to the records
        // string when the screen returns.
        actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_home);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The "title" view is looked up by name at runtime inside the custom action bar layout.
        title1 = (TextView) findViewById(getResources().getIdentifier("title","id",getPackageName()));
        title1.setText(R.string.records);
        actionBar.show();

    }
    /**
     * Works only after onResume has run; before that title1 is null.
     */
    public void setActionBarTitle(String title){
        title1.setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Diagnostic.videoView is static and may be null. When it exists, its unMuteAudio script
        // runs before normal back handling.
        if(Diagnostic.videoView !=null){
            Log.d("OnSethoClickEnd"," true");
            Diagnostic.videoView.loadUrl("javascript:unMuteAudio()");

        }
        super.onBackPressed();

    }
}
