/*
 * Runs a phone-number registration screen: the user enters a mobile number, requests an SMS code,
 * fills in the code and a password, and adds a captcha when the server config asks for one;
 * register() then posts all of this as JSON. On every resume getConfig() reads server switches
 * into the appVerify, appBindMobile, cantEditInformation and needAppKeyboardRecord flags. These
 * flags decide whether a captcha is sent, whether a custom keyboard handles the password, and how
 * social login continues. Social login runs through LoginUtil, whose result passes through
 * thirdMHandler to the server. A response carrying member info and a token saves the user and
 * posts ModifyMemberSuccessEvent, which this activity itself receives by finishing. Text watchers,
 * the agreement checkbox and a send-code countdown share the inCountDown flag to keep the buttons'
 * enabled states in step.
 */
package com.pelnelix.ventures.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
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
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.kh.keyboard.KeyBoardDialogUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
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
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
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
 * 注册界面
 */
public class LoginRegisterActivity extends UCBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText mobileEt;

    private EditText passwordEt;

    private Button loginBtn;

    private TextView backTv;

    private TextView passwordPrivacyAgreement;


    private ImageView weichatThirhLogin;

    private ImageView qqThirhLogin;

    private ImageView weiboThirhLogin;

    private CheckBox agreeRb;

    private EditText validateCodeEt;

    /**
     * Send-code button; the mobile watcher enables it only for a valid number outside a countdown,
     * and the countdown relabels it on each tick.
     */
    private TextView validate_code_btn_double;

    private CheckBox showOrHidePasswordCb;

    private DialogLoading mDialogLoading;
    /**
     * Holds the latest social-login result between LoginUtil's callback and thirdMHandler; it is
     * written just before message 0 is sent and read when that message is handled.
     */
    private HashMap<String, Object> thirdhashMap;

    private TextView validate_privacy_agreemen_yinshi;


    private LinearLayout llVerify; //验证码区域
    /**
     * Captcha token built in getVerify() and placed in the image URL; register() sends the value
     * from the most recent getVerify() call, and stays unset until the appVerify switch is first
     * seen.
     */
    private String round_verify;

    private TMModelManager tmModelManager;


    private boolean cantEditInformation;//true--不允许修改资料
    private boolean needAppKeyboardRecord;//是否使用自定义键盘输入密码
    /**
     * Set by getConfig() when the server's appVerify switch is 1, after which register() adds the
     * captcha token and the typed captcha. Nothing here sets it back to false.
     */
    boolean appVerify = false;
    /**
     * Passed to BindMobileNewActivity as the appBindMobile extra whenever social login leads to
     * the bind-mobile screen.
     */
    boolean appBindMobile = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new);

        // initView() must run before any server callback or click, because those handlers use the
        // views it looks up.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reset before each config fetch so custom-keyboard mode is decided again from the latest
        // response; getConfig() sets it only if appKeyboardRecord is still 1.
        needAppKeyboardRecord = false;
        getConfig();
    }

    /**
     * Fetches server switches and scans data.data, an array of objects with key and value fields.
     * Each recognised key whose value is "1" turns one flag on; unknown keys are ignored, and a
     * value other than "1" leaves the flag as it was. Example: [{key: appVerify, value: 1}] sets
     * appVerify, loads a captcha image and shows the captcha row.
     */
    private void getConfig() {
        TMUserAjaxModelImpl.getInstance(this).getConfigs(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "getConfigs: " + response);
                JsonObject dataJsonObject = new Gson().fromJson(response, JsonObject.class);
                // A body that is not a JSON object with a code field returns here, so
                // checkNeedAppKeyboardRecord() is skipped and the flags stay as onResume left
                // them.
                if (dataJsonObject == null || !dataJsonObject.has("code")) {
                    return;
                }
                // Any code other than 200 falls through to checkNeedAppKeyboardRecord() with the
                // flags unchanged.
                if (200 == dataJsonObject.get("code").getAsInt()) {

                    if (dataJsonObject.has("data")) {
                        JsonObject data = dataJsonObject.getAsJsonObject("data");
                        if (data.has("data")) {
                            JsonArray datas = data.getAsJsonArray("data");
                            if (datas != null && datas.size() > 0) {
                                for (int i = 0; i < datas.size(); i++) {
                                    // Every entry is tested against each key in turn; an entry
                                    // lacking a key field would throw at this call.
                                    if (datas.get(i).getAsJsonObject().get("key").getAsString().equals("appVerify")) {
                                        if (datas.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                            appVerify = true;
                                            // The captcha image is loaded only when the switch is
                                            // on, and a new token is built on each such response.
                                            getVerify();
                                            llVerify.setVisibility(View.VISIBLE);
                                        }
                                    }


                                    if (datas.get(i).getAsJsonObject().get("key").getAsString().equals("appBindMobile")) {
                                        if (datas.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                            appBindMobile = true;
                                        }
                                    }


                                    /*修改资料配置*/
                                    if (datas.get(i).getAsJsonObject().get("key").getAsString().equals("editInformation")) {
                                        // Value 1 forbids profile edits; thirdTMLoginUtilCancel()
                                        // then never opens the bind-mobile screen.
                                        if (datas.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                            cantEditInformation = true;
                                        }
                                    }

                                    if (datas.get(i).getAsJsonObject().get("key").getAsString().equals("appKeyboardRecord")) {
                                        // An empty value is skipped; only exactly "1" turns on the
                                        // custom keyboard.
                                        if (!TextUtils.isEmpty(datas.get(i).getAsJsonObject().get("value").getAsString())) {
                                            if (datas.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                                needAppKeyboardRecord = true;

                                                // With the switch on, each tap on the password field
                                                // builds a new KeyBoardDialogUtils bound to
                                                // passwordEt and shows it.
                                                passwordEt.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        AutoTrackerAgent.onViewClick(v);
                                                        KeyBoardDialogUtils keyBoardDialogUtils = new KeyBoardDialogUtils(LoginRegisterActivity.this, passwordEt);
                                                        keyBoardDialogUtils.show(passwordEt);

                                                    }
                                                });
                                            }
                                        }


                                    }

                                }
                            }
                        }
                    }
                }
                // Runs after the scan whether or not any switch matched, so the password field's
                // touch behaviour follows the final flag.
                checkNeedAppKeyboardRecord();
            }

            @Override
            public void onError(Object tag, Throwable e) {
                // A failed request falls back to ordinary typing in the password field.
                needAppKeyboardRecord = false;
                checkNeedAppKeyboardRecord();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });
    }

    /**
     * When the custom keyboard is not wanted, the field is made non-clickable but focusable by
     * touch, so a tap focuses it for normal typing. When it is wanted nothing changes here, and
     * the listener set in getConfig() stays in effect.
     */
    private void checkNeedAppKeyboardRecord() {
        if (!needAppKeyboardRecord) {
            passwordEt.setClickable(false);
            passwordEt.setFocusableInTouchMode(true);
        }

    }


    /**
     * 生成图形验证码参数及地址
     */
    private void getVerify() {
         // Concatenates the device's Android ID with the current time in milliseconds, so each
         // call gives a new token and a different image URL.
         round_verify = TMAndroid.getAndroidId(this) + System.currentTimeMillis();
         String url = TMServerConfig.BASE_URL + URL_GET_VERIFY + "?round_verify=" + round_verify;
         // Glide loads the image asynchronously into R.id.imageVerify, which is looked up on each
         // call.
         Glide.with(this).load(url).into((ImageView) findViewById(R.id.imageVerify));

    }

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to that thread's looper, the main one. It runs thirdTMLoginUtilCancel() on that
     * thread; only what 0 is handled and other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler thirdMHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    thirdTMLoginUtilCancel(thirdhashMap);
                    break;
            }
        }
    };
    private ImageView iv_show_pwd;

    private void initView() {
        // Must exist before register() can run, because register() shows it.
        mDialogLoading = new DialogLoading(this);
        // EventBus throws if the same subscriber registers twice, and this check avoids that error
        // if initView() runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mobileEt = findViewById(R.id.mobile_et);
        passwordEt = findViewById(R.id.password_et);
        loginBtn = findViewById(R.id.login_btn);
        backTv = findViewById(R.id.back_tv);
        passwordPrivacyAgreement = findViewById(R.id.password_privacy_agreement);
        agreeRb = findViewById(R.id.agree_protocol_rb);
        llVerify = findViewById(R.id.llVerify);
        // Starts disabled; the agreement checkbox and the validate-code watcher toggle it
        // afterwards. The checkbox listener looks only at its own state, so ticking it enables the
        // button even with empty fields, and register() then reports those.
        loginBtn.setEnabled(false);
        agreeRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                loginBtn.setEnabled(isChecked);
            }
        });


        weichatThirhLogin = (ImageView) findViewById(R.id.weichatThirhLogin);
        qqThirhLogin = (ImageView) findViewById(R.id.qqThirhLogin);
        weiboThirhLogin = (ImageView) findViewById(R.id.weiboThirhLogin);


        // Each provider button appears only when its app ID is configured; the whole row is hidden
        // below when none are.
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
        backTv.setOnClickListener(this);
        passwordPrivacyAgreement.setOnClickListener(this);

        tmModelManager = TMModelManager.getInstance(this);
        validate_privacy_agreemen_yinshi = (TextView) findViewById(R.id.validate_privacy_agreemen_yinshi);
        // throttleFirst passes the first tap and drops further taps for one second, so a double
        // tap opens only one screen.
        RxView
                .clicks(validate_privacy_agreemen_yinshi)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goToPcMianzheshenminActivity();
                    }
                });

        // The toolbar icon goes through onBackPressed(), while back_tv calls finish() directly.
        findViewById(R.id.tool_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                onBackPressed();
            }
        });




        // LoginUtil type codes are 2 for this button and 1 and 3 for the next two; type 2 is also
        // the one whose result adds openid in thirdTMLoginUtilCancel().
        RxView
                .clicks(weichatThirhLogin)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        thirdLoginNew(2);
                    }
                });
        RxView
                .clicks(qqThirhLogin)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        thirdLoginNew(1);
                    }
                });
        RxView
                .clicks(weiboThirhLogin)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        thirdLoginNew(3);
                    }
                });

        // Rechecked on every edit; inCountDown is true while the countdown runs, so editing the
        // number cannot re-enable the send button early.
        mobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //手机号有效且不在倒计时中才可获取验证码
                if (!TMAccountValidatorUtil.isMobile(s.toString()) || inCountDown) {
                    validate_code_btn_double.setEnabled(false);
                } else {
                    validate_code_btn_double.setEnabled(true);
                }
            }
        });


        validateCodeEt = findViewById(R.id.validate_code);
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
                String mobile_et = mobileEt.getText().toString();
                String mobile = mobileEt.getText().toString();

                // Needs a valid mobile, a non-empty code and a ticked agreement. Example: a valid
                // number, code 1234 and an unticked box leave the button disabled. The password
                // and captcha are not checked here.
                if (TMAccountValidatorUtil.isMobile(mobile_et) && !TextUtils.isEmpty(validateCode) && !TextUtils.isEmpty(mobile)&& agreeRb.isChecked()) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });


        // Looked up after the mobile watcher is attached; that watcher fires only on later text
        // changes, by which time this field is set.
        validate_code_btn_double = (TextView) findViewById(R.id.validate_code_btn_double);

        RxView
                .clicks(validate_code_btn_double)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Requests an SMS code for the current text; success disables the button
                        // and starts the countdown.
                        TMFunctionUtil.sendMessage(LoginRegisterActivity.this, mobileEt.getText().toString(), new TMFunctionUtil.MsgCallBack() {
                            @Override
                            public void onSuccess() {
                                // RxView.enabled returns a Consumer whose accept is declared to
                                // throw, hence the try block around a plain enable toggle.
                                try {
                                    RxView
                                            .enabled(validate_code_btn_double)
                                            .accept(false);
                                } catch (Exception e) {

                                }
                                // Each tick shows MAX_COUNT_TIME - count on the button; count 15,
                                // for example, shows 45. When the difference reaches zero or
                                // below, the button is re-enabled, its label reset, the countdown
                                // cancelled and inCountDown cleared so the mobile watcher can
                                // enable it again.
                                TMCountDown.interval(1, new TMCountDown.IRxNext() {
                                    @Override
                                    public void doNext(long count) throws Exception {
                                        if (MAX_COUNT_TIME - count <= 0) {
                                            RxView
                                                    .enabled(validate_code_btn_double)
                                                    .accept(true);
                                            RxTextView
                                                    .text(validate_code_btn_double)
                                                    .accept("验证码");
                                            TMCountDown.cancel();
                                            inCountDown = false;
                                        } else {
                                            RxTextView
                                                    .text(validate_code_btn_double)
                                                    .accept(getString(R.string.common_validate_code_count_down, MAX_COUNT_TIME - count));
                                            inCountDown = true;
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(String msg) {
                                // A failed send leaves the button enabled and starts no countdown,
                                // so the user can retry at once.
                                Toast.makeText(LoginRegisterActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                });

        /**
         * 密码显示与隐藏
         */
        iv_show_pwd = (ImageView) findViewById(R.id.iv_show_pwd);


        iv_show_pwd.setOnClickListener(this);
    }

    protected static final String URL_GET_VERIFY = "/member/login/getVerify";//获取图形验证码路径

    @Override
    public void onClick(View v) {
        // Shared handler for the views given setOnClickListener(this): the login button, the back
        // text, the privacy link and the eye icon.
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        if (id == R.id.login_btn) {
            hideKeyboard(loginBtn);
            register();
        } else if (id == R.id.back_tv) {
            finish();
        } else if (id == R.id.forget_password_tv) {
            startActivity(new Intent(this, ForgetPasswordNewActivity.class));
        } else if (id == R.id.password_privacy_agreement) {
            Intent intent = new Intent();
            // Opens the same activity as goToPcMianzheshenminActivity(); the two differ only in
            // the type extra, "b" here and "1" there.
            intent.putExtra("type", "b");
            intent.setClass(LoginRegisterActivity.this, PcMianzheshenminActivity.class);
            startActivity(intent);
        } else if (id == R.id.back_rl) {
            this.finish();
        } else if (id == R.id.iv_show_pwd) {
            // showPwd starts false, so the first tap shows plain text with the show icon and the
            // second masks it again; the flag flips only after the branch.
            if (showPwd) {
                iv_show_pwd.setImageResource(R.drawable.tmuser_password_hide);
                passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                iv_show_pwd.setImageResource(R.drawable.tmuser_password_show);
                passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // Places the cursor at the end of the text after the transformation change, or at 0
            // when the field is empty.
            passwordEt.setSelection(TextUtils.isEmpty(passwordEt.getText()) ? 0 : passwordEt.getText().length());
            showPwd = !showPwd;
        }

    }

    /**
     * Posted after a successful social login, including by this activity itself, and closes this
     * screen; ThreadMode.MAIN runs finish() on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberInfo(ModifyMemberSuccessEvent modifyMemberSuccessEvent) {
        finish();
    }

    private void goToPcMianzheshenminActivity() {
        Intent intent = new Intent();
        intent.putExtra("type", "1");
        intent.setClass(this, PcMianzheshenminActivity.class);
        startActivity(intent);
    }


    /**
     * True while the countdown ticks and cleared when it ends; the mobile watcher reads it to keep
     * the send-code button disabled.
     */
    private boolean inCountDown = false;
    /**
     * Countdown length in ticks of TMCountDown.interval(1, ...); the button label counts down from
     * this value.
     */
    private static long MAX_COUNT_TIME = 60;
    /**
     * Whether the password is currently shown as plain text; false at start, matching the masked
     * field.
     */
    private boolean showPwd;


    /**
     * Checks the fields in a fixed order and shows the first failure as a long toast: empty
     * mobile, invalid mobile, empty code, then empty password. Example: a valid number with a
     * filled code and an empty password gives the password-empty message. Only when all checks
     * pass is the JSON sent, and that branch returns before the toast.
     */
    private void register() {

        String mobile = mobileEt.getText().toString();
        String password = passwordEt.getText().toString();
        String validateCode = validateCodeEt.getText().toString();

        String message = "";
        if (TextUtils.isEmpty(mobile)) {
            message = "请输入账户/手机号";
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            message = getString(R.string.common_mobile_not_incorrect);
        } else if (TextUtils.isEmpty(validateCode)) {
            message = getString(R.string.common_validate_code_is_null);
        } else if (TextUtils.isEmpty(password)) {
            message = getString(R.string.common_password_is_null);
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("mobile", mobile);
            jsonObject.addProperty("code", validateCode);
            jsonObject.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
            jsonObject.addProperty("password", password);
            // The captcha token and the typed captcha are added only when the config has switched
            // appVerify on.
            if (appVerify) {
                jsonObject.addProperty("round_verify", round_verify);
                jsonObject.addProperty("verify", ((EditText) findViewById(R.id.verify_et)).getText().toString());
            }
            // Each of the three callbacks dismisses the loading dialog.
            mDialogLoading.show();
            tmModelManager.register(jsonObject.toString(), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    mDialogLoading.dismiss();
                    Log.i("register", response);
                    JsonObject asJsonObject = new Gson().fromJson(response, JsonObject.class);

                    // A body without a code leaves the screen open and shows no message.
                    if (!asJsonObject.has("code")) {
                        return;
                    }

                    if (asJsonObject.get("code").getAsInt() == 200) {
                        Toast.makeText(LoginRegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                        // Code 200 closes the screen; any other code shows the server's msg text.
                        finish();
                    } else {
                        Toast.makeText(LoginRegisterActivity.this, asJsonObject.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    Toast.makeText(LoginRegisterActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    mDialogLoading.dismiss();
                }

                @Override
                public void onCancel(Object tag, Throwable e) {
                    mDialogLoading.dismiss();
                }
            });


            return;
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();

    }

    /**
     * 快捷第三方登录
     *
     * @param type 第三方登录类型 微信 qq 微博
     */
    private void thirdLoginNew(int type) {
        // LoginUtil reports through a listener; the result is stored in thirdhashMap and sent as
        // message 0, so the server submission runs on thirdMHandler's looper.
        LoginUtil.Login(type, LoginRegisterActivity.this, new LoginUtil.LoginListener() {
            @Override
            public void onComplete(int type, HashMap<String, Object> hashMap) {
                thirdhashMap = hashMap;
                Message message = new Message();
                message.what = 0;
                thirdMHandler.sendMessage(message);

            }

            @Override
            public void onError(int type, String errorMsg) {
                Toast.makeText(LoginRegisterActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(int type) {
                Toast.makeText(LoginRegisterActivity.this, "登录取消", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 将三方登录结果提交到服务端
     *
     * @param hashMap 返回的数据
     */
    private void thirdTMLoginUtilCancel(HashMap<String, Object> hashMap) {
        // The encrypt header from a new TMEncryptBean goes with the request through getInstance.
        TMEncryptBean tm_encryptBean = new TMEncryptBean();

        // The map must hold uid, member_name and head_pic as String, type and sex as Integer, and
        // openid as String for type 2; a value of another class fails its cast, and a missing type
        // makes the unboxing below throw.
        final JsonObject data = new JsonObject();
        data.addProperty("uid", (String) hashMap.get("uid"));
        data.addProperty("type", (Integer) hashMap.get("type"));
        data.addProperty("member_nickname", (String) hashMap.get("member_name"));
        if ((int) hashMap.get("type") == 2) {
            data.addProperty("openid", (String) hashMap.get("openid"));
        }
        data.addProperty("head_pic", (String) hashMap.get("head_pic"));
        data.addProperty("sex", (Integer) hashMap.get("sex"));
        data.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
        data.addProperty("channel_sources", TMUCConstant.CANNEL_SROUCE);

        // data is final because both branches that open the bind-mobile screen forward it as the
        // data extra.
        TMUserAjaxModelImpl.getInstance(this, tm_encryptBean.getEncryptHeader()).thirdLoginNotRequestPhone(data.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject dataJsonObject = gson.fromJson(response, JsonObject.class);
                // A missing code field or an unparsable body is reported as a network error; code
                // 200 logs the user in, 510 asks for a phone number, and other codes show msg.
                if (dataJsonObject != null && dataJsonObject.has("code")) {
                    if (200 == dataJsonObject.get("code").getAsInt()) {
                        if (!dataJsonObject.has("data")) {
                            return;
                        }
                        JsonObject jsonObject = dataJsonObject.getAsJsonObject("data");
                        if (jsonObject == null || !jsonObject.has("member_info")) {
                            return;
                        }
                        // member_info is mapped to TMUser; the user is saved and the event posted
                        // only if data also carries a token, and appname is copied when present.
                        TMUser user = gson.fromJson(jsonObject.getAsJsonObject("member_info").toString(), TMUser.class);
                        if (jsonObject.has("token") && user != null) {
                            if (jsonObject.has("appname")) {
                                user.setAppName(jsonObject.get("appname").getAsString());
                            }
                            user.setToken(jsonObject.get("token").getAsString());
                            TMSharedPUtil.saveTMUser(LoginRegisterActivity.this, user);
                            // The event reaches this activity's own showMemberInfo, which calls
                            // finish(). That does not stop the rest of this callback, so the
                            // bind-mobile screen can still be started just below.
                            EventBus.getDefault().post(new ModifyMemberSuccessEvent());

                        }

                        // Runs whenever member_info parsed, whether or not a token was present,
                        // and is skipped when cantEditInformation is set.
                        if (user!=null&& TextUtils.isEmpty(user.getMobile()) && !cantEditInformation) {//没有手机号 绑定手机号页面
                            Intent intent = new Intent(LoginRegisterActivity.this, BindMobileNewActivity.class);
                            intent.putExtra("data", data.toString());
                            intent.putExtra("appBindMobile", appBindMobile);
                            startActivity(intent);
                        }

                    } else if (510 == dataJsonObject.get("code").getAsInt() && !cantEditInformation) {
                        // Code 510 also opens the bind-mobile screen unless editing is forbidden;
                        // with editing forbidden it falls through to the msg toast.
                        Intent intent = new Intent(LoginRegisterActivity.this, BindMobileNewActivity.class);
                        intent.putExtra("data", data.toString());
                        intent.putExtra("appBindMobile", appBindMobile);
                        startActivity(intent);

                    } else {
                        Toast.makeText(LoginRegisterActivity.this, dataJsonObject.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(LoginRegisterActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(LoginRegisterActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                Toast.makeText(LoginRegisterActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Masks or unmasks the password from a CompoundButton's checked state: checked shows plain
     * text, unchecked masks it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in initView() so the finished activity no longer receives
        // ModifyMemberSuccessEvent.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        // Gives the login button a themeColor background, then tints the back icon and the
        // login-by-code text with the stored title text colour. Those two views are null-checked
        // so that layouts without them are skipped. The stored colour must be a string
        // Color.parseColor accepts, such as #RRGGBB, or the call throws.
        loginBtn.setBackground(createCommonButton(themeColor));
        ImageView backIv = findViewById(R.id.tool_back_iv);
        if (backIv != null) {
            backIv.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }

        TextView loginByCode = findViewById(R.id.login_by_validate_code_tv);
        if (loginByCode != null) {
            loginByCode.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }
    }
}
