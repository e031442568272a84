/*
 * Plain string-field holder for one carousel entry: picture link, name, order1, type, pid, and the
 * linked subject name, product id and shop id.
 */
package com.velmerex.base.entity;

/**
 * 轮播图
 *
 */
public class Subject {

    public String id;
    /**
     * 图片链接
     */
    public String picture;
    public String order1;
    public String type;
    /**
     * 活动名称
     */
    public String name;
    public String pid;

    public String subjectName;
    public String productId;
    public String shopId;
}
