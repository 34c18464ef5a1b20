/*
 * Builds the message screen: it picks the starting tab, adds or reattaches the two child parts,
 * and then sets up the tab bar, whose selection drives show/hide transactions. currentTab is the
 * one piece of state shared by createView, the tab listener, setCurrentTab and showPart. It lives
 * on the fragment instance, so it survives a rebuilt view. addParts must run before initTabs and
 * before any tab change, because showPart needs both part fields set.
 */
package com.zenlanor.nijigen.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.activity.MainActivity;
import com.zenlanor.nijigen.tools.DisplayUtils;

/**
 * The message tab: tab 0 shows the notices (MessageContentFragment, tag "message"), tab 1 the
 * comments (CommentFragment, tag "comment"). Both are added to the activity's fragment manager,
 * where MainActivity looks them up, and switched with show/hide.
 */
public class MessageFragment extends BaseFragment {

    private static final String TAG_MESSAGE = "message";
    private static final String TAG_COMMENT = "comment";

    private TabLayout tabLayout;
    private MessageContentFragment contentFragment;
    private CommentFragment commentFragment;
    /**
     * 0 for notices and 1 for comments; it starts at 0.
     */
    private int currentTab;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_message, container, false);
        if (getActivity() instanceof MainActivity) {
            // Opened from a comment push: start on the comments.
            String pushInfo = ((MainActivity) getActivity()).getPushInfo();
            // Only a non-null value other than "up" or "system" moves the start to the comments;
            // null leaves the remembered tab as it is.
            if (pushInfo != null && !pushInfo.equals("up") && !pushInfo.equals("system")) {
                currentTab = 1;
            }
        }
        addParts();
        initTabs(view);
        return view;
    }

    private void addParts() {
        FragmentManager manager = getFragmentManager();
        // Fragments are looked up by tag first, so a rebuilt view reuses the existing parts
        // instead of adding duplicates.
        contentFragment = (MessageContentFragment) manager.findFragmentByTag(TAG_MESSAGE);
        commentFragment = (CommentFragment) manager.findFragmentByTag(TAG_COMMENT);
        FragmentTransaction transaction = manager.beginTransaction();
        // Parts that already exist (restored, or kept from an earlier view) get their views
        // rebuilt inside the new container.
        if (contentFragment == null) {
            contentFragment = new MessageContentFragment();
            transaction.add(R.id.fl_message, contentFragment, TAG_MESSAGE);
        } else {
            transaction.detach(contentFragment).attach(contentFragment);
        }
        if (commentFragment == null) {
            commentFragment = new CommentFragment();
            transaction.add(R.id.fl_message, commentFragment, TAG_COMMENT);
        } else {
            transaction.detach(commentFragment).attach(commentFragment);
        }
        // Visibility goes into the same transaction, so the part not chosen is hidden in the same
        // commit that adds it.
        showPart(transaction, currentTab);
        // Unlike commit, this does not throw once state has been saved; the change may then be
        // missing after a restore.
        transaction.commitAllowingStateLoss();
    }

    private void initTabs(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tl_message);
        // The activity draws under the status bar, so the tabs start below it.
        tabLayout.setPadding(0, DisplayUtils.getStatusBarHeight(getActivity()), 0, 0);
        tabLayout.addTab(tabLayout.newTab().setText("通知"), currentTab == 0);
        tabLayout.addTab(tabLayout.newTab().setText("评论"), currentTab == 1);
        // Added after both tabs exist, so the initial selection made by addTab does not start a
        // second transaction.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                showPart(transaction, currentTab);
                transaction.commitAllowingStateLoss();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Any value other than 0 shows the comments.
     */
    private void showPart(FragmentTransaction transaction, int tab) {
        if (tab == 0) {
            transaction.show(contentFragment).hide(commentFragment);
        } else {
            transaction.show(commentFragment).hide(contentFragment);
        }
    }

    /**
     * 0 shows the notices (likes and system messages), 1 the comments. Before the view exists the
     * tab is only remembered.
     */
    public void setCurrentTab(int tab) {
        // Stored first so that createView uses it when no view exists yet; with a view, select()
        // fires onTabSelected, which sets the same value and commits the show/hide. Only 0 and 1
        // have tabs to select.
        currentTab = tab;
        if (tabLayout != null) {
            tabLayout.getTabAt(tab).select();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Notices that came while the app was open show when the tab is opened.
        if (contentFragment != null) {
            // refresh itself does nothing while the part has no view yet.
            contentFragment.refresh();
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void loadTitle(String title) {

    }
}
