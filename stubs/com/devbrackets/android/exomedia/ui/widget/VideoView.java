/*
 * Stand-in for ExoMedia's VideoView (com.devbrackets.android.exomedia, not served): hands playback
 * on to the platform VideoView (MediaPlayer); with Player.REPEAT_MODE_ALL the video starts again
 * when it ends.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.google.android.exoplayer2.Player;

public class VideoView extends android.widget.VideoView {

    private int repeatMode = Player.REPEAT_MODE_OFF;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only REPEAT_MODE_ALL loops; under ExoMedia, REPEAT_MODE_ONE also replays the
                // video, but here playback just stops.
                if (repeatMode == Player.REPEAT_MODE_ALL) restart();
            }
        });
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared();
            }
        });
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public boolean restart() {
        seekTo(0);
        start();
        return true;
    }

    public void release() {
        stopPlayback();
    }
}
