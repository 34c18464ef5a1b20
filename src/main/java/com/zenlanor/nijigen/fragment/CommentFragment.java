/*
 * Hosts two tabs of comments, received and sent, each a child fragment in a ViewPager tied to a
 * TabLayout. The child fragments are made once in onCreate, so a rebuilt view reuses the same
 * instances, and this fragment loads no data of its own.
 */
package com.zenlanor.nijigen.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Index 0 holds the received-comments page and index 1 the sent one, matching the titles in
     * initViews.
     */
    private List<Fragment> fragments;
    private UserCommentFragment receivedFragment;
    private UserCommentListFragment sentFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments = new ArrayList<>();
        receivedFragment = new UserCommentFragment();
        sentFragment = new UserCommentListFragment();

        fragments.add(receivedFragment);
        fragments.add(sentFragment);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_comment, container, false);
        initViews(view);
        return view;
    }

    @Override
    protected void loadData() {

    }

    @Override protected void loadTitle(String title) {

    }

    private void initViews(View resultView) {
        viewPager = (ViewPager) resultView.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) resultView.findViewById(R.id.tabLayout);
        // Titles pair with fragments by index.
        String[] titles = {"我收到的评论", "我发出的评论"};
        // The pages are this fragment's children, so a new view gets them again.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), fragments, titles));
        tabLayout.setupWithViewPager(viewPager);
        // Opens on the received-comments tab each time a view is built.
        selectTab(0);
    }


    /**
     * Needs the view to exist, since viewPager is only assigned in initViews.
     */
    public void selectTab(int tab) {
        viewPager.setCurrentItem(tab);
    }

    @Override public void onResume() {
        super.onResume();
    }

    /**
     * Returns the received-comments child created in onCreate.
     */
    public UserCommentFragment getReceivedFragment() {
        return receivedFragment;
    }
}
