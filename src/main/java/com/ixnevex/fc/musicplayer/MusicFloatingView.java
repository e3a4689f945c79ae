/*
 * Floating music control that shows a round song thumbnail and, on tap, animates open a horizontal
 * menu (play/pause, next, previous, close) by growing its width. The host calls onCreate,
 * onCreateView and onViewCreated in turn: screen sizes are read first, then the layout is
 * inflated, buttons are wired and the view registers as a player listener. Player callbacks update
 * the play/pause icon and thumbnail. onPause and onDestroy cancel the animator, and a saved empty
 * status collapses the menu at once when it is applied again.
 */
package com.ixnevex.fc.musicplayer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.fc.musicplayer.bean.Music;
import com.ixnevex.fc.musicplayer.floating.AbsFloatingView;
import com.ixnevex.fc.musicplayer.floating.FloatingLayoutParams;
import com.ixnevex.fc.musicplayer.floating.FloatingStatus;
import com.ixnevex.fc.musicplayer.util.CropCircleTransformation;
import com.ixnevex.fc.musicplayer.util.UIUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

public class MusicFloatingView extends AbsFloatingView implements BaseMusicPlayer.OnStatusChangeListener, BaseMusicPlayer.OnMusicChangeListener {

    private ImageView mImvPic;
    private ImageView mImvStartPause;
    /**
     * Shared by all instances, so every thumbnail load uses the same circular crop.
     */
    private static RequestOptions sOpts = new RequestOptions().transform(new CropCircleTransformation());
    /**
     * mLastValue keeps the previous animated width, so each animation frame moves the margin only
     * by the change since the last frame.
     */
    private int mScreenWidth, mMenuWidth, mImageWidth, mLastValue;
    /**
     * In milliseconds, and used for both opening and closing.
     */
    private static final int CLOSE_DURATION = 50;
    private ValueAnimator mOpenCloseAnimator;
    private View mMenu;
    private FloatingViewStatus mStatus;
    private int mScreenHeight;

    /**
     * Empty marker type: onApplyStatus recognises its own saved status only by this class.
     */
    private static class FloatingViewStatus implements FloatingStatus {

    }

    @Override
    public void onCreate(Context context) {
        // Long and short sides are used so the values do not depend on orientation; the long side
        // serves as height.
        mScreenHeight = UIUtils.getScreenLongSideLength(context);
        mScreenWidth = UIUtils.getScreenShortSideLength(context);
        mImageWidth = UIUtils.dp2px(context, 49);
        mStatus = new FloatingViewStatus();
    }

    @Override
    public View onCreateView(Context context, FrameLayout frameLayout) {
        return LayoutInflater.from(context).inflate(R.layout.music_float_control_view, frameLayout, false);
    }

