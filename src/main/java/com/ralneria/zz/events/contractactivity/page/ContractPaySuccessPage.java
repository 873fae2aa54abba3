/*
 * Confirms a pact purchase and sends the user on to the running pact. analyzeIntent reads the pact
 * id, habit name and habit id from the launching intent. initView puts the name into the message
 * and wires the button. The button forwards all three values to ContractPlayingActivity, sets
 * first to true, and closes this screen.
 */
package com.ralneria.zz.events.contractactivity.page;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.events.contractactivity.activity.ContractPaySuccessActivity;
import com.ralneria.zz.events.contractactivity.activity.ContractPlayingActivity;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;

/**
 * 购买契约成功：提示已加入契约，进入正在进行的契约（首次进入，会提示所分的组）
 */
public class ContractPaySuccessPage extends BasePage {

    private int mPactId;
    private String mHabitName;
    private long mHabitId;

    public ContractPaySuccessPage(ContractPaySuccessActivity activity) {
        super(activity);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // The id arrives under the key "pact" and is sent on under "pactId"; if the extra is
        // missing it becomes 0.
        mPactId = getIntent().getIntExtra("pact", 0);
        mHabitName = getIntent().getStringExtra("name");
        // A missing habitId becomes 0. A missing name is left null and shows as "null" in the
        // message.
        mHabitId = getIntent().getLongExtra("habitId", 0);
    }

    @Override
    public View createView() {
        return inflateView(R.layout.page_contract_pay_success, null);
    }

    @Override
    public void initView() {
        TextView text = (TextView) findViewById(R.id.tv_contract_pay_success);
        text.setText("你已成功加入「" + mHabitName + "」契约");
        Button start = (Button) findViewById(R.id.btn_contract_enter);
        start.setText("进入契约");
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ContractPlayingActivity.class);
                intent.putExtra("pactId", mPactId);
                intent.putExtra("name", mHabitName);
                intent.putExtra("habitId", mHabitId);
                // Marks this as the first entry into the pact, which the class comment ties to
                // showing the assigned group.
                intent.putExtra("first", true);
                getActivity().startActivity(intent);
                // Finishing here means Back from the pact screen does not return to this
                // confirmation.
                getActivity().finish();
            }
        });
    }

    @Override
    public BaseTemplate createTemplate() {
        return new TitleBannerTemplate(getContext(), "支付成功");
    }
}
