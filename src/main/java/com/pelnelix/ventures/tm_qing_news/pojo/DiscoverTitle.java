/*
 * Plain holder of a plate id, a type and layout strings, with no Gson annotations or behaviour.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

public class DiscoverTitle {

    public int plateId;
    public int type;
    public String style;
    public String jxRow;
    public String typeName;
    public String jxWH;
}
