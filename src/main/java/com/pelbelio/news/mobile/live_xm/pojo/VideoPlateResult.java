/*
 * Lists VideoPlate entries. Each has an id, name, icon, colour, title and line flags, a
 * TemplateConf of style and limit strings, and its own VideoItem list.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import java.util.List;
import java.util.Objects;

/**
 * First page of a video plate: its sub-plates, each with its template and items.
 */
public class VideoPlateResult {

    public List<VideoPlate> videoPlateList;

    public static class VideoPlate {
        public int plateId;
        public String plateName;
        public String icon;
        public String backColor;
        public int showTitle;
        public int showLine;
        public TemplateConf templateConf;
        public List<VideoItem> videoItemList;

        /**
         * Two plates are equal only when both the id and the item list match, so a plate refreshed
         * with new items counts as changed.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof VideoPlate)) return false;
            VideoPlate that = (VideoPlate) o;
            return plateId == that.plateId && Objects.equals(videoItemList, that.videoItemList);
        }

        /**
         * Hashing on plateId alone stays consistent with equals, because equal plates always share
         * an id.
         */
        @Override
        public int hashCode() {
            return plateId;
        }
    }

    public static class TemplateConf {
        public String style;
        public String limit;
    }
}
