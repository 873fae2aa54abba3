/*
 * Shows the details of one mind note, looked up by id. After each successful load it asks the
 * server whether the note is collected. Depending on the answer, it turns the title banner's right
 * button into a toggle that adds or cancels the collection. mIsCollected tracks the current state
 * between taps.
 */
package com.ralneria.zz.page;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.api.CollectionAPI;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.adapter.BadMindFeedAdapter;

import java.util.List;

public class MindDetailByIdPage extends AsyncLoadListViewPage {
	private static final String TAG = MindDetailByIdPage.class.getSimpleName();
	
	/**
	 * The key string is the same one the other two pages use for the habit id.
	 */
	public static final String EXTRA_MIND_NOTE_ID = "extra_habit_id";
	
	private long mMindNoteId;
	private boolean mIsCollected;

	public MindDetailByIdPage(Context context) {
		super(context, false);
	}
	
	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
		// An absent extra gives id 0.
		mMindNoteId = getIntent().getLongExtra(EXTRA_MIND_NOTE_ID, 0);
	}

	@Override
    public BaseAdapter createListAdapter(){
		return new BadMindFeedAdapter(getContext(), true, false, TAG);
	}

	@Override
	public DataBean parseData(String jsonData) {
		return MindNoteAPI.parseMindNoteDetails(jsonData);
	}

	@Override
	public void loadDataFromNet() {
		super.loadDataFromNet();
		MindNoteAPI.getMindNoteDetails(mMindNoteId, mLoadResultListener, TAG);
	}

	@Override
	public void onDataLoadOKFromNet(DataBean dataBean) {
		super.onDataLoadOKFromNet(dataBean);
		((BadMindFeedAdapter) getListAdapter()).setData((List<MindFeed>) dataBean.mData);
		refreshListView();
		
		// The collection check only starts after the details load succeeds; each successful load
		// repeats it and replaces the button's click listener.
		initCollectInfo();
	}

	@Override
	public BaseTemplate createTemplate() {
		return new TitleBannerTemplate(getContext(), getString(R.string.detail));
	}
	
	private void initCollectInfo() {
		// The same first argument, 1, is passed to isCollected, cancelCollection and
		// addCollection.
		CollectionAPI.isCollected(1, mMindNoteId, new RequestResultListener() {

			@Override
			public void requestSuccess(String result) {
				int collected = CollectionAPI.parseIsCollected(result);
				// A parse result of -1 leaves the button without text or listener; any value other
				// than 1 counts as not collected.
				if (collected != -1) {
					if (collected == 1) {
						mIsCollected = true;
						setTemplateRightTextContent(getString(R.string.cancel_collect));
					} else {
						mIsCollected = false;
						setTemplateRightTextContent(getString(R.string.collect));
					}
					((TitleBannerTemplate) getTemplate()).setRightBtnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The action is chosen from the flag at tap time. The flag and the
							// button text change only on a successful response, so a failed
							// request leaves the state as it was and just shows a toast.
							if (mIsCollected) {
								CollectionAPI.cancelCollection(1, mMindNoteId, new RequestResultListener() {
									
									@Override
									public void requestSuccess(String result) {
										mIsCollected = false;
										setTemplateRightTextContent(getString(R.string.collect));
										Tool.showToast("取消收藏成功");
									}
									
									@Override
									public void requestError(VolleyError error) {
										Tool.showToast("操作失败");
									}
								}, TAG);
							} else {
								CollectionAPI.addCollection(1, mMindNoteId, new RequestResultListener() {
									
									@Override
									public void requestSuccess(String result) {
										mIsCollected = true;
										setTemplateRightTextContent(getString(R.string.cancel_collect));
										Tool.showToast("收藏成功");
									}
									
									@Override
									public void requestError(VolleyError error) {
										Tool.showToast("操作失败");
									}
								}, TAG);
							}
						}
					});
				}
			}

			@Override
			public void requestError(VolleyError error) {

			}
		}, TAG);
	}
	
	/**
	 * The cast relies on createTemplate returning a TitleBannerTemplate.
	 */
	private void setTemplateRightTextContent(String content) {
		((TitleBannerTemplate) getTemplate()).setRightText(content);
	}
}
