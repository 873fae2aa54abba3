/*
 * Connects the views of the settings layout to the fields of a SettingFragment, sends their clicks
 * to its handler methods, and undoes both on request. bind looks up each required view in source
 * by resource id and casts it to the field's type before storing it on the target. Each clickable
 * view also gets a debouncing listener that calls one fragment method, and is kept on the
 * InnerUnbinder that bind returns. unbind then uses those saved views to detach the listeners
 * after the fragment's fields are cleared. bind must run before unbind, and unbind may run only
 * once.
 */
package com.ralneria.zz.mine.setting.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralneria.zz.R;

/**
 * The type parameter lets a subclass of SettingFragment reuse the same bindings. Every field
 * written here is package-private on SettingFragment, so this class must stay in the same package.
 */
public class SettingFragment$$ViewBinder<T extends SettingFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // Created first so each clickable view can be recorded on it as it is bound. A subclass
        // binder can supply its own unbinder through createUnbinder.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        // One variable is reused for every lookup. Overwriting it is harmless because each
        // listener is already attached and the unbinder keeps its own reference to the view.
        View view;
        // findRequiredView throws, with the description string in its message, if the id is
        // absent. A layout missing any of these ids therefore stops binding here instead of
        // leaving a null field.
        view = finder.findRequiredView(source, R.id.setting_view_avatar, "field 'mViewAvatar'");
        // No castView call here because the field is declared as plain View.
        target.mViewAvatar = view;
        view = finder.findRequiredView(source, R.id.setting_view_auth_avatar, "field 'mViewAuthAvatar'");
        // castView checks the found view against the field's declared type, ImageView here. A
        // layout that uses another widget class for this id fails at bind time.
        target.mViewAuthAvatar = finder.castView(view, R.id.setting_view_auth_avatar, "field 'mViewAuthAvatar'");
        view = finder.findRequiredView(source, R.id.setting_ll_avatar, "field 'mSettingLlAvatar' and method 'editInformation'");
        target.mSettingLlAvatar = finder.castView(view, R.id.setting_ll_avatar, "field 'mSettingLlAvatar'");
        // Saved so unbind can remove the click listener later, since the field on the target is
        // nulled separately.
        unbinder.editInformationView = view;
        // ButterKnife's debouncing listener drops further clicks until the first one's handling is
        // re-enabled on the next frame. A fast double tap therefore calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The anonymous listener holds the target, so this view keeps the fragment
                // reachable until unbind clears the listener.
                target.editInformation();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_collect, "field 'mTvCollect' and method 'collect'");
        target.mTvCollect = finder.castView(view, R.id.tv_collect, "field 'mTvCollect'");
        unbinder.collectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.collect();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_order_form, "field 'mTvOrderForm' and method 'orderManager'");
        target.mTvOrderForm = finder.castView(view, R.id.tv_order_form, "field 'mTvOrderForm'");
        unbinder.orderFormView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.orderManager();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_wallet, "field 'mTvWallet' and method 'wallet'");
        target.mTvWallet = finder.castView(view, R.id.tv_wallet, "field 'mTvWallet'");
        unbinder.walletView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.wallet();
            }
        });
        // Bound as a field only; no click handler is attached to this id.
        view = finder.findRequiredView(source, R.id.setting_tv_problem, "field 'mSettingTvProblem'");
        target.mSettingTvProblem = finder.castView(view, R.id.setting_tv_problem, "field 'mSettingTvProblem'");
        view = finder.findRequiredView(source, R.id.setting_for_help, "field 'mSettingForHelp' and method 'helpCenter'");
        target.mSettingForHelp = finder.castView(view, R.id.setting_for_help, "field 'mSettingForHelp'");
        unbinder.forHelpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.helpCenter();
            }
        });
        view = finder.findRequiredView(source, R.id.setting_tv_message, "field 'mSettingTvMessage' and method 'msgRemindSet'");
        target.mSettingTvMessage = finder.castView(view, R.id.setting_tv_message, "field 'mSettingTvMessage'");
        unbinder.messageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.msgRemindSet();
            }
        });
        view = finder.findRequiredView(source, R.id.setting_blacklist, "field 'mSettingBlacklist' and method 'blackListSet'");
        target.mSettingBlacklist = finder.castView(view, R.id.setting_blacklist, "field 'mSettingBlacklist'");
        unbinder.blacklistView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.blackListSet();
            }
        });
        // mSettingTvUs and mSettingDot are display-only. Clicks in that area go to
        // setting_tv_rl_us, bound below.
        view = finder.findRequiredView(source, R.id.setting_tv_us, "field 'mSettingTvUs'");
        target.mSettingTvUs = finder.castView(view, R.id.setting_tv_us, "field 'mSettingTvUs'");
        view = finder.findRequiredView(source, R.id.setting_dot, "field 'mSettingDot'");
        target.mSettingDot = finder.castView(view, R.id.setting_dot, "field 'mSettingDot'");
        view = finder.findRequiredView(source, R.id.setting_tv_rl_us, "field 'mSettingTvRlUs' and method 'aboutUs'");
        target.mSettingTvRlUs = finder.castView(view, R.id.setting_tv_rl_us, "field 'mSettingTvRlUs'");
        unbinder.rlUsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.aboutUs();
            }
        });
        view = finder.findRequiredView(source, R.id.logout_btn, "field 'mLogoutBtn' and method 'logout'");
        target.mLogoutBtn = finder.castView(view, R.id.logout_btn, "field 'mLogoutBtn'");
        unbinder.logoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.logout();
            }
        });
        view = finder.findRequiredView(source, R.id.ll_setting_bind, "field 'mLlSettingBind' and method 'bind'");
        target.mLlSettingBind = finder.castView(view, R.id.ll_setting_bind, "field 'mLlSettingBind'");
        unbinder.bindView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.bind();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_helper, "field 'mTvHelper' and method 'applyHelper'");
        target.mTvHelper = finder.castView(view, R.id.tv_helper, "field 'mTvHelper'");
        unbinder.helperView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.applyHelper();
            }
        });
        // The caller keeps this object and calls unbind when the views go away. All fields set
        // above stay on the target until then.
        return unbinder;
    }

    /**
     * Override point for subclasses of this binder to return an InnerUnbinder subclass with extra
     * cleanup.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    /**
     * Holds the fragment and every view that received a click listener, so unbind can undo exactly
     * what bind did.
     */
    protected static class InnerUnbinder<T extends SettingFragment> implements Unbinder {
        /**
         * Set to null after the first unbind; a null value is how a second call is detected.
         */
        private T target;

        View editInformationView;

        View collectView;

        View walletView;

        View orderFormView;

        View helperView;

        View bindView;

        View forHelpView;

        View blacklistView;

        View messageView;

        View rlUsView;

        View logoutView;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second call throws instead of running the cleanup on a null target.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            // Cleanup runs before target is cleared so the overridable unbind(T) still receives
            // the fragment.
            unbind(target);
            target = null;
        }

        /**
         * Clears each listener through its saved view and nulls each bound field. Every saved view
         * is dereferenced, so this relies on bind having finished for all ids.
         */
        protected void unbind(T target) {
            target.mViewAvatar = null;
            target.mViewAuthAvatar = null;
            // Removing the listener drops the view's reference back to the fragment held by the
            // anonymous listener.
            editInformationView.setOnClickListener(null);
            target.mSettingLlAvatar = null;
            collectView.setOnClickListener(null);
            target.mTvCollect = null;
            orderFormView.setOnClickListener(null);
            target.mTvOrderForm = null;
            walletView.setOnClickListener(null);
            target.mTvWallet = null;
            target.mSettingTvProblem = null;
            forHelpView.setOnClickListener(null);
            target.mSettingForHelp = null;
            messageView.setOnClickListener(null);
            target.mSettingTvMessage = null;
            blacklistView.setOnClickListener(null);
            target.mSettingBlacklist = null;
            target.mSettingTvUs = null;
            target.mSettingDot = null;
            rlUsView.setOnClickListener(null);
            target.mSettingTvRlUs = null;
            logoutView.setOnClickListener(null);
            target.mLogoutBtn = null;
            bindView.setOnClickListener(null);
            target.mLlSettingBind = null;
            helperView.setOnClickListener(null);
            target.mTvHelper = null;
        }
    }
}
