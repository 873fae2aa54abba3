/*
 * Page base that lays a loading widget over the template and runs a load from cache and then from
 * the network, with a tap-to-reload state on failure. initView inflates the loading widget and
 * brings it to the front; initOthers then loads from cache, shows the failure state at once if
 * offline, and calls loadDataFromNet unless isExecuteLoadData is false. Subclasses issue their
 * request with mLoadResultListener: success hides the loading bar and passes a bean with mFlag set
 * to onDataLoadOKFromNet, while errors go to fileAndReLoad. In the failure state, a tap on the
 * loading bar clears its click listener and calls reloadData, which shows progress and loads
 * again.
 */
package com.ralneria.zz.uiframework.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;

public abstract class AsyncLoadPage extends BasePage {

	/**
	 * Assigned in initView or the fallback in fileAndReLoad, and null before either runs.
	 */
	public TextView mLoadText;;
	private ViewGroup mLoadingBar;
	private View mProgressBar;

	private View.OnClickListener mReloadListener = null;

	/**
	 * When false, initOthers skips the automatic loadDataFromNet call.
	 */
	protected boolean isExecuteLoadData = true;

	protected RequestResultListener mLoadResultListener = new RequestResultListener() {
		@Override
		public void requestSuccess(String json) {
			getLoadingBar().setVisibility(View.GONE);
			DataBean dataBean = parseData(json);
			// A null bean, or one with mFlag false, leaves the loading bar hidden and calls no
			// hook.
			if (dataBean != null && dataBean.mFlag) {
				onDataLoadOKFromNet(dataBean);
			}
		}

		@Override
		public void requestError(VolleyError e) {
			fileAndReLoad();
		}
	};

	public AsyncLoadPage(Context context) {
		super(context);
	}

	protected View getLoadingBar() {
		return mLoadingBar;
	}

	/**
	 * 设置加载条是否显示
	 * 
	 * @param visibility
	 */
	public void setLoadingBarVisibility(int visibility) {
		// Needs initView to have created mLoadingBar; unlike setProgressBarVisibility it does not
		// check for null.
		mLoadingBar.setVisibility(visibility);
	}

	/**
	 * 设置加载条是否显示
	 * 
	 * @param visibility
	 */
	public void setProgressBarVisibility(int visibility) {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(visibility);
		}
	}

	/**
	 * 将reload点击事件置空
	 */
	public void releaseOnReloadListener() {
		mReloadListener = null;
	}

	/**
	 * 加载失败，并显示重新加载
	 */
	protected void failedAndShowReload() {
		// Online, the text asks the user to retry and the reload listener is attached; offline,
		// only the network message is set and no listener is attached here.
		if (Tool.isNetworkConnect()) {
			mLoadText.setText(R.string.load_failed_reload);
			if (mReloadListener == null) {
				mReloadListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener removes itself first, so further taps do nothing until a
						// failure path attaches it again.
						mLoadingBar.setOnClickListener(null);
						reloadData();
					}

				};
			}
			mLoadingBar.setOnClickListener(mReloadListener);
		} else {
			mLoadText.setText(R.string.load_failed_network);
		}
	}

	protected void setLoadText(String text) {
		if (mLoadText != null) {
			// Setting text also forces the loading bar visible.
			if (mLoadingBar.getVisibility() != View.VISIBLE) {
				mLoadingBar.setVisibility(View.VISIBLE);
			}
			mLoadText.setText(text);
			mLoadText.setVisibility(View.VISIBLE);
		}
	}

	protected void reloadData() {
		mProgressBar.setVisibility(View.VISIBLE);
		mLoadText.setText(R.string.loading);
		loadDataFromNet();
	}

	/**
	 * 初始化加载控件
	 */
	@Override
	protected void initView() {
		super.initView();
		// Inflated without a parent, then added to the template centred at match-parent size;
		// bringToFront places it above the content view the template already holds.
		mLoadingBar = (ViewGroup) inflateView(R.layout.widget_loading, null);
		mProgressBar = mLoadingBar.findViewById(R.id.progressbar);
		mLoadText = (TextView) mLoadingBar.findViewById(R.id.textview);
		RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		groupParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.getTemplate().addView(mLoadingBar, groupParams);
		mLoadingBar.bringToFront();

	}

	@Override
	protected void initOthers() {
		super.initOthers();
		loadDataFromCache();
		// Even when offline, loadDataFromNet below still runs if isExecuteLoadData is true.
		if (!Tool.isNetworkConnect()) {
			fileAndReLoad();
		}

		if (isExecuteLoadData)
			loadDataFromNet();
	}

	protected void loadDataFromCache() {

	}

	protected void onDataLoadOKFromCache(Object data) {
	}

	/**
	 * 联网加载页面数据操作段
	 */
	public void loadDataFromNet() {

	}

	/**
	 * 解析Json数据
	 * 
	 * @param result
	 * @return
	 */
	public DataBean parseData(String result) {
		return null;
	}

	/**
	 * 请求失败对应的操作
	 */
	public void onDataLoadFailedFromNet() {
	}

	public void onDataLoadOKFromNet(DataBean dataBean) {

	}

	private void fileAndReLoad() {
		// If initView has not run, this inflates a loading widget that this method does not add to
		// the template, so the text and listener calls below have views to act on.
		if (mProgressBar == null) {
			mLoadingBar = (ViewGroup) inflateView(R.layout.widget_loading, null);
			mProgressBar = mLoadingBar.findViewById(R.id.progressbar);
			mLoadText = (TextView) mLoadingBar.findViewById(R.id.textview);
		}
		mProgressBar.setVisibility(View.GONE);
		mLoadText.setText(R.string.load_failed_reload);
		if (mReloadListener == null) {
			mReloadListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLoadingBar.setOnClickListener(null);
					reloadData();
				}

			};
		}
		// The hook runs before the reload listener is set; AsyncLoadListViewPage's override hides
		// its empty view here.
		onDataLoadFailedFromNet();
		mLoadingBar.setOnClickListener(mReloadListener);
	}
}
