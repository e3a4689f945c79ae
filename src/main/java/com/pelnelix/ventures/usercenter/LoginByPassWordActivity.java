/*
 * Signs a user in with a mobile number and a password. onCreate binds the fields and the click
 * handlers. The login button hides the keyboard and runs login, which checks the inputs in order
 * and sends a JSON request through TMModelManager only when all of them pass. The callback always
 * shows the server's message, and on code 200 it also posts the member event and closes the
 * screen. initTheme colours the login button with the theme colour.
 */
package com.pelnelix.ventures.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.view.ForgetPasswordNewActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 密码登录：手机号 + 密码；成功后发 ModifyMemberSuccessEvent(true)，打开它的登录页随之关闭
 */
public class LoginByPassWordActivity extends UCBaseActivity implements View.OnClickListener {

    private EditText mobileEt;
    private EditText passwordEt;
    private Button loginBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_password);
        ((TextView) findViewById(R.id.title_tv)).setText("密码登录");
        mobileEt = findViewById(R.id.mobile_et);
        passwordEt = findViewById(R.id.password_et);
        loginBtn = findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);
        findViewById(R.id.forget_password_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to the tracker before it is handled.
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        if (id == R.id.back_rl) {
            finish();
        } else if (id == R.id.forget_password_tv) {
            startActivity(new Intent(this, ForgetPasswordNewActivity.class));
        } else if (id == R.id.login_btn) {
            hideKeyboard(loginBtn);
            login();
        }
    }

    private void login() {
        String mobile = mobileEt.getText().toString();
        String password = passwordEt.getText().toString();
        // The checks stop at the first failure, each with its own toast: empty mobile, then a
        // mobile that fails the pattern, then empty password. For example, an 11-digit number
        // starting with 12 gets the second toast.
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.common_password_is_null), Toast.LENGTH_LONG).show();
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("mobile", mobile);
            // state marks this as a password login, and code stays empty because no SMS code is
            // used here; site_code comes from the saved base config.
            jsonObject.addProperty("state", TMUCConstant.LoginType.TYPE_LOGIN_BY_PASSWORD);
            jsonObject.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
            jsonObject.addProperty("code", "");
            jsonObject.addProperty("password", password);
            jsonObject.addProperty("channel_sources", TMUCConstant.CANNEL_SROUCE);
            TMModelManager.getInstance(this).login(jsonObject.toString(), new TMUserCallback<TMUser>() {
                @Override
                public void onNext(Object tag, int code, String msg, TMUser user) {
                    Toast.makeText(LoginByPassWordActivity.this, msg, Toast.LENGTH_LONG).show();
                    // Only 200 counts as success; any other code shows the server's message and
                    // leaves the screen open for another try.
                    if (code == 200) {
                        // The event goes out before finish, so subscribers such as the user center
                        // screen redraw with the new user.
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent(true));
                        finish();
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    // Any request error shows one generic login-failed message instead of a server
                    // message.
                    Toast.makeText(LoginByPassWordActivity.this, getString(R.string.common_login_fail), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        loginBtn.setBackground(createCommonButton(themeColor));
    }
}
