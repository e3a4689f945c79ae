/*
 * Pairs a block's display template (id, name, top image, background colour, top flag) with its
 * list of Live2Details entries.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import java.util.List;

/**
 * One block of a live plate: its template and lives.
 */
public class Live2Infos {

    public Template template;
    public List<Live2Details> details;

    public static class Template {
        public int id;
        public String name;
        public String topImg;
        public String backColor;
        public int showTop;
        /**
         * Reuses the video plate's config type, so a block carries the same style and limit
         * strings as a plate.
         */
        public VideoPlateResult.TemplateConf templateConf;
    }
}
