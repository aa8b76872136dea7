/*
 * Keeps parallel lists of tab fragments and titles for a FragmentPagerAdapter. Each addFragments
 * call replaces the stored Bundle, so every fragment receives the Bundle passed last.
 */
package com.brilarix.remedi_mobile.nurse.consultation.viewConsultation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ViewPagerAdapterr extends FragmentPagerAdapter {
    ArrayList<Fragment> fragments = new ArrayList<>();
    ArrayList<String> tabtitles = new ArrayList<>();
    Bundle bundle;

    public ViewPagerAdapterr(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }

    public void addFragments(Fragment f, String title, Bundle b) {
        fragments.add(f);
        tabtitles.add(title);
        this.bundle = b;

    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it has no fragment for that position yet,
        // so arguments are set before the fragment is added.
        fragments.get(position).setArguments(bundle);
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles.get(position);
    }
}
