/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk, not served): a social platform the app shares to or
 * signs in with. Sharing and third-party sign-in are services that are not rebuilt here: every
 * share and every sign-in ends with onError on the platform's listener, as when the platform's
 * client is not installed.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    /** The platform's name, e.g. "Wechat". */
    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        fail(ACTION_SHARE);
    }

    /** Signs in and reads the user's profile (null: the signed-in user). */
    public void showUser(String account) {
        fail(ACTION_USER_INFOR);
    }

    private void fail(int action) {
        if (listener != null) {
            listener.onError(this, action, new IllegalStateException(getName() + " is not available on this device"));
        }
    }

    /** What a share sends. */
    public static class ShareParams extends HashMap<String, Object> {

        public void setTitle(String title) {
            put("title", title);
        }

        public void setText(String text) {
            put("text", text);
        }

        public void setUrl(String url) {
            put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            put("imagePath", imagePath);
        }
    }
}
