/*
 * Builds a plain title bar with a left button, a title and a right action on the
 * template_banner_title2 layout, which BaseTemplate inflates. The constructor looks up each view
 * once, and the left button finishes the hosting Activity until setLeftBtnClickListener replaces
 * that handler. On each side either the text or the icon shows: setting one hides the other.
 * setTitleMaxWidth and setOnTouchListener act only on the title, and getRightTv gives callers the
 * right text view.
 */
package com.ralneria.zz.uiframework.template;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;

public class TitleBanner2Template extends BaseTemplate {

    private View mBannerView;
    private View mRightView;
    private View mLeftView;
    private TextView mLeftTv;
    private TextView mRightTv;
    private TextView mBannerTitle;
    private View mLeftImg;
    private View mRightImg;

    /**
     * context must be an Activity for the default back action; an empty or null bannerName leaves
     * the title's visibility as the layout sets it.
     */
    public TitleBanner2Template(final Context context, String bannerName) {
        super(context, R.layout.template_banner_title2);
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
    }


    public void setTitle(String title) {
        mBannerTitle.setVisibility(View.VISIBLE);
        mBannerTitle.setText(title);
    }

    public void setTitleVisibility(int visi) {
        mBannerTitle.setVisibility(visi);
    }

    /**
     * Showing the left text hides the left icon; setLeftBtnIc does the reverse.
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

    /**
     * Showing the right text hides the right icon; setRightImgIc does the reverse.
     */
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

    public void setTitleMaxWidth(int maxWidth) {
        mBannerTitle.setMaxWidth(maxWidth);
    }

    /**
     * The drawable is loaded through the application context's Resources rather than the
     * constructor's context.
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
     * Setting the handler also makes the right button visible.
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

    public TextView getRightTv() {
        return mRightTv;
    }

    /**
     * Only the title view gets this touch listener, not the whole banner.
     */
    public void setOnTouchListener(View.OnTouchListener listener) {
        mBannerTitle.setOnTouchListener(listener);
    }
}
