/*
 * Guide dialog that passes the page data and the dot indicator layout to a GuideDialogPager, and
 * closes when the pager's button is pressed. Touches outside the dialog do not close it.
 */
package com.ralneria.zz.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.ralneria.zz.R;
import com.ralneria.zz.widget.view.GuideDialogPager;

import java.util.List;

public class GuideDialog extends Dialog {
	public GuideDialog(Context context, List<GuideDialogData> datas) {
		super(context, R.style.mdialog);
		setContentView(R.layout.dialog_ll_guide);
		GuideDialogPager dialogPager = (GuideDialogPager) findViewById(R.id.guide_dialog_pager);
		dialogPager.setDotLayout((LinearLayout)findViewById(R.id.ll_dialog_dots));
		setCanceledOnTouchOutside(false);
		dialogPager.setBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dialogPager.setData(datas);
	}

	/**
	 * Sets the window animation before show so that it applies to this showing.
	 */
	public void showWithAnimation(int anim) {
		Window window = getWindow();
		window.setWindowAnimations(anim);
		show();
	}
}
