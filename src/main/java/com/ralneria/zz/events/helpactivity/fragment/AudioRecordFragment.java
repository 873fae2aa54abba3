/*
 * Runs a record-then-send voice screen: one button steps through record, stop, play and stop-play
 * states, and a send button delivers the recording as a chat voice message. changeRecordStatus is
 * the state machine, driven by mRecordStatus. TimerRunnable counts seconds on mTvTime's message
 * queue and ends recording at MAX_RECORD_TIME, and playVoice and stopPlayVoice own the
 * MediaPlayer. initOthers must run before any click, since it creates the recorder and the timer;
 * the static isPlaying flag and the audio-focus mute are shared with other chat playback.
 */
package com.ralneria.zz.events.helpactivity.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.VoiceRecorder;
import com.ralneria.zz.R;
import com.ralneria.zz.base.fragment.AppBaseFragment;
import com.ralneria.zz.chat.AudioFocusHelper;
import com.ralneria.zz.chat.CommonUtils;
import com.ralneria.zz.chat.VoicePlayClickListener;
import com.ralneria.zz.chat.ZZChatManager;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.Tool;

import java.io.File;

public class AudioRecordFragment extends AppBaseFragment {

    /**
     * Limit in timer ticks; TimerRunnable ends recording when time reaches this value.
     */
    private static final int MAX_RECORD_TIME = 10;

    @BindView(R.id.tv_re_record)
    TextView mTvReRecord;

    @BindView(R.id.iv_record)
    ImageView mIvRecord;

