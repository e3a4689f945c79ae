package com.ixnevex.fc.android.elive.pojo

/**
 * 商品列表的分组标题：1 热卖，2 全部商品
 */
class LiveGoodsTitle(val type: Int)
