/*
 * Shows a list of Information titles in a ViewFlipper, one TextView per notice, set to flip every
 * five seconds with slide-in and slide-out animations. addNotice rebuilds the children from the
 * list and keeps it in mNotices. Each view is tagged with its index, so onClick can map a tap back
 * to the same Information and pass it to the registered listener. For live-module notices with
 * status 1, reserveTime turns the start time into a day word plus hour and minute, which is shown
 * as a tinted label before the title.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.LiveModuleInfo;
import com.pelnelix.ventures.tm_qing_news.widget.label.TopSpan;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * 公告显示 为ViewFlipper
 */
public class NoticeView extends ViewFlipper implements View.OnClickListener {

    /**
     * Holds the same list reference passed to addNotice. onClick indexes it with the view tags, so
     * it must stay in step with the children.
     */
    private List<Information> mNotices;
    private Context mContext;
    /**
     * dateFormat1 parses server start times and day boundaries, dateFormat2 gives the hour and
     * minute shown, and dateFormat3 gives the date part used to build each end-of-day string.
     */
    private SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
    private SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm", Locale.CHINESE);
    private SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
    private OnNoticeClickListener mOnNoticeClickListener;

    public NoticeView(Context context) {
        super(context);
        init(context);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    /**
     * Both constructors call this to set the context, flip interval, padding and animations.
     */
    private void init(Context context) {

        this.mContext = context;

        setFlipInterval(5000);
        setPadding(dp2px(5), dp2px(5), dp2px(5), dp2px(5));

        Animation out = AnimationUtils.loadAnimation(this.mContext, R.anim.tm_qing_news_notify_out);
        Animation in = AnimationUtils.loadAnimation(this.mContext, R.anim.tm_qing_news_notify_in);
        setInAnimation(in);
        setOutAnimation(out);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public void addNotice(List<Information> notices) {

        // These checks only run after a first list has been set. On later calls, an empty list,
        // the same list object, or one of equal size holding the same elements keeps the current
        // views and flip position.
        if (mNotices != null) {
            if (notices == null || notices.isEmpty()) {
                return;
            }

            if (notices == mNotices) {
                return;
            }

            if (notices.size() == mNotices.size() && mNotices.containsAll(notices)) {
                return;
            }
        }

        removeAllViews();

        mNotices = notices;

        for (int i = 0; i < notices.size(); i++) {
            String time = "";
            LiveModuleInfo moduleInfo = notices.get(i).moduleInfo;
            if (moduleInfo != null) {
                // When startTime can't be parsed or lies beyond the day after tomorrow,
                // reserveTime returns it unchanged, and that raw text becomes the label instead.
                if (moduleInfo.status == 1) {
                    time = reserveTime(moduleInfo.startTime);
                }
            }

            TextView textView = new TextView(mContext);

            if (TextUtils.isEmpty(time)) {
                textView.setText(notices.get(i).informationTitle);
            } else {
                String content = time + notices.get(i).informationTitle;
                SpannableString spanText = new SpannableString(content);
                Context context = textView.getContext();
                int color;
                try {
                    String themeColor = TMSharedPUtil.getTMThemeColor(context);
                    // Prefixing 30 to the theme hex makes an #AARRGGBB colour with that alpha
                    // byte, giving a translucent label background. If the stored value is missing
                    // or malformed, replace or parseColor throws and the opaque server theme
                    // colour is used instead.
                    color = Color.parseColor("#30" + themeColor.replace("#", ""));
                } catch (Exception e) {
                    color = ServerConfig.getThemeColor(context);
                }
                // The span covers only the time prefix, so the title keeps the TextView's own
                // style.
                spanText.setSpan(new TopSpan(context, color, ServerConfig.getThemeColor(context)), 0, time.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spanText);
            }

            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTag(i);
            textView.setOnClickListener(this);
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int position = (int) v.getTag();
        Information info = mNotices.get(position);
        if (mOnNoticeClickListener != null) {
            mOnNoticeClickListener.onNotieClick(position, info);
        }
    }

    public void setOnNoticeClickListener(OnNoticeClickListener listener) {
        mOnNoticeClickListener = listener;
    }

    /**
     * The cast truncates: 5dp at density 1.5 gives 7.5, which becomes 7px.
     */
    private int dp2px(float dp) {
        Resources r = mContext.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) px;
    }

    /****
     * @param time
     * @return 今天20:00
     */
    private String reserveTime(String time) {
        try {
            Date date = dateFormat1.parse(time);
            String hours = dateFormat2.format(date);

            // add(DATE, 0) leaves the calendar on today. Each later add(DATE, 1) moves it a day,
            // giving the ends of today, tomorrow and the day after.
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, 0);
            String endOfDay = dateFormat3.format(calendar.getTime()) + " 23:59:59";

            Date dateToday = dateFormat1.parse(endOfDay);

            calendar.add(Calendar.DATE, 1);
            endOfDay = dateFormat3.format(calendar.getTime()) + " 23:59:59";
            Date dateTomorrow = dateFormat1.parse(endOfDay);

            calendar.add(Calendar.DATE, 1);
            endOfDay = dateFormat3.format(calendar.getTime()) + " 23:59:59";
            Date dateAfterTomorrow = dateFormat1.parse(endOfDay);

            // Any time up to the end of today, past times included, reads as 今天. For example, a
            // start at 20:00 tomorrow falls between the first two bounds and returns 明天20:00.
            if (dateToday.after(date)) {
                return "今天" + hours;
            } else if (date.after(dateToday) && date.before(dateTomorrow)) {
                return "明天" + hours;
            } else if (date.after(dateTomorrow) && date.before(dateAfterTomorrow)) {
                return "后天" + hours;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public interface OnNoticeClickListener {
        void onNotieClick(int position, Information info);
    }

}
