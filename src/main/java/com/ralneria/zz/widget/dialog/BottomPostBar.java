/*
 * Bottom-anchored comment input dialog. It switches between the soft keyboard and an emoticon
 * panel, and inserts or deletes emoticon tokens at the cursor. dismiss stores any non-empty text
 * through TempDataSaveStore; show restores that draft once and clears the store. Callers wire the
 * send button with setOkBtnListener and read the text with getTextInput, which returns an empty
 * string for certain phrases.
 */
package com.ralneria.zz.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralneria.zz.R;
import com.ralneria.zz.localstore.TempDataSaveStore;
import com.ralneria.zz.page.ViewPagerExpression;
import com.ralneria.zz.util.SmileyParser;

public class BottomPostBar extends Dialog  {
	private Context context;
	private final String TAG = "BottomPostBar";
	private Window mWindow;
	private EditText mInputField;
	private Button mOkBtn;
	private InputMethodManager mInputManager;
	private LinearLayout mBottomBar;
	private LinearLayout mEdittextLayout;

	private int mTopY;
	/**
	 * Value stored for the caller; this class never reads it.
	 */
	private Object mAttachedData;
	private ViewPagerExpression expressionContainer;
	private ImageView iv_emoticons_normal;
	private ImageView iv_emoticons_checked;

	public BottomPostBar(Context context, boolean backDarken) {
		super(context);
		mWindow = getWindow();
		mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bottombar_post);
		this.context = context;
		mWindow.setGravity(Gravity.BOTTOM);
		mWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// With backDarken false, a dim amount of 0 leaves the content behind the dialog undimmed.
		if (backDarken == false) {
			lp.dimAmount = 0f;
			mWindow.setAttributes(lp);
		}
		mInputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mBottomBar = (LinearLayout) findViewById(R.id.bottom_bar_id);
		mEdittextLayout = (LinearLayout) findViewById(R.id.edittext_layout);
		mInputField = (EditText) findViewById(R.id.text_input);
		mOkBtn = (Button) findViewById(R.id.btn_ok);

		expressionContainer = (ViewPagerExpression) findViewById(R.id.ll_bottom_bar_face_container);

		iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);

		iv_emoticons_normal.setVisibility(View.VISIBLE);
		iv_emoticons_checked.setVisibility(View.INVISIBLE);
		expressionContainer.setVisibility(View.GONE);

		iv_emoticons_normal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Switches to panel mode: hides the keyboard, swaps the icons, and shows the panel
				// 100 ms after the hide request.
				setKeyboardVisibility(View.INVISIBLE);
				iv_emoticons_normal.setVisibility(View.INVISIBLE);
				iv_emoticons_checked.setVisibility(View.VISIBLE);
				iv_emoticons_checked.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						expressionContainer.setVisibility(View.VISIBLE);
					}
				}, 100);
			}
		});
		iv_emoticons_checked.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				expressionContainer.setVisibility(View.GONE);
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				setKeyboardVisibility(View.VISIBLE);
			}
		});
		// Tapping the text field returns to keyboard mode by closing the panel and resetting the
		// icons.
		mInputField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				expressionContainer.setVisibility(View.GONE);
			}
		});

		expressionContainer.setOnGridClickListener(new ViewPagerExpression.OnGridClickListener() {

			@Override
			public void onGridClick(boolean isBigExpression, String expressionName) {
				try {
					int startIndex = mInputField.getSelectionStart();
					// Any entry other than SmileyParser.DELETE_EXPRESSION is inserted at the
					// cursor as SmileyParser output, sized to the field's text size divided by
					// 1.05.
					if (expressionName != SmileyParser.DELETE_EXPRESSION) {
						// 往mInputField中插入表情
						mInputField.getEditableText().insert(
								startIndex,
								SmileyParser.replace(expressionName, mInputField.getTextSize()
										/ 1.05f));

					} else {
						// 删除点击事件
						String body = mInputField.getText().toString();
						// Delete removes a whole emoticon token when the cursor sits right after
						// one. Example: text "ab[x]" with the cursor at 5 gives i=2 and j=4=5-1.
						// "[x]" is then deleted as a unit if SmileyParser knows it; otherwise only
						// "]" is deleted. An empty field or a cursor at 0 deletes nothing.
						if (!TextUtils.isEmpty(body) && startIndex > 0) {
							String tempStr = body.substring(0, startIndex);
							int i = tempStr.lastIndexOf("[");// 获取最后一个[
							int j = tempStr.lastIndexOf("]");// 获取最后一个]
							if (i != -1 && j == startIndex - 1) {
								CharSequence cs = tempStr.substring(i, startIndex);
								if (SmileyParser.containsKey(cs.toString()))
									mInputField.getEditableText().delete(i, startIndex);
								else
									mInputField.getEditableText().delete(startIndex - 1, startIndex);
							} else {
								mInputField.getEditableText().delete(startIndex - 1, startIndex);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void show() {
		iv_emoticons_normal.setVisibility(View.VISIBLE);
		iv_emoticons_checked.setVisibility(View.INVISIBLE);
		expressionContainer.setVisibility(View.GONE);
		// Restores the draft saved by dismiss, places the cursor at its end, then clears the store
		// so the draft is used only once.
		String storeString = TempDataSaveStore.getDataCommentNoSend();
		if (mInputField != null && !TextUtils.isEmpty(storeString)) {
			mInputField.setText(SmileyParser.replace(storeString, mInputField.getTextSize()
					/ 1.1f));
			mInputField.setSelection(storeString.length());
			TempDataSaveStore.setDataCommentNoSend(null);
		}
		super.show();
	}

	@Override
	public void dismiss() {
		expressionContainer.setVisibility(View.GONE);
		// The text is saved before super.dismiss, so anything left in the field becomes the next
		// draft. Calling clearInput first prevents that.
		setKeyboardVisibility(View.INVISIBLE);
		if (mInputField != null && !TextUtils.isEmpty(mInputField.getText().toString())) {
			TempDataSaveStore.setDataCommentNoSend(mInputField.getText().toString());
		}
		super.dismiss();
	}

	private void setKeyboardVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			// SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
			mInputManager.showSoftInput(mInputField, InputMethodManager.SHOW_FORCED);
		} else {
			mInputManager.hideSoftInputFromWindow(mInputField.getWindowToken(), 0);
		}
	}

	public void setOkBtnListener(View.OnClickListener listener) {
		mOkBtn.setOnClickListener(listener);
	}
	
	/**
	 * True only when the text contains the first word together with at least one of the other two.
	 */
	private boolean isIllegalComment(String comment) {
		if (comment.contains("淘宝") && (comment.contains("招聘") || comment.contains("兼职"))) 
			return true;
		
		return false;
	}
	
	

	/**
	 * Text rejected by isIllegalComment comes back as an empty string.
	 */
	public String getTextInput() {
		String content = mInputField.getText().toString();
		if (isIllegalComment(content)) content = "";
		return content;
	}

	public void setAttachedData(Object o) {
		mAttachedData = o;
	}

	public Object getAttachedData() {
		return mAttachedData;
	}

	public void setInputHint(String s) {
		mInputField.setHint(s);
	}

	public void clearInput() {
		mInputField.setText("");
	}

	public LinearLayout getEdittextLayout() {
		return mEdittextLayout;
	}
	
	public void setOkBtn(int color) {
		mOkBtn.setBackgroundColor(color);
	}
}
