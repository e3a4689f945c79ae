/*
 * Puts the menu under the menuResp key, next to the fields inherited from BaseResult.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The reply holding the publish menu.
 */
public class Menu extends BaseResult {

    @SerializedName("menuResp")
    public MenuResp menuResp;
}
