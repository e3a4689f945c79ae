/*
 * Plain holder of a plate id plus title, layout and background colour strings, with no Gson
 * annotations.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

public class NewsTitle {

    public int plateId;
    public String jxRow;
    public String style;
    public String jxWH;
    public String titleName;
    public String backColor;
}
