package com.velmerex.base.entity;

/**
 * 产品分类
 *
 */
public class Category {
    /**
     * 分类ID
     */
    public String id;
    /**
     * 分类-父级ID
     */
    public String pid;
    /**
     * 排序号
     */
    public String Order1;
    /**
     * 是否在导航栏显示
     */
    public String showInNav;
    /**
     * 分类名称
     */
    public String name;
    /**
     * 分类关联三级分类名称串
     */
    public String threeProductNames;
	/**
	 * 分组的分类
	 */
	public String type;
    /**
     * 分类大图URL
     */
    public String url;
}
