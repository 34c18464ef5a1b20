/*
 * Shows a paged list of content for one channel, filtered either by a tag or by a free-text
 * keyword, both handed in through start(). onCreate reads the extras into fields, and loadData
 * fetches page 1 with 20 items. Pull-to-refresh repeats that request and replaces the list, while
 * load-more calls loadMoreData with the next page and appends to the list. Both requests build the
 * same signed JSON body and post it to the content-list endpoint with no caching. The pageNum and
 * totalPages fields, set from each response, decide whether another page is requested, and an
 * empty first result swaps the list for an image.
 */
package com.zenlanor.nijigen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.adapter.UserWorksAdapter;
import com.zenlanor.nijigen.bean.ContentInfo;
import com.zenlanor.nijigen.bean.RecomendItemInfo;
import com.zenlanor.nijigen.bean.TagInfo;
import com.zenlanor.nijigen.callback.JsonCallback;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
import com.zenlanor.nijigen.tools.Logger;
import com.zenlanor.nijigen.tools.SpUtils;
import com.zenlanor.nijigen.tools.ToastUtils;
import com.zenlanor.nijigen.loader.ImageLoadHelper;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.zenlanor.nijigen.view.LoadPicRecyclerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.LinkedList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 频道结果显示
 *
 * Forms:
 * 1. TagInfo
 * 2. String
 */
public class ChannelSearchResultActivity extends BaseActivity implements View.OnClickListener {

    private static final String KEY_CHANNEL_ID = "channelid";
    private static final String KEY_TAG_INFO = "taginfo";
    private static final String KEY_KEYWORD = "keyword";


    /**
     * Packs the three search inputs as extras. Pass a non-null tagInfo to search by tag; otherwise
     * keyWord is used. onCreate reads the tag back with getSerializableExtra, so TagInfo is
     * handled as a Serializable.
     */
    public static void start(Context context, int channelId, TagInfo tagInfo, String keyWord) {
        Intent intent = new Intent(context, ChannelSearchResultActivity.class);
        intent.putExtra(KEY_CHANNEL_ID, channelId);
        intent.putExtra(KEY_TAG_INFO, tagInfo);
        intent.putExtra(KEY_KEYWORD, keyWord);

        context.startActivity(intent);
    }

    private TextView keywordView;
    private Button cancelButton;

    private FrameLayout searchResultContainer;

    private RefreshLayout refreshLayout;
    private LoadPicRecyclerView recyclerView;
    private UserWorksAdapter adapter;
    private ImageView emptyView;
    private ImageLoadHelper imageLoader;

