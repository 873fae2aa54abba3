/*
 * Wires the wallet fragment's views to its fields and click handlers, and undoes that wiring on
 * unbind. bind finds each required view by id in the source and casts it into the target's field.
 * For the three clickable views it also keeps the view on the returned unbinder and attaches a
 * debouncing listener that calls the matching target method. The unbinder holds the target until
 * its first unbind, which detaches listeners and nulls the fields; a second call throws.
 */
package com.ralneria.zz.mine.setting.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralneria.zz.R;

public class MyWalletFragment$$ViewBinder<T extends MyWalletFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created before any lookup so each clickable view can be stored on it as it is found; unbind
    // needs these references to detach the listeners.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.balance, "field 'mTvBalance'");
    target.mTvBalance = finder.castView(view, R.id.balance, "field 'mTvBalance'");
    view = finder.findRequiredView(source, R.id.tv_recharge, "field 'mTvRecharge' and method 'reCharge'");
    target.mTvRecharge = finder.castView(view, R.id.tv_recharge, "field 'mTvRecharge'");
    unbinder.rechargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reCharge();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_withdraw, "field 'mTvWithdraw' and method 'withdsraw'");
    target.mTvWithdraw = finder.castView(view, R.id.tv_withdraw, "field 'mTvWithdraw'");
    unbinder.withdrawView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.withdsraw();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_problem, "field 'mTvProblem' and method 'problem'");
    target.mTvProblem = finder.castView(view, R.id.tv_problem, "field 'mTvProblem'");
    unbinder.problemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.problem();
      }
    });
    return unbinder;
  }

  /**
   * Protected factory, so a subclass binder can return its own unbinder subclass.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends MyWalletFragment> implements Unbinder {
    private T target;

    View rechargeView;

    View withdrawView;

    View problemView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so any later call stops here instead of touching
      // fields that are already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mTvBalance = null;
      // Removing the listener drops the anonymous listener, which captured the target, so the view
      // no longer holds the fragment.
      rechargeView.setOnClickListener(null);
      target.mTvRecharge = null;
      withdrawView.setOnClickListener(null);
      target.mTvWithdraw = null;
      problemView.setOnClickListener(null);
      target.mTvProblem = null;
    }
  }
}
