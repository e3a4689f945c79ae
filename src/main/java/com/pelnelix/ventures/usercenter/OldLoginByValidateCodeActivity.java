/*
 * Logs a user in with a mobile number and an SMS code. The code button is clicked through RxView
 * and calls getValidateCode, which checks the number, asks TMModelManager to send a code, then
 * locks the button while a countdown relabels it. The login button calls loginByValidateCode,
 * which posts the number and code, and on success broadcasts ModifyMemberSuccessEvent and closes.
 * The activity stays on the EventBus from onCreate to onDestroy and also closes on any
 * ModifyMemberSuccessEvent. onDestroy cancels the shared countdown.
 */
package com.pelnelix.ventures.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.tools.TMCountDown;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OldLoginByValidateCodeActivity extends UCBaseActivity
        implements View.OnClickListener {

    private EditText mobileEt;
    private EditText validateCodeEt;
    private Button validateCodeBtn;
    private Button loginBtn;
    private TextView loginByPasswordTv;
    private TMModelManager tmModelManager;
    /**
     * Length of the countdown in ticks of TMCountDown. The button label shows this value minus the
     * tick number, and the button comes back once that difference reaches zero.
     */
    private static long MAX_COUNT_TIME = 60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_validate_code);
        // EventBus throws if the same subscriber registers twice, so registration is guarded. It
        // is undone in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("登录");
        mobileEt = (EditText) findViewById(R.id.mobile_et);
        validateCodeEt = (EditText) findViewById(R.id.validate_code_et);
        validateCodeBtn = (Button) findViewById(R.id.validate_code_btn);
        loginBtn = (Button) findViewById(R.id.login_btn);
        loginByPasswordTv = (TextView) findViewById(R.id.login_by_password_tv);
        loginBtn.setOnClickListener(this);
        loginByPasswordTv.setOnClickListener(this);
        tmModelManager = TMModelManager.getInstance(this);

        // The code button is not wired to onClick; its clicks come through RxView instead.
        // throttleFirst drops any further click within one second of the one passed on, so a
        // double tap sends only one code request.
        RxView.clicks(validateCodeBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        getValidateCode();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int viewId = v.getId();
        if (viewId == R.id.login_btn) {
            loginByValidateCode();
        } else if (viewId == R.id.login_by_password_tv) {
            Intent intent = new Intent(this, LoginByPassWordActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.back_rl) {
            finish();
        }
    }

    /**
     * Validates the mobile field, then requests a login code. Each validation branch only picks a
     * string resource. The request branch returns early, so the toast at the end is reached only
     * when errorMsg holds a real resource.
     */
    private void getValidateCode(){
        String mobileStr = mobileEt.getText().toString();
        int errorMsg = 0;
        if (TextUtils.isEmpty(mobileStr)){
            errorMsg = R.string.common_mobile_is_null;
        }else if (!TMAccountValidatorUtil.isMobile(mobileStr)){
            errorMsg = R.string.common_mobile_not_incorrect;
        }else{
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("mobile",mobileStr);
            // state carries the login code type from TMUCConstant.ValidateCodeType.
            jsonObject.addProperty("state", TMUCConstant.ValidateCodeType.TYPE_LOGIN);
            tmModelManager.getValidateCode(jsonObject.toString(), new TMValidateCodeCallback<TMValidateCode>() {
                @Override
                public void onNext(Object tag, int statusCode, String message, TMValidateCode result) {

                    // Success is judged by the code inside the result body, not by statusCode. Any
                    // other value shows the server's message and leaves the button enabled with no
                    // countdown.
                    if (result.getCode() != 200){
                        Toast.makeText(OldLoginByValidateCodeActivity.this,result.getMsg(),Toast.LENGTH_LONG).show();
                        return;
                    }

                    // accept is declared to throw Exception, so the disable call has to sit in a
                    // try block.
                    try {
                        RxView.enabled(validateCodeBtn).accept(false);
                    }catch (Exception e){

                    }
                    // Starts the countdown. For example, on tick 15 the label shows the countdown
                    // text with 45. On tick 60 the difference is 0, so the button is enabled, its
                    // label is reset and TMCountDown is cancelled.
                    TMCountDown.interval(1, new TMCountDown.IRxNext() {
                        @Override
                        public void doNext(long number) throws Exception {
                            // Using <= instead of == also ends the countdown if a tick past the
                            // limit arrives.
                            if (MAX_COUNT_TIME - number <= 0){
                                RxView.enabled(validateCodeBtn).accept(true);
                                RxTextView.text(validateCodeBtn).accept(getString(R.string.common_send_validate_code));
                                TMCountDown.cancel();
                            }else{
                                RxTextView.text(validateCodeBtn).accept(getString(R.string.common_validate_code_count_down,MAX_COUNT_TIME - number));
                            }
                        }
                    });
                }

                @Override
                public void onError(Object tag, Throwable error) {
                    // Failures show a fixed string and leave the button enabled, so the user can
                    // ask again at once.
                    Toast.makeText(OldLoginByValidateCodeActivity.this,getString(R.string.common_send_validate_code_fail),Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(Object tag, Throwable error) {
                }
            });
            return;
        }
        Toast.makeText(this,getString(errorMsg),Toast.LENGTH_LONG).show();
    }

    /**
     * Checks that a mobile was typed, then its format, then that a code was typed, in that order,
     * so only the first problem is shown.
     */
    private void loginByValidateCode(){
        String mobileStr = mobileEt.getText().toString();
        String validateCodeStr = validateCodeEt.getText().toString();
        int errorMsg = 0;
        if (TextUtils.isEmpty(mobileStr)){
            errorMsg = R.string.common_mobile_is_null;
        }else if (!TMAccountValidatorUtil.isMobile(mobileStr)){
            errorMsg = R.string.common_mobile_not_incorrect;
        }else if (TextUtils.isEmpty(validateCodeStr)){
            errorMsg = R.string.common_validate_code_is_null;
        }else{
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("mobile",mobileStr);
            jsonObject.addProperty("state", TMUCConstant.LoginType.TYPE_LOGIN_BY_VALIDATE_CODE);
            // site_code comes from the stored base config. password is sent as an empty string
            // alongside the code.
            jsonObject.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
            jsonObject.addProperty("code", validateCodeStr);
            jsonObject.addProperty("password", "");
            jsonObject.addProperty("channel_sources", TMUCConstant.CANNEL_SROUCE);
            tmModelManager.login(jsonObject.toString(), new TMUserCallback<TMUser>() {
                @Override
                public void onNext(Object tag, int statusCode, String message, TMUser result) {
                    // Here success is decided by statusCode. In both branches the message from the
                    // callback is shown as it is.
                    if (statusCode == 200){
                        Toast.makeText(OldLoginByValidateCodeActivity.this,message,Toast.LENGTH_LONG).show();
                        // The event reaches every subscriber on the bus, including this activity
                        // through showMemberInfo.
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        finish();
                    }else{
                        Toast.makeText(OldLoginByValidateCodeActivity.this,message,Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Object tag, Throwable error) {
                    Toast.makeText(OldLoginByValidateCodeActivity.this,getString(R.string.common_login_fail),Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(Object tag, Throwable error) {
                }
            });
            return;
        }
        Toast.makeText(this,getString(errorMsg),Toast.LENGTH_LONG).show();
    }

    /**
     * Runs on the main thread because it calls finish. Any ModifyMemberSuccessEvent posted while
     * this screen is registered closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberInfo(ModifyMemberSuccessEvent modifyMemberSuccessEvent){
        finish();
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        LinearLayout basics = (LinearLayout) findViewById(R.id.basics_ll);
        RelativeLayout header = (RelativeLayout) findViewById(R.id.base_header_rl);
        basics.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.basics_bg_color)));

        loginByPasswordTv.setTextColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.main_text_color_night));
        loginBtn.setBackgroundResource(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.drawable.uc_common_btn_bg : R.drawable.uc_common_btn_bg_night);
        validateCodeBtn.setBackgroundResource(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.drawable.uc_common_btn_bg : R.drawable.uc_common_btn_bg_night);
        // These setBackground calls replace the backgrounds set on the two lines above with the
        // drawables from createCommonButton or createNightCommonButton.
        loginBtn.setBackground(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? createCommonButton() : createNightCommonButton());
        validateCodeBtn.setBackground(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? createCommonButton() : createNightCommonButton());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static cancel stops the ticks from touching validateCodeBtn after the screen is
        // destroyed. Unregistering stops further events from reaching it.
        TMCountDown.cancel();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
