/*
 * Binds one chat conversation's messages to list rows, using seven view types for received and
 * sent text, images and voice, plus a separate layout for notice rows. For each row getView first
 * calls getItemViewType, which also records the row's "type" attribute in mOfficalType. It then
 * inflates or reuses a tagged holder and runs setSendUI or setRecvUI for the avatar and timestamp,
 * followed by a binder for that message kind. Binders start sending any outgoing message whose
 * status is not SUCCESS, FAIL or INPROGRESS, and they attach download callbacks to incoming files.
 * Callbacks from the chat SDK are posted back with runOnUiThread and usually end in
 * notifyDataSetChanged, so rows rebind with the new status.
 */
package com.ralneria.zz.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.ralneria.zz.R;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.mine.setting.activity.Html5Activity;
import com.ralneria.zz.mine.setting.activity.WalletActivity;
import com.ralneria.zz.mine.setting.fragment.WalletDetailFragment;
import com.ralneria.zz.util.SmileyParser;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MessageAdapter2 extends BaseAdapter {
	/**
	 * Passed to showImageView as the remote directory for a sent image whose local file no longer
	 * exists.
	 */
	public static final String IMAGE_DIR = "chat/image/";
	public static final String VOICE_DIR = "chat/audio/";
	/**
	 * The ListView uses view type codes as indexes into its recycler, so they must stay distinct
	 * and lie in the range 0 to ITEM_TYPE_COUNT - 1.
	 */
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	private static final int MESSAGE_TYPE_SENT_TXT = 1;
	private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
	private static final int MESSAGE_TYPE_RECV_IMAGE = 3;
	private static final int MESSAGE_TYPE_SENT_VOICE = 4;
	private static final int MESSAGE_TYPE_RECV_VOICE = 5;
	private static final int MESSAGE_TYPE_OFFICAL_RED = 6;
	/**
	 * Must equal the number of distinct codes above, 0 through 6. A larger code returned from
	 * getItemViewType would break view recycling.
	 */
	private static final int ITEM_TYPE_COUNT = 7;
	private ZZUser mToChatUser;
	private LayoutInflater mInflater;
	private EMConversation mConversation;
	private Activity mActivity;
	/**
	 * Holds the "type" attribute of the row most recently passed to getItemViewType. A value of 1
	 * or 2 selects the notice layout, and setOfficalUI reads it again to choose the click action.
	 */
	private int mOfficalType;
	/**
	 * Maps a message id to the progress-polling timer of an image upload. Entries are added in
	 * setImageUI and removed by the timer's own task, and that task runs on the UI thread.
	 */
	private Map<String, Timer> timers = new Hashtable<String, Timer>();
	private OnAvatarClickListener mOnAvatarClickListener;
	private OnMessageSuccessListener mOnMessageSuccessListener;

	/**
	 * The context is cast to Activity, so it must be one. If loading the conversation throws, the
	 * exception is only printed and mConversation stays null, so getCount reports zero rows.
	 */
	public MessageAdapter2(Context context, ZZUser toChatUser, int chatType) {
		mToChatUser = toChatUser;
		mInflater = LayoutInflater.from(context);
		mActivity = (Activity) context;
		try {
			mConversation = EMChatManager.getInstance().getConversation(mToChatUser.getIMUser());

			// The count is taken once, before the clearing and removals below, and the loop
			// indexes the list with it.
			List<EMMessage> msgList = mConversation.getAllMessages();
			int msgSize = msgList.size();

			// A conversation whose user name equals the current user's own IM id is cleared.
			if (mConversation.getUserName().equals(ZZUser.getMe().getIMUser())) {
				mConversation.clear();
			}

			// Walks from the newest message backwards: i = 0 reads index msgSize - 1. Text
			// messages whose body exactly equals one of the three marker strings are marked read
			// and then removed from the conversation.
			for (int i = 0; i < msgSize; i++) {
				if (msgSize > 0) {
					EMMessage msg = msgList.get(msgSize - i - 1);
					if (msg != null && msg.getType() == EMMessage.Type.TXT) {
						String msgContent = ((TextMessageBody) msg.getBody()).getMessage();
						if (msgContent.equals("zz#msg#type#comment#")
								|| msgContent.equals("zz#msg#type#like#")
								|| msgContent.equals("zz#msg#type#care#")) {
							mConversation.getMessage(msg.getMsgId());
							mConversation.getMessage(msg.getMsgId()).setUnread(false);
							mConversation.removeMessage(msg.getMsgId());
						}
					}
					// The check runs after the message is handled, so i = 0 through 51 are
					// processed before the break. That covers at most 52 of the newest messages.
					if (i <= 50) {
						continue;
					} else {
						break;
					}
				} else {
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		// A null conversation yields zero rows, so the list never calls the position-based methods
		// that dereference mConversation.
		return mConversation == null ? 0 : mConversation.getMsgCount();
	}

	/**
	 * Returns the message at this position of the conversation's in-memory list. The same index is
	 * used for the previous-message lookups in the timestamp logic.
	 */
	public EMMessage getItem(int position) {
		return mConversation.getMessage(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Text with attribute type 1 or 2 maps to the notice code, and text with type 0 maps to
	 * received or sent text by direction. Images and voice also split by direction. Other message
	 * types, and text with any other type value, fall through to BaseAdapter, which returns 0, the
	 * received-text code.
	 */
	@Override
	public int getItemViewType(int position) {
		EMMessage.Type type = null;
		int viewType = -1;
		EMMessage message = mConversation.getMessage(position);
		type = message.getType();
		// Resetting to 0 first keeps an earlier row's value from carrying over when this message
		// has no attribute.
		mOfficalType = 0;
		try {
			// Side effect: mOfficalType is a shared field, and setOfficalUI reads it later.
			// getView calls this method first, so the field holds the current row's "type"
			// attribute when setOfficalUI runs. If the attribute is absent, the exception is only
			// logged and the field keeps 0, as for plain text.
			mOfficalType = message.getIntAttribute("type");
		} catch (EaseMobException e) {
			e.printStackTrace();
		}

		if (type == EMMessage.Type.TXT && (mOfficalType == 1 || mOfficalType == 2) ) {
			viewType = MESSAGE_TYPE_OFFICAL_RED;
		} else if (type == EMMessage.Type.TXT && mOfficalType == 0  ) {
			viewType = message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
		} else if (type == EMMessage.Type.IMAGE) {
			viewType = message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
		} else if (type == EMMessage.Type.VOICE) {
			viewType = message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;
		} else {
			viewType = super.getItemViewType(position);
		}
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNT;
	}

	/**
	 * The view type comes first because it also sets mOfficalType for setOfficalUI. Then a holder
	 * is created or reused, and then the matching binders run.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int itemViewType = getItemViewType(position);
		final EMMessage message = getItem(position);
		RecvTxtViewHolder recvTxtViewHolder = null;
		SendTxtViewHolder sendTxtViewHolder = null;
		RecvImageHolder recvImageHolder = null;
		SendImageHolder sendImageHolder = null;
		RecvVoiceHolder recvVoiceHolder = null;
		SendVoiceHolder sendVoiceHolder = null;
		RecvOfficalTxtHolder recvOfficalTxtHolder = null;

		// Code-0 rows that filterCustomMessage flags, meaning non-text types that fell back to 0
		// or the marker texts, render as an empty untagged View. This check runs before any reuse,
		// so such rows never bind a holder.
		if (itemViewType == MESSAGE_TYPE_RECV_TXT && filterCustomMessage(message)) {
			return new View(mActivity.getBaseContext());
		}
		// The getTag() null test covers recycled empty Views from the branch above. Since those
		// carry no holder, a real layout is inflated for them instead.
		if (convertView == null || convertView.getTag() == null) {
			switch (itemViewType) {
			case MESSAGE_TYPE_RECV_TXT:
				if (filterCustomMessage(message)) {
					return new View(mActivity.getBaseContext());
				}
				recvTxtViewHolder = new RecvTxtViewHolder();

				// Inflating with a null parent means the layout's root layout params are not
				// applied against the list.
				convertView = mInflater.inflate(R.layout.row_received_message, null);
				recvTxtViewHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				recvTxtViewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				recvTxtViewHolder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
				recvTxtViewHolder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
				recvTxtViewHolder.recevie_avatar_auth_v = (ImageView) convertView
						.findViewById(R.id.receive_avatar_auth_v);
				recvTxtViewHolder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				convertView.setTag(recvTxtViewHolder);
				break;

			case MESSAGE_TYPE_SENT_TXT:
				sendTxtViewHolder = new SendTxtViewHolder();
				convertView = mInflater.inflate(R.layout.row_sent_message, null);
				sendTxtViewHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				sendTxtViewHolder.tv_ack = (TextView) convertView.findViewById(R.id.tv_ack);
				sendTxtViewHolder.tv_delivered = (TextView) convertView.findViewById(R.id.tv_delivered);
				sendTxtViewHolder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
				sendTxtViewHolder.send_avatar_auth_v = (ImageView) convertView.findViewById(R.id.send_avatar_auth_v);
				sendTxtViewHolder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
				sendTxtViewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				sendTxtViewHolder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);

				convertView.setTag(sendTxtViewHolder);
				break;
			case MESSAGE_TYPE_SENT_IMAGE:
				sendImageHolder = new SendImageHolder();
				convertView = mInflater.inflate(R.layout.row_sent_picture, null);
				sendImageHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				sendImageHolder.iv = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
				sendImageHolder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
				sendImageHolder.send_avatar_auth_v = (ImageView) convertView.findViewById(R.id.send_avatar_auth_v);
				sendImageHolder.tv = (TextView) convertView.findViewById(R.id.percentage);
				sendImageHolder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar);
				sendImageHolder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
				sendImageHolder.tv_ack = (TextView) convertView.findViewById(R.id.tv_ack);
				sendImageHolder.tv_delivered = (TextView) convertView.findViewById(R.id.tv_delivered);

				convertView.setTag(sendImageHolder);
				break;
			case MESSAGE_TYPE_RECV_IMAGE:
				recvImageHolder = new RecvImageHolder();
				convertView = mInflater.inflate(R.layout.row_received_picture, null);
				recvImageHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				recvImageHolder.iv = ((ImageView) convertView.findViewById(R.id.iv_sendPicture));
				recvImageHolder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
				recvImageHolder.recevie_avatar_auth_v = (ImageView) convertView
						.findViewById(R.id.receive_avatar_auth_v);
				recvImageHolder.tv = (TextView) convertView.findViewById(R.id.percentage);
				recvImageHolder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar);
				recvImageHolder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
				convertView.setTag(recvImageHolder);
				break;
			case MESSAGE_TYPE_SENT_VOICE:
				sendVoiceHolder = new SendVoiceHolder();
				convertView = mInflater.inflate(R.layout.row_sent_voice, null);
				sendVoiceHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				sendVoiceHolder.iv = ((ImageView) convertView.findViewById(R.id.iv_voice));
				sendVoiceHolder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
				sendVoiceHolder.send_avatar_auth_v = (ImageView) convertView.findViewById(R.id.send_avatar_auth_v);
				sendVoiceHolder.tv = (TextView) convertView.findViewById(R.id.tv_length);
				sendVoiceHolder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
				sendVoiceHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				sendVoiceHolder.tv_ack = (TextView) convertView.findViewById(R.id.tv_ack);
				sendVoiceHolder.tv_delivered = (TextView) convertView.findViewById(R.id.tv_delivered);
				sendVoiceHolder.iv_read_status = (ImageView) convertView.findViewById(R.id.iv_unread_voice);
				convertView.setTag(sendVoiceHolder);
				break;
			case MESSAGE_TYPE_RECV_VOICE:
				recvVoiceHolder = new RecvVoiceHolder();
				convertView = mInflater.inflate(R.layout.row_received_voice, null);
				recvVoiceHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				recvVoiceHolder.iv = ((ImageView) convertView.findViewById(R.id.iv_voice));
				recvVoiceHolder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
				recvVoiceHolder.recevie_avatar_auth_v = (ImageView) convertView
						.findViewById(R.id.receive_avatar_auth_v);
				recvVoiceHolder.tv = (TextView) convertView.findViewById(R.id.tv_length);
				recvVoiceHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				recvVoiceHolder.iv_read_status = (ImageView) convertView.findViewById(R.id.iv_unread_voice);
				recvVoiceHolder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
				convertView.setTag(recvVoiceHolder);
				break;
			case MESSAGE_TYPE_OFFICAL_RED:
				recvOfficalTxtHolder = new RecvOfficalTxtHolder();
				convertView = mInflater.inflate(R.layout.row_received_offical, null);
				recvOfficalTxtHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				recvOfficalTxtHolder.ll_chat_offical = (LinearLayout) convertView.findViewById(R.id.ll_chat_offical);
				recvOfficalTxtHolder.chat_offical_title = (TextView) convertView.findViewById(R.id.chat_offical_title);
				recvOfficalTxtHolder.chat_offical_desc = (TextView) convertView.findViewById(R.id.chat_offical_desc);
				convertView.setTag(recvOfficalTxtHolder);
			}
		} else {
			// ListView hands back only views created for the same view type, so the tag's holder
			// class matches the cast for that type.
			switch (itemViewType) {
			case MESSAGE_TYPE_RECV_TXT:
				recvTxtViewHolder = (RecvTxtViewHolder) convertView.getTag();
				break;
			case MESSAGE_TYPE_SENT_TXT:
				sendTxtViewHolder = (SendTxtViewHolder) convertView.getTag();
				break;
			case MESSAGE_TYPE_SENT_IMAGE:
				sendImageHolder = (SendImageHolder) convertView.getTag();
				break;
			case MESSAGE_TYPE_RECV_IMAGE:
				recvImageHolder = (RecvImageHolder) convertView.getTag();
				break;
			case MESSAGE_TYPE_SENT_VOICE:
				sendVoiceHolder = (SendVoiceHolder) convertView.getTag();
				break;
			case MESSAGE_TYPE_RECV_VOICE:
				recvVoiceHolder = (RecvVoiceHolder) convertView.getTag();
				break;
			case MESSAGE_TYPE_OFFICAL_RED:
				recvOfficalTxtHolder = (RecvOfficalTxtHolder) convertView.getTag();
				break;
			}
		}

		// Shared avatar and timestamp binding runs before the kind-specific binder for each row.
		// Notice rows use only setOfficalUI.
		switch (itemViewType) {
		case MESSAGE_TYPE_RECV_TXT:
			
			setRecvUI(recvTxtViewHolder, message, position);
			setTxtUI(message, recvTxtViewHolder.tv, recvTxtViewHolder.pb, recvTxtViewHolder.staus_iv);
			break;
		case MESSAGE_TYPE_SENT_TXT:
			setSendUI(sendTxtViewHolder, message, position);
			setTxtUI(message, sendTxtViewHolder.tv, sendTxtViewHolder.pb, sendTxtViewHolder.staus_iv);
			break;
		case MESSAGE_TYPE_SENT_IMAGE:
			setSendUI(sendImageHolder, message, position);
			setImageUI(message, position, sendImageHolder.pb, sendImageHolder.iv, sendImageHolder.tv,
					sendImageHolder.staus_iv);
			break;

		case MESSAGE_TYPE_RECV_IMAGE:
			setRecvUI(recvImageHolder, message, position);
			setImageUI(message, position, recvImageHolder.pb, recvImageHolder.iv, recvImageHolder.tv,
					recvImageHolder.staus_iv);
			break;

		case MESSAGE_TYPE_SENT_VOICE:
			setSendUI(sendVoiceHolder, message, position);
			setVoiceUI(message, sendVoiceHolder.tv, sendVoiceHolder.iv, sendVoiceHolder.iv_read_status,
					sendVoiceHolder.pb, sendVoiceHolder.staus_iv);
			break;

		case MESSAGE_TYPE_RECV_VOICE:
			setRecvUI(recvVoiceHolder, message, position);
			setVoiceUI(message, recvVoiceHolder.tv, recvVoiceHolder.iv, recvVoiceHolder.iv_read_status, recvVoiceHolder.pb,
					recvVoiceHolder.staus_iv);
			break;

		case MESSAGE_TYPE_OFFICAL_RED:
			setOfficalUI(message, recvOfficalTxtHolder, position);
		}
		return convertView;
	}


	/**
	 * Title and description come from message attributes. A missing attribute throws
	 * EaseMobException, which is only printed, and the timestamp and click binding after it are
	 * skipped. Position 0 always shows a timestamp. A later row hides it when
	 * DateUtils.isCloseEnough reports it near the previous message.
	 */
	public void setOfficalUI(EMMessage message, RecvOfficalTxtHolder holder, int position) {
		try {
			holder.chat_offical_title.setText(message.getStringAttribute("title"));
			holder.chat_offical_desc.setText(message.getStringAttribute("desc"));
			if (position == 0) {
				holder.timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
				holder.timestamp.setVisibility(View.VISIBLE);
			} else {
				// show time stamp unless close enough to the previous message
				EMMessage prevMessage = mConversation.getMessage(position - 1);
				if (DateUtils.isCloseEnough(message.getMsgTime(), prevMessage.getMsgTime())) {
					holder.timestamp.setVisibility(View.GONE);
				} else {
					holder.timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
					holder.timestamp.setVisibility(View.VISIBLE);
				}
			}
			// Clearing first stops a recycled row from keeping the previous row's click action
			// when this row sets none.
			holder.ll_chat_offical.setOnClickListener(null);
			// Relies on getItemViewType having just run for this same position, as getView
			// ensures.
			if (mOfficalType == 1) {
				holder.ll_chat_offical.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, WalletActivity.class);
						intent.putExtra("fragment", WalletDetailFragment.class.getSimpleName());
						mActivity.startActivity(intent);
					}
				});
			} else if (mOfficalType == 2) {
				// For type 2 the row opens the attribute URL in Html5Activity. An empty or null
				// URL leaves the row unclickable.
				final String url = message.getStringAttribute("url");
				final String urlTitle = message.getStringAttribute("title");
				if (!TextUtils.isEmpty(url)) {
					holder.ll_chat_offical.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mActivity, Html5Activity.class);
							intent.putExtra("url", url);
							intent.putExtra("title", urlTitle);
							intent.putExtra("to_where", Html5Activity.TO_BANG);
							mActivity.startActivity(intent);
						}
					});
				}
			}
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Shows the voice length followed by a double-quote mark and attaches a fresh play listener on
	 * every bind. Received messages get mirrored padding and an unread marker that stays visible
	 * until isAcked. Sent messages map their status to progress and failure icons, and any other
	 * status starts sending.
	 */
	public void setVoiceUI(EMMessage message, TextView tv, ImageView iv, ImageView iv_read_status, final ProgressBar pb,
			ImageView status_iv) {
		VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
		tv.setText(voiceBody.getLength() + "\"");
		iv.setOnClickListener(new VoicePlayClickListener(message, iv, iv_read_status, this, mActivity,
				mToChatUser.getIMUser()));
		if (message.direct == EMMessage.Direct.RECEIVE) {
			iv.setPadding(Tool.dip2px(23), Tool.dip2px(10), Tool.dip2px(14), Tool.dip2px(10));
			if (message.isAcked) {
				iv_read_status.setVisibility(View.INVISIBLE);
			} else {
				iv_read_status.setVisibility(View.VISIBLE);
			}
			System.err.println("it is receive msg");
			if (message.status == EMMessage.Status.INPROGRESS) {
				pb.setVisibility(View.VISIBLE);
				System.err.println("!!!! back receive");

				((FileMessageBody) message.getBody()).setDownloadCallback(new EMCallBack() {

					@Override
					public void onSuccess() {
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								pb.setVisibility(View.INVISIBLE);
								MessageAdapter2.this.notifyDataSetChanged();
							}
						});
					}

					@Override
					public void onError(int code, String message) {

						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								pb.setVisibility(View.INVISIBLE);
							}
						});

					}

					@Override
					public void onProgress(int progress, String status) {
					}

				});
			} else {
				pb.setVisibility(View.INVISIBLE);
			}

		} else {
			iv.setPadding(Tool.dip2px(14), Tool.dip2px(10), Tool.dip2px(23), Tool.dip2px(10));
			switch (message.status) {
			case SUCCESS:
				pb.setVisibility(View.GONE);
				status_iv.setVisibility(View.GONE);
				break;
			case FAIL:
				pb.setVisibility(View.GONE);
				status_iv.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS:
				pb.setVisibility(View.VISIBLE);
				status_iv.setVisibility(View.GONE);
				break;
			default:
				// Covers any status other than the three above, so sending starts when the row is
				// first bound.
				sendMsgInBackground(message, status_iv, pb, tv);
			}
		}
	}

	/**
	 * Received images show a placeholder, then either download progress or a thumbnail, and return
	 * early. Sent images pick the thumbnail source, then map the upload status to progress,
	 * percentage and failure views. Any other status starts sendPictureMessage.
	 */
	public void setImageUI(final EMMessage message, int position, final ProgressBar pb, final ImageView iv,
			final TextView tv, final ImageView status_iv) {
		// The position tag lets a running timer detect reuse. For example, a timer started for row
		// 5 keeps rowTag 5. If the same bar is rebound for row 9, its tag becomes 9, and the next
		// tick cancels the timer and removes its entry. Row 5 can then start a new timer when
		// shown again.
		pb.setTag(position);

		if (message.direct == EMMessage.Direct.SEND) {
			iv.setPadding(Tool.dip2px(2), Tool.dip2px(2), Tool.dip2px(11), Tool.dip2px(2));
		} else {
			iv.setPadding(Tool.dip2px(11), Tool.dip2px(2), Tool.dip2px(2), Tool.dip2px(2));
		}
		if (message.direct == EMMessage.Direct.RECEIVE) {
			if (message.status == EMMessage.Status.INPROGRESS) {
				iv.setImageResource(R.drawable.default_image);
				showDownloadImageProgress(message, pb, tv);
			} else {
				pb.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
				iv.setImageResource(R.drawable.default_image);
				ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
				// A thumbnail is shown only when the body has a local path. Both the full-size and
				// thumbnail paths are derived from the remote URLs through ImageUtils.
				if (imgBody.getLocalUrl() != null) {
					String remotePath = imgBody.getRemoteUrl();
					String filePath = ImageUtils.getImagePath(remotePath);
					String thumbRemoteUrl = imgBody.getThumbnailUrl();
					String thumbnailPath = ImageUtils.getThumbnailImagePath(thumbRemoteUrl);
					showImageView(thumbnailPath, iv, filePath, imgBody.getRemoteUrl(), message);
				}
			}
			return;
		}
		ImageMessageBody imgBody = (ImageMessageBody) message.getBody();

		String filePath = imgBody.getLocalUrl();
		// If the local file still exists, null is passed as the remote directory. Otherwise
		// IMAGE_DIR is passed, and the viewer falls back to it together with the body's secret.
		if (filePath != null && new File(filePath).exists()) {
			showImageView(ImageUtils.getThumbnailImagePath(filePath), iv, filePath, null, message);

		} else {
			showImageView(ImageUtils.getThumbnailImagePath(filePath), iv, filePath, IMAGE_DIR, message);

		}

		switch (message.status) {
		case SUCCESS:
			pb.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);

			status_iv.setVisibility(View.GONE);
			break;
		case FAIL:
			pb.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
			status_iv.setVisibility(View.VISIBLE);
			break;
		case INPROGRESS:

			status_iv.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			// At most one polling timer per message id. Rebinding the same row while the upload is
			// in progress must not start a second timer. The timer polls message.progress every
			// 500 ms on the UI thread and cancels itself, dropping its map entry, once the status is
			// SUCCESS or FAIL or the progress bar has been rebound to another row.
			if (!timers.containsKey(message.getMsgId())) {
				// The Timer runs on its own thread, so each tick only posts work to the UI thread.
				// rowTag is boxed so it can be compared with equals against the Object returned by
				// getTag.
				final Timer timer = new Timer();
				final Integer rowTag = position;
				timers.put(message.getMsgId(), timer);
				timer.schedule(new TimerTask() {
					public void run() {
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								if (!rowTag.equals(pb.getTag())) {
									timer.cancel();
									timers.remove(message.getMsgId());
									return;
								}
								pb.setVisibility(View.VISIBLE);
								tv.setVisibility(View.VISIBLE);
								// The first tick runs at once, and later ticks follow every 500
								// ms. Each tick rewrites the percentage from message.progress
								// until a final status ends the timer.
								tv.setText(message.progress + "%");
								if (message.status == EMMessage.Status.SUCCESS) {
									pb.setVisibility(View.GONE);
									tv.setVisibility(View.GONE);
									timer.cancel();
									timers.remove(message.getMsgId());
								} else if (message.status == EMMessage.Status.FAIL) {
									pb.setVisibility(View.GONE);
									tv.setVisibility(View.GONE);
									status_iv.setVisibility(View.VISIBLE);
									Toast.makeText(
											mActivity,
											mActivity.getString(R.string.send_fail)
													+ mActivity.getString(R.string.connect_failuer_toast),
											Toast.LENGTH_SHORT).show();
									timer.cancel();
									timers.remove(message.getMsgId());
								}

							}
						});

					}
				}, 0, 500);
			}
			break;
		default:
			sendPictureMessage(message, status_iv, pb, tv);
		}
	}

	/**
	 * Resets the row to show 0% and sends the message. Progress and both outcomes update the row
	 * on the UI thread. The success listener gets 0 and is called outside runOnUiThread, on
	 * whichever thread invokes the callback.
	 */
	private void sendPictureMessage(final EMMessage message, final ImageView status_iv, final ProgressBar pb,
			final TextView tv) {
		try {

			status_iv.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			tv.setText("0%");
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

				@Override
				public void onSuccess() {
					mActivity.runOnUiThread(new Runnable() {
						public void run() {

							pb.setVisibility(View.GONE);
							tv.setVisibility(View.GONE);

						}
					});
					if (mOnMessageSuccessListener != null) {
						mOnMessageSuccessListener.onSuccess(0);
					}
				}

				@Override
				public void onError(int code, String error) {

					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							pb.setVisibility(View.GONE);
							tv.setVisibility(View.GONE);
							status_iv.setVisibility(View.VISIBLE);
							Toast.makeText(
									mActivity,
									mActivity.getString(R.string.send_fail)
											+ mActivity.getString(R.string.connect_failuer_toast), Toast.LENGTH_SHORT)
									.show();

						}
					});
				}

				@Override
				public void onProgress(final int progress, String status) {
					mActivity.runOnUiThread(new Runnable() {
						public void run() {

							tv.setText(progress + "%");

						}
					});
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On a cache hit, sets the thumbnail and a click that opens ShowBigImage. The click passes a
	 * file Uri when the full-size file exists, or else the body's secret and remote directory. On
	 * a cache miss, the same arguments go to LoadImageTask. Returns true on every path.
	 */
	private boolean showImageView(final String thumbernailPath, final ImageView iv, final String localFullSizePath,
			String remoteDir, final EMMessage message) {

		final String remote = remoteDir;
		Bitmap bitmap = ImageCache.getInstance().get(thumbernailPath);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			iv.setClickable(true);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.err.println("image view on click");
					Intent intent = new Intent(mActivity, ShowBigImage.class);
					File file = new File(localFullSizePath);
					if (file.exists()) {
						Uri uri = Uri.fromFile(file);
						intent.putExtra("uri", uri);
						System.err.println("here need to check why download everytime");
					} else {
						intent.putExtra("secret", ((ImageMessageBody) message.getBody()).getSecret());
						intent.putExtra("remotepath", remote);
					}
					// Opening a received, unacked, non-group image sends a read ack. Setting
					// isAcked afterwards keeps later clicks from sending it again.
					if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked
							&& message.getChatType() != EMMessage.ChatType.GroupChat) {
						try {
							EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
							message.isAcked = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					mActivity.startActivity(intent);
				}
			});
		} else {
			new LoadImageTask().execute(thumbernailPath, localFullSizePath, remote, message.getChatType(), iv,
					mActivity, message);
		}
		return true;
	}

	/**
	 * Shows progress views and installs a download callback. Percentages are written only for
	 * image messages. Success and error both refresh the list so the row rebinds with its new
	 * status.
	 */
	private void showDownloadImageProgress(final EMMessage message, final ProgressBar pb, final TextView tv) {
		System.err.println("!!! show download image progress");
		FileMessageBody msgbody = (FileMessageBody) message.getBody();
		pb.setVisibility(View.VISIBLE);
		tv.setVisibility(View.VISIBLE);

		msgbody.setDownloadCallback(new EMCallBack() {

			@Override
			public void onSuccess() {

				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (message.getType() == EMMessage.Type.IMAGE) {
							pb.setVisibility(View.GONE);
							tv.setVisibility(View.GONE);
						}
						MessageAdapter2.this.notifyDataSetChanged();
					}
				});

			}

			@Override
			public void onError(int code, String message) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						pb.setVisibility(View.GONE);
						tv.setVisibility(View.GONE);
						MessageAdapter2.this.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onProgress(final int progress, String status) {
				if (message.getType() == EMMessage.Type.IMAGE) {
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							tv.setText(progress + "%");
						}
					});
				}

			}
		});
	}

	/**
	 * The smiley path is taken whenever the text contains both brackets in any order, so "a]b["
	 * qualifies. A big expression resource other than -1 clears the text and becomes the
	 * background. Otherwise inline smileys are replaced at the current text size.
	 */
	public void setTxtUI(EMMessage message, final TextView tv, ProgressBar pb, ImageView staus_iv) {
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		// 设置内容
		String msg = txtBody.getMessage();
		if (msg.contains("[") && msg.contains("]")) {

			int resId = SmileyParser.getExpressionBigRes(msg);
			if (resId != -1) {
				tv.setText("");
				tv.setBackgroundResource(resId);
			} else {

				tv.setBackgroundResource(message.direct == EMMessage.Direct.RECEIVE ? R.drawable.chatfrom_bg
						: R.drawable.chatto_bg);

				tv.setText(SmileyParser.replace(txtBody.getMessage(), tv.getTextSize()));
			}

		} else {
			tv.setBackgroundResource(message.direct == EMMessage.Direct.RECEIVE ? R.drawable.chatfrom_bg
					: R.drawable.chatto_bg);
			tv.setText(txtBody.getMessage());
		}
		// Copies the displayed text, which after smiley replacement is the converted string and
		// not the raw body.
		tv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showCopyWidow(v, mActivity.getBaseContext(), tv.getText().toString());
				return true;
			}
		});
		// Only sent text needs status handling. Any status other than SUCCESS, FAIL or INPROGRESS
		// starts sending.
		if (message.direct == EMMessage.Direct.SEND) {

			tv.setPadding(Tool.dip2px(14), Tool.dip2px(10), Tool.dip2px(23), Tool.dip2px(10));

			switch (message.status) {
			case SUCCESS:
				pb.setVisibility(View.GONE);
				staus_iv.setVisibility(View.GONE);
				break;
			case FAIL:
				pb.setVisibility(View.GONE);
				staus_iv.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS:
				pb.setVisibility(View.VISIBLE);
				staus_iv.setVisibility(View.GONE);
				break;
			default:
				sendMsgInBackground(message, staus_iv, pb, tv);
			}
		} else {
			tv.setPadding(Tool.dip2px(23), Tool.dip2px(10), Tool.dip2px(14), Tool.dip2px(10));
		}
	}

	/**
	 * Shows progress and sends. Success and failure both go to updateSendedView, which refreshes
	 * the list so the binders reapply the final status views. The success listener is called with
	 * 0 on the callback's thread.
	 */
	public void sendMsgInBackground(final EMMessage message, ImageView status_iv, final ProgressBar pb,
			final TextView tv) {
		status_iv.setVisibility(View.GONE);
		pb.setVisibility(View.VISIBLE);

		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				updateSendedView(message, tv);
				if (mOnMessageSuccessListener != null) {
					mOnMessageSuccessListener.onSuccess(0);
				}
			}

			@Override
			public void onError(int code, String error) {
				updateSendedView(message, tv);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * Runs on the UI thread. A toast appears only for FAIL, and the rebind after
	 * notifyDataSetChanged hides the progress bar through the status switches.
	 */
	private void updateSendedView(final EMMessage message, final TextView tv) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (message.getType() == EMMessage.Type.VIDEO) {
					tv.setVisibility(View.GONE);
				}
				if (message.status != EMMessage.Status.SUCCESS) {
					if (message.status == EMMessage.Status.FAIL) {

						Toast.makeText(
								mActivity,
								mActivity.getString(R.string.send_fail)
										+ mActivity.getString(R.string.connect_failuer_toast), Toast.LENGTH_SHORT)
								.show();
					}
				}
				MessageAdapter2.this.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Loads the current user's avatar clipped to 48 dp and shows the badge when the user's type is
	 * 2. The ack and delivered labels end INVISIBLE in every branch. The timestamp follows the
	 * same rule as the other rows.
	 */
	public void setSendUI(final BaseSendViewHolder holder, final EMMessage message, int position) {
		ImageLoader.loadImage(ZZUser.getMe().getAvatarSmall(), holder.head_iv,
				new ImageUtil.ClipRect(Tool.dip2px(48), Tool.dip2px(48)), true);

		if (ZZUser.getMe().getType() == 2) {
			holder.send_avatar_auth_v.setVisibility(View.VISIBLE);
		} else {
			holder.send_avatar_auth_v.setVisibility(View.INVISIBLE);
		}

		if (message.isAcked) {
			// findViewById returns null when a layout lacks the view, so tv_delivered is checked
			// before use.
			if (holder.tv_delivered != null) {
				holder.tv_delivered.setVisibility(View.INVISIBLE);
			}
			holder.tv_ack.setVisibility(View.INVISIBLE);
		} else {

			holder.tv_ack.setVisibility(View.INVISIBLE);

			if (holder.tv_delivered != null) {
				if (message.isDelivered) {
					holder.tv_delivered.setVisibility(View.INVISIBLE);
				} else {
					holder.tv_delivered.setVisibility(View.INVISIBLE);
				}
			}

		}
		if (position == 0) {
			holder.timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			holder.timestamp.setVisibility(View.VISIBLE);
		} else {
			// show time stamp unless close enough to the previous message
			EMMessage prevMessage = mConversation.getMessage(position - 1);
			if (DateUtils.isCloseEnough(message.getMsgTime(), prevMessage.getMsgTime())) {
				holder.timestamp.setVisibility(View.GONE);
			} else {
				holder.timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
				holder.timestamp.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows the badge when the chat user's type is 2 and loads that user's avatar clipped to 40
	 * dp. A tap on the avatar is forwarded to the listener. Binding an unacked text message that
	 * lacks the is_voice_call flag sends its read ack, so showing the row marks it read.
	 */
	public void setRecvUI(final BaseRecvViewHolder holder, final EMMessage message, int position) {
		// set avatar auth V
		if (holder.recevie_avatar_auth_v != null) {
			if (mToChatUser != null && mToChatUser.getType() == 2) {
				holder.recevie_avatar_auth_v.setVisibility(View.VISIBLE);
			} else {
				holder.recevie_avatar_auth_v.setVisibility(View.INVISIBLE);
			}
		}

		if (holder.head_iv != null) {
			ImageLoader.loadImage(mToChatUser.getAvatarSmall(), holder.head_iv,
					new ImageUtil.ClipRect(Tool.dip2px(40), Tool.dip2px(40)), true);
			holder.head_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnAvatarClickListener != null) {
						mOnAvatarClickListener.onAvatarClick();
					}
				}
			});
		}

		if (message.getType() == EMMessage.Type.TXT && !message.isAcked
				&& !message.getBooleanAttribute("is_voice_call", false)) {
			try {
				EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
				message.isAcked = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (position == 0) {
			holder.timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			holder.timestamp.setVisibility(View.VISIBLE);
		} else {
			EMMessage prevMessage = mConversation.getMessage(position - 1);
			if (DateUtils.isCloseEnough(message.getMsgTime(), prevMessage.getMsgTime())) {
				holder.timestamp.setVisibility(View.GONE);
			} else {
				holder.timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
				holder.timestamp.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns true for every non-text message and for the same three marker strings that the
	 * constructor removes. The two lists must stay in step.
	 */
	private boolean filterCustomMessage(EMMessage message) {
		if (message.getType() != EMMessage.Type.TXT) {
			return true;
		}
		String msgContent = ((TextMessageBody) message.getBody()).getMessage();
		if (msgContent.equals("zz#msg#type#comment#")
				|| msgContent.equals("zz#msg#type#like#")
				|| msgContent.equals("zz#msg#type#care#")) {
			return true;
		}
		return false;
	}

	/**
	 * Shows a single 100 by 40 dp label centred over the window and dims the activity to alpha 0.5
	 * while it is open. Dismissal, including a touch outside, restores alpha to 1. A click copies
	 * the content through the text ClipboardManager and then dismisses the popup.
	 */
	private void showCopyWidow(View v, final Context context, final String content) {
		LinearLayout layout = new LinearLayout(context);
		TextView view = new TextView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(Tool.dip2px(100), Tool.dip2px(40)));
		view.setBackgroundColor(Color.WHITE);
		view.setTextColor(context.getResources().getColor(R.color.text_color_black02));
		view.setText("复制");
		view.setTextSize(20);
		view.setGravity(Gravity.CENTER);
		layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_lvi_default));
		layout.addView(view);
		final PopupWindow window = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Giving the popup a background drawable, even a transparent one, is what lets outside
		// touches dismiss it on older Android versions.
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		window.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = this.mActivity.getWindow().getAttributes();
		lp.alpha = 0.5f;
		this.mActivity.getWindow().setAttributes(lp);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.showAtLocation(v, Gravity.CENTER, 0, 0);

		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = MessageAdapter2.this.mActivity.getWindow().getAttributes();
				lp.alpha = 1;
				MessageAdapter2.this.mActivity.getWindow().setAttributes(lp);
			}
		});

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager mClipboard;
				mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				mClipboard.setText(content);
				window.dismiss();
			}
		});
	}

	/**
	 * Called when the received avatar is tapped. No user details are passed.
	 */
	public static interface OnAvatarClickListener {
		public void onAvatarClick();
	}

	/**
	 * The parameter is 0 at every call site in this adapter.
	 */
	public static interface OnMessageSuccessListener {
		public void onSuccess(int position);
	}

	/**
	 * Rebinds all visible rows, for example after new messages arrive in the conversation.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	public void setOnAvatarClickListener(OnAvatarClickListener l) {
		mOnAvatarClickListener = l;
	}

	public void setOnMessageSuccessListener(OnMessageSuccessListener l) {
		mOnMessageSuccessListener = l;
	}

	/**
	 * Lets setRecvUI bind the avatar, timestamp and badge for any received holder.
	 */
	class BaseRecvViewHolder {
		ImageView head_iv;
		TextView timestamp;
		ImageView recevie_avatar_auth_v;
	}

	/**
	 * Lets setSendUI handle every sent holder. tv_delivered may be null when the layout lacks that
	 * view.
	 */
	class BaseSendViewHolder {
		ImageView head_iv;
		TextView timestamp;
		TextView tv_delivered;
		TextView tv_ack;
		ImageView send_avatar_auth_v;
	}

	class RecvTxtViewHolder extends BaseRecvViewHolder {
		TextView tv;
		ProgressBar pb;
		ImageView staus_iv;
	}

	/**
	 * Extends neither base holder, so only setOfficalUI binds it, including its own timestamp
	 * logic.
	 */
	class RecvOfficalTxtHolder {
		TextView timestamp;
		LinearLayout ll_chat_offical;
		TextView chat_offical_title;
		TextView chat_offical_desc;

	}

	class SendTxtViewHolder extends BaseSendViewHolder {
		ImageView staus_iv;
		TextView tv;
		ProgressBar pb;
	}

	class RecvImageHolder extends BaseRecvViewHolder {
		ImageView iv;
		TextView tv;
		ProgressBar pb;
		ImageView staus_iv;
	}

	class SendImageHolder extends BaseSendViewHolder {
		ImageView iv;
		TextView tv;
		ProgressBar pb;
		ImageView staus_iv;
	}

	class RecvVoiceHolder extends BaseRecvViewHolder {
		ImageView iv;
		TextView tv;
		ProgressBar pb;
		ImageView staus_iv;
		ImageView iv_read_status;
	}

	class SendVoiceHolder extends BaseSendViewHolder {
		ImageView iv;
		TextView tv;
		ProgressBar pb;
		ImageView staus_iv;
		ImageView iv_read_status;
	}
}
