/*
 * Public-field holder for one goods card: its name, picture, price text and shop link, set without
 * checks.
 */
package com.pelnelix.ventures.devkit.view.goods;

/**
 * The goods a FloatingGoods card shows; goodsExternalUrl is its shop page.
 */
public class Goods {

    public String goodsName;
    public String goodsImg;
    public String price;
    public String goodsExternalUrl;
}
