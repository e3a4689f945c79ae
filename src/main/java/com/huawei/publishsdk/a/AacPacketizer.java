/*
 * Turns AAC buffers from a MediaCodec encoder into FLV audio tag payloads and hands each one,
 * wrapped in a Frame, to the FrameListener. The first onEncodedData call after construction or
 * clearCachedHeader emits a sequence header built from the sample rate and channel count, using
 * only the first byte of that buffer; each later call copies the raw AAC bytes behind a two-byte
 * tag header. setAudioFormat should run before the first buffer, or rate and channel count read as
 * 0.
 */
package com.huawei.publishsdk.a;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.github.faucamp.simplertmp.RtmpHandler;

import java.nio.ByteBuffer;

/**
 * This class allows low-level access to encoded AAC frames.
 */
public class AacPacketizer {

    protected RtmpHandler rtmpHandler;

    public interface FrameListener {
        void frameAvailable(Frame frame);
    }

    private MediaFormat mediaFormat;
    private MediaFormat audioFormat;
    private FrameListener frameListener;
    private int channelCount;
    private int sampleRate;
    /**
     * Sequence header already sent for this stream; null means the next encoded buffer produces a
     * new one.
     */
    private byte[] cachedHeader;

    public AacPacketizer(FrameListener frameListener, RtmpHandler rtmpHandler) {
        this.frameListener = frameListener;
        this.rtmpHandler = rtmpHandler;

        clearCachedHeader();
    }

    public class ScanResult {
        public int offset;
        public boolean found;

        public ScanResult() {
            offset = 0;
            found = false;
        }
    }

