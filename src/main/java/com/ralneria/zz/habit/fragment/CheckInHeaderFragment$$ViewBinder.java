/*
 * Binds the fragment's one injected view and releases it again. bind looks up the required view
 * with the layout_checkin_per id, casts it into mCheckInPerPageLayout and returns an unbinder that
 * holds the target.
 */
package com.ralneria.zz.habit.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralneria.zz.R;
import com.ralneria.zz.widget.view.CheckInPerPageLayout;

public class CheckInHeaderFragment$$ViewBinder<T extends CheckInHeaderFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.layout_checkin_per, "field 'mCheckInPerPageLayout'");
    target.mCheckInPerPageLayout = finder.castView(view, R.id.layout_checkin_per, "field 'mCheckInPerPageLayout'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target only until the first unbind. unbind nulls the view field and then the target,
   * so a second call throws IllegalStateException instead of touching a fragment that is already
   * cleared.
   */
  protected static class InnerUnbinder<T extends CheckInHeaderFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mCheckInPerPageLayout = null;
    }
  }
}
