/*
 * Reuses ExpressionAdapter's cells and swaps only the lookup to SmileyParser's big-expression
 * table; -1 still leaves the cell empty.
 */
package com.ralneria.zz.chat;

import android.content.Context;

import com.ralneria.zz.util.SmileyParser;

import java.util.List;

/**
 * Grid cells of the big expressions (stickers).
 */
public class ExpressionBigAdapter extends ExpressionAdapter {
	public ExpressionBigAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}

	@Override
	protected int getExpressionRes(String name) {
		return SmileyParser.getExpressionBigRes(name);
	}
}
