/*
 * Hosts the screen where a user writes a note and optionally attaches a photo for one check-in,
 * with an optional pull-down timer for habits tagged as timed. The check-in arrives through the
 * intent in analyzeIntent, and initView fills the editor from a passed mind note or from a saved
 * draft. initOthers wires the listeners, and the send and back actions end in backToCheckInPage,
 * which sets the activity result and finishes. Image state is shared by mImgFile and
 * mCropImageData: the photo picker, the gallery editor and the delete button all update it. The
 * pull layout is kept from closing whenever text or an image is present.
 */
package com.ralneria.zz.habit.page;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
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

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZConf;
import com.ralneria.zz.activity.checkin.RecordNoteFragmentActivity;
import com.ralneria.zz.activity.checkin.RecordToolResultActivity;
import com.ralneria.zz.api.ToolAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.checkin.CheckIns;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.event.RecordWithContentEvent;
import com.ralneria.zz.fragment.checkin.PlankFragment;
import com.ralneria.zz.fragment.checkin.RecordPullLayout;
import com.ralneria.zz.localstore.StaticDataStore;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.page.PhotoEditorPage;
import com.ralneria.zz.page.ViewPagerExpression;
import com.ralneria.zz.page.checkin.CheckInParams;
import com.ralneria.zz.page.checkin.ToolsResultPage;
import com.ralneria.zz.page.checkin.pic.ActivityGallery;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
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
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.sample.CropImageData;

import org.greenrobot.eventbus.EventBus;

public class RecordNotePage2 extends BasePage implements View.OnClickListener {
	private static final String TAG = RecordNotePage2.class.getSimpleName();
	public static final String EXTRA_HABIT_STRING = "extra_habit_string";
	public static final String EXTRA_MIND_NOTE = "extra_mind_note";
	public static final String EXTRA_FORM_WHERE = "extra_from_where";
	
	/**
	 * Request code this page is opened with, and the two result codes backToCheckInPage and
	 * onActivityResult hand back to the caller.
	 */
	public static final int RECORD_REQUEST_CODE = 0x8007;
	public static final int RECORD_RESULT_CODE_ADD_NOTE_SUCC = 0x8008;
	public static final int RECORD_RESULT_CODE_ADD_NOTE_FAILED = 0x8009;
	
	/**
	 * Message codes go through the page handler: MSG_TOOL_UNLOCK is posted from initTool, and
	 * MSG_PLATVALID_FAIL comes from the share authorization callbacks so that icons are reset on
	 * the page thread.
	 */
	public static final int MSG_TOOL_UNLOCK = 0x8003;
	public static final int MSG_PLATVALID_FAIL = 0x8006;
	private static final int MSG_RECORED_NOTE_CANCEL = 0x8002;
	public static final String EXTRA_CHECK_INS = "check_ins";

	private ImageView mImgPreview; // 帖子图片
	private ImageView mImgAdd; // 添加图片
	private TextView mImgAddText; // 添加图片文字
	private RelativeLayout mImgLayout; // 图片区域
	/**
	 * The attached image; null means no picture. It controls whether sending is allowed, whether
	 * back asks for confirmation, and whether the pull layout may close.
	 */
	private File mImgFile = null;
	private EditText mAddNoteView;
	
	private TitleBannerTemplate bannerTemplate;
	private RecordPullLayout mPulllayout;
	private ImageView iv_emoticons_checked,iv_emoticons_normal;//表情图标
	private InputMethodManager mInputManager; // 软键盘管理类
	private RecordNoteFragmentActivity mParent;
	private long mCheckInId;
	private ImageView iv_weibo_normal;
	private ImageView iv_weibo_checked;
	
	/**
	 * Request code for the gallery editor. The result code below is accepted in onActivityResult
	 * whatever the request code was.
	 */
	private static final int KEY_EDIT_FOR_EDIT_PIC = 100;
	public static final int KEY_EDIT_FOR_EDIT_RESULT = 101;
	private CheckIns mCheckIns;
	private LoadingDialog mLoadingDialog;
	private RelativeLayout mllEmotions;
	private ViewPagerExpression expressionContainer;
	private ImageView iv_delete_note_pic;
	/**
	 * Original and cropped paths of the current image; deleteNotePic removes both files when
	 * isCrop is set.
	 */
	private CropImageData mCropImageData; //图片裁剪数据
	private LinearLayout mLlClick2EditPic;
	
