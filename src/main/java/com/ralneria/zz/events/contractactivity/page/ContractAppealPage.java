/*
 * Backs a screen where the user writes an appeal with optional text, emoticons and one picture,
 * then sends it via ContractAPI.state. analyzeIntent reads the ids that go with the appeal, and
 * initView must run before initOthers, which wires listeners onto the views found there. The
 * shared field mImgFile marks whether a picture is attached: it is set by the photo picker
 * callback or an edit result, cleared by deleteNotePic, and checked by the send check, the back
 * confirmation and the pull layout's close rule. mCropImageData holds the paths passed to the
 * gallery editor and the files deleted when the picture is removed.
 */
package com.ralneria.zz.events.contractactivity.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZConf;
import com.ralneria.zz.events.contractactivity.activity.ContractAppealActivity;
import com.ralneria.zz.events.contractactivity.api.ContractAPI;
import com.ralneria.zz.fragment.checkin.RecordPullLayout;
import com.ralneria.zz.localstore.StaticDataStore;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.page.PhotoEditorPage;
import com.ralneria.zz.page.ViewPagerExpression;
import com.ralneria.zz.page.checkin.CheckInParams;
import com.ralneria.zz.page.checkin.pic.ActivityGallery;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.FileTool;
import com.ralneria.zz.util.OutBean;
import com.ralneria.zz.util.SmileyParser;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.view.KeyboardListenRelativeLayout;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.sample.CropImageData;

public class ContractAppealPage extends BasePage implements OnClickListener {
	public static final String EXTRA_MIND_NOTE = "extra_mind_note";
	public static final String EXTRA_HABIT_CHECKIN_ID = "extra_habit_checkin_id";
	public static final String EXTRA_HABIT_STRING = "extra_habit_string";
	public static final String EXTRA_FORM_WHERE = "extra_from_where";
	/**
	 * Request code used when opening ActivityGallery to edit the attached picture;
	 * onActivityResult matches it against Activity.RESULT_OK.
	 */
	private static final int KEY_EDIT_FOR_EDIT_PIC = 100;

	private ViewPagerExpression expressionContainer;
	private ImageView iv_emoticons_normal;
	private ImageView iv_emoticons_checked;
	private ImageView iv_weibo_normal;
	private ImageView iv_weibo_checked;
	private RelativeLayout mllEmotions;

	/**
	 * Handled in handleMessage, and also compared as a result code for
	 * PhotoEditorPage.REQUEST_CODE, where it removes the picture.
	 */
	private static final int MSG_RECORED_NOTE_CANCEL = 0x8002;
	/**
	 * Posted by the Weibo listener in sharePlatValid on error or cancel, so handleMessage can flip
	 * the sync toggle back to unchecked.
	 */
	public static final int MSG_PLATVALID_FAIL = 0x8006;

	public static final int RECORD_REQUEST_CODE = 0x8007;
	public static final int RECORD_RESULT_CODE_ADD_NOTE_SUCC = 0x8008;
	public static final int RESULT_CODE_APPEAL_SENT = 0x8009;

	private InputMethodManager mInputManager;
	private LoadingDialog mLoadingDialog;
	private RelativeLayout mImgLayout;
	private ImageView mImgPreview;
	private ImageView mImgAdd;
	private TextView mImgAddText;
	private TitleBannerTemplate bannerTemplate;
	private ImageView iv_delete_note_pic;
	private EditText mAddNoteView;

	// 计划Id(契约)
	private int pactId;
	// 打卡Id
	private long checkInId;
	// 心情记录Id
	private long mindnoteId;
	// 通知Id
	private int noticeId;

	/**
	 * Null means no picture is attached; the send check and onBackPressed both treat null as no
	 * image.
	 */
	private File mImgFile = null;
	private LinearLayout mLlClick2EditPic;
	/**
	 * Paths of the current picture; deleteNotePic deletes both files when isCrop is true, then
	 * drops this object.
	 */
	private CropImageData mCropImageData;
	private RecordPullLayout mPulllayout;

