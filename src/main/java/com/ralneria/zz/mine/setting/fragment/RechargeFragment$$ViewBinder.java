/*
 * Binds the three views of a RechargeFragment by id into its fields and sends clicks on the
 * bt_determine button to the fragment's determine method through a debouncing listener. The
 * returned InnerUnbinder keeps the target and that button. Its unbind clears the fields and the
 * listener, and it can be called only once.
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

public class RechargeFragment$$ViewBinder<T extends RechargeFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is made first so the button view can be stored in it as binding goes on.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.et_money, "field 'mEtMoney'");
    target.mEtMoney = finder.castView(view, R.id.et_money, "field 'mEtMoney'");
    view = finder.findRequiredView(source, R.id.bt_determine, "field 'mBtDetermine' and method 'determine'");
    target.mBtDetermine = finder.castView(view, R.id.bt_determine, "field 'mBtDetermine'");
    // The button is kept here so unbind can still remove its click listener after the target's
    // field has been set to null.
    unbinder.viewBtDetermine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.determine();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_money_logo, "field 'mTvMoneyLogo'");
    target.mTvMoneyLogo = finder.castView(view, R.id.tv_money_logo, "field 'mTvMoneyLogo'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends RechargeFragment> implements Unbinder {
    private T target;

    View viewBtDetermine;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws, because target is set to null after the first call succeeds.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mEtMoney = null;
      target.mBtDetermine = null;
      target.mTvMoneyLogo = null;

      viewBtDetermine.setOnClickListener(null);
    }
  }
}
