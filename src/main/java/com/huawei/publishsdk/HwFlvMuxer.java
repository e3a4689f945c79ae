/*
 * Sits between the encoders and an RTMP connection. writeSampleData, called on encoder threads,
 * turns each buffer into FLV tag bodies and puts them on a queue, while a worker thread started by
 * start() connects, publishes and sends the queued tags in order. Video is cut into NAL units and
 * sent as length-prefixed tags, preceded by a sequence header whenever SPS or PPS change. Audio
 * goes through AacPacketizer, which calls back frameAvailable. Samples are accepted only while
 * mRunning is true, and each tag's timestamp is its distance in ms from the first tag this
 * instance queued.
 */
package com.huawei.publishsdk;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.github.faucamp.simplertmp.DefaultRtmpPublisher;
import com.github.faucamp.simplertmp.RtmpHandler;
import com.huawei.publishsdk.a.AacPacketizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Turns the encoders' output into FLV tags and sends them over RTMP from its own thread.
 * H.264 buffers (Annex-B) are split into NAL units: SPS and PPS make the AVC sequence header, the other
 * units one video tag (4-byte lengths). AAC buffers go through AacPacketizer, which makes the first one
 * (the codec config) the AAC sequence header. Timestamps count in ms from the first buffer.
 */
public class HwFlvMuxer implements AacPacketizer.FrameListener {
    private static final String TAG = "HwFlvMuxer";

    public String rtmpUrl_;
    private final RtmpHandler mHandler = new RtmpHandler();
    private final DefaultRtmpPublisher mPublisher = new DefaultRtmpPublisher(mHandler);
    private final AacPacketizer mAacPacketizer = new AacPacketizer(this, mHandler);
    private final LinkedBlockingQueue<FlvTag> mTags = new LinkedBlockingQueue<>();
    /**
     * Counts queued video tags not yet sent: queue increments it, the worker decrements it after
     * sending, and stop or a failed connect reset it to zero.
     */
    private final AtomicInteger mVideoFrameCache = new AtomicInteger();
    /**
     * One entry per addTrack call; the list index is the track index handed back, and the value
     * says whether that track is video.
     */
    private final List<Boolean> mTrackIsVideo = new ArrayList<>();
    private volatile boolean mRunning;
    private Thread mWorker;
    private byte[] mSps;
    private byte[] mPps;
    private boolean mSequenceHeaderSent;
    private long mBaseMs = -1;

    private static class FlvTag {
        final boolean video;
        final byte[] data;
        final int dts;

        FlvTag(boolean video, byte[] data, int dts) {
            this.video = video;
            this.data = data;
            this.dts = dts;
        }
    }

