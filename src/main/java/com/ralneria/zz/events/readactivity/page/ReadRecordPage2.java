/*
 * Lets the user write a reading note with emoticons and sends it together with a snapshot image of
 * a share card built from the sync note data. analyzeIntent reads the habit, activity id and sync
 * note from the intent. initView lays a loading overlay over the card, then waits for the first
 * layout, loads the book cover, draws the card into a bitmap, hides the card and writes the bitmap
 * to disk on a background thread. Send joins that thread and uploads the note and image through
 * ReadAPI; on success it refreshes the cached check-ins and opens the community screen. Back and
 * the success message call backToCheckInPage, which returns a CheckInParams result to the caller
 * and finishes the activity.
 */
package com.ralneria.zz.events.readactivity.page;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZConf;
import com.ralneria.zz.activity.PhotoEditorActivity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.checkin.RichCheckIn;
import com.ralneria.zz.events.readactivity.activity.ReadCommunityActivity;
import com.ralneria.zz.events.readactivity.api.ReadAPI;
import com.ralneria.zz.events.readactivity.entity.ReadCheckIn;
import com.ralneria.zz.events.readactivity.entity.ReadMyHabit;
import com.ralneria.zz.events.readactivity.entity.ReadSyncNote;
import com.ralneria.zz.events.readactivity.localstore.ReadStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.page.PhotoEditorPage;
import com.ralneria.zz.page.ViewPagerExpression;
import com.ralneria.zz.page.checkin.CheckInParams;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.SmileyParser;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.view.KeyboardListenRelativeLayout;

import java.io.File;

public class ReadRecordPage2 extends BasePage implements View.OnClickListener
{

    public static final int  RECORD_REQUEST_CODE            = 0x8004;
    /**
     * Result codes that backToCheckInPage passes to setResult: the success code with a filled
     * CheckInParams, the failed code with an empty one.
     */
    public static final int  RECORD_RESULT_CODE_ADD_NOTE_SUCC  = 0x8005;
    public static final int  RECORD_RESULT_CODE_ADD_NOTE_FAILED = 0x8006;
    
    
    /**
     * Message codes that handleMessage switches on.
     */
    private static final int MSG_RECORED_NOTE_SUCC          = 0x8001;
    private static final int MSG_RECORED_NOTE_CANCEL        = 0x8002;
    public static final int  MSG_PLATVALID_FAIL             = 0x8003;
    
    /**
     * Intent extra keys read in analyzeIntent.
     */
    public static final String  EXTRA_HABIT             = "habit";
    public static final String  EXTRA_ACTIVITY_ID       = "activity_id";
    
    public static final String EXTRA_SYNC_NOTE_CONTENT = "extra_sync_note_content";

    public final static String KEY_MIND_NOTE = "mind_note";
    
    private EditText           mAddNoteView;
    private ImageView          mToolImgPreview;

    /**
     * Snapshot of the whole card content, set in the cover-displayed callback; it stays null when
     * there is no cover.
     */
    private Bitmap             mBmp;

    /**
     * PNG written from mBmp. Null when there is no cover, or after the editor reports a delete.
     * When set, it is uploaded on send, and back asks for confirmation before leaving.
     */
    private File               mImgFile;
    /**
     * Background writer started by setImage; the send handler joins it so the upload never reads a
     * half-written file.
     */
    private Thread             mStoreThread;
    
    private NotificationManager nm = null;
    private Notification notification = null;
    
    private ImageView          iv_emoticons_normal;
    private ImageView          iv_emoticons_checked;
    private ViewPagerExpression expressionContainer;
    private ImageView          iv_weibo_normal;
    private ImageView          iv_weibo_checked;
    private RelativeLayout     mllEmotions;

    private LoadingDialog mLoadingDialog;

    private View mSyncView;
    
    private ViewGroup mLoadingBar;
    
    private ReadSyncNote mSyncNote;
    
    /**
     * Size of the scroll view's content as measured after the first layout; it sets the snapshot
     * bitmap's dimensions.
     */
    private int mTotalHeight;
    
