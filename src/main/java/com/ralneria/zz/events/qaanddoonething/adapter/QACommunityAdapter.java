/*
 * Binds a list of QDMindNote items for one article to list rows, drawing either a title row with
 * the total answer count or an answer row with avatar, name, date, shortened text and like and
 * comment controls. A like or unlike is applied to the note at once and rolled back if its request
 * fails. A successful like is parsed on a background thread and then announced to the note's
 * author through ChatPage. Tapping a row's text, label or comment button pushes the note onto the
 * application's QDMindNoteTransporter and opens QDCommunityDetailActivity for a result, passing
 * the article id and type as extras.
 */
package com.ralneria.zz.events.qaanddoonething.adapter;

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
import com.ralneria.zz.events.qaanddoonething.activity.QDCommunityDetailActivity;
import com.ralneria.zz.events.qaanddoonething.api.QDApi;
import com.ralneria.zz.events.qaanddoonething.entity.QDComment;
import com.ralneria.zz.events.qaanddoonething.entity.QDLike;
import com.ralneria.zz.events.qaanddoonething.entity.QDMindNote;
import com.ralneria.zz.events.qaanddoonething.page.QDHomePage;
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

/**
 * mContext must be an Activity, because the detail listener casts it to reach the application and
 * to start activities for a result.
 */
