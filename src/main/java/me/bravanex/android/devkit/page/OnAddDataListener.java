package me.bravanex.android.devkit.page;

import java.util.List;

/**
 * {@link PageHelper} 新增数据回调
 */
public interface OnAddDataListener<T> {

    /**
     * @param data  本页数据
     * @param clear true 为首页数据（列表刷新），false 为追加的下一页
     */
    void onAddData(List<T> data, boolean clear);
}
