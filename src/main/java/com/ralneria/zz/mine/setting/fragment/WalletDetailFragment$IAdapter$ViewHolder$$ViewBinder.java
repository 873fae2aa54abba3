/*
 * Binds the three text views of a wallet transaction row to the fields of the row holder, and
 * returns an unbinder that clears them. bind looks up each required view in the source, casts it
 * and stores it on the target. The returned InnerUnbinder keeps the target until unbind is called,
 * which may happen only once.
 */
package com.ralneria.zz.mine.setting.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralneria.zz.R;

public class WalletDetailFragment$IAdapter$ViewHolder$$ViewBinder<T extends WalletDetailFragment.IAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // View code generated from: "@BindView(R.id.tv_use_to)".
    view = (View) finder.findRequiredView(source, R.id.tv_use_to, "field 'mTvUseTo'");
    target.mTvUseTo = finder.castView(view, R.id.tv_use_to, "field 'mTvUseTo'");
    // View code generated from: "@BindView(R.id.tv_date)".
    view = (View) finder.findRequiredView(source, R.id.tv_date, "field 'mTvDate'");
    target.mTvDate = finder.castView(view, R.id.tv_date, "field 'mTvDate'");
    // View code generated from: "@BindView(R.id.tv_cost)".
    view = (View) finder.findRequiredView(source, R.id.tv_cost, "field 'mTvCost'");
    target.mTvCost = finder.castView(view, R.id.tv_cost, "field 'mTvCost'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends WalletDetailFragment.IAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // After the first unbind the target is null, so a second call throws instead of clearing the
      // fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mTvUseTo = null;
      target.mTvDate = null;
      target.mTvCost = null;
    }
  }
}
