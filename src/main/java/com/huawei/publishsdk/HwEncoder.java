/*
 * Turns camera preview frames and microphone PCM into H.264 and AAC with two MediaCodec encoders,
 * and passes each encoded buffer to the muxer under the track index the muxer returned for that
 * encoder. start() sets up audio at once; the video encoder is created by the first onGetYuvFrame.
 * Each input call queues at most one buffer, then drains all ready output without blocking.
 * Encoding therefore runs on the caller's thread: the camera callback for video, the audio worker
 * for PCM.
 */
package com.huawei.publishsdk;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes the camera's NV21 preview frames to H.264 and PCM from the microphone to AAC with MediaCodec,
 * and hands each encoded buffer to the HwFlvMuxer. The video encoder is set up on the first frame, when
 * the preview size and rotation are known; frames are turned upright before encoding.
 */
public class HwEncoder {
    private static final String TAG = "HwEncoder";
    private static final String VCODEC = "video/avc";
    private static final String ACODEC = "audio/mp4a-latm";
    public static final int ASAMPLERATE = 44100;
    public static int aChannelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private static final int ABITRATE = 64 * 1024;
    private static final int VFPS = 15;
    private static final int VBITRATE = 800 * 1000;
    private static final int VGOP_SECONDS = 2;

    private final HwFlvMuxer mMuxer;
    private MediaCodec vencoder;
    private MediaCodec aencoder;
    private int videoTrack = -1;
    private int audioTrack = -1;
    /**
     * NV12 scratch buffer of width*height*3/2 bytes, sized once in startVideo and reused for every
     * frame, e.g. 460800 bytes for 640x480.
     */
    private byte[] mNv12;
    private final MediaCodec.BufferInfo vBufferInfo = new MediaCodec.BufferInfo();
    private final MediaCodec.BufferInfo aBufferInfo = new MediaCodec.BufferInfo();

    public HwEncoder(HwFlvMuxer muxer) {
        mMuxer = muxer;
    }

    /** Starts the AAC encoder (ASAMPLERATE, aChannelConfig); false if there is none. */
    public boolean start() {
        try {
            aencoder = MediaCodec.createEncoderByType(ACODEC);
        } catch (IOException e) {
            Log.e(TAG, "no AAC encoder");
            return false;
        }
        // Only CHANNEL_IN_STEREO gives two channels; any other value of aChannelConfig is treated
        // as mono.
        int channelCount = aChannelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        MediaFormat aformat = MediaFormat.createAudioFormat(ACODEC, ASAMPLERATE, channelCount);
        aformat.setInteger(MediaFormat.KEY_BIT_RATE, ABITRATE);
        aformat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        aencoder.configure(aformat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The track is registered before the codec starts, so the packetizer already has the AAC
        // format when the first output arrives.
        audioTrack = mMuxer.addTrack(aformat);
        aencoder.start();
        return true;
    }

    public void stop() {
        for (MediaCodec codec : new MediaCodec[] {vencoder, aencoder}) {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
        }
        vencoder = null;
        aencoder = null;
    }

    /** One preview frame; dropped while the encoder has no free input buffer. */
    public void onGetYuvFrame(byte[] nv21, int width, int height, int rotation) {
        if (vencoder == null && !startVideo(width, height, rotation)) {
            return;
        }
        // Timeout 0 never waits: a busy encoder costs this frame instead of stalling the camera
        // thread, and draining still frees output slots for later frames.
        int index = vencoder.dequeueInputBuffer(0);
        if (index < 0) {
            drain(vencoder, vBufferInfo, videoTrack);
            return;
        }
        toNv12(nv21, width, height, rotation);
        ByteBuffer in = vencoder.getInputBuffers()[index];
        in.clear();
        in.put(mNv12);
        vencoder.queueInputBuffer(index, 0, mNv12.length, System.nanoTime() / 1000, 0);
        drain(vencoder, vBufferInfo, videoTrack);
    }

    /** size bytes of 16-bit PCM from the microphone. */
    public void onGetPcmFrame(byte[] pcm, int size) {
        if (aencoder == null) {
            return;
        }
        // Waits at most 10 ms (10,000 µs) for a free input buffer; if none comes, this PCM block
        // is dropped, but pending output is still drained.
        int index = aencoder.dequeueInputBuffer(10 * 1000);
        if (index >= 0) {
            ByteBuffer in = aencoder.getInputBuffers()[index];
            in.clear();
            in.put(pcm, 0, size);
            aencoder.queueInputBuffer(index, 0, size, System.nanoTime() / 1000, 0);
        }
        drain(aencoder, aBufferInfo, audioTrack);
    }

    private boolean startVideo(int width, int height, int rotation) {
        boolean turned = rotation == 90 || rotation == 270;
        // For 90 or 270 degrees the encoder is given the swapped size, matching what toNv12
        // writes: a 640x480 preview becomes a 480x640 stream.
        MediaFormat format = MediaFormat.createVideoFormat(VCODEC, turned ? height : width, turned ? width : height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, VBITRATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, VFPS);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, VGOP_SECONDS);
        try {
            vencoder = MediaCodec.createEncoderByType(VCODEC);
        } catch (IOException e) {
            Log.e(TAG, "no H.264 encoder");
            return false;
        }
        vencoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        videoTrack = mMuxer.addTrack(format);
        vencoder.start();
        mNv12 = new byte[width * height * 3 / 2];
        return true;
    }

    private void drain(MediaCodec codec, MediaCodec.BufferInfo info, int track) {
        // Loops until the codec has nothing more ready. Negative codes other than
        // INFO_TRY_AGAIN_LATER, such as format or buffer-set changes, are skipped without writing.
        for (int index; (index = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER; ) {
            if (index >= 0) {
                mMuxer.writeSampleData(track, codec.getOutputBuffers()[index], info);
                codec.releaseOutputBuffer(index, false);
            }
        }
    }

    /**
     * NV21 (Y plane, then V/U pairs) turned clockwise by rotation degrees into NV12 (Y plane, then U/V
     * pairs), the layout of COLOR_FormatYUV420SemiPlanar.
     */
    private void toNv12(byte[] nv21, int width, int height, int rotation) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                mNv12[turn(x, y, width, height, rotation)] = nv21[y * width + x];
            }
        }
        int frame = width * height;
        int cw = width / 2;
        int ch = height / 2;
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                // from is the V byte of chroma pair (x, y). Chroma rows are width bytes long,
                // since each row holds width/2 pairs.
                int from = frame + y * width + 2 * x;
                // turn gives the pair's index in the rotated cw x ch chroma plane; doubling it
                // gives the pair's byte offset after the luma plane.
                int to = frame + 2 * turn(x, y, cw, ch, rotation);
                // Writing U (from + 1) first and V second swaps NV21's V/U order into NV12's U/V
                // order.
                mNv12[to] = nv21[from + 1];
                mNv12[to + 1] = nv21[from];
            }
        }
    }

    /** Index of (x, y) of a width x height plane once turned clockwise by rotation degrees. */
    private static int turn(int x, int y, int width, int height, int rotation) {
        switch (rotation) {
            case 90:
                // Example for a 4 x 2 plane at 90 degrees: (x=1, y=0) maps to 1*2 + (2-1-0) = 3.
                // That is row 1, column 1 of the turned plane, which is 2 wide and 4 tall.
                return x * height + (height - 1 - y);
            case 180:
                return (height - 1 - y) * width + (width - 1 - x);
            case 270:
                return (width - 1 - x) * height + y;
            default:
                return y * width + x;
        }
    }
}
