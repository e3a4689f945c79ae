package com.pelbelio.news.mobile.live_xm.pojo;

import java.util.List;

/**
 * The channels the user shows and the others.
 */
public class ChannelWarp {

    /**
     * Both channel lists as parsed; either may be null if absent.
     */
    public List<VideoCategory> myChannel;
    public List<VideoCategory> recommendChannel;
}
