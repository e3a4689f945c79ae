package me.bravanex.android.devkit.page;

import java.util.List;

/**
 * 一页接口数据，交给 {@link PageHelper#load(PageModel)}
 *
 * @param <T> 列表项类型
 */
public class PageModel<T> {

    /**
     * 本页数据，为null时按请求失败处理
     */
    public List<T> data;

    /**
     * 数据总条数，用来计算总页数
     */
    public int total;
}
