/*
 * Result dialog showing a time in a condensed font from the assets, a best-result text, and two
 * buttons. The ensure button closes the dialog unless setOnEnsureClickListener replaces that
 * action. The again button does nothing until setOnAgainClickListener is called. Tapping outside
 * the dialog cancels it.
 */
package com.ralneria.zz.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralneria.zz.R;

public class PlankStatisticDialog extends Dialog {
	private TextView mTime;
	private Button mAgainBtn;
	private Button mEnsureBtn;
	private TextView mHighestTime;


	public PlankStatisticDialog(Context context) {
		super(context, R.style.mdialog);
		setContentView(R.layout.dialog_plank_result);
		mTime = (TextView) findViewById(R.id.plank_dialog_time);
		mEnsureBtn = (Button) findViewById(R.id.plank_dialog_share);
		mHighestTime = (TextView) findViewById(R.id.plank_dialog_history_result);
		mAgainBtn = (Button) findViewById(R.id.plank_dialog_again);
		setCanceledOnTouchOutside(true);
		// by default the ensure button just closes the dialog
		mEnsureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		// The font file is loaded from the app assets each time a dialog is constructed.
		Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/MyriadPro-Cond.otf");
		mTime.setTypeface(typeFace);
	}

	public void setTvVisibility(int visibility) {
		mTime.setVisibility(visibility);
	}

	public void setTimeText(String s) {
		mTime.setText(s);
	}
	
	public void setHighestTimeText(String s) {
		mHighestTime.setText(s);
	}
	

	public void setBtnText(String s) {
		mEnsureBtn.setText(s);
	}

	/**
	 * Replaces the default dismiss action, so a custom listener must call dismiss itself if the
	 * dialog should close.
	 */
	public void setOnEnsureClickListener(View.OnClickListener l) {
		mEnsureBtn.setOnClickListener(l);
	}
	
	public void setOnAgainClickListener(View.OnClickListener l) {
		mAgainBtn.setOnClickListener(l);
	}

	public void showWithAnimation(int anim) {
		Window window = getWindow();
		window.setWindowAnimations(anim);
		show();
	}

}
