/*
 * Collects a booking's name, time for tomorrow, phone number and an optional note for the Wares
 * passed in the arguments, then sends a pre-consume request and moves on to the third step.
 * onCreate reads the Wares, onViewCreated binds and colours the four text fields, initView fills
 * them from PAYInfoStore and builds the date picker, and initOthers wires the title bar buttons.
 * Each edit dialog and the picker write into a field and then call completeEdit, which tints the
 * "next" button by whether name, time and phone are filled. On "next" the fields are checked,
 * saved to PAYInfoStore and posted with selectTime in seconds. On success the returned out trade
 * number is set on the wares before the container is replaced by step three.
 */
package com.ralneria.zz.events.payactivity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.events.payactivity.api.PAYAPI;
import com.ralneria.zz.events.payactivity.entity.PAYPreConsumeWares;
import com.ralneria.zz.events.payactivity.entity.PAYTomorrowTime;
import com.ralneria.zz.events.payactivity.entity.Wares;
import com.ralneria.zz.events.payactivity.localstore.PAYInfoStore;
import com.ralneria.zz.events.payactivity.template.PayTitleBannerTemplate;
import com.ralneria.zz.events.payactivity.widget.PAYEditPhoneDialog;
import com.ralneria.zz.events.payactivity.widget.picker.PAYDatePicker;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.fragment.BaseFragment;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.EditTextDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CompleteStepTwoFragment extends BaseFragment implements View.OnClickListener{

    private static final String TAG = CompleteStepTwoFragment.class.getSimpleName();
    /**
     * Key under which newInstance stores the Wares and onCreate reads it back.
     */
    public static final String EXTRA_WARES = "extra_wares";

    /**
     * Kept whole, not only as ids, so the out trade number can be set on it and the same object
     * passed to step three.
     */
    private Wares wares;
    private long waresId;
    private int serviceId;
    private double waresPrice;

    private TextView textEditName;
    private TextView textEditTime;
    private TextView textEditPhone;
    private TextView textEditOthers;

    private PAYDatePicker payDatePicker;
    private LoadingDialog loadingDialog;

    private String mNewName;
    /**
     * Chosen time in Unix seconds; it is assigned only in the date picker callback.
     */
    private long selectTime;

    @Override
    protected int getLayoutId() {
        return R.layout.pay_complete_step_two;
    }

    @Override
    protected void initOthers() {
        //标题栏初始化
        ((PayTitleBannerTemplate)getTemplate()).setTitle("服务定制");
        ((PayTitleBannerTemplate)getTemplate()).setRightText("下一步");
        ((PayTitleBannerTemplate)getTemplate()).setOnRightTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only name, time and phone are required; the note may stay empty.
                if(infoIsEmpty()){
                    Tool.showToast("请填写完整信息");
                }else if(textEditPhone.getText().toString().length() != 11
                        || !textEditPhone.getText().toString().startsWith("1")){
                    Tool.showToast("请填写正确的手机号码");
                }else{
                    // Shown before the request starts; both callbacks below dismiss it.
                    loadingDialog.show();
                    final String userName = textEditName.getText().toString();
                    final String phone = textEditPhone.getText().toString();
                    final String others = textEditOthers.getText().toString();
                    // Values are saved before the request, so initView prefills them next time
                    // even if the request fails.
                    PAYInfoStore.saveName(userName);
                    PAYInfoStore.savePhone(phone);
                    PAYInfoStore.saveOthers(others);
                    PAYAPI.preConsumeWares(waresId, serviceId, userName, selectTime, phone, others, new RequestResultListener() {
                        @Override
                        public void requestSuccess(String response) {
                            // The reply can come after the user has left this page, when there is no activity to go on from.
                            if(!isAdded()){
                                return;
                            }
                            DataBean dataBean = PAYAPI.parsePreConsumeWares(response);
                            // When mFlag is false there is no navigation and no message; only the
                            // loading dialog is closed.
                            if(dataBean.mFlag){
                                //到第三个页面
                                PAYPreConsumeWares payPreConsumeWares = (PAYPreConsumeWares) dataBean.mData;
                                // Must be set before newInstance so the trade number travels in
                                // step three's arguments.
                                wares.setOutTradeNo(payPreConsumeWares.getOutTradeNo());

                                CompleteStepThreeFragment stepThreeFragment = CompleteStepThreeFragment.newInstance(wares);
                                // commitAllowingStateLoss lets this late network reply replace the
                                // fragment even after the activity has saved its state, where a
                                // plain commit would throw.
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.fragmentContainer, stepThreeFragment, "CompleteStepThreeFragment")
                                        .addToBackStack(null).commitAllowingStateLoss();
                            }
                            loadingDialog.dismiss();
                        }
                        @Override
                        public void requestError(VolleyError error) {
                            // Every Volley error gets the same generic toast and leaves the user
                            // on this page to retry.
                            Tool.showToast("发生未知错误,请重试");
                            loadingDialog.dismiss();
                        }
                    }, TAG);
                }
            }
        });
        ((PayTitleBannerTemplate)getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回上一页
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    /**
     * 检查信息是否填写完整
     * @return true为未填写完整，false为已填写完整
     */
    private boolean infoIsEmpty(){
        // Tests the displayed text of the three required fields, so it agrees with completeEdit,
        // which checks the same three.
        if(TextUtils.isEmpty(textEditName.getText()) || TextUtils.isEmpty(textEditTime.getText())
                || TextUtils.isEmpty(textEditPhone.getText())){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        textEditName = (TextView) rootView.findViewById(R.id.text_edit_name);
        textEditTime = (TextView) rootView.findViewById(R.id.text_edit_time);
        textEditPhone = (TextView) rootView.findViewById(R.id.text_edit_phone);
        textEditOthers = (TextView) rootView.findViewById(R.id.text_edit_others);

        textEditName.setOnClickListener(this);
        textEditTime.setOnClickListener(this);
        textEditPhone.setOnClickListener(this);
        textEditOthers.setOnClickListener(this);

        // The same colour resource the edit callbacks apply once a value is entered.
        textEditName.setTextColor(getColor(R.color.percent_87_black));
        textEditTime.setTextColor(getColor(R.color.percent_87_black));
        textEditPhone.setTextColor(getColor(R.color.percent_87_black));
        textEditOthers.setTextColor(getColor(R.color.percent_87_black));
    }

    @Override
    protected void initView() {
        String name = PAYInfoStore.getName();
        String phone = PAYInfoStore.getPhone();
        String others = PAYInfoStore.getOthers();

        if(!TextUtils.isEmpty(name)){
            textEditName.setText(name);
        }
        // Unlike name and note, the phone is set even when the stored value is empty.
        textEditPhone.setText(phone);
        if(!TextUtils.isEmpty(others)){
            textEditOthers.setText(others);
        }
        // Tints the next button to match the prefilled values.
        completeEdit();

        loadingDialog = new LoadingDialog(getActivity());

        //构造明天的日期
        final PAYTomorrowTime payTomorrowTime = getTomorrowDate();
        // Tomorrow's date is computed once here, so the picker keeps this date for as long as the
        // fragment's view lives.
        payDatePicker = new PAYDatePicker(getActivity(), payTomorrowTime);

        payDatePicker.setOnDatePickListener(new PAYDatePicker.OnMonthDayHourMinutePickListener() {
            @Override
            public void onDatePicked(String year, String month, String day, String hour, String minute) {
                // The label shows only a fixed prefix and hour:minute; the full timestamp is kept
                // in selectTime below.
                String viewTime = "明天 " + hour + ":" + minute;

                if(!TextUtils.isEmpty(viewTime)){
                    textEditTime.setTextColor(getColor(R.color.percent_87_black));
                    textEditTime.setText(viewTime);
                }
                completeEdit();
                //设置selectTime选择的时间
                Calendar calendar = Calendar.getInstance();
                // Joins tomorrow's year, 0-based month and day from getTomorrowDate with the
                // picked hour and minute; "07" and "30" parse to 7 and 30. Seconds and
                // milliseconds stay those of the current moment.
                calendar.set(payTomorrowTime.year, payTomorrowTime.month, payTomorrowTime.day,
                        Integer.parseInt(hour), Integer.parseInt(minute));
                Date time = calendar.getTime();
                // Milliseconds divided by 1000 and truncated, e.g. 1234567 ms becomes 1234 s, the
                // unit sent to preConsumeWares.
                selectTime = time.getTime() / 1000;
            }
        });
    }

    /**
     * 获取下一天的时间
     */
    private PAYTomorrowTime getTomorrowDate() {
        PAYTomorrowTime payTomorrowTime = new PAYTomorrowTime();

        Date currentDate = new Date();
        Calendar ca = new GregorianCalendar();
        ca.setTime(currentDate);
        // Adding one day rolls over month and year, so the last day of a month gives day 1 of the
        // next month.
        ca.add(Calendar.DAY_OF_MONTH, 1);
        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH);
        int day = ca.get(Calendar.DAY_OF_MONTH);
        // Calendar.HOUR is the 12-hour field, range 0 to 11.
        int hour = ca.get(Calendar.HOUR);
        int minute = ca.get(Calendar.MINUTE);
        payTomorrowTime.year = year;
        payTomorrowTime.month = month;
        payTomorrowTime.day = day;
        payTomorrowTime.hour = hour;
        payTomorrowTime.minute = minute;
        return payTomorrowTime;
    }

    /**
     * The Wares goes into the Bundle as a Serializable so it survives fragment re-creation.
     */
    public static CompleteStepTwoFragment newInstance(Wares wares){
        Bundle bundle =new Bundle();
        bundle.putSerializable(EXTRA_WARES, wares);
        CompleteStepTwoFragment completeStepTwoFragment = new CompleteStepTwoFragment();
        completeStepTwoFragment.setArguments(bundle);
        return completeStepTwoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects arguments set by newInstance; a fragment created without them would fail here on
        // a null Bundle.
        wares = (Wares) getArguments().getSerializable(EXTRA_WARES);
        waresId = wares.waresId;
        serviceId = wares.serviceId;
        waresPrice = wares.waresPrice;
    }

    @Override
    protected BaseTemplate createTemplate() {
        return new PayTitleBannerTemplate(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_edit_name:
                final EditTextDialog editNameDialog = new EditTextDialog(getActivity());
                // Each dialog starts from the field's current text, so cancelling or reopening
                // keeps the current value.
                editNameDialog.setDefaultText(textEditName.getText())
                .setTitleText("怎么称呼")
                .setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                    @Override
                    public void onClick() {
                        String newName = editNameDialog.getInputText();
                        // An empty input is still written, clearing the field; completeEdit then
                        // dims the next button.
                        if(!TextUtils.isEmpty(newName)) textEditName.setTextColor(getColor(R.color.percent_87_black));
                        textEditName.setText(newName);
                        editNameDialog.dismiss();
                        completeEdit();
                    }
                }).show();
                break;
            case R.id.text_edit_time:
                // The same picker instance built in initView is reused on every tap.
                payDatePicker.show();
                break;
            case R.id.text_edit_phone:
                final PAYEditPhoneDialog editPhoneDialog = new PAYEditPhoneDialog(getActivity());
                editPhoneDialog.setDefaultText(textEditPhone.getText())
                        .setTitleText("手机号码")
                        .setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                            @Override
                            public void onClick() {
                                // The input is written to the field whether or not it is empty,
                                // and only non-empty input recolours it.
                                String newPhone = editPhoneDialog.getInputText();
                                if(!TextUtils.isEmpty(newPhone)){
                                    textEditPhone.setTextColor(getColor(R.color.percent_87_black));
                                    textEditPhone.setText(newPhone);
                                }
                                textEditPhone.setText(newPhone);
                                editPhoneDialog.dismiss();
                                completeEdit();
                            }
                        }).show();
                break;
            case R.id.text_edit_others:
                final EditTextDialog editOthersDialog = new EditTextDialog(getActivity());
                editOthersDialog.setDefaultText(textEditOthers.getText())
                        .setTitleText("早起做啥")
                        .setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                            @Override
                            public void onClick() {
                                String newOthers = editOthersDialog.getInputText();
                                // The note is optional, so clearing it here does not change the
                                // next button's tint.
                                if(!TextUtils.isEmpty(newOthers)) textEditOthers.setTextColor(getColor(R.color.percent_87_black));
                                textEditOthers.setText(newOthers);
                                editOthersDialog.dismiss();
                                completeEdit();
                            }
                        }).show();
                break;
        }
    }

    /**
     * Takes Unix seconds, as selectTime holds, and multiplies by 1000; 90 becomes 90000 ms before
     * formatting.
     */
    public static String getTime(long time) {

        Date date = new Date();
        date.setTime(time * 1000);
        return getTime(date);
    }

    public static String getTime(Date date) {
        // 24-hour pattern in the default time zone and locale; a new formatter per call means no
        // SimpleDateFormat instance is shared between callers.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(date);
    }

    public boolean textIsEmpty(TextView textEdit){
        return TextUtils.isEmpty(textEdit.getText());
    }
    /**
     * Uses the same three required fields as infoIsEmpty, so the button tint matches whether
     * "next" will pass the completeness check.
     */
    public void completeEdit(){
        if(textIsEmpty(textEditName)||textIsEmpty(textEditTime)||textIsEmpty(textEditPhone)){
            ((PayTitleBannerTemplate)getTemplate()).getRightTv().setTextColor(getColor(R.color.percent_24_black));
        }else {
            ((PayTitleBannerTemplate)getTemplate()).getRightTv().setTextColor(getColor(R.color.m1));
        }
    }

    /**
     * 个位数填零
     */
    public static String fillZero(int number) {
        // Pads single digits to two characters: 5 gives "05", 12 gives "12".
        if (number < 10)
            return "0" + number;
        return "" + number;
    }
}
