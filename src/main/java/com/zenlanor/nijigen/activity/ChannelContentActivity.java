/*
 * Shows one channel's content in three tabs. start packs a channel name and id into the intent,
 * and onCreate reads them back and builds three list fragments for that channel with type ids 1, 2
 * and 3. A name equal to TYPE_VIDEO or TYPE_DUBBING gets ComicsFragment2 instances, and any other
 * name gets ComicsFragment. initViews then binds the fragments to a ViewPager with fixed tab
 * titles and puts the name in the toolbar. Back closes the screen, and search opens SearchActivity
 * for the channel id.
 */
package com.zenlanor.nijigen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.adapter.TabPagerAdapter;
import com.zenlanor.nijigen.fragment.ComicsFragment;
import com.zenlanor.nijigen.fragment.ComicsFragment2;

import java.util.ArrayList;
import java.util.List;

public class ChannelContentActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_CHANNEL_ID = "channelId";
    /**
     * Also used as the offscreen page limit, so all three tab fragments stay alive while the user
     * pages between them.
     */
    private static final int TAB_COUNT = 3;

    private Toolbar toolbar;
    private TextView titleText;
    private ImageButton backButton;
    private ImageButton searchButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private ComicsFragment hotFragment;
    private ComicsFragment latestFragment;
    private ComicsFragment chartFragment;

    private ComicsFragment2 videoFragment1;
    private ComicsFragment2 videoFragment2;
    private ComicsFragment2 videoFragment3;

    private int channelId;
    private List<Fragment> fragments;
    private final String TYPE_VIDEO = "视频";
    private final String TYPE_DUBBING = "配音";
    private String channelName = "";

    /**
     * The name decides the fragment kind in onCreate and must not be null. channelId is forwarded
     * to every fragment and to search.
     */
    public static void start(Context context, String name, int channelId) {
        Intent intent = new Intent(context, ChannelContentActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_content);

        Intent intent = getIntent();
        channelName = intent.getStringExtra(EXTRA_NAME);
        // Falls back to -1 when the extra is absent, and that value is passed on unchanged to the
        // fragments and to SearchActivity.
        channelId = intent.getIntExtra(EXTRA_CHANNEL_ID, -1);

        fragments = new ArrayList<>();

        // equals is called on channelName, so a launch without the name extra throws
        // NullPointerException here. Example: start(ctx, TYPE_VIDEO, 5) yields three
        // ComicsFragment2 instances for channel 5.
        if(channelName.equals(TYPE_VIDEO)||channelName.equals(TYPE_DUBBING)){
            videoFragment1 = new ComicsFragment2();
            videoFragment1.setChannelId(channelId);
            // Type ids 1, 2 and 3 follow list order, which is also the order of the tab titles in
            // initViews.
            videoFragment1.setTypeId(1);
            videoFragment2 = new ComicsFragment2();
            videoFragment2.setChannelId(channelId);
            videoFragment2.setTypeId(2);
            videoFragment3 = new ComicsFragment2();
            videoFragment3.setChannelId(channelId);
            videoFragment3.setTypeId(3);
            fragments.add(videoFragment1);
            fragments.add(videoFragment2);
            fragments.add(videoFragment3);
        }else {
            hotFragment = new ComicsFragment();
            hotFragment.setChannelId(channelId);
            hotFragment.setTypeId(1);
            latestFragment = new ComicsFragment();
            latestFragment.setChannelId(channelId);
            latestFragment.setTypeId(2);
            chartFragment = new ComicsFragment();
            chartFragment.setChannelId(channelId);
            chartFragment.setTypeId(3);
            fragments.add(hotFragment);
            fragments.add(latestFragment);
            fragments.add(chartFragment);
        }

        initViews();
    }

    private void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed as the action bar before getSupportActionBar is called, or
        // that call returns null.
        setSupportActionBar(toolbar);
        // The built-in title is hidden because titleText inside the toolbar shows the channel name
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        titleText.setText(channelName);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        searchButton = (ImageButton) findViewById(R.id.search);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.fra_container);
        viewPager.setOffscreenPageLimit(TAB_COUNT);
        // Both fragment kinds use the same three titles. Tab 0 pairs with type id 1, tab 1 with 2
        // and tab 2 with 3.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, new String[]{"热门", "最新", "榜单"}));
        viewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_back:
                finish();
                break;
            case R.id.search:
                // Search receives only the channel id, not the name.
                SearchActivity.start(this,channelId);
                break;
            default:break;
        }
    }
}
