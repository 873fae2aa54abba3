/*
 * Screen where the user types the SMS verification code sent to a phone number, checks it through
 * SMSSDK, and on success opens either a password-change screen or a profile screen. setPhone and
 * setFrom must be called before onCreate, because onCreate shows formatedPhone, and the later SDK
 * calls and routing read phone, code and from. onCreate registers an SDK EventHandler whose
 * callbacks go to afterSubmit or afterGet, and each of these posts its UI work through
 * runOnUIThread; onFinish unregisters that handler and the SMS receiver. A countdown kept in the
 * shared time field disables the resend link until it reaches zero, and a successful resend
 * restarts it. The on-screen back button and the hardware back key both ask before finishing the
 * page.
 */
package com.ralneria.zz.smslayout;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.utils.SMSLog;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.ModifyPswActivity;
import com.ralneria.zz.activity.ZZActivityManager;
import com.ralneria.zz.activity.login.PerfectInfoActivity;
import com.ralneria.zz.page.login.PerfectInfoPage;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.mob.tools.FakeActivity;
import com.mob.tools.utils.DeviceHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class IdentifyNumPage extends FakeActivity implements View.OnClickListener,TextWatcher{

    private EditText etIdentifyNum;
    private TextView tvUnreceiveIdentify;
    private TextView tvIdentifyNotify;
    private TextView btnSubmit;
    private TextView tvPhone;
    private View phoneView;


    /**
     * Seconds left before a resend is allowed; countDown lowers it once per second and sets it
     * back to RETRY_INTERVAL when it reaches zero.
     */
    private int time = RETRY_INTERVAL;

    private static final  int RETRY_INTERVAL = 60;

    /**
     * phone and code are passed together to every SMSSDK call; formatedPhone is only displayed.
     */
    private String phone;
    private String formatedPhone;
    private String code;
    /**
     * Stays null when RECEIVE_SMS is not granted or registration fails, so onFinish unregisters
     * only a receiver that was registered.
     */
    private BroadcastReceiver smsReceiver;

    private LoadingDialog loadingDialog;
    /**
     * Picks the screen opened after a correct code: 2, 3 or 4 opens ModifyPswActivity, and any
     * other value, including the default 0, opens PerfectInfoActivity.
     */
    private int from = 0;
    /**
     * Always set to 1 before showDialog is called, and showDialog acts only on type 1.
     */
    private int SHOWDIALOGTYPE=1;

    public void setFrom(int from){
        this.from = from;
    }

    /**
     * Registered in onCreate and unregistered in onFinish.
     */
    private EventHandler handler;

    /**
     * Must run before onCreate, which copies formatedPhone into tvPhone.
     */
    public void setPhone(String phone,String code,String formatedPhone){
        this.phone  = phone;
        this.code = code;
        this.formatedPhone = formatedPhone;
    }

    @Override
    public void onCreate() {
        // Keeps the layout from resizing or moving when the soft keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.page_testcode, null);
        ZZActivityManager.getInstance().addActivity(activity);
        loadingDialog = new LoadingDialog(getContext());
        // The widget lookups, the SDK handler and the first countdown all depend on the inflated
        // layout; the SMS receiver below is set up either way.
        if (view != null) {
            activity.setContentView(view);
            activity.findViewById(R.id.banner_iv_back).setOnClickListener(this);
            ((TextView)activity.findViewById(R.id.banner_tv_title)).setText("输入验证码");

            btnSubmit = (TextView) activity.findViewById(R.id.btn_next);
            btnSubmit.setOnClickListener(this);
            // Starts unselected; onTextChanged selects it once the field has text.
            btnSubmit.setSelected(false);

            etIdentifyNum = (EditText) activity.findViewById(R.id.et_phonenum);
            etIdentifyNum.addTextChangedListener(this);


            tvIdentifyNotify = (TextView) activity.findViewById(R.id.txt_send);
            // The string is looked up by name at run time; an id of 0 or less means it was not
            // found, and the view keeps its layout text.
            int resId = com.mob.tools.utils.R.getStringRes(activity,"smssdk_send_mobile_detail");
            if (resId > 0) {
                String text = getContext().getString(resId);
                tvIdentifyNotify.setText(Html.fromHtml(text));
            }


            tvPhone = (TextView) activity.findViewById(R.id.tv_phone);
            tvPhone.setText(formatedPhone);
            phoneView = activity.findViewById(R.id.view_phone);

            tvUnreceiveIdentify = (TextView) activity.findViewById(R.id.tv_getcode);
            // Shows "60S" before the first tick.
            tvUnreceiveIdentify.setText(time+"S");
            tvUnreceiveIdentify.setOnClickListener(this);
            // Resending stays disabled until the countdown reaches zero.
            tvUnreceiveIdentify.setEnabled(false);

            handler = new EventHandler() {
                @Override
                public void afterEvent(final int event, final int result, final Object data) {
                    // Only the submit and get events are handled; any other SDK event is ignored.
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        afterSubmit(result,data);
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        afterGet(result,data);
                    }
                }
            };

            SMSSDK.registerEventHandler(handler);
            // The first countdown starts as soon as the page opens.
            countDown();



            etIdentifyNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The phone row's selected state follows the focus of the code field.
                    if(hasFocus){
                        phoneView.setSelected(true);
                    }else{
                        phoneView.setSelected(false);
                    }
                }
            });

        }

        try {
            DeviceHelper dh = DeviceHelper.getInstance(activity);
            // The receiver is created only with the RECEIVE_SMS permission; any failure here
            // leaves smsReceiver null.
            if (dh.checkPermission(Manifest.permission.RECEIVE_SMS)) {
                smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() {
                    @Override
                    public void onReadVerifyCode(final String veriryCode) {
                        // Fills the field on the UI thread; setText fires onTextChanged, which
                        // selects the submit button.
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                 etIdentifyNum.setText(veriryCode);
                            }
                        });
                    }
                });

                activity.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            smsReceiver = null;
        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onFinish() {
        // Stops SDK results from reaching this page after it finishes.
        SMSSDK.unregisterEventHandler(handler);
        if (smsReceiver != null) {
            try {
                activity.unregisterReceiver(smsReceiver);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return super.onFinish();
    }


    /**
     * Posts a Runnable that runs one second later, lowers time and reposts itself each second.
     * Starting from 60, the first tick shows "59S"; after 59 more ticks time reaches 0, the link
     * shows the resend text and is enabled, and time goes back to 60 without reposting.
     */
    private void countDown(){
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                time--;
                if(time == 0){
                    tvUnreceiveIdentify.setText("重获验证码");
                    tvUnreceiveIdentify.setEnabled(true);
                    // Ready for the next round, which afterGet starts after a successful resend.
                    time = RETRY_INTERVAL;
                }else {
                    tvUnreceiveIdentify.setText(time+"S");
                    tvUnreceiveIdentify.setEnabled(false);
                    // Reposts this same Runnable, so the chain ends only in the zero branch.
                    runOnUIThread(this, 1000);
                }
            }
        },1000);
    }



    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The selection follows the raw length, so whitespace-only input selects the button, but
        // onClick trims it and treats it as empty.
        if(s.length() > 0){
            btnSubmit.setSelected(true);
        }else{
            btnSubmit.setSelected(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {

            String identifyNum = etIdentifyNum.getText().toString().trim();
            if (!TextUtils.isEmpty(identifyNum)) {
                // Any visible loading dialog is dismissed before show; afterSubmit dismisses it
                // again when the result arrives.
                if(loadingDialog!=null&&loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                if(loadingDialog!=null){
                    loadingDialog.show();
                }

                // The result comes back through handler as EVENT_SUBMIT_VERIFICATION_CODE and is
                // handled in afterSubmit.
                SMSSDK.submitVerificationCode(code, phone, identifyNum);
            } else {
                // Empty input only shows a toast, and only if the named string resource exists.
                int resId = com.mob.tools.utils.R.getStringRes(activity, "smssdk_write_identify_code");
                if (resId > 0) {
                    Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
                }
            }
        } else if(v.getId() == R.id.tv_getcode){
            // Reachable only after a countdown has finished and enabled the link.
            SHOWDIALOGTYPE = 1;
            showDialog(SHOWDIALOGTYPE);
        }else if(v.getId() == R.id.banner_iv_back){
            // The left button finishes the page; the right button only closes the dialog and keeps
            // the page open.
            final TextViewDialog textViewDialog = new TextViewDialog(this.getContext());
            textViewDialog.setTitleText("提示");
            textViewDialog.setContentText(this.getContext().getResources().getString(R.string.again_getcode));
            textViewDialog.setLeftBtnText("重新开始");
            textViewDialog.setRightBtnText("等待");
            textViewDialog.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                @Override
                public void onClick() {
                    textViewDialog.dismiss();
                }
            });
            textViewDialog.setLeftBtnClickListener(new BaseDialog.OnBtnClickListener() {
                @Override
                public void onClick() {
                    IdentifyNumPage.this.finish();
                }
            });
            textViewDialog.show();
        }
    }

    /**
     * Asks the user to confirm a resend; any type other than 1 does nothing.
     */
    private void showDialog(int type) {
          if(type ==1){
              final TextViewDialog textViewDialog = new TextViewDialog(this.getContext());
              textViewDialog.setTitleText("提示");
              textViewDialog.setContentText(this.getContext().getResources().getString(R.string.again_getcode));
              textViewDialog.setLeftBtnText("重新开始");
              textViewDialog.setRightBtnText("等待");
              textViewDialog.setLeftBtnClickListener(new BaseDialog.OnBtnClickListener() {
                  @Override
                  public void onClick() {
                      textViewDialog.dismiss();
                      // Disabled right away so repeated taps cannot request again; afterGet
                      // enables it again on failure or runs a new countdown on success.
                      IdentifyNumPage.this.tvUnreceiveIdentify.setEnabled(false);
                      // The result comes back through handler as EVENT_GET_VERIFICATION_CODE and
                      // is handled in afterGet.
                      SMSSDK.getVerificationCode(code, phone.trim(), null);

                  }
              });
              textViewDialog.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                  @Override
                  public void onClick() {
                      textViewDialog.dismiss();
                  }
              });
              textViewDialog.show();
          }
    }

    /** 提交验证码之后 */
    private void afterSubmit(final int result, final Object data) {
    // Runs on the UI thread, because it dismisses the dialog and starts activities.
    runOnUIThread(new Runnable() {
        public void run() {
                if(loadingDialog!=null&&loadingDialog.isShowing()){
                loadingDialog.dismiss();
        }
       // The phone number is taken from the "phone" entry of the result map, falling back to the
       // number the code was requested for.
              String phoneNum = phone;
              if (data instanceof Map) {
                  Object p = ((Map) data).get("phone");
                  if (p != null) {
                      phoneNum = p.toString().trim();
                  }
              }

        // For example, from = 3 opens ModifyPswActivity with "phone_num" and "from" extras, while
        // from = 0 opens PerfectInfoActivity with the number under PerfectInfoPage.PHONE_NUM.
        if (result == SMSSDK.RESULT_COMPLETE) {
                if(from == 2||from == 3||from == 4){
                        Intent intent = new Intent(getContext(), ModifyPswActivity.class);
                        intent.putExtra("phone_num",phoneNum);
                        intent.putExtra("from",from);
                        startActivity(intent);
        }else{
                Intent intent = new Intent(getContext(), PerfectInfoActivity.class);
                        intent.putExtra(PerfectInfoPage.PHONE_NUM,phoneNum);
                        startActivity(intent);
        }
        } else {
                // Any result other than RESULT_COMPLETE shows a one-button error dialog, and the
                // page stays open for another try.
                final TextViewDialog textViewDialog = new TextViewDialog(IdentifyNumPage.this.getContext());
                textViewDialog.setTitleText("提示");
                textViewDialog.setContentText("验证码错误，请重新输入");
                // The left button is hidden, so only the confirm button remains.
                textViewDialog.getLeftBtnText().setVisibility(View.GONE);
                textViewDialog.setRightBtnText("确定");
                textViewDialog.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                    @Override
                    public void onClick() {
                        textViewDialog.dismiss();
                    }
                });
                textViewDialog.show();
        }
        }
        });
        }

