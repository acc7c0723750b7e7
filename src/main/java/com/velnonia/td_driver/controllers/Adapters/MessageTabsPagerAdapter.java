/*
 * Serves the message fragments to a ViewPager by position and labels each one from TAB_TITLES.
 */
package com.velnonia.td_driver.controllers.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The message tabs, in the order MessagesFragment adds them: Inbox, then Sent.
 */
public class MessageTabsPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TAB_TITLES = {"Inbox", "Sent"};

    private ArrayList<Fragment> fragmentList;

    public MessageTabsPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragmentList) {
        super(fragmentManager);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from the fixed array, so fragmentList must hold no more than two fragments,
        // Inbox first and then Sent. A third position would index past the array.
        return TAB_TITLES[position];
    }
}
