/*
 * SQLiteOpenHelper for the city database; the one-argument constructor uses
 * ContentUtils.databasepath and the other takes any path. At version 1 with an empty onUpgrade,
 * onCreate builds and fills the table once per database file, and later opens reuse it as is.
 */
package com.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.config.ContentUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Opens the local city database at the given path. On first use the city table is created and
 * filled from assets/city.csv (id, name, fullname, level, provincecode, citycode, lat, lng).
 */
public class SQLHelper extends SQLiteOpenHelper {
	private Context context;

	public SQLHelper(Context context) {
		this(context, ContentUtils.databasepath);
	}

	public SQLHelper(Context context, String path) {
		super(context, path, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table city (id text primary key, name text, fullname text, level integer,"
				+ " provincecode text, citycode text, lat real, lng real)");
		// onCreate runs inside the helper's transaction, so rethrowing an I/O failure as a
		// RuntimeException rolls back the half-filled table and the next open tries creation
		// again.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("city.csv"), "UTF-8"));
			try {
				reader.readLine();// 表头
				String line;
				while ((line = reader.readLine()) != null) {
					// Limit -1 keeps trailing empty fields, so a row with blank lat and lng still
					// splits into eight values, and those blanks are stored as NULL.
					String[] v = line.split(",", -1);
					db.execSQL("insert into city values (?,?,?,?,?,?,?,?)", new Object[] { v[0], v[1], v[2],
							Integer.valueOf(v[3]), v[4], v[5], v[6].equals("") ? null : Double.valueOf(v[6]),
							v[7].equals("") ? null : Double.valueOf(v[7]) });
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
