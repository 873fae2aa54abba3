/*
 * Fills a page body with a country list view that stretches to take the page's remaining vertical
 * space.
 */
package com.ralneria.zz.smslayout.layout;

import android.content.Context;
import android.widget.LinearLayout;

import com.ralneria.zz.smslayout.CountryListView;

public class CountryListPageLayout extends BasePageLayout {

	public CountryListPageLayout(Context context) {
		super(context, true);
	}
	
	@Override
	protected void onCreateContent(LinearLayout rootView) {
		CountryListView view = new CountryListView(context);
		view.setId(1881145362);
		// Height is WRAP_CONTENT, but weight 1 lets the list expand into whatever height the root
		// layout has left over.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		view.setLayoutParams(params);
		rootView.addView(view);
	}

}
