/*
 * Base broadcast receiver that refreshes the chat manager's unread conversations on every
 * broadcast, then passes the same context and intent to the subclass's onMsgReceive.
 */
package com.ralneria.zz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralneria.zz.chat.ZZChatManager;

public abstract class MsgNotiBaseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ZZChatManager.getInstance().loadConversationsUnRead();

        onMsgReceive(context, intent);
    }

    public abstract void onMsgReceive(Context context, Intent intent);
}
