/*
 * Wires each ContractUserHeader view field to its child view in the inflated layout, and clears
 * those fields again on unbind. bind looks up sixteen IDs, casts each view to its field's type and
 * returns an InnerUnbinder that holds the target. That unbinder can be used once, and it nulls the
 * same sixteen fields.
 */
package com.ralneria.zz.events.contractactivity.header;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralneria.zz.R;

// ButterKnife finds this binder by the target class name plus "$$ViewBinder".
public class ContractUserHeader$$ViewBinder<T extends ContractUserHeader> implements ViewBinder<T> {
  /**
   * source is the view tree searched for each ID; ContractUserHeader.initView passes the layout it
   * has just inflated into itself. The unbinder is created first, but it reaches the caller only
   * if every lookup succeeds.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws, quoting the description string, when the ID is absent. A layout
    // missing any of these views stops binding at the first gap, and fields assigned before it
    // stay set.
    view = finder.findRequiredView(source, R.id.task_period, "field 'taskPeriod'");
    // castView returns the view as the field's declared type: TextView here, ImageView or
    // LinearLayout further down. A view of the wrong class also fails with the same description.
    target.taskPeriod = finder.castView(view, R.id.task_period, "field 'taskPeriod'");
    view = finder.findRequiredView(source, R.id.task_success, "field 'taskSuccess'");
    target.taskSuccess = finder.castView(view, R.id.task_success, "field 'taskSuccess'");
    view = finder.findRequiredView(source, R.id.task_holiday, "field 'taskHoliday'");
    target.taskHoliday = finder.castView(view, R.id.task_holiday, "field 'taskHoliday'");
    view = finder.findRequiredView(source, R.id.task_icon1, "field 'taskIcon1'");
    target.taskIcon1 = finder.castView(view, R.id.task_icon1, "field 'taskIcon1'");
    view = finder.findRequiredView(source, R.id.task_content1, "field 'taskContent1'");
    target.taskContent1 = finder.castView(view, R.id.task_content1, "field 'taskContent1'");
    view = finder.findRequiredView(source, R.id.task_appeal1, "field 'taskAppeal1'");
    target.taskAppeal1 = finder.castView(view, R.id.task_appeal1, "field 'taskAppeal1'");
    view = finder.findRequiredView(source, R.id.notice_layout1, "field 'noticeLayout1'");
    target.noticeLayout1 = finder.castView(view, R.id.notice_layout1, "field 'noticeLayout1'");
    view = finder.findRequiredView(source, R.id.task_icon2, "field 'taskIcon2'");
    target.taskIcon2 = finder.castView(view, R.id.task_icon2, "field 'taskIcon2'");
    view = finder.findRequiredView(source, R.id.task_content2, "field 'taskContent2'");
    target.taskContent2 = finder.castView(view, R.id.task_content2, "field 'taskContent2'");
    view = finder.findRequiredView(source, R.id.task_appeal2, "field 'taskAppeal2'");
    target.taskAppeal2 = finder.castView(view, R.id.task_appeal2, "field 'taskAppeal2'");
    view = finder.findRequiredView(source, R.id.notice_layout2, "field 'noticeLayout2'");
    target.noticeLayout2 = finder.castView(view, R.id.notice_layout2, "field 'noticeLayout2'");
    view = finder.findRequiredView(source, R.id.task_icon3, "field 'taskIcon3'");
    target.taskIcon3 = finder.castView(view, R.id.task_icon3, "field 'taskIcon3'");
    view = finder.findRequiredView(source, R.id.task_content3, "field 'taskContent3'");
    target.taskContent3 = finder.castView(view, R.id.task_content3, "field 'taskContent3'");
    view = finder.findRequiredView(source, R.id.task_appeal3, "field 'taskAppeal3'");
    target.taskAppeal3 = finder.castView(view, R.id.task_appeal3, "field 'taskAppeal3'");
    view = finder.findRequiredView(source, R.id.notice_layout3, "field 'noticeLayout3'");
    target.noticeLayout3 = finder.castView(view, R.id.notice_layout3, "field 'noticeLayout3'");
    view = finder.findRequiredView(source, R.id.notice_layout, "field 'noticeLayout'");
    target.noticeLayout = finder.castView(view, R.id.notice_layout, "field 'noticeLayout'");
    return unbinder;
  }

  /**
   * A hook for binder subclasses to supply an unbinder that clears extra fields; the base unbinder
   * knows only the header's own sixteen.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the bound target until unbind; a null target marks the bindings as already cleared.
   */
  protected static class InnerUnbinder<T extends ContractUserHeader> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Marked final so the once-only check and the reset to null cannot be skipped; a second call
     * throws rather than clearing again.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls the same set of fields that bind assigned, so the header no longer references its
     * child views; any later update call on the header would meet null fields.
     */
    protected void unbind(T target) {
      target.taskPeriod = null;
      target.taskSuccess = null;
      target.taskHoliday = null;
      target.taskIcon1 = null;
      target.taskContent1 = null;
      target.taskAppeal1 = null;
      target.noticeLayout1 = null;
      target.taskIcon2 = null;
      target.taskContent2 = null;
      target.taskAppeal2 = null;
      target.noticeLayout2 = null;
      target.taskIcon3 = null;
      target.taskContent3 = null;
      target.taskAppeal3 = null;
      target.noticeLayout3 = null;
      target.noticeLayout = null;
    }
  }
}