    /** Connects and publishes to rtmpUrl, then sends the tags as they are written. */
    public void start(final String rtmpUrl) {
        rtmpUrl_ = rtmpUrl;
        mRunning = true;
        mWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                // mRunning is already true here, so tags written while connecting wait in the
                // queue and go out once publishing has begun; if connect or publish fails, they
                // are dropped.
                if (!mPublisher.connect(rtmpUrl) || !mPublisher.publish("live")) {
                    Log.e(TAG, "publish to " + rtmpUrl + " failed");
                    mRunning = false;
                    mTags.clear();
                    mVideoFrameCache.set(0);
                    mPublisher.close();
                    return;
                }
                try {
                    while (!Thread.interrupted()) {
                        FlvTag tag = mTags.take();
                        if (tag.video) {
                            mPublisher.publishVideoData(tag.data, tag.data.length, tag.dts);
                            mVideoFrameCache.decrementAndGet();
                        } else {
                            mPublisher.publishAudioData(tag.data, tag.data.length, tag.dts);
                        }
                    }
                } catch (InterruptedException e) {
                    // stopped
                } catch (IOException e) {
                    Log.e(TAG, "send failed: " + e);
                }
                // Reached after an interrupt or a send error; clearing mRunning makes
                // writeSampleData drop any further samples.
                mRunning = false;
                mPublisher.close();
            }
        }, TAG);
        mWorker.start();
    }

    public void stop() {
        mRunning = false;
        if (mWorker != null) {
            mWorker.interrupt();
            try {
                mWorker.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mWorker = null;
        }
        // Done under the muxer's lock, so no writeSampleData call is halfway through queuing.
        // Resetting mSequenceHeaderSent means the next video tags need a fresh sequence header
        // first.
        synchronized (this) {
            mTags.clear();
            mVideoFrameCache.set(0);
            mSequenceHeaderSent = false;
        }
    }

    /** Returns the index that writeSampleData takes for this track. */
    public synchronized int addTrack(MediaFormat format) {
        boolean video = format.getString(MediaFormat.KEY_MIME).startsWith("video/");
        if (!video) {
            mAacPacketizer.setAudioFormat(format);
        }
        mTrackIsVideo.add(video);
        return mTrackIsVideo.size() - 1;
    }

    /** Video tags queued and not sent yet. */
    public AtomicInteger getVideoFrameCacheNumber() {
        return mVideoFrameCache;
    }

    /** All tags queued and not sent yet. */
    public float getFloatCacheNumber() {
        return mTags.size();
    }

    /** Uses the buffer's bytes before returning: the encoder may reuse it right after. */
    public synchronized void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (!mRunning || trackIndex < 0 || trackIndex >= mTrackIsVideo.size() || bufferInfo.size <= 0) {
            return;
        }
        // duplicate and slice leave the codec's own position and limit untouched and give a view
        // of exactly size bytes starting at offset 0.
        ByteBuffer data = byteBuf.duplicate();
        data.limit(bufferInfo.offset + bufferInfo.size);
        data.position(bufferInfo.offset);
        if (mTrackIsVideo.get(trackIndex)) {
            writeVideo(data.slice(), bufferInfo);
        } else {
            mAacPacketizer.onEncodedData(data.slice(), bufferInfo);
        }
    }

    @Override
    public void frameAvailable(AacPacketizer.Frame frame) {
        queue(false, frame.data.array(), frame.timestamp);
    }

    private void writeVideo(ByteBuffer data, MediaCodec.BufferInfo info) {
        byte[] b = new byte[data.remaining()];
        data.get(b);
        ByteArrayOutputStream units = new ByteArrayOutputStream();
        boolean keyFrame = false;
        // each NAL unit starts after 00 00 01 (a 4-byte start code ends the same way)
        int begin = -1;
        // i runs one past the end, so the last unit is closed by the buffer's end as if a start
        // code stood there. Example with 00 00 00 01 67 ...: at i=1 the 3-byte code matches, begin
        // becomes 4, and i moves on to 4.
        for (int i = 0; i <= b.length; i++) {
            boolean startCode = i + 2 < b.length && b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1;
            if (!startCode && i < b.length) {
                continue;
            }
            if (begin >= 0) {
                int end = i;
                // Zeros just before a start code belong to a 4-byte start code, so they are
                // trimmed off the unit; at the buffer's end nothing is trimmed.
                while (i < b.length && end > begin && b[end - 1] == 0) {
                    end--;
                }
                if (end > begin) {
                    keyFrame |= addNalUnit(b, begin, end, units);
                }
            }
            begin = i + 3;
            i += 2;
        }
        long ms = info.presentationTimeUs / 1000;
        // The header goes out once SPS and PPS have both been seen, and again after either
        // changes. Until then, frame units are not queued at all.
        if (!mSequenceHeaderSent && mSps != null && mPps != null) {
            queue(true, avcSequenceHeader(), ms);
            mSequenceHeaderSent = true;
        }
        if (units.size() > 0 && mSequenceHeaderSent) {
            byte[] nal = units.toByteArray();
            // The 5-byte FLV video header: frame type and codec, AVC packet type, and a 3-byte
            // composition time that the new array leaves at 0.
            byte[] tag = new byte[5 + nal.length];
            tag[0] = (byte) (keyFrame ? 0x17 : 0x27); // key/inter frame, AVC
            tag[1] = 1; // NAL units; composition time 0
            System.arraycopy(nal, 0, tag, 5, nal.length);
            queue(true, tag, ms);
        }
    }

    /** SPS and PPS are kept for the sequence header; other units are added with their length. True for IDR. */
    private boolean addNalUnit(byte[] b, int begin, int end, ByteArrayOutputStream units) {
        // The low five bits of the first byte are the NAL unit type: 7 SPS, 8 PPS, 5 IDR slice, 9
        // access unit delimiter.
        int type = b[begin] & 0x1f;
        byte[] unit = new byte[end - begin];
        System.arraycopy(b, begin, unit, 0, unit.length);
        if (type == 7 || type == 8) {
            // An SPS needs at least 4 bytes because the sequence header reads its bytes 1 to 3. An
            // SPS or PPS equal to the stored one does not force a new header.
            if (type == 7 && unit.length >= 4 && !java.util.Arrays.equals(unit, mSps)) {
                mSps = unit;
                mSequenceHeaderSent = false;
            } else if (type == 8 && !java.util.Arrays.equals(unit, mPps)) {
                mPps = unit;
                mSequenceHeaderSent = false;
            }
            return false;
        }
        if (type == 9) {
            return false; // access unit delimiter
        }
        int n = unit.length;
        // Big-endian 4-byte length; write keeps the low 8 bits of each shift, so 300 becomes 00 00
        // 01 2C.
        units.write(n >>> 24);
        units.write(n >>> 16);
        units.write(n >>> 8);
        units.write(n);
        units.write(unit, 0, n);
        return type == 5;
    }

    /** Video tag with the AVCDecoderConfigurationRecord (one SPS, one PPS). */
    private byte[] avcSequenceHeader() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0x17);
        o.write(0); // sequence header
        o.write(0);
        o.write(0);
        o.write(0);
        o.write(1); // configuration version
        o.write(mSps[1]); // profile
        o.write(mSps[2]); // compatibility
        o.write(mSps[3]); // level
        // The 0xFF byte holds reserved bits plus lengthSizeMinusOne 3, matching the 4-byte lengths
        // that addNalUnit writes. The 0xE1 byte after it holds reserved bits plus an SPS count of
        // 1.
        o.write(0xFF); // 4-byte NAL lengths
        o.write(0xE1); // one SPS
        o.write(mSps.length >>> 8);
        o.write(mSps.length);
        o.write(mSps, 0, mSps.length);
        o.write(1); // one PPS
        o.write(mPps.length >>> 8);
        o.write(mPps.length);
        o.write(mPps, 0, mPps.length);
        return o.toByteArray();
    }

    private void queue(boolean video, byte[] data, long ms) {
        if (mBaseMs < 0) {
            mBaseMs = ms;
        }
        if (video) {
            mVideoFrameCache.incrementAndGet();
        }
        // A tag earlier than the first one gets 0 instead of a negative time. The int cast holds
        // about 24.8 days of milliseconds.
        mTags.offer(new FlvTag(video, data, (int) Math.max(0, ms - mBaseMs)));
    }
}
