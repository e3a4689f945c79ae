package com.qiniu.droid.rtc;

import android.content.Context;
import android.util.AttributeSet;

import org.webrtc.VideoFrame;

/**
 * 旧版的渲染窗口。switchWindow 时本地和远端窗口交换显示的流，帧回调和美颜随之交换；
 * 以 keep 为 false 设置的回调只在交换期间有效，restore() 恢复窗口自己的回调和美颜开关
 */
public class QNLocalSurfaceView extends QNSurfaceView {
    private QNLocalVideoCallback localVideoCallback;
    private QNRemoteVideoCallback remoteVideoCallback;
    private QNLocalVideoCallback ownLocalCallback;
    private QNRemoteVideoCallback ownRemoteCallback;
    private QNBeautySetting beautySetting;
    private final boolean ownBeautyEnabled;
    private boolean beautyEnabled;

    public QNLocalSurfaceView(Context context) {
        this(context, null);
    }

    public QNLocalSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, true);
    }

    QNLocalSurfaceView(Context context, AttributeSet attrs, boolean beautyEnabled) {
        super(context, attrs);
        this.ownBeautyEnabled = beautyEnabled;
        this.beautyEnabled = beautyEnabled;
    }

    public void setBeauty(QNBeautySetting setting) {
        this.beautySetting = setting;
    }

    public QNBeautySetting getBeautySetting() {
        return beautyEnabled ? beautySetting : null;
    }

    public void setBeautyEnabled(boolean enabled) {
        this.beautyEnabled = enabled;
    }

    public QNLocalVideoCallback getLocalVideoCallback() {
        return localVideoCallback;
    }

    public void setLocalVideoCallback(QNLocalVideoCallback callback) {
        setLocalVideoCallback(callback, true);
    }

    public void setLocalVideoCallback(QNLocalVideoCallback callback, boolean keep) {
        localVideoCallback = callback;
        if (keep) {
            ownLocalCallback = callback;
        }
    }

    public QNRemoteVideoCallback getRemoteVideoCallback() {
        return remoteVideoCallback;
    }

    public void setRemoteVideoCallback(QNRemoteVideoCallback callback) {
        setRemoteVideoCallback(callback, true);
    }

    public void setRemoteVideoCallback(QNRemoteVideoCallback callback, boolean keep) {
        remoteVideoCallback = callback;
        if (keep) {
            ownRemoteCallback = callback;
        }
    }

    public void restore() {
        localVideoCallback = ownLocalCallback;
        remoteVideoCallback = ownRemoteCallback;
        beautyEnabled = ownBeautyEnabled;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        QNLocalVideoCallback local = localVideoCallback;
        QNRemoteVideoCallback remote = remoteVideoCallback;
        if (local != null) {
            local.onRenderingFrame(frame);
        }
        if (remote != null) {
            remote.onRenderingFrame(frame);
        }
        super.onFrame(frame);
    }
}
