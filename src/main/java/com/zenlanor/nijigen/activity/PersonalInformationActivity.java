/*
 * Lets the signed-in user view and edit profile fields: avatar, nickname, signature, gender,
 * birthday and city. onCreate reads stored values from SpUtils and initViews shows them, and every
 * click goes through one onClick switch that either opens a picker or activity or posts an update.
 * Gender, birthday and city changes go straight to the user-update endpoint with an md5 sign
 * header, and SpUtils and the views change only when the server call succeeds. Nickname and
 * signature come back from UpdatePersonalInfoActivity through onActivityResult and only refresh
 * the local fields and views here. An avatar change runs four async steps in order: pick and crop,
 * fetch an upload token, upload to Qiniu, then post the stored key. A loading dialog stays open
 * from the token request until that chain ends.
 */
package com.zenlanor.nijigen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.bean.VerCode;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
import com.zenlanor.nijigen.tools.DateFormatter;
import com.zenlanor.nijigen.tools.Logger;
import com.zenlanor.nijigen.tools.SpUtils;
import com.zenlanor.nijigen.tools.ToastUtils;
import com.zenlanor.nijigen.loader.ImageLoadHelper;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.luck.picture.lib.config.PictureConfig;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so the back button, every editable row and both gender
 * labels share onClick and are told apart by view id.
 */