    /**
     * Looks for a 00 00 01 start code, beginning at the buffer's position, that has only zero
     * bytes before it; offset counts the bytes from that position through the code. For 00 00 00
     * 01 at position 0, the first window fails on its third byte, the next one matches, and offset
     * is 1+3-0 = 4. A non-zero byte before the code ends the scan with found false.
     */
    public class StartCodeScanner {
        public ScanResult findStartCode(ByteBuffer data, MediaCodec.BufferInfo info) {
            ScanResult result = new ScanResult();
            result.found = false;
            int pos = data.position();
            while (pos < info.size - 3) {
                if (data.get(pos) == 0x00) {
                    if (data.get(pos + 1) == 0x00) {
                        if (data.get(pos + 2) == 0x01) {
                            result.found = true;
                            result.offset = pos + 3 - data.position();
                            break;
                        } else {
                            pos++;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }

            return result;
        }
    }

    public class Packet {
        public ByteBuffer data;
        public int size;
    }

    /**
     * codecId 8 marks audio and 9 video; aacPacketType 0 marks a sequence header, and frameType 1
     * on a video frame marks a key frame.
     */
    public class Frame {
        public ByteBuffer data;
        public int aacPacketType;
        public int codecId;
        public int timestamp;
        public int frameType;

        public boolean isVideoKeyFrame() {
            return isVideo() && this.frameType == 1;
        }

        public boolean isSequenceHeader() {
            return this.aacPacketType == 0x00;
        }

        public boolean isVideo() {
            return codecId == 9;
        }

        public boolean isAudio() {
            return codecId == 8;
        }
    }

    /**
     * Reads by absolute index from 0, at most size bytes and never past remaining(), logging one
     * line per 16 bytes plus a last line for any leftover; the buffer's position is not changed.
     */
    public static void dumpBuffer(String prefix, ByteBuffer data, int size) {
        StringBuilder sb = new StringBuilder();
        int offset;
        int left = data.remaining();
        for (offset = 0; offset < size && offset < left; offset++) {
            String str = String.format("", Integer.toHexString(data.get(offset) & 0xFF));
            sb.append(str);
            if ((offset + 1) % 16 == 0) {
                String line = String.format("", (offset / 16) * 16, offset, sb.toString());
                Log.i(prefix, line);
                sb = new StringBuilder();
            }
        }
        if (sb.length() > 0) {
            String line = String.format("", (size / 16) * 16, offset - 1, sb.toString());
            Log.i(prefix, line);
        }
    }

    /**
     * Writes a 7-byte ADTS header at offset from its own fixed profile, rate and channel values,
     * whatever the configured format is. The 13-bit length field, packet.length - 2, is split over
     * bytes 3 to 5: for the 11-byte sequence header it is 9, giving FF F1 50 80 01 3F FC.
     */
    private void writeAdtsHeader(byte[] packet, int offset) {
        int profile = 2;  //AAC LC
        int freqIdx = 4;  //44.1KHz
        int chanCfg = 2;  //CPE

        // fill in ADTS data
        packet[offset] = (byte) 0xFF;
        packet[offset + 1] = (byte) 0xF1;
        packet[offset + 2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        packet[offset + 3] = (byte) (((chanCfg & 3) << 6) + (((packet.length - 2) & 0x1800) >> 11));
        packet[offset + 4] = (byte) (((packet.length - 2) & 0x7F8) >> 3);
        packet[offset + 5] = (byte) ((((packet.length - 2) & 7) << 5) + 0x1F);
        packet[offset + 6] = (byte) 0xFC;
    }

    public void clearCachedHeader() {
        cachedHeader = null;
    }

    /**
     * Copies the packet's whole backing array into a new buffer of packet.size bytes, which fits
     * because the packet wraps an array of exactly that length; the copy's position is left at its
     * end.
     */
    protected void sendFrame(int codecId, int timestamp, int frameType, int aacPacketType, Packet packet) {
        Frame frame = new Frame();
        frame.data = ByteBuffer.allocate(packet.size);
        frame.data.put(packet.data.array());
        frame.codecId = codecId;
        frame.timestamp = timestamp;
        frame.frameType = frameType;
        frame.aacPacketType = aacPacketType;
        frameListener.frameAvailable(frame);
    }

    public void setMediaFormat(MediaFormat mediaFormat) {
        this.mediaFormat = mediaFormat;
    }

    public void onEncodedData(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        int type = 0;
        // Microseconds to milliseconds, truncated to int, so 1,500,000 becomes 1500.
        int timeStamp = (int) (bufferInfo.presentationTimeUs / 1000);

        // Two bytes for the FLV audio tag header, then room for the raw AAC payload.
        byte hdr[] = new byte[2 + bufferInfo.size];

        if (cachedHeader == null) {
            // create adts header because aacProfile, sampleRate, channelConfig type set; length filled to 0
            byte[] adts = new byte[11];
            // fill adts header
            byte b = (byte) (byteBuffer.get(0) & 0xf8);
            // Sampling index: 7 for 22050 Hz, 10 for 11025 Hz, and 4 for any other rate, including
            // an unset 0.
            int sampleIdx = 10;
            if (sampleRate == 22050) {
                sampleIdx = 7;
            } else if (sampleRate == 11025) {
                sampleIdx = 10;
            } else {
                sampleIdx = 4;
            }
            // b keeps the top five bits of the buffer's first byte as the object type, and the
            // upper three bits of the sampling index fill its low bits.
            b |= (byte) ((sampleIdx >> 1) & 0x07);
            adts[2] = b;
            b = (byte) ((sampleIdx << 7) & 0x80);
            int channelCfg = 2;
            if (channelCount == 2) {
                channelCfg = 2;
            } else {
                channelCfg = 1;
            }
            // With a first byte of 0x12 at 44100 Hz stereo, config bytes 2 and 3 become 0x12 and
            // 0x10.
            b |= (byte) ((channelCfg << 3) & 0x78);
            adts[3] = b;

            cachedHeader = adts;
            writeAdtsHeader(cachedHeader, 4);
            // the sequence header itself is sent as this frame's payload
            hdr = adts;
            // The 11-byte array becomes the whole payload (tag header, two config bytes, then the
            // ADTS header), and type 0 marks it as a sequence header.
            type = 0;
        } else {
            // Relative bulk read from the buffer's current position that moves it forward by
            // bufferInfo.size; at least that many bytes must remain.
            byteBuffer.get(hdr, 2, hdr.length - 2);
            type = 1;
        }

        // fill in Audio Tag
        int channel1 = channelCount == 2 ? 1 : 0;

        // FLV rate code: 3 by default, 2 for 22050 Hz, 1 for 11025 Hz.
        int location = 3;
        if (sampleRate == 22050) {
            location = 2;
        } else if (sampleRate == 11025) {
            location = 1;
        }
        // High nibble 0xA marks AAC, bits 2 and 3 hold the rate code, bit 1 marks 16-bit samples
        // and bit 0 stereo, so 44100 Hz stereo gives 0xAF.
        byte soundFlags = (byte) (((byte) ((byte) ((byte) (channel1 & 0x01) | 0x02) | ((location << 2) & 0x0C)) | 0xA0));
        hdr[0] = (byte) (soundFlags);
        //FLV_CODECID_AAC = 10,FLV_CODECID_AAC_PACKET_TYPE_RAW = 1,FLV_CODECID_AAC_PACKET_TYPE_SEQUENCE = 0;
        hdr[1] = (byte) type;
        Packet packet = new Packet();
        packet.data = ByteBuffer.wrap(hdr);
        packet.size = hdr.length;

        sendFrame(8, timeStamp, 0, type, packet);
    }

    public void onBufferSkipped(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
    }

    /**
     * The channel count and sample rate read here decide both the sequence header and the flag
     * byte of each tag.
     */
    public void setAudioFormat(MediaFormat mediaFormat) {
        this.audioFormat = mediaFormat;
        channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }
}
