/*
 * Shows a loading animation whose frames are tinted with the server theme colour and set as the
 * view background. The constructor tints and installs the drawable. start pulls the frame
 * animation out of the background on first use and runs it, and stop halts it only while it is
 * running.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;

public class PlayerLoadingView extends AppCompatImageView {

    private AnimationDrawable animationDrawable;
    private int image_resouce = R.drawable.tm_qing_news_player_loading_resouce;

    private int themeColor;

    public PlayerLoadingView(Context context) {
        this(context, null);
    }

    public PlayerLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        themeColor = ServerConfig.getThemeColor(context);

        // mutate gives this view its own drawable state, so the tint does not carry over to other
        // views loading the same resource.
        Drawable mVectorDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, image_resouce).mutate());
        DrawableCompat.setTint(mVectorDrawable, themeColor);
        setBackgroundDrawable(mVectorDrawable);
    }


    public void start() {
        if (animationDrawable == null) {
            // The tinted background may be a compat wrapper, so the AnimationDrawable inside it is
            // taken out before the cast.
            animationDrawable = (AnimationDrawable) DrawableCompat.unwrap(getBackground());
        }
        animationDrawable.start();
    }

    public void stop() {

        // Before start has been called, animationDrawable is null, so stop does nothing.
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable = (AnimationDrawable) DrawableCompat.unwrap(getBackground());
            animationDrawable.stop();
        }
    }

}
