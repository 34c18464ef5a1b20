/*
 * Shows an ad banner carousel as the header of a topic list. Each load, initial or by swipe, first
 * posts for banners, and only a successful banner response goes on to fetch topics. A banner
 * failure stops the spinner itself; otherwise the topics request's onAfter stops it. Banner
 * records are kept in the order their image URLs and titles are handed to the carousel, so a click
 * position indexes straight into them and opens either a web page or a content screen. Carousel
 * autoplay starts and stops with onStart and onStop.
 */
package com.zenlanor.nijigen.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.adapter.TopicAdapter;
import com.zenlanor.nijigen.activity.PostsContentActivity;
import com.zenlanor.nijigen.activity.PostsMediaContentActivity;
import com.zenlanor.nijigen.activity.WebviewActivity;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.zenlanor.nijigen.bean.BannerInfo;
import com.zenlanor.nijigen.bean.TopicInfo;
import com.zenlanor.nijigen.callback.JsonCallback;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.loader.GlideImageLoader;
import com.zenlanor.nijigen.loader.ImageLoadHelper;
import com.zenlanor.nijigen.util.DensityUtils;
import com.zenlanor.nijigen.tools.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class TopicFragment extends BaseFragment implements OnBannerListener {

    private ImageLoadHelper loader;
    private Banner banner;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Drawable list shown by the carousel before any banner data arrives.
     */
    private List<Integer> bannerImages;
    private List<String> bannerImageUrls;
    private List<String> bannerTitles;
    private RecyclerView recyclerView;
    private LinkedList<TopicInfo> topics;
    private TopicAdapter adapter;
    /**
     * Banner records in carousel order; OnBannerClick looks them up by position.
     */
    private List<BannerInfo> banners;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = new ImageLoadHelper(this);
        topics = new LinkedList<>();

        banners = new ArrayList<>();
        initBannerData();
    }

    private void initBannerData() {
        bannerImages = new ArrayList<>();
        bannerImageUrls = new ArrayList<>();
        bannerTitles = new ArrayList<>();
        // One default image so the carousel has something to show before the first response.
        bannerImages.add(R.drawable.image_default);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_topic, container, false);
        initViews(view);
        return view;
    }

    @Override
    protected void loadData() {
        //banner
        loadBanners(-1);
    }

    // -1 requests banners of every type
    private void loadBanners(int advertType) {
        // Sets the spinner itself so the initial load shows it too, not only a user swipe.
        refreshLayout.setRefreshing(true);
        try {
            HashMap<String, Object> map = new HashMap<>();
            // -1 leaves the map empty, so the signed and uploaded body is an empty JSON object.
            if (advertType != -1) {
                map.put("type", advertType);
            }
            JSONObject jsonObject = new JSONObject(map);
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + jsonObject.toString());
            OkGo.post(ApiEndpoints.getAdListUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(jsonObject)
                    .execute(new JsonCallback<LzyResponse<List<BannerInfo>>>() {

                        @Override
                        public void onSuccess(LzyResponse<List<BannerInfo>> body, Call call, Response response) {
                            // The records are replaced even when the list is empty. In that case
                            // the carousel keeps its current images, and OnBannerClick ignores
                            // clicks because its size check fails.
                            banners.clear();
                            banners.addAll(body.data);

                            if (banners.size() > 0) {
                                bannerImageUrls.clear();
                                bannerTitles.clear();

                                for (BannerInfo bannerInfo : banners) {
                                    bannerImageUrls.add(bannerInfo.getTitleImg());
                                    bannerTitles.add(bannerInfo.getAdName());
                                }
                                // URLs and titles are built side by side, so index i in both lists
                                // belongs to banners.get(i).
                                banner.update(bannerImageUrls, bannerTitles);
                            }
                            // Topics are fetched only after banners succeed, and their onAfter is
                            // what stops the spinner on this path.
                            loadTopics();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // On this path no topics request follows, so the spinner has to be
                            // stopped here.
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                            ToastUtils.show(getActivity(), "获取广告数据失败");
                        }

                        @Override
                        public void onAfter(LzyResponse<List<BannerInfo>> body, Exception e) {
                            super.onAfter(body, e);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadTopics() {
        try {
            // This request sends no body, so the signature covers only app id and app secret.
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret());
            OkGo.post(ApiEndpoints.getTopicListUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .execute(new JsonCallback<LzyResponse<List<TopicInfo>>>() {
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(getActivity(), "获取专题数据失败");
                        }

                        @Override
                        public void onAfter(LzyResponse<List<TopicInfo>> body, Exception e) {
                            super.onAfter(body, e);
                            // Runs after the topics request succeeds or fails, ending the refresh
                            // that loadBanners started.
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onSuccess(LzyResponse<List<TopicInfo>> body, Call call, Response response) {
                            topics.clear();
                            topics.addAll(body.data);
                            // The adapter is given the same list that was just cleared and
                            // refilled.
                            adapter.setData(topics);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadTitle(String title) {

    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.swip);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBanners(-1);
            }
        });

        // The header is inflated without a parent, so the banner is given RecyclerView layout
        // params, full width and 220 dp converted to pixels, because it sits in the list as the
        // adapter header.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_banner, null);
        banner = headerView.findViewById(R.id.banner);
        int height = DensityUtils.dp2px(getActivity(), 220);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height);
        banner.setLayoutParams(params);
        recyclerView = view.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TopicAdapter(getActivity(), loader.getRequests());
        // The banner view itself, not the inflated headerView, is handed to the adapter as its
        // header.
        adapter.setHeader(banner);
        recyclerView.setAdapter(adapter);
        /*banner*/
        banner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        banner.setImages(bannerImages);
        banner.setOnBannerListener(this);
        // 4000 ms between slides.
        banner.setDelayTime(4000);
        banner.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner is only assigned once the view is built, so this guard covers a call before
        // that.
        if (banner != null) {
            banner.startAutoPlay();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void OnBannerClick(int position) {
        // Ignores clicks when no banner data has loaded, such as on the placeholder image.
        if (banners.size() > 0) {
            BannerInfo bannerInfo = banners.get(position);
            int type = bannerInfo.getType();
            //	跳转类型(1:H5链接,2:资源)
            if (type == 1) {//h5
                WebviewActivity.start(getActivity(), bannerInfo.getUrl());
            } else if (type == 2) {
                // Only channel types 1 and 2 open a screen; any other value, like any type besides
                // 1 and 2 above, does nothing.
                int channelType = bannerInfo.getChannelType();
                if (channelType == 1) {//	目录类型
                    PostsContentActivity.start(getActivity(), bannerInfo.getContentId());
                } else if (channelType == 2) {
                    PostsMediaContentActivity.start(getActivity(), bannerInfo.getContentId());
                }
            }
        }
    }
}
