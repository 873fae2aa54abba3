/*
 * Builds a title bar with a back button, a title, a right action and up to three radio tabs in the
 * middle, with an indicator line under the tabs and a red dot that can be shown beside a tab. The
 * constructor inflates the layout through BaseTemplate, looks up each view once and keeps it in a
 * field. initMiddleTab must run before initActionBarNotiRedDot because the dot is added to the tab
 * container that initMiddleTab looks up. A tab selection passes from the RadioButtons' checked
 * changes to OnMiddleTabClickListener, and a double tap passes through OnDoubleTouchListener to
 * OnTabDoubleClickListener. On each side, setting text hides the icon and setting an icon hides
 * the text.
 */
package com.ralneria.zz.uiframework.template;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.uiframework.widget.OnDoubleTouchListener;
import com.ralneria.zz.util.Tool;

public class TabBannerTemplate extends BaseTemplate {

    /**
     * Read when a tab becomes checked rather than captured by the listeners, so a later value
     * applies to later taps.
     */
    private OnMiddleTabClickListener onMiddleTabClickListener;
    private View mBannerView;
    private View mRightView;
    private View mLeftView;
    private TextView mLeftTv;
    private TextView mRightTv;
    private TextView mBannerTitle;
    private View mLeftImg;
    private View mRightImg;
    private RadioGroup mRadioGroup;
    /**
     * Always three entries in layout order; index i is the tab index reported to both listener
     * interfaces.
     */
    private RadioButton[] mRadioButtons;
    private View mMagicLine;
    /**
     * Shared by initMagicLine and paddingMagicLine, which both change it and apply it again.
     */
    private RelativeLayout.LayoutParams mMagicLineParams;
    private RelativeLayout mRlMiddleRab;
    private Context mContext;
    /**
     * Created in code rather than in the layout, and stays hidden until showActionBarRedDot.
     */
    private View mActionBarNotiRedDot;
    private OnTabDoubleClickListener onTabDoubleClickListener;

    /**
     * context must be an Activity, because the default left-button handler casts it in order to
     * finish. An empty or null bannerName leaves the title's visibility as the layout sets it.
     */
    public TabBannerTemplate(final Context context, String bannerName, String[] tagName) {
        super(context, R.layout.template_banner_tab);

        mContext = context;
        mBannerView = getWholeView().findViewById(R.id.banner);
        mLeftView = getWholeView().findViewById(R.id.banner_btn_left);
        mRightView = getWholeView().findViewById(R.id.banner_btn_right);
        mLeftTv = (TextView) getWholeView().findViewById(R.id.banner_tv_back);
        mBannerTitle = (TextView) getWholeView().findViewById(R.id.banner_tv_title);
        mRightTv = (TextView) getWholeView().findViewById(R.id.banner_tv_more);
        mLeftImg = getWholeView().findViewById(R.id.banner_iv_back);
        mRightImg = getWholeView().findViewById(R.id.banner_iv_more);
        if (!TextUtils.isEmpty(bannerName)) {
            mBannerTitle.setVisibility(View.VISIBLE);
            mBannerTitle.setText(bannerName);
        }
        mLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
        // Must come first: initActionBarNotiRedDot adds the dot to mRlMiddleRab, which is assigned
        // here.
        initMiddleTab(tagName);
        initActionBarNotiRedDot();
    }

    /**
     * How many tabs show depends on the label count. With three labels each button gets its label,
     * with two the third button is hidden, and with zero or one (null counts as zero) the whole
     * group is hidden. Each call selects the first tab again.
     */
    public void initMiddleTab(String[] tagName) {
        if (tagName == null) {
            tagName = new String[0];
        }
        mRlMiddleRab = (RelativeLayout) getWholeView().findViewById(R.id.banner_tab);
        mRadioGroup = (RadioGroup) getWholeView().findViewById(R.id.banner_tab_groud);
        mRadioButtons = new RadioButton[3];
        mRadioButtons[0] = (RadioButton) getWholeView().findViewById(R.id.banner_tab_radio_btn_01);
        mRadioButtons[1] = (RadioButton) getWholeView().findViewById(R.id.banner_tab_radio_btn_02);
        mRadioButtons[2] = (RadioButton) getWholeView().findViewById(R.id.banner_tab_radio_btn_03);
        // When this runs from the constructor, no checked-change listener is attached yet, so this
        // first selection reaches no OnMiddleTabClickListener.
        mRadioButtons[0].setChecked(true);
        mRadioGroup.setVisibility(View.VISIBLE);
        if (tagName.length > 2) {
            for (int i = 0; i < tagName.length; i++) {
                mRadioButtons[i].setText(tagName[i]);
            }
        } else if (tagName.length == 2) {
            mRadioButtons[0].setText(tagName[0]);
            mRadioButtons[1].setText(tagName[1]);
            mRadioButtons[2].setVisibility(View.GONE);
        } else {
            mRadioGroup.setVisibility(View.GONE);
        }
        // The indicator is always laid out for three slots here, even when fewer tabs are visible;
        // paddingMagicLine can place it again with another count.
        initMagicLine(1, 3);
    }

