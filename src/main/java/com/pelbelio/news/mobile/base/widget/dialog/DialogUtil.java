/*
 * Builds ready-made Android dialogs and starts the camera, using the Context given to the
 * constructor for every instance method. List dialogs come from strings or LiveType names. Each
 * list becomes a vertical LinearLayout of centred TextViews, each tagged with its position and
 * followed by a divider, and setBottomOut pins the dialog full-width at the bottom of the screen.
 * Tapping a row reports its index to the listener and cancels the dialog. The alert overloads fill
 * in default title and button texts, then build, show and resize an AlertDialog.
 */
package com.pelbelio.news.mobile.base.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelio.news.mobile.base.entity.LiveType;
import com.pelbelio.news.mobile.live_xm.R;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.io.File;
import java.util.List;

public class DialogUtil {

    /**
     * Field mContext
     */
    public Context mContext;

    /**
     * Constructor
     */
    public DialogUtil(Context context) {
        this.mContext = context;
    }

    /**
     * Interface DialogItemClickListener
     */
    public interface DialogItemClickListener {

        /**
         * 点击回调
         *
         * @param which 点击的一项索引
         */
        void itemClicked(int which);
    }

    /**
     * 创建上至下弹出的列表对话框
     *
     * @param listener 点击事件回调
     * @param items    代显示内容
     * @return Dialog对象
     */
    public Dialog createListDialog(DialogItemClickListener listener, String... items) {
        // The dialog is created before its content because each row's click handler needs it in
        // order to cancel it.
        Dialog dialog = new Dialog(mContext, R.style.higgess_news_base_dialog);
        dialog.setContentView(createListView(dialog, listener, items));
        // Called after setContentView, so the window attributes apply to the finished layout.
        setBottomOut(dialog);
        return dialog;
    }

    /**
     * Same as the string version, but each row shows item.getName(), and the reported index is the
     * item's position in commonLiveType.
     */
    public Dialog createListDialog(DialogItemClickListener listener, List<LiveType> commonLiveType) {
        Dialog dialog = new Dialog(mContext, R.style.higgess_news_base_dialog);
        dialog.setContentView(createListView(dialog, listener, commonLiveType));
        setBottomOut(dialog);
        return dialog;
    }