    /**
     * Backing list handed to the adapter: a refresh clears and refills it, and load-more appends
     * to it.
     */
    private LinkedList<ContentInfo> contentList;
    private int channelId;
    private TagInfo tagInfo;
    private String keyword;
    /**
     * Last page number reported by the server, 0 until the first successful load. totalPages also
     * stays 0 until then, so a load-more before that always ends with the all-loaded toast and
     * makes no request.
     */
    private int pageNum = 0;
    private int totalPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_search_result);
        imageLoader = new ImageLoadHelper(this);
        contentList = new LinkedList<>();
        Intent intent = getIntent();
        // -1 when the extra is missing, and that value is still sent as channelId in every
        // request.
        channelId = intent.getIntExtra(KEY_CHANNEL_ID, -1);
        tagInfo = (TagInfo) intent.getSerializableExtra(KEY_TAG_INFO);
        keyword = intent.getStringExtra(KEY_KEYWORD);

        initViews();
        // Requests the first page of 20 items; pull-to-refresh reuses exactly these arguments.
        loadData(channelId, tagInfo, keyword, 1, 20);
    }

    private void initViews() {
        keywordView = (TextView) findViewById(R.id.tv_key_word);
        // A tag, when present, takes precedence over the keyword, both here and in the request
        // body.
        if (tagInfo == null) {
            keywordView.setText(keyword);
        } else {
            keywordView.setText(tagInfo.getTagName());
        }
        keywordView.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        searchResultContainer = (FrameLayout) findViewById(R.id.fl_search_result);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (LoadPicRecyclerView) findViewById(R.id.swipe_target);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadData(channelId, tagInfo, keyword, 1, 20);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Example: after page 2 of 3 loads, next is 3 and is fetched. After page 3, next
                // is 4, which is greater than 3, so no request is made and the footer is closed
                // here because no callback will close it.
                int nextPageNum = pageNum + 1;
                if (nextPageNum <= totalPages) {
                    loadMoreData(channelId, tagInfo, keyword, nextPageNum, 20);
                } else {
                    ToastUtils.show(NijigenApplication.getInstance(), "已加载全部");
                    Logger.info("已加载全部");
                    refreshlayout.finishLoadmore();
                }
            }
        });

        // Reads channelId, which onCreate has already set from the intent, so initViews must run
        // after the extras are read.
        adapter = new UserWorksAdapter(this, channelId, imageLoader.getRequests());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        emptyView = (ImageView) findViewById(R.id.iv_empty) ;
    }


    @Override
    public void onClick(View view) {
        // Tapping the keyword text closes the screen, the same as the cancel button.
        switch (view.getId()) {
            case R.id.tv_key_word:
                finish();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    /**
     * Fetches one later page and appends it. The pageNum parameter shadows the field, and the
     * field is only updated from the response, so a failed request leaves the next attempt asking
     * for the same page.
     */
    private void loadMoreData(int channelId, TagInfo tagInfo, String keyWord, final int pageNum, int pageSize) {
        try {
            HashMap<String, Object> requestParam = new HashMap<>();
            requestParam.put("pageNum", pageNum);
            requestParam.put("pageSize", pageSize);
            requestParam.put("channelId", channelId);

            // Exactly one filter is sent: message with the keyword, or tagId when a tag was given.
            if (tagInfo == null) {
                requestParam.put("message", keyWord);
            } else {
                requestParam.put("tagId", tagInfo.getTagId());
            }

            JSONObject body = new JSONObject(requestParam);
            // The signature covers app id, app secret and the serialized body text. The same
            // JSONObject is signed and then uploaded, so changing the body after this line would
            // make the header no longer match it.
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + body.toString());
            // no cache, "sign" header, JSON body
            OkGo.post(ApiEndpoints.getContentListUrl()).cacheMode(CacheMode.NO_CACHE).headers("sign", sign).upJson(body).execute(new JsonCallback<LzyResponse<RecomendItemInfo>>() {
                @Override
                public void onSuccess(LzyResponse<RecomendItemInfo> model, Call call, Response response) {
                    RecomendItemInfo recomendItemInfo = model.data;
                    // The server's page number, not the requested one, drives the next load-more.
                    ChannelSearchResultActivity.this.pageNum = recomendItemInfo.getPageNum();
                    contentList.addAll(recomendItemInfo.getList());
                    adapter.setData(contentList);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    ToastUtils.show(ChannelSearchResultActivity.this, "查询失败,请检查网络");
                }

                @Override
                public void onAfter(LzyResponse<RecomendItemInfo> response, Exception e) {
                    super.onAfter(response, e);
                    // Runs after success or error, so the load-more footer always stops.
                    refreshLayout.finishLoadmore();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads a first page and replaces the list; it is used both on create and on pull-to-refresh.
     */
    private void loadData(int channelId, TagInfo tagInfo, String keyWord, int pageNum, int pageSize) {
        try {
            HashMap<String, Object> requestParam = new HashMap<>();
            requestParam.put("pageNum", pageNum);
            requestParam.put("pageSize", pageSize);
            requestParam.put("channelId", channelId);

            if (tagInfo == null) {
                requestParam.put("message", keyWord);
            } else {
                requestParam.put("tagId", tagInfo.getTagId());
            }
            JSONObject body = new JSONObject(requestParam);
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + body.toString());
            // no cache, "sign" header, JSON body
            OkGo.post(ApiEndpoints.getContentListUrl()).cacheMode(CacheMode.NO_CACHE).headers("sign", sign).upJson(body).execute(new ResponseCallback<LzyResponse<RecomendItemInfo>>(this) {
                @Override
                public void onSuccess(LzyResponse<RecomendItemInfo> model, Call call, Response response) {
                    RecomendItemInfo recomendItemInfo = model.data;
                    // A zero total hides the list container and shows an image instead; pageNum
                    // and totalPages keep their earlier values in this branch.
                    if (recomendItemInfo.getTotal() == 0) {
                        searchResultContainer.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        // The image path is a directory prefix kept in shared preferences plus a
                        // fixed file name.
                        String staticDir = (String) SpUtils.get(ChannelSearchResultActivity.this, ApiEndpoints.getAppStaticDirKey(),"");
                        imageLoader.getRequests().load(staticDir + "empty_channel.png").dontAnimate().into(emptyView);
                    } else {
                        ChannelSearchResultActivity.this.pageNum = recomendItemInfo.getPageNum();
                        // totalPages is only assigned here, so it reflects the latest successful
                        // non-empty refresh.
                        totalPages = recomendItemInfo.getPages();
                        // Clearing before adding makes a refresh replace the items rather than
                        // duplicate them.
                        contentList.clear();
                        contentList.addAll(recomendItemInfo.getList());
                        adapter.setData(contentList);
                        searchResultContainer.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    ToastUtils.show(ChannelSearchResultActivity.this, "更新失败");
                }

                @Override
                public void onAfter(LzyResponse<RecomendItemInfo> response, Exception e) {
                    super.onAfter(response, e);
                    // Stops the refresh header whether the call succeeded or failed.
                    refreshLayout.finishRefresh();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under keys that differ from the intent extras; onRestoreInstanceState reads these
        // same keys back.
        outState.putInt("channelId", channelId);
        outState.putString("keyWord", keyword);
        outState.putSerializable("tagInfo", tagInfo);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onCreate, so the initial request has already used the intent's
        // values. Restored values only affect later refresh and load-more calls.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            channelId = savedInstanceState.getInt("channelId");
            keyword = savedInstanceState.getString("keyWord");
            tagInfo = (TagInfo) savedInstanceState.getSerializable("tagInfo");
        }
    }
}
