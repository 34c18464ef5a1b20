/*
 * Shows a three-column grid of content for one channel and type, with pull-to-refresh and
 * load-more paging. Refresh and the lazy first load go through loadFirstPage, which replaces the
 * contents list and records totalPages. Load-more goes through loadPage, which appends and updates
 * only currentPage. Both send the same signed JSON body: page number, a page size of 21, channelId
 * and typeId. The two ids come from the setters before first display and survive recreation
 * through the saved state.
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
import com.zenlanor.nijigen.adapter.ChannelContentAdapter;
import com.zenlanor.nijigen.bean.ContentInfo;
import com.zenlanor.nijigen.bean.RecomendItemInfo;
import com.zenlanor.nijigen.callback.JsonCallback;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
import com.zenlanor.nijigen.tools.Logger;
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
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class ComicsFragment extends BaseFragment {

    private RefreshLayout refreshLayout;
    private LoadPicRecyclerView recyclerView;
    private ChannelContentAdapter adapter;
    private ImageLoadHelper imageLoader;

    /**
     * Both ids are sent with every request; with no setter call and no saved state they stay 0.
     */
    private int channelId;
    private int typeId;
    /**
     * Page number returned by the last successful response of either kind.
     */
    private int currentPage;
    /**
     * Set only by loadFirstPage, so load-more has no page to reach until a first page has
     * succeeded.
     */
    private int totalPages;

    /**
     * One list shared with the adapter; it is created at field initialisation, so it exists before
     * any callback runs.
     */
    private LinkedList<ContentInfo> contents = new LinkedList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = new ImageLoadHelper(this);
        // With no saved state the ids keep whatever the setters gave them.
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
        recyclerView = (LoadPicRecyclerView) view.findViewById(R.id.swipe_target);


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts at page 1 with 21 items, the same size load-more uses, so page
                // boundaries line up; 21 items fill seven rows of the grid.
                loadFirstPage(1, 21, channelId, typeId);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Example: after page 2 of 4 this requests page 3; once currentPage reaches 4 the
                // toast shows and no request is made.
                int nextPage = currentPage + 1;
                if (nextPage <= totalPages) {
                    loadPage(nextPage, 21, channelId, typeId);
                } else {
                    ToastUtils.show(NijigenApplication.getInstance(), "已加载全部");
                    Logger.log("已加载全部");
                    // No request is sent in this branch, so the spinner is stopped here instead of
                    // in onAfter.
                    refreshLayout.finishLoadmore();
                }
            }
        });

        adapter = new ChannelContentAdapter(getActivity(), imageLoader.getRequests());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(adapter);

    }

    @Override protected void loadData() {
        // The lazy first load sends the same request as a refresh.
        loadFirstPage(1, 21, channelId, typeId);
    }

    @Override protected void loadTitle(String title) {

    }

    /**
     * Fetches a later page and appends it; totalPages is left as the first page set it.
     */
    private void loadPage(int pageNum, int pageSize, int channelId, int typeId) {
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("pageNum", pageNum);
            params.put("pageSize", pageSize);
            params.put("channelId", channelId);
            params.put("typeId", typeId);
            JSONObject jsonObject = new JSONObject(params);

            // The signature hashes app id, app secret and the exact JSON text, as in
            // loadFirstPage.
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + jsonObject.toString());

            OkGo.post(ApiEndpoints.getContentListUrl()).cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(jsonObject)
                    .execute(new JsonCallback<LzyResponse<RecomendItemInfo>>() {
                        @Override public void onSuccess(LzyResponse<RecomendItemInfo> info, Call call, Response response) {
                            RecomendItemInfo data = info.data;

                            // Taken from the response, so the next load-more counts on from the
                            // page that actually came back.
                            currentPage = data.getPageNum();
                            //处理下一页的数据
                            contents.addAll(data.getList());
                            // Passes the same list instance again, now holding the appended rows.
                            adapter.setItems(contents);

                        }

                        @Override public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // A failed page leaves currentPage unchanged, so the next load-more
                            // asks for the same page again.
                            ToastUtils.show(getActivity(), "加载失败");
                        }

                        @Override
                        public void onAfter(@Nullable LzyResponse<RecomendItemInfo> info, @Nullable Exception e) {
                            super.onAfter(info, e);
                            // onAfter runs on success and failure alike. The load-more path calls
                            // finishLoadmore() and the first-page path calls finishRefresh().
                            refreshLayout.finishLoadmore();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches page one and replaces the grid; every caller passes 1 as pageNum.
     */
    private void loadFirstPage(int pageNum, int pageSize, int channelId, int typeId) {
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("pageNum", pageNum);
            params.put("pageSize", pageSize);
            params.put("channelId", channelId);
            params.put("typeId", typeId);
            JSONObject jsonObject = new JSONObject(params);

            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + jsonObject.toString());

            OkGo.post(ApiEndpoints.getContentListUrl()).cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(jsonObject)
                    .execute(new ResponseCallback<LzyResponse<RecomendItemInfo>>(getActivity()) {

                        @Override public void onSuccess(LzyResponse<RecomendItemInfo> info, Call call, Response response) {
                            RecomendItemInfo data = info.data;

                            currentPage = data.getPageNum();
                            // Resetting totalPages here lets a refresh pick up a changed page
                            // count.
                            totalPages = data.getPages();

                            // Clearing before adding makes a refresh replace the grid rather than
                            // duplicate it.
                            contents.clear();
                            contents.addAll(data.getList());
                            adapter.setItems(contents);

                        }

                        @Override public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // On failure the previous contents stay on screen.
                            ToastUtils.show(getActivity(), "加载失败");
                        }

                        @Override
                        public void onAfter(@Nullable LzyResponse<RecomendItemInfo> info, @Nullable Exception e) {
                            super.onAfter(info, e);
                            // Ends the pull-to-refresh spinner whether the request succeeded or
                            // failed.
                            refreshLayout.finishRefresh();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match those read back in onCreate.
        outState.putInt("channelId", channelId);
        outState.putInt("typeId", typeId);
    }

    /**
     * Takes effect on the next request; set it before the fragment first loads.
     */
    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
