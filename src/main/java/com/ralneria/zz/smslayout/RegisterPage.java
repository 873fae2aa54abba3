/*
 * Collects a country and a phone number, asks SMSSDK for a verification code, and on success opens
 * IdentifyNumPage with the number. The country starts at DEFAULT_COUNTRY_ID and changes through
 * CountryPage, whose answer comes back in onResult. The next button registers the event handler
 * just before the request. The handler unregisters itself on the first code event and posts the
 * answer to the UI thread, where afterGet closes the loading dialog and either opens the next page
 * or shows a toast. setFrom and setPhone must come before show, since onCreate and afterGet read
 * them.
 */
package com.ralneria.zz.smslayout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.mob.tools.FakeActivity;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.ZZActivityManager;
import com.ralneria.zz.uiframework.widget.LoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Phone entry page: the user picks a country and types a phone number, SMSSDK sends a
 * verification code to it, and IdentifyNumPage then takes the code. from tells IdentifyNumPage
 * what follows (0 register, 2 reset password, 3 bind phone, 4 bind before the first recharge).
 */
public class RegisterPage extends FakeActivity implements View.OnClickListener {
    private static final String DEFAULT_COUNTRY_ID = "42";
    private int from = 0;
    private String phone;
    /**
     * currentId and currentCode change only through showCountry, so the request always goes out
     * with the code of the last country SMSSDK knew; currentCode stays null if even the default id
     * is unknown.
     */
    private String currentId = DEFAULT_COUNTRY_ID;
    private String currentCode;
    private EditText etPhone;
    private TextView tvCountry;
    private TextView tvCountryCode;
    private LoadingDialog loadingDialog;
    private EventHandler handler;

    public void setFrom(int from) {
        this.from = from;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void show(Context context) {
        super.show(context, null);
    }

    @Override
    public void onCreate() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.page_register_phone, null);
        activity.setContentView(view);
        ZZActivityManager.getInstance().addActivity(activity);
        loadingDialog = new LoadingDialog(getContext());
        ((TextView) view.findViewById(R.id.banner_tv_title)).setText(from == 0 ? "手机注册" : "验证手机号");
        view.findViewById(R.id.banner_iv_back).setOnClickListener(this);
        view.findViewById(R.id.rly_country).setOnClickListener(this);
        view.findViewById(R.id.btn_next).setOnClickListener(this);
        tvCountry = (TextView) view.findViewById(R.id.txt_country);
        tvCountryCode = (TextView) view.findViewById(R.id.txt_country_code);
        etPhone = (EditText) view.findViewById(R.id.et_phonenum);
        // A number handed in through setPhone pre-fills the box; the user can still edit it before
        // pressing next.
        if (!TextUtils.isEmpty(phone)) {
            etPhone.setText(phone);
        }
        // Fills the country labels and sets currentCode; an id SMSSDK does not know leaves the
        // labels as the layout has them.
        showCountry(currentId);

        // Registered only while a code request is out, so the resend on IdentifyNumPage does not
        // reach this page.
        handler = new EventHandler() {
            @Override
            public void afterEvent(int event, final int result, final Object data) {
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    SMSSDK.unregisterEventHandler(this);
                    // afterGet touches views and the loading dialog, so it is posted to the UI
                    // thread instead of running inside the callback.
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            afterGet(result, data);
                        }
                    });
                }
            }
        };
    }

    private void showCountry(String id) {
        String[] country = SMSSDK.getCountry(id);
        if (country != null) {
            currentId = id;
            currentCode = country[1];
            tvCountry.setText(country[0]);
            tvCountryCode.setText("+" + currentCode);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.banner_iv_back) {
            finish();
        } else if (id == R.id.rly_country) {
            CountryPage countryPage = new CountryPage();
            countryPage.setCountryId(currentId);
            countryPage.showForResult(getContext(), null, this);
        } else if (id == R.id.btn_next) {
            // Spaces inside the number are removed, e.g. " 12 34 5678 " becomes "12345678"; the
            // cleaned value is kept in phone for the next page.
            phone = etPhone.getText().toString().trim().replace(" ", "");
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(getContext(), "手机号不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            loadingDialog.show();
            // Registering just before the request means only this request's answer reaches
            // afterGet; onFinish removes the handler if the page closes while waiting.
            SMSSDK.registerEventHandler(handler);
            SMSSDK.getVerificationCode(currentCode, phone, new DefaultOnSendMessageListener());
        }
    }

    private void afterGet(int result, Object data) {
        loadingDialog.dismiss();
        if (result == SMSSDK.RESULT_COMPLETE) {
            IdentifyNumPage page = new IdentifyNumPage();
            // The third argument is the number as displayed, e.g. code 86 and phone 12345678 give
            // "+86 12345678".
            page.setPhone(phone, currentCode, "+" + currentCode + " " + phone);
            page.setFrom(from);
            page.show(getContext(), null);
        } else {
            // The SDK puts the reason in the "detail" of a JSON message.
            String detail = null;
            try {
                // Data that is null, is not a Throwable or has a message that is not JSON lands in
                // the catch, leaving detail null so the generic toast is shown.
                detail = new JSONObject(((Throwable) data).getMessage()).optString("detail");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(getContext(), TextUtils.isEmpty(detail) ? "获取验证码失败" : detail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onFinish() {
        // Removes the handler even if it is still waiting, so an answer that arrives late never
        // calls afterGet on a finished page.
        SMSSDK.unregisterEventHandler(handler);
        return super.onFinish();
    }

    @Override
    public void onResult(HashMap<String, Object> data) {
        // Only results tagged with page 1, which CountryPage sends, change the country; a missing
        // tag compares unequal and is ignored.
        if (data != null && Integer.valueOf(1).equals(data.get("page"))) {
            showCountry((String) data.get("id"));
        }
    }
}
