/*
 * Replaces the system input method for one EditText with a KeyboardView placed in the layout. The
 * constructor loads the keyboard XML into the view. registerEditText turns off soft input on the
 * field and ties the keyboard's visibility to the field's focus and clicks. The key listener then
 * edits the field's text at the cursor. Call registerEditText before any key can be pressed,
 * because keys write to the last field registered.
 */
package com.ralneria.zz.events.fightingactivity.widget;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

/**
 * 页面内的自定义键盘：用 activity 中 id 为 viewId 的 KeyboardView 显示 xml 键盘 layoutId，
 * 代替系统输入法向注册的 EditText 输入
 */
public class CustomKeyboard {
	private KeyboardView mKeyboardView;
	private EditText mEditText;

	public CustomKeyboard(Activity activity, int viewId, int layoutId) {
		// The KeyboardView must already be in the activity's layout, so construct this after
		// setContentView.
		mKeyboardView = (KeyboardView) activity.findViewById(viewId);
		mKeyboardView.setKeyboard(new Keyboard(activity, layoutId));
		mKeyboardView.setPreviewEnabled(false);
		mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
	}

	public void registerEditText(EditText editText) {
		mEditText = editText;
		// 不弹系统输入法
		editText.setInputType(InputType.TYPE_NULL);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The keyboard shows while the field has focus and hides when focus moves away.
				mKeyboardView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
			}
		});
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking a field that already has focus fires no focus change. This reopens a
				// keyboard that was closed with the done key.
				mKeyboardView.setVisibility(View.VISIBLE);
			}
		});
	}

	private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = mEditText.getText();
			// Keys act at the selection start. With a range selected, nothing is replaced; text is
			// inserted before the range, and delete removes the character before it.
			int start = mEditText.getSelectionStart();
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// At position 0 there is nothing before the cursor, so delete does nothing.
				if (start > 0) {
					editable.delete(start - 1, start);
				}
			} else if (primaryCode < 0) {
				// 其他功能键（完成）：收起键盘
				mKeyboardView.setVisibility(View.GONE);
			} else {
				// A non-negative code is taken as the character's code point; for example, code 49
				// inserts "1".
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};
}
