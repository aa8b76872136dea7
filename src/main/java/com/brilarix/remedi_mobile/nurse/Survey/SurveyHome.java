/*
 * Runs a two-page survey screen where a tab strip and a ViewPager are linked both ways, so tab 0
 * shows BasicInfo and tab 1 shows Questionnaire. The activity opens a MyDatabase connection for
 * its lifetime, reads a common operations URL and the session domain id, and keeps answer maps in
 * static fields shared by every instance. Leaving the screen, through an allowed back press or
 * through destruction, resets BasicInfo's static household state and the new-family flag. It can
 * also copy a named database file into a backup folder under the app's external files.
 */
package com.brilarix.remedi_mobile.nurse.Survey;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.neurosynaptic.myremedi_d2h.R;

import com.brilarix.remedi_mobile.nurse.activities.NurseScreen;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SurveyHome extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewpager;
    ViewPagerAdapter adapter;
    Button saveResponses;
    /**
     * Static, so every SurveyHome instance sees the same map; onCreate replaces it with a new
     * empty map each time the activity is created.
     */
    static HashMap<Integer, String> responsesHashmap;
    static  HashMap<Question, String> responsestoDB;
    List<Question> arrayListTemp;
    /**
     * Stays null until onCreate reads it, and remains null when the userSession preferences hold
     * no domainid.
     */
    String domainId=null;
    /**
     * Opened in onCreate and closed in onDestroy, so it is usable only between those two
     * callbacks.
     */
    MyDatabase myDatabase;
    String url= null;

    SharedPreference sharedPreference;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_home);

        viewpager = (ViewPager)findViewById(R.id.viewPager1);

        saveResponses= (Button)findViewById(R.id.save_survey);

        arrayListTemp = new ArrayList<>();

        responsesHashmap = new HashMap<>();

        responsestoDB= new HashMap<>();

        sharedPreference = new SharedPreference(SurveyHome.this);


        myDatabase = new MyDatabase(this);
        myDatabase.open();


        url = Config.getInstance(this).getProperty("COMMON_OPERATIONS_URL");


        tabLayout = (TabLayout)findViewById(R.id.stl_tabs);
        tabLayout.setTabTextColors(Color.GRAY, Color.WHITE);
        // Tabs are added in the same order as the adapter's fragments below because both listeners
        // map by index: tab 0 "Basic Info" selects page 0 (BasicInfo) and tab 1 selects page 1
        // (Questionnaire).
        TabLayout.Tab tab0 = tabLayout.newTab();
        tab0.setText("Basic Info");
        tabLayout.addTab(tab0);
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText("Survey Questions");
        tabLayout.addTab(tab);

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new BasicInfo());
        adapter.addFragment(new Questionnaire());
        viewpager.setAdapter(adapter);
        // Selecting a tab moves the pager, and swiping the pager moves the tab indicator.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewpager));
        viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        SharedPreferences prefs = getSharedPreferences("userSession",MODE_PRIVATE);
        domainId = prefs.getString("domainid", null);

        // Set in addition to the TabLayoutOnPageChangeListener added above, so both run on each
        // page change.
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageSelected(int pos) {
                System.out.println("changetab pos"+pos);

                try {
                    // Since getItemPosition returns POSITION_NONE, this makes the pager re-create
                    // its pages each time a page is selected; any exception is printed and
                    // ignored.
                    viewpager.getAdapter().notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });


    }



    /**
     * Replaces the static map, so the passed map is what every instance sees until the next
     * onCreate.
     */
    void setResponsesHashmap(HashMap<Integer , String> responsehashp){
        responsesHashmap=responsehashp;
    }





    @Override
    public void onBackPressed() {

        // Back is blocked while the new-family flag is "true" or "new"; any other value lets the
        // user leave.
        if(sharedPreference.getNewFamily().equals("true")){
            Toast.makeText(SurveyHome.this ,"Please Submit survey",Toast.LENGTH_SHORT).show();
        }
        else if(sharedPreference.getNewFamily().equals("new")){
            Toast.makeText(SurveyHome.this ,"Please register with new head of the family",Toast.LENGTH_SHORT).show();
        }
        else {
            // The activity is finished first, then the statics are reset and NurseScreen starts in
            // a fresh task, with CLEAR_TASK removing every activity left in the old one.
            super.onBackPressed();
            BasicInfo.houseHoldIdForQuestion="";
            BasicInfo.newFamilyMemberHHId="";
            BasicInfo.newFamily=true;
            BasicInfo.updateTable=false;
            sharedPreference.setNewFamily("false");
            Intent i = new Intent(SurveyHome.this, NurseScreen.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // Repeats the reset done on back press, so the static household state and the flag are
        // cleared however the activity is destroyed.
        super.onDestroy();
        myDatabase.close();
        BasicInfo.houseHoldIdForQuestion="";
        BasicInfo.newFamilyMemberHHId="";
        BasicInfo.newFamily=true;
        sharedPreference.setNewFamily("false");
        BasicInfo.updateTable=false;
    }

    /**
     * Copies the named file from the app's databases folder to a fixed file name in the
     * findBackupPath folder, creating that folder if needed; nothing is copied when the source is
     * absent, an existing backup is overwritten, and any exception is only logged.
     */
    public void exportDatabse(String databaseName) {
        try {
            File sd = Environment.getDataDirectory();
            String currentDBPath = "//data//" + getPackageName() + "//databases//"+databaseName+"";
            File currentDB = new File(sd, currentDBPath);
            File folderPath = new File(findBackupPath());
            if (!folderPath.exists()) {
                folderPath.mkdirs();
            }
            String locationStr = findBackupPath()+"//backupname_test_nova.db";
            File backupDB = new File(locationStr);
            if (currentDB.exists()) {
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream( locationStr).getChannel()) {
                    // Transfers src.size() bytes starting at position 0; try-with-resources closes
                    // both channels even if the copy throws.
                    dst.transferFrom(src, 0, src.size());
                }
            }
        } catch (Exception e) {
            Log.d("pavan", "in file export db exception " + e.getMessage());
        }
    }

    /**
     * Always returns the DataBasePW folder in this app's own external files. The mount state and
     * removability are only logged and never change the result.
     */
    public String findBackupPath() {
        Boolean isSDPresent;
        String state = Environment.getExternalStorageState();
        Log.d("pavan","in service class state of sd card is "+state);
        isSDPresent = (state.equals(Environment.MEDIA_MOUNTED));
        boolean supportsphysical_sdcard = Environment.isExternalStorageRemovable();
        Log.d("pavan","in job service class is sd supported device "+supportsphysical_sdcard);

        String str = getExternalFilesDir(null) + File.separator + "DataBasePW";
        return str;
    }

    // ViewPagerAdapter Class
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * The index in this list is the page position, so the order of addFragment calls decides
         * which page each tab shows.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int pos) {
            return mFragmentList.get(pos);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }
        /**
         * Fragments are added before the adapter is set on the pager, because getCount reads this
         * list's size.
         */
        public void addFragment(Fragment fragment){
            mFragmentList.add(fragment);
            System.out.println("mFragmentList "+mFragmentList);
        }
        @Override
        public int getItemPosition(Object object) {
            // Makes the pager rebuild its pages whenever notifyDataSetChanged is called
            return POSITION_NONE;
        }
    }

}
