/*
 * Holds mutable public audio defaults that a caller may overwrite before use: ASAMPLERATE 44100, a
 * stereo input channel mask, and ABITRATE 64 * 1024 = 65536.
 */
package com.huawei.screenrecordsdk.screenrecord;

import android.media.AudioFormat;

/**
 * Microphone and AAC settings of a ScreenRecorder.
 */
public class AudioConfig {
    public int ASAMPLERATE = 44100;
    public int aChannelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public int ABITRATE = 64 * 1024;
}
