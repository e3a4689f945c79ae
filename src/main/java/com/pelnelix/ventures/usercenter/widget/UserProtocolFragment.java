/*
 * Shows a full-width modal dialog with the user agreement and permissions text, where two
 * bracketed titles are tappable links that open PcMianzheshenminActivity with a type extra.
 * initView builds the text, sizes the scroll area after layout and wires the agree and disagree
 * buttons; onStart then sets up the window so the back key, outside touches and cancel cannot
 * close it. Agreeing stores a first-open marker in shared preferences, notifies the optional
 * listener and closes. Disagreeing closes, notifies and ends the process. The listener must be set
 * before a button is tapped for it to hear the choice.
 */
package com.pelnelix.ventures.usercenter.widget;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tools.TMDensity;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.view.PcMianzheshenminActivity;

public class UserProtocolFragment extends DialogFragment {

    /**
     * Assigned in onStart, once the dialog window exists.
     */
    private Window window;
    private View frView;
    private TextView contentTv;
    private ScrollView contentScroll;

    private LinearLayout ll1, ll2, llCancel;

    /**
     * Optional; both button handlers check it for null, so the dialog works without one.
     */
    private OnUserProtocolListener onUserProtocolListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //去掉dialog的头部标题
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent; the window size is set later in onStart.
        frView = inflater.inflate(R.layout.dialog_user_protocol, null);
        initView(frView);
        return frView;
    }

    private void initView(View frView) {
        contentTv = (TextView) frView.findViewById(R.id.user_protocol_tv);
        contentScroll = (ScrollView) frView.findViewById(R.id.user_protocol_Scroll);
        // ll1 is the disagree button and ll2 the agree button; these locals are the ones wired
        // below.
        TextView ll1 = (TextView) frView.findViewById(R.id.readed_tv_disagree);
        TextView ll2 = (TextView) frView.findViewById(R.id.readed_tv_agree);

        SpannableString spannableString = new SpannableString("请充分阅读并理解《用户协议》和《隐私政策》，点击同意按钮代表您已知悉并同意前述协议及以下约定：\n1、我们会申请收集设备信息、日志信息用于信息推送和安全风控，并申请缓存权限用于下\n载及缓存。\n2、为了帮助您在发布的信息中展示位置或丰富信息推荐维度，我们可能会申请位置权限。\n3、GPS、摄像头、麦克风、相册等敏感权限均不会默认开启，只有经过明示授权才会实现功能，你均可以拒绝且不影响继续使用本应用。\n4、为实现信息分享、第三方登录、参加相关活动、综合统计分析等目的所必需，我们可能会调用剪切板并使用与功能相关的最小必要信息（口令、链接、统计参数等）。\n\n隐私权限说明：\n\n（1）存储权限：\n\t\tAPP需要您的同意，才能保存APP所必需的配置文件（主题配置、分享LOGO、用户头像、动态图片），如禁止相应功能无法正常使用\n\n（2）相机权限：\n\t\tAPP需要您的同意，才能访问相机进行拍摄用户头像、动态图片，如禁止将无法拍照拍摄及更新用户头像，发布动态图片\n\n（3）相册权限：\n\t\tAPP需要您的同意，才能访问相册进行选择照片上传/发布信息（用户头像、动态图片）\n如禁止将无法上传选择照片上传/发布信息\n\n（4）定位权限:\n\t\tAPP需要您的同意，才能在发布动态时展示定位信息以及为您推荐内容及服务，如禁止将无法展示定位信息，同时也无法为您推荐更好的内容及服务\n\n（5）麦克风权限：\n\t\tApp需要您的同意，才能发布动态信息拍摄视频时使用访问麦克风录制声音，如禁止将无法识别录制声音");

        // Offsets 8 to 14 cover 《用户协议》, brackets included, because the end index is exclusive;
        // editing the opening sentence shifts these positions. This link passes type "b".
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AutoTrackerAgent.onViewClick(widget);
                goToPcMianzheshenminActivity("b");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the link red and removes the default underline.
                ds.setColor(Color.parseColor("#FF290F"));
                ds.setUnderlineText(false);
            }
        }, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Offsets 15 to 21 cover 《隐私政策》; the character at 14 between the two titles stays plain.
        // This link passes type "1".
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AutoTrackerAgent.onViewClick(widget);
                goToPcMianzheshenminActivity("1");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF290F"));
                ds.setUnderlineText(false);
            }
        }, 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF290F")), 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF290F")), 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentTv.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would be drawn but taps would never reach
        // their onClick.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());

        // Posted so it runs after layout, when contentTv.getHeight() holds the measured height
        // instead of 0.
        contentTv.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                        contentScroll.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Caps the scroll area at 300dp: if 300dp is 900px, text 1500px tall gets a 900px
                // scroll area that scrolls, while text 600px tall keeps WRAP_CONTENT. The cast
                // above requires the scroll view's parent to be a LinearLayout.
                lp.height = contentTv.getHeight()
                        > TMDensity.dipToPx(getActivity(), 300) ? TMDensity.dipToPx(getActivity(), 300) :
                        ViewGroup.LayoutParams.WRAP_CONTENT;
                contentScroll.setLayoutParams(lp);
            }
        });

        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("open_times", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The marker is written only when it is missing or 0, so later agrees leave a
                // stored non-zero value unchanged; apply saves it asynchronously.
                int open_times = sharedPreferences.getInt("open_times", 0);
                if (open_times == 0) {
                    editor.putInt("open_times", 1);
                    editor.apply();
                }
                if (onUserProtocolListener != null) {
                    onUserProtocolListener.agree();
                }
                // Dismissed after the listener runs, so agree is called while the dialog is still
                // attached.
                dismiss();
            }
        });

        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                dismiss();
                if (onUserProtocolListener != null) {
                    onUserProtocolListener.disAgree();
                }
               // Ends the process right after the listener returns, so work the listener starts
               // asynchronously may never finish.
               System.exit(0);
            }
        });
    }

    public void goToPcMianzheshenminActivity(String type) {
        Intent intent = new Intent();
        // The value is whatever the calling span passes, "b" or "1".
        intent.putExtra("type", type);
        intent.setClass(getActivity(), PcMianzheshenminActivity.class);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() returns a dialog only when the fragment is shown as one, which is the only
        // way this class is set up to run.
        window = getDialog().getWindow();

        //去掉dialog默认的padding
        window.setBackgroundDrawableResource(android.R.color.transparent);
        //设置dialog的位置和大小
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // Width is set to the full screen width in pixels, and height stays as the window already
        // has it.
        params.width = getResources().getDisplayMetrics().widthPixels;//宽.高属性
        getDialog().getWindow().setAttributes(params);
        // Together with the key listener below, this means the dialog closes only through the
        // agree or disagree button.
        getDialog().setCancelable(false);//不可取消
        getDialog().setCanceledOnTouchOutside(false);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //监听返回键
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Both the down and the up event of back are consumed, so back never reaches
                    // the dialog's cancel handling.
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnUserProtocolListener(OnUserProtocolListener onUserProtocolListener) {
        this.onUserProtocolListener = onUserProtocolListener;
    }

    /**
     * agree is called before the dialog is dismissed; disAgree is called after dismiss and just
     * before the process exits.
     */
    public interface OnUserProtocolListener {

        void agree();

        void disAgree();

    }

}
