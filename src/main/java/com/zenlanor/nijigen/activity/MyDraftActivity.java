/*
 * Loads the current user's status-0 content into a paged list each time the screen resumes, so
 * returning from an editor shows fresh data. One shared dialog offers publish, delete or cancel. A
 * row's menu button records its position in selectedPosition before showing the dialog, and the
 * dialog's click handler reads that position back. Publish and delete each post to their endpoint
 * with a signature over app id and secret, and on success drop the draft object from draftItems
 * and redraw. The inner adapter reads draftItems directly, so every change to that list is
 * followed by a notify call.
 */
package com.zenlanor.nijigen.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.bean.ContentInfo;
import com.zenlanor.nijigen.bean.RecomendItemInfo;
import com.zenlanor.nijigen.bean.VerifyCode;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.zenlanor.nijigen.util.ColorDividerItemDecoration;
import com.zenlanor.nijigen.loader.ImageLoadHelper;
import com.zenlanor.nijigen.tools.ToastUtils;
import com.zenlanor.nijigen.view.LoadPicRecyclerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.LinkedList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Lists the drafts (status 0) for the id from NijigenApplication.getCurrentUserId(). A per-item menu
 * publishes or deletes a draft, and tapping an item reopens it for editing by type.
 */
public class MyDraftActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton backButton;
    private RefreshLayout refreshLayout;
    private LoadPicRecyclerView draftList;
    private DraftAdapter draftAdapter;
    /**
     * Backing list read directly by the inner adapter; a page-1 reply replaces its contents and
     * later pages append.
     */
    private LinkedList<ContentInfo> draftItems = new LinkedList<>();

    /**
     * Page number from the last reply; load-more continues from it.
     */
    private int currentPage;
    /**
     * Taken from page-1 replies only, so it stays 0 until the first page has arrived.
     */
    private int totalPages;
    private AlertDialog menuDialog;
    private TextView releaseView;
    private TextView deleteView;
    private TextView cancelView;
    /**
     * Row position captured when that row's menu button opened the dialog; the publish and delete
     * options act on it.
     */
    private int selectedPosition;
    private ImageLoadHelper imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_draft);

        imageLoader = new ImageLoadHelper(this);
        // No loading happens here; onResume, which always follows onCreate, fetches page 1.
        initViews();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on the first start and on each return, for example after closing an editor opened
        // from a row, and always restarts at page 1.
        loadDrafts(1, 20, NijigenApplication.getCurrentUserId());
    }

    /**
     * Uses the same signed-body scheme as the other list requests, with status fixed to 0. A
     * page-1 reply resets totalPages and clears the list before appending; other pages just
     * append.
     */
    private void loadDrafts(int pageNum, int pageSize, int userId){
        try{
            HashMap<String,Object> params = new HashMap<>();
            params.put("pageNum", pageNum);
            params.put("pageSize", pageSize);
            params.put("userId", userId);
            params.put("status", 0);
            JSONObject jsonObject = new JSONObject(params);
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
                            // Follows the server's reply rather than the requested page, so
                            // load-more continues from the last page actually received.
                            currentPage = subInfo.getPageNum();
                            if(currentPage == 1){
                                totalPages = subInfo.getPages();
                                draftItems.clear();
                            }
                            draftItems.addAll(subInfo.getList());
                            // The adapter holds no copy of its own, so this call is what makes the
                            // new items appear.
                            draftAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // On failure the list keeps whatever it already held.
                            ToastUtils.show(NijigenApplication.getInstance(),"获取数据失败");
                        }

                        @Override
                        public void onAfter(LzyResponse<RecomendItemInfo> response, Exception e) {
                            super.onAfter(response, e);
                            // Runs after success and error alike, stopping whichever of the
                            // refresh or load-more indicators is active.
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

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        draftList = (LoadPicRecyclerView) findViewById(R.id.swipe_target);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadDrafts(1, 20, NijigenApplication.getCurrentUserId());
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Example: with totalPages 2 and currentPage 2, nextPage 3 is out of range, so the
                // toast shows and the indicator is finished here, since no request will reach
                // onAfter.
                int nextPage = currentPage+1;
                if(nextPage <= totalPages){
                    loadDrafts(nextPage, 20, NijigenApplication.getCurrentUserId());
                }else{
                    ToastUtils.show(NijigenApplication.getInstance(), "已加载全部");
                    refreshlayout.finishLoadmore();
                }
            }
        });
        draftAdapter = new DraftAdapter(this);
        draftList.setLayoutManager(new LinearLayoutManager(this));
        draftList.addItemDecoration(new ColorDividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                R.drawable.divider_color_primary_bg, 16));
        draftList.setAdapter(draftAdapter);

        // The dialog is built once and reused. Its three options share this activity's click
        // handler, which tells them apart by view id.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_dialog);
        View view = View.inflate(this, R.layout.dia_draft_menu, null);
        builder.setView(view);
        builder.setCancelable(true);
        releaseView = (TextView) view.findViewById(R.id.tv_release);
        deleteView = (TextView) view.findViewById(R.id.tv_delete);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        // The asset font is loaded once and shared by the three options.
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/katong.ttf");
        releaseView.setTypeface(typeface);
        deleteView.setTypeface(typeface);
        cancelView.setTypeface(typeface);
        releaseView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        menuDialog = builder.create();
    }

    @Override
    public void onClick(View view) {
        // Each option closes the dialog first; publish and delete then act on the position saved
        // when the menu opened.
        switch (view.getId()){
            case R.id.tv_release:
                if(menuDialog.isShowing()){
                    menuDialog.dismiss();
                }
                publishDraft(selectedPosition);
                break;
            case R.id.tv_delete:
                if(menuDialog.isShowing()){
                    menuDialog.dismiss();
                }
                deleteDraft(selectedPosition);
                break;
            case R.id.tv_cancel:
                if(menuDialog.isShowing()){
                    menuDialog.dismiss();
                }
                break;
        }
    }

    /**
     * The signature covers only app id + app secret, since there is no body. The draft is taken
     * at send time; an out-of-range position throws and is caught below.
     */
    private void deleteDraft(final int itemPosition){
        try{
            final ContentInfo draft = draftItems.get(itemPosition);
            String signSource = ApiEndpoints.getAppId()+ApiEndpoints.getAppSecret();
            String sign = ApiEndpoints.md5(signSource);
            // The request has no body, so only the URL, ending in the content id, and the sign
            // header identify the draft to delete.
            OkGo.post(ApiEndpoints.getContentDeleteUrl()+0+"/"+draft.getContentId())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .execute(new ResponseCallback<LzyResponse<VerifyCode>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<VerifyCode> response, Call call, Response response2) {
                            // This removes the draft taken when the request was sent, wherever
                            // it stands in the list now.
                            draftItems.remove(draft);
                            draftAdapter.notifyDataSetChanged();
                            ToastUtils.show(NijigenApplication.getInstance(),"删除草稿成功");
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(NijigenApplication.getInstance(),"删除草稿失败");
                        }
                    });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the draft's content id to the release URL with the same body-less signature as
     * deleteDraft. On success the draft leaves the local list without a reload; on failure it
     * stays and only a toast is shown.
     */
    private void publishDraft(final int itemPosition){
        try{
            final ContentInfo draft = draftItems.get(itemPosition);
            String signSource = ApiEndpoints.getAppId()+ApiEndpoints.getAppSecret();
            String sign = ApiEndpoints.md5(signSource);
            OkGo.post(ApiEndpoints.getReleaseContentDetailUrl()+draft.getContentId())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .execute(new ResponseCallback<LzyResponse<VerifyCode>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<VerifyCode> response, Call call, Response response2) {
                            draftItems.remove(draft);
                            draftAdapter.notifyDataSetChanged();
                            ToastUtils.show(NijigenApplication.getInstance(),"发布成功");
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(NijigenApplication.getInstance(),"发布失败");
                        }
                    });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Renders rows straight from the outer draftItems and uses the outer dialog, selectedPosition
     * and image loader, so it works only inside this activity.
     */
    class DraftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private LayoutInflater inflater;
        private Context context;

        public DraftAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        /**
         * Returning the position gives every row its own view type, so a holder is reused only for
         * the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout = inflater.inflate(R.layout.item_draft, parent, false);
            return new DraftViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The menu and row listeners capture position and info from this bind; the
            // notifyDataSetChanged after a removal rebinds the rows, so their captured positions
            // match the list again.
            final ContentInfo info = draftItems.get(position);
            String imageUrl = info.getTitleImg();
            ((DraftViewHolder)holder).coverImage.setTag(R.id.imageid,imageUrl);
            if (((DraftViewHolder)holder).coverImage != null && imageUrl == ((DraftViewHolder)holder).coverImage.getTag(R.id.imageid)) {
                // The default draft icon shows while the cover loads and if loading fails.
                imageLoader.getRequests().load(imageUrl).centerCrop().placeholder(R.drawable.ic_draft_default).error(R.drawable.ic_draft_default).into(((DraftViewHolder)holder).coverImage);
            }else{
                imageLoader.getRequests().clear(((DraftViewHolder)holder).coverImage);
            }
            ((DraftViewHolder)holder).titleView.setText(info.getTitle());
            ((DraftViewHolder)holder).timeView.setText(""+info.getReleaseDate());

            ((DraftViewHolder)holder).menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The check keeps a second tap from changing selectedPosition while the dialog
                    // is already open.
                    if (!menuDialog.isShowing()) {
                        selectedPosition = position;
                        menuDialog.show();
                    }
                }
            });

            ((DraftViewHolder)holder).rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 1 reopens the graphic editor and type 2 the media editor, each given
                    // the content and channel ids; any other type does nothing on tap.
                    int type = info.getType();
                    if(type == 1){
                        ReleaseGraphicActivity.start(context, info.getContentId(), info.getChannelId());
                    }else if(type == 2){
                        ReleaseMediaActivity.start(context, info.getContentId(), info.getChannelId());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return draftItems.size();
        }

        /**
         * Looks up its child views once, so binding does not search the row layout again.
         */
        public class DraftViewHolder extends RecyclerView.ViewHolder{
            private View rootView;
            private RoundedImageView coverImage;
            private TextView titleView;
            private TextView timeView;
            private ImageButton menuButton;

            public DraftViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                coverImage = (RoundedImageView) itemView.findViewById(R.id.iv_content_pic);
                titleView = (TextView) itemView.findViewById(R.id.tv_content_title);
                timeView = (TextView) itemView.findViewById(R.id.tv_content_time);
                menuButton = (ImageButton) itemView.findViewById(R.id.ib_menu);
            }
        }
    }
}
