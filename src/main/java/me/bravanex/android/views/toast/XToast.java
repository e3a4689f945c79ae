/*
 * Builds a new custom toast view on each call: a TextView with a rounded coloured background,
 * sized by screen density and shown centred for the short duration. info and error differ only in
 * the colour they pass to show.
 */
package me.bravanex.android.views.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 居中显示的提示：info 为深灰底，error 为红底，白色文字
 */
public class XToast {

    private static final int COLOR_INFO = 0xE6333333;
    private static final int COLOR_ERROR = 0xE6D9403A;

    private XToast() {
    }

    public static void info(Context context, CharSequence text) {
        show(context, text, COLOR_INFO);
    }

    public static void error(Context context, CharSequence text) {
        show(context, text, COLOR_ERROR);
    }

    /**
     * A null context (e.g. a fragment already detached from its activity) shows nothing.
     */
    private static void show(Context context, CharSequence text, int color) {
        if (context == null) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // Density turns these values into pixels, so density 3 gives an 18 px corner radius.
        background.setCornerRadius(6 * density);

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        // The single-argument setTextSize takes sp.
        textView.setTextSize(15);
        textView.setGravity(Gravity.CENTER);
        textView.setBackground(background);
        int padding = (int) (12 * density);
        // Side padding is twice the top and bottom padding: at density 2 that is 48 px and 24 px.
        textView.setPadding(padding * 2, padding, padding * 2, padding);

        // The toast is built on the application context, while only its view uses the context that
        // was passed in.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(textView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
