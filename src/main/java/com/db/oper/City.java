package com.db.oper;

/**
 * A row of the city table: a province (level 1), city (2) or district (3), its id being the area code.
 */
public class City {
	private String id;
	private String name;
	private String fullname;
	private String provincecode;
	private String citycode;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFullname() {
		return fullname;
	}

	/** The province id of a city or district. */
	public String getProvincecode() {
		return provincecode;
	}

	/** The city id of a district (a municipality's province id); empty for the others. */
	public String getCitycode() {
		return citycode;
	}

	City(String id, String name, String fullname, String provincecode, String citycode) {
		this.id = id;
		this.name = name;
		this.fullname = fullname;
		this.provincecode = provincecode;
		this.citycode = citycode;
	}
}
