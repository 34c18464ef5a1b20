/*
 * Shows search results for a keyword or a tag as tabs, one per channel returned by the server.
 * start() passes an optional TagInfo, a keyword and a justShow flag. initViews uses justShow to
 * pick which header is visible and what label it shows. loadChannels then builds one
 * SearchResultFragment per channel, each given the same keyword and tag. The fragments go into a
 * ViewPager, and the TabLayout is linked to it. Every clickable view in the headers closes the
 * screen.
 */
package com.zenlanor.nijigen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.adapter.TabPagerAdapter;
import com.zenlanor.nijigen.bean.ChannelInfo;
import com.zenlanor.nijigen.bean.TagInfo;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
import com.zenlanor.nijigen.fragment.SearchResultFragment;
import com.zenlanor.nijigen.tools.ToastUtils;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class TotalSearchResultActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_TAG_INFO = "taginfo";
    private static final String EXTRA_KEYWORD = "keyword";
    private static final String EXTRA_JUST_SHOW = "justshow";
    /**
     * The pager keeps up to 3 pages on each side of the current one alive, so nearby channel tabs
     * are not rebuilt when swiping back.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 3;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView keywordText;
    private TextView topicKeywordText;
    private Button cancelButton;
    private LinearLayout searchBar;
    private RelativeLayout topicBar;
    private ImageButton backButton;

    private List<Fragment> fragments;
    private List<ChannelInfo> channels;
    private TagInfo tagInfo;
    private String keyword;
    /**
     * When true, the read-only topic header is shown; otherwise the search bar header is shown.
     */
    private boolean justShow;

    public static void start(Context context, TagInfo info, String keyword, boolean justShow) {
        Intent intent = new Intent(context, TotalSearchResultActivity.class);
        intent.putExtra(EXTRA_TAG_INFO, info);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        intent.putExtra(EXTRA_JUST_SHOW, justShow);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_search_result);

        Intent intent = getIntent();
        // May be null, for example when the search came from a typed keyword. The keyword extra
        // may likewise be empty when a tag was chosen.
        tagInfo = (TagInfo) intent.getSerializableExtra(EXTRA_TAG_INFO);
        keyword = intent.getStringExtra(EXTRA_KEYWORD);
        justShow = intent.getBooleanExtra(EXTRA_JUST_SHOW, false);

        fragments = new ArrayList<>();
        channels = new ArrayList<>();

        initViews();
        loadChannels();
    }

    /**
     * Initialize the views
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        keywordText = (TextView) findViewById(R.id.tv_key_word);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        keywordText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        topicBar = (RelativeLayout) findViewById(R.id.rl_topic_bar);
        searchBar = (LinearLayout) findViewById(R.id.ll_search_bar);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(this);
        topicKeywordText = (TextView) findViewById(R.id.tv_topic_keyword);
        if (justShow) {
            topicBar.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.GONE);
            // Whichever header is visible, the label prefers the tag name and falls back to the
            // keyword when there is no tag.
            if (tagInfo == null) topicKeywordText.setText(keyword);
            else topicKeywordText.setText(tagInfo.getTagName());
        } else {
            topicBar.setVisibility(View.GONE);
            searchBar.setVisibility(View.VISIBLE);
            if (tagInfo == null) keywordText.setText(keyword);
            else keywordText.setText(tagInfo.getTagName());
        }

    }

    /**
     * 加载频道列表（异步）
     */
    private void loadChannels() {
        try {
            Map<String, Object> paramsMap = new HashMap<>();
            // An empty map serializes to "{}", so that text is both the signed part of the hash
            // and the uploaded body.
            JSONObject params = new JSONObject(paramsMap);
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + params.toString());
            OkGo.post(ApiEndpoints.getChannelListUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(params)
                    .execute(new ResponseCallback<LzyResponse<List<ChannelInfo>>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<List<ChannelInfo>> listLzyResponse, Call call, Response response) {
                            // channels and fragments are cleared before refilling, so a repeated
                            // success does not duplicate tabs.
                            channels.clear();
                            channels.addAll(listLzyResponse.data);
                            int length = channels.size();
                            fragments.clear();
                            List<String> channelNames = new ArrayList<>();
                            for (int i = 0; i < length; i++) {
                                SearchResultFragment resultFragment = new SearchResultFragment();
                                resultFragment.setChannelId(channels.get(i).getChannelId());
                                // Every fragment receives the same keyword and tag. Only the
                                // channel id differs between tabs.
                                resultFragment.setKeyWord(keyword);
                                resultFragment.setTagInfo(tagInfo);
                                fragments.add(resultFragment);
                                channelNames.add(channels.get(i).getChannelName());
                            }
                            // The titles array is built in the same order as fragments, so tab i
                            // shows channel i's name.
                            String[] channelArray = channelNames.toArray(new String[channelNames.size()]);
                            viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, channelArray));
                            // This must follow setAdapter, so the tabs are created from the
                            // adapter's pages and titles.
                            tabLayout.setupWithViewPager(viewPager);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(NijigenApplication.getInstance(), "获取数据失败");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Back, the keyword label and the cancel button all just finish this screen.
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_key_word:
                finish();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }
}
