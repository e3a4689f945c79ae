/*
 * Holds the user's channel list and the other channels.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's channels and the others, filled by ChannelUtils.
 */
public class ChannelWarp {

    /**
     * Both lists start empty rather than null, so code can add to them directly.
     */
    public List<PCategory.Category> myChannel = new ArrayList<>();
    public List<PCategory.Category> recommendChannel = new ArrayList<>();
}
