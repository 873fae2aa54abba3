/*
 * Scans the bodies of an incoming SMS broadcast for a verification code and passes it to the
 * SMSSDK listener given at construction. Messages are checked in order, null ones are skipped, and
 * at most one code is reported per broadcast.
 */
package com.ralneria.zz.smslayout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import cn.smssdk.SMSSDK;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads incoming SMS (SMS_RECEIVED) and hands the first verification code found in them, a run of
 * 4 to 8 digits, to the listener.
 */
public class SMSReceiver extends BroadcastReceiver {
    /**
     * The lookarounds stop the match from taking part of a longer number: "no 123456789" gives
     * nothing, while "code 4821." gives "4821".
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");
    private final SMSSDK.VerifyCodeReadListener listener;

    public SMSReceiver(SMSSDK.VerifyCodeReadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        for (SmsMessage message : messages) {
            if (message == null || message.getMessageBody() == null) {
                continue;
            }
            Matcher m = CODE.matcher(message.getMessageBody());
            if (m.find()) {
                listener.onReadVerifyCode(m.group());
                return;
            }
        }
    }
}
