/*
 * Lets the user edit one text value, either the nickname or the signature depending on the label
 * extra, and posts it to the user-update endpoint. onCreate reads the label and current value from
 * the launching intent before initViews fills the field, sets its length limit and wires the
 * buttons. Tapping complete rejects blank text, then calls updateNickname or updateSignature. Both
 * build a signed JSON body and, on success, cache the value in SpUtils, return it to the caller
 * with RESULT_OK and finish.
 */
package com.zenlanor.nijigen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.bean.VerCode;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
import com.zenlanor.nijigen.tools.ToastUtils;
import com.zenlanor.nijigen.tools.SpUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class UpdatePersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys: the caller puts the title text under labelExtraKey and the current value
     * under dataExtraKey.
     */
    private static final String labelExtraKey="lable";

    private static final String dataExtraKey="data";
    private String label;
    private ImageButton backButton;
    private TextView titleView;
    private String content;
    private EditText nameEdit;
    private Button completeButton;
    private TextView descView;
    /**
     * Request tags for the two update calls, one per kind of edit.
     */
    private final String updateNameKey="update_user_name";
    private final String updateSignatureKey="update_user_signature";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_personal_info);
        Intent intent=getIntent();
        // Both extras are read before initViews, which shows label as the title and places content
        // in the field.
        label=intent.getStringExtra(labelExtraKey);
        content=intent.getStringExtra(dataExtraKey);
        initViews();
    }

    private void initViews() {
            backButton= (ImageButton) findViewById(R.id.ib_back);
            titleView= (TextView) findViewById(R.id.toolbar_title);
            titleView.setText(label);
            descView= (TextView) findViewById(R.id.tv_desc);
            completeButton= (Button) findViewById(R.id.btn_complete);
            completeButton.setOnClickListener(this);
            nameEdit= (EditText) findViewById(R.id.et_username);
            nameEdit.setText(content);
            // Places the cursor at the end of the prefilled text; for a 5-character value it sits
            // after the 5th character.
            nameEdit.setSelection(content.length());
            // Any edit enables the complete button and, in signature mode, refreshes the
            // remaining-character count.
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The enabled check means the colour is changed only when the button is still
                    // disabled, so later edits skip it.
                    if(!completeButton.isEnabled()){
                        completeButton.setEnabled(true);
                        completeButton.setTextColor(getResources().getColor(R.color.white));
                    }
                    if(label.equals("更改签名")){
                       // Counts down from the same 30-character limit the filter sets below;
                       // typing 12 characters shows 18.
                       int remainCount=30-nameEdit.getText().toString().length();
                        descView.setText(remainCount+"");
                    }
                }
            });
            // The signature label gets a 30-character limit and shows the remaining count at once.
            // Every other label, the nickname one included, gets 15 characters and no count.
            if(label.equals("更改签名")){
                InputFilter[] filters = {new InputFilter.LengthFilter(30)};
                nameEdit.setFilters(filters);
                int remainCount=30-content.length();
                descView.setText(remainCount+"");
            }else{
                InputFilter[] filters = {new InputFilter.LengthFilter(15)};
                nameEdit.setFilters(filters);
            }
            backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ib_back:
                finish();
                 break;
            case R.id.btn_complete:
                // Whitespace-only input is rejected before any request, though the text sent later
                // is not trimmed.
                if(TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    ToastUtils.show(UpdatePersonalInfoActivity.this, "请输入内容");
                    return;
                }
                // Only the exact nickname label routes to updateNickname; any other label falls
                // through to updateSignature.
                if(label.equals("更改昵称")){
                    updateNickname();
                }else{
                    updateSignature();
                }
                break;
        }
    }

    private void updateSignature() {
        final String signature=nameEdit.getText().toString();
        if(!TextUtils.isEmpty(signature)){
            try {
                HashMap signatureParam=new HashMap();
                signatureParam.put("signature",signature);
                JSONObject params=new JSONObject(signatureParam);
                // The sign header is the MD5 of app id, app secret and the exact JSON body text,
                // so the same params object must be the one uploaded by upJson.
                String sign= ApiEndpoints.md5(ApiEndpoints.getAppId()+ApiEndpoints.getAppSecret()+params.toString());
                // The current user id is appended straight to the update URL, and NO_CACHE sends
                // every save to the server.
                OkGo.post(ApiEndpoints.getUserUpdateUrl()+ NijigenApplication.getCurrentUserId()).tag(updateSignatureKey).cacheMode(CacheMode.NO_CACHE)
                        .headers("sign",sign).upJson(params)
                        .execute(new ResponseCallback<LzyResponse<VerCode>>(this) {
                            @Override
                            public void onSuccess(LzyResponse<VerCode> response, Call call, Response response2) {
                                // On success the new signature is cached locally and returned to
                                // the caller under the "signature" extra before the screen closes.
                                SpUtils.put(UpdatePersonalInfoActivity.this,ApiEndpoints.getUserSignatureKey(),signature);
                                Intent intent=new Intent();
                                intent.putExtra("signature",signature);
                                setResult(RESULT_OK,intent);
                                finish();
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                // The base callback handles the error first. The toast then
                                // reports the failure, and the screen stays open for another try.
                                super.onError(call, response, e);
                                ToastUtils.show(UpdatePersonalInfoActivity.this, "签名修改失败");
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            ToastUtils.show(UpdatePersonalInfoActivity.this, "请输入个性签名");
        }
    }

    /**
     * Follows the same steps as updateSignature but sends the "nickname" field, caches under the
     * nickname key and returns the value under the "name" extra.
     */
    private void updateNickname() {
        final String nickname=nameEdit.getText().toString();
        if(!TextUtils.isEmpty(nickname)){
            try {
                HashMap nicknameParam=new HashMap();
                nicknameParam.put("nickname",nickname);
                JSONObject params=new JSONObject(nicknameParam);
                String sign= ApiEndpoints.md5(ApiEndpoints.getAppId()+ApiEndpoints.getAppSecret()+params.toString());
                // The request is held in a variable before upJson, but signing and sending keep
                // the same order as the signature path.
                PostRequest request=OkGo.post(ApiEndpoints.getUserUpdateUrl()+ NijigenApplication.getCurrentUserId()).tag(updateNameKey).cacheMode(CacheMode.NO_CACHE)
                        .headers("sign",sign);
                request.upJson(params).execute(new ResponseCallback<LzyResponse<VerCode>>(this) {
                    @Override
                    public void onSuccess(LzyResponse<VerCode> response, Call call, Response response2) {
                        SpUtils.put(UpdatePersonalInfoActivity.this,ApiEndpoints.getUserNicknameKey(),nickname);
                        Intent intent=new Intent();
                        intent.putExtra("name",nickname);
                        setResult(RESULT_OK,intent);
                        finish();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtils.show(UpdatePersonalInfoActivity.this, "昵称修改失败");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            ToastUtils.show(UpdatePersonalInfoActivity.this, "请输入昵称");
        }

    }

}
