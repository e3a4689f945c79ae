/*
 * A dialog that asks for an image captcha before requesting an SMS code for a given mobile number.
 * Each captcha load creates a new round_verify token and fetches the image for it with Glide.
 * Submitting sends that same token with the typed code and the mobile number to sendMsgV2. On
 * response code 200 the caller's callback hears success and the dialog closes. Most failures
 * report an error through the callback and load a fresh captcha, which gives a new token.
 */
package com.pelnelix.ventures.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.pelnelix.ventures.R;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.inf.TMILoginModel;
import com.pelnelix.ventures.inf.impl.TMILoginModelImpl;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.tools.TMFunctionUtil;

/**
 * 描述: 弹窗发送验证码
 */
public class DialogSendMSg extends Dialog implements View.OnClickListener {


    private Context mContext;
    private EditText etVerify;
    private ImageView ivVerify;
    private LinearLayout llVerify;
    private Button btnCodeSubmit;
    private TextView tvErrorMsg;
    /**
     * While false, an empty captcha entry is not blocked before sending.
     */
    boolean appVerify = false;
    /**
     * Supplied by the caller; it is checked for presence and format only when submit is tapped.
     */
    private String mMobile = "";
    /**
     * Ties the shown image to the request: it is replaced on each getVerify, so submit always
     * sends the token of the image currently displayed.
     */
    private String round_verify;
    /**
     * Receives onSuccess, onError with a message, or onCancel; this dialog never decides what
     * happens after the code is sent.
     */
    private TMFunctionUtil.MsgCallBack mMsgCallBack;


    /**
     * Only stores its arguments; the views do not exist until onCreate runs.
     */
    public DialogSendMSg(Context context, String mobile, TMFunctionUtil.MsgCallBack msgCallBack) {
        super(context, R.style.TMDialog);
        mContext = context;
        mMobile = mobile;
        mMsgCallBack = msgCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_write_verify);
        // Binds the views and loads the first captcha, so an image is requested as soon as the
        // dialog is created.
        initView();
    }

    private void initView() {
        llVerify = findViewById(R.id.llVerify);
        etVerify = findViewById(R.id.verify_et_dialog);
        tvErrorMsg = findViewById(R.id.tvErrorMsg);
        etVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes every space the user types or pastes; for example "12 34" becomes
                // "1234".
                if (s.toString().contains(" ")) {
                    String[] str = s.toString().split(" ");
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String s1 : str) {
                        stringBuilder.append(s1);
                    }
                    // setText fires this watcher again, but the new text has no spaces, so the
                    // second call does nothing.
                    etVerify.setText(stringBuilder.toString());
                    // Keeps the cursor where the edit began, e.g. at 2 after a space inserted at
                    // index 2.
                    etVerify.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ivVerify = (ImageView) findViewById(R.id.imageVerify);
        ivVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                // Tapping the image loads a new captcha with a new token.
                getVerify();
            }
        });
        btnCodeSubmit = findViewById(R.id.code_submit_btn);
        btnCodeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                getValidateCode();
            }
        });
        getVerify();
    }

    /**
     * 居中显示，宽度铺满
     */
    @Override
    public void show() {
        super.show();
        //获取window
        Window window = getWindow();
        //设置Gravity属性
        window.setGravity(Gravity.CENTER);
        //获取WindowManager.LayoutParams对象，getAttributes()获得当前设置的参数（可获取所有属性，包含未设置的）
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //用setAttributes（）将设置参数传递个window
        window.setAttributes(layoutParams);

        //设置点击空白处关闭
        setCanceledOnTouchOutside(true);
    }

    /**
     * 获取验证码
     */
    private void getVerify() {
        // Token is the Android id with the current milliseconds appended, so each load differs; id
        // X at 12345 gives X12345.
        round_verify = TMAndroid.getAndroidId(mContext) + System.currentTimeMillis();
        String verifyUrl = TMServerConfig.BASE_URL + "/member/member/getVerify?round_verify=" + round_verify;
        // The token goes in the URL query, so the server can tie the image it returns to that
        // token.
        Glide.with(mContext).load(verifyUrl).into(ivVerify);
    }

    @Override
    public void onClick(View v) {
        // Only records the click; the image and submit button use their own listeners.
        AutoTrackerAgent.onViewClick(v);
    }


    /**
     * 获取短信验证码
     */
    private void getValidateCode() {
        // Checks run in order: a missing mobile number, then an invalid one, then an empty captcha
        // (only when appVerify is set); the first that fails shows a toast, and no request is
        // sent.
        if (TextUtils.isEmpty(mMobile)) {
            Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_LONG).show();
        } else if (!TMAccountValidatorUtil.isMobile(mMobile)) {
            Toast.makeText(mContext, "手机号不合法", Toast.LENGTH_LONG).show();

        } else if (appVerify && TextUtils.isEmpty(etVerify.getText())) {
            Toast.makeText(mContext, "请输入校验码", Toast.LENGTH_LONG).show();

        } else {
            JsonObject requsetBody = new JsonObject();
            requsetBody.addProperty("mobile", mMobile);
            // Fixed value sent with every request.
            requsetBody.addProperty("state", 1);
            TMILoginModel tmiLoginModel = TMILoginModelImpl.getInstanceTemp(mContext);
            // Must be the token of the image the user just read, or the typed code is checked
            // against a different captcha.
            requsetBody.addProperty("round_verify", round_verify);
            requsetBody.addProperty("verify", etVerify.getText().toString());
            tmiLoginModel.sendMsgV2(requsetBody.toString(), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String msgResponse) {
                    Log.d(TAG, "sendMsgV2: " + msgResponse);
                    JsonObject jsonObject = new Gson().fromJson(msgResponse, JsonObject.class);
                    if (jsonObject != null && jsonObject.has("code")) {
                        // Only code 200 counts as success; the dialog is closed after the callback
                        // runs.
                        if (jsonObject.get("code").getAsInt() == 200) {
                            mMsgCallBack.onSuccess();
                            DialogSendMSg.this.dismiss();
                        } else {
                            String msg = "发送短信失败";
                            if (jsonObject.has("msg") && !TextUtils.isEmpty(jsonObject.get("msg").getAsString())) {
                                msg = jsonObject.get("msg").getAsString();
                            }
                            // The error label always shows the generic text, while the callback
                            // gets the server's msg when it is present and non-empty.
                            tvErrorMsg.setText("发送短信失败");
                            mMsgCallBack.onError(msg);
                            // A new captcha is loaded after a rejection, so the next attempt uses
                            // a fresh token.
                            getVerify();
                        }
                    } else {
                        // A response with no parseable JSON or no code field reports an error but
                        // keeps the current captcha.
                        mMsgCallBack.onError("发送短信失败");
                        tvErrorMsg.setText("发送短信失败");
                    }
                }

                @Override
                public void onError(Object tag, Throwable t) {
                    tvErrorMsg.setText("发送短信失败");
                    // Falls back to the generic text when the exception carries no message, and
                    // then reloads the captcha.
                    mMsgCallBack.onError(TextUtils.isEmpty(t.getMessage()) ? "发送短信失败" : t.getMessage());
                    getVerify();
                }

                @Override
                public void onCancel(Object tag, Throwable t) {
                    // Only forwards the cancel; the dialog stays open and the captcha is kept.
                    mMsgCallBack.onCancel();
                }
            });
        }

    }


}
