package com.db.oper;

/**
 * A city or district as listed under its province or city: its id and full name.
 */
public class Area {
	public String id;
	public String name;

	Area(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
