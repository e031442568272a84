/*
 * Data holder for an order's delivery details: recipient, phones, address parts and delivery time.
 */
package com.velmerex.order.bean;

public class Ordership {

	public String shipname;
	public String customerName;
	public String province;
	public String phone;
	public String tel;
	public String city;
	public String area;
	public String shipaddress;
	public String distributionDate;
	public String distributionTime;

}
