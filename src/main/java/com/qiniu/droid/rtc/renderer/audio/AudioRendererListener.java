/*
 * Single callback that AudioDeviceManager calls each time it applies or reports an audio route.
 */
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.model.QNAudioDevice;

/**
 * Audio route (speaker, earpiece, headset) changes
 */
public interface AudioRendererListener {
    void onAudioRouteChanged(QNAudioDevice device);
}
