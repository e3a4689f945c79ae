/*
 * Shows a pay-type dialog and runs an Alipay payment off the main thread. The SDK's result status
 * is mapped to one of three PayResult calls on the UI thread.
 */
package com.pelnelix.ventures.bean.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Payment for the H5 pages: a dialog to pick how to pay (1 Alipay, 2 WeChat Pay; -1 cancelled),
 * and the payment of a server-signed order string. Alipay pays through its SDK; WeChat Pay has no
 * SDK in this app and fails.
 */
public class TMPayUtil {

    public static final int PAY_ALIPAY = 1;
    public static final int PAY_WECHAT = 2;

    public interface PayTypeSelect {
        void selectPayType(int payType);
    }

    public interface PayResult {
        void paySuccess();

        void payFailed();

        void payCancel();
    }

    public static void showPayDialog(Activity activity, float cost, final PayTypeSelect select) {
        // The dialog's row index picks from this array, so row 0 gives PAY_ALIPAY and row 1 gives
        // PAY_WECHAT; the labels and this array must stay in the same order.
        final int[] types = {PAY_ALIPAY, PAY_WECHAT};
        // The title shows the cost with two decimals, e.g. 12.5 becomes 12.50; cancelling the
        // dialog, e.g. with back, reports -1 through the cancel listener.
        new AlertDialog.Builder(activity)
                .setTitle(String.format("支付 \uffe5%.2f", cost))
                .setItems(new String[]{"支付宝", "微信支付"}, (dialog, which) -> select.selectPayType(types[which]))
                .setOnCancelListener(dialog -> select.selectPayType(-1))
                .show();
    }

    /** orderInfo: the order string the server signed for the SDK of type. */
    public static void gotoPay(final Activity activity, int type, final String orderInfo, final PayResult result) {
        if (type != PAY_ALIPAY) {
            result.payFailed();
            return;
        }
        // payV2 blocks until the SDK finishes, so it runs on a new thread and the answer comes
        // back through runOnUiThread.
        new Thread(() -> {
            Map<String, String> answer = new PayTask(activity).payV2(orderInfo, true);
            final String status = answer == null ? null : answer.get("resultStatus");
            activity.runOnUiThread(() -> {
                // Only 9000 counts as paid and 6001 as cancelled; a null answer or any other
                // status reports a failure.
                if ("9000".equals(status)) {
                    result.paySuccess();
                } else if ("6001".equals(status)) {
                    result.payCancel();
                } else {
                    result.payFailed();
                }
            });
        }).start();
    }
}
