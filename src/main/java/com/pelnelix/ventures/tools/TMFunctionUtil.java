/*
 * Sends an SMS verification code for a mobile number and reports the outcome through MsgCallBack.
 * The context-taking sendMessage first loads remote configs. When an "appVerify" entry has value
 * "1", it hands the mobile and callback to DialogSendMSg. Otherwise it checks the number and
 * requests the code directly through TMModelManager. The other sendMessage only posts a
 * TMSendMsgEvent on the default EventBus.
 */
package com.pelnelix.ventures.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.event.TMSendMsgEvent;
import com.pelnelix.ventures.inf.impl.TMILoginModelImpl;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.widget.DialogSendMSg;

import org.greenrobot.eventbus.EventBus;

public class TMFunctionUtil {

    /**
     * The callback travels inside the event, so it is invoked only by whatever subscriber handles
     * TMSendMsgEvent.
     */
    public static void sendMessage(final String mobile,final MsgCallBack msgCallBack){
        TMSendMsgEvent msgEvent = new TMSendMsgEvent();
        msgEvent.setMobile(mobile);
        msgEvent.setMsgCallBack(msgCallBack);
        EventBus.getDefault().post(msgEvent);
    }

    public static void sendMessage(final Context context, final String mobile, final MsgCallBack msgCallBack){
        getConfigVerify(context,mobile,msgCallBack);
    }

    /**
     * 决定是否要进行图形验证
     */
    private static void getConfigVerify(final Context context, final String mobile, final MsgCallBack msgCallBack) {
        TMILoginModelImpl.getInstance(context).getConfigs(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String bodyJson) {
                Log.d(TAG, "getConfigs: " + bodyJson);
                boolean isVerify = false;
                Gson gson = new Gson();
                // If the body parses to null (for example, an empty string), nothing further
                // happens and no callback is invoked. A body without a "code" key also returns
                // silently below.
                JsonObject msg = gson.fromJson(bodyJson, JsonObject.class);
                if (msg != null) {
                    if (!msg.has("code")) {
                        return;
                    }
                    int status = msg.get("code").getAsInt();
                    // A non-200 status or a missing payload leaves isVerify false, so the flow
                    // falls back to sending the SMS directly rather than failing.
                    if (200 == status && msg.has("data")) {
                        JsonObject object = msg.getAsJsonObject("data");
                        if (object.has("data")) {
                            JsonArray configJarray = object.getAsJsonArray("data");
                            if (configJarray != null && configJarray.size() > 0) {

                                // The loop does not stop at the first match and never resets the
                                // flag. With
                                // [{key:appVerify,value:"0"},{key:appVerify,value:"1"}], isVerify
                                // ends true.
                                for (int i = 0; i < configJarray.size(); i++) {
                                    if (configJarray.get(i).getAsJsonObject().get("key").getAsString().equals("appVerify")) {
                                        String value = configJarray.get(i).getAsJsonObject().get("value").getAsString();
                                        if (value.equals("1")) {
                                            isVerify = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (isVerify) {
                        // The dialog receives the mobile and callback, and this method reports
                        // nothing further on this path.
                        DialogSendMSg dialogSendMSg = new DialogSendMSg(context,mobile,msgCallBack);
                        dialogSendMSg.show();
                    } else {
                        getValidateCode(context,mobile,msgCallBack);
                    }
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                // On a config failure or cancel, the failure is logged and passed on to
                // msgCallBack.
                TMLog.i("getConfigVerify","获取配置失败");
                msgCallBack.onError(TextUtils.isEmpty(e.getMessage())?"获取配置失败":e.getMessage());
            }

            @Override
            public void onCancel(Object tag, Throwable t) {
                TMLog.i("getConfigVerify","获取配置失败");
                msgCallBack.onCancel();
            }
        });
    }

    /**
     * 发送短信
     */
    private static void getValidateCode(final Context context,String mobile,final MsgCallBack msgCallBack) {
        TMModelManager modelManager = TMModelManager.getInstance(context);
        String msg;
        // An empty or malformed number only shows a toast and returns, so msgCallBack is never
        // invoked in these cases.
        if (TextUtils.isEmpty(mobile)) {
            msg = "请输入手机号";
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            return;
        } else {
            if (!TMAccountValidatorUtil.isMobile(mobile)) {
                msg = "手机号不合法";
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Gives the request body {"mobile":"<number>","state":1}, serialized to a JSON string.
        JsonObject data = new JsonObject();
        data.addProperty("mobile", mobile);
        data.addProperty("state", 1);
        modelManager.getValidateCode(data.toString(), new TMValidateCodeCallback<TMValidateCode>() {
            @Override
            public void onNext(Object tag, int id, String bodyJson, TMValidateCode code) {
                // A delivered response can still be a failure. Any code other than 200 goes to
                // onError with the server message, or with a fixed fallback text when that message
                // is empty.
                if (code.getCode() == 200) {
                    msgCallBack.onSuccess();
                } else {
                    msgCallBack.onError(TextUtils.isEmpty(code.getMsg())?"发送短信失败":code.getMsg());
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                // A throwable without a message maps to the same fallback text as a failed
                // response.
                msgCallBack.onError(TextUtils.isEmpty(e.getMessage())?"发送短信失败":e.getMessage());
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                msgCallBack.onCancel();
            }
        });

    }

    /**
     * Receives the outcome of a send: onSuccess after a 200 response, onError with a displayable
     * message, or onCancel when a request is cancelled.
     */
    public interface MsgCallBack{
         void onSuccess();
         void onError(String msg);
         void onCancel();
    }
}
