/*
 * Builds its whole layout in code: a row of five share targets, an action row, and a cancel row,
 * with the window pinned to the bottom. Tapping a target dismisses the dialog and hands that
 * platform name to startShare, which assembles the title, text, link and optional picture from the
 * ShareEntity. Whether the action row deletes or reports is fixed once in onCreate, by comparing
 * the signed-in user's id with the feed's user id.
 */
package com.ralneria.zz.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.ComplaintActivity;
import com.ralneria.zz.entity.ShareEntity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.util.Tool;

import java.util.HashMap;

/**
 * Bottom sheet for a feed: share it to WeChat, Moments, Weibo, QQ or QZone, and below that delete
 * it (own feed, handled by the listener) or report it (someone else's).
 */
public class ShareNewDialog extends Dialog {
	/**
	 * NAMES, PLATFORMS and ICONS are parallel arrays read by the same index, so an entry added to
	 * one must be added to all three at the same place.
	 */
	private static final String[] NAMES = {"微信", "朋友圈", "微博", "QQ", "QQ空间"};
	private static final String[] PLATFORMS = {Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME, QQ.NAME, QZone.NAME};
	private static final int[] ICONS = {R.drawable.share_new_wechat, R.drawable.share_new_wechat_moment,
			R.drawable.share_new_weibo, R.drawable.share_new_qq, R.drawable.share_new_qq_zone};
	private final Context mContext;
	private final ShareEntity mEntity;
	private OnDeleteMindFeedListener mOnDeleteMindFeedListener;

	public ShareNewDialog(Context context, ShareEntity entity) {
		super(context, R.style.noAnimation);
		mContext = context;
		mEntity = entity;
	}

	public void setOnDeleteMindFeedListener(OnDeleteMindFeedListener listener) {
		mOnDeleteMindFeedListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialises the share library before any platform is used from this dialog.
		ShareSDK.initSDK(mContext);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout targets = new LinearLayout(mContext);
		targets.setPadding(0, Tool.dip2px(16), 0, Tool.dip2px(16));
		// Each target gets width 0 and weight 1, so the five split the row equally.
		for (int i = 0; i < NAMES.length; i++) {
			final String platform = PLATFORMS[i];
			LinearLayout item = new LinearLayout(mContext);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			ImageView icon = new ImageView(mContext);
			icon.setImageResource(ICONS[i]);
			item.addView(icon);
			TextView name = new TextView(mContext);
			name.setText(NAMES[i]);
			item.addView(name);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is closed first, before the share flow is opened.
					dismiss();
					startShare(platform);
				}
			});
			targets.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(targets);
		// With nobody signed in, isMe is false and the row offers a report.
		final boolean isMe = ZZUser.getMe() != null && ZZUser.getMe().getId() == mEntity.getUserId();
		root.addView(createRow(isMe ? "删除此条内容" : "举报此条内容", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting is confirmed by the listener's own dialog, which then dismisses this one.
				if (isMe) {
					if (mOnDeleteMindFeedListener != null) {
						mOnDeleteMindFeedListener.onDeleteListener();
					}
				} else {
					// The complaint page gets the feed's mind note id under extra_mind_note_id,
					// and is started from the context given to the constructor.
					Intent comp = new Intent(mContext, ComplaintActivity.class);
					comp.putExtra("extra_mind_note_id", mEntity.getMindNoteId());
					mContext.startActivity(comp);
					dismiss();
				}
			}
		}));
		root.addView(createRow(mContext.getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		}));
		setContentView(root);
		// Gravity and a full-width layout are applied to the window after setContentView, pinning
		// the sheet to the bottom edge.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private TextView createRow(String text, View.OnClickListener listener) {
		TextView row = new TextView(mContext);
		row.setText(text);
		row.setGravity(Gravity.CENTER);
		row.setPadding(0, Tool.dip2px(14), 0, Tool.dip2px(14));
		row.setOnClickListener(listener);
		return row;
	}

	/**
	 * Shares "<user>喜欢的生活方式" with "坚持「<habit>」第<n>天"; Moments shows only the title, so it
	 * gets both joined. The link opens the feed's share page.
	 */
	private void startShare(String platform) {
		// Both Wechat.NAME and WechatMoments.NAME need the app checked by Tool.isWeixinAvilible.
		// When it is absent, a toast is shown and nothing is shared.
		if ((platform.equals(Wechat.NAME) || platform.equals(WechatMoments.NAME)) && !Tool.isWeixinAvilible(mContext)) {
			Tool.showToast("未安装微信，无法分享");
			return;
		}
		// A null user name becomes an empty prefix rather than the text "null".
		String title = (mEntity.getUserName() == null ? "" : mEntity.getUserName()) + "喜欢的生活方式";
		String text = "坚持「" + mEntity.getHabitName() + "」第" + mEntity.getCheckinTimes() + "天";
		if (platform.equals(WechatMoments.NAME)) {
			text = title + "：" + text;
			title = text;
		}
		// The link carries the feed's user id, mind note id and check-in time as query parameters.
		// It serves as the title link, page link and site link alike.
		String url = "http://api.app.example/zhongzi/v2.php/Share/detail?u=" + mEntity.getUserId()
				+ "&mi=" + mEntity.getMindNoteId() + "&t=" + mEntity.getCheckInTime();
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setText(text);
		oks.setTitleUrl(url);
		// A picture is attached only when the entity has a non-empty picture URL.
		if (!TextUtils.isEmpty(mEntity.getPicUrl())) {
			oks.setImageUrl(mEntity.getPicUrl());
		}
		oks.setUrl(url);
		oks.setSiteUrl(url);
		oks.setSilent(false);
		oks.setPlatform(platform);
		oks.setSite("种子习惯");
		// Each outcome of the share (error, completion or cancel) is reported by a toast.
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Tool.showToast("分享内容失败");
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Tool.showToast("分享成功");
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Tool.showToast("取消分享");
			}
		});
		oks.show(mContext);
	}

	/**
	 * Called from the delete row. With no listener set, tapping delete does nothing.
	 */
	public interface OnDeleteMindFeedListener {
		void onDeleteListener();
	}
}
