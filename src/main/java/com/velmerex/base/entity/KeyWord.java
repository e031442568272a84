/*
 * Plain data holder pairing an entry id with a product name and product id.
 */
package com.velmerex.base.entity;

/**
 * 关键字
 *
 */
public class KeyWord {

    public String id;

    public String productName;

    public String productId;
}