public class PersonalInformationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each OkGo request is tagged with its own label: gender, location and birthday in their
     * update methods, and avatarTag in updateAvatar.
     */
    private final String genderTag = "update_user_gender";
    private final String locationTag = "update_user_location";
    private final String birthdayTag = "update_user_birthday";
    private final String avatarTag = "change_avatar";

    /**
     * Holds the same value as REQUEST_NICKNAME; onActivityResult switches on REQUEST_NICKNAME, not
     * on this field.
     */
    private final int defaultRequestCode = 1121;
    /**
     * Request codes must stay distinct from each other and from PictureConfig.CHOOSE_REQUEST,
     * because onActivityResult tells results apart only by code.
     */
    public static final int REQUEST_NICKNAME = 1121;//修改昵称
    public static final int REQUEST_SIGNATURE = 1122;//修改签名
    private static final int REQUEST_CITY = 1124;//城市
    /**
     * Extra key shared by start(), which writes it, and onCreate, which reads it back.
     */
    private static final String EXTRA_DATA = "data";

    private ImageLoadHelper imageLoader;
    private AlertDialog loadingDialog;

    /**
     * Holds whatever start() passed, or null when the activity was launched without that extra.
     */
    private String dataExtra = null;

    private CircleImageView userHead;
    private RelativeLayout headSettingLayout;
    private RelativeLayout nicknameLayout;
    private RelativeLayout signatureLayout;
    private RelativeLayout birthdayLayout;
    private RelativeLayout locationLayout;

    private ImageButton backButton;
    private Toolbar toolbar;

    private TextView nicknameView;//昵称
    private TextView signatureView;//签名

    private TextView boyView;
    private TextView girlView;
    /**
     * Read with 3 as the default when nothing is stored. initViews restyles the labels only for 2,
     * so both 1 and 3 keep the layout's own styling.
     */
    private int gender;//1男，2女

    private TextView birthdayView;//生日
    /**
     * Birthday as a millisecond timestamp in string form, empty when none is stored, and converted
     * to yyyy-MM-dd before it is shown.
     */
    private String birthdayTimestamp;

    private TextView locationView;//城市
    /**
     * Stored city name, shown as is; it is replaced only after updateLocation succeeds.
     */
    private String location;

    /**
     * Built once in initTimePicker and reused. Each birthday click only resets its selected date
     * before showing it.
     */
    private TimePickerView timePicker;

    /**
     * In-memory copies of the stored values, also sent to the editor activity as its starting text
     * and replaced by the editor's result.
     */
    private String nickname;
    private String signature;

    /**
     * Static entry point for callers; the extra is carried under EXTRA_DATA and read back in
     * onCreate.
     */
    public static void start(Context context, String extra) {
        Intent intent = new Intent(context, PersonalInformationActivity.class);
        intent.putExtra(EXTRA_DATA, extra);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);

        imageLoader = new ImageLoadHelper(this);

        dataExtra = getIntent().getStringExtra(EXTRA_DATA);

        // Stored profile values are loaded before initViews, which reads gender, birthdayTimestamp
        // and location while styling and filling the views.
        gender = (int) SpUtils.get(this, ApiEndpoints.getUserGenderKey(), 3);
        birthdayTimestamp = (String) SpUtils.get(this, ApiEndpoints.getUserBirthdayKey(), "");
        location = (String) SpUtils.get(this, ApiEndpoints.getUserCityKey(), "");

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lifecycle hooks only log. Views are filled in initViews and in the request callbacks,
        // not here.
        Logger.log("onstart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("onresume");
    }

    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Title display is turned off after setSupportActionBar, since getSupportActionBar returns
        // the toolbar-backed bar only once it is installed.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);


        userHead = (CircleImageView) findViewById(R.id.user_head);
        // The avatar URL comes from the stored head path; ic_unlogin shows while loading and when
        // the load fails.
        String urlHead = (String) SpUtils.get(NijigenApplication.getInstance(), ApiEndpoints.getUserHeadPathKey(), "");
        imageLoader.getRequests()
                .load(urlHead)
                .centerCrop()
                .placeholder(R.drawable.ic_unlogin)
                .error(R.drawable.ic_unlogin)
                .into(userHead);

        headSettingLayout = (RelativeLayout) findViewById(R.id.rlHeadSetting);
        headSettingLayout.setOnClickListener(this);

        nicknameLayout = (RelativeLayout) findViewById(R.id.rl_nickname);
        nicknameLayout.setOnClickListener(this);
        signatureLayout = (RelativeLayout) findViewById(R.id.rl_signature);
        signatureLayout.setOnClickListener(this);
        birthdayLayout = (RelativeLayout) findViewById(R.id.rl_birthday);
        birthdayLayout.setOnClickListener(this);
        locationLayout = (RelativeLayout) findViewById(R.id.rl_location);
        locationLayout.setOnClickListener(this);

        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        signatureView = (TextView) findViewById(R.id.tv_signature);
        nickname = (String) SpUtils.get(this, ApiEndpoints.getUserNicknameKey(), "");
        signature = (String) SpUtils.get(this, ApiEndpoints.getUserSignatureKey(), "");
        nicknameView.setText(nickname);
        signatureView.setText(signature);

        boyView = (TextView) findViewById(R.id.tv_gender_boy);
        girlView = (TextView) findViewById(R.id.tv_gender_girl);
        boyView.setOnClickListener(this);
        girlView.setOnClickListener(this);

        // Only a stored 2 switches the labels to the highlighted girl style; the colours and
        // drawables match the ones updateGender sets for 2.
        if (gender == 2) {
            boyView.setTextColor(getResources().getColor(R.color.textLight));
            boyView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.boy_gray, 0, 0, 0);
            girlView.setTextColor(getResources().getColor(R.color.red));
            girlView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.girl_red, 0, 0, 0);
        }

        birthdayView = (TextView) findViewById(R.id.tv_birthday);
        // The stored timestamp goes through Long.parseLong and is shown as yyyy-MM-dd. When it is
        // empty, the view keeps the layout's text.
        if (!TextUtils.isEmpty(birthdayTimestamp)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String date = DateFormatter.format(Long.parseLong(birthdayTimestamp), sdf);
            birthdayView.setText(date);
        }

        locationView = (TextView) findViewById(R.id.tv_location);
        locationView.setText(location);

        initTimePicker();
    }

    /**
     * 初始化时间选择器
     */
    private void initTimePicker() {
        // Both the initial selection and the upper end of the range are the current moment, so a
        // future birthday cannot be chosen.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Lower bound of the range. Calendar counts months from zero, so month index 1 here is
        // February.
        startDate.set(1900, 1, 1);

        // setType turns on only the year, month and day wheels, so the hour, minute and second
        // labels never appear. Tapping outside does not close the picker.
        timePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The picked date is sent as yyyy-MM-dd text; the view and storage change only if
                // that request succeeds.
                updateBirthday(formatDate(date));
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentSize(18)
                .setTitleSize(20)
                .setTitleText("出生年月")
                .setOutSideCancelable(false)
                .isCyclic(false)
                .setTitleColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                .setBgColor(getResources().getColor(R.color.tab_unselect))
                .setDate(selectedDate)
                .setRangDate(startDate, selectedDate)// 起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false)
                .build();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rlHeadSetting:
                // Single-image gallery with camera, crop and compression on. selectedMedia is
                // passed back in so the last pick starts preselected, and the result arrives in
                // onActivityResult under PictureConfig.CHOOSE_REQUEST.
                PictureSelector.create(PersonalInformationActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .theme(R.style.picture_nijigen_style)
                        .maxSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.SINGLE)
                        .previewImage(true)
                        .isCamera(true)
                        .isZoomAnim(true)
                        .sizeMultiplier(0.5f)
                        .enableCrop(true)
                        .compress(true)
                        .glideOverride(160, 160)
                        .isGif(false)
                        .openClickSound(false)
                        .selectionMedia(selectedMedia)
                        .previewEggs(true)
                        .minimumCompressSize(100)
                        .synOrAsy(true)//同步或异步
                        .recordVideoSecond(60)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.rl_nickname:
                // Both editor launches reuse UpdatePersonalInfoActivity, with a title under
                // "lable" and the current text under "data". The request code decides which result
                // extra onActivityResult reads back.
                Intent nameIntent = new Intent(PersonalInformationActivity.this, UpdatePersonalInfoActivity.class);
                nameIntent.putExtra("lable", "更改昵称");
                nameIntent.putExtra("data", nickname);
                startActivityForResult(nameIntent, REQUEST_NICKNAME);
                break;
            case R.id.rl_signature:
                Intent signatureIntent = new Intent(PersonalInformationActivity.this, UpdatePersonalInfoActivity.class);
                signatureIntent.putExtra("lable", "更改签名");
                signatureIntent.putExtra("data", signature);
                startActivityForResult(signatureIntent, REQUEST_SIGNATURE);
                break;
            case R.id.tv_gender_girl:
                // Tapping a gender label posts at once (2 for girl, 1 for boy); the labels are
                // restyled only after the server confirms.
                updateGender(2);
                break;
            case R.id.tv_gender_boy:
                updateGender(1);
                break;
            case R.id.rl_location:
                Intent intent = new Intent(PersonalInformationActivity.this, CityPickerActivity.class);
                startActivityForResult(intent, REQUEST_CITY);
                break;
            case R.id.rl_birthday:
                // The picker is seeded from the displayed text rather than the stored timestamp,
                // so it opens on whatever date the view last showed.
                String birthdayString = birthdayView.getText().toString();
                // When the view shows the placeholder literal instead of a date, the picker keeps
                // its previous date.
                if (!birthdayString.equals("秘密")) {
                    String[] date = birthdayString.split("-");
                    Calendar nowDate = Calendar.getInstance();
                    // Example: text "YYYY-03-DD" splits into three parts, and month "03" becomes
                    // index 2, which Calendar reads as March, so the picker opens on the shown
                    // day.
                    nowDate.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
                    timePicker.setDate(nowDate);
                }
                timePicker.show();
                break;
            default:
                break;
        }
    }

    /**
     * 上传生日信息
     */
    private void updateBirthday(final String date) {
        // Any exception while building or signing the request is only printed; no toast appears in
        // that case.
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("birthday", date);
            final JSONObject json = new JSONObject(map);
            // The sign header is the md5 of app id, app secret and the JSON text of the body. It
            // is built from the same JSONObject that upJson sends, so the map must not change
            // between signing and sending.
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + json.toString());

            OkGo.post(ApiEndpoints.getUserUpdateUrl() + NijigenApplication.getCurrentUserId())
                    .tag(birthdayTag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(json)
                    .execute(new ResponseCallback<LzyResponse<VerCode>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<VerCode> verCodeLzyResponse, Call call, Response response) {
                            // The stored value is rebuilt from the same yyyy-MM-dd text.
                            // java.sql.Date.valueOf parses it as local midnight and getTime gives
                            // milliseconds, the form initViews parses back with Long.parseLong.
                            SpUtils.put(PersonalInformationActivity.this, ApiEndpoints.getUserBirthdayKey(), String.valueOf(java.sql.Date.valueOf(date).getTime()));
                            birthdayView.setText(date);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(PersonalInformationActivity.this, "生日日期修改失败");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化生日日期
     */
    private String formatDate(Date date) {
        // Uses the default locale and time zone. The pattern matches what java.sql.Date.valueOf
        // and the split in onClick expect.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }


    /**
     * Last PictureSelector result. It is handed to the next picker so the previous choice is
     * preselected, and it is replaced on each CHOOSE_REQUEST result.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CITY:
                    if (data != null) {
                        String cityName = data.getStringExtra("picked_city");
                        // The city is not stored here; updateLocation stores and shows it only
                        // after the server accepts it.
                        updateLocation(cityName);
                    }
                    break;
                case REQUEST_NICKNAME:
                    if (data != null) {
                        // Unlike the other fields, nickname and signature are neither posted nor
                        // saved to SpUtils here; only the in-memory copy and the view change.
                        nickname = data.getStringExtra("name");
                        nicknameView.setText(nickname);
                    }
                    break;
                case REQUEST_SIGNATURE:
                    if (data != null) {
                        signature = data.getStringExtra("signature");
                        signatureView.setText(signature);
                    }
                    break;
                case PictureConfig.CHOOSE_REQUEST:
                    // The first item's cropped path is uploaded, which relies on enableCrop in the
                    // picker setup producing a cut path. The user id is read now and carried
                    // through the whole upload chain.
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    String cutPath = selectedMedia.get(0).getCutPath();
                    final int userId = NijigenApplication.getCurrentUserId();
                    fetchUploadToken(cutPath, userId);
                    break;
            }
        }
    }

    /**
     * 获取七牛uploadToken
     */
    private void fetchUploadToken(final String filePath, final int userId) {

        try {
            // This sign covers only the app id and secret, since the token request sends no body.
            String s = ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret();

            String sign = ApiEndpoints.md5(s);

            OkGo.post(ApiEndpoints.getQnTokenUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(BaseRequest request) {
                            super.onBefore(request);
                            // The dialog is created here rather than in onCreate, so it exists
                            // only once a token request has started. Each later failure branch,
                            // and updateAvatar's onAfter, dismisses it.
                            loadingDialog = new AlertDialog.Builder(PersonalInformationActivity.this, R.style.Theme_dialog).create();
                            View loadingView = LayoutInflater.from(PersonalInformationActivity.this).inflate(R.layout.dia_loading, null);
                            ImageView imageView = (ImageView) loadingView.findViewById(R.id.iv_loading);
                            imageLoader.getRequests().load(R.drawable.loading)
                                    .placeholder(R.drawable.pre_loading)
                                    .error(R.drawable.pre_loading)
                                    .into(imageView);
                            // A dim amount of 0 removes the darkened backdrop, so only the
                            // animated loading image shows.
                            loadingDialog.getWindow().setDimAmount(0);//去掉dialog背景的半透明遮罩
                            loadingDialog.setView(loadingView);
                            loadingDialog.setCanceledOnTouchOutside(false);
                            loadingDialog.setCancelable(false);
                            loadingDialog.show();
                            WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
                            // The window size is a fixed 600 by 600 in pixels, not dp, set on the
                            // window after show().
                            params.width = 600;
                            params.height = 600;
                            loadingDialog.getWindow().setAttributes(params);
                        }

                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            String token = null;
                            try {
                                // The token is the "data" field. Bad JSON or a missing field
                                // throws JSONException here, leaves token null and takes the
                                // failure branch below.
                                token = new JSONObject(s).getString("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (token != null) {
                                // The dialog stays open; uploadImage's failure branch or
                                // updateAvatar's onAfter closes it.
                                uploadImage(filePath, token, userId);
                            } else {
                                Logger.log("获取七牛uploadToken失败");
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                ToastUtils.show(NijigenApplication.getInstance(), "更换头像失败");
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            Logger.log("获取七牛uploadToken失败");
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            ToastUtils.show(NijigenApplication.getInstance(), "更换头像失败");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage(String filePath, String token, final int userId) {

        // A new UploadManager is made for each upload with default settings, and the trailing null
        // passes no upload options.
        UploadManager uploadManager = new UploadManager();

        // The object key is "head_" followed by fourteen digits running from year down to second,
        // in the default time zone.
        String filename = "head_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

        uploadManager.put(filePath, filename, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // On success the Qiniu key, not a URL, is posted to the server, and the
                        // server's reply supplies the path that is loaded.
                        if (info.isOK()) {
                            updateAvatar(userId, key);
                        } else {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            ToastUtils.show(NijigenApplication.getInstance(), "图片上传失败");
                        }
                    }
                }, null);
    }

    /**
     * 更新服务器上的头像地址
     */
    private void updateAvatar(final int userId, String path) {
        try {
            Map<String, Object> map = new HashMap<>();
            // picPath carries the Qiniu key returned by uploadImage's completion handler.
            map.put("picPath", path);
            final JSONObject json = new JSONObject(map);
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + json.toString());

            // The user id is the one captured when the image was picked.
            OkGo.post(ApiEndpoints.getUserUpdatePicPathUrl() + userId)
                    .tag(avatarTag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(json)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            String picPath = null;
                            try {
                                JSONObject json = new JSONObject(s);
                                // The "data" field of the reply is the new avatar path. It is
                                // shown at once and stored under the head path key that initViews
                                // reads on the next launch.
                                picPath = json.getString("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Logger.log(picPath);
                            imageLoader.getRequests().load(picPath).centerCrop().placeholder(R.drawable.ic_unlogin).error(R.drawable.ic_unlogin).into(userHead);
                            SpUtils.put(PersonalInformationActivity.this, ApiEndpoints.getUserHeadPathKey(), picPath);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(NijigenApplication.getInstance(), "头像更新失败");
                        }

                        // OkGo calls onAfter after both onSuccess and onError, so this is the one
                        // place that closes the dialog for the last step of the avatar chain.
                        @Override
                        public void onAfter(String s, Exception e) {
                            super.onAfter(s, e);
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改地区信息
     */
    private void updateLocation(final String cityName) {
        try {
            Map<String, Object> map = new HashMap<>();
            // The body holds the single "location" key, and it is signed over the same JSON text,
            // as in the other update methods.
            map.put("location", cityName);
            final JSONObject json = new JSONObject(map);
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + json.toString());

            OkGo.post(ApiEndpoints.getUserUpdateUrl() + NijigenApplication.getCurrentUserId())
                    .tag(locationTag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(json)
                    .execute(new ResponseCallback<LzyResponse<VerCode>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<VerCode> verCodeLzyResponse, Call call, Response response) {
                            // The city is saved under the key onCreate reads, so it survives a
                            // restart only once the server has accepted it.
                            SpUtils.put(PersonalInformationActivity.this, ApiEndpoints.getUserCityKey(), cityName);
                            locationView.setText(cityName);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(PersonalInformationActivity.this, "地址修改失败");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改性别信息
     */
    private void updateGender(final int sex) {
        try {
            Map<String, Object> map = new HashMap<>();
            // sex is 1 or 2, as passed from onClick, and goes out as a JSON number.
            map.put("gender", sex);
            final JSONObject json = new JSONObject(map);
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + json.toString());

            OkGo.post(ApiEndpoints.getUserUpdateUrl() + NijigenApplication.getCurrentUserId())
                    .tag(genderTag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(json)
                    .execute(new ResponseCallback<LzyResponse<VerCode>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<VerCode> verCodeLzyResponse, Call call, Response response) {
                            // Storage is written before restyling. The in-memory gender field read
                            // by initViews is left as it was.
                            SpUtils.put(PersonalInformationActivity.this, ApiEndpoints.getUserGenderKey(), sex);
                            // Any value other than 1 gets the girl styling; onClick passes only 1
                            // or 2.
                            if (sex == 1) {
                                boyView.setTextColor(getResources().getColor(R.color.blue));
                                boyView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.boy_blue, 0, 0, 0);
                                girlView.setTextColor(getResources().getColor(R.color.textLight));
                                girlView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.girl_gray, 0, 0, 0);
                            } else {
                                boyView.setTextColor(getResources().getColor(R.color.textLight));
                                boyView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.boy_gray, 0, 0, 0);
                                girlView.setTextColor(getResources().getColor(R.color.red));
                                girlView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.girl_red, 0, 0, 0);
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(PersonalInformationActivity.this, "性别修改失败");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成头像文件名字
     */
    private String generateHeadFileName() {
        // Underscore-separated timestamp down to the second, a different pattern from the compact
        // one uploadImage uses for Qiniu keys.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String filename = "head_" + sdf.format(new Date());
        return filename;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the files in PictureSelector's cache directory, such as crop and compress
        // output, once the screen is destroyed.
        PictureFileUtils.deleteCacheDirFile(this);
    }

}
