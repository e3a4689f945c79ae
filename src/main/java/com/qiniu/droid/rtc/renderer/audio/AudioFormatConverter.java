/*
 * Resamples and remixes interleaved little-endian 16-bit PCM in a single pass. Each output frame
 * is placed at a fractional input position and interpolated between the two neighbouring input
 * frames. Channel mapping is done per sample by mixed. Once release has been called, every call
 * returns null.
 */
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNAudioFormat;

/**
 * Channel count and sample rate conversion of 16-bit PCM (linear interpolation); other bit depths return null
 */
public class AudioFormatConverter {
    private boolean released;

    public byte[] convert(byte[] data, QNAudioFormat from, QNAudioFormat to) {
        if (released || data == null || from == null || to == null
                || from.getBitsPerSample() != 16 || to.getBitsPerSample() != 16) {
            return null;
        }
        int inChannels = from.getChannels();
        int outChannels = to.getChannels();
        // Trailing bytes that do not fill a whole frame are ignored. Empty data gives zero frames
        // and an empty array.
        int inFrames = data.length / 2 / inChannels;
        // The output length keeps the duration: 480 frames converted from 48000 Hz to 16000 Hz
        // gives 480*16000/48000 = 160 frames. The product is computed in long so it cannot
        // overflow int.
        int outFrames = (int) ((long) inFrames * to.getSampleRate() / from.getSampleRate());
        byte[] out = new byte[outFrames * outChannels * 2];
        for (int i = 0; i < outFrames; i++) {
            double pos = (double) i * from.getSampleRate() / to.getSampleRate();
            // Positions are clamped to the last input frame, so the final output frames repeat it
            // instead of reading past the end. Example, 16000 to 48000 Hz: output frame 4 sits at
            // 4*16000/48000 = 1.33, so it blends input frames 1 and 2 with weight 0.33 on frame 2.
            int i0 = Math.min((int) pos, inFrames - 1);
            int i1 = Math.min(i0 + 1, inFrames - 1);
            double frac = pos - i0;
            for (int c = 0; c < outChannels; c++) {
                double s0 = mixed(data, i0, inChannels, c, outChannels);
                double s1 = mixed(data, i1, inChannels, c, outChannels);
                // The interpolated value lies between the two source samples, so it fits in 16
                // bits. It is written low byte first.
                int v = (int) Math.round(s0 + (s1 - s0) * frac);
                int o = (i * outChannels + c) * 2;
                out[o] = (byte) v;
                out[o + 1] = (byte) (v >> 8);
            }
        }
        return out;
    }

    /**
     * Sample of output channel c: the matching channel when the counts are equal, the average when going to mono, a
     * copy when expanding mono
     */
    private static double mixed(byte[] data, int frame, int inChannels, int c, int outChannels) {
        if (inChannels == outChannels) {
            return sample(data, frame * inChannels + c);
        }
        if (outChannels == 1) {
            double sum = 0;
            for (int k = 0; k < inChannels; k++) {
                sum += sample(data, frame * inChannels + k);
            }
            return sum / inChannels;
        }
        // Any other mismatch maps output channel c to the same input channel, clamped to the last
        // one. Mono to stereo therefore copies the single channel twice, and 6 to 2 channels keeps
        // input channels 0 and 1.
        return sample(data, frame * inChannels + Math.min(c, inChannels - 1));
    }

    private static int sample(byte[] data, int index) {
        // Reads one little-endian sample; the cast to short restores the sign from the high byte.
        return (short) ((data[index * 2] & 0xFF) | (data[index * 2 + 1] << 8));
    }

    public void release() {
        released = true;
    }
}