	public ContractAppealPage(Context context, ContractAppealActivity activity) {
		super(context);
	}

	@Override
	public void handleMessage(Message msg) {
		// MSG_PLATVALID_FAIL shows the normal Weibo icon and hides the checked one, undoing the
		// optimistic toggle made in onClick.
		super.handleMessage(msg);
		switch (msg.what) {
		case MSG_RECORED_NOTE_CANCEL:
			if (mLoadingDialog != null && mLoadingDialog.isShowing())
				mLoadingDialog.dismiss();
			Toast.makeText(getContext(),
					getString(R.string.hint_record_note_failed),
					Toast.LENGTH_SHORT).show();
			break;

		case MSG_PLATVALID_FAIL:
			iv_weibo_normal.setVisibility(View.VISIBLE);
			iv_weibo_checked.setVisibility(View.INVISIBLE);
			break;
		}
	}

	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
		// Missing extras default to 0, and these values go unchanged into ContractAPI.state when
		// the appeal is sent.
		mindnoteId = getIntent().getLongExtra("noteId", 0);
		checkInId = getIntent().getLongExtra("checkId", 0);
		pactId = getIntent().getIntExtra("pactId", 0);
		noticeId = getIntent().getIntExtra("noticeId", 0);
	}

	@Override
	public View createView() {
		return inflateView(R.layout.activity_record, null);
	}

	@Override
	public BaseTemplate createTemplate() {
		// The title text means "appeal"; bannerTemplate is kept so initView and initOthers can set
		// the right-hand "send" text and its listener.
		bannerTemplate = new TitleBannerTemplate(getContext(),"申诉");
		return bannerTemplate;
	}

	@Override
	public void initView() {
		bannerTemplate.setRightText("发送");
		mInputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mLoadingDialog = new LoadingDialog(getContext());

		mImgLayout = (RelativeLayout) findViewById(R.id.ll_checkin_img);
		mImgPreview = (ImageView) findViewById(R.id.view_checkin_img_preview);
		mImgAdd = (ImageView) findViewById(R.id.view_checkin_img);
		mImgAddText = (TextView) findViewById(R.id.tv_checkin_img_add);
		mAddNoteView = (EditText) findViewById(R.id.et_add_checkin_note);
		mPulllayout = (RecordPullLayout) findViewById(R.id.pulllayout);

		expressionContainer = (ViewPagerExpression) findViewById(R.id.ll_bottom_bar_face_container);
		iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
		iv_weibo_normal = (ImageView) findViewById(R.id.btn_sync_weibo_normal);
		iv_weibo_checked = (ImageView) findViewById(R.id.btn_sync_weibo_checked);
		mllEmotions = (RelativeLayout) findViewById(R.id.iv_emothicons);
		iv_delete_note_pic = (ImageView) findViewById(R.id.iv_delete_note_pic);
		mLlClick2EditPic = (LinearLayout) findViewById(R.id.ll_click_2_edit_pic);
		// The hint asks the user for proof supporting the appeal.
		mAddNoteView.setHint("请提供申诉证明");
	}

	@Override
	public void initOthers() {

		bannerTemplate.setRightBtnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The keyboard is hidden before validation so the toast and loading dialog are not
				// covered by it.
				setKeyboardVisibility(View.INVISIBLE);
				String note = getNote();
				// Sending needs either a picture or text that is not blank after trimming; the
				// untrimmed note is what gets sent.
				if (mImgFile == null && TextUtils.isEmpty(getNote().trim())) {
					Toast.makeText(getContext(), "请填写申诉说明", Toast.LENGTH_SHORT).show();
				} else {

					mLoadingDialog.show();
					ContractAPI.state(note, mindnoteId, checkInId, pactId, noticeId, mImgFile,
							new RequestResultListener() {
								@Override
								public void requestSuccess(final String jsonResult) {
									DataBean db = ContractAPI.parseState(jsonResult);
									// On a true flag the server's info text is shown, the result
									// code is set for the caller and the activity finishes; a
									// false flag only shows a failure toast and keeps the page
									// open.
									if (db.mFlag) {
										Toast.makeText(getContext(), db.mInfo, Toast.LENGTH_LONG).show();
										// ContractUserPage reloads the notices on this code (32777).
										getActivity().setResult(RESULT_CODE_APPEAL_SENT);
										getActivity().finish();
									} else {
										Toast.makeText(getContext(), "申诉失败", Toast.LENGTH_LONG).show();
									}
									// The loading dialog is dismissed after either branch, so it
									// is closed even when finish has already been called.
									mLoadingDialog.dismiss();
								}

								@Override
								public void requestError(VolleyError error) {
									// A network or Volley error leaves the input in place so the
									// user can try sending again.
									mLoadingDialog.dismiss();
									Toast.makeText(getContext(), "申诉失败", Toast.LENGTH_LONG).show();
								}
							});
				}
			}
		});

		bannerTemplate.setLeftBtnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		mImgLayout.setOnClickListener(this);
		mAddNoteView.setOnClickListener(this);
		iv_emoticons_normal.setOnClickListener(this);
		iv_emoticons_checked.setOnClickListener(this);
		iv_weibo_normal.setOnClickListener(this);
		iv_weibo_checked.setOnClickListener(this);
		iv_delete_note_pic.setOnClickListener(this);
		mLlClick2EditPic.setOnClickListener(this);

		mAddNoteView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// While a finger is down on the text box, the parent is asked not to intercept
				// touches so the box can scroll its own text.
				mAddNoteView.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				case MotionEvent.ACTION_MOVE:
					final int h = view.getHeight();
					// Interception stays blocked during a move only when the box is taller than
					// 110dp; a shorter box lets the parent scroll instead.
					if (h > ZZTool.dip2px(110)) {
						mAddNoteView.getParent().requestDisallowInterceptTouchEvent(true);
					} else {
						mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				// Returning false lets the EditText still handle the event itself, for example
				// cursor placement and focus.
				return false;
			}
		});
		expressionContainer.setOnGridClickListener(new ViewPagerExpression.OnGridClickListener() {

			@Override
			public void onGridClick(boolean isBigExpression, String expressionName) {
				int startIndex = 0;
				try {
					startIndex = mAddNoteView.getSelectionStart();
					// A normal emoticon is inserted at the cursor as a span sized from the text
					// size divided by 1.05.
					if (!expressionName.equals(SmileyParser.DELETE_EXPRESSION)) {
						mAddNoteView.getEditableText().insert(
								startIndex,
								SmileyParser.replace(expressionName,
										mAddNoteView.getTextSize() / 1.05f));

					} else {
						String body = mAddNoteView.getText().toString();
						// Deleting with the cursor at 0 or on empty text does nothing.
						if (!TextUtils.isEmpty(body) && startIndex > 0) {
							String tempStr = body.substring(0, startIndex);
							int i = tempStr.lastIndexOf("[");
							int j = tempStr.lastIndexOf("]");
							// Example: text "ab[x]" with the cursor at 5 gives i = 2 and j = 4 = 5
							// - 1, so "[x]" is removed as a whole if SmileyParser knows that key;
							// otherwise only the single character before the cursor is removed.
							if (i != -1 && j == startIndex - 1) {
								CharSequence cs = tempStr.substring(i,
										startIndex);
								if (SmileyParser.containsKey(cs.toString()))
									mAddNoteView.getEditableText().delete(i,
											startIndex);
								else
									mAddNoteView.getEditableText().delete(
											startIndex - 1, startIndex);
							} else {
								mAddNoteView.getEditableText().delete(
										startIndex - 1, startIndex);
							}
						}

					}
				} catch (Exception e) {
					// Any exception from the insert or delete is printed and ignored, so the text
					// is left as it was.
					e.printStackTrace();
				}
			}

		});
		
		findViewById(R.id.fl_bottom).getBackground().setAlpha(255);

		// The top section of the pull layout starts hidden on this page.
		mPulllayout.hideTopLayout();

		mAddNoteView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text that is not empty hides the guide and stops the pull layout from closing,
				// so typed input is not lost by pulling.
				if (s.length() > 0) {
					hideGuide();
					mPulllayout.setCanClose(false);
				}
				else {
					// With empty text, closing is allowed only when no picture is attached; the
					// shared current-edit value is also cleared.
					if (mImgFile != null) {
						mPulllayout.setCanClose(false);
					} else {
						mPulllayout.setCanClose(true);
					}
					StaticDataStore.setCurrent_Edit("");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		final KeyboardListenRelativeLayout relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.ll_keyboard);
		relativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				// Per the listener's inline comment, state -3 means the keyboard opened; the
				// emoticon bar then stays visible, and when the keyboard closes the bar is kept
				// only while the emoticon panel is toggled on.
				if (state == -3) { // 键盘弹出
					mllEmotions.setVisibility(View.VISIBLE);
				} else { // 键盘关闭
					if (iv_emoticons_checked.getVisibility() == View.VISIBLE)
						mllEmotions.setVisibility(View.VISIBLE);
					else
						mllEmotions.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.et_add_checkin_note:
			// Tapping the text box switches the emoticon toggle back to normal and hides the
			// panel, since the keyboard will take its place.
			iv_emoticons_normal.setVisibility(View.VISIBLE);
			iv_emoticons_checked.setVisibility(View.INVISIBLE);
			expressionContainer.setVisibility(View.GONE);
			break;

		case R.id.ll_checkin_img:
			setKeyboardVisibility(View.INVISIBLE);
			// With no picture the picker opens; with one, the editor opens and the edit-hint click
			// count is raised, capped at 7.
			if (mImgFile == null) {
				choosePic(null);
			} else {
				startEditPicActivity();
				int clickCount = UserGuideStore.getClickForEditPicCount();
				if (clickCount < 7)
					UserGuideStore.setShowClickForEditPic(++clickCount);
			}
			break;
		case R.id.ll_click_2_edit_pic:
			// Example: a count of 6 is stored as 7, and from then on hasShowClickForEditPic
			// returns true and onResume hides the hint.
			int clickCount = UserGuideStore.getClickForEditPicCount();
			if (clickCount < 7)
				UserGuideStore.setShowClickForEditPic(++clickCount);
			if (mImgFile == null)
				choosePic(null);
			else
				startEditPicActivity();
			break;
		case R.id.iv_delete_note_pic:
			deleteNotePic();
			break;
		case R.id.btn_sync_weibo_normal:
			// The checked state is shown at once; if authorization fails, MSG_PLATVALID_FAIL
			// reverts it.
			iv_weibo_normal.setVisibility(View.INVISIBLE);
			iv_weibo_checked.setVisibility(View.VISIBLE);
			sharePlatValid(SinaWeibo.NAME);
			break;
		case R.id.btn_sync_weibo_checked:
			iv_weibo_normal.setVisibility(View.VISIBLE);
			iv_weibo_checked.setVisibility(View.INVISIBLE);
			UserGuideStore.setHasCheckinShareWeibo(false);
			break;
		case R.id.iv_emoticons_normal:
			iv_emoticons_normal.setVisibility(View.INVISIBLE);
			iv_emoticons_checked.setVisibility(View.VISIBLE);
			// The panel is shown 100 ms later so the keyboard has time to close first.
			setKeyboardVisibility(View.INVISIBLE);
			iv_emoticons_checked.postDelayed(new Runnable() {
				@Override
				public void run() {
					expressionContainer.setVisibility(View.VISIBLE);
				}
			}, 100);
			break;
		case R.id.iv_emoticons_checked:
			iv_emoticons_normal.setVisibility(View.VISIBLE);
			iv_emoticons_checked.setVisibility(View.INVISIBLE);
			expressionContainer.setVisibility(View.GONE);
			setKeyboardVisibility(View.VISIBLE);
			break;
		}
	}

	public boolean hasShowClickForEditPic() {
		int clickCount = UserGuideStore.getClickForEditPicCount();
		// True once the edit-hint area has been clicked 7 or more times in total.
		return clickCount >= 7 ? true : false;
	}

	private void startEditPicActivity() {
		Intent mIntent = new Intent(getActivity(), ActivityGallery.class);
		// With crop data, the small cropped path is passed only when isCrop is set, and the
		// original path always; without it, mImgFile's path is used, so callers only reach here
		// while a picture is attached.
		if (mCropImageData != null) {
			if (mCropImageData.isCrop()) {
				mIntent.putExtra("intput_samll_path", mCropImageData.getCropPath());
			}
			mIntent.putExtra("intput_path", mCropImageData.getOrgPath());
		} else {
			mIntent.putExtra("intput_path", mImgFile.getAbsolutePath());
		}
		// The result comes back in onActivityResult under KEY_EDIT_FOR_EDIT_PIC.
		getActivity().startActivityForResult(mIntent, KEY_EDIT_FOR_EDIT_PIC);
		getActivity().overridePendingTransition(R.anim.zoom_in_delay,R.anim.no_anim);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setKeyboardVisibility(View.INVISIBLE);
		final String content = mAddNoteView.getText().toString().trim();
		// Leaving with no text and no picture finishes at once; otherwise a dialog asks whether to
		// give up the appeal, and only its right button finishes.
		if (TextUtils.isEmpty(content) && mImgFile == null) {
			getActivity().finish();
		} else {
			new TextViewDialog(getContext())
					.setContentText("确定要放弃申诉吗？")
					.setTitleText("提示")
					.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
						@Override
						public void onClick() {
							getActivity().finish();
						}
					}).show();
		}
	}

	private void setKeyboardVisibility(int visibility) {
		// VISIBLE forces the keyboard up for the text box; any other value hides it using the
		// box's window token.
		if (visibility == View.VISIBLE)
			mInputManager.showSoftInput(mAddNoteView, InputMethodManager.SHOW_FORCED);
		else
			mInputManager.hideSoftInputFromWindow(mAddNoteView.getWindowToken(), 0);
	}

	/**
	 * Asks the activity to take or pick a photo named after the current time in milliseconds,
	 * sized to the screen width with a fixed 80; the outcome comes back through
	 * onPhotoPickerListener.
	 */
	protected void choosePic(ContractAppealActivity recordActivity) {
		((ContractAppealActivity) getActivity()).requestTakePhotoNew(
				System.currentTimeMillis() + ".jpg", Tool.getScreenW(), 80,
				onPhotoPickerListener);
	}

	private String getNote() {
		return mAddNoteView.getText().toString();
	}

	public final OutBean.OnPhotoPickerListener onPhotoPickerListener=new OutBean.OnPhotoPickerListener() {
		@Override
		public void onPhotoPrepared(String imagePath) {
			mImgAddText.setVisibility(View.GONE);
			mImgLayout.setBackgroundResource(0);
			mImgPreview.setVisibility(View.VISIBLE);
			mImgAdd.setVisibility(View.GONE);
			mImgPreview.setImageDrawable(new BitmapDrawable(getContext().getResources(), imagePath));
			mImgFile = new File(imagePath);
			ImageUtil.storeBitmap(ImageLoader.url2FilePath(imagePath),BitmapFactory.decodeFile(imagePath), false);
			iv_delete_note_pic.setVisibility(View.VISIBLE);
			hideGuide();
			if (mImgFile != null)
				mPulllayout.setCanClose(false);
			else if (mImgAddText.getText().toString().length() > 0)
				mPulllayout.setCanClose(false);
			else
				mPulllayout.setCanClose(true);
			// Crop data is built with the same path for original and crop and isCrop set, so
			// removing the picture deletes that file and editing passes it in both extras.
			mCropImageData = new CropImageData();
			mCropImageData.setCrop(true);
			mCropImageData.setCropPath(imagePath);
			mCropImageData.setOrgPath(imagePath);
		}

		@Override
		public void onPhotoPickFailed() {
			Toast.makeText(getContext(), getString(R.string.hint_record_getimg_fail), Toast.LENGTH_SHORT).show();
			mImgPreview.setVisibility(View.GONE);
			mImgAdd.setVisibility(View.VISIBLE);
			mImgLayout.setBackgroundResource(R.drawable.input_title_bg);
			mImgAddText.setVisibility(View.VISIBLE);
			mImgFile = null;
		}

		@Override
		public void onPhotoPickCancel() {
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// The three checks below are independent, so one result may match more than one of them.
		if (requestCode == PhotoEditorPage.REQUEST_CODE
				&& resultCode == MSG_RECORED_NOTE_CANCEL) {
			deleteNotePic();
		}
		if (requestCode == 32772
				&& resultCode == 32773) {
			// A CheckInParams result gets its check-in id from the intent extra, is forwarded with
			// crop data pointing at its image path, and the page finishes with
			// RECORD_RESULT_CODE_ADD_NOTE_SUCC.
			CheckInParams result = data.getParcelableExtra("check_in_params");
			if (result != null) {
				result.setCheckInId(getIntent().getLongExtra(EXTRA_HABIT_CHECKIN_ID, 0));
				Intent intent = new Intent();
				intent.putExtra("check_in_params", result);
				CropImageData crop=new CropImageData();
				crop.setCropPath(result.getImgPath());
				crop.setOrgPath(result.getImgPath());
				intent.putExtra("data", crop);
				getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_SUCC, intent);
				getActivity().finish();
			} else {
				Toast.makeText(getContext(), "记录出现异常，请重新记录！", Toast.LENGTH_LONG).show();
			}
		}
		// KEY_EDIT_FOR_EDIT_RESULT (101) is accepted for any request code.
		if (resultCode == ContractRecordPage.KEY_EDIT_FOR_EDIT_RESULT
				|| (requestCode == KEY_EDIT_FOR_EDIT_PIC && resultCode == Activity.RESULT_OK)) {
			// An edited picture replaces the attachment and refreshes the preview; a null payload
			// restores the placeholder and clears mImgFile.
			mCropImageData = data.getParcelableExtra("data");
			if (mCropImageData != null) {
				String cropPath = mCropImageData.getCropPath();
				mImgAddText.setVisibility(View.GONE);
				mImgLayout.setBackgroundResource(0);
				mImgPreview.setVisibility(View.VISIBLE);
				mImgAdd.setVisibility(View.GONE);
				mImgPreview.setImageDrawable(new BitmapDrawable(getContext().getResources(), cropPath));
				mImgFile = new File(cropPath);
				ImageUtil.storeBitmap(ImageLoader.url2FilePath(cropPath),BitmapFactory.decodeFile(cropPath), false);
				iv_delete_note_pic.setVisibility(View.VISIBLE);
				hideGuide();
				if (mImgFile != null)
					mPulllayout.setCanClose(false);
				else if (mImgAddText.getText().toString().length() > 0)
					mPulllayout.setCanClose(false);
				else
					mPulllayout.setCanClose(true);
			} else {
				Toast.makeText(getContext(), "图片编辑失败！", Toast.LENGTH_LONG).show();
				mImgPreview.setVisibility(View.GONE);
				mImgAdd.setVisibility(View.VISIBLE);
				mImgLayout.setBackgroundResource(R.drawable.input_title_bg);
				mImgAddText.setVisibility(View.VISIBLE);
				mImgFile = null;
			}
		}
	}

	private void deleteNotePic() {
		mImgLayout.setBackgroundResource(R.drawable.input_title_bg);
		mImgPreview.setVisibility(View.GONE);
		mImgAddText.setVisibility(View.VISIBLE);
		mImgAdd.setVisibility(View.VISIBLE);
		// Unless the page was opened with from-where 1, the attached file is deleted from disk;
		// with 1 only the reference is dropped and the file is kept.
		if (getIntent().getIntExtra(EXTRA_FORM_WHERE, 0) != 1) {
			deleteTempFile();
		} else {
			if (mImgFile != null && mImgFile.exists()) {
				mImgFile = null;
			}
		}

		// The pull layout may close only when neither a picture nor text remains.
		if (mImgFile != null)
			mPulllayout.setCanClose(false);
		else if (mAddNoteView.getText().toString().length() > 0)
			mPulllayout.setCanClose(false);
		else
			mPulllayout.setCanClose(true);

		// Original and cropped files are deleted only for crop data marked isCrop, each followed
		// by a media scan request on its path.
		if (mCropImageData != null) {
			if (mCropImageData.isCrop()) {
				String orgPath = mCropImageData.getOrgPath();
				if (!TextUtils.isEmpty(orgPath)) {
					File orgFile = new File(orgPath);
					if (orgFile.exists()) {
						orgFile.delete();
						FileTool.requestScanFileForAdd(getContext(), orgPath);
					}
				}
				String cropPath = mCropImageData.getCropPath();
				if (!TextUtils.isEmpty(cropPath)) {
					File cropFile = new File(cropPath);
					if (cropFile.exists()) {
						cropFile.delete();
						FileTool.requestScanFileForAdd(getContext(), cropPath);
					}
				}
			}
			mCropImageData = null;
		}

		iv_delete_note_pic.setVisibility(View.GONE);
		// The edit hint is hidden because no picture remains to edit.
		if (mLlClick2EditPic != null)
			mLlClick2EditPic.setVisibility(View.GONE);
	}

	private void sharePlatValid(String platName) {
		// If the platform is not yet authorized, SSO is turned off and a listener is set whose
		// error or cancel posts MSG_PLATVALID_FAIL; showUser(null) then starts the request.
		ShareSDK.initSDK(getContext());
		Platform weibo = ShareSDK.getPlatform(getContext(), platName);
		if (weibo != null && !weibo.isValid()) {
			weibo.SSOSetting(false);
			weibo.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					sendMessageToPage(MSG_PLATVALID_FAIL);
				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
					sendMessageToPage(MSG_PLATVALID_FAIL);
				}
			});
			weibo.showUser(null);
		} else {
			// An already valid account records at once that check-ins should be shared to Weibo.
			if (weibo != null && weibo.isValid()) { // 绑定成功
				UserGuideStore.setHasCheckinShareWeibo(true);
			}
		}
	}

	private void deleteTempFile() {
		// After deleting the file, a media scan is requested for the camera storage folder.
		if (mImgFile != null && mImgFile.exists()) {
			mImgFile.delete();
			mImgFile = null;
			FileTool.requestScanFileForAdd(getContext(), ZZConf.STORAGE_PATH_CAMERA);
		}
	}

	private void hideGuide() {
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.tool_guide);
		// The guide fades only when it is visible and has children; the alpha animation runs 300
		// ms and sets it GONE at the end, and the stored pull-tool shown count goes up by one.
		if (layout.getVisibility() == View.VISIBLE && layout.getChildCount() > 0) {
			ObjectAnimator anim = ObjectAnimator.ofFloat(layout, "alpha", 1, 0);
			anim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
				}
				@Override
				public void onAnimationEnd(Animator animator) {
					layout.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationCancel(Animator animator) {
				}
				@Override
				public void onAnimationRepeat(Animator animator) {
				}
			});
			anim.setDuration(300);
			anim.start();
			StaticDataStore.setHasShowPullToolCount(StaticDataStore.getHasShowPullToolCount() + 1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The click-to-edit hint shows only while a picture is attached and it has been clicked
		// fewer than 7 times, so it appears again after returning from the editor.
		if (!hasShowClickForEditPic() && mImgFile != null) {
			if (mLlClick2EditPic != null)
				mLlClick2EditPic.setVisibility(View.VISIBLE);
		} else {
			if (mLlClick2EditPic != null)
				mLlClick2EditPic.setVisibility(View.GONE);
		}
	}
}
