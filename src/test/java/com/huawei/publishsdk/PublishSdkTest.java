/*
 * Robolectric tests of the publishing SDK against a local AppServer with an RTMP ingest. setUp
 * starts both, points HttpClientFactory.REPORT_SERVER at the server, and registers fake H.264 and
 * AAC encoders and a silent microphone; tearDown clears the property and stops the ingest and the
 * server. Each test drives camera or screen capture, the FLV muxer or the telemetry scheduler,
 * then polls the server's store through awaitRows or awaitStream, each with a 10-second limit. Two
 * shadows turn EGL swaps into encoder input so that screen recording produces video.
 */
package com.huawei.publishsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.github.faucamp.simplertmp.RtmpHandler;
import com.huawei.publishsdk.a.AacPacketizer;
import com.huawei.screenrecordsdk.screenrecord.AudioConfig;
import com.huawei.screenrecordsdk.screenrecord.ScreenRecorder;
import com.huawei.screenrecordsdk.screenrecord.VideoConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import server.AppServer;
import server.HuaweiEndpoints;
import server.RtmpIngest;

@RunWith(RobolectricTestRunner.class)
public class PublishSdkTest {
    private AppServer server;
    private RtmpIngest ingest;
    /**
     * The same codec instance is registered in setUp and read by the assertions, so a test can
     * inspect the format the encoder was configured with.
     */
    private final FakeH264 h264 = new FakeH264();

