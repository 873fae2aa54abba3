/*
 * Callback invoked with a view when the next page should load.
 */
package com.ralneria.zz.widget.view.ultirecyclerview;

import android.view.View;

public interface OnListLoadNextPageListener {
    void onLoadNextPage(View view);
}
