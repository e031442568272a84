/*
 * Plain data holder for one product row; every value is a string, and isCheck starts as "0".
 */
package com.velmerex.product.Bean;

public class Product {

	public String id;
	public String name;// 商品名称
	public String price;// 价格
	public String vipPrice;
	public String standard;// 规格
	public String unit;// 单位
	public String catalogID;
	public String introduce;// 简介
	public String picture;// 图片路径
	public String isCheck = "0";
}
