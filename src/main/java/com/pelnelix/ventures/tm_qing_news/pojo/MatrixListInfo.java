/*
 * Gson fills these fields from one account entry of the plate's reply. Only follow has a setter,
 * so it is the one value that can change after parsing; the rest stay as the server sent them.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * A media account of a recommend_matrix plate; follow is 1 when the user follows it.
 */
public class MatrixListInfo {

    @SerializedName("matrix_id")
    private int matrix_id;
    @SerializedName("matrix_name")
    private String matrix_name;
    @SerializedName("matrix_logo")
    private String matrix_logo;
    @SerializedName("follow")
    private int follow;
    @SerializedName("scan_num")
    private int scan_num;

    public int getMatrix_id() {
        return matrix_id;
    }

    public String getMatrix_name() {
        return matrix_name;
    }

    public String getMatrix_logo() {
        return matrix_logo;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public int getScan_num() {
        return scan_num;
    }
}
