/*
 * AlertDialog subclass with two protected constructors, so only subclasses or same-package code
 * can create one.
 */
package com.ralneria.zz.events.spokenactivity.widget;

import android.app.AlertDialog;
import android.content.Context;

public class SpokenDialog extends AlertDialog{

	protected SpokenDialog(Context context) {
		super(context);
	}

	protected SpokenDialog(Context context, int theme) {
		super(context, theme);
	}

}