    @BindView(R.id.tv_send)
    TextView mTvSend;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_desc)
    TextView mTvDesc;

    /**
     * 未录音
     */
    private int STATUS_NOT_RECORD = 0;
    /**
     * 录音中
     */
    private int STATUS_RECORDING = 1;
    /**
     * 录音完毕
     */
    private int STATUS_RECORD_COMPLETE = 2;

    /**
     * 试听中
     */
    private int STATUS_AUDIO_PLAYING = 3;

    /**
     * 试听停止
     */
    private static final int STATUS_AUDIO_PLAYING_STOP = 4;

    /**
     * 试听结束
     */
    private static final int STATUS_AUDIO_PLAY_COMPLETE = 5;

    /**
     * Holds one of the STATUS_ values above and decides what a tap on mIvRecord does.
     */
    private int mRecordStatus;
    /**
     * Conversation id that every recording is sent to; it is also passed to the recorder and to
     * getVoiceFileName.
     */
    private String toChatUserName="zzdemoservice01";
    private VoiceRecorder voiceRecorder;
    private MediaPlayer mediaPlayer = null;

    /**
     * Static, so it reflects playback by any instance; it is set just before start and cleared by
     * stopPlayVoice or by a failed start.
     */
    public static boolean isPlaying = false;

    public static AudioRecordFragment newInstance() {
        Bundle args = new Bundle();
        AudioRecordFragment fragment = new AudioRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audio_record;
    }

    @Override
    protected BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(
                getActivity(),
                "帮帮手申请");
    }

    @Override
    public void initOthers() {
        mRecordStatus = STATUS_NOT_RECORD;
        voiceRecorder=new VoiceRecorder(null);
        // Keeps the screen on while recording or playing; onPause clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mTimer = new TimerRunnable();
    }

    private TimerRunnable mTimer;

    @OnClick(R.id.iv_record)
    public void changeRecordStatus() {

        // Checked on every tap, playback included, so without external storage the state never
        // changes.
        if (!CommonUtils.isExitsSdcard()) {
            Toast.makeText(getContext(), "发送语音需要sdcard支持！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mRecordStatus == STATUS_NOT_RECORD) {

            setRecordIcon(R.drawable.audio_recording);
            setDescContent("正在录音");
            mTvReRecord.setBackgroundResource(R.drawable.bg_round_m3);
            mTvSend.setBackgroundResource(R.drawable.bg_round_m2);

            mTimer.start();
            mTvTime.setVisibility(View.VISIBLE);

            // Takes audio focus and stops any other chat voice clip so that it is not picked up by
            // the recording.
            AudioFocusHelper.muteAudioFocus(getContext(), true);
            if (VoicePlayClickListener.isPlaying) {
                VoicePlayClickListener.currentPlayListener.stopPlayVoice(); // 停止语音播放
            }

            // If startRecording throws, the status stays STATUS_NOT_RECORD, so the next tap tries
            // to record again.
            try {
                voiceRecorder.startRecording(null, toChatUserName, getContext());
                mRecordStatus = STATUS_RECORDING;
            } catch (Exception e) {
                mTimer.stop();
                if (voiceRecorder != null)
                    voiceRecorder.discardRecording();
                Toast.makeText(getContext(), R.string.recoding_fail, Toast.LENGTH_SHORT).show();
            }
        } else if (mRecordStatus == STATUS_RECORDING) {

            // Manual stop: the timer is cancelled so it cannot fire later and stop the recorder a
            // second time.
            mRecordStatus = STATUS_RECORD_COMPLETE;
            setRecordIcon(R.drawable.audio_record_finish);
            setDescContent("录音完成，点击播放");

            mTimer.stop();
            voiceRecorder.stopRecoding();
        } else if (mRecordStatus == STATUS_RECORD_COMPLETE || mRecordStatus == STATUS_AUDIO_PLAYING_STOP || mRecordStatus == STATUS_AUDIO_PLAY_COMPLETE) {

            // Playback can start from a fresh recording, after a manual stop, or after a finished
            // play, so all three states lead here.
            mRecordStatus = STATUS_AUDIO_PLAYING;
            setRecordIcon(R.drawable.audio_record_play);
            setDescContent("正在播放录音");
            //启动播放音频
            playVoice(voiceRecorder.getVoiceFilePath());
        } else if (mRecordStatus == STATUS_AUDIO_PLAYING) {

            setRecordIcon(R.drawable.audio_record_finish);
            setDescContent("点击重听");
            mRecordStatus = STATUS_AUDIO_PLAYING_STOP;
            //停止当前音频
            stopPlayVoice();
        }
    }

    @OnClick(R.id.tv_send)
    public void sendMyVoice() {
        try {
            // stopRecoding returns the recorded length; a positive length is sent, while zero or
            // less shows the too-short toast.
            int length=voiceRecorder.stopRecoding();
            voiceRecorder.getVoiceFilePath();
            if(length>0){
                // The length travels as text and is parsed back to an int in sendVoice.
                sendVoice(voiceRecorder.getVoiceFilePath() ,voiceRecorder.getVoiceFileName(toChatUserName), Integer.toString(length), false);
            }else{
                Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "发送失败，请检测服务器是否连接", Toast.LENGTH_SHORT).show();
        }
        // Runs on the success, too-short and failure paths alike, releasing the focus taken when
        // recording started.
        AudioFocusHelper.muteAudioFocus(getContext(), false);
    }

    /**
     * One tick every ONE_SECOND, posted on mTvTime. Starting from time = -1, the first tick shows
     * "0S" and the eleventh shows "10S". The twelfth finds time == MAX_RECORD_TIME and ends
     * recording, about 12 ticks after start.
     */
    public class TimerRunnable implements Runnable {

        public void run() {
            if (time == MAX_RECORD_TIME) {

                setDescContent("点击试听");
                setRecordIcon(R.drawable.audio_record_finish);
                // The status, icon and text change here, and voiceRecorder is stopped as well.
                mRecordStatus = STATUS_RECORD_COMPLETE;
                // A manual tap may already have stopped the recorder, so only a running recording
                // is stopped here.
                if (voiceRecorder.isRecording()) {
                    voiceRecorder.stopRecoding();
                }

                stop();

            } else {
                mTvTime.setText(++time + "S");
                mTvTime.postDelayed(this, ONE_SECOND);
            }
        }

        public void start() {

            // Removing pending callbacks first means repeated start calls leave only one tick
            // queued.
            mTvTime.removeCallbacks(this);
            mTvTime.postDelayed(this, ONE_SECOND);
        }

        public void stop() {

            mTvTime.removeCallbacks(this);

        }
    }


    private void setRecordIcon(int resId) {

        mIvRecord.setImageResource(resId);
    }

    private void setDescContent(String desc) {
        mTvDesc.setText(desc);
    }

    /**
     * Tick delay in milliseconds for TimerRunnable.
     */
    private static final long ONE_SECOND = 998;
    /**
     * Seconds shown on mTvTime; it starts at -1 so the first increment displays 0.
     */
    public int time = -1;

    /**
     * 发送语音
     *
     * @param filePath
     * @param fileName
     * @param length
     * @param isResend
     */
    private void sendVoice(String filePath, String fileName, String length, boolean isResend) {
        // A missing file is skipped without any toast.
        if (!(new File(filePath).exists())) {
            return;
        }
        final int len = Integer.parseInt(length);

        // The message is added to the local conversation before sendMessage is called.
        final EMConversation conversation = EMChatManager.getInstance()
                .getConversation(toChatUserName);
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
        VoiceMessageBody body =new VoiceMessageBody(new File(filePath), len);
        message.addBody(body);
        message.setReceipt(toChatUserName);
        conversation.addMessage(message);
        // Each callback posts its toast through mIvRecord, which runs it on the UI thread.
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {

                mIvRecord.post(new Runnable() {
                    @Override
                    public void run() {
                        Tool.showToast("发送成功");
                    }
                });

            }

            @Override
            public void onError(int i, final String s) {
                mIvRecord.post(new Runnable() {
                    @Override
                    public void run() {
                        Tool.showToast("发送失败" + s.toString());
                    }
                });
            }

            @Override
            public void onProgress(final int i, String s) {
                mIvRecord.post(new Runnable() {
                    @Override
                    public void run() {
                        Tool.showToast("发送进度" + i);
                    }
                });

            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the keep-screen-on flag set in initOthers.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
            //停止语音播放
            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
        }
        // An unfinished recording is discarded, not kept. Errors here are logged and ignored so
        // that the timer below still gets stopped.
        try {
            //停止录音
            if (voiceRecorder.isRecording()) {
                voiceRecorder.discardRecording();
            }
            ZZChatManager.getInstance().setNoticeBySoundDefault();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mTimer!=null){
           mTimer.stop();
        }
    }

    @Override
    public void onDestroy() {
        // A playback still running when the page goes away is stopped and its player released.
        if (mRecordStatus == STATUS_AUDIO_PLAYING) {
            mRecordStatus = STATUS_AUDIO_PLAYING_STOP;
            stopPlayVoice();
            // stopPlayVoice releases the player but keeps the reference, so the reference is
            // dropped here.
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    public void playVoice(String filePath) {
        if (!(new File(filePath).exists())) {
            return;
        }

        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        mediaPlayer = new MediaPlayer();
        // The chat option picks the route. With the speaker on, the player uses normal mode and
        // the ring stream; otherwise in-call mode and the voice-call stream send the sound to the
        // earpiece.
        if (EMChatManager.getInstance().getChatOptions().getUseSpeaker()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        } else {
            audioManager.setSpeakerphoneOn(false);// 关闭扬声器
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }

        try {
            mediaPlayer.setDataSource(filePath);
            // prepare is synchronous, so a bad or unreadable file fails into the catch below
            // before start is reached.
            mediaPlayer.prepare();

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    //播放完毕
                    mRecordStatus = STATUS_AUDIO_PLAY_COMPLETE;
                    // The player is released and set to null first, so the stopPlayVoice call
                    // below only drops audio focus and clears isPlaying.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    //重置可录音状态
                    stopPlayVoice();

                    setRecordIcon(R.drawable.audio_record_finish);
                    setDescContent("点击重听");
                }

            });
            isPlaying = true;
            mediaPlayer.start();

            AudioFocusHelper.muteAudioFocus(getContext(), true);

        } catch (Exception e) {
            // On failure the screen goes to the stopped-playback state, so the next tap tries to
            // play again.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            isPlaying = false;
            mRecordStatus = STATUS_AUDIO_PLAYING_STOP;
            setRecordIcon(R.drawable.audio_record_finish);
            setDescContent("点击重听");
        }
    }

    /**
     * Works whether or not a player exists: audio focus and isPlaying are always reset, and any
     * player is stopped and released. The field stays set, so callers that must drop it set it to
     * null themselves.
     */
    public void stopPlayVoice() {
        AudioFocusHelper.muteAudioFocus(getContext(), false);
        // stop play voice
        if (mediaPlayer != null) {

            mediaPlayer.stop();
            mediaPlayer.release();
        }
        isPlaying = false;

    }
}