    @Override
    public void onViewCreated(FrameLayout frameLayout) {
        mImvStartPause = frameLayout.findViewById(R.id.image_start);
        mImvPic = frameLayout.findViewById(R.id.iv_show_control_view);
        mMenu = frameLayout.findViewById(R.id.linear_menu);
        // Measuring with UNSPECIFIED gives the menu's natural width, which openClose uses as the
        // target; if it is 0, the menu never opens.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mMenu.measure(w, h);
        mMenuWidth = mMenu.getMeasuredWidth();
        mImvStartPause.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            // Every button does nothing unless the player has been initialised.
            if (MusicPlayer.isInitialize()) {
                if (MusicPlayer.getInstance().isPlaying()) {
                    MusicPlayer.getInstance().pause();
                } else {
                    MusicPlayer.getInstance().play();
                }
            }
        });
        frameLayout.findViewById(R.id.image_cancle).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            if (MusicPlayer.isInitialize()) {
                MusicPlayer.getInstance().closePlayService();
                MusicPlayer.getInstance().hideFloatingView(UIUtils.scanForActivity(v.getContext()));
            }
        });
        frameLayout.findViewById(R.id.image_next).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            if (MusicPlayer.isInitialize()) {
                MusicPlayer.getInstance().playNext();
            }
        });
        frameLayout.findViewById(R.id.image_last).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            if (MusicPlayer.isInitialize()) {
                MusicPlayer.getInstance().playPrevious();
            }
        });
        mImvPic.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            // The first tap only opens the menu; a tap while it is open goes to the player.
            if (!isOpen()) {
                openClose(true);
            } else {
                if (MusicPlayer.isInitialize()) {
                    MusicPlayer.getInstance().performMusicClick();
                }
            }
        });
        // Listeners are registered only when the player exists; without one, the icon falls back
        // to the pause image and no thumbnail is loaded.
        if (MusicPlayer.isInitialize()) {
            MusicPlayer.getInstance().registerStatusChangeListener(this);
            MusicPlayer.getInstance().registerMusicChangeListener(this);
        }
        if (!MusicPlayer.isInitialize()) {
            mImvStartPause.setImageResource(R.mipmap.music_ic_action_pause);
        } else {
            if (MusicPlayer.getInstance().isPlaying()) {
                mImvStartPause.setImageResource(R.mipmap.music_ic_action_pause);
            } else {
                mImvStartPause.setImageResource(R.mipmap.music_ic_action_play);
            }
            setMusicData(MusicPlayer.getInstance().getPlayingIndex());
        }
    }

    /**
     * Collapses the menu with no animation, calling setLayoutParams only when the width actually
     * changes, then saves the marker status.
     */
    private void resetMenu() {
        ViewGroup.LayoutParams layoutParams = mMenu.getLayoutParams();
        if (layoutParams.width != 0) {
            layoutParams.width = 0;
            mMenu.setLayoutParams(layoutParams);
        }
        saveStatus(mStatus);
    }

    @Override
    public void initFloatingViewLayoutParams(FloatingLayoutParams layoutParams) {
        layoutParams.width = FloatingLayoutParams.WRAP_CONTENT;
        layoutParams.height = FloatingLayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = 0;
        // Places the view at 60% of the long side, e.g. a long side of 2000 px gives y = 1200.
        layoutParams.y = (int) (0.6 * mScreenHeight);
    }

    @Override
    public void onApplyStatus(FloatingStatus status) {
        if (status instanceof FloatingViewStatus) {
            closeNow();
        }
    }

    @Override
    public void onPause() {
        // Cancelling before saving stops a running animation from changing the width after the
        // status is stored.
        if (mOpenCloseAnimator != null) {
            mOpenCloseAnimator.cancel();
        }
        saveStatus(mStatus);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mOpenCloseAnimator != null) {
            mOpenCloseAnimator.cancel();
        }
        if (MusicPlayer.isInitialize()) {
            MusicPlayer.getInstance().unregisterStatusChangeListener(this);
            MusicPlayer.getInstance().unregisterMusicChangeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onTouchOutFloatingView() {
        if (isOpen()) {
            openClose(false);
        }
    }

    /**
     * Returns early when there is no menu, no measured width or no layout params. isLeft is read
     * once at the start and holds for the whole animation.
     */
    private void openClose(final boolean open) {
        if (mMenu == null) {
            return;
        }
        if (mMenuWidth <= 0) {
            return;
        }
        if (getNormalLayoutParams() == null) {
            return;
        }
        // A positive left margin means the view is away from the left edge, so the margin must
        // change to keep it on screen.
        boolean isLeft = getNormalLayoutParams().leftMargin > 0;
        if (mOpenCloseAnimator != null) {
            mOpenCloseAnimator.cancel();
        }
        if (open) {
            mOpenCloseAnimator = ValueAnimator.ofInt(0, mMenuWidth);
            // mLastValue starts at the animator's first value so the first delta is correct.
            mLastValue = 0;
        } else {
            mOpenCloseAnimator = ValueAnimator.ofInt(mMenuWidth, 0);
            mLastValue = mMenuWidth;
        }
        mOpenCloseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mOpenCloseAnimator.setDuration(CLOSE_DURATION);
        mOpenCloseAnimator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams layoutParams = mMenu.getLayoutParams();
            int newValue = (int) animation.getAnimatedValue();
            layoutParams.width = newValue;
            mMenu.setLayoutParams(layoutParams);
            // when docked on the right, shift left as the menu widens
            if (getNormalLayoutParams() != null && isLeft) {
                // Example: closing from 300 to 150 gives diff -150, so leftMargin grows by 150 and
                // the view's right edge stays in place.
                int diff = newValue - mLastValue;
                mLastValue = newValue;
                getNormalLayoutParams().leftMargin -= diff;
                invalidate();
            }
        });
        mOpenCloseAnimator.start();
    }


    /**
     * Collapses at once and, when the view is away from the left edge, snaps it to the right edge.
     */
    private void closeNow() {
        resetMenu();
        boolean isLeft = getNormalLayoutParams() != null && getNormalLayoutParams().leftMargin > 0;

        if (getNormalLayoutParams() != null && isLeft) {
            if (getRootView() != null) {
                // Posted so the margin is set after the pending layout. Example: a 1080 px screen
                // and a 147 px image give leftMargin 933.
                getRootView().post(() -> {
                    getNormalLayoutParams().leftMargin = mScreenWidth - mImageWidth;
                    invalidate();
                });
            }
        }
    }

    @Override
    public void onStatusChange(int status) {
        // Status 4, or no player, always shows the play icon. Otherwise 2 shows play, 1 and 3 show
        // pause, and any other value leaves the icon unchanged.
        if (MusicPlayer.isInitialize()
                && status != 4) {
            switch (status) {
                case 2:
                    mImvStartPause.setImageResource(R.mipmap.music_ic_action_play);
                    break;
                case 1:
                case 3:
                    mImvStartPause.setImageResource(R.mipmap.music_ic_action_pause);
                    break;
                default:
                    break;
            }
        } else {
            mImvStartPause.setImageResource(R.mipmap.music_ic_action_play);
        }
    }


    public void setMusicData(int index) {
        // Looks the song up by its index in the player, then loads it through the Music overload.
        setMusicData(MusicPlayer.getInstance().getMusic(index));
    }

    public void setMusicData(Music music) {
        // A null song still calls Glide, with a null URL, rather than skipping the load.
        String url = music != null ? music.getThumbnail() : null;
        Glide.with(mImvPic).load(url).apply(sOpts).into(mImvPic);
    }

    @Override
    public void onMusicChange(int position, int duration) {
        setMusicData(position);
    }

    private boolean isOpen() {
        // Uses the menu's current width, so any point in the animation where the width is above 0
        // counts as open.
        return mMenu.getWidth() > 0;
    }
}
