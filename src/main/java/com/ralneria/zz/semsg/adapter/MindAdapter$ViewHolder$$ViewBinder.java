/*
 * Binds each view field of MindAdapter.ViewHolder to the view with the matching id inside one
 * inflated row, and clears those fields again on unbind. bind looks up every id with
 * findRequiredView, casts it to the field's declared type where that type is narrower than View,
 * and returns an InnerUnbinder that keeps a reference to the holder. unbind nulls the same set of
 * fields and then drops the holder, so the unbinder works only once and a second call throws.
 */
package com.ralneria.zz.semsg.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralneria.zz.R;

/**
 * T is bounded by MindAdapter.ViewHolder, so a subclass of the holder binds through this same code
 * as long as it keeps every field named below.
 */
public class MindAdapter$ViewHolder$$ViewBinder<T extends MindAdapter.ViewHolder> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder comes from createUnbinder rather than a direct constructor call, so a
        // subclass can return its own InnerUnbinder that also clears extra fields.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails when the row has no view with this id, and the field description
        // passed here names the field in that failure. Every id listed in this method must
        // therefore exist in the layout the row was inflated from.
        view = finder.findRequiredView(source, R.id.avatar, "field 'mAvatar'");
        // castView converts the found view to the field's declared type, ImageView here. If the
        // layout puts a different widget type under this id, binding fails at this step instead of
        // later in the adapter.
        target.mAvatar = finder.castView(view, R.id.avatar, "field 'mAvatar'");
        view = finder.findRequiredView(source, R.id.avatar_auth_v, "field 'mAvatarAuthV'");
        target.mAvatarAuthV = finder.castView(view, R.id.avatar_auth_v, "field 'mAvatarAuthV'");
        view = finder.findRequiredView(source, R.id.nickname, "field 'mNickname'");
        target.mNickname = finder.castView(view, R.id.nickname, "field 'mNickname'");
        view = finder.findRequiredView(source, R.id.insist, "field 'mInsist'");
        target.mInsist = finder.castView(view, R.id.insist, "field 'mInsist'");
        view = finder.findRequiredView(source, R.id.habit_name, "field 'mHabitName'");
        target.mHabitName = finder.castView(view, R.id.habit_name, "field 'mHabitName'");
        view = finder.findRequiredView(source, R.id.post_time, "field 'mPostTime'");
        target.mPostTime = finder.castView(view, R.id.post_time, "field 'mPostTime'");
        view = finder.findRequiredView(source, R.id.check_count, "field 'mCheckCount'");
        target.mCheckCount = finder.castView(view, R.id.check_count, "field 'mCheckCount'");
        view = finder.findRequiredView(source, R.id.content_image, "field 'mContentImage'");
        // Fields declared as plain View need no cast, so the found view is stored as it is; the
        // same holds for the other plain View fields further down.
        target.mContentImage = view;
        view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
        target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
        view = finder.findRequiredView(source, R.id.check_all_content, "field 'mCheckAllContent'");
        target.mCheckAllContent = finder.castView(view, R.id.check_all_content, "field 'mCheckAllContent'");
        view = finder.findRequiredView(source, R.id.tv_extra_tag, "field 'mTvExtraTag'");
        target.mTvExtraTag = finder.castView(view, R.id.tv_extra_tag, "field 'mTvExtraTag'");
        view = finder.findRequiredView(source, R.id.layout_extra_tag, "field 'mLayoutExtraTag'");
        target.mLayoutExtraTag = finder.castView(view, R.id.layout_extra_tag, "field 'mLayoutExtraTag'");
        view = finder.findRequiredView(source, R.id.more_like_avatar, "field 'mMoreLikeAvatar'");
        target.mMoreLikeAvatar = view;
        view = finder.findRequiredView(source, R.id.like_group, "field 'mLikeGroup'");
        target.mLikeGroup = finder.castView(view, R.id.like_group, "field 'mLikeGroup'");
        view = finder.findRequiredView(source, R.id.find_text_bg, "field 'mFindTextBg'");
        target.mFindTextBg = finder.castView(view, R.id.find_text_bg, "field 'mFindTextBg'");
        view = finder.findRequiredView(source, R.id.comments_group, "field 'mCommentsGroup'");
        target.mCommentsGroup = finder.castView(view, R.id.comments_group, "field 'mCommentsGroup'");
        view = finder.findRequiredView(source, R.id.check_all_comments, "field 'mCheckAllComments'");
        target.mCheckAllComments = finder.castView(view, R.id.check_all_comments, "field 'mCheckAllComments'");
        view = finder.findRequiredView(source, R.id.comments_group_more, "field 'mCommentsGroupMore'");
        target.mCommentsGroupMore = finder.castView(view, R.id.comments_group_more, "field 'mCommentsGroupMore'");
        view = finder.findRequiredView(source, R.id.comment_text_bg, "field 'mCommentTextBg'");
        target.mCommentTextBg = finder.castView(view, R.id.comment_text_bg, "field 'mCommentTextBg'");
        view = finder.findRequiredView(source, R.id.cmt_like_divider, "field 'mCmtLikeDivider'");
        target.mCmtLikeDivider = view;
        view = finder.findRequiredView(source, R.id.ic_like, "field 'mIcLike'");
        target.mIcLike = view;
        view = finder.findRequiredView(source, R.id.tv_like_count, "field 'mTvLikeCount'");
        target.mTvLikeCount = finder.castView(view, R.id.tv_like_count, "field 'mTvLikeCount'");
        view = finder.findRequiredView(source, R.id.btn_like, "field 'mBtnLike'");
        target.mBtnLike = finder.castView(view, R.id.btn_like, "field 'mBtnLike'");
        view = finder.findRequiredView(source, R.id.ic_comment, "field 'mIcComment'");
        target.mIcComment = view;
        view = finder.findRequiredView(source, R.id.tv_comment_count, "field 'mTvCommentCount'");
        target.mTvCommentCount = finder.castView(view, R.id.tv_comment_count, "field 'mTvCommentCount'");
        view = finder.findRequiredView(source, R.id.btn_comment, "field 'mBtnComment'");
        target.mBtnComment = finder.castView(view, R.id.btn_comment, "field 'mBtnComment'");
        view = finder.findRequiredView(source, R.id.ic_tree, "field 'mIcTree'");
        target.mIcTree = view;
        view = finder.findRequiredView(source, R.id.btn_tree, "field 'mBtnTree'");
        target.mBtnTree = finder.castView(view, R.id.btn_tree, "field 'mBtnTree'");
        view = finder.findRequiredView(source, R.id.ic_more, "field 'mIcMore'");
        target.mIcMore = view;
        view = finder.findRequiredView(source, R.id.btn_more, "field 'mBtnMore'");
        target.mBtnMore = finder.castView(view, R.id.btn_more, "field 'mBtnMore'");
        view = finder.findRequiredView(source, R.id.op_group, "field 'mOpGroup'");
        target.mOpGroup = finder.castView(view, R.id.op_group, "field 'mOpGroup'");
        view = finder.findRequiredView(source, R.id.offical_question_mark, "field 'mOfficalQuestionMark'");
        target.mOfficalQuestionMark = finder.castView(view, R.id.offical_question_mark, "field 'mOfficalQuestionMark'");
        view = finder.findRequiredView(source, R.id.guide_to_share, "field 'mGuideToShare'");
        target.mGuideToShare = view;
        // The caller keeps this handle to clear every binding later; the holder stays referenced
        // by it until then.
        return unbinder;
    }

    /**
     * Overridable factory; a subclass binder can return an unbinder that clears more fields than
     * the ones listed in InnerUnbinder.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    /**
     * Holds the bound holder between bind and unbind; a null target is the marker that the
     * bindings have already been cleared.
     */
    protected static class InnerUnbinder<T extends MindAdapter.ViewHolder> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // Throwing here makes unbind single-use: once target has been set to null, any further
            // call is rejected instead of clearing a holder twice.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            // Setting target to null after clearing is what arms the check above for the next
            // call, and it also lets go of the holder.
            target = null;
        }

        /**
         * Nulls every field that bind set, so the holder no longer references the row's views. It
         * is protected so a subclass unbinder can clear its own extra fields as well.
         */
        protected void unbind(T target) {
            target.mAvatar = null;
            target.mAvatarAuthV = null;
            target.mNickname = null;
            target.mInsist = null;
            target.mHabitName = null;
            target.mPostTime = null;
            target.mCheckCount = null;
            target.mContentImage = null;
            target.mContent = null;
            target.mCheckAllContent = null;
            target.mTvExtraTag = null;
            target.mLayoutExtraTag = null;
            target.mMoreLikeAvatar = null;
            target.mLikeGroup = null;
            target.mFindTextBg = null;
            target.mCommentsGroup = null;
            target.mCheckAllComments = null;
            target.mCommentsGroupMore = null;
            target.mCommentTextBg = null;
            target.mCmtLikeDivider = null;
            target.mIcLike = null;
            target.mTvLikeCount = null;
            target.mBtnLike = null;
            target.mIcComment = null;
            target.mTvCommentCount = null;
            target.mBtnComment = null;
            target.mIcTree = null;
            target.mBtnTree = null;
            target.mIcMore = null;
            target.mBtnMore = null;
            target.mOpGroup = null;
            target.mOfficalQuestionMark = null;
            target.mGuideToShare = null;
        }
    }
}
