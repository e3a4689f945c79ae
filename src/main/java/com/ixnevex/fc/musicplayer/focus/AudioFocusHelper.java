/*
 * Wraps the system AudioManager so the player can take music-stream focus before playing and give
 * it up later. The listener saved by the last request is the one abandon releases, so request and
 * abandon must go through the same instance.
 */
package com.ixnevex.fc.musicplayer.focus;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks Android's AudioManager for the music stream's focus before playing and gives it back on
 * pause; focus changes go to the listener given.
 */
public class AudioFocusHelper {

    private final AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener mListener;

    public AudioFocusHelper(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mListener = listener;
    }

    public void request(AudioManager.OnAudioFocusChangeListener listener) {
        // Saved so that abandon releases the same listener the system registered.
        mListener = listener;
        if (mAudioManager != null) {
            mAudioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void abandon() {
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mListener);
        }
    }
}
