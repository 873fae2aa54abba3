/*
 * Runs a habit's check-in screen: a pager of check-in days and a banner sit in a list header above
 * a feed of community mind notes for the same habit. analyzeIntent resolves the habit, the
 * CheckInManager and the banner extras, initView and initOthers build the header and title
 * actions, and loadDataFromNet fetches the feed and then posts a delayed message that pulls older
 * check-ins into the manager. Check-in and cancel requests go through CheckInAPI, and the note
 * recorder's result comes back through onActivityResult, which uploads the note with addNote and
 * saves failed uploads so refreshCheckList can show their count. handleMessage is the shared
 * timer: its message codes chain animations and chart refreshes, and the static isCanRefresh flag,
 * cleared on local edits and set again by a message 60 seconds later, keeps network refreshes from
 * replacing the edited feed.
 */
package com.ralneria.zz.page.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.SimpleWebViewActivity;
import com.ralneria.zz.activity.StatisticActivity;
import com.ralneria.zz.activity.checkin.RecordNoteFragmentActivity;
import com.ralneria.zz.activity.habit.ReminderActivity;
import com.ralneria.zz.activity.habit.SetHabitPrivacyActivity;
import com.ralneria.zz.api.CheckInAPI;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.db.entity.LpFailNotes;
import com.ralneria.zz.db.option.FailMindOption;
import com.ralneria.zz.db.option.SmallMindOption;
import com.ralneria.zz.entity.HotHabit;
import com.ralneria.zz.entity.MyHabit;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.checkin.CheckInManager;
import com.ralneria.zz.entity.checkin.RichCheckIn;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.events.contractactivity.activity.ContractIntroduceActivity;
import com.ralneria.zz.events.contractactivity.activity.ContractPlayingActivity;
import com.ralneria.zz.events.contractactivity.api.ContractAPI;
import com.ralneria.zz.events.contractactivity.entity.ContractIsJoin;
import com.ralneria.zz.events.doublehundredactivity.activity.DoubleWebViewActivity;
import com.ralneria.zz.events.readactivity.activity.JoinReadActivity;
import com.ralneria.zz.habit.page.RecordNotePage2;
import com.ralneria.zz.localstore.StaticDataStore;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTextTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.BeautifulListViewDialog;
import com.ralneria.zz.uiframework.widget.BetterListView;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.FileTool;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.adapter.BadMindFeedAdapter;
import com.ralneria.zz.widget.view.CalendarCheckInLayout;
import com.ralneria.zz.widget.view.CheckInPager;
import com.ralneria.zz.widget.view.FocusedTextView;
import com.ralneria.zz.widget.view.RecentCheckListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.sample.CropImageData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInCommunityPage extends CommunityBasePage {
    /**
     * Intent extra keys. EXTRA_HABIT_INDEX is the habit's position in the habits DAO, and
     * EXTRA_HABIT_ID is the fallback lookup key when that position yields no habit; other screens
     * get the same keys when this page starts them.
     */
    public final static String EXTRA_HABIT_INDEX = "extra_habit_index";
    public final static String EXTRA_FROM_STATISTIC = "extra_from_statistic";
    public final static String EXTRA_POS_KEY = "extra_pos_key";
    private final static String TAG = CheckInCommunityPage.class.getSimpleName();
    public static final String KEY_MIND_NOTE = "mind_note";
    public final static String EXTRA_HABIT_ID = "extra_habit_id";
    public final static String EXTRA_MIND_NOTE_ID = "mind_note_id";
    public final static String EXTRA_BANNER_ID = "banner_id";
    public final static String EXTRA_ACTIVITY_ID = "activity_id";
    /**
     * analyzeIntent reads the banner extras with string literals equal to these constants' values,
     * so changing a constant's value alone would not change which extra is read.
     */
    public final static String EXTRA_BANNER_QUOTATION = "banner_quotation";
    public final static String EXTRA_BANNER_TYPE = "banner_type";
    public final static String EXTRA_BANNER_URL = "banner_url";
    public final static String EXTRA_URL_TITLE = "url_title";

    /**
     * Message codes routed by handleMessage. Each names one step of a delayed UI chain, so they
     * only need to differ from one another.
     */
    private static final int DELAY_TO_LOAD_CHECK_DAY = 12322;
    private static final int MSG_DATA_LOAD_FINISH = 12313;
    private static final int MSG_RECODER_DATE = 12306;
    private static final int MSG_UPDATE_CHARTS = 12296;
    private static final int MSG_WAIT_FOR_WHILE = 12321;
    /**
     * onActivityResult compares against CommunityBasePage's constants of the same names, not
     * these. The result codes are set on the activity in analyzeIntent and isDataError.
     */
    public static final int REQUEST_CODE_OPEN = 7;
    public static final int RESULT_CODE_BACK = 8;
    public static final int RESULT_CODE_BACK_ERROR = 9;
    public static final int RESULT_BANNER_CLOSE = 10;
    private static final int MSG_WAIT_TO_REFRESH = 12323;
    /**
     * Assigned only when the pager's check-in button is clicked, so it is null until the first
     * click; setCheckBtnBackground and the callers of showImgBtnAnim test for null first.
     */
    private ImageView mCheckBtn = null;

    /**
     * Habit shown on the page. When it is still null after analyzeIntent the activity is finished,
     * and initView, initOthers and refreshCheckList check for null before using it.
     */
    private MyHabit mHabitHolder;

    private TextView mChartSub;
    private View mCheckInAnimLayout;
    private ImageView mOutRingImgTrans;

    private View mPrivacyView;

    private CheckInPager mCheckInPager;
    private CheckInManager mCheckInManager;
    private BadMindFeedAdapter mBFadapter;
    private LoadingDialog mLoadingDialog;
    private List<MindFeed> mDataList;
    private View mCommunity;
    private View mCommunityLoading;

    /**
     * Feed paging cursor: -1 asks for the newest notes; otherwise it is the last shown note's id
     * minus one, e.g. a last note with id 540 makes the next page start at 539.
     */
    private long mNextId = -1;
    private int mHabitIndex;

    private boolean mIsFromStat;
    private int mStatPosKey;

    /**
     * True while a check-in or cancel request is running; the check-in button refuses clicks while
     * it is set, and the failure and cancel paths clear it.
     */
    private boolean mIsChecking = false;
    private RecentCheckListView mCheckListView;
    private CalendarCheckInLayout mCheckLayout;
    private LinearLayout mLayoutCommunityAndCalendar;// statistic callback

    /**
     * Crop details returned by the note recorder. addNote sends its original path and crop
     * rectangle with the upload, and deletes its files after a successful upload.
     */
    private CropImageData mCropImageData;

    /**
     * Failure counter for isDataError: the first failure only toasts, the next one closes the
     * page. analyzeIntent presets it to 2 on the fallback path, so the next increment passes 1 and
     * the page closes on the first failure.
     */
    private int mErrorCount = 0;
    /**
     * Kept-day count. It is shown in the chart subtitle, decremented on a successful cancel, and
     * passed to new feed entries and to the share call.
     */
    private int mKeepDay = 0;

    private long mindNoteId;


    private int bannerType;
    private String bannerQuotation;  //广告词
    private int activityId;
    private String bannerUrl;   // H5页面
    private String urlTitle;   // 广告标题
    private long habitId;
    /**
     * Status from the hide-banner reply; 0 means the server accepted the request and the banner
     * row is hidden.
     */
    private int bannerStatus;
    private long bannerId;
    /**
     * Static, so every instance shares it. It is set when the habit had to be found by id instead
     * of by index; while true, onActivityResult also inserts the recorded check-in into
     * mCheckInManager with type 1 or 2.
     */
    private static boolean isError = false;
    /**
     * True when the recorder was opened from the add-note button. onActivityResult then plays
     * showImgBtnAnim and returns early, and the ring animation's end clears it before it opens the
     * recorder.
     */
    private boolean isClickNoteBtn = false;
    private LinearLayout checkInHeaderHome;
    private ImageView hideIV;
    private FocusedTextView tvCheckInMarquee;

    /**
     * Static gate for network refreshes of the feed. addNote, the cancel reply and the note-delete
     * callback clear it, and MSG_WAIT_TO_REFRESH sets it again. During that window
     * onDataRefreshOKFromNet keeps the local list and only realigns mNextId.
     */
    private static boolean isCanRefresh = true;

    public CheckInCommunityPage(Context context) {
        super(context);
    }

    /**
     * Runs before any view exists. It resolves the habit, sets the activity result and creates
     * mCheckInManager; initView and initOthers rely on both fields.
     */
    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        Intent intent = getIntent();
        mIsFromStat = intent.getBooleanExtra(EXTRA_FROM_STATISTIC, false);
        // -1 is the missing-index marker; any negative index finishes the activity.
        mHabitIndex = intent.getIntExtra(EXTRA_HABIT_INDEX, -1);

        if (mIsFromStat) {
            mStatPosKey = intent.getIntExtra(EXTRA_POS_KEY, 0);
        }

        if (mHabitIndex < 0) {
            getActivity().finish();
        }

        mHabitHolder = getApplication().getMyHabitsDao().getItem(mHabitIndex);

        // When the index lookup fails, the habit is fetched by its id from the store and the page
        // enters its error state: RESULT_CODE_BACK_ERROR as result, mErrorCount at 2, isError set,
        // and an analytics event logged.
        if (mHabitHolder == null) {
            mHabitHolder = getApplication().getMyHabitsDao().getHabitFromHabitIdByStore(intent.getLongExtra(EXTRA_HABIT_ID, -1));
            getActivity().setResult(RESULT_CODE_BACK_ERROR);
            mErrorCount = 2;
            isError = true;
            MobclickAgent.onEvent(getContext(), "RECORDNOTE_ERROR");
        } else {
            // Normal path: the back result is set and any error state left by an earlier instance
            // is cleared from the static flag.
            getActivity().setResult(RESULT_CODE_BACK);
            mErrorCount = 0;
            isError = false;
        }

        // Both lookups failed, so the page closes and the banner and manager setup below are
        // skipped.
        if (mHabitHolder == null) {
            getActivity().finish();
        } else {

            // bannerStatus is 0 unless a hide reply has set it. When it is 0, the result becomes
            // RESULT_BANNER_CLOSE, replacing the result chosen above.
            if (bannerStatus == 0) {
                getActivity().setResult(RESULT_BANNER_CLOSE);
            }

            // The manager combines the habit with its locally stored check-ins. The pager, the
            // kept-day count and every check-in action read from this one instance.
            mCheckInManager = new CheckInManager(mHabitHolder,
                    getApplication().getMyCheckInsDao()
                            .getHabitCheckIns(mHabitHolder.getId()));
            bannerType = getIntent().getIntExtra("banner_type", 0);
            bannerQuotation = getIntent().getStringExtra("banner_quotation");
            activityId = getIntent().getIntExtra("activity_id", 0);
            bannerUrl = getIntent().getStringExtra("banner_url");
            urlTitle = getIntent().getStringExtra("url_title");
            // 0 is the default when no mind note id was passed; banner type 9 forwards this value
            // to its web view.
            mindNoteId = getIntent().getLongExtra("mind_note_id", 0);
            habitId =  mHabitHolder.getId();
            bannerId = intent.getLongExtra(EXTRA_BANNER_ID,0);
        }
    }

    /**
     * Inflates the check-in layout as a list header, so the pager and banner scroll with the feed.
     * Only the banner row, its hide button and the marquee text are kept in fields here.
     */
    @Override
    public void addListViewHeader() {
        super.addListViewHeader();
        View headerView = inflateView(R.layout.page_checkin_community, null);

        checkInHeaderHome = (LinearLayout) headerView.findViewById(R.id.checkin_header_tab_home);
        hideIV = (ImageView) headerView.findViewById(R.id.hide_banner);
        tvCheckInMarquee = (FocusedTextView) headerView.findViewById(R.id.tv_checkin_marquee);

        getListView().addHeaderView(headerView);
    }


    /**
     * Exits early without a habit. Otherwise it sets the title to the habit name, builds the
     * header, sizes the kept-day subtitle, adds the hidden animation overlay and wires the banner.
     */
    @Override
    protected void initView() {
        super.initView();
        if (mHabitHolder == null) {
            return;
        }

        ((TitleBannerTextTemplate) getTemplate()).setLeftText(mHabitHolder
                .getName());
        getListView().setVisibility(View.VISIBLE);
        getListView().setDivider(null);
        // Load more stays off until setPageData receives a page of at least 5 notes.
        setLoadMoreEnable(false);

        // A NullPointerException during header setup, from a missing view or manager data,
        // finishes the activity instead of crashing it.
        try {
            initHeaderView();

            mLoadingDialog = new LoadingDialog(getContext());

            // Coming from statistics, the pager opens at the requested position key made relative
            // to the manager's offset, e.g. key 30 with offset 10 opens page 20; getCurPosKey adds
            // the offset back.
            if (mIsFromStat) {
                mCheckInPager.setCheckInManager(mCheckInManager, mStatPosKey
                        - mCheckInManager.getOffset());
            } else {
                mCheckInPager.setCheckInManager(mCheckInManager);
            }

            // The kept-day count comes from the manager using the habit's join-day count; it also
            // seeds mKeepDay for later cancels and shares.
            mKeepDay = mCheckInManager.getKeptDays(mHabitHolder.getJoinDayCount());
            String countText = String.format(
                    getString(R.string.count_detail_fmt), mKeepDay);
            mChartSub.setText(countText);

        } catch (NullPointerException e) {
            getActivity().finish();
            return;
        }

        // The animation overlay fills the container and starts transparent and invisible.
        // MSG_WAIT_FOR_WHILE shows it, and onActivityResult hides it again.
        mCheckInAnimLayout = inflateView(R.layout.check_in_anim_layout, null);
        ((ViewGroup) getContainerView()).addView(mCheckInAnimLayout,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
        mCheckInAnimLayout.setBackgroundColor(Color.TRANSPARENT);
        mCheckInAnimLayout.setVisibility(View.INVISIBLE);


        // The banner row is shown only when a quotation was passed.
        if (!TextUtils.isEmpty(bannerQuotation)) {
            checkInHeaderHome.setVisibility(View.VISIBLE);
            tvCheckInMarquee.setText(bannerQuotation);
            tvCheckInMarquee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is routed by bannerType: 2 opens bannerUrl with a default title when
                    // urlTitle is empty, 8 opens the reading activity with activityId, 9 opens a
                    // web view keyed by mindNoteId, 10 does nothing, and any other value only logs
                    // an analytics event.
                    switch (bannerType) {
                        case 2:
                            Intent intentH5 = new Intent(getContext(), SimpleWebViewActivity.class);
                            intentH5.putExtra("url_webview", bannerUrl);
                            intentH5.putExtra("url_title", TextUtils.isEmpty(urlTitle) ? "种子习惯" : urlTitle);
                            getContext().startActivity(intentH5);
                            break;
                        case 8:

                            Intent intentRead = new Intent(getActivity(), JoinReadActivity.class);
                            intentRead.putExtra("activity_id", activityId);
                            getActivity().startActivity(intentRead);
                            break;
                        case 9:
                            Intent intentH5Extra = new Intent(getContext(), DoubleWebViewActivity.class);
                            intentH5Extra.putExtra(EXTRA_MIND_NOTE_ID,mindNoteId);
                            getContext().startActivity(intentH5Extra);
                            break;
                        case 10:
                            break;
                        default:
                            MobclickAgent.onEvent(mContext, "COMMUNITY_HEADER_MARQUEE");
                            break;
                    }
                }
            });
        }
        // Asks the server to hide this banner for the habit. Status 0 toasts the server's info
        // text and removes the row, any other status toasts a failure, and network errors are
        // ignored.
        hideIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MindNoteAPI.hideBanner(habitId, bannerId, new RequestResultListener() {
                            @Override
                            public void requestSuccess(String result) {
                                try {
                                    JSONObject js = new JSONObject(result);
                                    bannerStatus = js.optInt("status");
                                    if (bannerStatus == 0) {
                                        Toast.makeText(getActivity(), js.optString("info"), Toast.LENGTH_SHORT).show();
                                        checkInHeaderHome.setVisibility(View.GONE);
                                    } else {
                                        Toast.makeText(getActivity(), "取消失败，下次再试吧~", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void requestError(VolleyError error) {
                            }
                        },
                        TAG);

            }
        });

    }

    /**
     * Exits early without a habit. It replaces the title's right action with the tool menu and
     * wires the adapter's delete callback, so it depends on createListAdapter having set
     * mBFadapter.
     */
    @Override
    protected void initOthers() {
        super.initOthers();
        if (mHabitHolder == null) {
            return;
        }
        ((TitleBannerTextTemplate) getTemplate()).setRightText(getString(R.string.tool));
        ((TitleBannerTextTemplate) getTemplate()).setRightMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDialog();
            }
        });

        getLoadingBar().setVisibility(View.GONE);


        // Called by the adapter after the user deletes a note. It blocks feed refresh for 60
        // seconds, adjusts the current check-in's type, shows the empty background when no notes
        // remain, saves the rest locally and refreshes the pager.
        mBFadapter.setOnDeleteNoteListener(new BadMindFeedAdapter.OnDeleteNoteListener() {

            @Override
            public void showAddImgNoteBtn(long mCheckInId) {
               try {
                   isCanRefresh = false;
                   sendMessageToPageDelay(MSG_WAIT_TO_REFRESH, 60000);

                    RichCheckIn mCheckIn = mCheckInManager.getCheckInList().get(getCurPosKey());

                    // Every non-zero type becomes 1, and type 0 is left unchanged.
                    if (mCheckIn.getCheckInType() != 0) {
                        mCheckIn.setCheckInType(1);
                    }

                    if (mBFadapter.getCount() == 0) {
                        findViewById(R.id.community_empty_background).setVisibility(View.VISIBLE);
                    }

                    List<MindFeed> curData = mBFadapter.getData();
                    if (curData != null) {
                        SmallMindOption.getInstance().save(curData);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCheckInPager.refreshUI();
            }
        });
        // The pact lookup runs last, so it can replace the tool text set above.
        getPactId();

    }

    /**
     * Two chained requests. The first fetches the habit's pact; if its data has an id, the title's
     * right text becomes the pact label, and a join check decides where a tap on that text goes.
     */
    private void getPactId(){
        ContractAPI.getHabitPact(mHabitHolder.getId(), new RequestResultListener() {
            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.optInt("status") == 0) {
                        if(jsonObject.getJSONObject("data").has("id")){
                            final int pactId = jsonObject.getJSONObject("data").optInt("id");
                            ((TitleBannerTextTemplate) getTemplate()).setRightText("契约");
                            ContractAPI.isJoin(pactId,new RequestResultListener() {
                                @Override
                                public void requestSuccess(String result) {
                                    // A true flag with data present and a status other than 1
                                    // opens the playing screen; a true flag otherwise opens the
                                    // introduction. A false flag or a request error sets no
                                    // listener.
                                    DataBean checkNet = ContractAPI.parseIsJoin(result);
                                    if(checkNet.mFlag) {
                                        if(checkNet.mData != null && checkNet.mStatus != 1){
                                            ContractIsJoin isJoin = (ContractIsJoin) checkNet.mData;
                                            ((TitleBannerTextTemplate) getTemplate()).setRightTextClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(getActivity(), ContractPlayingActivity.class);
                                                    intent.putExtra("pactId", pactId);
                                                    intent.putExtra("name", mHabitHolder.getName());
                                                    intent.putExtra("habitId", mHabitHolder.getId());
                                                    getActivity().startActivity(intent);
                                                }

                                            });
                                        }else{
                                            ((TitleBannerTextTemplate) getTemplate()).setRightTextClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(getActivity(), ContractIntroduceActivity.class);
                                                    intent.putExtra("pactId", pactId);
                                                    intent.putExtra("name", mHabitHolder.getName());
                                                    intent.putExtra("habitId", mHabitHolder.getId());
                                                    getActivity().startActivity(intent);
                                                }

                                            });
                                        }
                                    }
                                }

                                @Override
                                public void requestError(VolleyError error) {

                                }
                            }, TAG);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, TAG);
    }

    /**
     * Redraws the feed only when the adapter already holds notes, so rows changed while another
     * screen was on top are bound again.
     */
    @Override
    public void onResume() {
        super.onResume();

        List<MindFeed> listMindFeeds = ((BadMindFeedAdapter) getListAdapter()).getData();

        if(listMindFeeds!= null && listMindFeeds.size() > 0) {
            getListAdapter().notifyDataSetChanged();
        }

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            // Sets the subtitle from the number of check-in times, then builds a new recent-check
            // view. Each animation step's finish posts MSG_RECODER_DATE 360 ms later with the next
            // position.
            case MSG_UPDATE_CHARTS:
                final List<Long> checkInTimeList = mCheckInManager
                        .getCheckInTimeList();
                String countText = String.format(
                        getString(R.string.count_detail_fmt),
                        checkInTimeList.size());
                mChartSub.setText(countText);

                mCheckListView = new RecentCheckListView(getContext());
                mCheckListView.initView(checkInTimeList, mCheckLayout, new RecentCheckListView.OnInitFinish() {
                    @Override
                    public void onFinish(int position) {
                        Message message = new Message();
                        message.what = MSG_RECODER_DATE;
                        message.obj = position;
                        sendMessageToPage(message, 5 * 72);
                    }
                });
                break;

            // Continues that chain: each reInitAnim finish reposts this same code, until
            // stopAllCalendarAnim removes the pending message.
            case MSG_RECODER_DATE:
                // msg.obj holds the boxed Integer position posted by the finish callbacks.
                int index = (int)msg.obj;
                mCheckListView.reInitAnim(index,new RecentCheckListView.OnInitFinish() {
                    @Override
                    public void onFinish(int position) {
                        Message message = new Message();
                        message.what = MSG_RECODER_DATE;
                        message.obj = position;
                        sendMessageToPage(message, 5 * 72);
                    }
                });
                break;
            // First step of the ring sequence, posted by checkInSuccess. It sets the current
            // page's outer ring, and 210 ms later MSG_WAIT_FOR_WHILE continues.
            case MSG_DATA_LOAD_FINISH:
                mCheckInPager.setOutRingView(mCheckInPager.getCurrentItem(),false);
                sendMessageToPageDelay(MSG_WAIT_FOR_WHILE,210);
                break;
            // Shows the overlay and starts the expanding ring. The end of that animation opens the
            // note recorder.
            case MSG_WAIT_FOR_WHILE:
                mCheckInPager.setOutRingBackView(mCheckInPager.getCurrentItem(),false);
                mCheckInAnimLayout.setVisibility(View.VISIBLE);
                mOutRingImgTrans = (ImageView) mCheckInAnimLayout
                        .findViewById(R.id.outRingImg_front_trans);
                startImgBtnAnim();
                break;

            // Posted after each feed load. While the manager is incomplete, one batch of older
            // check-ins is requested from the next check-in time; a parsed batch goes through
            // checkInListSuccess, which posts the chart update.
            case DELAY_TO_LOAD_CHECK_DAY:
                if (!mCheckInManager.isCompleted()) {
                    CheckInAPI.getCheckInList(mHabitHolder.getId(), mCheckInManager.getNextCheckInTime(),
                            new RequestResultListener() {
                        @Override
                        public void requestSuccess(String result) {
                            JSONArray ja = CheckInAPI.parseCheckInList(result);
                            if (ja != null) {
                                checkInListSuccess(ja);
                            }
                        }

                        @Override
                        public void requestError(VolleyError error) {
                        }
                    }, TAG);
                } else {
                    // With the history complete, only the chart update runs, 50 ms later. A failed
                    // request or a null parse posts nothing.
                    sendMessageToPageDelay(MSG_UPDATE_CHARTS, 50);
                }
                break;
            // End of the 60-second lockout started by local feed edits.
            case MSG_WAIT_TO_REFRESH:
                isCanRefresh = true;
                break;

        }
    }

    /**
     * Merges a server batch into the manager, then refreshes failed notes, the pager and the
     * charts in that order, so the charts read the merged list.
     */
    private void checkInListSuccess(JSONArray ja) {
        mCheckInManager.addCheckIns(ja);
        refreshCheckList();
        mCheckInPager.refreshUI();
        sendMessageToPage(MSG_UPDATE_CHARTS);
    }

    /**
     * Local side of a successful cancel. It hides calendar images, releases the button lock,
     * removes the user's feed entry, drops the check-in from the manager, clears the user-guide
     * refresh flags, and stops the calendar chain before restarting the charts.
     */
    private void cancelCheckInSucc(Integer posKey) {
        mCheckLayout.HideAllImg();
        mIsChecking = false;

        removeNewNote();

        mCheckInManager.cancelCheckIn(posKey);
        refreshCheckList();
        mCheckInPager.refreshUI();
        UserGuideStore.setHasUserRefresh(false);
        UserGuideStore.setHasHabbitRefresh(false);
        Toast.makeText(getContext(), getString(R.string.cancel_checkin_succ),
                Toast.LENGTH_SHORT).show();
        stopAllCalendarAnim();
        sendMessageToPage(MSG_UPDATE_CHARTS);

    }

    /**
     * Undoes the state set by the check-in click: the loading ring ends, mIsChecking clears, the
     * button shows unchecked, the dialog closes, and isDataError either toasts or closes the page.
     */
    private void checkInFailed() {
        mCheckInPager.endOutImgLoadingAnim(mCheckInPager.getCurrentItem());
        mIsChecking = false;
        setCheckBtnBackground(false);
        loadingDialogDismiss();
        isDataError();
    }

    /**
     * Clears the refresh flags, shows the checked image, ends the loading ring, and after 400 ms
     * starts the ring sequence through MSG_DATA_LOAD_FINISH.
     */
    private void checkInSuccess() {
        UserGuideStore.setHasUserRefresh(false);
        UserGuideStore.setHasHabbitRefresh(false);
        UserGuideStore.setHasHabbitRefresh(false);
        setCheckBtnBackground(true);

        mCheckInPager.endOutImgLoadingAnim(mCheckInPager
                .getCurrentItem());
        sendMessageToPageDelay(MSG_DATA_LOAD_FINISH, 400);
    }

    /**
     * Dismissing can throw IllegalArgumentException once the dialog's window is detached; it is
     * caught so closing paths carry on.
     */
    private void loadingDialogDismiss() {
        if (mLoadingDialog != null
                && mLoadingDialog.isShowing()) {
            try {
                mLoadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads this user's failed note uploads for the habit, writes each one back into the local
     * check-in store as a rich check-in, and shows the failure banner with their count; with none,
     * or without a habit, the banner is hidden.
     */
    public void refreshCheckList() {
        List<LpFailNotes> notes;

        if (mHabitHolder == null) {
            notes = null;
        } else {
            notes = FailMindOption.getInstance().find(ZZUser.getMe().getId(),
                    mHabitHolder.getId());
        }

        if (notes != null && notes.size() > 0) {

            for (int i = 0; i < notes.size(); i++) {
                LpFailNotes data = notes.get(i);
                // Entries for other habits are skipped.
                if (data.getHabitId() == mHabitHolder.getId()) {
                    MindNote mindNote = MindNote.fromString(data.getMindNote());
                    RichCheckIn richCheckIn = new RichCheckIn(ZZUser.getMe().getId(), mindNote.getHabitId(),
                                    mindNote.getCheckInId(),
                                    mindNote.getNote(),
                                    mindNote.getPicBig(),
                                    mindNote.getPicSmall(),
                                    mindNote.getAddTime());
                    getApplication().getMyCheckInsDao().updateHabitCheckIn(mindNote.getHabitId(), richCheckIn);
                }
            }
            // The failure banner takes the serialized habit, the formatted count and the habit id.
            showFailView(mHabitHolder.toString(),
            String.format(getString(R.string.fail_check_count_fmt),
            notes.size()), mHabitHolder.getId());
        } else {
            hideFailView();
        }
    }

    /**
     * Tool menu. The item array depends on the habit's alarm flag, where 0 picks the first array.
     * Row 0 opens reminders with request code 11, row 1 opens privacy with request code 0, and
     * other rows do nothing; both pass the habit index.
     */
    public void initDialog() {
        BeautifulListViewDialog mLongClickDialog = new BeautifulListViewDialog(
                getContext(),
                getStringArray(mHabitHolder != null
                        && mHabitHolder.getAlarmIsOn() == 0 ? R.array.checkin_drop0
                        : R.array.checkin_drop2),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view,
                                            int num, long arg3) {
                        switch (num) {
                            case 0: {
                                Intent intent1 = new Intent(getContext(), ReminderActivity.class);
                                intent1.putExtra(EXTRA_HABIT_INDEX, mHabitIndex);
                                getActivity().startActivityForResult(intent1,
                                        11);
                                break;
                            }
                            case 1: {
                                Intent intent2 = new Intent(getContext(),
                                        SetHabitPrivacyActivity.class);
                                intent2.putExtra(EXTRA_HABIT_INDEX, mHabitIndex);

                                getActivity().startActivityForResult(intent2,
                                        0);
                                break;
                            }
                        }
                    }
                });
        mLongClickDialog.setIcons(new int[]{
                R.drawable.ic_dialog_item_reminder,
                R.drawable.ic_dialog_item_privacy});
        mLongClickDialog.setCanceledOnTouchOutside(true);
        mLongClickDialog.show();
    }

    /**
     * Asks for confirmation first. On confirm it locks clicks, shows the unchecked image and sends
     * the cancel. Success decrements mKeepDay, runs cancelCheckInSucc and clears failed notes for
     * that check-in; a false flag restores the button and runs isDataError; a network error only
     * restores the button.
     */
    private void cancelCheckIn(final int posKey) {

        new TextViewDialog(getContext())
                .setContentText(R.string.hint_cancel_checkin)
                .setTitleText(R.string.cancel_checkin)
                .setRightBtnText(R.string.ok).setLeftBtnText(R.string.present_no)
                .setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                    @Override
                    public void onClick() {
                        mIsChecking = true;
                        setCheckBtnBackground(false);
                        // The id is read when the user confirms, using the posKey captured when
                        // the button was clicked.
                        long checkInId = mCheckInManager.getCheckInList()
                                .get(posKey).getId();
                        int keyDay = posKey;
                        long habitId = mHabitHolder.getId();
                        CheckInAPI.cancelCheckIn(checkInId, habitId,
                                new RequestResultListener() {

                                    @Override
                                    public void requestSuccess(String result) {
                                        // Refresh is blocked as soon as any reply arrives, whether
                                        // or not the cancel is accepted.
                                        isCanRefresh = false;
                                        sendMessageToPageDelay(MSG_WAIT_TO_REFRESH, 60000);
                                        boolean isSucc = CheckInAPI
                                                .parse(result, null, null).mFlag;
                                        if (isSucc) {
                                            mKeepDay--;
                                            cancelCheckInSucc(keyDay);
                                            FailMindOption.getInstance()
                                                    .clearByCheck(
                                                            ZZUser.getMe().getId(), checkInId);
                                        } else {
                                            mIsChecking = false;
                                            setCheckBtnBackground(true);
                                            isDataError();
                                        }
                                    }

                                    @Override
                                    public void requestError(VolleyError error) {
                                        mIsChecking = false;
                                        setCheckBtnBackground(true);
                                    }
                                }, "");
                    }
                }).show();
    }

    /**
     * Releases the check lock and opens the recorder for the check-in at the current position,
     * with fade transitions. The result comes back in onActivityResult under RECORD_REQUEST_CODE.
     */
    protected void startRecordActivity() {
        mIsChecking = false;
        Intent recordIntent = new Intent(getContext(),
                RecordNoteFragmentActivity.class);
        recordIntent.putExtra("extra_habit_string", mHabitHolder.toString());
        long checkInId = mCheckInManager.getCheckInList()
                .get(getCurPosKey()).getId();
        recordIntent
                .putExtra("extra_habit_checkin_id", checkInId);
        getActivity().startActivityForResult(recordIntent, RecordNotePage2.RECORD_REQUEST_CODE);
        getActivity().overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * true shows the checked image and false the unchecked one; nothing happens before the button
     * has been clicked.
     */
    private void setCheckBtnBackground(boolean isClecked) {
        if (mCheckBtn != null) {
            mCheckBtn
                    .setImageResource(isClecked ? R.drawable.check_in : R.drawable.check_out);
        }
    }

    /**
     * Looks up the pager, community and calendar views, hides the community loading view, wires
     * the pager, and styles the subtitle by whether statistics has been seen.
     */
    private void initHeaderView() {
        mCheckInPager = (CheckInPager) findViewById(R.id.pager_checkin);
        mCommunity = findViewById(R.id.pager_communitiy);
        mLayoutCommunityAndCalendar = (LinearLayout) findViewById(R.id.pager_layout_community_and_calendar);
        mChartSub = (TextView) findViewById(R.id.pager_tree_sub);
        mCommunityLoading = findViewById(R.id.check_community_loading);
        mCheckLayout = (CalendarCheckInLayout) findViewById(R.id.checkLayout);
        mCommunityLoading.setVisibility(View.GONE);

        initCheckInPager();

        // Opening statistics marks it as seen, which refreshStatisticPage uses to restyle the
        // subtitle. If this page was itself opened from statistics, it clears the flag and
        // finishes to go back instead of opening another statistics screen.
        mLayoutCommunityAndCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                StaticDataStore.setHasShowStatisticPage(true);
                Intent intent3 = new Intent(getContext(), StatisticActivity.class);
                intent3.putExtra("extra_from_where", 1);
                intent3.putExtra("extra_habit_name", mHabitHolder.getName());
                intent3.putExtra("extra_user_id", ZZUser.getMe().getId());
                intent3.putExtra(EXTRA_HABIT_ID, mHabitHolder.getId());
                intent3.putExtra("extra_checkin_times", mHabitHolder.getCheckInCount());
                intent3.putExtra(EXTRA_HABIT_INDEX, mHabitIndex);

                if (mIsFromStat) {
                    mIsFromStat = false;
                    getActivity().finish();
                } else {
                    getActivity().startActivityForResult(intent3, 0);
                }

            }
        });

        refreshStatisticPage();
    }

    /**
     * Wires the pager's check-in and add-note buttons and sets up scrolling between the pager and
     * the list.
     */
    private void initCheckInPager() {
        mCheckInPager
                .setOnCheckInBtnClickListener(new CheckInPager.OnCheckInBtnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Offline clicks only toast and leave all state untouched.
                        if (!Tool.isNetworkConnect()) {
                            Tool.showToast(getString(R.string.load_failed_network));
                            return;
                        }

                        int position = getCurPosKey();

                        // Refuses when the manager says the day cannot be checked, or while
                        // another request is running.
                        if (!mCheckInManager.isCheckable(position) || mIsChecking) {
                            Tool
                                    .showToast(getString(R.string.hint_forbid_checkin));
                            return;
                        }

                        mCheckBtn = (ImageView) view;

                        // An already checked day opens the cancel dialog; an unchecked day starts
                        // a new check-in.
                        if (mCheckInManager.isChecked(position)) {
                            cancelCheckIn(position);
                            MobclickAgent.onEvent(getContext(), "CANCEL_CHECK_IN");
                        } else {
                            mIsChecking = true;
                            // Paging is disabled for the request; onActivityResult enables it
                            // again.
                            mCheckInPager.getViewPage().setPagingEnabled(false);

                            if (!mCheckInManager.isChecked(position)) {
                                // Only failures are handled here: checkInFailed runs on error, and
                                // the success callback is empty.
                                RequestResultListener checkInListener = new RequestResultListener() {
                                    @Override
                                    public void requestSuccess(String result) {
                                    }

                                    @Override
                                    public void requestError(VolleyError error) {
                                        checkInFailed();
                                    }
                                };

                                // A make-up check-in for a past day sends that day's time from the
                                // manager; otherwise the current time in seconds is sent,
                                // milliseconds divided by 1000.
                                if (mCheckInManager.isSupCheckIn(position)) {
                                    CheckInAPI.checkIn(mHabitHolder.getId(),
                                            mCheckInManager
                                                    .getSupCheckInTime(position),
                                            checkInListener, "");
                                } else {
                                    CheckInAPI.checkIn(mHabitHolder.getId(), System
                                            .currentTimeMillis() / 1000,
                                            checkInListener, "");
                                }
                            }

                            // The loading ring and the disabled button both mark the request as
                            // running; onActivityResult re-enables the button.
                            mCheckInPager.startOutImgLoadingAnim(mCheckInPager.getCurrentItem());
                            mCheckBtn.setEnabled(false);

                            MobclickAgent.onEvent(getContext(),"CHECK_IN");
                        }
                    }
                });

        // Opens the recorder only for a checkable day that is already checked. A checkable
        // unchecked day does nothing, and a day that cannot be checked toasts.
        mCheckInPager
                .setOnAddImgNoteBtnClickListener(new CheckInPager.OnAddImgNoteBtnClickListener() {

                    @Override
                    public void onClick(boolean isChecked) {
                        if (mCheckInManager
                                .isCheckable(getCurPosKey())) {
                            if (isChecked) {
                                isClickNoteBtn = true;
                                startRecordActivity();
                            }
                        } else {
                            Toast.makeText(getContext(), getString(R.string.hint_forbid_checkin), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Gives the pager's horizontal scrolling priority and tells the list its header holds a
        // pager.
        mCheckInPager.getViewPage().setScrollPriority(true);
        ((BetterListView) getListView()).setHeaderViewPager(true);
    }

    /**
     * Returns the community view's y position on screen; getLocationOnScreen fills x first, then
     * y.
     */
    @Override
    public int getLoadingPosition() {
        int[] local1 = new int[2];
        mCommunity.getLocationOnScreen(local1);
        return local1[1];
    }

    /**
     * Kept in mBFadapter as well, because initOthers and onActivityResult call adapter methods
     * that the base type lacks.
     */
    @Override
    public BaseAdapter createListAdapter() {
        mBFadapter = new BadMindFeedAdapter(getContext(), 1, true, TAG);
        return mBFadapter;
    }

    /**
     * All three feed loads use this one request, differing only in their listener and in whether
     * mNextId was reset to -1 first. Without a habit no request is sent and no listener fires.
     */
    private void doLoadSync(RequestResultListener listener) {
        if (mHabitHolder != null) {
            MindNoteAPI.getHabitNewestFeeds(mNextId, mHabitHolder.getId(),
                    listener, TAG);
        }
    }

    @Override
    public DataBean parseData(String dataString) {
        return MindNoteAPI.parseMindNoteDetails(dataString);
    }

    @Override
    public void refreshDataFromNet() {
        super.refreshDataFromNet();
        mNextId = -1;
        doLoadSync(mRefreshResultListener);
    }

    /**
     * A network refresh may replace the feed only when isCanRefresh allows it and the fetched page
     * is at least as new as the one shown.
     */
    @Override
    public void onDataRefreshOKFromNet(DataBean dataBean) {
        super.onDataRefreshOKFromNet(dataBean);

        // A null result keeps the current list and moves the cursor past its last note.
        if (dataBean == null) {

            mNextId = (((BadMindFeedAdapter) getListAdapter()).getData()).get(((BadMindFeedAdapter) getListAdapter()).getData().size() - 1).getMindNote().getId() - 1;
            refreshListView();
        } else {

            List<MindFeed> list = (List<MindFeed>) dataBean.mData;

            // An empty page returns before hideLoading.
            if (list != null && list.size() != 0) {
                // While refresh is blocked, the list is not replaced; only the cursor is realigned
                // to the current last note.
                if(isCanRefresh){
                    long firstTime = 0;
                    if (((BadMindFeedAdapter) getListAdapter()).getData() != null
                            && ((BadMindFeedAdapter) getListAdapter()).getData().size() > 0
                            && ((BadMindFeedAdapter) getListAdapter()).getData().get(0) != null) {
                        firstTime = ((BadMindFeedAdapter) getListAdapter()).getData().get(0).getMindNote().getAddTime();
                    }

                    if (list.size() > 0) {
                        // Replaces the list only when the newest fetched note is at least as new
                        // as the first shown one, e.g. fetched time 1000 against shown 1200 leaves
                        // the list alone. With nothing shown, firstTime stays 0 and any page is
                        // taken.
                        if (list.get(0).getMindNote().getAddTime() >= firstTime) {
                            setPageData(list, true);
                            try {
                                SmallMindOption.getInstance().save(list);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }else if (((BadMindFeedAdapter) getListAdapter()).getData() != null
                        && ((BadMindFeedAdapter) getListAdapter()).getData().size() > 0) {
                    mNextId = (((BadMindFeedAdapter) getListAdapter()).getData()).get(((BadMindFeedAdapter) getListAdapter()).getData().size() - 1).getMindNote().getId() - 1;
                }
            } else {
                return;
            }
        }
        hideLoading();
    }

    /**
     * Shows the privacy marker and the failure banner from local data before any network reply.
     */
    @Override
    protected void loadDataFromCache() {
        super.loadDataFromCache();
        showPrivacyView();
        refreshCheckList();

        if (mHabitHolder == null) {
            return;
        }
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        // A full load always starts from the newest page.
        mNextId = -1;
        doLoadSync(mLoadResultListener);
    }

    /**
     * Uses the same newer-first check as refresh but ignores isCanRefresh, and always posts
     * DELAY_TO_LOAD_CHECK_DAY 40 ms later, so check-in history loading follows every feed load,
     * whatever came back.
     */
    @Override
    public void onDataLoadOKFromNet(DataBean dataBean) {
        super.onDataLoadOKFromNet(dataBean);
        List<MindFeed> list = dataBean == null ? null
                : (List<MindFeed>) dataBean.mData;
        long firstTime = 0;
        if (((BadMindFeedAdapter) getListAdapter()).getData() != null
                && ((BadMindFeedAdapter) getListAdapter()).getData().size() > 0
                && ((BadMindFeedAdapter) getListAdapter()).getData().get(0) != null) {
            firstTime = ((BadMindFeedAdapter) getListAdapter()).getData().get(0).getMindNote().getAddTime();
        }

        if (list != null && list.size() > 0) {
            if (list.get(0).getMindNote().getAddTime() >= firstTime) {
                SmallMindOption.getInstance().save(list);
                mCommunityLoading.setVisibility(View.GONE);
                mDataList = list;
                setPageData(mDataList,true);
            }
        }
        sendMessageToPageDelay(DELAY_TO_LOAD_CHECK_DAY, 40);
    }

    @Override
    public void loadMoreDataFromNet() {
        super.loadMoreDataFromNet();
        doLoadSync(mLoadMoreResultListener);
    }

    /**
     * Appends the next page to the existing notes through setPageData.
     */
    @Override
    public void onDataLoadMoreOKFromNet(DataBean dataBean) {
        super.onDataLoadMoreOKFromNet(dataBean);
        List<MindFeed> loadMoreList = (List<MindFeed>) dataBean.mData;
        setPageData(loadMoreList,false);
    }

    /**
     * Central feed setter: shows the community section, moves the cursor, replaces or appends
     * notes, decides load-more, and redraws the list.
     */
    private void setPageData(List<MindFeed> data,boolean clearOldData) {
        if (data != null && data.size() > 0) {
            findViewById(R.id.tv_layout_community).setVisibility(View.VISIBLE);
            findViewById(R.id.community_empty_background).setVisibility(View.GONE);
            // The cursor becomes the last note's id minus one, e.g. a last id of 812 makes the
            // next page start at 811.
            mNextId = data.get(data.size() - 1).getMindNote().getId() - 1;
            List<MindFeed> curData = (((BadMindFeedAdapter) getListAdapter()).getData());

            // Replaces the list when asked or when it is empty; otherwise the page is appended to
            // the adapter's own list in place.
            if (curData == null || curData.size() == 0 || clearOldData) {
                ((BadMindFeedAdapter) getListAdapter()).setData(data);
            } else {
                curData.addAll(data);
            }

            // Fewer than 5 notes marks the last page, so load more turns off, e.g. 4 notes turn it
            // off and 5 keep it on.
            if (data.size() < 5) {
                setLoadMoreEnable(false);
            } else {
                setLoadMoreEnable(true);
            }
        } else {
            // An empty or null page shows the empty background and turns load more off.
            setLoadMoreEnable(false);
            findViewById(R.id.tv_layout_community).setVisibility(View.VISIBLE);
            findViewById(R.id.community_empty_background).setVisibility(View.VISIBLE);
        }
        refreshListView();
    }

    @Override
    public BaseTemplate createTemplate() {
        return new TitleBannerTextTemplate(getContext());
    }

    /**
     * Absolute key into the manager's check-in list: the manager offset plus the pager page, e.g.
     * offset 10 and page 3 give key 13.
     */
    private int getCurPosKey() {
        return mCheckInManager.getOffset()
                + mCheckInPager.getCurrentItem();
    }

    /**
     * 添加心灵
     *
     * @param mindString
     */
    public void addNewData(String mindString) {
        // Puts the user's note into the feed. An unparsable string does nothing.
        final MindNote mMindNote = MindNote.fromString(mindString);
        if (mMindNote != null) {

            mMindNote.setShowGuide(true);

            List<MindFeed> myData = (((BadMindFeedAdapter) getListAdapter()).getData());

            // If the feed already holds the user's entry whose check-in count equals the habit's,
            // that entry takes the new note in place, is saved, and the method returns; the first
            // match wins.
            if (myData != null && myData.size() > 0) {
                for (int i = 0; i < myData.size(); i++) {
                    if (myData.get(i).getPublisher().getId() == ZZUser.getMe().getId()) {
                        if (myData.get(i).getCheckinTimes() == mHabitHolder.getCheckInCount()) {
                            myData.get(i).setMindNote(mMindNote);
                            myData.get(i).setPublisher(ZZUser.getMe());

                            ((BadMindFeedAdapter) getListAdapter()).getData().get(i).setMindNote(mMindNote);
                            ((BadMindFeedAdapter) getListAdapter()).getData().get(i).setPublisher(ZZUser.getMe());

                            refreshListView();

                            try {
                                SmallMindOption.getInstance().save(myData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                    }
                }
            }

            // Builds a HotHabit by joining the habit fields with double tabs and parsing them
            // back, so the token order has to match what HotHabit.fromString reads.
            Object[] tokens = {
                    mHabitHolder.getId(),
                    mHabitHolder.getName(), mHabitHolder.getMembers(),
                    mHabitHolder.getDescription(),
                    mHabitHolder.getCreateTime(),
                    mHabitHolder.getCreatingUserId()};
            String habitString = TextUtils.join("\t\t", tokens);
            final HotHabit habit = HotHabit.fromString(habitString);
            // The new entry carries the current kept-day count.
            final MindFeed newFeed = new MindFeed(
                    ZZUser.getMe(),
                    habit,
                    mMindNote,
                    mKeepDay);

            List<MindFeed> curData = (((BadMindFeedAdapter) getListAdapter()).getData());
            // A fresh list holds the new entry first and then the existing notes; only the
            // non-empty branch dismisses the loading dialog.
            final List<MindFeed> curDataT = new ArrayList<>();

            if (curData != null && curData.size() > 0) {
                loadingDialogDismiss();
                curDataT.add(newFeed);
                curDataT.addAll(curData);
                setPageData(curDataT,true);
            } else {
                curDataT.add(newFeed);
                setPageData(curDataT,true);
            }

            try {
                SmallMindOption.getInstance().save(curDataT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the first feed entry by the current user whose check-in count equals the habit's,
     * sets the list again and saves it. A NullPointerException is logged and ignored.
     */
    private void removeNewNote() {
       try {
            List<MindFeed> curData = (((BadMindFeedAdapter) getListAdapter()).getData());

            if (curData != null && curData.size() > 0) {
                for (int i = 0; i < curData.size(); i++) {
                    if (curData.get(i).getPublisher().getId() == ZZUser.getMe().getId()) {
                        if (curData.get(i).getCheckinTimes() == mHabitHolder.getCheckInCount()) {
                            curData.remove(i);
                            break;
                        }
                    }
                }
                setPageData(curData, true);

                try {
                    SmallMindOption.getInstance().save(curData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every result first undoes the check-in lock: the overlay is hidden, the button enabled and
     * pager paging turned back on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCheckInAnimLayout != null&&mCheckInAnimLayout.getVisibility() == View.VISIBLE) {
            mCheckInAnimLayout.setVisibility(View.INVISIBLE);
        }

        if (mCheckBtn != null) {
            mCheckBtn.setEnabled(true);
        }

        if (mCheckInPager != null) {
            mCheckInPager.getViewPage().setPagingEnabled(true);
        }
        // A recorder result with data restores the ring on the current page; the note is handled
        // only when check-in params came back.
        if (requestCode == RecordNotePage2.RECORD_REQUEST_CODE && data != null) {
            CheckInParams params = data.getParcelableExtra("check_in_params");
            mCropImageData = data.getParcelableExtra("data");
            mCheckInPager.setOutRingBackView(mCheckInPager.getCurrentItem(), true);

            if (params != null) {
                if (resultCode == RecordNotePage2.RECORD_RESULT_CODE_ADD_NOTE_SUCC) {
                    try {
                    // A habit id of 0 in the params falls back to the page's habit.
                    long habitId = params.getHabitId() == 0 ? mHabitHolder.getId() : params.getHabitId();
                    mBFadapter.setIsDown(false);
                    // Opened from the add-note button: the button animation resets, the note is
                    // built at the current check-in's time, posted when it has a cropped image or
                    // text, uploaded and stored, then the method returns before the chart refresh
                    // and the closing refreshes.
                    if (isClickNoteBtn) {
                        if (mCheckBtn != null){ showImgBtnAnim();}
                        long checkInTime = mCheckInManager.getCheckInList()
                                .get(getCurPosKey()).getCheckinTime();

                        MindNote mindNote = MindNote.toMindNote(
                                0,
                                params.getCheckInId(),
                                ZZUser.getMe().getId(),
                                habitId,
                                params.getNote(),
                                params.getImgPath(),
                                params.getImgPath(),
                                checkInTime,
                                0, 0, mCropImageData == null ? null : mCropImageData.getCropPath());

                        if ((mCropImageData != null && !TextUtils.isEmpty(mCropImageData.getCropPath())) || !TextUtils.isEmpty(params.getNote())) {
                            // Privacy 0 adds the note to the feed; 1 and 2 only toast that the
                            // record is visible to friends or to the user alone.
                            if (mHabitHolder.getPrivacy() == 0) {
                                addNewData(mindNote.toString());
                            } else if (mHabitHolder.getPrivacy() == 1) {
                                Toast.makeText(getContext(), "该条记录仅对好友可见", Toast.LENGTH_LONG).show();
                            } else if (mHabitHolder.getPrivacy() == 2) {
                                Toast.makeText(getContext(), "该条记录仅对自己可见", Toast.LENGTH_LONG).show();

                            }
                        }
                        // addNote reads this list by index: 0 the serialized note, 1 the position
                        // key, 2 the sync flag, where 1 asks for a share after upload.
                        List<Object> listParams = new ArrayList<>();
                        listParams.add(mindNote.toString());
                        listParams.add(getCurPosKey());
                        listParams.add(params.getCheckInSync());
                        addNote(listParams);

                        RichCheckIn richCheckIn = new RichCheckIn(ZZUser.getMe().getId(), mindNote.getHabitId(), params.getCheckInId(),
                        params.getNote(), params.getImgPath(), params.getImgPath(), mindNote.getAddTime());
                        // In the error state the check-in is also inserted into the manager, with
                        // type 2.
                        if(isError){
                            richCheckIn.setCheckInType(2);
                            mCheckInManager.addCheckIn(richCheckIn,getCurPosKey());
                        }
                        getApplication().getMyCheckInsDao().updateHabitCheckIn(mindNote.getHabitId(), richCheckIn);
                        mCheckInPager.refreshUI();
                        return;
                    }

                    // Path reached after the ring animation opened the recorder; it matches the
                    // branch above, except that posting depends on the image path instead of the
                    // crop path.
                    long checkInTime = mCheckInManager.getCheckInList().get(getCurPosKey()).getCheckinTime();

                    MindNote mindNote = MindNote.toMindNote(
                            0,
                            params.getCheckInId(),
                            ZZUser.getMe().getId(),
                            habitId,
                            params.getNote(),
                            params.getImgPath(),
                            params.getImgPath(),
                            checkInTime,
                            0, 0, mCropImageData == null ? null : mCropImageData.getCropPath());


                    if (!TextUtils.isEmpty(params.getImgPath()) || !TextUtils.isEmpty(params.getNote())) {

                        if (mHabitHolder.getPrivacy() == 0) {
                            addNewData(mindNote.toString());
                        } else if (mHabitHolder.getPrivacy() == 1) {
                            Toast.makeText(getContext(), "该条记录仅对好友可见", Toast.LENGTH_LONG).show();
                        } else if (mHabitHolder.getPrivacy() == 2) {
                            Toast.makeText(getContext(), "该条记录仅对自己可见", Toast.LENGTH_LONG).show();

                        }
                    }

                    List<Object> listParams = new ArrayList<>();
                    listParams.add(mindNote.toString());
                    listParams.add(getCurPosKey());
                    listParams.add(params.getCheckInSync());
                    addNote(listParams);

                    RichCheckIn richCheckIn = new RichCheckIn(ZZUser.getMe().getId(), mindNote.getHabitId(), params.getCheckInId(),
                            params.getNote(), params.getImgPath(), params.getImgPath(), mindNote.getAddTime());
                        if(isError){
                            richCheckIn.setCheckInType(2);
                            mCheckInManager.addCheckIn(richCheckIn, getCurPosKey());
                        }
                    getApplication().getMyCheckInsDao().updateHabitCheckIn(mindNote.getHabitId(), richCheckIn);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Recorder closed without a saved note after the add-note button: only the
                    // button animation runs.
                    if (isClickNoteBtn) {
                        if (mCheckBtn != null){showImgBtnAnim();}
                        return;
                    }
                    // After the ring animation, in the error state, a bare check-in with type 1
                    // and the current time in seconds is stored in the manager and the local
                    // store.
                    if(isError)  {
                        RichCheckIn richCheckIn = new RichCheckIn(ZZUser.getMe().getId(), mHabitHolder.getId(),
                                params.getCheckInId(), "", "", "", System.currentTimeMillis() / 1000);
                        richCheckIn.setCheckInType(1);
                        mCheckInManager.addCheckIn(richCheckIn,getCurPosKey());
                        getApplication().getMyCheckInsDao().updateHabitCheckIn(mHabitHolder.getId(), richCheckIn);
                    }
                }
            }
            // Hides calendar images, stops the calendar chain and redraws the charts 500 ms later.
            mCheckLayout.HideAllImg();
            stopAllCalendarAnim();
            sendMessageToPageDelay(MSG_UPDATE_CHARTS,500);
        }

        // Returning from an opened feed item scrolls the list back to the top.
        if (requestCode == CommunityBasePage.REQUEST_CODE_OPEN && resultCode == CommunityBasePage.RESULT_CODE_BACK) {
            getListView().setSelection(0);
        }

        // Every result ends by refreshing failed notes, the pager, the privacy marker and the
        // subtitle style.
        refreshCheckList();
        mCheckInPager.refreshUI();
        showPrivacyView();
        refreshStatisticPage();
    }

    /**
     * Uploads a note with an optional image and crop rectangle. Refresh is blocked first; a reply
     * lifts the block 60 seconds later, a network error lifts it at once. Success goes to
     * recordSuccess and local image cleanup; failure saves the note as failed, refreshes the
     * banner and reports the error.
     */
    private void addNote(final List<Object> list) {
        final MindNote mindNote = MindNote.fromString((String) list.get(0));

        // Without crop data, zero crop values and no file are sent.
        int posX = 0;
        int posY = 0;
        int cropWidth = 0;
        int cropHeight = 0;
        File file1 = null;

        if (mCropImageData != null) {
            String opath = mCropImageData.getOrgPath();
            posX = mCropImageData.getStartPosX();
            posY = mCropImageData.getStartPosY();
            cropWidth = mCropImageData.getCropWidth();
            cropHeight = mCropImageData.getCropHeight();

            if (!TextUtils.isEmpty(opath)) {
                file1 = new File(opath);
            }
        }
        final File mImageFile = file1;
        // Clears the stored current edit before the upload starts.
        StaticDataStore.setCurrent_Edit("");
        isCanRefresh = false;
        MindNoteAPI.addNote(
                mindNote.getHabitId(),
                mindNote.getCheckInId(),
                mindNote.getNote(),
                mImageFile,
                posX,
                posY,
                cropWidth,
                cropHeight,
                new RequestResultListener() {
                    @Override
                    public void requestSuccess(String result) {
                        sendMessageToPageDelay(MSG_WAIT_TO_REFRESH, 60000);
                        DataBean jsonObject = MindNoteAPI.oParse(result, "check_in");
                        if (jsonObject.mFlag) {
                            // The sync flag from index 2 decides sharing: 1 shares, any other
                            // value does not.
                            recordSuccess(jsonObject, (Integer) list.get(2) == 1);
                            try {
                                // delete the local image files once the note is uploaded
                                if (mCropImageData == null) {
                                    // Without crop data the original image is deleted and the
                                    // method returns. With crop data but no crop, files are kept.
                                    // With a crop, the cropped file and then the original are
                                    // deleted, each followed by a media scan request for its path.
                                    if (mImageFile.exists()) {
                                        mImageFile.delete();
                                        FileTool.requestScanFileForAdd(getContext(), mImageFile.getPath());
                                    }
                                    return;
                                } else {
                                    if (!mCropImageData.isCrop()) {
                                        return;
                                    } else {
                                        File cropFile = new File(mCropImageData.getCropPath());
                                        if (cropFile.exists()) {
                                            cropFile.delete();
                                            FileTool.requestScanFileForAdd(getContext(), mCropImageData.getCropPath());
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            try {
                                File orgFile = new File(mCropImageData.getOrgPath());
                                if (orgFile.exists()) {
                                    orgFile.delete();
                                    FileTool.requestScanFileForAdd(getContext(), mCropImageData.getOrgPath());
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            try {
                                // Status 13100 is only reported and is not saved as a failed note.
                                if (jsonObject.mStatus == 13100) {
                                    MindNoteAPI.sendErrorMsg(jsonObject.mStatus, jsonObject.mInfo, "", TAG);
                                    return;
                                }
                                // Failed-note fields: user, habit, check-in id, position key,
                                // serialized note, habit name, sync flag, 0 and the note's add
                                // time.
                                FailMindOption
                                        .getInstance()
                                        .save(
                                                new LpFailNotes(ZZUser.getMe()
                                                        .getId(), mindNote
                                                        .getHabitId(),
                                                        mindNote.getCheckInId(),
                                                        (Integer) list.get(1),
                                                        mindNote.toString(),
                                                        mHabitHolder.getName(),
                                                        (Integer) list.get(2),
                                                        0, mindNote.getAddTime()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            recordError();

                            try {
                                MindNoteAPI.sendErrorMsg(jsonObject.mStatus, jsonObject.mInfo, mindNote.getCheckInId() + mHabitHolder.getName(), TAG);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        // Network errors lift the refresh block at once.
                        sendMessageToPage(MSG_WAIT_TO_REFRESH);
                        try {
                            FailMindOption
                                    .getInstance()
                                    .save(
                                            new LpFailNotes(ZZUser.getMe()
                                                    .getId(), mindNote
                                                    .getHabitId(), mindNote
                                                    .getCheckInId(),
                                                    (Integer) list.get(1),
                                                    mindNote.toString(),
                                                    mHabitHolder.getName(),
                                                    (Integer) list.get(2), 0,
                                                    mindNote.getAddTime()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        recordError();

                        if (error != null) {
                            // Network errors are reported with code 5001 and the request error's
                            // message.
                            MindNoteAPI
                                    .sendErrorMsg(5001, "请求出错",
                                            VolleyErrorHelper.getMessage(error,
                                                    getContext()), TAG);

                        }
                    }
                });
    }

    /**
     * Parses the saved note from the reply's mind_note object. It shares it through Weibo when
     * asked and, for a habit with privacy 0, swaps the user's feed entry for the server version
     * 1.5 s later on the community view's handler.
     */
    private void recordSuccess(DataBean jsonObject, boolean isShare) {
        UserGuideStore.setHasUserRefresh(false);

        JSONObject jo = (JSONObject) jsonObject.mData;

        if (!jo.isNull(KEY_MIND_NOTE)) {
            try {
                JSONObject mjo = jo.getJSONObject(KEY_MIND_NOTE);
                final MindNote mMindNote = new MindNote(mjo);
                if (isShare) {
                    showShare(SinaWeibo.NAME, mMindNote, mKeepDay, mHabitHolder
                            .getName());
                }

                if (mHabitHolder.getPrivacy() == 0) {
                    mCommunity.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeNewNote();
                            addNewData(mMindNote.toString());
                        }
                    }, 1500);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A failed upload only redraws the failure banner from the saved failed notes.
     */
    private void recordError() {
        refreshCheckList();
    }

    /**
     * Returns true only when offline, after a toast. Online, mErrorCount counts failures: the
     * first goes from 0 to 1 and toasts; the next resets it to 0, sets RESULT_CODE_BACK_ERROR and
     * finishes, returning false. The local isError hides the static field.
     */
    public boolean isDataError() {
        boolean isError = false;

        if (!Tool.isNetworkConnect()) {
            Tool.showToast(getString(R.string.load_failed_network));
            isError = true;
        } else {
            mErrorCount++;
            if (mErrorCount <= 1) {
                Toast.makeText(getContext(), getString(R.string.hint_checkin_failed),
                        Toast.LENGTH_SHORT).show();
            } else {
                mErrorCount = 0;
                MobclickAgent.onEvent(getContext(), "CHECKIN_ERROR_AGAIN");
                getActivity().setResult(RESULT_CODE_BACK_ERROR);
                getActivity().finish();
            }
        }
        return isError;
    }

    /**
     * Creates a 12dp privacy marker at the pager's top right on first use, then shows it by
     * privacy: 0 hidden, 1 the friends icon, 2 the private icon, anything else left as is.
     */
    private void showPrivacyView() {

        try {
            if (mHabitHolder != null) {
                if (mPrivacyView == null) {
                    mPrivacyView = new View(getContext());
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Tool.dip2px(12),
                            Tool.dip2px(12));
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.setMargins(0, Tool.dip2px(14), Tool.dip2px(17), 0);
                    mPrivacyView.setLayoutParams(lp);

                    if (mCheckInPager != null) {
                        mCheckInPager.addView(mPrivacyView);
                    }
                }

                switch (mHabitHolder.getPrivacy()) {
                    case 0:
                        mPrivacyView.setVisibility(View.GONE);
                        break;
                    case 1:
                        mPrivacyView.setVisibility(View.VISIBLE);
                        mPrivacyView.setBackgroundResource(R.drawable.open_friend);
                        break;
                    case 2:
                        mPrivacyView.setVisibility(View.VISIBLE);
                        mPrivacyView.setBackgroundResource(R.drawable.open_private);
                        break;
                    default:
                        break;
                }
                mPrivacyView.bringToFront();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Until statistics has been opened, the subtitle looks like a badge: rounded background, white
     * text at 10sp. Afterwards it is plain text at 13sp.
     */
    private void refreshStatisticPage() {
        if (mChartSub != null) {
            if (!StaticDataStore.getHasShowStatisticPage()) {
                mChartSub.setBackgroundResource(R.drawable.bg_roundcorner_text_10);
                mChartSub.setTextColor(getColor(R.color.white));
                mChartSub.setTextSize(10f);
            }else {
                mChartSub.setBackgroundResource(0);
                mChartSub.setTextColor(getColor(R.color.text_color_third));
                mChartSub.setTextSize(13f);
            }
        }
    }

    /**
     * A duration of 0 makes the button jump straight to full size and opacity, undoing the earlier
     * animation state.
     */
    public void showImgBtnAnim() {

        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(
                ObjectAnimator.ofFloat(mCheckBtn,"scaleX",1.1f,1f),
                ObjectAnimator.ofFloat(mCheckBtn,"scaleY",1.1f,1f),
                ObjectAnimator.ofFloat(mCheckBtn,"alpha",0f,1f)
        );
        set1.setDuration(0).start();
    }

    /**
     * Grows the transparent ring to 3.6 times its size while fading it out over 680 ms. At the end
     * it clears isClickNoteBtn and opens the recorder.
     */
    private void startImgBtnAnim() {
        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(
                ObjectAnimator.ofFloat(mOutRingImgTrans,"scaleX",1f,3.6f),
                ObjectAnimator.ofFloat(mOutRingImgTrans,"scaleY",1f,3.6f),
                ObjectAnimator.ofFloat(mOutRingImgTrans,"alpha",1f,0f)
        );
        set1.setInterpolator(new AccelerateDecelerateInterpolator());
        set1.setDuration(680).start();
        set1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isClickNoteBtn = false;
                startRecordActivity();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }


    /**
     * Removing the pending MSG_RECODER_DATE breaks the self-posting chain begun in
     * MSG_UPDATE_CHARTS. Before the first chart update nothing is stopped.
     */
    public void stopAllCalendarAnim(){
        if(mCheckListView != null){
            mCheckListView.stopAllAnim();
            removeMessageFromPage(MSG_RECODER_DATE);
        }
    }



    /**
     * Static nested receiver whose onReceive is empty, so a delivered broadcast has no effect.
     */
    public static class RecordAddSuccReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }

    }

}
