/*
 * Lets a user reset a forgotten password: they enter a mobile number, request an SMS verification
 * code, and then submit that code with a new password typed twice. A valid mobile number enables
 * the code button; its throttled clicks reach getValidateCode, and a successful send starts a
 * countdown that disables the button and rewrites its label once per tick until MAX_COUNT_TIME
 * runs out. A tap on login_btn goes through onClick to checkInput, which checks the fields in a
 * fixed order and only then posts a JSON body to the password-update endpoint. The screen closes
 * when the server answers with code 200. initTheme styles both buttons from themeColor and
 * dereferences views that initView looks up, so it needs setContentView and initView to have run
 * first.
 */
package com.pelnelix.ventures.usercenter.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.tools.TMCountDown;
import com.pelnelix.ventures.tools.TMFunctionUtil;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class ForgetPasswordNewActivity extends UCBaseActivity {

    /**
     * Length of the resend countdown in ticks. The ticks are requested at an interval of 1, so
     * they are read as seconds. It is static and not final, so every instance of this screen
     * shares one value.
     */
    private static long MAX_COUNT_TIME = 60;
    private EditText mobileEt, validateCodeEt;
    /**
     * pswTv1 holds the new password and pswTv2 holds its confirmation; checkInput requires them to
     * match.
     */
    private TextView validateCodeBtn, pswTv1, pswTv2, loginBtn;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_new);
        initView();
    }

    private void initView() {
        mobileEt = (EditText) findViewById(R.id.mobile_et);
        validateCodeEt = (EditText) findViewById(R.id.validate_code_et);
        validateCodeBtn = (TextView) findViewById(R.id.validate_code_btn);
        pswTv1 = (TextView) findViewById(R.id.psw_1);
        pswTv2 = (TextView) findViewById(R.id.psw_2);
        loginBtn = (TextView) findViewById(R.id.login_btn);
        mobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after every edit. The code button is enabled only while the whole text passes
            // isMobile, and each valid value also resets its label to the request prompt.
            @Override
            public void afterTextChanged(Editable s) {
                if (TMAccountValidatorUtil.isMobile(s.toString())) {
                    validateCodeBtn.setEnabled(true);
                    validateCodeBtn.setText("获取验证码");
                } else {
                    validateCodeBtn.setEnabled(false);
                }
            }
        });

        // throttleFirst keeps the first tap in any one-second window and drops the rest, so a
        // quick double tap sends one SMS request, not two.
        RxView.clicks(validateCodeBtn).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object v) throws Exception {
                        getValidateCode();
                    }
                });

    }

    /**
     * 获取验证码
     */
    private void getValidateCode() {
        String mobile = mobileEt.getText().toString();
        int resId;
        if (TextUtils.isEmpty(mobile)) {
            resId = R.string.common_mobile_is_null;
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            resId = R.string.common_mobile_not_incorrect;
        } else {
            // -996 is a sentinel meaning "no validation error". It is set before the asynchronous
            // send so that the check at the end of this method shows no toast for a valid number.
            resId = -996;
            // 发送验证码
            TMFunctionUtil.sendMessage(ForgetPasswordNewActivity.this, mobile, new TMFunctionUtil.MsgCallBack() {
                @Override
                public void onSuccess() {
                    try {
                        // The Consumer returned by RxView.enabled declares a checked Exception, so
                        // the call has to sit inside a try block.
                        RxView.enabled(validateCodeBtn).accept(false);
                    } catch (Exception e) {

                    }
                    // 计时开始
                    TMCountDown.interval(1, new TMCountDown.IRxNext() {
                        @Override
                        public void doNext(long aLong) throws Exception {
                            // aLong is treated as the elapsed tick count, and the remaining time
                            // is MAX_COUNT_TIME - aLong. For example, tick 15 shows 45 and tick 60
                            // gives 0. At zero or below, the button is re-enabled, relabelled and
                            // the countdown is cancelled.
                            if (MAX_COUNT_TIME - aLong <= 0) {
                                RxView.enabled(validateCodeBtn).accept(true);
                                RxTextView.text(validateCodeBtn).accept("获取验证码");
                                TMCountDown.cancel();
                            } else {
                                RxTextView.text(validateCodeBtn).accept(getString(R.string.common_validate_code_count_down, MAX_COUNT_TIME - aLong));
                            }
                        }
                    });
                }

                @Override
                public void onError(String e) {
                    // A failed send only shows a toast. The button keeps its enabled state, so the
                    // user can retry at once.
                    Toast.makeText(ForgetPasswordNewActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
                }
                @Override
                public void onCancel() {}
            });

        }

        // Only the two validation failures reach this toast. A valid number leaves the sentinel in
        // place, and any feedback then comes from the callback.
        if (resId != -996) {
            Toast.makeText(ForgetPasswordNewActivity.this, getString(resId), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The click is reported to the tracker before it is dispatched, so back and submit taps
        // are both recorded.
        AutoTrackerAgent.onViewClick(v);
        int i = v.getId();
        if (i == R.id.back_rl) {
            finish();

        } else if (i == R.id.login_btn) {
            checkInput();
        }
    }

    /**
     * The checks run in order and only the first failure is reported. For example, a valid number
     * with an empty code shows the code prompt, even if the passwords are also blank or differ.
     */
    private void checkInput() {
        String mobile = mobileEt.getText().toString();
        String code = validateCodeEt.getText().toString();
        String password1 = pswTv1.getText().toString();
        String password2 = pswTv2.getText().toString();

        String tmpToast = "";
        if (TextUtils.isEmpty(mobile)) {
            tmpToast = getString(R.string.common_mobile_is_null);
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            tmpToast = getString(R.string.common_mobile_not_incorrect);
        } else if (TextUtils.isEmpty(code)) {
            tmpToast = "请填写验证码";
        } else if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) {
            tmpToast = "请输入新的密码";
        } else if (!password1.equals(password2)) {
            tmpToast = "请确保两次输入的密码一致";
        } else {
            // The body carries the mobile number, the configured site code, the SMS code and the
            // first password as entered here. It is serialised to a string for updatePassword,
            // with the header from TMEncryptBean attached to the request model.
            JsonObject object = new JsonObject();
            object.addProperty("mobile", mobile);
            object.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
            object.addProperty("code", code);
            object.addProperty("password", password1);


            // 请求修改密码接口
            TMLoginedUserAjaxModelImpl.getInstance(this, new TMEncryptBean().getEncryptHeader())
                    .updatePassword(object.toString(), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    // Gson returns null for an empty response. The null check below sends that
                    // case, and any reply without "code", to the generic network-error toast.
                    JsonObject object = new Gson().fromJson(response, JsonObject.class);

                    String tmpToast = "";
                    if(object != null && object.has("code")) {
                        int code = object.get("code").getAsInt();
                        // "msg" is read whenever "code" exists. The server text becomes the toast
                        // both on success and on failure.
                        String msg = object.get("msg").getAsString();

                        // On 200 the server message is shown and the screen closes. The return
                        // skips the shared toast at the end of this callback.
                        if(code == 200) {
                            Toast.makeText(ForgetPasswordNewActivity.this, msg, Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        } else {
                            tmpToast = msg;
                        }
                    } else {
                        tmpToast = "网络错误";
                    }

                    Toast.makeText(ForgetPasswordNewActivity.this, tmpToast, Toast.LENGTH_LONG).show();
                }

                // Cancelled and failed requests show nothing, so the user stays on the form with
                // no feedback.
                @Override
                public void onCancel(Object tag, Throwable e) {

                }

                @Override
                public void onError(Object tag, Throwable e) {

                }
            });

            // Returning here keeps the empty tmpToast from being shown after a request has been
            // sent.
            return;
        }
        Toast.makeText(this, tmpToast, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        findViewById(R.id.base_header_rl);

        loginBtn.setBackground(createCommonButton(themeColor));

        // 创建 正常,区分选中按钮背景和不可选按钮背景
        GradientDrawable checkedGD = new GradientDrawable();
        // The 13dp corner radius is turned into pixels through the screen density. For example, at
        // density 3.0 it becomes 39 px.
        checkedGD.setCornerRadius(13 * getResources().getDisplayMetrics().density);
        checkedGD.setStroke(1, themeColor);
        checkedGD.setShape(GradientDrawable.RECTANGLE);

        GradientDrawable enableGD = new GradientDrawable();
        enableGD.setCornerRadius(13 * getResources().getDisplayMetrics().density);
        enableGD.setStroke(1, getResources().getColor(R.color.common_light_gray_text_color3));
        enableGD.setShape(GradientDrawable.RECTANGLE);

        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches. The enabled entry must come
        // before the empty set, which matches everything and so acts as the disabled fallback.
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, checkedGD);
        stateListDrawable.addState(new int[]{}, enableGD);
        validateCodeBtn.setBackground(stateListDrawable);

        // The text colour follows the same rule as the background: themeColor when the button is
        // enabled, light grey otherwise. It follows the enabled changes made by the watcher and
        // the countdown.
        ColorStateList colorStateList = new ColorStateList(new int[][]{ new int[]{android.R.attr.state_enabled}, new int[]{}}, new int[]{themeColor, getResources().getColor(R.color.common_light_gray_text_color3)});
        validateCodeBtn.setTextColor(colorStateList);


    }
}
