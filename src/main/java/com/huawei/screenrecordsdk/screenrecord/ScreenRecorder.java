/*
 * Captures the screen and microphone and feeds both, encoded as H.264 video and AAC audio, into
 * one FLV muxer. A MediaProjection virtual display draws into EGLRender, which draws into the
 * video encoder's input surface. Each frame EGLRender reports triggers one drain of the video
 * encoder into the muxer. A separate audio worker reads PCM from the microphone, encodes it and
 * writes it to the same muxer, skipping audio while the muxer's cached video frames reach VGOP.
 * run sets everything up in order: encoders, then audio and statistics workers, then the send
 * scheduler, virtual display and renderer; quit stops the workers before release tears the rest
 * down.
 */
package com.huawei.screenrecordsdk.screenrecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.projection.MediaProjection;
import android.os.Process;
import android.util.Log;
import android.view.Surface;

import com.huawei.publishsdk.DataSendScheduler;
import com.huawei.publishsdk.HwEncoder;
import com.huawei.publishsdk.HwFlvMuxer;
import com.huawei.publishsdk.StreamStatistics;
import com.huawei.screenrecordsdk.glec.EGLRender;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs setup on its own thread; the audio worker, the statistics worker and EGLRender's frame
 * callback then read the fields set here and in prepareEncoder.
 */
public class ScreenRecorder extends Thread {
    private static final String TAG = "ScreenRecorder";
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    private static final String ACODEC = "audio/mp4a-latm";    //音频编码的Mime
    private static final int TIMEOUT_US = 10000;
    /**
     * These audio settings are static, so each new instance overwrites them for every instance.
     */
    private static volatile int ASAMPLERATE = 44100; //音频的采样率
    private static volatile int ABITRATE = 64 * 1024; //音频的码率
    private static volatile int aChannelConfig = AudioFormat.CHANNEL_IN_STEREO; //音频的声道数
    private int mWidth;
    private int mHeight;
    private int mBitRate;
    private int mDpi;
    private int mFrameRate = 10;
    /**
     * Counted in frames; prepareEncoder turns it into seconds with integer division, e.g. 30
     * frames at 10 fps gives an I-frame interval of 3.
     */
    private int mGop = 30; // GOP length in frames
    /**
     * recordAudio compares the muxer's cached video frame count against this, e.g. 10 cached
     * frames means the current PCM chunk is skipped.
     */
    private static volatile int VGOP = 10; // max cached video frames before audio frames are dropped
    private MediaProjection mMediaProjection;
    private MediaCodec mEncoder;
    private Surface mSurface;
    private boolean mMuxerStarted = false;
    private int mVideoTrackIndex = 100;//测试值，如果创建出错，可在日志中看出来.
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private VirtualDisplay mVirtualDisplay;
    private ByteBuffer sps;
    private ByteBuffer pps;
    private byte[] spspps;
    private Context mContext;
    private long mPresentTimeUs;
    private DataSendScheduler sendDataTimely;
    private EGLRender eglRender;
    private HwFlvMuxer mHwFlvMuxer;

    /**
     * The audio worker loop checks this for null on each pass and stops once it is gone.
     */
    private static AudioRecord mic; //音频采集
    private Thread aworker, statisticsworker;
    private static AcousticEchoCanceler aec;   // 回音消除
    private static AutomaticGainControl agc;    // 自动增益
    private MediaCodec aencoder;    // 音频的结构
    private boolean isPauseVideo = false;

    StreamStatistics hwStatistics;
    private int mAudioTrackIndex = 101;//测试值，如果创建出错，可在日志中看出来.
    /**
     * One read fills at most 4096 bytes; with 16-bit stereo that is 1024 frames, about 23 ms at
     * 44100 Hz.
     */
    private byte[] mPcmBuffer = new byte[1024 * 4];
    private OutputStream output;