    /**
     * 中间tab tan下的指示线
     *
     * @param pos   偏移
     * @param count tab个数
     */
    public void initMagicLine(int pos, int count) {
        mMagicLine = getWholeView().findViewById(R.id.banner_magic_line);
        mMagicLineParams = (RelativeLayout.LayoutParams) mMagicLine.getLayoutParams();
        // Each tab slot is w wide. The line is Tool.dip2px(24) narrower, and its left margin is
        // the start of a row of count slots centred on the screen plus Tool.dip2px(12). Example:
        // with w = 152, Tool.dip2px(24) = 48, Tool.dip2px(12) = 24 and a 1080 screen, the width is
        // 104 and the margin is (1080 - 456) / 2 + 24 = 336.
        int w = Tool.dip2px(76);
        mMagicLineParams.width = w - Tool.dip2px(24);
        mMagicLineParams.setMargins((Tool.getScreenW() - (w * count)) / 2 + Tool.dip2px(12), 0, 0, 0);
        mMagicLine.setLayoutParams(mMagicLineParams);
    }

    /**
     * Puts the indicator under tab positon, shifted by offset, a pixel distance measured against
     * the full screen width and scaled to part of one slot. Counts of 2 and 3 reserve slot widths;
     * for any other count temp stays 0 and the row starts at half the screen width. Example: w =
     * 152, a 1080 screen, count 3, positon 1, offset 540 give i = 312 + 152 = 464 and scaledOffset
     * = 76, so the margin is 540 + Tool.dip2px(12). Needs mMagicLine from initMagicLine.
     */
    public void paddingMagicLine(int positon, int offset, int count) {
        mMagicLineParams = (RelativeLayout.LayoutParams) mMagicLine.getLayoutParams();
        int w = Tool.dip2px(76);
        mMagicLineParams.width = w - Tool.dip2px(24);
        int temp = 0;
        if (count == 3) {
            temp = w * 3;
        } else if (count == 2) {
            temp = w * 2;
        }

        int i = (Tool.getScreenW() - temp) / 2 + (positon * w);
        // Integer division truncates, so with w = 152 on a 1080 screen any offset up to 7 moves
        // the line by nothing.
        int scaledOffset = (offset * w) / Tool.getScreenW();
        mMagicLineParams.setMargins(i + scaledOffset + Tool.dip2px(12), 0, 0, 0);
        mMagicLine.setLayoutParams(mMagicLineParams);
    }

    public void setMagicLineVisibility(int visibility) {
        mMagicLine.setVisibility(visibility);
    }

    public void setMiddleTabVisibility(int visi) {
        mRadioGroup.setVisibility(visi);
    }

    /**
     * Only indices below three are used. Checking a button makes the RadioGroup uncheck the
     * others. When the state changes, the listener installed by setOnMiddleTabClickListener fires;
     * checking the tab that is already checked notifies nothing.
     */
    public void setMiddleTabChecked(int position) {
        if (position < mRadioButtons.length) {
            mRadioButtons[position].setChecked(true);
        }
    }

