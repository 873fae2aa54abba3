/*
 * Runs the screen where a user writes a check-in note for a habit, optionally with one photo, and
 * hands the result back to the calling activity as a CheckInParams extra. analyzeIntent reads the
 * habit from the launch intent. initView fills the editor either from a passed MindNote or from a
 * saved draft. initOthers wires the send and back buttons, the emoticon panel and keyboard
 * tracking, and for habits with tag 1 a PlankFragment timer panel that is pulled down from above.
 * mImgFile and mCropImageData track the current photo and are changed by the picker callback,
 * onActivityResult and deleteNotePic; after each change, whether the timer panel may close is
 * recomputed from them and the note text. backToCheckInPage and the timer branch of
 * onActivityResult set the result and finish the activity, while a draft of
 * "<habitId>#habit#<text>" lives in StaticDataStore between visits.
 */
package com.ralneria.zz.page.checkin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.ralneria.zz.entity.MyHabit;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.fragment.checkin.PlankFragment;
import com.ralneria.zz.fragment.checkin.RecordPullLayout;
import com.ralneria.zz.localstore.StaticDataStore;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.page.PhotoEditorPage;
import com.ralneria.zz.page.ViewPagerExpression;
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

/**
 * Acts as both the page and the click listener for its own views. mParent supplies the fragment
 * manager for the timer panel, while getActivity() receives results, starts child screens and is
 * finished on exit.
 */
public class RecordNotePage extends BasePage implements View.OnClickListener {


    /**
     * 打卡传递过来的参数
     */
    public static final String EXTRA_HABIT_STRING = "extra_habit_string";//习惯数据
    /**
     * Read as a long with default 0 and copied into every CheckInParams this page returns;
     * initTool reads the same key by its literal string for the timer upload.
     */
    public static final String EXTRA_HABIT_CHECKIN_ID = "extra_habit_checkin_id";//打卡记录id

    public static final String EXTRA_CHECK_INS = "check_ins";
    public static final String EXTRA_MIND_NOTE = "extra_mind_note";
    /**
     * An int extra. With value 1, deleteNotePic only drops the photo reference; with any other
     * value, including the default 0, it also deletes the photo file.
     */
    public static final String EXTRA_FORM_WHERE = "extra_from_where";

    /**
     * Request code for ActivityGallery; onActivityResult takes a RESULT_OK under this code as an
     * edited photo.
     */
    private static final int KEY_EDIT_FOR_EDIT_PIC = 100;    // 返回编辑图片

    /**
     * RecordNotePage 页面返回的结果码
     */
    public static final int RECORD_RESULT_CODE_ADD_NOTE_FAILED = 1024 * 32 + 9; //添加记录失败
    /**
     * With 1024 * 32 = 32768, this is 32776 and the failure code above is 32777. The messages
     * below are 32770, 32771 and 32774, and RECORD_REQUEST_CODE is 32775. The codes in
     * initTool and onActivityResult (32769, 32770, 32772, 32773) share this range, so new values
     * must avoid all of these.
     */
    public static final int RECORD_RESULT_CODE_ADD_NOTE_SUCC = 1024 * 32 + 8;   //添加记录成功
    /**
     * Result code that onActivityResult accepts as an edited photo whatever the request code was,
     * expecting a CropImageData under "data".
     */
    public static final int KEY_EDIT_FOR_EDIT_RESULT = 101;

    /**
     * 页面内的自定义消息
     */
    private static final int MSG_RECORED_NOTE_CANCEL = 1024 * 32 + 2; //添加记录失败
    /**
     * Posted 300 ms after initTool while the pull guide has been faded out fewer than 7 times;
     * handleMessage then adds the pull-down guide.
     */
    public static final int MSG_TOOL_UNLOCK = 1024 * 32 + 3;
    /**
     * Sent from ShareSDK's error and cancel callbacks, so the weibo toggle is reset through
     * handleMessage rather than from the SDK's callback.
     */
    public static final int MSG_PLATVALID_FAIL = 1024 * 32 + 6;

    public static final int RECORD_REQUEST_CODE = 1024 * 32 + 7;
    private static final String TAG = RecordNotePage.class.getSimpleName();


    private EditText mAddNoteView;
    private TitleBannerTemplate bannerTemplate;

    /**
     * Hosts the timer panel above the note form. The code sets setCanClose to false whenever there
     * is text or a photo, and to true otherwise.
     */
    private RecordPullLayout mPulllayout;
    private InputMethodManager mInputManager;// 软键
    private LoadingDialog mLoadingDialog;
    private ViewPagerExpression expressionContainer;

    private ImageView iv_emoticons_normal;
    private ImageView iv_emoticons_checked;
    private ImageView iv_weibo_normal;
    private ImageView iv_weibo_checked;
    private ImageView iv_delete_note_pic;
    private RelativeLayout mImgLayout;
    private ImageView mImgPreview;
    private TextView mImgAddText;
    private ImageView mImgAdd;
    private RelativeLayout mllEmotions;

    /**
     * The photo attached to the note, or null. Sending needs either this or text that is not
     * blank, and its absolute path becomes CheckInParams.imgPath.
     */
    private File mImgFile = null;

    private LinearLayout mLlClick2EditPic;   //提示点击图片，进入图片编辑

