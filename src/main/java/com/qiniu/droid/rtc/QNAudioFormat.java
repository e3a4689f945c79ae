/*
 * Immutable audio format made of sample rate, channel count and bits per sample. Two instances are
 * equal when all three fields match, and the hash combines the same three values, which keeps
 * equals and hashCode consistent.
 */
package com.qiniu.droid.rtc;

public class QNAudioFormat {
    private final int sampleRate;
    private final int channels;
    private final int bitsPerSample;

    public QNAudioFormat(int sampleRate, int channels, int bitsPerSample) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) returns false.
        if (!(o instanceof QNAudioFormat)) {
            return false;
        }
        QNAudioFormat f = (QNAudioFormat) o;
        return sampleRate == f.sampleRate && channels == f.channels && bitsPerSample == f.bitsPerSample;
    }

    @Override
    public int hashCode() {
        // For example, 48000 Hz, 1 channel and 16 bits give (48000*31+1)*31+16 = 46128047. Large
        // values wrap around in int arithmetic, which still keeps the result consistent with
        // equals.
        return (sampleRate * 31 + channels) * 31 + bitsPerSample;
    }
}
