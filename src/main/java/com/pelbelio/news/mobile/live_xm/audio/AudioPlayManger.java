/*
 * A single static call with no state: it stops XAudioPlayer's audios first, then closes the audio
 * through VideoUtils.
 */
package com.pelbelio.news.mobile.live_xm.audio;

import com.pelbelio.news.mobile.live_xm.audio.player.XAudioPlayer;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;

/**
 * Stops every audio of the module: the list players and the music player.
 */
public class AudioPlayManger {

    public static void releaseAll() {
        XAudioPlayer.releaseAllAudios();
        VideoUtils.closeAudio();
    }
}
