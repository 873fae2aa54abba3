/*
 * Builds the main title bar: a left button, a title, a right text or icon, an optional centre
 * image and a clickable title-image area, all inside an outer container whose colour can be set.
 * The constructor looks up each view once, and the left button finishes the hosting Activity until
 * setLeftBtnClickListener replaces that handler. On each side either the text or the icon shows,
 * and setting one hides the other. Most listener setters also make their target view visible, so
 * attaching a handler is enough to show it.
 */
package com.ralneria.zz.uiframework.template;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;

public class TitleBannerTemplate extends BaseTemplate {

    /**
     * The outer container; setBaseColor paints its background, and callers can reach it directly.
     */
    public RelativeLayout mRlBanner;
    private View mBannerView;
    private View mRightView;
    private View mLeftView;
    private TextView mLeftTv;
    private TextView mRightTv;
    private TextView mBannerTitle;
    private View mLeftImg;
    private View mRightImg;
    private ImageView mIvTitleCenter;
    private RelativeLayout mLayoutTitleIv;

    /**
     * context must be an Activity for the default back action; an empty or null bannerName leaves
     * the title's visibility as the layout sets it.
     */
    public TitleBannerTemplate(final Context context, String bannerName) {
        super(context, R.layout.template_banner_title);
        mRlBanner = (RelativeLayout) getWholeView().findViewById(R.id.rl_banner);
        mBannerView = getWholeView().findViewById(R.id.banner);
        mLeftView = getWholeView().findViewById(R.id.banner_btn_left);
        mRightView = getWholeView().findViewById(R.id.banner_btn_right);
        mLeftTv = (TextView) getWholeView().findViewById(R.id.banner_tv_back);
        mBannerTitle = (TextView) getWholeView().findViewById(R.id.banner_tv_title);
        mRightTv = (TextView) getWholeView().findViewById(R.id.banner_tv_more);
        mLeftImg = getWholeView().findViewById(R.id.banner_iv_back);
        mRightImg = getWholeView().findViewById(R.id.banner_iv_more);
        mIvTitleCenter = (ImageView) getWholeView().findViewById(R.id.iv_title_center);
        mLayoutTitleIv = (RelativeLayout) getWholeView().findViewById(R.id.layout_title_iv);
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

    /**
     * Has the same effect as setBannerVisibility(View.GONE), but does nothing when the banner view
     * was not found.
     */
    public void hideTitleTemplate() {
        if (mBannerView != null) {
            mBannerView.setVisibility(View.GONE);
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

    public void setRightText(String rightText) {
        if (mRightImg.getVisibility() != View.GONE) {
            mRightImg.setVisibility(View.GONE);
        }
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText(rightText);
    }

    /**
     * The argument goes straight to setTextColor, so it is used as a colour value.
     */
    public void setRightTextColor(int colorId) {
        mRightTv.setTextColor(colorId);
    }


    /**
     * Shows the right button area but attaches the handler to the right text alone, so taps
     * elsewhere in that area do not reach it.
     */
    public void setRightTextClickListener(View.OnClickListener l) {
        if (mRightTv != null) {
            mRightView.setVisibility(View.VISIBLE);
            mRightTv.setOnClickListener(l);
        }
    }

    public void setBannerVisibility(int i) {
        mBannerView.setVisibility(i);
    }

    public String getBannerTitle() {
        return mBannerTitle.getText().toString();
    }

    /**
     * Shows the right icon in place of the right text, loading the drawable through the
     * application context's Resources.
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

    public View getBannerView() {
        return mBannerView;
    }


    public TextView getRightTv() {
        return mRightTv;
    }

    public void setTitleCenterIvVisibility(int visibility) {
        if (mIvTitleCenter != null) {
            mIvTitleCenter.setVisibility(visibility);
        }
    }

    /**
     * Setting the handler also shows the centre image.
     */
    public void setTitleCenterIvListener(View.OnClickListener l) {
        if (mIvTitleCenter != null) {
            mIvTitleCenter.setVisibility(View.VISIBLE);
            mIvTitleCenter.setOnClickListener(l);
        }
    }

    public void setTitleCenterIvImg(int imgId) {
        mIvTitleCenter.setImageResource(imgId);
    }

    /**
     * Setting the handler also makes the title visible.
     */
    public void setTitleListener(View.OnClickListener l) {
        if (mBannerTitle != null) {
            mBannerTitle.setVisibility(View.VISIBLE);
            mBannerTitle.setOnClickListener(l);
        }
    }

    public void setLayoutTitleIvListener(View.OnClickListener l) {
        if (mLayoutTitleIv != null) {
            mLayoutTitleIv.setVisibility(View.VISIBLE);
            mLayoutTitleIv.setOnClickListener(l);
        }
    }

    /**
     * Only changes clickability and leaves the listener in place. setOnClickListener makes a view
     * clickable again, so a false set here is undone by a later setLayoutTitleIvListener.
     */
    public void setmLayoutTitleIvClickable(boolean clickable) {
        if (clickable) {
            mLayoutTitleIv.setClickable(true);
        } else {
            mLayoutTitleIv.setClickable(false);
        }
    }

    /**
     * Colours the outer container, not the inner banner view.
     */
    public void setBaseColor(int color) {
        mRlBanner.setBackgroundColor(color);
    }


    public void setOnTouchListener(View.OnTouchListener listener) {
        mBannerTitle.setOnTouchListener(listener);
    }
}
