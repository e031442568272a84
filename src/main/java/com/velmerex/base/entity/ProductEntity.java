/*
 * Plain data holder for one product listing, all fields strings: id, name, image, original and
 * current price, buy and like counts, nowTime and highlineTime.
 */
package com.velmerex.base.entity;

/**
 * 商品
 */
public class ProductEntity {

    public String newProductId;
    public String nowTime;
    public String highlineTime;
    public String productName;
    public String productShowImage;
    public String originalPrice;
    public String productPrice;
    public String buyCount;
    public String likeCount;
}
