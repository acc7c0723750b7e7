/*
 * Shows messages in two swipeable tabs, inbox and sent, held in a ViewPager. Both page fragments
 * are created on each view creation and handed to the pager adapter in that order, which also
 * fixes the tab order. The tab strip is linked to the pager, so tapping a tab and swiping stay in
 * step.
 */
package com.velnonia.td_driver.controllers.Navigation.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.controllers.Adapters.MessageTabsPagerAdapter;
import com.velnonia.td_driver.controllers.Navigation.tabs.MessagesInbox;
import com.velnonia.td_driver.controllers.Navigation.tabs.MessagesSent;

import java.util.ArrayList;

public class MessagesFragment extends Fragment {

    public MessagesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_messages, container, false);

        ViewPager pager = (ViewPager) view.findViewById(R.id.messages_viewPager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.messages_tabLayout);

        //Define and add the fragments that will be mapped to the tabs:
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new MessagesInbox());
        fragmentList.add(new MessagesSent());
        // The child fragment manager is used because the pages are nested inside this fragment and
        // must follow its lifecycle.
        MessageTabsPagerAdapter pagerAdapter = new MessageTabsPagerAdapter(getChildFragmentManager(), fragmentList);
        pager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's pages, so it must run after the
        // adapter is set.
        tabLayout.setupWithViewPager(pager);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