public class QACommunityAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference: setData stores the caller's list as given, and both addData overloads
     * change that same list.
     */
    private List<QDMindNote> mData;

    private long mArticleId;
    /**
     * Shown only in the title row; a new value appears after the next notifyDataSetChanged.
     */
    private int mAllNoteCount;
    private int mArticleType;
    private String TAG;

    public static final int REQUEST_QD_DETAIL_PAGE = 16;

    public QACommunityAdapter(Context ctx, long articleId, int articleType, String tag) {
        this.mContext = ctx;
        this.mArticleId = articleId;
        this.mArticleType = articleType;
        // Each adapter keeps its own tag, and every request it makes sends that tag.
        this.TAG = tag;
    }

    public List<QDMindNote> getData() {
        return mData;
    }

    public void setData(List<QDMindNote> data) {
        this.mData = data;
    }

    public void setAllNoteCount(int allNoteCount) {
        this.mAllNoteCount = allNoteCount;
    }

    /**
     * Does nothing until setData has supplied a list. The appended notes appear only once the
     * caller calls notifyDataSetChanged.
     */
    public void addData(List<QDMindNote> data) {
        if (null == mData || null == data) {
            return;
        }
        mData.addAll(data);
    }

    /**
     * location follows List.addAll rules, so it must lie between 0 and the current size, or an
     * IndexOutOfBoundsException is thrown.
     */
    public void addData(int location, List<QDMindNote> data) {
        if (null == mData || null == data) {
            return;
        }
        mData.addAll(location, data);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        return mData == null || position >= mData.size() ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        Object obj = getItem(position);
        // The id comes from the note's hashCode, and a missing item gets 0.
        return obj == null ? 0 : obj.hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        QDMindNote feed = (QDMindNote) getItem(position);
        if (feed == null) {
            return type;
        }
        // The note's own type picks the row layout. Because getViewTypeCount reports 2 and the
        // list recycles views per type, getType must return 0 or 1.
        return feed.getType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Type 1 draws the title row; every other type, including 0, draws an answer row.
        int type = getItemViewType(position);
        switch (type) {
            // title item
            case 1:
                TitleHolder titleHolder;
                // A recycled view of the same type already carries its holder in the tag, so
                // findViewById runs only when a new row is inflated.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = View.inflate(mContext, R.layout.qd_home_community_title, null);

                    titleHolder = new TitleHolder();
                    titleHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_qd_hot_title);
                    titleHolder.tvAllCount = (TextView) convertView.findViewById(R.id.tv_qd_all_count);
                    convertView.setTag(titleHolder);
                } else {
                    titleHolder = (TitleHolder) convertView.getTag();
                }

                titleHolder.tvTitle.setText("所有回答");
                // The count is wrapped in parentheses, so 12 shows as "(12)".
                titleHolder.tvAllCount.setText("(" + mAllNoteCount + ")");
                break;
            default:
                ViewHolder mVh;
                if (convertView == null || convertView.getTag() == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.qa_lvi_mindfeed, null);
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
                    convertView.setTag(mVh);
                } else {
                    mVh = (ViewHolder) convertView.getTag();
                }

                final QDMindNote mindNote = (QDMindNote) getItem(position);
                // Resetting to the default avatar first stops a recycled row from showing the
                // previous user's picture while the new one loads.
                mVh.mAvatar.setImageResource(R.drawable.avatar_default);
                ImageLoader.loadImage(mindNote.getUser().getAvatarSmall(), mVh.mAvatar, new ImageUtil.ClipRect(Tool.dip2px(48),
                        Tool.dip2px(48)), true);
                // The current user's own avatar gets no click handler. Any other avatar opens
                // UserHPActivity with the user passed as its toString text.
                mVh.mAvatar.setOnClickListener(mindNote.getUser().getId() == ZZUser.getMe().getId() ? null
                        : new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, UserHPActivity.class);
                                intent.putExtra("extra_user_string", mindNote.getUser().toString());
                                mContext.startActivity(intent);
                            }
                        });
                mVh.mNickName.setText(SpStringUtil.genClickableUserName(mContext, mindNote.getUser(), ZZApplication.getContext().getResources()
                        .getColor(R.color.text_color_second)));
                mVh.mNickName.setMovementMethod(LinkMovementMethod.getInstance());
                mVh.mPostTime.setText(ZZTool.timeDateFmtNoTime(mindNote.getAddTime()));
                final List<QDLike> likes = mindNote.getLikes();

                // The comment button uses the listener that asks the detail page to show the
                // keyboard; text and labels use the one that does not.
                final ToDetailPgeListener toDetailPageAndShowKeyboardListener = new ToDetailPgeListener(mindNote, true);
                final ToDetailPgeListener toDetailPageListener = new ToDetailPgeListener(mindNote, false);
                // A note with a URL always shows the green label wired to the detail page, even
                // when its text is empty and hidden.
                if (mindNote.getUrl() != null) {
                    mVh.mCheckAllContent.setVisibility(View.VISIBLE);
                    mVh.mCheckAllContent.setText("查看详情");
                    mVh.mCheckAllContent.setTextColor(Color.rgb(61, 204, 121));
                    mVh.mCheckAllContent.setOnClickListener(toDetailPageListener);

                    if (TextUtils.isEmpty(mindNote.getNote())) {
                        mVh.mContent.setVisibility(View.GONE);
                    } else {
                        mVh.mContent.setVisibility(View.VISIBLE);
                        String note = mindNote.getNote();
                        // Text over 180 characters is cut to its first 180 plus six dots, so a
                        // 250-character note shows 186 characters, and the label opens the detail
                        // page.
                        if (note.length() > 180) {
                            note = note.substring(0, 180) + "......";
                            mVh.mCheckAllContent.setVisibility(View.VISIBLE);
                            mVh.mCheckAllContent.setOnClickListener(toDetailPageListener);
                        }
                        mVh.mContent.setText(SmileyParser.replaceMiddle(note, mVh.mContent.getTextSize()));

                        mVh.mContent.setOnClickListener(toDetailPageListener);
                    }
                } else {
                    // Without a URL, the grey label shows only when the text was shortened; empty
                    // text hides both the text and the label.
                    mVh.mCheckAllContent.setVisibility(View.VISIBLE);
                    mVh.mCheckAllContent.setText("查看更多");
                    mVh.mCheckAllContent.setTextColor(Color.rgb(173, 178, 187));

                    if (TextUtils.isEmpty(mindNote.getNote())) {
                        mVh.mContent.setVisibility(View.GONE);
                        mVh.mCheckAllContent.setVisibility(View.GONE);
                    } else {
                        mVh.mContent.setVisibility(View.VISIBLE);
                        String note = mindNote.getNote();
                        if (note.length() > 180) {
                            note = note.substring(0, 180) + "......";
                            mVh.mCheckAllContent.setVisibility(View.VISIBLE);
                            mVh.mCheckAllContent.setOnClickListener(toDetailPageListener);
                        } else {
                            mVh.mCheckAllContent.setVisibility(View.GONE);
                        }
                        mVh.mContent.setText(SmileyParser.replaceMiddle(note, mVh.mContent.getTextSize()));
                        mVh.mContent.setOnClickListener(toDetailPageListener);
                    }
                }

                // The like count shown comes from getPropCount, not from the size of the likes
                // list, so the click handlers below adjust both together.
                mVh.mLikeCount.setText("" + mindNote.getPropCount());
                mVh.mCmtCount.setText("" + mindNote.getCommentCount());
                // hasLike is read once per bind and captured by the click listener. Every click
                // ends in notifyDataSetChanged, which rebinds the row and refreshes the value
                // before the next tap.
                final boolean hasLike = hasLike(likes);

                // A note with id 0 gets the inactive icons, and its like and comment handlers are
                // cleared so a recycled row cannot keep handlers from an earlier note.
                if (mindNote.getId() == 0) {
                    mVh.mLikeIc.setBackgroundResource(R.drawable.ic_like_no);
                    mVh.mCommentIc.setBackgroundResource(R.drawable.ic_comment_no);
                    mVh.mLikeBtn.setOnClickListener(null);
                    mVh.mCommentBtn.setOnClickListener(null);
                } else {
                    mVh.mLikeIc.setBackgroundResource(hasLike ? R.drawable.ic_mindfeed_liked : R.drawable.ic_mindfeed_like);
                    mVh.mCommentIc.setBackgroundResource(R.drawable.ic_mindfeed_comment);
                    mVh.mLikeBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The note is changed locally before the request is sent, and a
                            // failed request undoes the change.
                            if (hasLike) {
                                // The local like and count are removed first, so the row updates
                                // before the cancel request returns.
                                mindNote.cancelLike(ZZUser.getMe().getId());
                                mindNote.propCountMinus();
                                QDApi.cancelArticleNoteProp(ZZUser.getMe().getId(), mArticleId, mindNote.getId(),
                                        new RequestResultListener() {
                                            @Override
                                            public void requestSuccess(String json) {

                                            }

                                            @Override
                                            public void requestError(VolleyError error) {
                                                // Restores the like and the count that were removed
                                                // before the cancel request was sent.
                                                mindNote.addLike(QDLike.createLike(ZZUser.getMe(), mindNote.getId()));
                                                mindNote.propCountPlus();
                                                notifyDataSetChanged();
                                            }
                                        }, TAG);
                            } else {
                                // The new like is created locally; propWaresNote later completes
                                // it from the server's reply through onPostSucceed.
                                QDLike like = QDLike.createLike(ZZUser.getMe(), mindNote.getId());
                                mindNote.addLike(like);
                                mindNote.propCountPlus();
                                propWaresNote(like, mindNote);
                            }
                            // Runs right after the request is queued, so the row shows the change
                            // before any response arrives.
                            notifyDataSetChanged();
                        }
                    });
                    mVh.mCommentBtn.setOnClickListener(toDetailPageAndShowKeyboardListener);
                    mVh.mLikeCommentDivider.setVisibility(View.GONE);
                }

                break;

        }
        return convertView;
    }

    /**
     * Opens the detail page for one note; the boolean becomes the show_keyboard extra.
     */
    public class ToDetailPgeListener implements View.OnClickListener {

        private QDMindNote mindNote;
        private boolean isShowKeyboard;

        public ToDetailPgeListener(QDMindNote mindNote, boolean isShowKeyboard) {
            this.mindNote = mindNote;
            this.isShowKeyboard = isShowKeyboard;
        }

        @Override
        public void onClick(View view) {
            // Copies the note's moreComments into its comment list before the note is handed to
            // the detail page.
            if (null != mindNote.getMoreComments()) {
                for (int i = 0; i < mindNote.getMoreComments().size(); i++) {
                    mindNote.addComment(mindNote.getMoreComments().get(i));
                }
            }
            ((ZZApplication) ((Activity) mContext).getApplication()).getQDMindNoteTransporter().push(mindNote);
            mindNote.clearMoreComment();
            Intent intent = new Intent(mContext, QDCommunityDetailActivity.class);
            intent.putExtra("show_keyboard", isShowKeyboard);
            intent.putExtra("article_type", mArticleType);
            intent.putExtra("article_id", mArticleId);
            ((Activity) mContext).startActivityForResult(intent, QDHomePage.REQUEST_QD_DETAIL_PAGE);
        }
    }

    /**
     * Sends the like request for mindNote. like is the locally added QDLike that a successful
     * reply completes, and a failed request removes the local like again.
     */
    private void propWaresNote(final QDLike like, final QDMindNote mindNote) {
        QDApi.propArticleNote(ZZUser.getMe().getId(), mArticleId, mindNote.getId(),

        new RequestResultListener() {
            @Override
            public void requestSuccess(final String json) {
                // Parsing, the wait and the chat message run on a HiThread, off the thread that
                // delivers the response; no notifyDataSetChanged is called on this path.
                new HiThread() {
                    public void run() {
                        DataBean result = QDApi.oParse(json, "prop");
                        // When the parsed flag is false, nothing more happens and the local like
                        // stays in place.
                        if (result.mFlag) {
                            // The raw JSON text is kept in result.json before mData is replaced by
                            // the parsed QDLike.
                            result.json = result.mData.toString();
                            result.mData = new QDLike((JSONObject) result.mData);
                            like.onPostSucceed((QDLike) result.mData);

                            try {
                                // Waits one second on the background thread before the chat
                                // message goes out. An interrupt only prints the trace, and the
                                // message is still sent.
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // notify the note's author about the like
                            ChatPage.sendCommentOrLikeText("zz#msg#type#like#", mindNote.getUser().getIMUser());

                        }
                    };
                }.start();

            }

            @Override
            public void requestError(VolleyError error) {
                // Undoes the like and count that the click handler added before sending the
                // request.
                mindNote.cancelLike(ZZUser.getMe().getId());
                mindNote.propCountMinus();
                notifyDataSetChanged();
            }
        }, TAG);
    }

    /**
     * Expects a non-null list and returns true when any like's poster has the current user's id;
     * an empty list gives false.
     */
    private boolean hasLike(List<QDLike> likes) {
        for (QDLike like : likes) {
            if (like.getPoster().getId() == ZZUser.getMe().getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Caches an answer row's child views, stored as the row's tag so recycled rows skip the
     * lookups.
     */
    static class ViewHolder {
        public ImageView mAvatar;
        public ImageView mAvatar_auth_v;
        public TextView mNickName;
        public TextView mPostTime;
        public TextView mContent;
        public TextView mCheckAllContent;
        public TextView mLikeCount;
        public TextView mCmtCount;
        public View mLikeCommentDivider;
        public View mLikeBtn;
        public View mLikeIc;
        public View mCommentIc;
        public View mCommentBtn;

        public View mContentBg;
        public View mCommentBg;
    }
    /**
     * Caches the title row's two text views, stored as that row's tag.
     */
    private static class TitleHolder {
        private TextView tvTitle;
        private TextView tvAllCount;
    }
}
