/*
 * Binds the footer's six views by id into the fields of a ContractPlayingFooter and wires the
 * leave and check buttons to the target's onClick. The click listeners are debounced, so rapid
 * repeat taps are dropped. The returned InnerUnbinder remembers the two clickable views so that
 * unbind can detach their listeners before nulling every bound field. Unbinding twice throws.
 */
package com.ralneria.zz.events.contractactivity.footer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralneria.zz.R;

public class ContractPlayingFooter$$ViewBinder<T extends ContractPlayingFooter> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // Created before any lookup so the clickable views can be stored on it as they are found.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails if the id is absent from source, and the quoted text names the
        // field in that error; castView then casts to the field's declared type.
        view = finder.findRequiredView(source, R.id.open_count, "field 'openCount'");
        target.openCount = finder.castView(view, R.id.open_count, "field 'openCount'");
        view = finder.findRequiredView(source, R.id.check_down, "field 'checkDown'");
        target.checkDown = finder.castView(view, R.id.check_down, "field 'checkDown'");
        view = finder.findRequiredView(source, R.id.check_had, "field 'checkHad'");
        target.checkHad = finder.castView(view, R.id.check_had, "field 'checkHad'");
        view = finder.findRequiredView(source, R.id.record_btn, "field 'recordBtn'");
        target.recordBtn = finder.castView(view, R.id.record_btn, "field 'recordBtn'");
        // The leave button is both a field and a click target, so it gets the combined description
        // and its view is kept for unbinding.
        view = finder.findRequiredView(source, R.id.leave_btn, "field 'leaveBtn' and method 'onClick'");
        target.leaveBtn = finder.castView(view, R.id.leave_btn, "field 'leaveBtn'");
        unbinder.leaveBtnView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        // Both buttons forward to the same target method, which tells them apart
                        // by view id.
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.check_btn, "field 'checkBtn' and method 'onClick'");
        target.checkBtn = finder.castView(view, R.id.check_btn, "field 'checkBtn'");
        unbinder.checkBtnView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClick(p0);
                    }
                });
        return unbinder;
    }

    /**
     * Protected factory, so a subclass binder can supply its own unbinder type.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends ContractPlayingFooter> implements Unbinder {
        private T target;

        /**
         * Held only so unbind can remove the listeners set in bind.
         */
        View leaveBtnView;
        View checkBtnView;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A null target marks an unbinder that has already run, so a second call fails instead
            // of touching cleared fields.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Listeners are removed while the stored views are still referenced, so the anonymous
         * listeners stop holding the target.
         */
        protected void unbind(T target) {
            target.openCount = null;
            target.checkDown = null;
            target.checkHad = null;
            target.recordBtn = null;
            leaveBtnView.setOnClickListener(null);
            target.leaveBtn = null;
            checkBtnView.setOnClickListener(null);
            target.checkBtn = null;
        }
    }
}
