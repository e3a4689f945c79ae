/*
 * Title, plate id and urlPath come only from the constructor and have no setters; colour, bg and
 * type are set later through setters. All fields are private, so callers change state only through
 * these methods.
 */
package com.pelbelio.news.mobile.live_xm.video.pojo;

/**
 * The title row of a plate in a list: its name, plate id, icon, colour, background style and
 * the kind of list its "more" opens ("video", "audio", "live2").
 */
public class VideoTitle {

    private String title;
    private int plateId;
    private String urlPath;
    private String backColor;
    /**
     * Written through setBg; this class has no getter for it.
     */
    private int bg;
    private String type;

    public VideoTitle(String title, int plateId, String urlPath) {
        this.title = title;
        this.plateId = plateId;
        this.urlPath = urlPath;
    }

    public String getTitle() {
        return title;
    }

    public int getPlateId() {
        return plateId;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }


    public void setBg(int bg) {
        this.bg = bg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
