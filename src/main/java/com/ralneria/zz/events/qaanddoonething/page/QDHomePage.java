/*
 * Shows one article's community page for two article kinds, TYPE_TWO and TYPE_THREE. It builds a
 * header with the topic, counts and an optional prize, a list of notes, and a bottom tab that
 * opens the screen for adding a record or an answer. loadDataFromNet fetches the first page of
 * notes by time. onDataLoadOKFromNet then calls getTopicAndHot, which fetches the article and its
 * hot notes, fills the header through initTop, merges hot notes and the page into the adapter
 * through setPageData, and only then builds the share/collect menu in initCollectInfo. mNextId is
 * the paging cursor that every load reads and setPageData advances. New TYPE_TWO records come back
 * through onActivityResult and are uploaded by addQDNote, while OnAddNoteListener moves the bottom
 * tab through its sending states.
 */
package com.ralneria.zz.events.qaanddoonething.page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.api.CollectionAPI;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.fightingactivity.widget.JumpingBeans;
import com.ralneria.zz.events.qaanddoonething.activity.OTAddRecordActivity;
import com.ralneria.zz.events.qaanddoonething.activity.QAAddAnswerActivity;
import com.ralneria.zz.events.qaanddoonething.activity.QDHistoryActivity;
import com.ralneria.zz.events.qaanddoonething.activity.QDLaunchActivity;
import com.ralneria.zz.events.qaanddoonething.adapter.OneThingCommunityAdapter;
import com.ralneria.zz.events.qaanddoonething.adapter.QACommunityAdapter;
import com.ralneria.zz.events.qaanddoonething.api.QDApi;
import com.ralneria.zz.events.qaanddoonething.entity.QDArticle;
import com.ralneria.zz.events.qaanddoonething.entity.QDMindNote;
import com.ralneria.zz.events.qaanddoonething.localstore.QDStore;
import com.ralneria.zz.events.qaanddoonething.template.QDTitleBannerTemplate;
import com.ralneria.zz.events.qaanddoonething.widget.dialog.QDDialog;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.page.checkin.CheckInParams;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseDropWindowAdapter;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.uiframework.widget.BetterListView;
import com.ralneria.zz.uiframework.widget.ListPopupWindow;
import com.ralneria.zz.uiframework.widget.ShareDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.FileTool;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.sample.CropImageData;

/**
 * The article type read in analyzeIntent decides the adapter class, the tab text and which header
 * views show. Most branches test it against TYPE_TWO and TYPE_THREE, and any other value takes
 * neither branch.
 */
public class QDHomePage extends AsyncLoadBetterListViewPage {

	private static final String TAG = "QDHomePage";
	/**
	 * Intent key for the note id. It is read in analyzeIntent and passed on to the history page.
	 */
	public static final String EXTRA_MIND_NOTE_ID = "mind_note_id";
	/**
	 * Intent key for the share picture URL, used by shareActivity and handed to the TYPE_TWO
	 * adapter.
	 */
	public static final String EXTRA_NOTE_PIC = "note_pic";
	/**问答和一件事类型*/
    public static final String EXTRA_ARTICLE_TYPE = "article_type";
    /**问答和一件事ID*/
    public static final String EXTRA_ARTICLE_ID = "article_id";
    /**问答和一件事标题*/
    public static final String EXTRA_ARTICLE_TITLE = "article_title";
    /**
     * Intent key for the parcelable QDArticle. analyzeIntent dereferences it without a check, so
     * it must be present.
     */
    public static final String EXTRA_ARTICLE = "article";
	/**
	 * Both add activities (record and answer) are started with this code, so onActivityResult
	 * splits the result on mArticleType.
	 */
	private static final int REQUEST_ANSWER = 1;
	private static final int REQUEST_LAUNCH = 2;
	/**
	 * Public, but this page only reads it in onActivityResult, to take a note from the
	 * application's transporter.
	 */
	public static final int REQUEST_QD_DETAIL_PAGE =3;
	
	/**
	 * Position of the bottom tab: UP means it is on screen, DOWM means it has slid below the
	 * screen.
	 */
	private enum AnimationStatus {
		UP, DOWM
	}

	/**
	 * Starts as UP because the tab begins at its layout position.
	 */
	private AnimationStatus status = AnimationStatus.UP;
	private RelativeLayout bottomTab;
	private TextView bottomTextView;
	/**
	 * Layout top of the bottom tab, captured after the first layout. It stays 0 until then, and
	 * the sliding handlers skip any animation while it is 0.
	 */
	private float mTopY;
	private List<QDMindNote> dataList;
	private OnAddNoteListener mOnAddNoteListener;
    /**
     * Crop info returned by the record activity. addQDNote reads it for the upload, and the
     * success callback reads it to delete temporary files.
     */
    private CropImageData mCropImageData;
    private String mNotePic; //分享图片
    private JumpingBeans jumpingBeans;
    /**
     * Count shown in the header. It comes from the article, goes up on each add and down on each
     * delete (never below 0), and is also passed to the adapters and used in the share text.
     */
    private int num;
    /**
     * Null until articleHomePage succeeds. The TYPE_THREE tab click, shareActivity and the
     * ask-user span all read it.
     */
    private QDArticle mArticle;
    private long mArticleId;
    /**
     * Hot notes followed by one extra entry of type 1. Its size is the index where new notes are
     * inserted and the list position used for scrolling.
     */
    private List<QDMindNote> mHotDataList;
    /**
     * Starts from the intent and is replaced by the article's own note id once the article loads.
     * Collection calls use whichever value it holds at the time.
     */
    private long mMindNoteId;
    private ImageView ivQDTopic;
    private TextView mTvFinishCount;
    private LinearLayout mPrizeHome;
    private TextView mTvAskUser;
    private TextView mTvContent;
    private TextView mTvLookOverCount;
    private TextView mTvStartedUser;
    private ImageView mIvPrize;
    private TextView mTvPrizeName;
    private TextView mTvPrizeDesc;
    private LinearLayout mCommunityTitle;
    private TextView mTvHotTitle;
    /**
     * The first page of notes as fetched. showEmptyView checks it, and deleted notes are removed
     * from it.
     */
    private List<QDMindNote> mAllQDMindNoteList;
    /**
     * Paging cursor: -1 before any load, then the last note id minus one after each page.
     */
    private long mNextId = -1;
    private int mArticleType;
    private View emptyView;
    private ListPopupWindow mListPopupWindow;
    private BaseDropWindowAdapter baseDropWindowAdapter;
    /**
     * 1 means collected and 0 means not. It defaults to 0, so if the status query fails the menu
     * offers to add the collection.
     */
    private int mIsColleted;
    
