/*
 * Asks the server to send an SMS code to a fixed mobile number, gated by an image captcha. When
 * the views are bound, a captcha image is loaded under a fresh round_verify token; tapping the
 * image loads a new one. Submit checks the number, then sends the mobile, a login state, the same
 * token and the typed captcha text through sendMsgV2. A reply with code 200 calls onSuccess and
 * closes the dialog. Other replies and transport errors show a failure text, report to the
 * callback, and in most cases reload the captcha. Because round_verify is shared between image
 * load and submit, the request always carries the token of the image currently shown.
 */
package com.pelnelix.ventures.usercenter.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.tools.TMFunctionUtil;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;

public class DialogSendMSg extends Dialog implements View.OnClickListener {

    private Context mContext;
    private LinearLayout llVerify;
    private EditText etVerify;
    private ImageView ivVerify;
    private String round_verify;
    private TextView tvErrorMsg;
    private Button btnCodeSubmit;
    /**
     * Receives the outcome of the send: onSuccess, onError with a message, or onCancel.
     */
    private TMFunctionUtil.MsgCallBack mMsgCallBack;


    /**
     * When true, submit refuses an empty captcha field; it starts false, so the typed text, even
     * empty, is sent as is.
     */
    boolean appVerify = false;

    /**
     * Target number, set by the constructor; checked for emptiness and format before any request.
     */
    private String mMobile = "";


    public DialogSendMSg(Context context, String mobile, TMFunctionUtil.MsgCallBack msgCallBack) {
        super(context, R.style.TMHealthDialog);
        mContext = context;
        mMobile = mobile;
        this.mMsgCallBack = msgCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_write_verify);
        initView();
    }

    private void initView() {
        llVerify = (LinearLayout) findViewById(R.id.llVerify);
        etVerify = (EditText) findViewById(R.id.verify_et);
        tvErrorMsg = (TextView) findViewById(R.id.tvErrorMsg);
        ivVerify = (ImageView) findViewById(R.id.imageVerify);

        ivVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                getVerify();
            }
        });

        btnCodeSubmit = (Button) findViewById(R.id.code_submit_btn);
        btnCodeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                getValidateCode();
            }
        });
        // Loads the first captcha as soon as the views exist, so round_verify holds a token before
        // the user can press submit.
        getVerify();
    }

    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    private void getVerify() {
        // Token is the Android ID followed by the current millis, so an id "abc" at time 1000
        // gives "abc1000"; every reload makes a new one.
        round_verify = TMAndroid.getAndroidId(mContext) + System.currentTimeMillis();
        String url = TMServerConfig.BASE_URL + "/member/member/getVerify?round_verify=" + round_verify;
        // A new token means a new URL, so each call fetches a different image.
        Glide.with(mContext).load(url).into(ivVerify);
    }


    private void getValidateCode() {
        String mobile = mMobile;
        // 验证手机号
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(mContext, mContext.getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
            return;
        }
        // Format is checked only after emptiness, so an empty number gets the "is null" message,
        // not the "incorrect" one.
        if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(mContext, mContext.getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
            return;
        }
        if (appVerify) {// 需要验证
            String verify = etVerify.getText().toString();
            if (TextUtils.isEmpty(verify)) {
                Toast.makeText(mContext, mContext.getString(R.string.common_verify_is_null), Toast.LENGTH_LONG).show();
                return;
            }
        }
        /*********************************获取验证码******************************************/
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mobile", mobile);
        jsonObject.addProperty("state", TMUCConstant.ValidateCodeType.TYPE_LOGIN);
        TMUserAjaxModel normalUserAjaxModel = TMUserAjaxModelImpl.getInstanceTemp(mContext);
        // Pairs the typed text with the token of the image last shown; a reload after failure
        // replaces both.
        jsonObject.addProperty("round_verify", round_verify);
        jsonObject.addProperty("verify", etVerify.getText().toString());
        normalUserAjaxModel.sendMsgV2(jsonObject.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String string) {
                Log.d(TAG, "sendMsgV2: " + string);
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(string, JsonObject.class);
                // A body that parses to null or lacks "code" reports a generic failure and, unlike
                // the other failure paths, keeps the current captcha.
                if (jsonObject != null && jsonObject.has("code")) {
                    if (jsonObject.get("code").getAsInt() != 200) {
                        String msg;
                        // The server's non-empty "msg" goes to the callback, while the on-screen
                        // error always shows the fixed failure text.
                        if (jsonObject.has("msg") && !TextUtils.isEmpty(jsonObject.get("msg").getAsString())) {
                            msg = jsonObject.get("msg").getAsString();
                        } else {
                            msg = "发送短信失败";
                        }
                        tvErrorMsg.setText("发送短信失败");
                        mMsgCallBack.onError(msg);
                        // Loads a new captcha so the next attempt uses a new token and image.
                        getVerify();

                    } else {
                        mMsgCallBack.onSuccess();
                        // Closes only on code 200; on failure the dialog stays open for another
                        // try.
                        dismiss();
                    }
                } else {
                    mMsgCallBack.onError("发送短信失败");
                    tvErrorMsg.setText("发送短信失败");
                }
            }

            @Override
            public void onError(Object tag, Throwable throwable) {
                tvErrorMsg.setText("发送短信失败");
                // Uses the exception message, or the fixed failure text when that message is null
                // or empty.
                mMsgCallBack.onError(TextUtils.isEmpty(throwable.getMessage()) ? "发送短信失败" : throwable.getMessage());
                getVerify();
            }

            @Override
            public void onCancel(Object tag, Throwable throwable) {
                // A cancelled request is forwarded only; the error text and captcha stay as they
                // are.
                mMsgCallBack.onCancel();
            }
        });
    }


    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);

    }

}
