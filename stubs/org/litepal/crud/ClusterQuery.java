// Stand-in for LitePal (org.litepal.crud.ClusterQuery): a query built by DataSupport.where /
// order / limit and run by find.
package org.litepal.crud;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClusterQuery {
	private String[] mConditions;
	private String mOrder;
	private String mLimit;

	ClusterQuery() {
	}

	static String clause(String[] conditions) {
		return conditions == null || conditions.length == 0 ? null : conditions[0];
	}

	static String[] args(String[] conditions) {
		return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	public ClusterQuery where(String... conditions) {
		mConditions = conditions;
		return this;
	}

	public ClusterQuery order(String column) {
		mOrder = column;
		return this;
	}

	public ClusterQuery limit(int value) {
		mLimit = String.valueOf(value);
		return this;
	}

	public <T> List<T> find(Class<T> modelClass) {
		LitePalStore.Table table = LitePalStore.table(modelClass);
		List<T> result = new ArrayList<T>();
		Cursor cursor = LitePalStore.db().query(table.name, null, clause(mConditions), args(mConditions), null, null,
				mOrder, mLimit);
		try {
			while (cursor.moveToNext()) {
				result.add(modelClass.cast(table.read(cursor)));
			}
		} finally {
			cursor.close();
		}
		return result;
	}
}
