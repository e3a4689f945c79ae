package com.pelbelio.news.mobile.live_xm.pojo;

import com.pelbelio.news.mobile.base.rep.BaseRep;

import java.util.List;

/**
 * The items of an album.
 */
public class AlbumList {

    /**
     * The album's video items inside the base module's answer type.
     */
    public BaseRep<List<VideoItem>> baseRep;
}
