/*
 * Confirms a finished payment with the server and, when the payment was for a reading activity,
 * turns the title bar into a confirm button that routes the user onward. analyzeIntent reads the
 * Alipay and pocket flags. initOthers then calls consumeWares, showing a loading dialog first only
 * when neither flag is set. If the stored read order number matches the stored out-trade number,
 * consumeWares records the activity id and PAYTYPE, swaps in the confirm button, and asks
 * modifyUserStudy for the remaining time and share image. Confirming finishes every tracked
 * activity except HomeActivity, then opens one of two reading screens depending on the remaining
 * time.
 */
package com.ralneria.zz.pay.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.ZZActivityManager;
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.payactivity.api.PAYAPI;
import com.ralneria.zz.events.payactivity.localstore.PAYInfoStore;
import com.ralneria.zz.events.readactivity.activity.ActBeforeActivity;
import com.ralneria.zz.events.readactivity.activity.ReadCommunityActivity;
import com.ralneria.zz.events.readactivity.api.ReadAPI;
import com.ralneria.zz.localstore.PayStatusStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.ShareDialog;
import com.ralneria.zz.util.Tool;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCompletePage extends BasePage{
    private final static String TAG = "PayCompletePage";
    /**
     * Intent extra names; analyzeIntent reads the Alipay and pocket flags with these keys.
     */
    public static final String EXTRA_FROME_POCKET = "extra_from_pocket";
    public static final String EXTRA_FROM_ALIPAY = "extra_from_alipay";
    public static final String EXTRA_WX_PAY_RESULT_CODE = "extra_wx_pay_result_code";
    public static final String EXTRA_WX_PAY_RESULT_TYPE = "extra_wx_pay_result_type";

    /**
     * Codes stored in PAYTYPE; the confirm listener in resetUI acts only on READPAY.
     */
    private static final int BANG = 5;
    private final int BAILPAY = 1;
    private final int AUCTIONPAY = 2;
    private final int READPAY = 3;
    private final int RECHARGE = 4;

    private int mActivityId;
    /**
     * Stays 0 until a matching read order succeeds, so the confirm switch does nothing before
     * that.
     */
    private int PAYTYPE;
    /**
     * Filled from remain_time by modifyUserStudy; while it stays 0, confirm goes to
     * ReadCommunityActivity.
     */
    private long mRemainTime;
    private boolean mIsFromAlipay;
    private boolean mIsFromPocket;
    private LoadingDialog mLoadingDialog;
    /**
     * Share picture from the server; startShare falls back to a default picture when this is null
     * or empty.
     */
    private String mShareImage;

    private TextView mTvShare;

    public PayCompletePage(Context context) {
        super(context);
        // Created up front; showLoadingDialog recreates it only if it has become null.
        mLoadingDialog = new LoadingDialog(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();

        Intent intent = getIntent();
        // Both flags default to false when the extras are absent, which makes initOthers show the
        // loading dialog.
        mIsFromAlipay = intent.getBooleanExtra(EXTRA_FROM_ALIPAY, false);
        mIsFromPocket = intent.getBooleanExtra(EXTRA_FROME_POCKET, false);
    }

    @Override
    public View createView() {
        View view = inflateView(R.layout.pay_read_result, null);

        return view;
    }

    @Override
    protected void initView() {
        mTvShare = (TextView) findViewById(R.id.tv_read_share);
        mTvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "READ_BUY_OK_SHARE");
                startShare();
            }
        });
        ((ACTTitleBannerTemplate) getTemplate()).setLeftImgVisibility(View.GONE);
    }

    @Override
    protected void initOthers() {
        // Both branches call consumeWares; they differ only in whether the spinner is shown first.
        if(mIsFromAlipay || mIsFromPocket) {
            consumeWares();
        } else {
            showLoadingDialog();
            consumeWares();
        }
    }

    public void consumeWares() {
        PAYAPI.consumeWares(new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                Tool.showToast("支付成功");

                // A read purchase is recognised by comparing the order number saved in
                // PayStatusStore with the out-trade number in PAYInfoStore; getReadOrderNo must
                // return non-null here or equals throws.
                if(PayStatusStore.getPay().getReadOrderNo().equals(PAYInfoStore.getOutTradeNo())) {
                    mActivityId = PayStatusStore.getPay().getActivityId();
                    // resetUI runs before modifyUserStudy answers, so the confirm button exists
                    // early; its listener reads PAYTYPE only when clicked, so setting PAYTYPE on
                    // the next line is still in time.
                    resetUI();
                    PAYTYPE = READPAY;
                    // 读书支付成功
                    ReadAPI.modifyUserStudy(mActivityId, new RequestResultListener() {
                        @Override
                        public void requestSuccess(String json) {
                            try {
                                JSONObject obj = new JSONObject(json);
                                int status = obj.optInt("status");
                                // A non-zero status means the server did not record the purchase;
                                // mRemainTime and mShareImage then keep their earlier values.
                                if (status != 0) {
                                    Tool.showToast("支付状态未修改成功，请联系工作人员进行处理");
                                } else {
                                    JSONObject data = obj.optJSONObject("data");
                                    // optLong and optString give 0 and an empty string when the
                                    // keys are missing, which selects ReadCommunityActivity and
                                    // the default share picture.
                                    mRemainTime = data.optLong("remain_time");
                                    mShareImage = data.optString("share_image");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after parsing whether it succeeded, failed or threw, so the
                            // spinner always closes on a reply.
                            dismissLoadingDialog();
                        }

                        @Override
                        public void requestError(VolleyError error) {
                            Tool.showToast("支付状态未修改成功，请联系工作人员进行处理");
                            dismissLoadingDialog();
                        }
                    }, "");
                } else {
                    // Other orders close the dialog at once; a read order closes it only once
                    // modifyUserStudy answers, so mRemainTime is known before the user can confirm.
                    dismissLoadingDialog();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // A failed consume only closes the spinner; no toast is shown and the title bar
                // keeps its original look.
                dismissLoadingDialog();
            }
        }, "PayCompletePage");
    }

    /**
     * Hides the left text and sets the right text to a confirm label whose click clears the stack
     * and dispatches on PAYTYPE.
     */
    private void resetUI() {
        ((ACTTitleBannerTemplate) getTemplate()).setLeftTextVisibility(View.GONE);
        ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.m1));
        ((ACTTitleBannerTemplate) getTemplate()).setRightText("确定");
        ((ACTTitleBannerTemplate) getTemplate()).setOnRightTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearActivityStack();
                switch (PAYTYPE) {
                    case READPAY:
                        completeReadPay();
                        break;
                }
            }
        });
    }

    private void completeReadPay() {
        clearActivityStack();

        // Repeats the order-number check at click time; if the numbers no longer match, no screen
        // opens and only the stack clearing has taken effect.
        if(PayStatusStore.getPay().getReadOrderNo().equals(PAYInfoStore.getOutTradeNo())) {
            // For example, remain_time 3600 opens ActBeforeActivity, while 0 or a negative value
            // opens ReadCommunityActivity with activity_status 1.
            if (mRemainTime > 0) {
                Intent intent = new Intent(getContext(), ActBeforeActivity.class);
                // The id is read from PayStatusStore again rather than from mActivityId, though
                // both come from the same store.
                intent.putExtra("activity_id", PayStatusStore.getPay().getActivityId());
                getActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), ReadCommunityActivity.class);
                intent.putExtra("activity_id", PayStatusStore.getPay().getActivityId());
                intent.putExtra("activity_status", 1);
                getActivity().startActivity(intent);
            }
            // Finishes the page's own host so that it is not left behind the newly started screen.
            getActivity().finish();
            MobclickAgent.onEvent(getContext(), "read_complete_payment");
        }
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext(), "");
    }

    private void showLoadingDialog() {
        if(mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getContext());
        }
        mLoadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if(mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    private void clearActivityStack() {
        // Finishes every activity the manager tracks except HomeActivity, including the one
        // hosting this page.
        for (Activity a : ZZActivityManager.getInstance().getActivityList()) {
            if(!(a instanceof HomeActivity)) {
                a.finish();
            }
        }
    }

    private void startShare() {
        OfficialActivity activity = new OfficialActivity();
        activity.title = "想邀你参加一个奇葩读书活动";
        activity.text = "瘫着看书也能赚钱……";
        // An empty or null mShareImage means modifyUserStudy never supplied one, so the fixed
        // default picture is used.
        activity.picture = TextUtils.isEmpty(mShareImage) ?
                "http://203.0.113.10/zz/public/uploads/share/zz_app.png" : mShareImage;
        // The link carries the current user id and mActivityId; the id is 0 if no read order
        // matched.
        activity.url = "http://api.zz.example/website/Article/getRedpocket.html?channel_type=2&&user_id=" + ZZUser.getMe().getId() + "&&activity_id=" + mActivityId;

        ShareDialog dialog = new ShareDialog(mContext, activity, 2);
        dialog.show();
        MobclickAgent.onEvent(mContext, "read_invite_my_friends");
    }
}
