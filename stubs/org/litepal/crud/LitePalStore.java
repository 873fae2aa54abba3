// Stand-in for LitePal's storage: one SQLite file for all entity classes. A class's table is made
// on its first use from its fields (int, long, boolean, float, double, String and their boxes;
// a field named "id" is the row key), with the options of its @Column annotations.
package org.litepal.crud;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.annotation.Column;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class LitePalStore extends SQLiteOpenHelper {
	/**
	 * The file name is fixed here, where LitePal takes the database name from its litepal.xml
	 * configuration.
	 */
	private static final String DB_NAME = "litepal.db";
	private static LitePalStore sStore;
	private final Application mApp;
	private final Map<Class<?>, Table> mTables = new HashMap<Class<?>, Table>();

	private LitePalStore(Application app) {
		super(app, DB_NAME, null, 1);
		mApp = app;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are made on the first use of each entity class.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}

	/** The store of the running application (a new one when the application changed). */
	private static synchronized LitePalStore store() {
		Application app = currentApplication();
		if (sStore == null || sStore.mApp != app) {
			sStore = new LitePalStore(app);
		}
		return sStore;
	}

	private static Application currentApplication() {
		try {
			// LitePal takes its context from LitePal.initialize or LitePalApplication; this stub
			// asks the hidden ActivityThread.currentApplication by reflection and throws when it
			// fails.
			return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("no application to store in", e);
		}
	}

	static SQLiteDatabase db() {
		return store().getWritableDatabase();
	}

	static Table table(Class<?> modelClass) {
		LitePalStore store = store();
		synchronized (store) {
			Table table = store.mTables.get(modelClass);
			if (table == null) {
				table = new Table(modelClass);
				// Schema changes are never applied: createSql uses CREATE TABLE IF NOT EXISTS, so
				// a field added to an entity after its table exists gets no column, where LitePal
				// alters tables when the version in litepal.xml rises.
				store.getWritableDatabase().execSQL(table.createSql());
				store.mTables.put(modelClass, table);
			}
			return table;
		}
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return type == String.class ? "TEXT" : null;
	}

	static final class Table {
		final String name;
		private final Class<?> mClass;
		private final List<Field> mFields = new ArrayList<Field>();
		private Field mIdField;

		Table(Class<?> modelClass) {
			mClass = modelClass;
			name = modelClass.getSimpleName().toLowerCase(Locale.US);
			for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int mod = f.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || sqlType(f.getType()) == null) {
						continue;
					}
					f.setAccessible(true);
					if (f.getName().equalsIgnoreCase("id")) {
						mIdField = f;
					} else {
						mFields.add(f);
					}
				}
			}
		}

		String createSql() {
			StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
					.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : mFields) {
				sb.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
				Column column = f.getAnnotation(Column.class);
				if (column != null && column.unique()) {
					sb.append(" UNIQUE");
				}
				if (column != null && column.defaultValue().length() > 0) {
					sb.append(" DEFAULT ").append(DatabaseUtils.sqlEscapeString(column.defaultValue()));
				}
			}
			return sb.append(')').toString();
		}

		ContentValues values(Object entity) {
			ContentValues cv = new ContentValues();
			try {
				for (Field f : mFields) {
					Object v = f.get(entity);
					String col = f.getName();
					if (v == null) {
						cv.putNull(col);
					} else if (v instanceof Integer) {
						cv.put(col, (Integer) v);
					} else if (v instanceof Long) {
						cv.put(col, (Long) v);
					} else if (v instanceof Boolean) {
						cv.put(col, (Boolean) v);
					} else if (v instanceof Float) {
						cv.put(col, (Float) v);
					} else if (v instanceof Double) {
						cv.put(col, (Double) v);
					} else {
						cv.put(col, (String) v);
					}
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			return cv;
		}

		void assignId(DataSupport entity, long id) {
			entity.baseObjId = id;
			try {
				if (mIdField != null) {
					mIdField.set(entity, mIdField.getType() == int.class || mIdField.getType() == Integer.class ? (int) id : id);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}

		/** Builds an entity from the cursor's row (through its shortest constructor, given defaults). */
		DataSupport read(Cursor cursor) {
			try {
				Constructor<?> best = null;
				for (Constructor<?> c : mClass.getDeclaredConstructors()) {
					if (best == null || c.getParameterTypes().length < best.getParameterTypes().length) {
						best = c;
					}
				}
				best.setAccessible(true);
				Class<?>[] types = best.getParameterTypes();
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					args[i] = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0) : null;
				}
				DataSupport entity = (DataSupport) best.newInstance(args);
				for (Field f : mFields) {
					int i = cursor.getColumnIndex(f.getName());
					Class<?> t = f.getType();
					if (i < 0 || cursor.isNull(i)) {
						if (i >= 0 && !t.isPrimitive()) {
							f.set(entity, null);
						}
					} else if (t == int.class || t == Integer.class) {
						f.set(entity, cursor.getInt(i));
					} else if (t == long.class || t == Long.class) {
						f.set(entity, cursor.getLong(i));
					} else if (t == boolean.class || t == Boolean.class) {
						f.set(entity, cursor.getInt(i) != 0);
					} else if (t == float.class || t == Float.class) {
						f.set(entity, cursor.getFloat(i));
					} else if (t == double.class || t == Double.class) {
						f.set(entity, cursor.getDouble(i));
					} else {
						f.set(entity, cursor.getString(i));
					}
				}
				assignId(entity, cursor.getLong(cursor.getColumnIndex("id")));
				return entity;
			} catch (Exception e) {
				throw new IllegalStateException("cannot read a " + mClass.getSimpleName(), e);
			}
		}
	}
}
