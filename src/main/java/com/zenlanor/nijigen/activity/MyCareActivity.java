/*
 * Two signed POST requests run when the screen opens. One fills the toolbar count and the
 * horizontal user row. The other fills the vertical content list page by page. Each body is signed
 * by hashing app id, app secret and the exact JSON text, and the hash goes in a "sign" header. The
 * content list shares careItems, currentPage and totalPages between its response callback and the
 * refresh and load-more listeners, and initViews must run before either request because the
 * callbacks use the adapters and refresh layout it sets up.
 */
package com.zenlanor.nijigen.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.adapter.CareContentAdapter;
import com.zenlanor.nijigen.adapter.CareUserAdapter;
import com.zenlanor.nijigen.bean.ContentInfo;
import com.zenlanor.nijigen.bean.MyCareInfos;
import com.zenlanor.nijigen.bean.RecomendItemInfo;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.zenlanor.nijigen.util.ColorDividerItemDecoration;
import com.zenlanor.nijigen.loader.ImageLoadHelper;
import com.zenlanor.nijigen.tools.SpUtils;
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

/**
 * Shows the users followed for the id from NijigenApplication.getCurrentUserId() in a horizontal row, with
 * a paged list of their content below it. An image replaces the list when there is nothing to show
 * or a request fails.
 */
