/*
 * Shows the introduction page of an auction event and sends the user to sign-up, community or
 * results screens, depending on the event status and whether the user has joined. Starting values
 * come from the hosting activity's intent in analyzeIntent. getAuctionInfo then fetches fresh data
 * through AuctionAPI, overwrites the shared fields and calls initView to relabel the two bottom
 * buttons. The title bar's more button opens a drop-down with share and collect items whose labels
 * follow mIsCollected, and each collection change is reported to the caller through setBackData.
 * Event data is fetched again when the fragment is unhidden and whenever an activity started for a
 * result returns.
 */
package com.ralneria.zz.events.auctionActivity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.api.CollectionAPI;
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.events.auctionActivity.activity.AuctionCommunityActivity;
import com.ralneria.zz.events.auctionActivity.activity.AuctionGameResultActivity;
import com.ralneria.zz.events.auctionActivity.api.AuctionAPI;
import com.ralneria.zz.events.auctionActivity.entity.AuctionInfo;
import com.ralneria.zz.events.auctionActivity.localstore.AuctionInfoStore;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.fragment.BaseFragment;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseDropWindowAdapter;
import com.ralneria.zz.uiframework.widget.ListPopupWindow;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.ShareDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.loader.ImageLoader;

public class AuctionIntroductionFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Intent extra keys read in analyzeIntent. The id extra is read as a string, while join and
     * status are read as ints that default to 0; EXTRA_ACTIVITY_ID is also reused, holding an int,
     * when opening the results screen.
     */
    public final static String EXTRA_ACTIVITY_ID = "activity_id";
    public final static String EXTRA_ACTIVITY_HOME = "activity_home";
    public final static String EXTRA_ACTIVITY_NAME = "activity_name";
    public final static String EXTRA_JOIN_ACTIVITY = "join_activity";
    public final static String EXTRA_ACTIVITY_STATUS = "activity_status";
    public final static String EXTRA_FROM_COLLECT = "is_from_collect";

    private static final String TAG = "AuctionIntroductionFragment";
    /**
     * Event fields are first filled from the intent and then overwritten by each successful fetch.
     * initView and onClick branch on activityStatus and joinActivity.
     */
    private int activityId;
    /**
     * Only assigned from fetched data, and then passed to AuctionInfoStore.saveLoop.
     */
    private int loop;
    private String activityPic;
    private String activityName;
    private boolean isFromCollect;
    private int joinActivity;
    private int activityStatus;
    private String shareImage;

    private TextView tvLeft, tvRight;
    private ImageView ivIntroduct;
    private LinearLayout bottomTab;
    /**
     * Set after the first fetch in onResume so that later resumes do not fetch again; later
     * refreshes come from onHiddenChanged and onActivityResult.
     */
    private boolean hasConnect;
    /**
     * Snapshot handed to AuctionCommunityActivity and ChoiceHometownFragment. It is rebuilt only
     * after a successful fetch, so changing the fields alone does not update it.
     */
    private AuctionInfo mAuctionInfo;

    /**
     * onActivityResult refreshes on any request code and result, so this code only marks the
     * community launch.
     */
    private static final int REQUEST_START_COMMUNITY = 1;

    @Override
    protected int getLayoutId() {
        return (R.layout.act_introduction_pager_layout);
    }

    public static AuctionIntroductionFragment newInstance() {
        // The arguments bundle stays empty; event data is read from the activity intent instead.
        Bundle args = new Bundle();
        AuctionIntroductionFragment fragment = new AuctionIntroductionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public boolean isFromCollect() {
        return isFromCollect;
    }

    public void setIsFromCollect(boolean isFromCollect) {
        this.isFromCollect = isFromCollect;
    }

    @Override
    protected void analyzeIntent(Bundle bundle) {
        // Reads the hosting activity's intent, not the bundle parameter. Integer.parseInt throws
        // NumberFormatException if the id extra is absent or not a decimal number.
        Intent intent = getActivity().getIntent();
        activityId = Integer.parseInt(intent.getStringExtra(EXTRA_ACTIVITY_ID));
        activityPic = intent.getStringExtra(EXTRA_ACTIVITY_HOME);
        activityName = intent.getStringExtra(EXTRA_ACTIVITY_NAME);
        joinActivity = intent.getIntExtra(EXTRA_JOIN_ACTIVITY, 0);
        activityStatus = intent.getIntExtra(EXTRA_ACTIVITY_STATUS, 0);
        // shareImage is assigned only inside a successful fetch, so this record carries whatever
        // value the field holds at this point.
        mAuctionInfo = new AuctionInfo(activityPic, activityId, activityName, joinActivity, activityStatus, shareImage);
        isFromCollect = intent.getBooleanExtra(EXTRA_FROM_COLLECT, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivIntroduct = $(view, R.id.iv_introduct);
        bottomTab = $(view, R.id.bottom_tab);
        tvLeft = $(view, R.id.act_tv_introduct_bottom_left);
        tvRight = $(view, R.id.act_tv_introduct_bottom_right);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        // Must exist before getAuctionInfo runs, because that method shows the dialog immediately.
        mLoadingDialog = new LoadingDialog(getActivity());
        // Kept hidden until initView or a successful fetch makes it visible.
        bottomTab.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume triggers the only fetch started from here.
        if (!hasConnect) {
            getAuctionInfo();
            hasConnect = true;
        }
    }

    @Override
    protected void initView() {
        ((ACTTitleBannerTemplate) getTemplate()).setLeftText(activityName);
        // Reapplied on every call, because initView runs again after each successful fetch.
        tvRight.setBackgroundColor(Color.rgb(255,203,62));
        // Status 2 leaves a single button that opens the results screen. Any other status shows
        // both buttons, and the right label depends on joinActivity, where 0 means not joined.
        if (activityStatus == 2) {
            tvLeft.setVisibility(View.GONE);
            tvRight.setText("赛果回顾");
        } else {
            tvLeft.setVisibility(View.VISIBLE);
            if (joinActivity == 0) {
                tvRight.setText("报名入口");
            } else {
                tvRight.setText("选手入口");
            }
            tvLeft.setText("游客入口");
        }
        // A null picture skips loading; an empty string is still passed to the loader.
        if (activityPic!=null)
        ImageLoader.loadImage(activityPic, ivIntroduct, true);
        bottomTab.setVisibility(View.VISIBLE);
    }


    private LoadingDialog mLoadingDialog;

    private BaseDropWindowAdapter popupWindowAdapter;
    private ListPopupWindow mListPopupWindow;
    /**
     * 1 means collected, 0 not collected, and -1 means the reply could not be parsed. Any value
     * other than 1 makes the second menu item add a collection.
     */
    private int mIsCollected;

    @Override
    protected void initOthers() {
        initCollectInfo();
        ((ACTTitleBannerTemplate) getTemplate()).setRightMoreImgIc(R.drawable.collect_more);
        ((ACTTitleBannerTemplate) getTemplate()).setOnRightMoreBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevents a second showAsDropDown while the popup is already open.
                if (!mListPopupWindow.isShowing()) {
                    mListPopupWindow.showAsDropDown(v);
                }
            }
        });

        ((ACTTitleBannerTemplate) getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened from the collection flow, the page simply finishes. Otherwise it opens
                // HomeActivity if the app process is alive, or relaunches the app through its
                // launch intent.
                if (isFromCollect) {
                    getActivity().finish();
                } else {
                    if (Tool.isAppAlive(getActivity(), "com.ralneria.zz")) {
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.ralneria.zz");
                        // NEW_TASK together with RESET_TASK_IF_NEEDED starts or brings forward the
                        // app's task before this activity finishes.
                        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            }
        });
    }

    private void initCollectInfo() {
        mListPopupWindow = new ListPopupWindow(getActivity()) {
            @Override
            public BaseAdapter createListAdapter() {
                // Initial labels, used until isCollected answers or whenever its reply parses to
                // -1.
                String[] itemContent = new String[]{"分享", "收藏"};
                popupWindowAdapter = new BaseDropWindowAdapter(getContext(), itemContent);
                return popupWindowAdapter;
            }
        };

        mListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        OfficialActivity moment = new OfficialActivity();
                        // Falls back to a fixed picture when the fetched share image is null or
                        // empty.
                        moment.picture = TextUtils.isEmpty(shareImage)? "http://203.0.113.10/zhongzi/public/uploads/share/zhongzi_app.png":shareImage;
                        moment.title = "给你3个词，你能画出什么？";
                        moment.text = "有这么一群人竟然画出了……";
                        moment.url = "http://api.app.example/website/activity/index.html";
                        ShareDialog shareDialog = new ShareDialog(getActivity(), moment, ShareDialog.SHARE_TYPE_SHARE_ACTIVITY);
                        shareDialog.show();
                        break;
                    case 1:
                        // The item toggles: with mIsCollected 1 it cancels, otherwise it adds. On
                        // success the second label flips and the new status is reported.
                        if (mIsCollected == 1) {
                            CollectionAPI.cancelCollection(CollectionAPI.COLLECT_TYPE_AUCTION, activityId, new RequestResultListener() {
                                @Override
                                public void requestSuccess(String json) {
                                    mIsCollected = 0;
                                    popupWindowAdapter.setData(getActivity(), new String[]{"分享", "收藏"}, null);
                                    // Called after mIsCollected changes so the result intent
                                    // carries the new status.
                                    setBackData();
                                    Tool.showToast("取消收藏成功");
                                }

                                @Override
                                public void requestError(VolleyError error) {
                                    // On failure mIsCollected and the labels stay as they were.
                                    Tool.showToast("操作失败");
                                }
                            }, TAG);
                        } else {
                            CollectionAPI.addCollection(CollectionAPI.COLLECT_TYPE_AUCTION, activityId, new RequestResultListener() {
                                @Override
                                public void requestSuccess(String json) {
                                    mIsCollected = 1;
                                    popupWindowAdapter.setData(getActivity(), new String[]{"分享", "取消收藏"}, null);
                                    setBackData();
                                    Tool.showToast("收藏成功");
                                }

                                @Override
                                public void requestError(VolleyError error) {
                                    Tool.showToast("操作失败");
                                }
                            }, TAG);
                        }
                        break;
                }
            }
        });

        CollectionAPI.isCollected(CollectionAPI.COLLECT_TYPE_AUCTION, activityId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                mIsCollected = CollectionAPI.parseIsCollected(json);
                // An unparseable reply leaves the default labels. Network errors are ignored, so
                // the menu also keeps its defaults.
                if (mIsCollected == -1)
                    return;
                if (mIsCollected == 1) {
                    popupWindowAdapter.setData(getActivity(), new String[]{"分享", "取消收藏"}, null);
                } else {
                    popupWindowAdapter.setData(getActivity(), new String[]{"分享", "收藏"}, null);
                }
            }

            @Override
            public void requestError(VolleyError error) {
            }
        }, TAG);
    }

    private void setBackData() {
        Intent intent = new Intent();
        // Each collection change overwrites the activity result with RESULT_OK, so the caller sees
        // only the last status.
        intent.putExtra("extra_unique_id", activityId);
        intent.putExtra("extra_collect_status", mIsCollected);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Routing by status and button. Status 0: if joined, either button opens
        // ApplyInfoFragment; otherwise left opens ApplyInfoFragment and right opens
        // ChoiceHometownFragment. Status 1 launches an activity unless a branch breaks early.
        // Status 2 opens the results screen. Any other status does nothing.
        Intent intent = new Intent();
        switch (activityStatus) {
            case 0:
                if (joinActivity == 1) {
                    ApplyInfoFragment fragment = ApplyInfoFragment.newInstance(false, activityId);
                    switchFragment(AuctionIntroductionFragment.this, fragment);
                } else {
                    if (v.getId() == R.id.act_tv_introduct_bottom_left) {
                        ApplyInfoFragment fragment = ApplyInfoFragment.newInstance(false, activityId);
                        switchFragment(AuctionIntroductionFragment.this, fragment);
                    } else {
                        ChoiceHometownFragment fragment = ChoiceHometownFragment.newInstance(activityId);
                        switchFragment(AuctionIntroductionFragment.this, fragment);
                    }
                }
                break;
            case 1:
                if (joinActivity == 1) { //选手入口
                    if (v.getId() == R.id.act_tv_introduct_bottom_left) {
                        // This break leaves the switch, so no activity is started for a joined
                        // user tapping the left button.
                        Toast.makeText(getActivity(), "你已经报名啦，请移步至选手入口哟ヽ(･ω･｡)ﾉ", Toast.LENGTH_LONG).show();
                        break;
                    } else {
                        intent.setClass(getActivity(), AuctionCommunityActivity.class);
                        intent.putExtra("auction_info", mAuctionInfo);
                    }
                } else { //报名入口
                    if (v.getId() == R.id.act_tv_introduct_bottom_left) {
                        intent.setClass(getActivity(), AuctionCommunityActivity.class);
                        // The left button opens the community as a visitor, marked by the
                        // "is_youke" extra.
                        intent.putExtra("is_youke", true);
                        intent.putExtra("auction_info", mAuctionInfo);
                    } else {
                        ChoiceHometownFragment fragment = ChoiceHometownFragment.newInstance(activityId, mAuctionInfo);
                        switchFragment(AuctionIntroductionFragment.this, fragment);
                        // Breaks out of the switch before startActivityForResult, since this
                        // branch swaps fragments instead of starting an activity.
                        break;
                    }
                }
                // Started for a result so that onActivityResult refetches the event when the
                // community screen returns.
                startActivityForResult(intent, REQUEST_START_COMMUNITY);
                break;
            case 2:
                intent.setClass(getActivity(), AuctionGameResultActivity.class);
                intent.putExtra(EXTRA_ACTIVITY_ID, activityId);
                // Started without a result, so returning from the results screen does not trigger
                // a refetch.
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again, for example after a fragment started by switchFragment is left,
        // refetches the event data.
        if (!hidden) {
            getAuctionInfo();
        }
    }

    //重新获取活动信息并刷新界面
    private void getAuctionInfo() {
        mLoadingDialog.show();
        AuctionAPI.checkAuctionInfo(activityId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                DataBean dataBean = AuctionAPI.parseAuctionInfo(json);
                // When mFlag is false the old fields and button state stay in place; the dialog is
                // still dismissed below.
                if (dataBean.mFlag) {
                    bottomTab.setVisibility(View.VISIBLE);
                    AuctionInfo auctionInfo = (AuctionInfo) dataBean.mData;
                    activityName = auctionInfo.getActivityName();
                    activityPic = auctionInfo.getActivityHome();
                    joinActivity = auctionInfo.getJoinActivity();
                    activityStatus = auctionInfo.getActivityStatus();
                    // The fetched id replaces the intent id, so later collection and navigation
                    // calls use it.
                    activityId = auctionInfo.getActivityId();
                    loop = auctionInfo.getLoop();
                    shareImage = auctionInfo.getShareImage();
                    // Saves the loop value through AuctionInfoStore so it outlives this fragment.
                    AuctionInfoStore.saveLoop(loop);
                    mAuctionInfo = new AuctionInfo(activityPic, activityId, activityName, joinActivity, activityStatus, shareImage);
                    // Relabels the buttons and reloads the picture from the fields updated above.
                    initView();
                }
                mLoadingDialog.dismiss();
            }

            @Override
            public void requestError(VolleyError error) {
                Tool.showToast("加载失败");
                // Hides the buttons after a failed load so no stale status can be acted on.
                bottomTab.setVisibility(View.GONE);
                mLoadingDialog.dismiss();
            }
        }, TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refetches after any returning activity, whatever its request code or result.
        getAuctionInfo();
    }
}
