/*
 * Supplies three pages: position 0 reuses the fragment held in MainActivity.scanController,
 * position 1 gets a new DiagnosisFragment, and any other position a new TestFragment. Titles come
 * from the activity's string resources, upper-cased.
 */
package com.valrorio.brarovex;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.brarovex.core.DiagnosisFragment;
import app.brarovex.core.TestFragment;

import java.util.Locale;

/**
 * Pager adapter that supplies the upper-cased title of each of the three section pages.
 */
@SuppressWarnings("deprecation")
public final class SectionsPagerAdapter extends FragmentPagerAdapter {

    public final MainActivity activity;

    public SectionsPagerAdapter(MainActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public final String getPageTitle(int position) {
        // Upper-casing with the default locale follows the device language's case rules.
        Locale l = Locale.getDefault();
        switch (position) {
            case 0:
                return activity.getString(R.string.title_section1).toUpperCase(l);
            case 1:
                return activity.getString(R.string.title_section2).toUpperCase(l);
            case 2:
                return activity.getString(R.string.title_section3).toUpperCase(l);
        }
        // Positions outside 0 to 2 have no title and return null.
        return null;
    }

    @Override
    public final Fragment getItem(int position) {
        switch (position) {
            case 0:
                return MainActivity.scanController;
            case 1:
                return new DiagnosisFragment();
            // Because getCount is 3, paging reaches default only for position 2.
            default:
                return new TestFragment();
        }
    }

    @Override
    public final int getCount() {
        return 3;
    }
}