    private int mTotalWidth;

    private String mHabitName;
    
    private ReadMyHabit mHabitHolder;

    private int mActivityId;
    
    /**
     * Read from ReadStore once the habit is known, and passed unchanged to syncStudyNote.
     */
    private int mSourceType;

    public ReadRecordPage2(Context context)
    {
        super(context);
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        // Success finishes with the note as the result, cancel closes the loading dialog and shows
        // a toast, and a platform failure switches the sync toggle back to unchecked.
        switch (msg.what)
        {
        case MSG_RECORED_NOTE_SUCC:
            backToCheckInPage(true);
            break;
        case MSG_RECORED_NOTE_CANCEL:
            if (mLoadingDialog != null && mLoadingDialog.isShowing())
            {
                mLoadingDialog.dismiss();
            }
            Toast.makeText(getContext(), getString(R.string.hint_record_note_failed), Toast.LENGTH_SHORT).show();
            break;
        case MSG_PLATVALID_FAIL:

            // With the checked icon hidden, isShown returns false in backToCheckInPage, so the
            // check-in is returned with sync set to 0.
            iv_weibo_normal.setVisibility(View.VISIBLE);
            iv_weibo_checked.setVisibility(View.INVISIBLE);
            break;
        default:
            break;
        }

    }

    @Override
    public void analyzeIntent()
    {
        super.analyzeIntent();
        Intent intent = getIntent();
        // Defaults to -1 when the extra is missing; the value goes unchanged to syncStudyNote.
        mActivityId = intent.getIntExtra(EXTRA_ACTIVITY_ID, -1);
        mHabitHolder = (ReadMyHabit) intent.getParcelableExtra(EXTRA_HABIT);
        // Without a habit the page finishes at once with the failed result code, and the name,
        // source type and sync note stay unset.
        if (mHabitHolder  == null)
        {
            backToCheckInPage(false);
        }
        else
        {
            mHabitName = mHabitHolder.getName();
            mSourceType = ReadStore.getSourceType();
            mSyncNote = (ReadSyncNote) intent.getParcelableExtra(EXTRA_SYNC_NOTE_CONTENT);
        }
        
    }

