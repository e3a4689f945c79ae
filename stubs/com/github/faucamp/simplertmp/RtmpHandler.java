/*
 * Stand-in for the simplertmp library's RtmpHandler (the library is not served), written from its callers:
 * it holds what the publisher measured over the last second (video and audio bits per second, video
 * messages per second), which DataSendScheduler reports; AacPacketizer is handed one.
 */
package com.github.faucamp.simplertmp;

/**
 * The library's RtmpHandler is an Android Handler that passes connection events and rates to a
 * listener. Here the rates end up only in these static fields.
 */
public class RtmpHandler {
    public static int vbitrate;
    public static int vCurrentFPS;
    public static int abitrate;

    private long windowStart;
    private long videoBytes;
    private long audioBytes;
    private int videoMessages;

    /** Counts one message sent; once a second has passed the counts become the current rates. */
    synchronized void onSent(boolean video, int size) {
        long now = System.currentTimeMillis();
        if (windowStart == 0) {
            windowStart = now;
        }
        if (video) {
            videoBytes += size;
            videoMessages++;
        } else {
            audioBytes += size;
        }
        long span = now - windowStart;
        if (span >= 1000) {
            vbitrate = (int) (videoBytes * 8000 / span);
            abitrate = (int) (audioBytes * 8000 / span);
            vCurrentFPS = (int) (videoMessages * 1000L / span);
            windowStart = now;
            videoBytes = audioBytes = videoMessages = 0;
        }
    }

    /** Nothing is being sent any more. */
    synchronized void onClosed() {
        vbitrate = abitrate = vCurrentFPS = 0;
        windowStart = 0;
        videoBytes = audioBytes = videoMessages = 0;
    }
}