    /**
     * Installs one checked-change listener per button, each holding its own index. The event fires
     * for the button being unchecked as well as for the one being checked, so the isChecked test
     * allows one callback per selection. Passing null keeps the listeners installed but makes them
     * do nothing.
     */
    public void setOnMiddleTabClickListener(OnMiddleTabClickListener l) {
        onMiddleTabClickListener = l;
        CompoundButton.OnCheckedChangeListener listener;
        for (int i = 0; i < mRadioButtons.length; i++) {
            final int item = i;
            listener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (onMiddleTabClickListener != null && buttonView.isChecked()) {
                        onMiddleTabClickListener.onCheckedMiddleTab(item);
                    }
                }
            };
            mRadioButtons[i].setOnCheckedChangeListener(listener);
        }
    }

    /**
     * 中间tab按钮接口回调
     */
    public interface OnMiddleTabClickListener {
        /**
         * 点击中间tab回调
         *
         * @param p tab的index
         */
        void onCheckedMiddleTab(int p);
    }

    /**
     * A plain view whose background is the red-dot drawable; its size and position are set only in
     * showActionBarRedDot.
     */
    private void initActionBarNotiRedDot() {
        mActionBarNotiRedDot = new View(mContext);
        mActionBarNotiRedDot.setBackgroundResource(R.drawable.small_red_dot);
        mRlMiddleRab.addView(mActionBarNotiRedDot);
        mActionBarNotiRedDot.setVisibility(View.GONE);
    }

    /**
     * Sizes the dot to Tool.dip2px(10) square. Its left margin is the right edge of tab indexRight
     * plus l, and t, r and b are used as they are. Example: getRight() of 300 and l = 4 give a
     * left margin of 304. Before the tabs are laid out getRight() returns 0, so the dot sits at l.
     * indexRight must be 0 to 2.
     */
    public void showActionBarRedDot(int l, int t, int r, int b, int indexRight) {
        RelativeLayout.LayoutParams params;
        if (mActionBarNotiRedDot != null) {
            int right = mRadioButtons[indexRight] == null ? 0 : mRadioButtons[indexRight].getRight();
            params = new RelativeLayout.LayoutParams(Tool.dip2px(10), Tool.dip2px(10));
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.setMargins(right + l, t, r, b);
            mActionBarNotiRedDot.setLayoutParams(params);
            // Raises the dot above its siblings in the container so the tabs are not drawn over
            // it.
            mActionBarNotiRedDot.bringToFront();
            mActionBarNotiRedDot.setVisibility(View.VISIBLE);
        }
    }

    public void removeActionBarNotiRedDot() {
        if (mActionBarNotiRedDot != null) {
            mActionBarNotiRedDot.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        mBannerTitle.setVisibility(View.VISIBLE);
        mBannerTitle.setText(title);
    }

    public void setTitleVisibility(int visi) {
        mBannerTitle.setVisibility(visi);
    }

    /**
     * Text and icon share the left button: showing the text hides the icon, and setLeftBtnIc does
     * the reverse.
     */
    public void setLeftText(String leftText) {
        if (mLeftImg.getVisibility() != View.GONE) {
            mLeftImg.setVisibility(View.GONE);
        }
        mLeftTv.setVisibility(View.VISIBLE);
        mLeftTv.setText(leftText);
    }

    public void setLeftTextVisibility(int visi) {
        mLeftTv.setVisibility(visi);
    }

    public void setRightTextVisibility(int visi) {
        mRightTv.setVisibility(visi);
    }

    public void setRightText(String rightText) {
        if (mRightImg.getVisibility() != View.GONE) {
            mRightImg.setVisibility(View.GONE);
        }
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText(rightText);
    }

    public void setBannerVisibility(int i) {
        mBannerView.setVisibility(i);
    }

    public String getBannerTitle() {
        return mBannerTitle.getText().toString();
    }

    /**
     * The drawable is loaded through the application context's Resources, not the constructor's
     * context.
     */
    public void setRightImgIc(int resId) {
        if (mRightTv.getVisibility() != View.GONE) {
            mRightTv.setVisibility(View.GONE);
        }
        if (mRightImg != null) {
            mRightImg.setVisibility(View.VISIBLE);
            ((ImageView) mRightImg).setImageDrawable(ZZApplication.getContext().getResources().getDrawable(resId));
        }
    }

    public void setRightImgVisibility(int visi) {
        mRightImg.setVisibility(visi);
    }

    public void setLeftBtnIc(int resId) {
        if (mLeftTv.getVisibility() != View.GONE) {
            mLeftTv.setVisibility(View.GONE);
        }
        if (mLeftImg != null) {
            mLeftImg.setVisibility(View.VISIBLE);
            ((ImageView) mLeftImg).setImageDrawable(ZZApplication.getContext().getResources().getDrawable(resId));
        }
    }

    public void setLeftImgVisibility(int visi) {
        mLeftImg.setVisibility(visi);
    }

    /**
     * Also makes the right button visible, so setting a handler is enough to show it.
     */
    public void setRightBtnClickListener(View.OnClickListener l) {
        if (mRightView != null) {
            mRightView.setVisibility(View.VISIBLE);
            mRightView.setOnClickListener(l);
        }
    }

    /**
     * Replaces the finish handler set in the constructor.
     */
    public void setLeftBtnClickListener(View.OnClickListener l) {
        if (mLeftView != null) {
            mLeftView.setVisibility(View.VISIBLE);
            mLeftView.setOnClickListener(l);
        }
    }

    /**
     * Returns 0 until the banner has been laid out.
     */
    public int getBannerHeight() {
        return mBannerView.getHeight();
    }

    /**
     * Gives each tab a touch listener that reports the tab's index when OnDoubleTouchListener
     * calls OnDoubleTouch, replacing any touch listener already on the tab. The field is read at
     * tap time, so a later call, or null, changes what happens.
     */
    public void setOnTabDoubleClickListener(final OnTabDoubleClickListener listener) {
        onTabDoubleClickListener=listener;
        for (int i = 0; i < mRadioButtons.length; i++) {
            final int item = i;
            mRadioButtons[i].setOnTouchListener(new OnDoubleTouchListener() {
                @Override
                public void OnDoubleTouch() {
                    if (onTabDoubleClickListener != null) {
                        onTabDoubleClickListener.onTabDoubleClick(item);
                    }
                }
            });
        }
    }

    public interface OnTabDoubleClickListener {
        void onTabDoubleClick(int item);
    }
}
