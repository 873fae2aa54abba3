/*
 * Search screen whose pager holds a habit search page at index 0 and a user search page at index
 * 1, both fed by the single edit box in the search banner. Text changes go to the current page's
 * setSearchText; an empty box shows that page's value list and hides its results. mIfLoadData
 * records that the text changed since the last page switch, so on switching the new page reruns
 * the search with the current text. The keyboard opens shortly after construction and closes on
 * pause, on a clear-icon tap, on cancel and when a page asks.
 */
package com.ralneria.zz.page.home.mindfeeds;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.page.myfriends.ClearEditText;
import com.ralneria.zz.uiframework.page.PagerPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.SearchBannerTemplate;
import com.ralneria.zz.util.Tool;

@SuppressWarnings("ALL")

public class MindFeedsPagerPage extends PagerPage {
	private InputMethodManager mInputManager;
	private ClearEditText mEditText;
	/**
	 * Set on every text change and cleared on each page selection, so a switch reruns the search
	 * only when the text changed in between.
	 */
	private boolean mIfLoadData;
	private MindFeedsSearchHabitPage mFeedsSearchHabitPage;
	private MindFeedsSearchUserPage mFeedsSearchUserPage;
	
	public MindFeedsPagerPage(Context context) {
		super(context);
		// The runnable runs later on this thread's looper, after the constructor has assigned
		// mInputManager below.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				setKeyboardVisibility(View.VISIBLE);
			}
		}, 998);
		mInputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both pages are built here so createTemplate and initOthers can reference them before
		// addPages adds them.
		mFeedsSearchHabitPage = new MindFeedsSearchHabitPage(mContext);
		mFeedsSearchUserPage = new MindFeedsSearchUserPage(mContext);
	}
	
	@Override
	public void addPages() {
		// Index 0 is the habit page; every getCurrentPage() == 0 check in this class depends on
		// this order.
		addPage(mFeedsSearchHabitPage, " 习惯");
		addPage(mFeedsSearchUserPage, " 用户");
	}

	@Override
	protected void initView() {
		super.initView();
	}
	
	@Override
	protected void initOthers() {
		super.initOthers();
		setOnPageChangedListener(onPageChangedListener);
		// If the box was emptied while a search ran, its finished results are hidden again in
		// favour of the value list.
		mFeedsSearchHabitPage.setOnSearchListener(new OnSearchListener() {
			@Override
			public void onSearchStart() {
			}
			@Override
			public void onSearchDone() {
				String temp = mEditText.getText().toString();
				if (TextUtils.isEmpty(temp)) {
					mFeedsSearchHabitPage.setValueHabitListViewVisibility(View.VISIBLE);
					mFeedsSearchHabitPage.getListView().setVisibility(View.GONE);
				}
			}
			@Override
			public void onHideKeyBoard() {
				setKeyboardVisibility(View.GONE);
			}
		});
		
		mFeedsSearchUserPage.setOnSearchListener(new OnSearchListener() {
			@Override
			public void onSearchStart() {
			}
			@Override
			public void onSearchDone() {
				String temp = mEditText.getText().toString();
				if (TextUtils.isEmpty(temp)) {
					mFeedsSearchUserPage.setValueUserListViewVisibility(View.VISIBLE);
					mFeedsSearchUserPage.getListView().setVisibility(View.GONE);
				}
			}
			@Override
			public void onHideKeyBoard() {
				setKeyboardVisibility(View.GONE);
			}
		});
	}

	@Override
	public BaseTemplate createTemplate() {
		final SearchBannerTemplate mSearchBannerTemplate = new SearchBannerTemplate(mContext);
		// Kept in a field because the keyboard helper and the search listeners all use this box.
		mEditText = mSearchBannerTemplate.getSearchEditText();
		mEditText.setHint(getString(R.string.search_habit_hint));
		mEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the box while the habit page is in normal mode hides the keyboard and
				// switches that page to search mode.
				if (getCurrentPage() == 0) {
					if (mFeedsSearchHabitPage.isNormalMode()) {
						setKeyboardVisibility(View.GONE);
						mFeedsSearchHabitPage.toSearchMode();
					}
				}
			}
		});
		mEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Hit test for the clear icon: for a 1000-pixel-wide box where 38 dp converts
					// to 114 pixels, taps with x above 886 clear the text.
					int EditTextRight = (int) event.getX();
					// touch on the clear icon at the right edge
					if (EditTextRight > (v.getWidth() - Tool.dip2px(38.0F))) {
						mEditText.setText("");
						mEditText.clearFocus();
						// On the habit page the box also stops taking focus, and the page is
						// returned to normal mode below.
						if (getCurrentPage() == 0) {
							mEditText.setFocusable(false);
							mEditText.setFocusableInTouchMode(false);
						}
						setKeyboardVisibility(View.GONE);
						if (getCurrentPage() == 0) {
							mFeedsSearchHabitPage.toNormalMode();
						}
						// Returning true consumes the touch, so the box's own handling, including
						// the click listener, does not run for it.
						result = true;
					}
					break;
				}
				return result;
			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text goes to whichever page is current; the other page is brought up to date
				// on the next page switch.
				if(getCurrentPage() == 0){
					if (!TextUtils.isEmpty(s)) {
						mFeedsSearchHabitPage.setSearchText(s.toString());
					} else {
						mSearchBannerTemplate.setRightText("取消");
						mFeedsSearchHabitPage.setValueHabitListViewVisibility(View.VISIBLE);
						mFeedsSearchHabitPage.getListView().setVisibility(View.INVISIBLE);
					}
				}else{
					if (!TextUtils.isEmpty(s)){
						mFeedsSearchUserPage.setSearchText(s.toString());
					}else{
						mSearchBannerTemplate.setRightText("取消");
						mFeedsSearchUserPage.setValueUserListViewVisibility(View.VISIBLE);
						mFeedsSearchUserPage.getListView().setVisibility(View.INVISIBLE);
					}
				}
				// Set for either page so the other one reruns the search when selected.
				mIfLoadData = true;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(getCurrentPage() == 0){
					mFeedsSearchHabitPage.setSearchText(v.getText().toString());
				}else{
					mFeedsSearchUserPage.setSearchText(v.getText().toString());
				}
				// Returning false lets the default editor action handling continue.
				return false;
			}
		});
		mSearchBannerTemplate.setRightText(getString(R.string.cancel));
		mSearchBannerTemplate.hideLeftWithoutAnimation();
		// Hides the keyboard before finishing the host activity.
		mSearchBannerTemplate.setRightBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyboardVisibility(View.GONE);
				getActivity().finish();
			}
		});
		
		return mSearchBannerTemplate;

	}
	
	@Override
	public void onPause() {
		super.onPause();
		setKeyboardVisibility(View.GONE);
	}
	
	/**
	 * Only View.VISIBLE shows the keyboard; any other value hides it.
	 */
	private void setKeyboardVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			mInputManager.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
		} else {
			mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}
	
	private OnPageChangedListener onPageChangedListener = new OnPageChangedListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int position) {
			ClearEditText e = ((SearchBannerTemplate) getTemplate()).getSearchEditText();
			String temp = e.getText().toString();
			// Switching also swaps the hint, reruns the search when the text changed, and shows
			// the value list when the box is empty.
			if (position == 0) {
				e.setHint(getString(R.string.search_habit_hint));
				if(mIfLoadData) {
					mFeedsSearchHabitPage.setSearchText(e.getText().toString());
				}
				if(TextUtils.isEmpty(temp)){
					mFeedsSearchHabitPage.setValueHabitListViewVisibility(View.VISIBLE);
				}
			} else {
				e.setHint(getString(R.string.search_by_nicknames));
				if (TextUtils.isEmpty(temp)){
					mFeedsSearchUserPage.setValueUserListViewVisibility(View.VISIBLE);
				}
				if (mIfLoadData){
					mFeedsSearchUserPage.setSearchText(e.getText().toString());
				}
			}
			// Cleared after either branch so the same text is not searched again on the next
			// switch.
			mIfLoadData = false;
		}
	};
	
	/**
	 * Callbacks the two search pages call; here only onSearchDone and onHideKeyBoard act, and
	 * onSearchStart does nothing.
	 */
	public interface OnSearchListener {
		public void onSearchStart();
		public void onSearchDone();
		public void onHideKeyBoard();
	}
}
