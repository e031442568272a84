package com.location.entity;

/**
 * A located position with the province, city and district that the local city table gives for it.
 * adCode is the district's area code (the city's when the table has no district there).
 */
public class Location {
	public double lat;
	public double lng;
	public String adCode;
	public String provinceName;
	public String cityName;
	public String areaName;
	public String address;
}
