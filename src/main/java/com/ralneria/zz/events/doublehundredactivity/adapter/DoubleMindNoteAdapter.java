/*
 * Binds a list of DoubleMindNote items for one article to rows showing the poster's avatar, a
 * clickable nickname, the post date, text cut to 180 characters, and like and comment counts. The
 * caller supplies and owns the list through setData; the add methods then change that same list. A
 * like tap updates the note at once and redraws, then sends the request, and a failed request
 * undoes the change. Taps on text or on the comment button go through ToDetailPgeListener, which
 * hands the note to an application-wide transporter and opens the detail activity for a result.
 */
package com.ralneria.zz.events.doublehundredactivity.adapter;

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
import com.ralneria.zz.events.doublehundredactivity.activity.DoubleCommunityDetailActivity;
import com.ralneria.zz.events.doublehundredactivity.api.DoubleAPI;
import com.ralneria.zz.events.doublehundredactivity.entity.DoubleComment;
import com.ralneria.zz.events.doublehundredactivity.entity.DoubleLike;
import com.ralneria.zz.events.doublehundredactivity.entity.DoubleMindNote;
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

public class DoubleMindNoteAdapter extends BaseAdapter {

    /**
     * Holds the list given to setData, not a copy, so addData also changes the caller's list.
     */
    private List<DoubleMindNote> mData;
    private Context mContext;

    private String TAG;
    /**
     * Sent with every like and cancel request and passed to the detail page as the "article_id"
     * extra.
     */
    private long mArticleId;

    /**
     * Each instance keeps its own TAG, which is used as the request tag for its requests.
     */
    public DoubleMindNoteAdapter(Context context, long articleId, String tag) {
        mContext = context;
        mArticleId = articleId;
        TAG = tag;
    }

    public List<DoubleMindNote> getData() {
        return mData;
    }

    public void setData(List<DoubleMindNote> data) {
        mData = data;
    }

    /**
     * Does nothing until setData has stored a non-null list, and that list must accept addAll.
     */
    public void addData(List<DoubleMindNote> data) {
        if (mData != null && data != null)
            mData.addAll(data);
    }

    /**
     * index must lie between 0 and the current size, or List.addAll throws
     * IndexOutOfBoundsException.
     */
    public void addData(int index, List<DoubleMindNote> data) {
        if (mData != null && data != null)
            mData.addAll(index, data);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Only the upper bound is checked, so position must not be negative.
        return mData != null && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        // The row id comes from the note's hashCode, and an out-of-range position gives 0.
        return item == null ? 0 : item.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mVh;

        // A recycled row is reused only if it carries a ViewHolder tag; otherwise a new row is
        // inflated and its views are looked up once.
        if (convertView != null && convertView.getTag() != null) {
            mVh = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.double_lvi_mindfeed, null);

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
        }

        // getView assumes position is below getCount, because getItem returns null past the end.
        final DoubleMindNote mindNote = (DoubleMindNote) getItem(position);

        // 1.头像、昵称、文本
        mVh.mAvatar.setImageResource(R.drawable.avatar_default);
        // The default avatar is set first so a recycled row doesn't keep showing the previous
        // poster while the image loads at 48dp square.
        ImageLoader.loadImage(mindNote.getUser().getAvatarSmall(), mVh.mAvatar,
                new ImageUtil.ClipRect(Tool.dip2px(48), Tool.dip2px(48)), true);

