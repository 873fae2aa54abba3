/*
 * Turns the JSON in the intent's "data" extra into a Wares and shows it in
 * CompleteStepThreeFragment inside the top container. The "from" extra picks the build path: OFFER
 * fills price, trade number and description by hand; READ builds from the JSON and sets ware type
 * 1; anything else, or no extra, builds from the JSON alone.
 */
package com.ralneria.zz.events.auctionActivity.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.ZZActivityManager;
import com.ralneria.zz.events.payactivity.entity.Wares;
import com.ralneria.zz.events.payactivity.fragment.CompleteStepThreeFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmActivity extends FragmentActivity {
    public static final String OFFER = "offer";
    public static final String FROM = "from";
    public static final String READ = "read";
    private FragmentManager fragmentManager;
    private Context mContext;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String data = getIntent().getStringExtra("data");
        String from = getIntent().getStringExtra(FROM);

        ZZActivityManager.getInstance().addActivity(this);

        // The layout is set only after the JSON parses, so a malformed data extra lands in the
        // catch and leaves the activity without content.
        try {
            JSONObject jo = new JSONObject(data);
            this.setContentView(R.layout.payment_confirm_page);
            fragmentManager = this.getSupportFragmentManager();
            Wares wares;
            if(from != null && from.equals(OFFER)) {
                wares = new Wares();
                wares.setWaresPrice(jo.optDouble("bidding_price"));
                wares.setOutTradeNo(jo.optString("out_trade_no"));
                wares.setWaresDesc(jo.optString("wares_desc"));
                // This fixed text replaces the wares_desc value set just above, so offers always
                // show it.
                wares.setWaresDesc("中标支付");
            } else {
                wares = new Wares(jo);
                if(from != null && from.equals(READ)) {
                    wares.setWareType(1);
                }
            }

            // commitAllowingStateLoss lets the transaction run even after state was saved, but the
            // fragment change can then be lost on restore.
            fragmentManager.beginTransaction().replace(R.id.top_lly, CompleteStepThreeFragment.newInstance(wares)).commitAllowingStateLoss();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
