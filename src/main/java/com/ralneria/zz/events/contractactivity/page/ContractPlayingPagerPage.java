/*
 * Hosts a two-page pager for one pact, a current page and an all page, with a footer pinned to the
 * bottom and a title banner whose buttons open the user screen and a share dialog. initOthers
 * builds the footer and the banner buttons and fetches share data. addPages creates the child
 * pages, wires their listeners and calls getHeaderData, which fills the page headers and the
 * footer countdown and checks for unread notices. Send status from the current page drives the
 * footer, and isSending blocks footer sliding while a send is in progress. Returning activities
 * always reload the header data.
 */
package com.ralneria.zz.events.contractactivity.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.events.contractactivity.activity.ContractUserActivity;
import com.ralneria.zz.events.contractactivity.api.ContractAPI;
import com.ralneria.zz.events.contractactivity.entity.ContractCountDown;
import com.ralneria.zz.events.contractactivity.entity.ContractGroupStatis;
import com.ralneria.zz.events.contractactivity.entity.ContractShare;
import com.ralneria.zz.events.contractactivity.footer.ContractPlayingFooter;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.fightingactivity.widget.JumpingBeans;
import com.ralneria.zz.events.readactivity.entity.ReadMindNote;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.PagerPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.uiframework.widget.ShareDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;

public class ContractPlayingPagerPage extends PagerPage {
    public static final String EXTRA_ACTIVITY_ID = "activity_id";
    public static final String EXTRA_ACTIVITY_STATUS = "activity_status";
    public static final String EXTRA_CHALLENGE_FAIL = "challenge_fail";
    public static final String EXTRA_ADD_NOT_SUCC = "add_note_succ";
    public static final String EXTRA_JOIN_ACTIVITY = "join_status";
    public static final String EXTRA_SYNC_SUCC = "sync_succ";
    public static final int REQUEST_2_COMMUNITY_DETAIL = 0;
    public static final int REQUEST_2_ADD_DISCUSS_RECORD = 1;
    private static final int REQUEST_2_CHALLENGE = 2;
    public OnAddNoteSuccessListener mOnAddNoteSuccessListener;
    /**
     * Red dot shown on the banner while unread notices exist. It is null until showUserMessage
     * first adds one, and it is removed again when the user button is tapped.
     */
    View redDot;
    private static final String TAG = "ReadCommunityPagerPage";
    private boolean isAddNoteSucc = true;
    private ContractPlayingAllPage hotPage;
    private ContractPlayingCurrentPage newestPage;
    private int mPactId;
    private ContractPlayingFooter playingFooter;
    private long mHabitId;
    private String mHabitName;
    /**
     * True from a send status of 0 until the next success or failure status; while true, list
     * sliding does not move the footer.
     */
    private boolean isSending;
    private JumpingBeans jumpingBeans;
    /**
     * Share content fetched in initOthers. It stays null when the request fails or returns a false
     * flag, and the share button then uses fixed fallback text.
     */
    private ContractShare mShare = null;

