/*
 * Runs a reading-activity screen as a two-tab pager of newest and hot feeds, under a title banner
 * and above a footer bar pinned to the bottom. The activity id and starting statuses come from the
 * launching intent; initOthers builds the footer and its slide animator, and addPages creates both
 * tabs, wires their callbacks and starts the header request. A successful header response
 * overwrites the shared status fields, then rebuilds the banner, both tab headers and the footer.
 * Scrolling either tab slides the footer out or back through one shared animator, with the status
 * field recording which way it was last sent. Results from launched screens fetch the header
 * again, and may lock the footer or reload both lists.
 */
package com.ralneria.zz.events.readactivity.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.readactivity.activity.ReadAnswerActivity;
import com.ralneria.zz.events.readactivity.activity.ReadNotCheckInHabitActivity;
import com.ralneria.zz.events.readactivity.activity.ReadUserDetailActivity;
import com.ralneria.zz.events.readactivity.api.ReadAPI;
import com.ralneria.zz.events.readactivity.entity.ReadActivity;
import com.ralneria.zz.events.readactivity.entity.ReadCommunityInfo;
import com.ralneria.zz.events.readactivity.entity.ReadMindNote;
import com.ralneria.zz.events.readactivity.entity.ReadShareMessageInfo;
import com.ralneria.zz.events.readactivity.entity.ReadUser;
import com.ralneria.zz.events.readactivity.localstore.ReadStore;
import com.ralneria.zz.events.readactivity.widget.ReadAllowDialog;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.PagerPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.uiframework.widget.ShareDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

public class ReadCommunityPagerPage extends PagerPage {
    public static final String EXTRA_ACTIVITY_ID = "activity_id";
    public static final String EXTRA_ACTIVITY_STATUS = "activity_status";
    public static final String EXTRA_ADD_NOT_SUCC = "add_note_succ";
    public static final String EXTRA_JOIN_ACTIVITY = "join_status";
    public static final String EXTRA_CHALLENGE_FAIL = "challenge_fail";
    public static final String EXTRA_SYNC_SUCC = "sync_succ";

    public static final int REQUEST_2_COMMUNITY_DETAIL = 0;
    public static final int REQUEST_2_ADD_DISCUSS_RECORD = 1;

    private static final int REQUEST_2_CHALLENGE = 2;
    private static final String TAG = "ReadCommunityPagerPage";

    /**
     * Implemented inline in addPages; the newest tab's onSendData starts the footer hide-and-show,
     * and onChangePage on either tab syncs scroll position before the pager switches page.
     */
    public interface OnDataChangeListener {
        void onRefreshData();

        void onSendData();

        void onChangePage(int page);
    }

    /**
     * Receives the note carried in the "new_mind_note" intent extra, from analyzeIntent or
     * onNewIntent.
     */
    public interface OnAddNoteSuccessListener {
        void onAddNoteSuccess(ReadMindNote mindNote);
    }

    /**
     * Static, so the value belongs to the class rather than to one page and outlives any single
     * instance.
     */
    private static String chapter;

    public static String getChapter() {
        return chapter;
    }

    public static void setChapter(String chapter) {
        ReadCommunityPagerPage.chapter = chapter;
    }

    /**
     * Records the direction the footer was last sent: UP means resting at top_y, DOWM means
     * shifted 56dp below it.
     */
    private enum AnimationStatus {
        UP, // 显示
        DOWM // 隐藏
    }

    private ReadCommunityHotPage hotPage;
    private ReadCommunityNewestPage newestPage;
    private ReadCommunityInfo readCommunityInfo;

    private View mFooterView;

    private TextView mFooterText;
    private int activityId;
    private int activityStatus;
    private int joinStatus;
    private boolean isChallengeFail;
    /**
     * Footer top in pixels, captured once after the first layout; it stays 0 until then, and every
     * animation path checks top_y != 0 so nothing slides before layout.
     */
    private int top_y = 0;
    /**
     * One animator serves both directions: each caller swaps its float values and interpolator
     * before start, and the isStarted checks keep runs from overlapping.
     */
    private ObjectAnimator translationDown;
    private AnimationStatus status = AnimationStatus.UP;
    /**
     * While true, both tabs' sliding callbacks return at once; onSendData resets it to false.
     */
    private boolean isSending;
    private boolean isAddNoteSucc = true;
    public OnAddNoteSuccessListener mOnAddNoteSuccessListener;

