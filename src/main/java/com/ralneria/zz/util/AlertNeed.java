/*
 * Shows a one-time hint dialog before certain actions. request checks a first-time flag in
 * FirstConfStore for the given type. If the flag is true, it shows a hint whose right button runs
 * the Go callback; if false, the callback runs at once. T_CLICK_HABIT always runs the callback
 * directly.
 */
package com.ralneria.zz.util;

import android.content.Context;

import com.ralneria.zz.R;
import com.ralneria.zz.localstore.FirstConfStore;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;

public class AlertNeed {

    /**
     * Passed as leftBtn in place of a string resource id; it hides the left button instead of
     * labelling it.
     */
    private static final int HIDE = -1;
    public static final int T_CHECKIN = 0;
    public static final int T_FASTCHECKIN = 1;
    public static final int T_TO_CMTY = 2;
    public static final int T_CLICK_HABIT = 3;
    public static final int T_TO_WEEKLY_REPORT = 4;

    public static void request(final Context context, final int type, final Go go) {
        switch (type) {
            case T_CHECKIN:
                if (FirstConfStore.checkin()) {
                    showDialog(context, R.string.hint_first_checkin, R.string.make_it_later, R.string.go_checkin, go);
                } else {
                    go.go();
                }
                break;
            case T_FASTCHECKIN:
                if (FirstConfStore.fastCheckin()) {
                    showDialog(context, R.string.hint_first_fast_checkin, R.string.make_it_later, R.string.go_checkin, go);
                } else {
                    go.go();
                }
                break;

            case T_CLICK_HABIT:
                go.go();
                break;
            case T_TO_WEEKLY_REPORT:
                // The weekly-report hint has only the right "known" button, because its left
                // button is hidden.
                if (FirstConfStore.toWeeklyReport()) {
                    showDialog(context, R.string.hint_first_click_weekly_report, HIDE, R.string.known, go);
                } else {
                    go.go();
                }
                break;
        }
    }

    /**
     * go is attached only to the right button, so closing the dialog any other way skips the
     * action.
     */
    private static void showDialog(Context context, int content_id, int leftBtn, int rightBtn, final Go go) {
        TextViewDialog dialog = new TextViewDialog(context);
        dialog.setTitleText(R.string.hint);
        dialog.setContentText(content_id);
        if (leftBtn == HIDE) {
            dialog.hideLeftBtn();
        } else {
            dialog.setLeftBtnText(leftBtn);
        }
        dialog.setRightBtnText(rightBtn)
                .setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                    @Override
                    public void onClick() {
                        go.go();
                    }
                });

        dialog.show();
    }


    /**
     * The action that request runs, either directly or from the dialog's right button.
     */
    public interface Go {
        public void go();
    }
}
