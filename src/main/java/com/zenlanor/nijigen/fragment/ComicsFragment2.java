/*
 * Shows a channel's content list in a three-column grid with pull-to-refresh and paged load-more.
 * Both the first load and a pull post page 1 (size 20) with the channel and type ids, replace the
 * shared contents list and record currentPage and totalPages. Load-more asks for currentPage + 1
 * and appends to the same list. Every request carries a "sign" header computed over app id, app
 * secret and the JSON body. channelId and typeId come from the setters or, after recreation, from
 * the saved instance state.
 */
package com.zenlanor.nijigen.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.adapter.ChannelContentAdapter2;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.zenlanor.nijigen.bean.ContentInfo;
import com.zenlanor.nijigen.bean.RecomendItemInfo;
import com.zenlanor.nijigen.callback.JsonCallback;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
import com.zenlanor.nijigen.loader.ImageLoadHelper;
import com.zenlanor.nijigen.tools.Logger;
import com.zenlanor.nijigen.tools.ToastUtils;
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

public class ComicsFragment2 extends BaseFragment {

    private int channelId;
    private int typeId;

    /**
     * Page number the server last reported, not the one requested; load-more asks for the page
     * after it.
     */
    private int currentPage;

    /**
     * Page count from the last successful refresh. It stays 0 until then, so an early load-more
     * sees 1 > 0 and takes the end-of-list branch.
     */
    private int totalPages;
    private RefreshLayout refreshLayout;

    private LoadPicRecyclerView recyclerView;
    private ChannelContentAdapter2 adapter;
    private ImageLoadHelper loader;
    /**
     * One list shared by both request paths and handed to the adapter: refresh clears and refills
     * it, load-more appends to it.
     */
    private LinkedList<ContentInfo> contents = new LinkedList<>();

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = new ImageLoadHelper(this);
        // Only on recreation: the ids come back under the same keys that onSaveInstanceState
        // writes.
        if (savedInstanceState != null) {
            channelId = savedInstanceState.getInt("channelId");
            typeId = savedInstanceState.getInt("typeId");
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_comics, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.swipe_target);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshData(1, 20, channelId, typeId);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Example: after page 3 of 5 this requests page 4. After page 5 of 5, 6 > 5, so no
                // request is made and the footer must be closed here, since no callback will close
                // it.
                int pageNum = currentPage + 1;
                if (pageNum <= totalPages) {
                    loadMore(pageNum, 20, channelId, typeId);
                } else {
                    ToastUtils.show(NijigenApplication.getInstance(), "已加载全部");
                    Logger.log("已加载全部");
                    refreshLayout.finishLoadmore();
                }
            }
        });
        // Uses the loader built in onCreate, which the fragment lifecycle runs before the view is
        // created.
        adapter = new ChannelContentAdapter2(getActivity(), loader.getRequests());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // The initial load is the same page-1 request a pull-to-refresh makes.
        refreshData(1, 20, channelId, typeId);
    }

    @Override
    protected void loadTitle(String title) {

    }

    /**
     * Fetches one page and appends it; totalPages keeps the value the last refresh set.
     */
    private void loadMore(int pageNum, int pageSize, int channelId, int typeId) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("pageNum", pageNum);
            map.put("pageSize", pageSize);
            map.put("channelId", channelId);
            map.put("typeId", typeId);
            JSONObject jsonObject = new JSONObject(map);
            // The hash covers the serialized body, and the same JSONObject is uploaded below, so
            // the hashed text and the sent text come from one object.
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + jsonObject.toString());
            OkGo.post(ApiEndpoints.getContentListUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(jsonObject)
                    .execute(new JsonCallback<LzyResponse<RecomendItemInfo>>() {
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(getActivity(), "加载失败");
                        }

                        @Override
                        public void onAfter(@Nullable LzyResponse<RecomendItemInfo> body, @Nullable Exception e) {
                            super.onAfter(body, e);
                            // onAfter runs after both success and error, so the load-more footer
                            // is closed either way.
                            refreshLayout.finishLoadmore();
                        }

                        @Override
                        public void onSuccess(LzyResponse<RecomendItemInfo> body, Call call, Response response) {
                            RecomendItemInfo result = body.data;
                            currentPage = result.getPageNum();
                            contents.addAll(result.getList());
                            // The adapter is handed the whole accumulated list, not just the new
                            // page.
                            adapter.setContents(contents);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshData(int pageNum, int pageSize, int channelId, int typeId) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("pageNum", pageNum);
            map.put("pageSize", pageSize);
            map.put("channelId", channelId);
            map.put("typeId", typeId);
            JSONObject jsonObject = new JSONObject(map);
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + jsonObject.toString());
            OkGo.post(ApiEndpoints.getContentListUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(jsonObject)
                    .execute(new ResponseCallback<LzyResponse<RecomendItemInfo>>(getActivity()) {
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(getActivity(), "更新失败");
                        }

                        @Override
                        public void onAfter(@Nullable LzyResponse<RecomendItemInfo> body, @Nullable Exception e) {
                            super.onAfter(body, e);
                            refreshLayout.finishRefresh();
                        }

                        @Override
                        public void onSuccess(LzyResponse<RecomendItemInfo> body, Call call, Response response) {
                            RecomendItemInfo result = body.data;
                            currentPage = result.getPageNum();
                            totalPages = result.getPages();
                            // Clearing happens only on success, so a failed refresh leaves the old
                            // items in place.
                            contents.clear();
                            contents.addAll(result.getList());
                            adapter.setContents(contents);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("channelId", channelId);
        outState.putInt("typeId", typeId);
    }
}
