package com.db.oper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Look-ups in the local city table at the given path. Ids are the 6-digit area codes; level is 1
 * for provinces, 2 for cities and 3 for districts. A municipality (110000) has one city (110100)
 * of the same full name, which its districts (1101xx) carry as citycode.
 */
public class CityOper {
	private static final String COLUMNS = "select id, name, fullname, provincecode, citycode from city ";
	private SQLHelper helper;

	public CityOper(Context context, String path) {
		helper = new SQLHelper(context, path);
	}

	public City findById(String id) {
		return findOne("where id = ?", id);
	}

	/** Where a municipality and its city share the full name, the city. */
	public City findByFullName(String fullname) {
		return findOne("where fullname = ? order by level = 1, id", fullname);
	}

	public List<City> findByLevel(String level) {
		List<City> list = new ArrayList<City>();
		Cursor c = query("where level = ? order by id", level);
		while (c.moveToNext()) {
			list.add(city(c));
		}
		c.close();
		helper.close();
		return list;
	}

	/** The cities of a province. */
	public List<Area> findByProvinceCode(String provinceCode) {
		return areas("where provincecode = ? and level = 2 order by id", provinceCode);
	}

	/** The districts of a city. */
	public List<Area> findByCityCode(String cityCode) {
		return findByCityCode(cityCode, 3);
	}

	public List<Area> findByCityCode(String cityCode, int level) {
		return areas("where citycode = ? and level = ? order by id", cityCode, String.valueOf(level));
	}

	/** The row with a stored position nearest to the given one, or null. */
	public City findNearest(double lat, double lng) {
		double k = Math.cos(Math.toRadians(lat));
		k = k * k;
		return findOne("where lat is not null order by (lat - ?) * (lat - ?) + (lng - ?) * (lng - ?) * ? limit 1",
				String.valueOf(lat), String.valueOf(lat), String.valueOf(lng), String.valueOf(lng), String.valueOf(k));
	}

	private Cursor query(String where, String... args) {
		SQLiteDatabase db = helper.getReadableDatabase();
		return db.rawQuery(COLUMNS + where, args);
	}

	private City findOne(String where, String... args) {
		Cursor c = query(where, args);
		City city = c.moveToFirst() ? city(c) : null;
		c.close();
		helper.close();
		return city;
	}

	private List<Area> areas(String where, String... args) {
		List<Area> list = new ArrayList<Area>();
		Cursor c = query(where, args);
		while (c.moveToNext()) {
			list.add(new Area(c.getString(0), c.getString(2)));
		}
		c.close();
		helper.close();
		return list;
	}

	private static City city(Cursor c) {
		return new City(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4));
	}
}
