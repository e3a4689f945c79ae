package com.qiniu.droid.rtc.capture;

import android.content.Context;

import com.qiniu.droid.rtc.QNSourceType;

import org.webrtc.AudioSource;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;

/**
 * 麦克风音频源；音频源在第一次创建轨道时建立，引擎销毁时释放
 */
public class AudioCaptureSource extends TrackSource {
    private AudioSource audioSource;

    public AudioCaptureSource(Context context, PeerConnectionFactory factory) {
        super("AudioTrackCapture", context, factory);
    }

    @Override
    public QNSourceType getSourceType() {
        return QNSourceType.AUDIO;
    }

    @Override
    public MediaStreamTrack createMediaTrack(String trackId) {
        if (audioSource == null) {
            audioSource = factory.createAudioSource(new MediaConstraints());
        }
        return factory.createAudioTrack(trackId, audioSource);
    }

    @Override
    public void dispose3(ReleaseReason reason) {
        if (reason != ReleaseReason.ENGINE) {
            return;
        }
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
    }
}
