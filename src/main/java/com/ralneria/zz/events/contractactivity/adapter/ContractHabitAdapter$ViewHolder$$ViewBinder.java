/*
 * Binds the three views of a ContractHabitAdapter.ViewHolder by id and returns an unbinder that
 * clears them again. Each view goes through findRequiredView and then castView, which take the
 * field name for their error messages, so a missing id or a wrong view type fails at bind time
 * rather than later.
 */
package com.ralneria.zz.events.contractactivity.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralneria.zz.R;

/**
 * ButterKnife自动生成类
 */
public class ContractHabitAdapter$ViewHolder$$ViewBinder<T extends ContractHabitAdapter.ViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.habit_name, "field 'habitName'");
        target.habitName = (TextView) finder.castView(view, R.id.habit_name, "field 'habitName'");
        view = finder.findRequiredView(source, R.id.description, "field 'description'");
        target.description = (TextView) finder.castView(view, R.id.description, "field 'description'");
        view = finder.findRequiredView(source, R.id.join_layout, "field 'joinLayout'");
        target.joinLayout = (LinearLayout) finder.castView(view, R.id.join_layout, "field 'joinLayout'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends ContractHabitAdapter.ViewHolder> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // Unbinding works once only: target is nulled after the fields are cleared, so a
            // second call throws instead of touching a released holder.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Clears exactly the three fields bind assigned, dropping the holder's references to its
         * views.
         */
        protected void unbind(T target) {
            target.habitName = null;
            target.description = null;
            target.joinLayout = null;
        }
    }
}
