/*
 * Defines the raw SQLite database that holds the habitpreview and failnotes tables, and hands out
 * one process-wide helper through getInstance for the Db option classes to share. A schema change
 * is handled by dropping and recreating tables. clearAllDbData works separately, emptying the
 * LitePal-managed community tables.
 */
package com.ralneria.zz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.db.entity.LpCommunityFriends;
import com.ralneria.zz.db.entity.LpCommunityHottest;
import com.ralneria.zz.db.entity.LpCommunityNewest;
import com.ralneria.zz.db.entity.LpCommunitySmall;
import com.ralneria.zz.db.entity.LpPageJson;
import com.ralneria.zz.db.option.PageJsonOption;

import org.litepal.crud.DataSupport;

public class ZZSQLiteOpenHelper extends SQLiteOpenHelper {
	private final static String DB_NAME = "zz_data_db";
	/**
	 * Raising this number makes Android call onUpgrade on databases created with a lower version.
	 */
	private final static int version = 4;

	private static ZZSQLiteOpenHelper zzsqLiteOpenHelper = null;

	/**
	 * Creates the helper lazily from the application context on the first call. It is synchronized
	 * so that concurrent first calls still create only one instance.
	 */
	public static synchronized ZZSQLiteOpenHelper getInstance(){
		if(zzsqLiteOpenHelper == null){
			zzsqLiteOpenHelper = new ZZSQLiteOpenHelper(ZZApplication.getContext());
		}
		return zzsqLiteOpenHelper;
	}

	public ZZSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL("CREATE TABLE habitpreview (mJson TEXT)");
		sqLiteDatabase.execSQL("CREATE TABLE failnotes (UserId INTEGER, HabitId INTEGER, CheckInId INTEGER, CurrentDay INTEGER, MindNote TEXT, HabitName TEXT, SyncFlag INTEGER, SendFlag INTEGER, CheckInTime INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// Every upgrade, from any old version, drops these five tables and their rows. onCreate
		// then recreates only habitpreview and failnotes.
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS newest");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS hottest");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS friends");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS failnotes");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS habitpreview");
		onCreate(sqLiteDatabase);
	}

	/**
	 * With isAll true all five entity tables are emptied. With isAll false only the friends and
	 * small tables are emptied and PageJsonOption delete is called with 1 and 2, so the hottest
	 * and newest tables keep their rows.
	 */
	public void clearAllDbData(boolean isAll){
		if(isAll){
			DataSupport.deleteAll(LpCommunityFriends.class);
			DataSupport.deleteAll(LpCommunityHottest.class);
			DataSupport.deleteAll(LpCommunityNewest.class);
			DataSupport.deleteAll(LpCommunitySmall.class);
			DataSupport.deleteAll(LpPageJson.class);
		}else{
			DataSupport.deleteAll(LpCommunityFriends.class);
			DataSupport.deleteAll(LpCommunitySmall.class);
			PageJsonOption.getInstance().delete(1);
			PageJsonOption.getInstance().delete(2);
		}

	}
}