    public ScreenRecorder(Context context, AudioConfig aconfig, VideoConfig config, MediaProjection mp, HwFlvMuxer muxer) {
        super(TAG);
        mContext = context;
        mWidth = config.mWidth;
        mHwFlvMuxer = muxer;
        mHeight = config.mHeight;
        mBitRate = config.mBitRate;
        mFrameRate = config.mFrameRate;
        mDpi = config.mDpi;
        mGop = config.mGop;

        ASAMPLERATE = aconfig.ASAMPLERATE;
        aChannelConfig = aconfig.aChannelConfig;
        ABITRATE = aconfig.ABITRATE;
        mMediaProjection = mp;
    }

    /**
     * Tries stereo first and falls back to mono, writing the layout that worked into
     * HwEncoder.aChannelConfig, which prepareEncoder reads for the channel count; returns null if
     * neither layout initializes. Both attempts use four times the stereo buffer size.
     */
    private AudioRecord chooseAudioRecord() {
        //获得缓冲区字节大小
        // CHANNEL_IN_STEREO: 双通道 CHANNEL_IN_MONO：单通道  ENCODING_PCM_16BIT: 每个样本16比特
        AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, ASAMPLERATE, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, getPcmBufferSize() * 4);
        if (mic.getState() != AudioRecord.STATE_INITIALIZED) {
            mic = new AudioRecord(
                    MediaRecorder.AudioSource.DEFAULT,
                    ASAMPLERATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    getPcmBufferSize() * 4);
            if (mic.getState() != AudioRecord.STATE_INITIALIZED) {
                mic = null;
            } else {
                HwEncoder.aChannelConfig = AudioFormat.CHANNEL_IN_MONO;
            }
        } else {
            HwEncoder.aChannelConfig = AudioFormat.CHANNEL_IN_STEREO;
        }