	public RecordNotePage2(Context context,RecordNoteFragmentActivity activity) {
		super(context);
		mParent = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Dismisses the loading dialog only when it is showing, then reports the failed record.
		case MSG_RECORED_NOTE_CANCEL://取消记录
			if(mLoadingDialog!=null&&mLoadingDialog.isShowing())
				mLoadingDialog.dismiss();
			Toast.makeText(getContext(), getString(R.string.hint_record_note_failed), Toast.LENGTH_SHORT).show();
			break;
		case MSG_TOOL_UNLOCK:
			// The first time, the unlock dialog is shown and the pull-down hint is added after it
			// is dismissed; the flag is stored so that later messages add the hint straight away.
			if(!StaticDataStore.getHasShowUnlockTool()){
				List<GuideDialogData> listData = new ArrayList<GuideDialogData>();
				GuideDialogData plankData = new GuideDialogData(R.drawable.plank_tool_unlock,getString(R.string.plank_dialog_unlock));
				listData.add(plankData);
				final GuideDialog dialog = new GuideDialog(getActivity(), listData);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						RelativeLayout layout=(RelativeLayout) findViewById(R.id.tool_guide);
						layout.addView(createGuideView());
					}
				});
				dialog.showWithAnimation(R.style.dialogWindowAnimZoom);
				StaticDataStore.setHasShowUnlockTool(true);
			}else{
				RelativeLayout layout=(RelativeLayout) findViewById(R.id.tool_guide);
				layout.addView(createGuideView());
			}
			break;
		// Authorization failed or was cancelled, so the sync toggle is put back to unchecked.
		case MSG_PLATVALID_FAIL:
			iv_weibo_normal.setVisibility(View.VISIBLE);
			iv_weibo_checked.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
		// Every other step reads mCheckIns, so this extra is required; mCheckInId is cached for
		// the result params and the timer request.
		mCheckIns = getIntent().getParcelableExtra(EXTRA_CHECK_INS);
		mCheckInId = mCheckIns.getCheckInId();
	}

	@Override
	public View createView() {
		return inflateView(R.layout.activity_record, null);
	}

	@Override
	public BaseTemplate createTemplate() {
		bannerTemplate = new TitleBannerTemplate(getContext(),
				getString(R.string.record_note));
		return bannerTemplate;
	}
	
	@Override
	public void initView() {
		bannerTemplate.setRightText(getString(R.string.send));
		mInputManager = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		
		mLoadingDialog=new LoadingDialog(getContext());
		mImgLayout = (RelativeLayout) findViewById(R.id.ll_checkin_img);
		mImgPreview = (ImageView) findViewById(R.id.view_checkin_img_preview);
		mImgAdd = (ImageView) findViewById(R.id.view_checkin_img);
		mImgAddText = (TextView) findViewById(R.id.tv_checkin_img_add);
		mAddNoteView = (EditText) findViewById(R.id.et_add_checkin_note);
		mPulllayout = (RecordPullLayout) findViewById(R.id.pulllayout);
		expressionContainer = (ViewPagerExpression)findViewById(R.id.ll_bottom_bar_face_container);
		iv_emoticons_normal = (ImageView)findViewById(R.id.iv_emoticons_normal);
		iv_emoticons_checked = (ImageView)findViewById(R.id.iv_emoticons_checked);
		iv_weibo_normal = (ImageView) findViewById(R.id.btn_sync_weibo_normal);
		iv_weibo_checked = (ImageView) findViewById(R.id.btn_sync_weibo_checked);
		mllEmotions = (RelativeLayout)findViewById(R.id.iv_emothicons);
		iv_delete_note_pic = (ImageView) findViewById(R.id.iv_delete_note_pic);
		mLlClick2EditPic = (LinearLayout) findViewById(R.id.ll_click_2_edit_pic);
		// A passed mind note takes priority over the stored draft; the draft is only read when no
		// mind note string is given.
		String mindNoteString= getIntent().getStringExtra(EXTRA_MIND_NOTE);
		if (!TextUtils.isEmpty(mindNoteString)) {
			MindNote mindNote = MindNote.fromString(mindNoteString);

			if (TextUtils.isEmpty(mindNote.getNote())) {
				mAddNoteView.setText("");
			}else {
				// Emoticons are scaled from the editor's text size divided by 1.05, e.g. 42px text
				// gives emoticons about 40px high.
				CharSequence charSequence = SmileyParser.replace(mindNote.getNote(), mAddNoteView.getTextSize() / 1.05f);  
				mAddNoteView.setText(charSequence);
			}
			
			if (!TextUtils.isEmpty(mindNote.getPicSmall())) {
				mImgAddText.setVisibility(View.GONE);
				mImgLayout.setBackgroundResource(0);
				mImgPreview.setVisibility(View.VISIBLE);
				mImgAdd.setVisibility(View.GONE);
				// The thumbnail is loaded from the stored small-picture path, and that same path
				// becomes the attached file, so the note can be sent with it unchanged.
				mImgPreview.setImageDrawable(new BitmapDrawable(getContext().getResources(),mindNote.getPicSmall()));
				mImgFile = new File(mindNote.getPicSmall());
			}
		}else{
			// The draft is stored as "habitId#habit#text" by the TextWatcher below. For
			// "42#habit#Ran today", ID is "42" and Habit is "Ran today", and the draft is restored
			// only when the check-in's habit id is 42.
			String[] edit = StaticDataStore.getCurrent_Edit().split("#habit#");
			String ID = "0";
			String Habit = "";
			if(edit.length>=2){
				if(!TextUtils.isEmpty(edit[0])){
					ID = edit[0];
				}
				if(!TextUtils.isEmpty(edit[1])){
					Habit = edit[1];
				}
			}

			if(!TextUtils.isEmpty(Habit)&&Long.valueOf(ID) == mCheckIns.getHabitId()){
				mAddNoteView.setText(SmileyParser.replace(Habit, mAddNoteView.getTextSize() / 1.05f));
				// Puts the cursor at the end of the restored text; the stored draft is then
				// cleared.
				mAddNoteView.setSelection(Habit.length());
				StaticDataStore.setCurrent_Edit("");
			}
		}
		
	}

	@Override
	public void initOthers() {
		bannerTemplate.setRightBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard before validating. A note made only of spaces counts as empty
				// unless an image is attached.
				setKeyboardVisibility(View.INVISIBLE);
				String note = getNote();
				String trim = getNote().trim();
				if (mImgFile == null && TextUtils.isEmpty(trim)) {
					Toast.makeText(getContext(), getString(R.string.hint_add_img_or_note), Toast.LENGTH_SHORT)
							.show();
				} else {
					// Finishes the activity with the success result first; the analytics event
					// then records text only, picture only, or both. The picture-only case tests
					// the untrimmed note.
					backToCheckInPage(true);
					
					//umeng
					if(mImgFile == null)
						MobclickAgent.onEvent(getContext(), "CHECKIN_TYPE_POST_TEXT_ONLY");
					else{
						if(TextUtils.isEmpty(note))
							MobclickAgent.onEvent(getContext(), "CHECKIN_TYPE_POST_PIC_ONLY");
						else
							MobclickAgent.onEvent(getContext(), "CHECKIN_TYPE_POST_PIC_AND_TEXT");
					}
				}
			}
		});
		bannerTemplate.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mImgLayout.setOnClickListener(this); // 初始化图片部分的点击监听
		mAddNoteView.setOnClickListener(this);
		iv_emoticons_normal.setOnClickListener(this);
		iv_emoticons_checked.setOnClickListener(this);
		
		iv_weibo_normal.setOnClickListener(this);
		iv_weibo_checked.setOnClickListener(this);
		
		iv_delete_note_pic.setOnClickListener(this);
		mLlClick2EditPic.setOnClickListener(this);
		
		// Stops the parent scroll container from taking the touch while the finger is down, and
		// releases it on up or cancel. During a move the parent may intercept again if the editor
		// is no taller than 110dp; a taller editor keeps the gesture so it can scroll its own
		// text. Returning false lets the EditText still handle the event.
		mAddNoteView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mAddNoteView.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// 当手指离开的时候
		            mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
		            break;
		          case MotionEvent.ACTION_MOVE:
		        	  int h = v.getHeight();
		        	  
				        if(h <=ZZTool.dip2px(110)){  
				        	mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);  
				        }else{  
				        	mAddNoteView.getParent().requestDisallowInterceptTouchEvent(true);  
				        }  
				        break;  
		          case MotionEvent.ACTION_CANCEL:
		        	  mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
		        	  break;
				default:
					break;
				}
				return false;
			}
		});
		expressionContainer.setOnGridClickListener(new ViewPagerExpression.OnGridClickListener()
		{
			@Override
			public void onGridClick(boolean isBigExpression, String expressionName)
			{
				try
				{
					// Emoticons are inserted at the cursor as rendered spans; the delete key
					// removes the text just before the cursor.
					int startIndex = mAddNoteView.getSelectionStart();
					if (!expressionName.equals(SmileyParser.DELETE_EXPRESSION))
					{
						mAddNoteView
								.getEditableText()
								.insert(startIndex,
										SmileyParser.replace(expressionName,
												mAddNoteView.getTextSize() / 1.05f));
					} else
					{
						String body = mAddNoteView.getText().toString();
						if (!TextUtils.isEmpty(body) && startIndex > 0)
						{
							String tempStr = body.substring(0, startIndex);
							int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
							int j = tempStr.lastIndexOf("]");
							
							// If the text before the cursor ends in "]" and contains a "[", the
							// bracketed run is checked as one token. For "ab[xy]" with the cursor
							// at 6, i=2 and j=5, so "[xy]" is removed as a whole when SmileyParser
							// knows it; otherwise only the single character before the cursor is
							// removed.
							if (i != -1 && j == startIndex - 1)
							{
								CharSequence cs = tempStr.substring(i, startIndex);
								if (SmileyParser.containsKey(cs.toString()))
								{
									mAddNoteView.getEditableText().delete(i, startIndex);
								} else
								{
									mAddNoteView.getEditableText().delete(startIndex - 1,
											startIndex);
								}
							} else
							{
								mAddNoteView.getEditableText().delete(startIndex - 1,
										startIndex);
							}
						}
					}
				}catch(Exception e){
					// Editing errors from the emoticon grid are only logged, so a bad index does
					// not crash the page.
					e.printStackTrace();
				}
			}

		});
		// 下拉过程中像上滚动时关闭软键盘
		mPulllayout.setOnScrollViewListener(new RecordPullLayout.ScrollViewListener() {
			@Override
			public void onScrollChanged(boolean up) {
				setKeyboardVisibility(View.INVISIBLE);
			}
		});

		mPulllayout.setOnAnimationEndListener(new RecordPullLayout.OnAnimationEndListener() {
			@Override
			public void onAnimationEnd(boolean isOpen) {
				if (isOpen) {
					bannerTemplate.setTitle("计时器");
					bannerTemplate.setRightTextVisibility(View.INVISIBLE);
					mPulllayout.setCanClose(false);
					hideGuide();
				} else {
					// After closing, the note title and buttons come back only if the layout is
					// marked closable.
					if(mPulllayout.isCanClose()){
						bannerTemplate.setTitle("记录一下");
						bannerTemplate.setRightTextVisibility(View.VISIBLE);
						bannerTemplate.setLeftTextVisibility(View.VISIBLE);
					}
				}
				bannerTemplate.setLeftBtnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
			}
		});

		// 初始化计划器部分的View
		if (mCheckIns.getHabitTag() == 1) {
			try {
				initTool();
			} catch (Exception e) {
				e.printStackTrace();
				findViewById(R.id.fl_bottom).getBackground().setAlpha(255);
				mPulllayout.hideTopLayout();
			}
		} else {
			findViewById(R.id.fl_bottom).getBackground().setAlpha(255);
			mPulllayout.hideTopLayout();
		}
		
		mAddNoteView.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Any text locks the pull layout and saves the draft in the format initView
				// parses. Empty text clears the draft, and unlocks the layout only when no image
				// is attached.
				if (s.length() > 0)
				{
					hideGuide();
					mPulllayout.setCanClose(false);
					StaticDataStore.setCurrent_Edit(mCheckIns.getHabitId()+ "#habit#"+s.toString());
				}else{
					if(mImgFile != null)
						mPulllayout.setCanClose(false);
					else
						mPulllayout.setCanClose(true);
					StaticDataStore.setCurrent_Edit("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		KeyboardListenRelativeLayout relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.ll_keyboard);
		relativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener()
		{
			@Override
			public void onKeyboardStateChanged(int state)
			{
				// -3: soft keyboard shown
				if (state == -3)
				{
					mllEmotions.setVisibility(View.VISIBLE);
				} else
				{
					// When the keyboard hides, the emoticon bar stays visible only while the
					// emoticon panel is the active input.
					if (iv_emoticons_checked.getVisibility() == View.VISIBLE)
					{
						mllEmotions.setVisibility(View.VISIBLE);
					} else
					{
						mllEmotions.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Puts the timer fragment into the parent activity's container under the tag "PlankFragment",
	 * which onBackPressed uses to look it up.
	 */
	protected void initTool() {
		FragmentManager fm = mParent.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		PlankFragment plankFragment = new PlankFragment();
		plankFragment.setOnPlankResultListener(new PlankFragment.OnPlankResultListener() {

			@Override
			public void onPlankResult(int recordTime,String time,String high) {
        		// A finished timer run opens the result screen with the request code
        		// onActivityResult checks, then reports the run to the server. recordTime/100 is
        		// integer division, so 1234 is sent as 12. The timestamp is the current time in
        		// seconds, and the response is not used.
        		Intent intent = new Intent(getContext(), RecordToolResultActivity.class);
        		intent.putExtra("extra_tool_time", time);
        		intent.putExtra("extra_tool_high", high);
        		getActivity().startActivityForResult(intent, ToolsResultPage.RECORD_REQUEST_CODE);
        		
        		List<Object> params = new ArrayList<Object>();
        		params.add(mCheckInId);
        		params.add(recordTime);
        		ToolAPI.addTimer(ZZUser.getMe().getId(), mCheckInId, recordTime/100,System.currentTimeMillis()/1000,new RequestResultListener() {
					
					@Override
					public void requestSuccess(String response) {
					}
					
					@Override
					public void requestError(VolleyError error) {
					}
				} , TAG);
			}
		});
		transaction.replace(R.id.fragment_content, plankFragment, "PlankFragment");
		transaction.commit();
		// The layout is closable only when there is neither text nor an image, the same rule the
		// text watcher and image handlers apply.
		mPulllayout.setCanClose(TextUtils.isEmpty(getNote()) && mImgFile == null);
		// The pull-down hint is shown again, 300ms after setup, until hideGuide has counted seven
		// dismissals.
		if(StaticDataStore.getHasShowPullToolCount()<7){
			sendMessageToPageDelay(MSG_TOOL_UNLOCK, 300);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_add_checkin_note:
			iv_emoticons_normal.setVisibility(View.VISIBLE);
			iv_emoticons_checked.setVisibility(View.INVISIBLE);
			expressionContainer.setVisibility(View.GONE);
			break;
		// Tapping the image area with no image opens the picker. With an image it opens the editor
		// and counts the tap toward the seven that stop the edit hint.
		case R.id.ll_checkin_img:
			setKeyboardVisibility(View.INVISIBLE);
			if (mImgFile == null) {
				choosePic(null);
			}else{
				startEditPicActivity();
				int count = UserGuideStore.getClickForEditPicCount();
				if(count < 7){
					UserGuideStore.setShowClickForEditPic(++count);
				}
			}
			break;
		// The edit hint counts the tap before acting, then behaves like the image area.
		case R.id.ll_click_2_edit_pic:
			int count = UserGuideStore.getClickForEditPicCount();
			if(count < 7){
				UserGuideStore.setShowClickForEditPic(++count);
			}
			if(mImgFile == null){
				choosePic(null);
			}else{
				startEditPicActivity();
			}
			break;
		case R.id.iv_delete_note_pic:
			deleteNotePic();
			break;
		// Checking sync shows the checked icon at once. If authorization fails, MSG_PLATVALID_FAIL
		// puts it back, and backToCheckInPage reads the icon's visibility as the sync flag.
		case R.id.btn_sync_weibo_normal:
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
			// 隐藏软键盘需要时长，这里加延迟
			iv_emoticons_checked.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					expressionContainer.setVisibility(View.VISIBLE);
				}
			}, 100);
			break;
		case R.id.iv_emoticons_checked:
			iv_emoticons_normal.setVisibility(View.VISIBLE);
			iv_emoticons_checked.setVisibility(View.INVISIBLE);
			expressionContainer.setVisibility(View.GONE);
			// Closing the emoticon panel brings the keyboard back so typing can continue.
			setKeyboardVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	public boolean hasShowClickForEditPic(){
		// True once the edit-picture hint has been used seven times; onResume then keeps the hint
		// hidden.
		return UserGuideStore.getClickForEditPicCount() >= 7 ? true : false;
	}

	private void startEditPicActivity() {
		Intent intent = new Intent(getActivity(),ActivityGallery.class);
		// With crop data the editor gets the original path, plus the cropped path only when a crop
		// exists. Without crop data it gets the attached file, so this must only be called while
		// mImgFile is set.
		if(mCropImageData != null){
			if(mCropImageData.isCrop()){
				intent.putExtra("intput_samll_path",mCropImageData.getCropPath());
			}
			intent.putExtra("intput_path",mCropImageData.getOrgPath());
		}else{
			intent.putExtra("intput_path",mImgFile.getAbsolutePath());
		}
		getActivity().startActivityForResult(intent, KEY_EDIT_FOR_EDIT_PIC);
		getActivity().overridePendingTransition(R.anim.zoom_in_delay, R.anim.no_anim);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setKeyboardVisibility(View.INVISIBLE);
		// The timer title means the timer panel is open. It is closed only when the timer fragment
		// exists and is not running, so a running timer keeps the panel open.
		if(bannerTemplate.getBannerTitle().equals("计时器")){
			PlankFragment plankFragment=(PlankFragment) mParent.getSupportFragmentManager().findFragmentByTag("PlankFragment");
			if(plankFragment != null && !plankFragment.isStart()){
				mPulllayout.setCanClose(true);
				mPulllayout.close();
			}
		}else{
			// With no content the page exits at once; with text or an image the user must confirm
			// first. Both paths return the failure result.
			if (TextUtils.isEmpty(mAddNoteView.getText().toString().trim())
					&& mImgFile == null)
				backToCheckInPage(false);
			else {
				new TextViewDialog(getContext())
				.setContentText(getString(R.string.quit_record_hint))
				.setTitleText(R.string.quit_record_sure)
				.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
					
					@Override
					public void onClick() {
						backToCheckInPage(false);
					}
				}).show();
			}
		}
	}

	private void setKeyboardVisibility(int visibility) {
		// A forced show is used so the keyboard appears even without a touch on the editor.
		if (visibility == View.VISIBLE)
			mInputManager.showSoftInput(mAddNoteView,
					InputMethodManager.SHOW_FORCED);
		else
			mInputManager.hideSoftInputFromWindow(
					mAddNoteView.getWindowToken(), 0);
	}

	/**
	 * The file name is built from the current time in milliseconds, and the result comes back
	 * through onPhotoPickerListener.
	 */
	protected void choosePic(RecordNoteFragmentActivity recordActivity) {
		((RecordNoteFragmentActivity) getActivity()).requestTakePhotoNew(
				System.currentTimeMillis() + ".jpg", Tool.getScreenW(), 80, onPhotoPickerListener);
	}

	/**
	 * The picker callback shows the preview, stores the file as the attachment and caches the
	 * bitmap under the path's cache key. It also sets crop data whose original and cropped paths
	 * are both the picked file, so deleteNotePic later removes that file.
	 */
	public final OutBean.OnPhotoPickerListener onPhotoPickerListener = new OutBean.OnPhotoPickerListener() {
		@Override
		public void onPhotoPrepared(String filePath) {
			mImgAddText.setVisibility(View.GONE);
			mImgLayout.setBackgroundResource(0);
			mImgPreview.setVisibility(View.VISIBLE);
			mImgAdd.setVisibility(View.GONE);
			mImgPreview.setImageDrawable(new BitmapDrawable(getContext()
					.getResources(), filePath));
			mImgFile = new File(filePath);
			ImageUtil.storeBitmap(ImageLoader.url2FilePath(filePath),BitmapFactory.decodeFile(filePath), false);
			
			iv_delete_note_pic.setVisibility(View.VISIBLE);
			
			hideGuide();
			
			if(mImgFile != null)
				mPulllayout.setCanClose(false);
			else if(mImgAddText.getText().toString().length()>0)
				mPulllayout.setCanClose(false);
			else
				mPulllayout.setCanClose(true);
			
			mCropImageData = new CropImageData();
			mCropImageData.setCrop(true);
			mCropImageData.setCropPath(filePath);
			mCropImageData.setOrgPath(filePath);
		}

		@Override
		public void onPhotoPickFailed() {
			Toast.makeText(getContext(), getString(R.string.hint_record_getimg_fail),
					Toast.LENGTH_SHORT).show();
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

	private String getNote() {
		return mAddNoteView.getText().toString();
	}

	/**
	 * Failure returns only the check-in id and clears the draft. Success adds habit id, note,
	 * image path and a sync flag (1 when the checked Weibo icon is showing), and always attaches
	 * crop data, creating empty data if none exists. It then posts a sticky event so a subscriber
	 * that registers after this activity finishes still receives it. Both paths finish the
	 * activity.
	 */
	private void backToCheckInPage(boolean addNote) {
		Intent data = new Intent();
		CheckInParams params = new CheckInParams();
		params.setCheckInId(mCheckInId);
		
		if (!addNote) {
			data.putExtra("check_in_params", params);
			getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_FAILED, data);
			StaticDataStore.setCurrent_Edit("");
		} else {
			params.setHabitId(mCheckIns==null?0:mCheckIns.getHabitId());
			params.setNote(getNote());
			params.setImgPath(mImgFile==null?null:mImgFile.getAbsolutePath());
			params.setCheckInSync(iv_weibo_checked.isShown()?1:0);
			data.putExtra("check_in_params", params);
			if(mCropImageData != null){
				data.putExtra("data", mCropImageData);
			}else{
				mCropImageData = new CropImageData();
				data.putExtra("data",mCropImageData);
			}
			getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_SUCC, data);
			
			EventBus.getDefault().postSticky(new RecordWithContentEvent(mCheckIns));
		}
		getActivity().finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The photo editor's delete result removes the attachment the same way as the delete
		// button.
		if(requestCode == PhotoEditorPage.REQUEST_CODE && resultCode == PhotoEditorPage.RESULT_CODE_DELETE)
			deleteNotePic();
		// A saved timer result is forwarded to the caller with this check-in's id and a crop
		// object whose two paths are the result image, and the activity finishes. Missing params
		// only show an error toast, and any other result code leaves with the failure result.
		if (requestCode == ToolsResultPage.RECORD_REQUEST_CODE) {
			if (resultCode == ToolsResultPage.RECORD_RESULT_CODE_ADD_NOTE_SUCC) {
				CheckInParams par = data.getParcelableExtra("check_in_params");
				if(par != null){
					par.setCheckInId(mCheckInId);
					Intent intent = new Intent();
					intent.putExtra("check_in_params", par);
					CropImageData crop = new CropImageData();
					crop.setCropPath(par.getImgPath());
					crop.setOrgPath(par.getImgPath());
					intent.putExtra("data", crop);
					getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_SUCC, intent);
					getActivity().finish();
				}else{
					Toast.makeText(getContext(), "记录出现异常，请重新记录！", Toast.LENGTH_LONG).show();
				}
					
			}else{
				backToCheckInPage(false);
			}
		}
		
		// Because && binds tighter than ||, this runs for the edit result code from any request,
		// or for RESULT_OK from the gallery editor. The returned crop data replaces the current
		// one, and its cropped path becomes the new attachment.
		if(resultCode == KEY_EDIT_FOR_EDIT_RESULT || resultCode == Activity.RESULT_OK && requestCode == KEY_EDIT_FOR_EDIT_PIC){
			
			mCropImageData = (CropImageData)data.getParcelableExtra("data");
			
			if(mCropImageData != null){
				String filePath = mCropImageData.getCropPath();
				mImgAddText.setVisibility(View.GONE);
				mImgLayout.setBackgroundResource(0);
				mImgPreview.setVisibility(View.VISIBLE);
				mImgAdd.setVisibility(View.GONE);
				mImgPreview.setImageDrawable(new BitmapDrawable(getContext()
						.getResources(), filePath));
				mImgFile = new File(filePath);
				ImageUtil.storeBitmap(ImageLoader.url2FilePath(filePath),BitmapFactory.decodeFile(filePath), false);
				
				iv_delete_note_pic.setVisibility(View.VISIBLE);
				
				hideGuide();
				
				if(mImgFile != null)
					mPulllayout.setCanClose(false);
				else if(mImgAddText.getText().toString().length()>0)
					mPulllayout.setCanClose(false);
				else
					mPulllayout.setCanClose(true);
			}else{
				// Without crop data the edit counts as failed and the image area is reset to
				// empty.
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
		// Pages opened with EXTRA_FORM_WHERE equal to 1 only drop the file reference; for any
		// other value the temporary file is deleted from disk.
		int intExtra = getIntent().getIntExtra(EXTRA_FORM_WHERE, 0);
		if(intExtra != 1){
			deleteTempFile();
		}else if(mImgFile != null){
			mImgFile = null;
		}
		
		if(mImgFile != null)
			mPulllayout.setCanClose(false);
		else if(mAddNoteView.getText().toString().length()>0)
			mPulllayout.setCanClose(false);
		else
			mPulllayout.setCanClose(true);
		
		// When crop data is marked as cropped, both its original and cropped files are deleted if
		// they exist, and a media scan is requested for each path so the gallery drops them.
		if(mCropImageData != null){
			if(mCropImageData.isCrop()){
				String orgPath = mCropImageData.getOrgPath();
				if(!TextUtils.isEmpty(orgPath)){
					File file = new File(orgPath);
					if(file.exists()){
						file.delete();
						FileTool.requestScanFileForAdd(getContext(),orgPath);
					}
				}
				
				String cropPath = mCropImageData.getCropPath();
				if(!TextUtils.isEmpty(cropPath)){
					File file = new File(cropPath);
					if(file.exists()){
						file.delete();
						FileTool.requestScanFileForAdd(getContext(),cropPath);
					}
				}
			}
			mCropImageData = null;
		}
		
		iv_delete_note_pic.setVisibility(View.GONE);
		
		if(mLlClick2EditPic!=null)
			mLlClick2EditPic.setVisibility(View.GONE);
	}

	/**
	 * An unauthorized platform starts an authorization flow with SSO turned off; only a successful
	 * result stores the share preference, while errors and cancels go back through
	 * MSG_PLATVALID_FAIL. An already valid platform stores the preference directly, and a null
	 * platform changes nothing.
	 */
	private void sharePlatValid(String platformName) {
        ShareSDK.initSDK(getContext());
        Platform platform = ShareSDK.getPlatform(getContext(),platformName);
		if (platform != null && !platform.isValid()) {
            platform.SSOSetting(false);
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int action, Throwable t) {
                    sendMessageToPage(MSG_PLATVALID_FAIL);
                }
                @Override
    			public void onComplete(Platform platform, int action,HashMap<String, Object> res) {
                	UserGuideStore.setHasCheckinShareWeibo(true);
                }
                @Override
                public void onCancel(Platform platform, int action) {
                	sendMessageToPage(MSG_PLATVALID_FAIL);
                }
            });
            platform.showUser(null);
        }else if (platform != null && platform.isValid()) {
        	UserGuideStore.setHasCheckinShareWeibo(true);
		}
	}
	
	private void deleteTempFile(){
		// After deleting, the camera folder is rescanned. The reference is cleared even when no
		// file existed.
		if (mImgFile != null && mImgFile.exists()) {
			mImgFile.delete();
			FileTool.requestScanFileForAdd(getContext(),ZZConf.STORAGE_PATH_CAMERA);
		}
		mImgFile = null;
	}
	
	/**
	 * Builds the pull-down hint: an 18x9dp arrow 86dp above the bottom and a label 119dp above it,
	 * both centred horizontally.
	 */
	public View createGuideView() {
		RelativeLayout rl_parent = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rl_parent.setLayoutParams(layoutParams);
		final View view = new View(getContext());
		view.setBackgroundResource(R.drawable.guide_pull_down);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(Tool.dip2px(18), Tool.dip2px(9));
		layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams2.setMargins(0, 0, 0, Tool.dip2px(86));
		view.setLayoutParams(layoutParams2);
		rl_parent.addView(view);
		
		TextView textView = new TextView(getContext());
		textView.setText("下拉启动计时器");
		textView.setTextSize(15);
		textView.setTextColor(getColor(R.color.theme_color));
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams3.setMargins(0, 0, 0, Tool.dip2px(119));
		textView.setLayoutParams(layoutParams3);
		rl_parent.addView(textView);
		
		rl_parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// view.getTop() is only valid after layout, so the bounce starts on the first
				// layout pass and the listener then removes itself so the animation starts once.
				// The arrow moves 6dp down and back every 300ms without end.
				ObjectAnimator object = ObjectAnimator.ofFloat(view, "y", view.getTop(),view.getTop()+Tool.dip2px(6));
				object.setInterpolator(new LinearInterpolator());
				object.setDuration(300);
				object.setRepeatCount(ObjectAnimator.INFINITE);
				object.setRepeatMode(ObjectAnimator.REVERSE);
				object.setStartDelay(130);
				object.start();
				rl_parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		rl_parent.setBackgroundColor(getColor(R.color.transparent));
		return rl_parent;
	}
	
	/**
	 * Fades the hint out over 300ms and hides it when the fade ends. Only a visible hint with
	 * content is counted toward the seven-showing limit, so repeated calls after it is gone do not
	 * raise the count.
	 */
	private void hideGuide() {
		final RelativeLayout guideView = (RelativeLayout) findViewById(R.id.tool_guide);
		if(guideView.getVisibility() == View.VISIBLE && guideView.getChildCount()>0){
			ObjectAnimator animator = ObjectAnimator.ofFloat(guideView, "alpha", 1,0);
			animator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					guideView.setVisibility(View.GONE);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
			animator.setDuration(300);
			animator.start();
			StaticDataStore.setHasShowPullToolCount(StaticDataStore.getHasShowPullToolCount()+1);
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The edit hint appears only while an image is attached and it has been used fewer than
		// seven times.
		if(hasShowClickForEditPic() || mImgFile == null){
			if(mLlClick2EditPic != null)
				mLlClick2EditPic.setVisibility(View.GONE);
		}else{
			if(mLlClick2EditPic != null)
				mLlClick2EditPic.setVisibility(View.VISIBLE);
		}
	}
}
