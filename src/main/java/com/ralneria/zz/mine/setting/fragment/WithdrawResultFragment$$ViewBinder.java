/*
 * Wires the amount text and the finish button of the result screen to fields of a
 * WithdrawResultFragment, and sends the button's clicks to withdrawFinish. The button view is also
 * kept on the unbinder, so that unbind can detach the click listener before it clears the fields.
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

public class WithdrawResultFragment$$ViewBinder<T extends WithdrawResultFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // View code generated from: "@BindView(R.id.tv_withdraw_amount)".
    view = (View) finder.findRequiredView(source, R.id.tv_withdraw_amount, "field 'mTvWithdrawAmount'");
    target.mTvWithdrawAmount = finder.castView(view, R.id.tv_withdraw_amount, "field 'mTvWithdrawAmount'");
    // View code generated from: "@BindView(R.id.bt_withdraw_finish)".
    view = (View) finder.findRequiredView(source, R.id.bt_withdraw_finish, "field 'mBtWithdrawFinish' and method 'withdrawFinish'");
    target.mBtWithdrawFinish = finder.castView(view, R.id.bt_withdraw_finish, "field 'mBtWithdrawFinish'");
    // unbind removes the listener through this stored reference rather than through the target's
    // field.
    unbinder.btWithdrawFinishView = view;
    // Clicks pass through ButterKnife's debouncing listener, which drops further clicks that
    // arrive before it re-enables, and then call withdrawFinish on the bound fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.withdrawFinish();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends WithdrawResultFragment> implements Unbinder {
    private T target;

    View btWithdrawFinishView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // unbind is single-use: once the target is null, any later call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mTvWithdrawAmount = null;
      // Removing the listener drops the anonymous listener's reference to the target fragment.
      btWithdrawFinishView.setOnClickListener(null);
      target.mBtWithdrawFinish = null;
    }
  }
}
