/*
 * Gson fills the member's identity, account state, account id and menu entries from the menuResp
 * object.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The publish menu of a member: identity 0 has no media account yet, effect 0 is a frozen one.
 */
public class MenuResp {

    @SerializedName("identity")
    public int identity;
    @SerializedName("effect")
    public int effect;
    @SerializedName("matrix_id")
    public int matrix_id;
    @SerializedName("menuDataList")
    public List<MenuData> menuDataList;

    public static class MenuData {

        @SerializedName("type")
        public int type;
        @SerializedName("title")
        public String title;

        /**
         * Makes an entry in code from its type and title, besides the entries Gson reads from
         * menuDataList.
         */
        public MenuData(int type, String title) {
            this.type = type;
            this.title = title;
        }
    }
}
