/*
 * Gson bean for one named group of modules inside a discover type; either field stays null when
 * absent.
 */
package com.quavovik.tm_own_find.view.discover_new.bean;

import java.util.List;

/**
 * 发现页分类下的一组模块
 */
public class DiscoverModelList {
    private String model_type_name;
    private List<DiscoverModelItem> model_items;

    public String getModelTyeName() {
        return model_type_name;
    }

    public List<DiscoverModelItem> getDiscoverModelItems() {
        return model_items;
    }
}
