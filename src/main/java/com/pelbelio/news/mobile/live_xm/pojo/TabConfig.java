/*
 * Holds a tab's displayed name and an int type code.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * A tab of a live room.
 */
public class TabConfig {

    public String name;
    public int type;
}
