/*
 * Shows two tabs of activity lists in a ViewPager. onCreate builds two ActivityListFragment
 * instances and marks the second with setMyActivity(true). Only then does it call initViews, which
 * gives the fragment list and the tab titles to a TabPagerAdapter and links the TabLayout to the
 * pager. The fragment list and the title array must stay in the same order, index for index.
 */
package com.zenlanor.nijigen.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.adapter.TabPagerAdapter;
import com.zenlanor.nijigen.fragment.ActivityListFragment;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesActivity extends BaseActivity {
    private ImageButton backButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private List<Fragment> fragments;
    private ActivityListFragment activityFragment;
    private ActivityListFragment myActivityFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activities);
        fragments = new ArrayList<>();
        activityFragment = new ActivityListFragment();
        myActivityFragment = new ActivityListFragment();
        // The flag is set before the adapter receives the fragment, so the second tab's list
        // starts in "my activity" mode.
        myActivityFragment.setMyActivity(true);
        fragments.add(activityFragment);
        fragments.add(myActivityFragment);
        // initViews must run after the list is filled, because the adapter is built from it.
        initViews();
    }

    private void initViews(){
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        String[] tabTitles = new String[]{"精彩活动", "我的活动"};
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
        // Called after setAdapter so the TabLayout builds its tabs from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }
}
