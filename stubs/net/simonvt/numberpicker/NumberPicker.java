// Stand-in for the simonvt NumberPicker backport (net.simonvt.numberpicker.NumberPicker): wraps
// Android's own NumberPicker.
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Locale;

public class NumberPicker extends FrameLayout {

	/** Turns a value into the text shown for it. */
	public interface Formatter {
		String format(int value);
	}

	private final android.widget.NumberPicker mPicker;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Unlike the simonvt backport, which is itself a LinearLayout that draws its own picker,
		// this stub hands all drawing and input to the platform NumberPicker it holds.
		mPicker = new android.widget.NumberPicker(context);
		addView(mPicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Shows values below 10 with a leading zero, e.g. "07". */
	public static Formatter getTwoDigitFormatter() {
		return new Formatter() {
			@Override
			public String format(int value) {
				return String.format(Locale.US, "%02d", value);
			}
		};
	}

	public void setFormatter(final Formatter formatter) {
		mPicker.setFormatter(formatter == null ? null : new android.widget.NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return formatter.format(value);
			}
		});
	}

	public void setMinValue(int minValue) {
		mPicker.setMinValue(minValue);
	}

	public void setMaxValue(int maxValue) {
		mPicker.setMaxValue(maxValue);
	}

	public void setValue(int value) {
		mPicker.setValue(value);
	}

	public int getValue() {
		return mPicker.getValue();
	}
}
