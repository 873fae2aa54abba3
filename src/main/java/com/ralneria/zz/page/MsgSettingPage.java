/*
 * Shows two switches for chat message notifications, one for sound and one for vibration. initView
 * sets each switch from the values saved in MsgSettingStore. initOthers attaches listeners that
 * pass each later change to ZZChatManager. If initView runs before initOthers, setting the initial
 * state does not send the stored values back through the listeners.
 */
package com.ralneria.zz.page;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.ralneria.zz.R;
import com.ralneria.zz.chat.ZZChatManager;
import com.ralneria.zz.localstore.MsgSettingStore;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.widget.view.SwitchButton;

public class MsgSettingPage extends BasePage {

    private SwitchButton voiceBtn, vibrateBtn;
    public MsgSettingPage(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        super.initView();
        voiceBtn = (SwitchButton) findViewById(R.id.msgset_sbtn_voice);
        vibrateBtn = (SwitchButton) findViewById(R.id.msgset_sbtn_vibrate);
        voiceBtn.setChecked(MsgSettingStore.getHasSetChatmsgVoice());
        vibrateBtn.setChecked(MsgSettingStore.getHasSetChatmsgVibrate());
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        voiceBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Forwards the new switch state straight to the chat manager; this page does not
                // write MsgSettingStore itself.
                ZZChatManager.getInstance().setNoticeBySound(isChecked);
            }
        });
        vibrateBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The vibration switch goes through the same path as the sound switch, using the
                // manager's vibrate setter.
                ZZChatManager.getInstance().setNoticedByVibrate(isChecked);
            }
        });

    }

    @Override
    public View createView() {
        return inflateView(R.layout.page_message_set, null);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new TitleBannerTemplate(getContext(), getString(R.string.message_set));
    }
}
