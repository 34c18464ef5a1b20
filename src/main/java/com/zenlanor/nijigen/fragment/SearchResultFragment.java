/*
 * Shows search results for one channel in a pull-to-refresh list, searching either by tag or by
 * keyword. The results sit in a LinkedList that the adapter also holds. Callers set the channel,
 * tag and keyword through the setters before the views are built, and onSaveInstanceState and
 * onCreate carry those values across recreation. loadData and pull-down call reloadSearchResults
 * for page 1, which replaces the list and records currentPage and totalPages. Pull-up calls
 * appendSearchResults for the next page while that page does not pass totalPages. Both methods
 * send the same signed JSON POST to the content-list endpoint; they differ only in how they merge
 * results and which refresh animation they close.
 */
package com.zenlanor.nijigen.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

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
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 搜索结果展示: 标签和关键词
 */

public class SearchResultFragment extends BaseFragment {

    /**
     * Sent with every request and passed to the adapter once in initViews; it stays 0 unless
     * setChannelId or a restored state sets it.
     */
    private int channelId;
    /**
     * When non-null, the search uses this tag's id and keyWord is not sent; when null, keyWord is
     * sent as the message field.
     */
    private TagInfo tagInfo;
    private String keyWord;

    private FrameLayout contentFrame;
    private RefreshLayout refreshLayout;
    private LoadPicRecyclerView recyclerView;
    private UserWorksAdapter adapter;
    private ImageLoadHelper loader;
    private ImageView emptyImage;

    /**
     * Page number last returned by the server; load-more asks for currentPage + 1.
     */
    private int currentPage;
    /**
     * Set only by reloadSearchResults, so it is 0 until a refresh succeeds with results, and
     * load-more before then goes straight to the all-loaded branch.
     */
    private int totalPages;

