/*
 * Gson bean for one discover module. The getters rename the snake_case fields, and onItemClick
 * reads src, is_native and param to choose the intent's type and url.
 */
package com.quavovik.tm_own_find.view.discover_new.bean;

/**
 * 发现页的一个模块：名称、图标，以及打开它的参数（同 H5 的 androidInfo：src 为页面或类名，native 为原生）
 */
public class DiscoverModelItem {
    private String model_name;
    private String image_url;
    private String src;
    private boolean is_native;
    private String param;

    public String getModelName() {
        return model_name;
    }

    public String getImageUrl() {
        return image_url;
    }

    public String getSrc() {
        return src;
    }

    public boolean isNative() {
        return is_native;
    }

    public String getParam() {
        return param;
    }
}
