/*
 * TextView that shows a number and shrinks its text size as the number's string form gets longer.
 */
package com.ralneria.zz.events.payactivity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoTextSizeTextView extends TextView
{
	private static final int DEFAULT_TEXT_SIZE = 112;

	public AutoTextSizeTextView(Context context)
	{
		super(context);
		init();
	}

	public AutoTextSizeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public AutoTextSizeTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	private void init()
	{

	}

	public void setPAYText(double txt) {
		setText(String.valueOf(txt));
		long len = getText().toString().length();
		setPAYTextSize(len);
	}

	/**
	 * Maps character count to a size in sp. For example, 1234.5 becomes "1234.5", 6 characters, so
	 * 104; 12345.67 has 8 characters, so 87. Lengths above 10 match no branch and keep the
	 * previous size.
	 */
	private void setPAYTextSize(long len)
	{
		if (len <= 5)
		{
			setTextSize(DEFAULT_TEXT_SIZE);
		}
		if (len == 6)
		{
			setTextSize(104);
		}
		if (len == 7 || len == 8)
		{
			setTextSize(87);
		}
		if (len == 9 || len ==10)
		{
			setTextSize(64);
		}
	}
}
