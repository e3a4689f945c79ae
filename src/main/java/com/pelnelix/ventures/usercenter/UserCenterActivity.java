/*
 * Shows the signed-in user's name and the user center entries. onCreate registers with EventBus
 * and draws the user, and any ModifyMemberSuccessEvent, whether from a login or from this screen's
 * logout, redraws it. Back, about and logout work for anyone, while the other entries send a
 * signed-out user to the login screen first.
 */
package com.pelnelix.ventures.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.cancellation.AccountCancellationActivity;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.view.PcAboutActivity;
import com.pelnelix.ventures.usercenter.view.PcWeiduNewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人中心（动作 <包名>.usercenter.UCMain）：登录的用户和各个入口；未登录时点用户栏去登录
 */
public class UserCenterActivity extends UCBaseActivity implements View.OnClickListener {

    private TextView userTv;
    private View logoutBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        ((TextView) findViewById(R.id.title_tv)).setText("个人中心");
        userTv = findViewById(R.id.uc_user_tv);
        logoutBtn = findViewById(R.id.uc_logout_btn);
        userTv.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
        findViewById(R.id.uc_message_rl).setOnClickListener(this);
        findViewById(R.id.uc_invite_rl).setOnClickListener(this);
        findViewById(R.id.uc_about_rl).setOnClickListener(this);
        findViewById(R.id.uc_cancellation_rl).setOnClickListener(this);
        // Stays registered until onDestroy, so events posted while the screen sits under another
        // still refresh it.
        EventBus.getDefault().register(this);
        showUser();
    }

    /**
     * Reads the saved user each time rather than caching it. With no user it shows a login prompt
     * and hides logout; otherwise it shows the nickname, or the mobile number when the nickname is
     * empty.
     */
    private void showUser() {
        TMUser user = TMSharedPUtil.getTMUser(this);
        if (user == null) {
            userTv.setText("点击登录");
            logoutBtn.setVisibility(View.GONE);
        } else {
            userTv.setText(TextUtils.isEmpty(user.getMember_nickname()) ? user.getMobile() : user.getMember_nickname());
            logoutBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread because it touches views, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMemberChanged(ModifyMemberSuccessEvent event) {
        showUser();
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        // Login state is read at click time, so a login made elsewhere takes effect without
        // reopening the screen.
        boolean loggedIn = TMSharedPUtil.getTMUser(this) != null;
        if (id == R.id.back_rl) {
            finish();
        } else if (id == R.id.uc_about_rl) {
            // About is open to everyone and is started with showAndroid set to true.
            startActivity(new Intent(this, PcAboutActivity.class).putExtra("showAndroid", true));
        } else if (id == R.id.uc_logout_btn) {
            logout();
        } else if (!loggedIn) {
            // 其他入口都要先登录
            startActivity(new Intent(getPackageName() + ".usercenter.login"));
        } else if (id == R.id.uc_message_rl) {
            startActivity(new Intent(this, PcWeiduNewActivity.class));
        } else if (id == R.id.uc_invite_rl) {
            startActivity(new Intent(this, InviteAwardActivity.class));
        } else if (id == R.id.uc_cancellation_rl) {
            startActivity(new Intent(this, AccountCancellationActivity.class));
        }
    }

    /**
     * 通知服务器退出后清掉本机用户；请求失败也退出
     */
    private void logout() {
        TMModelManager.getInstance(this).logout(new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object tag, int code, String msg, TMResponse response) {
                clearUser();
            }

            @Override
            public void onError(Object tag, Throwable e) {
                clearUser();
            }
        });
    }

    private void clearUser() {
        // Order matters: the stored user and the member cache are cleared before the event is
        // posted, so the showUser that the event triggers here already finds no user and shows the
        // login prompt.
        TMSharedPUtil.clearTMUser(this);
        MemberInfo.clear();
        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it EventBus would keep a reference to
        // the finished activity.
        EventBus.getDefault().unregister(this);
    }
}
