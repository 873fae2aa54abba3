/*
 * A RelativeLayout header that inflates its own layout and binds its child views during
 * construction. It shows group totals and earnings, highlights one of two tabs, and reacts to taps
 * on the question icon and the task detail area. updateHeader fills the texts and stores a pact
 * id. A later tap on the task detail area sends that id to ContractDescActivity. Tab clicks are
 * handled by listeners the caller attaches through the two setOn…ClickListener methods. The
 * loading and empty views are shown or hidden by the caller.
 */
package com.ralneria.zz.events.contractactivity.header;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralneria.zz.R;
import com.ralneria.zz.events.contractactivity.activity.ContractDescActivity;
import com.ralneria.zz.events.contractactivity.dialog.ContractQuestionDialog;
import com.ralneria.zz.events.contractactivity.entity.ContractGroupStatis;

public class ContractPlayingHeader extends RelativeLayout {

    @BindView(R.id.earnings)
    TextView earnings;

    @BindView(R.id.price_pool)
    TextView pricePool;

    @BindView(R.id.party_num)
    TextView partyNum;

    @BindView(R.id.check_detail)
    TextView checkDetail;

    @BindView(R.id.task_describe)
    TextView taskDescribe;

    @BindView(R.id.header_left_tv)
    TextView headerLeftTv;

    @BindView(R.id.header_left_line)
    View headerLeftLine;

    @BindView(R.id.header_left)
    RelativeLayout headerLeft;

    @BindView(R.id.header_right_tv)
    TextView headerRightTv;

    @BindView(R.id.header_right_line)
    View headerRightLine;

    @BindView(R.id.header_right)
    RelativeLayout headerRight;

    @BindView(R.id.tv_empty)
    TextView tvEmpty;

    @BindView(R.id.auction_header_load)
    RelativeLayout auctionHeaderLoad;


    @BindView(R.id.task_layout)
    LinearLayout taskLayout;

    @BindView(R.id.check_qa)
    ImageView checkQa;

    @BindView(R.id.task_detail)
    LinearLayout taskDetail;

    /**
     * Stays 0 until updateHeader receives a non-null statis, so a task detail tap before that
     * sends 0.
     */
    private int mPactId = 0;

    public ContractPlayingHeader(Context context) {
        // Every constructor chains to the three-argument one, so initView runs exactly once per
        // instance.
        this(context, null);
    }

    public ContractPlayingHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContractPlayingHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        // Passing this as root attaches the inflated layout as children of the header. bind then
        // fills every @BindView field. All fields stay null until this has run, so every setter
        // depends on it.
        View view = inflate(getContext(), R.layout.header_contract_playing, this);
        ButterKnife.bind(this, view);
    }

    // Page 0 highlights the left tab, any other page the right tab.
    public void setSelectPage(int page) {
        // The selected tab shows its line and theme_color text. The other tab uses INVISIBLE
        // rather than GONE, so its line keeps its space and the tabs do not shift when the
        // selection changes.
        if (page == 0) {
            headerLeftLine.setVisibility(VISIBLE);
            headerLeftTv.setTextColor(getContext().getResources().getColor(R.color.theme_color));

            headerRightLine.setVisibility(INVISIBLE);
            headerRightTv.setTextColor(getContext().getResources().getColor(R.color.percent_48_black));
        } else {
            headerRightLine.setVisibility(VISIBLE);
            headerRightTv.setTextColor(getContext().getResources().getColor(R.color.theme_color));

            headerLeftLine.setVisibility(INVISIBLE);
            headerLeftTv.setTextColor(getContext().getResources().getColor(R.color.percent_48_black));
        }
    }

    public void updateHeader(ContractGroupStatis statis) {
        // A null statis leaves every text and mPactId unchanged.
        if (statis != null) {
            pricePool.setText(statis.getMoneyTotal());
            // Appending "" turns the count into a String. An int passed straight to setText would
            // be read as a string resource id.
            partyNum.setText(statis.getUserTotal() + "");
            earnings.setText(statis.getInCome());
            mPactId = statis.getPactId();
            taskDescribe.setText(statis.getTaskIntro());
        }
    }

    /**
     * task_describe is wired here but has no case below, so tapping it does nothing.
     */
    @OnClick({R.id.task_describe, R.id.check_qa, R.id.task_detail})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_qa:
                ContractQuestionDialog questionDialog = new ContractQuestionDialog(getContext());
                questionDialog.show();
                break;
            case R.id.task_detail:
                Intent intent = new Intent(getContext(), ContractDescActivity.class);
                intent.putExtra("short", true);
                // Sends whatever pact id updateHeader last stored.
                intent.putExtra("pactId", mPactId);
                getContext().startActivity(intent);
                break;
        }
    }

    /**
     * The right tab takes the "current" listener and the left tab the "all" listener.
     * setSelectPage(0) highlights the left tab.
     */
    public void setOnCurrentClickListener(OnClickListener listener) {
        headerRight.setOnClickListener(listener);
    }

    public void setOnAllClickListener(OnClickListener listener) {
        headerLeft.setOnClickListener(listener);
    }

    /**
     * Takes a View visibility constant, VISIBLE, INVISIBLE or GONE, and passes it through
     * unchanged.
     */
    public void setLoadingVisibility(int visibility) {
        auctionHeaderLoad.setVisibility(visibility);
    }

    public void setEmptyTextVisibility(int visibility) {
        tvEmpty.setVisibility(visibility);
    }

    /**
     * Returns the live layout, so callers can change its children or visibility directly.
     */
    public LinearLayout getTaskLayout() {
        return taskLayout;
    }

    /**
     * These setters only replace text and never change mPactId, unlike updateHeader.
     */
    public void setEarningsText(String earnings) {
        this.earnings.setText(earnings);
    }

    public void setPricePoolText(String pricePool) {
        this.pricePool.setText(pricePool);
    }

    public void setPartyNumText(String partyNum) {
        this.partyNum.setText(partyNum);
    }

    public void setTaskDescribeText(String taskDescribe) {
        this.taskDescribe.setText(taskDescribe);
    }

    public void setTvEmpty(String tvEmpty) {
        this.tvEmpty.setText(tvEmpty);
    }
}