    /**
     * Inflates the card layout into the template and fills its text views from mSyncNote, so
     * mSyncNote must be non-null here. The card is hidden in both branches below; it exists only
     * to be drawn into the bitmap.
     */
    private void addSyncView()
    {
        mSyncView = inflateView(R.layout.page_read_record, null);
        getTemplate().addView(mSyncView);
        
        final ScrollView scrollView = (ScrollView) mSyncView.findViewById(R.id.scroll);
        
        TextView tvTitle = (TextView) mSyncView.findViewById(R.id.tv_success_num);
        final ImageView ivBook = (ImageView) mSyncView.findViewById(R.id.iv_book);
        TextView tvBookName = (TextView) mSyncView.findViewById(R.id.tv_book_name);
        TextView tvAuthor = (TextView) mSyncView.findViewById(R.id.tv_author);
        TextView tvProgress = (TextView) mSyncView.findViewById(R.id.tv_progress);
        TextView tvCashPool = (TextView) mSyncView.findViewById(R.id.tv_cash_pool);
        TextView tvJoinNum = (TextView) mSyncView.findViewById(R.id.tv_join_num);
        TextView tvBottom = (TextView) mSyncView.findViewById(R.id.tv_bottom);
        
        tvTitle.setText(mSyncNote.getSuccessNum());
        tvBookName.setText(mSyncNote.getBookName());
        tvAuthor.setText(mSyncNote.getAuthor());
        tvProgress.setText(mSyncNote.getProgress());
        // Unit suffixes are appended to the raw numbers from the sync note.
        tvCashPool.setText(mSyncNote.getCashPool() + "元");
        tvJoinNum.setText(mSyncNote.getJoinNum() + "人");
        tvBottom.setText(mSyncNote.getDesc());
        
        // Without a cover no bitmap is taken, so sending is enabled at once without an image.
        if (!TextUtils.isEmpty(mSyncNote.getBookCover()))
        {
            mSyncView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @SuppressWarnings("deprecation")
                public void onGlobalLayout()
                {
                    // Removing the listener first keeps later layouts from loading the cover again
                    // and replacing the snapshot and image file.
                    mSyncView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // Child 0 is measured rather than the scroll view itself, so the bitmap covers
                    // the full card, including any part scrolled off screen.
                    mTotalHeight = scrollView.getChildAt(0).getHeight();
                    mTotalWidth = scrollView.getChildAt(0).getWidth();
                    
                    loadBookCover(ivBook, scrollView);
                }
            });
        }
        else
        {
            mSyncView.setVisibility(View.GONE);
            mLoadingBar.setVisibility(View.GONE);
            // In this branch the send listener is installed right away, and mImgFile stays null.
            initTitleBar();
        }
    }
    
    /**
     * The snapshot is taken only once the cover is displayed, so the cover appears in the image.
     * mBmp must be assigned before setImage, whose thread writes mBmp.
     */
    private void loadBookCover(ImageView ivBook, final ScrollView scrollView)
    {
        ImageLoader.loadImage(mSyncNote.getBookCover(), ivBook, null, false, new ImageLoader.OnImageDisplayedListener()
        {

            @Override
            public void onImageDisplayed(View view, int cacheType)
            {
                mBmp = getBitmapFromView(scrollView, mTotalHeight, mTotalWidth);
                mSyncView.setVisibility(View.GONE);
                mLoadingBar.setVisibility(View.GONE);
                setImage();
                
                // The send listener is installed last, so the send button does nothing until the
                // image is captured and its write has started.
                initTitleBar();
            }
        });
    }
    
    /**
     * Installs the send handler. The note is trimmed before upload. The dialog is shown before the
     * join, and the join then blocks the UI thread until the file is written.
     */
    private void initTitleBar()
    {
        TitleBannerTemplate template = (TitleBannerTemplate) getTemplate();
        template.setRightBtnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                setKeyboardVisibility(View.INVISIBLE);
                String note = getNote().trim();
                
                mLoadingDialog.show();
                
                // Waits until the card image is fully written before it is uploaded.
                if (mStoreThread != null)
                {
                    try
                    {
                        mStoreThread.join();
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                
                // mImgFile is null when there was no cover, and the note is then sent without an
                // image.
                ReadAPI.syncStudyNote(mHabitHolder.getId(), mSourceType, mActivityId, note, mImgFile, 0, 0, 0, 0, new RequestResultListener()
                {
                    @Override
                    public void requestSuccess(String response)
                    {
                        DataBean bean = ReadAPI.parseSyncStudyNote(response);
                        // A response whose flag is false only closes the dialog; no message is
                        // shown.
                        if (bean.mFlag)
                        {
                            ReadStore.saveSyncHabit(true);
                            
                            ReadCheckIn checkIn = (ReadCheckIn) bean.mData;
                            
                            ReadCheckIn.CheckInNote readCheckInNote = checkIn.getNote();
                            
                            // Builds the local check-in from the server's note fields and time,
                            // for the current user and this habit.
                            RichCheckIn richCheckIn = new RichCheckIn(ZZUser.getMe().getId(), mHabitHolder.getId(), readCheckInNote.getCheckInId(), readCheckInNote.getMindNote(), readCheckInNote.getPicBig(), readCheckInNote.getPicSmall(), checkIn.getCheckInTime());
                            richCheckIn.setCheckInType(4);
                            // These run in this order: the habit's cached check-ins are removed,
                            // the habit is added back, and then the new check-in is stored for it.
                            getApplication().getMyCheckInsDao().removeHabitCheckIns(mHabitHolder.getId());
                            getApplication().getMyCheckInsDao().addHabitCheckIns(mHabitHolder.getId());
                            getApplication().getMyCheckInsDao().updateHabitCheckIn(mHabitHolder.getId(), richCheckIn);
                            
                            // The community screen is opened with a "sync_succ" flag, and this
                            // page stays open underneath it.
                            Intent intent = new Intent(getActivity(), ReadCommunityActivity.class);
                            intent.putExtra("sync_succ", true);
                            getActivity().startActivity(intent);
                        }
                        mLoadingDialog.dismiss();
                    }

                    @Override
                    public void requestError(VolleyError error)
                    {
                        mLoadingDialog.dismiss();
                        Tool.showToast("同步失败，请重试");
                    }
                });
                
            }
        });
    }

    /**
     * A full-size overlay centred in the template, which covers the card while the cover loads and
     * the snapshot is taken.
     */
    private void addLoadingBar()
    {
        mLoadingBar = (ViewGroup) inflateView(R.layout.widget_loading, null);
        RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        groupParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        getTemplate().addView(mLoadingBar, groupParams);
        mLoadingBar.bringToFront();
    }

    @Override
    public View createView()
    {
        return inflateView(R.layout.activity_record_result, null);
    }

    @Override
    public BaseTemplate createTemplate()
    {
        return new TitleBannerTemplate(getContext(), getString(R.string.share));
    }
    

    @Override
    public void initView()
    {
        addLoadingBar();
        
        addSyncView();
        // Raised again because the card view is added after the overlay and would otherwise sit
        // above it.
        mLoadingBar.bringToFront();
        
        ((TitleBannerTemplate)getTemplate()).setRightText(getString(R.string.send));
        
        // Must be set before anything calls setKeyboardVisibility, which uses it without a null
        // check.
        mInputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        
        mLoadingDialog = new LoadingDialog(getContext());
        mAddNoteView = (EditText) findViewById(R.id.et_add_checkin_note);
        mToolImgPreview = (ImageView) findViewById(R.id.view_tool_img_preview);
        
        // Runs after mAddNoteView is found, since it writes into that view.
        setNoteContent();
        
        expressionContainer = (ViewPagerExpression) findViewById(R.id.ll_bottom_bar_face_container);
        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
        iv_weibo_normal = (ImageView) findViewById(R.id.btn_sync_weibo_normal);
        iv_weibo_checked = (ImageView) findViewById(R.id.btn_sync_weibo_checked);
        mllEmotions = (RelativeLayout) findViewById(R.id.iv_emothicons);
        
        nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.ic_noti_bar;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_LIGHTS;
    }

    /**
     * Restores the note kept in ReadStore. Smiley codes become images sized at the text size
     * divided by 1.05, and the cursor is placed at the end of the text. An empty stored note
     * leaves the field untouched.
     */
    public void setNoteContent()
    {
        String transNote = ReadStore.getRecordNote();
        if (!TextUtils.isEmpty(transNote))
        {
            if (TextUtils.isEmpty(transNote))
            {
                mAddNoteView.setText("");
            }
            else
            {
                mAddNoteView.setText(SmileyParser.replace(transNote, mAddNoteView.getTextSize()
                        / 1.05f));
                mAddNoteView.setSelection(transNote.length());
            }
        }
    }

    @Override
    public void initOthers()
    {
        ((TitleBannerTemplate) getTemplate()).setLeftBtnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                onBackPressed();
            }
        });

        mAddNoteView.setOnClickListener(this);
        iv_emoticons_normal.setOnClickListener(this);
        iv_emoticons_checked.setOnClickListener(this);
        iv_weibo_normal.setOnClickListener(this);
        iv_weibo_checked.setOnClickListener(this);
        mToolImgPreview.setOnClickListener(this);
        // Inserts the chosen emoticon at the cursor, or for the delete entry removes what is just
        // before the cursor.
        expressionContainer.setOnGridClickListener(new ViewPagerExpression.OnGridClickListener()
        {
            @Override
            public void onGridClick(boolean isBigExpression, String expressionName)
            {
                try
                {
                    int startIndex = mAddNoteView.getSelectionStart();
                    if (!expressionName.equals(SmileyParser.DELETE_EXPRESSION))
                    {
                        mAddNoteView
                                .getEditableText()
                                .insert(
                                        startIndex,
                                        SmileyParser.replace(expressionName,
                                                mAddNoteView.getTextSize() / 1.05f));
                    }
                    else
                    {
                        String body = mAddNoteView.getText().toString();
                        if (!TextUtils.isEmpty(body))
                        {
                            // At cursor 0 nothing is deleted. For example, with the body "ab[x]"
                            // and the cursor at 5: i is 2 and j is 4, which equals 5 - 1. If "[x]"
                            // is a known smiley, delete(2, 5) removes the whole code; otherwise
                            // only the "]" is removed.
                            if (startIndex > 0)
                            {
                                String tempStr = body.substring(0, startIndex);
                                int i = tempStr.lastIndexOf("[");
                                int j = tempStr.lastIndexOf("]");
                                if (i != -1 && j == startIndex - 1)
                                {
                                    CharSequence cs = tempStr.substring(i, startIndex);
                                    if (SmileyParser.containsKey(cs.toString()))
                                    {
                                        mAddNoteView.getEditableText().delete(i, startIndex);
                                    }
                                    else
                                    {
                                        mAddNoteView.getEditableText().delete(startIndex - 1,
                                                startIndex);
                                    }
                                }
                                else
                                {
                                    mAddNoteView.getEditableText().delete(startIndex - 1,
                                            startIndex);
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        KeyboardListenRelativeLayout relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.ll_keyboard);
        relativeLayout
                .setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener()
                {

                    @Override
                    public void onKeyboardStateChanged(int state)
                    {
                        // Any state other than -3 shows the emoticon bar only while the emoticon
                        // toggle is checked.
                        if (state == -3)
                        {
                            mllEmotions.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            if (iv_emoticons_checked.getVisibility() == View.VISIBLE)
                            {
                                mllEmotions.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                mllEmotions.setVisibility(View.GONE);
                            }
                        }
                    }

                });
    }

    /**
     * Names the file by the current time in milliseconds under the camera storage path. The
     * preview is shown on the UI thread while the thread is still writing.
     */
    private void setImage()
    {
        final String path = ZZConf.STORAGE_PATH_CAMERA + System.currentTimeMillis() + ".png";
        mImgFile = new File(path);
        // store the bitmap in a background thread
        mStoreThread = new Thread(new Runnable()
        {
            public void run()
            {
                ImageUtil.storeBitmap(path, mBmp, false);
                
                // The same bitmap is also written to the path that ImageLoader derives from the
                // file's absolute path.
                ImageUtil.storeBitmap(ImageLoader.url2FilePath(mImgFile.getAbsolutePath()), mBmp, false);
            }
        });
        mStoreThread.start();

        mToolImgPreview.setVisibility(View.VISIBLE);
        // The preview view is made visible even if mBmp is null, but an image is set only when
        // there is a bitmap.
        if (mBmp != null)
        {
            mToolImgPreview.setImageBitmap(mBmp);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v)
    {
        // Each pair of normal and checked icons acts as one toggle: exactly one of the two is
        // visible after a click.
        switch (v.getId())
        {
        case R.id.et_add_checkin_note:
            iv_emoticons_normal.setVisibility(View.VISIBLE);
            iv_emoticons_checked.setVisibility(View.INVISIBLE);
            expressionContainer.setVisibility(View.GONE);
            break;
        case R.id.btn_sync_weibo_normal:
            iv_weibo_normal.setVisibility(View.INVISIBLE);
            // The visibility of the checked icon is what backToCheckInPage reads as the sync flag.
            iv_weibo_checked.setVisibility(View.VISIBLE);
            break;
        case R.id.btn_sync_weibo_checked:
            iv_weibo_normal.setVisibility(View.VISIBLE);
            iv_weibo_checked.setVisibility(View.INVISIBLE);
            break;
        case R.id.iv_emoticons_normal:
            iv_emoticons_normal.setVisibility(View.INVISIBLE);
            iv_emoticons_checked.setVisibility(View.VISIBLE);
            setKeyboardVisibility(View.INVISIBLE);
            // The emoticon panel appears 100 ms after the keyboard hide request, not at the same
            // moment.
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
            setKeyboardVisibility(View.VISIBLE);
            break;
        case R.id.view_tool_img_preview: 
            setKeyboardVisibility(View.INVISIBLE);
            Intent intent = new Intent(getContext(), PhotoEditorActivity.class);
            intent.putExtra("extra_image_type", PhotoEditorPage.TYPE_NO_EIDTOR);
            // The editor receives the saved image's path. A delete result comes back through
            // onActivityResult.
            intent.putExtra("extra_image_path", mImgFile.getAbsolutePath());
            // The request code must match the one checked in onActivityResult.
            getActivity().startActivityForResult(intent, PhotoEditorPage.REQUEST_CODE);
            getActivity().overridePendingTransition(R.anim.zoom_in, 0);
            break;
        default:
            break;
        }
        
    }
    
    /**
     * super runs first. An empty trimmed note with no image finishes at once; otherwise a dialog
     * asks, and its right button finishes. Both ways return the failed result code, so leaving
     * never returns a note.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        setKeyboardVisibility(View.INVISIBLE);
        if (TextUtils.isEmpty(mAddNoteView.getText().toString().trim())
                && mImgFile == null)
        {
            backToCheckInPage(false);
        }
        else
        {
            TextViewDialog dialog = new TextViewDialog(getContext());
            dialog.setContentText(getString(R.string.quit_record_tool_hint))
                    .setTitleText(R.string.quit_record_sure)
                    .setRightBtnClickListener(new BaseDialog.OnBtnClickListener()
                    {

                        @Override
                        public void onClick()
                        {
                            backToCheckInPage(false);
                        }
                    }).show();
        }
    }

    private InputMethodManager mInputManager;
    /**
     * VISIBLE forces the keyboard open on the note field; any other value hides it.
     */
    private void setKeyboardVisibility(int visibility)
    {
        
        if (visibility == View.VISIBLE)
        {
            mInputManager.showSoftInput(mAddNoteView, InputMethodManager.SHOW_FORCED);
        }
        else
        {
            mInputManager.hideSoftInputFromWindow(mAddNoteView.getWindowToken(), 0);
        }
    }
    
    private String getNote()
    {
        return mAddNoteView.getText().toString();
    }

    /**
     * Always finishes the activity. On failure it returns an empty CheckInParams. On success it
     * returns the untrimmed note, the image path or null, and sync 1 only if the checked icon
     * isShown, which also needs every ancestor to be visible.
     */
    private void backToCheckInPage(boolean recordSucc)
    {
        Intent intent = new Intent();
        CheckInParams params = new CheckInParams();
        if (!recordSucc)
        {
            intent.putExtra("check_in_params", params);
            getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_FAILED, intent);
        }
        else
        {
            params.setNote(getNote());
            params.setImgPath((mImgFile == null) ? null
                    : mImgFile.getAbsolutePath());
            params.setCheckInSync((iv_weibo_checked.isShown()) ? 1 : 0);
            intent.putExtra("check_in_params", params);
            getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_SUCC, intent);
        }
        getActivity().finish();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // On RESULT_CODE_DELETE from the editor, the page drops its reference to the image.
        // The file stays on disk.
        if (requestCode == PhotoEditorPage.REQUEST_CODE
                && resultCode == PhotoEditorPage.RESULT_CODE_DELETE)
        {
            // The reference is cleared only when the file exists; a missing file leaves mImgFile
            // set. Once cleared, send uploads without an image.
            if (mImgFile != null && mImgFile.exists())
            {
                mImgFile = null;
            }
        }
    }
    
    /**
     * Paints the view's background, or white when it has none, and then the view, onto a new
     * ARGB_8888 bitmap at 4 bytes per pixel. For example, 1080 x 3000 takes 12,960,000 bytes. A
     * zero width or height makes createBitmap throw IllegalArgumentException.
     */
    public Bitmap getBitmapFromView(View view, int totalHeight, int totalWidth)
    {
        Bitmap returnedBitmap = Bitmap.createBitmap(totalWidth, totalHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }


}
