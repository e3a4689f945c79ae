/*
 * Static helpers shared by the live and video screens: sizing and theming the top bar under a
 * translucent status bar, converting dp to pixels, showing and hiding the keyboard, checking
 * login, building a device id, making text tagged with an icon or a color, blurring bitmaps, and
 * reading a WebView's address from a bridge thread. The title-bar methods first make the status
 * bar translucent and then grow the bar by the status bar height so its content starts below it,
 * taking colors from the stored theme. isAppServerPage builds on readOnUiThread, which blocks the
 * calling thread until the UI thread has run the read.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.AudioImageSpan;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tools.TMStatusBarUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public class CommonUtils {
    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    public static float getStatusBarHeight(final Context context) {
        float result = 0;
        try {
            // Looks up the platform's status_bar_height dimension by name; when it is missing the
            // identifier is 0 and the result stays 0, as it also does when the lookup throws.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimension(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Makes the status bar translucent, then sets the bar's height to the status bar height plus
     * 48dp so its content sits below the status bar; e.g. a 72px status bar at density 3 gives 72
     * + 144 = 216px. The background is the stored title-bar image when there is one, otherwise the
     * stored theme color string.
     */
    public static void initTitleBar(final Activity activity, View title) {
        TMStatusBarUtil.translucentStatusBar(activity, true);

        int statusHeight = (int) getStatusBarHeight(activity);

        int titleBarHeight = statusHeight + dip2px(activity.getApplicationContext(), 48);

        ViewGroup.LayoutParams layoutParams = title.getLayoutParams();
        layoutParams.height = titleBarHeight;
        title.setLayoutParams(layoutParams);

        Bitmap bitmap = TMSharedPUtil.getTMTitleBarColor(activity);
        if (bitmap != null) {
            title.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
        }else {
            title.setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(activity)));
        }
    }

    /**
     * Same steps as initTitleBar but for a thin strip: status bar height plus only 4dp, e.g. 72 +
     * 12 = 84px at density 3.
     */
    public static void initIndicatorTop(final Activity activity, View indicator){
        TMStatusBarUtil.translucentStatusBar(activity, true);

        int titleBarHeight = (int) getStatusBarHeight(activity) + dip2px(activity.getApplicationContext(), 4);

        ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
        layoutParams.height = titleBarHeight;
        indicator.setLayoutParams(layoutParams);

        Bitmap bitmap = TMSharedPUtil.getTMTitleBarColor(activity);
        if (bitmap != null) {
            indicator.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
        }else {
            indicator.setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(activity)));
        }
    }

    /**
     * Resizes the bar exactly as initTitleBar does but sets no background, so the view keeps its
     * own.
     */
    public static void initTitleBarBitMap(final Activity activity, View title,Bitmap bitmap) {
        TMStatusBarUtil.translucentStatusBar(activity, true);

        int statusHeight = (int) getStatusBarHeight(activity);

        int titleBarHeight = statusHeight + dip2px(activity.getApplicationContext(), 48);

        ViewGroup.LayoutParams layoutParams = title.getLayoutParams();
        layoutParams.height = titleBarHeight;
        title.setLayoutParams(layoutParams);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 4dp at density 2.625 is 10.5,
     * plus 0.5 gives 11; 48dp at density 2.75 is exactly 132, and 132.5 truncates back to 132.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static void showSoftInput(Activity activity, View view) {
        InputMethodManager intputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (intputMethodManager != null) {
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example through
            // hideSoftInput.
            intputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void hideSoftInput(Activity activity, View view) {
        InputMethodManager intputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (intputMethodManager != null) {
            // Hiding goes by the view's window token, so the view has to be attached to a window
            // for this to take effect.
            intputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 跳转登录页面
     */
    public static TMUser toLogin(Context context){
        // A stored user with a nonzero member id counts as logged in and is returned at once;
        // otherwise the login screen is requested and null is returned, so callers treat null as
        // the signal to stop.
        TMUser user = TMSharedPUtil.getTMUser(context);
        if(user!=null && user.getMember_id()!=0){
            return user;
        }

        try {
            // The login screen is reached through an implicit action built from the package name;
            // if nothing handles it, the thrown exception becomes a short toast instead.
            context.startActivity(new Intent(context.getPackageName() + ".usercenter.login"));
        }catch (Exception ex){
            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * Prefers the nickname and falls back to the account name when the nickname is null or empty;
     * a null user gives an empty string.
     */
    public static String getUserName(TMUser user){
        if(user == null){
            return "";
        }
        String nickName = user.getMember_nickname();
        if(TextUtils.isEmpty(nickName)){
            return user.getMember_name();
        }
        return nickName;
    }

    public static String getUniqueCode(Context context) {
        // Reads the ANDROID_ID setting; when that comes back empty, the fallback joins the build
        // serial, model and device names into one string.
        String serial = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if (TextUtils.isEmpty(serial)) {
            serial = Build.SERIAL + Build.MODEL
                    + Build.DEVICE;
        }
        return serial;
    }

    /**
     * Width in pixels of the default display, as reported by the window manager.
     */
    public static int getWindowWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Applies the stored title text color; any failure, such as an unparsable color string, is
     * printed and leaves the text color unchanged.
     */
    public static void setTitleColor(TextView txt) {
        try {
            Context context = txt.getContext();
            int color = Color.parseColor(TMSharedPUtil.getTMTitleTextColor(context.getApplicationContext()));
            txt.setTextColor(color);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tints the whole image with the stored title text color through a color filter; failures are
     * printed and otherwise ignored.
     */
    public static void setImageColor(ImageView imageView) {
        try {
            Context context = imageView.getContext();
            int color = Color.parseColor(TMSharedPUtil.getTMTitleTextColor(context.getApplicationContext()));
            imageView.setColorFilter(color);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Colors both the text and a back-arrow icon on its left with the title text color, with 10dp
     * between the icon and the text.
     */
    public static void setDrawableLeftColor(TextView txt) {
        try {
            Context context = txt.getContext();
            int color = Color.parseColor(TMSharedPUtil.getTMTitleTextColor(context.getApplicationContext()));
            txt.setTextColor(color);

            Drawable drawable = ContextCompat.getDrawable(context, com.pelbelio.news.mobile.live_xm.R.mipmap.videoa01_back_icon);
            drawable.setTint(color);
            // setCompoundDrawables draws the drawable at its existing bounds, so they are set to
            // its minimum size first; without this the icon would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            txt.setCompoundDrawables(drawable, null, null, null);
            txt.setCompoundDrawablePadding(dip2px(txt.getContext(), 10));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Appends the formatted topic text to the content and colors only the appended part: with a
     * 5-character content, the span runs from index 5 to the end of the combined string.
     */
    public static SpannableString getSpannableString(Context context, String content, String topic){
        String target = content + String.format(context.getResources().getString(R.string.video_short_topic_string), topic);
        SpannableString spannableString = new SpannableString(target);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#0580B8"));
        spannableString.setSpan(foregroundColorSpan,content.length(),target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return  spannableString;
    }

    /**
     * Prefixes six spaces and puts an icon span over the first four, so the icon replaces those
     * four and two spaces separate it from the title. typeId 1 and 2 each pick their own icon;
     * every other value, including 0 and negatives, gets the generic file icon. The bounds are a
     * fixed 20 by 20 pixels and are not scaled by density.
     */
    public static SpannableString getMediaType(Context context, String title, int typeId){
        SpannableString spannableString = new SpannableString("      " + title);
        Drawable drawable = null;
        if(typeId == 1) {
            drawable = context.getResources().getDrawable(R.mipmap.live_xm_file_white_times);
        }else if(typeId == 2) {
            //音频
            drawable = context.getResources().getDrawable(R.mipmap.live_xm_audio_white_icon);
        } else {
            drawable = context.getResources().getDrawable(R.mipmap.live_xm_file_white_icon);
        }
        drawable.setBounds(0, 0, 20, 20);
        spannableString.setSpan(new AudioImageSpan(drawable), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }


    /**
     * Same layout as getMediaType, but with the gray icon set and a larger 30 by 30 pixel icon.
     */
    public static SpannableString getMediaListType(Context context, String title, int typeId){
        SpannableString spannableString = new SpannableString("      " + title);
        Drawable drawable = null;
        if(typeId == 1) {
            drawable = context.getResources().getDrawable(R.mipmap.live_xm_file_gray_times);
        }else if(typeId == 2) {
            //音频
            drawable = context.getResources().getDrawable(R.mipmap.live_xm_audio_gray_icon);
        } else {
            drawable = context.getResources().getDrawable(R.mipmap.live_xm_file_gray_icon);
        }
        drawable.setBounds(0, 0, 30, 30);
        spannableString.setSpan(new AudioImageSpan(drawable), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * 渲染模糊图片
     * @param context
     * @param bitmap
     * @param radius
     * @return
     */
    public static  Bitmap rsBlur(Context context, Bitmap bitmap, int radius){
        // Blurs in place: the result is copied back into the passed bitmap, which is then
        // returned, so the sharp original is lost. The intrinsic works on four 8-bit channels, and
        // RenderScript's blur accepts only radii above 0 and up to 25.
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs,bitmap);
        Allocation output = Allocation.createTyped(rs,input.getType());
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        scriptIntrinsicBlur.setInput(input);
        scriptIntrinsicBlur.setRadius(radius);
        scriptIntrinsicBlur.forEach(output);
        output.copyTo(bitmap);
        rs.destroy();
        return bitmap;
    }

    /**
     * Reads on the UI thread and waits for the answer, for a JS bridge call that comes on the
     * bridge thread (a WebView's page address); null when the read fails or the wait is
     * interrupted.
     */
    public static String readOnUiThread(Activity activity, Callable<String> read) {
        // The reference carries the value from the UI thread to the waiting thread and stays null
        // when the read throws; the latch is counted down in finally so that the wait also ends in
        // that case.
        AtomicReference<String> current = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        activity.runOnUiThread(() -> {
            try {
                current.set(read.call());
            } catch (Exception ignored) {
            } finally {
                latch.countDown();
            }
        });
        try {
            // Blocks the caller until the UI-thread runnable has finished. When this is called on
            // the UI thread itself, runOnUiThread runs the read at once, so the latch is already
            // open here.
            latch.await();
        } catch (InterruptedException e) {
            return null;
        }
        return current.get();
    }

    /**
     * Whether the page a WebView shows (its address read on the UI thread) is on the app's own
     * server, the only pages a JS bridge hands the user to.
     */
    public static boolean isAppServerPage(Activity activity, Callable<String> pageUrl) {
        String url = readOnUiThread(activity, pageUrl);
        // Only the hosts are compared, so scheme, port and path do not matter: any address on the
        // same host as BASE_URL counts, and a null address gives false.
        return url != null && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(TMServerConfig.BASE_URL).getHost());
    }
}
