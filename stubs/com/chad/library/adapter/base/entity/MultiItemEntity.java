/* Stand-in for BRVAH 2.9's MultiItemEntity (see BaseQuickAdapter): an item that names its row type. */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
