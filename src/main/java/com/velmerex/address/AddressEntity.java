/*
 * Serializable address record read from the "address" intent extra; every field is a public
 * string.
 */
package com.velmerex.address;

import java.io.Serializable;

/**
 * 地址实体类
 */
public class AddressEntity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String account,area,city,mobile,zip,address,id,
	province,name,phone,isdefault,customerName,pcadetail;
}
