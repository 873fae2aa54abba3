// Stand-in for the Easemob IM SDK's VoiceRecorder: records a voice message from the microphone
// into an AMR file with MediaRecorder.
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {
	private MediaRecorder recorder;
	private File file;
	private long startTime;
	private long fileTime;
	private int length;

	/** Sound level updates are not sent: the only caller passes no handler. */
	public VoiceRecorder(Handler levelHandler) {
		// nothing to keep: levels are not reported
	}

	/**
	 * Starts recording a message to toUser into dir (null: the app's "voice" folder) and returns
	 * the file's path. The file is created first, so it is there even before any sound is written.
	 */
	public String startRecording(String dir, String toUser, Context context) throws IOException {
		if (recorder != null) {
			discardRecording();
		}
		File folder = dir != null ? new File(dir) : new File(context.getFilesDir(), "voice");
		folder.mkdirs();
		fileTime = System.currentTimeMillis();
		file = new File(folder, getVoiceFileName(toUser));
		file.createNewFile();
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file.getAbsolutePath());
		recorder.prepare();
		recorder.start();
		startTime = SystemClock.elapsedRealtime();
		length = 0;
		return file.getAbsolutePath();
	}

	/** Stops and returns the length in whole seconds; once stopped, returns that length again. */
	public int stopRecoding() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
			length = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
		}
		return length;
	}

	/** Stops without keeping anything: the file is deleted. */
	public void discardRecording() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stop throws when nothing was recorded yet; the file goes either way
			}
			recorder.release();
			recorder = null;
		}
		if (file != null) {
			file.delete();
			file = null;
		}
		length = 0;
	}

	public boolean isRecording() {
		return recorder != null;
	}

	public String getVoiceFilePath() {
		return file == null ? null : file.getAbsolutePath();
	}

	public String getVoiceFileName(String toUser) {
		return toUser + fileTime + ".amr";
	}
}
