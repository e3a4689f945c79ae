/*
 * Runs a phone login screen that picks, from server config fetched at creation, between a
 * code-only form (llloginA) and a code-plus-password form (llloginB), and also offers third-party
 * logins. Requesting a code starts a countdown that disables the code button. The shared
 * inCountDown flag stops the mobile watchers from re-enabling that button early. Each successful
 * login path ends in requestMemberNewInfo, which loads member data, may show a first-login reward
 * and posts ModifyMemberSuccessEvent. This activity subscribes to that event, posts a login result
 * message and finishes. Config flags set in getConfig steer the layout, the way codes are sent and
 * the bind-mobile step.
 */
package com.pelnelix.ventures.usercenter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.kh.keyboard.KeyBoardDialogUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.event.TMCallBackMessageEvent;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.share.login.LoginConstant;
import com.pelnelix.ventures.share.login.LoginUtil;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.tools.TMCountDown;
import com.pelnelix.ventures.tools.TMFunctionUtil;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.MemberPointChangeEvent;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.server.bean.PointConfig;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.view.BindMobileNewActivity;
import com.pelnelix.ventures.usercenter.view.ForgetPasswordNewActivity;
import com.pelnelix.ventures.usercenter.view.PcMianzheshenminActivity;
import com.pelnelix.ventures.usercenter.widget.dialog.DialogLoading;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 验证码登录
 */
public class LoginByValidateCodeActivity extends UCBaseActivity implements View.OnClickListener {

    /**
     * Length of the code-button countdown, compared against each tick. The label shows
     * MAX_COUNT_TIME - tick, so tick 45 shows 15. Once the difference reaches 0, the button is
     * re-enabled and the countdown is cancelled.
     */
    private static long MAX_COUNT_TIME = 60L;
    /**
     * Copied from the login or third-party response and read later in requestMemberNewInfo to
     * decide whether a first-login reward dialog is offered.
     */
    private boolean isFirstLogin = false;
    private EditText mobileEt;
    private EditText validateCodeEt;
    private TextView validateCodeBtn;
    private ImageView imageVerify;
    private EditText verifyEt;
    private Button loginBtn;
    private TextView loginByPasswordTv;
    private CheckBox agreeRb;
    private TextView validatePrivacyAgreement;
    private TextView validate_privacy_agreemen_yinshi;
    private ImageView weichatThirhLogin;
    private ImageView qqThirhLogin;
    private ImageView weiboThirhLogin;
    /**
     * Alternative form containers. initView shows exactly one of them, and onClick checks whether
     * llloginA is visible to choose which login method runs.
     */
    private LinearLayout llloginA;
    private LinearLayout llloginB;
    /**
     * Mobile, code and password inputs of the llloginB form. All three must be filled, with a
     * valid mobile and agreeRb checked, for the watchers to enable loginBtn.
     */
    private EditText mobile_et_double;
    private EditText validate_code_et_double;
    private EditText password_et_double;
    private TextView validate_code_btn_double;
    private TextView forget_password_tv_double;
    private TMModelManager tmModelManager;
    private DialogLoading mDialogLoading;
    /**
     * True while either code button shows remaining seconds. Both forms share it, so a countdown
     * started on one also stops the mobile watcher of the other from enabling its code button.
     */
    private boolean inCountDown;
    /**
     * Token made by getVerify and embedded in the captcha image URL, so the server can pair the
     * image with a later request that carries the same token.
     */
    private String round_verify;
    /**
     * Set when config key appVerify has value "1". getValidateCode then sends the code through
     * TMFunctionUtil.sendMessage instead of tmModelManager.getValidateCode.
     */
    boolean appVerify = false;
    /**
     * Set when config key editInformation has value "1". While it is true, no path opens
     * BindMobileNewActivity, and a 510 third-party reply falls through to a plain error toast.
     */
    private boolean cantEditInformation;
    /**
     * Set from config key appBindMobile and passed on as an extra each time BindMobileNewActivity
     * is started.
     */
    boolean appBindMobile = false;

