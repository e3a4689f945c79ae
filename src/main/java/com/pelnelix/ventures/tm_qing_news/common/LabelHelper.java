/*
 * Builds the title text for news and live items and prefixes it with a coloured label drawn by a
 * custom span. showTopTitle adds a pinned marker, plus the navigation type name in brackets at
 * position 0 only. showLiveTitle prefixes a state string from resources that depends on the live
 * status. Pinned and upcoming labels take the app config's helpColor when it parses, and fall back
 * to the server theme colour otherwise.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.LiveModuleInfo;
import com.pelnelix.ventures.tm_qing_news.widget.label.SlowLiveSpan;
import com.pelnelix.ventures.tm_qing_news.widget.label.TopSpan;

public class LabelHelper {


    public static void showTopTitle(@NonNull TextView textView, @NonNull Information information, int position) {
        String title = "";
        // The type may be null, in which case no bracketed name is added.
        NavigateUtils.Type type = NavigateUtils.getNavigateType(information);
        // Both branches build the same order: the marker (only when pinned), then [type name] at
        // position 0, then the title. Example: a pinned item at position 0 with type name X gives
        // 置顶[X] followed by the title.
        if (information.top == 1) {
            title += "置顶";
            if (null != type && 0 == position) {
                title += "[" + type.name + "]";
            }

            title += information.informationTitle;
        } else {
            if (null != type && 0 == position) {
                title += "[" + type.name + "]";
            }

            title += information.informationTitle;
        }

        if (information.top == 1) {
            SpannableString spanString = new SpannableString(title);

            // RED is only a starting value. A helpColor that fails to parse falls back to the
            // theme colour.
            int helpColor = Color.RED;
            try {
                helpColor = Color.parseColor(AppConfiger.getInstance().getConfig(textView.getContext()).helpColor);
            } catch (Exception e) {
                helpColor = ServerConfig.getThemeColor(textView.getContext());
            }
            // The span covers characters 0 to 2, exactly the two-character pinned marker. It
            // relies on that marker staying first and two characters long.
            spanString.setSpan(new TopSpan(textView.getContext(), helpColor, Color.WHITE),
                    0,
                    2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spanString);

        } else {
            textView.setText(title);
        }
    }

    public static void showLiveTitle(@NonNull TextView textView, @NonNull LiveModuleInfo info) {
        // Each span covers only the state string, and the number of spaces before the name differs
        // per state. Status 2 uses the theme colour, status 3 uses the configured helpColor, and
        // any other status uses a fixed colour.
        if (info.status == 2) {
            String title = textView.getResources().getString(R.string.tm_qing_news_live_state_now);
            String result = title + "   " + info.name;
            SpannableString helper = new SpannableString(result);
            helper.setSpan(new SlowLiveSpan(ServerConfig.getThemeColor(textView.getContext()), Color.WHITE, textView.getContext()), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(helper);
        } else if (info.status == 3) {
            String title = textView.getResources().getString(R.string.tm_qing_news_live_state_before);
            String result = title + "    " + info.name;
            SpannableString helper = new SpannableString(result);

            int helpColor = ServerConfig.getThemeColor(textView.getContext());
            try {
                helpColor = Color.parseColor(AppConfiger.getInstance().getConfig(textView.getContext()).helpColor);
            } catch (Exception e) {
                helpColor = ServerConfig.getThemeColor(textView.getContext());
            }

            helper.setSpan(new SlowLiveSpan(helpColor, Color.WHITE, textView.getContext()), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(helper);
        } else {
            String title = textView.getResources().getString(R.string.tm_qing_news_live_state_after);
            String result = title + "  " + info.name;
            SpannableString helper = new SpannableString(result);
            int helpColor = Color.parseColor("#F65656");
            helper.setSpan(new SlowLiveSpan(helpColor, Color.WHITE, textView.getContext()), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(helper);
        }
    }
}
