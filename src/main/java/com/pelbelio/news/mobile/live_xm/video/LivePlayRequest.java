/*
 * Shows a booking dialog for a live stream: the user enters a phone number, requests an SMS code,
 * then submits the number and code together. Both requests go to the default API unless the app
 * config sets liveVersion to V2, in which case the V2 service is called with the config's header.
 * The config is read once in the constructor. The countdown timer is kept in a field so that a
 * completed submit can cancel it.
 */
package com.pelbelio.news.mobile.live_xm.video;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelbelio.news.mobile.live_xm.pojo.AppConfig;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;
import com.pelbelio.news.mobile.live_xm.pojo.GetCode;
import com.pelbelio.news.mobile.live_xm.pojo.SubscribeLive;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LivePlayRequest {

    private Context mContext;
    private TMUser tmUser;
    private AppConfig.Config config;
    private CountDownTimer timer;



    public LivePlayRequest(Context context){

        this.mContext = context;
        tmUser = TMSharedPUtil.getTMUser(mContext);
        config = AppConfiger.getInstance().getConfig(mContext);
    }


    public void liveReserva(int liveId) {
        Dialog dialog = new Dialog(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.reservation_layout_dialog,null);
        EditText editText = view.findViewById(R.id.edit_phone);
        EditText editCode = view.findViewById(R.id.edit_code);
        TextView textView = view.findViewById(R.id.text_getCode);//获取验证码
        TextView text_sure = view.findViewById(R.id.text_sure);//提交验证码

        textView.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            // The label equals the default text only when no countdown is running, so clicks
            // during the 60 s countdown do nothing.
            if (textView.getText().equals("获取验证码")){

                //手机号
                String phone = editText.getText().toString().trim();
                if (!checkPhone(phone)){
                    ToastUtil.showToast("手机号码格式不正确");
                    return;
                }

                //开启倒计时
                countDownTime(textView);


                GetCode getCode = new GetCode(phone, liveId);
                Observable<BaseResult> observable = Api.getInstance().service.subscribeCode(getCode);
                // Only an exact, case-sensitive "V2" switches to the V2 endpoint; a null config or
                // any other version keeps the default request built above.
                if(config != null && !TextUtils.isEmpty(config.liveVersion) && config.liveVersion.equals("V2")){
                    observable = Api2.getService().subscribeCodeV2(config.header , getCode);
                }
                observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(s -> {
                            // The server's message is shown whatever it says; only an error in the
                            // stream shows the failure toast.
                            ToastUtil.showToast(s.msg);
                        },e -> {
                            ToastUtil.showToast("网络连接失败");
                        });

            }
        });

        text_sure.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);

            String phone = editText.getText().toString().trim();
            String code = editCode.getText().toString().trim();
            if (!checkPhone(phone)){
                ToastUtil.showToast("手机号码格式不正确");
                return;
            }

            if (TextUtils.isEmpty(code)){
                ToastUtil.showToast("验证码不能为空");
                return;
            }

            SubscribeLive subscribe_live = new SubscribeLive(phone, liveId, code);
            Observable<BaseResult> observable = Api.getInstance().service.subscribeLive(subscribe_live);
            if(config != null && !TextUtils.isEmpty(config.liveVersion) && config.liveVersion.equals("V2")){
                observable = Api2.getService().subscribeLiveV2(config.header , subscribe_live);
            }
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> {
                        ToastUtil.showToast(s.msg);
                        // Any response, not only an accepted code, closes the dialog and stops the
                        // countdown.
                        dialog.dismiss();
                        if (timer != null){
                            timer.cancel();
                        }

                    },e -> {
                        ToastUtil.showToast("网络连接失败");
                    });

        });

        dialog.setContentView(view);
        // Clearing the window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.show();
    }


    /**
     * 倒计时
     */
    private void countDownTime(TextView getCode) {

        // Runs 60 seconds in 1-second ticks. With 59,400 ms left, integer division drops the
        // fraction and the label reads "59s".
        timer = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                int n = (int) (millisUntilFinished / 1000);
                getCode.setText(n + "s");
            }

            @Override
            public void onFinish() {
                // Restoring the default label lets the get-code click handler act again.
                getCode.setText("获取验证码");
                cancel();
            }
        };

        timer.start();
    }


    /**
     * 验证手机号是否合法
     */
    public boolean checkPhone(String phone) {
        // Null and empty input return false before matching. The pattern needs exactly 11
        // characters starting with 1: 13812345678 matches, 16812345678 fails on its second digit,
        // and a 10-digit number fails on length.
        if(TextUtils.isEmpty(phone)) {
            return false;
        } else {
            String regExp = "^[1][2,3,4,5,7,8,9][0-9]{9}$";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(phone);
            return m.matches();
        }
    }
}
