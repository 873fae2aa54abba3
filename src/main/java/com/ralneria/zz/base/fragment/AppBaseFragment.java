/*
 * Base fragment that wraps each page's content in a template along with a loading overlay and a
 * hidden empty-text view, and runs a load, fail and retry cycle. The lifecycle order matters:
 * onCreate reads the arguments, onCreateView builds or reuses the template, onViewCreated binds
 * views and calls initView, and onActivityCreated creates the message handler, calls initOthers
 * and then calls loadData. Subclasses start their request in loadData with mLoadResultListener.
 * That result either hides the overlay and passes a parsed DataBean to onDataLoadOk, or turns the
 * overlay text into a retry button that calls loadData again.
 */
package com.ralneria.zz.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.base.activity.AppBaseActivity;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;

import java.lang.ref.WeakReference;

public abstract class AppBaseFragment extends Fragment implements View.OnClickListener {

    private Unbinder mUnbinder;

    public AppBaseActivity mActivity;
    private MyHandler mHandler;
    public BaseTemplate mTemplate;
    private View mLoadingView;
    private ProgressBar mProgressBar;
    private TextView mLoadText;

    private TextView mEmptyView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to extend AppBaseActivity; any other host throws
        // ClassCastException here.
        mActivity = (AppBaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getBundleParams is called only when arguments were set; a fragment with none never
            // sees it.
            getBundleParams(arguments);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            // The view is made focusable and given focus because key events, back included, are
            // delivered only to the focused view.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Only the key-up of back is passed on; if onBackEvent returns true
                            // the key is consumed, and false lets the activity handle back as
                            // usual.
                            return onBackEvent();
                        }
                    }
                    return false;
                }
            });
        }
    }

    public boolean onBackEvent() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The template and its content are built once per fragment instance; when the view is
        // recreated, for example on return from the back stack, the same template and content
        // views are returned again.
        if (mTemplate == null) {
            mTemplate = createTemplate();
            int contentLayoutId = getLayoutId();
            // A nonzero layout id is inflated against container without attaching it; a zero id
            // falls back to createView, which by default returns null and leaves the template with
            // no content.
            if (contentLayoutId != 0) {
                // 新增Template时，可以用以下方法添加其他视图
                View contentView = inflater.inflate(contentLayoutId, container, false);
                if (contentView != null) {
                    addContentView(mTemplate, contentView);
                }
                addOtherView();
            } else {
                // 也可以放到初始化Template的时候用createView添加其他视图
                View contentView = createView();
                if (contentView != null) {
                    addContentView(mTemplate, contentView);
                }
            }
        }
        // Runs on every onCreateView; each call replaces the loading and empty views with new ones
        // and these fields point at the newest ones.
        removeFromParent(mLoadingView);
        removeFromParent(mEmptyView);
        addLoadView();
        addEmptyView();
        // The whole template view becomes the fragment's root view rather than the bare content,
        // so onViewCreated binds against it.
        return mTemplate.getWholeView();
    }

    private void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    protected abstract int getLayoutId();

    // 在有子视图的情况下，可以选择重写这个方法，但注意视图不能与已有的冲突
    protected void addOtherView() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before initView so that subclasses see their bound fields;
        // onDestroyView releases this unbinder.
        mUnbinder = ButterKnife.bind(this, view);
        initView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler exists only from this point on, so the sendMessageToPage and
        // removeMessageFromPage methods must not be called earlier.
        mHandler = new MyHandler(this);
        initOthers();
        loadData();
    }

    /**
     * Holds the fragment weakly so that queued messages do not keep it alive; a message that
     * arrives after the fragment is collected is dropped.
     */
    private static final class MyHandler extends Handler {

        private WeakReference<AppBaseFragment> mFragment;

        public MyHandler(AppBaseFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mFragment != null) {
                AppBaseFragment fragment = mFragment.get();
                if (fragment != null) {
                    fragment.handleMessage(msg);
                }
            }
        }
    }

    public void initOthers() {
    }

    public void handleMessage(Message msg) {
    }

    @Override
    public void onDestroyView() {
        // mUnbinder is set in onViewCreated, so this relies on that call having run for the same
        // view.
        mUnbinder.unbind();
        if (mHandler != null) {
            // A null token clears every pending message and runnable, so handleMessage never
            // reaches a page whose views are gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    private void addLoadView() {
        // Inflated with no parent, so the layout attributes on its root are dropped; the
        // full-size, centred params below set its placement instead.
        mLoadingView = inflateView(R.layout.widget_loading);
        mProgressBar = (ProgressBar) mLoadingView.findViewById(R.id.progressbar);
        mLoadText = (TextView) mLoadingView.findViewById(R.id.textview);

        RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        groupParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTemplate.addView(mLoadingView, groupParams);
        mLoadingView.bringToFront();
    }

    private void addEmptyView() {
        mEmptyView = new TextView(getActivity());
        RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        groupParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTemplate.addView(mEmptyView, groupParams);
        // Starts hidden; code such as refreshListView shows it when a list has no items.
        mEmptyView.setVisibility(View.GONE);
    }

    protected void hideLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始加载方法
     */
    protected void loadData() {
        // With nothing to fetch, the default just hides the overlay; overrides start a request
        // that reports to mLoadResultListener.
        mLoadingView.setVisibility(View.GONE);
    }

    protected void initView(View view) {
    }

    protected abstract BaseTemplate createTemplate();

    protected View createView() {
        return null;
    }

    public View getContainerView() {
        return mTemplate.getContainerView();
    }

    public View getWholeView() {
        return mTemplate.getWholeView();
    }

    /**
     * 由于本架构默认所有的内容填满整个屏幕并且按照模板排序，所有要求设置LayoutParams为ViewGroup.LayoutParams.MATCH_PARENT
     */
    private void addContentView(BaseTemplate template, View contentView) {
        template.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void switchFragment(AppBaseFragment from, AppBaseFragment to) {
        FragmentTransaction ft = getManager().beginTransaction();
        // 确保加入新fragment时旧的都已加入
        getActivity().getSupportFragmentManager().executePendingTransactions();
        // A target not yet added is added with its simple class name as the tag and a back-stack
        // entry, so back undoes both the hide and the add; a target already added is only shown
        // while from is hidden, and nothing goes on the back stack.
        if (!to.isAdded()) {
            ft.hide(from).add(R.id.fragmentContainer, to, to.getClass().getSimpleName())
                    .addToBackStack(null)
                    .commit();
        } else {
            ft.hide(from).show(to).commit();
        }
    }

    protected void backSwitchFragment(AppBaseFragment from, AppBaseFragment to) {
        // A null target does nothing.
        if (to != null) {
            FragmentTransaction ft = getManager().beginTransaction();
            // 确保加入新fragment时旧的都已加入
            getActivity().getSupportFragmentManager().executePendingTransactions();
            if (!to.isAdded()) {
                ft.hide(from).add(R.id.fragmentContainer, to, to.getClass().getSimpleName())
                        .addToBackStack(null)
                        .commit();
            } else {
                ft.hide(from).show(to).commit();
            }
        }
    }

    public void backSwitchFragment(Fragment from, String toTag) {
        // Finds the target by tag, which for fragments added by these methods is the simple class
        // name; if no fragment has that tag, nothing happens.
        Fragment to = getManager().findFragmentByTag(toTag);
        if (to != null) {
            FragmentTransaction ft = getManager().beginTransaction();
            // 确保加入新fragment时旧的都已加入
            getActivity().getSupportFragmentManager().executePendingTransactions();
            if (!to.isAdded()) {
                ft.hide(from).add(R.id.fragmentContainer, to, to.getClass().getSimpleName())
                        .addToBackStack(null)
                        .commit();
            } else {
                ft.hide(from).show(to).commit();
            }
        }
    }

    protected void replaceFragment(AppBaseFragment to) {
        // Replace removes every fragment in the container, not only the visible one, and the
        // back-stack entry brings them back on back.
        getManager().beginTransaction()
                .replace(R.id.fragmentContainer, to, to.getClass().getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    protected FragmentManager getManager() {
        return mActivity.getSupportFragmentManager();
    }

    protected void popCurrentFragment() {
        getManager().popBackStackImmediate();
    }

    protected void popFragments(String fragmentName) {
        getManager().popBackStackImmediate(fragmentName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    protected void popFragments(int fragmentId) {
        getManager().popBackStackImmediate(fragmentId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    protected AppBaseFragment getSpecifyFragmentByTag(String tag) {
        return (AppBaseFragment) getManager().findFragmentByTag(tag);
    }

    protected void clearBackStackImmediate() {
        // A null name together with the inclusive flag pops the whole back stack at once.
        getManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    protected void getBundleParams(Bundle arguments) {
    }

    public TextView getEmptyView() {
        return mEmptyView;
    }

    public View inflateView(int resId) {
        // Inflated with the activity as context and no parent, so the root's layout attributes are
        // not applied and callers must give their own params.
        return LayoutInflater.from(mActivity).inflate(resId, null);
    }

    /**
     * 加载失败
     */
    private void errorAndReLoad() {
        if (mLoadingView != null) {
            // The spinner is hidden but the overlay stays visible, so the text now shows a failure
            // message and becomes the click target whose onClick calls reload.
            mProgressBar.setVisibility(View.GONE);
            failLoad();
            mLoadText.setOnClickListener(this);
        }
    }

    /**
     * 加载失败的文字设置、部分页面可能要重写
     */
    protected void failLoad() {
        if (!Tool.isNetworkConnect()) {
            mLoadText.setText(R.string.load_failed_network);
        } else {
            mLoadText.setText(R.string.load_failed_reload);
        }
    }

    @Override
    public void onClick(View v) {
        // Any view that has this fragment as its click listener triggers a reload; the code here
        // registers only the loading text, after a failure.
        reload();
    }

    private void reload() {
        // Restores the spinner and loading text that errorAndReLoad replaced, then runs the
        // initial load again.
        mProgressBar.setVisibility(View.VISIBLE);
        mLoadText.setText(R.string.loading);
        loadData();
    }

    protected RequestResultListener mLoadResultListener = new RequestResultListener() {
        @Override
        public void requestSuccess(String json) {
            DataBean bean = parseData(json);
            // A response counts as a success only when parseData returns a bean whose mFlag is
            // true; the default parseData returns null, so without an override every response
            // takes the retry path.
            if (bean != null && bean.mFlag) {
                hideLoadingView();
                onDataLoadOk(bean);
            } else {
                errorAndReLoad();
            }
        }

        @Override
        public void requestError(VolleyError e) {
            errorAndReLoad();
        }
    };

    /*
     * 对于加载中的每个数据的处理
     */
    protected void onDataLoadOk(DataBean bean) {

    }

    protected DataBean parseData(String json) {
        return null;
    }

    protected View getLoadingView() {
        return mLoadingView;
    }

    public BaseTemplate getTemplate() {
        return mTemplate;
    }

    /**
     * Posts through mHandler, which exists only after onActivityCreated; the message reaches
     * handleMessage on the thread that created the handler, and onDestroyView drops any still
     * pending.
     */
    public void sendMessageToPage(int messageId) {
        mHandler.obtainMessage(messageId).sendToTarget();
    }

    public void sendMessageToPageDelay(int messageId, long delayTime) {
        mHandler.sendEmptyMessageDelayed(messageId, delayTime);
    }

    public void sendMessageToPage(int messageId, Object obj) {
        mHandler.obtainMessage(messageId, obj).sendToTarget();
    }

    public void sendMessageToPage(int messageId, int arg1, int arg2) {
        mHandler.obtainMessage(messageId, arg1, arg2).sendToTarget();
    }

    public void sendMessageToPage(int messageId, int arg1, int arg2, Object obj) {
        mHandler.obtainMessage(messageId, arg1, arg2, obj).sendToTarget();
    }

    public void sendMessageToPage(Message msg, long delay) {
        mHandler.sendMessageDelayed(msg, delay);
    }

    public void removeMessageFromPage(int messageId) {
        mHandler.removeMessages(messageId);
    }

    public ZZApplication getApplication() {
        // Assumes the application class is ZZApplication, and getActivity must not be null, so
        // call this only while the fragment is attached.
        return ((ZZApplication) getActivity().getApplication());
    }

    /**
     * 隐藏加载控件
     */
    public void hideLoadView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

}
