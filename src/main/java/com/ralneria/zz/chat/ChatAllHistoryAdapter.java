/*
 * getView reuses row views through a ViewHolder kept in each view's tag, then fills the row from
 * one UserConversation. A user of type 2 gets a badge, the unread count shows only when above
 * zero, and the last message appears as a short digest. When a conversation has no last message,
 * the row is blanked and onDataError is posted to the parent view. The listener can then rebuild
 * the list outside the layout pass. getDigest turns voice and image into fixed labels, notice
 * texts and other non-text types into an empty string, and plain text into its smiley-rendered
 * form.
 */
package com.ralneria.zz.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.ralneria.zz.R;
import com.ralneria.zz.entity.UserConversation;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.util.SmileyParser;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;

import java.util.Date;
import java.util.List;

/**
 * Conversation list rows: the other user's avatar and name, the last message with its time, and
 * the unread count. Works on the caller's list itself, so the caller changes it and notifies.
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<UserConversation> {
	/**
	 * Optional; while it is null, an emptied conversation just shows a blank row and nothing is
	 * reported.
	 */
	private OnNotifyDataListener mOnNotifyDataListener;

	public ChatAllHistoryAdapter(Context context, int resource, List<UserConversation> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its children; reused rows take them from the tag,
		// so these ids must stay in row_chat_history.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_chat_history, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.avatarAuthV = (ImageView) convertView.findViewById(R.id.avatar_auth_v);
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.time = (TextView) convertView.findViewById(R.id.last_time);
			holder.unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserConversation item = getItem(position);
		ZZUser user = item.getUser();
		EMConversation conversation = item.getConversation();
		ImageLoader.loadImage(user.getAvatarSmall(), holder.avatar,
				new ImageUtil.ClipRect(Tool.dip2px(48), Tool.dip2px(48)), true);
		// Only type 2 shows the mark; INVISIBLE rather than GONE keeps the row's layout the same
		// either way.
		holder.avatarAuthV.setVisibility(user.getType() == 2 ? View.VISIBLE : View.INVISIBLE);
		holder.nickname.setText(user.getNickName());
		int unread = conversation.getUnreadMsgCount();
		holder.unread.setText(String.valueOf(unread));
		// A count of 0 hides the badge but keeps its space, so names and texts line up across
		// rows.
		holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);

		EMMessage last = conversation.getLastMessage();
		if (last == null) {
			// Emptied since the list was built (its notice texts were dropped in the chat): the
			// owner reloads the list, after this layout pass.
			holder.message.setText("");
			holder.time.setText("");
			if (mOnNotifyDataListener != null) {
				// Posting defers the call until this layout pass ends; each blank row posts its
				// own call, so several may arrive for one list.
				parent.post(new Runnable() {
					@Override
					public void run() {
						mOnNotifyDataListener.onDataError();
					}
				});
			}
		} else {
			// The digest uses the message view's own text size, so any smiley images match the
			// row's text.
			holder.message.setText(getDigest(last, holder.message.getTextSize()));
			holder.time.setText(DateUtils.getTimestampString(new Date(last.getMsgTime())));
		}
		return convertView;
	}

	private CharSequence getDigest(EMMessage message, float textSize) {
		switch (message.getType()) {
		case VOICE:
			return "[语音]";
		case IMAGE:
			return "[图片]";
		default:
			// The TXT check comes before the cast, so location or file bodies never reach
			// TextMessageBody; a notice text such as the like notice shows as an empty line. Any
			// other text goes through SmileyParser.replace, as the chat input does.
			return ZZChatManager.isNoticeText(message) || message.getType() != EMMessage.Type.TXT ? ""
					: SmileyParser.replace(((TextMessageBody) message.getBody()).getMessage(), textSize);
		}
	}

	public void setOnNotifyDataListener(OnNotifyDataListener l) {
		mOnNotifyDataListener = l;
	}

	/** Told when a row's conversation no longer matches the data, so the list should be rebuilt. */
	public interface OnNotifyDataListener {
		void onDataError();
	}

	private static class ViewHolder {
		ImageView avatar;
		ImageView avatarAuthV;
		TextView nickname;
		TextView message;
		TextView time;
		TextView unread;
	}
}
