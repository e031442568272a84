/*
 * Fields-only holder for the full set of values shown for one product, every one stored as a
 * public string, with no logic of its own.
 */
package com.velmerex.product.Bean;

public class ProductDetail {
	public String activityID; 
	public String catalogID;
	public String isTimePromotion; 
	public String giftID; 
	public String brandName; 
	public String shopName; 
	public String shopId; 
	public String productHTML; 
	public String title; 
	public String keywords; 
	public String description; 
	
	/**
	 * From here the fields repeat Product's names, such as id, name, price, vipPrice and unit,
	 * alongside extra detail values.
	 */
	public String id;
	public String name;
	public String price;
	public String vipPrice;
	public String nowPrice; 
	public String standard;
	public String unit;
	public String picture;
	public String maxPicture; 
	public String detailImage;
	public String sale;
	public String createID;
	public String createAccount;
	public String createtime;
	public String stock;
	public String hit;
	public String score;
	public String isnew;
	public String isCollect;
	public String isForbid;
	public String sellcount;
	public String introduce;
	public String searchKey;
	public String total0;
	public String status;
	public String images;
	public String sellNum;
}
