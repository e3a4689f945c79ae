/*
 * Gson reads the member's account id from the dataResp object; dataResp stays null when the reply
 * lacks it.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The media account of a member.
 */
public class MatrixResp extends BaseResult {

    @SerializedName("dataResp")
    public DataResp dataResp;

    public static class DataResp {

        @SerializedName("matrix_id")
        public int matrix_id;
    }
}