    public ReadCommunityPagerPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // Defaults when the extras are absent are id 0, activityStatus 2 and joinStatus -1; -1
        // matches no branch in resetTemplateMoreTv, so the banner's user button is hidden.
        activityId = getIntent().getIntExtra(EXTRA_ACTIVITY_ID, 0);
        activityStatus = getIntent().getIntExtra(EXTRA_ACTIVITY_STATUS, 2);
        joinStatus = getIntent().getIntExtra(EXTRA_JOIN_ACTIVITY, -1);

        // The note reaches the listener only if setOnAddNoteSuccessListener ran before this
        // method.
        ReadMindNote mindNote = (ReadMindNote) getIntent().getSerializableExtra("new_mind_note");
        if (mindNote != null && mOnAddNoteSuccessListener != null) {
            mOnAddNoteSuccessListener.onAddNoteSuccess(mindNote);
        }
        isAddNoteSucc = false;

    }

    @Override
    protected void initOthers() {
        super.initOthers();

        mFooterView = inflateView(R.layout.act_footer_community_pager, null);
        mFooterText = (TextView) mFooterView.findViewById(R.id.footer_tv_record);

        // Built while top_y is still 0, so the start values here are placeholders; every start
        // site calls setFloatValues first with the measured position.
        translationDown = ObjectAnimator.ofFloat(mFooterView, "y", top_y, top_y + Tool.dip2px(56));
        translationDown.setInterpolator(new AccelerateInterpolator());
        translationDown.setDuration(400);
        translationDown.setRepeatCount(0);

        // The 56dp height equals the slide distance, so a slide down moves the footer exactly its
        // own height below its resting top.
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tool.dip2px(56));
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mFooterView.setLayoutParams(bottomParams);
        ((ViewGroup) getContainerView()).addView(mFooterView);
        // Draws the footer above the pager content added earlier to the same container.
        mFooterView.bringToFront();
        // Runs after the first layout so getTop returns a real position; it removes itself to run
        // once and then hides the footer, leaving visibility to setBottomTabStatus.
        mFooterView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                top_y = mFooterView.getTop();
                mFooterView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mFooterView.setVisibility(View.GONE);
            }
        });

        resetTemplateMoreTv();

    }

    /**
     * Called once with the intent's joinStatus and again after header data arrives; in that second
     * pass initTemplate then installs a listener that carries the real share info in place of this
     * one's empty string.
     */
    private void resetTemplateMoreTv() {
        if (joinStatus == 1) {
            ((ACTTitleBannerTemplate) getTemplate()).setOnRightUserBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ReadUserDetailActivity.class);
                    intent.putExtra(ReadCommunityPagerPage.EXTRA_ACTIVITY_ID, activityId);
                    intent.putExtra("share_message_info", "");
                    getActivity().startActivity(intent);
                }
            });
        } else {
            ((ACTTitleBannerTemplate) getTemplate()).setRightUserImgVisibility(View.GONE);
        }
    }

    @Override
    public void addPages() {
        // Only the newest tab is given this page as a constructor argument; the hot tab gets just
        // the activity id.
        newestPage = new ReadCommunityNewestPage(mContext, activityId, this);
        hotPage = new ReadCommunityHotPage(mContext, activityId);

        addPage(newestPage, "");
        addPage(hotPage, "");

        // Keeps both tabs alive, so scroll syncing and header updates reach the tab that is not on
        // screen.
        setOffScreenPageLimit(2);
        setOnViewPagerPaddingEnable(false);

        // Started after both tabs exist, because the success path calls updateHeader on each of
        // them.
        getHeaderData();

        newestPage.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onRefreshData() {

            }

            @Override
            public void onSendData() {
                // Clears the sending flag, then runs the hide-and-show with isAdd true, which
                // marks the user as published when the slide down ends.
                isSending = false;
                animationUpAndDown(true);
            }

            @Override
            public void onChangePage(final int page) {
                // Copies the newest tab's scroll position to the hot tab, then waits 120ms before
                // switching page and scrolling the newest tab back to its top.
                hotPage.setScrollY(newestPage.getScrollY(newestPage.getChildPosition()));
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentPage(page);

                        mViewPager.removeCallbacks(this);
                        newestPage.moveToTop();
                    }
                }, 120);

            }
        });

        hotPage.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onRefreshData() {

            }

            @Override
            public void onSendData() {

            }

            @Override
            public void onChangePage(final int page) {
                // Mirrors the newest tab's handler: the hot tab's position is copied to the newest
                // tab before the delayed page switch.
                newestPage.setScrollY(hotPage.getScrollY(newestPage.getChildPosition()));
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentPage(page);

                        mViewPager.removeCallbacks(this);
                        hotPage.moveToTop();
                    }
                }, 120);
            }
        });

        // Scrolling up hides the footer only when it is visible, resting UP, measured and idle;
        // status flips to DOWM before start, so repeated callbacks do not restart the slide.
        newestPage.setOnSlidingListener(new BaseListView.OnSlidingListener() {
            @Override
            public void onSlidingUp() {
                if (isSending) {
                    return;
                }
                if (mFooterView.getVisibility() == View.VISIBLE && status == AnimationStatus.UP && top_y != 0 && !translationDown.isStarted()) {
                    translationDown.setFloatValues(top_y, top_y + Tool.dip2px(56));
                    status = AnimationStatus.DOWM;
                    translationDown.setInterpolator(new AccelerateInterpolator());
                    translationDown.start();
                }
            }

            // Reverse of the slide down: starts from 56dp below top_y and returns to top_y with a
            // decelerating curve.
            @Override
            public void onSlidingDown() {
                if (isSending) {
                    return;
                }
                if (mFooterView.getVisibility() == View.VISIBLE && status == AnimationStatus.DOWM && top_y != 0 && !translationDown.isStarted()) {
                    translationDown.setFloatValues(top_y + Tool.dip2px(56), top_y);
                    status = AnimationStatus.UP;
                    translationDown.setInterpolator(new DecelerateInterpolator());
                    translationDown.start();
                }

            }
        });

        // Same logic as the newest tab, because both tabs share one footer, one animator and one
        // status field.
        hotPage.setOnSlidingListener(new BaseListView.OnSlidingListener() {
            @Override
            public void onSlidingUp() {
                if (isSending) {
                    return;
                }
                if (mFooterView.getVisibility() == View.VISIBLE && status == AnimationStatus.UP && top_y != 0 && !translationDown.isStarted()) {
                    translationDown.setFloatValues(top_y, top_y + Tool.dip2px(56));
                    status = AnimationStatus.DOWM;
                    translationDown.setInterpolator(new AccelerateInterpolator());
                    translationDown.start();
                }
            }

            @Override
            public void onSlidingDown() {
                if (isSending) {
                    return;
                }
                if (mFooterView.getVisibility() == View.VISIBLE && status == AnimationStatus.DOWM && top_y != 0 && !translationDown.isStarted()) {
                    translationDown.setFloatValues(top_y + Tool.dip2px(56), top_y);
                    status = AnimationStatus.UP;
                    translationDown.setInterpolator(new DecelerateInterpolator());
                    translationDown.start();
                }
            }
        });

        // Lets the newest tab ask for the header request to run again, which refreshes the banner,
        // both headers and the footer.
        newestPage.setOnRefreshHeaderDataListener(new ReadCommunityNewestPage.OnRefreshHeaderDataListener() {
            @Override
            public void onRefreshHeaderData() {
                getHeaderData();
            }
        });

    }

    /**
     * Asynchronous request tagged with this class name. On success with mFlag set, the server's
     * activityStatus and joinStatus replace the intent values, so later footer decisions follow
     * the server; an error leaves the page as it was.
     */
    private void getHeaderData() {
        ReadAPI.getInfoBetweenStudy(activityId, new RequestResultListener() {
            @Override
            public void requestSuccess(String content) {
                DataBean bean = ReadAPI.parseInfoBetweenStudy(content);
                if (bean.mFlag) {
                    readCommunityInfo = (ReadCommunityInfo) bean.mData;
                    final ReadActivity readActivity = readCommunityInfo.getReadActivity();
                    final ReadUser readUser = readCommunityInfo.getReadUser();
                    activityStatus = readCommunityInfo.getReadActivity().getActivityStatus();
                    joinStatus = readCommunityInfo.getReadActivity().getJoinActivity();
                    int sourceType = readActivity.getSourceType();
                    // Persists the activity's source type through ReadStore.
                    ReadStore.saveSourceType(sourceType);
                    String shareBookTitle = readActivity.getBookTitle();
                    String shareImage = readActivity.getShareImage();
                    // The constructor and the two setters receive the same title and image.
                    final ReadShareMessageInfo shareMessageInfo = new ReadShareMessageInfo(shareImage, shareBookTitle);
                    shareMessageInfo.setShareBookTitle(shareBookTitle);
                    shareMessageInfo.setShareImage(shareImage);
                    // Order matters: this resets the user button, then initTemplate replaces its
                    // listener, and the footer is rebuilt last so that it reads the updated
                    // statuses.
                    resetTemplateMoreTv();
                    initTemplate(readActivity, readUser, shareMessageInfo);
                    refreshHeader(readActivity, shareMessageInfo);
                    setBottomTabStatus(readUser);
                }
            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, "ReadCommunityPagerPage");
    }

    /**
     * 初始化头部
     */
    private void initTemplate(final ReadActivity readActivity, final ReadUser readUser, final ReadShareMessageInfo shareMessageInfo) {

        ((ACTTitleBannerTemplate) getTemplate()).setLeftText(readActivity.getActivityName());
        // Same branch as resetTemplateMoreTv, but the detail screen receives the share info object
        // instead of an empty string.
        if (joinStatus == 1) {
            ((ACTTitleBannerTemplate) getTemplate()).setOnRightUserBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ReadUserDetailActivity.class);
                    intent.putExtra(ReadCommunityPagerPage.EXTRA_ACTIVITY_ID, activityId);
                    intent.putExtra("share_message_info", shareMessageInfo);
                    getActivity().startActivity(intent);

                }
            });
        } else {
            ((ACTTitleBannerTemplate) getTemplate()).setRightUserImgVisibility(View.GONE);
        }
        ((ACTTitleBannerTemplate) getTemplate()).setRightMoreImgVisibility(View.VISIBLE);
        ((ACTTitleBannerTemplate) getTemplate()).setOnRightMoreBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfficialActivity bookActivity = new OfficialActivity();
                bookActivity.title = "想邀你参加一个奇葩读书活动";
                bookActivity.text = "瘫着看书也能赚钱……";
                // An empty activity share image falls back to a fixed default image address.
                bookActivity.picture = TextUtils.isEmpty(readActivity.getShareImage())
                        ? "http://203.0.113.10/app/public/uploads/share/share_app.png"
                        : readActivity.getShareImage();
                // The shared link is built from activityId, so each activity shares its own notes
                // page.
                bookActivity.url = "http://api.readapp.example/app/v2.php/Study/shareLastNotes?activity_id=" + activityId;

                ShareDialog shareDialog = new ShareDialog(getContext(), bookActivity, 2);
                shareDialog.show();
                MobclickAgent.onEvent(mContext, "READ_MAIN_SHARE");
            }
        });

    }

    /**
     * Both tabs receive the same activity and share info, so their headers stay identical.
     */
    private void refreshHeader(ReadActivity readActivity, ReadShareMessageInfo shareMessageInfo) {
        newestPage.updateHeader(readActivity, shareMessageInfo);
        hotPage.updateHeader(readActivity, shareMessageInfo);
    }

    /**
     * 设置底部栏状态
     */
    private void setBottomTabStatus(final ReadUser readUser) {
        // joinStatus 0 or activityStatus 0 hides the footer. activityStatus 2 shows a fixed,
        // unclickable result only for user status 1 or 2. Any other activityStatus shows a failure
        // for status 2 and, for status 1, a clickable blue start bar when isPublish is 0 or a
        // done-for-today bar otherwise. Every other case hides it. Example: join 1, activity 1,
        // user status 1, isPublish 0 gives the clickable blue bar.
        if (joinStatus == 0) {
            mFooterView.setVisibility(View.GONE);
        } else {
            if (activityStatus == 0) {
                mFooterView.setVisibility(View.GONE);
            } else if (activityStatus == 2) {
                mFooterView.setVisibility(View.VISIBLE);
                if (readUser != null) {
                    if (readUser.getStatus() == 1) {
                        mFooterView.setBackgroundColor(getColor(R.color.act_record_complete));
                        mFooterText.setText("挑战成功");
                        mFooterView.setClickable(false);

                    } else if (readUser.getStatus() == 2) {
                        mFooterView.setBackgroundColor(getColor(R.color.act_record_complete));
                        mFooterText.setText("挑战失败");
                        mFooterView.setClickable(false);
                    } else {
                        mFooterView.setVisibility(View.GONE);
                    }
                } else {
                    mFooterView.setVisibility(View.GONE);
                }
            } else {
                mFooterView.setVisibility(View.VISIBLE);
                if (readUser != null) {
                    if (readUser.getStatus() == 2) {
                        mFooterView.setBackgroundColor(getColor(R.color.act_record_complete));
                        mFooterText.setText("闯关失败");
                        mFooterView.setClickable(false);
                    } else if (readUser.getStatus() == 1) {
                        if (readUser.getIsPublish() == 0) {
                            mFooterView.setBackgroundColor(Color.parseColor("#00a8ff"));
                            mFooterText.setText("开始闯关");
                            mFooterView.setClickable(true);
                        } else {
                            mFooterView.setBackgroundColor(getColor(R.color.act_record_complete));
                            mFooterText.setText("已完成今日闯关");
                            mFooterView.setClickable(false);
                        }
                    } else {
                        mFooterView.setVisibility(View.GONE);
                    }
                } else {
                    mFooterView.setVisibility(View.GONE);
                }
            }

        }
        // setOnClickListener makes the view clickable again, so the touch listener below, not
        // setClickable(false), is what blocks clicks. The handler is replaced on each call and
        // tests the same four conditions as the blue start case, so clicks in any other state do
        // nothing.
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (readUser != null && activityStatus == 1 && readUser.getStatus() == 1 && readUser.getIsPublish() == 0) {
                    final ReadAllowDialog dialog = new ReadAllowDialog(getActivity());
                    dialog.setOnAgreeClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ReadAnswerActivity.class);
                            intent.putExtra(ReadCommunityPagerPage.EXTRA_ACTIVITY_ID, activityId);
                            // The challenge result comes back through onActivityResult under
                            // REQUEST_2_CHALLENGE.
                            getActivity().startActivityForResult(intent, REQUEST_2_CHALLENGE);
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnAbandonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The chapter comes from the stored header data; the footer can only be in its
                    // clickable state after that data has arrived.
                    dialog.setAllowText(setWarn(readCommunityInfo.getReadActivity().getChapter()));
                    dialog.setTtitle("闯关声明");
                    dialog.setOkBtnBackgroundAndText(R.drawable.bg_roundcorner_bg_green_3, "去闯关", getColor(R.color.white));
                    dialog.setNoBtnBackgroundAndText(R.drawable.bg_roundcorner_read_dialog_button02, "再看看书", getColor(R.color.m1));
                    dialog.show();
                }
            }
        });
        // Returning true consumes every touch, so the click listener never fires; only the blue
        // start state returns false and lets the tap through.
        mFooterView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (readUser != null && readUser.getIsPublish() == 0 && readUser.getStatus() == 1
                        && activityStatus == 1) {
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Returns the four-rule warning text without changing any state; the chapter is concatenated
     * into rule 2, so a null chapter appears as the text "null".
     */
    public String setWarn(String chapter) {

        StringBuilder builder = new StringBuilder();
        builder.append("1、形式：游戏场景闯关 + 话题聊一聊；\n\n");
        builder.append("2、题目将出自：" + chapter + "节；\n\n");
        builder.append("3、每天只有一次闯关机会，一旦失败则无法再参与后面的闯关，并且所有奖金将被平分。没错，就这么任性！\n\n");
        builder.append("4、杜绝作弊等一切影响活动正常运行的行为。别忘了，你的初心是读完一本书。\n\n\n");
        return builder.toString();
    }

    /**
     * 底部栏先隐藏再显示的动画
     */
    private void animationUpAndDown(final boolean isAdd) {
        // Slides the footer down and, when the slide ends, sets isPublish to 1 or 0, adds one to
        // keepNum, rebuilds the footer and slides it back up. The whole sequence is skipped if
        // top_y is 0 or the animator is already running.
        if (top_y != 0 && !translationDown.isStarted()) {
            translationDown.setFloatValues(top_y, top_y + Tool.dip2px(56));
            status = AnimationStatus.DOWM;
            translationDown.setInterpolator(new AccelerateInterpolator());

            translationDown.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // With no user the footer stays down and status stays DOWM, because the slide
                    // back up starts only inside this branch.
                    if (readCommunityInfo.getReadUser() != null) {
                        if (isAdd) {
                            readCommunityInfo.getReadUser().setIsPublish(1);
                        } else {
                            readCommunityInfo.getReadUser().setIsPublish(0);
                        }
                        ReadActivity readActivity = readCommunityInfo.getReadActivity();
                        // keepNum is stored as a string: "5" is parsed, incremented and written
                        // back as "6"; text that is not a number throws NumberFormatException.
                        int keepNum = Integer.parseInt(readActivity.getKeepNum());
                        readCommunityInfo.getReadActivity().setKeepNum(String.valueOf(keepNum + 1));

                        setBottomTabStatus(readCommunityInfo.getReadUser());
                        translationDown.setFloatValues(top_y + Tool.dip2px(56), top_y);
                        status = AnimationStatus.UP;
                        translationDown.setInterpolator(new DecelerateInterpolator());
                        // Listeners are removed before the return slide starts, so that slide's
                        // end does not run this handler again.
                        translationDown.removeAllListeners();
                        translationDown.start();
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            translationDown.start();
        }
    }

    @Override
    public BaseTemplate createTemplate() {
        // The title starts empty; initTemplate sets the activity name once header data arrives.
        return new ACTTitleBannerTemplate(getContext(), "");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the host activity's intent so the getIntent calls below read the new extras.
        getActivity().setIntent(intent);
        boolean syncSucc = getIntent().getBooleanExtra(EXTRA_SYNC_SUCC, false);
        boolean isFromOutRead = getIntent().getBooleanExtra("extra_from_out_read", false);
        // An intent flagged as coming from outside reading does nothing here. A sync success only
        // shows a toast; otherwise the note is forwarded and the finish dialog opens.
        if (!isFromOutRead) {
            if (syncSucc) {
                Tool.showToast("同步成功");
            } else {
                ReadMindNote mindNote = (ReadMindNote) getIntent().getSerializableExtra("new_mind_note");
                if (mindNote != null && mOnAddNoteSuccessListener != null) {
                    mOnAddNoteSuccessListener.onAddNoteSuccess(mindNote);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final AlertDialog dialog = builder.create();
                // The content is set after show so the custom layout replaces the default
                // AlertDialog view, and its buttons are then found through the dialog window.
                dialog.show();
                dialog.setContentView(R.layout.dialog_read_finish);
                Window window = dialog.getWindow();
                Button btCheckInHabit = (Button) window.findViewById(R.id.bt_read_checkin_habit);
                TextView tvDonotDoThat = (TextView) window.findViewById(R.id.tv_just_so_so);
                btCheckInHabit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), ReadNotCheckInHabitActivity.class);
                        intent.putExtra(ReadCommunityPagerPage.EXTRA_ACTIVITY_ID, activityId);
                        getActivity().startActivity(intent);

                    }
                });
                tvDonotDoThat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }

    }

    /**
     * analyzeIntent and onNewIntent read this listener; analyzeIntent reaches it only if it is set
     * before analyzeIntent runs.
     */
    public void setOnAddNoteSuccessListener(OnAddNoteSuccessListener l) {
        mOnAddNoteSuccessListener = l;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result whatever the codes. When the response arrives later, its
        // setBottomTabStatus call rebuilds the footer from server data and installs fresh click
        // and touch listeners.
        getHeaderData();
        if (resultCode == Activity.RESULT_OK) {
            // With RESULT_OK, a failed challenge result locks the footer into the failed state and
            // consumes all its touches.
            if (requestCode == REQUEST_2_CHALLENGE) {
                isChallengeFail = data.getBooleanExtra(EXTRA_CHALLENGE_FAIL, false);
                if (isChallengeFail) {
                    mFooterView.setBackgroundColor(getColor(R.color.act_record_complete));
                    mFooterText.setText("闯关失败");
                    mFooterView.setClickable(false);
                    mFooterView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                }
            } else if (requestCode == REQUEST_2_COMMUNITY_DETAIL) {
                // Reloads both tabs' lists after the community detail screen returns with
                // RESULT_OK.
                newestPage.refreshListView();
                hotPage.refreshListView();
            }
        }
    }
}
