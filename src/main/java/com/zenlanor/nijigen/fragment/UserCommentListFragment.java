/*
 * Shows the comments the current user has sent as a paged pull-to-refresh list, 10 items per page,
 * using the same layout as the received-comments screen. onResume triggers the first load only
 * while the loaded flag is false. Pull-down calls loadComments for page 1, which replaces the
 * shared list and stores the page counters, and pull-up calls loadMoreComments for the next page
 * until totalPages is passed. Both loaders post a signed JSON body to the comment-send URL with
 * the user id appended.
 */
package com.zenlanor.nijigen.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.adapter.UserCommentAdapter;
import com.zenlanor.nijigen.bean.UserCommentInfo;
import com.zenlanor.nijigen.bean.UserCommentInfos;
import com.zenlanor.nijigen.callback.JsonCallback;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
import com.zenlanor.nijigen.tools.Logger;
import com.zenlanor.nijigen.tools.ToastUtils;
import com.zenlanor.nijigen.loader.ImageLoadHelper;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.zenlanor.nijigen.util.ColorDividerItemDecoration;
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
 * 用户发送的评论
 */
public class UserCommentListFragment extends Fragment {

    private RecyclerView recyclerView;
    private UserCommentAdapter adapter;
    /**
     * One list for the fragment's lifetime, created in onCreate; the adapter is given this same
     * instance after every load.
     */
    private LinkedList<UserCommentInfo> comments;
    private ImageLoadHelper loader;

    private RefreshLayout refreshLayout;

    /**
     * Page number from the latest response; the next load-more asks for one more than this.
     */
    private int currentPage;
    /**
     * Only loadComments sets this, so before a successful first load it is 0 and load-more takes
     * the all-loaded branch.
     */
    private int totalPages;
    /**
     * Stays false until a page-1 request succeeds, which lets onResume try again after an error.
     */
    private boolean loaded;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = new ImageLoadHelper(this);
        comments = new LinkedList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_user_comment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when getCurrentUserId() is not -1. That value also ends the send-comment URL.
        if (NijigenApplication.getCurrentUserId() != -1) {
            // After a successful load, coming back to this screen shows the existing list without
            // a request; pull-down is what reloads it.
            if (!loaded) {
                loadComments(1, 10);
            }
        }
    }

    private void initViews(View view) {
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // When there is no user (-1), the animation is closed here since no request will
                // close it.
                if (NijigenApplication.getCurrentUserId() != -1) {
                    loadComments(1, 10);
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if (NijigenApplication.getCurrentUserId() != -1) {
                    // Example: with page 3 of 3 loaded, nextPage is 4 and exceeds totalPages, so a
                    // toast is shown and the footer closed without a request.
                    int nextPage = currentPage + 1;
                    if (nextPage <= totalPages) {
                        loadMoreComments(nextPage, 10);
                    } else {
                        ToastUtils.show(NijigenApplication.getInstance(), "已加载全部");
                        Logger.log("已加载全部接收的评论");
                        UserCommentListFragment.this.refreshLayout.finishLoadmore();
                    }
                } else {
                    // With no user no request is made, so the footer is closed right away.
                    refreshLayout.finishLoadmore();
                }
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        adapter = new UserCommentAdapter(getActivity(), loader.getRequests());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Divider between rows drawn from the given drawable resource.
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.divider_color_primary_bg, 16));
        recyclerView.setAdapter(adapter);
    }

    /**
     * 用户发送的评论
     *
     * @param page     页码
     * @param pageSize 每页数量
     */
    private void loadComments(int page, int pageSize) {
        // Page-1 loader for pull-down and onResume; its results always replace the list instead of
        // adding to it.
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("pageNum", page);
            params.put("pageSize", pageSize);
            JSONObject paramsJson = new JSONObject(params);

            String appId = ApiEndpoints.getAppId();
            String appSecret = ApiEndpoints.getAppSecret();
            // The signature string is app id, then app secret, then the JSON text; its MD5 goes in
            // the sign header, and the same JSON object is sent as the body.
            String source = appId + appSecret + paramsJson.toString();
            String sign = ApiEndpoints.md5(source);
            // The user id is appended when the request is built, so the request follows the user
            // who is current at that moment.
            PostRequest request = OkGo.post(ApiEndpoints.getCommentSendUrl() + NijigenApplication.getCurrentUserId())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(paramsJson);

            request.execute(new ResponseCallback<LzyResponse<UserCommentInfos>>(getActivity()) {
                @Override
                public void onSuccess(LzyResponse<UserCommentInfos> commentInfosLzyResponse, Call call, Response response) {
                    // Setting this here stops onResume from repeating the first load.
                    loaded = true;
                    UserCommentInfos commentInfos = commentInfosLzyResponse.data;
                    currentPage = commentInfos.getPageNum();
                    // The only place totalPages is set, which fixes the limit load-more checks
                    // against.
                    totalPages = commentInfos.getPages();
                    // Clearing and refilling keeps the instance the adapter already holds.
                    comments.clear();
                    comments.addAll(commentInfos.getList());
                    adapter.setComments(comments);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    ToastUtils.show(NijigenApplication.getInstance(), "获取评论失败");
                }

                @Override
                public void onAfter(LzyResponse<UserCommentInfos> commentInfosLzyResponse, Exception e) {
                    super.onAfter(commentInfosLzyResponse, e);
                    // onAfter follows both success and error, so the pull-down animation always
                    // ends.
                    refreshLayout.finishRefresh();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the given page and appends it. It uses JsonCallback without the activity and does
     * not touch totalPages.
     */
    private void loadMoreComments(int page, int pageSize) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("pageNum", page);
            params.put("pageSize", pageSize);
            JSONObject paramsJson = new JSONObject(params);

            String appId = ApiEndpoints.getAppId();
            String appSecret = ApiEndpoints.getAppSecret();
            String source = appId + appSecret + paramsJson.toString();
            String sign = ApiEndpoints.md5(source);
            PostRequest request = OkGo.post(ApiEndpoints.getCommentSendUrl() + NijigenApplication.getCurrentUserId())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(paramsJson);

            request.execute(new JsonCallback<LzyResponse<UserCommentInfos>>() {
                @Override
                public void onSuccess(LzyResponse<UserCommentInfos> commentInfosLzyResponse, Call call, Response response) {
                    UserCommentInfos commentInfos = commentInfosLzyResponse.data;
                    // Advances the page so the next pull-up asks for the following one.
                    currentPage = commentInfos.getPageNum();
                    // Appends after the current comments, then passes the same list back to the
                    // adapter.
                    comments.addAll(commentInfos.getList());
                    adapter.setComments(comments);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    ToastUtils.show(NijigenApplication.getInstance(), "获取评论失败");
                }

                @Override
                public void onAfter(@Nullable LzyResponse<UserCommentInfos> commentInfosLzyResponse, @Nullable Exception e) {
                    super.onAfter(commentInfosLzyResponse, e);
                    // Closes the load-more footer after success or failure alike.
                    refreshLayout.finishLoadmore();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
