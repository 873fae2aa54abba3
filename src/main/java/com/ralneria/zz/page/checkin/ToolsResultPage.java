/*
 * Builds the result page shown after a check-in tool run. It draws a 750x750 image from the time
 * and high-score strings passed in the intent, saves it and shows it as a preview. The user can
 * add a note with emoticons and turn Weibo sync on or off, then the page returns a CheckInParams
 * result to the calling activity and finishes. analyzeIntent reads the extras, initView binds
 * views, and initOthers renders and saves the image and wires the listeners. Sending posts
 * MSG_RECORED_NOTE_SUCC, which handleMessage routes to backToCheckInPage(true). mImgFile is the
 * shared state: it decides whether sending is allowed, what image path is returned, and whether
 * leaving asks for confirmation.
 */
package com.ralneria.zz.page.checkin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZConf;
import com.ralneria.zz.activity.PhotoEditorActivity;
import com.ralneria.zz.activity.RouterActivity;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.page.PhotoEditorPage;
import com.ralneria.zz.page.ViewPagerExpression;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.SmileyParser;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.view.KeyboardListenRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ToolsResultPage extends BasePage implements View.OnClickListener{
	
	/**
	 * handleMessage handles the msg.what values 0x8001 to 0x8003, and backToCheckInPage passes the
	 * two RECORD_RESULT_CODE values to setResult.
	 */
	private static final int MSG_RECORED_NOTE_SUCC = 0X8001;
	private static final int MSG_RECORED_NOTE_CANCEL = 0X8002;
	public static final int MSG_PLATVALID_FAIL = 0X8003;
	public static final int RECORD_REQUEST_CODE = 0X8004;
	public static final int RECORD_RESULT_CODE_ADD_NOTE_SUCC = 0X8005;
	public static final int RECORD_RESULT_CODE_ADD_NOTE_FAILED = 0X8006;
	
	private ViewPagerExpression expressionContainer;
	private RelativeLayout mllEmotions;
	private EditText mAddNoteView;
	private ImageView mToolImgPreview;
	private ImageView iv_emoticons_normal;
	private ImageView iv_emoticons_checked;
	private ImageView iv_weibo_normal;
	private ImageView iv_weibo_checked;
	/**
	 * Set in initOthers to the saved result image, and set back to null when the photo editor
	 * reports a delete. Non-null means an image is attached.
	 */
	private File mImgFile;
	/**
	 * Strings from the intent that createResultBmp draws as the time line and the high-score line.
	 */
	private String mTime;
	private String mHigh;
	/**
	 * Rendered result image. It is written to disk twice and shown in the preview.
	 */
	private Bitmap mBmp;
	private LoadingDialog mLoadingDialog;
	private InputMethodManager mInputManager;
	/**
	 * Built once in initView and reused by setNotification. cancelNotification clears all
	 * notifications through nm.
	 */
	private NotificationManager nm = null;
	private Notification notification = null;

	
	public ToolsResultPage(Context context) {
		super(context);
	}

	/**
	 * analyzeIntent reads the first two keys, and createResultBmp draws their values.
	 */
	public static final String EXTRA_TOOL_TIME = "extra_tool_time";
	public static final String EXTRA_TOOL_HIGH = "extra_tool_high";
	public static final String EXTRA_FILE_PATH = "extra_file_path";
	
	public static final String KEY_MIND_NOTE = "mind_note";
	public static final String KEY_MIND_FILE_PATH = "mind_file_path";
	public static final String KEY_MIND_SYNC = "mind_sync";
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what){
		// Success leads to backToCheckInPage, which sets the result and finishes the activity.
		case MSG_RECORED_NOTE_SUCC:
			backToCheckInPage(true);
			break;
		case MSG_RECORED_NOTE_CANCEL:
			if(mLoadingDialog != null && mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
			}
			Toast.makeText(getContext(), getString(R.string.hint_record_note_failed), Toast.LENGTH_SHORT).show();
			break;
		// Sent when Weibo authorization fails or is cancelled. It undoes the checked state that
		// onClick set before calling sharePlatValid.
		case MSG_PLATVALID_FAIL:
			iv_weibo_normal.setVisibility(View.VISIBLE);
			iv_weibo_checked.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
		Intent intent = getIntent();
		mTime = intent.getStringExtra(EXTRA_TOOL_TIME);
		mHigh = intent.getStringExtra(EXTRA_TOOL_HIGH);
		// Only an extra that is present but empty ends the page here with the failed result. A
		// missing extra is null and passes this check.
		if(mTime != null && TextUtils.isEmpty(mTime)){
			backToCheckInPage(false);
		}
	}

	/**
	 * Draws the background resource at the origin, then four centred text blocks, each in a
	 * 500-wide StaticLayout. getTextSize picks each block's size so the text reaches a target
	 * width of 167, 335 or 103. The canvas offsets add up, so the blocks start at y 268, 326, 478
	 * and 516.
	 */
	private synchronized void createResultBmp(){
		mBmp = Bitmap.createBitmap(750, 750, Bitmap.Config.ARGB_8888);
		Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tool_result_bg);
		Canvas canvas = new Canvas(mBmp);
		canvas.drawBitmap(bmp, 0, 0, null);
		
		/* 本次成绩 */
		String text = "本次成绩";
		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.rgb(15, 127, 83));
		textPaint.setTextSize(getTextSize(textPaint, 167, text, Tool.dip2px(21)));
		StaticLayout layout = new StaticLayout(text, textPaint, 500, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
		// x stays at 125 for every block. Each 500-wide layout therefore spans x 125 to 625 and is
		// centred on x 375, the middle of the 750-wide bitmap.
		canvas.translate(125, 268);
		layout.draw(canvas);

		/* 本次时间 */
		TextPaint timePaint = new TextPaint();
		timePaint.setAntiAlias(true);
		timePaint.setColor(Color.rgb(15, 127, 83));
		// The typeface is set before getTextSize runs because that method measures the text with
		// this same paint.
		Typeface typeFace =Typeface.createFromAsset(getActivity().getAssets(),"fonts/MyriadPro-Cond.otf");
		timePaint.setTypeface(typeFace);
		timePaint.setTextSize(getTextSize(timePaint, 335, mTime, Tool.dip2px(63)));
		StaticLayout layout1 = new StaticLayout(mTime, timePaint, 500, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
		canvas.translate(0, 58);
		layout1.draw(canvas);

		/* 历史最高 */
		String ClosestText = "历史最高";
		// textPaint is reused here, so its size is reset for the label. layout3 draws mHigh at the
		// size fitted to the label, and mHigh itself is never measured.
		textPaint.setTextSize(getTextSize(textPaint, 103, ClosestText, Tool.dip2px(13)));
		textPaint.setColor(Color.rgb(16, 126, 83));
		StaticLayout layout2 = new StaticLayout(ClosestText, textPaint, 500, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
		canvas.translate(0, 152);
		layout2.draw(canvas);
		StaticLayout layout3 = new StaticLayout(mHigh, textPaint, 500, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
		canvas.translate(0, 38);
		layout3.draw(canvas);
	}
	
	/**
	 * Steps the size by 1 from startSize until the measured width crosses targetWidth. It shrinks until the
	 * text fits (<=) and grows until it reaches or passes targetWidth, so growing can end one step
	 * wider than the target. It stops after at most 500 steps. The paint is left at the returned
	 * size. For example, if the text measures 180 at size 40 against a width of 167, it tries 39,
	 * 38 and so on until the width is 167 or less.
	 */
	private float getTextSize(TextPaint paint, float targetWidth, String text, float startSize){
		float size = startSize;
		paint.setTextSize(size);
		float width = paint.measureText(text);
		if(width>targetWidth){
			for(int i=0; i<500; i++){
				size--;
				paint.setTextSize(size);
				width = paint.measureText(text);
				if(width<=targetWidth){
					return size;
				}
			}
		}else if(width==targetWidth){
			return size;
		}else{
			for(int i=0; i<500; i++){
				size++;
				paint.setTextSize(size);
				width = paint.measureText(text);
				if(width>=targetWidth){
					return size;
				}
			}
		}
		// Reached only when 500 steps never crossed the target, so the size is startSize minus or
		// plus 500.
		return size;
	}
	
	@Override
	public View createView() {
		return inflateView(R.layout.activity_record_result, null);
	}

	@Override
	public BaseTemplate createTemplate() {
		return new TitleBannerTemplate(getContext(), getString(R.string.share));
	}
	
	@Override
	public void initView() {
		((TitleBannerTemplate) getTemplate()).setRightText(getString(R.string.send));
		// initOthers and the click handlers use these fields, so they are null until this method
		// has run.
		mInputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		mLoadingDialog = new LoadingDialog(getContext());
		mAddNoteView = (EditText) findViewById(R.id.et_add_checkin_note);
		mToolImgPreview = (ImageView) findViewById(R.id.view_tool_img_preview);
		
		expressionContainer = (ViewPagerExpression) findViewById(R.id.ll_bottom_bar_face_container);
		iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
		iv_weibo_normal = (ImageView) findViewById(R.id.btn_sync_weibo_normal);
		iv_weibo_checked = (ImageView) findViewById(R.id.btn_sync_weibo_checked);
		mllEmotions= (RelativeLayout) findViewById(R.id.iv_emothicons);
		
		nm = (NotificationManager) getContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notification = new Notification();
	    // Only the icon, flags and defaults are set here. setNotification fills in the text and
	    // tap intent later.
	    notification.icon = R.drawable.ic_noti_bar;
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	    notification.defaults = Notification.DEFAULT_LIGHTS;
	}

	@Override
	public void initOthers() {
		
		((TitleBannerTemplate) getTemplate()).setRightBtnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// 点击发送
				setKeyboardVisibility(View.INVISIBLE);
				String note = getNote();
				// Only the trimmed note is checked for emptiness, while analytics uses the raw
				// note. For example, an image with the note "  " passes because mImgFile is set,
				// and it counts as PIC_AND_TEXT because isEmpty("  ") is false.
				String noteTrim = getNote().trim();
				// initOthers always sets mImgFile, so this hint can only show after the editor's
				// delete result has cleared the image and the note is blank.
				if(mImgFile==null && TextUtils.isEmpty(noteTrim)){
					Toast.makeText(getContext(), getString(R.string.hint_add_img_or_note), Toast.LENGTH_SHORT).show();
				}else{
					// handleMessage handles this message by calling backToCheckInPage(true).
					sendMessageToPage(MSG_RECORED_NOTE_SUCC);
					if(mImgFile == null){
						MobclickAgent.onEvent(getContext(), "CHECKIN_TYPE_POST_TEXT_ONLY");
					}else{
						if(TextUtils.isEmpty(note)){
							MobclickAgent.onEvent(getContext(), "CHECKIN_TYPE_POST_PIC_ONLY");
						}else{
							MobclickAgent.onEvent(getContext(), "CHECKIN_TYPE_POST_PIC_AND_TEXT");
						}
					}
				}
			}});
		
		((TitleBannerTemplate) getTemplate()).setLeftBtnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}});
		
		mAddNoteView.setOnClickListener(this);
		iv_emoticons_normal.setOnClickListener(this);
		iv_emoticons_checked.setOnClickListener(this);
		iv_weibo_normal.setOnClickListener(this);
		iv_weibo_checked.setOnClickListener(this);
		mToolImgPreview.setOnClickListener(this);
		
		 expressionContainer.setOnGridClickListener(expressionOnGridClickListener);
		 
		 // 将工具界面生成的文案转换为bitmap
		 final String path = ZZConf.STORAGE_PATH_CAMERA + System.currentTimeMillis() + ".png";
		 mImgFile = new File(path);
		 createResultBmp();
		 
		 new Thread(new Runnable() {
			@Override
			public void run() {
				// The bitmap is written twice: to the camera path and to the path ImageLoader maps
				// that file to. This runs before the page continues, so both files exist before
				// the preview or send can use the path.
				ImageUtil.storeBitmap(path, mBmp, false);
				// 缓存到ImageLoader中
				ImageUtil.storeBitmap(ImageLoader.url2FilePath(mImgFile.getAbsolutePath()), mBmp, false);
			}
		 }).run();
		 mToolImgPreview.setVisibility(View.VISIBLE);
		 if(mBmp != null){
			mToolImgPreview.setImageBitmap(mBmp);
		}
		 
		 KeyboardListenRelativeLayout relayout = (KeyboardListenRelativeLayout)findViewById(R.id.ll_keyboard);
		 relayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				// When the layout reports state -3 the emoticon row is shown. For any other state
				// it stays only while the emoticon panel is toggled on, meaning the checked icon
				// is visible.
				if(state == -3){
					mllEmotions.setVisibility(View.VISIBLE);
				}else{
					if(iv_emoticons_checked.getVisibility() == View.VISIBLE){
						mllEmotions.setVisibility(View.VISIBLE);		
					}else{
						mllEmotions.setVisibility(View.GONE);
					}
				}
			}
		 });
	}

	@Override
	public void onClick(View v) {
		// Each icon pair works as a toggle, with one of normal and checked visible at a time.
		// backToCheckInPage reads the Weibo pair through iv_weibo_checked.isShown().
		switch(v.getId()){
		case R.id.et_add_checkin_note:
			iv_emoticons_normal.setVisibility(View.VISIBLE);
			iv_emoticons_checked.setVisibility(View.INVISIBLE);
			expressionContainer.setVisibility(View.GONE);
			break;
		case R.id.btn_sync_weibo_normal:
			iv_weibo_normal.setVisibility(View.INVISIBLE);
			// The icon shows as checked before validation. A failed or cancelled authorization
			// reverts it through MSG_PLATVALID_FAIL.
			iv_weibo_checked.setVisibility(View.VISIBLE);
			sharePlatValid(SinaWeibo.NAME);
			break;
		case R.id.btn_sync_weibo_checked:	
			iv_weibo_normal.setVisibility(View.VISIBLE);
			iv_weibo_checked.setVisibility(View.INVISIBLE);
			UserGuideStore.setHasCheckinShareWeibo(false);
			break;
		case R.id.iv_emoticons_normal://点击显示表情框
			iv_emoticons_normal.setVisibility(View.INVISIBLE);
			iv_emoticons_checked.setVisibility(View.VISIBLE);
			setKeyboardVisibility(View.INVISIBLE);//隐藏键盘
			// The panel becomes visible 100 ms after the request to hide the keyboard, not in the
			// same pass.
			iv_emoticons_checked.postDelayed(new Runnable() {
				@Override
				public void run() {
					expressionContainer.setVisibility(View.VISIBLE);
				}
			}, 100L);
			break;
		case R.id.iv_emoticons_checked:
			iv_emoticons_normal.setVisibility(View.VISIBLE);
			iv_emoticons_checked.setVisibility(View.INVISIBLE);
			expressionContainer.setVisibility(View.GONE);
			setKeyboardVisibility(View.VISIBLE);
			break;
		case R.id.view_tool_img_preview:
			setKeyboardVisibility(View.INVISIBLE);
			// Opens the photo editor in no-edit mode on the saved file. A delete made there
			// returns through onActivityResult.
			Intent intent = new Intent(getContext(), PhotoEditorActivity.class);
			intent.putExtra("extra_image_type", PhotoEditorPage.TYPE_NO_EIDTOR);
			intent.putExtra("extra_image_path", mImgFile.getAbsolutePath());
			getActivity().startActivityForResult(intent, PhotoEditorPage.REQUEST_CODE);
			getActivity().overridePendingTransition(R.anim.zoom_in, 0);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setKeyboardVisibility(View.INVISIBLE);
		// The image is attached by default, so this dialog shows unless the editor removed the
		// image and the note is blank. Confirming returns the failed result.
		if(!TextUtils.isEmpty(mAddNoteView.getText().toString().trim()) || mImgFile != null){
			new TextViewDialog(getContext()).setContentText(getString(R.string.quit_record_tool_hint)).setTitleText(R.string.quit_record_sure).setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {		
				@Override
				public void onClick() {
					backToCheckInPage(false);
				}
			}).show();
		}else{
			backToCheckInPage(false);
		}
	}

	/* 表情面板点击监听事件 */
    private ViewPagerExpression.OnGridClickListener expressionOnGridClickListener = new ViewPagerExpression.OnGridClickListener() {
		@Override
		public void onGridClick(boolean ishowEmoticons, String txt) {
			try {
				int startIndex = mAddNoteView.getSelectionStart();
				if (txt != SmileyParser.DELETE_EXPRESSION) {
					// The smiley is scaled to the field's text size divided by 1.05, so a size of
					// 42 gives 40.
					mAddNoteView.getEditableText().insert(startIndex, SmileyParser.replace(txt, mAddNoteView.getTextSize()/1.05f));
				} else {
					String body = mAddNoteView.getText().toString();
					if (TextUtils.isEmpty(body)) {
						return;
					}
					// With the cursor at 0 there is nothing before it, so nothing is deleted.
					if (startIndex > 0) {//起始位置大于0 可删除
						String textBeforeCursor = body.substring(0, startIndex);
						int i = textBeforeCursor.lastIndexOf("[");//获取最后一个表情的下标
						int j = textBeforeCursor.lastIndexOf("]");
						// Example: with body "hi[smile]" and the cursor at 9, i is 2 and j is 8,
						// which equals startIndex-1. If "[smile]" is a known key, characters 2 to
						// 9 are removed together; otherwise only "]" is removed.
						if(i!=-1 && j==startIndex-1){
							CharSequence cs = textBeforeCursor.substring(i, startIndex);
							if(SmileyParser.containsKey(cs.toString())){
								mAddNoteView.getEditableText().delete(i, startIndex);
							} else{
								mAddNoteView.getEditableText().delete(startIndex - 1, startIndex);
							}
						}else{
							mAddNoteView.getEditableText().delete(startIndex - 1, startIndex);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 控制键盘
	 *
	 * @param visibility
	 */
	private void setKeyboardVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			mInputManager.showSoftInput(mAddNoteView, 2); // 显示
		} else {
			mInputManager.hideSoftInputFromWindow(mAddNoteView.getWindowToken(), 0); // 隐藏
		}
	}
	
	private String getNote(){
		return mAddNoteView.getText().toString();
	}
	
	/**
	 * 带结果返回到签到页面
	 */
	private void backToCheckInPage(boolean isBackWithParams){
		// Both paths put a CheckInParams under "check_in_params". The failed path sends empty
		// params.
		Intent resultIntent = new Intent();
		CheckInParams params = new CheckInParams();
		if(!isBackWithParams){
			resultIntent.putExtra("check_in_params", params);
			getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_FAILED, resultIntent);
		}else{
			// The note is sent untrimmed.
			params.setNote(getNote());
			params.setImgPath((mImgFile==null ? null : mImgFile.getAbsolutePath()));
			// isShown is true only when the view and all its ancestors are visible, so the checked
			// Weibo icon gives 1.
			params.setCheckInSync(iv_weibo_checked.isShown() ? 1 : 0);
			resultIntent.putExtra("check_in_params", params);
			getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_SUCC, resultIntent);
		}
		getActivity().finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the reference is dropped, and only if the file still exists; the file is not
		// deleted here. After this, sending needs a note and imgPath is returned as null.
		if(requestCode == PhotoEditorPage.REQUEST_CODE &&
				resultCode == PhotoEditorPage.RESULT_CODE_DELETE){
			if(mImgFile != null && mImgFile.exists()){
				mImgFile = null;
			}
		}
	}
	
	private void sharePlatValid(String platName) {
		// The platform is only asked for authorization when it is not yet valid. Error and cancel
		// post MSG_PLATVALID_FAIL. onComplete is empty, so the sync flag is not stored after a
		// first authorization; it is set to true only when the platform was already valid.
		ShareSDK.initSDK(getContext());
		Platform plat = ShareSDK.getPlatform(getContext(), platName);
		if(plat != null && !plat.isValid()){
			// SSO is turned off before showUser(null), and the listener set here reports the
			// outcome.
			plat.SSOSetting(false);
			plat.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					sendMessageToPage(MSG_PLATVALID_FAIL);
				}

				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
					sendMessageToPage(MSG_PLATVALID_FAIL);
				}
			});
			plat.showUser(null);
		}else if(plat.isValid()){
			UserGuideStore.setHasCheckinShareWeibo(true); // 同步微博
		}
	}
	
	// 弹出通知栏
		public void setNotification(String content) {
			// Tapping opens RouterActivity in a new task. The id comes from the shared
			// notification object's hashCode.
			Intent notificationIntent = new Intent(getContext(), RouterActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, notificationIntent, 0);
			notification.tickerText = content;
			notification.setLatestEventInfo(getContext(), "分享到微博", content, contentIntent);
			nm.notify(notification.hashCode(), notification); // 在通知栏显示
		}
		
		// 取消通知栏消息
		public void cancelNotification(int delayMillis) {
			// One-shot task on the Timer's thread. timer.cancel stops that thread once the task
			// has run.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// This clears every notification posted through nm, not only the share one. It
					// runs on the Timer thread after delayMillis milliseconds.
					nm.cancelAll();
					timer.cancel();
				}
			}, delayMillis);
		}
}
