/*
 * Fills each grid cell with the drawable that getExpressionRes finds for the cell's name. When the
 * lookup returns -1, the image is cleared, so a reused cell shows nothing left over. Subclasses
 * change only the lookup, as ExpressionBigAdapter does.
 */
package com.ralneria.zz.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralneria.zz.R;
import com.ralneria.zz.util.SmileyParser;

import java.util.List;

/**
 * Grid cells of the small smileys, each named by its SmileyParser text. Padding names (empty) show
 * nothing.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {
	public ExpressionAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_smiley, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_item);
		int resId = getExpressionRes(getItem(position));
		if (resId != -1) {
			iv.setImageResource(resId);
		} else {
			iv.setImageDrawable(null);
		}
		return convertView;
	}

	/**
	 * Hook for subclasses; -1 means the name has no image, as with empty padding names.
	 */
	protected int getExpressionRes(String name) {
		return SmileyParser.getExpressionRes(name);
	}
}
