/*
 * Stand-in for small-video-record's SurfaceVideoView (see DeviceUtils): a video on a SurfaceView,
 * played by android.media.MediaPlayer; tells its listener when playing starts or stops.
 */
package com.mabeijianxi.smallvideorecord2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class SurfaceVideoView extends SurfaceView {

    public interface OnPlayStateListener {
        void onStateChanged(boolean isPlaying);
    }

    private MediaPlayer player;
    private Uri uri;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private OnPlayStateListener playStateListener;

    public SurfaceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static float getSystemVolumn(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max == 0 ? 0 : audio.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max;
    }

    public void openVideo(Uri uri) {
        this.uri = uri;
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(preparedListener);
        player.setOnErrorListener(errorListener);
        player.setOnInfoListener(infoListener);
        player.setOnCompletionListener(completionListener);
        SurfaceHolder holder = getHolder();
        if (holder.getSurface() != null && holder.getSurface().isValid()) player.setDisplay(holder);
        try {
            player.setDataSource(getContext(), uri);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (errorListener != null) errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void reOpen() {
        if (uri != null) openVideo(uri);
    }

    public boolean isRelease() {
        return player == null;
    }

    public void setVolume(float volume) {
        if (player != null) player.setVolume(volume, volume);
    }

    public void start() {
        if (player != null) {
            player.start();
            if (playStateListener != null) playStateListener.onStateChanged(true);
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            if (playStateListener != null) playStateListener.onStateChanged(false);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnPlayStateListener(OnPlayStateListener l) {
        playStateListener = l;
    }
}
