/*
 * Holds one product evaluation entry; every field, ids included, is a public string.
 */
package com.velmerex.product.Bean;

public class ProductEva {

	public String id;
	public String userId;
	public String nickname;
	public String commentLevel;
	public String content;
	public String createTime;
	public String busineId;
	public String orderId;
	public String productId;
	public String shopId;
}
