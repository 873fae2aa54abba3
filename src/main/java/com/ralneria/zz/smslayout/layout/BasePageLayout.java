package com.ralneria.zz.smslayout.layout;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

/**
 * Page built in code: the SMS title bar (plain or with search) over the content a subclass adds.
 */
public abstract class BasePageLayout {
	protected Context context;
	private final LinearLayout layout;

	public BasePageLayout(Context context, boolean isSearch) {
		this.context = context;
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.addView(TitleLayout.create(context, isSearch));
		onCreateContent(layout);
	}

	protected abstract void onCreateContent(LinearLayout rootView);

	public LinearLayout getLayout() {
		return layout;
	}
}
