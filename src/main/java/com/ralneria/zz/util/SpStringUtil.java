/*
 * Builds SpannableStrings for user and habit names that open another screen when tapped. Each
 * user-name overload colours the name and, unless the id equals ZZUser.getMe()'s id, adds a click
 * span that starts UserHPActivity. The id-and-nickname overload has no user object, so its click
 * shows a LoadingDialog and calls getUserInfo, which fetches and parses the user before starting
 * the activity. Habit names are wrapped in '#' and open CommunityActivity. A click span fires only
 * when the TextView showing it handles link movement.
 */
package com.ralneria.zz.util;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.android.volley.VolleyError;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.activity.community.CommunityActivity;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.entity.HotHabit;
import com.ralneria.zz.entity.JoinHabit;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.semsg.entity.MindComment;
import com.ralneria.zz.uiframework.widget.LoadingDialog;

public final class SpStringUtil {

	private SpStringUtil() {}

	/*
	 * Clicking the name opens the user's home page, unless it is the current user.
	 */
	public static SpannableString genClickableUserName(final Context ctx, ZZUser user,
			int userNameHighlightColor) {
		String nickName = "", nbspStr = "";
		SpannableString ss = null;
		// A null user gives an empty string with no spans at all.
		if (user == null) {
			nickName =  "";
			ss = new SpannableString(nickName);
		} else {
			nickName = TextUtils.isEmpty(user.getNickName()) ? "" : user.getNickName();
			ss = new SpannableString(nickName + nbspStr);
			// The click span goes on first and the colour span after; both cover the whole name,
			// and EXCLUSIVE_EXCLUSIVE keeps text added at either edge outside them.
			if(user.getId() != ZZUser.getMe().getId()){
				ss.setSpan(new NoUnderLineClickableSpan() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ctx, UserHPActivity.class);
						// The user is passed as its toString() text under "extra_user_string", the
						// same key getUserInfo uses after loading.
						intent.putExtra("extra_user_string", user.toString());
						ctx.startActivity(intent);
						v.setFocusable(false);
					}
				}, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			ss.setSpan(new ForegroundColorSpan(userNameHighlightColor), 0,
				ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
	
	/*
	 * Only the user id and nickname are known here; clicking loads the user's
	 * info first and then opens the home page.
	 */
	public static SpannableString genClickableUserName(final Context ctx, final long userId, final String nickname,
			int userNameHighlightColor) {
		String nickName = "", nbspStr = "";
		nickName = TextUtils.isEmpty(nickname) ? "" : nickname;
		SpannableString ss = new SpannableString(nickName + nbspStr);
		// Unlike the other user overloads, this one has no null branch; the click span is skipped
		// only for the current user's id.
		if(userId != ZZUser.getMe().getId()){
			ss.setSpan(new NoUnderLineClickableSpan() {
				@Override
				public void onClick(View v) {
					// Each tap creates its own dialog, which stays up until getUserInfo's callback
					// dismisses it.
					final LoadingDialog loadingDialog = new LoadingDialog(ctx);
					loadingDialog.show();
					getUserInfo(ctx, userId, loadingDialog);
					v.setFocusable(false);
				}
			}, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		ss.setSpan(new ForegroundColorSpan(userNameHighlightColor), 0,
			ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	
	/**
	 * The dialog is dismissed on every answer; the home page opens only when the parsed result
	 * reports success.
	 */
	private static void getUserInfo(final Context context, long userId, final LoadingDialog loadingDialog) {
		UserAPI.getUserInfo(userId, new RequestResultListener() {
			
			@Override
			public void requestSuccess(String result) {
				DataBean bean = UserAPI.parseUserInfo(result);
				loadingDialog.dismiss();
				// mData is cast to ZZUser only after mFlag is checked, so a failed parse opens
				// nothing.
				if (bean.mFlag) {
					ZZUser user = (ZZUser) bean.mData;
					Intent intent = new Intent(context, UserHPActivity.class);
					intent.putExtra("extra_user_string", user.toString());
					context.startActivity(intent);
				}
			}
			
			@Override
			public void requestError(VolleyError e) {
				loadingDialog.dismiss();
			}
		}, "");
	}
	
	public static SpannableString genClickableHabitName(final Context ctx, final HotHabit habit) {
		SpannableString ss = null;
		// A null habit yields a bare "#" with no span. Otherwise the whole "#name#" is clickable,
		// and, unlike user names, it gets no colour span.
		if (habit == null) {
			ss = new SpannableString("#");
		} else {
			ss = new SpannableString("#" + habit.getName() + "#");
			ss.setSpan(new NoUnderLineClickableSpan() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(ctx, CommunityActivity.class);
						JoinHabit joinHabit = new JoinHabit();
						// The habit is re-serialized through JoinHabit.toString from its id, name,
						// create time and member count, with null and zeros for the other slots.
						// Any exception here or in startActivity is printed, and the tap does
						// nothing.
						String mHabitString = joinHabit.toString(habit.getId(), habit.getName(), null, 0L, habit.getCreateTime(), habit.getMembers(), 0L);
						intent.putExtra("extra_habit_string", mHabitString);
						ctx.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
	
	/*
	 * Clicking the name opens the user's home page, unless it is the current user.
	 */
	public static SpannableString genClickableUserName(final Context ctx, final MindComment.CommentAtUser user,
			int userNameHighlightColor) {
		String nickName = "", nbspStr = "";
		SpannableString ss = null;
		// Same structure as the ZZUser overload, applied to the user attached to a comment.
		if (user == null) {
			nickName = "";
			ss = new SpannableString(nickName);
		} else {
			nickName = TextUtils.isEmpty(user.getNickName()) ? ""
					: user.getNickName();
			ss = new SpannableString(nickName + nbspStr);
			if(user.getId() != ZZUser.getMe().getId()){
				ss.setSpan(new NoUnderLineClickableSpan() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ctx, UserHPActivity.class);
						intent.putExtra("extra_user_string", user.toString());
						ctx.startActivity(intent);
						v.setFocusable(false);
					}
				}, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			ss.setSpan(new ForegroundColorSpan(userNameHighlightColor), 0,
					ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
	
}
