/*
 * Bridges a Cordova web page to native app features: each JavaScript call reaches execute with an
 * action name, and the plugin opens a native screen, returns the stored user or config, starts a
 * share, payment or media pick, or relays a message over the default EventBus. Answers that come
 * later keep the CallbackContext in different ways: share, pay and member-info requests capture it
 * in a listener, the media picker hands it to the hosting TMActivity, and message relays park it
 * in callbackContexts until a matching TMCallBackMessageEvent arrives on the main thread. EventBus
 * delivery works only between initialize, which registers the plugin, and onDestroy, which
 * unregisters it.
 */
package com.pelnelix.ventures.plugins.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.base.TMWebActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMPayUtil;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.event.TMCallBackMessageEvent;
import com.pelnelix.ventures.event.TMInterceptTouchEvent;
import com.pelnelix.ventures.event.TMSendMessageEvent;
import com.pelnelix.ventures.model.TMUserApi;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.bean.TMTextShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tools.Glide4Engine;
import com.pelnelix.ventures.tools.TMSharedP;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin whose execute switches on the action string; each branch returns true once the
 * action is recognised, even when nothing could be opened.
 */
public class TMController extends CordovaPlugin {

    // the last call of each action, which a TMCallBackMessageEvent of that action answers
    private final ConcurrentHashMap<String, CallbackContext> callbackContexts = new ConcurrentHashMap<>();
    /**
     * Request codes given to Matisse's forResult: PICK_IMG for image picks, PICK_IMG2 for video
     * picks; the picker is started from the Cordova activity, so the result arrives at that
     * activity.
     */
    private int PICK_IMG = 12131;
    private int PICK_IMG2 = 12132;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // EventBus throws if the same subscriber is registered twice, so the check keeps a
        // repeated initialize from failing.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext call) throws JSONException {
        // Every action is stored, including ones answered at once, and a new call replaces any
        // earlier entry under the same name, so an older pending call of that action can no longer
        // be answered by receiveMessage.
        callbackContexts.put(action, call);
        if (action.equals("sendMessage")) {
            // No answer is sent here; the page's callback fires only when a TMCallBackMessageEvent
            // whose action is "sendMessage" is posted, because the map key is the Cordova action,
            // not the first argument.
            sendMessage(args.getString(0), args.getString(1));
            return true;
        } else if (action.equals("interceptTouchEvent")) {
            interceptTouchEvent(args.getString(0));
            return true;
        } else if (action.equals("openNativeInterface")) {// 调用
            // Argument 0 is a fully qualified activity class name; argument 1 is an optional
            // string passed to it under "multi_window_arguments".
            String className = args.getString(0);
            String arguments = args.getString(1);
            if (!TextUtils.isEmpty(className)) {
                try {
                    // An unknown class name throws ClassNotFoundException, which is only logged;
                    // the page then gets neither success nor error.
                    Intent intent = new Intent(cordova.getActivity(), Class.forName(className));
                    if (!TextUtils.isEmpty(arguments)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("multi_window_arguments", arguments);
                        intent.putExtras(bundle);
                    }
                    // resolveActivity returns null when no manifest entry matches the intent, in
                    // which case nothing starts and the call stays unanswered.
                    if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                        cordova.getActivity().startActivity(intent);
                        return true;
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else if (action.equals("openHtmlInterface")) {
            // Arguments are the page URL, a config XML string passed through unchanged, and an
            // optional argument string, all forwarded to TMWebActivity as extras.
            String url = args.getString(0);
            String configXml = args.getString(1);
            String arguments = args.getString(2);
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(cordova.getActivity(), TMWebActivity.class);
                intent.putExtra("load_url", url);
                intent.putExtra("config_xml", configXml);
                if (!TextUtils.isEmpty(arguments)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("multi_window_arguments", arguments);
                    intent.putExtras(bundle);
                }
                if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                    cordova.getActivity().startActivity(intent);
                    return true;
                }
            }
            return true;
        } else if (action.equals("getUser")) {
            // getTMUser returns an empty string when no user is stored, so the error callback then
            // receives an empty message.
            String user = getTMUser();
            if (!TextUtils.isEmpty(user))
                call.success(user);
            else
                call.error(user);

            return true;
        } else if (action.equals("getRealUser")) {
            Log.i("积分","execute: 来了");
            // Answered asynchronously from the member-info request, not before execute returns.
            getTMRealUser(call);
            return true;
        } else if (action.equals("getBaseConfig")) {
            // Empty when no base config is stored; otherwise a JSON string built by
            // getTMBaseConfig.
            String baseConfig = getTMBaseConfig();
            if (!TextUtils.isEmpty(baseConfig))
                call.success(baseConfig);
            else
                call.error(baseConfig);
            return true;
        } else if (action.equals("openLoginInterface")) {
            // Implicit intent whose action is the package name plus a fixed suffix, for example
            // "com.example.app.usercenter.login" for package com.example.app; it opens only if
            // some activity declares that action.
            Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.login");
            if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                cordova.getActivity().startActivity(intent);
                return true;
            }
            return true;
        }else if (action.equals("openUCMainInterface")) {
            Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.UCMain");
            if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                cordova.getActivity().startActivity(intent);
                return true;
            }
            return true;
        }else if (action.equals("openBindingMobileInterface")) {
            Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.bindingMobile");
            if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                cordova.getActivity().startActivity(intent);
                return true;
            }
            return true;
        }
        else if (action.equals("openCommonInterface")) {
            //入参是json
            String nativeJsonStr=args.getString(0);
            // The single argument is a JSON text whose "message" field picks the screen; if that
            // field is absent, get returns null and getAsString throws out of execute.
            JsonObject jsonObject = new Gson().fromJson(nativeJsonStr,JsonObject.class);
            String nativeCode = jsonObject.get("message").getAsString();

            // "UcCenter", "UcLogin" and "UcBindingMobile" map to the same three implicit intents
            // as the dedicated actions above; any other value opens nothing and still returns
            // true.
            if (nativeCode.equals("UcCenter")){
                Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.UCMain");
                if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                    cordova.getActivity().startActivity(intent);
                    return true;
                }
            }else if (nativeCode.equals("UcLogin")){
                Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.login");
                if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                    cordova.getActivity().startActivity(intent);
                    return true;
                }
            }else if (nativeCode.equals("UcBindingMobile")){
                Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.bindingMobile");
                if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                    cordova.getActivity().startActivity(intent);
                    return true;
                }
            }
            return true;
        } else if (action.equals("shareUrl")) {
            shareUrl(args, call);
            return true;
        } else if (action.equals("shareOnlyWechat")) {
            shareOnlyWechat(args, call);
            return true;
        } else if (action.equals("shareText")) {
            shareText(args, call);
            return true;
        }
        else if (action.equals("showPayDialog")) {
            // The amount arrives as a string; a non-numeric value makes Float.valueOf throw
            // NumberFormatException before any dialog is shown.
            showPayDialog(call,Float.valueOf(args.getString(0)));
            return true;
        }else if (action.equals("gotoPay")) {
            // Argument 0 is an integer pay type and argument 1 a string, both handed unchanged to
            // TMPayUtil.gotoPay.
            gotoPay(call,args.getInt(0),args.getString(1));
            return true;
        }

        else if (action.equals("openOperationLoginInterface")) {// 进进入登录界面
            // Opens the login screen only if it resolves, but the toast below is shown either way
            // and the callback is never answered.
            Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.login");
            if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                cordova.getActivity().startActivity(intent);
            }
            Toast.makeText(cordova.getActivity(), "987654321", Toast.LENGTH_SHORT)
                    .show();
            return true;
        } else if (action.equals("getImageOrVideo")) {
            // Both arguments and callback are handed on; the result is delivered through the
            // hosting activity rather than from this method.
            getImageOrVideo(args, call);
            return true;

        } else if (action.equals("getOperationUser")) {

            // Same login intent as the operation-login action; the toast appears whether or not
            // the screen opened.
            Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.login");
            if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                cordova.getActivity().startActivity(intent);
            }
            Toast.makeText(cordova.getActivity(), "123456789", Toast.LENGTH_SHORT)
                    .show();
            return true;
        }
        // Returning false tells Cordova the action is unknown, and Cordova reports an
        // invalid-action error to the page.
        return false;
    }

    /**
     * Arguments are all strings: argument 1 is the maximum selection count and argument 2 an
     * integer config; a non-numeric count or config throws NumberFormatException before the picker
     * opens.
     */
    private void getImageOrVideo(JSONArray args, CallbackContext call) throws JSONException {
        String type = args.getString(0);// 0 为图片 1 为视频
        int selectNum = Integer.parseInt(args.getString(1));// 选这个数量
        int config = Integer.parseInt(args.getString(2));
        //当前页面  需要给定状态
        if (cordova.getActivity() instanceof TMActivity) {
            ((TMActivity) cordova.getActivity()).setCallBackContext(call, config);
        }
        SelectionCreator creator;
        // Only image picks get camera capture, using a FileProvider whose authority is the package
        // name plus ".provider"; inside each branch the type.equals("0") tests always take the
        // same side.
        if (type.equals("0")) {
            // 图片可拍照
            creator = Matisse.from(cordova.getActivity())
                    .choose(type.equals("0") ? MimeType.ofImage() : MimeType.ofVideo())
                    .countable(true)
                    .maxSelectable(selectNum)
                    .showSingleMediaType(true)
                    .capture(type.equals("0"))
                    .captureStrategy(new CaptureStrategy(true, cordova.getActivity().getPackageName() + ".provider"))
                    .thumbnailScale(0.85f)
                    .imageEngine(new Glide4Engine());
        } else {
            creator = Matisse.from(cordova.getActivity())
                    .choose(type.equals("0") ? MimeType.ofImage() : MimeType.ofVideo())
                    .countable(true)
                    .maxSelectable(selectNum)
                    .showSingleMediaType(true)
                    .thumbnailScale(0.85f)
                    .imageEngine(new Glide4Engine());
        }
        // The request code tells the activity's result handler whether images or videos were
        // picked.
        creator.forResult(type.equals("0") ? PICK_IMG : PICK_IMG2);
    }

    /**
     * Looks up the stored user's member code, fetches fresh member info from the server, and
     * answers the page with that data plus the stored token; with no stored user or an empty
     * member code it fails at once with an empty error.
     */
    public void getTMRealUser(final CallbackContext call) {
        TMUser user = TMSharedPUtil.getTMUser(cordova.getActivity());
        if(user != null && !TextUtils.isEmpty(user.getMember_code()))
        {

            TMUserApi.getInstance(cordova.getActivity()).getMemberInfoNew(user.getMember_code(), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    Gson gson = new Gson();
                    JsonObject jsonObject = gson.fromJson(response, JsonObject.class);

                    // Server codes 501 to 549 mean the login has expired (the toast asks the user
                    // to log in again): the stored user is cleared and the page gets an error; for
                    // example 503 clears the user while 550 falls through to the data branch.
                    int code = jsonObject.get("code").getAsInt();
                    if(code >= 501 && code < 550)
                    {
                        Toast.makeText(cordova.getActivity(), "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                        TMSharedPUtil.clearTMUser(cordova.getActivity());
                        call.error("");
                    }
                    else
                    {
                        // A success response without a "data" object is still reported as an
                        // error.
                        if(jsonObject.has("data")){
                            JsonObject dataJson = jsonObject.getAsJsonObject("data");
                            // The stored token is added to the returned data so the page receives
                            // member info and token in one JSON string.
                            dataJson.addProperty("token", TMSharedPUtil.getTMToken(cordova.getActivity()));
                            call.success(gson.toJson(dataJson));
                        } else {
                            call.error("");
                        }
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    // Network failures and cancellations both yield an empty error, so the page
                    // cannot tell them apart.
                    call.error("");
                }

                @Override
                public void onCancel(Object tag, Throwable e) {
                    call.error("");
                }
            });
        }
        else {
            call.error("");
        }
    }

    /**
     * Posts the page's action and message to any EventBus subscriber; the reply, if any, comes
     * back as a TMCallBackMessageEvent.
     */
    private void sendMessage(String action, String message) {
        TMSendMessageEvent event = new TMSendMessageEvent();
        event.action = action;
        event.message = message;
        EventBus.getDefault().post(event);
    }

    /**
     * Posts the raw string to subscribers of TMInterceptTouchEvent; the page's callback waits,
     * like sendMessage, for a reply event with the action "interceptTouchEvent".
     */
    private void interceptTouchEvent(String data) {
        TMInterceptTouchEvent event1 = new TMInterceptTouchEvent();
        event1.data = data;
        EventBus.getDefault().post(event1);
    }

    /**
     * Runs on the main thread; remove takes the parked callback out, so each pending call is
     * answered at most once and an event with no parked callback is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMessage(TMCallBackMessageEvent event) {
        CallbackContext callbackContext = callbackContexts.remove(event.action);
        if (callbackContext != null) {
            // Result 0 means success, sent with no payload when the message is empty; any other
            // result sends the message as an error.
            if (event.result == 0) {
                // 返回值成功
                if (TextUtils.isEmpty(event.message))
                    callbackContext.success();
                else
                    callbackContext.success(event.message);
            } else {
                // 失败返回
                callbackContext.error(event.message);
            }

        }
    }

    /**
     * Serialises the stored user to JSON with Gson, or returns an empty string when no user is
     * stored.
     */
    public String getTMUser() {
        TMUser user = TMSharedPUtil.getTMUser(cordova.getContext());
        if (user != null) {
            Gson gson = new Gson();
            String userStr = gson.toJson(user);
            return userStr;
        }
        return "";
    }

    /**
     * Builds its result exactly as getTMUser does, from the same stored user.
     */
    public String getTMLastUser() {
        TMUser user = TMSharedPUtil.getTMUser(cordova.getContext());
        if (user != null) {
            Gson gson = new Gson();
            String userStr = gson.toJson(user);
            return userStr;
        }
        return "";
    }

    /**
     * Returns an empty string when no base config is stored; otherwise domain and site code come
     * from it, colors from stored theme values, backgroundType is fixed at 0 with the theme color
     * as its value, and uuid comes from getUuid.
     */
    public String getTMBaseConfig() {
        JsonObject json = new JsonObject();
        if (TMSharedPUtil.getTMBaseConfig(cordova.getContext()) == null)
            return "";
        json.addProperty("domain",
                TMSharedPUtil.getTMBaseConfig(cordova.getContext()).getDomain());
        json.addProperty("siteCode",
                TMSharedPUtil.getTMBaseConfig(cordova.getContext()).getSiteCode());
        json.addProperty("themeColor", TMSharedPUtil.getTMThemeColor(cordova.getContext()));
        json.addProperty("titleColor", TMSharedPUtil.getTMTitleTextColor(cordova.getContext()));
        json.addProperty("backgroundType", 0);
        json.addProperty("backgroundValue", TMSharedPUtil.getTMThemeColor(cordova.getContext()));
        json.addProperty("uuid", getUuid());
        return json.toString();

    }

    /**
     * Arguments in order are description, thumbnail, title and URL; success returns the chosen
     * platform's name, failure "error" and cancellation "cancel".
     */
    public void shareUrl(JSONArray jsonArray, final CallbackContext call)
            throws JSONException {
        TMLinkShare linkShare = new TMLinkShare();
        linkShare.setDescription(jsonArray.getString(0));
        linkShare.setThumb(jsonArray.getString(1));
        linkShare.setTitle(jsonArray.getString(2));
        linkShare.setUrl(jsonArray.getString(3));
        TMShareUtil.getInstance(cordova.getContext())
                .shareLink(linkShare, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i,
                                           HashMap<String, Object> hashMap) {
                        call.success(platform.getName());
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        call.error("error");

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        call.error("cancel");
                    }
                });
    }

    /**
     * Takes the same four arguments as shareUrl and passes an empty platform list to
     * shareWechatOnlyLink, with the same success and error strings.
     */
    public void shareOnlyWechat(JSONArray jsonArray, CallbackContext context)
            throws JSONException {
        final CallbackContext call = context;
        TMLinkShare linkShare = new TMLinkShare();
        linkShare.setDescription(jsonArray.getString(0));
        linkShare.setThumb(jsonArray.getString(1));
        linkShare.setTitle(jsonArray.getString(2));
        linkShare.setUrl(jsonArray.getString(3));

        ArrayList<String> platformList = new ArrayList<>();
        TMShareUtil.getInstance(cordova.getContext())
                .shareWechatOnlyLink(linkShare, platformList, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        call.success(platform.getName());
                    }

                    // 分享失败
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        call.error("error");
                    }

                    // 取消分享
                    @Override
                    public void onCancel(Platform platform, int i) {
                        call.error("cancel");
                    }
                });

    }

    /**
     * Argument 0 is the text to share; success returns the platform name, while failure and
     * cancellation both return an empty error.
     */
    public void shareText(JSONArray jsonArray, final CallbackContext call)
            throws JSONException {
        TMTextShare tmTextShare = new TMTextShare();
        tmTextShare.setContent(jsonArray.getString(0));
        TMShareUtil.getInstance(cordova.getContext()).shareText(tmTextShare,
                new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i,
                                           HashMap<String, Object> hashMap) {
                        call.success(platform.getName());
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        call.error("");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        call.error("");
                    }
                });
    }

    /**
     * The dialog must be built on the UI thread, while Cordova calls execute on another thread,
     * hence runOnUiThread; a negative pay type from the dialog means the user cancelled.
     */
    public void showPayDialog(final CallbackContext call,final float cost)
    {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TMPayUtil.showPayDialog(cordova.getActivity(), cost, new TMPayUtil.PayTypeSelect() {
                    @Override
                    public void selectPayType(int payType) {
                        if(payType < 0)
                            call.error("cancel");
                        else
                            call.success(payType);
                    }
                });
            }
        });
    }
    /**
     * Runs the payment on the UI thread and maps its three outcomes to success, "failed" or
     * "cancel".
     */
    public void gotoPay(final CallbackContext call,final int type,final String message)
    {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TMPayUtil.gotoPay(cordova.getActivity(), type, message, new TMPayUtil.PayResult() {
                    @Override
                    public void paySuccess() {
                        call.success();
                    }

                    @Override
                    public void payFailed() {
                        call.error("failed");
                    }

                    @Override
                    public void payCancel() {
                        call.error("cancel");
                    }
                });
            }
        });
    }

    /**
     * Builds a device-stable UUID: the high 64 bits come from the ANDROID_ID string's hash, and
     * the low 64 bits put the device-ID hash in the upper half and the SIM-serial hash in the
     * lower half. Without the phone permission both phone values stay empty strings, so the result
     * then varies only with ANDROID_ID.
     */
    private String getUuid(){

        try{
            String tmDevice = "";
            String tmSerial = "";
            final String androidId;
            // 没有电话权限时设备号和SIM序列号留空
            if (ActivityCompat.checkSelfPermission(cordova.getActivity().getBaseContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                final TelephonyManager tm = (TelephonyManager) cordova.getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // Concatenating with "" turns a null return into the string "null", so
                    // hashCode never meets a null.
                    tmDevice = "" + tm.getDeviceId();
                    tmSerial = "" + tm.getSimSerialNumber();
                }
            }

            androidId = "" + Settings.Secure.getString(cordova.getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // hashCode is an int; the device hash is cast to long before shifting so it can occupy
            // the upper 32 of the 64 bits.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
            String deviceId = deviceUuid.toString();
            return deviceId;
        }
        catch (Exception e){
            e.printStackTrace();
            String uuid = TMSharedP.getString(cordova.getContext(), "tm_sp", "uuid");
            if(TextUtils.isEmpty(uuid)){
                uuid = UUID.randomUUID().toString();
                TMSharedP.putString(cordova.getContext(), "tm_sp", "uuid", uuid);
            }

            return uuid;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops receiveMessage from being called on a destroyed plugin; callbacks
        // still parked in callbackContexts are not answered.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
