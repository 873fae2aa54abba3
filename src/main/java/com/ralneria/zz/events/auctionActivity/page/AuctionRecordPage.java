/*
 * Drives a compose screen where the user writes a note with optional emoticons, attaches and edits
 * a picture, and can turn on Weibo sync before sending. createView inflates the layout, initView
 * binds the views and prefills them from a serialized MindNote extra, and initOthers wires the
 * listeners. The send button posts MSG_RECORED_NOTE_SUCC to handleMessage, which calls
 * backToCheckInPage to pack a CheckInParams and a CropImageData into the result intent and finish
 * the activity. mImgFile and mCropImageData hold the picture state that the picker callback,
 * onActivityResult and deleteNotePic set or clear, along with the preview views, the pull layout's
 * closability and the send text color.
 */
package com.ralneria.zz.events.auctionActivity.page;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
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

import com.ralneria.zz.R;
import com.ralneria.zz.ZZConf;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.events.auctionActivity.activity.AuctionRecordActivity;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.fragment.checkin.PlankFragment;
import com.ralneria.zz.fragment.checkin.RecordPullLayout;
import com.ralneria.zz.localstore.StaticDataStore;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.page.ViewPagerExpression;
import com.ralneria.zz.page.checkin.CheckInParams;
import com.ralneria.zz.page.checkin.pic.ActivityGallery;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.FileTool;
import com.ralneria.zz.util.OutBean;
import com.ralneria.zz.util.SmileyParser;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.dialog.GuideDialog;
import com.ralneria.zz.widget.dialog.GuideDialogData;
import com.ralneria.zz.widget.view.KeyboardListenRelativeLayout;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.sample.CropImageData;

public class AuctionRecordPage extends BasePage implements View.OnClickListener {
	private static final String TAG = "AuctionRecordPage";

	public static final String EXTRA_HABIT_STRING = "extra_habit_string";
	public static final String EXTRA_MIND_NOTE = "extra_mind_note";

	/**
	 * Private message codes handled in handleMessage and posted through sendMessageToPage, so the
	 * send step runs on the page's handler.
	 */
	private static final int MSG_RECORED_NOTE_SUCC = 0x8001;
	private static final int MSG_RECORED_NOTE_CANCEL = 0x8002;

	/**
	 * Public so other code can post it; handleMessage answers it by adding the pull-down guide
	 * overlay, the first time after a GuideDialog.
	 */
	public static final int MSG_TOOL_UNLOCK = 0x8003;
	/**
	 * Posted by the ShareSDK listener in sharePlatValid when authorization fails or is cancelled;
	 * handleMessage then puts the Weibo toggle back to unchecked.
	 */
	public static final int MSG_PLATVALID_FAIL = 0x8006;

	private LoadingDialog mLoadingDialog;
	private InputMethodManager mInputManager;

	private ACTTitleBannerTemplate bannerTemplate;
	private LinearLayout mLlClick2EditPic;
	private EditText mAddNoteView;
	private ImageView mImgAdd;
	private TextView mImgAddText;
	private RelativeLayout mImgLayout;
	private ImageView mImgPreview;
	private ViewPagerExpression expressionContainer;

	private RecordPullLayout mPulllayout;
	private ImageView iv_emoticons_normal, iv_emoticons_checked;
	private RelativeLayout mllEmotions;
	private ImageView iv_weibo_normal, iv_weibo_checked;
    private ImageView iv_delete_note_pic;
	/**
	 * Non-null means a picture is attached; send validation, back handling, the pull layout's
	 * closability and the edit hint in onResume all test it.
	 */
	private File mImgFile = null;
	/**
	 * Paths of the picked or edited image; when isCrop is true, deleteNotePic deletes both the
	 * original and the cropped files.
	 */
	private CropImageData mCropImageData;
	/**
	 * Set only by the two-argument constructor; onBackPressed uses it to look up the PlankFragment
	 * by tag.
	 */
	private AuctionRecordActivity mParent;
	/**
	 * Holds the looping arrow animators from createGuideView so that hideGuide and the detach
	 * listener can cancel them.
	 */
	private final List<ObjectAnimator> mGuideAnimators = new ArrayList<>();

	public AuctionRecordPage(Context context) {
		super(context);
	}

