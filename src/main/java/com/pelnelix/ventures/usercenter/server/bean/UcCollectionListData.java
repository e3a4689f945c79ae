/*
 * One favourites entry: star_id, title and pic, all strings named like the server's keys and read
 * only through getters.
 */
package com.pelnelix.ventures.usercenter.server.bean;

/**
 * 我的收藏的一条（/Member/Memberstar/getStarList.html 的列表项）
 */
public class UcCollectionListData {

    private String star_id;
    private String title;
    private String pic;

    public String getStar_id() {
        return star_id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }
}
