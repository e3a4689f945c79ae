/*
 * Wires one push together. startPublish starts the muxer's RTMP worker, then the encoder and, when
 * an AAC encoder exists, a microphone thread, and last routes camera preview frames into the
 * encoder. stopPublish tears down in reverse, so no producer feeds a component already stopped:
 * preview first, then the audio thread and microphone, the codecs, and finally the muxer and its
 * connection.
 */
package com.huawei.publishsdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Pushes what an HwCameraSurfaceView previews, and the microphone, to an RTMP URL: preview frames and
 * PCM go to an HwEncoder, its output to an HwFlvMuxer. mRtmpUrl is the URL being pushed (the domain of
 * DataSendScheduler's push events).
 */
public class HwPublisher {
    /**
     * Static, so it holds the URL of the most recent startPublish across all instances.
     */
    public static String mRtmpUrl;

    private final HwCameraSurfaceView mCameraView;
    private HwFlvMuxer mFlvMuxer;
    private HwEncoder mEncoder;
    private AudioRecord mMic;
    private Thread mAudioWorker;

    public HwPublisher(HwCameraSurfaceView cameraView) {
        mCameraView = cameraView;
    }

    public void startPublish(String rtmpUrl) {
        mRtmpUrl = rtmpUrl;
        mFlvMuxer = new HwFlvMuxer();
        mFlvMuxer.start(rtmpUrl);
        final HwEncoder encoder = mEncoder = new HwEncoder(mFlvMuxer);
        if (encoder.start()) {
            startAudio(encoder);
        }
        mCameraView.setPreviewCallback(new HwCameraSurfaceView.PreviewFrameCallback() {
            @Override
            public void onFrame(byte[] data, int width, int height, int rotation) {
                encoder.onGetYuvFrame(data, width, height, rotation);
            }
        });
    }

    public void stopPublish() {
        mCameraView.setPreviewCallback(null);
        if (mAudioWorker != null) {
            mAudioWorker.interrupt();
            try {
                mAudioWorker.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mAudioWorker = null;
        }
        if (mMic != null) {
            mMic.stop();
            mMic.release();
            mMic = null;
        }
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder = null;
        }
        if (mFlvMuxer != null) {
            mFlvMuxer.stop();
            mFlvMuxer = null;
        }
    }

    /** Without a microphone only video is pushed. */
    private void startAudio(final HwEncoder encoder) {
        // The buffer is twice the larger of the platform minimum and 4096 bytes, e.g. 8192 when
        // the minimum is 3528.
        int minSize = AudioRecord.getMinBufferSize(HwEncoder.ASAMPLERATE, HwEncoder.aChannelConfig, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, HwEncoder.ASAMPLERATE,
                HwEncoder.aChannelConfig, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096) * 2);
        if (mic.getState() != AudioRecord.STATE_INITIALIZED) {
            mic.release();
            return;
        }
        mMic = mic;
        mAudioWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                // 4096 bytes of 16-bit stereo is 1024 sample frames, about 23 ms at 44100 Hz.
                byte[] pcm = new byte[4096];
                mic.startRecording();
                // Interrupting the thread from stopPublish ends the loop. Only positive read
                // counts reach the encoder, so error codes are skipped.
                while (!Thread.interrupted()) {
                    int read = mic.read(pcm, 0, pcm.length);
                    if (read > 0) {
                        encoder.onGetPcmFrame(pcm, read);
                    }
                }
            }
        }, "HwPublisher-audio");
        mAudioWorker.start();
    }
}
