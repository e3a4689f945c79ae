/*
 * Shows the signed-in user's invite page: copy text, a background image, their own invite code,
 * the reward per invite and how many people they have invited. It also lets them bind a personal
 * inviter code and a unit code, then submit both. On creation it loads the cached user and fires
 * three server requests (configs, my invite info and the unit list), each handled by its own
 * RxStringCallback. The configs and invite-info callbacks hide the input rows that no longer
 * apply, and through the shared showPerson/showUnit flags and checkShow they hide the submit
 * button once neither row remains. Submission sends only the codes that differ from what the
 * server already holds, then closes the screen on success.
 */
package com.pelnelix.ventures.usercenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.widget.dialog.DialogLoading;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class InviteAwardActivity extends UCBaseActivity {

    private TextView tv_invite_copywriting;
    private TextView my_code_tv;
    private TextView tv_invite_score_per;
    private TextView tv_invite_man_count;
    private TextView invite_friend_btn;
    private EditText invite_code_et;
    private ImageView iv_select_invite_unit;
    private ImageView iv_search_invite_unit;
    private EditText invite_unit_code_et;
    private Button submit_btn;
    private RelativeLayout rl_invite_p_code;
    private LinearLayout ll_invite_unit;
    private RelativeLayout rl_my_code;
    private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;
    private TMUser tmUser;
    private OptionsPickerView sexPickerView;
    private RelativeLayout sexRl;
    private List<String> sex;
    final Gson gson = new Gson();
    /**
     * Codes the server already has bound for this user; they stay "" until getMyinviteInfo finds a
     * non-zero code, and addInvite compares the typed values against them.
     */
    private String oldPersonCode = "";
    /**
     * Last non-empty values read from the input fields in addInvite; an empty field leaves the
     * earlier value in place rather than clearing it.
     */
    private String newPersonCode = "";
    private String oldUnitCode = "";
    private String newUnitCode = "";
    private DialogLoading mDialogLoading;
    /**
     * Both flags start true and are only ever set false, by the invite-info and config responses;
     * checkShow hides the submit button once both are false.
     */
    private boolean showPerson = true;
    private boolean showUnit = true;

    private ImageView ivInviteBg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_award);
        // Created before any click can call addInvite, which shows it without a null check.
        mDialogLoading = new DialogLoading(this);
        tv_invite_copywriting = findViewById(R.id.tv_invite_copywriting);
        my_code_tv = findViewById(R.id.my_code_tv);
        tv_invite_score_per = findViewById(R.id.tv_invite_score_per);
        tv_invite_man_count = findViewById(R.id.tv_invite_man_count);
        invite_friend_btn = findViewById(R.id.invite_friend_btn);
        invite_code_et = findViewById(R.id.invite_code_et);
        iv_select_invite_unit = findViewById(R.id.iv_select_invite_unit);
        iv_search_invite_unit = findViewById(R.id.iv_search_invite_unit);
        invite_unit_code_et = findViewById(R.id.invite_unit_code_et);
        ll_invite_unit = findViewById(R.id.ll_invite_unit);
        rl_invite_p_code = findViewById(R.id.rl_invite_p_code);
        rl_my_code = findViewById(R.id.rl_my_code);
        submit_btn = findViewById(R.id.submit_btn);
        ivInviteBg = findViewById(R.id.ivInviteBg);

        // Each button's clicks pass through throttleFirst, so only the first tap in any one-second
        // window reaches the handler and quick double taps cannot fire a second request or open a
        // second screen.
        RxView.clicks(iv_select_invite_unit)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // True asks the picker to open as soon as the unit list arrives; the
                        // startup call in initData passes false so the list is only preloaded.
                        getUnitInviteCode(true);
                    }
                });

        RxView.clicks(iv_search_invite_unit)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Intent intent = new Intent(InviteAwardActivity.this, SearchInviteCompanyActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtras(bundle);
                        // Request code 333 is the value onActivityResult checks to write the
                        // chosen unit's code back into the unit field.
                        startActivityForResult(intent, 333);
                    }
                });

        RxView.clicks(invite_friend_btn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goToShareApp();
                    }
                });

        RxView.clicks(submit_btn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        addInvite();
                    }
                });
        // Loads the user and starts the network requests; their callbacks write into the views
        // bound above, which is why binding comes first.
        initData();

        // themeColor and the background builders come from the base activity; the same color tints
        // the stats, both inputs, their frames, the two buttons and the two unit icons.
        tv_invite_score_per.setTextColor(themeColor);
        tv_invite_man_count.setTextColor(themeColor);
        invite_code_et.setTextColor(themeColor);
        invite_unit_code_et.setTextColor(themeColor);
        rl_my_code.setBackground(createInputBg(themeColor));
        rl_invite_p_code.setBackground(createInputBg(themeColor));
        ll_invite_unit.setBackground(createInputBg(themeColor));
        submit_btn.setBackground(createInviteCodeButton(themeColor));
        invite_friend_btn.setBackground(createInviteCodeButton(themeColor));
        iv_select_invite_unit.setColorFilter(themeColor);
        iv_search_invite_unit.setColorFilter(themeColor);
    }

    /**
     * Called on every outcome of the submit request so the loading dialog never stays on screen;
     * the isShowing check makes extra calls harmless.
     */
    private void dismiss() {
        if (mDialogLoading != null && mDialogLoading.isShowing()) {
            mDialogLoading.dismiss();
        }
    }

    private void goToShareApp() {
        //  /application/personal/inviteShare/invite.html?code=8&name=bbbbb

        TMLinkShare linkShare = new TMLinkShare();
        // The share title falls back to the account name when the nickname is empty, so it always
        // names the user one way or the other.
        linkShare.setTitle("您的好友" + (TextUtils.isEmpty(tmUser.getMember_nickname()) ? tmUser.getMember_name() : tmUser.getMember_nickname()) + "邀您一起加入，一起赢取积分");
        linkShare.setDescription("体验超多福利");
        SharedPreferences sp = getSharedPreferences("local_logo", Context.MODE_PRIVATE);
        String localLogo = sp.getString("local_logo", "");
        // The thumbnail is set only when a logo path was stored under "local_logo"; otherwise the
        // share carries no image.
        if (!TextUtils.isEmpty(localLogo)) {
            linkShare.setThumb(localLogo);
        }
        String url;
        try {
            // The link carries the member id as code and the URL-encoded nickname as name, or an
            // empty name when there is no nickname; for example a nickname "a b" becomes name=a+b.
            url = TMServerConfig.BASE_URL + "/application/personal/inviteShare/invite.html?code=" + tmUser.getMember_id() + "&name=" + URLEncoder.encode(TextUtils.isEmpty(tmUser.getMember_nickname()) ? "" : tmUser.getMember_nickname(), "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Fallback if the charset is rejected: the same link with the nickname appended
            // unencoded.
            url = TMServerConfig.BASE_URL + "/application/personal/inviteShare/invite.html?code=" + tmUser.getMember_id() + "&name=" + (TextUtils.isEmpty(tmUser.getMember_nickname()) ? "" : tmUser.getMember_nickname());
        }
        linkShare.setUrl(url);
        TMShareUtil.getInstance(this).shareLink(linkShare);
    }

    private void initData() {
        // A caller may set the page title through the "inviteTitle" extra; a missing or empty
        // extra gives the default title.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("inviteTitle"))) {
            ((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("inviteTitle"));
        } else {
            ((TextView) findViewById(R.id.title_tv)).setText("邀请得奖");
        }

        // Must be read before the requests start, because the invite-info callback and the share
        // link both read fields from tmUser.
        tmUser = TMSharedPUtil.getTMUser(this);
        getConfigs();
        getMyinviteInfo();//我的邀请信息
        getUnitInviteCode(false);
    }

    //获取单位邀请码
    private void getUnitInviteCode(final boolean showNow) {
        // Sends {"get_all":1}; only a response with code 200 and a data.list array reaches the
        // picker, and every other response is dropped without any message.
        TMUserAjaxModel userAjaxModel = TMUserAjaxModelImpl.getInstance(this);
        JsonObject param = new JsonObject();
        int getAll = 1;
        param.addProperty("get_all", getAll);
        userAjaxModel.getUnitInviteCode(param.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                TMLog.d(TAG, "getUnitInviteCode: " + response);
                JsonObject json = new Gson().fromJson(response, JsonObject.class);
                if (json != null && json.has("code")) {
                    if (200 != json.get("code").getAsInt()) {
                        onError(null, null);
                        return;
                    }
                    if (json.has("data")) {
                        JsonObject datajson = json.getAsJsonObject("data");
                        if (datajson.has("list")) {
                            JsonArray dataList = datajson.getAsJsonArray("list");
                            initSexPickerView(dataList, showNow);
                        }
                    }
                } else {
                    onError(null, null);
                }
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
            }

            @Override
            public void onError(Object tag, Throwable e) {

            }
        });
    }


    //获取我的邀请信息
    private void getMyinviteInfo() {
        // Fills the invite stats and locks whichever codes are already bound; a non-200 code or a
        // missing "code" field leaves the screen as it was.
        TMLoginedUserAjaxModelImpl.getInstance(this).getMyinviteInfo(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                TMLog.d(TAG, "getMyinviteInfo: " + response);
                JsonObject json = new Gson().fromJson(response, JsonObject.class);
                if (json != null && json.has("code")) {
                    if (200 == json.get("code").getAsInt()) {
                        if (json.has("data")) {
                            // A JSON null "data" is treated like no data: the page shows the
                            // locally cached member id as the user's own code and stops, so no
                            // rows are hidden.
                            JsonObject datajson = json.get("data").isJsonNull() ? null : json.getAsJsonObject("data");
                            if (datajson == null || datajson.isJsonNull()) {
                                my_code_tv.setText(tmUser.getMember_id() + "");
                                return;
                            }
                            // A code of 0 means nothing is bound; a non-zero code hides the row,
                            // fills and disables the field, and becomes oldPersonCode so addInvite
                            // will not resend it.
                            if (datajson.has("invitep_code") && datajson.get("invitep_code").getAsInt() != 0) {
                                rl_invite_p_code.setVisibility(View.GONE);
                                showPerson = false;
                                invite_code_et.setText(datajson.get("invitep_code").getAsInt() + "");
                                invite_code_et.setEnabled(false);
                                oldPersonCode = datajson.get("invitep_code").getAsInt() + "";
                            }
                            // The same rule for the unit code; the picker icon is disabled too, so
                            // a bound unit code cannot be replaced from the list.
                            if (datajson.has("invitec_code") && datajson.get("invitec_code").getAsInt() != 0) {
                                ll_invite_unit.setVisibility(View.GONE);
                                showUnit = false;
                                invite_unit_code_et.setText(datajson.get("invitec_code").getAsInt() + "");
                                oldUnitCode = datajson.get("invitec_code").getAsInt() + "";
                                invite_unit_code_et.setEnabled(false);
                                iv_select_invite_unit.setEnabled(false);
                            }
                            if (datajson.has("invite_num"))
                                tv_invite_man_count.setText(datajson.get("invite_num").getAsInt() + "");
                            if (datajson.has("member_id")) {
                                // The server's member_id is preferred for the displayed own code;
                                // the cached user id is used only when the field is absent.
                                my_code_tv.setText(datajson.get("member_id").getAsInt() + "");
                            } else {
                                my_code_tv.setText(tmUser.getMember_id() + "");
                            }
                            // Runs only on this full-data path, after both rows may have been
                            // hidden.
                            checkShow();
                        } else {
                            my_code_tv.setText(tmUser.getMember_id() + "");
                        }
                    } else {
                        onError(null, null);
                    }
                } else {
                    onError(null, null);
                }
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
            }

            @Override
            public void onError(Object tag, Throwable e) {

            }
        });
    }

    /**
     * Hides the submit button once neither a person row nor a unit row is still shown; nothing
     * ever makes it visible again.
     */
    private void checkShow() {
        Log.i("showwhl", "onNext: " + showPerson + "--" + showUnit);
        if (!showPerson && !showUnit) {
            submit_btn.setVisibility(View.GONE);
        }
    }

    //返回相关提示文字
    private void getConfigs() {
        // The settings sit two levels down, under data.data; a JSON null at the inner level ends
        // the handler without changing the page.
        TMUserAjaxModelImpl.getInstance(this).getInviteConfigs(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                TMLog.d(TAG, "getConfigs: " + response);
                JsonObject json = new Gson().fromJson(response, JsonObject.class);
                if (json != null && json.has("code")) {
                    if (200 != json.get("code").getAsInt()) {
                        onError(null, null);
                        return;
                    }
                    if (json.has("data")) {
                        JsonObject datajson = json.getAsJsonObject("data");
                        if (datajson.has("data")) {
                            datajson = datajson.getAsJsonObject("data");
                            if (datajson == null || datajson.isJsonNull()) return;
                            if (datajson.has("content"))
                                tv_invite_copywriting.setText(datajson.get("content").getAsString());
                            // kagezo_unit equal to 1 hides the unit row on its own, whatever
                            // invite-info returns, and may hide the submit button too if the
                            // person row is already gone.
                            if (datajson.has("kagezo_unit") && datajson.get("kagezo_unit").getAsInt() == 1) {
                                ll_invite_unit.setVisibility(View.GONE);
                                showUnit = false;
                                checkShow();
                            }
                            if (datajson.has("point"))
                                tv_invite_score_per.setText(datajson.get("point").getAsString());

                            if (datajson.has("background_url_self")) {
                                // Glide loads the background only for a non-empty URL, so the
                                // layout's default image stays when none is configured.
                                if (!TextUtils.isEmpty(datajson.get("background_url_self").getAsString())) {
                                    Glide.with(InviteAwardActivity.this).load(datajson.get("background_url_self").getAsString()).into(ivInviteBg);
                                }
                            }

                        }
                    }
                } else {
                    onError(null, null);
                }
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
            }

            @Override
            public void onError(Object tag, Throwable e) {

            }
        });
    }


    //提交邀请码
    private void addInvite() {
        // Only non-empty fields overwrite the stored values. A field cleared after an earlier tap
        // keeps its old newPersonCode or newUnitCode, and that value is what gets compared and
        // sent.
        if (!TextUtils.isEmpty(invite_code_et.getText())) {
            newPersonCode = invite_code_et.getText().toString();
        }
        if (!TextUtils.isEmpty(invite_unit_code_et.getText())) {
            newUnitCode = invite_unit_code_et.getText().toString();
        }

        if (TextUtils.isEmpty(invite_code_et.getText()) && TextUtils.isEmpty(invite_unit_code_et.getText())) {
            Toast.makeText(this, "您还没输入哦", Toast.LENGTH_SHORT).show();
        }
        // Compares against the code shown on the page, which is the server's member_id or the
        // cached id. If your own code is 8 and the person field holds "8", submission stops here.
        if (newPersonCode.equals(my_code_tv.getText().toString())) {
            Toast.makeText(this, "不能输入自己的邀请码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Nothing is sent when both values match what the server holds. For example, with the
        // person code bound as "12" and the unit field left empty, newPersonCode "12" equals
        // oldPersonCode and newUnitCode "" equals oldUnitCode, so the method returns silently.
        if (newUnitCode.equals(oldUnitCode) && newPersonCode.equals(oldPersonCode)) {
            return;
        }
        mDialogLoading.show();
        TMLoginedUserAjaxModel userAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(this);
        JsonObject param = new JsonObject();
        // Only changed fields go into the request, as strings. With person "12" already bound and
        // unit "345" typed, the body is {"invitec_code":"345"}.
        if (!newPersonCode.equals(oldPersonCode)) {
            param.addProperty("invitep_code", newPersonCode);
        }
        if (!newUnitCode.equals(oldUnitCode)) {
            param.addProperty("invitec_code", newUnitCode);
        }
        // Every callback dismisses the loading dialog first; a 200 code shows a success toast and
        // closes the page.
        userAjaxModel.addInvite(param.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                dismiss();
                TMLog.d(TAG, "addInvite: " + response);
                JsonObject json = new Gson().fromJson(response, JsonObject.class);
                if (json != null && json.has("code")) {
                    if (200 == json.get("code").getAsInt()) {
                        Toast.makeText(InviteAwardActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // A non-200 response is passed to onError with the server's "msg" when
                        // present, so that text becomes the toast.
                        onError(null, new Throwable(json.has("msg") ? json.get("msg").getAsString() : "提交失败,请联系管理员"));
                    }
                } else {
                    onError(null, null);
                }
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                dismiss();
            }

            @Override
            public void onError(Object tag, Throwable e) {
                dismiss();
                // An error with no message, including the null passed for a response without
                // "code", gets the generic failure toast.
                if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                    Toast.makeText(InviteAwardActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(InviteAwardActivity.this, "提交失败,请联系管理员", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each click is first reported to the tracking agent; only the back area has its own
        // action here.
        AutoTrackerAgent.onViewClick(v);
        if (v.getId() == R.id.back_rl) {
            finish();
        }
    }

    //搜索单位后回填单位邀请码
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Expects the search screen to return RESULT_OK with the chosen unit's code in the
        // "result" extra; other results leave the field unchanged.
        if (requestCode == 333 && resultCode == RESULT_OK) {
            invite_unit_code_et.setText(data.getStringExtra("result"));
        }
    }

    /**
     * 底部弹出单位选择框
     *
     * @param dataList 选择列表
     */
    private void initSexPickerView(final JsonArray dataList, final boolean showNow) {
        // The picker is built once, from the first unit list received. Later calls reuse it, so
        // its items and the dataList used by its listener stay those of that first response.
        if (sexPickerView == null) {
            sex = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                // Each list entry must carry "unit_name" as the visible label and "invitec_code"
                // as the value; the picker shows the names in list order.
                sex.add(dataList.get(i).getAsJsonObject().get("unit_name").getAsString());
            }
            //条件选择器
            sexPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    // options1 is the selected index in that same list, so picking the second name
                    // writes the second entry's invitec_code into the unit field.
                    invite_unit_code_et.setText(dataList.get(options1).getAsJsonObject().get("invitec_code").getAsString());
                }
            }).setSubmitText("确定")//确定按钮文字
                    .setCancelText("取消")//取消按钮文字
                    .setTitleText("")//标题
                    .setSubCalSize(18)//确定和取消文字大小
                    .setTitleSize(20)//标题文字大小
                    .setContentTextSize(18)//滚轮文字大小
                    .setTextColorCenter(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.wheel_center_text_color_night))//设置选中项文字颜色
                    .setTitleColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_title_color : R.color.wheel_title_color_night))//标题文字颜色
                    .setSubmitColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.wheel_btn_color_night))//确定按钮文字颜色
                    .setCancelColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.wheel_btn_color_night))//取消按钮文字颜色
                    .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                    .setOutSideCancelable(false)//点击外部dismiss default true
                    .setBgColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R.color.wheel_bg_color_night))
                    .setTitleBgColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R.color.wheel_bg_color_night))
                    .build();

            sexPickerView.setPicker(sex);
        }

        // An empty list still builds the picker but never opens it, so tapping the select icon
        // with no units does nothing visible.
        if (showNow && dataList.size() > 0) {
            sexPickerView.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout headerLayout = findViewById(R.id.base_header_rl);
    }
}
