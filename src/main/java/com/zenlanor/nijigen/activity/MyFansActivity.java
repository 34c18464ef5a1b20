/*
 * Shows the current user's fans in a paged list with pull-to-refresh and load-more, and lets the
 * user follow or unfollow each fan from its row. loadFans posts a signed JSON request for a page
 * of 20. Page 1 replaces the shared fansList and later pages are appended to it, and the inner
 * adapter draws its rows straight from that list. The page number the server echoes back and the
 * page count it sends with page 1 decide whether load-more asks for another page. follow and
 * cancelCare set the care flag on a row's fan only after the server accepts, then redraw the list.
 */
package com.zenlanor.nijigen.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.bean.FansInfo;
import com.zenlanor.nijigen.bean.FansListInfo;
import com.zenlanor.nijigen.bean.VerCode;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
import com.zenlanor.nijigen.tools.Logger;
import com.zenlanor.nijigen.tools.ToastUtils;
import com.zenlanor.nijigen.tools.SpUtils;
import com.zenlanor.nijigen.loader.ImageLoadHelper;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.zenlanor.nijigen.util.ColorDividerItemDecoration;
import com.zenlanor.nijigen.view.LoadPicRecyclerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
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

public class MyFansActivity extends BaseActivity {

    private FrameLayout fansContainer;
    private ImageButton backButton;
    private TextView titleText;
    private RefreshLayout refreshLayout;
    private LoadPicRecyclerView recyclerView;
    /**
     * Backing list for the adapter. Only the request callbacks change it: it is cleared on a
     * page-1 success, and every successful page is appended to it.
     */
    private List<FansInfo> fansList;
    /**
     * Last page number reported by the server, not the one requested; it starts at 0, so the first
     * load-more before any success asks for page 1.
     */
    private int pageNum;
    /**
     * Page count taken from the page-1 response; while it is still 0, load-more finds nextPage 1
     * greater than 0 and reports that everything is loaded.
     */
    private int totalPages;
    private ImageView emptyImage;
    private ImageLoadHelper imageLoader;
    private FansAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans);
        imageLoader = new ImageLoadHelper(this);
        fansList = new ArrayList<>();
        initViews();
        // The first page is requested as soon as the views exist, because the callbacks write to
        // fansContainer, emptyImage and adapter.
        loadFans(1, 20);
    }

    private void initViews() {
        fansContainer = (FrameLayout) findViewById(R.id.fl_fans);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (LoadPicRecyclerView) findViewById(R.id.swipe_target);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh always restarts from page 1, so the success callback clears the
                // list before adding the fresh rows.
                loadFans(1, 20);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Example: after page 2 of 3, nextPage is 3 and page 3 is requested; after page 3,
                // nextPage is 4, which is greater than 3, so the user gets a toast and the
                // load-more indicator is stopped here because no request will call onAfter.
                int nextPage = pageNum + 1;
                if (nextPage <= totalPages) {
                    loadFans(nextPage, 20);
                } else {
                    ToastUtils.show(NijigenApplication.getInstance(), "已加载全部");
                    Logger.log("已加载全部接收的评论");
                    refreshlayout.finishLoadmore();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FansAdapter(this);
        recyclerView.setAdapter(adapter);
        // Rows are separated by a gray divider drawable passed the value 16.
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                R.drawable.divider_gray_bg, 16));
        emptyImage = (ImageView) findViewById(R.id.iv_empty);
    }

    /**
     * The pageNum parameter shadows the field: onError uses the requested page, while onSuccess
     * stores the page the server returns into the field.
     */
    private void loadFans(final int pageNum, int pageSize) {
        try {
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("pageNum", pageNum);
            paramMap.put("pageSize", pageSize);
            final JSONObject jsonObject = new JSONObject(paramMap);
            // the request is signed over app id, app secret and the JSON body
            String postString = ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + jsonObject.toString();
            final String sign = ApiEndpoints.md5(postString);
            // The current user's id is appended to the endpoint URL, so the body only carries
            // paging values.
            OkGo.post(ApiEndpoints.getUserFansListUrl() + NijigenApplication.getCurrentUserId())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(jsonObject)
                    .execute(new ResponseCallback<LzyResponse<FansListInfo>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<FansListInfo> fansListInfoLzyResponse, Call call, Response response) {
                            // The server's page number, not the requested one, decides below
                            // whether this response resets the list.
                            MyFansActivity.this.pageNum = fansListInfoLzyResponse.data.getPageNum();
                            if (MyFansActivity.this.pageNum == 1) {
                                // A total of zero hides the list and shows an empty-state image
                                // loaded from a base URL kept in shared preferences, which falls
                                // back to an empty prefix if nothing is stored.
                                if (fansListInfoLzyResponse.data.getTotal() == 0) {
                                    fansContainer.setVisibility(View.GONE);
                                    emptyImage.setVisibility(View.VISIBLE);
                                    String appStaticDir = (String) SpUtils.get(
                                            MyFansActivity.this, ApiEndpoints.getAppStaticDirKey(), "");
                                    imageLoader.getRequests().load(appStaticDir + "empty_myfans.png")
                                            .dontAnimate().into(emptyImage);
                                } else {
                                    fansContainer.setVisibility(View.VISIBLE);
                                    emptyImage.setVisibility(View.GONE);
                                }
                                // totalPages is only refreshed on page-1 responses, so a changed
                                // page count is seen only after the next refresh.
                                totalPages = fansListInfoLzyResponse.data.getPages();
                                fansList.clear();
                            }
                            // Page 1 lands in a list that was just cleared; any other page is
                            // appended after the rows already shown.
                            fansList.addAll(fansListInfoLzyResponse.data.getList());
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // A failed first page hides the list and shows the no-network image in
                            // its place; a failed later page keeps the pages already shown.
                            if (pageNum == 1) {
                                fansContainer.setVisibility(View.GONE);
                                emptyImage.setVisibility(View.VISIBLE);
                                imageLoader.getRequests().load(R.drawable.empty_nointernet)
                                        .dontAnimate().into(emptyImage);
                            }
                        }

                        @Override
                        public void onAfter(@Nullable LzyResponse<FansListInfo> fansListInfoLzyResponse,
                                            @Nullable Exception e) {
                            super.onAfter(fansListInfoLzyResponse, e);
                            // Both indicators are checked because this callback serves the initial
                            // load, pull-to-refresh and load-more alike, and it receives either
                            // the response or the exception, so it runs on both outcomes.
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.finishRefresh();
                            }
                            if (refreshLayout.isLoading()) {
                                refreshLayout.finishLoadmore();
                            }
                        }
                    });
        } catch (Exception e) {
            // An exception while building or sending the request is only printed; no callback runs
            // for it.
            e.printStackTrace();
        }
    }

    /**
     * Unfollows careUserId on behalf of userId and, once the server accepts, marks the fan at
     * position as not cared and redraws every row.
     */
    private void cancelCare(final int userId, final int careUserId, final int position) {
        try {
            // The fan object is read once here, so the success callback updates this object even
            // if the list is reloaded while the request is in flight.
            final FansInfo fan = fansList.get(position);
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("userId", userId);
            paramMap.put("careUserId", careUserId);
            final JSONObject jsonObject = new JSONObject(paramMap);
            // Signed the same way as loadFans: MD5 of app id, app secret and the exact JSON string
            // that upJson sends.
            String postString = ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + jsonObject.toString();
            final String sign = ApiEndpoints.md5(postString);
            OkGo.post(ApiEndpoints.getUserUncareUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(jsonObject)
                    .execute(new ResponseCallback<LzyResponse<VerCode>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<VerCode> verCodeLzyResponse, Call call, Response response) {
                            // The flag only changes after the server accepts; the next bind then
                            // shows the follow style for this row.
                            fan.setCare(false);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // On failure the flag is left as it was, so the button keeps its
                            // followed look and only a toast reports the error.
                            ToastUtils.show(NijigenApplication.getInstance(), "取消关注失败");
                        }

                        @Override
                        public void onAfter(LzyResponse<VerCode> verCodeLzyResponse, Exception e) {
                            super.onAfter(verCodeLzyResponse, e);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of cancelCare against the care endpoint: on success the fan at position is marked as
     * cared and the list is redrawn.
     */
    private void follow(final int userId, final int careUserId, final int position) {
        try {
            final FansInfo fan = fansList.get(position);
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("userId", userId);
            paramMap.put("careUserId", careUserId);
            final JSONObject jsonObject = new JSONObject(paramMap);
            String postString = ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + jsonObject.toString();
            final String sign = ApiEndpoints.md5(postString);
            OkGo.post(ApiEndpoints.getUserCareUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(jsonObject)
                    .execute(new ResponseCallback<LzyResponse<VerCode>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<VerCode> verCodeLzyResponse, Call call, Response response) {
                            // notifyDataSetChanged rebinds all rows, which picks up the new label
                            // and button style from onBindViewHolder.
                            fan.setCare(true);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // A failed follow leaves the fan marked as not cared and shows a
                            // toast.
                            ToastUtils.show(NijigenApplication.getInstance(), "关注失败");
                        }

                        @Override
                        public void onAfter(LzyResponse<VerCode> verCodeLzyResponse, Exception e) {
                            super.onAfter(verCodeLzyResponse, e);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over the activity's fansList; each row shows the avatar, nickname and signature, a
     * follow toggle, and a tap target that opens the fan's home page.
     */
    class FansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Used to read colors and drawables for the button styles and to start the home page
         * activity.
         */
        private Context context;
        private LayoutInflater inflater;

        public FansAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every row its own view type, so a holder is reused only
            // for the same position.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_fans_info, parent, false);
            return new FansViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Bound by index, so fansList must not change size without an adapter notification, or
            // this lookup can go out of range.
            final FansInfo info = fansList.get(position);
            String imgUrl = info.getPicPath();
            ((FansViewHolder) holder).avatarView.setTag(R.id.imageid, imgUrl);
            if (((FansViewHolder) holder).avatarView != null && imgUrl == ((FansViewHolder) holder).avatarView.getTag(R.id.imageid)) {
                // The avatar is center-cropped, and the unlogged-in icon is shown both while it
                // loads and when loading fails.
                imageLoader.getRequests().load(imgUrl).centerCrop()
                        .placeholder(R.drawable.ic_unlogin)
                        .error(R.drawable.ic_unlogin)
                        .into(((FansViewHolder) holder).avatarView);
            } else {
                imageLoader.getRequests().clear(((FansViewHolder) holder).avatarView);
            }
            ((FansViewHolder) holder).nameView.setText(info.getNickname());
            ((FansViewHolder) holder).signatureView.setText(info.getSignature());
            // After an unfollow the row is rebound with isCare false, so both states set their label and style.
            if (info.isCare()) {
                ((FansViewHolder) holder).careButton.setText("已关注");
                ((FansViewHolder) holder).careButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                ((FansViewHolder) holder).careButton.setBackground(context.getResources()
                        .getDrawable(R.drawable.bg_btn_stroke_primary));
            } else {
                ((FansViewHolder) holder).careButton.setText("关注");
                ((FansViewHolder) holder).careButton.setTextColor(context.getResources().getColor(R.color.white));
                ((FansViewHolder) holder).careButton.setBackground(context.getResources().getDrawable(R.drawable.bg_btn_primary));
            }
            ((FansViewHolder) holder).careButton.setOnClickListener(new View.OnClickListener() {
                // Listeners are reattached on every bind so each click uses the fan and position
                // from the latest bind.
                @Override
                public void onClick(View v) {
                    // The branch is decided by the fan's flag at click time, so after a successful
                    // follow the same button unfollows.
                    if (info.isCare()) {
                        // The position is captured at bind time; the requests take the fan at
                        // that position when they are sent.
                        cancelCare(NijigenApplication.getCurrentUserId(), info.getUserId(), position);
                    } else {
                        follow(NijigenApplication.getCurrentUserId(), info.getUserId(), position);
                    }
                }
            });
            ((FansViewHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the home page of the fan shown in this row, using the user id from
                    // that fan's record.
                    MyHomePageActivity.start(context, info.getUserId());
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count always follows the shared list, so an empty list shows no rows while
            // the empty image covers the screen.
            return fansList.size();
        }

        /**
         * Holds the views of one item_fans_info row so binding does not look them up again.
         */
        public class FansViewHolder extends RecyclerView.ViewHolder {

            private View rootView;
            private CircleImageView avatarView;
            private TextView nameView;
            private TextView signatureView;
            private Button careButton;

            public FansViewHolder(View itemView) {
                super(itemView);
                // The whole row is kept so a tap anywhere on it opens the fan's home page.
                rootView = itemView;
                avatarView = (CircleImageView) itemView.findViewById(R.id.iv_user_pic);
                nameView = (TextView) itemView.findViewById(R.id.tv_user_name);
                signatureView = (TextView) itemView.findViewById(R.id.tv_user_desc);
                careButton = (Button) itemView.findViewById(R.id.btn_care);
            }
        }
    }
}
