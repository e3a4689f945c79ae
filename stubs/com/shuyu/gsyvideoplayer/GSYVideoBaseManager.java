/*
 * Stand-in for GSYVideoPlayer's GSYVideoBaseManager (see GSYVideoManager): one playing engine, an
 * android.media.MediaPlayer, reporting to the player that listens to it.
 */
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

import java.io.File;
import java.util.Map;

public class GSYVideoBaseManager {

    protected MediaPlayer mMediaPlayer;
    protected Context mContext;
    private GSYMediaPlayerListener mListener;
    private GSYMediaPlayerListener mLastListener;

    public void initContext(Context context) {
        mContext = context;
    }

    public GSYMediaPlayerListener listener() {
        return mListener;
    }

    public void setListener(GSYMediaPlayerListener listener) {
        mListener = listener;
    }

    public GSYMediaPlayerListener lastListener() {
        return mLastListener;
    }

    public void setLastListener(GSYMediaPlayerListener listener) {
        mLastListener = listener;
    }

    /** Opens url in a new engine (the last one released); the listener hears onPrepared when it can start. */
    public void prepare(String url, Map<String, String> mapHeadData, boolean loop, float speed, boolean cache, File cachePath, String overrideExtension) {
        // Headers, speed, cache, cachePath and overrideExtension are ignored here, unlike
        // GSYVideoPlayer, which sends the headers, sets the speed and can play through a cache.
        releaseMediaPlayer();
        MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            if (mListener != null) mListener.onPrepared();
        });
        player.setOnCompletionListener(mp -> {
            if (mListener != null) mListener.onAutoCompletion();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mListener != null) mListener.onError(what, extra);
            return true;
        });
        player.setOnSeekCompleteListener(mp -> {
            if (mListener != null) mListener.onSeekComplete();
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (mListener != null) mListener.onBufferingUpdate(percent);
        });
        try {
            player.setLooping(loop);
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            if (mListener != null) mListener.onError(-1, 0);
        }
    }

    public void start() {
        if (mMediaPlayer != null) mMediaPlayer.start();
    }

    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) mMediaPlayer.pause();
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void seekTo(long position) {
        if (mMediaPlayer != null) mMediaPlayer.seekTo((int) position);
    }

    public long getCurrentPosition() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
    }

    public void setDisplay(Surface surface) {
        if (mMediaPlayer != null) mMediaPlayer.setSurface(surface);
    }

    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void setCurrentVideoWidth(int width) {
    }

    public void setCurrentVideoHeight(int height) {
    }
}
