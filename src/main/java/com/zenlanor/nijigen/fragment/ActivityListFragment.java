/*
 * Shows a paged, pull-to-refresh list of activities: either everyone's, or the current user's own
 * when the myActivity flag is set. BaseFragment's lazy loading calls loadData for page one once
 * the view exists and is visible. Pull-to-refresh also reloads page one, and load-more asks for
 * the next page while that page does not pass totalPages. Every page goes through loadActivities,
 * whose callbacks share the activities list, currentPage and totalPages: page one clears the list
 * and resets totalPages, while later pages append. The flag survives recreation through the saved
 * instance state.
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
import com.zenlanor.nijigen.adapter.ActivityAdapter;
import com.zenlanor.nijigen.bean.ActInfo;
import com.zenlanor.nijigen.bean.ActInfos;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class ActivityListFragment extends BaseFragment {

    /**
     * Swipe container whose refresh and load-more gestures drive loadActivities; its spinners are
     * stopped in each request's onAfter.
     */
    private RefreshLayout refreshLayout;
    private LoadPicRecyclerView recyclerView;
    private ActivityAdapter adapter;

    /**
     * In the user's-own mode this is shown in place of container when the first page reports zero
     * entries.
     */
    private ImageView emptyView;
    private FrameLayout container;

    /**
     * Rows gathered across pages; the same list instance is handed to the adapter after every
     * successful response.
     */
    private List<ActInfo> activities;
    private ImageLoadHelper imageLoader;

    /**
     * Picks the endpoint and the empty-state handling in loadActivities; it is set through
     * setMyActivity and restored in onCreate from the saved state.
     */
    private boolean myActivity;

    /**
     * Page number reported by the last successful response, not the one requested; load-more asks
     * for this value plus one.
     */
    private int currentPage;
    /**
     * Set only from a page-one response, so it stays 0 until page one succeeds, and until then
     * load-more reports that everything is loaded (next page 1 is greater than 0).
     */
    private int totalPages;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new ImageLoadHelper(this);
        activities = new ArrayList<>();

        // On first creation there is no saved state, so the flag keeps whatever setMyActivity gave
        // it.
        if (savedInstanceState != null) {
            myActivity = savedInstanceState.getBoolean("isMyActivity");
        }
    }

    @Override protected View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_activity, container, false);
        initViews(view);
        return view;
    }

    @Override protected void loadData() {
        // Starts at page 1 with 20 rows, the same page size that refresh and load-more use.
        loadActivities(1, 20);
    }

    /**
     * Builds a JSON body of pageNum and pageSize, signs it and posts it; a response for page 1
     * replaces the list and any other page is appended to it.
     */
    private void loadActivities(int pageNum, int pageSize) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("pageNum", pageNum);
            map.put("pageSize", pageSize);
            JSONObject jsonObject = new JSONObject(map);
            // The sign header hashes app id, app secret and the JSON text joined in that order, so
            // it is tied to the exact body text.
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + jsonObject.toString());

            // Both branches send the same body and signature and differ only in the URL and in how
            // empty and failed results are shown.
            if (myActivity) {
                // The user's own list appends NijigenApplication.getCurrentUserId() to the path.
                OkGo.post(ApiEndpoints.getActivityUrl() + "/" + NijigenApplication.getCurrentUserId()).cacheMode(CacheMode.NO_CACHE)
                        .headers("sign", sign).upJson(jsonObject).execute(
                        new ResponseCallback<LzyResponse<ActInfos>>(getActivity()) {
                            @Override public void onSuccess(LzyResponse<ActInfos> response, Call call,
                                    Response response2) {
                                currentPage = response.data.getPageNum();
                                // Only page one rebuilds state; a later page never clears the list
                                // or changes totalPages.
                                if (currentPage == 1) {
                                    // Total counts entries across all pages, so zero here means
                                    // the whole list is empty, not just this page.
                                    if (response.data.getTotal() == 0) {
                                        container.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                        // The image path is the static directory stored in
                                        // preferences followed by the file name.
                                        String staticDir = (String) SpUtils.get(getActivity(), ApiEndpoints.getAppStaticDirKey(), "");
                                        imageLoader.getRequests().load(staticDir+"empty_myactivities.png").dontAnimate().into(emptyView);
                                    } else {
                                        container.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.GONE);
                                    }
                                    totalPages = response.data.getPages();
                                    activities.clear();
                                }
                                // For page one this fills the freshly cleared list; after two full
                                // pages of 20, page 3 adds rows from the 41st onward.
                                activities.addAll(response.data.getList());
                                adapter.setItems(activities);
                            }

                            @Override public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                // After the base callback's own error handling, the no-connection
                                // picture is loaded into emptyView.
                                imageLoader.getRequests().load(R.drawable.empty_nointernet).dontAnimate().into(emptyView);
                            }

                            @Override public void onAfter(@Nullable LzyResponse<ActInfos> response,
                                    @Nullable Exception e) {
                                super.onAfter(response, e);
                                // Runs after both success and failure, and checking both states
                                // lets one callback stop whichever spinner, refresh or load-more,
                                // started the request.
                                if (refreshLayout.isRefreshing()) {
                                    refreshLayout.finishRefresh();
                                }
                                if (refreshLayout.isLoading()) {
                                    refreshLayout.finishLoadmore();
                                }
                            }
                        });

            } else {
                // Everyone's activities use the base URL with no user id, and no empty-state view
                // is shown.
                OkGo.post(ApiEndpoints.getActivityUrl()).cacheMode(CacheMode.NO_CACHE)
                        .headers("sign", sign).upJson(jsonObject).execute(
                        new ResponseCallback<LzyResponse<ActInfos>>(getActivity()) {


                            @Override public void onSuccess(LzyResponse<ActInfos> response, Call call,
                                    Response response2) {
                                currentPage = response.data.getPageNum();
                                if (currentPage == 1) {
                                    totalPages = response.data.getPages();
                                    activities.clear();
                                }
                                activities.addAll(response.data.getList());
                                adapter.setItems(activities);
                            }

                            @Override public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                // In this mode a failure shows a toast instead of an image.
                                ToastUtils.show(NijigenApplication.getInstance(), "获取全部活动列表失败");
                            }

                            @Override public void onAfter(@Nullable LzyResponse<ActInfos> response,
                                    @Nullable Exception e) {
                                super.onAfter(response, e);
                                if (refreshLayout.isRefreshing()) {
                                    refreshLayout.finishRefresh();
                                }
                                if (refreshLayout.isLoading()) {
                                    refreshLayout.finishLoadmore();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // If building or sending the request throws, the stack trace is printed and no
            // callback runs.
            e.printStackTrace();
        }
    }

    @Override protected void loadTitle(String title) {

    }

    /**
     * Looks up the views, wires refresh and load-more to loadActivities and sets up a vertical
     * list adapter; createView calls it before returning the view.
     */
    private void initViews(View resultView) {
        container = (FrameLayout) resultView.findViewById(R.id.fl_activity);
        refreshLayout = (RefreshLayout) resultView.findViewById(R.id.refreshLayout);
        recyclerView = (LoadPicRecyclerView) resultView.findViewById(R.id.swipe_target);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh(RefreshLayout refreshLayout) {
                loadActivities(1, 20);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override public void onLoadmore(RefreshLayout refreshLayout) {
                // Example: with currentPage 2 and totalPages 3 this requests page 3; at
                // currentPage 3 it shows the toast instead.
                int nextPage = currentPage + 1;
                if (nextPage <= totalPages) {
                    loadActivities(nextPage, 20);
                } else {
                    ToastUtils.show(NijigenApplication.getInstance(), "已加载全部");
                    // No request is made in this branch, so the load-more spinner is stopped here
                    // rather than in onAfter.
                    refreshLayout.finishLoadmore();
                }

            }
        });

        // The adapter is given imageLoader's request object for loading item images.
        adapter = new ActivityAdapter(getActivity(), imageLoader.getRequests());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        emptyView = (ImageView) resultView.findViewById(R.id.iv_empty);
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    public boolean isMyActivity() {
        return myActivity;
    }

    /**
     * Needs to be called before the first load to choose the list; a later change takes effect on
     * the next loadActivities call.
     */
    public void setMyActivity(boolean myActivity) {
        this.myActivity = myActivity;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key matches the one read back in onCreate.
        outState.putBoolean("isMyActivity", myActivity);
    }

}
