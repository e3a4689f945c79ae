/*
 * Builds its children in code: a cover that fills the frame, a centred play button and a count
 * label in the bottom end corner. A click on the button passes the bound item to the listener only
 * when both are set; the view never starts playback itself. The icon changes only when the owner
 * calls updataUI, so the owner must call it after binding and whenever the player's state may have
 * changed.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.fc.musicplayer.MusicPlayer;
import com.ixnevex.fc.musicplayer.bean.Music;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;

/**
 * An audio's cover in a list row with a play / pause button and its play count and length; the
 * button hands the audio to the listener, and the view shows whether the music player plays it.
 */
public class AudioView extends FrameLayout {

    public int positionInList;
    public ImageView thumb;
    private final ImageView mPlay;
    private final TextView mCount;
    private VideoItem mParam;
    private OnAudioPlayListener mListener;

    public interface OnAudioPlayListener {
        void onPlay(VideoItem item);
    }

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPlay = new ImageView(context);
        // The button gets a fixed id, and its content description follows the icon in updataUI.
        mPlay.setId(R.id.audio_play);
        mPlay.setContentDescription("播放");
        addView(mPlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mCount = new TextView(context);
        mCount.setTextColor(0xFFFFFFFF);
        addView(mCount, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        mPlay.setOnClickListener(v -> {
            if (mListener != null && mParam != null) {
                mListener.onPlay(mParam);
            }
        });
    }

    public void setParam(VideoItem item) {
        mParam = item;
    }

    public void setTimeCount(String count, String time) {
        // For example, ("1200", "03:15") reads "1200次  03:15"; a null time leaves only the count
        // and the spaces.
        mCount.setText(count + "次  " + (time == null ? "" : time));
    }

    public void setAudioPlayListener(OnAudioPlayListener listener) {
        mListener = listener;
    }

    /**
     * Pause while the music player plays this audio, else play.
     */
    public void updataUI() {
        boolean playing = false;
        // Anything but an initialised, currently playing player leaves the play icon showing.
        if (mParam != null && MusicPlayer.isInitialize() && MusicPlayer.getInstance().isPlaying()) {
            Music music = MusicPlayer.getInstance().getMusic(MusicPlayer.getInstance().getPlayingIndex());
            // Compares the bound item's id, as a string, with the id of the music at the playing
            // index; for example, video_id 42 matches music id "42".
            playing = music != null && String.valueOf(mParam.getVideo_id()).equals(music.getMusicId());
        }
        mPlay.setImageResource(playing ? R.mipmap.live_xm_audio_pause : R.mipmap.live_xm_audio_play);
        mPlay.setContentDescription(playing ? "暂停" : "播放");
    }
}
