/*
 * Shows the auction application details, for a user who is applying or for a visitor. The
 * newInstance factories pack flags and ids into the arguments, and analyzeIntent reads them back
 * into fields that initOthers uses to choose between joining the auction and fetching pre-auction
 * info. Both requests are parsed into an AuctionApplyInfo and passed to refreshUI. refreshUI picks
 * the player or visitor layout, starts a countdown and lists the province teams. It also wires the
 * countdown's end to open AuctionCommunityActivity. The share image and province name saved from
 * the response feed shareApplyInfo, which runs from the title bar's right button.
 */
package com.ralneria.zz.events.auctionActivity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.events.auctionActivity.activity.AuctionCommunityActivity;
import com.ralneria.zz.events.auctionActivity.api.AuctionAPI;
import com.ralneria.zz.events.auctionActivity.entity.AuctionApplyInfo;
import com.ralneria.zz.events.auctionActivity.entity.AuctionInfo;
import com.ralneria.zz.events.auctionActivity.entity.AuctionUser;
import com.ralneria.zz.events.auctionActivity.entity.Countdown;
import com.ralneria.zz.events.auctionActivity.entity.Province;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.fightingactivity.widget.CountdownView;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.fragment.BaseFragment;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.ShareDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;

import java.util.List;

/**
 * Auction detail before or after apply.
 *
 */
public class ApplyInfoFragment extends BaseFragment {

    /**
     * Passed as the request tag on both AuctionAPI calls in initOthers.
     */
    private static final String TAG = "ApplyInfoFragment";

    /**
     * Argument keys; EXTRA_AUCTION_INFO is also the extra key used when starting
     * AuctionCommunityActivity.
     */
    private static final String EXTRA_IS_APPLY = "is_apply";
    private static final String EXTRA_ACTIVITY_ID = "activity_id";
    private static final String EXTRA_PROVINCE_ID = "province_id";
    private static final String EXTRA_AUCTION_INFO = "auction_info";

    /**
     * Player-side views, shown once the user has applied or already has a user record.
     */
    private RelativeLayout auctionPlayerHome;
    private TextView tvResultPlayer;
    private CountdownView tvTimeRemainPlayer;
    private LinearLayout auctionApplySuccessHome;// apply_success_home
    private LinearLayout auctionPlayerCountdownHome;

    /**
     * Visitor-side views, used when no user is returned and the user did not apply.
     */
    private RelativeLayout auctionVisitorHome;
    private CountdownView tvTimeRemainVisitor;
    private RelativeLayout auctionMyTeamHome;
    private TextView tvMyTeamName;
    private TextView tvMyTeamCount;
    private LinearLayout auctionProvincesHome;

    /**
     * Comes from the arguments when applying and is then overwritten with the user's own province
     * in refreshUIIfPlayer; it selects the share text.
     */
    private int provinceId;
    private int activityId;
    private boolean isApply;
    private AuctionInfo auctionInfo;
    /**
     * Set from the countdown in each successful response; null or empty falls back to a default
     * picture when sharing.
     */
    private String shareImage;
    /**
     * Only assigned in refreshUIIfPlayer, so the share title depends on the player path having
     * run.
     */
    private String provinceName;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Binds every view field through the $ helper; refreshUI and its helpers write to these
        // fields without null checks.
        super.onViewCreated(view, savedInstanceState);

        auctionPlayerHome = $(view, R.id.auction_apply_detail_to_player_home);
        tvResultPlayer = $(view, R.id.tv_result_player);
        tvTimeRemainPlayer = $(view, R.id.auction_time_remain_for_player);
        auctionApplySuccessHome = $(view, R.id.auction_apply_success_home);
        auctionPlayerCountdownHome = $(view, R.id.auction_player_countdown_home);

