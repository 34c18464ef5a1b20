/*
 * Shows a user's profile: a header with avatar, name, location, constellation, signature and
 * follow counts, and below it a paged list of that user's works that can be filtered by channel.
 * Every server call builds a JSON body, signs it with an MD5 of the app id, app secret and body
 * text, and posts it through OkGo, and the callbacks write the results into the views and into the
 * shared contents and channels lists. Channels and follow counts load once in onCreate. The header
 * and the first page of works reload on every onResume, on pull-to-refresh and when a channel is
 * picked. Load-more asks for the page after currentPage until totalPages is reached.
 */
package com.zenlanor.nijigen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.bean.ChannelInfo;
import com.zenlanor.nijigen.bean.ContentInfo;
import com.zenlanor.nijigen.bean.HomepageInfo;
import com.zenlanor.nijigen.bean.RecomendItemInfo;
import com.zenlanor.nijigen.bean.UserCountInfo;
import com.zenlanor.nijigen.bean.VerCode;
import com.zenlanor.nijigen.callback.JsonCallback;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
import com.zenlanor.nijigen.tools.ToastUtils;
import com.zenlanor.nijigen.loader.ImageLoadHelper;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.zenlanor.nijigen.util.ColorDividerItemDecoration;
import com.zenlanor.nijigen.view.LoadPicRecyclerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 个人主页
 */
