/*
 * Turns "yyyy-MM-dd HH:mm:ss" timestamps and millisecond times into relative Chinese labels,
 * live-event states and countdown text. It also formats view and comment counts, measures the
 * screen, builds random request ids, and fires counter and point requests through the Api service
 * with RxJava. The methods are independent static helpers, and the only shared state is a static
 * formatter used by getRemainingTime. The network methods return their Disposable, so the caller
 * owns each subscription.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.BaseResult;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class UIUtils {

    /**
     * Parses the string and returns a relative label from long2Times. A string that does not parse
     * is returned unchanged, and a time a year or more old falls back to its date part, so
     * "2019-03-01 08:00:00" becomes "2019-03-01".
     */
    public static String toFrendlyDate(String time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        Date date = null;
        try {
            date = dateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null)
            return time;
        String friendlyTime = long2Times(date.getTime());

        if (!TextUtils.isEmpty(friendlyTime))
            return friendlyTime;
        else
            return time.split(" ")[0];
    }

    /**
     * 将时间数字转换成人类能看得懂的 如 xxx天前
     *
     * @param time     the time
     * @return string string
     */
    public static String long2Times(long time) {
        // Minutes are truncated by integer division, so 119 minutes gives "1小时前". A future time
        // gives a negative count and lands in the "刚刚" branch.
        long now = System.currentTimeMillis();
        long minutes = (now - time) / 1000 / 60;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 60 * 24) {
            return minutes / 60 + "小时前";
        } else if (minutes < 60 * 24 * 365) {
            return minutes / 60 / 24 + "天前";
        } else {
            // Returning null for 365 days or more lets toFrendlyDate fall back to the plain date.
            return null;
        }
    }

    /**
     * 随机生成requestId
     */
    public static String getRequestId() {
        // The 62 characters match the nextInt(62) bound below, so every index drawn is valid.
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        // nextInt(10) gives 0 to 9, so ids are 8 to 17 characters long.
        int length = random.nextInt(10) + 8;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(62); // 生成的数据在0~61之间
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Asks the server to raise a counter for item id in category cid: type 1 goes to the
     * information endpoint and any other value to the theme endpoint. index only chooses the log
     * message. The request runs on the IO scheduler and its result is delivered on the main
     * thread. Failures are only printed.
     */
    public static Disposable incNum(Context context, int id, String cid, int type, int index) {
        Observable<BaseResult> observable;
        if (type == 1) {
            // 资讯
            observable = Api.getInstance().service
                    .incInformationNum(ServerConfig.getUserId(context), id, cid);
        } else {
            // 专题
            observable = Api.getInstance().service
                    .incThemeInInformationNum(ServerConfig.getUserId(context), id, cid);
        }
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResult>() {
                    @Override
                    public void accept(BaseResult baseResult) throws Exception {
                        Log.d("TAG", index == 1 ? "浏览量+1" : "转发量+1");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }


    /**
     * Sends a point award for type and type_id on the IO scheduler. Success logs an empty message
     * and failure prints the stack trace, so the outcome never reaches the caller beyond the
     * returned Disposable.
     */
    public static Disposable addPoint(Context context, int type_id, String type, int point) {
        return Api.getInstance().service
                .addPoint(ServerConfig.getUserId(context), type_id, type, point)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResult>() {
                    @Override
                    public void accept(BaseResult baseResult) throws Exception {
                        Logger.d("");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Returns null for negative input. Units are checked largest first with strict greater-than
     * and each count is truncated. A month is fixed at 31 days and a year at 12 such months (372
     * days), so 40 days ago gives "1个月前", and exactly 60 minutes still gives "60分钟前".
     */
    public static String getTimeFormatText(long date) {
        if (date < 0) {
            return null;
        }
        //获取当前时间
        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - date;
        /**
         * 时间显示格式
         *1分钟内：显示“刚刚"
         *1-60分钟内：显示“xx分钟前”
         *60分钟-24小时内：显示“xx小时前”
         *1天-31天内：显示“xx天前”
         *1个月-12个月内：显示“xx个月前”
         *12个月以上：显示“xx年前”
         */
        int minute = 60 * 1000;// 1分钟
        // hour and day stay within int range (a day is 86,400,000 ms) before being widened, and
        // month and year are computed as long.
        int hour = 60 * minute;// 1小时
        long day = 24 * hour;// 1天
        long month = 31 * day;// 月
        long year = 12 * month;// 年

        if (diffTime > year) {
            return (diffTime / year + "年前");
        }
        if (diffTime > month) {
            return (diffTime / month + "个月前");
        }

        if (diffTime > day) {
            return (diffTime / day + "天前");
        }

        if (diffTime > hour) {
            return (diffTime / hour + "小时前");
        }

        if (diffTime > minute) {
            return (diffTime / minute + "分钟前");
        }
        // Future times give a negative difference and also end up here.
        return "刚刚";

    }

    /**
     * 获得屏幕宽度
     */
    public static int getWindowWidth(Context context) {
        // Width in pixels of the default display, read from its metrics.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.widthPixels;
    }

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, so 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Classifies a live event by comparing now with its parsed start and end, returning one of
     * three string resources. If now equals the start or the end exactly, no branch matches and
     * the method returns null, as it also does on any parse failure.
     */
    public static String getLiveState(Context context, String startTime, String endTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        try {
            Date start = dateFormat.parse(startTime);
            Date end = dateFormat.parse(endTime);
            Date now = new Date(System.currentTimeMillis());
            // 当前时间 < 开始时间  // 直播还没开始
            if (now.before(start)) {

                return context.getResources().getString(R.string.tm_qing_news_live_state_after);

            } else if (now.after(start) && now.before(end)) { // (now > start) && (now < end)

                return context.getResources().getString(R.string.tm_qing_news_live_state_now);

            } else if (now.after(end)) {
                return context.getResources().getString(R.string.tm_qing_news_live_state_before);

            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shared formatter used only by getRemainingTime; the other methods build a new instance on
     * each call.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

    /**
     * 获取剩余时间
     */
    public static String getRemainingTime(String endTime, Context context) {
        // Formats the time left until endTime as HH:mm:ss inside the countdown string resource.
        // Less than one second left, a past end time, or an unparseable string all show
        // "00:00:00".
        String time;
        try {
            // 结束时间 的毫秒数
            long endMillis = dateFormat.parse(endTime).getTime();
            // 当前时间 的毫秒数
            long currentMillis = System.currentTimeMillis();

            // 结束时间的毫秒数 - 当前时间的毫秒数 = 剩余时间的毫秒数
            long remainingMillis = endMillis - currentMillis;
            if (remainingMillis < 1000) {
                time = "00:00:00";
            } else {
                // For example, 3,725,000 ms left is 3725 s, so h = 1, m = (3725 - 3600) / 60 = 2
                // and s = 3725 - 3600 - 120 = 5, giving "01:02:05". Hours are not capped, so 100
                // hours prints as "100".
                long remainingSeconds = remainingMillis / 1000; // 剩余时间的秒数
                int h = (int) (remainingSeconds / 3600);        // 剩余时间的小时(int类型)
                int m = (int) ((remainingSeconds - h * 3600) / 60); // 剩余时间的分
                int s = (int) (remainingSeconds - (h * 3600) - (m * 60)); // 剩余时间的秒

                String hStr;
                String mStr;
                String sStr;

                // Each part below 10 gets a leading zero, and the strings are chained so that sStr
                // ends up holding the full text.
                if (h < 10) {
                    hStr = "0" + h + ":";
                } else {
                    hStr = h + ":";
                }

                if (m < 10) {
                    mStr = hStr + "0" + m + ":";
                } else {
                    mStr = hStr + m + ":";
                }

                if (s < 10) {
                    sStr = mStr + "0" + s;
                } else {
                    sStr = mStr + s;
                }
                time = sStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
            time = "00:00:00";
        }
        return String.format(context.getResources().getString(R.string.tm_qing_news_live2_count_down), time);
    }

    /**
     * 获取额 浏览量/评论量
     */
    public static String getScanNumber(int scanNumber, String type) {
        // Counts above 9999 are divided by 10,000 and shown with one decimal, so 12345 becomes
        // "1.2万在看" for type "scan" and "1.2评" for any other type. Smaller counts are shown as they
        // are.
        String str;
        if (scanNumber > 9999) {
            float f = scanNumber / 10000F;
            if ("scan".equals(type)) {
                str = String.format("%.1f", f) + "万在看";
            } else {
                //类型是评价
                str = String.format("%.1f", f) + "评";
            }

        } else {
            if ("scan".equals(type)) {
                str = scanNumber + "在看";
            } else {
                str = scanNumber + "评";
            }
        }
        return str;
    }

    /**
     * Describes startTime relative to now as before (前) or after (后). Gaps under an hour are given
     * in minutes and gaps of 1 to 24 whole hours in hours, so a start 90 minutes ago gives "1小时前".
     * When the hour count is above 24, neither branch returns and the raw startTime comes back; a
     * parse failure returns an empty string.
     */
    public static String getLiveStartTime(String startTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        try {
            // 开始时间的毫秒数
            long start = dateFormat.parse(startTime).getTime();
            // 当前时间的毫秒数
            long now = System.currentTimeMillis();

            // 当前时间 - 开始时间 = 既可知当前时间与开始时间所隔的毫秒数(==abs) (now - start = value  value>0 就是前  <=0 就是 后)
            long centime = now - start;

            // Both directions use the absolute gap, truncated to whole minutes. A start exactly at
            // the current millisecond goes to the else branch and reads "0分钟后".
            long minute = Math.abs(centime) / 60000;

            if (centime > 0) {   // 前
                long hour = minute / 60;
                if (hour > 0 && hour <= 24) {  // 1小时前 ~ 24小时前 之间
                    // (1小时前 ~ 24小时前)
                    return hour + "小时前";

                } else if (hour == 0) {  // 1小时以内
                    return minute + "分钟前";
                }
            } else {              // 后
                long hour = minute / 60;
                if (hour > 0 && hour <= 24) {
                    return hour + "小时后";
                } else if (hour == 0) {
                    return minute + "分钟后";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return startTime;
    }
}
