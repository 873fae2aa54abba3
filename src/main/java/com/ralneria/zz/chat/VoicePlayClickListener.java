/*
 * onClick first stops whatever is playing, reaching it through the static currentPlayListener. It
 * then plays this message, unless that message was the one playing. playVoice prepares a
 * MediaPlayer on the body's local file, takes audio focus, marks the static state and starts the
 * icon animation. Completion or any exception ends in stopPlayVoice. That call releases the
 * player, resets the icon and the static state, gives back focus and redraws the adapter. The
 * statics are shared by every bubble's listener.
 */
package com.ralneria.zz.chat;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.ralneria.zz.R;

import java.io.File;

/**
 * Plays a voice message when its bubble is tapped; a tap on the playing one stops it. Only one
 * plays at a time: isPlaying and currentPlayListener name the one playing. Playing a received
 * message the first time acks it as read.
 */
public class VoicePlayClickListener implements View.OnClickListener {
	/**
	 * Static, so every listener sees the same flag; set in playVoice just before start and cleared
	 * by stopPlayVoice.
	 */
	public static boolean isPlaying = false;
	public static VoicePlayClickListener currentPlayListener;
	/**
	 * Compared by message id rather than by listener object, so a tap on the playing message is
	 * recognized by whichever instance handles it.
	 */
	private static String playMsgId;

	private final EMMessage message;
	private final ImageView voiceIconView;
	private final ImageView iv_read_status;
	private final MessageAdapter2 adapter;
	private final Activity activity;
	private final String username;
	private MediaPlayer mediaPlayer;

	public VoicePlayClickListener(EMMessage message, ImageView v, ImageView iv_read_status, MessageAdapter2 adapter,
			Activity activity, String username) {
		this.message = message;
		this.voiceIconView = v;
		this.iv_read_status = iv_read_status;
		this.adapter = adapter;
		this.activity = activity;
		this.username = username;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {
			// Taken before stopping, because stopPlayVoice clears playMsgId.
			boolean same = message.getMsgId().equals(playMsgId);
			currentPlayListener.stopPlayVoice();
			if (same) {
				return;
			}
		}
		playVoice(((VoiceMessageBody) message.getBody()).getLocalUrl());
	}

	private void playVoice(String filePath) {
		// With no file at the local path, the tap does nothing and the static state stays as it
		// is.
		if (!new File(filePath).exists()) {
			return;
		}
		// Focus is taken before prepare; stopPlayVoice gives it back, on success and on failure
		// alike.
		AudioFocusHelper.muteAudioFocus(activity, true);
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayVoice();
				}
			});
			// Set before start so that a tap during playback finds this instance to stop.
			isPlaying = true;
			currentPlayListener = this;
			playMsgId = message.getMsgId();
			mediaPlayer.start();
			voiceIconView.setImageResource(message.direct == EMMessage.Direct.RECEIVE ? R.drawable.chatfrom_voice_playing
					: R.drawable.chatto_voice_playing);
			Drawable d = voiceIconView.getDrawable();
			if (d instanceof AnimationDrawable) {
				((AnimationDrawable) d).start();
			}
			// isAcked is set locally first, so a replay does not ack again; the unread dot hides
			// at the same time.
			if (message.direct == EMMessage.Direct.RECEIVE && !message.isAcked) {
				message.isAcked = true;
				iv_read_status.setVisibility(View.INVISIBLE);
				EMChatManager.getInstance().ackMessageRead(username, message.getMsgId());
			}
		} catch (Exception e) {
			e.printStackTrace();
			stopPlayVoice();
		}
	}

	public void stopPlayVoice() {
		if (mediaPlayer != null) {
			if (isPlaying) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		voiceIconView.setImageResource(message.direct == EMMessage.Direct.RECEIVE ? R.drawable.voice_from_icon
				: R.drawable.voice_to_icon);
		isPlaying = false;
		playMsgId = null;
		AudioFocusHelper.muteAudioFocus(activity, false);
		// Redraws the rows so each bubble reflects the stopped state.
		adapter.notifyDataSetChanged();
	}
}