public class MyHomePageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key under which start() passes the profile owner's id and onCreate reads it
     * back.
     */
    private static String userIdKey = "userid";

    private ImageLoadHelper imageLoader;

    /**
     * Id of the user whose profile is shown; getIntExtra falls back to 0 when the extra is
     * missing.
     */
    private int userId;
    /**
     * Backing list of WorksAdapter; loadContents clears it when page 1 arrives and appends every
     * later page.
     */
    private List<ContentInfo> contents;
    /**
     * Backing list of ChannelAdapter; loadChannels fills it with a synthetic "all" entry of id 0
     * followed by the server's channels.
     */
    private List<ChannelInfo> channels;
    /**
     * Selected channel filter; 0 means all channels, and then no channelId is sent to the server.
     */
    private int channelId;
    /**
     * Page number echoed by the last successful content response; load-more asks for the page
     * after it.
     */
    private int currentPage;
    /**
     * Page count, updated only from page-1 responses, so it stays fixed while further pages are
     * appended.
     */
    private int totalPages;

    // views of the toolbar
    private ImageButton backButton;
    /**
     * Collapsed-toolbar title; holds the nickname and is shown only once the app bar has fully
     * collapsed.
     */
    private TextView toolbarTitle;

    // views of the header bar
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView locationView;
    private TextView constellationView;
    private TextView signatureView;
    /**
     * Shows the total number of works reported with page 1 of the content list.
     */
    private TextView workNumView;
    private AppBarLayout appBar;
    /**
     * Channel picker label; tapping it toggles the popup, and it shows the name of the chosen
     * channel.
     */
    private TextView menuView;
    private TextView careNumView;
    private TextView fansNumView;
    /**
     * Follow toggle; its label text is also the only record of whether the signed-in user follows
     * this profile.
     */
    private Button careButton;

    // the swipe refresh layout
    private RefreshLayout refreshLayout;

    // the contents recyclerView
    private LoadPicRecyclerView contentRecycler;
    /**
     * Renders the contents list; it reads the outer contents field directly rather than holding
     * its own copy.
     */
    private WorksAdapter worksAdapter;

    // the menu
    private PopupWindow menuPopup;
    private RecyclerView menuRecycler;
    /**
     * Renders the channels list inside the popup and switches channelId when a row is tapped.
     */
    private ChannelAdapter channelAdapter;


    /**
     * Opens the profile of userId; only the id travels in the intent, and all other data is
     * fetched after the activity starts.
     */
    public static void start(Context context, int userId) {
        Intent starter = new Intent(context, MyHomePageActivity.class);
        starter.putExtra(userIdKey, userId);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home_page);

        // Views are bound in initViews before any request starts, because the callbacks write
        // straight into those fields.
        imageLoader = new ImageLoadHelper(this);
        userId = getIntent().getIntExtra(userIdKey, 0);
        contents = new ArrayList<>();
        channels = new ArrayList<>();
        channelId = 0;
        initViews();

        // Channels and follow counts load only once per creation; the header and the works list
        // are fetched in onResume, so they refresh after returning from a content page.
        loadChannels();
        loadUserCount(userId);
    }

    @Override
    protected void onResume() {
        // Runs on first show and on every return, always fetching page 1, so the list is rebuilt
        // from its first page each time.
        this.loadHomepage(userId, NijigenApplication.getCurrentUserId());
        this.loadContents(1, 20, userId, channelId);
        super.onResume();
    }

    private void initViews() {
        // the views of the header toolbar
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(this);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        // views of the header bar
        avatarView = (CircleImageView) findViewById(R.id.civ_head);
        nameView = (TextView) findViewById(R.id.tv_name);
        locationView = (TextView) findViewById(R.id.tv_location);
        constellationView = (TextView) findViewById(R.id.tv_constellation);
        signatureView = (TextView) findViewById(R.id.tv_signature);
        workNumView = (TextView) findViewById(R.id.tv_work_num);

        menuView = (TextView) findViewById(R.id.tv_menu);
        menuView.setOnClickListener(this);

        careNumView = (TextView) findViewById(R.id.tv_care_num);
        fansNumView = (TextView) findViewById(R.id.tv_fans_num);
        careButton = (Button) findViewById(R.id.btn_care);
        // On the signed-in user's own profile the follow button is hidden, since following oneself
        // is not offered.
        if (this.userId == NijigenApplication.getCurrentUserId())
            careButton.setVisibility(View.GONE);
        careButton.setOnClickListener(this);

        // the swipe refresh layout
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        contentRecycler = (LoadPicRecyclerView) findViewById(R.id.swipe_target);

        // Pull-to-refresh repeats the onResume requests; whichever response finishes first ends
        // the refresh indicator in its onAfter.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadHomepage(userId, NijigenApplication.getCurrentUserId());
                loadContents(1, 20, userId, channelId);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Example: with totalPages 3 and currentPage 2, page 3 is requested; with
                // currentPage 3, page 4 exceeds 3, so nothing is sent and the footer is stopped
                // here.
                int page = currentPage + 1;
                if (page <= totalPages) {
                    loadContents(page, 20, userId, channelId);
                } else {
                    ToastUtils.show(NijigenApplication.getInstance(), "已加载全部");
                    // No request is made on this branch, so no onAfter will ever close the
                    // load-more footer; it has to be finished right away.
                    refreshLayout.finishLoadmore();
                }
            }
        });


        contentRecycler.setLayoutManager(new LinearLayoutManager(this));
        worksAdapter = new WorksAdapter(this);
        contentRecycler.setAdapter(worksAdapter);


        // the menu
        View popupView = LayoutInflater.from(this).inflate(R.layout.pop_list, null);
        menuRecycler = (RecyclerView) popupView.findViewById(R.id.rv_list);
        channelAdapter = new ChannelAdapter(this);
        menuRecycler.setLayoutManager(new LinearLayoutManager(this));
        menuRecycler.setAdapter(channelAdapter);
        // Draws a divider between channel rows, using the primary-colour drawable with a value of
        // 16.
        menuRecycler.addItemDecoration(new ColorDividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.divider_color_primary_bg, 16));

        menuPopup = new PopupWindow(popupView);
        menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // the AppBarLayout
        appBar = (AppBarLayout) findViewById(R.id.main_appbar);
        // The title toggles only at the two ends: it is hidden at offset 0 (fully expanded) and
        // shown once the offset reaches the full scroll range; between them it keeps its last
        // state. Example: with a range of 300, -300 shows it, and -150 changes nothing.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    toolbarTitle.setVisibility(View.GONE);
                } else {
                    if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                        toolbarTitle.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Fetches the profile header for userId; myUserId is the signed-in viewer, which lets the
     * server report whether the viewer follows this user.
     */
    private void loadHomepage(final int userId, final int myUserId) {
        try{
            Map<String,Object> params = new HashMap<>();
            params.put("userId",userId);
            params.put("myUserId",myUserId);
            JSONObject obj = new JSONObject(params);
            // Signature is MD5 over app id + app secret + the exact JSON text sent, so it is
            // computed from the same JSONObject that upJson posts.
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + obj.toString());
            OkGo.post(ApiEndpoints.getUserHomepageUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(obj)
                    .execute(new JsonCallback<LzyResponse<HomepageInfo>>() {
                        @Override
                        public void onSuccess(LzyResponse<HomepageInfo> homepageInfoLzyResponse, Call call, Response response) {
                            HomepageInfo homepageInfo = homepageInfoLzyResponse.data;
                            // The avatar is centre-cropped, and the unlogged-in icon stands in
                            // while it loads and if the load fails.
                            imageLoader.getRequests().load(homepageInfo.getPicPath()).centerCrop().placeholder(R.drawable.ic_unlogin).error(R.drawable.ic_unlogin).into(avatarView);
                            nameView.setText(homepageInfo.getNickname());
                            toolbarTitle.setText(homepageInfo.getNickname());
                            locationView.setText(homepageInfo.getLocation());
                            constellationView.setText(homepageInfo.getConstellation());
                            signatureView.setText(homepageInfo.getSignature());
                            // The follow state is written as the button text; onClick later reads
                            // that text to choose between following and unfollowing.
                            if (homepageInfo.isCare()) {
                                careButton.setText("已关注");
                            } else {
                                careButton.setText("关注");
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(NijigenApplication.getInstance(), "获取数据失败");
                        }

                        @Override
                        public void onAfter(LzyResponse<HomepageInfo> response, Exception e) {
                            super.onAfter(response, e);
                            // Both this request and loadContents try to stop the refresh spinner;
                            // the isRefreshing check keeps the second finisher from acting on an
                            // already-finished refresh.
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.finishRefresh();
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Fetches the following and follower counts with a GET that carries the user id appended to
     * the URL path.
     */
    private void loadUserCount(int userId) {
        try{
            // With no request body, the signature covers only the app id and app secret.
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret());
            OkGo.get(ApiEndpoints.getUserCountUrl() + userId)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .execute(new JsonCallback<LzyResponse<UserCountInfo>>() {
                        @Override
                        public void onSuccess(LzyResponse<UserCountInfo> userCountInfoLzyResponse, Call call, Response response) {
                            UserCountInfo userCountInfo = userCountInfoLzyResponse.data;
                            // Concatenating with an empty string turns the numeric counts into
                            // text, so setText gets a CharSequence rather than an int.
                            careNumView.setText("" + userCountInfo.getCare());
                            fansNumView.setText("" + userCountInfo.getFans());

                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                        }

                        @Override
                        public void onAfter(LzyResponse<UserCountInfo> response, Exception e) {
                            super.onAfter(response, e);
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts an empty JSON object; the signature still covers its text, so the body and the sign
     * stay in step.
     */
    private void loadChannels() {
        try{
            Map<String,Object> params = new HashMap<>();
            JSONObject obj = new JSONObject(params);
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + obj.toString());
            OkGo.post(ApiEndpoints.getChannelListUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(obj)
                    .execute(new JsonCallback<LzyResponse<List<ChannelInfo>>>() {
                        @Override
                        public void onSuccess(LzyResponse<List<ChannelInfo>> listLzyResponse, Call call, Response response) {
                            // The list is rebuilt from scratch on each success, so repeated loads
                            // never leave duplicate channels.
                            channels.clear();
                            // The synthetic first row has channel id 0, the value loadContents
                            // treats as no filter.
                            ChannelInfo channelInfo = new ChannelInfo();
                            channelInfo.setChannelId(0);
                            channelInfo.setChannelName("全部");

                            channels.add(channelInfo);
                            channels.addAll(listLzyResponse.data);
                            channelAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(NijigenApplication.getInstance(), "获取数据失败");
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Requests one page of works by userId; pageNum is final because the callbacks run after this
     * method has returned.
     */
    private void loadContents(final int pageNum, int pageSize, int userId, int channelId) {
        try{
            Map<String,Object> params = new HashMap<>();
            params.put("pageNum",pageNum);
            params.put("pageSize",pageSize);
            params.put("userId",userId);
            // Channel 0 leaves the channelId key out of the body, so the server returns works from
            // every channel.
            if (channelId != 0) {
                params.put("channelId",channelId);
            }
            JSONObject obj = new JSONObject(params);
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + obj.toString());
            OkGo.post(ApiEndpoints.getContentListUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(obj)
                    .execute(new JsonCallback<LzyResponse<RecomendItemInfo>>() {
                        @Override
                        public void onSuccess(LzyResponse<RecomendItemInfo> recomendItemInfoLzyResponse, Call call, Response response) {
                            RecomendItemInfo recomendItemInfo = recomendItemInfoLzyResponse.data;
                            // The page number is taken from the server's answer rather than the
                            // request, and load-more counts on from it.
                            currentPage = recomendItemInfo.getPageNum();
                            // Page 1 replaces the list and resets the page count and the works
                            // total; later pages only append. Example: pages 1, 2, 3 give 20, 40,
                            // 60 items with a page size of 20.
                            if (currentPage == 1) {
                                contents.clear();
                                totalPages = recomendItemInfo.getPages();
                                workNumView.setText("" + recomendItemInfo.getTotal());
                            }
                            contents.addAll(recomendItemInfo.getList());
                            worksAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(NijigenApplication.getInstance(), "加载失败");
                        }

                        @Override
                        public void onAfter(LzyResponse<RecomendItemInfo> response, Exception e) {
                            super.onAfter(response, e);
                            // Ends whichever indicator started this request: a pull-to-refresh or
                            // a load-more from the footer.
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.finishRefresh();
                            }
                            if (refreshLayout.isLoading()) {
                                refreshLayout.finishLoadmore();
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_care:

                // A current user id of -1 is handled as no signed-in user, so the login screen
                // opens instead.
                if (NijigenApplication.getCurrentUserId() != -1) {
                    // The button's own label decides the action: "关注" (follow) sends a follow
                    // request, and any other text, such as "已关注" (followed), sends an unfollow.
                    if (careButton.getText().toString().equals("关注")) {
                        followUser(NijigenApplication.getCurrentUserId(), userId);
                    } else {
                        cancelCare(NijigenApplication.getCurrentUserId(), userId);
                    }
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.tv_menu:
                // The arrow icon is switched together with the popup so the label shows folded
                // when closed and unfolded when open.
                if (menuPopup.isShowing()) {
                    menuView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_menu_folded, 0);
                    menuPopup.dismiss();
                } else {
                    menuView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_menu_unfolded, 0);
                    menuPopup.showAsDropDown(menuView);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unfollows: userId is the follower (the signed-in user) and careUserId is the profile being
     * viewed.
     */
    private void cancelCare(int userId, int careUserId) {
        try{
            Map<String,Object> params = new HashMap<>();
            params.put("userId",userId);
            params.put("careUserId",careUserId);
            JSONObject obj = new JSONObject(params);
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + obj.toString());
            OkGo.post(ApiEndpoints.getUserUncareUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(obj)
                    .execute(new ResponseCallback<LzyResponse<VerCode>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<VerCode> verCodeLzyResponse, Call call, Response response) {
                            // Only a successful response resets the label to "关注", so a failed
                            // call leaves the button showing the follow state as it stood.
                            careButton.setText("关注");
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(NijigenApplication.getInstance(), "取消关注失败");
                        }

                        @Override
                        public void onAfter(LzyResponse<VerCode> response, Exception e) {
                            super.onAfter(response, e);
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Follows careUserId on behalf of userId, with the same signed JSON scheme as cancelCare.
     */
    private void followUser(int userId, int careUserId) {
        try{
            Map<String,Object> params = new HashMap<>();
            params.put("userId",userId);
            params.put("careUserId",careUserId);
            JSONObject obj = new JSONObject(params);
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + obj.toString());
            OkGo.post(ApiEndpoints.getUserCareUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(obj)
                    .execute(new ResponseCallback<LzyResponse<VerCode>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<VerCode> verCodeLzyResponse, Call call, Response response) {
                            // The label switches to followed only after the server accepts; the
                            // next tap will then unfollow.
                            careButton.setText("已关注");
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(NijigenApplication.getInstance(), "关注失败");
                        }

                        @Override
                        public void onAfter(LzyResponse<VerCode> response, Exception e) {
                            super.onAfter(response, e);
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the signed-in user's id under "userId"; the viewed profile's id is not saved here
        // and comes back from the intent.
        outState.putInt("userId", NijigenApplication.getCurrentUserId());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            int userId = savedInstanceState.getInt("userId");
            // Writes the saved id back into the application-wide current user when the activity is
            // recreated.
            NijigenApplication.setCurrentUserId(userId);
        }
    }


    /**
     * The adapter for channelsView
     */
    class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private LayoutInflater inflater;

        public ChannelAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getItemViewType(int position) {
            // Each position has its own view type, so a holder built for one row is never reused
            // for another row.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_pop, parent, false);
            return new ChannelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Reads from the outer channels list, which loadChannels replaces before calling
            // notifyDataSetChanged.
            final ChannelInfo channel = channels.get(position);

            // Channel ids 0 to 9 each map to a bundled icon; any other id gets no icon load, so
            // the image view keeps its layout default.
            switch (channel.getChannelId()) {
                case 0:
                    imageLoader.getRequests().load(R.drawable.quanbu).dontAnimate().into(((ChannelViewHolder) holder).picView);
                    break;
                case 1:
                    imageLoader.getRequests().load(R.drawable.comics).dontAnimate().into(((ChannelViewHolder) holder).picView);
                    break;
                case 2:
                    imageLoader.getRequests().load(R.drawable.hand_painted).dontAnimate().into(((ChannelViewHolder) holder).picView);
                    break;
                case 3:
                    imageLoader.getRequests().load(R.drawable.video).dontAnimate().into(((ChannelViewHolder) holder).picView);
                    break;
                case 4:
                    imageLoader.getRequests().load(R.drawable.fiction).dontAnimate().into(((ChannelViewHolder) holder).picView);
                    break;
                case 5:
                    imageLoader.getRequests().load(R.drawable.dubbing).dontAnimate().into(((ChannelViewHolder) holder).picView);
                    break;
                case 6:
                    imageLoader.getRequests().load(R.drawable.diy).dontAnimate().into(((ChannelViewHolder) holder).picView);
                    break;
                case 7:
                    imageLoader.getRequests().load(R.drawable.cos).dontAnimate().into(((ChannelViewHolder) holder).picView);
                    break;
                case 8:
                    imageLoader.getRequests().load(R.drawable.water).dontAnimate().into(((ChannelViewHolder) holder).picView);
                    break;
                case 9:
                    imageLoader.getRequests().load(R.drawable.mengmei).dontAnimate().into(((ChannelViewHolder) holder).picView);
                    break;
                default:
                    break;
            }
            ((ChannelViewHolder) holder).nameView.setText(channel.getChannelName());
            ((ChannelViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a channel updates the label and the filter, closes the popup with
                    // the folded arrow, and reloads page 1, which clears the old list when it
                    // arrives.
                    menuView.setText(channel.getChannelName());
                    channelId = channel.getChannelId();
                    if (menuPopup.isShowing()) {
                        menuView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_menu_folded, 0);
                        menuPopup.dismiss();
                    }
                    loadContents(1, 20, userId, channelId);
                }
            });
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }

        /**
         * The ViewHolder of the channel
         */
        public class ChannelViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView picView;
            TextView nameView;

            public ChannelViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                picView = (ImageView) itemView.findViewById(R.id.iv_pic);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }


    }

    /**
     * The adapter for the contentsView
     */
    class WorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private LayoutInflater inflater;

        public WorksAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getItemViewType(int position) {
            // As in ChannelAdapter, each row gets its own view type, so holders are not shared
            // between positions.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_works_info, parent, false);

            return new WorksViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Reads from the outer contents list, which loadContents fills page by page.
            final ContentInfo content = contents.get(position);

            String imageId = content.getTitleImg();
            ((WorksViewHolder) holder).picView.setTag(R.id.imageid, imageId);
            // The image view is tagged with this row's title image URL, and the image is loaded
            // with a default picture shown while loading and on failure; the else branch clears
            // the view instead.
            if (((WorksViewHolder) holder).picView != null && imageId == ((WorksViewHolder) holder).picView.getTag(R.id.imageid)) {
                imageLoader.getRequests().load(imageId).centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default).into(((WorksViewHolder) holder).picView);
            } else {
                imageLoader.getRequests().clear(((WorksViewHolder) holder).picView);
            }


            ((WorksViewHolder) holder).titleView.setText(content.getTitle());
            ((WorksViewHolder) holder).descView.setText(content.getTxt());
            ((WorksViewHolder) holder).viewsView.setText("" + content.getViews());
            ((WorksViewHolder) holder).likesView.setText("" + content.getUps());
            ((WorksViewHolder) holder).sharesView.setText(content.getComments());

            ((WorksViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 1 opens the text post screen and type 2 opens the media post screen;
                    // any other type does nothing when tapped.
                    int type = content.getType();

                    if (type == 1) {
                        PostsContentActivity.start(context, content.getContentId());
                    } else if (type == 2) {
                        PostsMediaContentActivity.start(context, content.getContentId());
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return contents.size();
        }

        /**
         * The ViewHolder of the content
         */
        public class WorksViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            RoundedImageView picView;
            TextView titleView;
            TextView descView;
            TextView viewsView;
            TextView likesView;
            TextView sharesView;

            public WorksViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                picView = (RoundedImageView) itemView.findViewById(R.id.iv_content_pic);
                titleView = (TextView) itemView.findViewById(R.id.tv_content_name);
                descView = (TextView) itemView.findViewById(R.id.tv_content_desc);
                viewsView = (TextView) itemView.findViewById(R.id.tv_content_view);
                likesView = (TextView) itemView.findViewById(R.id.tv_content_like);
                sharesView = (TextView) itemView.findViewById(R.id.tv_content_share);
                // The third counter shows the comment count, so its icon is set to the message
                // drawable in code at the start side.
                sharesView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.msg, 0, 0, 0);
            }
        }
    }


}
