// Stand-in for MobTools' resource lookup (com.mob.tools.utils.R): finds the app's own resources
// by name; 0 when there is none.
package com.mob.tools.utils;

import android.content.Context;

public class R {
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