    /**
     * Original and cropped paths of the current photo, forwarded as "data" on a successful exit
     * and to ActivityGallery for editing. It is null for a photo that came from a passed MindNote
     * and after deletion.
     */
    private CropImageData mCropImageData;

    /**
     * Endless bounce of the pull-down arrow; it is cancelled and cleared when the guide fades out
     * or is detached.
     */
    private ObjectAnimator mGuideAnimator;


    /**
     * Used for its support fragment manager, both to add PlankFragment and to find it again by
     * tag.
     */
    private RecordNoteFragmentActivity mParent;

    /**
     * 当前习惯
     */
    private MyHabit mHabitHolder;

    /**
     * Only stores the owning activity; the views are looked up later in initView.
     */
    public RecordNotePage(Context context, RecordNoteFragmentActivity mRecordNoteActivity) {
        super(context);
        this.mParent = mRecordNoteActivity;

    }

    /**
     * Dispatches the page's own messages. Each handled case returns without further work, and
     * unknown codes are ignored.
     */
    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {

            case MSG_RECORED_NOTE_CANCEL:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                Toast.makeText(getContext(), getString(R.string.hint_record_note_failed), Toast.LENGTH_SHORT).show();
                return;
            case MSG_TOOL_UNLOCK:

                /**
                 * 显示计时器引导
                 *
                 * 过滤是否第一次显示计时器选项，根据标识位
                 */
                if (!StaticDataStore.getHasShowUnlockTool()) {
                    // First time only, a guide dialog explains the unlocked timer. The pull guide
                    // is added only after the dialog is dismissed so the two do not overlap. The
                    // flag is set at once, so later messages skip the dialog.
                    List<GuideDialogData> listData = new ArrayList<GuideDialogData>();
                    listData.add(new GuideDialogData(R.drawable.plank_tool_unlock, getString(R.string.plank_dialog_unlock)));
                    GuideDialog dialog = new GuideDialog(getActivity(), listData);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            RelativeLayout layout = (RelativeLayout) findViewById(R.id.tool_guide);
                            View guideView = createGuideView();
                            layout.addView(guideView);
                        }
                    });
                    dialog.showWithAnimation(R.style.dialogWindowAnimZoom);
                    StaticDataStore.setHasShowUnlockTool(true);
                } else {
                    // On later messages the guide view is added straight away. Each message adds
                    // one more guide child to the same tool_guide container.
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.tool_guide);
                    View guideView = createGuideView();
                    layout.addView(guideView);
                }
                return;

            /**
             * 如果 平台验证失败，图标切换回来
             */
            case MSG_PLATVALID_FAIL:
                iv_weibo_normal.setVisibility(View.VISIBLE);
                iv_weibo_checked.setVisibility(View.INVISIBLE);
                return;
            default:
                return;

        }
    }

    /**
     * Parses the habit. When the extra is empty, or MyHabit.fromString returns null, the page ends
     * at once through backToCheckInPage(false), which sets the failure result and finishes the
     * activity.
     */
    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        String mHabitString = getIntent().getStringExtra(EXTRA_HABIT_STRING);
        if (TextUtils.isEmpty(mHabitString)) {
            backToCheckInPage(false);
        } else {
            mHabitHolder = MyHabit.fromString(mHabitString);
            if (mHabitHolder == null) {
                backToCheckInPage(false);
            }
        }

    }

    @Override
    public View createView() {
        return inflateView(R.layout.activity_record, null);
    }

    /**
     * The banner is kept in a field because initView, the pull-panel callbacks and onBackPressed
     * change its title and buttons.
     */
    @Override
    public BaseTemplate createTemplate() {
        bannerTemplate = new TitleBannerTemplate(getContext(), getString(R.string.record_note));
        return bannerTemplate;
    }

    @Override
    public void initView() {

        bannerTemplate.setRightText(getString(R.string.send));
        // Used by setKeyboardVisibility to show or hide the soft keyboard for the note field.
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

        /**
         * 从笔记详情进如记录页面
         */
        String minNoteStr = getIntent().getStringExtra(EXTRA_MIND_NOTE);
        // Coming from a note: the field and the photo box are prefilled from the MindNote instead
        // of from the draft.
        if (!TextUtils.isEmpty(minNoteStr)) {
            MindNote mindNote = MindNote.fromString(minNoteStr);
            if (TextUtils.isEmpty(mindNote.getNote())) {
                mAddNoteView.setText("");
            } else {
                // SmileyParser.replace receives the field's text size divided by 1.05 as its size;
                // for example, 21 px text gives 20.
                mAddNoteView.setText(SmileyParser.replace(mindNote.getNote(), mAddNoteView.getTextSize() / 1.05f));
            }


            // A small-picture path switches the box to preview mode. mCropImageData stays null, so
            // editing later starts from mImgFile's path.
            if (!TextUtils.isEmpty(mindNote.getPicSmall())) {
                mImgAddText.setVisibility(View.GONE);
                mImgLayout.setBackgroundResource(0);
                mImgPreview.setVisibility(View.VISIBLE);
                mImgAdd.setVisibility(View.GONE);
                // This BitmapDrawable constructor decodes the image file at the given path.
                Drawable drawable = new BitmapDrawable(getContext().getResources(), mindNote.getPicSmall());
                mImgPreview.setImageDrawable(drawable);
                mImgFile = new File(mindNote.getPicSmall());
            }

        }
        /**
         * 从打卡页面进入添加记录页面
         */
        else {
            /**
             * 初始化remove留下的记录，如果有则放到输入框内
             */
            String[] strs = StaticDataStore.getCurrent_Edit().split("#habit#");
            // The draft has the form "<habitId>#habit#<text>"; for example, "42#habit#ran 5 km"
            // splits into id "42" and the text. An empty draft splits into one element, which
            // leaves id "0" and empty text.
            String id = "0";
            String habitStr = "";
            if (strs.length >= 2) {
                if (!TextUtils.isEmpty(strs[0])) id = strs[0];
                if (!TextUtils.isEmpty(strs[1])) habitStr = strs[1];
            }
            // The draft is restored only when it has text and its id matches the current habit.
            // Otherwise the field stays empty and the stored draft is left as it is.
            if (TextUtils.isEmpty(habitStr)) {

            } else if (mHabitHolder == null || Long.valueOf(id) != mHabitHolder.getId()) {

            } else {
                mAddNoteView.setText(SmileyParser.replace(habitStr, mAddNoteView.getTextSize() / 1.05f));
                mAddNoteView.setSelection(habitStr.length());
                // Once restored, the stored draft is emptied; the text watcher writes it again
                // from the field on later edits.
                StaticDataStore.setCurrent_Edit("");
            }

        }

    }

    /**
     * Attaches every listener. It reads view fields assigned in initView and mHabitHolder from
     * analyzeIntent, so both must have run first.
     */
    @Override
    public void initOthers() {
        /**
         * 发送按钮监听
         */
        bannerTemplate.setRightBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The keyboard is hidden before either the hint toast or the exit.
                setKeyboardVisibility(View.INVISIBLE);
                String note = getNote();
                String noteTrim = getNote().trim();
                // Sending needs a photo or text that is not only whitespace. The analytics events
                // then separate text only, photo only, and photo with text.
                if (mImgFile == null && TextUtils.isEmpty(noteTrim)) {
                    Toast.makeText(getContext(), getString(R.string.hint_add_img_or_note), Toast.LENGTH_SHORT).show();
                } else {
                    // finish only schedules the close, so the analytics events below still run
                    // after backToCheckInPage returns.
                    backToCheckInPage(true);
                    if (mImgFile == null) {
                        MobclickAgent.onEvent(getContext(), "CHECKIN_TYPE_POST_TEXT_ONLY");
                    } else if (TextUtils.isEmpty(note)) {
                        MobclickAgent.onEvent(getContext(), "CHECKIN_TYPE_POST_PIC_ONLY");
                    } else {
                        MobclickAgent.onEvent(getContext(), "CHECKIN_TYPE_POST_PIC_AND_TEXT");
                    }
                }
            }
        });
        /**
         * 返回按钮监听
         */
        bannerTemplate.setLeftBtnClickListener(new View.OnClickListener() {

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


        // Lets the note field scroll its own text. The parent is told not to intercept on every
        // event; on MOVE, interception is allowed again only when the field is at most 110 dp
        // high, and UP and CANCEL release it. Returning false keeps the EditText's normal touch
        // handling.
        mAddNoteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mAddNoteView.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // 允许全局的 TOUCH事件向下传递
                        mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int h = v.getHeight();
                        if (h > ZZTool.dip2px(110f)) {
                            // 拦截全局的 TOUCH事件
                            mAddNoteView.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // 允许全局的 TOUCH事件向下传递
                        mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });


        // Inserts the chosen emoticon code at the cursor. For the delete key it removes either one
        // character or one whole known emoticon code just before the cursor.
        expressionContainer.setOnGridClickListener(new ViewPagerExpression.OnGridClickListener() {

            @Override
            public void onGridClick(boolean isBigExpression, String name) {
                try {
                    int startIndex = mAddNoteView.getSelectionStart();
                    if (!name.equals(SmileyParser.DELETE_EXPRESSION)) {// 不是删除键，插入表情
                        mAddNoteView.getEditableText().insert(
                                startIndex,
                                SmileyParser.replace(name, mAddNoteView.getTextSize() / 1.05f));
                    } else {
                        String value = mAddNoteView.getText().toString();
                        // Nothing is deleted when the field is empty or the cursor is at the
                        // start.
                        if (!TextUtils.isEmpty(value) && startIndex > 0) {
                            String sub = value.substring(0, startIndex);
                            // Example: for "hi[smile]" with the cursor after "]" (index 9), i is 2
                            // and j is 8, so "[smile]" is checked and removed as a unit if
                            // SmileyParser knows it; otherwise only the "]" goes.
                            int i = sub.lastIndexOf("[");
                            int j = sub.lastIndexOf("]");
                            if (i != -1) {
                                if (j == startIndex - 1) {//表情
                                    CharSequence c = sub.substring(i, startIndex);
                                    if (SmileyParser.containsKey(c.toString())) {
                                        mAddNoteView.getEditableText().delete(i, startIndex);
                                    } else {
                                        mAddNoteView.getEditableText().delete(startIndex - 1, startIndex);
                                    }
                                } else {
                                    mAddNoteView.getEditableText().delete(startIndex - 1, startIndex);
                                }
                            } else {
                                mAddNoteView.getEditableText().delete(startIndex - 1, startIndex);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception during the edit is printed and the edit is dropped.
                    e.printStackTrace();
                }

            }
        });

        // Any pull-panel scroll hides the keyboard.
        mPulllayout.setOnScrollViewListener(new RecordPullLayout.ScrollViewListener() {
            @Override
            public void onScrollChanged(boolean isToOpen) {
                setKeyboardVisibility(View.INVISIBLE);
            }
        });

        // Open panel: timer title, no send button, closing blocked and the pull guide faded out.
        // Closed panel: the note title and both banner texts come back only if the panel is still
        // closable. onBackPressed compares the banner title with the timer title, so both strings
        // must stay in step.
        mPulllayout.setOnAnimationEndListener(new RecordPullLayout.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(boolean isOpen) {
                if (isOpen) {
                    //设置标题
                    bannerTemplate.setTitle("计时器");
                    //隐藏右侧标题
                    bannerTemplate.setRightTextVisibility(View.INVISIBLE);
                    //拉下计时器关闭功能
                    mPulllayout.setCanClose(false);
                    //隐藏引导动画
                    hideGuide();
                } else {
                    if (mPulllayout.isCanClose()) {
                        bannerTemplate.setTitle("记录一下");
                        bannerTemplate.setRightTextVisibility(View.VISIBLE);
                        bannerTemplate.setLeftTextVisibility(View.VISIBLE);
                    }
                }

                // The left button is bound to onBackPressed again after every open or close of the
                // panel.
                bannerTemplate.setLeftBtnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        onBackPressed();
                    }
                });

            }
        });

        /**
         * 如果习惯tag是1（计时类），打开计时器
         */
        if (mHabitHolder != null && mHabitHolder.getTag() == 1) {
            // If initTool throws, the page falls back to the no-timer layout, with a fully opaque
            // bottom background (alpha 255) and the top panel hidden.
            try {
                initTool();
            } catch (Exception e) {
                e.printStackTrace();

                findViewById(R.id.fl_bottom).getBackground().setAlpha(255);
                mPulllayout.hideTopLayout();

            }
        }
        /**
         * 不是计时类，取消拉下计时器
         */
        else {
            // Habits without the timer tag get the same layout as the failure fallback above.
            findViewById(R.id.fl_bottom).getBackground().setAlpha(255);
            mPulllayout.hideTopLayout();
        }

        // Keeps the draft and the panel lock in step with the text. Non-empty text hides the
        // guide, locks the panel and saves "<habitId>#habit#<text>". Empty text clears the draft
        // and locks the panel only while a photo is attached.
        mAddNoteView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    hideGuide();
                    mPulllayout.setCanClose(false);

                    //如果输入框有字，保存草稿
                    StaticDataStore.setCurrent_Edit(mHabitHolder.getId() + "#habit#" + s.toString());
                } else {
                    if (mImgFile != null) {
                        mPulllayout.setCanClose(false);
                    } else {
                        mPulllayout.setCanClose(true);
                    }
                    /**
                     * 输入框没字，清除草稿
                     */
                    StaticDataStore.setCurrent_Edit("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        /**
         * 键盘显示状态监听
         */
        KeyboardListenRelativeLayout relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.ll_keyboard);
        // State -3 always shows the emoticon row; any other state shows it only while the emoticon
        // toggle is in its checked look.
        relativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                if (state == -3) {
                    mllEmotions.setVisibility(View.VISIBLE);
                } else {
                    if (iv_emoticons_checked.getVisibility() == View.VISIBLE) {
                        mllEmotions.setVisibility(View.VISIBLE);
                    } else {
                        mllEmotions.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Puts a PlankFragment into fragment_content through the parent's fragment manager, then sets
     * the panel lock and may schedule the guide. When the fragment reports a result, the page
     * opens RecordToolResultActivity and also posts the timing through ToolAPI.addTimer, whose
     * callbacks do nothing with the outcome.
     */
    protected void initTool() {
        /**
         * 绑定PlankFragment
         */
        FragmentManager fm = mParent.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        PlankFragment plankFragment = new PlankFragment();
        plankFragment.setOnPlankResultListener(new PlankFragment.OnPlankResultListener() {
            @Override
            public void onPlankResult(int time, String toolTime, String toolHigh) {
                /**
                 * 进入计时器结果页
                 */
                Intent recordIntent = new Intent(getContext(), RecordToolResultActivity.class);
                recordIntent.putExtra("extra_tool_time", toolTime);
                recordIntent.putExtra("extra_tool_high", toolHigh);
                // The result screen is started before the upload; its answer comes back to
                // onActivityResult under ToolsResultPage.RECORD_REQUEST_CODE.
                getActivity().startActivityForResult(recordIntent, ToolsResultPage.RECORD_REQUEST_CODE);
                /**
                 * 同步给服务器
                 */
                final long checkInId = getIntent().getLongExtra("extra_habit_checkin_id", 0L);
                List<Object> params = new ArrayList<Object>();
                params.add(checkInId);        //打卡id
                params.add(time);             //计时器
                // The time is divided by 100 with integer division before upload, so 12345 becomes
                // 123. The timestamp is in seconds since the epoch.
                ToolAPI.addTimer(ZZUser.getMe().getId(), checkInId, time / 100, System.currentTimeMillis() / 1000, new RequestResultListener() {
                    @Override
                    public void requestSuccess(String resultJson) {
                    }

                    @Override
                    public void requestError(VolleyError volleyError) {
                    }
                }, TAG);
            }
        });
        // The tag "PlankFragment" is how onBackPressed finds this fragment again.
        transaction.replace(R.id.fragment_content, plankFragment, "PlankFragment");
        transaction.commit();

        // The panel may close only when there is no text and no photo.
        mPulllayout.setCanClose(TextUtils.isEmpty(getNote()) && mImgFile == null);

        /**
         * 通过本地缓存记录引导显示的次数，超过一定次数则不显示计时器的引导
         * 如果小于次数则300ms后显示
         */
        if (StaticDataStore.getHasShowPullToolCount() < 7) {
            // The count grows by one each time hideGuide fades out a visible guide, so after seven
            // fades the guide is no longer scheduled.
            sendMessageToPageDelay(MSG_TOOL_UNLOCK, 300);
        }
    }

    /**
     * Routes clicks for the note field, photo box, edit hint, delete button, and the weibo and
     * emoticon toggles. Each toggle is a pair of stacked views whose visibilities are swapped.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the field closes the emoticon panel and restores its toggle.
            case R.id.et_add_checkin_note:
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                expressionContainer.setVisibility(View.GONE);
                break;
            case R.id.ll_checkin_img:
                setKeyboardVisibility(View.INVISIBLE);
                // With no photo the box opens the picker. Otherwise it opens the editor and counts
                // toward the edit hint, stopping at 7; from 6 the count becomes 7 and then stays
                // there.
                if (mImgFile == null) {
                    choosePic(null);
                } else {
                    startEditPicActivity();
                    int clickCount = UserGuideStore.getClickForEditPicCount();
                    if (clickCount < 7) {
                        UserGuideStore.setShowClickForEditPic(++clickCount);
                    }
                }
                break;
            case R.id.ll_click_2_edit_pic:        // 点击提示进入编辑
                // The click is counted before opening, so once the count reaches 7 the hint is
                // hidden on the next onResume.
                int clickCount = UserGuideStore.getClickForEditPicCount();
                if (clickCount < 7) {
                    UserGuideStore.setShowClickForEditPic(++clickCount);
                }
                if (mImgFile == null) {
                    choosePic(null);
                } else {
                    startEditPicActivity();
                }
                break;
            case R.id.iv_delete_note_pic:
                deleteNotePic();
                break;
            case R.id.btn_sync_weibo_normal:
                // The checked look is shown at once; if authorization fails or is cancelled,
                // MSG_PLATVALID_FAIL swaps it back.
                iv_weibo_normal.setVisibility(View.INVISIBLE);
                iv_weibo_checked.setVisibility(View.VISIBLE);

                sharePlatValid(SinaWeibo.NAME);
                break;
            case R.id.btn_sync_weibo_checked:
                iv_weibo_normal.setVisibility(View.VISIBLE);
                iv_weibo_checked.setVisibility(View.INVISIBLE);
                // Unchecking also clears the stored share preference.
                UserGuideStore.setHasCheckinShareWeibo(false);
                break;
            case R.id.iv_emoticons_normal:
                iv_emoticons_normal.setVisibility(View.INVISIBLE);
                iv_emoticons_checked.setVisibility(View.VISIBLE);
                // The keyboard is hidden first, and the panel opens 100 ms later through
                // postDelayed.
                setKeyboardVisibility(View.INVISIBLE);
                /**
                 * 收起键盘后延时打开表情模块
                 */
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


    /**
     * True once the edit hint has been counted 7 times; onResume then keeps the hint hidden.
     */
    public boolean hasShowClickForEditPic() {
        int clickCount = UserGuideStore.getClickForEditPicCount();
        if (clickCount >= 7) {
            return true;
        }
        return false;
    }

    /**
     * Prefers mCropImageData, sending its original path always and its cropped path only when
     * isCrop is set. Without it, mImgFile's path is sent, as happens for a photo from a passed
     * MindNote.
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
        getActivity().overridePendingTransition(R.anim.zoom_in_delay, R.anim.no_anim);
    }


    /**
     * Calls the base first, then hides the keyboard. With the timer panel open, back closes the
     * panel only if the timer has not started, and otherwise does nothing here. On the note form,
     * an empty form leaves at once with the failure code, while any text or photo asks for
     * confirmation first.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        setKeyboardVisibility(View.INVISIBLE);

        if (bannerTemplate.getBannerTitle().equals("计时器")) {
            PlankFragment fragment = (PlankFragment) mParent.getSupportFragmentManager().findFragmentByTag("PlankFragment");
            if (fragment != null && !fragment.isStart()) {
                mPulllayout.setCanClose(true);
                mPulllayout.close();
            }
        } else {

            if (TextUtils.isEmpty(mAddNoteView.getText().toString().trim()) && mImgFile == null) {
                backToCheckInPage(false);
            } else {

                new TextViewDialog(getContext()).setContentText(getString(R.string.quit_record_hint))
                        .setTitleText(R.string.quit_record_sure).setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                    @Override
                    public void onClick() {
                        backToCheckInPage(false);
                    }
                }).show();
            }
        }

    }


    /**
     * VISIBLE forces the keyboard up for the note field; any other value hides it using the
     * field's window token.
     */
    private void setKeyboardVisibility(int state) {
        if (state == View.VISIBLE) {
            mInputManager.showSoftInput(mAddNoteView, InputMethodManager.SHOW_FORCED);
        } else {
            mInputManager.hideSoftInputFromWindow(mAddNoteView.getWindowToken(), 0);
        }
    }

    /**
     * The argument is not read. getActivity() must be a RecordNoteFragmentActivity for the cast.
     * The photo is named by the current time in milliseconds, sized against the screen width, and
     * the outcome goes to onPhotoPickerListener.
     */
    protected void choosePic(RecordNoteFragmentActivity recordActivity) {

        ((RecordNoteFragmentActivity) getActivity()).requestTakePhotoNew(System.currentTimeMillis() + ".jpg", Tool.getScreenW(), 80, onPhotoPickerListener);

    }

    /**
     * Receives the photo picker's outcome and updates the same views and fields as an edit result
     * in onActivityResult.
     */
    public final OutBean.OnPhotoPickerListener onPhotoPickerListener = new OutBean.OnPhotoPickerListener() {

        @Override
        public void onPhotoPrepared(String imagePath) {

            {
                /**
                 * 图片添加完毕，隐藏添加图片提示
                 */
                mImgAddText.setVisibility(View.GONE);

                /**
                 * 隐藏添加图片图标
                 */
                mImgLayout.setBackgroundResource(0);
                mImgPreview.setVisibility(View.VISIBLE);
                mImgAdd.setVisibility(View.GONE);
                Drawable drawable = new BitmapDrawable(getContext().getResources(), imagePath);
                mImgPreview.setImageDrawable(drawable);
                mImgFile = new File(imagePath);
                /**
                 * 把拍摄选择的图片进行缓存，用于编辑界面
                 */
                ImageUtil.storeBitmap(ImageLoader.url2FilePath(imagePath), BitmapFactory.decodeFile(imagePath), false);

                //添加图片删除按钮
                iv_delete_note_pic.setVisibility(View.VISIBLE);

                hideGuide();
            }

            //如果选择图片成功，那么久进行拉下计时器的关闭功能
            if (mImgFile != null) {
                mPulllayout.setCanClose(false);
            } else if (mImgAddText.getText().toString().length() > 0) {
                mPulllayout.setCanClose(false);
            } else {
                mPulllayout.setCanClose(true);
            }

            // A new picture starts with crop set and both paths equal to the picked file.
            // deleteNotePic will therefore remove that file, and the editor receives it as both
            // original and cropped.
            mCropImageData = new CropImageData();
            mCropImageData.setCrop(true);
            mCropImageData.setCropPath(imagePath);
            mCropImageData.setOrgPath(imagePath);

        }


        @Override
        public void onPhotoPickFailed() {
            // On failure the box returns to its empty look and mImgFile is cleared.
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


    /**
     * Returns the raw, untrimmed text; the send check trims it separately.
     */
    private String getNote() {
        return mAddNoteView.getText().toString();
    }

    /**
     * Both branches return a CheckInParams carrying the check-in id under "check_in_params" and
     * finish. Failure adds nothing else, sets RECORD_RESULT_CODE_ADD_NOTE_FAILED and clears the
     * draft. Success fills the habit id (0 without a habit), note, photo path or null and sync
     * flag, sets RECORD_RESULT_CODE_ADD_NOTE_SUCC, and always adds a CropImageData under "data",
     * an empty one if none exists.
     */
    private void backToCheckInPage(boolean isRecord) {
        long habitId = 0;

        Intent intent = new Intent();


        CheckInParams params = new CheckInParams();

        params.setCheckInId(getIntent().getLongExtra(EXTRA_HABIT_CHECKIN_ID, 0L));

        if (!isRecord) {

            intent.putExtra("check_in_params", params);

            getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_FAILED, intent);

            /**
             * 如果不是记录那么返回时修改本地保存草稿为空
             */
            StaticDataStore.setCurrent_Edit("");

        } else {
            habitId = mHabitHolder != null ? mHabitHolder.getId() : habitId;
            params.setHabitId(habitId);
            params.setNote(getNote());
            params.setImgPath(mImgFile == null ? null : mImgFile.getAbsolutePath());
            // isShown is true only when the checked weibo view and all its ancestors are visible,
            // so sync is 1 only while that toggle shows its checked look.
            params.setCheckInSync(iv_weibo_checked.isShown() ? 1 : 0);

            intent.putExtra("check_in_params", params);

            if (mCropImageData != null) {
                intent.putExtra("data", mCropImageData);
            } else {
                mCropImageData = new CropImageData();
                intent.putExtra("data", mCropImageData);
            }

            getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_SUCC, intent);
        }
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A delete result from the photo editor removes the photo just as the delete button would.
        if (requestCode == PhotoEditorPage.REQUEST_CODE) {
            if (resultCode == PhotoEditorPage.RESULT_CODE_DELETE) {
                deleteNotePic();
            }
        }


        /**
         * 从计时器结果页返回过来*
         */
        if (requestCode == ToolsResultPage.RECORD_REQUEST_CODE) {
            /**
             * 完成按钮点击后的事件
             */

            if (resultCode == ToolsResultPage.RECORD_RESULT_CODE_ADD_NOTE_SUCC) {
                // The timer result carries its own CheckInParams. This page only adds the check-in
                // id and a CropImageData whose two paths are the params' image path, then finishes
                // with the success code.
                CheckInParams params = data.getParcelableExtra("check_in_params");
                if (params != null) {
                    params.setCheckInId(getIntent().getLongExtra(EXTRA_HABIT_CHECKIN_ID, 0L));
                    Intent intent = new Intent();
                    intent.putExtra("check_in_params", params);
                    CropImageData cropImageData = new CropImageData();
                    cropImageData.setCropPath(params.getImgPath());
                    cropImageData.setOrgPath(params.getImgPath());
                    intent.putExtra("data", cropImageData);
                    getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_SUCC, intent);
                    getActivity().finish();
                } else {
                    Toast.makeText(getContext(), "记录出现异常，请重新记录！", Toast.LENGTH_LONG).show();
                }

            } else {
                // Any other result code from the timer screen ends this page with the failure
                // code.
                backToCheckInPage(false);
            }

        }


        // An edited photo arrives either as result code 101 under any request code or as RESULT_OK
        // for the ActivityGallery request.
        if (resultCode == KEY_EDIT_FOR_EDIT_RESULT || (requestCode == KEY_EDIT_FOR_EDIT_PIC && resultCode == Activity.RESULT_OK)) {

            mCropImageData = data.getParcelableExtra("data");

            //将编辑后的图片，放在图片选择框上
            if (mCropImageData != null) {
                // The cropped path becomes both the preview and mImgFile, so sending uses the
                // cropped file while mCropImageData keeps the original for later edits.
                String bmpPath = mCropImageData.getCropPath();

                /**
                 * 图片添加完毕，隐藏添加图片提示
                 */
                mImgAddText.setVisibility(View.GONE);

                /**
                 * 隐藏添加图片图标
                 */
                mImgLayout.setBackgroundResource(0);
                mImgPreview.setVisibility(View.VISIBLE);
                mImgAdd.setVisibility(View.GONE);
                Drawable drawable = new BitmapDrawable(getContext().getResources(), bmpPath);
                mImgPreview.setImageDrawable(drawable);

                mImgFile = new File(bmpPath);
                //缓存bitmap用于编辑
                ImageUtil.storeBitmap(ImageLoader.url2FilePath(bmpPath), BitmapFactory.decodeFile(bmpPath), false);

                //添加图片删除按钮
                iv_delete_note_pic.setVisibility(View.VISIBLE);

                hideGuide();

                //如果选择图片成功，那么久进行拉下计时器的关闭功能
                if (mImgFile != null) {
                    mPulllayout.setCanClose(false);
                } else if (mImgAddText.getText().toString().length() > 0) {
                    mPulllayout.setCanClose(false);
                } else {
                    mPulllayout.setCanClose(true);
                }


            } else {
                // A missing CropImageData resets the photo box to its empty look.
                Toast.makeText(getContext(), "图片编辑失败！", Toast.LENGTH_LONG).show();
                mImgPreview.setVisibility(View.GONE);
                mImgAdd.setVisibility(View.VISIBLE);
                mImgLayout.setBackgroundResource(R.drawable.input_title_bg);
                mImgAddText.setVisibility(View.VISIBLE);
                mImgFile = null;
            }
        }
    }

    /**
     * 删除照片笔记
     */
    private void deleteNotePic() {
        mImgLayout.setBackgroundResource(R.drawable.input_title_bg);
        mImgPreview.setVisibility(View.GONE);
        mImgAddText.setVisibility(View.VISIBLE);
        mImgAdd.setVisibility(View.VISIBLE);
        // Unless the page was opened with EXTRA_FORM_WHERE equal to 1, the attached file itself is
        // deleted; with 1 only the reference is dropped. In both cases mImgFile is null
        // afterwards.
        if (getIntent().getIntExtra(EXTRA_FORM_WHERE, 0) != 1) {
            deleteTempFile();
        } else {
            if (mImgFile != null) {
                mImgFile = null;
            }
        }

        /**
         * 如果没有选择图片那么允许拉下计时器的关闭功能，否则屏蔽关闭功能
         */
        if (mImgFile != null) {
            mPulllayout.setCanClose(false);
        } else if (getNote().length() > 0) {
            mPulllayout.setCanClose(false);
        } else {
            mPulllayout.setCanClose(true);
        }

        if (mCropImageData != null) {
            /**
             * 删除原图和裁剪图
             */
            if (mCropImageData.isCrop()) {
                String orgPath = mCropImageData.getOrgPath();
                if (!TextUtils.isEmpty(orgPath)) {
                    File file = new File(orgPath);
                    if (file.exists()) {
                        file.delete();
                        FileTool.requestScanFileForAdd(getContext(), orgPath);
                    }
                }

                String cropPath = mCropImageData.getCropPath();
                if (!TextUtils.isEmpty(cropPath)) {
                    File file = new File(cropPath);
                    if (file.exists()) {
                        file.delete();
                        FileTool.requestScanFileForAdd(getContext(), cropPath);
                    }
                }
            }

            mCropImageData = null;
        }


        /**
         * 删除图片后屏蔽删除按钮
         */
        iv_delete_note_pic.setVisibility(View.GONE);
        if (mLlClick2EditPic != null) {
            mLlClick2EditPic.setVisibility(View.GONE);
        }
    }

    /**
     * Authorization is started only when the platform isn't valid yet. setHasCheckinShareWeibo(true)
     * is written when it completes or when the platform was already valid. Errors
     * and cancels go through the page's message handler instead of touching the views directly.
     */
    private void sharePlatValid(String platName) {

        // ShareSDK is initialised on every call before the platform is looked up; a null platform
        // leads to no action.
        ShareSDK.initSDK(getContext());
        Platform plat = ShareSDK.getPlatform(getContext(), platName);
        if (plat != null && !plat.isValid()) {
            plat.SSOSetting(false);
            plat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int errorCode, Throwable throwable) {
                    sendMessageToPage(MSG_PLATVALID_FAIL);
                }

                @Override
                public void onComplete(Platform platform, int errorCode, HashMap<String, Object> arg2) {
                    UserGuideStore.setHasCheckinShareWeibo(true);
                }

                @Override
                public void onCancel(Platform platform, int errorCode) {
                    sendMessageToPage(MSG_PLATVALID_FAIL);
                }
            });
            // showUser starts the authorization, and the listener set above receives the outcome.
            plat.showUser(null);
        } else if (plat != null && plat.isValid()) {
            UserGuideStore.setHasCheckinShareWeibo(true);
        }

    }

    /**
     * 删除缓存文件
     */
    private void deleteTempFile() {

        // The file is deleted when it exists, and the reference is always cleared.
        if (mImgFile != null && mImgFile.exists()) {
            mImgFile.delete();
            // The media scan is requested for the camera storage folder rather than for the
            // deleted file's own path.
            FileTool.requestScanFileForAdd(getContext(), ZZConf.STORAGE_PATH_CAMERA);
        }
        mImgFile = null;
    }

    /**
     * Builds a full-size transparent layer in code, holding an 18 by 9 dp arrow placed 86 dp above
     * the bottom and the prompt text placed 119 dp above the bottom, both centred. handleMessage
     * adds it to tool_guide.
     */
    public View createGuideView() {
        final RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        final View guideArrow = new View(getContext());
        guideArrow.setBackgroundResource(R.drawable.guide_pull_down);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Tool.dip2px(18), Tool.dip2px(9));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(0,0,0, Tool.dip2px(86));
        guideArrow.setLayoutParams(params);
        layout.addView(guideArrow);

        TextView textView = new TextView(getContext());
        textView.setText("下拉启动计时器");
        textView.setTextSize(15f);
        textView.setTextColor(getColor(R.color.theme_color));
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                , RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params2.setMargins(0,0,0,Tool.dip2px(119));
        textView.setLayoutParams(params2);
        layout.addView(textView);
        // getTop() is only meaningful after layout, so the bounce is built on the first global
        // layout. The listener then removes itself so the bounce starts once. The arrow moves 6 dp
        // down and back, 300 ms each way, repeating after a 130 ms delay until the guide is hidden
        // or detached.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                ObjectAnimator translationDown = ObjectAnimator.ofFloat(guideArrow, "y", guideArrow.getTop(), guideArrow.getTop() + Tool.dip2px(6));
                translationDown.setInterpolator(new LinearInterpolator());
                translationDown.setDuration(300);
                translationDown.setRepeatCount(ObjectAnimator.INFINITE);
                translationDown.setRepeatMode(ObjectAnimator.REVERSE);
                translationDown.setStartDelay(130);
                translationDown.start();
                // Stored so that hideGuide and detachment can stop it; a later guide view
                // overwrites this reference.
                mGuideAnimator = translationDown;
                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Detaching the layer stops the endless bounce, so it does not keep running off screen.
        layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                cancelGuideAnimator();
            }
        });
        layout.setBackgroundColor(getColor(R.color.transparent));
        return layout;
    }

    private void cancelGuideAnimator() {
        if (mGuideAnimator != null) {
            mGuideAnimator.cancel();
            mGuideAnimator = null;
        }
    }

    /**
     * Fades tool_guide out over 300 ms, but only when it is visible and holds a guide; at the end
     * the container is GONE and the bounce is stopped. Each fade adds one to the count that
     * initTool compares with 7. Once the container is GONE, later calls do nothing.
     */
    private void hideGuide() {
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.tool_guide);
        if (layout.getVisibility() == View.VISIBLE && layout.getChildCount() > 0) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(layout, "alpha", 1f, 0f);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    layout.setVisibility(View.GONE);
                    cancelGuideAnimator();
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

    /**
     * The edit hint is shown only while a photo is attached and has been used fewer than 7 times;
     * otherwise it is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!hasShowClickForEditPic() && mImgFile != null) {
            if (mLlClick2EditPic != null) {
                mLlClick2EditPic.setVisibility(View.VISIBLE);
            }
        } else {
            if (mLlClick2EditPic != null) {
                mLlClick2EditPic.setVisibility(View.GONE);
            }
        }
    }

}
