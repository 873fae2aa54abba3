/*
 * Modal dialog that shows numbered service rules with an agree and a decline button. The
 * constructor applies the style, inflates the layout, fills the body with ALLOW_TEXT_01 and caches
 * the buttons and title. Callers can then restyle or relabel the buttons and attach click
 * handlers. showWithAnimation sets the window animation and then shows the dialog.
 */
package com.ralneria.zz.events.spokenactivity.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralneria.zz.R;

public class SpokenAllowDialog extends Dialog
{
	/**
	 * Default body set by the constructor; items are separated by "\n\n" so each rule shows as its
	 * own paragraph.
	 */
	private static final String ALLOW_TEXT_01 = 
			  "1、我们这是一次正经的服务，走心不走肾，非诚勿扰。" +
	
				"\n\n2、师父领进门，修行在个人。习惯和技能是需要长期坚持的，有想法一步登天的同学请谨慎购买。" +
	
				"\n\n3、多数活动主要通过微信线上教学，活动期间请保持微信畅通。" +
						
				"\n\n4、若在活动期间，帮帮手未履行自身义务，请及时向种子团队私信投诉。" +
	
				"\n\n5、表示活动太棒想邀请好友一起参加的同学注意啦，此服务亦可以送亲朋，送好友。";

	private static final String ALLOW_TEXT_02 = 
			  "1、此服务仅限中国大陆地区订购，身处港澳台和海外的童鞋请止步。" +
	
				"\n\n2、当天下单默认订购第二天叫早服务，每晚22：00至次日7：00关闭购买通道。" +
	
				"\n\n3、请保持手机畅通，叫醒时段内请勿设置免打扰功能。3次电话无人响应即默认服务已完成。" +
						
				"\n\n4、若在预约时间未接到叫早电话，请及时向种子团队私信投诉。" +
	
				"\n\n5、我们这是一次正经的叫早服务，走心不走肾，非诚勿扰。" + 
	
				"\n\n6、表示活动太棒不能一个人爽的童鞋注意了，此服务亦可以送亲朋，送好友。";
		
	private final TextView textView;

	private Button   okBtn;
	private Button   noBtn;
	private final TextView tvTitle;

	public SpokenAllowDialog(final Context context)
	{
		super(context, R.style.mdialog);

		// The layout must be set before the findViewById calls below, or they would find no views.
		setContentView(R.layout.read_allow_dialog);
		textView 	= (TextView) findViewById(R.id.allow_text);
		textView.setText(ALLOW_TEXT_01);

		okBtn = (Button) findViewById(R.id.allow_ok);
		noBtn = (Button) findViewById(R.id.allow_no);
		tvTitle 	= (TextView) findViewById(R.id.tv_title);

	}

	/**
	 * Replaces the default ALLOW_TEXT_01 body set in the constructor.
	 */
	public void setAllowText(final String allow_text)
	{
		textView.setText(allow_text);

	}
	
	public void setTtitle(final String title)
	{
		tvTitle.setText(title);
	}
	
	public void setOkBtnBackground(final int okMessageBg)
	{
		okBtn.setBackgroundResource(okMessageBg);
	}
	
	/**
	 * textClr goes to setTextColor(int), so it must be a resolved colour value, not a colour
	 * resource id.
	 */
	public void setNoBtnBackgroundAndText(final int noMessageBg, final String noText, final int textClr)
	{
		noBtn.setBackgroundResource(noMessageBg);
		noBtn.setText(noText);
		noBtn.setTextColor(textClr);
	}
	
	public void setOkBtnBackgroundAndText(final int okMessageBg, final String okText, final int textClr)
	{
		okBtn.setBackgroundResource(okMessageBg);
		okBtn.setText(okText);
		okBtn.setTextColor(textClr);
	}
	
	/**
	 * Attaching a plain click listener does not close the dialog, so the listener has to call
	 * dismiss itself.
	 */
	public void setOnAgreeClickListener(final View.OnClickListener onClickListener)
	{
		okBtn.setOnClickListener(onClickListener);

	}

	public void setOnAbandonClickListener(final View.OnClickListener onClickListener)
	{
		noBtn.setOnClickListener(onClickListener);

	}
	
	/**
	 * style is a window-animation style resource; it is set on the window before show() so the
	 * opening animation uses it.
	 */
	public void showWithAnimation(final int style)
	{
		Window myWindow = getWindow();
		myWindow.setWindowAnimations(style);
		show();
		
	}

}
