/*
 * Base dialog for full-screen guide overlays: a subclass supplies the content view, and
 * construction installs it with no title and a guide background.
 */
package com.ralneria.zz.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralneria.zz.R;

public abstract class UserGuideCover extends Dialog {

	public UserGuideCover(Context context) {
		super(context);
		gudieInit();
	}

	public UserGuideCover(Context context, int theme) {
		super(context, theme);
		gudieInit();
	}

	/**
	 * The title feature must be requested before setContentView. createContentView runs inside the
	 * super constructor, before subclass fields are initialised, so it must not rely on them.
	 */
	private void gudieInit() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(createContentView());
		getWindow().setBackgroundDrawableResource(R.drawable.bg_user_guide_cover);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
	}

	public abstract View createContentView();
	
}
