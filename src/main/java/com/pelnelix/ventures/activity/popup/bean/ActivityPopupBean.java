/*
 * Data of one popup, with fields named exactly like the server's snake_case keys so they fill by
 * name. Being Serializable, a whole popup can go into an Intent or Bundle extra. Only image_url
 * and show_time have setters; every other field keeps the value it was filled with.
 */
package com.pelnelix.ventures.activity.popup.bean;

import java.io.Serializable;

/**
 * One campaign popup of the server's popup list. show_type: 1 at most show_number times, 2 at most
 * show_number times a day, 3 every start; type 3: target is a web page; times in seconds.
 */
public class ActivityPopupBean implements Serializable {

    private int id;
    private int position;
    private int type;
    private String target;
    private String title;
    private String image_url;
    /**
     * Picks which counting rule show_number follows.
     */
    private int show_type;
    /**
     * The limit that show_type 1 and 2 count against.
     */
    private int show_number;
    private int show_time;
    private long end_time;

    public int getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    public String getImage_url() {
        return image_url;
    }

    /**
     * Lets the image address be replaced after parsing.
     */
    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getShow_type() {
        return show_type;
    }

    public int getShow_number() {
        return show_number;
    }

    public int getShow_time() {
        return show_time;
    }

    /**
     * Lets the display time be changed after parsing.
     */
    public void setShow_time(int show_time) {
        this.show_time = show_time;
    }

    public long getEnd_time() {
        return end_time;
    }
}
