/*
 * Binds the views of a ContractIntroducePage from a layout root to the page's fields, and sends
 * taps on the join button to the page's onClick. bind looks up each id through the Finder, fails
 * when a required view is missing, and casts the view to the field's type. It returns an unbinder
 * that keeps the join button view, so that unbind can later detach its click listener and null
 * every bound field. Each unbinder can be used only once, and a second unbind throws.
 */
package com.ralneria.zz.events.contractactivity.page;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralneria.zz.R;
import com.ralneria.zz.widget.view.observablescrollview.ObservableScrollView;

/**
 * The type bound T means the binder can write straight into the page's package-private view
 * fields; bind must run before the page reads any of them.
 */
public class ContractIntroducePage$$ViewBinder<T extends ContractIntroducePage> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so that the join view can be stored on it while
    // binding.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws if source has no view with this id, and the quoted description names
    // the field in that error; castView does the same for a wrong view type.
    view = finder.findRequiredView(source, R.id.contract_home_title, "field 'contractHomeTitle'");
    target.contractHomeTitle = finder.castView(view, R.id.contract_home_title, "field 'contractHomeTitle'");
    view = finder.findRequiredView(source, R.id.top_desc, "field 'topDesc'");
    target.topDesc = finder.castView(view, R.id.top_desc, "field 'topDesc'");
    view = finder.findRequiredView(source, R.id.money_all, "field 'moneyAll'");
    target.moneyAll = finder.castView(view, R.id.money_all, "field 'moneyAll'");
    view = finder.findRequiredView(source, R.id.join_count, "field 'joinCount'");
    target.joinCount = finder.castView(view, R.id.join_count, "field 'joinCount'");
    view = finder.findRequiredView(source, R.id.second_desc, "field 'secondDesc'");
    target.secondDesc = finder.castView(view, R.id.second_desc, "field 'secondDesc'");
    view = finder.findRequiredView(source, R.id.task_intro, "field 'taskIntro'");
    target.taskIntro = finder.castView(view, R.id.task_intro, "field 'taskIntro'");
    view = finder.findRequiredView(source, R.id.period, "field 'period'");
    target.period = finder.castView(view, R.id.period, "field 'period'");
    view = finder.findRequiredView(source, R.id.vacation, "field 'vacation'");
    target.vacation = finder.castView(view, R.id.vacation, "field 'vacation'");
    view = finder.findRequiredView(source, R.id.in_money, "field 'inMoney'");
    target.inMoney = finder.castView(view, R.id.in_money, "field 'inMoney'");
    view = finder.findRequiredView(source, R.id.requirement, "field 'requirement'");
    target.requirement = finder.castView(view, R.id.requirement, "field 'requirement'");
    view = finder.findRequiredView(source, R.id.vacate_intro, "field 'vacateIntro'");
    target.vacateIntro = finder.castView(view, R.id.vacate_intro, "field 'vacateIntro'");
    view = finder.findRequiredView(source, R.id.check_intro, "field 'checkIntro'");
    target.checkIntro = finder.castView(view, R.id.check_intro, "field 'checkIntro'");
    view = finder.findRequiredView(source, R.id.state_intro, "field 'stateIntro'");
    target.stateIntro = finder.castView(view, R.id.state_intro, "field 'stateIntro'");
    view = finder.findRequiredView(source, R.id.fee_intro, "field 'feeIntro'");
    target.feeIntro = finder.castView(view, R.id.fee_intro, "field 'feeIntro'");
    view = finder.findRequiredView(source, R.id.other_intro, "field 'otherIntro'");
    target.otherIntro = finder.castView(view, R.id.other_intro, "field 'otherIntro'");
    view = finder.findRequiredView(source, R.id.scroll_View, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scroll_View, "field 'scrollView'");
    // This description names both the field and the click method, because the one view serves both
    // bindings.
    view = finder.findRequiredView(source, R.id.join_in, "field 'joinIn' and method 'onClick'");
    target.joinIn = finder.castView(view, R.id.join_in, "field 'joinIn'");
    // The view is kept apart from target.joinIn so that unbind can still reach it to remove the
    // listener.
    unbinder.joinInView = view;
    // The debouncing listener drops a tap that arrives too soon after a previous one, so one quick
    // double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick();
      }
    });
    return unbinder;
  }

  /**
   * This factory is protected so that a subclass binder can return its own unbinder that clears
   * extra bindings.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * The unbinder holds the page until unbind so that it knows which fields to clear.
   */
  protected static class InnerUnbinder<T extends ContractIntroducePage> implements Unbinder {
    private T target;

    View joinInView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // After the first unbind the target is null, so a repeated call fails here instead of
      // clearing twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference means the unbinder no longer keeps the page alive.
      target = null;
    }

    protected void unbind(T target) {
      target.contractHomeTitle = null;
      target.topDesc = null;
      target.moneyAll = null;
      target.joinCount = null;
      target.secondDesc = null;
      target.taskIntro = null;
      target.period = null;
      target.vacation = null;
      target.inMoney = null;
      target.requirement = null;
      target.vacateIntro = null;
      target.checkIntro = null;
      target.stateIntro = null;
      target.feeIntro = null;
      target.otherIntro = null;
      target.scrollView = null;
      // The listener is removed before the field is nulled, so the detached view can no longer
      // call onClick on the page.
      joinInView.setOnClickListener(null);
      target.joinIn = null;
    }
  }
}
