/*
 * Hosts an auction community screen whose pager holds two list pages, newest notes at index 0 and
 * hottest at index 1, and keeps a shared header and a sliding bottom bar in step with them.
 * getHeaderData fetches the activity info through AuctionAPI and hands it to both pages' headers
 * and adapters, the title template's share button and refreshActivityAndUserStatus, which decides
 * whether the bottom bar shows and what it says. Scroll, send, delete and page-change callbacks
 * from both pages drive one animator, translationDown, and share the fields top_y, status and
 * isSending. These listeners depend on mFooterView and translationDown, which initOthers creates,
 * and on top_y, which is only known after the bar's first layout. Results from launched screens
 * either post a delayed message that removes a deleted note from both lists or trigger a new
 * header fetch.
 */
package com.ralneria.zz.events.auctionActivity.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.events.auctionActivity.activity.AuctionRecordActivity;
import com.ralneria.zz.events.auctionActivity.activity.AuctionUserDetailActivity;
import com.ralneria.zz.events.auctionActivity.activity.KeywordAuctionActivity;
import com.ralneria.zz.events.auctionActivity.activity.OfferActivity;
import com.ralneria.zz.events.auctionActivity.adapter.AuctionMindNoteAdapter;
import com.ralneria.zz.events.auctionActivity.api.AuctionAPI;
import com.ralneria.zz.events.auctionActivity.entity.AuctionCommunityInfo;
import com.ralneria.zz.events.auctionActivity.entity.AuctionInfo;
import com.ralneria.zz.events.auctionActivity.entity.AuctionMindNote;
import com.ralneria.zz.events.auctionActivity.entity.gameresult.AuctionKey;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.fightingactivity.widget.JumpingBeans;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.page.PagerPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.ShareDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AuctionCommunityPagerPage extends PagerPage {
    /**
     * Intent extra keys read in analyzeIntent; the caller supplies the auction info, the visitor
     * flag and an optional date for the hot page.
     */
    public static final String EXTRA_AUCTION_INFO = "auction_info";

    public static final String EXTRA_IS_YOUKE = "is_youke";

    public static final String EXTRA_DATE_OF_THE_BEST_EACH_DAY = "date_of_the_best_each_day";

    /**
     * Request code handled in onActivityResult together with REQUEST_2_USER_DETAIL; both carry the
     * same delete extras back.
     */
    public static final int REQUEST_2_COMMUNITY_DETAIL = 3;

    private static final int REQUEST_2_USER_DETAIL = 1;

    private static final int REQUEST_AUCTION = 4;

    /**
     * Message code posted from onActivityResult and handled in handleMessage to remove a deleted
     * note after a short delay.
     */
    private static final int MSG_DELAYOU_REFRESH = 2;

    /**
     * Status codes passed to OnDataChangeListener.onSendData; the new page's listener treats any
     * value other than START or END as a failure.
     */
    public static final int MSG_SEND_STATUS_START = 0;

    public static final int MSG_SEND_STATUS_END = 1;

    public static final int MSG_SEND_STATUS_FAIL = 2;

    private static final String TAG = "AuctionCommunityPagerPage";

    private AuctionInfo auctionInfo;

    /**
     * Taken from auctionInfo in analyzeIntent and passed to both pages and every header request;
     * it stays 0 when the auction info extra is absent.
     */
    private int activityId;

    private boolean isYouKe;

    /**
     * Latest parsed header data; null until the first successful header fetch, and replaced again
     * whenever a header click re-fetches it.
     */
    private AuctionCommunityInfo auctionCommunityInfo;
    private AuctionCommunityNewPage mNewPage;
    private AuctionCommunityHotPage mHotPage;
    private TextView mFooterText;
    private View mFooterView;
    private ObjectAnimator translationDown;

    private LoadingDialog loading;

    private JumpingBeans jumpingBeans;

    /**
     * True between a START and an END send status; while it is true, the scroll listeners leave
     * the bottom bar where it is.
     */
    private boolean isSending;
    /**
     * A non-empty value selects the dated hot page constructor and, once the activity has ended,
     * makes the pager open on the hot page.
     */
    private String dateOfTheBest;

    public AuctionCommunityPagerPage(Context context) {
        super(context);
    }

    /**
     * Top of the bottom bar in pixels, measured once after its first layout; 0 means not yet
     * measured, and every animation path refuses to start while it is 0.
     */
    private int top_y = 0;

    /**
     * Direction the bar last moved: UP means shown, DOWM means hidden. Scroll listeners only hide
     * from UP and only show from DOWM, so repeated scroll events in one direction do not restart
     * the animation.
     */
    private AnimationStatus status = AnimationStatus.UP;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_DELAYOU_REFRESH:
                animationUpAndDown(false);//底部栏滑动消失
                // obj holds the boxed long put there in onActivityResult; the cast unboxes it.
                long deletedMindNoteId = (long) msg.obj;
                removeDeletedMindNote(mHotPage, deletedMindNoteId);
                removeDeletedMindNote(mNewPage, deletedMindNoteId);
                break;
        }
    }

    /**
     * Scans the page's adapter data for the first note with the given id, removes it and refreshes
     * that list; an empty or null list, or an id not found, leaves the page unchanged.
     */
    private void removeDeletedMindNote(AsyncLoadBetterListViewPage page, long deletedMindNoteId) {
        AuctionMindNoteAdapter adapter = (AuctionMindNoteAdapter) page.getListAdapter();
        List<AuctionMindNote> auctionMindNoteList = adapter.getData();
        if (auctionMindNoteList != null && auctionMindNoteList.size() > 0) {
            for (int i = 0; i < auctionMindNoteList.size(); i++) {
                AuctionMindNote auctionMindNote = (AuctionMindNote) adapter.getItem(i);
                if (auctionMindNote != null && auctionMindNote.getId() == deletedMindNoteId) {
                    // Returning right after the removal keeps the index loop from running on over
                    // the shortened list, and limits the removal to one note.
                    adapter.getData().remove(auctionMindNote);
                    page.refreshListView();
                    return;
                }
            }
        }
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        Intent intent = getIntent();
        isYouKe = intent.getBooleanExtra(EXTRA_IS_YOUKE, false);
        auctionInfo = intent.getParcelableExtra(EXTRA_AUCTION_INFO);
        if (auctionInfo != null) {
            activityId = auctionInfo.getActivityId();
        }
        dateOfTheBest = intent.getStringExtra(EXTRA_DATE_OF_THE_BEST_EACH_DAY);

        // Created here so that the header click listeners set up later in getHeaderData can show
        // and dismiss it.
        loading = new LoadingDialog(getContext());
    }

    @Override
    public void addPages() {
        if (!TextUtils.isEmpty(dateOfTheBest)) {
            mHotPage = new AuctionCommunityHotPage(getContext(), activityId, dateOfTheBest);
        } else {
            mHotPage = new AuctionCommunityHotPage(getContext(), activityId);
        }
        mNewPage = new AuctionCommunityNewPage(getContext(), activityId);
        addPage(mNewPage, "");
        addPage(mHotPage, "");
        // A limit of 2 keeps both list pages alive, so their adapters and scroll positions survive
        // while the other page is shown.
        setOffScreenPageLimit(2);
        setOnViewPagerPaddingEnable(false);

        // The first header fetch starts here; its success also sets up the share button and header
        // click listeners.
        getHeaderData();

        mNewPage.setOnDataChangeListener(new OnDataChangeListener() {//mNewPage监听器
            @Override
            public void onRefreshData() {
                getHeaderData();
            }

            @Override
            public void onSendData(int sendStatus) {
                // START shows the sending text with jumping dots and locks the bar against scroll
                // animations until END arrives.
                if (sendStatus == MSG_SEND_STATUS_START) {//发送状态
                    mFooterText.setText("正在发送");        //发送中的显示状态（底部bar显示状态）
                    jumpingBeans = JumpingBeans.with(mFooterText)
                            .appendJumpingDots()
                            .build();
                    isSending = true;                  //锁定不执行滑动动画

                } else if (sendStatus == MSG_SEND_STATUS_END) {//发送成功
                    // jumpingBeans is only assigned on START, so END expects a START to have come
                    // before it.
                    jumpingBeans.stopJumping();
                    isSending = false;
                    // With isAdd true, the hide animation's end marks the user as published, so
                    // the bar comes back with the finished text and stops taking clicks.
                    animationUpAndDown(true); //底部滑动消失
                    getHeaderData();
                } else {
                    // On failure the bar shows the record prompt again.
                    mFooterText.setText(getString(R.string.auction_to_record));//在发送失败情况下
                }
            }

            @Override
            public void onChangePage(final int page) {//点击最热按钮后切换页面
                // Copies the current scroll offset to the other page before switching, so the
                // target list appears at the same place; after 120 ms the pager switches and the
                // page being left scrolls back to the top.
                mHotPage.setScrollY(mNewPage.getScrollY(mNewPage.getChildPosition()));
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentPage(page);
                        // The runnable is already running when this executes; removing it only
                        // clears any other pending post of the same instance.
                        mViewPager.removeCallbacks(this);
                        mNewPage.moveToTop();
                    }
                }, 120);
            }
        });

        mHotPage.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onRefreshData() {
                getHeaderData();
            }

            @Override
            public void onSendData(int sendStatus) {//对数据动作的监听器

            }

            @Override
            public void onChangePage(final int page) {//点击最新按钮后切换页面
                // Mirror of the new page's handler: the new page takes the hot page's offset, and
                // the hot page returns to its top after the switch.
                mNewPage.setScrollY(mHotPage.getScrollY(mNewPage.getChildPosition()));
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentPage(page);
                        mViewPager.removeCallbacks(this);
                        mHotPage.moveToTop();
                    }
                }, 120);
            }
        });

        // Scrolling up hides the bar by moving its y from top_y to top_y plus 56 dp; scrolling
        // down reverses that. For example, with top_y at 1000 and Tool.dip2px(56) returning 168,
        // the hide runs from 1000 to 1168 and the show from 1168 back to 1000.
        mNewPage.setOnSlidingListener(new BaseListView.OnSlidingListener() {//mNewPage滑动监听器
            @Override
            public void onSlidingUp() {
                if (!isSending) {                               //不在发送中
                    if (mFooterView.getVisibility() == View.VISIBLE) {     //如果Footer可见
                        if (status == AnimationStatus.UP) {   //如果Footer处于上升状态
                            // Both conditions are needed: without a measured top the values would
                            // be wrong, and a scroll while the animator runs is ignored rather
                            // than restarting it midway.
                            if (top_y != 0 && !translationDown.isStarted()) { //如果top_y（Footer顶部Y轴坐标）不为0
                                translationDown.setFloatValues(top_y, top_y + Tool.dip2px(56));//向下运动隐藏
                                status = AnimationStatus.DOWM;//标志状态位向下运动
                                translationDown.setInterpolator(new AccelerateInterpolator());
                                translationDown.start();//开始运动
                            }
                        }

                    }
                }
            }

            @Override
            public void onSlidingDown() {
                if (!isSending) {
                    if (mFooterView.getVisibility() == View.VISIBLE) {
                        if (status == AnimationStatus.DOWM) {          //如果Footer处于向下运动状态
                            if (top_y != 0 && !translationDown.isStarted()) { //top_y不为0且动画未在运行
                                translationDown.setFloatValues(top_y + Tool.dip2px(56), top_y);//向上运动显现
                                status = AnimationStatus.UP;                 //标志位改成向上运动
                                translationDown.setInterpolator(new DecelerateInterpolator());
                                translationDown.start();             //运动开始
                            }
                        }
                    }
                }
            }
        });
        // Same logic as the new page's sliding listener; because both pages share status and the
        // one animator, the bar keeps one state across page switches.
        mHotPage.setOnSlidingListener(new BaseListView.OnSlidingListener() {//mHotPage滑动监听器
            @Override
            public void onSlidingUp() {
                if (!isSending) {
                    if (mFooterView.getVisibility() == View.VISIBLE) {
                        if (status == AnimationStatus.UP) {
                            if (top_y != 0 && !translationDown.isStarted()) {
                                translationDown.setFloatValues(top_y, top_y + Tool.dip2px(56));
                                status = AnimationStatus.DOWM;
                                translationDown.setInterpolator(new AccelerateInterpolator());
                                translationDown.start();
                            }
                        }

                    }
                }
            }

            @Override
            public void onSlidingDown() {
                if (!isSending) {
                    if (mFooterView.getVisibility() == View.VISIBLE) {
                        if (status == AnimationStatus.DOWM) {
                            if (top_y != 0 && !translationDown.isStarted()) {
                                translationDown.setFloatValues(top_y + Tool.dip2px(56), top_y);
                                status = AnimationStatus.UP;
                                translationDown.setInterpolator(new DecelerateInterpolator());
                                translationDown.start();
                            }
                        }
                    }
                }
            }
        });

        //ImgeNote删除监听器
        mNewPage.setOnDeleteNoteListener(new AuctionMindNoteAdapter.OnDeleteNoteListener() {
            @Override
            public void showAddImgNoteBtn(long deletedMindNoteId) {
                animationUpAndDown(false);//底部滑动消失
            }

            @Override
            public void onExitDetailPage(long deletedMindNoteId) {
            }
        });
        mHotPage.setOnDeleteNoteListener(new AuctionMindNoteAdapter.OnDeleteNoteListener() {
            @Override
            public void showAddImgNoteBtn(long deletedMindNoteId) {
                animationUpAndDown(false);//底部滑动消失
            }

            @Override
            public void onExitDetailPage(long deletedMindNoteId) {
            }
        });

    }

    //获取头部数据
    private void getHeaderData() {
        // Fetches the activity info asynchronously; only a response whose flag is set changes
        // anything, and a failed or unflagged response leaves the header as it was.
        AuctionAPI.getActivityAuctionInfo(activityId, new RequestResultListener() {
            @Override
            public void requestSuccess(String s) {//请求成功后分析数据，进行头部数据填充
                DataBean bean = AuctionAPI.parseActivityAuctionInfo(s);//解析活动数据
                if (bean.mFlag) {
                    auctionCommunityInfo = (AuctionCommunityInfo) bean.mData;

                    ((ACTTitleBannerTemplate) getTemplate())
                            .setLeftText(auctionCommunityInfo.getAuctionActivity().getActivityName());//设置头部活动名
                    // The same key object goes to both adapters, so both lists use the same
                    // keywords.
                    AuctionKey key = auctionCommunityInfo.getAuctionActivity().getKey();//获取活动关键字
                    ((AuctionMindNoteAdapter) mNewPage.getListAdapter()).setKey(key);

                    ((AuctionMindNoteAdapter) mHotPage.getListAdapter()).setKey(key);
                    ((ACTTitleBannerTemplate) getTemplate())
                            .setOnRightMoreBtnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {//添加分享功能

                                    // Finds the entry of the key's date map that matches the
                                    // activity's current date and builds the share text from its
                                    // first three keywords; if no date matches, no dialog opens.
                                    String curDate = auctionCommunityInfo.getAuctionActivity().getCurDate();
                                    AuctionKey auctionKey = auctionCommunityInfo.getAuctionActivity().getKey();
                                    Map<String, List<String>> listMap = auctionKey.getListMap();
                                    for (Iterator<Map.Entry<String, List<String>>> iterator
                                            = listMap.entrySet().iterator(); iterator.hasNext(); ) {
                                        Map.Entry<String, List<String>> entry = iterator.next();
                                        String date = entry.getKey();
                                        if (curDate.equals(date)) {
                                            String shareImage = auctionCommunityInfo.getAuctionActivity().getShareImage();
                                            List<String> keyList = entry.getValue();
                                            OfficialActivity officialActivity = new OfficialActivity();
                                            officialActivity.title = " 给你3个词，你能画出什么？";
                                            // keyList.get(2) requires the matched entry to hold at
                                            // least three keywords.
                                            officialActivity.text = "今日关键词【" + keyList.get(0) + "," + keyList.get(1) + "," + keyList.get(2) + "】";
                                            // An empty share image from the server is replaced by
                                            // a fixed default picture.
                                            if (TextUtils.isEmpty(shareImage)) {
                                                shareImage = "http://203.0.113.10/app/public/uploads/share/app.png";
                                            }
                                            officialActivity.picture = shareImage;
                                            officialActivity.url = "http://api.example/app/v2.php/Auction/shareLastNotes?activity_id="
                                                    + auctionCommunityInfo.getAuctionActivity().getId();
                                            ShareDialog shareDialog = new ShareDialog(getContext(), officialActivity, ShareDialog.SHARE_TYPE_SHARE_ACTIVITY);
                                            shareDialog.show();
                                            break;
                                        }
                                    }
                                }
                            });

                    // Header and bottom bar are refreshed only after the template and adapters
                    // have the new data.
                    refreshActivityAndUserStatus();

                    // This local copy, taken from the response, shadows the field; the click
                    // listeners below use it rather than the id from the intent.
                    final int activityId = auctionCommunityInfo.getAuctionActivity().getId();
                    // Listeners are cleared and set again on each successful fetch, so each header
                    // click uses the id from the most recent response.
                    mNewPage.setOnHeaderClickListener(null);
                    mHotPage.setOnHeaderClickListener(null);
                    mNewPage.setOnHeaderClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // loading is dismissed on a successful, flagged response or on an
                            // error. A false flag leaves it showing.
                            loading.show();
                            // The info is fetched again on click so the chosen screen reflects the
                            // auction status at click time, not at page load.
                            AuctionAPI.getActivityAuctionInfo(activityId, new RequestResultListener() {
                                @Override
                                public void requestSuccess(String s) {
                                    DataBean bean = AuctionAPI.parseActivityAuctionInfo(s);
                                    if (bean.mFlag) {
                                        auctionCommunityInfo = (AuctionCommunityInfo) bean.mData;
                                        int auctionStatus = auctionCommunityInfo.getAuctionActivity().getAuctionStatus();
                                        int auctionId = auctionCommunityInfo.getAuctionActivity().getAuctionId();
                                        int activityId = auctionCommunityInfo.getAuctionActivity().getId();
                                        loading.dismiss();
                                        startAuctionPage(auctionStatus, auctionId, activityId);
                                    }
                                }

                                @Override
                                public void requestError(VolleyError volleyError) {
                                    loading.dismiss();
                                }
                            }, TAG);
                        }
                    });

                    // Same click handling as the new page's header, using the same captured
                    // activity id.
                    mHotPage.setOnHeaderClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loading.show();
                            AuctionAPI.getActivityAuctionInfo(activityId, new RequestResultListener() {
                                @Override
                                public void requestSuccess(String s) {
                                    DataBean bean = AuctionAPI.parseActivityAuctionInfo(s);
                                    if (bean.mFlag) {
                                        auctionCommunityInfo = (AuctionCommunityInfo) bean.mData;
                                        int auctionStatus = auctionCommunityInfo.getAuctionActivity().getAuctionStatus();
                                        int auctionId = auctionCommunityInfo.getAuctionActivity().getAuctionId();
                                        int activityId = auctionCommunityInfo.getAuctionActivity().getId();
                                        loading.dismiss();
                                        startAuctionPage(auctionStatus, auctionId, activityId);
                                    }
                                }

                                @Override
                                public void requestError(VolleyError volleyError) {
                                    loading.dismiss();
                                }
                            }, TAG);
                        }
                    });
                }
            }

            // Errors are ignored; the header keeps whatever the last successful fetch set.
            @Override
            public void requestError(VolleyError volleyError) {

            }
        }, TAG);
    }

    /**
     * Status 0 opens KeywordAuctionActivity and any other status opens OfferActivity; both get the
     * same three extras and REQUEST_AUCTION, which onActivityResult answers with a new header
     * fetch.
     */
    private void startAuctionPage(int auctionStatus, int auctionId, int activityId) {

        Intent intent = new Intent();
        if (auctionStatus == 0) {
            intent.setClass(getContext(), KeywordAuctionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("activity_id", activityId);
            bundle.putInt("auction_id", auctionId);
            bundle.putInt("auction_status", auctionStatus);
            intent.putExtras(bundle);
            getActivity().startActivityForResult(intent, REQUEST_AUCTION);
        } else {
            intent.setClass(getContext(), OfferActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("activity_id", activityId);
            bundle.putInt("auction_id", auctionId);
            bundle.putInt("auction_status", auctionStatus);
            intent.putExtras(bundle);
            getActivity().startActivityForResult(intent, REQUEST_AUCTION);

        }
    }

    /**
     * 根据活动和用户状态刷新头部与底部栏
     */
    private void refreshActivityAndUserStatus() {
        // Does nothing until header data has been loaded at least once.
        if (auctionCommunityInfo != null) {
            mNewPage.updateHeader(auctionCommunityInfo);//更新头部
            mHotPage.updateHeader(auctionCommunityInfo);

            // 社区已过
            if (auctionInfo.getActivityStatus() == 2) {
                mFooterView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(dateOfTheBest)) {
                    setCurrentPage(1);
                }
                // 点击查看别人的社区
            } else if (isYouKe) {
                mFooterView.setVisibility(View.GONE);
                // For a visitor the user button in the title is shown only when the response
                // carries a user record and the activity info says the user joined.
                if (auctionCommunityInfo.getAuctionUser() == null || auctionInfo.getJoinActivity() == 0) {
                    ((ACTTitleBannerTemplate) getTemplate()).setRightUserImgVisibility(View.GONE);
                } else {
                    ((ACTTitleBannerTemplate) getTemplate()).setRightUserImgVisibility(View.VISIBLE);
                }
            } else if (auctionInfo.getActivityStatus() != 1) { //如果活动不在进行
                mFooterView.setVisibility(View.GONE);
            } else {
                mFooterView.setVisibility(View.VISIBLE);
                // This branch reads getAuctionUser() without a null check, so the active owner
                // view expects the response to carry a user record.
                if (auctionCommunityInfo.getAuctionUser().getIsPublish() == 0) {  //没有发布过感想
                    mFooterText.setText(getString(R.string.auction_to_record));
                    mFooterView.setClickable(true);
                    // A not-yet-published user gets a clickable bar in the prompt color; a
                    // published user gets the finished text, another color and no clicks.
                    mFooterView.setBackgroundColor(getColor(R.color.dialog_cancle_btn));
                } else {
                    mFooterText.setText(getString(R.string.auction_finish_record));
                    mFooterView.setBackgroundResource(R.color.act_record_complete);
                    mFooterView.setClickable(false);
                }
            }
        }
    }


    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext(), "");
    }

    @Override
    protected void initView() {
        super.initView();
        if (isYouKe) {
            ((ACTTitleBannerTemplate) getTemplate()).setRightUserImgVisibility(View.GONE);
        } else {
            ((ACTTitleBannerTemplate) getTemplate()).setOnRightUserBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (auctionCommunityInfo != null) {
                        Intent intent = new Intent(getContext(), AuctionUserDetailActivity.class);
                        intent.putExtra("activity_id", auctionCommunityInfo.getAuctionActivity().getId());
                        intent.putExtra("key", auctionCommunityInfo.getAuctionActivity().getKey());
                        getActivity().startActivityForResult(intent, REQUEST_2_USER_DETAIL);
                    }
                }
            });
        }
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        // The footer is inflated in both branches because the animator and the listeners in
        // addPages refer to it even for visitors.
        mFooterView = inflateView(R.layout.act_footer_community_pager, null);
        mFooterText = (TextView) mFooterView.findViewById(R.id.footer_tv_record);

        // Built while top_y is still 0; every start replaces the values with setFloatValues, and
        // every start is guarded by top_y != 0, so these first values are never played.
        translationDown = ObjectAnimator.ofFloat(mFooterView, "y", top_y, top_y + Tool.dip2px(56));
        translationDown.setInterpolator(new AccelerateInterpolator());
        translationDown.setDuration(400);
        translationDown.setRepeatCount(0);
        // Only the owner's view attaches the bar, as a 56 dp strip pinned to the bottom of the
        // container and brought in front of the pager.
        if (!isYouKe) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Tool.dip2px(56));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mFooterView.setLayoutParams(params);
            ((ViewGroup) getContainerView()).addView(mFooterView);  //添加底部写文页面栏
            mFooterView.bringToFront();

            mFooterView.setOnClickListener(new View.OnClickListener() {  //底部写文页面栏监听
                @Override
                public void onClick(View view) {
                    // Opens the record screen only when the user record exists and nothing has
                    // been published yet.
                    if (auctionCommunityInfo.getAuctionUser() != null &&
                            auctionCommunityInfo.getAuctionUser().getIsPublish() == 0) {
                        startRecordActivity();   //跳转写文页面
                    }
                }
            });

            mFooterView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the touch, so the click listener never fires while
                    // the user record is missing or already published.
                    return auctionCommunityInfo.getAuctionUser() == null
                            || auctionCommunityInfo.getAuctionUser().getIsPublish() != 0;
                }
            });

            // Runs once after the bar's first layout: it stores the bar's top for the animations,
            // removes itself, then hides the bar until refreshActivityAndUserStatus decides to
            // show it.
            mFooterView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    top_y = mFooterView.getTop();
                    mFooterView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mFooterView.setVisibility(View.GONE);
                }
            });
            // INVISIBLE rather than GONE keeps the bar in the layout pass, so getTop() returns its
            // real position in the global layout callback.
            mFooterView.setVisibility(View.INVISIBLE);
        } else {
            // For a visitor the bar is never added to the container and stays GONE.
            mFooterView.setVisibility(View.GONE);
        }
    }

    /**
     * 底部栏滑动展开关闭
     *
     * @param isAdd 为true时标记用户已发布，否则标记未发布
     */
    private void animationUpAndDown(final boolean isAdd) {
        // Plays a full cycle: hide, then on the end update the user's publish flag, refresh the
        // bar and show it again. The listener is removed before the show starts, so the end of the
        // show does not run this handler a second time.
        if (top_y != 0 && !translationDown.isStarted()) {   //top_y初始化为0
            translationDown.setFloatValues(top_y, top_y + Tool.dip2px(56));   //设置Y矢量
            status = AnimationStatus.DOWM;                       //设置移动状态位下落
            translationDown.setInterpolator(new AccelerateInterpolator());
            translationDown.addListener(new Animator.AnimatorListener() {//动画监听器
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {//动画结束后
                    // Without a user record the cycle stops after the hide, leaving the bar down
                    // with status DOWM.
                    if (auctionCommunityInfo.getAuctionUser() != null) {//更新用户信息
                        if (isAdd) {
                            auctionCommunityInfo.getAuctionUser().setIsPublish(1);
                        } else {
                            auctionCommunityInfo.getAuctionUser().setIsPublish(0);
                        }
                        refreshActivityAndUserStatus();
                        translationDown.setFloatValues(top_y + Tool.dip2px(56), top_y);
                        status = AnimationStatus.UP;
                        translationDown.setInterpolator(new DecelerateInterpolator());
                        translationDown.removeAllListeners();
                        translationDown.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            translationDown.start();
        }
    }

    /**
     * The fade transition replaces the default activity animation when the record screen opens.
     */
    protected void startRecordActivity() {//跳转写文页面
        Intent recordIntent = new Intent(getContext(), AuctionRecordActivity.class);
        getActivity().startActivityForResult(recordIntent, AuctionRecordPage.RECORD_REQUEST_CODE);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are acted on; cancelled results change nothing.
        if (resultCode == Activity.RESULT_OK) {


            //想法详情删除
            if (data != null) {
                switch (requestCode) {
                    case REQUEST_2_USER_DETAIL:
                    case REQUEST_2_COMMUNITY_DETAIL:
                        boolean isDelete = data.getBooleanExtra("delete", false);
                        // -1 marks a missing id, so a removal is scheduled only when the delete
                        // flag is set and an id was returned.
                        long deletedMindNoteId = data.getLongExtra("deletedMindNoteId", -1);
                        if (isDelete && deletedMindNoteId != -1) {
                            Message msg = Message.obtain();
                            msg.what = MSG_DELAYOU_REFRESH;
                            msg.obj = deletedMindNoteId;
                            // The message goes through sendMessageToPage with a 60 ms delay and
                            // ends in handleMessage, which hides the bar and removes the note.
                            long delay = 60;
                            sendMessageToPage(msg, delay);
                        }
                        break;
                }
                //竞价完成刷新页面
            } else {
                // An auction result leads to a header fetch only when it comes back without a data
                // intent.
                if (requestCode == REQUEST_AUCTION) {
                    getHeaderData();
                }
            }
        }
    }

    /**
     * Tracks which way the bottom bar last moved; DOWM is the hidden state.
     */
    private enum AnimationStatus {  //动画状态枚举
        UP,
        DOWM
    }

    /**
     * Callbacks from each list page: onRefreshData re-fetches the header, onSendData reports a
     * MSG_SEND_STATUS code, and onChangePage asks the pager to switch to the given index.
     */
    public interface OnDataChangeListener {
        void onRefreshData();

        void onSendData(int type);

        void onChangePage(int page);
    }
}
