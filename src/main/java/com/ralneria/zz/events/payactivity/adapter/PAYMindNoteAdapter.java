/*
 * Feeds a list of mind notes to a list view and binds each row: avatar, clickable nickname, post
 * time, note text cut to 180 characters, and like and comment controls. Likes are optimistic: the
 * note's like list and count change at once, the row is rebound, and a failed request reverses
 * both. Opening a note pushes it onto the application's PAYMindNoteTransporter and starts
 * PAYCommunityDetailActivity for a result. The caller must supply the list with setData before
 * addData has any effect.
 */
package com.ralneria.zz.events.payactivity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.chat.ChatPage;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.payactivity.activity.PAYCommunityDetailActivity;
import com.ralneria.zz.events.payactivity.api.PAYAPI;
import com.ralneria.zz.events.payactivity.entity.PAYComment;
import com.ralneria.zz.events.payactivity.entity.PAYLike;
import com.ralneria.zz.events.payactivity.entity.PAYMindNote;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.HiThread;
import com.ralneria.zz.util.SmileyParser;
import com.ralneria.zz.util.SpStringUtil;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class PAYMindNoteAdapter extends BaseAdapter {

    /**
     * Must be an Activity: ToDetailPgeListener casts it to reach the application and to call
     * startActivityForResult.
     */
    private Context mContext;
    /**
     * Null until setData; the adapter keeps the caller's list itself, so changes made through
     * either side are shared.
     */
    private List<PAYMindNote> mData;
    /**
     * Request code for the detail activity; the result arrives in the hosting activity's
     * onActivityResult.
     */
    public static final int REQUEST_PAY_DETAIL_PAGE = 0x10;
    /**
     * Per instance, so each adapter's network calls carry the tag it was built with.
     */
    private String TAG;

    public PAYMindNoteAdapter(Context context, String tag) {
        this.mContext = context;
        TAG = tag;
    }

    public List<PAYMindNote> getData() {
        return mData;
    }

    public void setData(List<PAYMindNote> list) {
        mData = list;
    }

    /**
     * Appends to the end; does nothing when no list was set yet or the argument is null.
     */
    public void addData(List<PAYMindNote> list) {
        if (mData == null || list == null)
            return;
        mData.addAll(list);
    }

    /**
     * Inserts before position, so 0 puts the new notes on top; a position past the current size
     * makes List.addAll throw IndexOutOfBoundsException.
     */
    public void addData(int position, List<PAYMindNote> list) {
        if (mData == null || list == null)
            return;
        mData.addAll(position, list);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        if (mData == null)
            return null;
        // Positions at or past the end give null rather than an exception.
        return position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        // Ids come from the note's hashCode, or 0 with no item, so two notes may share an id.
        return item == null ? 0 : item.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final PAYMindNote mindNote;
        ViewHolder mVh;

        // A recycled view is reused only if it carries a ViewHolder tag; otherwise a new row is
        // inflated and its child views are looked up once.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pay_lvi_mindfeed, null);
            mVh = new ViewHolder();
            mVh.mAvatar = (ImageView) convertView.findViewById(R.id.avatar);
            mVh.mAvatar_auth_v = (ImageView) convertView.findViewById(R.id.avatar_auth_v);
            mVh.mNickName = (TextView) convertView.findViewById(R.id.nickname);
            mVh.mPostTime = (TextView) convertView.findViewById(R.id.post_time);
            mVh.mContent = (TextView) convertView.findViewById(R.id.content);
            mVh.mCheckAllContent = (TextView) convertView.findViewById(R.id.check_all_content);
            mVh.mLikeBtn = convertView.findViewById(R.id.btn_like);
            mVh.mLikeIc = convertView.findViewById(R.id.ic_like);
            mVh.mCommentIc = convertView.findViewById(R.id.ic_comment);
            mVh.mCommentBtn = convertView.findViewById(R.id.btn_comment);
            mVh.mLikeCount = (TextView) convertView.findViewById(R.id.tv_like_count);
            mVh.mCmtCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            mVh.mContentBg = convertView.findViewById(R.id.find_text_bg);
            mVh.mCommentBg = convertView.findViewById(R.id.comment_text_bg);
            mVh.mLikeCommentDivider = convertView.findViewById(R.id.like_comment_divider);
            mVh.mTextServiceType = (TextView) convertView.findViewById(R.id.text_service_type);
            convertView.setTag(mVh);

        } else {
            mVh = (ViewHolder) convertView.getTag();
        }

        mindNote = (PAYMindNote) getItem(position);

        mVh.mTextServiceType.setText(mindNote.getServiceName());// 显示项目类型

        // Resets the avatar before the asynchronous load, so a recycled row does not show the
        // previous user's picture while the new one loads.
        mVh.mAvatar.setImageResource(R.drawable.avatar_default);
        ImageLoader.loadImage(mindNote.getUser().getAvatarSmall(),
                mVh.mAvatar, new ImageUtil.ClipRect(Tool.dip2px(48), Tool.dip2px(48)), true);

        // The current user's own avatar gets no listener; for anyone else, a tap opens their home
        // page with the user passed as a string.
        mVh.mAvatar
                .setOnClickListener(mindNote.getUser().getId() == ZZUser.getMe().getId() ? null
                        : new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(mContext, UserHPActivity.class);
                        it.putExtra("extra_user_string", mindNote
                                .getUser().toString());
                        mContext.startActivity(it);
                    }
                });

        mVh.mNickName.setText(SpStringUtil.genClickableUserName(mContext,
                mindNote.getUser(), ZZApplication.getContext().getResources()
                        .getColor(R.color.text_color_second)));
        // Needed for the clickable span in the nickname to respond to taps.
        mVh.mNickName.setMovementMethod(LinkMovementMethod.getInstance());
        mVh.mPostTime.setText(ZZTool.timeDateFmtNoTime(mindNote.getAddTime()));
        final List<PAYLike> likes = mindNote.getLikes();
        // Computed at bind time and captured by the like listener, so each tap toggles from the
        // state shown at the last bind; the notifyDataSetChanged after each tap rebinds it.
        final boolean hasLike = hasLike(likes);

        // Both listeners open the same detail page; the keyboard variant goes on the comment
        // button, the plain one on the text and the details link.
        final ToDetailPgeListener toDetailPageAndShowKeyboardListener = new ToDetailPgeListener(mindNote, true);
        final ToDetailPgeListener toDetailPageListener = new ToDetailPgeListener(mindNote, false);

        // Image notes always show the green details link; text-only notes show a grey link only
        // when their text was cut.
        if (mindNote.getUrl() != null) {      //暂定url为null的时候没有图，否则有图。
            //有图
            mVh.mCheckAllContent.setVisibility(View.VISIBLE);
            mVh.mCheckAllContent.setText("查看详情");
            mVh.mCheckAllContent.setTextColor(Color.rgb(61,204,121));
            mVh.mCheckAllContent.setOnClickListener(toDetailPageListener);
            if (TextUtils.isEmpty(mindNote.getNote())) {
                //图文，无文
                mVh.mContent.setVisibility(View.GONE);
            } else {
                //图文，有文
                mVh.mContent.setVisibility(View.VISIBLE);
                String noteString = mindNote.getNote();
                // Example: a 200-character note shows its first 180 characters plus six dots, and
                // the link opens the full note.
                if (noteString.length() > 180) {
                    noteString = noteString.substring(0, 180) + "......";
                    mVh.mCheckAllContent.setVisibility(View.VISIBLE);
                    mVh.mCheckAllContent.setOnClickListener(toDetailPageListener);
                }
                mVh.mContent.setText(SmileyParser.replaceMiddle(noteString, mVh.mContent.getTextSize()));
                mVh.mContent.setOnClickListener(toDetailPageListener);
            }
        } else {
            //无图
            mVh.mCheckAllContent.setVisibility(View.VISIBLE);
            mVh.mCheckAllContent.setText("查看更多");
            mVh.mCheckAllContent.setTextColor(Color.rgb(173,178,187));
            // With neither image nor text, both the text and the link are hidden.
            if (TextUtils.isEmpty(mindNote.getNote())) {
                //无图，无文
                mVh.mContent.setVisibility(View.GONE);
                mVh.mCheckAllContent.setVisibility(View.GONE);
            } else {
                //无图，有文
                mVh.mContent.setVisibility(View.VISIBLE);
                String noteString = mindNote.getNote();
                if (noteString.length() > 180) {
                    noteString = noteString.substring(0, 180) + "......";
                    mVh.mCheckAllContent.setVisibility(View.VISIBLE);
                    mVh.mCheckAllContent.setOnClickListener(toDetailPageListener);
                } else {
                    // Short text needs no link; its old listener may stay attached, but the view
                    // is gone.
                    mVh.mCheckAllContent.setVisibility(View.GONE);
                }
                mVh.mContent.setText(SmileyParser.replaceMiddle(noteString, mVh.mContent.getTextSize()));
                mVh.mContent.setOnClickListener(toDetailPageListener);
            }
        }

        // Counts come from the model, so the local propCountPlus or propCountMinus on a tap shows
        // up at the next rebind.
        mVh.mLikeCount.setText(String.valueOf(mindNote.getPropCount()));
        mVh.mCmtCount.setText(String.valueOf(mindNote.getCommentCount()));

        // A note with id 0 gets grey icons and no like or comment listeners, so it cannot be liked
        // or opened from these buttons.
        if (mindNote.getId() == 0) {
            mVh.mLikeIc
                    .setBackgroundResource(R.drawable.ic_like_no);
            mVh.mCommentIc
                    .setBackgroundResource(R.drawable.ic_comment_no);
            mVh.mLikeBtn.setOnClickListener(null);
            mVh.mCommentBtn.setOnClickListener(null);
        } else {
            mVh.mLikeIc.setBackgroundResource(hasLike ? R.drawable.ic_mindfeed_liked : R.drawable.ic_mindfeed_like);
            mVh.mCommentIc.setBackgroundResource(R.drawable.ic_mindfeed_comment);
            mVh.mLikeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike path: removes the current user's like and lowers the count before the
                    // cancel request is sent.
                    if (hasLike) {
                        // Local like state and count change at once; a failed request restores
                        // them.
                        mindNote.cancelLike(ZZUser.getMe().getId());
                        mindNote.propCountMinus();
                        PAYAPI.cancelWaresProp(mindNote.getId(), new RequestResultListener() {
                            @Override
                            public void requestSuccess(String s) {

                            }

                            @Override
                            public void requestError(VolleyError volleyError) {
                                // On failure a fresh like for the current user is added back with
                                // the count raised, and the rows are redrawn.
                                mindNote.addLike(PAYLike.createLike(ZZUser.getMe(), mindNote.getId()));
                                mindNote.propCountPlus();
                                notifyDataSetChanged();
                            }
                        }, TAG);

                    }else {
                        // Like path: a local PAYLike stands in for the server's until
                        // propWaresNote reports back.
                        PAYLike payLike = PAYLike.createLike(ZZUser.getMe(), mindNote.getId());
                        mindNote.addLike(payLike);
                        mindNote.propCountPlus();
                        String toChatId = mindNote.getUser().getIMUser();
                        propWaresNote(payLike, toChatId, mindNote);
                    }
                    // Rebinds at once, so the icon and count reflect the tap before any request
                    // finishes.
                    notifyDataSetChanged();
                }
            });

            mVh.mCommentBtn.setOnClickListener(toDetailPageAndShowKeyboardListener);
            mVh.mLikeCommentDivider.setVisibility(View.GONE);
        }

        return convertView;

    }

    /**
     * @Description 赞服务及给留言的人发消息
     * @param payLike
     * @param toChatId
     * @param mindNote
     */
    private void propWaresNote(final PAYLike payLike, final String toChatId, final PAYMindNote mindNote) {
        // Sends the like request for this note; TAG marks the request.
        PAYAPI.propWaresNote(mindNote.getId(), new RequestResultListener() {
            @Override
            public void requestSuccess(final String str) {
                // Parsing, the one-second wait and the chat message run on a separate thread, not
                // in the request callback.
                new HiThread() {
                    @Override
                    public void run() {
                        DataBean dataBean = PAYAPI.oParse(str, "prop");
                        // Only a response whose parsed flag is set updates the local like and
                        // sends the message; otherwise nothing changes.
                        if (dataBean.mFlag) {
                            dataBean.json = dataBean.mData.toString();
                            // The raw JSON text is kept in json before mData is replaced by the
                            // parsed PAYLike.
                            dataBean.mData = new PAYLike((JSONObject) dataBean.mData);
                            // Passes the server's like to the local placeholder created at tap
                            // time.
                            payLike.onPostSucceed((PAYLike) dataBean.mData);
                            try {
                                // Waits one second before messaging the note's author; an
                                // interruption is only printed, and the message is still sent.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            ChatPage.sendCommentOrLikeText("zz#msg#type#like#", toChatId);
                        }
                    }
                }.start();
            }

            @Override
            public void requestError(VolleyError volleyError) {
                // Reverses the optimistic like and redraws the rows.
                mindNote.cancelLike(ZZUser.getMe().getId());
                mindNote.propCountMinus();
                notifyDataSetChanged();
            }
        }, TAG);
    }

    /**
     * True when any like was posted by the current user; the list must not be null.
     */
    private boolean hasLike(List<PAYLike> likes) {
        for (PAYLike pl : likes) {
            if (pl.getPoster().getId() == ZZUser.getMe().getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip the findViewById calls.
     */
    private static class ViewHolder {

        public ImageView mAvatar;
        public ImageView mAvatar_auth_v;
        public TextView mNickName;
        public TextView mPostTime;
        public TextView mContent;
        public TextView mCheckAllContent;
        public View mLikeBtn;
        public View mLikeIc;
        public View mCommentIc;
        public View mCommentBtn;
        public TextView mLikeCount;
        public TextView mCmtCount;
        public View mContentBg;
        public View mCommentBg;
        public View mLikeCommentDivider;
        public TextView mTextServiceType;
    }

    /**
     * An inner class, so it uses the adapter's mContext when it starts the detail page.
     */
    public class ToDetailPgeListener implements View.OnClickListener {

        private PAYMindNote mindNote;
        private boolean isShowKeyboard;

        public ToDetailPgeListener(PAYMindNote mindNote, boolean isShowKeyboard) {
            this.mindNote = mindNote;
            this.isShowKeyboard = isShowKeyboard;
        }

        @Override
        public void onClick(View v) {
            // Moves the extra comments into the note's comment list, then clears them after the
            // push; the same note object is pushed, so the detail page gets it with everything in
            // one list.
            if (mindNote.getMoreComments() != null) {
                for (int i = 0; i < mindNote.getMoreComments().size(); i++) {
                    mindNote.addComment(mindNote.getMoreComments().get(i));
                }
            }
            ((ZZApplication) ((Activity) mContext).getApplication()).getPayMindNoteTransporter().push(mindNote);
            mindNote.clearMoreComment();
            Intent it = new Intent(mContext, PAYCommunityDetailActivity.class);
            // True only for the comment button, so the detail page can open with the keyboard up.
            it.putExtra("is_show_keyboard", isShowKeyboard);
            ((Activity) mContext).startActivityForResult(it, REQUEST_PAY_DETAIL_PAGE);
        }
    }
}
