/*
 * Reads and writes failure mind notes in the failnotes table through the shared ZZSQLiteOpenHelper
 * singleton. Every method is synchronized on the instance, gets the database from the helper, runs
 * one statement and closes it again. find turns each result row back into a FailMindNoteDbData
 * through cursorToDbData.
 */
package com.ralneria.zz.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FailMindNoteDbOption {
	/**
	 * Column list and nine placeholders for the insert. save fills its argument array in exactly
	 * this order, so the two must change together.
	 */
	private final static String INSERT_ELEMENT = "(UserId, HabitId, CheckInId, CurrentDay, MindNote, HabitName, SyncFlag, SendFlag, CheckInTime) values(?,?,?,?,?,?,?,?,?)";

	private ZZSQLiteOpenHelper zzsqLiteOpenHelper;

	public FailMindNoteDbOption(Context context) {
		zzsqLiteOpenHelper = ZZSQLiteOpenHelper.getInstance();
	}

	synchronized public void save(FailMindNoteDbData data) {
		if (data != null) {
			SQLiteDatabase sqLiteDatabase = zzsqLiteOpenHelper.getWritableDatabase();
			// acquireReference is matched by the close below, and close on an SQLiteDatabase
			// releases only one reference. The database object shared through the helper therefore
			// stays open for other callers.
			sqLiteDatabase.acquireReference();
			Object[] object = {
					data.getUserId(),
					data.getHabitId(),
					data.getCheckInId(),
					data.getCurrentDay(),
					data.getMindNote(),
					data.getHabitName(),
					data.getSyncFlag(),
					data.getSendFlag(),
					data.getCheckInTime()
			};
			sqLiteDatabase.execSQL("insert into failnotes"+INSERT_ELEMENT, object);
		   	sqLiteDatabase.close();
		}
	}

	/**
	 * Returns true whether or not the delete threw; any exception is only printed.
	 */
	synchronized public boolean deleteDbDataByCheckInId(long userId, long checkinId){
		SQLiteDatabase sqLiteDatabase = zzsqLiteOpenHelper.getWritableDatabase();
		sqLiteDatabase.acquireReference();
		try {
			Object[] object = {userId, checkinId};
			String sql = "delete from failnotes where UserId=? and CheckInId=?";
			sqLiteDatabase.execSQL(sql, object);
		}catch (Exception e) {
			e.printStackTrace();
		}
		sqLiteDatabase.close();
		return true;
	}

	/**
	 * Removes every note for the habit whatever its UserId, binding the id as a string parameter.
	 */
	synchronized public boolean deleteAll(long longhabit) {
		SQLiteDatabase sqLiteDatabase = zzsqLiteOpenHelper.getWritableDatabase();
		sqLiteDatabase.acquireReference();
		try {
			String sql = "delete from failnotes where HabitId=?";
			sqLiteDatabase.execSQL(sql, new String[]{String.valueOf(longhabit)});
		}catch (Exception e) {
			e.printStackTrace();
		}
		sqLiteDatabase.close();
		return true;
	}

	synchronized public List<FailMindNoteDbData> find(long userId, long habitId){
		List<FailMindNoteDbData> dbDatas = new ArrayList<>();
		SQLiteDatabase sqLiteDatabase = zzsqLiteOpenHelper.getReadableDatabase();
		sqLiteDatabase.acquireReference();
		Cursor cursor = sqLiteDatabase.rawQuery("select * from failnotes where UserId=? and HabitId=?", new String[]{String.valueOf(userId), String.valueOf(habitId)});
		// An empty list, not null, comes back when no row matches both ids.
		while (cursor.moveToNext()) {
			dbDatas.add(cursorToDbData(cursor));
		}
		cursor.close();
		sqLiteDatabase.close();
		return dbDatas;
	}

	/**
	 * Each column is looked up by name, so the mapping does not depend on the column order that
	 * select * returns.
	 */
	private FailMindNoteDbData cursorToDbData(Cursor cursor) {
		return new FailMindNoteDbData(
				cursor.getLong(cursor.getColumnIndex("UserId")),
				cursor.getLong(cursor.getColumnIndex("HabitId")),
				cursor.getLong(cursor.getColumnIndex("CheckInId")),
				cursor.getInt(cursor.getColumnIndex("CurrentDay")),
				cursor.getString(cursor.getColumnIndex("MindNote")),
				cursor.getString(cursor.getColumnIndex("HabitName")),
				cursor.getInt(cursor.getColumnIndex("SyncFlag")),
				cursor.getInt(cursor.getColumnIndex("SendFlag")),
				cursor.getLong(cursor.getColumnIndex("CheckInTime"))
		);
	}
}
