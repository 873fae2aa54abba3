package com.ralneria.zz.chat;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper {
	/**
	 * mute true takes the audio focus for a short while (recording or playing a voice message) so
	 * other players pause; false gives it back. Returns whether the request was granted.
	 */
	public static boolean muteAudioFocus(Context context, boolean mute) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int result = mute
				? am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
				: am.abandonAudioFocus(null);
		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}
}
