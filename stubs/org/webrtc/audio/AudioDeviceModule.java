/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc.audio;

/**
 * Lacks the library's getNativeAudioDeviceModulePointer.
 */
public interface AudioDeviceModule {
    void release();

    void setSpeakerMute(boolean mute);

    void setMicrophoneMute(boolean mute);
}
