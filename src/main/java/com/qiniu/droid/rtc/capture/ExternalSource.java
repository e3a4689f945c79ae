/*
 * Lets the application push its own video frames. Each NV21 byte array is wrapped into a
 * VideoFrame, drawn in the local preview and then handed to an ExternalVideoCapturer, which acts
 * as this source's capturer. The capturer exists only from its creation by the base class, through
 * startCapture2 or setPreviewFormat, until dispose3. Frames pushed outside that window are logged
 * and dropped.
 */
package com.qiniu.droid.rtc.capture;

import android.content.Context;

import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.external.ExternalVideoCapturer;

import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.NV21Buffer;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

public class ExternalSource extends HwCodecAware {
    private ExternalVideoCapturer externalCapturer;

    public ExternalSource(Context context, PeerConnectionFactory factory, EglBase.Context eglContext) {
        super("VideoTrackImport", context, factory, eglContext);
    }

    @Override
    public QNSourceType getSourceType() {
        return QNSourceType.VIDEO_EXTERNAL;
    }

    @Override
    VideoCapturer createCapturer() {
        // Created once and reused until dispose3 clears it.
        if (externalCapturer == null) {
            externalCapturer = new ExternalVideoCapturer();
        }
        return externalCapturer;
    }

    @Override
    public void dispose3(ReleaseReason reason) {
        // The base class stops capture and frees the video source before the capturer is disposed;
        // nulling it lets a later start create a new one.
        super.dispose3(reason);

        if (externalCapturer != null) {
            externalCapturer.dispose();
            externalCapturer = null;
        }
    }

    public void inputFrame(byte[] data, int width, int height, int rotation, long ts) {
        if (externalCapturer == null) {
            Logging.e(tag, "inputVideoFrame error :externalVideoCapturer can't be null!");
            return;
        }

        if (data == null) {
            Logging.e(tag, "inputVideoFrame error : frame data can't be null!");
            return;
        }
        // The array is wrapped as NV21 with no release callback, and rotation and timestamp pass
        // unchanged into the frame.
        NV21Buffer buffer = new NV21Buffer(data, width, height, null);
        VideoFrame.Buffer videoFrameBuffer = buffer;
        VideoFrame videoFrame = new VideoFrame(videoFrameBuffer, rotation, ts);
        // Preview first, then the frame goes on to the capturer that feeds the video source.
        super.deliverFrame(videoFrame);
        externalCapturer.deliverFrame(videoFrame);
    }

}
