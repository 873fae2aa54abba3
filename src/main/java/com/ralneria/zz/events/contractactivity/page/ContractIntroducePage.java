/*
 * Shows the terms, prize pool and entry amount of one contract, and sends the user to a payment
 * choice screen to join it. analyzeIntent reads the pact id, habit name and habit id, and
 * createTemplate and initView rely on them, so the intent must be read first. initView then starts
 * separate asynchronous requests for detail, statistics, share data and notices, and each response
 * fills views, stores share data or shows a toast; every error is ignored. A join tap reads the
 * amount back from the inMoney text and starts the pay screen for a result, and a matching result
 * finishes the host activity.
 */
package com.ralneria.zz.events.contractactivity.page;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.events.contractactivity.activity.ContractPayChoiceActivity;
import com.ralneria.zz.events.contractactivity.api.ContractAPI;
import com.ralneria.zz.events.contractactivity.entity.ContractDetail;
import com.ralneria.zz.events.contractactivity.entity.ContractNotice;
import com.ralneria.zz.events.contractactivity.entity.ContractShare;
import com.ralneria.zz.events.contractactivity.entity.ContractStatis;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.ShareDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.widget.view.observablescrollview.ObservableScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ContractIntroducePage extends BasePage {

    @BindView(R.id.contract_home_title)
    TextView contractHomeTitle;
    @BindView(R.id.top_desc)
    RelativeLayout topDesc;
    @BindView(R.id.money_all)
    TextView moneyAll;
    @BindView(R.id.join_count)
    TextView joinCount;
    @BindView(R.id.second_desc)
    RelativeLayout secondDesc;
    @BindView(R.id.task_intro)
    TextView taskIntro;
    @BindView(R.id.period)
    TextView period;
    @BindView(R.id.vacation)
    TextView vacation;
    @BindView(R.id.in_money)
    TextView inMoney;
    @BindView(R.id.requirement)
    TextView requirement;
    @BindView(R.id.vacate_intro)
    TextView vacateIntro;
    @BindView(R.id.check_intro)
    TextView checkIntro;
    @BindView(R.id.state_intro)
    TextView stateIntro;
    @BindView(R.id.fee_intro)
    TextView feeIntro;
    @BindView(R.id.other_intro)
    TextView otherIntro;
    @BindView(R.id.scroll_View)
    ObservableScrollView scrollView;
    @BindView(R.id.join_in)
    LinearLayout joinIn;

    /**
     * This is 0 when the intent has no pactId extra, and it is sent unchanged to every request and
     * to the pay screen.
     */
    private int mPactId;
    private String mHabitName;
    private long mHabitId;
    /**
     * This stays null until the share response succeeds with mFlag set, and startShare uses fixed
     * defaults while it is null.
     */
    private ContractShare mShare = null;


    public ContractIntroducePage(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        // Binding fills the @BindView fields below, so they are null before createView runs and
        // after unbinding.
        View v = inflateView(R.layout.page_contract_introduce, null);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public BaseTemplate createTemplate() {
        // If the name extra is missing, string concatenation puts the text "null" in front of the
        // title suffix.
        return new ACTTitleBannerTemplate(getContext(), mHabitName + "契约");
    }


    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        mPactId = getIntent().getIntExtra("pactId", 0);
        mHabitName = getIntent().getStringExtra("name");
        mHabitId = getIntent().getLongExtra("habitId",0);
    }

    @Override
    protected void initView() {
        super.initView();

        ((ACTTitleBannerTemplate) getTemplate()).setRightText(getString(R.string.share));
        ((ACTTitleBannerTemplate) getTemplate()).setOnRightTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mShare is read at tap time, so a tap before the share response arrives shares
                // the default content.
                startShare(mHabitName);
            }
        });

        // Responses can arrive in any order, since each request updates only its own views or
        // fields.
        requestData();
        ContractAPI.getShareHabitPactPage(mPactId, mHabitId, new RequestResultListener() {
            @Override
            public void requestSuccess(String s) {
                // On parse failure or a false mFlag, mShare is left as it was, normally null.
                DataBean dataBean = ContractAPI.parseShareHabitPact(s);
                if (dataBean.mFlag) {
                    mShare = (ContractShare) dataBean.mData;
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {

            }
        }, "ContractHomePage");
        // This analytics event counts views of the introduction page.
        MobclickAgent.onEvent(mContext, "VIEW_PACT_INTRO");

        getNotice();
    }

    private void requestData() {
        ContractAPI.getPactDetail(mPactId, new RequestResultListener() {
            @Override
            public void requestSuccess(String s) {
                DataBean dataBean = ContractAPI.parsePactDetail(s);
                ContractDetail detail = (ContractDetail) dataBean.mData;
                // A missing detail only shows a toast, and every text view keeps what it already
                // showed.
                if(detail == null){
                    Toast.makeText(getContext(),"契约未开启",Toast.LENGTH_LONG).show();
                }else {
                    taskIntro.setText(detail.getTaskIntro());
                    // Period and vacation are day counts with the day unit appended, e.g. 21
                    // becomes "21天".
                    period.setText(detail.getPeriod() + "天");
                    vacation.setText(detail.getVacation() + "天");
                    // onClick later parses this text as a number, so the detail's money value
                    // decides whether joining is possible.
                    inMoney.setText(detail.getMoney());
                    requirement.setText(detail.getRequirement());
                    vacateIntro.setText(detail.getVacateIntro());
                    checkIntro.setText(detail.getCheckIntro());
                    stateIntro.setText(detail.getStateIntro());
                    feeIntro.setText(detail.getFeeIntro());
                    otherIntro.setText(detail.getOtherIntro());
                }

            }

            @Override
            public void requestError(VolleyError volleyError) {

            }
        }, "ContractHomePage");
        ContractAPI.getPactStatis(mPactId, new RequestResultListener() {
            @Override
            public void requestSuccess(String result) {
                DataBean dataBean = ContractAPI.parsePactStatis(result);
                ContractStatis data = (ContractStatis) dataBean.mData;
                // TextUtils.isEmpty is true for both null and "", so either case shows a pool of
                // 0; a total of "120" shows "当前奖金池￥120元".
                if(TextUtils.isEmpty(data.getMoneyTotal())){
                    moneyAll.setText("当前奖金池￥0元");
                }else {
                    moneyAll.setText("当前奖金池￥" + data.getMoneyTotal() + "元");
                }
                // The user total is appended as it is, with no empty check.
                joinCount.setText("参与人数" + data.getUserTotal());
            }

            @Override
            public void requestError(VolleyError volleyError) {

            }
        }, "ContractHomePage");
    }

    private void getNotice(){
        ContractAPI.getNotice(mPactId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                // The raw notice response is logged at error level on every success.
                Log.e("getNotice","getNotice ="+json);
                DataBean data = ContractAPI.parseGetNotice(json);
                List<ContractNotice> mList = (List<ContractNotice>) data.mData;
                // A null or empty notice list shows nothing.
                if(mList == null || mList.size() <= 0){
                    return;
                }

                // Only the first unread success (type 3) or failure (type 4) notice is shown
                for(int i=0; i<mList.size(); i++) {
                    // Notices of other types, or with a non-zero status, are skipped, so list
                    // order decides which notice wins when several match.
                    if (mList.get(i).getType() == 3 && mList.get(i).getStatus() == 0) {
                        Toast.makeText(getContext(),"您的上一个契约成功，明天下午6点将收到契约金及奖金红包",Toast.LENGTH_LONG).show();
                        break;
                    }
                    else if(mList.get(i).getType() == 4 && mList.get(i).getStatus() == 0){
                        Toast.makeText(getContext(),"您的上一个契约失败，系统已自动退出",Toast.LENGTH_LONG).show();
                        break;
                    }
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {

            }
        },"ContractHomePage");
    }

    private void startShare(String habitName) {
        OfficialActivity activityInfo = new OfficialActivity();
        // Every field checks the same mShare, so the dialog gets either all default values or all
        // server values, never a mix.
        activityInfo.title = mShare == null ? "养成好习惯还能挣钱" : mShare.getTitle();
        activityInfo.text = mShare == null ? "加入种子契约，坚持打卡分奖金，培养好习惯，赢掉懒鬼的钱。" : mShare.getDescription();
        activityInfo.picture = mShare == null ? "http://203.0.113.10/public/uploads/share/app.png" : mShare.getPicurl();
        activityInfo.url = mShare == null ? "http://app.example" : mShare.getUrl();
        ShareDialog dialog = new ShareDialog(mContext, activityInfo, 2);
        dialog.show();
    }

    @OnClick(R.id.join_in)
    public void onClick() {

        // The extras use the same keys this page read in analyzeIntent, so the pay screen gets the
        // same pact.
        Intent intent = new Intent(getActivity(), ContractPayChoiceActivity.class);
        intent.putExtra("pactId",mPactId);
        intent.putExtra("name",mHabitName);
        intent.putExtra("habitId",mHabitId);
        // inMoney holds a plain number once the detail response is shown; before that, e.g. with
        // the layout placeholder text, the tap does nothing.
        Double money;
        try {
            // "30" parses to 30.0, while empty text or text with a unit such as "30元" throws, and
            // the intent built above is then dropped.
            money = Double.valueOf(inMoney.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        intent.putExtra("money",money);
        // This request code must equal the one checked in onActivityResult, or a successful join
        // will not close this page.
        getActivity().startActivityForResult(intent, 36865);

        // The join event is logged only after the pay screen has actually been started.
        MobclickAgent.onEvent(mContext, "VIEW_PACT_JOIN");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Close this page once the pay choice screen reports a successful join
        if (requestCode == 36865 && resultCode == 36866) {
            // Finishing the host activity closes this page; any other request or result code is
            // only passed to super.
            getActivity().finish();
        }
    }
}
