/*
 * Forwards each scroll change of the web view to one settable listener, after the platform has
 * handled it.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that passes every scroll change on to a listener.
 */
public class SimpleWebView extends WebView {
	private ScrollInterface mScrollInterface;

	public SimpleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCustomScrollChangeListener(ScrollInterface scrollInterface) {
		mScrollInterface = scrollInterface;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollInterface != null) {
			// The arguments are the new horizontal and vertical offsets, then the previous ones.
			// Nothing is called while no listener is set.
			mScrollInterface.onChanged(l, t, oldl, oldt);
		}
	}

	public interface ScrollInterface {
		void onChanged(int l, int t, int oldl, int oldt);
	}
}