        // Tapping your own avatar does nothing; the null listener also clears one left over from a
        // recycled row.
        mVh.mAvatar.setOnClickListener(mindNote.getUser().getId() != ZZUser.getMe().getId() ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserHPActivity.class);
                intent.putExtra("extra_user_string", mindNote.getUser().toString());
                mContext.startActivity(intent);
            }
        } : null);

        mVh.mNickName.setText(SpStringUtil.genClickableUserName(mContext, mindNote.getUser(), ZZApplication.getContext().getResources().getColor(R.color.text_color_second)));
        // LinkMovementMethod is what lets the clickable span in the nickname receive taps.
        mVh.mNickName.setMovementMethod(LinkMovementMethod.getInstance());

        mVh.mPostTime.setText(ZZTool.timeDateFmtNoTime(mindNote.getAddTime()));

        // Must not be null, because hasLike iterates over it.
        final List<DoubleLike> likes = mindNote.getLikes();

        // The keyboard variant serves only the comment button; text and "check" links use the
        // plain one.
        ToDetailPgeListener toDetailPageAndShowKeyboardListener = new ToDetailPgeListener(mindNote, true);
        ToDetailPgeListener toDetailPageListener = new ToDetailPgeListener(mindNote, false);

        // Notes with a URL always show the green "查看详情" link to the detail page, even when their
        // text is empty.
        if (mindNote.getUrl() != null) {
            mVh.mCheckAllContent.setVisibility(View.VISIBLE);
            mVh.mCheckAllContent.setText("查看详情");
            mVh.mCheckAllContent.setTextColor(Color.rgb(61, 204, 121));
            mVh.mCheckAllContent.setOnClickListener(toDetailPageListener);

            if (TextUtils.isEmpty(mindNote.getNote())) {
                mVh.mContent.setVisibility(View.GONE);
            } else {
                mVh.mContent.setVisibility(View.VISIBLE);

                String noteString = mindNote.getNote();
                // For example, a 200-character note shows its first 180 characters followed by
                // "......".
                if (noteString.length() > 180) {
                    noteString = noteString.substring(0, 180) + "......";
                    mVh.mCheckAllContent.setVisibility(View.VISIBLE);
                    mVh.mCheckAllContent.setOnClickListener(toDetailPageListener);
                }
                mVh.mContent.setText(SmileyParser.replaceMiddle(noteString, mVh.mContent.getTextSize()));
                mVh.mContent.setOnClickListener(toDetailPageListener);
            }
        } else {

            // Without a URL, the grey "查看更多" link stays visible only when the text is longer than
            // 180 characters, and an empty note hides both views.
            mVh.mCheckAllContent.setVisibility(View.VISIBLE);
            mVh.mCheckAllContent.setText("查看更多");
            mVh.mCheckAllContent.setTextColor(Color.rgb(173, 178, 187));

            if (TextUtils.isEmpty(mindNote.getNote())) {
                mVh.mContent.setVisibility(View.GONE);

                mVh.mCheckAllContent.setVisibility(View.GONE);
            } else {
                mVh.mContent.setVisibility(View.VISIBLE);
                String noteString = mindNote.getNote();
                if (noteString.length() > 180) {
                    noteString = noteString.substring(0, 180) + "......";
                    mVh.mCheckAllContent.setVisibility(View.VISIBLE);
                    mVh.mCheckAllContent.setOnClickListener(toDetailPageListener);
                } else {
                    mVh.mCheckAllContent.setVisibility(View.GONE);
                }
                mVh.mContent.setText(SmileyParser.replaceMiddle(noteString, mVh.mContent.getTextSize()));
                mVh.mContent.setOnClickListener(toDetailPageListener);
            }
        }


        // 2.点赞、评论按钮
        // 2.1显示点赞数、评论数
        mVh.mLikeCount.setText("" + mindNote.getPropCount());
        // The counts come from the note's own counters, not from the size of the likes list;
        // liking changes them through propCountPlus and propCountMinus.
        mVh.mCmtCount.setText("" + mindNote.getCommentCount());

        // 2.2根据自己是否对状态点赞，显示点赞按钮是否选中
        final boolean hasLike = hasLike(likes);

        // A note with id 0 gets grey icons and no like or comment handlers; clearing them matters
        // because the row may be recycled.
        if (mindNote.getId() == 0) {
            mVh.mLikeIc.setBackgroundResource(R.drawable.ic_like_no);
            mVh.mCommentIc.setBackgroundResource(R.drawable.ic_comment_no);
            mVh.mLikeBtn.setOnClickListener(null);
            mVh.mCommentBtn.setOnClickListener(null);
        } else {
            mVh.mLikeIc.setBackgroundResource(hasLike ? R.drawable.ic_mindfeed_liked : R.drawable.ic_mindfeed_like);
            mVh.mCommentIc.setBackgroundResource(R.drawable.ic_mindfeed_comment);
            // 点赞操作
            mVh.mLikeBtn.setOnClickListener(new View.OnClickListener() {
                // hasLike was captured when the row was bound; notifyDataSetChanged rebinds the
                // row, so the next tap sees the new state.
                @Override
                public void onClick(View v) {
                    // The like list and count change at once. A failed request undoes the
                    // local change.
                    if (hasLike) {
                        // 自己已点赞
                        // 本地操作
                        mindNote.cancelLike(ZZUser.getMe().getId());
                        mindNote.propCountMinus();
                        // 服务器操作
                        DoubleAPI.cancelArticleCommentProp(ZZUser.getMe().getId(), mArticleId, mindNote.getId(), new RequestResultListener() {
                            @Override
                            public void requestSuccess(String json) {
                            }

                            @Override
                            public void requestError(VolleyError e) {
                                // Puts back a fresh like from the current user and restores the
                                // count, undoing the cancel made before the request.
                                mindNote.addLike(DoubleLike.createLike(ZZUser.getMe(), mindNote.getId()));
                                mindNote.propCountPlus();
                                notifyDataSetChanged();
                            }
                        }, TAG);

                    } else {
                        // 自己未点赞
                        // 本地操作
                        DoubleLike like = DoubleLike.createLike(ZZUser.getMe(), mindNote.getId());
                        // The same like object goes to propWaresNote, so the server's reply can
                        // update it in place.
                        mindNote.addLike(like);
                        mindNote.propCountPlus();
                        // 服务器操作
                        propWaresNote(like, mindNote);
                    }
                    // Redraws right away with the local change, before the server answers.
                    notifyDataSetChanged();
                }
            });

            // 跳转到详情界面并弹出键盘，用于评论
            mVh.mCommentBtn.setOnClickListener(toDetailPageAndShowKeyboardListener);
            mVh.mLikeCommentDivider.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 点赞时的网络操作
     */
    private void propWaresNote(final DoubleLike like, final DoubleMindNote mindNote) {
        // Success is handled on a separate HiThread; errors undo the local like.
        DoubleAPI.propArticleComment(ZZUser.getMe().getId(), mArticleId, mindNote.getId(), new RequestResultListener() {
            @Override
            public void requestSuccess(final String json) {
                new HiThread() {
                    @Override
                    public void run() {
                        // The reply is parsed under the "prop" key, and nothing happens unless
                        // mFlag is set.
                        DataBean bean = DoubleAPI.oParse(json, "prop");

                        if (bean.mFlag) {
                            bean.json = bean.mData.toString();
                            bean.mData = new DoubleLike((JSONObject) bean.mData);
                            // Updates the like in place with server data; no redraw follows on
                            // this path.
                            like.onPostSucceed((DoubleLike) bean.mData);     // 根据服务器返回数据更新本地的DoubleLike

                            try {
                                // Waits one second before sending the like chat message; an
                                // interruption only prints the trace and the message is still
                                // sent.
                                Thread.sleep(1 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The fixed text goes to the note author's IM user.
                            ChatPage.sendCommentOrLikeText("zz#msg#type#like#", mindNote.getUser().getIMUser());
                        }
                    }
                }.start();
            }

            @Override
            public void requestError(VolleyError e) {
                // Removes the current user's like by id and lowers the count, restoring the state
                // from before the tap.
                mindNote.cancelLike(ZZUser.getMe().getId());
                mindNote.propCountMinus();
                notifyDataSetChanged();
            }
        }, TAG);
    }

    /**
     * Caches one row's child views; stored as the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public ImageView mAvatar_auth_v;
        public ImageView mAvatar;
        public TextView mNickName;
        public TextView mPostTime;
        public TextView mContent;
        public View mLikeBtn;
        public View mLikeIc;
        public View mCommentIc;
        public View mCommentBtn;
        public TextView mLikeCount;
        public TextView mCmtCount;

        public View mContentBg;
        public View mCommentBg;
        public TextView mTextServiceType;
        public View mLikeCommentDivider;
        public TextView mCheckAllContent;
    }

    /**
     * 点赞的人中是否有自己
     */
    private boolean hasLike(List<DoubleLike> likers) {
        // Returns true on the first like whose poster id equals the current user's id, and false
        // for an empty list.
        for (DoubleLike like : likers) {
            if (like.getPoster().getId() == ZZUser.getMe().getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Request code for the detail activity; the hosting activity's result handler must check this
     * value.
     */
    public static final int REQUEST_PAY_DETAIL_PAGE = 16;

    // 跳转到详情界面
    public class ToDetailPgeListener implements View.OnClickListener {
        private DoubleMindNote mindNote;
        private boolean isShowKeyboard;

        public ToDetailPgeListener(DoubleMindNote mindNote, boolean isShowKeyboard) {
            this.mindNote = mindNote;
            this.isShowKeyboard = isShowKeyboard;
        }

        @Override
        public void onClick(View v) {
            // Merges moreComments into the main comment list before the note is handed over, so
            // the detail page gets every loaded comment.
            if (mindNote.getMoreComments() != null) {
                for (int i = 0; i < mindNote.getMoreComments().size(); i++) {
                    mindNote.addComment(mindNote.getMoreComments().get(i));
                }
            }

            ((ZZApplication) (((Activity) mContext).getApplication())).getDoubleMindNoteTransporter().push(mindNote);
            // Cleared only after the push, once the merge has copied the comments across.
            mindNote.clearMoreComment();

            // mContext must be an Activity, because the cast here and the one above throw
            // otherwise.
            Intent intent = new Intent(mContext, DoubleCommunityDetailActivity.class);
            // Tells the detail page whether to open the keyboard for commenting.
            intent.putExtra("is_show_keyboard", isShowKeyboard);
            intent.putExtra("article_id", mArticleId);
            ((Activity) mContext).startActivityForResult(intent, REQUEST_PAY_DETAIL_PAGE);
        }

    }
}
