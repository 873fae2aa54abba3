/*
 * Shows one mind note on its own list page. analyzeIntent reads the article id and keyboard flag
 * from the intent and pops the note off the application-wide transporter. createListAdapter wraps
 * that single note in a one-element list, and initOthers sets the title and refreshes the list.
 * Leaving by the back key or by the title bar's left button pushes the note back onto the
 * transporter, so the page underneath can pop it. The adapter relies on the fields filled in
 * analyzeIntent.
 */
package com.ralneria.zz.zzteamactivity.doublehundredactivity.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.uiframework.page.ListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.zzteamactivity.doublehundredactivity.adapter.DoubleCommunityDetailAdapter;
import com.ralneria.zz.zzteamactivity.doublehundredactivity.entity.DoubleMindNote;
import com.ralneria.zz.zzteamactivity.doublehundredactivity.template.DoubleTitleBannerTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区详情页面
 */
public class DoubleCommunityDetailPage extends ListViewPage {

    private static final String TAG = "DoubleCommunityDetailPage";
    public static final String ARTICLE_ID = "article_id";
    public static final String KEY_SHOW_KEYBOARD = "is_show_keyboard";

    private long mArticleId;
    private boolean isShowKeyboard;
    private DoubleMindNote mindNote;

    public DoubleCommunityDetailPage(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        View view = super.createView();

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Tool.dip2px(4));
        View space = new View(getContext());
        space.setBackgroundColor(getColor(R.color.l1));
        space.setLayoutParams(lp);

        return view;

    }

    /**
     * 点击手机返回键时
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 将心得回传给上一页
        ZZApplication app = (ZZApplication) ((Activity) mContext).getApplication();
        app.getDoubleMindNoteTransporter().push(mindNote);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // Falls back to -1 when the caller put no article id in the intent.
        mArticleId = getIntent().getLongExtra(ARTICLE_ID, -1);
        isShowKeyboard = getIntent().getBooleanExtra(KEY_SHOW_KEYBOARD,false) ;
        ZZApplication app = (ZZApplication) ((Activity) mContext).getApplication();
        // The note object comes through the application's transporter, not through the intent.
        // This pop is paired with the push made on either exit path.
        mindNote = app.getDoubleMindNoteTransporter().pop();
    }

    @Override
    public BaseAdapter createListAdapter() {
        // TAG and the article id go to the adapter, which shows exactly the one note popped in
        // analyzeIntent.
        DoubleCommunityDetailAdapter adapter = new DoubleCommunityDetailAdapter(getContext(), mArticleId,TAG);
        List<DoubleMindNote> data = new ArrayList<DoubleMindNote>();
        data.add(mindNote);
        adapter.setData(data);
        if(isShowKeyboard){
            // When the caller asked for the keyboard, the comment bar opens for this note at once,
            // with no target comment (null).
            adapter.showPostCommentBar(mindNote , null);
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

        ((DoubleTitleBannerTemplate) this.getTemplate()).setTitle("详情");
        // The adapter already holds its single note, so one refresh is enough to draw it and no
        // network load is involved.
        refreshListView();

        ((DoubleTitleBannerTemplate) this.getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button finishes the activity directly instead of going through
                // onBackPressed, so it repeats the push itself. Without it, a page that pops the
                // transporter on return, such as the request-code-16 branch of
                // DoubleCommunityPage, would read nothing from this page.
                getActivity().finish();
                ZZApplication app = (ZZApplication) ((Activity) mContext).getApplication();
                app.getDoubleMindNoteTransporter().push(mindNote);
            }
        });
    }

}
