/*
 * Holds the user at an agreement step before account cancellation can start. Ticking the checkbox
 * is what enables the cancel button, and that button opens AccountCancellationResultActivity.
 * Tapping the agreement text opens AccountCancellationAgrementActivity instead. While alive, the
 * screen is registered on EventBus, and it finishes itself when the result screen posts either
 * CancellationDoneEvent or CancellationErrorEvent, so leaving the result screen does not land back
 * here.
 */
package com.pelnelix.ventures.usercenter.cancellation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.CancellationDoneEvent;
import com.pelnelix.ventures.usercenter.event.CancellationErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountCancellationActivity extends UCBaseActivity implements View.OnClickListener {

    private Button cancellationBtn;
    private CheckBox agree_protocol_rb;
    private TextView account_cancellation_agreement;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_cancellation);
        initView();
        // Registration is paired with the unregister in onDestroy, and the two subscribers below
        // only receive events between those calls.
        EventBus.getDefault().register(this);
    }


    private void initView() {
        cancellationBtn = (Button) findViewById(R.id.account_cancellation_btn);
        agree_protocol_rb = (CheckBox) findViewById(R.id.agree_protocol_rb);
        // The checkbox alone drives the button's enabled state: ticking enables it and unticking
        // disables it again.
        agree_protocol_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cancellationBtn.setEnabled(true);
                } else {
                    cancellationBtn.setEnabled(false);

                }
            }
        });
        account_cancellation_agreement = (TextView) findViewById(R.id.account_cancellation_agreement);

        cancellationBtn.setOnClickListener(this);
        // The button is disabled here because the checked-change listener only fires on later
        // changes, not for the box's state when the listener is attached.
        cancellationBtn.setEnabled(false);
        account_cancellation_agreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click is reported to the tracker first, and then handling is dispatched on the
        // clicked view's id.
        AutoTrackerAgent.onViewClick(v);
        int i = v.getId();
        if (i == R.id.account_cancellation_btn) {
            // The box is read again at click time, and while it is unticked a short toast is shown
            // instead of opening the result screen.
            boolean checked = agree_protocol_rb.isChecked();
            if (checked) {
                Intent intent = new Intent();
                intent.setClass(AccountCancellationActivity.this, AccountCancellationResultActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(AccountCancellationActivity.this, "请先同意账号注销须知", Toast.LENGTH_SHORT).show();
            }
        } else if (i == R.id.back_rl) {
            finish();
        } else if (i == R.id.account_cancellation_agreement) {
            Intent intent = new Intent();
            intent.setClass(AccountCancellationActivity.this, AccountCancellationAgrementActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shopCancel(CancellationDoneEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void error(CancellationErrorEvent event) {
        finish();
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        // The button background follows the theme color, while the back icon and the title text
        // view, when present in this layout, take the title text color stored in shared
        // preferences.
        cancellationBtn.setBackground(createCommonButton(themeColor));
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
