/*
 * An AlertDialog subclass whose two protected constructors only pass the context and an optional
 * theme to the superclass, so instances come from subclasses or from this package.
 */
package com.ralneria.zz.events.readactivity.widget;

import android.app.AlertDialog;
import android.content.Context;

public class ReadDialog extends AlertDialog {

    protected ReadDialog(Context context) {
        super(context);
    }

    protected ReadDialog(Context context, int theme) {
        super(context, theme);
    }

}