    public ContractPlayingPagerPage(Context context) {
        super(context);
    }


    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // Missing extras give pact id 0, habit id 0 and a null name; the name is used in the
        // banner title.
        mPactId = getIntent().getIntExtra("pactId", 0);
        mHabitName = getIntent().getStringExtra("name");
        mHabitId = getIntent().getLongExtra("habitId", 0);
        ReadMindNote mindNote = (ReadMindNote) getIntent().getSerializableExtra("new_mind_note");
        // The note is passed on only if a listener was registered before this method ran;
        // otherwise it is dropped.
        if (mindNote != null && mOnAddNoteSuccessListener != null) {
            mOnAddNoteSuccessListener.onAddNoteSuccess(mindNote);
        }
        isAddNoteSucc = false;

    }

    @Override
    protected void initOthers() {
        super.initOthers();
        /**
         * 初始化Footer
         * */
        playingFooter = new ContractPlayingFooter(getActivity());
        // The footer is full width, 60dp high and pinned to the container's bottom edge;
        // bringToFront keeps it drawn above its sibling views.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Tool.dip2px(60));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        playingFooter.setLayoutParams(params);
        ((ViewGroup) getContainerView()).addView(playingFooter);
        playingFooter.bringToFront();
        // Records the footer's top position once, after its first layout when getTop holds a real
        // value, then unregisters so later layout passes do not overwrite it.
        playingFooter.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                playingFooter.setTopY(playingFooter.getTop());
                playingFooter.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        playingFooter.setPactId(mPactId);
        // The result only fills mShare, so a share tap before the response arrives uses the
        // fallback text.
        ContractAPI.getShareHabitPactGroupPage(mPactId, mHabitId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                DataBean dataBean = ContractAPI.parseShareHabitPact(json);
                if (dataBean.mFlag) {
                    mShare = (ContractShare) dataBean.mData;
                }
            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, "ContractHomePage");


        ((ACTTitleBannerTemplate) getTemplate()).setLeftText(mHabitName + "契约");
        ((ACTTitleBannerTemplate) getTemplate()).setRightUserImgVisibility(View.VISIBLE);
        ((ACTTitleBannerTemplate) getTemplate()).setOnRightUserBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ContractUserActivity.class);
                intent.putExtra("pactId", mPactId);
                getActivity().startActivity(intent);
                // The dot is cleared once the user screen is opened; showUserMessage can add it
                // back on the next header reload.
                if (redDot != null)
                    ((ACTTitleBannerTemplate) getTemplate()).getBannerView().removeView(redDot);
            }
        });
        ((ACTTitleBannerTemplate) getTemplate()).setRightMoreImgVisibility(View.VISIBLE);
        ((ACTTitleBannerTemplate) getTemplate()).setOnRightMoreBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfficialActivity officialActivity = new OfficialActivity();
                // Each field falls back to its fixed default on its own whenever no share data was
                // loaded.
                officialActivity.title = mShare == null ? "养成好习惯还能挣钱" : mShare.getTitle();
                officialActivity.text = mShare == null ? "加入种子契约，坚持打卡分奖金，培养好习惯，赢掉懒鬼的钱。" : mShare.getDescription();
                officialActivity.picture = mShare == null ? "http://203.0.113.10/app/public/uploads/share/app.png" : mShare.getPicurl();
                officialActivity.url = mShare == null ? "http://app.example" : mShare.getUrl();
                ShareDialog shareDialog = new ShareDialog(mContext, officialActivity, 2);
                shareDialog.show();
            }
        });

    }


    /**
     * Sends three independent requests whose callbacks can finish in any order. Group statistics
     * update both child page headers, so this must run after addPages has created them, and the
     * countdown updates the footer built in initOthers. Errors are ignored and the previous values
     * stay on screen.
     */
    private void getHeaderData() {
        /**
         * CountDown
         * Group
         * */
        ContractAPI.getGroupStatis(mPactId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                DataBean dataBean = ContractAPI.parseGroupStatis(json);
                if (dataBean.mFlag) {
                    ContractGroupStatis statis = (ContractGroupStatis) dataBean.mData;

                    newestPage.updateHeader(statis);
                    hotPage.updateHeader(statis);
                    // The "first" flag is read from the current intent, so after onNewIntent it
                    // reflects the newest launch; while it is set, every successful statistics
                    // reload shows the group number again.
                    boolean isFirst = getIntent().getBooleanExtra("first", false);
                    if (isFirst) {
                        Toast.makeText(getContext(), "系统已随机将你分至第" + statis.getGroupId() + "组", Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, "ReadCommunityPagerPage");
        ContractAPI.getCountdown(mPactId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                DataBean dataBean = ContractAPI.parseCountdown(json);
                if (dataBean.mFlag) {
                    ContractCountDown countDown = (ContractCountDown) dataBean.mData;
                    playingFooter.updateFooter(countDown);

                }

            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, "ReadCommunityPagerPage");
        showUserMessage();
    }

    public void showUserMessage() {
        ContractAPI.hasNotice(mPactId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                DataBean dataBean = ContractAPI.parseHasNotice(json);
                // Unread notices: show a red dot next to the user button in the banner
                if (dataBean.mFlag && (int) dataBean.mData == 1) {
                    // Removing the previous dot first keeps repeated reloads, such as the one
                    // after each successful send, from stacking several dots on the banner.
                    if (redDot != null)
                        ((ACTTitleBannerTemplate) getTemplate()).getBannerView().removeView(redDot);
                    redDot = new View(getContext());
                    redDot.setBackgroundResource(R.drawable.red_dot);
                    // The dot is an 8dp square placed 60dp in from the banner's right edge and
                    // 14dp from its top.
                    RelativeLayout.LayoutParams redDotParams = new RelativeLayout.LayoutParams(Tool.dip2px(8), Tool.dip2px(8));
                    redDotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    redDotParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    redDotParams.rightMargin = Tool.dip2px(60);
                    redDotParams.topMargin = Tool.dip2px(14);
                    redDot.setLayoutParams(redDotParams);
                    ((ACTTitleBannerTemplate) getTemplate()).getBannerView().addView(redDot);
                }
            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, "ReadCommunityPagerPage");
    }


    @Override
    public void addPages() {
        newestPage = new ContractPlayingCurrentPage(mContext, mPactId);
        hotPage = new ContractPlayingAllPage(mContext, mPactId);
        addPage(newestPage, "");
        addPage(hotPage, "");
        // A limit of 2 keeps both child pages retained while the other is shown, so scroll
        // positions can be copied between them.
        setOffScreenPageLimit(2);
        setOnViewPagerPaddingEnable(false);
        // Called only after both child pages exist, because the group statistics callback updates
        // both of their headers.
        getHeaderData();
        newestPage.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onRefreshData() {

            }

            @Override
            public void onSendData(int status) {
                // Status 0 starts a send: the footer switches to its sending text and animated
                // dots are added to that text.
                if (status == 0) {
                    TextView tv_msg = playingFooter.setSending();
                    jumpingBeans = JumpingBeans.with(tv_msg)
                            .appendJumpingDots()
                            .build();
                    isSending = true;
                } else if (status == 1) {
                    jumpingBeans.stopJumping();
                    isSending = false;
                    playingFooter.onAnimationUpAndDown(new ContractPlayingFooter.OnAnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            playingFooter.setSendingOK();
                            getHeaderData();
                        }
                    });
                } else {
                    Toast.makeText(getContext(), "心情发送失败，请重试。", Toast.LENGTH_LONG).show();
                    if (jumpingBeans != null)
                        jumpingBeans.stopJumping();
                    isSending = false;
                    playingFooter.setSendingFail();
                }
            }

            @Override
            public void onChangePage(int page) {
                // Copies the current list's scroll offset into the other page before switching, so
                // the target page opens at a matching position.
                hotPage.setScrollY(newestPage.getScrollY(newestPage.getChildPosition()));
                int mills = 120;
                // The switch runs 120 ms later. When it runs, any other queued copy of this
                // runnable is removed and the source list returns to its top.
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentPage(page);
                        mViewPager.removeCallbacks(this);
                        newestPage.moveToTop();
                    }
                }, mills);
            }
        });
        hotPage.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onRefreshData() {

            }

            // The all page reports no send status, so only the current page drives the footer's
            // sending state.
            @Override
            public void onSendData(int status) {

            }

            @Override
            public void onChangePage(int page) {
                // Mirror of the current page's handler: the scroll offset is copied into the
                // current page, then after 120 ms the pager switches and the all page returns to
                // its top.
                newestPage.setScrollY(hotPage.getScrollY(newestPage.getChildPosition()));
                int mills = 120;
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentPage(page);
                        mViewPager.removeCallbacks(this);
                        hotPage.moveToTop();
                    }
                }, mills);
            }
        });
        newestPage.setOnSlidingListener(new BaseListView.OnSlidingListener() {
            @Override
            public void onSlidingUp() {
                // Footer sliding is skipped while a send is in progress or the footer is hidden,
                // so the sending and result states are not moved away.
                if (!isSending && playingFooter.getVisibility() == View.VISIBLE) {
                    playingFooter.onSlidingUp();
                }
            }

            @Override
            public void onSlidingDown() {
                if (!isSending && playingFooter.getVisibility() == View.VISIBLE) {
                    playingFooter.onSlidingDown();
                }
            }
        });
        hotPage.setOnSlidingListener(new BaseListView.OnSlidingListener() {
            @Override
            public void onSlidingUp() {
                // The same rule applies to the all page, so scrolling either list moves the one
                // shared footer.
                if (!isSending && playingFooter.getVisibility() == View.VISIBLE) {
                    playingFooter.onSlidingUp();
                }
            }

            @Override
            public void onSlidingDown() {
                if (!isSending && playingFooter.getVisibility() == View.VISIBLE) {
                    playingFooter.onSlidingDown();
                }
            }
        });
        // Lets the current page trigger a reload of the shared header data and the footer
        // countdown.
        newestPage.setOnRefreshHeaderDataListener(new ContractPlayingCurrentPage.OnRefreshHeaderDataListener() {
            @Override
            public void onRefreshHeaderData() {
                getHeaderData();
            }
        });
    }


    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext(), "");
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the activity's intent makes later getIntent reads, such as the "first" flag in
        // getHeaderData, see the new extras.
        getActivity().setIntent(intent);
    }


    public void setOnAddNoteSuccessListener(OnAddNoteSuccessListener onAddNoteSuccessListener) {
        this.mOnAddNoteSuccessListener = onAddNoteSuccessListener;
    }

    public interface OnAddNoteSuccessListener {
        public void onAddNoteSuccess(ReadMindNote note);
    }

    /**
     * Callbacks from a child page to this pager. onSendData reports status 0 for started, 1 for
     * success and any other value for failure; onChangePage asks the pager to switch to the given
     * page index.
     */
    public interface OnDataChangeListener {
        public void onRefreshData();

        public void onSendData(int status);

        public void onChangePage(int page);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The header is reloaded on every return, whatever the request or result code.
        getHeaderData();
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_2_CHALLENGE:
                    break;
                // A successful return from community detail refreshes both lists; a challenge
                // result gets only the header reload above.
                case REQUEST_2_COMMUNITY_DETAIL:
                    newestPage.refreshListView();
                    hotPage.refreshListView();
                    break;
            }
        }
    }

}
