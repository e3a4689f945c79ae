/*
 * Screen that binds a mobile number either to a third-party login or to an already signed-in
 * member, chosen once from the launching intent. The user types a number, requests an SMS code
 * (which starts a countdown on the code button), then submits; the shared type field routes the
 * submit to the third-party or member endpoint. On success the returned member and token are saved
 * with TMSharedPUtil and a ModifyMemberSuccessEvent is posted. The back key is swallowed, and on
 * destroy a member-mode session whose stored user still has no mobile is cleared.
 */
package com.pelnelix.ventures.usercenter.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.tools.TMCountDown;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.LoginByValidateCodeActivity;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UserCenterActivity;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class BindMobileNewActivity extends UCBaseActivity {

    /**
     * Binding mode: 0 before initIntent decides, 1 for a third-party login payload in jsonCode, 2
     * for a member identified by memberCode. Any other value makes submit do nothing.
     */
    private int type = 0;
    private String memberCode;//会员member_code
    /**
     * Third-party login payload from the "data" extra; bindThirdAccount adds mobile and code to it
     * in place, so a retry overwrites the same keys.
     */
    private JsonObject jsonCode;

    private TextView tvSkip;
    private EditText mobileEt;
    private EditText validateCodeEt;
    private TextView validateCodeBtn;
    private Button bindButton;
    /**
     * When true the header back icon is hidden, which with the blocked back key leaves binding as
     * the main way out.
     */
    private boolean appBindMobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile_new);
        initIntent();
        initView();
    }

    /**
     * Extras are checked in a fixed order: "data" wins over "member_code", which wins over
     * "appBindMobile", which wins over the stored signed-in user. finish() only schedules closing,
     * so initView still runs after it.
     */
    private void initIntent() {
        Intent intent = getIntent();
        // Read before the branches so the flag holds whichever branch is taken.
        appBindMobile = intent != null && intent.getBooleanExtra("appBindMobile", false);
        if (intent != null && intent.hasExtra("data")) {
            type = 1;
            String data = intent.getStringExtra("data");
            jsonCode = new Gson().fromJson(data, JsonObject.class);
        } else if (intent != null && intent.hasExtra("member_code")) {
            type = 2;
            memberCode = intent.getStringExtra("member_code");
        } else if (intent != null && intent.hasExtra("appBindMobile")) {
            appBindMobile = intent.getBooleanExtra("appBindMobile", false);
            // The stored user is read twice; if it is missing, type stays 0 and the screen closes.
            if (TMSharedPUtil.getTMUser(this) != null) {
                type = 2;
                memberCode = TMSharedPUtil.getTMUser(this).getMember_code();
            } else {
                finish();
            }
        } else if (TMSharedPUtil.getTMUser(this) != null) {
            // the action <package>.usercenter.bindingMobile (no extras): the signed-in member binds
            type = 2;
            memberCode = TMSharedPUtil.getTMUser(this).getMember_code();
        } else {
            finish();
        }
    }


    /**
     * Finds the views and wires clicks; theme colours are applied separately in initTheme.
     */
    private void initView() {
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        if (titleTv != null){
            titleTv.setText("绑定手机号");
        }
        TextView backTv = (TextView)findViewById(R.id.back_tv);
        if (backTv != null){backTv.setVisibility(View.GONE);};
        ImageView mBackIv = (ImageView)findViewById(R.id.common_back_iv);
        if (appBindMobile){
            mBackIv.setVisibility(View.GONE);
        }

        mobileEt = (EditText) findViewById(R.id.mobile_et);
        validateCodeEt = (EditText) findViewById(R.id.validate_code_et);
        validateCodeBtn = (TextView) findViewById(R.id.validate_code_btn);
        bindButton = (Button) findViewById(R.id.bind_btn);
        tvSkip = (TextView) findViewById(R.id.tv_skip);

        // The skip link is hidden, though its click handler below is still wired.
        tvSkip.setVisibility(View.GONE);
        // throttleFirst passes only the first click in each one-second window, so a quick double
        // tap sends a single code request or bind call.
        RxView.clicks(validateCodeBtn).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                getValidateCode();
            }
        });
        RxView.clicks(bindButton).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                goBindMobile();
            }
        });
        RxView.clicks(tvSkip).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                finish();
            }
        });

        // Keeps the code button enabled only while the text is a valid mobile number; its state
        // before the first edit comes from the layout.
        mobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String mobileString = editable.toString();
                if (TMAccountValidatorUtil.isMobile(mobileString)) {
                    validateCodeBtn.setEnabled(true);
                } else {
                    validateCodeBtn.setEnabled(false);
                }
            }
        });

    }

    /**
     * Re-validates the number even though the button is gated, then requests a code with the login
     * purpose; the countdown starts only when the server answers code 200.
     */
    private void getValidateCode() {
        String mobileString = mobileEt.getText().toString();
        // Stays 0 when a request is sent, so the toast at the end shows only for a validation
        // failure.
        int alertStringResId = 0;
        if (TextUtils.isEmpty(mobileString)) {
            alertStringResId = R.string.common_mobile_is_null;
        } else if (!TMAccountValidatorUtil.isMobile(mobileString)) {
            alertStringResId = R.string.common_mobile_not_incorrect;
        } else {
            JsonObject paramsObject = new JsonObject();
            paramsObject.addProperty("mobile", mobileString);
            paramsObject.addProperty("state", TMUCConstant.ValidateCodeType.TYPE_LOGIN);
            TMModelManager.getInstance(this).getValidateCode(paramsObject.toString(), new TMValidateCodeCallback<TMValidateCode>() {

                @Override
                public void onNext(Object tag, int id, String url, TMValidateCode entry) {
                    if (entry.getCode() == 200) {
                        try {
                            // Disabling can throw only from the Consumer signature; the exception
                            // is ignored so the countdown still starts.
                            RxView.enabled(validateCodeBtn).accept(false);
                        } catch (Exception e) {
                        }
                        TMCountDown.interval(1l, new TMCountDown.IRxNext() {
                            @Override
                            public void doNext(long aLong) throws Exception {
                                // Each tick shows 60 minus the tick count, e.g. tick 1 shows 59
                                // and tick 59 shows 1; at tick 60 the button is re-enabled, its
                                // label reset and the countdown cancelled.
                                if (60 - aLong <=0){
                                    RxView.enabled(validateCodeBtn).accept(true);
                                    RxTextView.text(validateCodeBtn).accept("验证码");
                                    TMCountDown.cancel();
                                }else {
                                    RxTextView.text(validateCodeBtn).accept(getString(R.string.common_validate_code_count_down, 60 - aLong));
                                }
                            }
                        });
                    } else {
                        // A non-200 answer shows the server's message and leaves the button
                        // usable.
                        Toast.makeText(BindMobileNewActivity.this, entry.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Object tag, Throwable throwable) {
                    Toast.makeText(BindMobileNewActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(Object tag, Throwable throwable) {

                }

            });
        }
        if (alertStringResId != 0) {
            Toast.makeText(BindMobileNewActivity.this, getString(alertStringResId), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks empty number, then number format, then empty code, stopping at the first failure;
     * only when all pass is the request sent for the current type.
     */
    private void goBindMobile() {
        String mobileString = mobileEt.getText().toString();
        String validateCodeString = validateCodeEt.getText().toString();
        int alertStringResId = 0;
        if (TextUtils.isEmpty(mobileString)) {
            alertStringResId = R.string.common_mobile_is_null;
        } else if (!TMAccountValidatorUtil.isMobile(mobileString)) {
            alertStringResId = R.string.common_mobile_not_incorrect;
        } else if (TextUtils.isEmpty(validateCodeString)) {
            alertStringResId = R.string.common_validate_code_is_null;
        } else {
            if (type == 1) {
                bindThirdAccount(mobileString, validateCodeString);
            } else if (type == 2) {
                bindSystemAccount(mobileString, validateCodeString);
            }
        }
        if (alertStringResId != 0) {
            Toast.makeText(BindMobileNewActivity.this, getString(alertStringResId), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 绑定三方账号
     *
     * @param mobileString       手机号
     * @param validateCodeString 验证码
     */
    private void bindThirdAccount(String mobileString, String validateCodeString) {
        // Sends the third-party payload with the mobile and code through thirdLogin with an
        // encrypted header.
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        jsonCode.addProperty("mobile", mobileString);
        jsonCode.addProperty("code", validateCodeString);
        TMUserAjaxModelImpl.getInstance(this, tmEncryptBean.getEncryptHeader()).thirdLogin(jsonCode.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String entry) {
                Log.d(TAG, "onNext: " + entry);
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(entry, JsonObject.class);
                // A body without "code" is reported the same way as a transport error.
                if (jsonObject != null && jsonObject.has("code")) {
                    int code = jsonObject.get("code").getAsInt();
                    // Success needs data.member_info and data.token; if either is absent nothing
                    // is shown and the screen stays open.
                    if (200 == code) {
                        // 有登录信息返回则为成功
                        if (jsonObject.has("data")) {
                            JsonObject dataObject = jsonObject.getAsJsonObject("data");
                            if (dataObject != null && dataObject.has("member_info")) {
                                TMUser tmUser = gson.fromJson(dataObject.getAsJsonObject("member_info").toString(), TMUser.class);
                                if (dataObject.has("token") && tmUser != null) {
                                    if (dataObject.has("appname")){
                                        // appname is optional and copied only when present.
                                        tmUser.setAppName(dataObject.get("appname").getAsString());

                                    }
                                    tmUser.setToken(dataObject.get("token").getAsString());
                                    // The new user with its token replaces the stored user before
                                    // the event is posted, so listeners read the updated account.
                                    TMSharedPUtil.saveTMUser(BindMobileNewActivity.this, tmUser);
                                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                                    Toast.makeText(BindMobileNewActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        }
                    } else if (code == 511) {
                        new AlertDialog.Builder(BindMobileNewActivity.this).setMessage("绑定失败，该手机号已经被绑定，请更换手机号或者使用该手机号登录后前往“个人中心”解绑第三方账号后再进行绑定。").setPositiveButton("前往解绑", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Posted before leaving so other screens refresh even though no
                                // binding took place.
                                EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                                startActivity(new Intent(BindMobileNewActivity.this, LoginByValidateCodeActivity.class));
                                finish();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        // Any other code shows the server's "msg" field.
                        Toast.makeText(BindMobileNewActivity.this, jsonObject.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(BindMobileNewActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable throwable) {
                Toast.makeText(BindMobileNewActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable throwable) {
                Toast.makeText(BindMobileNewActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * 给当前登录用户绑定手机号
     *
     * @param mobileString       手机号
     * @param validateCodeString 验证码
     */
    private void bindSystemAccount(String mobileString, String validateCodeString) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        // Built fresh on every call, unlike the third-party payload which is reused.
        JsonObject cashInfo = new JsonObject();
        cashInfo.addProperty("mobile", mobileString);
        cashInfo.addProperty("code", validateCodeString);
        cashInfo.addProperty("member_code", memberCode);
        cashInfo.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
        TMLoginedUserAjaxModelImpl.getInstance(this, tmEncryptBean.getEncryptHeader()).bindMobile(cashInfo.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String entry) {
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(entry, JsonObject.class);
                if (jsonObject != null && jsonObject.has("code")) {
                    int code = jsonObject.get("code").getAsInt();
                    if (200 == code) {
                        // 有登录信息返回则为成功
                        if (jsonObject.has("data")) {
                            JsonObject dataObject = jsonObject.getAsJsonObject("data");
                            if (dataObject != null && dataObject.has("member_info")) {
                                TMUser tmUser = gson.fromJson(dataObject.getAsJsonObject("member_info").toString(), TMUser.class);
                                // Same success rule as the third-party path: member_info and token
                                // must both be present.
                                if (dataObject.has("token") && tmUser != null) {
                                    if (dataObject.has("appname")){
                                        tmUser.setAppName(dataObject.get("appname").getAsString());

                                    }
                                    tmUser.setToken(dataObject.get("token").getAsString());
                                    TMSharedPUtil.saveTMUser(BindMobileNewActivity.this, tmUser);
                                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                                    Toast.makeText(BindMobileNewActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                                    // Unlike the third-party path, success opens the user centre
                                    // before closing.
                                    startActivity(new Intent(BindMobileNewActivity.this, UserCenterActivity.class));
                                    finish();
                                }
                            }
                        }
                    } else {
                        // Any non-200 code shows the server's "msg" field.
                        Toast.makeText(BindMobileNewActivity.this, jsonObject.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(BindMobileNewActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable throwable) {
                Toast.makeText(BindMobileNewActivity.this, "网络错误", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onCancel(Object tag, Throwable throwable) {
                Toast.makeText(BindMobileNewActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }

        });
    }


    /**
     * Reports the click to the tracker first; only the back_rl header area has an action, closing
     * the screen.
     */
    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        if (id == R.id.back_rl) {
            finish();
        }
    }

    /**
     * In member mode, a stored user that still has no mobile is cleared and the change is
     * broadcast, so leaving without binding does not keep that user stored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A successful bind has already saved a user carrying the new mobile, so this check leaves
        // it in place.
        if (type == 2 && TMSharedPUtil.getTMUser(this) != null && TextUtils.isEmpty(TMSharedPUtil.getTMUser(this).getMobile())) {
            TMSharedPUtil.clearTMUser(this);
            EventBus.getDefault().post(new ModifyMemberSuccessEvent());
        }
    }

    /**
     * Uses bindButton and validateCodeBtn, so it must run after initView has found them.
     */
    @Override
    protected void initTheme() {
        super.initTheme();
        View rlHeader = findViewById(R.id.base_header_rl);
        if (rlHeader != null) {
            rlHeader.setBackgroundColor(themeColor);
        }

        bindButton.setBackground(createCommonButton(themeColor));

        // Both outlines are 13 dp rounded rectangles with a 1 px stroke: theme colour when
        // enabled, light gray when disabled.
        GradientDrawable enableBackground = new GradientDrawable();
        enableBackground.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics()));
        enableBackground.setStroke(1, themeColor);
        enableBackground.setShape(GradientDrawable.RECTANGLE);
        GradientDrawable disableBackground = new GradientDrawable();
        disableBackground.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics()));
        disableBackground.setStroke(1, getResources().getColor(R.color.common_light_gray_text_color3));
        disableBackground.setShape(GradientDrawable.RECTANGLE);

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The empty state set matches every state, so it must be added after the enabled entry or
        // it would always win.
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, enableBackground);
        stateListDrawable.addState(new int[]{}, disableBackground);
        validateCodeBtn.setBackground(stateListDrawable);

        // Same order rule as the backgrounds: the enabled entry first, the empty catch-all last.
        int[][] colors = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{}
        };
        int[] color = new int[]{
                themeColor,
                getResources().getColor(R.color.common_light_gray_text_color3),
        };
        ColorStateList colorStateList = new ColorStateList(colors, color);
        validateCodeBtn.setTextColor(colorStateList);
    }

    // 屏蔽返回键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes both the down and up events of the back key, so back never reaches the
        // activity; the screen closes only through a bind result, the 511 dialog or the back_rl
        // click.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
