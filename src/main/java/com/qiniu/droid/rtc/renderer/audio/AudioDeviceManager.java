/*
 * Owns the system AudioManager and one JavaAudioDeviceModule per instance, and switches the phone
 * into communication mode while a call runs. start saves the current mode and speakerphone state,
 * and release restores them and frees the module. Both are guarded by the started flag, so
 * repeated calls do nothing. Route choices are reported to one optional AudioRendererListener, and
 * external PCM frames and the source callback pass straight through to the module.
 */
package com.qiniu.droid.rtc.renderer.audio;

import android.content.Context;
import android.media.AudioManager;

import com.qiniu.droid.rtc.QNAudioFormat;
import com.qiniu.droid.rtc.QNAudioSourceCallback;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.qiniu.droid.rtc.util.RtcConfigHelper;

import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Audio device: call mode, speaker/earpiece routing, and WebRTC's audio device module (external audio is fed in here)
 */
public class AudioDeviceManager {
    private final AudioManager audioManager;
    private final JavaAudioDeviceModule audioDeviceModule;
    private final QNAudioFormat audioFormat;
    private AudioRendererListener routeListener;
    private boolean defaultSpeakerphone;
    private int savedMode = AudioManager.MODE_NORMAL;
    private boolean savedSpeakerphone;
    private boolean started;

    private AudioDeviceManager(Context context, QNRTCSetting setting) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioDeviceModule = (JavaAudioDeviceModule) JavaAudioDeviceModule.builder(context).createAudioDeviceModule();
        audioDeviceModule.enableExternalAudioRecord(setting.isExternalAudioInputEnabled());
        defaultSpeakerphone = setting.isDefaultAudioRouteToSpeakerphone();
        // The engine's audio format is mono 16-bit PCM. It uses 16 kHz when RtcConfigHelper
        // reports that setting and 48 kHz otherwise, and it is fixed at construction.
        int sampleRate = RtcConfigHelper.getInstance().is16kHzSampleRate() ? 16000 : 48000;
        audioFormat = new QNAudioFormat(sampleRate, 1, 16);
    }

    public static AudioDeviceManager create(Context context, QNRTCSetting setting) {
        return new AudioDeviceManager(context, setting);
    }

    public AudioDeviceModule getAudioDeviceModule() {
        return audioDeviceModule;
    }

    public QNAudioFormat getAudioFormat() {
        return audioFormat;
    }

    /**
     * Enters call mode; with a headset plugged in it does not switch to the speaker
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        // The state is saved before switching so release can put back the mode and speaker state
        // that were in place. release returns early unless start ran first.
        savedMode = audioManager.getMode();
        savedSpeakerphone = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // A plugged-in wired headset keeps the audio on the headset: the speakerphone is left
        // alone and only the route is reported.
        if (audioManager.isWiredHeadsetOn()) {
            notifyRoute(QNAudioDevice.WIRED_HEADSET);
        } else {
            setSpeakerphoneOn(defaultSpeakerphone);
        }
    }

    public void release() {
        if (!started) {
            return;
        }
        started = false;
        // Restores the speaker state before the mode, then releases the module. A manager that was
        // never started keeps its module.
        audioManager.setSpeakerphoneOn(savedSpeakerphone);
        audioManager.setMode(savedMode);
        audioDeviceModule.release();
    }

    public void setDefaultSpeakerphone(boolean enabled) {
        defaultSpeakerphone = enabled;
        // While idle, the value is only stored and start applies it later. While running, it takes
        // effect at once unless a wired headset is plugged in.
        if (started && !audioManager.isWiredHeadsetOn()) {
            setSpeakerphoneOn(enabled);
        }
    }

    public void setSpeakerphoneOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
        // Every call reports the route, even when the speaker state did not change.
        notifyRoute(on ? QNAudioDevice.SPEAKER_PHONE : QNAudioDevice.EARPIECE);
    }

    /**
     * setRemoteMuted and setPlayoutEnabled drive the same speaker-mute flag with opposite sense,
     * so the last call wins. For example, setRemoteMuted(true) followed by setPlayoutEnabled(true)
     * leaves playout unmuted.
     */
    public void setRemoteMuted(boolean muted) {
        audioDeviceModule.setSpeakerMute(muted);
    }

    public void setPlayoutEnabled(boolean enabled) {
        audioDeviceModule.setSpeakerMute(!enabled);
    }

    public void setRecordEnabled(boolean enabled) {
        audioDeviceModule.setMicrophoneMute(!enabled);
    }

    public void pushAudio(byte[] data) {
        audioDeviceModule.inputExternalAudioFrame(data);
    }

    public void setSourceCallback(QNAudioSourceCallback callback) {
        // A null callback clears the module's source callback; otherwise a method reference
        // forwards to onAudioSourceAvailable.
        audioDeviceModule.setAudioSourceCallback(callback == null ? null : callback::onAudioSourceAvailable);
    }

    public void setRouteListener(AudioRendererListener listener) {
        this.routeListener = listener;
    }

    private void notifyRoute(QNAudioDevice device) {
        // The listener is read once into a local, so a concurrent setRouteListener(null) cannot
        // null it between the check and the call.
        AudioRendererListener listener = routeListener;
        if (listener != null) {
            listener.onAudioRouteChanged(device);
        }
    }
}
