/*
 * Opens the app's local SQLite database at schema version 1 and, when the database is first
 * created, builds the single trolley table of cart rows, one per goods item with its shop,
 * variant, price and count.
 */
package com.torbedor.shejianmall.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteCreateHelper extends SQLiteOpenHelper {

	public SQLiteCreateHelper(Context context) {
		super(context, "shejianmall.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Price is stored as text, so any arithmetic on it has to convert the value first.
		String sql = "CREATE TABLE trolley"
				+ "(_id INTEGER NOT NULL PRIMARY KEY,"
				+ "goodsId varchar(10),goodsName varchar(50)," +
				"price varchar(50),classId varchar(10),shopId varchar(10),count INTEGER,variant_id varchar(10));";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
