/*
 * Abstract fragment base that builds its view inside a template supplied by the subclass and
 * routes messages through a handler owned by each fragment. onCreateView gets the template from
 * createTemplate and fills it with either the layout from getLayoutId or, when that id is -1, the
 * view from createView; it then returns the template's whole view. onActivityCreated runs
 * initView, initOthers and setupTemplate in that order and only then creates the handler, so the
 * sendMessageToPage family and removeMessageFromPage need onActivityCreated to have run. Messages
 * reach the subclass through handleMessage via a weak reference, and onDestroy drops everything
 * still queued.
 */
package com.ralneria.zz.uiframework.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.uiframework.template.BaseTemplate;

import java.lang.ref.WeakReference;

/**
 * Description: Fragment的基类
 * 
 */
public abstract class BaseFragment extends Fragment {
	/**
	 * Set in onAttach by casting the context, so it is valid only while attached to an Activity
	 * context; getColor and getDrawable read resources through it.
	 */
	protected Activity mActivity;
	private MyHandler mHandler;
	private BaseTemplate template;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (Activity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments reach the hook before any view exists; getArguments returns null when none
		// were set, so overrides must accept null.
		analyzeIntent(this.getArguments());
	}

	protected void analyzeIntent(Bundle intent) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		template = createTemplate();
		int res_id = getLayoutId();

		// -1 means the content is built in code: createView then supplies the view, and a null
		// from either path leaves the template without content.
		if (res_id != -1) {
			// attachToRoot is false, so the view is added only once, to the template, with
			// match-parent params instead of into container.
			View view = inflater.inflate(res_id, container, false);
			if (view != null) {
				addContentView(template, view);
			}
		} else {
			View view = createView();
			if (view != null) {
				addContentView(template, view);
			}
		}

		// The template, not the content view, becomes the fragment's root, so createTemplate must
		// return a non-null template.
		return template.getWholeView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initOthers();
		setupTemplate();
		// Because this comes after the three hooks, none of them can use the send methods;
		// mHandler is still null while they run.
		mHandler = new MyHandler(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			// A null token removes every pending callback and message, so nothing queued before
			// destruction is delivered to the fragment afterwards.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	protected abstract int getLayoutId();

	protected abstract void initView();

	protected abstract void initOthers();

	protected void setupTemplate() {

	}

	protected abstract BaseTemplate createTemplate();

	public void handleMessage(Message msg) {

	}

	private void addContentView(BaseTemplate container, View view) {
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	protected View createView() {
		return null;
	}

	public BaseTemplate getTemplate() {
		return template;
	}

	/**
	 * 点击返回键时的操作
	 * 
	 */
	protected void onFragmentBack() {
		// Pops the top back-stack entry, which undoes the last switchFragment transaction.
		getActivity().getSupportFragmentManager().popBackStack();
	}

	/**
	 * Hides pre and shows to in one transaction pushed on the back stack, so back brings pre back.
	 * The first time, to is added into R.id.fragmentContainer, tagged with its simple class name;
	 * after that it is only shown. Passing the same fragment for both does nothing.
	 */
	protected void switchFragment(BaseFragment pre, BaseFragment to) {
		if (pre != to) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			if (!to.isAdded()) {
				ft.hide(pre).add(R.id.fragmentContainer, to, to.getClass().getSimpleName()).addToBackStack(null).commit();
			} else {
				ft.hide(pre).show(to).addToBackStack(null).commit();
			}
		}
	}

	/**
	 * Static, so it holds no implicit reference to the fragment; if the fragment has been
	 * collected, its messages are dropped without effect.
	 */
	private static final class MyHandler extends Handler {
		private WeakReference<BaseFragment> mFragment;

		public MyHandler(BaseFragment fragment) {
			mFragment = new WeakReference<BaseFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mFragment != null) {
				BaseFragment fragment = mFragment.get();
				if (fragment != null) {
					fragment.handleMessage(msg);
				}
			}
		}
	}

	public int getColor(int resId) {
		return mActivity.getResources().getColor(resId);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T $(View convertView, int viewId) {
		return (T) convertView.findViewById(viewId);
	}

	public void sendMessageToPage(int msgWhat) {
		mHandler.obtainMessage(msgWhat).sendToTarget();
	}

	public void sendMessageToPageDelay(int msgWhat, long delayMillis) {
		mHandler.sendEmptyMessageDelayed(msgWhat, delayMillis);
	}

	public void sendMessageToPage(int msgWhat, Object arg) {
		mHandler.obtainMessage(msgWhat, arg).sendToTarget();
	}

	public void sendMessageToPage(int msgWhat, int arg1, int arg2) {
		mHandler.obtainMessage(msgWhat, arg1, arg2).sendToTarget();
	}

	public void sendMessageToPage(int msgWhat, int arg1, int arg2, Object arg) {
		mHandler.obtainMessage(msgWhat, arg1, arg2, arg).sendToTarget();
	}

	public void sendMessageToPage(Message msg, long delayMillis) {
		mHandler.sendMessageDelayed(msg, delayMillis);
	}

	/**
	 * Removes pending messages with this what code, including delayed ones sent through
	 * sendMessageToPageDelay.
	 */
	public void removeMessageFromPage(int msgWhat) {
		mHandler.removeMessages(msgWhat);
	}

	public ZZApplication getApplication() {
		return (ZZApplication) getActivity().getApplication();
	}

	public Drawable getDrawable(int resId) {
		return mActivity.getResources().getDrawable(resId);
	}

	public View inflateView(int resource, ViewGroup viewGroup) {

		// With a non-null viewGroup the new layout is attached to it and the viewGroup is
		// returned; with null the new view is returned unattached.
		return getActivity().getLayoutInflater().inflate(resource, viewGroup);
	}
}
