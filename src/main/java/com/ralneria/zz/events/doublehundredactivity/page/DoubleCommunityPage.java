/*
 * Lists the comments of one article and keeps a comment input bar pinned to the bottom of the
 * page. Pages come from DoubleAPI.listArticleNotesByTime, starting at -1 and continuing from
 * mCommentNextId. mCommentNextId is the last row's id minus one, recomputed by every non-empty
 * page. setPageData replaces or appends rows and enables load-more only when a page has ten or
 * more rows. Scrolling slides the bar 85 dp down or back up, with status and mTopY recording its
 * position. A posted comment returns through addArticleNote into addNewData, which rebuilds the
 * rows through setPageData.
 */
package com.ralneria.zz.events.doublehundredactivity.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.doublehundredactivity.adapter.DoubleMindNoteAdapter;
import com.ralneria.zz.events.doublehundredactivity.api.DoubleAPI;
import com.ralneria.zz.events.doublehundredactivity.entity.DoubleMindNote;
import com.ralneria.zz.events.doublehundredactivity.template.DoubleTitleBannerTemplate;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.uiframework.widget.BetterListView;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.view.CommentView;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * @类的用处：全部评论界面
 */
public class DoubleCommunityPage extends AsyncLoadBetterListViewPage {

    /**
     * Starts at -1. After a non-empty page it is the last row's id minus one: if the last id is
     * 120, the next request passes 119.
     */
    private long mCommentNextId = -1;
    private long mArticleId;
    /**
     * Read from the "article_type" extra, -1 if absent, and sent with each new comment.
     */
    private int mArticleType;
    /**
     * Read from the "mind_note_id" extra, -1 if absent, and sent with each new comment.
     */
    private long mMindNoteId;
    private CommentView commentView;
    /**
     * Top of the comment bar in pixels, captured on its first layout. While it is still 0, neither
     * slide animation runs.
     */
    private float mTopY;
    //评论输入框的显示状态
    private enum AnimationStatus{UP,DOWM};
    /**
     * UP means the bar sits in its resting place; DOWM means it has slid 85 dp down.
     */
    private AnimationStatus status = AnimationStatus.UP;
    //虚拟键盘管理者
    private InputMethodManager mInputManager;
    private static final String TAG = "DoubleCommunityPage";