	public AuctionRecordPage(Context context, AuctionRecordActivity parent) {
		super(context);
		mParent = parent;
	}

	@Override
	public BaseTemplate createTemplate() {
		bannerTemplate = new ACTTitleBannerTemplate(
				getContext(), getString(R.string.cancel));
		bannerTemplate.setLeftImgVisibility(View.GONE);
		bannerTemplate.setRightMoreImgVisibility(View.GONE);
		bannerTemplate.setLeftTextColor(getColor(R.color.text_color_black02));
		// The right text starts in the divider color while there is nothing to send; listeners
		// switch it to text_color_black02 once a note or picture exists.
		bannerTemplate.setRightTextColor(getColor(R.color.text_divider_color));
		return bannerTemplate;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case MSG_RECORED_NOTE_SUCC:
				// Passing true makes backToCheckInPage return the note and picture instead of a
				// failure result.
				backToCheckInPage(true);
				break;

			case MSG_RECORED_NOTE_CANCEL:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				Toast.makeText(getContext(),
						getString(R.string.hint_record_note_failed),
						Toast.LENGTH_SHORT).show();
				break;

			case MSG_TOOL_UNLOCK:
				// On the first unlock it shows a GuideDialog and adds the guide overlay only after
				// the dialog is dismissed; the flag is stored right after showing, so later
				// messages add the overlay directly.
				if (!StaticDataStore.getHasShowUnlockTool()) {
					List<GuideDialogData> listData = new ArrayList<>();
					listData.add(new GuideDialogData(R.drawable.plank_tool_unlock, getString(R.string.plank_dialog_unlock)));
					GuideDialog dialog = new GuideDialog(getActivity(), listData);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							RelativeLayout layout = (RelativeLayout) findViewById(R.id.tool_guide);
							layout.addView(createGuideView());
						}
					});
					dialog.showWithAnimation(R.style.dialogWindowAnimZoom);
					StaticDataStore.setHasShowUnlockTool(true);
				} else {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.tool_guide);
					layout.addView(createGuideView());
				}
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
	}

	@Override
	public View createView() {
		// findViewById calls in initView and initOthers rely on this layout holding every id they
		// look up.
		return inflateView(R.layout.act_activity_record, null);
	}

	@Override
	public void initView() {
		bannerTemplate.setRightText(getString(R.string.send));

		mInputManager = (InputMethodManager) this.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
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
		// A missing or empty extra skips prefilling; otherwise MindNote.fromString rebuilds the
		// note and its small picture path.
		String mindNoteStr = getIntent().getStringExtra(EXTRA_MIND_NOTE);
		if (!TextUtils.isEmpty(mindNoteStr)) {
			MindNote mindNote = MindNote.fromString(mindNoteStr);
			if (TextUtils.isEmpty(mindNote.getNote())) {
				mAddNoteView.setText("");
			} else {
				// Emoticons are rendered at the text size divided by 1.05; for example, a 42 px
				// text size gives 40.
				mAddNoteView.setText(SmileyParser.replace(mindNote.getNote(),
						mAddNoteView.getTextSize() / 1.05f));
			}
			if (!TextUtils.isEmpty(mindNote.getPicSmall())) {
				mImgAddText.setVisibility(View.GONE);
				mImgLayout
						.setBackgroundResource(0);
				mImgPreview.setVisibility(View.VISIBLE);
				mImgAdd.setVisibility(View.GONE);
				// BitmapDrawable(Resources, String) decodes the file at that path.
				mImgPreview.setImageDrawable(new BitmapDrawable(getContext()
						.getResources(), mindNote.getPicSmall()));
				// A prefilled picture counts as attached but has no CropImageData, so
				// startEditPicActivity falls back to mImgFile's absolute path.
				mImgFile = new File(mindNote.getPicSmall());
			}
		}
	}

	@Override
	public void initOthers() {
		bannerTemplate.setOnRightTextBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before validating, so it also closes when the send is
				// rejected.
				setKeyboardVisibility(View.INVISIBLE);
				String note = getNote();
				String noteTrim = getNote().trim();

				// Sending is rejected only when there is no picture and the trimmed note is empty;
				// a whitespace-only note with a picture passes.
				if (mImgFile == null && TextUtils.isEmpty(noteTrim)) {
					Toast.makeText(getContext(),
							getString(R.string.hint_add_img_or_note),
							Toast.LENGTH_SHORT).show();
				} else {
					// Analytics use the untrimmed note, so with a picture a note of only spaces is
					// counted as picture plus text.
					sendMessageToPage(MSG_RECORED_NOTE_SUCC);
					if (mImgFile == null) {
						MobclickAgent.onEvent(getContext(), "CHECKIN_TYPE_POST_TEXT_ONLY");
					}else{
						if(TextUtils.isEmpty(note))
							MobclickAgent.onEvent(getContext(), "CHECKIN_TYPE_POST_PIC_ONLY");
						else
							MobclickAgent.onEvent(getContext(), "CHECKIN_TYPE_POST_PIC_AND_TEXT");
					}
				}
			}
		});

		bannerTemplate.setOnLeftTextBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		// Stops the parent from taking the gesture so the text box can scroll itself; on MOVE it
		// keeps this only while the box is taller than 110 dp, and returning false lets the
		// EditText still handle the touch.
		mAddNoteView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				mAddNoteView.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					case MotionEvent.ACTION_MOVE:
						int h = view.getHeight();
						if (h > ZZTool.dip2px(110f)) {
							mAddNoteView.getParent().requestDisallowInterceptTouchEvent(true);
						} else {
							mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
						break;

				}
				return false;
			}
		});

		expressionContainer
				.setOnGridClickListener(new ViewPagerExpression.OnGridClickListener() {
					@Override
					public void onGridClick(boolean b, String tag) {
						try {
							// Both the emoticon insert and the delete act at the cursor start
							// position.
							int posotion = mAddNoteView.getSelectionStart();
							if (tag != SmileyParser.DELETE_EXPRESSION) {
								mAddNoteView.getEditableText().insert(
										posotion,
										SmileyParser.replace(tag, mAddNoteView
												.getTextSize() / 1.05f));
							} else// delete one word
							{
								// Backspace branch: it removes a whole bracketed emoticon token
								// when the text just before the cursor ends in "]" and the span
								// from the last "[" is a known SmileyParser key, and otherwise
								// removes one character.
								String text = mAddNoteView.getText().toString();
								if (TextUtils.isEmpty(text)
										|| posotion <= 0) {
									// An empty note or a cursor at position 0 leaves nothing to
									// delete.
									return;
								}
								String tempStr = text.substring(0, posotion);
								int i = tempStr.lastIndexOf("[");// find last index of "["
								int j = tempStr.lastIndexOf("]");// find last index of "]"
								// Example: with text "ab[x]" and the cursor at 5, i is 2 and j is
								// 4, which equals 5 - 1, so "[x]" is looked up; if it is a key,
								// characters 2 to 5 are deleted.
								if (i != -1 && j == posotion - 1) {
									if (SmileyParser
											.containsKey(tempStr
													.substring(i,
															posotion)
													.toString())) {
										mAddNoteView
												.getEditableText()
												.delete(i, posotion);
									} else {
										mAddNoteView
												.getEditableText()
												.delete(posotion -1,
														posotion);
									}
								} else {
									mAddNoteView.getEditableText()
											.delete(posotion - 1, posotion);
								}
							}
						} catch (Exception e) {
							// Failures while editing are printed and swallowed, so the panel keeps
							// working.
							e.printStackTrace();
						}

					}
				});

		// Forces the bottom bar background to full opacity, since 255 is the maximum alpha.
		findViewById(R.id.fl_bottom).getBackground().setAlpha(255);
		mPulllayout.hideTopLayout();
		mAddNoteView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Any text hides the guide and keeps the pull layout from closing; when the note
				// becomes empty, closability and the send color depend on whether a picture is
				// attached.
				if(s.length()>0){
					hideGuide();
					mPulllayout.setCanClose(false);
					bannerTemplate.setRightTextColor(getColor(R.color.text_color_black02));
				}else{
					if (mImgFile != null) {
						mPulllayout.setCanClose(false);
						bannerTemplate.setRightTextColor(getColor(R.color.text_color_black02));
					} else {
						mPulllayout.setCanClose(true);
						bannerTemplate.setRightTextColor(getColor(R.color.text_divider_color));
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		KeyboardListenRelativeLayout relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.ll_keyboard);
		relativeLayout
				.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
					@Override
					public void onKeyboardStateChanged(int state) {
						// State -3 always shows the emoticon row; in any other state the row stays
						// only while the emoticon panel is toggled on.
						if (state == -3) {
							mllEmotions.setVisibility(View.VISIBLE);
						} else if (iv_emoticons_checked.getVisibility() == View.VISIBLE) {
							mllEmotions.setVisibility(View.VISIBLE);
						} else {
							mllEmotions.setVisibility(View.GONE);
						}
					}
				});


	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tapping the note closes the emoticon panel and resets its toggle.
			case R.id.et_add_checkin_note:
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				expressionContainer.setVisibility(View.GONE);
				break;
			case R.id.ll_checkin_img:
				setKeyboardVisibility(View.INVISIBLE);
				// Without a picture a tap opens the picker; with one it opens the editor and adds
				// to the edit-hint tap count, which stops at 7.
				if (mImgFile == null) {
					choosePic();
				} else {
					startEditPicActivity();
					int time = UserGuideStore.getClickForEditPicCount();
					if (time < 7) {
						time++;
						UserGuideStore.setShowClickForEditPic(time);
					}
				}
				break;
			case R.id.ll_click_2_edit_pic:
				// The hint's own tap is counted before acting, and it also falls back to picking
				// when no picture is attached.
				int count = UserGuideStore.getClickForEditPicCount();
				if (count < 7) {
					count++;
					UserGuideStore.setShowClickForEditPic(count);
				}
				if (mImgFile == null) {
					choosePic();
				} else {
					startEditPicActivity();
				}
				break;
			case R.id.iv_delete_note_pic:
				deleteNotePic();
				// After removal the send color follows the trimmed note alone, since no picture
				// remains.
				if (mAddNoteView.getText().toString().trim().length() > 0) {
					bannerTemplate.setRightTextColor(getColor(R.color.text_color_black02));
				} else {
					bannerTemplate.setRightTextColor(getColor(R.color.text_divider_color));
				}
				break;

			case R.id.btn_sync_weibo_normal:
				// The toggle flips to checked at once; sharePlatValid reverts it through
				// MSG_PLATVALID_FAIL if authorization errors or is cancelled.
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
				setKeyboardVisibility(View.INVISIBLE);
				// The panel appears 100 ms after the keyboard is asked to hide, rather than in the
				// same step.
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
				// Switching from emoticons back to typing hides the panel before forcing the
				// keyboard open.
				setKeyboardVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Request code for ActivityGallery; its result with RESULT_OK is handled in onActivityResult.
	 */
	private final static int KEY_EDIT_FOR_EDIT_PIC = 100;
	/**
	 * onActivityResult accepts this result code under any request code and reads the edited
	 * CropImageData from it.
	 */
	public final static int KEY_EDIT_FOR_EDIT_RESULT = 101;

	/**
	 * The photo picker listener
	 */
	public final OutBean.OnPhotoPickerListener onPhotoPickerListener = new OutBean.OnPhotoPickerListener() {
		@Override
		public void onPhotoPrepared(String imagePath) {
			mImgAddText.setVisibility(View.GONE);
			mImgLayout
					.setBackgroundResource(0);
			mImgPreview.setVisibility(View.VISIBLE);
			mImgAdd.setVisibility(View.GONE);
			mImgPreview.setImageDrawable(new BitmapDrawable(getContext()
					.getResources(), imagePath));
			mImgFile = new File(imagePath);
			// Stores the decoded bitmap under the path that ImageLoader.url2FilePath derives from
			// the picked image path.
			ImageUtil.storeBitmap(ImageLoader.url2FilePath(imagePath),
					BitmapFactory.decodeFile(imagePath), false);
			iv_delete_note_pic.setVisibility(View.VISIBLE);
			hideGuide();
			if (mImgFile != null) {
				mPulllayout.setCanClose(false);
				bannerTemplate.setRightTextColor(getColor(R.color.text_color_black02));
			} else {
				if (mImgAddText.getText().toString().length() > 0) {
					mPulllayout.setCanClose(false);
					bannerTemplate.setRightTextColor(getColor(R.color.text_color_black02));
				} else {
					mPulllayout.setCanClose(true);
					bannerTemplate.setRightTextColor(getColor(R.color.text_divider_color));
				}
			}
			// The picked image is both the crop and the original path with isCrop set, so
			// deleteNotePic deletes that file.
			mCropImageData = new CropImageData();
			mCropImageData.setCrop(true);
			mCropImageData.setCropPath(imagePath);
			mCropImageData.setOrgPath(imagePath);
		}

		@Override
		public void onPhotoPickFailed() {
			Toast.makeText(getContext(),
					getString(R.string.hint_record_getimg_fail),
					Toast.LENGTH_SHORT).show();
			// A failed pick returns the picture area to its empty state and clears mImgFile.
			mImgPreview.setVisibility(View.GONE);
			mImgAdd.setVisibility(View.VISIBLE);
			mImgLayout
					.setBackgroundResource(R.drawable.input_title_bg);
			mImgAddText.setVisibility(View.VISIBLE);
			mImgFile = null;
		}

		@Override
		public void onPhotoPickCancel() {

		}
	};
    /**
     * True once the edit-hint tap count has reached 7; onResume then keeps the hint hidden.
     */
    public boolean hasShowClickForEditPic() {
        int time = UserGuideStore.getClickForEditPicCount();
        return time >= 7;
    }
	/**
	 * Sends the crop path as the small input only when isCrop is set, and always sends the
	 * original path; with no crop data it uses mImgFile, which callers check is non-null.
	 */
	private void startEditPicActivity() {

		Intent intent = new Intent(getActivity(), ActivityGallery.class);
        if (mCropImageData != null) {
            if (mCropImageData.isCrop()) {
                intent.putExtra("intput_samll_path", mCropImageData.getCropPath());
            }
            intent.putExtra("intput_path", mCropImageData.getOrgPath());
        } else {
            intent.putExtra("intput_path", mImgFile.getAbsolutePath());
        }

		getActivity().startActivityForResult(intent, KEY_EDIT_FOR_EDIT_PIC);

        // The transition is applied right after the launch so it animates the opening of the
        // editor.
        getActivity().overridePendingTransition(
				R.anim.zoom_in_delay,
				R.anim.no_anim);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A request of 0x8001 that returns 0x8002 removes the attached picture.
		if (requestCode == 0x8001 && resultCode == 0x8002) {
			deleteNotePic();
		}
		// For request 0x8004, result 0x8005 must carry CheckInParams; they are stamped with this
		// page's check-in id and forwarded as a success, and any other result leaves with a
		// failure result.
		if (requestCode == 0x8004) {
			if (resultCode == 0x8005) {
				CheckInParams checkinParams = data.getParcelableExtra("check_in_params");
				if(checkinParams != null)
				{
					checkinParams.setCheckInId(getIntent().getLongExtra(EXTRA_HABIT_CHECKIN_ID, 0));
					Intent intent = new Intent();
					intent.putExtra("check_in_params", checkinParams);
					CropImageData imgData = new CropImageData();
					imgData.setCropPath(checkinParams.getImgPath());
					imgData.setOrgPath(checkinParams.getImgPath());
					if (imgData != null) {
						intent.putExtra("data", imgData);
					}
					getActivity().setResult(AuctionRecordPage.RECORD_RESULT_CODE_ADD_NOTE_SUCC,	intent);
					getActivity().finish();
				}else{

					// Missing params show a toast and leave the page open.
					Toast.makeText(getContext(), "记录出现异常，请重新记录！", Toast.LENGTH_LONG).show();
				}

			} else {
				backToCheckInPage(false);
			}
		}
		// The returned intent must be non-null here because its "data" extra is read without a
		// check.
		if (resultCode == KEY_EDIT_FOR_EDIT_RESULT
				|| (requestCode == KEY_EDIT_FOR_EDIT_PIC && resultCode == Activity.RESULT_OK)) {
			mCropImageData = data.getParcelableExtra("data");

			if (mCropImageData != null) {
				String filePath = mCropImageData.getCropPath();
				mImgAddText.setVisibility(View.GONE);
				mImgLayout
						.setBackgroundResource(0);
				mImgPreview.setVisibility(View.VISIBLE);
				mImgAdd.setVisibility(View.GONE);
				mImgPreview.setImageDrawable(new BitmapDrawable(getContext()
						.getResources(), filePath));
				// The crop path becomes the attached file, replacing any earlier one.
				mImgFile = new File(filePath);
				ImageUtil.storeBitmap(ImageLoader.url2FilePath(filePath),
						BitmapFactory.decodeFile(filePath), false);
				iv_delete_note_pic.setVisibility(View.VISIBLE);
				hideGuide();

				if (mImgFile != null) {
					mPulllayout.setCanClose(false);
					bannerTemplate.setRightTextColor(getColor(R.color.text_color_black02));
				} else {
					if (mImgAddText.getText().toString().length() > 0) {
						mPulllayout.setCanClose(false);
						bannerTemplate.setRightTextColor(getColor(R.color.text_color_black02));
					} else {
						mPulllayout.setCanClose(true);
						bannerTemplate.setRightTextColor(getColor(R.color.text_divider_color));
					}
				}

			} else {
				// Null crop data resets the picture area to empty and clears mImgFile.
				Toast.makeText(getContext(), "图片编辑失败！", Toast.LENGTH_LONG)
						.show();
				mImgPreview.setVisibility(View.GONE);
				mImgAdd.setVisibility(View.VISIBLE);
				mImgLayout
						.setBackgroundResource(R.drawable.input_title_bg);
				mImgAddText.setVisibility(View.VISIBLE);
				mImgFile = null;
			}
		}

	}
	/**
	 * When EXTRA_FORM_WHERE is 1 the file stays on disk and only the reference is dropped;
	 * otherwise deleteTempFile deletes it. Crop files are then deleted when isCrop is set, and a
	 * media scan is requested for each deleted path.
	 */
	private void deleteNotePic() {
		mImgLayout
				.setBackgroundResource(R.drawable.input_title_bg);
		mImgPreview.setVisibility(View.GONE);
		mImgAddText.setVisibility(View.VISIBLE);
		mImgAdd.setVisibility(View.VISIBLE);
		// An absent extra reads as 0, so by default the attached file is deleted.
		if (getIntent().getIntExtra(EXTRA_FORM_WHERE, 0) != 1) {
			deleteTempFile();
		} else {
			if (mImgFile != null && mImgFile.exists()) {
				mImgFile = null;
			}
		}

		// The pull layout may close only when no picture reference remains and the note text is
		// empty.
		if (mImgFile != null) {
			mPulllayout.setCanClose(false);
		} else {
			if(mAddNoteView.getText().toString().length()>0){
				mPulllayout.setCanClose(false);
			}else{
				mPulllayout.setCanClose(true);
			}
		}

		// The crop files are removed whatever EXTRA_FORM_WHERE says.
		if(mCropImageData != null){
            if(mCropImageData.isCrop()){
                String filePath = mCropImageData.getOrgPath();
                if(!TextUtils.isEmpty(filePath)){
                    File delFile = new File(filePath);
                    if(delFile.exists()){
                        delFile.delete();
                        FileTool.requestScanFileForAdd(getContext(),filePath);
                    }
                }
                filePath = mCropImageData.getCropPath();
                if(!TextUtils.isEmpty(filePath)){
                    File delFile = new File(filePath);
                    if(delFile.exists()){
                        delFile.delete();
                        FileTool.requestScanFileForAdd(getContext(),filePath);
                    }
                }
            }
            // Once cleared, a later send hands back a new empty CropImageData.
            mCropImageData = null;
        }
		iv_delete_note_pic.setVisibility(View.GONE);
		if(mLlClick2EditPic != null)
			mLlClick2EditPic.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setKeyboardVisibility(View.INVISIBLE);
		// When the banner title equals a fixed literal and PlankFragment exists but has not
		// started, the pull layout is made closable and closed instead of leaving the page.
		if (bannerTemplate.getBannerTitle().equals("计时器")) {

			PlankFragment planckFragment = (PlankFragment) mParent
					.getSupportFragmentManager().findFragmentByTag(
							"PlankFragment");
			if (planckFragment != null && !planckFragment.isStart()) {
				mPulllayout.setCanClose(true);
                mPulllayout.close();
			}
		} else {
			// With no trimmed text and no picture the page leaves directly with a failure result;
			// otherwise a confirm dialog does so from its right button.
			if (TextUtils.isEmpty(mAddNoteView.getText().toString().trim())
					&& mImgFile == null) {
				backToCheckInPage(false);
			} else {
				new TextViewDialog(getContext())
						.setContentText(getString(R.string.quit_record_hint))
						.setTitleText(R.string.quit_record_sure)
						.setRightBtnClickListener(
								new BaseDialog.OnBtnClickListener() {

									@Override
									public void onClick() {
										backToCheckInPage(false);
									}
								}).show();

			}
		}

	}

	/**
	 * VISIBLE forces the keyboard open on the note field; any other value hides it using the
	 * field's window token.
	 */
	private void setKeyboardVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			mInputManager.showSoftInput(mAddNoteView,
					InputMethodManager.SHOW_FORCED);
		} else {
			mInputManager.hideSoftInputFromWindow(
					mAddNoteView.getWindowToken(), 0);
		}
	}

	/**
	 * The cast requires the host activity to be an AuctionRecordActivity; the photo file name is
	 * the current time in milliseconds plus ".jpg".
	 */
	protected void choosePic() {
		((AuctionRecordActivity) getActivity()).requestTakePhotoNew(
				System.currentTimeMillis() + ".jpg", Tool.getScreenW(), 80,
				onPhotoPickerListener);
	}

	private String getNote() {
		return mAddNoteView.getText().toString();
	}

	public static final String EXTRA_HABIT_CHECKIN_ID = "extra_habit_checkin_id";
	public static final String EXTRA_FORM_WHERE = "extra_from_where";

	public static final int RECORD_REQUEST_CODE = 0x8007;
	public static final int RECORD_RESULT_CODE_ADD_NOTE_SUCC = 0x8008;
	public static final int RECORD_RESULT_CODE_ADD_NOTE_FAILED = 0x8009;

	/**
	 * With false it returns RECORD_RESULT_CODE_ADD_NOTE_FAILED carrying only the check-in id; with
	 * true it returns RECORD_RESULT_CODE_ADD_NOTE_SUCC with the note, the picture and the crop
	 * data.
	 */
	private void backToCheckInPage(boolean returnData) {
		Intent intent = new Intent();
 		CheckInParams params = new CheckInParams();
		// The check-in id comes from EXTRA_HABIT_CHECKIN_ID and is 0 when absent.
		params.setCheckInId(getIntent().getLongExtra(EXTRA_HABIT_CHECKIN_ID, 0));

		if(!returnData)
		{
			intent.putExtra("check_in_params", params);
			getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_FAILED,	intent);
		}else{
			// With no picture it shows a toast and returns without setting a result or finishing,
			// so the page stays open.
			if(mImgFile == null)
			{
				Tool.showToast("你忘记附上作品了哟Σ( ° △ °|||)︴");
				return;
			}
			params.setNote(getNote());
			params.setImgPath(mImgFile == null ? null : mImgFile.getAbsolutePath());
			// Sync is 1 only while the checked Weibo icon is shown, which means it and all its
			// ancestors are visible.
			params.setCheckInSync(iv_weibo_checked.isShown() ? 1 : 0);
			intent.putExtra("check_in_params", params);
			if (mCropImageData != null) {
				intent.putExtra("data", mCropImageData);
			}else{
				// always hand back a crop data object, even an empty one
				mCropImageData = new CropImageData();
				intent.putExtra("data", mCropImageData);
			}
			getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_SUCC, intent);
		}

		// Reached by both branches; only the missing-picture return skips finishing.
		getActivity().finish();
	}


	/**
	 * If the platform is not yet authorized it turns SSO off and calls showUser(null) to start
	 * authorization, and errors or cancels post MSG_PLATVALID_FAIL. If it is already valid, the
	 * share preference is stored as true; a null platform changes nothing.
	 */
	private void sharePlatValid(String name) {
		ShareSDK.initSDK(getContext());
		Platform plat = ShareSDK.getPlatform(getContext(), name);
		if (plat != null && !plat.isValid()) {
			plat.SSOSetting(false);
			plat.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform platform, int i, Throwable throwable) {
					sendMessageToPage(MSG_PLATVALID_FAIL);
				}

				@Override
				public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
				}

				@Override
				public void onCancel(Platform platform, int i) {
					sendMessageToPage(MSG_PLATVALID_FAIL);
				}
			});
			plat.showUser(null);
		} else if (plat != null && plat.isValid()) {
			UserGuideStore.setHasCheckinShareWeibo(true);
		}
	}

	/**
	 * mImgFile is cleared only when the file exists and is deleted; after that a media scan of the
	 * camera storage path is requested.
	 */
	private void deleteTempFile() {
		if (mImgFile != null && mImgFile.exists()) {
			mImgFile.delete();
			mImgFile = null;
			FileTool.requestScanFileForAdd(getContext(),
					ZZConf.STORAGE_PATH_CAMERA);
		}
	}

	/**
	 * Builds a full-size transparent overlay holding an 18x9 dp arrow placed 86 dp above the
	 * bottom and a label placed 119 dp above it.
	 */
	public View createGuideView() {
		final RelativeLayout layout = new RelativeLayout(getContext());
		layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		final View arrowView = new View(getContext());
		arrowView.setBackgroundResource(R.drawable.guide_pull_down);
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(Tool.dip2px(18),Tool.dip2px(9));
		imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imgParams.setMargins(0,0,0,Tool.dip2px(86));
		arrowView.setLayoutParams(imgParams);
		layout.addView(arrowView);
		TextView textView = new TextView(getContext());
		textView.setText("下拉启动计时器");
		textView.setTextSize(15);
		textView.setTextColor(getColor(R.color.theme_color));
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		textParams.setMargins(0,0,0,Tool.dip2px(119));
		textView.setLayoutParams(textParams);
		layout.addView(textView);
		// The animator is built on the first layout because arrowView.getTop() is known only then;
		// removing the listener afterwards keeps later layouts from starting another one.
		layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Moves the arrow between its top and top plus 6 dp, 300 ms each way and reversing
				// forever, after a 130 ms delay.
				final ObjectAnimator translationDown = ObjectAnimator.ofFloat(arrowView,
						"y", arrowView.getTop(),
						arrowView.getTop() + Tool.dip2px(6));
				translationDown.setInterpolator(new LinearInterpolator());
				translationDown.setDuration(300);
				translationDown.setRepeatCount(ObjectAnimator.INFINITE);
				translationDown.setRepeatMode(ObjectAnimator.REVERSE);
				translationDown.setStartDelay(130);
				translationDown.start();
				mGuideAnimators.add(translationDown);
				// Detaching the overlay cancels its animator and removes it from mGuideAnimators.
				layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
					@Override
					public void onViewAttachedToWindow(View v) {
					}

					@Override
					public void onViewDetachedFromWindow(View v) {
						translationDown.cancel();
						mGuideAnimators.remove(translationDown);
					}
				});
				layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		layout.setBackgroundColor(getColor(R.color.transparent));
		return layout;
	}

	private void hideGuide() {
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.tool_guide);
		// It fades only a visible overlay that has children; after the 300 ms fade it hides the
		// overlay and cancels every guide animator.
		if (layout.isShown() && layout.getChildCount() > 0) {
			AlphaAnimation oa = new AlphaAnimation(1.0f, 0.0f);
			oa.setDuration(300);
			oa.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					layout.setVisibility(View.GONE);
					for (ObjectAnimator animator : mGuideAnimators) {
						animator.cancel();
					}
					mGuideAnimators.clear();
				}
			});
			layout.startAnimation(oa);
			// The shown count rises each time a fade starts, not when the fade ends.
			StaticDataStore.setHasShowPullToolCount(StaticDataStore.getHasShowPullToolCount() + 1);
		}
	}
    @Override
    public void onResume() {
        super.onResume();
        // The edit hint is shown only while fewer than 7 edit taps are recorded and a picture is
        // attached.
        if(!hasShowClickForEditPic() && mImgFile != null){
		   if(mLlClick2EditPic != null)
               mLlClick2EditPic.setVisibility(View.VISIBLE);
        }else{
           if(mLlClick2EditPic != null)
		      mLlClick2EditPic.setVisibility(View.GONE);
        }
    }

}
