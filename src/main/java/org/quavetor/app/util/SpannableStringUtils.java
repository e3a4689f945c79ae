/*
 * Joins the strings with single spaces and covers each word, but not the spaces, with a
 * TextImageSpan built from the given drawable, then sets the result on the TextView.
 */
package org.quavetor.app.util;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import org.quavetor.app.widget.TextImageSpan;

public class SpannableStringUtils {
    /**
     * Shared static offsets; the loop resets startX to 0 so each call measures from the start of
     * its own text.
     */
    private static int startX = 0;
    private static int endX = 0;

    public static void getLabelStyleText(Context context, String[] strings, TextView textView, @DrawableRes final int id) {
        String text = "";
        for (int i = 0; i < strings.length; i++) {
            text += strings[i];
            if (i != strings.length - 1) {
                text += " ";
            }
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        startX = 0;
        for (int i = 0; i < strings.length; i++) {
            int count = strings[i].length();
            if (i == 0) {

            } else {
                count = strings[i - 1].length();
            }

            // For ["ab", "cde"] the text is "ab cde" and the spans cover [0,2) and [3,6); the +1
            // below skips the separating space.
            endX = startX + strings[i].length();
            spannableString.setSpan(new TextImageSpan(context.getResources().getDrawable(id), textView), startX, endX, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            startX = endX + 1;//加1 加到空格上

        }
        textView.setText(spannableString);
    }
}