	public DoubleCommunityPage(Context context, boolean ishead) {
		super(context, ishead);
	}

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        mArticleId = getIntent().getLongExtra(DoubleCommunityDetailPage.ARTICLE_ID,-1);
        mArticleType = getIntent().getIntExtra("article_type",-1);
        mMindNoteId = getIntent().getLongExtra("mind_note_id",-1);
    }

    @Override
	public void addListViewHeader() {
		super.addListViewHeader();
	}

    @Override
    protected void initView() {
        super.initView();
        ((DoubleTitleBannerTemplate)getTemplate()).setTitle("全部评论");
        ((DoubleTitleBannerTemplate)getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        commentView = new CommentView(getActivity());
        commentView.setBackgroundColor(getColor(R.color.white));
        ((ViewGroup) this.getContainerView()).addView(commentView);
        // The cast expects the container to be a RelativeLayout, which gives added children
        // RelativeLayout.LayoutParams; the bar is then aligned to the bottom.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) commentView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        commentView.setLayoutParams(layoutParams);
        commentView.clearInput();
        commentView.setInputHint("说说你的看法");
        //获取虚拟键盘输入管理者
        mInputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //显示键盘
        setKeyboardVisibility(View.VISIBLE, commentView);
        // mInputManager is assigned just above because setKeyboardVisibility dereferences it.
        final Button mOkButton = (Button) commentView.findViewById(R.id.btn_ok);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏键盘
                setKeyboardVisibility(View.INVISIBLE, commentView);
                //隐藏表情框
                commentView.expressionContainer.setVisibility(View.GONE);
                // The input is cleared before the empty check, so an empty submission also resets
                // the field; only non-blank text is posted.
                String content = commentView.getTextInput().trim();
                commentView.clearInput();
                if(TextUtils.isEmpty(content)){
                    Toast.makeText(getContext(),"请添加评论",Toast.LENGTH_SHORT).show();
                }else{
                    addArticleNote(content);
                }
            }
        });
        //获取commentView上部坐标
        ViewTreeObserver vto = commentView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself after the first layout, so mTopY keeps the bar's
                // initial top rather than a later animated position.
                mTopY = commentView.getTop();
                commentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Built while mTopY may still be 0; the start and end values are reset with setFloatValues
        // before every start, and the animation moves the view's "y" property.
        final ObjectAnimator translationDown = ObjectAnimator.ofFloat(commentView, "y",
                new float[]{mTopY, mTopY + Tool.dip2px(85)});
        translationDown.setInterpolator(new AccelerateInterpolator());
        translationDown.setDuration(400);

        // The single animator is reused for both directions, and isStarted keeps a new run from
        // starting while one is in progress.
        translationDown.setRepeatCount(0);
        this.getListView().setOnSlidingListener(new BaseListView.OnSlidingListener() {
            @Override
            public void onSlidingUp() {
                //隐藏键盘
                setKeyboardVisibility(View.INVISIBLE, commentView);
                //隐藏表情框
                commentView.expressionContainer.setVisibility(View.GONE);
                // Slides down from mTopY to mTopY plus 85 dp in pixels, only from the UP state and
                // after the layout has set mTopY.
                if (status == AnimationStatus.UP && mTopY != 0) {
                    if (!translationDown.isStarted()) {
                        translationDown.setFloatValues(mTopY, mTopY + Tool.dip2px(85));
                        status = AnimationStatus.DOWM;
                        translationDown.setInterpolator(new AccelerateInterpolator());
                        translationDown.start();
                    }
                }
            }

            @Override
            public void onSlidingDown() {
                //隐藏键盘
                setKeyboardVisibility(View.INVISIBLE, commentView);
                //隐藏表情框
                commentView.expressionContainer.setVisibility(View.GONE);
                // The bar returns up only when the list is not at its bottom, and only from the
                // DOWM state.
                if (!((BetterListView) getListView()).isBottom()) {
                    if (status == AnimationStatus.DOWM && mTopY != 0) {
                        if (!translationDown.isStarted()) {
                            translationDown.setFloatValues(mTopY + Tool.dip2px(85), mTopY);
                            status = AnimationStatus.UP;
                            translationDown.setInterpolator(new DecelerateInterpolator());
                            translationDown.start();
                        }
                    }
                }

            }
        }, false);
    }
    //设置输入键盘是否显示 ,View.VISIBLE,则键盘会弹起
    private void setKeyboardVisibility(int visibility, View view) {
        // SHOW_FORCED asks for the keyboard on the given view; any other visibility hides it using
        // that view's window token.
        if (visibility == View.VISIBLE) mInputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        else mInputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
	public BaseAdapter createListAdapter() {
        // The adapter receives the article id and this page's TAG.
        return new DoubleMindNoteAdapter(mContext,mArticleId,TAG);
	}

	@Override
	public BaseTemplate createTemplate() {
        return new DoubleTitleBannerTemplate(getContext());
 	}

	@Override
	public DataBean parseData(String json) {
		// Stays null when parseArticleComment throws JSONException.
		DataBean data = null;
		try {
			data = DoubleAPI.parseArticleComment(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

    /**
     * 按时间获取文章评论列表
     * @param nextId
     * @param listener
     */
    private void asyncServer(long nextId,RequestResultListener listener) {
        // Requests comments for the current user and article; a nextId of -1 fetches the first
        // page.
        DoubleAPI.listArticleNotesByTime(nextId, ZZUser.getMe().getId(), mArticleId,
                listener,TAG);
    }


    /******************刷新数据***************************/
    @Override
    public void refreshDataFromNet() {
        super.refreshDataFromNet();
        // A refresh always restarts from the first page.
        asyncServer(-1,mRefreshResultListener);
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pops a note from the shared transporter, scans the current rows for one with the same
		// id, and then redraws the list.
		if(requestCode == DoubleMindNoteAdapter.REQUEST_PAY_DETAIL_PAGE){
            DoubleMindNote newMindNote = ((ZZApplication)((Activity)mContext).getApplication()).getDoubleMindNoteTransporter().pop();
			 List<DoubleMindNote> mindNotes = ((DoubleMindNoteAdapter)getListAdapter()).getData();
			 if(mindNotes !=null &&mindNotes.size()>0){
                 for (DoubleMindNote mindNote :mindNotes) {
                     if(mindNote.getId()==newMindNote.getId()){
                         break;
                     }
                 }
			 }
             refreshListView();
		}
	}

	@Override
	public void onDataRefreshOKFromNet(DataBean dataBean) {
		super.onDataRefreshOKFromNet(dataBean);
        // mData is cast to a list of notes without a check.
        List<DoubleMindNote> list = (List<DoubleMindNote>) dataBean.mData;
        if(list!=null && list.size()>0){
            mCommentNextId = list.get(list.size()-1).getId()-1;
            ((DoubleMindNoteAdapter) getListAdapter()).setData(list);
            // Ten or more rows enable load-more; nine or fewer treat this as the last page.
            if(list.size()>9){
                this.setLoadMoreEnable(true);
            }else{
                this.setLoadMoreEnable(false);
            }
        }else{
            this.setLoadMoreEnable(false);
        }
        this.refreshListView();
	}

    /******************加载更多的数据***************************/

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        // The initial load also starts from -1, and onDataLoadOKFromNet replaces the rows.
        asyncServer(-1,mLoadResultListener);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean dataBeam) {
        super.onDataLoadOKFromNet(dataBeam);
        updatePage(dataBeam,true);
    }

    @Override
    public void loadMoreDataFromNet() {
        super.loadMoreDataFromNet();
        // Continues from the id derived from the last row already shown.
        asyncServer(mCommentNextId, mLoadMoreResultListener);
    }

    @Override
    public void onDataLoadMoreOKFromNet(DataBean dataBeam) {
        super.onDataLoadMoreOKFromNet(dataBeam);
        // With mCommentNextId at 0 or below, for example when the last row's id was 1, no page is
        // appended and load-more is switched off.
        if(mCommentNextId>0){
            updatePage(dataBeam,false);
        }else{
            this.setLoadMoreEnable(false);
            refreshListView();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        new Intent();
        // Reports RESULT_OK to the activity that started this page before finishing.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }



    /**
     * isClearOldData true replaces the rows and false appends them.
     */
    public void updatePage(final DataBean dataBean,boolean isClearOldData){
        final List<DoubleMindNote> list = (List<DoubleMindNote>) dataBean.mData;
         setPageData(list,isClearOldData);
    }

    private void setPageData(List<DoubleMindNote> list,boolean isClearOldData){
        if(list!=null && list.size()>0){
            // Every non-empty page moves the paging cursor, whether it replaces or appends rows.
            mCommentNextId = list.get(list.size()-1).getId()-1;
            List<DoubleMindNote> data = ((DoubleMindNoteAdapter) getListAdapter()).getData();
            // Rows are replaced when the adapter has none or a clear is requested; otherwise the
            // page is appended in place to the adapter's own list.
            if(data==null || data.size()==0 ||isClearOldData){
                ((DoubleMindNoteAdapter) getListAdapter()).setData(list);
            }else{
                data.addAll(list);
            }
             if(list.size()>9){
                this.setLoadMoreEnable(true);
            }else{
                this.setLoadMoreEnable(false);
            }
        }else{
            this.setLoadMoreEnable(false);
        }
        refreshListView();
        // If the adapter is still empty after the redraw, an empty view 180 dp high shows "暂无评论".
        if(getListAdapter().getCount()==0){
            initEmptyView(Tool.dip2px(180),
                    ViewGroup.LayoutParams.MATCH_PARENT, "暂无评论",0);
        }
    }
    //评论文章或想法
    private void addArticleNote(String content){
        // Posts the comment with the current user id, article id, article type, text and mind note
        // id.
        DoubleAPI.addArticleNote(ZZUser.getMe().getId(), mArticleId, mArticleType,
                content, mMindNoteId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                DataBean dataBean = DoubleAPI.parseAddArticleComment(json);
                // On mFlag the returned note goes through addNewData; otherwise the user sees a
                // retry toast.
                if(dataBean.mFlag){
                    DoubleMindNote data = (DoubleMindNote)dataBean.mData;
                    addNewData(data);
                }else{
                    Tool.showToast("评论失败，请重试");
                }
            }

            @Override
            public void requestError(VolleyError error) {
                Tool.showToast("错误"+error.getMessage());
            }
        },TAG);
    }
    /**
     * Rebuilds the row list and re-sets it with clear=true, which also recomputes mCommentNextId
     * and load-more from the whole list. The new note goes on top only if its add time is later
     * than the first row's: with a first row at 1000 and a new note at 1005, it becomes row one,
     * while 995 leaves it out.
     */
    public void addNewData(DoubleMindNote mMindNote){
		if(mMindNote!=null){
            List<DoubleMindNote> data = ((DoubleMindNoteAdapter) getListAdapter()).getData();
            List<DoubleMindNote> set = new ArrayList<>();
			// With no rows yet, the new note becomes the only row.
			if(data==null|| data.size()<=0){
                set.add(mMindNote);
                setPageData(set,true);
			}else{
                if(mMindNote.getAddTime()>data.get(0).getAddTime()){
                    set.add(mMindNote);
                }
                set.addAll(data);
				setPageData(set,true);
			}
		}
	}

}