    /**
     * Added after the ClickableSpan on the same range, so its draw-state update clears the
     * underline the ClickableSpan turns on. The name stays tappable but is not underlined.
     */
    class MyUnderlineSpan extends UnderlineSpan{
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }
    
	/**
	 * The noActionBar flag is passed straight to the base page, which handles it.
	 */
	public QDHomePage(Context context, boolean noActionBar) {
		super(context, noActionBar);
	}
	
	@Override
	public void analyzeIntent() {
        super.analyzeIntent();
        
        mNotePic = getIntent().getStringExtra(EXTRA_NOTE_PIC);
		mMindNoteId = getIntent().getLongExtra(EXTRA_MIND_NOTE_ID,-1);
		// Only the type and id are kept here. The full article, with title, counts and user, is
		// fetched again by getTopicAndHot.
		QDArticle article = (QDArticle) getIntent().getParcelableExtra(EXTRA_ARTICLE);
		mArticleType = article.getmArticleType();
		mArticleId = article.getmArticleId();
	}

	@Override
	protected void initView() {
		super.initView();
		// The bottom tab is built first. It depends on mArticleType, which analyzeIntent has
		// already set.
		initBottomTab();
	    getListView().setDivider(null);
	    // Picks the first-use icon variant from a flag kept in QDStore, separately for each
	    // article type.
	    if(mArticleType == QDArticle.TYPE_TWO){
	        boolean firstLaunch = QDStore.getIfFirstLaunchOneThing();
	        setTemplateRightSeconImg(firstLaunch);
	    }
	    if(mArticleType == QDArticle.TYPE_THREE){
            boolean firstAsk = QDStore.getIfFirstAsk();
            setTemplateRightSeconImg(firstAsk);
        }
	    
		((QDTitleBannerTemplate) getTemplate()).setOnRightUserBtnClickListener(new View.OnClickListener() {
			// Each article type clears its own first-use flag as soon as the button is tapped,
			// before the dialog is answered. The icon itself only changes when the launch screen
			// returns RESULT_OK.
			public void onClick(View v) {
			    if(mArticleType == QDArticle.TYPE_THREE){
			        QDStore.saveIfFirstAsk(false);
			        final QDDialog qdDialog = new QDDialog(getContext());
			        qdDialog.setDialogContent("\u5199\u4e0b\u4f60\u5728\u517b\u6210\u67d0\u4e2a\u4e60\u60ef\u4e2d\u9047\u5230\u7684\u95ee\u9898\uff0c\u7f16\u8f91\u5c06\u4e25\u683c\u5ba1\u6838\u3002\u8fc7\u5ba1\u95ee\u9898\u5c06\u4f1a\u5411\u5e7f\u5927\u79cd\u53cb\u5f81\u96c6\u56de\u7b54\uff0c\u5e76\u6536\u5230\u4e0a\u7ebf\u901a\u77e5\uff0c\u65f6\u65f6\u5173\u6ce8\u54e6\uff01");
			        qdDialog.showWithAnimation(R.style.dialogWindowAnimTranslate);
			        qdDialog.setOnOKBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // Starts the launch screen first, then closes the dialog.
                            startQDLaunchActivity();
                            qdDialog.dismiss();
                        }
                    });
			    }else if(mArticleType == QDArticle.TYPE_TWO){
			        QDStore.saveIfFirstLaunchOneThing(false);
			        final QDDialog qdDialog = new QDDialog(getContext());
                    qdDialog.setDialogContent("\u5982\u679c\u4f60\u4e5f\u6709\u60f3\u505a\u5374\u8fdf\u8fdf\u6ca1\u505a\u7684\u5c0f\u4e8b\uff0c\u5982\u679c\u4f60\u4e5f\u60f3\u5411\u540c\u597d\u53d1\u8d77\u4e00\u6b21\u5c1d\u8bd5\u9080\u7ea6\uff0c\u6b22\u8fce\u5728\u8fd9\u91cc\u8054\u7cfb\u6211\u4eec\uff0c\u5199\u4e0b\u4f60\u60f3\u5c1d\u8bd5\u7684\u5c0f\u4e8b\u548c\u7f18\u7531\uff0c\u5982\u5ba1\u6838\u901a\u8fc7\uff0c\u4f1a\u6210\u4e3a\u4e0b\u671f\u4e3b\u9898\uff0c\u8ba9\u66f4\u591a\u540c\u597d\u4e4b\u4eba\u548c\u4f60\u4e00\u8d77\u6765\u5b8c\u6210\u3002");
                    qdDialog.showWithAnimation(R.style.dialogWindowAnimTranslate);
                    qdDialog.setOnOKBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            startQDLaunchActivity();
                            qdDialog.dismiss();
                        }
                    });
			    }
			}
		});
		
		((QDTitleBannerTemplate) getTemplate()).setRightMoreImgIc(R.drawable.collect_more);
		((QDTitleBannerTemplate) getTemplate()).setOnRightMoreBtnClickListener(new View.OnClickListener() {
		    // Shows the popup only if initCollectInfo has already created it and it is not already
		    // open.
		    @Override
		    public void onClick(View v) {
		        // 弹窗在数据加载完成后才创建
		        if(mListPopupWindow != null && !mListPopupWindow.isShowing()){
		            mListPopupWindow.showAsDropDown(v);
		        }
		    }
		});
	}
	
	/**
	 * Builds a two-item menu: position 0 shares and position 1 toggles the collection state. It
	 * then asks the server for the current state and relabels the second item. It is called only
	 * after the article loads, so mMindNoteId already holds the article's note id.
	 */
	private void initCollectInfo(){

		// createListAdapter also stores the adapter in baseDropWindowAdapter, so the callbacks
		// below can relabel the items later. That field is set only once the popup creates its
		// adapter.
		mListPopupWindow = new ListPopupWindow(getContext()) {
            @Override
            public BaseAdapter createListAdapter() {
                String[] itemContent = {"分享","收藏"};
                baseDropWindowAdapter = new BaseDropWindowAdapter(getContext(),itemContent);
                return baseDropWindowAdapter;
            }
        };
        mListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           	switch (position) {
				case 0:
					// The share text uses num as it stands at tap time, so it reflects any adds or
					// deletes.
					shareActivity(num);
					break;
				case 1:
					// The current state picks the request: cancel if collected, add otherwise. The
					// flag and label flip only on success, and a failure just shows a toast.
					if(mIsColleted == 1){
						CollectionAPI.cancelCollection(1,mMindNoteId, new RequestResultListener() {
						    @Override
						    public void requestSuccess(String jsonData) {
						    	mIsColleted = 0;
						    	baseDropWindowAdapter.setData(getContext(),new String[]{"分享","收藏"},null);
						    	// Called after mIsColleted changes, so the result intent carries
						    	// the new status.
						    	setBackData();
						    	Tool.showToast("取消收藏成功");
						    }			    
						    @Override
						    public void requestError(VolleyError e) {
						    	Tool.showToast("操作失败");
						    }
						}, TAG);
					}else{
						CollectionAPI.addCollection(1, mMindNoteId, new RequestResultListener() {
						    @Override
						    public void requestSuccess(String jsonData) {
						    	mIsColleted = 1;
						    	baseDropWindowAdapter.setData(getContext(),new String[]{"分享","取消收藏"},null);
						    	Tool.showToast("收藏成功");
						    	setBackData();
						    }
						    @Override
						    public void requestError(VolleyError e) {
						    	Tool.showToast("操作失败");
						    }
						}, TAG);
						
					}
					break;

				default:
					break;
				}
            }
        });
		
		// Initial status query. A failure is ignored, which leaves the default labels and
		// mIsColleted at 0.
		CollectionAPI.isCollected(1,mMindNoteId , new RequestResultListener() {
            @Override
            public void requestSuccess(String jsonData) {
                mIsColleted = CollectionAPI.parseIsCollected(jsonData);
                // A parsed value of -1 leaves the labels as they are. The flag itself is still set
                // to -1, so the toggle will treat it as not collected.
                if(mIsColleted != -1){
                    if(mIsColleted == 1){
                    	baseDropWindowAdapter.setData(getContext(),new String[]{"分享","取消收藏"},null);
                    }else{
                    	baseDropWindowAdapter.setData(getContext(),new String[]{"分享","收藏"},null);
                   }
                }
            }
            @Override
            public void requestError(VolleyError e) {
            }
        }, TAG);
		
	}

	/**
	 * Puts the note id and collection status into a RESULT_OK intent for the calling screen. Each
	 * toggle overwrites the previous result, so the caller sees only the last state.
	 */
	private void setBackData() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("extra_unique_id", mMindNoteId);
		resultIntent.putExtra("extra_collect_status", mIsColleted);
		getActivity().setResult(Activity.RESULT_OK, resultIntent);
	}
	
	/**
	 * Sets the title bar's right-side text and its color together.
	 */
	private void setCollectTextStatus(String desc, int colorId){
		((QDTitleBannerTemplate) getTemplate()).setRightText(desc);
		((QDTitleBannerTemplate) getTemplate()).setRightTextColor(colorId);
	}

	/**
	 * TYPE_TWO opens the record screen with no extras. TYPE_THREE passes the id, type and the
	 * title taken from mArticle, which getTopicAndHot sets.
	 */
	private void bottomTabClick() {
		bottomTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//离开当前页面，到一件事的记录页面
				if(mArticleType == QDArticle.TYPE_TWO){
				    Intent intent = new Intent(getActivity(), OTAddRecordActivity.class);
	                getActivity().startActivityForResult(intent, REQUEST_ANSWER);
				}else if(mArticleType == QDArticle.TYPE_THREE){
				    Intent intent = new Intent(getActivity(), QAAddAnswerActivity.class);
				    intent.putExtra(EXTRA_ARTICLE_ID, mArticleId);
	                intent.putExtra(EXTRA_ARTICLE_TYPE, mArticleType);
	                intent.putExtra(EXTRA_ARTICLE_TITLE, mArticle.getmArticleTitle());
				    getActivity().startActivityForResult(intent, REQUEST_ANSWER);
				}
			}
		});
	}
	
	/**
	 * 设置title右边的图片
	 */
	private void setTemplateRightSeconImg(boolean firstEvent){
	    // true shows the first-use icon, false shows the normal one.
	    if(firstEvent){
	        ((QDTitleBannerTemplate) getTemplate()).setRightUserImgIc(
                    R.drawable.qd_start_edit_first);
        }else{
            ((QDTitleBannerTemplate) getTemplate()).setRightUserImgIc(
                    R.drawable.qd_start_edit);
        }
	}
	
	/**
	 * 底部的按钮栏
	 */
	private void initBottomTab() {
		//去掉下拉刷新
		setListViewRefreshable(false);
		
		// A 56dp-high bar pinned to the bottom of the container. Its content is a horizontal
		// icon-and-text row centered in it.
		bottomTab = new RelativeLayout(mContext);
		bottomTab.setBackgroundColor(getColor(R.color.m2));
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, Tool.dip2px(56));
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		param1.addRule(RelativeLayout.CENTER_IN_PARENT);

		LinearLayout childLayout = new LinearLayout(mContext);
		childLayout.setOrientation(LinearLayout.HORIZONTAL);
		childLayout.setGravity(Gravity.CENTER_VERTICAL);

		ImageView bottomImg = new ImageView(getContext());
		bottomTextView = new TextView(getContext());
		bottomTextView.setTextSize(19);
		bottomTextView.setTextColor(Color.WHITE);
		// Only TYPE_TWO is marked clickable here. setOnClickListener in bottomTabClick also makes
		// the view clickable, so both types start out clickable.
		if(mArticleType == QDArticle.TYPE_TWO){
		    bottomTab.setClickable(true);
		    bottomImg.setImageResource(R.drawable.ot_bottom);
		    bottomTextView.setText("完成并记录");
		}else if(mArticleType == QDArticle.TYPE_THREE ){
		    bottomImg.setImageResource(R.drawable.qa_bottom);
		    bottomTextView.setText("我要回答");
		}
		bottomTextView.setPadding(Tool.dip2px(16), 0, 0, 0);
		
		childLayout.addView(bottomImg, 0);
		childLayout.addView(bottomTextView, 1);
		
		bottomTab.addView(childLayout, param1);
		
		((ViewGroup) getContainerView()).addView(bottomTab, param);
		bottomTab.bringToFront();
		bottomTabClick();
		//屏蔽事件穿透
		bottomTab.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return !bottomTab.isClickable();
			}
		});

		// The start values use mTopY, which is still 0 here. Each handler below resets the values
		// before starting the animation.
		final ObjectAnimator translationDown = ObjectAnimator.ofFloat(bottomTab, "y",
				new float[] { mTopY, mTopY + Tool.dip2px(85) });
		translationDown.setInterpolator(new AccelerateInterpolator());
		translationDown.setDuration(400L);
		translationDown.setRepeatCount(0);
		
		// One-shot listener: it records the laid-out top, unregisters itself so it does not fire
		// on every layout, then hides the tab. Because it runs after layout, the VISIBLE set at
		// the end of this method is overridden, and the tab stays hidden until initTop shows it.
		bottomTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mTopY = bottomTab.getTop();
				bottomTab.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				bottomTab.setVisibility(View.GONE);
			}
		});
		
		getListView().setOnSlidingListener(new BaseListView.OnSlidingListener() {
			
			@Override
			public void onSlidingUp() {
				// All guards must pass: the tab is up, its top has been measured, and no animation
				// is running. This stops repeated scroll events from restarting the slide.
				if ( status == AnimationStatus.UP 
						&& mTopY != 0 && !translationDown.isStarted()) {
					// The tab slides 85dp below its top. For example, with mTopY 1000 and
					// dip2px(85) returning 255, y goes from 1000 to 1255.
					translationDown.setFloatValues(mTopY, mTopY + Tool.dip2px(85));
					// status flips before start, so a second scroll event during the animation
					// fails the guard on status as well.
					status = AnimationStatus.DOWM;
					translationDown.setInterpolator(new AccelerateInterpolator());
					translationDown.start();
				}
			}
			
			@Override
			public void onSlidingDown() {
				if (((BetterListView)getListView()).isBottom()) return;   //listView到达底部之后不会再有响应
				if (status == AnimationStatus.DOWM 
						&& mTopY != 0 && !translationDown.isStarted()) {
					// Reverse slide from the lowered position back to mTopY, with a decelerating
					// curve.
					translationDown.setFloatValues(mTopY +Tool.dip2px(85), mTopY);
					status = AnimationStatus.UP;
					translationDown.setInterpolator(new DecelerateInterpolator());
					translationDown.start();
				}
			}
		},false);
		// This takes effect only until the layout listener above runs and hides the tab.
		bottomTab.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Passes the article id and type. A RESULT_OK under REQUEST_LAUNCH switches the user icon to
	 * its normal variant.
	 */
	private void startQDLaunchActivity(){
	    Intent intent = new Intent(mContext,QDLaunchActivity.class);
        intent.putExtra(EXTRA_ARTICLE_ID, mArticleId);
        intent.putExtra(EXTRA_ARTICLE_TYPE, mArticleType);
        getActivity().startActivityForResult(intent, REQUEST_LAUNCH);
	}

	@Override
	public void addListViewHeader() {
		super.addListViewHeader();

		// The header's views are bound into fields here. initTop writes to those fields, so the
		// header must exist before article data arrives.
		View headerView = inflateView(R.layout.qd_home_header,null);
		initHeaderView(headerView);
		getListView().addHeaderView(headerView);
	}

	private void initHeaderView(View headerView) {
		TextView tvCheckHistory = (TextView) headerView.findViewById(R.id.tv_check_history);
		ivQDTopic = (ImageView) headerView.findViewById(R.id.iv_qd_topic);
		mTvFinishCount = (TextView) headerView.findViewById(R.id.tv_finish_count);
		mTvAskUser = (TextView) headerView.findViewById(R.id.tv_qa_ask_user);
		mTvContent = (TextView) headerView.findViewById(R.id.tv_content);
		mTvLookOverCount = (TextView) headerView.findViewById(R.id.tv_look_over_count);
		mPrizeHome = (LinearLayout) headerView.findViewById(R.id.prize_layout);
		mIvPrize = (ImageView) headerView.findViewById(R.id.iv_qa_prize);
		mTvPrizeName = (TextView) headerView.findViewById(R.id.tv_qa_prize_name);
		mTvPrizeDesc = (TextView) headerView.findViewById(R.id.tv_qa_prize_desc);
		mTvStartedUser = (TextView) headerView.findViewById(R.id.tv_ot_started_user);
		mTvHotTitle = (TextView) headerView.findViewById(R.id.tv_qd_hot_title);
		mCommunityTitle = (LinearLayout) headerView.findViewById(R.id.qd_home_community_title);
		
		if(mArticleType == QDArticle.TYPE_TWO){
		    tvCheckHistory.setText("查看往期小事");
		}else if(mArticleType == QDArticle.TYPE_THREE){
		    tvCheckHistory.setText("查看往期问答");
		}
		
		//查看之前的历史
		tvCheckHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Passes the type and mMindNoteId as they are at click time, which after loading
            	// is the article's note id.
            	Intent intent = new Intent(getActivity(), QDHistoryActivity.class);
            	intent.putExtra(EXTRA_ARTICLE_TYPE, mArticleType);
            	intent.putExtra(EXTRA_MIND_NOTE_ID, mMindNoteId);
                getActivity().startActivity(intent);
            }
        });
	}

	@Override
	public BaseAdapter createListAdapter() {
	    // TYPE_TWO gets OneThingCommunityAdapter and every other type gets QACommunityAdapter.
	    // Other methods cast getListAdapter() by type on the same rule.
	    return (mArticleType == QDArticle.TYPE_TWO)? new OneThingCommunityAdapter(getContext(),
	            mArticleId,mArticleType,TAG): new QACommunityAdapter(getContext(), mArticleId,mArticleType,TAG);
	}


	@Override
	public BaseTemplate createTemplate() {
		return new QDTitleBannerTemplate(getContext());
	}

	@Override
	public void loadDataFromNet() {
		super.loadDataFromNet();
		// Requests the page after the cursor mNextId, which is -1 on the first call. The response
		// goes to the base page's mLoadResultListener and is parsed by parseData.
		QDApi.listArticleNotesByTime(mNextId, ZZUser.getMe().getId(), mArticleId, mLoadResultListener,TAG);
	}

	@Override
    public void loadMoreDataFromNet() {
        super.loadMoreDataFromNet();
        // Same request as the first load, but the result goes to the load-more listener, using the
        // cursor left by the previous page.
        QDApi.listArticleNotesByTime(mNextId, ZZUser.getMe().getId(), mArticleId, mLoadMoreResultListener,TAG);
    }

	@Override
	public DataBean parseData(String jsonData) {
		// Both the first-load and load-more responses are parsed by this same call.
		return QDApi.parseArticleComment(jsonData);
	}

	@Override
	public void onDataLoadOKFromNet(DataBean dataBean) {
		super.onDataLoadOKFromNet(dataBean);
		// The first page is not shown yet. It is kept and passed to getTopicAndHot, and the list
		// is filled only when that second request succeeds. If that request fails, nothing is
		// added.
		if(dataBean.mFlag){
		    mAllQDMindNoteList = (List<QDMindNote>) dataBean.mData;
		    getTopicAndHot(mAllQDMindNoteList);
		}
	}
	
	@Override
    public void onDataLoadMoreOKFromNet(DataBean dataBean) {
        super.onDataLoadMoreOKFromNet(dataBean);
        if(dataBean.mFlag){
            List<QDMindNote> mindNoteList = (List<QDMindNote>) dataBean.mData;
            // A positive cursor from the previous page means more can be appended. Otherwise
            // load-more is turned off. For example, a last id of 1 gives a cursor of 0, which
            // counts as the end.
            if(mNextId > 0 ){
                setPageData(mindNoteList,false);
            }else{
                // 没有数据了
                setLoadMoreEnable(false);
                refreshListView();
            }
        }
    }

	/**
	 * The parsed response has the article at index 0 and hot notes after it.
	 */
	private void getTopicAndHot(final List<QDMindNote> allDataList) {
	    QDApi.articleHomePage(ZZUser.getMe().getId(), mArticleId, mArticleType,
                new RequestResultListener() {
               @Override
                    public void requestSuccess(String jsonData) {
                            DataBean dataBean = QDApi.parseTopicAndPopular(jsonData);
                            if(dataBean.mFlag){
                                List<Object> articleList = (List<Object>) dataBean.mData;
                                mArticle = (QDArticle) articleList.get(0);
                                // Replaces the note id from the intent with the article's, which
                                // the collection calls use.
                                mMindNoteId = mArticle.getMindNoteId();
                                mHotDataList = new ArrayList<QDMindNote>();
                                // The hot-notes title is shown only when at least one hot note
                                // follows the article.
                                if(articleList.size() > 1){
                                	for(int i = 1;i<articleList.size();i++){
    	                                QDMindNote mindNote = (QDMindNote)articleList.get(i);
    	                                mHotDataList.add(mindNote);
    	                            }
                                	initTop(mArticle, true);
                                }else{
                                	initTop(mArticle, false);
                                }
                            }
                            
                            // A failed parse stops here, before mHotDataList is used; it would
                            // still be null on a first load.
                            if(!dataBean.mFlag){
                                return;
                            }
                            // An empty note of type 1 goes after the hot notes. It sits between
                            // them and the time-ordered notes, and counts in mHotDataList's size.
                            QDMindNote mindNote = new QDMindNote();
                            mindNote.setType(1);
                            mHotDataList.add(mindNote);
                            
                            // Merged order is hot notes, the type-1 entry, then the first page.
                            // flag true makes setPageData replace the adapter's data rather than
                            // append to it.
                            dataList = new ArrayList<QDMindNote>();
                            dataList.addAll(mHotDataList);
                            dataList.addAll(allDataList);
                            setPageData(dataList, true);
                            // Runs after mMindNoteId is updated, so the menu and status query use
                            // the article's note id.
                            initCollectInfo();
                        }
                   
                        @Override
                        public void requestError(VolleyError e) {
                        }
                }, TAG);
    }

	/**
	 * Builds the share payload: the text depends on type and the given count, and the picture
	 * falls back to a default when mNotePic is null or empty. For other types the URL stays empty
	 * and the text is unset. The number 2 is passed to ShareDialog as is.
	 */
	public void shareActivity(int num) {
		String url = "";
		OfficialActivity officialActivity = new OfficialActivity();
		if (mArticleType == QDArticle.TYPE_TWO) {
			url ="http://api.habit.example/v2.php/Article/shareArticleNotes?article_id="+mArticleId+"&&article_type="+mArticleType;
			officialActivity.text = "已经有" + num + "名小伙伴完成了本期尝试啦";
		} else if (mArticleType == QDArticle.TYPE_THREE) {
			url ="http://api.habit.example/v2.php/Article/shareArticleNotes?article_id="+mArticleId+"&&article_type="+mArticleType;
			officialActivity.text = "本期已产生" + num + "个答案";
		}
		if (TextUtils.isEmpty(mNotePic)) {
			officialActivity.picture = "http://203.0.113.10/public/uploads/share/share_app.png";
		} else {
			officialActivity.picture = mNotePic;
		}
		// Reads mArticle, so this works only after the article has loaded.
		officialActivity.title = mArticle.getmArticleTitle();
		officialActivity.url = url;
		ShareDialog shareDialog = new ShareDialog(mContext, officialActivity,2);
		shareDialog.show();
	}
	
	private void initTop(final QDArticle article,boolean isHasHot){
	    String imageUrl = article.getmImgurl();
	    // Sets the shared count that later adds, deletes and the share text all start from.
	    num = article.getNum();
	    String habitName = article.getmHabitName();
	    String title = article.getTitle();
	    int readNum = article.getReadNum();
	    String prizeDesc = article.getmPrizeDesc();
	    String prizeName = article.getmPrizeName();
	    String prizeImage = article.getmPrizeImage();
	    int isPublish = article.getmIsPublish();
	    String articleDesc = article.getmArticleDesc();
	    String nickName = article.getUser().getNickName();
	    String articleTitle = article.getmArticleTitle();
	    ((QDTitleBannerTemplate) getTemplate()).setTitle(title);
	    ImageLoader.loadImage(imageUrl, ivQDTopic, true);
        if (mArticleType == QDArticle.TYPE_TWO) {
            mTvFinishCount.setText("已有" +num + "人完成小事");
            mTvAskUser.setVisibility(View.GONE);
            mPrizeHome.setVisibility(View.GONE);
            initCommunityHotTitle(isHasHot, "热门记录");
            initTvStartUser(article, nickName);
        } else if (mArticleType == QDArticle.TYPE_THREE) {
            mTvFinishCount.setText("共" + num +"个答案");
            // initTvAsk below sets this view's text again with a clickable name, so that version
            // is the one shown.
            mTvAskUser.setText(Html.fromHtml("<font color='#3dcc89'>"+nickName+"</font> 问 "+"「"+habitName+"」"+ " 的人："));
            mTvStartedUser.setVisibility(View.GONE);
            // A prize image given as the text "null" hides the prize block. Any other value shows
            // the image, name and description.
            if(!prizeImage.equals("null")){
            	 mPrizeHome.setVisibility(View.VISIBLE);
                 ImageLoader.loadImage(prizeImage, mIvPrize, true);
                 mTvPrizeName.setText(prizeName);
                 mTvPrizeDesc.setText(prizeDesc);
            }else{
            	mPrizeHome.setVisibility(View.GONE);
            }
            initCommunityHotTitle(isHasHot, "热门回答");
            initTvAsk(habitName,nickName);
        }
        mTvLookOverCount.setText(String.valueOf(readNum));
        mTvContent.setText(articleDesc);
        // An isPublish of 1 locks the tab and greys it. The touch listener then swallows taps on
        // it.
        if(isPublish == 1){
            bottomTab.setClickable(false);
            bottomTextView.setText("你已记录本次尝试");
            bottomTab.setBackgroundColor(Color.parseColor("#ced7d9"));
        }
        // Only the TYPE_TWO adapter receives the share picture and title.
        if(mArticleType == QDArticle.TYPE_TWO){
        	((OneThingCommunityAdapter) getListAdapter()).setShareData(mNotePic,articleTitle);
        }
        // Shows the tab now that the header is filled, undoing the hide from the layout listener.
        bottomTab.setVisibility(View.VISIBLE);
	}
	
	private void initTvAsk(String habitName,String nickName){
	    // The name starts at index 0, so the spans cover 0 to nickName.length(). For example,
	    // "Ann" makes characters 0–3 green and tappable.
	    String askStr = nickName +"  问 "+habitName;
	    SpannableString ss = new SpannableString(askStr);
	    ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext, UserHPActivity.class);
                // Reads mArticle at tap time, not the value at setup.
                intent.putExtra("extra_user_string", mArticle.getUser().toString());
                intent.putExtra("extra_user_id", mArticle.getUser().getId());
                mContext.startActivity(intent);
            }
        }, 0, nickName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#3dcc89")), 0, nickName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	    ss.setSpan(new MyUnderlineSpan(), 0, nickName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	    mTvAskUser.setText(ss);
	    // Without LinkMovementMethod, a ClickableSpan does not receive taps.
	    mTvAskUser.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	private void initTvStartUser(final QDArticle article,String nickName){
	    // The prefix is three characters plus a space, so the name starts at index 4. With "Ann"
	    // the text is 7 characters long and the spans cover 4–7.
	    String text = "发起者 " + nickName;
	    SpannableString spannable = new SpannableString(text);
	    spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Uses the article captured when the span was built.
                Intent intent = new Intent(mContext, UserHPActivity.class);
                intent.putExtra("extra_user_string", article.getUser().toString());
                intent.putExtra("extra_user_id", article.getUser().getId());
                mContext.startActivity(intent);
            }
        }, 4, text.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	    spannable.setSpan(new MyUnderlineSpan(), 4, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#3dcc89"));
	    spannable.setSpan(color, 4, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    mTvStartedUser.setText(spannable);
	    mTvStartedUser.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	private void initCommunityHotTitle(boolean isHasHot,String content){
	    if(isHasHot){
    		mCommunityTitle.setVisibility(View.VISIBLE);
    		mTvHotTitle.setText(content);
	    }else{
    		mCommunityTitle.setVisibility(View.GONE);
    	}
	}
	
	/**
	 * The cursor becomes the last note's id minus one; for example, last id 120 gives 119. The
	 * data is replaced when flag is set or the adapter is empty, otherwise the page is appended to
	 * the adapter's own list. The total count is updated only on replace.
	 */
	private void setPageData(List<QDMindNote> mindNoteList,boolean flag){
	    if(mindNoteList != null && mindNoteList.size() > 0){
            mNextId = mindNoteList.get(mindNoteList.size()-1).getId() - 1;
            if(mArticleType == QDArticle.TYPE_TWO){
            	List<QDMindNote> curDataList = ((OneThingCommunityAdapter) getListAdapter()).getData();
                if(curDataList == null || curDataList.size() == 0 || flag){
                    ((OneThingCommunityAdapter) getListAdapter()).setData(mindNoteList);
                    ((OneThingCommunityAdapter) getListAdapter()).setAllNoteCount(num);
                }else{
                	curDataList.addAll(mindNoteList);
                }
            }else if(mArticleType == QDArticle.TYPE_THREE){
            	List<QDMindNote> curData = ((QACommunityAdapter) getListAdapter()).getData();
                if(curData == null || curData.size() == 0 || flag){
                    ((QACommunityAdapter) getListAdapter()).setData(mindNoteList);
                    ((QACommunityAdapter) getListAdapter()).setAllNoteCount(num);
                }else{
                	curData.addAll(mindNoteList);
                }
            }
            // More than 9 items enables load-more. On the first load the hot notes and type-1
            // entry count too: 3 hot, 1 type-1 and 6 notes make 10, so load-more is on.
            if(mindNoteList.size() > 9){
                setLoadMoreEnable(true);
            }else{
                setLoadMoreEnable(false);
            }
        }else{
            setLoadMoreEnable(false);
        }
        refreshListView();
        showEmptyView();
	}
	
	private void showEmptyView(){
	    // Adds the empty-state footer when the adapter reports one row and the first page had no
	    // notes. Otherwise it removes the current footer.
	    if(getListAdapter().getCount() == 1 && mAllQDMindNoteList.size() == 0){
	        emptyView = inflateView(R.layout.qd_home_empty,null);
            TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tv_qd_home_empty);
        	if(mArticleType == QDArticle.TYPE_TWO){
            	tvEmpty.setText("暂无尝试，快来抢沙发");
            }else if(mArticleType == QDArticle.TYPE_THREE){
            	tvEmpty.setText("暂无回答，快来抢沙发");
            }
            getListView().addFooterView(emptyView);
        }else{
        	getListView().removeFooterView(emptyView);
        }
	}

	@Override
	protected void initOthers() {
		super.initOthers();
		setOnAddNoteListener(new OnAddNoteListener() {

			@Override
			public void onStartSend() {
				// Locks the tab and starts animated dots while the upload runs. onSendSucceed and
				// onSendFailed stop those dots, so they depend on this call happening first.
				bottomTextView.setText("正在发送");
				bottomTab.setClickable(false);
				jumpingBeans = JumpingBeans.with(bottomTextView).appendJumpingDots().build();

			}

			@Override
			public void onSendSucceed() {
			    // The first successful record removes the empty-state footer.
			    if(emptyView != null){
			        getListView().removeFooterView(emptyView);
			    }
			    jumpingBeans.stopJumping();
			    // Only the TYPE_TWO path fires these callbacks: TYPE_THREE results skip addQDNote
			    // and go straight to addQDNoteAndRefreshUI. The tab is then locked and plays the
			    // slide-and-recolor animation.
			    if(mArticleType == QDArticle.TYPE_TWO){
	    		    bottomTab.setClickable(false);
	                bottomTextView.setText("你已记录本次尝试");
	                bottomAnim(getColor(R.color.act_record_complete));
			    }
				
				
			}

			@Override
			public void onSendFailed() {
			    jumpingBeans.stopJumping();
				// After a failure the tab gets its text back and becomes clickable again, with no
				// animation.
				allowTryAgain(null,false);
			}
		});
		if (mArticleType == QDArticle.TYPE_TWO) {
			((OneThingCommunityAdapter) getListAdapter())
					.setOnNoteDeleteListener(new OneThingCommunityAdapter.OnNoteDeleteListener() {
						@Override
						public void onDelete(QDMindNote mindNote) {
							// Keeps num from going below 0. It then updates the header and adapter
							// totals and removes the note from the first-page list. The tab is
							// re-enabled with its default color, and the empty state is checked
							// again.
							if(num > 0){
							    num--;
							}
							refreshFinishCount();
							((OneThingCommunityAdapter) getListAdapter()).setAllNoteCount(num);
							getListAdapter().notifyDataSetChanged();
							allowTryAgain(mindNote, true);
					        showEmptyView();
						}
			});
		}
	}

	/**
	 * Slides the tab 85dp down from its current layout top. When that ends it sets the new color
	 * and slides the tab back up with a decelerating curve.
	 */
	private void bottomAnim(final int newColor) {
		final int top_y = bottomTab.getTop();
		final ObjectAnimator translationDown = ObjectAnimator.ofFloat(bottomTab, "y",
				new float[] { top_y, Tool.dip2px(85) + top_y});
		translationDown.setInterpolator(new AccelerateInterpolator());
		translationDown.setDuration(400L);
		translationDown.setRepeatCount(0);
		translationDown.start();
		
		translationDown.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// The listener removes itself before restarting, so the end of the upward slide
				// does not trigger another cycle.
				translationDown.removeListener(this);
				translationDown.setFloatValues(top_y +Tool.dip2px(85), top_y);
				bottomTab.setBackgroundColor(newColor);
				translationDown.setInterpolator(new DecelerateInterpolator());
				translationDown.start();
				
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});

	}

	/**
	 * Removing the note from mAllQDMindNoteList lets showEmptyView see an empty first page after a
	 * delete. Passing allowAnim also restores the default tab color through bottomAnim.
	 */
	private void allowTryAgain(QDMindNote mindNote,boolean allowAnim) {
		if(mindNote != null){
			mAllQDMindNoteList.remove(mindNote);
		}
		bottomTextView.setText("完成并记录");
		bottomTab.setClickable(true);
		if (allowAnim) {
			bottomAnim(getColor(R.color.m2));
		}
	}

	/**
	 * onStartSend fires first, then either onSendSucceed or onSendFailed.
	 */
	private interface OnAddNoteListener {
		void onStartSend();

		void onSendSucceed();

		void onSendFailed();
	}

	public void setOnAddNoteListener(OnAddNoteListener l) {
		this.mOnAddNoteListener = l;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ANSWER) {
			if (data != null) {
				CheckInParams checkInParams = (CheckInParams) data.getParcelableExtra("check_in_params");
				
				// Only results with check-in params and result code 32776 are handled. Anything
				// else under REQUEST_ANSWER is ignored.
				if (checkInParams != null && resultCode == 32776) {
				    if (mArticleType == QDArticle.TYPE_TWO){
    					// The crop data may be absent, and later code checks mCropImageData for
    					// null.
    					CropImageData cropImageData = (CropImageData) data.getParcelableExtra("data");
    					mCropImageData = cropImageData;
    					
    					// 添加记录
                        if (mOnAddNoteListener != null) {
                            mOnAddNoteListener.onStartSend();
                        }
                        
                        try {
                            // A local note is built from the check-in params, turned into a
                            // string, then parsed back by addQDNote from index 0. Exceptions are
                            // only printed, which leaves the tab in its sending state.
                            QDMindNote mindNote = QDMindNote.toMindNote(0,ZZUser.getMe().getId(),
                                    checkInParams.getNote(),checkInParams.getImgPath(),
                                    checkInParams.getImgPath(),mCropImageData==null?null:mCropImageData.getCropPath(),
                                    System.currentTimeMillis(),0,0,1,1);
                            List<Object> list = new ArrayList<Object>();
                            list.add(mindNote.toString());
                            addQDNote(list);
                            // Position mHotDataList.size()+1 accounts for the header row. With 3
                            // hot notes mHotDataList holds 4 entries, so position 5 is the first
                            // row after them, if each data item is one row.
                            if(mHotDataList != null){
                                getListView().setSelection(mHotDataList.size()+1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
				    }else if(mArticleType == QDArticle.TYPE_THREE){
				        // TYPE_THREE gets the finished note from the extra and inserts it
				        // directly, with no upload from this page.
				        QDMindNote newMindNote =  (QDMindNote) data.getSerializableExtra("new_mind_note");
				        addQDNoteAndRefreshUI(newMindNote);
				        if(mHotDataList != null){
				            // Waits 80ms so the scroll runs after the list has refreshed.
				            // smoothScrollToPositionFromTop needs API 11, hence the annotation.
				            getListView().postDelayed(new Runnable() {
                                @TargetApi(11) 
                                @Override
                                public void run() {
                                    getListView().smoothScrollToPositionFromTop(mHotDataList.size()+1 , 0);
                                    getListView().setSelection(mHotDataList.size()+1);
                                }
                            }, 80);
                        }
				    }
				}
			}
		}else if(requestCode == REQUEST_LAUNCH){
		    if(resultCode == Activity.RESULT_OK ) {
                setTemplateRightSeconImg(false);
            }
		}else if(requestCode == REQUEST_QD_DETAIL_PAGE){
	        // pop() takes the note out of the application-wide transporter. The list is then
	        // refreshed.
	        QDMindNote qdMindNote = getApplication().getQDMindNoteTransporter().pop();
	        if(mArticleType == QDArticle.TYPE_TWO){
	        	List<QDMindNote> qdMindNoteList = ((OneThingCommunityAdapter) getListAdapter()).getData();
	        	if(qdMindNote != null  && qdMindNoteList.size() > 0){
	        		for(QDMindNote mindNote : qdMindNoteList){
	        			if(mindNote.getId() == qdMindNote.getId()){
	        			}
	        		}
	        	}
	        }
	        refreshListView();
	    }
	}
	
	/**
	 * 添加一条记录并刷新界面
	 */
	private void addQDNoteAndRefreshUI(QDMindNote qdMindNote){
	    // The new note goes at index mHotDataList.size(), after the hot notes and type-1 entry and
	    // ahead of older notes. With 2 hot notes that index is 3. An empty adapter just gets the
	    // one-item list.
	    num++;
        List<QDMindNote> newMindNoteList = new ArrayList<QDMindNote>();
        newMindNoteList.add(qdMindNote);
        if(mArticleType == QDArticle.TYPE_TWO){
        	List<QDMindNote> curDataList = ((OneThingCommunityAdapter) getListAdapter()).getData();
            if(curDataList == null || curDataList.size() == 0 ){
                ((OneThingCommunityAdapter) getListAdapter()).setData(newMindNoteList);
            }else{
            	curDataList.addAll(mHotDataList.size(),newMindNoteList);
            }
            ((OneThingCommunityAdapter) getListAdapter()).setAllNoteCount(num);
        }else if(mArticleType == QDArticle.TYPE_THREE){
        	List<QDMindNote> curData = ((QACommunityAdapter) getListAdapter()).getData();
            if(curData == null || curData.size() == 0 ){
                ((QACommunityAdapter) getListAdapter()).setData(newMindNoteList);
            }else{
            	curData.addAll(mHotDataList.size(),newMindNoteList);
            }
            ((QACommunityAdapter) getListAdapter()).setAllNoteCount(num);
        }
        // The header count, list and empty state are all updated after the insert, so the footer
        // is removed once a note exists.
        refreshFinishCount();
        refreshListView();
        showEmptyView();
	}
	
	/**
     * 上传该用户发布的记录
     */
	private void addQDNote(List<Object> data) {
        // Parses back the string built in onActivityResult. Only the note text is used from it.
        QDMindNote qdMindNote = QDMindNote.fromString((String) data.get(0));
        File imageFile = null;
        // Without crop data, the crop values stay 0 and no image file is sent.
        int startPosX=0 ,startPosY=0,cropHeight=0,cropWidth=0;
        if (mCropImageData != null) {
            String opath = mCropImageData.getOrgPath();
            startPosX = mCropImageData.getStartPosX();
            startPosY = mCropImageData.getStartPosY();
            cropWidth = mCropImageData.getCropWidth();
            cropHeight = mCropImageData.getCropHeight();
            if (!TextUtils.isEmpty(opath)) {
                imageFile = new File(opath);
            }
        }
        // A final copy so the callback can delete the uploaded file.
        final File mImageFile = imageFile;
        QDApi.addArticleNote(ZZUser.getMe().getId(),mArticleId,mArticleType,qdMindNote.getNote(),mImageFile,
                startPosX,startPosY,cropWidth,cropHeight,new RequestResultListener() {
                    @Override
                    public void requestSuccess(String jsonData) {
                        DataBean bean = QDApi.parseAddNote(jsonData);
                        // On success, temporary images are deleted and the media scanner is asked
                        // to rescan their paths. With cropping, both the cropped and original
                        // files go; without crop data, only mImageFile is removed.
                        if (bean.mFlag) {
                            try {
                                if(mCropImageData != null){
                                    if (mCropImageData.isCrop()) {
                                        File file = new File(mCropImageData.getCropPath());
                                        if (file != null && file.exists()) {
                                            file.delete();
                                            FileTool.requestScanFileForAdd(getContext(), mCropImageData.getCropPath());
                                        }

                                        try {
                                            File orgFile = new File(mCropImageData.getOrgPath());
                                            if (orgFile != null && orgFile.exists()) {
                                                orgFile.delete();
                                                FileTool.requestScanFileForAdd(getContext(), mCropImageData.getOrgPath());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }else{
                                        if(mImageFile!= null && mImageFile.exists()){
                                            mImageFile.delete();
                                            FileTool.requestScanFileForAdd(getContext(), mImageFile.getPath());
                                        }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after cleanup. Cleanup exceptions are only printed and do not
                            // block the success path.
                            recordSuccess(bean);
                        } else {
                            // A server-side failure resets the tab through recordError, then
                            // reports the response status and info.
                            recordError();
                            try {
                                MindNoteAPI.sendErrorMsg(bean.mStatus, bean.mInfo, "", TAG);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    @Override
                    public void requestError(VolleyError e) {
                        // Network errors also reset the tab and are reported with a fixed code and
                        // the exception message.
                        recordError();
                        MindNoteAPI.sendErrorMsg(5001, "请求出错", e.getMessage(), TAG);
                    }
                });
    }


	private void recordSuccess(DataBean bean) {
		// The server's copy of the note is inserted, not the local one; a null note is skipped by
		// addNewData.
		QDMindNote mindNote = (QDMindNote) bean.mData;
		addNewData(mindNote);
		if (mOnAddNoteListener != null) {
			mOnAddNoteListener.onSendSucceed();
		}
    }
	
	private void recordError() {
		// Shows a long toast, then lets the listener restore the tab.
		Toast.makeText(getContext(), "记录发送失败，请重新发送！", Toast.LENGTH_LONG).show();
		if (mOnAddNoteListener != null) {
			mOnAddNoteListener.onSendFailed();
		}
	}

	public void addNewData(QDMindNote mindNote) {
		// A null note changes nothing.
		if (mindNote != null) {
		    addQDNoteAndRefreshUI(mindNote);
		}
	}
	
	/**
     *刷新完成人数
     */
	public void refreshFinishCount(){
	    // Uses the same texts as initTop, so the two must change together. For example, num 5
	    // shows the same count as the header did after loading.
	    if (mArticleType == QDArticle.TYPE_TWO) {
            mTvFinishCount.setText("已有" +num + "人完成小事");
        } else if (mArticleType == QDArticle.TYPE_THREE) {
            mTvFinishCount.setText("共" + num +"个答案");
        }
	}

}