/**
 * Handles the result of a resend request on the UI thread: it restarts the countdown on success
 * and shows an error toast on failure.
 */
private void afterGet(final int result, final Object data) {
        runOnUIThread(new Runnable() {
        public void run() {
        if(loadingDialog!=null&&loadingDialog.isShowing()){
        loadingDialog.dismiss();
        }

        if (result == SMSSDK.RESULT_COMPLETE) {
        int resId = com.mob.tools.utils.R.getStringRes(activity, "smssdk_virificaition_code_sent");
        if (resId > 0) {
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
        }
        // 按钮开始倒计时
        tvUnreceiveIdentify.setText(time + "S");
        // The link can only be tapped after a finished countdown, which already set time to 60, so
        // the label reads "60S"; the reset here makes the next tick show "59S".
        time = RETRY_INTERVAL;
        countDown();
        } else {
        // After a failure the link is enabled again so the user can retry at once.
        tvUnreceiveIdentify.setEnabled(true);
        ((Throwable) data).printStackTrace();
        // In the failure case data is cast to Throwable, and its message is read as JSON.
        Throwable throwable = (Throwable) data;
                int stringRes = 0;
                int status = 0;
        try {
                    // A non-empty "detail" value is shown as-is and ends the handler; otherwise
                    // the "status" value is kept. If the JSON cannot be parsed, the exception is
                    // logged and status stays 0.
                    JSONObject object = new JSONObject(throwable.getMessage());
                            String des = object.optString("detail");
                            status = object.optInt("status");
                            if (!TextUtils.isEmpty(des)) {
                            Toast.makeText(activity, des, Toast.LENGTH_SHORT).show();
                            return;
        }
        } catch (JSONException e) {
                    SMSLog.getInstance().w(e);
        }


        // A status of 400 or more picks the resource named after it, so 400 looks up
        // "smssdk_error_desc_400"; a lower status, including the 0 left by a parse failure, picks
        // the network-error text.
        if (status >= 400) {
                    stringRes = com.mob.tools.utils.R.getStringRes(activity, "smssdk_error_desc_" + status);
        } else {
                    stringRes = com.mob.tools.utils.R.getStringRes(activity, "smssdk_network_error");
        }
        // No toast appears when the named resource does not exist.
        if (stringRes > 0) {
        Toast.makeText(activity, stringRes, Toast.LENGTH_SHORT).show();
        }
        }
        }
        });
        }

        /**
         * A back key press shows the same confirm dialog as the banner back button; every key
         * event, back included, is still passed on to the superclass afterwards.
         */
        @Override
public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
final TextViewDialog textViewDialog = new TextViewDialog(this.getContext());
        textViewDialog.setTitleText("提示");
        textViewDialog.setContentText(this.getContext().getResources().getString(R.string.again_getcode));
        textViewDialog.setLeftBtnText("重新开始");
        textViewDialog.setRightBtnText("等待");
        textViewDialog.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
@Override
public void onClick() {
        textViewDialog.dismiss();
        }
        });
        textViewDialog.setLeftBtnClickListener(new BaseDialog.OnBtnClickListener() {
@Override
public void onClick() {
        IdentifyNumPage.this.finish();
        }
        });
        textViewDialog.show();
        }
        return super.onKeyEvent(keyCode, event);
        }
}
