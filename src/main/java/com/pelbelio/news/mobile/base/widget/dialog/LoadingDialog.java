/*
 * A plain Dialog whose content is built in code, with no XML layout: a centred row holding a
 * spinner and a loading label.
 */
package com.pelbelio.news.mobile.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog with a spinner, shown while something is sent.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        // The padding is in raw pixels, not dp, so it looks smaller on denser screens.
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中...");
        layout.addView(text);
        setContentView(layout);
    }
}
