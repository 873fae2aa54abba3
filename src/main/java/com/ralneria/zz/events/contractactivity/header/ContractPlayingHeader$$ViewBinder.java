/*
 * Binds each required view of the header layout to its field on a ContractPlayingHeader and hands
 * back an unbinder that reverses the binding. bind looks up every id in source through the Finder
 * and casts it to the field's type. It also attaches debouncing click listeners to three of the
 * views, and all three call the target's single onClick. The returned InnerUnbinder keeps the
 * target and those three views until unbind is called. unbind clears the listeners and nulls every
 * field, and it may run only once.
 */
package com.ralneria.zz.events.contractactivity.header;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralneria.zz.R;

public class ContractPlayingHeader$$ViewBinder<T extends ContractPlayingHeader> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // The unbinder is created first so each clickable view can be recorded on it as soon as
        // that view is found. Subclasses can override createUnbinder to supply their own
        // InnerUnbinder.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        // One local is reused for every lookup. The quoted descriptions only name the field, or
        // the field and method, in the error raised when a required id is missing from source.
        View view;
        view = finder.findRequiredView(source, R.id.earnings, "field 'earnings'");
        target.earnings = finder.castView(view, R.id.earnings, "field 'earnings'");
        view = finder.findRequiredView(source, R.id.price_pool, "field 'pricePool'");
        target.pricePool = finder.castView(view, R.id.price_pool, "field 'pricePool'");
        view = finder.findRequiredView(source, R.id.party_num, "field 'partyNum'");
        target.partyNum = finder.castView(view, R.id.party_num, "field 'partyNum'");
        view = finder.findRequiredView(source, R.id.check_detail, "field 'checkDetail'");
        target.checkDetail = finder.castView(view, R.id.check_detail, "field 'checkDetail'");
        view = finder.findRequiredView(source, R.id.task_describe, "field 'taskDescribe' and method 'onClick'");
        target.taskDescribe = finder.castView(view, R.id.task_describe, "field 'taskDescribe'");
        // The view is kept on the unbinder so unbind can remove its listener through this
        // reference.
        unbinder.taskDescribeView = view;
        // The listener collapses rapid repeated taps into a single call, so a double tap does not,
        // for example, open the detail screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All three listeners forward to the same target.onClick, which tells the views
                // apart by id.
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.header_left_tv, "field 'headerLeftTv'");
        target.headerLeftTv = finder.castView(view, R.id.header_left_tv, "field 'headerLeftTv'");
        view = finder.findRequiredView(source, R.id.header_left_line, "field 'headerLeftLine'");
        // The line views are plain View fields, so no cast is needed.
        target.headerLeftLine = view;
        view = finder.findRequiredView(source, R.id.header_left, "field 'headerLeft'");
        target.headerLeft = finder.castView(view, R.id.header_left, "field 'headerLeft'");
        view = finder.findRequiredView(source, R.id.header_right_tv, "field 'headerRightTv'");
        target.headerRightTv = finder.castView(view, R.id.header_right_tv, "field 'headerRightTv'");
        view = finder.findRequiredView(source, R.id.header_right_line, "field 'headerRightLine'");
        target.headerRightLine = view;
        view = finder.findRequiredView(source, R.id.header_right, "field 'headerRight'");
        target.headerRight = finder.castView(view, R.id.header_right, "field 'headerRight'");
        view = finder.findRequiredView(source, R.id.tv_empty, "field 'tvEmpty'");
        target.tvEmpty = finder.castView(view, R.id.tv_empty, "field 'tvEmpty'");
        view = finder.findRequiredView(source, R.id.auction_header_load, "field 'auctionHeaderLoad'");
        target.auctionHeaderLoad = finder.castView(view, R.id.auction_header_load, "field 'auctionHeaderLoad'");
        view = finder.findRequiredView(source, R.id.task_layout, "field 'taskLayout'");
        target.taskLayout = finder.castView(view, R.id.task_layout, "field 'taskLayout'");
        view = finder.findRequiredView(source, R.id.check_qa, "field 'checkQa' and method 'onClick'");
        target.checkQa = finder.castView(view, R.id.check_qa, "field 'checkQa'");
        unbinder.checkQaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.task_detail, "field 'taskDetail' and method 'onClick'");
        target.taskDetail = finder.castView(view, R.id.task_detail, "field 'taskDetail'");
        unbinder.taskDetailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The caller keeps this unbinder. Calling unbind releases the views and listeners held by
        // the target.
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    /**
     * Holds the target until unbind. The three view fields are package-private so bind can fill
     * them in directly.
     */
    protected static class InnerUnbinder<T extends ContractPlayingHeader> implements Unbinder {
        private T target;

        // Views carrying click listeners, kept so the listeners can be cleared on unbind.
        View taskDescribeView;

        View checkQaView;

        View taskDetailView;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // unbind sets target to null after the first call, so a second call throws here
            // instead of working on a null target.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            // The reference is dropped only after the per-field cleanup, which still needs the
            // target.
            target = null;
        }

        /**
         * Subclasses can override this hook to null extra fields and still call super. Fields are
         * cleared in the same order they were bound.
         */
        protected void unbind(T target) {
            target.earnings = null;
            target.pricePool = null;
            target.partyNum = null;
            target.checkDetail = null;
            // The listener is removed before the field is nulled, so the view no longer holds a
            // callback into the header.
            taskDescribeView.setOnClickListener(null);
            target.taskDescribe = null;
            target.headerLeftTv = null;
            target.headerLeftLine = null;
            target.headerLeft = null;
            target.headerRightTv = null;
            target.headerRightLine = null;
            target.headerRight = null;
            target.tvEmpty = null;
            target.auctionHeaderLoad = null;
            target.taskLayout = null;
            checkQaView.setOnClickListener(null);
            target.checkQa = null;
            taskDetailView.setOnClickListener(null);
            target.taskDetail = null;
        }
    }
}
