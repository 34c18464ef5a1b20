/*
 * Shows the comments the current user has received as a paged pull-to-refresh list, 10 items per
 * page. onResume starts the first load at most until one succeeds, guarded by the loaded flag.
 * Pull-down reloads page 1 through loadComments, which replaces the shared list and records the
 * page counters. Pull-up calls loadMoreComments for the next page until totalPages is reached.
 * Both loaders send the same signed JSON body to the comment-receive URL with the user id
 * appended, and each listener path closes the animation it started.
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
 * 接收评论的页面
 */
public class UserCommentFragment extends Fragment {

    private RecyclerView recyclerView;
    private UserCommentAdapter adapter;
    /**
     * Created in onCreate rather than with the view, so it lives as long as the fragment; the
     * adapter receives this same instance.
     */
    private LinkedList<UserCommentInfo> comments;
    private ImageLoadHelper loader;

    private RefreshLayout refreshLayout;

    /**
     * Page number last returned by the server; load-more requests currentPage + 1.
     */
    private int currentPage;
    /**
     * Set only by a successful loadComments; while it is 0, load-more reports that everything is
     * loaded.
     */
    private int totalPages;
    /**
     * Becomes true only when a page-1 load succeeds, so onResume tries the first load again after
     * a failure and skips it after a success.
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
        // Requests from here and from load-more are made only when getCurrentUserId() is not -1. The same
        // value is appended to the request URL.
        if (NijigenApplication.getCurrentUserId() != -1) {
            // Once loaded is true, returning to the fragment keeps the current list; only
            // pull-down fetches page 1 again.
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
                // With no user (-1) no request is sent, so the refresh animation is closed here.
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
                    // Example: with page 2 of 2 shown, nextPage is 3, which exceeds totalPages, so
                    // the footer is closed here and a toast is shown instead of a request.
                    int nextPage = currentPage + 1;
                    if (nextPage <= totalPages) {
                        loadMoreComments(nextPage, 10);
                    } else {
                        ToastUtils.show(NijigenApplication.getInstance(), "已加载全部");
                        Logger.log("已加载全部接收的评论");
                        UserCommentFragment.this.refreshLayout.finishLoadmore();
                    }
                } else {
                    // With no user, the footer is closed at once because no callback will close
                    // it.
                    refreshLayout.finishLoadmore();
                }
            }
        });
        adapter = new UserCommentAdapter(getActivity(), loader.getRequests());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Draws a divider between rows using the given drawable resource.
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.divider_color_primary_bg, 16));
        recyclerView.setAdapter(adapter);
    }

    /**
     * 接收的评论
     *
     * @param page     页码
     * @param pageSize 每页数量
     */
    public void loadComments(int page, int pageSize) {

        // Public and always replaces the list with the requested page, so a caller can use it to
        // force a reload.
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("pageNum", page);
            params.put("pageSize", pageSize);
            JSONObject paramsJson = new JSONObject(params);

            String appId = ApiEndpoints.getAppId();
            String appSecret = ApiEndpoints.getAppSecret();
            // The sign header is the MD5 of app id, app secret and the JSON body text joined in
            // that order; the body is the same object passed to upJson.
            String source = appId + appSecret + paramsJson.toString();
            String sign = ApiEndpoints.md5(source);
            // The user id is read when the request is built, so the URL names whichever user is
            // current at that moment.
            PostRequest request = OkGo.post(ApiEndpoints.getCommentReceiveUrl() + NijigenApplication.getCurrentUserId())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(paramsJson);

            request.execute(new ResponseCallback<LzyResponse<UserCommentInfos>>(getActivity()) {
                @Override
                public void onSuccess(LzyResponse<UserCommentInfos> commentInfosLzyResponse, Call call, Response response) {
                    // Marks the first load as done, so onResume stops requesting it.
                    loaded = true;
                    UserCommentInfos commentInfos = commentInfosLzyResponse.data;
                    currentPage = commentInfos.getPageNum();
                    totalPages = commentInfos.getPages();
                    // Clearing and refilling keeps the same list instance the adapter holds,
                    // rather than handing it a new one.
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
                    // Runs after both success and error, so the pull-down animation always ends.
                    refreshLayout.finishRefresh();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one more page and appends it. It uses JsonCallback without the activity and leaves
     * totalPages as the last full load set it.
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
            PostRequest request = OkGo.post(ApiEndpoints.getCommentReceiveUrl() + NijigenApplication.getCurrentUserId())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(paramsJson);

            request.execute(new JsonCallback<LzyResponse<UserCommentInfos>>() {
                @Override
                public void onSuccess(LzyResponse<UserCommentInfos> commentInfosLzyResponse, Call call, Response response) {
                    UserCommentInfos commentInfos = commentInfosLzyResponse.data;
                    // Only the current page advances; the page count is not read from this
                    // response.
                    currentPage = commentInfos.getPageNum();
                    // The new page's comments go after the ones already shown.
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
                    // Closes the load-more footer whether the request succeeded or failed.
                    refreshLayout.finishLoadmore();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
