/*
 * Shows one QDMindNote in a list whose adapter depends on the article type, and can open the
 * comment bar straight away. analyzeIntent reads the article id, type (defaulting to TYPE_TWO),
 * keyboard flag, title and picture, and pops the note from the application's
 * QDMindNoteTransporter. createListAdapter then wraps that note, so analyzeIntent must run first.
 * Leaving through the title bar's left button or the back key pushes the note back onto the
 * transporter.
 */
package com.ralneria.zz.events.qaanddoonething.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.events.qaanddoonething.adapter.OneThingCommunityDetail2Adapter;
import com.ralneria.zz.events.qaanddoonething.adapter.QACommunityDetailAdapter;
import com.ralneria.zz.events.qaanddoonething.entity.QDArticle;
import com.ralneria.zz.events.qaanddoonething.entity.QDMindNote;
import com.ralneria.zz.events.qaanddoonething.template.QDTitleBannerTemplate;
import com.ralneria.zz.uiframework.page.ListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.Tool;

import java.util.ArrayList;
import java.util.List;

public class QDCommunityDetailPage extends ListViewPage {

    public static final String KEY_SHOW_KEYBOARD = "show_keyboard";
    private static final String TAG = "QDCommunityDetailPage";
    private long mArticleId;
    private int mArticleType;
    private boolean mIsShowKeyBoard;
    private String mTitle;
    private String mNotePic;
    private QDMindNote mindNote;



    public QDCommunityDetailPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        mArticleId = getIntent().getLongExtra("article_id", -1);
        mArticleType = getIntent().getIntExtra("article_type",
                QDArticle.TYPE_TWO);
        mIsShowKeyBoard = getIntent().getBooleanExtra(KEY_SHOW_KEYBOARD, false);
        mTitle = getIntent().getStringExtra("article_title");
        mNotePic = getIntent().getStringExtra("note_pic");
        // Takes the note handed over through the application-wide transporter; the exit paths push
        // it back so the transporter holds it again.
        mindNote = ((ZZApplication) (((Activity) mContext).getApplication())).getQDMindNoteTransporter().pop();

    }

    @Override
    public BaseAdapter createListAdapter() {
        // Article types other than TYPE_TWO and TYPE_THREE leave the adapter null.
        BaseAdapter adapter = null;
        List<QDMindNote> qdMindNoteList = new ArrayList<QDMindNote>();
        if (mArticleType == QDArticle.TYPE_TWO) {
            OneThingCommunityDetail2Adapter adapter1 = new OneThingCommunityDetail2Adapter(
                    getContext(),
                    mArticleId,
                    mArticleType,
                    "QDCommunityDetailPage"
            );
            adapter = adapter1;
            // The list always holds exactly one entry, the popped note.
            qdMindNoteList.add(mindNote);
            adapter1.setData(qdMindNoteList);
            // Only the TYPE_TWO adapter receives the note picture and title as share data.
            adapter1.setShareData(mNotePic, mTitle);
            // With the keyboard flag set, the comment bar opens targeting this note.
            if (mIsShowKeyBoard) {
                adapter1.showPostCommentBar(mindNote, null);
            }
        } else if (mArticleType == QDArticle.TYPE_THREE) {
            // TYPE_THREE uses the question-and-answer adapter, which gets no share data.
            QACommunityDetailAdapter adapter1 = new QACommunityDetailAdapter(
                    getContext(),
                    mArticleId,
                    mArticleType,
                    "QDCommunityDetailPage"
            );
            qdMindNoteList.add(mindNote);
            adapter1.setData(qdMindNoteList);
            if (mIsShowKeyBoard) {
                adapter1.showPostCommentBar(mindNote, null);
            }
            adapter = adapter1;
        }

        return adapter;
    }

    /**
     * 增加TopView
     */
    @Override
    public void addHeaderView(){
        super.addHeaderView();
        // Adds a 3 dp spacer in the page background color above the list.
        View topView = new View(getContext());
        topView.setBackgroundColor(getColor(R.color.theme_page_bg_color));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
                , Tool.dip2px(3));
        topView.setLayoutParams(params);
        getListView().addHeaderView(topView);
    }


    @Override
    protected void initOthers(){
        super.initOthers();
        // Loads the list before the title and left-button handler are set.
        refreshListView();
        ((QDTitleBannerTemplate) getTemplate()).setTitle("详情");
        ((QDTitleBannerTemplate) getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is finished first, then the note is returned to the transporter.
                getActivity().finish();
                ((ZZApplication) (((Activity) mContext).getApplication())).getQDMindNoteTransporter().push(mindNote);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key also returns the note to the transporter after the parent's handling.
        super.onBackPressed();
        ((ZZApplication) (((Activity) mContext).getApplication())).getQDMindNoteTransporter().push(mindNote);

    }

    @Override
    public BaseTemplate createTemplate() {
        return new QDTitleBannerTemplate(getContext());
    }
}
