/*
 * Shows one paged, pull-to-refresh list of the current user's content items in one of two modes,
 * chosen by the title passed to launch. The literal title "收藏" loads from the collection-list
 * endpoint, and any other title loads from the content-list endpoint. Both loaders post a signed
 * JSON body with pageNum and pageSize. When the server reports page 1 they replace the shared
 * contents list, otherwise they append to it, then notify the adapter this mode created. In works
 * mode a long press opens a confirm dialog whose yes button calls deleteWork, which removes the
 * row from the same list on success.
 */
package com.zenlanor.nijigen.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.bean.ContentInfo;
import com.zenlanor.nijigen.bean.RecomendItemInfo;
import com.zenlanor.nijigen.bean.VerCode;
import com.zenlanor.nijigen.callback.JsonCallback;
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
import com.lzy.okgo.request.PostRequest;
import com.makeramen.roundedimageview.RoundedImageView;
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

public class WorksActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key under which launch stores the title and onCreate reads it back; onCreate
     * calls equals on the value, so the extra must be present.
     */
    private static final String TITLE_KEY = "title";

    private LoadPicRecyclerView recyclerView;
    private ImageButton backButton;
    private TextView titleView;
    private FrameLayout contentLayout;
    private ImageView emptyView;
    /**
     * Every image load on this screen goes through its getRequests(): the empty-state pictures and
     * each row's cover.
     */
    private ImageLoadHelper imageLoader;
    private WorkAdapter workAdapter;
    private CollectionAdapter collectionAdapter;
    private RefreshLayout refreshLayout;

    /**
     * Page number the server reported in the last successful response, not the page that was
     * requested; load-more asks for this plus one.
     */
    private int currentPage;
    /**
     * Page count, set only from a page-1 response, so a refresh re-reads it while load-more keeps
     * it.
     */
    private int totalPages;
    /**
     * Item total shown in the toolbar; set from each response and decremented locally by a
     * successful delete.
     */
    private int totalCount;

    private String title;
    /**
     * Single backing list shared by both adapters; only one adapter exists per activity, so it
     * holds either collections or works, never both.
     */
    private List<ContentInfo> contents;
    /**
     * Dialog from the most recent long press; deleteWork's onAfter dismisses whatever this points
     * to.
     */
    private AlertDialog confirmDialog;

    /**
     * The title both picks the mode and becomes toolbar text, so only the exact string "收藏" gives
     * collections mode.
     */
    public static void launch(Context context, String title){
        Intent intent = new Intent(context, WorksActivity.class);
        intent.putExtra(TITLE_KEY, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works);
        imageLoader = new ImageLoadHelper(this);
        title = getIntent().getStringExtra(TITLE_KEY);
        contents = new ArrayList<>();
        initViews();
        // The mode is decided from the title here and again in initViews and both refresh
        // listeners, so all four checks must stay in agreement. The first request is page 1 with
        // 20 items.
        if (title.equals("收藏")){
            loadCollections(1, 20);
        }else{
            loadWorks(1, 20, NijigenApplication.getCurrentUserId());
        }
    }

    /**
     * 初始化View
     */
    private void initViews(){
        backButton = (ImageButton) findViewById(R.id.ib_back);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        // Toolbar starts as "我的" plus the title; the first successful load replaces it with the
        // title and total, for example "收藏(12)".
        titleView.setText("我的"+title);
        backButton.setOnClickListener(this);
        contentLayout = (FrameLayout) findViewById(R.id.fl_work);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (LoadPicRecyclerView) findViewById(R.id.swipe_target);
        // Pull-to-refresh always restarts at page 1, whose response clears contents before
        // refilling it.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if(title.equals("收藏")) {
                    loadCollections(1, 20);
                }else{
                    loadWorks(1, 20, NijigenApplication.getCurrentUserId());
                }
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Example: after page 2 of 3, next is 3 and a request runs. After page 3 of 3,
                // next is 4, so the toast shows and the indicator is stopped here, because no
                // request runs whose onAfter would stop it.
                int next = currentPage + 1;
                if (next <= totalPages){
                    if(title.equals("收藏")) {
                        loadCollections(next, 20);
                    }else{
                        loadWorks(next, 20, NijigenApplication.getCurrentUserId());
                    }
                }else{
                    ToastUtils.show(NijigenApplication.getInstance(), "已加载全部");
                    refreshlayout.finishLoadmore();
                }

            }
        });
        // Only the adapter for the current mode is created; the other adapter field stays null,
        // and each loader notifies only the adapter of its own mode.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if(title.equals("收藏")){
            collectionAdapter = new CollectionAdapter(this);
            recyclerView.setAdapter(collectionAdapter);
        }else{
            workAdapter = new WorkAdapter(this);
            recyclerView.setAdapter(workAdapter);
        }
        // Vertical dividers drawn between rows from the given drawable, with 16 passed as the size
        // argument.
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                R.drawable.divider_color_primary_bg, 16));
        emptyView = (ImageView) findViewById(R.id.iv_empty);
    }

    /**
     * The back button is the only view registered with this listener; it finishes the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            default:

                break;
        }
    }

    /**
     * 加载收藏
     */
    private void loadCollections(int pnum, int pSize) {
        // Anything thrown while building or sending the request is caught and printed, and the
        // load is dropped without touching the views.
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("pageNum", pnum);
            params.put("pageSize", pSize);
            JSONObject jsonObject = new JSONObject(params);
            // The sign header is the MD5 of app id, app secret and the exact JSON text, so the
            // same jsonObject is passed to upJson below to keep the signed text and the sent body
            // identical.
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + jsonObject.toString());
            // The collection URL gets NijigenApplication.getCurrentUserId() appended to its path. The
            // works request sends that value in the body instead.
            PostRequest httpRequest = OkGo.post(ApiEndpoints.getContentCollectionListUrl()
                    + NijigenApplication.getCurrentUserId()).cacheMode(CacheMode.NO_CACHE);
            httpRequest.headers("sign", sign).upJson(jsonObject)
                    .execute(new ResponseCallback<LzyResponse<RecomendItemInfo>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<RecomendItemInfo> recomendItemInfoLzyResponse, Call call, Response response) {
                            // Example: a response with total 45 and pageNum 1 sets the title to
                            // "收藏(45)" and currentPage to 1; with 20 per page the server's pages
                            // value would be 3.
                            totalCount = recomendItemInfoLzyResponse.data.getTotal();
                            titleView.setText(title+"("+totalCount+")");
                            currentPage = recomendItemInfoLzyResponse.data.getPageNum();
                            // Only a page-1 response decides the empty state, resets the list and
                            // sets totalPages; later pages only append.
                            if (currentPage == 1){
                                if (recomendItemInfoLzyResponse.data.getTotal() == 0) {
                                    contentLayout.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    // The empty picture URL is the stored static directory, or an
                                    // empty string if none is stored, followed by the file name.
                                    String picDir = (String) SpUtils.get(WorksActivity.this, ApiEndpoints.getAppStaticDirKey(), "");
                                    imageLoader.getRequests().load(picDir+"empty_mycollections.png").dontAnimate().into(emptyView);
                                }else{
                                    contentLayout.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                }
                                contents.clear();
                                totalPages = recomendItemInfoLzyResponse.data.getPages();
                            }
                            // New rows are appended in server order after any rows kept from
                            // earlier pages.
                            contents.addAll(recomendItemInfoLzyResponse.data.getList());
                            collectionAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // A failed later page keeps the pages already shown.
                            if (pnum == 1) {
                                contentLayout.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                imageLoader.getRequests().load(R.drawable.empty_nointernet).dontAnimate().into(emptyView);
                            }
                        }

                        @Override
                        public void onAfter(@Nullable LzyResponse<RecomendItemInfo> recomendItemInfoLzyResponse, @Nullable Exception e) {
                            super.onAfter(recomendItemInfoLzyResponse, e);
                            // onAfter runs after either success or error, so stopping whichever
                            // indicator is active here serves both refresh and load-more.
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.finishRefresh();
                            }
                            if (refreshLayout.isLoading()) {
                                refreshLayout.finishLoadmore();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载作品
     */
    private void loadWorks(int pnum, int pSize, int userId){
        // Same paging flow as loadCollections, except the user id travels in the body and the
        // works adapter is notified.
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("pageNum", pnum);
            params.put("pageSize", pSize);
            params.put("userId", userId);
            JSONObject jsonObject = new JSONObject(params);
            // Signed the same way as the collection request. The body also carries the user id
            // as "userId", so the signed JSON text includes it.
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + jsonObject.toString());
            // The works URL is fixed; nothing is appended to its path.
            PostRequest httpRequest = OkGo.post(ApiEndpoints.getContentListUrl())
                    .cacheMode(CacheMode.NO_CACHE);
            httpRequest.headers("sign", sign).upJson(jsonObject)
                    .execute(new JsonCallback<LzyResponse<RecomendItemInfo>>() {
                        @Override
                        public void onSuccess(LzyResponse<RecomendItemInfo> recomendItemInfoLzyResponse, Call call, Response response) {
                            RecomendItemInfo recomendItemInfo = recomendItemInfoLzyResponse.data;
                            totalCount = recomendItemInfo.getTotal();
                            titleView.setText(title+"("+totalCount+")");
                            currentPage = recomendItemInfo.getPageNum();
                            // As with collections, page 1 resets the list and decides between the
                            // list and the empty picture.
                            if (currentPage == 1){
                                if (recomendItemInfoLzyResponse.data.getTotal() == 0) {
                                    contentLayout.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    String picDir = (String) SpUtils.get(WorksActivity.this, ApiEndpoints.getAppStaticDirKey(), "");
                                    imageLoader.getRequests().load(picDir+"empty_myworks.png").dontAnimate().into(emptyView);
                                }else{
                                    contentLayout.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                }
                                contents.clear();
                                totalPages = recomendItemInfoLzyResponse.data.getPages();
                            }
                            contents.addAll(recomendItemInfo.getList());
                            workAdapter.notifyDataSetChanged();
                            // This toast shows on every successful page, including refreshes and
                            // load-more.
                            ToastUtils.show(WorksActivity.this, "加载成功");
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // A failed later page keeps the pages already shown.
                            if (pnum == 1) {
                                contentLayout.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                imageLoader.getRequests().load(R.drawable.empty_nointernet).dontAnimate().into(emptyView);
                            }
                        }

                        @Override
                        public void onAfter(LzyResponse<RecomendItemInfo> recomendItemInfoLzyResponse, Exception e) {
                            super.onAfter(recomendItemInfoLzyResponse, e);
                            // Stops whichever indicator started this request, after success or
                            // failure.
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.finishRefresh();
                            }
                            if (refreshLayout.isLoading()) {
                                refreshLayout.finishLoadmore();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除作品
     */
    private void deleteWork(final int id, int type, final int position){
        // Exceptions while building the request are printed and no delete is sent.
        try {
            // There is no request body, so the sign covers only app id and app secret.
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret());
            // The path is the delete URL followed by type, a slash and id; for example type 1 and
            // id 57 give a path ending in "1/57".
            PostRequest httpRequest = OkGo.post(ApiEndpoints.getContentDeleteUrl() + type + "/" + id)
                    .cacheMode(CacheMode.NO_CACHE);
            httpRequest.headers("sign", sign)
                    .execute(new JsonCallback<LzyResponse<VerCode>>() {
                        @Override
                        public void onSuccess(LzyResponse<VerCode> verCodeLzyResponse, Call call, Response response) {
                            // The row is removed by the position captured when its row was bound.
                            // The count in the title is the server total less the deleted work.
                            contents.remove(position);
                            workAdapter.notifyDataSetChanged();
                            // The pre-decrement makes the shown number the new count: a total of
                            // 12 becomes 11 before it is written into the title.
                            titleView.setText(title+"("+(--totalCount)+")");
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(NijigenApplication.getInstance(), "作品删除失败");
                        }

                        @Override
                        public void onAfter(LzyResponse<VerCode> verCodeLzyResponse, Exception e) {
                            super.onAfter(verCodeLzyResponse, e);
                            // Dismisses the dialog held in the shared field after success or
                            // failure, so the dialog closes whatever the server answered.
                            if (confirmDialog.isShowing()){
                                confirmDialog.dismiss();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "strTitle" and read back in onRestoreInstanceState. Android calls that after
        // onCreate, so the mode choice and first load still use the intent extra.
        outState.putString("strTitle", title);
    }

    @Override
    public void onRestoreInstanceState(Bundle saveInstanceState) {
        super.onRestoreInstanceState(saveInstanceState);
        if (saveInstanceState != null){
            title = saveInstanceState.getString("strTitle");
        }
    }

    /**
     * Binds works rows from the shared contents list. A tap opens the item by its type, and a long
     * press offers deletion.
     */
    class WorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private LayoutInflater inflater;

        public WorkAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position as view type gives each position its own type, so
            // RecyclerView reuses a holder only for the same position.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_works_info, parent, false );
            return new WorkViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // position is final because the click and long-press listeners capture it, and
            // deleteWork later removes that index from contents.
            final ContentInfo content = contents.get(position);
            String url = content.getTitleImg();
            ((WorkViewHolder) holder).cover.setTag(R.id.imageid, url);
            // The cover's URL is stored as a tag under R.id.imageid, then loaded center-cropped
            // with image_default as placeholder and error image.
            if (((WorkViewHolder) holder).cover != null && url == ((WorkViewHolder) holder).cover.getTag(R.id.imageid)) {
                imageLoader.getRequests().load(url).centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default).into(((WorkViewHolder) holder).cover);
            } else {
                imageLoader.getRequests().clear(((WorkViewHolder) holder).cover);
            }
            ((WorkViewHolder) holder).titleView.setText(content.getTitle());
            ((WorkViewHolder) holder).descView.setText(content.getTxt());
            ((WorkViewHolder) holder).viewCountView.setText(content.getViews()+"");
            ((WorkViewHolder) holder).likeView.setText(content.getUps()+"");
            ((WorkViewHolder) holder).shareView.setText(content.getComments());
            ((WorkViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 1 opens PostsContentActivity and type 2 opens
                    // PostsMediaContentActivity; any other type does nothing on tap.
                    int type = content.getType();
                    if (type == 1) {
                        PostsContentActivity.start(context, content.getContentId());
                    } else if (type == 2) {
                        PostsMediaContentActivity.start(context, content.getContentId());
                    }
                }
            });
            ((WorkViewHolder) holder).itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A new dialog is built on each long press and kept in the field so
                    // deleteWork's callback can dismiss it. The "否" button's empty listener just
                    // lets the dialog close.
                    confirmDialog = new AlertDialog.Builder(context)
                            .setIcon(R.mipmap.logo)
                            .setTitle("提醒")
                            .setMessage("是否删除该作品？")
                            .setCancelable(true)
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Every work delete passes 1 as the type segment of the delete
                                    // path, together with the row's content id and bound position.
                                    deleteWork(content.getContentId(), 1, position);
                                }
                            })
                            .create();
                    confirmDialog.show();
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount(){
            // Both adapters count the same shared list, so an empty list shows no rows.
            return contents.size();
        }

        /**
         * Caches the row views once per holder. The share text view also gets the msg icon at its
         * start edge.
         */
        public class WorkViewHolder extends RecyclerView.ViewHolder{
            private View itemView;
            private RoundedImageView cover;
            private TextView titleView;
            private TextView descView;
            private TextView viewCountView;
            private TextView likeView;
            private TextView shareView;

            public WorkViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                cover = (RoundedImageView)itemView.findViewById(R.id.iv_content_pic);
                titleView = (TextView)itemView.findViewById(R.id.tv_content_name);
                descView = (TextView)itemView.findViewById(R.id.tv_content_desc);
                viewCountView = (TextView)itemView.findViewById(R.id.tv_content_view);
                likeView = (TextView)itemView.findViewById(R.id.tv_content_like);
                shareView = (TextView)itemView.findViewById(R.id.tv_content_share);
                // Relative start placement puts the icon on the leading side for both
                // left-to-right and right-to-left layouts.
                shareView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.msg, 0, 0, 0);
            }
        }
    }

    /**
     * Same layout, view-type scheme and tap handling as WorkAdapter, but with no long-press
     * delete, and the share view is neither filled nor given an icon.
     */
    class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private LayoutInflater inflater;

        public CollectionAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getItemViewType(int position) {
            // As in WorkAdapter, each position becomes its own view type.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_works_info, parent, false );
            return new CollectionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ContentInfo content = contents.get(position);
            String url = content.getTitleImg();
            ((CollectionViewHolder) holder).cover.setTag(R.id.imageid, url);
            if (((CollectionViewHolder) holder).cover != null && url == ((CollectionViewHolder) holder).cover.getTag(R.id.imageid)) {
                // Loads the cover the same way as WorkAdapter, with image_default as placeholder
                // and error image.
                imageLoader.getRequests().load(url).centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default).into(((CollectionViewHolder) holder).cover);
            } else {
                imageLoader.getRequests().clear(((CollectionViewHolder) holder).cover);
            }
            ((CollectionViewHolder) holder).titleView.setText(content.getTitle());
            ((CollectionViewHolder) holder).descView.setText(content.getTxt());
            ((CollectionViewHolder) holder).viewCountView.setText(content.getViews()+"");
            ((CollectionViewHolder) holder).likeView.setText(content.getUps() + "");
            ((CollectionViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        public int getItemCount(){
            return contents.size();
        }

        /**
         * Looks up the same views as WorkViewHolder; shareView is found but nothing is written to
         * it.
         */
        public class CollectionViewHolder extends RecyclerView.ViewHolder{
            private View itemView;
            private RoundedImageView cover;
            private TextView titleView;
            private TextView descView;
            private TextView viewCountView;
            private TextView likeView;
            private TextView shareView;

            public CollectionViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                cover = (RoundedImageView)itemView.findViewById(R.id.iv_content_pic);
                titleView = (TextView)itemView.findViewById(R.id.tv_content_name);
                descView = (TextView)itemView.findViewById(R.id.tv_content_desc);
                viewCountView = (TextView)itemView.findViewById(R.id.tv_content_view);
                likeView = (TextView)itemView.findViewById(R.id.tv_content_like);
                shareView = (TextView)itemView.findViewById(R.id.tv_content_share);
            }
        }
    }
}
