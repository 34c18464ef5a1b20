/*
 * Supplies a fixed list of fragments as ViewPager pages, with tab titles read by position from a
 * parallel array.
 */
package com.zenlanor.nijigen.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter{

    /**
     * This array stays empty when the two-argument constructor is used, so getPageTitle has no
     * entry for any position unless titles are passed in.
     */
    private String[] titles = new String[]{
    };
    List<Fragment> fragments;
    public TabPagerAdapter(FragmentManager manager,List<Fragment> fragments){
        super(manager);
        this.fragments = fragments;
    }

    /**
     * titles needs at least one entry per fragment.
     */
    public TabPagerAdapter(FragmentManager manager, List<Fragment> fragments,String[] titles){
        super(manager);
        this.fragments = fragments;
        this.titles = titles;
    }
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
