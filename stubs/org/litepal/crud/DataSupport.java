// Stand-in for LitePal (org.litepal.crud.DataSupport): the base of stored entities. Each entity
// class gets a SQLite table (see LitePalStore) named after it, with an "id" key and a column per
// field; values always go in as bound parameters.
package org.litepal.crud;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;

public class DataSupport {
	/** The row id once stored; 0 before. */
	long baseObjId;

	/** Inserts the entity, or rewrites its row when it is already stored. */
	public synchronized boolean save() {
		LitePalStore.Table table = LitePalStore.table(getClass());
		SQLiteDatabase db = LitePalStore.db();
		if (baseObjId > 0 && update(baseObjId) > 0) {
			return true;
		}
		long id = db.insert(table.name, null, table.values(this));
		if (id == -1) {
			return false;
		}
		table.assignId(this, id);
		return true;
	}

	/** Writes this entity's fields into the row with that id. */
	public synchronized int update(long id) {
		LitePalStore.Table table = LitePalStore.table(getClass());
		return LitePalStore.db().update(table.name, table.values(this), "id = ?", new String[] {String.valueOf(id)});
	}

	/** Makes the next update write the field's default; this update writes every field, defaults included. */
	public void setToDefault(String fieldName) {
	}

	public synchronized int delete() {
		if (baseObjId <= 0) {
			return 0;
		}
		LitePalStore.Table table = LitePalStore.table(getClass());
		int rows = LitePalStore.db().delete(table.name, "id = ?", new String[] {String.valueOf(baseObjId)});
		table.assignId(this, 0);
		return rows;
	}

	/** @param conditions a where clause with "?" placeholders, then their values */
	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery().where(conditions);
	}

	public static ClusterQuery order(String column) {
		return new ClusterQuery().order(column);
	}

	public static ClusterQuery limit(int value) {
		return new ClusterQuery().limit(value);
	}

	public static int count(Class<?> modelClass) {
		return (int) DatabaseUtils.queryNumEntries(LitePalStore.db(), LitePalStore.table(modelClass).name);
	}

	/** Deletes the rows matching the conditions (where clause, then values); all without. */
	public static int deleteAll(Class<?> modelClass, String... conditions) {
		LitePalStore.Table table = LitePalStore.table(modelClass);
		return LitePalStore.db().delete(table.name, ClusterQuery.clause(conditions), ClusterQuery.args(conditions));
	}

	public static <T extends DataSupport> void saveAll(Collection<T> collection) {
		SQLiteDatabase db = LitePalStore.db();
		db.beginTransaction();
		try {
			for (T item : collection) {
				item.save();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
