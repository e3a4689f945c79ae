/*
 * Wraps a non-cancelable AlertDialog that asks the user for an authorization code and reports the
 * result to an OnAuthCodeListener. The constructor inflates the layout, wires both buttons and
 * builds the dialog once. The listener is set afterwards by the chainable setter and read at click
 * time, so it can be set before or after show(). Neither button closes the dialog; callers close
 * it with dismiss().
 */
package com.pelnelix.ventures.tm_qing_news.ui.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;

public class AuthCodeDialog {

    private AlertDialog mDialog;

    private OnAuthCodeListener onAuthCodeListener;

    public AuthCodeDialog(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.tm_qing_news_dialog_auth_code, null);
        EditText etAuthCode = rootView.findViewById(R.id.et_auth_code);
        Button btnCancel = rootView.findViewById(R.id.btn_cancel);
        Button btnEnsure = rootView.findViewById(R.id.btn_ensure);
        btnEnsure.setTextColor(ServerConfig.getThemeColor(context));
        // The listener is looked up when the button is clicked, so with no listener set the click
        // is only tracked.
        btnCancel.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            if (onAuthCodeListener != null) {
                onAuthCodeListener.onAuthCancel();
            }
        });
        btnEnsure.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            String authCode = etAuthCode.getText().toString();
            // An empty field only shows a toast and never reaches the listener; text of only
            // spaces is not empty and is passed on unchanged.
            if (TextUtils.isEmpty(authCode)) {
                ToastUtils.showToast(v.getContext(), "授权码为空");
            } else {
                if (onAuthCodeListener != null) {
                    onAuthCodeListener.onAuthEnsure(authCode);
                }
            }
        });
        mDialog = new AlertDialog.Builder(context, R.style.NewsCommonDialog).setView(rootView).create();
        // Back press and outside taps cannot close it, so the dialog stays up until dismiss() is
        // called.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
    }

    public AuthCodeDialog setOnAuthCodeListener(OnAuthCodeListener onAuthCodeListener) {
        this.onAuthCodeListener = onAuthCodeListener;
        return this;
    }

    public void show() {
        // A second show while visible does nothing, just as dismiss does nothing while hidden.
        if (mDialog == null || mDialog.isShowing()) {
            return;
        }
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog == null || !mDialog.isShowing()) {
            return;
        }
        mDialog.dismiss();
    }

    public interface OnAuthCodeListener {
        void onAuthCancel();

        /**
         * Receives the field's raw text, which is never empty.
         */
        void onAuthEnsure(String authCode);
    }

}
