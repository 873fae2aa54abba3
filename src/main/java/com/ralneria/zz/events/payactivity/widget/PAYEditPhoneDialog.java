/*
 * Builds a dialog whose body is a single phone-number field with a thin theme-colored underline,
 * and lets callers read or configure that field. The right button forwards each click to
 * mRightBtnClickListener when one is set. mEditText is only created inside createContainerView, so
 * the getters and setters assume that method has already run. dismiss hides the soft keyboard for
 * the field before the dialog closes.
 */
package com.ralneria.zz.events.payactivity.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.util.Tool;

public class PAYEditPhoneDialog extends BaseDialog {

	protected EditText mEditText;

	/**
	 * @param context
	 */
	public PAYEditPhoneDialog(Context context) {
		super(context);
		// Resize mode lets the window shrink above the soft keyboard so the field stays visible
		// while typing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, a tap on the right button does nothing; this handler does
				// not dismiss the dialog.
				if (mRightBtnClickListener != null) {
					mRightBtnClickListener.onClick();
				}
			}
		});
	}

	@Override
	public View createContainerView() {
		LinearLayout llContainer = new LinearLayout(getContext());
		llContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		llContainer.setOrientation(LinearLayout.VERTICAL);

		mEditText = new EditText(getContext());
		mEditText.setInputType(InputType.TYPE_CLASS_PHONE);

		android.widget.RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mEditText.setLayoutParams(params1);
		llContainer.addView(mEditText);
		mEditText.setTextColor(getContext().getResources().getColor(R.color.dialog_text_color_second));
		mEditText.setTextSize(13);
		// Removing the background leaves the underline view added below as the field's only
		// visible border.
		mEditText.setBackgroundResource(0);
		mEditText.setGravity(Gravity.BOTTOM);

		mEditText.setLineSpacing(3, 1);
		// The field grows with its text up to 180dp, and the 45dp right padding keeps text from
		// reaching its right edge.
		mEditText.setMaxHeight(Tool.dip2px(180));
		mEditText.setPadding(Tool.dip2px(1), 0, Tool.dip2px(45), Tool.dip2px(4));

		View view = new View(getContext());
		// Height is one pixel more than whatever dip2px(1) yields, so the line stays visible even
		// where 1dp rounds to a single pixel.
		android.widget.RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Tool.dip2px(1) + 1);
		view.setLayoutParams(params2);
		view.setBackgroundColor(getContext().getResources().getColor(R.color.theme_color));

		llContainer.addView(view);

		int padding = Tool.dip2px(29);
		// The padding goes on the base dialog's container from getContainer(), not on llContainer.
		getContainer().setPadding(padding, Tool.dip2px(10), padding, Tool.dip2px(9));
		return llContainer;
	}

	public String getInputText() {
		return mEditText.getText().toString();
	}

	public EditText getEditText() {
		return mEditText;
	}

	/**
	 * setFilters replaces every filter on the field, so only the last limit passed here applies.
	 */
	public void setTextLength(int length) {
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });// 需要新建一个InputFilter数组对象
	}

	public void setTextOnEditorActionListener(TextView.OnEditorActionListener listener) {
		mEditText.setOnEditorActionListener(listener);
	}

	public PAYEditPhoneDialog setDefaultText(CharSequence charSequence) {
		mEditText.setText(charSequence);
		// Moves the cursor to the end of the new text so that typing appends to it.
		Selection.setSelection(mEditText.getText(), mEditText.length());
		return this;
	}

	@Override
	public void dismiss() {
		// The keyboard is hidden while the field is still attached, before the base dismiss runs.
		Tool.hideKeyBoard(mEditText);
		super.dismiss();
	}

	public PAYEditPhoneDialog setHint(String string) {
		mEditText.setHint(string);
		return this;
	}

}
