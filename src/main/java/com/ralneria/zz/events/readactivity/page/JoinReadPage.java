/*
 * Drives the landing page of a reading activity: a WebView shows the activity's home page above a
 * two-button bottom bar, and the bar's labels and targets depend on the activity and join status
 * fetched from ReadAPI. The activity id comes from the launching intent. The framework path
 * (loadDataFromNet, parseData, onDataLoadOKFromNet) loads the web page, share image, red-pocket
 * dialog and bottom bar, while onResume fetches the status again on every resume and updates only
 * the statuses, the sign-up url and the bar. onClick reads act_status, join_status and url as the
 * most recent response left them, routing to the before-activity page, the community page, or a
 * consent dialog that leads to the sign-up page.
 */
package com.ralneria.zz.events.readactivity.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.auctionActivity.localstore.AuctionInfoStore;
import com.ralneria.zz.events.payactivity.widget.PAYAllowDialog;
import com.ralneria.zz.events.readactivity.activity.ActBeforeActivity;
import com.ralneria.zz.events.readactivity.activity.ReadCommunityActivity;
import com.ralneria.zz.events.readactivity.api.ReadAPI;
import com.ralneria.zz.events.readactivity.entity.StudyInfo;
import com.ralneria.zz.localstore.PayStatusStore;
import com.ralneria.zz.mine.setting.activity.Html5Activity;
import com.ralneria.zz.mine.setting.activity.WalletActivity;
import com.ralneria.zz.mine.setting.fragment.WalletDetailFragment;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.dialog.RedDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 活动前/活动中 activity的主界面，控制中、底部的按钮行为
 */
public class JoinReadPage extends AsyncLoadPage implements View.OnClickListener {

    private TextView visitorTV;
    private TextView memberTV;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Taken from the intent, then replaced by the id the server returns in onDataLoadOKFromNet; 0
     * means the intent carried no usable int id.
     */
    private int activityId;
    /**
     * Per the toasts in onClick, 1 marks a joined member and 0 a non-member; any other value makes
     * the member button do nothing and the visitor button behave as for 0.
     */
    private int join_status;
    /**
     * Per the branch comments, 0 is before the activity and other values are during it; 2
     * collapses the bar to one review button that opens the community page.
     */
    private int act_status;
    private LinearLayout mBottomLly;
    private boolean isFromCheckIn;
    /**
     * Sign-up page address built from the study url plus the user id and activity id, rebuilt on
     * each status response and handed to Html5Activity.
     */
    private String url;
    private boolean ifFromOutRead;
    private String shareImage;
    private Bitmap mBitmap;
    public static final String ACTIVITY_ID = "activity_id";
    public static final String EXTRA_FROM_OUT_READ = "extra_from_out_read";
    private final String TAG = "JoinReadPage";
    private LoadingDialog mLoadingDialog;
    public JoinReadPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // The id may arrive as an int extra or, when that is absent or 0, as a string extra such
        // as "42", which is parsed; with neither, the host activity is finished.
        activityId = getIntent().getIntExtra(ACTIVITY_ID, 0);

