/*
 * Layout data for an item in a grid plate, set by code rather than parsed.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

/**
 * Where an item sits in its grid plate, filled by code.
 */
public class InformationExtend {

    public int posInGroup;
    public int row;
    public float widthHeight;
}
