package com.ralneria.zz.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.wxapi.WXPayEntryActivity;

import java.util.Map;

/**
 * Payment helpers shared by the pay screens.
 */
public class PayHelper {

    /**
     * Pays an order with Alipay off the UI thread. The loading dialog stays up until the answer.
     * A paid answer ("9000") opens WXPayEntryActivity with is_from_alipay set, which routes by the
     * out_trade_no the caller stored; any other answer only shows a toast.
     */
    public static class AliPayHelper {

        public static void pay(Activity activity, String subject, String price, LoadingDialog dialog,
                               String outTradeNo) {
            pay(activity, subject, price, dialog, outTradeNo, null);
        }

        /**
         * @param notifyUrl the server's notify address for the order; null when it gave none
         */
        public static void pay(final Activity activity, String subject, String price, final LoadingDialog dialog,
                               String outTradeNo, String notifyUrl) {
            final String orderInfo = "out_trade_no=" + outTradeNo + "&subject=" + subject + "&body=" + subject
                    + "&total_fee=" + price + (TextUtils.isEmpty(notifyUrl) ? "" : "&notify_url=" + notifyUrl);
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            if ("9000".equals(result.get("resultStatus"))) {
                                Intent intent = new Intent(activity, WXPayEntryActivity.class);
                                intent.putExtra(WXPayEntryActivity.IS_FROME_ALIPAY, true);
                                activity.startActivity(intent);
                            } else {
                                Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
        }
    }
}
