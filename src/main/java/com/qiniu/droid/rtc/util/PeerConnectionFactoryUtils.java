/*
 * Initializes the WebRTC library and builds a PeerConnectionFactory from the engine's settings,
 * and stops internal tracing. Both run under one static lock, so initialization, creation and
 * tracer shutdown never overlap across threads. Each create call re-runs
 * PeerConnectionFactory.initialize with field trials derived from the current setting.
 */
package com.qiniu.droid.rtc.util;

import android.content.Context;

import com.qiniu.droid.rtc.QNRTCEnv;
import com.qiniu.droid.rtc.QNRTCSetting;

import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.audio.AudioDeviceModule;

/**
 * Creates the engine's PeerConnectionFactory: the audio device module comes from the engine, hardware codecs are set
 * when hardware coding is on
 */
public class PeerConnectionFactoryUtils {
    private static final Object LOCK = new Object();

    public static PeerConnectionFactory createPeerConnectionFactory(Context context, AudioDeviceModule adm,
                                                                    EglBase.Context eglContext, QNRTCSetting setting) {
        synchronized (LOCK) {
            // Field trials are one string of Name/Enabled/ pairs, and AEC3 adds its pair only when
            // enabled.
            String fieldTrials = "VideoFrameEmit/Enabled/";
            if (setting.isAEC3Enabled()) {
                fieldTrials += "WebRTC-Aec3/Enabled/";
            }
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context)
                    .setEnableInternalTracer(false).setFieldTrials(fieldTrials).createInitializationOptions());
            PeerConnectionFactory.Builder builder = PeerConnectionFactory.builder();
            // With hardware codecs off, no codec factories are set and the builder's defaults
            // apply.
            if (setting.isHWCodecEnabled()) {
                builder.setVideoDecoderFactory(new DefaultVideoDecoderFactory(eglContext));
                // The two false flags are DefaultVideoEncoderFactory's Intel VP8 and H.264 High
                // Profile options.
                builder.setVideoEncoderFactory(new DefaultVideoEncoderFactory(eglContext, false, false));
            }
            builder.setAudioDeviceModule(adm);
            builder.setOptions(new PeerConnectionFactory.Options());
            // Maps the log level by ordinal. QNRTCEnv's level enum must list levels in
            // Logging.Severity's order with no extra constants, or the values() indexing throws.
            Logging.enableLogToDebugOutput(Logging.Severity.values()[QNRTCEnv.getLogLevel().ordinal()]);
            return builder.createPeerConnectionFactory();
        }
    }

    public static void shutdownTracing() {
        synchronized (LOCK) {
            PeerConnectionFactory.stopInternalTracingCapture();
            PeerConnectionFactory.shutdownInternalTracer();
        }
    }
}
