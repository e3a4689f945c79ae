/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

/** No GL here: a context is a plain token shared by views and capturers. */
public interface EglBase {
    interface Context {
    }

    static EglBase create() {
        Context context = new Context() {
        };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            // Does nothing; the library destroys the EGL context here.
            @Override
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