    @SuppressLint("CheckResult")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_validate_new);
        // Fetches config first. Its callbacks touch views such as llloginA and password_et_double
        // that are only bound further down, so they rely on running after onCreate returns.
        getConfig();
        mDialogLoading = new DialogLoading(this);
        // greenrobot EventBus throws if the same subscriber registers twice, hence the check.
        // Registration lets showMemberInfo receive ModifyMemberSuccessEvent, and onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mobileEt = (EditText) findViewById(R.id.mobile_et);
        validateCodeEt = (EditText) findViewById(R.id.validate_code_et);
        validateCodeBtn = (TextView) findViewById(R.id.validate_code_btn);
        verifyEt = (EditText) findViewById(R.id.verify_et);
        llVerify = findViewById(R.id.llVerify);
        imageVerify = findViewById(R.id.imageVerify);
        // Tapping the captcha image loads a fresh one under a new round_verify token.
        imageVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                getVerify();
            }
        });
        loginBtn = (Button) findViewById(R.id.login_btn);
        loginByPasswordTv = (TextView) findViewById(R.id.login_by_password_tv);
        validatePrivacyAgreement = (TextView) findViewById(R.id.validate_privacy_agreement);
        agreeRb = (CheckBox) findViewById(R.id.agree_protocol_rb);
        // Login starts disabled; the checkbox listener below and the text watchers toggle it.
        loginBtn.setEnabled(false);
        // Toggles loginBtn from the agreement box alone, without looking at the fields, so
        // checking it enables login. The watchers re-check the fields on the next edit, and the
        // login methods validate again before sending.
        agreeRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        weichatThirhLogin = (ImageView) findViewById(R.id.weichatThirhLogin);
        qqThirhLogin = (ImageView) findViewById(R.id.qqThirhLogin);
        weiboThirhLogin = (ImageView) findViewById(R.id.weiboThirhLogin);

        // Each third-party button shows only when its app id is configured. If all three ids are
        // empty, the whole third-party row is removed.
        if (!TextUtils.isEmpty(LoginConstant.WX_APP_ID)) {
            Log.i("shareConfig", "WX_APP_ID: " + LoginConstant.WX_APP_ID);
            weichatThirhLogin.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(LoginConstant.QQ_APP_ID)) {
            Log.i("shareConfig", "QQ_APP_ID: " + LoginConstant.QQ_APP_ID);
            qqThirhLogin.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(LoginConstant.WB_APP_ID)) {
            Log.i("shareConfig", "WB_APP_ID: " + LoginConstant.WB_APP_ID);
            weiboThirhLogin.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(LoginConstant.WX_APP_ID) && TextUtils.isEmpty(LoginConstant.QQ_APP_ID) && TextUtils.isEmpty(LoginConstant.WB_APP_ID)) {
            findViewById(R.id.ll_third_login).setVisibility(View.GONE);
        }

        loginBtn.setOnClickListener(this);
        loginByPasswordTv.setOnClickListener(this);
        validatePrivacyAgreement.setOnClickListener(this);

        tmModelManager = TMModelManager.getInstance(this);

        validate_privacy_agreemen_yinshi = (TextView) findViewById(R.id.validate_privacy_agreemen_yinshi);
        // throttleFirst passes the first click and drops further clicks for one second, so a
        // double tap cannot start duplicate requests or screens.
        com.jakewharton.rxbinding2.view.RxView
                .clicks(validate_privacy_agreemen_yinshi)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goToPcMianzheshenminActivity();
                    }
                });

        com.jakewharton.rxbinding2.view.RxView
                .clicks(validateCodeBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        getValidateCode();
                    }
                });
        // The three third-party buttons pass types 2, 1 and 3 to thirdLoginNew. Type 2 is also the
        // one for which thirdTMLoginUtilCancel adds an openid field.
        com.jakewharton.rxbinding2.view.RxView
                .clicks(weichatThirhLogin)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        thirdLoginNew(2);
                    }
                });

        com.jakewharton.rxbinding2.view.RxView
                .clicks(qqThirhLogin)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        thirdLoginNew(1);
                    }
                });

        com.jakewharton.rxbinding2.view.RxView
                .clicks(weiboThirhLogin)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        thirdLoginNew(3);
                    }
                });

        findViewById(R.id.tool_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                onBackPressed();
            }
        });


        mobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code button is enabled only for a valid mobile while no countdown runs.
                // Without the inCountDown check, editing the number mid-countdown would re-enable
                // the button and allow a resend.
                if (TMAccountValidatorUtil.isMobile(s.toString()) && !inCountDown) {
                    validateCodeBtn.setEnabled(true);
                } else {
                    validateCodeBtn.setEnabled(false);
                }

            }
        });

        validateCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String validateCode = s.toString();
                String mobile = mobileEt.getText().toString();
                // Enables login for the llloginA form only when the mobile is valid, a code was
                // typed and the agreement is checked. Only edits to the code field trigger this
                // check.
                if (TMAccountValidatorUtil.isMobile(mobile) && !TextUtils.isEmpty(validateCode) && agreeRb.isChecked()) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }

            }
        });
        // Binds the llloginB views; the getConfig callbacks and initView depend on these fields.
        llloginA = findViewById(R.id.llloginA);
        llloginB = findViewById(R.id.llloginB);
        mobile_et_double = findViewById(R.id.mobile_et_double);
        validate_code_et_double = findViewById(R.id.validate_code_et_double);
        password_et_double = findViewById(R.id.password_et_double);
        validate_code_btn_double = findViewById(R.id.validate_code_btn_double);
        forget_password_tv_double = findViewById(R.id.forget_password_tv_double);

        mobile_et_double.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TMAccountValidatorUtil.isMobile(s.toString()) && !inCountDown) {
                    validate_code_btn_double.setEnabled(true);
                } else {
                    validate_code_btn_double.setEnabled(false);
                }

            }
        });

        validate_code_et_double.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String validateCode = s.toString();
                String mobile = mobile_et_double.getText().toString();
                String password = password_et_double.getText().toString();
                // Same rule as the password watcher below, so whichever of the two fields is
                // edited last decides the button state. Mobile edits in this form only affect the
                // code button.
                if (TMAccountValidatorUtil.isMobile(mobile) && !TextUtils.isEmpty(validateCode) && !TextUtils.isEmpty(password) &&  agreeRb.isChecked()) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }

            }
        });

        password_et_double.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                String mobile = mobile_et_double.getText().toString();
                String validateCode = validate_code_et_double.getText().toString();
                if (TMAccountValidatorUtil.isMobile(mobile) && !TextUtils.isEmpty(validateCode) && !TextUtils.isEmpty(password) && agreeRb.isChecked()) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }

            }
        });
        com.jakewharton.rxbinding2.view.RxView
                .clicks(validate_code_btn_double)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Sends the code for the llloginB form through TMFunctionUtil.sendMessage
                        // without checking the number here. The button can only be clicked after
                        // its watcher has seen a valid mobile.
                        TMFunctionUtil.sendMessage(LoginByValidateCodeActivity.this, mobile_et_double.getText().toString(), new TMFunctionUtil.MsgCallBack() {
                            @Override
                            public void onSuccess() {
                                try {
                                    // accept is declared to throw Exception, hence the try.
                                    // Disabling before the countdown starts keeps the button off
                                    // even before the first tick arrives.
                                    com.jakewharton.rxbinding2.view.RxView.enabled(validate_code_btn_double).accept(false);
                                } catch (Exception e) {

                                }
                                // With MAX_COUNT_TIME = 60, tick 1 shows 59. Tick 60 gives 0,
                                // which restores the fixed label, re-enables the button, cancels
                                // the countdown and clears inCountDown.
                                TMCountDown.interval(1, new TMCountDown.IRxNext() {
                                    @Override
                                    public void doNext(long tick) throws Exception {
                                        if (MAX_COUNT_TIME - tick <= 0) {
                                            com.jakewharton.rxbinding2.view.RxView.enabled(validate_code_btn_double).accept(true);
                                            RxTextView.text(validate_code_btn_double).accept("验证码");
                                            TMCountDown.cancel();
                                            inCountDown = false;
                                        } else {
                                            RxTextView.text(validate_code_btn_double).accept(getString(R.string.common_validate_code_count_down, MAX_COUNT_TIME - tick));
                                            inCountDown = true;
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(String msg) {
                                Toast.makeText(LoginByValidateCodeActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });


                    }
                });
        // Eye icon that toggles plain and masked display of password_et_double in onClick.
        iv_show_pwd = findViewById(R.id.iv_show_pwd);
        iv_show_pwd.setOnClickListener(this);

        forget_password_tv_double.setOnClickListener(this);
    }

    /**
     * Set when config key appSms has value "1". It selects the llloginB form in initView and makes
     * login_by_password_tv open LoginRegisterActivity.
     */
    boolean appSms = false;

    /**
     * 从后台获取各种配置
     */
    private void getConfig() {
        // Reads the reply as {code, data: {data: [{key, value}, ...]}}. Each entry must hold
        // string key and value, since both are read with getAsString.
        TMUserAjaxModelImpl.getInstance(this)
                .getConfigs(new RxStringCallback() {
                    @Override
                    public void onNext(Object object, String string) {
                        Log.d(TAG, "getConfigs: " + string);
                        JsonObject jsonObject = new Gson().fromJson(string, JsonObject.class);
                        if (jsonObject == null) {
                            return;
                        }
                        // Flags only turn true here and start false, so an absent key or any value
                        // other than "1" leaves a feature off. For example, [{key: "appSms",
                        // value: "1"}] alone sets only appSms, and initView then shows llloginB.
                        if (jsonObject.has("code")) {
                            int code = jsonObject.get("code").getAsInt();
                            if (code == 200) {
                                if (jsonObject.has("data")) {
                                    JsonObject shareJsonObject = jsonObject.getAsJsonObject("data");
                                    if (shareJsonObject.has("data")) {
                                        JsonArray shareJsonArray = shareJsonObject.getAsJsonArray("data");
                                        if (shareJsonArray != null && shareJsonArray.size() > 0) {
                                            for (int i = 0; i < shareJsonArray.size(); i++) {
                                                if (shareJsonArray.get(i).getAsJsonObject().get("key").getAsString().equals("appVerify")) {
                                                    if (shareJsonArray.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                                        appVerify = true;
                                                    }
                                                }
                                                if (shareJsonArray.get(i).getAsJsonObject().get("key").getAsString().equals("editInformation")) {
                                                    if (shareJsonArray.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                                        cantEditInformation = true;
                                                    }
                                                }
                                                if (shareJsonArray.get(i).getAsJsonObject().get("key").getAsString().equals("appBindMobile")) {
                                                    if (shareJsonArray.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                                        appBindMobile = true;
                                                    }
                                                }
                                                // An appKeyboardRecord value of "1" makes taps on
                                                // the password field open a KeyBoardDialogUtils
                                                // keyboard bound to that field.
                                                if (shareJsonArray.get(i).getAsJsonObject().get("key").getAsString().equals("appKeyboardRecord")) {
                                                    if (!TextUtils.isEmpty(shareJsonArray.get(i).getAsJsonObject().get("value").getAsString())) {
                                                        if (shareJsonArray.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                                            needAppKeyboardRecord = true;
                                                            password_et_double.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    AutoTrackerAgent.onViewClick(view);
                                                                    KeyBoardDialogUtils keyBoardDialogUtils = new KeyBoardDialogUtils(LoginByValidateCodeActivity.this, password_et_double);
                                                                    keyBoardDialogUtils.show(password_et_double);
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                                if (shareJsonArray.get(i).getAsJsonObject().get("key").getAsString().equals("appSms")) {
                                                    if (shareJsonArray.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                                        appSms = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Runs whenever the reply has a code, even a non-200 one. A reply
                            // without code skips this, leaving both forms as the layout defines
                            // them.
                            initView();
                            checkNeedAppKeyboardRecord();
                        }
                    }

                    @Override
                    public void onError(Object object, Throwable throwable) {
                        // On failure the form falls back to llloginA. checkNeedAppKeyboardRecord
                        // reads needAppKeyboardRecord before it is reset to false, so it sees the
                        // earlier value.
                        checkNeedAppKeyboardRecord();
                        needAppKeyboardRecord = false;
                        appSms = false;
                        initView();
                    }

                    @Override
                    public void onCancel(Object object, Throwable throwable) {

                    }
                });
    }

    /**
     * Shows exactly one form. In SMS mode, login_by_password_tv gets a fixed new label and
     * forget_password_tv_double appears.
     */
    private void initView() {
        if (appSms) {
            llloginB.setVisibility(View.VISIBLE);
            llloginA.setVisibility(View.GONE);
            loginByPasswordTv.setText("注册");
            forget_password_tv_double.setVisibility(View.VISIBLE);
        } else {
            llloginA.setVisibility(View.VISIBLE);
            llloginB.setVisibility(View.GONE);
        }
    }

    /**
     * 如果不需要记录键盘点击，则禁用点击
     */
    private void checkNeedAppKeyboardRecord() {
        // Without the custom keyboard, the password field is set not clickable and focusable on
        // touch, so typing goes through the system keyboard.
        if (!needAppKeyboardRecord) {
            password_et_double.setClickable(false);
            password_et_double.setFocusableInTouchMode(true);
        }
    }

    private LinearLayout llVerify;

    private void getVerify() {
        // The Android id plus the current time in milliseconds gives a new token on each call. The
        // same token goes into the image URL and is kept for the code request.
        round_verify = TMAndroid.getAndroidId(this) + System.currentTimeMillis();
        String url = TMServerConfig.BASE_URL + "/member/member/getVerify?round_verify=" + round_verify;
        Glide.with(this).load(url).into(imageVerify);
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int i = v.getId();
        // The visible form decides the login method; initView keeps only one form visible.
        if (i == R.id.login_btn) {
            hideKeyboard(loginBtn);
            if (llloginA.getVisibility() == View.VISIBLE) {
                loginByValidateCode();
            } else {
                loginByValidateCodeDouble();
            }


        } else if (i == R.id.login_by_password_tv) {
            // In SMS mode initView has relabelled this view, and the tap opens registration
            // instead of password login.
            if (!appSms) {
                Intent intent = new Intent(this, LoginByPassWordActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, LoginRegisterActivity.class);
                startActivity(intent);
            }


        } else if (i == R.id.validate_privacy_agreement) {
            Intent intent = new Intent();
            // Opens PcMianzheshenminActivity with type "b"; goToPcMianzheshenminActivity opens the
            // same screen with type "1".
            intent.putExtra("type", "b");
            intent.setClass(this, PcMianzheshenminActivity.class);
            startActivity(intent);

        } else if (i == R.id.back_rl) {
            finish();
        } else if (i == R.id.forget_password_tv_double) {
            startActivity(new Intent(this, ForgetPasswordNewActivity.class));
        } else if (i == R.id.iv_show_pwd) {
            // showPwd false means the text is masked. The tap then shows the text and sets the
            // show icon; the next tap masks it again.
            if (showPwd) {
                iv_show_pwd.setImageResource(R.drawable.tmuser_password_hide);
                password_et_double.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                iv_show_pwd.setImageResource(R.drawable.tmuser_password_show);
                password_et_double.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // Swapping the transformation moves the cursor, so it is put back at the end. For an
            // empty field the position is 0.
            password_et_double.setSelection(TextUtils.isEmpty(password_et_double.getText()) ? 0 : password_et_double.getText().length());
            showPwd = !showPwd;
        }
    }
    /**
     * showPwd tracks the current password display state toggled in onClick.
     */
    private ImageView iv_show_pwd;
    private boolean showPwd = false;
    /**
     * 前往查看用户协议
     */
    private void goToPcMianzheshenminActivity() {
        Intent intent = new Intent();
        intent.putExtra("type", "1");
        intent.setClass(this, PcMianzheshenminActivity.class);
        startActivity(intent);
    }


    /**
     * 获取验证码调用方法
     */
    private void getValidateCode() {
        // Checks the number in order, first empty and then format, each with its own toast, before
        // any request is made.
        String mobile = mobileEt.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
        } else if (appVerify) {
            // With appVerify set, the send goes through TMFunctionUtil.sendMessage, and its
            // success callback starts the same countdown on validateCodeBtn.
            TMFunctionUtil.sendMessage(this, mobileEt.getText().toString(), new TMFunctionUtil.MsgCallBack() {
                @Override
                public void onSuccess() {
                    try {
                        com.jakewharton.rxbinding2.view.RxView.enabled(validateCodeBtn).accept(false);
                    } catch (Exception e) {

                    }
                    TMCountDown.interval(1, new TMCountDown.IRxNext() {
                        @Override
                        public void doNext(long tick) throws Exception {
                            if (MAX_COUNT_TIME - tick <= 0) {
                                com.jakewharton.rxbinding2.view.RxView.enabled(validateCodeBtn).accept(true);
                                RxTextView.text(validateCodeBtn).accept("验证码");
                                TMCountDown.cancel();
                                inCountDown = false;
                            } else {
                                RxTextView.text(validateCodeBtn).accept(getString(R.string.common_validate_code_count_down, MAX_COUNT_TIME - tick));
                                inCountDown = true;
                            }
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    Toast.makeText(LoginByValidateCodeActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            // Request body is {mobile, state}, with state set to the login code type.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("mobile", mobile);
            jsonObject.addProperty("state", TMUCConstant.ValidateCodeType.TYPE_LOGIN);
            if (!appVerify) {
                tmModelManager.getValidateCode(jsonObject.toString(), new TMValidateCodeCallback<TMValidateCode>() {
                    @Override
                    public void onNext(Object object, int requestCode, String msg, TMValidateCode tmValidateCode) {
                        int code = tmValidateCode.getCode();
                        // A 200 reply disables the button and starts the countdown. Other codes
                        // show the server message and leave the button usable.
                        if (code == 200) {
                            try {
                                com.jakewharton.rxbinding2.view.RxView.enabled(validateCodeBtn).accept(false);
                            } catch (Exception e) {

                            }
                            TMCountDown.interval(1, new TMCountDown.IRxNext() {
                                @Override
                                public void doNext(long tick) throws Exception {
                                    if (MAX_COUNT_TIME - tick <= 0) {
                                        com.jakewharton.rxbinding2.view.RxView.enabled(validateCodeBtn).accept(true);
                                        RxTextView.text(validateCodeBtn).accept("验证码");
                                        TMCountDown.cancel();
                                        inCountDown = false;
                                    } else {
                                        RxTextView.text(validateCodeBtn).accept(getString(R.string.common_validate_code_count_down, MAX_COUNT_TIME - tick));
                                        inCountDown = true;
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(LoginByValidateCodeActivity.this, tmValidateCode.getMsg(), Toast.LENGTH_LONG).show();
                        }


                    }

                    @Override
                    public void onError(Object object, Throwable e) {
                        Toast.makeText(LoginByValidateCodeActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel(Object object, Throwable e) {

                    }
                });
            } else {

                // This request also carries round_verify and the typed captcha text. Every failure
                // reloads the captcha through getVerify, so the next attempt uses a fresh token
                // and image.
                TMUserAjaxModel tmUserAjaxModelTemp = TMUserAjaxModelImpl.getInstanceTemp(this);
                jsonObject.addProperty("round_verify", round_verify);
                jsonObject.addProperty("verify", verifyEt.getText().toString());
                tmUserAjaxModelTemp.sendMsgV2(jsonObject.toString(), new RxStringCallback() {
                    @Override
                    public void onNext(Object object, String string) {
                        Log.d(TAG, "sendMsgV2: " + string);
                        JsonObject jsonObject = new Gson().fromJson(string, JsonObject.class);
                        if (jsonObject == null) {
                            return;
                        }
                        if (jsonObject.has("code")) {
                            int code = jsonObject.get("code").getAsInt();
                            if (code == 200) {
                                try {
                                    com.jakewharton.rxbinding2.view.RxView.enabled(validateCodeBtn).accept(false);
                                } catch (Exception e) {

                                }
                                TMCountDown.interval(1, new TMCountDown.IRxNext() {
                                    @Override
                                    public void doNext(long tick) throws Exception {
                                        if (MAX_COUNT_TIME - tick <= 0) {
                                            com.jakewharton.rxbinding2.view.RxView.enabled(validateCodeBtn).accept(true);
                                            RxTextView.text(validateCodeBtn).accept("验证码");
                                            TMCountDown.cancel();
                                            inCountDown = false;
                                        } else {
                                            RxTextView.text(validateCodeBtn).accept(getString(R.string.common_validate_code_count_down, MAX_COUNT_TIME - tick));
                                            inCountDown = true;
                                        }
                                    }
                                });
                            } else {
                                // Falls back to a fixed message when msg is absent or empty.
                                String msg = "验证码获取失败";
                                if (jsonObject.has("msg") && !TextUtils.isEmpty(jsonObject.get("msg").getAsString())) {
                                    msg = jsonObject.get("msg").getAsString();
                                }
                                Toast.makeText(LoginByValidateCodeActivity.this, msg, Toast.LENGTH_LONG).show();
                                getVerify();
                            }
                        }
                    }

                    @Override
                    public void onError(Object object, Throwable throwable) {
                        Toast.makeText(LoginByValidateCodeActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
                        getVerify();
                    }

                    @Override
                    public void onCancel(Object object, Throwable throwable) {

                    }
                });

            }

        }
    }

    /**
     * 验证码登录方法
     */
    private void loginByValidateCode() {
        // Validates in order: mobile empty, mobile format, code empty. Only when all pass is the
        // request built and the loading dialog shown.
        String mobile = mobileEt.getText().toString();
        String validateCode = validateCodeEt.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(validateCode)) {
            Toast.makeText(this, getString(R.string.common_validate_code_is_null), Toast.LENGTH_LONG).show();
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("mobile", mobile);
            // Body fields are mobile, state as the code-login type, site_code from the stored base
            // config, code, an empty password and channel_sources.
            jsonObject.addProperty("state", TMUCConstant.LoginType.TYPE_LOGIN_BY_VALIDATE_CODE);
            jsonObject.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
            jsonObject.addProperty("code", validateCode);
            jsonObject.addProperty("password", "");
            jsonObject.addProperty("channel_sources", TMUCConstant.CANNEL_SROUCE);
            mDialogLoading.show();
            tmModelManager.login(jsonObject.toString(), new TMUserCallback<TMUser>() {
                @Override
                public void onNext(Object object, int requestCode, String msg, TMUser tmUser) {
                    // The dialog is dismissed in every callback, so it never stays over the
                    // screen. On 200, isFirstLogin is copied and member info is loaded with a null
                    // user and json, which skips the bind-mobile step there.
                    if (mDialogLoading != null && mDialogLoading.isShowing()) {
                        mDialogLoading.dismiss();
                    }
                    if (requestCode == 200) {
                        Toast.makeText(LoginByValidateCodeActivity.this, msg, Toast.LENGTH_LONG).show();
                        isFirstLogin = tmUser.isIs_first_login();
                        requestMemberNewInfo(null, null);
                    } else {
                        // A failed login reloads the captcha image.
                        Toast.makeText(LoginByValidateCodeActivity.this, msg, Toast.LENGTH_LONG).show();
                        getVerify();
                    }
                }

                @Override
                public void onError(Object object, Throwable e) {
                    if (mDialogLoading != null && mDialogLoading.isShowing()) {
                        mDialogLoading.dismiss();
                    }
                    Toast.makeText(LoginByValidateCodeActivity.this, getString(R.string.common_login_fail), Toast.LENGTH_LONG).show();
                    getVerify();
                }

                @Override
                public void onCancel(Object object, Throwable e) {
                    if (mDialogLoading != null && mDialogLoading.isShowing()) {
                        mDialogLoading.dismiss();
                    }
                }
            });
        }
    }


    private void loginByValidateCodeDouble() {
        // Same flow as loginByValidateCode, with a fourth check for an empty password. The body
        // uses the double login state and sends the typed password.
        String mobile = mobile_et_double.getText().toString();
        String validateCode = validate_code_et_double.getText().toString();
        String password = password_et_double.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(validateCode)) {
            Toast.makeText(this, getString(R.string.common_validate_code_is_null), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.common_password_is_null), Toast.LENGTH_LONG).show();
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("mobile", mobile);
            jsonObject.addProperty("state", TMUCConstant.LoginType.TYPE_LOGIN_BY_DOUBLE);
            jsonObject.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
            jsonObject.addProperty("code", validateCode);
            jsonObject.addProperty("password", password);
            jsonObject.addProperty("channel_sources", TMUCConstant.CANNEL_SROUCE);
            mDialogLoading.show();
            tmModelManager.login(jsonObject.toString(), new TMUserCallback<TMUser>() {
                @Override
                public void onNext(Object object, int requestCode, String msg, TMUser tmUser) {
                    if (mDialogLoading != null && mDialogLoading.isShowing()) {
                        mDialogLoading.dismiss();
                    }
                    if (requestCode == 200) {
                        Toast.makeText(LoginByValidateCodeActivity.this, msg, Toast.LENGTH_LONG).show();
                        isFirstLogin = tmUser.isIs_first_login();
                        requestMemberNewInfo(null, null);
                    } else {
                        Toast.makeText(LoginByValidateCodeActivity.this, msg, Toast.LENGTH_LONG).show();
                        getVerify();
                    }
                }

                @Override
                public void onError(Object object, Throwable e) {
                    if (mDialogLoading != null && mDialogLoading.isShowing()) {
                        mDialogLoading.dismiss();
                    }
                    Toast.makeText(LoginByValidateCodeActivity.this, getString(R.string.common_login_fail), Toast.LENGTH_LONG).show();
                    getVerify();
                }

                @Override
                public void onCancel(Object object, Throwable e) {
                    if (mDialogLoading != null && mDialogLoading.isShowing()) {
                        mDialogLoading.dismiss();
                    }
                }
            });
        }
    }


    /**
     * Handler created with the activity on the main thread. thirdLoginNew hands results to it, so
     * thirdTMLoginUtilCancel runs on the main thread whatever thread LoginUtil calls back on.
     */
    @SuppressLint("HandlerLeak")
    private Handler thirdMHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                thirdTMLoginUtilCancel(thirdhashMap);
            }
        }
    };

    private void thirdLoginNew(int type) {
        LoginUtil.Login(type, this, new LoginUtil.LoginListener() {
            @Override
            public void onComplete(int login_type, HashMap<String, Object> hashMap) {
                // The map is stored before the message is sent because the message carries only
                // what = 0, and the handler reads the field.
                thirdhashMap = hashMap;
                Message msg = new Message();
                msg.what = 0;
                thirdMHandler.sendMessage(msg);
            }

            @Override
            public void onError(int login_type, String error) {
                Toast.makeText(LoginByValidateCodeActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(int login_type) {
                Toast.makeText(LoginByValidateCodeActivity.this, "登录取消", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Latest third-party profile. A second completion before the handler runs replaces it.
     */
    private HashMap<String, Object> thirdhashMap;

    /**
     * The map must hold type and sex as Integer and the other fields as String, or the casts fail.
     * Unboxing type also fails if it is missing.
     */
    private void thirdTMLoginUtilCancel(HashMap<String, Object> hashMap) {
        TMEncryptBean encryptBean = new TMEncryptBean();
        JsonObject codeJson = new JsonObject();
        codeJson.addProperty("uid", (String) hashMap.get("uid"));
        codeJson.addProperty("type", (Integer) hashMap.get("type"));
        codeJson.addProperty("member_nickname", (String) hashMap.get("member_name"));



        // openid is added only for type 2.
        if ((int) hashMap.get("type") == 2) {
            codeJson.addProperty("openid", (String) hashMap.get("openid"));
        }
        codeJson.addProperty("head_pic", (String) hashMap.get("head_pic"));
        codeJson.addProperty("sex", (Integer) hashMap.get("sex"));
        codeJson.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(LoginByValidateCodeActivity.this).getSiteCode());
        codeJson.addProperty("channel_sources", TMUCConstant.CANNEL_SROUCE);
        // Posts the profile with an encryption header taken from a new TMEncryptBean.
        TMUserAjaxModelImpl.getInstance(LoginByValidateCodeActivity.this, encryptBean.getEncryptHeader())
                .thirdLoginNotRequestPhone(codeJson.toString(), new RxStringCallback() {
                    @Override
                    public void onNext(Object object, String string) {
                        Log.d(TAG, "onNext: " + string);
                        Gson gson = new Gson();
                        JsonObject jsonObject = gson.fromJson(string, JsonObject.class);
                        // A missing body or a missing code is reported as a network error.
                        if (jsonObject == null || !jsonObject.has("code")) {
                            Toast.makeText(LoginByValidateCodeActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                            return;
                        }
                        int code = jsonObject.get("code").getAsInt();

                        if (200 == code) {
                            if (jsonObject.has("data")) {
                                JsonObject jsonObjectData = jsonObject.getAsJsonObject("data");
                                if (jsonObjectData != null && jsonObjectData.has("member_info")) {
                                    TMUser tmUser = gson.fromJson(jsonObjectData.getAsJsonObject("member_info").toString(), TMUser.class);

                                    // A session is saved only when both token and member_info are
                                    // present; appname is optional. requestMemberNewInfo later
                                    // reads member_code from this saved user.
                                    if (jsonObjectData.has("token") && tmUser != null) {
                                        if (jsonObjectData.has("appname")) {
                                            tmUser.setAppName(jsonObjectData.get("appname").getAsString());
                                        }

                                        tmUser.setToken(jsonObjectData.get("token").getAsString());
                                        TMSharedPUtil.saveTMUser(LoginByValidateCodeActivity.this, tmUser);

                                        isFirstLogin = tmUser.isIs_first_login();
                                        // Passing the user and the profile json lets
                                        // requestMemberNewInfo open BindMobileNewActivity when
                                        // this account has no mobile.
                                        requestMemberNewInfo(tmUser, codeJson);
                                    }
                                }
                            }
                        } else if (510 == code && !cantEditInformation) {
                            // Code 510 opens mobile binding with the profile json unless
                            // cantEditInformation is set. With it set, 510 falls to the else
                            // branch, which reads msg, so the reply must then contain msg.
                            Intent intent = new Intent(LoginByValidateCodeActivity.this, BindMobileNewActivity.class);
                            intent.putExtra("data", codeJson.toString());
                            intent.putExtra("appBindMobile", appBindMobile);
                            startActivity(intent);
                        } else {
                            Toast.makeText(LoginByValidateCodeActivity.this, jsonObject.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Object object, Throwable throwable) {
                        Toast.makeText(LoginByValidateCodeActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel(Object object, Throwable throwable) {
                        Toast.makeText(LoginByValidateCodeActivity.this, "请求取消", Toast.LENGTH_LONG).show();
                    }
                });

    }


    /**
     * 事件接收还有一个选项，就是in whitch thread you receive message.
     * 选择接收的线程
     * EventBus.getDefault().register(this); 需要在适当的时候调用 unregister,
     * 比如 一个activity在 onCreate()的时候如果 register 了，就需要在 onDestory()的时候 取消掉
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberInfo(ModifyMemberSuccessEvent messageEvent) {
        // Fired by requestMemberNewInfo, either directly or when the reward dialog closes. Posts
        // the login result, then finishes this screen; delivery is on the main thread.
        postLoginMessage();
        finish();
    }


    /**
     * Colors the back icon and login_by_password_tv with the stored title color and paints
     * loginBtn with themeColor. It also gives validateCodeBtn a rounded outline and text that
     * follow its enabled state. loginBtn and validateCodeBtn must already be bound when this runs.
     */
    @Override
    protected void initTheme() {
        super.initTheme();
        findViewById(R.id.base_header_rl);
        ImageView iv_back = findViewById(R.id.tool_back_iv);
        if (iv_back != null) {
            iv_back.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }
        TextView titleTv = (TextView) findViewById(R.id.login_by_password_tv);
        if (titleTv != null) {
            titleTv.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }

        loginBtn.setBackground(createCommonButton(themeColor));

        // 1. 可点击(enabled)状态：边框是ThemeColor
        GradientDrawable enabledDrawable = new GradientDrawable();
        // The radius is 13 scaled by screen density, so density 3.0 gives 39 px. The stroke width
        // of 1 is in raw pixels.
        enabledDrawable.setCornerRadius(13 * getResources().getDisplayMetrics().density);
        enabledDrawable.setStroke(1, themeColor); // 边框宽度1px，颜色为ThemeColor
        enabledDrawable.setShape(GradientDrawable.RECTANGLE); // 矩形形状

// 2. 不可点击(disabled)状态：边框是common_light_gray_text_color3
        GradientDrawable disabledDrawable = new GradientDrawable();
        disabledDrawable.setCornerRadius(13 * getResources().getDisplayMetrics().density);
        disabledDrawable.setStroke(1, getResources().getColor(R.color.common_light_gray_text_color3)); // 边框宽度1px，颜色为灰色
        disabledDrawable.setShape(GradientDrawable.RECTANGLE); // 矩形形状

// 3. 绑定状态到View（StateListDrawable）
        StateListDrawable shapeDrawable = new StateListDrawable();
        // State lists use the first entry that matches. The empty state set matches anything, so
        // it has to come after the enabled entry or it would hide it.
        shapeDrawable.addState(new int[]{android.R.attr.state_enabled}, enabledDrawable); // 可点击时用主题色边框
        shapeDrawable.addState(new int[]{}, disabledDrawable); // 不可点击时用灰色边框

// 4. 设置到验证码按钮
        validateCodeBtn.setBackground(shapeDrawable);
        // Same ordering rule as the drawable: themeColor when enabled, gray for every other state.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled},
                        new int[]{}
                },
                new int[]{
                        themeColor,
                        getResources().getColor(R.color.common_light_gray_text_color3)
                }
        );
        validateCodeBtn.setTextColor(colorStateList);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running countdown so its ticks no longer touch this screen's views after
        // destruction.
        TMCountDown.cancel();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 获取会员信息
     */
    private void requestMemberNewInfo(TMUser tmUser, JsonObject codeJson) {
        // member_code comes from the stored user, so a user must already be saved. The third-party
        // path saves it just before calling, and the code login paths call this right after
        // tmModelManager.login reports 200.
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        String member_code = TMSharedPUtil.getTMUser(this).getMember_code();
        TMLoginedUserAjaxModelImpl.getInstance(this, tmEncryptBean.getEncryptHeader())
                .getMemberInfoNew(member_code, new RxStringCallback() {
                    @Override
                    public void onNext(Object object, String string) {
                        Log.d(TAG, "onNext: " + string);
                        Gson gson = new Gson();
                        JsonObject jsonObject = gson.fromJson(string, JsonObject.class);
                        if (jsonObject == null) {
                            return;
                        }
                        if (jsonObject.has("code")) {
                            int code = jsonObject.get("code").getAsInt();
                            if (200 == code) {
                                if (jsonObject.has("data")) {
                                    JsonObject jsonObjectData = jsonObject.getAsJsonObject("data");
                                    // Fills the MemberInfo singleton, whose PointConfig decides
                                    // the reward.
                                    MemberInfo.getInstance().parsingMessage(jsonObjectData);
                                    PointConfig pointConfig = MemberInfo.getInstance().getPointConfig();
                                    // The reward path needs a first login, the switch on and a
                                    // positive amount. For example, getFirstLogin() = 10 shows the
                                    // dialog with 10, and closing it posts both events, so
                                    // showMemberInfo finishes the screen. The early return stops
                                    // the events from also being posted immediately.
                                    if (isFirstLogin) {
                                        if (pointConfig.isFirstLoginSwitch()) {
                                            if (pointConfig.getFirstLogin() > 0) {
                                                showRewardDialog(DIALOG_GIFT_PICTURE, pointConfig.getFirstLogin(), "新用户奖励", new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialogInterface) {
                                                        EventBus.getDefault().post(new MemberPointChangeEvent());
                                                        EventBus.getDefault().post(new ModifyMemberSuccessEvent(true));

                                                    }
                                                });

                                                // The bind-mobile step runs only for third-party
                                                // logins (non-null tmUser) with no mobile, and only
                                                // when cantEditInformation is false.
                                                if (tmUser != null) {
                                                    if (TextUtils.isEmpty(tmUser.getMobile())) {
                                                        if (!cantEditInformation) {
                                                            Intent intent = new Intent(LoginByValidateCodeActivity.this, BindMobileNewActivity.class);
                                                            intent.putExtra("data", codeJson.toString());
                                                            intent.putExtra("appBindMobile", appBindMobile);
                                                            startActivity(intent);
                                                        }
                                                    }
                                                }
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            // Reached whenever the reply has a code, including non-200 replies and
                            // first logins without a reward. Posting ModifyMemberSuccessEvent
                            // closes this screen via showMemberInfo.
                            EventBus.getDefault().post(new MemberPointChangeEvent());
                            EventBus.getDefault().post(new ModifyMemberSuccessEvent(true));
                            if (tmUser != null) {
                                if (TextUtils.isEmpty(tmUser.getMobile())) {
                                    if (!cantEditInformation) {
                                        Intent intent = new Intent(LoginByValidateCodeActivity.this, BindMobileNewActivity.class);
                                        intent.putExtra("data", codeJson.toString());
                                        intent.putExtra("appBindMobile", appBindMobile);
                                        startActivity(intent);
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public void onError(Object object, Throwable throwable) {
                        // On failure or cancel only ModifyMemberSuccessEvent is posted, so the
                        // screen still closes and the login result is still reported, while
                        // MemberPointChangeEvent is skipped.
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent(true));
                        if (tmUser != null) {
                            if (TextUtils.isEmpty(tmUser.getMobile())) {
                                if (!cantEditInformation) {
                                    Intent intent = new Intent(LoginByValidateCodeActivity.this, BindMobileNewActivity.class);
                                    intent.putExtra("data", codeJson.toString());
                                    intent.putExtra("appBindMobile", appBindMobile);
                                    startActivity(intent);
                                }
                            }

                        }
                    }

                    @Override
                    public void onCancel(Object object, Throwable throwable) {
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent(true));
                        if (tmUser != null) {
                            if (TextUtils.isEmpty(tmUser.getMobile())) {
                                if (!cantEditInformation) {
                                    Intent intent = new Intent(LoginByValidateCodeActivity.this, BindMobileNewActivity.class);
                                    intent.putExtra("data", codeJson.toString());
                                    intent.putExtra("appBindMobile", appBindMobile);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Reports result 1 with message "error" when there is no stored user or its member_code is
     * empty, otherwise result 0 with an empty message, under action openLoginInterface.
     */
    private void postLoginMessage() {
        TMCallBackMessageEvent tmCallBackMessageEvent = new TMCallBackMessageEvent();
        tmCallBackMessageEvent.action = "openLoginInterface";
        if (TMSharedPUtil.getTMUser(LoginByValidateCodeActivity.this) == null || TextUtils.isEmpty(TMSharedPUtil.getTMUser(LoginByValidateCodeActivity.this).getMember_code())) {
            tmCallBackMessageEvent.result = 1;
            tmCallBackMessageEvent.message = "error";
        } else {
            tmCallBackMessageEvent.result = 0;
            tmCallBackMessageEvent.message = "";
        }
        EventBus.getDefault().post(tmCallBackMessageEvent);
    }

    /**
     * Set from config key appKeyboardRecord; while false, the password field keeps the system
     * keyboard.
     */
    private boolean needAppKeyboardRecord;

}