        if (activityId == 0) {
            String stringExtra = getIntent().getStringExtra(ACTIVITY_ID);
            if (!TextUtils.isEmpty(stringExtra)){
                activityId = Integer.parseInt(stringExtra);
            }else{
                getActivity().finish();
            }
        }
        isFromCheckIn = getIntent().getBooleanExtra("extra_from_checkin", false);
        ifFromOutRead = getIntent().getBooleanExtra(EXTRA_FROM_OUT_READ, false);
    }

    @Override
    public View createView() {
        return inflateView(R.layout.join_read_page, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        mLoadingDialog = new LoadingDialog(getContext());
        // Fetching on every resume lets the bar follow a status change made while another page was
        // on top; only the statuses, url and bar are updated here, not the web page.
        ReadAPI.checkStudyInfo(activityId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                mLoadingDialog.dismiss();
                DataBean dataBean = ReadAPI.parseStudyInfo(json);
                if (dataBean.mFlag) {
                    StudyInfo StudyInfo = (StudyInfo) dataBean.mData;
                    act_status = StudyInfo.getActivity_status();
                    join_status = StudyInfo.getJoin_activity();
                    url = StudyInfo.getStudyUrl() + "?user_id=" + ZZUser.getMe().getId() + "&&activity_id=" + StudyInfo.getActivity_id();

                    initBottomBar();

                    // The listener fires only on a flagged successful response and only while
                    // act_status is not 0, so a before-activity response never notifies it.
                    if (mOnDataLoadFinishListener != null && act_status != 0) {
                        mOnDataLoadFinishListener.onFinish();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                mLoadingDialog.dismiss();
            }
        }, TAG);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new BaseTemplate(getActivity());
    }

    @Override
    protected void initView() {
        super.initView();
        setLoadingBarVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.webview);
        visitorTV = (TextView) findViewById(R.id.visitor_tv);
        memberTV = (TextView) findViewById(R.id.member_tv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mBottomLly = (LinearLayout) findViewById(R.id.bottom_lly);
        // Kept hidden until a status response reaches initBottomBar, which shows it through
        // showBottomTab, so no button can be tapped while the statuses still hold their defaults.
        mBottomLly.setVisibility(View.GONE);
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Returning true without loading anything cancels each navigation the page itself starts,
        // so links inside the activity home page stay on the current page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //do nothing
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        visitorTV.setOnClickListener(this);
        memberTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // With act_status 2 only the visitor button is visible, and either id opens the community
        // page, passing along both statuses and the out-read flag.
        if (act_status == 2) {
            Intent intent = new Intent(getActivity(), ReadCommunityActivity.class);
            intent.putExtra(ACTIVITY_ID, activityId);
            intent.putExtra("activity_status", act_status);
            intent.putExtra("join_status", join_status);
            intent.putExtra(EXTRA_FROM_OUT_READ, ifFromOutRead);
            getActivity().startActivity(intent);

        } else {
            switch (v.getId()) {
                case R.id.visitor_tv: //游客入口
                    // A member tapping the visitor entry gets a toast pointing to the member entry
                    // instead of being routed.
                    if (join_status == 1) {
                        Tool.showToast("你是团员，不要戳我\n戳团员入口<(￣︶￣)↗");
                    } else {
                        // For example, join_status 0 with act_status 1 skips this branch and opens
                        // ReadCommunityActivity as a visitor.
                        if (act_status == 0) {  //活动前
                            Intent intent = new Intent(getActivity(), ActBeforeActivity.class);
                            intent.putExtra(ACTIVITY_ID, activityId);
                            getActivity().startActivity(intent);

                        } else {
                            //活动进行中
                            Intent intent = new Intent(getActivity(), ReadCommunityActivity.class);
                            intent.putExtra(ACTIVITY_ID, activityId);
                            intent.putExtra("activity_status", act_status);
                            intent.putExtra("join_status", join_status);
                            intent.putExtra(EXTRA_FROM_OUT_READ, ifFromOutRead);
                            getActivity().startActivity(intent);
                        }
                        MobclickAgent.onEvent(mContext, "READ_YOUKE_ACTION");
                    }
                    break;
                case R.id.member_tv: //注册界面(团员入口)

                    // Non-members may register only before the activity (act_status 0); once it is
                    // under way they get a toast pointing to the visitor entry.
                    if (join_status == 0) {
                        if (act_status == 0) {   //活动前报名
                            // Registration goes through a consent dialog showing
                            // REGISTRATION_NOTICE2; only the agree button leads on to the sign-up
                            // page, and abandon just closes the dialog.
                            PAYAllowDialog dialog = new PAYAllowDialog(getActivity());
                            dialog.setOnAgreeClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The consent is stored before leaving, then the sign-up page
                                    // is opened with the url built from the latest status response.
                                    AuctionInfoStore.saveAllow(true);
                                    dialog.dismiss();
                                    Intent intent = new Intent(getActivity(), Html5Activity.class);
                                    intent.putExtra("url", url);
                                    intent.putExtra("title", "个人信息");
                                    intent.putExtra("to_where", 8);
                                    getActivity().startActivity(intent);
                                }
                            });
                            dialog.setOnAbandonClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.setAllowText(REGISTRATION_NOTICE2);
                            dialog.setTtitle("服务声明");
                            dialog.setNoBtnBackgroundAndText(R.drawable.bg_roundcorner_read_dialog_button02, "放弃并返回", getColor(R.color.m1));
                            dialog.setOkBtnBackgroundAndText(R.drawable.bg_roundcorner_bg_green_3, "同意并继续", getColor(R.color.white));
                            dialog.show();
                            MobclickAgent.onEvent(mContext, "READ_MEBER_ACTION");
                        } else {
                            Toast.makeText(getActivity(), "你是游客，不要戳我\n戳游客入口<(￣︶￣)↗", Toast.LENGTH_SHORT).show();
                        }
                    } else if (join_status == 1) {
                        //活动之前、活动中都可跳转
                        if (act_status == 0) {
                            // Members are routed the same way visitors are: before the activity to
                            // ActBeforeActivity, otherwise to the community page with both
                            // statuses.
                            Intent intent = new Intent(getActivity(), ActBeforeActivity.class);
                            intent.putExtra(ACTIVITY_ID, activityId);
                            getActivity().startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), ReadCommunityActivity.class);
                            intent.putExtra(ACTIVITY_ID, activityId);
                            intent.putExtra("activity_status", act_status);
                            intent.putExtra("join_status", join_status);
                            intent.putExtra(EXTRA_FROM_OUT_READ, ifFromOutRead);
                            getActivity().startActivity(intent);
                        }
                        MobclickAgent.onEvent(mContext, "READ_MEBER_ACTION");
                    }
                    break;
            }
        }

    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        // Passing the framework's listener sends the response through parseData and, on success,
        // into onDataLoadOKFromNet.
        ReadAPI.checkStudyInfo(activityId, mLoadResultListener, "JoinReadPage");
    }

    @Override
    public DataBean parseData(String data) {
        // The same parser the onResume refresh uses, so both fetch paths read StudyInfo the same
        // way.
        return ReadAPI.parseStudyInfo(data);
    }

    public interface OnDataLoadFinishListener {
        void onFinish();
    }

    /**
     * Set by the host page; it may stay null, which the onResume callback checks before calling
     * it.
     */
    public OnDataLoadFinishListener mOnDataLoadFinishListener;

    public void setOnDataLoadFinishListener(OnDataLoadFinishListener listener) {
        mOnDataLoadFinishListener = listener;
    }

    @Override
    public void onDataLoadOKFromNet(DataBean data) {
        super.onDataLoadOKFromNet(data);

        StudyInfo StudyInfo = (StudyInfo) data.mData;
        // The server's id replaces the intent's, so later intents, the sign-up url and the pay
        // status store all use the id the server returned.
        activityId = StudyInfo.getActivity_id();

        act_status = StudyInfo.getActivity_status();
        join_status = StudyInfo.getJoin_activity();

        url = StudyInfo.getStudyUrl() + "?user_id=" + ZZUser.getMe().getId() + "&&activity_id=" + activityId;

        // Only this path loads the home page, stores the share image and may show the red pocket;
        // the onResume refresh leaves them as they are.
        webView.loadUrl(StudyInfo.getActivity_home());
        shareImage = StudyInfo.getShare_image();
        showRedPocket(StudyInfo);
        PayStatusStore.getPay().setActivityId(activityId);
        initBottomBar();

    }

    private void showRedPocket(StudyInfo studyInfo) {
        int readStatus = studyInfo.getReadStatus();
        final String activityName = studyInfo.getActivityName();
        double readPrice = studyInfo.getReadPrice();

        // The red-pocket dialog, with the activity name and price, appears only when readStatus is
        // 1; its button opens the wallet with the detail fragment chosen by class simple name,
        // then closes the dialog.
        if (readStatus == 1){
            final RedDialog redDialog = new RedDialog(getContext());
            redDialog.setTitle(activityName).setMoney(readPrice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WalletActivity.class);
                    intent.putExtra("fragment", WalletDetailFragment.class.getSimpleName());
                    mContext.startActivity(intent);
                    redDialog.dismiss();
                }
            }).showDialog();
        }
    }

    /**
     * act_status 2 gives a single review button; act_status 0 with join_status 0 gives the watch
     * and sign-up labels; any other combination gives the visitor and member entry labels, e.g.
     * act 0 with join 1 shows 游客入口 and 团员入口.
     */
    private void initBottomBar() {
        showBottomTab();
        if (act_status == 2) {
            memberTV.setVisibility(View.GONE);
            visitorTV.setText("赛事回顾");
        } else {
            visitorTV.setVisibility(View.VISIBLE);

            if (act_status == 0) {
                if (join_status == 0) {
                    visitorTV.setText("我要围观");
                    memberTV.setText("我要报名");

                } else { // 活动用户
                    visitorTV.setText("游客入口");
                    memberTV.setText("团员入口");
                }
            } else {
                visitorTV.setText("游客入口");
                memberTV.setText("团员入口");
            }
        }
    }

    private static final String REGISTRATION_NOTICE = "1、请详细阅读活动细则，确保了解流程并且自愿参与；\n\n" +
            "2、报名成功后，因个人原因，不能继续参与活动，均视为自动放弃活动资格；\n\n" +
            "3、报名成功后，请确保微信和为可添加状态，便于我们与你联系；\n\n" +
            "4、本次活动奖金全部来源于各位参与者，活动结束奖金将通过微信红包发放。\n\n" +
            "5、活动期间，请严格遵循本次的活动规则，如发现作弊行为，后果不堪设想；\n\n" +
            "6、本次活动最终解释权归晨光社区所有。";



    /**
     * Consent text shown in the registration dialog that the member button opens.
     */
    private static final String REGISTRATION_NOTICE2 = "1、请仔细阅读活动规则，确保了解流程并自愿参与；\n\n"+
             "2、本次活动所有奖金均来自于各位参与者，活动结束后奖金将统一发放自晨光钱包；\n\n"+
             "3、报名成功后，因个人原因未能参与活动者，均视为自动放弃活动资格，所有活动费用不予退回；\n\n"+
             "4、活动期间，请严格遵守活动规则，如发现作弊等影响活动正常运行的行为，将取消该团员本次活动资格，所有活动费用不予退回，且不允许参与以后所有的帮帮团活动；\n\n" +
             "5、本次活动最终解释权归晨光社区所有。";

    public void showBottomTab() {
        // The null check covers a call before initView has bound the bar; a bar that is already
        // visible is left untouched.
        if (mBottomLly != null && mBottomLly.getVisibility() != View.VISIBLE) {
            mBottomLly.setVisibility(View.VISIBLE);
        }
    }

}
