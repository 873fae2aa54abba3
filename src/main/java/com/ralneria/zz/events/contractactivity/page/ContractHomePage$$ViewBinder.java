/*
 * Connects ContractHomePage's outer scroll view, tab strip and page pager to their layout ids and
 * returns an unbinder that nulls those three fields. The unbinder drops its target after one
 * unbind, and a second call throws.
 */
package com.ralneria.zz.events.contractactivity.page;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralneria.zz.R;
import com.ralneria.zz.widget.view.HeightViewPager;
import com.ralneria.zz.widget.view.observablescrollview.ObservableScrollView;
import com.ralneria.zz.widget.view.smarttablayout.SmartTabLayout;

public class ContractHomePage$$ViewBinder<T extends ContractHomePage> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup finds the view by id in source and casts it to the field's type. The quoted
    // field name appears in the error raised when the view is missing or of the wrong type.
    view = finder.findRequiredView(source, R.id.scroll_View, "field 'scrollView'");
    target.scrollView = (ObservableScrollView) finder.castView(view, R.id.scroll_View, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.view_pager_tab, "field 'viewPagerTab'");
    target.viewPagerTab = (SmartTabLayout) finder.castView(view, R.id.view_pager_tab, "field 'viewPagerTab'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = (HeightViewPager) finder.castView(view, R.id.view_pager, "field 'viewPager'");
    return unbinder;
  }

  /**
   * Subclasses can override this to return an unbinder that also clears their own fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ContractHomePage> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // The target is already null only if unbind ran before.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    /**
     * Must clear exactly the fields that bind assigned.
     */
    protected void unbind(T target) {
      target.scrollView = null;
      target.viewPagerTab = null;
      target.viewPager = null;
    }
  }
}
