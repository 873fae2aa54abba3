/*
 * Builds a page banner from the pay_template_banner_title layout, with a title, left and right
 * text labels, and left back, right more and right user icons. Setters show, hide, recolor, fill
 * and attach click handlers to each of these. Every view is looked up once, when the template is
 * created, and the setters reuse those references. Setters that set text, an icon or a listener
 * also force that element to VISIBLE, so calling one reveals a hidden element. The plain
 * visibility setters can hide it again.
 */
package com.ralneria.zz.events.doublehundredactivity.template;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.Tool;

public class DoubleTitleBannerTemplate extends BaseTemplate {

    /**
     * Field initializers run after the super constructor returns, so these lookups search
     * getWholeView() only once BaseTemplate's constructor has finished with the layout passed to
     * it.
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

    public DoubleTitleBannerTemplate(final Context context) {
        this(context,"");
    }

    /**
     * A null or empty leftText leaves the left label as the layout defines it; otherwise the label
     * is shown with that text.
     */
    public DoubleTitleBannerTemplate(final Context context, String leftText) {
        super(context, R.layout.pay_template_banner_title);
        if (!TextUtils.isEmpty(leftText)) {
            mLeftTv.setVisibility(View.VISIBLE);
            mLeftTv.setText(leftText);
        }

        // By default the back icon closes the screen, which needs the context to be an Activity,
        // or the cast fails when the icon is clicked.
        mLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity)context).finish();
            }
        });
    }

    public void setTitle(String title) {
        mBannerTitle.setVisibility(View.VISIBLE);
        mBannerTitle.setText(title);

    }

    public void setTitleVisibility(int vis) {
        mBannerTitle.setVisibility(vis);
    }

    public void setLeftText(String text) {
        mLeftTv.setVisibility(View.VISIBLE);
        mLeftTv.setText(text);
    }

    public void setLeftTextColor(int color) {
        mLeftTv.setTextColor(color);
    }

    public void setRightTextColor(int color) {
        mRightTv.setTextColor(color);
    }

    public void setLeftTextVisibility(int vis) {
        mLeftTv.setVisibility(vis);
    }

    public void setRightTextVisibility(int vis) {
        mRightTv.setVisibility(vis);
    }

    public void setRightText(String text) {
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText(text);
    }

    public void setBannerVisibility(int vis) {
        mBannerView.setVisibility(vis);
    }

    /**
     * Returns the label's current text even while the title is hidden, so before any setTitle call
     * it is whatever text the layout gave it.
     */
    public String getBannerTitle() {
        return mBannerTitle.getText().toString();
    }

    /**
     * The null check skips the call when the layout has no such view. The view is cast to
     * ImageView, and the drawable is read from the application's resources rather than the
     * banner's context.
     */
    public void setRightMoreImgIc(int res) {
        if (mRightMoreImg != null) {
            mRightMoreImg.setVisibility(View.VISIBLE);
            ((ImageView) mRightMoreImg).setImageDrawable(ZZApplication.getContext().getResources().getDrawable(res));
        }
    }

    public void setRightMoreImgVisibility(int vis) {
        mRightMoreImg.setVisibility(vis);
    }

    public void setRightUserImgIc(int res) {
        if (mRightUserImg != null) {
            mRightUserImg.setVisibility(View.VISIBLE);
            ((ImageView) mRightUserImg).setImageDrawable(ZZApplication.getContext().getResources().getDrawable(res));
        }
    }

    public void setRightUserImgVisibility(int vis) {
        mRightUserImg.setVisibility(vis);
    }


    public void setLeftBtnIc(int res) {
        if (mLeftImg != null) {
            mLeftImg.setVisibility(View.VISIBLE);
            ((ImageView) mLeftImg).setImageDrawable(ZZApplication.getContext().getResources().getDrawable(res));
        }
    }

    public void setLeftImgVisibility(int vis) {
        mLeftImg.setVisibility(vis);
    }

    public void setOnRightMoreBtnClickListener(View.OnClickListener listener) {
        if (mRightMoreImg != null) {
            mRightMoreImg.setVisibility(View.VISIBLE);
            mRightMoreImg.setOnClickListener(listener);
        }
    }

    public void setOnRightUserBtnClickListener(View.OnClickListener listener) {
        if (mRightUserImg != null) {
            mRightUserImg.setVisibility(View.VISIBLE);
            mRightUserImg.setOnClickListener(listener);
        }
    }

    /**
     * Besides attaching the listener, turns the label into a button: centered text, horizontal
     * padding of Tool.dip2px(16) on each side, and top and bottom padding of 0, replacing any
     * padding the layout set.
     */
    public void setOnLeftTextBtnClickListener(View.OnClickListener listener) {
        if (mLeftTv != null) {
            mLeftTv.setVisibility(View.VISIBLE);
            mLeftTv.setClickable(true);
            mLeftTv.setGravity(Gravity.CENTER);
            mLeftTv.setPadding(Tool.dip2px(16), 0, Tool.dip2px(16), 0);
            mLeftTv.setOnClickListener(listener);
        }
    }

    public void setOnRightTextBtnClickListener(View.OnClickListener listener) {
        if (mRightTv != null) {
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setOnClickListener(listener);
        }
    }

    /**
     * A view keeps only one click listener, so this replaces the finish() handler installed by the
     * constructor.
     */
    public void setOnLeftBtnClickListener(View.OnClickListener listener) {
        if (mLeftImg != null) {
            mLeftImg.setVisibility(View.VISIBLE);
            mLeftImg.setOnClickListener(listener);
        }
    }

    /**
     *
     * @return 头部高度
     */
    public int getBannerHeight() {
        // A view's height is 0 until it has been laid out, so call this after the banner's layout
        // pass, for example from View.post.
        return mBannerView.getHeight();
    }

    public View getBannerView() {
        return mBannerView;
    }

    public TextView getRightTv() {
        return mRightTv;
    }

    public void setOnTitleListener(View.OnClickListener listener) {
        if (mBannerTitle != null) {
            mBannerTitle.setVisibility(View.VISIBLE);
            mBannerTitle.setOnClickListener(listener);
        }
    }

    /**
     * The touch listener is attached only to the title view, not to the whole banner.
     */
    public void setOnTouchListener(View.OnTouchListener l) {
        mBannerTitle.setOnTouchListener(l);
    }

}
