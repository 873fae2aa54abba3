/*
 * Binds the balance text, the amount field, the submit button and the currency label of the
 * withdrawal form to fields of a WithdsrawFragment, and sends submit clicks to goWithdrawals. The
 * unbinder keeps the submit button's view so that it can detach the click listener. On release it
 * clears every bound field.
 */
package com.ralneria.zz.mine.setting.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralneria.zz.R;

public class WithdsrawFragment$$ViewBinder<T extends WithdsrawFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // View code generated from: "@BindView(R.id.tv_account_banlance)".
    view = (View) finder.findRequiredView(source, R.id.tv_account_banlance, "field 'mTvAccountBanlance'");
    target.mTvAccountBanlance = finder.castView(view, R.id.tv_account_banlance, "field 'mTvAccountBanlance'");
    // View code generated from: "@BindView(R.id.et_money)".
    view = (View) finder.findRequiredView(source, R.id.et_money, "field 'mEtMoney'");
    target.mEtMoney = finder.castView(view, R.id.et_money, "field 'mEtMoney'");
    // View code generated from: "@BindView(R.id.bt_application_withdrawals)".
    view = (View) finder.findRequiredView(source, R.id.bt_application_withdrawals, "field 'mBtApplicationWithdrawals' and method 'goWithdrawals'");
    target.mBtApplicationWithdrawals = finder.castView(view, R.id.bt_application_withdrawals, "field 'mBtApplicationWithdrawals'");
    // Stored so that unbind can remove the click listener from this exact view.
    unbinder.btApplicationWithdrawalsView = view;
    // Debounced clicks call goWithdrawals on the bound fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.goWithdrawals();
      }
    });
    // View code generated from: "@BindView(R.id.tv_money_logo)".
    view = (View) finder.findRequiredView(source, R.id.tv_money_logo, "field 'mTvMoneyLogo'");
    target.mTvMoneyLogo = finder.castView(view, R.id.tv_money_logo, "field 'mTvMoneyLogo'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends WithdsrawFragment> implements Unbinder {
    private T target;

    View btApplicationWithdrawalsView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // unbind is final and single-use: a second call throws because the target has already been
      // set to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mTvAccountBanlance = null;
      target.mEtMoney = null;
      // The listener is detached before the button field is cleared, so the view no longer refers
      // back to the fragment.
      btApplicationWithdrawalsView.setOnClickListener(null);
      target.mBtApplicationWithdrawals = null;
      target.mTvMoneyLogo = null;
    }
  }
}
