/*
 * Holder of one album head under headData, filled by parsing a server answer. Fields keep the
 * server's snake_case names, so renaming one stops that value from being read.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * Head of an album (theme): name, creator, description, cover and type (1 video, else audio).
 */
public class AlbumHeadResp {

    public AlbumHeadData headData;

    /**
     * Getters only; the values come from parsing alone.
     */
    public static class AlbumHeadData {
        private String theme_name;
        private String creator;
        private String description;
        private String theme_img;
        private int type;
        private int is_reprint;
        private String share_url;

        public String getTheme_name() {
            return theme_name;
        }

        public String getCreator() {
            return creator;
        }

        public String getDescription() {
            return description;
        }

        public String getTheme_img() {
            return theme_img;
        }

        public int getType() {
            return type;
        }

        public int getIs_reprint() {
            return is_reprint;
        }

        public String getShare_url() {
            return share_url;
        }
    }
}
