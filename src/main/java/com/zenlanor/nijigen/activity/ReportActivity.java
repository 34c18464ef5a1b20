/*
 * Lets the user report a comment by picking a reason and adding optional detail text. The screen
 * is started through start() with a comment id. onCreate builds the views first and only then
 * fetches the report reasons, because each reason becomes a radio button added to the group that
 * initViews looked up. Picking a button records its id in reportId. The report button then posts
 * the user id, comment id, reason id and text as a signed JSON body. A prebuilt image toast is
 * shown on success, and a text toast on failure.
 */
package com.zenlanor.nijigen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.bean.ReportType;
import com.zenlanor.nijigen.bean.VerCode;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
import com.zenlanor.nijigen.tools.ToastUtils;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key shared by start() and onCreate, so both sides read and write the same
     * comment id.
     */
    private static String EXTRA_COMMENT_ID = "commentid";
    private ImageButton backButton;
    private RadioGroup reportGroup;
    private EditText descInput;
    private Button reportButton;
    /**
     * Built once in initViews and shown again on each successful report, rather than being created
     * per request.
     */
    private Toast successToast;

    private int commentId;
    /**
     * Holds the view id of the checked radio button, which equals the server's report id. It stays
     * 0 until the user picks one, and onClick uses that 0 to block submission.
     */
    private int reportId;
    private List<ReportType> reportTypes;

    public static void start(Context context, int commentId) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra(EXTRA_COMMENT_ID, commentId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        Intent intent = getIntent();
        // The default is -1 when the caller did not supply the extra. The value is passed through
        // to the request unchanged.
        commentId = intent.getIntExtra(EXTRA_COMMENT_ID, -1);
        reportTypes = new ArrayList<>();

        initViews();
        loadReportTypes();
    }

    /**
     * 加载举报类型（异步）
     */
    private void loadReportTypes() {
        try {
            // The sign header is the MD5 of app id plus app secret. No body is sent, so nothing
            // else goes into the hash.
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret());
            OkGo.post(ApiEndpoints.getReportListUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .execute(new ResponseCallback<LzyResponse<List<ReportType>>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<List<ReportType>> listLzyResponse, Call call, Response response) {
                            // Types are appended to the list rather than replacing it. If this
                            // callback ran twice, buttons would be added again.
                            reportTypes.addAll(listLzyResponse.data);
                            for (ReportType reportType : reportTypes) {
                                RadioButton radioButton = new RadioButton(ReportActivity.this);
                                // The radio button's view id is set to the server's report id. The
                                // group's checked-change listener therefore yields that id
                                // directly, without any lookup in reportTypes.
                                radioButton.setId(reportType.getReportId());
                                radioButton.setTextColor(ContextCompat.getColor(ReportActivity.this, R.color.primaryText));
                                radioButton.setTextSize(15);
                                radioButton.setText(reportType.getDescription());
                                radioButton.setButtonDrawable(ContextCompat.getDrawable(ReportActivity.this, R.drawable.report_radiobutton_bg));
                                radioButton.setPadding(0, 8, 0, 8);
                                reportGroup.addView(radioButton);
                            }
                        }


                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(NijigenApplication.getInstance(), "获取数据失败");
                        }

                        @Override
                        public void onAfter(LzyResponse<List<ReportType>> listLzyResponse, Exception e) {
                            super.onAfter(listLzyResponse, e);
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(this);
        reportGroup = (RadioGroup) findViewById(R.id.rg_report);
        reportGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // RadioGroup reports the checked button's view id here. Because the ids were set
                // from getReportId, this stores the report type id itself.
                reportId = i;
            }
        });
        descInput = (EditText) findViewById(R.id.et_desc);
        reportButton = (Button) findViewById(R.id.btn_report);
        reportButton.setOnClickListener(this);

        ImageView successView = new ImageView(this);
        successView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_report_success));
        // Uses the application context so the toast does not hold this activity. The custom view
        // replaces the default text layout.
        successToast = new Toast(getApplicationContext());
        successToast.setGravity(Gravity.CENTER, 0, 0);
        successToast.setDuration(Toast.LENGTH_SHORT);
        successToast.setView(successView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_report:
                // 0 is the field's initial value and means no reason has been picked yet.
                if (reportId == 0) {
                    ToastUtils.show(this, "请选择举报原因");
                } else {
                    String desc = descInput.getText().toString();
                    // The description may be empty. Only a chosen reason is required.
                    submitReport(NijigenApplication.getCurrentUserId(), commentId, reportId, desc);
                }
                break;
        }
    }

    /**
     * 提交举报（异步）
     *
     * @param userId     用户ID
     * @param commentId  评论ID
     * @param reportId   举报类型
     * @param reportText 细节描述
     */
    private void submitReport(int userId, int commentId, int reportId, String reportText) {
        try {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("userId", userId);
            paramsMap.put("commentId", commentId);
            paramsMap.put("reportId", reportId);
            paramsMap.put("reportTxt", reportText);
            JSONObject params = new JSONObject(paramsMap);
            // Unlike the reason list request, the hash here also covers the serialized JSON body.
            // So the body sent by upJson must be the same params object that was hashed.
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + params.toString());
            OkGo.post(ApiEndpoints.getCommentReportUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(params)
                    .execute(new ResponseCallback<LzyResponse<VerCode>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<VerCode> verCodeLzyResponse, Call call, Response response) {
                            // The response body is not inspected. Reaching onSuccess alone
                            // triggers the success toast.
                            successToast.show();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(NijigenApplication.getInstance(), "举报失败");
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
}
