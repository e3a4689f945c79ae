/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands the frames its capturer reports on to the tracks made from it. */
public class VideoSource {
    final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private final boolean screencast;
    private int width, height, fps;
    private final CapturerObserver observer = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
        }

        @Override
        public void onCapturerStopped() {
        }

        @Override
        public void onCapturerStoppedInCapturerThread() {
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            for (VideoTrack track : tracks) track.deliver(frame);
        }
    };

    VideoSource(boolean screencast) {
        this.screencast = screencast;
    }

    public CapturerObserver getCapturerObserver() {
        return observer;
    }

    /**
     * Only recorded: frames pass on at their captured size and rate, which the library would
     * adapt.
     */
    public void adaptOutputFormat(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    public void dispose() {
        tracks.clear();
    }
}
