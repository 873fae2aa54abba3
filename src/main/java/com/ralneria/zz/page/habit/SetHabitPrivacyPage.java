/*
 * Shows three radio buttons for the privacy level of one of the user's stored habits, and sends
 * the chosen level to the server when the banner's complete button is tapped. analyzeIntent looks
 * the habit up by the index extra, and initView checks the button matching its current privacy.
 * The request callback then updates the habit and closes the page.
 */
package com.ralneria.zz.page.habit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.entity.MyHabit;
import com.ralneria.zz.event.ChangeHabitPrivateEvent;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.Tool;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

public class SetHabitPrivacyPage extends BasePage {
    private static final String TAG = SetHabitPrivacyPage.class.getSimpleName();
    private static final int MSG_SET_PRIVACY_SUCC = 0;
    private static final int MSG_SET_PRIVACY_FAILED = 1;

    /**
     * Privacy levels are the indexes 0 to 2 of mRadioButtons, and the chosen button's index is the
     * value sent.
     */
    private static final int PRIVACY_NUM = 3;
    private RadioButton[] mRadioButtons = new RadioButton[PRIVACY_NUM];
    private LoadingDialog mLoadingDialog;

    private MyHabit mHabitHolder;

    public SetHabitPrivacyPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // A missing index extra falls back to 0, the first stored habit; if the DAO returns null,
        // the page finishes at once.
        int habitIndex = getIntent().getIntExtra("extra_habit_index", 0);
        mHabitHolder = getApplication().getMyHabitsDao().getItem(habitIndex);
        if (mHabitHolder == null) {
            getActivity().finish();
        }
    }

    /**
     * set privacy of a habit
     * 设置习惯的隐私等级
     *
     * @param habitID
     * @param privacy
     */
    private void setPrivacy(long habitID, final int privacy) {
    	
        HabitAPI.setPrivacy(habitID, privacy,                
        new RequestResultListener() {

            @Override
            public void requestSuccess(String result) {
                mLoadingDialog.dismiss();
                // On success the in-memory habit takes the new value, the habit refresh flag is
                // set to false, and a sticky ChangeHabitPrivateEvent is posted, so a subscriber
                // that registers later still receives it. Success, a false flag and a network
                // error all dismiss the dialog and close the page.
                boolean isSucc = HabitAPI.parse(result,null,null).mFlag;
                if (isSucc) {
                    mHabitHolder.setPrivacy(privacy);
                    UserGuideStore.setHasHabbitRefresh(false);
                    MobclickAgent.onEvent(getContext(), "SET_PRIVACY");
                    EventBus.getDefault().postSticky(new ChangeHabitPrivateEvent(privacy));
                    getActivity().finish();
                } else {
                    Toast.makeText(getContext(), getString(R.string.set_habit_privacy_failed), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(getContext(), getString(R.string.set_habit_privacy_failed), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }},
   	             TAG);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        mLoadingDialog.dismiss();
        switch (msg.what) {
            case MSG_SET_PRIVACY_SUCC:
                mHabitHolder.setPrivacy((Integer) msg.obj);
                UserGuideStore.setHasHabbitRefresh(false);
                MobclickAgent.onEvent(getContext(), "SET_PRIVACY");
                getActivity().finish();
                break;
            case MSG_SET_PRIVACY_FAILED:
                Toast.makeText(getContext(), getString(R.string.set_habit_privacy_failed), Toast.LENGTH_SHORT).show();
                getActivity().finish();
                break;
            default:
                getActivity().finish();
        }
    }

    @Override
    public View createView() {
        return inflateView(R.layout.page_set_habit_privacy, null);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new TitleBannerTemplate(getContext(), getString(R.string.set_privacy));
    }

    @Override
    public void initView() {
        mLoadingDialog = new LoadingDialog(getContext());
        for (int i = 0; i < PRIVACY_NUM; ++i) {
            // The buttons are looked up as R.id.public_privacy plus 0, 1 and 2, so the three ids
            // must follow each other in that order.
            mRadioButtons[i] = (RadioButton) findViewById(R.id.public_privacy + i);

           
            Drawable drawable = getDrawable(R.drawable.selector_radiobutton_style);
            // setCompoundDrawables uses the drawable's bounds, so they are set to 16 dp square
            // before the drawable goes on the button's right.
            drawable.setBounds(0, 0, Tool.dip2px(16), Tool.dip2px(16));
            
            mRadioButtons[i].setCompoundDrawables(null, null,drawable, null);
        }
        if (mHabitHolder == null) {
            getActivity().finish();
        } else {
            int privacy = mHabitHolder.getPrivacy();
            // A stored privacy of 3 or more matches no button and leaves all three unchecked.
            if (privacy < mRadioButtons.length) {
                mRadioButtons[privacy].setChecked(true);
            }
        }
    }

    @Override
    public void initOthers() {
        ((TitleBannerTemplate) getTemplate()).setRightText(getString(R.string.complete));
        ((TitleBannerTemplate) getTemplate()).setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected value is sent to the server. On success the holder takes it and a
                // sticky event is posted.
                setPrivacy(mHabitHolder.getId(), getPrivacyFromView());
                mLoadingDialog.show();
            }
        });
    }

    /**
     * Returns the index of the first checked button, or 0 when none is checked.
     */
    private int getPrivacyFromView() {
        int privacy = 0;
        for (int i = 0; i < PRIVACY_NUM; ++i) {
            if (mRadioButtons[i].isChecked()) {
                privacy = i;
                break;
            }
        }
        return privacy;
    }
}
