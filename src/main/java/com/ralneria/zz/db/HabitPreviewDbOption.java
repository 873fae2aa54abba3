/*
 * Caches a single JSON text in the habitpreview table. save replaces whatever is stored, find
 * reads it back and parses it with HabitAPI.parseHabitListPreview, and clearDbDataByType empties
 * the table.
 */
package com.ralneria.zz.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.util.DataBean;

public class HabitPreviewDbOption {
	private final static String INSERT_ELEMENT = "(mJson) values(?)";
	private ZZSQLiteOpenHelper zzsqLiteOpenHelper;
	public HabitPreviewDbOption(Context context) {
		zzsqLiteOpenHelper = ZZSQLiteOpenHelper.getInstance();
	}
	synchronized public void save(String mJson) {
		SQLiteDatabase sqLiteDatabase = zzsqLiteOpenHelper.getWritableDatabase();
		try {
			// Deleting first keeps the table at one row at most, and that is the row find reads
			// with limit 1.
			sqLiteDatabase.execSQL("delete from habitpreview");
			Object[] object = {
					mJson
			};
			sqLiteDatabase.execSQL("insert into habitpreview"+INSERT_ELEMENT, object);
		}catch (Exception e) {
			e.printStackTrace();
		}
		sqLiteDatabase.close();
	}

	/**
	 * Yields null when the table is empty or when reading or parsing throws.
	 */
	synchronized public DataBean find(){
		DataBean dataBean = null;
		SQLiteDatabase sqLiteDatabase = zzsqLiteOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		try{
			cursor = sqLiteDatabase.rawQuery("select * from habitpreview limit 1", null);
			if (cursor.moveToNext() && cursor.getPosition() == 0) {
				dataBean = HabitAPI.parseHabitListPreview(cursor.getString(cursor.getColumnIndex("mJson")));
			}
		}catch (Exception e){
			dataBean = null;
		}
		if (cursor != null) {
			cursor.close();
		}
		// No acquireReference precedes this close, so it releases the helper's own reference. The
		// next getReadableDatabase or getWritableDatabase call reopens the file.
		sqLiteDatabase.close();
		return dataBean;
	}

	synchronized public boolean clearDbDataByType(){
		SQLiteDatabase sqLiteDatabase = zzsqLiteOpenHelper.getWritableDatabase();
		try {
			sqLiteDatabase.execSQL("delete from habitpreview");
		}catch (Exception e) {
			e.printStackTrace();
		}
		sqLiteDatabase.close();
		return true;
	}
}
