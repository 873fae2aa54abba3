/*
 * Shows a single PAYMindNote as a one-row list, with an optional comment bar opened straight away.
 * analyzeIntent pops the note from the application's pay mind-note transporter and reads the
 * keyboard flag, and both must be ready before createListAdapter builds the adapter from them.
 * Leaving through the back key or the banner's left button pushes the same note back onto the
 * transporter.
 */
package com.ralneria.zz.events.payactivity.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.events.payactivity.adapter.PAYCommentDetailAdapter;
import com.ralneria.zz.events.payactivity.entity.PAYMindNote;
import com.ralneria.zz.events.payactivity.template.PayTitleBannerTemplate;
import com.ralneria.zz.uiframework.page.ListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.Tool;

import java.util.ArrayList;
import java.util.List;

public class PAYCommunityDetailPage extends ListViewPage {
    private static final String TAG = "PAYCommunityDetailPage";
    /**
     * Intent flag; when true the adapter's post-comment bar opens for the note as soon as the list
     * is built.
     */
    public static final String KEY_SHOW_KEYBOARD = "is_show_keyboard";
    private PAYMindNote mindNote;
    private boolean isShowKeyboard;
    public PAYCommunityDetailPage(Context context) {
        super(context);
    }

    @Override
    public BaseAdapter createListAdapter() {
        // The adapter gets a one-element list holding the popped note, so the page never shows
        // more than one row.
        PAYCommentDetailAdapter detailAdapter = new PAYCommentDetailAdapter(getContext(), TAG);
        List<PAYMindNote> mindNotes = new ArrayList<PAYMindNote>();
        mindNotes.add(mindNote);
        detailAdapter.setData(mindNotes);
        if(isShowKeyboard)
            detailAdapter.showPostCommentBar(mindNote,null);

        return detailAdapter;
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // The note popped here is the one pushed back in onBackPressed and in the left-button
        // handler.
        mindNote = ((ZZApplication)((Activity)mContext).getApplication()).getPayMindNoteTransporter().pop();

        isShowKeyboard = getIntent().getBooleanExtra(KEY_SHOW_KEYBOARD, false);

    }

    @Override
    public BaseTemplate createTemplate() {
        return new PayTitleBannerTemplate(getContext());
    }

    @Override
    public View createView() {
        View listView = super.createView();
        // A 4 dp strip coloured l1 is added as a list header above the note, even though the
        // variable is named footerView.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, Tool.dip2px(4));

        View footerView = new View(getContext());
        footerView.setBackgroundColor(getColor(R.color.l1));
        footerView.setLayoutParams(lp);
        // The header is added to the list from getListView() after super.createView() has built
        // it.
        getListView().addHeaderView(footerView);
        return listView;
    }

    @Override
    public void onBackPressed() {
        // Unlike the banner's back button, this calls super before pushing the note back.
        super.onBackPressed();
        ((ZZApplication)((Activity)mContext).getApplication()).getPayMindNoteTransporter().push(mindNote);
    }

    @Override
    protected void initOthers() {
        super.initOthers();

        ((PayTitleBannerTemplate)getTemplate()).setTitle("详情");
        // The list is refreshed right after the title is set, so the single note is drawn with the
        // page's first layout.
        refreshListView();
        ((PayTitleBannerTemplate)getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished first and the note is pushed back afterwards within the
                // same click.
                getActivity().finish();
                ((ZZApplication)((Activity)mContext).getApplication()).getPayMindNoteTransporter().push(mindNote);
            }
        });
    }
}
