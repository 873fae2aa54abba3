/*
 * Shows the signed-in user's unsent notes for one habit, read from the local fail-note store, and
 * lets each be resent or deleted. Each row's state sits in mSend at the same index as its draft in
 * mFailNotes: 0 shows the send button, 1 shows upload progress, 2 shows the delete button. A send
 * goes through MindNoteAPI.addNote, whose callbacks change the two lists inside runOnUiThread and
 * post page messages that redraw the list, show toasts and set the activity result. The title
 * bar's right button moves every row that is not sending into delete mode and back.
 */
package com.ralneria.zz.page.checkin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZConf;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.db.entity.LpFailNotes;
import com.ralneria.zz.db.option.FailMindOption;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.checkin.RichCheckIn;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.localstore.StaticDataStore;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.networks.progressnetwork.UIProgressListener;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.page.EmptyView;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.FileTool;
import com.ralneria.zz.util.SmileyParser;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.view.RoundProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DraftBoxPage extends BasePage{
    // for intent param passing
    public final static String EXTRA_HABIT_ID = "extra_habit_id";
    /**
     * Passed with every error report that MindNoteAPI.sendErrorMsg makes from a send.
     */
    private static final String TAG = DraftBoxPage.class.getSimpleName();
    // key for result when back
    public final static String KEY_MIND_NOTE = "mind_note";
    // 记录提交中
    private static final int MSG_ADD_NOTE_ING = 0x9004;
    // 刷新
    private static final int MSG_REFRESH_DATA = 0x9005;
    // 记录成功
    private static final int MSG_RECORD_SUCCESS = 0x9006;
    // 记录失败
    private static final int MSG_RECORD_FAILED = 0x9007;
    // Views
    private BaseListView mListView;
    /**
     * Reads mFailNotes and mSend directly, so refreshListView's notifyDataSetChanged is how
     * changes to either list reach the screen.
     */
    private MyAdapter mAdapter;
    // Data
    private long mHabitId;

    /**
     * Created once by initEmptyView and added to the page container; until then
     * setEmptyViewVisibility does nothing.
     */
    private EmptyView mEmptyView;

    /**
     * Drafts for the current user and habit. Index i here and index i in mSend describe the same
     * row, so every removal takes both lists at the same index.
     */
    private List<LpFailNotes> mFailNotes;

    // per-item state: 0 idle, 1 sending, 2 delete mode
    private List<Integer> mSend = new ArrayList<>();

    /**
     * These three lists hold, by position, the views last bound to each row in getView, so upload
     * progress and the edit animations can reach a row's views from outside the adapter. A
     * position gets an entry only after its row has been drawn once.
     */
    private List<RoundProgressBar> mRoundProgressBar = new ArrayList<>();
    private List<View> mSendView = new ArrayList<>();
    private List<View> mDeleteView = new ArrayList<>();

    public DraftBoxPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // initView queries drafts with mHabitId, so this must run before it; without the extra the
        // id is 0.
        mHabitId = getIntent().getLongExtra(EXTRA_HABIT_ID, 0);
    }

    @Override
    protected void initView() {
        super.initView();
        // 加载数据
        mFailNotes =  FailMindOption.getInstance().find(ZZUser.getMe().getId(), mHabitId);
        for (int i = 0; i< mFailNotes.size(); i++){
            mSend.add(0);
        }
        // Built hidden and without an icon (-1); refreshListView shows it once nothing is left to
        // send.
        initEmptyView(Tool.dip2px(234), -1,"目前没有更多记录", View.GONE);
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        // The right button starts as the edit action; mEditListener and mCompleteListener swap its
        // text and listener between them.
        mListView.setDivider(null);
        ((TitleBannerTemplate)getTemplate()).setRightText(getString(R.string.edit_draftbox));
        ((TitleBannerTemplate)getTemplate()).setRightBtnClickListener(mEditListener);
        ((TitleBannerTemplate) getTemplate()).setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left button goes through onBackPressed so the upload check below also covers
                // the title bar's back button.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // If any row is in state 1 a dialog asks first and only its right button finishes the
        // activity; with no upload running the activity finishes at once.
        boolean isSending = false;
        for (int i = 0; i < mSend.size(); i++){
            if (mSend.get(i)==1){
                isSending = true;
            }
        }
        if (isSending){
            TextViewDialog textViewDialog = new TextViewDialog(getContext());
            textViewDialog.setContentText("返回会结束当前的上传进度，确定需要返回吗?");
            textViewDialog.setTitleText("注意");
            textViewDialog.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                @Override
                public void onClick() {
                    getActivity().finish();
                }
            });
            textViewDialog.show();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // MSG_ADD_NOTE_ING and MSG_REFRESH_DATA only redraw. MSG_RECORD_SUCCESS expects msg.obj to
        // be the sent MindNote or null. MSG_RECORD_FAILED shows the failure toast and redraws.
        switch (msg.what){
            case MSG_ADD_NOTE_ING:
                refreshListView();
                break;
            case MSG_REFRESH_DATA:
                refreshListView();
                break;
            case MSG_RECORD_SUCCESS:
                recordSuccess((MindNote) msg.obj);
                break;
            case MSG_RECORD_FAILED:
                recordError();
                // TODO use message param
                refreshListView();
                break;
            default:
                break;
        }
    }

    @Override
    public BaseTemplate createTemplate() {
        return new TitleBannerTemplate(getContext(), getString(R.string.draft_box));
    }

    @Override
    public View createView() {
        // getCount guards against a null mFailNotes, so the adapter can be attached before the
        // drafts are loaded.
        mListView = (BaseListView)inflateView(R.layout.page_listview, null);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        return mListView;
    }

    public void refreshListView(){
        mAdapter.notifyDataSetChanged();
        // isSend stays true only when every state is 3, which includes an empty mSend. Example:
        // states [0, 3] give false, so with drafts present the list and edit button show; states
        // [3, 3] show the empty view.
        boolean isSend = true;
        for (int i = 0; i< mSend.size(); i++){
            if (mSend.get(i)!=3){
                isSend = false;
                break;
            }
        }
        // The edit text is hidden whenever the empty view shows, so delete mode can't be entered
        // with no rows.
        if (mFailNotes.size()>0&&!isSend){
            setEmptyViewVisibility(View.GONE);
            ((TitleBannerTemplate)getTemplate()).setRightTextVisibility(View.VISIBLE);
        } else {
            setEmptyViewVisibility(View.VISIBLE);
            ((TitleBannerTemplate) getTemplate()).setRightTextVisibility(View.GONE);
        }
    }

    /**
     * Each row's layout follows mSend at its position, and the click listeners it installs capture
     * that position and that draft.
     */
    private class MyAdapter extends BaseAdapter{
        public MyAdapter() {}

        @Override
        public int getCount() {
            return null == mFailNotes ? 0 : mFailNotes.size();
        }

        @Override
        public LpFailNotes getItem(int position) {
            return mFailNotes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mFailNotes.get(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // View-holder reuse: the row layout is inflated and its children looked up only for a
            // new view; a recycled view takes its holder from the tag.
            if (null == convertView) {
                convertView = inflateView(R.layout.lvi_draft_box, null);
                // widget initialization
                vh = new ViewHolder();
                vh.mNotiItem = (LinearLayout) convertView.findViewById(R.id.draft_box_item);
                vh.mPicView = (ImageView) convertView.findViewById(R.id.draft_box_pic);
                vh.mResendView = convertView.findViewById(R.id.draft_box_option);
                vh.mGenTime = (TextView) convertView.findViewById(R.id.gen_time);
                vh.mContent = (TextView) convertView.findViewById(R.id.draft_box_content);
                vh.mHabitName = (TextView) convertView.findViewById(R.id.draft_box_habit);
                vh.mSendView = convertView.findViewById(R.id.draft_box_send);
                vh.mDeleteView = convertView.findViewById(R.id.draft_box_delete);
                vh.mSendingView = (RoundProgressBar) convertView.findViewById(R.id.draft_box_sending);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Kept for the send listener, which passes this bound position to sendMindNote.
            final int item = position;
            // 数据绑定
            final LpFailNotes data = getItem(position);

            // Adds when no entry exists yet for this position, otherwise replaces, so a recycled
            // view is recorded under the position it now shows. Example: the first draw of
            // position 0 into an empty list adds; a later redraw of position 0 replaces.
            if (mRoundProgressBar.size()<position+1){
                mRoundProgressBar.add(position,vh.mSendingView);
            } else {
                mRoundProgressBar.set(position, vh.mSendingView);
            }

            if (mSendView.size()<position+1){
                mSendView.add(position,vh.mSendView);
            } else {
                mSendView.set(position,vh.mSendView);
            }

            if (mDeleteView.size()<position+1){
                mDeleteView.add(position,vh.mDeleteView);
            } else {
                mDeleteView.set(position,vh.mDeleteView);
            }

            // The draft holds the note as a string, parsed again on every bind.
            MindNote mindNote = MindNote.fromString(data.getMindNote());
            vh.mHabitName.setText(data.getHabitName());
            //mindNote data

            String note = "";
            // A missing note becomes an empty string, so the smiley parser always gets text.
            if(TextUtils.isEmpty(mindNote.getNote())){
              note = "";
            } else {
                note = mindNote.getNote();
            }

            // A picture takes the text's place: the content goes INVISIBLE, keeping its space, and
            // its text is still set below.
            if (!TextUtils.isEmpty(mindNote.getPicSmall())){
                vh.mPicView.setVisibility(View.VISIBLE);
                vh.mContent.setVisibility(View.INVISIBLE);
                ImageLoader.loadImage(mindNote.getPicSmall(), vh.mPicView);
            } else {
                vh.mPicView.setVisibility(View.GONE);
                vh.mContent.setVisibility(View.VISIBLE);
            }
            // Smileys are drawn at the content view's own text size.
            vh.mContent.setText(SmileyParser.replace(note, vh.mContent.getTextSize()));

            vh.mGenTime.setText(ZZTool.timeDateFmt(mindNote.getAddTime()));

            // Captured by the send listener, which resets this row's bar to 0 before the upload
            // starts.
            RoundProgressBar bar = vh.mSendingView;

            int send = mSend.get(position);
            // State 1: only the progress bar shows and the row's click target loses its listener,
            // so a row being sent can't be sent again or deleted.
            if (send==1){
                vh.mSendingView.setVisibility(View.VISIBLE);
                vh.mDeleteView.setVisibility(View.GONE);
                vh.mSendView.setVisibility(View.GONE);
                vh.mResendView.setOnClickListener(null);
            } else if (send ==2){
                vh.mSendingView.setVisibility(View.GONE);
                vh.mDeleteView.setVisibility(View.VISIBLE);
                vh.mSendView.setVisibility(View.GONE);
                vh.mResendView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new TextViewDialog(getContext())
                                .setContentText("删除后该记录将会消失")
                                .setTitleText("删除记录")
                                .setLeftTextColor(Color.RED)
                                .setRightTextColor(Color.RED)
                                .setLeftBtnText(getString(R.string.ok))
                                .setRightBtnText(getString(R.string.cancel))
                                .setLeftBtnClickListener(new BaseDialog.OnBtnClickListener() {
                                    @Override
                                    public void onClick() {
                                        // The draft row is removed from the database and from both
                                        // lists at the same index, where it stands now (a row above
                                        // may have been sent while the dialog was open), so they stay
                                        // aligned. The habit check-in is then rewritten with empty
                                        // content, and result 21 tells the caller something changed.
                                        FailMindOption.getInstance().clearByCheck(ZZUser.getMe().getId(), data.getCheckInId());
                                        mSend.remove(mFailNotes.indexOf(data));
                                        mFailNotes.remove(data);
                                        RichCheckIn richCheckIn = new RichCheckIn(ZZUser.getMe().getId(), data.getHabitId(), data.getCheckInId(), null, null, null, data.getCheckInTime());
                                        getApplication().getMyCheckInsDao().updateHabitCheckIn(data.getHabitId(),richCheckIn);
                                        getActivity().setResult(CommunityBasePage.RESULT_CODE_BACK);
                                        refreshListView();
                                    }
                                }).show();
                    }
                });
            } else {
                // State 0, or any other value: the send button shows and tapping the row resends
                // the draft.
                vh.mSendingView.setVisibility(View.GONE);
                vh.mDeleteView.setVisibility(View.GONE);
                vh.mSendView.setVisibility(View.VISIBLE);
                vh.mResendView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The order matters to sendMindNote: index 0 is the note string, 2 the
                        // habit name for the share text, 3 the sync flag that turns sharing on;
                        // index 1 is carried but not read there.
                        List<Object> params = new ArrayList<>();
                        params.add(data.getMindNote());
                        params.add(data.getCurrentDay());
                        params.add(data.getHabitName());
                        params.add(data.getSyncFlag());
                        // Marking the row as sending first lets the refresh draw the progress bar;
                        // sendMindNote puts it back to 0 if the image is missing.
                        mSend.set(item, 1);
                        bar.setProgress(0);
                        sendMindNote(params, item);
                        refreshListView();
                    }
                });
            }

            return convertView;
        }

        private class ViewHolder{
            public LinearLayout mNotiItem;
            public ImageView mPicView;
            public View mResendView;
            public TextView mGenTime;
            public TextView mContent;
            public TextView mHabitName;
            public View mDeleteView;
            public View mSendView;
            public RoundProgressBar mSendingView;
        }
    }

    /**
     * position is the row's index when the send is tapped; it finds the draft and resets the row
     * if the image is gone. The result comes back through two listeners: progress through the
     * UIProgressListener, and the response or failure through the OkHttp Callback.
     */
    private void sendMindNote(List<Object> list, final int position){
        final MindNote mindNote = MindNote.fromString((String) list.get(0));
        // Rows may move while this one uploads (an earlier row deleted or sent), so the callbacks
        // find its place again from this draft.
        final LpFailNotes draft = mFailNotes.get(position);
        File file=null;
        // A draft without a picture sends no file; a picture path that no longer exists stops the
        // send before any request, with a toast and the row back to idle.
        if(!TextUtils.isEmpty(mindNote.getPicSmall())) file = new File(mindNote.getPicSmall());
        final File mImageFile = file;
        if (mImageFile!=null&&!mImageFile.exists()){
            Tool.showToast("图片资源不存在，请重新编辑发送。");
            mSend.set(position, 0);
            refreshListView();
        } else {
            // Redraws the row in its sending state before the request starts.
            sendMessageToPage(MSG_ADD_NOTE_ING);
            MindNoteAPI.addNote(mindNote.getHabitId(), mindNote.getCheckInId(), mindNote.getNote(), mImageFile, 0, 0, -1, -1, new UIProgressListener() {
                @Override
                public void onUIProgress(long current, long total, boolean isDone) {
                    // Percent done from bytes, for example 512 of 2048 bytes gives 25.
                    int step = (int) ((current * 100) / total);
                    // Finds the row by check-in id, taking the last match; if none matches, row
                    // 0's bar is used.
                    int pos = 0;
                    for (int i = 0; i < mFailNotes.size(); i++){
                        if (mFailNotes.get(i).getCheckInId()==mindNote.getCheckInId()){
                            pos = i;
                        }
                    }
                    // This is the bar last bound to that position in getView.
                    RoundProgressBar bar = mRoundProgressBar.get(pos);
                    if (null != bar) {
                        if (total != -1) {
                            bar.setProgress(step);
                        } else {
                            bar.setProgress(step);
                        }
                    }
                }
            }, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Reported with code 5001 only when an exception is present; either way the
                    // row returns to idle and the failure message redraws the list.
                    if (e != null) {
                        MindNoteAPI.sendErrorMsg(5001, "请求出错", VolleyErrorHelper.getMessage(e, getContext()), TAG);
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSend.set(mFailNotes.indexOf(draft), 0);
                        }
                    });
                    sendMessageToPage(MSG_RECORD_FAILED);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // bean.mData is used below as the returned check-in JSON object.
                    final DataBean bean = MindNoteAPI.oParse(response.body().string(), "check_in");
                    // The stored current-edit value is cleared for every response, success or not.
                    StaticDataStore.setCurrent_Edit("");
                    if (bean.mFlag) {
                        // Success. The row is located by check-in id, its database record is
                        // cleared, and it is removed from both lists at the same index, on the
                        // main thread where the list reads them.
                        FailMindOption.getInstance().clearByCheck(ZZUser.getMe().getId(), mindNote.getCheckInId());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int pos = 0;
                                for (int i = 0; i < mFailNotes.size(); i++){
                                    if (mFailNotes.get(i).getCheckInId()==mindNote.getCheckInId()){
                                        pos = i;
                                    }
                                }
                                mSend.remove(pos);
                                mFailNotes.remove(pos);
                            }
                        });
                        sendMessageToPage(MSG_ADD_NOTE_ING);
                        // The returned check-in replaces the local one, and the update's return
                        // value is the day count used in the share text.
                        RichCheckIn richCheckIn = new RichCheckIn((JSONObject) bean.mData);
                        int keepDay = getApplication().getMyCheckInsDao().updateHabitCheckIn(mindNote.getHabitId(),
                                richCheckIn);

                        /*
                         * The image has been uploaded, so the local one is released.
                         */
                        if (mImageFile == null || !mImageFile.exists()) {
                        } else { // file exists
                            mImageFile.delete();
                            // After delete, tell the system to update MediaStore
                            // for the camera directory.
                            FileTool.requestScanFileForAdd(getContext(), ZZConf.STORAGE_PATH_CAMERA);
                        }

                        // recordSuccess puts this note into the activity's result intent.
                        sendMessageToPage(MSG_RECORD_SUCCESS,mindNote);

                        // Index 3 is the draft's sync flag; 1 shares the note returned by the
                        // server to Sina Weibo, and a response without mind_note shares nothing.
                        if ((int) list.get(3) == 1) {

                            try {
                                JSONObject jo = (JSONObject) bean.mData;
                                if (!jo.isNull("mind_note")) {
                                    try {
                                        JSONObject mjo = jo.getJSONObject("mind_note");
                                        MindNote mMindNote = new MindNote(mjo);
                                        String content = (String) list.get(2);
                                        // Index 2 is the habit name, placed in the share text with
                                        // keepDay.
                                        showShare(content, SinaWeibo.NAME, mMindNote, keepDay);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        // Status 13100 is handled like success: the draft is removed from where
                        // its row now stands. MSG_RECORD_SUCCESS carries no object here, so the
                        // result intent holds a null note.
                        if (bean.mStatus == 13100) {
                            sendMessageToPage(MSG_RECORD_SUCCESS);
                            FailMindOption.getInstance().clearByCheck(ZZUser.getMe().getId(), mindNote.getCheckInId());
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSend.remove(mFailNotes.indexOf(draft));
                                    mFailNotes.remove(draft);
                                }
                            });
                            sendMessageToPage(MSG_REFRESH_DATA);
                            try {
                                MindNoteAPI.sendErrorMsg(bean.mStatus, bean.mInfo, "", TAG);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any other status: the row goes back to idle at its current index,
                            // the failure message redraws, and the status and info are reported.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSend.set(mFailNotes.indexOf(draft), 0);
                                }
                            });
                            sendMessageToPage(MSG_RECORD_FAILED);
                            try {
                                MindNoteAPI.sendErrorMsg(bean.mStatus, bean.mInfo, "", TAG);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the user-refresh flag and sets the activity result with this note, which the caller
     * gets when the activity finishes; a later success replaces an earlier result.
     */
    public void recordSuccess(MindNote note){
        UserGuideStore.setHasUserRefresh(false);
        Tool.showToast("发送记录成功");
        Intent intent = new Intent();
        intent.putExtra(KEY_MIND_NOTE,note);
        getActivity().setResult(CommunityBasePage.RESULT_CODE_BACK, intent);
    }

    /**
     * handleMessage calls refreshListView again right after this, so a failure redraws the list
     * twice.
     */
    private void recordError(){
        refreshListView();
        Tool.showToast("发送记录失败");
    }

    /**
     * Puts every row not currently sending into delete mode, plays the grow animation on the
     * delete buttons of rows already drawn, and swaps the right button to the complete action.
     */
    View.OnClickListener mEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Grows from zero to full size around the view's own centre, over 300 ms.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            for (int i = 0; i < mSend.size(); i++){
                if (mSend.get(i)!=1){
                    mSend.set(i,2);
                    // A row never drawn has no views yet; it is drawn in delete mode by the refresh.
                    if (i < mDeleteView.size()) {
                        mDeleteView.get(i).startAnimation(scaleAnimation);
                    }
                }
            }
            ((TitleBannerTemplate)getTemplate()).setRightText(getString(R.string.complete));
            ((TitleBannerTemplate) getTemplate()).setRightBtnClickListener(mCompleteListener);
            refreshListView();
        }
    };

    /**
     * Leaves delete mode: rows not sending go back to idle and their send buttons grow in with the
     * same animation; a row still uploading keeps state 1 in either mode.
     */
    View.OnClickListener mCompleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            for (int i = 0; i < mSend.size(); i++){
                if (mSend.get(i)!=1){
                    mSend.set(i,0);
                    if (i < mSendView.size()) {
                        mSendView.get(i).startAnimation(scaleAnimation);
                    }
                }
            }
            ((TitleBannerTemplate)getTemplate()).setRightText(getString(R.string.edit_draftbox));
            ((TitleBannerTemplate) getTemplate()).setRightBtnClickListener(mEditListener);
            refreshListView();
        }
    };

    /**
     * Builds the share content for one note and shares it. habitName fills the hashtag line, and
     * keepDay is the day count.
     */
    private synchronized void showShare(String habitName, String platform, MindNote mMindNote, int keepDay) {
        {
            // The SDK is initialised on every call, before the share content is built.
            ShareSDK.initSDK(getContext());
        }

        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        // With a note, the share link is the detail page built from the note's user id, habit id,
        // note id and add time plus the signed-in user's register time.
        String mShareUrl = null;
        if (null == mMindNote) {
            mShareUrl = null;
        } else {
            mShareUrl = String.format("http://api.app.example/v2.php/Share/detail?u=%s&h=%s&mi=%s&t=%s&ut=%s", mMindNote.getUserId(), mMindNote
                    .getHabitId(), mMindNote.getId(), mMindNote.getAddTime(), ZZUser.getMe().getRegisterTime());
        }
        String mShareText = "#种子习惯#坚持「" + habitName + "」第" + keepDay + "天！\n" + mMindNote.getNote() + "\n" + mShareUrl;
        // A note without a small picture shares a fixed default image.
        String mShareImgUrl = TextUtils.isEmpty(mMindNote.getPicSmall()) ? "http://203.0.113.10/public/uploads/share/app.png" : mMindNote.getPicSmall();

        String title = mShareText; //TODO 这个标题用什么好呢？
        // With no share link, the title link, url and site link all fall back to one fixed site
        // address.
        String titleUrl = TextUtils.isEmpty(mShareUrl) ? "http://app.example" : mShareUrl;
        String url = TextUtils.isEmpty(mShareUrl) ? "http://app.example" : mShareUrl;
        String site = mShareText;
        String siteUrl = TextUtils.isEmpty(mShareUrl) ? "http://app.example" : mShareUrl;

        // title标题，在印象笔记、邮箱、信息、微信（包括好友、朋友圈和收藏）、QQ和QQ空间使用
        oks.setTitle(title);
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(titleUrl);
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(url);
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(site);
        // text是分享文本，所有平台都需要这个字段 ，微信分享时表示内容？（朋友圈不显示此内容）
        oks.setText(mShareText);
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(siteUrl);

        // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
        oks.setImageUrl(mShareImgUrl);

        // Silent mode is on, and a non-null platform limits the share to that one platform; this
        // page passes SinaWeibo.NAME.
        oks.setSilent(true);
        if (null != platform) {
            oks.setPlatform(platform);
        }
        oks.show(getContext());
        // Logs the share as an analytics event once the share has been started.
        MobclickAgent.onEvent(getContext(), "STAT_CHECKIN_SHARE_WEIBO");
    }

    /**
     * Builds the empty view on the first call only; later calls just set visibility and ignore
     * padding, icon and text. drawableId -1 hides the icon and keeps the default background; any
     * other id sets that icon and white backgrounds.
     */
    @SuppressWarnings("ResourceType")
    public void initEmptyView(int paddingTop, int drawableId, String describeText,int isShow) {
        if (null == mEmptyView) {
            mEmptyView = new EmptyView(getContext());
            mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (drawableId==-1){
                mEmptyView.setPadding(0, paddingTop, 0, 0);
                mEmptyView.setImageIconVisibility(View.GONE);
            } else {
                mEmptyView.setImageIconResource(drawableId);
                mEmptyView.setPadding(0, paddingTop, 0, 0);
                mEmptyView.setBackgroundColor(getColor(R.color.white));
                mEmptyView.setLayoutBackgroundColor(getColor(R.color.white));
            }
            mEmptyView.setDescribeText(describeText);
            mEmptyView.setDescribeTextSize(17f);
            mEmptyView.setDescribeTextColor(Color.rgb(0x9b, 0x9b, 0x9b));
            ((ViewGroup) getContainerView()).addView(mEmptyView);
        }
        mEmptyView.setVisibility(isShow);
    }

    /**
     * Does nothing until initEmptyView has created the view.
     */
    public void setEmptyViewVisibility(int visibility) {
        if (null != mEmptyView) {
            mEmptyView.setVisibility(visibility);
        }
    }
}
