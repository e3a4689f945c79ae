/*
 * Wraps one DataResp whose matrix_id holds the member's matrix id.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * The matrix (media account) of a member.
 */
public class MatrixResp {

    public DataResp dataResp;

    public static class DataResp {
        public int matrix_id;
    }
}
