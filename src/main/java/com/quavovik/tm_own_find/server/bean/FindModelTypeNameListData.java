/*
 * Gson bean for one entry of the discover data array; the fields keep the JSON's snake_case names,
 * and model_list may be null.
 */
package com.quavovik.tm_own_find.server.bean;

import java.util.List;

import com.quavovik.tm_own_find.view.discover_new.bean.DiscoverModelList;

/**
 * 发现页的一个分类：分类名及其下的模块分组
 */
public class FindModelTypeNameListData {
    private String type_name;
    private List<DiscoverModelList> model_list;

    public String getType_name() {
        return type_name;
    }

    public List<DiscoverModelList> getModel_list() {
        return model_list;
    }
}
