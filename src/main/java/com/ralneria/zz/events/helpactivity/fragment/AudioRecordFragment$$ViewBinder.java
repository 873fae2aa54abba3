/*
 * Connects an AudioRecordFragment to its layout. bind looks up five required views by id and
 * stores each one in the matching fragment field. It wires the record view to changeRecordStatus
 * and the send view to sendMyVoice, then returns an InnerUnbinder that keeps those two views.
 * unbind uses them to remove the listeners and clear every field, and it may be called only once.
 */
package com.ralneria.zz.events.helpactivity.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralneria.zz.R;

public class AudioRecordFragment$$ViewBinder <T extends AudioRecordFragment>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // The last argument names the field in the error findRequiredView raises when the id is
        // not in the layout.
        view = finder.findRequiredView(source, R.id.tv_re_record, "field 'mTvReRecord'");
        target.mTvReRecord = finder.castView(view, R.id.tv_re_record, "field 'mTvReRecord'");
        view = finder.findRequiredView(source, R.id.iv_record, "field 'mIvRecord' and method 'changeRecordStatus'");
        target.mIvRecord = finder.castView(view, R.id.iv_record, "field 'mIvRecord'");
        // Kept on the unbinder so unbind can remove the click listener without going through the
        // fragment field it is about to clear.
        unbinder.recordView = view;
        // The debouncing listener drops further clicks until the main thread has run once after
        // the first, so a fast double tap calls changeRecordStatus only once.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(
            View p0)
            {
                target.changeRecordStatus();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_send, "field 'mTvSend' and method 'sendMyVoice'");
        target.mTvSend = finder.castView(view, R.id.tv_send, "field 'mTvSend'");
        unbinder.sendView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(
            View p0)
            {
                target.sendMyVoice();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_time, "field 'mTvTime'");
        target.mTvTime = finder.castView(view, R.id.tv_time, "field 'mTvTime'");
        view = finder.findRequiredView(source, R.id.tv_desc, "field 'mTvDesc'");
        target.mTvDesc = finder.castView(view, R.id.tv_desc, "field 'mTvDesc'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(final T target) {
        return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends AudioRecordFragment> implements Unbinder
    {

        private T target;
        View recordView;
        View sendView;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // target is set to null after the first unbind, so a second call throws instead of
            // touching fields that are already cleared.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            unbind(target);
            this.target = null;
        }

        protected void unbind(T target) {
            target.mTvReRecord = null;
            recordView.setOnClickListener(null);
            target.mIvRecord = null;
            sendView.setOnClickListener(null);
            target.mTvSend = null;
            target.mTvTime = null;
            target.mTvDesc = null;
        }
    }
}
