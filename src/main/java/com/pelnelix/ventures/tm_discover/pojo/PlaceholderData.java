/*
 * Plain holder for a placeholder row's height and width, in pixels.
 */
package com.pelnelix.ventures.tm_discover.pojo;

/**
 * 占位行的尺寸（像素），高度为 0 时用布局自身的尺寸
 */
public class PlaceholderData {
    public int height;
    public int width;
}
