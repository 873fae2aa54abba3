/*
 * Builds a title banner from the pay_template_banner_title layout and exposes setters that show,
 * hide, relabel and wire up its title, its left back icon and text, and its right text and two
 * right icons. Each view reference is looked up once from the whole view when the object is
 * created, and every setter works directly on those cached views. Setters that assign text, icons,
 * the title or click listeners also make their target visible, so the visibility setters are only
 * needed to hide something again. Until another listener is set, tapping the left icon finishes
 * the hosting activity.
 */
package com.ralneria.zz.events.qaanddoonething.template;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.Tool;

public class QDTitleBannerTemplate extends BaseTemplate {


    /**
     * These initializers run after the BaseTemplate constructor returns, so they see whatever
     * getWholeView() gives back once the layout id has been passed up; a lookup yields null if the
     * layout lacks that id, which is why several setters check for null first.
     */
    private View mBannerView = getWholeView().findViewById(R.id.banner);

    private View mLeftView = getWholeView().findViewById(R.id.banner_btn_left);
    private View mRightView = getWholeView().findViewById(R.id.banner_btn_right);
    private TextView mLeftTv = (TextView) getWholeView().findViewById(R.id.banner_tv_back);
    private TextView mBannerTitle = (TextView) getWholeView().findViewById(R.id.banner_tv_title);
    private TextView mRightTv = (TextView) getWholeView().findViewById(R.id.banner_tv_more);
    private View mLeftImg = getWholeView().findViewById(R.id.banner_iv_back);
    private View mRightMoreImg = getWholeView().findViewById(R.id.banner_iv_more);
    private View mRightUserImg = getWholeView().findViewById(R.id.banner_iv_user);
    public QDTitleBannerTemplate(Context context) {
        // An empty label leaves the left text view as the layout defines it, because the other
        // constructor only touches it for a non-empty string.
        this(context, "");

    }

    /**
     * The context must be an Activity: the default left-icon listener casts it and calls finish(),
     * so any other context type fails with ClassCastException on the first tap.
     */
    public QDTitleBannerTemplate(final Context context, String leftBtnTitle) {
        super(context, R.layout.pay_template_banner_title);
        if (!TextUtils.isEmpty(leftBtnTitle)) {
            mLeftTv.setVisibility(View.VISIBLE);
            mLeftTv.setText(leftBtnTitle);
        }
        // Default back action; setOnLeftBtnClickListener replaces this listener rather than adding
        // another one.
        mLeftImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) context).finish();
            }
        });
    }

    public void setTitle(String title) {
        mBannerTitle.setVisibility(View.VISIBLE);
        mBannerTitle.setText(title);
    }

    public void setTitleVisibility(int visibility) {
        mBannerTitle.setVisibility(visibility);
    }

    public void setLeftText(String text) {
        mLeftTv.setVisibility(View.VISIBLE);
        mLeftTv.setText(text);
    }



    /**
     * The value goes straight to TextView.setTextColor, which reads it as a packed ARGB color, so
     * pass a resolved color int rather than an R.color id.
     */
    public void setLeftTextColor(int resourceId) {
        mLeftTv.setTextColor(resourceId);
    }

    public void setRightTextColor(int resourceId) {
        mRightTv.setTextColor(resourceId);
    }

    public void setLeftTextVisibility(int visibility) {
        mLeftTv.setVisibility(visibility);
    }

    public void setRightTextVisibility(int visibility) {
        mRightTv.setVisibility(visibility);
    }

    public void setRightText(String text) {
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText(text);
    }

    public void setBannerVisibility(int visibility) {
        mBannerView.setVisibility(visibility);
    }

    /**
     * getText() is converted to a plain String, so any styling spans on the title are dropped.
     */
    public String getBannerTitle() {
        return mBannerTitle.getText().toString();
    }

    public View getRightMoreImg() {
        return mRightMoreImg;
    }

    /**
     * The drawable is resolved through the application context's resources, and the icon is made
     * visible before it is set; nothing happens when the layout has no banner_iv_more view.
     */
    public void setRightMoreImgIc(int resourceId) {
        if (mRightMoreImg != null) {
            mRightMoreImg.setVisibility(View.VISIBLE);
            ((ImageView) mRightMoreImg).setImageDrawable(ZZApplication.getContext().getResources().getDrawable(resourceId));
        }
    }

    public void setRightMoreImgVisibility(int visibility) {
        mRightMoreImg.setVisibility(visibility);
    }

    public void setRightUserImgIc(int resourceId) {
        if (mRightUserImg != null) {
            mRightUserImg.setVisibility(View.VISIBLE);
            ((ImageView) mRightUserImg).setImageDrawable(ZZApplication.getContext().getResources().getDrawable(resourceId));
        }
    }

    public void setRightUserImgVisibility(int visibility) {
        mRightUserImg.setVisibility(visibility);
    }

    /**
     * Changing the left image keeps the default finish() listener unless setOnLeftBtnClickListener
     * is also called.
     */
    public void setLeftBtnIc(int resourceId) {
        if (mLeftImg != null) {
            mLeftImg.setVisibility(View.VISIBLE);
            ((ImageView) mLeftImg).setImageDrawable(ZZApplication.getContext().getResources().getDrawable(resourceId));
        }
    }

    public void setLeftImgVisibility(int visibility) {
        mLeftImg.setVisibility(visibility);
    }

    public void setOnRightMoreBtnClickListener(OnClickListener listener) {
        if (mRightMoreImg != null) {
            mRightMoreImg.setVisibility(View.VISIBLE);
            mRightMoreImg.setOnClickListener(listener);
        }
    }

    public void setOnRightUserBtnClickListener(OnClickListener listener) {
        if (mRightUserImg != null) {
            mRightUserImg.setVisibility(View.VISIBLE);
            mRightUserImg.setOnClickListener(listener);
        }
    }

    /**
     * Besides attaching the listener, turns the left label into a button: visible, clickable,
     * centred, with Tool.dip2px(16) padding on the left and right and none on top and bottom.
     */
    public void setOnLeftTextBtnClickListener(OnClickListener listener) {
        if (mLeftTv != null) {
            mLeftTv.setVisibility(View.VISIBLE);
            mLeftTv.setClickable(true);
            mLeftTv.setGravity(Gravity.CENTER);
            mLeftTv.setPadding(Tool.dip2px(16), 0, Tool.dip2px(16), 0);
            mLeftTv.setOnClickListener(listener);
        }
    }

    public void setOnRightTextBtnClickListener(OnClickListener listener) {
        if (mRightTv != null) {
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setOnClickListener(listener);
        }
    }

    /**
     * Replaces the constructor's finish() listener, so a custom handler must close the activity
     * itself if that is still wanted.
     */
    public void setOnLeftBtnClickListener(OnClickListener listener) {
        if (mLeftImg != null) {
            mLeftImg.setVisibility(View.VISIBLE);
            mLeftImg.setOnClickListener(listener);
        }
    }

    /**
     * View.getHeight() is 0 until the banner has been laid out, so call this after layout, for
     * example from a posted runnable or a layout listener.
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
    public void setOnTitleListener(OnClickListener listener){
        if (mBannerTitle != null) {
            mBannerTitle.setVisibility(View.VISIBLE);
            mBannerTitle.setOnClickListener(listener);
        }
    }
    /**
     * Despite the name, the touch listener goes on the title view only, not on the whole banner.
     */
    public void setOnTouchListener(OnTouchListener listener) {
        mBannerTitle.setOnTouchListener(listener);
    }

}
