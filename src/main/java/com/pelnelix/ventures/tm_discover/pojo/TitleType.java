/*
 * Plain holder pairing a title string with a haveClear flag.
 */
package com.pelnelix.ventures.tm_discover.pojo;

public class TitleType {
    public String title;
    public boolean haveClear;
}