    /**
     * initViews reads channelId once, so this must be called before the view is created for the
     * adapter to get the same channel as the requests.
     */
    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setTagInfo(TagInfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    /**
     * The adapter receives this same instance through setData; refresh clears and refills it, and
     * load-more appends to it.
     */
    private LinkedList<ContentInfo> contents;

    {
        contents = new LinkedList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to this fragment; its request manager is shared by the adapter and the empty-state
        // image.
        loader = new ImageLoadHelper(this);

        // Restores the search criteria under the keys onSaveInstanceState writes, so a recreated
        // fragment repeats the same query.
        if (savedInstanceState != null) {
            channelId = savedInstanceState.getInt("channelId");
            keyWord = savedInstanceState.getString("keyWord");
            tagInfo = (TagInfo) savedInstanceState.getSerializable("tagInfo");
        }
    }

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_search_result, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        contentFrame = (FrameLayout) view.findViewById(R.id.fl_search_result);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        recyclerView = (LoadPicRecyclerView) view.findViewById(R.id.swipe_target);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-down always restarts at page 1 with 20 items per page.
                reloadSearchResults(channelId, tagInfo, keyWord, 1, 20);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Example: after a refresh returns page 1 of 3, nextPage is 2 and a request is
                // sent; once currentPage is 3, nextPage 4 exceeds totalPages, and the footer is
                // closed here because no request will close it.
                int nextPage = currentPage + 1;
                if (nextPage <= totalPages) {
                    appendSearchResults(channelId, tagInfo, keyWord, nextPage, 20);
                } else {
                    ToastUtils.show(NijigenApplication.getInstance(), "已加载全部");
                    Logger.log("已加载全部接收的评论");
                    refreshLayout.finishLoadmore();
                }
            }
        });

        // channelId is read at this point, so later calls to setChannelId reach the requests but
        // not the adapter.
        adapter = new UserWorksAdapter(getActivity(), channelId, loader.getRequests());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        emptyImage = (ImageView) view.findViewById(R.id.iv_empty);
    }

    @Override
    protected void loadData() {
        // The first load takes the same path as pull-down, so page 1 replaces whatever the list
        // held.
        reloadSearchResults(channelId, tagInfo, keyWord, 1, 20);
    }

    @Override
    protected void loadTitle(String title) {

    }

    /**
     * 上拉加载
     *
     * @param page     页码
     * @param pageSize 每页数量
     */
    private void appendSearchResults(int channelId, TagInfo tagInfo, String keyWord, int page, int pageSize) {
        // Builds the same body as reloadSearchResults: tagId takes priority over the keyword, and
        // the two are never sent together.
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("pageNum", page);
            params.put("pageSize", pageSize);
            params.put("channelId", channelId);
            if (tagInfo == null) {
                params.put("message", keyWord);
            } else {
                params.put("tagId", tagInfo.getTagId());
            }
            // The serialized text of this object is both signed below and sent as the body by
            // upJson.
            JSONObject paramsJson = new JSONObject(params);

            String appId = ApiEndpoints.getAppId();
            String appSecret = ApiEndpoints.getAppSecret();
            // The sign header is the MD5 of app id, app secret and the JSON text joined in that
            // order, so any change to the body after this point would no longer match the header.
            String source = appId + appSecret + paramsJson.toString();
            String sign = ApiEndpoints.md5(source);
            PostRequest request = OkGo.post(ApiEndpoints.getContentListUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(paramsJson);

            request.execute(new JsonCallback<LzyResponse<RecomendItemInfo>>() {
                @Override
                public void onSuccess(LzyResponse<RecomendItemInfo> recomendItemInfoLzyResponse, Call call, Response response) {
                    RecomendItemInfo recomendItemInfo = recomendItemInfoLzyResponse.data;
                    // Only currentPage moves forward here; totalPages keeps the value from the
                    // last refresh.
                    currentPage = recomendItemInfo.getPageNum();
                    // Items from the new page go after the existing ones, and the whole list is
                    // handed back to the adapter.
                    contents.addAll(recomendItemInfo.getList());
                    adapter.setData(contents);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    ToastUtils.show(NijigenApplication.getInstance(), "更新失败");
                }

                @Override
                public void onAfter(@Nullable LzyResponse<RecomendItemInfo> recomendItemInfoLzyResponse, @Nullable Exception e) {
                    super.onAfter(recomendItemInfoLzyResponse, e);
                    // onAfter runs after both success and error, so the load-more footer is closed
                    // either way.
                    refreshLayout.finishLoadmore();
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request are printed and not
            // rethrown.
            e.printStackTrace();
        }
    }

    /**
     * 下拉刷新
     *
     * @param page     页码
     * @param pageSize 每页数量
     */
    private void reloadSearchResults(int channelId, TagInfo tagInfo, String keyWord, int page, int pageSize) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("pageNum", page);
            params.put("pageSize", pageSize);
            params.put("channelId", channelId);
            if (tagInfo == null) {
                params.put("message", keyWord);
            } else {
                params.put("tagId", tagInfo.getTagId());
            }
            JSONObject paramsJson = new JSONObject(params);

            String appId = ApiEndpoints.getAppId();
            String appSecret = ApiEndpoints.getAppSecret();
            String source = appId + appSecret + paramsJson.toString();
            String sign = ApiEndpoints.md5(source);
            PostRequest request = OkGo.post(ApiEndpoints.getContentListUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(paramsJson);

            // Unlike the JsonCallback used for load-more, this callback is given the activity.
            request.execute(new ResponseCallback<LzyResponse<RecomendItemInfo>>(getActivity()) {
                @Override
                public void onSuccess(LzyResponse<RecomendItemInfo> recomendItemInfoLzyResponse, Call call, Response response) {
                    RecomendItemInfo recomendItemInfo = recomendItemInfoLzyResponse.data;
                    // A total of 0 hides the list frame and shows the empty-state image; the page
                    // counters are left untouched on this path.
                    if (recomendItemInfo.getTotal() == 0) {
                        contentFrame.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                        // The image URL is the stored static directory (an empty string when none
                        // is stored) followed by the file name.
                        String staticDir = (String) SpUtils.get(SearchResultFragment.this.getActivity(), ApiEndpoints.getAppStaticDirKey(), "");
                        loader.getRequests().load(staticDir + "empty_channel.png").dontAnimate().into(emptyImage);
                    } else {
                        currentPage = recomendItemInfo.getPageNum();
                        totalPages = recomendItemInfo.getPages();
                        // Clearing and refilling keeps the same list instance the adapter already
                        // holds.
                        contents.clear();
                        contents.addAll(recomendItemInfo.getList());
                        adapter.setData(contents);
                        contentFrame.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    ToastUtils.show(NijigenApplication.getInstance(), "更新失败");
                }

                @Override
                public void onAfter(LzyResponse<RecomendItemInfo> recomendItemInfoLzyResponse, Exception e) {
                    super.onAfter(recomendItemInfoLzyResponse, e);
                    // Closes the pull-down animation after both success and error.
                    refreshLayout.finishRefresh();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the three search criteria are saved; the page state and results are fetched again after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("channelId", channelId);
        outState.putString("keyWord", keyWord);
        outState.putSerializable("tagInfo", tagInfo);
    }
}
