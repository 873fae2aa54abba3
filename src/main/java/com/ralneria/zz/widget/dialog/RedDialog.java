/*
 * Dialog whose setters return this, so title, description, amount and click listener can be
 * chained before showDialog or showWithAnimation. The whole red area receives the click listener.
 */
package com.ralneria.zz.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.zz.R;

/**
 * 红包消息提示框
 * @Description: RedDialog
 */
public class RedDialog extends Dialog {
	private LinearLayout mLlRed;
	private TextView mTvTitle;
	private TextView mTvDesc;
	private TextView mTvMoney;
	
	public RedDialog(Context context) {
		super(context, R.style.mdialog);
		setContentView(R.layout.dialog_red);
		initView();
	}
	
	private void initView(){
		mLlRed=(LinearLayout)findViewById(R.id.ll_red);
		mTvTitle=(TextView)findViewById(R.id.tv_title);
		mTvDesc=(TextView)findViewById(R.id.tv_desc);
		mTvMoney=(TextView)findViewById(R.id.tv_money);
	}
	
	public RedDialog setTitle(String title){
		mTvTitle.setText(title);
		return this;
	}
	
	public RedDialog setDesc(String desc){
		mTvDesc.setText(desc);
		return this;
	}
	
	/**
	 * Formats with String.valueOf, so 5 shows as "¥ 5.0" and 0.1 as "¥ 0.1". The asset font is
	 * loaded again on every call.
	 */
	public RedDialog setMoney(double money){
		Typeface f = Typeface.createFromAsset(getContext().getAssets(), "fonts/MyriadPro-Cond.otf");
		mTvMoney.setTypeface(f);
		mTvMoney.setText("¥ "+String.valueOf(money));
		return this;
	}
	
	/**
	 * Same as showWithAnimation, using the fixed translate animation style.
	 */
	public void showDialog(){
		final int anim = R.style.dialogWindowAnimTranslate;
		Window window = getWindow();
		window.setWindowAnimations(anim);
		show();
	}

	public void showWithAnimation(int anim) {
		Window window = getWindow();
		window.setWindowAnimations(anim);
		show();
	}
	
	public RedDialog setOnClickListener(View.OnClickListener l){
		mLlRed.setOnClickListener(l);
		return this;
	}
	
}
