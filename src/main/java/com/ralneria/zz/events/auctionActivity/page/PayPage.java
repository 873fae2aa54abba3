/*
 * Shows the deposit payment web page in a WebViewPage. The url comes from the intent, and its
 * trailing auction_id is saved to PayStatusStore. Each non-empty message from the page is parsed
 * as JSON, its out_trade_no is stored, and the message is forwarded to PaymentConfirmActivity.
 */
package com.ralneria.zz.events.auctionActivity.page;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralneria.zz.events.auctionActivity.activity.PaymentConfirmActivity;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.localstore.PayStatusStore;
import com.ralneria.zz.uiframework.page.WebViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPage extends WebViewPage implements WebViewPage.OnMessageListener {
    private String url;

    public PayPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        url = getIntent().getStringExtra("url");

        // The intent must carry a url extra. The id is taken after the last '=', so auction_id has
        // to be the last parameter; "...&auction_id=7" yields 7, and a non-numeric tail throws
        // NumberFormatException.
        if (url.contains("auction_id")) {
            String auctionId = url.substring(url.lastIndexOf("=") + 1);
            PayStatusStore.getPay().setAuctionId(Integer.valueOf(auctionId));
        }
    }

    @Override
    protected String getInitUrl() {
        return url;
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext());
    }

    @Override
    public void initOthers() {
        super.initOthers();
        ((ACTTitleBannerTemplate) getTemplate()).setLeftText("个人信息");
        setOnMessageListener(this);
    }

    @Override
    public void onMessage(String msg) {
        // Empty messages are ignored, and a message that is not valid JSON is only logged and
        // opens nothing.
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject object = new JSONObject(msg);
                final String orderNo = object.optString("out_trade_no");
                PayStatusStore.getPay().setBailOrderNo(orderNo);
                Intent intent = new Intent(getActivity(), PaymentConfirmActivity.class);
                intent.putExtra("data", msg);
                getActivity().startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
