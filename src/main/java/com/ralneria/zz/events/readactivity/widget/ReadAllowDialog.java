/*
 * A themed dialog showing a title, a block of numbered rules text and two buttons. Setters let
 * callers replace the text, the title, each button's look and each button's click handler before
 * showing it. The content is inflated and every view is looked up once in the constructor, so each
 * setter works at any time after construction. The first rules text is set by default.
 */
package com.ralneria.zz.events.readactivity.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralneria.zz.R;

public class ReadAllowDialog extends Dialog {

    /**
     * Default rules text: numbered items separated by blank lines, shown until setAllowText
     * replaces it.
     */
    private static final String ALLOW_TEXT_01 = "1、我们这是一次正经的服务，走心不走肾，非诚勿扰。\n\n" +
            "2、师父领进门，修行在个人。习惯和技能是需要长期坚持的，有想法一步登天的同学请谨慎购买。\n\n" +
            "3、多数活动主要通过微信线上教学，活动期间请保持微信畅通。\n\n" +
            "4、若在活动期间，帮帮手未履行自身义务，请及时向星光团队私信投诉。\n\n" +
            "5、表示活动太棒想邀请好友一起参加的同学注意啦，此服务亦可以送亲朋，送好友。";

    private static final String ALLOW_TEXT_02 = "1、此服务仅限中国大陆地区订购，身处港澳台和海外的童鞋请止步。\n\n" +
            "2、当天下单默认订购第二天叫早服务，每晚22：00至次日7：00关闭购买通道。\n\n" +
            "3、请保持手机畅通，叫醒时段内请勿设置免打扰功能。3次电话无人响应即默认服务已完成。\n\n" +
            "4、若在预约时间未接到叫早电话，请及时向星光团队私信投诉。\n\n" +
            "5、我们这是一次正经的叫早服务，走心不走肾，非诚勿扰。\n\n" +
            "6、表示活动太棒不能一个人爽的童鞋注意了，此服务亦可以送亲朋，送好友。";

    private final TextView textView;
    private Button okBtn;
    private Button noBtn;
    private final TextView tvTitle;


    public ReadAllowDialog(Context context) {
        super(context, R.style.mdialog);
        // setContentView must run before the findViewById calls below, or they would find no
        // views.
        setContentView(R.layout.read_allow_dialog);
        textView = (TextView) findViewById(R.id.allow_text);
        textView.setText(ALLOW_TEXT_01);
        okBtn = (Button)findViewById(R.id.allow_ok);
        noBtn = (Button)findViewById(R.id.allow_no);
        tvTitle = (TextView)findViewById(R.id.tv_title);

    }

    public void setAllowText(String allowText){
        textView.setText(allowText);
    }

    public void setTtitle(String title){
        tvTitle.setText(title);
    }

    /**
     * Takes a drawable resource id.
     */
    public void setOkBtnBackground(int drawable){
        okBtn.setBackgroundResource(drawable);
    }

    /**
     * drawable is a resource id, while color is a resolved color value rather than a resource id,
     * as setTextColor expects.
     */
    public void setNoBtnBackgroundAndText(int drawable,String text,int color){
        noBtn.setBackgroundResource(drawable);
        noBtn.setText(text);
        noBtn.setTextColor(color);
    }

    public void setOkBtnBackgroundAndText(int drawable,String text,int color){
        okBtn.setBackgroundResource(drawable);
        okBtn.setText(text);
        okBtn.setTextColor(color);
    }

    /**
     * A click does not close the dialog by itself; the listener must dismiss it if that is wanted.
     */
    public void setOnAgreeClickListener(View.OnClickListener l){
        okBtn.setOnClickListener(l);
    }

    public void setOnAbandonClickListener(View.OnClickListener l){
        noBtn.setOnClickListener(l);
    }

    /**
     * animation is a window animation style id; it is set before show() so it applies to the
     * dialog appearing.
     */
    public void showWithAnimation(int animation) {
        Window window = getWindow();
        window.setWindowAnimations(animation);
        show();
    }
}
