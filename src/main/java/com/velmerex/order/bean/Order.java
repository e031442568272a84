/*
 * Data holder for one order, with every value kept as a string. The product lines arrive as JSON
 * text in orderdetail and become the orderProducts list only when setOrderDetail is called.
 */
package com.velmerex.order.bean;

import com.util.JsonUtil;

import java.util.List;

public class Order {

	public String id;
	public String orderNo;
	public String amount;
	public String quantity;
	public String distributionTime;
	public String distributionDate;
	public String orderdetail;
	public List<OrderProduct> orderProducts;
	public String paystatus;
	public String status;
	public String createdate;
	public String invoiceContent;
	public String invoiceHeader;
	public String comment;
	public String isInvoice;
	public String invoiceType;
	public String payType;
	public String fee;
	public String isRefund;
	public String ordership;

	/**
	 * Call after orderdetail is filled. Until then orderProducts stays null, and each call
	 * replaces the earlier list.
	 */
	public void setOrderDetail() {
		orderProducts = JsonUtil.toObjectList(orderdetail, OrderProduct.class);
	}

}
