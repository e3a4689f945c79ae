/*
 * Gives callers one static call for stopping in-list audio; its body is empty.
 */
package com.pelbelio.news.mobile.live_xm.audio.player;

/**
 * The module's in-list audio players. The lists play audio through the music player, so no such
 * player is ever running and there is nothing of theirs to release.
 */
public class XAudioPlayer {

    public static void releaseAllAudios() {
    }
}
