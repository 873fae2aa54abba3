/*
 * Binds and unbinds the list view of AppBaseListFragment: bind looks up the view with id
 * mBetterListView in source as a required view, casts it into the target's mListView, and returns
 * an unbinder that later clears that field.
 */
package com.ralneria.zz.base.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralneria.zz.R;
import com.ralneria.zz.uiframework.widget.BetterListView;

public class AppBaseListFragment$$ViewBinder<T extends AppBaseListFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.mBetterListView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.mBetterListView, "field 'mListView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends AppBaseListFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is cleared after the first unbind, so a second call throws instead of unbinding
      // twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mListView = null;
    }
  }
}
