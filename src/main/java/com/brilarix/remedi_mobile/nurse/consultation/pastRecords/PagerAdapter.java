/*
 * Gives a ViewPager three tabs: reports, medical images and vitals. Every fragment created gets
 * the same arguments Bundle.
 */
package com.brilarix.remedi_mobile.nurse.consultation.pastRecords;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.consultation_reports.ConsultationReportsFragment;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.medical_images.MedicalImagesFragment;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.vitals.VitalsFragment;

class PagerAdapter extends FragmentPagerAdapter {

    Bundle data;
    public PagerAdapter(FragmentManager supportFragmentManager,Bundle data) {
        super(supportFragmentManager);
        this.data=data;
    }

    /**
     * Array length sets getCount. A new title also needs a matching case in getItem, or getItem
     * returns null for that position.
     */
    String []titles =  {" Reports "," Medical Images ","Vitals"};

    /**
     * All three fragments get the same Bundle instance as their arguments, not separate copies.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment frag = null;
        switch (position) {
            case 0:  frag = new ConsultationReportsFragment();
                frag.setArguments(data);
                break;
            case 1:
                frag = new MedicalImagesFragment();
                frag.setArguments(data);
                break;
            case 2:
                frag = new VitalsFragment();
                frag.setArguments(data);
                break;
        }
        return frag;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside the array throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

}
