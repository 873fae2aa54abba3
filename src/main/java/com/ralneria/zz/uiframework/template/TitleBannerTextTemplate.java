/*
 * Builds a title bar with no title: a left button with text or an icon, and two right-side texts
 * that each have their own click setter. The constructor looks up each view once. The default
 * finish action sits on the left icon rather than on the left button, so setLeftBtnClickListener
 * leaves that action on the icon in place. getBannerView and getRightTv give callers the container
 * and the first right text.
 */
package com.ralneria.zz.uiframework.template;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;

public class TitleBannerTextTemplate extends BaseTemplate {

    private RelativeLayout mBannerView;
    private View mRightView;
    private View mLeftView;
    private TextView mLeftTv;
    private TextView mRightTv;
    private View mLeftImg;
    private TextView mRightTv2;

    /**
     * context must be an Activity, because tapping the left icon casts it in order to finish.
     */
    public TitleBannerTextTemplate(final Context context) {
        super(context, R.layout.template_banner_title_text);
        mBannerView = (RelativeLayout) getWholeView().findViewById(R.id.banner);
        mLeftView = getWholeView().findViewById(R.id.banner_btn_left);
        mRightView = getWholeView().findViewById(R.id.banner_btn_right);
        mLeftTv = (TextView) getWholeView().findViewById(R.id.banner_tv_back);
        mRightTv = (TextView) getWholeView().findViewById(R.id.banner_tv_more);
        mLeftImg = getWholeView().findViewById(R.id.banner_iv_back);
        mRightTv2 = (TextView) getWholeView().findViewById(R.id.banner_tv_2);
        mLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
    }

    /**
     * Shows the text without hiding the left icon; setLeftBtnIc, however, hides the text.
     */
    public void setLeftText(String leftText) {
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
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText(rightText);
    }

    public void setBannerVisibility(int i) {
        mBannerView.setVisibility(i);
    }

    public void setRightText2(String rightText) {
        mRightTv2.setVisibility(View.VISIBLE);
        mRightTv2.setText(rightText);
    }

    public void setRightText2Visibility(int visi) {
        mRightTv2.setVisibility(visi);
    }


    /**
     * The drawable is loaded through the application context's Resources.
     */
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
     * Targets the second right text, banner_tv_2, and shows it together with the right button
     * area.
     */
    public void setRightTextClickListener(View.OnClickListener l) {
        if (mRightView != null) {
            mRightView.setVisibility(View.VISIBLE);
            mRightTv2.setVisibility(View.VISIBLE);
            mRightTv2.setOnClickListener(l);
        }
    }

    /**
     * Targets the first right text, banner_tv_more, and shows it together with the right button
     * area.
     */
    public void setRightMoreClickListener(View.OnClickListener l) {
        if (mRightView != null) {
            mRightView.setVisibility(View.VISIBLE);
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setOnClickListener(l);
        }
    }

    public void setLeftBtnClickListener(View.OnClickListener l) {
        if (mLeftView != null) {
            mLeftView.setVisibility(View.VISIBLE);
            mLeftView.setOnClickListener(l);
        }
    }

    public RelativeLayout getBannerView() {
        return mBannerView;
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
}
