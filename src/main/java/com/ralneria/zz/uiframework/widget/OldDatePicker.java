/*
 * Shows a DatePicker inside a BaseDialog with the dialog title hidden. The year, month and day the
 * user picks are passed to ZZTool.seconds. createContainerView builds the picker, which the
 * constructor and the other methods then use.
 */
package com.ralneria.zz.uiframework.widget;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralneria.zz.R;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;

public class OldDatePicker extends BaseDialog {
    private DatePicker mDatePicker;

    public OldDatePicker(Context context) {
        super(context);
        // mDatePicker must already be set by createContainerView here, so that override has to run
        // inside super(context); the month argument is zero-based, as DatePicker expects.
        mDatePicker.init(1991, 8, 17, null);
        findViewById(R.id.title).setVisibility(View.GONE);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_content);
        RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        // setMargins takes raw pixels, unlike the dip2px padding in createContainerView.
        mLayoutParams.setMargins(20, 0, 20, 0);
        mainLayout.setLayoutParams(mLayoutParams);
    }

    public void setTime(int y, int m, int d) {
        mDatePicker.init(y, m, d, null);
    }

    /**
     * 获取当前选中的日期
     */
    public long getSelectedDate() {
        int y = mDatePicker.getYear();
        int m = mDatePicker.getMonth();
        int d = mDatePicker.getDayOfMonth();

        // The month is passed on as DatePicker's zero-based value.
        return ZZTool.seconds(y, m, d);
    }

    @Override
    public View createContainerView() {

        mDatePicker = new DatePicker(getContext());
        getContainer().setPadding(Tool.dip2px(0), Tool.dip2px(25), Tool.dip2px(0), 0);
        return mDatePicker;
    }
}
