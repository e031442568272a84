/*
 * Serializable data holder for one product entry in a shopping cart, with every value, prices and
 * counts included, kept as a string.
 */
package com.velmerex.order.bean;

import java.io.Serializable;

public class ShoppingCar implements Serializable{
	
    /**
     * Fixed serialization version; without it Java derives one from the class shape.
     */
    private static final long serialVersionUID = 1L;

	public String id;
	public String activityID;
	public String name;
	public String price;
	public String vipPrice;
	public String createtime;
	public String status;
	public String title;
	public String introduce;
	public String sellcount;
	public String images;
	public String picture;
	public String maxPicture;
	public String detailImage;
	public String productHTML;
	public String score;
	public String hit;
	public String sellNum;
	public String keywords;
	public String description;
	public String searchKey;
	public String sale;
	public String stock;
	public String catalogID;
	public String isForbid;
	public String isnew;
	public String createAccount;
	public String createID;
	public String nowPrice;
	public String isTimePromotion;
	public String standard;
	public String unit;
	public String giftID;
	public String total0;
	public String shopId;
	public String shopName;
	/**
	 * Starts as "0", while every other field starts as null.
	 */
	public String isCheck="0";

}
