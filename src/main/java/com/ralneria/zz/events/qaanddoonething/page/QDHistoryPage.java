/*
 * Shows a paged list of past articles of one type, fetched from the server below a moving id
 * cursor. analyzeIntent reads the type and the starting cursor from the launching intent, and the
 * type picks the title and the adapter. The first load and each load-more both go through
 * asyncData, and their success callbacks pass the parsed list to setPageData. setPageData replaces
 * or extends the adapter data and moves mMindNoteId to just below the last article's id, so the
 * next request continues from there. Tapping a row opens QDHomeActivity with that article.
 */
package com.ralneria.zz.events.qaanddoonething.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ralneria.zz.events.qaanddoonething.activity.QDHomeActivity;
import com.ralneria.zz.events.qaanddoonething.adapter.QDHistoryAdapter;
import com.ralneria.zz.events.qaanddoonething.api.QDApi;
import com.ralneria.zz.events.qaanddoonething.entity.QDArticle;
import com.ralneria.zz.events.qaanddoonething.template.QDTitleBannerTemplate;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.DataBean;

import java.util.List;

public class QDHistoryPage extends AsyncLoadBetterListViewPage{
    private static final String TAG = QDHistoryPage.class.getSimpleName();

    private int mArticleType;
    /**
     * Cursor sent with every history request: it starts from the intent extra, or -1 if the extra
     * is absent, and after each non-empty page it becomes the last article's id minus 1.
     */
    private long mMindNoteId;

    public QDHistoryPage(Context context, boolean loadDataImmediately) {
        super(context, loadDataImmediately);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // Defaults to TYPE_TWO; a type other than TYPE_TWO or TYPE_THREE leaves the title unset
        // and makes setPageData store nothing.
        mArticleType = getIntent().getIntExtra("article_type", QDArticle.TYPE_TWO);
        mMindNoteId = getIntent().getLongExtra("mind_note_id", -1);
    }

    @Override
    public BaseAdapter createListAdapter() {
        return new QDHistoryAdapter(getContext(), mArticleType);
    }

    @Override
    protected void initView() {
        super.initView();
        // Pull-to-refresh is off, so this list grows only through load-more.
        setListViewRefreshable(false);

        if(mArticleType == QDArticle.TYPE_TWO){
            ((QDTitleBannerTemplate)getTemplate()).setTitle("往期小事");
        }else if(mArticleType == QDArticle.TYPE_THREE){
            ((QDTitleBannerTemplate)getTemplate()).setTitle("往期问答");
        }
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), QDHomeActivity.class);
                // The cast relies on every adapter item being a QDArticle.
                QDArticle qdArticle = (QDArticle)parent.getAdapter().getItem(position);
                intent.putExtra("article", qdArticle);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public BaseTemplate createTemplate() {
        return new QDTitleBannerTemplate(getContext());
    }

    @Override
    public void loadDataFromNet() {
        asyncData(mLoadResultListener);
    }

    @Override
    public DataBean parseData(String jsonData) {
        return QDApi.parseArticle(jsonData);
    }

    public void asyncData(RequestResultListener requestResultListener){
        QDApi.listArticleHistory(mMindNoteId, mArticleType, requestResultListener, TAG);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean dataBean) {
        super.onDataLoadOKFromNet(dataBean);
        // When mFlag is false, setPageData is skipped, so the list and the load-more state stay as
        // they were.
        if(dataBean.mFlag){
            List<QDArticle> QDArticles = (List<QDArticle>)dataBean.mData;
            setPageData(QDArticles, true);
        }
    }

    @Override
    public void loadMoreDataFromNet() {
        super.loadMoreDataFromNet();
        asyncData(mLoadMoreResultListener);
    }

    @Override
    public void onDataLoadMoreOKFromNet(DataBean dataBean) {
        super.onDataLoadMoreOKFromNet(dataBean);
        // Uses the cursor that was just sent: if it is 0 or below, the response is discarded and
        // load-more is turned off. For example, if the last article had id 1, the cursor becomes 0
        // and the next page is ignored.
        if(mMindNoteId > 0) {
            List<QDArticle> qdArticleList = (List<QDArticle>) dataBean.mData;
            setPageData(qdArticleList, false);
        }else{
            setLoadMoreEnable(false);
            refreshListView();
        }
    }

    private void setPageData(List<QDArticle> QDArticles, boolean bClearOldData){
        if(QDArticles != null && QDArticles.size()>0) {
            // For example, a page ending with id 120 sets the cursor to 119.
            mMindNoteId = QDArticles.get(QDArticles.size() - 1).getmArticleId() - 1;
            if(mArticleType == QDArticle.TYPE_TWO) {
                List<QDArticle> qdArticles = ((QDHistoryAdapter) getListAdapter()).getData();
                // Appends in place to the adapter's own list only when it already holds items and
                // bClearOldData is false; otherwise the new list replaces it.
                if(qdArticles != null && qdArticles.size() != 0 && !bClearOldData){
                    qdArticles.addAll(QDArticles);
                }else{
                    ((QDHistoryAdapter) getListAdapter()).setData(QDArticles);
                }
                ((QDHistoryAdapter) getListAdapter()).getData();
            }else if(mArticleType == QDArticle.TYPE_THREE){
                List<QDArticle> qaArticles = ((QDHistoryAdapter) getListAdapter()).getData();
                if(qaArticles != null && qaArticles.size() != 0 && !bClearOldData){
                    qaArticles.addAll(QDArticles);
                }else{
                    ((QDHistoryAdapter) getListAdapter()).setData(QDArticles);
                }
            }
            // A page of ten or more keeps load-more on, while nine or fewer is treated as the last
            // page.
            if (QDArticles.size() > 9) {
                setLoadMoreEnable(true);
            } else {
                setLoadMoreEnable(false);
            }
        }else{setLoadMoreEnable(false);}
        // Runs on every path, so an empty result also redraws the list.
        refreshListView();
    }
}
