/*
 * Modal dialog that shows a block of terms text with an agree and an abandon button, styled with
 * R.style.mdialog. Callers change the text, title and button look through setters, attach their
 * own click handlers, and then call show() or showWithAnimation.
 */
package com.ralneria.zz.events.payactivity.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralneria.zz.R;

public class PAYAllowDialog extends Dialog
{
	private static final String ALLOW_TEXT_01 = "1、我们这是一次正经的服务，走心不走肾，非诚勿扰。\n\n" +
			"2、师父领进门，修行在个人。习惯和技能是需要长期坚持的，有想法一步登天的同学请谨慎购买。\n\n" +
			"3、多数活动主要通过微信线上教学，活动期间请保持微信畅通。\n\n" +
			"4、若在活动期间，帮帮手未履行自身义务，请及时向种子团队私信投诉。\n\n" +
			"5、表示活动太棒想邀请好友一起参加的同学注意啦，此服务亦可以送亲朋，送好友。";


	private static final String ALLOW_TEXT_02 = "1、此服务仅限中国大陆地区订购，身处港澳台和海外的童鞋请止步。\n\n" +
			"2、当天下单默认订购第二天叫早服务，每晚22：00至次日7：00关闭购买通道。\n\n" +
			"3、请保持手机畅通，叫醒时段内请勿设置免打扰功能。3次电话无人响应即默认服务已完成。\n\n" +
			"4、若在预约时间未接到叫早电话，请及时向种子团队私信投诉。\n\n" +
			"5、我们这是一次正经的叫早服务，走心不走肾，非诚勿扰。\n\n" +
			"6、表示活动太棒不能一个人爽的童鞋注意了，此服务亦可以送亲朋，送好友。";


	private Button okBtn;
	private Button noBtn;
	private final TextView textView ;
	private final TextView tvTitle;

	/**
	 * The body shows ALLOW_TEXT_01 until setAllowText overrides it. The views are looked up right
	 * after setContentView, which has to come first for findViewById to find them.
	 */
	public PAYAllowDialog(Context context)
	{
		super(context , R.style.mdialog);

		setContentView(R.layout.pay_allow_dialog);

		textView = (TextView) findViewById(R.id.allow_text);

		textView.setText(ALLOW_TEXT_01);

		okBtn = (Button) findViewById(R.id.allow_ok);
		noBtn = (Button) findViewById(R.id.allow_no);
		tvTitle = (TextView) findViewById(R.id.tv_title);
	}

	public void setAllowText(String text)
	{
		textView.setText(text);
	}

	public void setTtitle(String text)
	{
		tvTitle.setText(text);
	}

	public void setOkBtnBackground(int resId)
	{
		okBtn.setBackgroundResource(resId);
	}

	public void setNoBtnBackgroundAndText(int resId, String content ,int color)
	{
		noBtn.setBackgroundResource(resId);
		noBtn.setText(content);
		noBtn.setTextColor(color);
	}

	public void  setOkBtnBackgroundAndText(int resId, String content ,int color)
	{
		okBtn.setBackgroundResource(resId);
		okBtn.setText(content);
		okBtn.setTextColor(color);
	}

	/**
	 * Left empty so the back key neither dismisses nor cancels the dialog.
	 */
	@Override
	public void onBackPressed()
	{

	}
	public void setOnAgreeClickListener(View.OnClickListener onClickListener)
	{
		okBtn.setOnClickListener(onClickListener);
	}



	public void setOnAbandonClickListener(View.OnClickListener onClickListener)
	{
		noBtn.setOnClickListener(onClickListener);
	}

	/**
	 * The window animation style is set before show() so that showing the dialog already uses it.
	 */
	public void showWithAnimation(int animationSyle)
	{
		Window window = getWindow();
		window.setWindowAnimations(animationSyle);

		show();
	}
}
