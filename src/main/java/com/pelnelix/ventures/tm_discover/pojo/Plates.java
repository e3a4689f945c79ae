/*
 * Gson response model for the discovery screen. It is a BaseResult whose "data" array holds
 * plates, and each plate carries a name, an image, template settings and a list of services.
 * TMDiscoverMain2Fragment shows the plate names as its menu and passes the selected plate's
 * services to the sub-menu.
 */
package com.pelnelix.ventures.tm_discover.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Plates extends BaseResult {
    /**
     * Stays null when the JSON has no "data" key, so the fragment checks for null and for an empty
     * list before using it.
     */
    @SerializedName("data")
    public List<Plate> plateList;

    public static class TemplateConf {
        @SerializedName("style")
        public String style;
        @SerializedName("limit")
        public String limit;
    }

    public static class Plate {
        @SerializedName("plate_name")
        public String plateName;
        @SerializedName("plate_img")
        public String plateImg;
        @SerializedName("template_conf")
        public TemplateConf templateConf;
        @SerializedName("template_name")
        public String templateName;
        /**
         * This list is what the sub-menu adapter receives when the plate's menu position is
         * selected.
         */
        @SerializedName("service_list")
        public List<Service> serviceLists;
    }

    public static class Service {
        @SerializedName("name")
        public String name;
        /**
         * Primitive fields keep their defaults (false, or 0 for serviceType) when their key is
         * missing from the JSON.
         */
        @SerializedName("is_loc")
        public boolean isLoc;
        @SerializedName("android_conf")
        public String androidConf;
        @SerializedName("thumbnail")
        public String thumbnail;
        @SerializedName("ak")
        public String ak;
        @SerializedName("android_src")
        public String androidSrc;
        @SerializedName("url")
        public String url;
        @SerializedName("img")
        public String img;
        @SerializedName("service_type")
        public int serviceType;
        @SerializedName("service_name")
        public String serviceName;
        @SerializedName("plate_name")
        public String plateName;
    }

}