        auctionVisitorHome = $(view, R.id.auction_apply_detail_to_visitor_home);
        tvTimeRemainVisitor = $(view, R.id.auction_time_remain_for_visitor);
        auctionMyTeamHome = $(view, R.id.auction_my_team_home);
        tvMyTeamName = $(view, R.id.tv_my_team_name);
        tvMyTeamCount = $(view, R.id.tv_my_team_count);
        auctionProvincesHome = $(view, R.id.all_provinces_home);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.auction_apply_info_layout;
    }

    /**
     * Create Apply {@link ApplyInfoFragment} fragment.
     */
    public static ApplyInfoFragment newInstance(boolean isApply, int provinceId, int activityId) {

        // Only this variant and the four-argument one supply a province id, which initOthers needs
        // when isApply is true.
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_APPLY, isApply);
        args.putInt(EXTRA_ACTIVITY_ID, activityId);
        args.putInt(EXTRA_PROVINCE_ID, provinceId);
        ApplyInfoFragment fragment = new ApplyInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With isApply true, no province id is stored, so initOthers reads the default -1 and returns
     * without sending any request.
     */
    public static ApplyInfoFragment newInstance(boolean isApply, int activityId) {

        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_APPLY, isApply);
        args.putInt(EXTRA_ACTIVITY_ID, activityId);
        ApplyInfoFragment fragment = new ApplyInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also carries an AuctionInfo that the "进入赛场" button forwards to AuctionCommunityActivity.
     */
    public static ApplyInfoFragment newInstance(boolean isApply, int provinceId,
                                                int activityId, AuctionInfo auctionInfo) {

        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_APPLY, isApply);
        args.putInt(EXTRA_PROVINCE_ID, provinceId);
        args.putInt(EXTRA_ACTIVITY_ID, activityId);
        args.putParcelable(EXTRA_AUCTION_INFO, auctionInfo);
        ApplyInfoFragment fragment = new ApplyInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void analyzeIntent(Bundle args) {

        // The province id is not read here but in initOthers; getParcelable yields null when the
        // two- or three-argument factory was used.
        isApply = args.getBoolean(EXTRA_IS_APPLY);
        activityId = args.getInt(EXTRA_ACTIVITY_ID);
        auctionInfo = args.getParcelable(EXTRA_AUCTION_INFO);
    }

    @Override
    protected void setupTemplate() {
        // The cast relies on createTemplate returning an ACTTitleBannerTemplate; the left button
        // backs out of the fragment.
        super.setupTemplate();
        ((ACTTitleBannerTemplate) getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFragmentBack();
            }
        });
    }

    /**
     * 分享
     */
    private void shareApplyInfo() {
        // The title embeds provinceName, and the text is chosen by provinceId below.
        OfficialActivity activity = new OfficialActivity();
        activity.title = "我代表【" + provinceName + "】参与了脑洞对抗赛，不服来战";
        String text = "";
        // Each branch maps one province id to a dialect slogan, e.g. provinceId 2 gives the
        // Beijing line; an id with no branch leaves the text empty.
        if (provinceId == 2) { //北京
            text = "中国哪里人脑洞最大？帝都人民！";
        } else if (provinceId == 27) { //天津
            text = "中国哪儿人开脑洞最厉害？天津！";
        } else if (provinceId == 25) { //上海
            text = "中国啥地方人开脑洞最结棍？上海！";
        } else if (provinceId == 3) { //重庆
            text = "中国哪点儿开脑洞最厉害？重庆！";
        } else if (provinceId == 10) { //河北省
            text = "中国哪里人脑洞最大？河北！";
        } else if (provinceId == 23) { //山西
            text = "中国哪嘎达人最能开脑洞？山西！";
        } else if (provinceId == 34) { //台湾
            text = "都幾咧搜災欸狼想象力兇厲害？台灣！";
        } else if (provinceId == 18) { //辽宁
            text = "中国哪旮瘩使唤脑洞最杠杠的？辽宁！";
        } else if (provinceId == 15) { //吉林
            text = "中国哪嘎达人最能开脑洞？吉林！";
        } else if (provinceId == 12) { //黑龙江
            text = "中国哪嘎达人脑瓜的的最牛逼？黑龙江！";
        } else if (provinceId == 16) { //江苏
            text = "中国哪捏儿脑洞谐牛逼？ 江苏！";
        } else if (provinceId == 31) { //浙江
            text = "中国袅踱脑洞贼奈沃？浙江！";
        } else if (provinceId == 1) { //安徽
            text = "中国哪个儿脑洞最过劲？安徽！";
        } else if (provinceId == 4) { //福建
            text = "中国哪里人最会开脑洞？福建！";
        } else if (provinceId == 17) { //江西
            text = "中国哪里人脑洞最大？江西老表！";
        } else if (provinceId == 22) { //山东
            text = "中国哪来银开脑洞最结力？山东！";
        } else if (provinceId == 11) { //河南
            text = "中国哪儿嘞人脑洞最大？河南！";
        } else if (provinceId == 13) { //湖北
            text = "中国哪地人脑壳最厉害？湖北！";
        } else if (provinceId == 14) { //湖南
            text = "中国哪里人脑壳子最灵范？湖南伢子妹子！";
        } else if (provinceId == 6) { //广东
            text = "中国边度脑洞最好叻？广东！";
        } else if (provinceId == 5) { //甘肃
            text = "中国哪里人最会开脑洞？甘肃！";
        } else if (provinceId == 26) { //四川
            text = "中国哪里开脑洞最得行？四川!";
        } else if (provinceId == 8) { //贵州
            text = "中国哪点儿嘞人开脑洞最得行？贵州！";
        } else if (provinceId == 9) { //海南
            text = "中国哪里人最会开脑洞？海南！";
        } else if (provinceId == 30) { //云南
            text = "中国哪点呢人脑洞最大？ 云南！";
        } else if (provinceId == 21) { //青海
            text = "中国哪里人最会开脑洞？青海！";
        } else if (provinceId == 24) { //陕西
            text = "中国拉里人开脑洞最厉害？陕西！";
        } else if (provinceId == 7) { //广西
            text = "中国扇滴人脑好使？广西！";
        } else if (provinceId == 28) { //西藏
            text = "中国哪里人最会开脑洞？西藏！";
        } else if (provinceId == 20) { //宁夏
            text = "中国哪里人最会开脑洞？宁夏！";
        } else if (provinceId == 29) { //新疆
            text = "中国哪里人最会开脑洞？新疆！";
        } else if (provinceId == 19) { //内蒙古
            text = "中国哪里人最会开脑洞？内蒙！";
        } else if (provinceId == 33) { //澳门
            text = "边树最盏鬼？澳门！";
        } else if (provinceId == 32) { //香港
            text = "边树最盏鬼？香港！";
        } else if (provinceId == 35) {
            text = "Who have the richest imagination? Overseas Chineses！";
        }
        // The text stays an empty string when no branch matched.
        activity.text = text;
        activity.url = "http://api.share.example/website/activity/index.html";
        // TextUtils.isEmpty treats both null and "" as empty, so either falls back to the fixed
        // picture.
        activity.picture = TextUtils.isEmpty(shareImage) ? "http://203.0.113.10/app/public/uploads/share/app_share.png" : shareImage;

        ShareDialog shareDialog = new ShareDialog(getActivity(), activity, ShareDialog.SHARE_TYPE_SHARE_ACTIVITY);
        shareDialog.show();
    }

    @Override
    protected void initOthers() {
        // Applying sends the province id with the activity id; -1 is the default for a missing
        // argument and stops the request.
        if (isApply) {
            provinceId = getArguments().getInt(EXTRA_PROVINCE_ID, -1);
            if (provinceId == -1) return;
            AuctionAPI.joinAuction(provinceId, activityId, new RequestResultListener() {
                @Override
                public void requestSuccess(String json) {
                    DataBean data = AuctionAPI.parseJoinAuction(json);
                    // A false mFlag is ignored, leaving the layout untouched.
                    if (data.mFlag) {
                        AuctionApplyInfo auctionApplyInfo = (AuctionApplyInfo) data.mData;
                        // Saved before refreshUI so the share button wired there has the image
                        // ready.
                        shareImage = auctionApplyInfo.getCountdown().getShareImage();
                        refreshUI(auctionApplyInfo, true);
                    }
                }

                @Override
                public void requestError(VolleyError e) {
                    // Skips the toast when the fragment is no longer attached to an activity.
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), "报名失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }, TAG);
        } else {
            AuctionAPI.getInfoBeforeAuction(activityId, new RequestResultListener() {
                @Override
                public void requestSuccess(String json) {
                    // The pre-auction response is parsed with the same parser as the join
                    // response, so both yield an AuctionApplyInfo.
                    DataBean data = AuctionAPI.parseJoinAuction(json);
                    if (data.mFlag) {
                        AuctionApplyInfo auctionApplyInfo = (AuctionApplyInfo) data.mData;
                        shareImage = auctionApplyInfo.getCountdown().getShareImage();
                        refreshUI(auctionApplyInfo, false);
                    }
                }

                // Errors on this path produce no feedback.
                @Override
                public void requestError(VolleyError e) {

                }
            }, TAG);
        }
    }

    /**
     * The isApply parameter shadows the field; callers pass true from the join path and false from
     * the pre-auction path.
     */
    private void refreshUI(final AuctionApplyInfo auctionApplyInfo, final boolean isApply) {

        Countdown countdown = auctionApplyInfo.getCountdown();
        List<Province> provinces = auctionApplyInfo.getList();
        long remainTime = countdown.getRemainTime();

        if (isApply) {
            // Status 1 is the same value activityStartNow sets when the countdown ends: the
            // countdown is hidden, the success block is centered, and a 56dp button is added at
            // the bottom of the template.
            if (auctionApplyInfo.getCountdown().getActivityStatus() == 1) {
                auctionPlayerCountdownHome.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                auctionApplySuccessHome.setLayoutParams(params);

                RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tool.dip2px(56));
                TextView textView = new TextView(getActivity());
                textView.setBackgroundColor(getColor(R.color.dialog_cancle_btn));
                textView.setText("进入赛场");
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(19);
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(bottomParams);
                // The rule is added after setLayoutParams, but it still applies because the view
                // holds this same params object.
                bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                getTemplate().addView(textView);

                textView.setOnClickListener(null);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Forwards the auctionInfo from the arguments, which is null unless the
                        // four-argument factory built this fragment.
                        Intent intent = new Intent(getActivity(), AuctionCommunityActivity.class);
                        intent.putExtra(EXTRA_AUCTION_INFO, auctionInfo);
                        startActivity(intent);
                        onFragmentBack();
                    }
                });
            }
            refreshUIIfPlayer(auctionApplyInfo, provinces, remainTime);
        } else {
            // A returned user means the visitor has already registered, so the player layout is
            // shown even without applying.
            if (auctionApplyInfo.getUser() != null) {
                refreshUIIfPlayer(auctionApplyInfo, provinces, remainTime);
            } else {
                auctionVisitorHome.setVisibility(View.VISIBLE);
                auctionPlayerHome.setVisibility(View.GONE);
                // remainTime is scaled by 1000 before start, e.g. 90 becomes 90000.
                tvTimeRemainVisitor.start(1000 * remainTime);
                auctionMyTeamHome.setVisibility(View.GONE);
                listAllProvinces(provinces);
                // true marks the visitor case and passes through as is_youke when the countdown
                // ends.
                activityStartNow(tvTimeRemainVisitor, auctionApplyInfo, true);
            }
        }

        //右侧分享按钮的显示规则
        if (!isApply && auctionApplyInfo.getUser() == null) ((ACTTitleBannerTemplate) getTemplate()).setRightMoreImgVisibility(View.GONE);
        else {
            ((ACTTitleBannerTemplate) getTemplate()).setOnRightMoreBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeats the visibility condition, so sharing only runs for someone who
                    // applied or has a user record.
                    if (isApply || auctionApplyInfo.getUser() != null) {
                        shareApplyInfo();
                    }
                }
            });
        }
    }

    /**
     * Requires a non-null user and at least one province, since get(0) fails on an empty list; the
     * first province is treated as the user's own team.
     */
    private void refreshUIIfPlayer(AuctionApplyInfo auctionApplyInfo, List<Province> provinces, long remainTime) {
        AuctionUser user = auctionApplyInfo.getUser();
        provinceId = user.getProvinceId();
        provinceName = user.getProvinceName();
        auctionVisitorHome.setVisibility(View.GONE);
        auctionPlayerHome.setVisibility(View.VISIBLE);
        SpannableString ss = new SpannableString("你将代表" + provinces.get(0).getName() + "参赛");
        // Colors only the province name: for the name "北京" the text "你将代表北京参赛" has length 8, so
        // the span runs from index 4 to 6, skipping the four-character prefix and the
        // two-character suffix.
        ss.setSpan(new ForegroundColorSpan(getColor(R.color.dialog_cancle_btn)), 4, ss.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvResultPlayer.setText(ss);
        tvTimeRemainPlayer.start(1000 * remainTime);

        tvMyTeamName.setText(provinces.get(0).getName());
        tvMyTeamCount.setText(provinces.get(0).getJoinNum() + "人已报名");
        // Removes the user's team from the response's own list so that listAllProvinces shows only
        // the other teams.
        provinces.remove(0);
        listAllProvinces(provinces);
        activityStartNow(tvTimeRemainPlayer, auctionApplyInfo, false);
    }

    /**
     * 赛场开始
     */
    private void activityStartNow(final CountdownView tvTimeRemain, final AuctionApplyInfo auctionApplyInfo, final boolean isYouke) {
        // When the countdown ends, builds a fresh AuctionInfo with status 1 and joinActivity 0 for
        // visitors or 1 for players. It opens the community screen and finishes the host activity.
        tvTimeRemain.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                Intent intent = new Intent(getActivity(), AuctionCommunityActivity.class);
                intent.putExtra("is_youke", isYouke);
                AuctionInfo auctionInfo = new AuctionInfo();
                auctionInfo.setActivityStatus(1);
                // A visitor has no user record, so the id falls back to the activityId from the
                // arguments.
                auctionInfo.setActivityId(auctionApplyInfo.getUser() == null ? activityId : auctionApplyInfo.getUser().getActivityId());
                auctionInfo.setJoinActivity(isYouke ? 0 : 1);
                intent.putExtra(EXTRA_AUCTION_INFO, auctionInfo);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
    }

    /**
     * 列出所有省份分队
     */
    private void listAllProvinces(List<Province> list) {
        // Adds one 74dp row per province to the container without clearing it first, so each call
        // appends more rows.
        for (int i = 0; i < list.size(); i++) {
            View auctionTeamView = inflateView(R.layout.auction_team_layout, null);
            TextView tvTeamName = (TextView) auctionTeamView.findViewById(R.id.tv_my_team_name);
            TextView tvTeamCount = (TextView) auctionTeamView.findViewById(R.id.tv_my_team_count);
            // The inflated row reuses the my-team ids but gets a dimmed color to set it apart from
            // the user's own team.
            tvTeamName.setTextColor(getColor(R.color.percent_48_black));
            tvTeamCount.setTextColor(getColor(R.color.percent_48_black));
            tvTeamName.setText(list.get(i).getName());
            tvTeamCount.setText(list.get(i).getJoinNum() + "人已报名");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tool.dip2px(74));
            auctionProvincesHome.addView(auctionTeamView, params);
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected BaseTemplate createTemplate() {
        // The title banner template returned here is what the casts in setupTemplate and refreshUI
        // depend on.
        return new ACTTitleBannerTemplate(getActivity(), "报名详情");
    }
}
