/*
 * Shows a centered loading dialog sized to its content from the loading_dialog layout. Touching
 * outside does not cancel it. The keylistener field holds a handler that consumes the first press
 * of the back key. Later repeats of the key, and every other key, are passed on.
 */
package com.pelnelix.ventures.usercenter.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.usercenter.R;

public class DialogLoading extends Dialog implements View.OnClickListener {

    private Context mContext;

    public DialogLoading(Context context) {
        super(context, R.style.TMHealthDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        initView();
    }

    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // Passing false keeps the loading indicator up when the user touches outside it.
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
    }

    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes the back press only when its repeat count is 0, the first
            // event of a press; held-key repeats return false.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);

    }
}