    /** The device's H.264 encoder: Annex-B output, SPS + PPS + IDR every 10th frame. */
    static class FakeH264 implements ShadowMediaCodec.CodecConfig.Codec {
        /**
         * JUnit builds a new test instance for every test, so each test starts this count at 0.
         */
        int frames;
        MediaFormat configured;

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            // The first output and every tenth after it use the longer buffer, so 20 inputs give
            // two of them, at counts 0 and 10, which is the keyFrames value P1 expects.
            out.put(frames++ % 10 == 0
                    ? new byte[] {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80, 0, 0, 1, 0x65, 0x11}
                    : new byte[] {0, 0, 0, 1, 0x41, (byte) 0x9a, 0x02});
        }

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            // The format is kept so P1 can check the width and height the SDK chose; csd-0 and
            // csd-1 are set on it as the encoder's codec-specific data.
            configured = format;
            format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[] {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e}));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(new byte[] {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80}));
        }
    }

    /** MediaCodec with an input surface, as an encoder has on a device. */
    @Implements(MediaCodec.class)
    public static class ShadowSurfaceEncoder extends ShadowMediaCodec {
        /**
         * Identity keys map an input surface from createInputSurface to its codec, and
         * ShadowEncoderEgl adds the EGL surface made from that input surface, so a swap can find
         * the encoder.
         */
        static final Map<Object, MediaCodec> ENCODERS = new IdentityHashMap<>(); // input surface or EGL surface
        @RealObject
        private MediaCodec codec;

        @Implementation
        protected Surface createInputSurface() {
            Surface surface = new Surface(new SurfaceTexture(false));
            ENCODERS.put(surface, codec);
            return surface;
        }
    }

    /** EGL that hands every swapped frame to the encoder behind the window surface, as the GPU does. */
    @Implements(EGL14.class)
    public static class ShadowEncoderEgl extends ShadowEGL14 {
        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object win, int[] attributes, int offset) {
            EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, win, attributes, offset);
            // win finds a codec only if it came from createInputSurface; for any other window null
            // is stored and swaps on it do nothing.
            ShadowSurfaceEncoder.ENCODERS.put(surface, ShadowSurfaceEncoder.ENCODERS.get(win));
            return surface;
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            MediaCodec encoder = ShadowSurfaceEncoder.ENCODERS.get(surface);
            // Each swap becomes one empty encoder input timed in microseconds, as MediaCodec
            // expects; the frame is dropped when no encoder is mapped or dequeueInputBuffer(0)
            // finds no free buffer.
            int index = encoder == null ? -1 : encoder.dequeueInputBuffer(0);
            if (index >= 0) {
                encoder.queueInputBuffer(index, 0, 0, System.nanoTime() / 1000, 0);
            }
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AppServer.start(0);
        ingest = HuaweiEndpoints.rtmp(server);
        // The local server URL goes into the REPORT_SERVER property, which is how P3's report is
        // expected to reach server.store; tearDown clears it so it cannot leak into other tests.
        System.setProperty(HttpClientFactory.REPORT_SERVER, server.url());
        // The input buffer holds 320 * 240 * 2 = 153600 bytes, more than one NV21 frame of 115200,
        // and each output buffer holds 1024 bytes.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(320 * 240 * 2, 1024, h264));
        // the device's AAC encoder: the AudioSpecificConfig (LC, 44.1 kHz, stereo) first, then 100 bytes a buffer
        final int[] buffers = {0};
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 1024,
                (in, out) -> out.put(buffers[0]++ == 0 ? new byte[] {0x12, 0x10} : new byte[100])));
        // the microphone: silence at about the real rate
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // Sleeping 20 ms for each read paces the recording loop, and returning
                    // sizeInBytes reports the whole requested size as read.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag and returning 0 lets the reading thread notice
                    // it was asked to stop.
                    Thread.currentThread().interrupt();
                    return 0;
                }
                return sizeInBytes;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(HttpClientFactory.REPORT_SERVER);
        ingest.stop();
        server.stop();
    }

    // P1
    @Test
    public void cameraPreviewIsPushedAsFlvVideo() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registering camera 0 as front-facing is what leads to the swapped dimensions asserted
        // below.
        ShadowCamera.addCameraInfo(0, front);
        HwCameraSurfaceView view = new HwCameraSurfaceView(RuntimeEnvironment.getApplication());
        HwPublisher publisher = new HwPublisher(view);
        publisher.startPublish(ingest.url() + "/live/camera");
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // The fake holder does not announce a surface by itself, so the view's callbacks are
        // called by hand to make it open the camera and start the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is read from the view's private mCamera field by reflection.
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(view, "mCamera"));
        assertTrue(camera.isPreviewing());
        // NV21 uses 12 bits a pixel: 76800 luma bytes plus 38400 chroma bytes, 115200 in all.
        byte[] nv21 = new byte[320 * 240 * 3 / 2]; // the closest preview size the camera has
        for (int i = 0; i < 20; i++) {
            camera.invokePreviewCallback(nv21);
        }
        // Polls for up to 10 seconds until the camera stream's row counts at least 21 video tags.
        Map<String, Object> stream = awaitStream("camera", "video", 21);
        publisher.stopPublish();
        // front camera in portrait: frames turned by 270 degrees before encoding
        assertEquals(240, h264.configured.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(320, h264.configured.getInteger(MediaFormat.KEY_HEIGHT));
        assertEquals(1, stream.get("avcHeaders"));
        assertEquals(2, stream.get("keyFrames"));
        // The push URL ends in /live/camera: the row is found by the stream name camera, and its
        // app is live.
        assertEquals("live", stream.get("app"));
    }

    @Test
    public void previewIsShownAgainWhenTheSurfaceComesBack() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        HwCameraSurfaceView view = new HwCameraSurfaceView(RuntimeEnvironment.getApplication());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        view.surfaceCreated(holder);
        view.surfaceDestroyed(holder); // e.g. the app went to the background
        view.surfaceCreated(holder);
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(view, "mCamera"));
        // After the surface comes back, the camera must show the same holder again and be
        // previewing.
        assertSame(holder, camera.getPreviewDisplay());
        assertTrue(camera.isPreviewing());
    }

    // P2
    @Test
    @Config(shadows = {ShadowSurfaceEncoder.class, ShadowEncoderEgl.class})
    public void screenRecordingIsPushedOverRtmp() throws Exception {
        HwFlvMuxer muxer = new HwFlvMuxer();
        String url = ingest.url() + "/live/screen";
        muxer.start(url);
        VideoConfig video = new VideoConfig();
        video.mWidth = 360;
        video.mHeight = 640;
        video.mBitRate = 800 * 1000;
        video.mDpi = 1;
        ScreenRecorder recorder = new ScreenRecorder(RuntimeEnvironment.getApplication(), new AudioConfig(), video, null, muxer);
        recorder.start();
        // Audio is awaited first, then video, each until 5 tags; aacHeaders and avcHeaders of 1
        // check that each codec config was sent exactly once.
        awaitStream("screen", "audio", 5);
        Map<String, Object> stream = awaitStream("screen", "video", 5);
        recorder.quit();
        assertEquals(1, stream.get("aacHeaders"));
        assertEquals(1, stream.get("avcHeaders"));
        // Key frames are only bounded below, because how many frames the recorder draws in that
        // time varies.
        assertTrue((Integer) stream.get("keyFrames") >= 1);
    }

    // P3
    @Test
    public void pushTelemetryIsPostedAndStored() throws Exception {
        // the period report and the push URL's domain go through scrubbed literals ("" for the digest
        // and the scheme), so only the push event of a push without URL reaches the report server
        Application app = RuntimeEnvironment.getApplication();
        // mRtmpUrl is static, so it is cleared here to keep a URL set by another test from
        // reaching this one.
        HwPublisher.mRtmpUrl = null;
        DataSendScheduler scheduler = DataSendScheduler.getInstance();
        scheduler.init(app, 60 * 1000);
        scheduler.sendPushEvent(2);
        // Polls up to 10 seconds for the first row in sdk_report.
        Map<String, Object> event = awaitRows("sdk_report", 1).get(0);
        assertEquals("push-android-event", event.get("type"));
        // The event code 2 passed to sendPushEvent is stored as the string "2".
        assertEquals("2", event.get("pushEvent"));
        assertEquals("", event.get("domain"));
        // version and appName are compared with the app's own resources and package name.
        assertEquals(app.getString(R.string.sdk_version), event.get("version"));
        assertEquals(app.getPackageName(), event.get("appName"));
    }

    // P4
    @Test
    public void aacBecomesFlvAudioTagsAndFilterNamesBecomeCodes() {
        List<AacPacketizer.Frame> frames = new ArrayList<>();
        // frames::add collects every Frame the packetizer emits, so the test can read them in
        // order.
        AacPacketizer packetizer = new AacPacketizer(frames::add, new RtmpHandler());
        // 22050 Hz mono is the format that the first header byte below is checked against.
        packetizer.setAudioFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 22050, 1));
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // BUFFER_FLAG_CODEC_CONFIG marks the two-byte buffer as codec config, so it becomes the
        // first frame, the sequence header.
        info.set(0, 2, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        packetizer.onEncodedData(ByteBuffer.wrap(new byte[] {0x13, (byte) 0x88}), info);
        // A presentation time of 24000 µs comes out as a frame timestamp of 24, so times are
        // turned into milliseconds.
        info.set(0, 3, 24000, 0);
        packetizer.onEncodedData(ByteBuffer.wrap(new byte[] {1, 2, 3}), info);
        byte[] header = frames.get(0).data.array();
        assertEquals((byte) 0xAA, header[0]); // AAC, 22 kHz, 16 bit, mono
        assertEquals(0, header[1]); // sequence header
        assertEquals(0x13, header[2]); // AudioSpecificConfig: LC, sampling index 7 (22050 Hz) ...
        assertEquals((byte) 0x88, header[3]); // ... one channel
        // The raw frame keeps the same first byte, has 1 where the sequence header had 0, and
        // carries the three payload bytes unchanged.
        assertArrayEquals(new byte[] {(byte) 0xAA, 1, 1, 2, 3}, frames.get(1).data.array());
        assertEquals(24, frames.get(1).timestamp);

        // Names map to Integer codes, and an unknown name gives null, as VIVID does for effect
        // modes.
        assertEquals(Integer.valueOf(12), GpuFilterModel.getSceneMode("HDR"));
        assertEquals(Integer.valueOf(8), GpuFilterModel.getAWBMode("SHADE"));
        assertNull(GpuFilterModel.getEffectMode("VIVID"));
    }

    @Test
    public void pushToNoServerQueuesNothing() throws Exception {
        HwFlvMuxer muxer = new HwFlvMuxer();
        int track = muxer.addTrack(MediaFormat.createVideoFormat("video/avc", 320, 240));
        String url = ingest.url();
        // The URL is read before the ingest stops, so the muxer connects to an address where
        // nothing listens any more.
        ingest.stop();
        muxer.start(url + "/live/none");
        // The 500 ms pause gives the connection attempt time to fail before data is written.
        Thread.sleep(500);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, 7, 0, 0);
        muxer.writeSampleData(track, ByteBuffer.wrap(new byte[] {0, 0, 0, 1, 0x41, (byte) 0x9a, 0x02}), info);
        // A cache count of 0 after the write shows that the sample was not queued without a
        // connection.
        assertEquals(0f, muxer.getFloatCacheNumber(), 0f);
        muxer.stop();
    }

    private List<Map<String, Object>> awaitRows(String table, int count) throws InterruptedException {
        List<Map<String, Object>> rows = server.store.table(table);
        // Rechecks the size every 50 ms and fails with the table name once 10 seconds have passed.
        for (long end = System.currentTimeMillis() + 10000; rows.size() < count; Thread.sleep(50)) {
            assertTrue("no " + count + " rows in " + table, System.currentTimeMillis() < end);
        }
        return rows;
    }

    /** The ingest's row for the stream once `key` has counted at least min tags. */
    private Map<String, Object> awaitStream(String name, String key, int min) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (Map<String, Object> row : server.store.find("rtmp_streams", "stream", name)) {
                // Each row is read under its own lock, so a count is not read in the middle of an
                // update; a row below min is checked again on the next pass.
                synchronized (row) {
                    if ((Integer) row.get(key) >= min) {
                        return row;
                    }
                }
            }
        }
        // The message includes the whole rtmp_streams table to show what did arrive.
        throw new AssertionError("no " + min + " " + key + " tags of " + name + ": " + server.store.table("rtmp_streams"));
    }
}
