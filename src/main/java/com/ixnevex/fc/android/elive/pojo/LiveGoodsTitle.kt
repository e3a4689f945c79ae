package com.ixnevex.fc.android.elive.pojo

/**
 * Group title of the goods list: 1 hot sellers, 2 all goods
 */
class LiveGoodsTitle(val type: Int)
