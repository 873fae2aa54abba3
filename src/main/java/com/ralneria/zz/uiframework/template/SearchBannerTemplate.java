/*
 * Builds a search-style top banner from the template_banner_search layout. The layout holds a left
 * button, a right button with text and icon slots, and a ClearEditText search field, all looked up
 * once in the constructor. Callers then configure it through setters. Each text setter hides the
 * matching icon and each icon setter hides the matching text, so after such a call only one of
 * that pair is visible. The left button finishes the hosting Activity by default. It can be shrunk
 * to a narrow strip or restored to full width, either at once or with a width animation that also
 * hides or shows the left icon.
 */
package com.ralneria.zz.uiframework.template;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.page.myfriends.ClearEditText;
import com.ralneria.zz.util.Tool;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class SearchBannerTemplate extends BaseTemplate {

    private View mBannerView;
    private View mLeftView;
    private View mRightView;

    private TextView mLeftTv;
    private TextView mRightTv;
    private View mLeftImg;
    private View mRightImg;
    private ClearEditText mSearchEditText;


    /**
     * The context must be an Activity, because the default left-button click casts it and calls
     * finish; setLeftBtnClickListener replaces that default handler.
     */
    public SearchBannerTemplate(final Context context) {
        super(context, R.layout.template_banner_search);
        mBannerView = getWholeView().findViewById(R.id.banner);
        mLeftView   = getWholeView().findViewById(R.id.banner_btn_left);
        mRightView  = getWholeView().findViewById(R.id.banner_btn_right);
        mLeftTv     = (TextView) getWholeView().findViewById(R.id.banner_tv_back);
        mRightTv    = (TextView) getWholeView().findViewById(R.id.banner_tv_more);
        mLeftImg    = getWholeView().findViewById(R.id.banner_iv_back);
        mRightImg   = getWholeView().findViewById(R.id.banner_iv_more);
        mSearchEditText = (ClearEditText)getWholeView().findViewById(R.id.search_edittext);
        mLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)context).finish();
            }
        });
    }
    public ClearEditText getSearchEditText(){
        return mSearchEditText;
    }
    /**
     * This is a click listener on the search field itself, not a text-change listener, and it does
     * nothing when the field was not found in the layout.
     */
    public void setSearchEditListener(View.OnClickListener listener){
        if(mSearchEditText!=null)
            mSearchEditText.setOnClickListener(listener);
    }
    public void setEditBackgroundResource(int id){
        if(mSearchEditText!=null)
            mSearchEditText.setBackgroundResource(id);
    }
    /**
     * Hides the left icon before showing the text, so the left slot ends up showing text only;
     * setLeftBtnIc does the reverse.
     */
    public void setLeftText(String text) {
        if (mLeftImg.getVisibility() != View.GONE) {
            mLeftImg.setVisibility(View.GONE);
        }
        mLeftTv.setVisibility(View.VISIBLE);
        mLeftTv.setText(text);
    }
    public void setLeftTextVisibility(int state){
        mLeftTv.setVisibility(state);
    }

    public void setRightTextVisibility(int state){
        mRightTv.setVisibility(state);
    }

    public void setRightText(String text) {
        if (mRightImg.getVisibility() != View.GONE) {
            mRightImg.setVisibility(View.GONE);
        }
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText(text);

    }

    public void setBannerVisibility(int state){
        mBannerView.setVisibility(state);
    }

    /**
     * Mirror of setRightText: it hides the right text and loads the drawable through the
     * application context. The right icon view must be an ImageView, or the cast throws.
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

    public void setRightImgVisibility(int visibility) {
        mRightImg.setVisibility(visibility);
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

    /**
     * Targets only the left icon view, unlike setLeftBtnClickListener, which targets the whole
     * left button view and replaces its finish() handler.
     */
    public void setBannerBackListener(View.OnClickListener listener) {
        if (mLeftImg != null) {
            mLeftImg.setOnClickListener(listener);
        }
    }

    public void setLeftImgVisibility(int visibility) {
        mLeftImg.setVisibility(visibility);
    }
    /**
     * Also makes the right button visible, so registering a handler is what reveals it.
     */
    public void setRightBtnClickListener(View.OnClickListener listener){
        if(mRightView!=null){
            mRightView.setVisibility(View.VISIBLE);
            mRightView.setOnClickListener(listener);
        }
    }

    /**
     * Collapses the left button straight to the dip2px(14) width and disables clicks. The icon
     * becomes INVISIBLE rather than GONE, so it keeps its space inside the narrowed button.
     */
    public void hideLeftWithoutAnimation(){
        mLeftView.setClickable(false);
        final ViewGroup.LayoutParams params = mLeftView.getLayoutParams();
        params.width = Tool.dip2px(14);
        mLeftView.setLayoutParams(params);
        setLeftImgVisibility(View.INVISIBLE);
    }

    /**
     * Restores the dip2px(50) width, which is the same end width that showLeftWithAnimation
     * reaches.
     */
    public void showLeftWithoutAnimation(){
        mLeftView.setClickable(true);
        setLeftImgVisibility(View.VISIBLE);
        final ViewGroup.LayoutParams params = mLeftView.getLayoutParams();
        params.width = Tool.dip2px(50);
        mLeftView.setLayoutParams(params);
    }
    /**
     * Clicks are disabled right away, but the animation starts only on the next global layout
     * pass, so widths are applied to a laid-out view. The icon is hidden only in onAnimationEnd,
     * so it stays visible while the button narrows.
     */
    public void hideLeftWithAnimation(final long duration){
        mLeftView.setClickable(false);
        mLeftView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        final int minWhith = Tool.dip2px(14);
                        final int maxWhith = Tool.dip2px(50);
                        final int mscWhith = maxWhith - minWhith;
                        final int k = 50;

                        // Runs over the width difference scaled by k, and each frame divides back
                        // by k. For example, if dip2px gives 28 and 100, it runs from 3600 to 0; a
                        // value of 1800 sets the width to 28 + 36 = 64, and the final value 0
                        // leaves it at 28.
                        final ValueAnimator valueAnimator = ValueAnimator.ofInt(mscWhith * k, 0);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                int value = (int) valueAnimator.getAnimatedValue();
                                ViewGroup.LayoutParams params = mLeftView.getLayoutParams();
                                params.width = minWhith +value / k;
                                mLeftView.setLayoutParams(params);
                            }
                        });
                        valueAnimator.addListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator arg0) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator arg0) {

                            }

                            @Override
                            public void onAnimationEnd(Animator arg0) {
                                setLeftImgVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator arg0) {

                            }
                        });
                        valueAnimator.setDuration(duration);
                        valueAnimator.start();

                        mSearchEditText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

    }

    /**
     * Starts at once and grows the width from dip2px(14) back to dip2px(50), using the same k
     * scaling as hideLeftWithAnimation. The icon is shown before the first frame, and clicks are
     * re-enabled right after start rather than at the end. The optional listener receives the
     * animator's lifecycle callbacks, for example to act once the button is fully open.
     */
    public void showLeftWithAnimation(final long duration, final Animator.AnimatorListener listener) {
        setLeftImgVisibility(View.VISIBLE);
        final int minWhith = Tool.dip2px(14);
        final int maxWhith = Tool.dip2px(50);
        final int mscWhith = maxWhith - minWhith;
        final int k = 50;

        final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, mscWhith * k);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params =mLeftView.getLayoutParams();
                params.width = minWhith +  value / k;
                mLeftView.setLayoutParams(params);
            }
        });
        if (listener != null) {
            valueAnimator.addListener(listener);
        }
        valueAnimator.setDuration(duration);
        valueAnimator.start();
        mLeftView.setClickable(true);
    }

    /**
     * Replaces the default finish() handler set in the constructor and makes the left button
     * visible.
     */
    public void setLeftBtnClickListener(View.OnClickListener listener){
        if(mLeftView!=null){
            mLeftView.setVisibility(View.VISIBLE);
            mLeftView.setOnClickListener(listener);
        }
    }

    /**
     * Returns 0 until the banner has been laid out.
     */
    public int getBannerHeight() {
        return mBannerView.getHeight();
    }

}
