/*
 * Shows one mind note as a single-row list with a comment bar. The note arrives through the
 * application-wide DoubleMindNoteTransporter: analyzeIntent pops it, and leaving by the back key
 * or the title's left button pushes it back. createListAdapter relies on mArticleId,
 * isShowKeyboard and mindNote, so analyzeIntent must run before the adapter is built.
 */
package com.ralneria.zz.events.doublehundredactivity.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.events.doublehundredactivity.adapter.DoubleCommunityDetailAdapter;
import com.ralneria.zz.events.doublehundredactivity.entity.DoubleMindNote;
import com.ralneria.zz.events.doublehundredactivity.template.DoubleTitleBannerTemplate;
import com.ralneria.zz.uiframework.page.ListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * @类的用处: 想法详情界面
 *
 */
public class DoubleCommunityDetailPage extends ListViewPage{

    /**
     * Intent extra key for the article id; DoubleCommunityPage reads the same key.
     */
    public static final String ARTICLE_ID = "article_id";
    public static final String KEY_SHOW_KEYBOARD ="is_show_keyboard";

    /**
     * Set to -1 when the intent carries no article id.
     */
    private long mArticleId;
    private boolean isShowKeyboard;
    private static final String TAG = "DoubleCommunityDetailPage";
    /**
     * Popped from the shared transporter in analyzeIntent and pushed back to it when the page is
     * left.
     */
    private DoubleMindNote mindNote;

    public DoubleCommunityDetailPage(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        View view = super.createView();
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Tool.dip2px(4));
        View footView = new View(getContext());
        footView.setBackgroundColor(getColor(R.color.l1));
        footView.setLayoutParams(params);
        return view;
    }
    @Override
    public void onBackPressed() {
        // After the base back handling, the note goes back onto the application's transporter so
        // another screen can pop it.
        super.onBackPressed();
        ((ZZApplication)((Activity)mContext).getApplication()).getDoubleMindNoteTransporter().push(mindNote);

    }


    @Override
	public void analyzeIntent() {
		super.analyzeIntent();
        Intent intent = getIntent();
        mArticleId = intent.getLongExtra(ARTICLE_ID, -1);
        isShowKeyboard = intent.getBooleanExtra(KEY_SHOW_KEYBOARD, false);
        // pop takes the note held by the transporter owned by ZZApplication, the same object that
        // receives it back on leaving.
        mindNote = ((ZZApplication)((Activity)mContext).getApplication()).getDoubleMindNoteTransporter().pop();
	}



	@Override
    public BaseAdapter createListAdapter() {
        DoubleCommunityDetailAdapter adapter =  new DoubleCommunityDetailAdapter(getContext(),mArticleId,TAG);
        // The list always holds exactly one row, the popped note.
        List<DoubleMindNote> data =new ArrayList<DoubleMindNote>();
        data.add(mindNote);
        adapter.setData(data);
        // When the intent asked for the keyboard, the comment bar opens for the note at once, with
        // null as the second argument.
        if(isShowKeyboard){
            adapter.showPostCommentBar(mindNote,null);
        }

        return adapter;
    }

    @Override
    public BaseTemplate createTemplate() {
        return new DoubleTitleBannerTemplate(getContext());
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        ((DoubleTitleBannerTemplate)getTemplate()).setTitle("详情");
        // The list is redrawn after the title is set.
        this.refreshListView();
        ((DoubleTitleBannerTemplate)getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing and then pushing the note mirrors onBackPressed, so the note returns
                // to the transporter on either way out.
                getActivity().finish();
                ((ZZApplication)((Activity)mContext).getApplication()).getDoubleMindNoteTransporter().push(mindNote);
            }
        });
    }

}
