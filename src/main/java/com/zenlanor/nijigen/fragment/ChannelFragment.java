/*
 * Shows the channel page: a header with a search box and a three-column grid of channel entries,
 * above a list of channel content, with swipe to refresh. Loading starts from BaseFragment's lazy
 * load or from a swipe, and both call loadChannels. One signed request fetches everything. Its
 * result fills the header grid from the channel list and hands the whole response to the list
 * adapter, and the spinner is stopped once the request ends either way.
 */
package com.zenlanor.nijigen.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.activity.SearchActivity;
import com.zenlanor.nijigen.adapter.ChannelAdapter;
import com.zenlanor.nijigen.adapter.ChannelEntryAdapter;
import com.zenlanor.nijigen.bean.ChannelInfo;
import com.zenlanor.nijigen.bean.ChannelTotalInfo;
import com.zenlanor.nijigen.callback.JsonCallback;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.tools.DisplayUtils;
import com.zenlanor.nijigen.tools.Logger;
import com.zenlanor.nijigen.tools.ToastUtils;
import com.zenlanor.nijigen.loader.ImageLoadHelper;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.zenlanor.nijigen.util.DividerItemDecoration;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ChannelFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView channelRecycler;//图文列表
    private RecyclerView menuRecycler;//菜单
    private ChannelAdapter channelAdapter;
    private ChannelEntryAdapter menuAdapter;

    /**
     * Rows for the header grid; they are cleared and refilled on each successful load and passed
     * to the menu adapter.
     */
    private List<ChannelInfo> channels;
    private List<ChannelInfo> menuItems;

    private RelativeLayout fakeBar;
    private TextView searchView;

    private ImageLoadHelper imageLoader;

    // Request tag
    private final String cacheKey = "refresh_channel_info";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = new ImageLoadHelper(this);
        channels = new ArrayList<>();
        menuItems = new ArrayList<>();

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_channel, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View resultView) {
        swipeRefresh = (SwipeRefreshLayout) resultView.findViewById(R.id.swip);
        // Tints the refresh spinner with the app's primary colour.
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                loadChannels();
            }
        });

        // Inflated without a parent, so it gets no layout params from XML; the next line gives it
        // the full screen width and a wrapped height.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_channel_search, null);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.getScreenWidth(getActivity()),
                ViewGroup.LayoutParams.WRAP_CONTENT));

        fakeBar = (RelativeLayout) headerView.findViewById(R.id.rl_fake_bar);
        //将顶部边距设为状态栏高度
        LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams) fakeBar.getLayoutParams();
        // Pushes the bar below the status bar; the cast assumes rl_fake_bar sits inside a
        // LinearLayout in item_channel_search.
        barParams.topMargin = DisplayUtils.getStatusBarHeight(getActivity());
        fakeBar.setLayoutParams(barParams);

        searchView = (TextView) headerView.findViewById(R.id.tv_channel_search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Tapping the search text opens SearchActivity from the hosting activity.
                SearchActivity.start(getActivity(), -1);
            }
        });


        // The menu grid lives inside the header view, not in the main list's own rows.
        menuRecycler = (RecyclerView) headerView.findViewById(R.id.rv_channel_menu);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        menuRecycler.setLayoutManager(gridLayoutManager);
        menuAdapter = new ChannelEntryAdapter(getActivity(), imageLoader.getRequests());
        menuRecycler.setAdapter(menuAdapter);

        channelRecycler = (RecyclerView) resultView.findViewById(R.id.rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        channelRecycler.setLayoutManager(linearLayoutManager);
        channelAdapter = new ChannelAdapter(getActivity(), imageLoader.getRequests());
        // The header holding the search box and menu grid is handed to the list adapter before the
        // adapter is attached.
        channelAdapter.setHeaderView(headerView);
        channelRecycler.setAdapter(channelAdapter);
        channelRecycler.addItemDecoration(
                new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    @Override protected void loadData() {
        loadChannels();
    }

    @Override protected void loadTitle(String title) {

    }

    /**
     * 获取频道列表和菜单
     */
    private void loadChannels() {
        //swipe refresh
        swipeRefresh.setRefreshing(true);
        //execute
        try {
            // There is no request body here, so unlike the paged lists the signature covers only
            // app id and app secret.
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret());
            // The tag labels the request with cacheKey so OkGo can find or cancel it by that key;
            // the response is never cached.
            OkGo.post(ApiEndpoints.getChannelSuperListUrl()).tag(cacheKey)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .execute(new JsonCallback<LzyResponse<ChannelTotalInfo>>() {
                        @Override
                        public void onSuccess(LzyResponse<ChannelTotalInfo> info, Call call, Response response) {
                            Logger.log(info.toString());
                            ChannelTotalInfo data = info.data;
                            //Menu entry
                            channels.clear();
                            // Replacing rather than appending keeps repeated refreshes from
                            // duplicating menu entries.
                            channels.addAll(data.getChannellist());
                            // The grid adapter gets the same list instance on every load.
                            menuAdapter.setItems(channels);
                            //RecyclerView
                            channelAdapter.updateData(data);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // On failure nothing is cleared, so both lists keep what they showed
                            // before.
                            ToastUtils.show(getActivity(), "获取数据失败");
                        }

                        @Override
                        public void onAfter(LzyResponse<ChannelTotalInfo> info, Exception e) {
                            super.onAfter(info, e);
                            // 请求完成时关闭刷新状态
                            if (swipeRefresh.isRefreshing()) {
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                    });
        } catch (Exception e) {
            // If building or sending the request throws, only the stack trace is printed.
            e.printStackTrace();
        }
    }
}
