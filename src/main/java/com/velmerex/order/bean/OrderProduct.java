/*
 * Data holder for one product line of an order, the type Order's detail JSON parses into.
 */
package com.velmerex.order.bean;

public class OrderProduct {

	public String catalogID;
	public String productID;
	public String productName;
	public String price;
	public String unit;
	public String number;
	public String total0;
	public String picture;
	public String specInfo;

}
