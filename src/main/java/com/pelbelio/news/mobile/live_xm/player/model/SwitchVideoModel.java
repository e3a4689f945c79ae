/*
 * An immutable pairing of name and address; toString gives the name, so a list that prints its
 * items shows that name.
 */
package com.pelbelio.news.mobile.live_xm.player.model;

/**
 * One definition of a video: its name (shown in the switch dialog) and address.
 */
public class SwitchVideoModel {

    private final String name;
    private final String url;

    public SwitchVideoModel(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return name;
    }
}
