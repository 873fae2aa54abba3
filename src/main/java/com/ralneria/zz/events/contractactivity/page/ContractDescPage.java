/*
 * Shows the full description of one pact task, loaded by id from the server. analyzeIntent reads
 * the pact id and a short flag from the intent, and initView sends two requests with that id. One
 * reply fills the text fields of the task's rules and terms, and the other fills the prize pool
 * and the participant count. In short mode the statistics block and the join area are hidden.
 * Because requestData reads mPactId, analyzeIntent has to run before initView.
 */
package com.ralneria.zz.events.contractactivity.page;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.events.contractactivity.api.ContractAPI;
import com.ralneria.zz.events.contractactivity.entity.ContractDetail;
import com.ralneria.zz.events.contractactivity.entity.ContractStatis;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.view.observablescrollview.ObservableScrollView;

public class ContractDescPage extends BasePage {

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
    @BindView(R.id.resolve)
    TextView resolve;
    /**
     * Comes from the "pactId" extra and is 0 when that extra is absent; both requests send it.
     */
    private int mPactId;
    /**
     * Comes from the "short" extra and is false when absent; when true, initView hides topDesc and
     * joinIn.
     */
    private boolean isShort;

    public ContractDescPage(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        View view = inflateView(R.layout.page_contract_introduce, null);
        // Binding here fills the annotated fields, which initView and the request callbacks use
        // afterwards.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext(), "任务描述详情");
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        mPactId = getIntent().getIntExtra("pactId", 0);
        isShort = getIntent().getBooleanExtra("short", false);
    }

    @Override
    protected void initView() {
        super.initView();
        ((ACTTitleBannerTemplate) getTemplate()).setRightTextVisibility(View.GONE);
        // The requests go out before the visibility changes, and their callbacks fill moneyAll and
        // joinCount whether or not topDesc is hidden.
        requestData();
        if (isShort) {//隐藏统计器和加入
            topDesc.setVisibility(View.GONE);
            joinIn.setVisibility(View.GONE);
            // In short mode resolve gets vertical padding of Tool.dip2px(20) at top and bottom,
            // and zero padding at the sides.
            resolve.setPadding(0, Tool.dip2px(20), 0, Tool.dip2px(20));
        }
    }

    private void requestData() {
        // Both requests are sent with the tag string "ContractHomePage", the same tag that
        // ContractHomePage uses for its own requests.
        ContractAPI.getPactDetail(mPactId, new RequestResultListener() {
            @Override
            public void requestSuccess(String result) {
                DataBean dataBean = ContractAPI.parsePactDetail(result);
                // parsePactDetail's mData is cast to ContractDetail.
                ContractDetail contractDetail = (ContractDetail) dataBean.mData;
                taskIntro.setText(contractDetail.getTaskIntro());
                // The period and vacation values get a "天" suffix, so a period of 21 displays as
                // "21天".
                period.setText(contractDetail.getPeriod() + "天");
                vacation.setText(contractDetail.getVacation() + "天");
                inMoney.setText(contractDetail.getMoney());

                requirement.setText(contractDetail.getRequirement());
                vacateIntro.setText(contractDetail.getVacateIntro());
                checkIntro.setText(contractDetail.getCheckIntro());
                stateIntro.setText(contractDetail.getStateIntro());
                feeIntro.setText(contractDetail.getFeeIntro());
                otherIntro.setText(contractDetail.getOtherIntro());
            }

            // On failure no view is updated, so each keeps the text its layout gave it.
            @Override
            public void requestError(VolleyError error) {

            }
        }, "ContractHomePage");

        ContractAPI.getPactStatis(mPactId, new RequestResultListener() {

            @Override
            public void requestSuccess(String result) {
                DataBean dataBean = ContractAPI.parsePactStatis(result);
                // parsePactStatis's mData is cast to ContractStatis.
                ContractStatis contractStatis = (ContractStatis) dataBean.mData;
                // A money total of 1500 shows "当前奖金池￥1500元", and a user total of 32 shows
                // "参与人数32".
                moneyAll.setText("当前奖金池￥" + contractStatis.getMoneyTotal() + "元");
                joinCount.setText("参与人数" + contractStatis.getUserTotal());
            }

            // A failed statistics request leaves the prize pool and participant count untouched.
            @Override
            public void requestError(VolleyError volleyError) {
            }
        }, "ContractHomePage");
    }
}
