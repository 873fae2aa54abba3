/*
 * Shows read-only details of one OrderForm that arrives as a Parcelable extra. analyzeIntent reads
 * the order, initView looks up the views, and initOthers fills them from the order and maps its
 * numeric status to one of three text sets. The detail button opens Html5Activity. initOthers
 * reads orderForm directly, so the extra must be present when it runs.
 */
package com.ralneria.zz.page;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.entity.OrderForm;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.mine.setting.activity.Html5Activity;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.Timestamp;
import com.ralneria.zz.util.image.loader.ImageLoader;

public class OrderDetailPage extends BasePage {

    /**
     * Intent extra key under which callers put the Parcelable OrderForm.
     */
    public static final String EXTRA_ODER_FORM = "extra_order_form";
    private static final String TAG = "OrderDetailPage";


    private OrderForm orderForm;

    private TextView tvOrderTitle;
    private TextView tvOrderStatus;
    private TextView tvOrderNum;
    private TextView tvOrderTime;
    private TextView tvTradingStatus;
    private ImageView ivProductPic;
    private TextView tvServiceName;
    private TextView tvProductNumber;
    private TextView tvTotalPrice;

    private Button detailBTN;

    /**
     * Status 4 shows as preparing; 5, 0 and 1 show as completed; 6 and any other value fall into
     * the closed branch.
     */
    private static final int STATUS_ORDER_PREPARING = 4;
    private static final int STATUS_ORDER_FINISH = 5;
    private static final int STATUS_ORDER_CLOSED = 6;
    private static final int STATUS_ORDER_PREPARING_PREVIOUS_0 = 0;
    private static final int STATUS_ORDER_PREPARING_PREVIOUS_1 = 1;

    public OrderDetailPage(Context context) {
        super(context);
    }

    @Override
    public BaseTemplate createTemplate() {
        // The title banner is given an empty string, so the page sets no title text.
        return new ACTTitleBannerTemplate(getContext(), "");
    }

    @Override
    public View createView() {
        return inflateView(R.layout.order_detail_layout, null);
    }

    @Override
    protected void initView() {

        tvOrderTitle = (TextView) findViewById(R.id.tv_order_form_title);
        tvOrderStatus = (TextView) findViewById(R.id.tv_order_form_status);
        tvOrderNum = (TextView) findViewById(R.id.tv_order_number);
        tvOrderTime = (TextView) findViewById(R.id.tv_order_time);
        detailBTN = (Button) findViewById(R.id.detail_btn);

        tvTradingStatus = (TextView) findViewById(R.id.tv_trading_status);
        ivProductPic = (ImageView) findViewById(R.id.iv_product_picture);
        tvServiceName = (TextView) findViewById(R.id.tv_service_name);
        tvProductNumber = (TextView) findViewById(R.id.tv_product_number);
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
    }

    @Override
    protected void initOthers() {
        super.initOthers();

        // For example, status 1 matches the second branch and shows the three completed texts,
        // while an unlisted value such as 7 shows the closed texts.
        int status = orderForm.getStatus();
        if(status == STATUS_ORDER_PREPARING) {
            tvOrderTitle.setText("正在备货中");
            tvOrderStatus.setText("订单状态：备货中");
            tvTradingStatus.setText("备货中");
        } else if (status == STATUS_ORDER_FINISH || status == STATUS_ORDER_PREPARING_PREVIOUS_0
                || status == STATUS_ORDER_PREPARING_PREVIOUS_1){
            tvOrderTitle.setText("交易已经完成");
            tvOrderStatus.setText("订单状态：交易成功");
            tvTradingStatus.setText("交易成功");
        } else {
            tvOrderTitle.setText("交易已关闭");
            tvOrderStatus.setText("订单状态：订单关闭");
            tvTradingStatus.setText("订单关闭");
        }

        tvOrderNum.setText("订单编号:" + orderForm.getTradeNo());
        // The order time is multiplied by 1000 to get milliseconds. The long literal makes the
        // product a long, so a value such as 1500000000 becomes 1500000000000 instead of wrapping
        // as int multiplication would.
        tvOrderTime.setText("下单时间：" + Timestamp.trans2StandardTime(orderForm.getOrderTime() * 1000L));

        String url = orderForm.getOrderImage();
        // A null or empty URL skips the load, leaving the image view as the layout defines it.
        if(!TextUtils.isEmpty(url)) {
            ImageLoader.loadImage(url, ivProductPic, true);
        }
        tvServiceName.setText(orderForm.getWaresTitle());
        tvProductNumber.setText("数量：" + orderForm.getNum());

        // The price is joined to the text as returned by getPrice, with no formatting applied
        // here.
        tvTotalPrice.setText("总价：" + orderForm.getPrice() + "元");

        detailBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens Html5Activity with no extras, so nothing from this order is passed to it.
                Intent intent = new Intent(getActivity(), Html5Activity.class);
                getActivity().startActivity(intent);
            }
        });

    }

    @Override
    public void analyzeIntent() {
        // The cast relies on the caller having put an OrderForm under EXTRA_ODER_FORM; without it
        // orderForm stays null.
        orderForm = (OrderForm) getIntent().getParcelableExtra(EXTRA_ODER_FORM);
    }
}
