/*
 * Plain holder for one product review: product, name, star level, text.
 */
package com.velmerex.order.bean;

public class Eva {
	public String productId = "";
	public String productName = " ";
	public int evaLeve = 5;
	public String evaContent = "";
}
