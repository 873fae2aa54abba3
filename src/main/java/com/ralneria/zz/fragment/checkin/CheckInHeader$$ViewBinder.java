/*
 * Binds the five annotated view fields of a CheckInHeader to the views found in a given source,
 * and returns an Unbinder that later nulls them again. Each lookup uses findRequiredView and then
 * castView, so a missing id or a view of the wrong type fails during bind and not later. The
 * Unbinder keeps the target until its first unbind call. A second call throws.
 */
package com.ralneria.zz.fragment.checkin;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralneria.zz.R;
import com.ralneria.zz.widget.view.CheckInHeaderLayout;
import com.ralneria.zz.widget.view.FocusedTextView;

public class CheckInHeader$$ViewBinder<T extends CheckInHeader> implements ViewBinder<T> {

  /**
   * Each view is looked up by id in source and cast to the field's type before it is stored on
   * target. The quoted field name only feeds the error message when the lookup or the cast fails.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.findRequiredView(source, R.id.tv_checkin_marquee, "field 'mTvCheckinMarquee'");
    target.mTvCheckinMarquee = (FocusedTextView) finder.castView(view, R.id.tv_checkin_marquee, "field 'mTvCheckinMarquee'");
    view = (View) finder.findRequiredView(source, R.id.hide_banner, "field 'mHideBanner'");
    target.mHideBanner = (ImageView) finder.castView(view, R.id.hide_banner, "field 'mHideBanner'");
    view = (View) finder.findRequiredView(source, R.id.checkin_header_tab_home, "field 'mCheckinHeaderTabHome'");
    target.mCheckinHeaderTabHome = (LinearLayout) finder.castView(view, R.id.checkin_header_tab_home, "field 'mCheckinHeaderTabHome'");
    view = (View) finder.findRequiredView(source, R.id.layout_checkin_header, "field 'mCheckInLayout'");
    target.mCheckInLayout = (CheckInHeaderLayout) finder.castView(view, R.id.layout_checkin_header, "field 'mCheckInLayout'");
    view = (View) finder.findRequiredView(source, R.id.iv_privacy, "field 'mPrivacyView'");
    target.mPrivacyView = (ImageView) finder.castView(view, R.id.iv_privacy, "field 'mPrivacyView'");
    return unbinder;
  }

  /**
   * Hook that lets a subclass supply its own unbinder, for example one that clears more fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends CheckInHeader> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Clearing target after the first unbind is what makes a repeated call throw
     * IllegalStateException instead of nulling the fields twice.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mTvCheckinMarquee = null;
      target.mHideBanner = null;
      target.mCheckinHeaderTabHome = null;
      target.mCheckInLayout = null;
      target.mPrivacyView = null;
    }
  }
}
