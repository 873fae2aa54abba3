/*
 * Dialog with a title, a send view and a wait view. Tapping wait dismisses it. Tapping send
 * forwards the view to the OnRegisterListener if one is set. The text setters let callers change
 * each label.
 */
package com.ralneria.zz.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralneria.zz.R;

public class LoginDialog extends Dialog {
	private TextView titleTV;
	private TextView sendTV;
	private TextView waitTV;
	private LoginDialog.OnRegisterListener listener;

	public TextView getTitleTV() {
		return titleTV;
	}

	public void setTitleTV(String title) {
		this.titleTV.setText(title);
	}

	public TextView getSendTV() {
		return sendTV;
	}

	public void setSendTV(String text) {
		this.sendTV.setText(text);
	}

	public TextView getWaitTV() {
		return waitTV;
	}

	public void setWaitTV(String text) {
		this.waitTV.setText(text);
	}

	public void setListener(LoginDialog.OnRegisterListener listener) {
		this.listener = listener;
	}

	public LoginDialog(Context context) {
		// Theme 0 makes Dialog use the context's default dialog theme.
		this(context, 0);
	}

	public LoginDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.again_getcode);
		titleTV = (TextView) findViewById(R.id.tv_title);
		sendTV = (TextView) findViewById(R.id.btn_getcode);
		waitTV = (TextView) findViewById(R.id.txt_wait);
		waitTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		sendTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no listener set, tapping send does nothing and the dialog stays open.
				if (listener != null) {
					listener.onclick(view);
				}
			}
		});
	}

	public interface OnRegisterListener {
		public void onclick(View view);
	}
}