        return mic;
    }

    /**
     * Rounds the minimum buffer size up to a multiple of 8192, e.g. a minimum of 3528 gives 11719,
     * minus 11719 % 8192 = 3527, which is 8192; an exact 8192 stays 8192.
     */
    private int getPcmBufferSize() {
        int pcmBufSize = AudioRecord.getMinBufferSize(ASAMPLERATE, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT) + 8191;
        return pcmBufSize - (pcmBufSize % 8192);
    }

    //It will be called only in single-thread.
    private void prepareEncoder() throws IOException {
        mPresentTimeUs = System.nanoTime() / 1000;  //录视频时间轴
        // A failure here propagates to run, which calls release.
        try {
            aencoder = MediaCodec.createEncoderByType(ACODEC);
        } catch (IOException e) {
            Log.e(TAG, "create aencoder failed.");
            e.printStackTrace();
            throw e;
        }

        // setup the aencoder.
        mic = chooseAudioRecord();
        // Follows whichever layout chooseAudioRecord settled on; if it returned null, the previous
        // value of HwEncoder.aChannelConfig is used.
        int channelCount = HwEncoder.aChannelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        MediaFormat aformat = MediaFormat.createAudioFormat(ACODEC, ASAMPLERATE, channelCount);
        aformat.setInteger(MediaFormat.KEY_BIT_RATE, ABITRATE);
        aformat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
        aencoder.configure(aformat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The audio track is registered from the requested format before the encoder starts, and
        // the returned index tags every audio sample written in recordAudio.
        mAudioTrackIndex = mHwFlvMuxer.addTrack(aformat);

        // prepare video encoder.
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        // Surface input means the encoder takes frames drawn into mSurface by EGLRender instead of
        // filled buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        // The key is in whole seconds, so a mGop smaller than mFrameRate yields 0.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mGop / mFrameRate);

        // create the encoder.
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires the input surface to be created after configure and before start.
        mSurface = mEncoder.createInputSurface();
        eglRender = new EGLRender(mSurface, mWidth, mHeight, mFrameRate);
        eglRender.setCallBack(new EGLRender.RenderCallback() {
            @Override
            public void onBitmapAvailable(Bitmap bitmap) {

            }

            // Bitmaps are ignored; only frame notifications drive the video drain.
            @Override
            public void onFrameAvailable() {
                recordVirtualDisplay();
            }
        });

        // add the video tracker to muxer.
        mVideoTrackIndex = mHwFlvMuxer.addTrack(format);

        // Both encoders start only after both tracks are registered; the virtual display and
        // renderer are started later in run.
        aencoder.start();
        mEncoder.start();
    }

    /**
     * Feeds one PCM chunk to the AAC encoder and then drains every output ready at that moment
     * into the muxer.
     */
    private void recordAudio(byte[] data, int len) {
        //获取编码队列
        if (aencoder == null) {
            return;
        }

        // drop audio while too many video frames are cached
        AtomicInteger integer = mHwFlvMuxer.getVideoFrameCacheNumber();
        // A missing counter also drops the chunk, so audio is written only while a video cache
        // count exists and is below VGOP.
        if (integer == null || integer.get() >= VGOP) {
            return;
        }

        // the PCM data to AAC encoder.
        ByteBuffer[] inBuffers;
        ByteBuffer[] outBuffers;
        try {
            // If the encoder cannot hand out its buffers, the chunk is dropped silently.
            inBuffers = aencoder.getInputBuffers();
            outBuffers = aencoder.getOutputBuffers();
        } catch (Exception e) {
            return;
        }

        // A timeout of -1 blocks the audio worker until an input buffer frees up.
        int inBufferIndex = aencoder.dequeueInputBuffer(-1);
        if (inBufferIndex >= 0) {
            ByteBuffer bb = inBuffers[inBufferIndex];
            bb.clear();
            bb.put(data, 0, len);
            // Timestamps are taken when the chunk is queued, in microseconds, e.g. 5000000000 ns
            // becomes 5000000 us.
            long pts = System.nanoTime() / 1000;
            aencoder.queueInputBuffer(inBufferIndex, 0, len, pts, 0);
        }

        // get the encoded data and post to muxer.
        while (true) {
            MediaCodec.BufferInfo abi = new MediaCodec.BufferInfo();
            // Polls without waiting; any negative code, such as try-again-later or a format
            // change, ends the loop and leaves remaining output for the next chunk.
            int outBufferIndex = aencoder.dequeueOutputBuffer(abi, 0);
            if (outBufferIndex >= 0) {
                ByteBuffer apkt = outBuffers[outBufferIndex];
                mHwFlvMuxer.writeSampleData(mAudioTrackIndex, apkt, abi);
                aencoder.releaseOutputBuffer(outBufferIndex, false);
            } else {
                break;
            }
        }
    }

    /**
     * Handles a single dequeue result per frame callback, so at most one encoded frame is written
     * per call.
     */
    private void recordVirtualDisplay() {
        //获得编码队列
        ByteBuffer[] outputBuffers = mEncoder.getOutputBuffers();
        int index = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
        // The format change arrives before the first encoded frame and carries the SPS and PPS.
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            resetOutputFormat();
        } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
            try {
                // Sleeping 10 ms on the callback thread when nothing is ready spaces out repeated
                // polls.
                Thread.sleep(10);
            } catch (InterruptedException ie) {
            }
        } else if (index >= 0) {
            ByteBuffer realData = outputBuffers[index];
            // While paused, frames are still dequeued and released so the encoder keeps running;
            // they are just not written.
            if (!isPauseVideo) {//主动丢帧
                // duplicate gives the muxer its own position and limit over the same bytes,
                // leaving the codec buffer's position untouched.
                mHwFlvMuxer.writeSampleData(mVideoTrackIndex, realData.duplicate(), mBufferInfo);
            }
            mEncoder.releaseOutputBuffer(index, false);//释放输出缓冲区
        }
    }

    private void release() {
        // Audio stops first so the worker has ended before the audio encoder below is stopped.
        stopAudio();

        // eglRender is set in prepareEncoder, so it is null if prepareEncoder failed before that
        // point.
        if (eglRender != null) {
            // The renderer stops before the video encoder it draws into.
            eglRender.stop();
        }

        if (aencoder != null) {
            Log.i(TAG, "stop aencoder");
            aencoder.stop();
            aencoder.release();
            aencoder = null;
        }

        if (mEncoder != null) {
            Log.i(TAG, "stop vencoder");
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }

        if (mVirtualDisplay != null) {
            Log.i(TAG, "stop mVirtualDisplay");
            mVirtualDisplay.release();
        }

        if (mMediaProjection != null) {
            Log.i(TAG, "stop mMediaProjection");
            mMediaProjection.stop();
        }

        if (mHwFlvMuxer != null) {
            Log.i(TAG, "stop mHwFlvMuxer");
            // The muxer stops after both encoders; nulling it makes a later release skip it and
            // makes setHwStatistics skip the muxer fields.
            mHwFlvMuxer.stop();
            mHwFlvMuxer = null;
        }
    }

    /**
     * Copies the encoder's csd-0 and csd-1 buffers, the H.264 SPS and PPS, into one array with SPS
     * first, e.g. 20 SPS bytes and 8 PPS bytes give 28 bytes with PPS at offset 20.
     */
    private void resetOutputFormat() {
        // should happen before receiving buffers, and should only happen once.
        if (mMuxerStarted) {
            throw new IllegalStateException("output format already changed!");
        }

        MediaFormat newFormat = mEncoder.getOutputFormat();
        sps = newFormat.getByteBuffer("csd-0");
        pps = newFormat.getByteBuffer("csd-1");

        // combine sps and pps.
        byte[] spsb = new byte[sps.remaining()];
        // Reading through duplicate keeps the format's own buffer positions unchanged.
        sps.duplicate().get(spsb);
        byte[] ppsb = new byte[pps.remaining()];
        pps.duplicate().get(ppsb);
        spspps = new byte[spsb.length + ppsb.length];
        System.arraycopy(spsb, 0, spspps, 0, spsb.length);
        System.arraycopy(ppsb, 0, spspps, spsb.length, ppsb.length);

        Log.i(TAG, "output format changed.\n new format: " + newFormat.toString());
        mMuxerStarted = true;
    }

    private void setHwStatistics() {
        // Writes into a shared singleton that the statistics worker refreshes every 200 ms.
        hwStatistics = StreamStatistics.getInstance();
        hwStatistics.videoWidth = mWidth;
        hwStatistics.videoHeight = mHeight;
        if (mHwFlvMuxer != null) {
            hwStatistics.caches = mHwFlvMuxer.getFloatCacheNumber();
            hwStatistics.pushUrl = mHwFlvMuxer.rtmpUrl_;
        }
        hwStatistics.setFps = mFrameRate;
        hwStatistics.gop = mGop;
        hwStatistics.setBitrate = mBitRate;
    }

    /**
     * With no microphone it returns before starting either worker, so statistics are not refreshed
     * in that case.
     */
    private void startAudio() {
        if (mic == null) {
            return;
        }

        // 回音消除
        if (AcousticEchoCanceler.isAvailable()) {
            // The effects attach to the microphone's audio session; create may return null, in
            // which case the effect is skipped.
            aec = AcousticEchoCanceler.create(mic.getAudioSessionId());
            if (aec != null) {
                aec.setEnabled(true);
            }
        }
        // 自动增益
        if (AutomaticGainControl.isAvailable()) {
            agc = AutomaticGainControl.create(mic.getAudioSessionId());
            if (agc != null) {
                agc.setEnabled(true);
            }
        }

        // start audio thread.
        aworker = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                // Recording starts inside the worker, so startRecording and every read happen on
                // the same thread.
                mic.startRecording();
                int pcmRead = 0;
                // The interrupt flag is checked between reads, so the loop ends only after the
                // current read returns.
                while (!Thread.interrupted()) {
                    if (mic == null) {
                        break;
                    }
                    pcmRead = mic.read(mPcmBuffer, 0, mPcmBuffer.length);
                    // Zero and negative error codes from read are skipped.
                    if (pcmRead > 0) {
                        recordAudio(mPcmBuffer, pcmRead);
                    }
                }
            }
        });
        aworker.start();
        statisticsworker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Refreshes the shared statistics every 200 ms until quit interrupts it.
                while (!Thread.interrupted()) {
                    setHwStatistics();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        // An interrupt during sleep clears the flag, so the loop has to break here
                        // to end.
                        break;
                    }
                }
            }
        });
        statisticsworker.start();
    }

    /**
     * The first call creates or truncates the file; later calls append, since output is non-null
     * after the first call even though each stream is closed.
     */
    private void writeByteArrayToFile(String path, byte[] data) throws IOException {
        if (output == null) {
            output = new FileOutputStream(path);
        } else {
            output = new FileOutputStream(path, true);
        }
        try {
            output.write(data);
        } finally {
            output.close();
        }
    }

    public void pauseVideo() {
        // Only muxer writes stop; capture and encoding continue.
        isPauseVideo = true;
    }

    /**
     * Stops the scheduler and both workers before release. The audio worker is joined, so
     * release does not free the mic or the audio encoder while it still runs.
     */
    public final void quit() {
        // The scheduler stops first, then the audio worker is interrupted and joined.
        if (sendDataTimely != null) {
            sendDataTimely.stop();//停止
        }
        if (aworker != null) {
            aworker.interrupt();
            try {
                aworker.join();
            } catch (InterruptedException e) {
                aworker.interrupt();
            }
            aworker = null;
        }
        if (statisticsworker != null) {
            statisticsworker.interrupt();
            // This worker is interrupted but not joined, so one more refresh may run;
            // setHwStatistics checks the muxer for null.
            statisticsworker = null;
        }
        // release calls stopAudio again, which finds the worker already null and only frees the
        // microphone and effects.
        release();
    }

    public void resumeVideo() {
        isPauseVideo = false;
    }

    @Override
    public void run() {
        try {
            //创建音视频编码
            prepareEncoder();
            //打开音视频采集
            startAudio();//音频的编码和录制启动
            //启动按照时间策略发送数据
            sendDataTimely = DataSendScheduler.getInstance();
            // Initialized with 60 * 1000 = 60000 after the encoders and audio are running.
            sendDataTimely.init(mContext, 60 * 1000);
            sendDataTimely.start3();
        } catch (Exception e) {
            // Any exception from setup lands here, including one from prepareEncoder or from the
            // scheduler.
            Log.e(TAG, "run Exception: " + e);
            // After a failed setup, run stops here without creating the virtual display or
            // starting eglRender.
            release();
            return;
        }

        // create vitual display to record.
        if (mMediaProjection != null) {
            // The virtual display renders into EGLRender's decode surface, not the encoder
            // surface; with no projection, no display is created but the renderer still starts.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("screen", mWidth,
                    mHeight, mDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    eglRender.getDecodeSurface(), null, null);
        }
        Log.d(TAG, "created virtual display: " + mVirtualDisplay);
        // run returns after this, so this thread ends while the audio and statistics workers keep
        // running.
        eglRender.start();
    }

    /**
     * Joins the worker before stopping the microphone, so no read is still running on a released
     * AudioRecord; the effects are disabled and released afterwards.
     */
    public void stopAudio() {
        if (aworker != null) {
            aworker.interrupt();
            try {
                aworker.join();
            } catch (InterruptedException e) {
                aworker.interrupt();
            }
            aworker = null;
        }
        if (mic != null) {
            mic.setRecordPositionUpdateListener(null);
            mic.stop();
            mic.release();
            mic = null;
        }

        if (aec != null) {
            aec.setEnabled(false);
            aec.release();
            aec = null;
        }
        if (agc != null) {
            agc.setEnabled(false);
            agc.release();
            agc = null;
        }
    }


}
