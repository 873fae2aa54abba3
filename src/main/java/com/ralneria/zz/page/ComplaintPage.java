/*
 * Lets the user report a mind note by picking one of six reasons and tapping the banner's right
 * text button. analyzeIntent reads the note id, and initView builds the six radio buttons with the
 * first one checked. The click sends the index of the checked button to MindNoteAPI.complaintFeed
 * while a loading dialog is shown. A response closes the activity with a success or failure toast;
 * a network error only dismisses the dialog and shows an error toast.
 */
package com.ralneria.zz.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;

public class ComplaintPage extends BasePage {
	public static final String EXTRA_MIND_NOTE_ID = "extra_mind_note_id";
	private static final int COMPLAINT_TYPE_NUM = 6;
	private static final String TAG = ComplaintPage.class.getSimpleName();
	private long mMindNoteId;
	private LoadingDialog mLoadingDialog;
	/**
	 * Index i is the reason code sent to the server, so the button order matters.
	 */
	private RadioButton[] mRadioButtons = new RadioButton[COMPLAINT_TYPE_NUM];

	public ComplaintPage(Context context) {
		super(context);
	}

	public void complaintFeed(int type) {
		MindNoteAPI.complaintFeed(mMindNoteId, type, new RequestResultListener() {

			@Override
			public void requestSuccess(String data) {

				// Parsed against the "is_delete" key with the value 3. Only mFlag decides which
				// toast is shown, and both outcomes finish the activity.
				DataBean bean = MindNoteAPI.parse(data, new String[] { "is_delete" }, new Integer[] { 3 });
				if (bean.mFlag) {
					Toast.makeText(getContext(), getString(R.string.complaint_succ), Toast.LENGTH_SHORT).show();
					getActivity().finish();

				} else {
					Toast.makeText(getContext(), getString(R.string.complaint_failed), Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
				mLoadingDialog.dismiss();
			}

			@Override
			public void requestError(VolleyError error) {
				mLoadingDialog.dismiss();
				Tool.showToast(VolleyErrorHelper.getMessage(error, mContext));
			}
		}, TAG);
	}

	@Override
	public View createView() {
		return inflateView(R.layout.page_complaint, null);
	}

	@Override
	public BaseTemplate createTemplate() {
		return new ACTTitleBannerTemplate(getContext(), getString(R.string.complaint));
	}

	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
		// A missing extra gives 0, and in that case the activity is finished.
		mMindNoteId = getIntent().getLongExtra(EXTRA_MIND_NOTE_ID, 0L);
		if (mMindNoteId == 0) {
			getActivity().finish();
		}
		// RESULT_OK is set here, before any complaint is sent, so the caller receives it whatever
		// happens afterwards.
		getActivity().setResult(Activity.RESULT_OK);
	}

	@Override
	public void initView() {
		mLoadingDialog = new LoadingDialog(getContext());

		for (int i = 0; i < COMPLAINT_TYPE_NUM; i++) {
			// Requires the six radio button ids to be consecutive integers starting at
			// radiobox_style, and likewise the six label strings starting at complaint_type_spaw.
			mRadioButtons[i] = (RadioButton) findViewById(R.id.radiobox_style + i);
			mRadioButtons[i].setText(getString(R.string.complaint_type_spaw + i));
			Drawable img = getDrawable(R.drawable.selector_radiobutton_style);
			// Each button gets its own drawable, sized to 16 dp square and drawn on its right
			// side.
			img.setBounds(0, 0, Tool.dip2px(16), Tool.dip2px(16)); // 设置边界
			mRadioButtons[i].setCompoundDrawables(null, null, img, null);
		}
		// The page starts with the first reason selected.
		mRadioButtons[0].setChecked(true);
	}

	@Override
	public void initOthers() {
		((ACTTitleBannerTemplate) getTemplate()).setRightText(getString(R.string.complete));
		((ACTTitleBannerTemplate) getTemplate()).getRightTv().setTextColor(getColor(R.color.m1));
		((ACTTitleBannerTemplate) getTemplate()).setLeftTextVisibility(View.GONE);
		((ACTTitleBannerTemplate) getTemplate()).setOnRightTextBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				complaintFeed(getReasonFromView());
				// The dialog is shown after the request is queued; both callbacks dismiss it.
				mLoadingDialog.show();
			}
		});
	}

	private int getReasonFromView() {
		// Returns the first checked index, or reason 0 when no button is checked.
		int ret = 0;

		for (int i = 0; i < COMPLAINT_TYPE_NUM; i++) {
			if (mRadioButtons[i].isChecked()) {
				ret = i;
				break;
			}
		}
		return ret;
	}

}