public class MyCareActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton backButton;
    private TextView titleView;
    private LinearLayout careLayout;
    private ImageView emptyView;
    private LoadPicRecyclerView careList;
    private CareUserAdapter careAdapter;

    private RefreshLayout refreshLayout;
    private LoadPicRecyclerView swipeTarget;
    /**
     * Holds every loaded content page in order: a page-1 reply clears it, later pages append, and
     * the same list is handed to the content adapter after each response.
     */
    private LinkedList<ContentInfo> careItems = new LinkedList<>();

    private MyCareInfos careInfos;
    private CareContentAdapter recommendAdapter;
    /**
     * Page number reported by the server in the last reply, not the one requested; load-more asks
     * for this plus one.
     */
    private int currentPage;
    /**
     * Set only from a page-1 reply, so it stays 0 until the first page arrives. A load-more before
     * then computes nextPage 1 > 0 and just reports that everything is loaded.
     */
    private int totalPages;
    private ImageLoadHelper imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_care);

        // Created before initViews because both adapters are given its request manager.
        imageLoader = new ImageLoadHelper(this);
        initViews();
        // The user row and the content list load independently; either may finish first and
        // neither waits on the other.
        loadCareInfo(0);
        loadCareList(1, 20, NijigenApplication.getCurrentUserId());
    }

    /**
     * Requests one page of content for careUserId. The callback uses the page number in the reply,
     * not pageNum, to decide whether to reset the list: a page-1 reply clears careItems and sets
     * totalPages, and any other page appends.
     */
    private void loadCareList(int pageNum, int pageSize, int careUserId){
        try{
            HashMap<String,Object> params = new HashMap<>();
            params.put("pageNum", pageNum);
            params.put("pageSize", pageSize);
            params.put("careUserId", careUserId);
            JSONObject jsonObject = new JSONObject(params);
            // The signature covers the serialized JSON, and that same JSONObject is uploaded, so
            // the server can recompute it from the body it receives; changing the body after this
            // line would leave the header not matching it.
            String signSource = ApiEndpoints.getAppId()+ApiEndpoints.getAppSecret()+jsonObject.toString();
            String sign = ApiEndpoints.md5(signSource);
            OkGo.post(ApiEndpoints.getContentListUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(jsonObject)
                    .execute(new ResponseCallback<LzyResponse<RecomendItemInfo>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<RecomendItemInfo> response, Call call, Response response2) {
                            RecomendItemInfo subInfo = response.data;
                            if(subInfo.getPageNum() == 1){
                                // Only the first page decides between the list and the empty
                                // image, using the total count across all pages.
                                if (response.data.getTotal() == 0){
                                    careLayout.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    // The empty image is loaded from the static-directory prefix
                                    // stored via SpUtils, with "" passed as the fallback when none
                                    // is stored.
                                    String cacheStatic = (String) SpUtils.get(MyCareActivity.this, ApiEndpoints.getAppStaticDirKey(), "");
                                    imageLoader.getRequests().load(cacheStatic + "empty_myConcerned.png").dontAnimate().into(emptyView);
                                }else{
                                    careLayout.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                }
                                // Cleared only once a page-1 reply arrives, so during a refresh
                                // the old items stay on screen until the new first page replaces
                                // them.
                                careItems.clear();
                                totalPages = subInfo.getPages();
                            }
                            currentPage = subInfo.getPageNum();
                            careItems.addAll(subInfo.getList());
                            recommendAdapter.setItems(careItems);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // A failed later page keeps the pages already shown.
                            if (pageNum == 1) {
                                careLayout.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                imageLoader.getRequests().load(R.drawable.empty_nointernet).dontAnimate().into(emptyView);
                            }
                        }

                        @Override
                        public void onAfter(@Nullable LzyResponse<RecomendItemInfo> lzyResponse, @Nullable Exception e) {
                            super.onAfter(lzyResponse, e);
                            // onAfter runs after both success and error, so whichever indicator is
                            // running gets stopped either way; a load-more that never sends a
                            // request is finished in the listener instead.
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.finishRefresh();
                            }
                            if (refreshLayout.isLoading()) {
                                refreshLayout.finishLoadmore();
                            }
                        }
                    });
        }catch (Exception e){
            // Exceptions thrown while building and dispatching the request end here with only a
            // log; the reply itself is handled later by the callback.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the followed users of the current user, whose id is appended to the URL. The body
     * carries only pageNum, which is 0 from onCreate. The reply sets the count in the title and
     * fills the user row.
     */
    private void loadCareInfo(int pageNum) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("pageNum", pageNum);
            JSONObject jsonObject = new JSONObject(params);
            String signSource = ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + jsonObject.toString();
            String sign = ApiEndpoints.md5(signSource);
            OkGo.post(ApiEndpoints.getUserCareListUrl() + NijigenApplication.getCurrentUserId())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(jsonObject)
                    .execute(new ResponseCallback<LzyResponse<MyCareInfos>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<MyCareInfos> response, Call call, Response response2) {
                            careInfos = response.data;
                            titleView.setText("我的关注("+careInfos.getSize()+")");
                            careAdapter.setUsers(careInfos.getList());
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // A failure here only shows a toast; the title and the user row keep
                            // what they already show.
                            ToastUtils.show(NijigenApplication.getInstance(),"获取数据失败，请检查网络");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        careLayout = (LinearLayout) findViewById(R.id.ll_mycare);
        emptyView = (ImageView) findViewById(R.id.iv_empty);
        careList = (LoadPicRecyclerView) findViewById(R.id.rv_care_list);
        careAdapter = new CareUserAdapter(this, imageLoader.getRequests());
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // The followed users scroll sideways, while the content list below scrolls vertically.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        careList.setLayoutManager(manager);
        careList.setAdapter(careAdapter);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        swipeTarget = (LoadPicRecyclerView) findViewById(R.id.swipe_target);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull-down always restarts at page 1 for the current user.
                loadCareList(1, 20, NijigenApplication.getCurrentUserId());
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Example: with 3 pages and pages 1 and 2 loaded, currentPage is 2, so page 3 is
                // requested. Once currentPage is 3, nextPage 4 exceeds totalPages, and the spinner
                // is stopped here because no request will reach onAfter.
                int nextPage = currentPage+1;
                if(nextPage <= totalPages){
                    loadCareList(nextPage, 20, NijigenApplication.getCurrentUserId());
                }else{
                    ToastUtils.show(NijigenApplication.getInstance(), "已加载全部");
                    refreshlayout.finishLoadmore();
                }
            }
        });
        recommendAdapter = new CareContentAdapter(this, imageLoader.getRequests());
        swipeTarget.addItemDecoration(new ColorDividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                R.drawable.divider_color_primary_bg, 16));
        swipeTarget.setLayoutManager(new LinearLayoutManager(this));
        swipeTarget.setAdapter(recommendAdapter);

    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener.
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
}
