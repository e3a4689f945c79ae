/*
 * One footprint row. The same type also serves as a group header row when is_title is true.
 */
package com.pelnelix.ventures.usercenter.server.bean;

/**
 * 浏览足迹的一条（/Member/Memberfootprint/getFootprintList.html 的列表项）；
 * is_title 为 true 的是列表里的分组标题（今天 / 一周内 / 更早）
 */
public class UcHistoryListData {

    private String footprint_id;
    private String title;
    private String pic;
    // 浏览时间，秒
    private long create_time;
    /**
     * Only is_title and title_big have setters, so a row can be marked or filled as a header after
     * parsing while the item fields stay as received.
     */
    private boolean is_title;
    private String title_big;

    public String getFootprint_id() {
        return footprint_id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public long getCreate_time() {
        return create_time;
    }

    public boolean getIs_title() {
        return is_title;
    }

    public void setIs_title(boolean is_title) {
        this.is_title = is_title;
    }

    public String getTitle_big() {
        return title_big;
    }

    public void setTitle_big(String title_big) {
        this.title_big = title_big;
    }
}