    /**
     * 打开拍照
     */
    public void take_photo(Activity activity, File out) {
        // On API levels below 24 a plain file Uri is handed to the camera. From 24 on, a
        // MediaStore row is inserted with the file path as DATA, and the content Uri it returns is
        // passed instead.
        int sdkVersion = Build.VERSION.SDK_INT;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = null;
        // Without mounted external storage no EXTRA_OUTPUT is set, so the camera app falls back to
        // its own default result. The intent is still launched.
        if (hasSdcard()) {
            if (sdkVersion < 24) {
                uri = Uri.fromFile(out);
            } else {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, out.getAbsolutePath());
                uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        // Request code 10000 is the value the activity's onActivityResult must check for.
        activity.startActivityForResult(intent, 10000);
    }

    /**
     * 判断是否有SD卡
     *
     * @return 有返回true，反之false
     */
    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts. A read-only mount or any other state returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置Dialog的显示位置
     *
     * @param dialog Dialog对象
     */
    private void setBottomOut(Dialog dialog) {
        Window dlgwin = dialog.getWindow();
        // BOTTOM|LEFT with x and y of 0 and a full screen width makes the dialog sit flush along
        // the bottom edge.
        dlgwin.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        dlgwin.setWindowAnimations(R.style.slide_dialog);

        dialog.setCanceledOnTouchOutside(true); // 设置可以点击外部取消
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = dlgwin.getAttributes();
        // The width comes from the dialog's own context, e.g. 1080 on a 1080-pixel-wide display in
        // the current orientation.
        lp.width = getScreenWidth(dialog.getContext());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = 0;
        lp.y = 0;
        dlgwin.setAttributes(lp);
    }

    /**
     * 创建动态基于线性布局的列表
     */
    private LinearLayout createListView(final Dialog dialog, final DialogItemClickListener listener, String... items) {
        // A null title means the list has no header row and starts directly with the first item.
        return createListView(dialog, listener, null, items);
    }

    /**
     * 创建动态基于线性布局的列表，可带标题
     */
    private LinearLayout createListView(final Dialog dialog, final DialogItemClickListener listener, String title, String... items) {
        Context context = this.mContext;
        LinearLayout linear = new LinearLayout(context);
        linear.setBackgroundColor(0xFFFFFFFF);
        linear.setOrientation(LinearLayout.VERTICAL);
        // Text colour and row background are shared by the title and every item so all rows look
        // alike.
        int tclr = Color.parseColor("#767778");
        int clk = R.drawable.higgess_news_base_normal_white_click_bg;
        int pad_5 = context.getResources().getDimensionPixelOffset(R.dimen.dialog_text_padding);
        int px = ContextCompat.getColor(context,R.color.higgess_news_base_default_line_color);
        // 如果有标题
        if (title != null) {
            TextView text_title = new TextView(context);
            // The title is clickable and uses the same pressed background, but it gets no
            // listener, so tapping it reports nothing and leaves the dialog open.
            text_title.setClickable(true);
            text_title.setBackgroundResource(clk);
            text_title.setTextColor(tclr);
            text_title.setGravity(Gravity.CENTER);
            text_title.setPadding(pad_5, pad_5, pad_5, pad_5);
            text_title.setText(title);
            linear.addView(text_title);
            View view = new View(context);
            view.setBackgroundColor(px);
            linear.addView(view, new LinearLayout.LayoutParams(-1, 1));
        }
        int index = 0;
        for (String item : items) {
            TextView text = new TextView(context);
            // Post-increment gives the first item tag 0, the second 1, and so on. The click
            // handler reads this tag back and unboxes it to int.
            text.setTag(index++);
            text.setClickable(true);
            text.setBackgroundResource(clk);
            text.setTextColor(tclr);
            text.setGravity(Gravity.CENTER);
            text.setPadding(pad_5, pad_5, pad_5, pad_5);
            text.setText(item);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // listener must be non-null. It is only dereferenced when a row is tapped, and
                    // it is called before the dialog is cancelled.
                    listener.itemClicked((int) v.getTag());
                    dialog.cancel();
                }
            });
            linear.addView(text);
            View view = new View(context);
            view.setBackgroundColor(px);
            // A divider follows every item, including the last one.
            linear.addView(view, new LinearLayout.LayoutParams(-1, 1));
        }
        return linear;
    }

    /**
     * 创建动态基于线性布局的直播类型列表
     */
    private LinearLayout createListView(final Dialog dialog, final DialogItemClickListener listener, List<LiveType> commonLiveType) {
        Context context = this.mContext;
        LinearLayout linear = new LinearLayout(context);
        linear.setBackgroundColor(0xFFFFFFFF);
        linear.setOrientation(LinearLayout.VERTICAL);
        // Unlike the string list, these rows use the app's blue colour.
        int tclr = ContextCompat.getColor(context, R.color.higgess_news_base_app_blue_color);
        int clk = R.drawable.higgess_news_base_normal_white_click_bg;
        int pad_5 = context.getResources().getDimensionPixelOffset(R.dimen.dialog_text_padding);
        int px = ContextCompat.getColor(context,R.color.higgess_news_base_default_line_color);
        int index = 0;
        // An empty list yields an empty white layout. The dialog still opens, with nothing to tap.
        for (LiveType item : commonLiveType) {
            TextView text = new TextView(context);
            text.setTag(index++);
            text.setClickable(true);
            text.setBackgroundResource(clk);
            text.setTextColor(tclr);
            text.setGravity(Gravity.CENTER);
            text.setPadding(pad_5, pad_5, pad_5, pad_5);
            text.setText(item.getName());
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    listener.itemClicked((int) v.getTag());
                    dialog.cancel();
                }
            });
            linear.addView(text);
            View view = new View(context);
            view.setBackgroundColor(px);
            linear.addView(view, new LinearLayout.LayoutParams(-1, 1));
        }
        return linear;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context mContext) {
        DisplayMetrics metrics = getDisplayMetrics(mContext);
        return metrics.widthPixels;
    }

    /**
     * 获取显示界面宽高参数
     *
     * return DisplayMetrics 对象
     */
    public static DisplayMetrics getDisplayMetrics(Context mContext) {
        // Both screen helpers read the resources' DisplayMetrics, which reflect the current
        // configuration.
        return mContext.getResources().getDisplayMetrics();
    }

    /**
     * 创建对话框
     *
     * @param message 对话框内容
     * @return Dialog 对象
     */
    public Dialog createAlertDialog(String message) {
        // Both listeners are null, so the dialog has only a positive button, and pressing it just
        // closes the dialog.
        return createAlertDialog(message, null, null);
    }

    /**
     * 创建对话框
     *
     * @param message  对话框内容
     * @param okbutton 确认按钮监听
     * @return Dialog 对象
     */
    public Dialog createAlertDialog(String message, DialogInterface.OnClickListener okbutton, DialogInterface.OnClickListener cancelButton) {
        // The title and both button labels come from string resources.
        String title = mContext.getString(R.string.higgess_news_base_alert);
        String ok = mContext.getString(R.string.higgess_news_base_confirm);
        String cancel = mContext.getString(R.string.higgess_news_base_cancel);
        return createAlertDialog(title, message, ok, cancel, okbutton, cancelButton);
    }

    /**
     * 创建对话框
     *
     * @param title   对话框标题
     * @param message 对话框内容
     * @param okbtn   确定按钮
     * @param cancel1 取消按钮
     * @param right   右侧事件
     * @param left    左侧事件
     * @return Dialog 对象
     */
    public Dialog createAlertDialog(String title, String message, String okbtn, String cancel1, DialogInterface.OnClickListener right, DialogInterface.OnClickListener left) {
        Dialog dialog;
        AlertDialog.Builder adialog = new AlertDialog.Builder(mContext, R.style.Alert_Dialog);
        // A null or empty title falls back to the default alert title resource.
        adialog.setTitle(TextUtils.isEmpty(title) ? mContext.getString(R.string.higgess_news_base_alert) : title);
        adialog.setMessage(message);
        adialog.setPositiveButton(okbtn, right);
        // The negative button is added only when a left listener is given. Otherwise cancel1 is
        // ignored.
        if (left != null) {
            adialog.setNegativeButton(cancel1, left);
        }
        dialog = adialog.create();
        // Touching outside does not close the alert, so only its buttons or the back key can
        // dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is shown here and returned already visible. The width is set only after it
        // has been shown.
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // 300 dp converts to pixels for the current screen, e.g. 900 px at density 3.0.
        params.width = dip2px(mContext, 300);
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    /**
     * Convert DP to PX
     */
    public static int dip2px(Context context, float dipValue) {
        float d = context.getResources().getDisplayMetrics().density;
        // Adding 0.5f before truncating rounds to the nearest pixel, e.g. 300 × 2.625 = 787.5,
        // plus 0.5 gives 788.
        return (int) (dipValue * d + 0.5f);
    }
}
