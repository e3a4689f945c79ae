/*
 * Base screen for the user-center module that builds themed drawables and a reward popup on top of
 * TMActivity. onCreate reads the day theme color and, when one is stored, the night color. The
 * button builders, the header styling in initTheme and the dialog draw on these stored colors and
 * on resource colors and dimensions. initTheme makes the status bar translucent before delegating
 * to the parent, then sizes the status-bar placeholder and tints the header, title and back
 * controls. A static helper hides the soft keyboard for any view.
 */
package com.pelnelix.ventures.usercenter.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.tools.TMStatusBarUtil;

public class UCBaseActivity extends TMActivity {

    /**
     * Type codes for showRewardDialog. Only DIALOG_GIFT_PICTURE is compared, so any other value,
     * including DIALOG_CHECK_PICTURE, shows the check-in image.
     */
    public static int DIALOG_GIFT_PICTURE = 1;   //礼包dialog
    public static int DIALOG_CHECK_PICTURE = 2;  //签到dialog
    /**
     * Stays 0 when no night color is stored, since it is assigned only for a non-empty value.
     */
    protected int nightThemeColor;
    protected int themeColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; initTheme uses this captured value when no title bar bitmap is stored.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));
        String temp = TMSharedPUtil.getTMNightThemeColor(this);
        if (!TextUtils.isEmpty(temp)){
            nightThemeColor = Color.parseColor(temp);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 构造实心按钮（可用时为指定颜色，不可用时灰色）
     */
    protected StateListDrawable createCommonButton(int colorNormal) {
        int cornerRadius = getResources().getDimensionPixelOffset(R.dimen.dimen_20);
        GradientDrawable drawableNormal = new GradientDrawable();
        drawableNormal.setCornerRadius(cornerRadius);
        drawableNormal.setColor(colorNormal);
        drawableNormal.setShape(GradientDrawable.RECTANGLE);

        GradientDrawable drawableDisabled = new GradientDrawable();
        drawableDisabled.setCornerRadius(cornerRadius);
        drawableDisabled.setColor(getResources().getColor(R.color.button_grey));
        drawableDisabled.setShape(GradientDrawable.RECTANGLE);

        StateListDrawable listDrawable = new StateListDrawable();
        // StateListDrawable returns the first entry whose state set matches. The enabled entry
        // must therefore come before the empty set, which matches every state and so only catches
        // disabled views; an 8-argument swap would make every button grey.
        listDrawable.addState(new int[]{android.R.attr.state_enabled}, drawableNormal);
        listDrawable.addState(new int[]{}, drawableDisabled);

        return listDrawable;
    }

    /**
     * 构造圆角按钮
     */
    protected StateListDrawable createCommonButton() {
        int strokeWidth = getResources().getDimensionPixelOffset(R.dimen.dimen_1);
        int cornerRadius = getResources().getDimensionPixelOffset(R.dimen.dimen_4);
        // Pressed and normal states both use the stored theme color for fill and stroke, so they
        // draw identically; only the disabled state differs.
        int colorStroke = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));
        int colorBg = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));
        GradientDrawable drawablePressed = new GradientDrawable();
        drawablePressed.setColor(colorBg);
        drawablePressed.setCornerRadius(cornerRadius);
        drawablePressed.setStroke(strokeWidth, colorStroke);

        GradientDrawable drawableNormal = new GradientDrawable();
        drawableNormal.setColor(colorBg);
        drawableNormal.setCornerRadius(cornerRadius);
        drawableNormal.setStroke(strokeWidth, colorStroke);

        GradientDrawable drawableDisabled = new GradientDrawable();
        drawableDisabled.setColor(getResources().getColor(R.color.uc_validate_btn_disable_color));
        drawableDisabled.setCornerRadius(cornerRadius);
        drawableDisabled.setStroke(strokeWidth, getResources().getColor(R.color.uc_validate_btn_disable_color));

        StateListDrawable listDrawable = new StateListDrawable();
        // The three sets cover pressed-enabled, unpressed-enabled and disabled, which never
        // overlap, so their order does not change which entry wins.
        listDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawablePressed);
        listDrawable.addState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled}, drawableNormal);
        listDrawable.addState(new int[]{-android.R.attr.state_enabled}, drawableDisabled);

        return listDrawable;
    }

    /**
     * 构造圆角按钮
     */
    protected StateListDrawable createNightCommonButton() {
        int strokeWidth = getResources().getDimensionPixelOffset(R.dimen.dimen_1);
        int cornerRadius = getResources().getDimensionPixelOffset(R.dimen.dimen_4);
        // Same layout as the themed builder, but fill and stroke both come from a night color
        // resource rather than from nightThemeColor or the stored theme.
        int colorStroke = getResources().getColor(R.color.main_button_bg_color_night);
        int colorBg = getResources().getColor(R.color.main_button_bg_color_night);
        GradientDrawable drawablePressed = new GradientDrawable();
        drawablePressed.setColor(colorBg);
        drawablePressed.setCornerRadius(cornerRadius);
        drawablePressed.setStroke(strokeWidth,colorStroke);

        GradientDrawable drawableNormal = new GradientDrawable();
        drawableNormal.setColor(colorBg);
        drawableNormal.setCornerRadius(cornerRadius);
        drawableNormal.setStroke(strokeWidth,colorStroke);

        GradientDrawable drawableDisabled = new GradientDrawable();
        drawableDisabled.setColor(getResources().getColor(R.color.uc_validate_btn_disable_color));
        drawableDisabled.setCornerRadius(cornerRadius);
        drawableDisabled.setStroke(strokeWidth,getResources().getColor(R.color.uc_validate_btn_disable_color));

        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawablePressed);
        listDrawable.addState(new int[]{-android.R.attr.state_pressed,android.R.attr.state_enabled}, drawableNormal);
        listDrawable.addState(new int[]{-android.R.attr.state_enabled}, drawableDisabled);

        return listDrawable;
    }

    /**
     * 构造输入框背景
     */
    protected GradientDrawable createInputBg(int colorStroke) {
        int cornerRadius = getResources().getDimensionPixelOffset(R.dimen.dimen_13);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(cornerRadius);
        // The stroke is a raw 1 pixel rather than a dimension resource, so it does not scale with
        // density; the fill is always white.
        drawable.setStroke(1, colorStroke);
        drawable.setColor(Color.parseColor("#ffffff"));
        drawable.setShape(GradientDrawable.RECTANGLE);
        return drawable;
    }

    /**
     * 构造圆角按钮
     */
    protected GradientDrawable createInviteCodeButton(int backgroundColor) {
        // A single drawable with no state entries, so enabled, pressed and disabled views all look
        // the same.
        int cornerRadius = getResources().getDimensionPixelOffset(R.dimen.dimen_13);
        GradientDrawable drawableNormal = new GradientDrawable();
        drawableNormal.setCornerRadius(cornerRadius);
        drawableNormal.setColor(backgroundColor);
        drawableNormal.setShape(GradientDrawable.RECTANGLE);

        return drawableNormal;
    }

    /**
     * 初始化主题
     */
    @Override
    protected void initTheme() {
        // Translucency is requested before the parent's styling runs. All header tinting below
        // happens after it, so these values replace any the parent set on the same views.
        TMStatusBarUtil.translucentStatusBar(this, true);
        super.initTheme();
        //状态栏占位高度
        try {
            // A layout without base_status_ll throws inside this try; the exception is printed and
            // the header styling below still runs.
            View statusBarView = findViewById(R.id.base_status_ll);
            ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
            params.height = getStatusBarHeight();
            statusBarView.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewGroup headerView = (ViewGroup) findViewById(R.id.base_header_rl);
        if (headerView != null) {
            // A stored title bar bitmap wins over the theme color captured in onCreate.
            if (TMSharedPUtil.getTMTitleBarColor(this) != null) {
                Bitmap bitmap = TMSharedPUtil.getTMTitleBarColor(this);
                headerView.setBackground(new BitmapDrawable(getResources(), bitmap));
            } else {
                headerView.setBackgroundColor(themeColor);
            }
        }
        // Title text, back text and back icon share the stored title text color; each view is
        // optional and is skipped when absent from the layout.
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        if (titleTv != null) {
            titleTv.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }
        TextView back_tv = (TextView) findViewById(R.id.back_tv);
        if (back_tv != null) {
            back_tv.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }
        ImageView backIv = (ImageView) findViewById(R.id.common_back_iv);
        if (backIv != null) {
            backIv.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }

    }

    /**
     * 获取状态栏的高度
     */
    protected int getStatusBarHeight() {
        int hegit = 0;
        try {
            int resourceId = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                hegit = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to 20dp, rounded up, when the system dimension is missing or zero: density
        // 3.0 gives 60 px, and density 2.625 gives ceil(52.5) = 53 px.
        if (hegit == 0) {
            hegit = (int) Math.ceil(getResources().getDisplayMetrics().density * 20);
        }
        return hegit;
    }

    /**
     * 奖励弹窗dialog（礼包或签到）
     */
    protected void showRewardDialog(int type, int points, String s, DialogInterface.OnDismissListener onDismissListener) {
        // Each call builds a fresh dialog, and only the close-icon handler keeps a reference to
        // it.
        final Dialog dialog = new Dialog(this, R.style.RewardDialog);
        View view = View.inflate(this, R.layout.view_reward_dialog, null);
        dialog.setContentView(view);

        ImageView dialog_center_iv = (ImageView) view.findViewById(R.id.dialog_center_iv);
        dialog_center_iv.setImageResource(type == DIALOG_GIFT_PICTURE ? R.drawable.dialog_gift : R.drawable.dialog_check);

        TextView text_content = (TextView) view.findViewById(R.id.text_content);
        // Content longer than 10 characters is shrunk: an 11-character string shows at 12sp, and a
        // 10-character one shows at 16sp.
        text_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, s.length() > 10 ? 12 : 16);
        text_content.setText(s);

        TextView text_point = (TextView) view.findViewById(R.id.text_point);
        // Points are shown with a leading plus sign, so 30 becomes "+30".
        text_point.setText("+" + String.valueOf(points));

        // The dismiss listener is optional; passing null leaves the dialog without one.
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }

        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        // The window is pinned to the top center and pushed down by a quarter of the display
        // height, so on a display 1920 px tall lp.y is 480.
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = window.getAttributes();
        Display display = this.getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        lp.y = (int) (height * 0.25);
        dialog.show();
        // The offset set on lp above reaches the window only here, after show.
        window.setAttributes(lp);
    }

    /**
     * Hides the soft keyboard for the window that holds the given view and does nothing when no
     * input method manager is returned; flag 0 requests no special hide behavior.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
