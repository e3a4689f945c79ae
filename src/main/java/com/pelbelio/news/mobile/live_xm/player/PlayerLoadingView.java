/*
 * Image view that shows a looping loading animation as its background, tinted with the server
 * theme color. The three constructors chain to the last, which tints a mutated copy of the
 * drawable and sets it as background. start and stop then unwrap that background to reach the
 * AnimationDrawable they drive.
 */
package com.pelbelio.news.mobile.live_xm.player;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;

public class PlayerLoadingView extends AppCompatImageView {
    private int image_resouce = R.drawable.player_loading_resouce;//loading动画
    private AnimationDrawable animationDrawable;//动画

    /**
     * Field initialisers run after the super constructor returns, so getContext() is already valid
     * here and themeColor is set before the constructor body uses it.
     */
    private int themeColor = ServerConfig.getThemeColor(getContext());//主题色

    public PlayerLoadingView(Context context) {
        this(context, null);
    }

    public PlayerLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // mutate() gives this view its own drawable state, so the tint does not change other users
        // of the same resource.
        Drawable loadingDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, image_resouce).mutate());
        DrawableCompat.setTint(loadingDrawable, themeColor);
        setBackgroundDrawable(loadingDrawable);
    }

    //开始播放动画
    public void start() {
        // Unwrapped once and cached; later calls reuse the same drawable.
        if (animationDrawable == null) {
            // The background may be a compat wrapper, so the AnimationDrawable inside it is taken
            // out before the cast.
            animationDrawable = (AnimationDrawable) DrawableCompat.unwrap(getBackground());
        }
        animationDrawable.start();
    }

    //停止播放动画
    public void stop() {
        // Acts only after start has cached the drawable and while it is still running. Calling
        // stop before any start does nothing.
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable = (AnimationDrawable) DrawableCompat.unwrap(getBackground());
            animationDrawable.stop();
        }
    }
}
