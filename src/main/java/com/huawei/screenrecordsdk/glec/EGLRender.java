/*
 * Draws a virtual display's output into an encoder's input surface at a steady rate. The
 * constructor makes a recordable EGL context current on the calling thread and creates an external
 * texture whose SurfaceTexture backs getDecodeSurface(). start() loops on that same thread: it
 * latches the newest frame if one arrived, draws it as a full-surface quad, stamps and swaps, then
 * calls back so the caller drains the encoder. Without a new frame the previous one is drawn
 * again, so the encoder gets a frame every tick. The loop releases EGL when stop() ends it.
 */
package com.huawei.screenrecordsdk.glec;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Copies what a virtual display shows into a video encoder's input surface at a fixed frame rate.
 * The display draws into getDecodeSurface(), a SurfaceTexture on an external texture. start() runs the
 * render loop on the calling thread (the one that made this object, which holds the EGL context): each
 * tick takes the newest frame, draws it over the whole encoder surface, stamps and swaps it, then calls
 * RenderCallback.onFrameAvailable so that the caller drains the encoder. stop() ends the loop.
 */
public class EGLRender implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * The EGL_ANDROID_recordable attribute, which asks for a config whose surfaces a video encoder
     * can take as input.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private static final String VERTEX_SHADER = "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";
    // x, y, s, t of a triangle strip over the whole surface
    private static final float[] QUAD = {-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f};

    public interface RenderCallback {
        void onBitmapAvailable(Bitmap bitmap);

        void onFrameAvailable();
    }

    private final int mWidth;
    private final int mHeight;
    /**
     * Nanoseconds per frame. An fps below 1 is clamped to 1, and 30 fps gives 33,333,333 ns.
     */
    private final long mFrameNs;
    private EGLDisplay mEglDisplay;
    private EGLContext mEglContext;
    private EGLSurface mEglSurface;
    private int mProgram;
    private int mTextureId;
    private final float[] mTexMatrix = new float[16];
    private final FloatBuffer mQuad;
    private final SurfaceTexture mSurfaceTexture;
    private final Surface mDecodeSurface;
    private RenderCallback mCallBack;
    private final Object mFrameLock = new Object();
    /**
     * Set by onFrameAvailable and cleared by the render loop, both under mFrameLock.
     */
    private boolean mFrameAvailable;
    private volatile boolean mRunning;
    private volatile Thread mRenderThread;
    /**
     * Counted down once the loop has released EGL, which lets stop() on another thread wait for
     * that.
     */
    private final CountDownLatch mStopped = new CountDownLatch(1);

    /**
     * Must run on the thread that will call start(): eglSetup makes the context current here, and
     * the GL calls that follow need it.
     */
    public EGLRender(Surface surface, int width, int height, int fps) {
        mWidth = width;
        mHeight = height;
        mFrameNs = 1000000000L / Math.max(fps, 1);
        eglSetup(surface);
        mProgram = createProgram();
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Identity until the first frame is latched, so the quad samples the texture
        // untransformed.
        Matrix.setIdentityM(mTexMatrix, 0);
        mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mQuad.put(QUAD);
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        // Sizes the buffers the display draws into to match the encoder surface.
        mSurfaceTexture.setDefaultBufferSize(width, height);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mDecodeSurface = new Surface(mSurfaceTexture);
    }

    public void setCallBack(RenderCallback callBack) {
        mCallBack = callBack;
    }

    /** Where the virtual display draws. */
    public Surface getDecodeSurface() {
        return mDecodeSurface;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only records that a frame is waiting; updateTexImage must run on the thread that owns
        // the EGL context, so the loop does it.
        synchronized (mFrameLock) {
            mFrameAvailable = true;
        }
    }

    /** Renders until stop(); returns then, with EGL released. */
    public void start() {
        mRenderThread = Thread.currentThread();
        mRunning = true;
        long next = System.nanoTime();
        try {
            while (mRunning) {
                synchronized (mFrameLock) {
                    // Several arrivals between ticks collapse into one latch, so only the newest
                    // frame is used.
                    if (mFrameAvailable) {
                        mFrameAvailable = false;
                        mSurfaceTexture.updateTexImage();
                        mSurfaceTexture.getTransformMatrix(mTexMatrix);
                    }
                }
                drawFrame();
                // Stamps the frame with the scheduled tick time, in the System.nanoTime base, not
                // the time it was drawn.
                EGLExt.eglPresentationTimeANDROID(mEglDisplay, mEglSurface, next);
                EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
                if (mCallBack != null) {
                    // Called after the swap, so the encoder already has the frame. The callback
                    // runs on the render thread, and its time counts against this frame's slot.
                    mCallBack.onFrameAvailable();
                }
                next += mFrameNs;
                // Example at 30 fps: if 12,500,000 ns remain, this sleeps (12, 500000). When the
                // loop is behind schedule, the clock restarts from now instead of drawing extra
                // frames to catch up.
                long wait = next - System.nanoTime();
                if (wait > 0) {
                    Thread.sleep(wait / 1000000, (int) (wait % 1000000));
                } else {
                    next = System.nanoTime();
                }
            }
        } catch (InterruptedException e) {
            // ends the loop
        } finally {
            // Release runs on the render thread, which holds the context, whether the loop ended
            // through stop() or an interrupt.
            release();
            mStopped.countDown();
        }
    }

    /** Ends the render loop and waits (a second at most) until it has released EGL. */
    public void stop() {
        mRunning = false;
        Thread renderThread = mRenderThread;
        // If the loop never started, nothing else will release, so release happens here on the
        // caller's thread. If stop() is called from the render thread itself, for example from the
        // callback, only the flag is set, and the loop ends before its next draw.
        if (renderThread == null) {
            release();
        } else if (renderThread != Thread.currentThread()) {
            try {
                mStopped.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void eglSetup(Surface surface) {
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed");
        }
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(mEglDisplay, attributes, 0, configs, 0, 1, count, 0)) {
            throw new RuntimeException("no recordable EGL config");
        }
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, configs[0], surface, new int[] {EGL14.EGL_NONE}, 0);
        // Binds the context and encoder surface to the calling thread; all GL work in this class
        // depends on it.
        if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    private static int createProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private void drawFrame() {
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uTexMatrix"), 1, false, mTexMatrix, 0);
        int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
        int textureCoord = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        mQuad.position(0);
        // Both attributes read the same buffer with a 16-byte stride: position 0 picks x,y and
        // position 2 picks s,t.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(position);
        mQuad.position(2);
        GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(textureCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void release() {
        if (mEglDisplay != null) {
            // The context is unbound before the surface and context are destroyed. Setting
            // mEglDisplay to null makes a second call skip the EGL teardown.
            EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            EGL14.eglDestroyContext(mEglDisplay, mEglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEglDisplay);
            mEglDisplay = null;
        }
        mDecodeSurface.release();
        mSurfaceTexture.release();
    }
}
