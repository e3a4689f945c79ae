/*
 * Runs the account cancellation in two steps and shows progress as four row icons. On creation it
 * starts a condition check, and the result reaches this screen as a CancellationEvent whose flags
 * set rows 1 and 2. Only when both flags equal 1 does it send the actual cancellation through
 * TMModelManager. On response code 200 it marks all rows met, posts CancellationDoneEvent, clears
 * the stored user and MemberInfo, and finishes after the dialog is confirmed. The failure path
 * posts CancellationErrorEvent, which closes AccountCancellationActivity, and shows a failure
 * dialog.
 */
package com.pelnelix.ventures.usercenter.cancellation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.server.ServerManager;
import com.pelnelix.ventures.server.event.CancellationEvent;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.CancellationDoneEvent;
import com.pelnelix.ventures.usercenter.event.CancellationErrorEvent;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountCancellationResultActivity extends UCBaseActivity implements View.OnClickListener {

    private TMModelManager tmModelManager;
    private Context mContext;
    private ImageView cancellation_rb1;
    private ImageView cancellation_rb2;
    private ImageView cancellation_rb3;
    private ImageView cancellation_rb4;
    private int uncheck = R.drawable.icon_uncheck;
    /**
     * These icons are set per row, unsatisfy when a condition fails and satisfy when it is met.
     */
    private int unsatisfy = R.drawable.icon_unsatisfy;
    private int satisfy = R.drawable.icon_satisfy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_cancellation_result);
        mContext = this;
        initView();
        // Registration happens before the check request starts, so the CancellationEvent posted
        // back can reach shopCancel.
        EventBus.getDefault().register(this);
        initData();
    }

    private void initView() {
        cancellation_rb1 = (ImageView) findViewById(R.id.cancellation_rb1);
        cancellation_rb2 = (ImageView) findViewById(R.id.cancellation_rb2);
        cancellation_rb3 = (ImageView) findViewById(R.id.cancellation_rb3);
        cancellation_rb4 = (ImageView) findViewById(R.id.cancellation_rb4);
    }

    private void initData() {
        // This starts the condition check, and this screen only learns the result as a
        // CancellationEvent in shopCancel.
        ServerManager.getInstance(mContext).cancellation();
    }

    private void cancellationError(){
        // Posting the error event makes AccountCancellationActivity finish, so backing out of this
        // screen skips the agreement step.
        EventBus.getDefault().post(new CancellationErrorEvent());
        AlertDialog.Builder builder = new AlertDialog.Builder(AccountCancellationResultActivity.this);
        builder.setTitle("注销失败！");
        builder.setMessage("经检测，您暂不符合注销所需的条件，请修改后再试");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        if (v.getId() == R.id.back_rl) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shopCancel(CancellationEvent event) {
        // 1 means the condition is met, 0 means it is not
        LinkedTreeMap<String, Double> map = event.getMap();
        // The map values are Doubles and are unboxed to compare with 1 and 0, so a value that is
        // neither leaves the icon unchanged. For example, account_delete 1.0 with order_delete 0.0
        // gives row 1 satisfied and row 2 unsatisfied, and no request is sent.
        if (map.get("account_delete") == 1) {
            cancellation_rb1.setImageResource(satisfy);
        } else if (map.get("account_delete") == 0) {
            cancellation_rb1.setImageResource(unsatisfy);
        }
        if (map.get("order_delete") == 1) {
            cancellation_rb2.setImageResource(satisfy);

        } else if (map.get("order_delete") == 0) {
            cancellation_rb2.setImageResource(unsatisfy);

        }
        // The real cancellation request is sent only when both check flags equal 1, and any other
        // combination goes straight to the failure dialog.
        if (map.get("account_delete") == 1 && map.get("order_delete") == 1) {
            cancel();
        } else {
            cancellationError();
        }

    }


    private void cancel() {
        tmModelManager = TMModelManager.getInstance(AccountCancellationResultActivity.this);

        tmModelManager.cancellation(new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object tag, int code, String message, TMResponse tmResponse) {
                // A null response is handled like an error.
                if (tmResponse == null) {
                    cancellationError();
                    return;
                }
                // On code 200, all four rows turn satisfied and the done event closes
                // AccountCancellationActivity. The stored user and MemberInfo are then cleared and
                // ModifyMemberSuccessEvent is posted, but this screen finishes only when the
                // dialog button is tapped.
                if (tmResponse.getCode() == 200) {
                    cancellation_rb1.setImageResource(satisfy);
                    cancellation_rb2.setImageResource(satisfy);
                    cancellation_rb3.setImageResource(satisfy);
                    cancellation_rb4.setImageResource(satisfy);
                    EventBus.getDefault().post(new CancellationDoneEvent());
                    TMSharedPUtil.clearTMUser(AccountCancellationResultActivity.this);
                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                    MemberInfo.clear();
                    AlertDialog.Builder builder = new AlertDialog.Builder(AccountCancellationResultActivity.this);
                    builder.setTitle("注销成功！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AccountCancellationResultActivity.this.finish();
                        }
                    });
                    builder.show();
                } else {
                    // For any other code, rows 4 and 3 are updated from the bind_delete and
                    // issue_delete flags when those keys are present, where 0 means unsatisfied
                    // and anything else satisfied. For example, bind_delete 0.0 with issue_delete
                    // 1.0 gives row 4 unsatisfied and row 3 satisfied.
                    if (tmResponse.getData() != null) {
                        LinkedTreeMap resultMap = (LinkedTreeMap) tmResponse.getData();
                        if (resultMap.get("bind_delete") != null) {
                            // The cast expects a Double, which is how Gson parses a JSON number
                            // into a LinkedTreeMap.
                            if ((double)resultMap.get("bind_delete") == 0) {
                                cancellation_rb4.setImageResource(unsatisfy);
                            } else {
                                cancellation_rb4.setImageResource(satisfy);
                            }
                        }

                        if (resultMap.get("issue_delete") != null) {
                            if ((double) resultMap.get("issue_delete") == 0) {
                                cancellation_rb3.setImageResource(unsatisfy);
                            } else {
                                cancellation_rb3.setImageResource(satisfy);
                            }
                        }
                        cancellationError();
                    }
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                cancellationError();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                cancellationError();
            }
        });
    }

    @Override
    protected void initTheme() {
        // The back icon and title text view take the stored title text color only when they exist
        // in this layout, and there is no button tint on this screen.
        super.initTheme();
        ImageView tool_back = (ImageView) findViewById(R.id.tool_back_iv);
        if (tool_back != null) {
            tool_back.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }
        TextView tv_login_by_validate_code = (TextView) findViewById(R.id.login_by_validate_code_tv);
        if (tv_login_by_validate_code != null) {
            tv_login_by_validate_code.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }
    }
}
