/*
 * Connects each view field of a ContractDescPage to the view with its layout id, and later clears
 * those fields again. bind looks up eighteen ids in the source, casts each view to its field's
 * type and stores it on the target. It then returns an InnerUnbinder that holds the target until
 * unbind nulls the same eighteen fields. After that the unbinder drops its target, and a second
 * unbind call throws.
 */
package com.ralneria.zz.events.contractactivity.page;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralneria.zz.R;
import com.ralneria.zz.widget.view.observablescrollview.ObservableScrollView;

/**
 * T is bounded by ContractDescPage, so one binder serves the page and any subclass of it, and the
 * fields are written directly, which needs them to be visible from this package.
 */
public class ContractDescPage$$ViewBinder<T extends ContractDescPage> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is built before any lookup and is returned only after every lookup and cast has
    // succeeded.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each field takes two steps: findRequiredView finds the id in source and castView converts it
    // to the field's type. The quoted text names the field in the error Butter Knife raises when
    // the view is absent or of another type.
    view = finder.findRequiredView(source, R.id.contract_home_title, "field 'contractHomeTitle'");
    target.contractHomeTitle = (TextView) finder.castView(view, R.id.contract_home_title, "field 'contractHomeTitle'");
    view = finder.findRequiredView(source, R.id.top_desc, "field 'topDesc'");
    target.topDesc = (RelativeLayout) finder.castView(view, R.id.top_desc, "field 'topDesc'");
    view = finder.findRequiredView(source, R.id.money_all, "field 'moneyAll'");
    target.moneyAll = (TextView) finder.castView(view, R.id.money_all, "field 'moneyAll'");
    view = finder.findRequiredView(source, R.id.join_count, "field 'joinCount'");
    target.joinCount = (TextView) finder.castView(view, R.id.join_count, "field 'joinCount'");
    view = finder.findRequiredView(source, R.id.second_desc, "field 'secondDesc'");
    target.secondDesc = (RelativeLayout) finder.castView(view, R.id.second_desc, "field 'secondDesc'");
    view = finder.findRequiredView(source, R.id.task_intro, "field 'taskIntro'");
    target.taskIntro = (TextView) finder.castView(view, R.id.task_intro, "field 'taskIntro'");
    view = finder.findRequiredView(source, R.id.period, "field 'period'");
    target.period = (TextView) finder.castView(view, R.id.period, "field 'period'");
    view = finder.findRequiredView(source, R.id.vacation, "field 'vacation'");
    target.vacation = (TextView) finder.castView(view, R.id.vacation, "field 'vacation'");
    view = finder.findRequiredView(source, R.id.in_money, "field 'inMoney'");
    target.inMoney = (TextView) finder.castView(view, R.id.in_money, "field 'inMoney'");
    view = finder.findRequiredView(source, R.id.requirement, "field 'requirement'");
    target.requirement = (TextView) finder.castView(view, R.id.requirement, "field 'requirement'");
    view = finder.findRequiredView(source, R.id.vacate_intro, "field 'vacateIntro'");
    target.vacateIntro = (TextView) finder.castView(view, R.id.vacate_intro, "field 'vacateIntro'");
    view = finder.findRequiredView(source, R.id.check_intro, "field 'checkIntro'");
    target.checkIntro = (TextView) finder.castView(view, R.id.check_intro, "field 'checkIntro'");
    view = finder.findRequiredView(source, R.id.state_intro, "field 'stateIntro'");
    target.stateIntro = (TextView) finder.castView(view, R.id.state_intro, "field 'stateIntro'");
    view = finder.findRequiredView(source, R.id.fee_intro, "field 'feeIntro'");
    target.feeIntro = (TextView) finder.castView(view, R.id.fee_intro, "field 'feeIntro'");
    view = finder.findRequiredView(source, R.id.other_intro, "field 'otherIntro'");
    target.otherIntro = (TextView) finder.castView(view, R.id.other_intro, "field 'otherIntro'");
    // The id is spelled scroll_View with a capital V, and it must match the layout exactly.
    view = finder.findRequiredView(source, R.id.scroll_View, "field 'scrollView'");
    target.scrollView = (ObservableScrollView) finder.castView(view, R.id.scroll_View, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.join_in, "field 'joinIn'");
    target.joinIn = (LinearLayout) finder.castView(view, R.id.join_in, "field 'joinIn'");
    view = finder.findRequiredView(source, R.id.resolve, "field 'resolve'");
    target.resolve = (TextView) finder.castView(view, R.id.resolve, "field 'resolve'");
    return unbinder;
  }

  /**
   * Subclasses can override this hook to return an InnerUnbinder subclass that also clears their
   * own fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Keeps the bound page so that its view fields can be released exactly once.
   */
  protected static class InnerUnbinder<T extends ContractDescPage> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is read into a local so it can be checked and passed on before the field is
      // cleared.
      T target = this.target;
      // A null target means unbind already ran, so a second call fails instead of silently doing
      // nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference lets the page be collected and marks this unbinder as used.
      this.target = null;
    }

    /**
     * Nulls the same eighteen fields that bind set. Any field added to bind needs a matching line
     * here, or its view stays referenced after unbinding.
     */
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
      target.joinIn = null;
      target.resolve = null;
    }
  }
}
