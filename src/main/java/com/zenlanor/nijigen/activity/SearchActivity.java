/*
 * Search entry screen that offers recommended hot tags from the server and locally stored history
 * keywords. A search can be started in four ways: a hot tag, a history tag, the button beside the
 * input, or the keyboard search action. Each path opens the channel result screen when a channel
 * id was supplied, and the all-channel result screen otherwise. Every keyword search is written
 * through SearchHistoryManager. onResume reloads that history into historyKeywords and the history
 * tags, so a keyword saved before leaving shows up on return. The cancel button's label doubles as
 * state: the text watcher flips it between cancel and search, and its click handler branches on
 * that label.
 */
package com.zenlanor.nijigen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.bean.TagInfo;
import com.zenlanor.nijigen.bean.TagInfos;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
import com.zenlanor.nijigen.db.SearchHistory;
import com.zenlanor.nijigen.db.SearchHistoryManager;
import com.zenlanor.nijigen.tools.Logger;
import com.zenlanor.nijigen.tools.ToastUtils;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
    /**
     * Intent extra key for the channel id. A missing extra yields -1, which every search path
     * treats as searching across all channels.
     */
    private static final String EXTRA_CHANNEL_ID = "channelid";

    /**
     * Latest response from the tag list request. It is replaced on each success.
     */
    private TagInfos tagInfos;
    /**
     * Hot tags in the same order as the labels shown in hotTagLayout, so a tag click position
     * indexes straight into this list.
     */
    private List<TagInfo> tagInfoList;
    /**
     * Keywords as shown in the history tag layout, newest first. It is rebuilt from the database
     * in onResume and checked to decide whether a keyword is already stored.
     */
    private LinkedList<String> historyKeywords;
    private int channelId;

    private Button cancelButton;
    private EditText keywordInput;
    private TagContainerLayout hotTagLayout;
    private TagContainerLayout historyTagLayout;

    private SearchHistoryManager historyManager;

    public static void start(Context context, int channelId) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Intent intent = getIntent();
        channelId = intent.getIntExtra(EXTRA_CHANNEL_ID, -1);
        Logger.log("" + channelId);

        historyManager = new SearchHistoryManager(this);
        historyKeywords = new LinkedList<>();

        initViews();
        // Requests page 1, 20 tags per page, recommended tags only.
        loadTags(1, 20, true);
    }

    /**
     * Initialize the views
     */
    private void initViews() {
        tagInfoList = new ArrayList<>();
        tagInfos = new TagInfos();
        hotTagLayout = (TagContainerLayout) findViewById(R.id.id_hot_tag);
        historyTagLayout = (TagContainerLayout) findViewById(R.id.id_history_tag);
        hotTagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // The position is valid only because loadTags builds the shown labels from
                // tagInfoList in order. Before any load both are empty, so there is nothing to
                // click.
                TagInfo tagInfo = tagInfoList.get(position);
                if (channelId != -1)
                    ChannelSearchResultActivity.start(SearchActivity.this, channelId, tagInfo, "");
                else {
                    TotalSearchResultActivity.start(SearchActivity.this, tagInfo, "", false);
                }
            }

            @Override
            public void onTagLongClick(int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position) {
            }
        });
        historyTagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                String keyword = historyTagLayout.getTagText(position);
                // A keyword already in the list is deleted and inserted again, so it becomes the
                // last row and appears first after the next onResume. A new keyword is simply
                // inserted.
                if (!historyKeywords.contains(keyword)) {
                    historyManager.insert(new SearchHistory(null, keyword));
                } else {
                    SearchHistory needHistory = new SearchHistory(null, keyword);
                    historyManager.deleteByKeyword(needHistory);
                    historyManager.insert(needHistory);
                }
                if (channelId != -1)
                    ChannelSearchResultActivity.start(SearchActivity.this, channelId, null, keyword);
                else {
                    TotalSearchResultActivity.start(SearchActivity.this, null, keyword, false);
                }
            }

            @Override
            public void onTagLongClick(int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position) {
            }
        });

        keywordInput = (EditText) findViewById(R.id.et_key_word);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is the only state consulted. The text watcher sets it to search when
                // the trimmed input is non-empty. Otherwise the click just closes the screen.
                if (!cancelButton.getText().toString().equals("取消")) {
                    // The untrimmed input is used. For example, " abc" sets the label to search,
                    // because the trim is non-empty, but " abc" with the leading space is what
                    // gets stored and searched.
                    String keyword = keywordInput.getText().toString();
                    if (!historyKeywords.contains(keyword)) {
                        historyManager.insert(new SearchHistory(null, keyword));
                    } else {
                        SearchHistory needHistory = new SearchHistory(null, keyword);
                        historyManager.deleteByKeyword(needHistory);
                        historyManager.insert(needHistory);
                    }
                    if (channelId != -1)
                        ChannelSearchResultActivity.start(SearchActivity.this, channelId, null, keyword);
                    else {
                        TotalSearchResultActivity.start(SearchActivity.this, null, keyword, false);
                    }
                } else {
                    finish();
                }
            }
        });
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword = keywordInput.getText().toString();
                // Empty input returns false for any action. Only the IME search action is
                // consumed, and it saves the keyword as the search button does.
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtils.show(NijigenApplication.getInstance(), "请输入关键字");
                } else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    SearchHistory history = new SearchHistory(null, keyword);
                    // Unlike the button path, this always deletes before inserting, whether or not
                    // the keyword is in historyKeywords. The result is the same move-to-newest
                    // effect.
                    historyManager.deleteByKeyword(history);
                    historyManager.insert(history);
                    if (channelId != -1)
                        ChannelSearchResultActivity.start(SearchActivity.this, channelId, null, keyword);
                    else {
                        TotalSearchResultActivity.start(SearchActivity.this, null, keyword, false);
                    }
                    return true;
                }
                return false;
            }
        });
        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming means input of only spaces keeps the cancel label, so the button then
                // closes the screen instead of searching.
                String keyword = editable.toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    cancelButton.setText("搜索");
                } else {
                    cancelButton.setText("取消");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // History is reloaded on every resume, so keywords saved before opening a result screen
        // appear on return. addFirst reverses the order loadAll returns, so the last row loaded
        // shows first.
        List<SearchHistory> historys = historyManager.loadAll();
        historyKeywords.clear();
        for (SearchHistory history : historys) {
            historyKeywords.addFirst(history.getKeyword());
        }
        historyTagLayout.setTags(historyKeywords);
    }


    /**
     * 加载标签（异步）
     *
     * @param pageNum     第几页
     * @param pageSize    每页数据数
     * @param isRecommend 是否为推荐
     */
    private void loadTags(int pageNum, int pageSize, boolean isRecommend) {
        try {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("pageNum", pageNum);
            paramsMap.put("pageSize", pageSize);
            paramsMap.put("isRecommend", isRecommend);
            JSONObject params = new JSONObject(paramsMap);
            // The signature is the MD5 of app id, app secret and the exact JSON text that upJson
            // sends.
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + params.toString());
            OkGo.post(ApiEndpoints.getTagListUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(params)
                    .execute(new ResponseCallback<LzyResponse<TagInfos>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<TagInfos> tagInfosResponse, Call call, Response response) {
                            tagInfos = tagInfosResponse.data;
                            // This clears the previous list object, and the next line then swaps
                            // in the server's list. tagInfoList ends up referring to the list
                            // inside tagInfos.
                            tagInfoList.clear();
                            tagInfoList = tagInfos.getList();
                            List<String> tmpTags = new ArrayList<>();
                            for (TagInfo tagInfo : tagInfoList) {
                                tmpTags.add(tagInfo.getTagName());
                            }
                            // The labels come from tagInfoList in iteration order, which keeps
                            // click positions aligned with list indexes.
                            hotTagLayout.setTags(tmpTags);

                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(SearchActivity.this, "获取标签失败");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
