/*
 * A bus event carrying a ShareSDK listener and the code of the chosen platform. Both fields start
 * unset, so a receiver gets null and 0 unless the poster filled them in.
 */
package com.pelnelix.ventures.share.event;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * Posted when a text or picture share goes to a platform: the platform picked (ShareDialog code)
 * and the caller's listener.
 */
public class WeixinShareEvent {

    private PlatformActionListener platformActionListener;
    private int mSelectType;

    public PlatformActionListener getPlatformActionListener() {
        return platformActionListener;
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    public int getmSelectType() {
        return mSelectType;
    }

    public void setmSelectType(int mSelectType) {
        this.mSelectType = mSelectType;
    }
}
